/*
 * Defines a line segment with abstract coordinate accessors and two concrete forms, one storing
 * floats and one doubles. The base class derives bounds, rectangle hits and path iteration from
 * the four getters, reusing GeneralPath's segment clipping and iterator so a line is walked as one
 * move and one line.
 */
package com.android.java.awt.geom;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

/**
 * A straight line segment from (x1, y1) to (x2, y2).
 */
public abstract class Line2D implements Shape, Cloneable {

    /** A line with float coordinates. */
    public static class Float extends Line2D {
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        /**
         * Leaves all four coordinates at 0.
         */
        public Float() {
        }

        public Float(float x1, float y1, float x2, float y2) {
            setLine(x1, y1, x2, y2);
        }

        public Float(Point2D p1, Point2D p2) {
            // Coordinates are narrowed to float in setLine, so precision beyond float is lost.
            setLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
        }

        @Override
        public double getX1() {
            return x1;
        }

        @Override
        public double getY1() {
            return y1;
        }

        @Override
        public double getX2() {
            return x2;
        }

        @Override
        public double getY2() {
            return y2;
        }

        @Override
        public void setLine(double x1, double y1, double x2, double y2) {
            this.x1 = (float) x1;
            this.y1 = (float) y1;
            this.x2 = (float) x2;
            this.y2 = (float) y2;
        }
    }

    /** A line with double coordinates. */
    public static class Double extends Line2D {
        public double x1;
        public double y1;
        public double x2;
        public double y2;

        public Double(double x1, double y1, double x2, double y2) {
            setLine(x1, y1, x2, y2);
        }

        @Override
        public double getX1() {
            return x1;
        }

        @Override
        public double getY1() {
            return y1;
        }

        @Override
        public double getX2() {
            return x2;
        }

        @Override
        public double getY2() {
            return y2;
        }

        @Override
        public void setLine(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    protected Line2D() {
    }

    public abstract double getX1();

    public abstract double getY1();

    public abstract double getX2();

    public abstract double getY2();

    public abstract void setLine(double x1, double y1, double x2, double y2);

    /** Same as {@link #setLine(double, double, double, double)}. */
    public void j(double x1, double y1, double x2, double y2) {
        setLine(x1, y1, x2, y2);
    }

    /** Same as {@link #getX2()}. */
    public double b() {
        return getX2();
    }

    /** Same as {@link #getY2()}. */
    public double d() {
        return getY2();
    }

    @Override
    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        // The box is anchored at the smaller coordinates and spans the absolute differences, so
        // the line's direction does not matter; (4,1)-(1,3) gives x 1, y 1, width 3 and height 2.
        double x = Math.min(getX1(), getX2());
        double y = Math.min(getY1(), getY2());
        return new Rectangle2D.Double(x, y, Math.abs(getX2() - getX1()), Math.abs(getY2() - getY1()));
    }

    /** A line encloses no area, so it contains no point. */
    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    @Override
    public boolean contains(Point2D p) {
        return false;
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        // A zero-length line meets the rectangle only when its point lies in it, since every
        // clipping direction is then parallel.
        return GeneralPath.segmentHitsRect(getX1(), getY1(), getX2(), getY2(), x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        // A fresh two-segment path is built on each call, so the iterator reflects the coordinates
        // at that moment.
        GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, 2);
        p.moveTo((float) getX1(), (float) getY1());
        p.lineTo((float) getX2(), (float) getY2());
        return p.getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // A line is already flat, so flatness is ignored.
        return getPathIterator(at);
    }

    @Override
    public Object clone() {
        try {
            // Every field is primitive, so the default field copy fully separates the clone.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
