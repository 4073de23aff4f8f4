package emo.table.view;

import java.util.Vector;

import doc.model.api.Document2;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import layout.view.FloatRectangle;
import app.layout.table.view.LayoutNode;
import layout.view.LayoutView;

/**
 * Lays a table out as a table (the strategy's tableLayouter): the cells' content in the cells'
 * widths, the rows one under the other, each as tall as its tallest cell (at least its minimum
 * height), and the table as wide as its widest row. The page layout splits a table that passes
 * the page between rows (FTView.splitAt); the fragments that follow the master view are laid out
 * here too.
 */
public class TableLayouter {

    /**
     * Lays out the whole table view in width (the width of the area it sits in): the rows are
     * built again when the model's rows changed, every cell gets its content views and its border
     * lines, the rows are laid out through FTView.layout and stacked, and the table takes their
     * size.
     */
    public void layoutTable(FTView view, Document2 doc, DocAttrs attr, float width, boolean forced) {
        TableViewStrategy strategy = view.getStrategy();
        if (strategy == null || strategy.isDispose() || doc == null || view.getTable() == null) {
            return;
        }
        if (strategy.hasChange(3)) {
            view.constructTableView();
            strategy.clearFlag(3);
        }
        if (forced) {
            strategy.invalidateAll(4);
        }
        for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
            if (row instanceof TableChildView) {
                ((TableChildView) row).buildCells(doc);
                if (row.getHeight() <= 0.0f) {
                    // never laid out yet
                    ((TableChildView) row).setIsNeedLay(true);
                }
            }
        }
        stackRows(view);
        long start = view.getStartOffset(doc);
        long end = view.getEndOffset(doc);
        short lr = strategy.getTableDirection();
        // the cells take their border lines from the table's border style and their own borders
        app.table.model.TableAttr ta = view.getTable().getTableAttr();
        if (ta != null) {
            emo.doors.BasicRange range = new emo.doors.BasicRange();
            for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
                if (row instanceof TableChildView && !(row instanceof ProxyTableView)) {
                    ((TableChildView) row).applyBorder(view.getTable(), ta.getBorderColor(), ta.hasBorder(), start,
                            end, true, range, lr);
                }
            }
        }
        view.layout(doc, attr != null ? attr : new DocAttrs(), new LayoutState(), new LayoutArea(), new Vector(),
                new Vector(), null, start, end, end, lr, 0, 1.0f);
        // rows the walk did not reach (it stops at a row that holds no cell at its offset)
        for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
            if (row instanceof TableChildView && ((TableChildView) row).isInvalide0()) {
                ((TableChildView) row).layoutRow(doc, attr != null ? attr : new DocAttrs(), new LayoutState(),
                        new LayoutArea(), new Vector(), new Vector(), start, end, lr, 0, 1.0f, true);
            }
        }
        stackRows(view);
        placeTable(view, width);
        strategy.clearFlag(4);
        view.setInvalidate(false);
        // laid out: the views of the chain that waited for it paint again
        for (LayoutNode v = view; v instanceof FTView; v = v.getNextFollow()) {
            ((FTView) v).setLagPaint(false);
        }
    }

    /**
     * Places the table in the width of its area by its paragraph's alignment (0 left at its left indent,
     * 1 centred, 2 right, as the paragraph alignments; a right-to-left table's 0 and 2 from the other
     * side, as the writers swap them, BookmarkSupport.getRowAlignIndex, and its indent from the right,
     * as FTView.getTableX takes it), through its left inset; an inline table only.
     */
    void placeTable(FTView view, float width) {
        app.table.model.TableAttr ta = view.getTable().getTableAttr();
        if (ta == null || view.isWrap()) {
            // a text-wrapped table is placed by its own position (its transform)
            return;
        }
        float free = width - view.getWidth();
        float left;
        Document2 doc = view.getDocument();
        boolean rtl = view.getStrategy().getTableDirection() == 1;
        // the table's alignment is its paragraph's, as the readers and the editor set it (ParaAlignUndo)
        switch (doc.getAttributeStyleManager().getParaAlignType(view.getTable().getElement().getAttributes())) {
            case 1:
                left = free / 2.0f;
                break;
            case 2:
                left = rtl ? 0.0f : free;
                break;
            default:
                left = rtl ? free - ta.getLeftIndent() : ta.getLeftIndent();
                break;
        }
        view.setLeftInset(left);
    }

    /**
     * Sets the rows of view one under the other from the top and gives the table the height of
     * the rows and the width of the widest one.
     */
    void stackRows(FTView view) {
        float y = 0.0f;
        float w = 0.0f;
        for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
            row.setY(y + row.getTopInset());
            y += row.getLayoutSpan((byte) 1);
            w = Math.max(w, row.getLayoutSpan((byte) 0));
        }
        view.setSize(w, y);
    }

    /**
     * Called when the length of the table may have changed against the page (flag tells what
     * changed): the fragments that follow view are laid out again, or, when the table was not
     * split, view is marked to be laid out again.
     */
    public void checkLength(Document2 doc, DocAttrs attr, LayoutState paper, boolean relayout, int flag, FTView view) {
        TableViewStrategy strategy = view.getStrategy();
        if (strategy == null || strategy.isDispose()) {
            return;
        }
        if (view.getNextFollow() != null) {
            strategy.addChange(21);
        } else if (relayout) {
            strategy.addChange(4);
            view.setInvalidate(true);
        }
    }

    /**
     * Lays out the fragments that follow view: each keeps the rows it holds, stacked from its top,
     * at view's layout position x (and the width the rows are laid out in); y and height are
     * those of view, which the fragments continue on the next pages.
     */
    public void layoutFollows(Document2 doc, DocAttrs attr, LayoutState paper, LayoutArea area, Vector footPrint,
            Vector color, short lr, int layoutFlags, float x, float y, float width, float height, FTView view) {
        LayoutNode follow = view.getNextFollow();
        while (follow instanceof FTView) {
            FTView frag = (FTView) follow;
            stackRows(frag);
            frag.setX(view.getX());
            frag.setIsNeedLay(false);
            follow = frag.getNextFollow();
        }
    }

    /**
     * Whether a fragment whose first row is still dirty can be painted: only once the master view
     * it continues has been laid out (no layout or follow layout is pending).
     */
    public boolean canPaintFrag(FTView view) {
        TableViewStrategy strategy = view.getStrategy();
        return strategy != null && !strategy.isDispose() && !strategy.hasChange(4) && !strategy.needLayoutFollows();
    }

    /**
     * A quick layout before painting: the rows of view that wait for layout are laid out again in
     * their cells' widths and all rows are stacked; bounds is the area the table was laid out in.
     */
    public void quickLayout(FTView view, TableViewStrategy strategy, FloatRectangle bounds) {
        if (strategy == null || strategy.isDispose()) {
            return;
        }
        Document2 doc = view.getDocument();
        if (doc == null) {
            return;
        }
        for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
            if (row instanceof TableChildView && !(row instanceof ProxyTableView)
                    && ((TableChildView) row).isInvalide0()) {
                TableChildView rv = (TableChildView) row;
                rv.buildCells(doc);
                rv.layoutRow(doc, new DocAttrs(), new LayoutState(), new LayoutArea(), new Vector(), new Vector(),
                        rv.getElemStart(doc), rv.getElemEnd(doc), strategy.getTableDirection(), 0, 1.0f, true);
            }
        }
        stackRows(view);
    }
}
