package com.syrotro.vivo.txtreader.beans;

/**
 * One search hit: the paragraph it lies in and its start and end offsets inside that paragraph;
 * the offsets move when an earlier hit in the paragraph is replaced.
 */
public class SearchInfo {
    private final int paragraphIndex;
    private int startOffset;
    private int endOffset;

    public SearchInfo(int paragraphIndex, int startOffset, int endOffset) {
        this.paragraphIndex = paragraphIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }
}
