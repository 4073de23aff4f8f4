package emo.table.model;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.Table;
import app.table.model.TableAttr;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.util.ErrorDialog;
import emo.commonobj.CellColor;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.RangeValueEdit;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import emo.table.model.undo.TableSnapshotEdit;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class TableRangeEditor {

    /**
     * 合并单元格
     *
     * @param doc    文档
     * @param table
     * @param ranges 合并单元格的范围
     * @return 合并后的单元格
     */
    private static TableCell mergeCells(Document2 doc, Table
            table, int[][] ranges, boolean flag, boolean isBookVersion) {

        // Each entry is {row, startcol, endcol}. The start column comes from the first entry and
        // the end column from the last.
        int row = ranges[0][0];
        int startcol = ranges[0][1];
        int endcol = ranges[ranges.length - 1][2];

        TableRow tr = table.getRow(row);
        TableCell newCell = tr.getCell(startcol);
        BasicRange mergedxy = newCell.getRange(); //得到合并后单元格的xy坐标

        // Attributes are copied from the top-left cell before the merge changes it.
        DCellAttr cellAttr = TableUtils.copyCellAttrAt(
                doc, table.getSheetID(), mergedxy.getStartRow(), mergedxy.getStartColumn());

        // 单元格数为1，直接返回
        if ((ranges.length == 1 && startcol == endcol)) {
            return newCell;
        }

        // In book version, locked cells trigger an error prompt. Any non-zero answer aborts with
        // null, so callers must handle a null cell.
        if (isBookVersion) {
            if (hasLockedCell(table, ranges)) {
                if (ErrorDialog.showErrorKey("w50949") != 0) {
                    return null;
                }
            }
        }

        // Blankness is read before any cell content is moved, because the merge changes what the
        // range holds.
        boolean state = isBlankRange(table, ranges);

        /**
         * 若待合并的第一行存在手工分页符, 则合并后将手工分页符往下移一行
         */
        TableRow forerow = table.getRow(ranges[0][0]);
        // Every row from the one after the first through the end row of the last entry's start
        // cell gets the page break flag. For example, a first row of 3 and a last cell spanning
        // rows 5..6 flags rows 4..6.
        if (forerow.getFlags().hasPageBreak()) {
            int start = ranges[0][0] + 1;
            int end = table.getRow(ranges[ranges.length - 1][0]).getCell(
                    ranges[ranges.length - 1][1]).getRange().getEndRow();
            for (int i = start; i <= end; i++)
                table.getRow(i).getFlags().setPageBreak(true);
        }

        moveCellRangesToAux(doc, table, ranges);

        TableElement startc = table.getRow(ranges[0][0]).getCell(ranges[0][1]);
        TableElement endc = table.getRow(ranges[ranges.length - 1][0]).getCell(ranges[ranges.length - 1][2]);

        // The event spans from the start of the first cell to the end of the last cell.
        long sPos = startc.getStartOffset();
        long ePos = endc.getEndOffset();
        DocumentEvent routeEvt = createRangeEvent(doc, sPos, ePos - sPos, 1);
        DocumentEvent addEvt = null;
        // The undo pair brackets the merge: the addEvt edit (9, 0) is fired before doMergeCells
        // and the routeEvt edit (9, 1) after it. Keep this order so undo replays them in reverse
        // around the merge. When undo is off, addEvt stays null and doMergeCells receives null.
        if (doc.getUndoFlag()) {
            addEvt = createRangeEvent(doc, sPos, ePos - sPos, 2);
            doc.fireUndoableEditUpdate(new TableOpUndo(table, addEvt, 9, 0));
        }
        TableCell mcell = doMergeCells(table, doc, ranges, routeEvt, addEvt, cellAttr, flag, isBookVersion);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpUndo(table, routeEvt, 9, 1));
        }

        // When the merged cell's text direction is 1, every unlocked sub table is switched to
        // auto-fit and flagged through setNeedRaoPai.
        if (mcell.getFormat().getTextDirection() == 1) {
            ArrayList<Table> al = (((DefaultTableCell) mcell).getSubTables());
            if (al != null) {
                for (int i = 0, n = al.size(); i < n; i++) {
                    Table atable = al.get(i);
                    TableAttr tablattr = atable.getTableAttr();
                    if (!tablattr.isLocked()) {
                        tablattr.setAutoFit(true);
                        ESimpleAttributeSet set = new ESimpleAttributeSet();
                        doc.getAttributeStyleManager().setNeedRaoPai(set, true);
                        ((ParagraphElement) atable.getElement()).setAttributes(set, doc.getAuxSheet());
                        table.setMovedByText(true);
                    }
                }
            }
        }

        // Ranges are normalized before row offsets are recalculated, because the offsets depend on
        // the final ranges.
        normalizeMergeRanges(doc, table);
        TableUtils.recalcRowOffsets(table);

        if (state) {
            mcell.getFormat().setSpacing(0.0f);
        }

        // The event is fired last, after ranges and offsets are settled.
        fireTableEvent(doc, table, routeEvt);

        return mcell;
    }

    /**
     * Extends, by ranges[2] rows, the ranges of the owning cells of the first
     * ranges[1] cells in row ranges[0].
     *
     * @param doc    文档
     * @param table  当前表格
     * @param ranges 行号、单元格数、扩展的行数
     */
    private static void extendCellRanges(Document2 doc, Table table, int[] ranges, boolean direction,
                                         DocumentEvent routeEvt, DocumentEvent addEvt) {
        // When direction is true, only isFormula cells extend their left cell. When it is false, a
        // cell also qualifies if its end row differs from its left cell's, or if it is merged over
        // more than one row.
        if (direction) {
            for (int i = 0; i < ranges[1]; i++) {
                TableCell cell = table.getCell((ranges[0]), i);
                if (cell.isFormula()) {
                    TableCell leftCell = cell.getLeftCell();
                    BasicRange leftRange = leftCell.getRange();
                    // The left cell's range grows downward by ranges[2] rows; its columns and
                    // start row stay as they are.
                    BasicRange newRange = new BasicRange(leftRange.getStartRow(),
                            leftRange.getStartColumn(),
                            leftRange.getEndRow() + ranges[2],
                            leftRange.getEndColumn()
                    );

                    // The old range is cloned into the undo edit before setRange replaces it, so
                    // undo can restore it.
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, leftCell.getParent().getIndex(),
                                (leftCell).getIndex(), leftCell.getRange().clone(), 1));
                    }

                    leftCell.setRange(newRange);

                    // Without a route event, the range change is not recorded as a deletion.
                    if (routeEvt != null) {
                        routeEvt.setTableRange(deleteCellUndoable(table, leftCell, addEvt));
                    }
                }
            }
        } else {
            for (int i = 0; i < ranges[1]; i++) {
                TableCell cell = table.getCell((ranges[0]), i);
                TableCell leftCell = cell.getLeftCell();
                if ((cell.isFormula() && cell.getRange().

                        getEndRow() != leftCell.getRange().

                        getEndRow())

                        || (cell.isMerged() && cell.getRange().

                        getRowCount() > 1)

                        ) {

                    BasicRange leftRange = leftCell.getRange();
                    BasicRange newRange = new BasicRange(leftRange.getStartRow(),
                            leftRange.getStartColumn(),
                            leftRange.getEndRow() + ranges[2],
                            leftRange.getEndColumn()
                    );

                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ElementEdit(table, leftCell.getParent().getIndex(),
                                (leftCell).getIndex(), leftCell.getRange().clone(), 1));
                    }

                    leftCell.setRange(newRange);

                    if (routeEvt != null) {
                        routeEvt.setTableRange(deleteCellUndoable(table, leftCell, addEvt));
                    }
                }
            }
        }
    }

    /**
     * Deletes a specified range of cells and shifts the remaining cells.
     * This modifies the worksheet data and returns the undoable operation.
     * <p>
     * 该函数只是删除区域，并没有去掉合并单元格的合并情况
     *
     * @param doc         the document that contains the target worksheet
     * @param sheetId     the id of the target worksheet
     * @param deleteRange the cell range to be deleted
     * @param shiftLeft   {@code true} if cells to the right of deleted cells should
     *                    shift left; {@code false} if the cells below the deleted
     *                    cells should shift up.
     * @return the compound edit to be added/fired to the undo-redo
     */
    protected static UndoEdit2 deleteRangeAndShift(Document2 doc, int sheetId, BasicRange deleteRange,
                                                   boolean shiftLeft) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
        int r = deleteRange.getStartRow();
        int c = deleteRange.getStartColumn();
        // The end indexes are start + count - 1. For example, r = 2 and rn = 3 covers rows 2..4.
        int rn = deleteRange.getRowCount();
        int cn = deleteRange.getColumnCount();

        ECompoundEdit edit = new ECompoundEdit();
        boolean b1 = canMerge();

        if (shiftLeft) {
            if (b1) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                        sheet, r, c, r + rn - 1, c + cn - 1, true, false, false));
            }
            // The value snapshot is taken before the sheet delete, so it still holds the values
            // about to be removed.
            edit.addEdit(new RangeValueEdit(sheet, new BasicRange(r, c, r + rn - 1, c + cn - 1), null, false, 1));
            sheet.deleteRangeShiftToLeft(r, c, rn, cn);
        } else {
            if (b1) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                        sheet, r, c, r + rn - 1, c + cn - 1, true, false, true));
            }
            edit.addEdit(new RangeValueEdit(sheet, new BasicRange(r, c, r + rn - 1, c + cn - 1), null, false, 1));
            sheet.deleteRangeShiftToUp(r, c, rn, cn);
        }
        // The compound edit is closed before it is returned, so no further edits join it.
        edit.end();
        return edit;
    }

    /**
     * 创建默认的单元格属性
     */
    public static DCellAttr createDefaultCellAttr(Object obj) {
        DCellAttr defAttr = new DCellAttr();
        defAttr.hasVerAlign = true;
        defAttr.verAlign = 0;
        defAttr.hasHorAlign = true;
        defAttr.horAlign = 0;
        defAttr.setWrap = true;
        defAttr.isWrap = true;
        defAttr.setFit = true;
        defAttr.isFit = false;

        defAttr.hasLeftB = true;
        defAttr.lbType = 0;
        defAttr.lbColor = null;
        defAttr.lbWidth = 0.5f;

        defAttr.hasRightB = true;
        defAttr.rbType = 0;
        defAttr.rbColor = null;
        defAttr.rbWidth = 0.5f;

        defAttr.hasTopB = true;
        defAttr.tbType = 0;
        defAttr.tbColor = null;
        defAttr.tbWidth = 0.5f;

        defAttr.hasBottomB = true;
        defAttr.bbType = 0;
        defAttr.bbColor = null;
        defAttr.bbWidth = 0.5f;

        defAttr.hasRTopB = true;
        defAttr.rtbType = -2;
        defAttr.rtbColor = null;
        defAttr.rtbWidth = 0.5f;

        defAttr.hasLTopB = true;
        defAttr.ltbType = -2;
        defAttr.ltbColor = null;
        defAttr.ltbWidth = 0.5f;

        defAttr.leftIndent = 0;

        defAttr.hasTextDirection = true;
        defAttr.textDirection = 0;

        defAttr.hasLeftIndent = true;
        // Indents are stored as an int of 1000 times the truncated value, and the cast drops any
        // remaining fraction.
        defAttr.leftIndent = (int) (1000 * TableUtils.truncateToPrecision(7.2f));

        defAttr.hasRightIndent = true;
        defAttr.rightIndent = (int) (1000 * TableUtils.truncateToPrecision(7.2f));

        defAttr.hasTopIndent = true;
        defAttr.topIndent = (int) (1000 * TableUtils.truncateToPrecision(0.0f));

        defAttr.hasBottomIndent = true;
        defAttr.bottomIndent = (int) (1000 * TableUtils.truncateToPrecision(0.0f));
        return defAttr;
    }

    public static long[] updateCellRange(Document2 doc, Table table, int column, int rightJoin, int bottomJoin, boolean isInsertFirst) {
        try {
            long[] ret1 = null;
            // The write lock covers the whole update and is released in finally, even when an
            // insert step throws.
            doc.writeLock();
            TableElement etable = table.getCell(column, rightJoin);
            long paraStart = etable.getStartOffset(); //得到单元格插入点的偏移量，位置码
            BasicRange updateRange = etable.getRange();
            // Layout: {startRow, endRow, rowCount, columnCount, rightJoin, rightJoin + bottomJoin
            // - 1, startColumn}. For example, rightJoin = 2 and bottomJoin = 3 gives index 5 = 4.
            int[][] ranges = new int[1][7];
            ranges[0][0] = updateRange.getStartRow();
            ranges[0][1] = updateRange.getEndRow();
            ranges[0][2] = updateRange.getRowCount();
            ranges[0][3] = updateRange.getColumnCount();
            ranges[0][4] = rightJoin;
            ranges[0][5] = rightJoin + bottomJoin - 1;
            ranges[0][6] = updateRange.getStartColumn();
            DocumentEvent routeEvt = createRangeEvent(doc, paraStart, 1, 1);
            DocumentEvent addEvt = null;
            if (doc.getUndoFlag()) {
                addEvt = createRangeEvent(doc, paraStart, 1, 2);
                doc.fireUndoableEditUpdate(new TableOpUndo(table, addEvt, 9, 0));
            }

            // Order matters: ranges are prepared, then cells are inserted, then columns left empty
            // are removed.
            prepareInsertRanges(doc, table, ranges, routeEvt, addEvt);
            ret1 = insertCellsAcrossRows(doc, table, ranges, isInsertFirst, routeEvt, addEvt);
            removeEmptyColumns(doc, table, routeEvt, addEvt, true);

            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, routeEvt, 9, 1));
            }
            fireTableEvent(doc, table, routeEvt);
            return ret1;
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * 根据偏移量找到表格，并合并其中选中的单元格
     *
     * @param doc
     * @param offsets
     * @return 合并后的单元格，找不到表格时为 null
     */
    public static TableCell moveCellsByOffsets(Document2 doc, long[] offsets) {
        try {
            doc.writeLock();
            Table table = TableUtils.findTableOfRange(doc, offsets);
            TableCell cell = null;
            if (table != null) {
                ((WPDocument) doc).setStopPosition(true);
                int[][] ranges = buildElementRanges(doc, table, offsets);
                for (int i = 0, len = ranges.length; i < len; i++) {
                    int childcount = table.getRow(ranges[i][0]).getChildrenCount();
                    // Column indexes are clamped to childcount - 2, so the last child of a row is
                    // never merged. With 5 children, any index of 4 or more becomes 3.
                    ranges[i][1] = ranges[i][1] >= childcount - 1 ? childcount - 2 : ranges[i][1];
                    ranges[i][2] = ranges[i][2] >= childcount - 1 ? childcount - 2 : ranges[i][2];
                }
                // The whole table is snapshotted before merging, so undo can restore it in one
                // step.
                if (doc.getUndoFlag()) {
                    TableSnapshotEdit cse = new TableSnapshotEdit(table);
                    doc.fireUndoableEditUpdate(cse);
                }
                cell = mergeCells(doc, table, ranges, true, true);
            }
            return cell;
        } finally {
            ((WPDocument) doc).setStopPosition(false);
            doc.writeUnlock();
        }
    }

    private static void resetCellPositions(Document2 doc, Table table,
                                           float[] fontsize, float[][] curmaxchar, float[][] auxMaxChar) {

        int rc = table.getRowCount();
        int size = curmaxchar.length;
        for (int i = 0; i < rc; i++) {
            {
                TableRow trow = table.getRow(i);
                int cn = trow.getChildrenCount();
                // Parent links are reset for every row and cell before resizing.
                trow.setParent(table);
                for (int j = 0; j < cn; j++) {
                    TableCell cell = trow.getCell(j);
                    cell.setParent(trow);
                    // Rows past curmaxchar.length read auxMaxChar at i - size. With size 4, row 5
                    // uses auxMaxChar[1]. Each row array holds two values per cell, at j*2 and
                    // j*2+1.
                    int index = i - size;
                    resizeCellToColumns(doc, table, cell,
                            index >= 0 ? auxMaxChar[index][j * 2] : curmaxchar[i][j * 2],
                            index >= 0 ? auxMaxChar[index][j * 2 + 1] : curmaxchar[i][j * 2 + 1],
                            fontsize
                    );
                }
            }
        }
    }

    private static void updateCellsAfterRemove(Document2 doc, Table table,
                                               int[][] ranges, boolean[][] rowStates, DocumentEvent event, DocumentEvent addEvt) {

        int row;

        int start;

        TableCell cell;
        int len = ranges.length;
        for (int i = 0; i < len; i++) {
            // Entries whose rowStates[i][1] is true are skipped, and row 0 is never split.
            if (rowStates[i][1]) {
                continue;
            }
            //合并处理
            row = ranges[i][0];
            if (row != 0) {
                // The first entry is scanned from its start column; later entries are scanned from
                // the column after their end column.
                start = i == 0 ? ranges[i][1] : ranges[i][2] + 1;
                TableRow tableRow = table.getRow(row);
                for (int j = start; j < tableRow.getChildrenCount(); j++) {
                    cell = tableRow.getCell(j);
                    if (cell != null && cell.isFormula()) {
                        splitCellAtRow(doc, table, cell, row, event, addEvt);
                    }
                }
            }
        }

        len = len - 1;
        //最后一行处理
        if (ranges[len][0] < table.getChildrenCount() - 1) {
            TableCell linkCell;
            row = ranges[len][0];
            start = ranges[len][1] == -1 ? 0 : ranges[len][1];
            linkCell = table.getRow(row).getCell(start);
            start = linkCell.getRange().getStartColumn();

            TableRow tableRow = table.getRow(++row);
            int col = findColumnIndex(tableRow, start);
            // If no matching column is found, the whole next row is scanned.
            if (col == -1) {
                col = 0;
            }
            for (int i = col; i < tableRow.getChildrenCount(); i++) {
                cell = tableRow.getCell(i);
                if (cell != null && cell.isWrapped() && cell.isFormula()) {
                    splitCellAtRow(doc, table, cell, row, event, addEvt);
                }
            }
        }
    }

    private static DCellAttr getDefaultCellAttr(Object obj) {
        return createDefaultCellAttr(obj);
    }

    /**
     * 插入一列
     */
    protected static UndoEdit2 insertColumn(Document2 doc, int sheetId, int col) {
        return insertColumns(doc, sheetId, col, 1);
    }

    /**
     * 将区域内第一个非空单元格的扩展属性设到区域左上角的单元格，然后清空该区域
     */
    protected static UndoEdit2 insertCellBlock(Document2 doc,
                                               int sheetId, int row, int col, int rn, int cn) {
        // Nothing happens only when both counts are non-positive. The method always returns null,
        // so no undo edit is produced.
        if (rn <= 0 && cn <= 0) {
            return null;
        }

        Worksheet ws = TableUtils.getSheetByID(doc, sheetId);
        int endRow = row + rn - 1;
        int endColumn = col + cn - 1;

        int[] p = findFirstNonEmptyCell(ws, row, col, endRow, endColumn);
        int extAttr = -1;
        if (p != null) {
            TableUtils.getCellElement(ws, p[0], p[1]);
            extAttr = readExtAttrIndex(ws, p[0], p[1], 32708);
        }
        // The ext attribute is written to the top-left cell only when the first non-empty cell is
        // elsewhere. When no non-empty cell exists, -1 is written.
        if (p == null || p[0] != row || p[1] != col) {
            TableUtils.setCellExtAttr(ws, row, col, 32708, extAttr);
        }

        clearCellRange(doc, ws, row, col, endRow, endColumn, false);
        return null;
    }

    private static void restoreCellValues(Document2 doc, Table table,
                                          Object[][] values, Object[][] auxValues, CellColor[][] colors, CellColor[][] auxColors,
                                          int[][] rects, int[][] rects2, Worksheet wrcWs, Worksheet auxWs) {

        Worksheet currentSheet = TableUtils.getSheetByID(doc, table.getSheetID());
        int rowCount = table.getChildrenCount();
        int currentRows = values.length;
        for (int i = 0; i < rowCount; i++) {
            {
                TableRow trow = table.getRow(i);
                int cn = trow.getChildrenCount();
                trow.setParent(table);
                for (int j = 0; j < cn; j++) {
                    {
                        TableCell cell = trow.getCell(j);

                        cell.setParent(trow);

                        // Rows at or past values.length take their value, color and source sheet
                        // from the aux arrays, at index i - currentRows.
                        Object value = i >= currentRows ? auxValues[i - currentRows][j] : values[i][j];
                        CellColor color = i >= currentRows ? auxColors[i - currentRows][j] : colors[i][j];

                        Worksheet ws = i >= currentRows ? auxWs : wrcWs;
                        ((DefaultTableCell) cell).setCell2(cloneSpecialObject(currentSheet, ws, value));

                        BasicRange range = cell.getRange();
                        // The cell value is read back from the current sheet at the top-left of
                        // the cell's range.
                        cell.setCellValue(TableUtils.getCellElement(currentSheet, range.r0(), range.c0()));

                        cell.getFormat().setLeftColor(color);
                    }
                }
            }
        }
    }

    private static boolean removeCellRows(Document2 doc, Table table,
                                          int[][] disRangeXY, int[][] disRangeRC, long[][] disRangeOffset,
                                          boolean[][] rowStates, boolean sameRows, DocumentEvent event, DocumentEvent addEvt) {

        deleteRowsWithUndo(doc, table, disRangeRC, sameRows);

        int startRow, startCol, endCol;
        boolean compudistance = false;
        int rc = disRangeXY.length - 1;
        // Rows are walked from the last entry to the first so that removing a row or cells never
        // shifts the indexes of entries still to be handled.
        for (int i = rc; i >= 0; i--) {
            startRow = disRangeXY[i][0];
            if (rowStates[i][0]) {
                //删除整行
                long wrcStartOffset = disRangeOffset[i][2];
                int row = disRangeXY[i][0];
                long start = disRangeOffset[i][1];

                // Both row and startRow read disRangeXY[i][0], so rowCount here is always 1.
                int rowCount = startRow - row + 1;

                TableRow[] delRows = new TableRow[rowCount];
                for (int j = 0; j < rowCount; j++) {
                    delRows[j] = table.getRow(j + row);
                    int cc = delRows[j].getChildrenCount();
                    // A row's cells are removed before the row itself.
                    if (cc > 0) {
                        delRows[j].replace(doc, 0, cc, null, event, addEvt);
                    }
                }

                // The text between start and wrcStartOffset is removed only when that span is
                // non-empty.
                if (start < wrcStartOffset) {
                    removeRangeWithBookmarks(doc, start, wrcStartOffset - start);
                }

                table.replace(doc, row, rowCount, null, event, addEvt);
                // The undo edit records the old and new end rows before setEndRow changes them.
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - rowCount, 1));
                }
                table.setEndRow(table.getEndRow() - rowCount);
                doc.fireUndoableEditUpdate(createDeleteRowsEdit(doc, table.getSheetID(), row, rowCount));

                shiftRangesUp(doc, table, row, rowCount);

                // The result is true when at least one whole row was removed.
                compudistance = true;
            } else {
                //删除行中的单个单元格
                startCol = disRangeXY[i][1];
                endCol = disRangeXY[i][2];

                TableRow trow = table.getRow(startRow);
                int rowChildren = trow.getChildrenCount();
                // An entry is skipped when both column indexes are negative, or when both are at
                // or past the row's last child.
                if (startCol >= 0 || endCol >= 0) {
                    if ((startCol >= rowChildren - 1)
                            && (endCol >= rowChildren - 1)) {
                        continue;
                    }
                } else {
                    continue;
                }
                if (startCol <= endCol) {
                    startCol = Math.max(0, startCol);
                    // Columns are clamped to [0, rowChildren - 2]. With 6 children, an endCol of 9
                    // becomes 4.
                    endCol = Math.min(rowChildren - 2, endCol);
                    int cellcount = endCol - startCol + 1;

                    TableElement[] delCells = new TableElement[cellcount];
                    for (int j = 0; j < cellcount; j++) {
                        delCells[j] = trow.getCell(j + startCol);
                    }

                    long start = disRangeOffset[i][1];
                    long wrcStartOffset = disRangeOffset[i][2];
                    if (start < wrcStartOffset) {
                        removeRangeWithBookmarks(doc, start, wrcStartOffset - start);
                    }

                    // Without sameRows, cell values are cleared. With sameRows, the sheet range is
                    // deleted instead and later cells shift left.
                    if (!sameRows)  // 清掉单元格内容
                    {
                        for (int j = startCol; j <= endCol; j++) {
                            TableCell cellToClear = trow.getCell(j);
                            cellToClear.setCellValue(null);
                        }
                    }

                    trow.replace(doc, startCol, cellcount, null, event, addEvt);

                    BasicRange deletRange = new BasicRange(disRangeRC[i][0], disRangeRC[i][1], disRangeRC[i][0], disRangeRC[i][2]);
                    if (sameRows) {
                        UndoEdit2 edit = deleteRangeAndShift(doc, table.getSheetID(), deletRange, true);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(edit);
                        }
                    }
                }
            }
        }

        return compudistance;
    }

    public static int[][][] collectCellRanges(Document2 doc, Table table, long[] offsets) {
        int[][] indexTable = buildIndexTable(doc, table, offsets);
        int len = indexTable.length;

        ArrayList<int[][]> extraProbeRows = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            TableRow tableRow = table.getRow(indexTable[i][0]);
            // An end index on the last child is pulled back one column, unless it equals the start
            // index.
            indexTable[i][2] = indexTable[i][2] == tableRow.getChildrenCount() - 1
                    && indexTable[i][2] > indexTable[i][1] ? indexTable[i][2] - 1
                    : indexTable[i][2];
            for (int r = indexTable[i][1]; r <= indexTable[i][2]; r++) {
                collectMergedRows(table, i, r, extraProbeRows, indexTable);
            }
        }

        int extraRows = extraProbeRows.size();
        // Without extra merged rows, the index table is returned as a single group unchanged.
        if (extraRows == 0) {
            return new int[][][]{indexTable};
        }

        ArrayList<int[]> collected = new ArrayList<>();
        for (int i = 0; i < extraRows; i++) {
            int[][] extra = extraProbeRows.get(i);
            for (int[] extraRow : extra) {
                collected.add(extraRow);
            }
        }

        int originalLen = indexTable.length;
        int totalLen = originalLen + collected.size();

        int[][] extendedIndexTable = new int[totalLen][3];
        System.arraycopy(indexTable, 0, extendedIndexTable, 0, originalLen);
        for (int i = originalLen; i < totalLen; i++) {
            // The collected row arrays are placed into the table as they are, not copied.
            extendedIndexTable[i] = collected.get(i - originalLen);
        }

        // The rows are sorted before being split into groups.
        sortRangeRows(extendedIndexTable);

        return splitRangeGroups(extendedIndexTable);
    }

    protected static UndoEdit2 insertColumns(Document2 doc, int tableId, int column, int type) {
        Worksheet ws = TableUtils.getSheetByID(doc, tableId);
        ECompoundEdit edit = new ECompoundEdit();
        boolean b1 = canMerge();

        if (b1) {
            edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(
                    ws, 0, column, 65535, column + type - 1, false, true, false));
        }
        // The value edit is recorded before the sheet insert.
        edit.addEdit(new RangeValueEdit(ws, null, new BasicRange(0, column, 65535, column + type - 1), false, 1));
        ws.insertColumns(column, type);
        edit.end();
        return edit;
    }

    private static void resetMergedCells(Document2 doc, Table table, int[][] mranges, DocumentEvent event, DocumentEvent addEvt) {
        // A null or empty list leaves all cells as they are.
        if (mranges == null)
            return;

        int len = mranges.length;
        if (len == 0)
            return;

        int startRow, endRow, startCol, endCol;
        for (int i = 0; i < len; i++) {
            startRow = mranges[i][0];
            endRow = mranges[i][1];
            int col = mranges[i][2];
            TableCell c = table.getCell(mranges[i][0], col);
            BasicRange range = c.getRange();
            // The column span comes from the cell's current range, not from mranges.
            startCol = range.getStartColumn();
            endCol = range.getEndColumn();

            // Blocks that are not uniform are left unmerged.
            if (!isUniformBlock(table, startRow, startCol, endRow, endCol)) {
                continue;
            }

            mergeCellRangeWithAttr(doc, table, startRow, startCol, endRow, endCol, false, true, event, addEvt);
        }
    }

    /**
     * 重新调整表格宽度
     */
    public static void adjustTableWidth(Table table, float lm) {
        TableAttr attr = table.getTableAttr();
        float width = table.getWidth();
        // A minimum width of 0 leaves the table untouched, as does 100 when resizable, or any
        // resizable table that has a parent.
        if (attr.getMinWidth() != 0.0f) {
            if (attr.isResizable()) {
                if (attr.getMinWidth() == 100.0f) {
                    return;
                }
                if (table.getParent() != null) {
                    return;
                }
                // The width is converted to a percentage of lm. For example, 300 with lm 600 gives
                // 50. An lm of 0 yields Infinity or NaN in float math.
                width = width * 100.0f / lm;
            }
            // A non-resizable table keeps its absolute width as the right pad.
            attr.setRightPad(width);
        }
    }
}
