package emo.spreadsheet;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.ui.labels.HistoryLabels;
import app.util.ErrorDialog;
import com.syrotro.office.base.R;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.FontDefaults;
import emo.doors.IntObjectMap;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.AttrLibrary;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ArrayFormula;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.edit.FillOperation;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.state.SheetView;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import java.util.Vector;

public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {

    private Worksheet actSheet;

    private int activeViewID;

    private SheetSetting[] bookViewModel;

    public DCellAttr defAttr;

    private boolean isCellPrecision;

    public AttrLibrary libSet;

    private Handler mHandler;

    private DoorsWorkbook parent;

    /**
     * 用户是否确认继续删除表
     */
    private boolean isContinue;

    private Vector<Worksheet> sheetVec;

    public int bookAttrIndex;

    public int rowHeight;

    public int columnWidth;

    private IntObjectMap ftSheetVec;

    private Vector<Worksheet> tableSheetVec;

    /**
     * Blocks the caller until the dialog is answered by running a nested Looper.loop(). The
     * Handler is bound to the calling thread's looper, so this has to run on a thread that has
     * one, and the loop below must be on that same thread.
     */
    private boolean sureRemoveSheet() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Throwing here is the only way the nested loop ends. The exception unwinds
                // Looper.loop() and is caught below.
                throw new RuntimeException();
            }
        };
        ErrorDialog.showErrorWithListener(MainTool.getContext(), "wd0176", new ErrorDialog.OnChooseListener() {
            @Override
            public void onChoose(int which) {
                // Set before the message is posted, so the value is final by the time the nested
                // loop is left.
                isContinue = which == DialogInterface.BUTTON_POSITIVE;
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        });
        // 阻塞等待对话框选择，由handleMessage抛出异常结束消息循环
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog is shown only on confirmation. The return value is exactly the
        // user's choice.
        if (isContinue) {
            ProgressDialogUtil.Instance().showDialog(MainTool.getContext(),MainTool.getContext().getString(R.string.a0000_waitingfordeletesheettable));
        }
        return isContinue;
    }

    /**
     * 取消合并单元格操作，并添加Undo控制
     */
    private void unmergeCells(Worksheet[] sheets, Vector<BasicRange> vector, boolean isRefresh, ECompoundEdit edit) {
        if (sheets == null) {
            return;
        }

        String changeSheet = "";
        for (int k = 0; k < sheets.length; k++) {
            Worksheet sheet = sheets[k];
            int size = vector.size();
            for (int r = 0; r < size; r++) {
                BasicRange bRange = vector.elementAt(r);
                int startRow = bRange.getStartRow();
                int startColumn = bRange.getStartColumn();
                int endRow = bRange.getEndRow();
                int endColumn = bRange.getEndColumn();
                UndoEdit2 undo = sheet.unmergeCells(startRow, startColumn, endRow, endColumn, isRefresh);
                if (edit != null) {
                    edit.addEdit(undo);
                }
                changeSheet += (char) sheet.getID();
            }
        }
        CopyHelper2.clearClipboardOwner();
    }

    @Override
    public void action(Object param) {
        Object[] ps = (Object[]) param;
        int id = (int) ps[0];
        switch (id) {
            case 0:
            case 1: {
                BasicRange range = (BasicRange) getSelectVector().get(0);
                // A range type of 0 is treated as a single cell.
                boolean isSingleCell = SheetUtils.getRangeType(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) == 0;
                boolean isAscended = (boolean) ps[2];
                if (id == 0) {
                    insertRange(isSingleCell, isAscended);
                }
                else {
                    deleteRange(isSingleCell, isAscended);
                }
                break;
            }
            case 2:
                setFormatRowHeight((int) ps[1]);
                break;
            case 3:
                setFormatColumnWidth((int) ps[1]);
                break;
            case 4:
                setFormatRowStandardHeight((int) ps[1]);
                break;
            case 5:
                setFormatColumnStandardWidth((int) ps[1]);
                break;
            case 6:
                // A null range here and in case 7.
                setRowHide(null, (boolean) ps[1]);
                break;
            case 7:
                setColumnHide(null, (boolean) ps[1]);
                break;
            case 8:
                clearRangeAll(getSelectSheets(), getSelectVector());
                break;
            case 9:
                clearRangeFormat();
                break;
            case 10:
                clearRangeValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void addApplication(int appVersion, int appID, String enname) {
        Worksheet sheet = getSheet();
        int row = sheet.getActiveRow(), col = sheet.getActiveColumn();
        if (FillOperation.getFillStart(sheet, row, col, 16) == null) {
            return;
        }

        Vector<BasicRange> uv = getSelectVector();
        if (uv == null) {
            return;
        }
        BasicRange[] ranges = new BasicRange[uv.size()];
        uv.toArray(ranges);
        if (canOperate(getSelectSheets(), ranges, 27, 0) != null) {
            return;
        }
        AttrHelper attr = new AttrHelper(appVersion, appID);
        // Captured before the write so the recalculator receives both the old and the new value.
        Object oldvalue = sheet.getCellValue(row, col);
        actSheet.setCellValue(row, col, attr, 1);

        // 通知重算事件
        Recalculator.onValueChanged(oldvalue, parent.getAuthor(),
                sheet.getID(), row, col, attr);
        sheet.configRowHeight(row, row);
        sheet.fireEvents(2L);

        CopyHelper2.clearClipboardOwner();
        mustSave();
    }

    @Override
    public UndoEdit2 addAttributes(Worksheet sheet, int startRow, int startColumn, int endRow, int endColumn, DCellAttr cellAttr, int action) {
        return CellAttrUtil.applyRangeAttrWithFit(this, sheet, startRow, startColumn, endRow, endColumn, cellAttr, action);
    }

    /**
     * Get-or-create the view model for id. An existing id only becomes the active view and is
     * returned, without setActiveViewID or saveViewModel. A new id grows the array by one: 3
     * entries are copied into 4 and the new one goes at index 3.
     */
    public SheetSetting addBookViewModel(int id) {
        byte type = SheetUtils.getNumberType(id);
        int index = 0, modeID;
        if (bookViewModel == null) {
            bookViewModel = new SheetSetting[1];
            if (type == 0) {
                modeID = 1;
            } else {
                modeID = id;
            }
        } else {
            index = bookViewModel.length;
            for (int i = 0; i < index; i++) {
                if (id == bookViewModel[i].getSheetId()) // 查找一致，就不添加了
                {
                    activeViewID = id;
                    if (type == 0) {
                        // Type-0 views are re-registered on every sheet even when the model
                        // already exists.
                        for (int j = sheetVec.size(); --j >= 0; ) {
                            sheetVec.get(j).addSheetViewModel(id);
                        }
                    }
                    return bookViewModel[i];
                }
            }
            int length = index;
            SheetSetting[] vms = new SheetSetting[length + 1]; // 一定需要添加一个
            System.arraycopy(bookViewModel, 0, vms, 0, length);
            bookViewModel = vms;
            if (type == 0) {
                Worksheet sheet = getViewSheet(id);
                modeID = sheet == null ? getActiveSheetID() : sheet.getID();
                // Mode ids at or above 465537 fall back to the first sheet's id when sheetVec
                // exists.
                if (modeID >= 465537) {
                    Vector<Worksheet> vector = sheetVec;
                    sheet = vector != null ? vector.get(0) : null;
                    if (sheet != null) {
                        modeID = sheet.getID();
                    }
                }
            } else {
                modeID = id;
            }
        }
        bookViewModel[index] = new SheetSetting(this);
        bookViewModel[index].setSheetId(id);
        bookViewModel[index].setMode(modeID);
        // Holds a single element: the sheet index of the mode sheet.
        bookViewModel[index].setWidths(new int[]{getSheetIndex(modeID)});
        bookViewModel[index].setRatio(.618);
        if (type == 0) {
            for (int i = sheetVec.size(); --i >= 0; ) {
                sheetVec.get(i).addSheetViewModel(id);
            }
        } else if (type == 10) {
            if (tableSheetVec != null) {
                for (int i = tableSheetVec.size(); --i >= 0; ) {
                    Worksheet tsheet = tableSheetVec.get(i);
                    if (tsheet.getID() == id) {
                        tsheet.addSheetViewModel(id);
                        break;
                    }
                }
            }
        }
        setActiveViewID(id);
        saveViewModel();
        return bookViewModel[index];
    }

    @Override
    public Worksheet addChartSheet(Worksheet sheet) {
        if (isProtectBookStructure()) {  // 有保护禁止添加图表表
            ErrorDialog.showErrorKey("w11414");
            return null;
        }
        if (sheetVec.size() > 65536) {
            return null;
        }
        int id = getSheetIndex(sheet);
        Worksheet ws = addSheet(id, getCtrlSheetID(), (byte) 1);
        SheetView[] models = (SheetView[]) ws.getAllSheetViewModel();
        for (int i = 0; i < models.length; i++) {
            models[i].setShowGridlines(false);
            models[i].setShowHeaders(false);
        }
        ws.setSheetChartFlag(true);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        return ws;
    }

    @Override
    public Worksheet addDefSheet() {
        return addDefSheet(-1);
    }

    public Worksheet addDefSheet(byte ss_type) {
        return addDefSheet(-1, ss_type);
    }

    public Worksheet addDefSheet(int id) {
        return addDefSheet(id, (byte) 0);
    }

    public Worksheet addDefSheet(int id, byte ss_type) {
        Worksheet sheet = addSheet(id, getCtrlSheetID(), ss_type);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        fireChangeSheet(3, getActiveViewID()); // 当Sheet被添加时，发送事件。
        String data = String.valueOf('2') + '\0' + AttrUtil.intToChars(-1) + AttrUtil.intToChars(sheet.getID());
        return sheet;
    }

    @Override
    public Worksheet addFTSheet() {
        return addFTSheet(-1, -1);
    }

    public Worksheet addFTSheet(int sheetID) {
        return addFTSheet(sheetID, -1, -1);
    }

    public Worksheet addFTSheet(int rows, int columns) {
        return addFTSheet(getCtrlFTSheetID(), rows, columns);
    }

    @Override
    public Worksheet addFTSheet(int sheetID, int rows, int columns) {
        if (isRecovering()) {
            Worksheet sheet = getSheet(sheetID);
            if (sheet != null) {
                return sheet;
            }
        }
        Worksheet sheet = new Sheet(this, sheetID, rows, columns, (byte) 20);

        sheet.setSSType((byte) 20);
        if (ftSheetVec == null) {
            ftSheetVec = new IntObjectMap();
        }
        ftSheetVec.put(sheetID, sheet);
        return sheet;
    }

    @Override
    public Worksheet addHistorySheet() {
        if (isHistoryFlag()) {
            return null;
        }
        Worksheet sheet = addSheetBefore1(null);
        if (sheet != null) {
            int n = 2;
            for (int i = 0, len = sheetVec.size(); i < len; i += 1) {
                Worksheet ws = sheetVec.get(i);
                String name = ws.getName();
                String historyString = HistoryLabels.HISTORY;
                if (name.equals(historyString)) {
                    renameSheet(ws, historyString + n);
                    n++;
                }
            }
            renameSheet(sheet, HistoryLabels.HISTORY);
            setHistoryFlag(true);
        }
        return sheet;
    }

    @Override
    public int addKey(String appID, int appVersion, int opID, int dlgName, int panelID, int type) {
        return ArrayFormula.registerKey(appID, appVersion, opID, dlgName, panelID, type);
    }

    @Override
    public Worksheet addSheet() {
        if (!RangeOps.isSheetCountValid(this)) {
            ErrorDialog.showErrorKey("w10714");
            return null;
        }
        return actSheet == null ? null : addSheet(actSheet.getID(), getSelectSheetsIndex());
    }

    /**
     * sID is the position in sheetVec (-1 appends). sheetIndex is handed to the Sheet constructor.
     * Creation is refused only when the count is above 65536, so a book holding exactly 65536
     * still accepts one more.
     */
    public Worksheet addSheet(int sID, int sheetIndex, byte ssType) {
        if (sheetVec.size() > 65536) { // 超过65536表禁止添加表
            return null;
        }
        Worksheet sheet = new Sheet(this, sheetIndex);
        sheet.setSSType(ssType);
        setNewSheetName(sheet);
        if (sID == -1) {
            sheetVec.add(sheet);
        } else {
            sheetVec.add(sID, sheet);
        }

        if (bookViewModel != null) {
            // While recovering, view models are not added here. Otherwise only models whose mode
            // number type is 0 are added to the new sheet.
            if (!isRecovering()) {
                int size = bookViewModel.length;
                for (int i = 0; i < size; i++) {
                    if (SheetUtils.getNumberType(bookViewModel[i].getMode()) == 0) {
                        sheet.addSheetViewModel(bookViewModel[i].getSheetId());
                    }
                }
            }
        }
        RangeOps.adjustSheetReferences(this, bookViewModel, sheetVec, sID, activeViewID, 0);
        parent.setOptionValue(32, sheet);
        return sheet;
    }

    /**
     * With sheet == -1, one sheet is appended. When recovering, vals[0] is its id, so vals must
     * then be non-empty. Otherwise vals.length sheets are inserted from the position of sheet
     * onward.
     */
    public Worksheet addSheet(int sheet, int[] vals) {
        if (isProtectBookStructure()) {
            ErrorDialog.showErrorKey("w11414");
            return null;
        }
        final boolean isRecover = isRecovering();
        // 默认，sheet = -1, 在尾端恢复，就相当于，等同，sID=缺省，size()
        int id = getCtrlSheetID();
        if (sheet == -1) {
            Worksheet sheet1 = addSheet(sheet, isRecover ? vals[0] : id, (byte) 0);
            // Collect runs before refresh, here and in the other add paths.
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.refreshExternData();
            setActiveSheet(getActiveViewID(), sheet1);
            fireEvents(2097152L);
            fireChangeSheet(3, getActiveViewID()); // 当Sheet被添加时，发送事件。
            mustSave();
            return sheet1;
        }
        // sheet 找到这个表的索引
        int index = getSheetIndex(sheet);
        int sID2 = id + vals.length;

        Worksheet[] sheetsNew = new Worksheet[vals.length];

        Worksheet first = null;
        // New ids count down from id + vals.length - 1. With id 7 and three vals, the ids are 9,
        // 8, 7 at index, index+1, index+2. When recovering, the ids are taken from vals in order.
        for (int i = 0; i < vals.length; i++) {
            // 变成，按实际值恢复，重做
            if (isRecover) {
                sID2 = vals[i];
            } else {
                sID2 = sID2 - 1;
            }
            sheetsNew[i] = addSheet(index++, sID2, (byte) 0);
            if (first == null) {
                first = sheetsNew[i];
            }
        }
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        setActiveSheet(getActiveViewID(), first);
        fireEvents(2097152L);
        mustSave();
        return first;
    }

    /**
     * Ids count down the same way: with getCtrlSheetID() 7 and num 3, sheets get 9, 8, 7. When
     * sheet is -1 each one is appended, otherwise they go to consecutive positions. num <= 0 gives
     * null.
     */
    public Worksheet[] addSheet(int sheet, int num) {
        if (num <= 0) {
            return null;
        }
        String data = String.valueOf('2') + '\0' + AttrUtil.intToChars(getSheetID(sheet));
        int id = getCtrlSheetID() + num;
        Worksheet sheets[] = new Worksheet[num];
        for (int i = 0; i < sheets.length; i++) {
            // 需要使用实际表ID
            int sID = --id;
            data += AttrUtil.intToChars(sID);

            int tID = -1;
            if (sheet != -1) {
                tID = sheet++;
            } else {
                tID = sheet;
            }
            sheets[i] = addSheet(tID, sID, (byte) 0);
        }
        setActiveSheet(getActiveViewID(), sheets[0]);
        fireEvents(2097152L);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        mustSave();
        return sheets;
    }

    /**
     * 添加sheet到book的最前面
     */
    @Override
    public void addSheetBefore(Worksheet sheetBefer) {
        if (isProtectBookStructure()) {  // 有保护禁止添加表
            ErrorDialog.showTitledError(MainTool.getContext(), "w21414",
                    MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_workbook_protect),
                    new ErrorDialog.OnChooseListener() {
                        @Override
                        public void onChoose(int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                WorkBook.this.showBookProtectCancelDialog();
                            }
                        }
                    });
            return;
        }
        if (sheetVec.size() > 65536) { // 超过65536表禁止添加表
            ErrorDialog.showErrorKey("w10714");
            return;
        }

        addSheetBefore1(sheetBefer);
    }


    @Override
    public Worksheet addSheetForFC() {
        return addDefSheet();
    }

    /**
     * 添加num个表到工作簿
     */
    public void addSpreadSheet(int num) {
        if (num == 0) {
            return;
        }
        int[] sIndexes = new int[num];
        for (int i = 0; i < sIndexes.length; i++) {
            sIndexes[i] = i + 1;
        }
        addSpreadSheet(sIndexes);
    }

    /**
     * 按给定的表ID添加表到工作簿
     */
    public void addSpreadSheet(int sheetCountCurrent[]) {
        if (isProtectBookStructure()) {  // 有保护禁止添加表
            ErrorDialog.showErrorKey("w11414");
            return;
        }
        int length = sheetCountCurrent.length;
        if ((sheetVec == null) || (sheetVec.size() == 0)) {
            sheetVec = new Vector<Worksheet>(length);
        }
        for (int i = 0; i < length; i++) {
            int id = sheetCountCurrent[i];
            sheetVec.add(new Sheet(this, id));
        }
        if (!isBackground() && !isMS()) {
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.refreshExternData();
        }
    }

    @Override
    public Worksheet addTableSheet() {
        return addTableSheet(getCtrlEmbedSheetID());
    }

    @Override
    public Worksheet addTableSheet(int sheetID) {
        if (isRecovering()) {
            Worksheet sheet = getSheet(sheetID);
            if (sheet != null) {
                return sheet;
            }
        }
        Worksheet sheet = new Sheet(this, sheetID);
        sheet.setSSType((byte) 10);
        DCellAttr ca = new DCellAttr();
        ca.hasEnName = true;
        ca.hasSize = true;
        if (defAttr != null) {
            ca.enname = defAttr.enname;
            ca.size = defAttr.size;
        }
        int index = libSet.getAttrIndex2(ca);
        sheet.setAttrIndex(index);
        int h1 = rowHeight;
        int w1 = columnWidth;
        // When the sheet's attribute differs from the book's, the row height comes from the
        // attribute, and the width is rowHeight times FontDefaults.scaleFactor, passed through
        // adapt8Times.
        if (index != bookAttrIndex) {
            h1 = AutoFitter.getAttrHeight(ca);
            w1 = (int) (rowHeight * FontDefaults.scaleFactor);
            w1 = adapt8Times(w1);
        }
        sheet.setGlobalRowHeight(h1);
        sheet.setGlobalColumnWidth(w1);

        if (tableSheetVec == null) {
            tableSheetVec = new Vector<Worksheet>();
        }
        tableSheetVec.add(sheet);
        return sheet;
    }

    @Override
    public UndoEdit2 adjustFTFormula(Worksheet sheet, int upRow, int upColumn, int downRow, int downColumn, boolean deleteFT, boolean insert, boolean reserve) {
        return FormulaAdjusting.adjustFTFormula(this, sheet, upRow, upColumn, downRow, downColumn, deleteFT, insert, reserve);
    }

    public void adjustHeaderColor() {
        TrackOperate.refreshAllHeaders(this);
    }


    /**
     * 允许手操作公式等切换参考值或实际值时，统一改变所有值的显示
     */
    @Override
    public void asDisplay(PivotCellProvider provider, boolean isCellPrecision) {
        if (this.isCellPrecision == isCellPrecision) {
            return;
        }
        this.isCellPrecision = isCellPrecision;
        NotAttribute.reformatNumbers(provider);
    }

    @Override
    public void autoRecalculation() {
        Recalculator.onRecalcBook(this);
    }

    /**
     * 1.粘贴（公式自填充）,2.填充表通知重算公式
     */
    @Override
    public void batchRecalculation(SpreadsheetBook book, Worksheet sheet, int sRow, int sColumn, int eRow, int eColumn) {
        Recalculator.onRangeChanged(book, sheet, sRow, sColumn, eRow, eColumn);
    }

    @Override
    public boolean canAddSheet() {
        return RangeOps.isSheetCountValid(this);
    }

    /**
     * Returns 1 only when every sheet is selected; null gives 0. Selecting all visible sheets
     * shows a warning but still returns 0.
     */
    public int canDelSheets(Worksheet[] actSheets) {
        if (actSheets == null) {
            return 0;
        }
        boolean mAllSheetsMarked = actSheets.length == getSheetCount(); // 是否标记是所有表
        if (mAllSheetsMarked) {
            return 1;
        }

        // 选中了所有可见表时给出提示
        boolean mAllSheetsHided = allVisibleSelected(actSheets);
        if (mAllSheetsHided) {
            ErrorDialog.showErrorKey("w10149");
        }
        return 0;
    }

    @Override
    public boolean canHideSheet() {
        int[] selectedIndexes = getSelectSheetsIndex();
        Worksheet[] actSheets = new Worksheet[selectedIndexes.length];
        for (int i = 0; i < selectedIndexes.length; i++) {
            actSheets[i] = getSheetFromIndex(selectedIndexes[i]);
        }
        return canHideSheets(actSheets);
    }

    public boolean canInsertCells() {
        boolean ccc = true;
        // Checks four sort ranges with the flag pairs (true,true), (false,true), (true,false),
        // (false,false), and stops at the first that fails the sheet limits.
        for (int i = 0; i < 4; i++) {
            ccc = RangeOps.fitsSheetLimits(this, getSheet().getSortRange((i & 1) == 0, (i & 2) == 0));
            if (!ccc) {
                break;
            }
        }
        if (!ccc) {
            ErrorDialog.showErrorKey("w10004");
            return false;
        }
        return true;
    }

    @Override
    public Object canOperate(Worksheet sheet, BasicRange range, int type, int permCode) {
        return canOperate(sheet, range, null, type, permCode);
    }

    public Object canOperate(Worksheet sheet, BasicRange range, Object content, int type, int permCode) {
        return canOperate(new Worksheet[]{sheet}, new BasicRange[]{range}, content, type, permCode);
    }

    @Override
    public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, int type, int permCode) {
        return canOperate(sheets, ranges, null, type, permCode);
    }

    /**
     * All overloads end in the eight-argument form. Callers in this class treat a non-null result
     * as a refusal.
     */
    @Override
    public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, Object content, int type, int permCode) {
        return canOperate(sheets, ranges, null, null, content, type, true,
                permCode);
    }
}
