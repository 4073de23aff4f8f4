package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import emo.main.MainApp;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;

/**
 * Inserting from the frame: in the text frame's edit mode, the insert picture quick option's
 * "picture" item asks the gallery for an image, and the picture the gallery gives back is put into
 * the document.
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
}
