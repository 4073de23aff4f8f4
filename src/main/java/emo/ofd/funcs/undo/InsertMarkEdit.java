/*
 * Undoable record of adding one path mark to a page: undo removes the entry at the recorded index
 * and redo adds the mark again, each after the inherited compound-edit step has run. The handler
 * and mark are held until die() releases them.
 */
package emo.ofd.funcs.undo;

import emo.ofd.funcs.undo.PathMark;
import emo.ofd.funcs.undo.PathMarkHandler;

import app.util.ErrorLogger;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.undo.WPCompoundEdit;

public class InsertMarkEdit extends WPCompoundEdit {
    private static final long serialVersionUID = -934245402738008323L;

    private PathMarkHandler pathHandler;
    private PathMark pathmark;
    private int pageIndex;
    private int insertIdx;

    public InsertMarkEdit(PathMarkHandler pathHandler, PathMark pathmark, int pageIndex, int insertIdx) {
        this.pathHandler = pathHandler;
        this.pathmark = pathmark;
        this.pageIndex = pageIndex;
        this.insertIdx = insertIdx;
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
        // Re-adds the same mark object on the recorded page, passing -1 as the position argument
        // rather than insertIdx.
        pathHandler.addMark(pathmark, pageIndex, -1);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        pathHandler.removeMark(pageIndex, insertIdx);
        return true;
    }

    public static void dispose() {

    }
}
