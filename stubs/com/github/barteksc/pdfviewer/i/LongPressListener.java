package com.github.barteksc.pdfviewer.i;

import android.view.MotionEvent;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): a long press on the document.
 */
public interface LongPressListener {
    void onLongPress(MotionEvent e);
}
