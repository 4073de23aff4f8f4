package com.syrotro.vivo.txtreader.beans;

/**
 * One paragraph of a select-all: its index and its start and end offsets in the document.
 */
public class SelectInfo {
    private final int paragraphIndex;
    private final int startOffset;
    private final int endOffset;

    public SelectInfo(int paragraphIndex, int startOffset, int endOffset) {
        this.paragraphIndex = paragraphIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
