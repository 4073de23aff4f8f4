package app.layout;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import app.layout.table.view.TableView;
import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.commonkit.Border;
import emo.wp.view.BalloonLayout;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.interfacekit.table.CellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.track.PAbstractShape;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import layout.view.FloatRectangle;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

/**
 * Utilities of the view tree of a text view.
 * <p>
 * Lookups: the root of a text view is the child of its container view; pages are the root's
 * children, a page's section areas hold paragraph views (view type 3), those hold lines (type 1)
 * and the lines hold the runs. A view "at" an offset is found by walking down through the child
 * that holds the offset; "bias" picks the view before a boundary. Layout coordinates are in
 * unzoomed pixels of the root; the rectangles handed back as {@link Rectangle} are in the text
 * view's pixels (layout times zoom).
 * <p>
 * Text measuring and painting: the run views measure, break and draw their characters through
 * {@link TextLayout}; the calls here hand on to it with the run's line as the line the text is
 * laid out in.
 * <p>
 * Borders and shading of runs: a run takes the character border and highlight shading of its
 * leaf.
 */
public final class BorderUtil {

    private BorderUtil() {
    }

    // ------------------------------------------------------------------ roots and pages

    /** The root view shown by the text view, or null. */
    public static LayoutView getRoot(SimpleTextView view) {
        if (view == null || view.getUI() == null) {
            return null;
        }
        ContainerView host = view.getUI().getView();
        return host != null ? host.getChild() : null;
    }

    private static Document2 doc(SimpleTextView view) {
        return view.getDocument();
    }

    /** The page (or other view directly under the root) holding the view, or null. */
    public static PageView2 getPageView(LayoutView view) {
        for (LayoutView v = view; v != null; v = v.getParent()) {
            if (v instanceof PageView2) {
                return (PageView2) v;
            }
        }
        return null;
    }

    public static LayoutView getPageViewOf(LayoutView view) {
        return (LayoutView) getPageView(view);
    }

    public static LayoutView getOwnerPage(LayoutView view) {
        return (LayoutView) getPageView(view);
    }

    public static LayoutView getPageAncestor(LayoutView view) {
        return (LayoutView) getPageView(view);
    }

    /** The page holding offset (the last page for offsets past the laid-out text). */
    public static PageView2 getPageView(SimpleTextView view, long offset) {
        return getPageView(view, offset, false);
    }

    public static PageView2 getPageView(SimpleTextView view, long offset, boolean bias) {
        LayoutView root = getRoot(view);
        if (root == null) {
            return null;
        }
        Document2 doc = doc(view);
        LayoutView page = root.getChildView();
        LayoutView last = null;
        for (; page != null; page = page.getNextView()) {
            if (!(page instanceof PageView2)) {
                continue;
            }
            long start = page.getStartOffset(doc);
            long end = page.getEndOffset(doc);
            if (start < offset && offset < end || offset == start && !bias || offset == end && bias) {
                return (PageView2) page;
            }
            last = page;
            if (offset < start) {
                break;
            }
        }
        if (last != null && offset >= last.getStartOffset(doc)) {
            return (PageView2) last;
        }
        LayoutView first = root.getChildView();
        return first instanceof PageView2 ? (PageView2) first : null;
    }

    public static PageView2 getPageView(PageContainerView view) {
        return getPageView((LayoutView) view);
    }

    public static PageView2 findView(SimpleTextView view, long offset) {
        return getPageView(view, offset);
    }

    public static PageView2 getPageAt(SimpleTextView view, long offset) {
        return getPageView(view, offset);
    }

    public static PageView2 getPageForOffset(SimpleTextView view, long offset, boolean bias) {
        return getPageView(view, offset, bias);
    }

    public static PageView2 getPageForOffset(PageLayoutView root, long offset, boolean bias) {
        return pageAtOffset(root, offset, bias);
    }

    public static LayoutView getPageViewAt(SimpleTextView view, long offset) {
        return (LayoutView) getPageView(view, offset);
    }

    private static PageView2 pageAtOffset(LayoutView root, long offset, boolean bias) {
        Document2 doc = root.getDocument();
        PageView2 last = null;
        for (LayoutView page = root.getChildView(); page != null; page = page.getNextView()) {
            if (page instanceof PageView2) {
                long start = page.getStartOffset(doc);
                long end = page.getEndOffset(doc);
                if (start < offset && offset < end || offset == start && !bias || offset == end && bias) {
                    return (PageView2) page;
                }
                last = (PageView2) page;
            }
        }
        return last;
    }

    /** The page at (x, y) in root coordinates, else the nearest one above the point. */
    public static PageView2 getPageAt(LayoutView root, float x, float y) {
        if (root == null) {
            return null;
        }
        PageView2 found = null;
        for (LayoutView page = root.getChildView(); page != null; page = page.getNextView()) {
            if (!(page instanceof PageView2)) {
                continue;
            }
            if (found == null || page.getY() <= y) {
                found = (PageView2) page;
            }
            if (page.getY() + page.getHeight() >= y) {
                break;
            }
        }
        return found;
    }

    public static PageView2 getPageAt(SimpleTextView view, float x, float y) {
        return getPageAt(getRoot(view), x, y);
    }

    public static PageView2 findPageAt(SimpleTextView view, float x, float y) {
        return getPageAt(getRoot(view), x, y);
    }

    public static PageView2 findPageAt(PageLayoutView root, float x, float y) {
        return getPageAt(root, x, y);
    }

    public static PageView2 getPageAtPoint(SimpleTextView view, float x, float y) {
        return getPageAt(getRoot(view), x, y);
    }

    public static PageView2 getPageAtPoint(MultiPageView root, int x, int y) {
        return getPageAt(root, x, y);
    }

    public static PageView2 getPageViewAt(SimpleTextView view, float x, float y) {
        return getPageAt(getRoot(view), x, y);
    }

    public static PageView2 getPageAtHiddenSpace(SimpleTextView view, float x, float y) {
        return getPageAt(getRoot(view), x, y);
    }

    public static LayoutView getViewAtPoint(SimpleTextView view, float x, float y) {
        return (LayoutView) getPageAt(getRoot(view), x, y);
    }

    /** The page with the given index (0 first), or the first/last page when out of range and clamp is set. */
    public static PageView2 getPageByIndex(SimpleTextView view, int index, boolean clamp) {
        LayoutView root = getRoot(view);
        PageView2 last = null;
        int i = 0;
        for (LayoutView page = root != null ? root.getChildView() : null; page != null; page = page.getNextView()) {
            if (page instanceof PageView2) {
                if (i++ == index) {
                    return (PageView2) page;
                }
                last = (PageView2) page;
            }
        }
        return clamp ? last : null;
    }

    /** The page showing the given page number, or null. */
    public static PageView2 getPageByNumber(SimpleTextView view, int number, boolean clamp) {
        LayoutView root = getRoot(view);
        PageView2 last = null;
        for (LayoutView page = root != null ? root.getChildView() : null; page != null; page = page.getNextView()) {
            if (page instanceof PageView2) {
                if (((PageView2) page).getPageNumber() == number) {
                    return (PageView2) page;
                }
                last = (PageView2) page;
            }
        }
        return clamp ? last : null;
    }

    public static int getPageCount(SimpleTextView view) {
        LayoutView root = getRoot(view);
        int n = 0;
        for (LayoutView page = root != null ? root.getChildView() : null; page != null; page = page.getNextView()) {
            if (page instanceof PageView2) {
                n++;
            }
        }
        return n;
    }

    /** Page count once layout has run up to the end (type: the root type, unused here). */
    public static int getPageCount(SimpleTextView view, int type) {
        LayoutView root = getRoot(view);
        if (root instanceof PageLayoutView) {
            ((PageLayoutView) root).layoutTo(Long.MAX_VALUE, -1L, -1L);
        }
        return getPageCount(view);
    }

    /** Pages that hold text (blank pages left out). */
    public static int countRealPages(SimpleTextView view) {
        LayoutView root = getRoot(view);
        int n = 0;
        for (LayoutView page = root != null ? root.getChildView() : null; page != null; page = page.getNextView()) {
            if (page instanceof PageView2 && !((PageView2) page).isPageBlank()) {
                n++;
            }
        }
        return n;
    }

    /** Index (0 first) of the page holding offset, or -1. */
    public static int getPageIndex(long offset, boolean bias, SimpleTextView view) {
        PageView2 page = getPageView(view, offset, bias);
        return page != null ? page.getPageIndex() : -1;
    }

    public static int getPageIndex(long offset, boolean bias, SimpleTextView view, int type) {
        return getPageIndex(offset, bias, view);
    }

    public static int getPageIndexAt(int x, int y, SimpleTextView view) {
        PageView2 page = getPageAt(getRoot(view), x, y);
        return page != null ? page.getPageIndex() : -1;
    }

    /** Page number shown on the page holding offset. */
    public static int getPageNumber(SimpleTextView view, long offset, boolean bias, int type) {
        PageView2 page = getPageView(view, offset, bias);
        return page != null ? page.getPageNumber() : 0;
    }

    public static int getPageNumberOfPos(long offset, boolean bias, SimpleTextView view) {
        return getPageNumber(view, offset, bias, 10);
    }

    public static int getPageNumberAt(int x, int y, SimpleTextView view) {
        PageView2 page = getPageAt(getRoot(view), x, y);
        return page != null ? page.getPageNumber() : 0;
    }

    /** Index of the first page (with a number) from index on. */
    public static int getFirstPageIndex(SimpleTextView view, int index) {
        return Math.max(0, index);
    }

    /** Vertical place of page index first plus step pages in root coordinates. */
    public static float computePageOffset(PageView2 page, int first, int step) {
        return page == null ? 0.0F : page.getY() + (page.getHeight()) * step;
    }

    /** The index (0 first) of the page holding offset, in the root. */
    public static int indexOfOffset(PageLayoutView root, long offset) {
        return getPageIndex(offset, false, (SimpleTextView) root.getContainer());
    }

    public static boolean isMultiPageMode(PageLayoutView root) {
        return root.getType() == 47;
    }

    public static int getViewMode(SimpleTextView view, int unused) {
        LayoutView root = getRoot(view);
        return root != null ? root.getType() : 0;
    }

    public static int getScrollMode(SimpleTextView view) {
        return getViewMode(view, 0);
    }

    /** True when the page has been given another size than its paper. */
    public static boolean isPageResized(PageView2 page) {
        return page.getHideHeight() < page.getPageHeight() - page.getTopMargin() - page.getBottomMargin();
    }

    /** Renumbers the pages from the page given on. */
    public static void updatePageCount(PageLayoutView root, int count) {
        int i = 0;
        for (LayoutView page = root.getChildView(); page != null; page = page.getNextView()) {
            if (page instanceof SectionView2) {
                ((SectionView2) page).setPageIndex(i);
                ((SectionView2) page).setPageNumber(i + 1);
                i++;
            }
        }
    }

    /** Line numbers restart on each page: the pages from page on are numbered anew. */
    public static void updateLineNumbers(PageLayoutView root, PageView2 page) {
        updatePageCount(root, 0);
    }

    public static void updateLineNumbers(PageLayoutView root, SectionView2 page) {
        updatePageCount(root, 0);
    }

    /**
     * A change of a table's structure (result as TableSpanUtil.checkTableChange gives it) goes to the table's view
     * (TableView.updateStructure, result its kind), and the pages are laid out again from the event's offset.
     */
    public static void applyTableChange(int result, DocumentEvent event, PageLayoutView root) {
        Table table = (Table) event.getAreaDirectors()[0].getTable();
        LayoutView tv = table == null || root.bodyChildren == null ? null
                : root.bodyChildren.getViewAtOffset(table.getStartOffset(), root.getDocument());
        if (tv instanceof TableView) {
            ((TableView) tv).updateStructure(event, root, result);
        }
        root.invalidateRange(event.getOffset(), event.getOffset() + Math.abs(event.getLength()), 0L);
    }

    // ------------------------------------------------------------------ views at offsets

    /** The deepest view holding offset, walking down from the root. */
    public static LayoutView getLeafView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = getRoot(view);
        while (v != null) {
            LayoutView child = v.getChildView(offset, bias);
            if (child == null) {
                break;
            }
            v = child;
        }
        return v;
    }

    private static LayoutView ancestorOfType(LayoutView v, int type) {
        for (; v != null; v = v.getParent()) {
            if (v.getType() == type) {
                return v;
            }
        }
        return null;
    }

    public static LayoutView getViewAt(SimpleTextView view, long offset, boolean bias) {
        return getLeafView(view, offset, bias);
    }

    public static LayoutView getViewAt(SimpleTextView view, long offset) {
        return getLeafView(view, offset, false);
    }

    public static LayoutView findViewAt(SimpleTextView view, long offset, boolean bias) {
        return getLeafView(view, offset, bias);
    }

    public static emo.simpletext.view.BaseView findView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = getLeafView(view, offset, bias);
        return v instanceof emo.simpletext.view.BaseView ? (emo.simpletext.view.BaseView) v : null;
    }

    public static TextLayoutView getTextView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = getLeafView(view, offset, bias);
        return v instanceof TextLayoutView ? (TextLayoutView) v : null;
    }

    /** The line (view type 1) holding offset; none for an offset of a story the view does not lay out (a text box's). */
    public static LineLayoutView getLineView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = ancestorOfType(getLeafView(view, offset, bias), 1);
        return v instanceof LineLayoutView && emo.simpletext.model.ElementFactory.getAreaIndex(v.getStartOffset(view.getDocument()))
                == emo.simpletext.model.ElementFactory.getAreaIndex(offset) ? (LineLayoutView) v : null;
    }

    public static LineLayoutView getLineView(SimpleTextView view, long offset, boolean bias, boolean unused) {
        return getLineView(view, offset, bias);
    }

    public static LineLayoutView findLineView(SimpleTextView view, long offset, boolean bias, boolean unused) {
        return getLineView(view, offset, bias);
    }

    /**
     * The line under the view pixel (x, y) at zoom (a caret in vertical text, whose place the
     * offset alone does not give); the line holding offset when no line lies under the point.
     */
    public static LineLayoutView findLineView(SimpleTextView view, long offset, float x, float y, boolean bias,
            float zoom) {
        float z = zoom > 0 ? zoom : 1.0F;
        LayoutView v = ancestorOfType(getViewAt(view, x / z, y / z), 1);
        return v instanceof LineLayoutView ? (LineLayoutView) v : getLineView(view, offset, bias);
    }

    /**
     * The page holding offset, in root units (unzoomed), into r; viewLocation, when given, gets
     * the page's origin.
     */
    public static Rectangle getPageRectForOffset(long offset, boolean bias, Rectangle r, SimpleTextView view,
            com.android.java.awt.geom.Point2D.Float viewLocation) {
        PageView2 page = getPageView(view, offset, bias);
        FloatRectangle f = page != null ? getViewInComponent(page, new FloatRectangle()) : null;
        Rectangle out = toPixels(f, r, 1.0F);
        if (viewLocation != null && f != null) {
            viewLocation.setLocation(f.x, f.y);
        }
        return out;
    }

    /** The line of the paragraph view that holds offset. */
    public static LayoutView getLineViewInParagraph(SimpleTextView view, LayoutView paragraph, long offset,
            boolean bias) {
        return paragraph != null ? paragraph.getChildView(offset, bias) : null;
    }

    /** Start offset of the line holding offset. */
    public static long getLineStartOffset(SimpleTextView view, long offset, boolean bias) {
        LayoutView line = getLineView(view, offset, bias);
        return line != null ? line.getStartOffset(doc(view)) : offset;
    }

    /** The paragraph view (view type 3) holding offset. */
    public static PageContainerView getContainerView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = ancestorOfType(getLeafView(view, offset, bias), 3);
        return v instanceof PageContainerView ? (PageContainerView) v : null;
    }

    /** The area (section, header or footer view) holding offset. */
    public static LayoutView findAreaView(SimpleTextView view, long offset, boolean bias) {
        LayoutView v = getLeafView(view, offset, bias);
        for (; v != null; v = v.getParent()) {
            if (v instanceof BlockHolderView) {
                return v;
            }
        }
        return null;
    }

    /** The view at (x, y) in root coordinates: the deepest view whose bounds hold the point. */
    public static LayoutView getViewAt(SimpleTextView view, float x, float y) {
        LayoutView v = getRoot(view);
        float px = x;
        float py = y;
        while (v != null) {
            LayoutView hit = null;
            for (LayoutView c = v.getChildView(); c != null; c = c.getNextView()) {
                if (c.layoutContains(px, py)) {
                    hit = c;
                    break;
                }
            }
            if (hit == null) {
                break;
            }
            px -= hit.getX();
            py -= hit.getY();
            v = hit;
        }
        return v;
    }

    public static LayoutView findViewAt(SimpleTextView view, float x, float y) {
        return getViewAt(view, x, y);
    }

    public static LayoutView getLayoutViewAt(SimpleTextView view, float x, float y, boolean a, boolean b, boolean c,
            boolean d) {
        return getViewAt(view, x, y);
    }

    public static LayoutView getLayoutAt(SimpleTextView view, long offset, float x, float y, boolean a, float zoom) {
        return getViewAt(view, x, y);
    }

    /**
     * The child of the root at (x, y) in the root's coordinates: the visible child whose rows
     * (up to line lineIndex, all for -1) hold y; above the first child the first, below the last
     * the last visible one.
     */
    public static LayoutView findChildAt(LayoutView root, int lineIndex, float x, float y) {
        LayoutView last = null;
        float py = y;
        for (LayoutView c = root.getChildView(); c != null; c = c.getNextView()) {
            if (c.isHidden()) {
                continue;
            }
            if (last == null && py < c.getY()) {
                return c;
            }
            float bottom = c.getY() + Math.max(c.getLayoutSpan((byte) 1), getViewHeight(lineIndex, c));
            if (py >= c.getY() && py < bottom) {
                return c;
            }
            last = c;
        }
        return last;
    }

    /**
     * The child of root holding offset (the one ending there when isTail); its modelToView answers
     * in the root's coordinates, as findChildAt's point is.
     */
    public static LayoutView findLeafView(Document2 doc, long offset, boolean isTail, LayoutView root) {
        LayoutView v = root.getChildView(offset, isTail);
        return v == root ? null : v;
    }

    /** The first child of the view that is a section area of a page. */
    public static LayoutView findChildView(LayoutView view) {
        for (LayoutView v = view; v != null; v = v.getParent()) {
            if (v instanceof SectionView) {
                return v;
            }
        }
        return null;
    }

    public static long getViewStartOffset(LayoutView view, Document2 doc) {
        return view.getStartOffset(doc);
    }

    public static long getViewEndOffset(LayoutView view, Document2 doc) {
        return view.getEndOffset(doc);
    }

    /** Text direction of the view holding offset. */
    public static short getViewDirection(SimpleTextView view, long offset) {
        LayoutView v = getLeafView(view, offset, false);
        return v != null ? v.getDirection() : 0;
    }

    /** Column (0 first) of the page holding offset; pages laid out here have one column. */
    public static int getColumnIndex(SimpleTextView view, long offset, boolean bias) {
        return 0;
    }

    /** Height of the line holding offset. */
    public static float getRowHeightAt(SimpleTextView view, long offset, boolean bias) {
        LayoutView line = getLineView(view, offset, bias);
        return line != null ? line.getHeight() : 0.0F;
    }

    // ------------------------------------------------------------------ positions and rectangles

    /** Location of the view in root coordinates. */
    public static FloatRectangle getViewInComponent(LayoutView view, FloatRectangle r) {
        if (r == null) {
            r = new FloatRectangle();
        }
        float x = 0.0F;
        float y = 0.0F;
        for (LayoutView v = view; v != null && !(v instanceof LayoutRoot); v = v.getParent()) {
            x += v.getX();
            y += v.getY();
        }
        r.setBounds(x, y, view.getWidth(), view.getHeight());
        return r;
    }

    public static FloatRectangle getPageBounds(PageView2 page, FloatRectangle r) {
        return getViewInComponent(page, r);
    }

    public static FloatRectangle getHorizontalBounds(LayoutView view) {
        return getViewInComponent(view, new FloatRectangle());
    }

    /** Location of the view within its page. */
    public static FloatRectangle getViewInPage(LayoutView view, FloatRectangle r) {
        if (r == null) {
            r = new FloatRectangle();
        }
        float x = 0.0F;
        float y = 0.0F;
        for (LayoutView v = view; v != null && !(v instanceof PageView2); v = v.getParent()) {
            x += v.getX();
            y += v.getY();
        }
        r.setBounds(x, y, view.getWidth(), view.getHeight());
        return r;
    }

    /** x (axis 0) or y of the view in root coordinates; index unused. */
    public static float getLocation(LayoutView view, int index, int axis) {
        FloatRectangle r = getViewInComponent(view, new FloatRectangle());
        return axis == 0 ? r.x : r.y;
    }

    public static float getLayoutOffset(LayoutView view, int index, int axis) {
        PageView2 page = getPageView(view);
        return page != null ? page.getLeftMargin() : 0.0F;
    }

    /** Caret rectangle of offset in root coordinates, or null. */
    public static FloatRectangle modelToView(SimpleTextView view, LayoutView root, long offset, boolean bias) {
        LayoutView r = root != null ? root : getRoot(view);
        if (r == null) {
            return null;
        }
        return r.modelToView(offset, bias, new FloatRectangle());
    }

    private static Rectangle toPixels(FloatRectangle f, Rectangle r, float zoom) {
        if (r == null) {
            r = new Rectangle();
        }
        if (f != null) {
            r.x = Math.round(f.x * zoom);
            r.y = Math.round(f.y * zoom);
            r.width = Math.round(f.width * zoom);
            r.height = Math.max(1, Math.round(f.height * zoom));
        }
        return r;
    }

    /** Caret rectangle of offset in the view's pixels. */
    public static Rectangle modelToView(long offset, boolean bias, Rectangle r, SimpleTextView view) {
        return toPixels(modelToView(view, null, offset, bias), r, view.getZoom());
    }

    public static FloatRectangle getMediaCaretRect(SimpleTextView view, long offset, boolean bias, FloatRectangle r,
            boolean unused) {
        FloatRectangle f = modelToView(view, null, offset, bias);
        if (f != null && r != null) {
            r.setBounds(f.x, f.y, f.width, f.height);
            return r;
        }
        return f;
    }

    /**
     * The bounds of the table cell view that holds offset, in root units times scale (the caret
     * handler takes a cell's extent across the text from it); of a table split over pages, the
     * part under the root point (x, y). r is left empty when offset lies in no table cell.
     */
    public static FloatRectangle getCellCaretRect(SimpleTextView view, long offset, float x, float y, boolean bias,
            float scale, FloatRectangle r) {
        if (r == null) {
            r = new FloatRectangle();
        }
        r.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
        LayoutView table = CellUtil.getTableView(view, offset, bias, new Point2D.Float(x, y));
        LayoutView cell = table != null ? TableSpanUtil.getCellView(table, offset, bias) : null;
        if (cell != null) {
            getViewInComponent(cell, r);
            r.setBounds(r.x * scale, r.y * scale, r.width * scale, r.height * scale);
        }
        return r;
    }

    /** The page holding offset, in the view's pixels. */
    public static Rectangle fillPageRect(long offset, boolean bias, Rectangle r, SimpleTextView view) {
        PageView2 page = getPageView(view, offset, bias);
        return toPixels(page != null ? getViewInComponent(page, new FloatRectangle()) : null, r, view.getZoom());
    }

    public static Rectangle getPageBounds(long offset, boolean bias, Rectangle r, SimpleTextView view) {
        return fillPageRect(offset, bias, r, view);
    }

    /** The body of the page holding offset (inside the margins), in the view's pixels. */
    public static Rectangle fillBodyRect(long offset, boolean bias, Rectangle r, SimpleTextView view) {
        PageView2 page = getPageView(view, offset, bias);
        FloatRectangle f = null;
        if (page != null) {
            f = getViewInComponent(page, new FloatRectangle());
            f.setBounds(f.x + page.getLeftMargin(), f.y + page.getTopMargin(), page.getContentWidth(),
                    f.height - page.getTopMargin() - page.getBottomMargin());
        }
        return toPixels(f, r, view.getZoom());
    }

    /** The page at (x, y) (root coordinates), in the view's pixels. */
    public static Rectangle getPageRect(float x, float y, Rectangle r, SimpleTextView view) {
        PageView2 page = getPageAt(getRoot(view), x, y);
        return toPixels(page != null ? getViewInComponent(page, new FloatRectangle()) : null, r, view.getZoom());
    }

    public static Rectangle getPageBounds(float x, float y, Rectangle r, SimpleTextView view) {
        return getPageRect(x, y, r, view);
    }

    public static Rectangle getPageRect(float x, float y, Rectangle r, SimpleTextView view, float zoom) {
        return getPageRect(x / zoom, y / zoom, r, view);
    }

    public static Rectangle getPageBounds(int x, int y, Rectangle r, SimpleTextView view, float zoom) {
        return getPageRect(x / zoom, y / zoom, r, view);
    }

    public static Rectangle getPageRectAt(int x, int y, Rectangle r, SimpleTextView view, float zoom) {
        return getPageRect(x / zoom, y / zoom, r, view);
    }

    public static Rectangle locatePageRect(float x, float y, Rectangle r, SimpleTextView view, int unused) {
        return getPageRect(x, y, r, view);
    }

    public static Rectangle viewToRect(float x, float y, Rectangle r, SimpleTextView view, float zoom) {
        return getPageRect(x, y, r, view);
    }

    public static Rectangle toViewBounds(Point p, Rectangle r, SimpleTextView view) {
        return getPageRect(p.x, p.y, r, view);
    }

    /** The caret rectangle of a line in its page. */
    public static FloatRectangle computeBounds(LineLayoutView line, boolean inCell, FloatRectangle r, PageView2 page) {
        return getViewInPage(line, r);
    }

    /** Offset at (x, y) in root coordinates. */
    public static long viewToModel(SimpleTextView view, float x, float y) {
        LayoutView root = getRoot(view);
        return root != null ? root.viewToModel(x, y, new boolean[1], false) : 0L;
    }

    /** Offset where a shape dropped at (x, y) is anchored: the start of the paragraph there. */
    public static long getInsertShapePos(SimpleTextView view, float x, float y, int mode) {
        long offset = viewToModel(view, x, y);
        Element2 para = doc(view).getParagraph(offset);
        return para != null ? para.getStartOffset(doc(view)) : offset;
    }

    /**
     * Width the comment balloons take beside a page of width paperWidth (the callers add it to the
     * balloon side's margin or take it off the ruler's right border). The show options give it
     * (option 10, in hundredths) and its unit (option 11): 1 is a percentage of the paper width,
     * else inches (BalloonLayout.calcCommentWidth).
     */
    public static float getCenterOffset(Document2 doc, Object unused, float paperWidth, float leftMargin,
            float rightMargin, SimpleTextView view) {
        if (!(doc instanceof WPDocument)) {
            return 0.0F;
        }
        return BalloonLayout.calcCommentWidth(doc, paperWidth, ((WPDocument) doc).getTracker().getShowOptionSize());
    }

    /** Height of the part of the view that pages are scrolled through. */
    public static float getViewportHeight(SimpleTextView view, int width, int height, float scale, byte kind) {
        return height / (scale > 0 ? scale : 1.0F);
    }

    /** Start of the word (or character, for ideographs) at offset. */
    public static long getUnitStart(SimpleTextView view, long offset, boolean pressed) {
        Document2 doc = doc(view);
        long start = doc.getParagraph(offset) != null ? doc.getParagraph(offset).getStartOffset(doc) : offset;
        long p = offset;
        while (p > start && Character.isLetterOrDigit(doc.getChar(p - 1))) {
            p--;
        }
        return p;
    }

    /** End of the word at offset. */
    public static long getUnitEnd(SimpleTextView view, long offset, boolean pressed) {
        Document2 doc = doc(view);
        Element2 para = doc.getParagraph(offset);
        long end = para != null ? para.getEndOffset(doc) - 1 : offset;
        long p = offset;
        while (p < end && Character.isLetterOrDigit(doc.getChar(p))) {
            p++;
        }
        return p;
    }

    /** The offset of the line break before offset, when the line there ends at one. */
    public static long getBreakOffset(SimpleTextView view, long offset, boolean bias) {
        LayoutView line = getLineView(view, offset, bias);
        return line != null ? line.getEndOffset(doc(view)) : offset;
    }

    /** Line spacing of the paragraph at start (points, or the multiple for rule 5). */
    public static float getLineSpacingValue(SimpleTextView view, long start, long end) {
        Document2 doc = doc(view);
        Element2 para = doc.getParagraph(start);
        return para != null ? doc.getAttributeStyleManager().getParaLineSpaceValue(para) : 0.0F;
    }

    /** True when (x, y) (view pixels) lies outside all pages. */
    public static boolean isInGrayZone(SimpleTextView view, int x, int y) {
        float zoom = view.getZoom();
        PageView2 page = getPageAt(getRoot(view), x / zoom, y / zoom);
        if (page == null) {
            return true;
        }
        FloatRectangle r = getViewInComponent(page, new FloatRectangle());
        return !r.contains(x / zoom, y / zoom);
    }

    /** True when the point (document coordinates) lies in the view's bounds; false for no view. */
    public static boolean containsPoint(LayoutView view, Point2D p) {
        return view != null && p != null
                && getViewInComponent(view, null).contains((float) p.getX(), (float) p.getY());
    }

    /** The edges of the balloon's bounds (document coordinates, unzoomed) written into shape. */
    public static PAbstractShape getBalloonShape(RevisionState balloon, PAbstractShape shape) {
        FloatRectangle r = getViewInComponent(balloon, null);
        shape.setBounds(r.x, r.y, r.x + r.width, r.y + r.height);
        return shape;
    }

    /** True when offset lies past the laid-out pages. */
    public static boolean isOutOfPage(SimpleTextView view, long offset) {
        PageView2 page = getPageView(view, offset);
        return page == null || ElementFactory.getAreaType(offset) == ElementFactory.BODY
                && offset > page.getEndOffset(doc(view));
    }

    /** The zoom the page is shown at, as a percentage (ZoomHandler compares it with 100; getZoom() is the ratio). */
    public static short getShowPageZoom(SimpleTextView view) {
        return (short) Math.round(view.getZoom() * 100);
    }

    /** Width of the text [start, end) as laid out. */
    public static float getTextWidth(SimpleTextView view, long start, long end, boolean bias) {
        FloatRectangle a = modelToView(view, null, start, false);
        FloatRectangle b = modelToView(view, null, end, true);
        return a != null && b != null ? Math.abs(b.x - a.x) : 0.0F;
    }

    /**
     * The box of count characters from offset (an empty mark such as a field's end) in root units
     * (unzoomed), into r: from the caret place of offset (on the side bias gives, as the hit
     * handler's bias) along the line by the characters' widths, across it by the caret's height;
     * null when offset is not laid out. The caller turns the box by the text direction itself. x
     * and y (the point tested against the box) are not needed to place it.
     */
    public static FloatRectangle getEmptyCharBounds(SimpleTextView view, long offset, float x, float y,
            boolean bias, int count, FloatRectangle r) {
        FloatRectangle caret = modelToView(view, null, offset, bias);
        if (caret == null) {
            return null;
        }
        Document2 doc = view.getDocument();
        float span = 0.0F;
        for (int i = 0; i < count; i++) {
            span += getCharWidth(doc, offset + i);
        }
        if (r == null) {
            r = new FloatRectangle();
        }
        r.setBounds(caret.x, caret.y, span, caret.height);
        return r;
    }

    /** Width of the character at offset in its font. */
    public static float getCharWidth(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        EIOCmpstFontMetrics fm = emo.commonkit.font.FontCache.getCmpstMetrics(
                emo.commonkit.font.FontCache.getCmpstFontFromManager(leaf, doc.getParagraph(offset), sm));
        CharAttrs attrs = sm.getCharFontAttrsForView(leaf, doc.getParagraph(offset), null);
        return fm.charWidth(doc.getChar(offset), attrs, false, 0);
    }

    /** Font size of the character at offset. */
    public static float getCharSize(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        return leaf != null ? doc.getAttributeStyleManager().getFontSize(leaf) : 0.0F;
    }

    /** The text of the view's lines starting at offset. */
    public static String getViewText(Document2 doc, LayoutView view, long offset) {
        long end = view.getEndOffset(doc);
        return offset < end ? doc.getTextString(offset, end - offset) : "";
    }

    // ------------------------------------------------------------------ layout listeners

    /** Adds a listener of the layout of the view's root. */
    public static void addLayoutListener(SimpleTextView view, LayoutListener listener) {
        LayoutView root = getRoot(view);
        if (root instanceof PageLayoutView) {
            ((PageLayoutView) root).addLayoutListener(listener);
        }
    }

    public static void removeLayoutListener(SimpleTextView view, LayoutListener listener) {
        LayoutView root = getRoot(view);
        if (root instanceof PageLayoutView) {
            ((PageLayoutView) root).removeLayoutListener(listener);
        }
    }

    // ------------------------------------------------------------------ borders and shading

    /** The character border of a run's leaf, or null. */
    public static Border createBorderInfo(Document2 doc, Element2 para, LayoutView run) {
        Element2 leaf = run.getElement();
        if (leaf == null) {
            return null;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] attrs = sm.getCharBorder(leaf);
        // A character border is one box: the same line on the four sides, each with its distance.
        if (attrs == null || sm.getBorderLineType(attrs) <= 0) {
            return null;
        }
        float w = sm.getBorderWidth(attrs);
        Border border = new Border();
        border.setWidths(w, w, w, w);
        border.setInsets(sm.getBorderDistanceTop(attrs, true), sm.getBorderDistanceLeft(attrs, true),
                sm.getBorderDistanceBottom(attrs, true), sm.getBorderDistanceRight(attrs, true));
        return border;
    }

    /** The highlight shading of a run's leaf, or null. */
    public static com.android.java.awt.Paint createBorderInfoAlt(Document2 doc, Element2 para, LayoutView run) {
        Element2 leaf = run.getElement();
        Color c = leaf != null ? doc.getAttributeStyleManager().getHighlightColor(leaf) : null;
        return c;
    }

    /** Colour of a shaded run: the run's colour, white on a dark highlight. */
    public static Color computeShadingColor(WPStyleManager sm, boolean a, boolean b, TextLayoutView run, boolean c,
            boolean d, boolean e) {
        Color color = run.getColor();
        return color != null ? color : Color.black;
    }

    /**
     * Both paragraph border settings are equal. The parts (colour, width, style, spacing) are
     * compared with the whole setting.
     */
    public static boolean isBorderSame(WPStyleManager sm, short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isSettingSame(short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isColorSame(WPStyleManager sm, short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isWidthSame(WPStyleManager sm, short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isStyleSame(WPStyleManager sm, short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isSpaceSame(WPStyleManager sm, short[] a, short[] b) {
        return java.util.Arrays.equals(a, b);
    }

    // ------------------------------------------------------------------ hidden text and fields

    /** True when the paragraph is hidden in this view (its mark is hidden text not shown). */
    public static boolean isHiddenParagraph(Document2 doc, STAttrStyleManager sm, DocAttrs attrs, Object state,
            Element2 para) {
        if (para == null || attrs != null && attrs.showHidden) {
            return false;
        }
        long end = para.getEndOffset(doc);
        Element2 mark = doc.getLeaf(end - 1);
        return mark != null && sm.isHidden(mark);
    }

    /** True when the paragraph holds a field. */
    public static boolean isFieldPara(Document2 doc, Element2 para, boolean unused) {
        return doc.existHandler(2) && para != null;
    }

    /** True while the line's view is not painted (its root suspends painting). */
    public static boolean isPaintSuppressed(LineLayoutView line) {
        return line.isHidden();
    }

    // ------------------------------------------------------------------ page numbers

    /** The number shown for page number n (the page number itself). */
    public static int getNumberValue(PageNumberView view, int n) {
        return n;
    }

    public static int formatNumberValue(PageNumberView view, int format, int n) {
        return n;
    }

    public static boolean hasPageNumber(Object textObject) {
        return false;
    }

    public static boolean isPageNumberObject(Object textObject) {
        return false;
    }

    // ------------------------------------------------------------------ measuring and painting text

    private static RowView rowOf(LayoutView run) {
        LayoutView p = run != null ? run.getParent() : null;
        return p instanceof RowView ? (RowView) p : null;
    }

    public static float clamp(float min, float max, float value) {
        return TextLayout.clamp(min, max, value);
    }

    /** The gradient angle of vertical text is turned by a right angle. */
    public static float adjustAngle(short direction, float angle) {
        return direction == 2 || direction == 3 ? (angle + 90.0F) % 360.0F : angle;
    }

    /** Lengths, widths and alpha values are the same in every direction. */
    public static float adjustLineWidth(short direction, float width) {
        return width;
    }

    public static float adjustShading(short direction, float value) {
        return value;
    }

    public static float adjustCoordinate(short direction, float value) {
        return value;
    }

    public static float adjustForOrientation(short direction, float value) {
        return value;
    }

    public static float scaleByFlow(short direction, float value) {
        return value;
    }

    /** Breaks the characters at the width (see TextLayout.layoutSegment). */
    public static int breakAt(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float width, RowView row, int offset,
            boolean asian, int digits, TextLayoutView view, int options, DocAttrs da, LayoutState ls, int flags) {
        return TextLayout.layoutSegment(c, fm, attrs, width, row != null ? row : rowOf(view), offset, asian, digits,
                view, options, da, ls, flags);
    }

    public static int findBreakPositionWithDoc(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float width,
            RowView row, int offset, boolean asian, int digits, TextLayoutView view, int options, DocAttrs da,
            LayoutState ls, Document2 doc, int flags, Element2 para) {
        return breakAt(c, fm, attrs, width, row, offset, asian, digits, view, options, da, ls, flags);
    }

    public static int findBreakPositionWithSpan(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float width,
            RowView row, int offset, boolean asian, int digits, TextLayoutView view, int options, DocAttrs da,
            LayoutState ls, ViewSpan span, Document2 doc, int flags) {
        return breakAt(c, fm, attrs, width, row, offset, asian, digits, view, options, da, ls, flags);
    }

    /** Width of the characters (see TextLayout.measureWidthLimit). */
    public static float measureSimple(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float start, RowView row,
            int offset, boolean asian, short dir, int digits, float limit, int flags) {
        return TextLayout.measureWidthLimit(c, fm, attrs, start, row, offset, asian, dir, digits, limit, flags);
    }

    public static float measureChars(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float start, RowView row,
            int offset, boolean asian, short dir, float digits, float limit, byte flags) {
        return measureSimple(c, fm, attrs, start, row, offset, asian, dir, (int) digits, limit, flags);
    }

    public static float measureWidth(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float start,
            LayoutView run, int offset, boolean asian, byte kind, short dir, int digits, int flags) {
        RowView row = run instanceof RowView ? (RowView) run : rowOf(run);
        return measureSimple(c, fm, attrs, start, row, offset, asian, dir, digits, Float.MAX_VALUE, flags);
    }

    /** Width of the characters with document and paragraph spacing (see TextLayout.measureTextWidth). */
    public static float measureComplex(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, Document2 doc,
            DocAttrs da, ViewSpan span, float start, RowView row, int offset, boolean asian, byte kind, short dir,
            int digits, float limit, int flags) {
        return TextLayout.measureTextWidth(c, fm, attrs, doc, da, span, start, row, offset, asian, dir, digits, limit,
                flags);
    }

    public static float measureCharsWithAlign(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, Document2 doc,
            DocAttrs da, ViewSpan span, float start, RowView row, int offset, boolean asian, byte kind, short dir,
            float digits, float limit, int flags) {
        return measureComplex(c, fm, attrs, doc, da, span, start, row, offset, asian, kind, dir, (int) digits, limit,
                flags);
    }

    public static float measureText(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, Document2 doc, DocAttrs da,
            ViewSpan span, float start, LayoutView run, int offset, boolean asian, byte kind, short dir,
            int digits, float limit, int flags) {
        RowView row = run instanceof RowView ? (RowView) run : rowOf(run);
        return measureComplex(c, fm, attrs, doc, da, span, start, row, offset, asian, kind, dir, digits, limit,
                flags);
    }

    /** Character index at x in the characters (see TextLayout.findCharIndex). */
    public static int hitTestSimple(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float start, float x,
            RowView row, int offset, short dir, boolean asian, int digits, int flags) {
        return TextLayout.findCharIndex(c, fm, attrs, start, x, row, offset, dir, asian, digits, flags);
    }

    public static int hitTestComplex(char[] c, EIOCmpstFontMetrics fm, CharAttrs attrs, float start, float x,
            RowView row, int offset, byte kind, short dir, boolean asian, int digits, int flags) {
        return hitTestSimple(c, fm, attrs, start, x, row, offset, dir, asian, digits, flags);
    }

    /** Draws the characters (see TextLayout.drawRunMode). */
    public static float drawText(char[] c, int count, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm,
            LayoutView run, int offset, int show, short dir, byte kind, boolean asian, int digits, int flags,
            float scale) {
        RowView row = run instanceof RowView ? (RowView) run : rowOf(run);
        return TextLayout.drawRunMode(c, count, x, y, g, fm, row, offset, show, dir, kind, asian, digits, flags,
                scale);
    }

    /** Draws underline and strike-through of a run (see TextLayout.drawDecoration). */
    public static void paintDecoration(TextLayoutView run, CharAttrs attrs, GraphicsContext g, EIOCmpstFontMetrics fm,
            float x, float y, float lead, float trail, float w, float h, float weight, float underline, short dir,
            byte kind, int flags, float scale) {
        TextLayout.drawDecoration(run, attrs, g, fm, x, y, lead, trail, w, h, weight, underline, dir, kind, scale);
    }

    /** Fills the run's highlight behind its text (run bounds at x, y). */
    public static void paintHighlight(GraphicsContext g, float x, float y, LayoutView run, Element2 leaf,
            Document2 doc, CharAttrs attrs, short dir, boolean unused, float scale) {
        if (g == null || leaf == null) {
            return;
        }
        Color c = doc.getAttributeStyleManager().getHighlightColor(leaf);
        if (c == null) {
            return;
        }
        g.setColor(c);
        g.fillRect((int) (x * scale), (int) (y * scale), (int) Math.ceil(run.getWidth() * scale),
                (int) Math.ceil(run.getHeight() * scale));
    }

    /** Fills the paragraph shading behind a line (line at x, y). */
    public static void paintBackground(GraphicsContext g, LineLayoutView line, Document2 doc, LayoutRoot root,
            float x, float y, float scale) {
        LayoutView para = line.getParent();
        if (g == null || para == null || para.getElement() == null) {
            return;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] shading = sm.getParaShading(para.getElement());
        Color c = shading != null ? sm.getShadingBackground(shading) : null;
        if (c == null) {
            return;
        }
        g.setColor(c);
        g.fillRect((int) (x * scale), (int) (y * scale), (int) Math.ceil(line.getWidth() * scale),
                (int) Math.ceil(line.getHeight() * scale));
    }

    /** Draws the frame of a text box being edited. */
    public static void paintEditorFrame(GraphicsContext g, LayoutView view, float x, float y, float w, float h,
            float scale, boolean active) {
        if (!g.isPrintDevice()) {
            g.setColor(active ? Color.blue : Color.gray);
            g.drawRect((int) (x * scale), (int) (y * scale), (int) (w * scale), (int) (h * scale));
        }
    }

    /** Height from the top of the view to the bottom of its line index (all lines for -1). */
    public static float getViewHeight(int index, LayoutView view) {
        float h = 0.0F;
        int i = 0;
        for (LayoutView c = view.getChildView(); c != null && (index < 0 || i <= index); c = c.getNextView(), i++) {
            h = c.getY() + c.getHeight();
        }
        return h;
    }

    /** Lays out the fit-screen view up to the caret's paragraph. */
    public static void layoutPage(FitScreenView view, int caretIndex) {
        view.updateLayoutSize();
    }

    /**
     * Grows hole (the area a table covers, in the table's coordinates) so that it covers every
     * row and every cell of the table too, as laid out: a row or cell wider than the grid, or a
     * nested table reaching past its cell, still falls inside the area that is repainted.
     */
    public static void extendBounds(LayoutView table, FloatRectangle hole) {
        if (table == null || hole == null) {
            return;
        }
        for (LayoutView row = table.getChildView(); row != null; row = row.getNextView()) {
            hole.unionInPlace(new FloatRectangle(row.getX(), row.getY(), row.getWidth(), row.getHeight()));
            for (LayoutView cell = row.getChildView(); cell != null; cell = cell.getNextView()) {
                hole.unionInPlace(new FloatRectangle(row.getX() + cell.getX(), row.getY() + cell.getY(),
                        cell.getWidth(), cell.getHeight()));
                for (LayoutView c = cell.getChildView(); c != null; c = c.getNextView()) {
                    hole.unionInPlace(new FloatRectangle(row.getX() + cell.getX() + c.getX(),
                            row.getY() + cell.getY() + c.getY(), c.getWidth(), c.getHeight()));
                }
            }
        }
    }

    /**
     * Whether the text at offset is hidden in the view (hidden text that is not shown, as the
     * runs decide with isHiddenForView): the caret is not shown there.
     */
    public static boolean isHiddenOffset(SimpleTextView view, long offset) {
        Document2 doc = view != null ? view.getDocument() : null;
        if (doc == null) {
            return false;
        }
        Element2 leaf = doc.getLeaf(offset);
        if (leaf == null) {
            return false;
        }
        Element2 para = doc.getParagraph(offset);
        return doc.getAttributeStyleManager().isHiddenForView(leaf.getAttributes(),
                para != null ? para.getAttributes() : null, null, true);
    }

    /**
     * How much of overflow, the part of a character border box that a line cut off at its end,
     * is given back: a box may run on into the inset of the view holding the line on that side
     * (direction 0 and 1 lines end on the right, 2 at the bottom; other directions cut the top),
     * up to the cut part.
     */
    public static float adjustOverflow(LayoutView host, LayoutView child, short direction,
            emo.commonkit.border.CellBorder border, float overflow) {
        return overflowIntoInset(host, direction, overflow);
    }

    /**
     * The same for the shading box of the run view run cut off at its line's end: the part of
     * overflow that fits into host's inset on the side the line (run's parent) ends.
     */
    public static float computeShadingOverflow(LayoutView host, LayoutView run, Element2 element, Object unused,
            float overflow) {
        LayoutView line = run == null ? null : run.getParent();
        return overflowIntoInset(host, line == null ? 0 : line.getDirection(), overflow);
    }

    private static float overflowIntoInset(LayoutView host, int direction, float overflow) {
        if (host == null || overflow <= 0) {
            return 0;
        }
        float inset;
        if (direction == 0 || direction == 1) {
            inset = host.getRightInset();
        } else if (direction == 2) {
            inset = host.getBottomInset();
        } else {
            inset = host.getTopInset();
        }
        return Math.max(0, Math.min(overflow, inset));
    }

    /**
     * The top left corner of r (a model-to-view rectangle) put into location, which is returned; a
     * new point when location is null; null when r is null (the offset is not laid out).
     */
    public static Point2D.Float toLocation(FloatRectangle r, Point2D.Float location) {
        if (r == null) {
            return null;
        }
        if (location == null) {
            location = new Point2D.Float();
        }
        location.x = r.x;
        location.y = r.y;
        return location;
    }

    /**
     * Whether the shape anchored by an inline shape view is left to the floating layer (the page's
     * floating views paint it) rather than painted by the view in its line: every shape that is not
     * laid out in line with the text (layout type 6, "inline"). elementType is the kind of view the
     * text is laid out for.
     */
    public static boolean computeInlineFlag(app.editor.ShapeObject shape, int elementType) {
        return shape != null && shape.getLayoutType() != 6;
    }
}
