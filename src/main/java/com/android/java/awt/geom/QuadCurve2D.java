/*
 * Describes a quadratic curve by six coordinates and answers every Shape query by building a new
 * GeneralPath in path() and delegating to it. The abstract class holds no coordinates. A subclass
 * stores them, writes them in setCurve and supplies path(). Nothing is cached, so each query
 * allocates a path and sees the coordinates as they stand at that moment.
 */
package com.android.java.awt.geom;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

/**
 * A quadratic Bezier segment from (x1, y1) through a control point to (x2, y2).
 */
public abstract class QuadCurve2D implements Shape, Cloneable {

    /** A cubic curve with float coordinates. */
    public static class Float extends QuadCurve2D {
        /**
         * The coordinates are public and path() reads them directly. The no-argument constructor
         * leaves all six at zero.
         */
        public float x1;
        public float y1;
        public float ctrlx;
        public float ctrly;
        public float x2;
        public float y2;

        public Float() {
        }

        @Override
        public void setCurve(double x1, double y1, double cx, double cy, double x2, double y2) {
            // Each double is narrowed to float, so values finer than float precision are rounded
            // when stored.
            this.x1 = (float) x1;
            this.y1 = (float) y1;
            this.ctrlx = (float) cx;
            this.ctrly = (float) cy;
            this.x2 = (float) x2;
            this.y2 = (float) y2;
        }

        @Override
        GeneralPath path() {
            GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, 2);
            // The path is one move to the start point, then one quadratic segment through the
            // control point to the end point.
            p.moveTo(x1, y1);
            p.quadTo(ctrlx, ctrly, x2, y2);
            return p;
        }
    }

    protected QuadCurve2D() {
    }

    public abstract void setCurve(double x1, double y1, double cx, double cy, double x2, double y2);

    /** Same as {@link #setCurve(double, double, double, double, double, double)}. */
    public void h(double x1, double y1, double cx, double cy, double x2, double y2) {
        setCurve(x1, y1, cx, cy, x2, y2);
    }

    abstract GeneralPath path();

    @Override
    public Rectangle getBounds() {
        return path().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return path().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return path().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return path().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return path().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // Flattening happens after the transform, because it wraps the curved iterator that the
        // one-argument overload returns.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    @Override
    public Object clone() {
        try {
            // All fields are primitives, so Object.clone copies them fully. The catch cannot be
            // reached because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
