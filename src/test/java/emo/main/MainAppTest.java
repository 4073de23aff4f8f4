package emo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.syrotro.multiprocess.StartOfficeService;
import com.torviria.widget.dialog.VDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/**
 * The open document's state in MainApp, as the frame opens a file (YozoApplication.init, then
 * MainApp.openFile): the reader's type, the pane of the document's kind, and the engine's view of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class MainAppTest {

    /** Opens a copy of the file as NAME in a new frame context and waits for the read to end. */
    private static MainApp open(String source, String name) throws Exception {
        Activity frame = Robolectric.buildActivity(Activity.class).setup().get();
        YozoApplication.getInstance().init(frame, null);
        File file = new File(frame.getFilesDir(), name);
        Files.copy(new File(source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MainApp app = MainApp.getInstance();
        app.openFile(null, name, file.getPath(), null, -1, false, -1, -1, null, -1, -1, false, false);
        long end = System.currentTimeMillis() + 20000;
        while (!app.isFileOpenCompleted() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(name + " read", app.isFileOpenCompleted());
        return app;
    }

    @Test
    public void eachKindOpensInItsOwnPaneAndTheEngineFindsIt() throws Exception {
        MainApp doc = open("src/main/assets/template/word/06.dot", "Letter.doc");
        assertEquals(4, doc.getFileType());
        assertEquals(1, doc.getAppType());
        assertSame(doc.getWordProcessor(), doc.getApplicationPane());
        assertSame(doc.getEWord().getMediator(), doc.getActiveMediator());

        MainApp xls = open("src/main/assets/template/excel/03.xlt", "Budget.xls");
        assertEquals(5, xls.getFileType());
        assertEquals(0, xls.getAppType());
        assertSame(xls.getActiveTable(), xls.getActivePane());
        assertSame(xls.getActiveTable().getMediator(), xls.getActiveMediator());
        assertNotNull(xls.getActiveTable().getActiveSheet());

        MainApp ppt = open("src/main/assets/template/ppt/00.pot", "Talk.ppt");
        assertEquals(6, ppt.getFileType());
        assertEquals(2, ppt.getAppType());
        assertSame(ppt.getPresentationView(), ppt.getApplicationPane());
        assertNotNull(ppt.getPptSlideView());
        assertNotNull(ppt.getActiveMediator());

        // a .csv goes to the reader without the compound file's password check
        File csv = File.createTempFile("stock", ".csv");
        Files.write(csv.toPath(), "item,qty\r\npen,12\r\n".getBytes(StandardCharsets.UTF_8));
        MainApp sheet = open(csv.getPath(), "Stock.csv");
        assertEquals(12, sheet.getFileType());
        assertEquals(0, sheet.getAppType());
        assertEquals(12.0, ((Number) sheet.getActiveTable().getActiveSheet().getCellValue(1, 1)).doubleValue(), 0);
    }

    /**
     * A damaged file of each reader family (zip: half a .docx; compound file: half a .xls; text: an .rtf
     * that is not RTF) is refused as the phone frame refuses it: the "Loading fail" message, whose
     * button closes the file, and the document never opens.
     */
    @Test
    public void aDamagedFileOfEachFamilyIsReportedAsALoadingFailure() throws Exception {
        SystemConfig.PHONE = true; // as the frame sets it (AppFrameActivity.onCreate)
        byte[] docx = Files.readAllBytes(new File("src/test/resources/start/Plan.docx").toPath());
        byte[] xls = Files.readAllBytes(new File("src/main/assets/template/excel/03.xlt").toPath());
        refused(Arrays.copyOf(docx, docx.length / 2), "Half.docx");
        refused(Arrays.copyOf(xls, xls.length / 2), "Half.xls");
        refused("plain words, no RTF header".getBytes(StandardCharsets.US_ASCII), "Plain.rtf");
    }

    /** Opens bytes as NAME in a new frame context: the read ends in the "Loading fail" message, and its button closes it. */
    private static void refused(byte[] bytes, String name) throws Exception {
        Activity frame = Robolectric.buildActivity(Activity.class).setup().get();
        YozoApplication.getInstance().init(frame, null);
        File file = new File(frame.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        MainApp app = MainApp.getInstance();
        Dialog before = ShadowDialog.getLatestDialog();
        app.openFile(null, name, file.getPath(), null, -1, false, -1, -1, null, -1, -1, false, false);
        long end = System.currentTimeMillis() + 20000;
        while (!(ShadowDialog.getLatestDialog() instanceof VDialog && ShadowDialog.getLatestDialog() != before)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(name + " refused", dialog instanceof VDialog && dialog != before && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("[Loading fail]"));
        assertFalse(app.isFileOpenCompleted());
        ((VDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The service that relaunches a file after the open-with screen ends stops at once when no such screen is open. */
    @Test
    public void theRelaunchServiceStopsWithoutAnOpenWithScreen() {
        Intent start = new Intent().putExtra("StartPackageName", "com.syrotro.AppFrameActivity").putExtra("FileName", "Letter.doc");
        StartOfficeService service = Robolectric.buildService(StartOfficeService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The texts a view shows, each in brackets. */
    private static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.append('[').append(((android.widget.TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
