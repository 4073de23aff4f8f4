package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;

import java.util.ArrayList;
import java.util.List;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.LayoutState;
import layout.view.FloatRectangle;
import layout.view.FloatingObject;
import layout.view.LayoutInfo;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

/**
 * A page of the paged view (its element is the page's section).
 * <p>
 * The page is as large as the section's paper; its children are the areas of the sections on
 * the page ({@link SectionView}, the first one is the body) placed inside the margins; their
 * children are the paragraph views. The header and footer areas, when the
 * page has them, are kept beside the body. Floating objects anchored on the page are listed with
 * it.
 */
public class SectionView2 extends BaseView implements PageView2 {

    public float topMargin;
    public float leftMargin;
    public float bottomMargin;
    public float rightMargin;
    private int pageIndex;
    private int pageNumber = 1;
    private HeaderFooterView headerView;
    private HeaderFooterView footerView;
    private float headerSpace;
    private float footerSpace;
    private float hideHeight;
    private int level;
    private boolean locked;
    private boolean autoFit;
    private boolean headerShown = true;
    private boolean editMode;
    private List<FloatingObject> objects = new ArrayList<FloatingObject>();
    private List<RevisionState> revisions = new ArrayList<RevisionState>();
    /** The comment balloons CommentHandler lays out beside this page; null until it sets them. */
    private List<Object> annotations;
    private PageFrame frame;

    public SectionView2() {
    }

    public SectionView2(Element2 section) {
        super(section);
    }

    @Override
    public int getType() {
        return 7;
    }

    /** Takes the paper size and margins of the section (page units). */
    public void setupPage(Document2 doc, Element2 section) {
        setElement(section);
        LayoutState ls = new LayoutState();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        sm.fillPageAttrForView(section != null ? section.getAttributes() : null, ls);
        setSize(ls.paperWidth, ls.paperHeight);
        topMargin = ls.topMargin;
        bottomMargin = ls.bottomMargin;
        leftMargin = ls.leftMargin;
        rightMargin = ls.rightMargin;
        headerSpace = ls.headerSpace;
        footerSpace = ls.footerSpace;
        hideHeight = getPageHeight() - topMargin - bottomMargin;
        LayoutView body = getBodyView();
        if (body != null) {
            body.setBounds(leftMargin, topMargin, getContentWidth(), hideHeight);
        }
    }

    /** The body area of the page. */
    public LayoutView getBodyView() {
        return getChildView();
    }

    /** Height left for body text. */
    public float getBodyHeight() {
        return getPageHeight() - topMargin - bottomMargin;
    }

    @Override
    public float getBottomMargin() {
        return bottomMargin;
    }

    @Override
    public float getLeftMargin() {
        return leftMargin;
    }

    @Override
    public float getTopMargin() {
        return topMargin;
    }

    @Override
    public float getRightMargin() {
        return rightMargin;
    }

    public float getBottomSpace() {
        return bottomMargin;
    }

    @Override
    public void setPageIndex(int i) {
        pageIndex = i;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int number) {
        pageNumber = number;
    }

    public int getScreenNumber() {
        return pageIndex;
    }

    @Override
    public PageMetrics getLayoutInfo2() {
        return getLayoutInfo();
    }

    @Override
    public PageMetrics getLayoutInfo() {
        return new PageMetrics(this);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public float getContentWidth() {
        return getWidth() - leftMargin - rightMargin;
    }

    /** Sets the page's number (PageView2's name for it). */
    @Override
    public void setColumns(int i) {
        pageNumber = i;
    }

    /** The page's number (PageView2's name for it, which the page number view shows). */
    @Override
    public int getColumnCount() {
        return pageNumber;
    }

    /** Number of lines in the body of the page. */
    @Override
    public int getRowCount() {
        int count = 0;
        for (LayoutView sect = getChildView(); sect != null; sect = sect.getNextView()) {
            for (LayoutView para = sect.getChildView(); para != null; para = para.getNextView()) {
                count += para.getChildCount();
            }
        }
        return count;
    }

    @Override
    public List<RevisionState> getPages() {
        return revisions;
    }

    @Override
    public float getPageHeight() {
        return getHeight();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setObjects(List floatingObjectList) {
        objects = floatingObjectList != null ? floatingObjectList : new ArrayList<FloatingObject>();
    }

    @Override
    public List<FloatingObject> getObjects() {
        return objects;
    }

    public FloatingObject getFloatingObject(Object model) {
        return findFloatingObject(model);
    }

    @Override
    public FloatingObject findFloatingObject(Object model) {
        for (FloatingObject fo : objects) {
            if (fo.getObject() == model) {
                return fo;
            }
        }
        return null;
    }

    /** Removes the page's floating views from the list of floating views. */
    public void removeFloatingViews(layout.view.ViewSequence floating, Document2 doc) {
        if (floating != null) {
            for (FloatingObject fo : objects) {
                floating.removeView(fo);
            }
        }
        objects.clear();
    }

    @Override
    public boolean hasRevisionView() {
        return !revisions.isEmpty();
    }

    /** The position at (x, y) in page coordinates. */
    @Override
    public long mapPosition(long offset, float x, float y, boolean[] bias, boolean firstLine, boolean marks) {
        return hitTestPage(-1L, x, y, bias, firstLine, false);
    }

    public long hitTestPage(long offset, float x, float y, boolean[] bias, boolean firstLine, boolean marks) {
        LayoutView body = getBodyView();
        if (body == null) {
            return offset;
        }
        return body.viewToModel(x, y, bias, firstLine);
    }

    public long hitTestInPage(float x, float y, boolean[] bias, boolean firstLine, List<RevisionState> pages) {
        return hitTestPage(-1L, x, y, bias, firstLine, false);
    }

    /**
     * The offset at (x, y) in page coordinates. While the header and footer are edited
     * (hfEditing, as the callers pass SimpleTextView.getHFEditing()), a point on the header or
     * footer area hits their text; else the body's.
     */
    @Override
    public long hitTestOffset(float x, float y, boolean hfEditing) {
        if (hfEditing) {
            HeaderFooterView[] areas = {headerView, footerView};
            for (HeaderFooterView area : areas) {
                if (area != null && y >= area.getY() && y < area.getY() + area.getHeight()) {
                    return area.viewToModel(x, y, new boolean[1], false);
                }
            }
        }
        return hitTestPage(-1L, x, y, new boolean[1], false, false);
    }

    @Override
    public void setAutoFit(boolean b) {
        autoFit = b;
    }

    /** Start of the page's text within [start, end), or -1 when the page holds none of it. */
    @Override
    public long findRange(Document2 doc, long start, long end, List<LayoutInfo> list) {
        long s = getStartOffset(doc);
        long e = getEndOffset(doc);
        return s < end && start < e ? Math.max(s, start) : -1L;
    }

    @Override
    public boolean containsRange(Document2 doc, long start, long end) {
        return getStartOffset(doc) <= start && end <= getEndOffset(doc);
    }

    @Override
    public List filterObjects(List list) {
        return list;
    }

    @Override
    public List<Integer> getBreakPoints() {
        return new ArrayList<Integer>();
    }

    @Override
    public long findOffset(long offset, boolean forward, boolean[] bias, byte kind, float x, float y,
            boolean byCoord, boolean visual) {
        return getNextVisualPosition(offset, forward, bias, kind, x, y, byCoord, visual);
    }

    @Override
    public float getRowHeight() {
        LayoutView body = getBodyView();
        LayoutView para = body != null ? body.getChildView() : null;
        LayoutView line = para != null ? para.getChildView() : null;
        return line != null ? line.getHeight() : 0.0F;
    }

    @Override
    public boolean hasFooter() {
        return footerView != null;
    }

    public HeaderFooterView getHeaderView() {
        return headerView;
    }

    public HeaderFooterView getFooterView() {
        return footerView;
    }

    public void setHeaderView(HeaderFooterView header) {
        headerView = header;
    }

    public void setFooterView(HeaderFooterView footer) {
        footerView = footer;
    }

    public float getHeaderHeight() {
        return headerView != null ? headerView.getHeight() : headerSpace;
    }

    public float getFooterHeight() {
        return footerView != null ? footerView.getHeight() : footerSpace;
    }

    /** Height of the body text with the hidden blank space of the page taken out. */
    public float getHideHeight() {
        return hideHeight;
    }

    public void setHideHeight(float h) {
        hideHeight = h;
    }

    /** Fits the hidden height to the text of the page (the whole body height on the last page). */
    public void fitHiddenSpace(boolean last) {
        LayoutView body = getBodyView();
        float used = 0.0F;
        for (LayoutView v = body != null ? body.getChildView() : null; v != null; v = v.getNextView()) {
            used = v.getLayoutLocation((byte) 1) + v.getLayoutSpan((byte) 1);
        }
        hideHeight = last ? getBodyHeight() : Math.min(getBodyHeight(), used);
    }

    /** True when the body of the page holds no text. */
    public boolean isPageBlank() {
        LayoutView body = getBodyView();
        return body == null || body.getChildView() == null;
    }

    /** The page cache is not kept for pages laid out here: the page is always laid out again. */
    public boolean restoreLayout(Document2 doc, PageLayoutView root, int index) {
        return false;
    }

    /**
     * The page cache records of the shapes floating on the page (SolidBlock.AUTOSHAPE): their
     * bounds, and as source their column in the aux sheet's shape row 49, from which the page
     * cache restore (PageLayoutView) takes the shape back to move it there.
     */
    public List<emo.simpletext.view.SolidBlock> getSolidBlocks(Document2 doc, emo.doors.DoorsSheet auxSheet) {
        List<emo.simpletext.view.SolidBlock> blocks = new ArrayList<emo.simpletext.view.SolidBlock>();
        for (FloatingObject fo : objects) {
            if (!(fo.getObject() instanceof app.editor.ShapeObject) || !fo.isAlive(doc)) {
                continue;
            }
            app.editor.ShapeObject shape = (app.editor.ShapeObject) fo.getObject();
            com.android.java.awt.geom.Rectangle2D.Float r = fo.getObjBounds();
            emo.simpletext.view.SolidBlock block = new emo.simpletext.view.SolidBlock();
            block.setBounds(r.x, r.y, r.width, r.height);
            block.setType(emo.simpletext.view.SolidBlock.AUTOSHAPE);
            if (emo.simpletext.model.ElementUtil.getObject(auxSheet, 49, shape.getColumnNumber()) == shape) {
                block.setSource(shape.getColumnNumber());
            }
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * The page cache record of the page's annotation index (a comment or revision balloon,
     * SolidBlock.BUBBLE) with the balloon's bounds.
     */
    public emo.simpletext.view.SolidBlock createSolidBlock(Document2 doc, emo.doors.DoorsSheet auxSheet, int index) {
        emo.simpletext.view.SolidBlock block = new emo.simpletext.view.SolidBlock();
        block.setType(emo.simpletext.view.SolidBlock.BUBBLE);
        Object o = annotations != null && index < annotations.size() ? annotations.get(index) : null;
        if (o instanceof LayoutView) {
            LayoutView v = (LayoutView) o;
            block.setBounds(v.getX(), v.getY(), v.getWidth(), v.getHeight());
            block.setDirection(v.getDirection());
        }
        return block;
    }

    @Override
    public List<Object> getAnnotations() {
        return annotations;
    }

    @Override
    public void setAnnotations(List<Object> annotations) {
        this.annotations = annotations;
    }

    /** The aux sheet columns (row 49) of the shapes floating on this page, in list. */
    @Override
    public List<Integer> mapIndices(List<Integer> list) {
        list.clear();
        for (FloatingObject fo : objects) {
            list.add(fo.getCol());
        }
        return list;
    }

    @Override
    public long getStartOffset2() {
        return getStartOffset(getDocument());
    }

    /** Start of the body text of the page. */
    @Override
    public long getStartOffset(Document2 doc) {
        LayoutView body = getBodyView();
        if (body != null && body.getChildView() != null) {
            return body.getStartOffset(doc);
        }
        LayoutView pre = getPreView();
        return pre != null ? pre.getEndOffset(doc) : 0L;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        LayoutView body = getBodyView();
        if (body != null && body.getChildView() != null) {
            return body.getEndOffset(doc);
        }
        return getStartOffset(doc);
    }

    @Override
    public void bindPages(List<RevisionState> list, Document2 document) {
        revisions = list != null ? list : new ArrayList<RevisionState>();
    }

    @Override
    public void setLevel(int i) {
        level = i;
    }

    /**
     * Paints the paper, its edge and the body text at (x, y) plus the page's place; the text through the graphics moved
     * by that place, so its views paint page-local (WPHighlightControl.translateRect adds the place to their rects).
     */
    @Override
    public void paintPage(Canvas canvas, GraphicsContext g, ScaleProvider sp, float x, float y, float zoom,
            boolean marks) {
        float px = x + getX();
        float py = y + getY();
        if (g != null) {
            g.setColor(Color.white);
            g.fillRect((int) (px * zoom), (int) (py * zoom), (int) (getWidth() * zoom), (int) (getHeight() * zoom));
            if (!g.isPrintDevice()) {
                g.setColor(Color.lightGray);
                g.drawRect((int) (px * zoom), (int) (py * zoom), (int) (getWidth() * zoom), (int) (getHeight() * zoom));
            }
            g.translate(getX() * zoom, getY() * zoom);
        }
        if (headerView != null && headerShown) {
            headerView.paint(canvas, g, sp, x, y, zoom);
        }
        paintObjects(canvas, g, sp, x - getX(), y - getY(), zoom, true);
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            v.paint(canvas, g, sp, x, y, zoom);
        }
        if (footerView != null && headerShown) {
            footerView.paint(canvas, g, sp, x, y, zoom);
        }
        paintObjects(canvas, g, sp, x - getX(), y - getY(), zoom, false);
        if (g != null) {
            g.translate(-getX() * zoom, -getY() * zoom);
        }
    }

    /**
     * Paints the page's floating shapes (their bounds are in the root's units) behind the text
     * (layout type 4) or in front of it (the others).
     */
    private void paintObjects(Canvas canvas, GraphicsContext g, ScaleProvider sp, float x, float y, float zoom,
            boolean behind) {
        emo.simpletext.control.SimpleTextView owner = (emo.simpletext.control.SimpleTextView) getContainer();
        if (g == null || owner == null) {
            return;
        }
        g.translate(x * zoom, y * zoom);
        for (FloatingObject fo : objects) {
            if ((((app.editor.ShapeObject) fo.getObject()).getLayoutType() == 4) == behind) {
                fo.paint(owner, canvas, g, sp, zoom);
            }
        }
        g.translate(-x * zoom, -y * zoom);
    }

    @Override
    public void paint(Canvas canvas, GraphicsContext g, ScaleProvider sp, float x, float y, float zoom) {
        paintPage(canvas, g, sp, x, y, zoom, false);
    }

    @Override
    public void attachToPage(PageFrame view, Document2 document) {
        frame = view;
    }

    @Override
    public void removeChild(LayoutView c) {
        deleteChild(c, true);
    }

    @Override
    public void setHeaderShown(boolean b) {
        headerShown = b;
    }

    @Override
    public void setBounds2(float x, float y, float width, float height) {
        setBounds(x, y, width, height);
    }

    @Override
    public void setEditMode(boolean b) {
        editMode = b;
    }

    /** True when no page follows this one. */
    @Override
    public boolean isLastPage() {
        return getNextView() == null;
    }

    // ---- ContainerLayoutView

    @Override
    public float getIndent(byte side) {
        switch (side) {
            case 0:
                return topMargin;
            case 1:
                return leftMargin;
            case 2:
                return bottomMargin;
            default:
                return rightMargin;
        }
    }

    @Override
    public float getSpacingAfter() {
        return bottomMargin;
    }

    @Override
    public float getSpacingBefore() {
        return topMargin;
    }

    /**
     * Places the floating views of the shapes anchored in the body frag at their page position:
     * each shape's offset is taken from the page (horizontal/vertical align to 1), from the
     * paragraph of its anchor (vertical 2) or from the margins (the others), and the page lists them.
     */
    @Override
    public void layoutChildren(LayoutView frag, LayoutView paragraphFrag, List<FloatingObject> fObjViews) {
        Document2 doc = getDocument();
        for (FloatingObject fo : fObjViews) {
            LayoutInfo info = fo.getInfo();
            float ox = getX() + (info.getHorAlignTo() == 1 ? 0.0F : leftMargin);
            float oy = getY() + (info.getVerAlignTo() == 1 ? 0.0F : topMargin);
            if (info.getVerAlignTo() == 2) {
                long anchor = fo.getStartOffset(doc);
                for (LayoutView para = frag.getChildView(); para != null; para = para.getNextView()) {
                    if (anchor < para.getEndOffset(doc)) {
                        oy = getY() + frag.getY() + para.getY();
                        break;
                    }
                }
            }
            fo.setParent(this);
            fo.setTransform(new com.android.java.awt.geom.Point2D.Float(ox, oy));
            fo.setLocation(fo.getX(false), fo.getY(false));
        }
        setObjects(fObjViews);
    }

    /** Moves the page and the shapes floating on it. */
    @Override
    public void setLocation(float x, float y) {
        float dx = x - getX();
        float dy = y - getY();
        super.setLocation(x, y);
        for (FloatingObject fo : objects) {
            com.android.java.awt.geom.Point2D p = fo.getTransform();
            fo.setTransform(new com.android.java.awt.geom.Point2D.Float((float) p.getX() + dx, (float) p.getY() + dy));
            fo.setLocation(fo.getX(false), fo.getY(false));
        }
    }

    @Override
    public void paintChildren(Document2 doc, LayoutView shape, List<FloatingObject> fObjViews) {
    }

    @Override
    public void setChildren(List<FloatingObject> fObjViews) {
        setObjects(fObjViews);
    }

    @Override
    public boolean hasContent() {
        return !isPageBlank();
    }

    /** Caret rectangle of pos in page coordinates. */
    public FloatRectangle getCaretRect(long pos, boolean bias, FloatRectangle r) {
        LayoutView body = getBodyView();
        if (body == null) {
            return r;
        }
        return body.modelToView(pos, bias, r);
    }

    @Override
    public FloatRectangle modelToView(long pos, boolean bias, FloatRectangle r) {
        r = getCaretRect(pos, bias, r);
        if (r != null) {
            r.x += getX();
            r.y += getY();
        }
        return r;
    }

    @Override
    public long viewToModel(float x, float y, boolean[] bias, boolean firstLine) {
        return hitTestPage(-1L, x - getX(), y - getY(), bias, firstLine, false);
    }
}
