package emo.spreadsheet;

import com.android.java.awt.Color;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.ctrl.SheetView;
import emo.ss.model.TrackOperate;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import app.chart.ChartObject;
import app.chart.view.ChartController;
import java.util.Vector;

public class WorkBook extends AbstractETableModel
      implements AttributedObject,SpreadsheetBook,Runnable {
    private String lastSavePath;
    private Vector<Worksheet> sheetVec;
    private SheetSetting[] bookViewModel;
    private int activeViewID;
    private DoorsWorkbook parent;
    private Vector<GroupedDataCache> pivotDataVector;
    private Vector<DefinedName> nameVector;
    private short bookFlagMask;
    private int protectMustSave;

    @Override
	public void setFormatRowHeight(int rowHeightInPoints) {
        boolean b = getResetFlag();
        // The previous flag is saved and restored in finally, not set back to true. This keeps
        // nested calls such as setStandardRowHeight correct, and an exception still restores it.
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            Worksheet sheet;
            for (int i = 0; i < selections.length; i++) {
                sheet = getSheetFromIndex(selections[i]);
                ((SSShapeObjectManager) sheet.getShapeModel()).getAnchorHelper().resetCache(null);
                edits2[0].addEdit(sheet.setFormatRowHeight(rowHeightInPoints,
                        260));
                edits2[0].addEdit(((SSShapeObjectManager) sheet.getShapeModel()).
                        getAnchorHelper().updateAnchors());
            }
            edits2[0].end();
            UndoHelper.postEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            mustSave();
            setECtrlY(this, new Object[] {Integer.valueOf(2),
                    Integer.valueOf(rowHeightInPoints)});
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setFormatRowHeightColumnWidth(int rowHeightInPoints,
            int columnWidthInPoints) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            Worksheet sheet;
            for (int i = 0; i < selections.length; i++) {
                sheet = getSheetFromIndex(selections[i]);
                ((SSShapeObjectManager) sheet.getShapeModel()).getAnchorHelper().resetCache(null);
                edits2[0].addEdit(sheet.setFormatRowHeight(rowHeightInPoints,
                        260));
                edits2[0].addEdit(sheet.setFormatColumnWidth(columnWidthInPoints));
                edits2[0].addEdit(((SSShapeObjectManager) sheet.getShapeModel()).
                        getAnchorHelper().updateAnchors());
            }
            edits2[0].end();
            UndoHelper.postEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            mustSave();
            setECtrlY(this, new Object[] {Integer.valueOf(2),
                    Integer.valueOf(rowHeightInPoints)});
            setECtrlY(this, new Object[] {Integer.valueOf(3),
                    Integer.valueOf(columnWidthInPoints)});
        } finally {
            resetFlag(b);
        }
    }

	public void setFormatRowStandardHeight(int standardHeightInPoints) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            for (int i = 0; i < selections.length; i++) {
                // Each sheet's standard height change already carries its own anchor updates, and
                // these are collected into one undoable step.
                edits2[0].addEdit(setStandardRowHeight(getSheetFromIndex(selections[i]),
                        standardHeightInPoints));
            }
            edits2[0].end();
            UndoHelper.postEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            setECtrlY(this, new Object[] {Integer.valueOf(4),
                    Integer.valueOf(standardHeightInPoints)});
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setGridlineColor(Color color) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            Worksheet[] sheet = getSelectSheets();
            // A null selection gives a count of zero, so nothing changes and no events fire.
            for (int i = 0,count = (sheet != null) ? sheet.length : 0; i < count;
                    i++) {
                sheet[i].setGridlineColor(color, activeViewID);
                sheet[i].fireEvents(16777216L);
            }
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setGridlineFlag(boolean flag) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            Worksheet[] sheet = getSelectSheets();
            for (int i = 0,count = (sheet != null) ? sheet.length : 0; i < count;
                    i++) {
                sheet[i].setGridlineFlag(flag, activeViewID);
                sheet[i].fireEvents(16777216L);
            }
        } finally {
            resetFlag(b);
        }
    }

	public void setHeadColor(ChangeRecord record) {
        TrackOperate.setHeadColor(this, record);
    }

	public void setHistoryFlag(boolean flag) {
        bookFlagMask = (short) (flag ? bookFlagMask | 1 :
            bookFlagMask & 0xfe);
    }

	public void setHorizontalBarFlag(boolean isShow) {
        setHorizontalBarFlag(isShow, -1);
    }

    public void setHorizontalBarFlag(boolean isShow, int viewId) {
        // A view id of -1 is what the one-argument overload passes.
        SheetSetting model=getBookViewModel(viewId);
        if (model!=null){
        	model.setHorizontalBarFlag(isShow);
        }
        getSheet().fireEvents(134217728L);
    }

    @Override
	public void setIApplicationChart(int index, ChartObject chart) {
        setApplicationChart(index, (ApplicationChart) chart);
    }

    @Override
	public void setLastSavePath(String path) {
        this.lastSavePath = path;
    }

    @Override
	public void setMSPassword(boolean isRW) {
        // Bit 0x80 of bookFlagMask holds this setting, and the other bits are kept.
        bookFlagMask = (short) (isRW ? (bookFlagMask | 0x80) :
            (bookFlagMask & ~0x80));
    }
 
    public UndoEdit2 setNamedVector(Vector vector, int type, String oldName,
            DefinedName name) {
        ECompoundEdit edits = NameFunction.getCurrentEdit();
        // The old names are deep-copied only when a name edit is in progress. The copy is taken
        // before the vector is replaced, so the undo edit holds the previous list.
        Vector oldVector = edits != null ? (Vector) SheetUtils.deepCopy(getNamedVector()) :
            null;
        setNamedVector(vector);
        UndoEdit2 edit = NameFunction.changeName(oldName, name, type);
        if (edits != null) {
            edits.addEdit(new ExtendEdit.SheetEdit(this, oldVector, 2));
        }
        mustSave();
        return edit;
    }

	public void setNamedVector(Vector namedVector) {
        this.nameVector = namedVector;
        // The list is also stored in the doors row array. A null vector stores null there.
        setDoorsRowArray(0, 21, namedVector != null ? namedVector.toArray() : null);
        mustSave();
    }

    @Override
	public void setNeedRecalc(boolean recalc) {
        // Bit 4 of bookFlagMask holds this setting, and the other bits are kept.
        bookFlagMask = (short) (recalc ? (bookFlagMask | 4) :
            (bookFlagMask & ~4));
    }

	public void setPageBreak(boolean isLand) {
        int[] selectSheetsIndex = getSelectSheetsIndex();
        for (int i = 0; i < getSelectSheetsIndex().length; i++) {
            getSheetFromIndex(selectSheetsIndex[i]).setPageBreak(isLand);
        }
    }

    public void setPivotData(Vector<GroupedDataCache> v) {
        pivotDataVector = v;
    }

    public void setPrintArea(Worksheet sheet, String name, boolean landscape) {
        NameFunction.setPrintArea(this, sheet, name, landscape);
    }

    public void setPrintTitles(Worksheet sheet, String[] printTitles) {
        NameFunction.setPrintTitles(this, sheet, printTitles);
    }

    @Override
	public synchronized void setProtectMustSave(boolean inc) {
        if (inc) {
            // This is a counter, not a flag, so nested protect calls need matching releases. Extra
            // releases stop at zero.
            protectMustSave++;
        } else {
            if (protectMustSave > 0) {
                protectMustSave--;
            }
        }
    }

    @Override
	public void setRCFlag(boolean flag) {
        // Any sheet that is open is refreshed after the unit changes. With no sheet, only the
        // stored unit changes.
        setDoorsUnit(0, 1, 6, flag);
        Worksheet sheet = getSheet();
        if (sheet != null) {
            sheet.fireEvents(16777216L);
        }
    }

    @Override
	public void setRatio(double ratio) {
        SheetSetting active=getActiveBookViewModel();
        // Without an active view model the ratio is dropped.
        if (active!=null){
            active.setRatio(ratio);
        }
    }

    @Override
	public void setRecalcType(int type) {
        setDoorsUnit(0, 1, 7, type);
    }

    public void setRecalcType(int recalcType, boolean dissatisfy) {
        SheetTransfer.setRecalcType(this, recalcType, dissatisfy);
    }

    @Override
	public void setRefresh(boolean refresh) {
        bookFlagMask = (short) (refresh ? (bookFlagMask | 2) :
            (bookFlagMask & 0xfd));
    }

    public void setRightToLeftForTable(boolean isToRight) {
    	Worksheet sheet = getSheet();
        if (sheet == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        // The right-to-left edit is added before the direction changes, and the shape mirroring
        // edit is added after it.
        edits.addEdit(new UndoEdit.RightToLeftEdit(sheet));
        sheet.setRightToLeftForTable(isToRight);
        GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
        // When a chart controller is active, shapes are mirrored through the active table view's
        // mediator. If there is no view, the chart mediator is kept.
        if (mediator instanceof ChartController) {
            SheetView view = MainApp.getInstance().getActiveTable();
            if (view != null) {
                mediator = view.getMediator();
            }
        }
        edits.addEdit(((SSShapeObjectManager) sheet.getShapeModel()).mirrorShapes(mediator));
        edits.end();
        UndoHelper.postEdit(edits, this, isToRight ?
                "\u4ece\u53f3\u5411\u5de6\u67e5\u770b\u5de5\u4f5c\u8868" :
                "\u4ece\u5de6\u5411\u53f3\u67e5\u770b\u5de5\u4f5c\u8868");
    }

    @Override
	public void setRowColumnHeaderFlag(boolean isShow) {
        Worksheet[] sheet = getSelectSheets();
        // A null selection returns before the reset flag is touched.
        if (sheet == null) return;
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            for (int i = sheet.length - 1; i >= 0; i--) {
                sheet[i].setHeaderFlag(isShow);
                sheet[i].fireEvents(67108864L);
            }
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public UndoEdit2 setRowHeight(Vector v, int rowHeightInPoints, boolean isCtr2y) {
        return setRowHeight(getSelectSheets(), v, rowHeightInPoints, isCtr2y, 0x105);
    }

    @SuppressWarnings("unchecked")
	public UndoEdit2 setRowHeight(Worksheet[] sheet, Vector v, int rowHeightInPoints, boolean isCtr2y, int options) {
        if (sheet == null) return null;
        Worksheet sh;
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            UndoEdit2 edit;
            ECompoundEdit edits = null;
            // A compound edit exists only when options has bit 4. Without it, each sheet is still
            // changed, but no edit is collected or posted, and the method returns null.
            if ((options & 4) != 0) {
                edits = new ECompoundEdit();
            }
            String sheetIds = "";
            for (int i = 0; i < sheet.length; i++) {
                sh = sheet[i];
                ((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().resetCache(null);
                // Each sheet ID is appended as a single char, so the string holds one char per
                // sheet in array order. It goes to the tracked edit.
                sheetIds += (char) sh.getID();
                // The requested height is divided by the sheet's zoom times the smaller of its row
                // and column zoom before it is stored. If that product is 2, a request of 30
                // becomes 15.
                edit = sh.setRowHeight(v, Math.round(rowHeightInPoints / (sh.getZoomPercent() *
                        Math.min(sh.getRowZoom(), sh.getColumnZoom()))),
                        isCtr2y, options);
                if (edits != null) {
                    edits.addEdit(edit);
                }
                edit = ((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().updateRowAnchors(v,
                        true);
                if (edits != null) {
                    edits.addEdit(edit);
                }
            }
            if (edits != null) {
                edits.end();
            }
            if ((options & 4) != 0) {
                UndoHelper.postTrackedEdit(edits, "\u8bbe\u7f6e\u884c\u9ad8",
                        parent.getAuthor(), sheetIds);
            }
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

	public void setRowHeight(int rowHeightInPoints, int option, boolean isCtr2y) {
        setRowHeight(getSelectSheetsIndex(), rowHeightInPoints, option,
                isCtr2y, 0);
    }

    @SuppressWarnings("unchecked")
	public UndoEdit2 setRowHide(Worksheet[] sheet, Vector v,
            boolean hide, int options) {
        if (sheet == null || v == null) {
            return null;
        }
        if (hide) {
            // Hiding stops here when checkHideRows refuses, and then no sheet is touched and null
            // is returned.
            if (!RangeOps.checkHideRows(sheet, v, true)) {
                return null;
            }
        }
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            UndoEdit2 edit;
            ECompoundEdit edits = null;
            if ((options & 4) != 0) {
                edits = new ECompoundEdit();
                // Bit 0x100 is added only when the edit is collected here.
                options |= 0x100;
            }
            String sheetIds = "";
            for (int i = 0; i < sheet.length; i++) {
                Worksheet sh = sheet[i];
                sheetIds += (char) sh.getID();
                // Unhiding skips any sheet for which canUnhide is false. Hiding reaches every
                // given sheet.
                if (hide || canUnhide(this, sh)) {
                    ((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().resetCache(null);
                    edit = sh.setRowHide(v, hide, options);
                    if (edits != null) {
                        edits.addEdit(edit);
                    }
                    if (edits != null) {
                        edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).
                                            getAnchorHelper().updateAnchors());
                    }
                }
            }
            if (edits != null) {
                edits.end();
            }
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setRowHide(Vector v, boolean hide) {
        UndoHelper.postEdit(setRowHide(getSelectSheets(), v, hide, 0x4), this,
                hide ? "\u8bbe\u7f6e\u884c\u9690\u85cf" :
                "\u53d6\u6d88\u884c\u9690\u85cf");
        setECtrlY(this, new Object[] {Integer.valueOf(6),Boolean.valueOf(hide)});
    }

    /**
     * <p>
     * 此方法允许行隐藏.
     * </p>
     */
    @SuppressWarnings("unchecked")
	public  UndoEdit2 setRowHide1(Worksheet sheet, Vector v, boolean hide) {
        // 0x104 includes bit 4, so this overload always gets a compound edit back unless the hide
        // check fails.
        return setRowHide(new Worksheet[] {sheet},v,hide, 0x104);
    }

	public UndoEdit2 setRowHide1(Vector v, boolean hide) {
        return setRowHide1(v, hide, false);
    }

    /**
     * <p>
     * 此方法允许行隐藏.
     * </p>
     */
    @Override
	public UndoEdit2 setRowHide1(Vector v, boolean hide, boolean isUndo) {
        if (v==null){
            return null;
        }
    	boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            int[] selectSheetsIndex = getSelectSheetsIndex();
            for (int i = 0; i < selectSheetsIndex.length ; i++) {
            	Worksheet sh = getSheetFromIndex(selectSheetsIndex[i]);
                // An undo bypasses canUnhide, so reverting a hide reaches every selected sheet.
                if (hide || isUndo || canUnhide(this, sh)) {
                    ((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().resetCache(null);
                    edits.addEdit(sh.setRowHide(v, hide));
                    edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).
                                        getAnchorHelper().updateRowAnchors(v,true));
                }
            }
            edits.end();
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setRowLevel(int index, int level) {
        GroupEditFactory.setRowLevel(index, level);
    }

    @Override
	public void setScrap(boolean scrap) {
        bookFlagMask = (short) (scrap ? (bookFlagMask | 8) :
            (bookFlagMask & 0xf7));
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex) {
        setSelectSheetsIndex(SheetsIndex, 0L);
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex, int viewId, long flag) {
        // With bit 0x200000, the index list goes to every view model whose active state is 0, and
        // viewId is ignored. Otherwise only the model for viewId is changed, if there is one.
        if((0x200000L & flag)!=0){
            //保证每个都同步 从右向左 现在sheet为非激活为0
            for (int k=bookViewModel.length-1; k>= 0; k--){
                if (bookViewModel[k]!=null){
                    if (SheetUtils.toInt(bookViewModel[k].getActiveState())==0){
                        bookViewModel[k].setSelectSheetsIndex(SheetsIndex);
                    }
                }
            }
        }else {
            SheetSetting model=getBookViewModel(viewId);
            if (model!=null){
                model.setSelectSheetsIndex(SheetsIndex);
            }
        }
        // Events fire only for a positive flag. The one-argument overload passes 0L, so it fires
        // none.
        if (flag>0){
            fireEvents(viewId, flag);
        }
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex, long Options) {
        setSelectSheetsIndex(SheetsIndex, activeViewID, Options);
    }

    @Override
	public void setSelectVector(Vector<BasicRange> v) {
        setSelectVector(v, false);
    }

    @Override
	public void setSelectVector(Vector<BasicRange> v, boolean isAdd) {
        Worksheet sh;
        int[] selectSheetsIndex = getSelectSheetsIndex();
        for (int i = 0; i < selectSheetsIndex.length; i++) {
            sh = getSheetFromIndex(selectSheetsIndex[i]);
            // Indices that resolve to no sheet are skipped.
            if (sh != null) {
                sh.setSelectVector(v, isAdd);
            }
        }
    }

    @Override
	public void setSettingInfo(DoorsSheet aSheet, boolean auto,boolean isDelZero) {
        GroupEditFactory.setSettingInfo(aSheet, auto, isDelZero);
    }

    @Override
	public void setSheetHide() {
        int[] selectSheetsIndex = getSelectSheetsIndex();
        // The selected indices become sheets in selection order, and all of them are hidden
        // together with hideTab true.
        Worksheet[] sheet = new Worksheet[selectSheetsIndex.length];
        for (int i = 0; i < selectSheetsIndex.length; i++) {
            sheet[i] = getSheetFromIndex(selectSheetsIndex[i]);
        }
        setSheetHide(sheet, getActiveViewID(), true);
    }

    @Override
	public boolean setSheetHide(Worksheet ws, int viewId, boolean hideTab) {
        if (ws != null) {
            return setSheetHide(new Worksheet[]{ws}, viewId,hideTab);
        }
        return false;
    }

    @Override
	public boolean setSheetName(Worksheet sh, String newName) {
        if (sh != null && newName != null) {
            Worksheet wks;
            // Invalid names and names that isSameName matches on another sheet are rejected. The
            // sheet itself is skipped, so giving it its current name passes this check. A null
            // sheet or name returns false.
            if (!SheetUtils.isValidSheetName(newName)){
               return false;
            }
            for (int i = 0,count = sheetVec.size(); i < count; i++) {
                wks = sheetVec.get(i);
                if (sh != wks && SheetUtils.isSameName(newName, wks.getName())){
                        return false;
                }
            }
            if (renameSheet(sh, newName)) {
                return true;
            }
        }
        return false;
    }

    public void setSheetTabColor(Color color) {
        Worksheet[] sheet = getSelectSheets();
        if (sheet == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        for (int i = sheet.length - 1; i >= 0; i--) {
            // Hidden sheets keep their tab color. The edit is posted and the book marked for
            // saving even if no sheet changed.
            if (!sheet[i].isHide()) {
                edits.addEdit(sheet[i].setTabColor(color, 4));
            }
        }
        edits.end();
        UndoHelper.postEdit(edits, this,
                "\u5de5\u4f5c\u8868\u6807\u7b7e\u80cc\u666f\u989c\u8272");
        mustSave();
    }

    public void setSheetTabFlag(boolean isShow) {
        setSheetTabFlag(isShow, -1);
    }
    public void setSheetTabFlag(boolean isShow, int viewId) {
        SheetSetting model=getBookViewModel(viewId);
        if (model!=null){
            model.setSheetTabFlag(isShow);
        }
        getSheet().fireEvents(268435456L);
    }

    public void setSheetTabFontColor(Color color) {
        Worksheet[] sh = getSelectSheets();
        if (sh == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        for (int i = sh.length - 1; i >= 0; i--) {
            // Hidden sheets keep their tab font color.
            if (!sh[i].isHide()) {
                edits.addEdit(sh[i].setTabFontColor(color, 4));
            }
        }
        edits.end();
        UndoHelper.postEdit(edits, this,
                "\u5de5\u4f5c\u8868\u6807\u7b7e\u5b57\u4f53\u989c\u8272");
        mustSave();
    }

    @Override
	public void setSheetUnhide(String sheetName) {
        // The sheet is found by name and shown again in the active view.
        setSheetHide(getSheetFromIndex(getSheetIndex(sheetName)), getActiveViewID(),false);
    }

    public UndoEdit2 setStandardRowHeight(Worksheet sh, int height) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            ((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().resetCache(null);
            UndoEdit2 edit = sh.setStandardRowHeight(height, 0x4);
            edits.addEdit(edit);
            edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).getAnchorHelper().updateAnchors());
            edits.end();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setSyllabelBreakLines(boolean auto) {
        byte value = 0;
        // Only bit 0x2 of the stored byte changes. A missing or non-numeric value counts as 0. A
        // stored 5 becomes 7 when auto is true and stays 5 when it is false.
        Object obj = getDoorsUnit(0, 2, 6);
        if (obj instanceof Number) {
            value = ((Number) obj).byteValue();
        }
        value = (byte) (auto ? (value | 0x2) : (value & ~0x2));
        setDoorsUnit(0, 2, 6, value);
    }
}
