/*
 * Undo record for a block shift on a Worksheet: inserting or deleting whole rows, whole columns,
 * or a range whose neighbours move up, down, left or right. The constructor snapshots cloned cells
 * of the range before the change (removed) and after it (added); a null range means that side did
 * not exist. Undo calls replaceRange with the snapshots swapped, so a deletion is undone by
 * inserting and refilling the saved cells, and redo repeats the insert or delete without writing
 * cells. The bound and origin fields are shared state written by getCells.
 */
package emo.table.model.undo;

import emo.commonkit.CellFactory;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

import java.lang.reflect.Array;

public class RangeValueEdit extends EAbstractUndoableEdit {

    /**
     * 是否是垂直移动，行插入或删除,否则为水平移动，列插入或删除
     */
    private boolean isVertical;
    private int params;

    /**
     * 区域移动(缩放)的操作
     *
     * @param max        移动前的区域
     * @param max1       移动后的区域，如果是删除，为null，否则缩放前后的区域之值不一定相同
     * @param isVertical 是否是垂直移动
     */
    public RangeValueEdit(Worksheet sheet, BasicRange max, BasicRange max1, boolean isVertical) {
        this(sheet, max, max1, isVertical, 0);
    }

    public RangeValueEdit(Worksheet sheet, BasicRange max, BasicRange max1, boolean isVertical, int params) {
        this.sheet = sheet;
        // getCells writes the bound fields, so when max1 is given its bounds replace those of max
        // and are the ones replaceRange uses; when max1 is null the bounds of max remain.
        this.removed = getCells(max);
        this.added = getCells(max1);
        // A given range that holds no data still gets an empty 0 by 0 array, so null keeps meaning
        // only that no range was given, which replaceRange reads as delete or insert.
        if (max != null && removed == null) { // 范围大小为0

            removed = (CellModel[][]) Array.newInstance(CellModel.class, 0, 0);
        }
        if (max1 != null && added == null) {
            added = (CellModel[][]) Array.newInstance(CellModel.class, 0, 0);
        }
        this.isVertical = isVertical;
        this.params = params;
    }

    private void clear(CellModel[][] cells) {
        if (cells == null) return;
        int rowLength = cells.length;
        int columnLength;
        for (int i = 0; i < rowLength; i++) {
            columnLength = cells[i].length;
            for (int j = 0; j < columnLength; j++) {
                // Shared cells are left in place; only the others are released.
                if (!CellFactory.isShared(cells[i][j])) cells[i][j] = null;
            }
        }
    }

    private CellModel[][] getCells(BasicRange max) {
        if (max == null) return null;
        // 获取区域内的单元格数据
        int maxStartRow = max.getStartRow();
        this.startRow = maxStartRow;
        int maxStartCol = max.getStartColumn();
        this.startColumn = maxStartCol;
        int maxEndRow = max.getEndRow();
        this.endRow = maxEndRow;
        int maxEndCol = max.getEndColumn();
        this.endColumn = maxEndCol;

        // minRow and minCol are the origin for reading and writing cells. Each is the start, or -1
        // when the range spans all 65536 rows or all 16384 columns.
        this.minRow = maxEndRow - startRow + 1 == 65536 ? -1 : startRow;
        this.minCol = endColumn - startColumn + 1 == 16384 ? -1 : startColumn;

        int maxRowCount, maxColumnCount;
        // A single cell is read as it is. Larger ranges are first clipped to the sheet's data:
        // rows 10 to 20 with getMaxRow returning 15 end at row 14, and a range that starts past
        // the data yields null.
        if (maxStartRow == maxEndRow && maxStartCol == maxEndCol) { // 单个单元格
            maxRowCount = 1;
            maxColumnCount = 1;
        } else {
            maxEndRow = Math.min(sheet.getMaxRow(maxStartCol, maxEndCol) - 1, maxEndRow);
            if (startRow > maxEndRow) {
                return null;
            }
            maxEndCol = Math.min(sheet.getMaxDataColumn() - 1, maxEndCol);
            if (startColumn > maxEndCol) {
                return null;
            }
            maxRowCount = maxEndRow - minRow + 1;
            maxColumnCount = maxEndCol - minCol + 1;
        }
        CellModel[][] cells = (CellModel[][]) Array.newInstance(CellModel.class, maxRowCount, maxColumnCount);
        DoorsSheet auxSheet = sheet.getAuxSheet();
        for (int i = 0; i < maxRowCount; i++) {
            for (int j = 0; j < maxColumnCount; j++) {
                CellModel cell = sheet.getCell(minRow + i, minCol + j);
                if (cell != null) {
                    // Each non-null cell is stored as a clone made against the aux sheet; empty
                    // positions stay null.
                    cells[i][j] = (CellModel) cell.clone(auxSheet, -1, auxSheet, -1, 0, false);
                }
            }
        }
        return cells;
    }

    private void replaceRange(CellModel[][] old, CellModel[][] new1, boolean isVertical, int params, boolean addCell) {
        // 新位置删除指定行数或列数
        int row = endRow - startRow + 1;
        int col = endColumn - startColumn + 1;
        // No target snapshot means delete. A width of 16384 columns deletes whole rows, a height
        // of 65536 rows deletes whole columns, and otherwise the range is removed with cells
        // shifting up or left depending on isVertical. For rows 5 to 7 across all columns, this
        // deletes 3 rows at row 5.
        if (new1 == null) {
            if (col == 16384) {
                sheet.deleteRows(startRow, row);
            } else if (row == 65536) {
                sheet.deleteColumns(startColumn, col);
            } else if (isVertical) {
                sheet.deleteRangeShiftToUp(startRow, startColumn, row, col);
            } else {
                sheet.deleteRangeShiftToLeft(startRow, startColumn, row, col);
            }
        } else {
            // An insert runs only when there was no old snapshot, and its branches mirror the
            // delete. Cells are written back only when addCell is set, as undo does.
            if (old == null) {
                if (col == 16384) {
                    sheet.insertRows(startRow, row);
                } else if (row == 65536) {
                    sheet.insertColumns(startColumn, col);
                } else if (isVertical) {
                    sheet.insertRangeShiftToDown(startRow, startColumn, row, col);
                } else {
                    sheet.insertRangeShiftToRight(startRow, startColumn, row, col);
                }
                if (addCell) {
                    setRangeCell(new1, new1, params);
                }
            }
        }

    }

    /**
     * Writes the snapshot at minRow, minCol, cloning each cell again rather than handing over the
     * snapshot's own object. Null entries clear any cell already there. Every row is walked with
     * the width of the first row, and params is passed on to setCell.
     */
    private void setRangeCell(CellModel[][] new1, CellModel[][] old, int params) {
        if (new1 == null || old == null) return;
        int rowLength;
        if (new1 != null) {
            rowLength = new1.length;
        } else {
            rowLength = 0;
        }
        if (rowLength == 0) return;
        int columnLength;
        if (new1 != null) {
            columnLength = new1[0].length;
        } else {
            columnLength = 0;
        }
        for (int i = 0; i < rowLength; i++) {
            for (int j = 0; j < columnLength; j++) {
                if (new1[i][j] != null) {
                    sheet.setCell(minRow + i, minCol + j, (CellModel) new1[i][j].clone(sheet.getAuxSheet(), -1, sheet.getAuxSheet(), -1, 0, false), params);
                } else if (sheet.getCell(minRow + i, minCol + j) != null) {
                    sheet.setCell(minRow + i, minCol + j, null, params);
                }

            }
        }
    }

    private CellModel[][] removed;
    private CellModel[][] added;
    private Worksheet sheet;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    private int minRow;
    private int minCol;

    @Override
    public void clear() {
        // After the base class clear, releases the sheet and the non-shared snapshot cells.
        super.clear();
        sheet = null;
        clear(added);
        clear(removed);
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        replaceRange(removed, added, isVertical, params, false);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Undo swaps the snapshots. After a deletion, added is null and removed is not, so the
        // rows or range are inserted again and the saved cells are refilled.
        replaceRange(added, removed, isVertical, params, true);
        return true;
    }
}
