package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;

/**
 * Inserting from the frame: in the text frame's edit mode, the insert picture quick option's
 * "picture" item asks the gallery for an image, and the picture the gallery gives back is put into
 * the document; in the slide frame, shapes and a text box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameInsertTest {

    @Test
    public void pictureFromTheGalleryGoesIntoTheDocument() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        WPShapeModel shapes = (WPShapeModel) ((WPShapeMediator) MainApp.getInstance().getEWord().getMediator()).getModel();
        assertNull(shapes.getAllObjects(false)); // no drawing objects yet

        controller.showQuickOption(R.id.yozo_ui_quick_option_wp_insert_picture);
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_id_insert_picture).performClick();
        Intent pick = shadowOf(frame).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(frame.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(1, shapes.getAllObjects(false).length);
        assertEquals(0, shapes.getAllObjects(false)[0].getObjectType()); // a picture
    }

    /**
     * In the slide frame's edit mode, the text box button puts a text box on the slide, being
     * edited; the insert shape quick option's ellipse and arrow put the shape of their panel item
     * ({2, 9}: basic shapes' ellipse; {1, 2}: the straight connector with an arrow at its end) on
     * the slide, selected.
     */
    @Test
    public void shapeAndTextBoxFromTheQuickOptionsGoOnTheSlide() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        GraphicsMediator slide = MainApp.getInstance().getActiveMediator();

        // what the edit quick bar's text box button sends (ViewControllerPG.PgEditModeQuickOption); the bar's
        // resource array does not hold that button
        frame.performAction(42, null);
        assertEquals(7, last(slide).getObjectType());
        assertTrue(slide.getView().isEditing()); // its text being edited

        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_shape);
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_pg_insert_shape_4).performClick();
        ShapeObject ellipse = last(slide);
        assertEquals(3, ellipse.getShapeType());
        assertTrue(ellipse.isSelected());

        FrameRun.settle(500, () -> false); // a tap blocks the next for 250 ms (BlockUtil)
        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_shape); // the selection changed the quick bar
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_pg_insert_shape_6).performClick();
        ShapeObject arrow = last(slide);
        assertEquals(32, arrow.getShapeType());
        assertEquals(0, arrow.getShapeByPointer().getBeginArrowStyle());
        assertEquals(1, arrow.getShapeByPointer().getEndArrowStyle());
        assertTrue(arrow.isSelected());
    }

    /** The object put on the slide last. */
    private static ShapeObject last(GraphicsMediator slide) {
        ShapeObject[] objects = slide.getModel().getAllObjects(false);
        return objects[objects.length - 1];
    }
}
