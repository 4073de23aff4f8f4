/*
 * Holds a paragraph format as plain private fields, most with a getter and a setter, and, for most
 * values, a boolean mark read by an is...Set method and written by a mark...Set method. No method
 * computes or checks anything: values are stored exactly as given, with no range checks, and no
 * value setter touches a mark. A caller must therefore set a value and mark it in two separate
 * calls before it counts as one to apply. A new instance holds zero and false everywhere, so
 * nothing is marked until a caller marks it. The line spacing rule and value are the one pair
 * written by a single mark method.
 */
package emo.commonobj.style;

/**
 * The paragraph format of a text selection, as the paragraph dialog, the drag adjusting of
 * paragraph spacing and indents, and the styles read and apply it. Indents and spaces are kept
 * both in document units and in characters (lines for the spaces); the *InChars / *ByChar flags
 * tell which one the paragraph uses. Merging several paragraphs marks a differing indent mixed
 * (value 1585) and a differing choice -1; the byte switches hold 0 off, 2 on and 1 mixed.
 * The *Set flags record which values are to be applied, separately from the values.
 */
public class ParagraphAttribute {
    /**
     * Alignment code, stored as given; whether it is applied depends only on alignSet, not on its
     * value, so 0 is as valid a choice as any other.
     */
    private int align;
    private int level;
    /**
     * The left indent is carried by four independent fields: the measured value, the same indent
     * in characters, the flag choosing between them, and the mixed mark. A caller that switches
     * units must update the flag and the matching value together, because no setter keeps them in
     * step.
     */
    private float leftIndent;
    private float leftIndentChars;
    private boolean leftIndentInChars;
    private boolean leftIndentMixed;
    private float rightIndent;
    /**
     * Same four-field layout as the left indent, with the same rule that the value, the character
     * count, the unit flag and the mixed mark are written separately.
     */
    private float rightIndentChars;
    private boolean rightIndentInChars;
    private boolean rightIndentMixed;
    /**
     * The special indent keeps its kind and its amount apart, and each has its own mark, so a
     * caller can apply a new kind while leaving the amount untouched, or the reverse.
     */
    private int specialIndentType;
    private float specialIndent;
    private float specialIndentChars;
    private boolean specialIndentInChars;
    private boolean specialIndentMixed;
    /**
     * Space before a paragraph: the measured value, the count in lines, the flag saying the
     * paragraph uses the count, and an auto flag. beforeSpaceSet is the only mark for all of them.
     */
    private float beforeSpace;
    private float beforeSpaceChar;
    private boolean beforeSpaceByChar;
    private boolean beforeSpaceAuto;
    /**
     * Space after a paragraph, laid out like the space before, with afterSpaceSet as its only
     * mark.
     */
    private float afterSpace;
    private float afterSpaceChar;
    private boolean afterSpaceByChar;
    private boolean afterSpaceAuto;
    /**
     * Line spacing rule and value; unlike the special indent, the pair is only ever marked
     * together through markLineSpaceSet.
     */
    private int lineSpaceType;
    private float lineSpaceValue;
    /**
     * Text direction as a byte; its mark is directionSet, set through markDirectionSet.
     */
    private byte direction;
    private int chineseAlign;
    /**
     * The byte switches from here on use the 0, 1, 2 coding of the class comment. A fresh instance
     * holds 0 in each, which reads as off, so an unmarked switch must not be applied from its
     * default value.
     */
    private byte rightIndentGrid;
    private byte noSpace;
    private byte snapToGrid;
    private byte isolated;
    private byte noNewPage;
    private byte newPageBefore;
    private byte keepWithNext;
    private byte noLineNumber;
    private byte noHyphenation;
    private byte controlStartEnd;
    private byte englishWrap;
    private byte punctuationOverflow;
    private byte lineStartCompress;
    private byte chineseEnglishSpace;
    private byte chineseNumberSpace;
    /**
     * Marks for the values above. Each one starts false, and only the matching mark method sets
     * it.
     */
    private boolean alignSet;
    private boolean levelSet;
    private boolean leftIndentSet;
    private boolean rightIndentSet;
    private boolean specialIndentTypeSet;
    private boolean specialIndentSet;
    private boolean beforeSpaceSet;
    private boolean afterSpaceSet;
    /**
     * These two marks are written only by markLineSpaceSet, so within this class they never
     * differ.
     */
    private boolean lineSpaceTypeSet;
    private boolean lineSpaceValueSet;
    private boolean rightIndentGridSet;
    private boolean noSpaceSet;
    private boolean snapToGridSet;
    private boolean directionSet;
    private boolean isolatedSet;
    private boolean noNewPageSet;
    private boolean keepWithNextSet;
    private boolean newPageBeforeSet;
    private boolean noLineNumberSet;
    private boolean noHyphenationSet;
    private boolean controlStartEndSet;
    private boolean englishWrapSet;
    private boolean punctuationOverflowSet;
    private boolean lineStartCompressSet;
    private boolean chineseEnglishSpaceSet;
    private boolean chineseNumberSpaceSet;
    private boolean chineseAlignSet;
    private boolean formatChanged;

    /**
     * Returns the stored code unchanged; callers check isAlignSet to learn whether it is meant to
     * be applied.
     */
    public int getAlign() {
        return align;
    }

    /**
     * Writes only the value. For example, setAlign(2) followed by isAlignSet() still returns false
     * until markAlignSet(true) is called.
     */
    public void setAlign(int value) {
        align = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        level = value;
    }

    public float getLeftIndent() {
        return leftIndent;
    }

    /**
     * Writes the measured left indent only; leftIndentChars, the unit flag and the mixed mark keep
     * their old values.
     */
    public void setLeftIndent(float value) {
        leftIndent = value;
    }

    public float getLeftIndentChars() {
        return leftIndentChars;
    }

    public void setLeftIndentChars(float value) {
        leftIndentChars = value;
    }

    /**
     * Nothing in this class reads this flag. Callers use it to choose between getLeftIndent and
     * getLeftIndentChars.
     */
    public boolean isLeftIndentInChars() {
        return leftIndentInChars;
    }

    public void setLeftIndentInChars(boolean value) {
        leftIndentInChars = value;
    }

    /**
     * The mixed mark is separate from leftIndentSet, so an indent can be both mixed and marked, or
     * neither.
     */
    public boolean isLeftIndentMixed() {
        return leftIndentMixed;
    }

    public void setLeftIndentMixed(boolean value) {
        leftIndentMixed = value;
    }

    public float getRightIndent() {
        return rightIndent;
    }

    public void setRightIndent(float value) {
        rightIndent = value;
    }

    public float getRightIndentChars() {
        return rightIndentChars;
    }

    public void setRightIndentChars(float value) {
        rightIndentChars = value;
    }

    public boolean isRightIndentInChars() {
        return rightIndentInChars;
    }

    public void setRightIndentInChars(boolean value) {
        rightIndentInChars = value;
    }

    public boolean isRightIndentMixed() {
        return rightIndentMixed;
    }

    public void setRightIndentMixed(boolean value) {
        rightIndentMixed = value;
    }

    /**
     * The kind of special indent; its amount is read through getSpecialIndent or
     * getSpecialIndentChars, depending on isSpecialIndentInChars.
     */
    public int getSpecialIndentType() {
        return specialIndentType;
    }

    public void setSpecialIndentType(int value) {
        specialIndentType = value;
    }

    public float getSpecialIndent() {
        return specialIndent;
    }

    /**
     * Writes only the measured amount. Marking it goes through markSpecialIndentSet, which is
     * separate from the mark for the kind.
     */
    public void setSpecialIndent(float value) {
        specialIndent = value;
    }

    public float getSpecialIndentChars() {
        return specialIndentChars;
    }

    public void setSpecialIndentChars(float value) {
        specialIndentChars = value;
    }

    public boolean isSpecialIndentInChars() {
        return specialIndentInChars;
    }

    public void setSpecialIndentInChars(boolean value) {
        specialIndentInChars = value;
    }

    public boolean isSpecialIndentMixed() {
        return specialIndentMixed;
    }

    public void setSpecialIndentMixed(boolean value) {
        specialIndentMixed = value;
    }

    public float getBeforeSpace() {
        return beforeSpace;
    }

    public void setBeforeSpace(float value) {
        beforeSpace = value;
    }

    public float getBeforeSpaceChar() {
        return beforeSpaceChar;
    }

    public void setBeforeSpaceChar(float value) {
        beforeSpaceChar = value;
    }

    public boolean isBeforeSpaceByChar() {
        return beforeSpaceByChar;
    }

    public void setBeforeSpaceByChar(boolean value) {
        beforeSpaceByChar = value;
    }

    /**
     * The auto flag is stored beside the measured and line values. Setting it does not clear them,
     * so a caller that sets auto keeps whatever values were there before.
     */
    public boolean isBeforeSpaceAuto() {
        return beforeSpaceAuto;
    }

    public void setBeforeSpaceAuto(boolean value) {
        beforeSpaceAuto = value;
    }

    public float getAfterSpace() {
        return afterSpace;
    }

    public void setAfterSpace(float value) {
        afterSpace = value;
    }

    public float getAfterSpaceChar() {
        return afterSpaceChar;
    }

    public void setAfterSpaceChar(float value) {
        afterSpaceChar = value;
    }

    public boolean isAfterSpaceByChar() {
        return afterSpaceByChar;
    }

    public void setAfterSpaceByChar(boolean value) {
        afterSpaceByChar = value;
    }

    public boolean isAfterSpaceAuto() {
        return afterSpaceAuto;
    }

    public void setAfterSpaceAuto(boolean value) {
        afterSpaceAuto = value;
    }

    public int getLineSpaceType() {
        return lineSpaceType;
    }

    /**
     * Writes the rule alone; applying it requires markLineSpaceSet, which also marks the value.
     */
    public void setLineSpaceType(int value) {
        lineSpaceType = value;
    }

    public float getLineSpaceValue() {
        return lineSpaceValue;
    }

    public void setLineSpaceValue(float value) {
        lineSpaceValue = value;
    }

    public byte getDirection() {
        return direction;
    }

    /**
     * Direction is kept as a byte like the switches, but it is marked through directionSet.
     */
    public void setDirection(byte value) {
        direction = value;
    }

    public int getChineseAlign() {
        return chineseAlign;
    }

    public void setChineseAlign(int value) {
        chineseAlign = value;
    }

    /**
     * The first of the byte switch accessors. Each getter returns the stored byte as given, so a
     * value outside 0 to 2 passes through unchanged.
     */
    public byte getRightIndentGrid() {
        return rightIndentGrid;
    }

    public void setRightIndentGrid(byte value) {
        rightIndentGrid = value;
    }

    public byte getNoSpace() {
        return noSpace;
    }

    public void setNoSpace(byte value) {
        noSpace = value;
    }

    public byte getSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(byte value) {
        snapToGrid = value;
    }

    public byte getIsolated() {
        return isolated;
    }

    public void setIsolated(byte value) {
        isolated = value;
    }

    public byte getNoNewPage() {
        return noNewPage;
    }

    public void setNoNewPage(byte value) {
        noNewPage = value;
    }

    public byte getNewPageBefore() {
        return newPageBefore;
    }

    public void setNewPageBefore(byte value) {
        newPageBefore = value;
    }

    public byte getKeepWithNext() {
        return keepWithNext;
    }

    public void setKeepWithNext(byte value) {
        keepWithNext = value;
    }

    public byte getNoLineNumber() {
        return noLineNumber;
    }

    public void setNoLineNumber(byte value) {
        noLineNumber = value;
    }

    public byte getNoHyphenation() {
        return noHyphenation;
    }

    public void setNoHyphenation(byte value) {
        noHyphenation = value;
    }

    public byte getControlStartEnd() {
        return controlStartEnd;
    }

    public void setControlStartEnd(byte value) {
        controlStartEnd = value;
    }

    public byte getEnglishWrap() {
        return englishWrap;
    }

    public void setEnglishWrap(byte value) {
        englishWrap = value;
    }

    public byte getPunctuationOverflow() {
        return punctuationOverflow;
    }

    public void setPunctuationOverflow(byte value) {
        punctuationOverflow = value;
    }

    public byte getLineStartCompress() {
        return lineStartCompress;
    }

    public void setLineStartCompress(byte value) {
        lineStartCompress = value;
    }

    public byte getChineseEnglishSpace() {
        return chineseEnglishSpace;
    }

    public void setChineseEnglishSpace(byte value) {
        chineseEnglishSpace = value;
    }

    public byte getChineseNumberSpace() {
        return chineseNumberSpace;
    }

    public void setChineseNumberSpace(byte value) {
        chineseNumberSpace = value;
    }

    /**
     * Reports only whether alignment is to be applied, never whether the stored code differs from
     * another paragraph's.
     */
    public boolean isAlignSet() {
        return alignSet;
    }

    /**
     * Passing false unmarks alignment again without resetting the stored code, so a later
     * markAlignSet(true) applies that old code once more.
     */
    public void markAlignSet(boolean set) {
        alignSet = set;
    }

    public boolean isLevelSet() {
        return levelSet;
    }

    public void markLevelSet(boolean set) {
        levelSet = set;
    }

    public boolean isLeftIndentSet() {
        return leftIndentSet;
    }

    public void markLeftIndentSet(boolean set) {
        leftIndentSet = set;
    }

    public boolean isRightIndentSet() {
        return rightIndentSet;
    }

    public void markRightIndentSet(boolean set) {
        rightIndentSet = set;
    }

    public boolean isSpecialIndentTypeSet() {
        return specialIndentTypeSet;
    }

    public void markSpecialIndentTypeSet(boolean set) {
        specialIndentTypeSet = set;
    }

    public boolean isSpecialIndentSet() {
        return specialIndentSet;
    }

    public void markSpecialIndentSet(boolean set) {
        specialIndentSet = set;
    }

    public boolean isBeforeSpaceSet() {
        return beforeSpaceSet;
    }

    public void markBeforeSpaceSet(boolean set) {
        beforeSpaceSet = set;
    }

    public boolean isAfterSpaceSet() {
        return afterSpaceSet;
    }

    public void markAfterSpaceSet(boolean set) {
        afterSpaceSet = set;
    }

    /**
     * Always equals isLineSpaceValueSet, since markLineSpaceSet is the only writer of either mark.
     */
    public boolean isLineSpaceTypeSet() {
        return lineSpaceTypeSet;
    }

    public boolean isLineSpaceValueSet() {
        return lineSpaceValueSet;
    }

    public boolean isRightIndentGridSet() {
        return rightIndentGridSet;
    }

    public boolean isNoSpaceSet() {
        return noSpaceSet;
    }

    public void markNoSpaceSet(boolean set) {
        noSpaceSet = set;
    }

    public boolean isSnapToGridSet() {
        return snapToGridSet;
    }

    public void markSnapToGridSet(boolean set) {
        snapToGridSet = set;
    }

    public boolean isDirectionSet() {
        return directionSet;
    }

    public void markDirectionSet(boolean set) {
        directionSet = set;
    }

    public boolean isIsolatedSet() {
        return isolatedSet;
    }

    public void markIsolatedSet(boolean set) {
        isolatedSet = set;
    }

    public boolean isNoNewPageSet() {
        return noNewPageSet;
    }

    public void markNoNewPageSet(boolean set) {
        noNewPageSet = set;
    }

    public boolean isKeepWithNextSet() {
        return keepWithNextSet;
    }

    public void markKeepWithNextSet(boolean set) {
        keepWithNextSet = set;
    }

    public boolean isNewPageBeforeSet() {
        return newPageBeforeSet;
    }

    public void markNewPageBeforeSet(boolean set) {
        newPageBeforeSet = set;
    }

    public boolean isNoLineNumberSet() {
        return noLineNumberSet;
    }

    public void markNoLineNumberSet(boolean set) {
        noLineNumberSet = set;
    }

    public boolean isNoHyphenationSet() {
        return noHyphenationSet;
    }

    public void markNoHyphenationSet(boolean set) {
        noHyphenationSet = set;
    }

    public boolean isControlStartEndSet() {
        return controlStartEndSet;
    }

    public void markControlStartEndSet(boolean set) {
        controlStartEndSet = set;
    }

    public boolean isEnglishWrapSet() {
        return englishWrapSet;
    }

    public void markEnglishWrapSet(boolean set) {
        englishWrapSet = set;
    }

    public boolean isPunctuationOverflowSet() {
        return punctuationOverflowSet;
    }

    public void markPunctuationOverflowSet(boolean set) {
        punctuationOverflowSet = set;
    }

    public boolean isLineStartCompressSet() {
        return lineStartCompressSet;
    }

    public void markLineStartCompressSet(boolean set) {
        lineStartCompressSet = set;
    }

    public boolean isChineseEnglishSpaceSet() {
        return chineseEnglishSpaceSet;
    }

    public void markChineseEnglishSpaceSet(boolean set) {
        chineseEnglishSpaceSet = set;
    }

    public boolean isChineseNumberSpaceSet() {
        return chineseNumberSpaceSet;
    }

    public void markChineseNumberSpaceSet(boolean set) {
        chineseNumberSpaceSet = set;
    }

    /**
     * Chinese alignment has its own mark, separate from alignSet, so the two alignments can be
     * applied independently.
     */
    public boolean isChineseAlignSet() {
        return chineseAlignSet;
    }

    public void markChineseAlignSet(boolean set) {
        chineseAlignSet = set;
    }

    /** Marks the line spacing, its rule and its value, to be applied (one style key holds both). */
    public void markLineSpaceSet(boolean set) {
        // Both marks are written from the same argument. For example, markLineSpaceSet(true) makes
        // isLineSpaceTypeSet and isLineSpaceValueSet both true, and markLineSpaceSet(false) clears
        // both, so rule and value are never applied one without the other.
        lineSpaceTypeSet = set;
        lineSpaceValueSet = set;
    }

    public void setFormatChanged(boolean changed) {
        formatChanged = changed;
    }
}
