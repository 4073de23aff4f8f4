package emo.chart.control;

/**
 * Patterns that tell chart series apart where colours are not drawn (the high-contrast colour
 * mode): series n takes entry n % 19, a pattern index of PatternPaintFactory (0-11 the 5 % to
 * 90 % shades, then line, dash, confetti, brick, grid, checker and diamond patterns) drawn in
 * the foreground colour on the background colour. The callers draw the two plain ends of each
 * cycle themselves: SERIES_INDEXES 0 (solid foreground) and 1 (background), TREND_INDEXES (the
 * compatible drawing) 0 (background) and 18 (solid foreground).
 */
public final class ColorTable {

    private ColorTable() {
    }

    /** Patterns of series 2-18 of each cycle: shades light to dark, then line patterns. */
    public static final int[] SERIES_INDEXES = {-1, -1, 1, 3, 5, 7, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22};

    /** Patterns of series 1-17 of each cycle in the compatible drawing: the same, in reverse. */
    public static final int[] TREND_INDEXES = {-1, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 9, 7, 5, 3,
            1, -1};
}
