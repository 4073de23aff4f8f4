package emo.wp.funcs.linkrange;

import emo.commonobj.style.ObjectSize;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo step of a linked range's frame info (its position and size) in the document's aux sheet
 * (row 90, at the index the range value keeps under ext attribute 32713). Type 0 records a removal
 * (undo puts the info back, redo clears it), type 1 an addition (undo clears, redo puts it back).
 */
public class LRInfoAddOrDelEdit extends UndoEdit2 {

    private static final int ROW = 90;

    private ObjectSize info;
    private final int index;
    private DoorsSheet auxSheet;
    private final int type;

    /** The info at index was removed. */
    public LRInfoAddOrDelEdit(ObjectSize info, int index, DoorsSheet auxSheet) {
        this(info, index, auxSheet, 0);
    }

    public LRInfoAddOrDelEdit(ObjectSize info, int index, DoorsSheet auxSheet, int type) {
        this.info = info;
        this.index = index;
        this.auxSheet = auxSheet;
        this.type = type;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        auxSheet.modifyCellObject(ROW, index, type == 1 ? null : info);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        auxSheet.modifyCellObject(ROW, index, type == 1 ? info : null);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        info = null;
        auxSheet = null;
    }
}
