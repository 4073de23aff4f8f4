package emo.table.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.geom.Point2D;

import app.layout.BorderUtil;
import app.layout.table.view.TableView;
import app.table.control.TableEditView;
import app.table.model.Table;
import doc.model.api.Document2;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Edit state of the table under the caret of a text view (what {@link TableManager} hands out as
 * the view's table state): the table and its view, the selected cell keys, the keyboard selection
 * anchor, the lock/drag/move state of a table drag, and hit tests on the table's handles (the move
 * handle above its top-left corner, the resize handle below its bottom-right corner), on its outer
 * border and on its inner row and column lines. Points are the text view's pixels divided by its
 * zoom (as its touch code hands them on), the table's place is its view's place in the root.
 */
public class FTTableState implements TableEditView {

    /** Side of the move and resize handles, in the points' units. */
    private static final float HANDLE = 16.0F;
    /** Distance from a border line that still hits it, in the points' units. */
    private static final float TOLERANCE = 4.0F;

    private SimpleTextView word;
    private Table table;
    private Table tableRef;
    private TableView selection;
    private long key = -1L;
    private long startKey = -1L;
    private long endKey = -1L;
    private long offset = -1L;
    private long anchorOffset = -1L;
    private boolean anchorSet;
    private int mode;
    private int selectionMode;
    private int selectedCount;
    private int partIndex;
    private int activeRow = -1;
    private int cursor;
    private int lockCount;
    private boolean selectable = true;
    private boolean active;
    private boolean moving;
    private boolean moved;
    private boolean dragging;
    private boolean dragEnabled = true;
    private boolean editable = true;
    private boolean visible = true;
    private boolean visibleMode = true;
    private boolean dirty;
    private boolean clicked;
    private long startTime;
    private long lastTime;
    private final Point2D.Float hitInfo = new Point2D.Float();
    /** Where a row or column would be inserted ({kind, offset, view}), or null. */
    private Object[] insertMark;
    /** Column line hit by the last isOnBorderLine (-1: a row line). */
    private int borderLineIndex = -1;

    public FTTableState(SimpleTextView word) {
        this.word = word;
    }

    // ------------------------------------------------------------------ table and view

    /** Takes the table at the caret and its view, and shows its handles again (a drag's release hides them). */
    @Override
    public void update() {
        if (word == null || word.getDocument() == null || word.getCaret() == null) {
            return;
        }
        Document2 doc = word.getDocument();
        Table t = TableUtils.findTableAt(word.getCaret().getDotOffset(), doc);
        if (t != table) {
            table = t;
            selection = null;
            dirty = true;
        }
        if (table != null && selection == null) {
            selection = TableSpanUtil.getTableView(table, word);
        }
        active = table != null;
        visible = true;
    }

    @Override
    public Table getTable() {
        return table;
    }

    /** The table whose range applyFtSelection last marked (a nested table, or the table before an adjacent one), or null. */
    @Override
    public Table getTableRef() {
        return tableRef;
    }

    @Override
    public void setTableRef(Table value) {
        tableRef = value;
    }

    @Override
    public TableView getSelection() {
        if (selection == null && table != null && word != null) {
            selection = TableSpanUtil.getTableView(table, word);
        }
        return selection;
    }

    @Override
    public void setRangeSelection(TableView view) {
        selection = view;
        if (view != null) {
            table = view.getTable();
        }
    }

    /** A drag of the table or of one of its lines has moved (the press, drag and release it claims). */
    @Override
    public boolean isTableReady() {
        return moving;
    }

    /** The drag state the touch code reads beside isTableReady: a drag of the table has moved (not the table's direction). */
    @Override
    public boolean isVertical() {
        return moving;
    }

    @Override
    public boolean isHorizontal() {
        return !isVertical();
    }

    /** Takes the table at the caret (a release has just placed it), lays its view out again and repaints the text view. */
    @Override
    public void refreshLayout() {
        update();
        TableView v = getSelection();
        if (v != null) {
            v.setInvalidate(true);
            v.getStrategy().layoutRange(table.getStartOffset(), table.getEndOffset(), 4);
        }
        dirty = false;
        if (word != null) {
            word.postInvalidate();
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    // ------------------------------------------------------------------ keys and selection

    @Override
    public void selectKey(long k, boolean add) {
        if (!selectable) {
            return;
        }
        if (add && startKey >= 0) {
            endKey = k;
            selectedCount++;
        } else {
            startKey = k;
            endKey = k;
            selectedCount = 1;
        }
        key = k;
    }

    @Override
    public void setKey(long value) {
        key = value;
    }

    @Override
    public void setKeyRange(long start, long end) {
        startKey = start;
        endKey = end;
        selectedCount = start < 0 ? 0 : (start == end ? 1 : 2);
    }

    @Override
    public long getStartKey() {
        return startKey;
    }

    @Override
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public boolean isSelecting() {
        return selectedCount > 0;
    }

    @Override
    public int getSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setMode(int m) {
        mode = m;
        selectionMode = m;
    }

    @Override
    public void setOffset(long value) {
        offset = value;
    }

    @Override
    public void clearSelection() {
        startKey = -1L;
        endKey = -1L;
        key = -1L;
        selectedCount = 0;
        anchorOffset = -1L;
        anchorSet = false;
    }

    @Override
    public void clearEdit() {
        moving = false;
        moved = false;
        dragging = false;
        insertMark = null;
        clicked = false;
    }

    @Override
    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    @Override
    public long getAnchorOffset() {
        return anchorOffset;
    }

    @Override
    public void setAnchorOffset(long value) {
        anchorOffset = value;
    }

    @Override
    public boolean isAnchorSet() {
        return anchorSet;
    }

    @Override
    public void setAnchorSet(boolean set) {
        anchorSet = set;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setActiveRow(int row) {
        activeRow = row;
    }

    @Override
    public int getPartIndex() {
        return partIndex;
    }

    @Override
    public void setPartIndex(int value) {
        partIndex = value;
    }

    // ------------------------------------------------------------------ state flags

    @Override
    public void lock() {
        lockCount++;
    }

    @Override
    public void unlock() {
        if (lockCount > 0) {
            lockCount--;
        }
    }

    @Override
    public boolean isLocked() {
        return lockCount > 0;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean flag) {
        active = flag;
    }

    /** The caret lies inside the table. */
    @Override
    public boolean isInside() {
        if (table == null || word == null || word.getCaret() == null) {
            return false;
        }
        long dot = word.getCaret().getDotOffset();
        return dot >= table.getStartOffset() && dot < table.getEndOffset();
    }

    @Override
    public boolean isClicked() {
        return clicked;
    }

    @Override
    public boolean isRubberFocused() {
        return dragging && !moving;
    }

    @Override
    public boolean isMoving() {
        return moving;
    }

    @Override
    public void setMoved(boolean flag) {
        moved = flag;
        if (!flag) {
            moving = false;
        }
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragEnabled(boolean flag) {
        dragEnabled = flag;
    }

    @Override
    public void setEditable(boolean flag) {
        editable = flag;
    }

    @Override
    public void setVisible(boolean flag) {
        visible = flag;
    }

    @Override
    public void setVisibleMode(boolean flag) {
        visibleMode = flag;
    }

    @Override
    public void setCursor(int c) {
        cursor = c;
    }

    @Override
    public int getMoveState() {
        return cursor;
    }

    @Override
    public void setTableDragging(boolean flag) {
        dragging = flag;
        if (!flag) {
            moving = false;
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    @Override
    public Point2D.Float getHitInfo() {
        return hitInfo;
    }

    /** Moves a drag of the table (or of a handle) to (x, y); the first move starts it. */
    @Override
    public void dragTo(float x, float y) {
        if (!dragEnabled || !editable || isLocked()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!dragging) {
            dragging = true;
            startTime = now;
            clicked = true;
        } else if (x != hitInfo.x || y != hitInfo.y) {
            moving = true;
            moved = true;
        }
        lastTime = now;
        hitInfo.setLocation(x, y);
    }

    /** Ends a drag and forgets the insert mark. */
    @Override
    public void reset() {
        dragging = false;
        moving = false;
        clicked = false;
        insertMark = null;
        borderLineIndex = -1;
    }

    @Override
    public void dispose() {
        reset();
        clearSelection();
        table = null;
        selection = null;
        word = null;
    }

    // ------------------------------------------------------------------ hit tests

    /** The table's place in the root, or null when it has no view. */
    private FloatRectangle tableBounds() {
        TableView v = getSelection();
        if (v == null || word == null) {
            return null;
        }
        return BorderUtil.getViewInComponent(v, new FloatRectangle());
    }

    @Override
    public boolean containsPoint(float x, float y) {
        FloatRectangle r = tableBounds();
        return r != null && x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height;
    }

    /** Around the table, within a handle's side of it (the table itself is containsPoint's). */
    @Override
    public boolean isInRegion(float x, float y) {
        FloatRectangle r = tableBounds();
        return r != null && !containsPoint(x, y) && x >= r.x - HANDLE && x < r.x + r.width + HANDLE && y >= r.y - HANDLE
                && y < r.y + r.height + HANDLE;
    }

    /** The move handle above the table's top-left corner. */
    @Override
    public boolean isOnCorner(float x, float y) {
        FloatRectangle r = tableBounds();
        return r != null && x >= r.x - HANDLE && x < r.x && y >= r.y - HANDLE && y < r.y;
    }

    /** The resize handle below the table's bottom-right corner. */
    @Override
    public boolean isOnResize(float x, float y) {
        FloatRectangle r = tableBounds();
        float right = r == null ? 0 : r.x + r.width;
        float bottom = r == null ? 0 : r.y + r.height;
        return r != null && x >= right && x < right + HANDLE && y >= bottom && y < bottom + HANDLE;
    }

    @Override
    public boolean isOnHandle(float x, float y) {
        return isOnCorner(x, y) || isOnResize(x, y);
    }

    /** On the table's outer border. */
    @Override
    public boolean isOnBorder(float x, float y) {
        FloatRectangle r = tableBounds();
        if (r == null || !(isInRegion(x, y) || containsPoint(x, y))) {
            return false;
        }
        return near(x, r.x) || near(x, r.x + r.width) || near(y, r.y) || near(y, r.y + r.height);
    }

    /** On the table's right or bottom edge, where dragging sizes the last column or row. */
    @Override
    public boolean isOnEdge(float x, float y) {
        FloatRectangle r = tableBounds();
        if (r == null) {
            return false;
        }
        boolean inY = y >= r.y && y < r.y + r.height;
        boolean inX = x >= r.x && x < r.x + r.width;
        return (inY && near(x, r.x + r.width)) || (inX && near(y, r.y + r.height));
    }

    /**
     * On an inner line of the table: a column line (its index among the cells of the row hit,
     * kept for getBorderLineIndex) or a row line (index -1).
     */
    public boolean isOnBorderLine(float x, float y) {
        borderLineIndex = -1;
        TableView v = getSelection();
        FloatRectangle r = tableBounds();
        if (v == null || r == null || !containsPoint(x, y)) {
            return false;
        }
        for (LayoutView row = v.getChildView(); row != null; row = row.getNextView()) {
            float top = r.y + row.getY();
            float bottom = top + row.getHeight();
            if (y < top - TOLERANCE || y > bottom + TOLERANCE) {
                continue;
            }
            int index = 0;
            for (LayoutView cell = row.getChildView(); cell != null; cell = cell.getNextView(), index++) {
                float right = r.x + row.getX() + cell.getX() + cell.getWidth();
                if (cell.getNextView() != null && near(x, right)) {
                    borderLineIndex = index;
                    return true;
                }
            }
            if (row.getNextView() != null && near(y, bottom)) {
                return true;
            }
        }
        return false;
    }

    public int getBorderLineIndex() {
        return borderLineIndex;
    }

    public void setInsertMark(Object[] mark) {
        insertMark = mark;
    }

    public Object[] getInsertMark() {
        return insertMark;
    }

    private static boolean near(float a, float b) {
        return Math.abs(a - b) <= TOLERANCE;
    }

    // ------------------------------------------------------------------ painting

    /** Paints the table's move and resize handles while the caret is in the table. */
    @Override
    public void paintTable(SimpleTextView tview, Canvas canvas, float scale) {
        if (!visible || !visibleMode || canvas == null || tview != word) {
            return;
        }
        FloatRectangle r = tableBounds();
        if (r == null) {
            return;
        }
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFF5A7FBF);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawRect(r.x - HANDLE, r.y - HANDLE, r.x - 2, r.y - 2, p);
        canvas.drawRect(r.x + r.width + 2, r.y + r.height + 2, r.x + r.width + HANDLE, r.y + r.height + HANDLE, p);
        canvas.restore();
    }
}
