/*
 * Declares hooks for multi-pointer touch phases, dragging and zooming, plus queries for the
 * current zoom and a raw coordinate, where getRawXY picks x or y by its flag for the pointer at
 * index.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.view.MotionEvent;

public interface InkTouchListener {

    void onIsfMultiDown(MotionEvent event);
    void onIsfMultiTouchMove(float x, float y);
    void onIsfMultiPointUP(MotionEvent event);

    void onIsfMultiPointDown(MotionEvent event);
    void onIsfMultiMove(MotionEvent event);
    void onIsfMultiUp(MotionEvent event);
    void onIsfMultiSecondPointDown(MotionEvent event);


    float getRawXY(MotionEvent event,boolean getRawX,int index);

    float getCurrentZoom();

    void onIsfMultiZooming(float scale);
}
