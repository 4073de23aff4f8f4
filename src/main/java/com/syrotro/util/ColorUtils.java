/*
 * Converts packed 0xRRGGBB colors to red, green and blue parts, as 0–255 integers or 0–1
 * fractions, and back to an opaque ARGB int.
 */
package com.syrotro.util;

/**
 * The type Color utils.
 */
public class ColorUtils {

    public static int[] hexcolor2RGB(int color) {

        // Example: 0x336699 gives {51, 102, 153}; bits above the low 24, such as alpha, are
        // ignored.
        int b = (0x0000FF & color);
        int g = (0x00FF00 & color) >> 8;
        int r = (0xFF0000 & color) >> 16;
        return new int[] {r, g, b};
    }

    public static int[] hexcolor2RGB(String color) {

        return hexcolor2RGB(Integer.parseInt(color.replace("#", ""), 16));
    }

    public static float[] hexcolor2RGBInPercent(int color) {
        int[] rgbColor = hexcolor2RGB(color);
        return new float[] {rgbColor[0] / 255.0f, rgbColor[1] / 255.0f, rgbColor[2] / 255.0f};
    }

    public static int rgb(float r, float g, float b) {
        return 255 << 24
                | (int)(255.0f * r + 0.5f) << 16
                | (int)(255.0f * g + 0.5f) << 8
                | (int)(255.0f * b + 0.5f);
    }

}
