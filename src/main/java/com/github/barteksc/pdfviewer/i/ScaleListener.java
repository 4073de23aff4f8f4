/*
 * Two no-argument callbacks marking the start and end of scaling.
 */
package com.github.barteksc.pdfviewer.i;

public interface ScaleListener {

    void onScaleBeginListener();
    void onScaleEndListener();
}
