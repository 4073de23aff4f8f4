/*
 * View touch helpers: they disable or enable a clickable view with dimmed or full alpha, and they
 * add press feedback that dims a view while it is touched.
 */
package com.syrotro.vivo.setting;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class TouchHelper {
    /**
     * An alpha of 0.3 marks the view as disabled, and enableClick reverses all three changes.
     */
    public static void disableClick(View view) {
        view.setAlpha(0.3f);
        view.setOnClickListener(null);
        view.setEnabled(false);
    }

    public static void enableClick(View view, View.OnClickListener listener) {
        view.setAlpha(1f);
        view.setOnClickListener(listener);
        view.setEnabled(true);
    }


    @SuppressLint("ClickableViewAccessibility")
    public static void offerClick(View towho) {
        // Replaces any existing touch listener on the view. Returning false lets each event go on
        // to the view's own handling, so clicks still fire.
        towho.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    towho.setAlpha(0.3f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // CANCEL also restores alpha, so a gesture taken over by a parent does not leave
                // the view dimmed.
                case MotionEvent.ACTION_UP:
                    towho.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
                   break;
            }
            return false;
        });
    }

    public static void offerClicks(List<View> views) {
        for (View view : views) {
            offerClick(view);
        }
    }
}
