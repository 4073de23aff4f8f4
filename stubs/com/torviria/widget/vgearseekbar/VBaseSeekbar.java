package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the maker's UI library base of its seek bars: a platform progress bar whose
 * "compat" accessors give the platform's minimum, size limits, current drawable and animated
 * progress.
 */
public class VBaseSeekbar extends ProgressBar {

    public VBaseSeekbar(Context context) {
        super(context);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getMinCompat() {
        return getMin();
    }

    public int getMinWidthCompat() {
        return getMinWidth();
    }

    public int getMaxWidthCompat() {
        return getMaxWidth();
    }

    public int getMinHeightCompat() {
        return getMinHeight();
    }

    public int getMaxHeightCompat() {
        return getMaxHeight();
    }

    public Drawable getCurrentDrawableCompat() {
        return getCurrentDrawable();
    }

    public void setProgressCompat(int progress, boolean animate) {
        setProgress(progress, animate);
    }
}
