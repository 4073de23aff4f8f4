/*
 * Turns ink strokes into Android paths and shapes for drawing, and keeps the pen state of
 * type-1001 shape objects in step with their bounds. buildPath asks calcPath for one of three
 * outlines: a polyline for raw data, a smoothed quadratic curve for flagged strokes, or, for the
 * rest, a filled outline built point by point by initState, initSegment, addArcSegment and
 * closeSegment, which share static fields for the previous point, two edge points and their
 * midpoints. Every field is static, including the paints, cached strokes, matrix and transform, so
 * calls must not run on two threads at once; reset drops the cached objects.
 */
package emo.commonkit.isf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Shape;

import app.editor.ShapeObject;
import app.util.ErrorLogger;

import emo.main.MainApp;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InkPathBuilder {
    /**
     * Width used at the queued point curX/curY in the pressure outline; set by initSegment and
     * replaced at the end of each addArcSegment.
     */
    private static float radius;
    protected static float defaultStrokeWidth;
    /**
     * prevX/prevY is the point before the queued one and curX/curY the queued point itself, which
     * is the last stroke point once the walk ends.
     */
    private static float prevX, prevY, curX, curY;
    /**
     * The two side points of the outline at the previous point, one on each side of the path.
     */
    private static float edgeAX, edgeAY, edgeBX, edgeBY;
    /**
     * Midpoints between consecutive edge points; each outline piece starts and ends on them so
     * neighbouring pieces join.
     */
    private static float midAX, midAY, midBX, midBY;
    protected static float defaultScale;
    protected static float defaultOffset;
    /**
     * Strokes keyed by width, filled by getStroke and cleared when it reaches 1000 entries.
     */
    private static Hashtable<Float, BasicStroke> strokeCache;

    private static Paint strokePaint, fillPaint;
    private static Paint strokeBrushPaint, fillBrushPaint;
    private static float tangentX, tangentY;
    private static Xfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private static float newEdgeAX, newEdgeAY, newEdgeBX, newEdgeBY;
    private static float nextMidAX, nextMidAY, nextMidBX, nextMidBY;
    private static float midX, midY;
    /**
     * In addArcSegment this holds the direction angle from the queued point to the new point.
     */
    private static float chordLength;
    private static Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * -2 means not yet chosen; otherwise it records which side, as a sideOfLine result, edge A was
     * placed on.
     */
    private static int sideState = -2;
    private static float prevAngle, angle;
    private static int side;
    private static Matrix scaleMatrix;
    private static AffineTransform identityTransform;

    /**
     * Returns the given paint unchanged, or builds an anti-aliased round-cap stroke paint when it
     * is null, so callers create one instance lazily and then reuse it.
     */
    private static Paint createStrokePaint(Paint paint) {
        if (paint != null) {
            return paint;
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * Same pattern as createStrokePaint, building a filled anti-aliased paint drawn with SRC_OVER.
     */
    private static Paint createFillPaint(Paint paint) {
        if (paint != null) {
            return paint;
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setXfermode(srcOverMode);
        return p;
    }

    /**
     * All four comparisons are strict, so equal values give false.
     */
    public static boolean intersects(float ax, float ay, float aw, float ah,
                                     float bx, float by, float bw, float bh) {
        return (bw > ax && bx < aw && bh > ay && by < ah);
    }

    /**
     * A null point list is treated as empty; each point gets the same origin and factors.
     */
    protected static void applyBounds(Stroke stroke, float minX, float minY, float scaleX, float scaleY) {
        List ink = stroke.getPoints();
        int size = ink == null ? 0 : ink.size();
        for (int i = 0; i < size; i++) {
            InkPoint p = (InkPoint) ink.get(i);
            p.scale(minX, minY, scaleX, scaleY);
        }
    }

    /**
     * Does nothing for a null shape, a type other than 1001, missing data or missing pen state.
     */
    public static void updateBounds(ShapeObject obj) {
        if (obj != null && obj.getObjectType() == 1001) {
            IsfDataObject object = (IsfDataObject) obj.getDataByPointer();
            if (object != null) {
                EncodeInput input = object.getTarget();
                InkPenState p = input.getPenState();
                if (p != null) {
                    p.setBounds(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight());
                }
            }
        }
    }

    /**
     * Unlike updateBounds this assumes the shape carries data with a target, creates a pen state
     * when there is none, then appends the target input to the list.
     */
    public static void collectTarget(List list, ShapeObject obj) {
        IsfDataObject object = (IsfDataObject) obj.getDataByPointer();
        EncodeInput input = object.getTarget();

        InkPenState p;
        if (input.getPenState() == null) {
            p = new InkPenState(obj, 0, 0);
        } else {
            p = input.getPenState();
        }
        p.setBounds(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight());
        input.setPenState(p);
        list.add(input);
    }

    /**
     * Builds the path in the stroke's own coordinates and, when the transform's x scale is not 1,
     * scales the Android path and the shape uniformly by that x scale. Returns null for a null
     * stroke or when calcPath gives none.
     */
    protected static IsfPath buildPath(Stroke stroke) {
        if (stroke == null) {
            return null;
        }
        float scaleX = 1f;
        AffineTransform xform = stroke.getTransform();
        if (xform != null) {
            scaleX = (float) xform.getScaleX();
        }
        // Example: pen width 3 gives 3 * 1.3333334 = 4; widths up to 0.75 fall to the minimum of
        // 1.
        float radius = scaleWidth(stroke.getPenSize().width);
        IsfPath iPath = calcPath(stroke, radius);
        if (scaleX != 1) {
            // Only the stroke set below uses the scaled value; calcPath already ran with the
            // unscaled one.
            radius *= scaleX;
        }
        if (iPath == null) {
            return null;
        }
        if (scaleX != 1.0f) {
            if (scaleMatrix == null) {
                scaleMatrix = new Matrix();
            } else {
                scaleMatrix.reset();
            }
            scaleMatrix.setScale(scaleX, scaleX);
            Path path = new Path();
            iPath.path.transform(scaleMatrix, path);
            iPath.path = path;

            AffineTransform newTransform = obtainTransform();
            newTransform.scale(scaleX, scaleX);
            iPath.shape = newTransform.createTransformedShape(iPath.shape);
            // Raw and flagged strokes are drawn as lines and get a stroke of the scaled width; the
            // pressure outline is filled, so it gets none.
            if (stroke.isRawData() || stroke.isStrokeFlagged()) {
                iPath.setStroke(getStroke(radius));
            } else {
                iPath.setStroke(null);
            }
        }
        return iPath;
    }


    /**
     * Raw data with two or more points gives straight lines and wins over the flag; otherwise two
     * or fewer points give null, flagged strokes give smoothed curves, and the rest give the
     * pressure outline.
     */
    protected static IsfPath calcPath(Stroke stroke, float r) {
        List ink = stroke.getPoints();
        int size = ink == null ? 0 : ink.size();

        if (stroke.isRawData() && size > 1) {
            ErrorLogger.writeLog("===========calcPath.isShapePen======= ");

            IsfPath path = new IsfPath();
            prevX = ((InkPoint) ink.get(0)).getX();
            prevY = ((InkPoint) ink.get(0)).getY();
            path.moveTo(prevX, prevY);
            for (int i = 1; i < size; i++) {
                curX = ((InkPoint) ink.get(i)).getX();
                curY = ((InkPoint) ink.get(i)).getY();
                path.lineTo(curX, curY);
                prevX = curX;
                prevY = curY;
            }
            path.setStroke(getStroke(r));
            return path;
        } else if (size <= 2) {
            return null;
        }
        if (stroke.isStrokeFlagged()) {
            ErrorLogger.writeLog("===========calcPath.isMarPen======= ");
            IsfPath path = new IsfPath();
            prevX = ((InkPoint) ink.get(0)).getX();
            prevY = ((InkPoint) ink.get(0)).getY();
            path.moveTo(prevX, prevY);

            for (int i = 1; i < size; i++) {
                curX = ((InkPoint) ink.get(i)).getX();
                curY = ((InkPoint) ink.get(i)).getY();
                midX = (curX + prevX) / 2;
                midY = (curY + prevY) / 2;
                // Each point is the control of a curve ending halfway to the next, rounding
                // corners: points (0,0), (10,0), (10,10) give a curve to (5,0), then one through
                // control (10,0) to (10,5).
                path.quadTo(prevX, prevY, midX, midY);
                prevX = curX;
                prevY = curY;
            }
            // The loop stops at the midpoint before the last point, so a straight line finishes
            // the stroke there.
            path.lineTo(curX, curY);
            path.setStroke(getStroke(r));
            return path;
        }

        ErrorLogger.writeLog("===========calcPath.pen======= ");
        // Pressure pen: the outline is built from segments whose width follows the pressure
        IsfPath path = initState(((InkPoint) ink.get(0)).getX(), ((InkPoint) ink.get(0)).getY());
        // The second point starts the first segment and each later point closes the piece around
        // the point before it, which needs at least three points; the size check above ensures
        // that.
        float p = pressureWidth(r, ((InkPoint) ink.get(1)).getPressure());
        initSegment(((InkPoint) ink.get(1)).getX(), ((InkPoint) ink.get(1)).getY(), p);
        for (int i = 2; i < size; i++) {
            p = pressureWidth(r, ((InkPoint) ink.get(i)).getPressure());
            addArcSegment(path, ((InkPoint) ink.get(i)).getX(), ((InkPoint) ink.get(i)).getY(), p);
        }
        // After the loop curX/curY hold the last point, so the tip is drawn there.
        closeSegment(path, curX, curY);
        path.setStroke(null);
        return path;
    }


    public static boolean isIsfObject(ShapeObject object) {
        return (object.getObjectType() == 1001) && (object.getDataByPointer() != null);
    }

    /**
     * Cached paints, matrix, transform and strokes are rebuilt lazily afterwards; the walk fields
     * are left alone because initState resets them per stroke.
     */
    protected static void reset() {
        strokePaint = fillPaint = null;
        strokeBrushPaint = fillBrushPaint = null;
        scaleMatrix = null;
        identityTransform = null;
        if (strokeCache != null) {
            strokeCache.clear();
            strokeCache = null;
        }
    }

    /**
     * Collapses the previous point, both edges and both midpoints onto the first point, so the
     * first piece starts from a point; sideState -2 makes the next addArcSegment pick sides
     * afresh.
     */
    private static IsfPath initState(float x, float y) {
        prevX = edgeAX = edgeBX = midAX = midBX = x;
        prevY = edgeAY = edgeBY = midAY = midBY = y;
        sideState = -2;
        return new IsfPath();
    }

    /**
     * prevAngle becomes the direction from this second point back to the first.
     */
    private static void initSegment(float x, float y, float r) {
        curX = x;
        curY = y;
        radius = r;
        prevAngle = angleOf(x, y, prevX, prevY);
    }

    /**
     * Draws the tip: from the A midpoint around the A edge to the last point, then around the B
     * edge to the B midpoint.
     */
    private static void closeSegment(IsfPath path, float x, float y) {
        if (path == null) {
            return;
        }
        path.moveTo(midAX, midAY);
        path.quadTo(edgeAX, edgeAY, x, y);
        path.quadTo(edgeBX, edgeBY, midBX, midBY);
    }

    /**
     * Adds the piece around the queued point, then queues (x, y) with width r. The edge points lie
     * at distance radius from curX/curY along the mean of the backward and forward directions and
     * opposite it.
     */
    private static void addArcSegment(IsfPath path, float x, float y, float r) {
        if (path == null) {
            return;
        }

        chordLength = angleOf(curX, curY, x, y);
        // Example: previous point to the left (backward angle PI) and new point to the right
        // (forward 0) give PI/2, so the edges sit at (curX, curY + radius) and (curX, curY -
        // radius), across the path.
        angle = (prevAngle + chordLength) / 2;
        tangentX = offsetX(curX, radius, angle);
        tangentY = offsetY(curY, radius, angle);

        // When the tangent lands on the side opposite to sideState it becomes edge B instead of A,
        // keeping A on one side of the stroke so the outline does not twist.
        side = sideOfLine(prevX, prevY, curX, curY, tangentX, tangentY);
        if (sideState == -2) {
            sideState = sideOfLine(prevX, prevY, curX, curY, edgeAX, edgeAY);
        }
        if (sideState + side == 0) {
            newEdgeBX = tangentX;
            newEdgeBY = tangentY;
            angle += Math.PI;
            newEdgeAX = offsetX(curX, radius, angle);
            newEdgeAY = offsetY(curY, radius, angle);
            sideState = -side;
        } else {
            newEdgeAX = tangentX;
            newEdgeAY = tangentY;
            angle += Math.PI;
            newEdgeBX = offsetX(curX, radius, angle);
            newEdgeBY = offsetY(curY, radius, angle);
            sideState = side;
        }

        nextMidAX = (edgeAX + newEdgeAX) / 2;
        nextMidAY = (edgeAY + newEdgeAY) / 2;
        nextMidBX = (edgeBX + newEdgeBX) / 2;
        nextMidBY = (edgeBY + newEdgeBY) / 2;

        // The piece runs from the old A midpoint around the old A edge to the new A midpoint,
        // across to the new B midpoint, and back around the old B edge to the old B midpoint.
        path.moveTo(midAX, midAY);

        path.quadTo(edgeAX, edgeAY, nextMidAX, nextMidAY);
        path.lineTo(nextMidBX, nextMidBY);
        path.quadTo(edgeBX, edgeBY, midBX, midBY);

        // Order matters: prevX must take curX before prevAngle is taken from the new point back to
        // it, and curX and radius are replaced last.
        prevX = curX;
        prevY = curY;
        edgeAX = newEdgeAX;
        edgeAY = newEdgeAY;
        edgeBX = newEdgeBX;
        edgeBY = newEdgeBY;
        midAX = nextMidAX;
        midAY = nextMidAY;
        midBX = nextMidBX;
        midBY = nextMidBY;
        prevAngle = angleOf(x, y, prevX, prevY);
        curX = x;
        curY = y;
        radius = r;
    }

    /**
     * Only negative x and y are raised to 0; width and height stay as they are.
     */
    protected static void clampToOrigin(Rectangle rectangle) {
        if (rectangle.x < 0) {
            rectangle.x = 0;
        }
        if (rectangle.y < 0) {
            rectangle.y = 0;
        }
    }

    /**
     * Returns one shared instance reset to identity on every call, so a caller that keeps it sees
     * it change on the next call; the scale by 1 leaves it as identity.
     */
    public static AffineTransform obtainTransform() {
        if (identityTransform == null) {
            identityTransform = new AffineTransform();
        } else {
            identityTransform.setToIdentity();
        }
        identityTransform.scale(1.0, 1.0);
        return identityTransform;
    }

    /**
     * Looks a stroke up by width unless the cache holds 1000 or more, in which case it is cleared
     * and refilled from this stroke; cap and join are passed as 1.
     */
    protected static BasicStroke getStroke(float width) {
        BasicStroke handwritingStroke = null;
        if (strokeCache == null) {
            strokeCache = new Hashtable<Float, BasicStroke>();
        } else if (strokeCache.size() < 1000) {
            handwritingStroke = strokeCache.get(width);
        } else {
            strokeCache.clear();
        }
        if (handwritingStroke == null) {
            handwritingStroke = new BasicStroke(width, 1, 1);
            strokeCache.put(width, handwritingStroke);
        }
        return handwritingStroke;
    }

    /**
     * Sign of the line equation through (x0,y0) and (x1,y1) at (x,y): 0 on the line, 1 or -1 on
     * either side. Example: line (0,0)-(1,0) and point (0,1) give -1.
     */
    protected static int sideOfLine(float x0, float y0, float x1, float y1, float x, float y) {
        float side = (y1 - y0) * x + (x0 - x1) * y + (x1 * y0 - x0 * y1);
        return side == 0 ? 0 : (side < 0 ? -1 : 1);
    }

    /** Inverse of ratio: (a * c) + b. */
    protected static float reverseRatio(float a, float b, float c) {
        return a * c + b;
    }

    /**
     * reverseRatio(ratio(a, b, c), b, c) gives a back when c is not 0.
     */
    protected static float ratio(float a, float b, float c) {
        return (a - b) / c;
    }

    protected static float offsetX(float x, float r, float a) {
        return x + (float) (r * Math.cos(a));
    }

    protected static float offsetY(float y, float r, float a) {
        return y + (float) (r * Math.sin(a));
    }

    protected static float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction from the first point to the second in [0, 2*PI); axis cases avoid dividing by
     * zero, and two equal points give 3*PI/2. Example: dx -1, dy 1 gives atan(-1) + PI = 3*PI/4.
     */
    protected static float angleOf(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float angle;
        if (dx == 0) {
            angle = dy > 0 ? (float) (Math.PI / 2) : (float) (3 * Math.PI / 2);
            return angle;
        }
        if (dy == 0) {
            angle = dx > 0 ? (float) 0 : (float) Math.PI;
            return angle;
        }
        angle = (float) Math.atan(dy / dx);
        if (dx < 0) {
            angle += Math.PI;
        } else if (dy < 0) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    protected static float scaleWidth(float v) {
        v = v * 1.3333334f;
        if (v <= 1) {
            v = 1f;
        }
        return v;
    }

    /**
     * Linear from a quarter of r at pressure 0 to 5/8 of r at 1023, floored at 0.5. Example: r 4
     * gives 1 at pressure 0 and 1 + 1.5 = 2.5 at 1023.
     */
    protected static float pressureWidth(float r, float p) {
        r = r / 4f + r * 3f / 8f * p / 1023f;
        if (r < 0.5f) {
            r = 0.5f;
        }
        return r;
    }


    protected static float multiplyAdd(float a, float b, float c) {
        return a * c + b;
    }


    /**
     * Type 4 returns the shared fill paint in that colour and ignores width; any other type
     * returns the shared stroke paint with width passed through scaleWidth. Each call changes the
     * paint returned earlier.
     */
    public static Paint getColoredStrokePaint(int type, int color, float width) {
        if (type == 4) {
            fillBrushPaint = createFillPaint(fillBrushPaint);
            fillBrushPaint.setColor(color);
            return fillBrushPaint;
        }
        strokeBrushPaint = createStrokePaint(strokeBrushPaint);
        strokeBrushPaint.setColor(color);
        strokeBrushPaint.setStrokeWidth(scaleWidth(width));
        return strokeBrushPaint;
    }

    public static Paint getPaintFor(boolean stroke) {
        if (stroke) {
            strokePaint = createStrokePaint(strokePaint);
            return strokePaint;
        }
        fillPaint = createFillPaint(fillPaint);
        return fillPaint;
    }

    /**
     * Reads points as x, y pairs into one stroke with 1024 on every point and returns null for
     * null or fewer than two values; an odd trailing value is dropped by the integer division.
     */
    public static EncodeInput buildInk(float[] points, int color, int penAlpha, int penWidth) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // penAlpha replaces the colour's own alpha.
        int argb = Color.argb(penAlpha, red, green, blue);
        EncodeInput encodeInput = null;
        RectF bounds = null;
        if (points != null && points.length >= 2) {
            Stroke stroke = new Stroke();
            int length = points.length / 2;
            int i;
            float pointX, pointY;
            for (i = 0; i < length; i++) {
                pointX = points[2 * i];
                pointY = points[2 * i + 1];
                if (bounds == null) {
                    bounds = new RectF();
                    bounds.set(pointX, pointY, pointX, pointY);
                    bounds.sort();
                } else {
                    bounds.union(pointX, pointY);
                }
                stroke.addPoint(new InkPoint(new Point2D.Float(pointX, pointY), 1024L));
            }
            // keeps alpha and green, swaps the red and blue channels
            stroke.setColor(argb & 0xFF000000 |
                    (argb & 0xFF) << 16 |
                    (argb & 0xFF00) |
                    (argb & 0xFF0000) >> 16);
            stroke.setPenSize(new Dimension(penWidth, penWidth));
            stroke.setFlagBit(4, true);
            stroke.setTransform(obtainTransform());
            applyBounds(stroke, bounds.left, bounds.top, 1, 1);
            stroke.updateBounds();

            encodeInput = new EncodeInput();
            encodeInput.addStroke(stroke);
            // For a single point width and height are 0.
            encodeInput.bounds.setFrame(bounds.left, bounds.top, bounds.width(), bounds.height());
        }
        return encodeInput;
    }

    /**
     * Needs an active mediator, which is cast to WPShapeMediator. top shifts only the stored y; a
     * newly made pen state is also appended, inside its own list, to the mediator's list.
     */
    public static void applyPenStyle(ShapeObject shape, int color, float size, float top) {
        if (shape == null) {
            return;
        } else if (shape.getObjectType() == 1001 && MainApp.getInstance() != null &&
                MainApp.getInstance().getActiveMediator() != null) {
            IsfDataObject obj = (IsfDataObject) shape.getDataByPointer();
            EncodeInput input = obj.getTarget();
            InkPenState p = input.getPenState();
            if (p != null) {
                p.setColor(color);
                p.setWidth(size);
                p.setBounds(shape.getX(), shape.getY() + top, shape.getWidth(), shape.getHeight());
            } else {
                p = new InkPenState(shape, 0, 0f);
                p.setColor(color);
                p.setWidth(size);
                p.setBounds(shape.getX(), shape.getY() + top, shape.getWidth(), shape.getHeight());
                input.setPenState(p);
                List list = new ArrayList();
                list.add(input);
                WPShapeMediator m = (WPShapeMediator) MainApp.getInstance().getActiveMediator();
                m.getList().add(list);
            }
        }
    }
}
