/*
 * Describes a span from mStart to mEnd that carries either a comment or a revision, tagged by
 * DATA_TYPE.
 */
package com.syrotro.bean;

import app.editor.ShapeObject;

public class WpCommentRevisionData {
    public enum DATA_TYPE {
        DATA_COMMENT, DATA_REVISION, DATA_NONE
    }

    public long mStart = -1;
    public long mEnd = -1;
    public int mRevisionType = -1;
    public ShapeObject mSolidObject = null;
    public DATA_TYPE mType = DATA_TYPE.DATA_NONE;

    /**
     * Revision form: sets mRevisionType and leaves mSolidObject null.
     */
    public WpCommentRevisionData(long mStart, long mEnd, int revisionType, DATA_TYPE type) {
        this.mStart = mStart;
        this.mEnd = mEnd;
        this.mRevisionType = revisionType;
        this.mType = type;
    }

    /**
     * Comment form: stores the shape object and leaves mRevisionType at -1.
     */
    public WpCommentRevisionData(long mStart, long mEnd, ShapeObject solidObject, DATA_TYPE type) {
        this.mStart = mStart;
        this.mEnd = mEnd;
        this.mType = type;
        this.mSolidObject = solidObject;
    }
}
