/*
 * Reads DrawingML fill, effect and line elements and writes what they describe into a shape's
 * SharedAttrLib. Every write threads an int spec: each helper takes the current spec for a row and
 * returns the one to pass on, and the final spec is stored back on the ShapeObject through its
 * setters. The private builders write to the shared shareLib field, so a public entry point
 * (dispatchFill, applyFill, applyEffectList through applyEffect, applyLineStyle) must set it
 * first. Theme colours, colour resolution and image paths come from the ImportContext given to the
 * constructor.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;

import app.editor.ShapeObject;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.shapes.ShapePresets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import orge.dom4j.Element;

public class FillEffectParser {
    /**
     * Supplies the theme, the ColorResolver and relationship and path resolution used by the
     * builders; cleared to null by clear.
     */
    private ImportContext host;
    /**
     * Maps attribute strings such as path type, cap, blip mode and alignments to codes, and builds
     * gradient stops; created once per parser.
     */
    private AttributeValueMapper gradHelper;
    /**
     * Library the private builders write into. It is reassigned from an argument or from the shape
     * at each entry point, so it holds whichever library was set last.
     */
    public SharedAttrLib shareLib;

    public FillEffectParser(ImportContext host) {
        this.host = host;
        this.gradHelper = new AttributeValueMapper();
    }

    /**
     * Matches only a duotone whose schemeClr has tint 45000 with satMod 400000, or shade 45000
     * with satMod 135000. Only then is the theme colour for its val stored under -608 and true
     * returned. A missing child, an empty value, other numbers or an unknown theme name return
     * false, so the caller falls back to applyColorChildren.
     */
    private boolean tryDuotoneScheme(Element duotone, int shapeIdx, int baseSpec) {
        Element schemeNode = (Element) HtmlUtils.findChildNode(duotone, "schemeClr");
        if (schemeNode == null) {
            return false;
        }
        String nameId = schemeNode.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(nameId)) {
            return false;
        }
        Element tintNode = (Element) HtmlUtils.findChildNode(schemeNode, "tint");
        Element shadeNode = (Element) HtmlUtils.findChildNode(schemeNode, "shade");
        if (tintNode == null && shadeNode == null) {
            return false;
        }
        // When both tint and shade are present, tint wins; the shade value is read only when there
        // is no tint.
        String modValue = null;
        if (tintNode != null) {
            modValue = tintNode.attributeValue("val");
        } else if (shadeNode != null) {
            modValue = shadeNode.attributeValue("val");
        }
        if (!HtmlUtils.isNotEmpty(modValue)) {
            return false;
        }
        Element satModNode = (Element) HtmlUtils.findChildNode(schemeNode, "satMod");
        if (satModNode == null) {
            return false;
        }
        String satValue = satModNode.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(satValue)) {
            return false;
        }
        // Example: a schemeClr holding tint val 45000 and satMod val 400000 is accepted here. The
        // same tint with satMod 135000 is rejected, because 135000 is accepted only together with
        // a shade.
        if (tintNode != null && modValue.equals("45000") && satValue.equals("400000")) {
            Color color = this.host.theme.getColor(nameId);
            if (color == null) {
                return false;
            }
            this.shareLib.setInt(shapeIdx, baseSpec, -608, color.getRGB());
            return true;
        } else if (shadeNode != null && modValue.equals("45000") && satValue.equals("135000")) {
            Color color = this.host.theme.getColor(nameId);
            if (color == null) {
                return false;
            }
            this.shareLib.setInt(shapeIdx, baseSpec, -608, color.getRGB());
            return true;
        }
        return false;
    }

    /**
     * Walks every child of the duotone in document order. Each schemeClr or srgbClr that resolves
     * overwrites -608, so the last resolvable colour wins. A prstClr of black or white sets -607
     * to 0 or 1 and writes no colour; other presets and other element names are skipped.
     */
    private void applyColorChildren(Element duotone, int shapeIdx, int baseSpec) {
        Color color;
        String value;
        List content = duotone.elements();
        int count = content.size();
        for (int idx = 0; idx < count; ++idx) {
            Element node = (Element) content.get(idx);
            String eName = node.getName();
            if ("schemeClr".equals(eName)) {
                value = node.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(value)) continue;
                color = this.host.theme.getColor(value);
                if (color == null) continue;

            } else if ("srgbClr".equals(eName)) {
                value = node.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(value)) continue;
                color = HtmlUtils.parseColor(value);
                if (color == null) continue;

            } else if ("prstClr".equals(eName)) {
                String prstValue = node.attributeValue("val");
                if ("black".equals(prstValue)) {
                    this.shareLib.setInt(shapeIdx, baseSpec, -607, 0);
                    continue;
                }
                if (!"white".equals(prstValue)) continue;
                this.shareLib.setInt(shapeIdx, baseSpec, -607, 1);
                continue;
            } else {
                continue;
            }
            // Reached only from the schemeClr and srgbClr branches with a non-null colour; the
            // resolver applies the node's own child modifiers to it before it is stored.
            Color color2 = this.host.getColorResolver().applyModifiers(node, color);
            this.shareLib.setInt(shapeIdx, baseSpec, -608, color2.getRGB());
        }
    }

    /**
     * Builds a glow or soft-edge style on the shine row and returns its spec. Both branches assign
     * styleSpec, so the initial -1 is never returned.
     */
    private int buildGlowOrSoftEdge(Element glowEl, int shapeIdx, int baseSpec, Color fillColor, int fillAlpha, boolean isSRGB) {
        // rad is in EMUs and 12700 EMUs make a point: rad 63500 gives size 5.0, and an absent rad
        // gives 0.
        int rad = NumberUtil2.parseInt(glowEl.attributeValue("rad"), 0);
        float size = (float) rad / 12700.0f;
        int styleSpec = -1;
        if ("glow".equals(glowEl.getName())) {
            ColorResolver resolver = this.host.getColorResolver();
            // The glow colour is resolved against the fill colour and alpha passed in, so a
            // placeholder colour in the glow takes the shape's fill.
            resolver.parse(glowEl, fillColor, fillAlpha);
            Color color = resolver.getColor();
            int alpha = resolver.getAlpha();
            // For the isSRGB caller the resolver's alpha is inverted as a percentage: 30 becomes
            // 70.
            if (isSRGB) {
                alpha = 100 - alpha;
            }
            int weightSpec = ParagraphAttrHelper.setWeight(this.shareLib,
                    shapeIdx, baseSpec, 1);
            int tintSpec = ParagraphAttrHelper.setTint(this.shareLib,
                    shapeIdx, weightSpec, color);
            int opacitySpec = ParagraphAttrHelper.setOpacity(this.shareLib,
                    shapeIdx, tintSpec, alpha);
            styleSpec = ParagraphAttrHelper.setShift(this.shareLib,
                    shapeIdx, opacitySpec, size);
        } else {
            // A soft edge keeps only its size: extent is set to 1 and the radius in points is
            // stored as the max level.
            int extentSpec = ParagraphAttrHelper.setExtent(this.shareLib,
                    shapeIdx, baseSpec, 1);
            styleSpec = ParagraphAttrHelper.setMaxLevel(this.shareLib,
                    shapeIdx, extentSpec, size);
        }
        return styleSpec;
    }

    /**
     * Converts a reflection's start alpha, blur, distance and end position, then chains kind 1,
     * spacing mode, line spacing, offset and scale onto the reflect row.
     */
    private int buildReflection(Element reflectEl, int shapeIdx, int baseSpec) {
        int defOpacity = NumberUtil2.parseInt(reflectEl.attributeValue("stA"), 100000);
        // stA is in thousandths of a percent. The default 100000 gives 100 - 100 = 0, and stA
        // 40000 gives 100 - 40 = 60.
        int colorAlpha = 100 - defOpacity / 1000;
        int defBlur = NumberUtil2.parseInt(reflectEl.attributeValue("blurRad"), 0);
        // blurRad and dist are EMUs divided by 12700 into points: dist 38100 gives 3.0.
        float blurEmu = defBlur / 12700.0f;
        int defDistance = NumberUtil2.parseInt(reflectEl.attributeValue("dist"), 0);
        float distanceEmu = defDistance / 12700.0f;
        int fillIndex = NumberUtil2.parseInt(reflectEl.attributeValue("endPos"), 100000);
        // endPos 90000 gives 90.0; when endPos is absent the default gives 100.0.
        float fillPercent = fillIndex / 1000.0f;
        int spec = ParagraphAttrHelper.setKind(this.shareLib,
                shapeIdx, baseSpec, 1);
        // The alpha is written only within 0..100. An stA above 100000 makes it negative and is
        // skipped, while the steps after it still run.
        if (colorAlpha >= 0 && colorAlpha <= 100) {
            spec = ParagraphAttrHelper.setSpacingMode(this.shareLib,
                    shapeIdx, spec, colorAlpha);
        }
        spec = ParagraphAttrHelper.setLineSpacing(this.shareLib,
                shapeIdx, spec, fillPercent);
        spec = ParagraphAttrHelper.setOffset(this.shareLib,
                shapeIdx, spec, blurEmu);
        spec = ParagraphAttrHelper.setScale(this.shareLib,
                shapeIdx, spec, distanceEmu);
        return spec;
    }

    /**
     * Routes one effectLst child by element name. Any name ending in Shdw, or the name shadow,
     * goes to the shadow row; reflection goes to the reflect row; glow and softEdge go to the
     * shine row. Each build starts from the shape's current spec for that row and stores the
     * result back. Other names write nothing, although shareLib has already been switched to this
     * shape's library.
     */
    private void applyEffect(Element effectEl, ShapeObject shape, Color fillColor, int fillAlpha, boolean isSRGB) {
        String typeName = effectEl.getName();
        int baseSpec;
        this.shareLib = shape.getShareAttLib();
        if (typeName != null && (typeName.endsWith("Shdw") || typeName.equals("shadow"))) {
            baseSpec = this.buildShadow(effectEl, shape.getShadowAttRow(), shape.getShadowAttLib(), isSRGB);
            shape.setShadowAttLib(baseSpec);
        } else if ("reflection".equals(typeName)) {
            baseSpec = this.buildReflection(effectEl, shape.getReflectAttRow(), shape.getReflectAttLib());
            shape.setReflectAttLib(baseSpec);
        } else if ("glow".equals(typeName) || "softEdge".equals(typeName)) {
            baseSpec = this.buildGlowOrSoftEdge(effectEl, shape.getShineAttRow(), shape.getShineAttLib(), fillColor, fillAlpha, isSRGB);
            shape.setShineAttLib(baseSpec);
        }
    }

    /**
     * Applies a blip's picture effects in child order, so a later child overwrites an earlier one
     * on the same key. For example, grayscl after biLevel leaves -438 at 1.
     */
    private void applyColorEffects(Element blipEl, int shapeIdx, int baseSpec) {
        List children = blipEl.elements();
        int count = children.size();
        for (int idx = 0; idx < count; ++idx) {
            Element node = (Element) children.get(idx);
            String eName = node.getName();
            if ("grayscl".equals(eName)) {
                this.shareLib.setInt(shapeIdx, baseSpec, -438, 1);
                continue;
            }
            if ("lum".equals(eName)) {
                String brightVal = node.attributeValue("bright");
                String contrastVal = node.attributeValue("contrast");
                // bright and contrast are in thousandths of a percent: 20000 gives 0.2. 150000
                // gives 1.5, which falls outside -1..1 and is not written; absent values give 0
                // and are written as 0.
                int brightEmu = NumberUtil2.parseInt(brightVal, 0);
                float brightness = brightEmu / 100000.0f;
                if (brightness >= -1.0f && brightness <= 1.0f) {
                    this.shareLib.setFloat(shapeIdx, baseSpec, -437, brightness);
                }
                int contrastEmu = NumberUtil2.parseInt(contrastVal, 0);
                float contrast = contrastEmu / 100000.0f;
                if (contrast >= -1.0f && contrast <= 1.0f) {
                    this.shareLib.setFloat(shapeIdx, baseSpec, -436, contrast);
                }
                // Every lum, even one without usable values, also sets -607 to 1 and -608 to
                // ColorUtil.defaultColor. A duotone that comes later can overwrite these.
                this.shareLib.setInt(shapeIdx, baseSpec, -607, 1);
                this.shareLib.setInt(shapeIdx, baseSpec, -608, ColorUtil.defaultColor.getRGB());
                continue;
            }
            if ("biLevel".equals(eName)) {
                String threshStr = node.attributeValue("thresh");
                // -1 is the fallback given to parseInt; a thresh that yields it writes neither the
                // mode nor the threshold.
                int threshEmu = NumberUtil2.parseInt(threshStr, -1);
                if (threshEmu == -1) continue;
                this.shareLib.setInt(shapeIdx, baseSpec, -438, 2);
                // The threshold is stored as a fraction: thresh 50000 gives 0.5.
                this.shareLib.setFloat(shapeIdx, baseSpec, -606, threshEmu / 100000.0f);
                continue;
            }
            if (!"duotone".equals(eName)) continue;
            // When the scheme pattern matches, only a prstClr child is read further, to set -607.
            // Otherwise every colour child goes through applyColorChildren.
            if (this.tryDuotoneScheme(node, shapeIdx, baseSpec)) {
                Element prstNode = (Element) HtmlUtils.findChildNode(node, "prstClr");
                if (prstNode != null) {
                    String prstName = prstNode.attributeValue("val");
                    if (HtmlUtils.isNotEmpty(prstName)) {
                        if ("black".equals(prstName)) {
                            this.shareLib.setInt(shapeIdx, baseSpec, -607, 0);
                            continue;
                        }
                        if (!"white".equals(prstName)) continue;
                        this.shareLib.setInt(shapeIdx, baseSpec, -607, 1);
                        continue;
                    }
                }
                continue;
            }
            this.applyColorChildren(node, shapeIdx, baseSpec);
        }
    }

    /**
     * Builds a gradient fill on the fill row: the base fill, the angle from lin, stops from gsLst,
     * the scale flag from path and tileRect, an optional isSRGB default, then rotWithShape, -228
     * and the gradient type. Returns the last spec.
     */
    private int buildGradientFill(Element gradEl, int shapeIdx, int baseSpec, Color fillColor, int fillAlpha, boolean isSRGB) {
        Element linEl = gradEl.element("lin");
        Element pathEl = gradEl.element("path");
        Element rectEl = gradEl.element("tileRect");
        Element stopsEl = gradEl.element("gsLst");
        // The base fill is created first so that every later setter chains from it.
        baseSpec = this.gradHelper.createBaseFill(this.shareLib,
                shapeIdx, baseSpec);
        int linkAng = -1;
        if (linEl != null) {
            int attrAng = NumberUtil2.parseInt(linEl.attributeValue("ang"), -1);
            // ang is in 60000ths of a degree: 2700000 gives 45. An absent ang gives -1 / 60000,
            // which is negative, so no angle is written.
            float percent = attrAng / 60000.0f;
            if (percent >= 0.0f) {
                // The cast truncates, so 2730000 (45.5 degrees) stores 45.
                linkAng = (int) percent;

            }
        }
        if (linkAng >= 0) {
            baseSpec = FillPaintKit.setGradientAngle(this.shareLib,
                    shapeIdx, baseSpec, linkAng);
        }
        IntList posList = new IntList();
        ArrayList colorList = new ArrayList();
        IntList satList = new IntList();
        IntList alphList = new IntList();
        if (stopsEl != null) {
            // The stops fill four parallel lists. The fill colour and alpha are passed so that
            // stop colours can resolve against them.
            this.gradHelper.parseGradientStops(stopsEl, this.host,
                    posList, colorList, satList, alphList, fillColor,
                    fillAlpha);
        }
        int[] positions = null;
        // Each array is made only from a non-empty list; null means that nothing of that kind was
        // parsed.
        if (posList.size() > 0) {
            positions = new int[posList.size()];
            positions = posList.toArray();
        }
        Color[] colors = null;
        if (colorList.size() > 0) {
            Color[] tmpColors = new Color[colorList.size()];
            colors = (Color[]) colorList.toArray(tmpColors);
        }
        int[] satAttrs = null;
        if (satList.size() > 0) {
            satAttrs = new int[satList.size()];
            satAttrs = satList.toArray();
        }
        int[] alphaAttrs = null;
        if (alphList.size() > 0) {
            alphaAttrs = new int[alphList.size()];
            alphaAttrs = alphList.toArray();
        }
        // Stops are written only when positions, colours and saturation all exist. Alpha flags may
        // be null and are passed as they are.
        if (positions != null && colors != null && satAttrs != null) {
            float[] fillPercents = new float[positions.length];
            for (int idx = 0; idx < positions.length; ++idx) {
                // Positions are in thousandths of a percent, rounded to a whole percent and stored
                // as a fraction: 33333 gives 33.333, rounds to 33 and stores 0.33.
                float value = positions[idx] / 1000.0f;
                float fillPercent = Math.round(value) / 100.0f;
                fillPercents[idx] = fillPercent;
            }
            int[] colorValues = this.gradHelper.mapColors(colors, satAttrs);
            // If mapColors yields null, the spec is returned at once, so path, rotWithShape, -228
            // and the gradient type are not written.
            if (colorValues == null) {
                return baseSpec;
            }
            baseSpec = FillPaintKit.setGradientStopFlags(this.shareLib,
                    shapeIdx, baseSpec, alphaAttrs);
            baseSpec = this.gradHelper.applyGradientStops(this.shareLib,
                    shapeIdx, baseSpec, colorValues, fillPercents);
        }
        // Stays 0 when there is no path element and is written as the gradient type at the end.
        int pathType = 0;
        if (pathEl != null) {
            int bottom;
            int right;
            int top;
            int left;
            String pathName = pathEl.attributeValue("path");
            // The fillToRect sides default to 0 each, and all four are 0 when the element is
            // absent.
            Element fillRect = pathEl.element("fillToRect");
            if (fillRect != null) {
                left = NumberUtil2.parseInt(fillRect.attributeValue("l"), 0);
                top = NumberUtil2.parseInt(fillRect.attributeValue("t"), 0);
                right = NumberUtil2.parseInt(fillRect.attributeValue("r"), 0);
                bottom = NumberUtil2.parseInt(fillRect.attributeValue("b"), 0);
            } else {
                bottom = 0;
                right = 0;
                top = 0;
                left = 0;
            }
            pathType = this.gradHelper.mapPathType(pathName);
            // A side given on tileRect replaces the matching fillToRect side; a side missing from
            // tileRect keeps the earlier value.
            if (rectEl != null) {
                left = NumberUtil2.parseInt(rectEl.attributeValue("l"), left);
                top = NumberUtil2.parseInt(rectEl.attributeValue("t"), top);
                right = NumberUtil2
                        .parseInt(rectEl.attributeValue("r"), right);
                bottom = NumberUtil2
                        .parseInt(rectEl.attributeValue("b"), bottom);
            }
            int fillRectVal = -1;
            // The fill rectangle matters only for path types 1 and 2. If it maps to no known code,
            // 4 is used instead, so these types always get a scale flag.
            if (pathType == 1 || pathType == 2) {
                fillRectVal = this.gradHelper.mapFillRect(left, top,
                        right, bottom);
                if (fillRectVal == -1) {
                    fillRectVal = 4;
                }
            }
            if (fillRectVal != -1) {
                baseSpec = FillPaintKit.setGradientScaleFlag(this.shareLib,
                        shapeIdx, baseSpec, fillRectVal);
            }
        }
        if (isSRGB) {
            // no direction, stops or path given: default black-to-white gradient
            if (linEl == null && stopsEl == null && pathEl == null) {
                baseSpec = FillPaintKit.setGradientAngle(this.shareLib,
                        shapeIdx, baseSpec, 0);
                colors = new Color[] { Color.BLACK, Color.WHITE };
                satAttrs = new int[] { 0, 0 };
                float[] fillPercents = {0.0f, 1.0f};
                int[] colorValues = this.gradHelper.mapColors(colors, satAttrs);
                baseSpec = FillPaintKit.setGradientStopFlags(this.shareLib,
                        shapeIdx, baseSpec, new int[] { 0, 0 });
                baseSpec = this.gradHelper.applyGradientStops(this.shareLib,
                        shapeIdx, baseSpec, colorValues, fillPercents);
            }
        }
        String rotStr = gradEl.attributeValue("rotWithShape");
        // An absent rotWithShape stores 1; otherwise the parsed number is stored as it is, so "0"
        // stores 0.
        int rotWithShape = NumberUtil2.parseInt(rotStr, 1);
        baseSpec = this.shareLib.setInt(shapeIdx, baseSpec, -213, rotWithShape);
        // -228 is set to 2 for every gradient that reaches this point.
        baseSpec = this.shareLib.setInt(shapeIdx, baseSpec, -228, 2);
        baseSpec = FillPaintKit.setStopGradientType(this.shareLib,
                shapeIdx, baseSpec, pathType);
        return baseSpec;
    }

    /**
     * Builds a preset shadow style from polar angle and distance. The incoming baseSpec is not
     * passed on: the spec returned by createStyleFlagged replaces it.
     */
    private int buildPresetShadow(int shapeIdx, int baseSpec,
                                  float angle, float distance, Color shadowColor,
                                  int highlight, int anotherAlpha, int sNum) {
        double anglePI = 3.141592653589793;
        int xValue = 0;
        int yValue = 0;
        // Converts degrees and points to an x/y offset: distance 4 at 45 degrees gives x = y =
        // round(2.83) = 3. At 90 degrees x rounds to 0 and y is 4. A distance of 0 leaves both at
        // 0.
        if (distance != 0) {
            double tmpValue = Math
                    .cos(angle / 180.0 * anglePI);
            xValue = (int) Math.round(distance * tmpValue);

            tmpValue = Math
                    .sin(angle / 180.0 * anglePI);
            yValue = (int) Math.round(distance * tmpValue);

        }
        // Turns the alpha percentage into an inverted 0..255 value: 40 gives f = 102 and alpha =
        // 153. 0 gives 255.
        float f = (float) (anotherAlpha * 255) / 100.0f;
        int alpha = 255 - (int) f;
        int[] offset = {xValue, yValue};
        // The preset number sNum lets the helper adjust the raw offset before it is stored.
        offset = this.gradHelper.computeOffset(sNum, offset);
        baseSpec = CharAttrHelper.createStyleFlagged(this.shareLib,
                shapeIdx, true, sNum, offset[0], offset[1], highlight,
                shadowColor, alpha);
        return baseSpec;
    }

    /**
     * Builds an inner, outer, plain or preset shadow on the shadow row and returns its spec. Blur
     * and distance are in points and the angle in degrees.
     */
    private int buildShadow(Element shdwEl, int shapeIdx, int baseSpec, boolean isSRGB) {
        int blurRad = NumberUtil2.parseInt(shdwEl.attributeValue("blurRad"), 0);
        float blurEmu = blurRad / 12700.0f;
        int defDistance = NumberUtil2.parseInt(shdwEl.attributeValue("dist"), 0);
        float distanceEmu = defDistance / 12700.0f;
        int dir = NumberUtil2.parseInt(shdwEl.attributeValue("dir"), 0);
        // dir is in 60000ths of a degree: 5400000 gives 90.0.
        float angle = dir / 60000.0f;
        String typeName = shdwEl.getName();
        ColorResolver colorResolver = this.host.getColorResolver();
        // No base colour or alpha is given, so the shadow colour comes only from the element's own
        // colour child.
        colorResolver.parse(shdwEl, null, -1);
        Color shadowColor = colorResolver.getColor();
        int highlight = colorResolver.getStyle();
        int anotherAlpha = colorResolver.getAlpha();
        int variant = -1;
        if ("innerShdw".equals(typeName)) {
            variant = 2;
        } else if ("outerShdw".equals(typeName) || "shadow".equals(typeName)) {
            int def = 100000;
            String xStr = shdwEl.attributeValue("sx");
            int attrValue = NumberUtil2.parseInt(xStr, def);
            // sx and sy default to 100000, so an absent value gives scale 1.0; sx 50000 gives 0.5.
            float xScale = attrValue / 100000.0f;
            String yStr = shdwEl.attributeValue("sy");
            attrValue = NumberUtil2.parseInt(yStr, def);
            float yScale = attrValue / 100000.0f;
            String xSkewStr = shdwEl.attributeValue("kx");
            def = 0;
            attrValue = NumberUtil2.parseInt(xSkewStr, def);
            // Skews are divided by 10 million: kx 1000000 gives 0.1, and absent gives 0.
            float xSkew = attrValue / 1.0E7f;
            String ySkewStr = shdwEl.attributeValue("ky");
            attrValue = NumberUtil2.parseInt(ySkewStr, def);
            float ySkew = attrValue / 1.0E7f;
            String mode = shdwEl.attributeValue("algn");
            String rotateStr = shdwEl.attributeValue("rotWithShape");
            NumberUtil2.parseInt(rotateStr, 0);
            int alignMode = this.gradHelper.getShadowAlignment(mode);
            baseSpec = this.applyScaleSkew(shapeIdx, baseSpec, xScale,
                    yScale, xSkew, ySkew);
            baseSpec = CharAttrHelper.setMode(this.shareLib,
                    shapeIdx, baseSpec, alignMode);
            variant = 1;
            // Only the plain shadow element inverts the alpha for isSRGB: 25 becomes 75.
            if ("shadow".equals(typeName)) {
                if (isSRGB) {
                    anotherAlpha = 100 - anotherAlpha;
                }
            }
        } else if ("prstShdw".equals(typeName)) {
            int sNum = -1;
            String prst = shdwEl.attributeValue("prst");
            // A prst of the form shdwN supplies N. Any other prst keeps the fallback -1.
            if (prst.startsWith("shdw")) {
                String numStr = prst.substring("shdw"
                        .length());
                sNum = NumberUtil2.parseInt(numStr, sNum);
            }
            // Shifts the preset number to start at zero: shdw3 gives 2, and a missing number gives
            // -2.
            sNum--;

            // Preset 16 (shdw17) skips the offset style. It gets a 0.01 scale and variant 1, so
            // the shared parameters below are written for it. Every other preset leaves variant at
            // -1.
            if (sNum != 16) {
                baseSpec = this.buildPresetShadow(shapeIdx, baseSpec,
                        angle, distanceEmu, shadowColor, highlight,
                        anotherAlpha, sNum);
            } else {
                float f = 0.01f;
                baseSpec = this.applyScaleSkew(shapeIdx, baseSpec, f,
                        f, 0.0f, 0.0f);

                variant = 1;
            }
        }
        // variant stays -1 for names that are not handled and for presets other than 16, and then
        // neither the shared parameters nor the variant are written.
        if (variant != -1) {
            baseSpec = this.applyShadowParams(shapeIdx, baseSpec,
                    blurEmu, distanceEmu, angle, shadowColor,
                    highlight, anotherAlpha);
            baseSpec = CharAttrHelper.setVariant(this.shareLib,
                    shapeIdx, baseSpec, variant);
        }
        return baseSpec;
    }

    /**
     * Builds a picture fill on the fill row. It applies tile or stretch geometry, the alpha mode,
     * the picture effects and the image path, then the texture or picture fill. Returns -1 when no
     * image path is found, which discards everything written here.
     */
    private int buildBlipFill(Element blipFillEl, int shapeIdx, int baseSpec,
                              Relationships dr) {
        Element tileEl = blipFillEl.element("tile");
        Element stretchEl = blipFillEl.element("stretch");
        Element blipEl = blipFillEl.element("blip");
        String rotStr = blipFillEl.attributeValue("rotWithShape");
        int rotInt = NumberUtil2.parseInt(rotStr, 1);
        // Only the value 1, which is also the default when the attribute is absent, rotates the
        // image with the shape.
        boolean rotWithShape = rotInt == 1;
        int tileParams = 0;
        boolean isTile = false;
        if (tileEl != null) {
            isTile = true;
            baseSpec = this.applyTile(tileEl, shapeIdx, baseSpec);
        }
        if (stretchEl != null) {
            Element fillRect = stretchEl.element("fillRect");
            if (fillRect != null) {
                // Values are in thousandths of a percent with -1 as the fallback. The int cast
                // truncates fractions, and -1 sides are skipped by applyFillRect.
                float left = HtmlUtils.parseNumber(fillRect.attributeValue("l"), -1.0f);
                float top = HtmlUtils.parseNumber(fillRect.attributeValue("t"), -1.0f);
                float right = HtmlUtils.parseNumber(fillRect.attributeValue("r"), -1.0f);
                float bottom = HtmlUtils.parseNumber(fillRect.attributeValue("b"), -1.0f);
                baseSpec = this.applyFillRect(shapeIdx, baseSpec, (int) left, (int) top, (int) right, (int) bottom);
            }
            // A stretch element turns tiling off, so when both tile and stretch are present the
            // image is laid out stretched, even though tile offsets were already written.
            isTile = false;
        }
        baseSpec = FillPaintKit.setAlphaMode(this.shareLib, shapeIdx, baseSpec, 1);
        int paintSpec = this.resolvePaint(blipFillEl,
                this.shareLib, shapeIdx, baseSpec, null, -1);
        if (paintSpec != -1) {
            baseSpec = paintSpec;
        }
        String fillSrc = null;
        if (blipEl != null) {
            tileParams = this.gradHelper.getBlipMode(blipEl);
            String embedId = blipEl.attributeValue("embed");
            // The embed id is resolved only when relationships were passed, first to a target and
            // then to a path.
            if (embedId != null && dr != null) {
                fillSrc = this.host.resolveTarget(dr, embedId, null,
                        0);
                fillSrc = this.host.resolvePath(fillSrc);
            }
        }
        if (fillSrc != null) {
            Color tattooColor = ColorUtil.defaultColor;
            // The blip's colour effects are written again here. Their returned specs are not kept,
            // and the fill below continues from baseSpec.
            this.applyColorEffects(blipEl, shapeIdx, baseSpec);
            if (isTile) {
                baseSpec = FillPaintKit.setTextureLayout(this.shareLib,
                        shapeIdx, baseSpec, 1);
                baseSpec = FillPaintKit.setPictureFillRotated(this.shareLib,
                        shapeIdx, baseSpec, 32, "", fillSrc,
                        rotWithShape, tileParams);
            } else {
                // Mode 1 is used when there is neither a tile nor a stretch element, and mode 3
                // under a stretch.
                int fillMode = stretchEl == null ? 1 : 3;
                baseSpec = FillPaintKit.setTextureFillRotated(this.shareLib,
                        shapeIdx, baseSpec, fillSrc, fillMode,
                        rotWithShape, tileParams);
            }
            int attPtr = baseSpec;
            // -229 is always set to ColorUtil.defaultColor once an image path exists.
            baseSpec = this.shareLib.setInt(shapeIdx, attPtr, -229, tattooColor.getRGB());
        } else {
            baseSpec = -1;
        }

        return baseSpec;
    }

    /**
     * Writes each tile attribute that is present. -1 marks an absent attribute, so a real value of
     * -1 is skipped as well.
     */
    private int applyTile(Element tileEl, int shapeIdx, int baseSpec) {
        float tx = (float) HtmlUtils.parseNumber(tileEl.attributeValue("tx"), -1.0f);
        float ty = (float) HtmlUtils.parseNumber(tileEl.attributeValue("ty"), -1.0f);
        float sx = (float) HtmlUtils.parseNumber(tileEl.attributeValue("sx"), -1.0f);
        float sy = (float) HtmlUtils.parseNumber(tileEl.attributeValue("sy"), -1.0f);
        String flip = tileEl.attributeValue("flip");
        String algn = tileEl.attributeValue("algn");
        if (tx != -1.0f) {
            // tx and ty are EMUs turned into points: 25400 gives 2.0.
            baseSpec = FillPaintKit.setTileOffsetX(this.shareLib, shapeIdx, baseSpec, tx / 12700.0f);
        }
        if (ty != -1.0f) {
            baseSpec = FillPaintKit.setTileOffsetY(this.shareLib, shapeIdx, baseSpec, ty / 12700.0f);
        }
        if (sx != -1.0f) {
            // sx and sy are thousandths of a percent turned into percent: 100000 gives 100.0.
            baseSpec = FillPaintKit.setTileScaleX(this.shareLib, shapeIdx, baseSpec, sx / 1000.0f);
        }
        if (sy != -1.0f) {
            baseSpec = FillPaintKit.setTileScaleY(this.shareLib, shapeIdx, baseSpec, sy / 1000.0f);
        }
        int flipMode = -1;
        // none, x, y and xy map to 0 to 3. Any other string writes no flip.
        if (flip != null) {
            if ("none".equals(flip)) {
                flipMode = 0;
            } else if ("x".equals(flip)) {
                flipMode = 1;
            } else if ("y".equals(flip)) {
                flipMode = 2;
            } else if ("xy".equals(flip)) {
                flipMode = 3;
            }
            if (flipMode != -1) {
                baseSpec = FillPaintKit.setTileFlip(this.shareLib, shapeIdx, baseSpec, flipMode);
            }
        }
        int algnMode = -1;
        if (algn != null) {
            algnMode = this.gradHelper.getTileAlignment(algn);
            if (algnMode != -1) {
                baseSpec = FillPaintKit.setTileAlignment(this.shareLib, shapeIdx, baseSpec, algnMode);
            }
        }
        return baseSpec;
    }

    /**
     * Each side is in thousandths of a percent and stored as a percent: 25000 gives 25.0. A side
     * of -1 means absent and is skipped.
     */
    private int applyFillRect(int shapeIdx, int baseSpec, float left, float top, float right, float bottom) {
        if (left != -1.0f) {
            baseSpec = FillPaintKit.setOffsetLeft(this.shareLib, shapeIdx, baseSpec, left / 1000.0f);
        }
        if (top != -1.0f) {
            baseSpec = FillPaintKit.setOffsetTop(this.shareLib, shapeIdx, baseSpec, top / 1000.0f);
        }
        if (right != -1.0f) {
            baseSpec = FillPaintKit.setOffsetRight(this.shareLib, shapeIdx, baseSpec, right / 1000.0f);
        }
        if (bottom != -1.0f) {
            baseSpec = FillPaintKit.setOffsetBottom(this.shareLib, shapeIdx, baseSpec, bottom / 1000.0f);
        }
        return baseSpec;
    }

    /**
     * Writes the shadow parameters shared by inner, outer and preset-16 shadows: blur as gutter,
     * angle as padding, distance as margin, then the resolver's style index, the colour and the
     * alpha converted by ShapePresets.toAlphaValue. Each setter continues from the spec returned
     * by the previous one.
     */
    private int applyShadowParams(int shapeIdx, int baseSpec, float blurEmu,
                                  float distanceEmu, float angleDeg, Color color,
                                  int fillIdx, int anotherAlpha) {
        baseSpec = CharAttrHelper.setGutter(this.shareLib, shapeIdx, baseSpec, blurEmu);
        baseSpec = CharAttrHelper.setPadding(this.shareLib, shapeIdx, baseSpec, angleDeg);
        baseSpec = CharAttrHelper.setMargin(this.shareLib, shapeIdx, baseSpec, distanceEmu);
        baseSpec = CharAttrHelper.setHighlight(this.shareLib, shapeIdx, baseSpec, fillIdx);
        baseSpec = CharAttrHelper.setColorAttr(this.shareLib, shapeIdx, baseSpec, color);
        baseSpec = CharAttrHelper.setKerning(this.shareLib, shapeIdx, baseSpec, ShapePresets.toAlphaValue(anotherAlpha));
        return baseSpec;
    }

    /**
     * Stores x and y scale and x and y skew as pitch, tilt, skew and slant, chaining the returned
     * specs in that order.
     */
    private int applyScaleSkew(int shapeIdx, int baseSpec, float xScale,
                               float yScale, float xSkew, float ySkew) {
        baseSpec = CharAttrHelper.setPitch(this.shareLib, shapeIdx, baseSpec, xScale);
        baseSpec = CharAttrHelper.setTilt(this.shareLib, shapeIdx, baseSpec, yScale);
        baseSpec = CharAttrHelper.setSkew(this.shareLib, shapeIdx, baseSpec, xSkew);
        baseSpec = CharAttrHelper.setSlant(this.shareLib, shapeIdx, baseSpec, ySkew);
        return baseSpec;
    }

    /**
     * Drops the context, helper and library. Later calls that reach host or gradHelper would
     * dereference null.
     */
    public void clear() {
        this.gradHelper = null;
        this.host = null;
        this.shareLib = null;
    }

    /**
     * Builds a gradient or picture fill with no base colour, alpha -1 and isSRGB false, so nothing
     * resolves against a placeholder colour and no isSRGB default gradient is written.
     */
    public int buildFill(Element fillEl, SharedAttrLib internShareLib,
                         int attRow, int baseSpec, Relationships dr) {
        return this.dispatchFill(fillEl, internShareLib,
                attRow, baseSpec, dr, null, -1, false);
    }

    /**
     * Sets shareLib and then dispatches on the element name. Any name other than gradFill or
     * blipFill returns -1 and writes nothing.
     */
    public int dispatchFill(Element fillEl, SharedAttrLib internShareLib,
                            int attRow, int baseSpec, Relationships dr,
                            Color bcolor, int balpha, boolean isSRGB) {
        this.shareLib = internShareLib;
        String name = fillEl.getName();
        int lineColor = -1;
        if ("gradFill".equals(name)) {
            lineColor = this.buildGradientFill(fillEl, attRow, baseSpec,
                    bcolor, balpha, isSRGB);
        } else if ("blipFill".equals(name)) {
            lineColor = this.buildBlipFill(fillEl, attRow, baseSpec, dr);
        }
        return lineColor;
    }

    /**
     * Applies each child of an effectLst to the shape. Elements with other names, or a null shape,
     * are ignored.
     */
    public void applyEffectList(Element effectEl, ShapeObject shape,
                                Color fillColor, int fillAlpha, boolean isSRGB) {
        if (effectEl == null || !"effectLst".equals(effectEl.getName())) {
            return;
        }
        if (shape == null) {
            return;
        }
        // content() also returns text and other non-element nodes, which are skipped. An effectLst
        // that holds only whitespace therefore counts as non-empty, and no default is written for
        // it.
        List childList = effectEl.content();
        if (childList != null && childList.size() > 0) {
            Iterator it = childList.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj == null || !(obj instanceof Element)) continue;
                Element childElement = (Element) obj;
                this.applyEffect(childElement, shape, fillColor, fillAlpha, isSRGB);
            }
        } else {
            // empty effect list: store a plain shadow style
            SharedAttrLib attLib = shape.getShareAttLib();
            int attrRow = shape.getShadowAttRow();
            // A list with no content at all still stores a flagged shadow style (false, preset 20,
            // zero offset, no colour), which replaces the shape's current shadow spec.
            int attValue = CharAttrHelper.createStyleFlagged(attLib, attrRow,
                    false, 20, 0, 0, 0, null, 0);
            shape.setShadowAttLib(attValue);
        }
    }

    /**
     * Writes a gradient or picture fill either as the shape's fill (group 0) or into the line's
     * other spec (group 1), storing the result only when it is not -1. Returns whether the element
     * is gradFill or blipFill, even if nothing was written or the group was neither 0 nor 1. Any
     * exception returns false.
     */
    public boolean applyFill(Element fillEl, ShapeObject shape,
                             Relationships dr, int default_type_group,
                             Color bcolor, int balpha, boolean isSRGB) {
        try {
            String name = fillEl.getName();
            boolean isFill = "gradFill".equals(name) || "blipFill".equals(name);
            // Both groups use the fill row as the row index.
            int attRow = shape.getFillAttRow();
            this.shareLib = shape.getShareAttLib();
            int attPtr = -1;
            // group 0: the shape's fill; group 1: the fill of its line
            if (default_type_group == 0) {
                attPtr = shape.getFillAttLib();
                attPtr = dispatchFill(fillEl, this.shareLib,
                        attRow, attPtr, dr, bcolor, balpha,
                        isSRGB);
                if (attPtr != -1) {
                    shape.setFillAttLib(attPtr);
                }
            } else if (default_type_group == 1) {
                attPtr = shape.getLineOtherLib();
                // The line fill goes through buildFill, so bcolor, balpha and isSRGB are not used
                // for it.
                attPtr = buildFill(fillEl,
                        this.shareLib, attRow, attPtr, dr);
                if (attPtr != -1) {
                    shape.setLineOtherLib(attPtr);
                }
            }
            return isFill;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The picture settings of a picture's blipFill, as the slide reader reads them for its
     * pictures: brightness and contrast (lum, 1/100000), the transparent colour (clrChange clrTo),
     * grayscale (mode 1) or black and white at the 50% threshold (mode 2), and the crop (srcRect,
     * 1/1000 of a percent; each pair only when some of the image stays visible). The image itself
     * is set by the caller. A null picture or element reads nothing.
     */
    public void readBlipFill(Element blipFill, Relationships relations, Picture picture) {
        if (blipFill == null || picture == null) {
            return;
        }
        Element blip = blipFill.element("blip");
        if (blip != null) {
            Element lum = blip.element("lum");
            if (lum != null) {
                float bright = NumberUtil2.parseInt(lum.attributeValue("bright"), 0) / 100000.0f;
                float contrast = NumberUtil2.parseInt(lum.attributeValue("contrast"), 0) / 100000.0f;
                if (bright >= -1 && bright <= 1) {
                    // Brightness is shifted into 0..2 for the picture: bright -20000 gives -0.2
                    // and stores 0.8.
                    picture.setLum(bright + 1);
                }
                if (contrast >= -1 && contrast <= 1) {
                    picture.setContrast(contrast);
                }
            }
            Element clrChange = blip.element("clrChange");
            if (clrChange != null) {
                Element clrTo = clrChange.element("clrTo");
                if (clrTo != null) {
                    ColorResolver resolver = this.host.getColorResolver();
                    resolver.parse(clrTo, null, -1);
                    Color color = resolver.getColor();
                    if (color != null) {
                        picture.setTransparencyColor(color);
                    }
                }
            }
            // biLevel is checked after grayscl, so a blip holding both ends in mode 2.
            if (blip.element("grayscl") != null) {
                picture.setMode(1);
            }
            Element biLevel = blip.element("biLevel");
            // Only the exact string 50000 sets mode 2; any other threshold leaves the mode as it
            // was.
            if (biLevel != null && "50000".equals(biLevel.attributeValue("thresh"))) {
                picture.setMode(2);
            }
        }
        Element srcRect = blipFill.element("srcRect");
        if (srcRect != null) {
            float l = NumberUtil2.parseInt(srcRect.attributeValue("l"), 0) / 1000.0f;
            float t = NumberUtil2.parseInt(srcRect.attributeValue("t"), 0) / 1000.0f;
            float r = NumberUtil2.parseInt(srcRect.attributeValue("r"), 0) / 1000.0f;
            float b = NumberUtil2.parseInt(srcRect.attributeValue("b"), 0) / 1000.0f;
            // Each pair is applied only when it crops something and leaves part of the image: t
            // 10000 and b 20000 give 10 and 20, which sum to 30 and are applied. t 60000 with b
            // 50000 sums to 110 and is rejected.
            if ((t != 0 || b != 0) && t < 100 && b < 100 && t + b < 100) {
                picture.setCropTop(t);
                picture.setCropBottom(b);
            }
            if ((l != 0 || r != 0) && l < 100 && r < 100 && l + r < 100) {
                picture.setCropLeft(l);
                picture.setCropRight(r);
            }
        }
    }

    /**
     * The picture effects of a blipFill's a:blip on a picture fill spec, stored as the HTML reader
     * stores them for its pictures (TagRegistry.computeFillColor, read back by the picture and by
     * FillPaintKit.applyImageEffects): a:grayscl colour mode 1 (-438), else a:biLevel mode 2 with
     * its threshold (-606, thresh / 100000), else an a:duotone colour as the recolour (-608) and
     * its mode (-607: preset black 0, white 1); then a:lum bright (-437) and contrast (-436), each
     * / 100000 and only within -1..1. A scheme colour of the duotone resolves against phClr and
     * alpha. Returns the new spec, or -1 when the blip carries none of these.
     */
    public int resolvePaint(Element blipFill, SharedAttrLib lib, int row, int spec, Color phClr, int alpha) {
        Element blip = blipFill != null ? blipFill.element("blip") : null;
        if (blip == null) {
            return -1;
        }
        boolean grayscale = false;
        int biLevel = -1;
        Color recolor = null;
        int recolorMode = 0;
        String bright = null;
        String contrast = null;
        List<?> children = blip.elements();
        // Children are read in order and later ones overwrite earlier ones: with two lum elements,
        // the last one's values are used. Within a duotone, the last resolvable colour is used,
        // and the mode stays 0 unless a white preset is present.
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("grayscl".equals(name)) {
                grayscale = true;
            } else if ("biLevel".equals(name)) {
                // An absent thresh gives -1, which is the same value as having no biLevel, so
                // nothing is written for it.
                biLevel = NumberUtil2.parseInt(child.attributeValue("thresh"), -1);
            } else if ("lum".equals(name)) {
                bright = child.attributeValue("bright");
                contrast = child.attributeValue("contrast");
            } else if ("duotone".equals(name)) {
                List<?> colors = child.elements();
                for (int j = 0; j < colors.size(); j++) {
                    Element colorNode = (Element) colors.get(j);
                    if ("prstClr".equals(colorNode.getName())) {
                        String preset = colorNode.attributeValue("val");
                        if ("black".equals(preset)) {
                            recolorMode = 0;
                        } else if ("white".equals(preset)) {
                            recolorMode = 1;
                        }
                    } else {
                        ColorResolver resolver = this.host.getColorResolver();
                        resolver.parse(colorNode, phClr, alpha);
                        if (resolver.getColor() != null) {
                            recolor = resolver.getColor();
                        }
                    }
                }
            }
        }
        int result = spec;
        boolean changed = false;
        // Only one colour mode is written, with grayscale first, then biLevel, then a duotone
        // recolour. A blip holding grayscl and duotone stores only grayscale.
        if (grayscale) {
            result = lib.setInt(row, result, -438, 1);
            changed = true;
        } else if (biLevel != -1) {
            result = lib.setInt(row, result, -438, 2);
            result = lib.setFloat(row, result, -606, biLevel / 100000.0F);
            changed = true;
        } else if (recolor != null) {
            result = lib.setInt(row, result, -608, recolor.getRGB());
            result = lib.setInt(row, result, -607, recolorMode);
            changed = true;
        }
        // Brightness and contrast are written whatever the colour mode. A value outside -1..1 is
        // skipped and does not count as a change.
        if (bright != null) {
            float value = NumberUtil2.parseInt(bright, 0) / 100000.0F;
            if (value >= -1f && value <= 1f) {
                result = lib.setFloat(row, result, -437, value);
                changed = true;
            }
        }
        if (contrast != null) {
            float value = NumberUtil2.parseInt(contrast, 0) / 100000.0F;
            if (value >= -1f && value <= 1f) {
                result = lib.setFloat(row, result, -436, value);
                changed = true;
            }
        }
        // -1 tells the caller that nothing was written, for example when the only lum has bright
        // 200000.
        return changed ? result : -1;
    }

    /**
     * Writes the line cap and join into the shape's line row and stores the final spec.
     */
    public void applyLineStyle(Element lnEl, ShapeObject shape) {
        this.shareLib = shape.getShareAttLib();
        int attRow = shape.getLineAttRow();
        int attPtr = shape.getLineAttLib();
        String capStr = lnEl.attributeValue("cap");
        if (capStr != null) {
            // A cap string the helper does not map gives -1 and leaves the side unchanged. An
            // absent cap attribute writes 0.
            int strokeCap = this.gradHelper.mapCapType(capStr);
            if (strokeCap != -1) {
                attPtr = BorderAttrHelper.setSide(this.shareLib,
                        attRow, attPtr, strokeCap);
            }
        } else {
            attPtr = BorderAttrHelper.setSide(this.shareLib, attRow, attPtr, 0);
        }
        // The join defaults to 1 (the round code). Among the ln children, the last round, bevel or
        // miter element wins, and other children such as fills are ignored.
        int strokeJoin = 1;
        List childList = lnEl.content();
        if (childList != null && childList.size() > 0) {
            Iterator it = childList.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj == null || !(obj instanceof Element)) continue;
                Element joinEl = (Element) obj;
                String joinName = joinEl.getName();
                if ("round".equals(joinName)) {
                    strokeJoin = 1;
                } else if ("bevel".equals(joinName)) {
                    strokeJoin = 2;
                } else if ("miter".equals(joinName)) {
                    strokeJoin = 0;
                }
            }
        }
        // The corner is always written, even when the ln has no join child.
        attPtr = BorderAttrHelper.setCorner(this.shareLib,
                attRow, attPtr, strokeJoin);
        shape.setLineAttLib(attPtr);
    }
}
