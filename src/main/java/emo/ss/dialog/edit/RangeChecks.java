/*
 * Tells whether a range covers one cell, meaning equal start and end row and equal start and end
 * column, and whether a vector holds exactly one such range; null or any other size gives false.
 */
package emo.ss.dialog.edit;

import emo.doors.BasicRange;

import java.util.Vector;

public class RangeChecks {

    public static boolean isSingleCell(BasicRange range) {
        boolean singleRow = (range.getEndRow() == range.getStartRow());
        boolean singleCol = (range.getEndColumn() == range.getStartColumn());
        return singleRow && singleCol;
    }

    public static boolean isSingleCellList(Vector vector) {
        if (vector == null)
            return false;
        int size = vector.size();
        if (size > 1 || size == 0)
            return false;
        BasicRange range = (BasicRange) vector.get(0);
        return RangeChecks.isSingleCell(range);
    }

}
