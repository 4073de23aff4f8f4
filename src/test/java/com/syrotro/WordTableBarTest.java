package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.table.model.Table;
import doc.model.api.Document2;
import emo.commonobj.TableDefaults;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.WPEditActions;

/**
 * The table bar's insert row above (385) and below (386) and insert column left (388) and right
 * (389) in a document: the new row or column stands beside the caret's cell, the typed text of the
 * old cells stays in its cells, and the new cells take typing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class)
public class WordTableBarTest {

    @Test
    public void aRowIsInsertedBelowAndAColumnRight() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        Document2 doc = tableOf2x2(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();

        view.select(1L, 1L); // in A1
        tableBar(frame, 386);
        assertEquals(3, table(doc).getRowCount());
        assertEquals("A1\nB1\n\n" + "\n\n\n" + "A2\nB2\n\nPlan for the week\n", text(doc));
        assertEquals("A2", table(doc).getCell(2, 0).getValue());
        view.select(7L, 7L); // the new row's first cell
        view.onCreateInputConnection(new EditorInfo()).commitText("x", 1); // the keyboard types
        assertEquals("x", table(doc).getCell(1, 0).getValue());

        view.select(1L, 1L);
        tableBar(frame, 389);
        assertEquals(4, table(doc).getRow(0).getChildrenCount()); // three cells and the row end
        assertEquals("A1\n\nB1\n\n" + "x\n\n\n\n" + "A2\n\nB2\n\nPlan for the week\n", text(doc));
        assertEquals("B1", table(doc).getCell(0, 2).getValue());
        assertEquals("B2", table(doc).getCell(2, 2).getValue());
    }

    @Test
    public void aRowIsInsertedAboveAndAColumnLeft() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        Document2 doc = tableOf2x2(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();

        view.select(8L, 8L); // in A2
        tableBar(frame, 385);
        assertEquals(3, table(doc).getRowCount());
        assertEquals("A1\nB1\n\n" + "\n\n\n" + "A2\nB2\n\nPlan for the week\n", text(doc));
        assertEquals("A2", table(doc).getCell(2, 0).getValue());

        view.select(4L, 4L); // in B1
        tableBar(frame, 388);
        assertEquals(4, table(doc).getRow(0).getChildrenCount());
        assertEquals("A1\n\nB1\n\n" + "\n\n\n\n" + "A2\n\nB2\n\nPlan for the week\n", text(doc));
        assertEquals("B1", table(doc).getCell(0, 2).getValue());
        assertEquals("B2", table(doc).getCell(2, 2).getValue());
    }

    /** The table bar's action, as the frame sends it; the word processor runs it on a worker thread, waited for here. */
    private static void tableBar(AppFrameActivityAbstract frame, int action) throws Exception {
        frame.performAction(action, null);
        FrameRun.settle(10000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("emo.wp.control.WordProcessor$")));
    }

    /** The document with a table of two rows of two cells (A1 B1, A2 B2) before its text, in edit mode. */
    private static Document2 tableOf2x2(AppFrameActivityAbstract frame) throws Exception {
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(17L, 17L);
        // as the insert menu's table preset (43) inserts its table
        ((WPEditActions) view.getActionManager()).insertFTTable(view,
                new TableDefaults(2, 2, 2, 0.0F, new int[] {18, 2, 2, 2, 2}), false);
        doc.insertString(4L, "B2", null, false);
        doc.insertString(3L, "A2", null, false);
        doc.insertString(1L, "B1", null, false);
        doc.insertString(0L, "A1", null, false);
        assertEquals("A1\nB1\n\nA2\nB2\n\nPlan for the week\n", text(doc));
        return doc;
    }

    private static Table table(Document2 doc) {
        return TableUtils.getTableOfElement(doc.getParagraph(0L), doc);
    }

    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }
}
