package com.syrotro.pdfium;

import android.graphics.RectF;

/**
 * One character of a text page object with its box in page points (top-left origin) and the
 * index of the line it was merged into.
 */
public class PdfTextChar implements IPdfObject, IPdfText {
    private int pageIndex;
    private int charIndex;
    private int lineIndex;
    private RectF rectF;
    private String charText;
    // 根据缩放和偏移实时计算
    private RectF viewRectF;

    public PdfTextChar(int pageIndex, int charIndex, RectF rectF, String charText) {
        this.pageIndex = pageIndex;
        this.charIndex = charIndex;
        this.rectF = rectF;
        this.charText = charText;
    }

    public String getCharText() {
        return charText;
    }

    @Override
    public String getText() {
        return charText;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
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
