/*
 * A table's layout strategy: it answers width and span queries, finds the cell or view for a
 * document offset, lays out a range or a set of cells, and hands out the LayoutFactory that builds
 * rows and cells. Every LayoutNode reaches it through getStrategy.
 */
package app.layout.table.view;

import app.table.model.Table;

import doc.model.api.Document2;

import emo.simpletext.control.SimpleTextView;

import layout.view.LayoutView;

public interface TableStrategy {
    float getSpanStart(boolean flag, byte axis);

    float getSpanEnd(boolean flag, byte axis);

    float getTotalWidth();

    boolean isFixed();

    float[] adjustWidths(float[] widths);

    Table getTable();

    short getTableDirection();

    SimpleTextView getTableController();

    float getBorderWidth();

    boolean isDispose();

    boolean isInnerTable();

    void layoutRange(long start, long end, int type);

    /**
     * findCell returns a TableView, while getCellAt and getCellAfter return a TableCellView for an
     * offset.
     */
    TableView findCell(long offset, Table table, Document2 doc);

    TableCellView getCellAt(long offset);

    TableCellView getCellAfter(long offset);

    TableView getFirstCell();

    byte getStrategyType();

    boolean isWrapped();

    LayoutView createChildView(TableView tableView, long offset, boolean forward);

    float computeWidth(TableCellView cell, float width);

    TableView findView(LayoutNode node);

    void layoutCells(TableCellView cell, int index, LayoutView[] views, LayoutView[] newViews, int count);

    void setDirty(boolean dirty);

    float getHeight();

    TableRowView getRowView(int index);

    LayoutFactory getLayoutFactory();

    boolean isReady();
}
