/*
 * Pairs a page number and index with the page's rectangle and an annotation's display rectangle,
 * which Annotation moves and clamps against the page rectangle.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.graphics.RectF;

public class PageRegion {
    /**
     * Copied in the constructor, so edits here do not reach the caller's rectangle.
     */
    protected RectF displayRect;
    /**
     * Held by reference, unlike displayRect.
     */
    protected RectF pageRect;
    protected int page;
    /**
     * Stays -1 unless an index is given.
     */
    protected int index = -1;
    protected float offsetX;
    protected float offsetY;

    public PageRegion(int page, int index, RectF pageRect, RectF displayRect) {
        this.page = page;
        this.index = index;
        this.pageRect = pageRect;
        this.displayRect = new RectF(displayRect);
    }

    public PageRegion(int page, RectF pageRect, RectF displayRect, float offsetX, float offsetY) {
        this(page, pageRect, displayRect);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public PageRegion(int page, RectF pageRect, RectF displayRect) {
        this(page, -1, pageRect, displayRect);
    }

    /**
     * Drops both rectangles; Annotation.dispose calls this before letting go of the region.
     */
    protected void clear() {
        pageRect = null;
        displayRect = null;
    }

    /**
     * Get page
     */
    public int getPage() {
        return page;
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Resets the display rect to the page rect, padded from the border by amount "inset" on each side
     *
     * @param inset
     */
    public void insetDisplayRect(float inset) {
        // Example: a page rect of (0, 0, 100, 200) with inset 10 gives (10, 10, 90, 190). Does
        // nothing after clear, since displayRect is then null.
        if (displayRect != null) {
            displayRect.set(pageRect);
            displayRect.inset(inset, inset);
        }
    }
}
