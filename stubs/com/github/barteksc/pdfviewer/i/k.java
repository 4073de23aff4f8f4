package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the page number may be hidden (scrolling ended); the shortened name of PageNumberDismissListener.
 */
public interface k extends PageNumberDismissListener {
}
