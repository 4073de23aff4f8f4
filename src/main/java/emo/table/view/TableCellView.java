/*
 * A table cell view that mirrors a TableRowView bound with bindTo, handing its position, size,
 * insets, border, type and floating objects to that row. Each paint call copies the row's flags,
 * base position, size and type into this view's cached fields, then clips to the cell and paints
 * the row's children, followed by the floating objects and the border. dispose releases the border
 * holders and the cached nested view and drops the row and strategy; close also detaches the cell
 * from the tree first. After dispose, paint returns at once because the row is null.
 */
package emo.table.view;

import android.graphics.Canvas;

import layout.view.FloatRectangle;
import layout.view.FloatingObject;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Rectangle;

import java.util.List;

public class TableCellView extends TableRowView {
    /**
     * The row this cell mirrors; most getters read from it, so it must be bound before use.
     */
    private TableRowView delegate;
    /** The view laid out for the cell's nested content while it is cached; dropped on dispose. */
    private LayoutView tableType;

    @Override
    public boolean isFirstCell() {
        // A cell with no follow node counts as first; otherwise it is first only when its parent
        // has no previous view.
        if (nextFollowNode == null) return true;
        return getParent().getPreView() == null;
    }

    @Override
    public boolean isSplit() {
        return delegate.isSplit();
    }

    public void bindTo(TableRowView view) {
        // Copies the row's strategy, cell model and type at bind time; a later rebind replaces all
        // three.
        delegate = view;
        strategy = view.getStrategy();
        viewModel = view.getCellModel();
        setLayoutType(view.getType1());
    }

    @Override
    public void clear() {
        super.clear();
        dispose();
    }

    @Override
    public synchronized void close() {
        setParent(null);
        setChildView(null);
        setPreView(null);
        setNextView(null);
        dispose();
    }

    @Override
    public synchronized void dispose() {
        ownerView = null;
        offsetX = 0;
        offsetY = 0;
        insetX = 0;
        insetY = 0;
        sheetViewModel = null;
        clipRegion = null;
        if (borderHolders != null) {
            for (int i = 0; i < borderHolders.length; i++) {
                if (borderHolders[i] != null) {
                    borderHolders[i].dispose();
                }
            }
            borderHolders = null;
        }
        if (tableType != null) {
            tableType.dispose();
            tableType = null;
        }
        cachedBounds = null;
        strategy = null;
        viewModel = null;
        nextFollowNode = null;
        preFollowNode = null;
        sheetViewModel = null;
        cachedObjects = null;
        delegate = null;
        cachedObject = null;
    }

    @Override
    public boolean isLastCell() {
        return getType1() == 36;
    }

    @Override
    protected void refreshDelegate() {
        delegate.refreshDelegate();
    }

    @Override
    public boolean equals(Object obj) {
        // A cell also compares equal to any object its row equals, so lookups match either the
        // cell or the row it mirrors.
        return super.equals(obj) || delegate.equals(obj);
    }

    @Override
    public Border getBorder() {
        return delegate.getBorder();
    }

    @Override
    public float getBottomInset() {
        return delegate.getBottomInset();
    }

    @Override
    public short getDirection() {
        return delegate.getDirection();
    }

    @Override
    public float getHeight() {
        return delegate.getHeight();
    }

    @Override
    public float getLayoutLocation(byte a) {
        return delegate.getLayoutLocation(a);
    }

    @Override
    public float getLayoutSpan(byte orientation) {
        return delegate.getLayoutSpan(orientation);
    }

    @Override
    public float getLeftInset() {
        return delegate.getLeftInset();
    }

    @Override
    public List<FloatingObject> getObjects() {
        return delegate.getObjects();
    }

    @Override
    public float getRightInset() {
        return delegate.getRightInset();
    }

    @Override
    public float getTopInset() {
        return delegate.getTopInset();
    }

    @Override
    public int getType() {
        return delegate.getType();
    }

    @Override
    public int getType1() {
        return delegate.getType1();
    }

    @Override
    public float getWidth() {
        return delegate.getWidth();
    }


    @Override
    public float getX() {
        return delegate.getX();
    }

    @Override
    public float getY() {
        return delegate.getY();
    }

    @Override
    public synchronized void paint(Canvas c, GraphicsContext g, ScaleProvider provider, float x, float y, float zoom) {
        // Stops if the cell was disposed, never bound, or its strategy or row has been disposed.
        if (delegate == null || strategy == null || strategy.isDispose()) return;
        if (getRoot() == null || delegate.isDispose()) return;
        sheetViewModel = getBorder();
        setFlags(delegate.getFlags());
        baseX = delegate.baseX;
        baseY = delegate.baseY;
        cachedHeight = delegate.getHeight();
        cachedWidth = delegate.getWidth();
        cachedType = delegate.getType1();
        g.getCanvas().save();
        Rectangle rectang = g.getClipBounds();
        Rectangle rect1 = new Rectangle(rectang);
        float clipW = rect1.width;
        float clipH = rect1.height;
        Color c0 = g.getColor();
        float ox = x + getX();
        float oy = y + getY();
        // For type 32 only the border is painted, and the canvas is restored before returning.
        if (getType1() == 32) {
            if (sheetViewModel != null) {
                paintBorder(g, ox, oy, cachedWidth, cachedHeight, zoom, rectang);
            }
            g.getCanvas().restore();
            return;
        }
        boolean islast = getType1() == 36;
        // clip area relative to this cell, in unzoomed units
        float cx = (rect1.x - ox * zoom) / zoom;
        float cy = (rect1.y - oy * zoom) / zoom;
        float cw = clipW / zoom;
        float ch = clipH / zoom;
        FloatRectangle rect = getClipRect(ox, oy, cachedWidth, cachedHeight, zoom);
        // The last cell's clip is a strip 12 units wide at the cell's x (at zoom 2 and ox 10: x
        // 20, width 24), stretched by one pixel up and two down when the parent's margins are at
        // most 1.
        if (islast) {
            rect.x = ox * zoom;
            rect.width = 12 * zoom;
            TableChildView parent = getParent();
            if (parent != null) {
                if (parent.getTopMargin() <= 1) rect.y = (int) rect.y - 1;
                if (parent.getBottomMargin() <= 1) rect.height = (int) rect.height + 2;
            }
        } else if (g.isPaintShading()) {
            delegate.paintShading(c, g, ox, oy, getWidth(), getHeight(), zoom);
        }
        if (g.isPrintTable()) {
            // When printing, the clip starts at y 0 and keeps its bottom edge: y 30 and height 50
            // become y 0 and height 80.
            int dy = (int) rect.y;
            rect.y = 0;
            rect.height += dy;
        } else {
            // Without a dashed frame and with no top border width, the clip moves up one pixel.
            if (!g.isShowDashedFrame() && sheetViewModel != null && sheetViewModel.getTopWidth() <= 0) {
                rect.y -= 1;
            }
        }
        g.clipRect((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
        rect.dispose();
        // A row of type 37 paints itself, from the caller's origin rather than the cell-shifted
        // one.
        if (delegate.getType1() == 37) {
            delegate.paint(c, g, provider, x, y, zoom);
        } else {
            short direction = getDirection();
            LayoutView v = delegate.getChildView();
            // Direction 0 or 1 tests children against the clip's horizontal range; other
            // directions test against its vertical range. A negative size is replaced by 0.1 so
            // the area test still gets a positive extent.
            boolean isH = direction == 0 || direction == 1;
            while (v != null) {
                if (isH) {
                    float h = v.getHeight() < 0 ? 0.1F : v.getHeight();
                    if (v.isInPaintArea(cx, v.getY(), cw, h)) {
                        v.paint(c, g, provider, ox, oy, zoom);
                    }
                } else {
                    float w = v.getWidth() < 0 ? 0.1F : v.getWidth();
                    if (v.isInPaintArea(v.getX(), cy, w, ch)) {
                        v.paint(c, g, provider, ox, oy, zoom);
                    }
                }
                v = v.getNextView();
            }
        }
        g.getCanvas().restore();
        // Floating objects and the border are painted after the content clip is restored, with the
        // clip reset to the original bounds, so they can extend beyond the cell's clip.
        if (!islast) {
            Object old = GraphicsUtil.save(g);
            cachedObjects = getObjects();
            if (cachedObjects != null) {
                paintObjects(c, g, cachedObjects, provider, zoom, ox, oy);
            }
            if (sheetViewModel != null) {
                GraphicsUtil.setClip(g, rectang);
                paintBorder(g, ox, oy, cachedWidth, cachedHeight, zoom, rectang);
            }
            GraphicsUtil.restore(g, old);
        }
        g.setColor(c0);
    }
}
