/*
 * Builds a flattened copy of a source path at construction, turning every quadratic and cubic into
 * lines by recursive halving, and then replays that stored copy segment by segment. The
 * constructor reads the source iterator to its end, so later changes to the source are not seen. A
 * close moves the tracked current point back to the subpath's start, so a following curve begins
 * there.
 */
package com.android.java.awt.geom;

/**
 * Returns the segments of another iterator with every curve replaced by line segments that stay
 * within the flatness distance of it.
 */
public class FlatteningPathIterator implements PathIterator {
    /**
     * Caps the halving depth, so one curve yields at most 2^10 = 1024 lines, even with flatness 0.
     */
    private static final int LIMIT = 10;

    private final int windingRule;
    private final GeneralPath flat;
    /**
     * Cursor over flat: index counts segments and coordIndex points at the current segment's first
     * coordinate.
     */
    private int index;
    private int coordIndex;

    public FlatteningPathIterator(PathIterator src, double flatness) {
        if (flatness < 0.0) {
            throw new IllegalArgumentException("flatness must be >= 0");
        }
        windingRule = src.getWindingRule();
        flat = new GeneralPath(windingRule, 16);
        // Squared distances are compared, so flatness 2 allows a squared distance of 4 and no
        // square root is needed.
        double sq = flatness * flatness;
        float[] c = new float[6];
        float cx = 0;
        float cy = 0;
        float mx = 0;
        float my = 0;
        for (; !src.isDone(); src.next()) {
            switch (src.currentSegment(c)) {
                case SEG_MOVETO:
                    flat.moveTo(c[0], c[1]);
                    mx = c[0];
                    my = c[1];
                    cx = c[0];
                    cy = c[1];
                    break;
                case SEG_LINETO:
                    flat.lineTo(c[0], c[1]);
                    cx = c[0];
                    cy = c[1];
                    break;
                case SEG_QUADTO:
                    // A quadratic is the cubic with control points 2/3 of the way to its control point.
                    cubic(cx, cy, cx + 2f / 3f * (c[0] - cx), cy + 2f / 3f * (c[1] - cy),
                            c[2] + 2f / 3f * (c[0] - c[2]), c[3] + 2f / 3f * (c[1] - c[3]), c[2], c[3], sq, 0);
                    cx = c[2];
                    cy = c[3];
                    break;
                case SEG_CUBICTO:
                    cubic(cx, cy, c[0], c[1], c[2], c[3], c[4], c[5], sq, 0);
                    cx = c[4];
                    cy = c[5];
                    break;
                default:
                    flat.closePath();
                    cx = mx;
                    cy = my;
                    break;
            }
        }
    }

    /**
     * Appends only lines, so the curve's start point must already be the current point of flat.
     */
    private void cubic(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3,
                       double flatSq, int level) {
        double d1 = GeneralPath.segmentDistSq(x0, y0, x3, y3, x1, y1);
        double d2 = GeneralPath.segmentDistSq(x0, y0, x3, y3, x2, y2);
        // Stops when both control points are within the flatness of the chord; control points
        // lying on the chord stop at once, even for flatness 0.
        if (level >= LIMIT || Math.max(d1, d2) <= flatSq) {
            flat.lineTo((float) x3, (float) y3);
            return;
        }
        // Halves at t = 0.5: x0 = 0, x1 = 0, x2 = 4, x3 = 4 give xa = 1, xb = 3 and the curve
        // point xm = 2.
        double x01 = (x0 + x1) / 2;
        double y01 = (y0 + y1) / 2;
        double x12 = (x1 + x2) / 2;
        double y12 = (y1 + y2) / 2;
        double x23 = (x2 + x3) / 2;
        double y23 = (y2 + y3) / 2;
        double xa = (x01 + x12) / 2;
        double ya = (y01 + y12) / 2;
        double xb = (x12 + x23) / 2;
        double yb = (y12 + y23) / 2;
        double xm = (xa + xb) / 2;
        double ym = (ya + yb) / 2;
        // The first half goes before the second so the lines come out in path order.
        cubic(x0, y0, x01, y01, xa, ya, xm, ym, flatSq, level + 1);
        cubic(xm, ym, xb, yb, x23, y23, x3, y3, flatSq, level + 1);
    }

    @Override
    public int getWindingRule() {
        return windingRule;
    }

    @Override
    public boolean isDone() {
        return index >= flat.numTypes;
    }

    @Override
    public void next() {
        coordIndex += GeneralPath.COUNT[flat.types[index]];
        index++;
    }

    @Override
    public int currentSegment(float[] coords) {
        int type = flat.types[index];
        System.arraycopy(flat.coords, coordIndex, coords, 0, GeneralPath.COUNT[type]);
        return type;
    }

    @Override
    public int currentSegment(double[] coords) {
        int type = flat.types[index];
        for (int i = 0; i < GeneralPath.COUNT[type]; i++) {
            coords[i] = flat.coords[coordIndex + i];
        }
        return type;
    }
}
