package emo.wp.funcs.linkrange;

import emo.doors.DoorsSheet;
import emo.interfaces.ss.LinkRangeModel;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo step of a linked sheet range's value in the document's aux sheet (row 86, one column per
 * link). Made with the value, it records a removal (the cell was just cleared): undo puts the value
 * back, redo clears it again. Made without, it records an addition (the value was just stored):
 * undo takes it out, redo stores it again.
 */
public class LinkRangeValueAddOrDelEdit extends UndoEdit2 {

    private static final int ROW = 86;

    private LinkRangeModel value;
    private final int column;
    private DoorsSheet auxSheet;
    private final boolean added;

    /** The value at column was removed. */
    public LinkRangeValueAddOrDelEdit(LinkRangeModel value, int column, DoorsSheet auxSheet) {
        this.value = value;
        this.column = column;
        this.auxSheet = auxSheet;
        this.added = false;
    }

    /** A value was stored at column (it is read from the sheet now). */
    public LinkRangeValueAddOrDelEdit(int column, DoorsSheet auxSheet) {
        Object stored = auxSheet.getCellObject(ROW, column);
        this.value = stored instanceof LinkRangeModel ? (LinkRangeModel) stored : null;
        this.column = column;
        this.auxSheet = auxSheet;
        this.added = true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        auxSheet.modifyCellObject(ROW, column, added ? null : value);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        auxSheet.modifyCellObject(ROW, column, added ? value : null);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        value = null;
        auxSheet = null;
    }
}
