package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): a page that could not be rendered.
 */
public interface ErrorListener {
    void onError(int page, Throwable t);
}
