package emo.simpletext.model.undo;

/**
 * Base of the table model's edits (emo.table.model.undo). Such an edit keeps no done state of its
 * own: the document hands it to the undo manager, which puts it into the active compound edit (or
 * kills it), and the compound's done state decides whether an undo or a redo comes next. So either
 * step may be taken while the edit is alive: a subclass checks canUndo() or canRedo() before it
 * changes its model and does not call undo() or redo() here.
 */
public abstract class BaseUndo extends UndoEdit2 {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean canUndo() {
        return alive;
    }

    @Override
    public boolean canRedo() {
        return alive;
    }
}
