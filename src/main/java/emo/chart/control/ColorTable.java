package emo.chart.control;

/**
 * Patterns that tell chart series apart where colours are not drawn (the high-contrast colour
 * mode): series n takes entry n % 19, a pattern code of PatternPaintFactory (the pattern page's
 * cell t, name (t % 8) * 6 + t / 8 of its 5 % to 90 % shades, line, dash, ... patterns) drawn in
 * the foreground colour on the background colour. The callers draw the two plain ends of each
 * cycle themselves: SERIES_INDEXES 0 (solid foreground) and 1 (background), TREND_INDEXES (the
 * compatible drawing) 0 (background) and 18 (solid foreground).
 */
public final class ColorTable {

    private ColorTable() {
    }

    /** Patterns of series 2-18 of each cycle: shades light to dark, then line patterns. */
    public static final int[] SERIES_INDEXES = {-1, -1, 8, 24, 40, 9, 25, 41, 2, 10, 18, 26, 34, 42, 3, 11, 19,
            27, 35};

    /** Patterns of series 1-17 of each cycle in the compatible drawing: the same, in reverse. */
    public static final int[] TREND_INDEXES = {-1, 35, 27, 19, 11, 3, 42, 34, 26, 18, 10, 2, 41, 25, 9, 40, 24,
            8, -1};
}
