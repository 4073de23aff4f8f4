/*
 * Holds a list of cell ranges with their owning CellItem and a sheet ID, and reports the smallest
 * starting row and column across the ranges. Cloning deep-copies the ranges through
 * SheetUtils.deepCopy and clones the owner.
 */
package app.range.store;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.ss.model.data.CellItem;

import java.util.Vector;

public class RangeSelection implements CellAttributeSet {
    private Vector<BasicRange> ranges;
    private CellItem owner;
    private int sheetId;

    public RangeSelection(Vector<BasicRange> ranges, CellItem owner, int sheetId) {
        this.ranges = ranges;
        this.owner = owner;
        this.sheetId = sheetId;
    }

    public Vector<BasicRange> getRanges() {
        return ranges;
    }

    public CellItem getOwner() {
        return owner;
    }

    /**
     * Smallest c0 over all ranges; an empty list returns Integer.MAX_VALUE.
     */
    public int minColumn() {
        int column = Integer.MAX_VALUE;
        for (BasicRange range : ranges) {
            if (range.c0() < column) {
                column = range.c0();
            }
        }
        return column;
    }

    @Override
    public Object clone() {
        Vector<BasicRange> newRanges = (Vector<BasicRange>) SheetUtils.deepCopy(ranges);
        CellItem ownerClone = (CellItem) owner.clone();
        return new RangeSelection(newRanges, ownerClone, sheetId);
    }

    /**
     * Same scan over r0, also returning Integer.MAX_VALUE when there are no ranges.
     */
    public int minRow() {
        int row = Integer.MAX_VALUE;
        for (BasicRange range : ranges) {
            if (range.r0() < row) {
                row = range.r0();
            }
        }
        return row;
    }
}
