/*
 * Builds DrawingML fill, line, color and effect markup into dom4j element trees for an
 * AbstractFileWriter, which supplies the factory for plain drawing elements (addAElement) and the
 * w14 and relationship namespaces. Most methods take a boolean flag (named opc, useAElementName or
 * w) that, when true, creates the element or attribute in the w14 namespace and, when false, uses
 * the plain form. Numbers are scaled into OOXML units and truncated to int: percentages times
 * 1000, angles times 60000, point lengths times 12700, scale factors times 100000. Callers pass a
 * parent element and often get the new child back to nest further content. After release() clears
 * the writer, every method that reaches it throws NullPointerException.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;

import emo.fc.image.AbstractFileWriter;
import emo.fc.image.CellAttrUtil;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * A helper class with methods for writing many of the OOXML drawing and effect
 * elements common to (most of) the ECMA-376 specified formats.
 */
public class DrawingEffectWriter {

    /** The associated file writer. */
    private AbstractFileWriter writer;

    /** Creates a new instance of DrawingEffectWriter */
    public DrawingEffectWriter(AbstractFileWriter writer) {
        // The writer is the only state shared by all methods: it creates the plain elements and
        // provides both namespaces, so it must stay set until release() is called.
        this.writer = writer;
    }

    /**
     * Adds an OOXML "a:fillRect" element.
     */
    public void addFillRect(Element parent, float left, float top,
        float right, float bottom) {

        // The element is created only when at least one inset is nonzero, and each zero side is
        // then left out; values are multiplied by 1000 and truncated, so left 12.5 gives
        // l="12500", while a tiny nonzero value such as 0.0004 still writes "0".
        if ((left != 0) || (top != 0) || (right != 0) || (bottom != 0)) {
            Element fillRectElement = writer.addAElement(parent, "fillRect");
            if (left != 0) {
                fillRectElement.addAttribute("l", String.valueOf((int)(left * 1000)));
            }
            if (top != 0) {
                fillRectElement.addAttribute("t", String.valueOf((int)(top * 1000)));
            }
            if (right != 0) {
                fillRectElement.addAttribute("r", String.valueOf((int)(right * 1000)));
            }
            if (bottom != 0) {
                fillRectElement.addAttribute("b", String.valueOf((int)(bottom * 1000)));
            }
        }
    }

    /**
     * Adds an OOXML "fillToRect" element together with a "tileRect" element.
     */
    public void addFillToRect(Element parent, Element parent1, int left, int top,
        int right, int bottom, boolean opc) {
        Element fillRectElement;
        Element tileRect;

        // Both fillToRect under parent and tileRect under parent1 are always created, so one of
        // them stays without attributes when all four values share a sign.
        if (opc) {
            fillRectElement = addNamespacedElement(parent, "fillToRect");
            tileRect = addNamespacedElement(parent1, "tileRect");
        } else {
            fillRectElement = writer.addAElement(parent, "fillToRect");
            tileRect = writer.addAElement(parent1, "tileRect");
        }
        // Each side is routed by sign: with left 5 and top -3, fillToRect gets l="5" and tileRect
        // gets t="-3".
        addSignedAttribute(fillRectElement, tileRect, "l", left, opc);

        addSignedAttribute(fillRectElement, tileRect, "t", top, opc);

        addSignedAttribute(fillRectElement, tileRect, "r", right, opc);

        addSignedAttribute(fillRectElement, tileRect, "b", bottom, opc);
    }

    public void addFlip(Element flipElement, int flip) {
        String flipValue = null;

        // Codes 0 to 3 map to none, x, y and xy; any other code leaves the element without a flip
        // attribute.
        switch (flip) {
            case 0:
                flipValue = "none";
                break;
            case 1:
                flipValue = "x";
                break;
            case 2:
                flipValue = "y";
                break;
            case 3:
                flipValue = "xy";
                break;
        }
        if (flipValue != null) {
            flipElement.addAttribute("flip", flipValue);
        }
    }

    public Element addGlow(Element parent, float radius, boolean opc) {
        Element glowElement;

        if (opc) {
            glowElement = addNamespacedElement(parent, "glow");
            // The radius is truncated but not rescaled, so 63500.9 becomes "63500"; callers must
            // already pass the OOXML unit.
            setNamespacedAttribute(glowElement, "rad", String.valueOf((int)radius));
        } else {
            glowElement = writer.addAElement(parent, "glow");
            glowElement.addAttribute("rad", String.valueOf((int)radius));
        }
        return glowElement;
    }

    public Element addGradFill(Element parent, boolean opc) {
        if (opc) {
            return addNamespacedElement(parent, "gradFill");
        }
        return writer.addAElement(parent, "gradFill");
    }

    public Element addGradientStop(Element parent, String stopPos,
        boolean w) {
        Element stopElement;

        // Here the flag is named w but has the same meaning as opc elsewhere; the position string
        // is written exactly as given.
        if (w) {
            stopElement = addNamespacedElement(parent, "gs");
            setNamespacedAttribute(stopElement, "pos", stopPos);
        } else {
            stopElement = writer.addAElement(parent, "gs");
            stopElement.addAttribute("pos", stopPos);
        }
        return stopElement;
    }

    public Element addGradientStopList(Element parent, boolean opc) {
        if (opc) {
            return addNamespacedElement(parent, "gsLst");
        }
        return writer.addAElement(parent, "gsLst");
    }

    public Element addInnerShadow(Element parent) {
        return writer.addAElement(parent, "innerShdw");
    }

    public Element addLinearGradient(Element parent, boolean opc) {
        if (opc) {
            return addNamespacedElement(parent, "lin");
        }
        return writer.addAElement(parent, "lin");
    }

    public Element addLine(Element parent) {
        return writer.addAElement(parent, "ln");
    }

    /**
     * The signed lum percentage becomes a lumMod of (100 - |lum|) * 1000, plus a following lumOff
     * of lum * 1000 only when lum is positive: lum 40 gives lumMod 60000 and lumOff 40000, lum -25
     * gives lumMod 75000 alone, and lum 0 gives lumMod 100000.
     */
    public void addLuminance(Element parent, int lum, boolean opc) {
        Element luminanceElement;
        Element offElement;
        String value;

        if (opc) {
            luminanceElement = addNamespacedElement(parent, "lumMod");
            value = String.valueOf((lum > 0 ? 100 - lum : 100 + lum) * 1000);
            setNamespacedAttribute(luminanceElement, "val", value);
            if (lum > 0) {
                offElement = addNamespacedElement(parent, "lumOff");
                setNamespacedAttribute(offElement, "val", String.valueOf(lum * 1000));
            }
        } else {
            luminanceElement = writer.addAElement(parent, "lumMod");
            value = String.valueOf((lum > 0 ? 100 - lum : 100 + lum) * 1000);
            luminanceElement.addAttribute("val", value);
            if (lum > 0) {
                offElement = writer.addAElement(parent, "lumOff");
                offElement.addAttribute("val", String.valueOf(lum * 1000));
            }
        }
    }

    public Element addNoFill(Element parent, boolean opc) {
        if (opc) {
            return addNamespacedElement(parent, "noFill");
        }
        return writer.addAElement(parent, "noFill");
    }

    public Element addOuterShadow(Element parent) {
        return writer.addAElement(parent, "outerShdw");
    }

    public Element addOuterShadowScaled(Element parent, float sx,
            float sy, float kx, float ky) {
        // The shadow and its sx, sy, kx and ky attributes are always written in the plain form,
        // since setScaleAndSkew passes false.
        Element outerShadowElement = addOuterShadow(parent);
        setScaleAndSkew(outerShadowElement, sx, sy, kx, ky);
        return outerShadowElement;
    }

    public void setPath(Element pathElement, String path, boolean opc) {
        if (opc) {
            setNamespacedAttribute(pathElement, "path", path);
        } else {
            pathElement.addAttribute("path", path);
        }
    }

    public Element addPath(Element parent, boolean useAElementName) {
        // When useAElementName is true, the element is created in the w14 namespace; when false,
        // it goes through addAElement.
        if (useAElementName) {
            return addNamespacedElement(parent, "path");
        }
        return writer.addAElement(parent, "path");
    }

    public Element addPatternFill(Element parent, String prst) {
        // The prst string is written as given and the element is always in the plain form.
        Element patternFillElement = writer.addAElement(parent, "pattFill");
        patternFillElement.addAttribute("prst", prst);
        return patternFillElement;
    }

    public void setPresetDash(Element parent, String val, boolean useAElementName) {
        Element dashElement;

        // A child prstDash element is added under parent; no attribute is set on parent itself.
        if (useAElementName) {
            dashElement = addNamespacedElement(parent, "prstDash");
            setNamespacedAttribute(dashElement, "val", val);
        } else {
            dashElement = writer.addAElement(parent, "prstDash");
            dashElement.addAttribute("val", val);
        }
    }

    public Element addReflection(Element parent, boolean useAElementName) {
        if (useAElementName) {
            return addNamespacedElement(parent, "reflection");
        }
        return writer.addAElement(parent, "reflection");
    }

    public void setRotWithShape(Element parent, String rotWithShape) {
        // Always writes the plain attribute.
        setRotWithShapeFlag(parent, rotWithShape, false);
    }

    public void setRotWithShapeFlag(Element parent, String rotWithShape, boolean useAElementName) {
        if (useAElementName) {
            setNamespacedAttribute(parent, "rotWithShape", rotWithShape);
        } else {
            parent.addAttribute("rotWithShape", rotWithShape);
        }
    }

    public void setScaled(Element parent, String scaled, boolean useAElementName) {
        if (useAElementName) {
            setNamespacedAttribute(parent, "scaled", scaled);
        } else {
            parent.addAttribute("scaled", scaled);
        }
    }

    public void setScaleAndSkew(Element parent, float sx, float sy, float kx, float ky) {
        writeScaleAndSkew(parent, sx, sy, kx, ky, false);
    }

    public void writeScaleAndSkew(Element parent, float sx, float sy, float kx,
            float ky, boolean useAElementName) {
        // The scale factors are multiplied by 100000 and truncated, so 1.0 gives "100000" and -1.0
        // gives "-100000"; float-to-int narrowing saturates, so sx 30000 writes 2147483647.
        sx = sx * 100000;
        sy = sy * 100000;
        // skewValue holds the scaled sx and is written as the sx attribute in both branches.
        String skewValue = String.valueOf((int)sx);
        if (useAElementName) {
            setNamespacedAttribute(parent, "sx", skewValue);
            setNamespacedAttribute(parent, "sy", String.valueOf((int)sy));
        } else {
            parent.addAttribute("sx", skewValue);
            parent.addAttribute("sy", String.valueOf((int)sy));
        }
        // Skew values are written only when nonzero and use a larger factor of 10000000, so kx
        // 0.0045 gives "45000".
        if (kx != 0) {
            kx = kx * 10000000;
            if (useAElementName) {
                setNamespacedAttribute(parent, "kx", String.valueOf((int)kx));
            } else {
                parent.addAttribute("kx", String.valueOf((int)kx));
            }
        }
        if (ky != 0) {
            ky = ky * 10000000;
            if (useAElementName) {
                setNamespacedAttribute(parent, "ky", String.valueOf((int)ky));
            } else {
                parent.addAttribute("ky", String.valueOf((int)ky));
            }
        }
    }

    public void setAlign(Element parent, String algn) {
        writeAlign(parent, algn, false);
    }

    public Element addSoftEdge(Element parent, float rad) {
        // Always uses the plain form; the radius is truncated but not rescaled.
        Element softEdge = writer.addAElement(parent, "softEdge");
        softEdge.addAttribute("rad", String.valueOf((int)rad));
        return softEdge;
    }

    /**
     * Sets the "algn" attribute, in the w14 namespace when opc is set.
     */
    public void writeAlign(Element parent, String algn, boolean opc) {
        if (opc) {
            setNamespacedAttribute(parent, "algn", algn);
        } else {
            parent.addAttribute("algn", algn);
        }
    }

    public Element addSolidFill(Element parent, boolean useAElementName) {
        if (useAElementName) {
            return addNamespacedElement(parent, "solidFill");
        }
        return writer.addAElement(parent, "solidFill");
    }

    public void setAlpha(Element parent, int val, boolean useAElementName) {
        Element alphaElement;
        String value;

        // The two forms encode val differently: the w14 alpha writes val * 1000, while the plain
        // alpha writes (100 - val) * 1000, so val 30 gives 30000 in w14 and 70000 in plain form.
        if (useAElementName) {
            alphaElement = addNamespacedElement(parent, "alpha");
            setNamespacedAttribute(alphaElement, "val", String.valueOf(val * 1000));
        } else {
            alphaElement = writer.addAElement(parent, "alpha");
            value = String.valueOf((100 - val) * 1000);
            alphaElement.addAttribute("val", value);
        }
    }

    public Element addColor(Element parent, Color color) {
        return addColorElement(parent, color, false);
    }

    public void setAlphaByte(Element parent, int alpha) {
        writeAlphaByte(parent, alpha, false);
    }

    public Element addColorElement(Element parent, Color color, boolean opc) {
        // The hex text comes from CellAttrUtil.toHex; a result equal to "auto", ignoring case, is
        // replaced by the fixed value 808080 in both branches.
        String value = CellAttrUtil.toHex(color);
        Element srgbElement;

        if (opc) {
            srgbElement = addNamespacedElement(parent, "srgbClr");
            if (value.equalsIgnoreCase("auto")) {
                setNamespacedAttribute(srgbElement, "val", "808080");
            } else {
                setNamespacedAttribute(srgbElement, "val", value);
            }
        } else {
            srgbElement = writer.addAElement(parent, "srgbClr");
            if (value.equalsIgnoreCase("auto")) {
                srgbElement.addAttribute("val", "808080");
            } else {
                srgbElement.addAttribute("val", value);
            }
        }
        return srgbElement;
    }

    /**
     * A 0 to 255 alpha byte maps to 0 to 100000 by integer division, so 128 gives 12800000 / 255 =
     * 50196; in w14 form a value of 255 or more writes nothing, while the plain form always adds
     * an alpha element, 255 giving 100000.
     */
    public void writeAlphaByte(Element parent, int alpha, boolean opc) {
        if (opc) {
            if (alpha < 255) {
                Element element = addNamespacedElement(parent, "alpha");
                setNamespacedAttribute(element, "val", String.valueOf((alpha * 100000) / 255));
            }
        } else {
            Element element = writer.addAElement(parent, "alpha");
            element.addAttribute("val", String.valueOf((alpha * 100000) / 255));
        }
    }

    /**
     * Adds an "srgbClr" element with the given color value.
     */
    public Element addColorValue(Element parent, String val, boolean opc) {
        // The color string is written unchanged, unlike addColorElement, which converts a Color
        // and replaces "auto".
        Element srgbElement;

        if (opc) {
            srgbElement = addNamespacedElement(parent, "srgbClr");
            setNamespacedAttribute(srgbElement, "val", val);
        } else {
            srgbElement = writer.addAElement(parent, "srgbClr");
            srgbElement.addAttribute("val", val);
        }
        return srgbElement;
    }

    /**
     * Adds the inverted alpha value as a w14 "alpha" element, unless the alpha is opaque.
     */
    public void setAlphaInverted(Element parent, int alpha) {
        // The byte is rounded to a 0 to 100000 opacity and subtracted from 100000: alpha 64 gives
        // round(25098.04) = 25098 and writes 74902; 255 or more writes nothing.
        if (alpha < 255) {
            Element element = addNamespacedElement(parent, "alpha");
            setNamespacedAttribute(element, "val",
                    String.valueOf(100000 - Math.round((alpha * 100000) / 255f)));
        }
    }

    public void setStartAlpha(Element parent, int stA, boolean opc) {
        // Start alpha is a percentage scaled by 1000, so 50 becomes "50000".
        String val = String.valueOf(stA * 1000);
        if (opc) {
            setNamespacedAttribute(parent, "stA", val);
        } else {
            parent.addAttribute("stA", val);
        }
    }

    public void addAlphaModFix(Element parent, int val) {
        Element element = writer.addAElement(parent, "alphaModFix");
        // Always the plain form; amt is (100 - val) * 1000, so val 25 writes amt="75000".
        String value = String.valueOf((100 - val) * 1000);
        element.addAttribute("amt", value);
    }

    public Element addStretch(Element parent) {
        return writer.addAElement(parent, "stretch");
    }

    public void setAngle(Element parent, String ang, boolean opc) {
        // The angle string is written unchanged; setDirection is the variant that scales degrees.
        if (opc) {
            setNamespacedAttribute(parent, "ang", ang);
        } else {
            parent.addAttribute("ang", ang);
        }
    }

    public void setLineCapType(Element parent, int val, boolean opc) {
        String capType = null;
        // Codes 0 and 2 map the opposite way from setLineCapMode: here 0 is sq and 2 is flat, 1 is
        // rnd in both, and any other code sets no cap attribute.
        switch (val) {
            case 2:
                capType = "flat";
                break;
            case 1:
                capType = "rnd";
                break;
            case 0:
                capType = "sq";
                break;
        }
        if (capType != null) {
            if (opc) {
                setNamespacedAttribute(parent, "cap", capType);
            } else {
                parent.addAttribute("cap", capType);
            }
        }
    }

    public void setAttribute(Element parent, String name, String value) {
        setAttributeValue(parent, name, value, false);
    }

    public Element addTextFill(Element parent) {
        // Always created in the w14 namespace, with no plain form.
        return addNamespacedElement(parent, "textFill");
    }

    public void setAttributeValue(Element parent, String name, String val,
            boolean useAElementName) {
        // Generic form that the fixed-name setters follow; setAttribute calls it with false.
        if (useAElementName) {
            setNamespacedAttribute(parent, name, val);
        } else {
            parent.addAttribute(name, val);
        }
    }

    public Element addTextOutline(Element parent) {
        // Always created in the w14 namespace.
        return addNamespacedElement(parent, "textOutline");
    }

    public void addBackgroundColor(Element parent, Color color) {
        // Both the bgClr wrapper and the srgbClr color inside it are plain elements.
        addColor(writer.addAElement(parent, "bgClr"), color);
    }

    public Element addTile(Element parent) {
        return writer.addAElement(parent, "tile");
    }

    public Element addBlip(Element parent) {
        return writer.addAElement(parent, "blip");
    }

    /**
     * Sets an attribute string value into an element in the w14 namespace.
     */
    public void setNamespacedAttribute(Element parent, String name, String value) {
        // The QName pairs the local name with the writer's w14 namespace, so dom4j writes the
        // attribute with that namespace's prefix.
        parent.addAttribute(new QName(name, writer.w14NameSpace), value);
    }

    public Element addBlipFill(Element parent) {
        return writer.addAElement(parent, "blipFill");
    }

    public Element addNamespacedElement(Element parent, String name) {
        // This path uses the writer only for its namespace and does not go through addAElement.
        return parent.addElement(new QName(name, writer.w14NameSpace));
    }

    public void setBlurRadius(Element parent, float rad, boolean useAElementName) {
        // Points are converted at 12700 EMUs per point and truncated, so 4 becomes "50800".
        String blurRad = String.valueOf((int)(rad * 12700));
        if (useAElementName) {
            setNamespacedAttribute(parent, "blurRad", blurRad);
        } else {
            parent.addAttribute("blurRad", blurRad);
        }
    }

    public void setWidth(Element parent, float val, boolean useAElementName) {
        // The width is truncated but not rescaled, so callers pass the final unit.
        String width = String.valueOf((int)val);
        if (useAElementName) {
            setNamespacedAttribute(parent, "w", width);
        } else {
            parent.addAttribute("w", width);
        }
    }

    public void setLineCapMode(Element parent, int capMode, boolean opc) {
        String capType = null;
        // Mapping is 0 to flat, 1 to rnd and 2 to sq, the reverse of setLineCapType for 0 and 2;
        // other codes set no cap.
        switch (capMode) {
            case 2:
                capType = "sq";
                break;
            case 1:
                capType = "rnd";
                break;
            case 0:
                capType = "flat";
                break;
        }
        if (capType != null) {
            if (opc) {
                setNamespacedAttribute(parent, "cap", capType);
            } else {
                parent.addAttribute("cap", capType);
            }
        }
    }

    /**
     * Sets sx, a mirrored sy and a bottom-left alignment as w14 attributes.
     */
    public void setShadowDefaults(Element outerShdwElement) {
        // All three attributes go into the w14 namespace; sy of -100000 is a scale of -1 on the
        // vertical axis.
        setAttributeValue(outerShdwElement, "sx", "100000", true);
        setAttributeValue(outerShdwElement, "sy", "-100000", true);
        writeAlign(outerShdwElement, "bl", true);
    }

    public void setCompound(Element parent, String cmpd, boolean useAElementName) {
        if (useAElementName) {
            setNamespacedAttribute(parent, "cmpd", cmpd);
        } else {
            parent.addAttribute("cmpd", cmpd);
        }
    }

    public void release() {
        // After this, methods that reach the writer fail, including every plain-form element and
        // every namespaced call.
        writer = null;
    }

    /**
     * Sets the value of the direction attribute.
     */
    public void setDirection(Element parent, float value,
            boolean useAElementName) {
        // Degrees are scaled by 60000 and truncated, so 45 gives 2700000 and 45.5 gives 2730000.
        String dir = String.valueOf((int)(value * 60000));
        if (useAElementName) {
            setNamespacedAttribute(parent, "dir", dir);
        } else {
            parent.addAttribute("dir", dir);
        }
    }

    /**
     * Sets the distance attribute.
     */
    public void setDistance(Element parent, float value,
            boolean useAElementName) {
        // Points become EMUs at 12700 per point, so a distance of 3 writes "38100".
        String dist = String.valueOf((int) (value * 12700));
        if (useAElementName) {
            setNamespacedAttribute(parent, "dist", dist);
        } else {
            parent.addAttribute("dist", dist);
        }
    }

    public Element addEffectList(Element parent) {
        return writer.addAElement(parent, "effectLst");
    }

    public Element addElement(Element parent, String name) {
        return addNamedElement(parent, name, false);
    }

    public Element addNamedElement(Element parent, String name, boolean opc) {
        // When opc is false, the name goes to addAElement; addElement always takes this path.
        if (opc) {
            return this.addNamespacedElement(parent, name);
        }
        return writer.addAElement(parent, name);
    }

    public void setEmbed(Element parent, String embedRId) {
        // The relationship id is written unchanged into the writer's relationship namespace, not
        // the w14 one.
        parent.addAttribute(new QName("embed", writer.relNameSpace), embedRId);
    }

    public void setEndAlpha(Element parent, String endA, boolean opc) {
        // Unlike setStartAlpha, the end alpha arrives as a string and is not scaled.
        if (opc) {
            setNamespacedAttribute(parent, "endA", endA);
        } else {
            parent.addAttribute("endA", endA);
        }
    }

    public void setEndPosition(Element parent, float endPos,
            boolean useAElementName) {
        // Scaled by 1000 and truncated, so 90.5 becomes "90500".
        String val = String.valueOf((int)(endPos * 1000));
        if (useAElementName) {
            setNamespacedAttribute(parent, "endPos", val);
        } else {
            parent.addAttribute("endPos", val);
        }
    }

    /**
     * Sets the 'fadeDir' attribute value.
     */
    public void setFadeDirection(Element parent, float fadedir) {
        // Always written in w14 form, using the same 60000-per-degree scale as setDirection.
        setNamespacedAttribute(parent, "fadeDir", String.valueOf((int)(fadedir * 60000)));
    }

    /**
     * Adds an OOXML "a:fgClr" element.
     */
    public void addForegroundColor(Element parent, Color color) {
        // Both the fgClr wrapper and the nested srgbClr are plain elements.
        addColor(writer.addAElement(parent, "fgClr"), color);
    }

    // Non-negative values go onto the fill rectangle, negative ones onto the tile rectangle.
    private void addSignedAttribute(Element fillRect, Element tileRect,
                    String att, int value, boolean opc) {
        // Zero counts as non-negative and so lands on the fill rectangle, never on the tile
        // rectangle.
        if (opc) {
            if (value >= 0) {
                setNamespacedAttribute(fillRect, att, String.valueOf(value));
            } else {
                setNamespacedAttribute(tileRect, att, String.valueOf(value));
            }
        } else {
            if (value >= 0) {
                fillRect.addAttribute(att, String.valueOf(value));
            } else {
                tileRect.addAttribute(att, String.valueOf(value));
            }
        }
    }

    public void addTransform(Element element, float tx, float ty, float sx, float sy) {
        // Always plain attributes; offsets are scaled at 12700 per point, while sx and sy here use
        // 1000 rather than the 100000 of writeScaleAndSkew, so tx 2 gives 25400 and sx 100 gives
        // 100000.
        element.addAttribute("tx", String.valueOf((int) (tx * 12700)));
        element.addAttribute("ty", String.valueOf((int) (ty * 12700)));
        element.addAttribute("sx", String.valueOf((int) (sx * 1000)));
        element.addAttribute("sy", String.valueOf((int) (sy * 1000)));
    }
}
