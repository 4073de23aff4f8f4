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
import emo.interfacekit.table.TableSpanUtil;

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

    /** The row view of the table at offset (the view whose children are the cells), or null outside tables. */
    public static LayoutView findLayoutAt(SimpleTextView view, long offset, boolean bias) {
        return TableSpanUtil.findViewAt(TableSpanUtil.getTableAt(view, offset), offset, bias);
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
        LayoutView para = BorderUtil.getContainerView(view, offset, false);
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

    /**
     * The table hit type at a model point (unzoomed) of the text view: 22 on the move handle of
     * the view's table, 23 on its resize handle, -1 elsewhere. The type is kept in the view's
     * table state (its getMoveState).
     */
    public static int getMoveState(SimpleTextView view, Point2D.Float p) {
        app.table.control.TableEditView state = view.getFTState();
        if (state == null || p == null) {
            return -1;
        }
        int type = state.isOnCorner(p.x, p.y) ? 22 : state.isOnResize(p.x, p.y) ? 23 : -1; // the state's points are unzoomed too
        state.setCursor(type);
        return type;
    }

    /**
     * Index, among the document's tables, of the table whose view holds the model point p of the
     * text view; -1 when no table is there.
     */
    public static int getTableIndex(SimpleTextView view, Point2D.Float p) {
        if (p == null) {
            return -1;
        }
        FTView ft = findViewAt(view, p.x, p.y);
        if (ft == null || ft.getTable() == null) {
            return -1;
        }
        return emo.interfacekit.table.TableUtils.getTables(view.getDocument()).indexOf(ft.getTable());
    }

    /**
     * Start offsets of the cells of the table at offset, row by row (each row's end mark left
     * out); empty when no table is there.
     */
    public static java.util.Vector<Long> getOffsets(SimpleTextView view, long offset) {
        java.util.Vector<Long> out = new java.util.Vector<Long>();
        app.table.model.Table table = emo.interfacekit.table.TableUtils.findTableAt(offset, view.getDocument());
        if (table == null) {
            return out;
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            app.table.model.TableRow row = table.getRow(r);
            // The last child of a row is its end mark, not a cell.
            for (int c = 0; c < row.getChildrenCount() - 1; c++) {
                app.table.model.TableCell cell = row.getCell(c);
                if (cell != null) {
                    out.add(Long.valueOf(cell.getStartOffset()));
                }
            }
        }
        return out;
    }

    /**
     * Bounds, in root units, of the cells getOffsets lists (the cell view holding each cell's
     * first paragraph); a cell that is not laid out gets an empty rectangle.
     */
    public static java.util.Vector<FloatRectangle> getRectangles(SimpleTextView view, long offset) {
        java.util.Vector<FloatRectangle> out = new java.util.Vector<FloatRectangle>();
        for (Long start : getOffsets(view, offset)) {
            LayoutView para = BorderUtil.getContainerView(view, start.longValue(), false);
            LayoutView cell = para != null ? para.getParent() : null;
            out.add(cell != null ? BorderUtil.getViewInComponent(cell, new FloatRectangle()) : new FloatRectangle());
        }
        return out;
    }

    /**
     * The whole table of ft is selected in its text view (the view's table state holds its table
     * with mode 3), so that it is painted highlighted.
     */
    public static boolean isHighlight(FTView ft) {
        Object c = ft.getContainer();
        if (!(c instanceof SimpleTextView) || ft.getTable() == null) {
            return false;
        }
        app.table.control.TableEditView state = ((SimpleTextView) c).getFTState();
        return state != null && state.getMode() == 3 && state.getTable() == ft.getTable();
    }

    /**
     * The dashed frame of a borderless table is a screen aid: shown on the screen in the page
     * views, never on a print or export target nor in the outline view (root type 14).
     */
    public static boolean canShowDashedFrame(layout.view.LayoutRoot root, emo.commonkit.font.GraphicsContext g) {
        return !g.isPrintDevice() && root != null && root.getType() != 14;
    }

    /** The table of ft is painted for a print or export target (its clip then reaches the page top). */
    public static boolean shouldPrintTable(emo.commonkit.font.GraphicsContext g, FTView ft) {
        return g.isPrintDevice() && ft.getTable() != null;
    }

    /**
     * Start offsets of the cells in the same row (column false) or in the same grid column (column
     * true) as the cell at off of ft's table; null when there is no such cell.
     */
    public static long[] getCellOffsets(FTView ft, long off, boolean column) {
        app.table.model.Table table = ft.getTable();
        if (table == null) {
            return null;
        }
        app.table.model.TableCell cell = table.getCell(off, table.getDocument());
        if (cell == null) {
            return null;
        }
        java.util.ArrayList<Long> out = new java.util.ArrayList<Long>();
        if (!column) {
            app.table.model.TableRow row = table.getRow(off, table.getDocument());
            for (int c = 0; row != null && c < row.getChildrenCount() - 1; c++) {
                app.table.model.TableCell other = row.getCell(c);
                if (other != null) {
                    out.add(Long.valueOf(other.getStartOffset()));
                }
            }
        } else {
            int col = cell.getRange().getStartColumn();
            for (int r = 0; r < table.getRowCount(); r++) {
                app.table.model.TableCell other = table.getCellForGrid(r, col);
                if (other != null && !out.contains(Long.valueOf(other.getStartOffset()))) {
                    out.add(Long.valueOf(other.getStartOffset()));
                }
            }
        }
        long[] result = new long[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i).longValue();
        }
        return result;
    }

    /** Narrowest a cell view may be made: its left and right cell padding. */
    public static float getMinimumWidth(app.layout.table.view.TableCellView cell) {
        if (cell instanceof emo.table.view.TableRowView) {
            emo.table.view.TableRowView v = (emo.table.view.TableRowView) cell;
            return v.getLeftMargin() + v.getRightMargin();
        }
        return 0.0F;
    }

    /**
     * The anchor of the cell selection being dragged in the active text view: the anchor offset
     * its table state took on the first table-drag event (BaseMouseHandler), -1 when none is set.
     */
    public static long getTableAnchor() {
        SimpleTextView view = emo.simpletext.control.TextControl.getActiveView();
        app.table.control.TableEditView state = view == null ? null : view.getFTState();
        return state == null ? -1L : state.getAnchorOffset();
    }
}
