/*
 * Static geometry helpers for shape editing. They flatten AWT paths into coordinate arrays and
 * rebuild polygonal paths from them. They also offset polygon vertices along corner bisectors,
 * move points off an oval, size arrow heads and compound lines, and read effect flags from a
 * shape's shared attributes. Coordinate arrays hold x,y pairs: flattenPath yields the coordinates
 * plus one segment code per segment, which is the layout buildPath reads back. computeSmoothCurve
 * walks every vertex, finds its neighbours with findNextDistinctPoint, and passes the three points
 * to computeArcPoint, which relies on getSegmentAngle and getAngleBetween. mapArrowType produces
 * the 1–4 codes that computeArrowParams accepts.
 */
package emo.graphics.function;

import com.android.java.awt.geom.AffineTransform;

import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.line.Line;

import java.util.ArrayList;

public class PathUtil {

    /**
     * 查找与当前点不重合的下一点，到达一端后从另一端继续查找
     *
     * @param reverse 如果为true，则从当前点开始向尾部查找，否则从当前点向开头查找
     */
    public static int findNextDistinctPoint(final float[] paths, int current, final boolean reverse) {

        // paths holds x,y pairs and current must be an even index. Two points count as the same
        // when both x and y differ by less than 0.01. The result is the x index of the first
        // differing pair, or -1 when every pair coincides with the current one. Example: for {0,0,
        // 0,0, 5,5} with current 0, reverse true returns 4, and reverse false also returns 4 after
        // wrapping to the last pair.
        final int length = paths.length;
        float cx, cy, nx, ny;
        cx = paths[current];
        cy = paths[current + 1];

        if (reverse) {

            for (int i = current + 2; i < length; i += 2) {

                nx = paths[i];
                ny = paths[i + 1];

                if (!(Math.abs(nx - cx) < 0.01 && Math.abs(ny - cy) < 0.01)) {
                    return i;
                }
            }

            // Wraps to the front. The loop stops before current, so the current index itself is
            // never returned.
            for (int i = 0; i < current; i += 2) {

                nx = paths[i];
                ny = paths[i + 1];

                if (!(Math.abs(nx - cx) < 0.01 && Math.abs(ny - cy) < 0.01)) {
                    return i;
                }
            }
        } else {

            for (int i = current - 2; i >= 0; i -= 2) {

                nx = paths[i];
                ny = paths[i + 1];

                if (!(Math.abs(nx - cx) < 0.01 && Math.abs(ny - cy) < 0.01)) {
                    return i;
                }
            }

            // Wraps from the last pair down to just above current, mirroring the forward case.
            for (int i = length - 2; i > current; i -= 2) {

                nx = paths[i];
                ny = paths[i + 1];

                if (!(Math.abs(nx - cx) < 0.01 && Math.abs(ny - cy) < 0.01)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 按形状的旋转角度绕其中心旋转点，inverse为true时反向旋转
     */
    public static com.android.java.awt.geom.Point2D applyViewRotation(com.android.java.awt.geom.Point2D point, ShapeObject shape,
                                                                 boolean inverse) {
        // The angle is in degrees, and 0.017453292519943295 is π/180. A zero angle returns point
        // untouched.
        float angle = shape.getViewRotateAngle();
        if (angle != 0.0F) {
            int sign = inverse ? -1 : 1;
            com.android.java.awt.geom.Point2D center = shape.getShapeByPointer().getCenterPoint();
            float radian = (float) (angle * 0.017453292519943295);
            AffineTransform at = ShapeHelper.getTransform();
            double cx, cy;
            if (shape.getObjectType() == 20 && !shape.getShapeByPointer().isCacheCenter()) {
                // 中心点相对于父对象，需要加上父对象的中心点
                com.android.java.awt.geom.Point2D parentCenter = ((ShapeObject) shape.getParentObject())
                        .getFinalCenterPoint(1.0, 1.0, null);
                cx = center.getX() + parentCenter.getX();
                cy = center.getY() + parentCenter.getY();
            } else {
                cx = center.getX();
                cy = center.getY();
            }
            // inverse negates the angle, so a point rotated with inverse false comes back to where
            // it was with inverse true about the same center.
            at.setToRotation(sign * radian, cx, cy);
            // Passing point as both source and destination writes the result into the caller's
            // object, and that same object is returned.
            point = at.transform(point, point);
        }
        return point;
    }

    /**
     * Returns the direction of the vector from (x1,y1) to (x2,y2) in radians. Example: to (1,1)
     * gives π/4, to (-1,1) gives -π/4+π = 3π/4, and to (1,-1) gives -π/4+2π = 7π/4.
     */
    public static double getSegmentAngle(float x1, float y1, float x2, float y2, double R) {
        double x = x2 - x1;
        double y = y2 - y1;
        double tan = Math.atan(y / x);
        // Only 0/0 yields NaN here, when the two points coincide; a zero x with nonzero y gives
        // ±Infinity, and atan returns ±π/2. The coincident case also gets 2π added below, ending
        // at 5π/2.
        if (Double.isNaN(tan))
            tan = Math.PI / 2;
        // A negative x shifts atan's (-π/2, π/2) result into (π/2, 3π/2).
        if (x < 0)
            tan += Math.PI;
        // A non-negative x with non-positive y lifts [-π/2, 0] to [3π/2, 2π], so a vector along +x
        // gives 2π rather than 0. All other cases lie in (0, π/2].
        if (x >= 0 & y <= 0)
            tan += 2 * Math.PI;//1象限
        return tan;
    }

    /**
     * Angle at vertex (x1,y1) between the rays to (x2,y2) and (x3,y3). Both directions come from
     * getSegmentAngle, so their difference can exceed π, and folding keeps the result in [0, π].
     * Example: rays along +x (2π) and +y (π/2) differ by 3π/2, which folds to π/2.
     */
    public static double getAngleBetween(float x1, float y1, float x2, float y2, float x3, float y3, double R) {
        double toAngle = getSegmentAngle(x1, y1, x3, y3, R);
        double fromAngle = getSegmentAngle(x1, y1, x2, y2, R);
        double angle = Math.abs(toAngle - fromAngle);
        if (angle > Math.PI)
            angle = 2 * Math.PI - angle;
        // 最小取5度
        if (angle <= 0.08726646259971647) {
            angle = 0.08726646259971647;
        }
        return angle;
    }

    /**
     * Offsets vertex (sx,sy), whose neighbours are (ox,oy) and (ex,ey), along the corner bisector
     * by gloose/sin(half the corner angle). That is the distance from the corner to the center of
     * a circle of radius gloose touching both edges; a right angle gives gloose·√2. The point is
     * written into dst, which needs two slots, and dst is returned.
     */
    private static float[] computeArcPoint(float sx, float sy, float ox, float oy, float ex, float ey, float[] dst,
                                           final double gloose, boolean reverse, com.android.java.awt.Shape contain) {
        // A zero offset returns the vertex itself.
        if (gloose == 0) {
            dst[0] = sx;
            dst[1] = sy;
            return dst;
        }

        double angle_o = PathUtil.getAngleBetween(sx, sy, ox, oy, ex, ey, 0) / 2;
        double radius = gloose / Math.sin(angle_o);
        // When the two directions straddle the 2π wrap, their average points the opposite way
        // along the bisector line. The containment test below chooses between the two points on
        // that line either way.
        double angle_c = (PathUtil.getSegmentAngle(sx, sy, ox, oy, 0)
                + PathUtil.getSegmentAngle(sx, sy, ex, ey, 0)) / 2;
        //两边方向角的平均值即为角平分线方向，沿此方向偏移
        dst[0] = (float) (sx + radius * Math.cos(angle_c));
        dst[1] = (float) (sy + radius * Math.sin(angle_c));
        boolean contains = contain.contains(dst[0], dst[1]);

        // The candidates are the points at ±radius along that line. With reverse false the first
        // candidate is kept only if it lies outside contain; with reverse true, only if it lies
        // inside. Otherwise the mirrored point is used without being tested. A negative gloose
        // only changes which candidate is tried first.
        if (contains && !reverse || !contains && reverse) {
            dst[0] = (float) (sx - radius * Math.cos(angle_c));
            dst[1] = (float) (sy - radius * Math.sin(angle_c));
        }
        return dst;
    }

    /**
     * 根据给定坐标集及其路径类型生成路径
     */
    public static com.android.java.awt.geom.GeneralPath buildPath(com.android.java.awt.geom.GeneralPath path, float[] coords,
                                                        int[] segtype) {
        // coords is read sequentially as x,y pairs. Codes 0 and 1 take one pair, 2 takes two and 3
        // takes three, matching flattenPath's layout; codes outside 0–3 consume nothing.
        int ci = 0;
        for (int i = 0; i < segtype.length; i++) {
            if (segtype[i] == 0) {
                // Java evaluates arguments left to right, so the first ci++ reads x and the second
                // reads y.
                path.moveTo(coords[ci++], coords[ci++]);
            } else if (segtype[i] == 1) {
                path.lineTo(coords[ci++], coords[ci++]);
            } else if (segtype[i] == 2) {
                // Control points are joined by straight lines, so quadratic and cubic segments
                // become polylines through their control points.
                path.lineTo(coords[ci++], coords[ci++]);
                path.lineTo(coords[ci++], coords[ci++]);
            } else if (segtype[i] == 3) {
                path.lineTo(coords[ci++], coords[ci++]);
                path.lineTo(coords[ci++], coords[ci++]);
                path.lineTo(coords[ci++], coords[ci++]);
            }
        }
        // The path is closed whether or not the input was, and it is appended to rather than
        // reset.
        path.closePath();
        return path;
    }

    /**
     * 将折线转换为光滑曲线
     *
     * @param R       半径
     * @param shape   用于判断点是否在图形内
     */
    public static float[] computeSmoothCurve(float[] polygon, float[] buff, float[] dst, float R,
                                             com.android.java.awt.Shape shape) {

        // The output has one point per input vertex, each vertex offset by R through
        // computeArcPoint. buff is reused only when its length equals the polygon's. dst is
        // scratch for each computed point and must hold two floats.
        int length = polygon.length;
        int pre_i, next_i, cx, cy, px, py, nx, ny;
        float[] d;

        if (buff == null || buff.length != length) {
            d = new float[length];
        } else {
            d = buff;
        }

        for (int i = 0; i < length; i += 2) {

            // Neighbours wrap around the ends, so the polygon is treated as closed. Repeated
            // points are skipped so that the corner angle is defined.
            pre_i = PathUtil.findNextDistinctPoint(polygon, i, false);
            next_i = PathUtil.findNextDistinctPoint(polygon, i, true);

            // (int)(v + 0.5) rounds non-negative coordinates to the nearest integer, with halves
            // going up, before the angle math: 3.5 gives 4 and 3.49 gives 3.
            cx = (int) (polygon[i] + 0.5);
            cy = (int) (polygon[i + 1] + 0.5);

            px = (int) (polygon[pre_i] + 0.5);
            py = (int) (polygon[pre_i + 1] + 0.5);

            nx = (int) (polygon[next_i] + 0.5);
            ny = (int) (polygon[next_i + 1] + 0.5);

            // A negative R asks computeArcPoint for the candidate inside shape, and a positive R
            // for the one outside.
            float[] curve_p = PathUtil.computeArcPoint(cx, cy, px, py, nx, ny, dst, R, R < 0, shape);

            // curve_p is dst, which is overwritten on every pass, so its values are copied out at
            // once.
            d[i] = curve_p[0];
            d[i + 1] = curve_p[1];
        }

        return d;
    }

    /**
     * 获取点(cx, cy)在椭圆上对应的切点
     */
    public static float[] getArcTangentPoint(Arc arc, float cx, float cy, float radius, float[] dst) {

        // Moves (cx,cy) a distance radius away from the oval's center. On a horizontal or vertical
        // line through the center it moves straight out along that axis. Elsewhere it moves along
        // the normal of an ellipse with semi-axes a and b centred at (x0,y0). dst receives the
        // point and is returned.
        float x0 = arc.getOvalCenterX(), y0 = arc.getOvalCenterY();
        float a = arc.getLong(), b = arc.getShort();
        float m;
        if (cy == y0 && cx < x0) {
            dst[0] = cx - radius;
            dst[1] = cy;
        } else if (cy == y0 && cx > x0) {
            dst[0] = cx + radius;
            dst[1] = cy;
        } else if (cx == x0 && cy < y0) {
            dst[0] = cx;
            dst[1] = cy - radius;
        } else if (cx == x0 && cy > y0) {
            dst[0] = cx;
            dst[1] = cy + radius;
        } else {
            // -(x*b*b)/(y*a*a) is the tangent slope of x^2/a^2 + y^2/b^2 = 1, evaluated here at the
            // offsets of cx and cy from the oval center. -1/m turns it into the perpendicular slope.
            m = -((cx - x0) * b * b) / ((cy - y0) * a * a);
            m = -1 / m;
            // The step splits into |dx| = radius/√(1+m²) and |dy| = radius·|m|/√(1+m²), whose
            // squares sum to radius², and the branches give each part the sign pointing away from
            // the center. Example: a=2, b=1, center (0,0), point (1,1) gives m = -0.25 and normal
            // slope 4, so with radius √17 the result is (2,5).
            if (cy < y0) {
                if (cx > x0) {
                    dst[0] = cx + (float) (radius * Math.sqrt(1 / (1 + m * m)));
                } else {
                    dst[0] = cx - (float) (radius * Math.sqrt(1 / (1 + m * m)));
                }
                dst[1] = cy - (float) (radius * Math.sqrt(m * m / (1 + m * m)));
            } else {
                if (cx < x0) {
                    dst[0] = cx - (float) (radius * Math.sqrt(1 / (1 + m * m)));
                } else {
                    dst[0] = cx + (float) (radius * Math.sqrt(1 / (1 + m * m)));
                }
                dst[1] = cy + (float) (radius * Math.sqrt(m * m / (1 + m * m)));
            }
        }
        return dst;
    }

    /**
     * 获取轮廓区域
     */
    public static com.android.java.awt.Shape getOutlineArea(com.android.java.awt.Shape shape, double lineW) {

        // Widths below 6 are raised to 6, so even a thin line yields a band at least 3 units to
        // either side of the outline. createStrokedShape returns the area such a stroke would
        // paint.
        double width = lineW < 6 ? 6 : lineW;
        return new com.android.java.awt.BasicStroke((float) width).createStrokedShape(shape);
    }

    /**
     * Codes 0–12 map to 0 or to 1–4, and anything else gives -1. The results 1–4 are the arrow
     * kinds computeArrowParams handles, and 0 makes it return null.
     */
    public static int mapArrowType(int type) {
        if (type < 0 || type > 12) {
            return -1;
        } else if (type == 9) {
            return 1; // 椭圆
        } else if (type == 10) {
            return 3; // 菱形
        } else if (type == 11) {
            return 2; // 矩形
        } else if (type == 12) {
            return 4; // 二级箭头
        } else {
            return 0; // 燕尾,三角,开放,十字形保持不变
        }
    }

    /**
     * 获取path已知时,箭头类型，逻辑长度，逻辑宽度的关键点数值
     */
    public static float[] computeArrowParams(int arrType, float len, float off, float[] xVal, ArrayList<Float> yVal) {
        // Types outside 1–4 return null before yVal is touched. xVal needs two slots, or three for
        // type 4. yVal must be non-null for types 1–4, since values are added to it
        // unconditionally. A negative off derives the y values from len; otherwise they come from
        // off.
        if (arrType < 1 || arrType > 4) {
            return null;
        }
        if (yVal != null) {
            yVal.clear();
        }

        if (arrType == 1) { // 椭圆
            // Example: len 9 gives xVal {3, 3}. yVal is {3, -3} when off < 0, or {2, -2} when off
            // is 6.
            xVal[0] = len / 3.0f;
            xVal[1] = xVal[0];
            if (off < 0) { // len
                yVal.add(xVal[0]);
                yVal.add(-xVal[0]);
            } else { // off
                yVal.add(off / 3.0f);
                yVal.add(-off / 3.0f);
            }
        } else if (arrType == 3) {
            // Example: len 10 gives xVal {2, 6}. With off < 0, yVal is {2, -3}, the second value
            // rounded to an integer.
            xVal[0] = len / 5.0f;
            xVal[1] = xVal[0] * 3;
            if (off < 0) { // len
                yVal.add(2 * xVal[0] * 0.5f); // 菱形特殊
                yVal.add((int) (xVal[1] / 2.0f + 0.5) * -1.0f);
            } else { // off
                yVal.add(2 * off / 5.0f);
                yVal.add(-off / 5.0f);
            }
        } else if (arrType == 2) {
            // The order is swapped here: len 10 gives xVal {6, 2}, and with off < 0 yVal is {3,
            // -3}.
            xVal[1] = len / 5.0f;
            xVal[0] = xVal[1] * 3;
            if (off < 0) { // len
                yVal.add((float) (int) (xVal[0] / 2.0f + 0.5));
                yVal.add(-xVal[1] * 1.5f);
            } else { // off
                yVal.add(off / 5.0f);
                yVal.add(-2 * off / 5.0f);
            }
        } else {
            // Example: len 12 gives xVal {2, 4, 2} and, with off < 0, yVal {5, 0, -5}. len 6 takes
            // the narrow branch and gives xVal {1, 1.5, 1}.
            xVal[0] = len / 6.0f;
            if (len <= 6.0f) {
                // 宽度较窄,增加开放部分宽度
                xVal[1] = xVal[0] * 1.5f;
            } else {
                xVal[1] = xVal[0] * 2;
            }
            xVal[2] = xVal[0];

            if (off < 0) { // len
                yVal.add(2.5f * len / 6.0f);
                yVal.add(0.0f); // 开放部分
                yVal.add(-len * 2.5f / 6.0f); // tail point
            } else { // off
                yVal.add(2.5f * off / 6.0f);
                yVal.add(0.0f); // 开放部分
                yVal.add(-off * 2.5f / 6.0f); // tail point
            }
        }

        return xVal;
    }

    /**
     * 判断形状是否具有三维效果
     */
    public static boolean hasThreeDEffect(ShapeObject shape) {
        // Both checks must pass: ShapeHandleUtil must allow 3D for the shape, and the shape's
        // three-D attribute row must report it on.
        return ShapeHandleUtil.canApply3D(shape) && AttributeChecker.isThreeDOn(shape.getShareAttLib(),
                shape.getThreeDAttRow(), shape.getThreeDAttLib());
    }

    /**
     * 判断形状是否具有镜像
     */
    public static boolean hasReflection(ShapeObject shape) {
        // A reflection kind above 0 in the shape's reflect attribute row counts as present.
        return ParagraphAttrHelper.getKind(shape.getShareAttLib(), shape.getReflectAttRow(),
                shape.getReflectAttLib()) > 0;
    }

    /**
     * 判断形状是否拥有阴影
     */
    public static boolean hasVisibleShadow(ShapeObject shape) {
        SharedAttrLib shareAttLib = shape.getShareAttLib();
        int shadowAttRow = shape.getShadowAttRow();
        int shadowAttLib = shape.getShadowAttLib();
        // Two checks on the shadow attribute row must both pass: the stored shadow type must be
        // accepted by ShapeHandleUtil.isEditAllowed for this shape, and the shadow must be
        // enabled.
        return ShapeHandleUtil.isEditAllowed(shape, CharAttrHelper.getShadowType(shareAttLib,
                shadowAttRow, shadowAttLib)) && CharAttrHelper.isShadowEnabled(shareAttLib, shadowAttRow, shadowAttLib);
    }

    /**
     * 判断形状的阴影是否可见
     */
    public static boolean isShadowVisibleAt(ShapeObject shape, int i) {
        // Same as hasVisibleShadow, but the type i is supplied by the caller instead of being read
        // from the attributes.
        return ShapeHandleUtil.isEditAllowed(shape, i) && CharAttrHelper.isShadowEnabled(shape.getShareAttLib(),
                shape.getShadowAttRow(), shape.getShadowAttLib());
    }

    /**
     * 判断形状是否设置了阴影
     */
    public static boolean hasShadowEffect(ShapeObject shape) {
        // Looks only at the stored shadow type, not at whether the shadow is enabled, so it can be
        // true where hasVisibleShadow is false.
        return CharAttrHelper.getShadowType(shape.getShareAttLib(), shape.getShadowAttRow(),
                shape.getShadowAttLib()) > 0;
    }

    /**
     * 判断形状是否具有发光效果
     */
    public static boolean hasShineEffect(ShapeObject shape) {
        // A glow weight above 0 counts as a glow.
        return ParagraphAttrHelper.getWeight(shape.getShareAttLib(), shape.getShineAttRow(),
                shape.getShineAttLib()) > 0;
    }

    /**
     * 依次取出路径各段的坐标，path为null时返回null
     *
     * @param path      输入路径
     * @param pts       返回的坐标
     * @param pathTypes 用于保存返回的路径类型
     */
    public static float[] flattenPath(final com.android.java.awt.Shape path, float[] pts, ArrayList<Integer> pathTypes) {
        // A null path returns null and leaves pathTypes as it was.
        if (path == null) {
            return null;
        }

        if (pathTypes != null) {
            pathTypes.clear();
        }

        ArrayList<Float> polygon = new ArrayList<>();
        // No transform is applied and no flattening iterator is requested, so curve segments keep
        // their control points.
        com.android.java.awt.geom.PathIterator iterator = path.getPathIterator(null);
        float[] vertices = new float[6];
        while (!iterator.isDone()) {
            // Codes follow PathIterator: 0 MOVETO and 1 LINETO carry one point, 2 QUADTO carries
            // two and 3 CUBICTO three. SEGCLOSE (4) has no case, so closing segments add neither
            // coordinates nor a type.
            switch (iterator.currentSegment(vertices)) {
                case 0:
                    polygon.add(vertices[0]);
                    polygon.add(vertices[1]);
                    if (pathTypes != null) {
                        pathTypes.add(0);
                    }
                    break;
                case 1:
                    polygon.add(vertices[0]);
                    polygon.add(vertices[1]);
                    if (pathTypes != null) {
                        pathTypes.add(1);
                    }
                    break;
                case 2:
                    polygon.add(vertices[0]);
                    polygon.add(vertices[1]);
                    polygon.add(vertices[2]);
                    polygon.add(vertices[3]);
                    if (pathTypes != null) {
                        pathTypes.add(2);
                    }
                    break;
                case 3:
                    polygon.add(vertices[0]);
                    polygon.add(vertices[1]);
                    polygon.add(vertices[2]);
                    polygon.add(vertices[3]);
                    polygon.add(vertices[4]);
                    polygon.add(vertices[5]);
                    if (pathTypes != null) {
                        pathTypes.add(3);
                    }
                    break;
            }
            iterator.next();
        }
        int length = polygon.size();

        // pts is reused only when its length matches exactly; otherwise a new array is returned,
        // so callers must use the return value.
        if (pts == null || pts.length != length) {
            pts = new float[length];
        }
        // Example: 1.234 becomes 123.4, Math.round gives 123, and dividing by 100 gives 1.23.
        for (int i = 0; i < length; i++) {
            // 将精度保持在百分之一;
            pts[i] = Math.round(polygon.get(i) * 100) / (float) 100;
        }

        return pts;
    }

    /** The free-form shape (shape type 0): its path may run anywhere around its anchor. */
    public static boolean isFreeform(ShapeObject shape) {
        return shape != null && shape.getShapeType() == 0;
    }

    /** A shape drawn by a Line (straight and free-form lines, scribbles, ink). */
    public static boolean isLine(ShapeObject shape) {
        return shape != null && shape.getShapeByPointer() instanceof Line;
    }

    /** A shape drawn by an Arc. */
    public static boolean isArc(ShapeObject shape) {
        return shape != null && shape.getShapeByPointer() instanceof Arc;
    }

    /** A connector (straight, elbow or curved), drawn between the shapes it joins. */
    public static boolean isConnector(ShapeObject shape) {
        return shape != null && shape.getShapeByPointer() instanceof AbsConnector;
    }

    /** A curved connector (shape types 37 to 40). */
    public static boolean isCurve(ShapeObject shape) {
        return shape != null && shape.getShapeType() >= 37 && shape.getShapeType() <= 40;
    }

    /** An open path (a line or an arc) whose drawn extent can pass its anchor. */
    public static boolean isSpecialPath(ShapeObject shape) {
        return isLine(shape) || isArc(shape);
    }

    /**
     * The sub-line widths of a compound line of the given kind (1 double, 2 thick-thin, 3
     * thin-thick, 4 triple) and total width; the offset of each sub-line from the middle of the
     * line is added to offsets.
     */
    public static float[] getCompoundWidths(int kind, float width, float unused, float[] widths,
                                            java.util.ArrayList offsets) {
        // Each offset is the distance from the line's middle to a sub-line's center, and the outer
        // edges sit at ±width/2. Example with width 6: kind 2 gives widths {3, 1} at offsets {1.5,
        // -2.5}, spanning 0..3 and -3..-2. Any other kind, 1 included, gives {2, 2} at {2, -2},
        // leaving a gap of 2.
        float[] w;
        float[] o;
        switch (kind) {
            case 2:
                w = new float[]{width / 2, width / 6};
                o = new float[]{width / 4, -width * 5 / 12};
                break;
            case 3:
                w = new float[]{width / 6, width / 2};
                o = new float[]{width * 5 / 12, -width / 4};
                break;
            case 4:
                w = new float[]{width / 5, width / 5, width / 5};
                o = new float[]{width * 2 / 5, 0, -width * 2 / 5};
                break;
            default:
                w = new float[]{width / 3, width / 3};
                o = new float[]{width / 3, -width / 3};
                break;
        }
        // Offsets are appended without clearing, so offsets must be non-null and may already hold
        // earlier values.
        for (float f : o) {
            offsets.add(f);
        }
        // widths is filled only when its length fits the kind: 3 for kind 4, 2 otherwise. If it
        // does not fit, the new array is returned instead.
        if (widths != null && widths.length == w.length) {
            System.arraycopy(w, 0, widths, 0, w.length);
            return widths;
        }
        return w;
    }
}
