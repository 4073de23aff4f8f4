package emo.spreadsheet;

import app.autosave.RealTimeSaver;
import emo.spreadsheet.CellAddressParser;
import app.common.strings.DocumentTypeStrings;
import app.ui.labels.HistoryLabels;
import app.util.DoorSheetUtils;
import app.util.ErrorDialog;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetTable;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.html.HtmlCellHandler;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.PasteManager;
import emo.interfaces.ss.PreviewSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SheetFormulaUtil;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.state.SheetSetting;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import java.util.Arrays;
import java.util.Vector;

public class WorkBook extends AbstractETableModel
        implements AttributedObject, SpreadsheetBook, Runnable {
    private int activeViewID;
    private short bookFlagMask;
    private SheetSetting[] bookViewModel;
    private boolean cancelOpen;
    private int[] chartSheetID;
    private ActionHandler ctrlY;
    private Object ctrlY_Obj;
    private SheetRefTable edm;
    private byte initOpenFlag;
    private int lastTimeActiveViewID;
    public CellAttrSource libSet;
    private RealTimeSaver mainSave;
    private DoorsWorkbook parent;
    private PasteManager pasteManager;
    private int protectMustSave;
    private int[] spreadSheetID;
    private Vector<Worksheet> sheetVec;
    private SheetTable ftSheetVec;
    private Vector<Worksheet> tableSheetVec;

    public boolean isSelected(int i) {
        int[] sel = this.getSelectSheetsIndex();
        for (int j = 0; j < sel.length; ++j) {
            if (i == sel[j])
                return true;
        }
        return false;
    }

    @Override
    public boolean isTextFormat(Worksheet sheet, int rowIndex, int columnIndex) {
        boolean r = false;
        if (sheet != null) {
            DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(libSet, sheet, rowIndex, columnIndex);
            if (attr != null) {
                int index = attr.numberIndex;
                // numberFormat is read only when the index is 11, and it must then be non-null.
                r = (index == 9 || attr.isApostrophe || (index == 11 && attr.numberFormat.equals("@")));
            }
        }
        return r;
    }

    @Override
    public boolean isSyllabelBreakLines() {
        Object isB = getDoorsUnit(0, 2, 6);
        // A missing or non-numeric unit counts as 0. Only bit 2 of the low byte is tested.
        int b = ((Number) (isB instanceof Number ? isB : 0)).byteValue();
        return (b & 2) != 0;
    }

    @Override
    public boolean isTrackChangeFlag() {
        return RangeOps.isSharingActive(this);
    }

    /**
     * Returns true if tracking is enabled in the document.
     */
    public boolean isTrackChanges() {
        Object obj = getDoorsUnit(600010, 1, 1);
        // Any value other than Boolean true gives false. Tracking is also off while
        // UndoHelper.skipRangeEdits is set.
        return (obj instanceof Boolean) ? ((Boolean) obj && !UndoHelper.skipRangeEdits) : false;
    }

    public boolean judgeRangeCrossed() {
        Vector<BasicRange> selVector = this.getSelectVector();
        return RangeOps.hasRangeOverlap(selVector);
    }

    @Override
    public boolean mergeAcross() {
        Vector<BasicRange> vec = getSelectVector();
        Worksheet[] sheet = getSelectSheets();
        BasicRange[] r = new BasicRange[vec.size()];
        vec.toArray(r);
        // A non-null result from canOperate means the operation is refused. In that case nothing
        // is changed and no undo is recorded.
        if (canOperate(sheet, r, Boolean.TRUE, 28, 0) != null)
            return false;
        if (RangeOps.canEditRangeList(this, r) == false)
            return false;

        ECompoundEdit undo = new ECompoundEdit();
        MergeOps.clearMergeRanges(getSelectSheets(), r, undo, 4);
        // The compound edit is ended before recording, so one undo reverses all merges together.
        undo.end();

        CopyHelper2.clearCopyRange();
        UndoHelper.recordEdit(undo, this, "\u5408\u5e76\u5355\u5143\u683c");
        return true;
    }

    public boolean mergeCells(Vector<BasicRange> vRanges, boolean isCenter) {
        Worksheet[] sheet = getSelectSheets();
        return mergeCells(sheet, vRanges, isCenter);
    }

    @Override
    public boolean mergeCells(Worksheet[] sheet, Vector<BasicRange> vRanges, boolean isCenter) {
        // The previous reset flag is restored in finally, so a failing merge cannot leave it off.
        // Each resetFlag call also fires fireSSChanged.
        boolean old = getResetFlag();
        resetFlag(false);
        try {
            if (pasteManager != null) {
                pasteManager.clearSelection();
            }
            ECompoundEdit undo = new ECompoundEdit();
            mergeRanges(sheet, vRanges, isCenter, undo, 4);
            undo.end();
            UndoHelper.recordEdit(undo, this, "\u5408\u5e76\u5355\u5143\u683c");
            CopyHelper2.clearCopyRange();
        } finally {
            resetFlag(old);
        }
        return true;
    }

    public void mergeRanges(Worksheet[] sheets, Vector<BasicRange> vRanges, boolean isCetner, ECompoundEdit undo, int mergeType) {
        if (sheets == null) {
            return;
        }

        int size;
        UndoEdit2 edit;
        BasicRange range;
        int i, j;
        UndoEdit2 e;
        int startRow, startCol, endRow, endCol;

        // The calculation-support edit is added to the compound edit before the per-sheet merge
        // edits. A null undo is allowed, and the edits are then dropped.
        edit = MultiCalculationSupport.createUndoEditOfType(this, 0);
        if (undo != null) undo.addEdit(edit);

        size = vRanges.size();

        // Sheets are visited last to first, and every range is merged on every sheet. vRanges must
        // be non-null whenever sheets is non-null.
        for (i = sheets.length - 1; i >= 0; i--) {
            for (j = 0; j < size; j++) {
                range = vRanges.elementAt(j);
                startRow = range.getStartRow();
                startCol = range.getStartColumn();
                endRow = range.getEndRow();
                endCol = range.getEndColumn();

                e = sheets[i].mergeCells(startRow, startCol, endRow, endCol, isCetner, false, mergeType);
                if (undo != null) undo.addEdit(e);
            }
        }
    }

    @Override
    public void modifyRowObject(int bookIndex, int sheetIndex, Object[] objs) {
        // Book index 0 writes the book's own rows. Other indices go to the loaded sheet, or to the
        // doors sheet when none is loaded.
        if (bookIndex == 0) {
            setDoorsRowArray(bookIndex, sheetIndex, objs);
        } else {
            Worksheet sheet = getSheet(bookIndex);
            if (sheet != null) {
                sheet.modifyDoorsRowObject(sheetIndex, objs);
            } else {
                getDoorsSheet(bookIndex).modifyRowObject(sheetIndex, objs);
            }
        }
    }

    /**
     * Activates the given sheet, then moves the selected sheets to the target index.
     * The result starts with the target index as a char, followed by the moved indices.
     */
    public String moveSheet(int noSheetIndex, int index, int[] ids) {
        String str = "";
        // The target index travels as a single char, so only its low 16 bits are kept. The ids
        // from the two-argument moveSheet follow it.
        str += ((char)index);
        Worksheet sheet = getSheet(noSheetIndex);
        setActiveSheet(getActiveViewID(), sheet);
        str += moveSheet(index, ids);
        return str;
    }

    @Override
    public String moveSheet(int index, int[] ids) {
        Vector vector = new Vector();
        // Sorts the caller's ids array in place. The loop then walks from the highest id down, and
        // inserting each sheet at position 0 leaves the vector in ascending order. The returned
        // string lists the ids in descending order.
        Arrays.sort(ids);
        String strIndex = "";
        boolean up = false;
        int p = 0;
        for (int n = ids.length - 1; n >= 0; n--) {
            int id = ids[n];
            // up is true when at least one moved sheet lies after the target index.
            if (id > index) {
                up = true;
            }
            strIndex += (char) id;
            vector.add(0, getSheetFromIndex((byte) 0, id));
            // p counts moved sheets that sit before the target. Removing them shifts the target
            // down by p. For example, ids {1,3} moved to index 5 are reinserted at 5 - 2 = 3.
            if (id < index) {
                p++;
            }
        }

        // This snapshot keeps the pre-move order so sheet references can be adjusted against the
        // old positions.
        Vector old = (Vector) sheetVec.clone();
        //调整顺序
        sheetVec.removeAll(vector);
        int p2 = index - p;
        // When the shifted target is at or past the end of the remaining sheets, the moved block
        // is appended.
        if (p2 >= sheetVec.size()) {
            sheetVec.addAll(vector);
        } else {
            sheetVec.addAll(index - p, vector);
        }
        Object[] externDatas = SheetTransfer.collectExternData(this, up, true);

        SheetTransfer.refreshExternData();

        SheetFormulaUtil.recalcPairs(this, externDatas);
        Recalculator.onSheetsChanged(this, null, false);
        Recalculator.onSheetOperation(this);
        RangeOps.adjustSheetReferences(this, bookViewModel, old, this.getSheetIndex((Worksheet) vector.get(0)), activeViewID, 2);

        fireEvents(2097152L);
        mustSave();
        CopyHelper2.refreshCopyRange();
        return strIndex;
    }

    @Override
    public void moveSheet(int index) {
        // A protected book structure only shows an error; nothing is moved or marked modified.
        if (isProtectBookStructure() == true) {
            ErrorDialog.showErrorKey("w11414");
            return;
        }
        int sourceIndex = getSheet().getID();
        // The book is marked modified even when mainSave is null and no move happens.
        mustSave();
        if (mainSave != null)
            moveSheet(sourceIndex, index, getSelectSheetsIndex());

    }

    public void moveTrackObject(int sheetid, int beginColumn, int beginRow, int endColumn, int endRow, int style) {
        TrackOperate.moveTrackArea(this, sheetid, beginColumn, beginRow, endColumn, endRow, style);
    }

    public void moveTrackObject(int sheetid, int fromStartrow, int fromEndRow, int fromStartColumn, int fromEndColumn, int toRow, int toColumn, int week) {
        TrackOperate.moveTrackRange(this, sheetid, fromStartrow, fromEndRow, fromStartColumn, fromEndColumn, toRow, toColumn, week);
    }

    @Override
    public void msMustSave(boolean flag) {
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null)
            return;
        if (this.parent.isExported())
            bookFlagMask = (short) (flag ? (bookFlagMask | 0x40) : (bookFlagMask & ~0x40));
    }

    @Override
    public void mustSave() {
        mustSave(true);
    }

    @Override
    public synchronized void mustSave(boolean isSet) {
        // While protectMustSave is positive, all modified-flag changes are ignored. The same
        // happens when there is no parent or the parent is not exported.
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null) {
            return;
        }
        if (this.parent.isExported()) {
            // The flag is captured before the 0x120 bits are set, so closeAll runs only when bit
            // 0x20 was previously clear. Clearing removes both the 0x100 and 0x20 bits.
            short flag = bookFlagMask;
            if (isSet) bookFlagMask |= 0x120;
            else bookFlagMask &= ~0x120;

            if (isSet) {
                msMustSave(true);
                if ((flag & 0x20) == 0) {
                    this.parent.closeAll();
                }
                this.parent.setModified(true);
            }
        }
    }

    public void mustSaveTimingly(boolean isSet) {
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null)
            return;
        if (this.parent.isExported())
            bookFlagMask = (short) (isSet ? (bookFlagMask | 0x100) : (bookFlagMask & ~0x100));
    }

    @Override
    public boolean needCalculation() {

        int n = sheetVec.size();
        // Null sheet entries are skipped. tableSheetVec may be null, and then only regular sheets
        // are checked.
        while (--n >= 0) {
            Worksheet ws = sheetVec.elementAt(n);
            if (ws != null) {
                if (ws.needCalculation()) {
                    return true;
                }
            }
        }

        if (tableSheetVec == null) {
            return false;
        }

        n = tableSheetVec.size();
        while (--n >= 0) {
            Worksheet ws = tableSheetVec.elementAt(n);
            if (ws != null) {
                if (ws.needCalculation()) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Recalculates the book after it is opened. */
    public void openCalc() {

        if (this.isMS()) {
            if (this.isRefresh()) {
                Recalculator.openNaturalBook(this, true);
            } else {
                Recalculator.onActiveRecalc(this);
            }
            return;
        } else if (this.mainSave.getPageCount() < 3 || this.mainSave.isModifiedSinceOpen()) {
            Recalculator.openNaturalBook(this, false);
            return;
        }

        int id = this.getRecalcType();
        if (id == 1) {
            Recalculator.resetBook(this);
        } else {
            if (this.isRefresh()) //是否刷新
            {
                Recalculator.openNaturalBook(this, false);
            } else if (id == 1) {
                Recalculator.onNaturalRecalc(this);
            } else {
                Recalculator.openMinBook(this);
            }
        }

    }

    @Override
    public void openChangeRC() {
        SheetTransfer.syncRecalcState(this);
    }

    @Override
    public void openRefreshQuery(SpreadsheetBook model,
            int idx) {
    }

    /** Parses the given cell address text against this book. */
    public void parseCellAddress(String paramStr) {
        CellAddressParser.parse(this, paramStr);
    }

    public void previewPicture(PreviewSource source, DoorsWorkbook doorsBook) {
        NotAttribute.previewPicture(source, doorsBook);
    }

    public void processConnectVector(Vector v) {
        TrackOperate.markVectorAccepted(v, this);
    }

    public void processCtrlY() {
        if (ctrlY != null) {
            ctrlY.action(ctrlY_Obj);
        }
    }

    public void recalculate(Object range, String paramStr, int paramInt,
                            int paramInt1, int row, Object cellValue) {
        Recalculator.onValueChanged(range, paramStr, paramInt, paramInt1, row, cellValue);
    }

    @Override
    public void recalculateWholeBook(SpreadsheetBook book) {
        Recalculator.onNaturalRecalc(book);
    }

    public void recalculateWholeSheet(SpreadsheetBook book) {
        Recalculator.onSelectRecalc(book);
    }

    @Override
    public void recoverData() {
        recoverData(false);
    }

    @Override
    public boolean recoverData(boolean impExcel) {
        if (impExcel) {
            Vector<Worksheet> sheets = sheetVec;
            int sheetCount = sheets != null ? sheets.size() : 0;
            // Only the first sheet carrying row object 0xd4 triggers a prompt. Answer 0 clears
            // that object and recovery continues; any other answer aborts before any data is
            // recovered.
            for (int i = 0; i < sheetCount; i++) {
                Worksheet sheet = sheets.get(i);
                Object tmp = sheet.getDoorsRowObject(0xd4);
                if (tmp != null) {
                    if (ErrorDialog.showTitledDialog("q51400", getOnlyName(), "") == 0) {
                        setDoorsRowArray(sheet.getID(), 0xd4, null);
                    } else {
                        return false;
                    }
                    break;
                }
            }
        }
        recoverBookData();
        recoverOthersData();
        recoverSSData();

        fireSave();
        return true;
    }

    public void recoverOthersData() {
        // Bit 4 of initOpenFlag makes this recovery run only once per book.
        if ((initOpenFlag & 4) != 0) {
            return;
        }

        recoverBookData();
        sheetRecoverData(getFTSheetVector());
        sheetRecoverData(tableSheetVec);
        initOpenFlag |= 4;
    }

    @Override
    public void recoverSSData() {
        recoverSSData(null);
    }

    @Override
    public void recoverSSData(HtmlCellHandler imageManager) {
        // An empty book, or one already recovered (bit 2), only refreshes the tab sheets.
        if ((sheetVec == null) || (sheetVec.size() == 0)
                || ((initOpenFlag & 2) != 0)) {
            ptgTabSheet();
            return;
        }

        Worksheet[] found;
        recoverBookData();
        sheetRecoverData(sheetVec, imageManager);

        registerSheetNameID(sheetVec);

        initOpen();

        if (edm != null) {
            edm.setDirty(false);
        }

        found = new Worksheet[sheetVec.size()];
        sheetVec.toArray(found);
        fireFunChanged(found, null, 36, null);

        // The recovered bit is set before the background check. A background open therefore counts
        // as recovered, but it skips events and initOpen1.
        initOpenFlag |= 2;
        if (isBackground()) {
            return;
        }

        fireEvents(33554432L);
        resetFlag(true);
        if (parent == null) {
            return;
        }

        if (cancelOpen == false) {
            initOpen1();
            if (isMS()) {
                setFCFlag(-1);
            }
            // Clearing the save bits after loading keeps a freshly opened book from looking
            // modified.
            mustSave(false);
        }
    }

    @Override
    public void recoverViewData() {
        recoverBookData();
        initExternData();
    }

    @Override
    public void refershReferData(SpreadsheetBook book, boolean isCopyBook) {
        if (edm != null) {
            edm.renameSheetValues(book, isCopyBook);
        }

    }

    public void refreshAllReferData() {
        if (edm != null) {
            edm.refreshAll();
            edm.clearCaches();
        }
    }

    /**
     * Registers one external reference area.
     * 
     * @param sheetID
     * @param beginRow
     * @param beginColumn
     * @param endRow
     * @param endColumn
     */
    public void registArea(int sheetID, int beginRow, int beginColumn, int endRow, int endColumn) {
        if (edm != null) {
            edm.addRangeTo(sheetID, beginRow, beginColumn, endRow, endColumn);
        }
    }

    @Override
    public int registReferData(SpreadsheetBook srcBook, int index) {
        // The reference table is created lazily here. The area-based overloads do nothing while it
        // is still null.
        if (edm == null) {
            this.edm = new SheetRefTable(this);
        }
        SheetRefTable otables =
                (SheetRefTable) srcBook.getExternDataManager();
        return edm.findRefIndex(otables, index);
    }

    /**
     * Remember an external reference (limited to one area).
     */
    @Override
    public void registReferData(int sheetID, int beginRow, int beginColumn, int endRow, int endColumn) {
        if (edm != null) {
            if (isMS())
            {
                edm.updateRange(sheetID, beginRow, beginColumn, endRow, endColumn);
            } else {
                edm.updateRefCells(sheetID, beginRow, beginColumn, endRow, endColumn);
            }
        }
    }

    /**
     * Registers the sheet name for chart or spreadsheet ID numbering.
     * @param sheet Worksheet
     */
    @Override
    public void registerSheetNameID(Worksheet sheet) {
        int type = 0;
        String sheetName = sheet.getName();
        if (sheetName != null) {
            // Names are compared in half-width lower case, so width and case variants fall into
            // the same numbering.
            sheetName = SheetUtils.toHalfWidthString(sheetName).toLowerCase();
            if (sheetName.startsWith(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase())) {
                try {
                    // A name counts as a chart name only when the text after the prefix parses as
                    // an integer. If parsing returns null or throws, the name is numbered as a
                    // spreadsheet name.
                    if (ColorUtil.parseInteger(sheetName.substring(ChartWizardConstantsObj.STEP_FOUR[5].length())) != null) {
                        type = 1;
                    }
                } catch (Exception e) {
                }

            }

            if (type != 0) {
                chartSheetID = registerSheetNameID(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase(), sheetName, chartSheetID);
            } else {
                spreadSheetID = registerSheetNameID(DocumentTypeStrings.sheetText.toLowerCase(), sheetName, spreadSheetID);
            }
        }
    }

    /**
     * 根據指定的位置清除對應格的公式應用。
     */
    public boolean removeApplication(Worksheet sheet, int row, int column) {
        // A protected cell is left untouched, and false is returned.
        if (isProtected(sheet, row, column, row, column,true))
            return false;

        Object val = sheet.getCellValue(row, column);
        RangeOps.releaseCellValue(this, sheet, row, column, val, 1);
        Recalculator.onRangeChanged(this, sheet, row, column, row, column);
        sheet.fireEvents(16777218L);
        return true;
    }

    @Override
    public void removeBookViewModel(int sheetId) {
        SheetSetting[] vis = bookViewModel;
        if (vis == null) {
            return;
        }
        int length = vis.length;
        if (length == 0) {
            return;
        }
        // Only the first entry with a matching sheet id is removed. Its row object is disposed
        // before the array shrinks. For example, with length 4 and i = 1, slots 0 and 2..3 are
        // copied into a 3-slot array.
        for (int i = 0; i < length; i++) {
            if (bookViewModel[i].getSheetId() == sheetId) {
                disposeRowObject(0, bookViewModel[i].getRow());
                SheetSetting[] news = new SheetSetting[length - 1];
                System.arraycopy(bookViewModel, 0, news, 0, i);
                System.arraycopy(bookViewModel, i + 1, news, i, length - i - 1);
                bookViewModel = news;

                Vector<Worksheet> sheetvec = sheetVec;

                // 通知其他頁簽,刪除略縮視圖
                if (sheetvec != null) {
                    // Every sheet drops its own view model for the removed id.
                    for (int k = sheetvec.size(); --k >= 0;) {
                        Worksheet ws = sheetvec.get(k);
                        ws.removeSheetViewModel(sheetId);
                    }
                }
                break;
            }
        }
    }

    // 删除历史信息表
    @Override
    public void removeHistorySheet() {
        if (!isHistoryFlag())
            return;
        Worksheet sheet;
        int size = this.sheetVec.size();
        int index;
        int[] sels = new int[1];
        // Only the first sheet with the history name is deleted. After that the history flag is
        // cleared and the method returns.
        for (index = 0; index < size; index++) {
            sheet = (Worksheet) this.sheetVec.get(index);
            if (!sheet.getName().equals(HistoryLabels.historySheetName))
                continue;
            deleteSheets(new Worksheet[] { sheet });
            if (SheetUtils.getNumberType(getSheet().getID()) == 0) {
                int anchor = getAnchorIndex();
                // Removing the anchor sheet moves the selection to 0. Removing a sheet before the
                // anchor shifts the anchor down by one; for example, anchor 3 with index 1 removed
                // becomes 2.
                if (index == anchor) {
                    sels[0] = 0;
                } else if (index < anchor) {
                    sels[0] = anchor - 1;
                } else {
                  sels[0] = anchor;
                }
                setAnchorSheet(getActiveViewID(), sels[0]);
                changeBookViewSheetID(new int[] { sheet.getID() }, getActiveSheetID());
                setSelectSheetsIndex(sels);
            } else {
                changeBookViewSheetID(new int[] { sheet.getID() }, ((Worksheet) this.sheetVec.get(0)).getID());
            }
            fireChangeSheet(4, getActiveViewID());
            sheet.dispose();
            setHistoryFlag(false);
            return;
        }
    }

    /**
     * Default to true.
     * @see #removeSheet(int, boolean)
     */
    public void removeSheet(int paramInt) {
        removeSheet(paramInt, true);
    }

    @Override
    public void removeSheet(int sheetIndex, boolean isInMove) {
        Worksheet curSheet = this.getSheet(sheetIndex);
        if (curSheet == null) {
            return;
        }
        // Only type 20 and type 10 sheets are handled; any other type is left as is. Type 10 also
        // requires tableSheetVec to be non-null.
        byte type = SheetUtils.getNumberType(sheetIndex);
        if (type == 20) {
            if (ftSheetVec != null) {
                ftSheetVec.remove(sheetIndex);
            }
            curSheet.dispose();
        } else if (type == 10 && tableSheetVec != null) {
            // Undo edits for the sheet are discarded first, so no later undo can target the
            // removed sheet.
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet1(getBookName(), sheetIndex);
            removeBookViewModel(sheetIndex);
            if (isInMove) {
                // If the removed sheet held the last active view, the active view moves to the
                // last remaining view's sheet id, or to 0 when no views remain.
                if (sheetIndex == lastTimeActiveViewID) {
                    SheetSetting[] vs = bookViewModel;
                    int len = vs.length;
                    int new_vid = len - 1;
                    if (new_vid < 0) {
                        new_vid = 0;
                    } else {
                        new_vid = vs[len - 1].getSheetId();
                    }
                    this.activeViewID = new_vid;
                } else {
                    this.activeViewID = lastTimeActiveViewID;
                }
            }
            RangeOps.adjustSheetReferences(this, bookViewModel, null, this.getSheetIndex(curSheet), sheetIndex, 1);
            Vector<Worksheet> trk = new Vector<>();
            trk.add(curSheet);
            disposeDependencyTree(trk, false);
            tableSheetVec.remove(curSheet);
        }
    }

    @Override
    public boolean removeSheet() {
        return removeSheet(null);
    }

    @Override
    public boolean removeSheet(int lastSheetId, int[] ids) {
        if (!deleteSheets(ids)) {
            return false;
        }
        return true;
    }

    /**
     * 删除选中的sheet；
     */
    public boolean removeSheet(int[] sheetids) {
        // Deleting every sheet is refused, and so is a deletion that would leave only hidden
        // sheets.
        if (sheetVec.size() == getSelectSheetsIndex().length) {
            ErrorDialog.showErrorKey("w10149");
            return false;
        }
        // 这种情况是删除普通sheet后，剩下的sheet全是隐藏的
        if (allVisiableSelected()) {
            ErrorDialog.showErrorKey("w10149");
            return false;
        }
        // A null id list falls back to the current selection.
        if (sheetids == null) {
            sheetids = getSelectID();
        }
        if (!sureRemoveSheet()) {
            return false;
        }
        // The book is marked modified before the deletion is attempted, even if deleteSheets later
        // fails.
        mustSave(true);
        return removeSheet(getSheet().getID(), sheetids);
    }

    /**
     * 名稱不和法的情況，重命名頁簽名稱。
     * 
     * @param sheet
     */
    public Worksheet renameSheet(Worksheet sheet) {
        String oldName = sheet.getName();
        //获取名称框
        MainApp.getInstance().getMainControl().getNavigation();
        String sn = DoorSheetUtils.makeUniqueName(this.getParent(), 0, oldName, sheet);
        if (oldName != sn) {
            sheet.setName(sn);
        }
        // The name is re-registered even when it was already unique.
        registerSheetNameID(sheet);
        return sheet;
    }

    public void replaceRangeName(String rgname, String newrgname) {
        ((EditDispatcher) libSet).renameRange(rgname, newrgname);
    }

    @Override
    public void resetData() {
        recoverBookAttr();
        // External data is created only when no reference table exists yet.
        if (edm == null) {
            this.initExternData();
        }
        recoverName();
        recoverBookViewModel();

        sheetResetData(sheetVec);
        sheetResetData(tableSheetVec);
        sheetResetData(getFTSheetVector());

        SheetTransfer.syncRecalcState(this);
        // Recalculation runs last so formulas see every restored sheet, table sheet and form
        // sheet.
        Recalculator.openNaturalBook(this, false);
    }

    @Override
    public void resetFlag(boolean b) {
        // Every call fires a change notification, including calls that leave the flag unchanged.
        this.resetFlag = b;
        fireSSChanged();
    }

}
