package app.layout.table.view;

import app.table.model.Table;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import emo.commonkit.border.BorderShape;

import layout.view.FloatingObject;
import layout.view.LayoutRoot;
import layout.view.LayoutView;

/**
 * The layout view of a whole table: a LayoutNode that is also a FloatingObject. It gives rows by
 * index, child views by document offset, its Table model and strategy, border sizes and left
 * indent. updateStructure takes the document event together with the LayoutRoot and an index.
 */
public interface TableView extends LayoutNode, FloatingObject {
    float getBorderSize(byte side);

    float getLeftIndent();

    float getLayoutSpan(byte axis);

    float getLayoutLocation(byte axis);

    LayoutNode getNextFollow();

    TableRowView getRowView(int index);

    short getTableDirection();

    int getLineViewCount();

    LayoutNode getPreFollow();

    LayoutView getChildView(long offset, boolean forward);

    Table getTable();

    TableStrategy getStrategy();

    float getTableLeftSpan();

    boolean isDispose();

    boolean isMasterView();

    boolean isWrap();

    void setLagPaint(boolean lagPaint);

    /**
     * Takes an array of long offsets along with the Document2 they refer to.
     */
    void updateViewByOffset(long[] offsets, Document2 doc);

    void updateStructure(DocumentEvent event, LayoutRoot root, int index);

    boolean needBackLayout();

    boolean isInnerTable();

    int getChildCount();

    boolean isContainsKeepSamePageWidthNextPara();

    float getWindowWidth();

    long getStartOffset(Document2 doc);

    boolean isFrag();

    BorderShape getFTBorder();
}
