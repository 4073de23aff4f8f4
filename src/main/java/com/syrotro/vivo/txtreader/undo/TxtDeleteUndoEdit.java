/*
 * Records a text deletion so it can be reversed and replayed on an ITxtView. Setters write the
 * cursor, the selection range and the deleted string into the TxtUndoInfo given to the
 * constructor. Redo deletes again from the cursor to the selection end. Undo reinserts the saved
 * string at the cursor and restores the selection if it was not collapsed.
 */
package com.syrotro.vivo.txtreader.undo;

import com.syrotro.vivo.txtreader.beans.TxtUndoInfo;
import com.syrotro.vivo.txtreader.ui.widget.ITxtView;

public class TxtDeleteUndoEdit  extends TxtUndoableEdit {
    /**
     * isForward goes unchanged to both deleteText and insertText; its meaning is left to the view.
     */
    private final boolean isForward;
    private final TxtUndoInfo txtUndoInfo;

    public TxtDeleteUndoEdit(ITxtView txtView, TxtUndoInfo txtUndoInfo, boolean isForward){
        super.txtView = txtView;
        this.txtUndoInfo = txtUndoInfo;
        this.isForward = isForward;
    }

    @Override
    public boolean redo() {
        // The base result is ignored, so redo always reports success.
        super.redo();
        // The range starts at the cursor position, not at the selection start, and ends at the
        // selection end.
        txtView.deleteText(txtUndoInfo.getCursorPara(),txtUndoInfo.getCursorOffset(),txtUndoInfo.getSelectEndPara(),txtUndoInfo.getEndOffset(),isForward);
        return true;
    }

    /**
     * The setters change the TxtUndoInfo passed to the constructor, so any other holder of that
     * object sees the new values.
     */
    public void setCursorInfo(int cursorPara, int cursorOffset){
        txtUndoInfo.setCursorPara(cursorPara);
        txtUndoInfo.setCursorOffset(cursorOffset);

    }

    public void setDeleteStr(String selectText) {
        txtUndoInfo.setSelectText(selectText);
    }

    public void setSelectInfo(int selectStartPara, int startOffset, int selectEndPara, int endOffset) {
        txtUndoInfo.setSelectStartPara(selectStartPara);
        txtUndoInfo.setStartOffset(startOffset);
        txtUndoInfo.setSelectEndPara(selectEndPara);
        txtUndoInfo.setEndOffset(endOffset);
    }

    @Override
    public boolean undo() {
        super.undo();
        txtView.insertText(txtUndoInfo.getSelectText(),txtUndoInfo.getCursorPara(),txtUndoInfo.getCursorOffset(),isForward);
        // A collapsed selection, such as para 2 offset 5 to para 2 offset 5, is not restored.
        if (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                    || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset()) {
            txtView.setSelection(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(),
                        txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
        }
        return true;
    }
}
