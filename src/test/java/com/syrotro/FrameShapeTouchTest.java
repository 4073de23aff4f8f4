package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.android.java.awt.geom.Rectangle2D;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.editor.ShapeObject;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;

/**
 * A picture on a slide handled by touch in the slide frame's edit mode: a tap beside the picture
 * clears the selection and a tap on it selects it again, and the frame shows the picture options; dragging its body moves it and dragging
 * its bottom right handle resizes it, keeping its proportions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameShapeTouchTest {

    @Test
    public void pictureIsSelectedMovedAndResizedByTouch() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ShapeObject picture = FrameRotateFlipTest.insertPicture(frame, 400, 300);
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        Rectangle2D.Float start = frameOf(picture);

        float[] beside = FrameRun.onScreen(view, start.x - 100, start.y + start.height + 50);
        FrameRun.drag(view, beside, beside);
        assertEquals(0, MainApp.getInstance().getActionValue(577)); // nothing selected
        float[] centre = FrameRun.onScreen(view, start.x + start.width / 2, start.y + start.height / 2);
        FrameRun.drag(view, centre, centre);
        assertEquals(8, MainApp.getInstance().getActionValue(577)); // the picture, selected by its middle
        // the frame is told (462) and shows the picture options, whose quick bar has the clip item (579)
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_pg_picture);
        assertEquals(R.array.yozo_ui_main_option_pg_picture, controller.optionView.currentMainOptionRes());
        OptionView.QuickOptionInterface quick = ReflectionHelpers.getField(controller.optionView, "quickOption");
        assertEquals(R.array.yozo_ui_quick_option_pg_picture, quick.getQuickOptionRes()); // not the one without clip

        // the move counts from the finger's first step past the touch slop (8, 6 of 40, 30 px)
        centre = FrameRun.onScreen(view, start.x + start.width / 2, start.y + start.height / 2);
        FrameRun.drag(view, centre, new float[]{centre[0] + 40, centre[1] + 30});
        double scale = view.getViewScale();
        Rectangle2D.Float moved = frameOf(picture);
        assertEquals(start.x + 32 / scale, moved.x, 1);
        assertEquals(start.y + 24 / scale, moved.y, 1);
        assertEquals(start.width, moved.width, 0.01);

        float[] corner = FrameRun.onScreen(view, moved.x + moved.width, moved.y + moved.height);
        FrameRun.drag(view, corner, new float[]{corner[0] + 30, corner[1] + 10});
        Rectangle2D.Float resized = frameOf(picture);
        assertEquals(moved.x, resized.x, 0.01); // the opposite corner stays
        assertEquals(moved.y, resized.y, 0.01);
        assertEquals(moved.width + 30 / scale, resized.width, 1); // the handle follows the finger
        assertEquals(resized.width * 3 / 4, resized.height, 1);
    }

    /** The object's frame on the slide (a copy: the shape hands out the one it keeps). */
    private static Rectangle2D.Float frameOf(ShapeObject o) {
        Rectangle2D.Float r = o.getRectBounds(false);
        return new Rectangle2D.Float(r.x, r.y, r.width, r.height);
    }
}
