package emo.graphics.objects;

import app.editor.ShapeObject;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.h;
import emo.commonkit.FillPaintKit;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.function.EffectTransformer;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.shapes.BaseShape;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Position is posX and y relative to locationPoint. While resizing, width and height may be
 * negative to mark a reversed drag.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

    protected float width;
    protected float height;
    /**
     * 对象类型
     */
    protected int shapeType;
    public transient int sharedAttr_line;
    public transient int sharedAttr_shadow;

    /**
     * 是否处于对象初始位置
     */
    protected transient boolean isFirst;
    /**
     * 相对于父对象的位置
     */
    public transient Point2D locationPoint;
    /**
     * 用于存储对象图形的周围点
     */
    private transient Point2D.b_2[] surPoint;
    /**
     * 是否需要重新计算周围点
     */
    private transient boolean recalPoint;

    public transient int sharedAttr_lineOther;
    /**
     * 标识更新
     */
    protected transient boolean showBoundsChanged;


    public transient boolean fcNeedBool;
    /**
     * 是否处于调整大小状态
     */
    protected transient boolean isResize;

    /**
     * 相对于父对象的X坐标
     */
    protected float posX;


    /**
     * 记录单元格对象相对位置
     */
    transient double[] relativePos;

    protected transient DoorsSheet cellObjectSheet;
    protected transient SharedAttrLib shareLib;

    /**
     * Fills outRect, or a new rectangle when it is null, and clears showBoundsChanged on every
     * return path.
     */
    private Rectangle2D.b_2 _getObjectShowBounds(int mode, Rectangle2D.b_2 outRect) {
        Rectangle2D.b_2 bounds;
        if (outRect == null) {
            bounds = new Rectangle2D.b_2();
        } else {
            bounds = outRect;
        }
        Rectangle2D.b_2 uo;
        if (emo.graphics.function.PathUtil.hasThreeDEffect(this)) {
            Rectangle2D.b_2 rect = getDrawer().getDrawBounds();
            bounds.setRect(rect);
            uo = addEnhancedEffectBounds(rect, this, mode, bounds);
        } else {
            BaseShape cs = getShapeByPointer();
            Shape shape = null;
            h clipArea = null;
            Shape cutShape = null;
            Shape arrowShape = null;
            boolean txt = ShapeAttributeUtils.isTextAttrTypeExtended(shapeType, false, true);
            if (cs != null && cs.hasArrow()) {
                cutShape = getFinalShape(cs.getCutLine(this));
                arrowShape = getFinalShape(cs.getArrowShape());
            }
            if (!txt) {
                shape = getFinalShape();
            } else {
                shape = getFinalShape(cs.getShape());
                if (cs instanceof emo.graphics.shapes.Callout) {
                    if (!((emo.graphics.shapes.Callout) cs).hasTextBorder()) {
                        clipArea = new h();
                        clipArea.a(getFinalShape(getRectBounds(false)), false);
                    }
                    if (cutShape != null) {
                        if (clipArea == null) {
                            clipArea = new h();
                        }
                        clipArea.a(cutShape, false);
                    }
                    if (arrowShape != null) {
                        if (clipArea == null) {
                            clipArea = new h();
                        }
                        clipArea.a(arrowShape, false);
                    }
                }
            }

            boolean isEmpty = false;
            if (shape != null) {
                Rectangle2D rect = shape.getBounds2D();
                isEmpty = (rect.getX() == 0 && rect.getY() == 0 && rect.getWidth() == 0 && rect.getHeight() == 0);
                if (isEmpty) {
                    if (!txt) {
                        bounds.setRect(getFinalShape(getRectBounds(false)).getBounds2D());
                        showBoundsChanged = false;
                        // An all-zero shape box on a non-text object returns the plain object
                        // rectangle at once. Stroke, shadow, effects, text, animation paths and
                        // type 30 insets are all skipped.
                        return bounds;
                    } else {
                        bounds.setRect(clipArea != null ? clipArea.getBounds2D() : getFinalShape(getRectBounds(false)).getBounds2D());
                    }
                } else {
                    double scrW = rect.getWidth();
                    double scrH = rect.getHeight();
                    if (scrW == 0 || scrH == 0) {
                        if (scrW == 0) {
                            scrW = 1d;
                        }
                        if (scrH == 0) {
                            scrH = 1d;
                        }
                        // A zero width or height is raised to 1 so a straight horizontal or
                        // vertical line still has area; a 100 by 0 box becomes 100 by 1. This
                        // edits the rectangle returned by getBounds2D, not the shape.
                        rect.setFrame(rect.getX(), rect.getY(), scrW, scrH);
                    }
                    bounds.setRect(rect);
                }
                if (clipArea != null && (!isEmpty)) {
                    bounds.add(clipArea.getBounds2D());
                }
            }

            int objType = getShapeType();
            // Type 19, or a shape whose origin is off zero, also takes in the full object
            // rectangle, so the result covers at least that rectangle.
            if (objType == 19 || (cs != null && (cs.getOriginX() != 0 || cs.getOriginY() != 0))) {
                bounds.add(getFinalShape(getRectBounds(false)).getBounds2D());
            }

            double lineWidth = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line);
            // The radius is scaled by 4/3, so 3 becomes 4. For pictures, a value below 1.5 becomes
            // one unit converted to pixels; otherwise it doubles plus one, so 4 becomes 9.
            lineWidth = (float) lineWidth * 4.0F / 3.0F;
            if (getDataByPointer() instanceof emo.commonobj.Picture) {
                lineWidth = lineWidth < 1.5 ? emo.commonkit.Units.toPixels(emo.main.MainTool.getContext(), 1.0F) : lineWidth * 2 + 1;
            }
            // The stroke margin is kept only when isGradientFill reports true; otherwise no
            // stroke-based bounds are added below.
            if (!FillPaintKit.isGradientFill(shareLib, getFillAttRow(), sharedAttr_lineOther)) {
                lineWidth = 0;
            }
            BasicStroke wideStroke = null;
            // Widths of 2 or less add no stroke outline.
            if (lineWidth > 2) {
                wideStroke = new BasicStroke((float) lineWidth);
            }
            if (!txt) {
                if (cutShape != null) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(cutShape) : cutShape).getBounds2D());
                }
                if (arrowShape != null && !arrowShape.getBounds().equals(ShapeAttributeUtils.EMPTY_RECT)) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(arrowShape) : arrowShape).getBounds2D());
                }
            } else {
                if (clipArea != null) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(clipArea) : clipArea).getBounds2D());
                }
            }
            int shadowLen = CharAttrHelper.getSize(shareLib, getShadowAttRow(), sharedAttr_shadow);
            if (emo.graphics.function.PathUtil.isShadowVisibleAt(this, shadowLen)) {
                Shape[] shapeSlice = null;
                // Shadow parts come from the shape only when its box is non-empty; the text clip
                // area is sliced separately below.
                if (!isEmpty) {
                    shapeSlice = ShapeDrawer.getInstance().getShapeParts(this, shape);
                }
                if (shapeSlice != null) {
                    for (int i = 0; i < shapeSlice.length; i++) {
                        bounds.add(shapeSlice[i].getBounds2D());
                        if (wideStroke != null) {
                            bounds.add(wideStroke.createStrokedShape(shapeSlice[i]).getBounds2D());
                        }
                    }
                }
                if (clipArea != null) {
                    shapeSlice = ShapeDrawer.getInstance().getShapeParts(this, !(clipArea instanceof h) ? new h(clipArea) : clipArea);
                    if (shapeSlice != null) {
                        for (int i = 0; i < shapeSlice.length; i++) {
                            bounds.add(shapeSlice[i].getBounds2D());
                            if (wideStroke != null) {
                                bounds.add(wideStroke.createStrokedShape(shapeSlice[i]).getBounds2D());
                            }
                        }
                    }
                }
            }

            uo = addEnhancedEffectBounds(shape, this, mode, bounds);

            // addEnhancedEffectBounds returns the rectangle it is given when that is non-null, so
            // uo is bounds here. The stroke outline is added after the effects, so glow and shadow
            // are measured from the unstroked shape.
            if (wideStroke != null) {
                //获取外形之后再增加外环边界
                try {
                    // A failure while stroking leaves bounds as already gathered.
                    if (shape != null && (!isEmpty)) {
                        uo.add(wideStroke.createStrokedShape(shape).getBounds2D());
                    }
                } catch (Exception x) {
                }
            }
        }
        showBoundsChanged = false;
        final int temp = mode;
        // Mode 5 never adds text, and mode 2 adds text only while editing. Mode 6 skips glow,
        // shadow and reflection, and only modes below 4 add animation paths.
        if (temp != 5) {
            Rectangle2D allbound = null;
            if (isEditing()) {
                allbound = getTextSize();
                bounds.add(allbound);
            } else if (temp != 2 && emo.commonkit.ShapeHelper.hasTextContent(this) && getDataByPointer() != null) {
                Shape s = getRealTextSize();
                if (s != null) {
                    allbound = s.getBounds2D();
                    bounds.add(allbound);
                }
            }
        }

        // Grouped objects and type 13 never add animation path bounds.
        if (mode < 4 && getGroup() == null && getObjectType() != 13) {
            // 添加动画路径边框
            ShapeObject obj;
            int[] paths = getAnimationPathByPointer();
            if (paths != null) {
                for (int i = paths.length - 1; i >= 0; i--) {
                    obj = getAnimationPath(paths[i]);
                    if (obj != null) {
                        // Each path is measured with the same mode; the reverse order does not
                        // change the union.
                        bounds.add(obj.getShowBounds(mode));
                    }
                }
            }
        }

        if (getObjectType() == 30) {
            //获取外边距
            float inletLeft = getLeftOuterInset() * emo.commonkit.Units.scale;
            float inletRight = getRightOuterInset() * emo.commonkit.Units.scale;
            float inletTop = getTopOuterInset() * emo.commonkit.Units.scale;
            float inletBottom = getBottomOuterInset() * emo.commonkit.Units.scale;

            //按外边距扩大边界
            bounds.a -= inletLeft;
            bounds.b -= inletTop;
            // Insets are scaled first. With left 2 and right 3 at scale 1, a drops by 2 and c
            // grows by 5.
            bounds.c += inletRight + inletLeft;
            bounds.d += inletBottom + inletTop;
        }

        return bounds;
    }

    /**
     * Unions glow, shadow and reflection bounds into outRect and returns it; a new rectangle is
     * made only when outRect is null. Mode 6 adds none of the three.
     */
    private static Rectangle2D.b_2 addEnhancedEffectBounds(Shape shape, SolidObject shapeObj, int mode, Rectangle2D.b_2 outRect) {
        Rectangle2D.b_2 bounds;
        if (outRect == null) {
            bounds = new Rectangle2D.b_2();
        } else {
            bounds = outRect;
        }
        SharedAttrLib atts = shapeObj.getShareAttLib();
        //反射和发光的对象边界信息和文字无关
        Shape reflectionPath = shape;
        int row = shapeObj.getShineAttRow();
        int lib = shapeObj.getShineAttLib();

        if (ParagraphAttrHelper.getWeight(atts, row, lib) == 1 && (mode != 6)) {
            //发光
            int tran = ParagraphAttrHelper.getOpacity(atts, row, lib);
            float w = ParagraphAttrHelper.getShift(atts, row, lib) * emo.commonkit.Units.scale;
            // Glow needs a shift above 1 and an opacity value other than 100. The stroke is twice
            // the shift because a stroke spreads half its width to each side, so a shift of 5
            // grows every edge by 5.
            if (w > 1 && tran != 100) {
                reflectionPath = new BasicStroke(w * 2).createStrokedShape(shape);
                bounds.add(reflectionPath.getBounds2D());
            }
        }
        int ri = shapeObj.getShadowAttRow();
        int li = shapeObj.getShadowAttLib();
        EffectTransformer transform = null;
        int type = CharAttrHelper.getVariant(atts, ri, li);
        if (type == 1 && mode != 6) {
            int prmode = CharAttrHelper.getMode(atts, ri, li);
            Color shColor = CharAttrHelper.getCharColor(atts, ri, li);
            int trans = CharAttrHelper.getKerning(atts, ri, li);
            float size = CharAttrHelper.getPitch(atts, ri, li);
            float Shx = CharAttrHelper.getTilt(atts, ri, li);
            float Shy = CharAttrHelper.getSkew(atts, ri, li);
            float ox = CharAttrHelper.getSlant(atts, ri, li);
            float oy = CharAttrHelper.getPadding(atts, ri, li);
            float blur = CharAttrHelper.getMargin(atts, ri, li);
            float angle = CharAttrHelper.getGutter(atts, ri, li) * emo.commonkit.Units.scale;
            transform = new EffectTransformer();
            transform.setShadow(type, prmode, shColor, trans, size, Shx, Shy, ox, angle, oy, blur * emo.commonkit.Units.scale);
            AffineTransform at = transform.getShadowTransform(reflectionPath, true);
            if (at != null) {
                Rectangle2D r = at.createTransformedShape(reflectionPath).getBounds2D();
                // 发光或阴影时图片边框会扩大
                double x = r.getMinX();
                double y = r.getMinY();
                double w = r.getWidth();
                double h = r.getHeight();
                // The scaled gutter widens the shadow box by half on each side. A gutter of 4
                // moves x and y out by 2 and grows width and height by 4.
                r.setFrame(x - angle / 2, y - angle / 2, w + angle, h + angle);
                bounds.add(r);
            }
        }

        row = shapeObj.getReflectAttRow();
        lib = shapeObj.getReflectAttLib();
        type = ParagraphAttrHelper.getKind(atts, row, lib);
        if (type == 1 && mode != 6) {
            int dir = ParagraphAttrHelper.getSpacingMode(atts, row, lib);
            float startAlpha = ParagraphAttrHelper.getLineSpacing(atts, row, lib);
            float startPos = ParagraphAttrHelper.getScale(atts, row, lib) * emo.commonkit.Units.scale;
            float endPos = ParagraphAttrHelper.getOffset(atts, row, lib) * emo.commonkit.Units.scale;
            // One transformer is shared, so a shadow set above stays configured when the
            // reflection is set.
            if (transform == null) {
                transform = new EffectTransformer();
            }
            transform.setReflection(type, dir, startAlpha, startPos, endPos);

            AffineTransform reflectAt = transform.getReflectionTransform(reflectionPath, true);
            bounds.add(reflectAt.createTransformedShape(reflectionPath).getBounds2D());

        }

        return bounds;

    }

    /**
     * 单元对象相对地址设置
     */
    private void adjustRelativePos(Point2D locationPoint2) {
        // Only type 21 records a relative position.
        if (getObjectType() == 21) {
            if (relativePos == null) {
                relativePos = new double[2];
            }
            int pos = AttrUtil.getAttrValue(others, 32695);
            if (locationPoint2 != null) {
                relativePos[0] = locationPoint2.getX() / emo.commonkit.Units.scale;// 记录单位为pt
                relativePos[1] = locationPoint2.getY() / emo.commonkit.Units.scale;
            } else {
                relativePos[0] = 0;
                relativePos[1] = 0;
            }
            // A zero offset, including one from a null point, drops any stored sheet entry and
            // sets attribute 32695 to -1. Otherwise the existing entry is updated, or a new one is
            // created and its index stored.
            if (relativePos[0] == 0 && relativePos[1] == 0) {
                if (AttrUtil.isValidIndex(pos) && pos != -1) {
                    cellObjectSheet.modifyCellObject(46, pos, null);
                }
                others = AttrUtil.setAttrValue(others, 32695, -1, false);
            } else {
                if (AttrUtil.isValidIndex(pos) && pos != -1) {
                    cellObjectSheet.modifyCellObject(46, pos, relativePos);
                } else {
                    pos = cellObjectSheet.setCellObject(46, relativePos);
                    others = AttrUtil.setAttrValue(others, 32695, pos, false);
                }
            }
        }
    }

    /**
     * 把对象的位置同步到形状中
     */
    private synchronized void changeData(boolean mode) {
        // The shape must be non-null. The target corner is posX and y offset by locationPoint.
        boolean bool_resize = false;
        float x_;
        float y_;
        if (locationPoint != null) {
            x_ = (float) (posX + locationPoint.getX());
            y_ = (float) (y + locationPoint.getY());
        } else {
            x_ = (float) posX;
            y_ = (float) y;
        }
        BaseShape cs = getShapeByPointer();
        float x1 = cs.getStartX();
        float x2 = cs.getEndX();
        float y1 = cs.getStartY();
        float y2 = cs.getEndY();
        // Taking the smaller of start and end gives the top-left corner even for a reversed shape.
        // The move is target minus corner, so a target of 50 and a corner of 30 move by 20.
        x1 = x1 < x2 ? x1 : x2;
        y1 = y1 < y2 ? y1 : y2;
        bool_resize = isResize;
        // isResize is forced on for the move and restored before returning, so the caller's value
        // survives.
        isResize = true;
        if (isFirst && mode) {
            // 文档是否由4.1.18版本保存
            String ver;
            // saveVersion is 1 only when every link in the chain is non-null and the version
            // starts with "4.1.18"; any missing link gives 0.
            int saveVersion = (cellObjectSheet != null && cellObjectSheet.getParent() != null
                    && cellObjectSheet.getParent().getMainSave() != null
                    && (ver = cellObjectSheet.getParent().getMainSave().getVersion()) != null
                    && ver.startsWith("4.1.18")) ? 1 : 0;
            if (!fcNeedBool) {
                // Groups without a relative position whose locationPoint is at or below 0.001 on
                // both axes move only the shape. Otherwise, other saves move the whole object and
                // that version moves only the shape.
                if (this.isGroup() || (this.getObjectType() == 21 && this.relativePos != null)) {
                    if (this.relativePos == null
                            && this.locationPoint != null && this.locationPoint.getX() <= 0.001 && this.locationPoint.getY() <= 0.001) {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    } else if (saveVersion == 0) {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    } else {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    }
                } else {
                    float x_delta = x_ - x1;
                    float y_delta = y_ - y1;
                    cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                }
            } else {
                float x_delta = x_ - x1;
                float y_delta = y_ - y1;
                this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
            }
            // Only the first positioning with mode set reports shape change 0.
            setShapeChanged(0);
            isFirst = false;
        } else {
            // Any later call moves the whole object and sets change flag 0x02 on a WordArt layout.
            isFirst = false;
            float x_delta = x_ - x1;
            float y_delta = y_ - y1;
            this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
            if (getShapeByPointer() instanceof emo.graphics.wordart.WordArt) {
                ((emo.graphics.wordart.WordArt) getShapeByPointer()).getLayout().setChangeFlag(0x02);
            }
        }
        isResize = bool_resize;
        emo.graphics.function.AbsorbPointHelper.markPointChanged(this, true);
    }

    /**
     * 根据形状的起止点更新对象的位置和宽高
     */
    private void changeParentPos(boolean useChild) {
        // The shape must be non-null. sx and sy are read before posX and y change, so children can
        // move by the difference.
        BaseShape cs = getShapeByPointer();

        float x1 = cs.getStartX();
        float y1 = cs.getStartY();
        float x2 = cs.getEndX();
        float y2 = cs.getEndY();
        float sx = getX();
        float sy = getY();
        float posx = locationPoint != null ? (float) locationPoint.getX() : 0;
        float posy = locationPoint != null ? (float) locationPoint.getY() : 0;
        //posX、y存储的是相对父对象的位置
        float minX = x1 < x2 ? x1 : x2;
        float minY = y1 < y2 ? y1 : y2;
        posX = minX;
        y = minY;
        posX -= posx;
        // posX and y are relative to locationPoint, so a left edge at 120 with location x 100
        // gives posX 20.
        y -= posy;
        width = Math.abs(x2 - x1);
        height = Math.abs(y2 - y1);
        if (isResize) {
            //对位置坐标和宽高的交换问题的处理
            if (x1 > x2) {
                posX = posX + width;
                width = -width;
            }
            if (y1 > y2) {
                y = y + height;
                height = -height;
            }
        }
        // Flip state follows the signed start-to-end deltas whether or not resizing.
        setFlipState(x2 - x1, y2 - y1);
        // Children of type 21 objects shift by how far getX and getY moved.
        if (useChild && getObjectType() == 21) {
            ShapeObject[] childs = getDirectChild();
            if (childs != null) {
                sx = getX() - sx;
                sy = getY() - sy;
                for (int i = childs.length - 1; i >= 0; i--) {
                    childs[i].moveByValue(sx, sy, sx, sy, 0);
                }
            }
        }
        setShapeChanged(2);
    }

    /**
     * 相对于父对象的Y坐标
     */
    protected float y;

    /**
     * 将存储的百分比点坐标转换为实际坐标，
     * 结果的前两项为外接矩形的左上角和右下角
     */
    private Point2D.b_2[] changePointToReal(float[] points) {
        // points holds x,y percentage pairs of the object box and must have even length. Slots 0
        // and 1 of the result hold the min and max corners.
        float x = getX();
        float y = getY();
        float w = getX2() - getX();
        float h = getY2() - getY();
        // This is one percent of the box; with width 200, a stored 50 lands 100 from the left.
        w /= 100f;
        h /= 100f;
        int len = points.length;
        surPoint = new Point2D.b_2[len / 2 + 2];
        int shapeX = Integer.MAX_VALUE;
        int shapeY = Integer.MAX_VALUE;
        int shapeX2 = Integer.MIN_VALUE;
        int shapeY2 = Integer.MIN_VALUE;
        int index = 2;

        Point2D p_ = getFinalCenterPoint(1.0, 1., null);
        boolean h_flip = isHorizontalFlip();
        boolean v_flip = isVerticalFlip();
        double rad = getTotalAngle() * Math.PI / 180;
        float pcx = (float) p_.getX() - x;
        float pcy = (float) p_.getY() - y;
        for (int i = 0; i < len; i += 2) {
            float x_ = points[i] * (w) - pcx;
            float y_ = points[i + 1] * (h) - pcy;
            // Flip applies about the center before rotating by the total angle in degrees.
            if (h_flip) {
                x_ = -x_;
            }
            if (v_flip) {
                y_ = -y_;
            }
            double cos_ = Math.cos(rad);
            double sin_ = Math.sin(rad);
            float ry = (float) (x_ * sin_ + y_ * cos_);
            float rx = (float) (x_ * cos_ - y_ * sin_);
            rx += p_.getX();
            ry += p_.getY();
            // Corners come from int-truncated coordinates while the points keep float precision.
            // With no points, both corners keep the Integer MAX and MIN values.
            if (shapeX >= (int) rx) {
                shapeX = (int) rx;
            }
            if (shapeY >= (int) ry) {
                shapeY = (int) ry;
            }
            if (shapeX2 <= (int) rx) {
                shapeX2 = (int) rx;
            }
            if (shapeY2 <= (int) ry) {
                shapeY2 = (int) ry;
            }
            surPoint[index] = new Point2D.b_2(rx, ry);

            index++;
        }
        surPoint[0] = new Point2D.b_2(shapeX, shapeY);
        surPoint[1] = new Point2D.b_2(shapeX2, shapeY2);
        // Replaces the cached surPoint array and clears recalPoint.
        recalPoint = false;
        return surPoint;
    }

    /**
     * 将实际点坐标转换为存储用的百分比坐标并保存
     */
    private void changePointToStandard(Point2D.b_2[] p) {
        // This undoes changePointToReal. Slots 0 and 1 are skipped, so p needs at least two
        // entries, and p itself becomes surPoint.
        if (p == null) {
            return;
        }
        surPoint = p;
        int len = p.length;

        double rad = getTotalAngle() * Math.PI / 180;
        float[] points = new float[len * 2 - 4];
        int column = 2;
        Point2D p_ = getFinalCenterPoint(1.0, 1., null);
        boolean h_flip = isHorizontalFlip();
        boolean v_flip = isVerticalFlip();

        float width = (getX2() - getX()) / 100;
        float height = (getY2() - getY()) / 100;
        float x = getX();
        float y = getY();
        for (int i = 0; i < points.length; i += 2) {

            double x_ = surPoint[column].a - p_.getX();
            double y_ = surPoint[column].b - p_.getY();
            column++;
            double cos_ = Math.cos(rad);
            double sin_ = Math.sin(rad);
            // Rotating by minus the total angle and then flipping reverses the forward
            // flip-then-rotate order.
            points[i] = (float) (x_ * cos_ + y_ * sin_);
            points[i + 1] = (float) (y_ * cos_ - x_ * sin_);
            if (h_flip) {
                points[i] = -points[i];
            }
            if (v_flip) {
                points[i + 1] = -points[i + 1];
            }

            // A point 100 from the left of a 200-wide box stores 50.
            points[i] = (float) (points[i] + p_.getX() - x) / width;
            points[i + 1] = (float) (points[i + 1] + p_.getY() - y) / height;
        }
        setSurroundPointsXByPointer(points);
        setRecalPath(false);
        recalPoint = false;
    }
}
