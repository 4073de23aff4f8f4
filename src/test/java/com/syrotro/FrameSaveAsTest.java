package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrotro.dialog.PhoneMoreDialog;
import com.syrotro.dialog.SaveToLoalDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.TitleToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;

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

    /**
     * An opened .rtf or .csv is saved through save as (the frame does not write those in place): the title bar's save
     * shows the save dialog offering the kind's default type, and its save writes the typing into a .docx or .xlsx.
     */
    @Test
    public void anRtfAndACsvAreSavedAsADocxAndAnXlsx() throws Exception {
        File dir = Files.createTempDirectory("save").toFile();
        File rtf = new File(dir, "Note.rtf");
        Files.write(rtf.toPath(), "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0 Plan for the week\\par}".getBytes(StandardCharsets.US_ASCII));
        AppFrameActivityAbstract frame = FrameRun.open(rtf);
        TitleToolbar title = FrameRun.edit(frame);
        EWord word = MainApp.getInstance().getEWord();
        FrameRun.settle(2000, word::isEditable);
        word.onCreateInputConnection(new EditorInfo()).commitText("My ", 1); // the keyboard types
        File docx = saveFromTitleBar(frame, title, ".docx", "Note.docx");
        String body = FrameRun.docxText(docx);
        assertTrue(body, body.contains("My Plan for the week"));

        File csv = new File(dir, "Stock.csv");
        Files.write(csv.toPath(), "item,qty\r\npen,12\r\n".getBytes(StandardCharsets.US_ASCII));
        frame = FrameRun.open(csv);
        title = FrameRun.edit(frame);
        SheetView sheet = (SheetView) MainApp.getInstance().getActiveTable();
        sheet.onCreateInputConnection(new EditorInfo()).commitText("77", 1); // into the active cell A1
        sheet.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
        File xlsx = saveFromTitleBar(frame, title, ".xlsx", "Stock.xlsx");
        try (ZipFile book = new ZipFile(xlsx)) {
            String cells = new String(book.getInputStream(book.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(cells, cells.matches("(?s).*<c r=\"A1\"[^>]*><v>77</v>.*<c r=\"B2\"[^>]*><v>12</v>.*"));
        }
    }

    /** The save-to-folder screen asks for the storage permission on start; refused, it closes. */
    @Test
    public void theSaveToFolderScreenClosesWhenTheStoragePermissionIsRefused() {
        SaveFileActivity screen = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }

    /** The title bar's save shows the save dialog with type; its save button writes name beside the open file. */
    private static File saveFromTitleBar(AppFrameActivityAbstract frame, TitleToolbar title, String type, String name) throws Exception {
        File saved = new File(new File(MainApp.getInstance().getFilePath()).getParentFile(), name);
        FrameRun.settle(600, () -> false);
        title.getItemView(R.id.yozo_ui_toolbar_button_save).performClick();
        FrameRun.settle(2000, () -> saveDialog(frame) != null);
        View dialog = saveDialog(frame).getDialog().getWindow().getDecorView();
        assertEquals(type, ((TextView) dialog.findViewById(R.id.yozo_ui_select_save_path_file_type)).getText().toString());
        dialog.findViewById(R.id.yozo_ui_select_save_path_save_btn).performClick();
        FrameRun.settle(10000, () -> saved.getPath().equals(MainApp.getInstance().getFilePath()));
        assertEquals(saved.getPath(), MainApp.getInstance().getFilePath());
        return saved;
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
