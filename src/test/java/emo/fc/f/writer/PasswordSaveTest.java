package emo.fc.f.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import com.torviria.widget.dialog.VDialog;

import emo.commonobj.RandomFile;
import emo.fc.document.SheetView;
import emo.fc.ConverterFactory;
import emo.fc.f.animation.FontCacheKey;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.wp.model.WPDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A Word document saved with a password (the keys and headers DocWriter writes) opens with that
 * password, and with no other, through the reader's encryption header and decryptor; a .docx or
 * .xlsx saved with a password (OOXML encryption) asks for it when the frame opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class PasswordSaveTest {

    private static byte[] sample() {
        byte[] data = new byte[1500];
        new Random(7).nextBytes(data);
        return data;
    }

    private static byte[] decrypt(SheetView view, byte[] encrypted) throws Exception {
        RandomFile in = new RandomFile(encrypted, "r", encrypted.length);
        RandomFile out = new RandomFile(null, "rw", encrypted.length);
        view.getDecryptor().decryptStream(in, out);
        return out.getData();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    @Test
    public void rc4SaveOpensWithItsPasswordOnly() throws Exception {
        String password = "secret";
        byte[] key = password.getBytes(StandardCharsets.UTF_16LE);
        KeyBuilder keys = new KeyBuilder();
        byte[] salt = keys.getSalt();
        byte[] verifier = keys.getVerifier();
        BinaryCipher cipher = new BinaryCipher(4);
        cipher.init(key, salt);
        byte[] hash = cipher.computeHash(verifier);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(new byte[] {1, 0, 1, 0});
        header.write(salt);
        header.write(verifier);
        header.write(hash);
        SheetView view = new SheetView(4);
        assertEquals(SheetView.NEED_PASSWORD, view.parse(header.toByteArray(), "a.doc"));
        assertFalse(view.verifyPassword("Secret"));
        assertTrue(view.verifyPassword(password));

        byte[] plain = sample();
        RandomFile stream = new RandomFile(plain.clone(), "rw", plain.length);
        cipher.applyTo(stream, stream);
        byte[] encrypted = stream.getData();
        assertFalse(java.util.Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, decrypt(view, encrypted));
    }

    @Test
    public void cryptoApiSaveOpensWithItsPasswordForEachKeySize() throws Exception {
        String password = "p\u00e4ss";
        for (int bits : new int[] {40, 128}) {
            FontCacheKey key = new FontCacheKey(4);
            key.reset();
            key.initialize();
            assertTrue(key.derive(bits, password) != null);

            // the encryption header as DocWriter.writeHeader lays it out
            String provider = FieldChars.TYPE_NAMES[2];
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(new byte[] {2, 0, 2, 0});
            le32(header, 12);
            le32(header, provider.length() * 2 + 34);
            le32(header, 12);
            le32(header, 0);
            le32(header, 0x6801);
            le32(header, 0x8004);
            le32(header, key.getKeySize());
            le32(header, 1);
            le32(header, 0);
            le32(header, 0);
            header.write(provider.getBytes(StandardCharsets.UTF_16LE));
            header.write(new byte[] {0, 0});
            le32(header, 16);
            header.write(key.getSalt());
            header.write(key.getEncryptedVerifier());
            le32(header, 20);
            header.write(key.getVerifierHash());

            SheetView view = new SheetView(4);
            assertEquals(SheetView.NEED_PASSWORD, view.parse(header.toByteArray(), "b" + bits + ".doc"));
            assertFalse(view.verifyPassword("pass"));
            assertTrue(view.verifyPassword(password));

            byte[] plain = sample();
            RandomFile stream = new RandomFile(plain.clone(), "rw", plain.length);
            key.applyTo(stream, stream);
            assertArrayEquals("key size " + bits, plain, decrypt(view, stream.getData()));
        }
    }

    /**
     * A .doc, a .docx and an .xlsx saved with an open password (RC4 streams in the .doc, the package
     * encrypted into a compound file for the others) and an encrypted .xls ask for it when the frame
     * opens them: a wrong one is refused in the dialog, the right one opens the document with its text
     * or cells.
     */
    @Test
    public void savedWithAPasswordOpensInTheFrameWithItOnly() throws Exception {
        SystemConfig.PHONE = true; // as the frame sets it (AppFrameActivity.onCreate)
        for (String suffix : new String[] {".doc", ".docx"}) {
            openWithPassword(saveWithPassword(28, "src/test/resources/start/Plan.docx", 1, suffix));
            WPDocument document = (WPDocument) MainApp.getInstance().getWordProcessor().getWordView().getDocument();
            assertEquals(suffix, "Plan for the week\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        }

        File xlsx = saveWithPassword(27, "src/test/resources/start/Budget.xlsx", 0, ".xlsx");
        openWithPassword(xlsx);
        assertEquals(12.0, ((Number) MainApp.getInstance().getActiveTable().getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);

        // the .xls writer saves no password: Locked.xls is a hand-made BIFF8 book (A1 3, A2 4, A3 =SUM(Total)) whose
        // records after FILEPASS (CryptoAPI RC4, 40-bit, password "secret") are encrypted, but for those the reader
        // takes as plain (BOF, FILEPASS, CODEPAGE) and a BOUNDSHEET's stream position
        File xls = File.createTempFile("locked", ".xls");
        try (java.io.InputStream in = PasswordSaveTest.class.getResourceAsStream("Locked.xls")) {
            java.nio.file.Files.copy(in, xls.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        openWithPassword(xls);
        assertEquals(3.0, ((Number) MainApp.getInstance().getActiveTable().getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
    }

    /** The file read (type) and saved (kind 0 book, 1 text) with the open password "secret", as the frame saves it. */
    private static File saveWithPassword(int type, String source, int kind, String suffix) throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(type, new File(source), null);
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

    /** Opens the file in a new frame context; the password dialog refuses "wrong" and takes "secret". */
    private static void openWithPassword(File locked) throws Exception {
        Activity frame = Robolectric.buildActivity(Activity.class).setup().get();
        YozoApplication.getInstance().init(frame, null);
        File file = new File(frame.getFilesDir(), "Locked" + locked.getName().substring(locked.getName().lastIndexOf('.')));
        java.nio.file.Files.copy(locked.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainApp app = MainApp.getInstance();
        Dialog before = ShadowDialog.getLatestDialog();
        app.openFile(null, file.getName(), file.getPath(), null, -1, false, -1, -1, null, -1, -1, false, false);
        settle(() -> ShadowDialog.getLatestDialog() instanceof VDialog && ShadowDialog.getLatestDialog() != before);
        VDialog dialog = (VDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_edit);
        password.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_error).isShown());
        assertTrue(dialog.findViewById(com.syrotro.vivo.office.R.id.yozo_id_open_password_error).isShown());
        assertFalse(app.isFileOpenCompleted());

        password.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(app::isFileOpenCompleted);
        assertTrue(app.isFileOpenCompleted());
        assertFalse(dialog.isShowing());
    }

    /** Runs the main thread and lets the reader's thread work until done holds, at most 20 s. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
