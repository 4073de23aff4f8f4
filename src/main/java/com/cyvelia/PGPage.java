package com.cyvelia;

import android.graphics.RectF;

/**
 * One slide of the continuous slide reader (PGDocumentView): its place in the scrolled column,
 * its aspect ratio and the horizontal bands ("parts", view.partCount of them) that are rendered
 * and cached separately. noteState is 1 once the slide is known to have notes.
 */
public class PGPage {

    private static long nextKey = 1000;

    private final PGDocumentView view;
    private final int index;
    private final long key;
    private final RectF bounds = new RectF();
    private float aspectRatio = 4f / 3f;
    private float realAspectRatio = 4f / 3f;
    private float currentZoom = 1f;
    private float widthNoZoom;
    private float heightNoZoom;
    private boolean loading;

    /** 0 not asked yet, -1 no notes, 1 has notes (as PGDocumentView reads them). */
    public int noteState;
    /** Per part: a render of it is queued or done. */
    public boolean[] partLoadFlag = new boolean[8];

    public PGPage(PGDocumentView view, int index) {
        this.view = view;
        this.index = index;
        synchronized (PGPage.class) {
            this.key = nextKey++;
        }
    }

    public int getIndex() {
        return index;
    }

    /** A key unique to this page among the pages of the running process. */
    public long getKey() {
        return key;
    }

    public void setAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            aspectRatio = (float) width / height;
        }
    }

    /** The slide's own ratio, kept apart from the layout ratio. */
    public void setAspectRatioReal(int width, int height) {
        if (width > 0 && height > 0) {
            realAspectRatio = (float) width / height;
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setCurrentZoom(float zoom) {
        currentZoom = zoom;
    }

    /** Height of the page laid out width wide at the given zoom. */
    public float getPageHeight(int width, float zoom) {
        return width / aspectRatio * zoom;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setSizeNoZoom(float width, float height) {
        widthNoZoom = width;
        heightNoZoom = height;
    }

    public float getWidthNoZoom() {
        return widthNoZoom;
    }

    public float getHeightNoZoom() {
        return heightNoZoom;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isVisible(RectF viewRect) {
        return RectF.intersects(bounds, viewRect);
    }

    private int partCount() {
        return Math.max(1, view.partCount);
    }

    /** Band index of the page, top to bottom. */
    public RectF getPartBounds(int partIndex) {
        int count = partCount();
        float h = bounds.height() / count;
        return new RectF(bounds.left, bounds.top + partIndex * h, bounds.right, bounds.top + (partIndex + 1) * h);
    }

    public boolean isPartVisible(RectF viewRect, int partIndex) {
        return RectF.intersects(getPartBounds(partIndex), viewRect);
    }

    /** Cache key of a band rendered at the given zoom. */
    public long getPartKey(float zoom, int partIndex) {
        return key * 100000L + (long) (zoom * 1000) * 10 + partIndex;
    }

    public void setPartLoadFlag(int partIndex, boolean flag) {
        if (partIndex >= partLoadFlag.length) {
            boolean[] grown = new boolean[partIndex + 1];
            System.arraycopy(partLoadFlag, 0, grown, 0, partLoadFlag.length);
            partLoadFlag = grown;
        }
        partLoadFlag[partIndex] = flag;
    }
}
