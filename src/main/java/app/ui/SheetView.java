package app.ui;

/**
 * The slide animation effect catalogue that emo.pg.model.shape.AnimationInfo plays.
 *
 * The effects are the ECMA-376 (Office Open XML, part 1, 19.5) preset animation effects, by
 * preset class: entrance (entr), emphasis (emph) and exit (exit). Only the presets whose motion
 * the player can build from a record program alone are listed (no preset that needs the
 * clip-shape or curve data of the animation data resource). The effect index is the app's
 * catalogue index (text.chars.ScaleFactors order, exits in their own); an index with no row
 * appears. The indices that AnimationInfo treats specially are placed where it expects them
 * (emphasis 0 Grow/Shrink with its custom scale and direction, 7 Transparency, 8 Spin,
 * 12 Desaturate; entrance 12 Flash Once, which returns after play).
 *
 * Layout, as AnimationInfo reads it:
 * - xxxOperations: two ints per effect index: the operation bits (1 move, 2 rotate, 4 scale,
 *   8 shear, 16 clip, 32 fill colour, 64 line colour, 256 alpha, 512 font, 1024 font size,
 *   2048 font colour, 4096 font style), then the details index (read for emphasis).
 * - xxxStyles[effect]: three ints per style (the preset subtype): details index, path type
 *   (a row of pathData), clip type (-1: none).
 * - xxxDetails[index]: the record program, records {type, length, data...}: move segments of
 *   five ints (start %, end %, progress from, progress to, path type), scale segments of six
 *   (start %, end %, x from, x to, y from, y to; percent), rotation and alpha segments of four
 *   (start %, end %, from, to; degrees, percent opacity), colour segments of eight (start %,
 *   end %, start kind, scheme index, ARGB, end kind, scheme index, ARGB), font size of four,
 *   font style of three, font of none.
 * - pathData[type]: path kind (0 straight line, 1 curve), curve id, unused, then four groups
 *   {count, (field, factor in thousandths)...} for start x, start y, end x, end y, with fields
 *   1/2/4/8 the shape's x/y/width/height and 64/128/256/512 the play area's. An exit runs its
 *   path backwards, so exits share these rows.
 */
public final class SheetView {

    private SheetView() {
    }

    /** Straight paths: 0..3 fly from bottom, left, right, top; 4..7 from the four corners; 8/9 a half height below/above. */
    public static final int[][] pathData = {
            {0, -1, 0, 2, 1, 1000, 4, 128, 1000, 512, 1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 4, -1000, 2, 2, 1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 256, 1000, 2, 2, 1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 2, 1, 1000, 4, 128, 1000, 8, -1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 4, -1000, 4, 128, 1000, 512, 1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 256, 1000, 4, 128, 1000, 512, 1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 4, -1000, 4, 128, 1000, 8, -1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 4, 64, 1000, 256, 1000, 4, 128, 1000, 8, -1000, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 2, 1, 1000, 4, 2, 1000, 8, 500, 2, 1, 1000, 2, 2, 1000},
            {0, -1, 0, 2, 1, 1000, 4, 2, 1000, 8, -500, 2, 1, 1000, 2, 2, 1000},
    };

    /** The row of an effect the player has no motion for: it appears (details 0, no records). */
    private static final int[] A = {0, 0, -1};

    // Entrance, by the catalogue's index: 2 Appear, 3 Fly In, 12 Flash Once, 19 Fade, 22 Expand,
    // 23 Grow & Turn, 24 Spinner, 26 Ascend, 27 Stretch, 29 Zoom, 30 Descend, 38 Float In,
    // 47 Pinwheel.
    public static final int[] entranceOperations = {
            0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 256, 2,
            0, 0, 0, 0, 260, 9, 6, 7, 6, 6, 0, 0, 257, 8, 4, 4, 0, 0, 4, 3,
            257, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 257, 8, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10,
    };

    public static final int[][] entranceStyles = {
            A, A, A,
            {1, 0, -1, 1, 1, -1, 1, 2, -1, 1, 3, -1, 1, 4, -1, 1, 5, -1, 1, 6, -1, 1, 7, -1},
            A, A, A, A, A, A, A, A, A, A, A, A, A, A, A,
            {2, 0, -1},
            A, A,
            {9, 0, -1},
            {7, 0, -1},
            {6, 0, -1},
            A,
            {8, 8, -1},
            {4, 0, -1, 5, 0, -1},
            A,
            {3, 0, -1},
            {8, 9, -1},
            A, A, A, A, A, A, A,
            {8, 8, -1},
            A, A, A, A, A, A, A, A,
            {10, 0, -1},
    };

    public static final int[][] entranceDetails = {
            {},
            {1, 5, 0, 100, 0, 100, 0},
            {256, 4, 0, 100, 0, 100},
            {4, 6, 0, 100, 0, 100, 0, 100},
            {4, 6, 0, 100, 0, 100, 100, 100},
            {4, 6, 0, 100, 100, 100, 0, 100},
            {4, 6, 0, 100, 0, 100, 0, 100, 2, 4, 0, 100, -360, 0},
            {4, 6, 0, 100, 0, 100, 0, 100, 2, 4, 0, 100, 90, 0},
            {1, 5, 0, 100, 0, 100, 0, 256, 4, 0, 100, 0, 100},
            {4, 6, 0, 100, 70, 100, 100, 100, 256, 4, 0, 100, 0, 100},
            {4, 6, 0, 100, 0, 100, 0, 100, 2, 4, 0, 100, 720, 0},
    };

    // Exit, by the catalogue's exit index: 2 Fly Out, 11 Flash Once, 17 Disappear, 19 Fade,
    // 22 Contract, 23 Collapse, 24 Shrink & Turn, 25 Spinner, 27 Ascend, 29 Zoom, 31 Descend,
    // 38 Float Out, 46 Pinwheel.
    public static final int[] exitOperations = {
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 256, 2,
            0, 0, 0, 0, 260, 9, 4, 4, 6, 7, 6, 6, 0, 0, 257, 8, 0, 0, 4, 3,
            0, 0, 257, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 257, 8, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10,
    };

    public static final int[][] exitStyles = {
            A, A,
            {1, 0, -1, 1, 1, -1, 1, 2, -1, 1, 3, -1, 1, 4, -1, 1, 5, -1, 1, 6, -1, 1, 7, -1},
            A, A, A, A, A, A, A, A, A, A, A, A, A, A, A, A,
            {2, 0, -1},
            A, A,
            {9, 0, -1},
            {4, 0, -1, 5, 0, -1},
            {7, 0, -1},
            {6, 0, -1},
            A,
            {8, 9, -1},
            A,
            {3, 0, -1},
            A,
            {8, 8, -1},
            A, A, A, A, A, A,
            {8, 8, -1},
            A, A, A, A, A, A, A,
            {10, 0, -1},
    };

    public static final int[][] exitDetails = {
            {},
            {1, 5, 0, 100, 0, 100, 0},
            {256, 4, 0, 100, 100, 0},
            {4, 6, 0, 100, 100, 0, 100, 0},
            {4, 6, 0, 100, 100, 0, 100, 100},
            {4, 6, 0, 100, 100, 100, 100, 0},
            {4, 6, 0, 100, 100, 0, 100, 0, 2, 4, 0, 100, 0, 360},
            {4, 6, 0, 100, 100, 0, 100, 0, 2, 4, 0, 100, 0, 90},
            {1, 5, 0, 100, 0, 100, 0, 256, 4, 0, 100, 100, 0},
            {4, 6, 0, 100, 100, 70, 100, 100, 256, 4, 0, 100, 100, 0},
            {4, 6, 0, 100, 100, 0, 100, 0, 2, 4, 0, 100, 0, -720},
    };

    // Emphasis, by the catalogue's index: 0 Grow/Shrink, 1 Change Fill Color, 2 Change Line Color,
    // 3 Change Font Size, 4 Change Font, 5 Change Font Color, 6 Change Font Style, 7 Transparency,
    // 8 Spin, 9 Lighten, 10 Complementary Color, 12 Desaturate, 19 Darken. Colour ends of kind 0
    // take the effect's colour (scheme colour 5 when it has none), 2 lighten, 3 darken, 6 the
    // complementary hue.
    public static final int[] emphasisOperations = {
            4, 0, 32, 1, 64, 2, 1024, 4, 512, 5, 2048, 3, 4096, 6, 256, 7, 2, 8, 32, 9,
            32, 11, 0, 0, 32, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 10,
    };

    public static final int[][] emphasisDetails = {
            {4, 6, 0, 100, 100, 150, 100, 150},
            {32, 8, 0, 100, 1, -1, 0, 0, 5, 0},
            {64, 8, 0, 100, 1, -1, 0, 0, 5, 0},
            {2048, 8, 0, 100, 1, -1, 0, 0, 5, 0},
            {1024, 4, 0, 100, 100, 0},
            {512, 0},
            {4096, 3, 0, 100, 1},
            {256, 4, 0, 100, 100, 75},
            {2, 4, 0, 100, 0, 360},
            {32, 8, 0, 100, 1, -1, 0, 2, -1, 0},
            {32, 8, 0, 100, 1, -1, 0, 3, -1, 0},
            {32, 8, 0, 100, 1, -1, 0, 6, -1, 0},
    };
}
