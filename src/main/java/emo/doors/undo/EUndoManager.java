package emo.doors.undo;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * The undo list. It stays in progress: every added edit goes after the last done one (the edits
 * that could be redone are dropped first), and indexOfNextAdd marks where the done edits end. When
 * the list grows past the limit, the edits furthest from that mark are dropped.
 */
public class EUndoManager extends ECompoundEdit {

    private static final long serialVersionUID = 1L;

    /** Undo levels when none are given. */
    public static final int DEFAULT_LIMIT = 100;

    protected int limit;

    protected int indexOfNextAdd;

    /** 1 between startUndo and endUndo, -1 between startRedo and endRedo, else 0. */
    private int undoRedoState;

    public EUndoManager() {
        this(DEFAULT_LIMIT);
    }

    /** A limit of 0 or less gives DEFAULT_LIMIT. */
    public EUndoManager(int limit) {
        this(limit, 0);
    }

    /** capacity is how many edits the list makes room for at once. */
    public EUndoManager(int limit, int capacity) {
        this.limit = limit <= 0 ? DEFAULT_LIMIT : limit;
        if (capacity > 0) {
            edits.ensureCapacity(capacity);
        }
    }

    public synchronized int getLimit() {
        return limit;
    }

    /** Drops every edit; a limit of 0 or less keeps any number. */
    public synchronized void setLimit(int l) {
        discardAllEdits();
        limit = l;
    }

    public synchronized int getIndexOfNextAdd() {
        return indexOfNextAdd;
    }

    public synchronized void discardAllEdits() {
        for (int i = 0; i < edits.size(); i++) {
            UndoEdit2 e = (UndoEdit2) edits.elementAt(i);
            e.doActionForRemoveEdit();
            e.die();
        }
        edits.removeAllElements();
        indexOfNextAdd = 0;
    }

    /** Removes the edits from..to (inclusive), killing them, and moves the mark to match. */
    protected void trimEdits(int from, int to) {
        if (from > to) {
            return;
        }
        for (int i = Math.min(to, edits.size() - 1); i >= from && i >= 0; i--) {
            UndoEdit2 e = (UndoEdit2) edits.elementAt(i);
            e.doActionForRemoveEdit();
            e.die();
            edits.removeElementAt(i);
        }
        if (indexOfNextAdd > to) {
            indexOfNextAdd -= to - from + 1;
        } else if (indexOfNextAdd >= from) {
            indexOfNextAdd = from;
        }
    }

    /** Keeps at most limit edits, centred on the mark as far as the list allows. */
    protected void trimForLimit() {
        if (limit <= 0) {
            return;
        }
        int size = edits.size();
        if (size > limit) {
            int keepFrom = indexOfNextAdd - 1 - limit / 2;
            int keepTo = indexOfNextAdd - 1 + limit / 2;
            if (keepTo - keepFrom + 1 > limit) {
                keepFrom++;
            }
            if (keepFrom < 0) {
                keepTo -= keepFrom;
                keepFrom = 0;
            }
            if (keepTo >= size) {
                int over = keepTo - size + 1;
                keepFrom -= over;
                keepTo -= over;
            }
            trimEdits(keepTo + 1, size - 1);
            trimEdits(0, keepFrom - 1);
        }
    }

    @Override
    public synchronized boolean addEdit(UndoEdit2 anEdit) {
        if (anEdit == null) {
            return false;
        }
        trimEdits(indexOfNextAdd, edits.size() - 1);
        boolean added = super.addEdit(anEdit);
        if (inProgress) {
            added = true;
        }
        indexOfNextAdd = edits.size();
        trimForLimit();
        return added;
    }

    /** Closing the list keeps the done edits only. */
    @Override
    public synchronized void end() {
        super.end();
        trimEdits(indexOfNextAdd, edits.size() - 1);
    }

    /** The last done significant edit, or null. */
    public synchronized UndoEdit2 editToBeUndone() {
        for (int i = indexOfNextAdd - 1; i >= 0; i--) {
            UndoEdit2 e = (UndoEdit2) edits.elementAt(i);
            if (e.isSignificant()) {
                return e;
            }
        }
        return null;
    }

    /** The first undone significant edit, or null. */
    public synchronized UndoEdit2 editToBeRedone() {
        for (int i = indexOfNextAdd; i < edits.size(); i++) {
            UndoEdit2 e = (UndoEdit2) edits.elementAt(i);
            if (e.isSignificant()) {
                return e;
            }
        }
        return null;
    }

    protected boolean undoTo(UndoEdit2 edit) {
        boolean done = false;
        while (!done) {
            if (indexOfNextAdd <= 0) {
                return false;
            }
            UndoEdit2 next = (UndoEdit2) edits.elementAt(--indexOfNextAdd);
            if (!next.undo()) {
                return false;
            }
            done = next == edit;
        }
        return true;
    }

    protected boolean redoTo(UndoEdit2 edit) {
        boolean done = false;
        while (!done) {
            if (indexOfNextAdd >= edits.size()) {
                return false;
            }
            UndoEdit2 next = (UndoEdit2) edits.elementAt(indexOfNextAdd++);
            if (!next.redo()) {
                return false;
            }
            done = next == edit;
        }
        return true;
    }

    @Override
    public synchronized boolean canUndo() {
        if (inProgress) {
            UndoEdit2 e = editToBeUndone();
            return e != null && e.canUndo();
        }
        return super.canUndo();
    }

    @Override
    public synchronized boolean canRedo() {
        if (inProgress) {
            UndoEdit2 e = editToBeRedone();
            return e != null && e.canRedo();
        }
        return super.canRedo();
    }

    @Override
    public synchronized boolean undo() {
        if (inProgress) {
            UndoEdit2 e = editToBeUndone();
            if (e == null || !undoTo(e)) {
                return false;
            }
            e.resetStandardBar();
            return true;
        }
        return super.undo();
    }

    @Override
    public synchronized boolean redo() {
        if (inProgress) {
            UndoEdit2 e = editToBeRedone();
            if (e == null || !redoTo(e)) {
                return false;
            }
            e.resetStandardBar();
            return true;
        }
        return super.redo();
    }

    /** Undoes count steps, stopping at the first that fails. */
    public synchronized boolean compoundUndo(int count) {
        if (count < 1) {
            return false;
        }
        count = Math.min(count, edits.size());
        for (int n = 0; n < count; n++) {
            if (!undo()) {
                return false;
            }
        }
        return true;
    }

    /** Redoes count steps, stopping at the first that fails. */
    public synchronized boolean compoundRedo(int count) {
        if (count < 1) {
            return false;
        }
        count = Math.min(count, edits.size());
        for (int n = 0; n < count; n++) {
            if (!redo()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized String getUndoPresentationName() {
        if (inProgress) {
            UndoEdit2 e = editToBeUndone();
            return e != null ? e.getPresentationName() : "";
        }
        return super.getUndoPresentationName();
    }

    @Override
    public synchronized String getRedoPresentationName() {
        if (inProgress) {
            UndoEdit2 e = editToBeRedone();
            return e != null ? e.getPresentationName() : "";
        }
        return super.getRedoPresentationName();
    }

    public void startUndo() {
        undoRedoState = 1;
    }

    public void endUndo() {
        undoRedoState = 0;
    }

    public void startRedo() {
        undoRedoState = -1;
    }

    public void endRedo() {
        undoRedoState = 0;
    }

    public boolean isUndoing() {
        return undoRedoState == 1;
    }

    public boolean isRedoing() {
        return undoRedoState == -1;
    }

    @Override
    public String toString() {
        return super.toString() + " limit: " + limit + " indexOfNextAdd: " + indexOfNextAdd;
    }
}
