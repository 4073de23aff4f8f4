package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.table.model.Table;
import doc.model.api.Document2;
import emo.fc.ConverterFactory;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

/**
 * The table bar's commands in a document (WordProcessor's actions, sent to WPEditActions): delete table, split cell and
 * repeat header row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text and lines are measured and drawn
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordTableBar2Test {

    // tablebar2 (session 20): repeat header row
    /** Repeat Header Rows on the first row sets its header flag (the item shows checked), kept by a .docx save; sent again, it is cleared. */
    @Test
    public void theFirstRowRepeatsAsHeader() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(19L, 19L); // in A1

        frame.performAction(135, null); // the table bar's Repeat Header Rows
        Table table = TableUtils.findTableAt(18L, doc);
        assertTrue(table.getRow(0).getFlags().isEnabled());
        assertFalse(table.getRow(1).getFlags().isEnabled());
        assertEquals(Boolean.TRUE, frame.getActionValue(135)); // the item shows checked
        Document2 saved = saved(doc);
        Table read = TableUtils.findTableAt(18L, saved);
        assertTrue(read.getRow(0).getFlags().isEnabled());
        assertFalse(read.getRow(1).getFlags().isEnabled());

        frame.performAction(135, null);
        assertFalse(table.getRow(0).getFlags().isEnabled());
        assertEquals(Boolean.FALSE, frame.getActionValue(135));
    }

    /** doc saved as .docx (save as) and read again. */
    private static Document2 saved(Document2 doc) throws Exception {
        File docx = File.createTempFile("header", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(doc, docx, docx.getAbsolutePath()));
        writer.dispose();
        DocBuilder reader = ConverterFactory.createReader(28, docx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        return TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
    }

    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }

    // splitcell (session 21): split cell
    /** Split Cells of A1 into one row of two columns: the row has one more cell, A1's text stays in the first part; undo restores the row. */
    @Test
    public void aCellIsSplitIntoTwoColumns() throws Exception {
        // Table.docx: "Plan for the week", a table of two rows (A1 B1, A2 B2), "After"
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(19L, 19L); // in A1

        frame.performAction(596, new int[] {1, 2, 1}); // SplitCellDialog: 1 row, 2 columns, not merged first
        Table table = TableUtils.findTableAt(18L, doc);
        assertEquals(4, table.getRow(0).getChildrenCount()); // three cells and the row's end
        assertEquals("A1", table.getCell(0, 0).getValue());
        assertEquals("Plan for the week\nA1\n\nB1\n\nA2\nB2\n\nAfter\n", text(doc));

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(3, table.getRow(0).getChildrenCount());
        assertEquals("Plan for the week\nA1\nB1\n\nA2\nB2\n\nAfter\n", text(doc));
    }
}
