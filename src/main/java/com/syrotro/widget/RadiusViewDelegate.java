/*
 * Replaces a view's background with a two-state StateListDrawable of rounded GradientDrawables.
 * The constructor reads the colour once from the view's existing ColorDrawable, and setBgSelector
 * builds both shapes from that colour and the view's current height.
 */
package com.syrotro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gives a view a rounded background (a pill: the radius is half its height) in the view's
 * background colour, a little darker while pressed.
 */
public class RadiusViewDelegate {

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;

    public RadiusViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) background).getColor();
        }
    }

    /**
     * Builds the background for the view's current size.
     */
    public void setBgSelector() {
        // Height is 0 before layout, which gives square corners, so call this after the view is
        // measured and again whenever its height changes.
        float radius = view.getHeight() / 2f;
        StateListDrawable selector = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry, and the empty set matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, rounded(darker(backgroundColor), radius));
        selector.addState(new int[]{}, rounded(backgroundColor, radius));
        view.setBackground(selector);
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int darker(int color) {
        // Alpha is kept, and each colour channel is scaled by 9/10 with integer division: 200
        // becomes 180 and 255 becomes 229.
        return Color.argb(Color.alpha(color), Color.red(color) * 9 / 10, Color.green(color) * 9 / 10,
                Color.blue(color) * 9 / 10);
    }
}
