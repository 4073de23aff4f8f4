package emo.simpletext.model;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.ObjectOps;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.simpletext.view.CharAttrs;
import java.util.ArrayList;
import java.util.Hashtable;

public class STAttrStyleManager {
    protected CharAttrs defaultFontAttrs;
    protected Document2 doors;
    protected int editorType;

    public CharAttrs getCharFontAttrsForView(AttrFilter filter, AttributeSet aset, AttributeSet parentAset, short[] style) {
        short[] attrs = aset.getAttributes(doors);
        short[] parentAttrs = parentAset.getAttributes(doors);
        if (attrs == null) {
            // A set with no attribute array gets a fresh default object, and that object is not
            // cached.
            return new CharAttrs();
        }

        // text without own attributes shares one cached result
        boolean useCache = attrs.length == 0 && getAttr(parentAttrs, 0) == 0 && style == null;
        // Only attribute-less text with no style reaches this cache, and every hit returns the
        // same CharAttrs instance, so a caller that changes the result changes it for every later
        // hit.
        if (useCache && defaultFontAttrs != null) {
            return defaultFontAttrs;
        }

        if (aset == null || parentAset == null) {
            return defaultFontAttrs;
        }

        HyperLink hyperLink = getHyperLink(aset);
        // Each lookup below takes the clicked state of a hyperlink, and text outside a hyperlink
        // counts as not clicked.
        boolean isHyperLink = hyperLink != null ? hyperLink.isClick() : false;
        CharAttrs sct = new CharAttrs();
        int flag = filter.strikeType ? getStrikeType(attrs, parentAttrs, isHyperLink) : AttrHelper.getDocDefault(-298, editorType, doors);
        // Any value other than 1 or 2 becomes 0, so unknown stored values draw as plain text.
        sct.strikeType = (byte) ((flag == 1) ? 1 : ((flag == 2) ? 2 : 0));
        flag = filter.scriptType ? getScriptType(attrs, parentAttrs, isHyperLink) : AttrHelper.getDocDefault(-297, editorType, doors);
        sct.scriptType = (byte) ((flag == 1) ? 1 : ((flag == 2) ? 2 : 0));
        flag = filter.decorateStyle ? getDecorateType(attrs, parentAttrs, isHyperLink) : AttrHelper.getDocDefault(-296, editorType, doors);
        // Maps the raw decorate value to a view style: 2 or 3 give 1, 4 gives 2, 8 gives 3, and
        // anything else gives 0.
        sct.decorateStyle = (byte) ((flag == 2 || flag == 3) ? 1 : ((flag == 4) ? 2 : ((flag == 8) ? 3 : 0)));
        // With filter.decorated off, flag still holds the decorate value from the step above, so
        // that step must stay first. Values 1 and 3 mean decorated, and 3 also sets decorateStyle
        // to 1.
        flag = filter.decorated ? getDecorateType(attrs, parentAttrs, isHyperLink) : flag;
        sct.decorated = (flag == 1 || flag == 3) ? true : false;
        flag = filter.capsType ? getCapsType(attrs, parentAttrs, isHyperLink) : AttrHelper.getDocDefault(-295, editorType, doors);
        sct.capsType = (byte) ((flag == 2) ? 2 : ((flag == 1) ? 1 : 0));

        sct.hidden = filter.hidden ? isHidden(attrs, parentAttrs, isHyperLink) : AttrHelper.getDocDefault(-294, editorType, doors) == 1 ? true : false;

        // In the default for 16043, bit value 2 gives fieldHidden and bit value 1 gives inField.
        sct.fieldHidden = filter.fieldHidden ? isFieldHidden(aset) : (AttrHelper.getDefault(16043, editorType) & 2) == 2 ? true : false;

        sct.inField = filter.inField ? isField(aset) : (AttrHelper.getDefault(16043, editorType) & 1) == 1 ? true : false;

        if (filter.target) {
            // hasTarget is only written when the filter asks for it; otherwise it keeps the
            // CharAttrs default.
            sct.hasTarget = getTarget(aset) != 0 ? true : false;
        }

        sct.underlineType = filter.underlineType ? (byte) getUnderlineType(attrs, parentAttrs, isHyperLink) : (byte) AttrHelper.getDefault(-301, editorType);
        sct.underlineColor = filter.underlineColor ? getUnderlineColorForView(attrs, parentAttrs, isHyperLink) : ObjectOps.createColor(0, 0, 0);
        sct.charZoom = filter.charZoom ? getCharZoom(attrs, parentAttrs, isHyperLink) : ((float) AttrHelper.getDefault(-290, editorType)) / 100;

        // Stored in hundredths and scaled for the view, so 250 gives 2.5 * Units.scale.
        sct.charSpace = (filter.charSpace ? getAttribute(attrs, parentAttrs, -293, isHyperLink) : AttrHelper.getDefault(-293, editorType)) / 100f * Units.scale;

        sct.charPosition = (filter.charPosition ? getAttribute(attrs, parentAttrs, -292, isHyperLink) : AttrHelper.getDefault(-292, editorType)) / 100f * Units.scale;

        float fs = filter.fontSize
            ? getFontSize(attrs, parentAttrs, isHyperLink)
            : AttrHelper.getDefault(-304, editorType) / 100f;
        // The clamp runs before autoSpaceApplied is computed, so that check sees the limited size.
        fs = (filter.limitFontSize && fs > filter.maxFontSize) ? filter.maxFontSize : fs;

        // When filter.autoSpace is set, the result is forced true without a lookup; otherwise only
        // a stored 1 counts.
        sct.autoSpace = filter.autoSpace ? true : getAttribute(attrs, parentAttrs, -289, isHyperLink) == 1;
        sct.autoSpaceFontSize = filter.autoSpaceFontSize ? getAutoSpaceFontSize(attrs, parentAttrs, isHyperLink) : AttrHelper.getDefault(-288, editorType) / 100f;
        // Needs a positive threshold no larger than the font size; a threshold of 10.5 with size
        // 12 applies, and a threshold of 0 never does.
        sct.autoSpaceApplied = (sct.autoSpaceFontSize <= fs && sct.autoSpaceFontSize > 0) ? true : false;

        sct.emphasisMark = filter.emphasisMark ? hasEmphasisMark(attrs, parentAttrs, isHyperLink) : AttrHelper.getDefault(-279, editorType);
        // The cache is filled only on the same condition that allows reading it, so a result built
        // from real attributes never replaces it.
        if (useCache) {
            defaultFontAttrs = sct;
        }
        return sct;
    }

    public float getCharPosition(AttributeSet aset) {
        // Only the magnitude is returned, and getCharPositionType reports the sign: -300 gives 3.0
        // here and type 2.
        return Math.abs(getAttribute(aset, -292) / 100f);
    }

    public float getCharPosition(AttributeSet aset, AttributeSet parentAset) {
        return Math.abs(getAttribute(aset, parentAset, -292) / 100f);
    }

    public int getCharPositionType(AttributeSet aset) {
        // 0 means no offset, 1 means a positive value and 2 means a negative one.
        int pos = getAttribute(aset, -292);
        if (pos == 0) {
            return 0;
        } else if (pos > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getCharPositionType(AttributeSet aSet, AttributeSet pSet) {
        int pos = getAttribute(aSet, pSet, -292);
        if (pos == 0) {
            return 0;
        } else if (pos > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public short[] getCharShading(AttributeSet aset) {
        short[] attrs = aset.getAttributes(doors);
        return getCharShading(attrs);
    }

    public short[] getCharShading(AttributeSet attr_set, AttributeSet attr_set1) {
        int index = getAttribute(attr_set, attr_set1, 62);
        // A negative index means no shading entry, and the result is null rather than an array.
        return index >= 0 ? getLib().getAttrArray(0x10000017, index) : null;
    }

    public short[] getCharShading(short[] attrs) {
        int index = getAttribute(attrs, 62);

        return index >= 0 ? getLib().getAttrArray(0x10000017, index) : null;
    }

    public short[] getCharShading(short[] attrs, short[] pattrs, boolean b) {

        int index = getAttribute(attrs, pattrs, 62, b);

        return index >= 0 ? getLib().getAttrArray(0x10000017, index) : null;
    }

    public float getCharSpace(AttributeSet aset) {
        return Math.abs(getAttribute(aset, -293) / 100f);
    }

    public float getCharSpace(AttributeSet aset, AttributeSet parentAset) {
        return Math.abs(getAttribute(aset, parentAset, -293) / 100f);
    }

    public int getCharSpaceType(AttributeSet aset) {
        int space = getAttribute(aset, -293);
        if (space == 0) {
            return 0;
        } else if (space > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getCharSpaceType(AttributeSet aSet, AttributeSet pSet) {
        int space = getAttribute(aSet, pSet, -293);
        if (space == 0) {
            return 0;
        } else if (space > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public float getCharZoom(AttributeSet aset) {
        // Stored in hundredths, so 100 gives a zoom of 1.0.
        return (float) getAttribute(aset, -290) / 100;
    }

    public float getCharZoom(AttributeSet attr_set, AttributeSet attr_set1) {
        return (float) getAttribute(attr_set, attr_set1, -290) / 100;
    }

    public float getCharZoom(short[] attrs, short[] pattrs, boolean b) {
        return (float) getAttribute(attrs, pattrs, -290, b) / 100;
    }

    public final int[] getChildren(AttributeSet aset) {
        // The children id sits in the other-attribute set, and a negative id means there are none.
        int id = getAttribute(aset.getOtherAttr(), 16526);
        if (id < 0) {
            return null;
        }
        int[] children = (int[]) doors.getAuxSheet().getCellObject(77, id);
        if (children == null || children.length == 0) {
            return null;
        }
        // Returns a copy so callers cannot change the array held in the aux sheet. An empty list
        // is reported as null, the same as a missing one.
        return children.clone();
    }

    public int getChineseAlignType(AttributeSet aset) {
        short[] attr = aset.getAttributes(doors);
        return getChineseAlignType(attr);
    }

    public int getChineseAlignType(short[] attr) {
        return getAttribute(attr, -317);
    }

    public String getCircle(AttributeSet aset) {
        int id = getAttribute(aset, 152);
        if (id < 0) {
            return null;
        }
        String str = (String) getObject(0x20000036, id);
        // A stored empty string comes back as a single space, and a missing entry stays null.
        return str != null && str.length() == 0 ? " " : str;
    }

    public float getCircleSize(AttributeSet aset) {
        int len = getAttribute(aset, -11);
        // Stored in thousandths, so 1500 gives 1.5.
        return len / 1000f;
    }

    public int getCircledCharStyle(AttributeSet aset) {
        return getAttribute(aset, -282);
    }

    public String getCircledText(AttributeSet aset) {
        int id = getAttribute(aset, -6);
        return id < 0 ? null : (String) getObject(0x20000036, id);
    }

    public ActionInfo getClickActionInfo(AttributeSet aset) {
        return null;
    }

    public int getColumnCount(AttributeSet aset) {
        // -357 packs column data: bit 0 means same width, bit 1 means lines, and the higher bits
        // hold the count. For example, 13 gives 3 columns with equal widths and no lines.
        return getAttribute(aset, -357) >> 2;
    }

    public boolean getColumnHasLines(AttributeSet aset) {
        return (getAttribute(aset, -357) & 2) == 2;
    }

    public boolean getColumnIsSameWidth(AttributeSet aset) {
        return (getAttribute(aset, -357) & 1) == 1;
    }

    public float[] getColumnSpace(AttributeSet aset) {
        int id = getAttribute(aset, 101);
        if (id < 0) {
            return null;
        }
        float[] spaces = (float[]) getObject(0x20000038, id);
        // An empty array is reported as null so callers need only one check.
        return spaces != null && spaces.length == 0 ? null : spaces;
    }

    public float[] getColumnWidth(AttributeSet aset) {
        int id = getAttribute(aset, 100);
        if (id < 0) {
            return null;
        }
        float[] spaces = (float[]) getObject(0x20000038, id);
        return spaces != null && spaces.length == 0 ? null : spaces;
    }

    public String getComplexTextName(AttributeSet aset) {
        short[] attrs = aset.getAttributes(doors);
        return getComplexTextName(attrs);
    }

    public String getComplexTextName(AttributeSet attr_set, AttributeSet pset) {
        int index = getAttribute(attr_set, pset, 108);
        if (index < 0) {
            // A negative index falls back to the default complex-script font name.
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public String getComplexTextName(short[] attributes) {
        int index = getAttribute(attributes, 108);
        if (index < 0) {
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public String getComplexTextName(short[] attributes, short[] pattrs, boolean b) {
        int index = getAttribute(attributes, pattrs, 108, b);
        if (index < 0) {
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public int getComplexTextNameIndex(AttributeSet attrs) {
        return getAttribute(attrs, 108);
    }

    public String[] getCustomizedStyleNames() {
        DoorsSheet aux = doors.getAuxSheet();
        String[] names = (String[]) getData(aux, 50, 0);
        // Returns null when there is no name table, but an empty array when the table holds no
        // custom styles.
        if (names == null) {
            return null;
        }
        ArrayList<String> customStyles = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            // Null name slots are skipped, and slot i is matched with style i.
            if (names[i] != null) {

                int sid = getStyleID(getStyle(i));
                // Only styles whose ID is 4094 are listed, and the first character of the stored
                // name is dropped.
                if (sid == 4094) {
                    customStyles.add(names[i].substring(1));
                }
            }
        }
        String[] result = new String[customStyles.size()];
        customStyles.toArray(result);
        return result;
    }

    public Object getData(DoorsSheet auxSheet, int dataType, int dataID) {
        return auxSheet.getElement(dataType, dataID);
    }

    public int getDecorateType(AttributeSet aset) {
        // Only the low four bits hold the decorate type.
        return getAttribute(aset, -296) & 0x0F;
    }

    public int getDecorateType(AttributeSet aSet, AttributeSet pSet) {
        return getAttribute(aSet, pSet, -296) & 0x0F;
    }

    public int getDecorateType(short[] aSet, short[] pSet, boolean b) {
        return getAttribute(aSet, pSet, -296, b) & 0x0F;
    }

    protected int getDefault(int attrID, int editorType, Document2 doc) {
        return AttrHelper.getDocDefault(attrID, editorType, doc);
    }

    public float[] getDeletedTabset(AttributeSet aSet) {
        return getDeletedTabset(aSet.getAttributes(doors));
    }

    public float[] getDeletedTabset(short[] attrs) {
        int index = getAttr(attrs, 155);
        if (index < 0) {
            return null;
        }
        float[] tabs = (float[]) getObject(0x20000038, index);
        return tabs;
    }

    public int getDirection(AttributeSet aSet) {
        return getDirection(aSet.getAttributes(doors));
    }

    public int getDirection(short[] attr_array) {
        return getAttribute(attr_array, -8);
    }

    public int getDocFCPassword(AttributeSet aset) {
        return getAttribute(aset, -142);
    }

    public int getDocFill(AttributeSet aset) {
        return getAttribute(aset, 61);
    }

    public int getDocLanguageType(AttributeSet aset) {
        return getAttribute(aset, -14);
    }

    public String getDocProtectCode(AttributeSet aset) {
        int index = getAttribute(aset, 121);
        if (index < 0) {
            return null;
        }

        String code = (String) getObject(0x20000036, index);
        return code;
    }

    public String getDocProtectHash(AttributeSet aset) {
        int index = getAttribute(aset, 189);
        if (index < 0) {
            return null;
        }

        String hash = (String) getObject(0x20000036, index);
        return hash;
    }

    public int getDocProtectMode(AttributeSet aset) {

        return getAttribute(aset, -388);
    }

    public String getDocProtectSalt(AttributeSet aset) {
        int index = getAttribute(aset, 188);
        if (index < 0) {
            return null;
        }

        String hash = (String) getObject(0x20000036, index);
        return hash;
    }

    public int getDocProtectSpinCount(AttributeSet aset) {
        return getAttribute(aset, -629);
    }

    public float getDocTab(AttributeSet aSet) {
        return getDocTab(aSet.getAttributes(doors));
    }

    public float getDocTab(short[] attr_array) {
        // Stored in hundredths, so 4200 gives 42.0.
        return (float) getAttribute(attr_array, -406) / 100f;
    }

    public int getDocViewType(AttributeSet aset) {
        return getAttribute(aset, -387);
    }

    public Document2 getDocument() {
        return doors;
    }

    public int getDoubleline(AttributeSet aset) {
        return getAttribute(aset, -487);
    }

    @Deprecated
    public int getDoublelineID(AttributeSet aset) {
        return getAttribute(aset, -489);
    }

    public Color getDraftColor(AttributeSet aset) {
        int rgb = getAttribute(aset, -384);
        // This one value yields null instead of a Color; every other value is converted.
        if (rgb == -2147483647) {
            return null;
        }
        return ObjectOps.toColor(rgb);
    }

    public int getDraftLineType(AttributeSet aset) {
        return getAttribute(aset, -382);
    }

    public int getDraftRowColumnType(AttributeSet aset) {
        return getAttribute(aset, -385);
    }

    public int getDraftType(AttributeSet aSet) {
        return getDraftType(aSet.getAttributes(doors));
    }

    public int getDraftType(short[] attr_array) {
        return getAttribute(attr_array, -386);
    }

    public int getEditorType() {
        return editorType;
    }

    public int getEndNoteBeginNumber(AttributeSet aset) {
        return getAttribute(aset, -358);
    }

    public int getEndNoteNumberFormat(AttributeSet aset) {
        return getAttribute(aset, -331);
    }

    public int getEndNoteNumberType(AttributeSet aset) {
        // The number type is bits 1–2, so a stored 6 gives 3.
        return (getAttribute(aset, -359, 16) >> 1) & 0x03;
    }

    public int getEndNotePositionType(AttributeSet aset) {
        // The position type is bit 0 alone.
        return getAttribute(aset, -359, 8) & 0x01;
    }

    public final int getEndPosition(AttributeSet aset) {
        return getAttribute(aset.getOtherAttr(), 16528);
    }

    public String getEndPunctuation(AttributeSet aset) {
        int id = getAttribute(aset, 119);
        // A negative id falls back to FontUtil.defaultEndPunctuation.
        return id < 0 ? FontUtil.defaultEndPunctuation : (String) getObject(0x20000036, id);
    }

    public int getFollowStyle(AttributeSet aset) {
        return getAttribute(aset, -12);
    }

    public Hashtable getFontAndChar() {
        ElementCursor cursor = doors.getLeafPath(0L);
        Hashtable<String, String> table = new Hashtable<String, String>();
        ElementCursor oldCur = cursor;

        // Walks leaf elements from offset 0 while they end inside the area.
        while (cursor != null && cursor.getEndOffset() <= doors.getAreaEndOffset(0L)) {
            Element2 elem = cursor.getCurrent();
            long pOffset = cursor.getStartOffset3();
            if (elem != null && elem.getAttributes(doors) != null) {
                String f = getAsiaName(elem, doors.getParagraph(pOffset));
                String l = getLatinName(elem, doors.getParagraph(pOffset));
                String cs = getComplexTextName(elem, doors.getParagraph(pOffset));
                char[] chars = elem.getText().toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    // Each character is recorded under the Asian, Latin and complex-script font
                    // names of its run.
                    table = addFontChar(f, chars[i], table);
                    table = addFontChar(l, chars[i], table);
                    table = addFontChar(cs, chars[i], table);
                }
                cursor = cursor.next();
                if (cursor != null) {
                    // oldCur keeps the last non-null cursor so it can still be recycled after
                    // next() returns null.
                    oldCur = cursor;
                }
            }
        }
        ElementCursor.recycle(oldCur);
        return table;

    }

    public Color getFontColor(AttributeSet aSet) {
        int rgb = getAttribute(aSet, -303);
        if (rgb == -2147483647) {
            return null;
        }
        return ObjectOps.toColor(rgb);
    }

    public Color getFontColor(AttributeSet aSet, AttributeSet pSet) {
        int rgb = getAttribute(aSet, pSet, -303);
        if (rgb == -2147483647) {
            return null;
        }
        return ObjectOps.toColor(rgb);
    }

    public Color getFontColor(short[] attrs, short[] pattrs, boolean b) {
        int rgb = getAttribute(attrs, pattrs, -303, b);
        if (rgb == -2147483647) {
            return null;
        }
        return ObjectOps.toColor(rgb);
    }

    public Color getFontColorForView(AttributeSet aset, AttributeSet parentAset) {
        return getFontColorForView(aset, parentAset, true, false);
    }

    public Color getFontColorForView(AttributeSet aset, AttributeSet parentAset, boolean autoColor, boolean xor) {
        return getFontColorForView(aset, parentAset, autoColor, xor, 0);
    }

    public Color getFontColorForView(AttributeSet aset, AttributeSet parentAset, boolean autoColor, boolean xor, int defaultColor) {
        short[] attrs = aset.getAttributes(doors);
        short[] parentAttrs = parentAset.getAttributes(doors);
        HyperLink hyperLink = getHyperLink(aset);
        return getFontColorForView(attrs, parentAttrs, hyperLink != null ? hyperLink.isClick() : false,
                                   autoColor, xor, 0);
    }

    public int getFontColorRGB(AttributeSet aSet) {
        return getAttribute(aSet, -303);
    }

    public int getFontColorScheme(AttributeSet aSet) {
        return getAttribute(aSet, -7);
    }

    public int getFontColorScheme(AttributeSet aSet, AttributeSet pSet) {
        return getAttribute(aSet, pSet, -7);
    }

    public int getFontColorScheme(short[] attrs, short[] pattrs, boolean b) {
        return getAttribute(attrs, pattrs, -7, b);
    }

    public float getFontSize(AttributeSet aSet) {
        // Stored in thousandths, so 12000 gives 12.0.
        return (float) getAttribute(aSet, -304) / 1000;
    }

    public float getFontSize(AttributeSet aSet, AttributeSet pSet) {
        return (float) getAttribute(aSet, pSet, -304) / 1000;
    }

    public float getFontSize(short[] attrs, short[] pattrs, boolean b) {
        return (float) getAttribute(attrs, pattrs, -304, b) / 1000;
    }

}
