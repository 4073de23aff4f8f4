package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.doors.SharedAttrLib;
import emo.graphics.ObjectHitTester;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.main.MainApp;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shape helpers shared by the editors: plane geometry, the outline points used for text wrapping,
 * selection filters and common attributes of a selection, shadow colours and the small formatting
 * jobs (line style, arrows, text margins) applied to several shapes at once.
 */
public final class ShapeFunctions {

    private ShapeFunctions() {
    }

    // ---------------------------------------------------------------- plane geometry

    /** The direction from (x1, y1) to (x2, y2) in radians. */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    public static double getAngle(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** A point that marks a break between the strokes of a free-hand line (not a number). */
    public static boolean isBreakPoint(double x, double y) {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    /**
     * The points of the outline, pushed outwards from its centre by radius: the polygon a text
     * wraps around.
     */
    public static Point2D.Float[] getSurroundPoints(Shape shape, float radius, boolean closed) {
        if (shape == null) {
            return new Point2D.Float[0];
        }
        ArrayList<Point2D.Float> list = new ArrayList<>();
        float[] c = new float[6];
        for (PathIterator it = shape.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                list.add(new Point2D.Float(c[0], c[1]));
            }
        }
        Rectangle2D b = shape.getBounds2D();
        double cx = b.getCenterX(), cy = b.getCenterY();
        if (radius != 0) {
            for (Point2D.Float p : list) {
                double dx = p.x - cx, dy = p.y - cy;
                double d = Math.hypot(dx, dy);
                if (d > 0) {
                    p.x += (float) (dx / d * radius);
                    p.y += (float) (dy / d * radius);
                }
            }
        }
        if (closed && !list.isEmpty()) {
            Point2D.Float first = list.get(0);
            list.add(new Point2D.Float(first.x, first.y));
        }
        return list.toArray(new Point2D.Float[0]);
    }

    /** The outline points moved by the shadow offset (down and right), scaled about the frame. */
    public static Point2D.Float[][] getShadowPoints(Point2D.Float[] points, int offset, int style, float scale,
                                                  Rectangle2D frame) {
        if (points == null) {
            return null;
        }
        float s = scale == 0 ? 1 : scale;
        double cx = frame == null ? 0 : frame.getCenterX(), cy = frame == null ? 0 : frame.getCenterY();
        Point2D.Float[] shadow = new Point2D.Float[points.length];
        for (int i = 0; i < points.length; i++) {
            shadow[i] = new Point2D.Float((float) (cx + (points[i].x - cx) * s + offset),
                    (float) (cy + (points[i].y - cy) * s + offset));
        }
        return new Point2D.Float[][]{points, shadow};
    }

    /** The corners of what the 3D drawer paints. */
    public static Point2D.Float[][] get3DPoints(ObjectDrawer drawer) {
        Rectangle2D.Float r = drawer.getDrawBounds();
        return new Point2D.Float[][]{{new Point2D.Float(r.x, r.y), new Point2D.Float(r.x + r.width, r.y),
                new Point2D.Float(r.x + r.width, r.y + r.height), new Point2D.Float(r.x, r.y + r.height)}};
    }

    /** One outline around all point groups: their convex hull, closed when asked. */
    public static Point2D.Float[] mergePoints(Point2D.Float[][] groups, int step, boolean closed) {
        ArrayList<Point2D.Float> all = new ArrayList<>();
        if (groups != null) {
            for (Point2D.Float[] g : groups) {
                if (g != null) {
                    for (Point2D.Float p : g) {
                        if (p != null) {
                            all.add(p);
                        }
                    }
                }
            }
        }
        if (all.size() < 3) {
            return all.toArray(new Point2D.Float[0]);
        }
        all.sort((a, b) -> a.x != b.x ? Float.compare(a.x, b.x) : Float.compare(a.y, b.y));
        Point2D.Float[] hull = new Point2D.Float[2 * all.size()];
        int k = 0;
        for (Point2D.Float p : all) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        for (int i = all.size() - 2, t = k + 1; i >= 0; i--) {
            Point2D.Float p = all.get(i);
            while (k >= t && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        int n = closed ? k : k - 1;
        Point2D.Float[] result = new Point2D.Float[n];
        for (int i = 0; i < n; i++) {
            result[i] = new Point2D.Float(hull[i].x, hull[i].y);
        }
        return result;
    }

    private static double cross(Point2D.Float o, Point2D.Float a, Point2D.Float b) {
        return (a.x - o.x) * (double) (b.y - o.y) - (a.y - o.y) * (double) (b.x - o.x);
    }

    // ---------------------------------------------------------------- object lists

    public static ShapeObject[] expandGroups(ShapeObject[] objs) {
        return ShapeHelper.expandObjects(objs);
    }

    private interface Test {
        boolean accept(ShapeObject o);
    }

    private static ShapeObject[] filter(ShapeObject[] objs, Test test) {
        if (objs == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject o : objs) {
            if (o != null && test.accept(o)) {
                list.add(o);
            }
        }
        return list.toArray(new ShapeObject[0]);
    }

    private static boolean any(ShapeObject[] objs, Test test) {
        if (objs != null) {
            for (ShapeObject o : objs) {
                if (o != null && test.accept(o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The objects that are not WordArt. */
    public static ShapeObject[] filterContentObjects(ShapeObject[] objs) {
        return filter(objs, o -> !(o.getShapeByPointer() instanceof WordArt));
    }

    public static ShapeObject[] filterWordArtObjects(ShapeObject[] objs) {
        return filter(objs, o -> o.getShapeByPointer() instanceof WordArt);
    }

    /** The objects whose format can be changed (visible and not locked). */
    public static ShapeObject[] filterEditable(ShapeObject[] objs) {
        return filter(objs, o -> o.getHide() == 0 && o.getContentLock() == 0);
    }

    /** The objects other than audio and video. */
    public static ShapeObject[] filterMediaObjects(ShapeObject[] objs) {
        return filter(objs, o -> o.getObjectType() != 5 && o.getObjectType() != 6);
    }

    /** Every shape of the active document's objects. */
    public static ShapeObject[] getAllShapes() {
        MainApp app = MainApp.getInstance();
        if (app == null || app.getActiveMediator() == null || app.getActiveMediator().getModel() == null) {
            return new ShapeObject[0];
        }
        ShapeObject[] all = app.getActiveMediator().getModel().getAllObjects(false);
        return all == null ? new ShapeObject[0] : all;
    }

    /** The document fields (named field shapes of type 7) of the active document. */
    public static ShapeObject[] getDocFields() {
        return filter(getAllShapes(), o -> o.getObjectType() == 7 && o.getName() != null);
    }

    /** Whether another shape of the document already has the shape's name. */
    public static boolean isNameUsed(ShapeObject shape) {
        String name = shape.getName();
        if (name == null) {
            return false;
        }
        for (ShapeObject o : getAllShapes()) {
            if (o != shape && name.equals(o.getName())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- selection state

    /** Whether any of the objects is hidden. */
    public static boolean anyNeedsFormat(ShapeObject[] objs) {
        return any(objs, o -> o.getHide() != 0);
    }

    /** Whether any of the objects is fixed in place. */
    public static boolean hasUnplayableMedia(ShapeObject[] objs) {
        return any(objs, ShapeObject::isLockLocation);
    }

    /** Whether the selection holds no object. */
    public static boolean hasConnectableContent(ShapeObject[] objs) {
        return !any(objs, o -> true);
    }

    /** Whether any of the objects is a placeholder. */
    public static boolean hasUnresolvedFill(ShapeObject[] objs) {
        return any(objs, o -> o.getPlaceHolderType() != 0);
    }

    /** Whether any of the objects can be moved. */
    public static boolean hasLineShape(ShapeObject[] objs) {
        return any(objs, o -> !o.isLockLocation());
    }

    /** Whether any of the objects can be turned. */
    public static boolean hasMovableShape(ShapeObject[] objs) {
        return any(objs, ShapeObject::isCanFlip);
    }

    /** Whether any of the objects is a group. */
    public static boolean anyFormattable(ShapeObject[] objs) {
        return any(objs, ShapeObject::isGroup);
    }

    public static boolean hasMovableNonTemplate(ShapeObject[] objs, EditHandler view) {
        return any(objs, o -> !o.isTemplateObj() && !o.isLockLocation());
    }

    public static boolean hasPicture(ShapeObject shape) {
        return shape != null && shape.getDataByPointer() instanceof Picture;
    }

    /** Whether the object shows a picture (its callers take its data as a Picture). */
    public static boolean hasTextOrContent(ShapeObject shape) {
        return hasPicture(shape);
    }

    /** Lines, arcs and connectors, whose ends can carry arrows. */
    public static boolean supportsArrowEdit(ShapeObject shape) {
        if (shape == null) {
            return false;
        }
        BaseShape s = shape.getShapeByPointer();
        return s instanceof Line || s instanceof AbsConnector || shape.getShapeType() == 19
                || ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType());
    }

    /** Whether the object's own fill and line are drawn (not a picture's or a chart's). */
    public static boolean isFormattable(SolidObject obj) {
        return obj != null && obj.getObjectType() != 3 && obj.getShapeByPointer() != null;
    }

    /** Ink drawn with the pen is always painted in normal mode. */
    public static boolean forcesNormalPaint(SolidObject obj) {
        return obj != null && obj.isInkMark();
    }

    /** Whether the object's outline is drawn by the line pass (not by a 3D drawer). */
    public static boolean needsFormatReset(SolidObject obj) {
        return obj != null && obj.getShapeByPointer() != null;
    }

    /** Gradient styles that follow the outline of the shape (path gradients). */
    public static boolean isPathGradient(int style) {
        return style == 4 || style == 5;
    }

    // ---------------------------------------------------------------- common attributes

    private interface IntAttr {
        int get(ShapeObject o);
    }

    private static int common(ShapeObject[] objs, IntAttr attr) {
        int value = Integer.MIN_VALUE;
        if (objs != null) {
            for (ShapeObject o : objs) {
                if (o == null) {
                    continue;
                }
                int v = attr.get(o);
                if (value == Integer.MIN_VALUE) {
                    value = v;
                } else if (value != v) {
                    return -1;
                }
            }
        }
        return value == Integer.MIN_VALUE ? -1 : value;
    }

    /** The line width shared by the objects, or -1. */
    public static float getCommonLineWidth(SharedAttrLib lib, ShapeObject[] objs) {
        float value = Float.NaN;
        if (objs != null) {
            for (ShapeObject o : objs) {
                if (o == null) {
                    continue;
                }
                float w = BorderAttrHelper.getRadius(lib, o.getLineAttRow(), o.getLineAttLib());
                if (Float.isNaN(value)) {
                    value = w;
                } else if (value != w) {
                    return -1f;
                }
            }
        }
        return Float.isNaN(value) ? -1f : value;
    }

    /** The line (colour) attributes shared by the objects, or -1. */
    public static int getCommonLineColor(SharedAttrLib lib, ShapeObject[] objs) {
        return common(objs, ShapeObject::getLineOtherLib);
    }

    /** The fill attributes shared by the objects, or -1. */
    public static int getCommonFillType(SharedAttrLib lib, ShapeObject[] objs) {
        return common(objs, ShapeObject::getFillAttLib);
    }

    public static int getCommonFillScheme(SharedAttrLib lib, ShapeObject[] objs, Object view) {
        return getCommonFillType(lib, objs);
    }

    /** The dash style shared by the objects, or -1. */
    public static int getCommonLineStyle(SharedAttrLib lib, ShapeObject[] objs) {
        return common(objs, o -> BorderAttrHelper.getStyle(lib, o.getLineAttRow(), o.getLineAttLib()));
    }

    /** The line kind shared by the objects, or -1. */
    public static int getLineEndType(SharedAttrLib lib, ShapeObject[] objs) {
        return common(objs, o -> BorderAttrHelper.getWidth(lib, o.getLineAttRow(), o.getLineAttLib()));
    }

    public static int getLineEndTypeIndex(SharedAttrLib lib, ShapeObject[] objs, boolean flag) {
        return getLineEndType(lib, objs);
    }

    public static int getLineStyleIndex(SharedAttrLib lib, ShapeObject[] objs, boolean flag) {
        return getCommonLineStyle(lib, objs);
    }

    /** The fill type shared by the objects (as FillPaintKit numbers them), or -1. */
    public static int getFillStyleCode(ShapeObject[] objs) {
        return common(objs, o -> emo.commonkit.FillPaintKit.getFillType(o.getShareAttLib(), o.getFillAttRow(),
                o.getFillAttLib()));
    }

    /** The gradient colours of the first object: {fill type, colours}. */
    public static Object[] getCommonFormatState(ShapeObject[] objs) {
        if (objs == null || objs.length == 0 || objs[0] == null) {
            return new Object[]{-1, null};
        }
        ShapeObject o = objs[0];
        return new Object[]{getFillStyleCode(objs),
                emo.commonkit.FillPaintKit.getGradientColors(o.getShareAttLib(), o.getFillAttRow(), o.getFillAttLib())};
    }

    /** The text margins of the first selected object: {left, top, right, bottom}. */
    public static Object getCommonTextMargins(EditorController mediator) {
        ShapeObject[] sel = mediator == null ? null : mediator.getSelectedObjects();
        if (sel == null || sel.length == 0) {
            return null;
        }
        ShapeObject o = sel[0];
        return new float[]{o.getLevelLeft(), o.getLevelUp(), o.getLevelRight(), o.getLevelDown()};
    }

    // ---------------------------------------------------------------- shadow colours

    private static Color withAlpha(Color c, int alpha) {
        if (c == null) {
            return null;
        }
        return alpha >= 0 && alpha <= 255 ? new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha) : c;
    }

    /** The shadow colour: the given colour (or the first of given colours, or the blend) at alpha. */
    public static Color computeShadowColor(SharedAttrLib lib, ShapeObject shape, Object colors, int alpha, int type,
                                           int placeholderType, Color blend) {
        Color c = null;
        if (colors instanceof Color) {
            c = (Color) colors;
        } else if (colors instanceof Color[] && ((Color[]) colors).length > 0) {
            c = ((Color[]) colors)[0];
        }
        if (c == null) {
            c = blend != null ? blend : Color.gray;
        }
        return withAlpha(c, alpha);
    }

    /** The colour a shadow is made from: grey, darkened fill for shadow types above 10. */
    public static Color getShadowBlend(SharedAttrLib lib, ShapeObject shape, int type, int placeholderType) {
        if (type > 10 && shape != null) {
            Color fill = ShapeHandleUtil.getFillColor(shape);
            return new Color(fill.getRed() * 2 / 3, fill.getGreen() * 2 / 3, fill.getBlue() * 2 / 3);
        }
        return Color.gray;
    }

    /** The colour itself, or the scheme colour of index when the colour is missing. */
    public static Color resolveColor(SharedAttrLib lib, ShapeObject shape, Color color, int alpha, int index,
                                     int placeholderType) {
        if (color == null && shape != null && shape.getParent() != null && index >= 0 && index <= 11) {
            ColorScheme scheme = shape.getParent().getColorScheme();
            if (scheme != null) {
                color = scheme.getSchemeValue(index);
            }
        }
        return color;
    }

    public static Color resolveColorWithDefault(SharedAttrLib lib, ShapeObject shape, Color color, int alpha, int index,
                                                int placeholderType, Color fallback) {
        Color c = resolveColor(lib, shape, color, alpha, index, placeholderType);
        return c != null ? c : fallback;
    }

    // ---------------------------------------------------------------- formatting several shapes

    /** Sets the dash style (attribute -202) of the objects' lines. */
    public static void applyLineWidth(ShapeObject[] objs, int style) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            SharedAttrLib lib = o.getShareAttLib();
            o.setLineAttLib(BorderAttrHelper.setStyle(lib, o.getLineAttRow(), o.getLineAttLib(), style));
            o.setShapeChanged(1);
        }
    }

    /** Sets the line kind (attribute -201) of the objects' lines. */
    public static void applyLineAttribute(ShapeObject[] objs, int kind) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            SharedAttrLib lib = o.getShareAttLib();
            o.setLineAttLib(BorderAttrHelper.setWidth(lib, o.getLineAttRow(), o.getLineAttLib(), kind));
            o.setShapeChanged(1);
        }
    }

    /** Sets the text margins of the objects. */
    public static void applyTextMargins(ShapeObject[] objs, float left, float top, float right, float bottom) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            o.setLevelLeft(left);
            o.setLevelUp(top);
            o.setLevelRight(right);
            o.setLevelDown(bottom);
            o.setRecalcText(true);
        }
    }

    /** Marks the text of the objects for the text shadow style code. */
    public static void applyTextShadowAttribute(ShapeObject[] objs, int code) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            o.setRecalcText(true);
            o.setShapeChanged(1);
        }
    }

    public static void relayoutTextObjects(ShapeObject[] objs, EditHandler view) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            if (view != null && view.getMediator() != null) {
                o.resetContentSize(view.getMediator());
            } else {
                o.resetContentSize();
            }
        }
    }

    /** Re-resolves the object's scheme colours against the scheme. */
    public static void applyColorScheme(ShapeObject shape, ColorScheme scheme) {
        if (shape != null) {
            shape.getFillInfo().invalidate();
            shape.setShapeChanged(1);
        }
    }

    public static void applyDefaultColorScheme(ShapeObject shape) {
        applyColorScheme(shape, null);
    }

    public static void resetPlaceHolderInfo(ShapeObject shape, int type) {
        if (shape != null) {
            shape.setPlaceHolderType(0);
            shape.setShapeChanged(1);
        }
    }

    public static void updateShape(ShapeObject shape) {
        if (shape != null) {
            shape.setShapeChanged(1);
            shape.setShowBoundsChanged(true);
        }
    }

    public static void updateShapes(ShapeObject[] shapes) {
        if (shapes != null) {
            for (ShapeObject s : shapes) {
                updateShape(s);
            }
        }
    }

    /** Brings the connectors attached to the objects back to their ends. */
    public static void refreshConnectors(ShapeObject[] objs) {
        if (objs != null && objs.length > 0) {
            ObjectHitTester.updateConnectors(objs, 2);
        }
    }

    public static void refreshConnector(ShapeObject obj) {
        if (obj != null) {
            refreshConnectors(new ShapeObject[]{obj});
        }
    }

    /** Detaches the connectors from deleted objects. */
    public static void onObjectsDeleted(ShapeObject[] objs) {
        if (objs == null) {
            return;
        }
        HashSet<ShapeObject> deleted = new HashSet<>();
        for (ShapeObject o : objs) {
            if (o != null) {
                deleted.add(o);
            }
        }
        for (ShapeObject o : deleted) {
            if (!ShapeAttributeUtils.isShapeTypeOf(o.getShapeType())) {
                ShapeHandleUtil.detachConnectors(o);
            }
        }
    }

    /** Gives the object the size (keeping its top left corner) and lays out its content again. */
    public static void resizeShape(ShapeObject shape, EditHandler view, float width, float height) {
        if (shape == null) {
            return;
        }
        shape.setSize(width, height);
        shape.setShowBoundsChanged(true);
        if (view != null && view.getMediator() != null) {
            shape.resetContentSize(view.getMediator());
        }
    }

    /** Lays out the text of the shape again after its text attributes changed. */
    public static void updateTextLayout(ShapeObject shape, Object text, EditHandler view) {
        if (shape != null) {
            shape.setRecalcText(true);
            relayoutTextObjects(new ShapeObject[]{shape}, view);
        }
    }
}
