/*
 * Checks AffineTransform arithmetic on its own, without Robolectric. It covers the order of
 * concatenate and preConcatenate, rotation about an anchor, inverses and the exception for
 * singular matrices, and the transforming of shapes and coordinate arrays. Points are compared
 * with a 1e-9 tolerance through assertPoint.
 */
package com.android.java.awt.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Transform composition order, inverses and point mapping, as the engine's view transforms use them. */
public class AffineTransformTest {

    private static void assertPoint(double x, double y, Point2D p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @Test
    public void concatenateAppliesTheArgumentFirst() {
        AffineTransform t = AffineTransform.getTranslateInstance(10, 20);
        t.concatenate(AffineTransform.getScaleInstance(2, 3));
        // concatenate applies the scale first: (1,1) scales to (2,3), then translates to (12,23).
        assertPoint(12, 23, t.transform(new Point2D.Double(1, 1), null));

        AffineTransform p = AffineTransform.getTranslateInstance(10, 20);
        p.preConcatenate(AffineTransform.getScaleInstance(2, 3));
        // preConcatenate applies the scale last: (1,1) translates to (11,21), then scales to
        // (22,63).
        assertPoint(22, 63, p.transform(new Point2D.Double(1, 1), null));

        // translate/scale/rotate compose the same way as concatenate
        AffineTransform q = new AffineTransform();
        q.translate(10, 20);
        q.scale(2, 3);
        assertEquals(t, q);
    }

    @Test
    public void rotationAboutAnAnchorKeepsTheAnchorAndTurnsQuarterTurnsExactly() {
        AffineTransform r = AffineTransform.getRotateInstance(Math.PI / 2, 5, 5);
        assertPoint(5, 5, r.transform(new Point2D.Float(5, 5), null));
        // A quarter turn about (5,5) takes the point one unit along +x from the anchor to one unit
        // along +y.
        assertPoint(5, 6, r.transform(new Point2D.Float(6, 5), null));
        // Zero tolerance: the quarter turn must give exactly 0.0, not Math.cos(PI/2), which is
        // about 6e-17.
        assertEquals(0.0, r.getScaleX(), 0.0);
        AffineTransform s = new AffineTransform();
        s.setToRotation(Math.PI / 2, 5, 5);
        assertEquals(r, s);
    }

    @Test
    public void inverseUndoesTheTransformAndSingularOnesThrow() throws NoninvertibleTransformException {
        // The constructor order is m00, m10, m01, m11, m02, m12, so the determinant is 2*3 -
        // (-1)(1) = 7. Being non-zero, the matrix has an inverse.
        AffineTransform t = new AffineTransform(2, 1, -1, 3, 7, -4);
        AffineTransform inv = t.createInverse();
        Point2D back = inv.transform(t.transform(new Point2D.Double(3.5, -2), null), null);
        assertPoint(3.5, -2, back);
        t.concatenate(inv);
        assertTrue(t.isIdentity() || Math.abs(t.getScaleX() - 1) < 1e-12 && Math.abs(t.getTranslateX()) < 1e-12);
        try {
            // A zero x scale makes the determinant 0.
            AffineTransform.getScaleInstance(0, 1).createInverse();
            fail("a zero scale has no inverse");
        } catch (NoninvertibleTransformException expected) {
        }
    }

    @Test
    public void transformedShapeAndArraysFollowTheMatrix() {
        AffineTransform t = AffineTransform.getScaleInstance(2, 2);
        // translate after scale shifts in the scaled space, mapping x to 2(x + 1), so the 0..3
        // width becomes 2..8.
        t.translate(1, 0);
        Rectangle2D b = t.createTransformedShape(new Rectangle2D.Float(0, 0, 3, 4)).getBounds2D();
        assertEquals(new Rectangle2D.Double(2, 0, 6, 8), b);
        float[] src = {1, 1, 2, 2};
        double[] dst = new double[4];
        t.transform(src, 0, dst, 0, 2);
        // The float pairs (1,1) and (2,2) map to (4,2) and (6,4); dst[0] is the first x and dst[3]
        // the second y.
        assertEquals(4, dst[0], 0);
        assertEquals(4, dst[3], 0);
    }
}
