package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the maker's system switch widget: the platform switch, with the maker's
 * colour setter (D: background, ring and thumb colours for the off and on states; the platform
 * switch has no ring, so the ring colours are not drawn) and its checked-change listener.
 */
public class BbkMoveBoolButton extends Switch {

    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Off and on colours of the background (track), the ring, and the thumb. */
    public void D(ColorStateList bgBeginColor, ColorStateList bgEndColor, ColorStateList ringBeginColor,
                  ColorStateList ringEndColor, ColorStateList thumbBeginColor, ColorStateList thumbEndColor) {
        setTrackTintList(checkedColors(bgBeginColor, bgEndColor));
        setThumbTintList(checkedColors(thumbBeginColor, thumbEndColor));
    }

    public void setOnBBKCheckedChangeListener(final OnBBKCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null
                : (button, isChecked) -> listener.onCheckedChanged(BbkMoveBoolButton.this, isChecked));
    }

    private static ColorStateList checkedColors(ColorStateList off, ColorStateList on) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{on.getDefaultColor(), off.getDefaultColor()});
    }
}
