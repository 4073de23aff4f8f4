/*
 * Holds one selected region as a rectangle in unscaled page coordinates, together with its page,
 * selection type, annotation type, text and image object, and converts that rectangle into canvas
 * coordinates on demand.
 */
package com.syrotro.pdf.scrollview;

import android.graphics.RectF;

import com.syrotro.pdfium.PdfImagePageObject;

public class SelectedArea {

    RectF rectF;//在页面中的位置(未缩放)
    RectF viewRectF;//在当前canvas中的实际位置(每次获取的时候重新赋值)
    Page page;
    int pageIndex;
    String text;//选中文本的字符串
    int type;//选择类型
    int annotType = 0;
    PdfImagePageObject imageObject;//主要为图片类型的数据

    public SelectedArea(RectF rectF, Page page, int type) {
        this.rectF = rectF;
        this.page = page;
        this.type = type;
        // The page index is captured once, so getPageIndex keeps the value the page had at
        // construction.
        this.pageIndex = page.getIndex();
    }

    /** True when the area is one of the file's highlight, underline or strikeout marks (types 9, 10, 12). */
    public boolean isHighlight() {
        return annotType == 9 || annotType == 10 || annotType == 12;
    }

    public int getAnnotType() {
        return annotType;
    }

    public PdfImagePageObject getImageObject() {
        return imageObject;
    }

    public Page getPage() {
        return page;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getRectF() {
        return rectF;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    /**
     * Scales the stored rect by the page's real zoom and shifts it to the page origin, taken from
     * getPageBounds for a scaled page and from getBounds otherwise. For example, rect
     * (10,20,30,40) with zoom 2 and origin (100,500) gives (120,540,160,580). The same RectF is
     * returned and overwritten on each call, so callers must copy it to keep a value.
     */
    public RectF getViewRectF() {
        float leftX;
        float topY;

        if (page.isScalePage()) {
            RectF rectF = page.getPageBounds();
            leftX = rectF.left;
            topY = rectF.top;
        } else {
            RectF rectF = page.getBounds();
            leftX = rectF.left;
            topY = rectF.top;
        }

        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        float realZoom = page.getRealZoom();
        viewRectF.set(rectF.left * realZoom, rectF.top * realZoom, rectF.right * realZoom, rectF.bottom * realZoom);
        viewRectF.offset(leftX, topY);
        return viewRectF;
    }

    public void setAnnotType(int annotType) {
        this.annotType = annotType;
    }

    public void setImageObject(PdfImagePageObject imageObject) {
        this.imageObject = imageObject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
