package emo.spreadsheet;
import emo.commonkit.UndoKit;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DocumentModel;
import emo.doors.DocumentParent;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.PasswordUtil;
import emo.interfaces.ss.BookModel;
import emo.interfaces.ss.LibSet;
import emo.interfaces.ss.NamedRange;
import emo.interfaces.ss.SheetModel;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.edit.AddressConverter;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CellCopier;
import emo.ss.model.copy.CopyState;
import emo.ss.model.funcs.NameChecker;
import emo.ss.model.BookViewModel;
import java.util.Vector;

public class WorkBook extends AbstractETableModel implements DocumentModel, BookModel, Runnable {
    public LibSet libSet;
    private DocumentParent parent;

    public void setVerticalBarFlag(boolean newValue) {
        setVerticalBarFlag(newValue, -1);
    }

    public void setVerticalBarFlag(boolean newValue, int ID) {
        BookViewModel bookView = this.getBookViewModel(ID);
        if (bookView != null) {
            bookView.setVerticalBarFlag(newValue);
        }
        this.getSheet().fireEvents(134217728L);
    }

    public Edit setZoomPercent(SheetModel sheet, float percent, int xr) {
        return sheet.setZoomPercent(percent, xr, 260);
    }

    public void showHistorySheet() {
        TrackOperate.showHistorySheet(this);
    }

    public void totalRecalculation(BookModel doc) {
        Recalculator.totalRecalculation(doc);
    }

    public String transCellAddress1(String address) {
        return AddressConverter.transCellAddress(this, address);
    }

    @Override
    public StringBuffer transSSCellToString(Object address, DCellAttr attr) {
        return CellCopier.cellToString(address, attr);
    }

    @Override
    public boolean unProtectedBook(String password) {
        // legacy protection: a plain hash of the password
        int[] encrypt = (int[])this.getDoorsUnit(0, 1, 11);
        // A positive legacy hash decides the result alone, and the salted check below is never
        // reached.
        if (encrypt != null && encrypt[1] > 0) {
            int modfiyPswd = encrypt[1];
            if (modfiyPswd > 0) {
                if (PasswordUtil.hash(password) - modfiyPswd == 0) {
                    return true;
                }
                // If the hash differs, the main save's own check is tried, and a match there also
                // removes that stored password.
                if (this.getMainSave().checkPassword(password, encrypt[1])) {
                    this.getMainSave().removePassword(encrypt[1]);
                    return true;
                }
                return false;
            }
        }
        // salted protection: two keys and a spin count
        String key1 = null;
        String key2 = null;
        int spinCount = -1;
        Object passwordDetail = this.getDoorsUnit(0, 1, 16);
        if (passwordDetail instanceof String[]) {
            String[] detail = (String[])passwordDetail;
            key1 = detail[0];
            key2 = detail[1];
            // The spin count must be a decimal string, or parseInt throws.
            spinCount = Integer.parseInt(detail[2]);
        }
        // A null or empty password, or missing salted details (spin count left at -1), always
        // fails.
        if (key1 != null && key2 != null && (spinCount > 0 && password != null && password.length() != 0) && PasswordUtil.verify(password, key1, key2, spinCount)) {
            // Clearing the salted details lifts the protection for good.
            this.setDoorsUnit(0, 1, 16, null);
            return true;
        }
        return false;
    }

    @Override
    public boolean unmergeCells(Vector range, boolean cut) {
        boolean flag = this.getResetFlag();
        // The reset flag is forced off while unmerging and restored in the finally block, even on
        // an early return.
        this.resetFlag(false);
        try {
            SheetModel[] sheets = this.getSelectSheets();
            if (sheets == null) {
                return false;
            }
            String id = "";
            ECompoundEdit editList = new ECompoundEdit();
            for (int k = 0; k < sheets.length; ++k) {
                SheetModel sheet = sheets[k];
                int len = range.size();
                for (int i = 0; i < len; ++i) {
                    BasicRange rg = (BasicRange)range.elementAt(i);
                    int row1 = rg.getStartRow();
                    int col1 = rg.getStartColumn();
                    int row2 = rg.getEndRow();
                    int col2 = rg.getEndColumn();
                    editList.addEdit(sheet.unmergeCells(row1, col1, row2, col2, cut));
                    // Each range is recalculated right after it is unmerged, before the next one.
                    Recalculator.recalcRange(this, sheet, row1, col1, row2, col2);
                    // One char per sheet per range, so a sheet's ID repeats when there are several
                    // ranges.
                    id = id + (char)sheet.getID();
                }
            }
            editList.end();
            // An empty range vector or no selected change posts no undo edit and returns false.
            if (editList.isEmpty()) {
                return false;
            }
            UndoKit.postEdit(editList, "\u53d6\u6d88\u5355\u5143\u683c\u5408\u5e76", this.parent.getUndoManager(), id);
            CopyState.reset();
        }
        finally {
            this.resetFlag(flag);
        }
        return true;
    }

    @Override
    public boolean validateName(boolean isDeep) {
        Vector<NamedRange> namedVector = this.getNamedVector();
        if (namedVector != null) {
            NamedRange rangeName;
            int len = namedVector.size();
            if (len == 0) {
                return true;
            }
            // Stops at the first name that fails the check, and names already renamed stay
            // renamed.
            for (int i = 0; i < len; ++i) {
                rangeName = namedVector.get(i);
                if (rangeName == null) continue;
                String newName = NameChecker.checkName(this, this.getSheet(rangeName.getSheetID()), rangeName.getRangeName(), isDeep);
                if (newName == null) {
                    return false;
                }
                ((LibSetImpl)this.libSet).renameName(rangeName.getRangeName(), newName);
                rangeName.setNameOnly(newName);
            }
            return ((LibSetImpl)this.libSet).validateNames(isDeep);
        }
        return true;
    }
}
