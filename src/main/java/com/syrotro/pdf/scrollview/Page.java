/*
 * Holds one page's unzoomed layout rectangle and an optional inner rectangle, and scales both by
 * the document view's zoom model into the bounds the getters return. Scaling is lazy: each bounds
 * getter calls resetBounds with the page's cached currentZoom, so work is done only when the
 * model's zoom differs from it. The scaled bounds are cut into full-width horizontal strips
 * (parts), each with a load flag that every recompute clears. The inner rectangle is cut along the
 * same strips. setBounds and setPageBounds store new unzoomed rectangles and force a recompute.
 */
package com.syrotro.pdf.scrollview;

import android.graphics.PointF;
import android.graphics.RectF;

class Page {

    /**
     * Counter shared by every page; getLongId pre-increments it, so the first key multiplier is
     * 1001.
     */
    public static int longId = 1000;
    private PdfDocumentView documentView;
    final int index;

    float topNoZoom = 0;
    float widthNoZoom;
    float heightNoZoom;

    /**
     * 最底层的边框
     */
    private RectF boundsNoZoom = new RectF();
    /**
     * Stays empty until setPageBounds is called; a non-empty value makes isScalePage true and
     * enables the pagePartBound strips.
     */
    private RectF pageBoundsNoZoom = new RectF();

    private RectF bounds = new RectF();
    private RectF pageBounds = new RectF();
    /**
     * page的宽高比 用于reLayout获取page的width 以及获取page的宽度
     */
    private float aspectRatio;
    /**
     * Zoom the scaled bounds were last computed for; resetBounds compares the model zoom against
     * it.
     */
    private float currentZoom = 1f;
    private int partCount = 1;
    private long key;
    private boolean isLoading;
    boolean[] partLoadFlag;
    private PointF realSize;//图片真实尺寸
    public RectF[] partBound;
    public RectF[] pagePartBound;

    Page(PdfDocumentView documentView, int index) {
        this.documentView = documentView;
        this.index = index;
        // (Math.random() + 0.123456) * 1000 truncates to a value from 123 to 1123, which is
        // multiplied by the next counter value.
        this.key = (long) ((Math.random() + 0.123456) * 1000) * getLongId();
    }

    private void resetBounds(float zoom) {
        // Getters pass currentZoom, so the work below runs only after the zoom model has moved
        // away from the last computed zoom.
        if (this.documentView.zoomModel.getZoom() == zoom) {
            return;
        }
        this.currentZoom = this.documentView.zoomModel.getZoom();
        // The model zoom is clamped to its min and max before scaling.
        if (this.currentZoom < this.documentView.zoomModel.getZoomValue_Min()) {
            this.currentZoom = this.documentView.zoomModel.getZoomValue_Min();
        }
        if (this.currentZoom > this.documentView.zoomModel.getZoomValue_Max()) {
            this.currentZoom = this.documentView.zoomModel.getZoomValue_Max();
        }
        bounds.left = boundsNoZoom.left * currentZoom;
        bounds.top = boundsNoZoom.top * currentZoom;
        bounds.right = boundsNoZoom.right * currentZoom;
        bounds.bottom = boundsNoZoom.bottom * currentZoom;
        // Regular pages take the view's shared part count; others round height / 300 up via
        // +0.9999f and truncation, e.g. height 750 gives 3.4999, so 3 strips, and height 600 gives
        // 2.9999, so 2.
        partCount = documentView.isRegularPage ? documentView.partCount : ((int) ((bounds.height() / 300) + 0.9999f));
        if (partCount > 50) partCount = 50;
        // Arrays are reallocated only when the count changes, so existing RectF objects are reused
        // in place.
        if (partBound == null || partBound.length != partCount) {
            if (partBound != null) partBound = null;
            partBound = new RectF[partCount];
            for (int i = 0; i < partCount; i++) partBound[i] = new RectF();
        }
        if (partLoadFlag == null || partLoadFlag.length != partCount) {
            if (partLoadFlag != null) partLoadFlag = null;
            partLoadFlag = new boolean[partCount];
        }
        // Regular strips split the height evenly, truncated to whole pixels; other strips are 300
        // tall, so with height 750 the third strip ends 900 below bounds.top.
        int h = documentView.isRegularPage ? (int) (bounds.height() / partCount) : 300;
        for (int i = 0; i < partCount; i++) {
            partLoadFlag[i] = false;
            float top = bounds.top + i * h;
            partBound[i].left = bounds.left;
            partBound[i].top = top;
            partBound[i].right = bounds.right;
            partBound[i].bottom = top + h;
        }
        // Inner strips depend on the bounds and partCount just computed, so they are refreshed
        // here.
        if (!pageBoundsNoZoom.isEmpty()) {
            resetPageBounds(zoom);
        }
    }

    private void resetPageBounds(float zoom) {
        if (documentView.zoomModel.getZoom() == zoom) {
            return;
        }
        // Scales with currentZoom, bounds and partCount as left by the last resetBounds instead of
        // reading the model again.
        pageBounds.left = pageBoundsNoZoom.left * currentZoom;
        pageBounds.top = pageBoundsNoZoom.top * currentZoom;
        pageBounds.right = pageBoundsNoZoom.right * currentZoom;
        pageBounds.bottom = pageBoundsNoZoom.bottom * currentZoom;
        if (pagePartBound == null || pagePartBound.length != partCount) {
            pagePartBound = new RectF[partCount];
            for (int i = 0; i < partCount; i++) pagePartBound[i] = new RectF();
        }
        int h = documentView.isRegularPage ? (int) (bounds.height() / partCount) : 300;
        // Each inner strip is the outer strip shifted by this offset, e.g. bounds.top 1000 and
        // pageBounds.top 1100 give -100, so strip 0 at 1000 to 1300 maps to 900 to 1200, clipped
        // to pageBounds.bottom.
        float topOffset = bounds.top - pageBounds.top;
        for (int i = 0; i < partCount; i++) {
            float top = bounds.top + i * h;
            // Strips that end above the inner rectangle or start at or below its bottom are
            // skipped and keep their earlier values.
            if (top + h < pageBounds.top) continue;
            if (pageBounds.bottom <= top) continue;

            pagePartBound[i].left = pageBounds.left;
            pagePartBound[i].top = top + topOffset;
            pagePartBound[i].right = pageBounds.right;
            pagePartBound[i].bottom = Math.min(top + topOffset + h, pageBounds.bottom);
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public RectF getBounds() {
        resetBounds(currentZoom);
        return bounds;
    }

    public PdfDocumentView getDocumentView() {
        return documentView;
    }

    public float getHeightNoZoom() {
        return heightNoZoom;
    }

    public int getIndex() {
        return index;
    }

    public long getKey() {
        return key;
    }

    public synchronized long getLongId() {
        return ++longId;
    }

    public RectF getPageBounds() {
        resetBounds(currentZoom);
        return pageBounds;
    }

    public RectF getPageBoundsNoZoom() {
        return pageBoundsNoZoom;
    }

    float getPageHeight(int pageWidth, float zoom) {
        float ratio = getAspectRatio();
        // E.g. width 1000, ratio 0.75 and zoom 1 give about 1333.3.
        return pageWidth / ratio * zoom;
    }

    public RectF getPagePartBounds(int index) {
        // Returns null until resetPageBounds has first allocated the inner strips.
        if (pagePartBound == null) return null;
        resetBounds(currentZoom);
        return pagePartBound[index];
    }

    float getPageWidth(float pageHeight, float zoom) {
        float ratio = getAspectRatio();
        return pageHeight * ratio * zoom;
    }

    public RectF getPartBounds(int index) {
        resetBounds(currentZoom);
        return partBound[index];
    }

    public int getPartCount() {
        return partCount;
    }

    public long getPartKey(float zoom, int index) {
        // key * zoom is computed in float, divided by index + 1.12345 and truncated; e.g. key
        // 500000, zoom 2, index 0 gives 890115.
        return (long) (key * zoom / (index + 1.12345f));
    }

    public boolean getPartLoadFlag(int index) {
        // Indexes at or beyond the array length read as not loaded.
        return (index < partLoadFlag.length) ? partLoadFlag[index] : false;
    }

    public PointF getRealSize() {
        return realSize;
    }

    public float getRealZoom() {
        // Scale pages measure zoom from the first inner strip's width against realSize.x, others
        // from the scaled height against realSize.y; realSize must be set first.
        if (isScalePage()) {
            return getPagePartBounds(0).width() / realSize.x;
        } else {
            return getBounds().height() / realSize.y;
        }
    }

    public String getStringKey() {
        return String.valueOf(key);
    }

    public int getTop() {
        resetBounds(currentZoom);
        return Math.round(bounds.top);
    }

    public float getWidthNoZoom() {
        return widthNoZoom;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isPartVisible(RectF viewRect, int index) {
        resetBounds(currentZoom);
        return RectF.intersects(viewRect, partBound[index]);
    }

    public boolean isScalePage() {
        return !pageBoundsNoZoom.isEmpty();
    }

    public boolean isVisible(RectF viewRect) {
        resetBounds(currentZoom);
        return RectF.intersects(viewRect, bounds);
    }

    public void setAspectRatio(float aspectRatio) {
        // Only a real change makes the view invalidate its unzoomed page sizes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            documentView.invalidatePageSizesNoZoom();
        }
    }

    public void setAspectRatio(int width, int height) {
        // width * 1f forces float division, e.g. 600 by 800 gives 0.75.
        setAspectRatio(width * 1f / height);
    }

    void setBounds(float left, float top, float right, float bottom) {
        this.boundsNoZoom.left = left;
        this.boundsNoZoom.top = top;
        this.boundsNoZoom.right = right;
        this.boundsNoZoom.bottom = bottom;
        // -1 gets past the zoom check in resetBounds unless the model zoom is itself -1, so the
        // scaled bounds and strips are rebuilt.
        resetBounds(-1);
    }

    public void setCurrentZoom(float zoom) {
        // Setting this to the model's zoom makes later getters skip recomputation until the zoom
        // changes again.
        this.currentZoom = zoom;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    void setPageBounds(float left, float top, float right, float bottom) {
        this.pageBoundsNoZoom.left = left;
        this.pageBoundsNoZoom.top = top;
        this.pageBoundsNoZoom.right = right;
        this.pageBoundsNoZoom.bottom = bottom;
        resetPageBounds(-1);
    }

    public void setPartLoadFlag(int index, boolean flag) {
        if (index < partLoadFlag.length) partLoadFlag[index] = flag;
    }

    public void setRealSize(PointF realSize) {
        this.realSize = realSize;
    }

    public void setSizeNoZoom(float widthNoZoom, float heightNoZoom) {
        this.widthNoZoom = widthNoZoom;
        this.heightNoZoom = heightNoZoom;
    }

    public void setTopNoZoom(float topNoZoom) {
        this.topNoZoom = topNoZoom;
    }
}
