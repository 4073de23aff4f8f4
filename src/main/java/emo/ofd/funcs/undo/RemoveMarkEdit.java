/*
 * Undoable record of removing one path mark from a page: redo removes the entry at removeIdx
 * again, and undo puts the saved mark back at that same index, each after the inherited
 * compound-edit step has run.
 */
package emo.ofd.funcs.undo;

import emo.ofd.funcs.undo.MarkItem;
import emo.ofd.funcs.undo.PathMarkHandler;

import app.util.ErrorLogger;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.undo.WPCompoundEdit;

public class RemoveMarkEdit extends WPCompoundEdit {
    private static final long serialVersionUID = -934245402738008323L;

    private PathMarkHandler pathHandler;
    private MarkItem pathmark;
    private int pageIndex;
    private int removeIdx;

    public RemoveMarkEdit(PathMarkHandler pathHandler, MarkItem pathmark, int pageIndex, int removeIdx) {
        this.pathHandler = pathHandler;
        this.pathmark = pathmark;
        this.pageIndex = pageIndex;
        this.removeIdx = removeIdx;

    }

    @Override
    public boolean addEdit(UndoEdit2 edit) {
        // Adding the edit to itself would make it its own child, so this case is logged and
        // refused.
        if (edit == this) {
            ErrorLogger.writeException(new Exception("Edit cann't add itself"));
            return false;
        }
        return super.addEdit(edit);
    }

    @Override
    public void die() {
        // Once these are cleared, undo and redo must not be called, since both dereference
        // pathHandler.
        pathHandler = null;
        pathmark = null;
    }

    @Override
    public boolean redo() {
        super.redo();
        pathHandler.removeMark(pageIndex, removeIdx);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        // Restoring at removeIdx puts the mark back in its old slot only if later edits on that
        // page were undone first.
        pathHandler.addMark(pathmark, pageIndex, removeIdx);
        return true;
    }

    public static void dispose() {

    }
}
