package com.syrotro.utils.keyboard;

/**
 * Told by GlobalLayoutListener when the soft keyboard shows, hides or changes height: whether it
 * shows, its last height in portrait and in landscape, and the height of a bar too small to be a
 * keyboard (0 when none).
 */
public interface OnKeyboardChangedListener {
    void onChange(boolean isSoftKeyboardShow, int softKeyboardHeight, int softKeyboardHeightLandscape, int otherKeyboardHeight);
}
