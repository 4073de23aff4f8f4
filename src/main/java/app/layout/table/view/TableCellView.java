/*
 * The view of one table cell: a container of laid-out children that is also a LayoutNode, with a
 * TableRowView as its parent. Cell geometry comes as float widths, heights, insets and per-side
 * border sizes. The offset getters each take the Document2 to read from.
 */
package app.layout.table.view;

import app.table.model.CellFormat;
import app.table.model.TableCell;
import app.table.model.TableRow;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import emo.commonobj.ChartStyle;
import emo.interfacekit.table.FragmentList;

import layout.view.ContainerLayoutView;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import java.util.List;

public interface TableCellView extends ContainerLayoutView, LayoutNode {
    FloatRectangle wrapLayout(FloatRectangle rect, float width);

    FragmentList getTableModel();

    TableCellView getSplitView();

    FragmentList getTableModelCopy();

    void layoutCell(ChartStyle style, boolean flag, TableRow row, TableRow startRow, TableRow endRow, short mode);

    float getCellWidth();

    /**
     * mergeChildren takes and returns a raw List, so the element type is unchecked.
     */
    List mergeChildren(List children);

    LayoutView findViewAt(long offset, boolean forward);

    boolean isCellEmpty();

    CellFormat getCellAttributes();

    /**
     * side is a byte, and Java does not narrow an int argument in a call, so even a constant side
     * needs a (byte) cast; the same holds for axis in getLayoutSpan.
     */
    float getBorderSize(byte side);

    /**
     * Several LayoutNode members are declared again here with the same signatures, so implementing
     * them once satisfies both interfaces.
     */
    float getContentHeight();

    float getLayoutSpan(byte axis);

    LayoutNode getNextFollow();

    /**
     * Here the parent is typed as a TableRowView.
     */
    TableRowView getParent();

    LayoutNode getPreFollow();

    TableStrategy getStrategy();

    TableView getTableView();

    float getTopInset();

    void invalidateTree(boolean invalid, boolean nextInvalid);

    void invalidateTree(boolean invalid, boolean nextInvalid, boolean preInvalid);

    boolean isDispose();

    boolean isFrag();

    boolean isHidden();

    float getMinWidth();

    float getPreferredHeight();

    void setContentHeight(float height);

    float getAvailableWidth();

    void updateStructure(DocumentEvent event);

    TableCell getCellStyleRef();

    long getStartOffset(Document2 doc);

    long getElemStart(Document2 doc);

    long getElemEnd(Document2 doc);

    byte getAlignment2();

    int getType1();

    boolean isMasterView();

    boolean isHighlightModel();
}
