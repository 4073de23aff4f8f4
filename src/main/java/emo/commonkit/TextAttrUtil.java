package emo.commonkit;

import app.solid.ListLevel;

import emo.doors.SharedAttrLib;
import emo.simpletext.model.STAttrStyleManager;

/**
 * The text-box attributes of shapes (insets, anchor, alignment, direction, wrapping, fitting,
 * rotation, text flags and run defaults), kept in a shared attribute library: each shape has a
 * text attribute row (the table type) and index. Getters read one key and give the default when
 * the shape has no entry or the key is unset; setters return the index of the changed entry
 * (entries are shared, so a change makes or finds another entry). Many callers use other names
 * for the same attribute; they are the same key.
 */
public final class TextAttrUtil {

    private TextAttrUtil() {
    }

    /** Key of the left inset of the text box (points). */
    public static final int INSET_LEFT = -428;

    /** Key of the right inset (points). */
    public static final int INSET_RIGHT = -427;

    /** Key of the top inset (points). */
    public static final int INSET_TOP = -426;

    /** Key of the bottom inset (points). */
    public static final int INSET_BOTTOM = -425;

    /** Key of the vertical anchor: 0 top, 1 middle, 2 bottom (4 and 5 centred and bottom, with no overflow). */
    public static final int VERTICAL_ALIGN = -423;

    /** Key of the horizontal alignment: 0 left, 1 centre, 2 right, 3 justified. */
    public static final int HORIZONTAL_ALIGN = 6;

    /** Key of the text direction: 0 horizontal, other values vertical flows. */
    public static final int DIRECTION = -362;

    /** Key of the whether text wraps at the box width: 2 wraps, -1 does not (the readers' values). */
    public static final int WORD_WRAP = -429;

    /** Key of the whether the shape grows to fit its text. */
    public static final int AUTO_FIT = -430;

    /** Key of the whether the text shrinks to fit the shape. */
    public static final int SHRINK = 10;

    /** Key of the whether the text turns with the shape. */
    public static final int ROTATE_WITH_SHAPE = -424;

    /** Key of the the text box flag word. */
    public static final int TEXT_FLAG = 12;

    /** Key of the text rotation in degrees. */
    public static final int ROTATION = 13;

    /** Key of the text flip: 1 horizontal, 2 vertical. */
    public static final int FLIP = 14;

    /** Key of the whether text is clipped at the box. */
    public static final int CLIP = 15;

    /** Key of the font scale of fitted text. */
    public static final int FONT_SCALE = 16;

    /** Key of the line spacing scale of fitted text. */
    public static final int LINE_SCALE = 17;

    /** Key of the character spacing scale. */
    public static final int CHAR_SCALE = 18;

    /** Key of the character width scale. */
    public static final int WIDTH_SCALE = 19;

    /** Key of the indent level. */
    public static final int INDENT = 20;

    /** Key of the text style. */
    public static final int STYLE = 21;

    /** Key of the bold. */
    public static final int BOLD = 22;

    /** Key of the italic. */
    public static final int ITALIC = 23;

    /** Key of the underline type. */
    public static final int UNDERLINE = 24;

    /** Key of the font size (points, 0 unset). */
    public static final int FONT_SIZE = 25;

    /** Key of the font colour (RGB). */
    public static final int FONT_COLOR = 26;

    /** Key of the strikethrough type. */
    public static final int STRIKE = 27;

    /** Key of the character spacing. */
    public static final int CHAR_SPACING = 28;

    /** Key of the line spacing. */
    public static final int LINE_SPACE = 29;

    /** Key of the first line indent. */
    public static final int FIRST_INDENT = 30;

    /** Key of the left indent. */
    public static final int LEFT_INDENT = 31;

    /** Key of the right indent. */
    public static final int RIGHT_INDENT = 32;

    /** Key of the word art kind. */
    public static final int WORD_ART = 37;

    /** Key of the text fill type. */
    public static final int FILL_TYPE = 38;

    /** Key of the share mode. */
    public static final int SHARE_MODE = 39;

    /** Key of the text language: 1 Chinese, 2 Japanese. */
    public static final int LANGUAGE = 40;

    /** Key of the whether text may overflow the box. */
    public static final int OVERFLOW = 41;

    /** Key of the whether the text rotation is locked. */
    public static final int ROTATION_LOCK = 42;

    /** Key of the whether the text size is fixed. */
    public static final int FIXED_SIZE = 43;

    /** Key of the whether the attributes come from the layout. */
    public static final int INHERITED = 44;

    /** Key of the whether vertical text keeps characters upright. */
    public static final int UPRIGHT = 45;

    /** Key of the whether the insets are adjusted to the inner gap. */
    public static final int INNER_GAP = 46;

    /** Key of the fit mode: 0 none, 1 shape to text, 2 text to shape. */
    public static final int FIT_MODE = 47;

    /** Key of the vertical text style. */
    public static final int VERTICAL_STYLE = 48;

    public static final int ASCII_FONT = 33;

    public static final int EAST_ASIA_FONT = 34;

    public static final int HANSI_FONT = 35;

    public static final int COMPLEX_FONT = 36;

    private static boolean none(SharedAttrLib lib, int index) {
        return lib == null || index <= 0;
    }

    private static int getI(SharedAttrLib lib, int row, int index, int key, int fallback) {
        if (none(lib, index)) {
            return fallback;
        }
        int v = lib.getInt(row, index, key);
        return v == SharedAttrLib.UNSET || v == Integer.MIN_VALUE ? fallback : v;
    }

    private static float getF(SharedAttrLib lib, int row, int index, int key, float fallback) {
        if (none(lib, index) || !lib.hasAttr(row, index, key)) {
            return fallback;
        }
        return lib.getFloat(row, index, key);
    }

    private static boolean getB(SharedAttrLib lib, int row, int index, int key, boolean fallback) {
        return getI(lib, row, index, key, fallback ? 1 : 0) != 0;
    }

    private static int setI(SharedAttrLib lib, int row, int index, int key, int value) {
        return lib == null ? index : lib.setInt(row, Math.max(0, index), key, value);
    }

    private static int setF(SharedAttrLib lib, int row, int index, int key, float value) {
        return lib == null ? index : lib.setFloat(row, Math.max(0, index), key, value);
    }

    private static int setB(SharedAttrLib lib, int row, int index, int key, boolean value) {
        return setI(lib, row, index, key, value ? 1 : 0);
    }

    public static int getAlign(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, HORIZONTAL_ALIGN, 0);
    }

    public static int getAnchor(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, VERTICAL_ALIGN, 0);
    }

    public static int getBold(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, BOLD, 0);
    }

    public static float getBottomInset(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_BOTTOM, 3.6F);
    }

    public static float getBottomMargin(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_BOTTOM, 3.6F);
    }

    public static float getCharSpacing(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, CHAR_SPACING, 0.0F);
    }

    public static int getDirection(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static float getFirstIndent(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, FIRST_INDENT, 0.0F);
    }

    public static int getFitMode(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, FIT_MODE, 0);
    }

    public static int getFontColor(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, FONT_COLOR, 0);
    }

    public static int getFontDirection(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static float getFontSize(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, FONT_SIZE, 0.0F);
    }

    public static int getHorizontalAlign(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, HORIZONTAL_ALIGN, 0);
    }

    public static int getIndentFlag(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, INDENT, 0);
    }

    public static float getInsetLeft(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_LEFT, 7.2F);
    }

    public static float getInsetTop(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_TOP, 3.6F);
    }

    public static int getItalic(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, ITALIC, 0);
    }

    public static float getLeftIndent(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, LEFT_INDENT, 0.0F);
    }

    public static float getLeftInset(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_LEFT, 7.2F);
    }

    public static float getLeftMargin(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_LEFT, 7.2F);
    }

    public static int getLine(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, TEXT_FLAG, 0);
    }

    public static float getLineSpace(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, LINE_SPACE, 0.0F);
    }

    public static float getMarginBottom(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_BOTTOM, 3.6F);
    }

    public static float getMarginLeft(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_LEFT, 7.2F);
    }

    public static float getMarginRight(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_RIGHT, 7.2F);
    }

    public static float getMarginTop(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_TOP, 3.6F);
    }

    public static float getRightIndent(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, RIGHT_INDENT, 0.0F);
    }

    public static float getRightInset(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_RIGHT, 7.2F);
    }

    public static float getRightMargin(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_RIGHT, 7.2F);
    }

    public static int getShareMode(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, SHARE_MODE, 0);
    }

    public static int getStrikethrough(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, STRIKE, 0);
    }

    public static int getTextAttrFlag(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, TEXT_FLAG, 0);
    }

    public static int getTextDir(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getTextDirection(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getTextFillType(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, FILL_TYPE, 0);
    }

    public static int getTextFlag(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, TEXT_FLAG, 0);
    }

    public static int getTextFlip(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, FLIP, 0);
    }

    public static int getTextFlow(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getTextFlowType(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getTextOrientation(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getTextRotation(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, ROTATION, 0);
    }

    public static int getTextUnitType(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static float getTopInset(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_TOP, 3.6F);
    }

    public static float getTopMargin(SharedAttrLib lib, int row, int index) {
        return getF(lib, row, index, INSET_TOP, 3.6F);
    }

    public static int getUnderline(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, UNDERLINE, 0);
    }

    public static int getVertical(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, DIRECTION, 0);
    }

    public static int getVerticalAlign(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, VERTICAL_ALIGN, 0);
    }

    public static int getVerticalAlignType(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, VERTICAL_ALIGN, 0);
    }

    public static int getVerticalAnchor(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, VERTICAL_ALIGN, 0);
    }

    public static int getWordArt(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_ART, 0);
    }

    public static boolean isAutoFit(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isAutoSize(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isAutoSizeHeight(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isAutoWrap(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isBestWrap(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isFitHeight(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isFitShape(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isFitShapeToText(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isFitText(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, SHRINK, false);
    }

    public static boolean isFitWidth(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, AUTO_FIT, false);
    }

    public static boolean isFixedTextSize(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, FIXED_SIZE, false);
    }

    public static boolean isFlipWithShape(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static boolean isInherited(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, INHERITED, false);
    }

    public static boolean isOverflow(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, OVERFLOW, false);
    }

    public static boolean isRotateText(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static boolean isRotateWithShape(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static boolean isRotationLocked(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATION_LOCK, false);
    }

    public static boolean isShrinkToFit(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, SHRINK, false);
    }

    public static boolean isTextAttrSet(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static boolean isTextRotateWithShape(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static boolean isWordWrap(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isWrapCharacters(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isWrapSquare(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isWrapText(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean isWrapped(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, WORD_WRAP, 2) != -1;
    }

    public static boolean rotatesText(SharedAttrLib lib, int row, int index) {
        return getB(lib, row, index, ROTATE_WITH_SHAPE, true);
    }

    public static int applyShapeTextAttr(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, TEXT_FLAG, value);
    }

    public static int buildTextDirection(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, DIRECTION, value);
    }

    public static int modifyTextAttr(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, TEXT_FLAG, value);
    }

    public static int setAnchor(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, VERTICAL_ALIGN, value);
    }

    public static int setAttrValue(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, TEXT_FLAG, value);
    }

    public static int setAutoFit(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, AUTO_FIT, value);
    }

    public static int setAutoSize(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, AUTO_FIT, value);
    }

    public static int setBold(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, BOLD, value);
    }

    public static int setBooleanAttr(SharedAttrLib lib, int row, int index, boolean value) {
        return setI(lib, row, index, WORD_WRAP, value ? 2 : -1);
    }

    public static int setBottomInset(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_BOTTOM, value);
    }

    public static int setCharSpacing(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, CHAR_SPACING, value);
    }

    public static int setCharSpacingScale(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, CHAR_SCALE, value);
    }

    public static int setFontColor(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, FONT_COLOR, value);
    }

    public static int setFontScale(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, FONT_SCALE, value);
    }

    public static int setFontSize(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, FONT_SIZE, value);
    }

    public static int setHorizontalAlign(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, HORIZONTAL_ALIGN, value);
    }

    public static int setIntAttr(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, VERTICAL_ALIGN, value);
    }

    public static int setItalic(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, ITALIC, value);
    }

    public static int setLeftInset(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_LEFT, value);
    }

    public static int setLineSpacingScale(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, LINE_SCALE, value);
    }

    public static int setMarginBottom(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_BOTTOM, value);
    }

    public static int setMarginLeft(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_LEFT, value);
    }

    public static int setMarginRight(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_RIGHT, value);
    }

    public static int setMarginTop(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_TOP, value);
    }

    public static int setRightInset(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_RIGHT, value);
    }

    public static int setRotateWithShape(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, ROTATE_WITH_SHAPE, value);
    }

    public static int setShrink(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, SHRINK, value);
    }

    public static int setShrinkText(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, SHRINK, value);
    }

    public static int setStrikethrough(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, STRIKE, value);
    }

    public static int setTextAlign(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, HORIZONTAL_ALIGN, value);
    }

    public static int setTextAlignment(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, HORIZONTAL_ALIGN, value);
    }

    public static int setTextAnchor(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, VERTICAL_ALIGN, value);
    }

    public static int setTextAttrFlag(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, TEXT_FLAG, value);
    }

    public static int setTextClip(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, CLIP, value);
    }

    public static int setTextDirection(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, DIRECTION, value);
    }

    public static int setTextIndent(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, INDENT, value);
    }

    public static int setTextStyle(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, STYLE, value);
    }

    public static int setTopInset(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, INSET_TOP, value);
    }

    public static int setUnderline(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, UNDERLINE, value);
    }

    public static int setVerticalAlign(SharedAttrLib lib, int row, int index, int value) {
        return setI(lib, row, index, VERTICAL_ALIGN, value);
    }

    public static int setVerticalStyle(SharedAttrLib lib, int row, int index, boolean value) {
        return setB(lib, row, index, VERTICAL_STYLE, value);
    }

    public static int setWidthScale(SharedAttrLib lib, int row, int index, float value) {
        return setF(lib, row, index, WIDTH_SCALE, value);
    }

    public static int setWordWrap(SharedAttrLib lib, int row, int index, boolean value) {
        return setI(lib, row, index, WORD_WRAP, value ? 2 : -1);
    }

    public static int setWrap(SharedAttrLib lib, int row, int index, boolean value) {
        return setI(lib, row, index, WORD_WRAP, value ? 2 : -1);
    }

    public static int setWrapText(SharedAttrLib lib, int row, int index, boolean value) {
        return setI(lib, row, index, WORD_WRAP, value ? 2 : -1);
    }

    // ---------------------------------------------------------------- list levels

    /** Distance (points) between the number positions of neighbouring levels. */
    public static final float LEVEL_STEP = 21f;

    /**
     * Nine levels like the given one, each a step further in: level i has its number at
     * alignTwips (in twips) plus i steps and its text one step after the number.
     */
    public static ListLevel[] createLevels(STAttrStyleManager manager, int listType, ListLevel level,
            int alignTwips) {
        ListLevel[] levels = new ListLevel[9];
        float start = alignTwips / 20f;
        for (int i = 0; i < 9; i++) {
            ListLevel l = (ListLevel) level.clone();
            l.setLevel((byte) i);
            l.setAlignPosition(start + i * LEVEL_STEP);
            l.setIndentPosition(start + (i + 1) * LEVEL_STEP);
            levels[i] = l;
        }
        return levels;
    }

    /**
     * Sets the level text. With placeholders, the digits 0 to 8 in the text stand for the numbers
     * of those levels and their offsets become the level numbers.
     */
    public static void setLevelText(ListLevel level, char[] text, boolean placeholders) {
        char[] chars = text.clone();
        byte[] offsets = new byte[9];
        int n = 0;
        if (placeholders) {
            for (int i = 0; i < chars.length && n < 9; i++) {
                if (chars[i] >= '0' && chars[i] <= '8') {
                    chars[i] = (char) (chars[i] - '0');
                    offsets[n++] = (byte) (i + 1);
                }
            }
        }
        level.setNumberText(chars);
        level.setLevelNumbers(offsets);
    }

    /**
     * size as the callers give it: in slides the number's size in percent of the text (the slides'
     * list styles pass 100), in text documents the distance from the number to the text
     * (AutoCorrect passes the width of the typed separator, at least 18 points); 0 keeps the
     * defaults.
     */
    private static void applySize(ListLevel level, boolean slides, float size) {
        if (slides) {
            if (size > 0) {
                level.setSizePercent(Math.round(size));
            }
            level.setIndentPosition(LEVEL_STEP);
        } else {
            level.setIndentPosition(size > 0 ? size : LEVEL_STEP);
        }
    }

    /** A bullet level: format 23, the bullet text, its font attributes and size (see applySize). */
    public static ListLevel createBulletLevel(STAttrStyleManager manager, int listType, String bullet, int fontIndex,
            short[] attrs, boolean slides, float size) {
        ListLevel level = new ListLevel(0);
        level.setNumberFormat((byte) 23);
        level.setNumberText(bullet);
        level.setFontAttrs(attrs);
        level.setStyleIndex(fontIndex);
        applySize(level, slides, size);
        return level;
    }

    /** A number level: the prefix, this level's number and the suffix, from startValue. */
    public static ListLevel createNumberLevel(STAttrStyleManager manager, int listType, String prefix, String suffix,
            int format, int startValue, short[] attrs, boolean slides, float size) {
        ListLevel level = new ListLevel(0);
        level.setNumberFormat((byte) format);
        String p = prefix == null ? "" : prefix;
        String t = p + '\u0000' + (suffix == null ? "" : suffix);
        level.setNumberText(t);
        level.setLevelNumbers(new byte[] {(byte) (p.length() + 1), 0, 0, 0, 0, 0, 0, 0, 0});
        level.setStartAt(startValue);
        level.setFontAttrs(attrs);
        applySize(level, slides, size);
        return level;
    }

    /**
     * The nine levels of an outline list typed as text (AutoCorrect's "1.1 ..."): outline is
     * BNUtility.parseList's outline item, the prefix, then format (Byte), start (Integer) and the
     * separator after it (Character) for each typed level, the last level's separator being the
     * character typed after the number, if any. Level i shows the numbers of levels 0 to i, each
     * followed by its separator, after the prefix; levels past the typed ones repeat the last typed
     * format with the last separator between numbers. The text starts size points (the typed tab,
     * when above 0) after each level's number position.
     */
    public static ListLevel[] createOutlineLevels(int listType, java.util.ArrayList<Object> outline, short[] attrs,
            float size) {
        String prefix = outline.get(0) instanceof String ? (String) outline.get(0) : "";
        int typed = outline.size() / 3;
        byte[] formats = new byte[9];
        int[] starts = new int[9];
        char[] separators = new char[9];
        char inner = '.';
        for (int i = 0; i < 9; i++) {
            int at = 1 + 3 * Math.min(i, typed - 1);
            formats[i] = (Byte) outline.get(at);
            starts[i] = i < typed ? (Integer) outline.get(at + 1) : 1;
            if (i < typed - 1) {
                separators[i] = (Character) outline.get(at + 2);
                inner = separators[i];
            } else {
                separators[i] = at + 2 < outline.size() ? (Character) outline.get(at + 2) : 0;
            }
        }
        ListLevel[] levels = new ListLevel[9];
        float step = size > 0 ? size : LEVEL_STEP;
        for (int i = 0; i < 9; i++) {
            StringBuilder text = new StringBuilder(prefix);
            byte[] offsets = new byte[9];
            for (int k = 0; k <= i; k++) {
                text.append((char) k);
                offsets[k] = (byte) text.length();
                char sep = k < i ? (k < typed - 1 ? separators[k] : inner) : separators[i];
                if (sep != 0) {
                    text.append(sep);
                }
            }
            ListLevel level = new ListLevel(i);
            level.setNumberFormat(formats[i]);
            level.setNumberText(text.toString());
            level.setLevelNumbers(offsets);
            level.setStartAt(starts[i]);
            level.setFontAttrs(attrs);
            level.setAlignPosition(i * LEVEL_STEP);
            level.setIndentPosition(i * LEVEL_STEP + step);
            levels[i] = level;
        }
        return levels;
    }

    /**
     * The character attributes of the number or bullet that AutoCorrect makes of typed text: those
     * of the text character at offset (the first one after the typed number), with the input
     * attributes over them. A bullet other than a dash is drawn in its level's own font, so the
     * text's font names are left out of it.
     */
    public static short[] createListAttributes(doc.model.api.Document2 doc, long offset, boolean bullet,
            doc.model.api.AttributeSet2 input, boolean dash) {
        doc.model.api.Element2 leaf = doc.getLeaf(offset);
        short[] attrs = leaf == null || leaf.getAttributes() == null ? null : leaf.getAttributes().getAttributes(doc);
        attrs = attrs == null ? new short[0] : attrs.clone();
        if (input != null) {
            attrs = emo.simpletext.model.AttributeUtil.mergeAttributes(attrs, input.getAttributes(doc));
        }
        if (bullet && !dash) {
            attrs = emo.simpletext.model.AttributeUtil.removeAttr(attrs, 106);
            attrs = emo.simpletext.model.AttributeUtil.removeAttr(attrs, 107);
        }
        return attrs;
    }

    /**
     * count lists of nine default levels; listType 1 bullets, otherwise numbers "1.", "a)", "i."
     * in turn. Levels are laid out one step apart.
     */
    public static ListLevel[] getDefaultLevels(STAttrStyleManager manager, int listType, int count, boolean slides) {
        ListLevel[] levels = new ListLevel[9 * Math.max(1, count)];
        String bullets = "\u25cf\u25cb\u25a0";
        byte[] formats = {0, 4, 2};
        for (int i = 0; i < levels.length; i++) {
            int lv = i % 9;
            ListLevel l = new ListLevel(lv);
            if (listType == 1) {
                l.setNumberFormat((byte) 23);
                l.setNumberText(String.valueOf(bullets.charAt(lv % 3)));
            } else {
                l.setNumberFormat(formats[lv % 3]);
                l.setNumberText(String.valueOf((char) lv) + (lv % 3 == 1 ? ")" : "."));
                l.setLevelNumbers(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0});
            }
            l.setAlignPosition(lv * LEVEL_STEP);
            l.setIndentPosition((lv + 1) * LEVEL_STEP);
            levels[i] = l;
        }
        return levels;
    }

    // ---------------------------------------------------------------- attributes built from others

    public static String getAsciiFont(SharedAttrLib lib, int row, int index) {
        return font(lib, row, index, ASCII_FONT);
    }

    public static String getEastAsiaFont(SharedAttrLib lib, int row, int index) {
        return font(lib, row, index, EAST_ASIA_FONT);
    }

    public static String getHAnsiFont(SharedAttrLib lib, int row, int index) {
        return font(lib, row, index, HANSI_FONT);
    }

    public static String getComplexFont(SharedAttrLib lib, int row, int index) {
        return font(lib, row, index, COMPLEX_FONT);
    }

    private static String font(SharedAttrLib lib, int row, int index, int key) {
        if (none(lib, index)) {
            return null;
        }
        Object o = lib.getObject(row, index, key, SharedAttrLib.FONT_NAME_TYPE);
        return o instanceof String ? (String) o : null;
    }

    /** The four font names of the text: Latin, East Asian, high ANSI and complex script. */
    public static int setFonts(SharedAttrLib lib, int row, int index, String ascii, String eastAsia, String hAnsi,
            String complex) {
        if (lib == null) {
            return index;
        }
        int i = lib.setObjectAttr(row, Math.max(0, index), ASCII_FONT, ascii, SharedAttrLib.FONT_NAME_TYPE);
        i = lib.setObjectAttr(row, i, EAST_ASIA_FONT, eastAsia, SharedAttrLib.FONT_NAME_TYPE);
        i = lib.setObjectAttr(row, i, HANSI_FONT, hAnsi, SharedAttrLib.FONT_NAME_TYPE);
        return lib.setObjectAttr(row, i, COMPLEX_FONT, complex, SharedAttrLib.FONT_NAME_TYPE);
    }

    /** The four insets in the order top, bottom, left, right. */
    public static int setInsets(SharedAttrLib lib, int row, int index, float top, float bottom, float left,
            float right) {
        int i = setF(lib, row, index, INSET_TOP, top);
        i = setF(lib, row, i, INSET_BOTTOM, bottom);
        i = setF(lib, row, i, INSET_LEFT, left);
        return setF(lib, row, i, INSET_RIGHT, right);
    }

    public static boolean isVerticalText(SharedAttrLib lib, int row, int index) {
        return getTextDirection(lib, row, index) != 0;
    }

    public static boolean isHorizontalText(SharedAttrLib lib, int row, int index) {
        return getTextDirection(lib, row, index) == 0;
    }

    public static boolean hasTextDirection(SharedAttrLib lib, int row, int index) {
        return getTextDirection(lib, row, index) != 0;
    }

    public static int setVerticalText(SharedAttrLib lib, int row, int index, boolean vertical) {
        return setI(lib, row, index, DIRECTION, vertical ? 1 : 0);
    }

    public static boolean isTextRotated(SharedAttrLib lib, int row, int index) {
        return getTextRotation(lib, row, index) != 0;
    }

    public static boolean isTextUnrotated(SharedAttrLib lib, int row, int index) {
        return !isTextRotated(lib, row, index);
    }

    public static boolean isUnderline(SharedAttrLib lib, int row, int index) {
        return getUnderline(lib, row, index) != 0;
    }

    public static boolean isChineseText(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, LANGUAGE, 0) == 1;
    }

    public static boolean isJapaneseText(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, LANGUAGE, 0) == 2;
    }

    /** The text flag word; -1 when the shape has no text attributes. */
    public static int getTextAttrValue(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, TEXT_FLAG, -1);
    }

    public static boolean hasTextFlag(SharedAttrLib lib, int row, int index) {
        return getI(lib, row, index, TEXT_FLAG, 0) != 0;
    }

    public static int setTextFlag(SharedAttrLib lib, int row, int index, int flag) {
        return setI(lib, row, index, TEXT_FLAG, flag);
    }

    public static int setTextFlag(SharedAttrLib lib, int row, int index, boolean on) {
        return setI(lib, row, index, TEXT_FLAG, on ? 1 : 0);
    }

    public static int applyUpright(SharedAttrLib lib, int row, int index, boolean upright) {
        return setB(lib, row, index, UPRIGHT, upright);
    }

    public static int adjustInnerGap(SharedAttrLib lib, int row, int index, boolean on) {
        return setB(lib, row, index, INNER_GAP, on);
    }

    /** Centred (true) or left (false) text. */
    public static int applyHorizontalAlign(SharedAttrLib lib, int row, int index, boolean centred) {
        return setI(lib, row, index, HORIZONTAL_ALIGN, centred ? 1 : 0);
    }

    /** Middle (true) or top (false) anchor. */
    public static int applyVerticalAlign(SharedAttrLib lib, int row, int index, boolean middle) {
        return setI(lib, row, index, VERTICAL_ALIGN, middle ? 1 : 0);
    }

    /** Text that fits (true) keeps the font scale; otherwise the scale goes back to 1. */
    public static int adjustFontSize(SharedAttrLib lib, int row, int index, boolean fit) {
        return fit ? index : setF(lib, row, index, FONT_SCALE, 1f);
    }

    // ---------------------------------------------------------------- entries

    /** Whether the shape has a text attribute entry. */
    public static boolean hasTextAtt(SharedAttrLib lib, int row, int index) {
        return !none(lib, index) && lib.getAttrs(row, index) != null;
    }

    /** Whether other shapes use the same entry. */
    public static boolean isAttrShared(SharedAttrLib lib, int row, int index) {
        return !none(lib, index) && lib.getRefCount(row, index) > 1;
    }

    /**
     * The entry's key/value array with text wrapping at the box width set to wrap (the wrap-text
     * change of word art: the caller stores the array back with adjustTextAttLib).
     */
    public static short[] rebuildAttLib(SharedAttrLib lib, int row, int index, boolean wrap) {
        if (lib == null) {
            return null;
        }
        return lib.getAttrs(row, setI(lib, row, index, WORD_WRAP, wrap ? 2 : -1));
    }

    /** The index of the entry holding the given key/value array (0 for none). */
    public static int adjustTextAttLib(SharedAttrLib lib, int row, short[] attrs, boolean copy) {
        return lib == null || attrs == null ? 0 : lib.addAttr(attrs, row);
    }

    public static int applyTextAttLib(SharedAttrLib lib, int row, short[] attrs, boolean copy) {
        return adjustTextAttLib(lib, row, attrs, copy);
    }

    public static int normalizeTextAttLib(SharedAttrLib lib, int row, short[] attrs, boolean copy) {
        return adjustTextAttLib(lib, row, attrs, copy);
    }

    /** Drops the shape's text attributes; getters give the defaults again. */
    public static int resetTextAttr(SharedAttrLib lib, int row, int index, boolean reset) {
        return reset ? 0 : index;
    }

    /*
     * Entries are shared and never changed in place, so a copy (for a copied or merged shape, or
     * a rebuilt one) is the same entry: these return the index they are given.
     */

    public static int adjustTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int applyTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int normalizeTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int applyTextBoxAttr(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int adjustTextAttr(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int updateTextAttr(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int updateTextAttLib(SharedAttrLib lib, int row, int index, int mode) {
        return index;
    }

    public static int convertTextAttLib(SharedAttrLib lib, int row, int index, int mode) {
        return index;
    }

    public static int buildTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int buildTextAttLibWithFlag(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int convertAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int copyAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int copyTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int initTextAttr(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int lookupAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int mergeShareAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int registerTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int resolveAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int resolveTextAttLib(SharedAttrLib lib, int row, int index, boolean copy) {
        return index;
    }

    public static int buildTextAttr(SharedAttrLib libIndex, int row, int index, boolean copy) {
        return index;
    }

    public static int buildTextAttrAlt(SharedAttrLib libIndex, int row, int index, boolean copy) {
        return index;
    }

    /**
     * The entry with its insets scaled (left and right by scaleX, top and bottom by scaleY) and
     * the left and top insets moved by x and y.
     */
    public static int buildTextAttrScaled(SharedAttrLib libIndex, int row, int index, float x, float y, float scaleX,
            float scaleY) {
        if (none(libIndex, index) || (x == 0f && y == 0f && scaleX == 1f && scaleY == 1f)) {
            return index;
        }
        return setInsets(libIndex, row, index, getTopInset(libIndex, row, index) * scaleY + y,
                getBottomInset(libIndex, row, index) * scaleY, getLeftInset(libIndex, row, index) * scaleX + x,
                getRightInset(libIndex, row, index) * scaleX);
    }
}
