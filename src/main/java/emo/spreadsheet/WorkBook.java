package emo.spreadsheet;
import android.os.Handler;
import android.os.Message;
import com.syrotro.ui.dialog.SheetProtectCancelPadDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;

import emo.spreadsheet.SheetDataCleaner;
import app.calc.function.FormulaUtil;
import emo.spreadsheet.MainSave;
import emo.spreadsheet.SheetLabels;
import app.common.strings.DocumentTypeStrings;
import emo.chart.model.AdjustChartAddrEdit;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DocumentRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.EditOptions;
import emo.doors.undo.ECompoundEdit;
import emo.doors.UndoableEdit;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.RepeatAction;
import emo.interfaces.ss.SheetControlListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.RecalcRegistry;
import emo.ss.kit.CellTextKit;
import emo.ss.model.DefinedNameUtil;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.copy.CopyRangeState;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.funcs.FunctionCache;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.state.SheetViewModel;
import emo.ss1.RowMetrics;
import emo.spreadsheet.SheetHelper;
import emo.system.link.LinkUpdater;
import java.lang.reflect.Constructor;
import java.util.Vector;

public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {

    private Worksheet actSheet;
    private int activeViewID;
    private STAttrStyleManager asm;
    private boolean autoShapeHide;

    private SheetProtectCancelPadDialog sheetProtectCancelPadDialog;

    private DoorsSheet doorsSheet;
    private int protectMustSave;
    private boolean cancelOpen = false;

    public int bookAttrIndex = -1;
    private short bookFlagMask;
    private SheetSetting[] bookViewModel;
    private int[] chartSheetID;
    private RepeatAction ctrlY;

    public int rowHeight = -1;
    public int columnWidth = -1;
    private int fcFlag = -1;
    private int[] spreadSheetID;
    public DCellAttr defAttr;

    public CellAttrSource libSet;
    public Vector threadVec = new Vector();
    private DCellAttr standardAttr;

    private SheetPanel pasteManager;
    private IntObjectMap ftSheetVec;
    private SheetControlListener errorManager;
    private byte initOpenFlag;
    private boolean isCellPrecision;
    private String lastSavePath;
    private int lastTimeActiveViewID;

    private SheetRefTable edm;
    private PasteLinkFactory linkManager;
    private MainSave mainSave;
    private Vector<DefinedName> nameVector;
    private DoorsWorkbook parent;
    private Vector<GroupedDataCache> pivotDataVector;
    private Object ctrlY_Obj;

    private Handler mHandler;
    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;
    private boolean isContinue = false;
    private Vector<Worksheet> sheetVec = new Vector<>(0, 1);
    private Vector<Worksheet> tableSheetVec;

    public WorkBook(DoorsWorkbook parent) {
        this(parent, 0);
    }

    public WorkBook(DoorsWorkbook parent, int sheetID) {

        this(parent, sheetID, false);
    }

    public WorkBook(DoorsWorkbook parent, int sheetID, boolean non) {
        initBook(parent);

        // With non set, the default attribute is not built and rowHeight, columnWidth and
        // bookAttrIndex keep their initial -1.
        if (non) {
            setFCFlag(1);
        } else {
            initBookAttr();
            calculateDefaultWH();
        }
        setExpandChars(true);
        setSyllabelBreakLines(true);

        addSpreadSheet(sheetID);
    }

    public WorkBook(DoorsWorkbook parent, int[] sheetIDs) {

        initBook(parent);
        Sheet v;
        int id;
        Vector<Worksheet> vector;
        for (int i = 0; i < sheetIDs.length; i++) {
            id = SheetUtils.getSheetType(sheetIDs[i]);
            // Each sheet gets an aux sheet with ID sheetID + 100000. Type 0 goes to sheetVec, 10
            // to tableSheetVec, and 20 to ftSheetVec keyed by ID. Sheets of any other type are
            // constructed but never stored.
            v = new Sheet(
                    this,
                    DocumentTypeStrings.sheetText + sheetIDs[i], sheetIDs[i],
                    getParent().createAuxSheet(sheetIDs[i] + 100000, -1, -1),
                    true,
                    true, (byte) id);
            if (id == 0) {
                if (sheetVec == null) {
                    sheetVec = new Vector<>();
                }
                vector = sheetVec;
            } else if (id == 20) {
                if (ftSheetVec == null) {
                    ftSheetVec = new IntObjectMap();
                }
                ftSheetVec.put(sheetIDs[i], v);
                continue;
            } else if (id == 10) {
                if (tableSheetVec == null) {
                    tableSheetVec = new Vector<>();
                }
                vector = tableSheetVec;
            } else {
                continue;
            }
            vector.add(v);
        }
    }

    /**
     * Rounds up to the next multiple of 8, so 61 becomes 64 and 64 stays 64. A negative input has
     * a non-positive remainder and is returned unchanged.
     */
    private int adapt8Times(int i) {
        int surplus = i % 8;
        if (surplus > 0) {
            i += 8 - surplus;
        }
        return i;
    }

    /**
     * A null sheet passes -1 for both the ID and the index.
     */
    private Worksheet addSheetBefore1(Worksheet sheet) {
        return this.addSheet(sheet == null ? -1 : sheet.getID(), new int[]{sheet == null ? -1 : this.getSheetIndex(sheet.getID())});
    }

    /**
     * Hidden sheets are ignored; an empty book counts as all selected.
     */
    private boolean allVisiableSelected() {
        int size = sheetVec.size();
        for (int i = 0; i < size; i++) {
            if (!sheetVec.get(i).isHide() && !isSelected(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Membership is by reference, not by ID or name.
     */
    private boolean allVisibleSelected(Worksheet[] sheets) {
        int size = sheetVec.size();
        int i = 0;
        while (true) {
            int notFound = 1;
            if (i >= size) {
                return true;
            }
            Worksheet sheet = sheetVec.get(i);
            if (!sheet.isHide()) {
                for (int j = sheets.length - 1; j >= 0; j--) {
                    if (sheet == sheets[j]) {
                        notFound = 0;
                        break;
                    }
                }
                if (notFound != 0) {
                    return false;
                }
            }
            i++;
        }
    }

    /**
     * The empty message is sent only after recalculation has finished; mHandler must be set.
     */
    private void recalculateAndNotify(FormulaAdjusting adjusting) {
        adjusting.recalculate(this);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    private void buildDependencyTree() {
        if (this.sheetVec == null && this.tableSheetVec == null) {
            return;
        }
        // Zero selects buildDependencies and one selects rebuildDependencies. For isMS() books a
        // rebuild happens exactly when isRefresh() is true. For other books the rebuild is skipped
        // only for file type 3 or above, not importing, and with recalc type 1 or no refresh.
        int rebuild = (isMS() ? !isRefresh() : mainSave.getFileType() >= 3 && !mainSave.isImporting() && (getRecalcType() == 1 || !isRefresh()))
                ? 0 : 1;
        Vector vector = new Vector<>();
        Vector<Worksheet> sheetVec = this.sheetVec;
        if (sheetVec != null) {
            vector.addAll(sheetVec);
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        if (tableSheetVec != null) {
            vector.addAll(tableSheetVec);
        }
        RecalcRegistry.registerSheets(this, (Worksheet[]) vector.toArray(new Worksheet[vector.size()]), true);
        if (rebuild != 0) {
            DepUtil.rebuildDependencies(this, vector);
        } else {
            DepUtil.buildDependencies(this, vector, false, true);
        }
    }

    private void calculateDefaultWH() {
        rowHeight = RowMetrics.getRowHeight(defAttr);
        int[] charSize = SheetUtils.getCharSize(this);
        // With charSize {7, 5} this gives 7*8+5 = 61, stored as 64.
        columnWidth = adapt8Times(charSize[0] * 8 + charSize[1]);
    }

    /**
     * True only if some sheet outside the given set is visible and is not named
     * SheetLabels.specialSheetName, so at least one such sheet stays shown.
     */
    private boolean canHideSheets(Worksheet[] sheets) {
        for (int i = sheetVec.size() - 1; i >= 0; i--) {
            Worksheet sheet = sheetVec.get(i);
            if (!inSheets(sheets, sheet) && !sheet.isHide() && !sheet.getName().equals(SheetLabels.specialSheetName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canUnhide(SpreadsheetBook book, Worksheet sheet) {
        // A sheet can be unhidden only while no unit (216, 0) is stored for its ID.
        return book.getDoorsUnit(sheet.getID(), 216, 0) == null;
    }

    private void changeBookViewSheetID(int[] sheetIDs, int newID) {
        SheetSetting[] bookViewModel = this.bookViewModel;
        if (bookViewModel == null) {
            return;
        }
        // Every view whose sheet ID is one of sheetIDs is pointed at newID.
        for (int i = bookViewModel.length - 1; i >= 0; i--) {
            int sheetID = this.bookViewModel[i].getSheetID();
            for (int j = sheetIDs.length - 1; j >= 0; j--) {
                if (sheetID == sheetIDs[j]) {
                    this.bookViewModel[i].setSheetID(newID);
                    break;
                }
            }
        }
    }

    private void changeRangeAttribute(DCellAttr attr, ECompoundEdit edit, int type) {
        changeRangeAttribute(getSelectSheets(), getSelectVector(), attr, edit, type);
    }

    /**
     * Expects bookViewModel to be non-null. Any null view slot gives false. So does a sheet with a
     * positive ID that has no view model for activeViewID while unit (0, 1, 8) exists.
     */
    private boolean checkAllStatus() {
        int length = bookViewModel.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                break;
            }
            if (bookViewModel[i] == null) {
                return false;
            }
            length = i;
        }
        int size = sheetVec.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return true;
            }
            Worksheet sheet = sheetVec.get(i);
            if (sheet != null && sheet.getID() > 0 && getDoorsUnit(0, 1, 8) != null
                    && (SheetViewModel) sheet.getSheetViewModel(activeViewID) == null) {
                return false;
            }
            size = i;
        }
    }

    /**
     * A null vector is a no-op; sheets are closed from last to first.
     */
    private void closeSheet(Vector<Worksheet> vector) {
        if (vector != null) {
            for (int i = vector.size() - 1; i >= 0; i--) {
                vector.get(i).close();
            }
        }
    }

    private int deleteSheets(Worksheet[] sheets) {
        // Listeners are told first, while the sheets are still in sheetVec. Dependencies are
        // removed before the sheets are taken out.
        fireBookChanged(sheets, 3, null);
        Vector<Worksheet> vector = new Vector<>();
        int length = sheets.length;
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            ids[i] = sheets[i].getID();
            vector.add(sheets[i]);
        }
        DepUtil.removeDependencies(this, vector);
        if (!isMS()) {
            parent.getLinkManager().removeSheets(sheets);
            DefinedNameUtil.removeSheets(this, ids);
            CopyRangeState.clear();
            CopyRangeState.reset();
            LinkUpdater.refresh(parent);
            FunctionCache functionCache = FunctionCache.get(this);
            if (functionCache != null) {
                functionCache.removeSheets(sheets);
            }
            new AdjustChartAddrEdit(getBookName(), ids).removeSheet();
            // Non-MS books discard the whole undo history here, because earlier edits may refer to
            // the removed sheets.
            if (UndoUtil.getUndoManager() != null) {
                UndoUtil.getUndoManager().discardAllEdits();
            }
        }
        // Entries stay null for sheets not found in sheetVec. The returned index is the one found
        // for the last sheet in the array, or -1 if that one was not present.
        String[] names = new String[length];
        int index = 0;
        for (int i = 0; i < length; i++) {
            index = SheetHelper.indexOf(sheetVec, sheets[i]);
            if (index != -1) {
                SheetHelper.adjustViewsForRemoval(this, bookViewModel, sheetVec, index, activeViewID, 1);
                SheetDataCleaner.removeSheet(this, sheets[i].getID());
                boolean hasUnit = getDoorsUnit(sheets[i].getID(), 201, 42) instanceof Integer;
                sheetVec.remove(sheets[i]);
                names[i] = sheets[i].getName();
            }
        }
        BookCache.removeSheetNames(this, names);
        BookCache.reset();
        RecalcRegistry.registerSheets(this, sheets, false);
        RecalcRegistry.refresh(this);
        return index;
    }

    private void disposeDependencyTree(Vector<Worksheet> vector, boolean all) {
        if (vector == null) {
            return;
        }
        DepUtil.disposeDependencies(this, vector, all);
    }

    /**
     * Sheets are deleted and disposed, then the listed aux doors sheets are removed. With no ft
     * sheets and no table sheets the whole book is detached and disposed. If table sheets remain,
     * only views of type 0 are dropped; otherwise the view array is disposed.
     */
    private void disposeSS() {
        parent.mustSave();
        if (parent == null) {
            return;
        }
        Vector<Worksheet> sheetVec = this.sheetVec;
        if (sheetVec != null && sheetVec.size() > 0) {
            Worksheet[] sheets = new Worksheet[this.sheetVec.size()];
            this.sheetVec.toArray(sheets);
            deleteSheets(sheets);
            disposeSheet(sheets);
        }
        DoorsSheet doorsSheet = parent.getDoorsSheet(600009);
        if (doorsSheet != null) {
            parent.removeDoorsSheet(doorsSheet);
        }
        DoorsSheet doorsSheet1 = parent.getDoorsSheet(600010);
        if (doorsSheet1 != null) {
            parent.removeDoorsSheet(doorsSheet1);
        }
        DoorsSheet doorsSheet2 = parent.getDoorsSheet(265537);
        if (doorsSheet2 != null) {
            parent.removeDoorsSheet(doorsSheet2);
        }
        if (edm != null) {
            DoorsSheet doorsSheet3 = parent.getDoorsSheet(600007);
            if (doorsSheet3 != null) {
                parent.removeDoorsSheet(doorsSheet3);
            }
        }
        IntObjectMap ftSheetVec = this.ftSheetVec;
        if (ftSheetVec == null || ftSheetVec.size() <= 0) {
            Vector<Worksheet> tableSheetVec = this.tableSheetVec;
            if (tableSheetVec == null || tableSheetVec.size() <= 0) {
                ((EditDispatcher) libSet).removeBook(this);
                parent.setDocumentInfo(null);
                dispose();
                return;
            }
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        if (tableSheetVec != null && tableSheetVec.size() > 0) {
            for (int i = bookViewModel.length - 1; i >= 0; i--) {
                int viewID = bookViewModel[i].getViewID();
                if (SheetUtils.getSheetType(viewID) == 0) {
                    removeBookViewModel(viewID);
                }
            }
        } else {
            SheetUtils.disposeArray(bookViewModel);
            bookViewModel = null;
        }
    }

    private void disposeSheet(Worksheet[] sheets) {
        if (sheets == null) {
            return;
        }
        for (int i = sheets.length - 1; i >= 0; i--) {
            sheets[i].dispose();
            // The caller's array is cleared in place and holds only nulls afterwards.
            sheets[i] = null;
        }
    }

    private UndoableEdit fillSingleCell(Worksheet sheet, int row, int col, Object value) {
        ECompoundEdit edit = new ECompoundEdit();
        // Must be worked out before fillRange writes the cell: only a cell that was empty with no
        // attribute index of 1 or more, and is given a non-null value, gets the automatic input
        // format below.
        int newCell = value != null && sheet.getCellValue(row, col) == null && sheet.getEntireAttrIndex(row, col) < 1 ? 1 : 0;
        edit.addEdit(sheet.fillRange(row, col, 1, 1, value, 5));
        if (newCell != 0 && EditOptions.isAutoFormatEnabled() && EditOptions.isExtendFormatEnabled()) {
            int attrIndex = SheetHelper.getInputAttrIndex(this, sheet, row, col, value);
            if (attrIndex != -1) {
                sheet.setAttrIndex(row, col, attrIndex, 1);
                DCellAttr attr = libSet.getAttr(attrIndex);
                if (value instanceof Number) {
                    // number format 6 stores the typed value scaled by 1/100
                    if (attr.hasNumber && attr.numberIndex == 6) {
                        sheet.setCellValue(row, col, new Double(((Number) value).doubleValue() / 100.0));
                    }
                } else if (value instanceof ComposeElement) {
                    ComposeElement element = (ComposeElement) value;
                    DoorsSheet auxSheet = sheet.getAuxSheet();
                    // The attribute is applied to a clone made in the sheet's aux sheet; the
                    // passed-in element is released further down either way.
                    ComposeElement copy = (ComposeElement) element.clone(auxSheet, -1, auxSheet, -1, 0);
                    CellTextKit.applyAttr(sheet, copy, attr);
                    sheet.setCellValue(row, col, copy);
                }
            }
        }
        sheet.getAttribute(row, col);
        if (value instanceof ComposeElement) {
            SheetUtils.releaseElement((ComposeElement) value);
        } else if (value instanceof SheetFormula) {
            ((SheetFormula) value).getTokenArray();
        }
        new Vector<>().add(new BasicRange(row, col, row, col));
        edit.end();
        return edit;
    }

    private void fireBookChanged(Worksheet[] sheets, int type, ECompoundEdit edit) {
        fireBookChanged(sheets, type, null, edit);
    }

    private void fireDispose() {
        Vector<FunctionListener> funVec = this.funVec;
        if (funVec == null) {
            return;
        }
        int size = funVec.size();
        for (int i = 0; i < size; i++) {
            this.funVec.get(i).dispose();
        }
    }

    /**
     * Function listeners are notified before the sheets themselves.
     */
    private void fireFunChanged(Worksheet[] sheets, FunctionChange change, ECompoundEdit edit) {
        Vector<FunctionListener> funVec = this.funVec;
        int i = 0;
        if (funVec != null) {
            int size = funVec.size();
            for (int j = 0; j < size; j++) {
                this.funVec.get(j).funChanged(change, edit);
            }
        }
        for (; i < sheets.length; i++) {
            sheets[i].fireFunChanged(change, edit);
        }
    }

    private void fireNewBook() {
        // Every other open book gets change type 5 with this book as the source; this book itself
        // is skipped.
        Vector<DoorsWorkbook> documents = DocumentRegistry.getDocuments();
        if (documents != null && documents.size() > 0) {
            int size = documents.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return;
                }
                SpreadsheetBook book = documents.get(i).getSpreadsheetBook();
                if (book != null && book != this) {
                    book.fireBookChanged(null, 5, this, null);
                }
                size = i;
            }
        }
    }

    /**
     * Save is fired in a fixed order: regular sheets, table sheets, ft sheets, then function
     * listeners.
     */
    private void fireSave() {
        int size = sheetVec.size();
        int i = 0;
        for (int j = 0; j < size; j++) {
            sheetVec.get(j).fireSave();
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        int tableCount = tableSheetVec != null ? tableSheetVec.size() : 0;
        for (int j = 0; j < tableCount; j++) {
            this.tableSheetVec.get(j).fireSave();
        }
        IntObjectMap ftSheetVec = this.ftSheetVec;
        if (ftSheetVec != null) {
            Object[] values = ftSheetVec.values();
            for (Object value : values) {
                ((Worksheet) value).fireSave();
            }
        }
        Vector<FunctionListener> funVec = this.funVec;
        if (funVec == null) {
            return;
        }
        int funCount = funVec.size();
        for (; i < funCount; i++) {
            this.funVec.get(i).save();
        }
    }

    /**
     * Returns null when there are no views or none matches activeViewID.
     */
    private SheetSetting getActiveBookViewModel() {
        SheetSetting[] bookViewModel = this.bookViewModel;
        if (bookViewModel == null) {
            return null;
        }
        int length = bookViewModel.length;
        for (int i = 0; i < length; i++) {
            if (this.bookViewModel[i].getViewID() == activeViewID) {
                return this.bookViewModel[i];
            }
        }
        return null;
    }

    /**
     * Returns the index of the last non-digit character, so "Sheet12" gives 4. An all-digit or
     * empty text also gives 0, the same as a non-digit at index 0.
     */
    private int getDigitPoint(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches from the end and skips null entries; returns null if the vector is null or has no
     * match.
     */
    private Worksheet getSheet(Vector<Worksheet> vector, int id) {
        if (vector == null) {
            return null;
        }
        int size = vector.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return null;
            }
            Worksheet sheet = vector.get(i);
            if (sheet != null && sheet.getID() == id) {
                return sheet;
            }
            size = i;
        }
    }

    /**
     * A null or empty name always yields null; names are compared with SheetUtils.nameEquals.
     */
    private Worksheet getSheet(Vector<Worksheet> vector, String name) {
        if (vector != null && name != null && name.length() != 0) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return null;
                }
                Worksheet sheet = vector.get(i);
                if (SheetUtils.nameEquals(name, sheet.getName())) {
                    return sheet;
                }
                size = i;
            }
        }
        return null;
    }

    /**
     * An out-of-range index or a null vector yields null instead of throwing.
     */
    private Worksheet getSheetFromIndex(Vector<Worksheet> vector, int index) {
        if (vector != null && index >= 0 && index < vector.size()) {
            return vector.get(index);
        }
        return null;
    }

    /**
     * Returns the last matching position, or -1 when absent or when the vector is null.
     */
    private int getSheetIndex(Vector<Worksheet> vector, int id) {
        if (vector != null) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return -1;
                }
                if (vector.get(i).getID() == id) {
                    return i;
                }
                size = i;
            }
        }
        return -1;
    }

    private int getSheetIndex(Vector<Worksheet> vector, Worksheet sheet) {
        if (vector != null) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return -1;
                }
                if (vector.get(i) == sheet) {
                    return i;
                }
                size = i;
            }
        }
        return -1;
    }

    /**
     * Element 0 holds the next free number, the rest the sorted numbers in use;
     * returns a new array with the next free number inserted and stored in element 0.
     */
    private int[] getSheetNameID(int[] ids) {
        if (ids == null) {
            return new int[]{1, 1};
        }
        // The search starts one past element 0, and entries below it are passed over. For example
        // {2,1,2,4} starts at 3, finds the gap before 4 and returns {3,1,2,3,4}. {1,1} finds no
        // gap and returns {2,1,2}.
        int next = ids[0] + 1;
        int length = ids.length;
        for (int i = 1; i < length; i++) {
            if (ids[i] == next) {
                next++;
            } else if (ids[i] > next) {
                int[] result = new int[length + 1];
                System.arraycopy(ids, 1, result, 1, i - 1);
                result[i] = next;
                result[0] = next;
                System.arraycopy(ids, i, result, i + 1, length - i);
                return result;
            }
        }
        int[] result = new int[length + 1];
        System.arraycopy(ids, 1, result, 1, length - 1);
        result[length] = next;
        result[0] = next;
        return result;
    }

    private boolean inSheets(Worksheet[] sheets, Worksheet sheet) {
        for (int i = sheets.length - 1; i >= 0; i--) {
            if (sheet == sheets[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters here: libSet must exist before initBookAttr, which calls
     * libSet.getAttrIndex2. Other books are notified last, before any sheet has been added.
     */
    private void initBook(DoorsWorkbook parent) {
        this.parent = parent;
        parent.setDocumentInfo(this);
        mainSave = this.parent.getMainSave();
        doorsSheet = this.parent.getDoorsSheet(0);

        libSet = new EditDispatcher(this, doorsSheet);

        FormulaUtil.setLargeFormatFlag(parent);

        fireNewBook();
    }

    private void initBookAttr() {

        defAttr = new DCellAttr();
        defAttr.hasEnName = true;
        defAttr.isLocked = true;
        defAttr.hasLocked = true;
        defAttr.hasComplexTextName = true;
        defAttr.hasSize = true;
        // The index of the default attribute is also stored as unit (0, 1, 2).
        bookAttrIndex = libSet.getAttrIndex2(defAttr);
        setDoorsUnit(0, 1, 2, bookAttrIndex);

        // the styles module is optional and loaded by name
        try {
            Class cls = Class.forName("emo.ss.style.StylesManager");
            Constructor constructor = cls.getConstructor(new Class[]{SpreadsheetBook.class});
            constructor.newInstance(new Object[]{this});
        } catch (Exception ignored) {

        }
    }

    /**
     * Bit 0x8 of initOpenFlag makes this run at most once. The bit is set before any work, so a
     * re-entrant call returns at once.
     */
    private void initExternData() {
        if ((initOpenFlag & 0x8) != 0) {
            return;
        }
        initOpenFlag = ((byte) (initOpenFlag | 0x8));
        BookCache.reset();

        int fileVersion = mainSave.mapIndex(0);
        // For file versions below 39, a book without units of kind 16 keeps edm null and stops
        // here.
        if (fileVersion < 39) {
            if (SheetUtils.getUnitCount(doorsSheet, 16) <= 0) {
                return;
            }
            edm = new SheetRefTable(this);
            edm.loadRefTable();
        }

        if (SheetUtils.getRowCount(getDoorsSheet(600007)) < 2) {
            return;
        }
        edm = (edm == null ? new SheetRefTable(this) : edm);

        // Rows are compacted only for file versions below 40, before the index is rebuilt.
        if (fileVersion < 40) {
            edm.compactRows();
        }
        edm.rebuildIndex();
    }

}
