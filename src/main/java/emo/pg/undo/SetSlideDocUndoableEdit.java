/*
 * Edit that resyncs slide documents in only one direction and does nothing in the other. With
 * reverse true it acts on undo; otherwise it acts on redo. After adjusting the slide documents it
 * repaints the view, if there is one.
 */
package emo.pg.undo;

import app.editor.EditHandler;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PModelUtil2;

public final class SetSlideDocUndoableEdit extends EAbstractUndoableEdit {

    private Presentation pre;
    private int index;
    private int indexs[];
    /**
     * Chooses whether undoOrRedo runs on undo (true) or on redo (false).
     */
    private boolean restore;

    public SetSlideDocUndoableEdit(Presentation model, int index, boolean reverse) {
        pre = model;
        this.index = index;
        restore = reverse;
    }

    public SetSlideDocUndoableEdit(Presentation model, int[] indexs, boolean reverse){
        pre = model;
        // A copy is kept, so later changes to the caller's array do not alter what this edit
        // adjusts.
        this.indexs = indexs.clone();
        restore = reverse;
    }
    
    private void undoOrRedo() {
        // The array form, when present, takes precedence over the single index.
        if (indexs != null) {
            PModelUtil2.adjustSlideDocArray(indexs, pre);
        } else {
            PModelUtil.adjustSlideDoc(index, pre);
        }
        EditHandler handler = pre.getMediator().getView();
        if (handler != null)
            handler.repaint(null, false);
    }

    public void clear() {
        pre = null;
    }

    public boolean redo() {
        if (!super.redo())
            return false;
        if (!restore)
            undoOrRedo();
        return true;
    }

    public boolean undo() {
        if (!super.undo())
            return false;
        if (restore)
            undoOrRedo();
        return true;
    }
}
