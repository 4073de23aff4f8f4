package emo.pg.dialog;

import app.solid.ListLevel;
import emo.commonkit.TextAttrUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Map;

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

    /**
     * The text a list number placeholder shows for a level (ListNumberView through the text helper;
     * previewList is the placeholder's preview bit): a bullet level's bullet text, a number level's
     * text with each level-number place (getLevelNumbers, 1-based) filled with the start number in
     * the level's format, as BNUtility writes list numbers (LanguageUtil.appendNumber).
     */
    public static Object getPlaceHolderText(ListLevel level, boolean previewList) {
        char[] text = level.getNumberText();
        byte[] places = level.getLevelNumbers();
        if (text == null) {
            return null;
        }
        if (level.getNumberFormat() == 23 || places == null) {
            return new String(text);
        }
        StringBuffer buffer = new StringBuffer();
        int from = 0;
        for (byte place : places) {
            if (place <= from || place > text.length) {
                break;
            }
            buffer.append(text, from, place - 1 - from);
            com.syrotro.ui.dialog.LanguageUtil.appendNumber(level.getStartAt(), level.getNumberFormat(), buffer);
            from = place;
        }
        buffer.append(text, from, text.length - from);
        return buffer.toString();
    }

    /** The nine levels of list style styleIndex of listType. */
    public static ListLevel[] createLevels(STAttrStyleManager manager, int listType, int styleIndex, boolean slides) {
        return TextAttrUtil.createLevels(manager, listType, createLevel(manager, listType, styleIndex, slides), 0);
    }

    /**
     * The last list settings used, kept for the session: bullet and number levels by (kind, slide
     * text or not, codepage), outline level tables by codepage. The levels carry their font names
     * (updateLevelStyle), so they do not depend on the font table of the document they came from.
     */
    private static final Map<String, ListLevel> LAST_SETTINGS = new HashMap<String, ListLevel>();
    private static final Map<Integer, ListLevel[]> LAST_OUTLINES = new HashMap<Integer, ListLevel[]>();

    /**
     * Puts the fonts the level's attributes name (font table slots 106 Latin, 107 Asian, 108
     * complex of manager) into the level's own font name fields - the reverse of
     * SolidLinkUtils.applyFontNames, which moves those names back into the attributes of the
     * document the level is applied to. Names already held are kept; attributes without a font
     * leave the name unset.
     */
    public static void updateLevelStyle(WPStyleManager manager, ListLevel level) {
        if (manager == null || level == null) {
            return;
        }
        short[] attrs = level.getAttributes();
        if (attrs == null) {
            return;
        }
        if (level.getLatinName() == null && manager.getAttribute(attrs, 106) >= 0) {
            level.setLatinName(manager.getLatinName(attrs));
        }
        if (level.getAsiaName() == null && manager.getAttribute(attrs, 107) >= 0) {
            level.setAsiaName(manager.getAsiaName(attrs));
        }
        if (level.getComplexName() == null && manager.getAttribute(attrs, 108) >= 0) {
            level.setComplexName(manager.getComplexTextName(attrs));
        }
    }

    /**
     * Remembers level as the last bullet (isBullet) or number setting used for codepage, separately
     * for slide/sheet text (isSpecialPG) and word text. A clone is stored.
     */
    public static void saveLastSetting(WPStyleManager manager, boolean isBullet, boolean isSpecialPG, int codepage,
            ListLevel level) {
        if (level == null) {
            return;
        }
        ListLevel copy = (ListLevel) level.clone();
        updateLevelStyle(manager, copy);
        LAST_SETTINGS.put((isBullet ? "b" : "n") + (isSpecialPG ? "p" : "w") + codepage, copy);
    }

    /**
     * Remembers the outline levels as the last outline setting for codepage; each level is cloned
     * with its font names (updateLevelStyle). Null or an empty first level clears it.
     */
    public static void saveOutlineSetting(WPStyleManager manager, int codepage, ListLevel[] levels) {
        if (levels == null || levels.length == 0 || levels[0] == null) {
            LAST_OUTLINES.remove(codepage);
            return;
        }
        ListLevel[] copy = new ListLevel[levels.length];
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] != null) {
                copy[i] = (ListLevel) levels[i].clone();
                updateLevelStyle(manager, copy[i]);
            }
        }
        LAST_OUTLINES.put(codepage, copy);
    }
}
