package com.torviria.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syrotro.ui.OpenPDFPasswordPhoneVDialog;
import com.torviria.widget.button.VButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The PDF password prompt, a dialog of the maker's UI library, kept open until the password is checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PasswordVDialogTest {

    @Test
    public void theSureButtonHandsOnThePasswordAndTheDialogStaysUntilAllowedToClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> passwords = new ArrayList<>();
        OpenPDFPasswordPhoneVDialog prompt = new OpenPDFPasswordPhoneVDialog(activity, new OpenPDFPasswordPhoneVDialog.Callback() {
            @Override
            public void passwordSure(String password) {
                passwords.add(password);
            }

            @Override
            public void passwordCancel() {
                passwords.add(null);
            }
        });

        Dialog dialog = prompt.showOpenPDFPasswordVDialog();
        ShadowLooper.idleMainLooper();
        VButton sure = ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) prompt.getEditPasswordView()).setText("secret");
        assertTrue(sure.isEnabled());
        sure.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("secret", passwords.get(0));
        assertTrue("the prompt waits for the check", dialog.isShowing());
        prompt.dismiss();
        assertTrue("not dismissible yet", dialog.isShowing());
        prompt.setDialogDismissible(true);
        prompt.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyPasswordCannotBeSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenPDFPasswordPhoneVDialog prompt = new OpenPDFPasswordPhoneVDialog(activity, null);
        Dialog dialog = prompt.showOpenPDFPasswordVDialog();
        EditText edit = (EditText) prompt.getEditPasswordView();

        edit.setText("a");
        edit.setText("");

        assertFalse(((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
