package emo.table.model;

import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.commonobj.TableDefaults;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.CellValueUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;
import emo.wp.model.StyleManager;
import layout.view.FloatRectangle;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.CellFormat;
import app.table.model.Table;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableNode;
import app.table.model.TableRow;

/**
 * 对单元格区间进行编辑。包括删除行列，插入行列， 文档中表格中一些移动数据等。
 */
public class TableRangeEditor {

    /**
     * 删除表格中整列为空的列
     *
     * @param doc
     * @param table
     * @param beforeEvent
     * @param afterEvent
     * @param isRecord
     */
    protected static void removeEmptyColumns(Document2 doc, Table table, DocumentEvent beforeEvent,
            DocumentEvent afterEvent, boolean isRecord) {
        shiftRangesToOrigin(doc, table, beforeEvent, afterEvent, isRecord);
        int nRowCount = table.getRows().size();
        int endCol = table.getEndCol();
        // The array is indexed by grid column 0..endCol. Column 0 is never scanned, so it is never
        // marked, which keeps endCol - 1 valid when widths and borders fold left below.
        boolean[] delCols = new boolean[endCol + 1];
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, table.getSheetID());
        int delcount = 0;

        // A column is marked only when no row from 0 to nRowCount-1 has a cell element at it in
        // the sheet.
        for (int i = 1; i <= endCol; i++) {
            int j;
            for (j = 0; emo.interfacekit.table.TableUtils.getCellElement(sheet, j, i) == null
                    && j < nRowCount; j++) {
            }
            delCols[i] = (j == nRowCount);
            if (delCols[i]) {
                delcount++;
            }
        }

        // Each TableEndUndo records the old and new end value before the change. For example, end
        // column 5 with 2 empty columns becomes 3.
        if (doc.getUndoFlag() && isRecord) {
            TableEndUndo ee = new TableEndUndo(table, table.getEndCol(), endCol - delcount, 2);
            TableEndUndo er = new TableEndUndo(table, table.getEndRow(), nRowCount - 1, 1);
            doc.fireUndoableEditUpdate(ee);
            doc.fireUndoableEditUpdate(er);
        }
        // The end row is reset to the row count minus one even when no column is removed.
        table.setEndRow(nRowCount - 1);
        table.setEndCol(endCol - delcount);
        if (delcount <= 0) {
            // no empty column
            return;
        }
        // 需要删除的区间
        for (int i = 0; i < nRowCount; i++) {
            TableRow row = table.getRow(i);
            int colcount = row.getChildrenCount() - 1;
            int lc = row.getCell(colcount).getRange().getEndColumn();
            int fc = row.getCell(0).getRange().c0();
            // Clamped to endCol so delCols is never indexed past its length when a row's last cell
            // ends beyond the table's end column.
            int c0 = Math.min(endCol, lc);
            // The row is walked right to left in runs. c1 steps left over consecutive empty
            // columns, so c0 - c1 is how many of them end at c0. For example, c0 = 6 with columns
            // 6 and 5 empty gives c1 = 4, and the cell covering column 6 loses 2 from its end
            // column.
            while (c0 >= fc) {
                int c1 = c0;
                while (delCols[c1] && c1 >= 0)
                    c1--;

                if (c0 > c1) {
                    int t = findColumnIndex(row, c0);
                    TableCell cell = row.getCell(t);
                    if (cell != null) {
                        BasicRange range = cell.getRange();
                        range = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                                range.getEndColumn() - (c0 - c1));
                        if (doc.getUndoFlag() && isRecord) {
                            doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(),
                                    cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.setRange(range);
                        // Cells are rebuilt only when a before-event is given. mergeCells passes
                        // null, so there only ranges change.
                        if (beforeEvent != null) {
                            TableNode node = deleteCellUndoable(table, cell, afterEvent);
                            beforeEvent.setTableRange(node);
                        }
                    }
                }
                c0 = c1 - 1;
            }

            // In the second pass, each cell moves left by the number of removed columns at or
            // before its start column. For example, start 4 with columns 2 and 3 removed becomes
            // 2, and its end moves by the same 2.
            while (colcount >= 0) {
                int shift = 0;
                TableCell cell = row.getCell(colcount);
                BasicRange range = cell.getRange();
                int col = range.getStartColumn();
                while (col >= 0) {
                    shift += (delCols[col] ? 1 : 0);
                    col--;
                }

                if (shift > 0) {
                    range = new BasicRange(range.getStartRow(), range.getStartColumn() - shift, range.getEndRow(),
                            range.getEndColumn() - shift);
                    if (doc.getUndoFlag() && isRecord) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell.getParent().getIndex(),
                                cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.setRange(range);
                }
                --colcount;
            }
        }

        // Sheet columns are deleted from the right so lower indices stay valid after each
        // deletion.
        int sheetID = table.getSheetID();
        while (endCol >= 0) {
            if (delCols[endCol]) {
                // The removed column's width is added to the column on its left, so the table
                // keeps its total width.
                float nColWidth = getSheetColumnWidth(doc, sheetID, endCol);
                nColWidth += getSheetColumnWidth(doc, sheetID, endCol - 1);
                // Borders are read for every row before any are written, then copied onto the
                // column to the left with flag 0x08.
                ChartStyle[] cs = new ChartStyle[nRowCount];
                for (int i = 0; i < nRowCount; i++) {
                    cs[i] = TableBorderHelper.getCellBorders(doc, table, sheetID, i, endCol);
                }
                for (int i = 0; i < nRowCount; i++) {
                    TableBorderHelper.setCellBorders(doc, sheetID, i, endCol - 1, i, endCol - 1, (short) 0x08, cs[i]);
                }
                UndoEdit2 deAttr = deleteColumnWithUndo(doc, sheetID, endCol);
                if (doc.getUndoFlag() && isRecord) {
                    doc.fireUndoableEditUpdate(deAttr);
                }
                // 宽度放到前一个单元格上
                table.setColumnWidthForGrid(endCol - 1, nColWidth);
            }
            endCol--;
        }

        // Row offsets are recomputed once, after all ranges and columns have changed.
        emo.interfacekit.table.TableUtils.recalcRowOffsets(table);
    }

    private static AttributeSet2[] getCellElements(Document2 doc, Table table, ComposeElement elem) {
        DoorsSheet s = emo.interfacekit.table.TableUtils.getAuxSheetByID(table.getSheetID(), doc);
        return getCellAttributes(doc, s, elem);
    }

    private static long fillAuxSheet(int sheetID, Document2 doc, TableDefaults tbd, FloatRectangle frame, long offset,
            float width, AttributeSet2 cellAttr, AttributeSet2 rowAttr) {
        setCellValueWithUndoRowsReset(doc, sheetID, getSheetState(doc.getAuxSheet()));
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        DoorsSheet dsheet = sheet.getAuxSheet();
        dsheet.setDoorsUnit(203, 18, 0);
        dsheet.setDoorsUnit(203, 20, 0.5F);
        dsheet.setDoorsUnit(203, 21, 0);
        dsheet.setDoorsUnit(203, 23, 0.5F);

        AttributeSet2 cp = tbd.getColumnStyle(), rp = tbd.getRowStyle();

        StyleManager.getInstance().applyStyle(rp, doc);

        if (tbd != null) {
            int row = tbd.getRow();
            int col = tbd.getColumn();
            int count = 0;
            // Only the top-left cell of a merged range gets an element. count advances only then,
            // so elements take consecutive offsets starting at offset.
            for (int r = 0; r < row; r++) {
                // The loop runs to col inclusive, one column past tbd.getColumn(). That extra
                // column is given width 12 below.
                for (int c = 0; c < col + 1; c++) {
                    BasicRange range = getMergeRangeAt(doc, sheetID, r, c);
                    if (range == null || (r == range.getStartRow() && c == range.getStartColumn())) {
                        ComposeElement cell = createCellElementWithAttrs(dsheet, doc, offset + count, cp, rp);
                        emo.interfacekit.table.TableUtils.setCellElement(sheet, r, c, cell);
                        count++;
                    }
                }
            }

            for (int i = 0; i < row; i++) {
                resetSheetAttributes(doc, sheetID, i);
                setRowHeight(doc, sheetID, i, 0);
            }
            // With autofit every column gets width 16. Otherwise the width is split evenly; for
            // example, 300 over 3 columns gives 100 each.
            if (tbd.getAutoFit() == 1) {
                for (int i = 0; i < col; i++) {
                    setColumnWidth(doc, sheetID, i, 16f);
                }
            } else {
                // A non-positive width returns early, so column widths and the extra column stay
                // unset.
                if (width > 0F) {
                    for (int i = 0; i < col; i++) {
                        setColumnWidth(doc, sheetID, i, width / col);
                    }
                } else {
                    return offset;
                }
            }

            setColumnWidth(doc, sheetID, col, 12f);
        } else if (frame != null) {
            ComposeElement cell = createCellElementWithAttrs(dsheet, doc, offset, cp, rp);
            emo.interfacekit.table.TableUtils.setCellElement(sheet, 0, 0, cell);
            cell = createCellElementWithAttrs(dsheet, doc, offset + 1, cp, rp);
            emo.interfacekit.table.TableUtils.setCellElement(sheet, 0, 1, cell);

            setRowHeight(doc, sheetID, 0, frame.getHeight());
            resetSheetAttributes(doc, sheetID, 0);
            setColumnWidth(doc, sheetID, 0, frame.getWidth());
        }
        // The offset is returned unchanged; count is not added to it.
        return offset;
    }

    /**
     * 直接移除
     *
     * @param doc
     * @param s0
     * @param length
     */
    public static void removeRange(Document2 doc, long s0, long length) {
        ((WPDocument) doc).mremove(s0, length);
    }

    public static void setExtAttrWithUndo(Document2 doc, int sheetID, TableCell cell, int extIndex, Object value,
            UndoEdit2 edit) {
        ((TableCellElement) cell).setValueWithUndo(value, edit);
        BasicRange range = cell.getRange();
        final int r = range.getStartRow(), c = range.getStartColumn();
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        // The previous index under key 32708 is read before it is overwritten, so the ElementEdit
        // can restore it.
        int old = sheet.getExtAttrIndex(r, c, 32708);
        emo.interfacekit.table.TableUtils.setCellExtAttr(sheet, r, c, 32708, extIndex);
        // The edit is added to the caller's compound edit rather than fired on the document.
        if (doc.getUndoFlag()) {
            edit.addEdit(new ElementEdit(doc, sheetID, r, c, old, extIndex, 2));
        }
    }

    /**
     * 从列分割ｃｅｌｌ
     *
     * @param doc
     * @param table
     * @param cell
     * @param startCol
     * @param beforeEvent
     * @param afterEvent
     */
    private static void splitRangeAtColumn(Document2 doc, Table table, TableCell cell, int startCol,
            DocumentEvent beforeEvent, DocumentEvent afterEvent) {
        // The original cell's borders are read before any range changes.
        ChartStyle cs0 = cell.getFormat().getBorders();

        BasicRange range = cell.getRange();
        int sheetID = table.getSheetID();

        // 仅处理跨越分割列的合并单元格
        if (range.getColumnCount() > 1 && range.getStartColumn() < startCol) {
            int s0 = range.getStartRow(), e0 = range.getEndRow();
            // loop through the rows
            Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
            // For each row of the merge, cell0 is the cell at startCol and cell1 the cell before
            // it. cell0 takes the part left of startCol, and cell1 the part from startCol to
            // range1's end column.
            for (int i = s0; i <= e0; i++) {
                TableCell cell0 = table.getCellForGrid(i, startCol);

                TableCell cell1 = cell0.getPrevCell();

                ChartStyle cs1 = cell1.getFormat().getBorders();

                BasicRange range1 = cell1.getRange();
                // cell1's attributes, value and ext index are read before its range changes. On
                // the first row they are written back at its new start position.
                DCellAttr attr = emo.interfacekit.table.TableUtils.copyCellAttrAt(doc, sheetID, range1.getStartRow(),
                        range1.getStartColumn());
                ComposeElement value = (ComposeElement) cell1.getCellValue();

                int extIdx = sheet.getExtAttrIndex(range1.r0(), range1.c0(), 32708);
                // On the first row the left part keeps the full row span of the merge. On later
                // rows each part covers only that row. For example, rows 2-4 and columns 1-5 split
                // at 3 give a left part of rows 2-4, columns 1-2.
                if (i == s0) {
                    // 行首
                    BasicRange newRange0 = new BasicRange(range.getStartRow(), range.getStartColumn(),
                            range.getEndRow(), startCol - 1);

                    // A merge undo is recorded for the left part only if it still covers more than
                    // one cell.
                    if ((newRange0.getRowCount() > 1) || (newRange0.getColumnCount() > 1)) {
                        recordRangeUndo(doc, sheetID, newRange0);
                    }

                    if (doc.getUndoFlag()) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell0.getParent().getIndex(),
                                cell0.getIndex(), cell0.getRange().clone(), 1));
                    }

                    cell0.setRange(newRange0);
                    TableNode node = deleteCellUndoable(table, cell0, afterEvent);
                    beforeEvent.setTableRange(node);
                    // 确保分割后宽度恢复
                    float spacing = emo.interfacekit.table.TableUtils.getSpanWidth(table, cell0, table.getWidth());
                    cell0.getFormat().setSpacing(spacing);
                    cell0.getFormat().setLeftColor(cs0);
                    BasicRange newRange1 = new BasicRange(range1.getStartRow(), startCol, range1.getEndRow(),
                            range1.getEndColumn());

                    recordRangeUndo(doc, sheetID, newRange1);
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                cell1.getIndex(), cell1.getRange().clone(), 1));
                    }
                    cell1.setRange(newRange1);
                    node = deleteCellUndoable(table, cell1, afterEvent);
                    beforeEvent.setTableRange(node);
                    setCellValueObject(doc, sheetID, cell1, extIdx, value);
                    setCellAttr(doc, sheetID, newRange1.getStartRow(), newRange1.getStartColumn(), attr);
                    cell1.getFormat().setSpacing(cell1.getWidth());
                    cell1.getFormat().setLeftColor(cs1);
                } else {
                    int row = i;
                    // 其他位置
                    BasicRange newRange0 = new BasicRange(row, range.getStartColumn(), row, startCol - 1);
                    if (doc.getUndoFlag()) {
                        ElementEdit undo;
                        doc.fireUndoableEditUpdate(undo = new ElementEdit(table, cell0.getParent().getIndex(),
                                cell0.getIndex(), cell0.getRange().clone(), 1));
                    }
                    cell0.setRange(newRange0);
                    cell0.getFormat().setLeftColor(cs0);
                    TableNode node = deleteCellUndoable(table, cell0, afterEvent);
                    beforeEvent.setTableRange(node);
                    BasicRange newRange1 = new BasicRange(row, startCol, row, range1.getEndColumn());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                cell1.getIndex(), cell1.getRange().clone(), 1));
                    }
                    cell1.setRange(newRange1);
                    cell1.getFormat().setLeftColor(cs1);
                    node = deleteCellUndoable(table, cell1, afterEvent);
                    beforeEvent.setTableRange(node);
                }
            }
        }
    }

    public static void deleteRows(Document2 doc, Table table, int r0, int r1) {
        // The write lock is released in finally even when a step throws.
        try {
            doc.writeLock();
            long table0 = table.getStartOffset();

            long table1 = table.getEndOffset();

            long location = table0;
            long length = table1 - table0;

            // The before-event is always created. The after-event exists only with undo on and is
            // passed as null otherwise.
            DocumentEvent beforeEvent = createRangeEvent(doc, location, length, 1);
            DocumentEvent afterEvent = null;

            if (doc.getUndoFlag()) {
                afterEvent = createRangeEvent(doc, location, length, 2);
                doc.fireUndoableEditUpdate(new TableOpUndo(table, afterEvent, 9, 0));
            }

            int sheetID = table.getSheetID();

            // Row 0 is never deleted, so an r0 of 0 is treated as 1. Rows go from r1 downward so
            // that rows not yet visited keep their indices.
            int n0 = (r0 == 0 ? r0 + 1 : r0);
            while (r1 >= n0) {
                TableRow row = table.getRow(r1);
                if (row != null) {
                    long off0 = row.getStartOffset();
                    long off1 = row.getEndOffset();
                    long absz = off1 - off0;

                    // Only rows whose content spans fewer than 2 offsets are removed. Longer rows
                    // are left alone.
                    if (absz < 2) {
                        // 行只有换行符需删除
                        if (absz > 0) {
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new CellInsertUndo(doc, off0, absz, 1));
                            }
                            doc.removeOffset(off0, absz, true);
                        }
                        // 对于合并了的跨行情况需调整垂直方向的合并范围
                        int nCount = row.getChildrenCount();
                        TableElement prevRow = table.getRow(r1 - 1);
                        // A row with fewer cells than the row above is skipped without being
                        // removed; r1 is stepped here because continue bypasses the decrement
                        // below.
                        if (prevRow != null && nCount < prevRow.getChildrenCount()) {
                            --r1;
                            continue;
                        }
                        for (int col = 0; col < nCount; col++) {
                            TableCell cell = row.getCell(col);
                            // For each cell where isFormula is true, the cell to its left loses
                            // its bottom row.
                            if (cell.isFormula()) {
                                TableCell cell1 = cell.getLeftCell();
                                ChartStyle cs0 = cell1.getFormat().getBorders();
                                BasicRange range1 = cell1.getRange();
                                BasicRange arange = new BasicRange(range1.getStartRow(), range1.getStartColumn(),
                                        range1.getEndRow() - 1, range1.getEndColumn());
                                if (doc.getUndoFlag()) {
                                    doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                            cell1.getIndex(), cell1.getRange().clone(), 1));
                                }
                                cell1.setRange(arange);
                                cell1.getFormat().setLeftColor(cs0);
                            }
                        }
                        // 对下面的行调整行号
                        int rowcount = table.getRowCount();
                        // Cells in every row below move up one row, and each old range is recorded
                        // before setRange.
                        for (int r = r1 + 1; r < rowcount; ++r) {
                            TableRow rows = table.getRow(r);
                            nCount = rows.getChildrenCount();
                            for (int col = 0; col < nCount; ++col) {
                                TableCell cell1 = rows.getCell(col);
                                BasicRange range1 = cell1.getRange();
                                BasicRange arange = new BasicRange(range1.getStartRow() - 1,
                                        range1.getStartColumn(), range1.getEndRow() - 1, range1.getEndColumn());

                                if (doc.getUndoFlag()) {
                                    doc.fireUndoableEditUpdate(new ElementEdit(table, cell1.getParent().getIndex(),
                                            cell1.getIndex(), cell1.getRange().clone(), 1));
                                }
                                cell1.setRange(arange);
                            }
                        }

                        // The deleted row's height is added to the row above.
                        float height = table.getRowHeightForGrid(r1 - 1);
                        height += table.getRowHeightForGrid(r1);

                        setRowHeight(doc, sheetID, r1 - 1, height);

                        TableRow row1 = table.getRow(r1);
                        TableElement[] cells = {row1};
                        int count = cells[0].getChildrenCount();

                        if (count > 0) {
                            cells[0].replace(doc, 0, count, null, beforeEvent, afterEvent);
                        }

                        table.replace(doc, r1, 1, null, beforeEvent, afterEvent);

                        UndoEdit2 undo = insertOneRow(doc, table.getSheetID(), r1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(undo);
                            doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(),
                                    table.getEndRow() - 1, 1));
                        }
                        // 只修改表格的所需要的行数，以核对表格结束位置
                        table.setEndRow(table.getEndRow() - 1);
                    }
                }
                r1--;
            }
            // This closes the TableOpUndo fired at the start (flag 0 there, 1 here), so undo
            // brackets every edit in between.
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, beforeEvent, 9, 1));
            }
            normalizeMergeRanges(doc, table);

            fireTableEvent(doc, table, beforeEvent);
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * 返回每一段区间的列数及其中被合并覆盖的单元格数
     *
     * @param table
     * @param srcRanges
     * @return int[][]
     */
    private static int[][] countCellsPerRange(Table table, int[][] srcRanges) {
        // Each srcRanges entry is {row, first column, last column}. In the result, [i][0] is the
        // column count and [i][1] counts the cells in that span where isFormula is true. For
        // example, {2, 1, 3} gives 3 columns.
        int rowcount = srcRanges.length;
        int[][] decs = new int[rowcount][2];
        for (int i = 0; i < rowcount; i++) {
            int c0 = srcRanges[i][1], c1 = srcRanges[i][2];
            int s = c1 - c0 + 1;
            decs[i][0] = s;
            decs[i][1] = 0;
            while (c0 <= c1) {
                if (table.getCell(srcRanges[i][0], c0).isFormula()) {
                    decs[i][1]++;
                }
                c0++;
            }
        }
        return decs;
    }

    /**
     * 合并多行cell
     *
     * @param table
     * @param cellRuns
     * @return TableCell
     */
    private static TableCell mergeCells(Table table, Document2 doc, int[][] cellRuns, DocumentEvent beforeEvent,
            DocumentEvent afterEvent, DCellAttr attr,
            boolean isUndo, boolean isClearAttr) {
        // The top-left of the merge comes from the first run and the bottom row from the last run.
        // The right edge is the larger end column of the two.
        TableCell cell = table.getCell(cellRuns[0][0], cellRuns[0][1]);
        TableRow trow0 = table.getRow(cellRuns[0][0]);
        TableElement rc0 = trow0.getCell(cellRuns[0][2]);
        TableRow trow1 = table.getRow(cellRuns[cellRuns.length - 1][0]);
        TableElement rc1 = trow1.getCell(cellRuns[cellRuns.length - 1][2]);

        int r0 = cell.getRange().getStartRow(), c0 = cell.getRange().getStartColumn();
        // 合并后右下角点
        int r1 = rc1.getRange().getEndRow(), c1 = rc0.getRange().getEndColumn();
        int n2 = rc1.getRange().getEndColumn();

        if (c1 <= n2) {
            c1 = n2;
        }

        ChartStyle acs = cell.getFormat().getBorders();
        ChartStyle ats = table.getCellForGrid(r0, c1).getFormat().getBorders();
        ChartStyle bls = table.getCellForGrid(r1, c0).getFormat().getBorders();

        // The combined borders take left, top and both diagonals from the top-left cell, right
        // from the top-right cell, and bottom from the bottom-left cell.
        ChartStyle maxCS = new ChartStyle();
        maxCS.leftStyle = acs.leftStyle;
        maxCS.leftWidth = acs.leftWidth;
        maxCS.leftColor = acs.leftColor;

        maxCS.topStyle = acs.topStyle;
        maxCS.topWidth = acs.topWidth;
        maxCS.topColor = acs.topColor;

        maxCS.diagUpStyle = acs.diagUpStyle;
        maxCS.diagUpWidth = acs.diagUpWidth;
        maxCS.diagUpColor = acs.diagUpColor;
        maxCS.diagDownStyle = acs.diagDownStyle;
        maxCS.diagDownWidth = acs.diagDownWidth;
        maxCS.diagDownColor = acs.diagDownColor;

        maxCS.rightStyle = ats.rightStyle;
        maxCS.rightWidth = ats.rightWidth;
        maxCS.rightColor = ats.rightColor;
        maxCS.bottomStyle = bls.bottomStyle;
        maxCS.bottomWidth = bls.bottomWidth;
        maxCS.bottomColor = bls.bottomColor;

        int colcount = c1 - c0 + 1;
        float spacing = table.getRangeWidth(c0, colcount);
        boolean isProportional = table.getTableAttr().isProportional();
        // For proportional tables, spacing becomes a percentage of the table width; for example,
        // 150 of 600 gives 25.
        if (isProportional) {
            spacing = spacing * 100f / table.getWidth();
        }

        int sheetID = table.getSheetID();
        Worksheet sheet = emo.interfacekit.table.TableUtils.getSheetByID(doc, sheetID);
        TableCell firstCell = null;
        for (int r = r0; r <= r1; r++) {
            TableElement cellBegin = table.getCellForGrid(r, c0);
            TableElement cellEnd = table.getCellForGrid(r, c1);

            TableRow trow = table.getRow(r);
            int start = cellBegin.getIndex();
            int end = cellEnd.getIndex();

            // The last child of a row is never replaced, so end steps back when it reaches it.
            if (end == trow.getChildrenCount() - 1) {
                --end;
            }

            // On the first row, removal starts after the first cell's content so that content
            // stays. On other rows it starts at the cell's start.
            long off0;
            if (r == r0)
                off0 = cellBegin.getEndOffset();
            else
                off0 = cellBegin.getStartOffset();

            long off1 = cellEnd.getEndOffset();
            if (off1 > off0) {
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new CellInsertUndo(doc, off0, off1 - off0, 1));
                }
                doc.removeOffset(off0, off1 - off0, true);
            }

            TableCell[] newCells = new TableCell[1];
            TableCell tc;
            // Only the first row's new cell spans r0..r1 and carries the value. Other rows get an
            // empty single-row cell.
            if (r == r0) {
                Object value = emo.interfacekit.table.TableUtils.getCellElement(sheet, r0, c0);
                firstCell = tc = new TableCellElement(trow, new BasicRange(r0, c0, r1, c1), value);
            } else {
                tc = new TableCellElement(trow, new BasicRange(r, c0, r, c1), null);
                tc.getFormat().setLeftColor(maxCS);
            }
            newCells[0] = tc;
            int count = end - start + 1;
            TableCell[] toUpdateRowCells = new TableCell[count];
            for (int i = start; i <= end; i++) {
                int t = i - start;
                toUpdateRowCells[t] = trow.getCell(i);
                // 合并时清除下划线与倾斜格式
                if (isClearAttr && toUpdateRowCells[t] != null) {
                    CellFormat format = toUpdateRowCells[t].getFormat();
                    if (format.isUnderline()) {
                        resetCellFormat(doc, table, toUpdateRowCells[t]);
                    }
                    if (format.isItalic()) {
                        clearCellStyle(doc, table, toUpdateRowCells[t]);
                    }
                }
            }
            // All cells from start to end in this row are replaced by the one new cell.
            trow.replace(doc, start, count, newCells, beforeEvent, afterEvent);
        }
        // 设置格式
        UndoEdit2 undo = applyRangeAttr(doc, sheetID, r0, c0, r1 - r0 + 1, colcount);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(undo);
        }
        // Empty columns and merged rows are cleaned up only when isUndo is set.
        if (isUndo) {
            removeEmptyColumns(doc, table, null, afterEvent, true);
            removeMergedRows(doc, table, r0 + 1, r1, beforeEvent, afterEvent);
        }
        // Attributes, spacing and borders are applied to the first cell last, after any cleanup.
        setCellAttr(doc, table.getSheetID(), r0, c0, attr);
        firstCell.getFormat().setSpacing(spacing);
        firstCell.getFormat().setLeftColor(maxCS);
        return firstCell;
    }

    protected static void markSheetsModified(Document2 doc) {
        emo.interfacekit.table.TableUtils.getWorkBook(doc).mustSave(true);
        doc.getAuxSheet().mustSave(true);
    }

    public static void setCellValueWithUndo(Document2 doc, Worksheet sheet, int row, int col, Object value) {
        if (doc.getUndoFlag()) {
            // The old value is read before the set so undo can restore it. With undo off, no edit
            // is fired.
            Object old = sheet.getCellValue(row, col);
            doc.fireUndoableEditUpdate(new CellValueUndo(sheet, row, col, old, value));
        }
        sheet.setCellValue(row, col, value);
    }
}
