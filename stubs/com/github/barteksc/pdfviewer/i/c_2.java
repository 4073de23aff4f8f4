package com.github.barteksc.pdfviewer.i;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the document loaded; the shortened name of LoadCompleteListener.
 */
public interface c_2 extends LoadCompleteListener {
}
