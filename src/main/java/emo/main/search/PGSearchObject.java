/*
 * Holds a slide index, a TextObject and an array of long offsets together. They are filled either
 * by the three-argument constructor or, after the empty constructor, by the setters.
 */
package emo.main.search;

import emo.wp.control.TextObject;

public class PGSearchObject {

    private int slideIndex;
    private TextObject textObject;
    /**
     * The array reference is stored and returned as given, so every holder of it shares one array.
     */
    private long[] offsets;

    public PGSearchObject(int slideIndex, TextObject textObject, long[] offsets) {
        this.slideIndex = slideIndex;
        this.textObject = textObject;
        this.offsets = offsets;
    }

    public PGSearchObject() {

    }

    public long[] getOffsets() {
        return offsets;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public TextObject getTextObject() {
        return textObject;
    }

    public void setOffsets(long[] offsets) {
        this.offsets = offsets;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

}
