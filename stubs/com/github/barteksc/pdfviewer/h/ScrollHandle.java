package com.github.barteksc.pdfviewer.h;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): a handle beside the document that shows where it is scrolled; the viewer tells it the
 * page in view (one-based).
 */
public interface ScrollHandle {

    default void setPageNum(int pageNum) {
    }
}
