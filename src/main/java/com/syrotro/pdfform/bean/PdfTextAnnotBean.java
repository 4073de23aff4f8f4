/*
 * Holds one text annotation: the PdfAnnot identity plus a native page handle given at construction
 * and a view rectangle stored by the caller, both returned unchanged.
 */
package com.syrotro.pdfform.bean;

import android.graphics.RectF;

import com.syrotro.pdfium.PdfAnnot;

/**
 * 文本批注
 */
public class PdfTextAnnotBean extends PdfAnnot {

    // 批注位置
    private RectF viewRectF;
    // pdfPage指针
    private long pagePtr;

    public PdfTextAnnotBean(int type, int pagerIndex, int annotIdx, long pagePtr) {
        super(type, pagerIndex, annotIdx);
        this.pagePtr = pagePtr;
    }

    public long getPagePtr() {
        return pagePtr;
    }

    /**
     * Null until setViewRectF is called; not the scaled rectangle computed by
     * PdfAnnot.getViewRectF(float, float, float).
     */
    public RectF getViewRectF() {
        return viewRectF;
    }

    public void setPagePtr(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public void setViewRectF(RectF viewRectF) {
        this.viewRectF = viewRectF;
    }
}
