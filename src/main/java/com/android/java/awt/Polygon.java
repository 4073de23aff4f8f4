/*
 * Stores vertices in two parallel int arrays whose first npoints entries are live, growing them
 * when addPoint runs out of room. Bounds are computed straight from those entries, while
 * containment, intersection and path iteration each rebuild a closed even-odd GeneralPath from the
 * current vertices, so direct edits to the public arrays show up on the next query.
 */
package com.android.java.awt;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import java.util.Arrays;

/**
 * A closed polygon of integer vertices; its area follows the even-odd rule.
 */
public class Polygon implements Shape {
    /**
     * Count of live vertices; entries at npoints and beyond are spare capacity and are ignored by
     * every method here.
     */
    public int npoints;
    public int[] xpoints;
    public int[] ypoints;

    public Polygon() {
        xpoints = new int[4];
        ypoints = new int[4];
    }

    public Polygon(int[] xpoints, int[] ypoints, int npoints) {
        // Both arrays must hold at least npoints entries; they are then copied to exactly npoints,
        // so later changes to the caller's arrays do not reach this polygon.
        if (npoints > xpoints.length || npoints > ypoints.length) {
            throw new IndexOutOfBoundsException("npoints > xpoints.length || npoints > ypoints.length");
        }
        if (npoints < 0) {
            throw new NegativeArraySizeException("npoints < 0");
        }
        this.npoints = npoints;
        this.xpoints = Arrays.copyOf(xpoints, npoints);
        this.ypoints = Arrays.copyOf(ypoints, npoints);
    }

    public void addPoint(int x, int y) {
        if (npoints >= xpoints.length) {
            // Doubles capacity, with 4 as the floor for an empty array: lengths go 0 to 4, 4 to 8,
            // 8 to 16.
            int n = Math.max(npoints * 2, 4);
            xpoints = Arrays.copyOf(xpoints, n);
            ypoints = Arrays.copyOf(ypoints, n);
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }

    private GeneralPath path() {
        // The capacity hint npoints+1 leaves room for the closing segment; with no points no
        // moveTo is issued and the path stays empty.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, npoints + 1);
        for (int i = 0; i < npoints; i++) {
            if (i == 0) {
                p.moveTo(xpoints[i], ypoints[i]);
            } else {
                p.lineTo(xpoints[i], ypoints[i]);
            }
        }
        if (npoints > 0) {
            p.closePath();
        }
        return p;
    }

    @Override
    public Rectangle getBounds() {
        if (npoints == 0) {
            return new Rectangle();
        }
        int x1 = Integer.MAX_VALUE;
        int y1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int y2 = Integer.MIN_VALUE;
        for (int i = 0; i < npoints; i++) {
            x1 = Math.min(x1, xpoints[i]);
            x2 = Math.max(x2, xpoints[i]);
            y1 = Math.min(y1, ypoints[i]);
            y2 = Math.max(y2, ypoints[i]);
        }
        // Example: vertices (1,5), (4,2), (3,7) span x 1..4 and y 2..7, giving Rectangle(1, 2, 3,
        // 5).
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    @Override
    public Rectangle2D getBounds2D() {
        return getBounds();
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
        // Every segment is already straight, so flatness has no effect and the unflattened
        // iterator is returned.
        return getPathIterator(at);
    }
}
