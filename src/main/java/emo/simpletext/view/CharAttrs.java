package emo.simpletext.view;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

/**
 * The character attributes a text view measures and paints with, read once per run
 * (STAttrStyleManager.getCharFontAttrsForView): spacing and width scale (used by the font metrics),
 * caps, sub/superscript, underline, strike, emphasis, hidden and field state, and the paint state a
 * view keeps while it draws the run.
 */
public class CharAttrs implements Cloneable {

    /** Attributes of plain text: no spacing, scale 1. */
    public static final CharAttrs DEFAULT = new CharAttrs();

    // measured by the font metrics
    /** Extra space after each character. */
    public float spacing;
    /** Horizontal scale of the characters (1 = 100%). */
    public float widthScale = 1f;
    /** 0 none, 1 all capitals, 2 small capitals. */
    public byte capsType;
    /** 0 normal, 1 superscript, 2 subscript. */
    public byte scriptType;

    // read from the attributes
    public float fontSize;
    public byte fontStyle;
    public float charPosition;
    public boolean autoSpace;
    public boolean autoSpaceApplied;
    public float autoSpaceFontSize;
    public byte underlineType;
    public byte underlineStyle;
    public byte underline;
    public Color underlineColor;
    public byte strikeType;
    public byte emphasisMark;
    public byte emphasisType;
    public boolean emphasized;
    public boolean hidden;
    public boolean hiddenText;
    public boolean fieldHidden;
    public boolean inField;
    public boolean field;
    public boolean isField;
    public boolean fieldFlag;
    public boolean fieldText;
    public boolean hasTarget;
    public boolean hyperlink;
    public boolean linkColor;
    public int linkStyle;
    public byte decorateStyle;
    public boolean decorated;
    public byte decoration;
    public byte decorationType;
    public byte shadowType;
    public byte horizontalMode;
    public byte verticalMode;
    public byte wrapMode;
    public byte lineType;
    public Color lineColor;
    public Color color;
    public Color fontColor;
    public float fontScale = 1f;
    public int escapement;
    public boolean kerned;
    public boolean kerning;
    public byte ligature;
    public float charScale;
    public int level;
    public int gridLevel;
    public byte scriptKind;
    public byte verticalAlign;
    /** The text snaps to the document grid. */
    public boolean gridSnap;
    public byte highlightMode;
    public byte underlineEffect;
    public boolean underlineShadow;
    public boolean fillUnderline;
    public int styleIndex;
    public int styleFlag;
    public int effectType;
    public boolean effectFlag;
    public double positionOffset;
    public float baselineOffset;
    public float shift;
    public float adjustOffset;
    public float adjustPosition;
    public float extraSpacing;
    public float scale = 1f;
    public boolean scaleFits;
    public float scaleX = 1f;
    public byte shapeFlagsA;
    public byte shapeFlagsB;
    public boolean skipJustify;
    public boolean fitted;
    public boolean autoFlag;
    public int flags;
    public int renderMode;
    public int renderOption;

    // paint state kept while drawing
    public Paint paint;
    public Paint savedPaint;
    public Paint paintSnapshot;
    public Paint backgroundPaint;
    public Paint underlinePaint;
    public boolean useUnderlinePaint;
    public boolean hasBackground;
    public boolean capturePaint;
    public boolean recordPaint;
    public boolean paintFlag;

    // text block state (cell renderers)
    public int startIndex;
    public int endIndex;
    public boolean dirty;
    public float width;
    public float height;
    public Object attributes;
    public byte alignType;
    public byte indentType;
    public byte lineSpacingType;
    public byte spacingType;
    public boolean hasMargin;

    public CharAttrs copy() {
        try {
            return (CharAttrs) clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }
}
