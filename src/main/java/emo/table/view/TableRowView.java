package emo.table.view;

import android.graphics.Canvas;

import app.layout.PageViewFactory;
import app.layout.table.view.LayoutNode;
import app.layout.table.view.TableView;
import app.table.model.TableElement;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.commonkit.Border;
import emo.commonkit.border.BorderHolder;
import emo.commonkit.border.BorderShape;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.BaseView;

import layout.view.FloatRectangle;
import layout.view.FloatingObject;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cell views of a table row (TableChildView): a cell holds the cell's paragraph views
 * as children, paints its shading, objects and border, and is one node of the follow chain (a cell
 * split over two pages continues in the cell at the same place of the row's next fragment).
 * TableCellView stands in for a cell shown again and reads geometry and type from the cell it
 * mirrors.
 */
public class TableRowView extends BaseView implements LayoutNode {
    /** Cell views have layout type 29; rows (TableChildView) 28. */
    public static final int CELL_TYPE = 29;

    /** The view this cell was laid out for, or null. */
    protected LayoutView ownerView;
    protected float offsetX;
    protected float offsetY;
    protected float insetX;
    protected float insetY;
    /** The cell's border, or null. */
    protected Border sheetViewModel;
    protected FloatRectangle clipRegion;
    /** The border holders of the cell's sides, or null. */
    protected BorderHolder[] borderHolders;
    protected FloatRectangle cachedBounds;
    /** The floating objects last painted in the cell, or null. */
    protected List<FloatingObject> cachedObjects;
    protected Object cachedObject;
    /** Size and layout type last painted with (a TableCellView copies its delegate's). */
    protected float cachedWidth;
    protected float cachedHeight;
    protected int cachedType;
    /** The cell's origin in the table. */
    protected float baseX;
    protected float baseY;
    protected TableViewStrategy strategy;
    /** The model cell. */
    protected TableElement viewModel;
    protected LayoutNode nextFollowNode;
    protected LayoutNode preFollowNode;
    private int layoutType = CELL_TYPE;
    private int flags;
    private boolean needLink = true;
    private boolean needLay;
    private boolean lagPaint;
    private BorderShape borderSpec;

    // ---- model, type, flags

    public TableElement getCellModel() {
        return viewModel;
    }

    @Override
    public TableElement getViewModel() {
        return viewModel;
    }

    @Override
    public TableViewStrategy getStrategy() {
        return strategy;
    }

    @Override
    public TableView getTableView() {
        TableChildView row = getParent();
        return row != null ? row.getTableView() : null;
    }

    /** The row this cell belongs to. */
    @Override
    public TableChildView getParent() {
        LayoutView p = super.getParent();
        return p instanceof TableChildView ? (TableChildView) p : null;
    }

    public boolean isDispose() {
        return strategy == null;
    }

    /**
     * Whether the cell's painting may pass its own area (the selection highlight then keeps the
     * caller's clip). A cell's paint (TableCellView.paint) always clips to the cell's area, so no
     * cell turns the clip off.
     */
    public boolean isClipDisabled() {
        return false;
    }

    @Override
    public int getType() {
        return CELL_TYPE;
    }

    @Override
    public int getType1() {
        return layoutType;
    }

    public void setLayoutType(int type) {
        layoutType = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The index of this cell in its row. */
    @Override
    public int getOffset() {
        int i = 0;
        for (LayoutView v = getPreView(); v != null; v = v.getPreView()) {
            i++;
        }
        return i;
    }

    public boolean isFirstCell() {
        return getPreView() == null;
    }

    /** Space between the cell's left edge and its text: the table's left cell padding. */
    public float getLeftMargin() {
        return strategy != null ? strategy.getLeftSpan() : 0.0F;
    }

    /** Space between the cell's text and its right edge: the table's right cell padding. */
    public float getRightMargin() {
        return strategy != null ? strategy.getRightSpan() : 0.0F;
    }

    /** A view that stands for the end of its row rather than for a cell: it has no model cell. */
    public boolean isEndMarker() {
        return viewModel == null;
    }

    public boolean isLastCell() {
        return getNextView() == null;
    }

    /** A cell whose content goes on in a follow node. */
    public boolean isSplit() {
        return nextFollowNode != null;
    }

    @Override
    public float getContentHeight() {
        return getHeight() - getTopInset() - getBottomInset();
    }

    @Override
    public int getCacheSize() {
        return getChildCount();
    }

    /** Takes this cell's current size and type as the ones painted with. */
    protected void refreshDelegate() {
        cachedWidth = getWidth();
        cachedHeight = getHeight();
        cachedType = getType1();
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

    @Override
    public void setNextFollow(LayoutNode next) {
        nextFollowNode = next;
        if (next instanceof TableRowView) {
            ((TableRowView) next).preFollowNode = this;
        }
    }

    public void setNeedLink(boolean needLink) {
        this.needLink = needLink;
    }

    /**
     * Links this cell (of row's next fragment) as the continuation of previous, the cell at the
     * same place in the fragment before. Returns the cell after previous, which the next cell of
     * this row links to, or null when previous is the last one. With relayout this cell is
     * marked for layout.
     */
    public LayoutNode linkFollow(TableChildView row, LayoutView previous, boolean relayout) {
        if (!(previous instanceof LayoutNode)) {
            return null;
        }
        if (needLink) {
            ((LayoutNode) previous).setNextFollow(this);
            preFollowNode = (LayoutNode) previous;
        }
        if (relayout) {
            needLay = true;
        }
        LayoutView next = previous.getNextView();
        return next instanceof LayoutNode ? (LayoutNode) next : null;
    }

    @Override
    public void deleteNextFrag() {
        LayoutNode next = nextFollowNode;
        nextFollowNode = null;
        if (next instanceof TableRowView) {
            ((TableRowView) next).preFollowNode = null;
        }
        setNextFrag(null);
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

    @Override
    public void setInvalidate(boolean invalid, boolean nextInvalid) {
        setInvalidate(invalid);
        if (nextInvalid && nextFollowNode != null) {
            nextFollowNode.setInvalidate(invalid, true);
        }
    }

    @Override
    public void invalidateTree(boolean invalid) {
        setInvalidate(invalid);
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof LayoutNode && !(v instanceof FTView)) { // a nested table's invalidateTree goes up to its cell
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

    @Override
    public void setBorder(BorderShape border) {
        borderSpec = border;
    }

    /** The cell's border (sheetViewModel); a TableCellView paints its delegate's. */
    @Override
    public Border getBorder() {
        return sheetViewModel;
    }

    @Override
    public boolean contains(LayoutView view) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    // ---- painting

    /** The floating objects among the cell's children, or null when there are none. */
    public List<FloatingObject> getObjects() {
        List<FloatingObject> list = null;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof FloatingObject) {
                if (list == null) {
                    list = new ArrayList<FloatingObject>();
                }
                list.add((FloatingObject) v);
            }
        }
        return list;
    }

    /** The cell's area (x, y, w, h in page units) in pixels, from the pool (dispose it). */
    protected FloatRectangle getClipRect(float x, float y, float w, float h, float zoom) {
        FloatRectangle r = PageViewFactory.obtainRectangle();
        r.setBounds(x * zoom, y * zoom, w * zoom, h * zoom);
        return r;
    }

    /** Drops the cell's cached shading paint (a shading change: it is read again). */
    protected void dropShading() {
        shading = null;
    }

    /** Fills the cell's shading over (x, y, w, h). */
    protected void paintShading(Canvas c, GraphicsContext g, float x, float y, float w, float h, float zoom) {
        Paint shading = getShading();
        if (shading == null) {
            return;
        }
        g.setPaint(shading);
        g.fillRect((int) (x * zoom), (int) (y * zoom), (int) (w * zoom), (int) (h * zoom));
    }

    /** Paints objects with their origin at the cell's (x, y). */
    protected void paintObjects(Canvas c, GraphicsContext g, List<FloatingObject> objects, ScaleProvider provider,
            float zoom, float x, float y) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        c.save();
        c.translate(x * zoom, y * zoom);
        for (FloatingObject o : objects) {
            o.paint(strategy != null ? strategy.getTableController() : null, c, g, provider, zoom);
        }
        c.restore();
    }

    /**
     * Draws the sides of the cell's border (sheetViewModel) whose widths are above zero, each in its
     * colour, inside the cell's area (x, y, w, h), clipped to clip.
     */
    protected void paintBorder(GraphicsContext g, float x, float y, float w, float h, float zoom, Rectangle clip) {
        Border b = sheetViewModel;
        if (b == null) {
            return;
        }
        Color c0 = g.getColor();
        int px = (int) (x * zoom);
        int py = (int) (y * zoom);
        int pw = (int) (w * zoom);
        int ph = (int) (h * zoom);
        int top = (int) Math.ceil(b.getTopWidth() * zoom);
        int left = (int) Math.ceil(b.getLeftWidth() * zoom);
        int bottom = (int) Math.ceil(b.getBottomWidth() * zoom);
        int right = (int) Math.ceil(b.getRightWidth() * zoom);
        if (top > 0) {
            g.setColor(b.getColor(0));
            fill(g, clip, px, py, pw, top);
        }
        if (bottom > 0) {
            g.setColor(b.getColor(2));
            fill(g, clip, px, py + ph - bottom, pw, bottom);
        }
        if (left > 0) {
            g.setColor(b.getColor(1));
            fill(g, clip, px, py, left, ph);
        }
        if (right > 0) {
            g.setColor(b.getColor(3));
            fill(g, clip, px + pw - right, py, right, ph);
        }
        g.setColor(c0);
    }

    private static void fill(GraphicsContext g, Rectangle clip, int x, int y, int w, int h) {
        Rectangle r = new Rectangle(x, y, w, h);
        if (clip != null) {
            r = r.intersection(clip);
        }
        if (!r.isEmpty()) {
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }

    /** Drops the cell's links and model. */
    @Override
    public void clear() {
        nextFollowNode = null;
        preFollowNode = null;
        strategy = null;
        viewModel = null;
        cachedObjects = null;
        cachedObject = null;
    }
}
