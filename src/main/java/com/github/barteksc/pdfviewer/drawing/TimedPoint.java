/*
 * Pairs a mutable point with a timestamp; the point object passed in is stored, not copied, so the
 * setters change the caller's point too.
 */
package com.github.barteksc.pdfviewer.drawing;

public class TimedPoint {

    private long timestamp;
    private com.android.java.awt.geom.Point2D.Float point;

    public TimedPoint(com.android.java.awt.geom.Point2D.Float point, long timestamp) {
        this.timestamp = timestamp;
        this.point = point;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public float getX() {
        return this.point.x;
    }

    public float getY() {
        return this.point.y;
    }

    protected void setPosition(float xPos, float yPos) {
        this.point.x = xPos;
        this.point.y = yPos;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Divides both coordinates by factor, e.g. (10, 6) by 2 gives (5, 3); a zero factor yields
     * infinite or NaN coordinates.
     */
    protected void scaleBy(float factor) {
        this.point.x /= factor;
        this.point.y /= factor;
    }

    /**
     * Subtracts the offset and clamps each coordinate at zero, e.g. (3, 8) minus (5, 2) gives (0,
     * 6).
     */
    protected void subtractClamped(float x, float y) {
        this.point.x -= x;
        if (this.point.x < 0.0f) {
            this.point.x = 0.0f;
        }
        this.point.y -= y;
        if (this.point.y < 0.0f) {
            this.point.y = 0.0f;
        }
    }
}
