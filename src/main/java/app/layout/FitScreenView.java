/*
 * Lays out and paints the document in a fit-screen mode: text is wrapped to the visible width
 * minus side margins and drawn magnified by a zoom scale. The zoom comes from a stored
 * FitScreenScale record kept as a percent. zoomScale and fitMargin are static, so every instance
 * shares them. Construction reads the zoom and margin, sets the page layout width, builds the
 * layout and places the origin; setZoomScale and refreshMargin end in resetCaret, which forces and
 * schedules a new layout. updateView later rebuilds when needed, resizes through updateLayoutSize
 * and performs any pending scroll to startView, while viewToModel, modelToView and paint convert
 * between screen pixels and layout units using originX, originY and zoomScale.
 */
package app.layout;

import android.graphics.Canvas;

import app.common.PaintOffset;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import layout.view.FloatRectangle;
import layout.view.LayoutListener;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import com.syrotro.ui.device.DeviceInfo2;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Color;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.syrotro.android.file.object.dao.FitScreenScale;
import com.syrotro.office.base.R;

import emo.commonkit.font.GraphicsContext;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.utils.UiUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.model.WPDocument;

import java.lang.ref.WeakReference;

import org.litepal.LitePal;

/**
 * @desc : 适屏视图
 */

public class FitScreenView extends LayoutContext implements LayoutListener {
    /**
     * Ratio of screen pixels to layout units, shared by all instances; the constructor replaces it
     * with the stored percent divided by 100, so 300 gives 3.0.
     */
    public static float zoomScale = 3f;
    /**
     * Horizontal margin in pixels, first read from the default dimension when the class loads,
     * which needs MainApp's instance at that point; the constructor and refreshMargin pick it
     * again by window mode.
     */
    public static int fitMargin = MainApp.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_margin_left_right);
    /**
     * Weak handle to the single view that paint skips; it does not keep that view reachable, and
     * once it is cleared or collected isBoundView sees null.
     */
    private WeakReference<LayoutView> viewRef;
    /**
     * One-shot flag: when set, the next setZoomScale moves the caret to the offset at the current
     * scroll top and then clears it.
     */
    private boolean pendingSync;
    /**
     * Child that paint starts from in both directions and that updateView scrolls to when
     * pendingScroll is set.
     */
    public LayoutView startView;
    public boolean pendingScroll;
    /**
     * Caret position saved by the constructor and by resetCaret; scrollToView with a non-null view
     * looks for this offset.
     */
    public long caretOffset;

    /**
     * A non-FitScreenView base always gives false. Otherwise it compares identity with the bound
     * view, so passing null matches when nothing is bound or the referent is gone.
     */
    public static synchronized boolean isBoundView(LayoutContext base, LayoutView view) {
        if (base instanceof FitScreenView) {
            LayoutView target = ((FitScreenView) base).viewRef != null ? ((FitScreenView) base).viewRef.get() : null;
            return target == view;
        }
        return false;
    }

    /**
     * A null view clears the binding, and bases of other types are ignored; both static methods
     * lock on the class.
     */
    public static synchronized void bindView(LayoutContext base, LayoutView view) {
        if (base instanceof FitScreenView) {
            ((FitScreenView) base).viewRef = view != null ? new WeakReference<>(view) : null;
        }
    }

    public FitScreenView(Document2 d, LayoutView c, int viewType) {
        super(d, c, viewType);
        new Polygon();
        try {
            // Zoom is kept in LitePal row 1; when that row is absent a record with zoom 300 is
            // created and saved, and the scale becomes 3.
            FitScreenScale fitScreenScale = LitePal.find(FitScreenScale.class, 1L);
            if (fitScreenScale == null) {
                fitScreenScale = new FitScreenScale();
                fitScreenScale.setZoom(300);
                fitScreenScale.save();
                zoomScale = 3;
            } else {
                zoomScale = fitScreenScale.getZoom() / 100f;
            }
            // Any exception from this point on is swallowed by the catch below, so initLayout and
            // setLocation run only when every earlier step succeeds.
            EWord doc = (EWord) getContainer();

            // Margin precedence: landscape windowed first, then a folded device, otherwise the
            // default dimension; refreshMargin repeats the same order.
            if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null && UiUtil.isLandscapeWindowed(MainApp.getInstance().getActivity())) {
                fitMargin = MainApp.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_device_land_margin_left_right);
            } else if (MainApp.getInstance() != null && DeviceInfo2.isFolded(MainApp.getInstance().getContext())) {
                fitMargin = MainApp.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_device_fold_margin_left_right);
            } else {
                fitMargin = MainApp.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_margin_left_right);
            }
            if (doc != null) {
                caretOffset = doc.getWordInfo().getPosition();
                Rectangle docRect = doc.getVisibleRect();
                PageLayout pl = (PageLayout) layout;
                // Layout width in layout units is the visible width minus both margins, divided by
                // the zoom; a 1080-pixel width with a 40-pixel margin at zoom 3 gives (1080 - 80)
                // / 3 ≈ 333.3.
                pl.viewWidth = ((float) docRect.width - 2 * fitMargin) / zoomScale;
            }
            initLayout();

            viewLevel = 2;
            // The origin is in pixels: fitMargin across and 25 down. updateLayoutSize adds the
            // same 25 back, divided by the zoom.
            setLocation(fitMargin, 25f);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean canRefreshLayout() {
        // forceLayout, set by resetCaret, keeps this false until it is cleared, even when the
        // layout is complete and enabled.
        return state.isLayoutComplete() && state.isLayoutEnabled() && !state.forceLayout;//forceLayout为false可刷新布局
    }

    /**
     * The height comes from the last usable child when the layout can refresh, and from the page
     * layout's contentHeight otherwise. The view, its parent and the host are then all sized from
     * that height and the host's visible rectangle.
     */
    public void updateLayoutSize() {
        //更新最新布局时的size
        if (canRefreshLayout()) {
            LayoutView view = this.getLastChild();
            // Walks back from the last child past hidden views. Meeting a visible view of zero
            // height stops the walk and switches to the child at the layout's lastEntry instead.
            while (view != null && ((view.getHeight() == 0 && !view.isHidden()) || view.isHidden())) {
                if (view.getHeight() == 0 && !view.isHidden()) {
                    view = children.getViewAt(((LayoutBase) layout).lastEntry);
                    break;
                }
                view = view.getPreView();
            }
            // When the first walk found nothing, a second walk skips every view that is hidden or
            // has zero height.
            if (view == null) {
                view = this.getLastChild();
                while (view != null && ((view.getHeight() == 0) || (view.isHidden()))) {
                    view = view.getPreView();
                }
            }
            if (view == null || view.isHidden()) {
                this.height = 0;
            } else {
                int viewType = this.viewType;
                // Type 68 takes the view's layout span on axis 1; other types ask BorderUtil for a
                // height using cursorIndex.
                if (viewType == 68) {
                    this.height = view.getY() + view.getLayoutSpan((byte) 1);
                } else {
                    int caretIndex = cursorIndex;
                    this.height = view.getY() + BorderUtil.getViewHeight(caretIndex, view);
                }
            }
        } else {
            this.height = ((PageLayout) layout).contentHeight;
        }
        SimpleTextView view1 = SelectionOps.resolveView((SimpleTextView) this.getContainer());
        if (view1 != null) {
            Rectangle visibleRect = view1.getVisibleRect();
            float viewWidth = visibleRect.width;
            float viewHeight = visibleRect.height;
            // realWidth is used as the height: the larger of the screen height in layout units and
            // the content height. A 2400-pixel screen at zoom 3 gives 800, so content 500 high
            // still fills the screen.
            float realWidth = Math.max(viewHeight / zoomScale, height);
            this.getParent().setSize(viewWidth, realWidth);
            this.setSize(viewWidth, realWidth);
            view1.resetSize(viewWidth, realWidth);
            EWord word = (EWord) view1;
            word.setNormalZoomX(zoomScale);

            // Text width never drops below minWidth; a 1080-pixel view at zoom 3 gives 360.
            word.setNormalTextWidth((int) Math.max(minWidth, viewWidth / zoomScale));
            // Adds the 25-pixel top origin in layout units; at zoom 3 that is 8 after the int
            // cast.
            word.setNormalTextHeight((int) realWidth + (int) (25f / zoomScale));
            word.setNormalViewY((int) ((PageLayout) layout).currentY);
        }

    }

    @Override
    public void updateView() {
        // A missing or disposing container clears dirty and stops. A component type other than 28
        // stops without touching dirty.
        SimpleTextView container = (SimpleTextView) this.getContainer();
        if ((container == null || container.isBeginDispose())) {
            dirty = false;
            return;
        }
        if (container != null && container.getComponentType() != 28) {
            return;
        }
        //增加读锁
        Document2 d = getDocument();
        // The read lock is taken before the try, and the finally releases it even when rebuild
        // throws, because exceptions here are swallowed.
        d.readLock();
        try {
            synchronized (this) {
                // A rebuild happens only while the view is dirty and the layout cannot refresh
                // yet; dirty is checked again because rebuild may clear it.
                if (dirty && !canRefreshLayout()) {
                    ((LayoutBase) this.layout).rebuild();
                    if (dirty) {
                        reset();
                        attachContainer(container);
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            d.readUnlock();
        }
        //判断是否需要刷新布局
        if (canRefreshLayout()) {
            layoutDirty = false;
            repaintRequested = true;
            if (viewType == 14 && layoutPending) {
                int caretIndex = cursorIndex;
                BorderUtil.layoutPage(this, caretIndex);
                layoutPending = false;
            } else {
                reset();
            }
        }
        // Scrolling waits until no forced layout is pending; the flag is cleared so the scroll and
        // the host refresh happen only once per request.
        if ((container != null) && (!state.forceLayout) && pendingScroll) {
            scrollToView(startView);
            pendingScroll = false;
            EWord word = (EWord) container;
            word.refresh();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event) {

    }

    @Override
    public boolean canPaint(LayoutView view) {
        // Returns false for every view.
        return false;
    }

    @Override
    public void paintBorder(Graphics2D g, LayoutView c, float x, float y, float offset) {

    }


    /**
     * With no view, the target is the child at the live caret position; with a view, it is that
     * view and the saved caretOffset. Only a PageContainerView with a cache object scrolls. The
     * scroll Y is the container's Y plus the Y of the first child whose range holds the offset,
     * both ends included, times the zoom: 120 layout units at zoom 3 scroll to 360 pixels. If no
     * child matches, only the container's Y is used, and X is always 0.
     */
    public void scrollToView(LayoutView view) {
        if (view == null) {
            EWord doc = (EWord) getContainer();
            if (doc != null) {
                long offset = doc.getWordInfo().getPosition();
                LayoutView ss = children.getViewAtOffset(offset, this.doc);
                float dd = ss.getY();
                if (ss instanceof PageContainerView) {
                    if (((PageContainerView) ss).getCacheObj() == null) {
                        return;
                    } else {
                        LayoutView textView = ss.getChildView();
                        while (textView != null) {
                            long startoffset = textView.getStartOffset(this.doc);
                            long endOffset = textView.getEndOffset(this.doc);
                            if (offset >= startoffset && offset <= endOffset) {
                                dd += textView.getY();
                                break;
                            }
                            textView = textView.getNextView();
                        }
                        doc.scrollTo(0, (int) (dd * zoomScale));
                    }
                }
            }
        } else {
            EWord doc = (EWord) getContainer();
            if (doc != null) {
                long offset = caretOffset;
                float dd = view.getY();
                if (view instanceof PageContainerView) {
                    if (((PageContainerView) view).getCacheObj() == null) {
                        return;
                    } else {
                        LayoutView textView = view.getChildView();
                        while (textView != null) {
                            long startoffset = textView.getStartOffset(this.doc);
                            long endOffset = textView.getEndOffset(this.doc);
                            if (offset >= startoffset && offset <= endOffset) {
                                dd += textView.getY();
                                break;
                            }
                            textView = textView.getNextView();
                        }

                        doc.scrollTo(0, (int) (dd * zoomScale));
                    }
                }
            }
        }

    }

    /**
     * Picks the margin in the same order as the constructor, moves the origin and then forces a
     * relayout through resetCaret.
     */
    public void refreshMargin() {
        if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null && UiUtil.isLandscapeWindowed(MainApp.getInstance().getActivity())) {
            fitMargin = MainApp.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_device_land_margin_left_right);
        } else if (MainApp.getInstance() != null && DeviceInfo2.isFolded(MainApp.getInstance().getContext())) {
            fitMargin = MainApp.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_device_fold_margin_left_right);
        } else {
            fitMargin = MainApp.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.yozo_ui_vivo_fit_screen_margin_left_right);
        }
        setLocation(fitMargin, 25f);
        resetCaret();
    }

    /**
     * Re-checks the container, snapshots the caret into caretOffset and resets the layout state
     * when the container is present. A layout is scheduled either way.
     */
    public void resetCaret() {
        state.forceLayout = true; //强制重新布局
        EWord doc = (EWord) getContainer();
        if (doc != null) {
            PageLayout layout = (PageLayout) this.layout;
            layout.checkContainer((SimpleTextView) getContainer());
            caretOffset = doc.getWordInfo().getPosition();
            layout.resetState();
        }
        scheduleLayout();
    }

    public void setPendingSync(boolean pend) {
        pendingSync = pend;
    }

    /**
     * The scroll top is mapped to an offset while the old layout is still in place. With
     * pendingSync the caret is moved there before resetCaret, so its caretOffset snapshot picks up
     * that offset.
     */
    public void setZoomScale(float zoom) {
        synchronized (this) {
            EWord doc = (EWord) getContainer();
            float scrollY = doc.getScrollY();
            long offset = offsetAtScrollY(scrollY);
            if (pendingSync) {
                pendingSync = false;
                doc.getWordInfo().setPosition(offset);
            }
            zoomScale = zoom;
            resetCaret();
        }
    }

    /**
     * Hit-tests x = 0 at the given Y; a failing lookup leaves the offset at 0. Area type 0 returns
     * the hit offset directly, and a null container returns 0.
     */
    public long offsetAtScrollY(float scrollY) {
        EWord container = (EWord) this.getContainer();
        if (container != null) {
            long offset = 0;
            boolean[] o = new boolean[1];
            o[0] = container.getCaret().isMarkedBack();
            try {
                offset = container.getUI().getOffsetAtXY(0, scrollY, o, false);
            } catch (Exception ex) {
            }
            long type = ElementFactory.getAreaType(offset);
            if (type == 0) {
                return offset;
            }

            //获取当前坐标的viewY
            LayoutView view = BorderUtil.findViewAt((SimpleTextView) container, 0 / container.getZoom(), scrollY / container.getZoom());
            if (view == null) return 0;//预防有误的极端情况
            // For this area type the result is the start of the view found at that Y.
            if (type == 1152921504606846976L) {
                return view.getStartOffset(container.getDocument());
            }
            // For these three area types the view's end offset is used, unless it lies past
            // CommentEditor's text end offset; then the view's start is returned. Any other type
            // falls through to 0.
            if (type == 2305843009213693952L ||
                    type == 4611686018427387904L || type == 3458764513820540928L) {
                long endOffset = view.getEndOffset(container.getDocument());
                long eTextOffset = CommentEditor.getTextEndOffset(container.getDocument(), 0);
                if (endOffset > eTextOffset) {
                    return view.getStartOffset(container.getDocument());
                }
                return endOffset;
            }
        }
        return 0;
    }

    @Override
    public void updateStructure(DocumentEvent evt) {

    }

    @Override
    public void onChildrenChanged(int index, LayoutView[] removed, LayoutView[] added) {
    }

    @Override
    public void onVisibilityChanged(boolean makeVisible) {

    }

    @Override
    public long viewToModel(float x, float y, boolean[] isTail, boolean isShiftPressed) {
        float zoom = zoomScale;
        // Converts screen coordinates to layout units in this view. The origin is in pixels, as in
        // modelToView and paint. For example, (308, 925) at scale 3 and origin (8, 25) gives (100, 300).
        x = (x - originX) / zoom;
        y = (y - originY) / zoom;
        // A point that hits no child maps to offset 0.
        LayoutView childView = BorderUtil.findChildAt(this, cursorIndex, x, y);
        if (childView == null) {
            return 0;
        }

        float childViewY = childView.getY();
        // Y is clamped into the child's vertical span, so a point just above or below it still
        // resolves inside that child.
        return childView.viewToModel(x, BorderUtil.clamp(childViewY, childViewY + childView.getHeight(), y),
                isTail, isShiftPressed);
    }

    @Override
    public void paintBackground(Graphics2D g, float x) {
    }

    @Override
    public FloatRectangle modelToView(long offset, boolean isTail, FloatRectangle r) {
        // A non-tail offset at or past the laid-out end returns r unchanged, as does an offset
        // with no view.
        if (!isTail && state.getLayoutEndOffset() <= offset) {
            return r;
        }
        LayoutView startView = getViewForOffset(offset, isTail);
        if (startView == null) {
            return r;
        }
        boolean isInView = startView.containPosition(offset, isTail);

        // An offset outside the view, or in a hidden view, is moved. Before the view it snaps to
        // the view's start; past its end, or at its end without tail bias, it advances to the next
        // visible view. The offset only changes after a hidden view is skipped, taking the start
        // of the view that follows it.
        if (!isInView || startView.isHidden()) {
            long startOffset = startView.getStartOffset(doc);
            long endOffset = startView.getEndOffset(doc);
            if (offset < startOffset) {
                offset = startOffset;
                isTail = false;
            } else if (offset > endOffset || (offset == endOffset && !isTail)) {
                startView = startView.getNextView();
                while (startView != null) {
                    if (!startView.isHidden()) {
                        break;
                    }
                    startView = startView.getNextView();
                    if (startView == null) {
                        break;
                    }
                    offset = startView.getStartOffset(doc);
                    isTail = false;
                }
            }
        }
        LayoutView child = BorderUtil.findLeafView(doc, offset, isTail, this);
        if (child == null) {
            return r;
        }

        // At the start of an area the tail bias is dropped, so the caret sits at the head of that
        // area.
        isTail = doc.getAreaStartOffset(offset) == offset ? false : isTail;
        if (child != null) {
            if (child.isHidden()) return r;
            FloatRectangle fr = child.modelToView(offset, isTail, r);
            if (fr == null) {
                // When the leaf gives no rectangle, a box at the origin with this view's width and
                // areaHeight is returned.
                return new FloatRectangle(originX, originY, width, areaHeight);
            }
            // Adds the pixel origin converted to layout units; origin (8, 25) at zoom 3 adds about
            // (2.67, 8.33).
            fr.x += originX / zoomScale;
            fr.y += originY / zoomScale;
            return fr;
        }
        return super.modelToView(offset, isTail, r);
    }

    @Override
    public void dispose() {
        // The superclass dispose runs only while a child view exists.
        LayoutView childView = this.getChildView();
        if (childView != null) {
            super.dispose();
        }
    }

    @Override
    public void close() {
        super.close();
        this.dispose();
    }

    @Override
    public void reset() {
        // Resetting only recomputes the size.
        updateLayoutSize();
    }

    @Override
    public void paint(Canvas canvas, GraphicsContext g2D, ScaleProvider scaleProvider, float x, float y, float zoom) {
        // Painting holds this monitor, which setZoomScale and the rebuild in updateView also hold.
        // The transform, a graphics snapshot and the color are saved first and restored at the
        // end.
        synchronized (this) {
            AffineTransform oraTransform = g2D.getTransform();
            g2D.translate(originX, originY);
            //做一个快照
            Object snapshot = GraphicsUtil.save(g2D);
            Color oraClr = g2D.getColor();

            Rectangle clipBounds = g2D.getClipBounds();
            // Moves the clip into this view's frame by the scroll position scaled by zoomScale.
            clipBounds.x -= x * zoomScale;
            clipBounds.y -= y * zoomScale;

            getChildView();
            LayoutView child = startView;

            // Track lines are drawn at x less the global PaintOffset.x.
            float trackX = x - PaintOffset.x;

            WPDocument p = (WPDocument) doc;
            int showTrack = p.getTracker().getMarkStyle();
            Color showColor = p.getTracker().getMarkColor();
            canvas.drawColor(Color.white.getRGB());
            //先绘制后面的page页面 向下绘制
            if (viewType == 16 || viewType == 68) {
                child = startView;
                while (child != null) {
                    if (!isBoundView(this, child)) {
                        if (child.isInPaintArea(0F, clipBounds.y / zoomScale, 100000, clipBounds.height / zoomScale) && !child.isHidden() && (!child.isInvalidate() || child.getType() == 4)) {
                            child.paint(canvas, g2D, scaleProvider, x, y, zoomScale);
                        }
                    }
                    child = child.getNextView();
                }
                //再绘制前方page页面，向上绘制
                child = startView;
                while (child != null) {
                    if (!isBoundView(this, child)) {
                        if (child.isInPaintArea(0F, clipBounds.y / zoomScale, 100000, clipBounds.height / zoomScale) && !child.isHidden() && (!child.isInvalidate() || child.getType() == 4)) {
                            child.paint(canvas, g2D, scaleProvider, x, y, zoomScale);
                            if (showTrack != 0) {
                                g2D.setColor(showColor);
                                ((PageContainerView) child).paintTrackLine(doc, g2D, trackX, y, zoomScale, showTrack);
                                g2D.setColor(oraClr);
                            }
                        }
                    }
                    child = child.getPreView();
                }
            }
            //还原快照
            GraphicsUtil.restore(g2D, snapshot);
            g2D.setTransform(oraTransform);
            g2D.setColor(oraClr);
        }
    }
}
