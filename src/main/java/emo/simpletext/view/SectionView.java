package emo.simpletext.view;

import android.graphics.Canvas;

import app.layout.LineLayoutView;
import app.layout.SimpleRootView;
import com.android.java.awt.Graphics;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.STAttrStyleManager;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

/**
 * The layout root of a simple text: the text of a shape, a text box or a cell outside a word
 * document (type 49). It is a {@link SimpleRootView} whose paragraphs are made by
 * {@link #rebuildChildren} and laid out by {@link #layoutParagraphs}, so that a subclass can lay
 * them out its own way (the phone reading view does).
 * <p>
 * The fit modes of the two axes (getWidthFitMode, getHeightFitMode) are the root's wrap modes;
 * the line wrap type (0 wrap, 2 no wrap) tells whether lines break at the view width. The text
 * is aligned in the box by the horizontal and vertical alignment (0 start, 1 centre, 2 end).
 */
public class SectionView extends SimpleRootView {

    /** Type of a section view. */
    public static final int TYPE = 49;

    /** The range (section) of the document this root shows. */
    protected Element2 sectionElement;
    protected ScaleProvider scaleProvider;
    protected LayoutState layoutState = new LayoutState();
    /** The attributes of the paragraph being laid out (filled per paragraph). */
    protected ViewSpan paraAttrs = new ViewSpan();
    /** The paragraph alignment read before it is cleared for justification. */
    protected byte savedAlignment;
    protected float drawScale = 1.0F;
    /** 1: lines are justified whatever the paragraph alignment. */
    protected int justifyMode;
    protected boolean spacingDisabled = true;
    /** Extra space between characters (points); used when spacing is not disabled. */
    protected float spacing;
    /** The size the paragraphs took in the last layout. */
    protected float layoutWidth;
    protected float layoutHeight;

    private final int editorType;
    private int editType = -1;
    private short lineWrapType;
    private short horizontalAlign;
    private short verticalAlign;
    private boolean addEndSpaceWidth;
    private boolean chartEmbedTable;
    private boolean forceLayout;
    private boolean painted;
    private double showLine;

    /**
     * A root over element of doc in parent. editorType is the kind of text (the shape's editor
     * type); layout lays it out at once; the two shorts are the fit (wrap) modes of the axes.
     */
    public SectionView(Document2 doc, Element2 element, LayoutView parent, ScaleProvider scaleProvider,
            int editorType, boolean layout, short widthFitMode, short heightFitMode) {
        super(element, parent, doc, widthFitMode, heightFitMode);
        this.sectionElement = element;
        this.scaleProvider = scaleProvider;
        this.editorType = editorType;
        this.docAttrs = new DocAttrs();
        if (layout && doc != null && element != null) {
            relayout(true);
        }
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void setElement(Element2 element) {
        sectionElement = element;
        super.setElement(element);
    }

    /** Binds the root to doc; chartEmbedTable tells that the text is in a table embedded in a chart. */
    public void setupDocument(Document2 doc, boolean chartEmbedTable) {
        this.chartEmbedTable = chartEmbedTable;
        setDocument(doc);
    }

    public boolean isChartEmbedTable() {
        return chartEmbedTable;
    }

    public int getEditorType() {
        return editorType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getEditType() {
        return editType;
    }

    // ------------------------------------------------------------------ sizes, fit and wrap

    public void setMaxWidth(float width) {
        setViewWidth(width);
    }

    public void setMaxHeight(float height) {
        setViewHeight(height);
    }

    /** The fit modes of the two axes (see SimpleRootView's wrap modes). */
    public void setAutoFitType(short widthFitMode, short heightFitMode) {
        setWrapMode(widthFitMode, heightFitMode);
    }

    public short getWidthFitMode() {
        return wrapHorizontal;
    }

    public short getHeightFitMode() {
        return wrapVertical;
    }

    /** 0: lines break at the view width; 2: they do not break. */
    public void setLineWrapType(short type) {
        if (type != lineWrapType) {
            lineWrapType = type;
            invalidateLayout();
        }
    }

    public short getLineWrapType() {
        return lineWrapType;
    }

    public void setWrapEnabled(boolean enabled) {
        setLineWrapType(enabled ? (short) 0 : (short) 2);
    }

    /** Whether the width of the spaces at line ends counts in the line width. */
    public void setAddEndSpaceWidth(boolean add) {
        if (add != addEndSpaceWidth) {
            addEndSpaceWidth = add;
            invalidateLayout();
        }
    }

    public boolean isAddEndSpaceWidth() {
        return addEndSpaceWidth;
    }

    public void setHorizontalAlign(short align) {
        horizontalAlign = align;
        invalidateLayout();
    }

    public short getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setVerticalAlign(short align) {
        verticalAlign = align;
        invalidateLayout();
    }

    public short getVerticalAlign() {
        return verticalAlign;
    }

    /** The lines the cell shows (set by a sheet cell's text). */
    public void setShowLine(double showLine) {
        this.showLine = showLine;
    }

    public double getShowLine() {
        return showLine;
    }

    /** On: the root is laid out again at its next use even when nothing changed. */
    public void setForceLayout(boolean force) {
        forceLayout = force;
        if (force) {
            invalidateLayout();
        }
    }

    public boolean isForceLayout() {
        return forceLayout;
    }

    // ------------------------------------------------------------------ scrolling and painting

    public void setScrollOffset(float x, float y) {
        scrollTo(x, y);
    }

    public void draw(Canvas canvas, Graphics g, ScaleProvider scale, float x, float y, float zoom) {
        paintView(canvas, g, scale != null ? scale : scaleProvider, x, y, zoom);
    }

    /** Set when the text was painted since it last changed. */
    public void setPainted(boolean painted) {
        this.painted = painted;
    }

    public boolean isPainted() {
        return painted;
    }

    // ------------------------------------------------------------------ layout

    @Override
    public void relayout() {
        relayout(true);
    }

    /**
     * Lays the text out; rebuild makes the paragraph views again first (else the existing ones are
     * laid out again). The content size is what layoutParagraphs leaves in layoutWidth and
     * layoutHeight.
     */
    public void relayout(boolean rebuild) {
        Document2 doc = getDocument();
        if (doc == null || element == null) {
            beginLayout();
            finishLayout(0.0F, 0.0F);
            return;
        }
        document = doc;
        if (rebuild || getChildView() == null) {
            rebuildChildren(false);
        }
        boolean noWrap = lineWrapType == 2 || wrapHorizontal == 0 || viewWidth == Float.MAX_VALUE;
        float w = noWrap ? Float.MAX_VALUE / 4 : viewWidth;
        float h = viewHeight == Float.MAX_VALUE ? Float.MAX_VALUE / 4 : viewHeight;
        layoutParagraphs(element.getStartOffset(doc), element.getEndOffset(doc), w, h);
        forceLayout = false;
        painted = false;
        finishLayout(layoutWidth, layoutHeight);
    }

    /** Makes one view per paragraph of the section again (the old views are dropped). */
    public void rebuildChildren(boolean inv) {
        beginLayout();
        layoutWidth = 0;
        layoutHeight = 0;
        buildParagraphViews(document != null ? document : getDocument());
        finishRebuild(inv);
    }

    /** After the views were made: inv marks the root for a new layout at its next use. */
    protected void finishRebuild(boolean inv) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            v.setInvalidate(true);
        }
        if (inv) {
            invalidateLayout();
        }
    }

    /**
     * Lays out the paragraphs between start and end in width by height: one below the other,
     * their lines broken in width, then aligned in the view by the horizontal alignment.
     */
    protected void layoutParagraphs(long start, long end, float width, float height) {
        layoutChildren(width);
        layoutWidth = this.width;
        layoutHeight = this.height;
        if (horizontalAlign != 0 && viewWidth != Float.MAX_VALUE) {
            STAttrStyleManager sm = document.getAttributeStyleManager();
            for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
                Element2 ele = v.getElement();
                if (ele == null) {
                    break;
                }
                sm.fillParaAttrForView(ele, paraAttrs);
                if (paraAttrs.alignment == 0) {
                    paraAttrs.alignment = (byte) horizontalAlign;
                }
                realignLines(document, paraAttrs, v, viewWidth, (short) 2);
            }
        }
    }

    /**
     * Moves the lines of the paragraph view para to the alignment of attrs (1 centre, 2 end)
     * within size on the line axis (2: the lines run horizontally, 1: vertically).
     */
    protected void realignLines(Document2 doc, ViewSpan attrs, LayoutView para, float size, short axis) {
        for (LayoutView line = para.getChildView(); line != null; line = line.getNextView()) {
            if (line instanceof LineLayoutView) {
                ((LineLayoutView) line).realign(docAttrs, layoutState, attrs, size, axis);
            }
        }
    }

    /** The width the paragraphs took in the last layout. */
    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    /** Marks the paragraphs between the offsets for layout again. */
    public void invalidateRange(long startOffset, long endOffset) {
        Document2 doc = getDocument();
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (doc == null || v.getEndOffset(doc) >= startOffset && v.getStartOffset(doc) <= endOffset) {
                v.setInvalidate(true);
            }
        }
        invalidateLayout();
    }
}
