package emo.table.view;

import android.graphics.Canvas;
import doc.model.api.Document2;
import emo.simpletext.control.TextControl;

import app.layout.table.view.LayoutNode;
import app.layout.table.view.TableView;
import app.table.model.TableElement;
import app.table.model.TableRow;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.commonkit.Border;
import emo.commonkit.border.BorderShape;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.BaseView;

import layout.view.FloatRectangle;
import layout.view.LayoutView;
import java.util.Vector;

import app.table.model.Table;
import emo.commonobj.ChartStyle;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;

/**
 * Base of the row views of a table view (FTView): a row holds its cell views (TableRowView) as
 * children, side by side, and is one node of the table's follow chain (a row split over two pages
 * continues in its next follow node). ProxyTableView stands in for a row that is shown again (a
 * repeated header row) and reads its size and shading from the row it mirrors.
 */
public class TableChildView extends BaseView implements LayoutNode, app.layout.table.view.TableRowView {
    /** Row views have layout type 28; cells (TableRowView) 29. */
    public static final int ROW_TYPE = 28;

    /** The view this row was laid out for (the table or page view that owns it), or null. */
    protected LayoutView ownerView;
    /** Shift of the row's content and the spacing inside its edges. */
    protected float offsetX;
    protected float offsetY;
    protected float insetX;
    protected float insetY;
    /** The row's border (the table's border holder for this row), or null. */
    protected Border sheetViewModel;
    /** The area the row was last painted into, or null. */
    protected FloatRectangle clipRegion;
    protected LayoutNode nextFollowNode;
    protected LayoutNode preFollowNode;
    protected TableViewStrategy strategy;
    /** The model row. */
    protected TableElement viewModel;
    /** Space kept above and below the row's cells. */
    protected float topMargin;
    protected float bottomMargin;
    protected int layoutType = ROW_TYPE;
    private byte layoutFlags;
    private BorderShape borderSpec;
    private boolean modified;
    private boolean firstFragment = true;
    private boolean needLay;
    private boolean lagPaint;
    /** The height stored before a relayout (storeHeight); the table shifts later rows by the change. */
    protected float baseHeight;
    /** The row laid out after this one in the table (not a fragment of this row), or null. */
    private TableChildView nextRow;

    /** rows: the number of cell views this row is created for. */
    public TableChildView(int rows) {
        super();
    }

    /** The view of the model row row, laid out by strategy (FTView.createView adds its cells). */
    public TableChildView(TableRow row, TableViewStrategy strategy) {
        super();
        this.viewModel = row;
        this.strategy = strategy;
    }

    // ---- rows of the table

    /**
     * The view of model cell cell in this row; pos and next are the rows above and below (FTView.createView
     * appends the cell and sets its direction).
     */
    public CellView createCell(TableElement cell, TableRow pos, TableRow next, boolean rasterable, short layoutDir) {
        return new CellView(cell, strategy);
    }

    /** The index of the model row in its table, or -1 without a row. */
    public int getIndex() {
        TableRow row = getRow();
        return row != null ? row.getRowIndex() : -1;
    }

    /** The vertical room the row takes: its height with the top and bottom margins. */
    public float getRowSpan() {
        return getTopMargin() + getHeight() + getBottomMargin();
    }

    public float getRowWidth() {
        return getWidth();
    }

    public float getRowHeight() {
        return getHeight();
    }

    /**
     * The least height of the row: the height set on the row (the grid's row height, key 16260),
     * 0 when the row takes the height of its content. (TableRow.getMinHeight measures the
     * columns after the row's last cell, a width.)
     */
    public float getRowMinHeight() {
        TableRow row = getRow();
        Table table = strategy != null ? strategy.getTable() : null;
        return row != null && table != null ? table.getRowHeightForGrid(row.getIndex()) : 0.0f;
    }

    public boolean isRowEmpty() {
        return getChildCount() == 0;
    }

    /**
     * Whether the row's edge at side shows: the top (0) only on the first fragment of a split row, the
     * bottom (1) only on the last.
     */
    public boolean isVisibleAt(byte side) {
        return side == 0 ? getPreFollow() == null : getNextFollow() == null;
    }

    /**
     * A struct change of the row (FTView.updateStr): the row is laid out again; when it took cells out or put cells in
     * (a merge, its undo), the rows are built again from the model (change 3).
     */
    public void setRowStyle(app.table.model.TableNode node) {
        invalidateTree(true);
        if (strategy != null) {
            strategy.addChange(4);
            if (node.getNodes() != null || node.getChildNodes() != null) {
                strategy.addChange(3);
            }
        }
    }

    /** A row with merged cells has fewer cells than the table has columns. */
    public boolean isMerged() {
        TableRow row = getRow();
        app.table.model.Table table = strategy != null ? strategy.getTable() : null;
        return row != null && table != null && row.getCellCount() < table.getColCount();
    }

    /** Drops the border holders cached in the row's cells; the next paint builds them again. */
    public void resetBorderCache() {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof TableRowView) {
                ((TableRowView) v).borderHolders = null;
            }
        }
    }

    /** After a border change: the cached borders are dropped and the row is painted again. */
    public void refreshBorder() {
        resetBorderCache();
        setModified(true);
    }

    /** Keeps the current height as the one a relayout is measured against. */
    public void storeHeight() {
        baseHeight = getHeight();
    }

    /** A repeated header row (ProxyTableView, layout type 31) at the top of a table fragment. */
    public boolean isHeaderRow() {
        return getType1() == 31;
    }

    /** Whether the row goes on in a follow node (split over a page end). */
    public boolean isSplit() {
        return nextFollowNode != null;
    }

    /** Whether the row changed since it was last laid out. */
    public boolean isDirty() {
        return modified;
    }

    /** Whether the row is marked for layout. */
    public boolean needRelayout() {
        return isInvalide0();
    }

    public void setNextRow(TableChildView next) {
        nextRow = next;
    }

    /** The cell view at index in this row, or null. */
    public app.layout.table.view.TableCellView getCell(int index) {
        return (app.layout.table.view.TableCellView) getChildViewAt(index);
    }

    // ---- follow chain

    @Override
    public LayoutNode getNextFollow() {
        return nextFollowNode;
    }

    @Override
    public LayoutNode getPreFollow() {
        return preFollowNode;
    }

    /** Links next as the continuation of this row, and this row as next's predecessor. */
    @Override
    public void setNextFollow(LayoutNode next) {
        nextFollowNode = next;
        if (next instanceof TableChildView) {
            ((TableChildView) next).preFollowNode = this;
        }
    }

    /**
     * Makes lv the view after this one in the same parent (the rest of this row on the next
     * page): it becomes a non-first fragment linked behind this row.
     */
    protected TableChildView linkAfter(TableChildView lv) {
        setModified(true);
        setNextView(lv);
        if (lv != null) {
            lv.setFirstFragment(false);
            lv.setPreView(this);
            lv.setParent(getParent());
            lv.setModified(true);
        }
        return lv;
    }

    /** Removes the fragment that continues this row. */
    @Override
    public void deleteNextFrag() {
        LayoutNode next = nextFollowNode;
        nextFollowNode = null;
        if (next instanceof TableChildView) {
            ((TableChildView) next).preFollowNode = null;
        }
        setNextFrag(null);
    }

    public void setFirstFragment(boolean first) {
        firstFragment = first;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** True when no row follows this one in the table. */
    public boolean isLastInRow() {
        return getNextView() == null;
    }

    // ---- model and strategy

    @Override
    public TableElement getViewModel() {
        return viewModel;
    }

    public TableRow getRow() {
        return viewModel instanceof TableRow ? (TableRow) viewModel : null;
    }

    /** The row carries a tracked change: its text lies in a revision. */
    public boolean isTracked() {
        Document2 doc = getDocument();
        TableRow r = getRow();
        return doc != null && r != null && TextControl.isRevisionAt(doc, r.getStartOffset());
    }

    /** Lines of the row: the most lines any of its cells holds (a nested table counts its own). */
    public int getLineViewCount() {
        int max = 0;
        for (LayoutView cell = getChildView(); cell != null; cell = cell.getNextView()) {
            int lines = 0;
            for (LayoutView para = cell.getChildView(); para != null; para = para.getNextView()) {
                lines += para instanceof TableView ? ((TableView) para).getLineViewCount() : para.getChildCount();
            }
            max = Math.max(max, lines);
        }
        return max;
    }

    @Override
    public TableViewStrategy getStrategy() {
        return strategy;
    }

    @Override
    public TableView getTableView() {
        LayoutView p = getParent();
        return p instanceof TableView ? (TableView) p : null;
    }

    /** A row whose strategy was dropped (clear/dispose) is no longer laid out or painted. */
    public boolean isDispose() {
        return strategy == null;
    }

    /** A row laid out from the model (not a ProxyTableView standing in for one). */
    public boolean isMasterView() {
        return true;
    }

    /** The index of this row among the rows of its table. */
    @Override
    public int getOffset() {
        int i = 0;
        for (LayoutView v = getPreView(); v != null; v = v.getPreView()) {
            i++;
        }
        return i;
    }

    @Override
    public int getType() {
        return ROW_TYPE;
    }

    @Override
    public int getType1() {
        return layoutType;
    }

    public byte getLayoutFlags() {
        return layoutFlags;
    }

    public void setLayoutFlags(byte value) {
        layoutFlags = value;
    }

    // ---- size

    public float getTopMargin() {
        return topMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    @Override
    public float getContentHeight() {
        return getHeight() - getTopInset() - getBottomInset();
    }

    @Override
    public int getCacheSize() {
        return getChildCount();
    }

    /** The cells sit side by side (updateLayout) whatever the table's direction: a point picks its cell by x. */
    @Override
    protected boolean isLaidAcross() {
        return true;
    }

    /** Whether this row's own hidden flag is set (a proxy asks the row it mirrors). */
    protected boolean isDelegateHidden() {
        return isHidden();
    }

    /**
     * Places the cells side by side from the left inset (from the right in a right-to-left table),
     * below the top margin, and takes their width and the height of the tallest one.
     */
    protected void updateLayout() {
        float cx = getLeftInset();
        float cy = getTopInset() + topMargin;
        float h = 0;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            v.setLocation(cx, cy);
            cx += v.getWidth();
            h = Math.max(h, v.getHeight());
        }
        for (LayoutView v = getChildView(); v != null && strategy != null && strategy.getTableDirection() == 1; v = v.getNextView()) {
            v.setLocation(cx + getLeftInset() - v.getX() - v.getWidth(), cy); // right to left: the first cell on the right
        }
        setWidth(cx + getRightInset());
        setHeight(h + topMargin + bottomMargin + getTopInset() + getBottomInset());
        needLay = false;
        setInvalidate(false);
    }

    // ---- invalidation

    @Override
    public void setIsNeedLay(boolean needLay) {
        this.needLay = needLay;
    }

    @Override
    public boolean isInvalide0() {
        return needLay || isInvalidate();
    }

    /** Marks this row, and with nextInvalid its continuation too. */
    @Override
    public void setInvalidate(boolean invalid, boolean nextInvalid) {
        setInvalidate(invalid);
        if (nextInvalid && nextFollowNode != null) {
            nextFollowNode.setInvalidate(invalid, true);
        }
    }

    /** Marks this row and all its cells. */
    @Override
    public void invalidateTree(boolean invalid) {
        setInvalidate(invalid);
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof LayoutNode) {
                ((LayoutNode) v).invalidateTree(invalid);
            } else {
                v.setInvalidate(invalid);
            }
        }
    }

    @Override
    public void invalidateTree(boolean invalid, boolean nextInvalid) {
        invalidateTree(invalid);
        if (nextInvalid && nextFollowNode != null) {
            nextFollowNode.invalidateTree(invalid, true);
        }
    }

    @Override
    public void invalidateTree(boolean invalid, boolean nextInvalid, boolean preInvalid) {
        invalidateTree(invalid, nextInvalid);
        if (preInvalid && preFollowNode != null) {
            preFollowNode.invalidateTree(invalid, false, true);
        }
    }

    @Override
    public void setLagPaint(boolean lagPaint) {
        this.lagPaint = lagPaint;
    }

    // ---- border, children, painting

    public void setBorder(Border border) {
        sheetViewModel = border;
    }

    @Override
    public void setBorder(BorderShape border) {
        borderSpec = border;
    }

    /** Whether view is one of this row's cells. */
    @Override
    public boolean contains(LayoutView view) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the row's shading at (x, y) (the row's content origin in page units) behind its cells,
     * clipped to clip; with whole the row's full height, else from the content origin down.
     */
    protected void paintBackground(Canvas c, GraphicsContext g, float x, float y, FTView table, float zoom,
            Rectangle clip, boolean whole) {
        Paint shading = getShading();
        if (shading == null || table == null) {
            return;
        }
        float top = whole ? y - getTopInset() : y;
        float h = whole ? getHeight() : getHeight() - getTopInset();
        Rectangle r = new Rectangle((int) (x * zoom), (int) (top * zoom), (int) (getWidth() * zoom),
                (int) (h * zoom));
        if (clip != null) {
            r = r.intersection(clip);
            if (r.isEmpty()) {
                return;
            }
        }
        g.setPaint(shading);
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    /** Drops the row's cells and links. */
    @Override
    public void clear() {
        LayoutView v = getChildView();
        while (v != null) {
            LayoutView next = v.getNextView();
            if (v instanceof LayoutNode) {
                ((LayoutNode) v).clear();
            }
            v = next;
        }
        setChildView(null);
        ownerView = null;
        sheetViewModel = null;
        clipRegion = null;
        nextFollowNode = null;
        preFollowNode = null;
        strategy = null;
        viewModel = null;
    }

    /**
     * The row is kept on the page of the next one: a paragraph of its cells has "keep with next"
     * set.
     */
    public boolean keepsWithNext(emo.simpletext.model.STAttrStyleManager sm) {
        TableRow row = getRow();
        Document2 doc = row != null ? row.getDocument() : null;
        if (doc == null || sm == null) {
            return false;
        }
        long end = row.getEndOffset();
        long off = row.getStartOffset();
        while (off < end) {
            doc.model.api.Element2 para = doc.getParagraph(off);
            if (para == null) {
                break;
            }
            if (sm.isInSamePageWithNextPara(para.getAttributes())) {
                return true;
            }
            long next = para.getEndOffset(doc);
            if (next <= off) {
                break;
            }
            off = next;
        }
        return false;
    }

    // ---- layout of the row (TableLayouter, FTView.layout)

    /** Gives every cell of the row its content views (the model cell's paragraphs), where it has none yet. */
    public void buildCells(Document2 doc) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof CellView) {
                ((CellView) v).buildContent(doc);
            }
        }
    }

    /**
     * Lays the row out: each cell's content in the cell's width (the grid columns it spans), the
     * cells side by side, the row as tall as its tallest cell and at least its minimum height,
     * and every cell as tall as the row. On the first pass a cell whose nested table took another
     * width asks the strategy for a second pass.
     */
    public void layoutRow(Document2 doc, DocAttrs attr, LayoutState paper, LayoutArea area, Vector footPrint,
            Vector color, long start, long end, short lr, int layoutFlags, float scale, boolean firstPass) {
        buildCells(doc);
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof CellView) {
                CellView cell = (CellView) v;
                TableElement model = cell.getCellModel();
                float w = model instanceof app.table.model.TableCell
                        ? ((app.table.model.TableCell) model).getPadding() : cell.getWidth();
                boolean widthChanged = cell.layoutContent(doc, attr, w);
                if (firstPass && widthChanged && strategy != null && cell.hasNestedTable()) {
                    strategy.setSecondPass(true);
                }
            }
        }
        updateLayout();
        finishCells();
        if (!firstPass && strategy != null) {
            strategy.setSecondPass(false);
        }
    }

    /**
     * Every cell takes the row's height inside its margins, so their borders and shading meet, and
     * places its content by its vertical alignment.
     */
    public void finishCells() {
        float h = getHeight() - topMargin - bottomMargin - getTopInset() - getBottomInset();
        float min = getRowMinHeight();
        if (h < min) {
            h = min;
            setHeight(h + topMargin + bottomMargin + getTopInset() + getBottomInset());
        }
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            v.setHeight(h);
            if (v instanceof CellView) {
                ((CellView) v).alignContent(h);
            }
        }
    }

    /**
     * Sets the cells' borders from the table's border style (border) and the cells' own borders:
     * a cell takes its own side where it has one, else the table's outer edge on the table's
     * sides and its inner line between cells, each side's colour with its width; the bottom line is
     * drawn by the last row and the right line by the last cell. With whole false only the rows to
     * refresh are collected in range (this row and its neighbours, whose shared lines change with it).
     */
    public void applyBorder(Table table, ChartStyle border, boolean borderOpen, long start, long end, boolean whole,
            BasicRange range, short lr) {
        int index = getIndex();
        if (!whole) {
            int first = range.getStartRow() < 0 ? Math.max(0, index - 1) : Math.min(range.getStartRow(), Math.max(0, index - 1));
            range.set(first, -1, Math.max(range.getEndRow(), index + 1), -1);
            return;
        }
        boolean lastRow = table == null || index >= table.getRows().size() - 1;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (!(v instanceof TableRowView)) {
                continue;
            }
            TableRowView cell = (TableRowView) v;
            TableElement model = cell.getCellModel();
            ChartStyle own = model instanceof app.table.model.TableCell
                    && ((app.table.model.TableCell) model).getFormat() != null
                    ? ((app.table.model.TableCell) model).getFormat().getBackColor() : null;
            boolean firstCell = v.getPreView() == null;
            boolean lastCell = v.getNextView() == null;
            ChartStyle t = borderOpen ? border : null;
            float top = side(own != null ? own.mode : -1, own != null ? own.lineWidth : 0,
                    t == null ? -1 : index == 0 ? t.mode : t.titleType, t == null ? 0 : index == 0 ? t.lineWidth : t.axisWidth);
            float left = side(own != null ? own.fillType : -1, own != null ? own.shadowWidth : 0,
                    t == null ? -1 : firstCell ? t.fillType : t.axisType, t == null ? 0 : firstCell ? t.shadowWidth : t.legendWidth);
            float bottom = lastRow ? side(own != null ? own.lineType : -1, own != null ? own.fillWidth : 0,
                    t == null ? -1 : t.lineType, t == null ? 0 : t.fillWidth) : 0.0f;
            float right = lastCell ? side(own != null ? own.shadowType : -1, own != null ? own.textWidth : 0,
                    t == null ? -1 : t.shadowType, t == null ? 0 : t.textWidth) : 0.0f;
            Border b = cell.sheetViewModel != null ? cell.sheetViewModel : new Border();
            b.setWidths(top, left, bottom, right);
            b.setColors(colour(own != null ? own.mode : -1, own != null ? own.lineColor : null,
                    t == null ? -1 : index == 0 ? t.mode : t.titleType, t == null ? null : index == 0 ? t.lineColor : t.axisColor),
                    colour(own != null ? own.fillType : -1, own != null ? own.shadowColor : null,
                    t == null ? -1 : firstCell ? t.fillType : t.axisType, t == null ? null : firstCell ? t.shadowColor : t.legendColor),
                    colour(own != null ? own.lineType : -1, own != null ? own.fillColor : null, t == null ? -1 : t.lineType, t == null ? null : t.fillColor),
                    colour(own != null ? own.shadowType : -1, own != null ? own.textColor : null, t == null ? -1 : t.shadowType, t == null ? null : t.textColor));
            if (lr == 1) { // right to left: the sides mirrored, as FTView.createBorder swaps the table's
                b.setWidths(top, right, bottom, left);
                b.setColors(b.getColor(0), b.getColor(3), b.getColor(2), b.getColor(1));
            }
            cell.sheetViewModel = b;
        }
    }

    /**
     * Width of one side: the cell's own line when it has one (type not -1), else the table's; a type of -2 is no line
     * (a .docx "nil"/"none"), drawn at no width.
     */
    private static float side(int ownType, float ownWidth, int tableType, float tableWidth) {
        if (ownType != -1) {
            return ownType >= 0 ? ownWidth : 0.0f;
        }
        return tableType >= 0 ? tableWidth : 0.0f;
    }

    /** Colour of one side, taken from where side takes its width. */
    private static Color colour(int ownType, Color ownColor, int tableType, Color tableColor) {
        return ownType != -1 ? ownColor : tableType != -1 ? tableColor : null;
    }

    /**
     * After a shading change in start..end (every cell when whole): the cells' shading is read
     * again at the next paint, so their cached paint is dropped and the row is painted anew.
     */
    public void applyShading(SharedAttrLib lib, boolean whole, long start, long end, boolean lr) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (!(v instanceof TableRowView)) {
                continue;
            }
            TableElement model = ((TableRowView) v).getCellModel();
            if (whole || model == null || model.getStartOffset() <= end && model.getEndOffset() >= start) {
                ((TableRowView) v).dropShading();
            }
        }
        setModified(true);
    }

    /** Hands the cells' floating (wrapped) objects to the cells' object lists that are painted. */
    public void uploadWraps() {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof CellView) {
                CellView cell = (CellView) v;
                cell.setChildren(cell.getObjects());
            }
        }
    }
}
