/*
 * Records a typed or pasted insertion, which may have replaced a selection, and lets consecutive
 * insertions merge into one undo step. Setters fill the TxtUndoInfo with the selection range and
 * its replaced text, the inserted string, and the cursor after insertion. Redo removes the
 * replaced selection and inserts the text at the selection start. Undo deletes from the selection
 * start to the cursor, then restores the replaced text and reselects it. isContinuousInput and
 * uniteEdit let a caller fold a later insertion into this edit instead of recording it separately.
 */
package com.syrotro.vivo.txtreader.undo;

import android.util.Log;

import androidx.annotation.NonNull;

import com.syrotro.vivo.txtreader.beans.TxtUndoInfo;
import com.syrotro.vivo.txtreader.ui.widget.ITxtView;

public class TxtInsertUndoEdit extends TxtUndoableEdit implements TxtUnitableUndoEdit{

    /**
     * While this is set, isContinuousInput reports continuity whatever the positions are.
     */
    private boolean isComposingText = false;

    private final TxtUndoInfo txtUndoInfo;

    public TxtInsertUndoEdit(ITxtView txtView, TxtUndoInfo txtUndoInfo) {
        super.txtView = txtView;
        this.txtUndoInfo = txtUndoInfo;
    }

    public TxtUndoInfo getTxtUndoInfo() {
        return txtUndoInfo;
    }

    public boolean hasSelection() {
        // Checks only that replaced text was recorded, not that its range is non-empty.
        return txtUndoInfo.getSelectText() != null;
    }

    public boolean isComposingText() {
        return isComposingText;
    }

    /**
     * True when the given edit's cursor equals this edit's start, for example its cursor at para 0
     * offset 7 and this edit starting at para 0 offset 7, or when this edit is composing.
     */
    public boolean isContinuousInput(@NonNull TxtInsertUndoEdit insertUndoEdit) {
        TxtUndoInfo insertTxtUndoInfo = insertUndoEdit.getTxtUndoInfo();
        boolean isSameCursor = insertTxtUndoInfo.getCursorPara() == txtUndoInfo.getSelectStartPara();
        boolean isSameOffset = insertTxtUndoInfo.getCursorOffset() == txtUndoInfo.getStartOffset();
        return isComposingText || (isSameCursor && isSameOffset);
    }

    @Override
    public boolean redo() {
        super.redo();
        Log.d(TxtInsertUndoEdit.class.getName(), "=======redo = ");
        // The selection is removed only when replaced text was recorded and the range is not
        // empty; a plain insertion skips it.
        if (txtUndoInfo.getSelectText() != null && (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                    || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset())) {
            txtView.deleteText(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(), txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
        }
        // For a plain insertion the selection start is the insertion point, so the text goes back
        // where it was typed.
        txtView.insertText(txtUndoInfo.getInsertText(), txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset());
        return true;
    }

    public void setComposingText(boolean composingText) {
        isComposingText = composingText;
    }

    public void setCursorInfo(int cursorPara, int cursorOffset){
        txtUndoInfo.setCursorPara(cursorPara);
        txtUndoInfo.setCursorOffset(cursorOffset);
    }

    public void setInsertStr(String insertText) {
        txtUndoInfo.setInsertText(insertText);
    }

    //插入
    public void setSelectInfo(int selectStartPara, int selectStartOffset, int selectEndPara, int selectEndOffset) {
        txtUndoInfo.setSelectStartPara(selectStartPara);
        txtUndoInfo.setStartOffset(selectStartOffset);
        txtUndoInfo.setSelectEndPara(selectEndPara);
        txtUndoInfo.setEndOffset(selectEndOffset);
    }

    public void setSelectStr(String selectText) {
        txtUndoInfo.setSelectText(selectText);
    }

    @Override
    public boolean undo() {
        super.undo();
        Log.d(TxtInsertUndoEdit.class.getName(), "=======undo = ");
        // The inserted span runs from the selection start to the cursor. Deletion is skipped when
        // the start and cursor positions are equal.
        if (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getCursorPara()
                || txtUndoInfo.getStartOffset() != txtUndoInfo.getCursorOffset()) {
            txtView.deleteText(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(), txtUndoInfo.getCursorPara(), txtUndoInfo.getCursorOffset());
        }
        // The replaced text is reinserted at the start and then selected again, so the user sees
        // the same selection as before the insertion.
        if (txtUndoInfo.getSelectText() != null && (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                    || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset())) {
            txtView.insertText(txtUndoInfo.getSelectText(), txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset());
            txtView.setSelection(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(), txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
        }
        return true;
    }

    /**
     * 合并编辑, 仅支持插入文字的合并
     *
     * @param over 被合并操作
     * @return 是否合并成功
     */
    @Override
    public boolean uniteEdit(TxtUnitableUndoEdit over) {
        // Only other insert edits can merge, and an edit cannot merge into itself.
        if (this == over || !(over instanceof TxtInsertUndoEdit)) {
            return false;
        }
        TxtInsertUndoEdit insertOver = (TxtInsertUndoEdit) over;
        TxtUndoInfo insertOverUndoInfo = insertOver.getTxtUndoInfo();
        // This edit takes the later cursor, so undo removes the whole combined span. Example: "ab"
        // inserted at offset 0 with cursor 2, then "c" with cursor 3, gives "abc" with cursor 3,
        // and undo deletes offsets 0 to 3.
        txtUndoInfo.setCursorPara(insertOverUndoInfo.getCursorPara());
        txtUndoInfo.setCursorOffset(insertOverUndoInfo.getCursorOffset());
        if (insertOver.isComposingText()) {
            // A composing edit's text replaces the stored text instead of being appended: "ab"
            // followed by composing "abc" stores "abc", not "ababc".
            txtUndoInfo.setInsertText(insertOverUndoInfo.getInsertText());
        } else {
            // concat is called on the stored text, so setInsertStr must have been called on this
            // edit before a non-composing merge.
            txtUndoInfo.setInsertText(txtUndoInfo.getInsertText().concat(insertOverUndoInfo.getInsertText()));
        }
        return true;
    }
}
