package emo.interfacekit.table;

import java.util.ArrayList;
import java.util.Arrays;

import app.content.ContentHolder;
import app.editor2.SelectionHandler;
import app.table.control.TableEditView;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import doc.model.api.Document2;
import emo.interfaces.ss.SheetViewInfo;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.system.link.ClipItem;
import emo.table.model.copy.FTClipInfo;
import layout.view.LayoutView;

/**
 * Table questions about the selection of a text view, asked by the text, slide and table
 * controllers. A selection is a list of offset pairs (start, end exclusive), as the caret gives it.
 * <p>
 * Selection modes ({@link #getSelectionMode}): -1 the selection is not in a table, 0 caret in a
 * cell, 1 text inside one cell, 2 whole rows, 3 whole columns, 4 the whole table as one range,
 * 5 every cell of the table, 6 a block of cells, 8 exactly one cell, 9 a table together with text
 * outside it, 10 ranges in two different tables.
 * <p>
 * Relations of two offsets ({@link #locateTables}): 0 both in one table or none, 1 the start
 * lies in a table nested in the end's table, 2 the end lies in a table nested in the start's
 * table, 3 the two lie in different tables, 4 the range starts outside and ends in a table or
 * covers whole tables. The first table found is put into slot 0 of the first holder, the second
 * into slot 0 of the second holder.
 */
public class TableCellUtil {

    /** Holders that locateTables fills for the table controller (start table, end table). */
    public static Table[] tableEdits;
    public static Table[] tableEdits2;
    /** Holders that classifyTableRange fills for the selection helper (start table, end table). */
    public static Table[] tableHolderA;
    public static Table[] tableHolderB;

    /** Direction of the last column selection made by key: 0 left to right, 1 right to left. */
    public static byte caretMode;
    /** Cells are pasted straight into the cell values, not through the text. */
    public static boolean directCellMode;
    /** A table clip is pasted into a table as rows and cells. */
    public static boolean inTableMode;
    /** Cell edits ask before they go into a document that tracks revisions. */
    public static boolean revisionEnabled = true;

    /** Bounds of the selected cells of the free table delegate, cleared with the selection. */
    public static final Rectangle2D.Float selectRect = new Rectangle2D.Float();

    /** Last point (in document units) given to locate or locateCell. */
    private static final Point2D.Float lastPoint = new Point2D.Float();

    // ---------------------------------------------------------------- selection

    /** The selected ranges of the view as offset pairs; a caret gives one empty pair. */
    public static long[] getSelectionRanges(SimpleTextView view) {
        SelectionHandler caret = view.getCaret();
        long[] offsets = caret != null ? caret.getSelectedOffsets() : null;
        if (offsets == null || offsets.length < 2) {
            return new long[]{view.getSelectionStart(), view.getSelectionEnd()};
        }
        return offsets;
    }

    /** Sorts the pairs by their start and joins pairs that overlap or touch. */
    public static long[] normalizeOffsets(long[] offsets) {
        if (offsets == null || offsets.length < 4) {
            return offsets;
        }
        int count = offsets.length / 2;
        long[][] pairs = new long[count][];
        for (int i = 0; i < count; i++) {
            pairs[i] = new long[]{offsets[2 * i], offsets[2 * i + 1]};
        }
        Arrays.sort(pairs, (a, b) -> Long.compare(a[0], b[0]));
        long[] result = new long[offsets.length];
        int n = 0;
        for (long[] pair : pairs) {
            if (n > 0 && pair[0] <= result[n - 1]) {
                result[n - 1] = Math.max(result[n - 1], pair[1]);
            } else {
                result[n++] = pair[0];
                result[n++] = pair[1];
            }
        }
        return n == result.length ? result : Arrays.copyOf(result, n);
    }

    // ---------------------------------------------------------------- tables of a range

    /** The table at offset, innermost first; null outside tables. */
    private static Table tableAt(Document2 doc, long offset) {
        return offset < 0 ? null : TableUtils.findTableAt(offset, doc);
    }

    /** The last offset inside [start, end). */
    private static long last(long start, long end) {
        return end > start ? end - 1 : end;
    }

    private static boolean isAncestor(Table outer, Table inner) {
        for (TableElement e = inner == null ? null : inner.getParent(); e != null; e = e.getParent()) {
            if (e == outer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relates the tables at start and end (see the class comment); holders may be null. The
     * table at the start goes into first[0], the one at the end into second[0].
     */
    public static int locateTables(Document2 doc, Object unused, Table[] first, Table[] second, long start, long end) {
        Table a = tableAt(doc, start);
        Table b = tableAt(doc, end);
        if (first != null && first.length > 0) {
            first[0] = a;
        }
        if (second != null && second.length > 0) {
            second[0] = b;
        }
        if (a == b) {
            return a == null && TableUtils.containsTableInRange(doc, start, end) ? 4 : 0;
        }
        if (a == null || b == null) {
            return 4;
        }
        if (isAncestor(b, a)) {
            return 1;
        }
        if (isAncestor(a, b)) {
            return 2;
        }
        return 3;
    }

    public static Table[] getHeadTables() {
        return tableEdits;
    }

    public static Table[] getTailTables() {
        return tableEdits2;
    }

    /** The table holding the whole range [start, end), or null. */
    public static Table getTable(Document2 doc, long start, long end) {
        Table a = tableAt(doc, start);
        Table b = tableAt(doc, last(start, end));
        if (a == null || b == null) {
            return null;
        }
        if (a == b || isAncestor(a, b)) {
            return a;
        }
        if (isAncestor(b, a)) {
            return b;
        }
        return null;
    }

    /** The table holding all pairs; a count-prefixed array (count, 0, start, end...) is read too. */
    public static Table getTable(Document2 doc, long[] offsets) {
        if (offsets == null || offsets.length < 2) {
            return null;
        }
        if (offsets.length >= 4 && offsets.length == offsets[0] * 2 + 2) {
            return getTable(doc, offsets[2], offsets[offsets.length - 1]);
        }
        return getTable(doc, offsets[0], offsets[offsets.length - 1]);
    }

    public static Table findTableForOffsets(SimpleTextView view, long[] offsets) {
        return getTable(view.getDocument(), offsets);
    }

    /** The table of the selection start of the view, or null. */
    public static Table locateTable(SimpleTextView view) {
        return tableAt(view.getDocument(), view.getSelectionStart());
    }

    /** The table of the whole selection, or the given table when the selection is not in one. */
    public static Table findTable(SimpleTextView view, Table table) {
        long[] ranges = getSelectionRanges(view);
        Table found = getTable(view.getDocument(), ranges[0], ranges[ranges.length - 1]);
        return found != null ? found : table;
    }

    /** Nesting depth of the table at the range: 0 outside tables, 1 a top table, 2 nested once. */
    public static int getTableLevel(Document2 doc, long start, long end) {
        int level = 0;
        for (TableElement e = getTable(doc, start, end); e != null; e = e.getParent()) {
            if (e instanceof Table) {
                level++;
            }
        }
        return level;
    }

    /** Index of the selection's table in the document's table list, or -1. */
    public static int getTableIndex(SimpleTextView view) {
        Table table = locateTable(view);
        ArrayList<Table> tables = view.getDocument().getTableList();
        return table == null || tables == null ? -1 : tables.indexOf(table);
    }

    // ---------------------------------------------------------------- cells

    private static TableCell cellAt(Document2 doc, long offset) {
        Table table = tableAt(doc, offset);
        return table == null ? null : table.getCell(offset, doc);
    }

    /** Index of the cell at the selection start in its table's grid, -2 across tables, else -1. */
    public static int getCellIndex(SimpleTextView view, byte unused) {
        int mode = getSelectionMode(view, unused);
        if (mode == 9 || mode == 10) {
            return -2;
        }
        Document2 doc = view.getDocument();
        Table table = tableAt(doc, view.getSelectionStart());
        TableCell cell = table == null ? null : table.getCell(view.getSelectionStart(), doc);
        if (cell == null) {
            return -1;
        }
        return cell.getRange().getStartRow() * table.getColCount() + cell.getRange().getStartColumn();
    }

    public static int getCellIndex(SimpleTextView view) {
        return getCellIndex(view, (byte) 0);
    }

    /** Index of the cell at the first selected range, as getCellIndex. */
    public static int getSelectionIndex(SimpleTextView view, long[] selection, boolean unused) {
        Document2 doc = view.getDocument();
        long start = selection != null && selection.length > 0 ? selection[0] : view.getSelectionStart();
        Table table = tableAt(doc, start);
        TableCell cell = table == null ? null : table.getCell(start, doc);
        return cell == null ? -1 : cell.getRange().getStartRow() * table.getColCount() + cell.getRange().getStartColumn();
    }

    /** Offset of the cell at offset relative to the start of table (its start offset), or -1. */
    public static int getCellOffset(Document2 doc, long tableStart, long offset) {
        TableCell cell = cellAt(doc, offset);
        return cell == null ? -1 : (int) (cell.getStartOffset() - tableStart);
    }

    /** End of the text of the cell at offset (before the cell mark), or -1 outside cells. */
    public static long getCellTextOffset(SimpleTextView view, long offset) {
        TableCell cell = cellAt(view.getDocument(), offset);
        return cell == null ? -1L : cell.getEndOffset() - 1;
    }

    /**
     * Where the caret stands in its cell: 0 outside tables, 1 at the cell start, 2 at the cell end,
     * 3 both (an empty cell), 4 inside the text of the cell.
     */
    public static int getCaretLocation(Document2 doc, long offset) {
        TableCell cell = cellAt(doc, offset);
        if (cell == null) {
            return 0;
        }
        boolean atStart = offset == cell.getStartOffset();
        boolean atEnd = offset == cell.getEndOffset() - 1;
        return atStart && atEnd ? 3 : atStart ? 1 : atEnd ? 2 : 4;
    }

    public static boolean isInTable(Document2 doc, long offset) {
        return tableAt(doc, offset) != null;
    }

    public static boolean isInTable(Document2 doc, long start, long end) {
        return getTable(doc, start, end) != null;
    }

    public static boolean isInTable(SimpleTextView view, long offset) {
        return isInTable(view.getDocument(), offset);
    }

    public static boolean isInTable(SimpleTextView view) {
        return isInTable(view.getDocument(), view.getSelectionStart(), view.getSelectionEnd());
    }

    public static boolean isTableCellAt(Document2 doc, long offset) {
        return cellAt(doc, offset) != null;
    }

    public static boolean isInCell(SimpleTextView view, long offset) {
        return cellAt(view.getDocument(), offset) != null;
    }

    /** The caret (no selection) stands in a table cell. */
    public static boolean isInTableCell(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0) == 0;
    }

    public static boolean isInSingleCell(Document2 doc, long start, long end) {
        return start == end ? cellAt(doc, start) != null : TableUtils.isInSingleCell(start, end, doc);
    }

    /** The range leaves the cell it starts in (or starts outside and ends in a cell). */
    public static boolean isCrossCellRange(Document2 doc, long start, long end) {
        TableCell a = cellAt(doc, start);
        TableCell b = cellAt(doc, last(start, end));
        return (a != null || b != null) && a != b;
    }

    /** The range crosses a table border: its ends lie in different tables, or only one in a table. */
    public static boolean isCrossTable(Document2 doc, long start, long end) {
        return tableAt(doc, start) != tableAt(doc, last(start, end));
    }

    /** The offset stands on the end mark of a cell. */
    public static boolean isCellBoundary(SimpleTextView view, long offset) {
        TableCell cell = cellAt(view.getDocument(), offset);
        return cell != null && offset == cell.getEndOffset() - 1;
    }

    /** While dragging, the pointer (offset) has left the cell of the drag's anchor (caretOffset). */
    public static boolean isCellBoundary(long caretOffset, boolean unused, long offset, boolean pressed, SimpleTextView view) {
        Document2 doc = view.getDocument();
        TableCell a = cellAt(doc, caretOffset);
        return pressed && a != null && a != cellAt(doc, offset);
    }

    /** The two offsets lie in different cells of tables. */
    public static boolean isTableRange(Document2 doc, long start, long end) {
        TableCell a = cellAt(doc, start);
        TableCell b = cellAt(doc, end);
        return a != null && b != null && a != b;
    }

    public static boolean isTableRange(SimpleTextView view, long start, long end) {
        return isTableRange(view.getDocument(), start, end);
    }

    /** The range [start, end) equals the range [cellStart, cellEnd) of a whole cell of the layout. */
    public static boolean isCellRange(Document2 doc, LayoutView layout, long start, long end, long cellStart, long cellEnd) {
        TableCell cell = cellAt(doc, cellStart);
        return cell != null && cell.getStartOffset() == cellStart && cell.getEndOffset() == cellEnd
                && start <= cellStart && end >= cellEnd;
    }

    /** An empty selection inside a cell: find and search select the whole cell there. */
    public static boolean shouldSelectCell(SimpleTextView view, long offset) {
        TableCell cell = cellAt(view.getDocument(), offset);
        return cell != null && offset == cell.getEndOffset() - 1;
    }

    /** The cell at offset is protected: its own lock, while the document's protection allows no editing. */
    public static boolean isCellLocked(SimpleTextView view, long offset) {
        TableCell cell = cellAt(view.getDocument(), offset);
        return cell != null && TextControl.getProtectType(view.getDocument()) > 1 && cell.getFormat().isLocked();
    }

    public static boolean isTableLocked(SimpleTextView view) {
        return isCellLocked(view, view.getSelectionStart());
    }

    public static boolean isInHeaderCell(SimpleTextView view, long offset) {
        TableCell cell = cellAt(view.getDocument(), offset);
        return cell != null && cell.getParent() instanceof TableRow && ((TableRow) cell.getParent()).isHeaderRow();
    }

    /** Text direction of the cell at offset, -1 outside cells. */
    public static byte getCellDirection(SimpleTextView view, long offset) {
        return getTextDirectionAt(view.getDocument(), offset);
    }

    public static byte getTextDirectionAt(Document2 doc, long offset) {
        TableCell cell = cellAt(doc, offset);
        CellFormat format = cell == null ? null : cell.getFormat();
        return format == null ? -1 : format.getTextDirection();
    }

    public static int getTextDirection(SimpleTextView view, long offset) {
        return getTextDirectionAt(view.getDocument(), offset);
    }

    public static int getTextDirection(SimpleTextView view) {
        return getTextDirectionAt(view.getDocument(), view.getSelectionStart());
    }

    /** The cells of table that some pair covers whole, in row order. */
    private static ArrayList<TableCell> coveredCells(Table table, long[] pairs) {
        ArrayList<TableCell> cells = new ArrayList<TableCell>();
        ArrayList<TableRow> rows = table == null ? null : table.getRows();
        if (rows == null || pairs == null) {
            return cells;
        }
        for (TableRow row : rows) {
            ArrayList<TableCell> list = row.getChildren();
            if (list == null) {
                continue;
            }
            for (TableCell cell : list) {
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    if (pairs[i] <= cell.getStartOffset() && pairs[i + 1] >= cell.getEndOffset()
                            && !cells.contains(cell)) {
                        cells.add(cell);
                        break;
                    }
                }
            }
        }
        return cells;
    }

    /** Number of whole cells in the selection of the view (0 for a caret or text in one cell). */
    public static int getSelectedCount(SimpleTextView view, byte unused) {
        long[] ranges = getSelectionRanges(view);
        Table table = getTable(view.getDocument(), ranges[0], ranges[ranges.length - 1]);
        return coveredCells(table, ranges).size();
    }

    public static int getSelectionState(SimpleTextView view, byte unused) {
        return getSelectedCount(view, unused);
    }

    /** 0 no selection, 1 a text selection, 2 and above a cell selection (the selection mode). */
    public static int getSelectionState(SimpleTextView view) {
        int mode = getSelectionMode(view, (byte) 0);
        if (mode == 1 || mode == -1) {
            return view.getSelectionStart() == view.getSelectionEnd() ? 0 : 1;
        }
        return mode;
    }

    public static boolean isMultiCellSelected(SimpleTextView view) {
        return getSelectedCount(view, (byte) 0) > 1;
    }

    public static boolean hasSelectedCells(SimpleTextView view, Object unused, TableEditView ft, boolean unused2) {
        return getSelectedCount(view, (byte) 0) > 0 || ft != null && ft.getSelectedCount() > 0;
    }

    public static boolean isCellSelected(SimpleTextView view) {
        return getSelectedCount(view, (byte) 0) > 0;
    }

    /** The whole table is selected, as one range or as all its cells. */
    public static boolean isTableSelected(SimpleTextView view) {
        int mode = getSelectionMode(view, (byte) 0);
        return mode == 4 || mode == 5;
    }

    // ---------------------------------------------------------------- selection modes

    /** Selection mode (see the class comment) of the pairs in doc. */
    private static int classify(Document2 doc, long[] pairs) {
        if (pairs == null || pairs.length < 2) {
            return -1;
        }
        long start = pairs[0];
        long end = pairs[pairs.length - 1];
        Table a = tableAt(doc, start);
        Table b = tableAt(doc, last(start, end));
        if (a == null && b == null) {
            return start != end && TableUtils.containsTableInRange(doc, start, end) ? 9 : -1;
        }
        if (start == end) {
            return 0;
        }
        Table table = getTable(doc, start, end);
        if (table == null) {
            return a == null || b == null ? 9 : 10;
        }
        TableCell first = table.getCell(start, doc);
        TableCell lastCell = table.getCell(end - 1, doc);
        if (first == null || lastCell == null) {
            return 9;
        }
        if (first == lastCell && pairs.length == 2) {
            return start == first.getStartOffset() && end == first.getEndOffset() ? 8 : 1;
        }
        if (pairs.length == 2 && start <= table.getStartOffset() && end >= table.getEndOffset()) {
            return 4;
        }
        int r0 = Math.min(first.getRange().getStartRow(), lastCell.getRange().getStartRow());
        int r1 = Math.max(first.getRange().getEndRow(), lastCell.getRange().getEndRow());
        int c0 = Math.min(first.getRange().getStartColumn(), lastCell.getRange().getStartColumn());
        int c1 = Math.max(first.getRange().getEndColumn(), lastCell.getRange().getEndColumn());
        boolean rows = c0 == 0 && c1 >= table.getColCount() - 1;
        boolean columns = r0 == 0 && r1 >= table.getRowCount() - 1;
        if (rows && columns) {
            return 5;
        }
        return rows ? 2 : columns ? 3 : 6;
    }

    /** Selection mode of the view's selection; callers pass 0 (text) or 1 (slides) alike. */
    public static int getSelectionMode(SimpleTextView view, byte unused) {
        return classify(view.getDocument(), getSelectionRanges(view));
    }

    public static int getSelectionType(SimpleTextView view, byte unused) {
        return getSelectionMode(view, unused);
    }

    public static int getSelectionType(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0);
    }

    public static int getSelectType(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0);
    }

    public static int getCellType(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0);
    }

    public static int getControlType(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0);
    }

    /** Mode of the given pairs, or of the view's selection when pairs is null. */
    public static int getSelectionType(SimpleTextView view, long[] pairs, boolean unused) {
        return classify(view.getDocument(), pairs != null ? pairs : getSelectionRanges(view));
    }

    public static int getSelectionType(Document2 doc, long start, long end) {
        return classify(doc, new long[]{start, end});
    }

    /** Which borders the selected cells share: the selection mode of the view. */
    public static int getSelectedBorderType(SimpleTextView view) {
        return getSelectionMode(view, (byte) 0);
    }

    /** Selected whole rows (pairs with exactly one row each, as row selections are made). */
    public static boolean isRowSelectFormat(Table table, long[] pairs) {
        if (table == null || pairs == null) {
            return false;
        }
        Document2 doc = table.getDocument();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            TableRow row = table.getRow(pairs[i], doc);
            if (row == null || row.getStartOffset() != pairs[i] || row.getEndOffset() != pairs[i + 1]) {
                return false;
            }
        }
        return true;
    }

    /** The pairs cover only a part of table's rows (not every row from start to end). */
    public static boolean isPartialTable(SimpleTextView view, long[] pairs, Table table) {
        if (table == null || pairs == null || pairs.length < 2) {
            return true;
        }
        return pairs[0] > table.getStartOffset() || pairs[pairs.length - 1] < table.getEndOffset()
                || coveredCells(table, pairs).size() < countCells(table);
    }

    private static int countCells(Table table) {
        int count = 0;
        ArrayList<TableRow> rows = table.getRows();
        if (rows != null) {
            for (TableRow row : rows) {
                count += row.getCellCount();
            }
        }
        return count;
    }

    /** A selection of table cells that holds only cell text (no whole table or text around). */
    public static boolean isTextOnlyInTable(Table table, long[] pairs) {
        if (table == null || pairs == null) {
            return false;
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] < table.getStartOffset() || pairs[i + 1] > table.getEndOffset()) {
                return false;
            }
        }
        return true;
    }

    /** Cells can merge: two or more whole cells of one table that form a block. */
    public static boolean canMergeCells(SimpleTextView view, Object selectedTables, Table table, boolean unused) {
        int mode = getSelectionMode(view, (byte) 0);
        return table != null && (mode == 2 || mode == 3 || mode == 5 || mode == 6)
                && getSelectedCount(view, (byte) 0) > 1 && !isTableLocked(view);
    }

    /** A cell can split when the range lies in cells of one unlocked table. */
    public static boolean canSplit(Document2 doc, long start, long end) {
        Table table = getTable(doc, start, end);
        return table != null && (table.getTableAttr() == null || !table.getTableAttr().isLocked());
    }

    /** A range can be copied unless it leaves a cell without covering whole cells. */
    public static boolean canCopyRange(SimpleTextView view, long start, long end) {
        int mode = classify(view.getDocument(), new long[]{start, end});
        return mode != 9 && mode != 10;
    }

    /** Vertical alignment shared by the selected cells, -1 when they differ. */
    public static int getVerticalAlign(SimpleTextView view) {
        int align = -1;
        boolean first = true;
        for (TableCell cell : selectedOrCaretCells(view)) {
            int a = cell.getFormat().getVerticalAlign();
            if (first) {
                align = a;
                first = false;
            } else if (a != align) {
                return -1;
            }
        }
        return align;
    }

    /** Shading colour shared by the selected cells (the cell fill), or null when they differ. */
    public static Integer getShading(SimpleTextView view) {
        Integer color = null;
        for (TableCell cell : selectedOrCaretCells(view)) {
            int c = cell.getFormat().getAlign();
            if (color == null) {
                color = c;
            } else if (color != c) {
                return null;
            }
        }
        return color;
    }

    private static ArrayList<TableCell> selectedOrCaretCells(SimpleTextView view) {
        long[] ranges = getSelectionRanges(view);
        Document2 doc = view.getDocument();
        Table table = getTable(doc, ranges[0], ranges[ranges.length - 1]);
        ArrayList<TableCell> cells = coveredCells(table, ranges);
        if (cells.isEmpty() && table != null) {
            TableCell cell = table.getCell(ranges[0], doc);
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    // ---------------------------------------------------------------- ranges of columns and rows

    /** One pair per row of table for the grid block rows r0..r1, columns c0..c1. */
    private static long[] blockRanges(Table table, int r0, int r1, int c0, int c1) {
        if (table == null) {
            return new long[0];
        }
        ArrayList<Long> list = new ArrayList<Long>();
        for (int r = Math.max(0, r0); r <= r1 && r < table.getRowCount(); r++) {
            TableCell first = table.getCellForGrid(r, c0);
            TableCell lastCell = table.getCellForGrid(r, c1);
            if (first == null || lastCell == null) {
                continue;
            }
            long s = first.getStartOffset();
            long e = lastCell.getEndOffset();
            if (!list.isEmpty() && list.get(list.size() - 2) == s) {
                continue;
            }
            list.add(s);
            list.add(e);
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return normalizeOffsets(result);
    }

    /** One pair per row covering columns c0..c1 of every row. */
    public static long[] getRangeOfColumns(int c0, int c1, Table table) {
        return blockRanges(table, 0, table == null ? -1 : table.getRowCount() - 1, c0, c1);
    }

    /** Fills column (pairs per row) with the column block c0..c1 of table. */
    public static void fillColumnOffsets(SimpleTextView view, Table table, int c0, int c1, long[] column) {
        long[] ranges = getRangeOfColumns(c0, c1, table);
        System.arraycopy(ranges, 0, column, 0, Math.min(ranges.length, column.length));
    }

    /** The cell block from the cell at start to the cell at end - 1, one pair per row. */
    public static long[] getRangeOfTable(long start, long end, Table table) {
        if (table == null) {
            return new long[]{start, end};
        }
        Document2 doc = table.getDocument();
        TableCell a = table.getCell(start, doc);
        TableCell b = table.getCell(last(start, end), doc);
        if (a == null || b == null) {
            return new long[]{start, end};
        }
        return blockRanges(table, Math.min(a.getRange().getStartRow(), b.getRange().getStartRow()),
                Math.max(a.getRange().getEndRow(), b.getRange().getEndRow()),
                Math.min(a.getRange().getStartColumn(), b.getRange().getStartColumn()),
                Math.max(a.getRange().getEndColumn(), b.getRange().getEndColumn()));
    }

    /** Whole rows from the row at start to the row at end - 1, one pair per row. */
    public static long[] getRowOffsetsInRange(long start, long end, Table table) {
        if (table == null) {
            return new long[]{start, end};
        }
        Document2 doc = table.getDocument();
        TableRow a = table.getRow(start, doc);
        TableRow b = table.getRow(last(start, end), doc);
        if (a == null || b == null) {
            return new long[]{start, end};
        }
        return blockRanges(table, a.getRowIndex(), b.getRowIndex(), 0, table.getColCount() - 1);
    }

    /**
     * Widens offsets[0..1] to whole cells when the two ends lie in different cells; returns
     * whether it did.
     */
    public static boolean adjustRange(SimpleTextView view, long[] offsets) {
        Document2 doc = view.getDocument();
        long lo = Math.min(offsets[0], offsets[1]);
        long hi = Math.max(offsets[0], offsets[1]);
        if (!isTableRange(doc, lo, hi)) {
            return false;
        }
        TableCell a = cellAt(doc, lo);
        TableCell b = cellAt(doc, hi);
        boolean forward = offsets[0] <= offsets[1];
        offsets[forward ? 0 : 1] = a.getStartOffset();
        offsets[forward ? 1 : 0] = b.getEndOffset();
        return true;
    }

    /**
     * Sets offsets[0..1] to the cell at offsets[2] when that offset lies in a cell and the tap is
     * of the cell's type 26 (TableSelectionHelper's whole-cell selection type).
     */
    public static void expandCellRange(SimpleTextView view, long[] offsets) {
        TableCell cell = cellAt(view.getDocument(), offsets[offsets.length - 1]);
        if (cell != null && view.getMouseManager().getTouchState().getViewInfo().getClickCount() == 26) {
            offsets[0] = cell.getStartOffset();
            offsets[1] = cell.getEndOffset();
        }
    }

    /** A fresh bias holder for viewToModel (entry 0: the offset lies before the point). */
    public static boolean[] newBiasArray() {
        return new boolean[1];
    }

    /** Selects the cells from the cell at anchor to the cell at offset; false outside tables. */
    public static boolean selectCells(long anchor, long offset, boolean bias, SimpleTextView view) {
        Document2 doc = view.getDocument();
        long focus = bias ? offset - 1 : offset;
        Table table = getTable(doc, Math.min(anchor, focus), Math.max(anchor, focus) + 1);
        if (table == null) {
            return false;
        }
        long[] ranges = getRangeOfTable(Math.min(anchor, focus), Math.max(anchor, focus) + 1, table);
        if (ranges.length < 2) {
            return false;
        }
        view.getCaret().applySelection(ranges, ranges.length / 2, false, true);
        return true;
    }

    /** The column a key moves to: dirType 1 (backward) keeps the focus column, else the smaller. */
    public static int pickDirection(int dirType, int focusColumn, int anchorColumn) {
        return focusColumn < anchorColumn || dirType == 1 ? 1 : 0;
    }

    // ---------------------------------------------------------------- keys and edits

    /**
     * Moves the selection focus to offset; inside tables through the table controller, which
     * selects whole cells, rows or columns.
     */
    public static void extendSelection(SimpleTextView view, SelectionHandler caret, long offset, boolean[] flags,
                                       long[] selected, int keyCode) {
        Document2 doc = view.getDocument();
        long anchor = caret.getAnchorOffset();
        boolean bias = flags != null && flags.length > 0 && flags[0];
        if ((tableAt(doc, anchor) != null || tableAt(doc, offset) != null) && view.getTableManager() != null
                && view.getTableManager().getTableActionManager().canMerge(anchor, offset, bias, view, 0, -1,
                keyCode, selected != null && selected.length > 2)) {
            return;
        }
        caret.expandTo(offset, bias);
    }

    /** Enter in a merged cell of a slide table: a new paragraph inside the cell. */
    public static void processEnter(SimpleTextView view) {
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        view.stopViewEvent();
        view.initActiveCompoundEdit();
        boolean removed = false;
        if (start != end) {
            removed = view.remove(start, end - start, true, true);
        }
        view.insertString(start, "\n", null, true);
        view.startViewEvent();
        view.getCaret().selectRange(start + 1, start + 1, false);
        view.fireUndoableEditUpdate("", "", start, removed);
    }

    /** Leaves the table edit of the view's free table. */
    public static void exitTableEdit(SimpleTextView view) {
        TableEditView ft = view.getFTState();
        if (ft != null) {
            ft.clearEdit();
            ft.reset();
        }
    }

    /** Forgets the table state kept here; with a view, its free table state too. */
    public static void resetTableState(SimpleTextView view) {
        clear();
        if (view != null && view.getFTState() != null) {
            view.getFTState().reset();
        }
    }

    /** Releases the holders and points kept between calls. */
    public static void clear() {
        tableEdits = null;
        tableEdits2 = null;
        tableHolderA = null;
        tableHolderB = null;
        caretMode = 0;
        selectRect.setRect(0, 0, 0, 0);
        lastPoint.setLocation(0, 0);
    }

    /** The word view's component type, which tells table cell editors (2 to 9) from others. */
    public static int getWordType(SimpleTextView view) {
        return view.getComponentType();
    }

    /**
     * Moves the paste choice of the status bar to what fits the selection; called from the
     * status update itself (StatusManager/WPStatusManager.setPasteMenuIndex), so it fires no status
     * event. The phone frame shows no paste choice: there is nothing to move.
     */
    public static void updatePasteIndex(SimpleTextView view) {
    }

    /** Refreshes the table state of the view after the cell selection changed. */
    public static void updateCellSelection(SimpleTextView view) {
        TableEditView ft = view.getFTState();
        if (ft != null) {
            ft.update();
        }
    }

    /** Default paste mode of a clip into the view outside tables: 24 (plain paste). */
    public static int getDefaultPasteMode(SimpleTextView view, ClipItem clip) {
        return clip != null && getClipTableData(clip) != null && isInTable(view) ? 18 : 24;
    }

    /** Rows of the clip's table (merge structure), or null when the clip holds no table. */
    public static ArrayList<ArrayList> getClipTableData(ClipItem clip) {
        ContentHolder holder = clip == null ? null : clip.getAssistant();
        if (holder instanceof FTClipInfo) {
            return ((FTClipInfo) holder).getClipStruct(clip);
        }
        if (holder instanceof SheetViewInfo) {
            return ((SheetViewInfo) holder).getClipStruct(clip);
        }
        return null;
    }

    /** A hit object of the slide view is a table (the table of a free-table shape). */
    public static boolean isTableObject(Object object) {
        return object instanceof Table;
    }

    // ---------------------------------------------------------------- pointer

    /** Stores the view point x, y at zoom as document point into hit. */
    public static void locateCell(float x, float y, Point2D.Float hit, float zoom) {
        float z = zoom > 0 ? zoom : 1f;
        lastPoint.setLocation(x / z, y / z);
        if (hit != null) {
            hit.setLocation(x / z, y / z);
        }
    }

    public static void locate(int x, int y, Table table, float zoom) {
        locateCell(x, y, null, zoom);
    }

    /**
     * What the point is on: 24 the move handle, 25 the resize corner, 26 a border, 0 inside the
     * table, -1 outside.
     */
    public static int getTableHitCode(SimpleTextView view, Point2D.Float hit, TableEditView ft) {
        if (ft == null || hit == null) {
            return -1;
        }
        float x = hit.x;
        float y = hit.y;
        if (ft.isOnHandle(x, y)) {
            return 24;
        }
        if (ft.isOnCorner(x, y) || ft.isOnResize(x, y)) {
            return 25;
        }
        if (ft.isOnBorder(x, y)) {
            return 26;
        }
        return ft.isInRegion(x, y) || ft.containsPoint(x, y) ? 0 : -1;
    }

    /** Mouse type at the last located point: the hit code of getTableHitCode. */
    public static int getMouseType(SimpleTextView view, Table table, TableEditView ft) {
        return getTableHitCode(view, lastPoint, ft);
    }

    /** 1 on the move handle, 2 on the resize corner, 3 on a border, 0 elsewhere (view point). */
    public static int getTableHitType(SimpleTextView view, float x, float y) {
        TableEditView ft = view.getFTState();
        if (ft == null) {
            return 0;
        }
        float z = view.getZoom() > 0 ? view.getZoom() : 1f;
        x /= z;
        y /= z;
        if (ft.isOnHandle(x, y)) {
            return 1;
        }
        if (ft.isOnCorner(x, y) || ft.isOnResize(x, y)) {
            return 2;
        }
        return ft.isOnBorder(x, y) ? 3 : 0;
    }

    public static boolean isOnTableHandle(SimpleTextView view, float x, float y) {
        return getTableHitType(view, x, y) == 1;
    }

    public static boolean isOnTableResize(SimpleTextView view, float x, float y) {
        return getTableHitType(view, x, y) == 2;
    }

    public static boolean isOnTableBorder(SimpleTextView view, float x, float y) {
        return getTableHitType(view, x, y) == 3;
    }

    /** The free table is busy with a resize, drag or selection of its own. */
    public static boolean isTableProcessing(SimpleTextView view, Object unused, TableEditView ft, boolean unused2) {
        return ft != null && (ft.isDragging() || ft.isMoving() || ft.isSelecting());
    }
}
