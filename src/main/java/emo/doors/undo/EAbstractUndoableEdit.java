package emo.doors.undo;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * Base of the engine's single edits. The done and alive state and the undo and redo steps come
 * from UndoEdit2; a subclass overrides undo and redo, calls them first and changes its model only
 * when they return true. Unlike a plain UndoEdit2, such an edit can be undone only when done and
 * redone only when undone.
 */
public abstract class EAbstractUndoableEdit extends UndoEdit2 {

    private static final long serialVersionUID = 1L;

    public EAbstractUndoableEdit() {
    }

    @Override
    public boolean canUndo() {
        return alive && hasBeenDone;
    }

    @Override
    public boolean canRedo() {
        return alive && !hasBeenDone;
    }
}
