package emo.table.model;

import app.table.model.Table;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.RangeValueEdit;
import emo.table.model.undo.TableEndUndo;

import java.util.Vector;

public class TableRangeEditor {
    /* 从范围起始列开始逐列减去列宽，找出宽度 dx 所对应的列 */
    private static int findColumnAtX(Table tbl, BasicRange range, float dx) {
        int rangeColCount = range.getColumnCount();
        if ( rangeColCount == 1 ) {
            return range.getStartColumn();
        }
        int toCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        
        while ( toCol <= endCol ) {
            float width = tbl.getColumnWidthForGrid(toCol);
            // A remaining width within 2 of the column width counts as reaching that column's
            // right edge, so the next column is returned. This check runs before the "not wider"
            // test, so a dx just short of the width also snaps forward. With widths 50 and 60 and
            // dx 109, the result is start + 2.
            if ( Math.abs(dx - width) < 2 ) {
                return toCol+1;
            }
            if ( !(dx > width) ) {
                return toCol;
            }
            toCol += 1;
            dx = dx - width;
        }
        // dx is wider than every column in the range, beyond the tolerance.
        return -1;
    }

    /* 分裂行，构造行的数据 */
    private static Table createRowsBlock(Document2 doc, long position, Table tbl, int rowStart, int rowEnd, boolean first) {
        int rowcount = rowEnd - rowStart + 1;
        // The layout is [rowCount, 0, start0, end0, start1, end1, ...], so the length is (rowcount
        // + 1) * 2. rowEnd must not be below rowStart.
        long elements [] = new long[(rowcount + 1) * 2];
        elements[0] = rowcount;
        elements[1] = 0;
        for ( int i = 0; i < rowcount; i++ ) {
            TableRow evt = tbl.getRow(i + rowStart);
            elements[(i+1)*2] = evt.getStartOffset();
            elements[(i+1)*2+1] = evt.getEndOffset();
        }
        //行块的高度，取块中所有高度最小值
        float height = tbl.getRow(rowStart).getRowHeight();
        // The block uses the smallest row height among its rows.
        for ( int i = 1 + rowStart; i <= rowEnd; i++  ) {
            height = Math.min(tbl.getRow(i).getRowHeight(), height);
        }
        Table evt = insertPastedRow(doc,position,tbl,first,elements, height);
        return evt;
    }

    /* 读取列扩展属性中的列宽，未设置时返回 0 */
    protected static float getColumnWidthInPoints(Worksheet sheet, int column) {
        int colExtAttrIndex = sheet.getColExtAttrIndex(column, 16263);
        if ( AttrUtil.isValidIndex(colExtAttrIndex) ) {
            // The returned index number itself is the stored value, divided by 1000 and scaled by
            // Units.scale. An unset attribute yields 0, the same as a zero width.
            return Units.scale * colExtAttrIndex / 1000.0F;
        }
        return 0.0F;
    }

    /* 计算每行所选单元格的行号及起止偏移 */
    private static long[][] buildRowOffsetRanges(Table tbl, int[][] ranges, boolean[][] toRowEnd) {
        int length = ranges.length;
        long[][] offsets = new long[length][3];
        for ( int i = 0; i < length; i++ ) {
            int rowIndex = ranges[i][0];
            TableRow row = tbl.getRow(rowIndex);
            int childCount = row.getChildrenCount();
            // Each entry of ranges is [row, first cell, last cell]. A row is skipped when the last
            // cell index is negative or the first cell lies past the row's last cell. Skipped rows
            // stay all zero in the result.
            if ( ranges[i][2] >= 0 ) {
                int lastIndex = childCount - 1;
                if ( ranges[i][1] <= lastIndex ) {
                    int from = Math.max(0, ranges[i][1]);
                    int to = Math.min(lastIndex, ranges[i][2]);
                    // to is negative only for a row with no cells.
                    if ( from >= 0 && to >= 0 ) {
                        TableElement startCell = row.getCell(from);
                        // When toRowEnd is set, the span runs to the row's last cell whatever the
                        // requested end.
                        if ( !toRowEnd[i][0] ) {
                            lastIndex = to;
                        }
                        TableElement endCell = row.getCell(lastIndex);
                        offsets[i][0] = rowIndex;
                        offsets[i][1] = startCell.getStartOffset();
                        offsets[i][2] = endCell.getEndOffset();
                    }
                }
            }
        }
        return offsets;
    }

    /* 合并从起始单元格到结束单元格的范围 */
    public static TableCell mergeCellsBetween(Document2 doc, Table tbl, TableCell startCell, TableCell endCell, boolean flag) {
        // The same cell yields null and nothing is merged.
        if ( startCell == endCell ) {
            return null;
        }
        return mergeCellRange(doc, tbl, startCell.getRange().getStartRow(), startCell.getRange().getStartColumn(),
                endCell.getRange().getEndRow(), endCell.getRange().getEndColumn(), flag, true);
    }

    /**
     * 插入行，重定位单元格范围和索引
     */

    private static void shiftRowsForInsert(Document2 doc, Table tbl, int[]startEndRow, boolean first, DocumentEvent e, DocumentEvent c ) {
        int row = startEndRow[1];

        // With first set, shifting starts at the start row itself; otherwise it starts at the row
        // after it.
        if ( first ) {
            shiftCellRanges(doc,tbl,startEndRow[0],row, e,c );
        } else {
            shiftCellRanges(doc,tbl, startEndRow[0]+1, row, e,c );
        }
    }


    /* 重定位该行所涉及的合并单元格的范围 */
    private static void shiftCellsOnRowInsert(Document2 doc, Table tbl, int rowStart, int rowEnd, int rowIndex, DocumentEvent e, DocumentEvent c ) {
        TableRow evt = tbl.getRow(rowIndex);
        boolean first = rowIndex == rowStart ? true : false;
        boolean second = (rowIndex != rowStart) ? true : false;
        for (int m = 0; m < evt.getChildrenCount(); m++ ) {
            TableCell cell = evt.getCell(m);
            // Only cells for which both isWrapped() and isFormula() hold are changed.
            if ( !cell.isWrapped()||!cell.isFormula() ) {
                continue;
            }
            BasicRange cellRange = cell.getRange();
            TableCell leftCell = cell.getLeftCell();
            BasicRange leftCellRange = leftCell.getRange();
            // 合并单元格从 rowStart 之前开始，到 rowEnd 之后结束
            boolean flag1 = (leftCellRange.getStartRow() < rowStart && leftCellRange.getEndRow() > rowEnd) ? true : false;
            BasicRange range;
            if ( leftCellRange.getStartRow() - rowIndex < leftCellRange.getRowCount() ) {
                // On the first row of the block, the left cell's range is cut to end just above
                // this row, unless it spans the whole block.
                if ( first && !flag1 ) {
                    range = new BasicRange(leftCellRange.getStartRow(),
                            leftCellRange.getStartColumn(),
                            rowIndex - 1,
                            leftCellRange.getEndColumn());

                    // The undo edit takes a clone of the old range before setRange replaces it, so
                    // undo can restore it.
                    if ( doc.getUndoFlag() ) {
                        ElementEdit undoableedit = new ElementEdit(tbl,leftCell.getParent().getIndex(),leftCell.getIndex(),leftCell.getRange().clone(),1);
                        doc.fireUndoableEditUpdate(undoableedit);
                    }
                    leftCell.setRange(range);
                    recordRangeUndo(doc, tbl.getSheetID(), range);
                    if ( e!= null ) {
                        e.setTableRange(deleteCellUndoable(tbl,leftCell,c));
                    }
                }
                if ( second ) {
                    if ( flag1 ) { //左格
                        range = new BasicRange(leftCellRange.getStartRow(),
                                leftCellRange.getStartColumn(),
                        leftCellRange.getEndRow()-(rowEnd - rowStart+1),
                        leftCellRange.getEndColumn());
                        if ( doc.getUndoFlag() ) {
                            ElementEdit undoableedit = new ElementEdit(tbl,leftCell.getParent().getIndex(),leftCell.getIndex(),leftCell.getRange().clone(),1);
                            doc.fireUndoableEditUpdate(undoableedit);
                        }
                        leftCell.setRange(range);
                        recordRangeUndo(doc, tbl.getSheetID(), range);
                        if ( e!= null ) {
                            e.setTableRange(deleteCellUndoable(tbl,leftCell,c));
                        }
                    } else {
                        // Otherwise the cell gets its own range, from this row to the left cell's
                        // end row. One offset is inserted at its start to hold a new paragraph
                        // value.
                        range = new BasicRange(rowIndex, cellRange.getStartColumn(), leftCellRange.getEndRow(), cellRange.getEndColumn());
                        long offset = cell.getStartOffset();
                        if ( doc.getUndoFlag() ) {
                            CellInsertUndo undo = new CellInsertUndo(doc, offset, 1, 0);
                            doc.fireUndoableEditUpdate(undo);
                        }
                        doc.insertOffset(offset, 1, true);
                        ComposeElement valueElement = TableRangeEditor.insertParagraphElement(TableUtils.getAuxSheetByID(tbl.getSheetID(),doc), doc, offset);
                        cell.setCellValue(valueElement);

                        if ( doc.getUndoFlag() ) {
                            ElementEdit undoableedit = new ElementEdit(tbl,cell.getParent().getIndex(),cell.getIndex(),cell.getRange().clone(),1);
                            doc.fireUndoableEditUpdate(undoableedit);
                        }
                        cell.setRange(range);
                        recordRangeUndo(doc, tbl.getSheetID(), range);
                        if ( e != null ) {
                            e.setTableRange(deleteCellUndoable(tbl,cell,c));
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取列宽
     * @param doc 文档对象
     * @param sheetID Sheet 索引
     * @param column 列索引
     */
    public static float getSheetColumnWidth(Document2 doc, int sheetID, int column) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        float colwidth = getColumnWidthInPoints(sheet, column);
        return colwidth;
    }

    /* 在工作表中插入单元格区域，原有单元格右移或下移 */
    private static UndoEdit2 insertRangeShifted(Document2 doc, int sheetID, int row,
                                                int column, int rowCount, int columnCount , boolean shiftRight) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        ECompoundEdit compoundEdit = new ECompoundEdit();
        boolean canInsertRange = canMerge();
        // Formula adjustment happens only when canMerge() is true. The undo edits are collected
        // before the sheet changes, and the caller fires the result. The inserted range is
        // inclusive, so row 3 with rowCount 2 covers rows 3..4.
        if ( shiftRight ) {
            if ( canInsertRange ) {
                UndoEdit2 undo5 = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, column, row+rowCount-1, column+columnCount-1, true, true, false);
                compoundEdit.addEdit(undo5);
            }
            compoundEdit.addEdit(new RangeValueEdit(sheet, null, new BasicRange(row, column, row + rowCount -1, column + columnCount - 1), false, 1));
            sheet.insertRangeShiftToRight(row, column, rowCount, columnCount);
        } else { // 下移
            if ( canInsertRange ) {
                UndoEdit2 undo5 = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, column, row+rowCount-1, column+columnCount-1, true, true, true);
                compoundEdit.addEdit(undo5);
            }
            compoundEdit.addEdit(new RangeValueEdit(sheet, null, new BasicRange(row, column, row + rowCount -1, column + columnCount - 1), true, 1));
            sheet.insertRangeShiftToDown(row, column, rowCount, columnCount);
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /* 普通范围 */
    private static TableCell toCellRangeAttrs(Document2 doc, Table table, long [] offsets) {
        int[][] next = buildElementRanges(doc, table, offsets);
        return moveCells(doc, table, next, true, true);
    }

    /**
     * 规范合并单元格范围
     */
    public static void normalizeMergeRanges(Document2 doc, Table tbl) {
        Worksheet sheet = TableUtils.getSheetByID(doc, tbl.getSheetID());
        SpreadsheetBook book = sheet.getBook();
        Vector mergeRanges = null;
        // 修正行末单元格的列范围，收集合并单元格范围
        for ( int r = 0, rowCount = tbl.getRowCount(); r < rowCount; r++ ) {
            TableRow row = tbl.getRow(r);
            for ( int m = 0, childCount = row.getChildrenCount(); m < childCount; m++ ) {
                TableCell cell = row.getCell(m);
                BasicRange range = cell.getRange();
                // The last cell of each row is forced back to one column and is never collected as
                // a merge.
                if ( m == childCount - 1 ) {
                    if ( range.getColumnCount() > 1 ) {
                        range.setEndColumn(range.getStartColumn());
                        cell.setRange((BasicRange)range.clone());
                    }
                } else {
                    // Other cells are collected only when merged and spanning more than one row or
                    // column.
                    if ( cell.isMerged() && (range.getColumnCount() > 1 || range.getRowCount() > 1) ) {
                        if ( mergeRanges == null ) {
                            mergeRanges = new Vector();
                        }
                        mergeRanges.add(range.clone());
                    }
                }
            }
        }
        Vector vector = sheet.getMergeVector();
        DCellAttr cellAttr;
        int bits = 3077;
        // Old merge attributes are cleared with isMerge false before the new ranges are applied.
        // addAttributes runs even when undo is off.
        if ( vector != null ) {
            // 清除原有的合并属性
            cellAttr = new DCellAttr();
            cellAttr.setMerge = true;
            cellAttr.isMerge = false;
            for ( int m = 0, length = vector.size(); m < length; m++ ) {
                BasicRange range = (BasicRange) vector.get(m);
                UndoEdit2 undo = book.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), cellAttr, bits);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
            vector.clear();
        }
        if ( mergeRanges != null ) {
            // The existing vector object is reused when present, and is replaced by null when no
            // merges remain.
            if ( vector == null ) {
                vector = new Vector();
            }
            vector.addAll(mergeRanges);
            sheet.setMergeVector(vector);
            cellAttr = new DCellAttr();
            cellAttr.setMerge = true;
            cellAttr.isMerge = true;
            for ( int i = 0, length = vector.size(); i < length; i++ ) {
                BasicRange range = (BasicRange) vector.get(i);
                UndoEdit2 undo = book.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), cellAttr, bits);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
        } else {
            sheet.setMergeVector(null);
        }
    }

    /* 删除列后，重定位其后单元格的范围 */
    private static void shiftCellRangesLeft(Document2 doc, Table tbl, int[][] cellIndex, int[][] indexes, float[] height) {
        int tableRow = 0;
        BasicRange newRange;
        TableCell cell;
        for (int i = 0, length = cellIndex.length; i < length; i++ ) {
            tableRow = indexes[i][0];
            // Rows with a negative start or end index are skipped.
            if ( !(cellIndex[i][1] >= 0 && cellIndex[i][2] >= 0) ) {
                continue;
            }
            // Only cells after the deleted span move left, by the deleted count taken from
            // indexes.
            int col = cellIndex[i][2] + 1;
            TableRow row = tbl.getRow(tableRow);
            int deleted = indexes[i][2] - indexes[i][1] + 1;
            for ( ; col < row.getChildrenCount(); col++ ) {
                cell = row.getCell(col);
                BasicRange range = cell.getRange();
                if ( height != null ) {
                    // The spacing is the difference of two height entries at the shifted
                    // positions. For example, range 5..6 with 2 deleted gives height[5] -
                    // height[3]. The array must reach the shifted end column plus one.
                    cell.getFormat().setSpacing(height[range.c1() + 1 - deleted] - height[range.c0() - deleted]);
                }
                newRange = new BasicRange(range.getStartRow(),
                        range.getStartColumn() - deleted,
                        range.getEndRow(),
                        range.getEndColumn() - deleted);
                if ( doc.getUndoFlag() ) {
                    ElementEdit undo = new ElementEdit(tbl, cell.getParent().getIndex(),cell.getIndex(), cell.getRange().clone(), 1);
                    doc.fireUndoableEditUpdate(undo);
                }
                cell.setRange(newRange);
            }
        }
    }

    /* 创建默认单元格属性，返回其在属性库中的索引 */
    protected static int createDefaultCellAttr(Document2 doc, int sheetID, boolean text) {
        DCellAttr textVector = new DCellAttr();
        textVector.hasVerAlign = true;
        textVector.verAlign = 0;
        textVector.hasHorAlign = true;
        textVector.horAlign = 0;
        textVector.setWrap = true;
        textVector.isWrap = true;
        textVector.setFit = true;
        textVector.isFit = false;
        textVector.hasLeftB = true;
        textVector.lbType = 0;
        textVector.lbColor = null;
        textVector.lbWidth = 0.5F;
        textVector.hasRightB = true;
        textVector.rbType = 0;
        textVector.rbColor = null;
        textVector.rbWidth = 0.5F;
        textVector.hasTopB = true;
        textVector.tbType = 0;
        textVector.tbColor = null;
        textVector.tbWidth = 0.5F;
        textVector.hasBottomB = true;
        textVector.bbType = 0;
        textVector.bbColor = null;
        textVector.bbWidth = 0.5F;
        textVector.hasTextDirection = true;
        textVector.textDirection = 0;
        textVector.hasLeftIndent = true;
        // Indents are stored as the value times 1000, truncated to int.
        textVector.leftIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000);
        textVector.hasRightIndent = true;
        textVector.rightIndent = (int) (TableUtils.truncateToPrecision(7.2F) * 1000);
        textVector.hasTopIndent = true;
        textVector.topIndent = (int) (TableUtils.truncateToPrecision(0.0F)* 1000);
        textVector.hasBottomIndent = true;
        textVector.bottomIndent = (int) (TableUtils.truncateToPrecision(0.0F) * 1000);
        // The result is the index of the new attribute in the workbook's library set.
        return TableUtils.getWorkBook(doc).getLibSet().addAttr(textVector);
    }

    /**
     * 在一行的多个矩形(合并)单元格中间插入单元格。
     * @return 每行插入位置的起止偏移
     */
    private static long[] insertCellsAcrossRows(Document2 doc, Table tbl, int[][]ranges, boolean first,
                                                DocumentEvent e, DocumentEvent c) {

        int[] rangeArray;
        TableRow row;
        int r, length;
        int m, mergeRight;
        long elementswap[] = new long[ranges.length * 2];
        int j1 = 0;
        int end = ranges.length - 1;
        ComposeElement element;
        DoorsSheet srcSheet = TableUtils.getAuxSheetByID(tbl.getSheetID(), doc);
        // Each entry is a start and end offset pair for the new cells in that row. Each start is
        // moved by the cells inserted in earlier rows. For example, widths 2 and 3 at offsets 10
        // and 20 give [10, 12, 22, 25].
        for ( r = 0; r <= end; r++ ) {
            rangeArray = ranges[r];
            int rowStart = rangeArray[0];
            int colStart = rangeArray[4];
            TableCell cell = tbl.getCell(rowStart, colStart);
            int colEnd = rangeArray[5];
            m = colEnd - colStart + 1;
            long startOffset = cell.getStartOffset();
            startOffset = startOffset + j1;
            elementswap[r*2+1] = (elementswap[r*2] = startOffset) + m;
            j1 += m;
        }
        TableRow nextrow = tbl.getRow(ranges[end][0]);
        mergeRight = nextrow.getChildrenCount() ;
        int colcount = mergeRight - 1;
        int fromRow = ranges[0][0];
        int toRow = ranges[end][0];
        int fromCol = tbl.getRow(fromRow).getCell(ranges[0][4]).getRange().getStartColumn();
        int endCol;
        m = ranges[end][5];
        // The end cell index is clamped to the last child of the last row.
        endCol =  m <= colcount ? m : colcount;
        endCol = tbl.getRow(toRow).getCell(endCol).getRange().getEndColumn();
        // Formulas are adjusted once over the whole span before any cell is inserted.
        adjustFormulasForRange( doc, tbl, fromRow, toRow, fromCol, endCol);
        int sheetID = tbl.getSheetID();
        // Rows are handled from last to first, so inserting offsets in a lower row cannot move the
        // offsets of rows still to be processed above it.
        for ( ;end >= 0; end-- ) {
            int rowStart = ranges[end][0];
            TableRow row0 = tbl.getRow(rowStart);
            TableCell cell0 = row0.getCell(ranges[end][4]);
            BasicRange range = cell0.getRange();
            int rowEnd = range.getEndRow();
            int intervalRowCount = range.getRowCount();
            int intervalColCount = range.getColumnCount();
            int numOfmergeCell = ranges[end][6];
            // This is the end grid column of the first new cell. Later new cells are offset by j
            // times the interval width.
            int numOfmergeRight = numOfmergeCell + intervalColCount - 1;
            int cellIndex = ranges[end][4];
            int eachintervalWidth = ranges[end][5] - cellIndex + 1;
            // This is the number of grid columns the following cells move. For example, 3 cells
            // two columns wide move them by 6.
            int totallength = intervalColCount * eachintervalWidth;
            TableCell cell1 = tbl.getCell(rowStart, cellIndex);
            DCellAttr v  = TableUtils.copyCellAttrAt(doc, sheetID, rowStart,
                    cell1.isSelected() ? cell1.getRightCell().getLeftCell().getRange().getStartColumn() : numOfmergeCell);
            v.setWrap = true;
            v.isWrap = true;
            AttributeSet2[] textAttr = cell1.isSelected() ?
                    getCellElements(doc, tbl, (ComposeElement) cell1.getRightCell().getLeftCell().getCellValue()) :
                    getCellElements(doc, tbl, (ComposeElement) cell1.getCellValue());
            ChartStyle backColor = cell1.isSelected() ?
                                       cell1.getRightCell().getLeftCell().getFormat().getBackColor() :
                                       cell1.getFormat().getBackColor();
            float width = cell1.isSelected() ?
                                       cell1.getPadding() :
                                       cell1.getFormat().getBorderWidth();


            long startOffset = cell1.getStartOffset();

            int j = 0;
            // The sheet insertion is repeated once per new cell, each time at the same position.
            // The value of first picks a right shift (true) or a down shift (false).
            while ( j < eachintervalWidth ) {
                UndoEdit2 undoEdit = insertRangeShifted(doc, sheetID, rowStart, numOfmergeCell, intervalRowCount, intervalColCount, first);
                if ( doc.getUndoFlag() ) {
                    doc.fireUndoableEditUpdate(undoEdit);
                }
                // A range attribute is applied only for spans larger than one cell.
                if ( intervalRowCount > 1 || intervalColCount > 1 ) {
                    UndoEdit2 undo2 = applyRangeAttr(doc,sheetID,rowStart,numOfmergeCell, intervalRowCount, intervalColCount );
                    if ( doc.getUndoFlag() ) {
                        doc.fireUndoableEditUpdate(undo2);
                    }
                }
                j += 1;
            }
            r = rowStart;
            for ( ; r <= rowEnd; r++ ) {
                row = tbl.getRow(r);
                TableCell []rowcells = new TableCell[eachintervalWidth];
                // A row with no cell at the insertion grid column is left untouched.
                if ( tbl.getCellForGrid(r, numOfmergeCell) != null ) {
                    // Only the first row inserts document offsets and cell values, and its new
                    // cells span rowStart..rowEnd. Later rows get single-row cells with no
                    // inserted offsets.
                    if ( r == rowStart ) {
                        if ( doc.getUndoFlag() ) {
                            CellInsertUndo undo = new CellInsertUndo(doc, startOffset, eachintervalWidth, 0);
                            doc.fireUndoableEditUpdate(undo);
                        }
                        doc.insertOffset(startOffset, eachintervalWidth, true);
                        j = 0;
                        for (; j < eachintervalWidth; j += 1) {
                            int index= rowStart;
                            int nLgst = j * intervalColCount;
                            BasicRange newRange = new BasicRange(index, numOfmergeCell + nLgst,rowEnd, numOfmergeRight+ nLgst);
                            rowcells[j] = new BasicTableCell(row, newRange);
                            element = createCellElementWithAttrs(srcSheet, doc, startOffset, textAttr[0], textAttr[1]);
                            rowcells[j].setCellValue(element);
                            setCellAttr(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), v);
                            rowcells[j].getFormat().setSpacing(width);
                            rowcells[j].getFormat().setLeftColor(backColor);
                            // Each new cell takes one offset, in order.
                            startOffset += 1;
                        }
                    } else {
                        j = 0;
                        for (; j < eachintervalWidth; j += 1) {
                            int index= r;
                            int nLgst = j * intervalColCount;
                            BasicRange newRange = new BasicRange(index, numOfmergeCell + nLgst,index, numOfmergeRight+ nLgst );
                            rowcells[j] = new BasicTableCell(row, newRange);
                            rowcells[j].getFormat().setLeftColor(backColor);
                        }
                        // In later rows the insertion index is recomputed from the grid, since row
                        // layouts differ.
                        cellIndex = tbl.getCellForGrid(r, numOfmergeCell).getIndex();
                    }
                    row.replace(doc, cellIndex, 0, rowcells, e, c);
                    int otherChildCount = row.getChildrenCount();
                    if ( r == rowStart ) {
                        // Cells after the new ones keep their rows and move right by totallength.
                        int offset = cellIndex + eachintervalWidth;
                        for (; offset < otherChildCount; offset++) {
                            TableCell cell = row.getCell(offset);
                            BasicRange newrange = cell.getRange();
                            BasicRange newRange = new BasicRange(newrange.getStartRow(),newrange.getStartColumn() + totallength,newrange.getEndRow(),newrange.getEndColumn() + totallength );
                            if ( doc.getUndoFlag() ) {
                                ElementEdit undoableedit = new ElementEdit(tbl, cell.getParent().getIndex(), cell.getIndex(),cell.getRange().clone(), 1);
                                doc.fireUndoableEditUpdate(undoableedit);
                            }
                            cell.setRange(newRange);
                        }
                    } else {
                        int offset = cellIndex + eachintervalWidth;
                        for (; offset < otherChildCount; offset++) {
                            TableCell cell = row.getCell(offset);
                            BasicRange newrange = cell.getRange();
                            // Cells shifted in later rows have their ranges collapsed to that
                            // single row.
                            BasicRange newRange = new BasicRange(r,newrange.getStartColumn() + totallength,r,newrange.getEndColumn() + totallength );
                            if ( doc.getUndoFlag() ) {
                                ElementEdit undoableedit = new ElementEdit(tbl, cell.getParent().getIndex(), cell.getIndex(),cell.getRange().clone(), 1);
                                doc.fireUndoableEditUpdate(undoableedit);
                            }
                            cell.setRange(newRange);
                        }
                    }
                    length = row.getCell(row.getChildrenCount() - 1).getRange().getEndColumn();
                    int colEnd = tbl.getEndCol();
                    // When the row now reaches past the table's end column, the table is widened.
                    // The new last column copies the old end column's width. Every column from the
                    // old end up to the one before the new last takes the width of the column
                    // before the old end. For example, with end 5 and length 8, column 8 gets
                    // width(5) and columns 7, 6 and 5 get width(4).
                    if ( length > colEnd ) {
                        if ( doc.getUndoFlag() ) {
                            int nd = tbl.getEndCol();
                            TableEndUndo undo4 = new TableEndUndo(tbl, nd, length, 2);
                            doc.fireUndoableEditUpdate(undo4);
                        }
                        tbl.setEndCol(length);
                        tbl.setColumnWidthForGrid(length, tbl.getColumnWidthForGrid(colEnd));
                        float colwidth = tbl.getColumnWidthForGrid(colEnd - 1);
                        length--;
                        for (; length >= colEnd; length--) {
                            tbl.setColumnWidthForGrid(length, colwidth);
                        }
                        // Row offsets are recalculated only after the grid widths change.
                        TableUtils.recalcRowOffsets(tbl);
                    }
                }
            }
        }
        return elementswap;
    }



}
