/*
 * Holds the width, height, corner radius and alpha of a hover effect as a mutable value. Any field
 * that a constructor does not take stays 0.
 */
package com.vivo.widget.hover.core;

/**
 * 用于描述悬浮效果的信息。
 */
public class HoverShape {
    private int width;
    private int height;
    //悬浮效果的圆角角度
    private int radius;
    //以悬浮点为圆心的圆心效果中，alpha值是由外到内的。
    private float alpha;

    public HoverShape() {
    }

    public HoverShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public HoverShape(int width, int height, int radius, float alpha) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.alpha = alpha;
    }

    /**
     * Alpha-only shape: width, height and radius stay 0.
     */
    public HoverShape(float alpha) {
        this.alpha = alpha;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Copies all four fields one by one, so the shapes stay independent afterwards. A null shape
     * throws NullPointerException.
     */
    public void set(HoverShape shape) {
        width = shape.getWidth();
        height = shape.getHeight();
        radius = shape.getRadius();
        alpha = shape.getAlpha();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }


    public void setWidth(int width) {
        this.width = width;
    }
}
