/*
 * Checks two things on the value axis. VAxis.computeScale takes the data minimum and maximum plus
 * an optional fixed minimum, maximum and unit, and returns {min, max, unit}. VAxis.niceUnit rounds
 * a raw step to 1, 2 or 5 times a power of ten.
 */
package emo.chart.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Axis scaling rules of the value axis (VAxis.computeScale / niceUnit). */
public class VAxisScaleTest {

    /**
     * NaN marks a limit or a unit as not fixed, which leaves computeScale to choose it.
     */
    private static final double NONE = Double.NaN;

    private static void assertScale(double[] expected, double[] actual) {
        assertArrayEquals(expected, actual, 1e-9);
    }

    @Test
    public void positiveDataStartsAtZeroWithRoomAboveTheMaximum() {
        assertScale(new double[]{0, 50, 5}, VAxis.computeScale(3, 47, NONE, NONE, NONE));
        // Data reaching a gridline gets the next one as the maximum.
        assertScale(new double[]{0, 60, 10}, VAxis.computeScale(0, 50, NONE, NONE, NONE));
    }

    @Test
    public void dataFarFromZeroKeepsItsOwnMinimum() {
        double[] scale = VAxis.computeScale(100, 110, NONE, NONE, NONE);
        // For the range 100..110 the unit is 2. The limits are whole units just outside the data,
        // 98 below 100 and 112 above 110, instead of dropping to zero.
        assertEquals(2, scale[2], 1e-9);
        assertEquals(98, scale[0], 1e-9);
        assertEquals(112, scale[1], 1e-9);
    }

    @Test
    public void negativeAndMixedData() {
        assertScale(new double[]{-50, 0, 5}, VAxis.computeScale(-47, -3, NONE, NONE, NONE));
        // With mixed signs, -20..80 gives unit 20 and limits -40 and 100, one unit beyond each
        // end.
        assertScale(new double[]{-40, 100, 20}, VAxis.computeScale(-20, 80, NONE, NONE, NONE));
    }

    @Test
    public void fixedLimitsAndUnitWin() {
        assertScale(new double[]{10, 20, 1}, VAxis.computeScale(0, 100, 10, 20, NONE));
        assertScale(new double[]{0, 60, 25}, VAxis.computeScale(3, 47, 0, 60, 25));
        // A single value still gives a usable range.
        assertScale(new double[]{0, 1, 0.1}, VAxis.computeScale(0, 0, NONE, NONE, NONE));
    }

    @Test
    public void niceUnitsAreOneTwoOrFiveTimesAPowerOfTen() {
        // 0.31 goes up to 0.5, 1.01 to 2 and 5.25 to 10, so in these cases the unit is never below
        // the raw step; a step of 0 gives 1.
        assertEquals(0.5, VAxis.niceUnit(0.31), 1e-12);
        assertEquals(2, VAxis.niceUnit(1.01), 1e-12);
        assertEquals(10, VAxis.niceUnit(5.25), 1e-12);
        assertEquals(1, VAxis.niceUnit(0), 1e-12);
    }
}
