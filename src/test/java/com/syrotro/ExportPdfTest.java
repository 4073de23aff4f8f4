package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import com.syrotro.android.file.aidl.AidlFileSystem;

import com.torviria.widget.dialog.VDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import emo.main.MainApp;

/**
 * Export to PDF from the text frame: the more menu's export item, the confirm dialog's export
 * button; the frame's export task writes every page next to the document as NAME.pdf, its
 * text as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPdfDocument.class) // the phone's PDF writer
public class ExportPdfTest {

    /** The app starts as a new process (Robolectric keeps static state between test classes). */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void exportWritesThePagesNextToTheDocument() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        File plan = new File(MainApp.getInstance().getFilePath());
        File pdf = new File(plan.getParentFile(), "Plan.pdf");

        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(26, null); // the more menu's export item
        FrameRun.settle(1000, () -> ShadowDialog.getLatestDialog() != null);
        VDialog confirm = (VDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the task's end: it tells the media scanner of the new file
        FrameRun.settle(15000, () -> shadowOf(frame.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Uri.fromFile(pdf).equals(intent.getData())));

        assertTrue("exported " + pdf, pdf.length() > 0);
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            PDImageXObject picture = null;
            for (org.apache.pdfbox.cos.COSName name : document.getPage(0).getResources().getXObjectNames()) {
                picture = (PDImageXObject) document.getPage(0).getResources().getXObject(name);
            }
            BufferedImage page = picture.getImage();
            assertTrue("the page's text is drawn", darkPixels(page) > 0);
            String text = new PDFTextStripper().getText(document);
            assertTrue("the page holds the text: " + text, text.contains("Plan for the week"));
        }
    }

    private static int darkPixels(BufferedImage image) {
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff) < 300) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
