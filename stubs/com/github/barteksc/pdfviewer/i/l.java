package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): zooming began or ended; the shortened name of ScaleListener.
 */
public interface l extends ScaleListener {
}
