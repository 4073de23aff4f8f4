package com.syrotro.tools;

import android.graphics.Color;

/**
 * Colour helpers of the colour picker.
 */
public class ColorPickerUtil {

    /**
     * @param alpha 0 (transparent) to 1 (opaque)
     * @return the colour with that alpha, e.g. 0xFF336699 with 0.5 gives 0x80336699
     */
    public static int setAlphaToColor(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @return "#RRGGBB" of the colour (its alpha left out)
     */
    public static String convertToRGB(int color) {
        return String.format("#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }
}
