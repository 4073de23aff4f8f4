package emo.simpletext.model.undo;

import java.io.Serializable;

/**
 * Base of every undoable edit. An edit is made after its change was applied, so it starts done.
 * A single edit lives in a compound edit, whose done state decides whether an undo or a redo comes
 * next: canUndo and canRedo answer whether the edit is alive, and a subclass may take its step
 * when they do. undo and redo return false when the edit is dead or already took that step;
 * subclasses that call them first change the document only when they return true. The engine's
 * edits (EAbstractUndoableEdit) also answer canUndo and canRedo from their done state. die ends
 * the edit for good and releases what it holds through clear.
 */
public abstract class UndoEdit2 implements Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean hasBeenDone = true;

    protected boolean alive = true;

    /** The name shown in the undo and redo menus; null gives the default name. */
    protected String presentationName;

    /** Book and sheet keys of what the edit changed, for dropping the edits of a closed book. */
    public String[] bookSheetFlag;

    public boolean canUndo() {
        return alive;
    }

    public boolean canRedo() {
        return alive;
    }

    public boolean undo() {
        if (!canUndo() || !hasBeenDone) {
            return false;
        }
        hasBeenDone = false;
        return true;
    }

    public boolean redo() {
        if (!canRedo() || hasBeenDone) {
            return false;
        }
        hasBeenDone = true;
        return true;
    }

    /** Releases what the edit holds; subclasses drop their references after calling this. */
    public void clear() {
    }

    public void die() {
        alive = false;
        clear();
    }

    public boolean isAlive() {
        return alive;
    }

    /** A single edit always records a change. */
    public boolean isEmpty() {
        return false;
    }

    public boolean isSignificant() {
        return true;
    }

    /** Whether this edit takes anEdit into itself; a single edit does not. */
    public boolean addEdit(UndoEdit2 anEdit) {
        return false;
    }

    /** Whether this edit stands in for anEdit, which is then dropped; a single edit does not. */
    public boolean replaceEdit(UndoEdit2 anEdit) {
        return false;
    }

    public String getPresentationName() {
        return presentationName == null ? "" : presentationName;
    }

    public void setPresentationName(String name) {
        this.presentationName = name;
    }

    public String getUndoPresentationName() {
        return getPresentationName();
    }

    public String getRedoPresentationName() {
        return getPresentationName();
    }

    public void setBookSheetFlag(String[] flag) {
        this.bookSheetFlag = flag;
    }

    public String[] getBookSheetFlag() {
        return bookSheetFlag;
    }

    /** Called when the edit leaves the undo list, before it dies. */
    public void doActionForRemoveEdit() {
    }

    /**
     * The kind of the edit, read by the text editor's undo and redo while a shape is edited in
     * place (edit mode 2): kind 1 is undone straight away, without putting the view back. An edit
     * of the document itself is kind 0; a subclass of another kind answers its own.
     */
    public int getEditType() {
        return 0;
    }

    /** Called after an undo or redo so that the tool bar shows the new state. */
    public void resetStandardBar() {
    }
}
