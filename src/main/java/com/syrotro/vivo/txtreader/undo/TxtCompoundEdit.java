/*
 * Groups several undoable edits into one unit. While the group is open, addEdit first tries to
 * merge a new edit into the last one, then to let it replace the last one, and otherwise appends
 * it. end closes the group: addEdit then refuses edits, and canUndo and canRedo can return true.
 * Undo walks the children from last to first and redo from first to last; both stop at the first
 * child that fails.
 */
package com.syrotro.vivo.txtreader.undo;

import androidx.annotation.NonNull;

import java.util.Enumeration;
import java.util.Vector;

public class TxtCompoundEdit extends TxtUndoableEdit
{
    /**
     * The group starts open; reset reopens it but keeps the edits already held.
     */
    protected boolean inProgress = true;
    protected Vector<TxtUndoableEdit> edits = new Vector<>(5);

    @Override
    public boolean addEdit(TxtUndoableEdit anEdit) {
        // Null or empty edits are refused, so addEdit never stores an empty edit.
        if (anEdit == null || anEdit.isEmpty()) {
            return false;
        }
        if (inProgress) {
            TxtUndoableEdit last = lastEdit();
            if (last != null) {
                if (last.addEdit(anEdit)) {
                    return true;
                }
                // If the new edit replaces the last one, the old edit is killed and removed before
                // the new one is appended.
                if (anEdit.replaceEdit(last)) {
                    (edits.get(edits.size() - 1)).die();
                    edits.removeElementAt(edits.size() - 1);
                }
            }

            edits.addElement(anEdit);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canRedo() {
        return (!isInProgress()) && super.canRedo();
    }

    @Override
    public boolean canUndo() {
        return (!isInProgress()) && super.canUndo();
    }

    public void end() {
        if (edits != null) {
            // Trimming frees spare capacity, since addEdit refuses further edits once the group is
            // closed.
            edits.trimToSize();
        }
        inProgress = false;
    }

    /**
     * Skips both the open check and merging; an edit put at the front is undone last and redone
     * first.
     */
    public boolean insertEdit(TxtUndoableEdit anEdit) {
        if (anEdit == null || anEdit.isEmpty()) {
            return false;
        }

        edits.insertElementAt(anEdit, 0);
        return true;
    }

    @Override
    public boolean isEmpty() {
        return edits == null || edits.size() == 0;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public TxtUndoableEdit lastEdit() {
        int count;
        if (edits != null) {
            count = edits.size();
        } else {
            count = 0;
        }

        // Returns null when no edits are held.
        return count < 1 ? null : edits.get(count - 1);
    }

    @Override
    public boolean redo() {
        // The base class decides first whether redo is allowed; if not, no child is touched.
        if (!super.redo()) {
            return false;
        }

        Enumeration<TxtUndoableEdit> enu = edits.elements();
        TxtUndoableEdit edit;
        while (enu.hasMoreElements()) {
            edit = enu.nextElement();
            if (edit != null) {
                // Children already redone stay redone when a later child fails.
                if (!edit.redo()) return false;
            }
        }
        return true;
    }

    public void reset() {
        inProgress = true;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString() + " inProgress: " + inProgress + " edits: " + edits;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }

        int size = edits.size();
        TxtUndoableEdit edit;
        // The index bound check skips positions past the current size, and going in reverse undoes
        // later edits first.
        while (--size >= 0) {
            if (edits != null && size < edits.size()) {
                edit = edits.get(size);
                if (edit != null) {
                    if (!edit.undo()) return false;
                }
            }
        }
        return true;
    }

}
