/*
 * Records a drag-and-drop move of text as one undoable step. It uses two info records:
 * deleteUndoInfo describes the source, and insertUndoInfo describes the drop target and any target
 * selection the drop replaced. Redo removes the source text, clears a replaced target selection,
 * inserts the dragged text at the target start, and then lets the view fix its selection through
 * DragRedoSelect. Undo works in the opposite order and ends with DragUndoSelect.
 */
package com.syrotro.vivo.txtreader.undo;

import com.syrotro.vivo.txtreader.beans.TxtUndoInfo;
import com.syrotro.vivo.txtreader.ui.widget.ITxtView;

public class TxtDragUndoEdit extends TxtUndoableEdit {
    /**
     * isForward is passed only to the source delete and insert; the calls at the target use the
     * overloads without it.
     */
    private final boolean isForward;
    private final TxtUndoInfo deleteUndoInfo;
    private final TxtUndoInfo insertUndoInfo;

    public TxtDragUndoEdit(ITxtView txtView, TxtUndoInfo deleteUndoInfo, TxtUndoInfo insertUndoInfo, boolean isForward) {
        this.txtView = txtView;
        this.deleteUndoInfo = deleteUndoInfo;
        this.insertUndoInfo = insertUndoInfo;
        this.isForward = isForward;
    }

    @Override
    public boolean redo() {
        super.redo();
        // The source range runs from the source cursor to the source selection end.
        txtView.deleteText(deleteUndoInfo.getCursorPara(), deleteUndoInfo.getCursorOffset(), deleteUndoInfo.getSelectEndPara(), deleteUndoInfo.getEndOffset(), isForward);
        // The target range is deleted only when replaced text was recorded and the range is not
        // empty.
        if (insertUndoInfo.getSelectText() != null && (insertUndoInfo.getSelectStartPara() != insertUndoInfo.getSelectEndPara()
                    || insertUndoInfo.getStartOffset() != insertUndoInfo.getEndOffset())) {
            txtView.deleteText(insertUndoInfo.getSelectStartPara(), insertUndoInfo.getStartOffset(), insertUndoInfo.getSelectEndPara(), insertUndoInfo.getEndOffset());
        }
        // The dropped text goes in at the target selection start, which after the deletion above
        // is where the replaced text began.
        txtView.insertText(insertUndoInfo.getInsertText(), insertUndoInfo.getSelectStartPara(), insertUndoInfo.getStartOffset());
        txtView.DragRedoSelect();
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        // Undo reverses redo. It removes the dropped text from the insert start to the insert
        // cursor, puts back any replaced target selection, then puts the source text back at its cursor.
        txtView.deleteText(insertUndoInfo.getSelectStartPara(), insertUndoInfo.getStartOffset(), insertUndoInfo.getCursorPara(), insertUndoInfo.getCursorOffset());
        if (insertUndoInfo.getSelectText() != null && (insertUndoInfo.getSelectStartPara() != insertUndoInfo.getSelectEndPara()
                    || insertUndoInfo.getStartOffset() != insertUndoInfo.getEndOffset())) {
            txtView.insertText(insertUndoInfo.getSelectText(), insertUndoInfo.getSelectStartPara(), insertUndoInfo.getStartOffset());
        }
        txtView.insertText(deleteUndoInfo.getSelectText(), deleteUndoInfo.getCursorPara(), deleteUndoInfo.getCursorOffset(), isForward);
        if (insertUndoInfo.getSelectStartPara() != insertUndoInfo.getSelectEndPara()
                    || insertUndoInfo.getStartOffset() != insertUndoInfo.getEndOffset()) {
            txtView.setSelection(deleteUndoInfo.getSelectStartPara(), deleteUndoInfo.getStartOffset(),
                        deleteUndoInfo.getSelectEndPara(), deleteUndoInfo.getEndOffset());
        }
        txtView.DragUndoSelect();
        return true;
    }
}
