/*
 * Turns a stream of touch events into single-tap callbacks: the owner passes each MotionEvent to
 * processTouchEvent, the GestureDetector built in the constructor recognizes a tap, and its
 * listener forwards the up event to whichever GestureListener was set last.
 */
package com.syrotro.pdf.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class AnnotPickerHelper {

    private Context mCtx;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener;

    public AnnotPickerHelper(Context context) {
        mCtx = context;

        mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                float x = e.getX();
                float y = e.getY();

                float rawX = e.getRawX();
                float rawY = e.getRawY();

                // Until setGestureListener is called the tap is dropped, yet true is still
                // returned.
                if (gestureListener != null) {
                    gestureListener.onClicked(e);
                }
                return true;
            }
        };

        mGestureDetector = new GestureDetector(mCtx, mSimpleOnGestureListener);
        // With long press off, a finger held still past the long-press delay still reports
        // onSingleTapUp when it lifts.
        mGestureDetector.setIsLongpressEnabled(false);

    }

    public boolean processTouchEvent(@NonNull MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    private GestureListener gestureListener;

    public interface GestureListener {
        public void onClicked(MotionEvent e);
    }

}
