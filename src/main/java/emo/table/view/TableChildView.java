package emo.table.view;

import android.graphics.Canvas;
import doc.model.api.Document2;
import emo.simpletext.control.TextControl;

import app.layout.table.view.LayoutNode;
import app.layout.table.view.TableView;
import app.table.model.TableElement;
import app.table.model.TableRow;

import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.commonkit.Border;
import emo.commonkit.border.BorderShape;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.BaseView;

import layout.view.FloatRectangle;
import layout.view.LayoutView;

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

    public float getRowMinHeight() {
        TableRow row = getRow();
        return row != null ? row.getMinHeight() : 0.0f;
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

    /** A struct change of the row's style: the row is laid out again. */
    public void setRowStyle(app.table.model.TableNode node) {
        invalidateTree(true);
        if (strategy != null) {
            strategy.addChange(4);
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

    /** Whether this row's own hidden flag is set (a proxy asks the row it mirrors). */
    protected boolean isDelegateHidden() {
        return isHidden();
    }

    /**
     * Places the cells side by side from the left inset, below the top margin, and takes the
     * height of the tallest one.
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
}
