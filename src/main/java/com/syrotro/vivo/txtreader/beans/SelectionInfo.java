/*
 * Mutable holder for a text selection given as start and end positions, each a paragraph index
 * plus a character offset inside that paragraph. Setters change one bound at a time, so nothing
 * here keeps start before end.
 */
package com.syrotro.vivo.txtreader.beans;

public class SelectionInfo {
    private int startParagraph;
    private int endParagraph;
    // offset in paragraph
    private int startOffset;
    private int endOffset;

    /**
     * Arguments come as start paragraph, start offset, end paragraph, end offset, which differs
     * from the field order.
     */
    public SelectionInfo(int startParagraph, int startOffset, int endParagraph, int endOffset) {
        this.startParagraph = startParagraph;
        this.endParagraph = endParagraph;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getEndParagraph() {
        return endParagraph;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getStartParagraph() {
        return startParagraph;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setEndParagraph(int endParagraph) {
        this.endParagraph = endParagraph;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setStartParagraph(int startParagraph) {
        this.startParagraph = startParagraph;
    }
}
