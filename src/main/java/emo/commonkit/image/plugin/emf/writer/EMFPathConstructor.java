/*
 * Turns AWT shapes into EMF path records that go out through the EMFTag of one EMFGraphics2D, with
 * every coordinate passed through graphics.toUnit. createShape builds a polyline or polygon path
 * from point arrays. writePath walks any shape's PathIterator and writes one record per segment.
 * Along the way it keeps the last end point, because the quadratic conversion needs the start of
 * each segment.
 */
package emo.commonkit.image.plugin.emf.writer;

import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.PathIterator;

import java.io.IOException;

/**
 * Writes a shape's outline as EMF path records (MOVETOEX, LINETO, POLYBEZIERTO, CLOSEFIGURE) between the
 * BEGINPATH and ENDPATH that EMFGraphics2D writes; quadratic segments become cubic ones.
 */
public class EMFPathConstructor {

    private final EMFGraphics2D graphics;

    public EMFPathConstructor(EMFGraphics2D graphics) {
        this.graphics = graphics;
    }

    /** A polyline or polygon through the points. */
    public Shape createShape(int[] x, int[] y, int count, boolean closed) {
        // Uses the even-odd fill rule and reads only the first count entries of x and y. A count
        // of 0 or less gives an empty path.
        GeneralPath path = new GeneralPath(PathIterator.WIND_EVEN_ODD);
        if (count > 0) {
            path.moveTo(x[0], y[0]);
            for (int i = 1; i < count; i++) {
                path.lineTo(x[i], y[i]);
            }
            if (closed) {
                path.closePath();
            }
        }
        return path;
    }

    public void writePath(Shape s) {
        EMFTag tag = graphics.getTag();
        // A null transform gives the segments in the shape's own coordinates.
        PathIterator it = s.getPathIterator(null);
        float[] c = new float[6];
        // The current point starts at (0,0) and is updated after each move, line or curve.
        float lastX = 0;
        float lastY = 0;
        try {
            while (!it.isDone()) {
                switch (it.currentSegment(c)) {
                    case PathIterator.SEG_MOVETO:
                        tag.writeRecord(27, point(c[0], c[1])); // EMR_MOVETOEX
                        lastX = c[0];
                        lastY = c[1];
                        break;
                    case PathIterator.SEG_LINETO:
                        tag.writeRecord(54, point(c[0], c[1])); // EMR_LINETO
                        lastX = c[0];
                        lastY = c[1];
                        break;
                    case PathIterator.SEG_QUADTO: {
                        // the cubic with control points 2/3 of the way to the quadratic one
                        float x1 = lastX + 2f / 3f * (c[0] - lastX);
                        float y1 = lastY + 2f / 3f * (c[1] - lastY);
                        // Example: going from (0,0) with control point (3,3) to (6,0) gives cubic
                        // control points (2,2) and (4,2), ending at (6,0).
                        float x2 = c[2] + 2f / 3f * (c[0] - c[2]);
                        float y2 = c[3] + 2f / 3f * (c[1] - c[3]);
                        tag.writeRecord(5, bezier(x1, y1, x2, y2, c[2], c[3])); // EMR_POLYBEZIERTO
                        lastX = c[2];
                        lastY = c[3];
                        break;
                    }
                    case PathIterator.SEG_CUBICTO:
                        tag.writeRecord(5, bezier(c[0], c[1], c[2], c[3], c[4], c[5]));
                        lastX = c[4];
                        lastY = c[5];
                        break;
                    case PathIterator.SEG_CLOSE:
                        // Has an empty body, so the record is only its 8-byte type and size
                        // header.
                        tag.writeRecord(61, new byte[0]); // EMR_CLOSEFIGURE
                        break;
                    default:
                        break;
                }
                it.next();
            }
        } catch (IOException e) {
            android.util.Log.w("EMFPathConstructor", "write path", e);
            // The IOException is logged and then rethrown unchecked, so writePath declares no
            // checked exception.
            throw new RuntimeException("write path", e);
        }
    }

    /**
     * The body is two little-endian ints in record units, making a 16-byte record.
     */
    private byte[] point(float x, float y) {
        EMFTag.Record r = new EMFTag.Record();
        r.putInt(graphics.toUnit(x));
        r.putInt(graphics.toUnit(y));
        return r.toBytes();
    }

    /**
     * The body is a bounding box (left, top, right, bottom) of the three converted points, then
     * the count 3, then the three x,y pairs. That is 44 bytes, making a 52-byte record.
     */
    private byte[] bezier(float x1, float y1, float x2, float y2, float x3, float y3) {
        int[] xs = {graphics.toUnit(x1), graphics.toUnit(x2), graphics.toUnit(x3)};
        int[] ys = {graphics.toUnit(y1), graphics.toUnit(y2), graphics.toUnit(y3)};
        EMFTag.Record r = new EMFTag.Record();
        r.putInt(Math.min(xs[0], Math.min(xs[1], xs[2])));
        r.putInt(Math.min(ys[0], Math.min(ys[1], ys[2])));
        r.putInt(Math.max(xs[0], Math.max(xs[1], xs[2])));
        r.putInt(Math.max(ys[0], Math.max(ys[1], ys[2])));
        r.putInt(3);
        for (int i = 0; i < 3; i++) {
            r.putInt(xs[i]);
            r.putInt(ys[i]);
        }
        return r.toBytes();
    }
}
