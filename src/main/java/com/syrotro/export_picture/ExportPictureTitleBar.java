/*
 * Holds the title, the range-mode flag and an observable select-all flag for a picture-export
 * title bar, and leaves the back, range and select-all actions to subclasses.
 */
package com.syrotro.export_picture;

import androidx.databinding.ObservableBoolean;

public abstract class ExportPictureTitleBar {

    private String title;

    private boolean enableSelectAll; // 是否可以全选

    private ObservableBoolean selectAll = new ObservableBoolean(false); // 是否选中全部状态

    private boolean rangeSelect; // 是否是按范围选择

    public void onSelectAllClicked() {
        // The flag is flipped before onAllClick runs, so the subclass reads the new state and
        // bound views update through the observable.
        selectAll.set(!selectAll.get());
        onAllClick();

    }

    public ExportPictureTitleBar(String title, boolean rangeSelect) {
        this.title = title;
        this.rangeSelect = rangeSelect;
        enableSelectAll = !rangeSelect; // 如果是按范围选择，就不支持全选
    }

    public ObservableBoolean getSelectAll() {
        return selectAll;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnableSelectAll() {
        return enableSelectAll;
    }

    public boolean isRangeSelect() {
        return rangeSelect;
    }

    public abstract void onBackTvClicked();

    public abstract void onRangeTvClicked();

    public abstract void onAllClick();
}
