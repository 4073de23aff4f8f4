package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the maker's UI library plain text button. The two-argument colour setters say
 * whether the colour comes from the application (kept as its own) or from the widget's styling
 * (not kept: the next restyle may replace it).
 */
public class VBaseButton extends Button {

    private boolean mUserTextColor;

    public VBaseButton(Context context) {
        super(context);
    }

    public VBaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextColor(int color, boolean fromUser) {
        mUserTextColor = fromUser;
        super.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors, boolean fromUser) {
        mUserTextColor = fromUser;
        super.setTextColor(colors);
    }

    /** Whether the current text colour was set by the application. */
    public boolean isUserTextColor() {
        return mUserTextColor;
    }
}
