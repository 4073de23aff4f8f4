package com.syrotro.bean;

/**
 * The stretch of a document's text that a new comment is attached to: start and end offsets.
 */
public class CommentRange {
    public long start;
    public long end;
}
