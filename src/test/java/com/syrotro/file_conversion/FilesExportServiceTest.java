package com.syrotro.file_conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.HostPdfDocument;
import com.syrotro.architecture.ArchCore;


import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The conversions another app (the phone's notes) asks of the office app: a text made into a
 * .docx (string2word) or a PDF (string2pdf), and a .docx's text read back up to a limit
 * (word2String), each handed over as a uri.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FilesExportServiceTest {

    private static Bundle await(List<Bundle> replies) throws InterruptedException {
        // the work runs in the background and answers from there or from the main thread
        for (int i = 0; i < 3000 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    @Test
    public void aTextBecomesADocxAndItsTextComesBack() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore): the temp folders are under it
        ArchCore.init(app);
        FileConversion service = FileConversion.Stub.asInterface(
                Robolectric.buildService(FilesExportService.class).create().get().onBind(new Intent()));
        final List<Bundle> replies = new CopyOnWriteArrayList<>();
        FileConversionCallback callback = new FileConversionCallback.Stub() {
            @Override
            public void onResult(Bundle reply) {
                replies.add(reply);
            }
        };

        service.string2word("Shopping list\nBread and milk", callback);
        Bundle made = await(replies);
        assertEquals(0, made.getInt("result"));
        Uri docx = made.getParcelable(Intent.EXTRA_STREAM);
        assertNotNull(docx);

        // the other app keeps the document under its own name, and later asks for its text
        File kept = new File(app.getExternalFilesDir(null), "note.docx");
        try (InputStream in = app.getContentResolver().openInputStream(docx)) {
            Files.copy(in, kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        service.word2String(Uri.fromFile(kept), 20, callback);
        Bundle read = await(replies);
        assertEquals(0, read.getInt("result"));
        Uri text = read.getParcelable(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(text)) {
            // the plain text leaves out paragraph marks (ParagraphTextUtil.getPlainText)
            assertEquals("Shopping listBread a", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Two texts asked for one right after the other: each .docx handed back holds its own text. */
    @Test
    public void twoTextsAskedTogetherComeBackInTwoDocuments() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        FileConversion service = FileConversion.Stub.asInterface(
                Robolectric.buildService(FilesExportService.class).create().get().onBind(new Intent()));
        final List<Bundle> replies = new CopyOnWriteArrayList<>();
        FileConversionCallback callback = new FileConversionCallback.Stub() {
            @Override
            public void onResult(Bundle reply) {
                replies.add(reply);
            }
        };

        service.string2word("First note", callback);
        service.string2word("Second note", callback);
        for (int i = 0; i < 3000 && replies.size() < 2; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(2, replies.size());
        String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            assertEquals(0, replies.get(i).getInt("result"));
            File copy = new File(app.getExternalFilesDir(null), "note" + i + ".docx");
            try (InputStream in = app.getContentResolver().openInputStream(replies.get(i).getParcelable(Intent.EXTRA_STREAM))) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            try (java.util.zip.ZipFile docx = new java.util.zip.ZipFile(copy)) {
                texts[i] = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(),
                        StandardCharsets.UTF_8).replaceAll("<[^>]*>", "");
            }
        }
        assertTrue(texts[0], texts[0].contains("First note"));
        assertTrue(texts[1], texts[1].contains("Second note"));
    }

    @Test
    @Config(shadows = HostPdfDocument.class) // the phone's PDF writer
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text drawn on the page
    public void aTextBecomesAPdf() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ArchCore.init(app);
        FileConversion service = FileConversion.Stub.asInterface(
                Robolectric.buildService(FilesExportService.class).create().get().onBind(new Intent()));
        final List<Bundle> replies = new CopyOnWriteArrayList<>();
        service.string2pdf("Shopping list\nBread and milk", new FileConversionCallback.Stub() {
            @Override
            public void onResult(Bundle reply) {
                replies.add(reply);
            }
        });
        Bundle made = await(replies);
        assertEquals(0, made.getInt("result"));
        Uri pdf = made.getParcelable(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(pdf);
             PDDocument document = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(1, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Shopping list") && text.contains("Bread and milk"));
        }
    }
}
