package emo.spreadsheet;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.ClassFactory;
import emo.commonkit.ObjectOps;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.FontDefaults;
import emo.doors.IntObjectMap;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.ReferenceManager;
import emo.interfaces.ss.SheetControlListener;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.state.SheetSetting;
import emo.ss.filter.PasteValidator;
import emo.system.link.ClipItem;
import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.sheet.autofilter.CellValidator;
import java.util.Vector;

public class WorkBook extends AbstractETableModel
		implements AttributedObject, SpreadsheetBook, Runnable {

	public DCellAttr defAttr;
	private Worksheet actSheet;
	
	private RealTimeSaver mainSave ;

	private int activeViewID = 0;
	private SheetSetting[] bookViewModel;
	private PasteLinkFactory linkManager;
	private ActionHandler ctrlY;
	private DoorsWorkbook parent;
	private Object ctrlY_Obj;	//Ctrl+Y光标下面的那个对象
	/* 工作表 */
	private Vector<Worksheet> sheetVec;
	private Vector<Worksheet> tableSheetVec;

	/** 图表所在的sheet ID */
	private int[] chartSheetID;

	public int rowHeight, columnWidth;
	public int bookAttrIndex;
	private int fcFlag;
	private DoorsSheet doorsSheet;
	private STAttrStyleManager asm;
	private IntObjectMap ftSheetVec;
	private DCellAttr standardAttr;

	private SheetControlListener errorManager;
	private SheetRefTable edm;
	public CellAttrSource libSet;

	public UndoEdit2 deleteRangeForSub(boolean isRowHead, boolean isColumnHead) {
		return deleteRangeForSub(getSelectVector(), isRowHead, isColumnHead);
	}

	@Override
	public boolean deleteSheets(int[] sheetID) {
		int maxSheet;
		if (sheetID == null || sheetID.length <= 0) {
			return false;
		}

		maxSheet = sheetID.length;
		Worksheet[] sheet = new Worksheet[maxSheet];

		int chartID;
		for (int r = 0; r < maxSheet; r++) {
			sheet[r] = getSheet(sheetID[r]);
			// One sheet in the list that is not a spreadsheet rejects the whole request before
			// anything is removed.
			if (!sheet[r].isSpreadSheet()) {
				return false;
			}
		}

		// When every sheet is being deleted, the whole spreadsheet is disposed instead and false
		// is returned; sheetVec is left as it is.
		if (sheetVec.size() == maxSheet) {
			DepUtil.refreshSheets(this, sheetVec);
			Recalculator.onActiveRecalc(this);
			disposeSS();
			return false;
		}

		// Turning the flag off makes fireSSChanged return early, so the steps below do not refresh
		// one by one. The finally block restores the old value even on the early return.
		boolean cachableFlag = getResetFlag();
		resetFlag(false);

		try {
			int beBoundSheetIndex = deleteSheets(sheet);
			if (beBoundSheetIndex == -1) {
				return false;
			}

			int l = sheetVec.size();
			// The bound index can equal the new size when the last sheet was deleted, so it steps
			// back one to stay in range.
			if (beBoundSheetIndex >= l) {
				beBoundSheetIndex--;
			}

			//删除后保证视图是选中了的表格
			if(SheetUtils.getNumberType(getActiveViewID()) != 0)
				setActiveViewID(0);

			setActiveSheet(getActiveViewID(), sheetVec.get(beBoundSheetIndex));
			
			chartID = getActiveSheetID();
			
			// If the new active ID is not of type 0, the first sheet's ID is used for the view
			// models instead.
			if (SheetUtils.getNumberType(chartID) != 0) {
				chartID = (sheetVec.get(0)).getID();
			}

			changeBookViewSheetID(sheetID, chartID);

			fireEvents(2097152L);
			UndoHelper.resetState();
			fireChangeSheet(4, getActiveViewID());
		} finally {
			resetFlag(cachableFlag);
		}

		// Sheets are disposed only after the events have fired and the flag is restored, and only
		// when the delete went through.
		disposeSheet(sheet);

		return true;
	}

	@Override
	public void dispose() {
		fireDispose();
		super.dispose();

		// Read before the fields below are cleared, since the check may depend on them.
		boolean isSSWorkBook = isSSWorkBook();

		if (sheetVec != null) {
			SheetUtils.disposeObject(sheetVec);
			sheetVec.removeAllElements();
			sheetVec = null;
		}

		if (ftSheetVec != null) {
			SheetUtils.disposeObject(ftSheetVec);
			ftSheetVec.clear();
			ftSheetVec = null;
		}
		
		if(tableSheetVec != null) {
			SheetUtils.disposeObject(tableSheetVec);
			tableSheetVec.removeAllElements();
			tableSheetVec = null;
		}

		actSheet = null;

		SheetUtils.disposeObject(bookViewModel);
		bookViewModel = null;
		defAttr = null;
		standardAttr = null;
		linkManager = null;
		mainSave = null;
		
		if (doorsSheet != null) {
			doorsSheet.dispose();
			doorsSheet = null;
		}

		if (libSet != null) {
			((EditDispatcher) libSet).dispose();
		}
		libSet = null;

		if (edm != null) {
			edm.releaseAll();
		}

		if (isSSWorkBook) {
			CellValidator.clearCachedValues();
		}

		asm = null;
		parent = null;

		Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
		// Shared formatter state is reset only when no other registered book reports a document
		// info other than this one.
		boolean flag = true;

		for (int i = books == null ? -1 : books.size() - 1; i >= 0; i--) {
			DoorsWorkbook mynote = books.get(i);
			SpreadsheetBook wb = mynote == null ? null : mynote.getDocumentInfo();
			if (wb != null && wb != this) {
				flag = false;
				break;
			}
		}

		if (flag) {
			ObjectOps.reset();
			NumberFormatter.reset();
		}

		SheetTransfer.refreshExternData();
		ctrlY = null;
		ctrlY_Obj = null;
		SheetLayoutUtil.resetRenderer();
	}

	@Override

	public void disposeRowObject(int sheetID, int rowIndex) {
		DoorsSheet ds = null;

		if (sheetID == 0) {
			ds = doorsSheet;
		} else {
			Worksheet sheet = getSheet(sheetID);
			if (sheet != null) {
				sheet.disposeDoorsRowObject(rowIndex);
				return;
			}

			ds = getDoorsSheet(sheetID);
		}

		ds.disposeDoorsRow(rowIndex);
	}

	@Override
	public void fireBookChanged(Worksheet[] sheet, int type, Object data, ECompoundEdit edit) {
		if (funVec == null)
			return;

		BookChange bookChange = new BookChange();
		bookChange.setSheets(sheet);
		bookChange.setIndex(type);
		bookChange.setValue(data);

		for (int i = 0, l = funVec.size(); i < l; i++) {
			Object obj = funVec.get(i);
			if (obj instanceof BookChangeListener) {
				((BookChangeListener) obj).bookChanged(bookChange, edit);
			}
		}
	}

	@Override

	public void fireEvents(int sheetID, long types) {
		// -1 leaves the event's current sheet view ID as it is.
		if (sheetID != -1) {
			event.setSheetViewID(sheetID);
		}

		event.setEvent(types);

		fireSSChanged();
	}

	@Override

	public void fireEvents(long types) 
	{
		fireEvents(-1, types);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			int type, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, null, type, false, edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			int type, boolean isRefresh, ECompoundEdit edit) {

		fireFunChanged(sourceSheet, sourceRange, null, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Object data, int type, boolean isRefresh, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, null, null, data, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Worksheet[] destSheet, BasicRange[] destRange, int type,
			boolean isRefresh, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, destSheet, destRange, null, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Worksheet[] destSheet, BasicRange[] destRange, Object data,
			int type, boolean isRefresh, ECompoundEdit edit) {

		FunctionChange fc = new FunctionChange();
		fc.setSourceSheets(sourceSheet);
		fc.setSourceRanges(sourceRange);
		fc.setTargetSheets(destSheet);
		fc.setTargetRanges(destRange);
		fc.setData(data);
		fc.setType(type);
		fc.setChanged(isRefresh);
		fireFunChanged(sourceSheet, fc, edit);
	}

	@Override
	public void fireSSChanged() {
		// The event is dropped while the reset flag is off (see deleteSheets).
		if (!resetFlag)
			return;

		run();
	}

    @Override
	public int getActiveColumn() {
        return getSheet().getActiveColumn();
    }

    @Override
	public int getActiveRow() {
        return getSheet().getActiveRow();
    }

	@Override
	public int getActiveSheetID() {
		Worksheet sheet = getSheet();
		if (sheet != null) {
			return sheet.getID();
		} else {
			return -1;
		}
	}

	@Override
	public int getActiveViewID() {
		return activeViewID;
	}

	@Override
	public Vector<SpreadsheetBook> getAllDependBooks(SpreadsheetBook book,
			boolean deep) {
		if (isSSWorkBook()) {
			return Recalculator.getDependentBooks(book, deep);
		}

		return null;

	}

	@Override
	public String[] getAllHideSheetName() {
		// Two passes so the array is sized exactly to the hidden sheets; getAllVisibleSheetName
		// does the same for visible ones.
		int len = sheetVec.size();

		int count = 0;
		for (int i = 0; i < len; i++) {
			if ((sheetVec.get(i)).isHide()) {
				++count;
			}
		}

		String[] names = new String[count];
		count = 0;
		for (int i = 0; i < len; i++) {
			if ((sheetVec.get(i)).isHide()) {
				names[count] = (sheetVec.get(i)).getName();
				++count;
			}
		}

		return names;
	}

	@Override
	public String[] getAllSheetName() {
		int len = sheetVec.size();
		String[] names = new String[len];

		for (int i = 0; i < len; i++) {
			names[i] = (sheetVec.get(i)).getName();
		}

		return names;
	}

	@Override
	public String[] getAllVisibleSheetName() {
		int len = sheetVec.size();

		int count = 0;
		for (int i = 0; i < len; i++) {
			if (!(sheetVec.get(i)).isHide()) {
				++count;
			}
		}

		String[] names = new String[count];
		count = 0;
		for (int i = 0; i < len; i++) {
			if (!(sheetVec.get(i)).isHide()) {
				names[count] = (sheetVec.get(i)).getName();
				++count;
			}
		}

		return names;
	}

	public int getAnchorIndex() {
		Worksheet sheet = getSheet();
		return getSheetIndex(sheet);
	}

	public ChartObject getApplicationChart(int sheetID) {
		Worksheet sheet = getSheet(sheetID);
		if (sheet != null) {
			return sheet.getIApplicationChart();
		}

		return null;
	}

	@Override
	public STAttrStyleManager getAttrStyleManager() {
		// Created on first use; needs parent to be set for the shared attribute library.
		if (asm == null) {
			asm = (STAttrStyleManager) ClassFactory.newInstance("emo.simpletext.model.STAttrStyleManager", null, 0);
			asm.setLib(parent.getSharedAttrLib());
		}

		return asm;
	}

	@Override
	public Worksheet getAuxBinderSheet(int sheetID, DoorsSheet doorsSheet) {
		Worksheet sheet = getSheet(sheetID);

		if (sheet == null) {
			byte type = SheetUtils.getNumberType(sheetID);

			sheet = new Sheet(this, sheetID, doorsSheet, type);

			if (type == 0) {
				if (sheetVec == null) {
					sheetVec = new Vector<Worksheet>();
				}

				sheetVec.add(sheet);
			} else if (type == 20) {
				if (ftSheetVec == null) {
					ftSheetVec = new IntObjectMap();
				}

				ftSheetVec.put(sheetID, sheet);
			} else if (type == 10) {
				if (tableSheetVec == null) {
					tableSheetVec = new Vector<Worksheet>();
				}

				tableSheetVec.add(sheet);
			}
		}

		return sheet;
	}

	@Override
	public int getBookAttrIndex() {
		return bookAttrIndex;
	}

	@Override
	public int getBookID() {
		return parent.getSaveVersion();
	}

	@Override
	public String getBookName() {
		// Null once dispose has cleared parent.
		return parent != null ? parent.getAuthor()
				: null;
	}

	public SheetSetting getBookViewModel(int sheetViewID) {
		SheetSetting setting = null;

		// -1 means the active view. Returns null when no setting has that sheet ID.
		if (sheetViewID == -1) {
			sheetViewID = activeViewID;
		}

		if (bookViewModel == null) {
			return null;
		}

		for (int i = 0, row = bookViewModel.length; i < row; i++) {
			if (bookViewModel[i] == null || bookViewModel[i].getSheetId() != sheetViewID) {
				continue;
			}

			setting = bookViewModel[i];
			break;
		}

		return setting;
	}

	@Override
	public SheetSetting[] getBookViewModel() {
		return bookViewModel;
	}

	public SheetSetting[] getBookViewModel(Worksheet sheet) {
		// Status is checked only for sheet IDs below 100000.
		if (bookViewModel != null 
				&& sheet.getID() < 100000) {
			checkAllStatus();
		}

		return bookViewModel;
	}

	@Override
	public DCellAttr getCellNumberFormat(int sheetID, int row, int col) {
		Worksheet sheet = getSheet(sheetID);

		DCellAttr attr = null;
		if (sheet != null) {
			// Returns a new attribute that carries only the number fields, or null when the cell
			// has no number format or the sheet is unknown.
			attr = libSet.getAttrOrDefault(sheet.getEntireAttrIndex(row, col), true);
			if (attr != null && attr.hasNumber) {
				DCellAttr temp = new DCellAttr();
				temp.hasNumber = true;
				temp.numberIndex = attr.numberIndex;
				temp.numberFormat = attr.numberFormat;
				attr = temp;
			} else {
				attr = null;
			}
		}

		return attr;
	}

	@Override
	public Object getCellValue(int sheetID, int row, int col) {
		Worksheet sheet = getSheet(sheetID);
		return sheet != null ? sheet.getCellValue(row, col) : null;
	}

	@Override
	public String getChartSheetName() {
		return ChartWizardConstantsObj.STEP_FOUR[5]
				+ getSheetNameID(chartSheetID)[0]; // 该工作表索引
	}

	@Override
	public String getChartSheetName(String sheetName) {
		if (sheetName == null || sheetName.length() == 0)
			return sheetName;

		String newSheetName = null;

		int idx = getDigitPoint(sheetName);

		String str1 = null;

		// With no split, the name's prefix is numbered one past the largest numeric suffix found
		// on sheets sharing that prefix, starting at 1. With a split, the original name comes
		// back, or gets the tail added in parentheses if a sheet already has that name.
		if ((idx + 1) == sheetName.length()) {
			newSheetName = sheetName;
		} else {
			newSheetName = sheetName.substring(0, idx);
			str1 = sheetName.substring(idx);
		}

		int len = sheetVec.size();
		int max = 1;
		for (int i = 0; i < len; i++) {
			Worksheet sheet = sheetVec.get(i);
			String name = sheet.getName();

			if (str1 != null) {
				if (sheetName.equals(name))
					return sheetName + "(" + str1 + ")";
			} else {
				idx = getDigitPoint(name);
				idx++;
				if (idx < name.length()) {
					if (newSheetName.equals(name.substring(0, idx))) {
						try {
							idx = Integer.parseInt(name.substring(idx));
						} catch (NumberFormatException ex) {
						}
						if (idx >= max) {
							max = idx + 1;
						}
					}
				}
			}
		}

		return str1 == null ? newSheetName + Integer.toString(max) : sheetName;
	}

	@Override
	public int getColumnCount() {
		return 16384;
	}

	@Override
	public boolean getColumnSelectedFlag(DoorsSheet sheet) {
		return GroupEditFactory.isColumnSelected(sheet);
	}

	/**
	 * 功能：获得与指定的变化数据关联的轨迹列表
	 */
	public Vector getConnectTrack(ChangeRecord dataFrom) {
		return TrackOperate.collectRelatedTracks(this, dataFrom);
	}

	public int getCtrlEmbedSheetID() {
		// One past the largest table sheet ID, but never below 465537. For example, IDs 465537 and
		// 465540 give 465541.
		int count = 0;
		if (tableSheetVec != null) {
			count = tableSheetVec.size();
		}
		count--;
		/** 以下代码块的作用是 找一个大于Sheet ID的号码 */
		int id = 465537;
		for (; count >= 0; count--) {
			int m = (tableSheetVec.get(count)).getID() + 1;
			if (id <= m) {
				id = m;
			}
		}

		return id;
	}

	/**
	 * 获得一个空闲的 FT工作表Id
	 */
	@Override
	public int getCtrlFTSheetID() {
		// One past the largest FT key, at least 65537. An empty or missing map gives 65537; keys
		// 65537 and 65540 give 65541.
		int id = ftSheetVec == null ? 0 : ftSheetVec.size();
		if (id == 0) {
			return 65537;
		}

		int[] keys = ftSheetVec.keys();

		id = 65537;
		for (int i = keys.length - 1; i >= 0; i--) {
			int k = keys[i] + 1;
			if (id <= k) {
				id = k;
			}
		}

		return id;
	}

	/*
	 * 功能：(表格自用方法)获得一个可用的工作表ID
	 */
	@Override
	public int getCtrlSheetID() {
		// One past the largest sheet ID, at least 1. For example, IDs 1 and 3 give 4, and no
		// sheets give 1.
		int count = sheetVec != null ? sheetVec.size() : 0;
		/** 以下代码块的作用是 找一个大于Sheet ID的号码 */
		int id = 1;
		for (int i = count - 1; i >= 0; i--) {
			int m = (sheetVec.get(i)).getID() + 1;
			if (id <= m) {
				id = m;
			}
		}

		return id;
	}

	@Override
	public DCellAttr getDefAttr() {
		return defAttr;
	}

	public Font getDefaultAsiaFont() {
		return FontDefaults.defaultAsiaFont;
	}

	public String getDefaultAsiaName() {
		return FontDefaults.defaultAsiaName;
	}

	@Override
	public int getDefaultColumnWidth() {
		return columnWidth;
	}

	public String getDefaultEnName() {
		return FontDefaults.defaultEnName;
	}

	public Font getDefaultFont() {
		return FontDefaults.defaultFont;
	}

	public String getDefaultFontName() {
		return FontDefaults.defaultFontName;
	}

	public float getDefaultFontSize() {
		return FontDefaults.defaultFontSize;
	}

	@Override
	public int getDefaultRowHeight() {
		return rowHeight;
	}

	@Override
	public int getDisplayFormulas() {
		// Returns -1 once a selected sheet without the setting follows one with it. Otherwise it
		// returns 0 if any has it and 1 if none do.
		int[] selIndexs = getSelectSheetsIndex();
		Worksheet sheet = null;
		boolean flag = false;

		for (int i = 0; i < selIndexs.length; i++) {
			sheet = getSheetFromIndex(selIndexs[i]);
			if (sheet != null && sheet.getDisplayFormulas(activeViewID)) {
				flag = true;
			} else {
				if (flag)
					return -1;
			}
		}

		return flag ? 0 : 1;
	}

	@Override
	public int getDisplayZero() {
		// Same result scheme as getDisplayFormulas; no selection gives 1.
		Worksheet[] sheetS = getSelectSheets();
		if (sheetS == null)
			return 1;
		boolean flag = false;

		for (int i = 0; i < sheetS.length; i++) {
			if (sheetS[i] != null && sheetS[i].getDisplayZero(activeViewID)) {
				flag = true;
			} else {
				if (flag)
					return -1;
			}
		}

		return flag ? 0 : 1;
	}

	@Override
	public Object[] getDoorsRowObject(int sheetID, int row) {
		DoorsSheet ds = getDoorsSheet(sheetID);
		int count;
		Object obj[];

		if (ds == null) {
			return null;
		}

		//特殊处理单元表格上对象的情况
		if (isValidUnit(sheetID, row)) {
			count = ds.getRowDataLength(row);
			if (count <= 0) {
				return null;
			}

			obj = new Object[count];
			for (int i = 0; i < count; i++) {
				obj[i] = ds.getDoorsUnit(row, i);
			}

			return obj;
		}

		return ds.getRowObject(row);
	}

	@Override
	public DoorsSheet getDoorsSheet(int sheetID) {
		// ID 0 is this book's own DoorsSheet. An ID with no Worksheet here falls back to the
		// parent book.
		if (sheetID == 0) {
			return doorsSheet;
		}

		Worksheet sheet = getSheet(sheetID);

		if (sheet != null) {
			return sheet.getAuxSheet();
		} else {
			return parent.getDoorsSheet(sheetID);
		}
	}

	@Override
	public DoorsSheet getDoorsSheet(Worksheet sheet) {
		return sheet != null ? sheet.getAuxSheet() : null;
	}

	@Override
	public Object getDoorsUnit(int sheetID, int row, int col) {
		// Same lookup order as getDoorsSheet: ID 0, then a known Worksheet, then the parent.
		if (sheetID == 0) {
			return doorsSheet.getDoorsUnit(row, col);
		}

		Worksheet sheet = getSheet(sheetID);
		if (sheet != null) {
			return sheet.getDoorsObject(row, col);
		}

		DoorsSheet ds = getDoorsSheet(sheetID);
		if (ds == null) {
			return null;
		}

		return ds.getDoorsUnit(row, col);
	}

	public SheetTableView getEmbedTable(DoorsWorkbook book, ClipItem data,
			float scale) {
		return CopyHelper.createEmbedTableFromClip(book, data, scale);
	}

	@Override
	public SheetControlListener getErrorCheckManager() {
		if (errorManager == null) {
			errorManager = new PasteValidator();
		}

		return errorManager;
	}

	/**
	 * 如果对方为空，不允许生成
	 */
	@Override
	public ReferenceManager getExternDataManager() {
		// May return null. getExternDataManagerFC creates the table on first use.
		return edm;
	}

	@Override
	public ReferenceManager getExternDataManagerFC() {
		if (edm == null) {
			edm = new SheetRefTable(this);
		}

		return edm;
	}

	@Override
	public int getFCFlag() {
		return fcFlag;
	}

	@Override
	public Vector<Worksheet> getFTSheetVector() {
		if (ftSheetVec != null) {
			Object[] arr = ftSheetVec.values();
			int len = arr.length;
			Vector<Worksheet> ftVec = new Vector<Worksheet>(len);

			for (int i = 0; i < len; i++) {
				ftVec.add((Worksheet) arr[i]);
			}

			return ftVec;
		}

		return null;
	}

	public Color getGridlineColor() {
		Worksheet[] sheets = getSelectSheets();
		int length = sheets == null ? 0 : sheets.length;

		boolean flag = false;
		// White is returned once a selected sheet without gridlines follows one with them.
		// Otherwise the active sheet's color is used.
		for (int i = 0; i < length; i++) {
			if (sheets[i].hasGridline(activeViewID)) {
				flag = true;
			} else if (flag) {
				return Color.white;
			}
		}

		Worksheet sheet = getSheet();
		return sheet != null ? sheet.getGridlineColor(activeViewID) : null;
	}
}
