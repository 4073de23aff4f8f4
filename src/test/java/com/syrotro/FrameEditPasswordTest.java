package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import com.torviria.widget.dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import emo.fc.ConverterFactory;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.wp.model.WPDocument;

/**
 * A document with a password to modify (Locked.docx: Plan.docx with a SHA-512 write protection of
 * "secret"): the frame opens it read-only with the password card shown; the card's button asks for
 * the password, a wrong one is refused and the right one makes the document writable. A document
 * with a password to open asks for it in the same dialog as the frame opens it.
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
        answer(() -> assertEquals(true, MainApp.getInstance().getActionValue(637)));
        assertEquals(false, MainApp.getInstance().getActionValue(637));
        assertFalse(sure.isShown());
    }

    /**
     * A .doc, a .docx and an .xlsx saved with an open password (RC4 streams in the .doc, the package
     * encrypted into a compound file for the others) and an encrypted .xls ask for it when the frame
     * opens them: a wrong one is refused in the dialog, the right one opens the document with its text
     * or cells.
     */
    @Test
    public void savedWithAPasswordOpensInTheFrameWithItOnly() throws Exception {
        for (String suffix : new String[] {".doc", ".docx"}) {
            open(saveWithPassword(28, "Plan.docx", 1, suffix));
            WPDocument document = (WPDocument) MainApp.getInstance().getWordProcessor().getWordView().getDocument();
            assertEquals(suffix, "Plan for the week\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        }
        open(saveWithPassword(27, "Budget.xlsx", 0, ".xlsx"));
        assertEquals(12.0, ((Number) MainApp.getInstance().getActiveTable().getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
        // the .xls writer saves no password: Locked.xls is a hand-made BIFF8 book (A1 3, A2 4, A3 =SUM(Total)) whose
        // records after FILEPASS (CryptoAPI RC4, 40-bit, password "secret") are encrypted, but for those the reader
        // takes as plain (BOF, FILEPASS, CODEPAGE) and a BOUNDSHEET's stream position
        open(new File("src/test/resources/start/Locked.xls"));
        assertEquals(3.0, ((Number) MainApp.getInstance().getActiveTable().getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
    }

    /** The sample read (type) and saved (kind 0 book, 1 text) with the open password "secret", as the frame saves it. */
    private static File saveWithPassword(int type, String sample, int kind, String suffix) throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(type, new File("src/test/resources/start", sample), null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        reader.getBinder().getMainSave().setBinder(reader.getBinder());
        reader.getBinder().setPassword("secret");
        Object model = kind == 1 ? TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40))
                : reader.getBinder().getDocumentInfo();
        File file = File.createTempFile("locked", suffix);
        MainApp.getInstance().setFName(file.getName()); // a save of the open file encrypts it
        FileDataWriter writer = ConverterFactory.createHandler(kind, file.getPath());
        writer.open();
        assertTrue(writer.writeTo(model, file, file.getAbsolutePath()));
        writer.dispose();
        return file;
    }

    /** The frame opens the file once its password dialog refused "wrong" and took "secret". */
    private static void open(File locked) throws Exception {
        FrameRun.open(locked);
        MainApp app = MainApp.getInstance();
        answer(() -> assertFalse(app.isFileOpenCompleted()));
        FrameRun.settle(20000, app::isFileOpenCompleted);
        assertTrue(app.isFileOpenCompleted());
    }

    /**
     * The password dialog, once shown (the frame reads the file on the reader's thread and shows it
     * when the read says so), refuses "wrong" (then refused checks the document) and takes "secret".
     */
    private static void answer(Runnable refused) throws Exception {
        Dialog dialog = FrameRun.dialogWith(RuntimeEnvironment.getApplication().getString(
                com.syrotro.vivo.office.R.string.yozo_ui_file_has_edit_password), 30000);
        assertTrue(dialog instanceof VDialog && dialog.isShowing());
        EditText password = dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_edit);
        View error = dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_error);
        password.setText("wrong");
        ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(3000, error::isShown);
        assertTrue(error.isShown());
        refused.run();

        password.setText("secret");
        ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(3000, () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }
}
