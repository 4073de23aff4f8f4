package app.comment.ruler;

/**
 * Geometry of the text rulers, in view pixels (the marker and tick nodes, the painter's scale band and the
 * ruler view's margins), and the ruler defaults ERulerInfo hands out.
 */
public final class RulerConstants {

    private RulerConstants() {
    }

    /** Height of the scale band; the painter centres its numbers on height / 2. */
    public static final int height = 14;

    /** Room below the band for the numbers of a horizontal ruler. */
    public static final int RULER_NUMBER_OFFSET = 4;

    /** Height of a horizontal ruler's band with its markers. */
    public static final int RULER_SIZE = 18;

    /** Margins of a vertical ruler's band inside the view. */
    public static final int START_OFFSET = 4;
    public static final int END_OFFSET = 4;

    /** Left offset of the ruler frame, and what a compact ruler adds to it. */
    public static final int LEFT_OFFSET = 10;
    public static final int COMPACT_LEFT_OFFSET = 6;

    /** Top of a marker's hit box and of the ticks, the ticks' height, the least width of a last tick. */
    public static final int TICK_UPPER_Y = 0;
    public static final int TICK_LOWER_Y = 2;
    public static final int TICK_HEIGHT = 12;
    public static final int LAST_TICK_WIDTH = 8;

    /** Default zoom of a ruler, in percent. */
    public static final int RULER_SCALE_ONE_HUNDRED_PERCENT = 100;

    /** Default ruler length: a letter page's width (8.5 in) in points. */
    public static final float let_size = 612f;
}
