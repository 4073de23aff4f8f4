package app.layout;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.ViewSpan;
import emo.table.view.FTView;
import emo.table.view.TableViewStrategy;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.ViewSequence;

/**
 * Pagination of the paged view.
 * <p>
 * The body paragraph views are placed page after page, in the order of the body list. A page is
 * made for the section of its first paragraph ({@link SectionView2}, sized from the section's
 * paper and margins) with one section area ({@link SectionView}) inside the margins; the
 * paragraph views hang in that area one under the other. A paragraph that does not fit in the
 * height left is split between two lines: the lines that fit stay, the others move to a fragment
 * that starts the next page. A paragraph that must start a page (page break before, or a new
 * section) starts one, and a page always takes at least one line.
 * <p>
 * A layout pass starts again at the page holding the first changed paragraph: that page and the
 * pages after it are dropped (their paragraph views are kept) and laid out anew. {@link #layout}
 * lays out as many pages as the root's page mode asks, {@link #layoutPage} one page; the pages
 * are then stacked down the root with the page gap between them.
 */
public class LayoutManager implements LayoutSource {

    /** Space between pages when the view gives none. */
    private static final float PAGE_GAP = 10.0F;

    private static LayoutManager instance;

    /** Range laid out by the last pass (read by the multi-page view). */
    public final ViewData viewData = new ViewData();
    private PageLayoutView root;
    private ViewSequence body;
    private ViewSequence footNotes;
    private ViewSequence endNotes;
    private ViewSequence floating;
    private LayoutState state;
    private DocAttrs viewAttributes;
    private boolean autoLayout = true;
    private boolean busy;
    /** Views are laid out again even where they are valid (LayoutSource.setForced). */
    private boolean forced;
    private float pageGap = PAGE_GAP;

    /** Range of the body laid out by a pass. */
    public static final class ViewData {
        public long startOffset;
        public long endOffset;
    }

    /** The shared manager for the layout commands that need no root. */
    public static synchronized LayoutManager getInstance() {
        if (instance == null) {
            instance = new LayoutManager();
        }
        return instance;
    }

    public void init(PageLayoutView root, ViewSequence body, ViewSequence footNotes, ViewSequence endNotes,
            ViewSequence floating, LayoutState state) {
        this.root = root;
        this.body = body;
        this.footNotes = footNotes;
        this.endNotes = endNotes;
        this.floating = floating;
        this.state = state;
        this.viewAttributes = root.getDocumentBounds();
    }

    public void setViewAttributes(DocAttrs attrs) {
        viewAttributes = attrs;
    }

    @Override
    public ScaleProvider getScaleProvider() {
        return null;
    }

    @Override
    public boolean isAutoLayout() {
        return autoLayout;
    }

    @Override
    public void setAutoLayout(boolean b) {
        autoLayout = b;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    @Override
    public void dispose() {
        root = null;
        body = null;
        footNotes = null;
        endNotes = null;
        floating = null;
        state = null;
    }

    /**
     * Lays out again from the paragraph holding start: the paragraphs from start to end are
     * marked for layout and the pages are laid out to the end of the document.
     */
    @Override
    public LayoutView layoutView(float x, float y, float maxSpan, float maxReach, long start, long end,
            LayoutView toView) {
        if (toView instanceof FTView) {
            // a table lays itself out (its dolayout and its forced layout before painting come
            // here): rows and cells in the width it is given
            FTView table = (FTView) toView;
            TableViewStrategy strategy = table.getStrategy();
            if (strategy != null) {
                strategy.tableLayouter.layoutTable(table, table.getDocument(), viewAttributes, maxSpan, forced);
            }
            return table;
        }
        if (root == null || state == null || body == null) {
            return null;
        }
        Document2 doc = root.getDocument();
        int first = body.getIndexAtOffset(start, doc);
        if (first < 0) {
            first = Math.max(0, body.getSize() - 1);
        }
        int last = Math.max(first, body.getIndexAtOffset(Math.max(start, end), doc));
        for (int i = first; i <= last && i < body.getSize(); i++) {
            LayoutView v = body.getViewAt(i);
            if (v != null) {
                v.setInvalidate(true);
            }
            if (v instanceof FTView && ((FTView) v).getStrategy() != null) {
                // a table's rows in the range, their cells' paragraphs with them (FTView.updateStructure's depth 4)
                ((FTView) v).getStrategy().invalidateRange(start, end, 5);
            }
        }
        state.setStartIndex(first);
        state.setDirty(true);
        while (!state.isFinished()) {
            layoutPage();
        }
        finish();
        return root.getChildView();
    }

    /** Lays out the pages of one step (the root's page mode gives their number). */
    public void layout() {
        if (state == null || state.isFinished() && !state.isDirty()) {
            return;
        }
        int count = Math.max(1, root.getPageMode());
        for (int i = 0; i < count && !state.isFinished(); i++) {
            layoutPage();
        }
        if (state.isFinished()) {
            finish();
        }
    }

    /** Lays out the next page. */
    public void layoutPage() {
        if (state == null || root == null) {
            return;
        }
        busy = true;
        try {
            if (state.isDirty()) {
                restart();
            }
            if (state.isFinished()) {
                return;
            }
            Document2 doc = root.getDocument();
            int size = body.getSize();
            LayoutView frag = state.getPendingFrag();
            int index = state.getLayoutIndex();
            if (frag == null && index >= size) {
                if (root.getChildView() == null) {
                    newPage(doc, doc.getSection(0L));
                }
                state.setBodyEnd(doc.getAreaEndOffset(0L));
                state.setFinished(true);
                return;
            }
            long firstOffset = frag != null ? frag.getStartOffset(doc) : body.getViewAt(index).getElemStart(doc);
            SectionView2 page = newPage(doc, doc.getSection(firstOffset));
            SectionView area = (SectionView) page.getChildView();
            float limit = page.getBodyHeight();
            float width = page.getContentWidth();
            float y = 0.0F;
            Element2 section = page.getElement();
            if (frag != null) {
                state.setPendingFrag(null);
                y = place(area, frag, y, limit);
                renumber(doc, frag);
                if (state.getPendingFrag() != null || endsAtPageBreak(doc, frag)) {
                    finishPage(doc, page, area);
                    return;
                }
            }
            while (index < size) {
                LayoutView para = body.getViewAt(index);
                if (para == null) {
                    index++;
                    continue;
                }
                if (area.getChildView() != null && startsPage(doc, para, section)) {
                    break;
                }
                if (para instanceof PageContainerView) {
                    ((PageContainerView) para).joinFragments();
                }
                para.setParent(area);
                para.dolayout(width, limit - y, width, limit, this);
                para.setInvalidate(false);
                index++;
                y = place(area, para, y, limit);
                if (state.getPendingFrag() != null || y >= limit || endsAtPageBreak(doc, para)) {
                    break;
                }
            }
            state.setLayoutIndex(index);
            finishPage(doc, page, area);
        } finally {
            busy = false;
        }
    }

    /**
     * A page break ('\u000f') ends the page after its line (ParagraphLayout ends the line there): the
     * paragraph's lines after it become the pending fragment, the next page's first. True when the
     * paragraph (not a table) holds one.
     */
    private boolean endsAtPageBreak(Document2 doc, LayoutView para) {
        if (!(para instanceof PageContainerView)) {
            return false;
        }
        for (LayoutView line = para.getChildView(); line != null; line = line.getNextView()) {
            long start = line.getStartOffset(doc);
            long end = line.getEndOffset(doc);
            if (end > start && doc.getTextString(start, end - start).indexOf('\u000f') >= 0) {
                LayoutView rest = line.getNextView();
                if (rest != null) {
                    state.setPendingFrag(((PageContainerView) para).splitAt(rest));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A page number view takes its page's number when its line is laid out (PageNumberView.paintText
     * reads the page it hangs in); the lines moved to a later page are not laid out again, so the
     * page number views among them read their page anew and are measured again.
     */
    private void renumber(Document2 doc, LayoutView part) {
        ViewSpan span = new ViewSpan();
        doc.getAttributeStyleManager().fillParaAttrForView(part.getElement(), span);
        for (LayoutView line = part.getChildView(); line != null; line = line.getNextView()) {
            for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
                if (run instanceof PageNumberView) {
                    emo.simpletext.view.LayoutState ls = new emo.simpletext.view.LayoutState();
                    float width = run.getWidth();
                    ((PageNumberView) run).paintText(doc, part.getElement(), root.getDocumentBounds(), span, ls);
                    if (!run.isHidden()) {
                        // measured again as ParagraphLayout.addText measures it (a number that gained a digit is wider): the
                        // runs after it and the line's width follow
                        ((PageNumberView) run).findBreakPosition(doc, root.getDocumentBounds(), ls, span, Float.MAX_VALUE,
                                0, part.getElement());
                        for (LayoutView next = run.getNextView(); next != null; next = next.getNextView()) {
                            next.setX(next.getX() + run.getWidth() - width);
                        }
                        line.setWidth(line.getWidth() + run.getWidth() - width);
                    }
                }
            }
        }
    }

    /** True when the paragraph has to begin a page: it starts a section or has a page break. */
    private boolean startsPage(Document2 doc, LayoutView para, Element2 section) {
        Element2 elem = para.getElement();
        if (elem == null) {
            return false;
        }
        if (doc.getSection(elem.getStartOffset(doc)) != section) {
            return true;
        }
        ViewSpan span = new ViewSpan();
        doc.getAttributeStyleManager().fillParaAttrForView(elem, span);
        return span.pageBreakBefore;
    }

    /**
     * Places para at y in the area; when it runs past limit its lines that fit stay and the rest
     * becomes the pending fragment. Returns the y below the placed part.
     */
    private float place(SectionView area, LayoutView para, float y, float limit) {
        float top = para.getTopInset();
        float h = para.getLayoutSpan((byte) 1);
        boolean first = area.getChildView() == null;
        if (y + h <= limit || !(para instanceof PageContainerView) || para.getChildCount() <= 1 && first) {
            para.setLocation(para.getLeftInset(), y + top);
            area.appendChild(para);
            return y + h;
        }
        // find the first line that does not fit
        float lineTop = y + top;
        LayoutView line = para.getChildView();
        int fitting = 0;
        while (line != null && lineTop + line.getY() + line.getHeight() <= limit) {
            fitting++;
            line = line.getNextView();
        }
        if (line == null) {
            para.setLocation(para.getLeftInset(), y + top);
            area.appendChild(para);
            return y + h;
        }
        if (fitting == 0) {
            if (!first) {
                state.setPendingFrag(para);
                return limit;
            }
            line = line.getNextView();
            if (line == null) {
                para.setLocation(para.getLeftInset(), y + top);
                area.appendChild(para);
                return y + h;
            }
        }
        PageContainerView frag = ((PageContainerView) para).splitAt(line);
        para.setLocation(para.getLeftInset(), y + top);
        area.appendChild(para);
        state.setPendingFrag(frag);
        return limit;
    }

    private SectionView2 newPage(Document2 doc, Element2 section) {
        SectionView2 page = new SectionView2(section);
        SectionView area = new SectionView(section);
        page.appendChild(area);
        page.setupPage(doc, section);
        LayoutView last = root.getLastChild();
        page.setPageIndex(last instanceof PageView2 ? ((PageView2) last).getPageIndex() + 1 : 0);
        page.setPageNumber(page.getPageIndex() + 1);
        float top = last != null ? last.getY() + last.getHeight() + pageGap : pageGap;
        page.setLocation(pageGap, top);
        root.appendChild(page);
        // the section's first page takes the first-page header and footer (slot 2) when the section has a title
        // page, an even page the even ones (slot 0) when the document has odd and even pages: the flags that
        // fillPageAttrForView gives the layout; the other pages take the default ones (slot 1)
        emo.simpletext.view.LayoutState flags = new emo.simpletext.view.LayoutState();
        doc.getAttributeStyleManager().fillPageAttrForView(section.getAttributes(), flags);
        boolean first = flags.titlePageFlag && !(last instanceof SectionView2 && ((SectionView2) last).getElement() == section);
        boolean even = !first && flags.oddEvenPage && page.getPageNumber() % 2 == 0;
        page.setHeaderView(headerFooterView(doc, page, first ? TextUtils2.getHeaderMode2(doc, section)
                : even ? TextUtils2.getHeaderMode0(doc, section) : TextUtils2.getHeaderMode1(doc, section), true));
        page.setFooterView(headerFooterView(doc, page, first ? TextUtils2.getFooterMode2(doc, section)
                : even ? TextUtils2.getFooterMode0(doc, section) : TextUtils2.getFooterMode1(doc, section), false));
        state.setCurrentPage(page);
        return page;
    }

    /**
     * The header (or footer) area of the page for the section's header (footer) element:
     * its paragraph views laid out in the page's text width, one under the other, the area placed
     * the section's header distance below the paper's top (footer distance above its bottom) and
     * hung on the page beside the body. Null when the section has none or it holds no text.
     */
    private HeaderFooterView headerFooterView(Document2 doc, SectionView2 page, Element2 elem, boolean header) {
        if (elem == null || elem.getEndOffset(doc) - elem.getStartOffset(doc) <= 1L) { // its paragraph mark only
            return null;
        }
        HeaderFooterView area = new HeaderFooterView(elem);
        area.setParent(page);
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        float width = page.getContentWidth();
        float y = 0.0F;
        for (long off = elem.getStartOffset(doc); off < elem.getEndOffset(doc); ) {
            Element2 para = doc.getParagraph(off);
            LayoutView view = PageViewFactory.createParagraphView(sm, para, doc);
            view.setInvalidate(true);
            view.setParent(area);
            view.dolayout(width, Float.MAX_VALUE, width, Float.MAX_VALUE, this);
            view.setLocation(view.getLeftInset(), y + view.getTopInset());
            area.appendChild(view);
            y += view.getLayoutSpan((byte) 1);
            off = para.getEndOffset(doc);
        }
        float top = header ? page.getHeaderHeight() : page.getPageHeight() - page.getFooterHeight() - y;
        area.setBounds(page.leftMargin, top, width, y);
        return area;
    }

    private void finishPage(Document2 doc, SectionView2 page, SectionView area) {
        area.setHeight(page.getBodyHeight());
        page.layoutChildren(area, null, floatingViews(doc, area));
        page.fitHiddenSpace(false);
        long end = area.getChildView() != null ? area.getEndOffset(doc) : state.getBodyEnd();
        state.setBodyEnd(end);
        viewData.endOffset = end;
        if (state.getPendingFrag() == null && state.getLayoutIndex() >= body.getSize()) {
            state.setBodyEnd(doc.getAreaEndOffset(0L));
            state.setFinished(true);
        }
        updateSize();
    }

    /** A floating view for each shape anchored in the area's text that is not inline (layout type 6). */
    private static java.util.List<layout.view.FloatingObject> floatingViews(Document2 doc, LayoutView area) {
        java.util.List<layout.view.FloatingObject> views = new java.util.ArrayList<layout.view.FloatingObject>();
        long end = area.getChildView() != null ? area.getEndOffset(doc) : 0L;
        for (long off = area.getStartOffset(doc); off < end; off = doc.getLeafEndOffset(off)) {
            Element2 leaf = doc.getLeaf(off);
            if (leaf == null) {
                break;
            }
            int column = doc.getAttributeStyleManager().getAutoshape(leaf.getAttributes());
            app.editor.ShapeObject shape = column >= 0 ? app.solid.SolidLinkUtils.getSolidAt(doc, column) : null;
            if (shape != null && shape.getLayoutType() != 6) {
                ShapeTextView view = new ShapeTextView();
                view.setObject(shape);
                view.setRow(49);
                view.setCol(column);
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Drops the pages from the one holding the first changed paragraph on, keeping their
     * paragraph views, and sets the layout to go on from that page.
     */
    private void restart() {
        Document2 doc = root.getDocument();
        int from = state.getStartIndex();
        for (int i = 0; i < body.getSize() && i < from; i++) {
            LayoutView v = body.getViewAt(i);
            if (v != null && (v.isInvalidate() || v.getParent() == null)) {
                from = i;
                break;
            }
        }
        if (from == Integer.MAX_VALUE) {
            from = state.getLayoutIndex();
        }
        from = Math.max(0, Math.min(from, body.getSize()));
        // the page that holds paragraph 'from' (or its first fragment)
        LayoutView page = null;
        if (from < body.getSize()) {
            page = pageOf(body.getViewAt(from));
        }
        if (page == null) {
            page = root.getChildView();
            from = 0;
        } else {
            // start with the first paragraph on that page
            LayoutView area = page.getChildView();
            LayoutView firstPara = area != null ? area.getChildView() : null;
            if (firstPara != null) {
                int idx = body.getIndexAtOffset(firstPara.getElemStart(doc), doc);
                if (idx >= 0) {
                    from = Math.min(from, idx);
                }
            }
        }
        // drop that page and the pages after it
        while (page != null) {
            LayoutView next = page.getNextView();
            releasePage(page);
            page = next;
        }
        for (int i = from; i < body.getSize(); i++) {
            LayoutView v = body.getViewAt(i);
            if (v instanceof PageContainerView) {
                ((PageContainerView) v).joinFragments();
            }
        }
        state.setLayoutIndex(from);
        state.setPendingFrag(null);
        state.setCurrentPage(null);
        state.setStartIndex(Integer.MAX_VALUE);
        state.setStartPage((PageView2) null);
        state.setDirty(false);
        LayoutView last = root.getLastChild();
        if (last != null) {
            state.setCurrentPage((PageView2) last);
            state.setBodyEnd(last.getEndOffset(doc));
        } else {
            state.setBodyEnd(0L);
        }
        viewData.startOffset = state.getBodyEnd();
    }

    /** The page a view hangs in, or null. */
    private static LayoutView pageOf(LayoutView v) {
        for (LayoutView p = v != null ? v.getParent() : null; p != null; p = p.getParent()) {
            if (p instanceof SectionView2) {
                return p.getParent() != null ? p : null;
            }
        }
        return null;
    }

    /** Takes a page out of the root, keeping the paragraph views it holds. */
    private void releasePage(LayoutView page) {
        for (LayoutView area = page.getChildView(); area != null; area = area.getNextView()) {
            LayoutView para = area.getChildView();
            while (para != null) {
                LayoutView next = para.getNextView();
                area.deleteChild(para, true);
                para = next;
            }
        }
        root.deleteChild(page, false);
    }

    /** Page count seen by the last checkPageCountChanged. */
    private int checkedPageCount = -1;

    /** True when the page numbered pageNumber (from 1) has been laid out. */
    public boolean isPageLaidOut(int pageNumber) {
        if (pageNumber < 1) {
            return true;
        }
        return root != null && root.getChildCount() >= pageNumber;
    }

    /**
     * True when the view now has another number of pages than at the last check (the first
     * check counts as a change).
     */
    public boolean checkPageCountChanged(PageLayoutView view, Document2 doc) {
        int count = view != null ? view.getChildCount() : 0;
        boolean changed = count != checkedPageCount;
        checkedPageCount = count;
        return changed;
    }

    /**
     * True when (x, y), in the view's coordinates, lies in the visible width by height and on a
     * laid-out page.
     */
    public boolean isPointInPage(PageLayoutView view, float x, float y, int width, int height) {
        if (view == null || x < 0 || y < 0 || x > width || y > height) {
            return false;
        }
        for (LayoutView p = view.getChildView(); p != null; p = p.getNextView()) {
            if (x >= p.getX() && x < p.getX() + p.getWidth() && y >= p.getY() && y < p.getY() + p.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the layout finished and takes the size of all pages. The page count is then known: the page number views
     * of the bodies, headers and footers (NUMPAGES, SECTIONPAGES count the pages) read it anew.
     */
    public void finish() {
        if (state != null && state.getLayoutIndex() >= body.getSize() && state.getPendingFrag() == null) {
            state.setFinished(true);
            for (LayoutView page = root.getChildView(); page != null; page = page.getNextView()) {
                for (LayoutView area : new LayoutView[]{page.getChildView(), ((PageView2) page).getHeaderView(),
                        ((PageView2) page).getFooterView()}) {
                    for (LayoutView para = area != null ? area.getChildView() : null; para != null; para = para.getNextView()) {
                        renumber(root.getDocument(), para);
                    }
                }
            }
        }
        updateSize();
    }

    /** Width and height of the stacked pages, given to the root. */
    private void updateSize() {
        float w = 0.0F;
        float h = 0.0F;
        for (LayoutView p = root.getChildView(); p != null; p = p.getNextView()) {
            w = Math.max(w, p.getX() + p.getWidth() + pageGap);
            h = p.getY() + p.getHeight() + pageGap;
        }
        root.layoutWidth = w;
        root.layoutHeight = h;
        root.setSize(w, h);
    }

    /**
     * Stacks the pages from first down the root with pageSpace between them, centred in the
     * visible width (width at the zoom ratio).
     */
    public void relayoutPages(PageLayoutView root, PageView2 first, float pageSpace, float width, float height,
            int zoomType, int viewMode, float ratio) {
        if (pageSpace > 0) {
            pageGap = pageSpace;
        }
        float visible = ratio > 0 ? width / ratio : width;
        float y = pageGap;
        for (LayoutView p = first; p != null; p = p.getNextView()) {
            float x = Math.max(pageGap, (visible - p.getWidth()) / 2.0F);
            p.setLocation(x, y);
            y += p.getHeight() + pageGap;
        }
        if (this.root == root) {
            updateSize();
        }
    }

    /**
     * Scrolls the view that shows root so that the page numbered pageNumber (from 1) starts at the
     * top of its visible area (the view scrolls at once; smooth is not offered by the view).
     * Returns whether that page is laid out and scroll was asked for.
     */
    public boolean scrollToPage(PageLayoutView root, int pageNumber, boolean scroll, boolean smooth) {
        if (!scroll || root == null) {
            return false;
        }
        for (LayoutView p = root.getChildView(); p != null; p = p.getNextView()) {
            if (p instanceof PageView2 && ((PageView2) p).getPageNumber() == pageNumber) {
                android.view.View c = root.getContainer();
                if (c instanceof SimpleTextView) {
                    SimpleTextView view = (SimpleTextView) c;
                    view.scrollTo(view.getScrollX(), (int) (p.getY() * view.getZoom()));
                }
                return true;
            }
        }
        return false;
    }

    /** Sets the double-line (two lines in one) attribute on the selection of the view. */
    public Boolean formatDoubleLine(SimpleTextView view) {
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        if (start == end) {
            return Boolean.FALSE;
        }
        Document2 doc = view.getDocument();
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setDoubleline(attrs, 1);
        view.setCharacterAttributes(attrs, Math.min(start, end), Math.max(start, end), false);
        return Boolean.TRUE;
    }

    /**
     * Before new elements are made from attrs (a break, a table's breaks and cells, a row style,
     * a text box's last character): the document attributes the layout reads are taken again
     * from the document, since what is inserted changes the pagination they rule.
     */
    public void updateAttrs(AttributeSet2 attrs, Document2 doc) {
        if (viewAttributes == null) {
            viewAttributes = new DocAttrs();
        }
        doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, viewAttributes);
    }
}
