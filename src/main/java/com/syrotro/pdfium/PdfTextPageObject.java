package com.syrotro.pdfium;

import java.util.List;

/**
 * A text page object: the text it shows and, once PdfiumCore has measured them, its characters.
 */
public class PdfTextPageObject extends PdfPageObject implements IPdfText {
    private String text;
    private List<PdfTextChar> textCharList;

    public PdfTextPageObject(long pageObjectNativePtr, String text) {
        super(pageObjectNativePtr, PdfContants.PAGEOBJ_TEXT);
        this.text = text;
    }

    @Override
    public String getText() {
        return text == null ? "" : text;
    }

    public List<PdfTextChar> getTextCharList() {
        return textCharList;
    }

    public void setTextCharList(List<PdfTextChar> textCharList) {
        this.textCharList = textCharList;
    }
}
