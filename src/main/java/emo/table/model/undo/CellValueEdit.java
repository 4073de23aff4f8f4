/*
 * Records one cell's value change so it can be undone and redone: undo writes oldValue back and
 * redo writes newValue, each through setValueRaw while the document's write lock is held. canUndo
 * and canRedo from the base class decide whether either runs.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import app.table.model.TableCell;
import emo.simpletext.model.undo.UndoEdit2;

public class CellValueEdit extends UndoEdit2 {

    private TableCell cell;
    private Object oldValue;
    private Object newValue;

    public CellValueEdit(TableCell cell, Object oldValue, Object newValue) {
        this.cell = cell;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    private void undoOrRedo(boolean isUndo) {
        Document2 document = cell.getDocument();
        try {
            document.writeLock();
            Object cellValue = isUndo ? oldValue : newValue;
            cell.setValueRaw(cellValue);
        } finally {
            document.writeUnlock();
        }
    }

    @Override
    public void die() {
        // Drops every reference, so the edit must not be undone or redone afterwards.
        cell = null;
        oldValue = null;
        newValue = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            undoOrRedo(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            undoOrRedo(true);
            return true;
        }
        return false;
    }

}
