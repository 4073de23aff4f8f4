package emo.graphics.shapes;

import com.android.java.awt.Color;

import emo.graphics.ShapeFactory;

/**
 * The preset shape styles and effects the format panels offer: shadow presets, reflection and glow
 * tables, line and fill style presets, and the shape of a sheet comment.
 *
 * A shadow preset is {variant (Integer), colour, float[]{mode, transparency (0-255), size, tilt
 * ratio, skew, slant, x offset, y offset, distance}}. A reflection row is float[]{kind, unit,
 * size, start, offset}; a glow row is int[]{colour (RGB), size, transparency}.
 */
public final class ShapePresets {

    private ShapePresets() {
    }

    /** The colours of the style presets: dark text, then six accents. */
    private static final Color[] STYLE_COLORS = {
            new Color(0, 0, 0), new Color(68, 114, 196), new Color(237, 125, 49), new Color(165, 165, 165),
            new Color(255, 192, 0), new Color(91, 155, 213), new Color(112, 173, 71)};

    private static final float[] OFFSETS = {3f, 0f, -3f};

    private static final Object[] SHADOWS;

    static {
        // outer shadows below-right, below, below-left, right, centre, left, above-right, above,
        // above-left; then a perspective shadow
        SHADOWS = new Object[10];
        int k = 0;
        for (float oy : OFFSETS) {
            for (float ox : OFFSETS) {
                SHADOWS[k++] = new Object[]{1, Color.black, new float[]{1, 153, 1, 1, 0, 0, ox, oy, 4}};
            }
        }
        SHADOWS[9] = new Object[]{2, Color.black, new float[]{1, 153, 0, 1, 0, 0, 0, 0, 0}};
    }

    public static Object[] shadowTable() {
        return SHADOWS;
    }

    /** Shadow preset index (0 none, 1 to 10 the table rows, others the first row). */
    public static Object[] getShadowPreset(int index) {
        if (index <= 0) {
            return new Object[]{0, null, null};
        }
        if (index > SHADOWS.length) {
            return (Object[]) SHADOWS[0];
        }
        return (Object[]) SHADOWS[index - 1];
    }

    /** Reflections: tight, half and full, touching and offset by 4 points. */
    public static Object[] reflectTable() {
        return new Object[]{
                new float[]{1, 0, 0.5f, 0.3f, 0},
                new float[]{1, 0, 0.5f, 0.5f, 0},
                new float[]{1, 0, 0.5f, 1f, 0},
                new float[]{1, 0, 0.5f, 0.3f, 4},
                new float[]{1, 0, 0.5f, 0.5f, 4},
                new float[]{1, 0, 0.5f, 1f, 4}};
    }

    /** Glows: each style colour at 5, 8, 11 and 18 points. */
    public static int[][] shineTable() {
        float[] sizes = {5, 8, 11, 18};
        int[][] table = new int[STYLE_COLORS.length * sizes.length][];
        int k = 0;
        for (Color c : STYLE_COLORS) {
            for (float s : sizes) {
                table[k++] = new int[]{c.getRGB() & 0xFFFFFF, (int) s, 60};
            }
        }
        return table;
    }

    /** The shadow the "default shadow" command gives. */
    public static Object[] defaultStyleSettings() {
        return (Object[]) SHADOWS[0];
    }

    /** Line style preset i (0 to 20): the seven colours at 0.75, 1.5 and 2.25 points. */
    public static Object colorPresetAt(int i) {
        Color c = STYLE_COLORS[i % STYLE_COLORS.length];
        float width = 0.75f * (1 + i / STYLE_COLORS.length);
        return new Object[]{c, width, null};
    }

    /**
     * Fill style preset i (0 to 34): for each colour a plain fill with a darker outline, a plain
     * fill without outline, a light fill, a gradient and a fill with a shadow.
     */
    public static Object fillPresetAt(int i) {
        Color c = STYLE_COLORS[i % STYLE_COLORS.length];
        int variant = i / STYLE_COLORS.length;
        Color dark = new Color(c.getRed() * 3 / 4, c.getGreen() * 3 / 4, c.getBlue() * 3 / 4);
        Color light = new Color(255 - (255 - c.getRed()) / 4, 255 - (255 - c.getGreen()) / 4, 255 - (255 - c.getBlue()) / 4);
        switch (variant) {
            case 0:
                return new Object[]{dark, 1f, c, null, null};
            case 1:
                return new Object[]{null, 0f, c, null, null};
            case 2:
                return new Object[]{c, 1f, light, null, null};
            case 3:
                return new Object[]{dark, 1f, new Object[]{new Color[]{light, c}, new float[]{0f, 1f}}, null, null};
            default:
                return new Object[]{null, 0f, c, null, getShadowPreset(1)};
        }
    }

    /** The transparency bucket (0 to 4) of a 0-255 shadow transparency. */
    public static int alphaLevel(int transparency) {
        if (transparency < 0) {
            return -1;
        }
        return Math.min(4, transparency * 5 / 256);
    }

    /** An opacity percentage (0-100) as the 0-255 transparency the shadow attributes keep. */
    public static int toAlphaValue(int opacityPercent) {
        int p = Math.max(0, Math.min(100, opacityPercent));
        return Math.round((100 - p) * 255 / 100f);
    }

    /** The shape of a sheet comment: a rectangle. */
    public static BaseShape getCommentShape() {
        return ShapeFactory.createShape(1);
    }
}
