package emo.doors.undo;

import java.util.Vector;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * An edit made of edits. While in progress it takes edits in (addEdit, insertEdit); end closes it.
 * undo undoes the parts last to first, redo redoes them first to last; a closed compound can be
 * undone only when it is done, and the other way round.
 * <p>
 * A new edit is first offered to the last part (addEdit); when that refuses, the new edit may
 * replace the last part (replaceEdit), else it is appended.
 */
public class ECompoundEdit extends EAbstractUndoableEdit {

    private static final long serialVersionUID = 1L;

    protected Vector edits = new Vector();

    protected boolean inProgress = true;

    public ECompoundEdit() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean addEdit(UndoEdit2 anEdit) {
        if (!inProgress || anEdit == null) {
            return false;
        }
        UndoEdit2 last = lastEdit();
        if (last == null) {
            edits.addElement(anEdit);
        } else if (!last.addEdit(anEdit)) {
            if (anEdit.replaceEdit(last)) {
                edits.removeElementAt(edits.size() - 1);
            }
            edits.addElement(anEdit);
        }
        return true;
    }

    /** Puts anEdit before every part, so that it is undone last and redone first. */
    @SuppressWarnings("unchecked")
    public boolean insertEdit(UndoEdit2 anEdit) {
        if (!inProgress || anEdit == null) {
            return false;
        }
        edits.insertElementAt(anEdit, 0);
        return true;
    }

    /** Closes the compound: it takes no more edits and can now be undone. */
    public void end() {
        inProgress = false;
    }

    /** Opens a closed compound again so that more edits can be added. */
    public void reset() {
        inProgress = true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public boolean isEmpty() {
        return edits.isEmpty();
    }

    public Vector getEdits() {
        return edits;
    }

    protected UndoEdit2 lastEdit() {
        int n = edits.size();
        return n > 0 ? (UndoEdit2) edits.elementAt(n - 1) : null;
    }

    @Override
    public boolean canUndo() {
        return !inProgress && super.canUndo();
    }

    @Override
    public boolean canRedo() {
        return !inProgress && super.canRedo();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = edits.size() - 1; i >= 0; i--) {
            ((UndoEdit2) edits.elementAt(i)).undo();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        int n = edits.size();
        for (int i = 0; i < n; i++) {
            ((UndoEdit2) edits.elementAt(i)).redo();
        }
        return true;
    }

    /** Kills the parts last to first, then this edit. */
    @Override
    public void die() {
        for (int i = edits.size() - 1; i >= 0; i--) {
            ((UndoEdit2) edits.elementAt(i)).die();
        }
        super.die();
    }

    @Override
    public void clear() {
        super.clear();
        edits.removeAllElements();
    }

    /** Significant when any part is. */
    @Override
    public boolean isSignificant() {
        for (int i = 0; i < edits.size(); i++) {
            if (((UndoEdit2) edits.elementAt(i)).isSignificant()) {
                return true;
            }
        }
        return false;
    }

    /** Its own name when one is set, else the name of the last part. */
    @Override
    public String getPresentationName() {
        if (presentationName != null) {
            return presentationName;
        }
        UndoEdit2 last = lastEdit();
        return last != null ? last.getPresentationName() : super.getPresentationName();
    }

    @Override
    public void doActionForRemoveEdit() {
        for (int i = 0; i < edits.size(); i++) {
            ((UndoEdit2) edits.elementAt(i)).doActionForRemoveEdit();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " inProgress: " + inProgress + " edits: " + edits;
    }
}
