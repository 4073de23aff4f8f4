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
import emo.wp.funcs.comment.CommentHandler;

/**
 * The table bar's commands in a document (WordProcessor's actions, sent to WPEditActions): delete table, split cell and
 * repeat header row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text and lines are measured and drawn
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordTableBar2Test {

    // repeat header row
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

    // split cell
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

    // merge then split cells
    /** Split Cells {1, 3, merge first} of A1+B1: the two cells become one and then three, the text kept; undo restores the row. */
    @Test
    public void twoCellsAreMergedAndSplitIntoThree() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(18L, 23L); // A1 and B1

        frame.performAction(596, new int[] {1, 3, 0}); // SplitCellDialog: 1 row, 3 columns, merged first
        Table table = TableUtils.findTableAt(18L, doc);
        assertEquals(4, table.getRow(0).getChildrenCount()); // three cells and the row's end
        assertEquals("Plan for the week\nA1\nB1\n\n\nA2\nB2\n\nAfter\n", text(doc)); // A1, B1 and an empty cell

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(3, table.getRow(0).getChildrenCount());
        assertEquals("Plan for the week\nA1\nB1\n\nA2\nB2\n\nAfter\n", text(doc));
    }

    // delete table
    /**
     * Delete Table takes the caret's table and its text out, the text around it stays; undo brings the table back with its
     * cells (also through a .docx save), redo takes it out again.
     */
    @Test
    public void theCaretsTableIsDeletedAndUndone() throws Exception {
        // Table.docx: "Plan for the week", a table of two rows (A1 B1, A2 B2), "After"
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(26L, 26L); // in A2
        int after = doc.getParagraph(32L).getAttrsID();

        frame.performAction(593, null); // the table bar's Delete Table
        assertEquals("Plan for the week\nAfter\n", text(doc));
        assertTrue(doc.getTableList().isEmpty());
        assertEquals(after, doc.getParagraph(18L).getAttrsID()); // "After" keeps its paragraph's format
        assertEquals(18L, layout.view.LayoutView.class.cast(app.layout.BorderUtil.getLineView(view, 19L, false)).getStartOffset(doc));

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Plan for the week\nA1\nB1\n\nA2\nB2\n\nAfter\n", text(doc));
        assertEquals(after, doc.getParagraph(32L).getAttrsID());
        assertEquals(1, doc.getTableList().size());
        assertEquals("A2", TableUtils.findTableAt(18L, doc).getCell(1, 0).getValue());
        assertEquals("A2", TableUtils.findTableAt(18L, saved(doc)).getCell(1, 0).getValue());

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals("Plan for the week\nAfter\n", text(doc));
        assertTrue(doc.getTableList().isEmpty());
    }

    /** A table with a table in a cell: Delete Table takes both out of the document's table list, undo puts both back. */
    @Test
    public void aTableInADeletedTableGoesWithIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(18L, 18L); // in A1
        frame.performAction(43, Integer.valueOf(18)); // the insert menu's first table preset, into A1
        assertEquals(2, doc.getTableList().size());
        long b2 = TableUtils.findRootTable(18L, doc).getEndOffset() - 3L;
        view.select(b2, b2);

        frame.performAction(593, null);
        assertEquals("Plan for the week\nAfter\n", text(doc));
        assertFalse(TableUtils.hasTableAt(doc, 19L)); // in "After"
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(2, doc.getTableList().size());
    }

    // what the deleted table's cells hold
    /** A comment on A1's text and a footnote in B1 go with the table Delete Table takes out, and come back with it on undo. */
    @Test
    public void aCommentAndANoteInADeletedTableGoWithIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        frame.performAction(838, new long[]{18L, 20L}); // the Insert tab's comment, on "A1"
        CommentHandler comments = (CommentHandler) doc.getHandler(3);
        assertEquals(1, comments.getCommentCount());
        emo.wp.funcs.FUtilities.stopEditingComment(view, 1); // the comment's editing ends
        doc.insertNote(22L, new emo.simpletext.model.ESimpleAttributeSet(), 0, "\u0002", 0); // a footnote before "B1"
        view.select(26L, 26L); // in A2

        frame.performAction(593, null); // the table bar's Delete Table
        assertEquals(0, comments.getCommentCount());
        assertEquals(0, doc.getFootNoteCount());
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(1, comments.getCommentCount());
        assertEquals(18L, doc.getPosition(comments.getWordComment(0).getWpCommentStart()));
        assertEquals(21L, doc.getPosition(comments.getWordComment(0).getWpCommentEnd()));
        assertEquals(1, doc.getFootNoteCount());
    }

    // split cells of a merged cell
    /** A1 and B1 merged, then split into one row of two columns: each part gets its own paragraph back; undone and redone. */
    @Test
    public void aMergedCellIsSplitIntoItsParts() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(18L, 23L); // A1 and B1
        frame.performAction(591, null); // Merge Cells
        Table table = TableUtils.findTableAt(18L, doc);
        assertEquals(2, table.getRow(0).getChildrenCount());
        view.select(19L, 19L);

        frame.performAction(596, new int[] {1, 2, 1}); // 1 row, 2 columns, not merged first
        String split = "Plan for the week\nA1\nB1\n\nA2\nB2\n\nAfter\n";
        assertEquals(3, table.getRow(0).getChildrenCount());
        assertEquals("A1", table.getCell(0, 0).getValue());
        assertEquals("B1", table.getCell(0, 1).getValue());
        assertEquals(split, text(doc));

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(2, table.getRow(0).getChildrenCount());
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals(3, table.getRow(0).getChildrenCount());
        assertEquals("A1", table.getCell(0, 0).getValue());
        assertEquals("B1", table.getCell(0, 1).getValue());
        assertEquals(split, text(doc));
    }

    // a table dragged by its move handle
    /**
     * Table.docx floating 144 twips below the text above it and 288 above the text below it, dragged by its move handle: the
     * drag sets the bottom distance to 0, undo brings it back, redo sets it to 0 again and a second undo brings it back again.
     */
    @Test
    public void aDraggedTablesBottomDistanceComesBackOnEachUndo() throws Exception {
        File docx = new File(java.nio.file.Files.createTempDirectory("float").toFile(), "Table.docx");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/com/syrotro/Table.docx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(docx))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(e).readAllBytes(), "UTF-8");
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write((e.getName().equals("word/document.xml") ? part.replace("<w:tbl>",
                        "<w:tbl><w:tblPr><w:tblpPr w:topFromText=\"144\" w:bottomFromText=\"288\" w:vertAnchor=\"text\" w:tblpY=\"1\"/></w:tblPr>")
                        : part).getBytes("UTF-8"));
            }
        }
        AppFrameActivityAbstract frame = FrameRun.open(docx);
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        Table table = TableUtils.getTables(view.getDocument()).get(0);
        float below = table.getLevelDown(); // 288 twips
        com.android.java.awt.Rectangle b1 = view.modelToView(21L, false);
        float[] tap = {b1.x + 1 - view.getScrollX(), b1.y + b1.height / 2F - view.getScrollY()};
        FrameRun.drag(view, tap, tap);
        layout.view.FloatRectangle r = app.layout.BorderUtil.getViewInComponent(
                emo.interfacekit.table.TableSpanUtil.getTableView(table, view), new layout.view.FloatRectangle());
        float z = view.getZoom(), x = (r.x - 8) * z - view.getScrollX(), y = (r.y - 8) * z - view.getScrollY();
        FrameRun.drag(view, new float[] {x, y}, new float[] {x + 40, y + 40}); // the move handle
        assertEquals(0F, table.getLevelDown(), 0F);

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(below, table.getLevelDown(), 0F);
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals(0F, table.getLevelDown(), 0F);
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(below, table.getLevelDown(), 0F); // it stayed 0: redo had kept the top distance for it
    }
}
