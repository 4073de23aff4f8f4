package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.syrotro.ui.widget.TitleToolbar;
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
import com.android.java.awt.Color;
import doc.model.api.Document2;
import emo.commonobj.DCellAttr;
import emo.commonobj.TableDefaults;
import emo.fc.ConverterFactory;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.control.WPEditActions;

/**
 * The table bar's insert row above (385) and below (386) and insert column left (388) and right
 * (389) in a document: the new row or column stands beside the caret's cell, the typed text of the
 * old cells stays in its cells, and the new cells take typing; its border presets (146).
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

    // the table bar's border presets
    /** The bar's "outside" preset in red on the caret's cell: its four sides get a red plain line, kept by a .docx save. */
    @Test
    public void theOutsidePresetDrawsTheCellsSidesRed() throws Exception {
        // Table.docx: "Plan for the week", a table of two rows (A1 B1, A2 B2), "After"
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Table.docx"));
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        view.select(19L, 19L); // in A1

        // as the cell border page sends its "outside" item: code 3, the colour, line style 1 (plain), 0.5 pt
        frame.performAction(146, new Object[] {3, 0xFFFF0000, 1, 0.5f});
        File docx = File.createTempFile("border", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(view.getDocument(), docx, docx.getAbsolutePath()));
        writer.dispose();
        DocBuilder reader = ConverterFactory.createReader(28, docx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        Document2 saved = TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        for (Document2 doc : new Document2[] {view.getDocument(), saved}) {
            DCellAttr a1 = TableUtils.getCellAttr(doc, TableUtils.findTableAt(18L, doc).getSheetID(), 0, 0);
            assertEquals("0 0 0 0", a1.tbType + " " + a1.lbType + " " + a1.bbType + " " + a1.rbType); // single
            for (Color side : new Color[] {a1.tbColor, a1.lbColor, a1.bbColor, a1.rbColor}) {
                assertEquals(Color.RED.getRGB(), side.getRGB());
            }
        }
    }

    // insert column left runs FTTableController.insertColumn and its checks
    /** A row holds at most 64 children: in a table of 63 columns the table bar's insert column left (388) adds none. */
    @Test
    public void aTableOf63ColumnsTakesNoColumnMore() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(17L, 17L);
        ((WPEditActions) view.getActionManager()).insertFTTable(view,
                new TableDefaults(1, 63, 2, 0.0F, new int[] {18, 2, 2, 2, 2}), false);
        assertEquals(64, table(doc).getRow(0).getChildrenCount()); // 63 cells and the row end

        view.select(1L, 1L); // in the second cell
        tableBar(frame, 388);
        assertEquals(64, table(doc).getRow(0).getChildrenCount());
    }

    // insert row above runs FTTableController.insertRow and its checks
    /** Back in read mode the document is not editable: the table bar's insert row above (385) adds no row. */
    @Test
    public void inReadModeNoRowIsInsertedAbove() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        Document2 doc = tableOf2x2(frame);
        MainApp.getInstance().getWordProcessor().getWordView().select(8L, 8L); // in A2
        ((ViewControllerBase) frame.getViewController()).switchReadMode();

        tableBar(frame, 385);
        assertEquals(2, table(doc).getRowCount());
    }

    // the toolbar's undo of an inserted row
    /** The toolbar's undo takes the row the table bar's insert row above (385) added back out; redo inserts it again. */
    @Test
    public void undoTakesTheInsertedRowOutAndRedoPutsItBack() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        Document2 doc = tableOf2x2(frame);
        MainApp.getInstance().getWordProcessor().getWordView().select(8L, 8L); // in A2
        tableBar(frame, 385);
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        FrameRun.settle(2000, () -> title.getItemView(R.id.yozo_ui_toolbar_button_undo) != null); // laid out in edit mode

        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals("A1\nB1\n\nA2\nB2\n\nPlan for the week\n", text(doc));
        assertEquals(2, table(doc).getRowCount());
        FrameRun.settle(600, () -> false); // the toolbar drops a tap that follows another too fast
        title.getItemView(R.id.yozo_ui_toolbar_button_redo).performClick();
        assertEquals("A1\nB1\n\n" + "\n\n\n" + "A2\nB2\n\nPlan for the week\n", text(doc));
        assertEquals(3, table(doc).getRowCount());
    }

    // the border presets on a merged cell
    /**
     * The bar's "outside" preset in green on a cell merged over two rows and two columns: its right side (kept at its end
     * column) and its bottom (kept at its end row) read green, also after a .docx save.
     */
    @Test
    public void theOutsidePresetSetsAMergedCellsRightAndBottom() throws Exception {
        // Table.docx with its four cells merged into one: gridSpan 2 in both rows, vMerge from the first
        File docx = new File(java.nio.file.Files.createTempDirectory("merged").toFile(), "Table.docx");
        String span = "<w:tc><w:tcPr><w:gridSpan w:val=\"2\"/><w:vMerge";
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/com/syrotro/Table.docx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(docx))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(e).readAllBytes(), "UTF-8");
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write((e.getName().equals("word/document.xml") ? part
                        .replace("<w:tc><w:p><w:r><w:t>A1", span + " w:val=\"restart\"/></w:tcPr><w:p><w:r><w:t>A1")
                        .replaceAll("<w:tc><w:p><w:r><w:t>B1.*?</w:tc>", "")
                        .replaceAll("<w:tc><w:p><w:r><w:t>A2.*?B2.*?</w:tc>", span + "/></w:tcPr><w:p/></w:tc>") : part).getBytes("UTF-8"));
            }
        }
        AppFrameActivityAbstract frame = FrameRun.open(docx);
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        view.select(19L, 19L); // in the merged cell
        frame.performAction(146, new Object[] {3, 0xFF00FF00, 1, 0.5f});

        File saved = File.createTempFile("merged", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, saved.getPath());
        writer.open();
        assertTrue(writer.writeTo(view.getDocument(), saved, saved.getAbsolutePath()));
        writer.dispose();
        DocBuilder reader = ConverterFactory.createReader(28, saved, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        for (Document2 doc : new Document2[] {view.getDocument(),
                TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40))}) {
            app.table.model.TableCell cell = TableUtils.findTableAt(18L, doc).getRow(0).getChildren().get(0);
            assertEquals("2 2", cell.getRange().getColumnCount() + " " + cell.getRange().getRowCount());
            emo.commonobj.ChartStyle sides = cell.getFormat().getBackColor();
            assertEquals("0 0", sides.shadowType + " " + sides.lineType); // right and bottom: single
            assertEquals(0xFF00FF00, sides.textColor.getRGB());
            assertEquals(0xFF00FF00, sides.fillColor.getRGB());
        }
    }

    // the cell border dialog's sides reach the cells
    /** The table border page's dialog ("more") on the caret's cell: the top box checked after red is picked draws the cell's top red. */
    @Test
    public void theBorderDialogsTopCheckedInRedDrawsTheCellsTopRed() throws Exception {
        borderDialog(LINED, "");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.syrotro.ui.widget.OptionGroupRecyclerView colors = dialog.findViewById(R.id.yozo_ui_option_id_border_color_all);
        ((com.syrotro.ui.widget.OptionGroupRecyclerView.Callback) org.robolectric.util.ReflectionHelpers.getField(colors,
                "callback")).onGroupCheckedChanged(colors, 0, 3); // the palette's red
        dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border).performClick(); // the lined top opens checked: off
        dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border).performClick(); // and on again in red
        dialog.findViewById(R.id.dialog_title_ok).performClick();

        DCellAttr a1 = TableUtils.getCellAttr(view.getDocument(), TableUtils.findTableAt(18L, view.getDocument()).getSheetID(), 0, 0);
        assertEquals("true 0 0.75", a1.hasTopB + " " + a1.tbType + " " + a1.tbWidth); // the first line: id 0, 0.75 pt
        assertEquals(0xFFE53935, a1.tbColor.getRGB());
    }

    // the cell border dialog shows the cell's sides
    /** The cell border dialog opened on the caret's cell has the box of its lined top checked. */
    @Test
    public void theBorderDialogOpensWithTheCellsTopChecked() throws Exception {
        borderDialog(LINED, "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border)).isChecked());
    }

    // the cell border dialog shows the table's inside lines
    /** Table.docx with its inside lines: the dialog on the table opens with the inside horizontal and vertical boxes checked. */
    @Test
    public void theBorderDialogOpensWithTheInsideLinesChecked() throws Exception {
        borderDialog("<w:tblBorders><w:insideH w:val=\"single\" w:sz=\"4\"/><w:insideV w:val=\"single\" w:sz=\"4\"/></w:tblBorders>", "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("true true", ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_horizontal_border))
                .isChecked() + " " + ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_vertical_border)).isChecked());
    }

    // a right-to-left table's dialog shows its sides as they are drawn
    /**
     * Table.docx made right to left with a red left line and its cells' right sides without a line: the table's left is drawn on
     * its right edge and the cells' right sides on the left, and the dialog shows them there.
     */
    @Test
    public void aRightToLeftTablesBorderDialogShowsItsSidesAsDrawn() throws Exception {
        AppFrameActivityAbstract frame = borderDialog("<w:bidiVisual/><w:tblBorders><w:left w:val=\"single\" w:sz=\"24\" w:color=\"FF0000\"/>"
                + "</w:tblBorders>", "<w:tcPr><w:tcBorders><w:right w:val=\"nil\"/></w:tcBorders></w:tcPr>");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("false true", ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_left_border)).isChecked()
                + " " + ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_right_border)).isChecked());
        assertEquals(0xFFFF0000, ((app.commonobj.style.ArrowStyle) frame.getActionValue(147)).getStartColor().getRGB()); // the right side's
    }

    /** Table.docx's table with single lines all round and between its cells (a table without any draws none). */
    private static final String LINED = "<w:tblBorders><w:top w:val=\"single\" w:sz=\"4\"/><w:left w:val=\"single\" w:sz=\"4\"/>"
            + "<w:bottom w:val=\"single\" w:sz=\"4\"/><w:right w:val=\"single\" w:sz=\"4\"/><w:insideH w:val=\"single\" w:sz=\"4\"/>"
            + "<w:insideV w:val=\"single\" w:sz=\"4\"/></w:tblBorders>";

    /** Opens Table.docx with the table's and each cell's properties given, in edit mode, and the border dialog on the table (caret in A1). */
    private static AppFrameActivityAbstract borderDialog(String tblPr, String tcPr) throws Exception {
        File docx = new File(java.nio.file.Files.createTempDirectory("dialog").toFile(), "Table.docx");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/com/syrotro/Table.docx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(docx))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(e).readAllBytes(), "UTF-8");
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write((e.getName().equals("word/document.xml") ? part.replace("<w:tbl>", "<w:tbl><w:tblPr>" + tblPr + "</w:tblPr>")
                        .replace("<w:tc>", "<w:tc>" + tcPr) : part).getBytes("UTF-8"));
            }
        }
        AppFrameActivityAbstract frame = FrameRun.open(docx);
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        MainApp.getInstance().getWordProcessor().getWordView().select(19L, 19L); // in A1: a caret gives the whole table's sides
        ((ViewControllerBase) frame.getViewController()).showOption(R.id.yozo_ui_wp_option_id_table_border_more);
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more) != null);
        frame.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more).performClick();
        return frame;
    }

    // the cell border dialog reads and applies the diagonals, a right-to-left table's sides and the inside lines
    /** Table.docx whose cells have a down diagonal: the dialog opens with the right diagonal box checked and the left one not. */
    @Test
    public void theBorderDialogOpensWithOnlyTheCellsDiagonalChecked() throws Exception {
        borderDialog("", "<w:tcPr><w:tcBorders><w:tl2br w:val=\"single\" w:sz=\"4\"/></w:tcBorders></w:tcPr>");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("true false", ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_right_slop_border))
                .isChecked() + " " + ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_left_slop_border)).isChecked());
    }

    /** OK on a right-to-left table's dialog left as it opened: the cells' unlined right sides stay unlined, the red left stays left. */
    @Test
    public void okOnARightToLeftTablesBorderDialogKeepsItsSides() throws Exception {
        AppFrameActivityAbstract frame = borderDialog("<w:bidiVisual/><w:tblBorders><w:left w:val=\"single\" w:sz=\"24\" w:color=\"FF0000\"/>"
                + "</w:tblBorders>", "<w:tcPr><w:tcBorders><w:right w:val=\"nil\"/></w:tcBorders></w:tcPr>");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_ok).performClick();

        Document2 doc = MainApp.getInstance().getWordProcessor().getWordView().getDocument();
        assertEquals(-2, TableUtils.findTableAt(18L, doc).getCellForGrid(0, 0).getFormat().getBackColor().shadowType); // A1's right
        app.commonobj.style.ArrowStyle read = (app.commonobj.style.ArrowStyle) frame.getActionValue(147);
        assertEquals("false true " + 0xFFFF0000, read.isEndSet() + " " + read.isStartSet() + " " + read.getStartColor().getRGB());
    }

    /** The dialog on Table.docx: its inside boxes checked again in red draw the lines between the cells red. */
    @Test
    public void theBorderDialogsInsideLinesReachTheCells() throws Exception {
        borderDialog("", "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.syrotro.ui.widget.OptionGroupRecyclerView colors = dialog.findViewById(R.id.yozo_ui_option_id_border_color_all);
        ((com.syrotro.ui.widget.OptionGroupRecyclerView.Callback) org.robolectric.util.ReflectionHelpers.getField(colors,
                "callback")).onGroupCheckedChanged(colors, 0, 3); // the palette's red
        for (int id : new int[] {R.id.yozo_ui_ss_option_id_cell_border_horizontal_border, R.id.yozo_ui_ss_option_id_cell_border_vertical_border}) {
            dialog.findViewById(id).performClick(); // the lined inside opens checked: off
            dialog.findViewById(id).performClick(); // and on again in red
        }
        dialog.findViewById(R.id.dialog_title_ok).performClick();

        Document2 doc = MainApp.getInstance().getWordProcessor().getWordView().getDocument();
        Table table = TableUtils.findTableAt(18L, doc);
        emo.commonobj.ChartStyle a1 = table.getCellForGrid(0, 0).getFormat().getBackColor();
        emo.commonobj.ChartStyle b2 = table.getCellForGrid(1, 1).getFormat().getBackColor();
        for (Color side : new Color[] {a1.fillColor, a1.textColor, b2.lineColor, b2.shadowColor}) { // A1's bottom, right; B2's top, left
            assertEquals(0xFFE53935, side.getRGB());
        }
    }

    /** Cells without a top line but with a thick red right one: the dialog opens with the top box unchecked and the right one checked. */
    @Test
    public void theBorderDialogOpensWithTheCellsUnlinedTopUnchecked() throws Exception {
        borderDialog("", "<w:tcPr><w:tcBorders><w:top w:val=\"nil\"/><w:right w:val=\"single\" w:sz=\"24\" w:color=\"FF0000\"/></w:tcBorders></w:tcPr>");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("false true", ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border)).isChecked()
                + " " + ((android.widget.CheckBox) dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_right_border)).isChecked());
    }

    // the cell border dialog's unchecked boxes take their lines off
    /** The dialog on Table.docx: its top and inside horizontal boxes unchecked leave the table's top and the line between its rows unlined. */
    @Test
    public void theBorderDialogsUncheckedBoxesTakeTheLinesOff() throws Exception {
        borderDialog(LINED, "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border).performClick(); // the lined top opens checked: off
        dialog.findViewById(R.id.yozo_ui_ss_option_id_cell_border_horizontal_border).performClick();
        dialog.findViewById(R.id.dialog_title_ok).performClick();

        Table table = TableUtils.findTableAt(18L, MainApp.getInstance().getWordProcessor().getWordView().getDocument());
        emo.commonobj.ChartStyle a1 = table.getCellForGrid(0, 0).getFormat().getBackColor();
        emo.commonobj.ChartStyle a2 = table.getCellForGrid(1, 0).getFormat().getBackColor();
        assertEquals("-2 -2 -2", a1.mode + " " + a1.lineType + " " + a2.mode); // A1's top and bottom, A2's top: no line
    }
}
