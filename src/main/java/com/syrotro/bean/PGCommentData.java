/*
 * Holds one comment tied to a page index, with public fields that callers fill in after
 * construction: id, bounds, author, content, time and position. The three constructors differ only
 * in whether they also set the edit flag or the PComment object.
 */
package com.syrotro.bean;

import android.graphics.Rect;

import emo.graphics.objects.PComment;

public class PGCommentData {
    public Integer commentId = null;
    public int pageIndex;
    public Rect rect;
    public boolean edit = false;
    public PComment pComment = null;
    // 作者
    public String author = "";
    /**
     * index, posX and posY start at -1 and keep that value until a caller assigns them.
     */
    public int index = -1;
    // 评论内容
    public String content = "";
    // 评论时间
    public long time = 0l;

    public int posX = -1;
    public int posY = -1;

    public PGCommentData(Integer commentId, int pageIndex) {
        this.commentId = commentId;
        this.pageIndex = pageIndex;
    }

    public PGCommentData(Integer commentId, int pageIndex, boolean edit) {
        this.commentId = commentId;
        this.pageIndex = pageIndex;
        this.edit = edit;
    }

    public PGCommentData(Integer commentId, int pageIndex, PComment paintObject) {
        this.commentId = commentId;
        this.pageIndex = pageIndex;
        this.pComment = paintObject;
    }
}
