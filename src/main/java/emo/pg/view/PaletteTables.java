package emo.pg.view;

/**
 * The effect palettes of the animation pane, one per effect type (entrance, emphasis, exit), in
 * the effect-index order of the catalogue app.ui.SheetView (ECMA-376 preset effects): the n-th
 * entry over all rows is effect index n. Each entry is the effect index shifted left by one; bit 0
 * set marks an effect that works on the whole shape (fill, line, size, turn), so that
 * SlideEditor.isInCharTable finds only the effects that change text alone.
 */
public final class PaletteTables {

    private PaletteTables() {
    }

    /** Entrance effects 0..12. */
    public static final short[][] primaryTable = {
            {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24},
    };

    /** Emphasis effects 0..12; 3..6 (font colour, size, font, style) change text only. */
    public static final short[][] secondaryTable = {
            {1, 3, 5, 6, 8, 10, 12, 15, 17, 19, 21, 23, 25},
    };

    /** Exit effects 0..12. */
    public static final short[][] tertiaryTable = {
            {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24},
    };
}
