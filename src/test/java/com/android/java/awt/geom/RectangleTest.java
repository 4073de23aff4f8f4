/*
 * Checks Rectangle and Rectangle2D arithmetic: union and intersection, and containment in which
 * the right and bottom edges are outside. It also covers negative sizes, outcodes, adding points,
 * and how fractional rectangles become integer ones.
 */
package com.android.java.awt.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import org.junit.Test;

/** Rectangle union, intersection and containment, integer and floating. */
public class RectangleTest {

    @Test
    public void integerRectangleUnionIntersectionAndContainment() {
        Rectangle a = new Rectangle(0, 0, 10, 10);
        Rectangle b = new Rectangle(5, 5, 10, 10);
        assertEquals(new Rectangle(0, 0, 15, 15), a.union(b));
        // The overlap of 0..10 and 5..15 is 5..10 on each axis, so the width and height are 5.
        assertEquals(new Rectangle(5, 5, 5, 5), a.intersection(b));
        assertTrue(a.intersects(b));
        assertFalse(a.intersects(new Rectangle(10, 0, 5, 5)));   // edges touch only
        assertTrue(a.contains(0, 0));
        assertFalse(a.contains(10, 10));                          // right and bottom edges are outside
        assertTrue(a.contains(new Rectangle(2, 2, 8, 8)));
        assertFalse(a.contains(new Point(-1, 3)));

        // an empty (negative) rectangle adds nothing to a union
        assertEquals(a, new Rectangle(3, 3, -1, -1).union(a));
        // The rectangle stretches to include the point, giving x 0..20 and y -5..10.
        a.add(20, -5);
        assertEquals(new Rectangle(0, -5, 20, 15), a);

        Rectangle c = new Rectangle(0, 0, 10, 10);
        c.K0(new Rectangle(4, -2, 10, 5));                        // intersect in place
        assertEquals(new Rectangle(4, 0, 6, 3), c);
        // grow moves each side outward: x 4-1 = 3, y 0-2 = -2, width 6+2 = 8, height 3+4 = 7.
        c.grow(1, 2);
        assertEquals(new Rectangle(3, -2, 8, 7), c);
    }

    @Test
    public void floatRectangleUnionIntersectionOutcodesAndRounding() {
        Rectangle2D a = new Rectangle2D.Float(0, 0, 4, 2);
        Rectangle2D b = new Rectangle2D.Double(3, 1, 2, 5);
        Rectangle2D u = new Rectangle2D.Double();
        Rectangle2D.union(a, b, u);
        assertEquals(new Rectangle2D.Double(0, 0, 5, 6), u);
        // a spans 0..4 by 0..2 and b spans 3..5 by 1..6, so their overlap is 3..4 by 1..2.
        assertEquals(new Rectangle2D.Double(3, 1, 1, 1), a.createIntersection(b));
        assertTrue(a.contains(3.9, 1.9));
        // x = 4 is a's right edge, which is outside.
        assertFalse(a.contains(4, 1));
        assertTrue(a.contains(new Rectangle2D.Float(1, 0.5f, 2, 1)));
        // (-1,3) lies left of x 0 and past y 2, the bottom edge in y-down terms.
        assertEquals(Rectangle2D.OUT_LEFT | Rectangle2D.OUT_BOTTOM, a.outcode(-1, 3));

        a.add(new Point2D.Float(-2, 5));
        // Adding (-2,5) moves the left edge to -2 and the bottom to 5 and keeps the right edge at
        // 4, giving width 6 and height 5.
        assertEquals(new Rectangle2D.Float(-2, 0, 6, 5), a);

        // an integer rectangle set from fractions takes the smallest covering pixels
        Rectangle r = new Rectangle();
        r.setRect(0.5, 1.2, 2.0, 2.0);
        // 0.5..2.5 floors and ceils to 0..3, and 1.2..3.2 to 1..4: the smallest integer rectangle
        // that covers it.
        assertEquals(new Rectangle(0, 1, 3, 3), r);
        // -0.5..1.5 becomes -1..2 and 2.0..3.5 becomes 2..4.
        assertEquals(new Rectangle(-1, 2, 3, 2), new Rectangle2D.Double(-0.5, 2.0, 2.0, 1.5).getBounds());
    }
}
