/*
 * Stores a rectangle as a location and a size, in float or double precision through two nested
 * subclasses. Each subclass keeps four fields and implements setRect. The base class does all
 * geometry through getX, getY, getWidth and getHeight, so both precisions behave, compare and hash
 * alike. Point containment is half-open, rectangle containment is closed, and intersection needs
 * real overlap. setFrame routes to setRect, so union and setFrameFromDiagonal end in the
 * subclass's storage.
 */
package com.android.java.awt.geom;

/**
 * A rectangle given by its location (x, y) and size (width x height).
 */
public abstract class Rectangle2D extends RectangularShape {
    /**
     * Each OUT_ value is a distinct bit, so outcode can OR several into one mask. For example, a
     * point above and to the left gives OUT_LEFT | OUT_TOP, which is 3.
     */
    public static final int OUT_LEFT = 1;
    public static final int OUT_TOP = 2;
    public static final int OUT_RIGHT = 4;
    public static final int OUT_BOTTOM = 8;

    /** A rectangle with float coordinates. */
    public static class Float extends Rectangle2D {
        public float x;
        public float y;
        public float width;
        public float height;

        public Float() {
        }

        public Float(float x, float y, float w, float h) {
            setRect(x, y, w, h);
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0f || height <= 0.0f;
        }

        public void setRect(float x, float y, float w, float h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        @Override
        public void setRect(double x, double y, double w, double h) {
            // Narrows each double to float, so this object loses precision that a Double rectangle
            // would keep.
            setRect((float) x, (float) y, (float) w, (float) h);
        }

        /** Same as {@link #setRect(float, float, float, float)}. */
        public void a(float x, float y, float w, float h) {
            setRect(x, y, w, h);
        }

        @Override
        public Rectangle2D createIntersection(Rectangle2D r) {
            // The result has this rectangle's precision, whatever the precision of r.
            Rectangle2D dest = new Float();
            intersect(this, r, dest);
            return dest;
        }

        @Override
        public Rectangle2D createUnion(Rectangle2D r) {
            Rectangle2D dest = new Float();
            union(this, r, dest);
            return dest;
        }

        @Override
        public String toString() {
            return "Rectangle2D.Float[x=" + x + ",y=" + y + ",w=" + width + ",h=" + height + "]";
        }
    }

    /** A rectangle with double coordinates. */
    public static class Double extends Rectangle2D {
        public double x;
        public double y;
        public double width;
        public double height;

        public Double() {
        }

        public Double(double x, double y, double w, double h) {
            setRect(x, y, w, h);
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0 || height <= 0.0;
        }

        @Override
        public void setRect(double x, double y, double w, double h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        @Override
        public Rectangle2D createIntersection(Rectangle2D r) {
            Rectangle2D dest = new Double();
            intersect(this, r, dest);
            return dest;
        }

        @Override
        public Rectangle2D createUnion(Rectangle2D r) {
            Rectangle2D dest = new Double();
            union(this, r, dest);
            return dest;
        }

        @Override
        public String toString() {
            return "Rectangle2D.Double[x=" + x + ",y=" + y + ",w=" + width + ",h=" + height + "]";
        }
    }

    protected Rectangle2D() {
    }

    public abstract void setRect(double x, double y, double w, double h);

    public abstract Rectangle2D createIntersection(Rectangle2D r);

    public abstract Rectangle2D createUnion(Rectangle2D r);

    public void setRect(Rectangle2D r) {
        setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public void setFrame(double x, double y, double w, double h) {
        setRect(x, y, w, h);
    }

    /** Where (x, y) lies relative to this rectangle, as a mask of the OUT_ bits. */
    public int outcode(double x, double y) {
        int out = 0;
        // A width of zero or less means no x lies inside, so both horizontal bits are set whatever
        // x is.
        if (getWidth() <= 0) {
            out |= OUT_LEFT | OUT_RIGHT;
        } else if (x < getX()) {
            out |= OUT_LEFT;
        } else if (x > getX() + getWidth()) {
            out |= OUT_RIGHT;
        }
        if (getHeight() <= 0) {
            out |= OUT_TOP | OUT_BOTTOM;
        } else if (y < getY()) {
            out |= OUT_TOP;
        } else if (y > getY() + getHeight()) {
            out |= OUT_BOTTOM;
        }
        return out;
    }

    public Rectangle2D getBounds2D() {
        // The copy is of the same subclass as this rectangle. Its fields are primitives, so later
        // changes to either one do not affect the other.
        return (Rectangle2D) clone();
    }

    @Override
    public boolean contains(double x, double y) {
        double x0 = getX();
        double y0 = getY();
        // Left and top edges are inside, right and bottom edges are not. For (0, 0, 10, 10), the
        // point (0, 5) is contained but (10, 5) is not. A width or height of zero or less makes
        // the test fail without an isEmpty check.
        return x >= x0 && y >= y0 && x < x0 + getWidth() && y < y0 + getHeight();
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        if (isEmpty() || w <= 0 || h <= 0) {
            return false;
        }
        double x0 = getX();
        double y0 = getY();
        // Strict comparisons mean rectangles that only share an edge do not intersect. (0, 0, 10,
        // 10) and (10, 0, 5, 5) fail at 10 < 10.
        return x + w > x0 && y + h > y0 && x < x0 + getWidth() && y < y0 + getHeight();
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        if (isEmpty() || w <= 0 || h <= 0) {
            return false;
        }
        double x0 = getX();
        double y0 = getY();
        // Unlike point containment, the far edges are inclusive here, so a rectangle contains
        // itself.
        return x >= x0 && y >= y0 && x + w <= x0 + getWidth() && y + h <= y0 + getHeight();
    }

    public static void intersect(Rectangle2D src1, Rectangle2D src2, Rectangle2D dest) {
        // The overlap runs from the larger minimum to the smaller maximum. For disjoint inputs the
        // size comes out negative: x ranges [0, 10] and [20, 30] give x = 20 and width -10, so
        // dest then reports isEmpty. dest may be one of the sources, because all four values are
        // read before setFrame.
        double x1 = Math.max(src1.getMinX(), src2.getMinX());
        double y1 = Math.max(src1.getMinY(), src2.getMinY());
        double x2 = Math.min(src1.getMaxX(), src2.getMaxX());
        double y2 = Math.min(src1.getMaxY(), src2.getMaxY());
        dest.setFrame(x1, y1, x2 - x1, y2 - y1);
    }

    public static void union(Rectangle2D src1, Rectangle2D src2, Rectangle2D dest) {
        // Empty sources still widen the result. The corners passed to setFrameFromDiagonal are
        // already ordered, so it swaps nothing.
        double x1 = Math.min(src1.getMinX(), src2.getMinX());
        double y1 = Math.min(src1.getMinY(), src2.getMinY());
        double x2 = Math.max(src1.getMaxX(), src2.getMaxX());
        double y2 = Math.max(src1.getMaxY(), src2.getMaxY());
        dest.setFrameFromDiagonal(x1, y1, x2, y2);
    }

    /** Grows this rectangle to take in the point (px, py). */
    public void add(double px, double py) {
        // For (0, 0, 10, 10), adding (15, -5) gives x1 = 0, x2 = 15, y1 = -5 and y2 = 10, so the
        // rectangle becomes (0, -5, 15, 15). A point already inside leaves it unchanged.
        double x1 = Math.min(getMinX(), px);
        double x2 = Math.max(getMaxX(), px);
        double y1 = Math.min(getMinY(), py);
        double y2 = Math.max(getMaxY(), py);
        setRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(Point2D pt) {
        add(pt.getX(), pt.getY());
    }

    public void add(Rectangle2D r) {
        double x1 = Math.min(getMinX(), r.getMinX());
        double x2 = Math.max(getMaxX(), r.getMaxX());
        double y1 = Math.min(getMinY(), r.getMinY());
        double y2 = Math.max(getMaxY(), r.getMaxY());
        setRect(x1, y1, x2 - x1, y2 - y1);
    }

    @Override
    GeneralPath path() {
        // The corners are narrowed to float before the path is built, so a Double rectangle's
        // outline can differ slightly from its fields.
        float x = (float) getX();
        float y = (float) getY();
        float x2 = (float) (getX() + getWidth());
        float y2 = (float) (getY() + getHeight());
        GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, 5);
        // The outline runs top-left, top-right, bottom-right, bottom-left, then closes back to the
        // start.
        p.moveTo(x, y);
        p.lineTo(x2, y);
        p.lineTo(x2, y2);
        p.lineTo(x, y2);
        p.closePath();
        return p;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // The outline has only straight segments, so there is nothing to flatten and flatness has
        // no effect.
        return getPathIterator(at);
    }

    /** Same as {@link #getX()}. */
    public double w() {
        return getX();
    }

    /** Same as {@link #getY()}. */
    public double x() {
        return getY();
    }

    /** Same as {@link #getWidth()}. */
    public double s() {
        return getWidth();
    }

    /** Same as {@link #getHeight()}. */
    public double g() {
        return getHeight();
    }

    @Override
    public int hashCode() {
        // Each field's bits get a different multiplier, so swapped values hash differently. The
        // high and low 32 bits of the sum are then folded together with XOR.
        long bits = java.lang.Double.doubleToLongBits(getX());
        bits += java.lang.Double.doubleToLongBits(getY()) * 37;
        bits += java.lang.Double.doubleToLongBits(getWidth()) * 43;
        bits += java.lang.Double.doubleToLongBits(getHeight()) * 47;
        return ((int) bits) ^ ((int) (bits >> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) obj;
            // The comparison goes through the double getters, so a Float and a Double rectangle
            // with the same values are equal.
            return getX() == r.getX() && getY() == r.getY() && getWidth() == r.getWidth()
                    && getHeight() == r.getHeight();
        }
        return false;
    }
}
