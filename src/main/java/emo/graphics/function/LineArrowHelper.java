/*
 * Builds the editing overlay for a Line shape: direction arrows at its two ends, a dashed double
 * outline, and outline or handle hit testing. It also converts any AWT Shape into a Line, segment
 * by segment, and creates a text-outline object on top of that conversion. buildArrowShape always
 * returns the same static GeneralPath, which it resets on each call. Callers must therefore use a
 * returned arrow before building the next one, and drawArrows relies on this shared field for the
 * end arrow.
 */
package emo.graphics.function;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;

import ui.palette.PaletteColors;
import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.HandleUtil;
import emo.graphics.shapes.line.Line;
import emo.commonkit.ShapeHelper;
import emo.graphics.ObjectHitTester;

public class LineArrowHelper{

  /**
   * Reused by every buildArrowShape call, so the methods in this class share it.
   */
  static GeneralPath arrowShape = new GeneralPath();

  public static GeneralPath buildArrowShape(Point2D centerpos,
                                            ShapeObject target, Line line,
                                            double halfRatioX, double halfRatioY,
                                            Point2D scrollPt, boolean isStart) {

    boolean pathReverse = target.isPathReverse();
    float line_ox = 0, line_oy = 0, line_ex = 0, line_ey = 0;


    // The start arrow reads the first point, and the end arrow of a reversed path does too. The
    // second point is the next anchor for straight segments or line type 3, and otherwise the
    // curve coordinates stored at slots 4 and 5.
    if (isStart && !pathReverse || !isStart && pathReverse) {
      line_ox = line.getPosition(0, 0);
      line_oy = line.getPosition(0, 1);
      if (line.getLineType() == 3 || ShapeHelper.extractHighBits(line.getSign(0)) == 1) {
        line_ex = line.getPosition(1, 0);
        line_ey = line.getPosition(1, 1);
      } else {
        line_ex = line.getPosition(0, 4);
        line_ey = line.getPosition(0, 5);
      }
    } else {
      // The end arrow reads the last point, or point 0 when the line is closed. The second point
      // is the previous anchor for straight segments, otherwise the coordinates stored at slots 2
      // and 3.
      int count = line.getSize();
      boolean isClosed = line.isClose();
      int lastLineType = ShapeHelper.extractHighBits(line.getSign(isClosed ? count - 1 : count - 2));
      if (isClosed) {
        line_ex = line.getPosition(0, 0);
        line_ey = line.getPosition(0, 1);
      } else {
        line_ex = line.getPosition(count - 1, 0);
        line_ey = line.getPosition(count - 1, 1);
      }
      if (line.getLineType() == 3 || lastLineType == 1) {
        if (isClosed) {
          line_ox = line.getPosition(count - 1, 0);
          line_oy = line.getPosition(count - 1, 1);
        } else {
          line_ox = line.getPosition(count - 2, 0);
          line_oy = line.getPosition(count - 2, 1);
        }
      } else {
        if (isClosed) {
          line_ox = line.getPosition(0, 2);
          line_oy = line.getPosition(0, 3);
          // When a closed curve's control coincides with the end point, the direction would be
          // zero-length, so the last point's slots 2 and 3 are used instead.
          if (line_ox == line_ex && line_oy == line_ey) {
            line_ox = line.getPosition(count - 1, 2);
            line_oy = line.getPosition(count - 1, 3);
          }

        } else {
          line_ox = line.getPosition(count - 1, 2);
          line_oy = line.getPosition(count - 1, 3);
        }

      }
    }
    // Together with the crossed assignments below, this yields (x,y) = o and (x2,y2) = e when not
    // reversed, and swaps the two points when reversed. That keeps the start arrow on the drawn
    // path's first end.
    if (target.isPathReverse()) {
      float tmp = line_ex;
      line_ex = line_ox;
      line_ox = tmp;
    } else {
      float tmp = line_ey;
      line_ey = line_oy;
      line_oy = tmp;
    }
    float x, y, x2, y2;
    x = (float) (line_ox + centerpos.getX());
    y = (float) (line_ey + centerpos.getY());
    x2 = (float) (line_ex + centerpos.getX());
    y2 = (float) (line_oy + centerpos.getY());

    //旋转
    if (target.getViewRotateAngle() != 0) {
      Point2D p = new Point2D.Float(x, y);
      Point2D pp = PathUtil.applyViewRotation(p, target, false);
      x = (float) pp.getX();
      y = (float) pp.getY();
      pp.setLocation(x2, y2);
      pp = PathUtil.applyViewRotation(pp, target, false);
      x2 = (float) pp.getX();
      y2 = (float) pp.getY();
    }

    //算出角度
    double rotatedegree = 0;
    // Vertical segments are handled explicitly: pi/2 when y increases, otherwise 3pi/2, which
    // includes coincident points. Other cases use atan2, e.g. (0,0) to (10,10) gives pi/4.
    if (x == x2) {
      if (y < y2) {
        rotatedegree = Math.PI / 2;
      } else {
        rotatedegree = 3 * Math.PI / 2;
      }
    } else {
      rotatedegree = Math.atan2(y2 - y, x2 - x);
    }


    double offsetX = (scrollPt != null ? scrollPt.getX() : 0),
        offsetY = (scrollPt != null ? scrollPt.getY() : 0);


    arrowShape.reset();
    float ax, ay;
    // The start arrow is a triangle 18 tall whose base sits on the point and whose tip is 8 px
    // ahead. The end arrow has its tip on the point, a base 8 px behind it and a 2 px bar across
    // the tip. Both are built pointing along +x and then rotated about (ax, ay).
    if (isStart) {
      ax = (float) (x * halfRatioX + offsetX);
      ay = (float) (y * halfRatioY + offsetY);
      arrowShape.moveTo(ax, ay - 9);
      arrowShape.lineTo(ax, ay + 9);
      arrowShape.lineTo(ax + 8, ay);
    } else {
      ax = (float) (x2 * halfRatioX + offsetX);
      ay = (float) (y2 * halfRatioY + offsetY);
      arrowShape.moveTo(ax, ay);
      arrowShape.lineTo(ax - 8, ay - 9);
      arrowShape.lineTo(ax - 8, ay + 9);
      arrowShape.closePath();
      arrowShape.moveTo(ax, ay - 9);
      arrowShape.lineTo(ax, ay + 9);
      arrowShape.lineTo(ax + 2, ay + 9);
      arrowShape.lineTo(ax + 2, ay - 9);
    }
    arrowShape.closePath();
    if (rotatedegree != 0) {
      AffineTransform at = ShapeHelper.getTransform();
      at.setToRotation(rotatedegree, ax, ay);
      arrowShape.transform(at);
    }
    return arrowShape;
  }

  /**
   * The first pass sizes the arrays: moveTo and lineTo add one point and 2 floats, cubicTo adds
   * one point and 6 floats, and quadTo and close add nothing. The second pass fills them.
   */
  public static Line lineFromShape(Shape shape, DoorsSheet m) {
    Line line = new Line(m);
    line.setLineType(0);
    float[] data = new float[6];
    PathIterator iter = shape.getPathIterator(null);

    int index = 0;
    int size = 0;
    int pathsize = 0;
    while (iter.isDone() == false) {
      int segType = iter.currentSegment(data);
      switch (segType) {
        case 0:
        case 1:
          size++;
          pathsize += 2;
          break;
        case 3:
          size++;
          pathsize += 6;
          break;
        default:
      }
      iter.next();
    }
    int[] indexList = new int[size];
    float[] points = new float[pathsize];
    line.setPoints(points, indexList);
    iter = shape.getPathIterator(null);
    // 当前点在坐标数组中的偏移
    int offset = 0;
    while (iter.isDone() == false) {
      int segType = iter.currentSegment(data);
      switch (segType) {
        case 0:
          if (index > 0) {
            offset += 2;
          }
          index++;
          indexList[index - 1] = Line.setSignTogather(offset, 3, 0);
          System.arraycopy(data, 0, points, Line.getPointIndex(indexList[index - 1]), 2);
          break;
        case 1:
          offset += 2;
          index++;
          indexList[index - 1] = Line.setSignTogather(offset, 3, 0);
          // A lineTo marks the previous point as starting a straight segment.
          indexList[index - 2] = Line.setPointLineType(indexList[index - 2], 1);
          System.arraycopy(data, 0, points, Line.getPointIndex(indexList[index - 1]), 2);
          break;
        case 3:
          offset += 6;
          index++;
          indexList[index - 1] = Line.setSignTogather(offset, 3, 0);
          // The cubic's six floats are copied from four floats before the index decoded for the
          // anchor, so both control points come before the new anchor.
          System.arraycopy(data, 0, points, Line.getPointIndex(indexList[index - 1]) - 4, 6);
          break;
        case 4:
          // On close, a final anchor within 0.1 of the first point that ends a straight segment is
          // a duplicate and is removed before the line is marked closed.
          if (ShapeFunctions.distance(points[Line.getPointIndex(indexList[line.getSize() - 1])],
              points[Line.getPointIndex(indexList[line
                  .getSize() - 1] + 1)], points[0], points[1]) < 0.1f &&
              (ShapeHelper.extractHighBits(line.getIndexList()[line
                  .getSize() - 2]) == 1)) {
            line.deletePoint(line.getSize() - 1);
          }
          line.closedLineUpdate(0);
          break;
      }
      iter.next();
    }
    line.setStartAndEndPoint();
    return line;
  }

//默认为false
  public static boolean isEnabled() {
    return false;
  }


  /**
   * 画线两端箭头
   */
  public static void drawArrows(Graphics2D g, ShapeObject targetObj, ShapeObject lineTargetObj,
                                double hRatio, double vRatio, Point2D scrollPt) {

    // Only Line shapes get arrows. The second buildArrowShape result is ignored because it refills
    // the shared arrowShape, which is then filled and drawn. Closed lines show only the green
    // start arrow.
    BaseShape baseShape = lineTargetObj.getShapeByPointer();
    if (baseShape instanceof Line) {
      Line line = (Line) baseShape;
      Point2D centerpos = targetObj.getFinalCenterPoint(1, 1, null);
      arrowShape = buildArrowShape(centerpos, lineTargetObj, line, hRatio, vRatio, scrollPt, true);
      g.setColor(Color.green);
      g.fill(arrowShape);
      BasicStroke dashStroke = ShapeHandleUtil.handleStroke;
      g.setStroke(dashStroke);
      g.setColor(Color.black);
      g.draw(arrowShape);
      if (!line.isClose()) {
        buildArrowShape(centerpos, lineTargetObj, line, hRatio, vRatio, scrollPt, false);
        g.setColor(Color.red);
        g.fill(arrowShape);
        g.setStroke(dashStroke);
        g.setColor(Color.black);
        g.draw(arrowShape);
      }
    }
  }

  /**
   * Translates the line's base shape by the target's centre, then passes it through getFinalShape,
   * wrapping the result in a GeneralPath when needed.
   */
  public static GeneralPath getTransformedShape(ShapeObject targetObj, ShapeObject lineTargetObj) {
    if (lineTargetObj == null) {
      return null;
    }

    BaseShape baseShape = lineTargetObj.getShapeByPointer();
    Point2D centerpos = targetObj.getFinalCenterPoint(1, 1, null);
    GeneralPath basePath = baseShape.getShape();
    AffineTransform at = ShapeHelper.getTransform();
    at.setToTranslation(centerpos.getX(), centerpos.getY());
    Shape path_Obj = lineTargetObj.getFinalShape(basePath.createTransformedShape(at));
    GeneralPath path = null;
    if (path_Obj instanceof GeneralPath) {
      path = (GeneralPath) path_Obj;
    } else {
      path = new GeneralPath(path_Obj);
    }
    return path;
  }

  /**
   * Returns -1 on a miss. Handles are tested first, and only on selected lines, with the
   * line-handle test in line-edit mode. An outline hit then returns 21 for a selected line in
   * line-edit mode and 14 otherwise.
   */
  public static int hitTestArrow(ShapeObject targetObj, ShapeObject lineTargetObj, EditorController view, Point hit,
                                 double hRatio, double vRatio, Point2D scrollPt, boolean resize, boolean editable) {
    if (lineTargetObj == null) {
      return -1;
    }

    int state = -1;
    EditorController editor = view;
    if (lineTargetObj.isSelected()) {
      state = view.getView().isLineEdit() ?
          ObjectHitTester.hitLineHandle(
              editor.getView(), lineTargetObj, hRatio, vRatio, scrollPt, hit, resize, editable
          ) : ShapeHandleUtil.hitTest(
              editor.getView(), lineTargetObj, hit, hRatio, vRatio, scrollPt
          );
    }

    if (state == -1) {
      if (ObjectHitTester.hitOutline(lineTargetObj, getTransformedShape(targetObj, lineTargetObj),
          (float) hit.getX(), (float) hit.getY(), hRatio, vRatio, scrollPt, false)) {
        if (lineTargetObj.isSelected() && editor.getView().isLineEdit()) {
          state = 21;
        } else {
          state = 14;
        }
      }
    }
    return state;
  }

  //根据文字轮廓创建图形对象
  public static ShapeObject createTextObject(DoorsSheet sheet, String text,
                                             int width, int height, EditorController view, int maxTextLength) {
    // Only the first shape returned by createTextShapes is converted into a Line.
    BaseShape line = lineFromShape(HandleUtil.getInstance().createTextShapes(null, text, 0F, 0F, width, height,
        false, null, maxTextLength)[0].getShape(), sheet);
    line.setType(0);
    line.setPath(text);
    line.clearState();
    ShapeObject ss = new SolidObject(sheet, 20, line, null, view);
    ss.changeParentPos();
    ss.setRotateAngle(0);
    return ss;
  }

  /**
   * One-pixel stroke with a 3-on, 2-off dash pattern.
   */
  public static BasicStroke dashStroke = new BasicStroke(1.0f, 0,
      1, 10.0f, new float[]{3, 2}, 0.0f);

  public static void drawShapeOutline(Graphics2D g, ShapeObject targetObj,
                                      ShapeObject lineTargetObj, double zoomRatioX, double zoomRatioY, Point2D scrollPt) {
    Shape shape = getTransformedShape(targetObj, lineTargetObj);


    // Skips null shapes and shapes whose bounds width equals Integer.MAX_VALUE.
    if (shape != null && shape.getBounds().getWidth() != Integer.MAX_VALUE) {
      lineTargetObj.setFirstPaint(false);
      Shape f = ShapeHelper.transformShape(shape, zoomRatioX, zoomRatioY, scrollPt);
      drawArrows(g,targetObj,lineTargetObj, zoomRatioX, zoomRatioY, scrollPt);

      Stroke stroke = g.getStroke();

      // Drawing a dark solid pass and then a white dashed pass over it keeps the outline visible
      // on both light and dark backgrounds.
      g.setPaint(Color.darkGray);
      g.setStroke(PaletteColors.helperInstance);
      g.draw(f);

      g.setPaint(Color.white);
      g.setStroke(dashStroke);
      g.draw(f);

      g.setStroke(stroke);


    }
  }
}
