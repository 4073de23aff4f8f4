package emo.table.view;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Color;
import emo.commonkit.border.BorderStroke;
import emo.commonkit.border.CompositeBorder;

import app.layout.table.view.TableRowView;

import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.layout.BorderUtil;
import emo.simpletext.control.SimpleTextView;

/**
 * Static helpers of the table views: geometry of rows and tables, and the conversion of screen
 * points into the model (unzoomed) coordinates the table views are laid out in.
 */
public final class TableViewUtil {
    private TableViewUtil() {
    }

    /** The screen point (x, y) at zoom, in table (unzoomed) coordinates, into out. */
    public static void toTablePoint(float x, float y, Point2D.Float out, float zoom) {
        out.x = x / zoom;
        out.y = y / zoom;
    }

    /** The screen point (x, y) at scale, in model (unzoomed) coordinates, into out. */
    public static void toModelPoint(float x, float y, Point2D.Float out, float scale) {
        out.x = x / scale;
        out.y = y / scale;
    }

    /**
     * The heights of the rows start to end (inclusive) of the table view ft, one entry a row; a
     * row ft has no view for counts 0.
     */
    public static float[] getRowHeights(FTView ft, int start, int end) {
        float[] heights = new float[Math.max(0, end - start + 1)];
        for (int i = start; i <= end; i++) {
            TableRowView row = ft.getRowView(i);
            heights[i - start] = row != null ? row.getHeight() : 0;
        }
        return heights;
    }

    /**
     * Sets bounds to the area, in page coordinates, of the row that view (a cell, or a row)
     * belongs to: the row's own bounds moved by the locations of all its parents.
     */
    public static void fillRowBounds(LayoutView view, FloatRectangle bounds) {
        LayoutView row = view;
        if (view != null && view.getParent() instanceof TableChildView) {
            row = view.getParent();
        }
        if (row == null) {
            bounds.setBounds(0, 0, 0, 0);
            return;
        }
        float x = row.getX();
        float y = row.getY();
        for (LayoutView p = row.getParent(); p != null; p = p.getParent()) {
            x += p.getX();
            y += p.getY();
        }
        bounds.setBounds(x, y, row.getWidth(), row.getHeight());
    }

    /** Grows area so that it covers the rectangle (x, y, width, height) too. */
    public static void adjustBounds(float x, float y, float width, float height, FloatRectangle area) {
        FloatRectangle r = new FloatRectangle(x, y, width, height);
        area.unionInPlace(r);
    }

    /** A border line of the given line style, colour and width. */
    public static BorderStroke createLine(int style, Color color, float width) {
        return new BorderStroke(style, color, width);
    }

    /** The corner where the lines up, right, down and left meet (null where none comes in). */
    public static CompositeBorder createCorner(BorderStroke up, BorderStroke right, BorderStroke down,
            BorderStroke left) {
        return new CompositeBorder(up, right, down, left);
    }

    /** The table view at (x, y) in root units (the innermost table whose view holds the point), or null. */
    public static FTView findViewAt(SimpleTextView view, float x, float y) {
        for (LayoutView v = BorderUtil.getViewAt(view, x, y); v != null; v = v.getParent()) {
            if (v instanceof FTView) {
                return (FTView) v;
            }
        }
        return null;
    }

    /** The table view under a point of the text view, in its pixels. */
    public static FTView findTableView(SimpleTextView view, float x, float y) {
        float zoom = view.getZoom() > 0 ? view.getZoom() : 1.0F;
        return findViewAt(view, x / zoom, y / zoom);
    }

    /**
     * Width a table inserted at offset takes: the width of the area that holds the paragraph at
     * offset (the page's text area, or the cell for a nested table), 0 when it is not laid out.
     */
    public static float getColumnWidth(SimpleTextView view, long offset) {
        LayoutView para = BorderUtil.findParagraphView(view, offset, false);
        if (para == null) {
            return 0.0F;
        }
        LayoutView area = para.getParent();
        return area != null ? area.getWidth() : para.getWidth();
    }

    /**
     * Place of a wrapping (floating) table: the position its model keeps and the view's size;
     * null when the view has no table.
     */
    public static FloatRectangle getWrapBounds(FTView view, FloatRectangle r) {
        app.table.model.Table t = view.getTable();
        if (t == null) {
            return null;
        }
        if (r == null) {
            r = new FloatRectangle();
        }
        r.setBounds(t.getX(), t.getY(), view.getWidth(), view.getHeight());
        return r;
    }
}
