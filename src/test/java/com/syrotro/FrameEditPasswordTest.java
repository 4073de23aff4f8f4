package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.torviria.widget.dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import emo.main.MainApp;

/**
 * A document with a password to modify (Locked.docx: Plan.docx with a SHA-512 write protection of
 * "secret"): the frame opens it read-only with the password card shown; the card's button asks for
 * the password, a wrong one is refused and the right one makes the document writable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameEditPasswordTest {

    @Test
    public void rightPasswordToModifyEndsReadOnly() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Locked.docx");
        assertEquals(true, MainApp.getInstance().getActionValue(637)); // read-only
        View sure = frame.findViewById(com.syrotro.upgrade.R.id.yozo_id_sure_edit_password);
        assertTrue(sure.isShown());

        sure.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VDialog && dialog.isShowing());
        EditText password = dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_edit);
        password.setText("wrong");
        ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(3000, () -> dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_error).isShown());
        assertTrue(dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_error).isShown());
        assertEquals(true, MainApp.getInstance().getActionValue(637));

        password.setText("secret");
        ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(3000, () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(false, MainApp.getInstance().getActionValue(637));
        assertFalse(sure.isShown());
    }
}
