/*
 * Three Robolectric tests, each opening a sample document with FrameRun and driving the print UI
 * through data-binding click handlers. Each waits on the main looper or with FrameRun.settle
 * before asserting. HostPdfDocument stands in for PdfDocument, so a printed PDF can be reloaded
 * with PDFBox and counted. After each test, endProcess resets AidlFileSystem's static fields.
 */
package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.office_prints.databinding.ActivityPgPrintRangeBinding;
import com.syrotro.office_prints.databinding.ActivityPrintPgSettingBinding;
import com.syrotro.office_prints.databinding.ActivityPrintWordSettingBinding;
import com.syrotro.office_prints.databinding.DialogPrintRangeBinding;
import com.syrotro.office_prints.databinding.FragmentPrintPgSelectBinding;
import com.syrotro.office_prints.ui_phone.ppt.PrintPGSettingFragment;
import com.syrotro.office_prints.ui_phone.word.PrintWordSettingFragment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

/**
 * Print from the text frame: the more menu's print item turns the document into a PDF and hands
 * it to the phone's print service (its share-to-print screen) with the conversion's result. The
 * slide print settings print the slides picked in their grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPdfDocument.class) // the phone's PDF writer
public class PrintTest {

    /** The next test's app starts as a new process (Robolectric keeps static state between tests). */
    @After
    public void endProcess() {
        // Both fields are reset, so the next test's FrameRun.open meets an uninitialised
        // AidlFileSystem instead of this test's instance.
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void printHandsThePdfOfTheDocumentToThePrintService() throws Exception {
        // Plan.docx has one page, which the page count below relies on.
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");

        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(30, "3"); // the more menu's print item, text document
        // A one-element array, because the polling lambda can only capture effectively final
        // locals; it holds the intent once found.
        Intent[] sent = new Intent[1];
        FrameRun.settle(15000, () -> {
            // getNextStartedActivity removes each intent it returns, so intents for other packages
            // are dropped; the loop stops at the first one for com.android.bips or when none are
            // left.
            for (Intent next; sent[0] == null && (next = shadowOf(frame).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && "com.android.bips".equals(next.getComponent().getPackageName())) {
                    sent[0] = next;
                }
            }
            // Returning true lets the wait end before the 15000 ms are up.
            return sent[0] != null;
        });

        assertNotNull("nothing sent to print", sent[0]);
        assertEquals("com.android.bips.share.SharePrintActivity", sent[0].getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        // A missing extra reads as false, so it fails the test just as a false result does.
        assertTrue(sent[0].getBooleanExtra("PrintFileResult", false));
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF bytes come from HostPdfDocument.writeTo, which writes one PDF page per finished
        // page.
        try (InputStream in = frame.getContentResolver().openInputStream(stream);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    @Test
    public void slidesPickedInTheGridKeepTheirNumbers() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FragmentManager fragments = frame.getSupportFragmentManager();
        new PrintPGSettingFragment().show(fragments, "PrintPGSettingFragment");
        // Idling runs the pending fragment transaction, so the dialog's view exists before its
        // binding is read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityPrintPgSettingBinding settings = DataBindingUtil.getBinding(fragments.findFragmentByTag("PrintPGSettingFragment").getView());

        settings.printRange.performClick(); // the range row opens the range dialog
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened by the range row's click, looked up by its tag.
        ActivityPgPrintRangeBinding range = DataBindingUtil.getBinding(fragments.findFragmentByTag("PGPrintRangeSetting").getView());
        range.getClick().selectPage(); // the grid of slides, every slide picked
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPrintPgSelectBinding grid = DataBindingUtil.getBinding(fragments.findFragmentByTag("PrintPGSelectFragment").getView());
        grid.getClick().ensure();
        shadowOf(Looper.getMainLooper()).idle();

        // Assumes Slides.pptx holds a single slide, so picking every slide reads back as "1".
        assertEquals("the one slide of the presentation", "1", settings.printRange.getText().toString());
    }

    @Test
    public void aPrintOfNoPageSaysItFailed() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx"); // one page
        FragmentManager fragments = frame.getSupportFragmentManager();
        new PrintWordSettingFragment().show(fragments, "PrintWordSettingFragment");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityPrintWordSettingBinding settings = DataBindingUtil.getBinding(fragments.findFragmentByTag("PrintWordSettingFragment").getView());
        settings.getClick().setPrintRange();
        shadowOf(Looper.getMainLooper()).idle();
        DialogPrintRangeBinding range = DataBindingUtil.getBinding(fragments.findFragmentByTag("PrintRangeDialog").getView());
        // In a one-page document this selects no page at all.
        range.getClick().printEven(); // the even pages: none

        settings.getClick().print();
        // Waits up to 15000 ms for the toast; the assertion after it fails the test if the wait
        // ended without one.
        FrameRun.settle(15000, () -> ShadowToast.showedToast("failed"));

        assertTrue("the failed export is not printed", ShadowToast.showedToast("failed"));
    }
}
