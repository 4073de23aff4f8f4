/*
 * Undo record that passes the stored table and offsets to TableRangeEditor.removeCellBorders; undo
 * and redo make exactly the same call, gated by canUndo or canRedo.
 */
package emo.table.model.undo;

import app.table.model.Table;
import emo.simpletext.model.undo.UndoEdit2;
import emo.table.model.TableRangeEditor;

public class OffsetsEdit extends UndoEdit2 {

    private Table table;
    private long[] offsets;

    public OffsetsEdit(Table table, long[] offsets) {
        this.table = table;
        this.offsets = offsets;
    }

    private void applyOffsets() {
        TableRangeEditor.removeCellBorders(table, offsets);
    }

    @Override
    public void die() {
        // Afterwards the edit must not be replayed.
        table = null;
        offsets = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            applyOffsets();
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            applyOffsets();
            return true;
        }
        return false;
    }

}
