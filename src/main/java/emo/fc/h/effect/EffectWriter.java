/*
 * Writes a shape's fill, line and visual effects as DrawingML elements through a
 * DrawingEffectWriter. The public writers (except writePictureEffects, which reads a Picture)
 * first set the shared data field from the caller or the shape, and the private writers then read
 * stored attribute values from it by row and lib index. Gradient fills go through writeFill and
 * writeGradientStops, picture and texture fills through writeEffects, which relates the image via
 * writeLabel, and effect lists get glow, shadow, reflection and soft edge. An isTrueEffect flag is
 * passed to most DrawingEffectWriter calls and also switches which elements this class writes,
 * such as tile versus stretch or the shadow form.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImageExporter;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptExporter;
import emo.frame.shape.ShapeImageWriter;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;

import orge.dom4j.Element;

/**
 * 写单个图形的外形、填充、效果的类
 */
public class EffectWriter {
    /**
     * The document being exported; its appType and, when it is a PptExporter, its colour scheme
     * and object writer steer the output.
     */
    private AbstractFileWriter doc;
    /**
     * Maps stored alignment codes to alignment names and gradient scale codes to four fill-to-rect
     * bounds.
     */
    private AttributeValueMapper effectTable;
    private DrawingEffectWriter xml;
    /**
     * Made on the first addImageRelationship call and reused after that.
     */
    private DrawingMlShapeWriter mediaWriter;
    /**
     * Read by every private writer; each public writer except writePictureEffects sets it before
     * calling them, so a helper reads whatever the last public call stored.
     */
    public SharedAttrLib data;

    public EffectWriter(AbstractFileWriter doc) {
        this.doc = doc;
        effectTable = new AttributeValueMapper();

        xml = new DrawingEffectWriter(doc);
    }

    /**
     * 图形有可见的渐变填充时，将其加入到生成的XML文件中
     */
    private boolean writeBlip(int row, int trunk, Element element, boolean isBlip) {
        // All three tests must pass: a fill that is off, hidden or has a negative gradient type
        // writes nothing and returns false, so callers can tell nothing was added.
        if (FillPaintKit.isFillOn(data, row, trunk)
                && !FillPaintKit.isFillHidden(data, row, trunk)
                && FillPaintKit.getStopGradientType(data, row, trunk) >= 0) {
            writeFill(element, row, trunk, isBlip);

            return true;
        }

        return false;
    }

    /**
     * 将文档中图片填充的文件路径标识加入到生成的XML文件中
     */
    private void writeLabel(Element firloBlip, Relationships relsUtil, boolean isBlip, int row, int lib) {
        //透明度
        int va = FillPaintKit.getTransparency(data, row, lib);
        // Only a transparency of 1 to 100 adds an alphaModFix; 0 and values outside that range
        // write none.
        if (va > 0 && va <= 100) {
            xml.addAlphaModFix(firloBlip, va);
        }
        String str = null;

        if (isBlip) {
            ShapeImageWriter imageWriter = new ShapeImageWriter(null);

            int data1;
            Object source;
            int data2;
            byte b1;

            data1 = FillPaintKit.getPictureType(data, row, lib);
            // A picture type of 32 or more is resolved to a file path and passed with kind 1; a
            // lower type is passed as the number itself with kind 2.
            if (data1 >= 32) {
                source = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(data, row, lib), 3);
                b1 = (byte) doc.appType;
                data2 = 1;
            } else {
                source = data1;
                b1 = (byte) doc.appType;
                data2 = 2;
            }

            imageWriter.setImageSource(source, b1, data2, false);
            String lable2 = imageWriter.getImagePath();

            // A null path from the image writer means no relationship is added, so the blip gets
            // no embed reference.
            if (lable2 != null) {
                str = doc.getProperty().addImageRelationship(lable2, relsUtil);
            }

        } else {
            // Texture fills take their image from the texture file instead of the picture file.
            String lable = PictureStreamUtil.resolvePicturePath(FillPaintKit.getTextureFile(data, row, lib), 3);
            if (lable != null) {
                str = doc.getProperty().addImageRelationship(lable, relsUtil);
            }
        }

        if (str != null) {
            xml.setEmbed(firloBlip, str);
        }
    }

    /**
     * With a colour type set, types 0 and 1 write a duotone of the stored colour against preset
     * black (0) or white (1), and other types write nothing. Without a colour type, a second
     * stored value must also be set, and the duotone pairs the two colours as RGB.
     */
    private void writeDuotone(Element biLevel, SharedAttrLib data, int row, int sub) {
        // Scheme colours are looked up only when doc is a PptExporter; otherwise the colour is written as RGB.
        int colorType = data.getInt(row, sub, 0xfffffda1);
        if (AttrUtil.isSet(colorType)) {
            int schemeColor = data.getInt(row, sub, 0xfffffda0);
            if (AttrUtil.isSet(schemeColor)) {
                Element duotone = null;
                Element prstClr = null;
                if (colorType == 0 || colorType == 1) {
                    duotone = xml.addElement(biLevel, "duotone");

                    Color[] colors = doc instanceof PptExporter
                            ? ((PptExporter) doc).getColorScheme().getAllSchemeValue() : new Color[0];

                    String colorVal = null;
                    // The loop has no break, so when the scheme holds the colour at several
                    // indexes the last index names it.
                    for (int i = 0; i < colors.length; i++) {
                        Color color = colors[i];
                        if (color != null) {
                            if (color.getRGB() == schemeColor) {  //方案颜色中有这种颜色
                                colorVal = ((PptExporter) doc).getSchemeColorName(i);
                            }
                        }
                    }

                    // A matched scheme colour gets fixed shade 45000 and satMod 135000 modifiers;
                    // the RGB fallback gets neither.
                    if(colorVal !=null){
                        Element schemeClr = xml.addElement(duotone, "schemeClr");
                        xml.setAttribute(schemeClr, "val",colorVal);
                        Element shade = xml.addElement(schemeClr, "shade");
                        xml.setAttribute(shade, "val", "45000");
                        Element satMod = xml.addElement(schemeClr, "satMod");
                        xml.setAttribute(satMod, "val", "135000");
                    }else{ //没有对应的方案颜色
                        Element srgbClr = xml.addElement(duotone, "srgbClr");
                        xml.setAttribute(srgbClr, "val", CellAttrUtil.toHex(schemeColor));
                    }
                    prstClr = xml.addElement(duotone, "prstClr");
                    xml.setAttribute(prstClr, "val",colorType == 0 ? "black" : "white");


                }
            }
        } else {
            int type = data.getInt(row, sub, 0xfffffd99);
            int schemeColor = data.getInt(row, sub, 0xfffffda0);
            if (AttrUtil.isSet(type) && AttrUtil.isSet(schemeColor)) {
                Element duotone = xml.addElement(biLevel, "duotone");

                Element srgbClr1 = xml.addElement(duotone, "srgbClr");
                xml.setAttribute(srgbClr1, "val", CellAttrUtil.toHex(schemeColor));


                Element srgbClr2 = xml.addElement(duotone, "srgbClr");
                xml.setAttribute(srgbClr2, "val",  CellAttrUtil.toHex(type));


            }
        }

    }

    private void writeGrayscale(Element biLevel, SharedAttrLib data, int row, int sub) {
        // Mode 1 writes grayscl; mode 2 writes biLevel with the stored threshold times 100000, so
        // 0.5 gives thresh 50000; any other mode writes nothing.
        int mode = data.getInt(row, sub, 0xfffffe4a);
        if (AttrUtil.isSet(mode)) {
            if (mode == 1) {
                xml.addElement(biLevel, "grayscl");

            } else if (mode == 2) {
                float value = data.getFloat(row, sub, 0xfffffda2);
                if (AttrUtil.isFloatSet(value)) {
                    value *= 100000.0F;
                    Element lum = xml.addElement(biLevel, "biLevel");
                    xml.setAttribute(lum, "thresh", "" + (int) value);


                }
            }
        }
    }

    /**
     * Returns true once a lum element is written, and writeEffects then skips duotone and
     * grayscale. Each set value is scaled by 100000, so a brightness of 0.2 gives bright 20000.
     */
    private boolean writeLuminance(Element elip, SharedAttrLib data, int row, int sub) {
        float bright = data.getFloat(row, sub, 0xfffffe4b);
        float contrast = data.getFloat(row, sub, 0xfffffe4c);
        if (!AttrUtil.isFloatSet(bright) && !AttrUtil.isFloatSet(contrast)) {
            return false;
        }
        Element lum = xml.addElement(elip, "lum");
        if (AttrUtil.isFloatSet(bright)) {
            bright *= 100000.0F;
            xml.setAttribute(lum, "bright", "" + (int) bright);

        }
        if (AttrUtil.isFloatSet(contrast)) {
            contrast *= 100000.0F;
            xml.setAttribute(lum, "contrast", "" + (int) contrast);

        }

        return true;
    }

    /**
     * 写倒影效果
     */
    private void writeReflection(Element reflection, int row, int trunk, boolean isTrueEffect) {
        //<a:reflection/>
        reflection = xml.addReflection(reflection, isTrueEffect);

        // The reflection settings live in paragraph attribute slots and are read through these
        // getters; startAlpha is a percentage.
        int startAlpha = ParagraphAttrHelper.getSpacingMode(data, row, trunk);
        float endPos = ParagraphAttrHelper.getLineSpacing(data, row, trunk);
        float blurRadius = ParagraphAttrHelper.getOffset(data, row, trunk);
        float dist = ParagraphAttrHelper.getScale(data, row, trunk);

        // Blur radius and distance are written only when positive, end position when zero or more.
        if (blurRadius > 0) {
            xml.setBlurRadius(reflection, blurRadius, isTrueEffect);
        }
        // A stored 30 is written as 100 - 30 = 70; values outside 0..100 write no start alpha.
        if (startAlpha >= 0 && startAlpha <= 100) {
            xml.setStartAlpha(reflection, 100 - startAlpha, isTrueEffect); //这里需要转化一下
        }
        // End alpha, direction, vertical scale, alignment and rotate-with-shape are written with
        // fixed values, whatever is stored.
        xml.setEndAlpha(reflection, "300", isTrueEffect);
        if (endPos >= 0) {
            xml.setEndPosition(reflection, endPos, isTrueEffect);
        }
        if (dist > 0) {
            xml.setDistance(reflection, dist, isTrueEffect);
        }
        xml.setDirection(reflection, 90.0f, isTrueEffect);
        if (isTrueEffect) {
            xml.setFadeDirection(reflection, 90.0f);
            // sx is set only in the true-effect form; the sy of -100000 (minus 100 percent) is set
            // in both forms and mirrors the reflection vertically.
            xml.setAttributeValue(reflection, "sx", "100000", true);
        }
        xml.setAttributeValue(reflection, "sy", "-100000", isTrueEffect);

        xml.writeAlign(reflection, "bl", isTrueEffect);
        xml.setRotWithShapeFlag(reflection, "0", isTrueEffect);
    }

    /**
     * 处理有关阴影效果标记
     */
    private void writeShadow(ShapeObject sp, Element shadowElip, int row, int trunk, int type, boolean isTrueEffect) {
        Element shadow=null;
        // Type 2 gives an inner shadow only outside the true-effect form; type 1, or any type in
        // the true-effect form, gives an outer shadow; other types outside that form leave shadow
        // null and write nothing.
        if (type == 2 && !isTrueEffect) {
            //<a:innerShdw/>
            shadow = xml.addInnerShadow(shadowElip);
        } else if (type == 1 || isTrueEffect) {
            //<a:outerShdw/>
            float sx = CharAttrHelper.getPitch(data, row, trunk);
            float sy = CharAttrHelper.getTilt(data, row, trunk);
            float kx = CharAttrHelper.getSkew(data, row, trunk);
            float ky = CharAttrHelper.getSlant(data, row, trunk);
            if (isTrueEffect) {
                shadow = xml.addNamedElement(shadowElip, "shadow", true);
                xml.writeScaleAndSkew(shadow, sx, sy, kx, ky, true);
            } else {
                shadow = xml.addOuterShadowScaled(shadowElip, sx, sy, kx, ky);
                int alignment = CharAttrHelper.getMode(data, row, trunk);
                String alignName = effectTable.getAlignName(alignment);
                // An alignment code that effectTable can't name leaves the align attribute out.
                if(alignName !=null){
                    xml.setAlign(shadow,alignName);
                }
                xml.setRotWithShape(shadow, "0");

            }
        }
        if (shadow != null) {
            // Blur, distance and direction are written for both shadow forms, from the gutter,
            // margin and padding slots.
            float blurRadius = CharAttrHelper.getGutter(data, row, trunk);
            float angle = CharAttrHelper.getPadding(data, row, trunk);
            float dist = CharAttrHelper.getMargin(data, row, trunk);

            xml.setBlurRadius(shadow, blurRadius, isTrueEffect);
            xml.setDistance(shadow, dist, isTrueEffect);
            xml.setDirection(shadow, angle, isTrueEffect);
            ///阴影处理处结束
            Color mainTintFore = CharAttrHelper.getCharColor(data, row, trunk);
            int opacity = CharAttrHelper.getKerning(data, row, trunk);

            // Type 29 reaches here only in the true-effect form, since otherwise shadow stays
            // null; a highlight index of 0..7 then swaps the colour for that scheme colour, but
            // only when doc is a PptExporter.
            if (type == 29) {
                int hightColoridx = CharAttrHelper.getHighlight(data, row, trunk);
                ColorScheme cp = doc instanceof PptExporter ? ((PptExporter)(doc)).getColorScheme() : null;
                if (cp != null && hightColoridx >= 0 && hightColoridx <= 7) {
                    mainTintFore = cp.getSchemeValue(hightColoridx);
                }
            }

            // With no colour stored, the shadow gets no colour child and no alpha.
            if (mainTintFore != null) {
                Element secondColorValue = xml.addColorElement(shadow, mainTintFore, isTrueEffect);
                // The kerning is the transparency (0-255); both paths write its opacity as the alpha.
                if (isTrueEffect) {
                    xml.setAlphaInverted(secondColorValue, opacity);
                } else {
                    xml.setAlphaByte(secondColorValue, 255 - opacity);
                }
            }
        }
    }

    //光晕

    private void writeGlow(Element parent, int row, int trunk, boolean isTrueEffect) {
        // 磅转换为EMU
        float nam = ParagraphAttrHelper.getShift(data, row, trunk);
        // At 12700 EMU per point, a 5 pt glow radius becomes 63500.
        nam *= 12700.0F;

        // The glow element is written even when no colour is stored; only the colour child and its
        // alpha depend on getTint.
        Element element = xml.addGlow(parent, nam, isTrueEffect);
        Color color = ParagraphAttrHelper.getTint(data, row, trunk);
        if (color != null) {
            Element colorE = xml.addColorElement(element, color, isTrueEffect);
            int alpha = ParagraphAttrHelper.getOpacity(data, row, trunk);
            // The stored opacity is handed on as the transparency setAlpha takes; an opaque glow writes no alpha.
            if (alpha < 100) {
                // For example, a stored 60 is written as 40.
                xml.setAlpha(colorE, 100 - alpha, isTrueEffect);
            }
        }
    }

    private void writeSoftEdge(Element parent, int row, int trunk) {
        // 磅转换为EMU
        float nam = ParagraphAttrHelper.getMaxLevel(data, row, trunk);
        // At 12700 EMU per point, 2.5 pt becomes 31750; writeShadowEffects calls this only outside
        // the true-effect form.
        nam *= 12700.0F;
        xml.addSoftEdge(parent, nam);
    }

    private void writeFill(Element fillTypeElip, int row, int lib, boolean isTrueEffect) {
        // Without a document or parent element the method returns at once and writes no gradFill.
        if (doc == null || fillTypeElip == null) {
            return;
        }
        Element gradFill = xml.addGradFill(fillTypeElip, isTrueEffect);
        // Only a stored flag of exactly 1 rotates the gradient with the shape; anything else
        // writes 0.
        if (FillPaintKit.getRotateWithShape( data, row, lib) == 1) {
            xml.setRotWithShape(gradFill, "1");
        } else {
            xml.setRotWithShape(gradFill, "0");
        }

        int[] colorArray = FillPaintKit.getGradientColorValues(data, row, lib);
        float[] colorPostionArray = FillPaintKit.getGradientFractions( data, row, lib);
        int[] lums = FillPaintKit.getGradientStopFlags( data, row, lib);
        // Stops are written only when both the colour and position arrays exist; the luminance
        // flags may be null.
        if (colorArray != null && colorPostionArray != null) {
            writeGradientStops(gradFill, colorArray, colorPostionArray, lums, isTrueEffect);
        }

        //fillflag 0(线性填充)  1(Radial填充)  2(Rect填充)   3(shape填充)
        int fillFlag = FillPaintKit.getStopGradientType( data, row, lib);
        int swapTexture = FillPaintKit.getGradientScaleFlag(data, row, lib);
        int mTextureMode = FillPaintKit.getGradientAngle( data, row,lib);
        //线性填充
        if (fillFlag == 0) {
            Element linear = xml.addLinearGradient(gradFill, isTrueEffect);

            if (mTextureMode>=0){
                // The stored angle is multiplied by 60000, so 45 becomes 2700000; a negative angle
                // leaves the angle out, while scaled is always written as 1.
                xml.setAngle(linear, String.valueOf(mTextureMode*60000),isTrueEffect);
            }
            xml.setScaled(linear,"1",isTrueEffect);
        }//圆和矩形填充
        else if (fillFlag == 1 || fillFlag == 2 || fillFlag == 3) {
            Element path = xml.addPath(gradFill, isTrueEffect);
            writePathType(fillFlag, path, isTrueEffect);

            // A shape path always uses scale code 6 for its bounds, whatever is stored.
            if (fillFlag == 3 && swapTexture != 6) {
                swapTexture = 6;
            }
            int[] linearCorner = effectTable.getRectBounds(swapTexture);

            int l = linearCorner[0];
            int t = linearCorner[1];
            int r = linearCorner[2];
            int b = linearCorner[3];

            // A zero left bound writes no fillToRect, even when top, right or bottom are non-zero.
            if (l != 0) {
                xml.addFillToRect(path, gradFill, l, t, r, b, isTrueEffect);
            }

        }

    }

    /**
     * 处理解析渐变数组。
     */
    private void writeGradientStops(Element parent, int[] gradientColors, float[] gradientPostions, int[] gradientLuminances, boolean isTrueEffect) {
        Element gsLst = xml.addGradientStopList(parent,  isTrueEffect);
        float position;
        int len = gradientColors.length;
        // In the true-effect form at most 10 stops are written; any further colours are dropped.
        int gs_cnt = 10;
        int c;
        int a0;
        Element gsElip;
        for (int i = 0; i < len; i++) {
            if (isTrueEffect && i >= gs_cnt) {
                break;
            }
            position = 0;
            // A colour with no matching position sits at 0.
            if (i < gradientPostions.length) {
                position = gradientPostions[i];
            }

            // Fractions are scaled by 100000, so 0.25 gives a stop position of 25000.
            position = position * 100000.0F;

            gsElip = xml.addGradientStop(gsLst, String.valueOf((int) position), isTrueEffect);


            c = gradientColors[i];

            // The top byte of each ARGB colour is its alpha, which writeAlphaByte adds after the
            // colour.
            a0 = (c >> 24) & 0xff;

            // The low 24 bits become upper-case hex, left-padded to six digits: 0x0000FF gives FF,
            // padded to 0000FF.
            String xml2 = Integer.toHexString(c & 0xffffff).toUpperCase();
            int hexLen = xml2.length();
            for (int j = hexLen; j < 6; j++) {
                xml2 = "0" + xml2;
            }
            Element colorElip = xml.addColorValue(gsElip,xml2, isTrueEffect);
            // Missing or zero luminance flags add no luminance child.
            if (gradientLuminances != null && gradientLuminances.length > 0) {
                int lum = 0;
                if (i < gradientLuminances.length) {
                    lum = gradientLuminances[i];
                }
                if (lum != 0) {
                    xml.addLuminance(colorElip, lum, isTrueEffect);
                }
            }
            xml.writeAlphaByte(colorElip, a0, isTrueEffect);
        }
    }

    /**
     * 写渐变路径类型
     * @param path
     * @param isTrueEffect
     */
    private void writePathType(int path, Element pathType, boolean isTrueEffect) {
        // Codes 1, 2 and 3 map to circle, rect and shape; any other code sets no path attribute.
        String str = null;
        //shape路径
        if (path == 3) {
            str = "shape";
        } else if (path == 1) {
            str = "circle";
        } else if (path == 2) {
            str = "rect";
        }

        if (str != null) {
            xml.setPath(pathType, str, isTrueEffect);
        }
    }

    /**
     * Returns false only when doc or the parent is null; otherwise it always builds the blipFill
     * and returns true, even if no image could be related.
     */
    private boolean writeEffects(int row, int lib, Element FILL_TYPE_ELEMENT_NAME, Relationships relsUtil, boolean isTrueEffect) {
        if (doc == null || FILL_TYPE_ELEMENT_NAME == null) {
            return false;
        }

        //<a:blipFill>
        Element blipFill = xml.addBlipFill(FILL_TYPE_ELEMENT_NAME);

        String rotWithShape = null;
        if (FillPaintKit.getRotateWithShape(data, row, lib) == 1) {
            rotWithShape = "1";
        } else {
            rotWithShape = "0";
        }

        xml.setRotWithShape(blipFill, rotWithShape);

        Element blip = xml.addBlip(blipFill);

        // Without relationships, neither an image embed nor an alphaModFix is written, since both
        // come from writeLabel.
        if (relsUtil != null) {
            writeLabel(blip, relsUtil, isTrueEffect, row, lib);
        }

        //<a:lum>
        if (!writeLuminance(blip, data, row, lib)) {
            //<a:duotone>
            writeDuotone(blip, data, row, lib);

            //<a:grayscl/><a:biLevel>
            writeGrayscale(blip, data, row, lib);
        }

        // The true-effect form tiles the image with offset, scale, flip and alignment; the other
        // form stretches it over a fill rectangle built from the stored offsets.
        if (isTrueEffect) {
            Element tile = xml.addTile(blipFill);
            float tx = FillPaintKit.getTileOffsetX(data, row, lib);
            float sx = FillPaintKit.getTileScaleX(data, row, lib);
            float ty = FillPaintKit.getTileOffsetY(data, row, lib);
            float sy = FillPaintKit.getTileScaleY(data, row, lib);

            xml.addTransform(tile, tx, sx, ty, sy);

            //flip
            int flip = FillPaintKit.getTileFlip(data, row, lib);
            // A flip outside 0..3 or an alignment outside 0..8 is left out.
            if (flip >= 0 && flip <= 3) {
                xml.addFlip(tile, flip);
            }


            int align = FillPaintKit.getTileAlignment(data, row, lib);//对齐方式
            if (align >= 0 && align <= 8) {
                String wrap = effectTable.getAlignName(align);
                xml.setAlign(tile, wrap);
            }
        } else {
            // <a:stretch><a:fillRect/></a:stretch>
            Element stretch = xml.addStretch(blipFill);

            float left = FillPaintKit.getOffsetLeft(data, row, lib);
            float bottom = FillPaintKit.getOffsetBottom(data, row, lib);
            float right = FillPaintKit.getOffsetRight(data, row, lib);
            float top = FillPaintKit.getOffsetTop(data, row, lib);
            xml.addFillRect(stretch, left, bottom, right, top);
        }

        return true;
    }

    /**
     * The picture settings of a picture shape on its blipFill, the inverse of FillEffectParser.
     * readBlipFill: brightness and contrast as a:lum (1/100000; brightness is the picture's lum
     * less 1), the transparent colour as a:clrChange (to the same colour, fully transparent),
     * grayscale (mode 1) as a:grayscl, black and white (mode 2) as a:biLevel at the 50% threshold,
     * and the crop as the blipFill's a:srcRect (1/1000 of a percent). The caller adds the stretch
     * after it. shapeWriter is the shape writer of the picture.
     */
    public void writePictureEffects(Picture picture, Element blipFill, Element blip, DrawingMlShapeWriter shapeWriter) {
        // Returns without writing when any argument or xml is null, which includes every call
        // after release.
        if (picture == null || blipFill == null || blip == null || xml == null) {
            return;
        }
        Color transparent = picture.getTransparencyColor();
        if (transparent != null) {
            Element clrChange = xml.addElement(blip, "clrChange");
            Element from = xml.addElement(xml.addElement(clrChange, "clrFrom"), "srgbClr");
            xml.setAttribute(from, "val", CellAttrUtil.toHex(transparent));
            Element to = xml.addElement(xml.addElement(clrChange, "clrTo"), "srgbClr");
            xml.setAttribute(to, "val", CellAttrUtil.toHex(transparent));
            xml.setAttribute(xml.addElement(to, "alpha"), "val", "0");
        }
        int mode = picture.getMode();
        if (mode == 1) {
            xml.addElement(blip, "grayscl");
        } else if (mode == 2) {
            xml.setAttribute(xml.addElement(blip, "biLevel"), "thresh", "50000");
        }
        // A lum of 1 means no change; a lum of 1.2 gives bright 20000, and a contrast of 0.3 gives
        // 30000.
        float bright = picture.getLum() - 1;
        float contrast = picture.getContrast();
        if (bright != 0 || contrast != 0) {
            Element lum = xml.addElement(blip, "lum");
            if (bright != 0) {
                xml.setAttribute(lum, "bright", String.valueOf(Math.round(bright * 100000)));
            }
            if (contrast != 0) {
                xml.setAttribute(lum, "contrast", String.valueOf(Math.round(contrast * 100000)));
            }
        }
        // A crop of 12.5 becomes 12500; only non-zero sides are written, and no srcRect appears
        // when all four sides are zero.
        float l = picture.getCropLeft();
        float t = picture.getCropTop();
        float r = picture.getCropRight();
        float b = picture.getCropBottom();
        if (l != 0 || t != 0 || r != 0 || b != 0) {
            Element srcRect = xml.addElement(blipFill, "srcRect");
            if (l != 0) {
                xml.setAttribute(srcRect, "l", String.valueOf(Math.round(l * 1000)));
            }
            if (t != 0) {
                xml.setAttribute(srcRect, "t", String.valueOf(Math.round(t * 1000)));
            }
            if (r != 0) {
                xml.setAttribute(srcRect, "r", String.valueOf(Math.round(r * 1000)));
            }
            if (b != 0) {
                xml.setAttribute(srcRect, "b", String.valueOf(Math.round(b * 1000)));
            }
        }
    }

    /**
     * Copies the image at path into the package's media (once per source file) and relates it from
     * rels; returns the relationship id, or null when the image can't be had.
     */
    public String addImageRelationship(String path, Relationships rels) {
        if (mediaWriter == null) {
            // The shape writer's kinds: 27 workbook, 28 text document, 29 presentation.
            // A presentation's images are related from the slide being written, by its shape writer.
            mediaWriter = doc instanceof PptExporter ? ((PptExporter) doc).objectWriter
                    : new DrawingMlShapeWriter(doc, 27 + doc.appType);
        }
        // mediaWriter is cached after the first call; rels is still passed on each call.
        return mediaWriter.resolveImageRel(null, path, rels);
    }

    /**
     * xml is released only when present, so calling release twice is harmless.
     */
    public void release() {
        effectTable = null;
        data = null;
        mediaWriter = null;
        doc = null;
        if (xml != null) {
            xml.release();
            xml = null;
        }
    }


    /**
     * 将文档中图形和字符串的填充加入到生成的XML文件中
     */
    public boolean writeEffectFill(Element elem, SharedAttrLib data, int row, int lib, Relationships relsUtil, boolean isImage) {
        // Stores data for the private writers, then dispatches on fill type: 0 writes a gradient,
        // 1 a tiled picture and 3 a stretched texture; other types write nothing and return false.
        this.data = data;
        int type = FillPaintKit.getFillType(data, row, lib);
        //渐变
        if (type == 0) {
            return writeBlip(row, lib, elem, isImage);
        }
        //图片贴图
        else if (type == 1 || type == 3) {
            return writeEffects(row, lib, elem, relsUtil, type == 1);
        }
        return false;
    }

    public boolean writeShadowEffects(ShapeObject shape, Element elip) {
        data = shape.getShareAttLib();
        int row = shape.getShadowAttRow();
        int lib = shape.getShadowAttLib();
        int shadowType = CharAttrHelper.getVariant(data, row, lib);

        row = shape.getReflectAttRow();
        lib = shape.getReflectAttLib();
        int reflectType = ParagraphAttrHelper.getKind(data, row, lib);

        row = shape.getShineAttRow();
        lib = shape.getShineAttLib();
        int glowType = ParagraphAttrHelper.getWeight(data, row, lib);

//        ---softEdge---//
        int softType = ParagraphAttrHelper.getExtent(data, row, lib);

        // Returns false and writes nothing unless at least one shadow, reflection, glow or
        // soft-edge kind is positive.
        if (shadowType <= 0 && reflectType <= 0 && glowType <= 0 && softType <= 0) {
            return false;
        }

        int objectType = shape.getObjectType();
        // For object type 2 when appType is 1, the effects go straight under elip instead of a new
        // effectList, and soft edge is skipped.
        boolean isEffect = objectType == 2 && doc.appType == 1;
        Element secudeEle;
        if (!isEffect) {
            secudeEle = xml.addEffectList(elip);
        } else {
            secudeEle = elip;
        }

        //光晕
        if (glowType > 0) {
            // row and lib still hold the shine slot here, so glow must be written before the
            // shadow and reflection steps reload them.
            writeGlow(secudeEle, row, lib, isEffect);
        }
        //阴影
        if (shadowType > 0) {
            row = shape.getShadowAttRow();
            lib = shape.getShadowAttLib();
            writeShadow(shape, secudeEle, row, lib, shadowType, isEffect);
        }
        //倒影
        if (reflectType > 0) {
            row = shape.getReflectAttRow();
            lib = shape.getReflectAttLib();
            writeReflection(secudeEle, row, lib, isEffect);
        }
        //柔化边缘
        if (softType > 0 && !isEffect) {
            writeSoftEdge(secudeEle, shape.getShineAttRow(), shape.getShineAttLib());
        }

        return true;
    }

    public boolean writeFillEffects(ShapeObject shape, Element fillEle, Relationships rels, int objectType) {
        data = shape.getShareAttLib();
        int row = shape.getFillAttRow();
        int typeGroup = shape.getObjectType();
        boolean isWps =  typeGroup == 2 && doc.appType == 1;
        // An objectType equal to ImageExporter.instanceCount writes the full fill from the fill
        // slot, ImageExporter.defaultMode writes only a gradient from the line's other lib, and
        // any other value returns false.
        if (objectType == ImageExporter.instanceCount) {
            int trunk = shape.getFillAttLib();
            return writeEffectFill(fillEle, data, row, trunk, rels, isWps);
        } else if (objectType == ImageExporter.defaultMode) {
            int lineOtherLib = shape.getLineOtherLib();
            return writeBlip(row, lineOtherLib, fillEle, isWps);
        }
        return false;
    }

    public void writeLine(Element linePropElem, ShapeObject shape) {
        if(linePropElem==null||shape == null){
            return;
        }
        data = shape.getShareAttLib();
        int row = shape.getLineAttRow();
        int lib = shape.getLineAttLib();
        // The line end read from the side slot sets the cap mode; joins 0, 1 and 2 add miter,
        // round or bevel, and any other join adds none.
        int lineEnd = BorderAttrHelper.getSide(data,row,lib);

        int objectType = shape.getObjectType();
        boolean isWps = objectType == 2 && doc.appType == 1;
        xml.setLineCapMode(linePropElem, lineEnd, isWps);

        int lineJoin = BorderAttrHelper.getCorner(data,row,lib);
        String s = null;
        if (lineJoin== 1) {
            s = "round";
        } else if (lineJoin == 2) {
            s = "bevel";
        }else if(lineJoin == 0) {
            s = "miter";
        }
        if(s!=null){
            xml.addNamedElement(linePropElem,s,isWps);
        }

    }
}
