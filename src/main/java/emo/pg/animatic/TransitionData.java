package emo.pg.animatic;

/**
 * Slide transition table of the slide show (Projector.drawFrame). Transition types are the numbers
 * the readers store on a slide: 0 none, 1-2 blinds, 3-4 zoom, 5-6 checker, 7-8 comb, 9-16 cover,
 * 17 cut, 18 cut through black, 19 dissolve, 20 fade, 21 fade through black, 22 newsflash, 23-26
 * push, 27-28 random bars, 29 circle, 30 diamond, 31 plus, 32-35 split, 36-39 strips, 40-47 pull,
 * 48 wedge, 49-53 wheel, 54-57 wipe, 58 random.
 */
public final class TransitionData {

    /** Effect flags of {@link #effectTable}. */
    static final int MOVE = 0x0001, ROTATE = 0x0002, SCALE = 0x0004, CLIP = 0x0010, ALPHA = 0x0100;

    /** Paths of {@link #pathTable}: the slide comes in from that side and ends in place. */
    static final int FROM_TOP = 0, FROM_LEFT = 1, FROM_RIGHT = 2, FROM_BOTTOM = 3, FROM_TOP_LEFT = 4,
            FROM_TOP_RIGHT = 5, FROM_BOTTOM_LEFT = 6, FROM_BOTTOM_RIGHT = 7;

    /**
     * Three ints per transition type: effect flags, path index, and the clip shape kind that
     * AnimationPathHelper.getShapes builds (28 horizontal and 29 vertical random stripes; the other
     * kinds index the shape tables of the animation data resource).
     */
    public static final int[] effectTable = {
            0, 0, 0, // 0 none
            CLIP, 0, 1, CLIP, 0, 2, // 1-2 blinds horizontal, vertical
            SCALE, 0, 0, SCALE | ALPHA, 0, 0, // 3-4 zoom in, out
            CLIP, 0, 3, CLIP, 0, 4, // 5-6 checker horizontal, vertical
            MOVE | CLIP, 0, 28, MOVE | CLIP, 0, 29, // 7-8 comb (two pieces, paths set by type)
            MOVE, FROM_TOP, 0, MOVE, FROM_RIGHT, 0, MOVE, FROM_LEFT, 0, MOVE, FROM_BOTTOM, 0, // 9-12 cover down, left, right, up
            MOVE, FROM_TOP_RIGHT, 0, MOVE, FROM_BOTTOM_RIGHT, 0, MOVE, FROM_TOP_LEFT, 0, MOVE, FROM_BOTTOM_LEFT, 0, // 13-16 cover
            0, 0, 0, 0, 0, 0, // 17 cut, 18 cut through black
            CLIP, 0, 28, // 19 dissolve
            ALPHA, 0, 0, ALPHA, 0, 0, // 20 fade, 21 fade through black
            ROTATE | SCALE, 0, 0, // 22 newsflash
            MOVE, FROM_TOP, 0, MOVE, FROM_RIGHT, 0, MOVE, FROM_BOTTOM, 0, MOVE, FROM_LEFT, 0, // 23-26 push down, left, up, right
            CLIP, 0, 28, CLIP, 0, 29, // 27-28 random bars horizontal, vertical
            CLIP, 0, 5, CLIP, 0, 6, CLIP, 0, 7, // 29 circle, 30 diamond, 31 plus
            CLIP, 0, 8, CLIP, 0, 9, CLIP, 0, 10, CLIP, 0, 11, // 32-35 split in/out
            CLIP, 0, 12, CLIP, 0, 13, CLIP, 0, 14, CLIP, 0, 15, // 36-39 strips
            MOVE, FROM_TOP, 0, MOVE, FROM_RIGHT, 0, MOVE, FROM_LEFT, 0, MOVE, FROM_BOTTOM, 0, // 40-43 pull down, left, right, up
            MOVE, FROM_TOP_RIGHT, 0, MOVE, FROM_BOTTOM_RIGHT, 0, MOVE, FROM_TOP_LEFT, 0, MOVE, FROM_BOTTOM_LEFT, 0, // 44-47 pull
            CLIP, 0, 16, // 48 wedge
            CLIP, 0, 17, CLIP, 0, 18, CLIP, 0, 19, CLIP, 0, 20, CLIP, 0, 21, // 49-53 wheel 1, 2, 3, 4, 8 spokes
            CLIP, 0, 22, CLIP, 0, 25, CLIP, 0, 26, CLIP, 0, 27, // 54-57 wipe down, left, right, up
            0, 0, 0, // 58 random
    };

    /**
     * Start and end offset of the incoming slide, read by AnimationPathHelper.computeRectValues
     * from index 3: four groups (start x, start y, end x, end y), each a count of the ints that
     * follow and then (field, thousandths) pairs; field 4 is the slide width and 8 its height.
     */
    public static final int[][] pathTable = {
            {FROM_TOP, 0, 0, 0, 2, 8, -1000, 0, 0},
            {FROM_LEFT, 0, 0, 2, 4, -1000, 0, 0, 0},
            {FROM_RIGHT, 0, 0, 2, 4, 1000, 0, 0, 0},
            {FROM_BOTTOM, 0, 0, 0, 2, 8, 1000, 0, 0},
            {FROM_TOP_LEFT, 0, 0, 2, 4, -1000, 2, 8, -1000, 0, 0},
            {FROM_TOP_RIGHT, 0, 0, 2, 4, 1000, 2, 8, -1000, 0, 0},
            {FROM_BOTTOM_LEFT, 0, 0, 2, 4, -1000, 2, 8, 1000, 0, 0},
            {FROM_BOTTOM_RIGHT, 0, 0, 2, 4, 1000, 2, 8, 1000, 0, 0},
    };

    private TransitionData() {
    }
}
