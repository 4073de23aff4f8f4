package com.vivo.penengine.entity;

/**
 * Stand-in for the phone maker's pen engine pen: its kind, colour, opacity (of a maximum) and size level.
 */
public class PenInternal {

    public enum PenType {
        PENCIL, FOUNTAIN_PEN, MARK_PEN, WATERCOLOR_PEN, LASSO, POINT_ERASE, STROKE_ERASE
    }

    public enum SizeLevel {
        LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
    }

    private PenType type = PenType.FOUNTAIN_PEN;
    private int color;
    private float alpha = 1f;
    private float maxAlpha = 1f;
    private SizeLevel sizeLevel = SizeLevel.LEVEL_2;

    public PenType getType() {
        return type;
    }

    public void setType(PenType type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getMaxAlpha() {
        return maxAlpha;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public SizeLevel getSizeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(SizeLevel sizeLevel) {
        this.sizeLevel = sizeLevel;
    }
}
