/*
 * Records an auto-filter change so it can be undone and redone; undo and redo both run the same
 * redoUnDo routine once the base edit allows the step. The type field picks the path. With a list,
 * 0 and 1 swap its filter data. Without a list, 1 re-applies the filter over its range. Type 2
 * swaps the stored filter state, hidden-row flags and row-header colors with the sheet's current
 * ones. The list paths and type 2 keep the state they replaced, so repeated calls alternate
 * between two states.
 */
package emo.ss.autofilter;

import com.android.java.awt.Color;

import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.list.ListObject;
import emo.ss.model.data.AutoFilterData;

import java.util.Vector;

public class AutoFilterEdit extends EAbstractUndoableEdit {
    private static final long serialVersionUID = 1L;
    /**
     * Taken from the AutoFilter at construction. It stays -1 when the first constructor gets no
     * AutoFilter, and type 2 then falls back to the AutoFilter's current column.
     */
    private int col = -1;
    private AutoFilter autoFilter;
    private Worksheet sheet;
    private int type;
    private Vector<BasicRange> vec;
    private ListObject list;
    private boolean[] isHide;
    private FilterState afd; // 之前的筛选数据

    //用于保存筛选区域各行行头之前的前景色
    private Color[] rowHeadColor;

    public AutoFilterEdit(AutoFilter autoFilter, Worksheet sheet, Vector<BasicRange> vec, int type) {
        this.autoFilter = autoFilter;
        if (autoFilter != null)
            this.col = autoFilter.getCol();
        this.sheet = sheet;
        this.type = type;
        this.vec = vec;
    }

    /**
     * Needs a non-null autoFilter, and a non-null afd when list is null. Without a list it saves
     * the header colors of rows r0+1 to r1, skipping the first row; e.g. r0=3, r1=7 saves four
     * colors for rows 4 to 7.
     */
    public AutoFilterEdit(AutoFilter autoFilter, FilterState afd, Worksheet sheet, ListObject list, boolean[] isHide, int type) {
        this.autoFilter = autoFilter;
        this.sheet = sheet;
        this.list = list;
        this.isHide = isHide;
        this.afd = afd;
        this.col = autoFilter.getCol();
        this.type = type;
        if (list == null) {
            int r0 = afd.getRow();
            int r1 = afd.getEndRow();
            rowHeadColor = new Color[r1 - r0];
            for (int i = r0 + 1; i <= r1; i++) {
                rowHeadColor[i - r0 - 1] = sheet.getRowHeaderForeGround(i);
            }
        }
    }

    /**
     * 仅对list的撤消信息进行处理。
     *
     * @param list      列表对象
     * @param afd       列表对象保存的自动筛选信息
     * @param sheet     需要处理列表的表格
     * @param undoRedo  操作类型
     */
    public AutoFilterEdit(ListObject list, FilterState afd, Worksheet sheet, int undoRedo) {
        this.list = list;
        this.sheet = sheet;
        this.afd = afd;
        this.type = undoRedo;
    }

    @Override
    public void clear() {
        super.clear();
        this.autoFilter = null;
        this.list = null;
        this.isHide = null;
        this.afd = null;
        this.sheet = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        return redoUnDo();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        return redoUnDo();
    }

    /**
     * 撤销或恢复
     *
     * @return 总是返回 true
     */
    public boolean redoUnDo() {
        FilterState prevData = null;
        // Lists take this path for types 0 and 1. The previous data is cloned so the saved copy
        // does not follow later changes to the list's live filter data.
        if (list != null && type != 2) {
            //列表
            prevData = list.filterData;
            if (prevData != null) {
                prevData = (AutoFilterData) ((CellAttributeSet) prevData).clone();
            }
            // Type 0 installs the saved data and re-applies it. It updates the sheet view only if
            // the list still has an active filter, then flips to 1 holding the replaced data.
            if (type == 0) {
                list.filterData = afd;
                list.reapplyFilter();
                if (afd != null && afd.getAutoFilter() != null && list.hasActiveFilter()) {
                    afd.getAutoFilter().changeSheetViewUndoRedo(sheet, afd, list);
                }
                afd = prevData;
                type = 1;
                return true;
            } else if (type == 1) {
                //清除直接刷新即可
                list.refreshFilterData();
                afd = prevData;
                type = 0;
                return true;
            }
        }
        // Without a list, type 1 re-creates the filter over vec. A missing vec is built as one
        // range from the filter data of the AutoFilter or, failing that, of the sheet's handler
        // with ID 5.
        if (list == null && type == 1) {
            if (autoFilter == null) {
                autoFilter = new AutoFilter();
            }
            FilterState autoFilterData = autoFilter.getAfd();

            if (autoFilterData == null && vec == null) {
                AutoFilterFunction filterFun = (AutoFilterFunction) sheet.getFunction(5);
                if (filterFun != null) {
                    autoFilterData = filterFun.getAfd();
                } else {
                    autoFilterData = null;
                }
            }
            if (autoFilterData != null && vec == null) {
                vec = new Vector<>();
                vec.add(new BasicRange(autoFilterData.getRow(), autoFilterData.getStartCol(), autoFilterData.getEndRow(), autoFilterData.getEndCol()));
            }
            autoFilter.setAutoFilter(sheet, vec);
        }
        // Type 2 first snapshots the current filter data (cloned), row-header colors and hidden
        // flags. It then applies the stored ones and keeps the snapshot, so the next call reverses
        // this one.
        if (type == 2) {
            FilterState afdTmp = autoFilter.getAfd();
            if (list != null) {
                afdTmp = list.getFilterData();
            }
            if (afdTmp != null) {
                afdTmp = (AutoFilterData) ((CellAttributeSet) afdTmp).clone();
            }

            int r0 = afd.getRow();
            int r1 = afd.getEndRow();
            Color[] rowHeadColor1 = new Color[r1 - r0];
            if (list == null) {
                for (int i = r0 + 1; i <= r1; i++) {
                    rowHeadColor1[i - r0 - 1] = sheet.getRowHeaderForeGround(i);
                }
            }
            // Read before setIsHide overwrites the flags.
            boolean[] inHide1 = autoFilter.getIsHide();

            int col1 = col;
            afd.setAutoFilter(autoFilter);
            if (list != null) {
                list.filterData = afd;
                autoFilter.setAutoFilter(afd);
            } else {
                // The data goes to the sheet's handler with ID 5, which is created when absent;
                // its constructor registers it with the sheet.
                AutoFilterFunction filterFun = (AutoFilterFunction) sheet.getFunction(5);
                if (filterFun == null) {
                    filterFun = new AutoFilterFunction(sheet);
                }
                filterFun.setAfd(afd);
            }
            if (col1 == -1)
                col1 = autoFilter.getCol();
            autoFilter.setIsHide(isHide);
            if (list != null) {
                if(!list.hasActiveFilter()) {
                    autoFilter.setVisibleAllForList(sheet, afd, list);
                }
                autoFilter.changeSheetViewUndoRedo(sheet, afd, list);
            } else {
                // The column is passed relative to the filter's start column; e.g. column 5 with
                // start column 2 gives 3.
                autoFilter.changeSheetView(sheet, afd, col1 - afd.getStartCol(), list);
                for (int i = r0 + 1; i <= r1; i++) {
                    // Only indices inside the saved array are restored, so rows beyond a shorter
                    // saved array keep their current color.
                    if (this.rowHeadColor != null && i - r0 - 1 < this.rowHeadColor.length) {
                        sheet.setRowHeaderForeGround(i, this.rowHeadColor[i - r0 - 1]);
                    }
                }
                this.rowHeadColor = rowHeadColor1;
            }
            autoFilter.changeFilterView(sheet, afd, list);

            isHide = inHide1;
            afd = afdTmp;
        }
        return true;
    }
}
