/*
 * Describes one form-field annotation: PdfAnnot supplies its type, page index and annotation
 * index, and this class adds field flags, field type, a stored view rectangle and the native page
 * handle passed at construction. Every member is a plain get or set with no checks.
 */
package com.syrotro.pdfform.bean;

import android.graphics.RectF;

import com.syrotro.pdfium.PdfAnnot;

/**
 * 表单
 */
public class PdfForm extends PdfAnnot {

    // 表单位置
    private RectF viewRectF;
    // 表单标记
    private int formFieldFlags;
    // 表单类型
    private int formFieldType;
    // pdfPage指针
    private long pagePtr;

    public PdfForm(int type, int pagerIndex, int annotIdx, long pagePtr) {
        super(type, pagerIndex, annotIdx);
        this.pagePtr = pagePtr;
    }

    public int getFormFieldFlags() {
        return formFieldFlags;
    }

    public int getFormFieldType() {
        return formFieldType;
    }

    public long getPagePtr() {
        return pagePtr;
    }

    /**
     * Returns only what setViewRectF stored, null until then; the computed getViewRectF(float,
     * float, float) overload inherited from PdfAnnot uses its own separate field.
     */
    public RectF getViewRectF() {
        return viewRectF;
    }

    public void setFormFieldFlags(int formFieldFlags) {
        this.formFieldFlags = formFieldFlags;
    }

    public void setFormFieldType(int formFieldType) {
        this.formFieldType = formFieldType;
    }

    public void setPagePtr(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public void setViewRectF(RectF viewRectF) {
        this.viewRectF = viewRectF;
    }
}
