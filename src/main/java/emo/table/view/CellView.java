package emo.table.view;

import app.layout.table.view.TableCellView;
import app.layout.table.view.TableView;
import app.table.model.CellFormat;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import com.android.java.awt.Rectangle;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.ChartStyle;
import emo.interfacekit.table.FragmentList;

import layout.view.FloatRectangle;
import layout.view.FloatingObject;
import layout.view.LayoutView;

import android.graphics.Canvas;

import app.layout.PageContainerView;
import doc.model.api.Element2;
import emo.commonkit.font.GraphicsContext;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.DocAttrs;
import emo.table.model.CellAttrEditor;
import layout.view.ScaleProvider;
import java.util.ArrayList;
import java.util.List;

/**
 * The view of one model cell in a row (TableChildView.createCell makes it). A cell split over
 * pages is a chain of CellView fragments linked through the follow nodes.
 */
public class CellView extends TableRowView implements TableCellView {
    /** The cell's content views in order, made on first use. */
    private FragmentList tableModel;
    private float contentHeight = -1.0f;
    /** Shading of the cell; FTView stops looking for an enclosing shading at a cell whose mode is not 0. */
    public int shadingMode;

    public CellView(TableElement cell, TableViewStrategy strategy) {
        super();
        this.viewModel = cell;
        this.strategy = strategy;
    }

    /** A cell is highlighted while the table view that holds it is painted highlighted. */
    public boolean isHighlightModel() {
        TableView table = getTableView();
        return table instanceof FTView && ((FTView) table).isHighlightModel();
    }

    /** The direction the cell's content is laid out in (FTView.createView sets it unless rasterable). */
    public void setLayoutDirection(short direction) {
        setDirection(direction);
    }

    /** The first fragment of this cell's follow chain (the cell itself when nothing precedes it). */
    public LayoutView getFirstFrag() {
        LayoutView first = this;
        while (((TableRowView) first).getPreFollow() instanceof TableRowView) {
            first = (TableRowView) ((TableRowView) first).getPreFollow();
        }
        return first;
    }

    // ---- the model cell

    public TableCell getCellStyleRef() {
        return viewModel instanceof TableCell ? (TableCell) viewModel : null;
    }

    public CellFormat getCellAttributes() {
        TableCell cell = getCellStyleRef();
        return cell != null ? cell.getFormat() : null;
    }

    /** The vertical alignment of the cell's content (0 top, as the format gives it). */
    public byte getAlignment2() {
        CellFormat f = getCellAttributes();
        return f != null ? (byte) f.getVerticalAlign() : 0;
    }

    public boolean isCellEmpty() {
        TableCell cell = getCellStyleRef();
        return cell != null ? cell.isEmptyCell() : getChildView() == null;
    }

    public boolean isMasterView() {
        return getPreFollow() == null;
    }

    /** The fragment this cell continues, or null for the first fragment. */
    public TableCellView getSplitView() {
        return getPreFollow() instanceof TableCellView ? (TableCellView) getPreFollow() : null;
    }

    // ---- content views

    /** The cell's content views in order. */
    public FragmentList getTableModel() {
        if (tableModel == null) {
            tableModel = new FragmentList(getChildCount());
            List<LayoutView> views = new ArrayList<LayoutView>();
            for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
                views.add(v);
            }
            tableModel.insertViews(0, views.toArray(new LayoutView[0]));
        }
        return tableModel;
    }

    /** A new list of the cell's current content views, apart from the cached one. */
    public FragmentList getTableModelCopy() {
        FragmentList copy = new FragmentList(getChildCount());
        List<LayoutView> views = new ArrayList<LayoutView>();
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            views.add(v);
        }
        copy.insertViews(0, views.toArray(new LayoutView[0]));
        return copy;
    }

    /** children followed by this cell's own content views that are not among them. */
    public List mergeChildren(List children) {
        List merged = new ArrayList(children != null ? children : new ArrayList());
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (!merged.contains(v)) {
                merged.add(v);
            }
        }
        return merged;
    }

    /** The content view holding offset (an end offset counts when forward is false). */
    public LayoutView findViewAt(long offset, boolean forward) {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            long start = v.getStartOffset(null);
            long end = v.getEndOffset(null);
            if (offset >= start && (offset < end || (!forward && offset == end))) {
                return v;
            }
        }
        return null;
    }

    // ---- sizes

    public float getCellWidth() {
        return getWidth();
    }

    /** The width left for content: the cell's width less its left and right insets. */
    public float getAvailableWidth() {
        return Math.max(0.0f, getWidth() - getLeftInset() - getRightInset());
    }

    /** The narrowest the cell gets: its insets alone. */
    public float getMinWidth() {
        return getLeftInset() + getRightInset();
    }

    /** The content height with the top and bottom insets. */
    public float getPreferredHeight() {
        return getContentHeight() + getTopInset() + getBottomInset();
    }

    @Override
    public float getContentHeight() {
        return contentHeight >= 0.0f ? contentHeight : super.getContentHeight();
    }

    public void setContentHeight(float height) {
        contentHeight = height;
    }

    /**
     * rect (new when null) set to the cell's box relative to the cell itself: origin 0, 0 and the
     * cell's size, in layout units. The caller (WPCaretHandler.computeTableCaretRect) adds the
     * cell's place in the component and applies its zoom to the sum itself, so the scale it hands
     * in is not applied here (it would count twice).
     */
    public FloatRectangle wrapLayout(FloatRectangle rect, float scale) {
        if (rect == null) {
            rect = new FloatRectangle();
        }
        rect.x = 0.0F;
        rect.y = 0.0F;
        rect.width = getWidth();
        rect.height = getHeight();
        return rect;
    }

    /** The cell is laid out again with its row; the cached content list is dropped. */
    public void layoutCell(ChartStyle style, boolean flag, TableRow row, TableRow startRow, TableRow endRow,
            short mode) {
        tableModel = null;
        contentHeight = -1.0f;
        invalidateTree(true);
        if (strategy != null) {
            strategy.addChange(4);
        }
    }

    /** A structure change inside the cell: its content views are made again (buildContent) and laid out. */
    public void updateStructure(DocumentEvent event) {
        setChildView(null);
        tableModel = null;
        invalidateTree(true, true, false);
        if (strategy != null) {
            strategy.addChange(4);
        }
    }

    // ---- container

    public float getIndent(byte layoutInfo) {
        return layoutInfo == 0 ? getLeftInset() : getRightInset();
    }

    public float getTopMargin() {
        return getTopInset();
    }

    public float getLeftMargin() {
        return getLeftInset();
    }

    public float getBottomMargin() {
        return getBottomInset();
    }

    public float getRightMargin() {
        return getRightInset();
    }

    public float getSpacingAfter() {
        return 0.0f;
    }

    public float getSpacingBefore() {
        return 0.0f;
    }

    /** The floating child that shows model, or null. */
    public FloatingObject findFloatingObject(Object model) {
        List<FloatingObject> objects = getObjects();
        if (objects != null) {
            for (FloatingObject o : objects) {
                if (o.getObject() == model) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The floating objects are kept for painting; the content is laid out again. */
    public void layoutChildren(LayoutView frag, LayoutView paragraphFrag, List<FloatingObject> fObjViews) {
        setChildren(fObjViews);
        invalidateTree(true);
    }

    public void paintChildren(Document2 doc, LayoutView shape, List<FloatingObject> fObjViews) {
        setChildren(fObjViews);
    }

    public void setChildren(List<FloatingObject> fObjViews) {
        cachedObjects = fObjViews;
    }

    public boolean hasContent() {
        return getChildView() != null;
    }

    // ---- content and layout

    /** Autofit-to-text underline painting for a table nested in this cell (FTView reads it). */
    private boolean autofitUnderline;
    /** How far the content is moved down by the vertical alignment (0 right after a layout). */
    private float alignShift;
    /** The width the content was last laid out in (-1 before the first layout). */
    private float laidWidth = -1.0f;

    public boolean isAutofitUnderline() {
        return autofitUnderline;
    }

    /**
     * Makes the cell's content views when it has none: one view per paragraph of the model cell,
     * a table view (nested in this cell) for a paragraph that holds a table, else a paragraph view.
     */
    public void buildContent(Document2 doc) {
        if (getChildView() != null || doc == null || !(viewModel instanceof TableCell)) {
            return;
        }
        // getParagraphs fills a list its table reuses: copy it before making views
        List<Element2> paras = new ArrayList<Element2>(((TableCell) viewModel).getParagraphs());
        for (Element2 para : paras) {
            if (para == null) {
                continue;
            }
            LayoutView v;
            if (TableUtils.isTableElement(para, doc)) {
                v = new FTView(para, TableUtils.getOrCreateTable(para, doc), false, this);
            } else {
                v = new PageContainerView(para);
            }
            appendChild(v);
        }
        tableModel = null;
    }

    /** Whether one of the content views is a nested table. */
    public boolean hasNestedTable() {
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof FTView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the content out in width less the cell's left and right padding (its own where it has
     * one and no mark 16267 that the table's margins hold, as CellFormat.getPadding reads it, else
     * the table's): the content
     * views one under the other (a nested table through its own table layouter), the cell as wide
     * as width and as tall as the content with the table's space above and below the cell text
     * (its content height). Returns whether the width changed since the
     * last layout.
     */
    public boolean layoutContent(Document2 doc, DocAttrs attr, float width) {
        CellFormat f = getCellAttributes();
        DCellAttr own = f instanceof CellAttrEditor && !f.isBold() ? ((CellAttrEditor) f).getReadableAttr() : null;
        float left = own != null && own.hasLeftIndent ? Units.scale * own.leftIndent / 1000.0f
                : strategy != null ? strategy.getLeftSpan() : 0.0f;
        float right = own != null && own.hasRightIndent ? Units.scale * own.rightIndent / 1000.0f
                : strategy != null ? strategy.getRightSpan() : 0.0f;
        if (strategy != null && strategy.getTableDirection() == 1) { // right to left: the sides swapped, as FTView's spans
            float t = left;
            left = right;
            right = t;
        }
        float inner = Math.max(1.0f, width - left - right);
        app.table.model.TableAttr ta = strategy != null && strategy.getTable() != null
                ? strategy.getTable().getTableAttr() : null;
        float y = ta != null ? ta.getTopIndent() : 0.0f;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof FTView) {
                TableViewStrategy inside = ((FTView) v).getStrategy();
                if (inside != null) {
                    inside.tableLayouter.layoutTable((FTView) v, doc, attr, inner, false);
                }
            } else {
                v.dolayout(inner, Float.MAX_VALUE, inner, Float.MAX_VALUE, null);
            }
            v.setLocation(left + v.getLeftInset(), y + v.getTopInset());
            y += v.getLayoutSpan((byte) 1);
        }
        if (ta != null) {
            y += ta.getBottomIndent();
        }
        alignShift = 0.0f;
        boolean changed = laidWidth != width;
        laidWidth = width;
        setSize(width, y);
        setContentHeight(y);
        setIsNeedLay(false);
        setInvalidate(false);
        return changed;
    }

    /**
     * Places the content vertically in a cell height tall (the row's height) by the cell's
     * vertical alignment: 0 top, 1 middle, 2 bottom (as the HTML export reads it).
     */
    public void alignContent(float height) {
        float extra = height - getContentHeight();
        int align = getAlignment2();
        float shift = extra <= 0.0f ? 0.0f : align == 1 ? extra / 2.0f : align == 2 ? extra : 0.0f;
        float delta = shift - alignShift;
        if (delta != 0.0f) {
            for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
                v.setY(v.getY() + delta);
            }
        }
        alignShift = shift;
    }

    /**
     * Measures the content again: the content views' heights with the table's space above and
     * below the cell text (as layoutContent counts them).
     */
    public void calcContentLength(SimpleTextView control) {
        app.table.model.TableAttr ta = strategy != null && strategy.getTable() != null
                ? strategy.getTable().getTableAttr() : null;
        float y = ta != null ? ta.getTopIndent() + ta.getBottomIndent() : 0.0f;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            y += v.getLayoutSpan((byte) 1);
        }
        setContentHeight(y);
    }

    /**
     * The cell's fill, read at each paint for the cell's area: the fill index its format gives
     * (getAlign, as setRotation stores it; 0 for none and for a row's end mark) in the shared lib
     * that FTView.changeShading hands the rows.
     */
    @Override
    protected void paintShading(Canvas c, GraphicsContext g, float x, float y, float w, float h, float zoom) {
        CellFormat f = getCellAttributes();
        app.table.model.Table table = strategy != null ? strategy.getTable() : null;
        int fill = f != null && table != null ? f.getAlign() : 0;
        shading = fill <= 0 ? null : FillPaintKit.createFillPaintForShape(table.getSheet().getParent().getSharedAttrLib(),
                268435479, fill, new Rectangle((int) (x * zoom), (int) (y * zoom), (int) (w * zoom), (int) (h * zoom)));
        super.paintShading(c, g, x, y, w, h, zoom);
    }

    /** Paints the cell's shading, its content and then its border lines over them. */
    @Override
    public void paint(Canvas canvas, GraphicsContext g, ScaleProvider provider, float x, float y, float zoom) {
        if (isHidden()) {
            return;
        }
        float ox = x + getX();
        float oy = y + getY();
        if (g != null && g.isPaintShading()) {
            paintShading(canvas, g, ox, oy, getWidth(), getHeight(), zoom);
        }
        super.paint(canvas, g, provider, x, y, zoom);
        if (g != null) {
            paintBorder(g, ox, oy, getWidth(), getHeight(), zoom, g.getClipBounds());
        }
    }
}
