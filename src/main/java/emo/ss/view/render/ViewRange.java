/*
 * A BasicRange with rendering state: a painted marker and a sub-range of unhidden cells.
 * setUnhideRange stores the bounds and turns checkHide on. While checkHide is off, each unhide
 * getter falls back to the full range's bound. resetUnhide turns it off and copies the full bounds
 * in. All added fields are transient, so Java serialization leaves them out.
 */
package emo.ss.view.render;

import emo.doors.BasicRange;

public class ViewRange extends BasicRange {

    // 标记当前是否需要检查隐藏单元格
    protected transient boolean checkHide;
    // 标记当前视图是否已经绘制过
    protected transient boolean painted;

    // 未隐藏单元格终点列
    protected transient int unhideEndColumn;
    // 未隐藏单元格终点行
    protected transient int unhideEndRow;
    // 未隐藏单元格起点列
    protected transient int unhideStartColumn;
    // 未隐藏单元格起点行
    protected transient int unhideStartRow;


    public ViewRange(BasicRange range) {
        super(range);
    }

    public boolean getPainted() {
        return painted;
    }

    public int getUnhideEndColumn() {
        // With checkHide off, this returns the range's end column even if unhideEndColumn still
        // holds an older value.
        return checkHide ? unhideEndColumn : getEndColumn();
    }

    public int getUnhideEndRow() {
        return checkHide ? unhideEndRow : getEndRow();
    }

    public int getUnhideStartColumn() {
        return checkHide ? unhideStartColumn : getStartColumn();
    }

    public int getUnhideStartRow() {
        return checkHide ? unhideStartRow : getStartRow();
    }

    // 判断当前是否需要检查隐藏
    public boolean isCheckHide() {
        return checkHide;
    }

    // 重置当前 viewRange
    public void resetUnhide() {
        checkHide = false;
        // Copies the full bounds so the stored fields match what the getters return after the
        // reset.
        unhideStartRow = getStartRow();
        unhideStartColumn = getStartColumn();
        unhideEndRow = getEndRow();
        unhideEndColumn = getEndColumn();
    }

    public void setPainted(boolean painted) {
        this.painted = painted;
    }

    // 标记当前 ViewRange 中需要绘制的范围
    public void setUnhideRange(int unhideSR, int unhideSC, int unhideER, int unhideEC) {
        // Bounds are stored as given, with no check against the range or that start is not after
        // end.
        unhideStartRow = unhideSR;
        unhideStartColumn = unhideSC;
        unhideEndRow = unhideER;
        unhideEndColumn = unhideEC;
        checkHide = true;
    }

}
