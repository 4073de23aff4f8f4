package com.syrotro.pdfium;

import android.graphics.RectF;

/**
 * One object of a page's content: text, path, image, shading or form (types as in PdfContants
 * PAGEOBJ_*). rectF is in page points with the origin at the top left once PdfiumCore has
 * translated it.
 */
public class PdfPageObject implements IPdfObject {
    private long pageObjectNativePtr;
    private int pageObjectType;
    private int pageIndex;
    private RectF rectF;
    // 根据缩放和偏移实时计算
    private RectF viewRectF;

    public PdfPageObject(long pageObjectNativePtr, int pageObjectType) {
        this.pageObjectNativePtr = pageObjectNativePtr;
        this.pageObjectType = pageObjectType;
    }

    public long getPageObjectNativePtr() {
        return pageObjectNativePtr;
    }

    public int getPageObjectType() {
        return pageObjectType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    /**
     * rectF scaled by the page zoom and shifted by the page's place in the view. The same RectF is
     * reused on every call.
     */
    public RectF getViewRectF(float pageSize, float offsetX, float offsetY) {
        if (viewRectF == null) {
            viewRectF = new RectF();
        }
        viewRectF.set(rectF.left * pageSize, rectF.top * pageSize,
                rectF.right * pageSize, rectF.bottom * pageSize);
        viewRectF.offset(offsetX, offsetY);
        return viewRectF;
    }
}
