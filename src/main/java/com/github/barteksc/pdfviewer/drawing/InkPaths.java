/*
 * Turns recorded ink strokes into InkPath outlines, converts paths to and from lists of typed
 * segment records, and hands out shared Paint objects. buildPath picks one of three renderers: a
 * straight polyline, a quadratic curve through segment midpoints, or a variable-width outline. The
 * variable-width outline is built by beginPath, setPrevious, repeated addSmoothSegment calls and
 * closeSmoothPath, which must run in that order. Every renderer works through static fields, so
 * the geometry state, cached paints and strokes are shared by all callers and rewritten by each
 * build. Segment type codes 0 to 4 mean move, line, quadratic, cubic and close in toJsonArray,
 * fromJsonArray and fromPoints alike.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.geom.PathIterator;
import com.vivo.vcode.fastjson.JSON;
import com.vivo.vcode.fastjson.JSONArray;
import com.syrotro.pdfium.util.YozoPoint;

import java.util.Hashtable;
import java.util.List;

public class InkPaths {
    /**
     * BasicStroke objects keyed by exact width value; the table is created lazily and emptied once
     * it reaches 1000 entries.
     */
    private static Hashtable<Float, BasicStroke> shapeCache;
    /**
     * Paint instances are created once and then reused, so a Paint returned earlier changes when a
     * later call sets its color or width.
     */
    private static Paint strokePaint;
    private static Paint fillPaint;
    private static Paint solidStrokePaint;
    private static Paint solidFillPaint;
    /**
     * Applied to every fill paint; SRC_OVER draws the source over what is already on the canvas.
     */
    private static Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    /**
     * Scratch geometry of the path being built. The left and right fields are the points on either
     * side of the stroke centre, and prevCtrl1/prevCtrl2 are where the next piece starts on each
     * side.
     */
    static private float lastX;
    static private float lastY;
    static private float midX;
    static private float midY;
    static private float leftX;
    static private float leftY;
    static private float leftCtrlX;
    static private float leftCtrlY;
    static private float rightX;
    static private float rightY;
    static private float curX;
    static private float curY;
    /**
     * Width around the current point. buildPath's local radius shadows it, so the smooth renderer
     * refers to it as InkPaths.radius.
     */
    static private float radius;
    /**
     * previousAngle points from the current point back to the previous one, currentAngle from the
     * current point on to the next, and bisectAngle is their mean.
     */
    static private float previousAngle;
    static private float currentAngle;
    static private float bisectAngle;
    static private float mirrorX1;
    static private float mirrorY1;
    static private float mirrorX2;
    static private float mirrorY2;
    static private float prevCtrl1X;
    static private float prevCtrl1Y;
    static private float prevCtrl2X;
    static private float prevCtrl2Y;
    static private float midCtrlX;
    static private float midCtrlY;
    static private float ctrlX2;
    static private float ctrlY2;

    /**
     * -2 marks a side not yet known; otherwise it holds -1, 0 or 1 from sideOf.
     */
    static private int lastSide = -2;
    static private int side;

    protected static InkPath buildPath(Annotation stroke) {
        // Fetch the points to draw.
        List<TimedPoint> points = stroke.getPoints();
        // A null point list is treated as empty, which ends in the null return.
        int numPoints = (points == null ? 0 : points.size());

        // Example: a stroke width of 3 becomes 4 here.
        float radius = scaleStrokeWidth(stroke.getStrokeWidth());
        // Hidden strokes with two or more points are drawn as plain polylines.
        boolean isHighlighter = !stroke.isVisible() && numPoints > 1;

        if (isHighlighter) {
            // we are a highlighter
            // draw straight lines without smoothing

            InkPath path = new InkPath();
            lastX = points.get(0).getX();
            lastY = points.get(0).getY();
            path.moveTo(lastX, lastY);

            for (int i = 1; i < numPoints; i++) {
                curX = points.get(i).getX();
                curY = points.get(i).getY();
                path.lineTo(curX, curY);
                lastX = curX;
                lastY = curY;
            }
            // The straight path is handed the cached stroke of the scaled width.
            path.applyTransform(getCachedShape(radius));
            return path;
        } else if (numPoints > 2) {
            if (stroke.isStroked()) {
                // uses the quadratic bezier renderer

                InkPath path = new InkPath();
                lastX = points.get(0).getX();
                lastY = points.get(0).getY();
                path.moveTo(lastX, lastY);

                // Each recorded point is used as a control point, and the midpoint to the next
                // point is the curve end, which keeps joins smooth. Example: (0,0),(2,0),(2,2)
                // gives quadTo((0,0),(1,0)), quadTo((2,0),(2,1)) and then a line to (2,2).
                for (int i = 1; i < numPoints; i++) {
                    curX = points.get(i).getX();
                    curY = points.get(i).getY();
                    midX = (lastX + curX) / 2;
                    midY = (lastY + curY) / 2;
                    path.quadTo(lastX, lastY, midX, midY);
                    lastX = curX;
                    lastY = curY;
                }
                // The midpoint loop stops halfway to the final point, so this line reaches it.
                path.lineTo(curX, curY);
                path.applyTransform(getCachedShape(radius));
                return path;
            } else {
                // uses the quadratic bezier renderer but variable width

                InkPath path = beginPath(points.get(0).getX(), points.get(0).getY());
                setPrevious(points.get(1).getX(), points.get(1).getY(),
                        computeWidth(radius, points.get(1).getTimestamp()));
                for (int i = 2; i < numPoints; i++) {
                    addSmoothSegment(path,
                            points.get(i).getX(),
                            points.get(i).getY(),
                            computeWidth(radius, points.get(i).getTimestamp()));
                }
                // curX/curY now hold the last point, which becomes the tip of the end cap.
                closeSmoothPath(path, curX, curY);
                // The outline already carries its width, so no stroke is passed.
                path.applyTransform(null);
                return path;
            }
        } else {
            // Reached for visible strokes with fewer than three points and for hidden strokes with
            // fewer than two.
            return null;
        }
    }

    private static InkPath beginPath(float x, float y) {
        // All side points start at the first point, so the first piece begins as a single point.
        lastX = prevCtrl1X = prevCtrl2X = leftX = rightX = x;
        lastY = prevCtrl1Y = prevCtrl2Y = leftY = rightY = y;
        // Forces addSmoothSegment to work out the starting side again.
        lastSide = -2;
        return new InkPath();
    }

    private static void addSmoothSegment(InkPath path, float x, float y, float radius) {
        if (path == null) {
            return;
        }
        // This is the new point's direction from the current point. Averaged with previousAngle,
        // which points backwards, it gives the direction along which the offset points are placed.
        currentAngle = angleBetween(curX, curY, x, y);
        bisectAngle = (previousAngle + currentAngle) / 2;
        leftCtrlX = offsetX(curX, InkPaths.radius, bisectAngle);
        leftCtrlY = offsetY(curY, InkPaths.radius, bisectAngle);
        // Which side of the line from the previous to the current point the new offset point falls
        // on.
        side = sideOf(lastX, lastY, curX, curY, leftCtrlX, leftCtrlY);
        if (lastSide == -2) lastSide = sideOf(lastX, lastY, curX, curY, leftX, leftY);

        // True when the new side is opposite the old one (1 and -1) or both are 0. The two
        // candidate points are then swapped, so each rail keeps to its own side instead of
        // crossing.
        if (lastSide + side == 0) {
            // The tangent points switched sides.
            mirrorX2 = leftCtrlX;
            mirrorY2 = leftCtrlY;
            bisectAngle += Math.PI;
            mirrorX1 = offsetX(curX, InkPaths.radius, bisectAngle);
            mirrorY1 = offsetY(curY, InkPaths.radius, bisectAngle);
            lastSide = -side;
        } else {
            // Normal mode: the tangent points stay on their sides.
            mirrorX1 = leftCtrlX;
            mirrorY1 = leftCtrlY;
            // Mirror points against center
            bisectAngle += Math.PI;
            mirrorX2 = offsetX(curX, InkPaths.radius, bisectAngle);
            mirrorY2 = offsetY(curY, InkPaths.radius, bisectAngle);
            lastSide = side;
        }
        // Control points for the bezier curves.
        midCtrlX = (leftX + mirrorX1) / 2;
        midCtrlY = (leftY + mirrorY1) / 2;
        ctrlX2 = (rightX + mirrorX2) / 2;
        ctrlY2 = (rightY + mirrorY2) / 2;

        // Draws one piece: a curve along one rail to its new join, a line across, and a curve back
        // along the other rail.
        path.moveTo(prevCtrl1X, prevCtrl1Y);
        path.quadTo(leftX, leftY, midCtrlX, midCtrlY);
        path.lineTo(ctrlX2, ctrlY2);
        path.quadTo(rightX, rightY, prevCtrl2X, prevCtrl2Y);

        // Shifts state forward: the current point becomes the previous one and the new point
        // becomes current. Its width is kept for the next piece's offsets.
        lastX = curX;
        lastY = curY;
        leftX = mirrorX1;
        leftY = mirrorY1;
        rightX = mirrorX2;
        rightY = mirrorY2;
        prevCtrl1X = midCtrlX;
        prevCtrl1Y = midCtrlY;
        prevCtrl2X = ctrlX2;
        prevCtrl2Y = ctrlY2;
        // Taken after lastX holds the old current point, so this angle points from the new point
        // back to it.
        previousAngle = angleBetween(x, y, lastX, lastY);
        curX = x;
        curY = y;
        InkPaths.radius = radius;
    }

    /**
     * Must follow beginPath. It sets the second point as current and sets the backward angle used
     * by the first addSmoothSegment call.
     */
    private static void setPrevious(float x, float y, float radius) {
        curX = x;
        curY = y;
        InkPaths.radius = radius;
        previousAngle = angleBetween(curX, curY, lastX, lastY);
    }

    /**
     * Caps the end: a curve along one rail to the tip at (x, y), then along the other rail back to
     * its last join.
     */
    private static void closeSmoothPath(InkPath path, float x, float y) {
        if (path == null) {
            return;
        }
        path.moveTo(prevCtrl1X, prevCtrl1Y);
        path.quadTo(leftX, leftY, x, y);
        path.quadTo(rightX, rightY, prevCtrl2X, prevCtrl2Y);
    }

    /**
     * Walks every segment of the path, turning each into a YozoPoint of the matching type and then
     * into a JSON object; fromJsonArray reads this back.
     */
    public static JSONArray toJsonArray(com.android.java.awt.geom.GeneralPath annotationPath) {
        PathIterator iter = annotationPath.getPathIterator(null);
        JSONArray jsonArray = new JSONArray();
        while (!iter.isDone()) {
            // A fresh array per segment, so no values carry over from the previous segment.
            float[] coords = new float[6];
            YozoPoint yozoPoint = null;
            // segment types: 0 move, 1 line, 2 quad, 3 cubic, 4 close
            switch (iter.currentSegment(coords)) {
                case 0: {
                    // Move and close records keep only the first coordinate pair.
                    yozoPoint = new YozoPoint(coords[0], coords[1], 0);
                    break;
                }
                case 1: {
                    // Line, quad and cubic records fill one, two and three coordinate pairs
                    // respectively.
                    yozoPoint = new YozoPoint();
                    yozoPoint.setX1(coords[0]);
                    yozoPoint.setY1(coords[1]);
                    yozoPoint.setType(1);
                    break;
                }
                case 2: {
                    yozoPoint = new YozoPoint();
                    yozoPoint.setX1(coords[0]);
                    yozoPoint.setY1(coords[1]);
                    yozoPoint.setX2(coords[2]);
                    yozoPoint.setY2(coords[3]);
                    yozoPoint.setType(2);
                    break;
                }
                case 3: {
                    yozoPoint = new YozoPoint();
                    yozoPoint.setX1(coords[0]);
                    yozoPoint.setY1(coords[1]);
                    yozoPoint.setX2(coords[2]);
                    yozoPoint.setY2(coords[3]);
                    yozoPoint.setX3(coords[4]);
                    yozoPoint.setY3(coords[5]);
                    yozoPoint.setType(3);
                    break;
                }
                case 4: {
                    yozoPoint = new YozoPoint(coords[0], coords[1], 4);
                    break;
                }
                default: {
                    break;
                }
            }
            // Unknown segment types add nothing.
            if (yozoPoint != null) {
                Object object = JSON.toJSON(yozoPoint);
                jsonArray.add(object);
            }
            iter.next();
        }
        return jsonArray;
    }

    /**
     * Returns a stroke of the given width, reusing an equal-width one when the cache holds it.
     */
    protected static BasicStroke getCachedShape(float radius) {
        BasicStroke shape = null;
        // On the first call the table is created and the lookup skipped, since it is empty.
        if (shapeCache == null) {
            shapeCache = new Hashtable<Float, BasicStroke>();
        } else if (shapeCache.size() < 1000) {
            shape = shapeCache.get(radius);
        } else {
            // At 1000 entries the whole cache is dropped and refilled from this call on.
            shapeCache.clear();
        }
        if (shape == null) {
            shape = new BasicStroke(radius, 1, 1);
            shapeCache.put(radius, shape);
        }
        return shape;
    }

    /**
     * v1 is 0 for points on the line through (x1,y1) and (x2,y2) and has opposite signs on its two
     * sides. Example: for the line (0,0)-(1,0), point (0,1) gives v1 = -1, so -1, and point (0,-1)
     * gives 1.
     */
    protected static int sideOf(float x1, float y1, float x2, float y2, float xi, float yi) {
        float v1 = (y2 - y1) * xi + (x1 - x2) * yi + (x2 * y1 - x1 * y2);
        return (v1 == 0) ? 0 : ((v1 < 0) ? -1 : 1);
    }

    protected static float computeWidth(float width, float pressure) {
        // The pen pressure ranges from 0 - 1023.
        // The width grows with the pressure and never drops below 0.5.
        float result = width / 4f + width * 3f / 8f * pressure / 1023f;
        return result < 0.5f ? 0.5f : result;
    }

    /**
     * Returns the shared fill paint with its color replaced.
     */
    public static Paint getFillPaint(int color) {
        solidFillPaint = createFillPaint(solidFillPaint);
        solidFillPaint.setColor(color);
        return solidFillPaint;
    }

    /**
     * Style 4 returns the shared fill paint and ignores strokeWidth. Style 7 fills and strokes,
     * and any other value strokes only, with the width scaled by scaleStrokeWidth.
     */
    public static Paint getStrokePaint(int style, int color, float strokeWidth) {
        if (style != 4) {
            solidStrokePaint = createStrokePaint(solidStrokePaint);
            solidStrokePaint.setColor(color);
            solidStrokePaint.setStrokeWidth(scaleStrokeWidth(strokeWidth));
            solidStrokePaint.setStyle(style != 7 ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
            return solidStrokePaint;
        }
        solidFillPaint = createFillPaint(solidFillPaint);
        solidFillPaint.setColor(color);
        return solidFillPaint;
    }

    /**
     * Point at distance radius from x along angle in radians; offsetY gives the matching y part.
     */
    protected static float offsetX(float x, float radius, float angle) {
        return x + (float) (radius * Math.cos(angle));
    }

    protected static float offsetY(float y, float radius, float angle) {
        return y + (float) (radius * Math.sin(angle));
    }

    /**
     * Returns the shared plain stroke or fill paint, creating it on first use without setting a
     * color.
     */
    public static Paint getPaint(boolean stroke) {
        if (stroke) {
            strokePaint = createStrokePaint(strokePaint);
            return strokePaint;
        } else {
            fillPaint = createFillPaint(fillPaint);
            return fillPaint;
        }
    }

    /**
     * Euclidean distance; example: (0,0) to (3,4) gives 5.
     */
    protected static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction from the first point to the second in radians, from 0 up to 2π. Example: dx 1, dy
     * -1 gives atan(-1) + 2π = 7π/4, and dx -1, dy 1 gives atan(-1) + π = 3π/4. Equal points give
     * 3π/2.
     */
    protected static float angleBetween(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float th = 0;

        if (dx == 0) {
            th = (float) (dy > 0 ? Math.PI / 2f : Math.PI * 3f / 2f);
        } else if (dy == 0) {
            th = (float) (dx > 0 ? 0 : Math.PI);
        } else {
            th = (float) Math.atan(dy / dx);
            // atan only covers -π/2 to π/2, so left-pointing directions are turned half round and
            // downward right-pointing ones are wrapped into range.
            if (dx < 0) {
                th += Math.PI;
            } else if (dy < 0) {
                th += Math.PI * 2f;
            }
        }
        return th;
    }

    /**
     * Example: 0.6 gives 0.8, which is raised to 1.
     */
    public static float scaleStrokeWidth(float boardStrokeWidth) {
        // Scales the stroke width for display, never below 1.
        float result = (4f / 3f) * boardStrokeWidth;
        return (result <= 1f ? 1f : result);
    }

    /**
     * Returns p unchanged when it already exists; only a new Paint gets anti-aliasing, round caps
     * and the stroke style.
     */
    private static Paint createStrokePaint(Paint p) {
        if (p != null) {
            return p;
        }
        p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * Same lazy pattern for fill paints, which also get the shared SRC_OVER mode.
     */
    private static Paint createFillPaint(Paint p) {
        if (p != null) {
            return p;
        }
        p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setXfermode(xfermode);
        return p;
    }

    /**
     * Rebuilds a path from records written by toJsonArray, mapping type codes back to path calls;
     * other types are skipped.
     */
    public static InkPath fromJsonArray(JSONArray annotationPathJsonArray) {
        int len = annotationPathJsonArray.size();
        InkPath annotationPath = new InkPath();
        for (int i = 0; i < len; i++) {
            YozoPoint point = JSON.toJavaObject(annotationPathJsonArray.getJSONObject(i),
                    YozoPoint.class);
            switch (point.getType()) {
                case 0: {
                    // moveTo
                    annotationPath.moveTo(point.x1, point.y1);
                    break;
                }
                case 1: {
                    // lineTo
                    annotationPath.lineTo(point.x1, point.y1);
                    break;
                }
                case 2: {
                    // quadTo(x1, y1, x2, y2)
                    annotationPath.quadTo(point.x1, point.y1, point.x2, point.y2);
                    break;
                }
                case 3: {
                    // cubicTo(x1, y1, x2, y2, x3, y3)
                    annotationPath.cubicTo(point.x1, point.y1, point.x2, point.y2, point.x3, point.y3);
                    break;
                }
                case 4: {
                    // close path
                    annotationPath.closePath();
                    break;
                }
            }
        }
        return annotationPath;
    }

    /**
     * Same mapping as fromJsonArray, but from records already in memory.
     */
    public static InkPath fromPoints(List<YozoPoint> points) {
        InkPath annotationPath = new InkPath();
        for (YozoPoint point : points) {
            switch (point.getType()) {
                case 0: {
                    // moveTo
                    annotationPath.moveTo(point.x1, point.y1);
                    break;
                }
                case 1: {
                    // lineTo
                    annotationPath.lineTo(point.x1, point.y1);
                    break;
                }
                case 2: {
                    // quadTo(x1, y1, x2, y2)
                    annotationPath.quadTo(point.x1, point.y1, point.x2, point.y2);
                    break;
                }
                case 3: {
                    // cubicTo(x1, y1, x2, y2, x3, y3)
                    annotationPath.cubicTo(point.x1, point.y1, point.x2, point.y2, point.x3, point.y3);
                    break;
                }
                case 4: {
                    // close path
                    annotationPath.closePath();
                    break;
                }
            }
        }
        return annotationPath;
    }
}
