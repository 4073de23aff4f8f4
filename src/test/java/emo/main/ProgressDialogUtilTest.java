package emo.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The modal progress dialog that a worker's action (a table row insert) shows and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class ProgressDialogUtilTest {

    @Test
    public void aWorkersCloseEndsItsOwnDialogAndNotTheNextOne() {
        Activity frame = Robolectric.buildActivity(Activity.class).setup().get();
        YozoApplication.getInstance().init(frame, null);
        ProgressDialogUtil util = ProgressDialogUtil.Instance();

        util.showDialog(frame, "");
        Dialog first = ShadowDialog.getLatestDialog();
        // the worker ends and posts the close; the next action shows its dialog before that runs
        util.dismissDlg();
        util.showDialog(frame, "");
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        util.dismissDlg();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }
}
