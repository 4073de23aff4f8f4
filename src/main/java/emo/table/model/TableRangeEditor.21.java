package emo.table.model;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import layout.view.LayoutView;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.AttrUtil;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.table.model.undo.CellFormatUndo;
import emo.table.model.undo.CellValueUndo;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.ParagraphAttrUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;

// Range-editing helpers for tables: cell and sheet attributes, cell values, rows and row heights.
public class TableRangeEditor {

    
    /**
     * When the table attribute is locked, auto-fit is turned off and layout is disabled on its
     * paragraph before the alignment and minimum width are set. Alignment 0 and the minimum width
     * are applied in every case.
     */
    public static void applyTableAttr(Document2 document, Table tableElement, float numj) {
        if (tableElement.getTableAttr().isLocked()) {
            tableElement.getTableAttr().setAutoFit(false);
            // The undo record is fired before the paragraph attributes change, so it can capture
            // the old state.
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new ParagraphAttrUndo(document, tableElement, (ParagraphElement)tableElement.getElement(), true, false));
            }

            ESimpleAttributeSet set = new ESimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(set, false);
            ((ParagraphElement)tableElement.getElement()).setAttributes(set, document.getAuxSheet());
        }

        tableElement.getTableAttr().setAlignment(0);
        tableElement.getTableAttr().setMinWidth(numj);
    }

    public static void deleteRange(Table tableElement, TableCell cell) {
        Document2 document = tableElement.getDocument();
        // The sheets are marked modified and the undo record is fired before the change event, so
        // undo sees the cell as it was.
        markSheetsModified(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpUndo(tableElement, cell, 3));
        }
        long offset = cell.getStartOffset();
        long length = cell.getEndOffset();
        WPDocument document2 = (WPDocument)document;
        // The event spans the whole cell: its length is the end offset minus the start offset.
        DocumentEvent event = document2.createSpecialEvent(document, offset, length - offset, 2097152, 0);
        TableElement parent = cell.getParent();
        TableElement[] children = new TableElement[] {cell};
        int index = cell.getIndex();
        TableChangeEvent tableEvent = new TableChangeEvent(tableElement, parent, index, children, children, 4);
        event.setTableRange(tableEvent);
        document2.fireChangedUpdate(event);
    }

    
    public static float getRowHeight(Document2 document, int sheet, int row) {
        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, sheet);
        // Row heights are stored as thousandths of a unit. An invalid attribute index gives a
        // height of 0.
        int rowH = worksheet.getRowExtAttrIndex(row, 16260);
        return (AttrUtil.isValid(rowH)) ? Units.decode(rowH) / 1000.0f :0;
    }

    private static boolean isFloatDifferent(float width, float f) {

        // Differences under 1.0 count as equal. For example, 10.0 and 10.9 are not different, but
        // 10.0 and 11.0 are.
        float sub = Math.abs(f - width);
        return !(sub < 1.0f);
    }

    
    public static void updateRangeStyle(Document2 document, long[] offsets, boolean clear) {
        Table tableElement = emo.interfacekit.table.TableUtils.findTableOfRange(document, offsets);
        if (tableElement == null) {
            return;
        }
        int[][][] cellRanges = splitIntoBlocks(document, tableElement, offsets);
        if (cellRanges == null) {
            return;
        }
        int blockCount = cellRanges.length;
        int[][] ranges = cellRanges[0];
        if (clear) {
            // A clear that covers the whole table removes all of its content instead of clearing
            // cell by cell.
            if (isWholeTableRange(tableElement, ranges)) {
                removeTableContent(tableElement);
                return;
            }
            else if (blockCount == 1 && isFullRowRange(tableElement, ranges)) {
                int rowCount = ranges.length;
                int lastRow = rowCount - 1;
                // This is the span from the first selected row to the last. If it differs from the
                // number of ranges, the selected rows have gaps, so each row is handled on its
                // own, last to first.
                int totalRows = ranges[lastRow][0] - ranges[0][0] + 1;
                if (rowCount != totalRows) {
                    for (; lastRow >= 0; --lastRow) {
                        TableRow lastRowElement = tableElement.getRow(ranges[lastRow][0]);

                        TableRow currentRowElement = tableElement.getRow(ranges[lastRow][0]);
                        markRowsInRange(document, tableElement, lastRowElement, currentRowElement);
                    }
                }
                else {
                    deleteRowRanges(document, tableElement, ranges);
                }
                return;
            }
            else if (blockCount != 1) {
                // A clear over several blocks only acts when they form a selectable column block.
                // That block is widened to full column spans and checked again for whole-table
                // coverage.
                int[] columnRange = computeSpanColumns(tableElement, ranges);
                if (isBlockSelectable(tableElement, ranges, columnRange)) {
                    ranges = computeColumnSpans(document, tableElement, columnRange[0], columnRange[1]);
                    if (isWholeTableRange(tableElement, ranges)) {
                        removeTableContent(tableElement);
                        return;
                    }
                    trimRowSpans(document, tableElement, ranges);
                }
                return;
            }
            else {
                // This branch is reached only when there is a single block.
                for (int i = blockCount - 1; i >= 0; --i) {
                    int rowCount = cellRanges[i].length;

                    for (int j = 0; j < rowCount; ++j) {
                        int totalCols = tableElement.getRow(cellRanges[i][j][0]).getChildrenCount();
                        int startCol = totalCols - 1;
                        // If a range ends on the row's last child and spans more than one column,
                        // it is shortened by one. This keeps that last child from being deleted.
                        if (startCol == cellRanges[i][j][2] && cellRanges[i][j][2] > cellRanges[i][j][1]) {
                            cellRanges[i][j][2] = startCol - 1;
                        }
                    }
                    deleteCells(document, tableElement, cellRanges[i]);
                }
                return;
            }
        }
        applyRangeShift(document, tableElement, cellRanges);
    }

    protected static void setRowHeight(Worksheet worksheet, int row, float height) {
        // The height is truncated first and then stored as thousandths. For example, 12.5 becomes
        // 12500.
        height = emo.interfacekit.table.TableUtils.truncateToPrecision(height);
        setRowHeightAttr(worksheet, row, 16260, (int)(height * 1000.0f));
    }

    private static void clearCellRange(Document2 document, Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, boolean reset) {
        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                // The top-left cell of the range is never cleared, because it holds the merged
                // value. Only positions that have a cell element are touched.
                if ((row != startRow || col != startCol) && emo.interfacekit.table.TableUtils.getCellElement(worksheet, row, col) != null) {
                    // An undo record is created only when reset is true. It captures the attribute
                    // index, element and value before they are cleared.
                    if (reset && document.getUndoFlag()) {
                        int id = worksheet.getExtAttrIndex(row, col, 32708);
                        Object elemAt = emo.interfacekit.table.TableUtils.getCellElement(worksheet, row, col);
                        Object value = worksheet.getCellValue(row, col);
                        document.fireUndoableEditUpdate(new CellValueUndo(worksheet, row, col, elemAt, value, id));
                    }
                    emo.interfacekit.table.TableUtils.setCellExtAttr(worksheet, row, col, 32708, -1);
                    worksheet.setCellValue(row, col, null);
                }
            }
        }
    }

    
    public static void removeRange(Table table, TableCell startCell) {
        deleteRange(table, startCell);
    }

    private static float[] getRowHeights(Table tableElement, LayoutView rootView) {
        int firstRow = tableElement.getStartRow();
        int lastRow = tableElement.getEndRow();
        // Heights are indexed by row number starting at getStartRow. A row with no element gets 0.
        float[] heights = new float[tableElement.getRowCount()];
        if (rootView != null) {
            while (firstRow <= lastRow) {
                TableElement rowElement = tableElement.getRow(firstRow);
                if (rowElement == null) {
                    heights[firstRow] = 0.0f;
                    ++firstRow;
                    continue;
                }
                // The laid-out view height is preferred. If no view exists, the grid height is
                // used.
                LayoutView view = rootView.getChildView(rowElement.getStartOffset());
                if (view != null) {
                    heights[firstRow] = view.getHeight();
                }
                else {
                    heights[firstRow] = tableElement.getRowHeightForGrid(firstRow);
                }
                ++firstRow;
            }
        }
        else {
            while (firstRow <= lastRow) {
                heights[firstRow] = tableElement.getRowHeightForGrid(firstRow);
                ++firstRow;
            }
        }
        return heights;
    }

    private static boolean isFloatDifferentBy2(float width, float native_T) {
        // Same as isFloatDifferent, but with a tolerance of 2.0. For example, 10.0 and 11.5 are
        // not different.
        float sub = Math.abs(native_T - width);
        return !(sub < 2.0f);
    }

    public static void resetRangeAttr(Document2 document, long[] offsets) {
        Table tableElement = emo.interfacekit.table.TableUtils.findTableOfRange(document, offsets);
        if (tableElement == null) {
            return;
        }
        int[][][] subRangeIndices = collectCellRanges(document, tableElement, offsets);
        if (isWholeTableRange(tableElement, subRangeIndices[0])) {
            removeTableContent(tableElement);
            return;
        }
        // If the selection is not a selectable block, it is widened to its column range. The clear
        // is then redone over those offsets through updateRangeStyle.
        int[] newCellRange = computeSpanColumns(tableElement, subRangeIndices[0]);
        if (isBlockSelectable(tableElement, subRangeIndices[0], newCellRange)) {
            if (subRangeIndices.length > 1) {
                int[][] subUndoRanges = computeColumnSpans(document, tableElement, newCellRange[0], newCellRange[1]);
                if (isWholeTableRange(tableElement, subUndoRanges)) {
                    removeTableContent(tableElement);
                    return;
                }
                trimRowSpans(document, tableElement, subUndoRanges);
            }
            else {
                if (isWholeTableRange(tableElement, subRangeIndices[0])) {
                    removeTableContent(tableElement);
                    return;
                }
                int rowCount = subRangeIndices[0].length;

                for (int i = 0; i < rowCount; ++i) {
                    int totalCols = tableElement.getRow(subRangeIndices[0][i][0]).getChildrenCount();
                    int col = totalCols - 1;
                    // As in updateRangeStyle, a multi-column range ending on the row's last child
                    // is shortened by one.
                    if (col == subRangeIndices[0][i][2] && subRangeIndices[0][i][2] > subRangeIndices[0][i][1]) {
                        subRangeIndices[0][i][2] = col - 1;
                    }
                }
                deleteCells(document, tableElement, subRangeIndices[0]);
            }
        }
        else {
            int[] columnRange = getColumnRange(document, tableElement, offsets);
            long[] newRange = emo.interfacekit.table.TableCellUtil.getRangeOffsets(columnRange[0], columnRange[1], tableElement);
            updateRangeStyle(document, newRange, true);
        }
    }

    public static void setRowAttr(Document2 document, int row, DCellAttr attr) {
        DCellAttr withDrawAttr = null;
        if (document.getUndoFlag()) {
            // The previous attributes are copied before the new attribute index is set, so undo
            // can restore them.
            withDrawAttr = getCellAttrCopyAt(document, row);
        }

        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, row);

        int attrIndex = emo.interfacekit.table.TableUtils.getWorkBook(document).getLibSet().addAttr(attr);
        worksheet.setAttrIndex(attrIndex);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableAttrUndo(document, row, 0, 0, withDrawAttr, 10002));
        }
    }

    private static void clearCellValues(Document2 document, Table tableElement) {
        Worksheet worksheet = emo.interfacekit.table.TableUtils.getSheetByID(document, tableElement.getSheetID());
        int rowCount = tableElement.getChildrenCount();
        for (int i = 0; i < rowCount; ++i) {
            TableRow rowElement = tableElement.getRow(i);
            int colCount = rowElement.getChildrenCount();
            for (int j = 0; j < colCount; ++j) {
                TableCell cellElement = rowElement.getCell(j);
                BasicRange range = cellElement.getRange();
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // When the cell element has no value but the sheet still holds one at the range's
                // top-left, every position in the merged range is cleared.
                if (cellElement.getCellValue() == null && worksheet.getCellValue(startRow, startCol) != null) {
                    while (startRow <= endRow) {
                        int col = startCol;
                        while (col <= endCol) {
                            worksheet.setCellValue(startRow, col, null);
                            ++col;
                        }
                        ++startRow;
                    }
                }
            }
        }
    }

    public static void deleteRows(Table table, int first, int last) {
        Document2 document = table.getDocument();
        markSheetsModified(document);
        TableElement startRow = table.getRow(first);
        TableElement lastRow = table.getRow(last);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpUndo(table, new long[] {first, last}, 2));
        }
        long start = startRow.getStartOffset();
        long end = table.getRow(last).getEndOffset();
        WPDocument document2 = (WPDocument)document;
        DocumentEvent event = document2.createSpecialEvent(document, start, end - start, 2097152, 0);
        // A zero-length event gets its offset set to 1.
        if (event.getLength() < 1L) {
            event.setOffset(1L);
        }
        // first and last are reassigned to the rows' own indexes before the rows are collected for
        // the event.
        first = startRow.getIndex();
        last = lastRow.getIndex();
        TableRow[] rows = new TableRow[last - first + 1];
        for (int i = first; i <= last; ++i) {
            rows[i - first] = table.getRow(i);
        }
        TableChangeEvent tableEvent = new TableChangeEvent(table, table, rows, 512);
        event.setTableRange(tableEvent);
        document2.fireChangedUpdate(event);
    }

    
    public static int[][] buildElementRanges(Document2 document, Table tableElement, long[] offsets) {
        if (tableElement == null) {
            return null;
        }
        // Offsets come in start/end pairs. A trailing odd offset is ignored.
        int pairCount = offsets.length / 2;
        int[][] ranges = new int[pairCount][3];
        int i = 0;
        while (i < pairCount) {
            int offsetIdx = i * 2;
            int elemIdx = tableElement.getElemIndex(document, offsets[offsetIdx]);
            TableElement tableRowEl = tableElement.getRow(elemIdx);
            // A pair whose row is not found leaves its entry as {0, 0, 0}.
            if (tableRowEl != null) {
                int colCount = tableRowEl.getChildrenCount();
                int startColIdx = tableRowEl.getElemIndex(document, offsets[offsetIdx]);
                // The end offset is exclusive, so the last included position is end - 1. An empty
                // pair uses its start offset.
                long endOffset = offsets[offsetIdx + 1] > offsets[offsetIdx] ? offsets[offsetIdx + 1] - 1L : offsets[offsetIdx];
                int endColIdx = tableRowEl.getElemIndex(document, endOffset);
                ranges[i][0] = elemIdx;
                ranges[i][1] = startColIdx;
                // Each entry is {row, first column, last column}. The last column is capped at
                // colCount - 2 unless the range starts on the last child. For example, with 5
                // children, start column 1 and end column 4, the entry is {row, 1, 3}.
                ranges[i][2] = startColIdx == colCount - 1 ? colCount - 1 : Math.min(endColIdx, colCount - 2);
            }
            ++i;
        }
        return ranges;
    }

    private static boolean hasRangeChanged(final TableCell[] ts, final TableCell[] ts2) {
        final int n;
        if ((n = ts.length) != ts2.length) {
            return true;
        }
        for (int i = 0; i < n; ++i) {
            final BasicRange range;
            final BasicRange range2;
            // A range counts as changed if the arrays differ in length, or if any pair spans more
            // than one row, holds a formula, or has different column bounds.
            if ((range = ts[i].getRange()).getRowCount() > 1 || (range2 = ts2[i].getRange()).getRowCount() > 1 || ts2[i].isFormula() || ts[i].isFormula() || range.getFirstColumn() != range2.getFirstColumn() || range.getLastColumn() != range2.getLastColumn()) {
                return true;
            }
        }
        return false;
    }

    private static void clearCellStyle(Document2 document, Table tableElement, TableCell cellElement) {
        if (document.getUndoFlag()) {
            // The undo record captures the italic flag and border style before italic is cleared
            // and alignment is reset to 0.
            document.fireUndoableEditUpdate(new CellFormatUndo(cellElement, cellElement.getFormat().isItalic(), false, cellElement.getFormat().getBorderStyle(), 0));
        }
        cellElement.getFormat().setItalic(false);
        cellElement.getFormat().setAlign(0);
    }

    protected static void setCellAttr(Document2 document, Worksheet worksheet, DCellAttr attr) {
        DCellAttr withDrawAttr = null;
        if (document.getUndoFlag()) {
            // The previous attributes are copied before the new attribute index is applied, so the
            // undo fired afterwards restores them.
            withDrawAttr = getCellAttrCopy(worksheet);
        }

        int attrIndex = emo.interfacekit.table.TableUtils.getWorkBook(document).getLibSet().addAttr(attr);
        worksheet.setAttrIndex(attrIndex);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableAttrUndo(document, worksheet.getID(), 0, 0, withDrawAttr, 10002));
        }
    }

    
}
