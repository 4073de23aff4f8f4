/*
 * Blends two colors in HSV space: setFrom and setTo convert ARGB ints into the from and to arrays,
 * calculate mixes them by fraction into hsv, and getColor converts that back.
 */
package com.vivo.widget.hover.core;

import android.graphics.Color;

/**
 * 用于颜色值做线性运算
 */
public class ColorHSV {
    public float[] from = new float[3];
    public float[] to = new float[3];
    public float[] hsv = new float[3];


    /**
     * 根据fraction值来计算当前的颜色。
     */
    public void calculate(float fraction) {
        // Hue is mixed linearly without wrapping, so from hue 350 to 10 at fraction 0.5 gives 180,
        // not 0.
        hsv[0] = from[0] + (to[0] - from[0]) * fraction;
        hsv[1] = from[1] + (to[1] - from[1]) * fraction;
        hsv[2] = from[2] + (to[2] - from[2]) * fraction;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setFrom(int color) {
        Color.colorToHSV(color, from);
    }

    public void setTo(int color) {
        Color.colorToHSV(color, to);
    }

}
