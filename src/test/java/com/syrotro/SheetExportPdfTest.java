package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import com.syrotro.android.file.aidl.AidlFileSystem;

import com.torviria.widget.dialog.VDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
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
 * Export to PDF from the sheet frame: the more menu's export item and the confirm dialog's export
 * button write the sheet's used range (A1:C1 of Budget.xlsx) on A4 pages next to the book, its
 * values as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPdfDocument.class) // the phone's PDF writer
public class SheetExportPdfTest {

    /** The app starts as a new process (Robolectric keeps static state between test classes). */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void exportDrawsTheUsedRangeOnAnA4Page() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        File book = new File(MainApp.getInstance().getFilePath());
        File pdf = new File(book.getParentFile(), "Budget.pdf");

        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(26, null); // the more menu's export item
        FrameRun.settle(1000, () -> ShadowDialog.getLatestDialog() != null);
        VDialog confirm = (VDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(15000, () -> shadowOf(frame.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Uri.fromFile(pdf).equals(intent.getData())));

        assertTrue("exported " + pdf, pdf.length() > 0);
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            PDPage page = document.getPage(0);
            assertEquals(595f, page.getMediaBox().getWidth(), 1f);
            assertEquals(842f, page.getMediaBox().getHeight(), 1f);
            PDImageXObject picture = null;
            for (COSName name : page.getResources().getXObjectNames()) {
                picture = (PDImageXObject) page.getResources().getXObject(name);
            }
            BufferedImage image = picture.getImage();
            int[] drawn = drawnBounds(image);
            assertTrue("the cells are drawn", drawn[2] > 0);
            // the grid ends with the used range (three columns, one row), not at the page's edges
            assertTrue("drawn to x " + drawn[2], drawn[2] < image.getWidth() / 2);
            assertTrue("drawn to y " + drawn[3], drawn[3] < image.getHeight() / 4);
            // the cells' values (C1 = A1+B1) as text
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.matches("(?s)\\s*12\\s+30\\s+42\\s*"));
        }
    }

    /** {left, top, right, bottom} of the pixels that are not white. */
    private static int[] drawnBounds(BufferedImage image) {
        int[] bounds = {image.getWidth(), image.getHeight(), 0, 0};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.min(bounds[1], y);
                    bounds[2] = Math.max(bounds[2], x + 1);
                    bounds[3] = Math.max(bounds[3], y + 1);
                }
            }
        }
        return bounds;
    }
}
