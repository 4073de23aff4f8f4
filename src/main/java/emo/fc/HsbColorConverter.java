package emo.fc;

import com.android.java.awt.Color;

/**
 * Colours in hue, saturation and brightness, each on a 0..255 scale (as the gradient and theme
 * colour code works with them).
 */
public class HsbColorConverter {

    /** A colour's hue, saturation and brightness, each 0..255. */
    public static float[] toHsb(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        hsb[0] *= 255.0F;
        hsb[1] *= 255.0F;
        hsb[2] *= 255.0F;
        return hsb;
    }

    /** The colour of hue, saturation and brightness on the 0..255 scale (clamped to it). */
    public static Color toColor(float hue, float saturation, float brightness) {
        return new Color(Color.HSBtoRGB(clamp(hue) / 255.0F, clamp(saturation) / 255.0F, clamp(brightness) / 255.0F));
    }

    /** The colour darkened to the given share of its components (0..1). */
    public static Color applyShade(Color c, float shade) {
        return new Color(Math.round(c.getRed() * shade), Math.round(c.getGreen() * shade),
                Math.round(c.getBlue() * shade));
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
