package emo.interfacekit.table;

import app.layout.PageLayoutView;
import app.layout.table.view.TableCellView;
import app.layout.table.view.TableRowView;
import app.layout.table.view.TableView;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableNode;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.ContainerView;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;

/**
 * Finds the laid-out views of tables: a table view (type 4) holds row views, which hold cell
 * views, which hold the paragraphs of the cell. Views are found by walking down from a root view
 * through the children that contain an offset.
 */
public class TableSpanUtil {

    /** View type of a table. */
    private static final int TABLE_VIEW = 4;

    /** Depth limit of a walk down the view tree. */
    private static final int MAX_DEPTH = 64;

    /** The content view of the text view, or null before layout. */
    private static LayoutView rootOf(SimpleTextView view) {
        if (view == null || view.getUI() == null) {
            return null;
        }
        ContainerView container = view.getUI().getView();
        return container == null ? null : container.getChild();
    }

    /** The first table view on the way down to offset whose table is table (any when null). */
    private static TableView tableViewAt(LayoutView view, long offset, Table table) {
        for (int depth = 0; view != null && depth < MAX_DEPTH; depth++) {
            if (view.getType() == TABLE_VIEW && view instanceof TableView) {
                TableView tableView = (TableView) view;
                if (table == null || tableView.getTable() == table) {
                    return tableView;
                }
            }
            LayoutView child = view.getChildView(offset, false);
            if (child == view) {
                break;
            }
            view = child;
        }
        return null;
    }

    /** The view of table in the text view, or null when it is not laid out. */
    public static TableView getTableView(Table table, SimpleTextView view) {
        return table == null ? null : tableViewAt(rootOf(view), table.getStartOffset(), table);
    }

    /** The outermost table view at offset in the text view. */
    public static LayoutView getTableAt(SimpleTextView view, long offset) {
        return tableViewAt(rootOf(view), offset, null);
    }

    /** The outermost table view at offset under a layout root. */
    public static TableView findTableView(LayoutRoot root, long offset) {
        return root == null ? null : tableViewAt(root instanceof LayoutView ? (LayoutView) root : root.getRootView(), offset, null);
    }

    /** Bounds of the table view at offset, or null outside tables. */
    public static FloatRectangle findSpan(SimpleTextView view, long offset) {
        LayoutView table = getTableAt(view, offset);
        return table == null ? null : table.getViewBounds(new FloatRectangle());
    }

    /** The row view of a table view that holds offset. */
    @SuppressWarnings("unchecked")
    public static <V extends LayoutView> V findViewAt(LayoutView tableView, long offset, boolean bias) {
        LayoutView row = tableView == null ? null : tableView.getChildView(offset, bias);
        return row instanceof TableRowView ? (V) row : null;
    }

    /** The cell view of a table or row view that holds offset. */
    public static TableCellView getCellView(LayoutView view, long offset, boolean bias) {
        for (int depth = 0; view != null && depth < MAX_DEPTH; depth++) {
            if (view instanceof TableCellView) {
                return (TableCellView) view;
            }
            LayoutView child = view.getChildView(offset, bias);
            if (child == view) {
                break;
            }
            view = child;
        }
        return null;
    }

    /**
     * Walks from a table view through rows, cells and nested tables down to the view inside the
     * cell (a paragraph) that holds offset.
     */
    public static LayoutView resolveSpan(LayoutView view, long offset, boolean bias) {
        for (int depth = 0; view != null && depth < MAX_DEPTH; depth++) {
            if (view.getType() != TABLE_VIEW && !(view instanceof TableRowView) && !(view instanceof TableCellView)) {
                return view;
            }
            LayoutView child = view.getChildView(offset, bias);
            if (child == view) {
                break;
            }
            view = child;
        }
        return view;
    }

    /**
     * Laid-out width of each grid column: the width of a cell view that spans that one column,
     * else the table's own column width; a last entry (0) stands for the row end, as
     * TableUtils.resizeTable counts widths.length - 1 columns.
     */
    public static float[] getColumnWidths(Table table, TableView view) {
        Table model = table != null ? table : view.getTable();
        int columns = model.getColumnCountForGrid();
        float[] widths = new float[columns + 1];
        boolean[] found = new boolean[columns];
        Document2 doc = model.getDocument();
        for (int r = 0; r < model.getRowCountForGrid(); r++) {
            TableRowView row = view.getRowView(r);
            if (row == null) {
                continue;
            }
            for (int k = 0; k < row.getChildCount(); k++) {
                TableCellView cellView = row.getCell(k);
                TableCell cell = cellView == null ? null : model.getCell(cellView.getStartOffset(doc), doc);
                if (cell == null) {
                    continue;
                }
                int c0 = cell.getRange().getStartColumn();
                if (c0 == cell.getRange().getEndColumn() && c0 < columns && !found[c0]) {
                    widths[c0] = cellView.getCellWidth();
                    found[c0] = true;
                }
            }
        }
        for (int c = 0; c < columns; c++) {
            if (!found[c]) {
                widths[c] = model.getColumnWidthForGrid(c);
            }
        }
        return widths;
    }

    /** Laid-out height of each row, else the table's own row height. */
    public static float[] getRowHeights(TableView view, Table table) {
        Table model = table != null ? table : view.getTable();
        int rows = model.getRowCountForGrid();
        float[] heights = new float[rows];
        for (int r = 0; r < rows; r++) {
            TableRowView row = view.getRowView(r);
            heights[r] = row != null ? row.getRowHeight() : model.getRowHeightForGrid(r);
        }
        return heights;
    }

    /**
     * What a document change means for the tables of a page: -1 no table changed, 7 tables
     * changed and the page needs a new layout, 1 tables changed while the page is laid out again
     * anyway (next is set) or a cell's paragraphs changed (the cell's view takes them: FTView's
     * depth 1).
     */
    public static int checkTableChange(DocumentEvent event, PageLayoutView page, boolean next) {
        TableNode[] nodes = event == null ? null : event.getAreaDirectors();
        if (nodes == null || nodes.length == 0) {
            return -1;
        }
        return next || event.getCurrentElement() != null ? 1 : 7;
    }

    /** Characters that end a run without taking width: spaces and the line, paragraph and cell marks. */
    public static boolean isTrailingMarker(char c) {
        return c == ' ' || c == '\u3000' || c == '\n' || c == '\r' || c == '\u000b' || c == '\u0007';
    }

    /** Whether two rectangles (x, y, width, height) overlap with a positive area. */
    public static boolean rectIntersects(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
        return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x2 < x1 + w1 && x1 < x2 + w2 && y2 < y1 + h1 && y1 < y2 + h2;
    }

    /** How far the table view reaches left of its parent's left edge (0 when it does not). */
    public static float getLeftSpan(TableView view) {
        return Math.max(0f, -view.getX());
    }

    /** How far the table view reaches right of its parent's right edge (0 when it does not). */
    public static float getRightSpan(TableView view) {
        LayoutView parent = view.getParent();
        return parent == null ? 0f : Math.max(0f, view.getX() + view.getWidth() - parent.getWidth());
    }
}
