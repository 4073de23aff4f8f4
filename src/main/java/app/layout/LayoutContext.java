package app.layout;

import android.view.View;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;

import java.util.HashMap;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutEvent;
import emo.wp.model.WPStyleManager;
import layout.view.ErrorPainter;
import layout.view.FloatRectangle;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.Painter;
import layout.view.ViewSequence;

/**
 * Root of the single-column views of a text document: the outline view (type 14), the normal
 * view (type 16) and, through {@link FitScreenView}, the phone reading view (type 68).
 * <p>
 * The root hangs under the text view's container view. It holds one view per body paragraph
 * (a paragraph view, or a table view for a table), both as its children and in
 * {@link #children}, and hands their layout to its layout helper ({@link #layout}: a
 * {@link PageLayout} for the reading view, a {@link ParagraphIndentView} for the others), which
 * places them one under the other. {@link #state} is the layout's walk over the paragraph views.
 */
public class LayoutContext extends BaseView implements LayoutRoot, LayoutListener, Painter {

    /** The document shown. */
    protected Document2 doc;
    /** Body paragraph views in document order. */
    public ViewSequence children;
    /** The layout's walk over {@link #children}. */
    public FlowState state;
    /** Lays the paragraph views out. */
    public LayoutHelper layout;
    /** Paragraph indexes of offsets. */
    public ViewIndex colorUtil;
    /** Views found for offsets since the last layout reset. */
    public final HashMap<Long, LayoutView> cache = new HashMap<>();
    /** Root type: 14 outline, 16 normal, 68 phone reading view. */
    protected int viewType;
    /** The paragraph views must be built again before the next layout. */
    protected boolean dirty;
    /** Last line of a view counted in its height (-1: all lines). */
    protected int cursorIndex = -1;
    /** Layout stopped before the end of the document: more to lay out. */
    protected boolean layoutPending;
    /** A layout pass is wanted. */
    protected boolean layoutDirty;
    /** The container should be painted again. */
    protected boolean repaintRequested;
    /** Narrowest text width, in layout units. */
    protected float minWidth = 1.0F;
    /** Height of the laid-out views. */
    protected float areaHeight;
    /** Nesting level of the root among the views of the container. */
    protected int viewLevel = 1;
    /** Text flows right to left. */
    public boolean rtl;
    /** The text is fitted to the window width (the reading view). */
    public boolean fitMode;

    private boolean layoutStarted;
    private int revision;
    private DocumentEvent lastEvent;

    public LayoutContext(Document2 d, LayoutView container, int viewType) {
        super();
        this.doc = d;
        this.viewType = viewType;
        this.fitMode = viewType == 68;
        setParent(container);
        children = new ViewHost();
        state = new FlowState();
        colorUtil = new ViewIndex();
        layout = viewType == 68 ? new PageLayout() : new ParagraphIndentView();
        buildViews();
    }

    /** One view per body paragraph, appended as children and to {@link #children}. */
    protected void buildViews() {
        Document2 d = getDocument();
        if (d == null) {
            return;
        }
        WPStyleManager sm = (WPStyleManager) d.getAttributeStyleManager();
        int start = ElementFactory.getParagraphBase(d, 0L);
        int end = ElementFactory.getLastIndex(d, 0L);
        for (; start < end; start++) {
            Element2 para = d.getElement(start, 0);
            if (para == null) {
                continue;
            }
            LayoutView view = PageViewFactory.createParagraphView(sm, para, d);
            appendChild(view);
            children.addView(view);
            view.setInvalidate(true);
        }
        state.dirty = true;
    }

    /** Drops the paragraph views and builds them again from the document. */
    public void rebuildViews() {
        LayoutView v = getChildView();
        while (v != null) {
            LayoutView next = v.getNextView();
            deleteChild(v, false);
            v = next;
        }
        children.clearAll();
        cache.clear();
        buildViews();
        dirty = false;
    }

    /** Binds the layout helper to this root and lays out from the caret. */
    public void initLayout() {
        layoutStarted = true;
        SimpleTextView container = getContainer() instanceof SimpleTextView ? (SimpleTextView) getContainer() : null;
        layout.checkContainer(container);
        Document2 d = getDocument();
        long start = 0L;
        if (container != null && container.getCaret() != null) {
            start = container.getCaret().getDotOffset();
        }
        long end = d != null ? d.getAreaEndOffset(0L) : 0L;
        if (layout instanceof LayoutBase) {
            LayoutBase base = (LayoutBase) layout;
            base.layoutFragment(0.0F, 0.0F, getWidth(), getHeight(), start, end, this);
            base.refreshLayout();
        }
        scheduleLayout();
    }

    /** Lays the views out again; a zoom change also asks the layout to measure the container. */
    public void relayout(boolean zoomChanged) {
        if (!layoutStarted) {
            initLayout();
            return;
        }
        if (zoomChanged) {
            layout.checkContainer(getContainer() instanceof SimpleTextView ? (SimpleTextView) getContainer() : null);
        }
        resetLayout();
        ((LayoutBase) layout).refreshLayout();
        scheduleLayout();
    }

    @Override
    public void relayout() {
        relayout(false);
    }

    /**
     * The reading view's next layout pass, on the container's thread as the page root's refresh
     * task runs its passes: a new layout from the caret when one is forced (FitScreenView.resetCaret),
     * else the next views below and above the caret's paragraph; then the root is brought up to date.
     */
    private final Runnable nextPass = new Runnable() {
        @Override
        public void run() {
            if (!hasPass()) {
                return;
            }
            if (state.forceLayout) {
                resetLayout();
            }
            ((LayoutBase) layout).refreshLayout();
            updateView();
            scheduleLayout();
        }
    };

    /** Posts the reading view's next pass (see hasPass). */
    protected void scheduleLayout() {
        if (hasPass()) {
            getContainer().removeCallbacks(nextPass);
            getContainer().post(nextPass);
        }
    }

    /** The reading view is shown and a layout is forced or views are left to lay out. */
    private boolean hasPass() {
        View c = getContainer();
        return fitMode && c instanceof SimpleTextView && ((SimpleTextView) c).isFitScreenView()
                && (state.forceLayout || layoutPending || ((PageLayout) layout).currentView != null);
    }

    /** Restarts the layout: every view is laid out again from the caret's paragraph. */
    public void resetLayout() {
        cache.clear();
        state.reset();
        layoutDirty = true;
    }

    /** Whether a point of the container (in pixels) falls on the laid-out views. */
    public boolean containsPoint(Point p) {
        View c = getContainer();
        float zoom = c instanceof SimpleTextView ? ((SimpleTextView) c).getZoom() : 1.0F;
        if (zoom <= 0.0F) {
            zoom = 1.0F;
        }
        return contains(p.x / zoom, p.y / zoom);
    }

    /** Takes the container's size for the next layout. */
    public void attachContainer(SimpleTextView container) {
        layout.checkContainer(container);
        layoutDirty = true;
    }

    /** The paragraph view holding the offset (the one ending there when isTail). */
    public LayoutView getViewForOffset(long offset, boolean isTail) {
        Document2 d = getDocument();
        if (d == null) {
            return null;
        }
        long key = isTail && offset > 0 ? offset - 1 : offset;
        LayoutView v = cache.get(key);
        if (v == null) {
            v = children.getViewAtOffset(key, d);
            if (v != null) {
                cache.put(key, v);
            }
        }
        return v;
    }

    /** The layout has reached the end and may be shown as it is. */
    public boolean canRefreshLayout() {
        return state.isLayoutComplete() && state.isLayoutEnabled();
    }

    /** Brings the views up to date with the document before painting. */
    public void updateView() {
        if (dirty) {
            rebuildViews();
        }
        if (!layoutStarted || layoutDirty) {
            relayout(false);
            layoutDirty = false;
        }
    }

    // ------------------------------------------------------------------ Painter

    /** Sizes the root to its laid-out views. */
    @Override
    public void reset() {
        LayoutView last = getLastChild();
        while (last != null && last.isHidden()) {
            last = last.getPreView();
        }
        areaHeight = last == null ? 0.0F : last.getY() + last.getLayoutSpan((byte) 1);
        setHeight(areaHeight);
    }

    @Override
    public void paintBackground(Graphics2D g, float paperSpace) {
    }

    @Override
    public void paintBorder(Graphics2D g2d, LayoutView view, float vX, float vY, float paperSpace) {
    }

    @Override
    public boolean canPaint(LayoutView view) {
        return view != null && !view.isHidden();
    }

    // ------------------------------------------------------------------ structure changes

    /** Paragraph views were replaced: the views are built again before the next layout. */
    public void onChildrenChanged(int index, LayoutView[] removed, LayoutView[] added) {
        dirty = true;
        layoutDirty = true;
    }

    /** The root was shown or hidden; a shown root lays out what changed meanwhile. */
    public void onVisibilityChanged(boolean makeVisible) {
        setHidden(!makeVisible);
        if (makeVisible) {
            layoutDirty = true;
        }
    }

    // ------------------------------------------------------------------ LayoutListener

    @Override
    public void beginLayout(long start, long end) {
        state.layoutEnabled = false;
    }

    @Override
    public void layoutChanged(LayoutEvent event) {
        layoutDirty = true;
    }

    @Override
    public void endLayout() {
        state.layoutEnabled = true;
    }

    // ------------------------------------------------------------------ LayoutRoot

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public Document2 getDocument() {
        return doc != null ? doc : super.getDocument();
    }

    @Override
    public ErrorPainter getErrorPainter() {
        return null;
    }

    @Override
    public DocumentEvent getUpdateEvent() {
        return lastEvent;
    }

    @Override
    public void attachDocument(Document2 d) {
        this.doc = d;
        dirty = true;
    }

    @Override
    public LayoutSource getLayoutSource() {
        // no pages here: the shared manager lays out what lays itself out (tables)
        return LayoutManager.getInstance();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        lastEvent = e;
        revision++;
        cache.clear();
        layoutDirty = true;
    }

    @Override
    public void updateStructure(DocumentEvent e) {
        lastEvent = e;
        revision++;
        dirty = true;
        layoutDirty = true;
    }

    @Override
    public Paint getShading2() {
        return getShading();
    }

    @Override
    public DocAttrs getDocumentBounds() {
        return layout instanceof LayoutBase ? ((LayoutBase) layout).docAttrs : new DocAttrs();
    }

    @Override
    public int getLayoutVersion() {
        return revision;
    }

    @Override
    public boolean isLayoutValid() {
        return state.isLayoutComplete() && !layoutDirty;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public boolean hasRange(long start, long end, long area) {
        Document2 d = getDocument();
        return d != null && start >= d.getAreaStartOffset(0L) && end <= d.getAreaEndOffset(0L);
    }

    @Override
    public LayoutView getViewAt(long p, boolean before) {
        return getViewForOffset(p, before);
    }

    @Override
    public LayoutView getRootView() {
        return this;
    }

    @Override
    public Object getUserData() {
        return null;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public void invalidateRange(long start, long end, long area) {
        Document2 d = getDocument();
        if (d == null) {
            return;
        }
        int first = children.getIndexAtOffset(start, d);
        int last = children.getIndexAtOffset(end, d);
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = children.getSize() - 1;
        }
        for (int i = first; i <= last; i++) {
            LayoutView v = children.getViewAt(i);
            if (v != null) {
                v.setInvalidate(true);
            }
        }
        layoutDirty = true;
    }

    @Override
    public boolean containsPosition(float x, float y) {
        return contains(x, y);
    }

    @Override
    public LayoutSource getDefaultSource() {
        return null;
    }

    @Override
    public LayoutView getChildAt(int i, long offset) {
        return children.getViewAt(i);
    }

    @Override
    public void setPageSize(float width, float height) {
        setSize(width, height);
        layoutDirty = true;
    }

    @Override
    public Image getPageSetup() {
        return null;
    }

    @Override
    public void repaintRect(FloatRectangle bounds) {
        repaintRequested = true;
        View c = getContainer();
        if (c != null) {
            c.postInvalidate();
        }
    }

    @Override
    public FloatRectangle getVisibleBounds() {
        return getViewBounds(new FloatRectangle());
    }

    @Override
    public LayoutView getViewByOffset(long start) {
        return getViewForOffset(start, false);
    }

    @Override
    public void dispose() {
        cache.clear();
        if (children != null) {
            children.clearAll();
        }
        View c = getContainer();
        if (c != null) {
            c.removeCallbacks(nextPass);
        }
        super.dispose();
    }

    /**
     * The layout's walk over the paragraph views: the index of the view to lay out next, the
     * paragraph kept in view (the anchor), a fragment's continuation offset, and whether the
     * walk has reached the end.
     */
    public final class FlowState {
        /** The walk starts again from the caret at the next layout. */
        public boolean dirty = true;
        /** Layout must run before the views are shown again. */
        public boolean forceLayout;
        boolean layoutEnabled = true;
        private int index;
        private int anchorIndex;
        private long pendingOffset = -1L;
        private boolean complete;
        private long layoutEndOffset;

        void reset() {
            dirty = true;
            complete = false;
            pendingOffset = -1L;
            layoutEndOffset = 0L;
        }

        public void setParagraphIndex(int i) {
            index = Math.max(0, i);
            complete = false;
        }

        public void setAnchorIndex(int i) {
            anchorIndex = i;
        }

        public int getAnchorIndex() {
            return anchorIndex;
        }

        public int getIndex() {
            return index;
        }

        /** The next view to lay out, past the hidden ones; null at the end. */
        public LayoutView firstView() {
            int n = children.getSize();
            while (index < n) {
                LayoutView v = children.getViewAt(index);
                if (v != null && !v.isHidden()) {
                    return v;
                }
                index++;
            }
            return null;
        }

        /**
         * The view above the last one walked to up from the anchor, past the hidden ones; null
         * above the first (the reading view lays the views before the caret's paragraph out
         * upwards, each ending where the next begins).
         */
        public LayoutView advanceView() {
            while (anchorIndex > 0 && anchorIndex <= children.getSize()) {
                LayoutView v = children.getViewAt(--anchorIndex);
                if (v != null && !v.isHidden()) {
                    return v;
                }
            }
            return null;
        }

        /** The offset where the current view's text goes on in its next part. */
        public void setPendingOffset(long offset) {
            pendingOffset = offset;
        }

        /**
         * The part laid out after the current view: the view holding the pending offset when
         * the current view's text goes on, else the next view.
         */
        public LayoutView nextPart() {
            Document2 d = getDocument();
            if (pendingOffset >= 0 && d != null) {
                int i = children.getIndexAtOffset(pendingOffset, d);
                pendingOffset = -1L;
                if (i > index && i < children.getSize()) {
                    index = i;
                    return children.getViewAt(i);
                }
            }
            pendingOffset = -1L;
            if (index < children.getSize()) {
                index++;
            }
            return index < children.getSize() ? children.getViewAt(index) : null;
        }

        public boolean isExhausted() {
            return index >= children.getSize();
        }

        public boolean isLayoutComplete() {
            return complete;
        }

        public boolean isLayoutEnabled() {
            return layoutEnabled;
        }

        public long getLayoutEndOffset() {
            return layoutEndOffset;
        }

        /** Records the end of a layout pass. */
        void finish(boolean allDone, long endOffset) {
            complete = allDone;
            layoutEndOffset = endOffset;
            forceLayout = false;
        }
    }

    /** Paragraph indexes of offsets among the root's views. */
    public final class ViewIndex {
        /** Index of the paragraph view holding the offset, Integer.MAX_VALUE when none does. */
        public int paragraphIndexAt(long offset, Document2 d) {
            if (d == null || children.getSize() == 0) {
                return Integer.MAX_VALUE;
            }
            int i = children.getIndexAtOffset(offset, d);
            return i >= 0 && i < children.getSize() ? i : Integer.MAX_VALUE;
        }
    }

    /**
     * Fills shapes with the columns (aux sheet 49) of the shapes anchored in the body text this
     * root lays out, in text order; empties it first.
     */
    public void collectShapes(java.util.List<Integer> shapes) {
        if (shapes == null) {
            return;
        }
        shapes.clear();
        Document2 d = getDocument();
        if (d == null) {
            return;
        }
        long end = d.getAreaEndOffset(0L);
        for (long off = d.getAreaStartOffset(0L); off < end; off = d.getLeafEndOffset(off)) {
            Element2 leaf = d.getLeaf(off);
            if (leaf == null) {
                break;
            }
            int column = d.getAttributeStyleManager().getAutoshape(leaf.getAttributes());
            if (column >= 0) {
                shapes.add(column);
            }
        }
    }
}
