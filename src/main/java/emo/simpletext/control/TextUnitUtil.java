package emo.simpletext.control;

import emo.commonkit.Units;

/**
 * Converts lengths between points (stored in documents) and layout pixels (96 per inch).
 */
public final class TextUnitUtil {

    private TextUnitUtil() {
    }

    /** Points to layout pixels. */
    public static float toPixel(float points) {
        return points * Units.PIXELS_PER_POINT;
    }

    public static float toPixel(int points) {
        return toPixel((float) points);
    }

    public static float toPixels(float points) {
        return toPixel(points);
    }

    public static float toPixels(int points) {
        return toPixel((float) points);
    }

    public static float toLayoutUnit(float points) {
        return toPixel(points);
    }

    public static float convertUnit(float points) {
        return toPixel(points);
    }

    /** Layout pixels to points. */
    public static float toPoint(float pixels) {
        return pixels / Units.PIXELS_PER_POINT;
    }

    public static float convertValue(float pixels) {
        return toPoint(pixels);
    }

    public static float convertPoint(Float pixels) {
        return toPoint(pixels.floatValue());
    }
}
