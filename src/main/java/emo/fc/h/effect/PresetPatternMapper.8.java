package emo.fc.h.effect;

import com.android.java.awt.Color;
import app.editor.ShapeObject;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * 模板预设图案映射器。
 * Preset pattern mapping helper.
 *
 */
public class PresetPatternMapper {

    /**
     * 读取调整数据。
     */
    public static int[] readAdjustments(SolidObject object, Element element) {
        List list = element.elements();
        int shapeType = object.getShapeType();

        int[] adjustments = null;

        // 将 PowerPoint 中的值除以 100000.0F，然后乘以 21600.0F 即可得到 Emo 中的值
        switch (shapeType) {
            // Preset defaults in the 1/100000 scale used by the XML, scaled to the 21600 range
            // below. Cases 41–52 hold 4, 6 or 8 values, always as x/y pairs.
            case 41:
            case 44:
            case 47:
            case 50:
                adjustments = new int[]{18750, -8333, 112500, -38333};
                break;
            case 42:
            case 45:
            case 48:
            case 51:
                adjustments = new int[]{18750, -8333, 18750, -16667, 112500, -46667};
                break;
            case 43:
            case 46:
            case 49:
            case 52:
                adjustments = new int[]{18750, -8333, 18750, -16667, 100000, -16667, 112963, -8333};
                break;
            // Types 61, 62, 63 and 106 take the other branch further down: 10800 is added instead
            // of the pairs being reversed.
            case 61:
            case 63:
            case 106:
                adjustments = new int[]{-20833, 62500};
                break;
            case 62:
                adjustments = new int[]{-20833, 62500, 16667};
                break;
            default:
                break;
        }

        // 1 adds a 10800 offset to every value; 2 writes the values to the shape in reverse order.
        int adj_direction = 2;
        if (shapeType == 61 || shapeType == 62 || shapeType == 63 || shapeType == 106) {
            adj_direction = 1;
        }

        if (adjustments != null) {
            for (int i = 0, count = adjustments.length; i < count; i++) {
                // The cast truncates toward zero. For example 18750 becomes 4050, -8333 becomes
                // -1799 and 112500 becomes 24300.
                adjustments[i] = (int) (adjustments[i] * 21600.0F / 100000.0F);
            }
        }
        if (list != null) {
            int size = list.size();
            // With no preset, the array is sized to the child count so index i always exists.
            if (adjustments == null) {
                adjustments = new int[size];
            }

            // The index i is the child's position in the list, so the first "adj" guide overwrites
            // slot 0, the second overwrites slot 1, and so on.
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String tagName = node.getName();
                    if (tagName != null && "gd".equalsIgnoreCase(tagName)) {
                        Element element2 = (Element) node;
                        String name = element2.attributeValue("name");
                        if (name.startsWith("adj")) {
                            String fmla = element2.attributeValue("fmla");
                            if (fmla != null && fmla.startsWith("val ")) {
                                fmla = fmla.substring(4);
                            }

                            // An fmla that is missing or does not parse leaves -1, which replaces
                            // the preset default. A literal -1 gives the same result.
                            float value = -1;
                            float parsed = NumberUtil2.parseFloat(fmla, -1.0F);
                            if (parsed != -1) {
                                value = parsed / 100000F * 21600F;
                            }

                            // The cast truncates. For example 50000 becomes 10800.
                            adjustments[i] = (int) value;
                        }
                    }
                }
            }
        }


        if (adjustments != null) {
            BaseShape baseShape = object.getShapeByPointer();
            if (baseShape != null) {
                int count = adjustments.length;
                if (adj_direction == 1) {
                    for (int i = 0; i < count; i++) {
                        // Centres the value on half of 21600. For example -20833 becomes -4499 and
                        // then 6301, while 62500 becomes 13500 and then 24300. The returned array
                        // keeps these offset values.
                        adjustments[i] += 10800;
                        baseShape.setAdj(i, adjustments[i]);
                    }
                } else {
                    // 成对交换：首尾对应的调整值互换
                    for (int i = 0; i < count; i += 2) {
                        // The steps i=0/j=3 and i=2/j=1 write the whole array reversed onto the
                        // shape, while the returned array keeps its original order. With an odd
                        // count the middle slot is not written.
                        int j = count - 1 - i;
                        baseShape.setAdj(i, adjustments[j]);
                        baseShape.setAdj(j, adjustments[i]);
                    }
                }
            }
        }

        return adjustments;
    }

    public static void initArcData(Element dElm, SolidObject para) {
        float x = para.getX();
        float y = para.getY();

        Arc arc = (Arc) para.getShapeByPointer();
        float width = para.getWidth();
        float height = para.getHeight();
        float centreX = x + (width * .5F);
        float centreY = y + (.5F * height);

        // Both angles stay 0 when avLst has a number of children other than two.
        float[] adjs = new float[2];

        Element avEl = (Element) HtmlUtils.findChild(dElm, "avLst");
        if (avEl != null) {
            List list = avEl.content();
            if (list == null) {
                // 270 is set only when avLst has no content list at all.
                adjs[0] = 270;
                adjs[1] = 0;
            } else if (list.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    Node nd = (Node) list.get(i);
                    if (nd.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    String tagName = nd.getName();
                    if (tagName == null || !"gd".equalsIgnoreCase(tagName)) {
                        continue;
                    }
                    Element gdEL = (Element) nd;

                    String fmla = gdEL.attributeValue("fmla");
                    if (fmla != null && fmla.startsWith("val ")) {
                        fmla = fmla.substring(4);
                    }

                    // 角度以 1/60000 度为单位
                    adjs[i] = NumberUtil2.parseInt(fmla, 0) / 60000F;
                }
            }
        }

        arc.setOvalData(width, height, centreX, centreY);
        // Angles are mirrored. For example 16200000 in the XML gives 270, and the morph point
        // becomes 90.
        arc.setMorphPoint(360 - adjs[0], 0);
        arc.setMorphPoint(360 - adjs[1], 1);
        arc.initData(para, 19);
    }

    /**
     * Copies character formatting into the target's own text attribute row. If either shape is
     * null, nothing happens.
     */
    public static void copyAttributes(ShapeObject fromPara, ShapeObject toPara) {
        if (fromPara == null || toPara == null) {
            return;
        }

        SharedAttrLib shareAttLib = toPara.getShareAttLib();
        int textAttRow = toPara.getTextAttRow();
        int i = toPara.getTextAttLib();
        TextAttrUtil.setBold(shareAttLib, textAttRow, i, TextAttrUtil.getBold(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setItalic(shareAttLib, textAttRow, i, TextAttrUtil.getItalic(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setUnderline(shareAttLib, textAttRow, i, TextAttrUtil.getUnderline(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFontSize(shareAttLib, textAttRow, i, TextAttrUtil.getFontSize(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFontColor(shareAttLib, textAttRow, i, TextAttrUtil.getFontColor(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setStrikethrough(shareAttLib, textAttRow, i, TextAttrUtil.getStrikethrough(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFonts(shareAttLib, textAttRow, i,
                TextAttrUtil.getAsciiFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getEastAsiaFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getHAnsiFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getComplexFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib())
        );
        TextAttrUtil.setCharSpacing(shareAttLib, textAttRow, i, TextAttrUtil.getCharSpacing(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
    }

    @Deprecated
    public static void applyEffectList(Element effectLst, SolidObject para, ImportContext context, Color shadowColor, int shadowAlpha) {
        if (para == null) {
            return;
        }
        List elist = effectLst.content();
        boolean isParseShadow = false;
        if (elist != null) {
            int size = elist.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) elist.get(i);

                String tagName;
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    // Any non-element child, such as whitespace text, makes the shadow reset below
                    // run even after shadows were applied.
                    isParseShadow = true;
                    continue;
                }

                tagName = node.getName();
                // The five listed effects are skipped, case-insensitively. Every other element is
                // handed to applyShadow.
                if (!"blur".equalsIgnoreCase(tagName) && !"fillOverLay".equalsIgnoreCase(tagName) && !"glow".equalsIgnoreCase(tagName) && !"reflection".equalsIgnoreCase(tagName) && !"softEdge".equalsIgnoreCase(tagName)) {
                    applyShadow(tagName, (Element) node, para, context, shadowColor, shadowAlpha);
                } else {
                    continue;
                }
            }
        }

        if (elist == null || isParseShadow) {
            int newAttIndex = CharAttrHelper.updateShadowAtt(
                    para.getShareAttLib(),
                    para.getShadowAttRow(),
                    false,
                    20,
                    0x0,
                    0,
                    0,
                    null,
                    0
            );
            // Replaces the shadow attribute with the index returned by updateShadowAtt.
            para.setShadowAttLib(newAttIndex);
        }
    }

    public static int applyDefault(SharedAttrLib att, int row, int col, ImportContext para2, Element dElm, Relationships relations, String nsURI, Color coverColor, int drawMode) {
        // Same as applyNoFill with isGroup false.
        return PresetPatternMapper.applyNoFill(att, row, col, para2, dElm, relations, nsURI, coverColor, drawMode, false);
    }

    public static int applyNoFill(SharedAttrLib att, int row, int col, ImportContext para2, Element dElm, Relationships relations, String nsURI, Color coverColor, int drawMode, boolean isGroup) {
        return PresetPatternMapper.convertFill(att, row, col, para2, dElm, relations, nsURI, coverColor, drawMode, isGroup, false);
    }

}
