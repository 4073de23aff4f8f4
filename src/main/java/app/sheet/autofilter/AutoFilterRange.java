/*
 * Keeps one AutoFilterPanel for each column of a sheet's filter header row, built from a
 * FilterState's row and column span. The constructors and refresh read that state through loadData
 * and build or reposition the panels. refreshDisplay then lays the panels out against merged cells
 * and the zoom, and applyOperators sets each panel's select-all flag from the operator array. The
 * SheetView is shared with the panels and used for hit testing, bounds and painting; findCellAt
 * and both paint methods act only while enabled3 is true.
 */
package app.sheet.autofilter;

import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

import emo.doors.BasicRange;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.event.SelectionChangeListener;

/**
 * 自动筛选范围
 */
public class AutoFilterRange {

    /**
     * 被筛选的第一行
     */
    private int row2;

    /**
     * 当前被选中的筛选列，从0开始
     */
    private int activeColumn;

    /**
     * 被筛选的区域第一列
     */
    private int startCol;
    /**
     * 被筛选的区域最后一列
     */
    protected int endCol;
    /**
     * 有筛选标签的列的总数 ==(endCol - startCol + 1 );
     */
    private int colCount;

    /**
     * One panel per filtered column: index i belongs to column startCol + i, and the length equals
     * colCount once built.
     */
    protected AutoFilterPanel[] cells;

    /**
     * 是否显示
     */
    private boolean enabled3 = true;

    /**
     * 是否由 filterState 创建的
     */
    private boolean fromFilterData = false;

    /**
     * Stored only by the FilterState constructor; refresh rereads it instead of the sheet's data
     * when fromFilterData is set.
     */
    private FilterState filterData;

    private SheetView controller;

    /**
     *
     * controller 构造一个AutoFilterRange对象
     */
    public AutoFilterRange(SheetView controller) {
        // The controller field is still null here, and so is cells, so loadData only sets the
        // bounds and skips its rebuild branch.
        FilterState data = controller.getActiveSheet().getAutoFilterData();
        loadData(data);
        // Must be set before getColumn, which hands this controller to every new panel.
        this.controller = controller;
        fromFilterData = false;
        this.getColumn();
        reload(controller, data);
    }

    public AutoFilterRange(SheetView controller, FilterState tempDate) {
        loadData(tempDate);
        this.controller = controller;
        fromFilterData = true;
        filterData = tempDate;
        this.getColumn();
        reload(controller, tempDate);
    }

    /**
     * Scans from the end of the array, so when ranges overlap the last one covering the cell wins;
     * a null array gives null.
     */
    private BasicRange findRangeAt(int row, int col, BasicRange[] ranges) {
        if (ranges == null) {
            return null;
        }

        int i = ranges.length;
        while (i-- > 0) {
            if (ranges[i].getStartColumn() <= col && ranges[i].getEndColumn() >= col
                    && ranges[i].getStartRow() <= row && ranges[i].getEndRow() >= row) {
                return ranges[i];
            }
        }

        return null;
    }

    /**
     * Replaces the whole panel array with fresh panels on row row2, so any listener or filter
     * state on the old panels is lost.
     */
    private void getColumn() {
        cells = new AutoFilterPanel[colCount];
        for (int i = 0; i < colCount; ++i) {
            cells[i] = new AutoFilterPanel(this, controller, row2, startCol + i);
        }
    }

    private void loadData(FilterState filterData) {
        row2 = filterData.getRow();
        startCol = filterData.getStartCol();
        endCol = filterData.getEndCol();
        // A reversed span is swapped, so startCol <= endCol always holds afterwards and colCount
        // is at least 1.
        if (startCol > endCol) {
            int oldStart = startCol;
            startCol = endCol;
            endCol = oldStart;
        }

        colCount = endCol - startCol + 1;

        // Rebuilds only when the width changed on an already built range: the first old panel's
        // listener is carried over to all new panels and the operators are reapplied.
        if (cells != null && colCount != cells.length) {
            SelectionChangeListener e = this.cells[0].getSelectionListener();
            this.getColumn();
            this.applyEvent(e);
            applyOperators(filterData);
        }
    }

    public void applyEvent(SelectionChangeListener listener) {
        for (int i = 0; i < colCount; ++i) {
            this.cells[i].setSelectionListener(listener);
        }

    }

    public synchronized void refreshDisplay(SheetView controller) {
        if (controller == null) {
            return;
        }
        Worksheet sheet = controller.getActiveSheet();
        boolean endPanel = false;
        // Merged ranges that meet the header row between startCol and endCol.
        BasicRange[] mergeRanges =
                SheetLayoutUtil.getIntersectingMergeRanges(sheet, row2, startCol, row2, endCol);
        float zoom = controller.getZoom();

        // Only the leftmost column of a merge wider than one column keeps an enabled panel: for a
        // merge over columns 3 to 5 with startCol 3, column 3 stays enabled and sets endPanel, and
        // columns 4 and 5 are disabled.
        for (int i = 0; i < cells.length; ++i) {
            AutoFilterPanel cell = cells[i];
            cell.setEnabled(true);
            BasicRange range = findRangeAt(row2, startCol + i, mergeRanges);
            if (range != null && range.getColumnCount() > 1) {
                if (endPanel) {
                    cell.setEnabled(false);
                }
                endPanel = range.getEndColumn() != startCol + i;
            } else {
                // Columns outside a multi-column merge get their cell reset; endPanel is cleared
                // so the next merge starts enabled.
                cell.setActiveCell(row2, startCol + i);
                endPanel = false;
            }

            cell.applyZoom(zoom, this);
        }

    }

    /**
     * 重得标签位置及状态
     */
    public void reload(SheetView controller, FilterState data) {
        refreshDisplay(controller);
        applyOperators(data);
    }

    /**
     * 携带者数据改变了，刷新
     */
    public synchronized void refresh(SheetView controller) {
        if (controller != null) {
            Worksheet sheet = controller.getActiveSheet();
            if (sheet != null) {
                // The first constructor's range follows the sheet's current filter data; the
                // second keeps using the FilterState it was given.
                FilterState data = fromFilterData ? filterData : sheet.getAutoFilterData();
                loadData(data);
                // After a possible rebuild in loadData, every panel is moved to the current row
                // and to its column startCol + i.
                if (cells != null && cells.length > 0) {
                    for (int i = 0; i < cells.length; i++) {
                        if (cells[i] != null) {
                            cells[i].row = row2;
                            cells[i].column = startCol + i;
                        }
                    }
                }
                refreshDisplay(controller);
            }
        }
    }

    public void applyOperators(FilterState data) {
        if (data == null)
            return;
        int[] ops = data.getOperator();
        int len = ops == null ? 0 : ops.length;

        // An operator array whose length differs from the panel count, or a null one, leaves all
        // panels unchanged.
        if (len != cells.length)
            return;

        int i = len - 1;
        while (i >= 0) {
            // The value 7 is written back into the array as 0, so that column counts as having no
            // operator.
            if (ops[i] == 7)
                ops[i] = 0;
            this.setCellEnabled(i, ops[i] != 0);
            --i;
        }
        // Calling this makes the range visible again even when no flags were set.
        this.setEnabled2(true);
    }

    /**
     * 根据坐标得到该坐标点的筛选对象
     */
    public AutoFilterPanel findCellAt(int row, int col) {

        if (enabled3) {
            if (controller != null) {
                // Only panels whose cell lies inside the view region containing the point are
                // hit-tested; the first panel that matches is returned.
                int viewID = SheetLayoutUtil.getRegionAt(controller, false, row, col);
                int startRow2 = controller.getRegionStartRow(viewID);
                int endRow2 = controller.getRowEdge(viewID);
                int startCol2 = controller.getRegionStartColumn(viewID);
                int endCol2 = controller.getColumnEdge(viewID);

                for (int i = 0; i < colCount; ++i) {
                    AutoFilterPanel cell = cells[i];
                    if ((startRow2 <= cell.row) && (cell.row <= endRow2)
                            && (startCol2 <= cell.column) && (cell.column <= endCol2)
                            && cell.hitTestCell(row, col)) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void finalize() {
    }

    /**
     * 指定的区域是否包含在当前过滤区域內
     */
    public boolean contains(int row, int col) {
        // Only the header row counts; rows above or below the range are never contained.
        return row2 == row && col >= startCol && col <= endCol;
    }

    public SelectionChangeListener getFirstEvent() {
        // Assumes a built array has at least one panel, which the colCount of at least 1 ensures.
        return cells != null ? cells[0].getSelectionListener() : null;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    /**
     * 
     * @param flag 是否包括合并单元格
     */
    public Rectangle getBounds(boolean flag) {
        Rectangle startRect =
                controller.getBoundsInRegion(controller.getActiveRegionViewID(), row2, startCol, false);
        // When flag is set and a merge at the last column reaches further right, endCol itself is
        // widened to the merge's last column.
        if (flag) {
            BasicRange mergeRng = controller.getActiveSheet().getMergeCell(row2, endCol);
            if (mergeRng != null && mergeRng.getEndColumn() > endCol) {
                endCol = mergeRng.getEndColumn();
            }
        }
        Rectangle endRect =
                controller.getBoundsInRegion(controller.getActiveRegionViewID(), row2, endCol, false);

        // The width runs from the start cell's left edge to the end cell's right edge: a start at
        // x 100 and an end at x 300 with width 80 give 280.
        int widthX = endRect.x + endRect.width - startRect.x;
        startRect.setBounds(startRect.x, startRect.y, widthX, startRect.height);
        return startRect;
    }

    public SheetView isFiltered() {
        return controller;
    }

    /**
     * 绘制当前视图区域内的筛选标签
     */
    public void paintAt(Graphics g, SheetView controller, int viewID) {

        if (!enabled3)
            return;

        int startRow2 = controller.getRegionStartRow(viewID);
        int endRow2 = controller.getRowEdge(viewID);
        int startCol2 = controller.getRegionStartColumn(viewID);
        int endCol2 = controller.getColumnEdge(viewID);
        // The column limit is the larger of getColumnEdge and the column that getColumnAt finds at
        // the position given by getColumnEdge(viewID, false).
        int endCol3 = Math.max(endCol2, controller.getColumnAt(viewID,
                controller.getColumnEdge(viewID, false), false));

        for (int i = 0; i < cells.length; ++i) {
            AutoFilterPanel cell = cells[i];
            if ((startRow2 <= cell.row) && (cell.row <= endRow2)
                    && (startCol2 <= cell.column) && (cell.column <= endCol3)) {
                cell.draw(g, controller, viewID);
            }
        }

    }

    public void paintAll(Graphics g, SheetView controller, int regionViewID) {
        if (!enabled3) {
            return;
        }

        // Draws every panel with no region check, unlike paintAt.
        for (AutoFilterPanel cell : cells) {
            cell.draw(g, controller, regionViewID);
        }

    }

    public void setCellEnabled(int i, boolean flag) {
        cells[i].setSelectAllFlag(flag);
    }

    /**
     * 设置过滤类型
     */
    public void setCriteria(int col, int filterValue, int isFiltered, int filterState, boolean usedCacheInfo1, int usedCacheInfo2, AutoFilter.AutoFilterFunctionState state) {
        // The argument is an absolute sheet column; a column outside startCol to endCol raises an
        // exception, and any other is turned into a panel index.
        if (col < startCol || col > endCol) {
            throw new NullPointerException("col:" + col + ",startCol:" + startCol + ",endCol:" + endCol);
        } else {
            applyCriteria(col - startCol, filterValue, isFiltered, filterState, usedCacheInfo1, usedCacheInfo2, state);
        }
    }

    public void applyCriteria(int index, int filterValue, int isFiltered, int filterState, boolean usedCacheInfo1, int usedCacheInfo2, AutoFilter.AutoFilterFunctionState state) {
        // Records the index even when the slot is null, then copies the dialog state, sort data,
        // value lists and flags into that panel.
        activeColumn = index;
        AutoFilterPanel cell = cells[index];
        if (cell != null) {
            cell.onFilterChanged(filterValue);
            cell.onSortChanged(state.sortData);
            cell.setFilterType(usedCacheInfo2);
            cell.setFilterItems(state.values);
            cell.setFilterState(isFiltered);
            cell.setFilterSelection(filterState);
            cell.setPreCheckedItems(state.valueIndexes);
            cell.setFiltered(usedCacheInfo1);
            cell.setColumnOptions(state.fillIndexes);
            cell.setItemColors(state.fontColors);
            cell.setSelectedNames(state.allValues);
        }
    }

    public void setDropdownShown(boolean flag, int dx) {
        // dx is a panel index counted from startCol, not a sheet column.
        cells[dx].showFilter(flag, true);
    }

    public void setController(SheetView controller) {
        this.controller = controller;
    }

    public void setEnabled2(boolean enabled) {
        this.enabled3 = enabled;
    }
}
