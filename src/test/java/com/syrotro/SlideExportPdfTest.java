package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import com.android.java.awt.Dimension;
import com.syrotro.android.file.aidl.AidlFileSystem;

import com.torviria.widget.dialog.VDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import emo.main.MainApp;

/**
 * Export to PDF from the slide frame: the more menu's export item and the confirm dialog's export
 * button write each slide on a page of the slide's size next to the presentation, its text as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPdfDocument.class) // the phone's PDF writer
public class SlideExportPdfTest {

    /** The app starts as a new process (Robolectric keeps static state between test classes). */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void exportWritesTheSlidesNextToThePresentation() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        File slides = new File(MainApp.getInstance().getFilePath());
        File pdf = new File(slides.getParentFile(), "Slides.pdf");

        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(26, null); // the more menu's export item
        FrameRun.settle(1000, () -> ShadowDialog.getLatestDialog() != null);
        VDialog confirm = (VDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(15000, () -> shadowOf(frame.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Uri.fromFile(pdf).equals(intent.getData())));

        assertTrue("exported " + pdf, pdf.length() > 0);
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            Dimension size = MainApp.getInstance().getPresentationView().getPresentation().getScreenSize();
            assertEquals(size.width, document.getPage(0).getMediaBox().getWidth(), 1f);
            assertEquals(size.height, document.getPage(0).getMediaBox().getHeight(), 1f);
            String text = new PDFTextStripper().getText(document);
            assertTrue("the page holds the slide's text: " + text, text.contains("Hello slides"));
        }
    }
}
