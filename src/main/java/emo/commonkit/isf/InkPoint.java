package emo.commonkit.isf;

import com.android.java.awt.geom.Point2D;

/**
 * One packet of a stroke: position and the third packet value, the normal pressure (0 to 1023).
 * The stream codec calls that value the time (getTime/setTime), the pen outline the pressure.
 */
public class InkPoint {
    private float x;
    private float y;
    private long pressure;

    public InkPoint() {
    }

    public InkPoint(Point2D.Float point, long pressure) {
        this.x = point.x;
        this.y = point.y;
        this.pressure = pressure;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Point2D.Float getPoint() {
        return new Point2D.Float(x, y);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getPressure() {
        return pressure;
    }

    public long getTime() {
        return pressure;
    }

    public void setTime(long value) {
        this.pressure = value;
    }

    /** Makes the point relative to (minX, minY) and divides by the scales. */
    public void scale(float minX, float minY, float scaleX, float scaleY) {
        x = (x - minX) / scaleX;
        y = (y - minY) / scaleY;
    }
}
