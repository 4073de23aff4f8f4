package emo.table.model;

import app.calc.function.FormulaText;
import app.table.model.Flaggable;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.solid.SolidLinkUtils;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableOpUndo;

import java.util.Vector;

/**
 * Table structure and range editing operations.
 */
public class TableRangeEditor {

    /**
     * Write a formula's display text to a table cell by position.
     */
    public static void writeCellValue(final Table table, final int row, final int col,
                                      final SheetFormula cellValue, final AttributeSet2 attr) {
        // A formula cell at this grid position is replaced by its left cell before its range and
        // offsets are read.
        TableCell targetCell = table.getCellForGrid(row, col);
        if (targetCell.isFormula()) {
            targetCell = targetCell.getLeftCell();
        }
        final BasicRange originRange = targetCell.getRange();
        final Document2 document = table.getDocument();
        final Worksheet sheet = TableUtils.getSheetByID(document, table.getSheetID());
        final String displayStr;
        // A formula whose text is exactly =NOW() has its numeric value shown as a date in yyyy-M-d
        // h:mm. Every other formula uses the sheet's display text.
        if (FormulaText.tokensToText(cellValue.getTokenArray(), sheet, row, col).equals("=NOW()")) {
            displayStr = replaceControlChars(SolidLinkUtils.formatNumber(
                    ((Double) cellValue.getValue()).doubleValue(), "yyyy-M-d h:mm"));
        } else {
            displayStr = replaceControlChars(getCellDisplayText(cellValue, sheet));
        }
        try {
            document.writeLock();
            final long startOffset = targetCell.getStartOffset();
            final long endOffset = targetCell.getEndOffset();
            // The value is stored at the start row and column of the target cell's range, which
            // can differ from row and col when the cell spans several grid positions.
            TableRangeEditor.setCellValueWithUndo(document, sheet,
                    originRange.getStartRow(), originRange.getStartColumn(), cellValue);
            targetCell.getFormat().setBold(true);
            // Offsets are read inside the lock. The length stops one short of the end offset, so
            // the cell's last character survives. Example: offsets 10 and 15 replace the four
            // characters at 10 to 13.
            document.replace(startOffset, endOffset - startOffset - 1L, displayStr, attr);
        } finally {
            document.writeUnlock();
        }
    }

    /**
     * Brackets the row update with TableOpUndo records: type 0 with undoEvt before any change, and
     * type 1 with evt after. Both events span the start row only. When undo is off, undoEvt stays
     * null and is passed on as null. Insert updates the cells of startRow; otherwise endRow goes
     * to updateColumnCells.
     */
    private static void updateRowContent(final Document2 document, final Table table,
                                         final boolean isInsert, final int startRow, final int endRow) {
        try {
            document.writeLock();
            TableElement startRowElem = table.getRow(startRow);
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document,
                    startRowElem.getStartOffset(),
                    startRowElem.getEndOffset() - startRowElem.getStartOffset(), 1);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document,
                        startRowElem.getStartOffset(),
                        startRowElem.getEndOffset() - startRowElem.getStartOffset(), 2);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // Row offsets are recalculated before the per-cell updates.
            TableUtils.recalcRowOffsets(table);
            if (isInsert) {
                TableRangeEditor.applyToRowCells(document, table, startRow, evt, undoEvt);
            } else {
                TableRangeEditor.updateColumnCells(document, table, endRow, evt, undoEvt);
            }
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            TableRangeEditor.fireTableEvent(document, table, evt);
        } finally {
            document.writeUnlock();
        }
    }

    /**
     * Stores the mode in the table attributes. Mode 1 stores each cell's spacing as a percentage
     * of the table width, mode 0 clears spacing, and any other mode stores absolute spacing. In
     * mode 1 and the other modes, the table padding is subtracted from the cell padding first.
     */
    public static void applyWidthModeWithFit(final Table table, final int width,
                                             final boolean limitToPage) {
        if (table != null) {
            table.getTableAttr().setDirectionFlag((byte) width);
            final float availableWidth = table.getWidth();
            final int rowCount = table.getChildrenCount();
            final TableAttr attr = table.getTableAttr();
            final float padding = attr.getPadding();
            if (width == 1) {
                attr.setSticky(true);
                for (int r = 0; r < rowCount; r++) {
                    final TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        final TableCell cell = row.getCell(c);
                        // Spacing is a percentage of the table width. Example: cell padding 12,
                        // table padding 2 and width 200 give (12 - 2) * 100 / 200 = 5. A width of
                        // zero gives Infinity or NaN rather than an exception.
                        cell.getFormat().setSpacing((cell.getPadding() - padding) * 100.0f / availableWidth);
                    }
                }
                attr.setPrintable(true);
                attr.setRightPad(100.0f);
                // With a nonzero left pad, the minimum width is reset and the alignment is
                // reapplied from the current mode.
                if (attr.getLeftPad() != 0.0f) {
                    final int alignment = attr.getMode();
                    attr.setMinWidth(0.0f);
                    attr.setAlignment(alignment);
                }
            } else if (width == 0) {
                attr.setRightPad(0.0f);
                attr.setSticky(false);
                for (int r = 0; r < rowCount; r++) {
                    final TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        row.getCell(c).getFormat().setSpacing(0.0f);
                    }
                }
                attr.setPrintable(false);
            } else {
                attr.setSticky(false);
                for (int r = 0; r < rowCount; r++) {
                    final TableRow row = table.getRow(r);
                    final int colCount = row.getChildrenCount();
                    for (int c = 0; c < colCount; c++) {
                        final TableCell cell = row.getCell(c);
                        cell.getFormat().setSpacing(cell.getPadding() - padding);
                    }
                }
                attr.setPrintable(false);
                attr.setRightPad(0.0f);
            }
            if (limitToPage) {
                // Splitting is allowed only for modes 0, 1, 3 and 4, and is left untouched unless
                // limitToPage is set.
                attr.setAllowSplit(width == 1 || width == 0 || width == 3 || width == 4);
            }
        }
    }

    /**
     * Each rowBounds entry is {row, first cell index, last cell index}, using indexes within the
     * row rather than grid columns, and row 0 is the reference row. Returns entries of the same
     * shape for the rows that fit under the start-to-end column span, or null when a row cannot be
     * cut cleanly or every cell in the span is empty.
     */
    private static int[][] computeSpanBounds(final Table table, final int[][] rowBounds,
                                             final TableCell startCell, final TableCell endCell) {
        final BasicRange startRange = startCell.getRange();
        final BasicRange endRange = endCell.getRange();
        int startCol = startRange.getStartColumn();
        int endCol = endRange.getEndColumn();
        final int count = rowBounds.length;
        // When the end cell is selected, the right edge moves to the end of the first later row
        // whose grid cell at endCol is unselected and lies before that row's last bound. A
        // selected end cell in that row is replaced by its right neighbour.
        if (endCell.isSelected()) {
            for (int i = 1; i < count; i++) {
                final TableCell gridCell = table.getCellForGrid(rowBounds[i][0], endCol);
                if (gridCell != null && !gridCell.isSelected() && gridCell.getIndex() < rowBounds[i][2]) {
                    TableCell gridEnd = table.getCell(rowBounds[i][0], rowBounds[i][2]);
                    if (gridEnd.isSelected()) {
                        gridEnd = gridEnd.getRightCell();
                    }
                    endCol = gridEnd.getRange().getEndColumn();
                    break;
                }
            }
        }
        final int[][] result = new int[count][3];
        result[0][0] = rowBounds[0][0];
        result[0][1] = startCell.getIndex();
        result[0][2] = endCell.getIndex();
        int validCount = 1;
        for (int i = 1; i < count; i++) {
            final TableCell leftEdge = table.getCellForGrid(rowBounds[i][0], startCol);
            final TableCell rightEdge = table.getCellForGrid(rowBounds[i][0], endCol);
            // A row with no unselected cell at the left edge contributes only its last cell, as
            // both bounds.
            if (leftEdge == null || leftEdge.isSelected()) {
                result[i][0] = rowBounds[i][0];
                final TableRow row = table.getRow(rowBounds[i][0]);
                final int last = row.getCell(row.getChildrenCount() - 1).getIndex();
                result[i][1] = last;
                result[i][2] = last;
            } else {
                final int leftIdx = leftEdge.getIndex();
                // With the right edge missing or selected, the span runs from the left edge to the
                // row's last cell.
                if (rightEdge == null || rightEdge.isSelected()) {
                    result[i][0] = rowBounds[i][0];
                    final TableRow row = table.getRow(rowBounds[i][0]);
                    final int rightIdx = row.getCell(row.getChildrenCount() - 1).getIndex();
                    result[i][1] = leftIdx;
                    result[i][2] = rightIdx;
                } else {
                    final int rightIdx = rightEdge.getIndex();
                    // The span reaches past this row's own bounds. The result is null if a cell in
                    // any earlier row straddles the column next to that boundary, or if the
                    // boundary cell is a formula cell. Otherwise collection stops here and this
                    // row is left out.
                    if (rightIdx > rowBounds[i][2] || leftIdx < rowBounds[i][1]) {
                        if (rightIdx > rowBounds[i][2]) {
                            for (int j = 0; j < i; j++) {
                                final int adjCol = table.getCell(rowBounds[i][0], rowBounds[i][2]).getRange().getEndColumn() + 1;
                                final TableElement adjCell = table.getCellForGrid(rowBounds[j][0], adjCol);
                                if (adjCell != null && adjCell.getRange().getStartColumn() != adjCol) {
                                    return null;
                                }
                            }
                            if (table.getCell(rowBounds[i][0], rowBounds[i][2]).isFormula()) {
                                return null;
                            }
                        }
                        if (leftIdx < rowBounds[i][1]) {
                            for (int j = 0; j < i; j++) {
                                final int adjCol = table.getCell(rowBounds[i][0], rowBounds[i][1]).getRange().getStartColumn() - 1;
                                final TableElement adjCell = table.getCellForGrid(rowBounds[j][0], adjCol);
                                if (adjCell != null && adjCell.getRange().getEndColumn() != adjCol) {
                                    return null;
                                }
                            }
                            if (table.getCell(rowBounds[i][0], rowBounds[i][1]).isFormula()) {
                                return null;
                            }
                        }
                        break;
                    }
                    result[i][0] = rowBounds[i][0];
                    result[i][1] = leftIdx;
                    result[i][2] = rightIdx;
                }
            }
            ++validCount;
        }
        // Sized by validCount because the loop can stop early. Only references to the row arrays
        // are copied.
        final int[][] trimmed = new int[validCount][3];
        System.arraycopy(result, 0, trimmed, 0, validCount);
        if (allCellsEmpty(table, trimmed)) {
            return null;
        }
        return trimmed;
    }

    /**
     * Shifts the grid range of every cell in rows startRow + rowCount + 1 through the end row down
     * by rowCount. The rowCount rows right after startRow are left alone. The undo record is fired
     * before setRange, so it holds a copy of the old range.
     */
    private static void shiftCellRanges(final Document2 document, final Table table,
                                        final int startRow, final int rowCount) {
        final int end = table.getEndRow();
        for (int curr = startRow + 1 + rowCount; curr <= end; curr++) {
            final int cellCount = table.getRow(curr).getChildrenCount();
            for (int col = 0; col < cellCount; col++) {
                final TableCell cell = table.getCell(curr, col);
                final BasicRange oldRange = cell.getRange();
                final BasicRange newRange = new BasicRange(
                        oldRange.getStartRow() + rowCount,
                        oldRange.getStartColumn(),
                        oldRange.getEndRow() + rowCount,
                        oldRange.getEndColumn());
                if (document.getUndoFlag()) {
                    document.fireUndoableEditUpdate(new ElementEdit(table,
                            cell.getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(newRange);
            }
        }
    }

    /**
     * Zero cells is a no-op. One cell goes straight to resizeCellRange, without the lock or events
     * taken here. Cells are expected in document order, since the event spans from the first
     * cell's start to the last cell's end.
     */
    public static void adjustCellsByDelta(final Document2 document, final Table table,
                                          final TableCell[] cells,
                                          final float col, final float row) {
        final int count = cells.length;
        if (count == 0) {
            return;
        }
        if (count == 1) {
            resizeCellRange(document, table, cells[0], col, row);
            return;
        }
        final long startOffset = cells[0].getStartOffset();
        final long endOffset = cells[count - 1].getEndOffset();
        final Vector pendingMerges = new Vector();
        try {
            document.writeLock();
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document,
                    startOffset, endOffset - startOffset, 4);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document,
                        startOffset, endOffset - startOffset, 4);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // First pass, before any split. It records the area of each formula cell to the right
            // of a given cell so that area can be merged again afterwards. When the right
            // neighbour is merged over more rows, the cell just below this cell's end row in that
            // neighbour's last column is used instead. Ranges are cloned because the splits below
            // change them.
            for (int i = count - 1; i >= 0; --i) {
                final TableCell cell = cells[i];
                final BasicRange range = cell.getRange();
                TableCell rightCell = cell.getRightCell();
                if (rightCell != null) {
                    final BasicRange rightRange = rightCell.getRange();
                    BasicRange mergeTarget;
                    if (rightCell.isMerged() && rightRange.getRowCount() > range.getRowCount()) {
                        final TableCell mergedPart = table.getCellForGrid(
                                range.getEndRow() + 1, rightRange.getEndColumn());
                        if (mergedPart == null || !mergedPart.isFormula()) {
                            continue;
                        }
                        mergeTarget = (BasicRange) mergedPart.getLeftCell().getRange().clone();
                    } else {
                        if (rightCell == null || !rightCell.isFormula()) {
                            continue;
                        }
                        mergeTarget = (BasicRange) rightCell.getLeftCell().getRange().clone();
                    }
                    pendingMerges.add(mergeTarget);
                }
            }
            // Second pass: split the recorded neighbours, then resize the cell itself. A positive
            // col goes to applyRowHeight and anything else to resizeCellColumn. Cells that
            // canResizeCell refuses are still split but not resized.
            for (int i = count - 1; i >= 0; --i) {
                final TableCell cell = cells[i];
                final BasicRange cellRange = cell.getRange();
                TableCell nextCell = cell.getRightCell();
                if (nextCell != null) {
                    final BasicRange nextRange = nextCell.getRange();
                    if (nextCell.isMerged() && nextRange.getRowCount() > cellRange.getRowCount()) {
                        final int targetRow = cellRange.getEndRow() + 1;
                        final TableCell splitTarget = table.getCellForGrid(targetRow, nextRange.getEndColumn());
                        if (splitTarget != null && splitTarget.isFormula()) {
                            TableRangeEditor.splitCellAtRow(document, table,
                                    splitTarget, targetRow, evt, undoEvt);
                        }
                    } else if (nextCell.isFormula()) {
                        TableRangeEditor.splitCellAtRow(document, table, nextCell,
                                nextCell.getParent().getIndex(), evt, undoEvt);
                    }
                }
                if (!TableRangeEditor.canResizeCell(table, cell, col)) {
                    continue;
                }
                if (col > 0.0f) {
                    TableRangeEditor.applyRowHeight(document, table, cell, col, evt, undoEvt);
                } else {
                    TableRangeEditor.resizeCellColumn(document, table, cell, col, evt, undoEvt, row);
                }
            }
            TableRangeEditor.removeEmptyColumns(document, table, evt, undoEvt, true);
            TableRangeEditor.normalizeMergeRanges(document, table);
            TableUtils.updateTableWidth(table, row);
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            // The table event is fired only when evt has area directors.
            if (evt.getAreaDirectors() != null) {
                TableRangeEditor.fireTableEvent(document, table, evt);
            }
        } finally {
            document.writeUnlock();
        }
        // Re-merging runs after the write lock is released and after the closing TableOpUndo. An
        // area is skipped when no cell now sits at its start, or when isUniformBlock rejects the
        // recorded rows combined with the current column span of that cell's left cell.
        final int mergeCount = pendingMerges.size();
        if (mergeCount > 0) {
            for (int i = 0; i < mergeCount; ++i) {
                final BasicRange r = (BasicRange) pendingMerges.get(i);
                final TableCell mergeStart = table.getCellForGrid(r.getStartRow(), r.getStartColumn());
                if (mergeStart == null) {
                    continue;
                }
                final BasicRange leftRange = mergeStart.getLeftCell().getRange();
                final int startRow = r.getStartRow();
                final int startCol = leftRange.getStartColumn();
                final int endRow = r.getEndRow();
                final int endCol = leftRange.getEndColumn();
                if (TableRangeEditor.isUniformBlock(table, startRow, startCol, endRow, endCol)) {
                    TableRangeEditor.mergeCellRangeShallow(document, table, startRow, startCol,
                            endRow, endCol, false, true);
                }
            }
        }
    }

    /**
     * Sizes alternate by index. Even rows and columns get the first value and odd ones the second,
     * and a second value of 0 makes every row or column use the first. Example: 5 columns with
     * widths 30 and 20 give 30, 20, 30, 20, 30.
     */
    public static void resetTableLayout(final Table table,
                                        final float firstColWidth, final float secondColWidth,
                                        final float firstRowHeight, final float secondRowHeight) {
        table.getTableAttr().setDirectionFlag((byte) 3);
        table.getTableAttr().setAllowSplit(false);
        final int rowCount = table.getRowCount();
        final int colCount = table.getColCount();
        for (int row = 0; row < rowCount; ++row) {
            final TableRow rowElem = table.getRow(row);
            final Flaggable rowFlags = rowElem.getFlags();
            rowFlags.setStep(1);
            rowFlags.setVisible(false);
            if (row % 2 == 0 || secondRowHeight == 0.0f) {
                table.setRowHeightForGrid(row, firstRowHeight);
            } else {
                table.setRowHeightForGrid(row, secondRowHeight);
            }
            final int cellCount = rowElem.getChildrenCount();
            for (int col = 0; col < cellCount; ++col) {
                rowElem.getCell(col).getFormat().setVerticalAlign(1);
            }
        }
        for (int col = 0; col < colCount; ++col) {
            if (col % 2 == 0 || secondColWidth == 0.0f) {
                table.setColumnWidthForGrid(col, firstColWidth);
            } else {
                table.setColumnWidthForGrid(col, secondColWidth);
            }
        }
        // Row offsets are recalculated only after all heights and widths are set.
        TableUtils.recalcRowOffsets(table);
        applyDeleteRevision(table);
    }

    private static boolean canMerge() {
        return false;
    }

    /**
     * Uses the same three modes as applyWidthModeWithFit, but spacing uses the cell padding alone,
     * mode 1 always resets the minimum width, and split permission is not changed. Example for
     * mode 1: padding 10 on a 400-wide table gives spacing 2.5.
     */
    public static void applyWidthMode(final Table table, final int widthMode) {
        if (table != null) {
            table.getTableAttr().setDirectionFlag((byte) widthMode);
            final float tableWidth = table.getWidth();
            final int rowCount = table.getChildrenCount();
            final TableAttr tableAttr = table.getTableAttr();
            if (widthMode == 1) {
                tableAttr.setSticky(true);
                for (int i = 0; i < rowCount; ++i) {
                    final TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        final TableCell cell = row.getCell(j);
                        cell.getFormat().setSpacing(cell.getPadding() * 100.0f / tableWidth);
                    }
                }
                tableAttr.setPrintable(true);
                tableAttr.setRightPad(100.0f);
                tableAttr.setMinWidth(0.0f);
            } else if (widthMode == 0) {
                tableAttr.setRightPad(0.0f);
                tableAttr.setSticky(false);
                for (int i = 0; i < rowCount; ++i) {
                    final TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        row.getCell(j).getFormat().setSpacing(0.0f);
                    }
                }
                tableAttr.setPrintable(false);
            } else {
                tableAttr.setSticky(false);
                for (int i = 0; i < rowCount; ++i) {
                    final TableRow row = table.getRow(i);
                    final int cellCount = row.getChildrenCount();
                    for (int j = 0; j < cellCount; ++j) {
                        final TableCell cell = row.getCell(j);
                        cell.getFormat().setSpacing(cell.getPadding());
                    }
                }
                tableAttr.setPrintable(false);
                tableAttr.setRightPad(0.0f);
            }
        }
    }

    /**
     * 按列分解选择中的单元格范围
     *
     * @param table Table holding the cells.
     * @param cellPositions Selected cell position grid.
     * @return Split range groups, or null if none.
     */
    private static int[][][] splitRangeIntoCells(final Table table,
                                                 final int[][] cellPositions) {
        final TableElement startCell = table.getCell(cellPositions[0][0], cellPositions[0][1]);
        final int range = cellPositions.length;
        int[][][] allCells;
        // A single-row selection is split into one group per cell. If it runs to the row's last
        // cell and covers more than one cell, that last cell is dropped and the caller's array is
        // changed to match. Example: a row of 5 cells with positions {r, 1, 4} gives groups
        // {r,1,1}, {r,2,2} and {r,3,3}.
        if (range == 1) {
            final int childCount = table.getRow(cellPositions[0][0]).getChildrenCount();
            final int endColumn = (cellPositions[0][2] == childCount - 1 && cellPositions[0][2] > cellPositions[0][1]) ? (childCount - 2) : cellPositions[0][2];
            cellPositions[0][2] = endColumn;
            final int i = cellPositions[0][1];
            final int j = cellPositions[0][2];
            // For a single cell, the input array itself is returned as the only group.
            if (j - i + 1 == 1) {
                return new int[][][]{cellPositions};
            }
            allCells = new int[j - i + 1][][];
            for (int k = j; k >= i; --k) {
                final int[][] cell = new int[1][3];
                cell[0][0] = cellPositions[0][0];
                cell[0][1] = k;
                cell[0][2] = k;
                allCells[k - i] = cell;
            }
        } else {
            final TableElement endCell = table.getCell(cellPositions[0][0], cellPositions[0][2]);
            int startIndex = startCell.getIndex();
            final int endIndex = endCell.getIndex();
            allCells = new int[endIndex - startIndex + 1][range][3];
            int firstSplitIndex = 0;
            // For each first-row cell whose start column lines up across all rows, scan right to
            // the nearest cell whose end column lines up and take that span as one group. After a
            // match the outer increment moves past the end cell, so groups never share cells.
            for (; startIndex <= endIndex; startIndex++) {
                final TableCell start = table.getCell(cellPositions[0][0], startIndex);
                if (isStartColumnAligned(table, cellPositions, start)) {
                    int lastIndex = startIndex;
                    while (true) {
                        // No aligned end was found before the last index. Resetting to lastIndex
                        // lets the outer increment end the loop.
                        if (startIndex > endIndex) {
                            startIndex = lastIndex;
                            break;
                        }
                        final TableCell end = table.getCell(cellPositions[0][0], startIndex);
                        if (isEndColumnAligned(table, cellPositions, end)) {
                            final int[][] singleArea = computeSpanBounds(table, cellPositions, start, end);
                            if (singleArea != null) {
                                allCells[firstSplitIndex] = singleArea;
                                ++firstSplitIndex;
                            }
                            break;
                        }
                        lastIndex = startIndex;
                        ++startIndex;
                    }
                }
            }
            // Null when no column-aligned span survives computeSpanBounds.
            if (firstSplitIndex == 0) {
                return null;
            }
            final int[][][] res = new int[firstSplitIndex][range][3];
            System.arraycopy(allCells, 0, res, 0, firstSplitIndex);
            return res;
        }
        return allCells;
    }

    /**
     *  复合单元格拆行
     * @param doc 文档
     * @param table 表格
     * @param cells 拆分后的单元格集合
     * @param cellWidth 单元格列数
     */
    private static void fillComposeCells(final Document2 doc, final Table table,
                                         final TableCell[][] cells, final int cellWidth) {
        // A single target column leaves every cell as it is.
        if(cellWidth == 1){
            return;
        }
        int range = cells.length;
        for(int i = 0; i < range; i++){
            //记录每个单元格分到的段落数
            int[] countNum;
            int paragraphCount;
            int startPosition;
            TableCell head = cells[i][0];
            if(head == null || head.isEmptyCell()){
                continue;
            }
            ComposeElement ce = (ComposeElement) head.getCellValue();
            // A head cell without a value ends the whole pass, so later rows are not split.
            if(ce == null){
                return;
            }

            //复制一份
            BasicRange sr = new BasicRange();
            ElementUtil.initRange(ce.getSheet(), sr, ce.getRowCount(), ce.getColumnCount());
            ComposeElement copy = ce.clone(ce.getSheet(), ce.getArea(), ce.getSheet(), sr.getArea(), 1, false);
            paragraphCount = head.getParagraphs().size();
            // Only a head cell with more than one paragraph is split. The copy's paragraphs are
            // handed out in consecutive runs from its first paragraph row, following the
            // per-column counts.
            if(paragraphCount > 1){
                DoorsSheet sheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
                startPosition = copy.getStartParaRow(doc);
                countNum = new int[cellWidth];
                for(int j = 0;j < cellWidth;j++){
                    countNum[j] = 0;
                }

                countNum = incrementCounts(countNum, paragraphCount, cellWidth);
                for(int k = 0;k < cellWidth;k++){
                    // A column given no paragraphs keeps its existing content.
                    if(countNum[k] == 0){
                        continue;
                    }
                    int elementAttrs = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);
                    //清除目标单元格原有内容
                    if(cells[i][k] != head){
                        long startOffset = cells[i][k].getStartOffset();
                        long endOffset = cells[i][k].getEndOffset();
                        // The head cell is never cleared, and an empty target needs no removal.
                        // The undo record is fired before the text is removed.
                        if(endOffset > startOffset){
                            if(doc.getUndoFlag()){
                                doc.fireUndoableEditUpdate(new CellInsertUndo(doc, startOffset,
                                        endOffset - startOffset, 1));
                            }
                            doc.removeOffset(startOffset, endOffset - startOffset, true);
                        }
                    }
                    ComposeElement element = new ComposeElement(sheet, startPosition, startPosition + countNum[k],
                            elementAttrs, (short) 10000);
                    startPosition += countNum[k];
                    cells[i][k].setCellValue(element);
                }
            }

        }
    }

    /**
     * Nothing happens when dx is 0, even if dy is not. The same holds for an empty array or when
     * canResizeCells refuses, and that check runs before the lock is taken.
     */
    public static void moveCellsByOffset(final Document2 document, final Table table,
                                         final TableCell[] cells, final float dx, final float dy) {
        if (dx == 0.0f) {
            return;
        }
        final int count = cells.length;
        if (count == 0) {
            return;
        }
        if (!TableRangeEditor.canResizeCells(table, cells, dx)) {
            return;
        }
        try {
            document.writeLock();
            final long startOffset = cells[0].getStartOffset();
            final long endOffset = cells[count - 1].getEndOffset();
            DocumentEvent evt = TableRangeEditor.createRangeEvent(document, startOffset,
                    endOffset - startOffset, 4);
            DocumentEvent undoEvt = null;
            if (document.getUndoFlag()) {
                undoEvt = TableRangeEditor.createRangeEvent(document, startOffset,
                        endOffset - startOffset, 4);
                document.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 9, 0));
            }
            // The collected positions are reused by every step. Merges are cleared on them before
            // resizing, the merged layout is captured after that clearing, and it is restored only
            // once the cells are resized. Empty columns are then removed and heights, width and
            // merge ranges updated before the closing undo record.
            int[][] rowColMap = TableRangeEditor.collectCellPositions(table, cells);
            TableRangeEditor.clearMergedCells(document, table, rowColMap, evt, undoEvt);
            int[][] mergedGrid = TableRangeEditor.collectMergedCells(table, rowColMap);
            TableRangeEditor.applyToRangeCells(document, table, rowColMap, evt, undoEvt);
            TableRangeEditor.resizeCellsInRanges(document, table, rowColMap, dx, dy, evt, undoEvt);
            TableRangeEditor.resetMergedCells(document, table, mergedGrid, evt, undoEvt);
            TableRangeEditor.removeEmptyColumns(document, table, evt, undoEvt, true);
            TableRangeEditor.updateRowHeight(table, dy);
            TableUtils.updateTableWidth(table, dy);
            TableRangeEditor.normalizeMergeRanges(document, table);
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
            }
            if (evt.getAreaDirectors() != null) {
                TableRangeEditor.fireTableEvent(document, table, evt);
            }
        } finally {
            document.writeUnlock();
        }
    }
}
