/*
 * Measures text in one Font through an Android Paint that is created on first use, configured by
 * Font.applyTo and then reused by every measuring call. Vertical metrics come from the Paint's
 * FontMetrics, where ascent and top are negative above the baseline, and are turned into positive
 * whole pixels. Widths come from measureText, rounded to the nearest pixel.
 */
package com.android.java.awt;

import android.graphics.Paint;

import com.android.java.awt.geom.Rectangle2D;

/**
 * Measures text in a font, rounding to whole pixels as the integer methods require.
 */
public class FontMetrics {
    protected Font font;
    private Paint paint;

    public FontMetrics(Font font) {
        this.font = font;
    }

    private Paint paint() {
        if (paint == null) {
            paint = new Paint();
            font.applyTo(paint);
        }
        return paint;
    }

    public Font getFont() {
        return font;
    }

    public int getAscent() {
        // Negates the negative Android ascent, and the 0.95 makes truncation round up every
        // fraction above 0.05: ascent -9.2 gives 10.15, so 10, while -9.04 gives 9.99, so 9.
        return (int) (0.95f - paint().getFontMetrics().ascent);
    }

    public int getDescent() {
        return (int) (0.95f + paint().getFontMetrics().descent);
    }

    public int getLeading() {
        return (int) (0.95f + paint().getFontMetrics().leading);
    }

    /** Leading plus ascent plus descent. */
    public int getHeight() {
        return getLeading() + getAscent() + getDescent();
    }

    public int getMaxAscent() {
        return (int) (0.95f - paint().getFontMetrics().top);
    }

    public int getMaxDescent() {
        return (int) (0.95f + paint().getFontMetrics().bottom);
    }

    /** The widest advance of the basic Latin letters and digits. */
    public int getMaxAdvance() {
        float max = 0;
        // The range '0' to 'z' also takes in the punctuation between the digits and the letters.
        for (char c = '0'; c <= 'z'; c++) {
            max = Math.max(max, paint().measureText(String.valueOf(c)));
        }
        return (int) (max + 0.5f);
    }

    /** The advance widths of the first 256 characters. */
    public int[] getWidths() {
        int[] widths = new int[256];
        for (char c = 0; c < 256; c++) {
            widths[c] = charWidth(c);
        }
        return widths;
    }

    public int charWidth(char ch) {
        return (int) (paint().measureText(String.valueOf(ch)) + 0.5f);
    }

    public int charsWidth(char[] data, int off, int len) {
        return (int) (paint().measureText(data, off, len) + 0.5f);
    }

    public int charsWidth(char[] data) {
        return charsWidth(data, 0, data.length);
    }

    /** The logical bounds of the string relative to its baseline origin. */
    public Rectangle2D getStringBounds(String str, Graphics context) {
        // The Graphics argument is ignored, so the bounds are the same for every context.
        return font.getStringBounds(str, null);
    }

    public int stringWidth(String str) {
        // Rounded as a whole string, so the result can differ from the sum of charWidth over its
        // characters, each of which is rounded separately.
        return (int) (paint().measureText(str) + 0.5f);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[font=" + font + "ascent=" + getAscent() + ", descent=" + getDescent()
                + ", height=" + getHeight() + "]";
    }
}
