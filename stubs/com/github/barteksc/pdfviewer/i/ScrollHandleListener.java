package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): a listener of a scroll handle that the event dispatcher holds for the viewer.
 */
public interface ScrollHandleListener {
}
