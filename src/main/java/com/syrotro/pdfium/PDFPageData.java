/*
 * Carries a page's landscape flag together with nested lists of annotation objects; the wildcard
 * element type lets one outer list hold lists of different PdfAnnot subclasses.
 */
package com.syrotro.pdfium;

import java.util.List;

public class PDFPageData {
    // 是否为横屏
    private boolean isLandscape;
    // 预编辑表单信息
    private List<List<? extends PdfAnnot>> pdfPageFormBeans;

    public PDFPageData(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * Null until setPdfPageFormBeans is called; the list is stored and returned as given, not
     * copied.
     */
    public List<List<? extends PdfAnnot>> getPdfPageFormBeans() {
        return pdfPageFormBeans;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setPdfPageFormBeans(List<List<? extends PdfAnnot>> pdfPageFormBeans) {
        this.pdfPageFormBeans = pdfPageFormBeans;
    }
}
