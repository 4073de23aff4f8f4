package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.TextObject;
import app.editor2.TextObjectEditor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Selection and handle geometry of shapes in a view: the view transform (model point * scale +
 * view origin), the resize handles (0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right, 4 top,
 * 5 bottom, 6 left, 7 right), the rotate handle above the top edge, the adjust (morph) handles,
 * connector bookkeeping and the small shape predicates the editors share.
 */
public final class ShapeHandleUtil {

    /** Size of a resize handle in view pixels. */
    public static int handleSize = Math.round(8 * Math.max(1f, Units.density));

    /** Distance of the rotate handle above the top edge, in view pixels. */
    public static int rotateHandleGap = Math.round(20 * Math.max(1f, Units.density));

    /** Stroke of the selection frame. */
    public static BasicStroke selectStroke = new BasicStroke(1f);

    /** Dashed stroke of the connector and arrow handles. */
    public static BasicStroke handleStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
            new float[]{3f, 3f}, 0f);

    /** Set while shapes are rendered into an image, so editing decorations are left out. */
    public static boolean renderingImage;

    /** Set while an undo or redo restores shape state. */
    public static boolean inUndoRedo;

    /** Set to keep views from firing shape change events. */
    public static boolean suppressEvents;

    /** Same flag under the name the slide views read. */
    public static boolean eventsSuppressed;

    /** Forces pasted holders to be laid out like new objects. */
    public static boolean forceLayoutMode;

    /** When set, setBounds also compares the location point before it skips an unchanged box. */
    public static boolean checkLocation = true;

    private static final Color HANDLE_FILL = new Color(255, 255, 255);
    private static final Color HANDLE_LINE = new Color(68, 114, 196);
    private static final Color MORPH_FILL = new Color(255, 214, 0);
    private static final Color ROTATE_FILL = new Color(112, 173, 71);

    private static final ArrayList<Point2D> pointPool = new ArrayList<>();
    private static final Point2D.Double tempPoint = new Point2D.Double();

    private ShapeHandleUtil() {
    }

    // ---------------------------------------------------------------- points and transforms

    /** A scratch point from the pool; give it back with {@link #recyclePoint(Point2D)}. */
    public static Point2D obtainPoint() {
        synchronized (pointPool) {
            int n = pointPool.size();
            if (n > 0) {
                return pointPool.remove(n - 1);
            }
        }
        return new Point2D.Double();
    }

    public static void recyclePoint(Point2D p) {
        if (p != null) {
            synchronized (pointPool) {
                if (pointPool.size() < 16) {
                    pointPool.add(p);
                }
            }
        }
    }

    /** A shared scratch point, overwritten by the next caller. */
    public static Point2D getTempPoint() {
        return tempPoint;
    }

    private static double ox(Point2D origin) {
        return origin == null ? 0 : origin.getX();
    }

    private static double oy(Point2D origin) {
        return origin == null ? 0 : origin.getY();
    }

    /** A view point turned into model coordinates (a pooled point). */
    public static Point2D toLocalPoint(Point2D p, double sx, double sy, Point2D origin) {
        Point2D r = obtainPoint();
        r.setLocation((p.getX() - ox(origin)) / sx, (p.getY() - oy(origin)) / sy);
        return r;
    }

    public static Point2D toLocalPoint(Point p, double sx, double sy, Point2D origin) {
        return toLocalPoint((Point2D) p, sx, sy, origin);
    }

    /** A view point in model coordinates; with inPlace the given point itself is changed. */
    public static Point2D toUnscaledPoint(Point2D p, double sx, double sy, Point2D origin, boolean inPlace) {
        Point2D r = inPlace ? p : new Point2D.Double();
        r.setLocation((p.getX() - ox(origin)) / sx, (p.getY() - oy(origin)) / sy);
        return r;
    }

    /** A model point in view coordinates (a new point). */
    public static Point2D toScreenPoint(Point2D p, double sx, double sy, Point2D origin) {
        return new Point2D.Double(p.getX() * sx + ox(origin), p.getY() * sy + oy(origin));
    }

    /** A model point in view coordinates; with inPlace the given point itself is changed. */
    public static Point2D transformPoint(Point2D p, double sx, double sy, Point2D origin, boolean inPlace) {
        Point2D r = inPlace ? p : new Point2D.Double();
        r.setLocation(p.getX() * sx + ox(origin), p.getY() * sy + oy(origin));
        return r;
    }

    /** A model rectangle turned into view coordinates in place. */
    public static void transformRect(Rectangle2D r, double sx, double sy, Point2D origin) {
        r.setRect(r.getX() * sx + ox(origin), r.getY() * sy + oy(origin), r.getWidth() * sx, r.getHeight() * sy);
    }

    public static void transformRect(Rectangle r, double sx, double sy, Point2D origin) {
        double x = r.x * sx + ox(origin);
        double y = r.y * sy + oy(origin);
        double x2 = (r.x + r.width) * sx + ox(origin);
        double y2 = (r.y + r.height) * sy + oy(origin);
        r.setBounds((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x2 - Math.floor(x)),
                (int) Math.ceil(y2 - Math.floor(y)));
    }

    /** A model shape in view coordinates (a new shape). */
    public static Shape transformShape(Shape s, double sx, double sy, Point2D origin) {
        if (s == null) {
            return null;
        }
        AffineTransform t = AffineTransform.getTranslateInstance(ox(origin), oy(origin));
        t.scale(sx, sy);
        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            return new Rectangle2D.Float((float) (r.getX() * sx + ox(origin)), (float) (r.getY() * sy + oy(origin)),
                    (float) (r.getWidth() * sx), (float) (r.getHeight() * sy));
        }
        return t.createTransformedShape(s);
    }

    /** A view shape turned back into model coordinates (a new shape). */
    public static Shape unscaleShape(Shape s, double sx, double sy, Point2D origin) {
        if (s == null) {
            return null;
        }
        AffineTransform t = AffineTransform.getScaleInstance(1 / sx, 1 / sy);
        t.translate(-ox(origin), -oy(origin));
        return t.createTransformedShape(s);
    }

    /** The point p turned by angle degrees about center (view coordinates, y down). */
    public static Point2D rotateAboutPoint(Point2D center, Point2D p, double angle) {
        double a = Math.toRadians(angle);
        double dx = p.getX() - center.getX();
        double dy = p.getY() - center.getY();
        double cos = Math.cos(a), sin = Math.sin(a);
        return new Point2D.Double(center.getX() + dx * cos - dy * sin, center.getY() + dx * sin + dy * cos);
    }

    /** The shape turned by angle degrees about the point (the shape's centre when null). */
    public static Shape rotateShape(Shape s, double angle, Point2D center) {
        if (s == null || angle == 0) {
            return s;
        }
        double cx, cy;
        if (center != null) {
            cx = center.getX();
            cy = center.getY();
        } else {
            Rectangle2D b = s.getBounds2D();
            cx = b.getCenterX();
            cy = b.getCenterY();
        }
        return AffineTransform.getRotateInstance(Math.toRadians(angle), cx, cy).createTransformedShape(s);
    }

    /** A length in dp turned into view pixels. */
    public static int toViewDistance(int dp) {
        return Math.round(dp * Math.max(1f, Units.density));
    }

    /** A handle radius in dp turned into view pixels. */
    public static int scaleHandleSize(int dp) {
        return Math.round(dp * 2 * Math.max(1f, Units.density));
    }

    public static int getDefaultHandleSize() {
        return handleSize;
    }

    // ---------------------------------------------------------------- bounds of shapes in a view

    /**
     * The outline of the shape's frame in view coordinates, turned with the shape; with normalize
     * a flipped frame is taken with positive size.
     */
    public static Shape getTransformedBounds(ShapeObject obj, double sx, double sy, Point2D origin, boolean normalize) {
        Rectangle2D.Float r = new Rectangle2D.Float();
        Rectangle2D.Float b = obj.getRectBounds();
        r.setRect(b);
        if (normalize) {
            ShapeHelper.normalizeRect(r);
        }
        return transformShape(obj.getFinalShape(r), sx, sy, origin);
    }

    /** The shape's final outline in view coordinates. */
    public static Shape getTransformedShape(ShapeObject obj, double sx, double sy, Point2D origin, boolean useFrame) {
        Shape s = useFrame ? obj.getFinalShape(obj.getRectBounds(false)) : obj.getFinalShape();
        return transformShape(s, sx, sy, origin);
    }

    /** The editing outline of the object in view coordinates. */
    public static Shape getEditShape(ShapeObject obj, double sx, double sy, Point2D origin) {
        return getTransformedBounds(obj, sx, sy, origin, true);
    }

    /** The text box of the shape in view coordinates. */
    public static Rectangle2D getTextBounds(ShapeObject obj, double sx, double sy, Point2D origin) {
        Rectangle2D t = obj.getTextSize();
        Rectangle2D.Float r = new Rectangle2D.Float();
        if (t != null) {
            r.setRect(t);
        } else {
            r.setRect(obj.getRectBounds());
        }
        transformRect(r, sx, sy, origin);
        return r;
    }

    /**
     * The eight resize handle centres in view coordinates for the frame (x1, y1)-(x2, y2) of the
     * object, turned with it: bottom-left, bottom-right, top-left, top-right, top, bottom, left,
     * right.
     */
    public static Point2D[] computeHandlePoints(double x1, double y1, double x2, double y2, ShapeObject obj,
                                                Point2D origin) {
        double cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
        Point2D[] p = new Point2D[]{
                new Point2D.Double(x1, y2), new Point2D.Double(x2, y2), new Point2D.Double(x1, y1),
                new Point2D.Double(x2, y1), new Point2D.Double(cx, y1), new Point2D.Double(cx, y2),
                new Point2D.Double(x1, cy), new Point2D.Double(x2, cy)};
        float angle = obj == null ? 0 : obj.getViewRotateAngle();
        if (angle != 0) {
            Point2D c = new Point2D.Double(cx, cy);
            for (int i = 0; i < p.length; i++) {
                p[i] = rotateAboutPoint(c, p[i], angle);
            }
        }
        if (origin != null) {
            for (Point2D q : p) {
                q.setLocation(q.getX() + origin.getX(), q.getY() + origin.getY());
            }
        }
        return p;
    }

    private static Point2D[] viewHandlePoints(ShapeObject obj, double sx, double sy, Point2D origin) {
        Rectangle2D.Float b = new Rectangle2D.Float();
        b.setRect(obj.getRectBounds());
        ShapeHelper.normalizeRect(b);
        double x1 = b.getX() * sx + ox(origin), y1 = b.getY() * sy + oy(origin);
        double x2 = (b.getX() + b.getWidth()) * sx + ox(origin), y2 = (b.getY() + b.getHeight()) * sy + oy(origin);
        return computeHandlePoints(x1, y1, x2, y2, obj, null);
    }

    /** The centre of the rotate handle in view coordinates: above the top edge, turned with the shape. */
    private static Point2D rotateHandleCenter(ShapeObject obj, double sx, double sy, Point2D origin) {
        Point2D[] p = viewHandlePoints(obj, sx, sy, origin);
        Point2D top = p[4];
        Point2D bottom = p[5];
        double dx = top.getX() - bottom.getX(), dy = top.getY() - bottom.getY();
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return new Point2D.Double(top.getX(), top.getY() - rotateHandleGap);
        }
        return new Point2D.Double(top.getX() + dx / len * rotateHandleGap, top.getY() + dy / len * rotateHandleGap);
    }

    /** The rotate handle as a circle in view coordinates. */
    public static Shape getRotateHandleShape(ShapeObject obj, double sx, double sy, Point2D origin) {
        Point2D c = rotateHandleCenter(obj, sx, sy, origin);
        double r = handleSize / 2.0;
        return new Ellipse2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r);
    }

    /**
     * Draws the rotate handle when a graphics is given and returns its centre, or null when the
     * object cannot be turned.
     */
    public static Point2D drawRotateHandle(EditHandler view, Graphics2D g, ShapeObject obj, double sx, double sy,
                                           Point2D origin, boolean editing) {
        if (obj == null || !canShowHandles(obj, view) || !obj.isCanFlip()) {
            return null;
        }
        Point2D c = rotateHandleCenter(obj, sx, sy, origin);
        if (g != null) {
            Point2D[] p = viewHandlePoints(obj, sx, sy, origin);
            g.setColor(HANDLE_LINE);
            g.draw(new com.android.java.awt.geom.Line2D.Double(p[4].getX(), p[4].getY(), c.getX(), c.getY()));
            Shape s = getRotateHandleShape(obj, sx, sy, origin);
            g.setPaint(ROTATE_FILL);
            g.fill(s);
            g.setColor(HANDLE_LINE);
            g.draw(s);
        }
        return c;
    }

    /** The adjust handles of the shape as squares of the given size in view coordinates. */
    public static Shape[] getMorphHandlesWithSize(ShapeObject obj, double sx, double sy, Point2D origin, double size) {
        BaseShape shape = obj.getShapeByPointer();
        Point2D[] points = shape == null ? null : shape.getMorphPoint();
        if (points == null || points.length == 0) {
            return null;
        }
        Shape[] result = new Shape[points.length];
        for (int i = 0; i < points.length; i++) {
            Point2D p = PathUtil.applyViewRotation((Point2D) points[i].clone(), obj, false);
            double x = p.getX() * sx + ox(origin);
            double y = p.getY() * sy + oy(origin);
            result[i] = new Rectangle2D.Double(x - size, y - size, 2 * size, 2 * size);
        }
        return result;
    }

    public static Shape[] getMorphHandles(ShapeObject obj, double sx, double sy, Point2D origin) {
        return getMorphHandlesWithSize(obj, sx, sy, origin, handleSize / 2.0);
    }

    public static void drawMorphHandles(Graphics g, ShapeObject obj, double sx, double sy, Point2D origin) {
        Shape[] handles = getMorphHandles(obj, sx, sy, origin);
        if (handles == null || g == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        for (Shape h : handles) {
            g2.setPaint(MORPH_FILL);
            g2.fill(h);
            g2.setColor(HANDLE_LINE);
            g2.draw(h);
        }
    }

    /** The end handles of a connector or line in view coordinates. */
    public static Point2D[] getConnectorHandlePoints(ShapeObject obj, double sx, double sy, Point2D origin) {
        BaseShape shape = obj.getShapeByPointer();
        if (!(shape instanceof AbsConnector) && !(shape instanceof Line)) {
            return null;
        }
        Point2D start = new Point2D.Double(shape.getStartX(), shape.getStartY());
        Point2D end = new Point2D.Double(shape.getEndX(), shape.getEndY());
        start = PathUtil.applyViewRotation(start, obj, false);
        end = PathUtil.applyViewRotation(end, obj, false);
        return new Point2D[]{toScreenPoint(start, sx, sy, origin), toScreenPoint(end, sx, sy, origin)};
    }

    /** Draws the connection sites of the object as small crosses. */
    public static void drawConnectHandles(EditHandler view, Graphics2D g, ShapeObject obj, double sx, double sy,
                                          Point2D origin, boolean selected) {
        Point2D[] points = obj.getFinalConnectPoint();
        if (points == null || g == null) {
            return;
        }
        double r = handleSize / 2.0;
        g.setColor(selected ? Color.red : HANDLE_LINE);
        for (Point2D p : points) {
            Point2D v = toScreenPoint(p, sx, sy, origin);
            g.draw(new com.android.java.awt.geom.Line2D.Double(v.getX() - r, v.getY() - r, v.getX() + r, v.getY() + r));
            g.draw(new com.android.java.awt.geom.Line2D.Double(v.getX() - r, v.getY() + r, v.getX() + r, v.getY() - r));
        }
    }

    /** Draws the point handles of a line being edited. */
    public static void drawLineEditHandles(EditHandler view, Graphics g, ShapeObject obj, double sx, double sy,
                                           Point2D origin) {
        if (view == null || g == null || !view.isLineEdit() || !obj.isSelected()) {
            return;
        }
        Point2D.Float[] points = obj.getAllPoint(false);
        if (points == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        double r = handleSize / 2.0;
        for (Point2D.Float p : points) {
            if (p == null) {
                continue;
            }
            Point2D v = toScreenPoint(p, sx, sy, origin);
            Shape s = new Rectangle2D.Double(v.getX() - r, v.getY() - r, 2 * r, 2 * r);
            g2.setPaint(HANDLE_FILL);
            g2.fill(s);
            g2.setColor(Color.black);
            g2.draw(s);
        }
    }

    /** Draws the selection frame with its resize and rotate handles. */
    public static void drawObjectSelection(EditHandler view, Graphics2D g, ShapeObject obj, double sx, double sy,
                                           Point2D origin, boolean lineEdit) {
        if (g == null || obj == null || renderingImage) {
            return;
        }
        Shape frame = getTransformedBounds(obj, sx, sy, origin, true);
        g.setStroke(selectStroke);
        g.setColor(HANDLE_LINE);
        g.draw(frame);
        if (lineEdit || !canShowHandles(obj, view)) {
            return;
        }
        double r = handleSize / 2.0;
        for (Point2D p : viewHandlePoints(obj, sx, sy, origin)) {
            Shape s = new Ellipse2D.Double(p.getX() - r, p.getY() - r, 2 * r, 2 * r);
            g.setPaint(HANDLE_FILL);
            g.fill(s);
            g.setColor(HANDLE_LINE);
            g.draw(s);
        }
        drawRotateHandle(view, g, obj, sx, sy, origin, false);
    }

    /** A paint of the handle colour, lighter when it marks an active handle. */
    public static Paint createHandleTexturePaint(Color color, boolean active) {
        if (color == null) {
            color = HANDLE_LINE;
        }
        return active ? color : new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
    }

    // ---------------------------------------------------------------- hit tests

    /** The resize handle (0 to 7) of the selected object under the view point, or -1. */
    public static int hitTest(EditHandler view, ShapeObject obj, Point p, double sx, double sy, Point2D origin) {
        if (obj == null || p == null || !canShowHandles(obj, view)) {
            return -1;
        }
        Point2D[] points = viewHandlePoints(obj, sx, sy, origin);
        double r = scaleHandleSize(3);
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            double d = points[i].distance(p.getX(), p.getY());
            if (d <= r && d < best) {
                best = d;
                found = i;
            }
        }
        if (found >= 4 && !isResizable(obj)) {
            return -1;
        }
        return found;
    }

    /**
     * Resize handles, then the rotate handle (10), then adjust handles (100, 200, ...), or -1.
     */
    public static int hitTestHandles(EditHandler view, ShapeObject obj, Point p, double sx, double sy, Point2D origin,
                                     boolean withRotate) {
        int h = hitTest(view, obj, p, sx, sy, origin);
        if (h != -1) {
            return h;
        }
        if (withRotate) {
            Point2D c = drawRotateHandle(view, null, obj, sx, sy, origin, false);
            if (c != null && c.distance(p.getX(), p.getY()) <= scaleHandleSize(3)) {
                return 10;
            }
        }
        Shape[] morph = getMorphHandlesWithSize(obj, sx, sy, origin, scaleHandleSize(3));
        if (morph != null) {
            for (int i = morph.length - 1; i >= 0; i--) {
                if (morph[i].contains(p.getX(), p.getY())) {
                    return (i + 1) * 100;
                }
            }
        }
        return -1;
    }

    /** The resize handle under the point with the hit radius of a touch, or -1. */
    public static int getHitCorner(EditHandler view, ShapeObject obj, Point2D p, double sx, double sy, Point2D origin) {
        return hitTest(view, obj, new Point((int) Math.round(p.getX()), (int) Math.round(p.getY())), sx, sy, origin);
    }

    /** The first adjust handle of the shape in view coordinates, or null. */
    public static Point2D getAdjustPoint(EditHandler view, Graphics2D g, ShapeObject obj, double sx, double sy,
                                         Point2D origin, boolean draw) {
        BaseShape shape = obj.getShapeByPointer();
        Point2D[] points = shape == null ? null : shape.getMorphPoint();
        if (points == null || points.length == 0) {
            return null;
        }
        Point2D p = PathUtil.applyViewRotation((Point2D) points[0].clone(), obj, false);
        Point2D v = toScreenPoint(p, sx, sy, origin);
        if (draw && g != null) {
            drawMorphHandles(g, obj, sx, sy, origin);
        }
        return v;
    }

    // ---------------------------------------------------------------- predicates

    public static boolean isInkMarkLine(ShapeObject obj) {
        return obj != null && obj.isInkMark();
    }

    public static boolean isIsfLine(ShapeObject obj) {
        BaseShape s = obj == null ? null : obj.getShapeByPointer();
        return s instanceof Line && ((Line) s).isIsf();
    }

    public static boolean isInk(ShapeObject obj) {
        BaseShape s = obj == null ? null : obj.getShapeByPointer();
        return obj != null && (obj.isInkMark() || s instanceof Line && (((Line) s).isIsf() || ((Line) s).isInkMark()));
    }

    public static boolean isMarkObject(ShapeObject obj) {
        return obj != null && obj.isInkMark();
    }

    public static boolean isMediaObject(ShapeObject obj) {
        return obj != null && (obj.getObjectType() == 5 || obj.getObjectType() == 6);
    }

    /** Handles are shown for visible objects that are not ink marks or comments. */
    public static boolean canShowHandles(ShapeObject obj, EditHandler view) {
        return obj != null && obj.getHide() == 0 && !isInkMarkLine(obj) && obj.getObjectType() != 10
                && obj.getObjectType() != 20;
    }

    public static boolean canShowHandles(EditorController controller, ShapeObject obj, int mode) {
        if (obj == null && controller != null && controller.getSelectedObjects() != null) {
            for (ShapeObject o : controller.getSelectedObjects()) {
                if (canShowHandles(o, controller.getView())) return true;
            }
        }
        return canShowHandles(obj, controller == null ? null : controller.getView());
    }

    /** Adjust handles are shown for a single shape that has them and is not being edited as text. */
    public static boolean isVisibleForSelection(ShapeObject obj) {
        if (obj == null || obj.isComposite() || isInkMarkLine(obj)) {
            return false;
        }
        BaseShape s = obj.getShapeByPointer();
        Point2D[] m = s == null ? null : s.getMorphPoint();
        return m != null && m.length > 0;
    }

    /** An object whose size is fixed by its view (it can only be moved or turned). */
    public static boolean isMovableInView(ShapeObject obj, EditHandler view) {
        return obj != null && (obj.isLockSize() || obj.getObjectType() == 20);
    }

    public static boolean isResizable(ShapeObject obj) {
        return obj != null && !obj.isLockSize() && !isInkMarkLine(obj);
    }

    /** An object moved freely, not snapped into a text flow or sheet cell. */
    public static boolean isFreeToMove(ShapeObject obj, boolean slide) {
        return obj != null && (slide || obj.getCellPosition() == 0);
    }

    public static boolean isTextEditing(ShapeObject obj) {
        return obj != null && obj.isEditing();
    }

    public static boolean isClipEditing(EditHandler view, ShapeObject obj) {
        return view != null && obj != null && view.isPictureClip();
    }

    public static boolean isConnectableObject(ShapeObject obj) {
        return obj != null && obj.getShapeByPointer() != null && !obj.isComposite();
    }

    /** Whether the shape can take connectors and turn into the given type. */
    public static boolean hasConnectableShapeOfType(ShapeObject obj, int type) {
        if (obj == null || obj.isComposite()) {
            return false;
        }
        boolean fromConnector = ShapeAttributeUtils.isShapeTypeOf(obj.getShapeType());
        boolean toConnector = ShapeAttributeUtils.isShapeTypeOf(type);
        return fromConnector == toConnector;
    }

    public static boolean canApply3D(ShapeObject obj) {
        BaseShape s = obj == null ? null : obj.getShapeByPointer();
        return s != null && s.canMake3D() && !isInkMarkLine(obj) && obj.getObjectType() != 3;
    }

    public static boolean canEditPoints(ShapeObject obj) {
        return obj != null && !obj.isComposite() && obj.getShapeByPointer() != null && obj.getObjectType() != 3;
    }

    /** Effects of the given style may be edited on the shape (style 0 is none). */
    public static boolean isEditAllowed(ShapeObject obj, int style) {
        return obj != null && style > 0 && obj.getObjectType() != 3;
    }

    /** Whether the real font metrics are used for the graphics (not while printing). */
    public static boolean isRealFont(Graphics g) {
        return !(g instanceof emo.commonkit.font.GraphicsContext)
                || !((emo.commonkit.font.GraphicsContext) g).isPrintDevice();
    }

    /** A shape whose fill cannot be drawn directly (many shaded faces) and is drawn as a picture. */
    public static boolean hasExcessiveFill(ShapeObject obj) {
        BaseShape s = obj == null ? null : obj.getShapeByPointer();
        return s != null && s.getFillShapes() != null && s.getFillShapes().length > 8;
    }

    /** The handle kind of the object: 20 for connectors and lines, 10 for pictures, 0 otherwise. */
    public static int getHandleType(ShapeObject obj) {
        if (obj == null) {
            return -1;
        }
        if (ShapeAttributeUtils.isShapeTypeOf(obj.getShapeType()) || obj.getShapeByPointer() instanceof Line) {
            return 20;
        }
        if (obj.getObjectType() == 1) {
            return 10;
        }
        return 0;
    }

    public static boolean needsRotateUndo(ShapeObject[] objs) {
        if (objs != null) {
            for (ShapeObject o : objs) {
                if (o != null && o.getRotateAngle() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- colours

    /** The solid fill colour of the shape, white when it has none. */
    public static Color getFillColor(ShapeObject obj) {
        Color c = null;
        try {
            c = emo.commonkit.FillPaintKit.getFillMainColor(obj.getShareAttLib(), obj.getFillAttRow(),
                    obj.getFillAttLib(), obj.getParent() == null ? null : obj.getParent().getColorScheme(), 0, 1);
        } catch (RuntimeException e) {
            c = null;
        }
        return c != null ? c : Color.white;
    }

    // ---------------------------------------------------------------- arrays and strings

    public static String[] splitByChar(String s, char c) {
        if (s == null) {
            return new String[0];
        }
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /** The array without the entry at index. */
    public static int[] removeIndex(int[] a, int index) {
        if (a == null || index < 0 || index >= a.length) {
            return a;
        }
        int[] r = new int[a.length - 1];
        System.arraycopy(a, 0, r, 0, index);
        System.arraycopy(a, index + 1, r, index, a.length - index - 1);
        return r;
    }

    /** The objects that are not deleted yet (a null entry or an unattached object is dropped). */
    public static ShapeObject[] filterDeleted(ShapeObject[] objs) {
        if (objs == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject o : objs) {
            if (o != null) {
                list.add(o);
            }
        }
        return list.size() == objs.length ? objs : list.toArray(new ShapeObject[0]);
    }

    public static float[] getRotateAngles(ShapeObject[] objs) {
        float[] r = new float[objs == null ? 0 : objs.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = objs[i] == null ? 0 : objs[i].getRotateAngle();
        }
        return r;
    }

    /**
     * Smoothing points of a free-hand line: the given points and the midpoints between neighbours
     * (row 0 the points, row 1 the midpoints).
     */
    public static Point2D[][] getCurvePoints(Point2D[] points) {
        if (points == null) {
            return new Point2D[][]{new Point2D[0], new Point2D[0]};
        }
        Point2D[] mids = new Point2D[Math.max(0, points.length - 1)];
        for (int i = 0; i + 1 < points.length; i++) {
            mids[i] = new Point2D.Double((points[i].getX() + points[i + 1].getX()) / 2,
                    (points[i].getY() + points[i + 1].getY()) / 2);
        }
        return new Point2D[][]{points, mids};
    }

    /** The angles of the connectors in degrees, for the undo of a resize. */
    public static float[] getConnectorAngles(ShapeObject[] connectors) {
        float[] r = new float[connectors == null ? 0 : connectors.length];
        for (int i = 0; i < r.length; i++) {
            BaseShape s = connectors[i].getShapeByPointer();
            r[i] = s == null ? 0 : (float) Math.toDegrees(Math.atan2(s.getEndY() - s.getStartY(), s.getEndX() - s.getStartX()));
        }
        return r;
    }

    // ---------------------------------------------------------------- connectors

    private static ShapeObject[] connectorsOf(ShapeObject[] objs) {
        if (objs == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        IdentityHashMap<ShapeObject, Boolean> seen = new IdentityHashMap<>();
        for (ShapeObject o : objs) {
            if (o == null) {
                continue;
            }
            if (ShapeAttributeUtils.isShapeTypeOf(o.getShapeType())) {
                if (seen.put(o, Boolean.TRUE) == null) {
                    list.add(o);
                }
                continue;
            }
            Vector v = o.getConnectorsByPointer();
            if (v != null) {
                for (Object c : v) {
                    if (c instanceof ShapeObject && seen.put((ShapeObject) c, Boolean.TRUE) == null) {
                        list.add((ShapeObject) c);
                    }
                }
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    /** An undo of the connectors attached to the objects (or being them), or null when there are none. */
    public static ShapeUndoEditKit.ConnectorChangeUndoEdit createConnectorUndoForAll(ShapeObject[] objs) {
        ShapeObject[] connectors = connectorsOf(objs);
        return connectors == null ? null : new ShapeUndoEditKit.ConnectorChangeUndoEdit(connectors);
    }

    public static ShapeUndoEditKit.ConnectorChangeUndoEdit createConnectorChangeEdit(ShapeObject obj) {
        return createConnectorUndoForAll(new ShapeObject[]{obj});
    }

    /** Detaches every connector from the object. */
    public static void detachConnectors(ShapeObject obj) {
        Vector v = obj.getConnectorsByPointer();
        if (v == null) {
            return;
        }
        Object[] list = v.toArray();
        for (Object c : list) {
            if (!(c instanceof ShapeObject)) {
                continue;
            }
            ShapeObject con = (ShapeObject) c;
            BaseShape s = con.getShapeByPointer();
            if (s instanceof AbsConnector) {
                AbsConnector a = (AbsConnector) s;
                if (a.getStartAim() == obj) {
                    a.setStartAim(con, null);
                }
                if (a.getEndAim() == obj) {
                    a.setEndAim(con, null);
                }
            }
        }
        obj.removeAllConnector();
    }

    /**
     * Points the connectors among the copies at the copies of the shapes they join in the sources
     * (the arrays match by index).
     */
    public static void rebindConnectors(ShapeObject[] sources, ShapeObject[] copies) {
        if (sources == null || copies == null) {
            return;
        }
        HashMap<ShapeObject, ShapeObject> map = new HashMap<>();
        int n = Math.min(sources.length, copies.length);
        for (int i = 0; i < n; i++) {
            if (sources[i] != null) {
                map.put(sources[i], copies[i]);
            }
        }
        for (int i = 0; i < n; i++) {
            ShapeObject src = sources[i], copy = copies[i];
            if (src == null || copy == null || !ShapeAttributeUtils.isShapeTypeOf(src.getShapeType())) {
                continue;
            }
            BaseShape sShape = src.getShapeByPointer();
            BaseShape cShape = copy.getShapeByPointer();
            if (!(sShape instanceof AbsConnector) || !(cShape instanceof AbsConnector)) {
                continue;
            }
            AbsConnector s = (AbsConnector) sShape, c = (AbsConnector) cShape;
            ShapeObject start = map.get(s.getStartAim());
            ShapeObject end = map.get(s.getEndAim());
            c.setStartAim(copy, start);
            c.setEndAim(copy, end);
            if (start != null) {
                start.addConnector(copy);
            }
            if (end != null) {
                end.addConnector(copy);
            }
        }
    }

    public static void relinkShapes(ShapeObject[] copies, ShapeObject[] sources) {
        rebindConnectors(sources, copies);
    }

    /** Copies the hyperlinks of the source shapes onto the copies (matched by index). */
    public static void copyHyperlinks(ShapeObject[] sources, ShapeObject[] copies) {
        if (sources == null || copies == null) {
            return;
        }
        int n = Math.min(sources.length, copies.length);
        for (int i = 0; i < n; i++) {
            if (sources[i] != null && copies[i] != null && sources[i].getHyperLinkByPointer() != null) {
                copies[i].setHyperLinkByPointer(sources[i].getHyperLinkByPointer());
            }
        }
    }

    // ---------------------------------------------------------------- sheet anchors and text

    /** Records the sheet cells under the object's corners as its anchors. */
    public static void setCellAnchors(ShapeObject obj, Worksheet sheet) {
        updateCellAnchorsFromBook(obj);
    }

    /**
     * Brings the cell anchors of a sheet object in line with its position (objects outside sheets
     * keep none): the cells under its start and end points and the offsets in them, as
     * SSAutoShapeUtil.updateCellPositions gives them, in the worksheet that holds the object.
     */
    public static void updateCellAnchorsFromBook(ShapeObject obj) {
        if (obj != null && obj.getApplicationType() == 0) {
            obj.setShowBoundsChanged(true);
            if (obj.getCellObjectSheet().getMainSheet() instanceof Worksheet) {
                Worksheet sheet = (Worksheet) obj.getCellObjectSheet().getMainSheet();
                float[] params = SheetUtils.getShapeVisibleRange(sheet, obj.getX(), obj.getY(), obj, true);
                obj.setStartColumn((int) params[1]);
                obj.setStartRow((int) params[0]);
                obj.setStartCellHorScale(params[2]);
                obj.setStartCellVerScale(params[3]);
                params = SheetUtils.getShapeVisibleRange(sheet, obj.getX2(), obj.getY2(), obj, false);
                obj.setEndColumn((int) params[1]);
                obj.setEndRow((int) params[0]);
                obj.setEndCellHorScale(params[2]);
                obj.setEndCellVerScale(params[3]);
            }
        }
    }

    public static void refreshShape(ShapeObject obj) {
        if (obj != null) {
            obj.setShowBoundsChanged(true);
            obj.setShapeChanged(1);
        }
    }

    public static void refreshShapeInSheet(ShapeObject obj, Worksheet sheet) {
        refreshShape(obj);
        updateCellAnchorsFromBook(obj);
    }

    /** Keeps the text frame of a shape upright when the shape is turned. */
    public static void alignTextToRotation(ShapeObject obj, TextObjectEditor text) {
        if (obj != null) {
            obj.setRecalcText(true);
        }
    }

    /** Lays out the text of a text box again after its frame changed. */
    public static void recalcTextBoxes(ShapeObject obj, EditHandler view) {
        if (obj == null) {
            return;
        }
        obj.setRecalcText(true);
        EditorController c = view == null ? null : view.getMediator();
        if (c != null) {
            obj.resetContentSize(c);
        } else {
            obj.resetContentSize();
        }
    }

    /**
     * The last step of a text box's resize (SolidObject.resetContentSize, the linked boxes of a
     * group): the box is painted again in its view, laid out anew when mode is 0.
     */
    public static void recalcTextBoxesWithMode(ShapeObject obj, EditHandler view, int mode) {
        if (obj != null && view != null) {
            view.repaint(new ShapeObject[] {obj}, mode == 0);
        }
    }

    public static void updateTextSize(ShapeObject obj, EditorController c) {
        if (obj != null) {
            obj.setRecalcText(true);
            obj.resetContentSize(c);
        }
    }

    /** A placeholder turned into a plain shape takes the slide's own attribute libraries. */
    public static void reassignAttLibs(ShapeObject obj) {
        if (obj != null) {
            obj.setMasterAtt(null);
            obj.setShapeChanged(1);
        }
    }

    // ---------------------------------------------------------------- images

    /** The object drawn into an image at its own size, or null. */
    public static Image renderObjectImage(ShapeObject obj) {
        return renderViewImage(obj, true);
    }

    public static Image renderViewImage(ShapeObject obj, boolean oneObject) {
        if (obj == null) {
            return null;
        }
        boolean old = renderingImage;
        renderingImage = true;
        try {
            return ShapeHelper.renderObjects(new ShapeObject[]{obj}, oneObject);
        } finally {
            renderingImage = old;
        }
    }

    /** A connector attached at both ends. */
    public static boolean isConnected(ShapeObject obj) {
        BaseShape s = obj == null ? null : obj.getShapeByPointer();
        return s instanceof AbsConnector && ((AbsConnector) s).getStartAim() != null
                && ((AbsConnector) s).getEndAim() != null;
    }

    /** An object fixed in place. */
    public static boolean isLocked(ShapeObject obj) {
        return obj != null && obj.isLockLocation();
    }

    /** The members of a group (the object itself when it is not one). */
    public static ShapeObject[] getGroupMembers(ShapeObject obj) {
        if (obj == null) {
            return null;
        }
        return obj.isGroup() ? obj.getObjects() : new ShapeObject[]{obj};
    }

    /** The shapes of the objects with groups opened up. */
    public static ShapeObject[] toShapes(ShapeObject[] objs) {
        return ShapeHelper.expandObjects(objs);
    }
}
