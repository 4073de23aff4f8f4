package emo.spreadsheet;

import app.common.strings.DocumentTypeStrings;
import emo.chart.model.AdjustChartAddrEdit;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.CellFactory;
import emo.commonkit.SSUndoManager;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.MediaFormats;
import emo.commonobj.IntList;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.edit.SheetNameRegistry;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SharedFormulaAdjust;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.RangeOps;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * Workbook model that owns the ordinary sheets (sheetVec), the sheets kept by ID in ftSheetVec and
 * the table sheets (tableSheetVec). Many edits below save the reset flag, clear it while working
 * and restore it in a finally block.
 */
public class WorkBook extends AbstractETableModel implements AttributedObject,
		SpreadsheetBook, Runnable {
	private DoorsWorkbook parent;

	private Vector<Worksheet> sheetVec;

	private IntObjectMap ftSheetVec;

	private DoorsSheet doorsSheet;

	private Vector<Worksheet> tableSheetVec;

	private Worksheet actSheet;

	public CellAttrSource libSet;

	public Vector threadVec;

	@Override
	public void clearRangeValue() {
		// The saved flag is restored in the finally block, so the early returns below leave it as
		// it was.
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			CopyHelper2.clearCopyState();
			Worksheet[] sheets = this.getSelectSheets();
			Vector<BasicRange> vector = this.getSelectVector();
			if (sheets == null || vector == null) {
				return;
			}
			ECompoundEdit edit = new ECompoundEdit();
			BasicRange[] rangeArrays = new BasicRange[vector.size()];
			vector.toArray(rangeArrays);
			// False means some sheet refused the operation. Nothing has been changed then, so no
			// undo is recorded.
			if (clearRangeValue(sheets, rangeArrays, edit, 4) == false) {
				return;
			}
			edit.end();
			// For app types 1 and 2 with an embedded active table, the edit goes to the active
			// mediator instead of the book's undo manager.
			if (((MainApp.getInstance().getAppType() == 1) || (MainApp
					.getInstance().getAppType() == 2))
					&& MainApp.getInstance().getActiveTable() != null
					&& MainApp.getInstance().getActiveTable().isEmbedded()) {
				MainApp.getInstance().getActiveMediator()
						.fireUndoableEditUpdate(edit, "刻度");
				if (MainApp.getInstance().getAppType() == 2) {
					MainApp.getInstance().actionEvent(663, Boolean.TRUE);
				} else if (MainApp.getInstance().getAppType() == 1
						&& MainApp.getInstance().getEWord() != null) {
					MainApp.getInstance().getEWord().postInvalidate();
				}
			} else {
				UndoHelper.recordEdit(edit, this, "清除单元格内容");
			}

			this.mustSave();

			this.setECtrlY(this, new Object[] { 10 });
		} finally {
			this.resetFlag(reset);
		}
	}

	public void clearRangeValue(int x, int y, int width, int height) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			Vector<BasicRange> vector = new Vector();
			// The end cell is inclusive: x=2, width=3 covers columns 2..4.
			vector.add(new BasicRange(x, y, x + width - 1, y + height - 1));
			ECompoundEdit edit = new ECompoundEdit();
			BasicRange[] rangeArrays = new BasicRange[vector.size()];
			vector.toArray(rangeArrays);
			if (clearRangeValue(this.getSelectSheets(), rangeArrays, edit, 4) == false) {
				return;
			}
			edit.end();
			UndoHelper.recordEdit(edit, this, "清除单元格内容");
			// Unlike the no-argument variant, the copy state is cleared only after the clear
			// succeeded.
			CopyHelper2.clearCopyState();
		} finally {
			this.resetFlag(reset);
		}
	}

	@Override
	public boolean clearRangeValue(Worksheet sheet, int col1, int row1,
			int col2, int row2, ECompoundEdit edit, int flag) {
		return clearRangeValue(new Worksheet[] { sheet }, new BasicRange[] { new BasicRange(
				col1, row1, col2, row2) }, edit, flag);
	}

	public boolean clearRangeValue(Worksheet[] sheets,
			BasicRange[] rangeArrays, ECompoundEdit edit, int flag) {
		Vector<BasicRange> vector = new Vector();
		for (BasicRange rng : rangeArrays) {
			vector.add(rng);
		}
		Vector vector2 = new Vector();
		// First pass: every sheet is checked and its ranges adjusted before any sheet is modified,
		// so one refusal leaves all sheets untouched.
		for (int i = 0, size = sheets.length; i < size; i++) {
			Vector vector3 = new Vector();
			if (this.canOperate(new Worksheet[] { sheets[i] }, rangeArrays,
					vector3, 10, flag) != null) {
				return false;
			}
			BasicRange[] sheetRanges = RangeOps.adjustClearRanges(sheets[i],
					rangeArrays);
			for (BasicRange rng : sheetRanges) {
				vector3.add(rng);
			}
			vector2.add(vector3);
		}
		UndoEdit2 undoMultiEdit = MultiCalculationSupport.createMultiEdit(this, 0);
		if (edit != null) {
			// Bit 4 is forced on whenever an edit is given. The multi-calculation edit is added
			// first, so it comes before the per-sheet edits.
			flag |= 4;
			edit.addEdit(undoMultiEdit);
		}
		// Sheets are walked in reverse. vector2.get(i) still holds the ranges built for sheets[i].
		for (int i = sheets.length; --i >= 0;) {
			Vector vector3 = (Vector) vector2.get(i);
			UndoEdit2 undoable = sheets[i].clearRangeValue(vector3, flag);
			if (edit != null) {
				edit.addEdit(undoable);
			}
			// The change event carries this sheet's adjusted ranges, not the ranges passed in.
			rangeArrays = new BasicRange[vector3.size()];
			vector3.toArray(rangeArrays);
			this.fireFunChanged(new Worksheet[] { sheets[i] }, rangeArrays, 10,
					edit);
		}
		return true;
	}

	public void clearTrackSheet() {
		TrackOperate.clearTracks(this);
	}

	public void clearUnsedFTSheet() {
		int[] tableIds = TableUtils.getTableSheetIds(this.parent);
		// With no table sheet IDs at all, every sheet in ftSheetVec is disposed and the map is
		// dropped.
		if (tableIds == null) {
			if (ftSheetVec != null) {

				Object[] values = ftSheetVec.values();

				Worksheet s;
				for (Object obj : values) {
					s = (Worksheet) obj;

					if (s != null) {
						s.dispose();
					}
				}
				ftSheetVec.clear();

				ftSheetVec = null;
			}
		} else {
			Vector<Worksheet> vec = this.getFTSheetVector();
			// Equal counts are taken to mean nothing is unused.
			if (vec == null || tableIds.length == vec.size()) {
				return;
			}
			// Walks backwards and removes every sheet whose ID is absent from tableIds.
			for (int i = vec.size() - 1; i >= 0; i--) {
				Worksheet s = vec.get(i);
				int id = s.getID();
				boolean delete = true;
				for (int j = tableIds.length - 1; j >= 0; j--) {
					if (tableIds[j] == id) {
						delete = false;
						break;
					}
				}
				if (delete) {
					s = getSheet(id);
					if (s != null) {
						s.dispose();
					}
					ftSheetVec.remove(id);
				}
			}
		}
	}

	@Override
	public void clearUnusedAttrs() {
		((CellAttrManager) this.libSet).compactWorkBook(this);
		if (isSSWorkBook()) {
			PivotCellLayout.handleBook(this);
		}
	}

	@Override
	public void clearUnusedData() {
		if (parent.isNewDocument()) {
			fireSave();
			return;
		}
		removeHistorySheet();
		saveViewModel();
		if (isSSWorkBook()) {
			PivotTableUtils.cleanupPivotData(this);
		}
		refreshAllReferData();
		clearUnsedFTSheet();
		clearUnusedAttrs();
		clearUnsedFTSheet();
		fireSave();
	}

	public void clearUserName() {
		TrackOperate.clearAuthors(this);
	}

	public Worksheet cloneFTSheet(Worksheet sh) {
		// Each clone gets a fresh ID, and its name is sheetText followed by that ID.
		int newId = this.getCtrlFTSheetID();
		Worksheet cloneSheet = (Worksheet) sh.clone(this, newId);
		cloneSheet.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(newId)));
		if (this.ftSheetVec == null) {
			this.ftSheetVec = new IntObjectMap();
		}
		this.ftSheetVec.put(newId, cloneSheet);

		return cloneSheet;
	}

	public int cloneRowObject(int sheetId, int id) {
		// Sheet ID 0 stands for doorsSheet. The row object is copied from it.
		if (sheetId == 0) {
			return this.setDoorsRowObject(sheetId, this.getDoorsRowObject(
					this.doorsSheet.getID(), id));
		} else {
			Worksheet s = this.getSheet(sheetId);
			if (s != null) {
				return s.cloneDoorsRowObject(id);
			}
		}
		// -1 means no sheet has that ID.
		return -1;
	}

	@Override
	public Worksheet cloneTableSheet(Worksheet sht, int newId) {

		// During recovery a null source makes a new empty table sheet under the given ID.
		if (sht == null && isRecovering()) {
			return this.addTableSheet(newId);
		}
		if (!isRecovering()) {
			// Outside recovery the ID argument is ignored and a fresh embedded-sheet ID is used.
			newId = getCtrlEmbedSheetID();
		}
		Worksheet cloneSheet = (Worksheet) sht.clone(this, newId);
		cloneSheet.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(newId)));
		if (this.tableSheetVec == null) {
			this.tableSheetVec = new Vector<Worksheet>();
		}
		// A sheet from another book needs its shapes rebound to this book and its active view.
		if (this != sht.getBook()) {
			SSShapeObjectManager manager = (SSShapeObjectManager) cloneSheet
					.getShapeModel();
			manager.updateObjectBook(this, true, cloneSheet,
					this.getActiveViewID());
		}
		this.tableSheetVec.add(cloneSheet);
		// A new document skips recalculation, data copy and save.
		if (!this.parent.isNewDocument()) {
			Recalculator.onLocalRecalc(this, cloneSheet);
			RangeOps.copySheetData(sht, cloneSheet);
			cloneSheet.justSave();
		}
		return cloneSheet;
	}

	@Override
	public void close() {
		// The loop ends only when threadVec is empty. Each pass blocks on the first entry's
		// monitor until it is notified.
		while (threadVec.size() > 0) {
			Object obj = threadVec.get(0);
			try {
				synchronized (obj) {

					obj.wait();
				}
			} catch (Exception ex) {
			}
		}
		SheetTransfer.refreshAllReferData(this, false);
		if (isSSWorkBook()) {
			SSUndoManager umanager = UndoHelper.getUndoManager();
			if (umanager != null) {
				// Undo edits for this book are discarded before its sheets are closed.
				umanager.discardAllEditsInCertainBook(this.getBookName());
			}
			disposeDependencyTree(sheetVec, true);
			disposeDependencyTree(tableSheetVec, true);
			CalcServices.reset();
			closeSheet(sheetVec);
			closeSheet(tableSheetVec);
			SheetNameRegistry.removeSheetName(this);
			SheetTransfer.refreshExternData();
			Recalculator.clearCircularStatus(this);
			ChartSeriesData.refreshCharts(false);
			CopyHelper2.disposeCopyState();
			MediaFormats.prepare(this);
		}
		CellFactory.clear();

	}

	@Override
	public void closeRecalculation(Vector<SpreadsheetBook> books) {
		Recalculator.onBooksRecalc(books);
	}

	/**
	 * 设置列宽
	 */
	@Override
	public void configColumn(Vector vec) {
		// Flag 5 includes bit 4, so an undo edit is recorded.
		configColumn(vec, 5);
	}

	public void configColumn(Vector vec, int flag) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			ECompoundEdit edit = new ECompoundEdit();
			int[] index = this.getSelectSheetsIndex();
			for (int i = 0; i < index.length; i++) {
				edit.addEdit(this.getSheetFromIndex(index[i]).configColumn(vec,
						flag));
			}
			edit.end();
			// The undo edit is recorded only when bit 4 is set.
			if ((flag & 4) != 0) {
				UndoHelper.recordEdit(edit, this, "设置列宽");
			}
		} finally {
			this.resetFlag(reset);
		}
	}

	/**
	 * 设置行高
	 */
	@Override
	public void configRow(Vector vec) {
		configRow(vec, true);
	}

	public void configRow(Vector vec, boolean undo) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			ECompoundEdit edit = new ECompoundEdit();
			int[] index = this.getSelectSheetsIndex();
			for (int i = 0; i < index.length; i++) {
				edit.addEdit(this.getSheetFromIndex(index[i]).configRow(vec));
			}
			edit.end();
			UndoHelper.recordEdit(edit, this, "设置行高");
		} finally {
			this.resetFlag(reset);
		}
	}

	/**
	 * 剪切板转换,用于粘贴
	 * 
	 * @return 剪切板
	 */
	public ClipItem convertClip(String ctrl, int row, int col, int shist,
			int index, int transpose) {
		return CopyHelper2.convertClip(ctrl, row, col, shist, index, transpose);
	}

	public SheetViewInfo convertCopyRange(String cutName, int row, int col,
			int shift, int index, int transpose) {
		return CopyHelper2.convertCopyRange(cutName, row, col, shift, index, transpose);
	}

	/**
	 * 复制或移动表
	 */
	public void copyMoveSheets(Worksheet sht, SpreadsheetBook dstBook,
			Worksheet tn1, boolean isDrag) {
		SheetTransfer.moveSheet(this, sht, dstBook, tn1, isDrag);
	}

	/**
	 * 复制或移动多个表
	 */
	public int[] copyMoveSheets(Vector src, SpreadsheetBook dest, String scIndex,
			int slIndex, boolean isCollect) {

		return SheetTransfer.copySheets2(this, src, dest, scIndex, slIndex, isCollect);
	}

	public void copySheet(int sheetId) {
		copySheets(sheetId);
	}

	public void copySheets(int destIndex) {

		String name = null;

		// -1 means no destination sheet, so the name passed on is null.
		if (destIndex != -1) {
			Worksheet wk = getSheetFromIndex(destIndex);
			if (wk != null) {
				name = wk.getName();
			}
		}

		SheetTransfer.copySelectedSheetsByName(this, this, name);
	}

	public Object[] copySheets(int pos, Worksheet[] shs, int index,
			boolean isCollect) {
		Worksheet sht = null;
		// pos -1 appends after the last sheet.
		if (pos == -1) {
			if (sheetVec != null) {
				pos = sheetVec.size();
			} else {
				pos = 0;
			}
		}
		IntList tmpList = new IntList();
		if (!isRecovering()) {
			// Outside recovery, new IDs start at a fresh sheet ID, whatever index was passed.
			index = getCtrlSheetID();
		}
		boolean isTrue = false;
		// Sheets are inserted at the same pos in reverse, so the copies keep the source order.
		// tmpList holds old/new ID pairs: two sheets from index 7 give [id of shs[1], 7, id of
		// shs[0], 8].
		for (int i = shs.length - 1; i >= 0; i--) {
			sht = shs[i];
			tmpList.add(sht.getID());
			tmpList.add(index);
			sht = (Worksheet) sht.clone(this, index++);

			sht = renameSheet((Sheet) sht);

			if (sheetVec == null) {
				sheetVec = new Vector<Worksheet>();
			}
			sheetVec.add(pos, sht);
			isTrue = true;
		}
		if (isTrue) {
			if (isCollect) {
				SheetTransfer.detachExternData(this);
			}
			SheetTransfer.collectExternData(this, false, false);
		}
		fireEvents(2097152L);
		this.mustSave();
		// The returned sheet is the copy of shs[0], or null when shs is empty.
		return new Object[] { sht, tmpList.toArray() };
	}

	public Object[] copyTableSheets(int pos, Worksheet[] shs, int index,
			boolean isCollect) {
		Worksheet sht = null;
		if (pos == -1) {
			if (this.tableSheetVec != null) {
				pos = this.tableSheetVec.size();
			} else {
				pos = 0;
			}
		}
		IntList tmpList = new IntList();
		if (!isRecovering()) {
			index = getCtrlEmbedSheetID();
		}
		boolean isTrue = false;
		// Same scheme as copySheets, but the copies become type-10 table sheets named by their
		// IDs.
		for (int i = shs.length - 1; i >= 0; i--) {
			sht = shs[i];
			tmpList.add(sht.getID());
			tmpList.add(index);
			sht = (Worksheet) sht.clone(this, index);

			sht.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(index)));
			sht.setSSType((byte) 10);
			if (tableSheetVec == null) {
				tableSheetVec = new Vector<Worksheet>();
			}
			tableSheetVec.add(pos, sht);
			index++;
			isTrue = true;
		}
		if (isTrue) {
			if (isCollect) {
				SheetTransfer.detachExternData(this);
			}
			SheetTransfer.collectExternData(this, false, false);
		}

		fireEvents(2097152L);
		this.mustSave();
		return new Object[] { sht, tmpList.toArray() };
	}

	@Override
	public void dealLevelArray(Worksheet sh, boolean est) {
		GroupEditFactory.dealLevelArray(this, sh, est);
	}

	/**
	 * 删除表
	 * 
	 * @param shs
	 *            表数组
	 */
	public void delSheets(Worksheet[] shs) {
		if (shs == null) {

			return;
		}
		int length = shs.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = shs[i].getID();
		}

		deleteSheets(ids);
	}

	@Override
	public UndoEdit2 deleteRange(Worksheet[] src, Vector<BasicRange> range,
			boolean column, boolean row, int flag) {
		if (src == null || range == null) {
			return null;
		}
		// Without bit 4 in flag no edit is built, and the method returns null.
		ECompoundEdit edit = (flag & 4) != 0 ? new ECompoundEdit() : null;
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			// Two-bit code: column gives 2 and row gives 1, so column and row together give 3.
			int type = column ? 1 : 0;
			type = (type << 1) | (row ? 1 : 0);
			if ((flag & 0x4000000) == 0) {
				char col = (char) (column ? 1 : 0);
				char row2 = (char) (row ? 1 : 0);
				col = (char) (col + 48);
				row2 = (char) (row2 + 48);
			}
			// Ranges are adjusted only for a single sheet with a row-only delete (type 1).
			if (src.length == 1 && type == 1) {
				range = RangeOps.adjustDeleteRanges(src[0], (Vector) range);
			}
			range = CellAttrUtils.normalizeRanges(range, column, row);
			SharedFormulaAdjust sfa = new SharedFormulaAdjust(this,
					src, range);
			FormulaAdjusting fa = new FormulaAdjusting(this, src,
					range);
			// Order matters here: recalculation, array dependencies, shared formulas and formulas
			// are adjusted before the cells go. Tables and arrays, other references and charts
			// follow after.
			UndoEdit2 recalcUndo = fa.recalculateRange(this);
			if (edit != null) {
				edit.addEdit(recalcUndo);
			}
			int[] sheetIds = this.getSheetID(src);
			MultiSupportEdit mse = new MultiSupportEdit(this, sheetIds,
					range, column, false, row, 0, fa);
			if (edit != null) {
				edit.addEdit(mse.getAddRemoveArraysDep());
			}
			UndoEdit2 undo = column ? sfa.adjustCellRange(false, row) : sfa.adjustLineRange(
					false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			undo = column ? fa.adjustCellRangeFormula(false, row) : fa
					.adjustLineRangeFormula(false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			for (int i = 0; i < src.length; i++) {
				undo = src[i].deleteRange((Vector) range, type, flag);
				if (edit != null) {
					edit.addEdit(undo);
				}
			}
			mse.changeTableAndArray();
			if (edit != null) {
				edit.addEdit(mse);
			}
			undo = fa.adjustAnotherRange(column, false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			String bookName = this.getBookName();
			sheetIds = this.getSheetID(src);
			AdjustChartAddrEdit chartEdit = new AdjustChartAddrEdit(bookName, sheetIds, range, column,
					false, row);
			if (edit != null) {
				edit.addEdit(chartEdit);
				edit.addEdit(recalcUndo);
				edit.end();
			}
			// Runs whether or not an undo edit is being built.
			fa.recalculate(this);

			this.mustSave();

		} finally {
			this.resetFlag(reset);
		}
		return edit;
	}

	@Override
	public void deleteRange(boolean column, boolean row) {

		MultiCalculationSupport.prepareCalculation(this);

		Worksheet[] sheets = this.getSelectSheets();
		// Some selections are narrowed to the current sheet only.
		if (RangeOps.isSingleSheetOnly(sheets)) {
			sheets = new Worksheet[] { getSheet() };
		}
		this.getSheetID(sheets);
		Vector<BasicRange> ranges = this.getSelectVector();

		if (sheets == null || ranges == null) {
			return;
		}
		this.setECtrlY(this, new Object[] { 1, column, row });
		int operate = column ? 1 : 0;
		operate = (operate << 1) | (row ? 1 : 0);
		BasicRange[] rangeArrays = new BasicRange[ranges.size()];
		ranges.toArray(rangeArrays);
		// The column/row code is mapped to the operation code canOperate expects: 0→5, 1→3, 2→9,
		// 3→7.
		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;
		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return;
		}
		char col = (char) (column ? 1 : 0);
		char row2 = (char) (row ? 1 : 0);
		col = (char) (col + 48);
		row2 = (char) (row2 + 48);

		UndoEdit2 undo = this.deleteRange(sheets, ranges, column, row, 4);
		if (undo != null) {
			CopyHelper2.clearCopyState();
			UndoHelper.recordChartEdit(undo, "删除单元格",
					this.getBookName(), this.getSheetID(sheets), true, false);
		}
	}

	@Override
	public UndoEdit2 deleteRange1(boolean column, boolean row,
			Vector<BasicRange> ranges) {

		Worksheet[] sh = this.getSelectSheets();

		if (sh == null || ranges == null) {
			return null;
		}

		int operate = column ? 1 : 0;
		operate = (operate << 1) | (row ? 1 : 0);

		BasicRange[] rangeArrays = new BasicRange[ranges.size()];

		ranges.toArray(rangeArrays);

		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;

		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return null;
		}

		CopyHelper2.clearCopyState();
		// Style 260 includes bit 4, so the returned edit is not null unless the operation is
		// refused.
		int style = 260;

		return this.deleteRange(sh, ranges, column, row, style);

	}

	public UndoEdit2 deleteRangeForSub(Vector<BasicRange> ranges, boolean column,
			boolean row) {
		if (ranges == null) {
			return null;
		}
		int type = column ? 1 : 0;
		type = (type << 1) | (row ? 1 : 0);

		// Ranges are normalized before the check. deleteRange1 then checks the selected sheets
		// again.
		ranges = CellAttrUtils.normalizeRanges(ranges, column, row);

		MultiCalculationSupport.prepareCalculation(this);
		BasicRange[] rangeArrays = new BasicRange[ranges.size()];

		ranges.toArray(rangeArrays);
		int operate = type;
		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;
		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return null;
		}

		char col = column ? '0' : '1';
		char row2 = row ? '0' : '1';

		StringBuffer sb = new StringBuffer();
		sb.append(col).append(row2).append((char) this.actSheet.getID());

		return this.deleteRange1(column, row, ranges);
	}
}
