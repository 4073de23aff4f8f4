package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.ShapeObject;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonobj.Picture;
import emo.graphics.ObjectHitTester;
import emo.graphics.ShapeTouchHandler;

/**
 * Resizes the selected objects while a resize handle is dragged: handle 0 is the bottom-left
 * corner, 1 bottom-right, 2 top-left, 3 top-right, 4 the top edge, 5 the bottom, 6 the left and 7
 * the right edge. Each step starts again from the frame recorded when the drag began. A single
 * turned object is resized in its own (unturned) frame with the opposite corner kept in place;
 * several objects are scaled with the frame around them.
 */
public class ResizeUtil {

    private static ResizeUtil instance;

    private ObjectManager model;
    private EditHandler view;
    private double scaleX = 1;
    private double scaleY = 1;
    private Point2D location;
    private int[] scrollDelta;

    private int handle = -1;
    private final Rectangle2D.Float startFrame = new Rectangle2D.Float();
    private Rectangle2D.Float[] startBounds;
    private final ShapeResizer resizer = new ShapeResizer();

    public static ResizeUtil getInstance() {
        if (instance == null) {
            instance = new ResizeUtil();
        }
        return instance;
    }

    /** Starts a resize in the view with its scales and origin. */
    public void startResize(ObjectManager model, EditHandler view, double scaleX, double scaleY, Point2D location,
                            boolean isMove) {
        this.model = model;
        this.view = view;
        this.scaleX = scaleX == 0 ? 1 : scaleX;
        this.scaleY = scaleY == 0 ? 1 : scaleY;
        this.location = location;
        this.scrollDelta = null;
    }

    /** The view origin moved (the view scrolled). */
    public void applyLocation(Point2D location) {
        this.location = location;
    }

    /** How far the view scrolled since the drag began, in view pixels. */
    public void setScrollDelta(int[] delta) {
        scrollDelta = delta;
    }

    /** Records the dragged handle and the frames of the objects. */
    public void initHandles(int handle, ShapeObject primary, ShapeObject[] selected) {
        this.handle = handle;
        record(selected);
    }

    /** Records the frames again for a drag that goes on from the present sizes. */
    public void refreshResize(ShapeObject primary, ShapeObject[] selected) {
        record(selected);
    }

    private void record(ShapeObject[] selected) {
        if (selected == null || selected.length == 0) {
            startBounds = null;
            return;
        }
        startBounds = new Rectangle2D.Float[selected.length];
        float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
        for (int i = 0; i < selected.length; i++) {
            ShapeObject o = selected[i];
            Rectangle2D.Float r = new Rectangle2D.Float(o.getX(), o.getY(), o.getWidth(), o.getHeight());
            startBounds[i] = r;
            x1 = Math.min(x1, Math.min(r.x, r.x + r.width));
            y1 = Math.min(y1, Math.min(r.y, r.y + r.height));
            x2 = Math.max(x2, Math.max(r.x, r.x + r.width));
            y2 = Math.max(y2, Math.max(r.y, r.y + r.height));
        }
        startFrame.setRect(x1, y1, x2 - x1, y2 - y1);
        resizer.computeRatios(startFrame.x, startFrame.y, startFrame.width, startFrame.height, selected);
    }

    /** The view point in model units. */
    private Point2D toModel(Point2D p) {
        double dx = scrollDelta != null && scrollDelta.length > 0 ? scrollDelta[0] : 0;
        double dy = scrollDelta != null && scrollDelta.length > 1 ? scrollDelta[1] : 0;
        double lx = location == null ? 0 : location.getX();
        double ly = location == null ? 0 : location.getY();
        return new Point2D.Double((p.getX() - lx + dx) / scaleX, (p.getY() - ly + dy) / scaleY);
    }

    /**
     * The frame after moving the dragged handle to (x, y); with keepRatio the corners keep the
     * frame's proportions.
     */
    static Rectangle2D.Float frameFor(int handle, Rectangle2D.Float start, double x, double y, boolean keepRatio) {
        double left = start.x, top = start.y, right = start.x + start.width, bottom = start.y + start.height;
        switch (handle) {
            case 0:
                left = x;
                bottom = y;
                break;
            case 1:
                right = x;
                bottom = y;
                break;
            case 2:
                left = x;
                top = y;
                break;
            case 3:
                right = x;
                top = y;
                break;
            case 4:
                top = y;
                break;
            case 5:
                bottom = y;
                break;
            case 6:
                left = x;
                break;
            case 7:
                right = x;
                break;
            default:
                break;
        }
        if (keepRatio && handle >= 0 && handle <= 3 && start.width != 0 && start.height != 0) {
            double sx = (right - left) / start.width;
            double sy = (bottom - top) / start.height;
            double s = Math.max(Math.abs(sx), Math.abs(sy));
            double w = start.width * s * Math.signum(sx == 0 ? 1 : sx);
            double h = start.height * s * Math.signum(sy == 0 ? 1 : sy);
            if (handle == 0 || handle == 2) {
                left = right - w;
            } else {
                right = left + w;
            }
            if (handle == 2 || handle == 3) {
                top = bottom - h;
            } else {
                bottom = top + h;
            }
        }
        return new Rectangle2D.Float((float) left, (float) top, (float) (right - left), (float) (bottom - top));
    }

    /** Resizes the objects so that the dragged handle follows the view point. */
    public void resizeTo(ShapeObject primary, ShapeObject[] selected, Point2D.Float viewPoint, ShapeTouchHandler handler,
                         boolean clipEditing, boolean[] result, EditHandler view) {
        if (selected == null || selected.length == 0 || startBounds == null || handle < 0 || handle > 7) {
            if (result != null && result.length > 0) {
                result[0] = false;
            }
            return;
        }
        Point2D m = toModel(viewPoint);
        if (selected.length == 1) {
            ShapeObject o = selected[0];
            Rectangle2D.Float start = startBounds[0];
            double angle = Math.toRadians(o.getViewRotateAngle());
            double cx = start.x + start.width / 2.0, cy = start.y + start.height / 2.0;
            double px = m.getX(), py = m.getY();
            if (angle != 0) {
                double dx = px - cx, dy = py - cy;
                px = cx + dx * Math.cos(-angle) - dy * Math.sin(-angle);
                py = cy + dx * Math.sin(-angle) + dy * Math.cos(-angle);
            }
            boolean keepRatio = o.getLockRatio() != 0 || o.getDataByPointer() instanceof Picture && !clipEditing;
            Rectangle2D.Float f = frameFor(handle, start, px, py, keepRatio);
            if (angle != 0) {
                // keep the corner opposite to the handle where it was on the screen
                Point2D before = anchorOf(handle, start, angle);
                Point2D after = anchorOf(handle, f, angle);
                f.x += (float) (before.getX() - after.getX());
                f.y += (float) (before.getY() - after.getY());
            }
            setFrame(o, f);
        } else {
            Rectangle2D.Float f = frameFor(handle, startFrame, m.getX(), m.getY(), false);
            for (int i = 0; i < selected.length; i++) {
                setFrame(selected[i], startBounds[i]);
            }
            resizer.resizeWithBounds(null, startFrame, f, selected, 2, false);
        }
        if (result != null && result.length > 0) {
            result[0] = true;
        }
    }

    /**
     * Puts the object's frame at f. The drag's rubbers stay in a resize (beginResize), where the
     * shape holds the corners (getX, getX2) and setBounds would add to the frame of the resize's
     * start, so the corners are moved by their distance from f.
     */
    private static void setFrame(ShapeObject o, Rectangle2D.Float f) {
        o.moveByValue(f.x - o.getX(), f.y - o.getY(), f.x + f.width - o.getX2(), f.y + f.height - o.getY2(), 2);
    }

    /** The screen position of the frame corner opposite to the handle, the frame turned by angle. */
    private static Point2D anchorOf(int handle, Rectangle2D.Float f, double angle) {
        double ax, ay;
        switch (handle) {
            case 0:
                ax = f.x + f.width;
                ay = f.y;
                break;
            case 1:
                ax = f.x;
                ay = f.y;
                break;
            case 2:
                ax = f.x + f.width;
                ay = f.y + f.height;
                break;
            case 3:
                ax = f.x;
                ay = f.y + f.height;
                break;
            case 4:
                ax = f.x + f.width / 2.0;
                ay = f.y + f.height;
                break;
            case 5:
                ax = f.x + f.width / 2.0;
                ay = f.y;
                break;
            case 6:
                ax = f.x + f.width;
                ay = f.y + f.height / 2.0;
                break;
            default:
                ax = f.x;
                ay = f.y + f.height / 2.0;
                break;
        }
        double cx = f.x + f.width / 2.0, cy = f.y + f.height / 2.0;
        double dx = ax - cx, dy = ay - cy;
        return new Point2D.Double(cx + dx * Math.cos(angle) - dy * Math.sin(angle),
                cy + dx * Math.sin(angle) + dy * Math.cos(angle));
    }

    /**
     * Turns frames dragged past their opposite edge into positive frames, flipping the object on
     * that axis.
     */
    public void normalizeObjects(ShapeObject[] objs, int moveType) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            float x = o.getX(), y = o.getY(), w = o.getWidth(), h = o.getHeight();
            boolean flipH = w < 0, flipV = h < 0;
            if (!flipH && !flipV) {
                continue;
            }
            if (flipH) {
                x += w;
                w = -w;
            }
            if (flipV) {
                y += h;
                h = -h;
            }
            RotateOrFlipSupport.flipShape(o, flipH, flipV);
            o.setBounds(x, y, w, h);
        }
    }

    /** Lays out the text of the resized objects and brings their connectors along. */
    public void updateContent(GraphicsMediator mediator, ShapeObject[] objs) {
        if (objs == null) {
            return;
        }
        for (ShapeObject o : objs) {
            o.setShowBoundsChanged(true);
            if (o.getDataByPointer() != null) {
                o.resetContentSize(mediator);
            }
        }
        ObjectHitTester.updateConnectors(objs, 2);
    }

    /**
     * Lets a move by the offset go ahead; the offset is kept as it is (no snapping grid is kept
     * for free objects).
     */
    public static boolean snapOffset(ObjectManager model, ShapeObject obj, int tolerance, Point offset) {
        return obj != null && !obj.isLockLocation();
    }

    /** Snaps an insertion point; free objects are placed where the finger is. */
    public static void snapPoint(ObjectManager model, boolean empty, Point2D point, double scale) {
    }

    public static ShapeObject getObjectAt(ShapeObject[] objs, int index) {
        return objs != null && index >= 0 && index < objs.length ? objs[index] : null;
    }
}
