package com.android.java.awt;

import android.view.MotionEvent;

import com.android.java.awt.geom.Point2D;

/**
 * A location in integer coordinates.
 */
public class Point extends Point2D {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    /** The touch position of the event, truncated to whole pixels. */
    public Point(MotionEvent e) {
        this((int) e.getX(), (int) e.getY());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public Point getLocation() {
        return new Point(x, y);
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLocation(Point p) {
        setLocation(p.x, p.y);
    }

    /** Rounds to the nearest integers. */
    @Override
    public void setLocation(double x, double y) {
        this.x = (int) Math.floor(x + 0.5);
        this.y = (int) Math.floor(y + 0.5);
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** Same as {@link #getX()}. */
    public double o() {
        return x;
    }

    /** Same as {@link #getY()}. */
    public double q() {
        return y;
    }

    /** Same as {@link #setLocation(int, int)}. */
    public void x(int x, int y) {
        setLocation(x, y);
    }

    /**
     * Marks the point as no longer used by its borrower. A point holds no resources, so there is
     * nothing to free.
     */
    public void dispose() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Point) {
            Point p = (Point) obj;
            return x == p.x && y == p.y;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[x=" + x + ",y=" + y + "]";
    }
}
