package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.ShapeObject;
import emo.commonobj.Picture;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;

/**
 * The picture options of the slide frame: a picture put on the slide from the insert picture quick
 * option is selected; rotate right and left (action 568) turn it by 90 degrees, flip horizontal and
 * vertical (action 569) mirror it, crop (action 622) makes a drag of a side's handle crop it, as
 * ViewControllerPG's picture option sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameRotateFlipTest {

    @Test
    public void pictureTurnsAndMirrors() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ShapeObject inserted = insertPicture(frame, 40, 30);
        assertEquals(8, MainApp.getInstance().getActionValue(577)); // the picture is selected

        frame.performAction(568, true); // rotate right
        assertEquals(90f, inserted.getRotateAngle(), 0f);
        frame.performAction(568, false); // rotate left, twice
        frame.performAction(568, false);
        assertEquals(270f, inserted.getRotateAngle(), 0f);
        frame.performAction(569, true); // flip horizontal
        assertTrue(inserted.isHorizontalFlip());
        assertFalse(inserted.isVerticalFlip());
        frame.performAction(569, false); // flip vertical
        assertTrue(inserted.isVerticalFlip());
    }

    /** The picture option's crop (action 622): a drag of the right side's handle then crops the picture. */
    @Test
    public void cropThenDragTheRightHandle() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ShapeObject picture = insertPicture(frame, 400, 300);
        frame.performAction(622, null);
        SlideEditView view = (SlideEditView) ((PresentationView) MainApp.getInstance().getActivePane()).getMediator().getView();
        double y = picture.getY() + picture.getHeight() / 2;
        float width = picture.getWidth();
        FrameRun.drag(view, FrameRun.onScreen(view, picture.getX() + width, y), FrameRun.onScreen(view, picture.getX() + width * 3 / 4, y));
        Picture data = (Picture) picture.getDataByPointer();
        assertEquals(25f, data.getCropRight(), 1f);
    }

    /** A picture of w x h pixels put on the slide from the insert picture quick option. */
    static ShapeObject insertPicture(AppFrameActivityAbstract frame, int w, int h) throws Exception {
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        File picture = new File(frame.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PresentationView slides = (PresentationView) MainApp.getInstance().getActivePane();
        int before = slides.getPresentation().getSlide(0).getObjects().length;
        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_picture);
        Intent pick = FrameRun.tapUntilStarted(frame, controller.optionView.findViewById(R.id.yozo_ui_quick_option_id_insert_picture), Intent.ACTION_PICK);
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the picture is read and put on the slide after the result comes back
        FrameRun.settle(15000, () -> slides.getPresentation().getSlide(0).getObjects().length > before);
        ShapeObject[] shapes = slides.getPresentation().getSlide(0).getObjects();
        return shapes[shapes.length - 1];
    }
}
