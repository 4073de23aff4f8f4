/*
 * A table row in the layout: a LayoutNode that returns its cells by int index through getCell and
 * builds new cell views with createCell from a table element, the row and the next row. It reports
 * its own width, height and minimum height as floats.
 */
package app.layout.table.view;

import app.table.model.TableElement;
import app.table.model.TableNode;
import app.table.model.TableRow;

import doc.model.api.Document2;

public interface TableRowView extends LayoutNode {
    int getIndex();

    float getLayoutSpan(byte axis);

    float getRowSpan();

    TableCellView getCell(int index);

    float getRowWidth();

    float getRowHeight();

    LayoutNode getNextFollow();

    TableRow getRow();

    TableView getTableView();

    boolean isRowEmpty();

    boolean isVisibleAt(byte side);

    void setRowStyle(TableNode node);

    boolean containPosition(long offset, boolean forward);

    TableCellView createCell(TableElement element, TableRow row, TableRow nextRow, boolean flag, short direction);

    void setLagPaint(boolean lagPaint);

    int getType1();

    void setInvalidate(boolean invalid, boolean nextInvalid);

    void invalidateTree(boolean invalid);

    int getChildCount();

    boolean isInvalide0();

    long getEndOffset(Document2 doc);

    float getRowMinHeight();

    boolean isHidden();

    boolean isMerged();
}
