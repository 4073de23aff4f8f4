/*
 * Exercises GeneralPath and the geom shapes through hit tests and bounds. It covers winding rules
 * on overlapping subpaths, and rectangle intersection and containment against a triangle and a
 * line. It also checks ellipse and arc containment, the flattening of curves into line segments,
 * and bounds kept through transform and append.
 */
package com.android.java.awt.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.Polygon;

import org.junit.Test;

/** Path bounds, winding rules and hit tests, and the outlines of the curved shapes. */
public class PathTest {

    /** Two overlapping squares, both drawn clockwise. */
    private static GeneralPath twoSquares(int rule) {
        // Both squares run the same way, so their 5..10 overlap has winding count 2. Non-zero
        // counts that as inside; even-odd counts it as outside.
        GeneralPath p = new GeneralPath(rule);
        p.moveTo(0, 0);
        p.lineTo(10, 0);
        p.lineTo(10, 10);
        p.lineTo(0, 10);
        p.closePath();
        p.moveTo(5, 5);
        p.lineTo(15, 5);
        p.lineTo(15, 15);
        p.lineTo(5, 15);
        p.closePath();
        return p;
    }

    @Test
    public void windingRulesDecideTheOverlap() {
        GeneralPath nonZero = twoSquares(GeneralPath.WIND_NON_ZERO);
        GeneralPath evenOdd = twoSquares(GeneralPath.WIND_EVEN_ODD);
        assertTrue(nonZero.contains(7, 7));
        assertFalse(evenOdd.contains(7, 7));
        assertTrue(evenOdd.contains(2, 2));
        // (12,2) is right of the first square and above the second, so it is outside under either
        // rule.
        assertFalse(evenOdd.contains(12, 2));
        // The bounds join both squares, 0..15 on each axis, whatever the winding rule.
        assertEquals(new Rectangle2D.Float(0, 0, 15, 15), nonZero.getBounds2D());
    }

    @Test
    public void hitTestsAgainstRectangles() {
        GeneralPath tri = new GeneralPath();
        tri.moveTo(0, 0);
        tri.lineTo(20, 0);
        tri.lineTo(0, 20);
        tri.closePath();
        // The rectangle 15..25 lies beyond the hypotenuse x + y = 20; its nearest corner, (15,15),
        // has a sum of 30.
        assertTrue(tri.intersects(15, 15, 10, 10) == false);
        // Corner (8,8) has a sum of 16, inside the triangle, and (13,13) a sum of 26, outside, so
        // the slanted edge crosses the rectangle.
        assertTrue(tri.intersects(8, 8, 5, 5));      // crosses the slanted edge
        assertTrue(tri.intersects(-5, -5, 40, 40));  // holds the whole triangle
        assertTrue(tri.contains(1, 1, 5, 5));
        // The corner (15,15) is past the hypotenuse, so the triangle does not hold the whole
        // rectangle.
        assertFalse(tri.contains(5, 5, 10, 10));
        // a line hits a rectangle it passes through, but holds no points
        Line2D line = new Line2D.Float(0, 0, 10, 10);
        // The diagonal y = x passes through the square 4..5 by 4..5, while the square 6..8 by 0..2
        // lies wholly below it.
        assertTrue(line.intersects(4, 4, 1, 1));
        assertFalse(line.intersects(6, 0, 2, 2));
        // A line has no area, so contains is false even for a point on it.
        assertFalse(line.contains(5, 5));
    }

    @Test
    public void curvedShapesFlattenWithinTheirFrames() {
        Ellipse2D e = new Ellipse2D.Float(0, 0, 20, 10);
        assertTrue(e.contains(10, 5));
        // (1,1) is inside the frame but outside the ellipse: ((1-10)/10)^2 + ((1-5)/5)^2 = 0.81 +
        // 0.64, which is more than 1.
        assertFalse(e.contains(1, 1));
        // Wrapped in a path, the ellipse keeps its frame's bounds to within 1e-4.
        Rectangle2D b = new GeneralPath(e).getBounds2D();
        assertEquals(0, b.getMinX(), 1e-4);
        assertEquals(20, b.getMaxX(), 1e-4);

        // a quarter pie from 0 to 90 degrees covers the upper right quarter
        Arc2D pie = new Arc2D.Double(0, 0, 20, 20, 0, 90, Arc2D.PIE);
        // Arc angles count with 90 degrees pointing up the screen. So (14,6), right of the centre
        // (10,10) and above it, is in the slice, and (6,14), left and below, is not.
        assertTrue(pie.contains(14, 6));
        assertFalse(pie.contains(6, 14));

        int segments = 0;
        float[] c = new float[6];
        // At flatness 0.01 the iterator must replace every curve with straight lines, so only
        // move, line and close segments may appear. A count over 16 shows that the curves were
        // split.
        for (PathIterator it = e.getPathIterator(null, 0.01); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            assertTrue(type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO
                    || type == PathIterator.SEG_CLOSE);
            segments++;
        }
        assertTrue("flattening splits the curves", segments > 16);
    }

    @Test
    public void shapesKeepTheirOutlineThroughTransformAndAppend() {
        // The polygon (0,0), (4,0), (4,3) has bounds 0..4 by 0..3; translating by 10 in x moves
        // them to 10..14.
        GeneralPath p = new GeneralPath(new Polygon(new int[]{0, 4, 4}, new int[]{0, 0, 3}, 3));
        p.transform(AffineTransform.getTranslateInstance(10, 0));
        assertEquals(new Rectangle2D.Float(10, 0, 4, 3), p.getBounds2D());
        // With connect false, the unit square becomes a separate subpath, so the bounds grow to
        // 0..14 by 0..11.
        p.append(new Rectangle2D.Float(0, 10, 1, 1), false);
        assertEquals(new Rectangle2D.Float(0, 0, 14, 11), p.getBounds2D());
        assertTrue(p.contains(0.5, 10.5));
        // After the appended rectangle closes, the current point is that subpath's start, (0,10).
        assertEquals(new Point2D.Float(0, 10), p.getCurrentPoint());
    }
}
