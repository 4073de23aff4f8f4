/*
 * Turns the fill attributes stored for a (row, col) entry of a SharedAttrLib into paints and
 * colours, writes those attributes back, and reads and writes the text fill, outline, shadow,
 * reflection and tile values of the simple-text attribute sets. Rendering enters through the
 * createFillPaint chain, whose overloads add flags until createPaintForType checks the fill-on and
 * hidden flags and picks a solid colour, a stop or preset gradient, a picture, a pattern or a
 * texture by the fill type under key -231. Colours go through resolve helpers that prefer a scheme
 * slot 0 to 11 when a ColorScheme is given, then through convertColorForMode for the grayscale and
 * black-and-white colour indexes. Writers fill an attribute set with createAttrs and putInt and
 * then commit it; callers such as setGradientFill pass the returned int as the column of later
 * calls on the same record. Text getters map the sentinel Integer.MIN_VALUE to a default and
 * divide values stored times 1000 back to floats.
 */
package emo.commonkit;

import android.os.Handler;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;

import app.render.ShapeRenderer;
import doc.model.api.AttributeSet2;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageLib;
import emo.commonkit.image.ImageReadThread;
import emo.commonkit.image.RecolorFilter;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.PatternPaintFactory;
import emo.dialog.texture.NormalizedGradientPaint;
import emo.dialog.texture.PresetGradients;
import emo.dialog.texture.TextureGradientPaint;
import emo.dialog.texture.TilePaint;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.file.FilePathObject;
import emo.doors.SharedAttrLib;
import emo.doors.file.FileConstants;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.ObjectWriter;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.TextTextureFill;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 共用填充工具对象类。
 */
public class FillPaintKit {
    /** 默认颜色。 **/
    public static final Color DEFAULT_COLOR = new Color(154, 181, 228);

    /**
     * Halfway between DEFAULT_COLOR and white: lighten maps (154, 181, 228) to (204, 218, 241),
     * each channel gaining half its distance to 255 in integer division, so red gains 101 / 2 =
     * 50.
     */
    private static final Color LIGHT_COLOR = lighten(DEFAULT_COLOR);
    public static final Color WHITE_COLOR = Color.WHITE;
    /** 默认颜色调色板。**/
    public static final Color[] PALETTE_COLORS = new Color[]{DEFAULT_COLOR, LIGHT_COLOR, WHITE_COLOR};
    /** 默认渐变因子。**/
    public static final float[] GRADIENT_FRACTIONS = {0.0f, 0.5f, 1.0f};
    public static final int[] ZERO_INTS = new int[]{0, 0, 0};

    /**
     * Vertical tile scale, 100 when the float under -543 is not set according to
     * AttrUtil.isFloatSet; getTileScaleX has the same default, and both values go to TilePaint
     * unchanged in createPicturePaintFromImage and createTexturePaint.
     */
    public static float getTileScaleY(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -543);
        return (!AttrUtil.isFloatSet(value)) ? 100f : value;
    }

    /**
     * Resolves the solid colour in three tiers. With a non-zero shadow mode and the auto flag
     * (-104 equal to 1), mode 1 gives scheme slot 4, or ColorUtil.ACCENT_COLOR without a scheme,
     * through applyColorMode; mode 2 gives slot 1 or ColorUtil.BLACK with keepBlack set; any other
     * mode gives null. Without auto, a scheme slot 0 to 11 from getSolidSchemeIndex wins, and
     * otherwise the RGB under -229 is used, null when it is not set. keepBlack is true only for
     * shadow mode 2, so in the black-and-white indexes that mode turns black rather than white.
     */
    public static Color resolveSolidColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme, int colorIndex,
            int shadow) {
        if (shadow != 0 && isAutoColor(attrs, row, col)) {
            if (shadow == 1) {
                return applyColorMode(scheme == null ? ColorUtil.ACCENT_COLOR : scheme.getSchemeValue(4),
                        colorIndex);
            }
            if (shadow == 2) {
                return convertColorForMode(scheme == null ? ColorUtil.BLACK : scheme.getSchemeValue(1),
                        colorIndex, true);
            }
            return null;
        }
        if (scheme != null) {
            int schemeIndex = getSolidSchemeIndex(attrs, row, col);
            if (schemeIndex >= 0 && schemeIndex <= 11) {
                return convertColorForMode(scheme.getSchemeValue(schemeIndex), colorIndex, shadow == 2);
            }
        }
        return convertColorForMode(getFillColor(attrs, row, col), colorIndex, shadow == 2);
    }

    /**
     * First link of a chain of overloads that each add one argument with a default:
     * createFillPaintWithFlag adds useTransparent false, createFillPaintFull adds useDarken false,
     * createFillPaintWithFlags adds useShadow false and createPaintForType adds noTrans 0.
     * Changing a default in the middle of the chain changes every shorter overload before it.
     */
    public static Paint createFillPaint(SharedAttrLib attrs, int row, int col, Shape shape, boolean useTexture,
            ColorScheme scheme, int colorIndex, boolean cacheImage, int shadow) {
        return createFillPaintWithFlag(attrs, row, col, shape, useTexture, scheme, colorIndex, cacheImage, shadow,
                false);
    }

    /**
     * A null colour is written as -2147483647, which getTextShadowColor reads back as null; any
     * other colour is stored as its ARGB int from getRGB.
     */
    public static void setTextShadowColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -527, color == null ? -2147483647 : color.getRGB());
    }

    /**
     * True only for an explicit 1 under -213; the -1 that getRotateWithShape returns for an unset
     * value and an explicit 0 both read as false.
     */
    public static boolean isRotateWithShape(SharedAttrLib attrs, int row, int col) {
        return getRotateWithShape(attrs, row, col) == 1;
    }

    /**
     * First gradient colour: a scheme slot 0 to 11 under -226 when a scheme is given, otherwise
     * the RGB under -208, then applyColorMode. An unset RGB yields null, which
     * createPresetGradientPaint and getGradientExportInfo replace with black.
     */
    public static Color resolveFirstColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme, int colorIndex) {
        int schemeIndex;
        Color color;
        if (scheme != null && (schemeIndex = getFirstColorSchemeIndex(attrs, row, col)) >= 0 && schemeIndex <= 11) {
            color = scheme.getSchemeValue(schemeIndex);
        } else {
            color = getGradientFirstColor(attrs, row, col);
        }
        return applyColorMode(color, colorIndex);
    }

    public static Paint createFillPaintWithFlag(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean useTexture, ColorScheme scheme, int colorIndex, boolean cacheImage, int shadow,
            boolean useTransparent) {
        return createFillPaintFull(attrs, row, col, shape, useTexture, scheme, colorIndex, cacheImage, shadow,
                useTransparent, false);
    }

    /**
     * Stores value * 10000 / 10, which is value times 1000 truncated to an int: 0.5 becomes 500,
     * and getTextShadowTransparency divides by 1000 to give 0.5 back. The other float text setters
     * use the same scaling.
     */
    public static void setTextShadowTransparency(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -528, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * -1 when -230 is not set; the resolve helpers accept only 0 to 11 as a scheme slot, so -1 or
     * any larger value falls back to the stored RGB.
     */
    public static int getSolidSchemeIndex(SharedAttrLib attrs, int row, int col) {
        int index = attrs.getInt(row, col, -230);
        return !AttrUtil.isSet(index) ? -1 : index;
    }

    /**
     * Same order as resolveFirstColor with the slot under -225 and the RGB under -206; within this
     * class it is asked for only when the colour mode is 1, the two-colour gradient.
     */
    public static Color resolveSecondColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme, int colorIndex) {
        int schemeIndex;
        Color color;
        if (scheme != null && (schemeIndex = getSecondColorSchemeIndex(attrs, row, col)) >= 0 && schemeIndex <= 11) {
            color = scheme.getSchemeValue(schemeIndex);
        } else {
            color = getGradientSecondColor(attrs, row, col);
        }
        return applyColorMode(color, colorIndex);
    }

    public static Paint createFillPaintFull(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean useTexture, ColorScheme scheme, int colorIndex, boolean cacheImage, int shadow,
            boolean useTransparent, boolean useDarken) {
        return createFillPaintWithFlags(attrs, row, col, shape, useTexture, scheme, colorIndex, cacheImage, shadow,
                useTransparent, useDarken, false);
    }

    /**
     * Stored times 1000 like the other scaled text values; getTextShadowBlur turns the unset
     * sentinel into 0.
     */
    public static void setTextShadowBlur(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -563, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * Bottom inset as a percentage of the anchor rectangle's height, 0 when not set; the stretch
     * paths turn it into height * value / 100 pixels, so 10 on a 50-pixel-high rectangle trims 5
     * pixels.
     */
    public static float getOffsetBottom(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -539);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * Pattern background colour: the scheme slot under -216 when a scheme is given and the slot is
     * 0 to 11, otherwise the RGB under -215, then applyColorMode.
     */
    private static Color resolvePatternBackColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme,
            int colorIndex) {
        int schemeIndex;
        Color color;
        if (scheme != null && (schemeIndex = getPatternBackSchemeIndex(attrs, row, col)) >= 0 && schemeIndex <= 11) {
            color = scheme.getSchemeValue(schemeIndex);
        } else {
            color = getPatternBackColor(attrs, row, col);
        }
        return applyColorMode(color, colorIndex);
    }

    public static Paint createFillPaintWithFlags(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean useTexture, ColorScheme scheme, int colorIndex, boolean cacheImage, int shadow,
            boolean useTransparent, boolean useDarken, boolean useShadow) {
        return createPaintForType(attrs, row, col, shape, useTexture, scheme, colorIndex, cacheImage, shadow,
                useTransparent, useDarken, useShadow, 0);
    }

    public static void setTextShadowAngle(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -562, value);
    }

    /**
     * Left inset percentage, 0 when not set; the stretch paths take width * value / 100 and
     * truncate it to an int before createStretchPaint.
     */
    public static float getOffsetLeft(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -536);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * Pattern foreground colour, resolved like the background but from the slot under -218 and the
     * RGB under -217.
     */
    private static Color resolvePatternForeColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme,
            int colorIndex) {
        int schemeIndex;
        Color color;
        if (scheme != null && (schemeIndex = getPatternForeSchemeIndex(attrs, row, col)) >= 0 && schemeIndex <= 11) {
            color = scheme.getSchemeValue(schemeIndex);
        } else {
            color = getPatternForeColor(attrs, row, col);
        }
        return applyColorMode(color, colorIndex);
    }

    /**
     * Central dispatcher. The result is null unless the fill-on flag is exactly 1 and the hidden
     * flag is not 1. A gradient (type 0) with a stop gradient type set is handled first; a solid
     * fill (type -1) then returns a Color; for every other type, colour index 2 or
     * SheetUtils.defaultIndex collapses the fill to plain black or white before any paint is
     * built. noTrans is a transparency percentage applied to pattern colours and handed on to
     * textures.
     */
    public static Paint createPaintForType(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean useTexture, ColorScheme scheme, int colorIndex, boolean cacheImage, int shadow,
            boolean useTransparent, boolean useDarken, boolean useShadow, int noTrans) {
        if (isFillOn(attrs, row, col) && !isFillHidden(attrs, row, col)) {
            int type = getFillType(attrs, row, col);
            int flag = getStopGradientType(attrs, row, col);
            // This branch runs before the colorIndex check further down, so the black-and-white
            // collapse does not reach stop gradients; each stop still goes through applyColorMode
            // inside createStopGradientPaint.
            if (type == 0 && flag != -1) {
                Rectangle r;
                // The anchor is the shape itself when it is a Rectangle and its bounds otherwise;
                // a null shape leaves the paint without an anchor.
                if (shape != null) {
                    r = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
                } else {
                    r = null;
                }
                // Stop gradient type 3 is drawn by rendering the shape into a bitmap with
                // ShapeRenderer and tiling it from r; when a shadow is painted the gradient paint
                // is built instead.
                if (flag == 3 && !useShadow) {
                    return new TexturePaint(ShapeRenderer.renderShapeBitmap(attrs, row, col, shape, scheme,
                            colorIndex, useDarken), r);
                }
                return createStopGradientPaint(attrs, row, col, r, useTexture, scheme, colorIndex, useDarken,
                        useShadow);
            }
            // Used in place of the stored transparency when useTransparent is set, for the solid
            // fill here and for both pattern colours further down.
            int defaultTransparency = 50;
            if (type == -1) {
                // Without useTransparent and with a shadow mode other than 0 and 2, the resolved
                // colour is returned without any stored transparency. Example: shadow 0 with a
                // stored transparency of 30 goes through applyTransparency with 30, while shadow 1
                // returns the colour as resolved.
                if (!useTransparent && shadow != 0 && shadow != 2) {
                    return resolveSolidColor(attrs, row, col, scheme, colorIndex, shadow);
                }
                return ColorUtil.applyTransparency(resolveSolidColor(attrs, row, col, scheme, colorIndex, shadow),
                        !useTransparent ? getTransparency(attrs, row, col) : defaultTransparency);
            }
            // Colour index 2 and SheetUtils.defaultIndex skip every non-solid fill and reach the
            // black or white return at the end.
            if (colorIndex != 2 && colorIndex != SheetUtils.defaultIndex) {
                if (type == 0) {
                    Rectangle r;
                    if (shape != null) {
                        r = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
                    } else {
                        r = null;
                    }
                    // useTexture without a shadow renders the shape into a bitmap; otherwise the
                    // preset or two-colour gradient paint is built from the stored colours.
                    if (useTexture && !useShadow) {
                        return new TexturePaint(ShapeRenderer.renderShapeBitmap(attrs, row, col, shape, scheme,
                                colorIndex, useDarken), r);
                    }
                    return createPresetGradientPaint(attrs, row, col, r, useTexture, scheme, colorIndex, useDarken,
                            useShadow);
                }
                if (type == 1) {
                    return createPicturePaint(attrs, row, col, shape, colorIndex, noTrans);
                }
                if (type == 2) {
                    // With useTransparent the foreground gets 50 and the background is a colour
                    // with all four components 0 at 50, so the stored background is not read;
                    // otherwise both colours take noTrans.
                    int patternType = getPatternType(attrs, row, col);
                    Color foreColor = resolvePatternForeColor(attrs, row, col, scheme, colorIndex);
                    Color fore;
                    Color back;
                    if (useTransparent) {
                        fore = ColorUtil.applyTransparency(foreColor, 50);
                        back = ColorUtil.applyTransparency(ColorUtil.createColor(0, 0, 0, 0), 50);
                    } else {
                        fore = ColorUtil.applyTransparency(foreColor, noTrans);
                        back = ColorUtil.applyTransparency(
                                resolvePatternBackColor(attrs, row, col, scheme, colorIndex), noTrans);
                    }
                    TexturePaint paint = PatternPaintFactory.createPatternPaint(patternType, fore, back, cacheImage);
                    // The factory's result is checked before use, so options are set only on a
                    // real paint. Alpha is 255 - noTrans * 255 / 100: noTrans 40 gives 255 - 102 =
                    // 153, and 0 keeps 255.
                    if (paint != null) {
                        paint.setOption(0);
                        paint.setAlpha(255 - noTrans * 255 / 100);
                    }
                    return paint;
                }
                if (type == 3) {
                    return createTexturePaint(attrs, row, col, shape, colorIndex, false, noTrans);
                }
                return null;
            }
            // 黑白模式下按自动颜色模式返回纯黑或纯白
            return shadow == 2 ? Color.black : Color.white;
        }
        return null;
    }

    public static void setTextShadowDistance(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -561, value);
    }

    public static float getOffsetRight(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -537);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * Splits srcColor into its red, green and blue bytes for RecolorFilter.setColor and passes
     * dstColor whole to setColor2; the alpha byte of srcColor is not used. Example: 0x336699 gives
     * (51, 102, 153). A null image returns null before any filter is made.
     */
    private static BufferedImage recolorImage(BufferedImage image, int srcColor, int dstColor) {
        if (image == null) {
            return null;
        }
        RecolorFilter recolorFilter = new RecolorFilter();
        recolorFilter.setColor((srcColor >> 16) & 0xFF, (srcColor >> 8) & 0xFF, srcColor & 0xFF);
        recolorFilter.setColor2(dstColor);
        return recolorFilter.filter(image, null);
    }

    /**
     * Shares loadImageOrQueue with loadTextureImage, so it can return null while the picture is
     * queued for reading.
     */
    public static BufferedImage loadPictureImage(FilePathObject imageFile, String path, boolean noAlpha) {
        return loadImageOrQueue(imageFile, path, noAlpha);
    }

    public static void setTextOutlineStyle(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -526, value);
    }

    public static float getOffsetTop(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -538);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * Picks one colour that stands for the fill: the resolved colour of a solid fill, the average
     * colour of a picture, the first gradient colour (the resolved first colour for modes 0 and 1,
     * the first stored colour for mode 2), the foreground of a pattern and white for a texture.
     * Null when the fill is off or hidden, the type is unknown, the colour mode is outside 0 to 2
     * or no colour list is stored.
     */
    public static Color getFillMainColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme, int colorIndex,
            int shadow) {
        if (isFillOn(attrs, row, col) && !isFillHidden(attrs, row, col)) {
            int type = getFillType(attrs, row, col);
            if (type == -1) {
                return resolveSolidColor(attrs, row, col, scheme, colorIndex, shadow);
            }
            Color color;
            if (type == 1) {
                // getPictureImage returns null for picture types 0 to 31 or while the image is
                // queued; getAverageColor receives that null as it is.
                color = ColorUtil.getAverageColor(getPictureImage(attrs, row, col));
            } else {
                if (type != 0) {
                    if (type == 2) {
                        return resolvePatternForeColor(attrs, row, col, scheme, colorIndex);
                    }
                    if (type == 3) {
                        return Color.white;
                    }
                    return null;
                }
                int colorMode = getColorMode(attrs, row, col);
                if (colorMode < 0 || colorMode > 2) {
                    return null;
                }
                if (colorMode != 2) {
                    return resolveFirstColor(attrs, row, col, scheme, colorIndex);
                }
                Color[] colors = getGradientColors(attrs, row, col);
                if (colors == null) {
                    return null;
                }
                // The picture average and the first stored colour come out unconverted, so both
                // pass through applyColorMode below; the other branches have already returned
                // converted colours.
                color = colors[0];
            }
            return applyColorMode(color, colorIndex);
        }
        return null;
    }

    /**
     * Picture types 0 to 31 load no image; other types load from the FilePathObject under key 169
     * or the path string, with noAlpha true when the alpha mode under -610 is 0 or not set. The
     * loaded image then goes through applyImageEffects, which passes null through.
     */
    public static BufferedImage getPictureImage(SharedAttrLib attrs, int row, int col) {
        int pictureType = getPictureType(attrs, row, col);
        BufferedImage image;
        if (pictureType >= 0 && pictureType < 32) {
            image = null;
        } else {
            boolean noAlpha = getAlphaMode(attrs, row, col) == 0;
            image = loadPictureImage(getPictureFile(attrs, row, col), getPictureFilePath(attrs, row, col), noAlpha);
        }
        return applyImageEffects(image, attrs, row, col);
    }

    public static void setTextTileAlignment(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -550, value);
    }

    /**
     * Raw value under -231 with no unset mapping; the values handled here are -1 solid, 0
     * gradient, 1 picture, 2 pattern and 3 texture, as written by setSolidFill, the gradient
     * writers, setPictureFill, setPatternFill and setTextureFill.
     */
    public static int getFillType(SharedAttrLib attrs, int row, int col) {
        return attrs.getInt(row, col, -231);
    }

    public static String getPictureName(SharedAttrLib attrs, int row, int col) {
        return (String) attrs.getObject(row, col, 117, 536870966);
    }

    private static Paint createPicturePaint(SharedAttrLib attrs, int row, int col, Shape shape, int colorIndex,
            int noTrans) {
        return createPicturePaintFromImage(attrs, row, col, getPictureImage(attrs, row, col), shape, colorIndex, 0);
    }

    public static void setTextTileFlip(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -551, value);
    }

    public static boolean isFillHidden(SharedAttrLib attrs, int row, int col) {
        return attrs.getInt(row, col, -480) == 1;
    }

    /**
     * -1 when -220 is not set, which getPictureImage treats like a stored file picture because -1
     * lies outside 0 to 31.
     */
    public static int getPictureType(SharedAttrLib attrs, int row, int col) {
        int type = attrs.getInt(row, col, -220);
        return (!AttrUtil.isSet(type)) ? -1 : type;
    }

    /**
     * Builds a picture paint from a loaded image; a null image gives null. A non-zero noTrans
     * becomes the alpha factor (100 - noTrans) / 100, so 30 gives 0.7. Without a shape the anchor
     * takes the image's own size. Colour index 1 draws a grayscale copy. Layout 3 under -214
     * stretches the image with insets; every other layout tiles it.
     */
    public static Paint createPicturePaintFromImage(SharedAttrLib attrs, int row, int col, BufferedImage image,
            Shape shape, int colorIndex, int noTrans) {
        BufferedImage source = image;
        Rectangle r = null;
        if (image != null) {
            if (noTrans != 0) { // 透明度
                source = ImageKit.getTransparencyImage(image, (100 - noTrans) / 100.0F);
            }
            if (shape != null) {
                if (shape instanceof Rectangle) {
                    r = (Rectangle) shape;
                } else {
                    r = shape.getBounds();
                }
            }
            if (r == null) {
                r = new Rectangle(0, 0, source.getWidth(), source.getHeight());
            }
            BufferedImage target;
            if (colorIndex == 1) {
                target = new BufferedImage(source.getWidth(), source.getHeight(), 6);
                ImageKit.toGrayscale(source, target, true);
            } else {
                target = source;
            }
            int layout = attrs.getInt(row, col, -214);
            if (layout == 3) {
                float left = getOffsetLeft(attrs, row, col);
                // Insets are percentages of the anchor: left 10 on a 200-pixel-wide rectangle
                // gives 20 pixels, truncated to an int when passed on.
                float leftOffset = left != 0.0F ? r.width * left / 100.0F : 0.0F;
                float right = getOffsetRight(attrs, row, col);
                float rightOffset = right != 0.0F ? r.width * right / 100.0F : 0.0F;
                float top = getOffsetTop(attrs, row, col);
                float topOffset = top != 0.0F ? r.height * top / 100.0F : 0.0F;
                float bottom = getOffsetBottom(attrs, row, col);
                return createStretchPaint(target, r, (int) leftOffset, (int) rightOffset, (int) topOffset,
                        (int) (bottom != 0.0F ? r.height * bottom / 100.0F : 0.0F), layout, 0);
            }
            // Tile offsets are multiplied by Units.pixelScale and rounded half up by adding 0.5
            // before the int cast: offset 3 at scale 1.5 gives (int) 5.0, that is 5.
            float offsetX = getTileOffsetX(attrs, row, col);
            float scale = Units.pixelScale;
            return createTilePaint(target, r, (int) (offsetX * scale + 0.5F),
                    (int) (getTileOffsetY(attrs, row, col) * scale + 0.5F), getTileScaleX(attrs, row, col),
                    getTileScaleY(attrs, row, col), getTileAlignment(attrs, row, col), getTileFlip(attrs, row, col));
        }
        return null;
    }

    public static void setTextTileOffsetX(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -546, (int) (value * 10000.0F / 10.0F));
    }

    public static Color getGradientFirstColor(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -208);
        return AttrUtil.isSet(value) ? ColorUtil.toColor(value) : null;
    }

    /**
     * Reads -524 from the style's attributes resolved against the manager's document rather than
     * from attrib; -2147483647 means no colour and gives null.
     */
    public static Color getTextOutlineColor(STAttrStyleManager manager, AttributeSet2 attrib, AttributeSet2 style) {
        int color = manager.getAttribute(style.getAttributes(manager.getDocument()), -524);
        if (color == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(color);
    }

    /**
     * Transparency percentage, 0 when not set. The gradient builders map it to alpha as 255 -
     * value * 255 / 100, so 40 gives 153.
     */
    public static int getTransparency(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -232);
        return (!AttrUtil.isSet(value)) ? 0 : value;
    }

    public static void setTextTileScaleX(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -548, (int) (value * 10000.0F / 10.0F));
    }

    public static Color getGradientSecondColor(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -206);
        return AttrUtil.isSet(value) ? ColorUtil.toColor(value) : null;
    }

    /**
     * Read from the style's attributes like the outline colour and divided by 1000, the inverse of
     * setTextOutlineWidth's scaling.
     */
    public static float getTextOutlineWidth(STAttrStyleManager manager, AttributeSet2 attrib, AttributeSet2 style) {
        return manager.getAttribute(style.getAttributes(manager.getDocument()), -525) / 1000.0F;
    }

    /**
     * Moves each channel halfway to 255 with integer division and builds an opaque colour,
     * dropping the input's alpha; LIGHT_COLOR shows a worked value.
     */
    public static Color lighten(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(r + (255 - r) / 2, g + (255 - g) / 2, b + (255 - b) / 2);
    }

    public static void setTextTileOffsetY(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -547, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * -1 when -228 is not set; setOneColorGradient writes 0 (one colour with a shade),
     * setTwoColorGradient writes 1 and setPresetGradient writes 2 (a stored colour list).
     */
    public static int getColorMode(SharedAttrLib attrs, int row, int col) {
        int type = attrs.getInt(row, col, -228);
        return !AttrUtil.isSet(type) ? -1 : type;
    }

    public static Color getTextShadowColor(STAttrStyleManager manager, AttributeSet2 attrib) {
        int color = manager.getAttribute(attrib, -527);
        if (color == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(color);
    }

    /**
     * One partition step of the quicksort over three parallel arrays. The entry at low is lifted
     * out as the pivot, leaving a hole; the scan from high moves the first smaller fraction into
     * the hole, the scan from low moves the first larger one to high, and the pivot finally drops
     * into the last hole. Colours and flags move with their fractions, so each stop keeps its
     * colour and flag. Returns the pivot's final index; a low beyond the array's end is returned
     * at once.
     */
    private static int partition(float[] fractions, int[] colors, int[] flags, int low, int high) {
        if (low >= fractions.length) {
            return low;
        }
        float pivot = fractions[low];
        float pivotFraction = fractions[low];
        int pivotColor = colors[low];
        int pivotFlag = flags[low];
        // Example: fractions {0.6, 0.2, 0.9} with pivot 0.6: 0.9 is skipped, 0.2 moves into slot
        // 0, the low scan meets high at 1, and the pivot lands there, giving {0.2, 0.6, 0.9} and
        // index 1.
        while (low < high) {
            for (; low < high && fractions[high] >= pivot; high--) {
            }
            fractions[low] = fractions[high];
            colors[low] = colors[high];
            flags[low] = flags[high];
            for (; low < high && fractions[low] <= pivot; low++) {
            }
            fractions[high] = fractions[low];
            colors[high] = colors[low];
            flags[high] = flags[low];
        }
        fractions[low] = pivotFraction;
        colors[low] = pivotColor;
        flags[low] = pivotFlag;
        return low;
    }

    public static void setTextTileScaleY(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -549, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * Converts each int of the list under key 112 to a Color in order; null when no list is
     * stored. The array is new on each call, so callers such as createPresetGradientPaint can
     * replace its entries.
     */
    public static Color[] getGradientColors(SharedAttrLib attrs, int row, int col) {
        int[] values = (int[]) attrs.getObject(row, col, 112, 536870967);
        if (values != null) {
            int length = values.length;
            Color[] colors = new Color[length];
            for (int i = 0; i < length; i++) {
                colors[i] = ColorUtil.toColor(values[i]);
            }
            return colors;
        }
        return null;
    }

    public static int getTextEffectLevel(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -612);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    // 按位置升序同时排列颜色与标志
    private static void quickSort(float[] fractions, int[] colors, int[] flags, int low, int high) {
        // Recursion ends when the range holds one entry or none. Fractions equal to the pivot can
        // end on either side, so stops at the same position keep no fixed order.
        if (low < high) {
            int pivot = partition(fractions, colors, flags, low, high);
            quickSort(fractions, colors, flags, low, pivot - 1);
            quickSort(fractions, colors, flags, pivot + 1, high);
        }
    }

    public static void setTextFillType(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -518, value);
    }

    /**
     * createStopGradientPaint clones this array before sorting it in place, so the record keeps
     * its order.
     */
    public static int[] getGradientColorValues(SharedAttrLib attrs, int row, int col) {
        return (int[]) attrs.getObject(row, col, 112, 536870967);
    }

    /**
     * The int read is widened to float; -2.1474836E09F is the float that Integer.MIN_VALUE
     * becomes, so an unset value returns 0 and any other divides by 1000.
     */
    public static float getTextShadowTransparency(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -528);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    /**
     * Builds a NormalizedGradientPaint for colour modes 0 to 2 when the variant under -221 is 0 to
     * 3; any other variant or mode gives null. Mode 2 uses the stored colour list with the stored
     * fractions, or the single fraction 0.5 when none are stored; modes 0 and 1 use exactly two
     * colours. The style under -222, the variant and the anchor go to the paint.
     */
    private static final Paint createPresetGradientPaint(SharedAttrLib attrs, int row, int col,
            Rectangle rectangle, boolean useTexture, ColorScheme scheme, int colorIndex, boolean useDarken,
            boolean useShadow) {
        int variant = getGradientVariant(attrs, row, col);
        if (variant >= 0 && variant <= 3) {
            float[] fractions = getGradientFractions(attrs, row, col);
            int index = 0;
            if (fractions == null) {
                fractions = new float[]{0.5F};
            }
            int colorMode = getColorMode(attrs, row, col);
            Color[] colors;
            if (colorMode == 2) {
                colors = getGradientColors(attrs, row, col);
                if (colors == null) {
                    return null;
                }
                int length = colors.length;
                for (int i = 0; i < length; i++) {
                    colors[i] = applyColorMode(colors[i], colorIndex);
                }
            } else if (colorMode != 0 && colorMode != 1) {
                return null;
            } else {
                // Modes 0 and 1 replace any stored fractions with the single 0.5.
                fractions = new float[]{0.5F};
                colors = new Color[2];
                colors[0] = resolveFirstColor(attrs, row, col, scheme, colorIndex);
                if (colors[0] == null) {
                    colors[0] = Color.BLACK;
                }
                // Mode 0 derives the second colour from the first: the first is resolved again
                // with colour index 0, shaded by the value under -207 through
                // ColorUtil.applyShade, and only then converted with applyColorMode.
                if (colorMode == 0) {
                    colors[1] = applyColorMode(ColorUtil.applyShade(resolveFirstColor(attrs, row, col, scheme, 0),
                            getGradientShade(attrs, row, col)), colorIndex);
                } else {
                    colors[1] = resolveSecondColor(attrs, row, col, scheme, colorIndex);
                }
                if (colors[1] == null) {
                    colors[1] = Color.WHITE;
                }
                // useDarken darkens the two colours of modes 0 and 1 only; a stored colour list of
                // mode 2 is left as it is.
                if (useDarken) {
                    colors[0] = ChartUtils.darkenColor(colors[0]);
                    colors[1] = ChartUtils.darkenColor(colors[1]);
                }
            }
            // Transparency percentages become alpha: start 40 and end 100 give 255 - 102 = 153 and
            // 255 - 255 = 0; the clamps hold stored values outside 0 to 100 within 0 to 255.
            int startAlpha = 255 - getTransparency(attrs, row, col) * 255 / 100;
            int endAlpha = 255 - getGradientEndTransparency(attrs, row, col) * 255 / 100;
            if (startAlpha < 0) {
                startAlpha = 0;
            } else if (startAlpha > 255) {
                startAlpha = 255;
            }
            if (endAlpha < 0) {
                endAlpha = 0;
            } else if (endAlpha > 255) {
                endAlpha = 255;
            }
            int length = colors.length;
            // With two colours the first takes the start alpha and the last the end alpha, each
            // only when it is not 255; a single colour is both first and last, so the end alpha is
            // written after the start alpha and wins.
            if (length <= 2) {
                if (startAlpha != 255 && colors[0] != null) {
                    colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), startAlpha);
                }
                if (endAlpha != 255) {
                    int last = length - 1;
                    if (colors[last] != null) {
                        colors[last] = new Color(colors[last].getRed(), colors[last].getGreen(),
                                colors[last].getBlue(), endAlpha);
                    }
                }
            } else {
                // With three or more colours alpha rises linearly from index 0 as index * step +
                // endAlpha, where step = (startAlpha - endAlpha) / (length - 1) in integer
                // division: start 255, end 0 and three colours give step 127 and alphas 0, 127 and
                // 254. A null entry becomes white first.
                int step = (startAlpha - endAlpha) / (length - 1);
                for (; index < length; index++) {
                    if (colors[index] == null) {
                        colors[index] = Color.WHITE;
                    }
                    colors[index] = ColorUtil.createColor(colors[index].getRed(), colors[index].getGreen(),
                            colors[index].getBlue(), index * step + endAlpha);
                }
            }
            return new NormalizedGradientPaint(getGradientStyle(attrs, row, col), variant, rectangle, fractions, colors,
                    useTexture, useShadow);
        }
        return null;
    }

    public static void setTextGradientAngle(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -523, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * The result is always a fresh array (see getGradientFractionsInto), so callers may sort or
     * scale it; null when none is stored.
     */
    public static float[] getGradientFractions(SharedAttrLib attrs, int row, int col) {
        return getGradientFractionsInto(attrs, row, col, null);
    }

    public static float getTextShadowBlur(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -563);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    /**
     * Null or zero-sized images give null. With any non-zero inset the image is redrawn into a new
     * image the size of the rectangle, placed at (left, top) and sized width - left - right by
     * height - top - bottom: a 200 by 100 rectangle with left 20 and right 10 draws it 170 wide
     * from x 20. The paint gets layout and the alpha 255 - transparency * 255 / 100.
     */
    public static final Paint createStretchPaint(BufferedImage image, Rectangle rectangle, int left, int right,
            int top, int bottom, int layout, int transparency) {
        BufferedImage source = image;
        TexturePaint paint = null;
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                int width = rectangle.width;
                int height = rectangle.height;
                source = new BufferedImage(width, height, 6);
                source.getGraphics().drawImage(image, left, top, width - left - right, height - top - bottom, null);
            }
            paint = new TexturePaint(source, rectangle, layout, 255 - transparency * 255 / 100);
        }
        return paint;
    }

    public static void setTextGradientVariant(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -522, value);
    }

    /**
     * Copies the stored fractions into array when its length matches, sparing an allocation, and
     * otherwise returns a clone; in both cases the caller holds a separate array, so sorting or
     * normalising it leaves the record unchanged.
     */
    public static float[] getGradientFractionsInto(SharedAttrLib attrs, int row, int col, float[] array) {
        float[] fractions = (float[]) attrs.getObject(row, col, 99, 536870968);
        if (fractions == null) {
            return null;
        }
        if (array != null && array.length == fractions.length) {
            System.arraycopy(fractions, 0, array, 0, fractions.length);
            return array;
        }
        return fractions.clone();
    }

    public static int getTextShadowAngle(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -562);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Grows one side of the rectangle in place so it takes the image's aspect ratio, and returns
     * the same object. Example: a 100 by 100 rectangle and a 200 by 100 image give scaleX 0.5 and
     * scaleY 1; scaleX is smaller, so width becomes 1 * 100 / 0.5 = 200 and the rectangle is 200
     * by 100.
     */
    public static Rectangle fitRectToImage(Rectangle rectangle, BufferedImage image) {
        float scaleX = (float) rectangle.width / image.getWidth(null);
        float scaleY = (float) rectangle.height / image.getHeight(null);
        if (scaleX < scaleY) {
            rectangle.width = (int) (scaleY * rectangle.width / scaleX);
        } else {
            rectangle.height = (int) (scaleX * rectangle.height / scaleY);
        }
        return rectangle;
    }

    public static void setTextGradientStyle(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -521, value);
    }

    public static int getPresetGradientIndex(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -227);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    public static int getTextShadowDistance(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -561);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Anchors the image at its own pixel size, at the rectangle's corner when one is given and at
     * the origin otherwise; the rectangle's size is not used. adjustPaintBounds re-anchors picture
     * fills with it. Null or zero-sized images give null.
     */
    @Deprecated
    public static TexturePaint createTexturePaintAt(BufferedImage image, Rectangle rectangle) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            if (rectangle != null) {
                return new TexturePaint(image, new Rectangle(rectangle.x, rectangle.y, width, height));
            }
            return new TexturePaint(image, new Rectangle(0, 0, width, height));
        }
        return null;
    }

    public static void setTextFillColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -519, color == null ? -2147483647 : color.getRGB());
    }

    public static int getFirstColorSchemeIndex(SharedAttrLib attrs, int row, int col) {
        int foreground = attrs.getInt(row, col, -226);
        return !AttrUtil.isSet(foreground) ? -1 : foreground;
    }

    public static int getTextOutlineStyle(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -526);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Wraps the image in a TilePaint with offsets in pixels, the scales as given (the tile getters
     * default them to 100), the alignment and the flip mode; a null rectangle is passed to
     * TilePaint as well. Null or zero-sized images give null.
     */
    public static TexturePaint createTilePaint(BufferedImage image, Rectangle rectangle, int offsetX, int offsetY,
            float scaleX, float scaleY, int alignment, int flip) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            if (rectangle != null) {
                TilePaint paint;
                paint = new TilePaint(image, rectangle, offsetX, offsetY, scaleX, scaleY, alignment, flip);
                return paint;
            }
            TilePaint paint;
            paint = new TilePaint(image, rectangle, offsetX, offsetY, scaleX, scaleY, alignment, flip);
            return paint;
        }
        return null;
    }

    public static void setTextEffectType(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -611, value);
    }

    public static int getSecondColorSchemeIndex(SharedAttrLib attrs, int row, int col) {
        int type = attrs.getInt(row, col, -225);
        return !AttrUtil.isSet(type) ? -1 : type;
    }

    public static int getTextTileAlignment(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -550);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Null and empty arrays both store the marker -2147483647; any other array is added to the
     * manager's object library and its index is stored under key 180.
     * getTextOutlineStopTransparencies treats a negative index as no array and returns an empty
     * one, so an empty array survives the round trip.
     */
    public static void setTextOutlineStopTransparencies(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 180, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 180, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 180, manager.getLib().addObject(array, 536870968));
        }
    }

    public static void setTextFillTransparency(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -520, (int) (value * 10000.0F / 10.0F));
    }

    /**
     * -1 when -222 is not set; getGradientExportInfo maps styles 0 to 5 to export kinds and gives
     * kind -1 for any other.
     */
    public static int getGradientStyle(SharedAttrLib attrs, int row, int col) {
        int textureMode = attrs.getInt(row, col, -222);
        return !AttrUtil.isSet(textureMode) ? -1 : textureMode;
    }

    public static int getTextTileFlip(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -551);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Same storage as the transparency list, with int colours under key 182 and the int-array type
     * code.
     */
    public static void setTextOutlineStopColors(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            int[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 182, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 182, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 182, manager.getLib().addObject(array, 536870967));
        }
    }

    /**
     * A null or empty path stores Integer.MIN_VALUE; otherwise the path is wrapped in a
     * FilePathObject and its library index is stored under key 185, which getTextPictureFile reads
     * back.
     */
    public static void setTextPicturePath(STAttrStyleManager manager, ESimpleAttributeSet attrib, String text) {
        AttributeUtil.setAttr(attrib, 185,
                ((text != null) && (text.length() != 0)) ? manager.getLib().addObject(new FilePathObject(text),
                        536870979) : Integer.MIN_VALUE);
    }

    /**
     * -1 when -221 is not set; the preset gradient builder and the export accept only 0 to 3.
     */
    public static int getGradientVariant(SharedAttrLib attrs, int row, int col) {
        int direction = attrs.getInt(row, col, -221);
        return !AttrUtil.isSet(direction) ? -1 : direction;
    }

    public static float getTextTileOffsetX(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -546);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setTextOutlineStopFlags(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 181, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 181, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 181, manager.getLib().addObject(array, 536870968));
        }
    }

    public static void setTextReflectionAlignment(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -574, value);
    }

    /**
     * End transparency percentage of a gradient, 0 when not set.
     */
    public static int getGradientEndTransparency(SharedAttrLib attrs, int row, int col) {
        int level = attrs.getInt(row, col, -223);
        return !AttrUtil.isSet(level) ? 0 : level;
    }

    /**
     * Text tile scales default to 1.0 when unset, while the shape tile scale getters default to
     * 100.
     */
    public static float getTextTileScaleX(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -548);
        if (value == -2.1474836E09F) {
            return 1.0F;
        }
        return value / 1000.0F;
    }

    public static void setTextOutlineStopPositions(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 179, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 179, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 179, manager.getLib().addObject(array, 536870968));
        }
    }

    public static void setTextReflectionSize(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -575, value);
    }

    /**
     * -1 when -207 is not set; createPresetGradientPaint hands the value to ColorUtil.applyShade
     * as it is.
     */
    public static int getGradientShade(SharedAttrLib attrs, int row, int col) {
        int index = attrs.getInt(row, col, -207);
        return !AttrUtil.isSet(index) ? -1 : index;
    }

    public static float getTextTileOffsetY(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -547);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    /**
     * An alpha mode of 0, like an unset one, makes picture and texture loads ask for noAlpha.
     */
    public static int setAlphaMode(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -610, value);
    }

    public static void setTextReflectionType(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -573, value);
    }

    /**
     * Builds a TextureGradientPaint from the stop arrays: ARGB colours under key 112, flags under
     * key 173 and fractions under key 99. Colours and flags are cloned and the fractions come back
     * fresh, so sorting leaves the record unchanged. Flags of the wrong count become zeros and
     * missing or mismatched fractions are spaced evenly. Null when no colours are stored or the
     * list is empty.
     */
    private static final Paint createStopGradientPaint(SharedAttrLib attrs, int row, int col,
            Rectangle rectangle, boolean useTexture, ColorScheme scheme, int colorIndex, boolean useDarken,
            boolean useShadow) {
        int[] values = getGradientColorValues(attrs, row, col);
        if (values != null && values.length != 0) {
            int[] colorValues = values.clone();
            int[] storedFlags = getGradientStopFlags(attrs, row, col);
            int index = 0;
            int[] flags;
            if (storedFlags != null && storedFlags.length == colorValues.length) {
                flags = storedFlags.clone();
            } else {
                flags = new int[colorValues.length];
                for (int i = 0; i < colorValues.length; i++) {
                    flags[i] = 0;
                }
            }
            float[] fractions = getGradientFractions(attrs, row, col);
            // Even spacing uses i / n, not i / (n - 1): three colours get 0, 0.333 and 0.667, so
            // an end stop at 1 is added below.
            if (fractions == null || fractions.length != colorValues.length) {
                fractions = new float[colorValues.length];
                for (int i = 0; i < colorValues.length; i++) {
                    fractions[i] = i * 1.0F / colorValues.length;
                }
            }
            // Sorts in place by position, moving colours and flags along.
            quickSort(fractions, colorValues, flags, 0, fractions.length - 1);
            // 首尾位置不是 0 与 1 时补齐端点
            int addStart;
            if (fractions[0] != 0.0F) {
                addStart = 1;
            } else {
                addStart = 0;
            }
            int addEnd;
            if (fractions[fractions.length - 1] != 1.0F) {
                addEnd = 1;
            } else {
                addEnd = 0;
            }
            int added = addStart + addEnd;
            int[] stopFlags;
            float[] stops;
            // Padding repeats the neighbouring stop. Example: stops 0.2 and 0.8 with colours A and
            // B gain both ends and become 0, 0.2, 0.8 and 1 with colours A, A, B and B; the flags
            // are extended the same way. The end checks compare exactly against 0.0 and 1.0.
            if (added != 0) {
                int stopCount = fractions.length + added;
                stops = new float[stopCount];
                int colorCount = colorValues.length + added;
                int[] newColors = new int[colorCount];
                int flagCount = flags.length + added;
                stopFlags = new int[flagCount];
                if (addStart != 0) {
                    stops[0] = 0.0F;
                    newColors[0] = colorValues[0];
                    stopFlags[0] = flags[0];
                    System.arraycopy(fractions, 0, stops, 1, fractions.length);
                    System.arraycopy(colorValues, 0, newColors, 1, colorValues.length);
                    System.arraycopy(flags, 0, stopFlags, 1, flags.length);
                } else {
                    System.arraycopy(fractions, 0, stops, 0, fractions.length);
                    System.arraycopy(colorValues, 0, newColors, 0, colorValues.length);
                    System.arraycopy(flags, 0, stopFlags, 0, colorValues.length);
                }
                if (addEnd != 0) {
                    stops[stopCount - 1] = 1.0F;
                    newColors[colorCount - 1] = colorValues[colorValues.length - 1];
                    stopFlags[flagCount - 1] = flags[flags.length - 1];
                }
                colorValues = newColors;
            } else {
                stopFlags = flags;
                stops = fractions;
            }
            int length = colorValues.length;
            Color[] colors = new Color[length];
            // Each colour keeps the alpha in its top byte: 0x80FF0000 gives red 255, green 0, blue
            // 0 and alpha 128, the & 0xff removing the sign bits that >> copies in; applyColorMode
            // then converts the colour.
            for (; index < length; index++) {
                colors[index] = ColorUtil.createColor(colorValues[index] >> 16 & 0xff, colorValues[index] >> 8 & 0xff,
                        colorValues[index] & 0xff, colorValues[index] >> 24 & 0xff);
                colors[index] = applyColorMode(colors[index], colorIndex);
            }
            // The stop type, the angle under -530 and the scale flag under -531 go to the paint as
            // read, -1 where not set.
            int gradientType = getStopGradientType(attrs, row, col);
            int angle = getGradientAngle(attrs, row, col);
            int scaleFlag = getGradientScaleFlag(attrs, row, col);
            return new TextureGradientPaint(gradientType, rectangle, stops, colors, stopFlags, useTexture, useShadow,
                    angle, scaleFlag);
        }
        return null;
    }

    public static float getTextTileScaleY(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -549);
        if (value == -2.1474836E09F) {
            return 1.0F;
        }
        return value / 1000.0F;
    }

    /**
     * Null turns the fill off by writing 0 under -233 and nothing else. A colour turns the fill
     * on, unhides it, makes it solid (-1 under -231), writes -1 as stop gradient type so
     * createPaintForType sees no stop gradient, clears the auto flag and the scheme slot, and
     * stores the ARGB value under -229 for resolveSolidColor.
     */
    public static int setSolidColor(SharedAttrLib attrs, int row, int col, Color color) {
        int attrSet = attrs.createAttrs(color == null ? 2 : 7);
        if (color == null) {
            attrs.putInt(attrSet, -233, 0);
        } else {
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -480, 0);
            attrs.putInt(attrSet, -231, -1);
            attrs.putInt(attrSet, -529, -1);
            attrs.putInt(attrSet, -104, 0);
            attrs.putInt(attrSet, -230, -1);
            attrs.putInt(attrSet, -229, color.getRGB());
        }
        return attrs.commit(attrSet, row, col);
    }

    public static void setTextReflectionDistance(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -576, value);
    }

    public static int getGradientAngle(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -530);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    /**
     * With attrib2 the two-set overload of getAttribute is used; -1 when the value is not set.
     */
    public static int getTextFillType(STAttrStyleManager manager, AttributeSet2 attrib, AttributeSet2 attrib2) {
        int value;
        if (attrib2 == null) {
            value = manager.getAttribute(attrib, -518);
        } else {
            value = manager.getAttribute(attrib, attrib2, -518);
        }
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    public static int setTileAlignment(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -544, value);
    }

    public static void setTextReflectionTransparency(ESimpleAttributeSet set, float value) {
        AttributeUtil.setAttr(set, -577, (int) (value * 10000.0F / 10.0F));
    }

    public static int[] getGradientStopFlags(SharedAttrLib attrs, int row, int col) {
        return (int[]) attrs.getObject(row, col, 173, 536870967);
    }

    public static float getTextGradientAngle(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -523);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static int setTileFlip(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -545, value);
    }

    public static void setTextPatternForeColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -555, color == null ? -2147483647 : color.getRGB());
    }

    /**
     * Writes a solid fill with a transparency percentage. auto sets the auto flag and writes
     * neither slot nor colour. Otherwise the scheme slot is stored, plus the RGB only when the
     * slot is -1 and a colour is given; slot -1 without a colour removes -229 from the committed
     * record, so getFillColor then returns null.
     */
    public static int setSolidFill(SharedAttrLib attrs, int row, int col, boolean auto, int schemeIndex, Color color,
            int transparency) {
        int attrSet = attrs.createAttrs(auto ? 5 : schemeIndex == -1 && color != null ? 7 : 6);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -231, -1);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -232, transparency);
        int result;
        if (auto) {
            attrs.putInt(attrSet, -104, 1);
            result = attrs.commit(attrSet, row, col);
        } else {
            attrs.putInt(attrSet, -104, 0);
            attrs.putInt(attrSet, -230, schemeIndex);
            if (schemeIndex == -1 && color != null) {
                attrs.putInt(attrSet, -229, color.getRGB());
            }
            int committed = attrs.commit(attrSet, row, col);
            result = schemeIndex == -1 && color == null ? attrs.removeAttr(row, committed, -229) : committed;
        }
        return result;
    }

    public static int getGradientScaleFlag(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -531);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    public static int getTextGradientVariant(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -522);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    public static int setTileOffsetX(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -540, value);
    }

    public static void setTextPatternBackColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -557, color == null ? -2147483647 : color.getRGB());
    }

    /**
     * Writes colour mode 0: the first colour as a scheme slot or, for slot -1, an RGB under -208,
     * the shade under -207, both transparencies, style and variant, and -1 as stop gradient type
     * so the preset path draws it. Slot -1 without a colour removes -208 after the commit.
     */
    public static int setOneColorGradient(SharedAttrLib attrs, int row, int col, int schemeIndex, Color color,
            int shade, int transparency, int endTransparency, int style, int variant) {
        int attrSet = attrs.createAttrs(11);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -231, 0);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -104, 0);
        attrs.putInt(attrSet, -228, 0);
        attrs.putInt(attrSet, -226, schemeIndex);
        if (schemeIndex == -1 && color != null) {
            attrs.putInt(attrSet, -208, color.getRGB());
        }
        attrs.putInt(attrSet, -207, shade);
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -223, endTransparency);
        attrs.putInt(attrSet, -222, style);
        attrs.putInt(attrSet, -221, variant);
        int committed = attrs.commit(attrSet, row, col);
        return schemeIndex == -1 && color == null ? attrs.removeAttr(row, committed, -208) : committed;
    }

    /**
     * A negative index, which includes the marker stored for a null or empty array, gives a new
     * empty array rather than null.
     */
    public static float[] getTextFillStopTransparencies(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 175);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    public static int getTextGradientStyle(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -521);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    public static int setTileScaleX(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -542, value);
    }

    public static void setTextPatternType(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -559, value);
    }

    /**
     * Writes colour mode 1: each colour is stored as a scheme slot and, when that slot is -1, as
     * an RGB under -208 or -206. A slot of -1 without a colour removes that RGB after the commit,
     * the second removal working on the record the first one returned.
     */
    public static int setTwoColorGradient(SharedAttrLib attrs, int row, int col, int firstSchemeIndex,
            Color firstColor, int secondSchemeIndex, Color secondColor, int transparency, int endTransparency,
            int style, int variant) {
        int attrSet = attrs.createAttrs(11);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -231, 0);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -104, 0);
        attrs.putInt(attrSet, -228, 1);
        attrs.putInt(attrSet, -226, firstSchemeIndex);
        if (firstSchemeIndex == -1 && firstColor != null) {
            attrs.putInt(attrSet, -208, firstColor.getRGB());
        }
        attrs.putInt(attrSet, -225, secondSchemeIndex);
        if (secondSchemeIndex == -1 && secondColor != null) {
            attrs.putInt(attrSet, -206, secondColor.getRGB());
        }
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -223, endTransparency);
        attrs.putInt(attrSet, -222, style);
        attrs.putInt(attrSet, -221, variant);
        int committed = attrs.commit(attrSet, row, col);
        if (firstSchemeIndex == -1 && firstColor == null) {
            committed = attrs.removeAttr(row, committed, -208);
        }
        return secondSchemeIndex == -1 && secondColor == null ? attrs.removeAttr(row, committed, -206) : committed;
    }

    public static int[] getTextFillStopColors(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 177);
        return (index < 0) ? new int[0] : (int[]) manager.getObject(536870967, index);
    }

    /**
     * The gradient paint of a text fill or outline. Positions are percentages (25 becomes 0.25);
     * each colour takes its stop's transparency (percent), the stop flags go to the paint as ints,
     * and the variant is passed as the paint's direction. An IllegalArgumentException from the
     * paint (fewer than two colours, or colours and positions of different counts) yields null.
     */
    public static TextureGradientPaint createGradientFromView(TextLineStyle info, Rectangle rectangle) {
        if (info == null || info.positions == null) {
            return null;
        }
        // The int cast truncates toward zero, so an angle of 45.9 becomes 45.
        int angle = (int) info.angle;
        int length = info.positions.length;
        float[] fractions = new float[length];
        for (int i = 0; i < length; i++) {
            fractions[i] = info.positions[i] / 100.0F;
        }
        // The stops' brightness flags are passed to the paint as ints.
        int flagCount = info.focus != null ? info.focus.length : 0;
        int[] flags = new int[flagCount];
        for (int i = 0; i < flagCount; i++) {
            flags[i] = (int) info.focus[i];
        }
        // Each colour takes the transparency at its index, or 0 where that array is shorter.
        Color[] colors = info.colors;
        if (colors != null && info.transparency != null && info.transparency.length > 0) {
            colors = new Color[info.colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = ColorUtil.applyTransparency(info.colors[i],
                        info.transparency.length <= i ? 0 : (int) info.transparency[i]);
            }
        }
        try {
            return new TextureGradientPaint(info.type, rectangle, fractions, colors, flags, false, false, angle,
                    info.variant);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static int setTileOffsetY(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -541, value);
    }

    public static void setTextPictureLayout(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -552, value);
    }

    /**
     * Writes colour mode 2. With neither colours nor fractions, presets 0 to 99 load built-in
     * preset preset + 1 and presets from 100 load extended preset preset - 99 (100 gives 1), with
     * colours and stops coming from the loader; preset -1 then stores null for both lists.
     * Otherwise the given colours and fractions are stored, the fractions copied first so later
     * changes to the caller's array do not reach the record.
     */
    public static int setPresetGradient(SharedAttrLib attrs, int row, int col, int preset, Color[] colors,
            float[] fractions, int transparency, int endTransparency, int style, int variant) {
        int[] values;
        if (colors != null) {
            int length = colors.length;
            values = new int[length];
            for (int i = 0; i < length; i++) {
                values[i] = colors[i].getRGB();
            }
        } else {
            values = null;
        }
        int attrSet = attrs.createAttrs(12);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -231, 0);
        attrs.putInt(attrSet, -104, 0);
        attrs.putInt(attrSet, -228, 2);
        attrs.putInt(attrSet, -227, preset);
        float[] stops;
        // Preset colours are loaded only when the caller gave neither colours nor fractions; any
        // given array makes the preset index a label only.
        if (preset != -1 && preset < 100 && colors == null && fractions == null) {
            ArrayList<Color> list = new ArrayList<>();
            stops = PresetGradients.loadPreset(preset + 1, list);
            int size = list.size();
            values = new int[size];
            for (int i = 0; i < size; i++) {
                values[i] = list.get(i).getRGB();
            }
        } else if (preset >= 100 && colors == null && fractions == null) {
            ArrayList<Color> list = new ArrayList<>();
            stops = PresetGradients.loadExtendedPreset(preset - 99, list);
            int size = list.size();
            values = new int[size];
            for (int i = 0; i < size; i++) {
                values[i] = list.get(i).getRGB();
            }
        } else {
            stops = fractions;
        }
        attrs.putObject(attrSet, 112, values, 536870967);
        if (stops != null && stops.length > 0) {
            int length = stops.length;
            float[] copy = new float[length];
            System.arraycopy(stops, 0, copy, 0, length);
            stops = copy;
        }
        attrs.putObject(attrSet, 99, stops, 536870968);
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -223, endTransparency);
        attrs.putInt(attrSet, -222, style);
        attrs.putInt(attrSet, -221, variant);
        return attrs.commit(attrSet, row, col);
    }

    public static float[] getTextFillStopFlags(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 176);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    public static Color getTextFillColor(STAttrStyleManager manager, AttributeSet2 attrib) {
        int color = manager.getAttribute(attrib, -519);
        if (color == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(color);
    }

    public static int setTileScaleY(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -543, value);
    }

    public static void setTextPictureTransparency(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -553, value);
    }

    /**
     * Dispatches colour modes 0, 1 and 2 to the one-colour, two-colour and preset writers, then
     * stores the rotate-with-shape flag under -213 on the record that writer returned. Any other
     * colour mode writes nothing and returns col.
     */
    public static int setGradientFill(SharedAttrLib attrs, int row, int col, int colorMode, int firstSchemeIndex,
            Color firstColor, int shade, int secondSchemeIndex, Color secondColor, int preset, Color[] colors,
            float[] fractions, int transparency, int endTransparency, int style, int variant,
            boolean rotateWithShape) {
        if (colorMode >= 0 && colorMode <= 2) {
            return attrs.setInt(row,
                    colorMode == 0 ? setOneColorGradient(attrs, row, col, firstSchemeIndex, firstColor, shade,
                            transparency, endTransparency, style, variant)
                    : colorMode == 1 ? setTwoColorGradient(attrs, row, col, firstSchemeIndex, firstColor,
                            secondSchemeIndex, secondColor, transparency, endTransparency, style, variant)
                    : setPresetGradient(attrs, row, col, preset, colors, fractions, transparency, endTransparency,
                            style, variant), -213, rotateWithShape ? 1 : 0);
        }
        return col;
    }

    public static float[] getTextFillStopPositions(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 174);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    public static int getTextEffectType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -611);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    /**
     * A slot of 0 to 11 switches the record to a solid, non-auto fill using that slot; any other
     * value only writes -1 under -230, so the stored RGB applies again.
     */
    public static int setSolidSchemeIndex(SharedAttrLib attrs, int row, int col, int schemeIndex) {
        if (schemeIndex >= 0 && schemeIndex <= 11) {
            int attrSet = attrs.createAttrs(5);
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -480, 0);
            attrs.putInt(attrSet, -231, -1);
            attrs.putInt(attrSet, -104, 0);
            attrs.putInt(attrSet, -230, schemeIndex);
            return attrs.commit(attrSet, row, col);
        }
        return attrs.setInt(row, col, -230, -1);
    }

    /**
     * Only a Color is stored in full: solid type, no auto flag, no slot, its RGB and a
     * transparency of 100 - alpha * 100 / 255, so alpha 153 gives 100 - 60 = 40. Any other
     * non-null paint only turns the fill on and unhides it; null turns the fill off.
     */
    public static int setPaint(SharedAttrLib attrs, int row, int col, Paint paint) {
        int attrSet = attrs.createAttrs(paint != null && paint instanceof Color ? 7 : 2);
        if (paint == null) {
            attrs.putInt(attrSet, -233, 0);
        } else {
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -480, 0);
            if (paint instanceof Color) {
                attrs.putInt(attrSet, -231, -1);
                attrs.putInt(attrSet, -104, 0);
                attrs.putInt(attrSet, -230, -1);
                Color color = (Color) paint;
                attrs.putInt(attrSet, -229, color.getRGB());
                attrs.putInt(attrSet, -232, 100 - color.getAlpha() * 100 / 255);
            }
        }
        return attrs.commit(attrSet, row, col);
    }

    /**
     * Pattern writer; each colour follows the slot-or-RGB rule of the gradient writers (-217
     * foreground, -215 background), and rotate-with-shape is set to 0.
     */
    public static int setPatternFill(SharedAttrLib attrs, int row, int col, int patternType, int foreSchemeIndex,
            Color foreColor, int backSchemeIndex, Color backColor, int transparency) {
        int attrSet = attrs.createAttrs(8);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -231, 2);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -104, 0);
        attrs.putInt(attrSet, -219, patternType);
        attrs.putInt(attrSet, -218, foreSchemeIndex);
        if (foreSchemeIndex == -1 && foreColor != null) {
            attrs.putInt(attrSet, -217, foreColor.getRGB());
        }
        attrs.putInt(attrSet, -216, backSchemeIndex);
        if (backSchemeIndex == -1 && backColor != null) {
            attrs.putInt(attrSet, -215, backColor.getRGB());
        }
        attrs.putInt(attrSet, -213, 0);
        int committed = attrs.commit(attrSet, row, col);
        if (foreSchemeIndex == -1 && foreColor == null) {
            committed = attrs.removeAttr(row, committed, -217);
        }
        return backSchemeIndex == -1 && backColor == null ? attrs.removeAttr(row, committed, -215) : committed;
    }

    public static int getStopGradientType(SharedAttrLib attrs, int row, int col) {
        int flag = attrs.getInt(row, col, -529);
        return !AttrUtil.isSet(flag) ? -1 : flag;
    }

    public static float getTextFillTransparency(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -520);
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static int setOffsetBottom(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -539, value);
    }

    public static int setTransparency(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -232, value);
    }

    /**
     * Texture writer; a null path stores a null file object under key 168, so getTextureFilePath
     * falls back to the string under key 116.
     */
    public static int setTextureFill(SharedAttrLib attrs, int row, int col, String path, int layout,
            int transparency) {
        int attrSet = attrs.createAttrs(6);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -231, 3);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -104, 0);
        attrs.putObject(attrSet, 168, path == null ? null : new FilePathObject(path), 536870979);
        attrs.putInt(attrSet, -214, layout);
        return attrs.commit(attrSet, row, col);
    }

    /**
     * Only an explicit 1 under -233 counts; getFillOnFlag returns -1 for an unset flag, which
     * reads as off.
     */
    public static boolean isFillOn(SharedAttrLib attrs, int row, int col) {
        return getFillOnFlag(attrs, row, col) == 1;
    }

    /**
     * Prefers the FilePathObject under key 185 and falls back to the string under key 178; null
     * when neither index is valid.
     */
    public static String getTextPicturePath(STAttrStyleManager manager, AttributeSet2 attrib) {
        FilePathObject file = getTextPictureFile(manager, attrib);
        if (file == null) {
            int index = manager.getAttribute(attrib, 178);
            return index < 0 ? null : (String) manager.getObject(536870966, index);
        }
        return file.getPath();
    }

    public static int setOffsetLeft(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -536, value);
    }

    /**
     * Writes the texture fill first and then the rotate flag on the record it returned.
     */
    public static int setTextureFillRotated(SharedAttrLib attrs, int row, int col, String path, int layout,
            boolean rotateWithShape, int transparency) {
        return attrs.setInt(row, setTextureFill(attrs, row, col, path, layout, transparency), -213,
                rotateWithShape ? 1 : 0);
    }

    /**
     * Tries the file object's own loader, then ImageLib by path, with a relative path first
     * resolved against the file object's base path. On a miss in interactive use (app type other
     * than 2, no PDF export in progress and no document conversion) a read request is posted as
     * message 1 to the ImageReadThread handler and null is returned, so callers must accept null
     * here. Otherwise ImageKit reads the image at once.
     */
    private static BufferedImage loadImageOrQueue(FilePathObject imageFile, String path, boolean noAlpha) {
        BufferedImage image;
        if (imageFile != null) {
            image = imageFile.loadImage(null);
        } else {
            image = null;
        }
        if (image == null) {
            // Resolution needs the file object's base path, so a path given without a file object
            // is looked up exactly as passed.
            if (path != null && imageFile != null) {
                String basePath = imageFile.getBasePath();
                if (!FileConstants.isAbsolutePath(basePath, path)) {
                    path = FileConstants.resolvePath(basePath, path);
                }
            }
            String imagePath = path;
            image = ImageLib.getInstance().getImage(imagePath, -1, -1, -1);
            if (image == null) {
                MainApp app = MainApp.getInstance();
                if (app.getAppType() != 2 && !app.isSaveAsPDFProcessing()
                        && !SystemConfig.IS_DOCUMENT_CONVERSION) {
                    // 交给读图线程异步加载，此次先返回空
                    ImageReadThread.Params param = ImageReadThread.getInstance().new Params();
                    param.srcPath = imagePath;
                    param.noAlpha = noAlpha;
                    param.width = -1;
                    param.height = -1;
                    Handler loadthread = ImageReadThread.getInstance().getHandler();
                    loadthread.sendMessage(loadthread.obtainMessage(1, param));
                    return null;
                }
                return ImageKit.getImage(imagePath, false, -1, -1, -1, false, null);
            }
        }
        return image;
    }

    public static int getTextReflectionAlignment(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -574);
        return (value == Integer.MIN_VALUE) ? 2 : value;
    }

    public static int setOffsetRight(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -537, value);
    }

    /**
     * Types 32 and above also store the path as a FilePathObject under key 169; lower types store
     * only the name, matching getPictureImage, which loads no image for types 0 to 31.
     */
    public static int setPictureFill(SharedAttrLib attrs, int row, int col, int pictureType, String name,
            String path, int transparency) {
        int attrSet = attrs.createAttrs(pictureType >= 32 ? 7 : 6);
        attrs.putInt(attrSet, -233, 1);
        attrs.putInt(attrSet, -480, 0);
        attrs.putInt(attrSet, -232, transparency);
        attrs.putInt(attrSet, -231, 1);
        attrs.putInt(attrSet, -529, -1);
        attrs.putInt(attrSet, -104, 0);
        attrs.putInt(attrSet, -220, pictureType);
        attrs.putObject(attrSet, 117, name, 536870966);
        if (pictureType >= 32) {
            attrs.putObject(attrSet, 169, new FilePathObject(path), 536870979);
        }
        return attrs.commit(attrSet, row, col);
    }

    public static int getRotateWithShape(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -213);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    /**
     * Any value of 0 or below, the unset sentinel included, reads as 0.
     */
    public static int getTextReflectionSize(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -575);
        return (value <= 0) ? 0 : value;
    }

    public static int setOffsetTop(SharedAttrLib attrs, int row, int col, float value) {
        return attrs.setFloat(row, col, -538, value);
    }

    public static int setPictureFillRotated(SharedAttrLib attrs, int row, int col, int pictureType, String name,
            String path, boolean rotateWithShape, int transparency) {
        return attrs.setInt(row, setPictureFill(attrs, row, col, pictureType, name, path, transparency), -213,
                rotateWithShape ? 1 : 0);
    }

    public static int getFillOnFlag(SharedAttrLib attrs, int row, int col) {
        int fill = attrs.getInt(row, col, -233);
        return !AttrUtil.isSet(fill) ? -1 : fill;
    }

    public static int getTextReflectionType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -573);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * Hiding also turns the fill on, so isFillOn stays true while createPaintForType skips the
     * hidden fill; unhiding only writes 0 under -480.
     */
    public static int setFillHidden(SharedAttrLib attrs, int row, int col, boolean hidden) {
        if (hidden) {
            int attrSet = attrs.createAttrs(2);
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -480, 1);
            return attrs.commit(attrSet, row, col);
        }
        return attrs.setInt(row, col, -480, 0);
    }

    // 将主题色与自动色解析为具体颜色写回
    public static int resolveSchemeColors(SharedAttrLib attrs, int row, int col, ColorScheme scheme,
            int autoColorMode) {
        // Only a fill explicitly on is rewritten; in every other case col comes back unchanged.
        if (getFillOnFlag(attrs, row, col) == 1) {
            // A hidden fill is replaced by a plain white solid fill through setSolidColor.
            if (isFillHidden(attrs, row, col)) {
                return setSolidColor(attrs, row, col, Color.white);
            }
            int type = getFillType(attrs, row, col);
            // Colours are resolved with colour index 0, so no grayscale conversion is written into
            // the record, and the scheme slots keep their stored values. Types other than solid,
            // gradient and pattern commit a set with nothing put into it.
            int attrSet = attrs.createAttrs(type == -1 || type == 0 || type == 2 ? 2 : -1);
            if (type == -1) {
                // autoColorMode acts as the shadow mode, so an auto solid fill takes scheme slot 4
                // for mode 1 and slot 1 for mode 2, or ColorUtil.ACCENT_COLOR and ColorUtil.BLACK
                // without a scheme; the auto flag is cleared along with it. A null colour writes
                // nothing.
                Color color = resolveSolidColor(attrs, row, col, scheme, 0, autoColorMode);
                if (color != null) {
                    attrs.putInt(attrSet, -104, 0);
                    attrs.putInt(attrSet, -229, color.getRGB());
                }
            } else if (type == 0) {
                int colorMode = getColorMode(attrs, row, col);
                // Colour mode 2 keeps its stored list, which already holds RGB ints.
                if (colorMode == 0 || colorMode == 1) {
                    Color first = resolveFirstColor(attrs, row, col, scheme, 0);
                    if (first != null) {
                        attrs.putInt(attrSet, -208, first.getRGB());
                    }
                    if (colorMode == 1) {
                        Color second = resolveSecondColor(attrs, row, col, scheme, 0);
                        if (second != null) {
                            attrs.putInt(attrSet, -206, second.getRGB());
                        }
                    }
                }
            } else if (type == 2) {
                Color fore = resolvePatternForeColor(attrs, row, col, scheme, 0);
                if (fore != null) {
                    attrs.putInt(attrSet, -217, fore.getRGB());
                }
                Color back = resolvePatternBackColor(attrs, row, col, scheme, 0);
                if (back != null) {
                    attrs.putInt(attrSet, -215, back.getRGB());
                }
            }
            col = attrs.commit(attrSet, row, col);
        }
        return col;
    }

    public static boolean isAutoColor(SharedAttrLib attrs, int row, int col) {
        return attrs.getInt(row, col, -104) == 1;
    }

    public static int getTextReflectionDistance(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -576);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    public static int setGradientAngle(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -530, value);
    }

    /**
     * Makes an auto solid fill concrete when autoColorMode is positive: mode 1 stores
     * ColorUtil.ACCENT_COLOR and mode 2 ColorUtil.BLACK, both clearing the auto flag and the
     * scheme slot and unhiding the fill; a larger mode clears them without storing a colour.
     * Unlike resolveSchemeColors it reads no scheme.
     */
    public static int resolveAutoColor(SharedAttrLib attrs, int row, int col, int autoColorMode) {
        if (autoColorMode > 0 && isFillOn(attrs, row, col) && getFillType(attrs, row, col) == -1
                && isAutoColor(attrs, row, col)) {
            int attrSet = attrs.createAttrs(3);
            attrs.putInt(attrSet, -480, 0);
            attrs.putInt(attrSet, -104, 0);
            attrs.putInt(attrSet, -230, -1);
            if (autoColorMode == 1) {
                attrs.putInt(attrSet, -229, ColorUtil.ACCENT_COLOR.getRGB());
            } else if (autoColorMode == 2) {
                attrs.putInt(attrSet, -229, ColorUtil.BLACK.getRGB());
            }
            col = attrs.commit(attrSet, row, col);
        }
        return col;
    }

    /**
     * convertColorForMode with keepBlack false: colour index 1 gives gray, 2 and
     * SheetUtils.defaultIndex give PGRenderUtils.toWhite, any other index returns the colour
     * itself, and null stays null.
     */
    public static Color applyColorMode(Color color, int colorIndex) {
        return convertColorForMode(color, colorIndex, false);
    }

    /**
     * Unset reads as -1, unlike the other scaled text getters, which default to 0 or 1.
     */
    public static float getTextReflectionTransparency(STAttrStyleManager manager, AttributeSet2 attrib) {
        float value = manager.getAttribute(attrib, -577);
        if (value == -2.1474836E09F) {
            return -1.0F;
        }
        return value / 1000.0F;
    }

    public static int setGradientStopFlags(SharedAttrLib attrs, int row, int col, int[] flags) {
        return attrs.setObject(row, col, 173, flags, 536870967);
    }

    /**
     * Compares the fill of (row, col) with that of (r, c) field by field and returns false at the
     * first difference. Fills that are both off match whatever else they hold, and so do fills
     * that are both hidden. Scheme slots are compared only when a scheme is given; stored colours
     * are compared in each branch that reads them, null matching only null.
     */
    public static boolean isSameFill(SharedAttrLib attrs, int row, int col, int r, int c, ColorScheme scheme) {
        boolean fillOn = isFillOn(attrs, row, col);
        if (fillOn != isFillOn(attrs, r, c)) {
            return false;
        }
        if (!fillOn) {
            return true;
        }
        boolean hidden = isFillHidden(attrs, row, col);
        if (hidden != isFillHidden(attrs, r, c)) {
            return false;
        }
        if (hidden) {
            return true;
        }
        int type = getFillType(attrs, row, col);
        if (type != getFillType(attrs, r, c)) {
            return false;
        }
        if (type == -1) {
            if (isAutoColor(attrs, row, col) != isAutoColor(attrs, r, c)) {
                return false;
            }
            // Two auto solid fills match without their colours being compared.
            if (isAutoColor(attrs, row, col) && isAutoColor(attrs, r, c)) {
                return true;
            }
            if (scheme != null && getSolidSchemeIndex(attrs, row, col) != getSolidSchemeIndex(attrs, r, c)) {
                return false;
            }
            if (!sameColor(getFillColor(attrs, row, col), getFillColor(attrs, r, c))) {
                return false;
            }
        } else {
            if (type == 0) {
                int colorMode = getColorMode(attrs, row, col);
                if (colorMode != getColorMode(attrs, r, c)) {
                    return false;
                }
                // Modes 0 and 1 compare the first colour, then the shade for mode 0 or the second
                // colour for mode 1.
                if (colorMode != 2) {
                    if (scheme != null
                            && getFirstColorSchemeIndex(attrs, row, col) != getFirstColorSchemeIndex(attrs, r, c)) {
                        return false;
                    }
                    if (!sameColor(getGradientFirstColor(attrs, row, col), getGradientFirstColor(attrs, r, c))) {
                        return false;
                    }
                    if (colorMode == 0) {
                        if (getGradientShade(attrs, row, col) != getGradientShade(attrs, r, c)) {
                            return false;
                        }
                    } else {
                        if (scheme != null && getSecondColorSchemeIndex(attrs, row, col)
                                != getSecondColorSchemeIndex(attrs, r, c)) {
                            return false;
                        }
                        if (!sameColor(getGradientSecondColor(attrs, row, col),
                                getGradientSecondColor(attrs, r, c))) {
                            return false;
                        }
                    }
                } else if (getStopGradientType(attrs, 268435479, col) < 0) {
                    // Without a stop gradient type, preset gradients match by preset index alone,
                    // not by their colour lists.
                    if (getPresetGradientIndex(attrs, row, col) != getPresetGradientIndex(attrs, r, c)) {
                        return false;
                    }
                } else {
                    int[] flags = getGradientStopFlags(attrs, 268435479, col);
                    int scaleFlag = getGradientScaleFlag(attrs, 268435479, col);
                    int angle = getGradientAngle(attrs, 268435479, col);
                    int[] colorValues = getGradientColorValues(attrs, 268435479, col);
                    float[] fractions = getGradientFractions(attrs, 268435479, col);
                    // Stop gradients match only when both sides hold every stop array, a
                    // non-negative scale flag and a non-negative angle, and all of them are equal;
                    // missing data counts as a difference.
                    if (flags == null || scaleFlag < 0 || angle < 0 || colorValues == null || fractions == null) {
                        return false;
                    }
                    int[] otherFlags = getGradientStopFlags(attrs, 268435479, c);
                    int otherScaleFlag = getGradientScaleFlag(attrs, 268435479, c);
                    int otherAngle = getGradientAngle(attrs, 268435479, c);
                    int[] otherColorValues = getGradientColorValues(attrs, 268435479, c);
                    float[] otherFractions = getGradientFractions(attrs, 268435479, c);
                    if (otherFlags == null || otherScaleFlag < 0 || otherAngle < 0 || otherColorValues == null
                            || otherFractions == null || !Arrays.equals(flags, otherFlags)
                            || scaleFlag != otherScaleFlag || angle != otherAngle
                            || !Arrays.equals(colorValues, otherColorValues)
                            || !Arrays.equals(fractions, otherFractions)) {
                        return false;
                    }
                }
                // Every gradient then needs the same style and the same variant.
                if (getGradientStyle(attrs, row, col) != getGradientStyle(attrs, r, c)) {
                    return false;
                }
                return getGradientVariant(attrs, row, col) == getGradientVariant(attrs, r, c);
            }
            // Pictures must share their type, and their files are compared only for type 32.
            if (type == 1) {
                int pictureType = getPictureType(attrs, row, col);
                if (pictureType != getPictureType(attrs, r, c)) {
                    return false;
                }
                if (pictureType == 32 && !ImageKit.compareFile(getPictureFilePath(attrs, row, col),
                        getPictureFilePath(attrs, r, c))) {
                    return false;
                }
            } else if (type == 2) {
                if (getPatternType(attrs, row, col) != getPatternType(attrs, r, c)) {
                    return false;
                }
                if (scheme != null && (getPatternForeSchemeIndex(attrs, row, col)
                        != getPatternForeSchemeIndex(attrs, r, c)
                        || getPatternBackSchemeIndex(attrs, row, col) != getPatternBackSchemeIndex(attrs, r, c))) {
                    return false;
                }
                if (!sameColor(getPatternForeColor(attrs, row, col), getPatternForeColor(attrs, r, c))
                        || !sameColor(getPatternBackColor(attrs, row, col), getPatternBackColor(attrs, r, c))) {
                    return false;
                }
            } else if (type == 3 && !ImageKit.compareFile(getTextureFilePath(attrs, row, col),
                    getTextureFilePath(attrs, r, c))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null equals only null; otherwise Color.equals decides.
     */
    private static boolean sameColor(Color a, Color b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * keepBlack keeps the source alpha: a colour with alpha 128 becomes black with alpha 128,
     * while toWhite handles the case without keepBlack.
     */
    private static Color convertColorForMode(Color color, int colorIndex, boolean keepBlack) {
        if (color != null) {
            if (colorIndex == 1) {
                return PGRenderUtils.toGray(color);
            }
            if (colorIndex != 2 && colorIndex != SheetUtils.defaultIndex) {
                return color;
            }
            return keepBlack ? ColorUtil.createColor(0, 0, 0, color.getAlpha()) : PGRenderUtils.toWhite(color);
        }
        return null;
    }

    public static Color getTextPatternForeColor(STAttrStyleManager manager, AttributeSet2 attrib) {
        int color = manager.getAttribute(attrib, -555);
        if (color == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(color);
    }

    public static int setGradientScaleFlag(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -531, value);
    }

    public static float[] getTextOutlineStopTransparencies(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 180);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    /**
     * 返回渐变描述数组：类型、标志、路径类型、角度、颜色值与位置。
     */
    public static final Object[] getGradientExportInfo(SharedAttrLib attrs, int row, int col) {
        // Style picks the export kind, path type and angle. Style 0 gives kind 0 at angle 90 with
        // path type 1 for variants 0 to 2, and angle 270 with path type 6 otherwise; styles 1, 2
        // and 3 give kind 0 at angles 0, 45 and 135; style 4 gives kind 2 with a path type chosen
        // by variant and reversed positions for variants 1 and 3; style 5 gives kind 3 without
        // path type or angle; any other style gives kind -1.
        int style = getGradientStyle(attrs, row, col);
        int variant = getGradientVariant(attrs, row, col);
        int kind;
        int pathType;
        int angle;
        int reversed;
        if (style != 0) {
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        if (style != 4) {
                            if (style != 5) {
                                kind = -1;
                                pathType = -1;
                                angle = -1;
                            } else {
                                pathType = -1;
                                angle = -1;
                                kind = 3;
                            }
                            reversed = 0;
                        } else {
                            if (variant == 0) {
                                pathType = 8;
                            } else if (variant == 2) {
                                pathType = 5;
                            } else if (variant == 1) {
                                pathType = 7;
                            } else {
                                pathType = 4;
                            }
                            kind = 2;
                            reversed = variant != 1 && variant != 3 ? 0 : 1;
                            angle = -1;
                        }
                    } else {
                        kind = 0;
                        reversed = 0;
                        angle = 135;
                        pathType = 2;
                    }
                } else {
                    kind = 0;
                    reversed = 0;
                    angle = 45;
                    pathType = 0;
                }
            } else {
                pathType = 3;
                kind = 0;
                angle = 0;
                reversed = 0;
            }
        } else {
            int horizontal;
            if (variant != 0 && variant != 2 && variant != 1) {
                horizontal = 0;
            } else {
                horizontal = 1;
            }
            kind = 0;
            reversed = 0;
            angle = horizontal != 0 ? 90 : 270;
            pathType = horizontal != 0 ? 1 : 6;
        }
        // Colours and positions are built only for a known kind with variant 0 to 3; otherwise the
        // result holds -1 and nulls beside the path type and angle worked out above.
        if (kind != -1 && variant >= 0 && variant <= 3) {
            ColorScheme scheme;
            // A scheme is used only when the app type is 2, fetched from the application pane;
            // elsewhere the stored RGB values stand for the colours.
            if (MainApp.getInstance().getAppType() == 2) {
                scheme = (ColorScheme) MainApp.getInstance().getApplicationPane().getApplicationInfo(38, null);
            } else {
                scheme = null;
            }
            float[] fractions = getGradientFractions(attrs, row, col);
            if (fractions == null) {
                fractions = new float[]{0.5F};
            }
            int colorMode = getColorMode(attrs, row, col);
            Color[] colors;
            if (colorMode == 2) {
                colors = getGradientColors(attrs, row, col);
                if (colors == null) {
                    // A colour-list gradient without stored colours gives the empty result with
                    // kind -1.
                    return new Object[]{-1, null, -1, -1, null, null};
                }
                int length = colors.length;
                for (int i = 0; i < length; i++) {
                    colors[i] = applyColorMode(colors[i], 0);
                }
            } else if (colorMode != 0 && colorMode != 1) {
                colors = null;
            } else {
                fractions = new float[]{0.5F};
                colors = new Color[2];
                colors[0] = resolveFirstColor(attrs, row, col, scheme, 0);
                if (colors[0] == null) {
                    colors[0] = Color.BLACK;
                }
                if (colorMode == 0) {
                    colors[1] = applyColorMode(ColorUtil.applyShade(resolveFirstColor(attrs, row, col, scheme, 0),
                            getGradientShade(attrs, row, col)), 0);
                } else {
                    colors[1] = resolveSecondColor(attrs, row, col, scheme, 0);
                }
                if (colors[1] == null) {
                    colors[1] = Color.WHITE;
                }
            }
            // Alpha follows createPresetGradientPaint: transparency percentages mapped and clamped
            // to 0 to 255, first and last colours set for up to two colours, and with three or
            // more a linear step written as endAlpha + i * step.
            int startAlpha = 255 - getTransparency(attrs, row, col) * 255 / 100;
            int endAlpha = 255 - getGradientEndTransparency(attrs, row, col) * 255 / 100;
            if (startAlpha < 0) {
                startAlpha = 0;
            } else if (startAlpha > 255) {
                startAlpha = 255;
            }
            if (endAlpha < 0) {
                endAlpha = 0;
            } else if (endAlpha > 255) {
                endAlpha = 255;
            }
            int length = colors.length;
            if (length <= 2) {
                if (startAlpha != 255 && colors[0] != null) {
                    colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), startAlpha);
                }
                if (endAlpha != 255) {
                    int last = length - 1;
                    if (colors[last] != null) {
                        colors[last] = new Color(colors[last].getRed(), colors[last].getGreen(),
                                colors[last].getBlue(), endAlpha);
                    }
                }
            } else {
                int step = (startAlpha - endAlpha) / (length - 1);
                for (int i = 0; i < length; i++) {
                    if (colors[i] == null) {
                        colors[i] = Color.WHITE;
                    }
                    colors[i] = ColorUtil.createColor(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(),
                            endAlpha + i * step);
                }
            }
            // 位置归一化
            float total = 0.0F;
            // Fractions are divided by their sum so they add up to 1: the default single 0.5
            // becomes 1.0, and {1, 3} becomes {0.25, 0.75}.
            for (int i = 0; i < fractions.length; i++) {
                total += fractions[i];
            }
            for (int i = 0; i < fractions.length; i++) {
                fractions[i] /= total;
            }
            if (style < 0 || style > 5) {
                style = 0;
            }
            if (variant < 0 || variant > 3) {
                variant = 0;
            }
            // Mirroring applies to styles 0 to 3 with variants 2 and 3; odd variants first reverse
            // both colours and fractions.
            int mirror = style >= 0 && style <= 3 && (variant == 2 || variant == 3) ? 1 : 0;
            int fractionCount = fractions.length;
            int colorCount = colors.length;
            if (variant % 2 != 0) {
                float[] reversedFractions = new float[fractionCount];
                Color[] reversedColors = new Color[colorCount];
                for (int i = 0; i < fractionCount; i++) {
                    reversedFractions[i] = fractions[fractionCount - i - 1];
                }
                for (int i = 0; i < colorCount; i++) {
                    reversedColors[i] = colors[colorCount - i - 1];
                }
                fractions = reversedFractions;
                colors = reversedColors;
            }
            // Example: colours A and B with fraction 1.0 mirror to A, B, A with fractions 0.5 and
            // 0.5, which the running sum below turns into positions 0, 0.5 and 1.
            if (mirror != 0) {
                int mirroredCount = colorCount * 2 - 1;
                Color[] mirroredColors = new Color[mirroredCount];
                System.arraycopy(colors, 0, mirroredColors, 0, colorCount);
                for (int i = colorCount; i < mirroredCount; i++) {
                    mirroredColors[i] = colors[mirroredCount - i - 1];
                }
                float[] mirroredFractions = new float[fractionCount * 2];
                for (int i = 0; i < fractionCount; i++) {
                    mirroredFractions[i] = fractions[i] / 2.0F;
                }
                for (int i = 0; i < fractionCount; i++) {
                    mirroredFractions[fractionCount + i] = fractions[fractionCount - i - 1] / 2.0F;
                }
                fractions = mirroredFractions;
                colors = mirroredColors;
            }
            // Positions are the running sum of the fractions from 0: two colours with fraction 1.0
            // give 0 and 1. The loop ends when either the positions or the fractions run out.
            int stopCount = colors.length;
            float[] positions = new float[stopCount];
            positions[0] = 0.0F;
            int fractionLength = fractions.length;
            int j = 0;
            for (int i = 1; i < stopCount && j < fractionLength; i++, j++) {
                positions[i] = positions[i - 1] + fractions[j];
            }
            int[] rgbs = new int[stopCount];
            int[] flags = new int[stopCount];
            for (int i = 0; i < stopCount; i++) {
                rgbs[i] = colors[i].getRGB();
                flags[i] = 0;
            }
            // Style 4 with variant 1 or 3 flips every position to 1 - p, so 0, 0.25 and 1 become
            // 1, 0.75 and 0.
            if (reversed != 0) {
                for (int i = 0; i < stopCount; i++) {
                    positions[i] = 1.0F - positions[i];
                }
            }
            // Result layout: kind, stop flags (all 0), path type, angle, ARGB ints and positions.
            return new Object[]{kind, flags, pathType, angle, rgbs, positions};
        }
        return new Object[]{-1, null, pathType, angle, null, null};
    }

    public static Color getTextPatternBackColor(STAttrStyleManager manager, AttributeSet2 attrib) {
        int color = manager.getAttribute(attrib, -557);
        if (color == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(color);
    }

    public static void setTextFillStopTransparencies(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 175, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 175, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 175, manager.getLib().addObject(array, 536870968));
        }
    }

    public static int[] getTextOutlineStopColors(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 182);
        return (index < 0) ? new int[0] : (int[]) manager.getObject(536870967, index);
    }

    /**
     * Prefers the path of the FilePathObject under key 169 and falls back to the string under key
     * 118.
     */
    public static String getPictureFilePath(SharedAttrLib attrs, int row, int col) {
        FilePathObject file = getPictureFile(attrs, row, col);
        if (file == null) {
            return (String) attrs.getObject(row, col, 118, 536870966);
        }
        return file.getPath();
    }

    public static int getTextPatternType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -559);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    public static void setTextFillStopColors(STAttrStyleManager manager, ESimpleAttributeSet attrib, int[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 177, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 177, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 177, manager.getLib().addObject(array, 536870967));
        }
    }

    public static float[] getTextOutlineStopFlags(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 181);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    public static FilePathObject getPictureFile(SharedAttrLib attrs, int row, int col) {
        return (FilePathObject) attrs.getObject(row, col, 169, 536870979);
    }

    /** The pattern paint of a text pattern fill. */
    public static Paint createPatternPaint(ObjectWriter info) {
        // Text patterns pass false as the factory's last argument, which createPaintForType fills
        // from cacheImage.
        return PatternPaintFactory.createPatternPaint(info.patternType, info.foreground, info.background, false);
    }

    /** A pattern tiles from the origin, so the bounds do not change it. */
    public static Paint createPatternPaint(ObjectWriter info, Rectangle bounds) {
        return createPatternPaint(info);
    }

    /**
     * The paint of a text fill record given without bounds: a pattern (ObjectWriter) or a
     * texture (TextTextureFill) at the picture's own size; anything else gives null.
     */
    public static Paint createTexturePaintFromView(Object info) {
        if (info instanceof ObjectWriter) {
            return createPatternPaint((ObjectWriter) info);
        }
        return createImagePaintFromView(info, null);
    }

    public static void setTextFillStopFlags(STAttrStyleManager manager, ESimpleAttributeSet attrib, float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 176, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 176, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 176, manager.getLib().addObject(array, 536870968));
        }
    }

    public static float[] getTextOutlineStopPositions(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 179);
        return (index < 0) ? new float[0] : (float[]) manager.getObject(536870968, index);
    }

    public static Color getPatternBackColor(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -215);
        return AttrUtil.isSet(value) ? ColorUtil.toColor(value) : null;
    }

    /**
     * A negative index, unset or the marker, gives null.
     */
    public static FilePathObject getTextPictureFile(STAttrStyleManager manager, AttributeSet2 attrib) {
        int index = manager.getAttribute(attrib, 185);
        return (index < 0) ? null : (FilePathObject) manager.getObject(536870979, index);
    }

    public static void setTextFillStopPositions(STAttrStyleManager manager, ESimpleAttributeSet attrib,
            float[] array) {
        if (array == null) {
            AttributeUtil.setAttr(attrib, 174, -2147483647);
        } else if (array.length == 0) {
            AttributeUtil.setAttr(attrib, 174, -2147483647);
        } else {
            AttributeUtil.setAttr(attrib, 174, manager.getLib().addObject(array, 536870968));
        }
    }

    /**
     * Same as getFillMainColor with shadow mode 1, except that a pattern is represented by its
     * background colour and a texture by the average colour of its image, loaded with noAlpha,
     * instead of white; that image can be null while queued.
     */
    public static Color getFillRepresentativeColor(SharedAttrLib attrs, int row, int col, ColorScheme scheme,
            int colorIndex) {
        if (isFillOn(attrs, row, col) && !isFillHidden(attrs, row, col)) {
            int type = getFillType(attrs, row, col);
            if (type == 2) {
                return resolvePatternBackColor(attrs, row, col, scheme, colorIndex);
            }
            if (type == 3) {
                return applyColorMode(ColorUtil.getAverageColor(loadTextureImage(getTextureFile(attrs, row, col),
                        getTextureFilePath(attrs, row, col), true)), colorIndex);
            }
            return getFillMainColor(attrs, row, col, scheme, colorIndex, 1);
        }
        return null;
    }

    public static int getPatternBackSchemeIndex(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -216);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    /**
     * Values below 1, the unset sentinel included, read as 3.
     */
    public static int getTextPictureLayout(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -552);
        return (value < 1) ? 3 : value;
    }

    public static int setStopGradientType(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -529, value);
    }

    /**
     * Runs up to five image effects in a fixed order: brightness and contrast together, then
     * sharpness, saturation, colour temperature and recolouring. Each step takes the previous
     * step's result, so moving a step changes the output, and a step whose value equals its
     * default (sharpness 0, saturation 1, temperature 6500, recolour mode -1) is skipped. A null
     * image returns null.
     */
    public static BufferedImage applyImageEffects(BufferedImage image, SharedAttrLib attrs, int row, int col) {
        if (image == null) {
            return null;
        }
        // 属性值为 NaN 时使用默认值
        float brightness = attrs.getFloat(row, col, -436);
        // x != x holds only for NaN.
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        float contrast = attrs.getFloat(row, col, -437);
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        BufferedImage result;
        // getCropRenderImage runs when brightness or contrast differs from its default.
        if (brightness != 0.0F || contrast != 1.0F) {
            result = ImageKit.getCropRenderImage(image, null, 0.0, 0.0, 0.0, 0.0, 0, brightness, contrast, null, 0);
        } else {
            result = image;
        }
        float sharpness = attrs.getFloat(row, col, -599);
        if (sharpness != sharpness) {
            sharpness = 0.0F;
        }
        if (sharpness != 0.0F) {
            result = ImageKit.getSmoothSharpImage(result, null, sharpness);
        }
        float saturationValue = attrs.getFloat(row, col, -600);
        double saturation = saturationValue != saturationValue ? 1.0F : saturationValue;
        if (saturation != 1.0) {
            result = ImageKit.getSaturationImage(result, null, saturation);
        }
        // An unset temperature counts as 6500, the value for which this step is skipped.
        int temperature = attrs.getInt(row, col, -605);
        if (!AttrUtil.isSet(temperature)) {
            temperature = 6500;
        }
        if (temperature != 6500) {
            result = ImageKit.getTemperatureImage(result, null, temperature);
        }
        int recolorMode = attrs.getInt(row, col, -607);
        if (!AttrUtil.isSet(recolorMode)) {
            recolorMode = -1;
        }
        // A recolour mode under -607 applies getRecolorImage with the value under -608; without a
        // mode, a target under -615 passes the colour under -608 and that target to recolorImage.
        if (recolorMode != -1) {
            int recolorValue = attrs.getInt(row, col, -608);
            if (AttrUtil.isSet(recolorValue)) {
                result = ImageKit.getRecolorImage(result, null, recolorMode, recolorValue);
            }
        } else {
            int recolorTarget = attrs.getInt(row, col, -615);
            if (AttrUtil.isSet(recolorTarget)) {
                result = recolorImage(result, attrs.getInt(row, col, -608), recolorTarget);
            }
        }
        return result;
    }

    public static Color getPatternForeColor(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -217);
        return AttrUtil.isSet(value) ? ColorUtil.toColor(value) : null;
    }

    public static int getTextPictureType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -554);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    /**
     * Whether the fill follows the slide background (a shape that uses the background fill): only
     * an explicit 1 under -620 counts.
     */
    public static boolean isBackgroundFill(SharedAttrLib attrs, int row, int col) {
        return attrs.getInt(row, col, -620) == 1;
    }

    /** Turning the background fill on also turns the fill on. */
    public static int setBackgroundFill(SharedAttrLib attrs, int row, int col, boolean on) {
        if (on) {
            int attrSet = attrs.createAttrs(2);
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -620, 1);
            return attrs.commit(attrSet, row, col);
        }
        return attrs.setInt(row, col, -620, 0);
    }

    /**
     * Only key -233 is written here; type, colours and the hidden flag are not touched.
     */
    public static int setFillOn(SharedAttrLib attrs, int row, int col, boolean on) {
        return attrs.setInt(row, col, -233, on ? 1 : 0);
    }

    public static int getAlphaMode(SharedAttrLib attrs, int row, int col) {
        int mode = attrs.getInt(row, col, -610);
        return (!AttrUtil.isSet(mode)) ? 0 : mode;
    }

    public static int getPatternForeSchemeIndex(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -218);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    /**
     * The paint of a text texture fill (a TextTextureFill; anything else gives null). Texture ids
     * 0..31 give no image, as in getPictureImage.
     */
    public static Paint createImagePaintFromView(Object fill, Rectangle rectangle) {
        if (!(fill instanceof TextTextureFill)) {
            return null;
        }
        TextTextureFill info = (TextTextureFill) fill;
        int imageType = info.textureId;
        BufferedImage image;
        if (imageType >= 0 && imageType < 32) {
            image = null;
        } else {
            // The image is read at once by path through ImageKit, not through the queued loader
            // the shape fills use.
            image = ImageKit.getImage(info.path, false, null, false);
        }
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            // Transparency is a percentage: 25 draws the image at the alpha factor 0.75.
            int transparency = (int) info.transparency;
            BufferedImage source = transparency != 0
                    ? ImageKit.getTransparencyImage(image, (100 - transparency) / 100.0F) : image;
            Rectangle bounds;
            if (rectangle != null) {
                bounds = rectangle.getBounds();
            } else {
                bounds = null;
            }
            Rectangle r = bounds == null ? new Rectangle(0, 0, source.getWidth(null), source.getHeight(null)) : bounds;
            // Non-tiled textures stretch over the whole anchor with layout 2 and no insets; tiled
            // ones scale their offsets by Units.pixelScale like the shape tile paints.
            if (!info.tile) {
                return createStretchPaint(source, r, 0, 0, 0, 0, 2, 0);
            }
            float offsetX = info.offsetX;
            float scale = Units.pixelScale;
            return createTilePaint(source, r, (int) (offsetX * scale + 0.5F), (int) (info.offsetY * scale + 0.5F),
                    info.scaleX, info.scaleY, info.alignment, info.mirror);
        }
        return null;
    }

    /**
     * Turning auto on also turns the fill on, unhides it and makes it solid; turning it off writes
     * only the flag.
     */
    public static int setAutoColor(SharedAttrLib attrs, int row, int col, boolean auto) {
        int attrSet = attrs.createAttrs(auto ? 3 : 1);
        if (auto) {
            attrs.putInt(attrSet, -233, 1);
            attrs.putInt(attrSet, -480, 0);
            attrs.putInt(attrSet, -231, -1);
        }
        attrs.putInt(attrSet, -104, auto ? 1 : 0);
        return attrs.commit(attrSet, row, col);
    }

    public static Color getFillColor(SharedAttrLib attrs, int row, int col) {
        int baseColor = attrs.getInt(row, col, -229);
        return AttrUtil.isSet(baseColor) ? ColorUtil.toColor(baseColor) : null;
    }

    public static int getPatternType(SharedAttrLib attrs, int row, int col) {
        int value = attrs.getInt(row, col, -219);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    public static int getTextPictureTransparency(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -553);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * A colour sets the background slot to -1 so its RGB takes effect; null removes the stored
     * background RGB.
     */
    public static int setPatternBackColor(SharedAttrLib attrs, int row, int col, Color color) {
        if (color != null) {
            int attrSet = attrs.createAttrs(2);
            attrs.putInt(attrSet, -216, -1);
            attrs.putInt(attrSet, -215, color.getRGB());
            return attrs.commit(attrSet, row, col);
        }
        attrs.removeAttr(row, col, -215);
        return col;
    }

    public static int getTileAlignment(SharedAttrLib attrs, int row, int col) {
        int mode = attrs.getInt(row, col, -544);
        return (!AttrUtil.isSet(mode)) ? 0 : mode;
    }

    public static String getTextureFilePath(SharedAttrLib attrs, int row, int col) {
        FilePathObject file = getTextureFile(attrs, row, col);
        if (file == null) {
            return (String) attrs.getObject(row, col, 116, 536870966);
        }
        return file.getPath();
    }

    /**
     * The stored fill without a shape, texture bitmap, scheme or colour conversion, through
     * createFillPaintForShape.
     */
    public static Paint createDefaultFillPaint(SharedAttrLib attrs, int row, int col) {
        return createFillPaintForShape(attrs, row, col, null);
    }

    /**
     * Same as setPatternBackColor for the foreground keys -218 and -217.
     */
    public static int setPatternForeColor(SharedAttrLib attrs, int row, int col, Color color) {
        if (color != null) {
            int attrSet = attrs.createAttrs(2);
            attrs.putInt(attrSet, -218, -1);
            attrs.putInt(attrSet, -217, color.getRGB());
            return attrs.commit(attrSet, row, col);
        }
        attrs.removeAttr(row, col, -217);
        return col;
    }

    public static int getTileFlip(SharedAttrLib attrs, int row, int col) {
        int mode = attrs.getInt(row, col, -545);
        return (!AttrUtil.isSet(mode)) ? 0 : mode;
    }

    public static FilePathObject getTextureFile(SharedAttrLib attrs, int row, int col) {
        return (FilePathObject) attrs.getObject(row, col, 168, 536870979);
    }

    /**
     * Re-anchors an existing paint to a shape's new bounds so that a move or shrink does not
     * rebuild it. The shape must be non-null for types 0 to 3, since its bounds are read directly;
     * a null paint gives null and other types return the paint unchanged.
     */
    public static Paint adjustPaintBounds(SharedAttrLib attrs, int row, int col, int type, Paint paint,
            Shape shape, int colorIndex) {
        if (paint == null) {
            return null;
        }
        if (type >= 0 && type <= 3) {
            if (type == 0) {
                Rectangle r;
                if (shape instanceof Rectangle) {
                    r = (Rectangle) shape;
                } else {
                    r = shape.getBounds();
                }
                if (paint instanceof TexturePaint) {
                    TexturePaint texture = (TexturePaint) paint;
                    Rectangle bounds = texture.getAnchorRect().getBounds();
                    if (r.x != bounds.x || r.y != bounds.y || r.width != bounds.width
                            || r.height != bounds.height) {
                        // A rectangle no larger than the old anchor reuses the rendered bitmap; a
                        // wider or taller one renders it again at the new size, with no scheme and
                        // no darkening.
                        if (r.width <= bounds.width && r.height <= bounds.height) {
                            paint = new TexturePaint(texture.getImage(), r);
                        } else {
                            paint = new TexturePaint(ShapeRenderer.renderShapeBitmap(attrs, row, col, shape, null,
                                    colorIndex, false), r);
                        }
                    }
                    return paint;
                }
                ((NormalizedGradientPaint) paint).setBounds(r);
            }
            if (type == 1 || type == 3) {
                Rectangle r;
                if (shape instanceof Rectangle) {
                    r = (Rectangle) shape;
                } else {
                    r = shape.getBounds();
                }
                if (paint instanceof TexturePaint) {
                    TexturePaint texture = (TexturePaint) paint;
                    Rectangle bounds = texture.getAnchorRect().getBounds();
                    if (r.x != bounds.x || r.y != bounds.y || r.width != bounds.width
                            || r.height != bounds.height) {
                        // Growing in either direction rebuilds the picture or texture paint from
                        // the record; otherwise the old image is anchored to the new rectangle, a
                        // picture at its own pixel size through createTexturePaintAt.
                        if (r.width > bounds.width || r.height > bounds.height) {
                            if (type == 1) {
                                return createPicturePaint(attrs, row, col, shape, colorIndex, 0);
                            }
                            return createTexturePaint(attrs, row, col, shape, colorIndex, true, 0);
                        }
                        paint = type == 1 ? createTexturePaintAt(texture.getImage(), r)
                                : new TexturePaint(texture.getImage(), r);
                    }
                } else {
                    ((BoundedPaint) paint).setBounds(r.x, r.y, r.width, r.height);
                }
            }
        }
        return paint;
    }

    public static int setPatternType(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -219, value);
    }

    /**
     * Multiplied by Units.pixelScale and rounded by the tile paint builders; 0 when not set.
     */
    public static float getTileOffsetX(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -540);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * 3 when not set; createTexturePaint tiles for 1, fits the anchor to the image for 2 and
     * otherwise stretches with insets.
     */
    public static int getTextureLayout(SharedAttrLib attrs, int row, int col) {
        int mode = attrs.getInt(row, col, -214);
        return (!AttrUtil.isSet(mode)) ? 3 : mode;
    }

    /**
     * Plain rendering of the stored fill into the shape: no texture bitmap, no scheme, colour
     * index 0, no cached pattern image and shadow mode 0.
     */
    public static Paint createFillPaintForShape(SharedAttrLib attrs, int row, int col, Shape shape) {
        return createFillPaint(attrs, row, col, shape, false, null, 0, false, 0);
    }

    public static int setTextureLayout(SharedAttrLib attrs, int row, int col, int value) {
        return attrs.setInt(row, col, -214, value);
    }

    public static float getTileScaleX(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -542);
        return (!AttrUtil.isFloatSet(value)) ? 100f : value;
    }

    public static BufferedImage loadTextureImage(FilePathObject imageFile, String path, boolean noAlpha) {
        return loadImageOrQueue(imageFile, path, noAlpha);
    }

    /**
     * Like createFillPaintForShape but passes cacheImage on to the pattern factory.
     */
    public static Paint createFillPaintWithPatternFlag(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean cacheImage) {
        return createFillPaint(attrs, row, col, shape, false, null, 0, cacheImage, 0);
    }

    public static void setTextOutlineColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -524, color == null ? -2147483647 : color.getRGB());
    }

    public static float getTileOffsetY(SharedAttrLib attrs, int row, int col) {
        float value = attrs.getFloat(row, col, -541);
        return (!AttrUtil.isFloatSet(value)) ? 0f : value;
    }

    /**
     * Builds a texture paint from the file under key 168, giving the file object the shape's width
     * and height before loading. A queued or empty image gives null. The image then takes, in
     * order, the noTrans transparency, grayscale for colour index 1 and the image effects.
     */
    public static Paint createTexturePaint(SharedAttrLib attrs, int row, int col, Shape shape, int colorIndex,
            boolean fitWidth, int noTrans) {
        boolean noAlpha = getAlphaMode(attrs, row, col) == 0;
        FilePathObject file = getTextureFile(attrs, row, col);
        if (file != null && shape != null && shape.getBounds() != null) {
            file.setWidth(shape.getBounds().width);
            file.setHeight(shape.getBounds().height);
        }
        BufferedImage image = loadImageOrQueue(file, getTextureFilePath(attrs, row, col), noAlpha);
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            if (noTrans != 0) {
                image = ImageKit.getTransparencyImage(image, (100 - noTrans) / 100.0F);
            }
            BufferedImage colored;
            if (colorIndex == 1) {
                colored = new BufferedImage(image.getWidth(), image.getHeight(), 6);
                ImageKit.toGrayscale(image, colored, true);
            } else {
                colored = image;
            }
            BufferedImage effected = applyImageEffects(colored, attrs, row, col);
            Rectangle bounds;
            if (shape != null) {
                bounds = shape.getBounds();
            } else {
                bounds = null;
            }
            // Without a shape the anchor takes the loaded image's size, measured before the
            // effects.
            Rectangle r = bounds == null ? new Rectangle(0, 0, image.getWidth(null), image.getHeight(null)) : bounds;
            int layout = getTextureLayout(attrs, row, col);
            if (layout == 1) {
                // fitWidth scales the image evenly so its width matches the anchor's: a
                // 100-pixel-wide image in a 300-pixel anchor is scaled by 3 in both directions.
                if (fitWidth) {
                    double scale = r.width * 1.0 / (effected.getWidth() * 1.0);
                    effected = ImageKit.scaleImage(effected, scale, scale);
                }
                float offsetX = getTileOffsetX(attrs, row, col);
                float pixelScale = Units.pixelScale;
                return createTilePaint(effected, r, (int) (offsetX * pixelScale + 0.5F),
                        (int) (getTileOffsetY(attrs, row, col) * pixelScale + 0.5F), getTileScaleX(attrs, row, col),
                        getTileScaleY(attrs, row, col), getTileAlignment(attrs, row, col),
                        getTileFlip(attrs, row, col));
            }
            // Layout 2 first grows r in place to the image's aspect ratio with fitRectToImage,
            // then stretches like the other layouts.
            if (layout == 2) {
                fitRectToImage(r, effected);
            }
            float left = getOffsetLeft(attrs, row, col);
            float leftOffset = left != 0.0F ? r.width * left / 100.0F : 0.0F;
            float right = getOffsetRight(attrs, row, col);
            float rightOffset = right != 0.0F ? r.width * right / 100.0F : 0.0F;
            float top = getOffsetTop(attrs, row, col);
            float topOffset = top != 0.0F ? r.height * top / 100.0F : 0.0F;
            float bottom = getOffsetBottom(attrs, row, col);
            return createStretchPaint(effected, r, (int) leftOffset, (int) rightOffset, (int) topOffset,
                    (int) (bottom != 0.0F ? r.height * bottom / 100.0F : 0.0F), layout, 0);
        }
        return null;
    }

    public static Paint createSchemeFillPaint(SharedAttrLib attrs, int row, int col, Shape shape,
            boolean useTexture, ColorScheme scheme, int colorIndex) {
        return createFillPaint(attrs, row, col, shape, useTexture, scheme, colorIndex, false, 0);
    }

    /*
     * The text outline's line: compound type, cap, dash, join, alpha of a solid line, and the
     * style, angle and variant of a gradient line (the drawing reader sets them, the run
     * renderer and the writer read them). Unset values read as the defaults given.
     */

    public static void setLineCompound(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -621, value);
    }

    /** The compound type of the outline, -1 when unset. */
    public static int getLineCompoundType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -621);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    public static void setLineCap(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -622, value);
    }

    /** The cap type of the outline, 2 when unset. */
    public static int getLineCapType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -622);
        return (value == Integer.MIN_VALUE) ? 2 : value;
    }

    public static void setLineDash(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -623, value);
    }

    /** The preset dash index of the outline, -1 when unset. */
    public static int getLineDashType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -623);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    public static void setLineAlpha(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -624, value);
    }

    /** The alpha (percent) of a solid outline, 0 when unset. */
    public static float getLineAlpha(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -624);
        return (value == Integer.MIN_VALUE) ? 0.0F : value;
    }

    public static void setLineJoin(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -625, value);
    }

    /** The join of the outline: 0 round, 1 bevel, 2 miter; -1 when unset. */
    public static int getLineJoinType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -625);
        return (value == Integer.MIN_VALUE) ? -1 : value;
    }

    public static void setLineGradientStyle(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -626, value);
    }

    /** The gradient style of a gradient outline (0 linear, 1 to 3 path), 0 when unset. */
    public static int getLineGradientType(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -626);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    public static void setLineGradientAngle(ESimpleAttributeSet set, float value) {
        // Degrees stored times 1000: 22.5 becomes 22500, and getLineGradientAngle divides it back
        // to 22.5.
        AttributeUtil.setAttr(set, -631, (int) (value * 10000.0F / 10.0F));
    }

    /** The angle (degrees) of a linear gradient outline, 0 when unset. */
    public static float getLineGradientAngle(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -631);
        return (value == Integer.MIN_VALUE) ? 0.0F : value / 1000.0F;
    }

    public static void setLineGradientVariant(ESimpleAttributeSet set, int value) {
        AttributeUtil.setAttr(set, -632, value);
    }

    /** The variant of a path gradient outline, 0 when unset. */
    public static int getLineGradientVariant(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -632);
        return (value == Integer.MIN_VALUE) ? 0 : value;
    }

    /**
     * The inset (points) of the text outline from the glyph edge (an inset pen), 0 when unset: a
     * centred pen. Stored like the other outline lengths (value x 1000) under -636, the next key of
     * the outline block; no reader of the tree stores a pen alignment yet.
     */
    public static float getLineInset(STAttrStyleManager manager, AttributeSet2 attrib) {
        int value = manager.getAttribute(attrib, -636);
        return (value == Integer.MIN_VALUE) ? 0.0F : value / 1000.0F;
    }

    /** The width (points) of the 3-D contour of the text; -1 removes it. */
    public static void setContourWidth(ESimpleAttributeSet set, float value) {
        // -1 is stored as -1000, and getContourWidth reads it back as -1.
        AttributeUtil.setAttr(set, -633, (int) (value * 10000.0F / 10.0F));
    }

    /** The contour width the style holds, 0 when it holds none. */
    public static float getContourWidth(STAttrStyleManager manager, AttributeSet2 attrib, AttributeSet2 style) {
        // Read from the style's attributes rather than from attrib, like the outline colour and
        // width.
        int value = manager.getAttribute(style.getAttributes(manager.getDocument()), -633);
        return (value == Integer.MIN_VALUE) ? 0.0F : value / 1000.0F;
    }

    public static void setContourColor(ESimpleAttributeSet set, Color color) {
        AttributeUtil.setAttr(set, -635, color == null ? -2147483647 : color.getRGB());
    }

    public static void setTextOutlineWidth(ESimpleAttributeSet set, float value) {
        // Points times 1000: 0.75 becomes 750, which getTextOutlineWidth divides back to 0.75.
        AttributeUtil.setAttr(set, -525, (int) (value * 10000.0F / 10.0F));
    }
}
