package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;
import com.android.java.awt.geom.Point2D;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The frame's options follow the selection (action 462, then the selection answers 577, 578, 579):
 * typing into a cell of the sheet frame opens the cell editor, and the frame shows the cell
 * editing options; in the slide frame a tapped title shows the options of a shape that takes text,
 * a tapped picture the picture options with the clip item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSelectionTest {

    @Test
    public void typingInACellShowsTheCellEditingOptions() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        title.getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        FrameRun.settle(2000, () -> !MainApp.getInstance().isReadOnlyView());
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_ss_cell_edit);
        assertEquals(R.array.yozo_ui_main_option_ss_cell_edit, controller.optionView.currentMainOptionRes());
    }

    @Test
    public void aTappedTitleShowsTheOptionsOfAShapeWithText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        ShapeObject title = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation().getSlide(0).getObjects()[0];
        tap(title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_pg_shape_can_edit);
        assertEquals(9, MainApp.getInstance().getActionValue(577)); // a shape
        assertEquals(R.array.yozo_ui_main_option_pg_shape_can_edit, controller.optionView.currentMainOptionRes());
        assertEquals(ViewControllerPG.PgQuickOptionTextBox.class, ReflectionHelpers.getField(controller.optionView, "quickOption").getClass());
    }

    @Test
    public void aTappedPictureShowsThePictureOptionsWithClip() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        ShapeObject picture = FrameRotateFlipTest.insertPicture(frame, 400, 300);
        tap(10, 710); // beside it, on the slide's empty corner: nothing selected
        FrameRun.settle(600, () -> false);
        tap(picture.getX() + picture.getWidth() / 2, picture.getY() + picture.getHeight() / 2);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_pg_picture);
        assertEquals(8, MainApp.getInstance().getActionValue(577)); // a picture
        assertEquals(R.array.yozo_ui_main_option_pg_picture, controller.optionView.currentMainOptionRes());
        OptionView.QuickOptionInterface quick = ReflectionHelpers.getField(controller.optionView, "quickOption");
        assertEquals(R.array.yozo_ui_quick_option_pg_picture, quick.getQuickOptionRes()); // not the one without clip
    }

    /** A finger put down and lifted on the slide view at the slide's point x, y, once the view has come to rest. */
    private static void tap(double x, double y) throws Exception {
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        FrameRun.settle(500, () -> false);
        double scale = view.getViewScale();
        Point2D p = ShapeHandleUtil.toScreenPoint(new Point2D.Double(x, y), scale, scale / view.getWHScale(), view.getViewLocation());
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
    }
}
