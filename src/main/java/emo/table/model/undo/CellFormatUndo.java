package emo.table.model.undo;

import app.table.model.TableCell;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 * Undo step of clearing a cell's style (TableRangeEditor.clearCellStyle): the cell's italic flag
 * and alignment before and after. Undo puts the old values back, redo the new ones.
 */
public class CellFormatUndo extends EAbstractUndoableEdit {

    private TableCell cell;
    private final boolean oldItalic;
    private final boolean newItalic;
    private final int oldAlign;
    private final int newAlign;

    public CellFormatUndo(TableCell cell, boolean oldItalic, boolean newItalic, int oldAlign, int newAlign) {
        this.cell = cell;
        this.oldItalic = oldItalic;
        this.newItalic = newItalic;
        this.oldAlign = oldAlign;
        this.newAlign = newAlign;
    }

    private void apply(boolean italic, int align) {
        if (cell != null && cell.getFormat() != null) {
            cell.getFormat().setItalic(italic);
            cell.getFormat().setAlign(align);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldItalic, oldAlign);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newItalic, newAlign);
        return true;
    }

    @Override
    public void die() {
        super.die();
        cell = null;
    }
}
