package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): a tap on the document; the shortened name of TapListener.
 */
public interface i extends TapListener {
}
