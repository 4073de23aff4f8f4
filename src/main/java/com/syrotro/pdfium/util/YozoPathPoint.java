package com.syrotro.pdfium.util;

/**
 * One point of a page path segment as the PDF library reads it: type 0 line to, 1 Bezier point, 2
 * move to (PdfContants.SEGMENT_*), and whether the path closes after it.
 */
public class YozoPathPoint {
    private float x;
    private float y;
    private int type;
    private boolean close;

    public YozoPathPoint(float x, float y, int type, boolean close) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.close = close;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public boolean isClose() {
        return close;
    }
}
