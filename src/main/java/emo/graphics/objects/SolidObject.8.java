package emo.graphics.objects;

import app.editor.ShapeObject;
import app.render.ShapeRenderer;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.ColorEffectUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonobj.Picture;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.ArrowShapes;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.SharedAttrLib;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Handle;
import emo.graphics.wordart.WordArt;
import emo.main.MainTool;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Draws a shape's border: the line paint, stroke, compound line widths and arrow heads, plus a
 * dashed outline for borderless shapes.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
    /**
     * 对象的形状类型
     */
    protected int shapeType;
    /**
     * 对象的线框颜色
     */
    protected transient Color lineColor;
    private transient boolean isFCGetImage;
    protected transient float[] scales;
    transient Rectangle2D tempPictureRect;
    protected transient SharedAttrLib shareLib;
    private transient BasicStroke currentStroke;
    protected float width;
    protected transient float[] widths;
    /**
     * Shared by all instances and rebuilt by each draw that uses compound widths.
     */
    protected static transient ArrayList list;

    @Override
    public void drawContainer(Graphics graphics, double scaleX,
                              double scaleY, Point2D translate, boolean highlight, boolean isHotspotEdit,
                              int alpha, Shape drawShape, boolean isThumbnail) {
        if (PathUtil.hasThreeDEffect(this)) {
            return;
        }
        if (!ShapeFunctions.needsFormatReset(this)) {
            return;
        }
        Graphics2D android = (Graphics2D) graphics;
        if ((this.getObjectType() == 31 || this.getObjectType() == 32) && this.getDataByPointer().isEditing()) {
            ShapeHandleUtil.drawConnectHandles(null, android, this, scaleX, scaleY, translate, false);
        }
        BaseShape shape = this.getShapeByPointer();

        Shape shapeLine;
        // Highlighting always rebuilds the outline from the highlight path and ignores drawShape.
        if (highlight || null == drawShape) {
            shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(!highlight ? shape.getShape() : shape.getHighlightPath()) : shape.getShape(), scaleX, scaleY, translate);
        } else {
            shapeLine = drawShape;
        }

        // With no outline there is nothing to stroke, and the stroke is not yet changed.
        if (null == shapeLine) {
            return;
        }
        Stroke stroke = android.getStroke();
        // When the dirty flag is set, a borderless shape gets a dashed outline so it stays
        // visible.
        if (ShapeHelper.dirty && ShapeAttributeUtils.isBorderlessShape(this.shapeType, false, false)) {
            this.drawNoBorderShape(android, ShapeHelper.transformShape(this.getFinalShape(!highlight ? shape.getFillShape() : shape.getHighlightPath()), scaleX, scaleY, translate), scaleX, false);
        }

        try {
            int fillAttRow = this.getFillAttRow();
            int lineOtherLib = this.getLineOtherLib();
            boolean isGradient = FillPaintKit.isGradientFill(this.shareLib, fillAttRow, lineOtherLib);
            // Nothing to paint without a gradient or an explicit line color.
            if (!isGradient && this.lineColor == null) {
                return;
            }

            boolean inkMark = ShapeHandleUtil.isInkMarkLine(this);
            if (inkMark) {
                int lineFormat = FillPaintKit.getLineFormat(this.shareLib, this.getLineAttRow(), this.getLineAttLib());
                // Ink-mark lines with formats 100 to 117 draw no border.
                if (lineFormat >= 100 && lineFormat <= 117) {
                    return;
                }
            }

            // Stays 0 for a plain-color line without a gradient and for ink marks, so the
            // compound-width path below is skipped for them.
            int lineWidth = this.lineColor != null && !isGradient || inkMark ? 0 : BorderAttrHelper.getWidth(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()); //直线的边框
            if (lineWidth >= 1 && lineWidth <= 4 && ShapeFunctions.supportsArrowEdit(this)) {
                if (lineWidth > 0 && lineWidth < 4) {
                    // The arrays are reused while their length matches: widths 1 to 3 need two
                    // entries and width 4 needs three.
                    if (this.widths == null || this.widths.length != 2) {
                        this.widths = new float[2];
                        this.scales = new float[2];
                    }
                } else if (lineWidth == 4) {
                    if (this.widths == null || this.widths.length != 3) {
                        this.widths = new float[3];
                        this.scales = new float[3];
                    }
                }

                // This list is static, so all instances share it. It is refilled by
                // getCompoundWidths and cleared right after being copied into scales.
                list = new ArrayList();
            }

            float angle = 0.0F;
            if (!this.isFCGetImage) {
                // Degrees to radians, for example 90 becomes about 1.5708. It stays 0 while
                // isFCGetImage is set.
                angle = (float) ((double) ((float) this.getTotalAngle()) * 3.141592653589793D / 180.0D);
            }

            boolean transform2 = false;
            Point2D centerPoint = null;
            int fillFlag;
            if ((fillFlag = FillPaintKit.getFillFlag(this.shareLib, fillAttRow, lineOtherLib)) != -1) {
                boolean fillVisible = FillPaintKit.isFillEnabled(this.shareLib, this.getFillAttRow(), this.getLineOtherLib());
                // Rotation is split only for a visible fill on a turned shape. The graphics is
                // rotated by +angle and each outline by -angle, so the outline lands where it was
                // while the gradient follows the shape's own axes.
                if (angle != 0.0F && fillVisible) {
                    transform2 = true;
                    centerPoint = this.getFinalCenterPoint(1.0D, 1.0D, null);
                }
            }

            // fillFlag is reused here to hold the transparency percentage, which the composite
            // below turns into alpha. For example, 25 gives 0.75.
            fillFlag = FillPaintKit.getOpacityValue(this.shareLib, fillAttRow, lineOtherLib);
            Paint paint = this.lineColor;
            if (paint == null) {
                int fillType = FillPaintKit.getFillType(this.shareLib, fillAttRow, lineOtherLib);
                if (inkMark && isGradient && fillType == 2) {
                    Color color = this.getLineInfo().getLineColor(this.shareLib, fillAttRow, lineOtherLib, this.getParent() == null ? null : this.getParent().getColorScheme(), 0, 2);
                    paint = color;
                    if (fillFlag != 0 && paint != null) {
                        paint = ColorEffectUtil.applyTransparency(color, fillFlag);
                    }
                } else {
                    Rectangle paintBound;
                    if (transform2) {
                        // The paint bounds come from the unrotated outline so they match the
                        // rotated graphics.
                        paintBound = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine).getBounds();
                    } else {
                        paintBound = shapeLine.getBounds();
                    }

                    // For example, a radius of 3 gives an offset of 4, and for a picture 4 * 2 + 1
                    // = 9. Without a gradient fill the offset is dropped.
                    double offset = BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getLineAttLib()) * 4.0F / 3.0F;
                    if (this.getDataByPointer() instanceof Picture) {
                        offset = offset * 2.0D + 1.0D;
                    }

                    if (!FillPaintKit.isGradientFill(this.shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
                        offset = 0.0D;
                    }

                    // The bounds grow by half the offset on each side so the gradient also covers
                    // the outer half of the stroke. With an offset of 4, x moves by -2 and the
                    // width grows by 4.
                    paintBound.x = (int) ((double) paintBound.x - offset / 2.0D);
                    paintBound.y = (int) ((double) paintBound.y - offset / 2.0D);
                    paintBound.width = (int) ((double) paintBound.width + offset);
                    paintBound.height = (int) ((double) paintBound.height + offset);
                    paint = this.getLineInfo().getLinePaint(this.shareLib, fillAttRow, lineOtherLib, paintBound, false, this.getParent() == null ? null : this.getParent().getColorScheme(), 0, false, 2);
                }
            }

            Paint originalPaint = android.getPaint();
            if (paint == null) {
                return;
            }

            // Highlighted shapes without their own highlight shapes, and alpha above 90, draw with
            // the inverted paint.
            if ((highlight || alpha > 90) && shape.getHighlightShapes() == null) {
                paint = PGRenderUtils.invertPaint(paint);
            }

            // An alpha from 1 to 89 forces black. Exactly 90 keeps the paint unchanged.
            if (alpha != 0 && alpha < 90 && paint != null) {
                paint = Color.black;
            }

            if (this.isNeedDeleteMode() && paint instanceof Color) {
                Color color = (Color) paint;
                // Delete mode redraws a solid color at alpha 50 of 255.
                paint = ColorUtil.createColor(color.getRed(), color.getGreen(), color.getBlue(), 50);
            }

            int angleValue = Integer.MAX_VALUE;
            if ((ShapeAttributeUtils.isLineShape(this.shapeType, true) || ShapeAttributeUtils.isConnectorShape(this.shapeType)) && paint instanceof TextureGradientPaint) {
                TextureGradientPaint gradient = (TextureGradientPaint) paint;
                if (gradient.getGradientType() == 0 && shape.getStartY() > shape.getEndY()) {
                    angleValue = gradient.getAngle();
                    // Reverses a linear gradient when the line runs upward, so it still starts at
                    // the line's start point. For example, 30 becomes 210 and 270 becomes 90. The
                    // old angle is kept in angleValue, and Integer.MAX_VALUE means no flip
                    // happened.
                    gradient.setAngle((angleValue + 180) % 360);
                }
            }

            android.setPaint(paint);
            Composite composite = android.getComposite();
            // Rule 3 is SRC_OVER in the AWT API.
            android.setComposite(AlphaComposite.getInstance(3, (float) (100 - fillFlag) / 100.0F));

            float strokeWidth;
            if (this.lineColor != null && !isGradient) {
                strokeWidth = 1.0F;
            } else {
                strokeWidth = (float) (BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()) * 4.0F / 3.0F * scaleX);
            }

            // Type 2 is drawn through WordArt with the graphics already scaled by scaleX, so the
            // width is divided back by scaleX.
            if (this.getObjectType() == 2 && strokeWidth != 1.0F) {
                strokeWidth = (float) ((double) strokeWidth / scaleX);
            }

            boolean isfLine = ShapeHandleUtil.isIsfLine(this);
            // Widths below 1.5 * scaleX, and all isf lines, are raised to the fixed minimum so
            // thin borders stay visible.
            if (this.getObjectType() != 2 && ((double) strokeWidth < 1.5D * scaleX || isfLine)) {
                strokeWidth = (float) (Units.toPixels(MainTool.getContext(), 0.8F) * scaleX);
            }

            if (this.getDataByPointer() instanceof Picture) {
                if (this.tempPictureRect == null) {
                    this.tempPictureRect = new Rectangle2D.a();
                }

                double pictureOffset = (double) strokeWidth / scaleX;
                float x = this.getX();
                // The half offset is truncated to int. For example, strokeWidth 3 at scale 1 gives
                // a pictureOffset of 3 and a halfOffset of 2.
                float halfOffset = (int) ((pictureOffset + 1.0D) / 2.0D);
                this.tempPictureRect.setFrame(x - halfOffset, this.getY() - halfOffset, this.getWidth() + pictureOffset, this.getHeight() + pictureOffset);
                shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(this.tempPictureRect) : this.tempPictureRect, scaleX, scaleY, translate);
            }

            if (transform2) {
                android.rotate(angle, centerPoint.getX(), centerPoint.getY());
            }

            int lineStyle;
            if (inkMark) {
                lineStyle = 0;
            } else {
                lineStyle = BorderAttrHelper.getStyle(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
            }

            int corner;
            if (inkMark) {
                corner = 1;
            } else {
                corner = BorderAttrHelper.getCorner(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
            }

            BasicStroke lineStroke = ArrowShapes.createStroke(lineStyle, strokeWidth,
                    corner == -1 ? shape.getJoinStyle() : corner,
                    inkMark ? 1 : BorderAttrHelper.getSide(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()));

            // thumbnails skip the border unless it is painted with an opaque color
            if (!isThumbnail || paint instanceof Color && ((Color) paint).getAlpha() == 255) {
                // For an int, this is the same range as the test above (1 to 4), so widths, scales
                // and the static list have already been allocated for this call.
                if (lineWidth > 0 && lineWidth < 5 && ShapeFunctions.supportsArrowEdit(this)) {
                    this.widths = PathUtil.getCompoundWidths(lineWidth, strokeWidth, -1.0F, this.widths, list);

                    for (int index = 0; index < list.size(); ++index) {
                        // scales has 2 or 3 slots, sized above from lineWidth, so
                        // getCompoundWidths must not put more values in the list than that.
                        this.scales[index] = (Float) list.get(index);
                    }

                    list.clear();
                    Handle[] subShapes = shape.getSubPath();
                    if (subShapes != null && subShapes.length > 1) {
                        for (int index = 0; index < subShapes.length; ++index) {
                            if (subShapes[index].isVisible()) {
                                Shape subShape = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(subShapes[index].getShape()) : subShapes[index].getShape(), scaleX, scaleY, translate);
                                if (transform2) {
                                    subShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, subShape);
                                }

                                this.drawSpecialBorder(android, subShape, lineStroke, lineStyle, shape, scaleX, scaleY, translate, false);
                            }
                        }
                    } else {
                        // With an arrow, the line is shortened to its cut line so the stroke does
                        // not run under the head, which is filled further down.
                        if (shape.hasArrow()) {
                            Shape cutLine;
                            if (!this.isFCGetImage) {
                                cutLine = this.getFinalShape(shape.getCutLine(this));
                            } else {
                                cutLine = shape.getCutLine(this);
                            }

                            shapeLine = ShapeHelper.transformShape(cutLine, scaleX, scaleY, translate);
                        }
                        this.drawSpecialBorder(android, transform2 ? ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine) : shapeLine, lineStroke, lineStyle, this.getShapeByPointer(), scaleX, scaleY, translate, false);
                    }
                } else {
                    if (lineStroke != null) {
                        // Stroke styles are passed with 100 added.
                        ShapeRenderer.applyStrokeStyle(lineStyle + 100, lineStroke, android);
                    }

                    if (ShapeAttributeUtils.drawsOutline(this.getShapeType())) {
                        android.draw(shapeLine);
                    }

                    if (shape.hasArrow()) {
                        shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(shape.getCutLine(this)) : shape.getCutLine(this), scaleX, scaleY, translate);
                    }

                    if (this.getObjectType() == 2) {
                        AffineTransform transform = android.getTransform();
                        if (translate != null) {
                            android.translate(translate.getX(), translate.getY());
                        }
                        android.scale(scaleX, scaleY);
                        ShapeRenderer.drawWordArtPath(((WordArt) shape).getAndroidPath(), this.getTotalAngle(), this.getFinalCenterPoint(1.0D, 1.0D, null), android, paint);
                        android.setTransform(transform);
                        // Same as the normal exit: the one-time line color is cleared before
                        // returning.
                        this.lineColor = null;
                        android.setPaint(originalPaint);
                        return;
                    }

                    if (lineStroke != null) {
                        lineStyle += 100;
                        ShapeRenderer.applyStrokeStyle(lineStyle, lineStroke, android);
                    }

                    Shape drawnShape;
                    if (transform2) {
                        drawnShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine);
                    } else {
                        drawnShape = shapeLine;
                    }

                    if (!isfLine) {
                        android.draw(drawnShape);
                    } else {
                        android.fill(drawnShape);
                    }
                }

                if (shape.hasArrow()) {
                    Shape arrowShape = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(shape.getArrowShape()) : shape.getArrowShape(), scaleX, scaleY, translate);
                    if (transform2) {
                        arrowShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, arrowShape);
                    }

                    android.fill(arrowShape);
                }
            }

            // lineColor only overrides the paint for one draw. Later draws use the border
            // attributes unless it is set again.
            this.lineColor = null;
            if (transform2) {
                android.rotate(-angle, centerPoint.getX(), centerPoint.getY());
            }
            android.setPaint(originalPaint);
            if (composite != null) {
                android.setComposite(composite);
            }
            // Puts back the angle flipped above, because the gradient object came from the line
            // info and may be reused by the next draw.
            if (angleValue != Integer.MAX_VALUE) {
                ((TextureGradientPaint) paint).setAngle(angleValue);
            }
        } catch (Exception ignored) {
            // a border that fails to draw is skipped
        } finally {
            // Restores the stroke on every exit, including early returns and exceptions.
            android.setStroke(stroke);
        }
    }

    /**
     * Draws a black dashed outline. Empty bounds, or bounds wider or taller than 100000, are
     * skipped.
     */
    public void drawNoBorderShape(Graphics2D graphics, Shape shape, double scale, boolean highlight) {
        if (shape != null) {
            Rectangle bounds = shape.getBounds();
            int width = bounds.width;
            if ((width != 0 || bounds.height != 0) && width <= 100000 && bounds.height <= 100000) {
                Paint paint = graphics.getPaint();
                graphics.setPaint(Color.BLACK);
                double lineWidth = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), getPaintLineLib()) * 4.0F / 3.0F * scale;
                AffineTransform transform = graphics.getTransform();
                double scaleX = transform.getScaleX();
                double scaleY = transform.getScaleY();
                // The graphics scale is undone and applied to the shape instead, so the 2-on,
                // 2-off dash stays in device pixels at any zoom.
                if ((scaleX != 1.0 || scaleY != 1.0) && scaleX != 0.0 && scaleY != 0.0) {
                    // draw in device space so the dash keeps its size
                    graphics.scale(1.0 / scaleX, 1.0 / scaleY);
                    AffineTransform scaleTransform = ShapeHelper.newTransform();
                    scaleTransform.setToScale(scaleX, scaleY);
                    shape = scaleTransform.createTransformedShape(shape);
                    lineWidth *= scaleX * 1.2;
                }
                int widthOrder = lineWidth < 0.8 ? -1 : lineWidth == 0.8 ? 0 : 1;
                if (currentStroke == null) {
                    float[] dash = {2.0F, 2.0F};
                    // Built once and cached, with a butt cap and a round join.
                    currentStroke = new BasicStroke(1.0F, 0, 1, 10.0F, dash, 0.0F);
                }
                graphics.setStroke(currentStroke);
                graphics.draw(shape);
                // Restoring the saved transform also undoes the inverse scale applied above.
                graphics.setTransform(transform);
                graphics.setPaint(paint);
            }
        }
    }
}
