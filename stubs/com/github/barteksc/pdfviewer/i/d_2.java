package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the document could not be loaded.
 */
public interface d_2 {
    void onError(Throwable t);
}
