package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrotro.dialog.PhoneMoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.TitleToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import emo.main.MainApp;

/**
 * Save as from the text frame: the title bar's more button shows the more dialog, whose File tab's
 * "save as" opens the save dialog at the document's folder; a new name and the save button write the document there, and the frame goes on with the
 * new file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameSaveAsTest {

    @Test
    public void saveAsWritesTheDocumentUnderTheNewNameAndTheFrameGoesOnWithIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        File plan = new File(MainApp.getInstance().getFilePath());

        // the title bar's more button; the more dialog's File tab shows the save-as item
        ((TitleToolbar) frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar)).getItemView(R.id.yozo_ui_toolbar_button_more).performClick();
        FrameRun.settle(1000, () -> false);
        View saveAs = null;
        for (Fragment fragment : frame.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneMoreDialog) {
                saveAs = FrameRun.find(((PhoneMoreDialog) fragment).getDialog().getWindow().getDecorView(), frame.getString(R.string.yozo_ui_save_as));
            }
        }
        assertTrue("the save-as item is shown", saveAs != null && saveAs.isShown() && saveAs.getHeight() > 0);
        while (!saveAs.hasOnClickListeners()) {
            saveAs = (View) saveAs.getParent();
        }
        saveAs.performClick();
        FrameRun.settle(2000, () -> saveDialog(frame) != null);
        View dialog = saveDialog(frame).getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.yozo_ui_select_save_path_file_name)).setText("Plan copy");
        dialog.findViewById(R.id.yozo_ui_select_save_path_save_btn).performClick();

        File copy = new File(plan.getParentFile(), "Plan copy.docx");
        FrameRun.settle(10000, () -> copy.getPath().equals(MainApp.getInstance().getFilePath()));
        assertEquals(copy.getPath(), MainApp.getInstance().getFilePath());
        try (ZipFile docx = new ZipFile(copy)) {
            String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("Plan for the week"));
        }
    }

    private static SaveToLoalDialog saveDialog(AppFrameActivityAbstract frame) {
        for (Fragment fragment : frame.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SaveToLoalDialog && ((SaveToLoalDialog) fragment).getDialog() != null) {
                return (SaveToLoalDialog) fragment;
            }
        }
        return null;
    }
}
