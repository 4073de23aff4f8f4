/*
 * Reads DrawingML-style XML (run property elements, their fill, line and effect children, w14 text
 * effects, and bodyPr/sp3d or props3d contour settings) and writes the values into an
 * ESimpleAttributeSet through FillPaintKit, CharAttrHelper and ParagraphAttrHelper. The public
 * entry points walk an element's child elements and dispatch on the element name to private
 * appliers. Each applier converts units as it reads: EMU to points by dividing by 12700, angles by
 * 60000, and DrawingML thousandths of a percent by 1000. All colour reading goes through the one
 * ColorResolver held by the ImportContext, so every parse call must be followed by its
 * getColor/getAlpha reads before the next parse. release() drops the context and mapper, so no
 * apply method may run after it.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

import java.util.ArrayList;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * 绘图匹配器,来实现一些绘图的值填充问题
 */
public class DrawingStyleParser {

    /**
     * Chooses which setter family applyGradientFill writes to: MODE_FILL targets the text fill
     * gradient, MODE_TEXT the outline (line) gradient used from applyLineChild.
     */
    public static int MODE_FILL = 0;
    public static int MODE_TEXT = 1;

    /**
     * Supplies the shared ColorResolver, relationship and path resolution for pictures, and the
     * sourceType checked when gradient alphas are read.
     */
    private ImportContext context;

    /**
     * 值的匹配器
     */
    private AttributeValueMapper valueMapper;

    /**
     * The mapper is created here and owned by this parser, and the context is kept for all later
     * calls.
     */
    public DrawingStyleParser(ImportContext cx) {
        context = cx;
        valueMapper = new AttributeValueMapper();
    }


    /**
     * Maps the ln cap attribute to the stored code: rnd gives 1, sq gives 0, flat gives 2; any
     * other value, null included, gives -1, which applyLine treats as nothing to write.
     */
    private int parseLineCap(String v) {
        if ("rnd".equals(v))
            return 1;
        else if ("sq".equals(v))
            return 0;
        else if ("flat".equals(v))
            return 2;
        else
            return -1;
    }

    /**
     * 释放持有的对象
     */
    public void release() {
        // Later apply calls dereference both fields, so this must be the last call made on the
        // parser.
        context = null;
        valueMapper = null;
    }

    /**
     * 应用图形的样式
     *
     * @param node   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param ns     关系对象
     * @param styles 样式信息
     */
    public void applyRunProperties(Element node, STAttrStyleManager styles,
                  ESimpleAttributeSet attrs, Relationships ns) {
        // A null node or attribute set is a no-op, so callers may pass optional elements directly.
        if (attrs == null || node == null)
            return;
        try {
            String name = node.getName();
            // Only the three run-property element names are walked; any other element is ignored
            // without error.
            if ("rPr".equals(name) || "endParaRPr".equals(name)
                    || "defRPr".equals(name)) {
                // content() also holds text and comment nodes, so each item is type-checked before
                // the cast below.
                List chs = node.content();
                if (chs != null && chs.size() > 0) {
                    for (Object ch : chs) {
                        if (ch == null || (!(ch instanceof Element)))
                            continue;
                        // An exception from one child ends the loop in the catch below; values
                        // written by earlier children stay in attrs.
                        applyRunChild((Element) ch, styles, attrs, ns);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 应用图形中文本的填充样式
     *
     * @param node   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param ns     关系对象
     * @param styles 样式信息
     */
    public void applyRunChild(Element node, STAttrStyleManager styles,
                              ESimpleAttributeSet attrs, Relationships ns) {
        // The "Fill" suffix routes solidFill, gradFill, blipFill, pattFill and noFill to
        // applyFill; inText is false here, so a solidFill child writes nothing on this path.
        String name = node.getName();
        if (name != null && name.endsWith("Fill")) {
            applyFill(node, name, styles, attrs, ns, false);
        } else if ("ln".equals(name)) {
            applyLine(node, attrs, styles);
        } else if ("effectLst".equals(name)) {
            applyEffects(node, attrs);
        }
    }

    /**
     * 处理三维信息
     *
     * @param clNode   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param styles 样式信息
     */
    public void applyBodyContour(Element clNode, ESimpleAttributeSet attrs,
                  STAttrStyleManager styles) {
        // Only a bodyPr element is handled; its sp3d child gives the contour width in EMU and an
        // optional contourClr colour.
        if (clNode != null && "bodyPr".equals(clNode.getName())) {
            Element sp3dElem = clNode.element("sp3d");
            float contourW = 0;
            Color contourClr = null;
            if (sp3dElem != null) {
                String attrW = sp3dElem.attributeValue("contourW");
                // A missing contourW parses as 0; for example 25400 EMU becomes 2.0 points.
                contourW = (float) NumberUtil2.parseInt(attrW, 0) / (float) 12700;
                Element colorElem = sp3dElem.element("contourClr");
                if (colorElem != null) {
                    // The resolver is parsed first and then read, since getColor returns whatever
                    // the last parse produced.
                    context.getColorResolver().parse(colorElem, null, -1);
                    contourClr = context.getColorResolver().getColor();
                }
            }
            // A positive width is written as is; when bodyPr has no sp3d at all but the style or
            // attrs already yield a positive contour width, -1 is written to override it. An sp3d
            // with zero width writes nothing.
            if (contourW > 0)
                FillPaintKit.setContourWidth(attrs, contourW);
            else if (sp3dElem == null
                    && FillPaintKit.getContourWidth(styles, null, attrs) > 0)
                FillPaintKit.setContourWidth(attrs, -1);
            if (contourClr != null) {
                FillPaintKit.setContourColor(attrs, contourClr);
            }
        }
    }

    /**
     * 应用图形中文本的特效样式
     *
     * @param node   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param ns     关系对象
     * @param styles 样式信息
     */
    public boolean applyRunEffects(Element node, STAttrStyleManager styles,
                     ESimpleAttributeSet attrs, Relationships ns) {
        // Returns true only when the node is a run-property element and all its children were
        // applied without an exception; otherwise false.
        if (attrs == null || node == null)
            return false;
        try {

            String name = node.getName();
            if ("rPr".equals(name) || "endParaRPr".equals(name)
                    || "defRPr".equals(name)) {
                List chs = node.content();
                if (chs != null && chs.size() > 0) {
                    for (Object ch : chs) {
                        if (ch == null || (!(ch instanceof Element)))
                            continue;
                        applyRunEffect((Element) ch, styles, attrs, ns);
                    }
                }
                // True is returned even when the element has no child elements.
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 应用图形中文本的特效样式
     *
     * @param node   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param ns     关系对象
     * @param styles 样式信息
     */
    public void applyRunEffect(Element node, STAttrStyleManager styles,
                               ESimpleAttributeSet attrs, Relationships ns) {
        // Text effects pass text=true so the w14 alpha is read as a transparency; textOutline
        // reuses the ln reader and textFill walks its own fill children. Names not listed here
        // write nothing.
        String name = node.getName();
        if ("glow".equals(name)) {
            applyGlow(node, attrs, true);
        } else if ("shadow".equals(name)) {
            applyShadow(node, attrs, true);
        } else if ("reflection".equals(name)) {
            applyReflection(node, attrs);
        } else if ("textOutline".equals(name)) {
            applyLine(node, attrs, styles);
        } else if ("textFill".equals(name)) {
            applyFillChildren(node, styles, attrs, ns);
        } else if (name != null && name.endsWith("3d")) {
        }
    }

    /**
     * 处理三维属性中的轮廓信息
     *
     * @param node   Dorm4j描述节点
     * @param attrs  模型的属性集
     * @param styles 样式信息
     */
    public void applyProps3dContour(Element node, ESimpleAttributeSet attrs,
                                    STAttrStyleManager styles) {
        // The node must not be null, since its name is read at once; unlike applyBodyContour, a
        // zero width never resets an inherited contour.
        if ("props3d".equals(node.getName())) {
            // Width is EMU to points; an absent attribute gives 0, so nothing is written.
            float contourW = (float) NumberUtil2.parseInt(node.attributeValue("contourW"), 0) / (float) 12700;
            Element colorElem = node.element("contourClr");
            Color contourClr = null;
            if (colorElem != null) {
                context.getColorResolver().parse(colorElem, null, -1);
                contourClr = context.getColorResolver().getColor();
            }
            if (contourW > 0)
                FillPaintKit.setContourWidth(attrs, contourW);
            if (contourClr != null) {
                FillPaintKit.setContourColor(attrs, contourClr);
            }
        }
    }

    /**
     * Walks the fill children of a w14 textFill with inText=true, so that, unlike the rPr path, a
     * solidFill child is applied.
     */
    private void applyFillChildren(Element node, STAttrStyleManager styles,
                                   ESimpleAttributeSet attrs, Relationships ns) {
        List list = node.content();
        if (list == null || list.size() <= 0)
            return;
        for (Object object : list) {
            if (object == null || (!(object instanceof Element)))
                continue;
            Element ch = (Element) object;
            String name = ch.getName();
            if (name != null && name.endsWith("Fill")) {
                applyFill(ch, name, styles, attrs, ns, true);
            }
        }
    }

    /**
     * Handles outerShdw, innerShdw, w14 shadow and any other shadow name; it decides outer or
     * inner, writes scale, skew and alignment where they apply, then colour, alpha, size, blur,
     * direction and distance for every case.
     */
    private void applyShadow(Element node, ESimpleAttributeSet attrs,
                             boolean text) {
        float s = 0;
        String name = node.getName();
        boolean outer = false;
        // For outerShdw, outer is fixed true and the transform and alignment are always written.
        if ("outerShdw".equals(name)) {
            outer = true;
            // 计算出放大系数
            String attrSx = node.attributeValue("sx");
            // sx and sy are thousandths of a percent, defaulting to 100000, so an absent value
            // gives 1.0 and 50000 gives 0.5.
            float sx = ((float) NumberUtil2.parseInt(attrSx, 100000)) / 100000F;
            String attrSy = node.attributeValue("sy");
            float sy = ((float) NumberUtil2.parseInt(attrSy, 100000)) / 100000F;

            // 计算出倾斜的角度
            String attrKx = node.attributeValue("kx");
            // kx and ky default to 0; a value of 600000 gives 0.06 after this division.
            float kx = ((float) NumberUtil2.parseInt(attrKx, 0)) / 10000000F;
            String attrKy = node.attributeValue("ky");
            float ky = ((float) NumberUtil2.parseInt(attrKy, 0)) / 10000000F;

            // The size factor prefers sx and falls back to sy; with sx=50000 it is 0.5, later
            // stored as 50.
            if (sx > 0)
                s = sx;
            else if (sy > 0)
                s = sy;
            // Called with the defaults when the attributes are absent, so 1, 1, 0, 0 are written
            // even then.
            applyShadowTransform(attrs, sx, sy, kx, ky);

            // The alignment code from the mapper is stored through writeLevel.
            String algn = node.attributeValue("algn");
            int align = valueMapper.getShadowAlignment(algn);
            CharAttrHelper.writeLevel(attrs, align);
        } else if ("innerShdw".equals(name)) {
            // An inner shadow writes no transform or alignment and is stored as type 2.
            outer = false;
        } else if ("shadow".equals(name)) {
            outer = true;
            // 计算出放大系数
            String attrSx = node.attributeValue("sx");
            float sx = ((float) NumberUtil2.parseInt(attrSx, 100000)) / 100000F;
            String attrSy = node.attributeValue("sy");
            float sy = ((float) NumberUtil2.parseInt(attrSy, 100000)) / 100000F;

            // 计算出倾斜的角度
            String attrKx = node.attributeValue("kx");
            float kx = ((float) NumberUtil2.parseInt(attrKx, 0)) / 10000000F;
            String attrKy = node.attributeValue("ky");
            float ky = ((float) NumberUtil2.parseInt(attrKy, 0)) / 10000000F;
            applyShadowTransform(attrs, sx, sy, kx, ky);
            // For a w14 shadow, outer only turns false if sx, sy, kx and ky are all explicitly 0;
            // since sx and sy default to 1.0, a shadow with no such attributes stays outer.
            if (sx != 0 || sy != 0 || kx != 0 || ky != 0)
                outer = true;
            else
                outer = false;
            if (sx > 0)
                s = sx;
            else if (sy > 0)
                s = sy;

            if (outer) {
                String algn = node.attributeValue("algn");
                int align = valueMapper.getShadowAlignment(algn);
                CharAttrHelper.writeLevel(attrs, align);
            }
        } else {
            // Any other name ending in Shdw that reaches here is stored as an outer shadow with no
            // transform written.
            outer = true;
        }

        // Text shadows pass 0 and effectLst shadows -1; the alpha read below depends on this
        // choice.
        context.getColorResolver().parse(node, null, text ? 0 : -1);
        Color color = context.getColorResolver().getColor();

        int alpha = context.getColorResolver().getAlpha();
        String dir = node.attributeValue("dir");
        int attrDir = NumberUtil2.parseInt(dir, 0);
        // dir is in 60000ths of a degree, rounded to one decimal: 2700000 gives 45.0. Adding 0
        // turns a negative zero into positive zero.
        float value = Math.round(attrDir / 60000F * 10) / 10F + 0;
        float dir1 = value;
        String dist = node.attributeValue("dist");
        int attrDist = NumberUtil2.parseInt(dist, 0);
        // dist is EMU converted to points and rounded to one decimal: 38100 gives 3.0.
        value = Math.round(attrDist / 12700F * 10) / 10F + 0;
        float dist1 = value;
        String blurRad = node.attributeValue("blurRad");
        // blurRad is converted to points, rounded to three decimals, then to two: 40000 EMU gives
        // 3.1496, then 3.15, then 3.15.
        value = NumberUtil2.parseInt(blurRad, 0) / 12700F * 1000;
        value = (float) Math.round(value) / 1000;
        value *= 100;
        value = Math.round(value) / 100F + 0;
        // The call below stores type 1 for outer and 2 for inner, with the alpha made into a
        // transparency for both kinds.
        float blurRad1 = value;

        // The store holds a transparency: a text (w14) shadow's alpha is one (none: 0, opaque), an
        // effectLst shadow's a:alpha is an opacity (none: 100).
        applyShadowProperties(attrs, outer ? 1 : 2, color, text ? alpha : 100 - alpha, s, blurRad1,
                dir1, dist1);
    }

    /**
     * A value of -1 means the attribute was absent (the parseFloat fallback) and that setting is
     * skipped; a literal -1 in the XML is skipped the same way.
     */
    private void applyTileProperties(ESimpleAttributeSet attrs, float attrTx,
                                     float attrTy, float attrSx, float attrSy, String flip) {
        // tx and ty are EMU offsets stored in points: 12700 gives 1.
        if (attrTx != -1)
            FillPaintKit.setTextTileOffsetX(attrs, attrTx / 12700);
        if (attrTy != -1)
            FillPaintKit.setTextTileOffsetY(attrs, attrTy / 12700);
        // sx and sy are thousandths of a percent, so 100000 is stored as 100.
        if (attrSx != -1)
            FillPaintKit.setTextTileScaleX(attrs, attrSx / 1000);
        if (attrSy != -1)
            FillPaintKit.setTextTileScaleY(attrs, attrSy / 1000);
        // flip maps none, x, y and xy to 0 to 3; any other value writes nothing.
        if (flip != null) {
            int flipType = -1;
            if ("none".equals(flip))
                flipType = 0;
            else if ("x".equals(flip))
                flipType = 1;
            else if ("y".equals(flip))
                flipType = 2;
            else if ("xy".equals(flip))
                flipType = 3;
            if (flipType != -1) {
                FillPaintKit.setTextTileFlip(attrs, flipType);
            }
        }

    }

    /**
     * Stores shadow values in CharAttrHelper slots: type via writeCount, alpha via writeLeading,
     * size via writeThickness, blur via writeShadow, angle via writeOutline and distance via
     * writeBaseline. Readers must use the same slots.
     */
    private void applyShadowProperties(ESimpleAttributeSet attrs,
                                       int shadowType, Color color, float alpha, float textFactor, float blur,
                                       float angle, float distance) {
        // The type is always written, even when all other values are skipped.
        CharAttrHelper.writeCount(attrs, shadowType);
        if (color != null) {
            CharAttrHelper.writeColor(attrs, color);
        }
        if (alpha != -1)
            CharAttrHelper.writeLeading(attrs, alpha);
        // Size is written only when positive and is scaled by 100, so 0.5 is stored as 50.
        if (textFactor > 0)
            CharAttrHelper.writeThickness(attrs, textFactor * 100);
        if (blur != -1)
            CharAttrHelper.writeShadow(attrs, blur);
        // Angle and distance are rounded to whole numbers: 45.4 gives 45.
        if (angle != -1)
            CharAttrHelper.writeOutline(attrs, Math.round(angle));
        if (distance != -1)
            CharAttrHelper.writeBaseline(attrs, Math.round(distance));
    }

    /**
     * Scale and skew go into the outline-width, border-width, glow and blur slots, in that order,
     * without any check.
     */
    private void applyShadowTransform(ESimpleAttributeSet attrs, float sx,
                                      float sy, float kx, float ky) {
        CharAttrHelper.writeOutlineWidth(attrs, sx);
        CharAttrHelper.writeBorderWidth(attrs, sy);
        CharAttrHelper.writeGlow(attrs, kx);
        CharAttrHelper.writeBlur(attrs, ky);
    }

    private void applyEffects(Element node, ESimpleAttributeSet attrs) {
        List list = node.content();
        if (list == null)
            return;

        // Each content item is cast to Node and only element nodes are passed on.
        for (int i = 0, size = list.size(); i < size; i++) {
            Node object = (Node) list.get(i);
            if (object.getNodeType() != Node.ELEMENT_NODE)
                continue;
            applyEffect((Element) object, attrs);
        }
    }

    private void applyEffect(Element node, ESimpleAttributeSet attrs) {
        String name = node.getName();
        // The "Shdw" suffix sends outerShdw, innerShdw and other shadow names to applyShadow with
        // text=false, so their alpha is read as an opacity.
        if (name != null && name.endsWith("Shdw"))
            applyShadow(node, attrs, false);
        else if ("reflection".equals(name))
            applyReflection(node, attrs);
        else if ("glow".equals(name))
            applyGlow(node, attrs, false);
    }

    /**
     * Writes width, compound type and cap from ln or textOutline attributes, then applies each
     * child element for dash, fill, gradient and join.
     */
    private void applyLine(Element node, ESimpleAttributeSet attrs,
                           STAttrStyleManager styles) {
        int weight = -1;
        int compound = -1;
        int lineCap = -1;
        String attrW = node.attributeValue("w");
        if (attrW != null) {
            // Width is EMU to points; the fallback of 9525 gives 0.75.
            weight = NumberUtil2.parseInt(attrW, 9525);
            FillPaintKit.setTextOutlineWidth(attrs, (float) weight / (float) 12700);
        }
        String cmpd = node.attributeValue("cmpd");
        if (cmpd != null) {
            compound = valueMapper.getCompoundType(cmpd);
            FillPaintKit.setLineCompound(attrs, compound);
        }
        String cap = node.attributeValue("cap");
        if (cap != null) {
            lineCap = parseLineCap(cap);
            if (lineCap != -1)
                FillPaintKit.setLineCap(attrs, lineCap);
        }
        // Outline style 0 is written only when the element has no content at all; whitespace text
        // alone skips both branches.
        List list = node.content();
        if (list != null && list.size() > 0) {
            for (Object child : list) {
                if (child == null || (!(child instanceof Element)))
                    continue;
                applyLineChild((Element) child, attrs, styles);
            }
        } else {
            FillPaintKit.setTextOutlineStyle(attrs, 0);
        }

    }

    /**
     * Glow radius, colour and opacity are stored in ParagraphAttrHelper slots; text=true treats
     * the w14 alpha as a transparency and inverts it below.
     */
    private void applyGlow(Element node, ESimpleAttributeSet attrs,
                           boolean text) {
        String rad = node.attributeValue("rad");
        int radInt = NumberUtil2.parseInt(rad, 0);
        // rad is EMU to points: 63500 gives 5.0; a missing value gives 0.
        float value = (float) radInt / 12700;

        ColorResolver cr = context.getColorResolver();
        cr.parse(node, null, text ? 0 : -1);
        Color color = cr.getColor();
        int alpha = cr.getAlpha();
        // Depth 1 is written to every glow it handles, before the radius, colour and opacity.
        ParagraphAttrHelper.writeDepth(attrs, 1);
        ParagraphAttrHelper.writeTracking(attrs, value);
        ParagraphAttrHelper.writeBackgroundColor(attrs, color);
        // Both store an opacity: a w14 (text) glow's alpha is a transparency (none: 0), an effectLst glow's an opacity.
        ParagraphAttrHelper.writeProgress(attrs, text ? 100 - alpha : alpha);
    }

    /**
     * Applies one child of a line element: dash preset, solid or gradient outline fill, or join
     * type.
     */
    private void applyLineChild(Element node, ESimpleAttributeSet attrs,
                                STAttrStyleManager styles) {
        String name = node.getName();
        // join starts at 0 for each child and setLineJoin runs for every child, so the last child
        // decides: a bevel followed by any other child element leaves 0.
        int join = 0;
        if ("prstDash".equals(name)) {
            FillPaintKit.setLineDash(attrs, valueMapper.getDashType(node));
        } else if ("solidFill".equals(name)) {
            // an opacity, as for a:ln; a w14:textOutline's alpha is a transparency
            boolean w14 = "textOutline".equals(node.getParent().getName());
            ColorResolver cr = context.getColorResolver();
            cr.parse(node, null, w14 ? 0 : -1);
            Color color = cr.getColor();
            int alpha = cr.getAlpha();
            // A solid fill sets outline style 1 together with its colour and opacity.
            FillPaintKit.setTextOutlineStyle(attrs, 1);
            FillPaintKit.setTextOutlineColor(attrs, color);
            FillPaintKit.setLineAlpha(attrs, w14 ? 100 - alpha : alpha);
        } else if ("gradFill".equals(name)) {
            applyGradientFill(node, styles, attrs, MODE_TEXT);
        } else if ("bevel".equals(name)) {
            join = 1;
        } else if ("miter".equals(name)) {
            join = 2;
        }
        // Runs for every child, including dash and fill children.
        FillPaintKit.setLineJoin(attrs, join);
    }

    /**
     * Reflection values go into ParagraphAttrHelper slots; writeIndentEnd(1) is always written for
     * a reflection.
     */
    private void applyReflection(Element node, ESimpleAttributeSet attrs) {
        String startAlpha = node.attributeValue("stA");
        // stA is thousandths of a percent, stored as 100 minus the percent with integer division:
        // the default 100000 gives 0, 50000 gives 50, 52500 gives 48.
        int a = 100 - NumberUtil2.parseInt(startAlpha, 100000) / 1000;
        String blurRad = node.attributeValue("blurRad");
        int blurRadInt = NumberUtil2.parseInt(blurRad, 0);
        float blurRadFloat = (float) blurRadInt / 12700;

        String dist = node.attributeValue("dist");
        int distInt = NumberUtil2.parseInt(dist, 0);
        float distFloat = (float) distInt / 12700;

        String endPos = node.attributeValue("endPos");
        // endPos defaults to 100000 and is stored as a percent, so the default gives 100.0.
        int endPosInt = NumberUtil2.parseInt(endPos, 100000);
        float endPosFloat = (float) endPosInt / 1000;

        // The start value is written only within 0 to 100, so an stA above 100000 or below 0
        // writes nothing for it.
        ParagraphAttrHelper.writeIndentEnd(attrs, 1);
        if (a >= 0 && a <= 100)
            ParagraphAttrHelper.writeIndentStart(attrs, a);
        ParagraphAttrHelper.writeZoom(attrs, endPosFloat);
        ParagraphAttrHelper.writeStretch(attrs, blurRadFloat);
        ParagraphAttrHelper.writeSkew(attrs, distFloat);
    }

    /**
     * Reads the foreground and background colours with the shared resolver, one after the other,
     * and stores them with the preset pattern.
     */
    private void applyPatternFill(Element node, ESimpleAttributeSet attrs) {
        String prst = node.attributeValue("prst");
        Element fg = node.element("fgClr");
        ColorResolver cr = context.getColorResolver();
        Color fgColor = null;
        Color bgColor = null;
        if (fg != null) {
            cr.parse(fg, null, -1);
            fgColor = cr.getColor();
            cr.getSchemeIndex();
        }
        fg = node.element("bgClr");
        if (fg != null) {
            cr.parse(fg, null, -1);
            bgColor = cr.getColor();
            cr.getSchemeIndex();
        }
        // findIndex returns -1 for a preset not in BorderTypes.PATTERN_TYPES, and then no pattern
        // type is written.
        int pattern = ValueParser.findIndex(BorderTypes.PATTERN_TYPES, prst);
        if (pattern > -1) {
            FillPaintKit.setTextPatternType(attrs, pattern);
        }
        if (fgColor != null)
            FillPaintKit.setTextPatternForeColor(attrs, fgColor);
        if (bgColor != null) {
            FillPaintKit.setTextPatternBackColor(attrs, bgColor);
        }
        // Fill type 4 is written even when the preset or the colours were missing.
        FillPaintKit.setTextFillType(attrs, 4);
    }

    /**
     * Reads tile or stretch settings and the embedded picture reference; the layout, path and fill
     * type are written only when a picture path was resolved.
     */
    private void applyBlipFill(Element node, STAttrStyleManager styles,
                               ESimpleAttributeSet attrs, Relationships ns) {
        boolean tiled = false;
        String path = null;
        Element tile = node.element("tile");
        Element stretch = node.element("stretch");
        Element blip = node.element("blip");
        Element srcRect = (Element) HtmlUtils.findChildNode(node, "srcRect");

        // Tile offsets, scales, flip and alignment are written as soon as a tile element exists,
        // even if no picture is found later.
        if (tile != null) {
            String alnVal = null;
            float attrTx = NumberUtil2.parseFloat(tile.attributeValue("tx"), -1);
            float attrTy = NumberUtil2.parseFloat(tile.attributeValue("ty"), -1);
            float attrSx = NumberUtil2.parseFloat(tile.attributeValue("sx"), -1);
            float attrSy = NumberUtil2.parseFloat(tile.attributeValue("sy"), -1);
            String flip = tile.attributeValue("flip");
            alnVal = tile.attributeValue("algn");
            applyTileProperties(attrs, attrTx, attrTy, attrSx, attrSy, flip);
            if (alnVal != null) {
                int ali = valueMapper.getTileAlignment(alnVal);
                if (ali != -1)
                    FillPaintKit.setTextTileAlignment(attrs, ali);
            }
            tiled = true;
        }
        // When both tile and stretch are present, stretch wins and the picture is laid out
        // untiled.
        if (stretch != null) {
            stretch.element("fillRect");
            tiled = false;
        }
        // The picture transparency mode from the mapper is written whenever a blip exists.
        if (blip != null) {
            FillPaintKit.setTextPictureTransparency(attrs, valueMapper.getBlipMode(blip));
            String id = blip.attributeValue("embed");
            if (id != null && ns != null) {
                // The embed id is resolved through the relationships to a target, then to a path;
                // without ns nothing is resolved.
                id = context.resolveTarget(ns, id, null, 0);
                path = context.resolvePath(id);
            }
        }
        // Layout 3 is written for stretched or plain pictures and 1 for tiled ones, followed by
        // the path and fill type 3.
        if (path != null) {
            if (!tiled)
                FillPaintKit.setTextPictureLayout(attrs, 3);
            else
                FillPaintKit.setTextPictureLayout(attrs, 1);
            FillPaintKit.setTextPicturePath(styles, attrs, path);
            FillPaintKit.setTextFillType(attrs, 3);

        }

    }

    /**
     * Dispatches one fill element: gradient fills use MODE_FILL, a picture writes type 3, a
     * pattern type 4 and noFill type 0.
     */
    private void applyFill(Element node, String name, STAttrStyleManager styles,
                           ESimpleAttributeSet attrs, Relationships ns, boolean inText) {
        if ("gradFill".equals(name)) {
            applyGradientFill(node, styles, attrs, MODE_FILL);
        } else if ("solidFill".equals(name)) {
            // solidFill is applied only under a w14 textFill; on the rPr path it writes nothing.
            if (inText) {
                ColorResolver cr = context.getColorResolver();
                cr.parse(node, null, 0);
                // A colour that resolves to a scheme index writes nothing; only a direct colour
                // sets fill type 1, the colour and its transparency.
                if (cr.getSchemeIndex() == -1) {
                    Color color = cr.getColor();
                    // the w14 alpha, a transparency as stored (none: 0)
                    int alpha = cr.getAlpha();
                    FillPaintKit.setTextFillType(attrs, 1);
                    FillPaintKit.setTextFillColor(attrs, color);
                    // The alpha is stored unchanged, since the w14 value already is a
                    // transparency.
                    FillPaintKit.setTextFillTransparency(attrs, alpha);
                }
            }
        } else if ("blipFill".equals(name)) {
            applyBlipFill(node, styles, attrs, ns);
        } else if ("pattFill".equals(name)) {
            applyPatternFill(node, attrs);
        } else if ("noFill".equals(name)) {
            FillPaintKit.setTextFillType(attrs, 0);
        }
    }

    /**
     * Reads a linear or path gradient with its stops and writes them to the text fill set
     * (MODE_FILL) or the outline set (MODE_TEXT); the gradient style and fill or outline type 2
     * are always written at the end.
     */
    private void applyGradientFill(Element node, STAttrStyleManager styles,
                                   ESimpleAttributeSet attrs, int mode) {
        Element lin = node.element("lin");
        Element path = node.element("path");
        Element tileRect = node.element("tileRect");
        Element stop = node.element("gsLst");
        int aVal = -1;

        if (lin != null) {
            String scaleStr = lin.attributeValue("ang");
            // ang is in 60000ths of a degree: 5400000 gives 90.0; a missing value gives -1/60000,
            // which is negative, so no angle is written.
            int val = NumberUtil2.parseInt(scaleStr, -1);
            float angle = (float) val / 60000;
            if (angle >= 0) {
                if (mode == MODE_FILL) {
                    FillPaintKit.setTextGradientAngle(attrs, angle);
                } else if (mode == MODE_TEXT) {
                    FillPaintKit.setLineGradientAngle(attrs, angle);
                }
            }
            // The angle is truncated before the variant lookup; with ang absent, -0.0000167
            // truncates to 0, so the variant for 0 is still looked up.
            int tmpVal = (int) angle;
            aVal = tmpVal = valueMapper.getLinearGradientVariant(tmpVal);
            if (aVal != -1) {
                if (mode == MODE_FILL) {
                    FillPaintKit.setTextGradientVariant(attrs, aVal);
                } else if (mode == MODE_TEXT) {
                    FillPaintKit.setLineGradientVariant(attrs, aVal);
                }
            }
        }
        // The mapper fills these four lists in parallel from gsLst: positions, colours, alphas and
        // brightness values.
        IntList stops = new IntList();
        ArrayList colors = new ArrayList();
        IntList alphas = new IntList();
        IntList brts = new IntList();

        if (stop != null) {
            valueMapper.parseGradientStops(stop, context, stops, colors, alphas, brts, null, -1);
        }

        int[] attrStops = null;
        Color[] attrColors = null;
        float[] attrAlphas = null;
        float[] attrBrights = null;

        if (stops.size() > 0) {
            attrStops = new int[stops.size()];
            attrStops = stops.toArray();
        }

        if (colors.size() > 0) {
            attrColors = new Color[colors.size()];
            attrColors = (Color[]) colors.toArray(attrColors);
        }

        if (alphas.size() > 0) {
            attrAlphas = new float[alphas.size()];
            for (int i = 0; i < alphas.size(); i++) {
                // When context.sourceType is 28, each positive stop alpha is inverted, so 30
                // becomes 70; a zero alpha stays 0.
                attrAlphas[i] = alphas.get(i);
                // 该应用类型下透明度需要取反
                if (attrAlphas[i] > 0 && context.sourceType == 28)
                    attrAlphas[i] = 100 - attrAlphas[i];
            }
        }

        if (brts.size() > 0) {
            attrBrights = new float[brts.size()];
            for (int i = 0; i < brts.size(); i++) {
                attrBrights[i] = brts.get(i);
            }
        }

        // Stops are written only when both positions and colours were found; alphas and brightness
        // may still be null.
        if (attrStops != null && attrColors != null) {
            {
                float[] attrStops2 = new float[attrStops.length];
                for (int i = 0; i < attrStops.length; i++) {
                    // Positions are thousandths of a percent rounded to whole percents: 50000
                    // gives 50, 33333 gives 33.
                    attrStops2[i] = Math.round(attrStops[i] / 1000F);
                }
                // attrStops is reused to hold each colour packed by getRGB, while the positions
                // now live in attrStops2.
                attrStops = new int[attrColors.length];
                for (int i = 0; i < attrColors.length; i++) {
                    attrStops[i] = attrColors[i].getRGB();
                }
                // The four stop arrays are written to the fill or the outline family, matching the
                // mode.
                if (mode == MODE_FILL) {
                    FillPaintKit.setTextFillStopColors(styles, attrs, attrStops);
                    FillPaintKit.setTextFillStopTransparencies(styles, attrs, attrAlphas);
                    FillPaintKit.setTextFillStopPositions(styles, attrs, attrStops2);
                    FillPaintKit.setTextFillStopFlags(styles, attrs, attrBrights);
                } else if (mode == MODE_TEXT) {
                    FillPaintKit.setTextOutlineStopColors(styles, attrs, attrStops);
                    FillPaintKit.setTextOutlineStopTransparencies(styles, attrs, attrAlphas);
                    FillPaintKit.setTextOutlineStopPositions(styles, attrs, attrStops2);
                    FillPaintKit.setTextOutlineStopFlags(styles, attrs, attrBrights);
                }
            }
        }

        // Without a path element, the style stays 0 and the variant keeps the one from the linear
        // angle.
        int borderStyle = 0;
        int subType = aVal;
        if (path != null) {
            String pathStr = path.attributeValue("path");
            Element fillToRect = path.element("fillToRect");
            int l = 0;
            int t = 0;
            int r = 0;
            int b = 0;
            // The fillToRect edges default to 0, and tileRect edges below replace any of them that
            // are present.
            if (fillToRect != null) {
                l = NumberUtil2.parseInt(fillToRect.attributeValue("l"), 0);
                t = NumberUtil2.parseInt(fillToRect.attributeValue("t"), 0);
                r = NumberUtil2.parseInt(fillToRect.attributeValue("r"), 0);
                b = NumberUtil2.parseInt(fillToRect.attributeValue("b"), 0);
            }

            int type = 0;
            if ("circle".equals(pathStr))
                type = 1;
            else if ("rect".equals(pathStr))
                type = 2;
            else if ("shape".equals(pathStr))
                type = 3;
            // Each tileRect parse falls back to the current edge, so a missing tileRect attribute
            // keeps the fillToRect value.
            if (tileRect != null) {
                String scaleStr = tileRect.attributeValue("l");
                l = NumberUtil2.parseInt(scaleStr, l);
                scaleStr = tileRect.attributeValue("t");
                t = NumberUtil2.parseInt(scaleStr, t);
                scaleStr = tileRect.attributeValue("r");
                r = NumberUtil2.parseInt(scaleStr, r);
                scaleStr = tileRect.attributeValue("b");
                b = NumberUtil2.parseInt(scaleStr, b);
            }

            borderStyle = type;
            // circle and rect take their variant from the fill rectangle, with 4 when the mapper
            // finds no match; shape, or any other path, keeps the linear variant.
            if (type == 1 || type == 2) {
                subType = valueMapper.mapFillRect(l, t, r, b);
                if (subType == -1)
                    subType = 4;
            }
            // A variant of -1 (no match for the linear angle and a shape path) writes nothing.
            if (subType != -1) {
                if (mode == MODE_FILL) {
                    FillPaintKit.setTextGradientVariant(attrs, subType);
                } else if (mode == MODE_TEXT) {
                    FillPaintKit.setLineGradientVariant(attrs, subType);
                }
            }
        }
        // The gradient style is circle 1, rect 2, shape 3 and 0 otherwise, written with fill type
        // 2 or outline style 2.
        if (mode == MODE_FILL) {
            FillPaintKit.setTextFillType(attrs, 2);
            FillPaintKit.setTextGradientStyle(attrs, borderStyle);
        } else if (mode == MODE_TEXT) {
            FillPaintKit.setTextOutlineStyle(attrs, 2);
            FillPaintKit.setLineGradientStyle(attrs, borderStyle);
        }
    }
}
