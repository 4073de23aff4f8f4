package com.syrotro.vivo.txtreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.syrotro.HostPdfDocument;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Print from the TXT screen as 'open with' starts it: the more menu's print item lays the text out
 * in print pages, writes them to a PDF and hands it to the phone's print service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class TxtPrintTest {

    @Test
    @Config(shadows = HostPdfDocument.class) // the phone's PDF writer
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text drawn on the page
    public void printHandsThePdfOfTheTextToThePrintService() throws Exception {
        TxtScreenTest.start();
        File notes = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/Notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "Buy paper.\nAnd ink.\n".getBytes(StandardCharsets.UTF_8));
        FragmentActivity screen = TxtScreenTest.shown(TxtScreenTest.reader(notes));

        ((TxtMainActivityNormal) screen).onMoreDialogCall(30, null); // the more menu's print item
        Intent sent = null;
        for (int i = 0; i < 150 && sent == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (Intent next; sent == null && (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && "com.android.bips".equals(next.getComponent().getPackageName())) {
                    sent = next;
                }
            }
        }
        assertNotNull("nothing sent to print", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getBooleanExtra("PrintFileResult", false));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = screen.getContentResolver().openInputStream(stream);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }
}
