package app.common;

import com.android.java.awt.Color;

/**
 * The colour palettes: the 40 colours of the colour picker (five rows of eight) with their names,
 * the default colours of chart series, the HSV bases charts vary their colours from, and the
 * pattern fills of black and white charts.
 */
public final class ColorPalette {

    /** The picker's colours, row by row. */
    public static final Color[] colors = {
            new Color(0, 0, 0), new Color(153, 51, 0), new Color(51, 51, 0), new Color(0, 51, 0),
            new Color(0, 51, 102), new Color(0, 0, 128), new Color(51, 51, 153), new Color(51, 51, 51),
            new Color(128, 0, 0), new Color(255, 102, 0), new Color(128, 128, 0), new Color(0, 128, 0),
            new Color(0, 128, 128), new Color(0, 0, 255), new Color(102, 102, 153), new Color(128, 128, 128),
            new Color(255, 0, 0), new Color(255, 153, 0), new Color(153, 204, 0), new Color(51, 153, 102),
            new Color(51, 204, 204), new Color(51, 102, 255), new Color(128, 0, 128), new Color(150, 150, 150),
            new Color(255, 0, 255), new Color(255, 204, 0), new Color(255, 255, 0), new Color(0, 255, 0),
            new Color(0, 255, 255), new Color(0, 204, 255), new Color(153, 51, 102), new Color(192, 192, 192),
            new Color(255, 153, 204), new Color(255, 204, 153), new Color(255, 255, 153), new Color(204, 255, 204),
            new Color(204, 255, 255), new Color(153, 204, 255), new Color(204, 153, 255), new Color(255, 255, 255)};

    private static final String[] NAMES = {
            "\u9ed1\u8272", "\u8910\u8272", "\u6a44\u6984\u8272", "\u6df1\u7eff", "\u6df1\u9752", "\u6df1\u84dd",
            "\u975b\u84dd", "\u7070\u8272-80%",
            "\u6df1\u7ea2", "\u6a59\u8272", "\u6df1\u9ec4", "\u7eff\u8272", "\u9752\u8272", "\u84dd\u8272",
            "\u84dd-\u7070", "\u7070\u8272-50%",
            "\u7ea2\u8272", "\u6d45\u6a59\u8272", "\u9178\u6a59\u8272", "\u6d77\u7eff", "\u6c34\u7eff\u8272",
            "\u6d45\u84dd", "\u7d2b\u7f57\u5170", "\u7070\u8272-40%",
            "\u7c89\u7ea2", "\u91d1\u8272", "\u9ec4\u8272", "\u9c9c\u7eff", "\u9752\u7eff", "\u5929\u84dd",
            "\u6885\u7ea2", "\u7070\u8272-25%",
            "\u73ab\u7470\u7ea2", "\u8336\u8272", "\u6d45\u9ec4", "\u6d45\u7eff", "\u6d45\u9752\u7eff",
            "\u6de1\u84dd", "\u6de1\u7d2b", "\u767d\u8272"};

    /** Default colours of chart series without colours of their own: eight fills, then eight lines. */
    public static final Color[] chartColors = {
            new Color(153, 153, 255), new Color(153, 51, 102), new Color(255, 255, 204), new Color(204, 255, 255),
            new Color(102, 0, 102), new Color(255, 128, 128), new Color(0, 102, 204), new Color(204, 204, 255),
            new Color(0, 0, 128), new Color(255, 0, 255), new Color(255, 255, 0), new Color(0, 255, 255),
            new Color(128, 0, 128), new Color(128, 0, 0), new Color(0, 128, 128), new Color(0, 0, 255)};

    /** chartColors as (hue 0..359, saturation 0..100, value 0..100) triples: colours by point. */
    public static final int[] presetHsv = toHsv(chartColors, 16);

    /** Seven bases (hue, saturation, value) that the series of a gradient chart shade from. */
    public static final int[] gradientHsv = toHsv(new Color[]{chartColors[0], chartColors[1], chartColors[3],
            chartColors[4], chartColors[5], chartColors[6], chartColors[7]}, 7);

    /**
     * Pattern fills of series in black and white charts, by series % 19 (PatternPaintFactory
     * indices); entries 0 and 18 are not used, those series are filled white and black.
     */
    public static final int[] patterns = {0, 2, 10, 11, 3, 18, 26, 29, 21, 36, 44, 4, 12, 27, 19, 5, 13, 37, 0};

    private ColorPalette() {
    }

    /** The name of the index-th picker colour, or "" outside the palette. */
    public static String getColorName(int index) {
        return index >= 0 && index < NAMES.length ? NAMES[index] : "";
    }

    private static int[] toHsv(Color[] cs, int count) {
        int[] out = new int[count * 3];
        float[] hsv = new float[3];
        for (int i = 0; i < count; i++) {
            android.graphics.Color.RGBToHSV(cs[i].getRed(), cs[i].getGreen(), cs[i].getBlue(), hsv);
            out[i * 3] = Math.round(hsv[0]) % 360;
            out[i * 3 + 1] = Math.round(hsv[1] * 100);
            out[i * 3 + 2] = Math.round(hsv[2] * 100);
        }
        return out;
    }
}
