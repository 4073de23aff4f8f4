/*
 * Keeps its region as one GeneralPath that every Shape query delegates to. Each boolean operation
 * converts both outlines to android Path objects and applies Path.op to the left one. The outline
 * is replaced with a path built from the result only when that call reports success; otherwise the
 * area stays unchanged.
 */
package com.android.java.awt.geom;

import android.graphics.Path;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

/**
 * A region of the plane, combined with other regions by union, difference, intersection and
 * exclusive or. The boolean operations run on android.graphics.Path; curved results come back as
 * fine polygons.
 */
public class Area implements Shape, Cloneable {
    private GeneralPath outline;

    public Area() {
        outline = new GeneralPath();
    }

    public Area(Shape s) {
        // Another Area is copied by cloning its outline; any other shape is traced into a new
        // GeneralPath.
        outline = s instanceof Area ? (GeneralPath) ((Area) s).outline.clone() : new GeneralPath(s);
    }

    public void add(Area rhs) {
        combine(rhs, Path.Op.UNION);
    }

    public void subtract(Area rhs) {
        combine(rhs, Path.Op.DIFFERENCE);
    }

    public void intersect(Area rhs) {
        combine(rhs, Path.Op.INTERSECT);
    }

    public void exclusiveOr(Area rhs) {
        combine(rhs, Path.Op.XOR);
    }

    /** Same as {@link #add(Area)}. */
    public void a(Area rhs) {
        add(rhs);
    }

    /** Same as {@link #intersect(Area)}. */
    public void c(Area rhs) {
        intersect(rhs);
    }

    /** Same as {@link #subtract(Area)}. */
    public void f(Area rhs) {
        subtract(rhs);
    }

    public boolean isEmpty() {
        Rectangle2D b = outline.getBounds2D();
        // An outline with fewer than two recorded segment types, such as a lone move, counts as
        // empty, as does a bounding box with no width or height.
        return outline.numTypes < 2 || b.getWidth() <= 0 || b.getHeight() <= 0;
    }

    private void combine(Area rhs, Path.Op op) {
        Path a = outline.toPath();
        // Path.op stores the result in a and returns false when the paths cannot be combined.
        if (a.op(rhs.outline.toPath(), op)) {
            outline = new GeneralPath(a);
        }
    }

    @Override
    public Rectangle getBounds() {
        return outline.getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return outline.getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return outline.contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return outline.contains(p);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return outline.intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return outline.intersects(r);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return outline.getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return outline.getPathIterator(at, flatness);
    }

    @Override
    public Object clone() {
        // Goes through the copy constructor, so the clone gets its own cloned outline.
        return new Area(this);
    }
}
