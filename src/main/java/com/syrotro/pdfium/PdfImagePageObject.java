package com.syrotro.pdfium;

/**
 * An image page object, copied from the page object that PdfiumCore read.
 */
public class PdfImagePageObject extends PdfPageObject {

    public PdfImagePageObject(PdfPageObject pageObject) {
        super(pageObject.getPageObjectNativePtr(), pageObject.getPageObjectType());
        setPageIndex(pageObject.getPageIndex());
        setRectF(pageObject.getRectF());
    }
}
