/*
 * Caches one fill Paint and two derived colors for a SharedAttrLib view and rebuilds each only
 * when its inputs change. Three dirty flags guard the three caches: pathDirty the Paint from
 * getPaintCached, colorDirty the color from getCachedFont and valueDirty the color from
 * getCachedFill. Each cache also remembers the key or index, ColorScheme, row and column it was
 * built with. Most setters raise all three flags before writing fill attributes, so the next
 * getter call recomputes; computeChecked does so only for an enabled fill of type 0. getPaint,
 * getPaintWithBounds and getPaintWithOptions all funnel into getPaintCached, which can also reuse
 * or resize a texture or gradient paint when only the bounds change.
 */
package emo.commonobj;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.TexturePaint;

import app.render.ShapeRenderer;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.NormalizedGradientPaint;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.SharedAttrLib;
import emo.resource.object.format.TextureConstantsObj;

/**
 * 画笔及颜色的缓存
 */
public class PaintCache {

    /*
     * 当前状态
     */
    private int state;
    /**
     * getCachedFill 缓存的颜色
     */
    private Color cachedFontColor;
    /**
     * getCachedFont 缓存的颜色
     */
    private Color cachedColor;
    /**
     * 画笔
     */
    private com.android.java.awt.Paint cachedPaint;
    /**
     * getCachedFill 上次使用的颜色方案
     */
    private ColorScheme fontScheme;
    /**
     * getCachedFont 上次使用的颜色方案
     */
    private ColorScheme lineScheme;
    /**
     * 上次创建画笔使用的颜色方案
     */
    private ColorScheme fillScheme;
    /**
     * 上次创建画笔使用的索引
     */
    private int cachedStyle = -1;

    /**
     * 缓存的坐标尺寸
     */
    private int cachedX;
    /**
     * Together with cachedX, these hold the bounds the current paint was built or resized for;
     * getPaintCached compares new bounds against them field by field, and a width or height of 0
     * disables the texture reuse checks.
     */
    private int cachedY;
    private int cachedWidth;
    private int cachedHeight;
    /**
     * 画笔脏，重新创建画笔
     */
    private boolean pathDirty;

    /**
     * getCachedFont 的颜色需重新获取
     */
    private boolean colorDirty;
    /**
     * getCachedFill 的颜色需重新获取
     */
    private boolean valueDirty;
    /**
     * 上次创建画笔使用的行
     */
    private int cachedRow = -1;
    /**
     * 上次创建画笔使用的列
     */
    private int cachedCol = -1;
    /**
     * getCachedFont 上次使用的参数
     */
    private int fontKey = -1;
    /**
     * Row and column last seen by getCachedFont; updateCell writes them too, so the font color
     * cache and the paint cache share their notion of the current cell.
     */
    private int fontRow = -1;
    private int fontCol = -1;
    /**
     * getCachedFill 上次使用的参数
     */
    private int fillKey = -1;
    /**
     * Row and column last seen by getCachedFill; only getCachedFill changes them.
     */
    private int fillRow = -1;
    private int fillCol = -1;

    /**
     * 设置填充，并标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int computeLength(SharedAttrLib view, int row, int col, int progesss, Color color, int transparence,
                             int gradientMode, int direction, int rotateType, int degree) {
        // All three caches are marked stale before the write, so the next getter call rebuilds
        // from the new attributes instead of returning a paint or color for the old fill.
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        // The FillPaintKit result is returned unchanged, as in every setter here.
        return FillPaintKit.setOneColorGradient(view, row, col, progesss, color, transparence, gradientMode, direction,
                rotateType, degree);
    }

    /**
     * 设置双色填充，并标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int computeLengthWithColor(SharedAttrLib view, int row, int col, int progesss, Color innerColor, int transparence1,
                                      Color outerColor, int transparence2, int gradientMode, int direction, int rotateType) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        return FillPaintKit.setTwoColorGradient(view, row, col, progesss, innerColor, transparence1, outerColor, transparence2,
                gradientMode, direction, rotateType);
    }

    /**
     * 设置渐变
     *
     * @param view          BaseView视图类
     * @param gradientColor 渐变颜色序列
     * @param gradientPos   渐变位置序列
     * @return 设置结果
     */
    public int computeGradient(SharedAttrLib view, int row, int col, int progesss, Color[] gradientColor,
                               float[] gradientPos, int dir, int angle, int shiftX, int shiftY) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        return FillPaintKit.setPresetGradient(view, row, col, progesss, gradientColor, gradientPos, dir, angle, shiftX,
                shiftY);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        // Only the cached objects and schemes are dropped; dirty flags and the stored keys, index,
        // rows and columns keep their values. getPaintCached rebuilds whenever cachedPaint is
        // null.
        this.fillScheme = null;
        this.cachedPaint = null;
        this.lineScheme = null;
        this.cachedColor = null;
        this.fontScheme = null;
        this.cachedFontColor = null;
    }

    /**
     * 获取缓存的颜色，参数或颜色方案变化时重新获取
     *
     * @param view   BaseView视图类
     * @param scheme 颜色方案
     * @return 颜色
     */
    public Color getCachedFill(SharedAttrLib view, int row, int col, ColorScheme scheme, int key) {
        // A change of key marks the color stale without storing the scheme. With the same key, a
        // scheme change also marks it stale, and the scheme is stored in fontScheme. A scheme
        // change means one of the two is null or they are not equal.
        int lastFlag = fillKey;
        // 重新设置脏标记
        if (lastFlag != key) {
            this.valueDirty = true;
            fillKey = key;
        } else if (fontScheme != null || scheme != null) {
            if (fontScheme == null || scheme == null || !fontScheme.equals(scheme)) {
                this.valueDirty = true;
                fontScheme = scheme;
            }
        }
        // Even with key and scheme unchanged, a different cell or an automatic color forces a
        // refetch, so an automatic color is looked up on every call.
        if (!this.valueDirty) {
            if (this.fillRow != row || this.fillCol != col
                    || FillPaintKit.isAutoColor(view, row, col)) {
                this.valueDirty = true;
            }
        }
        // The cell is stored whether or not a refetch follows, so the next call compares against
        // this one.
        fillRow = row;
        fillCol = col;

        // 未失效时直接返回缓存
        if (!this.valueDirty) {
            return this.cachedFontColor;
        }
        // The flag clears before the lookup, so the fetched color is reused until a key, scheme or
        // cell change, a setter or invalidate marks it stale again.
        this.valueDirty = false;

        this.cachedFontColor = FillPaintKit.getFillRepresentativeColor(view, row, col, scheme, key);

        return this.cachedFontColor;
    }

    /**
     * 不是渐变填充时记录行列位置
     *
     * @param view BaseView视图类
     * @return true 是渐变填充
     */
    public boolean updateCell(SharedAttrLib view, int xStartEdge, int xEndEdge) {
        // xStartEdge and xEndEdge are stored as row and column in the paint and getCachedFont
        // caches, not in getCachedFill's. A change of cell here marks those caches dirty.
        boolean isGradient = FillPaintKit.isFillOn(view, xStartEdge, xEndEdge);
        // When isFillOn reports true, no cell is stored and no flag changes, and that same result
        // is returned.
        if (!isGradient) {
            if (this.cachedRow != xStartEdge || this.cachedCol != xEndEdge) this.pathDirty = true;
            if (this.fontRow != xStartEdge || this.fontCol != xEndEdge) this.colorDirty = true;
            // Storing the cell here means a later getPaintCached or getCachedFont call for it sees
            // no cell change, so the flags just set carry the change.
            this.cachedRow = xStartEdge;
            this.cachedCol = xEndEdge;
            this.fontRow = xStartEdge;
            this.fontCol = xEndEdge;
        }
        return isGradient;
    }

    /**
     * 获取缓存的颜色，参数或颜色方案变化时重新获取
     *
     * @param view   BaseView视图类
     * @param scheme 颜色方案
     * @return 颜色
     */
    public Color getCachedFont(SharedAttrLib view, int row, int col, ColorScheme scheme, int key, int tp) {
        // Follows the same checks as getCachedFill, but on fontKey, lineScheme, fontRow and
        // fontCol. tp is only passed to getFillMainColor and is not part of the cache key, so two
        // calls that differ only in tp get the same cached color.
        int lastFlag = fontKey;
        // 重新设置脏标记
        if (lastFlag != key) {
            this.colorDirty = true;
            fontKey = key;
        } else if (lineScheme != null || scheme != null) {
            if (lineScheme == null || scheme == null || !lineScheme.equals(scheme)) {
                this.colorDirty = true;
                lineScheme = scheme;
            }
        }
        if (!this.colorDirty) {
            if (this.fontRow != row || this.fontCol != col
                    || FillPaintKit.isAutoColor(view, row, col)) {
                this.colorDirty = true;
            }
        }
        fontRow = row;
        fontCol = col;

        // 未失效时直接返回缓存
        if (!this.colorDirty) {
            return this.cachedColor;
        }
        this.colorDirty = false;

        this.cachedColor = FillPaintKit.getFillMainColor(view, row, col, scheme, key, tp);

        return this.cachedColor;
    }

    /**
     * 获取画笔
     *
     * @param view BaseView视图类
     * @return 画笔
     */
    public com.android.java.awt.Paint getPaint(SharedAttrLib view, int row, int col) {
        // With no bounds, every bounds-based reuse in getPaintCached is skipped, and a newly built
        // paint leaves the cached size as it was.
        return getPaintWithBounds(view, row, col, (Shape) null);
    }

    /**
     * 获取画笔
     *
     * @param view   BaseView视图类
     * @param bounds 区域
     * @return 画笔
     */
    public com.android.java.awt.Paint getPaintWithBounds(SharedAttrLib view, int row, int col, Shape bounds) {
        // Defaults are no etching, no scheme, index 0, no color processing and whiteAsTrans 0.
        return getPaintWithOptions(view, row, col, bounds, false, (ColorScheme) null,
                0, false, 0);
    }

    /**
     * 获取画笔
     *
     * @param view   BaseView视图类
     * @param bounds 区域
     * @param scheme 配色方案
     * @return 画笔
     */
    public com.android.java.awt.Paint getPaintWithOptions(SharedAttrLib view, int row, int col, Shape bounds,
                                           boolean etched, ColorScheme scheme, int index, boolean processColor, int whiteAsTrans) {
        // escher090Adj defaults to false.
        return getPaintCached(view, row, col, bounds, etched, scheme, index, processColor, whiteAsTrans, false);
    }

    /**
     * 获取画笔，参数、区域或颜色方案未变化时使用缓存
     *
     * @param view   BaseView视图类
     * @param bounds 区域
     * @param scheme 配色方案
     * @return 画笔
     */
    public com.android.java.awt.Paint getPaintCached(SharedAttrLib view, int row, int col, Shape bounds,
                                      boolean etched, ColorScheme scheme, int index, boolean processColor, int whiteAsTrans,
                                      boolean escher090Adj) {
        // Index and scheme are compared only while the paint is clean. An index change stores both
        // the new index and the scheme. A scheme change stores both as well. When pathDirty is
        // already set, cachedStyle and fillScheme keep their previous values.
        int lastFlag = cachedStyle;
        if (!this.pathDirty && lastFlag != index) {
            this.pathDirty = true;
            cachedStyle = index;
            fillScheme = scheme;
        } else if (!this.pathDirty) {
            if (fillScheme != null || scheme != null) {
                if (fillScheme == null || scheme == null || !fillScheme.equals(scheme)) {
                    this.pathDirty = true;
                    fillScheme = scheme;
                    cachedStyle = index;
                }
            }
        }
        // A different cell or an automatic color also forces a rebuild, as in the two color
        // getters.
        if (!this.pathDirty) {
            if (this.cachedRow != row || this.cachedCol != col
                    || FillPaintKit.isAutoColor(view, row, col)) {
                this.pathDirty = true;
            }
        }
        cachedRow = row;
        cachedCol = col;
        // Non-Rectangle shapes are reduced to their bounding rectangle; a null shape stays null.
        Rectangle myBounds = bounds == null ? null :
                (bounds instanceof Rectangle ? (Rectangle) bounds : bounds.getBounds());

        int imageType = FillPaintKit.getFillType(view, row, col);
        // Fill types 1 and 3 are never served from the cache: during thumbnail generation null is
        // returned with no paint built, and otherwise the paint is rebuilt on each call.
        if (imageType == 1 || imageType == 3) {
            if (PGRenderUtils.isGeneratingThumbnail())
                return null;
            this.pathDirty = true;
        }
        // A missing paint, as on first use or after clearCache, always forces a build.
        if (cachedPaint == null) {
            this.pathDirty = true;
        }
        if (!this.pathDirty) {
            if (index != 2 && index != SheetUtils.defaultIndex) {
                // Bounds-aware reuse needs a cached paint, new bounds and a recorded nonzero width
                // and height; without them only the gradient case further down, or a plain return
                // of the cached paint, applies.
                if (cachedPaint != null && myBounds != null && cachedWidth != 0 && cachedHeight != 0) {
                    // 图片填充方式
                    int pictAngle = -1;
                    // pictAngle stays -1 unless the fill type is 3, when it takes the texture
                    // layout read from the view.
                    if (imageType == 3) {
                        pictAngle = FillPaintKit.getTextureLayout(view, row, col);
                    }

                    // 上次填充为纹理
                    if ((cachedPaint instanceof TexturePaint)
                            && (imageType == 0
                            || imageType == 1
                            || imageType == 3)) {
                        // Identical bounds return the cached texture untouched.
                        if (myBounds.x == cachedX && myBounds.y == cachedY
                                && myBounds.width == cachedWidth
                                && myBounds.height == cachedHeight)
                            return cachedPaint;
                        TexturePaint texPaint = (TexturePaint) cachedPaint;
                        if (myBounds.x != cachedX || myBounds.y != cachedY
                                || myBounds.width != cachedWidth
                                || myBounds.height != cachedHeight) {
                            // New bounds no larger than the cached size reuse the existing texture
                            // image instead of rendering or loading it again; wider or taller
                            // bounds go to the branches that build a fresh image.
                            if (myBounds.width <= cachedWidth && myBounds.height <= cachedHeight) {
                                com.android.java.awt.image.BufferedImage oldImg = texPaint.getImage();
                                // 平铺填充
                                if (imageType == 1 && pictAngle != 3 || imageType == 3 && pictAngle == 1) {
                                    // Only x and y are updated here, so cachedWidth and
                                    // cachedHeight keep the larger size of the image being reused.
                                    cachedX = myBounds.x;
                                    cachedY = myBounds.y;
                                    // Tile offsets are scaled by Units.pixelScale and rounded to
                                    // nearest: an offset of 2.5 at scale 2 gives (int) (5.0 + 0.5)
                                    // = 5.
                                    float offsetX = FillPaintKit.getTileOffsetX(view, row, col);
                                    float scale = Units.pixelScale;
                                    cachedPaint = FillPaintKit.createTilePaint(oldImg, myBounds,
                                            (int) (offsetX * scale + 0.5F),
                                            (int) (FillPaintKit.getTileOffsetY(view, row, col) * scale + 0.5F),
                                            FillPaintKit.getTileScaleX(view, row, col),
                                            FillPaintKit.getTileScaleY(view, row, col),
                                            FillPaintKit.getTileAlignment(view, row, col),
                                            FillPaintKit.getTileFlip(view, row, col));
                                    return cachedPaint;
                                }
                                // Layout 2 passes a copy of the new bounds to fitRectToImage, so
                                // myBounds itself is not altered, and uses that copy as the
                                // texture anchor; the cached fields take the unfitted bounds.
                                if (pictAngle == 2) {
                                    cachedX = myBounds.x;
                                    cachedY = myBounds.y;
                                    cachedWidth = myBounds.width;
                                    cachedHeight = myBounds.height;
                                    Rectangle imageBounds = new Rectangle(cachedX, cachedY, cachedWidth, cachedHeight);
                                    FillPaintKit.fitRectToImage(imageBounds, oldImg);
                                    cachedPaint = new TexturePaint(oldImg, imageBounds);
                                    return cachedPaint;
                                }
                                // 拉伸填充，四边偏移按百分比换算
                                float left = FillPaintKit.getOffsetLeft(view, row, col);
                                // Offsets are truncated when passed on: left 10 on a width of 250
                                // gives 25.0, so 25 pixels, while 0 skips the multiplication.
                                float leftOffset = left != 0.0F ? myBounds.width * left / 100.0F : 0.0F;
                                float right = FillPaintKit.getOffsetRight(view, row, col);
                                float rightOffset = right != 0.0F ? myBounds.width * right / 100.0F : 0.0F;
                                float top = FillPaintKit.getOffsetTop(view, row, col);
                                float topOffset = top != 0.0F ? myBounds.height * top / 100.0F : 0.0F;
                                float bottom = FillPaintKit.getOffsetBottom(view, row, col);
                                float bottomOffset = bottom != 0.0F ? myBounds.height * bottom / 100.0F : 0.0F;
                                // The option and alpha of the old texture carry over to the
                                // stretched paint.
                                int option = texPaint.getOption();
                                int alpha = texPaint.getAlpha();
                                cachedPaint = FillPaintKit.createStretchPaint(oldImg, myBounds, (int) leftOffset,
                                        (int) rightOffset, (int) topOffset, (int) bottomOffset, option, alpha);
                            } else if (imageType == 0
                                    || (imageType == 1
                                    && pictAngle != 3)
                                    || (imageType == 3
                                    && pictAngle == 1)) {
                                // Type 0 renders the shape bitmap again at the new bounds; types 1
                                // and 3 load the image again and build a tile paint from it.
                                if (imageType == 0) {
                                    cachedPaint = new TexturePaint(ShapeRenderer.renderShapeBitmap(view, row, col, bounds,
                                            scheme, index, false), myBounds);
                                } else {
                                    com.android.java.awt.image.BufferedImage img;
                                    if (imageType == 1) {
                                        img = FillPaintKit.getPictureImage(view, row, col);
                                    } else if (imageType == 3) {
                                        // Alpha mode 0 selects tiling for the texture load.
                                        boolean tiling = FillPaintKit.getAlphaMode(view, row, col) == 0 ? true : false;
                                        img = FillPaintKit.loadTextureImage(FillPaintKit.getTextureFile(view, row, col),
                                                FillPaintKit.getTextureFilePath(view, row, col), tiling);
                                    } else {
                                        img = null;
                                    }
                                    // With no image the old cachedPaint stays, but the new bounds
                                    // are still recorded once this branch ends.
                                    if (img != null) {
                                        // Index 1 draws the image through
                                        // PGRenderUtils.drawShadowOnto into a new image of the
                                        // same width and height, and that image is used instead.
                                        if (index == 1) {
                                            com.android.java.awt.image.BufferedImage bmp = new com.android.java.awt.image.BufferedImage(
                                                    img.getWidth(), img.getHeight(), 6);
                                            PGRenderUtils.drawShadowOnto(img, bmp, true);
                                            img = bmp;
                                        }
                                        float offsetX = FillPaintKit.getTileOffsetX(view, row, col);
                                        float scale = Units.pixelScale;
                                        cachedPaint = FillPaintKit.createTilePaint(img, myBounds,
                                                (int) (offsetX * scale + 0.5F),
                                                (int) (FillPaintKit.getTileOffsetY(view, row, col) * scale + 0.5F),
                                                FillPaintKit.getTileScaleX(view, row, col),
                                                FillPaintKit.getTileScaleY(view, row, col),
                                                FillPaintKit.getTileAlignment(view, row, col),
                                                FillPaintKit.getTileFlip(view, row, col));
                                    }
                                }
                            } else {
                                // Remaining case for larger bounds: the texture is loaded, passed
                                // through applyImageEffects and stretched to the bounds.
                                boolean tiling = FillPaintKit.getAlphaMode(view, row, col) == 0 ? true : false;
                                com.android.java.awt.image.BufferedImage img = FillPaintKit.loadTextureImage(
                                        FillPaintKit.getTextureFile(view, row, col),
                                        FillPaintKit.getTextureFilePath(view, row, col), tiling);
                                if (img != null) {
                                    com.android.java.awt.image.BufferedImage effectImg = FillPaintKit.applyImageEffects(img, view,
                                            row, col);
                                    Rectangle paintBounds;
                                    // Layout 2 works on a fitted copy of the bounds; any other
                                    // layout uses myBounds directly.
                                    if (pictAngle != 2) {
                                        paintBounds = myBounds;
                                    } else {
                                        paintBounds = new Rectangle(myBounds.x, myBounds.y, myBounds.width,
                                                myBounds.height);
                                    }
                                    if (pictAngle == 2) {
                                        FillPaintKit.fitRectToImage(paintBounds, effectImg);
                                    }
                                    com.android.java.awt.image.BufferedImage image;
                                    // The old texture image is kept while the bounds still fit the
                                    // cached size; otherwise the effect image is used, with the
                                    // shadow drawn first for index 1.
                                    if (paintBounds.width <= cachedWidth && paintBounds.height <= cachedHeight) {
                                        image = texPaint.getImage();
                                    } else if (index == 1) {
                                        image = new com.android.java.awt.image.BufferedImage(effectImg.getWidth(),
                                                effectImg.getHeight(), 6);
                                        PGRenderUtils.drawShadowOnto(effectImg, image, true);
                                    } else {
                                        image = effectImg;
                                    }
                                    float left = FillPaintKit.getOffsetLeft(view, row, col);
                                    float leftOffset = left != 0.0F ? myBounds.width * left / 100.0F : 0.0F;
                                    float right = FillPaintKit.getOffsetRight(view, row, col);
                                    float rightOffset = right != 0.0F ? myBounds.width * right / 100.0F : 0.0F;
                                    float top = FillPaintKit.getOffsetTop(view, row, col);
                                    float topOffset = top != 0.0F ? myBounds.height * top / 100.0F : 0.0F;
                                    float bottom = FillPaintKit.getOffsetBottom(view, row, col);
                                    float bottomOffset = bottom != 0.0F ? myBounds.height * bottom / 100.0F : 0.0F;
                                    // Alpha is fixed at 0 here, and pictAngle takes the place that
                                    // the resize branch above fills with the old texture option.
                                    int alpha = 0;
                                    cachedPaint = FillPaintKit.createStretchPaint(image, paintBounds, (int) leftOffset,
                                            (int) rightOffset, (int) topOffset, (int) bottomOffset, pictAngle, alpha);
                                }
                            }
                            // Each resize branch that reaches here records the new bounds as the
                            // cached size.
                            cachedX = myBounds.x;
                            cachedY = myBounds.y;
                            cachedWidth = myBounds.width;
                            cachedHeight = myBounds.height;
                            return cachedPaint;
                        }
                    } else {
                        // A texture with stop gradient type 3 is rendered again from the shape
                        // bitmap whenever the bounds differ from the cached ones.
                        if ((cachedPaint instanceof TexturePaint)
                                && FillPaintKit.getStopGradientType(view, row, col) == 3) {
                            if (myBounds.x == cachedX && myBounds.y == cachedY
                                    && myBounds.width == cachedWidth
                                    && myBounds.height == cachedHeight)
                                return cachedPaint;
                            if (myBounds.x != cachedX || myBounds.y != cachedY
                                    || myBounds.width != cachedWidth
                                    || myBounds.height != cachedHeight) {
                                cachedPaint = new TexturePaint(ShapeRenderer.renderShapeBitmap(view, row, col, bounds,
                                        scheme, index, false), myBounds);
                            }
                            return cachedPaint;
                        }
                        // Gradient paints are not rebuilt; setBounds adjusts the existing object,
                        // and the cached size is not updated.
                        if (cachedPaint instanceof NormalizedGradientPaint) {
                            NormalizedGradientPaint ngPaint = (NormalizedGradientPaint) cachedPaint;
                            ngPaint.setBounds(myBounds);
                            cachedPaint = ngPaint;
                            return ngPaint;
                        }
                        if (cachedPaint instanceof TextureGradientPaint) {
                            TextureGradientPaint gPaint = (TextureGradientPaint) cachedPaint;
                            gPaint.setBounds(myBounds);
                            cachedPaint = gPaint;
                            return gPaint;
                        }
                    }
                } else if (cachedPaint != null && myBounds != null
                        && (cachedWidth == 0
                        || cachedHeight == 0)
                        && cachedPaint instanceof NormalizedGradientPaint) {
                    // With no recorded size, a NormalizedGradientPaint is given the new bounds the
                    // same way.
                    NormalizedGradientPaint ngPaint = (NormalizedGradientPaint) cachedPaint;
                    ngPaint.setBounds(myBounds);
                    cachedPaint = ngPaint;
                    return ngPaint;
                }
                // Every other clean case returns the cached paint unchanged.
                return cachedPaint;
            }
            // Reached only while clean with index 2 or SheetUtils.defaultIndex: the cache is
            // replaced by plain black when whiteAsTrans is 2 and by white otherwise, and the
            // cached size is left alone.
            Color color = whiteAsTrans == 2 ? Color.black : Color.white;
            cachedPaint = color;
            return color;
        }
        // 创建画笔
        com.android.java.awt.Paint readPaint = FillPaintKit.createFillPaintWithFlags(view, row, col, bounds, etched, scheme,
                index, processColor, whiteAsTrans, state == 1,
                false, escher090Adj);
        // The new paint replaces the cache and pathDirty clears, so the next call for the same
        // cell, index and scheme can take the reuse path.
        cachedPaint = readPaint;

        // 标记
        pathDirty = false;
        // Bounds are recorded only when given; a build without bounds keeps the previous size for
        // later comparisons.
        if (myBounds != null) {
            cachedX = myBounds.x;
            cachedY = myBounds.y;
            cachedWidth = myBounds.width;
            cachedHeight = myBounds.height;
        }
        return readPaint;

    }

    /**
     * 设置纯色填充
     *
     * @param view       BaseView视图类
     * @param transColor 颜色
     * @return 设置结果
     */
    public int getFillIndex(SharedAttrLib view, int row, int col, Color transColor) {
        // Stales all three caches before the solid color is written, the same as the other
        // setters.
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        return FillPaintKit.setSolidColor(view, row, col, transColor);
    }

    /**
     * 设置填充参数，并标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int computeMeasure(SharedAttrLib view, int row, int col, int flag) {
        // Changing the texture layout alters how getPaintCached sizes textures, so the paint is
        // rebuilt on its next call.
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        return FillPaintKit.setTextureLayout(view, row, col, flag);
    }

    /**
     * 设置填充标记，并标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int setVisible(SharedAttrLib view, int row, int col, boolean scalable) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        // setFillOn also controls whether updateCell stores cells, which is one more reason all
        // flags are raised first.
        return FillPaintKit.setFillOn(view, row, col, scalable);
    }

    /**
     * 设置填充标记，并标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int computeOther(SharedAttrLib view, int row, int col, boolean resizeShapeToFitText) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        // setAutoColor changes what isAutoColor reports, and isAutoColor decides whether each
        // getter refetches on every call.
        return FillPaintKit.setAutoColor(view, row, col, resizeShapeToFitText);
    }

    /**
     * 创建格式记录并应用
     *
     * @param view BaseView视图类
     * @param flag 格式类型
     * @return 应用结果
     */
    public int createFormatRecord(SharedAttrLib view, int row, int col, int flag) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        int format;
        // Flags 0 to 31 get format 6 and a texture key; any other value, including negatives, gets
        // format 4. For example, flag 5 gives format 6 with key109[5], while flag 40 or -1 gives
        // format 4.
        if (flag < 0 || flag >= 32) {
            format = 4;
        } else {
            format = 6;
        }
        // The record is created, filled with attribute writes and then committed to the cell, and
        // the commit result is returned.
        int recordid = view.createAttributes(format);
        view.putInt(recordid, -233, 1);
        view.putInt(recordid, -480, 0);
        view.putInt(recordid, -104, 0);

        // The texture key is looked up only for flags 0 to 31.
        if (flag >= 0 && flag < 32) {
            view.putInt(recordid, -231, 1);
            view.putObject(recordid, 117, TextureConstantsObj.key109[flag], 536870966);
        }
        // The flag itself is stored for every value, including those outside 0 to 31.
        view.putInt(recordid, -220, flag);
        return view.commit(recordid, row, col);
    }


    /**
     * 设置画笔
     *
     * @param view  BaseView视图类
     * @param paint 画笔
     * @return 设置结果
     */
    public int computeOrientation(SharedAttrLib view, int row, int col, com.android.java.awt.Paint paint) {
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
        // Setting a Paint directly also stales both colors, since they are derived from the same
        // fill.
        return FillPaintKit.setPaint(view, row, col, paint);
    }

    /**
     * 设置填充参数，渐变且类型为0时标记缓存失效
     *
     * @param view BaseView视图类
     * @return 设置结果
     */
    public int computeChecked(SharedAttrLib view, int row, int col, int id) {
        // Caches are staled only when the fill is on and its type is 0; otherwise the transparency
        // is written and the cached paint and colors stay as they were.
        if (FillPaintKit.isFillOn(view, row, col)) {
            int imageType = FillPaintKit.getFillType(view, row, col);
            if (imageType == 0)
            {
                this.pathDirty = true;
                this.colorDirty = true;
                this.valueDirty = true;
            }
        }
        return FillPaintKit.setTransparency(view, row, col, id);
    }

    /**
     * 标记所有缓存失效
     */
    public void invalidate() {
        // Forces each getter to rebuild on its next call while keeping the cached objects, schemes
        // and stored keys; unlike clearCache, nothing is set to null.
        this.pathDirty = true;
        this.colorDirty = true;
        this.valueDirty = true;
    }
}
