package emo.fc.h.effect;

import com.android.java.awt.Color;
import com.android.java.awt.geom.GeomShape;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import app.editor.ShapeObject;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class PresetPatternMapper {
    /**
     * Passes no extra fill list, so fillRef indexes from 1000 up take the no-fill branch.
     */
    public static void applyStyleRefs(final ImportContext ic, final SolidObject solidObj, final Element shape, final Vector<Element> fillStyles, final Vector<Element> lineStyles, final Vector<Element> effectStyles) {
        applyStyleRefsExtended(ic, solidObj, shape, fillStyles, lineStyles, effectStyles, null);
    }

    /**
     * Applies the fillRef, lnRef, effectRef and fontRef children of shape to solidObj, using the
     * 1-based idx into the given lists. A null shape is ignored, and a null list skips that kind
     * of ref; fillRef is skipped only when both fill lists are null.
     */
    public static void applyStyleRefsExtended(final ImportContext ic, final SolidObject solidObj, final Element shape, final Vector<Element> fillStyles, final Vector<Element> lineStyles, final Vector<Element> effectStyles, final Vector<Element> extraFillStyles) {
        if (shape == null) {
            return;
        }
        final List nodes = shape.content();
        final int size = (nodes == null) ? 0 : nodes.size();
        for (int count = 0; count < size; ++count) {
            final Node node = (Node) nodes.get(count);
            final String nodeName = node.getName();
            // Type 1 is the DOM element node type; text and other nodes are ignored.
            if (node.getNodeType() == 1) {
                final Element sub = (Element)node;
                // idx is 1-based; a missing idx parses to the default 0, giving index -1, which
                // every branch treats as out of range.
                int index = NumberUtil2.parseInt(sub.attributeValue("idx"), 0) - 1;
                // The color child is read for every element before its name is checked, so color
                // and mdf are ready for each kind of ref.
                ic.getColorReader().read(sub, null, -1);
                Color color = ic.getColorReader().getColor();
                final int mdf = ic.getColorReader().getModifier();
                if (nodeName.equalsIgnoreCase("fillRef")) {
                    // Both lists null skips the ref and keeps the current fill. One non-null list
                    // is enough for the index checks below.
                    if (fillStyles == null && extraFillStyles == null) {
                        continue;
                    }
                    int fill_attlist = -1;
                    Element styleElement = null;
                    // Indexes 0 to fillStyles.size()-1 select a main fill style. An index outside
                    // that range falls through to the extra list or to the no-fill branch.
                    if (fillStyles != null && index >= 0 && index < fillStyles.size()) {
                        styleElement = fillStyles.get(index);
                        if (styleElement == null) {
                            continue;
                        }
                        // When readFill returns true, setFillAttLib is skipped for this ref.
                        if (ic.getStyleReader().readFill(styleElement, solidObj, null, 0, color, mdf, true)) {
                            continue;
                        }
                        final SharedAttrLib lib = solidObj.getShareAttLib();
                        final int row = solidObj.getFillAttRow();
                        final int lib_value = solidObj.getFillAttLib();
                        fill_attlist = applyDefault(lib, row, lib_value, ic, styleElement, null, null, color, mdf);
                    }
                    else if (extraFillStyles != null && index >= 1000 && index < 1000 + extraFillStyles.size()) {
                        // Indexes from 1000 up select the extra list; idx="1001" gives index 1000
                        // and thus extraFillStyles.get(0).
                        index -= 1000;
                        styleElement = extraFillStyles.get(index);
                        if (styleElement == null) {
                            continue;
                        }
                        final SharedAttrLib lib = solidObj.getShareAttLib();
                        final int row = solidObj.getFillAttRow();
                        final int lib_value = solidObj.getFillAttLib();
                        fill_attlist = applyDefault(lib, row, lib_value, ic, styleElement, null, null, color, mdf);
                    }
                    else {
                        // Any other index, including a missing idx, writes a 0 fill flag instead
                        // of keeping the previous fill.
                        fill_attlist = FillPaintKit.setFlagInt(solidObj.getShareAttLib(), solidObj.getFillAttRow(), 0, false);
                    }
                    solidObj.setFillAttLib(fill_attlist);
                }
                else if (nodeName.equalsIgnoreCase("lnRef")) {
                    if (lineStyles == null) {
                        continue;
                    }
                    // Out-of-range indexes and null entries are skipped without touching the line.
                    if (index < 0) {
                        continue;
                    }
                    if (index >= lineStyles.size()) {
                        continue;
                    }
                    final Element ln = lineStyles.get(index);
                    if (ln == null) {
                        continue;
                    }
                    applyLineStyle(ln, solidObj, ic, color, -1);
                }
                else if (nodeName.equalsIgnoreCase("effectRef")) {
                    if (effectStyles == null) {
                        continue;
                    }
                    if (index < 0) {
                        continue;
                    }
                    if (index >= effectStyles.size()) {
                        continue;
                    }
                    final Element ln = effectStyles.get(index);
                    if (ln == null) {
                        continue;
                    }
                    final Element effectLst = (Element)HtmlUtils.getChild(ln, "effectLst");
                    if (effectLst != null) {
                        ic.getStyleReader().readEffects(solidObj, effectLst, color, mdf);
                    }
                    // This runs even when the style has no effectLst.
                    applyScene3d(ln, solidObj, ic, null);
                }
                else if (nodeName.equalsIgnoreCase("fontRef")) {
                    final int id = solidObj.getObjectID();
                    if (ic.fontColors == null) {
                        ic.fontColors = new HashMap();
                    }
                    // Colors are keyed by object id, so a later fontRef for the same object
                    // overwrites the earlier color. The map is created on first use.
                    ic.fontColors.put(id, color);
                }
            }
        }
    }

    public static int applyBodyProps(final ShapeObject shapeObj, final Element bodyPr, final boolean desc, final int preType) {
        // Same as applyBodyPropsWithMap without placeholder lookup.
        return applyBodyPropsWithMap(shapeObj, bodyPr, desc, preType, false, null);
    }

    /**
     * Writes the bodyPr settings into a new attribute row of size 9 and returns the committed id.
     * Text anchor, align and direction also update textAttlist on the way.
     */
    public static int applyBodyPropsWithMap(final ShapeObject shapeObj, final Element bodyPr, final boolean desc, final int preType, final boolean useParentPh, final HashMap<String, Element> placeholderMap) {
        final int placehodel = shapeObj.getPlaceHolderType();
        int phType = -1;
        // Only these placeholder types count as placeholders; every other type, 13 included,
        // leaves phType at -1.
        if (placehodel == 2 || placehodel == 6 || placehodel == 8 || placehodel == 9 || placehodel == 7 || placehodel == 1 || placehodel == 5 || placehodel == 10 || placehodel == 3) {
            phType = placehodel;
        }
        final String wrap = bodyPr.attributeValue("wrap");
        final Element autoFit = (Element)HtmlUtils.getChild(bodyPr, "spAutoFit");
        final String rot = bodyPr.attributeValue("rot");
        final SharedAttrLib shareAttLib = shapeObj.getShareAttLib();
        final int textAttRow = shapeObj.getTextAttRow();
        int textAttlist = shapeObj.getTextAttLib();
        final int objAttRow = shareAttLib.createRow(9);
        final String upright = bodyPr.attributeValue("upright");
        if (preType == 29) {
            if (rot != null) {
                final int angle = NumberUtil2.parseInt(rot, 0);
                // rot is in 60000ths of a degree, so rot="5400000" gives 90 and writes 0. Any rot
                // below 60000 in size truncates to 0 and writes 1.
                final int angle2 = angle / 60000;
                if (angle2 != 0) {
                    shareAttLib.setInt(objAttRow, -424, 0);
                }
                else {
                    shareAttLib.setInt(objAttRow, -424, 1);
                }
            }
            else {
                // Without rot, upright="1" writes 0 and anything else, absence included, writes 1.
                shareAttLib.setInt(objAttRow, -424, (NumberUtil2.parseInt(upright, 0) != 1) ? 1 : 0);
            }
        }
        else {
            shareAttLib.setInt(objAttRow, -424, (NumberUtil2.parseInt(upright, 0) != 1) ? 1 : 0);
        }
        String anchor = null;
        String anchorCtr = null;
        int ctr = -1;
        // When useParentPh is set and bodyPr has no anchor, take anchor and anchorCtr
        // from the bodyPr that the placeholder map holds for the shape's ph type.
        if (useParentPh && placeholderMap != null && bodyPr.attributeValue("anchor") == null) {
            // bodyPr's grandparent is taken as the shape holding nvSpPr/nvPr/ph. When that chain
            // or the map entry is missing, anchor stays null and ctr stays -1; bodyPr's own
            // anchorCtr is not read on this path.
            final Node parentP = bodyPr.getParent();
            if (parentP != null) {
                final Element parentSp = parentP.getParent();
                if (parentSp != null) {
                    final Element nvSpPr = (Element) HtmlUtils.getChild(parentSp, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.getChild(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.getChild(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.hasText(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        anchor = refPr.attributeValue("anchor");
                                        anchorCtr = refPr.attributeValue("anchorCtr");
                                        ctr = NumberUtil2.parseInt(anchorCtr, -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            anchor = bodyPr.attributeValue("anchor");
            anchorCtr = bodyPr.attributeValue("anchorCtr");
            ctr = NumberUtil2.parseInt(anchorCtr, -1);
        }
        int htextAlign = -1;
        // t, ctr and b give 0, 1 and 2; anchorCtr="1" adds 3, so b with anchorCtr gives 5. Unknown
        // anchor values give 0.
        if (anchor != null) {
            if (anchor.equalsIgnoreCase("ctr")) {
                htextAlign = 1;
                if (ctr == 0) {
                    htextAlign = 1;
                }
                else if (ctr == 1) {
                    htextAlign = 4;
                }
            }
            else if (anchor.equalsIgnoreCase("t")) {
                htextAlign = 0;
                if (ctr == 0) {
                    htextAlign = 0;
                }
                else if (ctr == 1) {
                    htextAlign = 3;
                }
            }
            else if (anchor.equalsIgnoreCase("b")) {
                htextAlign = 2;
                if (ctr == 0) {
                    htextAlign = 2;
                }
                else if (ctr == 1) {
                    htextAlign = 5;
                }
            }
            else {
                htextAlign = 0;
            }
        }
        else if (phType == -1 && !desc) {
            // Type 13 keeps the anchor already in the text attributes, promoting 0 to 1.
            if (placehodel == 13) {
                htextAlign = TextAttrUtil.getAnchor(shareAttLib, textAttRow, textAttlist);
                if (htextAlign == 0) {
                    htextAlign = 1;
                }
            }
            else {
                htextAlign = 0;
            }
        }
        else {
            // Placeholders and desc text keep the existing anchor; -1 (none set) becomes 0.
            htextAlign = TextAttrUtil.getAnchor(shareAttLib, textAttRow, textAttlist);
            if (htextAlign == -1) {
                htextAlign = 0;
            }
        }
        // SmartArt objects keep their anchor; -423 is left unset.
        if (!shapeObj.isSmartArt()) {
            shareAttLib.setInt(objAttRow, -423, htextAlign);
        }
        String vert = null;
        // When useParentPh is set and bodyPr has no vert, take it from the placeholder's bodyPr.
        if (useParentPh && placeholderMap != null && bodyPr.attributeValue("vert") == null) {
            final Node parentP2 = bodyPr.getParent();
            if (parentP2 != null) {
                final Element parentSp2 = parentP2.getParent();
                if (parentSp2 != null) {
                    final Element nvSpPr = (Element) HtmlUtils.getChild(parentSp2, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.getChild(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.getChild(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.hasText(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        vert = refPr.attributeValue("vert");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            vert = bodyPr.attributeValue("vert");
        }
        int vorient = TextAttrUtil.getTextDirection(shareAttLib, textAttRow, textAttlist);
        // Only when neither the text attributes nor bodyPr give a direction. Non-placeholders
        // default to horz.
        if (vorient == -1 && vert == null) {
            if (phType == -1) {
                vert = "horz";
            }
            else if (anchor != null || ctr != -1) {
                final int direction = TextAttrUtil.getTextDirection(shareAttLib, textAttRow, textAttlist);
                // These codes are the same ones assigned to vorient below.
                switch (direction) {
                    case 0: {
                        vert = "horz";
                        break;
                    }
                    case 1: {
                        vert = "eaVert";
                        break;
                    }
                    case 3: {
                        vert = "vert";
                        break;
                    }
                    case 2: {
                        vert = "vert270";
                        break;
                    }
                    case 5: {
                        vert = "wordArtVertRtl";
                        break;
                    }
                }
            }
        }
        int valign = 0;
        int hAlign = 0;
        if (vert != null) {
            // For horizontal text, anchor drives valign (t 0, ctr 1, b 2), and anchorCtr="1" also
            // centres horizontally.
            if (vert.equalsIgnoreCase("horz")) {
                vorient = 0;
                valign = 0;
                if (anchor != null) {
                    if (anchor.equalsIgnoreCase("ctr")) {
                        valign = 1;
                        if (ctr == 0) {
                            valign = 1;
                        }
                        else if (ctr == 1) {
                            valign = 1;
                            hAlign = 1;
                        }
                    }
                    else if (anchor.equalsIgnoreCase("t")) {
                        valign = 0;
                        if (ctr == 0) {
                            valign = 0;
                        }
                        else if (ctr == 1) {
                            valign = 0;
                            hAlign = 1;
                        }
                    }
                    else if (anchor.equalsIgnoreCase("b")) {
                        valign = 2;
                        if (ctr == 0) {
                            valign = 2;
                        }
                        else if (ctr == 1) {
                            valign = 2;
                            hAlign = 1;
                        }
                    }
                }
            }
            else if (vert.equalsIgnoreCase("eaVert") || vert.equalsIgnoreCase("vert") || vert.equalsIgnoreCase("wordArtVertRtl")) {
                // Rotated 270, flipped horizontally and with rot 10800000 (180 degrees), eaVert
                // text is written as horizontal.
                if (vert.equalsIgnoreCase("eaVert")) {
                    if (shapeObj.getRotateAngle() == 270.0f && shapeObj.isHorizontalFlip() && "10800000".equals(bodyPr.attributeValue("rot"))) {
                        vorient = 0;
                    }
                    else {
                        vorient = 1;
                    }
                }
                else if (vert.equalsIgnoreCase("vert")) {
                    vorient = 3;
                }
                else {
                    vorient = 5;
                }
                // Vertical text swaps the axes: anchor drives hAlign (ctr 1, t 2, b 0), and
                // anchorCtr="1" gives valign 1, else 0.
                if (anchor == null) {
                    valign = 0;
                }
                else if (anchor.equalsIgnoreCase("ctr")) {
                    hAlign = 1;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
                else if (anchor.equalsIgnoreCase("t")) {
                    hAlign = 2;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
                else if (anchor.equalsIgnoreCase("b")) {
                    hAlign = 0;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
            }
            else if (vert.equalsIgnoreCase("vert270") || vert.equalsIgnoreCase("wordArtVert")) {
                // For vert270 and wordArtVert the mapping is mirrored: t gives hAlign 0, b gives
                // 2, and without anchorCtr valign is 2.
                if (vert.equalsIgnoreCase("vert270")) {
                    vorient = 2;
                }
                else {
                    vorient = 5;
                }
                if (anchor == null) {
                    valign = 0;
                }
                else if (anchor.equalsIgnoreCase("ctr")) {
                    hAlign = 1;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
                else if (anchor.equalsIgnoreCase("t")) {
                    hAlign = 0;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
                else if (anchor.equalsIgnoreCase("b")) {
                    hAlign = 2;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
            }
        }
        // With no direction anywhere, text is horizontal. An unrecognised vert keeps the direction
        // from the text attributes, with both aligns at 0.
        if (vorient == -1) {
            vorient = 0;
        }
        if (vorient != -1) {
            shareAttLib.setInt(objAttRow, -362, vorient);
            // Horizontal align is set first and its returned list is passed to setVerticalAlign,
            // so both land in textAttlist.
            textAttlist = TextAttrUtil.setVerticalAlign(shareAttLib, textAttRow, TextAttrUtil.setHorizontalAlign(shareAttLib, textAttRow, textAttlist, hAlign), valign);
        }
        // Insets in EMU; with useParentPh a missing inset falls back to the placeholder's bodyPr.
        int lIns = -1;
        int tIns = -1;
        int rIns = -1;
        int bIns = -1;
        // Unlike anchor and vert, this path runs even when bodyPr has its own insets. bodyPr
        // values win, and the placeholder fills each -1. If no map entry is found, all four stay
        // -1.
        if (useParentPh && placeholderMap != null) {
            final Node parentP3 = bodyPr.getParent();
            if (parentP3 != null) {
                final Element parentSp3 = parentP3.getParent();
                if (parentSp3 != null) {
                    final Element nvSpPr = (Element) HtmlUtils.getChild(parentSp3, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.getChild(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.getChild(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.hasText(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        lIns = NumberUtil2.parseInt(bodyPr.attributeValue("lIns"), -1);
                                        if (lIns == -1) {
                                            lIns = NumberUtil2.parseInt(refPr.attributeValue("lIns"), -1);
                                        }
                                        tIns = NumberUtil2.parseInt(bodyPr.attributeValue("tIns"), -1);
                                        if (tIns == -1) {
                                            tIns = NumberUtil2.parseInt(refPr.attributeValue("tIns"), -1);
                                        }
                                        rIns = NumberUtil2.parseInt(bodyPr.attributeValue("rIns"), -1);
                                        if (rIns == -1) {
                                            rIns = NumberUtil2.parseInt(refPr.attributeValue("rIns"), -1);
                                        }
                                        bIns = NumberUtil2.parseInt(bodyPr.attributeValue("bIns"), -1);
                                        if (bIns == -1) {
                                            bIns = NumberUtil2.parseInt(refPr.attributeValue("bIns"), -1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            lIns = NumberUtil2.parseInt(bodyPr.attributeValue("lIns"), -1);
            tIns = NumberUtil2.parseInt(bodyPr.attributeValue("tIns"), -1);
            rIns = NumberUtil2.parseInt(bodyPr.attributeValue("rIns"), -1);
            bIns = NumberUtil2.parseInt(bodyPr.attributeValue("bIns"), -1);
        }
        // Missing or negative insets take the defaults 91440 EMU (0.1 in) left and right, and
        // 45720 EMU (0.05 in) top and bottom.
        if (lIns < 0) {
            lIns = 91440;
        }
        if (tIns < 0) {
            tIns = 45720;
        }
        if (rIns < 0) {
            rIns = 91440;
        }
        if (bIns < 0) {
            bIns = 45720;
        }
        // At 12700 EMU per point, 91440 becomes 7.2 and 45720 becomes 3.6.
        shareAttLib.setFloat(objAttRow, -428, lIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -426, tIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -427, rIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -425, bIns / 12700.0f);
        int lnWrap = -1;
        boolean bResize = false;
        if (autoFit != null) {
            // spAutoFit resizes only for preType 27, or for preType 29 on object type 1 or 7 with
            // shape type 1. In every other case it writes 0.
            if ((preType == 29 && (shapeObj.getObjectType() == 1 || shapeObj.getObjectType() == 7) && shapeObj.getShapeType() == 1) || preType == 27) {
                bResize = true;
            }
            shareAttLib.setInt(objAttRow, -430, bResize ? 1 : 0);
        }
        else if (phType == -1) {
            // Without spAutoFit, non-placeholders get 0 and placeholders leave -430 unset.
            shareAttLib.setInt(objAttRow, -430, 0);
        }
        // An explicit wrap="none" keeps -1, and any other wrap value gives 2. Without wrap, desc
        // text keeps its current wrap state and other text wraps.
        if (wrap != null) {
            if (!"none".equalsIgnoreCase(wrap)) {
                lnWrap = 2;
            }
        }
        else if (desc) {
            lnWrap = 2;
            if (!TextAttrUtil.isWrapped(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib())) {
                lnWrap = -1;
            }
        }
        else {
            lnWrap = 2;
        }
        shareAttLib.setInt(objAttRow, -429, lnWrap);
        // Returns the attribute list id from commitRow, which also receives the updated
        // textAttlist.
        return shareAttLib.commitRow(objAttRow, textAttRow, textAttlist);
    }

    // Maps the line's points from childRect into the box (oldX, oldY)-(newX, newY) and scales its arc size.
    public static void scaleLinePoints(final Line geoLine, final float oldX, final float oldY, final float newX, final float newY, final GeomShape childRect) {
        // Spans and child sizes under 0.001 are replaced by 0.001 so the divisions below never
        // divide by zero. A tiny negative span thus becomes positive.
        final float pX = newX - oldX;
        final float sX = (Math.abs(pX) > 0.001f) ? pX : 0.001f;
        final double minSize = 0.001f;
        final float cx = (Math.abs(childRect.getWidth()) < minSize) ? 0.001f : (float) childRect.getWidth();
        final float scX = (float) (((Math.abs(pX) > 0.001f) ? pX : 0.001f) / ((Math.abs(childRect.getWidth()) < minSize) ? minSize : childRect.getWidth()));
        final float pY = newY - oldY;
        final float sY = (Math.abs(pY) > 0.001f) ? pY : 0.001f;
        final float cy = (Math.abs(childRect.getHeight()) < minSize) ? 0.001f : (float) childRect.getHeight();
        final float scY = (float) (((Math.abs(pY) > 0.001f) ? pY : 0.001f) / ((Math.abs(childRect.getHeight()) < minSize) ? minSize : childRect.getHeight()));
        final float[] points = geoLine.getPointsList();
        final int[] types = geoLine.getIndexList();
        if (points != null) {
            for (int i = 0; i < points.length; i += 2) {
                // A point pair of exactly (-10000, -10000) is left unmoved when the first index
                // entry is -1000; every other pair is remapped. types is read whenever points is
                // non-null, so the two lists must come together.
                if (types[0] != -1000 || points[i] != -10000.0f || points[i + 1] != -10000.0f) {
                    // Maps from childRect into the new box. With childRect x=0 and width 100, and
                    // oldX=10, newX=60, a point at x=40 becomes 10 + 40*50/100 = 30. Results are
                    // written into the array returned by getPointsList.
                    points[i] = (float) (oldX + (points[i] - childRect.getX()) * sX / cx);
                    points[i + 1] = (float) (oldY + (points[i + 1] - childRect.getY()) * sY / cy);
                }
            }
        }
        // childRect is rewritten with the unclamped spans, so the caller's rectangle changes. Its
        // width or height is negative when newX < oldX or newY < oldY.
        childRect.setFrame(oldX, oldY, pX, pY);
        geoLine.setBounds(childRect);
        // Arc size scales by the same ratios as the points; in the example above scX = 50/100 =
        // 0.5 halves the arc width.
        geoLine.setmLineArcWidth(geoLine.getmLineArcWidth() * scX);
        geoLine.setmLineArcHeight(geoLine.getmLineArcHeight() * scY);
    }

}
