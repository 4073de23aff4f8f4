package com.syrotro.utils.keyboard;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's decor view for the soft keyboard: after each layout pass the part of the
 * window that the keyboard covers is measured, and the listener is told when that changes. A
 * covered part of more than a quarter of the window counts as the keyboard.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final OnKeyboardChangedListener listener;
    private int softKeyboardHeight;
    private int softKeyboardHeightLandscape;
    private boolean shown;
    private int lastCovered = -1;

    public GlobalLayoutListener(View decorView, OnKeyboardChangedListener listener) {
        this.decorView = decorView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int height = decorView.getRootView().getHeight();
        int covered = Math.max(0, height - visible.bottom);
        if (covered == lastCovered) {
            return;
        }
        lastCovered = covered;
        shown = covered > height / 4;
        int otherKeyboardHeight = 0;
        if (shown) {
            boolean landscape = decorView.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape) {
                softKeyboardHeightLandscape = covered;
            } else {
                softKeyboardHeight = covered;
            }
        } else {
            otherKeyboardHeight = covered;
        }
        listener.onChange(shown, softKeyboardHeight, softKeyboardHeightLandscape, otherKeyboardHeight);
    }
}
