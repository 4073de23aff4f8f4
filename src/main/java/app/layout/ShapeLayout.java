package app.layout;

import app.editor.ShapeObject;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.control.SimpleTextView;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Where the layout puts the marks of floating shapes: the anchor mark of a shape stands at the
 * start of the line that holds its anchor character.
 */
public final class ShapeLayout {

    /** The shapes moved to their views in the current layout pass (reset() starts a new pass). */
    private static final Set<ShapeObject> placed =
            Collections.newSetFromMap(new IdentityHashMap<ShapeObject, Boolean>());

    private ShapeLayout() {
    }

    /** A new layout pass begins (the page view lays out again): every shape may move once more. */
    public static synchronized void reset() {
        placed.clear();
    }

    /**
     * Keeps an inline shape where its view was laid out: the shape's location point is shifted by
     * the distance from its shown bounds (realRect, as WPShapeUtil.getRealRect gives them) to the
     * view's place in the root, the move PageLayoutView makes for the shapes of a page. With once,
     * a shape moves at most once per layout pass. Shapes of a text box's text (area 5) are placed
     * by their view alone (AutoShapeView keeps their location at 0, 0) and are left as they are.
     */
    public static synchronized void updateLayout(AutoShapeView view, ShapeObject shape, Rectangle2D.Float realRect,
            boolean once) {
        if (view == null || shape == null || realRect == null || once && placed.contains(shape)) {
            return;
        }
        Document2 doc = view.getDocument();
        if (doc != null && ElementFactory.getAreaType(view.getStartOffset(doc)) == 0x5000000000000000L) {
            return;
        }
        FloatRectangle r = BorderUtil.getViewInComponent(view, new FloatRectangle());
        float dx = r.x - realRect.x;
        float dy = r.y - realRect.y;
        if (dx != 0.0F || dy != 0.0F) {
            Point2D point = shape.getLocationPoint();
            if (point != null) {
                dx += (float) point.getX();
                dy += (float) point.getY();
            }
            shape.setLocationPoint(new Point2D.Float(dx, dy));
        }
        placed.add(shape);
    }

    /**
     * Where a floating shape stands on the page that holds its anchor, measured from the frame it
     * is positioned against: relativeTo is that frame, as ExportConstants.HOR_RELATIVE_TO /
     * VER_RELATIVE_TO index them (0 margin, 1 page, 2 column / paragraph, 3 character / line);
     * style picks the axis (0 the horizontal position, else the vertical one). The position is
     * the edge of the shown bounds of bounds (the shape, or the object that shows it) less the
     * frame's edge, in root units; the column and character frames are the paragraph and the run
     * that hold the anchor offset, the paragraph and line frames the paragraph and line holding it.
     */
    public static float getAbsolutePosition(Document2 doc, PageView2 page, int relativeTo, int style, long anchor,
            ShapeObject shape, ShapeObject bounds) {
        boolean horizontal = style == 0;
        FloatRectangle frame = BorderUtil.getPageBounds(page, new FloatRectangle());
        float origin = horizontal ? frame.x : frame.y;
        if (relativeTo == 0) {
            origin += horizontal ? page.getLeftMargin() : page.getTopMargin();
        } else if (relativeTo == 2 || relativeTo == 3) {
            LayoutView paragraph = null;
            LayoutView line = null;
            LayoutView leaf = page;
            for (LayoutView v = page.getChildView(anchor, false); v != null; v = v.getChildView(anchor, false)) {
                if (v.getType() == 3) {
                    paragraph = v;
                } else if (v.getType() == 1) {
                    line = v;
                }
                leaf = v;
                if (v.getChildView() == null) {
                    break;
                }
            }
            LayoutView target = relativeTo == 2 ? paragraph : horizontal ? leaf : line;
            if (target != null) {
                FloatRectangle r = BorderUtil.getViewInComponent(target, new FloatRectangle());
                origin = horizontal ? r.x : r.y;
            }
        }
        ShapeObject measured = bounds != null ? bounds : shape;
        if (measured == null) {
            return 0.0F;
        }
        Rectangle2D.Float b = measured.getShowBounds();
        return (horizontal ? b.x : b.y) - origin;
    }

    /**
     * The anchor point of shape, whose anchor character is at offset, in root units (unzoomed): the
     * top left corner of the line holding offset in word; when that line is not laid out, of the
     * line holding view (the leaf view of the shape's current anchor).
     */
    public static Point2D getAnchorPoint(SimpleTextView word, LayoutView view, ShapeObject shape, long offset) {
        LayoutView line = BorderUtil.getLineView(word, offset, false);
        if (line == null) {
            line = view;
            while (line.getParent() != null && line.getType() != 1) {
                line = line.getParent();
            }
            if (line.getType() != 1) {
                line = view;
            }
        }
        FloatRectangle r = BorderUtil.getViewInComponent(line, new FloatRectangle());
        return new Point2D.Float(r.x, r.y);
    }
}
