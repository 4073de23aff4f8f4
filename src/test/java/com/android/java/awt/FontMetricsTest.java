/*
 * Checks that FontMetrics measures text consistently on the native graphics engine that
 * Robolectric's NATIVE mode supplies. Widths must add up across characters and scale with point
 * size. Ascent, descent and leading must sum to the line height. Fonts derived from another font
 * keep their family, and their string bounds agree with FontMetrics.
 */
package com.android.java.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.geom.Rectangle2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Text measured through Font and FontMetrics, on Android's text engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontMetricsTest {

    @Test
    public void widthsAddUpAndGrowWithTheSize() {
        FontMetrics fm = new FontMetrics(new Font("sans-serif", Font.PLAIN, 20));
        assertTrue(fm.stringWidth("WWWW") > fm.stringWidth("iiii"));
        // The range starting at offset 1 with length 3 picks "abc" out of "xabcx", so the outer
        // x's must not add to the width.
        assertEquals(fm.stringWidth("abc"), fm.charsWidth("xabcx".toCharArray(), 1, 3));
        // Widths are integers rounded from fractional advances, so a doubled string may differ
        // from twice its width by one pixel.
        assertTrue(Math.abs(fm.stringWidth("abcabc") - 2 * fm.stringWidth("abc")) <= 1);
        FontMetrics big = new FontMetrics(new Font("sans-serif", Font.PLAIN, 40));
        // Going from 20 to 40 points should double the width; two pixels of slack cover the
        // rounding of both measurements.
        assertTrue(Math.abs(big.stringWidth("Hello") - 2 * fm.stringWidth("Hello")) <= 2);
        assertEquals(0, fm.stringWidth(""));
    }

    @Test
    public void verticalMetricsAreConsistent() {
        FontMetrics fm = new FontMetrics(new Font("serif", Font.PLAIN, 30));
        assertTrue(fm.getAscent() > fm.getDescent());
        assertTrue(fm.getAscent() > 15 && fm.getAscent() < 40);
        // Height is the exact sum, so no tolerance is allowed.
        assertEquals(fm.getAscent() + fm.getDescent() + fm.getLeading(), fm.getHeight());
        assertTrue(fm.getMaxAscent() >= fm.getAscent());
    }

    @Test
    public void derivedFontsAndStringBounds() {
        Font f = new Font("sans-serif", Font.PLAIN, 12);
        Font bold = f.deriveFont(Font.BOLD, 24f);
        assertTrue(bold.isBold());
        assertEquals(24, bold.getSize());
        assertEquals("sans-serif", bold.getFamily());
        Rectangle2D b = bold.getStringBounds("Text", null);
        assertEquals(new FontMetrics(bold).stringWidth("Text"), b.getWidth(), 1.0);
        // Bounds are measured from the baseline with y growing downward, so the top of the text is
        // at negative y.
        assertTrue("the box starts above the baseline", b.getY() < 0);
        assertEquals(f, new Font("sans-serif", Font.PLAIN, 12));
    }
}
