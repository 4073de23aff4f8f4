/*
 * Receives a tap event; its return value is what notifyTap passes back.
 */
package com.github.barteksc.pdfviewer.i;

import android.view.MotionEvent;

public interface TapListener {
    boolean onTap(MotionEvent e);
}
