package emo.fc.export;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.ShapeUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.Vector;
import orge.dom4j.Element;

public abstract class AbstractCellWriter {
    private Vector<Long> altStarts;
    private IntList bnIndexSet;

    protected Document2 docContext2;
    protected STAttrStyleManager styleManager;
    private IntList auxObj;
    protected DoorsSheet tableModel;

    private Element pendingElement;

    protected int outputMode;
    protected int elementDepth;

    protected IntList attrIndexSet;
    protected AttributeSet2 baseStyle;

    protected int fontIndex;
    protected Element colorParent;

    /**
     * Writes one child per character property present in akStyle under element. Returns true only
     * when the colour-scheme reference was written under attrRoot. Every other path returns false,
     * including when an exception occurs.
     */
    protected boolean writeCharAttributes(Element element, short[] akStyle, Element attrRoot) {
        try {
            ESimpleAttributeSet as = new ESimpleAttributeSet(akStyle);
            // This child is created before knowing whether any of its fields apply. The flag below
            // tracks whether any field was written.
            Element xitiEle = AttrFilter.createChild(element, "\u5b57\u4f53", "t0088", "\u897f\u6587\u5b57\u4f53\u5f15\u7528 \u4e2d\u6587\u5b57\u4f53\u5f15\u7528 \u7279\u6b8a\u5b57\u4f53\u5f15\u7528 \u897f\u6587\u7ed8\u5236 \u5b57\u53f7 \u76f8\u5bf9\u5b57\u53f7 \u989c\u8272");
            boolean __xitiEleUsed = false;
            if (AttributeUtil.C(akStyle, 106)) {
                String latin = this.styleManager.getLatinNameForFC(as);
                String fontID = registerFont(latin);
                AttrFilter.setAttribute(xitiEle, "t0088", "\u897f\u6587\u5b57\u4f53\u5f15\u7528", fontID);
                __xitiEleUsed = true;
            }
            if (AttributeUtil.C(akStyle, 107)) {
                String asia = this.styleManager.getAsiaNameForFC(as);
                String fontID2 = registerFont(asia);
                AttrFilter.setAttribute(xitiEle, "t0088", "\u4e2d\u6587\u5b57\u4f53\u5f15\u7528", fontID2);
                __xitiEleUsed = true;
            }
            if (AttributeUtil.C(akStyle, -58)) {
                boolean highLand = this.styleManager.isFarEastScript(as);
                // The written value is the negation of isFarEastScript.
                AttrFilter.setAttribute(xitiEle, "t0088", "\u897f\u6587\u7ed8\u5236", Boolean.toString(!highLand));
                __xitiEleUsed = true;
            }
            if (AttributeUtil.C(akStyle, -304)) {
                int a = this.styleManager.getFontSize(as);
                AttrFilter.setAttribute(xitiEle, "t0088", "\u5b57\u53f7", String.valueOf(a));
                __xitiEleUsed = true;
            }
            // In mode 2 the child is marked used even when resolveTextColor returns null and no
            // colour is written. In that case the font child stays.
            if (this.outputMode == 2 && (AttributeUtil.A(as, -303, this.docContext2) || AttributeUtil.A(as, -7, this.docContext2))) {
                Color a2 = resolveTextColor(as, this.baseStyle, false);
                if (a2 != null) {
                    AttrFilter.setAttribute(xitiEle, "t0095", "\u989c\u8272", ColorFormatter.format(a2));
                }
                __xitiEleUsed = true;
            } else if (AttributeUtil.C(akStyle, -303)) {
                Color color = this.styleManager.getFontColor(as);
                String sc = ColorFormatter.format(color);
                AttrFilter.setAttribute(xitiEle, "t0088", "\u989c\u8272", sc);
                __xitiEleUsed = true;
            }
            // Removes the font child when no field was written, so no empty child is left in the
            // output.
            if (!__xitiEleUsed) {
                xitiEle.detach();
            }
            if (AttributeUtil.C(akStyle, -306)) {
                boolean strong = this.styleManager.isBold(as);
                AttrFilter.addBooleanChild(element, "\u7c97\u4f53", "t0089", "\u503c", strong);
            }
            if (AttributeUtil.C(akStyle, -305)) {
                boolean italic = this.styleManager.isItalic(as);
                AttrFilter.addBooleanChild(element, "\u659c\u4f53", "t0090", "\u503c", italic);
            }
            if (AttributeUtil.C(akStyle, -298)) {
                Element t0094Ele = AttrFilter.createChild(element, "\u5220\u9664\u7ebf", "t0094", "\u7c7b\u578b");
                int c = this.styleManager.getStrikeType(as);
                // Out-of-range values fall back to 0, so the index into STRIKE_TYPES stays within
                // 0 to 2. The caps and script blocks below do the same.
                if (c < 0 || c > 2) {
                    c = 0;
                }
                AttrFilter.setAttribute(t0094Ele, "t0094", "\u7c7b\u578b", FcAttrValues.STRIKE_TYPES[c]);
            }
            if (AttributeUtil.C(akStyle, -301)) {
                int fonttype = this.styleManager.getUnderlineType(as);
                // Underline types outside 0 to 17 write nothing at all, not even an empty
                // underline child.
                if (fonttype >= 0 && fonttype < 18) {
                    Element t0095Ele = AttrFilter.createChild(element, "\u4e0b\u5212\u7ebf", "t0095", "\u7ebf\u578b \u865a\u5b9e \u989c\u8272 \u5b57\u4e0b\u5212\u7ebf");
                    writeBorderStyle(t0095Ele, fonttype);
                    // In mode 2 the colour comes from resolveTextColor and the -299 check is not
                    // consulted.
                    if (this.outputMode == 2) {
                        Color a3 = resolveTextColor(as, this.baseStyle, true);
                        if (a3 != null) {
                            AttrFilter.setAttribute(t0095Ele, "t0095", "\u989c\u8272", ColorFormatter.format(a3));
                        }
                    } else if (AttributeUtil.C(akStyle, -299)) {
                        Color c2 = this.styleManager.getUnderlineColor(as);
                        AttrFilter.setAttribute(t0095Ele, "t0095", "\u989c\u8272", ColorFormatter.format(c2));
                    }
                    // Type 1 also sets the last listed attribute to "true" in addition to the line
                    // style.
                    if (fonttype == 1) {
                        AttrFilter.setAttribute(t0095Ele, "t0095", "\u5b57\u4e0b\u5212\u7ebf", "true");
                    }
                }
            }
            if (AttributeUtil.C(akStyle, -279)) {
                Element t0096Ele = AttrFilter.createChild(element, "\u7740\u91cd\u53f7", "t0096", "\u7c7b\u578b \u5b57\u7740\u91cd\u53f7");
                int c3 = this.styleManager.hasEmphasisMark(as);
                // Emphasis uses only indices 0 and 1. Any other value maps to 0.
                if (c3 < 0 || c3 > 1) {
                    c3 = 0;
                }
                AttrFilter.setAttribute(t0096Ele, "t0096", "\u7c7b\u578b", FcAttrValues.EMPHASIS_TYPES[c3]);
            }
            if (AttributeUtil.C(akStyle, -294)) {
                boolean hidden = this.styleManager.isHidden(as);
                AttrFilter.addBooleanChild(element, "\u9690\u85cf\u6587\u5b57", "t0097", "\u503c", hidden);
            }
            // Decorate type sets t0098, the t0099 index and t0100 together. Type 2 gives (true, 2,
            // false), 1 gives (false, 2, true), 3 gives (true, 2, true), 8 gives (false, 1,
            // false), 4 gives (false, 0, false), and any other value gives (false, 2, false).
            if (AttributeUtil.C(akStyle, -296)) {
                boolean sf = false;
                int c4 = this.styleManager.getDecorateType(as);
                if (c4 == 2) {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", true);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[2]);
                } else if (c4 == 1) {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[2]);
                    sf = true;
                } else if (c4 == 3) {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", true);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[2]);
                    sf = true;
                } else if (c4 == 8) {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[1]);
                } else if (c4 == 4) {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[0]);
                } else {
                    AttrFilter.addBooleanChild(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    AttrFilter.setAttribute(AttrFilter.createChild(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", FcAttrValues.EMBOSS_TYPES[2]);
                }
                AttrFilter.addBooleanChild(element, "\u9634\u5f71", "t0100", "\u503c", sf);
            }
            if (AttributeUtil.C(akStyle, -295)) {
                int c5 = this.styleManager.getCapsType(as);
                if (c5 < 0 || c5 > 2) {
                    c5 = 0;
                }
                Element t0101Ele = AttrFilter.createChild(element, "\u9192\u76ee\u5b57\u4f53", "t0101", "\u7c7b\u578b");
                AttrFilter.setAttribute(t0101Ele, "t0101", "\u7c7b\u578b", FcAttrValues.CAPS_TYPES[c5]);
            }
            if (AttributeUtil.C(akStyle, -292)) {
                int charPositionType = this.styleManager.getCharPositionType(as);
                float charPos = this.styleManager.getCharPosition(as);
                // Type 2 stores the position negated. For example, a position of 3.0 is written as
                // "-3.0 100", otherwise as "3.0 100".
                if (charPositionType == 2) {
                    charPos = -charPos;
                }
                Element t0102Ele = AttrFilter.createTextChild(element, "\u4f4d\u7f6e", "t0102");
                AttrFilter.setText(t0102Ele, String.valueOf(Float.toString(charPos)) + " 100");
            }
            if (AttributeUtil.C(akStyle, -290)) {
                float charZoom = this.styleManager.getCharZoom(as);
                // Scaled by 100 and truncated toward zero. For example, 1.5 becomes 150 and 0.999
                // becomes 99.
                int charZoom2 = (int) (charZoom * 100.0f);
                Element t0103Ele = AttrFilter.createTextChild(element, "\u7f29\u653e", "t0103");
                AttrFilter.setText(t0103Ele, Integer.toString(charZoom2));
            }
            if (AttributeUtil.C(akStyle, -293)) {
                int charSpaceType = this.styleManager.getCharSpaceType(as);
                float charSpace = this.styleManager.getCharSpace(as);
                // Type 2 writes the spacing negated, so 2.0 becomes "-2.0".
                if (charSpaceType == 2) {
                    charSpace = -charSpace;
                }
                Element t0104Ele = AttrFilter.createTextChild(element, "\u5b57\u7b26\u95f4\u8ddd", "t0104");
                AttrFilter.setText(t0104Ele, Float.toString(charSpace));
            }
            if (AttributeUtil.C(akStyle, -288)) {
                Element t0105Ele = AttrFilter.createTextChild(element, "\u8c03\u6574\u5b57\u95f4\u8ddd", "t0105");
                AttrFilter.setText(t0105Ele, Float.toString(this.styleManager.getAutoSpaceFontSize(as)));
            }
            if (AttributeUtil.C(akStyle, -289)) {
                boolean charSnapToGrid = this.styleManager.isCharSnapToGrid(as);
                AttrFilter.addBooleanChild(element, "\u5b57\u7b26\u5bf9\u9f50\u7f51\u683c", "t0106", "\u503c", charSnapToGrid);
            }
            if (AttributeUtil.C(akStyle, -297)) {
                Element t0205Ele = AttrFilter.createChild(element, "\u4e0a\u4e0b\u6807", "t0205", "\u503c");
                int c6 = this.styleManager.getScriptType(as);
                if (c6 < 0 || c6 > 2) {
                    c6 = 0;
                }
                AttrFilter.setAttribute(t0205Ele, "t0205", "\u503c", FcAttrValues.SCRIPT_TYPES[c6]);
            }
            // Only scheme values 0 to 7 produce the w0027 child, and it goes under attrRoot, not
            // element. This early return is the only way the method returns true. It is the last
            // step, so no other property is skipped by it.
            if (this.outputMode == 2 && AttributeUtil.C(akStyle, -7)) {
                int fontColorScheme = this.styleManager.getFontColorScheme(as);
                if (fontColorScheme >= 0 && fontColorScheme <= 7) {
                    Element w0027Ele = AttrFilter.createChild(attrRoot, "\u53e5\u5c5e\u6027", "w0027", "\u5f15\u7528 \u5e8f\u53f7");
                    Element t0084Ele = AttrFilter.createChild(w0027Ele, "\u989c\u8272\u7d22\u5f15", "w0030", "\u503c");
                    AttrFilter.setAttribute(t0084Ele, "w0030", "\u503c", Integer.toString(fontColorScheme));
                    return true;
                }
            }
        } catch (Exception e2) {
            ShapeUtil.handleException(e2);
        }
        return false;
    }

    /**
     * Only replaces the sheet reference. The style manager and other context fields are left as
     * they are.
     */
    protected void setDocument(DoorsSheet tableModel) {
        this.tableModel = tableModel;
    }

}
