/*
 * Defines a point with abstract coordinate access and two concrete forms, float and double. The
 * base class builds distances, equality and hashing from getX and getY alone, so a Float and a
 * Double holding the same values compare equal.
 */
package com.android.java.awt.geom;

/**
 * A location in (x, y) coordinate space.
 */
public abstract class Point2D implements Cloneable {

    /** A point with float coordinates. */
    public static class Float extends Point2D {
        public float x;
        public float y;

        public Float() {
        }

        public Float(float x, float y) {
            this.x = x;
            this.y = y;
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
        public void setLocation(double x, double y) {
            // Narrows to float, so values beyond float precision are rounded.
            this.x = (float) x;
            this.y = (float) y;
        }

        public void setLocation(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /** Same as {@link #setLocation(float, float)}. */
        public void a(float x, float y) {
            setLocation(x, y);
        }

        @Override
        public String toString() {
            return "Point2D.Float[" + x + ", " + y + "]";
        }
    }

    /** A point with double coordinates. */
    public static class Double extends Point2D {
        public double x;
        public double y;

        public Double() {
        }

        public Double(double x, double y) {
            this.x = x;
            this.y = y;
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
        public void setLocation(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point2D.Double[" + x + ", " + y + "]";
        }
    }

    protected Point2D() {
    }

    public abstract double getX();

    public abstract double getY();

    public abstract void setLocation(double x, double y);

    /**
     * Copies another point's values through this subclass's setLocation, so a Float target narrows
     * them.
     */
    public void setLocation(Point2D p) {
        setLocation(p.getX(), p.getY());
    }

    public static double distanceSq(double x1, double y1, double x2, double y2) {
        // The parameters are reused as the differences; (4, 6) and (1, 2) give 3 and 4, so the
        // result is 25.
        x1 -= x2;
        y1 -= y2;
        return x1 * x1 + y1 * y1;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        // The same example gives sqrt(25) = 5.
        return Math.sqrt(distanceSq(x1, y1, x2, y2));
    }

    public double distanceSq(double px, double py) {
        return distanceSq(getX(), getY(), px, py);
    }

    public double distanceSq(Point2D pt) {
        return distanceSq(getX(), getY(), pt.getX(), pt.getY());
    }

    public double distance(double px, double py) {
        return distance(getX(), getY(), px, py);
    }

    public double distance(Point2D pt) {
        return distance(getX(), getY(), pt.getX(), pt.getY());
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public int hashCode() {
        // Multiplication binds before xor, so only the y bits are scaled by 31 before being mixed
        // with x; the 64-bit result is then folded to 32 bits by xoring its halves.
        long bits = java.lang.Double.doubleToLongBits(getX()) ^ java.lang.Double.doubleToLongBits(getY()) * 31;
        return (int) bits ^ (int) (bits >> 32);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Point2D) {
            Point2D p = (Point2D) obj;
            // Compares values through the getters, so the subclass does not matter.
            return getX() == p.getX() && getY() == p.getY();
        }
        return false;
    }
}
