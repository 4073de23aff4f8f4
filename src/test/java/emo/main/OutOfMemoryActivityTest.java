/*
 * Builds the out-of-memory screen, takes the alert it shows, checks its message while the screen
 * stays open, then clicks the positive button and checks that the screen finishes.
 */
package emo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syrotro.office.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The screen the crash handler (UC) opens after running out of memory: a notice the user closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class OutOfMemoryActivityTest {

    @Test
    public void theNoticeShowsAndItsButtonClosesTheScreen() {
        OutOfMemoryActivity activity = Robolectric.buildActivity(OutOfMemoryActivity.class).setup().get();
        // The cast needs the latest dialog to be an AlertDialog, and nothing runs between setup
        // and this lookup, so the notice must be shown during setup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.a0000_low_memory), shadowOf(dialog).getMessage().toString());
        // Checked before the click, so a later finish comes from the button and not from setup.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before finishing is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}
