/*
 * Holds the drawing attributes for ink: an ARGB color, a stroke width, raw ink bytes, a point
 * array, and a bounding box set through setBounds.
 */
package emo.commonkit.isf;

import android.graphics.Color;

/**
 * 手写的属性信息辅助类
 *
 */
public class InkInfo {
    private int color;
    private float boundLeft;
    private float boundTop;
    private float boundRight;
    private float boundBottom;

    private float width;
    private byte[] inkData;
    private float[] points;

    public InkInfo(int color, float width, byte[] data, float[] points) {
        this.color = color;
        this.width = width;
        this.inkData = data;
        this.points = points;
    }

    public void clear(){
        // Drops the byte and point arrays; color, width and bounds stay.
        inkData = null;
        points = null;
    }

    protected float getBoundBottom() {
        return boundBottom;
    }

    protected int getColor() {
        return color;
    }

    protected float getWidth() {
        return width;
    }

    /**
     * Returns the stored array itself, so callers that scale it in place change it here too.
     */
    public float[] getPoints() {
        return points;
    }

    protected int getAlpha() {
        return Color.alpha(color);
    }

    public byte[] getInkData() {
        return inkData;
    }

    protected float getBoundRight() {
        return boundRight;
    }

    protected float getBoundLeft() {
        return boundLeft;
    }

    protected float getBoundTop() {
        return boundTop;
    }

    protected void setColor(int color) {
        this.color = color;
    }

    protected void setWidth(float width) {
        this.width = width;
    }

    protected void setAlpha(int alpha) {
        // Keeps the red, green and blue bytes and replaces the alpha byte; color 0xFF112233 with
        // alpha 0x80 becomes 0x80112233.
        color = (color >> 16 & 0xFF) << 16 | (color >> 8 & 0xFF) << 8 | (color & 0xFF);
        color = (alpha << 24) | color;
    }
    /** Position and height as set by setBounds(x, y, width, height) (the width is the bound right). */
    public float getX() {
        return boundLeft;
    }

    public float getY() {
        return boundTop;
    }

    public float getHeight() {
        return boundBottom;
    }

    /**
     * Bounds are stored as given; nothing orders or checks them.
     */
    protected void setBounds(float left,float top,float right,float bottom){
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
    }
}
