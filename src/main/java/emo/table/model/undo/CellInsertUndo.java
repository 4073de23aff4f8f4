package emo.table.model.undo;

import doc.model.api.Document2;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 * Undo step for the document offsets a table edit inserts (operation 0) or removes (operation 1)
 * for cells: undo takes back the change, redo makes it again. It is recorded before the offsets
 * change, as OffsetUndo is; the cells' content has undo steps of its own.
 */
public class CellInsertUndo extends EAbstractUndoableEdit {

    private Document2 doc;
    private final long offset;
    private final long length;
    /** 0 offsets were inserted, 1 offsets were removed. */
    private final int operation;

    public CellInsertUndo(Document2 doc, long offset, long length, int operation) {
        this.doc = doc;
        this.offset = offset;
        this.length = length;
        this.operation = operation;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(operation != 0);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(operation == 0);
        return true;
    }

    /** Inserts the offsets (insert) or removes them, under the write lock with position tracking off. */
    private void apply(boolean insert) {
        try {
            doc.writeLock();
            doc.getPM().setTracking(false);
            if (insert) {
                doc.insertOffset(offset, length, true);
            } else {
                doc.removeOffset(offset, length, true);
            }
        } finally {
            doc.getPM().setTracking(true);
            doc.writeUnlock();
        }
    }

    @Override
    public void die() {
        super.die();
        doc = null;
    }
}
