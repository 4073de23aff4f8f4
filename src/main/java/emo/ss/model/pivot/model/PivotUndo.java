/*
 * Undoable edit for pivot table changes. Each constructor fixes undoType, and undo and redo both
 * run undoOrRedo, which installs the state held in this edit and keeps the values it replaced, so
 * repeated calls alternate. Most constructors add one to the pivot's levelCount; clear subtracts
 * one and, once it reaches zero on an edit that has a sheet, disposes the pivot if the book's
 * function 14 no longer lists it. DataModelEdit does the same kind of swap for a grouped cache's
 * source address.
 */
package emo.ss.model.pivot.model;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.object.CellAddress;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.spreadsheet.Sheet;
import emo.ss.ctrl.SheetView;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.render.ViewSessionManager;

public class PivotUndo extends EAbstractUndoableEdit {

    /**
     * Selects the branch in undoOrRedo; cases 0 and 1 rewrite it so they alternate, the others
     * keep it.
     */
    private int undoType;
    private SheetObjects pivot;
    private Worksheet sheet;
    private PivotDataModel pivotModel;
    private CellAddress dataSrc;
    private int[] numberType;
    /**
     * Target cell for types 2 and 4, a row and column offset for type 3.
     */
    private int addressRow;
    private int addressColumn;
    /**
     * Passed to detach in case 1 and then replaced by whether the session was open; case 0
     * reattaches only when it is true.
     */
    private boolean isTaskVisible;
    private SheetObjects inPivotManager;
    private String[] numberFormat;
    private PivotFunction pivotManager;
    /**
     * Type 5: true makes the next call add the pivot, false remove it.
     */
    private boolean AddOrDrop;

    public PivotUndo(Worksheet worksheet, int row, int column) {
        undoType = 1;
    }

    PivotUndo(SheetObjects obj, Worksheet sheet) {
        this(obj, sheet, true);
    }

    /**
     * Type 0: the first call runs case 0, and afterwards the edit alternates with case 1.
     */
    PivotUndo(SheetObjects obj, Worksheet sheet, boolean isTaskVisible) {
        undoType = 0;
        this.pivot = obj;
        this.sheet = sheet;
        ((PivotCellLayout) obj).levelCount += 1;
        this.isTaskVisible = isTaskVisible;
    }

    /**
     * Type 7: stores the item list's current codes and labels for the swap in case 7.
     */
    public PivotUndo(SheetObjects obj) {
        ((PivotCellLayout) obj).levelCount += 1;
        undoType = 7;
        pivot = obj;
        PivotItemList list = ((PivotCellLayout) obj).getDataModel().getItemList();
        numberType = (int[]) SheetUtils.deepCopy(list.getCodes());
        numberFormat = (String[]) SheetUtils.deepCopy(list.getLabels());
    }

    PivotUndo(SheetObjects obj, PivotDataModel dataModel, Worksheet sheet, int addressRow, int addressColumn) {
        this(obj, dataModel, sheet, addressRow, addressColumn, false);
    }

    PivotUndo(SheetObjects obj, PivotDataModel dataModel, Worksheet sheet, int addressRow, int addressColumn, boolean sameSheet) {
        this(obj, dataModel, sheet, addressRow, addressColumn, sameSheet, null);
    }

    /**
     * Attaches the data model to the pivot's own sheet when the target sheet differs. Then picks
     * the type: 1 when the target sheet has no pivots or sameSheet is set, 2 when the pivot is
     * already in that sheet's list, 4 when inPivotManager is, else 1.
     */
    PivotUndo(SheetObjects obj, PivotDataModel dataModel, Worksheet sheet, int addressRow, int addressColumn, boolean sameSheet, SheetObjects inPivotManager) {
        ((PivotCellLayout) obj).levelCount += 1;
        pivot = obj;
        this.addressRow = addressRow;
        this.addressColumn = addressColumn;
        pivotModel = dataModel;
        this.sheet = sheet;
        if (sheet != obj.getSheet()) {
            dataModel.attachSheet(obj.getSheet());
        }
        SheetObjects[] table = ((Sheet) sheet).getPivot();
        if (table == null) {
            undoType = 1;
            return;
        } else if (sameSheet) {
            undoType = 1;
            return;
        }
        for (int i = table.length; i-- > 0; ) {
            if (table[i] == obj) {
                undoType = 2;
                return;
            }
        }
        for (int i = table.length; i-- > 0; ) {
            if (table[i] == inPivotManager) {
                undoType = 4;
                this.inPivotManager = inPivotManager;
                return;
            }
        }
        undoType = 1;
    }

    /**
     * Type 3: the row and column are an offset, not a cell.
     */
    public PivotUndo(SheetObjects obj, int addressRow, int addressColumn) {
        undoType = 3;
        this.pivot = obj;
        this.addressRow = addressRow;
        this.addressColumn = addressColumn;
        ((PivotCellLayout) obj).levelCount += 1;
    }

    public PivotUndo(PivotFunction pivotManager, SheetObjects pivot) {
        ((PivotCellLayout) pivot).levelCount += 1;
        undoType = 6;
        this.pivotManager = pivotManager;
        this.pivot = pivot;
    }

    /**
     * Type 9: holds a data model to swap in.
     */
    public PivotUndo(SheetObjects obj, PivotDataModel dataModel) {
        ((PivotCellLayout) obj).levelCount += 1;
        undoType = 9;
        pivot = obj;
        pivotModel = dataModel;
    }

    /**
     * Type 8: holds a source address and data model that are swapped in together.
     */
    public PivotUndo(CellAddress addr, SheetObjects obj, PivotDataModel dataModel) {
        ((PivotCellLayout) obj).levelCount += 1;
        undoType = 8;
        pivot = obj;
        dataSrc = addr;
        pivotModel = dataModel;
    }

    /**
     * Type 5: b picks whether the first call adds (true) or removes the pivot.
     */
    public PivotUndo(PivotFunction manager, SheetObjects obj, boolean b) {
        undoType = 5;
        AddOrDrop = b;
        pivotManager = manager;
        pivot = obj;
    }

    /**
     * Releases this edit's count on the pivot. Only edits holding a sheet check for disposal: the
     * pivot is disposed when the count is at most zero and the function 14 list for its sheet, or
     * for the stored sheet if it has none, does not contain it. All references are then dropped.
     */
    @Override
    public void clear() {
        ((PivotCellLayout) pivot).levelCount -= 1;
        if (sheet != null && ((PivotCellLayout) pivot).levelCount <= 0) {
            Worksheet sheet = pivot.getSheet();
            if (sheet == null) {
                sheet = this.sheet;
            }
            PivotFunction function = (PivotFunction) sheet.getBook().getFunction(14);
            SheetObjects[] table = null;
            if (function != null) {
                table = function.getPivots(sheet);
            }
            boolean find = false;
            if (table != null) {
                for (int i = table.length; i-- > 0; ) {
                    if (table[i] == pivot) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find) {
                ((PivotCellLayout) pivot).dispose();
            }
        }
        this.sheet = null;
        pivotModel = null;
        pivot = null;
    }

    @Override
    public boolean redo() {
        // When the base class refuses, the pivot state is not touched.
        if (!super.redo()) {
            return false;
        }
        undoOrRedo();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        undoOrRedo();
        return true;
    }

    public void undoOrRedo() {
        PivotDataModel tmpModel;
        int index;
        switch (undoType) {
            case 1:
                // remove the pivot from the sheet's pivot list
                undoType = 0;
                SheetObjects table[] = ((Sheet) sheet).getPivot();
                // An empty list stops here; a list of one is cleared whole without checking its
                // entry.
                if (table == null) {
                    return;
                } else if (table.length <= 1) {
                    ((Sheet) sheet).setPivot(null);
                    // Availability is read before detach so case 0 knows whether to reopen the
                    // session.
                    boolean isActive = ViewSessionManager.isAvailable();
                    ViewSessionManager.detach(isTaskVisible);
                    isTaskVisible = isActive;
                    return;
                }
                SheetObjects newers[] = new SheetObjects[table.length - 1];
                // Scans from the end for the pivot. Example: [A, P, B] stops at index 1; the first
                // copy takes A, index becomes 2, and the second copies B into slot 1.
                index = table.length;
                while (index-- > 0 && table[index] != pivot) ;
                System.arraycopy(table, 0, newers, 0, index++);
                System.arraycopy(table, index, newers, index - 1, table.length - index);
                ((Sheet) sheet).setPivot(newers);
                boolean isActive = ViewSessionManager.isAvailable();
                ViewSessionManager.detach(isTaskVisible);
                isTaskVisible = isActive;
                return;
            case 0:
                // Sets type 1 so the next call removes again, then lays the pivot out on the
                // stored sheet at its current range and reopens the session only when
                // isTaskVisible is true.
                undoType = 1;
                ((PivotFunction) sheet.getBook().getFunction(14)).removePivot(pivot);
                ((PivotCellLayout) pivot).buildLayout(((PivotCellLayout) pivot).getDataModel(), sheet, pivot.getCurrentRange(), true);
                if (isTaskVisible) {
                    isTaskVisible = ViewSessionManager.isAvailable();
                    ViewSessionManager.attachWithFlag(pivot, MainApp.getInstance().getActiveTable(), true);
                }
                ((PivotCellLayout) pivot).getRowCache().rebuild(MainApp.getInstance().getActiveTable());
                break;
            case 2:
                // swap location and data model with the stored ones
                tmpModel = ((PivotCellLayout) pivot).getDataModel();
                // Current range, sheet and model are saved first, because after the relayout they
                // become the stored values for the reverse move.
                BasicRange range = pivot.getCurrentRange();
                Worksheet newSheet = pivot.getSheet();
                // Leaving another sheet releases the pivot's objects there; staying on the same
                // sheet only reattaches the current model.
                if (newSheet != sheet) {
                    pivot.disposeDoors(newSheet);
                } else {
                    tmpModel.attachSheet(newSheet);
                }
                ((PivotCellLayout) pivot).buildLayout(pivotModel, sheet, new BasicRange(addressRow, addressColumn, addressRow, addressColumn), true);
                if (newSheet != sheet) {
                    Sheet os = (Sheet) newSheet;
                    SheetObjects[] pivots = os.getPivot();
                    int len = pivots.length;
                    // Across books the pivot cache's doorsRow is reset to 0.
                    if (newSheet.getBook() != sheet.getBook()) {
                        ((PivotCellLayout) pivot).getPivotCache().doorsRow = 0;
                    }
                    // The pivot leaves the old sheet's list, which becomes null when it was the
                    // only entry, and is added to the target sheet.
                    if (len == 1) {
                        os.setPivot(null);
                    } else //old sheet
                    {
                        SheetObjects pivot2s[] = new SheetObjects[len - 1];
                        for (int i = index = 0; i < len; i++) {
                            if (pivots[i] != pivot) {
                                pivot2s[index++] = pivots[i];
                            }
                        }
                        os.setPivot(pivot2s);
                    }
                    Sheet ns = (Sheet) sheet;
                    ns.addPivot(pivot);
                }
                ((PivotCellLayout) pivot).getRowCache().rebuild(MainApp.getInstance().getActiveTable());
                addressRow = range.getStartRow();
                addressColumn = range.getStartColumn();
                sheet = newSheet;
                pivotModel = tmpModel;
                ((PivotCellLayout) pivot).removePageBreaks();
                if (ViewSessionManager.isAvailable()) {
                    ViewSessionManager.attachWithFlag(pivot, MainApp.getInstance().getActiveTable(), true);
                }
                break;
            case 7:
                // swap number types and formats with the stored ones
                PivotItemList list = ((PivotCellLayout) pivot).getDataModel().getItemList();
                // Current arrays are kept before the stored ones are installed, so the next call
                // restores them.
                int[] tmpType = (int[]) SheetUtils.deepCopy(list.getCodes());
                String[] tmpFormat = (String[]) SheetUtils.deepCopy(list.getLabels());
                list.setCodes(numberType);
                list.setLabels(numberFormat);
                numberType = tmpType;
                numberFormat = tmpFormat;
                break;
            case 3:
                // move by the stored offset, negated for the next call
                addressRow = -addressRow;
                addressColumn = -addressColumn;
                // Example: created with (2, -1), the first call moves by (-2, 1) and the next by
                // (2, -1). Hover and, when data exists and a table is active, hit areas follow the
                // move.
                pivot.createUndo(addressRow, addressColumn, false);
                ((PivotCellLayout) pivot).getRowCache().updateHover(addressRow, addressColumn);
                if (((PivotCellLayout) pivot).getDataModel().hasData()) {
                    SheetView activeTable = MainApp.getInstance().getActiveTable();
                    if (activeTable != null) {
                        ((PivotCellLayout) pivot).getRowCache().updateHitAreas(pivot, activeTable);
                    }
                }
                break;

            case 9:
                // Swaps the live data model with the stored one and validates the layout.
                tmpModel = ((PivotCellLayout) pivot).getDataModel();
                ((PivotCellLayout) pivot).updateModel(pivotModel);
                ((PivotCellLayout) pivot).validate();
                pivotModel = tmpModel;
                break;

            case 8:
                // The live model, rebound to the pivot's book, becomes the stored one; the stored
                // model and source address are installed, and exchangeSource returns the previous
                // address to keep.
                tmpModel = ((PivotCellLayout) pivot).getDataModel().rebindTo(pivot.getSheet().getBook());
                ((PivotCellLayout) pivot).updateModel(pivotModel);
                dataSrc = (CellAddress) ((PivotCellLayout) pivot).getPivotCache().exchangeSource(dataSrc);
                ((PivotCellLayout) pivot).buildLayout(pivotModel, pivot.getSheet(), pivot.getCurrentRange(), true);
                ((PivotCellLayout) pivot).getRowCache().rebuild(MainApp.getInstance().getActiveTable());
                pivotModel = tmpModel;
                if (ViewSessionManager.isAvailable()) {
                    ViewSessionManager.attachWithFlag(pivot, MainApp.getInstance().getActiveTable(), true);
                }
                break;
            // The search for p uses the stored pivot's sheet and start cell, so it finds whatever
            // pivot now occupies that cell.
            case 6:
                // p becomes the pivot held by this edit. The stored object is added and filled
                // before p is removed.
                SheetObjects p = pivotManager.findPivot(pivot.getSheet(), pivot.getCurrentRange().getStartRow(), pivot.getCurrentRange().getStartColumn());
                SheetObjects tp = pivot;
                pivot = p;
                pivotManager.addPivot(tp);
                ((PivotCellLayout) tp).fillRange(tp.getSheet(), tp.getCurrentRange().r0(), tp.getCurrentRange().c0(), tp.getRange(), tp.getVisibleRange(), tp.getIndexes());

                pivotManager.removePivot(p);
                ((PivotCellLayout) tp).validate();
                break;
            case 5:
                // toggle between adding and removing
                if (AddOrDrop) {
                    AddOrDrop = !AddOrDrop;
                    pivotManager.addPivot(pivot);
                } else {
                    AddOrDrop = !AddOrDrop;
                    pivotManager.removePivot(pivot);
                }
                break;
            case 4:
                // Swaps the pivot for inPivotManager in the function of the stored sheet's book,
                // lays the pivot out at the stored cell, and gives it that function if it has
                // none.
                PivotFunction newFunction = (PivotFunction) sheet.getBook().getFunction(14);
                newFunction.removePivot(pivot);
                newFunction.addPivot(inPivotManager);
                ((PivotCellLayout) pivot).buildLayout(pivotModel, sheet, new BasicRange(addressRow, addressColumn, addressRow, addressColumn), true);
                PivotFunction f = ((PivotCellLayout) pivot).getPivotFunction();
                if (f == null) {
                    ((PivotCellLayout) pivot).setPivotFunction(newFunction);
                }
                if (ViewSessionManager.isAvailable()) {
                    ViewSessionManager.attachWithFlag(pivot, MainApp.getInstance().getActiveTable(), true);
                }
                ((PivotCellLayout) pivot).getRowCache().rebuild(MainApp.getInstance().getActiveTable());
                // The pivot's new start cell and sheet are stored; undoType stays 4 and
                // inPivotManager is unchanged for the next call.
                addressRow = pivot.getCurrentRange().getStartRow();
                addressColumn = pivot.getCurrentRange().getStartColumn();
                sheet = pivot.getSheet();
                ((PivotCellLayout) pivot).getDataModel();
                ((PivotCellLayout) pivot).removePageBreaks();
                break;

        }
    }

    /**
     * Undo and redo both run the same swap, so each reverses the last.
     */
    public static class DataModelEdit extends EAbstractUndoableEdit {

        private GroupedDataCache dataModel;
        private CellAddress range;

        public DataModelEdit(GroupedDataCache dataModel, CellAddress srcRange) {
            this.dataModel = dataModel;
            range = srcRange;
        }

        private void undoOrRedo() {
            // The current address is read before exchangeSource replaces it, so it can be stored
            // for the reverse call.
            CellAddress tmpRange = dataModel.getAddress();
            dataModel.exchangeSource(range);
            range = tmpRange;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

}
