package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the page in view changed; the shortened name of PageChangeListener.
 */
public interface f extends PageChangeListener {
}
