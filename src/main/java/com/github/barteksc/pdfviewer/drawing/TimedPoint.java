package com.github.barteksc.pdfviewer.drawing;

/**
 * Keeps the given point object itself, so setPosition, scaleBy and subtractClamped also change the
 * caller's point.
 */
public class TimedPoint {

    private long timestamp;
    private com.android.java.awt.geom.k.b_2 point;

    public TimedPoint(com.android.java.awt.geom.k.b_2 point, long timestamp) {
        this.timestamp = timestamp;
        this.point = point;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public float getX() {
        return this.point.a;
    }

    public float getY() {
        return this.point.b;
    }

    protected void setPosition(float xPos, float yPos) {
        this.point.a = xPos;
        this.point.b = yPos;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Divides both coordinates, so factor 2 turns (10, 6) into (5, 3). A zero factor yields
     * infinite or NaN coordinates.
     */
    protected void scaleBy(float factor) {
        this.point.a /= factor;
        this.point.b /= factor;
    }

    /**
     * Each coordinate is floored at 0. For example, (3, 8) minus (5, 2) gives (0, 6).
     */
    protected void subtractClamped(float x, float y) {
        this.point.a -= x;
        if (this.point.a < 0.0f) {
            this.point.a = 0.0f;
        }
        this.point.b -= y;
        if (this.point.b < 0.0f) {
            this.point.b = 0.0f;
        }
    }
}
