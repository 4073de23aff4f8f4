package com.syrotro.pdfium;

/**
 * Something on a PDF page that carries text.
 */
public interface IPdfText {
    String getText();
}
