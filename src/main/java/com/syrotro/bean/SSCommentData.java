/*
 * Holds one spreadsheet cell comment, identified by its row and column, together with its box
 * bounds, id, selected ranges, author, content and the new and edit flags.
 */
package com.syrotro.bean;

import android.graphics.Rect;

import emo.doors.BasicRange;

public class SSCommentData {
    // 评论框的位置
    public Rect rect = null;

    public int row;
    public int column;

    // 评论id
    public int id = -1;

    public BasicRange[] selectCell = null;

    public int index = -1;
    // 评论作者
    public String author = "";

    // 评论文字
    public String content = "";

    public boolean newComment = false;
    public boolean edit = false;

    public SSCommentData(Rect rect, int row, int column, int id) {
        this.rect = rect;
        this.row = row;
        this.column = column;
        this.id = id;
    }

    public SSCommentData(Rect rect, int row, int column, int id, boolean newComment) {
        this.rect = rect;
        this.row = row;
        this.column = column;
        this.id = id;
        this.newComment = newComment;
    }

    /**
     * Copies only row and column. Rect, id, author, content and the flags keep their field
     * defaults, which is all that isEquals needs.
     */
    public SSCommentData(SSCommentData ssCommentData) {
        this.row = ssCommentData.row;
        this.column = ssCommentData.column;
    }

    /**
     * Two comments count as equal when they sit in the same cell. Id, content and rect are not
     * compared.
     */
    public boolean isEquals(SSCommentData ssCommentData) {
        if (ssCommentData.row == this.row && ssCommentData.column == this.column) {
            return true;
        } else {
            return false;
        }
    }
}
