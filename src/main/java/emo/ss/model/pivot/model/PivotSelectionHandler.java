/*
 * Turns selection changes into pivot editing state: onSelectChanged passes the application's
 * active table and active cell to selectPivotCell, which detaches, refreshes, sets the controller
 * for, or attaches the shared ViewSessionManager to the pivot at that cell, then repaints. The
 * checks run in a fixed order, so app type, an invalid cell, sharing or protection return before
 * any pivot is attached.
 */
package emo.ss.model.pivot.model;

import emo.commonkit.UndoHelper;
import emo.doors.AttributedObject;
import emo.interfaces.ss.SheetObjects;
import emo.main.MainApp;
import emo.ss.beans.select.ESelectEvent;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SelectionModel;
import emo.ss.ctrl.SheetView;
import emo.ss.filter.RangeOps;
import emo.ss.model.render.ViewSessionManager;

/**
 * 数据透视表选择变更监听器。
 */
public class PivotSelectionHandler implements SelectListener, AttributedObject {

    private SheetView table;

    /**
     * 构造一个事件监听器，监听目标表格。
     *
     * @param target 目标表格
     */
    public PivotSelectionHandler(SheetView target) {
        this.table = target;
    }


    /**
     * 选择单元格时调用，若单元格位于数据透视表内，则启用数据透视表编辑模式。
     *
     * @param table 表格
     * @param row   行
     * @param col   列
     */
    public static void selectPivotCell(SheetView table, int row, int col) {

        if (table == null)
            return;

        // Only application type 0 goes on; other types leave the session untouched.
        if (table == null || MainApp.getInstance().getAppType() != 0)
            return;

        // A negative row or column means no usable cell, so any open session is detached.
        if (table == null || row < 0 || col < 0) {
            if (ViewSessionManager.isAvailable()) {
                ViewSessionManager.detach(false);
            }
            return;
        }

        if (RangeOps.isSharingActive(table.getModel())) {
            if (ViewSessionManager.isAvailable()) {
                ViewSessionManager.detach(false);
            }
            return;
        }

        SheetObjects newPivot = PivotTableUtils.findPivot(table.getActiveSheet(), row, col);

        // Protected sheet without bit 0x1000 in its options: the session is only refreshed, and
        // repainted if it was open.
        if (table.getActiveSheet().isProtected()
                && (table.getActiveSheet().getProtectOption() & 0x1000) == 0) {
            boolean wasAvailable = ViewSessionManager.isAvailable();
            ViewSessionManager.refresh();
            if (wasAvailable) {
                table.invalidate();
            }
            return;
        }
        // With undo disabled the controller is set directly and the method returns without
        // repainting.
        if (!UndoHelper.isUndoEnabled() && newPivot != null) {
            ViewSessionManager.getInstance().setController(newPivot, table);
            table.requestFocus();
            return;
        }
        if (newPivot == null) {

            boolean wasAvailable = ViewSessionManager.isAvailable();
            ViewSessionManager.refresh();
            // No pivot here and no session before: nothing to repaint.
            if (!wasAvailable) {
                return;
            }
        } else if (!ViewSessionManager.isAvailable()) {
            // First pivot selected with no open session: onPivotChange opens it.
            PivotTableUtils.onPivotChange(table, newPivot, true);
        } else {
            ViewSessionManager.attach(newPivot, table);
        }

        table.invalidate();
    }

    /**
     * 选择发生变化时，按活动单元格处理数据透视表选择。
     */
    @Override
    public void onSelectChanged(ESelectEvent event) {

        // 获得选择模型。
        SelectionModel source = (SelectionModel) event.getSource();
        if (table == null || source == null)
            return;

        // The application's active table is used, not the stored one; the stored one only gates
        // the call and is cleared by dispose.
        selectPivotCell(MainApp.getInstance().getActiveTable(), source.getActiveRow(), source.getActiveColumn());
    }


    public SheetView getTable() {
        return table;
    }

    @Override
    public void dispose() {
        this.table = null;
    }
}
