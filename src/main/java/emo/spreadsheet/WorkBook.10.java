package emo.spreadsheet;

import doc.model.api.Document2;
import doc.model.api.Element2;
import app.content.ContentHolder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ObjectOps;
import emo.commonkit.SSUndoManager;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.DataTable;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.state.SheetSetting;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.RangeOps;
import java.util.Vector;

/**
 * Spreadsheet book model. It owns the sheet list and the book-level doors data, records undo for
 * edits spanning the selected sheets, and as a Runnable fires queued table events.
 */
public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {

	private Worksheet actSheet;

	// 已经保存用的数字，如果<>0，则说明已经修改
	//
	private int protectMustSave;

	private DoorsWorkbook parent;

	private int activeViewID;

	private int lastTimeActiveViewID;

	// 是否正在打开文件的状态
	private boolean cancelOpen;

	private SheetSetting[] bookViewModel;

	private ActionHandler ctrlY;

	private Object ctrlY_Obj;

	private DoorsSheet doorsSheet;

	private Vector<Worksheet> sheetVec;

	// 此值大于等于0时为有效
	public int bookAttrIndex;// 全部默认的属性号;
	public DCellAttr defAttr;
	public CellAttrSource libSet;// 存放属性的地方;

	private short bookFlagMask;

	private boolean isCellPrecision;

	private int fcFlag;

	@Override
	public void resetNeedSave() {

	}

	/**
	 * 重置保存状态
	 */
	@Override
	public synchronized void resetMustSave(int resetFlag) {
		protectMustSave = 0;
		// protectMustSave is always zeroed, but the flag bits change only for an exported
		// document.
		if (parent != null && parent.isExported()) {
			// Bit 1 clears both 0x100 and 0x20. Bit 4 clears only 0x100 and is ignored when bit 1
			// is set. Bit 0x10 works on its own and clears 0x40.
			if ((resetFlag & 1) != 0)
				bookFlagMask &= ~0x120;

			else if ((resetFlag & 4) != 0) {
				bookFlagMask &= ~0x100;
			}

			if ((resetFlag & 0x10) != 0) {
				bookFlagMask &= ~0x40;
			}
		}
	}

	@Override
	public void resetShowFlag() {

	}

	public void restoreAllHeadColor() {
		TrackOperate.refreshHeaderColors(this);
	}

	public boolean restoreCell(ChangeRecord record){
		return TrackOperate.revertCellValue(this, record);
	}

	public boolean restoreRange(ChangeRecord record){
		return TrackOperate.copyRangeTracked(this, record);
	}

	public boolean restoreSheet(ChangeRecord record){
		return TrackOperate.copySheetTracked(this, record);
	}

	public void resetIElementAttr(Element2[] elements, Document2 doc, ContentHolder content){
        CopyHelper.pasteLinkList(elements, doc, content);
    }

	public void resetSheetName(Object att) {
		if (att instanceof String) {
			String src = (String) att;
			if (src.length() > 0) {
				int i;
				while (src.length() > 0) {
					i = src.indexOf("\n");
					if (i > 0) {
						String sname = src.substring(0, i);
						Worksheet wst = getSheet(sname.charAt(0));
						if (wst != null) {
							wst.setName(sname.substring(1, i));
						}
						src = src.substring(i + 1, src.length());
					} else
						break;
				}
			}
		}
	}

	/**
	 * 根据事件类型刷新界面
	 */
	@Override
	public void run() {
		this.processEvetns();
		long tfe = event.getEvents();
		// Nothing to fire when no events were queued.
		if (tfe == 0)
			return;
		// Event bits 0x10 or 0x20 clear the color cache before the refresh.
		if ((tfe & 0x10L) != 0 || (tfe & 0x20L) != 0) {
			ColorUtil.clearCache();
		}

		ColorUtil.refresh();
		fireTableChanged(event);
		// Cleared after firing so the next run sees only new events.
		event.resetEvent();
	}

	@Override
	public void saveData() {
		if (!parent.isNewDocument())
			saveViewModel();
		fireSave();
	}

	@Override
	public void setActiveSheet(int sheetID) {
		// Captured before the switch so the old sheet gets event 2 and the new one event 1, but
		// only when the switch succeeded and the sheet actually changed.
		Worksheet sheet = this.actSheet;
		int isAcvtive = setActiveSheet(getActiveViewID(), getSheet(sheetID)) ? 1 : 0;
		if (isAcvtive == 1 && sheet != this.actSheet) {
			sheet.fireSheetChanged(2);
			this.actSheet.fireSheetChanged(1);
		}
	}

	@Override
	public void setActiveViewID(int viewID) {
		// Returning on an unchanged ID keeps lastTimeActiveViewID pointing at the view that was
		// really active before.
		if (this.activeViewID == viewID)
			return;

		this.lastTimeActiveViewID = this.activeViewID;
		this.activeViewID = viewID;
		this.setDoorsUnit(0, 1, 8, activeViewID);
		SheetSetting vm = getActiveBookViewModel();
		if (vm != null)
			this.actSheet = getSheet(vm.getMode());

	}

	/**
	 * 设置锚定窗口
	 * 
	 * @param sheetID
	 */
	public void setAnchorSheet(int sheetID) {
		setAnchorSheet(getActiveViewID(), sheetID);
	}

	@Override
	public void setAnchorSheet(int viewID, int sheetID) {
		// 索引无效时，取最后一个未隐藏的工作表
		Worksheet sheet;
		if (sheetID < 0 || sheetID >= sheetVec.size()) {
			int size = sheetVec.size();
			sheet = null;
			// The index is out of range, so walk back from the last sheet to the first visible
			// one. If every sheet is hidden, the loop ends holding sheet 0, which is still
			// activated. An empty list leaves null, and nothing changes.
			while (size-- > 0) {
				sheet = sheetVec.get(size);
				if (sheet != null && sheet.isHide() == false)
					break;
			}
		} else
			sheet = sheetVec.get(sheetID);

		if (sheet != null) {
			setActiveSheet(viewID, sheet);
		}
	}

	public void setApplicationChart(int sheetID, ApplicationChart chart) {
		this.getSheet(sheetID).setIApplicationChart(chart);
	}

	@Override
	public void setBookAttr(DCellAttr defAttr) {
		setBookAttr(defAttr, null);
	}

	/**
	 * 设置全部的默认属性
	 * 
	 * @param defAttr
	 * @param edit
	 *            把相关的undoEdit 加入到此edit中； 为null时不加入
	 */
	@Override
	public void setBookAttr(DCellAttr defAttr, ECompoundEdit edit) {
		this.defAttr = defAttr;
		bookAttrIndex = libSet.getAttrIndex2(defAttr);// get AttrID;
		setDoorsUnit(0, 1, 2, bookAttrIndex);
		// The reset flag stays off for the whole update and is restored in finally, even on
		// failure.
		boolean tbm = this.getResetFlag();
		resetFlag(false);
		try {
			// 默认属性改变的话，[CellAttribute]缓存也应该清除
			((CellAttrManager) libSet).clearStyleCache();

			// 大小不同时，才刷新所有行
			if (this.defAttr.effectHeight() || this.defAttr.effectWidth()) {
				((CellAttrManager) libSet).clearCellCache();// 单元格的缓存清掉
				calculateDefaultWH();
				int sheetCount = sheetVec != null ? sheetVec.size() : 0;

				// 全部行高重算
				for (int i = 0; i < sheetCount; i++) {
					Worksheet sheet = sheetVec.get(i);
					// Rows 0 through 65535 are recomputed. Flag 4 is passed only when an edit
					// collects the results; otherwise the returned edits are dropped.
					UndoEdit2 undoEdit2 = sheet.configRowHeight(0, 65535, edit != null ? 4 : 0);
					if (edit != null)
						edit.addEdit(undoEdit2);
				}
			}
			fireEvents(1L);
			if (defAttr.hasNumber) {
				ColorUtil.clearCache();
			}
			mustSave();
		} finally {
			resetFlag(tbm);
		}
	}

	public void setBookViewModel(SheetSetting viewModel) {
		// Searches from the end and carries the existing entry's row into the replacement. The
		// event fires only when no entry matched the sheet ID.
		for (int i = bookViewModel.length - 1; i >= 0; i--) {
			if (bookViewModel[i].getSheetId() == viewModel.getSheetId()) {
				viewModel.setRow(bookViewModel[i].getRow());
				bookViewModel[i] = viewModel;
				return;
			}
		}
		Worksheet sheet = getSheet();
		if (sheet != null)
			sheet.fireEvents(285212672L);
	}

	public void setCancelOpen(boolean cancelOpen) {
		this.cancelOpen = cancelOpen;
	}

	/**
	 * 是否检查数据的精度
	 * 
	 * @param boo
	 */
	public void setCellPrecision(boolean boo) {
		this.isCellPrecision = boo;
	}

    public void setCellValue(int sheetID, int doc, int content, Object val, int evt) {
        this.setCellValue(sheetID, doc, content, val, evt, null);
    }

    public void setCellValue(int sheetID, int doc, int content, Object val, int evt, String desc) {
        this.setCellValue(new Worksheet[]{this.getSheet(sheetID)}, doc, content, val, desc, evt);
    }

    public void setCellValue(Worksheet sheet, int row, int col, Object val) {
        TrackOperate.restoreCell(sheet, row, col, val);
    }

    public void setCellValue(Worksheet[] sheets, int row, int col, Object val, String desc, int flags) {
        if (sheets == null)
            return;

        String cellRef = null;
        int type = 0;
        String undoText;
        //判断图片还是数值
        if (val instanceof Media) {
            type = 2;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        } else if (val instanceof Picture) {
            type = 1;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        } else {
            // Media and pictures leave cellRef null; any other value is described by its string
            // form, and null becomes "null".
            cellRef = "" + val;
            type = 3;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        }
        String description = desc != null ? desc : undoText;
        boolean reset = getResetFlag();
        resetFlag(false);
        Object media = val;
        ECompoundEdit edit = new ECompoundEdit();
        for (int ri = sheets.length - 1; ri >= 0; ri--) {
            // Pictures and charts are cloned for each target sheet so every sheet gets its own
            // object; other values are shared as they are.
            if (val instanceof Picture) {
                Picture picture = (Picture) val;
                media = picture.clone(picture.getISheet(), -1, sheets[ri], -1, 0);
            } else if (val instanceof ApplicationChart) {
                ApplicationChart chart = (ApplicationChart) val;
                media = chart.clone(chart.getSheet(), chart.getIndex(), sheets[ri].getAuxSheet(), -1, 0);
            }

            sheets[ri].getCellValue(row, col);
            edit.addEdit(sheets[ri].fillRange(row, col, 1, 1, media, flags | 4));
            // 更新公式
            Recalculator.onRangeChanged(this, sheets[ri], row, col, row, col);
            edit.addEdit(sheets[ri].configRowHeight(row, row, flags));
            // Reset so the next sheet clones from the original value, not from the copy placed in
            // this one.
            media = val;
        }
        resetFlag(reset);
        edit.end();
        UndoHelper.recordEdit(edit, this, description);
    }


	/**
	 * 隐藏某些列
	 * 
	 * @param sheetNum
	 * @param c
	 * @param checked
	 * @param flag
	 * @return
	 */
	public UndoEdit2 setColumnHide(Worksheet[] sheetNum, Vector c, boolean checked, int flag) {
		if (sheetNum == null || c == null)
			return null;
		//判断是不是有足够的可显列
		if (checked && !RangeOps.checkVisibleCount(sheetNum, c, false))
			return null;

		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			// Undo edits are collected only when flag bit 4 is set; otherwise null is returned
			// even though the columns were hidden.
			ECompoundEdit undoEdit = (flag & 4) != 0 ? new ECompoundEdit() : null;
			StringBuilder wsName = new StringBuilder();
			for (int si = 0; si < sheetNum.length; si++) {
				Worksheet sub = sheetNum[si];
				wsName.append((char) sub.getID());
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				UndoEdit2 edit = sub.setColumnHide(c, checked, flag);
				if (undoEdit != null)
					undoEdit.addEdit(edit);
				// 进行隐藏操作，有可能会切断图形对象，需要重新计算
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endChange();
				if (undoEdit != null)
					undoEdit.addEdit(edit);
			}
			if (undoEdit != null)
				undoEdit.end();
			mustSave();
			return undoEdit;
		} finally {
			resetFlag(reset);
		}
	}

	/**
	 * 隐藏或取消隐藏列
	 * 
	 * @param index
	 * @param checked
	 */
	@Override
	public void setColumnHide(Vector index, boolean checked) {

		// A null index means the current column selection.
		Vector v = index == null ? getSelectVector() : index;
		UndoEdit2 edit = setColumnHide(getSelectSheets(), v, checked, 4);
		UndoHelper.recordEdit(edit, this, checked ? "设置列隐藏" : "取消列隐藏");
		// Stored for Ctrl+Y repeat: 7 marks column hide with its checked state. The width commands
		// below use 5 for standard width and 3 for format width.
		Object args[] = { 7, checked };
		setECtrlY(this, args);

		return;
	}

	@Override
	public UndoEdit2 setColumnHide1(Vector index, boolean checked) {
		if (index == null)
			return null;
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			int[] si = getSelectSheetsIndex();
			ECompoundEdit edit = new ECompoundEdit();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				edit.addEdit(sub.setColumnHide(index, checked));
				// 进行隐藏操作，有可能会切断图形对象，需要重新计算
				edit.addEdit(((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endColumnChange(index, false));
			}
			edit.end();
			mustSave();
			return edit;
		} finally {
			resetFlag(reset);
		}
	}

	/**
	 * 设置“列的层级”
	 * 
	 * @param iFlag
	 * @param iCmd
	 */
	@Override
	public void setColumnLevel(int iFlag, int iCmd) {
		GroupEditFactory.setColumnLevel(iFlag, iCmd);
	}

	/**
	 * 设置列宽
	 * 
	 * @param width
	 * @param flag
	 * @param isSelect
	 */
	@Override
	public void setColumnWidth(int width, int flag, boolean isSelect) {
		setColumnWidth(getSelectSheetsIndex(), width, flag, isSelect);
	}

	@Override
	public UndoEdit2 setColumnWidth1(Vector index, int flag, boolean isSelect) {
		boolean boo = this.getResetFlag();
		this.resetFlag(false);
		try {
			int[] si = getSelectSheetsIndex();
			ECompoundEdit edit = new ECompoundEdit();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				// Divides the given width by the zoom percent times the smaller of the two axis
				// zooms, e.g. 120 / (1.5 * 0.8) = 100.
				int width = Math.round(flag / (sub.getZoomPercent() * Math.min(sub.getRowZoom(), sub.getColumnZoom())));
				edit.addEdit(sub.setColumnWidth(index, width, isSelect, 261));
				// 列宽改变有可能会切断图形对象，需要重新计算
				edit.addEdit(((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endColumnChange(index, false));
			}
			edit.end();
			mustSave();
			return edit;
		} finally {
			this.resetFlag(boo);
		}
	}

	@Override
	public void setDataTableRC(boolean setNull) {
		DataTable.clearTracking(setNull);
	}

	public void setDefaultColumnWidth() {
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				UndoEdit2 edit = sub.setDefaultColumnWidth();
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endChange();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");
		} finally {
			resetFlag(reset);
		}
	}

	public UndoEdit2 setDefaultRowHeight(Worksheet sub) {
		return sub.setDefaultRowHeight();
	}

	public void setDefaultRowHeight() {

		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				UndoEdit2 edit = setDefaultRowHeight(sub);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endChange();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置行高");
		} finally {
			resetFlag(reset);
		}

	}

	@Override
	public void setDisplayFormulas(boolean showFormula) {
		int[] cn = getSelectSheetsIndex();
		for (int i = 0; i < cn.length; i++)
			getSheetFromIndex(cn[i]).setDisplayFormulas(showFormula, activeViewID);
	}

	@Override
	public void setDisplayZero(boolean showZero) {
		int[] cn = getSelectSheetsIndex();
		Worksheet sheet = null;
		for (int i = 0; i < cn.length; i++) {
			sheet = getSheetFromIndex(cn[i]);
			if (sheet != null) {
				sheet.setDisplayZero(showZero, activeViewID);
				// Links in the range (0,0) to (65536,16384) are updated after each sheet's zero
				// display changes.
				PasteLinkHelper.updateLinksInRange(0, 0, 65536, 16384, sheet);

			}
		}
	}

	@Override
	public void setDoorsRowArray(int bookID, int row, Object[] objAry) {
		this.setDoorsRowArray(bookID, row, objAry, 1);
		return;
	}

	public void setDoorsRowArray(int bookID, int row, Object[] objAry, int type) {
		DoorsSheet doors = this.getDoorsSheet(bookID);
		int aryLen = objAry == null ? 0 : objAry.length;
		int rowLen = doors.getRowDataLength(row);
		// Cells past the new array's end are cleared first, so a shorter array leaves no stale
		// tail. A null array clears the whole row.
		if (aryLen < rowLen) {
			for (int i = aryLen; i < rowLen; i++)
				doors.setDoorsUnit(row, i, null, type);
		}
		for (int i = aryLen - 1; i >= 0; i--)
			doors.setDoorsUnit(row, i, objAry[i], type);
	}

	/**
	 * 零基
	 * 
	 * @param bookId
	 * @param objAry
	 */
	@Override
	public int setDoorsRowObject(int bookId, Object[] objAry) {
		if (bookId == 0) {
			// Book-level rows (bookId 0) go into the first row at or after 101 whose data length
			// is 0; lower rows are never chosen here.
			int row = 101;
			while (doorsSheet.getRowDataLength(row) != 0)
				row++; // 找到第一个空行
			this.setDoorsRowArray(bookId, row, objAry);
			return row;
		}
		Worksheet sheet = this.getSheet(bookId);
		int row;
		if (sheet != null) {
			row = sheet.setDoorsRowObject(objAry);
		} else {
			DoorsSheet doors = this.getDoorsSheet(bookId);
			row = doors.setSingleRowObject(objAry);
		}
		return row;
	}

	@Override
	public void setDoorsUnit(int i1, int i2, int i3, int a) {
		this.setDoorsUnit(i1, i2, i3, ObjectOps.wrap(a));
	}

	@Override
	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, Object flag) {
		this.setDoorsUnit(sheetIndex, doorsType, infoType, flag, 1);
	}

	@Override
	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, Object flag, int docFlag) {
		DoorsSheet sheet;

		// Index 0 is the book's own doors sheet. A live worksheet stores its own data; otherwise
		// the doors sheet for that index is used.
		if (sheetIndex == 0) {
			sheet = this.doorsSheet;
		} else {
			Worksheet sys = this.getSheet(sheetIndex);
			if (sys != null) {
				sys.setDoorsObject(doorsType, infoType, flag, docFlag);
				return;
			} else {
				sheet = this.getDoorsSheet(sheetIndex);
			}
		}
		sheet.setDoorsUnit(doorsType, infoType, flag, docFlag);
	}

	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, boolean flag) {
		this.setDoorsUnit(sheetIndex, doorsType, infoType, Boolean.valueOf(flag));
	}

	/**
	 * 设置执行ctrl+y的对象
	 */
	@Override
	public void setECtrlY(ActionHandler AHDefine, Object obj) {
		this.ctrlY = AHDefine;
		this.ctrlY_Obj = obj;
	}

	/**
	 * 对于允许的文本，是否显示文本折叠标志
	 * 
	 * @param flag
	 */
	@Override
	public void setExpandChars(boolean flag) {
		Object vdf = this.getDoorsUnit(0, 2, 6);
		// byteValue keeps only the low 8 bits. Bit 0 is toggled and the other bits are kept; a
		// missing or non-numeric value counts as 0.
		short plasm = vdf instanceof Number ? ((Number) vdf).byteValue() : 0;
		if (flag)
			plasm |= 1;
		else
			plasm &= (~1);
		this.setDoorsUnit(0, 2, 6, (byte) plasm);
	}

	@Override
	public void setFCFlag(int flag) {
		fcFlag = flag;
	}

	/**
	 * 设置标准列宽
	 */
	public void setFormatColumnStandardWidth(int index) {
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				UndoEdit2 edit = sub.setStandardColumnWidth(index, 4);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endChange();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");

			Object args[] = { 5, index };
			setECtrlY(this, args);
		} finally {
			resetFlag(reset);
		}
		return;
	}

	@Override
	public void setFormatColumnWidth(int a) {
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().beginChange(null);
				UndoEdit2 edit = sub.setFormatColumnWidth(a);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().endChange();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");
			mustSave();
			Object args[] = { 3, a };
			setECtrlY(this, args);
		} finally {
			resetFlag(reset);
		}
	}

}
