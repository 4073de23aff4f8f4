/*
 * Defines shapes whose geometry comes from a frame given by four abstract accessors, and derives
 * extents, centre and integer bounds from that frame. Subclasses store the frame, write it through
 * setFrame and supply the outline in path(). The default containment, intersection and
 * path-iterator methods each build that outline anew and delegate to it.
 */
package com.android.java.awt.geom;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

/**
 * A shape whose geometry is fixed by a rectangular frame.
 */
public abstract class RectangularShape implements Shape, Cloneable {

    protected RectangularShape() {
    }

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract boolean isEmpty();

    public abstract void setFrame(double x, double y, double w, double h);

    /** The outline as a path in user space. */
    abstract GeneralPath path();

    public double getMinX() {
        return getX();
    }

    public double getMinY() {
        return getY();
    }

    /**
     * With a negative width the maximum lies left of the minimum, and nothing here reorders them.
     */
    public double getMaxX() {
        return getX() + getWidth();
    }

    public double getMaxY() {
        return getY() + getHeight();
    }

    public double getCenterX() {
        return getX() + getWidth() / 2.0;
    }

    public double getCenterY() {
        return getY() + getHeight() / 2.0;
    }

    public void setFrame(Rectangle2D r) {
        setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public void setFrameFromDiagonal(double x1, double y1, double x2, double y2) {
        // Swapping makes width and height non-negative. Corners (10, 5) and (2, 8) give
        // setFrame(2, 5, 8, 3).
        if (x2 < x1) {
            double t = x1;
            x1 = x2;
            x2 = t;
        }
        if (y2 < y1) {
            double t = y1;
            y1 = y2;
            y2 = t;
        }
        setFrame(x1, y1, x2 - x1, y2 - y1);
    }

    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean contains(double x, double y, double w, double h) {
        return path().contains(x, y, w, h);
    }

    @Override
    public Rectangle getBounds() {
        double width = getWidth();
        double height = getHeight();
        // Only a negative size gives an empty Rectangle. A size of zero still goes through the
        // rounding below.
        if (width < 0 || height < 0) {
            return new Rectangle();
        }
        // Flooring the start and taking the ceiling of the end encloses every fractional edge: x =
        // 1.5 with width 2 gives x = 1 and x2 = 4, so the width is 3. Values beyond int range
        // saturate in the int casts.
        double x = Math.floor(getX());
        double y = Math.floor(getY());
        double x2 = Math.ceil(getX() + width);
        double y2 = Math.ceil(getY() + height);
        return new Rectangle((int) x, (int) y, (int) (x2 - x), (int) (y2 - y));
    }

    @Override
    public boolean contains(double x, double y) {
        return path().contains(x, y);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return path().intersects(x, y, w, h);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return path().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // Flattening applies to the iterator after it has been transformed.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the subclass's fields. The catch cannot be reached because the
            // class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
