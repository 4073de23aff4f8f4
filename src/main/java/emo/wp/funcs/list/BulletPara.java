package emo.wp.funcs.list;

import emo.commonkit.font.DefaultFontName;

/**
 * Default characters of bullet lists.
 */
public final class BulletPara {

    /**
     * The bullets of a new bullet level by level (a list repeats them down its nine levels):
     * filled circle, circle, filled square.
     */
    public static final char[] DEFAULT_LISTLEVEL_CHARS = {'\u25CF', '\u25CB', '\u25A0'};

    /** The font of each of DEFAULT_LISTLEVEL_CHARS. */
    public static final String[] DEFAULT_LISTLEVEL_FONT_NAME = {DefaultFontName.DEFAULT_FONT,
            DefaultFontName.DEFAULT_FONT, DefaultFontName.DEFAULT_FONT};

    /** The character that stands for a picture bullet where the list text is asked for. */
    public static final char DEFAULT_PICTURE_CHAR = '\u25CF';

    private BulletPara() {
    }
}
