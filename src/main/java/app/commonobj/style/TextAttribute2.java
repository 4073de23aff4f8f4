/*
 * Holds one set of text formatting values, paragraph-level ones first and then a character-format
 * section, most with a boolean marker that records whether the value was given. Many methods are
 * aliases that read or write one field under different names. Most setters write only their value;
 * setWidth, setHeight(double), setOpacity(int) and the ...Value setters also raise the marker.
 * reset puts merge's sentinels in place: -1, 1, empty strings and null colours. merge folds
 * another instance into this one by replacing each value that differs with its sentinel. equals
 * compares the values merge handles, not level, tab index, bold, italic, most markers or the
 * character format.
 */
package app.commonobj.style;

import com.android.java.awt.Color;

import emo.ebeans.Theme;
import emo.graphics.change.ChangeTracker;

public class TextAttribute2 implements Cloneable {
  public static boolean useDefaults = true;
  
  private boolean boldSet;
  
  private boolean italicSet;
  
  private boolean underlineSet;
  
  private boolean strikeSet;
  
  private boolean embossed;
  
  private boolean engraved;
  
  /**
   * The byte fields from alignment to verticalAlign use 1 as their sentinel, both in reset and in
   * merge.
   */
  private byte alignment;
  
  private byte indentLevel;
  
  private byte lineSpacingMode;
  
  private byte bulletType;
  
  private byte bulletChar;
  
  private byte bulletSize;
  
  private byte spaceBefore;
  
  private byte spaceAfter;
  
  private byte capsMode;
  
  private byte baselineMode;
  
  private byte verticalAlign;
  
  private float spaceFactor;
  
  /**
   * The same field is read by getAutoSpaceFontSize. On a conflict, merge clears it to 0 together
   * with lineIndent, rather than to a sentinel.
   */
  private float kerning;
  
  /**
   * reset does not touch this value. On a conflict, merge clears it to 0 together with
   * columnCount.
   */
  private float lineHeight;
  
  /**
   * Whole-point size, where -1 marks none or mixed. setFontSize(float) fills it by truncation
   * alongside size.
   */
  private int fontSize;
  
  private boolean bold;
  
  private boolean italic;
  
  /**
   * Every constructor sets this to -1 and reset does not touch it. merge acts on it only when both
   * sides hold the same value from 0 to 11.
   */
  private int tabIndex;
  
  private String hint;
  
  private String title;
  
  private float height;
  
  private float width;
  
  private int spacingIndex;
  
  /**
   * -1 marks none or mixed.
   */
  private byte opacity;
  
  /**
   * The constructors set this to 0, but reset sets it to 1, and merge treats only 1 as the
   * sentinel. An instance that was never reset therefore carries 0 as a real value.
   */
  private byte flagsDefault;
  
  private String label;
  
  private Color lineColor;
  
  private int fontId;
  
  private int lineIndent;
  
  private int columnCount;
  
  private Color fillColor;
  
  private float tabWidth;
  
  private int indent;
  
  /**
   * The constructors set this to -1. merge acts on it only when both sides hold the same value
   * from 0 to 11.
   */
  private int level;
  
  /**
   * clone shares this tracker with the copy instead of duplicating it.
   */
  private ChangeTracker gradient;
  
  private boolean autoSize;
  
  private boolean shadow;
  
  private boolean hidden;
  
  /**
   * True after reset. merge also raises it when it meets a differing fill colour or an instance
   * with the flag raised, and clears it when levels or tab indexes match.
   */
  private boolean fillColorSet;
  
  private boolean lineColorSet;
  
  private boolean strike;
  
  private boolean underline;
  
  private boolean lineSpacingModeSet;
  
  private boolean bulletTypeSet;
  
  private boolean bulletSizeSet;
  
  private boolean spaceAfterSet;
  
  private boolean spaceFactorSet;
  
  /**
   * Plays the same role for the line colour in merge that fillColorSet plays for the fill. It is
   * true after reset, and merge forces it true on a conflict or when the other side has it.
   */
  private boolean lineVisible;
  
  private boolean wrapText;
  
  private boolean fontIdSet;
  
  private boolean hintSet;
  
  private boolean labelSet;
  
  private boolean heightSet;
  
  private boolean widthSet;
  
  private boolean opacitySet;
  
  private boolean fillSet;
  
  private boolean outlineSet;
  
  private boolean colorSet;
  
  private boolean outlineFlag;
  
  private boolean shadowSet;
  
  private boolean baselineSet;
  
  private boolean lineIndentSet;
  
  static {
    // 触发Theme类的初始化
    String fallbackFont = Theme.fallbackFont;
    String primaryFont = Theme.primaryFont;
    String latinFont = Theme.latinFont;
  }
  
  public TextAttribute2() {
    this(false, false);
  }
  
  public TextAttribute2(boolean resetValues) {
    this(resetValues, false);
  }
  
  public TextAttribute2(boolean resetValues, boolean flags) {
    // These four start at -1 whatever the arguments. The remaining values keep Java defaults
    // (null, 0, false) unless reset runs.
    this.level = -1;
    this.tabIndex = -1;
    this.fontId = -1;
    this.spacingIndex = -1;
    this.flagsDefault = 0;
    // Without reset, hint, label and title stay null. merge calls equals on this object's hint,
    // label and title, so an instance built this way needs them set before anything is merged into
    // it.
    if (resetValues)
      reset(); 
    setAllFlags(flags);
  }
  
  /**
   * Both helpers are null-safe: two nulls match, and a null never matches a non-null value.
   */
  private boolean colorEquals(Color color1, Color color2) {
    return ((color1 == null && color2 == null) || (color1 != null && color2 != null && color1.equals(color2)));
  }
  
  private boolean stringEquals(String string1, String string2) {
    return ((string1 == null && string2 == null) || (string1 != null && string2 != null && string1.equals(string2)));
  }
  
  public ChangeTracker getGradient() {
    return this.gradient;
  }
  
  public void setIndent(int indent) {
    this.indent = indent;
  }
  
  public void setBulletTypeSet(boolean bulletTypeSet) {
    this.bulletTypeSet = bulletTypeSet;
  }
  
  public Color getFillColor() {
    return this.fillColor;
  }
  
  public void setUnderlineSet(boolean underlineSet) {
    this.underlineSet = underlineSet;
  }
  
  public void setCapsMode(byte capsMode) {
    this.capsMode = capsMode;
  }
  
  public void setHintSet(boolean hintSet) {
    this.hintSet = hintSet;
  }
  
  public void setBoldSet(boolean boldSet) {
    this.boldSet = boldSet;
  }
  
  public boolean isFillColorSet() {
    return this.fillColorSet;
  }
  
  public void setHint(String hint) {
    // Null becomes the empty string, which is merge's sentinel for the hint. setHintValue instead
    // stores null as given and raises hintSet.
    this.hint = (hint == null) ? "" : hint;
  }
  
  public void setKerning(float kerning) {
    this.kerning = kerning;
  }
  
  public boolean isWrapText() {
    return this.wrapText;
  }
  
  public void setAutoSize(boolean autoSize) {
    this.autoSize = autoSize;
  }
  
  public void setColorSet(boolean colorSet) {
    this.colorSet = colorSet;
  }
  
  public int getLevel() {
    return this.level;
  }
  
  public void setTitle(String title) {
    // Same null-to-empty rule as setHint. The title has no marker field.
    this.title = (title == null) ? "" : title;
  }
  
  public void setLineIndent(int lineIndent) {
    this.lineIndent = lineIndent;
  }
  
  /**
   * Unlike setHeight(int), this overload also raises heightSet.
   */
  public void setHeight(double height) {
    this.height = (float)height;
    this.heightSet = true;
  }
  
  public void setLineIndentSet(boolean lineIndentSet) {
    this.lineIndentSet = lineIndentSet;
  }
  
  /**
   * Rounds to the nearest half through FontColorUtil.roundHalf, for example 12.3 to 12.5, and
   * leaves heightSet unchanged.
   */
  public void setHeightRounded(float height) {
    this.height = FontColorUtil.roundHalf(height);
  }
  
  /**
   * Sets every paragraph value to the sentinel merge recognises. Strings become empty; sizes,
   * widths, opacity, indices and counts become -1; the byte modes, indent and flags become 1. Both
   * colours become null, with fillColorSet and lineVisible true. It does not touch level,
   * tabIndex, kerning, lineHeight, bold, italic, any marker set by setAllFlags, or the
   * character-format fields.
   */
  public void reset() {
    this.label = "";
    this.hint = "";
    this.title = "";
    this.opacity = -1;
    this.width = -1.0F;
    this.fontSize = -1;
    this.height = -1.0F;
    this.fillColor = null;
    this.fillColorSet = true;
    this.fontId = -1;
    this.lineVisible = true;
    this.lineColor = null;
    this.alignment = 1;
    this.bulletChar = 1;
    this.indentLevel = 1;
    this.lineSpacingMode = 1;
    this.bulletType = 1;
    this.spaceBefore = 1;
    this.bulletSize = 1;
    this.spaceAfter = 1;
    this.capsMode = 1;
    this.baselineMode = 1;
    this.verticalAlign = 1;
    this.spaceFactor = -1.0F;
    this.lineIndent = -1;
    this.columnCount = -1;
    this.spacingIndex = -1;
    this.tabWidth = -1.0F;
    this.indent = 1;
    this.flagsDefault = 1;
  }
  
  public byte getVerticalAlign() {
    return this.verticalAlign;
  }
  
  /**
   * Writes only the value; heightSet stays as it was.
   */
  public void setHeight(int height) {
    this.height = height;
  }
  
  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }
  
  public float getTabWidth() {
    return this.tabWidth;
  }
  
  public void setHeightSet(boolean heightSet) {
    this.heightSet = heightSet;
  }
  
  public void setLineColorSet(boolean lineColorSet) {
    this.lineColorSet = lineColorSet;
  }
  
  public boolean isStrikeSet() {
    return this.strikeSet;
  }
  
  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }
  
  /**
   * Leaves fontIdSet alone; setFontIdValue sets both.
   */
  public void setFontId(int fontId) {
    this.fontId = fontId;
  }
  
  public boolean isBold() {
    return this.bold;
  }
  
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
  
  public void setFontIdSet(boolean fontIdSet) {
    this.fontIdSet = fontIdSet;
  }
  
  public int getTabIndex() {
    return this.tabIndex;
  }
  
  public void setAlignment(byte alignment) {
    this.alignment = alignment;
  }
  
  /**
   * Also raises lineColorSet, which setLineColor does not.
   */
  public void setLineColorValue(Color lineColor) {
    this.lineColor = lineColor;
    this.lineColorSet = true;
  }
  
  public void setItalic(boolean italic) {
    this.italic = italic;
  }
  
  public void setLineVisible(boolean lineVisible) {
    this.lineVisible = lineVisible;
  }
  
  public byte getSpaceBefore() {
    return this.spaceBefore;
  }
  
  public void setSpacingIndex(int spacingIndex) {
    this.spacingIndex = spacingIndex;
  }
  
  public void setFontIdValue(int fontId) {
    this.fontId = fontId;
    this.fontIdSet = true;
  }
  
  public float getLineHeight() {
    return this.lineHeight;
  }
  
  public void setUnderline(boolean underline) {
    this.underline = underline;
  }
  
  public void setIndentLevel(byte indentLevel) {
    this.indentLevel = indentLevel;
  }
  
  public void setStrike(boolean strike) {
    this.strike = strike;
  }
  
  public void setShadow(boolean shadow) {
    this.shadow = shadow;
  }
  
  public void setBulletChar(byte bulletChar) {
    this.bulletChar = bulletChar;
  }
  
  public void setLabelSet(boolean labelSet) {
    this.labelSet = labelSet;
  }
  
  public void setLineSpacingMode(byte lineSpacingMode) {
    this.lineSpacingMode = lineSpacingMode;
  }
  
  /**
   * Null becomes the empty string, as in setHint. setLabelValue keeps null and raises labelSet.
   */
  public void setLabel(String label) {
    this.label = (label == null) ? "" : label;
  }
  
  public void setLineSpacingModeSet(boolean lineSpacingModeSet) {
    this.lineSpacingModeSet = lineSpacingModeSet;
  }
  
  /**
   * Writes value booleans such as underline, italic, strike, shadow, hidden, autoSize, embossed
   * and engraved as well as the ...Set markers, so setAllFlags(true) also switches those effects
   * on. It does not touch bold, fillColorSet, lineVisible or kerningSet. In the character-format
   * section it reaches only colorSet, underlineSet, strikeSet, shadowSet and outlineSet, which the
   * aliases there share.
   */
  public void setAllFlags(boolean flag) {
    this.labelSet = flag;
    this.hintSet = flag;
    this.autoSize = flag;
    this.opacitySet = flag;
    this.widthSet = flag;
    this.hidden = flag;
    this.heightSet = flag;
    this.fillSet = flag;
    this.fontIdSet = flag;
    this.lineColorSet = flag;
    this.underline = flag;
    this.italic = flag;
    this.strike = flag;
    this.shadow = flag;
    this.lineSpacingModeSet = flag;
    this.bulletTypeSet = flag;
    this.bulletSizeSet = flag;
    this.spaceAfterSet = flag;
    this.spaceFactorSet = flag;
    this.boldSet = flag;
    this.underlineSet = flag;
    this.italicSet = flag;
    this.outlineSet = flag;
    this.lineIndentSet = flag;
    this.colorSet = flag;
    this.outlineFlag = flag;
    this.shadowSet = flag;
    this.strikeSet = flag;
    this.baselineSet = flag;
    this.embossed = flag;
    this.engraved = flag;
  }
  
  public boolean isColorSet() {
    return this.colorSet;
  }
  
  public void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }
  
  public boolean isLineColorSet() {
    return this.lineColorSet;
  }
  
  /**
   * Same as setAllFlags(true), so it also turns on the value booleans listed there.
   */
  public void markAll() {
    setAllFlags(true);
  }
  
  public void setFillColorSet(boolean fillColorSet) {
    this.fillColorSet = fillColorSet;
  }
  
  public void setLabelValue(String label) {
    this.label = label;
    this.labelSet = true;
  }
  
  public void setWrapText(boolean wrapText) {
    this.wrapText = wrapText;
  }
  
  public boolean isSpaceSet() {
    return this.italicSet;
  }
  
  public Color getLineColor() {
    return this.lineColor;
  }
  
  public void setLevel(int level) {
    this.level = level;
  }
  
  public boolean isUnderline() {
    return this.hintSet;
  }
  
  public int getFontId() {
    return this.fontId;
  }
  
  /**
   * Unlike setHeight(int), both setWidth overloads raise widthSet.
   */
  public void setWidth(double width) {
    this.width = (float)width;
    this.widthSet = true;
  }
  
  public boolean isSpaceBeforeSet() {
    return this.heightSet;
  }
  
  /**
   * Same field as getLineColor; merge reads the other instance's line colour through this getter.
   */
  public Color getLineColorAlt() {
    return this.lineColor;
  }
  
  /**
   * Same half-step rounding as setHeightRounded; widthSet is not changed.
   */
  public void setWidthRounded(float width) {
    this.width = FontColorUtil.roundHalf(width);
  }
  
  /**
   * Field-by-field copy from Object.clone, so the strings, colours and gradient tracker are shared
   * with the copy rather than duplicated. The class implements Cloneable, so the exception cannot
   * occur and the null fallback is not reached.
   */
  public Object clone() {
    TextAttribute2 copy = null;
    try {
      copy = (TextAttribute2)super.clone();
    } catch (CloneNotSupportedException e) {}
    return copy;
  }
  
  public boolean isColorNull() {
    return this.hidden;
  }
  
  public boolean isLineVisible() {
    return this.lineVisible;
  }
  
  public void setWidth(int width) {
    this.width = width;
    this.widthSet = true;
  }
  
  public boolean isItalic() {
    return this.italic;
  }
  
  public int getFontIdAlt() {
    return this.fontId;
  }
  
  public void setWidthSet(boolean widthSet) {
    this.widthSet = widthSet;
  }
  
  /**
   * Floats are compared with ==, so a NaN width or height makes two otherwise identical instances
   * unequal. Colours and strings go through the null-safe helpers, so two nulls match.
   */
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof TextAttribute2) {
      TextAttribute2 other = (TextAttribute2)obj;
      result = this.opacity == other.opacity && this.width == other.width && this.height == other.height
          && this.fontSize == other.fontSize && this.fontId == other.fontId && this.spacingIndex == other.spacingIndex
          && this.tabWidth == other.tabWidth && this.alignment == other.alignment && this.bulletChar == other.bulletChar
          && this.indentLevel == other.indentLevel && this.lineSpacingMode == other.lineSpacingMode
          && this.bulletType == other.bulletType && this.spaceBefore == other.spaceBefore
          && this.bulletSize == other.bulletSize && this.spaceAfter == other.spaceAfter
          && this.capsMode == other.capsMode && this.baselineMode == other.baselineMode
          && this.verticalAlign == other.verticalAlign && this.spaceFactor == other.spaceFactor
          && this.lineIndent == other.lineIndent && this.columnCount == other.columnCount
          && this.indent == other.indent && this.flagsDefault == other.flagsDefault
          && stringEquals(this.label, other.label) && colorEquals(this.fillColor, other.fillColor)
          && this.fillColorSet == other.fillColorSet && colorEquals(this.lineColor, other.lineColor)
          && this.lineVisible == other.lineVisible && stringEquals(this.hint, other.hint)
          && stringEquals(this.title, other.title);
    } 
    return result;
  }
  
  public boolean isUnderlined() {
    return this.underline;
  }
  
  public byte getIndentLevel() {
    return this.indentLevel;
  }
  
  public void setOpacity(byte opacity) {
    this.opacity = opacity;
  }
  
  public boolean isLineSpacingModeSet() {
    return this.lineSpacingModeSet;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public void setOpacity(int opacity) {
    // The cast keeps the low 8 bits, so 200 becomes -56. This overload also raises opacitySet,
    // which the byte overload does not.
    this.opacity = (byte)opacity;
    this.opacitySet = true;
  }
  
  /**
   * Narrows this instance to what it has in common with other; other is only read. Each value that
   * is set here and differs from other's is replaced by its sentinel, and a value already at its
   * sentinel stays there. For example, widths 10 and 10 keep 10, 10 and 12 give -1, and -1 and 12
   * stay -1, so the result can depend on which instance receives the merge.
   */
  public void merge(TextAttribute2 other) {
    String myHint = getHint();
    String otherHint = other.getHint();
    // A non-empty hint that differs from other's, including from a null hint, becomes empty. This
    // object's own hint must not be null.
    if (!myHint.equals("") && !myHint.equals(otherHint))
      setHint(""); 
    String myLabel = getLabel();
    String otherLabel = other.getLabel();
    if (!myLabel.equals("") && !myLabel.equals(otherLabel))
      setLabel(""); 
    String myTitle = getTitle();
    String otherTitle = other.getTitle();
    if (!myTitle.equals("") && !myTitle.equals(otherTitle))
      setTitle(""); 
    float myWidth = getWidth();
    float otherWidth = other.getWidth();
    // setWidth(-1) resolves to the int overload, which also raises widthSet. The setHeight(-1) and
    // setOpacity((byte)-1) calls below leave their markers as they were.
    if (myWidth != -1.0F && myWidth != otherWidth)
      setWidth(-1); 
    float myHeight = getHeight();
    float otherHeight = other.getHeight();
    if (myHeight != -1.0F && myHeight != otherHeight)
      setHeight(-1); 
    byte myOpacity = getOpacity();
    byte otherOpacity = other.getOpacity();
    if (myOpacity != -1 && myOpacity != otherOpacity)
      setOpacity((byte)-1); 
    int myFontSize = getFontSize();
    int otherFontSize = other.getFontSize();
    if (myFontSize != -1 && myFontSize != otherFontSize)
      setFontSize(-1); 
    Color myFillColor = getFillColor();
    Color otherFillColor = other.getFillColor();
    // The fill colour works through fillColorSet rather than a sentinel colour. The flag is raised
    // first if other has it, and the two colours are compared only while it is still false.
    if (other.isFillColorSet())
      setFillColorSet(true); 
    // The colours count as different when exactly one is null or equals says no, for example red
    // against blue, or null against red. In that case the fill is cleared to null and marked.
    if (!isFillColorSet() && ((myFillColor != null) ? 
      !myFillColor.equals(otherFillColor) : (
      (myFillColor == null && otherFillColor != null)))) {
      setFillColor(null);
      setFillColorSet(true);
    } 
    int myLevel = getLevel();
    int otherLevel = other.getLevel();
    // This step runs after the fill step. When both levels are equal and from 0 to 11,
    // fillColorSet ends false even if it was just raised, and setLevel writes back the same value.
    // Unequal or out-of-range levels change nothing.
    if (myLevel >= 0 && myLevel <= 11 && otherLevel >= 0 && otherLevel <= 11 && myLevel == otherLevel) {
      setLevel(otherLevel);
      setFillColorSet(false);
    } 
    Color myLineColor = getLineColor();
    Color otherLineColor = other.getLineColorAlt();
    // The line colour repeats the fill rule with lineVisible as the flag. The flag is raised if
    // other has it; while it is still false, differing colours clear the colour and raise the
    // flag.
    if (other.isLineVisible())
      setLineVisible(true); 
    if (!isLineVisible() && ((myLineColor != null) ? 
      !myLineColor.equals(otherLineColor) : (
      (myLineColor == null && otherLineColor != null)))) {
      setLineColor(null);
      setLineVisible(true);
    } 
    int myTabIndex = getTabIndex();
    int otherTabIndex = other.getTabIndex();
    // Same test as for level, applied to tab indexes. A match again clears fillColorSet; the line
    // colour step before it does not touch that flag.
    if (myTabIndex >= 0 && myTabIndex <= 11 && otherTabIndex >= 0 && otherTabIndex <= 11 && myTabIndex == otherTabIndex) {
      setTabIndex(otherTabIndex);
      setFillColorSet(false);
    } 
    int myFontId = getFontId();
    int otherFontId = other.getFontId();
    // fontId and spacingIndex use -1 as their sentinel. A -1 here stays -1 whatever other holds.
    if (myFontId != -1 && myFontId != otherFontId)
      setFontId(-1); 
    int mySpacingIndex = getSpacingIndex();
    int otherSpacingIndex = other.getSpacingIndex();
    if (mySpacingIndex != -1 && mySpacingIndex != otherSpacingIndex)
      setSpacingIndex(-1); 
    byte myAlignment = getAlignment();
    byte myBulletChar = getBulletChar();
    byte otherAlignment = other.getAlignment();
    byte otherBulletChar = other.getBulletChar();
    // The byte modes, flags and indent below all use 1 as their sentinel. A value other than 1
    // that differs from other's becomes 1.
    if (myAlignment != 1 && myAlignment != otherAlignment)
      setAlignment((byte)1); 
    if (myBulletChar != 1 && myBulletChar != otherBulletChar)
      setBulletChar((byte)1); 
    byte myIndentLevel = getIndentLevel();
    byte myLineSpacingMode = getLineSpacingMode();
    byte otherIndentLevel = other.getIndentLevel();
    byte otherLineSpacingMode = other.getLineSpacingMode();
    if (myIndentLevel != 1 && myIndentLevel != otherIndentLevel)
      setIndentLevel((byte)1); 
    if (myLineSpacingMode != 1 && myLineSpacingMode != otherLineSpacingMode)
      setLineSpacingMode((byte)1); 
    byte myBulletType = getBulletType();
    byte mySpaceBefore = getSpaceBefore();
    byte myBulletSize = getBulletSize();
    byte mySpaceAfter = getSpaceAfter();
    byte otherBulletType = other.getBulletType();
    byte otherSpaceBefore = other.getSpaceBefore();
    byte otherBulletSize = other.getBulletSize();
    byte otherSpaceAfter = other.getSpaceAfter();
    if (myBulletType != 1 && myBulletType != otherBulletType)
      setBulletType((byte)1); 
    if (mySpaceBefore != 1 && mySpaceBefore != otherSpaceBefore)
      setSpaceBefore((byte)1); 
    if (myBulletSize != 1 && myBulletSize != otherBulletSize)
      setBulletSize((byte)1); 
    if (mySpaceAfter != 1 && mySpaceAfter != otherSpaceAfter)
      setSpaceAfter((byte)1); 
    byte myCapsMode = getCapsMode();
    byte myBaselineMode = getBaselineMode();
    byte otherCapsMode = other.getCapsMode();
    byte otherBaselineMode = other.getBaselineMode();
    if (myCapsMode != 1 && myCapsMode != otherCapsMode)
      setCapsMode((byte)1); 
    if (myBaselineMode != 1 && myBaselineMode != otherBaselineMode)
      setBaselineMode((byte)1); 
    byte myVerticalAlign = getVerticalAlign();
    byte otherVerticalAlign = other.getVerticalAlign();
    if (myVerticalAlign != 1 && myVerticalAlign != otherVerticalAlign)
      setVerticalAlign((byte)1); 
    // In an instance that was never reset, flags is 0. That counts as a real value here and is
    // replaced by 1 when other's differs.
    byte myFlags = getFlags();
    byte otherFlags = other.getFlags();
    if (myFlags != 1 && myFlags != otherFlags)
      setFlags((byte)1); 
    float mySpaceFactor = getSpaceFactor();
    float otherSpaceFactor = other.getSpaceFactor();
    // spaceFactor is compared as a float, with -1.0 as its sentinel.
    if (mySpaceFactor != -1.0F && mySpaceFactor != otherSpaceFactor)
      setSpaceFactor(-1.0F); 
    float myKerning = getKerning();
    int myLineIndent = getLineIndent();
    float otherKerning = other.getKerning();
    int otherLineIndent = other.getLineIndent();
    // kerning and lineIndent are merged as a pair keyed on lineIndent. If lineIndent is set and
    // either value differs, kerning goes to 0 and lineIndent to -1; with lineIndent at -1, kerning
    // is kept whatever other holds. For example, (1.5, 4) with (2.0, 4) gives (0, -1).
    if (myLineIndent != -1 && (myKerning != otherKerning || myLineIndent != otherLineIndent)) {
      setKerning(0.0F);
      setLineIndent(-1);
    } 
    float myLineHeight = getLineHeight();
    int myColumnCount = getColumnCount();
    float otherLineHeight = other.getLineHeight();
    int otherColumnCount = other.getColumnCount();
    // Same pairing for lineHeight and columnCount, keyed on columnCount.
    if (myColumnCount != -1 && (myLineHeight != otherLineHeight || myColumnCount != otherColumnCount)) {
      setLineHeight(0.0F);
      setColumnCount(-1);
    } 
    int myIndent = getIndent();
    int otherIndent = other.getIndent();
    // indent uses 1 as its sentinel, matching reset.
    if (myIndent != 1 && myIndent != otherIndent)
      setIndent(1); 
  }
  
  public boolean isUnderlineSet() {
    return this.underlineSet;
  }
  
  public void setOpacitySet(boolean opacitySet) {
    this.opacitySet = opacitySet;
  }
  
  public boolean isEmbossed() {
    return this.embossed;
  }
  
  public void setVerticalAlign(byte verticalAlign) {
    this.verticalAlign = verticalAlign;
  }
  
  public boolean isOutline() {
    return this.fillSet;
  }
  
  public boolean isBaselineSet() {
    return this.baselineSet;
  }
  
  public void setTabWidth(float tabWidth) {
    this.tabWidth = tabWidth;
  }
  
  public boolean isWidthSet() {
    return this.widthSet;
  }
  
  public void setStrikeSet(boolean strikeSet) {
    this.strikeSet = strikeSet;
  }
  
  public boolean isBoldSet() {
    return this.opacitySet;
  }
  
  public boolean isAutoSize() {
    return this.autoSize;
  }
  
  public void setBold(boolean bold) {
    this.bold = bold;
  }
  
  public byte getBaselineMode() {
    return this.baselineMode;
  }
  
  /**
   * Widens the byte with sign extension; otherwise it returns the same value as getVerticalAlign.
   */
  public int getVerticalAlignInt() {
    return this.verticalAlign;
  }
  
  public void setTabIndex(int tabIndex) {
    this.tabIndex = tabIndex;
  }
  
  public byte getFlags() {
    return this.flagsDefault;
  }
  
  public boolean isItalicSet() {
    return this.italicSet;
  }
  
  public void setSpaceAfter(byte spaceAfter) {
    this.spaceAfter = spaceAfter;
  }
  
  public void setSpaceFactorSet(boolean spaceFactorSet) {
    this.spaceFactorSet = spaceFactorSet;
  }
  
  public int getIndent() {
    return this.indent;
  }
  
  public boolean isBulletSizeSet() {
    return this.bulletSizeSet;
  }
  
  public void setSpaceBefore(byte spaceBefore) {
    this.spaceBefore = spaceBefore;
  }
  
  public String getHint() {
    return this.hint;
  }
  
  public boolean isSpaceFactorSet() {
    return this.spaceFactorSet;
  }
  
  public void setBulletSizeSet(boolean bulletSizeSet) {
    this.bulletSizeSet = bulletSizeSet;
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public boolean isShadowSetFlag() {
    return this.shadowSet;
  }
  
  public void setLineHeight(float lineHeight) {
    this.lineHeight = lineHeight;
  }
  
  public float getHeight() {
    return this.height;
  }
  
  public boolean isSpaceAfterSet() {
    return this.spaceAfterSet;
  }
  
  public void setShadowSet(boolean shadowSet) {
    this.shadowSet = shadowSet;
  }
  
  public int getFontSize() {
    return this.fontSize;
  }
  
  public boolean isOutlineSetFlag() {
    return this.outlineSet;
  }
  
  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }
  
  public byte getAlignment() {
    return this.alignment;
  }
  
  public void setBaselineMode(byte baselineMode) {
    this.baselineMode = baselineMode;
  }
  
  public void setOutlineFlag(boolean outlineFlag) {
    this.outlineFlag = outlineFlag;
  }
  
  public int getSpacingIndex() {
    return this.spacingIndex;
  }
  
  public void setItalicSet(boolean italicSet) {
    this.italicSet = italicSet;
  }
  
  public void setBulletSize(byte bulletSize) {
    this.bulletSize = bulletSize;
  }
  
  public boolean isShadowSet() {
    return this.strike;
  }
  
  public void setSpaceAfterSet(boolean spaceAfterSet) {
    this.spaceAfterSet = spaceAfterSet;
  }
  
  public byte getBulletChar() {
    return this.bulletChar;
  }
  
  public void setHintValue(String hint) {
    this.hint = hint;
    this.hintSet = true;
  }
  
  public void setSpaceFactor(float spaceFactor) {
    this.spaceFactor = spaceFactor;
  }
  
  public void setFlags(byte flags) {
    this.flagsDefault = flags;
  }
  
  public void setOutlineSet(boolean outlineSet) {
    this.outlineSet = outlineSet;
  }
  
  public void setBaselineSet(boolean baselineSet) {
    this.baselineSet = baselineSet;
  }
  
  public byte getLineSpacingMode() {
    return this.lineSpacingMode;
  }
  
  public void setBulletType(byte bulletType) {
    this.bulletType = bulletType;
  }
  
  public float getWidth() {
    return this.width;
  }
  
  public byte getOpacity() {
    return this.opacity;
  }
  
  public byte getSpaceAfter() {
    return this.spaceAfter;
  }
  
  public int getColumnCount() {
    return this.columnCount;
  }
  
  public boolean isOutlineFlag() {
    return this.outlineFlag;
  }
  
  public byte getBulletSize() {
    return this.bulletSize;
  }
  
  public float getSpaceFactor() {
    return this.spaceFactor;
  }
  
  public boolean isBulletTypeSet() {
    return this.bulletTypeSet;
  }
  
  public byte getBulletType() {
    return this.bulletType;
  }
  
  public byte getCapsMode() {
    return this.capsMode;
  }
  
  public boolean isBoldSetFlag() {
    return this.boldSet;
  }
  
  public void setFillSet(boolean fillSet) {
    this.fillSet = fillSet;
  }
  
  public boolean isFontIdSet() {
    return this.fontIdSet;
  }
  
  public float getKerning() {
    return this.kerning;
  }
  
  public boolean isShadow() {
    return this.shadow;
  }
  
  public int getLineIndent() {
    return this.lineIndent;
  }
  
  public boolean isLabelSet() {
    return this.labelSet;
  }
  
  public boolean isLineIndentSet() {
    return this.lineIndentSet;
  }

  // ---- character format (font dialog, cell fonts, chart fonts) ----
  /** Latin (western) font name. */
  private String latinName;
  /**
   * Shared by the Latin, En and font-name marker aliases. In this section no value setter raises a
   * marker, so callers set a value and its marker separately. Each ...Set field changes only
   * through its own setters and, for the shared ones, through setAllFlags.
   */
  private boolean latinNameSet;
  /** East Asian font name. */
  private String asiaName;
  private boolean asiaNameSet;
  /** Complex script font name. */
  private String complexName;
  private boolean complexNameSet;
  /** Font used when the named one is missing. */
  private String fallbackName;
  private boolean fallbackNameSet;
  /** Font size in points (Latin and East Asian text). */
  private float size;
  /**
   * Marks size for every alias from getSizeValue to getRawSize. setFontSize(float) fills size
   * without raising this marker.
   */
  private boolean sizeSet;
  /** Font size of complex script text. */
  private float complexSize;
  private boolean complexSizeSet;
  /** Font style bits: 1 bold, 2 italic. */
  private int fontStyle;
  private boolean fontStyleSet;
  /** Style bits of complex script text. */
  private int complexStyle;
  private boolean complexStyleSet;
  /** Font colour. */
  private Color fontColor;
  /** Theme colour index of the font colour. */
  private int fontColorScheme;
  private boolean fontColorSchemeSet;
  /** How the font colour is given: 0 automatic, 1 RGB, 2 theme. */
  private int fontColorType;
  /** Whether the font colour follows the automatic colour; cleared once a colour is given. */
  private boolean fontColorAuto;
  /** Underline kind, 0 none. */
  private int underlineType;
  /** Underline colour, null for the font colour. */
  private Color underlineColor;
  private boolean underlineColorSet;
  /** Theme colour index of the underline. */
  private int underlineColorScheme;
  private boolean underlineColorSchemeSet;
  /** How the underline colour is given. */
  private int underlineColorType;
  /** Whether the underline colour follows the automatic colour; cleared once a colour is given. */
  private boolean underlineColorAuto;
  /** Single strikethrough; 2 on, 1 off, 0 not given. */
  private byte strikeValue;
  /** Double strikethrough; 2 on, 1 off. */
  private byte doubleStrike;
  private boolean doubleStrikeSet;
  /** Superscript; 2 on, 1 off. */
  private byte superscript;
  private boolean superscriptSet;
  /** Subscript; 2 on, 1 off. */
  private byte subscript;
  private boolean subscriptSet;
  /** All capitals; 2 on, 1 off. */
  private byte allCaps;
  private boolean allCapsSet;
  /** Small capitals; 2 on, 1 off. */
  private byte smallCaps;
  private boolean smallCapsSet;
  /** Shadow effect; 2 on, 1 off. */
  private byte shadowMode;
  /** Outline effect; 2 on, 1 off. */
  private byte outlineMode;
  /** Emboss effect; 2 on, 1 off. */
  private byte embossMode;
  private boolean embossSet;
  /** Engrave effect; 2 on, 1 off. */
  private byte engraveMode;
  private boolean engraveSet;
  /** Hollow (outlined) letters; 2 on, 1 off. */
  private byte hollow;
  private boolean hollowSet;
  /** Hidden text; 2 on, 1 off. */
  private byte hiddenMode;
  private boolean hiddenSet;
  /** Emphasis mark kind, 0 none. */
  private int emphasisMark;
  private boolean emphasisMarkSet;
  /** Snap to the document grid. */
  private int snapToGrid;
  private boolean snapToGridSet;
  /** Character spacing in points. */
  private float charSpace;
  private boolean charSpaceSet;
  /** Spacing kind: 0 normal, 1 expanded, 2 condensed. */
  private int charSpaceType;
  private boolean charSpaceTypeSet;
  /** Baseline offset in points. */
  private float charPosition;
  private boolean charPositionSet;
  /** Position kind: 0 normal, 1 raised, 2 lowered. */
  private int charPositionType;
  private boolean charPositionTypeSet;
  /** Horizontal scale of the characters in percent. */
  private float charZoom;
  private boolean charZoomSet;
  /**
   * Marker for the value read by both getKerning and getAutoSpaceFontSize. Neither setAllFlags nor
   * reset touches it.
   */
  private boolean kerningSet;
  /** How the attributes apply to the selection. */
  private byte shareMode;
  /** Font flag bits read from a chart font record. */
  private int flagBits;
  private boolean flagBitsSet;
  /** Width of the outline effect's line. */
  private float outlineWidth;
  /** Font size after the chart's scale. */
  private float scaledSize;
  /** The size follows the chart's scale. */
  private boolean autoScale;
  /** The attributes are not applied. */
  private boolean suppressed;

  /**
   * getLatinName, getEnName and getFontName read one field. setLatinName, setEnName,
   * setLatinFontName and setFontName all write it, and the four marker setters below likewise
   * share latinNameSet.
   */
  public String getLatinName() {
    return this.latinName;
  }

  public String getEnName() {
    return this.latinName;
  }

  public String getFontName() {
    return this.latinName;
  }

  public void setLatinName(String value) {
    this.latinName = value;
  }

  public void setEnName(String value) {
    this.latinName = value;
  }

  public void setLatinFontName(String value) {
    this.latinName = value;
  }

  public void setFontName(String value) {
    this.latinName = value;
  }

  public boolean isLatinNameSet() {
    return this.latinNameSet;
  }

  public boolean isEnNameSet() {
    return this.latinNameSet;
  }

  public void setLatinNameSet(boolean set) {
    this.latinNameSet = set;
  }

  public void setEnNameSet(boolean set) {
    this.latinNameSet = set;
  }

  public void setLatinFontNameSet(boolean set) {
    this.latinNameSet = set;
  }

  public void setFontNameSet(boolean set) {
    this.latinNameSet = set;
  }

  public String getAsiaName() {
    return this.asiaName;
  }

  /**
   * All four East Asian name setters write the same field.
   */
  public void setAsiaName(String value) {
    this.asiaName = value;
  }

  public void setAsianFontName(String value) {
    this.asiaName = value;
  }

  public void setAsianName(String value) {
    this.asiaName = value;
  }

  public void setEastAsianFontName(String value) {
    this.asiaName = value;
  }

  public boolean isAsiaNameSet() {
    return this.asiaNameSet;
  }

  public void setAsiaNameSet(boolean set) {
    this.asiaNameSet = set;
  }

  public void setAsianNameSet(boolean set) {
    this.asiaNameSet = set;
  }

  public void setEastAsianFontNameSet(boolean set) {
    this.asiaNameSet = set;
  }

  public String getComplexName() {
    return this.complexName;
  }

  /**
   * Both complex-script name setters write one field.
   */
  public void setComplexName(String value) {
    this.complexName = value;
  }

  public void setComplexTextName(String value) {
    this.complexName = value;
  }

  public boolean isComplexNameSet() {
    return this.complexNameSet;
  }

  public void setComplexNameSet(boolean set) {
    this.complexNameSet = set;
  }

  public void setFallbackName(String value) {
    this.fallbackName = value;
  }

  public void setFallbackSet(boolean set) {
    this.fallbackNameSet = set;
  }

  /**
   * getSizeValue, getFontSizeLatin, getFontSizeAsia and getRawSize all return size, so the Latin
   * and East Asian sizes cannot differ. The int setters widen exactly, for example 11 to 11.0.
   */
  public float getSizeValue() {
    return this.size;
  }

  public float getFontSizeLatin() {
    return this.size;
  }

  public float getFontSizeAsia() {
    return this.size;
  }

  public float getRawSize() {
    return this.size;
  }

  public void setSizeValue(float value) {
    this.size = value;
  }

  public void setSizeValue(int value) {
    this.size = value;
  }

  public void setFontSizeLatin(float value) {
    this.size = value;
  }

  public void setFontSizeLatin(int value) {
    this.size = value;
  }

  public boolean isSizeSet() {
    return this.sizeSet;
  }

  public boolean isFontSizeSet() {
    return this.sizeSet;
  }

  public void setSizeSet(boolean set) {
    this.sizeSet = set;
  }

  public void setFontSizeSet(boolean set) {
    this.sizeSet = set;
  }

  /**
   * Kept apart from size. The float and int setters, under both names, write only this field.
   */
  public float getFontSizeComplex() {
    return this.complexSize;
  }

  public void setFontSizeComplex(float value) {
    this.complexSize = value;
  }

  public void setFontSizeComplex(int value) {
    this.complexSize = value;
  }

  public void setFontSizeComplexText(float value) {
    this.complexSize = value;
  }

  public void setFontSizeComplexText(int value) {
    this.complexSize = value;
  }

  public boolean isFontSizeComplexSet() {
    return this.complexSizeSet;
  }

  public void setFontSizeComplexSet(boolean set) {
    this.complexSizeSet = set;
  }

  /**
   * The cast keeps the low 8 bits of fontStyle, so style 3 (bold and italic) stays 3 while 256
   * would read as 0. getStyleValue returns the full int.
   */
  public byte getBoldItalicType() {
    return (byte) this.fontStyle;
  }

  public int getStyleValue() {
    return this.fontStyle;
  }

  public byte getFontStyle() {
    return (byte) this.fontStyle;
  }

  public void setBoldItalicType(int value) {
    this.fontStyle = value;
  }

  /**
   * The byte overloads widen with sign extension, so (byte)-1 is stored as -1, not 255.
   */
  public void setBoldItalicType(byte value) {
    this.fontStyle = value;
  }

  public void setStyleValue(int value) {
    this.fontStyle = value;
  }

  public void setStyleValue(byte value) {
    this.fontStyle = value;
  }

  public void setFontStyle(int value) {
    this.fontStyle = value;
  }

  public void setFontStyle(byte value) {
    this.fontStyle = value;
  }

  /**
   * Marker for fontStyle, shared by its three setter aliases. The bold and italic booleans and
   * boldSet are separate fields.
   */
  public boolean isBoldItalicSet() {
    return this.fontStyleSet;
  }

  public void setBoldItalicSet(boolean set) {
    this.fontStyleSet = set;
  }

  public void setStyleSet(boolean set) {
    this.fontStyleSet = set;
  }

  public void setFontStyleSet(boolean set) {
    this.fontStyleSet = set;
  }

  /**
   * The complex-script style has the same byte cast as getBoldItalicType.
   */
  public byte getBoldItalicTypeComplex() {
    return (byte) this.complexStyle;
  }

  public void setBoldItalicTypeComplex(int value) {
    this.complexStyle = value;
  }

  public void setBoldItalicTypeComplex(byte value) {
    this.complexStyle = value;
  }

  public void setBoldItalicTypeComplexText(int value) {
    this.complexStyle = value;
  }

  public void setBoldItalicTypeComplexText(byte value) {
    this.complexStyle = value;
  }

  public boolean isBoldItalicComplexSet() {
    return this.complexStyleSet;
  }

  public void setBoldItalicComplexSet(boolean set) {
    this.complexStyleSet = set;
  }

  /**
   * getFontColor, getColorValue and getColor read one field, and the three setters below write it.
   */
  public Color getFontColor() {
    return this.fontColor;
  }

  public Color getColorValue() {
    return this.fontColor;
  }

  public Color getColor() {
    return this.fontColor;
  }

  /**
   * Writes only the colour; colorSet, fontColorType, fontColorAuto and fontColorChanged keep their
   * values.
   */
  public void setFontColor(Color value) {
    this.fontColor = value;
  }

  public void setColorValue(Color value) {
    this.fontColor = value;
  }

  public void setColor(Color value) {
    this.fontColor = value;
  }

  /**
   * Reads colorSet, the same marker as isColorSet and setAllFlags, so markAll also marks the font
   * colour as given.
   */
  public boolean isFontColorSet() {
    return this.colorSet;
  }

  public void setFontColorSet(boolean set) {
    this.colorSet = set;
  }

  public int getFontColorScheme() {
    return this.fontColorScheme;
  }

  public void setFontColorScheme(int value) {
    this.fontColorScheme = value;
  }

  public void setFontColorScheme(byte value) {
    this.fontColorScheme = value;
  }

  public void setFontColorSchemeSet(boolean set) {
    this.fontColorSchemeSet = set;
  }

  /**
   * Returned as given; nothing here derives it from the colour or the scheme.
   */
  public int getFontColorType() {
    return this.fontColorType;
  }

  public void setFontColorType(int value) {
    this.fontColorType = value;
  }

  public void setFontColorType(byte value) {
    this.fontColorType = value;
  }

  public boolean isFontColorAuto() {
    return this.fontColorAuto;
  }

  public void setFontColorAuto(boolean auto) {
    this.fontColorAuto = auto;
  }

  /**
   * getUnderlineType and getUnderlineMode read one field, and every underline type, mode and style
   * setter writes it. Of those setters, only setUnderline(byte) also updates the underline boolean
   * that isUnderlined reads.
   */
  public int getUnderlineType() {
    return this.underlineType;
  }

  public int getUnderlineMode() {
    return this.underlineType;
  }

  public void setUnderlineType(int value) {
    this.underlineType = value;
  }

  public void setUnderlineType(byte value) {
    this.underlineType = value;
  }

  public void setUnderlineTypeValue(int value) {
    this.underlineType = value;
  }

  public void setUnderlineTypeValue(byte value) {
    this.underlineType = value;
  }

  public void setUnderlineMode(int value) {
    this.underlineType = value;
  }

  public void setUnderlineMode(byte value) {
    this.underlineType = value;
  }

  public void setUnderlineStyle(int value) {
    this.underlineType = value;
  }

  public void setUnderlineStyle(byte value) {
    this.underlineType = value;
  }

  /**
   * Same underlineSet marker as isUnderlineSet and setUnderlineSet, and setAllFlags writes it too.
   */
  public boolean isUnderlineTypeSet() {
    return this.underlineSet;
  }

  public void setUnderlineTypeSet(boolean set) {
    this.underlineSet = set;
  }

  public void setUnderlineStyleSet(boolean set) {
    this.underlineSet = set;
  }

  public Color getUnderlineColor() {
    return this.underlineColor;
  }

  /**
   * Writes only the colour; underlineColorSet, underlineColorAuto and underlineColorType are set
   * separately.
   */
  public void setUnderlineColor(Color value) {
    this.underlineColor = value;
  }

  public boolean isUnderlineColorSet() {
    return this.underlineColorSet;
  }

  public void setUnderlineColorSet(boolean set) {
    this.underlineColorSet = set;
  }

  public void setUnderlineColorAuto(boolean auto) {
    this.underlineColorAuto = auto;
  }

  public int getUnderlineColorScheme() {
    return this.underlineColorScheme;
  }

  public void setUnderlineColorScheme(int value) {
    this.underlineColorScheme = value;
  }

  public void setUnderlineColorScheme(byte value) {
    this.underlineColorScheme = value;
  }

  public void setUnderlineColorSchemeSet(boolean set) {
    this.underlineColorSchemeSet = set;
  }

  public int getUnderlineColorType() {
    return this.underlineColorType;
  }

  public void setUnderlineColorType(int value) {
    this.underlineColorType = value;
  }

  public void setUnderlineColorType(byte value) {
    this.underlineColorType = value;
  }

  /**
   * Returns the byte form only. The five setters below write it without touching the strike
   * boolean; only setStrike(byte) keeps the two in step.
   */
  public byte getStrike() {
    return this.strikeValue;
  }

  public void setStrikeThrough(byte value) {
    this.strikeValue = value;
  }

  public void setStrikethrough(byte value) {
    this.strikeValue = value;
  }

  public void setStrikeMode(byte value) {
    this.strikeValue = value;
  }

  public void setStrikeType(byte value) {
    this.strikeValue = value;
  }

  public void setSingleStrikeValue(byte value) {
    this.strikeValue = value;
  }

  /**
   * Both strike marker setters write strikeSet, which setStrikeSet, isStrikeSet and setAllFlags
   * also use.
   */
  public void setStrikethroughSet(boolean set) {
    this.strikeSet = set;
  }

  public void setSingleStrikeSet(boolean set) {
    this.strikeSet = set;
  }

  /**
   * Independent of strikeValue: setting one never changes the other, and double strikethrough has
   * its own marker.
   */
  public byte getDoubleStrike() {
    return this.doubleStrike;
  }

  public void setDoubleStrike(byte value) {
    this.doubleStrike = value;
  }

  public void setDoubleStrikethrough(byte value) {
    this.doubleStrike = value;
  }

  public void setDoubleStrikeValue(byte value) {
    this.doubleStrike = value;
  }

  public boolean isDoubleStrikeSet() {
    return this.doubleStrikeSet;
  }

  public void setDoubleStrikeSet(boolean set) {
    this.doubleStrikeSet = set;
  }

  public void setDoubleStrikethroughSet(boolean set) {
    this.doubleStrikeSet = set;
  }

  /**
   * getSuperscript, getSuperscriptMode and getSupValue read one field, and the four setters and
   * three marker setters below are likewise aliases.
   */
  public byte getSuperscript() {
    return this.superscript;
  }

  public byte getSuperscriptMode() {
    return this.superscript;
  }

  public byte getSupValue() {
    return this.superscript;
  }

  public void setSuperscript(byte value) {
    this.superscript = value;
  }

  public void setSuperscriptMode(byte value) {
    this.superscript = value;
  }

  public void setSupScript(byte value) {
    this.superscript = value;
  }

  public void setSuperValue(byte value) {
    this.superscript = value;
  }

  public boolean isSuperscriptSet() {
    return this.superscriptSet;
  }

  public void setSuperscriptSet(boolean set) {
    this.superscriptSet = set;
  }

  public void setSupScriptSet(boolean set) {
    this.superscriptSet = set;
  }

  public void setSuperSet(boolean set) {
    this.superscriptSet = set;
  }

  /**
   * Subscript has the same alias layout; isSupSubSet reports whether either of the two markers is
   * raised.
   */
  public byte getSubscript() {
    return this.subscript;
  }

  public void setSubscript(byte value) {
    this.subscript = value;
  }

  public void setSubscriptMode(byte value) {
    this.subscript = value;
  }

  public void setSubScript(byte value) {
    this.subscript = value;
  }

  public void setSubValue(byte value) {
    this.subscript = value;
  }

  public boolean isSubscriptSet() {
    return this.subscriptSet;
  }

  public void setSubscriptSet(boolean set) {
    this.subscriptSet = set;
  }

  public void setSubScriptSet(boolean set) {
    this.subscriptSet = set;
  }

  public void setSubSet(boolean set) {
    this.subscriptSet = set;
  }

  /**
   * Three getters and three setters share allCaps. capsMode in the paragraph section is a
   * different field.
   */
  public byte getAllCaps() {
    return this.allCaps;
  }

  public byte getAllCapsMode() {
    return this.allCaps;
  }

  public byte getCapsAll() {
    return this.allCaps;
  }

  public void setAllCaps(byte value) {
    this.allCaps = value;
  }

  public void setAllCapsMode(byte value) {
    this.allCaps = value;
  }

  public void setCapsAllValue(byte value) {
    this.allCaps = value;
  }

  public boolean isAllCapsSet() {
    return this.allCapsSet;
  }

  public void setAllCapsSet(boolean set) {
    this.allCapsSet = set;
  }

  public void setCapsAllSet(boolean set) {
    this.allCapsSet = set;
  }

  public byte getSmallCaps() {
    return this.smallCaps;
  }

  public byte getSmallCapsMode() {
    return this.smallCaps;
  }

  public byte getSmallCapsValue() {
    return this.smallCaps;
  }

  public void setSmallCaps(byte value) {
    this.smallCaps = value;
  }

  public void setSmallCapsMode(byte value) {
    this.smallCaps = value;
  }

  public void setSmallCapsValue(byte value) {
    this.smallCaps = value;
  }

  public boolean isSmallCapsSet() {
    return this.smallCapsSet;
  }

  public void setSmallCapsSet(boolean set) {
    this.smallCapsSet = set;
  }

  /**
   * Returns the byte shadowMode, not the shadow boolean that isShadow reads. Only setShadow(byte)
   * writes both.
   */
  public byte getShadow() {
    return this.shadowMode;
  }

  public byte getShadowMode() {
    return this.shadowMode;
  }

  public byte getEffectOne() {
    return this.shadowMode;
  }

  public void setShadowMode(byte value) {
    this.shadowMode = value;
  }

  public void setEffectOneValue(byte value) {
    this.shadowMode = value;
  }

  /**
   * The shadow marker is shadowSet, the same field as isShadowSetFlag and setShadowSet.
   */
  public boolean isEffectOneSet() {
    return this.shadowSet;
  }

  public void setEffectOneSet(boolean set) {
    this.shadowSet = set;
  }

  /**
   * The outline mode has no paired boolean. Its marker outlineSet is shared with isOutlineSetFlag
   * and setOutlineSet, and outlineFlag is a separate field.
   */
  public byte getOutline() {
    return this.outlineMode;
  }

  public byte getEffectTwo() {
    return this.outlineMode;
  }

  public void setOutline(byte value) {
    this.outlineMode = value;
  }

  public void setEffectTwoValue(byte value) {
    this.outlineMode = value;
  }

  public boolean isOutlineSet() {
    return this.outlineSet;
  }

  public boolean isEffectTwoSet() {
    return this.outlineSet;
  }

  public void setEffectTwoSet(boolean set) {
    this.outlineSet = set;
  }

  /**
   * embossMode and its marker embossSet are separate from the embossed boolean that setAllFlags
   * and isEmbossed use.
   */
  public byte getEmbossMode() {
    return this.embossMode;
  }

  public byte getEffectFour() {
    return this.embossMode;
  }

  public void setEmboss(byte value) {
    this.embossMode = value;
  }

  public void setEmbossMode(byte value) {
    this.embossMode = value;
  }

  public void setEffectFourValue(byte value) {
    this.embossMode = value;
  }

  public void setEmbossSet(boolean set) {
    this.embossSet = set;
  }

  public void setEffectFourSet(boolean set) {
    this.embossSet = set;
  }

  /**
   * Same split as for emboss: engraveMode and engraveSet are separate from the engraved boolean
   * written by setAllFlags.
   */
  public byte getEngrave() {
    return this.engraveMode;
  }

  public byte getEngraveMode() {
    return this.engraveMode;
  }

  public byte getEffectEight() {
    return this.engraveMode;
  }

  public void setEngrave(byte value) {
    this.engraveMode = value;
  }

  public void setEngraveMode(byte value) {
    this.engraveMode = value;
  }

  public void setEffectEightValue(byte value) {
    this.engraveMode = value;
  }

  public boolean isEngraveSet() {
    return this.engraveSet;
  }

  public void setEngraveSet(boolean set) {
    this.engraveSet = set;
  }

  public void setEffectEightSet(boolean set) {
    this.engraveSet = set;
  }

  public byte getHollow() {
    return this.hollow;
  }

  public void setHollow(byte value) {
    this.hollow = value;
  }

  public boolean isHollowSet() {
    return this.hollowSet;
  }

  public void setHollowSet(boolean set) {
    this.hollowSet = set;
  }

  /**
   * Reads the byte hiddenMode. setHidden(byte) writes it together with the hidden boolean, while
   * setHiddenMode writes only this field.
   */
  public byte getHidden() {
    return this.hiddenMode;
  }

  public byte getHiddenMode() {
    return this.hiddenMode;
  }

  public void setHiddenMode(byte value) {
    this.hiddenMode = value;
  }

  /**
   * hiddenSet is separate from the hidden boolean that setAllFlags writes.
   */
  public boolean isHiddenSet() {
    return this.hiddenSet;
  }

  public void setHiddenSet(boolean set) {
    this.hiddenSet = set;
  }

  public int getEmphasisMark() {
    return this.emphasisMark;
  }

  public void setEmphasisMark(int value) {
    this.emphasisMark = value;
  }

  public void setEmphasisMark(byte value) {
    this.emphasisMark = value;
  }

  public boolean isEmphasisMarkSet() {
    return this.emphasisMarkSet;
  }

  public void setEmphasisMarkSet(boolean set) {
    this.emphasisMarkSet = set;
  }

  public int getSnapToGrid() {
    return this.snapToGrid;
  }

  public void setSnapToGrid(int value) {
    this.snapToGrid = value;
  }

  public void setSnapToGrid(byte value) {
    this.snapToGrid = value;
  }

  public boolean isSnapToGridSet() {
    return this.snapToGridSet;
  }

  public void setSnapToGridSet(boolean set) {
    this.snapToGridSet = set;
  }

  /**
   * charSpace and charSpaceType are independent fields; setting one leaves the other unchanged.
   */
  public float getCharSpace() {
    return this.charSpace;
  }

  public void setCharSpace(float value) {
    this.charSpace = value;
  }

  public void setCharSpace(int value) {
    this.charSpace = value;
  }

  public boolean isCharSpaceSet() {
    return this.charSpaceSet;
  }

  public void setCharSpaceSet(boolean set) {
    this.charSpaceSet = set;
  }

  public int getCharSpaceType() {
    return this.charSpaceType;
  }

  public void setCharSpaceType(int value) {
    this.charSpaceType = value;
  }

  public void setCharSpaceType(byte value) {
    this.charSpaceType = value;
  }

  public boolean isCharSpaceTypeSet() {
    return this.charSpaceTypeSet;
  }

  public void setCharSpaceTypeSet(boolean set) {
    this.charSpaceTypeSet = set;
  }

  /**
   * charPosition and charPositionType are likewise set independently.
   */
  public float getCharPosition() {
    return this.charPosition;
  }

  public void setCharPosition(float value) {
    this.charPosition = value;
  }

  public void setCharPosition(int value) {
    this.charPosition = value;
  }

  public boolean isCharPositionSet() {
    return this.charPositionSet;
  }

  public void setCharPositionSet(boolean set) {
    this.charPositionSet = set;
  }

  public int getCharPositionType() {
    return this.charPositionType;
  }

  public void setCharPositionType(int value) {
    this.charPositionType = value;
  }

  public void setCharPositionType(byte value) {
    this.charPositionType = value;
  }

  public boolean isCharPositionTypeSet() {
    return this.charPositionTypeSet;
  }

  public void setCharPositionTypeSet(boolean set) {
    this.charPositionTypeSet = set;
  }

  /**
   * Stored as given. The int overload widens exactly, for example 90 to 90.0.
   */
  public float getCharZoom() {
    return this.charZoom;
  }

  public void setCharZoom(float value) {
    this.charZoom = value;
  }

  public void setCharZoom(int value) {
    this.charZoom = value;
  }

  public boolean isCharZoomSet() {
    return this.charZoomSet;
  }

  public void setCharZoomSet(boolean set) {
    this.charZoomSet = set;
  }

  /**
   * Reads kerning, the same field as getKerning, so setKerning and merge's kerning rule change
   * this value too.
   */
  public float getAutoSpaceFontSize() {
    return this.kerning;
  }

  public void setAutoSpaceFontSize(float value) {
    this.kerning = value;
  }

  public void setAutoSpaceFontSize(int value) {
    this.kerning = value;
  }

  public boolean isAutoSpaceFontSizeSet() {
    return this.kerningSet;
  }

  public void setAutoSpaceFontSizeSet(boolean set) {
    this.kerningSet = set;
  }

  public void setShareMode(byte value) {
    this.shareMode = value;
  }

  public void setFlagBits(int value) {
    this.flagBits = value;
  }

  public void setFlagBits(byte value) {
    this.flagBits = value;
  }

  public void setFlagBitsSet(boolean set) {
    this.flagBitsSet = set;
  }

  public float getOutlineWidth() {
    return this.outlineWidth;
  }

  public void setOutlineWidth(float value) {
    this.outlineWidth = value;
  }

  public void setOutlineWidth(int value) {
    this.outlineWidth = value;
  }

  /**
   * Writes scaledSize only; size and fontSize are untouched.
   */
  public void setScale(float value) {
    this.scaledSize = value;
  }

  public void setScale(int value) {
    this.scaledSize = value;
  }

  public boolean isAutoScale() {
    return this.autoScale;
  }

  public void setAutoScale(boolean value) {
    this.autoScale = value;
  }

  public boolean isSuppressed() {
    return this.suppressed;
  }

  public void setSuppressed(boolean value) {
    this.suppressed = value;
  }
  private boolean changed;

  public void setChanged(boolean changed) {
    this.changed = changed;
  }
  /**
   * Changed only through setFontColorChanged; none of the colour setters raise it.
   */
  private boolean fontColorChanged;

  public void setFontColorChanged(boolean changed) {
    this.fontColorChanged = changed;
  }

  public boolean isFontColorChanged() {
    return this.fontColorChanged;
  }
  private boolean underlineColorChanged;

  public void setUnderlineColorChanged(boolean changed) {
    this.underlineColorChanged = changed;
  }

  public boolean isUnderlineColorChanged() {
    return this.underlineColorChanged;
  }
  private boolean underlineChanged;

  public void setUnderlineChanged(boolean changed) {
    this.underlineChanged = changed;
  }
  /**
   * setFontNameChanged and setAsianFontNameChanged write this one field, so a Latin name change
   * and an East Asian name change are not told apart.
   */
  private boolean fontNameChanged;

  public void setFontNameChanged(boolean changed) {
    this.fontNameChanged = changed;
  }

  public void setAsianFontNameChanged(boolean changed) {
    this.fontNameChanged = changed;
  }
  private boolean fontSizeChanged;

  public void setFontSizeChanged(boolean changed) {
    this.fontSizeChanged = changed;
  }
  private boolean embossChanged;

  public void setEmbossChanged(boolean changed) {
    this.embossChanged = changed;
  }
  private boolean italicChanged;

  public void setItalicChanged(boolean changed) {
    this.italicChanged = changed;
  }

  /** Whether all capitals or small capitals are given. */
  public boolean isCapsSet() {
    return this.allCapsSet || this.smallCapsSet;
  }

  /** Whether superscript or subscript is given. */
  public boolean isSupSubSet() {
    return this.superscriptSet || this.subscriptSet;
  }

  /** A font size given in points: kept exactly and as the whole-point size. */
  public void setFontSize(float value) {
    // Truncates toward zero for the int field, so 10.5 gives size 10.5 and fontSize 10, and
    // sizeSet is not raised. setFontSize(int) writes only fontSize.
    this.size = value;
    this.fontSize = (int) value;
  }

  /** Shadow as the dialogs give it: 2 on, 1 off. */
  public void setShadow(byte value) {
    this.shadowMode = value;
    // Only 2 turns the boolean on; 1, 0 or any other byte turns it off. setShadow(boolean) updates
    // only the boolean, so setShadow(true) leaves shadowMode as it was.
    this.shadow = value == 2;
  }

  /** Single strikethrough as the dialogs give it: 2 on, 1 off. */
  public void setStrike(byte value) {
    this.strikeValue = value;
    // Same rule as setShadow(byte). setStrike(boolean) updates only the strike boolean.
    this.strike = value == 2;
  }

  /** Hidden text as the dialogs give it: 2 on, 1 off. */
  public void setHidden(byte value) {
    this.hiddenMode = value;
    // Likewise only 2 sets hidden; hiddenSet is not touched.
    this.hidden = value == 2;
  }

  /** Underline kind as a file's font record gives it, 0 none. */
  public void setUnderline(byte value) {
    this.underlineType = value;
    // Any positive byte, for example 1 or 3, turns the underline boolean on; 0 and negative values
    // turn it off.
    this.underline = value > 0;
  }

  /**
   * Reads the type, not the boolean, so after setUnderlineType(2) this returns true while
   * isUnderlined may still be false.
   */
  public boolean hasUnderline() {
    return this.underlineType > 0;
  }
}
