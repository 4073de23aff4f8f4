/*
 * Keeps a rectangle as four public ints and layers integer geometry on the Rectangle2D base: point
 * containment is half-open, rectangle containment includes the far edges, and intersection and
 * union come from corner minima and maxima. Sizes are not kept non-negative, so intersection can
 * return a negative width or height to mean no overlap, while union and isEmpty read such sizes as
 * empty. Mixed calls with other Rectangle2D kinds go through the base-class helpers.
 */
package com.android.java.awt;

import com.android.java.awt.geom.Rectangle2D;

/**
 * An integer rectangle: top-left corner (x, y), width and height.
 */
public class Rectangle extends Rectangle2D implements Shape {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(int width, int height) {
        this(0, 0, width, height);
    }

    public Rectangle(Rectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    public Rectangle(Point p, Dimension d) {
        this(p.x, p.y, d.width, d.height);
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
        return width <= 0 || height <= 0;
    }

    @Override
    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    @Override
    public Rectangle2D getBounds2D() {
        return getBounds();
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    /** Sets the smallest integer rectangle that holds the given one. */
    @Override
    public void setRect(double x, double y, double width, double height) {
        // Example: x=0.5 and width=2 give nx=0 and ceil(2.5)=3, so width 3; the far edge is
        // rounded up, not the width itself.
        int nx = (int) Math.floor(x);
        int ny = (int) Math.floor(y);
        setBounds(nx, ny, (int) Math.ceil(x + width) - nx, (int) Math.ceil(y + height) - ny);
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Same as {@link #setLocation(int, int)}. */
    public void f1(int x, int y) {
        setLocation(x, y);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void grow(int h, int v) {
        x -= h;
        y -= v;
        width += 2 * h;
        height += 2 * v;
    }

    public boolean contains(int px, int py) {
        // Half-open on the far edges: with x=0 and width=10, px=9 is inside and px=10 is not.
        return width >= 0 && height >= 0 && px >= x && py >= y && px < x + width && py < y + height;
    }

    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    public boolean contains(int rx, int ry, int rw, int rh) {
        // The OR of the four sizes is negative exactly when at least one of them has its sign bit
        // set, so this checks all four at once.
        if ((width | height | rw | rh) < 0) {
            return false;
        }
        // Here the far edges may coincide: (0,0,10,10) contains (5,5,5,5) since 5+5 <= 10.
        return rx >= x && ry >= y && rx + rw <= x + width && ry + rh <= y + height;
    }

    public boolean contains(Rectangle r) {
        return contains(r.x, r.y, r.width, r.height);
    }

    public boolean intersects(Rectangle r) {
        // Rectangles that only share an edge do not intersect, because the comparisons below are
        // strict.
        if (width <= 0 || height <= 0 || r.width <= 0 || r.height <= 0) {
            return false;
        }
        return r.x < x + width && r.y < y + height && r.x + r.width > x && r.y + r.height > y;
    }

    /** The common part; its width or height is negative when the two do not meet. */
    public Rectangle intersection(Rectangle r) {
        int x1 = Math.max(x, r.x);
        int y1 = Math.max(y, r.y);
        int x2 = Math.min(x + width, r.x + r.width);
        int y2 = Math.min(y + height, r.y + r.height);
        // Example: (0,0,10,10) with (20,0,5,5) gives x1=20 and x2=10, so the width is -10.
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    /** The smallest rectangle holding both; an empty one (negative size) adds nothing. */
    public Rectangle union(Rectangle r) {
        // Only negative sizes are skipped; a zero-width rectangle still pulls the union toward its
        // corner.
        if (width < 0 || height < 0) {
            return new Rectangle(r);
        }
        if (r.width < 0 || r.height < 0) {
            return new Rectangle(this);
        }
        int x1 = Math.min(x, r.x);
        int y1 = Math.min(y, r.y);
        int x2 = Math.max(x + width, r.x + r.width);
        int y2 = Math.max(y + height, r.y + r.height);
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(int px, int py) {
        int x1 = Math.min(x, px);
        int y1 = Math.min(y, py);
        // The point ends up on the right or bottom edge, which contains(int, int) treats as
        // outside: adding (15,3) to (0,0,10,10) gives (0,0,15,10).
        int x2 = Math.max(x + width, px);
        int y2 = Math.max(y + height, py);
        setBounds(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(Rectangle r) {
        setBounds(union(r));
    }

    /** Keeps only the part of this rectangle that lies in r. */
    public void K0(Rectangle r) {
        // The result can have a negative width or height when r does not overlap this rectangle.
        setBounds(intersection(r));
    }

    /** Same as {@link #contains(Rectangle)}. */
    public boolean r0(Rectangle r) {
        return contains(r);
    }

    @Override
    public Rectangle2D createIntersection(Rectangle2D r) {
        // Two integer rectangles stay on the int path and return a Rectangle; any other kind gets
        // a Rectangle2D.Double filled by the base-class helper.
        if (r instanceof Rectangle) {
            return intersection((Rectangle) r);
        }
        Rectangle2D dest = new Rectangle2D.Double();
        Rectangle2D.intersect(this, r, dest);
        return dest;
    }

    @Override
    public Rectangle2D createUnion(Rectangle2D r) {
        if (r instanceof Rectangle) {
            return union((Rectangle) r);
        }
        Rectangle2D dest = new Rectangle2D.Double();
        Rectangle2D.union(this, r, dest);
        return dest;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Rectangle) {
            Rectangle r = (Rectangle) obj;
            return x == r.x && y == r.y && width == r.width && height == r.height;
        }
        // A non-Rectangle argument falls back to the base-class comparison.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
