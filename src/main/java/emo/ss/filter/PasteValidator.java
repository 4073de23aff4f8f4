/*
 * A sheet control listener that approves a cell edit only under four conditions. The book must not
 * be shared, the value must be numeric text, canOperate must return null for that single cell, and
 * the cell must lie outside every pivot table. Its other two callbacks do nothing.
 */
package emo.ss.filter;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.interfaces.ss.SheetControlListener;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.model.pivot.model.PivotTableUtils;

public class PasteValidator implements SheetControlListener {

    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * The checks stop at the first refusal. canOperate is given a one-cell range with arguments 30
     * and 8, and any non-null result refuses the edit.
     */
    @Override
    public boolean checkEdit(Worksheet sheet, int row, int col, Object value) {
        if (RangeOps.isSharingActive(sheet.getBook())) {
            return false;
        } else if (!SheetUtils.isNumericText(value)) {
            return false;
        } else if (sheet.getBook().canOperate(sheet, new BasicRange(row, col, row, col), 30, 8) != null) {
            return false;
        } else {
            return !PivotTableUtils.overlapsAnyPivot(sheet, row, col, row, col);
        }
    }

    @Override
    public void onControlAction(SheetView sheetView, int row, int col) {
    }
}
