/*
 * Draws drop shadows for shape objects onto an AWT-style Graphics2D, and offers a static helper
 * that paints an object through an ObjectDrawer under a temporary offset and scale. drawShadow
 * reads fill, line and shadow attributes from the shape's shared attribute library and picks a
 * stroke. It works out an inner color and, for some shadow types, a lighter outer color, then
 * draws either picture shadows (images plus outline boxes) or path shadows through drawOutline and
 * drawShape. getShapeParts splits a path into shadow parts with a ShapeSplitter that is created
 * lazily and kept between calls, the only state shared across calls. Index 0 of the parts is
 * painted with the inner color and index 1 with the outer color.
 */
package emo.graphics.function;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.render.ShapeRenderer;
import ui.palette.PaletteColors;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.dialog.texture.ArrowShapes;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;

/**
 * 类说明：形状绘制
 */
public class ShapeDrawer {

    /**
     * Created on the first getShapeParts call and set to null by clearCache, so one splitter
     * serves every drawShadow call on the shared instance until the cache is cleared.
     */
    private ShapeSplitter shapeSplitter;

    /**
     * Created lazily by getInstance and dropped by clearInstance.
     */
    private static ShapeDrawer instance;

    /**
     * Translates by offset, then scales, paints through the pivot, and undoes the scale and then
     * the translation in reverse order so the caller's transform comes back; sx and sy must be
     * nonzero because the undo multiplies by their reciprocals, e.g. sx = 2 is undone by scaling
     * by 0.5.
     */
    public static final void drawScaled(com.android.java.awt.Graphics g, ShapeObject shape, ObjectDrawer pivot,
            double sx, double sy, com.android.java.awt.geom.Point2D offset, boolean shadow, int mode, boolean f) {
        com.android.java.awt.Graphics2D _g = (com.android.java.awt.Graphics2D) g;
        if (offset != null) {
            _g.translate(offset.getX(), offset.getY());
        }
        _g.scale(sx, sy);
        // The pivot's cached outline is rebuilt from the shape's 3D-adjusted final path only when
        // the pivot reports it stale, so repeated paints reuse it.
        if (pivot.needsUpdate()) {
            pivot.updateShape(shape.getFinalShape(shape.getShapeByPointer().getShapeFor3D(shape)), shape);
        }
        pivot.paint(_g, shadow, mode, sx, sy, offset, f);
        _g.scale(1.0 / sx, 1.0 / sy);
        if (offset != null) {
            _g.translate(-offset.getX(), -offset.getY());
        }
    }

    /**
     * Paints one shadow layer in one color. For object types outside the listed set, or whenever
     * hasFill is set, the layer is filled: a given line path is merged with the outline into one
     * Area and filled once; without a line path the outline is filled and, if hasLine, also
     * stroked. Object type 2 gets nothing from that branch. Listed types without fill are only
     * stroked. The extra geometry (the arrow part) is filled last, on top.
     */
    private void drawOutline(com.android.java.awt.Graphics2D g, int objectType, boolean hasFill, boolean hasLine,
                             com.android.java.awt.Shape outline, com.android.java.awt.Shape line,
                             com.android.java.awt.Shape geom, Color color, boolean show) {
        g.setPaint(color);
        if (objectType != 1 && objectType != 2 && objectType != 7 && objectType != 28
                && objectType != 18 && objectType != 10 && objectType != 15 && objectType != 21 || hasFill) {
            if (line != null) {
                if (objectType != 2) {
                    // Filling the union once keeps a semi-transparent color from being applied
                    // twice where the stroke band overlaps the fill.
                    com.android.java.awt.geom.Area area = new com.android.java.awt.geom.Area(outline);
                    area.add(new com.android.java.awt.geom.Area(line));
                    ShapeAttributeUtils.fillShape(g, -1, color, area, show, false);
                }
            } else if (objectType != 2) {
                ShapeAttributeUtils.fillShape(g, -1, color, outline, show, false);
                if(hasLine){ //如果带线条颜色，也要描边
                    drawShape(g,outline, color, show);
                }
            }
        } else {
            drawShape(g, outline, color, show);
        }
        if (geom != null) {
            ShapeAttributeUtils.fillShape(g, -1, color, geom, show, false);
        }
    }

    /**
     * Strokes with whatever stroke is already set on g. When show is on and the color has alpha
     * below 255, a gray built from its RGB is used for the stroke and the original color is set
     * back afterwards.
     */
    private void drawShape(com.android.java.awt.Graphics2D g, com.android.java.awt.Shape shape, Color color, boolean show) {
        if (!show || color.getAlpha() == 255) {
            g.setColor(color);
            g.draw(shape);
        } else {
            g.setColor(ColorUtil.toGray(color.getRed(), color.getGreen(), color.getBlue()));
            g.draw(shape);
            g.setColor(color);
        }
    }

    /**
     * Lazily builds the shared instance; later calls return the same object until clearInstance
     * runs.
     */
    public static ShapeDrawer getInstance() {
        if (null == instance) {
            instance = new ShapeDrawer();
        }
        return instance;
    }

    /**
     * The old instance's splitter is released before the reference is dropped, so the next
     * getInstance starts with no splitter.
     */
    public static void clearInstance(){
        if (null != instance) {
            instance.clearCache();
            instance = null;
        }
    }

    /**
     * The next getShapeParts call then builds a new ShapeSplitter.
     */
    public void clearCache(){
        shapeSplitter = null;
    }

    /**
     * 绘制阴影
     *
     * @param g 用于绘制的Graphics2D
     * @param shape 绘制的内容
     * @param cx x方向的缩放比率
     * @param cy y方向的缩放比率
     * @param offset 偏移量
     * @param rphType 占位符类型
     * @param show 是否只画出轮廓
     */
    public void drawShadow(com.android.java.awt.Graphics g, ShapeObject shape, double cx, double cy,
            com.android.java.awt.geom.Point2D offset, int rphType, boolean show) {
        SharedAttrLib dat = shape.getShareAttLib();
        int objectType = shape.getObjectType();
        int shapeType = shape.getShapeType();
        int fillRow = shape.getFillAttRow();
        boolean hasFill = FillPaintKit.isFillOn(dat, fillRow, shape.getFillAttLib());
        int lineTheme = shape.getLineOtherLib();
        boolean hasLine = FillPaintKit.isFillOn(dat, fillRow, lineTheme);
        boolean hasImage = ShapeFunctions.hasPicture(shape); //存在图片
        // With no fill, line or picture there is nothing to cast a shadow, so the method leaves
        // before touching the graphics state.
        if (!(hasFill || hasLine || hasImage)) {
            return;
        }
        int row = shape.getShadowAttRow();
        int theme = shape.getShadowAttLib();
        int paint = CharAttrHelper.getShadowType(dat, row, theme);
        // Shadow types the shape cannot draw, and type 20, end here, before any transform change;
        // getShapeParts makes the same checks and returns null for them.
        if (!ShapeKindCheck.canDrawShadow(shape, paint)) {
            return;
        }
        if (paint == 20) {
            return;
        }
        // A shadow attribute marked as filled makes the shadow filled even when the shape itself
        // is not, which selects the fill stroke below.
        if (!hasFill && CharAttrHelper.isShadowFilled(dat, row, theme)) {
            hasFill = true;
        }
        com.android.java.awt.Shape src = shape.getFinalShape();
        int lineRow = shape.getLineAttRow();
        int lineLib = shape.getLineAttLib();
        // 占位符类型为11时不绘制线条
        if (shape.getPlaceHolderType() == 11) {
            hasLine = false;
        }
        com.android.java.awt.Graphics2D _g = (com.android.java.awt.Graphics2D) g;
        // The transform and stroke saved here, and the composite saved at the following step, are
        // set back at the end of the method.
        AffineTransform at = _g.getTransform();
        com.android.java.awt.Stroke old = _g.getStroke();
        if (offset != null) {
            _g.translate(offset.getX(), offset.getY());
        }
        _g.scale(cx, cy);
        com.android.java.awt.Composite composite = _g.getComposite();

        // 阴影透明度
        int alpha = CharAttrHelper.getShadowAlpha(dat, row, theme);

        // Converts points to pixels, e.g. a 1.5 pt line becomes 2.0 px; on filled shapes any line
        // of 1.7 px or less (about 1.275 pt) loses its shadow line.
        float lineWidth = BorderAttrHelper.getRadius(dat, lineRow, lineLib) *4f/3f; //1pt为4/3px
        if (hasLine && lineWidth <= 1.7 && hasFill) {//线条太细时不画阴影线条
            hasLine = false;
        }
        // Without a line the stroke still gets a 1.7 px width, since shape paths such as arcs or
        // cut lines may be stroked below.
        if(!hasLine){ //没有线条也存在阴影线
            lineWidth = 1.7f;
        }
        BaseShape baseShape = shape.getShapeByPointer();
        int drawStyle = BorderAttrHelper.getStyle(dat, lineRow, lineLib); // 虚线类型
        com.android.java.awt.BasicStroke d1st;
        boolean keepToClosed = false;

        // A filled shadow uses a solid stroke (style 0). With alpha in 0 to 254 and object type
        // other than 2, the stroke is not set on g; keepToClosed makes the drawing code build the
        // stroked band and pass it to drawOutline for a single merged fill.
        if (hasFill) {//形状有填充，阴影也是填充，不需要线
            int attr = BorderAttrHelper.getJoinStyle(dat, lineRow, lineLib);
            d1st = ArrowShapes.createStroke(0, lineWidth,
                    attr == -1?shape.getShapeByPointer().getJoinStyle():attr,
                    BorderAttrHelper.getCorner(dat, lineRow, lineLib));
            if (objectType != 2 && alpha >= 0 && alpha < 255) { //半透明效果则需要分层处理
                keepToClosed = true; //图形的线条和填充要分开画
            } else {
                ShapeRenderer.applyStrokeStyle(drawStyle + 100, d1st, _g);
            }
        } else {//有线，阴影也是线
            // A line-only shadow keeps the border's dash style, join and corner, and the stroke is
            // set on g right away.
            int attr = BorderAttrHelper.getJoinStyle(dat, lineRow, lineLib);
            int line_join = attr == -1?baseShape.getJoinStyle():attr;
            d1st = ArrowShapes.createStroke(BorderAttrHelper.getStyle(dat, lineRow, lineLib),
                    lineWidth, line_join, BorderAttrHelper.getCorner(dat, lineRow, lineLib));
            ShapeRenderer.applyStrokeStyle(drawStyle + 100, d1st, _g);
        }

        // 计算阴影颜色
        Color color = ShapeFunctions.computeShadowColor(dat, shape,
                CharAttrHelper.getShadowColors(dat, row, theme,
                        shape.getParent() == null ? null : shape.getParent().getColorScheme(), rphType),
                alpha, paint, rphType, ShapeFunctions.getShadowBlend(dat, shape, paint, rphType));
        // 外层阴影颜色
        Color outerColor = null;
        // Shadow types 12, 16 and 17 get a second, lighter outer layer: 102 is added to each
        // channel, capped at 255, alpha kept; e.g. (50, 200, 180) becomes (152, 255, 255).
        if (paint == 12 || paint == 16 || paint == 17) {
            outerColor = ColorUtil.createColor(
                    Math.min(255, 102 + color.getRed()),
                    Math.min(255, 102 + color.getGreen()),
                    Math.min(255, 102 + color.getBlue()),
                    color.getAlpha());
        }
        // For rphType 2 the colors are replaced: the inner one is the black tint only when there
        // is no outer layer and alpha is exactly 128, otherwise black, and an existing outer color
        // becomes the gray tint.
        if (rphType == 2) {
            color = outerColor == null && color.getAlpha() == 128 ? PaletteColors.blackTint : Color.black;
            outerColor = (outerColor == null) ? null : PaletteColors.grayTint;
        }
        // With show on, object type 2 shadows are turned to gray in both layers.
        if (show && objectType == 2) {
            color = (color == null) ? null : ColorUtil
                    .toGray(color.getRed(), color.getGreen(), color.getBlue());
            outerColor = (outerColor == null) ? null : ColorUtil
                    .toGray(outerColor.getRed(), outerColor.getGreen(), outerColor.getBlue());
        }
        int shade = 100;
        // Picture without fill. With no image loaded only the part bounding boxes are outlined;
        // with an image, per-part shadow images are drawn into those boxes.
        if (hasImage && !hasFill) {//图片
            ShapeEditor data = shape.getDataByPointer();
            Picture pic = (data instanceof Picture) ? (Picture) data : null;
            if (pic != null) {
                pic.setWHScale(cx, cy);
                pic.setViewDimension(0, 0, shape.getWidth(), shape.getHeight());
                com.android.java.awt.image.BufferedImage image = pic.getImage();
                if (image == null) {
                    float thickness = 0; //描边宽度
                    if (hasLine) { //画描边阴影
                        pic.setImageColor(null);
                        boolean hasLineFill = FillPaintKit.isFillOn(dat, fillRow, lineTheme);
                        // Outline thickness is 0 when the line fill is off, else the line width
                        // rounded with a floor of 1; e.g. 2 pt gives 2.67 px, rounded to 3.
                        thickness = hasLineFill ? lineWidth < 1 ? 1 : Math.round(lineWidth) : 0; //描边的宽度
                        com.android.java.awt.Shape[] parts = this.getShapeParts(shape, src);//分割形状
                        if (parts == null) {
                            return;
                        }
                        // Half the thickness, rounded down, e.g. (3 + 1) / 2 = 2, so a 40×30 box
                        // is drawn at x−2, y−2 with size 43×33.
                        int move = (int) ((thickness + 1) / 2f);
                        ShapeRenderer.applyStrokeStyle(drawStyle, d1st, _g);
                        // Running from the last part to the first paints the outer layer before
                        // the inner one, leaving the inner layer on top.
                        for (int i = parts.length - 1; i >= 0; i--) {
                            Rectangle bounds = parts[i].getBounds();
                            int w = bounds.width, h = bounds.height;
                            if (w > 0 && h > 0) {
                                bounds.setFrame(bounds.x - move, bounds.y - move, w + thickness, h + thickness);
                                _g.setColor(i == 0 ? color : outerColor);
                                _g.draw(bounds);
                            }
                        }
                    }
                } else {
                    pic.setImageColor(null);
                    // Converts the shape's total angle from degrees to radians.
                    float rotateAngle = (float) (shape.getTotalAngle() * Math.PI / 180f);
                    com.android.java.awt.geom.RectangularShape rect = shape.getRectBounds();
                    // 判断图形水平和垂直方向是否翻转
                    boolean flipX = rect.getWidth() < 0;
                    boolean flipY = rect.getHeight() < 0;
                    float thickness = 0;
                    boolean isFilling = FillPaintKit.isFillOn(dat, fillRow, lineTheme);
                    thickness = isFilling ? lineWidth < 1 ? 1 : Math.round(lineWidth) : thickness; //描边的宽度
                    com.android.java.awt.image.BufferedImage[] images = shape.getShadowImage(image, color, outerColor);
                    AffineTransform affineTransform = ShapeHelper.identityTransform();
                    com.android.java.awt.geom.RectangularShape bounds = src.getBounds();
                    // Undoing the rotation before splitting gives axis-aligned part boxes for the
                    // images; the graphics is then rotated once instead.
                    affineTransform.setToRotation(-rotateAngle, bounds.getCenterX(), bounds.getCenterY());
                    com.android.java.awt.Shape newSrc = affineTransform.createTransformedShape(src);
                    com.android.java.awt.Shape[] parts = this.getShapeParts(shape, newSrc);
                    if (parts == null) {
                        return;
                    }
                    int move = (int) ((thickness + 1) / 2f);
                    int style = drawStyle + shade;
                    ShapeRenderer.applyStrokeStyle(style, d1st, _g);
                    for (int i = parts.length - 1; i >= 0; i--) {
                        Rectangle bounds1 = parts[i].getBounds();
                        if (bounds1.width <= 0 || bounds1.height <= 0)
                            continue;
                        // The rotation is applied only on the first part drawn (the last index);
                        // partTransform is read after it, so it stays in effect for the remaining
                        // parts.
                        if (rotateAngle != 0 && i == parts.length - 1) {
                            _g.rotate(rotateAngle, bounds1.getCenterX(), bounds1.getCenterY());
                        }
                        //x、y方向水平锁定翻转
                        int scalex = !flipX && (!flipX || !flipY) ? 1 : -1;
                        int scaley = !flipY && (!flipX || !flipY) ? 1 : -1;
                        AffineTransform partTransform = _g.getTransform();
                        // Translate, scale, translate mirrors about the box center, so the image
                        // stays in the same box.
                        if (scalex != 1 || scaley != 1) {
                            int px = (int) bounds1.getCenterX();
                            int py = (int) bounds1.getCenterY();
                            _g.translate(px, py);
                            _g.scale(scalex, scaley);
                            _g.translate(-px, -py);
                        }
                        _g.drawImage(images[i], bounds1.x, bounds1.y, Math.abs(bounds1.width), Math.abs(bounds1.height), null);
                        // The transform saved before mirroring is set back for each part, so flips
                        // never add up from one part to the next.
                        _g.setTransform(partTransform);
                        Rectangle outline = parts[i].getBounds();
                        outline.setFrame(outline.x - move,
                                outline.y - move, outline.width + thickness,
                                outline.height + thickness);
                        // Only a line with its fill on gets an outline box around the image.
                        if (isFilling) {
                            _g.setColor(i == 0 ? color : outerColor);
                            _g.draw(outline);
                        }
                    }
                }
            }
        } else {
            // Filled shapes, and pictures that are filled, shadow the path itself; with a line and
            // a picture the path is replaced by the stroked line band.
            if (hasImage) {
                ((Picture) shape.getDataByPointer()).setImageColor(null);
                if (hasLine) { //图形不填充，只有线则需要改变线条的路径
                    src = d1st.createStrokedShape(src);
                }
            }
            com.android.java.awt.Shape[] r = null;
            BaseShape base = baseShape;
            // Closed or filled lines shadow their fill path. Arcs and chart shapes shadow their
            // cut line; if filled they switch to the border stroke and clear hasFill so
            // drawOutline strokes instead of filling.
            if (ShapeAttributeUtils.isLineShape(shapeType, false) &&
                    (((Line) base).isClose() || hasFill)) {
                src = shape.getFinalShape(((Line) base).getFillShape());
                r = getShapeParts(shape, src);
            } else if (ShapeHelper.isArcShape(shapeType) || ShapeHelper.isChartShapeType(shapeType, false)) {
                // 要对线条路径进行处理
                if (hasFill) {
                    int attr = BorderAttrHelper.getJoinStyle(dat, lineRow, lineLib);
                    int line_join = attr == -1?base.getJoinStyle():attr;
                    d1st = ArrowShapes.createStroke(drawStyle, lineWidth, line_join,
                            BorderAttrHelper.getCorner(dat, lineRow, lineLib));
                    ShapeRenderer.applyStrokeStyle(drawStyle + 100, d1st, _g);
                    hasFill = false;
                }
                r = getShapeParts(shape, shape.getFinalShape(base.getCutLine(shape)));
            } else {
                r = getShapeParts(shape, src);
            }
            // 箭头路径
            boolean hasArrow = base.hasArrow();
            com.android.java.awt.Shape[] arrowShapes = null;
            // The parts are copied before getShapeParts runs again, so each array holds its own
            // path objects.
            if (hasArrow) {
                if (r != null) {
                    for (int i = 0; i < r.length; i++) {
                        r[i] = (com.android.java.awt.Shape) ((com.android.java.awt.geom.GeneralPath) r[i]).clone();
                    }
                }
                arrowShapes = getShapeParts(shape, shape.getFinalShape(base.getArrowShape()));
            }
            boolean isCut = ShapeAttributeUtils.isCutShape(shapeType);
            // Thin cut shapes (1.7 px or less) skip both the cut-part and arrow shadows.
            if (isCut && lineWidth <= 1.7f) {//线条太细时剪切部分的阴影不绘制
                isCut = false;
                hasArrow = false;
            }
            // 剪切路径
            com.android.java.awt.Shape[] cuttedShapes = null;
            // With arrows the arrow parts are copied, otherwise the main parts, before the cut
            // line is split.
            if (isCut) {
                if (hasArrow) {
                    if (arrowShapes != null) {
                        for (int i = 0; i < arrowShapes.length; i++) {
                            arrowShapes[i] = (com.android.java.awt.Shape) ((com.android.java.awt.geom.GeneralPath) arrowShapes[i]).clone();
                        }
                    }
                } else if (r != null) {
                    for (int i = 0; i < r.length; i++) {
                        r[i] = (com.android.java.awt.Shape) ((com.android.java.awt.geom.GeneralPath) r[i]).clone();
                    }
                }
                cuttedShapes = getShapeParts(shape, shape.getFinalShape(base.getCutLine(shape)));
            }
            // 绘制
            if (r != null) {
                // Style offset 100 is the one applied to the cut-part stroke below.
                int style = drawStyle + shade;
                // An outer color requires at least two parts: r[1] is drawn first in the outer
                // color, then r[0] on top in the inner color.
                if (outerColor != null) {
                    com.android.java.awt.Shape second = null;
                    if(keepToClosed) { //线条填充分别绘制
                        second = d1st.createStrokedShape(r[1]);
                    }
                    // 先画OUTTER
                    drawOutline(_g, objectType, hasFill, hasLine,
                            r[1], second, (hasArrow && arrowShapes != null) ? arrowShapes[1] : null, outerColor, show);
                    // 再画INNER
                    com.android.java.awt.Shape path = null;
                    if(keepToClosed) { //线条填充分别绘制
                        path = d1st.createStrokedShape(r[0]);
                    }
                    drawOutline(_g, objectType, hasFill, hasLine,
                            r[0], path, (hasArrow && arrowShapes != null) ? arrowShapes[0] : null, color, show);
                    // 剪切部分
                    if (isCut && cuttedShapes != null) {
                        int attr = BorderAttrHelper.getJoinStyle(dat, lineRow, lineLib);
                        int line_join = attr == -1?base.getJoinStyle():attr;
                        ShapeRenderer.applyStrokeStyle(style, ArrowShapes.createStroke(drawStyle, lineWidth, line_join,
                                BorderAttrHelper.getCorner(dat, lineRow, lineLib)), _g);
                        drawShape(_g, cuttedShapes[1], outerColor, show);
                        drawShape(_g, cuttedShapes[0], color, show);
                    }
                } else {
                    // Single layer: only part 0 is drawn, with its stroked band merged in when
                    // keepToClosed is set.
                    com.android.java.awt.Shape second = keepToClosed && r[0] != null ? d1st.createStrokedShape(r[0]) : null;
                    drawOutline(_g, objectType, hasFill, hasLine,
                            r[0], second, (hasArrow && arrowShapes != null) ? arrowShapes[0] : null, color, show);
                    // 剪切部分
                    if (isCut && cuttedShapes != null) {
                        int attr = BorderAttrHelper.getJoinStyle(dat, lineRow, lineLib);
                        int line_join = attr == -1?base.getJoinStyle():attr;
                        ShapeRenderer.applyStrokeStyle(style, ArrowShapes.createStroke(drawStyle, lineWidth, line_join,
                                BorderAttrHelper.getCorner(dat, lineRow, lineLib)), _g);
                        drawShape(_g, cuttedShapes[0], color, show);
                    }
                }
            }
        }
        // Restores composite, transform and stroke, so drawing state after the call matches the
        // state before it.
        _g.setComposite(composite);
        _g.setTransform(at);
        _g.setStroke(old);
    }

    /**
     * 针对阴影的路径剪切调整
     *
     * @param shape    按shape的阴影效果来处理
     * @param shape2   路径
     * @return 外内两条路径
     */
    public com.android.java.awt.Shape[] getShapeParts(ShapeObject shape, com.android.java.awt.Shape shape2) {
        // Returns null for a missing shape or path, and for the same shadow types drawShadow
        // skips. The path is wrapped in a new GeneralPath before splitting. For shapes that are
        // neither lines nor charts and whose shadow is filled, each part has the original path cut
        // out of it when the shape's fill is off or its fill type is not 0, so the shadow shows
        // only outside the shape's outline; such parts come back as Area objects.
        if (null == shape || null == shape2) {
            return null;
        }
        SharedAttrLib dat = shape.getShareAttLib();
        int row = shape.getShadowAttRow();
        int theme = shape.getShadowAttLib();
        int paint = CharAttrHelper.getShadowType(dat, row, theme);
        if (!ShapeKindCheck.canDrawShadow(shape, paint)) {
            return null;
        }
        if (paint == 20) {
            return null;
        }
        if (null == shapeSplitter) {
            shapeSplitter = new ShapeSplitter();
        }
        com.android.java.awt.Shape[] parts = shapeSplitter.split(shape, new com.android.java.awt.geom.GeneralPath(shape2), dat, row, theme, paint);
        int shapeType = shape.getShapeType();
        if (!ShapeAttributeUtils.isLineShape(shapeType, true) && !ShapeHelper.isChartShapeType(shapeType, false) && parts != null && parts.length > 0) {
            if (CharAttrHelper.isShadowFilled(dat, row, theme)) {
                int fillRow = shape.getFillAttRow();
                int fillLib = shape.getFillAttLib();
                if (!FillPaintKit.isFillOn(dat, fillRow, fillLib) || FillPaintKit.getFillType(dat, fillRow, fillLib) != 0) {
                    for (int i = parts.length - 1; i >= 0; i--) {
                        com.android.java.awt.geom.Area area = new com.android.java.awt.geom.Area(parts[i]);
                        area.subtract(new com.android.java.awt.geom.Area(shape2));
                        parts[i] = area;
                    }
                }
            }
        }
        return parts;
    }
}
