package app.layout;

import android.graphics.Canvas;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.geom.Point2D;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.wp.model.WPStyleManager;
import layout.view.ContentMeasure;
import layout.view.ErrorPainter;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout root of a text that is not in pages: the text of a text box, a shape, a cell or a
 * note pane. It lays the paragraphs of its element (a range of the document) out one below the
 * other in the view width and keeps the size the text takes (the content size).
 * <p>
 * Each axis has a wrap mode: 0 the text is not wrapped on that axis and the view grows with it,
 * 1 the view grows up to the given size, 2 the view keeps the given size. The content is placed
 * in the view by the offset (the vertical alignment of the text in its box) and may be scrolled.
 * The root's type is 18.
 */
public class SimpleRootView extends BaseView implements LayoutRoot, ContentMeasure {

    /** Type of a simple root. */
    public static final int TYPE = 18;

    private final LayoutView host;
    protected Document2 document;
    private final ViewHost children = new ViewHost();
    protected short wrapHorizontal;
    protected short wrapVertical;
    private boolean editing;
    private boolean autoFit;
    protected float viewWidth = Float.MAX_VALUE;
    protected float viewHeight = Float.MAX_VALUE;
    private float contentWidth;
    private float contentHeight;
    private float offsetX;
    private float offsetY;
    private float scrollX;
    private float scrollY;
    private double angle;
    private ShapeObject ownerShape;
    private Color background;
    private boolean paintFlag = true;
    /** List numbers and bullets are painted; nothing turns them off yet. */
    private boolean paintList = true;
    private int paintMode;
    private boolean laidOut;
    private int layoutVersion;
    private DocumentEvent lastEvent;
    protected DocAttrs docAttrs;

    /**
     * A root over element, shown in host, with the wrap modes of the two axes; editing tells
     * whether it is the root being edited.
     */
    public SimpleRootView(Element2 element, LayoutView host, Document2 doc, short wrapHorizontal, short wrapVertical,
            boolean editing) {
        super(element);
        this.host = host;
        this.document = doc;
        this.wrapHorizontal = wrapHorizontal;
        this.wrapVertical = wrapVertical;
        this.editing = editing;
        if (host != null) {
            setParent(host);
        }
    }

    public SimpleRootView(Element2 element, LayoutView host, Document2 doc, short wrapHorizontal, short wrapVertical) {
        this(element, host, doc, wrapHorizontal, wrapVertical, false);
    }

    /**
     * A root over the document of host whose element is set later (setElement): the notes pane's
     * view, which PUtilities.updateNote points at the current slide's note.
     */
    public SimpleRootView(LayoutView host, short wrapHorizontal, short wrapVertical) {
        this(null, host, host.getDocument(), wrapHorizontal, wrapVertical, false);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    // ------------------------------------------------------------------ document, element and owner

    @Override
    public Document2 getDocument() {
        return document != null ? document : super.getDocument();
    }

    public void setDocument(Document2 doc) {
        if (doc != document) {
            document = doc;
            invalidateLayout();
        }
    }

    @Override
    public void setElement(Element2 element) {
        super.setElement(element);
        invalidateLayout();
    }

    /** The shape whose text this root lays out. */
    public void attachSolidObject(ShapeObject shape) {
        ownerShape = shape;
    }

    /** The view that shows this root (the main layout view of the text view, a BaseView). */
    public BaseView getHost() {
        return (BaseView) host;
    }

    public ShapeObject getOwnerShape() {
        return ownerShape;
    }

    /**
     * The offset of the owner shape's anchor in the document of the view hosting this root (where
     * the shape stands in the page layout), -1 without a shape or host.
     */
    public long getModelOffset() {
        Document2 hostDoc = host != null ? host.getDocument() : null;
        if (ownerShape == null || hostDoc == null) {
            return -1;
        }
        return hostDoc.getPosition(ownerShape.getPositionID());
    }

    /** Whether the list numbers and bullets of this text are painted (BNUtility.isPaintBN). */
    public boolean isPaintList() {
        return paintList;
    }

    /** The kind of the owner shape (its object type), -1 without one. */
    public int getObjectKind() {
        return ownerShape != null ? ownerShape.getObjectType() : -1;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** The text may be edited: it is not locked by its shape. */
    public boolean isEditAllowed() {
        return ownerShape == null || ownerShape.getContentLock() == 0;
    }

    /** The simple root this one is nested in (the text of a shape inside another text), or null. */
    public SimpleRootView getParentRoot() {
        for (LayoutView p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof SimpleRootView) {
                return (SimpleRootView) p;
            }
        }
        return null;
    }

    /** The outermost simple root around this one (this one when it is not nested). */
    public SimpleRootView getTopRoot() {
        SimpleRootView top = this;
        for (SimpleRootView p = getParentRoot(); p != null; p = p.getParentRoot()) {
            top = p;
        }
        return top;
    }

    // ------------------------------------------------------------------ sizes and modes

    public void setWrapMode(short horizontal, short vertical) {
        wrapHorizontal = horizontal;
        wrapVertical = vertical;
        invalidateLayout();
    }

    public void setWrapHorizontal(short mode) {
        setWrapMode(mode, wrapVertical);
    }

    public void setWrapVertical(short mode) {
        setWrapMode(wrapHorizontal, mode);
    }

    /** With auto fit the view takes the height of its text. */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
        invalidateLayout();
    }

    /** The view's width follows its text (finishLayout: not wrapped in the box width, mode 0). */
    public boolean isAutoWidth() {
        return wrapHorizontal != 0;
    }

    /** The view's height follows its text (mode 0, or mode 1 with auto fit). */
    public boolean isAutoHeight() {
        return wrapVertical == 0 || wrapVertical == 1 && autoFit;
    }

    /**
     * The text is clipped to the box (its lines' borders are painted only inside it): the view
     * keeps its given size on both axes, so text that runs past it is not shown.
     */
    public boolean needsClip() {
        return !isScalable();
    }

    /** The view's size follows its content on at least one axis (see isAutoWidth / isAutoHeight). */
    @Override
    public boolean isScalable() {
        return isAutoWidth() || isAutoHeight();
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float width) {
        if (width != viewWidth) {
            viewWidth = width;
            invalidateLayout();
        }
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * The width the text is wrapped in: the paper width of the range's section, where the text
     * box's size is kept (TextControl.setTextBoxSize, SelectionOps.setTextBoxSize), else the view's
     * width; Float.MAX_VALUE when neither is set. (TextObject.setWrapTextType gives the view the
     * largest width the text may take, getMaxWidth, which bounds text that is not wrapped.)
     */
    private float getBoxWidth() {
        short[] paper = getSectionPaper();
        return paper == null || paper.length == 0 ? viewWidth : getDocument().getAttributeStyleManager().getPaperWidth(paper);
    }

    /** As getBoxWidth, for the height. */
    private float getBoxHeight() {
        short[] paper = getSectionPaper();
        return paper == null || paper.length == 0 ? viewHeight : getDocument().getAttributeStyleManager().getPaperHeight(paper);
    }

    private short[] getSectionPaper() {
        Document2 doc = getDocument();
        return doc == null || !(element instanceof AttributeSet2) ? new short[0]
                : doc.getAttributeStyleManager().getSectionPaper((AttributeSet2) element);
    }

    public void setViewHeight(float height) {
        if (height != viewHeight) {
            viewHeight = height;
            invalidateLayout();
        }
    }

    public float getContentWidth() {
        ensureLayout();
        return contentWidth;
    }

    public float getContentHeight() {
        ensureLayout();
        return contentHeight;
    }

    /**
     * The attributes set on the root's element as a whole - a text box's range holds the formats
     * given to the whole box (PUtilities sets its colour scheme there) - or null without an element.
     */
    public AttributeSet2 getAttrSet() {
        Document2 doc = getDocument();
        if (element == null || doc == null) {
            return null;
        }
        return new ESimpleAttributeSet(element.getAttributes(), doc);
    }

    /**
     * The longest line of the laid-out paragraphs with its paragraph's (positive) insets; a line's
     * extra space of justification is left out, as ParagraphView.getContentWidth measures lines.
     */
    public float getMaxLineWidth() {
        ensureLayout();
        float max = 0.0F;
        for (LayoutView para = getChildView(); para != null; para = para.getNextView()) {
            float insets = Math.max(0.0F, para.getLeftInset()) + Math.max(0.0F, para.getRightInset());
            for (LayoutView line = para.getChildView(); line != null; line = line.getNextView()) {
                float w = line.getLayoutSpan((byte) 0);
                if (line instanceof LineLayoutView) {
                    w -= ((LineLayoutView) line).getSpacing();
                }
                max = Math.max(max, w + insets);
            }
        }
        return max;
    }

    /** Where the content starts in the view: its offset (alignment) less the scroll. */
    public FloatRectangle getContentOffset(FloatRectangle r) {
        ensureLayout();
        r.setBounds(offsetX - scrollX, offsetY - scrollY, contentWidth, contentHeight);
        return r;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    // ------------------------------------------------------------------ scrolling

    public float getScrollX() {
        return scrollX;
    }

    public float getScrollY() {
        return scrollY;
    }

    /** Scrolls the content; the scroll stays within the part that does not fit the view. */
    public void scrollTo(float x, float y) {
        ensureLayout();
        scrollX = Math.max(0.0F, Math.min(x, Math.max(0.0F, contentWidth - width)));
        scrollY = Math.max(0.0F, Math.min(y, Math.max(0.0F, contentHeight - height)));
    }

    /** 1 when the content is larger than the view on the axis (0 horizontal, 1 vertical) and may scroll. */
    public int getScrollFlag(byte axis) {
        ensureLayout();
        return axis == 0 ? (contentWidth > width + 0.5F ? 1 : 0) : (contentHeight > height + 0.5F ? 1 : 0);
    }

    // ------------------------------------------------------------------ content

    /** The paragraph (and table) views of the content, in order. */
    public ViewHost getChildViews() {
        ensureLayout();
        return children;
    }

    /** Start offset of the root's text. */
    public long getContentStart(Document2 doc) {
        return element != null ? element.getStartOffset(doc) : 0L;
    }

    /** End offset of the root's text. */
    public long getContentEnd(Document2 doc) {
        return element != null ? element.getEndOffset(doc) : 0L;
    }

    /** The start offsets of the lines, in order. */
    public long[] getLineStarts() {
        ensureLayout();
        Document2 doc = getDocument();
        List<Long> starts = new ArrayList<>();
        for (LayoutView para = getChildView(); para != null; para = para.getNextView()) {
            for (LayoutView line = para.getChildView(); line != null; line = line.getNextView()) {
                starts.add(line.getStartOffset(doc));
            }
        }
        long[] out = new long[starts.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = starts.get(i);
        }
        return out;
    }

    /** The innermost view that holds offset (justified: an offset at a view's end belongs to it). */
    public LayoutView findView(Document2 doc, long offset, boolean justified) {
        ensureLayout();
        LayoutView found = null;
        LayoutView v = getChildView(offset, justified);
        while (v != null) {
            found = v;
            v = v.getChildView() != null ? v.getChildView(offset, justified) : null;
        }
        return found;
    }

    /** The text views of the content are brought in line with views (their own list of views). */
    public void syncTextViews(List<?> views) {
        for (Object o : views) {
            if (o instanceof LayoutView) {
                ((LayoutView) o).setInvalidate(true);
            }
        }
        invalidateLayout();
    }

    /** The bounds of offset in root coordinates (the content offset added). */
    public FloatRectangle modelToViewInRoot(long pos, boolean justified, Point2D.Float point, FloatRectangle r) {
        ensureLayout();
        FloatRectangle out = modelToView(pos, justified, r == null ? new FloatRectangle() : r);
        if (out != null) {
            out.setBounds(out.getX() + offsetX - scrollX, out.getY() + offsetY - scrollY, out.getWidth(),
                    out.getHeight());
        }
        return out;
    }

    @Override
    public long viewToModel(float x, float y, boolean[] bias, boolean firstLine) {
        ensureLayout();
        return super.viewToModel(x - offsetX + scrollX, y - offsetY + scrollY, bias, firstLine);
    }

    // ------------------------------------------------------------------ layout

    public boolean isLaidOut() {
        return laidOut;
    }

    /** Marks the whole content for layout again at the next use. */
    public void invalidateLayout() {
        laidOut = false;
        setInvalidate(true);
    }

    protected void ensureLayout() {
        if (!laidOut) {
            relayout();
        }
    }

    /**
     * Lays the content out: one view per paragraph of the element, broken in the view width (no
     * width limit when the horizontal axis does not wrap), placed one below the other; then the
     * view takes its size by the wrap modes and the content is aligned in it.
     */
    @Override
    public void relayout() {
        Document2 doc = getDocument();
        beginLayout();
        if (doc == null || element == null) {
            finishLayout(0.0F, 0.0F);
            return;
        }
        buildParagraphViews(doc);
        float boxWidth = getBoxWidth();
        float wrapWidth = wrapHorizontal == 2 ? (viewWidth == Float.MAX_VALUE ? Float.MAX_VALUE / 4 : viewWidth)
                : boxWidth == Float.MAX_VALUE ? Float.MAX_VALUE / 4 : boxWidth;
        layoutChildren(wrapWidth);
        // the content is as wide as its longest line, rounded up: a box of that whole width holds it
        finishLayout((float) Math.ceil(getMaxLineWidth()), height);
    }

    /** Starts a layout: the root counts as laid out (so that what it calls does not lay out again) and has no views. */
    protected void beginLayout() {
        laidOut = true;
        releaseChildren();
    }

    /** Makes one view per paragraph of the element, in order, as children of the root. */
    protected void buildParagraphViews(Document2 doc) {
        WPStyleManager sm = doc.getAttributeStyleManager() instanceof WPStyleManager
                ? (WPStyleManager) doc.getAttributeStyleManager() : null;
        long start = element.getStartOffset(doc);
        long end = element.getEndOffset(doc);
        long p = start;
        while (p < end) {
            Element2 para = doc.getParagraph0(p);
            if (para == null) {
                break;
            }
            LayoutView v = PageViewFactory.createParagraphView(sm, para, doc);
            v.setInvalidate(true);
            appendChild(v);
            children.addView(v);
            long next = para.getEndOffset(doc);
            if (next <= p) {
                break;
            }
            p = next;
        }
    }

    /** Lays the children out one below the other, their lines broken in wrapWidth; the root takes their size. */
    protected void layoutChildren(float wrapWidth) {
        super.dolayout(wrapWidth, Float.MAX_VALUE, wrapWidth, Float.MAX_VALUE, getLayoutSource());
    }

    /**
     * Ends a layout whose content took contentW by contentH: the view takes its size from the wrap
     * modes of the two axes.
     */
    protected void finishLayout(float contentW, float contentH) {
        laidOut = true;
        contentWidth = contentW;
        contentHeight = contentH;
        float boxWidth = getBoxWidth();
        float boxHeight = getBoxHeight();
        width = wrapHorizontal == 0 && boxWidth != Float.MAX_VALUE ? boxWidth
                : wrapHorizontal == 1 && boxWidth != Float.MAX_VALUE ? Math.min(boxWidth, contentWidth) : contentWidth;
        height = (wrapVertical == 2 || !autoFit && wrapVertical == 1) && boxHeight != Float.MAX_VALUE ? boxHeight
                : wrapVertical == 1 && boxHeight != Float.MAX_VALUE ? Math.min(boxHeight, contentHeight) : contentHeight;
        layoutVersion++;
        setInvalidate(false);
    }

    @Override
    public LayoutView dolayout(float availableWidth, float availableHeight, float maxSpan, float maxReach,
            LayoutSource source) {
        relayout();
        return null;
    }

    private void releaseChildren() {
        LayoutView v = getChildView();
        while (v != null) {
            LayoutView next = v.getNextView();
            deleteChild(v, false);
            v = next;
        }
        children.clearAll();
    }

    /** Drops the laid-out views; the root lays out again when it is next used. */
    public void release() {
        releaseChildren();
        laidOut = false;
    }

    @Override
    public void updateStructure(DocumentEvent e) {
        lastEvent = e;
        invalidateLayout();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        lastEvent = e;
        invalidateLayout();
    }

    // ------------------------------------------------------------------ painting

    public void setBackgroundColor(Color color) {
        background = color;
    }

    /** The paint the text's background is filled with (null: none). */
    public Paint getPageBackground() {
        return background;
    }

    /**
     * Off: the root does not clip its painting to its own size; the caller has set a wider clip
     * (TextObject.paint does for slide text, so that text running out of its box still shows).
     */
    public void setPaintFlag(boolean paint) {
        paintFlag = paint;
    }

    /** How the text is painted: 0 on screen, other modes for printing and pictures. */
    public void setPaintMode(int mode) {
        paintMode = mode;
    }

    /** Paints the content at (x, y) of the canvas (or of the graphics' canvas) at the given scale. */
    public void paintView(Canvas canvas, Graphics g, ScaleProvider scale, float x, float y, float zoom) {
        ensureLayout();
        GraphicsContext gc = g instanceof Graphics2D ? GraphicsContext.createGraphics((Graphics2D) g)
                : GraphicsContext.create(null, canvas);
        Canvas target = canvas != null ? canvas : gc.getCanvas();
        if (target == null) {
            return;
        }
        if (background != null && g != null) {
            g.setColor(background);
            g.fillRect((int) x, (int) y, (int) (width * zoom), (int) (height * zoom));
        }
        if (canvas == null && g instanceof Graphics2D) {
            // the graphics keeps its transform and clip apart from the canvas, and the runs draw
            // through it: the root's place and zoom go onto the graphics for the paint
            Graphics2D g2 = (Graphics2D) g;
            com.android.java.awt.geom.AffineTransform saved = g2.getTransform();
            com.android.java.awt.Shape savedClip = g2.getClip();
            g2.translate(x * zoom, y * zoom);
            g2.scale(zoom, zoom);
            if (paintFlag) {
                g2.clip(new com.android.java.awt.geom.Rectangle2D.Float(0.0F, 0.0F, width, height));
            }
            paint(target, gc, scale, offsetX - scrollX - originX, offsetY - scrollY - originY, 1.0F);
            g2.setTransform(saved);
            g2.setClip(savedClip);
            return;
        }
        target.save();
        target.translate(x, y);
        target.scale(zoom, zoom);
        if (paintFlag) {
            target.clipRect(0.0F, 0.0F, width, height);
        }
        // the canvas carries the zoom: the runs paint their fonts at 1
        paint(target, gc, scale, offsetX - scrollX - originX, offsetY - scrollY - originY, 1.0F);
        target.restore();
    }

    // ------------------------------------------------------------------ LayoutRoot

    @Override
    public ErrorPainter getErrorPainter() {
        return null;
    }

    @Override
    public DocumentEvent getUpdateEvent() {
        return lastEvent;
    }

    @Override
    public void attachDocument(Document2 doc) {
        setDocument(doc);
    }

    @Override
    public LayoutSource getLayoutSource() {
        // no pages here: the shared manager lays out what lays itself out (tables)
        return LayoutManager.getInstance();
    }

    @Override
    public Paint getShading2() {
        return background;
    }

    @Override
    public DocAttrs getDocumentBounds() {
        if (docAttrs == null) {
            docAttrs = new DocAttrs();
        }
        return docAttrs;
    }

    @Override
    public int getLayoutVersion() {
        return layoutVersion;
    }

    @Override
    public boolean isLayoutValid() {
        return laidOut;
    }

    @Override
    public Object getTag() {
        return ownerShape;
    }

    @Override
    public boolean hasRange(long start, long end, long area) {
        Document2 doc = getDocument();
        return doc != null && element != null && start >= getContentStart(doc) && end <= getContentEnd(doc);
    }

    @Override
    public LayoutView getViewAt(long p, boolean before) {
        return findView(getDocument(), p, before);
    }

    /** The view that holds this root (the editor's container), or null while it is not attached. */
    @Override
    public LayoutView getRootView() {
        return getParent();
    }

    @Override
    public Object getUserData() {
        return ownerShape;
    }

    @Override
    public int getRevision() {
        return layoutVersion;
    }

    @Override
    public void invalidateRange(long start, long end, long area) {
        invalidateLayout();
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
        return getChildViews().getViewAt(i);
    }

    @Override
    public void setPageSize(float width, float height) {
        setViewWidth(width);
        setViewHeight(height);
    }

    @Override
    public Image getPageSetup() {
        return null;
    }

    @Override
    public void repaintRect(FloatRectangle bounds) {
        if (host != null && host.getContainer() != null) {
            host.getContainer().invalidate();
        }
    }

    @Override
    public FloatRectangle getVisibleBounds() {
        return getViewBounds(new FloatRectangle());
    }

    @Override
    public LayoutView getViewByOffset(long start) {
        ensureLayout();
        return children.getViewAtOffset(start, getDocument());
    }
}
