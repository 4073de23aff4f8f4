package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.LineInfo;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.ChartStyle;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextBlock;
import emo.simpletext.view.ViewSpan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

/**
 * The view of a paragraph (view type 3): its children are the lines of the paragraph. The
 * paragraph views of a page hang under the page's section area; a table view is a paragraph
 * view too.
 * <p>
 * A paragraph broken over two pages has a fragment on the next page: a paragraph view of the same
 * element that holds the remaining lines; the first view links it as its next fragment. The text
 * block, hidden status and offset are the state restored from the page cache.
 */
public class PageContainerView extends BaseView implements Paintable {

    /** Cache items of the laid-out paragraph views (ParagraphLayout) and link ranges; a disposed view's leaves. */
    public static final List<PooledCacheItem> paraCache = new ArrayList<PooledCacheItem>();

    /** Page cache block this view was restored from, or null. */
    protected TextBlock textBlock;
    /** 2 hidden paragraph, 3 shown at its stored offset, 0 normal. */
    protected int hiddenStatus;
    /** Set for views laid out with line wrapping of East Asian text. */
    protected boolean isWrap;
    /** Set for the fragments after the first view of the element. */
    protected boolean isFrag;
    /** Offset of the view's start in its element (for fragments). */
    private int offset;
    private boolean revisionView;
    private Object cacheObj;
    private boolean disposed;
    /** Border and spacing state of the last layout (ParagraphLayout.prepareLine). */
    private LineInfo lineInfo;
    /** Largest font size the paragraph is laid out with (points). */
    private float maxFontSize = Float.MAX_VALUE;

    public PageContainerView(Element2 element) {
        super(element);
        direction = 2; // a paragraph's direction is the way its lines go: 2 top to bottom, 0 and 1 (vertical text) across
    }

    @Override
    protected boolean isLaidAcross() {
        return direction == 0 || direction == 1;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isFrag() {
        return isFrag;
    }

    public int getOffset() {
        return offset;
    }

    /** The slide the paragraph belongs to (an outline of slides caches it here); -1 until set. */
    private int slideIndex = -1;

    public int getSlideIndex() {
        return slideIndex;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setFragOffset(long start, Document2 doc) {
        long elemStart = element != null ? element.getStartOffset(doc) : start;
        offset = (int) Math.max(0L, start - elemStart);
        isFrag = offset > 0;
    }

    public boolean isWrap() {
        return isWrap;
    }

    public boolean isDispose() {
        return disposed;
    }

    public void setTextDirection(byte direction) {
        this.direction = direction;
    }

    @Override
    public void setHiddenParaStatus(int status) {
        hiddenStatus = status;
        setHidden(status == 2);
    }

    @Override
    public int getHiddenParaStatus() {
        return hiddenStatus;
    }

    @Override
    public boolean hasRevisionView() {
        return revisionView;
    }

    @Override
    public void setHasRevisionView(boolean has) {
        revisionView = has;
    }

    @Override
    public void setCacheObj(Object cacheObj) {
        this.cacheObj = cacheObj;
    }

    public PooledCacheItem getCacheObj() {
        return (PooledCacheItem) cacheObj;
    }

    @Override
    public LineInfo getLineInfo() {
        return lineInfo;
    }

    @Override
    public void setLineInfo(LineInfo info) {
        lineInfo = info;
    }

    /**
     * The paragraph of attrs and this view's paragraph have borders, and the same ones: the five
     * sides and the border setting (distances, shadow). borders, borderStart and borderEnd are not
     * needed to tell it.
     */
    @Override
    public boolean isBorderAttributeSame4Normal(AttributeSet2 attrs, ChartStyle borders, boolean borderStart,
            boolean borderEnd) {
        Document2 doc = getDocument();
        Element2 element = getElement();
        if (doc == null || element == null || attrs == null) {
            return false;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        AttributeSet2 own = element.getAttributes();
        short[] above = sm.getParaAboveBorder(own);
        short[] below = sm.getParaBelowBorder(own);
        short[] left = sm.getParaLeftBorder(own);
        short[] right = sm.getParaRightBorder(own);
        short[] between = sm.getParaCentreBorder(own);
        if (above == null && below == null && left == null && right == null && between == null) {
            return false;
        }
        return Arrays.equals(above, sm.getParaAboveBorder(attrs)) && Arrays.equals(below, sm.getParaBelowBorder(attrs))
                && Arrays.equals(left, sm.getParaLeftBorder(attrs)) && Arrays.equals(right, sm.getParaRightBorder(attrs))
                && Arrays.equals(between, sm.getParaCentreBorder(attrs))
                && Arrays.equals(sm.getBorderSetting(own), sm.getBorderSetting(attrs));
    }

    public void setMaxFontSize(float size) {
        maxFontSize = size;
    }

    public float getMaxFontSize() {
        return maxFontSize;
    }

    /** Number of lines of the view. */
    /** The list number or bullet view of the paragraph (its first line's), null when it has none. */
    public TextRunView getBNView() {
        LayoutView first = getChildView();
        return first instanceof LineLayoutView ? ((LineLayoutView) first).getBNView() : null;
    }

    /** Width the paragraph's content takes (a table view narrows it to its columns). */
    public float getContentWidth() {
        return getWidth();
    }

    /** The page cache record of the view. */
    public TextBlock getTextBlock(Document2 doc) {
        TextBlock block = new TextBlock();
        block.setAddress(element != null ? element.getAddress(doc) : -1);
        block.setOffset(hiddenStatus == 2 ? -1 : offset);
        block.setFrag(isFrag);
        block.setBounds(getX(), getY(), getWidth(), getHeight());
        return block;
    }

    @Override
    public LayoutView getChildViewForCache() {
        return getChildView();
    }

    /** Start of the first line (of this fragment), else of the element. */
    @Override
    public long getStartOffset(Document2 doc) {
        LayoutView first = getChildView();
        if (first != null) {
            return first.getStartOffset(doc);
        }
        return element != null ? element.getStartOffset(doc) + offset : 0L;
    }

    /** End of the last line, or the element's end when the view has no lines. */
    @Override
    public long getEndOffset(Document2 doc) {
        LayoutView last = getLastChild();
        if (last != null) {
            return last.getEndOffset(doc);
        }
        return element != null ? element.getEndOffset(doc) : 0L;
    }

    /**
     * Lays the paragraph out in the given width; the lines start below the spacing before. The
     * view keeps its lines when it is valid and the width has not changed. Returns null.
     */
    @Override
    public LayoutView dolayout(float availableWidth, float availableHeight, float maxSpan, float maxReach,
            LayoutSource source) {
        Document2 doc = getDocument();
        if (doc == null || element == null || isFrag) {
            return null;
        }
        if (!isInvalidate() && getChildView() != null
                && Math.abs(getLayoutSpan((byte) 0) - availableWidth) < 0.01F) {
            return null;
        }
        LayoutRoot root = getRoot();
        DocAttrs attrs = root != null ? root.getDocumentBounds() : null;
        ParagraphLayout.layoutParagraph(doc, attrs, new LayoutState(), new ViewSpan(), this, null, null, 0.0F,
                0.0F, availableWidth, availableHeight, doc.getAreaEndOffset(element.getStartOffset(doc)), true, 0);
        return null;
    }

    /**
     * Moves the lines from line on into a new fragment of this paragraph, linked as the next
     * fragment, and returns it. The spacing after moves with the lines.
     */
    public PageContainerView splitAt(LayoutView line) {
        PageContainerView frag = new PageContainerView(element);
        frag.isFrag = true;
        frag.direction = direction;
        frag.setLeftInset(getLeftInset());
        frag.setRightInset(getRightInset());
        frag.setBottomInset(getBottomInset());
        frag.setWidth(getWidth());
        setBottomInset(0.0F);
        float top = line.getY();
        LayoutView v = line;
        while (v != null) {
            LayoutView next = v.getNextView();
            deleteChild(v, true);
            v.setY(v.getY() - top);
            frag.appendChild(v);
            v = next;
        }
        setHeight(top);
        frag.setHeight(frag.getLastChild() != null ? frag.getLastChild().getY() + frag.getLastChild().getHeight()
                : 0.0F);
        frag.setNextFrag(getNextFrag());
        setNextFrag(frag);
        return frag;
    }

    /** Joins the lines of the following fragments back into this view. */
    public void joinFragments() {
        LayoutView frag = getNextFrag();
        while (frag != null) {
            LayoutView next = frag.getNextFrag();
            if (frag.getParent() != null) {
                frag.getParent().deleteChild(frag, true);
            }
            frag.dispose();
            frag = next;
        }
        setNextFrag(null);
        setInvalidate(true);
    }

    /**
     * Paints the mark of a break when formatting marks are shown: a pilcrow for the paragraph
     * mark (ch1 0), an arrow for a line break.
     */
    @Override
    public void paintBreakSymbol(GraphicsContext g, float x, float y, float width, byte ch1, short wid, byte type,
            float scale, LineLayoutView line) {
        if (g == null || !g.isReturnShow()) {
            return;
        }
        g.setColor(Color.gray);
        g.drawString(ch1 == 0 ? "\u00b6" : "\u21b5", x * scale, (y + line.getHeight()) * scale);
    }

    /**
     * Paints the change bar of a paragraph with tracked changes in the graphics' colour: a line
     * beside the paragraph (type 2: after its right edge, else before its left edge at trackX),
     * over the paragraph's height.
     */
    public void paintTrackLine(Document2 doc, GraphicsContext g, float trackX, float y, float zoom, int type) {
        if (g == null || !revisionView || hidden || hiddenStatus == 2) {
            return;
        }
        float top = (y + getY()) * zoom;
        float bottom = top + getHeight() * zoom;
        float lx = type == 2 ? (trackX + getX() + getWidth() + 4.0F) * zoom : (trackX + getX() - 6.0F) * zoom;
        g.drawLine((int) lx, (int) top, (int) lx, (int) bottom);
    }

    @Override
    public void paint(Canvas canvas, GraphicsContext gc, ScaleProvider scaleProvider, float x, float y, float zoom) {
        if (hidden || hiddenStatus == 2) {
            return;
        }
        super.paint(canvas, gc, scaleProvider, x, y, zoom);
    }

    @Override
    public void dispose() {
        super.dispose();
        textBlock = null;
        if (cacheObj != null && paraCache.remove(cacheObj)) {
            ((PooledCacheItem) cacheObj).reset(); // back to its pool
        }
        cacheObj = null;
        disposed = true;
    }
}
