/*
 * Mutable settings for one pen tool: a type code taken from the constants below, a color, an alpha
 * and a maximum alpha each held in the range 0 to 100, and a size level that starts at LEVEL_2.
 */
package com.vivo.penengine.impl;

public class Pen {
    private int alpha = 100;
    private int maxAlpha = 100;
    public static final int PENCIL = 1;
    public static final int FOUNTAIN_PEN = 2;
    public static final int MARK_PEN = 3;
    public static final int WATERCOLOR_PEN = 4;
    public static final int LASSO = 5;
    public static final int POINT_ERASE = 6;
    public static final int STROKE_ERASE = 7;
    public static final int EASY_WRITE_PEN = 8;
    private int type;
    private int color;
    private SizeLevel sizeLevel;

    public Pen() {
        this.sizeLevel = SizeLevel.LEVEL_2;
    }

    public void setSizeLevel(SizeLevel level) {
        this.sizeLevel = level;
    }

    public SizeLevel getSizeLevel() {
        return this.sizeLevel;
    }

    /**
     * Out-of-range values are clamped rather than rejected, so -5 becomes 0 and 150 becomes 100;
     * setMaxAlpha clamps the same way.
     */
    public void setAlpha(int alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 100) {
            alpha = 100;
        }
        this.alpha = alpha;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setMaxAlpha(int maxAlpha) {
        if (maxAlpha < 0) {
            maxAlpha = 0;
        } else if (maxAlpha > 100) {
            maxAlpha = 100;
        }
        this.maxAlpha = maxAlpha;
    }

    public int getMaxAlpha() {
        return this.maxAlpha;
    }

    /**
     * Stores any int; the value is not checked against the constants above.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setColor(int penColor) {
        this.color = penColor;
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public String toString() {
        return "Pen{type=" + this.type + ", color=" + this.color + ", alpha=" + this.alpha + ", maxAlpha=" + this.maxAlpha + ", sizeLevel=" + this.sizeLevel + '}';
    }
}
