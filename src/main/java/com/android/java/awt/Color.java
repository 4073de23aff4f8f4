/*
 * Stores a colour as one packed ARGB int; every constructor reduces its arguments to that int, and
 * the getters, equality, hashing and the paint context read it back by shifting and masking. The
 * named constants are shared instances, several published under more than one name, and equality
 * is by the packed value, so any two colours with the same components and alpha are equal. Static
 * helpers convert between packed RGB and hue, saturation and brightness, and darker and brighter
 * derive new colours by the fixed factor 0.7.
 */
package com.android.java.awt;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.Raster;
import com.android.java.awt.image.WritableRaster;

import java.util.Arrays;

/**
 * An sRGB colour with alpha, packed as ARGB in one int (the same layout android.graphics.Color uses).
 */
public class Color implements Paint {
    public static final Color white = new Color(255, 255, 255);
    public static final Color WHITE = white;
    public static final Color lightGray = new Color(192, 192, 192);
    public static final Color LIGHT_GRAY = lightGray;
    public static final Color gray = new Color(128, 128, 128);
    public static final Color GRAY = gray;
    public static final Color darkGray = new Color(64, 64, 64);
    public static final Color black = new Color(0, 0, 0);
    public static final Color BLACK = black;
    public static final Color red = new Color(255, 0, 0);
    public static final Color RED = red;
    public static final Color pink = new Color(255, 175, 175);
    public static final Color orange = new Color(255, 200, 0);
    public static final Color yellow = new Color(255, 255, 0);
    public static final Color YELLOW = yellow;
    public static final Color green = new Color(0, 255, 0);
    public static final Color magenta = new Color(255, 0, 255);
    public static final Color cyan = new Color(0, 255, 255);
    public static final Color blue = new Color(0, 0, 255);
    public static final Color BLUE = blue;

    // The same colours under the short names some callers use.
    public static final Color f = white;
    public static final Color g = white;
    public static final Color i = lightGray;
    public static final Color j = gray;
    public static final Color k = gray;
    public static final Color m = darkGray;
    public static final Color o = black;
    public static final Color p = red;
    public static final Color q = red;
    public static final Color y = green;
    /** Colour of comment marks. */
    public static final Color H = yellow;

    // The same colours under the names of their roles.
    public static final Color TEXT_COLOR = black;
    public static final Color defaultColor = black;
    public static final Color DEFAULT_COLOR = black;
    public static final Color ALTERNATE_COLOR = white;
    public static final Color SHADE_COLOR = gray;
    public static final Color LINE_COLOR = gray;
    public static final Color XOR_COLOR = white;
    public static final Color LINK_COLOR = blue;
    public static final Color ACCENT = blue;
    public static final Color TITLE = red;

    /**
     * Scale step shared by darker and brighter.
     */
    private static final double FACTOR = 0.7;

    private final int value;

    public Color(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public Color(int r, int g, int b, int a) {
        // OR-ing the four components and masking off the low byte catches any value below 0 or
        // above 255 in one test; the message then names each component that is out of range.
        if (((r | g | b | a) & ~0xff) != 0) {
            throw new IllegalArgumentException("Color parameter outside of expected range:"
                    + ((a & ~0xff) != 0 ? " Alpha" : "") + ((r & ~0xff) != 0 ? " Red" : "")
                    + ((g & ~0xff) != 0 ? " Green" : "") + ((b & ~0xff) != 0 ? " Blue" : ""));
        }
        // Example: (255, 128, 0, 255) packs to 0xFFFF8000.
        value = a << 24 | r << 16 | g << 8 | b;
    }

    /** An opaque colour from 0xRRGGBB; the top byte is ignored. */
    public Color(int rgb) {
        // Example: 0x12FF0000 becomes 0xFFFF0000, since the OR sets every alpha bit.
        value = 0xff000000 | rgb;
    }

    /** A colour from 0xAARRGGBB when hasalpha, otherwise opaque from 0xRRGGBB. */
    public Color(int rgba, boolean hasalpha) {
        value = hasalpha ? rgba : 0xff000000 | rgba;
    }

    public Color(float r, float g, float b) {
        // Each float is scaled to 0..255 and rounded half up, so 0.5 becomes 128; values outside
        // 0..1 give components the int constructor rejects.
        this((int) (r * 255 + 0.5), (int) (g * 255 + 0.5), (int) (b * 255 + 0.5));
    }

    public int getRed() {
        // The arithmetic shift can carry the alpha's sign bit down, but the mask keeps only the
        // red byte.
        return (value >> 16) & 0xff;
    }

    public int getGreen() {
        return (value >> 8) & 0xff;
    }

    public int getBlue() {
        return value & 0xff;
    }

    public int getAlpha() {
        return (value >>> 24) & 0xff;
    }

    /** The colour as 0xAARRGGBB. */
    public int getRGB() {
        return value;
    }

    /** Same as {@link #getRGB()}. */
    public int j() {
        return value;
    }

    /** Each component scaled by 0.7; alpha stays. */
    public Color darker() {
        // Example: red 200 becomes 140, since the cast truncates 200 * 0.7; alpha is kept.
        return new Color(Math.max((int) (getRed() * FACTOR), 0), Math.max((int) (getGreen() * FACTOR), 0),
                Math.max((int) (getBlue() * FACTOR), 0), getAlpha());
    }

    /** Each component divided by 0.7; black turns a dark grey. */
    public Color brighter() {
        int r = getRed();
        int g = getGreen();
        int b = getBlue();
        int alpha = getAlpha();
        // (int) (1 / 0.3) is 3: black becomes (3, 3, 3), and components of 1 or 2 are raised to 3
        // first so that dividing by 0.7 still makes them grow.
        int i = (int) (1.0 / (1.0 - FACTOR));
        if (r == 0 && g == 0 && b == 0) {
            return new Color(i, i, i, alpha);
        }
        if (r > 0 && r < i) {
            r = i;
        }
        if (g > 0 && g < i) {
            g = i;
        }
        if (b > 0 && b < i) {
            b = i;
        }
        // Example: 100 becomes 142 and 200 would be 285, capped at 255; zero components stay zero
        // unless all three are zero.
        return new Color(Math.min((int) (r / FACTOR), 255), Math.min((int) (g / FACTOR), 255),
                Math.min((int) (b / FACTOR), 255), alpha);
    }

    /** An opaque colour from a number such as "#FF0000", "0xFF0000" or "16711680". */
    public static Color decode(String nm) throws NumberFormatException {
        // Integer.decode accepts a sign and a "#", "0x" or "0X" prefix, or a leading 0 for octal;
        // only the low 24 bits are kept and the result is opaque, so "#FF0000" is red.
        int i = Integer.decode(nm);
        return new Color((i >> 16) & 0xff, (i >> 8) & 0xff, i & 0xff);
    }

    public static int HSBtoRGB(float hue, float saturation, float brightness) {
        int r = 0;
        int g = 0;
        int b = 0;
        if (saturation == 0) {
            r = g = b = (int) (brightness * 255.0f + 0.5f);
        } else {
            // The fractional part of the hue times six picks one of six sectors, so hue -0.25
            // wraps to 0.75 and hue 1.0 acts as 0.
            float h = (hue - (float) Math.floor(hue)) * 6.0f;
            // f is the position within the sector; p, q and t are the low, falling and rising
            // component levels.
            float f = h - (float) Math.floor(h);
            float p = brightness * (1.0f - saturation);
            float q = brightness * (1.0f - saturation * f);
            float t = brightness * (1.0f - (saturation * (1.0f - f)));
            // Example: hue 0.5, saturation 1, brightness 1 gives h 3, f 0 and p 0, so case 3
            // yields r 0, g 255, b 255 (cyan).
            switch ((int) h) {
                case 0:
                    r = (int) (brightness * 255.0f + 0.5f);
                    g = (int) (t * 255.0f + 0.5f);
                    b = (int) (p * 255.0f + 0.5f);
                    break;
                case 1:
                    r = (int) (q * 255.0f + 0.5f);
                    g = (int) (brightness * 255.0f + 0.5f);
                    b = (int) (p * 255.0f + 0.5f);
                    break;
                case 2:
                    r = (int) (p * 255.0f + 0.5f);
                    g = (int) (brightness * 255.0f + 0.5f);
                    b = (int) (t * 255.0f + 0.5f);
                    break;
                case 3:
                    r = (int) (p * 255.0f + 0.5f);
                    g = (int) (q * 255.0f + 0.5f);
                    b = (int) (brightness * 255.0f + 0.5f);
                    break;
                case 4:
                    r = (int) (t * 255.0f + 0.5f);
                    g = (int) (p * 255.0f + 0.5f);
                    b = (int) (brightness * 255.0f + 0.5f);
                    break;
                // Sector 5, hue from 5/6 up to 1.
                default:
                    r = (int) (brightness * 255.0f + 0.5f);
                    g = (int) (p * 255.0f + 0.5f);
                    b = (int) (q * 255.0f + 0.5f);
                    break;
            }
        }
        // The result is always opaque.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /** Hue, saturation and brightness, each 0..1, into hsbvals (a new array when null). */
    public static float[] RGBtoHSB(int r, int g, int b, float[] hsbvals) {
        if (hsbvals == null) {
            hsbvals = new float[3];
        }
        int cmax = Math.max(r, Math.max(g, b));
        int cmin = Math.min(r, Math.min(g, b));
        float brightness = cmax / 255.0f;
        // Black has cmax 0 and so gets saturation 0 and hue 0.
        float saturation = cmax != 0 ? (float) (cmax - cmin) / cmax : 0;
        float hue;
        if (saturation == 0) {
            hue = 0;
        } else {
            // Each ratio is how far that component lies below the maximum, relative to cmax -
            // cmin, from 0 to 1.
            float redc = (float) (cmax - r) / (cmax - cmin);
            float greenc = (float) (cmax - g) / (cmax - cmin);
            float bluec = (float) (cmax - b) / (cmax - cmin);
            // The hue is the sector of the largest component (0, 2 or 4) plus an offset; for (0,
            // 0, 255) that is 4 + 1 - 1 = 4, so hue 4/6, about 0.667.
            if (r == cmax) {
                hue = bluec - greenc;
            } else if (g == cmax) {
                hue = 2.0f + redc - bluec;
            } else {
                hue = 4.0f + greenc - redc;
            }
            hue = hue / 6.0f;
            // Red-maximum colours leaning toward blue come out negative: (255, 0, 255) gives 0 - 1
            // = -1, so -1/6 + 1, about 0.833.
            if (hue < 0) {
                hue = hue + 1.0f;
            }
        }
        hsbvals[0] = hue;
        hsbvals[1] = saturation;
        hsbvals[2] = brightness;
        return hsbvals;
    }

    public static Color getHSBColor(float h, float s, float b) {
        return new Color(HSBtoRGB(h, s, b));
    }

    /** Fills every pixel with this colour. */
    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        // The arguments are not used; each getRaster call builds a new w by h raster of the
        // default RGB model and fills its first data bank with this colour's packed value.
        return new PaintContext() {
            @Override
            public ColorModel getColorModel() {
                return ColorModel.getRGBdefault();
            }

            @Override
            public Raster getRaster(int x, int y, int w, int h) {
                WritableRaster r = ColorModel.getRGBdefault().createCompatibleWritableRaster(w, h);
                Arrays.fill(r.getDataBuffer().getBankData()[0], value);
                return r;
            }
        };
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the packed value only, so a subclass instance with the same ARGB equals a plain
        // Color.
        return obj instanceof Color && ((Color) obj).value == value;
    }

    @Override
    public String toString() {
        // Alpha is not printed, so colours differing only in alpha print alike.
        return getClass().getName() + "[r=" + getRed() + ",g=" + getGreen() + ",b=" + getBlue() + "]";
    }
}
