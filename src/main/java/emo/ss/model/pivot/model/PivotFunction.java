package emo.ss.model.pivot.model;

import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.ss.ctrl.SheetView;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's pivot tables (its function 14), kept by sheet. A sheet lists the doors rows of its
 * pivot tables in its doors object (210, 6); reading a sheet restores them from there.
 */
public class PivotFunction implements FunctionHandler {

    static final int FUNCTION_ID = 14;

    private SpreadsheetBook book;
    private final List<SheetObjects> pivots = new ArrayList<>();

    /** The book's pivot function, registered with it. */
    public PivotFunction(SpreadsheetBook book) {
        this.book = book;
        book.registerFunListener(this);
    }

    /** Restores the sheet's pivot tables into the book's pivot function (made when missing). */
    public PivotFunction(Worksheet sheet) {
        this.book = sheet.getBook();
        PivotFunction function = (PivotFunction) book.getFunction(FUNCTION_ID);
        if (function == null) {
            book.registerFunListener(this);
            function = this;
        }
        Object rows = sheet.getDoorsObject(210, 6);
        if (rows instanceof int[]) {
            for (int row : (int[]) rows) {
                if (row > 0) {
                    function.addPivot(new PivotCellLayout(sheet, row, function));
                }
            }
        }
    }

    // ---- the list ------------------------------------------------------------------------------

    public void addPivot(SheetObjects pivot) {
        if (pivot != null && !pivots.contains(pivot)) {
            pivots.add(pivot);
        }
    }

    public void removePivot(SheetObjects pivot) {
        pivots.remove(pivot);
    }

    public SheetObjects[] getAll() {
        return pivots.toArray(new SheetObjects[0]);
    }

    /** The pivot tables of the sheet, in the order they were added; null when it has none. */
    public SheetObjects[] getPivots(Worksheet sheet) {
        List<SheetObjects> found = new ArrayList<>();
        for (SheetObjects p : pivots) {
            if (p.getSheet() == sheet) {
                found.add(p);
            }
        }
        return found.isEmpty() ? null : found.toArray(new SheetObjects[0]);
    }

    /** The sheet's pivot tables become the given ones. */
    public void setPivots(SheetObjects[] sheetPivots, Worksheet sheet) {
        for (int i = pivots.size() - 1; i >= 0; i--) {
            if (pivots.get(i).getSheet() == sheet) {
                pivots.remove(i);
            }
        }
        if (sheetPivots != null) {
            for (SheetObjects p : sheetPivots) {
                addPivot(p);
            }
        }
    }

    // ---- lookups -------------------------------------------------------------------------------

    /** The pivot table of the sheet that holds the cell, null when none does. */
    public SheetObjects findPivot(Worksheet sheet, int row, int column) {
        for (SheetObjects p : pivots) {
            if (p.getSheet() == sheet && PivotTableUtils.containsCell(p, row, column)) {
                return p;
            }
        }
        return null;
    }

    public PivotCellLayout getPivotCellLayout(Worksheet sheet, int row, int column) {
        SheetObjects p = findPivot(sheet, row, column);
        return p instanceof PivotCellLayout ? (PivotCellLayout) p : null;
    }

    /** The pivot table under the view's active cell. */
    public SheetObjects getLayout(SheetView view) {
        Worksheet sheet = view.getActiveSheet();
        return sheet == null ? null : findPivot(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
    }

    /** Whether a pivot table of the sheet overlaps the area. */
    public boolean intersectsPivot(Worksheet sheet, int row1, int column1, int row2, int column2) {
        for (SheetObjects p : pivots) {
            if (p.getSheet() == sheet && PivotTableUtils.overlaps(p, row1, column1, row2, column2)) {
                return true;
            }
        }
        return false;
    }

    // ---- FunctionHandler ------------------------------------------------------------------------

    @Override
    public Object canOperate(FunctionChange change, boolean flag, int type) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int type, int flag) {
    }

    @Override
    public void dispose() {
        for (SheetObjects p : pivots) {
            p.dispose();
        }
        pivots.clear();
        book = null;
    }

    @Override
    public void funChanged(FunctionChange change, ECompoundEdit undo) {
    }

    @Override
    public int getFunID() {
        return FUNCTION_ID;
    }

    /** Each sheet lists the doors rows of its pivot tables in its doors object (210, 6). */
    @Override
    public void save() {
        if (book == null) {
            return;
        }
        for (int s = 0; s < book.getSheetVector().size(); s++) {
            Worksheet sheet = book.getSheetVector().get(s);
            SheetObjects[] own = getPivots(sheet);
            if (own == null) {
                if (sheet.getDoorsObject(210, 6) instanceof int[]) {
                    sheet.setDoorsObject(210, 6, new int[0]);
                }
                continue;
            }
            int[] rows = new int[own.length];
            for (int i = 0; i < own.length; i++) {
                rows[i] = own[i] instanceof PivotCellLayout ? ((PivotCellLayout) own[i]).flags : 0;
            }
            sheet.setDoorsObject(210, 6, rows);
        }
    }
}
