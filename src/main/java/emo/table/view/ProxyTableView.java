/*
 * A view that stands in for another table child view (the delegate), handing most size, inset,
 * border, element and offset queries to it while keeping its own location, parent, layout flags
 * and child list. setDelegate caches the delegate's strategy and row model. rebuildChildren fills
 * the child list with one TableCellView bound to each child of the delegate, then can link the
 * proxy after a reference view through linkAfter. Most methods dereference delegate, so it must be
 * set (the two-argument path through the TableChildView constructor does so) and stays unusable
 * after clear() drops it.
 */
package emo.table.view;

import android.graphics.Canvas;
import android.view.View;

import app.layout.PageViewFactory;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatBounds;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import app.table.model.TableElement;
import app.layout.table.view.LayoutNode;
import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

public class ProxyTableView extends TableChildView implements LayoutNode {
    private byte layoutFlags;
    /**
     * The view whose size, border and content this proxy reports; set by setDelegate and nulled by
     * clear().
     */
    TableChildView delegate;

    public ProxyTableView(int rows) {
        super(rows);
    }

    public ProxyTableView(TableChildView lv) {
        super(lv.getChildCount());
        setDelegate(lv);
    }

    @Override
    public boolean isLastInRow() {
        return delegate.isLastInRow();
    }

    @Override
    protected TableChildView linkAfter(TableChildView lv) {
        setModified(true);
        setNextFollow(null);
        setNextView(lv);
        if (lv != null) {
            lv.setFirstFragment(false);
            lv.setPreView(this);
            lv.setNextView(null);
            lv.setParent(getParent());
            lv.setNextFollow(null);
            TableRowView cc = (TableRowView) lv.getChildView();
            LayoutView v = getChildView();
            while (cc != null && cc.getType1() != 36) {
                LayoutNode tem = cc.linkFollow(this, v, false);
                if (tem != null) {
                    v = tem;
                }
                cc.setNeedLink(false);
                cc = (TableRowView) cc.getNextView();
            }
            lv.setModified(true);
        }
        return lv;
    }

    @Override
    public float getBottomMargin() {
        return delegate.getBottomMargin();
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    protected void updateLayout() {
        delegate.updateLayout();
    }

    @Override
    public void clear() {
        // Clears every row in this proxy's child chain before dropping its own references, so the
        // rows release their state while they are still reachable.
        TableRowView tableRow = (TableRowView) getChildView();
        while (tableRow != null) {
            tableRow.clear();
            tableRow = (TableRowView) tableRow.getNextView();
        }
        setParent(null);
        ownerView = null;
        offsetX = 0;
        offsetY = 0;
        insetX = 0;
        insetY = 0;
        sheetViewModel = null;
        clipRegion = null;
        nextFollowNode = null;
        preFollowNode = null;
        strategy = null;
        preFollowNode = null;
        viewModel = null;
        delegate = null;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public boolean containPosition(long position, boolean a) {
        return super.containPosition(position, a);
    }

    @Override
    public boolean contains(float x, float y) {
        return delegate.contains(x, y);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void setLayoutFlags(byte value) {
        layoutFlags = value;
    }

    @Override
    public float getAdjustPosition() {
        return 0;
    }

    @Override
    public Border getBorder() {
        return delegate.getBorder();
    }

    @Override
    public float getBorderSize(byte orientation) {
        return delegate.getBorderSize(orientation);
    }

    @Override
    public float getBottomInset() {
        return delegate.getBottomInset();
    }

    @Override
    public FloatBounds getBounds() {
        return this;
    }

    @Override
    public View getContainer() {
        return super.getContainer();
    }

    @Override
    public float getContentHeight() {
        return 0;
    }

    @Override
    public short getDirection() {
        return delegate.getDirection();
    }

    @Override
    public Document2 getDocument() {
        return super.getDocument();
    }

    @Override
    public long getElemEnd(Document2 document) {
        return delegate.getElemEnd(document);
    }

    @Override
    public long getElemStart(Document2 document) {
        return delegate.getElemStart(document);
    }

    @Override
    public Element2 getElement() {
        return delegate.getElement();
    }

    @Override
    public long getEndOffset(Document2 document) {
        return delegate.getEndOffset(document);
    }

    @Override
    public float getHeight() {
        if (isDispose()) {
            return 0;
        }
        float h = delegate.getHeight();
        // Only the last fragment of the delegate chain is shortened; a fragment followed by
        // another reports the delegate's full height.
        if (delegate.getNextView() != null) {
            return h;
        }
        // Example: delegate height 100 and spacing 4 gives 98 (half the spacing removed); with
        // spacing 0 and bottom margin 5 the result is 95.
        float onew = strategy.getSpacing();
        if (onew > 0) {
            return h - onew / 2.0f;
        }
        return h - delegate.getBottomMargin();
    }

    @Override
    public float getLayoutLocation(byte a) {
        return super.getLayoutLocation(a);
    }

    @Override
    public float getLayoutSpan(byte orientation) {
        return super.getLayoutSpan(orientation);
    }

    @Override
    public float getLeftInset() {
        return delegate.getLeftInset();
    }

    @Override
    public LayoutNode getNextFollow() {
        return null;
    }

    @Override
    public int getOffset() {
        return -1;
    }

    @Override
    public LayoutView getParent() {
        return super.getParent();
    }

    @Override
    public LayoutNode getPreFollow() {
        return null;
    }

    @Override
    public float getRightInset() {
        return delegate.getRightInset();
    }

    @Override
    public LayoutRoot getRoot() {
        return super.getRoot();
    }

    @Override
    public Paint getShading() {
        return delegate.getShading();
    }

    @Override
    public long getStartOffset(Document2 document) {
        return delegate.getStartOffset(document);
    }

    @Override
    public float getTopInset() {
        return delegate.getTopInset();
    }

    @Override
    public int getType() {
        return 28;
    }

    @Override
    public int getType1() {
        return 31;
    }

    @Override
    public FloatRectangle getViewBounds(FloatRectangle rc) {
        if (rc == null) {
            return new FloatRectangle(originX, originY, getWidth(), getHeight());
        }
        rc.setBounds(originX, originY, getWidth(), getHeight());
        return rc;
    }

    @Override
    public TableElement getViewModel() {
        return viewModel;
    }

    @Override
    public float getWidth() {
        return delegate.getWidth();
    }

    @Override
    public boolean isFrag() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        return true;
    }

    @Override
    public boolean isInvalidate() {
        return false;
    }

    @Override
    public boolean isMasterView() {
        return false;
    }

    @Override
    public FloatRectangle modelToView(long offset, FloatRectangle rect, boolean before, FloatRectangle rc) {
        return delegate.modelToView(offset, rect, before, rc);
    }

    @Override
    public FloatRectangle modelToView(long offset, boolean before, FloatRectangle rect) {
        return delegate.modelToView(offset, before, rect);
    }

    @Override
    public void paint(Canvas c, GraphicsContext g, ScaleProvider provider, float x, float y, float zoom) {
        // Nothing is painted without a delegate or once the cached strategy is disposed.
        if (delegate == null || strategy.isDispose()) {
            return;
        }
        g.getCanvas().save();
        Rectangle rectang = g.getClipBounds();
        Color c0 = g.getColor();
        FTView ftView = getTableView();
        // The origin is shifted by this proxy's position and top inset, so children paint below
        // the inset in the proxy's own coordinates.
        x += getX();
        y = y + getY() + getTopInset();
        if (ftView.getStrategy().isPaintBackground()) {
            paintBackground(c, g, x, y, ftView, zoom, rectang, false);
        }
        FloatRectangle rect = PageViewFactory.obtainRectangle();
        LayoutView v = getChildView();
        // Each child paints itself from the shifted origin; the canvas state and the colour are
        // restored afterwards so later painting is unaffected.
        while (v != null) {
            rect.setBounds((x + v.getX()) * zoom - 1, (y + v.getY()) * zoom, v.getWidth() * zoom + 2, v.getHeight() * zoom);
            v.paint(c, g, provider, x, y, zoom);
            v = v.getNextView();
        }
        rect.dispose();
        g.getCanvas().restore();
        g.setColor(c0);
    }

    @Override
    public void setBorder(Border tableHolder) {
        // The border is kept in sheetViewModel rather than passed to the delegate; getBorder still
        // reports the delegate's border.
        sheetViewModel = tableHolder;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setLocation(x, y);
    }

    @Override
    public void setHeight(float height) {
        // Size changes go to the delegate, so they affect every view sharing it.
        delegate.setHeight(height);
    }

    @Override
    public void setHidden(boolean hide) {
        super.setHidden(hide);
    }

    @Override
    public void setInvalidate(boolean invalidate) {
    }

    @Override
    public void setInvalidate(boolean invalidate, boolean deep) {
    }

    @Override
    public void setLocation(float x, float y) {
        super.setLocation(x, y);
    }

    @Override
    public void setSize(float width, float height) {

    }

    @Override
    public void setWidth(float width) {
        delegate.setWidth(width);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    @Override
    public TableViewStrategy getStrategy() {
        return delegate.getStrategy();
    }

    @Override
    public long viewToModel(float x, float y, boolean[] bAfter, boolean b) {
        return -1;
    }

    @Override
    protected boolean isDelegateHidden() {
        return delegate.isHidden();
    }

    /**
     * Binds a new cell to each child of the delegate, by index, and appends it to this proxy's
     * child list. If ref is given, this proxy is then linked after it so rows follow ref's rows.
     * Marks the proxy modified so later layout sees the new children.
     */
    public void rebuildChildren(TableChildView ref) {
        int count = delegate.getChildCount();
        getChildView();
        for (int i = 0; i < count; i++) {
            TableCellView tcl = null;
            if (i < 0) {
                tcl = (TableCellView) getChildViewAt(i);
            }
            if (tcl == null) {
                tcl = new TableCellView();
            }
            tcl.bindTo((TableRowView) delegate.getChildViewAt(i));
            appendChild(tcl);
        }
        if (ref != null) {
            ref.linkAfter(this);
        }
        setModified(true);
    }

    public TableChildView getDelegate() {
        return delegate;
    }

    @Override
    public FTView getTableView() {
        return (FTView) getParent();
    }

    public void setDelegate(TableChildView delegate) {
        // Caches the strategy and row model at the time of the call; getHeight and paint use this
        // cached strategy.
        strategy = delegate.getStrategy();
        this.delegate = delegate;
        this.viewModel = delegate.getRow();
    }
}
