package com.syrotro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * Formatting in the text frame: in write mode, selected words get bold from the font style
 * option's bold item, and the toolbar's undo and redo take the steps off and put them back one by one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordBoldTest {

    @Test
    public void boldStepsAreUndoneAndRedoneOneByOne() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(0L, 4L); // "Plan"

        frame.performAction(56, true); // the font style option's bold item, checked
        view.select(13L, 17L); // "week"
        frame.performAction(56, true);
        assertTrue(bold(doc, 1L) && bold(doc, 14L));
        assertFalse(bold(doc, 6L));

        // two steps back, one forward
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertFalse(bold(doc, 1L) || bold(doc, 14L));
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertTrue(bold(doc, 1L));
        assertFalse(bold(doc, 14L));
    }

    // ---- the leaf cursor steps through a table's cells ----
    /**
     * A selection over a table (Table.docx: "Plan for the week", a table of two rows, "After"): bold reaches
     * the text of every cell, and the format that the panels read (action 55) walks the cells too: bold, then
     * not bold once the text of one cell is plain again.
     */
    @Test
    public void boldOverATableReachesItsCells() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(0L, 36L); // into "After"
        assertFalse((Boolean) ((Object[]) frame.getActionValue(55))[3]);

        frame.performAction(56, true);
        for (long at = 0; at < 36; at++) {
            assertTrue("at " + at, bold(doc, at));
        }
        assertTrue((Boolean) ((Object[]) frame.getActionValue(55))[3]);

        view.select(28L, 30L); // "B2"
        frame.performAction(56, false);
        view.select(0L, 36L);
        assertFalse((Boolean) ((Object[]) frame.getActionValue(55))[3]);
    }

    private static boolean bold(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().isBold(doc.getLeaf(offset).getAttributes());
    }
}
