/*
 * Turns the keyboard reports of a global layout listener on an activity's decor view into calls on
 * one listener. Only changes are passed on: the last state is kept in a field, and a report that
 * repeats it is dropped.
 */
package com.syrotro;

import android.app.Activity;
import android.view.View;

import com.syrotro.utils.keyboard.GlobalLayoutListener;

/**
 * Tells a listener when the soft keyboard of an activity's window shows or hides.
 */
public class KeyboardStateObserver {

    /**
     * Told on each change of the keyboard's visibility.
     */
    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private OnKeyboardVisibilityListener listener;
    /**
     * Last state seen. It starts false, so a first report of a hidden keyboard is dropped and the
     * first call a listener gets is a show.
     */
    private boolean shown;

    private KeyboardStateObserver(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(decorView,
                (isShow, height, heightLandscape, otherHeight) -> {
                    if (isShow == shown) {
                        return;
                    }
                    shown = isShow;
                    // With no listener set, the new state is still recorded, so a change made
                    // before setKeyboardVisibilityListener is never reported.
                    if (listener != null) {
                        if (isShow) {
                            listener.onKeyboardShow();
                        } else {
                            listener.onKeyboardHide();
                        }
                    }
                }));
    }

    /**
     * Each call builds a new observer, which registers its own layout listener on the decor view;
     * nothing here removes it.
     */
    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }
}
