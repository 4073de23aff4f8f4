package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the document scrolled; the shortened name of PageScrollListener.
 */
public interface h extends PageScrollListener {
}
