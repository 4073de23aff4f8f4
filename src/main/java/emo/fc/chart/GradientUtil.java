package emo.fc.chart;

/**
 * Marker types of the .xls chart readers. A MarkerFormat record's marker (imk) is first turned
 * into the readers' marker index (1 stays, 2 becomes 0, 3-5 drop by one, 6-7 rise by one, 8 and
 * above drop by three); this gives the chart model's marker type (-162, the imk numbering the
 * .xls writer stores back) for such an index, or for a series index when the marker is automatic.
 */
public final class GradientUtil {

    /** Marker types by index: diamond, square, triangle, x, star, circle, plus, short bar, long bar. */
    private static final int[] MARKER_TYPES = {2, 1, 3, 4, 5, 8, 9, 6, 7};

    private GradientUtil() {
    }

    public static int toGradientStyle(int index) {
        return MARKER_TYPES[Math.floorMod(index, MARKER_TYPES.length)];
    }
}
