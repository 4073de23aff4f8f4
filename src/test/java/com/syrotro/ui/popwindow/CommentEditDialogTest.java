/*
 * Opens the Word comment editor for a comment marked new on a bare Robolectric activity and
 * presses back. It checks that the dialog's delete callback receives the comment exactly once.
 */
package com.syrotro.ui.popwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syrotro.ui.popwindow.wp.WpCommentEditDialog;

import emo.graphics.objects.SolidObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The comment editors the document frames open (ViewControllerWP.addNewComment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentEditDialogTest {

    @Test
    public void theBackKeyDropsANewWordCommentOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolidObject comment = new SolidObject();
        // Marked as new, so the back key drops the comment instead of keeping it.
        comment.setNewComment(true);
        comment.setCommentContent("Draft");
        List<SolidObject> deleted = new ArrayList<>();
        WpCommentEditDialog dialog = new WpCommentEditDialog(activity, comment, false, new WpCommentEditDialog.WpCommentEditCallback() {
            @Override
            public void clearData() {
            }

            @Override
            public void doDeleteComment(SolidObject solidObject) {
                // Every delete call is recorded, so a second call on back would make the count 2.
                deleted.add(solidObject);
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();

        // The main looper is idled after back, so deletes posted to the main thread are counted
        // too.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, deleted.size());
    }
}
