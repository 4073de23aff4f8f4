package emo.pg.dialog;

import app.solid.ListLevel;
import emo.commonkit.TextAttrUtil;
import emo.simpletext.model.STAttrStyleManager;

/**
 * The list styles of the slide text toolbar: styles 1 to 7 of bullets (list type 1) and of
 * numbers (list type 2), as PGBulletDialog offers them (action values 1 to 7 and 8 to 14). A style
 * gives the first level; the nine levels of a list repeat its format one indent step further in
 * each (TextAttrUtil.createLevels).
 */
public final class ListUtil {

    /** Bullet characters of styles 1 to 7. */
    private static final String[] BULLETS = {"\u25cf", "\u25cb", "\u25a0", "\u25a1", "\u25c6", "\u25c7", "\u2605"};

    /** Number styles 1 to 7: format (0 decimal, 1 upper roman, 2 lower roman, 3 upper letter, 4 lower letter). */
    private static final byte[] NUMBER_FORMATS = {0, 0, 1, 3, 4, 4, 2};
    private static final String[] NUMBER_PREFIXES = {"", "", "", "", "", "(", ""};
    private static final String[] NUMBER_SUFFIXES = {".", ")", ".", ".", ")", ")", "."};

    private ListUtil() {
    }

    /**
     * The first level of list style styleIndex (1 to 7; others fall back to 1) of listType (1
     * bullets, otherwise numbers starting at 1).
     */
    public static ListLevel createLevel(STAttrStyleManager manager, int listType, int styleIndex, boolean slides) {
        int style = styleIndex < 1 || styleIndex > 7 ? 0 : styleIndex - 1;
        ListLevel level;
        if (listType == 1) {
            level = TextAttrUtil.createBulletLevel(manager, listType, BULLETS[style], styleIndex, null, slides, 100);
        } else {
            level = TextAttrUtil.createNumberLevel(manager, listType, NUMBER_PREFIXES[style], NUMBER_SUFFIXES[style],
                    NUMBER_FORMATS[style], 1, null, slides, 100);
            level.setStyleIndex(styleIndex);
        }
        return level;
    }

    /** The nine levels of list style styleIndex of listType. */
    public static ListLevel[] createLevels(STAttrStyleManager manager, int listType, int styleIndex, boolean slides) {
        return TextAttrUtil.createLevels(manager, listType, createLevel(manager, listType, styleIndex, slides), 0);
    }
}
