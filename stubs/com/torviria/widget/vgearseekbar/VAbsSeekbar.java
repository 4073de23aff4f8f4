package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's UI library older level seek bar. The library's new-style level seek
 * bar (VAbsSeekbarNewStyle) does the same work, so this is that bar with the older listener
 * type, a tick setter that takes an animate flag, and a one-colour thumb setter.
 */
public abstract class VAbsSeekbar extends VAbsSeekbarNewStyle {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VAbsSeekbar seekbar, int progress, boolean fromUser);

        void onStartTrackingTouch(VAbsSeekbar seekbar);

        void onStopTrackingTouch(VAbsSeekbar seekbar);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        if (listener == null) {
            setOnSeekBarChangeListener((VAbsSeekbarNewStyle.OnSeekBarChangeListener) null);
            return;
        }
        setOnSeekBarChangeListener(new VAbsSeekbarNewStyle.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(VAbsSeekbar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                listener.onStartTrackingTouch(VAbsSeekbar.this);
            }

            @Override
            public void onStopTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                listener.onStopTrackingTouch(VAbsSeekbar.this);
            }
        });
    }

    /** Moves to the tick level; the new-style bar sets levels without the animation. */
    public void setCurrentTickLevel(int level, boolean animate) {
        setCurrentTickLevel(level);
    }

    public void setThumbColor(int color) {
        setThumbColor(color, color);
    }
}
