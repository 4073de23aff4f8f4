/*
 * Stores a path as parallel arrays: one type byte per segment and the x, y pairs each type
 * carries, packed in order, so a segment's coordinates are found by summing COUNT over the earlier
 * types. Builders append through add(), which grows both arrays on demand, while the iterators,
 * bounds and conversion code walk the same arrays. Hit tests flatten the path into closed polygons
 * and combine a crossing-count winding number with segment-rectangle clipping, read through the
 * path's winding rule. FlatteningPathIterator reads the package-private arrays directly.
 */
package com.android.java.awt.geom;

import android.graphics.Path;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;

import java.util.Arrays;

/**
 * A path of lines, quadratic and cubic curves in float coordinates. Its area follows the
 * winding rule: WIND_NON_ZERO (the default) or WIND_EVEN_ODD.
 */
public final class GeneralPath implements Shape, Cloneable {
    public static final int WIND_EVEN_ODD = PathIterator.WIND_EVEN_ODD;
    public static final int WIND_NON_ZERO = PathIterator.WIND_NON_ZERO;

    /** Number of coordinates each segment type carries. */
    static final int[] COUNT = {2, 2, 4, 6, 0};

    /** Flatness used for hit tests of curved paths. */
    private static final double HIT_FLATNESS = 0.1;

    /**
     * Only the first numTypes entries of types and numCoords of coords are in use; the arrays may
     * be longer.
     */
    byte[] types;
    float[] coords;
    int numTypes;
    int numCoords;
    private int windingRule;

    public GeneralPath() {
        this(WIND_NON_ZERO, 20);
    }

    public GeneralPath(int rule) {
        this(rule, 20);
    }

    public GeneralPath(int rule, int initialCapacity) {
        setWindingRule(rule);
        types = new byte[Math.max(initialCapacity, 2)];
        // coords gets two floats per type slot, enough when every segment is a move or a line.
        coords = new float[Math.max(initialCapacity, 2) * 2];
    }

    public GeneralPath(Shape s) {
        this(WIND_NON_ZERO, 20);
        PathIterator pi = s.getPathIterator(null);
        // The source's winding rule replaces the default set by the chained constructor.
        setWindingRule(pi.getWindingRule());
        append(pi, false);
    }

    /** A copy of an android.graphics.Path, with curves replaced by lines within 0.05 units. */
    public GeneralPath(Path path) {
        // Both even-odd fill types, inverse or not, map to WIND_EVEN_ODD; every other fill type
        // maps to WIND_NON_ZERO.
        this(path.getFillType() == Path.FillType.EVEN_ODD || path.getFillType() == Path.FillType.INVERSE_EVEN_ODD
                ? WIND_EVEN_ODD : WIND_NON_ZERO, 20);
        float[] pts = path.approximate(0.05f);
        // approximate() yields triples of fraction, x and y, hence the step of 3.
        for (int i = 0; i < pts.length; i += 3) {
            // approximate() marks the start of each contour by repeating the previous fraction.
            if (i == 0 || pts[i] == pts[i - 3]) {
                // Each contour after the first closes the one before it; the final contour is
                // closed after the loop.
                if (i > 0) {
                    closePath();
                }
                moveTo(pts[i + 1], pts[i + 2]);
            } else {
                lineTo(pts[i + 1], pts[i + 2]);
            }
        }
        if (pts.length > 0) {
            closePath();
        }
    }

    /** This path as an android.graphics.Path with the matching fill type. */
    public Path toPath() {
        Path path = new Path();
        path.setFillType(windingRule == WIND_EVEN_ODD ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        // Coordinate offset of segment i, advanced by COUNT at the end of each pass.
        int ci = 0;
        for (int i = 0; i < numTypes; i++) {
            float[] c = coords;
            switch (types[i]) {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(c[ci], c[ci + 1]);
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(c[ci], c[ci + 1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(c[ci], c[ci + 1], c[ci + 2], c[ci + 3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.cubicTo(c[ci], c[ci + 1], c[ci + 2], c[ci + 3], c[ci + 4], c[ci + 5]);
                    break;
                default:
                    path.close();
                    break;
            }
            ci += COUNT[types[i]];
        }
        return path;
    }

    /**
     * Grows each array to twice its length or to the exact size needed, whichever is larger; with
     * 20 type slots full and one more needed, types becomes 40 long.
     */
    private void need(int nTypes, int nCoords) {
        if (numTypes + nTypes > types.length) {
            types = Arrays.copyOf(types, Math.max(types.length * 2, numTypes + nTypes));
        }
        if (numCoords + nCoords > coords.length) {
            coords = Arrays.copyOf(coords, Math.max(coords.length * 2, numCoords + nCoords));
        }
    }

    /**
     * Appends one segment; each caller passes exactly COUNT[type] coordinates.
     */
    private void add(int type, float... c) {
        need(1, c.length);
        types[numTypes++] = (byte) type;
        System.arraycopy(c, 0, coords, numCoords, c.length);
        numCoords += c.length;
    }

    public void moveTo(float x, float y) {
        // A move right after a move replaces the earlier point instead of leaving an empty
        // subpath.
        if (numTypes > 0 && types[numTypes - 1] == PathIterator.SEG_MOVETO) {
            coords[numCoords - 2] = x;
            coords[numCoords - 1] = y;
        } else {
            add(PathIterator.SEG_MOVETO, x, y);
        }
    }

    /** Adds a line; a path that has no point yet starts at (x, y) instead. */
    public void lineTo(float x, float y) {
        add(numTypes == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO, x, y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        // On an empty path the control point becomes the start, so the curve has a defined origin.
        if (numTypes == 0) {
            moveTo(x1, y1);
        }
        add(PathIterator.SEG_QUADTO, x1, y1, x2, y2);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        if (numTypes == 0) {
            moveTo(x1, y1);
        }
        add(PathIterator.SEG_CUBICTO, x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        // Ignored on an empty path and right after another close, so closes never repeat.
        if (numTypes > 0 && types[numTypes - 1] != PathIterator.SEG_CLOSE) {
            add(PathIterator.SEG_CLOSE);
        }
    }

    public void append(Shape s, boolean connect) {
        append(s.getPathIterator(null), connect);
    }

    /** Adds the iterator's segments; with connect, its first move becomes a line from this path's end. */
    public void append(PathIterator pi, boolean connect) {
        float[] c = new float[6];
        for (; !pi.isDone(); pi.next()) {
            int type = pi.currentSegment(c);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // The move becomes a line only when an open subpath exists to extend; if it
                    // lands on this path's end point it is dropped, as no line is needed.
                    if (connect && numTypes > 0 && types[numTypes - 1] != PathIterator.SEG_CLOSE) {
                        float lx = coords[numCoords - 2];
                        float ly = coords[numCoords - 1];
                        if (lx != c[0] || ly != c[1]) {
                            lineTo(c[0], c[1]);
                        }
                    } else {
                        moveTo(c[0], c[1]);
                    }
                    break;
                case PathIterator.SEG_LINETO:
                    lineTo(c[0], c[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    quadTo(c[0], c[1], c[2], c[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    break;
                default:
                    closePath();
                    break;
            }
            // Only the first segment can connect; later moves always start new subpaths.
            connect = false;
        }
    }

    public int getWindingRule() {
        return windingRule;
    }

    public void setWindingRule(int rule) {
        if (rule != WIND_EVEN_ODD && rule != WIND_NON_ZERO) {
            throw new IllegalArgumentException("winding rule must be WIND_EVEN_ODD or WIND_NON_ZERO");
        }
        windingRule = rule;
    }

    /** The last point added, or null for an empty path. */
    public Point2D getCurrentPoint() {
        if (numTypes == 0) {
            return null;
        }
        if (types[numTypes - 1] == PathIterator.SEG_CLOSE) {
            // After a close the pen is back at the start of the closed subpath.
            int ci = numCoords;
            // Walks back from the end subtracting each segment's count, so ci lands on the
            // coordinates of the nearest earlier move.
            for (int i = numTypes - 1; i >= 0; i--) {
                ci -= COUNT[types[i]];
                if (types[i] == PathIterator.SEG_MOVETO) {
                    return new Point2D.Float(coords[ci], coords[ci + 1]);
                }
            }
        }
        // Otherwise the last coordinate pair is the end point of the last segment.
        return new Point2D.Float(coords[numCoords - 2], coords[numCoords - 1]);
    }

    public void reset() {
        // Keeps the arrays and their capacity; later segments overwrite the old data.
        numTypes = 0;
        numCoords = 0;
    }

    public void transform(AffineTransform at) {
        // Transforms all numCoords / 2 points in place, control points included.
        at.transform(coords, 0, coords, 0, numCoords / 2);
    }

    public Shape createTransformedShape(AffineTransform at) {
        // The clone has its own arrays, so transforming it leaves this path unchanged; a null
        // transform gives a plain copy.
        GeneralPath p = (GeneralPath) clone();
        if (at != null) {
            p.transform(at);
        }
        return p;
    }

    @Override
    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    /** The bounds of all end and control points. */
    @Override
    public Rectangle2D getBounds2D() {
        // An empty path gives a default Rectangle2D.Float.
        if (numCoords == 0) {
            return new Rectangle2D.Float();
        }
        // Seeds min and max with the first point, then widens them by each later pair.
        float x1 = coords[0];
        float y1 = coords[1];
        float x2 = x1;
        float y2 = y1;
        for (int i = 2; i < numCoords; i += 2) {
            x1 = Math.min(x1, coords[i]);
            x2 = Math.max(x2, coords[i]);
            y1 = Math.min(y1, coords[i + 1]);
            y2 = Math.max(y2, coords[i + 1]);
        }
        return new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
    }

    /** Flattened outline as polygons: one float[] of x, y pairs per subpath. */
    private float[][] polygons() {
        // Each polygon ends at the next move; closes add no point, since polygons are treated as
        // closed by wrapping from the last vertex to the first.
        java.util.ArrayList<float[]> list = new java.util.ArrayList<>();
        float[] cur = new float[16];
        int n = 0;
        float[] c = new float[6];
        for (PathIterator pi = new FlatteningPathIterator(getPathIterator(null), HIT_FLATNESS); !pi.isDone(); pi.next()) {
            int type = pi.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO && n > 0) {
                list.add(Arrays.copyOf(cur, n));
                n = 0;
            }
            if (type != PathIterator.SEG_CLOSE) {
                // Doubles the buffer before storing a pair that would overflow it.
                if (n + 2 > cur.length) {
                    cur = Arrays.copyOf(cur, cur.length * 2);
                }
                cur[n++] = c[0];
                cur[n++] = c[1];
            }
        }
        if (n > 0) {
            list.add(Arrays.copyOf(cur, n));
        }
        return list.toArray(new float[0][]);
    }

    /** Winding number of the closed polygons around (x, y). */
    private static int winding(float[][] polys, double x, double y) {
        // An edge rising across y adds 1 when the cross product is positive, and an edge falling
        // across y subtracts 1 when it is negative; the half-open test y0 <= y < y1 counts a
        // vertex on the ray only once.
        int w = 0;
        for (float[] p : polys) {
            int n = p.length / 2;
            for (int i = 0; i < n; i++) {
                double x0 = p[2 * i];
                double y0 = p[2 * i + 1];
                // The modulo wraps the last vertex back to the first, closing each polygon.
                double x1 = p[(2 * i + 2) % p.length];
                double y1 = p[(2 * i + 3) % p.length];
                if (y0 <= y && y1 > y) {
                    // Square (0,0), (1,0), (1,1), (0,1) and point (0.5, 0.5): edge (1,0)-(1,1)
                    // gives 0 * 0.5 - (-0.5) * 1 = 0.5 > 0, so w becomes 1; edge (0,1)-(0,0) gives
                    // 0.5, not negative, so the result stays 1.
                    if ((x1 - x0) * (y - y0) - (x - x0) * (y1 - y0) > 0) {
                        w++;
                    }
                } else if (y0 > y && y1 <= y) {
                    if ((x1 - x0) * (y - y0) - (x - x0) * (y1 - y0) < 0) {
                        w--;
                    }
                }
            }
        }
        return w;
    }

    private boolean inside(int winding) {
        // Even-odd tests the lowest bit, which also works for negative counts such as -1.
        return windingRule == WIND_NON_ZERO ? winding != 0 : (winding & 1) != 0;
    }

    @Override
    public boolean contains(double x, double y) {
        // A path of one segment cannot enclose area, so it contains nothing.
        return numTypes > 1 && inside(winding(polygons(), x, y));
    }

    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    /** True when the rectangle lies wholly inside the area. */
    public boolean contains(double x, double y, double w, double h) {
        // An empty or negative-size rectangle is never contained.
        if (w <= 0 || h <= 0) {
            return false;
        }
        float[][] polys = polygons();
        // All four corners must be inside the area first.
        if (!inside(winding(polys, x, y)) || !inside(winding(polys, x + w, y))
                || !inside(winding(polys, x, y + h)) || !inside(winding(polys, x + w, y + h))) {
            return false;
        }
        // Then no edge may cross the interior; the rectangle is shrunk by a millionth of its
        // smaller side so edges that only touch its border do not count, e.g. w = 10, h = 4 gives
        // e = 0.000004.
        double e = Math.min(w, h) * 1e-6;
        return !edgeHitsRect(polys, x + e, y + e, w - 2 * e, h - 2 * e);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        if (w <= 0 || h <= 0 || numTypes < 2) {
            return false;
        }
        float[][] polys = polygons();
        // Either an edge meets the rectangle, or none does and the rectangle is then wholly in or
        // out, so its center decides.
        return edgeHitsRect(polys, x, y, w, h) || inside(winding(polys, x + w / 2, y + h / 2));
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    private static boolean edgeHitsRect(float[][] polys, double x, double y, double w, double h) {
        for (float[] p : polys) {
            for (int i = 0; i < p.length; i += 2) {
                if (segmentHitsRect(p[i], p[i + 1], p[(i + 2) % p.length], p[(i + 3) % p.length], x, y, w, h)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the segment meets the closed rectangle (Liang-Barsky clipping). */
    static boolean segmentHitsRect(double x1, double y1, double x2, double y2, double rx, double ry, double rw, double rh) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // p and q hold the left, right, top and bottom limits for the point x1 + t * dx, y1 + t *
        // dy; t0 and t1 narrow the part of t in [0, 1] that lies inside the rectangle.
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - rx, rx + rw - x1, y1 - ry, ry + rh - y1};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            // A zero p means the segment runs parallel to that boundary, so it is wholly outside
            // when q is negative.
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                double t = q[i] / p[i];
                // Negative p means the segment enters across this boundary, raising t0; positive p
                // means it leaves, lowering t1.
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
                if (t0 > t1) {
                    return false;
                }
            }
        }
        // Segment (0,0)-(10,0) and rectangle x 5..7, y -1..1 leave t0 = 0.5 and t1 = 0.7, so they
        // meet.
        return true;
    }

    /** Squared distance from (px, py) to the segment (x1, y1)-(x2, y2). */
    static double segmentDistSq(double x1, double y1, double x2, double y2, double px, double py) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = dx * dx + dy * dy;
        // t is the point's projection onto the segment, clamped to [0, 1]; a zero-length segment
        // measures to (x1, y1). For segment (0,0)-(4,0) and point (6,3), t = 24 / 16 = 1.5 clamps
        // to 1 and the result is 4 + 9 = 13.
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len));
        double ex = x1 + t * dx - px;
        double ey = y1 + t * dy - py;
        return ex * ex + ey * ey;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return new Iter(this, at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // Flattens the transformed iterator, so flatness is measured in the transformed space.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    @Override
    public Object clone() {
        try {
            GeneralPath p = (GeneralPath) super.clone();
            // The arrays are copied so the clone and this path never share storage.
            p.types = Arrays.copyOf(types, types.length);
            p.coords = Arrays.copyOf(coords, coords.length);
            return p;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Same as {@link #moveTo(float, float)}. */
    public void l(float x, float y) {
        moveTo(x, y);
    }

    /** Same as {@link #lineTo(float, float)}. */
    public void k(float x, float y) {
        lineTo(x, y);
    }

    /** Same as {@link #quadTo(float, float, float, float)}. */
    public void m(float x1, float y1, float x2, float y2) {
        quadTo(x1, y1, x2, y2);
    }

    /** Same as {@link #curveTo(float, float, float, float, float, float)}. */
    public void f(float x1, float y1, float x2, float y2, float x3, float y3) {
        curveTo(x1, y1, x2, y2, x3, y3);
    }

    /** Same as {@link #closePath()}. */
    public void d() {
        closePath();
    }

    /** Same as {@link #reset()}. */
    public void n() {
        reset();
    }

    /** Same as {@link #append(Shape, boolean)}. */
    public void a(Shape s, boolean connect) {
        append(s, connect);
    }

    /** Same as {@link #transform(AffineTransform)}. */
    public void q(AffineTransform at) {
        transform(at);
    }

    /** Same as {@link #createTransformedShape(AffineTransform)}. */
    public Shape e(AffineTransform at) {
        return createTransformedShape(at);
    }

    /** Same as {@link #setWindingRule(int)}. */
    public void p(int rule) {
        setWindingRule(rule);
    }

    /**
     * Reads the path's arrays live rather than a copy, so it walks whatever the path holds at each
     * call.
     */
    private static final class Iter implements PathIterator {
        private final GeneralPath path;
        private final AffineTransform at;
        private int index;
        private int coordIndex;

        Iter(GeneralPath path, AffineTransform at) {
            this.path = path;
            this.at = at;
        }

        @Override
        public int getWindingRule() {
            return path.windingRule;
        }

        @Override
        public boolean isDone() {
            return index >= path.numTypes;
        }

        @Override
        public void next() {
            coordIndex += COUNT[path.types[index]];
            index++;
        }

        @Override
        public int currentSegment(float[] c) {
            int type = path.types[index];
            int n = COUNT[type];
            if (at != null) {
                // Transforms the n / 2 points of this segment straight into c; a close transforms
                // none.
                at.transform(path.coords, coordIndex, c, 0, n / 2);
            } else {
                System.arraycopy(path.coords, coordIndex, c, 0, n);
            }
            return type;
        }

        @Override
        public int currentSegment(double[] c) {
            int type = path.types[index];
            int n = COUNT[type];
            if (at != null) {
                at.transform(path.coords, coordIndex, c, 0, n / 2);
            } else {
                for (int i = 0; i < n; i++) {
                    c[i] = path.coords[coordIndex + i];
                }
            }
            return type;
        }
    }
}
