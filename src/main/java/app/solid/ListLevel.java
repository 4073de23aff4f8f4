/*
 * Holds one list level's settings in plain fields, most of them reached through several alias
 * getters and setters that read or write the same field. Positions are stored as float points, and
 * the int forms convert to twips on the way in and out. A few setters also update a companion
 * field: setRestartLevel sets restartSet, setSizePercent sets sizeSet, setTabPosition and
 * setTabStop clear noTab, and setPicturePath works out absolutePath. Levels are compared with
 * isSameFormat, isSameLevel and isEquivalent. clone copies the text, level-number and
 * font-attribute arrays but shares the other arrays with the original.
 */
package app.solid;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One level of a list: the number format (0 decimal ... 23 a bullet), the level text with the
 * offsets where the numbers of the levels go, the start number and the level it restarts after,
 * the number's alignment and what follows it (0 a tab, 1 a space, 2 nothing), the number and
 * text positions and the tab stop, the font of the number (attribute array, font names, size
 * percent), a picture bullet, the linked paragraph style and flags (legal numbering, legacy).
 *
 * <p>Positions are kept in points; the int forms (positions, twips getters, int setters) are in
 * twips (20 a point).
 */
public class ListLevel implements Serializable, Cloneable {

    /**
     * Fixed at 1 so levels written earlier still read back. Fields missing from a stream come back
     * as Java defaults rather than the initial values below, for example startAt 0 rather than 1
     * and restartLevel 0 rather than -1.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A byte, so the int constructor truncates: ListLevel(300) stores 44.
     */
    private byte level;
    private byte numberFormat;
    private byte levelType;
    /**
     * Never null, because setNumberText swaps null for an empty array; clone depends on this when
     * it calls text.clone() without a check.
     */
    private char[] text = new char[0];
    /**
     * May be null: nothing assigns a default, and the setters store what they are given.
     */
    private byte[] levelNumbers;
    private int startAt = 1;
    /**
     * -1 until setRestartLevel runs; read it together with restartSet.
     */
    private int restartLevel = -1;
    /**
     * Set to true by setRestartLevel, but the three boolean setters change it alone. So
     * hasRestartLevel can be true while restartLevel is still -1, or false after a level was set.
     */
    private boolean restartSet;
    private byte alignment;
    private byte followChar;
    private float numberPosition;
    private float textPosition;
    private float tabPosition;
    private short[] fontAttrs;
    /** The name of the number font (a bullet's symbol font); AutoShapeUtil.fillLevelFont puts it into fontAttrs. */
    private String fontName;
    private String latinName;
    private String asiaName;
    private String complexName;
    /**
     * 100 until set; sizeSet tells a set 100 from the default for getScale.
     */
    private int sizePercent = 100;
    private boolean sizeSet;
    private boolean absoluteSize;
    private String pictureName;
    private String picturePath;
    private byte[] pictureData;
    private boolean pictureBullet;
    private boolean pictureLoaded;
    /**
     * Only setPicturePath works this out; it is not updated when other fields change.
     */
    private boolean absolutePath;
    /**
     * -1 by default, as is styleIndex; the setters accept any value.
     */
    private int linkStyle = -1;
    private String linkStyleName;
    private int styleIndex = -1;
    private boolean legal;
    private boolean legacy;
    /**
     * True turns off the level's own tab stop; hasTabStop reads it together with tabPosition.
     */
    private boolean noTab;
    private boolean tabAfterNumber;
    private byte[] typeFlags;
    private byte[] levelData;
    /**
     * getIDPath puts this in front of the level index.
     */
    private int numberingId = -1;
    private boolean enabled = true;
    private boolean editable = true;
    private boolean inherited;
    private boolean specified;
    private boolean modified;
    private boolean styleApplied;
    private boolean customBullet;
    private byte flags;
    private float spaceWidth;
    private int followSpace;
    private boolean followStyle;
    private byte startStop;

    /**
     * Leaves level 0 and the field defaults: start 1, size 100 percent, no restart level.
     */
    public ListLevel() {
    }

    /** A level with its index in the list (0 the first level). */
    public ListLevel(int level) {
        // The cast keeps the low 8 bits, so values above 127 come back negative from getIndex.
        this.level = (byte) level;
    }

    /**
     * Rounds to the nearest twip: 12.5 points gives 250, and 0.03 points gives 0.6, which rounds
     * to 1. Math.round clamps a very large float to Integer.MAX_VALUE.
     */
    private static int twips(float points) {
        return Math.round(points * 20f);
    }

    /**
     * Float division: 250 twips gives 12.5 points and 15 gives 0.75. Int twips values up to 2^24
     * convert exactly.
     */
    private static float points(int twips) {
        return twips / 20f;
    }

    // ---------------------------------------------------------------- level and format

    public int getIndex() {
        // The byte is widened with its sign, so a level stored as (byte) 200 reads back as -56.
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * Every format getter and setter down to setBulletType reads or writes this one field. The
     * int-returning getters widen it with its sign.
     */
    public byte getNumberFormat() {
        return numberFormat;
    }

    public byte getNumberType() {
        return numberFormat;
    }

    public byte getType() {
        return numberFormat;
    }

    public byte getBulletType() {
        return numberFormat;
    }

    public int getFormatCode() {
        return numberFormat;
    }

    public int getFormatType() {
        return numberFormat;
    }

    public int getNumberKind() {
        return numberFormat;
    }

    public int getNumberStyle() {
        return numberFormat;
    }

    public void setNumberFormat(byte format) {
        numberFormat = format;
    }

    public void setNumberType(byte format) {
        numberFormat = format;
    }

    public void setType(byte format) {
        numberFormat = format;
    }

    /** The kind of list the level was made for (2 a slide text list), not its number format. */
    public void setLevelType(byte type) {
        // Stored apart from numberFormat; none of the format getters return it.
        levelType = type;
    }

    public void setBulletType(byte format) {
        numberFormat = format;
    }

    /** The level's format, for comparing with another level's. */
    public ListLevel getFormat() {
        // Returns this object itself, not a copy, so changes through the result change this level.
        return this;
    }

    /** Format 0 (decimal numbers) is the plain numbering. */
    public boolean isNormalFormat() {
        return numberFormat == 0;
    }

    // ---------------------------------------------------------------- text

    public char[] getNumberText() {
        // The text getters return the stored array itself. Writing into it changes the level and
        // what isSameFormat compares.
        return text;
    }

    public char[] getLevelText() {
        return text;
    }

    public char[] getChars() {
        return text;
    }

    public char[] getFormatChars() {
        return text;
    }

    public char[] getLabelChars() {
        return text;
    }

    public char[] getBulletChars() {
        return text;
    }

    public void setNumberText(char[] chars) {
        // Stores the given array as it is, without copying, so the caller must not reuse it.
        text = chars == null ? new char[0] : chars;
    }

    public void setNumberText(String s) {
        // toCharArray makes a fresh array, so the level does not share storage with the caller in
        // this case.
        setNumberText(s == null ? null : s.toCharArray());
    }

    public void setText(char[] chars) {
        setNumberText(chars);
    }

    public void setText(String s) {
        setNumberText(s);
    }

    public void setChars(char[] chars) {
        setNumberText(chars);
    }

    public void setBulletChars(char[] chars) {
        setNumberText(chars);
    }

    public void setBulletText(char[] chars) {
        setNumberText(chars);
    }

    public void setFormatText(char[] chars) {
        setNumberText(chars);
    }

    /** Where in the level text the numbers of the levels stand. */
    public byte[] getLevelNumbers() {
        // Returns the stored array, which may be null, without copying.
        return levelNumbers;
    }

    public byte[] getLevelNumberPositions() {
        return levelNumbers;
    }

    public void setLevelNumbers(byte[] offsets) {
        levelNumbers = offsets;
    }

    public void setLevelOffsets(byte[] offsets) {
        levelNumbers = offsets;
    }

    public void setPlaceholderOffsets(byte[] offsets) {
        levelNumbers = offsets;
    }

    /** A short description: the level and its text. */
    public String getDescription(byte level, int listType) {
        // The number comes from the parameter, not the field. Level 0 with text "1." gives "1:
        // 1.".
        return (level + 1) + ": " + new String(text);
    }

    public String getIDPath() {
        // Joins the numbering id and the level with a dot: id -1 and level 2 give "-1.2".
        return numberingId + "." + level;
    }

    // ---------------------------------------------------------------- numbering

    public int getStartAt() {
        return startAt;
    }

    public int getStartNumber() {
        return startAt;
    }

    public void setStartAt(int start) {
        // No range check; zero or negative starts are stored as given.
        startAt = start;
    }

    public void setStartNumber(int start) {
        startAt = start;
    }

    public void setStartValue(int start) {
        startAt = start;
    }

    /** The level after which numbering starts again (-1 none). */
    public int getRestartLevel() {
        return restartLevel;
    }

    public int getResetLevel() {
        return restartLevel;
    }

    public void setRestartLevel(byte level) {
        // The byte is widened with its sign, and restartSet is turned on in the same call.
        restartLevel = level;
        restartSet = true;
    }

    public boolean hasRestartLevel() {
        // Reports the flag only, not whether restartLevel is 0 or more.
        return restartSet;
    }

    public boolean hasResetLevel() {
        return restartSet;
    }

    public boolean hasRestartLimit() {
        return restartSet;
    }

    public void setHasRestartLevel(boolean set) {
        // This and the next two setters change the flag alone and leave restartLevel as it is.
        restartSet = set;
    }

    public void setLevelRestart(boolean set) {
        restartSet = set;
    }

    public void setRestartAfterHigher(boolean set) {
        restartSet = set;
    }

    public int getNumberingId() {
        return numberingId;
    }

    public boolean isLegal() {
        return legal;
    }

    public boolean isLegalFormat() {
        return legal;
    }

    public boolean isLegalStyle() {
        return legal;
    }

    public void setLegal(boolean legal) {
        this.legal = legal;
    }

    public void setLegalFormat(boolean legal) {
        this.legal = legal;
    }

    public void setLegalStyle(boolean legal) {
        this.legal = legal;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    // ---------------------------------------------------------------- alignment and positions

    /** 0 left, 1 centre, 2 right. */
    public byte getAlignment() {
        // The setters store any byte; only 0 to 2 have the meaning given above.
        return alignment;
    }

    public byte getAlignType() {
        return alignment;
    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    public void setAlignType(byte alignment) {
        this.alignment = alignment;
    }

    public void setNumberAlignment(byte alignment) {
        this.alignment = alignment;
    }

    /** 0 a tab, 1 a space, 2 nothing after the number. */
    public byte getFollowChar() {
        // The setters store any byte, and followSpace and followStyle are kept apart from it.
        return followChar;
    }

    public byte getSuffix() {
        return followChar;
    }

    public byte getSuffixType() {
        return followChar;
    }

    public byte getTrailingChar() {
        return followChar;
    }

    public byte getFollowKind() {
        return followChar;
    }

    public void setFollowChar(byte c) {
        followChar = c;
    }

    public void setTrailingChar(byte c) {
        followChar = c;
    }

    public void setFollowType(byte c) {
        followChar = c;
    }

    public void setFollowSpace(int width) {
        followSpace = width;
    }

    public void setFollowStyle(boolean follow) {
        followStyle = follow;
    }

    /** Where the number stands (points). */
    public float getAlignPosition() {
        return numberPosition;
    }

    public float getNumberIndent() {
        return numberPosition;
    }

    public int getNumberPosition() {
        // In twips, rounded: 36 points gives 720.
        return twips(numberPosition);
    }

    public int getAlignTwips() {
        return twips(numberPosition);
    }

    public void setAlignPosition(float points) {
        numberPosition = points;
    }

    public void setNumberPosition(int twips) {
        // Twips in, points stored: 720 gives 36.0.
        numberPosition = points(twips);
    }

    /** Where the text after the number stands (points). */
    public float getIndentPosition() {
        return textPosition;
    }

    public float getLeftIndent() {
        return textPosition;
    }

    public float getIndent() {
        return textPosition;
    }

    public float getParaIndent() {
        return textPosition;
    }

    public float getTextIndent() {
        return textPosition;
    }

    public float getTextIndentPosition() {
        return textPosition;
    }

    public int getTextPosition() {
        return twips(textPosition);
    }

    public int getIndentTwips() {
        return twips(textPosition);
    }

    /**
     * The float setters take points, while the int and short setters take twips.
     */
    public void setIndentPosition(float points) {
        textPosition = points;
    }

    public void setLeftIndent(float points) {
        textPosition = points;
    }

    public void setIndent(float points) {
        textPosition = points;
    }

    public void setIndent(int twips) {
        // Overloads decide the unit: setIndent(720) picks this twips form and gives 36 points, but
        // setIndent(36) would mean 36 twips, which is 1.8 points, and setIndent(36f) means 36
        // points.
        textPosition = points(twips);
    }

    public void setIndent(short twips) {
        textPosition = points(twips);
    }

    public void setTextIndent(int twips) {
        textPosition = points(twips);
    }

    /** The first line's indent against the text: the number position less the text position. */
    public float getFirstIndent() {
        // Number at 18 points and text at 36 give -18, a hanging first line.
        return numberPosition - textPosition;
    }

    public float getHangingIndent() {
        // The same pair gives 18; this is always the negative of getFirstIndent.
        return textPosition - numberPosition;
    }

    /** The hanging amount: the text position less the number's (getHangingIndent gives it back). */
    public void setFirstLineIndent(float points) {
        // Moves the number position and keeps the text position. Set the text position first: with
        // text at 36, setFirstLineIndent(18) puts the number at 18, but setting the text
        // afterwards leaves the number where it was.
        numberPosition = textPosition - points;
    }

    /** Text that stands right of its number hangs. */
    public boolean usesHangingIndent() {
        // Equal positions count as not hanging.
        return textPosition > numberPosition;
    }

    public float getTabPosition() {
        return tabPosition;
    }

    public float getTabStop() {
        return tabPosition;
    }

    public float getTabIndent() {
        return tabPosition;
    }

    public int getTabTwips() {
        return twips(tabPosition);
    }

    public void setTabPosition(float points) {
        // Clears noTab, so a tab set after setUseDefaultTab(true) turns the level's own tab back
        // on.
        tabPosition = points;
        noTab = false;
    }

    public void setTabStop(short twips) {
        tabPosition = points(twips);
        noTab = false;
    }

    public boolean hasTabStop() {
        // A tab position of exactly 0 counts as no tab stop even when noTab is false.
        return !noTab && tabPosition != 0;
    }

    public boolean hasNoTab() {
        return noTab;
    }

    public boolean isTabDisabled() {
        return noTab;
    }

    /** With the default tab the level has no tab stop of its own. */
    public void setUseDefaultTab(boolean useDefault) {
        // Only sets noTab; tabPosition is kept, and the next setTabPosition or setTabStop turns
        // the level's tab back on.
        noTab = useDefault;
    }

    /** Whether the tab after the number goes to the text position. */
    public boolean isIndentTab() {
        return tabAfterNumber;
    }

    public void setAfterTabSet(boolean set) {
        tabAfterNumber = set;
    }

    public void setSpaceWidth(float width) {
        spaceWidth = width;
    }

    // ---------------------------------------------------------------- number font

    public short[] getFontAttrs() {
        // Returns the stored array, possibly null, without copying; every getter in this group
        // returns the same array.
        return fontAttrs;
    }

    public short[] getFontAttributes() {
        return fontAttrs;
    }

    public short[] getCharAttributes() {
        return fontAttrs;
    }

    public short[] getAttributes() {
        return fontAttrs;
    }

    public short[] getAttrArray() {
        return fontAttrs;
    }

    public short[] getAttributeData() {
        return fontAttrs;
    }

    public short[] getTextAttributes() {
        return fontAttrs;
    }

    public short[] getFontStyle() {
        return fontAttrs;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String name) {
        fontName = name;
    }

    /**
     * Each of these setters stores the caller's array without copying.
     */
    public void setFontAttrs(short[] attrs) {
        fontAttrs = attrs;
    }

    public void setCharAttributes(short[] attrs) {
        fontAttrs = attrs;
    }

    public void setAttributes(short[] attrs) {
        fontAttrs = attrs;
    }

    public void setBulletAttributes(short[] attrs) {
        fontAttrs = attrs;
    }

    public void setSymbolAttributes(short[] attrs) {
        fontAttrs = attrs;
    }

    public String getLatinName() {
        return latinName;
    }

    public void setLatinName(String name) {
        latinName = name;
    }

    public String getAsiaName() {
        return asiaName;
    }

    public void setAsiaName(String name) {
        asiaName = name;
    }

    public String getComplexName() {
        return complexName;
    }

    public void setComplexName(String name) {
        complexName = name;
    }

    /** The number's size in percent of the text. */
    public int getSizePercent() {
        return sizePercent;
    }

    public int getSizeScale() {
        return sizePercent;
    }

    public int getFontSize() {
        return sizePercent;
    }

    /** The size percent when one was set, else -1. */
    public int getScale() {
        // -1 marks "not set" even though sizePercent still holds its default of 100.
        return sizeSet ? sizePercent : -1;
    }

    public int getBulletSize() {
        return getScale();
    }

    public void setSizePercent(int percent) {
        // No range check; the value is stored and marked as set.
        sizePercent = percent;
        sizeSet = true;
    }

    public void setSizeScale(int percent) {
        setSizePercent(percent);
    }

    public void setScale(int percent) {
        setSizePercent(percent);
    }

    public void setRelativeSize(int percent) {
        setSizePercent(percent);
    }

    public void setBulletSize(int percent) {
        setSizePercent(percent);
    }

    public void setBulletSize(short percent) {
        setSizePercent(percent);
    }

    /** Whether the size is in points rather than a percent of the text. */
    public boolean isAbsoluteSize() {
        return absoluteSize;
    }

    public boolean isAbsolute() {
        return absoluteSize;
    }

    // ---------------------------------------------------------------- picture bullet

    public boolean isPictureBullet() {
        return pictureBullet;
    }

    public boolean isPicture() {
        return pictureBullet;
    }

    public boolean hasPicture() {
        // True only when the flag is on and a path or bytes are present; a picture name alone is
        // not enough.
        return pictureBullet && (picturePath != null || pictureData != null);
    }

    public void setPictureBullet(boolean on) {
        pictureBullet = on;
    }

    public void setPictureEnabled(boolean on) {
        pictureBullet = on;
    }

    public void setPictureLoaded(boolean loaded) {
        pictureLoaded = loaded;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String name) {
        pictureName = name;
    }

    public String getPicturePath() {
        return picturePath;
    }

    /** An absolute path stands as it is; others are relative to the document's pictures. */
    public void setPicturePath(String path) {
        picturePath = path;
        // A path counts as absolute when it starts with "/" or has ':' as its second character.
        // "C:\\pics\\b.png" is absolute, while "pics/b.png", "\\\\host\\b.png" and the
        // one-character "C" are not. Null gives false.
        absolutePath = path != null && (path.startsWith("/") || (path.length() > 1 && path.charAt(1) == ':'));
    }

    public boolean isAbsolutePath() {
        return absolutePath;
    }

    public boolean isPicturePathAbsolute() {
        return absolutePath;
    }

    public boolean isFullPath() {
        return absolutePath;
    }

    public byte[] getPictureData() {
        return pictureData;
    }

    public void setFillData(byte[] data) {
        // Stores the caller's bytes without copying, and clone shares them too.
        pictureData = data;
    }

    /** Whether the picture's bytes are kept in the document. */
    public boolean isPictureEmbedded() {
        // Looks only at the bytes, not at pictureBullet.
        return pictureData != null;
    }

    // ---------------------------------------------------------------- style link and flags

    public int getLinkStyle() {
        return linkStyle;
    }

    public int getLinkStyleId() {
        return linkStyle;
    }

    public int getStyleId() {
        return linkStyle;
    }

    public int getStyleRef() {
        return linkStyle;
    }

    public void setLinkStyle(int style) {
        linkStyle = style;
    }

    public void setLinkedStyle(int style) {
        linkStyle = style;
    }

    public String getLinkStyleName() {
        return linkStyleName;
    }

    public String getStyleName() {
        return linkStyleName;
    }

    public void setLinkStyleName(String name) {
        linkStyleName = name;
    }

    public void setStyleName(String name) {
        linkStyleName = name;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public int getStyleLibIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int index) {
        styleIndex = index;
    }

    public void setStyleIndex(byte index) {
        // The byte and short overloads widen with sign, so (byte) -1 still means -1.
        styleIndex = index;
    }

    public void setStyleIndex(short index) {
        styleIndex = index;
    }

    public void setStyleLibIndex(int index) {
        styleIndex = index;
    }

    public byte[] getTypeFlags() {
        return typeFlags;
    }

    public byte[] getBulletFlags() {
        return typeFlags;
    }

    public void setTypeFlags(byte[] flags) {
        typeFlags = flags;
    }

    public void setLevelFlags(byte[] flags) {
        typeFlags = flags;
    }

    public byte[] getLevelData() {
        return levelData;
    }

    public void setLevelData(byte[] data) {
        levelData = data;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setStartStop(byte value) {
        startStop = value;
    }

    public void setBulletEnabled(boolean on) {
        enabled = on;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public void setCustomBullet(boolean custom) {
        customBullet = custom;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public void setLevelSpecified(boolean specified) {
        this.specified = specified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setStyleApplied(boolean applied) {
        styleApplied = applied;
    }

    /** Drops the picture bytes the level holds. */
    public void dispose() {
        // After this, isPictureEmbedded is false, and hasPicture stays true only if a picture path
        // is set.
        pictureData = null;
    }

    /** Nothing is derived from the fields, so there is nothing to rebuild. */
    public void refresh() {
    }

    // ---------------------------------------------------------------- comparing

    /** Same number format, text, start and number font (positions aside). */
    public static boolean isSameFormat(ListLevel a, ListLevel b, boolean withFont) {
        // The identity check makes two nulls equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Compares text contents and, with withFont, font attribute contents using Arrays.equals,
        // where two null arrays are equal. Level-number offsets, font names, size and style links
        // are not compared.
        return a.numberFormat == b.numberFormat && Arrays.equals(a.text, b.text) && a.startAt == b.startAt
                && a.pictureBullet == b.pictureBullet && (!withFont || Arrays.equals(a.fontAttrs, b.fontAttrs));
    }

    public boolean isSameFormat(ListLevel other, boolean withFont) {
        return isSameFormat(this, other, withFont);
    }

    /** Same format and the same positions and alignment. */
    public boolean isSameLevel(ListLevel other, boolean withFont) {
        // A null other fails inside isSameFormat before other's fields are read, because && stops
        // there. Positions are compared as floats, so 0.0 and -0.0 match and NaN never does.
        return isSameFormat(this, other, withFont) && other.alignment == alignment
                && other.numberPosition == numberPosition && other.textPosition == textPosition
                && other.tabPosition == tabPosition && other.followChar == followChar;
    }

    public static boolean isEquivalent(ListLevel a, ListLevel b) {
        // Two nulls match. A null a with a non-null b gives false, and a null b is rejected by
        // isSameLevel.
        return a == b || (a != null && a.isSameLevel(b, true));
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies every field shallowly; the lines below replace the three arrays
            // that must not be shared.
            ListLevel copy = (ListLevel) super.clone();
            // No null check is needed because text is never null.
            copy.text = text.clone();
            copy.levelNumbers = levelNumbers == null ? null : levelNumbers.clone();
            // pictureData, typeFlags and levelData are not copied, so the clone and the original
            // share those arrays.
            copy.fontAttrs = fontAttrs == null ? null : fontAttrs.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // ListLevel implements Cloneable, so Object.clone does not throw here.
            return null;
        }
    }
}
