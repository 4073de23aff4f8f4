/*
 * Shows dialogs on a Robolectric AppCompatActivity, then puts the activity through one of two
 * paths and inspects its fragment manager: recreate() goes through the controller's own
 * re-creation, as on a configuration change, and restored() builds a new activity from a saved
 * Bundle, as after the process ended. show() and recreate() both work on the screen field, which
 * JUnit builds afresh for each test method. The main looper is idled after each step so that
 * pending fragment transactions commit before anything is asserted.
 */
package com.syrotro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.syrotro.AppFrameActivity;
import com.syrotro.architecture.ArchCore;
import com.syrotro.ui.dialog.ColorBarViewDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneDialog;
import com.syrotro.ui.dialog.SheetRenamePadDialog;
import com.syrotro.ui.dialog.YozoPgDocumentNoteDialog;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.PermissionDetainmentDialog;
import com.syrotro.widget.PermissionDialogPhone;

import emo.main.MainApp;
import emo.main.OpenPasswordPadDialog;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dialogs shown as their callers show them survive the activity being re-created (rotation, or a
 * restore after the process was killed): the fragment manager rebuilds each one, and the texts it
 * showed come back. One that can do nothing without what it was given (a callback, the notes)
 * closes itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class DialogRecreateTest {

    /**
     * setup() takes the activity through create, start and resume, so the fragment manager accepts
     * show() at once.
     */
    private final ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();

    /**
     * The empty tag is enough because recreate() finds the dialog by its class, not its tag.
     */
    private void show(DialogFragment dialog) {
        dialog.show(screen.get().getSupportFragmentManager(), "");
        // show() only queues a transaction; without idling, requireDialog() in a test would throw
        // because the dialog is not yet created.
        ShadowLooper.idleMainLooper();
    }

    /** The dialog of TYPE the re-created activity shows, or null. */
    private <T extends DialogFragment> T recreate(Class<T> type) {
        // Re-creation saves the fragments' state and rebuilds every fragment as a new instance, so
        // only what the dialog kept in saved state comes back.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Returns the first fragment of the type; null means the rebuilt dialog removed itself or
        // was never restored.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The activity started again from SCREEN's saved state, as after its process was killed. */
    private static <A extends FragmentActivity> A restored(ActivityController<A> screen, Class<A> type) {
        // The old controller stays alive, so the new activity gets only what the Bundle holds, as
        // after the process was killed.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        A again = Robolectric.buildActivity(type).setup(saved).get();
        ShadowLooper.idleMainLooper();
        return again;
    }

    /**
     * Throws if the dialog is not showing or the id is not a TextView, so a missing view fails the
     * test loudly.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theAboutPageKeepsItsVersion() {
        // Shown with a tag directly instead of through show(); the version "1.2" must come back as
        // the suffix " V1.2" after re-creation.
        VivoComponent.about("1.2", 0).show(screen.get().getSupportFragmentManager(), "AboutVivoDialog");
        ShadowLooper.idleMainLooper();
        AboutVivoDialog about = recreate(AboutVivoDialog.class);
        assertEquals(screen.get().getString(R.string.yozotxt_more_dialog_version_title) + " V1.2", text(about, R.id.about_version));
    }

    @Test
    public void theBottomTipsKeepTheirTexts() {
        // Each text passed here is expected back unchanged in the rebuilt dialog's views.
        BottomTipDialog.showDialog(screen.get(), new TextView(screen.get()), null, "Find it in favourites", "Check now", "Got it", null);
        ShadowLooper.idleMainLooper();
        BottomTipDialog tip = recreate(BottomTipDialog.class);
        assertEquals("Find it in favourites", text(tip, R.id.yozo_tv_tip));
        assertEquals("Got it", text(tip, R.id.yozo_btn_2));

        BottomTipDialogForCardView.showDialog(screen.get(), new TextView(screen.get()), null, "Cards", "OK", null, false, null);
        ShadowLooper.idleMainLooper();
        BottomTipDialogForCardView card = recreate(BottomTipDialogForCardView.class);
        // Besides the button text, the dialog's non-cancelable setting must survive re-creation.
        assertEquals("OK", text(card, R.id.yozo_btn_1));
        assertFalse(card.isCancelable());
    }

    @Test
    public void theConfirmationsComeBackAndTheirConfirmJustCloses() {
        // The callback exists only in the first instance; the rebuilt one must close on confirm
        // without it, which getDialog() returning null shows.
        show(new ExportPdfConfirmTipsPhoneDialog(screen.get(), () -> { }));
        ExportPdfConfirmTipsPhoneDialog export = recreate(ExportPdfConfirmTipsPhoneDialog.class);
        export.requireDialog().findViewById(R.id.yozo_id_export_pdf_confirm_tips_cover).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(export.getDialog());

        show(new ShareRemindPadDialog(screen.get(), () -> { }));
        ShareRemindPadDialog share = recreate(ShareRemindPadDialog.class);
        share.requireDialog().findViewById(R.id.yozo_id_share_remind_phone_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(share.getDialog());
    }

    @Test
    public void theSheetRenameKeepsTheName() {
        // The name given to the constructor must reappear in the rebuilt dialog's input field.
        show(new SheetRenamePadDialog(screen.get(), "Budget"));
        assertEquals("Budget", text(recreate(SheetRenamePadDialog.class), R.id.editText_input_name));
    }

    /** The frame is never re-created in its process (it takes configuration changes itself, and its end ends the process). */
    @Test
    public void theColourPickerClosesWhenTheFrameIsRestored() {
        // Must run before the frame is built.
        ArchCore.init(ApplicationProvider.getApplicationContext()); // as the app's start does
        ActivityController<AppFrameActivity> frame = Robolectric.buildActivity(AppFrameActivity.class).setup();
        // The colour is ARGB: opaque blue.
        ColorBarViewDialog colour = new ColorBarViewDialog(frame.get(), 0xFF0000FF);
        colour.setOnIsfColorChanged(color -> { });
        colour.show(frame.get().getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        assertNotNull(colour.getDialog());
        // Zero fragments after the restore means the picker did not come back with the frame.
        assertEquals(0, restored(frame, AppFrameActivity.class).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void thePasswordPromptClosesWhenRestored() {
        // The callback is held only by this instance, so the restored activity must not bring the
        // prompt back.
        SheetProtectCancelPhoneDialog prompt = new SheetProtectCancelPhoneDialog(screen.get(), new SheetProtectCancelPhoneDialog.Callback() {
            @Override
            public boolean passwordSure(String password) {
                return true;
            }

            @Override
            public void passwordCancel() {
            }
        });
        show(prompt);
        assertNotNull(prompt.requireDialog().findViewById(R.id.et_password));
        // restored() builds a new activity from the state saved here.
        assertEquals(0, restored(screen, AppCompatActivity.class).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theOpenPasswordPadClosesWhenRestored() {
        OpenPasswordPadDialog pad = new OpenPasswordPadDialog(screen.get(), new OpenPasswordPadDialog.Callback() {
            @Override
            public void passwordSure(String password) {
            }

            @Override
            public void passwordCancel() {
            }
        });
        show(pad);
        // Checks that the prompt really showed before its restore is tested.
        assertNotNull(pad.requireDialog().findViewById(R.id.yozo_id_open_password_edit));
        assertEquals(0, restored(screen, AppCompatActivity.class).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theNotesCloseWithoutTheirNotes() {
        // The note dialog needs this engine object before it can be shown.
        new MainApp(screen.get()); // the frame's engine, as YozoApplication.init makes it
        // The dialog is given this nested map and the index 0; the test expects "Welcome everyone"
        // as the shown note body.
        HashMap<Integer, HashMap> notes = new HashMap<>();
        HashMap<Integer, String> page = new HashMap<>();
        page.put(0, "Welcome everyone");
        notes.put(1, page);
        YozoPgDocumentNoteDialog shown = new YozoPgDocumentNoteDialog(screen.get(), notes, 0);
        show(shown);
        assertEquals("Welcome everyone", text(shown, R.id.yozo_ui_pg_browser_note_view_note_body));
        // Null means the rebuilt note dialog, which has no notes, closed itself.
        assertNull(recreate(YozoPgDocumentNoteDialog.class));
    }

    /**
     * One no-op object serves as the callback of both permission dialogs.
     */
    private static class Answer implements PermissionDetainmentDialog.Callback, PermissionDialogPhone.Callback {
        @Override
        public void sure() {
        }

        @Override
        public void cancel() {
        }
    }

    @Test
    public void thePermissionDialogsCloseWithoutTheirAnswers() {
        // The string resource is the dialog's message; only its closing after re-creation is
        // checked.
        show(new PermissionDetainmentDialog(screen.get(), R.string.yozo_ui_permission_text_tetainment_apply, new Answer()));
        assertNull(recreate(PermissionDetainmentDialog.class));

        show(new PermissionDialogPhone(screen.get(), new Answer()));
        assertNull(recreate(PermissionDialogPhone.class));
    }
}
