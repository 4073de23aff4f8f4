package emo.table.model.copy;

import app.table.model.Table;
import app.table.model.TableCell;
import app.util.AwManager;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipItem;
import emo.table.control.TableSelectionHelper;
import emo.table.model.TableRangeEditor;
import emo.wp.control.WPClipManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Pastes a clip of table cells into a text document: as a new table (pasteRange), or into the
 * cells of the table at the paste position. The two clip sources, cells copied from a sheet
 * (FTCopyPasteStrategy) and cells copied from a text table (TablePasteStrategy), say where the
 * clip's cells are and how one is put into a target cell.
 *
 * The clip is read by clip rows: clipColumns is the number of clip rows, and getColumnCells(i)
 * lists the source columns of the cells of clip row i (a merged cell once).
 */
public abstract class FTPasteStrategy {

    /** Thrown when the user cancels a paste half way; the caller undoes the last edit. */
    public static class CancelPasteException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    ClipItem clipItem;
    /** Number of clip rows. */
    int clipColumns;
    /** Per clip row, the source columns of its cells (Integer). */
    ArrayList<ArrayList> columnCellLists;
    /** The revision/edit confirmation of this paste has been given. */
    private boolean confirmed;

    /** The paste mode of the clip manager: 0 keeps the source formats. */
    public static int getPasteMode() {
        return WPClipManager.INSTANCE.getPasteMode();
    }

    /** Pastes the clip as a new table at range[0]; null when the paste was cancelled. */
    public abstract Table doPaste(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view);

    abstract Table pasteRange(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view,
            boolean insertCaption);

    /** Pastes the clip as a new table at range[0], with the automatic caption. */
    public Table pasteRange(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        return pasteRange(attr, range, doc, view, true);
    }

    abstract ArrayList getColumnCells(int clipRow);

    abstract DCellAttr getCellAttr2(int row, int column);

    abstract Vector<BasicRange> getRanges();

    abstract float getColumnWidth(int index);

    abstract void setClipItem(ClipItem item);

    /** The source cell at (row, column) is pasted (not covered by a merged cell). */
    abstract boolean canPasteAt(int row, int column);

    abstract boolean isMergeable();

    /** Puts the content of the source cell (indexs[3], indexs[4]) into cell of the target sheet. */
    abstract void pasteCell(SimpleTextView view, TableCell cell, int[] indexs, Worksheet sheet);

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** Number of cells in clip row clipRow. */
    int getColumnRowCount(int clipRow) {
        ArrayList cells = getColumnCells(clipRow);
        return cells == null ? 0 : cells.size();
    }

    /** Source row of clip row row: the clip's first row plus row. */
    int getRealRowIndex(int row) {
        int[][][] roots = clipItem.getRoots();
        return roots == null ? row : roots[0][0][3] + row;
    }

    int getRealColIndex(int col) {
        return col;
    }

    /**
     * Removes the selected text at the paste position; true when something was removed (the empty
     * paragraph it leaves after the pasted table is then removed by the caller).
     */
    boolean prepareDeleteRange(long[] range, SimpleTextView view, Document2 doc, boolean textEditor) {
        long end = range[range.length - 1];
        if (end > range[0] && TableUtils.findTableAt(range[0], doc) == null) {
            doc.remove(range[0], end - range[0]);
            range[range.length - 1] = range[0];
            return true;
        }
        return false;
    }

    /** Pastes the clip at the view's selection (range), the way the paste mode says. */
    void pasteSelection(boolean isInternal, long[] range, Document2 doc, SimpleTextView view, ClipItem item) {
        if (item != clipItem) {
            setClipItem(item);
        }
        Element2 para = TableUtils.findTableAt(range[0], doc) != null ? doc.getParagraph(range[0])
                : doc.getParagraph0(range[0]);
        pasteByMode(para.getAttributes(), doc, view, range);
    }

    /** Paste modes other than 0: into the cells of a table at the position, else as a new table. */
    void pasteByMode(AttributeSet2 attr, Document2 doc, SimpleTextView view, long[] range) {
        if (TableCopyUtils.getTableAt(range, doc) != null) {
            pasteRowsFill(attr, range, doc, view);
        } else {
            pasteParagraph(attr, range, doc, view);
        }
    }

    /** Pastes the clip as a new table at the position; the caret goes after it. */
    void pasteParagraph(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        Table table = pasteRange(attr, range, doc, view, true);
        if (table != null) {
            WPClipManager.INSTANCE.setCaretOffset(table.getEndOffset());
        }
    }

    /**
     * Fills the selected cells of the table with the clip, repeating it over a selection larger
     * than the clip; a selection of one cell takes the clip's size from that cell.
     */
    void pasteRowsFill(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        Table table = prepareTable(range, doc, view);
        if (table == null) {
            return;
        }
        TableCell first = table.getCell(range[0], doc);
        TableCell last = table.getCell(Math.max(range[0], range[range.length - 1] - 1), doc);
        int row = first.getParent().getIndex();
        int col = first.getIndex();
        int rows = last.getParent().getIndex() - row + 1;
        int cols = last.getIndex() - col + 1;
        if (rows <= 1 && cols <= 1) {
            rows = clipColumns;
            cols = TableCopyUtils.getMaxCount(this);
        }
        fillCells(doc, view, table, row, col, rows, cols, 1, getPasteMode() == 0, null);
        finishCells(table, doc, row, col, rows, cols);
    }

    /** Pastes the clip's rows into the rows from the current cell on, once, up to the table's end. */
    void pasteAcrossRows(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        Table table = prepareTable(range, doc, view);
        if (table == null) {
            return;
        }
        TableCell first = table.getCell(range[0], doc);
        int row = first.getParent().getIndex();
        int col = first.getIndex();
        int rows = Math.min(clipColumns, table.getRowCount() - row);
        int cols = TableCopyUtils.getMaxCount(this);
        fillCells(doc, view, table, row, col, rows, cols, 1, getPasteMode() == 0, null);
        finishCells(table, doc, row, col, rows, cols);
    }

    /** Pastes the first cell of each clip row down the current column, from the current row on. */
    void pasteSingleColumn(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        Table table = prepareTable(range, doc, view);
        if (table == null) {
            return;
        }
        TableCell first = table.getCell(range[0], doc);
        int row = first.getParent().getIndex();
        int col = first.getIndex();
        int rows = Math.min(clipColumns, table.getRowCount() - row);
        fillCells(doc, view, table, row, col, rows, 1, 1, getPasteMode() == 0, null);
        finishCells(table, doc, row, col, rows, 1);
    }

    /** Pastes the text of the clip's cells at the position: cells split by tabs, rows by breaks. */
    void pasteTextCells(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
        int[] roots = clipItem.getRoots()[0][0];
        Worksheet sheet = clipItem.getDataBinder().getWorkbook().getSheet(roots[2]);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < clipColumns; i++) {
            if (i > 0) {
                text.append('\r');
            }
            ArrayList cells = getColumnCells(i);
            for (int j = 0; j < cells.size(); j++) {
                if (j > 0) {
                    text.append('\t');
                }
                TableCopyUtils.appendRangeText(clipItem, sheet, getRealRowIndex(i), (Integer) cells.get(j), text);
            }
        }
        long length = WPClipManager.INSTANCE.pasteLinkString(view, range[0], text.toString());
        WPClipManager.INSTANCE.setCaretOffset(range[0] + length);
    }

    /** Clip state 3 at a cell: nothing is pasted (a table clip inserts its columns there). */
    void pasteNoop(AttributeSet2 attr, long[] range, Document2 doc, SimpleTextView view) {
    }

    /**
     * Copies the source cell's format (borders, alignment, text direction, fit) onto the target
     * cell (tRow, tCol) of sheet.
     */
    void copyCellAttr(Document2 doc, int sRow, int sCol, Worksheet sheet, int tRow, int tCol, TableCell cell,
            Table table) {
        DCellAttr source = getCellAttr2(sRow, sCol);
        if (source == null) {
            return;
        }
        DCellAttr target = TableUtils.copyCellAttr(doc, sheet.getID(), tRow, tCol);
        TableCopyUtils.copyBorders(target, source);
        TableCopyUtils.copyVerticalAlign(target, source);
        TableCopyUtils.copyTextDirection(target, source);
        TableCopyUtils.copyFitFlag(target, source);
        TableCopyUtils.applyHorizontalAlign(doc, cell, source);
        TableRangeEditor.setCellAttr(doc, sheet.getID(), tRow, tCol, target);
    }

    /**
     * Fills rowCount rows of table from (startRow, startCol: row and cell index) with colCount
     * cells each from the clip, clip rows and cells repeating when the target is larger. Clip rows
     * flagged in hiddenRows (by clip row) are skipped. copyAttrs: the source formats go with the
     * content.
     */
    void fillCells(Document2 doc, SimpleTextView view, Table table, int startRow, int startCol, int rowCount,
            int colCount, int colSpan, boolean copyAttrs, boolean[] hiddenRows) {
        Worksheet sheet = TableUtils.getSheetByID(doc, table.getSheetID());
        int clipRows = columnCellLists == null ? clipColumns : columnCellLists.size();
        if (clipRows <= 0) {
            return;
        }
        int targetRow = startRow;
        for (int i = 0; targetRow < startRow + rowCount && targetRow < table.getRowCount(); i++) {
            if (hiddenRows != null) {
                if (i >= hiddenRows.length) {
                    break;
                }
                if (hiddenRows[i]) {
                    continue;
                }
            }
            int clipRow = i % clipRows;
            int cellsInRow = getColumnRowCount(clipRow);
            if (cellsInRow > 0) {
                int srcRow = getRealRowIndex(clipRow);
                for (int j = 0; j < colCount; j++) {
                    int srcCol = TableCopyUtils.getPasteIndex(clipItem, clipRow, j, cellsInRow, colSpan, this);
                    TableCell cell = table.getCell(targetRow, startCol + j);
                    if (srcCol < 0 || cell == null || !canPasteAt(srcRow, srcCol)) {
                        continue;
                    }
                    BasicRange at = cell.getRange();
                    if (copyAttrs) {
                        copyCellAttr(doc, srcRow, srcCol, sheet, at.getStartRow(), at.getStartColumn(), cell, table);
                    }
                    pasteCell(view, cell, new int[] {targetRow, startCol + j, j, srcRow, srcCol}, sheet);
                }
            }
            targetRow++;
        }
    }

    /**
     * The table at the paste position, after the edit checks: a locked table shows its message and
     * gives null; under revision tracking the user confirms once per paste (refused: cancelled).
     */
    private Table prepareTable(long[] range, Document2 doc, SimpleTextView view) {
        Table table = TableCopyUtils.getTableAt(range, doc);
        if (table == null) {
            return null;
        }
        if (table.getTableAttr().isLocked()) {
            AwManager.showErrorKey("w11070");
            return null;
        }
        if (!confirmed) {
            if (view != null && !TableSelectionHelper.updateRevisionState(false, view, range[0])) {
                throw new CancelPasteException();
            }
            confirmed = true;
        }
        return table;
    }

    /** Selects the filled cells and puts the caret at their end. */
    private void finishCells(Table table, Document2 doc, int row, int col, int rows, int cols) {
        int lastRow = Math.min(row + Math.max(rows, 1), table.getRowCount()) - 1;
        TableCell first = table.getCell(row, col);
        TableCell last = table.getCell(lastRow, col + Math.max(cols, 1) - 1);
        if (last == null) {
            last = table.getRow(lastRow).getCell(table.getRow(lastRow).getChildrenCount() - 2);
        }
        if (first == null || last == null) {
            return;
        }
        WPClipManager.INSTANCE.setSelectedOffsets(new long[] {first.getStartOffset(), last.getEndOffset()});
        WPClipManager.INSTANCE.setCaretOffset(last.getEndOffset() - 1);
    }
}
