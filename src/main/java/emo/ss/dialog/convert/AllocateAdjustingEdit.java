/*
 * Records an undoable adjustment of each listed sheet's row object that holds ranges and fixed
 * cells. The constructor snapshots the ranges and cells of every sheet, applies the adjustment
 * through FormulaAdjusting by rewriting the book's row objects, then snapshots again. Undo and
 * redo write the old or new snapshot back into the book. The four lists are indexed in step with
 * sheetIds, so entry i of each belongs to sheet sheetIds[i].
 */
package emo.ss.dialog.convert;

import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.model.FormulaAdjusting;

import java.util.ArrayList;
import java.util.Vector;

public class AllocateAdjustingEdit extends EAbstractUndoableEdit {

    private int[] sheetIds;
    private int arrayLength;
    private int insertType;
    private SpreadsheetBook book;
    private FormulaAdjusting formulaAdjusting;
    private ArrayList oldRangeArray, oldFixedArray, newRangeArray, newFixedArray;

    /**
     * Order matters: the old snapshot must be taken before processAllocation changes the book and
     * the new one after, otherwise undo and redo would restore the same state.
     */
    public AllocateAdjustingEdit(SpreadsheetBook book, int[] sheetIds, int insertType, FormulaAdjusting formulaAdjusting) {
        this.book = book;
        this.sheetIds = sheetIds;
        this.insertType = insertType;
        this.formulaAdjusting = formulaAdjusting;

        arrayLength = sheetIds.length;
        oldRangeArray = new ArrayList(arrayLength);
        oldFixedArray = new ArrayList(arrayLength);
        newRangeArray = new ArrayList(arrayLength);
        newFixedArray = new ArrayList(arrayLength);
        getAllocateArray(true);
        processAllocation();
        getAllocateArray(false);
    }

    //获取衍射单元和定位单元
    private void getAllocateArray(boolean isOld) {
        // A sheet whose unit lookup gives null or an empty int array gets two empty Vectors, so
        // index i in each list still lines up with sheetIds[i]; add(i, ...) appends here because
        // each list grows by one per pass.
        for (int i = 0; i < arrayLength; i++) {
            //衍射单元
            Object refReal = book.getDoorsUnit(sheetIds[i], 210, 12);
            if (refReal == null || (refReal instanceof int[] && ((int[]) refReal).length == 0)) {
                if (isOld) {
                    oldRangeArray.add(i, new Vector());
                    oldFixedArray.add(i, new Vector());
                } else {
                    newRangeArray.add(i, new Vector());
                    newFixedArray.add(i, new Vector());
                }
                continue;
            }
            // The first element of the unit's int array selects the row object; slot 0 holds its
            // ranges and slots 3, 4 and 5 hold parallel row, column and value arrays.
            Object[] obj = book.getDoorsRowObject(sheetIds[i], ((int[]) refReal)[0]);
            BasicRange[] range = (BasicRange[]) obj[0];
            Vector vector = new Vector();
            for (int j = 0; j < range.length; j++) {

                // Fresh BasicRange copies mean the snapshot shares no range objects with the
                // book's row object.
                vector.addElement(new BasicRange(range[j].getStartRow(), range[j].getStartColumn(), range[j].getEndRow(), range[j].getEndColumn()));
            }
            //定位单元
            Vector v1 = new Vector();
            int[] row = (int[]) obj[3];
            int[] col = (int[]) obj[4];
            double[] value = (double[]) obj[5];
            for (int j = 0; j < row.length; j++) {
                v1.addElement(new CellAddress2(row[j], col[j], value[j]));
            }

            if (isOld) {
                oldRangeArray.add(i, vector);
                oldFixedArray.add(i, v1);
            } else {
                newRangeArray.add(i, vector);
                newFixedArray.add(i, v1);
            }
        }
    }

    //衍射单元缩放处理
    private void adjustAllocation(Vector vector, Vector v) {
        //对单元进行裁减
        int size = vector.size();
        // Each pass walks backwards so removing element i does not shift the elements still to be
        // visited; ranges for which isChangeAddress returns false for this insertType are dropped.
        for (int i = size - 1; i >= 0; i--) {
            BasicRange basicRange = (BasicRange) vector.elementAt(i);
            boolean isChange = formulaAdjusting.isChangeAddress(insertType, basicRange);
            if (!isChange) {
                vector.remove(i);
            }
        }

        //对定位单元进行裁减并设定偏移位置和新的公式
        size = v.size();
        for (int i = size - 1; i >= 0; i--) {
            CellAddress2 cellAddress2 = (CellAddress2) v.elementAt(i);
            // Each fixed cell is wrapped as a one-cell range so the same isChangeAddress test
            // applies to it.
            BasicRange basicRange = new BasicRange(cellAddress2.getRow(), cellAddress2.getColumn(), cellAddress2.getRow(), cellAddress2.getColumn());
            boolean isChange = formulaAdjusting.isChangeAddress(insertType, basicRange);
            if (!isChange) {
                v.remove(i);
            }
            // The position is copied from the range's start after the test, and this runs whether
            // or not the cell was just removed from v.
            cellAddress2.setPosition(basicRange.getStartRow(), basicRange.getStartColumn());
        }

        //遍历定位单元集合,若某个定位单元在衍射单元中不能找到,则删除该定位单元
        size = v.size();
        // The last pass keeps only cells lying inside some remaining range; for example a cell at
        // row 3, column 2 survives if a range covers rows 1 to 5 and columns 0 to 4.
        for (int i = size - 1; i >= 0; i--) {
            CellAddress2 cellAddress2 = (CellAddress2) v.elementAt(i);
            boolean isChange = isInVector(cellAddress2.getRow(), cellAddress2.getColumn(), vector);
            if (!isChange) {
                v.remove(i);
            }
        }
    }

    /**
     * Bounds are inclusive on both ends, and an empty vector gives false.
     */
    private boolean isInVector(int row, int col, Vector vector) {
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            BasicRange basicRange = (BasicRange) vector.elementAt(i);
            if (row >= basicRange.getStartRow() && row <= basicRange.getEndRow()
                    && col >= basicRange.getStartColumn() && col <= basicRange.getEndColumn()) {
                return true;
            }
        }
        return false;
    }

    //衍射单元处理逻辑
    private void processAllocation() {
        // Unlike getAllocateArray, the vector here holds the row object's own range instances
        // rather than copies.
        for (int i = 0; i < arrayLength; i++) {
            Object refReal = book.getDoorsUnit(sheetIds[i], 210, 12);
            if (refReal == null || (refReal instanceof int[] && ((int[]) refReal).length == 0)) {
                continue;
            }
            Object[] obj = book.getDoorsRowObject(sheetIds[i], ((int[]) refReal)[0]);
            BasicRange[] range = (BasicRange[]) obj[0];
            Vector vector = new Vector();
            for (int j = 0; j < range.length; j++) {
                vector.add(range[j]);
            }
            Vector v1 = new Vector();
            int[] row = (int[]) obj[3];
            int[] col = (int[]) obj[4];
            double[] value = (double[]) obj[5];
            for (int j = 0; j < row.length; j++) {
                v1.add(new CellAddress2(row[j], col[j], value[j]));
            }

            adjustAllocation(vector, v1);
            // The arrays are rebuilt at the trimmed size, and modifyRowObject stores the changed
            // row object back under the same row index.
            obj[0] = vector.toArray(new BasicRange[vector.size()]);
            row = new int[v1.size()];
            col = new int[v1.size()];
            value = new double[v1.size()];
            for (int j = 0; j < v1.size(); j++) {
                CellAddress2 cellAddress2 = (CellAddress2) v1.elementAt(j);
                row[j] = cellAddress2.getRow();
                col[j] = cellAddress2.getColumn();
                value[j] = cellAddress2.getValue();
            }
            obj[3] = row;
            obj[4] = col;
            obj[5] = value;
            book.modifyRowObject(sheetIds[i], ((int[]) refReal)[0], obj);
        }
    }

    //设置衍射单元和定位单元
    private void setArray(boolean isOld) {
        // true selects the snapshot taken before the adjustment, false the one taken after.
        ArrayList rangeArray = isOld ? oldRangeArray : newRangeArray;
        ArrayList fixedArray = isOld ? oldFixedArray : newFixedArray;
        setArrayToCell(rangeArray, fixedArray);
    }

    private void setArrayToCell(ArrayList rangeArray, ArrayList fixedArray) {
        BasicRange[] range = null;
        int row[] = null;
        int col[] = null;
        double value[] = null;

        // For each sheet the stored vectors are turned back into arrays; an empty vector writes
        // zero-length arrays, and sheets whose unit lookup finds nothing are skipped without
        // writing.
        for (int i = 0; i < arrayLength; i++) {
            Object obj = rangeArray.get(i);
            if (obj != null) {
                Vector vector = (Vector) obj;
                int size = vector.size();
                range = new BasicRange[size];
                for (int j = 0; j < size; j++) {
                    range[j] = (BasicRange) vector.elementAt(j);
                }
            }

            obj = fixedArray.get(i);
            if (obj != null) {
                Vector vector = (Vector) obj;
                int size = vector.size();
                row = new int[size];
                col = new int[size];
                value = new double[size];
                for (int j = 0; j < size; j++) {
                    CellAddress2 cellAddress2 = (CellAddress2) vector.elementAt(j);
                    row[j] = cellAddress2.getRow();
                    col[j] = cellAddress2.getColumn();
                    value[j] = cellAddress2.getValue();
                }
            }

            Object refReal = book.getDoorsUnit(sheetIds[i], 210, 12);
            if (refReal == null || (refReal instanceof int[] && ((int[]) refReal).length == 0)) {
                continue;
            }

            Object[] rowObject = book.getDoorsRowObject(sheetIds[i], ((int[]) refReal)[0]);
            rowObject[0] = range;
            rowObject[3] = row;
            rowObject[4] = col;
            rowObject[5] = value;
            book.modifyRowObject(sheetIds[i], ((int[]) refReal)[0], rowObject);
        }

    }

    @Override
    public boolean redo() {
        // The inherited redo runs first, then the after-adjustment snapshot is written; undo
        // mirrors this with the earlier snapshot.
        super.redo();
        setArray(false);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        setArray(true);
        return true;
    }

}
