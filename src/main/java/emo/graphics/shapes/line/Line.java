package emo.graphics.shapes.line;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Shape;

import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.dialog.texture.ArrowShapes;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.shapes.BaseShape;
import emo.simpletext.model.undo.UndoEdit2;
import emo.resource.object.graphics.PopupConstantsObj;

import java.util.ArrayList;

/**
 * Every point has one int sign in indexList and its coordinates in pointsList. Any change that
 * adds or removes floats must shift the coordinate offset of every later sign by the same count,
 * or the two arrays fall out of step and getShape reads the wrong values.
 */
public class Line extends BaseShape implements Cloneable {

    /**
     * Same value as the mask 192 that getControlPointType and setControlPointType apply to bits 6
     * and 7 of controlSign.
     */
    private static final int CONTROLPOINTTYPEINDEX_PLACE = 0xC0;
    public static final int DEFAULTCONTROL_SIGN = 0;
    public static final float DEFAULT_SIGN = 48.0f;
    /**
     * Passed to setLineType by getShape(int) when a default line gains more than two points; 0 is
     * the curve line type.
     */
    public static final int DEFAULT_SIGN_test = 0;
    /**
     * Serves two roles. A point whose following segment is curved takes six floats: the point plus
     * two control points. Automatic handles are also one sixth of the distance between
     * neighbouring points.
     */
    public static final int DISTANCE_FROM_POINT = 6;
    private static final int HASDRAGGED_PLACE = 128;
    private static final int ISADDPOINTANDDRAG_PLACE = 32;
    private static final int ISCHANGED_PLACE = 1;
    private static final int ISDRAGGING_PLACE = 64;
    private static final int ISRESIZE_PLACE = 2;
    /**
     * Initial line type 3 marks the plain two-point line described by xStart, yStart, xEnd and
     * yEnd. The editing methods switch it to type 0 or 1 before touching the arrays.
     */
    private static final int LINE_DEFAULTSIGN = 3;//默认
    private static final int LINE_ISCLOSE_PLACE = 4;/*判断直线是否是闭合曲线*/
    private static final int LINE_ISINKMARK_PLACE = 16;
    private static final int LINE_ISLOCK_PLACE = 8;
    /**
     * Mask for the low two bits of lineSign. insert and getShape branch on these values: 0 curve,
     * 1 clicked straight points with dragged samples fitted into curves, 2 freehand drawing, 3 the
     * default two-point line.
     */
    private static final int LINE_TYPE_PLACE = 3;/*代表当前直线的种类*/
    /**
     * Values 0 to 3 fit the two-bit mouse field of controlSign, where 3 means nothing is hit.
     * insert(Point2D, int) reads its state argument as bits instead: 1 press, 2 drag, 4 release
     * and 8 end.
     */
    public static final int MOUSE_CLICK = 1;
    public static final int MOUSE_DRAG = 2;
    public static final int MOUSE_END = 8;
    public static final int MOUSE_NONE = 0;
    public static final int MOUSE_RELEASE = 4;
    private static final int NOSELECT_INDEX = -1;
    /**
     * Same value as the mask for the mouse field, bits 4 and 5 of controlSign.
     */
    private static final int POINTTYPEINDEX_PLACE = 48;
    public static final int PRE = 1023;
    /**
     * Floor for the sizes setPointsFromBounds divides by or scales to, so a flat or zero-width box
     * cannot cause a division by zero.
     */
    private static final float SCALE_PRECISION = 0.001f;
    /**
     * Measured in screen pixels, because isOnPiont converts the stored point to screen coordinates
     * first; the pick radius therefore stays the same at any zoom.
     */
    public static final int TOUCH_DISTANCE_FROM_POINT = 15;/*判断是否点击了点的距离*/
    /**
     * These statics are shared by all Line instances, so only one stroke's pressure can be tracked
     * at a time. getPressValue with isBegin set resets the press value, the speed average,
     * directType and both times.
     */
    private static transient long currentTime;
    private static transient long lastTime;
    protected static final float MIN_D = Units.toPixel(Units.convert(0.5f, 2, 3));
    private static transient double press = 0.;
    private static transient double speedMA;
    /**
     * Shared scratch path. setPointInfo rebuilds one segment into it per hit test, and
     * getScreenBorder and getTempShirrShape hand it back when there are too few points, so its
     * contents change with the next hit test.
     */
    private static transient GeneralPath tempShape;
    /**
     * Last direction code from getDirectType or adjustLineCoord. It is left unchanged when the two
     * points coincide, so the previous value is returned.
     */
    private static transient int directType = 0;//方向

    /**
     * Reference box in model units. setPointsFromBounds maps points relative to its origin,
     * getShape places arcs at it, and setStartAndEndPoint refreshes it from the coordinate extent.
     */
    private transient Rectangle2D bounds;
    private transient float curDownX;
    private transient float curDownY;
    private transient float curUpX;
    private transient float curUpY;
    private transient float curX;
    private transient float curY;
    private transient boolean isIsf;/**是否是笔迹图形*/
    private transient boolean isMarkPlay;
    private transient boolean isMove;/*抬起按下间是否是移动状态*/
    private transient float lastDownX;
    private transient float lastDownY;
    private transient float lastUpX;
    private transient float lastUpY;
    private transient float lastX;
    private transient float lastY;
    /**
     * Path reset by getPressValue when a stroke begins and released by dispose.
     */
    private transient GeneralPath line;

    private float mLineArcHeight;
    private float mLineArcWidth;
    private transient String markID;
    private transient String name;
    /**
     * Flat x,y pairs. A point whose segment is curved is followed by its outgoing control and the
     * next point's incoming control, six floats in all; a straight or break segment takes two
     * floats. A closed curve stores the closing segment's two controls after the last point.
     */
    private float[] pointsList;
    private transient float preCurDownX;/**保存上一个按下点*/
    private transient float preCurDownY;
    private transient float preCurUpX;
    private transient float preCurUpY;
    private transient float preLastDownX;
    private transient float preLastDownY;
    private transient float preLastUpX;
    private transient float preLastUpY;
    /**
     * Anchor of the current drag in movePoint: each move is measured from it, and it is advanced
     * to the pointer afterwards. changeProperty id 1 also inserts the new point at it.
     */
    private transient Point2D pressPoint;
    /**
     * Pressure per point for ink strokes. isIsf reports whether the list is non-null, and
     * getPressValue(int) reads it by point position.
     */
    private transient ArrayList<Double> pressValues;
    /**
     * Raw pointer positions gathered while dragging in polyline mode or drawing freehand. insert
     * converts them into points and then drops the list.
     */
    private transient ArrayList<Point2D> tempList;
    private transient String time;
    private int arrowType;
    /**
     * Bit layout: bit 0 changed, bit 1 resizing, bits 4-5 mouse state, bits 6-7 control point
     * type, and bits 8 and above the signed selection index. The index is read with an arithmetic
     * shift so that -1 survives.
     */
    private transient int controlSign; /** 记录点是否发生更改、是否改变大小、鼠标点索引、控制点类型以及选中项索引*/
    private transient Point2D Max;/*最大值*/
    private transient Point2D Min;
    private transient float lineWidth;
    /**
     * One sign per point. Bits 0-1 hold the point type: 0 automatic, 1 and 2 the handle-linking
     * modes of resetPoint, 3 fixed. Bits 2-3 hold the type of the segment starting at this point:
     * 0 curve, 1 straight, 2 break, 3 arc. Bits 8 and above hold the offset of the point's x in
     * pointsList.
     */
    private int[] indexList;
    /**
     * Bit layout: bits 0-1 line type, then 4 closed, 8 locked, 16 ink mark, 32 add-and-drag, 64
     * dragging and 128 has-dragged.
     */
    private int lineSign;

    /**
     * Together with swingAngel and the two arc radii, this describes the Arc2D that getShape
     * appends for a type-3 segment; the radii are doubled to give the arc's width and height.
     */
    private float startAngle;
    private float swingAngel;

    /**
     * Starts as the default two-point line with the changed bit set, so the first getShape builds
     * a path. Arrow styles are cleared, and there is no pressure list or ink bit. This constructor
     * does not assign cellObjectSheet, which the others accessors need.
     */
    public Line() {
        Min = new Point2D.Float();/*最小值*/
        Max = new Point2D.Float();
        lineSign = LINE_DEFAULTSIGN;
        controlSign = DEFAULTCONTROL_SIGN;
        lineWidth = -1;
        startAngle=-1;
        arrowType = -1;
        setIsChanged(true);
        setArrowOK(true);
        setIsf(false);/**默认不是笔迹序列*/
    }

    /**
     * Same start state, but binds the sheet whose object table getOthers* and setOthers* use.
     */
    public Line(DoorsSheet sheet) {
        Min = new Point2D.Float();
        Max = new Point2D.Float();
        lineSign = LINE_DEFAULTSIGN;
        controlSign = DEFAULTCONTROL_SIGN;
        lineWidth = -1;
        startAngle = -1;
        arrowType = -1;
        cellObjectSheet = sheet;
        setIsChanged(true);
        setArrowOK(true);
        setIsf(false);/**默认不是笔迹序列*/
    }

    /**
     * Default insertion. The new point's outgoing control comes from the array, unless the new
     * point lands last on an open line; then resetPoint smooths the previous point instead.
     */
    private void addPointToList(float[] pointsList, int index) {
        addPointToList(pointsList, index, false);/*默认情况下需要运算控制点坐标*/
    }

    /**
     * Inserts the point described by pointsList right after item index. The array holds two floats
     * for a straight predecessor, or six for a curved one: the point, its incoming control, then
     * its outgoing control. On an empty line the array itself becomes the coordinate list. flag
     * marks raw drawing points, for which only the point and its incoming control are written.
     */
    private void addPointToList(float[] pointsList, int index, boolean flag) {
        if ((indexList == null) || (indexList.length == 0)) {
            // A lone point gets segment type 1 for a two-float array and type 0 otherwise, so a
            // curve being drawn starts with room for controls.
            indexList = new int[]{setSignTogather(0, 0, pointsList.length != 2 ? 0 : 1)};
            this.pointsList = pointsList;
            return;
        }
        int preIndex = getPointIndex(indexList[index]);/*point index 直线的点下标*/
        int[] indexTemp = new int[indexList.length + 1];
        // These two copies leave slot index+1 holding a copy of the previous sign, and push the
        // old successor one slot right. The new item therefore inherits the previous segment type.
        System.arraycopy(indexList, 0, indexTemp, 0, index + 1);/*index是添加点项前一项的下标*/
        System.arraycopy(indexList, index, indexTemp, index + 1, indexList.length - index);
        setPointType(index + 1, 0, indexTemp);/*新添加点项的点类型设为0*/
        // Curved predecessor: the new point goes six floats after the previous one, between that
        // segment's two controls. The previous outgoing control stays with the previous point, and
        // the old incoming control remains the old successor's.
        if (getPointLineType(indexList[index]) == 0) {/*前一项是曲线的话*/
            float[] temp = new float[this.pointsList.length + DISTANCE_FROM_POINT];
            preIndex += DISTANCE_FROM_POINT;
            // Every sign from the new item on moves six floats right, including the new one, which
            // still holds the previous point's offset.
            for (int i = index + 1; i < indexTemp.length; i++) {
                indexTemp[i] = setPointIndex(indexTemp[i], getPointIndex(indexTemp[i]) + DISTANCE_FROM_POINT);/*刷新索引顺序*/
            }

            // Appending after the last item keeps the old array unchanged at the front. The middle
            // case instead opens a six-float gap right after the previous point's outgoing
            // control.
            if (index == getSize() - 1) {/*添加在点项未尾*/
                System.arraycopy(this.pointsList, 0, temp, 0, this.pointsList.length);
                System.arraycopy(this.pointsList, this.pointsList.length - 2, temp,
                        temp.length - 2, 2);/*完成一部分拷贝*/
            } else {
                // Example: with the previous point at offset 6, preIndex is 12. Floats 0..9 stay,
                // old float 10 onward moves to 16, and floats 10..15 are left for the incoming
                // control, the point and its outgoing control.
                System.arraycopy(this.pointsList, 0, temp, 0, preIndex - 2);
                System.arraycopy(this.pointsList, preIndex - 2, temp, preIndex + DISTANCE_FROM_POINT - 2, this.pointsList.length - preIndex + 2);
            }
            this.pointsList = temp;/*点添加的index由preIndex指示*/
            this.pointsList[preIndex] = pointsList[0];/*插入的点的坐标*/
            this.pointsList[preIndex + 1] = pointsList[1];
            this.pointsList[preIndex - 2] = pointsList[2];
            this.pointsList[preIndex - 1] = pointsList[3];
            indexList = indexTemp;
            // Raw drawing points stop here. Their outgoing control is left as the copy step
            // produced it, and the callers in this class smooth afterwards with resetPoint.
            if (flag) {/*是原始手绘点*/
                return;
            }
            // getSize already counts the new item, so index == getSize()-2 means the new point is
            // the last of an open line. It has no outgoing control, so resetPoint recomputes the
            // previous point's handles instead.
            if (isClose() || index != getSize() - 2) {/*闭合曲线或不是倒数第二点,设置控制点坐标*/
                this.pointsList[preIndex + 2] = pointsList[4];
                this.pointsList[preIndex + 2 + 1] = pointsList[5];
            } else {
                resetPoint(index);
            }
        } else {/*前一项是直线的话*/
            // Straight predecessor: two floats are opened right after the previous point, and
            // every later offset moves by two, the new item's included.
            float[] temp = new float[this.pointsList.length + 2];
            preIndex += 2;
            for (int i = index + 1; i < indexTemp.length; i++) {
                indexTemp[i] = setPointIndex(indexTemp[i], getPointIndex(indexTemp[i]) + 2);
            }
            System.arraycopy(this.pointsList, 0, temp, 0, preIndex);/*完成一部分拷贝*/
            System.arraycopy(this.pointsList, preIndex, temp, preIndex + 2, this.pointsList.length - preIndex);/*完成第二部分拷贝*/
            this.pointsList = temp;
            this.pointsList[preIndex] = pointsList[0];/*完成点坐标添加*/
            this.pointsList[preIndex + 1] = pointsList[1];
        }
        indexList = indexTemp;
    }

    /**
     * Classifies the direction from the first point to the second into one of the eight codes
     * getDirectType uses, stores it in directType, and returns -1, 0 or 1 chosen by that direction
     * and the two flags. Equal points return 0 and leave directType as it was.
     */
    private static int adjustLineCoord(float first_x, float first_y, float second_x, float second_y, boolean flag, boolean isPos) {
        if (first_x != second_x) {/*x坐标不相等*/
            double k = (first_y - second_y) / (first_x - second_x);/*计算直线斜率*/
            if (k == 0) {
                if (first_x > second_x) {
                    directType = 0;
                    return flag ? 0 : (isPos ? -1 : 1);

                } else if (first_x < second_x) {
                    directType = 6;
                    return flag ? 0 : (isPos ? 1 : -1);
                }
            } else if (first_y > second_y) {
                if (k < 0) {/*斜率小于0*/
                    directType = 3;
                    return isPos ? 1 : -1;
                } else if (k > 0) {/*斜率大于0*/
                    directType = 2;
                    if ((flag && isPos) || (!flag && !isPos)) {
                        return 1;
                    }
                    return -1;
                }
            } else if (first_y < second_y) {
                if (k < 0) {/*斜率小于0*/
                    directType = 4;
                    return isPos ? -1 : 1;
                } else if (k > 0) {/*斜率大于0*/
                    directType = 5;
                    if ((flag && isPos) || (!flag && !isPos)) {
                        return -1;
                    }
                    return 1;
                }
            }
        } else {/*x坐标相等*/
            if (first_y > second_y) {
                directType = 1;
                return flag ? (isPos ? 1 : -1) : 0;
            } else if (first_y < second_y) {
                directType = 7;
                return flag ? (isPos ? -1 : 1) : 0;
            }
        }
        return 0;
    }

    /**
     * Makes the selected point fixed (type 3) and turns both segments touching it into curves, so
     * it gets two independent handles. A straight segment gets four new floats after its start
     * point, later offsets move by four, and both new controls start at the segment's midpoint, so
     * the drawn shape does not change.
     */
    private void changeAnglePointUpDate(int preIndex) {
        setPointType(getSelectIndex(), 3, this.indexList);
        int nextIndex = getBeforeIndex(preIndex);
        if (getPointLineType(indexList[preIndex]) != 0/*后一项不是曲线*/) {
            int index = getPointIndex(indexList[preIndex]);
            indexChange(preIndex + 1, 4);//当前项索引后移4项
            enlargePointsList(index + 2, 4);//为两个新控制点设置四个单位坐标
            setPointLineType(preIndex, 0, this.indexList);//设置当前项的后一段为曲线
            // Example: a straight segment from (0,0) to (10,20) gets both controls at (5,10).
            pointsList[index + 2] = (pointsList[index] + pointsList[getPointIndex(indexList[getNextIndex(preIndex)])]) / 2;
            pointsList[index + 3] = (pointsList[index + 1] + pointsList[getPointIndex(indexList[getNextIndex(preIndex)]) + 1]) / 2;
            pointsList[index + 4] = (pointsList[index] + pointsList[getPointIndex(indexList[getNextIndex(preIndex)])]) / 2;
            pointsList[index + 5] = (pointsList[index + 1] + pointsList[getPointIndex(indexList[getNextIndex(preIndex)]) + 1]) / 2;
        }
        // getBeforeIndex wraps on a closed line, so the segment ending at the point is converted
        // too. Its end point is read after the first conversion has already shifted the offsets.
        if (getPointLineType(indexList[nextIndex]) != 0/*前一项不是曲线*/) {
            int index = getPointIndex(indexList[nextIndex]);
            indexChange(nextIndex + 1, 4);
            enlargePointsList(index + 2, 4);
            setPointLineType(nextIndex, 0, this.indexList);
            pointsList[index + 2] = (pointsList[index] + pointsList[getPointIndex(indexList[preIndex])]) / 2;
            pointsList[index + 3] = (pointsList[index + 1] + pointsList[getPointIndex(indexList[preIndex]) + 1]) / 2;
            pointsList[index + 4] = (pointsList[index] + pointsList[getPointIndex(indexList[preIndex])]) / 2;
            pointsList[index + 5] = (pointsList[index + 1] + pointsList[getPointIndex(indexList[preIndex]) + 1]) / 2;
        }
    }

    /**
     * 利用描边路径判断点是否在线上
     *
     * @param shape          传入图形
     * @param point          当前测试点
     */
    private boolean containsPoint(Shape shape, Point2D point, EditorController editorControll) {
        EditHandler aChop = editorControll.getView();/*获取当前view*/
        double scale = aChop.getViewScale();
        double whScale = scale / aChop.getWHScale();
        Point2D p = aChop.getViewLocation();
        // The stored path is in model units. It is moved into screen space with the view's scale,
        // width/height scale and location, so it can be compared with the screen-space press
        // point.
        shape = ShapeHelper.transformShape(shape, scale, whScale, p);
        // Widening the path with a 6.0 stroke turns a thin curve into a band, so a press anywhere
        // inside that band counts as a hit.
        return ArrowShapes.createStroke(0, 6.0F, getJoinStyle()).createStrokedShape(shape).contains(point);
    }

    /**
     * Inserts offset zeroed floats at index. Callers fill them and shift the later sign offsets
     * themselves.
     */
    private void enlargePointsList(int index, int offset) {/*扩大点数组的大小*/
        float[] temp = new float[pointsList.length + offset];
        System.arraycopy(pointsList, 0, temp, 0, index);
        System.arraycopy(pointsList, index, temp, index + offset, pointsList.length - index);
        pointsList = temp;
    }

    /**
     * Returns the item before preIndex. On a closed line -1 wraps to the last item and values past
     * the end wrap back; on an open line it sticks to the ends. Example with five items: 0 gives 4
     * when closed and 0 when open.
     */
    private int getBeforeIndex(int preIndex) {
        int beforeIndex = preIndex - 1;
        if (beforeIndex < 0) {
            if (isClose()) {/*判断是否是闭合曲线*/
                beforeIndex = getSize() - 1;
            } else {
                beforeIndex = 0;
            }
        }
        if (beforeIndex > getSize() - 1) {
            if (isClose()) {/*判断是否是闭合曲线*/
                beforeIndex -= getSize();
            } else {
                beforeIndex = getSize() - 1;
            }
        }
        return beforeIndex;
    }

    /*离散化角度为8个方向——上下左右，右上，右下，左上，左下*/

    private static int getDirectType(float first_x, float first_y, float second_x, float second_y) {
        // Codes by where the second point lies: 0 smaller x, 6 larger x, 1 smaller y, 7 larger y
        // (when the other coordinate is equal); 2 smaller x and y, 3 larger x and smaller y, 4
        // smaller x and larger y, 5 larger x and y. Example: (0,0) to (3,-4) gives slope -4/3 with
        // a smaller y, so 3.
        if (first_x != second_x) {
            double k = (first_y - second_y) / (first_x - second_x);/*斜率*/
            if (k == 0) {
                if (first_x > second_x) {
                    directType = 0;
                } else if (first_x < second_x) {
                    directType = 6;
                }
            } else if (first_y > second_y) {/*y大到小*/
                if (k < 0) {
                    directType = 3;
                } else if (k > 0) {
                    directType = 2;
                }
            } else if (first_y < second_y) {/*y小到大*/
                if (k < 0) {
                    directType = 4;
                } else if (k > 0) {
                    directType = 5;
                }
            }
        } else {
            if (first_y > second_y) {/*从下往上画*/
                directType = 1;
            } else if (first_y < second_y) {/*从上往下画*/
                directType = 7;
            }
        }
        return directType;
    }

    /**
     * Mirror of getBeforeIndex. The last item's successor is 0 on a closed line and the last item
     * itself on an open one, so an open line's last point reads its own coordinates as the next
     * point.
     */
    private int getNextIndex(int preIndex) {
        int afterIndex = preIndex + 1;
        if (afterIndex < 0) {
            if (isClose()) {
                afterIndex += getSize();
            } else {
                afterIndex = 0;
            }
        }
        if (afterIndex > getSize() - 1) {
            if (isClose()) {
                afterIndex = 0;
            } else {
                afterIndex = getSize() - 1;
            }
        }
        return afterIndex;
    }

    /**
     * Gives the point at angle rad on a circle of the given radius around the centre; the X and Y
     * methods are used as a pair.
     */
    protected static float getOnCerclePointX(float centerX, float radius, double rad) {
        return centerX + (float) (radius * Math.cos(rad));
    }

    protected static float getOnCerclePointY(float centerY, float radius, double rad) {
        return centerY + (float) (radius * Math.sin(rad));
    }

    public static double getPairPointsDist(float first_x, float first_y, float second_x, float second_y) {
        return Math.sqrt((second_x - first_x) * (second_x - first_x) + (second_y - first_y) * (second_y - first_y));/*返回两点的距离*/
    }

    /*传过来两个值，得到旋转的弧度值*/

    public static double getPairPointsRad(float first_x, float first_y, float second_x, float second_y) {
        // Angle of the vector from first to second, measured from the +x axis and negated when the
        // second y is smaller. Coincident points give 0. The cosine is held within ±1 so acos
        // always gets a valid argument.
        float x_1 = second_x - first_x;/*获得两个值之差*/
        float y_1 = second_y - first_y;
        if (x_1 == 0 && y_1 == 0) {
            return 0;/*传入点没有变化*/
        }
        double angle = x_1 / Math.sqrt(Math.pow(x_1, 2) + Math.pow(y_1, 2));
        /*将余弦值限制在±1之内*/
        if (angle >= 1) {
            angle = 1;
        }
        if (angle <= -1) {
            angle = -1;
        }
        angle = Math.acos(angle);
        // Example: (0,0) to (0,-5) gives acos(0) = π/2, negated to -π/2 because the second y is
        // smaller.
        if (second_y < first_y) {/*当第二个点的y小于第一个点的y时，反向旋转弧度*/
            angle = -angle;
        }
        return angle;
    }

    /**
     * Sign layout example: (6 << 8) | (1 << 2) | 2 = 1542, which decodes to coordinate offset 6,
     * segment type 1 and point type 2.
     */
    public static int getPointIndex(int pointSign) {//获取点的下标
        return pointSign >> 8;/*右移8位获得下标*/
    }

    public static int getPointLineType(int pointSign) {
        return (pointSign & 12) >> 2;/*获得线段的类型*/

    }

    public static int getPointType(int pointSign) {
        return pointSign & 3;/*获得点的类型*/
    }

    /**
     * Example: scale 0.1 and viewScale 1 give 0.1, which is raised to 0.2, so a lineWidth of 3
     * draws 0.6 wide. A product of exactly 0 is not raised.
     */
    protected static float getRealWidth(float scale, float viewScale, float lineWidth) {/*获取真实宽度*/
        float realWidth = scale * viewScale;/*获取真实宽度*/
        if (realWidth < 0.2f && realWidth > 0.0f) {/*显示宽度最低为0.2*/
            realWidth = 0.2f;
        }
        return realWidth * lineWidth;
    }

    private double getlength(Point2D pressPoint, Point2D currPoint) {/*获取任意两个点的直线距离*/
        return Math.sqrt((pressPoint.getX() - currPoint.getX()) * (pressPoint.getX() - currPoint.getX()) +
                (pressPoint.getY() - currPoint.getY()) * (pressPoint.getY() - currPoint.getY()));
    }

    /**
     * Adds step to the offset of every sign from beginIndex on. Shifting by 8 adds straight into
     * the offset bits and leaves the type bits alone.
     */
    private void indexChange(int beginIndex, int step) {
        for (int i = beginIndex; i < indexList.length; i++) {/*i从选中项之后开始增值*/
            indexList[i] += step << 8;
        }
    }

    /**
     * Two boxes touch or overlap exactly when the box around both is no wider than their widths
     * summed and no taller than their heights summed. shape is first moved by (x - xPos, y -
     * yPos). Example: x ranges 0..10 and 8..20 span 20, which is within 10 + 12.
     */
    public static boolean intersects(Rectangle2D shape, float x, float y, Rectangle2D.Float bounds, double xPos, double yPos) {
        double min_x = Math.min(shape.getX() - xPos + x, bounds.x);
        double min_y = Math.min(shape.getY() - yPos + y, bounds.y);
        double max_x = Math.max(shape.getMaxX() - xPos + x, bounds.getMaxX());
        double max_y = Math.max(shape.getMaxY() - yPos + y, bounds.getMaxY());
        return ((max_x - min_x) <= (shape.getWidth() + bounds.getWidth()) &&
                (max_y - min_y) <= (shape.getHeight() + bounds.getHeight()));
    }

    private boolean isCurve(int curIndex) {
        return getPointLineType(indexList[curIndex]) == 0;
    }

    public static boolean isCurveTo(int pointSign) {
        return getPointLineType(pointSign) == 0;
    }

    /*判断两点是否在当前选中的点上*/

    private boolean isOnPiont(int index, Point2D point, EditorController editorControll, int pointKind) {
        EditHandler aChop = editorControll.getView();/*获取当前view*/
        double scale = aChop.getViewScale();/*判断视图的缩放大小*/
        double whScale = scale / aChop.getWHScale();/*按宽度的缩放大小*/
        Point2D p = aChop.getViewLocation();
        Point2D p1;

        // pointKind 1 tests the incoming control, stored in the previous item's fifth and sixth
        // floats. 2 tests the outgoing control right after the point, and any other value tests
        // the point itself.
        switch (pointKind){
            case 1:
                p1 = new Point2D.Float(pointsList[getPointIndex(indexList[getBeforeIndex(index)]) + 4],
                        pointsList[getPointIndex(indexList[getBeforeIndex(index)]) + 5]);
                break;
            case 2:
                p1 = new Point2D.Float(pointsList[getPointIndex(indexList[index]) + 2],
                        pointsList[getPointIndex(indexList[index]) + 3]);
                break;
            default:
                p1 = new Point2D.Float(pointsList[getPointIndex(indexList[index])],
                        pointsList[getPointIndex(indexList[index]) + 1]);
                break;
        }

        p1 = ShapeHandleUtil.toScreenPoint(p1, scale, whScale, p);
        return p1.distance(point) < TOUCH_DISTANCE_FROM_POINT;/*点在15的范围内*/
    }

    /**
     * Rotates both arrays so item index becomes item 0, as needed before opening a closed line at
     * a new place. Items moved to the front lose the chosen point's offset. Items wrapped to the
     * end gain the offset just past the new last front item: its offset plus 6 for a curve, else
     * plus 2.
     */
    private void reOrdered(int index) {/*根据选中的项，把该项放到首位，改变点下标之间的关系*/
        if (index == 0) {
            return;/*选中首点*/
        }
        int idx = getPointIndex(indexList[index]);
        int[] iList = indexList.clone();
        float[] pList = pointsList.clone();
        System.arraycopy(pointsList, idx, pList, 0, pointsList.length - idx);
        System.arraycopy(pointsList, 0, pList, pointsList.length - idx, idx);
        System.arraycopy(indexList, index, iList, 0, indexList.length - index);
        System.arraycopy(indexList, 0, iList, indexList.length - index, index);
        int move = idx << 8;
        for (int i = 0; i < iList.length - index; i++) {
            iList[i] = iList[i] - move;
        }
        // Example: three straight points at offsets 0, 2 and 4, reordered at 1, come out in the
        // order 1, 2, 0 with offsets 0, 2 and then 2+2 = 4.
        move = getPointIndex(iList[iList.length - index - 1]) + ((getPointLineType(iList[iList.length - index - 1]) == 0) ? DISTANCE_FROM_POINT : 2);
        move <<= 8;
        for (int i = iList.length - index; i < iList.length; i++) {
            iList[i] = iList[i] + move;
        }
        indexList = iList;
        pointsList = pList;
        setIsChanged(true);
    }

    /**
     * Recomputes the automatic handles of the point at index according to its point type; index -1
     * and getSize() wrap to the other end. Type 3 points are left alone. Otherwise the
     * points-changed flag is raised before anything is written.
     */
    private void resetPoint(int index) {
        if (index < 0) {/*当点到线起始点之前时，把下标放到尾*/
            index = getSize() - 1;
        }
        if (index >= getSize()) {/*当线点在线条之后时，把下标放置头*/
            index = 0;
        }
        if (getPointType(indexList[index]) == 3) {
            return;
        }
        // Two points joined by a straight segment have no controls to fix, unless the line is
        // closed and its closing segment is a curve.
        if (getSize() == 2 && getPointLineType(indexList[0]) != 0/*不是曲线*/) {
            if (!isClose() || getPointLineType(indexList[1]) != 0) {
                return;
            }
        }
        setPointsChanged(true);
        int beforeIndex = getBeforeIndex(index);
        int afterIndex = getNextIndex(index);
        int pIndex = getPointIndex(indexList[index]);/*获取点的坐标下标*/
        int bIndex = getPointIndex(indexList[beforeIndex]);/*获取点的先前坐标下标*/
        int aIndex = getPointIndex(indexList[afterIndex]);/*获取点的后一项坐标下标*/
        float[] pList = pointsList;
        // The ends of an open line have only one handle, which for type 0 is placed a sixth of the
        // way toward the neighbouring point. Example: a first point at (0,0) with the next point
        // (60,30) at offset 6 gives the control (10,5).
        if (((index == 0) || (index == this.getSize() - 1)) && !isClose()) {/*非闭合线条的首尾点*/
            if (getPointType(indexList[index]) != 0) {
                return;
            }
            if (index == 0) {/*操作项为首点时*/
                if (getPointLineType(indexList[index]) != 0) {
                    return;
                }
                pList[0 + 2] = pList[0] - (pList[0] - pList[0 + 6]) / DISTANCE_FROM_POINT;
                pList[0 + 3] = pList[0 + 1] - (pList[0 + 1] - pList[0 + 6 + 1]) / DISTANCE_FROM_POINT;
            }
            if (index == this.getSize() - 1) {/*操作项为最后一个点*/
                if (getPointLineType(indexList[beforeIndex]) != 0) {
                    return;
                }
                pList[(pIndex - 2)] = pList[pIndex] - (pList[pIndex] - pList[pIndex - 6]) / DISTANCE_FROM_POINT;
                pList[pIndex - 1] = pList[pIndex + 1] - (pList[pIndex + 1] - pList[pIndex - 6 + 1]) / DISTANCE_FROM_POINT;
            }
            return;
        }
        // Type 0: both handles lie on the angle getAngle reports for the previous and next points,
        // each one sixth of their distance from the point. A handle is only written when its
        // segment is curved. Example: neighbours (0,0) and (120,0) give a length of 20, so if that
        // angle is 0 the handles of (60,30) go to (40,30) and (80,30).
        if (getPointType(indexList[index]) == 0) {
            double r = ShapeFunctions.getAngle(pList[bIndex], pList[bIndex + 1], pList[aIndex], pList[aIndex + 1]);/*两点连线的角度*/
            double len = ShapeFunctions.getDistance(pList[bIndex], pList[bIndex + 1], pList[aIndex], pList[aIndex + 1]) / DISTANCE_FROM_POINT;
            if (getPointLineType(indexList[beforeIndex]) == 0) {
                pList[bIndex + 4] = (float) (pList[pIndex] - len * Math.cos(r));
                pList[bIndex + 5] = (float) (pList[pIndex + 1] - len * Math.sin(r));
            }
            if (getPointLineType(indexList[index]) == 0) {
                pList[pIndex + 2] = (float) (pList[pIndex] + len * Math.cos(r));
                pList[pIndex + 3] = (float) (pList[pIndex + 1] + len * Math.sin(r));
            }
        } else if (getPointType(indexList[index]) == 1) {
            if (!isCurve(index) || !isCurve(beforeIndex)) {
                return;
            }
            if ((getControlPointType() == 2 /**只能控制前向点 */) && isCurve(beforeIndex)) {
                double r = ShapeFunctions.getAngle(pList[pIndex + 2], pList[pIndex + 3], pList[pIndex], pList[pIndex + 1]);
                double len = ShapeFunctions.getDistance(pList[pIndex + 2], pList[pIndex + 3], pList[pIndex], pList[pIndex + 1]);/*计算控制点与点的长度与角度*/
                pList[bIndex + 4] = (float) (pList[pIndex] + len * Math.cos(r));
                pList[bIndex + 5] = (float) (pList[pIndex + 1] + len * Math.sin(r));
            } else {
                // Skips when the previous item's control slots would fall outside the array, or
                // when this point's own segment is not curved.
                if ((bIndex + 5 >= pList.length) || !isCurve(index)) {
                    return;
                }
                double r = ShapeFunctions.getAngle(pList[bIndex + 4], pList[bIndex + 5], pList[pIndex], pList[pIndex + 1]);
                double len = ShapeFunctions.getDistance(pList[bIndex + 4], pList[bIndex + 5], pList[pIndex], pList[pIndex + 1]);
                pList[pIndex + 2] = (float) (pList[pIndex] + len * Math.cos(r));
                pList[pIndex + 3] = (float) (pList[pIndex + 1] + len * Math.sin(r));/*计算新的控制点坐标*/
            }
        } else if (getPointType(indexList[index]) == 2) {
            if (!(isCurve(index) && isCurve(beforeIndex))) {
                return;
            }
            if ((getControlPointType() == 2 /**只能控制前向点 */) && isCurve(beforeIndex)) {
                double r = ShapeFunctions.getAngle(pList[pIndex + 2], pList[pIndex + 3], pList[pIndex], pList[pIndex + 1]);
                double len = ShapeFunctions.getDistance(pList[bIndex + 4], pList[bIndex + 5], pList[pIndex], pList[pIndex + 1]);
                pList[bIndex + 4] = (float) (pList[pIndex] + len * Math.cos(r));
                pList[bIndex + 5] = (float) (pList[pIndex + 1] + len * Math.sin(r));
            } else {
                if ((bIndex + 5 >= pList.length) || !isCurve(index)) {
                    return;
                }
                double r = ShapeFunctions.getAngle(pList[bIndex + 4], pList[bIndex + 5], pList[pIndex], pList[pIndex + 1]);
                double len = ShapeFunctions.getDistance(pList[pIndex + 2], pList[pIndex + 3], pList[pIndex], pList[pIndex + 1]);
                pList[pIndex + 2] = (float) (pList[pIndex] + len * Math.cos(r));
                pList[pIndex + 3] = (float) (pList[pIndex + 1] + len * Math.sin(r));
            }
        }
    }

    /**
     * Clears the hit state: mouse state 3 (nothing hit), no selected item and control type 3 (no
     * handle).
     */
    private void resetPointInfo() {
        setMousePointIndex(3);
        setSelectIndex(-1);/*当前没有任何选中点项*/
        setControlPointType(3);/*没有任何控制点被选中*/
    }

    /**
     * Rotates p about center by r radians, keeping its distance and adding r to the angle getAngle
     * reports from the centre.
     */
    private  void rotatePoint(Point2D p,double r,Point2D center){
        float rad = (float) java.lang.Math.sqrt((center.getX() - p.getX()) * (center.getX() - p.getX()) + (center.getY() - p.getY()) * (center.getY() - p.getY()));
        double angle = ShapeFunctions.getAngle((float) center.getX(), (float) center.getY(), (float) p.getX(), (float) p.getY()) + r;
        p.setLocation(
                center.getX() + rad * java.lang.Math.cos(angle),
                center.getY() + rad * java.lang.Math.sin(angle));
    }

    /**
     * Sets the type of the segment starting at item preIndex and resizes pointsList to match,
     * since a curve needs four extra floats for its controls. -1 and getSize() wrap as in
     * getBeforeIndex and getNextIndex.
     */
    private void setLineType(int preIndex, int pointType) {/*重设线段类型*/
        if (preIndex == -1) {
            if (isClose()) {
                preIndex = getSize() - 1;
            } else {
                preIndex = 0;
            }
        }
        if (preIndex == getSize()) {
            if (isClose()) {
                preIndex = 0;
            } else {
                preIndex = getSize() - 1;
            }
        }
        if (getPointLineType(indexList[preIndex]) == pointType/*同样类型*/) {
            return;
        }
        setPointLineType(preIndex, pointType, this.indexList);
        // The last segment of an open line stores no controls, so only the sign changes.
        if (preIndex == this.getSize() - 1 && !isClose()) {/*非闭合时操作到最后一位*/
            return;
        }
        int pointIndex = getPointIndex(indexList[preIndex]);
        // To straight: the four control floats after the point are cut, and every later offset
        // drops by four.
        if (pointType == 1) {/*改为直线*/
            float[] temp = new float[this.pointsList.length - 4];/*新数组去掉两个坐标位4个数据*/
            for (int i = preIndex + 1; i < indexList.length; i++) {/*修改所有选中项后索引整体前移4*/
                indexList[i] = setPointIndex(indexList[i], getPointIndex(indexList[i]) - 4);/*设置坐标下标*/
            }
            System.arraycopy(pointsList, 0, temp, 0, pointIndex + 2);/*完成数据拷贝*/
            System.arraycopy(pointsList, pointIndex + 6, temp, pointIndex + 2, pointsList.length - pointIndex - 6);/*移动4个位置是去掉两个坐标位*/
            this.pointsList = temp;/*刷新坐标列表*/
        } else {/*由直线到曲线*/
            float[] temp = new float[this.pointsList.length + 4];/*设置新坐标数组长度为原长加4*/
            for (int i = preIndex + 1; i < indexList.length; i++) {/*设置preIndex后选中项索引加4*/
                indexList[i] = setPointIndex(indexList[i], getPointIndex(indexList[i]) + 4);
            }/*完成数据拷贝*/
            System.arraycopy(pointsList, 0, temp, 0, pointIndex + 2);
            System.arraycopy(pointsList, pointIndex + 2, temp, pointIndex + 6,
                    pointsList.length - pointIndex - 2);
            pointsList = temp;
            smoothLine(preIndex);/*添加两个点后，需平滑化处理*/
        }
    }

    /**
     * Keeps the point and segment type bits (mask 15) and replaces the offset; bits 4 to 7 are
     * cleared.
     */
    public static int setPointIndex(int signNum, int pointIndex) {//设置点的第一顺位数据。
        return (signNum & 15) | (pointIndex << 8);
    }

    /*设置点信息*/

    private void setPointInfo(Point2D point, EditorController editorControll) {
        // Hit test for a press in screen coordinates, in priority order: the selected point's
        // handles, then every point, then every segment. A handle can be grabbed only when the
        // selected point is not type 0, and only on a side that has a curved segment.
        int selIndex;
        if (getSelectIndex() != -1 && getPointType(indexList[getSelectIndex()]) != 0) {/*先检查是否点到选中点的左右控制点*/
            if (canEditLeftPoint(getSelectIndex()) && (isClose() || getSelectIndex() != 0)
                    && isOnPiont(getSelectIndex(), point, editorControll, 1)) {
                setSelectIndex(getSelectIndex());
                setControlPointType(1);
                setMousePointIndex(MOUSE_DRAG);
                return;
            }
            if (canEditRightPoint(getSelectIndex()) && (isClose() || getSelectIndex() != getSize() - 1)
                    && isOnPiont(getSelectIndex(), point, editorControll, 2)) {
                setSelectIndex(getSelectIndex());
                setControlPointType(2);
                setMousePointIndex(MOUSE_DRAG);
                return;
            }
        }
        // Points are tested before segments, so a press on a point selects the point even though
        // it also lies on the segments that meet there.
        for (int i = 0; i < getSize(); i++) {/*遍历所有点查看是否点到点了*/
            if (isOnPiont(i, point, editorControll, 0)) {/*是否点到点*/
                setSelectIndex(i);
                setControlPointType(0);
                setMousePointIndex(MOUSE_CLICK);
                return;
            }
        }
        // From here on, a segment hit selects the segment's first point with mouse state
        // MOUSE_NONE. changeProperty and getPopType read that state as a segment rather than a
        // point.
        setSelectIndex(-1);
        /*遍历所有线段，闭合线条时包括首尾间的线段*/
        for (int i = 0; i < (isClose() ? getSize() : getSize() - 1); i++) {
            if (tempShape == null) {
                tempShape = new GeneralPath(0, 4);
            } else {
                tempShape.reset();
            }
            selIndex = getPointIndex(indexList[i]);/*通过i获取点坐标的下标*/
            tempShape.moveTo(this.pointsList[selIndex++], this.pointsList[selIndex++]);/*新建一个当前路径点*/
            // Segments before the last item read their end point straight after the controls. The
            // closing segment of a closed line ends at the first point, at offset 0.
            if (i < getSize() - 1/**选中的点不是最后一个*/) {
                if (getPointLineType(indexList[i]) != 0) {/*当前线不是曲线*/
                    tempShape.lineTo(this.pointsList[selIndex++], this.pointsList[selIndex++]);
                } else {/*当前线是曲线*/
                    tempShape.curveTo(this.pointsList[selIndex++], this.pointsList[selIndex++],
                            this.pointsList[selIndex++], this.pointsList[selIndex++],
                            this.pointsList[selIndex++], this.pointsList[selIndex++]);
                }
            } else {/*最后一个点与首点之间的线段*/
                if (getPointLineType(indexList[i]) != 0) {/*保持与列表中的第一个元素连接*/
                    tempShape.lineTo(this.pointsList[0], this.pointsList[1]);
                } else {
                    tempShape.curveTo(this.pointsList[selIndex++], this.pointsList[selIndex++],
                            this.pointsList[selIndex++], this.pointsList[selIndex++],
                            this.pointsList[0], this.pointsList[1]);
                }
            }
            if (containsPoint(tempShape, point, editorControll)) {/*是否点在路线上*/
                setSelectIndex(i);//记录选中路线的第一个点
                setControlPointType(0);
                setMousePointIndex(MOUSE_NONE);
                tempShape.reset();
                return;
            }
        }
        // No hit: the selection is cleared and the changed bit set, so the next getShape rebuilds.
        resetPointInfo();/*没有任何选中操作，复位Point信息*/
        setIsChanged(true);
    }

    /**
     * This static form returns a new sign; the three-argument instance method of the same name
     * writes into an array instead.
     */
    public static int setPointLineType(int signNum, int pointLineType) {//不同线条类型索引
        return (signNum & ~12) | (pointLineType << 2);/*清除第2、3位后设置线条类型*/
    }

    public static int setPointType(int signNum, int pointType) {//不同点的类型
        return (signNum & ~3) | pointType;//清除低两位后设置点类型
    }

    /**
     * Builds a sign from offset, point type and segment type. For example, setSignTogather(0, 0,
     * 1) is 4, a straight automatic point at offset 0.
     */
    public static int setSignTogather(int index, int type, int lineType) {
        return setPointIndex(setPointType(setPointLineType(0, lineType), type), index);
    }

    /**
     * Fills the two controls of the curved segment starting at index. The outgoing control follows
     * the previous-to-next angle, and the next point's incoming control follows the angle from
     * this point to the one after next, each at one sixth of the matching distance.
     */
    private void smoothLine(int index) {
        if (index < 0) {
            index = getSize() - 1;
        }
        if (index >= getSize()) {
            index = 0;
        }
        if (getSize() == 2 && getPointLineType(indexList[0]) != 0/*不是曲线*/) {
            if (!isClose() || getPointLineType(indexList[1]) != 0) {
                return;
            }
        }
        setPointsChanged(true);
        int nextIndex = getBeforeIndex(index);
        int prenextIndex = getNextIndex(index);/*获取选中记录后一项下标*/
        int secondIndex = getNextIndex(getNextIndex(index));/*获取选中记录后第二项下标*/
        int pIndex = getPointIndex(indexList[index]);/*获取当前点项坐标的下标*/
        int bPointIndex = getPointIndex(indexList[nextIndex]);/*获取当前点项前一项坐标的下标*/
        int preIndex = getPointIndex(indexList[prenextIndex]);/*获取当前点项后一项坐标的下标*/
        int sIndex = getPointIndex(indexList[secondIndex]);/*获取当前点项后第二项坐标的下标*/
        float[] pList = pointsList;/*点坐标数组*/
        // The first point of an open line has no previous point. Its outgoing control is placed a
        // sixth of the way toward the next point, which sits at offset 6 once the segment is
        // curved.
        if ((index == 0) && !isClose()) {
            pList[2] = pList[0] - (pList[0] - pList[6]) / DISTANCE_FROM_POINT;
            pList[3] = pList[1] - (pList[1] - pList[7]) / DISTANCE_FROM_POINT;
            double r = ShapeFunctions.getAngle(pList[pIndex], pList[pIndex + 1], pList[sIndex], pList[sIndex + 1]);
            double len = ShapeFunctions.getDistance(pList[pIndex], pList[pIndex + 1], pList[sIndex], pList[sIndex + 1]) / DISTANCE_FROM_POINT;
            pList[pIndex + 4] = (float) (pList[preIndex] - len * Math.cos(r));
            pList[pIndex + 5] = (float) (pList[preIndex + 1] - len * Math.sin(r));
            return;
        } else {
            double r = ShapeFunctions.getAngle(pList[bPointIndex], pList[bPointIndex + 1], pList[preIndex], pList[preIndex + 1]);
            double len = ShapeFunctions.getDistance(pList[bPointIndex], pList[bPointIndex + 1], pList[preIndex], pList[preIndex + 1]) / DISTANCE_FROM_POINT;
            pList[pIndex + 2] = (float) (pList[pIndex] + len * Math.cos(r));
            pList[pIndex + 3] = (float) (pList[pIndex + 1] + len * Math.sin(r));
            r = ShapeFunctions.getAngle(pList[pIndex], pList[pIndex + 1], pList[sIndex], pList[sIndex + 1]);
            len = ShapeFunctions.getDistance(pList[pIndex], pList[pIndex + 1], pList[sIndex], pList[sIndex + 1]) / DISTANCE_FROM_POINT;
            pList[pIndex + 4] = (float) (pList[preIndex] - len * Math.cos(r));
            pList[pIndex + 5] = (float) (pList[preIndex + 1] - len * Math.sin(r));
        }
    }

    /**
     * Appends another line's points as a new stroke. The appended signs are rebuilt as straight
     * automatic points at an offset of twice their position, and the coordinates are copied after
     * the existing ones.
     */
    public void addLine(Line otherLine) {
        int length = indexList.length + otherLine.getIndexList().length;/*合并后长度*/
        int[] tempIds = new int[length];
        System.arraycopy(indexList, 0, tempIds, 0, indexList.length);
        System.arraycopy(otherLine.getIndexList(), 0, tempIds, indexList.length, otherLine.getIndexList().length);
        for (int i = indexList.length; i < length; i++) {
            tempIds[i] = setSignTogather(i * 2, 0, 1);
        }
        // Marking the old last point with segment type 2 makes getShape move to the appended
        // stroke instead of drawing a joining segment.
        tempIds[indexList.length - 1] = setPointLineType(tempIds[indexList.length - 1], 2);/*原线条末点设为笔断*/
        float[] tempPs = new float[pointsList.length + otherLine.getPointsList().length];
        System.arraycopy(pointsList, 0, tempPs, 0, pointsList.length);
        System.arraycopy(otherLine.getPointsList(), 0, tempPs, pointsList.length, otherLine.getPointsList().length);
        indexList = tempIds;
        pointsList = tempPs;
        setIsChanged(true);
        setBoundsChange(true);
    }

    /**
     * Inserts point after item perIndex, switching a default two-point line to a curve first. For
     * a curved segment the new point gets handles parallel to the line from perIndex to the next
     * item, each a sixth of that distance long, in the six-float order addPointToList expects.
     */
    public void addPoint(int perIndex, Point2D point) {//在perIndex后插入点
        if (getLineType() == 3) {//默认情况下
            setLineType(0);//切换到曲线情况
            setName(PopupConstantsObj.KEY0[0]);
        }
        float curX = (float) point.getX();/*获取绘图点横坐标*/
        float curY = (float) point.getY();/*获取绘图点纵坐标*/
        int afterIndex = getNextIndex(perIndex);/*获取后一项下标*/
        double r = ShapeFunctions.getAngle(getPosition(perIndex, 0), getPosition(perIndex, 1), getPosition(afterIndex, 0), getPosition(afterIndex, 1));/*获取两点的旋转角度*/
        double len = ShapeFunctions.getDistance(getPosition(perIndex, 0), getPosition(perIndex, 1), getPosition(afterIndex, 0), getPosition(afterIndex, 1)) / DISTANCE_FROM_POINT;/*获取两点的距离*/
        float[] pointsList;
        // Only segment type 1 gives a bare two-float point. For a break segment the six-float
        // array is built, but addPointToList uses only its first pair.
        if (getPointLineType(indexList[perIndex]) == 1) {
            pointsList = new float[2];
            pointsList[0] = curX;
            pointsList[1] = curY;
        } else {
            pointsList = new float[6];/*三个点，新点在前*/
            pointsList[0] = curX;
            pointsList[1] = curY;
            pointsList[2] = (float) (curX - len * Math.cos(r));
            pointsList[3] = (float) (curY - len * Math.sin(r));
            pointsList[4] = (float) (curX + len * Math.cos(r));
            pointsList[5] = (float) (curY + len * Math.sin(r));
        }
        addPointToList(pointsList, perIndex);
        setChanged(true);
        setPointsChanged(true);
    }

    /*用给定的点画线*/

    public void addPoint(float[] pointsList) {
        // Appends after the last item, so the new point takes its layout from the last item's
        // segment type.
        addPointToList(pointsList, this.getSize() - 1);
    }

    /**
     * Coordinates are multiplied by Units.scale after loading. adjustBeforeSave divides by the
     * same factor and adjustAfterSave multiplies it back, so the in-memory values are unchanged
     * once a save finishes.
     */
    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int sheetType, int FileType) {
        super.adjustAfterOpen(sheet, sheetType, FileType);
        setSheet(sheet);
        if (pointsList == null) {
            return;
        }
        for (int i = 0; i < pointsList.length; i++) {
            pointsList[i] *= Units.scale;
        }
    }

    /**
     * Restores the in-memory values that adjustBeforeSave divided.
     */
    @Override
    public void adjustAfterSave(DoorsSheet sheet, int objType, int FileType) {
        super.adjustAfterSave(sheet, objType, FileType);
        if (pointsList == null) {
            return;
        }
        for (int i = 0; i < pointsList.length; i++) {
            pointsList[i] *= Units.scale;
        }
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int objType, int FileType) {
        super.adjustBeforeSave(sheet, objType, FileType);
        if (pointsList == null) {
            return;
        }
        for (int i = 0; i < pointsList.length; i++) {
            pointsList[i] /= Units.scale;
        }
    }

    /**
     * Loads pressures stored in the sheet; a non-empty array turns the line into an ink stroke
     * that is not playing. setIsf(true) must run first, because it creates the pressValues list
     * the values are appended to. The name, mark and time are reloaded along with them.
     */
    public void adjustPressure() {
        double[] pressures = getOthersPressValue();
        if ((pressures != null) && (pressures.length > 0)) {
            setIsInkMark(true);
            setMarkPlay(false);
            setIsf(true);
            for (int i = 0; i < pressures.length; i++) {
                pressValues.add(pressures[i]);
            }
            name = getOthersUserName();
            markID = getOthersMarkID();
            time = getOthersCreateTime();
        }
    }

    /**
     * With getNextIndex, the last point of an open line looks at its own sign.
     */
    public boolean canDrawControlPoint() {
        return getPointLineType(indexList[getNextIndex(getSelectIndex())]) != 0/*不是曲线*/;
    }

    /**
     * 获取当前直线是否可编辑
     */
    public boolean canEdit() {
        return !isLock();
    }

    /**
     * The incoming handle exists only when a curved segment ends at the point. On an open line the
     * first point has none.
     */
    public boolean canEditLeftPoint(int index) {
        if ((index != 0) || isClose()) {/*不是第一项，可以操作左边点*/
            int beforeIndex = getBeforeIndex(index);
            return getPointLineType(indexList[beforeIndex]) == 0;/*前一项是曲线*/
        }
        return false;
    }

    /**
     * The outgoing handle exists only when the point's own segment is curved, and the last point
     * of an open line has none.
     */
    public boolean canEditRightPoint(int preIndex) {
        if ((preIndex != getSize() - 1) || isClose()) {/*选中不是最后一项或者是闭合曲线*/
            return getPointLineType(indexList[preIndex]) == 0;/*当前项是曲线*/
        }
        return false;
    }

    /**
     * Applies an edit command to the current selection. The ids are: 1 insert a point at
     * pressPoint; 2 delete the selected point, or open a closed line at a selected segment; 3
     * toggle closed; 4 to 6 give the point type 0, 1 or 2; 7 make it fixed; 8 straighten the
     * selected segment; 9 curve it. Afterwards start and end are recomputed and the shape object
     * is told its bounds changed.
     */
    @Override
    public void changeProperty(ShapeObject shapeObject, int id, EditorController editorControll) {
        // Without a hit (mouse state 3), only toggling closed is allowed.
        if ((getMousePointIndex() == 3) && (id != 3)) {
            return;
        }
        if (getLineType() == 3) {// 直线类型，切换到曲线
            setLineType(0);
            setName(PopupConstantsObj.KEY0[0]);
        }
        switch (id) {
            // Inserts after the selected item and moves the selection onto the new point, marked
            // as a clicked point.
            case 1:
                /* 添加节点 */
                if (getSelectIndex() > getSelectIndex()) {
                    addPoint(getSelectIndex(), pressPoint);
                    setSelectIndex(getSelectIndex());
                } else {
                    addPoint(getSelectIndex(), pressPoint);/*在选择点的后面添加点*/
                    setSelectIndex(getSelectIndex() + 1);/*在原索引上自增*/
                }
                setMousePointIndex(MOUSE_CLICK);
                reFrushConnector(editorControll);/*重刷连接线*/
                shapeObject.setPointIsChanged(true);
                break;
            case 2:
                // A selected segment on a closed line (mouse state 0): closedLineUpdate reorders
                // so that segment becomes the closing one, then removes it by opening the line.
                if (isClose() && (getMousePointIndex() == 0)) {
                    closedLineUpdate(getSelectIndex());
                    reFrushConnector(editorControll);
                    shapeObject.setPointIsChanged(true);
                    break;
                }
                // Deletion needs at least three points, because deletePoint(int, EditorController)
                // refuses to leave fewer than two. The selection then moves to the previous item.
                if (getSize() > 2) {
                    deletePoint(getSelectIndex(), editorControll);
                    setSelectIndex(getBeforeIndex(getSelectIndex()));
                }
                reFrushConnector(editorControll);
                shapeObject.setPointIsChanged(true);
                break;
            case 3:
                closedLineUpdate(getSize() - 1);/*切换闭合状态*/
                break;
            // Both segments touching the point are made curves first, so resetPoint has both
            // handles to align.
            case 4:
                setLineType(getSelectIndex(), 0);
                setLineType(getBeforeIndex(getSelectIndex()), 0);
                setPointType(getSelectIndex(), 0, indexList);
                resetPoint(getSelectIndex());/*设置点信息*/
                break;
            // As in case 4, but with point type 1, whose handles mirror each other at equal
            // length.
            case 5:
                if (getPointLineType(indexList[getSelectIndex()]) == 1) {
                    setPointType(getSelectIndex(), 0, indexList);
                }
                setLineType(getSelectIndex(), 0);
                if (getPointLineType(indexList[getBeforeIndex(getSelectIndex())]) == 1) {
                    setPointType(getSelectIndex(), 0, indexList);
                }
                setLineType(getBeforeIndex(getSelectIndex()), 0);
                setPointType(getSelectIndex(), 1, indexList);
                resetPoint(getSelectIndex());
                break;
            // Point type 2: the handles stay opposite each other but keep their own lengths.
            case 6:
                if (getPointLineType(indexList[getSelectIndex()]) == 1) {
                    setPointType(getSelectIndex(), 0, indexList);
                }
                setLineType(getSelectIndex(), 0);
                if (getPointLineType(indexList[getBeforeIndex(getSelectIndex())]) == 1) {
                    setPointType(getSelectIndex(), 0, indexList);
                }
                setLineType(getBeforeIndex(getSelectIndex()), 0);
                setPointType(getSelectIndex(), 2, indexList);
                resetPoint(getSelectIndex());
                break;
            case 7:
                changeAnglePointUpDate(getSelectIndex());
                break;
            // Only changes a curved segment; a straight or break segment is left as it is.
            case 8:
                if (getPointLineType(indexList[getSelectIndex()]) == 0/*线段类型为曲线型*/) {
                    setLineType(getSelectIndex(), 1);
                }
                break;
            // Only turns a straight segment into a curve; breaks stay breaks.
            case 9:
                if (getPointLineType(indexList[getSelectIndex()]) == 1) {
                    setLineType(getSelectIndex(), 0);
                }
                break;
            default:
                break;
        }
        // Runs after every id, so bounds and the shape object's flags follow the edit.
        setStartAndEndPoint();
        setChanged(true);
        if (shapeObject != null) {
            shapeObject.setShowBoundsChanged(true);
            shapeObject.setShapeType(getType());
            if (shapeObject.getObjectType() == 20) {
                ((ShapeObject) shapeObject.getParentObject()).setShowBoundsChanged(true);
            }
        }
        this.setPointsChanged(true);
    }

    public void clearPoints() {/*清除所有的point*/
        pointsList = new float[0];
        indexList = new int[0];
    }

    /**
     * Adds to the superclass copy: bounds, the pressure list, and the user name, time and mark.
     * The setters also write these into the copy's sheet object table. The copy is marked changed
     * so its first getShape rebuilds.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet sheetSrc, int sheetTypeSrc, DoorsSheet sheetDest, int sheetTypeDest, int objTypeDest) {
        Line newObj = (Line) super.clone(sheetSrc, sheetTypeSrc, sheetDest, sheetTypeDest, objTypeDest);
        if (bounds != null) {
            newObj.bounds = (Rectangle2D) bounds.clone();
        }
        if (pressValues != null) {
            newObj.setPressValues((ArrayList) pressValues.clone());
        }
        if (name != null) {
            newObj.setUserName(name);
        }
        if (time != null) {
            newObj.setCreateTime(time);
        }
        if (markID != null) {
            newObj.setMarkID(markID);
        }
        newObj.setIsChanged(true);
        AbstractDoorsObject.getFlag(objTypeDest);
        return newObj;
    }

    /**
     * Gives the copy its own point arrays and its own pressure list, so editing the copy does not
     * move the original's points. Bounds and the string fields are copied the same way.
     */
    @Override
    public Line clone() {
        Line newLine = (Line) super.clone();
        if ((indexList != null) && (pointsList != null)) {
            newLine.setPoints(pointsList.clone(), indexList.clone());
        }
        if (pressValues != null) {
            newLine.setPressValues((ArrayList) pressValues.clone());
        }
        if (bounds != null) {
            newLine.bounds = (Rectangle2D) bounds.clone();
        }
        if (name != null) {
            newLine.setUserName(name);
        }
        if (time != null) {
            newLine.setCreateTime(time);
        }
        if (markID != null) {
            newLine.setMarkID(markID);
        }
        return newLine;
    }

    /**
     * Toggles rather than only closing, so calling it on a closed line opens the line; openCurve
     * does the same.
     */
    public void closeCurve(ShapeObject shapeObject) {//切换曲线形态
        changeProperty(shapeObject, 3, null);
    }

    /**
     * Toggles closed. Opening at preIndex reorders so the item after preIndex comes first, which
     * makes the segment from preIndex the closing one; that segment's four control floats are then
     * dropped if it was curved. Closing a line whose last segment is a curve appends that
     * segment's two controls.
     */
    public void closedLineUpdate(int preIndex) {
        if (isClose()) {/*是否闭合*/
            reOrdered(this.getNextIndex(preIndex));//对当前的点进行重新排序，后面的放到前面去
            if (getPointLineType(indexList[this.getSize() - 1]) == 0/*是曲线*/) {//去除最后一段的控制点
                float[] temp = new float[pointsList.length - 4];
                System.arraycopy(pointsList, 0, temp, 0, temp.length);
                pointsList = temp;
            }
            setIsClosed(false);
        } else {
            setIsClosed(true);
            if (getPointLineType(indexList[this.getSize() - 1]) == 0) {
                float[] temp = new float[pointsList.length + 4];/*由后拓展到前*/
                System.arraycopy(pointsList, 0, temp, 0, pointsList.length);
                // The first new control sits on the last point and the second on the first point.
                // Example: an open curve ending at (50,10) and starting at (0,0) gets the controls
                // (50,10) and (0,0), so the new closing segment is drawn straight until its
                // handles are moved.
                temp[temp.length - 4] = pointsList[temp.length - 4 - 2];
                temp[temp.length - 4 + 1] = pointsList[temp.length - 4 + 1 - 2];
                temp[temp.length - 4 + 2] = pointsList[0];
                temp[temp.length - 4 + 3] = pointsList[1];
                pointsList = temp;
            }
        }
        setPointsChanged(true);
    }

    /**
     * Removes item selectIndex and its coordinates without re-smoothing, so neighbours keep their
     * handles; the size check is left to callers.
     */
    public void deletePoint(int selectIndex) {/*删除点*/
        int selIndex = getPointIndex(indexList[selectIndex]);/*坐标下标*/
        int[] tempIds = new int[indexList.length - 1];/*减去选中项数组*/
        System.arraycopy(indexList, 0, tempIds, 0, selectIndex);
        System.arraycopy(indexList, selectIndex + 1, tempIds, selectIndex, indexList.length - selectIndex - 1);
        // Two-float case: the point's own segment is straight and it is not the last point of an
        // open line, or it is the last point of an open line after a straight segment.
        if (((getPointLineType(indexList[selectIndex]) != 0) &&
                (selectIndex != getSize() - 1 || isClose())) ||
                (!isClose() && ((selectIndex == getSize() - 1) &&
                        getPointLineType(indexList[selectIndex - 1]) != 0))) {/*选中点只占一个坐标位*/
            float[] temp = new float[pointsList.length - 2];/*抽取数组*/
            for (int i = selectIndex; i < tempIds.length; i++) {
                tempIds[i] = setPointIndex(tempIds[i], getPointIndex(tempIds[i]) - 2);/*之后的数据下标全部减少2*/
            }
            System.arraycopy(pointsList, 0, temp, 0, selIndex);
            System.arraycopy(pointsList, selIndex + 2, temp, selIndex,
                    pointsList.length - selIndex - 2);
            pointsList = temp;
        } else {/*选中点带有控制点*/
            // Six-float case: the point, its outgoing control and the next point's incoming
            // control are removed, and later offsets drop by six. For the last point of an open
            // line, the previous point's two controls go along with the point instead.
            float[] temp = new float[pointsList.length - 6];
            for (int i = selectIndex; i < tempIds.length; i++) {
                tempIds[i] = setPointIndex(tempIds[i], getPointIndex(tempIds[i]) - 6);/*之后的数据下标全部减少6*/
            }
            if (!isClose() && (selectIndex == getSize() - 1)) {//当不是闭合的情况，且操作点为最后一点情况
                System.arraycopy(pointsList, 0, temp, 0, selIndex - 4);
                System.arraycopy(pointsList, pointsList.length - 8, temp, temp.length - 2, 2);
            } else {
                System.arraycopy(pointsList, 0, temp, 0, selIndex);//将删除点之前的点重新安放到新的数组
                System.arraycopy(pointsList, selIndex + 6, temp, selIndex,
                        pointsList.length - selIndex - 6);//将选中点之后的点重新放到数组
            }
            // If the previous segment is curved, its second control is replaced by the next
            // point's original incoming control. The merged segment then runs from the previous
            // point's handle to that handle.
            if (getPointLineType(indexList[getBeforeIndex(selectIndex)]) != 1) {/*前一段不是直线*/
                // Deleting the first point of a closed line moves that control to the end, where
                // the closing segment keeps its controls.
                if ((selectIndex == 0) && isClose()) {
                    System.arraycopy(pointsList, 4, temp, temp.length - 2, 2);
                } else if (((selectIndex != 0) && (selectIndex != getSize() - 1)) || isClose()) {
                    System.arraycopy(pointsList, selIndex + 4, temp, selIndex - 2, 2);
                }
            }
            pointsList = temp;
        }
        indexList = tempIds;/*更新数组到最新*/
    }

    /*删除指定线的指定点*/

    public void deletePoint(int preIndex, EditorController editorControll) {
        // At least three points are needed so that two remain. Afterwards the previous point and
        // the one now following it are re-smoothed, with index -1 wrapping to the last item.
        if (getSize() < 3) {/*删除点后，至少会存在两个点*/
            return;
        }
        int index = preIndex - 1;/*获取选中项前一项*/
        deletePoint((preIndex));/*删除*/
        resetPoint(index);/*设置前一个点线*/
        resetPoint(this.getNextIndex(index));/*设置后一个点线*/
        setChanged(true);
        setPointsChanged(true);
    }

    /**
     * Deletes the whole stroke under the pointer, bounded by signs with segment type 2. end moves
     * forward to the first break at or after the hit, or to the last item; start moves back to the
     * break that ends the earlier stroke. Example: types 1,1,2,1,1,2,1 with a hit on item 3 give
     * end 5 and start 2, so items 5, 4 and 3 are deleted.
     */
    public UndoEdit2 deleteSegment(ShapeObject shapeObject, Point point, EditorController editorControll) {/*删除线段*/
        ShapeUndoEditKit.LineEditUndo undo = null;
        setSelectIndex(-1);/*先设置未选中线段*/
        setPointInfo(point, editorControll);/*查看点是否点中线*/
        if (getMousePointIndex() != 3) {
            // The undo snapshot is taken before any point is removed.
            undo = new ShapeUndoEditKit.LineEditUndo(editorControll, shapeObject, 0.0F);
            getSelectIndex();
            int start = getSelectIndex();
            int end = start;
            int last = end;
            while (true) {/*向后查找笔断点*/
                if (end >= getSize()) {
                    end = last;
                    break;
                }
                if (getPointLineType(indexList[end]) == 2) {
                    break;
                }
                last = end;
                end++;
            }
            int prev = start;
            while (true) {/*向前查找笔断点*/
                if (start <= -1) {
                    start = prev;
                    break;
                }
                if (getPointLineType(indexList[start]) == 2) {
                    break;
                }
                prev = start;
                start--;
            }
            // A stroke reaching item 0 has no earlier break, so start moves to -1 to include item
            // 0.
            if (start == 0) {/*选中首项*/
                start--;
            }
            // Deleting from the highest index down keeps the lower offsets valid while the loop
            // runs.
            for (int i = end; i > start; i--) {
                deletePoint(i);
            }
        }
        // The new last item is made straight so it is not left as a break with nothing after it.
        if (getSize() != 0) {
            setPointLineType(getSize() - 1, 1, indexList);
        }
        resetPointInfo();/*重设默认情况*/
        setChanged(true);
        setStartAndEndPoint();/*重设开始和结束点位*/
        shapeObject.changeParentPos();
        return undo;
    }

    /**
     * Works only on closed lines: removing one segment opens the line there through changeProperty
     * id 2. On an open line nothing happens.
     */
    public void deleteSegment(ShapeObject shapeObj, int segmentIndex) {
        if (isClose()) {/*线是闭合的时候*/
            setSelectIndex(segmentIndex);
            setMousePointIndex(0);
            changeProperty(shapeObj, 2, null);
        }
    }

    @Override
    public void dispose() {
        line = null;
    }

    /**
     * Rebuilds the line from samples in which ShapeFunctions.isBreakPoint marks pen lifts. Each
     * kept sample becomes a straight point at offset 2*n, and a marker turns the last kept point's
     * segment into a break; a marker before any kept point is ignored. The overall line type is
     * then set to 0.
     */
    public void funcFilterPoints(Point2D[] points) {

        int nPointsNum = points.length;
        for (int i = 0; i < points.length; i++) {
            if (ShapeFunctions.isBreakPoint(points[i].getX(), points[i].getY())) {
                nPointsNum -= 1;
            }
        }
        indexList = new int[nPointsNum];
        pointsList = new float[nPointsNum * 2];
        int top = setSignTogather(0, 0, 1);
        int nPointIndex = -1;
        for (int i = 0; i < points.length; i++) {
            float x = (float) points[i].getX();
            float y = (float) points[i].getY();
            if (ShapeFunctions.isBreakPoint(x, y)) {
                if (nPointIndex != -1) {
                    setPointLineType(nPointIndex, 2, indexList);
                }
            } else {
                nPointIndex++;
                indexList[nPointIndex] = setPointIndex(top, nPointIndex * 2);
                pointsList[nPointIndex * 2] = x;
                pointsList[nPointIndex * 2 + 1] = y;
            }
        }
        setLineType(0);
        setIsChanged(true);
    }

    public int getArrowType() {
        return arrowType;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Counts break segments among all but the last two items.
     */
    public int getBreakPointCount() {
        int count = 0;
        for (int i = 0; i < (getSize() - 2); i++) {
            if (getPointLineType(indexList[i]) == 2) {
                count++;/*笔断数+1*/
            }
        }
        return count;
    }

    /**
     * Returns the selection index clamped to the last item; -1 stays -1.
     */
    public int getCOPIndex() {
        int copIndex = controlSign >> 8;
        if (copIndex >= getSize()) {
            copIndex = getSize() - 1;
        }
        return copIndex;
    }

    /**
     * Two for the default line, otherwise one per point, matching getConnectorPoints.
     */
    public int getConnectorCount() {
        if (getLineType() == 3) {/*直线*/
            return 2;
        }
        return getSize();
    }

    /**
     * Connection points are the stored points only, never control points; the default two-point
     * line offers its two ends. The array is reused when its length still matches.
     */
    @Override
    public Point2D[] getConnectorPoints() {
        if (getLineType() == 3) {
            connectorPoints = new Point2D.Double[2];
            connectorPoints[0] = new Point2D.Double(xStart, yStart);
            connectorPoints[1] = new Point2D.Double(xEnd, yEnd);
            return connectorPoints;
        }
        int size = getSize();
        if ((connectorPoints == null) || (connectorPoints.length != size)) {
            connectorPoints = new Point2D.Double[size];
        }
        for (int i = 0; i < size; i++) {
            connectorPoints[i] = new Point2D.Double(pointsList[getPointIndex(indexList[i])],
                    pointsList[getPointIndex(indexList[i]) + 1]);
        }
        return connectorPoints;
    }

    public int getControlPointType() {
        return (controlSign & 192) >> 6;
    }

    @Override
    public int getDoorsObjectType() {
        return 4849664;
    }

    @Override
    public GeneralPath getFillShape() {
        return getShape();
    }

    public int[] getIndexList() {
        return indexList;
    }

    @Override
    public int getInternalType() {
        return 4849664;
    }

    @Override
    public int getJoinStyle() {
        return 1;
    }

    public GeneralPath getLine() {
        return line;
    }

    @Override
    public int getLineType() {
        return LINE_TYPE_PLACE & lineSign;
    }

    public int getMousePointIndex() {
        return (controlSign & 48) >> 4;
    }

    /**
     * The others attribute stores only an index into the sheet's object table, and the value
     * itself is fetched from that table. setOthersCreateTime writes the same pair.
     */
    public String getOthersCreateTime() {
        int i = AttrUtil.getInt(others, 32641);
        return (String) cellObjectSheet.getCellObject(24, i);
    }

    public String getOthersMarkID() {
        int i = AttrUtil.getInt(others, 32640);
        return (String) cellObjectSheet.getCellObject(24, i);
    }

    public double[] getOthersPressValue() {
        int i = AttrUtil.getInt(others, 32644);
        return (double[]) cellObjectSheet.getCellObject(46, i);
    }

    public String getOthersUserName() {
        int i = AttrUtil.getInt(others, 32642);
        return (String) cellObjectSheet.getCellObject(24, i);
    }

    /**
     * j selects the pair after the point: 0 the point itself, 1 its outgoing control, 2 the next
     * point's incoming control (after a straight segment, 1 is the next point). An empty line
     * yields (0,0).
     */
    public Point2D getPoint(int i, int j) {
        if (getSize() == 0) {
            return new Point2D.Float(0, 0);
        }
        int index = getPointIndex(indexList[i]) + (j * 2);
        return new Point2D.Float(pointsList[index++], pointsList[index]);
    }

    public int getPointCount() {
        return getSize();
    }

    public int getPointTypeFromIndex(int curPointSign) {/*获取点的类型*/
        return getPointType(indexList[curPointSign]);
    }

    public float[] getPointsList() {
        return pointsList;
    }

    /**
     * Encodes the hit for the popup. A segment hit gives its segment type minus 3 (-3 curve, -2
     * straight, -1 break), a point or handle hit gives the point type plus 1, and no hit gives 0.
     */
    public int getPopType() {
        if (getMousePointIndex() == MOUSE_NONE) {
            return getPointLineType(indexList[getSelectIndex()]) - 3;
        }
        if (getMousePointIndex() != 3) {
            return getPointType(indexList[getSelectIndex()]) + 1;
        }
        return 0;
    }

    /**
     * beginOrEnd selects the value: 0 x, 1 y; 2 and 3 the incoming control's x and y, read from
     * the previous item's slots; 4 and 5 the outgoing control's x and y.
     */
    @Override
    public float getPosition(int pointSign/*向量组索引*/, int beginOrEnd) {
        int index = getPointIndex(indexList[pointSign]);
        if (beginOrEnd == 1) {
            index++;
        }
        if ((beginOrEnd == 2) || (beginOrEnd == 3)) {
            index = getPointIndex(indexList[getBeforeIndex(pointSign)]) + beginOrEnd + 2;/*前一项的控制点下标*/
        }
        if ((beginOrEnd == 4) || (beginOrEnd == 5)) {
            index = (index + beginOrEnd) - 2;
        }
        // An offset past the end falls back to the last pair with the same parity. For example, 11
        // in a ten-float array reads index 9.
        if (index >= pointsList.length) {
            index = pointsList.length - 2 + (index % 2);
        }
        return pointsList[index];
    }

    public float getPressValue(float curX, float curY, boolean isBegin, boolean isErase) {
        return getPressValue(curX, curY, isBegin, isErase, 0.0F);
    }

    /**
     * Simulates pen pressure from pointer speed; a stroke starts at 0.4. On later calls speed is
     * distance over milliseconds. Pressure rises by 0.05 when slower than the running average and
     * falls by 0.05 when faster, clamped to 0.2..1, and the average becomes two thirds old plus
     * one third new. Calls in the same millisecond return the last value.
     */
    public float getPressValue(float curX, float curY, boolean isBegin, boolean isErase, float screenDensity) {
        if (isBegin) {
            currentTime = lastTime = System.currentTimeMillis();
            if (line == null) {
                line = new GeneralPath(1);
            } else {
                line.reset();
            }
            directType = 0;
            press = 0.4f;
            speedMA = 0;
        } else {
            currentTime = System.currentTimeMillis();
            long dur = currentTime - lastTime;/*两次取值的时间差*/
            if (dur != 0) {
                // Example: from a 0 average, moving 2 units in 10 ms gives 0.2, so pressure drops
                // from 0.4 to 0.35 and the average becomes about 0.067.
                double dist = Math.hypot(Math.abs(curX - lastX), Math.abs(curY - lastY)) / (double) dur;/*移动速度*/
                if (speedMA > dist) {
                    press = press + 0.05;
                } else if (speedMA < dist) {
                    press = press - 0.05;
                }
                if (press > 1) {
                    press = 1;
                } else if (press < .2) {
                    press = .2;
                }
                lastTime = currentTime;
                lastX = curX;
                lastY = curY;
                speedMA = speedMA * 2 / 3 + dist / 3;
            }
            // Erasing halves the stored value, and the next call continues from it, so the result
            // can fall below the 0.2 floor.
            if (isErase) {
                press /= 2;
            }
        }
        return (float) press;
    }

    /**
     * Returns the pressure of point x, or null past the last point.
     */
    public Double getPressValue(int x) {
        if (x >= getSize()) {
            return null;
        }
        return pressValues.get(x);
    }

    public ArrayList<Double> getPressValues() {
        return pressValues;
    }

    /**
     * Only the freehand type gives a border: a polyline through the collected samples, or the
     * shared tempShape when there are fewer than two. Other types give null.
     */
    public Shape getScreenBorder() {/*获取当前直线屏幕占位框*/
        if (shape == null) {
            shape = new GeneralPath(0);
        } else {
            shape.reset();
        }
        if (getLineType() == 2) {/*线形*/
            int crtNum = tempList.size();
            if (crtNum < 2) {
                return tempShape;
            }
            shape.moveTo((float) tempList.get(0).getX(), (float) tempList.get(0).getY());/*路径到点*/
            for (int i = 1; i < crtNum; i++) {
                shape.lineTo((float) tempList.get(i).getX(), (float) tempList.get(i).getY());
            }/*路径到下一点*/
            return shape;
        }
        return null;
    }

    public int getSelectIndex() {
        return controlSign >> 8;
    }

    /**
     * Builds the path from the two arrays with a float cursor. A curve segment consumes six floats
     * and a straight or break segment two; an arc segment appends an Arc2D and skips two. The
     * cached path is returned untouched unless the changed bit is set, and also while an ink mark
     * is playing.
     */
    @Override
    public GeneralPath getShape() {
        int i, j;
        if (shape == null) {
            shape = new GeneralPath(0);
        }
        if (!isChanged() || isMarkPlay()) {
            return shape;
        }
        // A default line whose second sign does not sit at offset 2 is rebuilt from its start and
        // end.
        if (getLineType() == 3 && indexList != null && indexList.length > 1 && getPointIndex(indexList[1]) != 2) {
            redressList();
        }
        shape.reset();
        if ((getSize() < 2) && (getLineType() != 3)) {
            return shape;
        }
        // The changed bit is cleared before building, so later calls return this path until
        // something marks it changed again.
        setIsChanged(false);/*getShape只有在形的重设时才使用*/
        try {
            if (getLineType() == 3) {/*线形特征为直线*/
                // A default line with up to two points is drawn from xStart..yEnd. With more
                // points it switches to the curve line type and is drawn like any other line.
                if (getSize() <= 2) {/*当前就两个点*/
                    if (getSize() == 0) {/*没有点，则设置两点*/
                        redressList();/*得到一根线*/
                    }
                    shape.moveTo(xStart, yStart);/*开始到点*/
                    shape.lineTo(xEnd, yEnd);/*开始到结束*/
                    return shape;
                } else {
                    setLineType(0);
                }
            }
            i = 0;
            float[] pointsList = this.pointsList;
            float x = pointsList[i++];//0
            float y = pointsList[i++];//1
            // As a side effect, this resets the stroke-tracking fields to the first point.
            onTouchDown(x, y, 1.0, 1.0, null);
            shape.moveTo(x, y);
            int listSize = getSize();
            for (j = 0; j < (listSize - 1)/*遍历除最后一点*/; j++) {
                switch (getPointLineType(indexList[j])) {
                    case 0://曲线
                        shape.curveTo(pointsList[i++], pointsList[i++], pointsList[i++], pointsList[i++], pointsList[i++], pointsList[i++]);
                        break;
                    case 1://直线
                        shape.lineTo(pointsList[i++], pointsList[i++]);
                        break;
                    // The arc is built from bounds' origin, the doubled radii and the two angles
                    // with closure type 0; the segment's own stored pair is only skipped.
                    case 3://弧线
                        Arc2D.Double arc = new Arc2D.Double(bounds.getX(), bounds.getY(), mLineArcWidth * 2.0, mLineArcHeight * 2.0, startAngle, swingAngel, 0);
                        shape.append(arc, false);
                        i++;
                        i++;
                        break;
                    default://笔断，移动到下一点
                        shape.moveTo(pointsList[i++], pointsList[i++]);
                        break;
                }
            }
            // A closed, unlocked line draws the closing segment back to the first point; a curve
            // reads its two controls from after the last point.
            if (isClose() && !isLock()) {
                if (getPointLineType(indexList[this.getSize() - 1]) == 1) {//直线
                    shape.lineTo(pointsList[0], pointsList[1]);
                } else if (getPointLineType(indexList[this.getSize() - 1]) == 0) {//曲线
                    shape.curveTo(pointsList[i++], pointsList[i++], pointsList[i++], pointsList[i++], pointsList[0], pointsList[1]);
                }
            }
            // Locked lines are closed here too, even without the closing bit; closePath joins the
            // ends with a straight line.
            if (isLock() || isClose()) {
                shape.closePath();
            }
        } catch (Exception e) {
            // Any failure while reading the arrays leaves a zero-length path at the start point
            // instead of a partial one.
            shape.reset();
            shape.moveTo(xStart, yStart);
            shape.lineTo(xStart, yStart);
        }
        return shape;
    }

    /**
     * Like getShape, but it draws only the first curPos segments and rebuilds on every call
     * regardless of the changed bit. It has no fallback for malformed arrays, and still adds the
     * closing segment for a closed line.
     */
    public GeneralPath getShape(int curPos) {
        int i;
        if (shape == null) {
            shape = new GeneralPath(0);
        }
        if ((getLineType() == 3) && (indexList != null) && (getPointIndex(indexList[1]) != 2)) {
            redressList();
        }
        shape.reset();
        if ((getSize() < 2) && (getLineType() != 3/*直线形*/)) {
            return shape;
        }
        setIsChanged(false);/*getShape只有在形的重设时才使用*/
        if (getLineType() == 3/*直线*/) {
            if (getSize() <= 2) {
                if (getSize() != 0) {
                    // A default line with one or two points has its coordinates replaced by start
                    // and end.
                    pointsList = new float[]{xStart, yStart, xEnd, yEnd};//放两个点
                }
                shape.moveTo(xStart, yStart);
                shape.lineTo(xEnd, yEnd);
                return shape;
            }
            setLineType(
                    Line.DEFAULT_SIGN_test);
        }
        int j = 0;
        float[] pList = pointsList;
        float x = pList[j++];
        float y = pList[j++];
        onTouchDown(x, y, 1, 1, null);
        shape.moveTo(x, y);
        int listSize = getSize();
        for (i = 0; (i < listSize - 1) && (i < curPos); i++) {
            int signNum;
            signNum = indexList[i];
            switch (getPointLineType(signNum)) {
                case 0/*Draw curve*/:
                    shape.curveTo(pList[j++], pList[j++], pList[j++], pList[j++], pList[j++],
                            pList[j++]);
                    break;
                case 1/*Draw line*/:
                    shape.lineTo(pList[j++], pList[j++]);
                    break;
                default:/*Move to point*/
                    shape.moveTo(pList[j++], pList[j++]);
                    break;
            }
        }
        if (isClose() && !isLock()) {
            if (getPointLineType(indexList[getSize() - 1]) == 1) {//最后一段是直线
                shape.lineTo(pList[0], pList[1]);/*画线*/
            } else if (getPointLineType(indexList[getSize() - 1]) == 0/*曲线*/) {
                shape.curveTo(pList[j++], pList[j++], pList[j++], pList[j++], pList[0], pList[1]);/*连接首尾两点*/
            }
        }
        if (isLock() || isClose()) {
            shape.closePath();
        }
        return shape;
    }

    @Override
    public int getSign(int i) {
        return indexList[i];
    }

    @Override
    public int getSize() {
        return indexList == null ? 0 : indexList.length;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public Rectangle2D getStartRect() {
        return bounds;
    }

    public ArrayList<Point2D> getTempPointsList() {
        return tempList;
    }

    /**
     * Preview path while drawing. Freehand mode gives only the last segment: from pointsList's
     * last two points when mode is true, or from the last two samples otherwise. Other modes snap
     * curPoint to the last point within 10 units, or to the first point when there are more than
     * two points; the second check wins if both match. curPoint itself is moved.
     */
    public GeneralPath getTempShirrShape(Point2D curPoint, boolean mode) {
        if (shape == null) {
            shape = new GeneralPath(0);
        } else {
            shape.reset();
        }
        if (getLineType() == 2/*手绘形态*/) {
            int crtNum = 0;
            float startX, startY, endX, endY;
            if (!mode) {
                if (tempList == null) {
                    return tempShape;
                }
                crtNum = tempList.size();
                if (crtNum < 2) {
                    return tempShape;
                }
            }
            if (mode) {
                if ((pointsList == null) || (pointsList.length < 4)) {
                    return tempShape;
                }
                startX = pointsList[pointsList.length - 4];
                startY = pointsList[pointsList.length - 3];
                endX = pointsList[pointsList.length - 2];
                endY = pointsList[pointsList.length - 1];
            } else {
                endX = (float) tempList.get(crtNum - 1).getX();
                endY = (float) tempList.get(crtNum - 1).getY();
                startX = (float) tempList.get(crtNum - 2).getX();
                startY = (float) tempList.get(crtNum - 2).getY();
            }
            shape.moveTo(startX, startY);
            shape.lineTo(endX, endY);
            return shape;
        }
        if ((getSize() == 0) && (getLineType() != 3)) {
            return shape;
        }
        if (curPoint.distance(pointsList[pointsList.length - 2], pointsList[pointsList.length - 1]) < 10.0) {
            curPoint.setLocation(pointsList[pointsList.length - 2], pointsList[pointsList.length - 1]);
        }
        if ((getSize() > 2) &&
                (curPoint.distance(pointsList[0], pointsList[1]) < 10.0)) {
            curPoint.setLocation(pointsList[0], pointsList[1]);
        }
        // Curve preview: curPoint is appended as a raw point, the last two points are re-smoothed,
        // the path is built, and the temporary point is deleted again.
        if (getLineType() == 0/*曲线*/) {
            float[] pointsList = {(float) curPoint.getX(), (float) curPoint.getY(),
                    (float) curPoint.getX(), (float) curPoint.getY(),
                    (float) curPoint.getX(), (float) curPoint.getY()};
            addPointToList(pointsList, getSize() - 1, true);/*添加点，并重设最后两点*/
            resetPoint(getSize() - 1);
            resetPoint(getSize() - 2);
            shape = getShape();
            deletePoint(getSize() - 1);
        }
        // Polyline preview: the stored path plus a line to curPoint, or through the dragged
        // samples when any were collected.
        if (getLineType() == 1 /*直线*/) {
            shape = getShape();
            if (getSize() == 1) {
                shape.moveTo(pointsList[0], pointsList[1]);
            }
            if ((tempList == null) || (tempList.size() <= 0)) {
                shape.lineTo((float) curPoint.getX(),
                        (float) curPoint.getY());
            } else {
                for (int n = 0; n < tempList.size(); n++) {
                    shape.lineTo((float) tempList.get(n).getX(),
                            (float) tempList.get(n).getY());
                }
            }
            return shape;
        }
        return shape;
    }

    /**
     * The default line reports 20 and every other type 0; changeProperty passes this value on to
     * the shape object.
     */
    @Override
    public int getType() {
        return getLineType() == 3 ? 20 : 0;
    }

    public float getmLineArcHeight() {
        return mLineArcHeight;
    }

    public float getmLineArcWidth() {
        return mLineArcWidth;
    }

    public boolean hasDragged() {
        return (lineSign & HASDRAGGED_PLACE) != 0;
    }

    /**
     * Only a closed line can be filled.
     */
    @Override
    public boolean hasFill() {
        return !isClose() ? false : super.hasFill();
    }

    /**
     * Uses viewScale for both axes, no view offset and state 2 (drag).
     */
    @Override
    public void insert(float bx, float by, float ex, float ey, double viewScale) {
        insert(bx, by, ex, ey, viewScale, viewScale, null, 2);
    }

    /**
     * Converts the end position from screen to model units and passes it to insert(Point2D, int).
     * Example: ex 250 with offset 50 and scale 2 maps to 100. Default two-point lines are not
     * changed here.
     */
    public void insert(float sx, float sy, float ex, float ey,
                       double viewScale, double xxx, float yyy,
                       Point2D viewLocation, int isDown) {
        if (getLineType() == 3) {
            return;
        }
        double dx = (viewLocation != null) ? viewLocation.getX() : 0;
        double dy = (viewLocation != null) ? viewLocation.getY() : 0;
        insert(new Point2D.Float((float) ((ex - dx) / viewScale), (float) ((ey - dy) / xxx)), isDown);
    }

    public void insert(float sx, float sy, float ex, float ey, double viewScale,
                       double xxx, Point2D viewLocation, int isUp) {
        insert(sx, sy, ex, ey, viewScale, xxx, 0, viewLocation, isUp);
    }

    /**
     * Inserts after preIndex, re-smooths the point after the new one and the point before it, and
     * moves the selection forward.
     */
    public void insert(int preIndex, double cx, double cy) {
        addPoint(preIndex, new Point2D.Float((float) cx, (float) cy));
        resetPoint(preIndex + 2);
        resetPoint(preIndex);/**平滑化曲线 */
        setSelectIndex(getSelectIndex() + 1);
        setMousePointIndex(MOUSE_CLICK);/*选中状态*/
        setStartAndEndPoint();
    }

    /**
     * Feeds one pointer event into the line being drawn. Curve mode adds a point per press.
     * Polyline mode adds straight points on press and fits dragged samples into curves on release.
     * Freehand mode collects samples until a press ends the stroke. A press within 10 units of the
     * first point closes the line once it has more than two points.
     */
    public void insert(Point2D pos, int state) {
        float sx = (float) pos.getX(),
                sy = (float) pos.getY();
        if (getLineType() == 0/*曲线*/) {
            if ((state & 1) != 0) {/*按下状态*/
                if (getSize() > 2) {
                    if (pos.distance(pointsList[0], pointsList[1]) < 10.0) {
                        changeProperty(null, 3, null);/*当前点和起点距离小于10，则闭合线条*/
                        resetPoint(getSize() - 1);
                        resetPoint(0);
                        setStartAndEndPoint();/*设置首位点*/
                        return;
                    }
                }
                // All three pairs start at the press position; resetPoint then shapes the handles
                // of the new last point and the one before it.
                addPointToList(new float[]{sx, sy, sx, sy, sx, sy}, getSize() - 1, true);
                if (getSize() > 1) {
                    resetPoint(getSize() - 2);
                    resetPoint(getSize() - 1);
                }
                setStartAndEndPoint();
            }
        } else if (getLineType() == 1/*直线*/) {
            // Only a state of exactly 2 adds a sample and marks the stroke as dragged.
            if (state == 2) {
                setHasDragged(true);
                if (tempList == null) {
                    tempList = new ArrayList<Point2D>();
                }
                tempList.add(pos);/*向Line添加正在绘制的点*/
            }
            // On release after a drag, fewer than five samples are discarded. Otherwise they are
            // fitted into curve points appended to the line, and the last segment is made
            // straight.
            if ((state & 4) != 0 && hasDragged()/*抬笔且拖动过*/) {
                if (tempList.size() < 5) {
                    tempList.clear();
                    return;
                }
                Point2D[] crtList = new Point2D[tempList.size()];
                for (int k = 0; k < crtList.length; k++) {
                    crtList[k] = tempList.get(k);
                }
                setFilterPoints(crtList);
                setPointLineType(getSize() - 1, 1, indexList);
                tempList.clear();
                tempList = null;/*清空临时点*/
                setHasDragged(false);
                setStartAndEndPoint();
                // With more than five points, a fitted stroke ending within 10 units of the start
                // closes the line with a straight closing segment.
                if (getSize() > 5) {
                    double dx = pointsList[getPointIndex(indexList[getSize() - 1])];/*获得最后一点的x坐标*/
                    double dy = pointsList[getPointIndex(indexList[getSize() - 1]) + 1];/*获得最后一点y的坐标*/
                    if (ShapeFunctions.getDistance(dx, dy, pointsList[0], pointsList[1]) < 10) {
                        changeProperty(null, 3, null);/*线性闭合*/
                        setLineType(getSize() - 1, 1);
                        return;
                    }
                }
            }

            // A press near the first point closes the line with a straight closing segment;
            // otherwise a raw straight point is appended.
            if ((state & 1) != 0) {
                if (getSize() > 2) {
                    if (pos.distance(pointsList[0], pointsList[1]) < 10.0) {
                        changeProperty(null, 3, null);
                        setLineType(getSize() - 1, 1);
                        return;
                    }
                }
                addPointToList(new float[]{sx, sy}, getSize() - 1, true);
                setPointLineType(getSize() - 1, 1, indexList);
                setStartAndEndPoint();
            }
            // The end bit only refreshes start and end.
            if ((state & 8) != 0) {
                setStartAndEndPoint();
                return;
            }
            setStartAndEndPoint();
        } else if (getLineType() == 2/*自由绘图*/) {
            if (tempList == null) {
                tempList = new ArrayList<Point2D>();
            }
            // The first freehand event only records its position and marks the stroke as dragging.
            if (!hasDragged()) {
                setHasDragged(true);/*设置拖拽状态*/
                if (tempList.size() == 0) {
                    tempList.add(pos);
                }
                return;
            }
            if ((state & 1) != 0) {/*点击状态*/
                if (isInkMark()) {
                    tempList.add(pos);
                    setHasDragged(true);
                }
                if (hasDragged()) {
                    Point2D[] plist = new Point2D[tempList.size()];
                    for (int k = 0; k < plist.length; k++) {
                        plist[k] = tempList.get(k);
                    }
                    // Ink strokes keep every sample as a straight point and replace the whole
                    // point list with this stroke. Other strokes are fitted and appended by
                    // setFilterPoints.
                    if (isInkMark()) {
                        indexList = new int[plist.length];
                        pointsList = new float[plist.length * 2];
                        for (int k = 0; k < indexList.length; k++) {
                            indexList[k] = setSignTogather(k * 2, 0, 1);
                        }
                        for (int k = 0; k < plist.length; k++) {
                            pointsList[k * 2] = (float) plist[k].getX();
                            pointsList[k * 2 + 1] = (float) plist[k].getY();
                        }
                        setStartAndEndPoint();/**获取最大最小坐标*/
                    } else {
                        setFilterPoints(plist);
                    }
                    tempList.clear();
                    tempList = null;
                }
                // Fitted, non-ink strokes close when the press ends within 10 units of the first
                // point.
                if (getSize() > 2 && !isInkMark()) {
                    if (pos.distance(pointsList[0], pointsList[1]) < 10.0) {
                        changeProperty(null, 3, null);/*闭合自由笔迹*/
                        setStartAndEndPoint();
                        return;
                    }
                }
                // The stroke is finished, so the dragging bit is cleared and, for non-ink strokes,
                // the path is rebuilt.
                setHasDragged(false);
                if (!isInkMark()) {
                    getShape();
                }
                return;
            }
            // Any non-press event in freehand mode adds a sample.
            tempList.add(pos);
        }
        setChanged(true);/*设置当前变形操作*/
    }

    /**
     * Finishes drawing. A default two-point line has its start and end converted from screen to
     * model units, and gets two straight signs if it had none. A curve line drops the last four
     * floats of pointsList; in a curve drawn through insert, these are the unused controls after
     * the last point.
     */
    @Override
    public void insertFinish(double viewValue, double xxx, Point2D point) {
        setIsChanged(true);
        isNew = false;
        if (getLineType()
                == 3/*如果是线型，则需要进行变换*/) {
            double dx = point != null ? point.getX() : 0.0;
            double dy = point != null ? point.getY() : 0.0;
            xStart = (float) ((xStart - dx) / viewValue);/*左点*/
            yStart = (float) ((yStart - dy) / xxx);
            xEnd = (float) ((xEnd - dx) / viewValue);/*右点*/
            yEnd = (float) ((yEnd - dy) / xxx);
            if ((indexList == null) || (indexList.length == 0)) {
                indexList = new int[]{setPointIndex(setPointLineType(0, 1), 0),
                        setPointIndex(setPointLineType(0, 1), 2)};
                pointsList = new float[]{xStart, yStart, xEnd, yEnd};
            }
            setPointLineType(1, 1, indexList);
            setLineType(0, 1);
            setSize(xEnd - xStart, yEnd - yStart);
        }
        if (getLineType() == 0) {/*如果是曲线*/
            int size = pointsList.length - 4;
            float[] tempList = new float[size];
            System.arraycopy(pointsList, 0, tempList, 0, size);
            pointsList = tempList;
        }
        setStartAndEndPoint();
    }

    public boolean isAddPointAndDrag() {
        return (lineSign & ISADDPOINTANDDRAG_PLACE) != 0;
    }

    /**
     * Arrows are only offered for open, non-ink lines.
     */
    @Override
    public boolean isArrowOK() {
        return isClose() || isInkMark() ? false : true;
    }

    @Override
    public boolean isChanged() {/*处于变化选中状态*/
        return (controlSign & ISCHANGED_PLACE) != 0;
    }

    public boolean isClose() {
        return (lineSign & LINE_ISCLOSE_PLACE) != 0;/*表示当前图形闭合*/
    }

    public boolean isDragging() {
        return (lineSign & ISDRAGGING_PLACE) != 0;
    }

    /**
     * 是否是ink图形
     *
     * @return 是ink返回真，非ink返回假
     */
    public boolean isInkMark() {
        return (lineSign & LINE_ISINKMARK_PLACE) != 0;
    }

    /**
     * 是否是笔迹图形
     * @return 是返回真，不是返回假
     */
    public boolean isIsf() {
        // Judged by the pressure list, not by the isIsf field.
        return pressValues != null;
    }

    public boolean isLock() {
        return (lineSign & LINE_ISLOCK_PLACE) != 0;
    }

    public boolean isMarkPlay() {/*是否正在播放*/
        return isMarkPlay;
    }

    public boolean isResize() {
        return (controlSign & ISRESIZE_PLACE) != 0;
    }

    /**
     * 设置直线的形态，true代表锁定直线
     */
    public void lockLine(boolean flag) {
        // getShape closes the path of a locked line, and canEdit reports false for it.
        lineSign = (lineSign & ~LINE_ISLOCK_PLACE) | (flag ? LINE_ISLOCK_PLACE : 0);
    }

    /**
     * Equal start and end deltas mean a plain move, so every stored coordinate is shifted,
     * controls included. Otherwise the line is being resized: points are rescaled from bounds into
     * the start and end as they stand after super.moveByValue. The resize bit is set so that
     * setStartAndEndPoint does not replace that frame. The third and fourth arguments are the end
     * deltas, as setStartEnd passes them.
     */
    @Override
    public void moveByValue(float x, float y, float width, float height, int mode) {
        super.moveByValue(x, y, width, height, mode);
        boolean flag = false;
        if (Math.abs(x - width) < 0.001 && Math.abs(y - height) < 0.001) {
            flag = true;
        }
        if (flag) {/*整体平移*/
            if (pointsList == null) {/*This line don't have points list.*/
                redressList();
            }
            for (int i = 0; i < pointsList.length; i += 2) {
                pointsList[i] += x;
                pointsList[i + 1] += y;
            }
        } else {
            // bounds is taken from the current path on first use, so the rescale has an old frame
            // to map from.
            if (bounds == null) {
                bounds = getShape().getBounds2D();
            }
            setIsResize(true);/*设置缩放状态*/
            setPointsFromBounds(xStart, yStart, xEnd, yEnd, bounds);
            if (getLineType() == 3) {
                if (pointsList != null) {
                    pointsList[0] = xStart;
                    pointsList[1] = yStart;
                    pointsList[2] = xEnd;
                    pointsList[3] = yEnd;
                }
            }
            setIsResize(false);
        }
        // The new frame is taken from start and end after the move.
        setBounds();
        setIsResize(true);
        setIsChanged(true);
        setIsResize(false);
    }

    /**
     * Drags a point (pointType 0), its incoming handle (1) or its outgoing handle (2) to pointRef.
     * A default two-point line becomes a polyline first.
     */
    public void movePoint(int pointSign, int pointType, Point2D pointRef) {
        if ((pointRef == null) || (pointSign < 0)) {
            return;
        }
        setChanged(true);
        if (getLineType() == LINE_TYPE_PLACE) {
            setName(PopupConstantsObj.KEY0[0]);
            setLineType(1);
        }
        float selectX, selectY;
        if (pressPoint == null) {
            // The first move is measured from the point itself; a handle starts at the pointer.
            pressPoint = pointType == 0 ? getPoint(pointSign, 0) : new Point2D.Float((float) pointRef.getX(), (float) pointRef.getY());
        }
        // This is the pointer's offset since the last event. Handles attached to a dragged point
        // move by it, so they keep their place relative to the point.
        selectX = (float) (pointRef.getX() - pressPoint.getX());/*移动偏移量*/
        selectY = (float) (pointRef.getY() - pressPoint.getY());
        int pIndex = getPointIndex(indexList[pointSign]);
        if (pointType == 0) {
            pointsList[pIndex] = (float) pointRef.getX();
            pointsList[pIndex + 1] = (float) pointRef.getY();
            if (getPointLineType(indexList[pointSign]) == 0) {
                if (isClose() || (pointSign != getSize() - 1)) {
                    pointsList[pIndex + 2] = pointsList[pIndex + 2] + selectX;/*右控制点随之移动*/
                    pointsList[pIndex + 2 + 1] = pointsList[pIndex + 2 + 1] + selectY;
                }
            }
            // The incoming handle lives in the previous item's slots; for the first point of a
            // closed line these are the last two floats.
            if ((getPointLineType(indexList[getBeforeIndex(pointSign)]) == 0)) {
                if (isClose() || (pIndex != 0)) {
                    if (pIndex == 0) {
                        pointsList[pointsList.length - 2] = pointsList[pointsList.length
                                - 2] + selectX;
                        pointsList[pointsList.length - 2 + 1] = pointsList[pointsList.length - 2 + 1] + selectY;
                    } else {
                        pointsList[pIndex - 2] = pointsList[pIndex - 2] + selectX;/*左控制点随之移动*/
                        pointsList[pIndex - 2 + 1] = pointsList[pIndex - 2 + 1] + selectY;
                    }
                }
            }
            // The point and both neighbours are re-smoothed so that automatic handles follow the
            // new shape.
            resetPoint(pointSign);
            resetPoint(pointSign - 1);
            resetPoint(pointSign + 1);
        } else if (pointType == 1) {
            if (pIndex == 0) {
                pointsList[pointsList.length - 2] = (float) pressPoint.getX();
                pointsList[pointsList.length - 1] = (float) pressPoint.getY();
            } else {
                pointsList[pIndex - 2] = (float) pressPoint.getX();
                pointsList[pIndex - 1] = (float) pressPoint.getY();
            }
        } else {
            pointsList[pIndex + 2] = (float) pressPoint.getX();
            pointsList[pIndex + 3] = (float) pressPoint.getY();
        }
        /*当前索引变形时重设索引*/
        if (getPointType(indexList[getSelectIndex()]) != 3) {
            // Unless the selected point is fixed, resetPoint adjusts the opposite handle by the
            // point type and by which side was grabbed.
            resetPoint(pointSign);
        }
        // pressPoint advances to this event for the next delta.
        pressPoint.setLocation(pointRef.getX(), pointRef.getY());
    }

    /**
     * Stores the pointer in model units as the starting value of every last and previous position
     * field. The view offset is removed, then x is divided by viewScale and y by density.
     */
    public void onTouchDown(float x, float y, double viewScale, double density, Point2D point) {
        double dx = point != null ? point.getX() : 0.0;
        double dy = point != null ? point.getY() : 0.0;
        lastX = (float) ((x - dx) / viewScale);
        lastY = (float) ((y - dy) / density);
        lastUpX = lastX;
        lastUpY = lastY;
        lastDownX = lastX;
        lastDownY = lastY;
        preLastUpX = lastX;
        preLastUpY = lastY;
        preLastDownX = lastX;
        preLastDownY = lastY;
    }

    /**
     * When isMove is set, adds a closed triangle from the previous up position through (fromX,
     * fromY) to the previous down position, then clears isMove.
     */
    public GeneralPath onTouchUp(GeneralPath crtShape, float fromX, float fromY, float toX) {
        if (isMove) {
            crtShape.moveTo(preCurUpX, preCurUpY);
            crtShape.lineTo(fromX, fromY);
            crtShape.lineTo(preCurDownX, preCurDownY);
            crtShape.closePath();
        }
        isMove = false;
        return crtShape;
    }

    public void openCurve(ShapeObject shapeObject) {
        changeProperty(shapeObject, 3, null);
    }

    /**
     * Refreshes the connectors of the first selected object when its shape is a Line, and marks
     * this line changed in any case.
     */
    public void reFrushConnector(EditorController controller) {
        if (controller != null &&
                controller.getSelectedObjects() != null &&
                (controller.getSelectedObjects()[0].getShapeByPointer() instanceof Line)) {
            ShapeFunctions.refreshConnector(controller.getSelectedObjects()[0]);
        }
        setIsChanged(true);
    }

    /**
     * Rebuilds the arrays as two straight points at offsets 0 and 2, taken from xStart..yEnd.
     */
    public void redressList() {
        indexList = new int[]{setPointIndex(setPointLineType(0, 1), 0),
                setPointIndex(setPointLineType(0, 1), 2)};
        pointsList = new float[]{xStart, yStart, xEnd, yEnd};
        setPointLineType(1, 1, indexList);/*设置第二顺位数据*/
        setPointLineType(0, 1);
    }

    /**
     * Rotates by r degrees about getCenterPoint. A default line rotates its two ends and writes
     * them into the first four floats. Other lines rotate every stored pair, control points
     * included, so curves keep their shape.
     */
    @Override
    public void rotateLine(double r) {
        if (r == 0.) {
            return;
        }
        // Example: 90 degrees becomes π/2 radians.
        r = r * Math.PI / 180;
        Point2D centerPoint = getCenterPoint();
        if (getLineType() == 3/*直线*/) {
            Point2D point = new Point2D.Float(xStart, yStart);
            rotatePoint(point, r, centerPoint);
            xStart = (float) point.getX();
            yStart = (float) point.getY();
            point.setLocation(xEnd, yEnd);
            rotatePoint(point, r, centerPoint);
            xEnd = (float) point.getX();
            yEnd = (float) point.getY();
            pointsList[0] = xStart;
            pointsList[1] = yStart;
            pointsList[2] = xEnd;
            pointsList[3] = yEnd;
        } else {/*非直线类型即线随点走*/
            for (int i = 0; i < pointsList.length; i += 2) {
                double rad = java.lang.Math.sqrt((centerPoint.getX() - pointsList[i]) * (centerPoint.getX() - pointsList[i]) + (centerPoint.getY() - pointsList[i + 1])
                        * (centerPoint.getY() - pointsList[i + 1]));/*半径*/
                double angle = ShapeFunctions.getAngle((float) centerPoint.getX(), (float) centerPoint.getY(), pointsList[i], pointsList[i + 1]) + r;
                pointsList[i] = (float) (centerPoint.getX() + rad * java.lang.Math.cos(angle));
                pointsList[i + 1] = (float) (centerPoint.getY() + rad * java.lang.Math.sin(angle));/*重新获取x,y坐标*/
            }
            setIsChanged(true);
            setChanged(true);
        }
    }

    /**
     * Passing true clears both arrow styles to 0; false changes nothing.
     */
    @Override
    public void setArrowOK(boolean isCanAddArrow) {
        if (isCanAddArrow) {
            setBeginArrowStyle(0);
            setEndArrowStyle(0);
        }
    }

    public void setArrowType(int arrowType) {
        this.arrowType = arrowType;
    }

    /**
     * The frame comes from start and end, so width and height are negative when the end lies
     * before the start.
     */
    public void setBounds() {
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }
        bounds.setFrame(xStart, yStart, xEnd - xStart, yEnd - yStart);
        width = xEnd - xStart;
        height = yEnd - yStart;
    }

    public void setBounds(Rectangle2D arcBounds) {
        this.bounds = arcBounds;
    }

    /**
     * controlTypeIndex must be 0 to 3; larger values would spill into the selection bits.
     */
    public int setControlPointType(int controlTypeIndex) {
        controlSign = (controlSign & ~192) | (controlTypeIndex << 6);
        return controlSign;
    }

    public void setCreateTime(String creatTime) {
        this.time = creatTime;
        setOthersCreateTime(creatTime);
    }

    /*执行changeProperty方法*/

    public void setEditingType(ShapeObject shapeObject, int pointIndex/*选中点的索引*/, int editingType) {
        // editingType 0 to 3 maps to changeProperty ids 4 to 7: point types 0, 1 and 2, then
        // fixed.
        setSelectIndex(pointIndex);
        setMousePointIndex(MOUSE_CLICK);
        changeProperty(shapeObject, editingType + 4, null);
    }

    /**
     * After the superclass moves the end, a default line copies it into floats 2 and 3, and other
     * lines rescale all points from the current bounds into the new start..end frame. If the end
     * lands before the start on an axis, the frame is recomputed from the built path and the
     * points are rescaled once more.
     */
    @Override
    public void setEndPoint(float bx, float by) {
        super.setEndPoint(bx, by);/*设置终点*/
        if (bounds == null) {/*当直线不存在占位框时*/
            bounds = new Rectangle2D.Float();
        }
        if (getLineType() == 3 && pointsList != null) {/*当前直线为直线类型并且点坐标存在*/
            pointsList[2] = bx;
            pointsList[3] = by;
        } else {/*设置多个点*/
            setPointsFromBounds(xStart, yStart, xEnd, yEnd, bounds);
        }
        setStartAndEndPoint();
        if (xStart > xEnd | yStart > yEnd) {
            if (getSize() > 0) {
                bounds = getShape().getBounds2D();
                setPointsFromBounds(xStart, yStart, xEnd, yEnd, bounds);
            }
        }
        setIsChanged(true);
    }

    /**
     * Fits raw samples through ShapeHandleUtil.getCurvePoints, whose first array fills point slots
     * and whose second and third fill control slots. The results are appended as fixed (type 3)
     * curve points, so resetPoint keeps the fitted handles. Ink lines are left untouched.
     */
    public void setFilterPoints(Point2D[] plist) {
        if (isInkMark()) {
            return;
        }
        Point2D[][] filterPlist = ShapeHandleUtil.getCurvePoints(plist);

        int orginLength = filterPlist[0].length;

        int[] tempIds = new int[orginLength + getSize()];

        int index = 0;
        if (indexList != null) {
            index = indexList.length;
        }
        if (indexList != null) {
            System.arraycopy(indexList, 0, tempIds, 0, index);
        }

        // The first new point starts two floats after the last existing point, or at 0 on an empty
        // line; each further point is six floats later.
        tempIds[index] = setSignTogather(getSize() == 0 ? 0 : getPointIndex(indexList[getSize() - 1]) + 2, 3, 0);
        while (++index < tempIds.length) {
            tempIds[index] = setSignTogather(getPointIndex(tempIds[index - 1]) + 6, 3, 0);
        }
        indexList = tempIds;/*第一部分，点组合*/
        int basePointLen = (pointsList != null ? pointsList.length : 0);
        // Six floats per point, less four because the first point has no incoming control and the
        // last none outgoing.
        float[] tempPs = new float[basePointLen + 6 * orginLength - 4];/*一个点对应三个坐标，首尾各少一个控制点*/
        if (pointsList != null) {
            System.arraycopy(pointsList, 0, tempPs, 0, pointsList.length);
        }
        tempPs[basePointLen++] = (float) filterPlist[0][0].getX();
        tempPs[basePointLen++] = (float) filterPlist[0][0].getY();
        tempPs[basePointLen++] = (float) filterPlist[2][0].getX();
        tempPs[basePointLen++] = (float) filterPlist[2][0].getY();/*第一项控制点*/
        // DISTANCE_FROM_POINT / 6 is 1, so the loop covers the middle points only.
        for (int i = DISTANCE_FROM_POINT / 6; i < orginLength - 1; i++) {/*一次获取一个点及对应的控制点*/
            tempPs[basePointLen++] = (float) filterPlist[1][i].getX();
            tempPs[basePointLen++] = (float) filterPlist[1][i].getY();
            tempPs[basePointLen++] = (float) filterPlist[0][i].getX();
            tempPs[basePointLen++] = (float) filterPlist[0][i].getY();
            tempPs[basePointLen++] = (float) filterPlist[2][i].getX();
            tempPs[basePointLen++] = (float) filterPlist[2][i].getY();
        }
        tempPs[basePointLen++] = (float) filterPlist[0][orginLength - 1].getX();
        tempPs[basePointLen++] = (float) filterPlist[0][orginLength - 1].getY();
        tempPs[basePointLen++] = (float) filterPlist[1][orginLength - 1].getX();
        tempPs[basePointLen++] = (float) filterPlist[1][orginLength - 1].getY();/*结束点只需要设置一个控制点*/
        pointsList = tempPs;
        setStartAndEndPoint();
        setIsChanged(true);
    }

    public void setHasDragged(boolean setDragged) {
        lineSign = setDragged ? (lineSign | HASDRAGGED_PLACE) : (lineSign & ~HASDRAGGED_PLACE);
    }

    public void setIndexList(int[] indexList) {
        this.indexList = indexList;
    }

    public void setIsAddPointAndDrag(boolean value) {
        lineSign = value ? (lineSign | ISADDPOINTANDDRAG_PLACE) : (lineSign & ~ISADDPOINTANDDRAG_PLACE);

    }

    public void setIsChanged(boolean changed) {
        controlSign = changed ? (controlSign | ISCHANGED_PLACE) : (controlSign & ~ISCHANGED_PLACE);
    }

    public void setIsClosed(boolean isClose) {/*闭合标志位*/
        lineSign = (lineSign & ~LINE_ISCLOSE_PLACE) | (isClose ? LINE_ISCLOSE_PLACE : 0);
    }

    public void setIsDragging(boolean setDragged) {
        lineSign = setDragged ? (lineSign | ISDRAGGING_PLACE) : (lineSign & ~ISDRAGGING_PLACE);

    }

    public void setIsInkMark(boolean isInkMark) {
        lineSign = (lineSign & ~LINE_ISINKMARK_PLACE) | (isInkMark ? LINE_ISINKMARK_PLACE : 0);
    }

    public void setIsResize(boolean flag) {
        controlSign = flag ? (controlSign | ISRESIZE_PLACE) : (controlSign & ~ISRESIZE_PLACE);
    }

    /**
     * 设置是否有压感值，不为空时表示是压感图形序列
     *
     * @param flag 压感序列的状态，true代表不为空，为压感序列
     */
    public void setIsf(boolean flag) {
        // Turning pressure on creates an empty list once and drops the cached path; turning it off
        // discards the list. The ink-mark bit follows flag.
        if (flag) {
            if (pressValues == null) {/*是否有压感*/
                pressValues = new ArrayList<Double>();
                shape = null;/*清除之前的图形数据*/
            }
        } else {
            pressValues = null;
        }
        setIsInkMark(flag);/*"isf = true" means that point list has ink*/
    }

    /**
     * Replaces the low two bits; switching to curves also clears both flips.
     */
    public void setLineType(int lineType) {
        lineSign = (lineSign & ~3) | lineType;
        if (lineType == 0) {
            setHorizonFlip(false);
            setVerticalFlip(false);
        }
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setMarkID(String id) {
        this.markID = id;
        setOthersMarkID(id);
    }

    public void setMarkPlay(boolean isMarkPlay) {
        this.isMarkPlay = isMarkPlay;
    }

    public void setMinMax(Point2D min, Point2D max) {
        Min = min;
        Max = max;
    }

    public void setModel(int[] indexList, float[] pointsList) {
        this.indexList = indexList;
        this.pointsList = pointsList;
    }

    public int setMousePointIndex(int mousePointIndex) {
        controlSign = (controlSign & ~48) | (mousePointIndex << 4);
        return controlSign;
    }

    /**
     * Stores the value in the sheet's object table and records its index in others; the getOthers
     * methods read it back the same way.
     */
    public void setOthersCreateTime(String time) {
        int i = cellObjectSheet.setCellObject(24, time);
        others = AttrUtil.setInt(others, 32641, i, false);
    }

    public void setOthersMarkID(String markId) {
        int i = cellObjectSheet.setCellObject(24, markId);
        others = AttrUtil.setInt(others, 32640, i, false);
    }

    public void setOthersPressValues(double[] values) {
        int i = cellObjectSheet.setCellObject(46, values);
        others = AttrUtil.setInt(others, 32644, i, false);
    }

    public void setOthersUserName(String name) {
        int i = cellObjectSheet.setCellObject(24, name);
        others = AttrUtil.setInt(others, 32642, i, false);
    }

    public void setPointLineType(int index, int lineType, int[] indexList) {/*组索引，线类型*/
        indexList[index] = (indexList[index] & ~12) | (lineType << 2);/*(indexList[index]>>2)&3 == lineType*/
    }

    public void setPointType(int sign, int pointType, int[] indexList) {
        indexList[sign] = (indexList[sign] & ~3) | pointType;
    }

    public void setPoints(float[] pointsList, int[] indexList) {
        this.pointsList = pointsList;
        this.indexList = indexList;
    }

    /**
     * Outside a resize, a point change also flags the bounds as changed.
     */
    public void setPointsChanged(boolean isPointsChanged) {
        setIsChanged(isPointsChanged);
        if (!isResize() && isPointsChanged) {
            setBoundsChange(true);/*设置自定义占位框*/
        }
    }

    /**
     * Maps every stored pair from the old frame (bounds' origin with rect's size) into the new
     * one, which starts at (newX, newY) and ends at (newWidth, newHeight); those two are end
     * coordinates. Sizes under 0.001 are replaced by 0.001. Example: rect and bounds (0,0,100,50)
     * mapped to (10,20)-(210,70) give scales 2 and 1, so (50,25) becomes (110,45).
     */
    public void setPointsFromBounds(float newX, float newY, float newWidth, float newHeight,
                                    Rectangle2D rect) {
        if ((getLineType() == 3) && (pointsList != null)) {
            return;
        }
        float newWidth2 = newWidth - newX;
        float xScc = (float) ((Math.abs(newWidth2) > SCALE_PRECISION ? newWidth2 : SCALE_PRECISION)
                / (Math.abs(rect.getWidth()) < SCALE_PRECISION ? SCALE_PRECISION : rect.getWidth()));

        float newHeight2 = newHeight - newY;
        float yScc = (float) ((Math.abs(newHeight2) > SCALE_PRECISION ? newHeight2 : SCALE_PRECISION)
                / (Math.abs(rect.getHeight()) < SCALE_PRECISION ? SCALE_PRECISION : rect.getHeight()));
        if (pointsList != null) {/*按比例重新计算点坐标*/
            for (int i = 0; i < pointsList.length; i += 2) {
                pointsList[i] = (float) (newX + ((pointsList[i] - bounds.getX()) * xScc));
                pointsList[i + 1] = (float) (newY + ((pointsList[i + 1] - bounds.getY()) * yScc));
            }
        }
        setStartAndEndPoint();
        bounds.setFrame(newX, newY, newWidth2, newHeight2);
        // Both arc radii scale with the horizontal factor.
        mLineArcHeight *= xScc;
        mLineArcWidth *= xScc;
        setIsChanged(true);
    }

    public void setPointsList(float[] pointsList) {
        this.pointsList = pointsList;
    }

    /**
     * Moves through movePoint, then refreshes start and end.
     */
    public void setPosition(int selectIndex/*点坐标的向量组索引*/, int pos/*点坐标的类型*/, double x, double y) {
        movePoint(selectIndex, pos, new Point2D.Float((float) x, (float) y));
        setStartAndEndPoint();/**获取最大最小坐标*/
    }

    public void setPosition(int i, int j, float value) {
        pointsList[getPointIndex(indexList[i]) + j] = value;
    }

    /**
     * The pressures are also copied into a double array stored in the sheet through
     * setOthersPressValues.
     */
    public void setPressValues(ArrayList<Double> values) {
        if (pressValues == null) {
            shape = null;
        }
        pressValues = values;
        double[] pressArray = new double[values.size()];
        for (int i = 0; i < values.size(); i++) {
            pressArray[i] = (values.get(i).doubleValue());
        }
        this.setOthersPressValues(pressArray);
    }

    /**
     * type 0 straightens and type 1 curves the segment starting at selectIndex, via changeProperty
     * ids 8 and 9.
     */
    public void setSegmentType(ShapeObject shapeObject, int selectIndex, int type) {
        setSelectIndex(selectIndex);
        setMousePointIndex(MOUSE_NONE);
        changeProperty(shapeObject, type + 8, null);
    }

    /**
     * Shifting left and then logically right by 24 keeps only the low eight flag bits, and the
     * index is then ORed in. Example: -1 sets every bit from 8 up, and the arithmetic shift in
     * getSelectIndex reads -1 back.
     */
    public void setSelectIndex(int index) {
        controlSign = controlSign << 24;
        controlSign = controlSign >>> 24;/*清除原选中项索引*/
        controlSign = controlSign | (index << 8);
    }

    public void setShape(GeneralPath shape) {
        this.shape = shape;
    }

    public void setSheet(DoorsSheet sheet) {
        this.cellObjectSheet = sheet;
    }

    /**
     * Sets start and end to the box of every stored pair, control points included, swaps them on
     * flipped axes, and copies the result into bounds. It is skipped for an empty line, for the
     * default line, and during a resize.
     */
    public void setStartAndEndPoint() {
        if (bounds == null) {/*Warning:boundary is not exist*/
            bounds = new Rectangle2D.Float();
        }
        if ((getSize() == 0 || getLineType() == 3 || isResize())) {
            return;
        }
        xStart = pointsList[0];
        yStart = pointsList[1];
        xEnd = pointsList[pointsList.length - 2];/*最后一个点的坐标*/
        yEnd = pointsList[pointsList.length - 1];
        if (getLineType() != 3) {
            xStart = Float.MAX_VALUE;
            yStart = Float.MAX_VALUE;
            xEnd = -Float.MAX_VALUE;
            yEnd = -Float.MAX_VALUE;
            for (int i = 0; i < pointsList.length; i += 2) {
                xStart = xStart > pointsList[i] ? pointsList[i] : xStart;
                yStart = yStart > pointsList[i + 1] ? pointsList[i + 1] : yStart;
                xEnd = xEnd < pointsList[i] ? pointsList[i] : xEnd;
                yEnd = yEnd < pointsList[i + 1] ? pointsList[i + 1] : yEnd;
            }
        }
        if (horizonFlip) {
            float temp = xStart;
            xStart = xEnd;
            xEnd = temp;
        }
        if (verticalFlip) {
            float temp = yStart;
            yStart = yEnd;
            yEnd = temp;
        }
        bounds.setFrame(xStart, yStart, xEnd - xStart, yEnd - yStart);/*设置自定义占位框*/
        setIsChanged(true);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Passes the start and end deltas to moveByValue: equal deltas move the line, different ones
     * resize it.
     */
    @Override
    public void setStartEnd(float newStartX, float newStartY, float newEndX, float newEndY) {
        moveByValue(newStartX - xStart, newStartY - yStart, newEndX - xEnd, newEndY - yEnd,
                2);
        setIsChanged(true);
    }

    @Override
    public void setStartPoint(float bx, float by) {
        super.setStartPoint(bx, by);
        setIsChanged(true);
    }

    public void setStartRect(Rectangle2D newBounds) {
        this.bounds = newBounds;
        setIsChanged(true);
    }

    public void setSwingAngel(float swingAngel) {
        this.swingAngel = swingAngel;
    }

    public void setUserName(String name) {
        this.name = name;
        setOthersUserName(name);
    }

    public void setmLineArcHeight(float mLineArcHeight) {
        this.mLineArcHeight = mLineArcHeight;
    }

    public void setmLineArcWidth(float mLineArcWidth) {
        this.mLineArcWidth = mLineArcWidth;
    }

    /**
     * Moves start and end to the given corners. A default line copies them into its four floats;
     * other lines are rescaled against a frame built from them.
     */
    public void synchronizePos(float bx, float by, float ex, float ey) {
        setStartAndEndPoint();
        super.setStartPoint(bx, by);/**重新设置占位框 */
        super.setEndPoint(ex, ey);
        if (getLineType() == 3 && pointsList != null) {
            pointsList[0] = bx;
            pointsList[1] = by;
            pointsList[2] = ex;
            pointsList[3] = ey;
        } else {
            setPointsFromBounds(xStart, yStart, xEnd, yEnd, new Rectangle2D.Float(bx, by, ex - bx, ey - by));
        }
        setIsChanged(true);
    }
}
