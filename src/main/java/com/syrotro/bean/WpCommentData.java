/*
 * Holds one document comment, either as a start and end position pair or attached to a
 * SolidObject, together with its content, author and time.
 */
package com.syrotro.bean;

import emo.graphics.objects.SolidObject;

import java.text.SimpleDateFormat;

public class WpCommentData {
    public SolidObject solidObject = null;
    // 评论文字
    public String content = "";
    public long start = -1;
    public long end = -1;
    // 评论时间
    public long time = 0l;
    // 作者
    public String author = "";

    public int index = -1;

    public WpCommentData(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public WpCommentData(SolidObject solidObject) {
        this.solidObject = solidObject;
    }

    public WpCommentData(SolidObject solidObject, String content) {
        this.solidObject = solidObject;
        this.content = content;
    }

    /**
     * Treats time as epoch milliseconds and formats it as yyyy/MM/dd HH:mm in the default zone. If
     * time is left at 0, this gives the epoch instant.
     */
    public String getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(time);
    }
}
