package emo.simpletext.model;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontFileParseKit;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import app.solid.ViewZoomSetting;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import java.util.ArrayList;

/**
 * Getters that read keyed values from attribute sets or raw short arrays and turn them into sizes,
 * colours, names and flags. An unset key reads back as Integer.MIN_VALUE, which is why many
 * getters test for that value before scaling.
 */
public class STAttrStyleManager {

    protected Document2 doors;

    protected int openDocViewType; // 打开文档视图类型

    protected int editorType;

    protected boolean isDoubleline;

    protected SharedAttrLib lib;

    public float getFontSizeComplexText(AttributeSet2 attrs) {
        // Font sizes are kept in thousandths of a point, e.g. 10500 gives 10.5.
        return getAttribute(attrs, -302) / 1000F;
    }

    public float getFontSizeComplexText(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -302) / 1000F;
    }

    public float getFontSizeComplexText(short[] attrs, short[] parent, boolean flag) {
        return getAttribute(attrs, parent, -302, flag) / 1000F;
    }

    public int getFootNoteBeginNumber(AttributeSet2 attrs) {
        return getAttribute(attrs, -360);
    }

    public int getFootNoteNumberFormat(AttributeSet2 attrs) {
        return getAttribute(attrs, -332);
    }

    public int getFootNoteNumberType(AttributeSet2 attrs) {
        // Bits 1–2 of the value, e.g. 6 gives (6 >> 1) & 3 = 3.
        return (getAttribute(attrs, -361, 0x10) >> 1) & 0x03;
    }

    public int getFootNotePositionType(AttributeSet2 attrs) {
        // Only the lowest bit of the value is kept.
        return getAttribute(attrs, -361, 0x08) & 0x01;
    }

    public float getFooterSpace(short[] attrs) {
        return getAttribute(attrs, -40) / 100F;
    }

    public int getFormula(AttributeSet2 attrs) {
        return getAttribute(attrs, 16658);
    }

    public Color getGridColor(short[] attrs) {
        int color = getAttribute(attrs, -485);
        // An unset grid colour falls back to light gray. An unset highlight returns null instead.
        if (color == Integer.MIN_VALUE)
            return Color.LIGHT_GRAY;
        return ColorUtil.toColor(color);
    }

    public boolean getGridHidden(short[] attrs) {
        return getAttribute(attrs, -484) == 1;
    }

    public float getGridHorizontalSpace(AttributeSet2 attr) {
        return getGridHorizontalSpace(attr.getAttributes(doors));
    }

    // 水平网格间隔
    public float getGridHorizontalSpace(AttributeSet2 attr, AttributeSet2 p) {
        float r;
        // An explicit value is in hundredths, e.g. 1250 gives 12.5. When it is unset, half the
        // section grid's line char span is used instead, e.g. a span of 10.5 gives 5.25.
        int pv = getAttribute(attr, -404);
        if (pv == Integer.MIN_VALUE) {
            r = getLineCharSpan(getSectionGrid(p));
            if (r == Float.MIN_VALUE)
                r = getDefaultLineCharSpan();
            pv = 2;
        } else {
            r = pv;
            pv = 100;
        }

        return r / pv;
    }

    public float getGridHorizontalSpace(short[] attrs) {
        int pv = getAttribute(attrs, -404);
        // Float.MIN_VALUE marks "unset" here. It is the smallest positive float, not a negative
        // number, so callers must compare for equality.
        if (pv == Integer.MIN_VALUE)
            return Float.MIN_VALUE;
        return pv / 100F;
    }

    public int getGridHorizontalSpan(AttributeSet2 attr) {
        return getAttribute(attr, -398);
    }

    public float getGridHorizontalStart(AttributeSet2 attr) {
        return getAttribute(attr, -401) / 100F;
    }

    public int getGridType(short[] attrs) {
        // When the app type is 3, the grid type is always 0, whatever the attributes hold.
        if (doors.getSysSheet().getAppType() == 3) {
            return 0;
        }
        return getAttribute(attrs, -36);
    }

    public float getGridVerticalSpace(short[] as) {
        // Always 5; the attributes are not read.
        return 5F;
    }

    public float getGridVerticalSpace(AttributeSet2 attr) {
        return getGridVerticalSpace(attr.getAttributes(doors));
    }

    public int getGridVerticalSpan(AttributeSet2 attr) {
        return getAttribute(attr, -397);
    }

    public float getGridVerticalStart(AttributeSet2 attr) {
        return getAttribute(attr, -400) / 100F;
    }

    public float getHeaderSpace(short[] attrs) {
        return getAttribute(attrs, -41) / 100F;
    }

    public Color getHighlightColor(AttributeSet2 attrs) {
        return getHighlightColor(attrs.getAttributes(doors));
    }

    public Color getHighlightColor(short[] attrs) {
        int color = getAttribute(attrs, -287);
        if (color == Integer.MIN_VALUE)
            return null;
        return ColorUtil.toColor(color);
    }

    public HyperLink getHyperLink(AttributeSet2 attrs) {
        return null;
    }

    public int getHyperlinkFontColorScheme(AttributeSet2 attrs) {
        return getAttribute(attrs, -264);
    }

    public int getHyperlinkFontColorScheme(AttributeSet2 local,
                                           AttributeSet2 attr) {
        return getAttribute(local, attr, -264);
    }

    public int getHyperlinkUnderlineColorScheme(AttributeSet2 attrs) {
        return getAttribute(attrs, -263);
    }

    public int getHyperlinkUnderlineColorScheme(AttributeSet2 local,
                                                AttributeSet2 attr) {
        return getAttribute(local, attr, -263);
    }

    public String[] getIndexStyleNames() {
        // The index into names is also the style index passed to getStyle. Null slots are skipped.
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                int styleID = getStyleID(getStyle(i));
                // Only style IDs 10 through 18, inclusive, count as index styles. substring(1)
                // drops the first character of the stored name.
                if (styleID >= 10 && styleID <= 18)
                    list.add(names[i].substring(1));
            }
        }
        String[] ret = new String[list.size()];
        list.toArray(ret);
        return ret;
    }

    public int getInputUnderlineType(AttributeSet2 attrs) {
        return getAttribute(attrs, -478);
    }

    public boolean getIsDobleline() {
        return isDoubleline;
    }

    public int getKuoHaoType(AttributeSet2 attrs) {
        return getAttribute(attrs, -488);
    }

    public int getLBCOperand(AttributeSet2 attrs) {
        int pv = getAttribute(attrs, -630);
        // An unset operand reads as 0.
        return pv == Integer.MIN_VALUE ? 0 : pv;
    }

    public int getLangScript(AttributeSet2 attrs) {
        return getAttribute(attrs, -616);
    }

    public int getLangScript(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -616);
    }

    public int getLanguageMark(AttributeSet2 attrs) {
        return getAttribute(attrs, -268);
    }

    public int getLanguageMark(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -268);
    }

    public String getLatinName(AttributeSet2 attrs) {
        return getLatinName(attrs.getAttributes(doors));
    }

    public String getLatinName(AttributeSet2 attrs, AttributeSet2 parent) {
        // Any negative key, including unset, falls back to a default name. Editor type 12 uses
        // FontDefaults; any other type uses theme slot 2.
        int key = getAttribute(attrs, parent, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.defaultFontNames[2];
        }
        return FontFileParseKit.resolveFontName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinName(short[] attrs) {
        int key = getAttribute(attrs, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.defaultFontNames[2];
        }
        return FontFileParseKit.resolveFontName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinName(short[] attrs, short[] parent, boolean flag) {
        int key = getAttribute(attrs, parent, 106, flag);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.defaultFontNames[2];
        }
        return FontFileParseKit.resolveFontName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinNameForFC(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.defaultFontNames[2];
        }
        // Unlike getLatinName, this returns the stored name without passing it through
        // resolveFontName.
        return (String) getObject(0x2000003c, key);
    }

    public String getLatinNameForFC(AttributeSet2 attrs, AttributeSet2 parent) {
        int key = getAttribute(attrs, parent, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.defaultFontNames[2];
        }
        return (String) getObject(0x2000003c, key);
    }

    public int getLatinNameIndex(AttributeSet2 attrs) {
        return getAttribute(attrs, 106);
    }

    public short[] getLeafAbsoluteAttribute(AttributeSet2 attr, AttributeSet2 para) {
        short[] abs = attr.getAttributes(doors);
        int[] styles = getBasedStyles(para.getAttributes(doors), getBasedStyles(abs, null));
        if (styles == null) {
            short[] ret = new short[abs.length];
            System.arraycopy(abs, 0, ret, 0, abs.length);
            return ret;
        }
        // Only the last entry of the based-style chain is merged under abs. When there is no
        // chain, a copy is returned instead, so changes to the result never write into the array
        // getAttributes gave back.
        short[] ret = AttrHelper.mergeLeafAttributes(getStyle(styles[styles.length - 1]), abs);
        if (ret != null && ret.length >= 3) {
            // Entries come in groups of three shorts with the key first, hence the step of 3. Each
            // -307 or -12 entry is cut by copying the shorts before and after its three slots into
            // an array three shorts shorter.
            for (int i = 0; i < ret.length; i += 3)
                if (ret[i] == -307 || ret[i] == -12) {
                    // 去除键为 -307 和 -12 的属性
                    short[] nn = new short[ret.length - 3];
                    System.arraycopy(ret, 0, nn, 0, i);
                    System.arraycopy(ret, i + 3, nn, i, ret.length - 3 - i);
                    i = 0;
                    ret = nn;
                }
        }
        return ret;
    }

    public String getLeafShowDfText(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 187);
        return key < 0 ? null : (String) getObject(0x20000036, key);
    }

    public int getLeafShowDfTextFlag(AttributeSet2 attrs) {
        return getAttribute(attrs, -619);
    }

    public String[] getLeafStyleNames() {
        DoorsSheet auxSheet = doors.getAuxSheet();
        int i = 0;
        String[] names = (String[]) getData(auxSheet, 50, 0);
        int count = 0;
        // The first pass counts matches so the result array is sized exactly. Both passes must use
        // the same test, or ret gets null slots or overflows.
        for (int j = 0; j < names.length; j++) {
            if (names[j] != null && (getStyleType(j) == 0 || getStyleType(j) == 2))
                count++;
        }
        String[] ret = new String[count];
        int n = 0;
        for (; i < names.length; i++) {
            if (names[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
                ret[n] = names[i].substring(1);
                n++;
            }
        }
        return ret;
    }

    public int getLeafType(AttributeSet2 attr) {
        short[] attrs = attr.getAttributes(doors);
        // The order of these checks decides the type. A note text type other than 0 or 2 wins over
        // everything below it.
        int noteTextType = (getAttribute(attrs, 0x3ea8, 0x40) >> 2) & 0x03;
        if (noteTextType != 0 && noteTextType != 2)
            return 15;
        // An unset -282 (Integer.MIN_VALUE) counts as <= 0 and so passes this test.
        if (getAttribute(attrs, -282) <= 0 && getAttribute(attrs, -277) != 1) {
            // Only the low four bits are used. An unset value masks to 0 and so never yields 20.
            int type = getAttribute(attrs, -5) & 0x0f;
            if (type > 0 && type <= 9)
                return 20;
            short[] other = attr.getOtherAttr();
            if (getAttribute(other, 32733) >= 0)
                return 13;
            if (getAttribute(other, 32732) >= 0)
                return 22;
            return 0;
        }
        return 19;
    }

    public float getLeftMargin(short[] attrs) {
        // Margins and paper sizes are in hundredths, e.g. 1800 gives 18.0.
        return getAttribute(attrs, -45) / 100F;
    }

    public SharedAttrLib getLib() {
        // doors is read once into a local. When there is no document, the lib held in the field is
        // used.
        Document2 doors = this.doors;
        if (doors == null)
            return lib;
        return doors.getSysSheet().getParent().getSharedAttrLib();
    }

    public int getLineCharCount(short[] attrs) {
        return getAttribute(attrs, -35);
    }

    public float getLineCharSpan(short[] attrs) {
        int pv = getAttribute(attrs, -34);
        // Stored in ten-thousandths, e.g. 105000 gives 10.5.
        if (pv == Integer.MIN_VALUE)
            return getDefaultLineCharSpan();
        return pv / 10000F;
    }

    public float getLineNumberBetweenText(AttributeSet2 attrs) {
        // Stored in tenths, e.g. 125 gives 12.5.
        return getAttribute(attrs, -349) / 10F;
    }

    public int getLineNumberSpace(AttributeSet2 attrs) {
        return getAttribute(attrs, -348);
    }

    public int getLineNumberType(AttributeSet2 attrs) {
        return getAttribute(attrs, -347);
    }

    public int getLinkrange(AttributeSet2 attrs) {
        return getAttribute(attrs, -265);
    }

    public int getMarginDirection(short[] attrs) {
        return getAttribute(attrs, -39);
    }

    public ActionInfo getMoveActionInfo(AttributeSet2 attrs) {
        return null;
    }

    public int getMultiPageType(AttributeSet2 attrs) {
        return getAttribute(attrs, -38);
    }

    public int getNoFareastLanguageMark(AttributeSet2 attrs) {
        return getAttribute(attrs, -371);
    }

    public int getNoFareastLanguageMark(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -371);
    }

    public final int getNodeType(AttributeSet2 attrs) {
        return getAttribute(attrs.getOtherAttr(), 16524);
    }

    protected int getPGDefaulthangingSpace(short[] attrs) {
        // A hanging space of 2700 applies only when a bullet index is set and bullets are not
        // hidden.
        if (getBNIndex(attrs) > 0 && !isHideBulletNumber(attrs)) {
            int defaulthangingSpace = 2700;

            return defaulthangingSpace;
        }
        return 0;
    }

    public Color getNormalColor() {
        // Built from style 0. The same set is passed as both the attributes and the parent.
        ESimpleAttributeSet set = new ESimpleAttributeSet(getStyle(0));

        return getFontColorForView(set, set);
    }

    public int getNoteTextType(AttributeSet2 attrs) {
        return (getAttribute(attrs, 0x3ea8, 0x40) >> 2) & 0x03;
    }

    public int getNoteType(AttributeSet2 attrs) {
        return getAttribute(attrs, 0x3ea8, 0x10) & 0x03;
    }

    public Object getObject(int type, int key) {
        SharedAttrLib lib = getLib();
        // Returns null when no lib is available, so every cast of the result may be null.
        if (lib != null)
            return lib.getSharedObject(type, key);
        return null;
    }

    public int getObjectAlignType(AttributeSet2 attrs) {
        return getAttribute(attrs, -405);
    }

    public int getOpenDocViewType() {
        return openDocViewType;
    }

    public float getOriginalFontSize(AttributeSet2 attrs) {
        return getAttribute(attrs, -144) / 1000F;
    }

    public float getOriginalFontSize(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -144) / 1000F;
    }

    protected int getOtherAttribute(AttributeSet2 attrs, int key) {
        return getAttribute(attrs.getOtherAttr(), key);
    }

    protected int getOtherAttribute(AttributeSet2 attrs, int key, int flag) {
        return getAttribute(attrs.getOtherAttr(), key, flag);
    }

    public int getPGFieldType(AttributeSet2 attrs) {
        return getAttribute(attrs, -272);
    }

    public int getPageLineCount(short[] attrs) {
        return getAttribute(attrs, -33);
    }

    public float getPageLineSpan(short[] attrs) {
        // Also in ten-thousandths. Unset falls back to 5.
        int pv = getAttribute(attrs, -32);
        if (pv == Integer.MIN_VALUE)
            return 5F;
        return pv / 10000F;
    }

    public ViewZoomSetting getPageViewZoom(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 129);
        // With no stored key, a new zoom setting at 100 is built on each call.
        if (key < 0)
            return new ViewZoomSetting((short) 100, (byte) 0, (byte) -30,
                    (byte) -30, 0);
        return (ViewZoomSetting) getObject(0x2000003b, key);
    }

    public float getPaperHeight(short[] attrs) {
        return getAttribute(attrs, -29) / 100F;
    }

    public int getPaperSize(short[] attrs) {
        return getAttribute(attrs, -31);
    }

    public float getPaperWidth(short[] attrs) {
        return getAttribute(attrs, -30) / 100F;
    }

    public short[] getParaAboveBorder(AttributeSet2 attrs) {
        return getParaAboveBorder(attrs.getAttributes(doors));
    }

    public short[] getParaAboveBorder(short[] attrs) {
        int key = getAttribute(attrs, 47);
        // A negative key means no border, so null is returned. Border arrays live in shared group
        // 0x10000016.
        return key < 0 ? null : getLib().getSharedAttributes(0x10000016, key);

    }

    public short[] getParaAbsoluteAttribute(AttributeSet2 attr) {
        short[] abs = attr.getAttributes(doors);
        int[] styles = getBasedStyles(abs, null);
        if (styles == null) {
            short[] ret = new short[abs.length];
            System.arraycopy(abs, 0, ret, 0, ret.length);
            return ret;
        }
        // Same merge and -307/-12 removal as the leaf version, but based only on the paragraph's
        // own style chain.
        short[] ret = AttrHelper.mergeParaAttributes(getStyle(styles[styles.length - 1]), abs);
        if (ret != null && ret.length >= 3) {
            for (int i = 0; i < ret.length; i += 3)
                if (ret[i] == -307 || ret[i] == -12) {
                    // 去除键为 -307 和 -12 的属性
                    short[] nn = new short[ret.length - 3];
                    System.arraycopy(ret, 0, nn, 0, i);
                    System.arraycopy(ret, i + 3, nn, i, ret.length - 3 - i);
                    i = 0;
                    ret = nn;
                }
        }
        return ret;
    }

    public float getParaAfterSpace(AttributeSet2 attrs) {
        return getParaAfterSpace(attrs.getAttributes(doors));
    }

    public float getParaAfterSpace(short[] attrs) {
        // The lowest bit is dropped before scaling from hundredths, e.g. 2401 gives 1200, which
        // gives 12.0.
        return (getAttribute(attrs, -323) >> 1) / 100F;
    }

    public int getParaAlignType(AttributeSet2 attrs) {
        return getParaAlignType(attrs.getAttributes(doors));
    }

    public int getParaAlignType(short[] attrs) {
        return getAttribute(attrs, -329);
    }

    public int getParaBNIndex(AttributeSet2 attr) {
        // An absent key gives Integer.MIN_VALUE.
        if (AttrHelper.hasAttribute(attr, -10, doors))
            return getAttribute(attr, -10);
        return Integer.MIN_VALUE;
    }

    public byte getParaBNLevel(AttributeSet2 attr) {
        if (AttrHelper.hasAttribute(attr, -54, doors)) {
            // Returns -1 when the key is absent or unset. The cast keeps only the low 8 bits.
            int level = getAttribute(attr, -54);
            if (level == Integer.MIN_VALUE)
                return -1;
            return (byte) level;
        }
        return -1;
    }

    public float getParaBeforeSpace(AttributeSet2 attrs) {
        return getParaBeforeSpace(attrs.getAttributes(doors));
    }

    public float getParaBeforeSpace(short[] attrs) {
        // Same encoding as the after space. Any negative result, including an unset value, is
        // clamped to 0.
        float v = (getAttribute(attrs, -324) >> 1) / 100F;
        if (v < 0)
            return 0;
        return v;
    }

    public short[] getParaBelowBorder(AttributeSet2 attrs) {
        return getParaBelowBorder(attrs.getAttributes(doors));
    }

    public short[] getParaBelowBorder(short[] attrs) {
        int key = getAttribute(attrs, 48);
        return key < 0 ? null : getLib().getSharedAttributes(0x10000016, key);
    }

    public int getParaBodyIndex(AttributeSet2 attrs) {
        return getAttribute(attrs, -52);
    }

    public short[] getParaCentreBorder(AttributeSet2 attrs) {
        return getParaCentreBorder(attrs.getAttributes(doors));
    }

    public short[] getParaCentreBorder(short[] attrs) {
        int key = getAttribute(attrs, 153);
        return key < 0 ? null : getLib().getSharedAttributes(0x10000016, key);
    }

    public boolean getParaIsAfterSpaceAuto(AttributeSet2 attrs) {
        return getParaIsAfterSpaceAuto(attrs.getAttributes(doors));
    }

    public boolean getParaIsAfterSpaceAuto(short[] attrs) {
        return getAttribute(attrs, -308) == 1;
    }

    public boolean getParaIsBeforeSpaceAuto(AttributeSet2 attrs) {
        return getParaIsBeforeSpaceAuto(attrs.getAttributes(doors));
    }

    public boolean getParaIsBeforeSpaceAuto(short[] attrs) {
        return getAttribute(attrs, -309) == 1;
    }

    public short[] getParaLeftBorder(AttributeSet2 attrs) {
        return getParaLeftBorder(attrs.getAttributes(doors));
    }

    public short[] getParaLeftBorder(short[] attrs) {
        int key = getAttribute(attrs, 49);
        return key < 0 ? null : getLib().getSharedAttributes(0x10000016, key);
    }

    public float getParaLeftIndent(AttributeSet2 attrs) {
        return getParaLeftIndent(attrs.getAttributes(doors));
    }
}
