package emo.simpletext.model;

import emo.doors.EHashtable;
import emo.doors.info.SheetOptions;
import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import java.util.ArrayList;

/**
 * Reads character, paragraph and document attributes out of the packed short[] attribute tables of
 * a Document2. Each table is a run of (key, high, low) triples, and ShortTableSearch.packPair
 * turns the last two into one int. A negative or Integer.MIN_VALUE result from the lookups is
 * treated below as an absent value.
 */
public class STAttrStyleManager {

    protected Document2 doors;
    protected int editorType;


    public float getUnitedCharFontSize(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return getUnitedCharFontSize(attrs);
    }

    /**
     * The stored size is scaled by 1000, so 10500 gives 10.5f.
     */
    public float getUnitedCharFontSize(short[] attrs) {
        int value = getAttribute(attrs, -276);

        return value / 1000f;
    }

    /**
     * The stored zoom is a percentage, so 150 gives 1.5f.
     */
    public float getUnitedCharZoom(AttributeSet2 set) {
        int value = getAttribute(set, -275);

        return value / 100f;
    }

    public String getUnitedLatinFontName(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return getUnitedLatinFontName(attrs);
    }

    public String getUnitedLatinFontName(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, 110);

        // A negative index means no united name is stored, so the name is taken from the Latin
        // font attribute instead.
        if (value < 0) {
            return getLatinName(one, two);
        }

        return (String) getObject(536870972, value);
    }

    public String getUnitedLatinFontName(short[] attrs) {
        int value = getAttribute(attrs, 110);

        // A negative index means no united name is stored, so the name is taken from the Latin
        // font attribute instead.
        if (value < 0) {
            return getLatinName(attrs);
        }

        return (String) getObject(536870972, value);
    }

    public String getUnitedText(AttributeSet2 set) {
        int value = getAttribute(set, -6);

        return value < 0 ? null : (String) getObject(536870966, value);
    }

    /**
     * Style indices below zero are skipped. The result is null when the aux sheet has no style
     * table at (50, 0).
     */
    public String[] getUsingStyleNames() {
        rongcuo1();
        int[] styles = (int[]) getData(doors.getAuxSheet(),
                50, 1);
        // When no list is stored, {0} is written back to the aux sheet, so later calls see the
        // same default.
        if (styles == null) {
            styles = new int[] { 0 };
            SheetDataUtil.setSheetData(doors, doors.getAuxSheet(), 50, 1,
                    styles);
        }
        String[] style = (String[]) getData(doors.getAuxSheet(),
                50, 0);
        if (style == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < styles.length; i++) {
            if (styles[i] >= 0)
                list.add(getStyleName(styles[i]));
        }
        String[] styleNames = new String[list.size()];
        list.toArray(styleNames);
        return styleNames;
    }

    /**
     * Returns null when the aux sheet has no style table at (50, 0). This holds even on a call
     * that has just written the default list to the sys sheet.
     */
    public String[] getValidStyleNames() {
        String[] nameArray = null;
        rongcuo();
        int[] styles = (int[]) getData(doors.getSysSheet(),
                19, 4);
        // When no list is stored, {0, 10} is written back to the sys sheet before use.
        if (styles == null) {
            styles = new int[] { 0, 10 };
            setWPSheetData(doors, doors.getSysSheet(), 19,
                    4, styles);
        }
        String[] style = (String[]) getData(doors.getAuxSheet(),
                50, 0);
        if (style == null) {
            return null;
        }

        int length = styles.length;
        String[] names = new String[length];
        int nullCount = 0;
        for (int i = 0; i < styles.length; i++) {
            names[i] = getStyleName(styles[i]);
            if (names[i] == null) {
                nullCount++;
            }
        }
        // Indices whose name lookup gives null are dropped. For example, {0, 10} where index 10
        // has no name yields one name. When none are null, the original array is returned without
        // a copy.
        if (nullCount > 0) {
            nameArray = new String[length - nullCount];
            int n = 0;
            for (int i = 0; i < length; i++) {
                if (names[i] != null) {
                    nameArray[n] = names[i];
                    n++;
                }
            }
        }

        return nameArray != null ? nameArray : names;
    }

    public EHashtable getVaribale(AttributeSet2 set) {
        int value = getAttribute(set, 192);

        return value < 0 ? null : (EHashtable) getObject(536870985, value);
    }

    public int getVolumePageCount(AttributeSet2 set) {
        return getAttribute(set, -37);
    }

    public float[] getWillDeletedTabset(AttributeSet2 set) {
        int value = getAttribute(set, 104);

        return value < 0 ? null : (float[]) getObject(536870968, value);
    }

    public int getZoomFont() {
        return 1;
    }

    public int hasEmphasisMark(AttributeSet2 set) {
        return getAttribute(set, -279);
    }

    public int hasEmphasisMark(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -279);
    }

    public int hasEmphasisMark(short[] one, short[] two, boolean isEqual) {
        return getAttribute(one, two, -279, isEqual);
    }

    public boolean hasLineNumber(AttributeSet2 attr) {
        int value = getAttribute(attr, -351);

        return value == 1;
    }

    public boolean isAddNoSpaceForShift(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAddNoSpaceForShift(attrs);
    }

    /**
     * Key -318 is one bit set shared by the methods below: 0x1 start/end char control, 0x2 English
     * new line in word, 0x4 punctuation overflow, 0x8 line-start compress, 0x10 Chinese-English
     * space, 0x20 Chinese-number space. Key -56 and key -396 are tested the same way, each with
     * its own bit.
     */
    public boolean isAddNoSpaceForShift(short[] attrs) {
        int value = getAttribute(attrs, -56);

        return (value & 0x1) == 0x1;
    }

    public boolean isAdjustEnglishPunctuationSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAdjustEnglishPunctuationSpace(attrs);
    }

    public boolean isAdjustEnglishPunctuationSpace(short[] attrs) {
        int value = getAttribute(attrs, -396, 8);

        return (value & 0x1) == 0x1;
    }

    public boolean isAllowEnglishNewLineInWord(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowEnglishNewLineInWord(attrs);
    }

    public boolean isAllowEnglishNewLineInWord(short[] attrs) {
        int value = getAttribute(attrs, -318, 128);

        return (value & 0x2) == 0x2;
    }

    public boolean isAllowLineStartPuncuationCompress(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowLineStartPuncuationCompress(attrs);
    }

    public boolean isAllowLineStartPuncuationCompress(short[] attrs) {
        int value = getAttribute(attrs, -318, 512);

        return (value & 0x8) == 0x8;
    }

    public boolean isAllowMultipage() {
        return false;
    }

    public boolean isAllowPunctuationOverflow(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowPunctuationOverflow(attrs);
    }

    public boolean isAllowPunctuationOverflow(short[] attrs) {
        int value = getAttribute(attrs, -318, 256);

        return (value & 4) == 4;
    }

    public boolean isAutoFitChineseEnglishSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAutoFitChineseEnglishSpace(attrs);
    }

    public boolean isAutoFitChineseEnglishSpace(short[] attrs) {
        int value = getAttribute(attrs, -318, 1024);

        return (value & 0x10) == 0x10;
    }

    public boolean isAutoFitChineseNumberSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAutoFitChineseNumberSpace(attrs);
    }

    public boolean isAutoFitChineseNumberSpace(short[] attrs) {
        int value = getAttribute(attrs, -318, 2048);

        return (value & 0x20) == 0x20;
    }

    public boolean isAutoFitRightIndentToGrid(AttributeSet2 attr) {
        int value = getAttribute(attr, -320, 16);

        return (value & 0x2) == 0x2;
    }

    /**
     * Any non-negative lookup counts as present, including 0.
     */
    public boolean isAutoshape(AttributeSet2 set) {
        return getOtherAttribute(set, 32732) >= 0;
    }

    public boolean isBold(AttributeSet2 set) {
        int value = getAttribute(set, -306);

        return (value & 1) == 1;
    }

    public boolean isBold(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -306);
        return (value & 1) == 1;
    }

    public boolean isBold(short[] one, short[] two, boolean isEqual) {
        int value = getAttribute(one, two, -306, isEqual);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 set) {
        int value = getAttribute(set, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 one, AttributeSet2 two) {
        return (getAttribute(one, two, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(short[] one, short[] two, boolean isEqual) {
        int value = getAttribute(one, two, -284, isEqual);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexTextForView(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexTextForView(AttributeSet2 one, AttributeSet2 two, boolean f) {
        int value = getAttribute(one, two, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldForView(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -306);

        return (value & 1) == 1;
    }

    public boolean isBoldForView(AttributeSet2 one, AttributeSet2 two, boolean f) {
        int value = getAttribute(one, two, -306);

        return (value & 1) == 1;
    }

    public boolean isCharSnapToGrid(AttributeSet2 one) {
        return getAttribute(one, -289) == 1;
    }

    public boolean isCharSnapToGrid(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -289) == 1;
    }

    public boolean isCircledChar(AttributeSet2 attr) {
        int value = getAttribute(attr, -278);

        return value == 1;
    }

    public boolean isCommentHidden(AttributeSet2 set) {
        int value = getAttribute(set, -141);

        return value == 1;
    }

    /**
     * True when every triple in attrSet matches the value resolved from c and p. An empty attrSet
     * is always contained. Keys in the list below are compared by attribute type, and any
     * compareAttr result of 0 or more is accepted. Every other key must match the packed pair
     * exactly.
     */
    public boolean isContain(AttributeSet2 c,
                             AttributeSet2 p,
                             ESimpleAttributeSet attrSet) {
        short[] attrs = attrSet.getAttributes(doors);
        short[] cAttrs = c.getAttributes(doors);
        short[] pAttrs = p.getAttributes(doors);
        for (int i = 0; i < attrs.length; i += 3) {
            short attr = attrs[i];
            int packPair = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
            int value = getAttribute(cAttrs, pAttrs, attr);
            // these attributes are compared according to their type instead of by plain value
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                int result = AttributeUtil.compareAttr(value, packPair, AttributeUtil.getAttrType(attr));
                if (result < 0) {
                    return false;
                }
            } else if (value != packPair) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same check as the three-set form, but values are read from p alone.
     */
    public boolean isContain(AttributeSet2 p,
                             ESimpleAttributeSet attrSet) {
        short[] attrs = attrSet.getAttributes(doors);
        short[] pAttrs = p.getAttributes(doors);
        for (int i = 0; i < attrs.length; i += 3) {
            short attr = attrs[i];
            int packPair = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
            int value = getAttribute(pAttrs, attr);
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                int result = AttributeUtil.compareAttr(value, packPair, AttributeUtil.getAttrType(attr));
                if (result < 0) {
                    return false;
                }
            } else if (value != packPair) {
                return false;
            }
        }

        return true;
    }

    public boolean isControlStartEndChar(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isControlStartEndChar(attrs);
    }

    public boolean isControlStartEndChar(short[] attrs) {
        int value = getAttribute(attrs, -318, 64);

        return (value & 0x1) == 0x1;
    }

    public boolean isDocAddUnderlineForEndSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocAddUnderlineForEndSpace(attrs);
    }

    public boolean isDocAddUnderlineForEndSpace(short[] attrs) {
        return getAttribute(attrs, -1) == 1;
    }

    public boolean isDocCharCountHeaderFooter(AttributeSet2 set) {
        return getAttribute(set, -367) == 1;
    }

    public boolean isDocCharFater(AttributeSet2 c) {
        short[] attrs = c.getAttributes(doors);

        return isDocCharFater(attrs);
    }

    public boolean isDocCharFater(short[] attrs) {
        return getAttribute(attrs, -368) == 1;
    }

    public boolean isDocFC(AttributeSet2 set) {
        return getAttribute(set, -169) == 1;
    }

    public boolean isDocFullAngleHalfAngle(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocFullAngleHalfAngle(attrs);
    }

    public boolean isDocFullAngleHalfAngle(short[] attrs) {
        return getAttribute(attrs, -372) == 1;
    }

    public boolean isDocHideSpace(AttributeSet2 set) {
        return getAttribute(set, -476) == 1;
    }

    public boolean isDocNotAddTabsetForHanging(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotAddTabsetForHanging(attrs);
    }

    public boolean isDocNotAddTabsetForHanging(short[] attrs) {
        return getAttribute(attrs, -376) == 1;
    }

    public boolean isDocNotAllowTableCrossPage(AttributeSet2 set) {
        if (set == null) {
            //  set 为 null 时取默认值
            return AttributeUtil.getDefaultAttr(-68, editorType) == 1;
        }

        return getAttribute(set, -68) == 1;
    }

    public boolean isDocNotChangeTableRowHeightToGrid(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotChangeTableRowHeightToGrid(attrs);
    }

    public boolean isDocNotChangeTableRowHeightToGrid(short[] attrs) {
        return getAttribute(attrs, -373) == 1;
    }

    public boolean isDocNotUseHanging(AttributeSet2 set) {
        // Integer.MIN_VALUE from getAttr marks a missing entry here, and a missing entry reads as
        // false.
        int value = getAttr(set.getAttributes(doors), -634);

        return value != Integer.MIN_VALUE && value == 1;
    }

    public boolean isDocNotUseHtmlParaAutoSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotUseHtmlParaAutoSpace(attrs);
    }

    public boolean isDocNotUseHtmlParaAutoSpace(short[] attrs) {
        return getAttribute(attrs, -374) == 1;
    }

    public boolean isDocShowAll(AttributeSet2 set) {
        if (set == null) {
            //  set 为 null 时取默认值
            return AttributeUtil.getDefaultAttr(-461, editorType) == 1;
        }

        return getAttribute(set, -461) == 1;
    }

    public boolean isDocShowBackground(AttributeSet2 c) {
        short[] attrs = c.getAttributes(doors);

        return isDocShowBackground(attrs);
    }

    public boolean isDocShowBackground(short[] attrs) {
        if (attrs == null) {
            //  attrs 为 null 时取默认值
            return AttributeUtil.getDefaultAttr(-65, editorType) == 1;
        }

        return getAttribute(attrs, -65) == 1;
    }

    public boolean isDocShowConnectCHar(AttributeSet2 set) {
        return getAttribute(set, -463) == 1;
    }

    public boolean isDocShowEnter(AttributeSet2 set) {
        return getAttribute(set, -462) == 1;
    }

    public boolean isDocShowFormat(AttributeSet2 set) {
        return getAttribute(set, -366) == 1;
    }

    /**
     * Only a Document2 consults the track-changes option. Every other set reports false.
     */
    public boolean isDocShowHidden(AttributeSet2 c) {
        if (c instanceof Document2) {
            return SheetOptions.isTrackChanges();
        }

        return false;
    }

    public boolean isDocShowSeperateChar(AttributeSet2 set) {
        return getAttribute(set, -465) == 1;
    }

    public boolean isDocShowSpace(AttributeSet2 set) {
        return getAttribute(set, -464) == 1;
    }

    public boolean isDocShowTabset(AttributeSet2 set) {
        return getAttribute(set, -467) == 1;
    }

    public boolean isDocSnapToTableRow(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocSnapToTableRow(attrs);
    }

    public boolean isDocSnapToTableRow(short[] attrs) {
        return getAttribute(attrs, -375) == 1;
    }

    public boolean isDocSplitPgBrkAndParaMark(AttributeSet2 attr) {
        // Unlike isDocNotUseHanging, a missing entry (Integer.MIN_VALUE) reads as true.
        int value = getAttr(attr.getAttributes(doors), -628);

        return value == Integer.MIN_VALUE || value == 1;
    }

    public boolean isDocUsePuncOver2003(AttributeSet2 attr) {
        // A missing entry (Integer.MIN_VALUE) reads as true.
        int value = getAttr(attr.getAttributes(doors), -627);

        return value == Integer.MIN_VALUE || value == 1;
    }

    /**
     * Key -296 is a bit set: 4 marks emboss and 8 marks engrave.
     */
    public boolean isEmboss(AttributeSet2 one) {
        int value = getAttribute(one, -296);

        return (value & 4) == 4;
    }

    public boolean isEmboss(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -296);

        return (value & 4) == 4;
    }

    public boolean isEngrave(AttributeSet2 one) {
        int value = getAttribute(one, -296);

        return (value & 8) == 8;
    }

    public boolean isEngrave(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -296);

        return (value & 8) == 8;
    }

    /**
     * Compares the raw triples in their stored order, so the same keys in a different order
     * compare as unequal. An identical reference, including two nulls, is equal before any table
     * is read.
     */
    public boolean isEqual(AttributeSet2 one, AttributeSet2 two) {
        if (one == two) {
            return true;
        }
        if (one instanceof Element2 && two instanceof Element2) {
            //	两个元素按属性集 id 比较
            return ((Element2)one).getAttrsID() == ((Element2)two).getAttrsID();
        } else if (one instanceof ESimpleAttributeSet
                && two instanceof ESimpleAttributeSet) {
            return AttributeUtil.isSameSet((ESimpleAttributeSet) one,
                    (ESimpleAttributeSet) two);
        }
        // For a mixed Element2/ESimpleAttributeSet pair, attrs1 is always the Element2 side. In
        // every other case attrs1 comes from two. Only attrs1 may carry the skipped leading key-0
        // triple.
        short[] attrs1, attrs2;
        if (one instanceof Element2 && two instanceof ESimpleAttributeSet) {
            attrs1 = one.getAttributes(doors);
            attrs2 = two.getAttributes(doors);
        } else {
            attrs1 = two.getAttributes(doors);
            attrs2 = one.getAttributes(doors);
        }
        // Two empty tables are equal. If only one is empty, they are not equal.
        if (attrs1.length == attrs2.length && attrs1.length == 0) {
            return true;
        } else if (attrs1.length == 0 || attrs2.length == 0) {
            return false;
        }
        // a leading entry with key 0 is skipped
        int start = 0;
        if (attrs1[0] == 0) {
            start = 3;
        }
        // After the skip, both tables must hold the same number of triples. For example, 9 shorts
        // starting with key 0 match 6 shorts.
        if (attrs1.length != attrs2.length + start) {
            return false;
        }
        for (int i = start; i < attrs1.length; i += 3) {
            int pos = i - start;
            if (attrs1[i] != attrs2[pos]) {
                return false;
            }
            short attr = attrs1[i];
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                // This is stricter than isContain: only a compareAttr result of exactly 1 counts
                // as equal here.
                int result = AttributeUtil.compareAttr(ShortTableSearch
                        .packPair(attrs1[i + 1], attrs1[i + 2]), ShortTableSearch
                        .packPair(attrs2[pos + 1], attrs2[pos + 2]),
                        AttributeUtil.getAttrType(attr));
                if (result != 1) {
                    return false;
                }
            } else if (attrs1[i + 1] != attrs2[pos + 1]
                    || attrs1[i + 2] != attrs2[pos + 2]) {
                return false;
            }
        }

        return true;
    }

    public boolean isFarEastScript(AttributeSet2 c) {
        return getAttribute(c, -58) == 1;
    }

    public boolean isFarEastScript(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -58) == 1;
    }

    public boolean isFarEastScript(short[] one, short[] two, boolean f) {
        return getAttribute(one, two, -58, f) == 1;
    }

    public boolean isField(AttributeSet2 set) {
        // Key 16043 holds field flags: bit 1 marks a field and bit 2 marks a hidden field.
        return (getOtherAttribute(set, 16043, 4) & 1) == 1;
    }

    public boolean isFieldHidden(AttributeSet2 set) {
        return (getOtherAttribute(set, 16043, 8) & 2) == 2;
    }

    public boolean isFieldSpecialHidden(AttributeSet2 set) {
        return getAttribute(set, -273) == 1;
    }

    public boolean isFirstCharCustom(AttributeSet2 set) {
        int value = getAttribute(set, -396, 32);

        return (value & 0x4) == 0x4;
    }

    public boolean isGridUseMargin(AttributeSet2 set) {
        return getAttribute(set, -402) == 1;
    }

}
