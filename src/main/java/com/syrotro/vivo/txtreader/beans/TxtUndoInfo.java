/*
 * Mutable record of one edit for undo, with one group of fields for input at a collapsed cursor
 * and one for input that replaced a selection. There is no constructor, so every int starts at 0
 * and both strings at null until set. Nothing in the record marks which group is in use, so
 * callers must track that themselves. Getters return the stored values unchanged.
 */
package com.syrotro.vivo.txtreader.beans;

public class TxtUndoInfo {

    // 有两种情况，一种无选择内容，插入光标和光标前字符经过一次插入输入法事件之后得到的新字符
    // 另一种是有选择内容，在选择内容插入一个字符，被选择的内容被删除，同时插入了新的字符

    // 第一种情况，可以记录插入后的内容和光标前字符的位置
    private String insertText;
    private int cursorOffset;
    private int cursorPara;

    // 第二种情况，可以记录有选择的内容的位置，选择内容，和插入的内容
    private int startOffset;
    private int endOffset;
    private int selectStartPara;
    private int selectEndPara;
    private String selectText;

    public int getCursorOffset() {
        return cursorOffset;
    }

    public int getCursorPara() {
        return cursorPara;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getInsertText() {
        return insertText;
    }

    public int getSelectEndPara() {
        return selectEndPara;
    }

    public int getSelectStartPara() {
        return selectStartPara;
    }

    public String getSelectText() {
        return selectText;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setCursorOffset(int cursorOffset) {
        this.cursorOffset = cursorOffset;
    }

    public void setCursorPara(int cursorPara) {
        this.cursorPara = cursorPara;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setInsertText(String insertText) {
        this.insertText = insertText;
    }

    public void setSelectEndPara(int selectEndPara) {
        this.selectEndPara = selectEndPara;
    }

    public void setSelectStartPara(int selectStartPara) {
        this.selectStartPara = selectStartPara;
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
