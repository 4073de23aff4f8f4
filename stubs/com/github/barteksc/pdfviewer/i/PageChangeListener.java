package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the page in view changed (zero-based page of pageCount).
 */
public interface PageChangeListener {
    void onPageChanged(int page, int pageCount);
}
