/*
 * Read-only record of one laid-out line: its paragraph index and start and end offsets, plus a
 * page and index from the five-argument constructor. The three-argument constructor leaves the
 * page and index at 0.
 */
package com.syrotro.vivo.txtreader.view;

public class Line {

    private int paragraphIndex;
    private long startOffset;
    private long endOffset;
    private int pageIndex;
    private int index;

    public Line(int paragraphIndex, long startOffset, long endOffset) {
        this.paragraphIndex = paragraphIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Line(int paragraphIndex, long startOffset, long endOffset, int pageIndex, int index) {
        this(paragraphIndex, startOffset, endOffset);
        this.pageIndex = pageIndex;
        this.index = index;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getIndex() {
        return index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public long getStartOffset() {
        return startOffset;
    }

}
