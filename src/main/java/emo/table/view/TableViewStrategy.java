package emo.table.view;

import app.layout.table.view.LayoutFactory;
import app.layout.table.view.LayoutNode;
import app.layout.table.view.TableCellView;
import app.layout.table.view.TableRowView;
import app.layout.table.view.TableStrategy;
import app.layout.table.view.TableView;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableElement;

import doc.model.api.Document2;

import emo.commonkit.Units;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.simpletext.control.SimpleTextView;
import emo.table.model.DefaultTableAttr;

import layout.view.LayoutView;

/**
 * Layout state shared by a table's master view (FTView), its fragments and its rows and cells: the
 * row list, the pending changes (bit numbers as FTView uses them: 1 relayout the chain, 2 border
 * changed, 3 rebuild the rows, 4 needs layout, ...), nesting, alignment and the table's spans.
 */
public class TableViewStrategy implements TableStrategy {
    /** The view that created this strategy; fragments share it through setStrategy. */
    protected FTView masterView;
    /** The strategy of the outermost table; a nested table takes its parent cell's root. */
    protected TableViewStrategy rootStrategy;
    protected boolean nested;
    protected boolean disposed;
    protected boolean relaid;
    protected boolean dirty;
    private long changes;
    protected RowViewList rowViews;
    /** Set when the table is aligned by its own widths: alignWidth is the aligned width with its margins. */
    protected boolean customAlign;
    protected float alignWidth;
    protected float alignLeft;
    protected float alignRight;

    public TableViewStrategy(FTView view) {
        this.masterView = view;
        this.rootStrategy = this;
    }

    // ---- changes and states (one bit set: addChange sets, hasChange tests, clearFlag/clearState drop)

    public void addChange(int change) {
        changes |= 1L << change;
    }

    public boolean hasChange(int change) {
        return (changes & (1L << change)) != 0;
    }

    public void clearFlag(int change) {
        changes &= ~(1L << change);
    }

    /** State 21: the following fragments wait for layout (FTView clears it once they are laid out). */
    public boolean needLayoutFollows() {
        return hasChange(21);
    }

    public void setRelaid(boolean relaid) {
        this.relaid = relaid;
    }

    public boolean isRelaid() {
        return relaid;
    }

    /** Every change is dropped, so the next layout starts from the model alone. */
    public void resetLayout() {
        changes = 0;
        relaid = false;
        dirty = true;
    }

    // ---- views

    public FTView getMasterView() {
        return masterView;
    }

    /** The first view of view's follow chain (view itself when nothing precedes it). */
    public TableView getFirstView(FTView view) {
        LayoutNode first = view;
        while (first.getPreFollow() != null) {
            first = first.getPreFollow();
        }
        return (TableView) first;
    }

    public TableViewStrategy getRootStrategy() {
        return rootStrategy;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }

    public RowViewList getRowViews() {
        return rowViews;
    }

    public void setRowViews(RowViewList rowViews) {
        this.rowViews = rowViews;
    }

    /** The row view at index in the strategy's list, or null. */
    public TableRowView rowAt(int index) {
        return rowViews == null ? null : (TableRowView) rowViews.get(index);
    }

    /**
     * The row holding offset. An offset on a row's end belongs to the next row unless isEnd asks for
     * the row it closes.
     */
    public TableChildView findRowView(long offset, boolean isEnd) {
        if (rowViews == null) {
            return null;
        }
        Document2 doc = getDocument();
        int n = rowViews.getSize();
        for (int i = 0; i < n; i++) {
            TableChildView row = rowViews.get(i);
            if (row == null) {
                continue;
            }
            long start = row.getElemStart(doc);
            long end = row.getElemEnd(doc);
            if (offset >= start && (offset < end || (isEnd && offset == end))) {
                return row;
            }
        }
        return null;
    }

    /** The cell of this table holding offset (a cell's end belongs to it only when isStart is false). */
    public CellView findCell(long offset, boolean isStart) {
        TableChildView row = findRowView(offset, !isStart);
        if (row == null) {
            return null;
        }
        Document2 doc = getDocument();
        int n = row.getChildCount();
        for (int i = 0; i < n; i++) {
            TableCellView cell = row.getCell(i);
            if (!(cell instanceof CellView)) {
                continue;
            }
            CellView cv = (CellView) cell;
            long start = cv.getElemStart(doc);
            long end = cv.getElemEnd(doc);
            if (offset >= start && (offset < end || (!isStart && offset == end))) {
                return cv;
            }
        }
        return null;
    }

    /** The cell of this table holding offset, looked up from the element under change. */
    public TableCellView findCellView(long offset, Object parent) {
        return findCell(offset, true);
    }

    /**
     * The view of model table tm at offset: the master view for this table, else the nested table view
     * found in the cell at offset (searched through the nested strategies).
     */
    public TableView findTableView(long offset, Table tm, Document2 doc) {
        if (tm == null) {
            return null;
        }
        if (masterView != null && masterView.getTable() == tm) {
            return masterView;
        }
        CellView cell = findCell(offset, true);
        if (cell == null) {
            return null;
        }
        for (LayoutView child = cell.getChildView(); child != null; child = child.getNextView()) {
            if (child instanceof FTView) {
                FTView inner = (FTView) child;
                if (inner.getStrategy() != null && inner.getStrategy() != this) {
                    TableView found = inner.getStrategy().findTableView(offset, tm, doc);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    // ---- the model and its attributes

    @Override
    public Table getTable() {
        return masterView == null ? null : masterView.getTable();
    }

    public Document2 getDocument() {
        return masterView == null ? null : masterView.getDocument();
    }

    private TableAttr attr() {
        Table t = getTable();
        return t == null ? null : t.getTableAttr();
    }

    @Override
    public short getTableDirection() {
        TableAttr a = attr();
        return a != null && a.getDirection() != 0 ? (short) 1 : (short) 0;
    }

    public boolean hasBorder() {
        TableAttr a = attr();
        return a != null && a.getLineWidth() > 0.0f;
    }

    public boolean hasRepeatHeader() {
        TableAttr a = attr();
        return a != null && a.getHeaderRows() > 0;
    }

    public boolean isAutoFit() {
        TableAttr a = attr();
        return a != null && a.isAutoFit();
    }

    /** The table's horizontal alignment (2 = right, as FTView reads it). */
    public byte getAlign() {
        TableAttr a = attr();
        return a == null ? 0 : (byte) a.getAlignment();
    }

    /** Gap between cells: the table's padding. */
    public float getSpacing() {
        TableAttr a = attr();
        return a == null ? 0.0f : a.getPadding();
    }

    /** The table's left cell padding: as its file gave it (the aux sheet's 203/3), else the default. */
    public float getLeftSpan() {
        TableAttr a = attr();
        return a == null ? 0.0f : sidePadding(a, 3, DefaultTableAttr.CELL_PAD);
    }

    /** The table's right cell padding: as its file gave it (the aux sheet's 203/4), else the default. */
    public float getRightSpan() {
        TableAttr a = attr();
        return a == null ? 0.0f : sidePadding(a, 4, DefaultTableAttr.CELL_PAD);
    }

    /** A default cell padding the readers keep in row 203 of the aux sheet (thousandths of a point), or dflt (points), in layout units. */
    private static float sidePadding(TableAttr a, int slot, float dflt) {
        DoorsSheet aux = a.getAuxSheet();
        Object v = aux == null ? null : aux.getCellObjectForFC(203, slot);
        return Units.scale * (v instanceof Integer ? (Integer) v / 1000.0f : dflt);
    }

    /** Left offset of the content: the left span, plus the left border width when withBorder. */
    public float getLeftOffset(boolean withBorder, byte axis) {
        float off = axis == 0 ? getLeftSpan() : 0.0f;
        if (withBorder && masterView != null) {
            off += masterView.getBorderSize(axis == 0 ? (byte) 0 : (byte) 2);
        }
        return off;
    }

    /** Right offset of the content: the right span, plus the right border width when withBorder. */
    public float getRightOffset(boolean withBorder, byte axis) {
        float off = axis == 0 ? getRightSpan() : 0.0f;
        if (withBorder && masterView != null) {
            off += masterView.getBorderSize(axis == 0 ? (byte) 1 : (byte) 3);
        }
        return off;
    }

    public float getViewColumnWidth(int col) {
        Table t = getTable();
        return t == null ? -1.0f : t.getColumnWidthForGrid(col);
    }

    /** The width the rows are laid out in: the table's width less both sides' offsets. */
    public float getLayoutWidth() {
        return getTotalWidth() - getLeftOffset(true, (byte) 0) - getRightOffset(true, (byte) 0);
    }

    /** The width of the page area the master view sits in. */
    public float getWindowWidth() {
        LayoutView area = masterView == null ? null : masterView.getParent();
        return area == null ? 0.0f : area.getWidth();
    }

    // ---- rows changed in the model

    /** Drops the views of the removed rows at rownum; range gets the first changed row. */
    public void removeRows(TableElement[] removed, int rownum, BasicRange range) {
        if (rowViews == null) {
            return;
        }
        for (int i = 0; i < removed.length && rownum < rowViews.getSize(); i++) {
            TableChildView rv = rowViews.remove(rownum);
            if (rv != null) {
                rv.clear();
            }
        }
        range.set(rownum, -1, -1, -1);
        addChange(3);
    }

    /** The inserted rows are built on the next rebuild (change 3); range gets the first changed row. */
    public void insertRows(TableElement[] inserted, int rownum, BasicRange range) {
        range.set(rownum, -1, -1, -1);
        addChange(3);
    }

    // ---- invalidation

    public void invalidateAll(int change) {
        if (rowViews != null) {
            for (int i = 0; i < rowViews.getSize(); i++) {
                TableChildView row = rowViews.get(i);
                if (row != null) {
                    row.invalidateTree(true, true);
                }
            }
        }
        addChange(4);
    }

    /** Invalidates the rows that overlap start..end. */
    public void invalidateRange(long start, long end, int change) {
        if (rowViews == null) {
            return;
        }
        Document2 doc = getDocument();
        for (int i = 0; i < rowViews.getSize(); i++) {
            TableChildView row = rowViews.get(i);
            if (row != null && row.getElemEnd(doc) >= start && row.getElemStart(doc) <= end) {
                row.invalidateTree(true, true);
            }
        }
        addChange(4);
    }

    public void refreshRange(long start, long end) {
        invalidateRange(start, end, 4);
    }

    /** Drops every row view; only the master view calls it when it is disposed. */
    public void disposeViews() {
        if (rowViews != null) {
            for (int i = 0; i < rowViews.getSize(); i++) {
                TableChildView row = rowViews.get(i);
                if (row != null) {
                    row.clear();
                }
            }
            rowViews.clear();
        }
        disposed = true;
        masterView = null;
    }

    // ---- TableStrategy

    @Override
    public float getSpanStart(boolean flag, byte axis) {
        return getLeftOffset(flag, axis);
    }

    @Override
    public float getSpanEnd(boolean flag, byte axis) {
        return getRightOffset(flag, axis);
    }

    /** Sum of the grid's column widths. */
    @Override
    public float getTotalWidth() {
        Table t = getTable();
        if (t == null) {
            return 0.0f;
        }
        float total = 0.0f;
        int cols = t.getColumnCountForGrid();
        for (int i = 0; i < cols; i++) {
            total += t.getColumnWidthForGrid(i);
        }
        return total;
    }

    @Override
    public boolean isFixed() {
        return !isAutoFit();
    }

    /** A fixed table keeps the widths; an autofit one scales them to the layout width. */
    @Override
    public float[] adjustWidths(float[] widths) {
        if (widths == null || isFixed()) {
            return widths;
        }
        float sum = 0.0f;
        for (float w : widths) {
            sum += w;
        }
        float avail = getLayoutWidth();
        if (sum <= 0.0f || avail <= 0.0f) {
            return widths;
        }
        float[] out = new float[widths.length];
        for (int i = 0; i < widths.length; i++) {
            out[i] = widths[i] * avail / sum;
        }
        return out;
    }

    @Override
    public SimpleTextView getTableController() {
        return null;
    }

    @Override
    public float getBorderWidth() {
        return masterView == null ? 0.0f : masterView.getBorderSize((byte) 0);
    }

    @Override
    public boolean isDispose() {
        return disposed;
    }

    @Override
    public boolean isInnerTable() {
        return nested;
    }

    @Override
    public void layoutRange(long start, long end, int type) {
        invalidateRange(start, end, type);
    }

    @Override
    public TableView findCell(long offset, Table table, Document2 doc) {
        return findTableView(offset, table, doc);
    }

    @Override
    public TableCellView getCellAt(long offset) {
        return findCell(offset, true);
    }

    @Override
    public TableCellView getCellAfter(long offset) {
        return findCell(offset + 1, true);
    }

    @Override
    public TableView getFirstCell() {
        return masterView;
    }

    @Override
    public byte getStrategyType() {
        return nested ? (byte) 1 : (byte) 0;
    }

    @Override
    public boolean isWrapped() {
        TableAttr a = attr();
        return a != null && a.isWrap();
    }

    @Override
    public LayoutView createChildView(TableView tableView, long offset, boolean forward) {
        TableChildView row = findRowView(offset, !forward);
        return row;
    }

    @Override
    public float computeWidth(TableCellView cell, float width) {
        return Math.max(0.0f, width);
    }

    @Override
    public TableView findView(LayoutNode node) {
        return node == null ? null : node.getTableView();
    }

    /**
     * A cell's content changed (FTView passes no views for an attribute change): the given views
     * are taken over, the cell's row is invalidated and the table is laid out again.
     */
    @Override
    public void layoutCells(TableCellView cell, int index, LayoutView[] views, LayoutView[] newViews, int count) {
        for (int i = 0; views != null && newViews != null && i < count && i < views.length && i < newViews.length; i++) {
            newViews[i] = views[i];
        }
        if (cell instanceof LayoutView && ((LayoutView) cell).getParent() instanceof TableChildView) {
            ((TableChildView) ((LayoutView) cell).getParent()).invalidateTree(true, true);
        }
        addChange(4);
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public float getHeight() {
        return masterView == null ? 0.0f : masterView.getHeight();
    }

    @Override
    public TableRowView getRowView(int index) {
        return rowAt(index);
    }

    @Override
    public LayoutFactory getLayoutFactory() {
        return null;
    }

    @Override
    public boolean isReady() {
        return !disposed && rowViews != null;
    }

    // ---- layout (TableLayouter) and hidden paragraphs

    /** Lays the table's views out (FTView.layout, the page layout and the fragments). */
    public final TableLayouter tableLayouter = new TableLayouter();
    private final TableLayoutHelper layoutHelper = new TableLayoutHelper();
    /** Cells marked (events 10/11) as holding hidden paragraphs. */
    private final java.util.Set<CellView> hiddenCells = new java.util.HashSet<CellView>();
    /** A row's first pass laid a nested table out in another width: the rows are laid out once more. */
    private boolean secondPass;
    /** Only the first row's keep-with-next keeps the table with the next paragraph (FTView). */
    private boolean keepFirstRowOnly;

    public TableLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public boolean needSecondPass() {
        return secondPass;
    }

    public void setSecondPass(boolean secondPass) {
        this.secondPass = secondPass;
    }

    /** The second pass is run by the outermost table; a nested one is laid out again with it. */
    public boolean isSecondPassEnabled() {
        return !nested;
    }

    public boolean keepFirstRowOnly() {
        return keepFirstRowOnly;
    }

    /** Marks (hidden true) or unmarks cell as holding hidden paragraphs; its row is laid out again. */
    public void markCell(CellView cell, boolean hidden) {
        if (cell == null) {
            return;
        }
        if (hidden) {
            hiddenCells.add(cell);
        } else {
            hiddenCells.remove(cell);
        }
        cell.invalidateTree(true);
        addChange(4);
    }

    public boolean isParaHidden(CellView cell) {
        return hiddenCells.contains(cell);
    }

    /**
     * A nested table whose cell changed width (change 11): its rows are laid out again in the
     * width the cell now gives.
     */
    public void adjustInnerTable(FTView view) {
        invalidateAll(4);
        clearFlag(11);
        if (view.getParent() instanceof CellView) {
            view.getParent().setInvalidate(true);
        }
    }

    /** Whether a row of the table has a background (shading) to paint behind its cells. */
    public boolean isPaintBackground() {
        if (rowViews == null) {
            return false;
        }
        for (int i = 0; i < rowViews.getSize(); i++) {
            TableChildView row = rowViews.get(i);
            if (row != null && row.getShading() != null) {
                return true;
            }
        }
        return false;
    }
}
