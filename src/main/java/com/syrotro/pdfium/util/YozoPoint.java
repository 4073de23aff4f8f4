package com.syrotro.pdfium.util;

/**
 * One segment of an ink path in page points. type: 0 move to (x1, y1), 1 line to (x1, y1), 2 quad
 * to (x2, y2) over control (x1, y1), 3 cubic to (x3, y3) over controls (x1, y1) and (x2, y2), 4
 * close.
 */
public class YozoPoint {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float x3;
    public float y3;
    public int type;

    public YozoPoint() {
    }

    public YozoPoint(float x, float y, int type) {
        this.x1 = x;
        this.y1 = y;
        this.type = type;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Moves every point of the segment by (dx, dy).
     */
    public void offset(float dx, float dy) {
        x1 += dx;
        y1 += dy;
        x2 += dx;
        y2 += dy;
        x3 += dx;
        y3 += dy;
    }
}
