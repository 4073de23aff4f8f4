package app.table.control;

import android.graphics.Canvas;

import app.table.model.Table;

import com.android.java.awt.geom.Point2D;

import app.layout.table.view.TableView;
import emo.simpletext.control.SimpleTextView;

/**
 * Edit state of a table within a text view: selection, hit tests on handles, corners, borders and
 * edges, and drag and lock state.
 */
public interface TableEditView {
    void paintTable(SimpleTextView tview, Canvas canvas, float scale);

    void setActiveRow(int v);

    boolean isMoving();

    long getLastTime();

    void setSelectable(boolean flag);

    boolean containsPoint(float x, float y);

    TableView getSelection();

    boolean isRubberFocused();

    boolean isActive();

    boolean isInside();

    /**
     * Pairs with unlock; isLocked reports the current state between the two calls.
     */
    void lock();

    void unlock();

    int getSelectionMode();

    void setRangeSelection(TableView selection);

    boolean isSelecting();

    int getSelectedCount();

    boolean isClicked();

    boolean isTableReady();

    int getPartIndex();

    long getStartTime();

    void clearSelection();

    void clearEdit();

    void selectKey(long key, boolean flag);

    void setKey(long value);

    /**
     * Keys are long, the same width as TableCell.getKey, so cell keys pass through without
     * narrowing.
     */
    void setKeyRange(long startKey, long endKey);

    void setTableRef(Table value);

    void setOffset(long offset);

    boolean isOnHandle(float x, float y);

    void setMoved(boolean flag);

    void reset();

    void dragTo(float x, float y);

    boolean isVertical();

    boolean isHorizontal();

    Table getTableRef();

    void setCursor(int c);

    Point2D.Float getHitInfo();

    boolean isDragging();

    void refreshLayout();

    boolean isOnCorner(float ox, float oy);

    void setMode(int mode);

    boolean isOnBorder(float ox, float oy);

    boolean isOnEdge(float ox, float oy);

    void setDragEnabled(boolean flag);

    boolean isDirty();

    boolean isOnResize(float x, float y);

    boolean isInRegion(float x, float y);

    void update();

    boolean isLocked();

    void setEditable(boolean flag);

    void setActive(boolean flag);

    Table getTable();

    void setVisible(boolean flag);

    long getStartKey();

    void setPartIndex(int value);

    void setVisibleMode(boolean flag);

    void dispose();

    /** The offset where a keyboard selection in the table started, -1 when none is set. */
    long getAnchorOffset();

    void setAnchorOffset(long offset);

    /** Whether the selection anchor is fixed (set by setAnchorSet, cleared with the selection). */
    boolean isAnchorSet();

    void setAnchorSet(boolean set);

    /** The mode given to setMode (3: the whole table is selected). */
    int getMode();

    /** The hit type last set with setCursor (22/23: a move handle of the table). */
    int getMoveState();

    /** Starts (true) or ends (false) a drag over the table's cells. */
    void setTableDragging(boolean dragging);
}
