package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the maker's UI library switch: the platform switch. Following the system colour
 * scheme is kept as a flag; this system publishes no scheme, so the switch keeps its own colours.
 */
public class VLoadingMoveBoolButton extends Switch {

    private boolean mFollowSystemColor;

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableFollowSystemColor(boolean enable) {
        mFollowSystemColor = enable;
    }

    public boolean isFollowSystemColor() {
        return mFollowSystemColor;
    }
}
