package emo.graphics.objects;

import emo.graphics.objects.StrokeStyleUtil;
import app.editor.EditorController;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.c_2;
import com.android.java.awt.j;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.function.GraphicsContext;
import emo.graphics.function.OrganizationLayout;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.HandleUtil;
import emo.graphics.shapes.line.Line;
import emo.dialog.texture.ArrowShapes;
import emo.ebeans.Theme;
import emo.ofd.control.OFDGraphicsUtil;
import emo.simpletext.control.TextControl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 图形图元对象
 */
public class SolidObject extends AbstractDoorsObject
        implements CellAttributeSet, java.util.Enumeration, ShapeObject, emo.doors.AttributedObject, Serializable {

    // 高度
    protected float height;
    protected int shapeType;
    // 宽度
    protected float width;
    // X坐标
    protected float posX;
    // Y坐标
    protected float y;

    protected static transient ArrayList list;
    transient public Point2D locationPoint;
    // 是否调整大小
    protected transient boolean isResize;

    protected transient boolean isObjectResize;

    /**
     * widths and scales are parallel arrays holding one entry per stroke of a multi-line border.
     */
    protected transient float[] widths;
    protected transient float[] scales;

    // 是否设置行高行宽
    protected transient boolean setRC = false;
    protected transient GraphicsContext drawer;

    private transient boolean enableCacheDrawing;

    protected transient SharedAttrLib shareLib;

    //临时颜色
    protected transient Color tempFillColor;
    private static transient GeneralPath gp;
    private static transient GeneralPath tempGP;
    protected transient Color lineColor;
    transient boolean isUndo;
    private transient boolean isOutline;

    transient double oldW;

    transient double oldH;

    transient boolean isOpen;

    transient boolean changeContent;

    transient Object parentObject;
    protected void drawSpecialBorder(Graphics2D g,
                                     Shape gp,
                                     c_2 stroke,
                                     int num,
                                     BaseShape shape,
                                     double sx,
                                     double sy,
                                     Point2D fy,
                                     boolean isPrinter) {
        Object oldHint = null;
        boolean isChange = false;

        if (((ShapeHelper.isBaseObjectType(shapeType) && ((Line) getShapeByPointer()).getIndexList().length == 2)) || ShapeAttributeUtils.isCellType(shapeType)) {
            BaseShape baseShape = getShapeByPointer();
            if (baseShape.getStartX() == baseShape.getEndX() ||
                    baseShape.getStartY() == baseShape.getEndY()) {
                // The hint is switched only for horizontal or vertical lines, and restored at the
                // end only when isChange is set.
                oldHint = g.getRenderingHint(RenderingHints.b);
                g.setRenderingHint(RenderingHints.b, RenderingHints.d_4);
                isChange = true;
            }

            // 保存旧的形变
            AffineTransform oldAf = g.getTransform();
            Rectangle rect = gp.getBounds();
            int w = rect.width;
            int h = rect.height;
            double wh = Math.sqrt(w * w + h * h);

            beginResize();
            // This is the slope from the bounds re-read around the resize pair. A vertical line
            // gives an infinite ratio, and atan then returns pi/2.
            double xx = (getY() - getY2()) / (getX() - getX2());
            endResize(null);
            double jiao = Math.atan(xx);
            // A negative slope is moved into the upper half-turn, so jiao always lies in [0, pi)
            // before the view rotation is added.
            if (xx < 0) {
                jiao = Math.PI + jiao;
            }
            double anglei = (jiao * 180.0 / Math.PI + getViewRotateAngle()) % (360);
            int join = BorderAttrHelper.getJoinStyle(shareLib, getLineAttRow(), getPaintLineLib());
            // -1 means the line attributes give no join style, so the shape's own style is used.
            if (join == -1) {
                join = getShapeByPointer().getJoinStyle();
            }
            for (int i = 0; i < widths.length; i++) {
                c_2 s = ArrowShapes.createStroke(num, widths[i], join, BorderAttrHelper.getCapStyle(shareLib, getLineAttRow(), getLineAttLib()));

                StrokeStyleUtil.applyStrokeStyle(num + 100, s, g);

                // The offset of length |scales[i]| is split along the diagonal. For w = 30, h = 40
                // (wh = 50) and a scale of 10, this gives y1 = 8 and x1 = 6.
                double y1 = Math.abs(scales[i] * h / wh);
                double x1 = Math.abs(scales[i] * w / wh);

                double y2 = 0;
                double x2 = 0;
                double dd = 0;

                // Only the first stroke (against the second) and the third (against the second)
                // get a neighbour. Every other stroke, and a single stroke, gets NaN, which skips
                // the pixel nudge below and stays NaN when negated.
                if (i == 0 && widths.length > 1) {
                    y2 = Math.abs(scales[i + 1] * h / wh);
                    x2 = Math.abs(scales[i + 1] * w / wh);
                    dd = widths[i + 1];
                } else if (i == 2) {
                    y2 = Math.abs(scales[i - 1] * h / wh);
                    x2 = Math.abs(scales[i - 1] * w / wh);
                    dd = widths[i - 1];
                } else {
                    y2 = x2 = Double.NaN;
                }

                // In the second and fourth quadrants the vertical component flips so the offset
                // stays on the same side of the line. Java's % keeps the sign, so a negative angle
                // sum matches neither range.
                if ((anglei >= 90 && anglei < 180) || (anglei >= 270 && anglei < 360)) {
                    y1 = -y1;
                    y2 = -y2;
                }

                // A negative scale puts the stroke on the other side of the line.
                if (scales[i] < 0) {
                    y1 = -y1;
                    x1 = -x1;
                    y2 = -y2;
                    x2 = -x2;
                }

                if (!Double.isNaN(y2)) {
                    double value1 = oldAf.getTranslateX() + y1;
                    double value2 = oldAf.getTranslateX() + y2;
                    // When this stroke and its neighbour would land within their combined widths
                    // of each other after rounding to whole pixels, this stroke is pushed one more
                    // pixel outward so they stay apart. For example, y1 = 2.4 and y2 = 0.6 round
                    // to 2 and 1; a gap of 1 is at most widths 1 + 1, so y1 becomes 3.4.
                    if (Math.abs(y1) >= 1 && Math.abs(Math.round(value1) - Math.round(value2)) <= Math.round(widths[i] + dd)) {
                        if (y1 >= 0) {
                            y1 += 1;
                        } else {
                            y1 -= 1;
                        }
                    }
                }

                if (!Double.isNaN(x2)) {
                    double value1 = oldAf.getTranslateY() - x1;
                    double value2 = oldAf.getTranslateY() - x2;
                    if (Math.abs(x1) >= 1 && Math.abs(Math.round(value1) - Math.round(value2)) <= Math.round(widths[i] + dd)) {
                        if (x1 >= 0) {
                            x1 += 1;
                        } else {
                            x1 -= 1;
                        }
                    }
                }
                // The offset (y1, -x1) is perpendicular to the bounds diagonal (w, h), since w*y1
                // - h*x1 = 0. The transform is reset at the end of each pass so offsets never add
                // up.
                g.translate(y1, -x1);
                if (!isPrinter) {
                    g.draw(gp);
                } else {
                    printBorder(g, s, gp, g.getPaint());
                }

                g.setTransform(oldAf);
            }
        } else if (shapeType == 3 || shapeType == 120) {
            for (int i = 0; i < widths.length; i++) {
                c_2 s = ArrowShapes.createStroke(num, widths[i]);

                StrokeStyleUtil.applyStrokeStyle(num + 100, s, g);

                // The scale is in device units, so it is divided by sx. The outline grows by
                // offset on each side. For example, a scale of 4 with sx = 2 gives an offset of 2,
                // and width and height each grow by 4.
                float offset = (float) (scales[i] / sx);
                Shape sp = HandleUtil.getInstance().createPaths(shape, shape.getPath(), getX() - offset, getY() - offset,
                        width + offset * 2, height + offset * 2, null)[0].toShape();

                gp = ShapeHelper.transformShape(getFinalShape(sp), sx, sy, fy);
                if (!isPrinter) {
                    g.draw(gp);
                } else {
                    printBorder(g, s, gp, g.getPaint());
                }
            }
        } else if (shapeType == 125) {
            int offsetNum = widths.length;

            // list is a static buffer shared by all instances. It must be cleared after each
            // flatten or the next call reads stale segment types.
            shape.primalArray = PathUtil.flattenPath(gp, shape.primalArray, list);
            list.clear();
            shape.scaleArray = PathUtil.computeSmoothCurve(shape.primalArray, shape.scaleArray, BaseShape.temp, scales[0], gp);
            // 最外侧线条的偏移点
            float[] outerArray = PathUtil.computeSmoothCurve(shape.primalArray, null, BaseShape.temp, scales[offsetNum - 1], gp);


            for (int i = 0; i < offsetNum; i++) {
                c_2 s = ArrowShapes.createStroke(num, widths[i]);

                StrokeStyleUtil.applyStrokeStyle(num + 100, s, g);

                if (tempGP == null) {
                    tempGP = new GeneralPath();
                } else {
                    tempGP.reset();
                }
                // The first stroke joins the first two points of the innermost offset with the
                // last two of the outermost, and the last stroke does the reverse. Middle strokes
                // use the unshifted points. At least four points (eight floats) are needed.
                if (i == 0) {
                    tempGP.moveTo(shape.scaleArray[0], shape.scaleArray[1]);
                    tempGP.lineTo(shape.scaleArray[2], shape.scaleArray[3]);
                    tempGP.lineTo(outerArray[4], outerArray[5]);
                    tempGP.lineTo(outerArray[6], outerArray[7]);
                } else if (i == (offsetNum - 1)) {
                    tempGP.moveTo(outerArray[0], outerArray[1]);
                    tempGP.lineTo(outerArray[2], outerArray[3]);
                    tempGP.lineTo(shape.scaleArray[4], shape.scaleArray[5]);
                    tempGP.lineTo(shape.scaleArray[6], shape.scaleArray[7]);
                } else {
                    tempGP.moveTo(shape.primalArray[0], shape.primalArray[1]);
                    tempGP.lineTo(shape.primalArray[2], shape.primalArray[3]);
                    tempGP.lineTo(shape.primalArray[4], shape.primalArray[5]);
                    tempGP.lineTo(shape.primalArray[6], shape.primalArray[7]);
                }
                tempGP.closePath();
                if (!isPrinter) {
                    g.draw(tempGP);
                } else {
                    printBorder(g, s, tempGP, g.getPaint());
                }
            }
        } else {
            boolean flag = getViewRotateAngle() % 90 == 0;
            if ((flag) && (shapeType == 1 || shapeType == 109 || shapeType == 202)) {
                oldHint = g.getRenderingHint(RenderingHints.b);
                g.setRenderingHint(RenderingHints.b, RenderingHints.d_4);
                isChange = true;
            }

            shape.primalArray = PathUtil.flattenPath(gp, shape.primalArray, list);
            int len = list.size();
            // The type array is reused when the segment count is unchanged.
            if (shape.primalTypes == null || shape.primalTypes.length != len) {
                shape.primalTypes = new int[len];
            }
            for (int j = 0; j < len; j++) {
                shape.primalTypes[j] = (Integer) list.get(j);
            }
            list.clear();

            // The static paths are reused across calls and instances instead of being allocated
            // per draw, so their contents are only valid until the next draw.
            if (SolidObject.gp == null) {
                SolidObject.gp = new GeneralPath();
            } else {
                SolidObject.gp.reset();
            }
            GeneralPath main = SolidObject.gp;
            PathUtil.buildPath(main, shape.primalArray, shape.primalTypes);
            SolidObject.gp = main;

            for (int i = 0; i < widths.length; i++) {
                shape.scaleArray = PathUtil.computeSmoothCurve(shape.primalArray, shape.scaleArray, BaseShape.temp, scales[i], SolidObject.gp);
                // For an arc, the first and last offset points are replaced by tangent points at
                // the same offset.
                if (shapeType == 19) {
                    Arc arc = (Arc) shape;
                    float[] array = shape.primalArray;
                    int areaLen = array.length;
                    PathUtil.getArcTangentPoint(arc, array[0], array[1], scales[i], BaseShape.temp);
                    shape.scaleArray[0] = BaseShape.temp[0];
                    shape.scaleArray[1] = BaseShape.temp[1];

                    PathUtil.getArcTangentPoint(arc, array[areaLen - 2], array[areaLen - 1], scales[i], BaseShape.temp);
                    shape.scaleArray[areaLen - 2] = BaseShape.temp[0];
                    shape.scaleArray[areaLen - 1] = BaseShape.temp[1];
                }

                c_2 s = ArrowShapes.createStroke(num, widths[i]);

                StrokeStyleUtil.applyStrokeStyle(num + 100, s, g);

                if (tempGP == null) {
                    tempGP = new GeneralPath();
                } else {
                    tempGP.reset();
                }
                int p = 0;
                // Each segment type consumes its own number of coordinates: move and line take 2,
                // quad takes 4, cubic takes 6, and any other type consumes none.
                for (int j = 0; j < len; j++) {
                    if (shape.primalTypes[j] == 0) {
                        tempGP.moveTo(shape.scaleArray[p], shape.scaleArray[p + 1]);
                        p += 2;
                    } else if (shape.primalTypes[j] == 1) {
                        tempGP.lineTo(shape.scaleArray[p], shape.scaleArray[p + 1]);
                        p += 2;
                    } else if (shape.primalTypes[j] == 2) {
                        tempGP.quadTo(shape.scaleArray[p], shape.scaleArray[p + 1], shape.scaleArray[p + 2], shape.scaleArray[p + 3]);
                        p += 4;
                    } else if (shape.primalTypes[j] == 3) {
                        tempGP.curveTo(shape.scaleArray[p], shape.scaleArray[p + 1], shape.scaleArray[p + 2], shape.scaleArray[p + 3], shape.scaleArray[p + 4], shape.scaleArray[p + 5]);
                        p += 6;
                    }
                }
                Shape trans = null;
                // Closed shapes are drawn as built. Arcs stay open and go through transformShape
                // before drawing. The continue skips printBorder when drawing to screen.
                if (shapeType != 19) {
                    tempGP.closePath();
                    if (!isPrinter) {
                        g.draw(tempGP);
                        continue;
                    } else {
                        trans = tempGP;
                    }
                } else {
                    trans = ShapeHelper.transformShape(getFinalShape(tempGP), sx, sy, fy);
                    if (!isPrinter) {
                        g.draw(trans);
                        continue;
                    }
                }
                printBorder(g, s, trans, g.getPaint());
            }
        }
        if (isChange) {
            g.setRenderingHint(RenderingHints.b, oldHint);
        }
    }

    @Override
    public void enableCachDrawing(boolean enable) {
        enableCacheDrawing = enable;
    }


    public void endResize() {
        endResize(null);
    }

    @Override
    public void endResize(EditorController controller) {
        // 调整大小方法
        if (isResize) {
            isResize = false;
            BaseShape shape = getShapeByPointer();

            shape.setCacheCenter(false);
            posX = shape.getStartX();
            y = shape.getStartY();
            float x2 = shape.getEndX();
            float y2 = shape.getEndY();
            width = x2 - posX;
            height = y2 - y;

            // The flip state takes the signed size before it is normalised, so a drag from end to
            // start is recorded as a flip.
            setFlipState(width, height);

            // This normalises to a positive size. A start of 50 and an end of 20 give width -30,
            // which becomes posX 20 and width 30.
            if (width < 0) {
                posX += width;
                width = -width;
            }
            if (height < 0) {
                y += height;
                height = -height;
            }

            // A null locationPoint means no offset.
            float offsetX = locationPoint != null ? (float) locationPoint.getX() : 0;
            float offsetY = locationPoint != null ? (float) locationPoint.getY() : 0;


            posX -= offsetX;
            y -= offsetY;

            // Type 20 with a parent is stored relative to the parent's centre, and the shape is
            // moved by the same amount so the two agree.
            if (getObjectType() == 20) {
                ShapeObject sdo = (ShapeObject) getParentObject();
                if (sdo != null) {
                    Point2D center = sdo.getFinalCenterPoint(1, 1, null);
                    posX -= center.getX();
                    y -= center.getY();
                    getShapeByPointer().moveByValue(-(float) center.getX(), -(float) center.getY(), -(float) center.getX(), -(float) center.getY(), 0);
                }
            }
            if (!(TextAttrUtil.isFixedTextSize(shareLib, getTextAttRow(), getTextAttLib()))) {
                setTextSize(null);
            }
            // The text is rescaled against the size saved before the resize.
            if ((changeContent || isUndo()) && !isOpen && !isFCReadFlag() && (getNodeType() != 0) && !ShapeAttributeUtils.isShapeTypeOf(getShapeType())) {
                if (oldW != width || oldH != height) {
                    OrganizationLayout.adjustTextScale(this, (float) (oldW / Units.unit), (float) (oldH / Units.unit), width / Units.unit, height / Units.unit);
                }
            }
            if (!isOpen) {
                float ow = width;
                float oh = height;
                // resetContentSize may change width and height again, so text is rescaled once
                // more against the size just before it.
                resetContentSize(controller);
                if ((changeContent || isUndo()) && !isOpen && !isFCReadFlag() && (getNodeType() != 0) && !ShapeAttributeUtils.isShapeTypeOf(getShapeType())) {
                    if (ow != width || oh != height) {
                        OrganizationLayout.adjustTextScale(this, ow / Units.unit, oh / Units.unit, width / Units.unit, height / Units.unit);
                    }
                }
            }
            // Cell anchors are refreshed only for row and column sized objects, and not while
            // reading a file.
            if (setRC && !isFCReadFlag()) {

                ShapeHandleUtil.updateCellAnchorsFromBook(this);
            }
            isObjectResize = false;

        }
    }

    @Override
    public void fillContainer(j target, double sx, double sy, Point2D originPoint, boolean contextChanged, int outlineMode, boolean isPrinter) {
        Graphics2D canvas = (Graphics2D) target;
        float printCoefficient;
        boolean usePrinterCoefficient;

        // 打印时按 72 dpi 与屏幕分辨率换算
        if (isPrinter && Theme.arrowSign != 1 && !OFDGraphicsUtil.isOfdFont(canvas)) {
            printCoefficient = 72.0f / TextControl.resolutions[0];
            usePrinterCoefficient = true;
        } else {
            printCoefficient = 1.0f;
            usePrinterCoefficient = false;
        }
        // The 3D path returns before the formattable and thumbnail checks below.
        if (PathUtil.hasThreeDEffect(this)) {
            if (drawer == null) {
                drawer = new GraphicsContext();
            }
            // A temporary fill colour takes priority over a temporary line colour. Both are
            // cleared after drawing, so they last for one paint only.
            if (tempFillColor != null) {
                drawer.setFillColor(tempFillColor);
            } else if (lineColor != null) {
                drawer.setLineColor(lineColor);
            }

            if (usePrinterCoefficient) {
                double inversePrintCoefficient = 1 / printCoefficient;
                canvas.scale(inversePrintCoefficient, inversePrintCoefficient);
                sx *= printCoefficient;
                sy *= printCoefficient;
                if (originPoint != null) {
                    // The origin is copied so the caller's point is not changed.
                    Point2D point = new Point2D.a();
                    point.setLocation(originPoint);
                    point.setLocation(point.getX() * printCoefficient, point.getY() * printCoefficient);
                    originPoint = point;
                }
                // An outline object always draws with outline mode 0.
                ShapeDrawer.drawScaled(target, this, drawer, sx, sy, originPoint, contextChanged, isOutline ? 0 : outlineMode, isPrinter);
                canvas.scale(printCoefficient, printCoefficient);
            } else {
                ShapeDrawer.drawScaled(target, this, drawer, sx, sy, originPoint, contextChanged, isOutline ? 0 : outlineMode, isPrinter);
            }
            tempFillColor = null;
            lineColor = null;

            return;
        }

        if (!ShapeFunctions.isFormattable(this)) {
            return;
        }

        if (PGRenderUtils.isGeneratingThumbnail()) {
            int type = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
            // Thumbnails skip fill types 1 and 3 entirely.
            if (type == 1 || type == 3) {
                return;
            }
        }

        if (usePrinterCoefficient) {
            double inversePrintCoefficient = 1 / printCoefficient;
            canvas.scale(inversePrintCoefficient, inversePrintCoefficient);
            sx *= printCoefficient;
            sy *= printCoefficient;
            if (originPoint != null) {
                Point2D point = new Point2D.a();
                point.setLocation(originPoint);
                point.setLocation(point.getX() * printCoefficient, point.getY() * printCoefficient);
                originPoint = point;
            }
            fillVariegateShape(canvas, sx, sy, originPoint, contextChanged, outlineMode, isPrinter);
            canvas.scale(printCoefficient, printCoefficient);
        } else {
            fillVariegateShape(canvas, sx, sy, originPoint, contextChanged, outlineMode, isPrinter);
        }
    }

    protected void fillVariegateShape(Graphics2D canvas, double sx, double sy, Point2D originPt, boolean contextChanged, int outlineMode, boolean isPrint) {
        fillVariegateShape(canvas, sx, sy, originPt, contextChanged, outlineMode, isPrint, null, null);
    }


}
