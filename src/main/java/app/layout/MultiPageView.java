/*
 * Extends PageLayoutView with a paged layout that follows the host text view's multi-page and zoom
 * settings, and passes invalidations and some structure changes on to a second PageLayoutView
 * taken from the TextControl manager. initLayout builds view hosts for body, footnote and endnote
 * paragraphs and picks a page mode from a document setting. refreshLayout then relays out around
 * the selected page, and ensureLayoutTo lays out page by page up to an offset. Document events
 * arrive through changedUpdate, updateStructure and onStructureChange, and firstLayout decides
 * which of them act at once: beginUpdate turns it off and resetLayoutState turns it back on.
 * Scroll and position requests go through layoutAt, which holds the document read lock and clears
 * timerActive while it scrolls to a page or lays out up to the point.
 */
package app.layout;

import android.view.View;

import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.doors.DoorsWorkbook;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import app.solid.ViewZoomSetting;

import com.android.java.awt.Rectangle;

import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil;
import doc.model.api.AttributeSet2;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.DocAttrs;

import emo.wp.control.CommentEditor;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiPageView extends PageLayoutView {
    private boolean singlePageMode;
    protected boolean layoutValid = true;
    private boolean needsRelayout;
    private float zoomScale;
    private int lastZoomFont;
    private boolean objectsInArea;
    /**
     * While true, changedUpdate handles only flag 8388608 events itself and sends other events to
     * the base class; beginUpdate clears it and resetLayoutState sets it again.
     */
    private boolean firstLayout = true;
    private PageLayoutView innerView;
    private StringBuffer pageLabelBuffer;
    /**
     * Holds -1 until setZoom stores an index; getPageColumns returns this value.
     */
    private int selectionIndex = -1;
    private boolean keepSelection;
    private int pageRowCount = 1;
    private boolean forceRefresh;
    /**
     * Lowered to the smallest offset of any event changedUpdate records; Long.MAX_VALUE means no
     * event has been recorded yet.
     */
    private long minChangedOffset = Long.MAX_VALUE;

    /**
     * Set once updateStructure sees a structure change and stays set; resetLayoutState reads it
     * together with lastPageCount.
     */
    private boolean reachedLastStructure;
    /**
     * Integer.MAX_VALUE means no changed page has been recorded; updateStructure only ever lowers
     * it with Math.min.
     */
    private int lastPageCount = Integer.MAX_VALUE;

    public MultiPageView(LayoutView layoutView) {
        this.pageLabelBuffer = new StringBuffer();
        this.initMultiPageView(layoutView, false);
    }

    // Passes the host's current selection start back to the editor.
    private void refreshSelectionFromHost() {
        SimpleTextView host = getHostView();
        if (host != null) {
            CommentEditor.scrollToOffset(host, host.getSelectionStart());
        }
    }

    // 方法: 检查指定范围内的区域是否有表格/图片等对象。
    private boolean hasContentInArea(Document2 document, DocumentEvent event, long offset, long len) {
        // Only tables whose start offset lies in [offset, len) and whose coordinate state is 0
        // count, so len works as an end offset and not a length. When len is not above offset, as
        // for a backward range from onStructureChange, no table can match and only the shape check
        // decides.
        ArrayList<Table> tables = TableUtils.getTables(document);

        if (tables != null && tables.size() > 0) {
            Iterator<Table> iterator = tables.iterator();
            while (iterator.hasNext()) {
                Table table = iterator.next();
                final long offset2 = table.getStartOffset();
                if (offset2 >= offset && offset2 < len) {
                    int coordinateState = table.getCoordinateState();
                    if (coordinateState == 0) {
                        return true;
                    }
                }
            }
        }
        // 这句的意思是判断指定的范围内是否有图片具体看这个实现的代码
        if (WPShapeUtil.hasObjectsInArea(document, offset, len)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the page mode from the host first, then fills viewSettings from the document's style
     * manager and overrides six view flags afterwards so the overrides win over document values.
     * The settings object is created once and reused on later calls.
     */
    private void applyDocAttributes() {
        SimpleTextView host = getHostView();
        if (host != null) {
            this.singlePageMode = !host.isAllowMultipage();
        }

        if (viewSettings == null) {
            viewSettings = new DocAttrs();
        }

        Document2 document = this.getDocument();
        WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
        styleManager.fillDocAttrForView((AttributeSet2) document, viewSettings);
        viewSettings.showPageBorder = false;
        viewSettings.pageView = true;
        viewSettings.showHeaderFooter = false;
        viewSettings.showRuler = false;
        viewSettings.showGrid = false;
        viewSettings.viewInfo.minFontSize = 10;
        (((LayoutManager) this.layout)).setViewAttributes(viewSettings);
    }

    /**
     * Builds one ViewHost per area, sized from that area's paragraph count, and a LayoutState
     * whose start page is Integer.MAX_VALUE. It then picks a page mode and creates a view for each
     * paragraph, which is handed to the area's removeView and marked invalid. The flags set at the
     * end make the next pass rebuild everything.
     */
    @Override
    protected void initLayout(boolean recursive) {
        Document2 doc = this.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        int count = doc.getParagraphCount0(0L);
        int fnCount = doc.getParagraphCount0(3458764513820540928L);
        int enCount = doc.getParagraphCount0(4611686018427387904L);
        bodyChildren = new ViewHost(count);
        footNoteChildren = new ViewHost(fnCount);
        endNoteChildren = new ViewHost(enCount);
        floatingChildren = null;
        layoutState = new LayoutState(bodyChildren, endNoteChildren, footNoteChildren, doc);
        layoutState.setStartPage(Integer.MAX_VALUE);
        Object heapObj = ElementUtil.getObject(doc.getSysSheet(), 84, 1);
        int heapMB = heapObj instanceof Integer ? (Integer) heapObj : 0;
        // Pairs of (upper limit, value); the first limit above the setting picks the value.
        int[] zoomDefault = new int[]{50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
        // With a setting of 300, the loop skips limits 50 and 100 and stops at 500, so
        // setPageMode(200) runs; a setting of 5000 or more matches no pair.
        for (int i = 0; i < 5; ++i) {
            if (heapMB < zoomDefault[i * 2]) {
                this.setPageMode(zoomDefault[i * 2 + 1]);
                break;
            }
        }

        // Falls back to the last value, 1000, when pageModeState is still null after the loop.
        if (this.pageModeState == null) {
            this.setPageMode(zoomDefault[9]);
        }

        int from = ElementFactory.getParagraphBase(doc, 0L);
        int to = ElementFactory.getLastIndex(doc, 0L);
        for (int idx = from; idx < to; ++idx) {
            LayoutView pv = PageViewFactory.createView(styleManager, doc.getElement(idx, 0), doc);
            bodyChildren.removeView(pv);
            pv.setInvalidate(true);
        }

        from = ElementFactory.getParagraphBase(doc, 3458764513820540928L);
        to = ElementFactory.getLastIndex(doc, 3458764513820540928L);
        for (int j = from; j < to; ++j) {
            LayoutView pv = PageViewFactory.createView(styleManager, doc.getElement(j, 0), doc);
            footNoteChildren.removeView(pv);
            pv.setInvalidate(true);
        }

        from = ElementFactory.getParagraphBase(doc, 4611686018427387904L);
        to = ElementFactory.getLastIndex(doc, 4611686018427387904L);
        for (int j = from; j < to; ++j) {
            LayoutView pv = PageViewFactory.createView(styleManager, doc.getElement(j, 0), doc);
            endNoteChildren.removeView(pv);
            pv.setInvalidate(true);
        }

        this.needsRebuild = true;
        this.layoutState.setNeedsLayout(true);
        this.layoutDirty = true;
        this.layoutValid = true;
        this.updateAttributes(doc);
    }

    /**
     * Drops every page of the view (a pending rebuild); keep as in deleteChild (false disposes
     * them). The layout then starts over from the first paragraph.
     */
    public void clearPages(boolean keep) {
        // Reads the first child again after each deletion, so the loop ends only when deleteChild
        // has left no child.
        for (LayoutView page = getChildView(); page != null; page = getChildView()) {
            deleteChild(page, keep);
        }
        resetLayout();
    }

    /**
     * Clears the paused state and re-reads the host's page mode. If updateStructure has recorded a
     * structure change and a changed page, layout is marked dirty and restarts from that page. The
     * recorded values are not reset here, so they keep gathering across calls.
     */
    public void resetLayoutState() {
        SimpleTextView host = this.getHostView();
        if (host != null) {
            this.singlePageMode = !host.isAllowMultipage();
        }

        this.timerActive = true;
        this.firstLayout = true;
        this.ready = true;
        this.paused = false;
        if (this.reachedLastStructure && this.lastPageCount != Integer.MAX_VALUE) {
            this.layoutState.setNeedsLayout(true);
            this.layoutState.setStartPage(this.lastPageCount);
            this.layoutDirty = true;
        }

    }

    /**
     * The inner view is invalidated before this view, both under this object's lock.
     */
    @Override
    public synchronized void invalidateRange(long start, long end, long mode) {
        this.innerView.invalidateRange(start, end, mode);
        super.invalidateRange(start, end, mode);
    }

    /**
     * Always asks layoutAt to try scrolling to the page under the point first.
     */
    @Override
    public void layoutUntilVisible(SimpleTextView textView, float x, float y, boolean immediate) {
        this.layoutAt(textView, x, y, true, immediate);
    }

    @Override
    public boolean containsPosition(float x, float y) {
        // Without visible parent bounds no point counts as inside; otherwise the layout manager
        // tests it against the parent's width and height.
        Rectangle bounds = this.getVisibleParentBounds();
        return bounds != null ? ((LayoutManager) this.layout).isPointInPage(this, x, y, bounds.width, bounds.height) : false;
    }

    protected void onPageSelected(SimpleTextView textView) {
    }

    /**
     * Fixed mode code for this view type; getType likewise returns a fixed code.
     */
    @Override
    public int getPageMode() {
        return 44;
    }

    protected boolean isLayoutValid2() {
        return this.layoutValid;
    }

    /**
     * The base view is set up first, then the inner view is fetched from the TextControl manager
     * for the same document, and view attributes are applied last.
     */
    protected void initMultiPageView(LayoutView layoutView, boolean recursive) {
        super.initView(layoutView, recursive, (short) 7);
        Document2 document = this.getDocument();
        innerView = ((PageLayoutView) (TextControl.getManager().getIRoot(document, 10)));
        applyDocAttributes();
    }

    public String getPageLabel(int pageNo, int pageOfScreen) {
        // The shared buffer is cleared on each call, so labels never accumulate; the returned
        // String is a separate copy and is not changed by later calls.
        StringBuffer sb = this.pageLabelBuffer;
        sb.setLength(0);
        sb.append("\u7b2c");
        sb.append(' ');
        sb.append(pageNo);
        sb.append(' ');
        sb.append("\u9875");
        sb.append('\uff0c');
        sb.append("\u7b2c");
        sb.append(' ');
        sb.append(pageOfScreen);
        sb.append(' ');
        sb.append("\u5c4f");
        return this.pageLabelBuffer.toString();
    }

    /**
     * The two increments are passed on as the x and y of layoutAt, and page scrolling is requested
     * only when direction is false.
     */
    public void onWheelScroll(float unitIncrement, float blockIncrement, boolean direction) {
        View container = this.getContainer();
        SimpleTextView textView;
        if (container instanceof SimpleTextView) {
            textView = (SimpleTextView) container;
        } else {
            textView = null;
        }

        this.layoutAt(textView, unitIncrement, blockIncrement, !direction, false);
    }

    /**
     * Does nothing while the layout state is locked or a draw is running. Under the document read
     * lock it looks for a page at x minus the parent width and y minus half the parent height. It
     * scrolls to that page only when scrolling is asked for and the page holds the point.
     * timerActive is false for the whole call and set back to true in finally, even after an
     * exception, which is printed and swallowed.
     */
    public void layoutAt(SimpleTextView textView, float x, float y, boolean scrollToPage, boolean immediate) {
        if (!this.layoutState.isLocked() && !this.inDraw) {
            Document2 document = this.getDocument();
            document.readLock();

            try {
                this.timerActive = false;
                synchronized (this) {
                    Rectangle bounds = this.getVisibleParentBounds();
                    float width = bounds != null ? (float) bounds.width : 0.0F;
                    float height = bounds != null ? (float) bounds.height : 0.0F;
                    boolean scrolled = false;
                    PageView2 pageView = null;

                    if (textView != null) {
                        pageView = BorderUtil.getPageAt(textView, x - width, y - height / 2.0F);
                    }

                    if (pageView != null && scrollToPage && pageView.contains(x, y)) {
                        scrolled = ((LayoutManager) this.layout).scrollToPage(this, pageView.getPageNumber(), scrollToPage, false);
                    }

                    // For example, with scrolling asked for and no page found, neither branch
                    // runs; with scrolling not asked for, layout up to the point always runs.
                    if (scrolled || !scrollToPage || pageView != null && !pageView.contains(x, y)) {
                        super.layoutUntilVisible(textView, x, y, immediate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                document.readUnlock();
                this.timerActive = true;
            }

        }
    }

    /**
     * The document is read-locked with mode 2 for the whole handling, and the finally block
     * unlocks it even after the early returns. Exceptions only cause the event to go to the base
     * class after the unlock. Returns inside the try leave passToSuper false, so those events
     * never reach the base class.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        Document2 document = this.getDocument();
        // Events this view does not handle itself go to the base class.
        boolean passToSuper = false;
        try {
            document.readLock(2);
            WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            if (!this.firstLayout) {
                if (e.getType() != 32
                        && e.getType() != 64
                        && e.getType() != 2048) {
                    // An event equal to the stored attachment has been seen already and is
                    // dropped; otherwise it becomes the new attachment.
                    if (e.equals(getAttachment())) {
                        return;
                    }
                    setAttachment(e);
                    if (ElementFactory.getAreaType(e.getOffset()) == 5764607523034234880L) {
                        return;
                    }

                    // When either bit 0x100 or 0x200 is set, each non-null editor's text object
                    // has the parent of its simple root invalidated; objects without a root or
                    // without a parent are skipped.
                    if ((e.getType() & 0x100) != 0 || (e.getType() & 0x200) != 0) {
                        ShapeObject[] objects = e.getEditors();
                        if (objects != null) {
                            for (int i = 0; i < objects.length; ++i) {
                                if (objects[i] != null) {
                                    TextObject textObject = (TextObject) objects[i].getDataByPointer();
                                    SimpleRootView rootView = textObject.getSimpleRoot();
                                    if (rootView != null) {
                                        rootView = rootView.getParentRoot();
                                        if (rootView != null) {
                                            rootView.invalidateLayout();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    minChangedOffset = Math.min(e.getOffset(), minChangedOffset);
                    return;
                }
                return;
            }

            // A page mode change takes priority; a zoom font change is handled only when the mode
            // is unchanged, so if both change, lastZoomFont stays stale until the next such event.
            if (e.getFlags() == 8388608) {
                SimpleTextView host = this.getHostView();
                if (host == null) {
                    return;
                }

                boolean singlePageMode = !host.isAllowMultipage();
                int zoom = host.getZoomFont();
                if (singlePageMode != this.singlePageMode) {
                    this.singlePageMode = singlePageMode;
                    this.onPageModeChanged();
                } else if (zoom != this.lastZoomFont) {
                    // Zoom changes restart layout from page 0 and then move the editor back to the
                    // current selection.
                    this.lastZoomFont = zoom;
                    this.needsRelayout = true;
                    this.layoutState.setNeedsLayout(true);
                    this.layoutState.setStartPage(0);
                    this.layoutDirty = true;
                    this.refreshLayout(false, true, true);
                    this.refreshSelectionFromHost();
                }
            } else {
                passToSuper = true;
            }
        } catch (Exception ex) {
            passToSuper = true;
        } finally {
            document.readUnlock(2);
        }
        if (passToSuper) {
            super.changedUpdate(e);
        }
    }

    /**
     * With fromViewport false the page comes from the inner view at the selection start. Otherwise
     * the index found at the viewport's top-left, minus one, selects a page, whose page number
     * minus one is used as the index again; if that index is 3 and the page there has number 3,
     * the page at index 2 is returned.
     */
    protected LayoutView getSelectedPage(boolean fromViewport) {
        SimpleTextView textView = this.getHostView();
        PageView2 pageView;
        if (!fromViewport) {
            long start = textView.getSelectionStart();
            pageView = BorderUtil.getPageForOffset(this.innerView, start, false);
        } else {
            Rectangle bounds = this.getVisibleParentBounds();
            pageView = BorderUtil.getPageByIndex(textView,
                    BorderUtil.getPageByIndex(textView, BorderUtil.getPageIndexAt(bounds.x, bounds.y, textView) - 1, false)
                            .getPageNumber() - 1,
                    false);
        }

        return pageView;
    }

    @Override
    public void dispose() {
        this.innerView = null;
        this.pageLabelBuffer = null;
        super.dispose();
    }

    /**
     * Returns null whenever the container is not a SimpleTextView, and callers check for that.
     */
    protected SimpleTextView getHostView() {
        View container = this.getContainer();
        return container instanceof SimpleTextView ? (SimpleTextView) container : null;
    }

    public LayoutManager.ViewData getViewData() {
        return ((LayoutManager) this.layout).viewData;
    }

    protected PageLayoutView getInnerView() {
        return this.innerView;
    }

    @Override
    public int getType() {
        return 47;
    }

    public int getPageRowCount() {
        return this.pageRowCount;
    }

    /**
     * Returns the index stored by setZoom, not a count taken from the layout.
     */
    public int getPageColumns() {
        return this.selectionIndex;
    }

    /**
     * Creates the secondary layout manager once, with a fresh LayoutState over the same view
     * hosts, and returns that same instance on later calls.
     */
    @Override
    public LayoutSource getDefaultSource() {
        if (this.secondaryLayout == null) {
            this.secondaryLayout = new LayoutManager();
            LayoutState state = new LayoutState(this.bodyChildren, this.endNoteChildren, this.footNoteChildren, this.getDocument());
            ((LayoutManager) this.secondaryLayout).init(this, this.bodyChildren, this.footNoteChildren, this.endNoteChildren, this.floatingChildren, state);
        }

        return this.secondaryLayout;
    }

    public float getZoomScale() {
        return this.zoomScale;
    }

    public boolean isPageVisible(int pageNumber) {
        // 实现: 检查指定页码及其之前的所有页面是否已完成布局。
        // 0 页或负数视为可见。
        // 遍历验证所有前置页面。
        LayoutManager controller = (LayoutManager) this.layout;
        for (int i = pageNumber; i >= 1; i--) {
            if (!controller.isPageLaidOut(i)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isObjectsInArea() {
        return this.objectsInArea;
    }

    /**
     * A negative stored position means nothing is laid out in that area and counts as
     * Long.MAX_VALUE. With body position 100, offset 50 gives true, offset 150 gives false, and
     * offset 100 gives true only when needInvalid is set. Footnote and endnote offsets need layout
     * only below their position; other areas, or a missing host, give false.
     */
    @Override
    protected boolean isNeedLayoutAt(long offset, boolean needInvalid) {
        long area = ElementFactory.getAreaType(offset);
        long pos;
        if (area == 0L) {
            long bodyPos = this.bodyPosition;
            pos = bodyPos < 0L ? Long.MAX_VALUE : bodyPos;
            return !(pos <= offset && (pos != offset || !needInvalid));
        } else if (area == 3458764513820540928L) {
            if (this.footNoteChildren == null) {
                return false;
            } else {
                long footNotePos = this.footNotePosition;
                pos = footNotePos < 0L ? Long.MAX_VALUE : footNotePos;
                return pos > offset;
            }
        } else if (area == 4611686018427387904L) {
            if (this.endNoteChildren == null) {
                return false;
            } else {
                long endNotePos = this.endNotePosition;
                pos = endNotePos < 0L ? Long.MAX_VALUE : endNotePos;
                return pos > offset;
            }
        } else {
            return false;
        }
    }

    protected boolean isSinglePageMode() {
        return this.singlePageMode;
    }

    /**
     * forceRefresh keeps this true even after refreshLayout has cleared needsRelayout.
     */
    protected boolean needsRelayout() {
        return this.needsRelayout || this.forceRefresh;
    }

    protected void setKeepSelection(boolean keep) {
        this.keepSelection = keep;
    }

    public void refreshAfterZoom(boolean forcePageBreak) {
        this.resetLayoutState();
        this.refreshLayout(forcePageBreak, true, true);
    }

    /**
     * Restarts from page 0 when the layout manager reports a changed page count. When either that
     * or needRelayout holds, it relays out from begin to end. While a rebuild is pending the range
     * covers the whole body area; otherwise it comes from the selected page or an earlier one. The
     * stored positions then drop to -1, which makes isNeedLayoutAt report every offset as needing
     * layout.
     */
    protected void refreshLayout(boolean forcePageBreak, boolean layoutInvalid, boolean needRelayout) {
        LayoutManager controller = (LayoutManager) this.layout;
        boolean isDocEdited = false;
        long begin = -1L;
        long end = -1L;
        LayoutView selected;

        if (layoutInvalid && controller.checkPageCountChanged(this, this.getDocument())) {
            isDocEdited = true;
        }

        if (isDocEdited) {
            this.layoutState.setNeedsLayout(true);
            this.layoutState.setStartPage(0);
            this.layoutDirty = true;
            this.needsRelayout = true;
        }

        if (isDocEdited || needRelayout) {
            // forcePageBreak is passed as getSelectedPage's fromViewport flag, so true takes the
            // page from the viewport instead of the selection.
            selected = this.getSelectedPage(forcePageBreak);
            Document2 doc = this.getDocument();
            if (selected != null && doc != null) {
                if (this.needsRebuild) {
                    end = doc.getAreaEndOffset(0L);
                    begin = 0L;
                } else {
                    // Walks back to the nearest preceding view with a known range.
                    while (begin == -1L && selected != null) {
                        begin = BorderUtil.getViewStartOffset(selected, doc);
                        end = BorderUtil.getViewEndOffset(selected, doc);
                        selected = selected.getPreView();
                    }
                }

                ShapeLayout.reset();
                this.relayout(0.0F, 0.0F, 0.0F, 0.0F, begin, end);
                this.bodyPosition = -1L;
                this.footNotePosition = -1L;
                this.endNotePosition = -1L;
            }
        }

        // Cleared on every path, including when no relayout ran.
        this.needsRelayout = false;
    }

    protected void setLayoutValid(boolean valid) {
        this.layoutValid = valid;
    }

    /**
     * Lays out one page per pass under a single read lock and reads the area's laid-out offset
     * after each page. It stops once that offset reaches the target, no page is produced, the
     * offset passes viewData.endOffset, or layout is complete.
     */
    @Override
    protected void ensureLayoutTo(long offset) {
        Document2 doc = this.getDocument();
        long pos;
        long area = ElementFactory.getAreaType(offset);
        // For an area other than the three handled ones, pos stays at offset + 1, so the loop runs
        // exactly one pass.
        pos = offset + 1L;
        doc.readLock();
        try {
            PageView2 tp;

            do {
                ((LayoutManager) this.layout).layoutPage();
                tp = this.layoutState.layoutNextPage();
                if (area == 0L) {
                    pos = this.layoutState.getBodyOffset();
                } else if (area == 3458764513820540928L) {
                    pos = this.layoutState.getFootNoteOffset();
                } else if (area == 4611686018427387904L) {
                    pos = this.layoutState.getEndNoteOffset();
                }
            } while (pos < offset && tp != null && pos < ((LayoutManager) this.layout).viewData.endOffset
                    && !this.layoutState.isComplete());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            doc.readUnlock();
        }

    }

    protected void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * After the base update, and only once beginUpdate has run, the structure flag and lowest
     * changed page are added to what resetLayoutState later resumes from.
     */
    @Override
    public void updateStructure(DocumentEvent e) {
        e.getFlags();
        super.updateStructure(e);
        if (!this.firstLayout) {
            this.reachedLastStructure = this.layoutState.isStructureChanged() || this.reachedLastStructure;
            int count = this.layoutState.getChangedPage();
            this.lastPageCount = Math.min(this.lastPageCount, count);
        }

    }

    /**
     * needsRebuild is cleared before updateViewSize so that it first calls refreshLayout.
     */
    protected void onPageModeChanged() {
        SimpleTextView host = this.getHostView();
        if (host != null) {
            Rectangle bounds = this.getVisibleParentBounds();
            this.needsRebuild = false;
            this.updateViewSize(host, (float) bounds.width, (float) bounds.height);
        }
    }

    /**
     * Sets a body range only when rect is given, the changed page is 0 and the structure changed;
     * otherwise the range is pageNo -1 with 0 pages. Pages are sampled at the left edge and two
     * thirds across, at mid height, and a missing page counts as page 1.
     */
    protected void updatePageBreaks(PageLayoutView pageLayout, DocumentEvent docEvent, Rectangle rect) {
        int pageNo = -1;
        int pages = 0;
        boolean lastBr = pageLayout.layoutState.isStructureChanged();
        int ddd = pageLayout.layoutState.getChangedPage();
        if (rect != null && 0 == ddd) {
            if (lastBr) {
                // 水平宽度是在 rect.x 到 rect.x + rect.width 的范围内
                PageView2 pageView2Start = BorderUtil.getPageAtPoint(this, rect.x, rect.y + rect.height / 2);
                PageView2 pageView2End = BorderUtil.getPageAtPoint(this, rect.x + 2 * rect.width / 3, rect.y + rect.height / 2);
                int pageNOStart = pageView2Start == null ? 1 : pageView2Start.getPageNumber();
                int pageNOEnd = pageView2End == null ? 1 : pageView2End.getPageNumber();
                int lastPage = Math.min(pageNOStart, pageNOEnd);

                // For pages 3 and 5 this gives 3 pages from index 2; when both are page 4 it gives
                // 1 page from index 3.
                if (pageNOStart != pageNOEnd || pageNOEnd <= 0) {
                    pages = Math.abs(pageNOEnd - pageNOStart) + 1;
                } else {
                    pages = 1;
                }
                pageNo = lastPage - 1;
            }
        }
        pageLayout.setBodyRange(pageNo, pages);

    }

    /**
     * The layout is refreshed only when no rebuild is pending. The pages are then laid out again
     * from the first child with the host's page spacing, the given size, the current zoom value
     * and type, and a factor of 1.0.
     */
    protected void updateViewSize(SimpleTextView host, float width, float height) {
        LayoutManager controller = (LayoutManager) this.layout;
        if (!this.needsRebuild) {
            this.refreshLayout(false, true, false);
        }

        ViewZoomSetting setting = TextControl.getZoomManager().getCurrentViewZoomData(host);
        PageView2 pageView2 = (PageView2) this.getChildView();
        int pageSpace = host.getViewPageSpace();
        controller.relayoutPages(this, pageView2, pageSpace, width, height, setting.getZoomValue(), setting.getZoomType(), 1.0F);
    }

    /**
     * When the view's tag is a document event, it is resent to the inner view whichever value is
     * stored.
     */
    protected void setObjectsInArea(boolean flag) {
        this.objectsInArea = flag;
        Object tag = this.getTag();
        if (this.innerView != null && tag instanceof DocumentEvent) {
            this.innerView.changedUpdate((DocumentEvent) tag);
        }

    }

    /**
     * Shape layout is reset before the range check, and the inner view gets the event only when no
     * counted table or shape lies in the range. A changed page count sets needsRelayout only for
     * the base class call. Afterwards the value is overwritten with keepSelection.
     */
    @Override
    protected void onStructureChange(DocumentEvent docEvent) {
        Document2 doc = this.getDocument();
        long from = docEvent.getOffset();
        // The range runs backwards for event type 2.
        long to2 = from + docEvent.getLength() * (docEvent.getType() != 2 ? 1 : -1);
        ShapeLayout.reset();
        this.objectsInArea = this.hasContentInArea(doc, docEvent, from, to2);
        if (!this.objectsInArea && this.innerView != null) {
            this.innerView.changedUpdate(docEvent);
        }

        this.layoutValid = ((LayoutManager) this.layout).checkPageCountChanged(this, doc);
        if (this.layoutValid) {
            this.needsRelayout = true;
        }

        super.onStructureChange(docEvent);
        this.refreshSelectionFromHost();
        this.needsRelayout = this.keepSelection;
    }

    /**
     * A null page is ignored; otherwise the layout manager scrolls to the page's number.
     */
    public void activatePage(PageView2 page) {
        if (page != null) {
            LayoutManager controller = (LayoutManager) this.layout;
            int pageNumber = page.getPageNumber();
            controller.scrollToPage(this, pageNumber, true, false);
        }
    }

    /**
     * Stores the three values read back by getPageColumns, getPageRowCount and getZoomScale.
     */
    public void setZoom(int index, int rowCount, float scale) {
        this.selectionIndex = index;
        this.pageRowCount = rowCount;
        this.zoomScale = scale;
    }

    /**
     * Creates the layout manager only on the first call; later calls return the same instance.
     */
    @Override
    protected LayoutSource createLayout() {
        if (this.layout == null) {
            this.layout = new LayoutManager();
        }

        return this.layout;
    }

    /**
     * Pauses the view and stops the timer. Clearing firstLayout makes changedUpdate only record
     * ordinary edits until resetLayoutState sets it again.
     */
    public void beginUpdate() {
        this.timerActive = false;
        this.firstLayout = false;
        this.paused = true;
    }
}
