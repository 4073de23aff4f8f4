package emo.spreadsheet;

import com.cydetia.swing.event.EventListenerList;
import emo.commonkit.Units;
import emo.commonkit.number.FormulaParsingException;
import emo.commonobj.CellReference;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.html.HtmlCellHandler;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.MSheetEventListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.YozoApplication;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.kit.EditRangeGuard;
import emo.ss.list.ListFunction;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.ValidationRange;
import emo.ss.model.data.CellWatchDataModel;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.state.SheetView;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.rowview.GridBase;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;
import app.editor.ObjectManager;
import app.formula.parser.FormulaParser2;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

public class Sheet
        extends BaseSheet
        implements CellAttributeSet, AttributedObject, Worksheet {

	public boolean notMustBook;

	/**
	 *  Spreadsheet book information.
	 */
	public SpreadsheetBook parent;
	public PivotAxis sheetData;
	private Vector<FunctionHandler> funVec;
	private Vector<BasicRange> rangeVec;

	private int globalRowHeight = -1;

	private int globalColumnWidth = -1;

	public int totalRowHeight = -1;

	public int totalColumnWidth = -1;

	public int sheetAttrIndex = -1;

	private EventListenerList sheetListenerList;

	public int id;

	private byte hide;

	private byte manModify;

	private byte computeFlag;

	private boolean rightToLeftView;

	public Vector validationVector;

	private SheetView[] sheetViewModel;

	private float rowZoom = 1.0f;

	private float columnZoom = 1.0f;

	private byte sheetType;

	private Vector hPageBreak;

	private Vector vPageBreak;

	public boolean recoverFlag = false;

	private Vector hInsertBreak;

	private Vector vInsertBreak;

	private long events;

	private ObjectManager shapeModel;

	private DoorsSheet auxSheet;

	public boolean isSyllabelBreakLines() {
		return parent.isSyllabelBreakLines();
	}
	
	@Override
	public PositionIterator<CellModel> iterator() {
		return sheetData.iterator();
	}
	
	@Override
	public PositionIterator<CellModel> iterator(int row0, int col0, int row1, int col1) {
		// Every bound is passed to sheetData one higher than the caller gave it.
		return sheetData.iterator(row0 + 1, col0 + 1, row1 + 1, col1 + 1);
	}
	
	@Override
	public PositionIterator<CellModel> iterator(int row0, int col0, int row1, int col1, boolean b) {
		return sheetData.iterator(row0 + 1, col0 + 1, row1 + 1, col1 + 1, b);
	}
	
	@Override
	public PositionIterator<CellModel> iteratorRow() {
		return sheetData.iteratorRow();
	}
	
	@Override
	public GridBase.RowIterator iteratorRows(int row0, int col0, int row1, int col1) {
		return sheetData.iteratorRows(row0 + 1, col0 + 1, row1 + 1, col1 + 1);
	}
	
	/**
	 * Reads every cell of the auxiliary sheet and every data cell.
	 */
	@Override
	public void justSave() {
		parent.getMainSave();
		int i = auxSheet.getMaxRow();
		int j = auxSheet.getMaxColumn();
		int id = auxSheet.getID();
		for (int r = 0; r < i; r += 1) {
			for (int c = 0; c < j; c += 1) {
				Object ret = auxSheet.getCellObject(r, c);
			}
		}
		int maxR = getMaxDataRow();
		for(int r=0; r<=maxR; ++r) {
			int maxC = getMaxDataCol(r);
			for(int c=0; c<=maxC; ++c) {
				// The reads are discarded. Each data cell is touched at r-1, c-1, the inverse of
				// the shift used by the iterators.
				CellModel cellModel = getCell(r-1, c-1);
			}
		}
	}

	/**
	 * Merges cells in the range (startRow, startCol) and (endRow, endCol).
	 * @param startRow  starting row index
	 * @param startCol  starting column index
	 * @param endRow  ending row index
	 * @param endCol  ending column index
	 */
    public UndoEdit2 mergeCells(int startRow, int startCol, int endRow, int endCol, boolean manual, boolean select) {
		return mergeCells(startRow, startCol, endRow, endCol, manual, select, 4);
	}
	
	/**
	 * Merges cells in the range (startRow, startCol) and (endRow, endCol).
	 */
	@Override
	public UndoEdit2 mergeCells(int startRow, int startCol, int endRow, int endCol,
			boolean manual, boolean select, int act) {
		return MergeOps.mergeCells(this, startRow, startCol, endRow, endCol, manual, select, true, act);
	}

    /**
     * Adds a merge range to the merge manager.
     */
	public void mergeCells(int startRow, int startCol, int endRow, int endCol) {
        getMergeCellsManager(true).addMergeRange(startRow, startCol, endRow, endCol);
	}
	
	/**
	 * Adds the merge range unless an identical one is already present.
	 */
	@Override
	public void mergeCellsForCopy(int startRow, int startCol, int count, int columnCount) {
		Vector<BasicRange> mergeVector = this.getMergeVector();
		// Creates and stores the vector first, so the new range lands in the sheet's own merge
		// vector.
		if (mergeVector == null) {
			mergeVector = new Vector<BasicRange>();
			this.setMergeVector(mergeVector);
		}
		boolean have = false;
		int size = mergeVector.size();
		// Scans from the end and skips null slots. A range counts as a duplicate when its start
		// and its row and column counts match.
		while (size-- > 0) {
			BasicRange range = mergeVector.get(size);
			if (range == null) {
				continue;
			}
			if (startRow == range.getStartRow() && startCol == range.getStartColumn()
					&& count == range.getRowCount()
					&& columnCount == range.getColumnCount()) {
				have = true;
				break;
			}
		}
		if (!have) {
			// The end is start plus count minus one, so startRow 2 with count 3 ends at row 4.
			mergeVector.add(new BasicRange(startRow, startCol, startRow + count - 1,
					columnCount + startCol - 1));
		}
	}
	
	public UndoEdit2 mergeCellsForFill(int fromRow, int fromColumn,
			int rows, int columns, int horiFlag) {
		return mergeCellsForFill(fromRow,fromColumn,rows,columns,horiFlag,true);
	}
	
	@Override
	public UndoEdit2 mergeCellsForFill(int fromRow, int fromColumn,
			int rows, int columns, int horiFlag, boolean fillWithFormat) {
		ECompoundEdit edit = null;
		UndoEdit2 edit2 = null;
		if (fillWithFormat) {
			// The content and merge edits are recorded before the merge runs, so undo can restore
			// the prior state.
			edit = new ECompoundEdit();
			edit.addEdit(new UndoEdit.RangeContentEdit(Sheet.this, fromRow, fromColumn, fromRow + rows - 1, fromColumn + columns - 1, horiFlag));
			edit.addEdit(new UndoEdit.MergeEdit(Sheet.this));
		}
		edit2 = MergeOps.mergeCellsForFill(this, fromRow, fromColumn, fromRow + rows - 1, fromColumn + columns - 1,
				false, false, false, horiFlag);
		
		if (fillWithFormat) {
			edit.addEdit(edit2);
			// An empty compound edit yields null instead of an edit with nothing to undo.
			if (edit.isEmpty()) {
				return null;
			}
			edit.end();
			return edit;
		} else {
			// Without format filling, the merge's own edit is returned unwrapped.
			return edit2;
		}
	}

	@Override
	public void modifyDoorsRowObject(int rowID, Object[] values) {
		// Row ids of 250 or less are ignored here.
		if (rowID > 250) {
			auxSheet.modifyRowObject(rowID, values);
		}
	}

	@Override
	public synchronized void mustSave(boolean must) {
		super.mustSave(must);
		// notMustBook stops the flag from spreading to the book.
		if (!notMustBook) {
			this.getBook().mustSave(must);
		}
	}

	@Override
	public boolean needCalculation() {
		// There is nothing to calculate without cell data. Returns true at the first formula cell
		// found.
		if (sheetData == null) {
			return false;
		}

		Iterator iterator = iterator();
		while (iterator.hasNext()) {
			if (((CellModel) iterator.next()).getCellValue() instanceof SheetFormula) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object parse(String text, int row, int col) {
		return FormulaParser2.parse(text, this, row, col);
	}

	@Override
	public CellReference[] parseAddressForChart(String text) {
		return FormulaParser2.parseAddressForChart(text, this);
	}

	public Object parseAfterEdit(String text) throws FormulaParsingException {
		return FormulaParser2.parseAfterEdit(text, this);
	}

	@Override
	public Object parseAfterInsert(String text, int row, int col) {
		return FormulaParser2.parseAfterInsert(text, this, row, col);
	}

	@Override
	public Object parseForConditionFormat(String text, int row, int col) {
		return FormulaParser2.parseForConditionFormat(text, this, row, col);
	}

	@Override
	public SheetFormula parseFormula(String text, int row, int col) {
		return FormulaParser2.parseFormula(text, this, row, col);
	}

	@Override
	public double parseNumber(String text, Worksheet sheet, int flag) {
		return FormulaParser2.parseNumber(text, sheet, flag);
	}

	@Override
	public double parseTime(String text) {
		return FormulaParser2.parseTime(text, this);
	}
	
	/**
	 * Processes the pending sheet events.
	 */
	@Override
	public void processEvents() {
		int i = 0, j = 0, k = 0, len = 0;
		long e = this.events;
		// Each flag tests one or more bits of the pending event mask. 0x14 covers 0x10 as well, so
		// any event that sets toUpDateRQ also sets toAdjustChart. 0x28 is the pair 0x20 and 0x08.
		boolean toRecalc = (e & 0x80000000000L) != 0;
		boolean toUpDateRQ = (e & 0x10L) != 0;
		boolean toAdjustChart = (e & 0x14L) != 0;
		boolean toAdjustMerge = (e & 0x28L) != 0;
		
		boolean needRLink = (e & 0xc000142f003L) != 0L;

		boolean needRLinkall = (e & 0xfc0L) != 0L;
		boolean inhibitC1 = (e & 0x10000L) != 0L;
		int r0 = -1, c0 = -1, r1 = -1, c1 = -1;

		if (toAdjustChart) {
			// Resets the cached total to its -1 initial value.
			this.totalRowHeight = -1;
		}

		if (toAdjustMerge) {
			this.totalColumnWidth = -1;
		}
		// The bounds start at the first selected range and are widened by every selection and
		// every stored range. With no selection, r0 and c0 stay -1, because no start index is
		// below -1.
		Vector<BasicRange> mrv = parent.getSelectVector();
		int mrvsize = mrv!= null ? mrv.size() : 0;
		if(mrvsize>0) {
			BasicRange topRange = mrv.get(0);
			r0 = topRange.r0();
			c0 = topRange.c0();
			r1 = topRange.r1();
			c1 = topRange.c1();
		}
		for (int sel = mrvsize - 1; sel >= 0; --sel) {
			BasicRange tempr = mrv.get(sel);
			// Walks rangeVec backwards so removals do not skip entries. A stored range inside the
			// selection is dropped. A stored range that contains the selection is dropped and
			// replaces it as the range to process.
			for (int idx = (rangeVec != null ? rangeVec.size() : 0) - 1; idx >= 0; --idx) {
				BasicRange tempr2 = rangeVec.get(idx);
				if (tempr.contains(tempr2)) {
					rangeVec.remove(tempr2);
					continue;
				} else if (tempr2.contains(tempr)) {
					rangeVec.remove(tempr2);
					tempr = tempr2;
				}
			}
			i = tempr.getStartRow();
			j = tempr.getStartColumn();
			k = tempr.getEndRow();
			int u = tempr.getEndColumn();

			if (i < r0)
				r0 = i;
			if (j < c0)
				c0 = j;
			if (r1 < k)
				r1 = k;
			if (c1 < u)
				c1 = u;
			// Links are refreshed per selection only when no stored ranges are left. Otherwise the
			// loop below refreshes them per stored range. The arguments are start row, start
			// column, row count and column count, so rows 2..5 give a count of 4.
			if ((rangeVec == null || rangeVec.size() == 0) && needRLink) {
				PasteLinkHelper.updateLinks(i, j, k - i + 1, u - j + 1, this);
			}
			if (toAdjustChart || toAdjustMerge) {
				PasteLinkHelper.adjustLinks(this, i, j, k, u);
			}
		}
		i = 0;
		len = rangeVec != null ? rangeVec.size() : 0;
		for (; i < len; i++) {
			BasicRange temp = rangeVec.get(i);
			j = temp.getStartRow();
			k = temp.getStartColumn();
			int u = temp.getEndRow();
			int vv = temp.getEndColumn();
			if (j < r0)
				r0 = j;
			if (k < c0)
				c0 = k;
			if (r1 < u)
				r1 = u;
			if (c1 < vv)
				c1 = vv;
			if (needRLink) {
				PasteLinkHelper.updateLinks(j, k, u - j + 1, vv - k + 1, this);
			}
		}

		// The 0x10000 bit suppresses recalculation only. Dependents are still updated below.
		if (!inhibitC1 && toRecalc) {
			Recalculator.recalculate(parent, this, r0, c0, r1, c1);
		}

		if (toUpDateRQ) {
			Recalculator.updateDependents(parent, this, r0, c0, r1, c1);
		}

		if (needRLinkall) {
			PasteLinkHelper.updateLinks(r0, c0, this.getMaxDataRow()-1, this.getMaxDataColumn()-1, this);
		}
	}

	/**
	 * Recovers the spreadsheet data.
	 */
	@Override
	public void recoverData() {
		recoverData(null);
	}
	
	/**
	 * Recovers the spreadsheet data and lets the handler adjust it afterwards.
	 * @param cellHandler  handler to adjust the data, may be null
	 */
	@Override
	public void recoverData(HtmlCellHandler cellHandler) {
		// Recovery runs once per sheet. The flag is set after the try block, so a failure part-way
		// is not retried.
		if (recoverFlag) {
			return;
		}
		try {
		Object t;
		// Each stored attribute is applied only when it has the expected type. A non-null value of
		// any other type is cleared, so it is not read again.
		t = this.getDoorsObject(201, 1);
		if(t instanceof Number) {
			// Sheet Atrribute ID
			this.id = ((Number) t).intValue();
		} else if(t != null) {
			this.setDoorsObject(201, 1, null);
		}
		t = this.getDoorsObject(201, 3);
		if(t instanceof Number) {
			// Sheet Attribute Type
			this.sheetType = ((Number) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 3, null);
		}
		t = this.getDoorsObject(201, 4);
		if(t instanceof Integer) {
			// Sheet Hide Attribute
			this.hide = ((Integer) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 4, null);
		}
		t = this.getDoorsObject(201, 5);
		if(t instanceof Number) {
			// Sheet Manual Modify
			this.manModify = ((Number) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 5, null);
		}
		t = this.getDoorsObject(201, 6);
		if(t instanceof Number) {
			// Global Row height
			this.globalRowHeight = (int) (((Number) t).floatValue()
					* Units.pixelScale + 0.5d);
		} else if(t != null) {
			this.setDoorsObject(201, 6, null);
		}
		t = this.getDoorsObject(201, 7);
		if(t instanceof Number) {
			// Global Column width
			this.globalColumnWidth = (int) (((Number) t).floatValue()
					* Units.pixelScale + 0.5d);
		} else if(t != null) {
			this.setDoorsObject(201, 7, null);
		}
		t = this.getDoorsObject(201, 17);
		if(t instanceof BasicRange[]) {
			// Merge Cells Manager
            new MergeRangeFunction(this, t);
		} else if(t != null) {
			this.setDoorsObject(201, 17, null);
		}
		t = this.getDoorsObject(201, 19);
		if(t instanceof Boolean) {
			// Right To Left View
			this.rightToLeftView = ((Boolean) t).booleanValue();
		} else if(t != null) {
			this.setDoorsObject(201, 19, null);
		}
		t = this.getDoorsObject(201, 18);
		if(t instanceof Integer) {
			this.sheetAttrIndex = (int) ((Integer) t).intValue();
		} else if(t != null) {
			this.setDoorsObject(201, 18, null);
		}
		// Cell Manual Break h
		t = this.getDoorsObject(201, 30);
		if(t instanceof int[]) {
			this.hPageBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 30, null);
		}
		// Cell Manual Break v
		t = this.getDoorsObject(201, 31);
		if(t instanceof int[]) {
			this.vPageBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 31, null);
		}
		// Cell Insert Break h
		t = this.getDoorsObject(201, 32);
		if(t instanceof int[]) {
			this.hInsertBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 32, null);
		}
		// Cell Insert Break v
		t = this.getDoorsObject(201, 33);
		if(t instanceof int[]) {
			this.vInsertBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 33, null);
		}
		// Watch data model
		t = this.getDoorsObject(202, 11);
		if(t instanceof long[]) {
			new CellWatchDataModel(this, t);
		} else if(t != null) {
			this.setDoorsObject(202, 11, null);
		}
				
		t = this.getDoorsObject(202, 16);
		if(t instanceof Float) {
			this.rowZoom = (Float) t;
		} else if(t != null) {
			this.setDoorsObject(202, 16, null);
		}
				
		t = this.getDoorsObject(202, 17);
		if(t instanceof Float) {
			this.columnZoom = (Float) t;
		} else if(t != null) {
			this.setDoorsObject(202, 17, null);
		}
		
		t = this.getDoorsObject(202, 21);
		if(t instanceof Integer) {
			// ORed into the existing bits instead of replacing them.
			this.computeFlag |= (byte)((Integer)t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(202, 21, null);
		}

		// Sheet View
		t = this.getDoorsObject(210, 1);
		if(t instanceof int[]) {
			int[] rows = (int[]) t;
			int len = rows.length;
			// One SheetView per stored row id. Each loads its own data from that row.
			sheetViewModel = new SheetView[len];
			for(int k = 0; k < len; k++) {
				sheetViewModel[k] = new SheetView(this);
				sheetViewModel[k].setDoorsRow((int) rows[k]);
				sheetViewModel[k].recoverData();
			}
		} else if(t != null) {
			this.setDoorsObject(210, 1, null);
		}
		// ECondition Format
		t = this.getDoorsObject(210, 7);
		// Unlike most slots, a value of another type is left in place here.
		if(t instanceof int[]) {
			new ConditionalFormatManager(this, t);
		}

		// Auto Filter
		t = this.getDoorsObject(210, 9);
        if (t instanceof int[]) {
            new AutoFilterFunction(this, t);
        } else if (t != null) {
            this.setDoorsObject(210, 9, null);
        }
		// Validation
		t = this.getDoorsObject(210, 10);
		if(t instanceof int[]) {
			int[] vrange = (int[]) t;
			validationVector = new Vector(vrange.length);
			for(int k = 0; k < vrange.length; k++) {
				// Each validation range is bound to the auxiliary sheet by its stored id.
				ValidationRange vvr = new ValidationRange(
						this.auxSheet, vrange[k]);
				validationVector.add(vvr);
			}
		} else {
			if(t != null) {
				this.setDoorsObject(210, 10, null);
			}
		}
		// list function
		t = this.getDoorsObject(210, 16);
		// As with conditional formats, a non-int[] value is not cleared.
		if(t instanceof int[]) {
			new ListFunction(this);
		}

		// web imports, created by reflection
		t = this.getDoorsObject(210, 18);
		if(t instanceof int[]) {
			int[] ids = (int[]) t;
			for(int i = 0; i < ids.length; i++) {
				// Builds one ImportWeb object per stored id through its (Worksheet, int)
				// constructor. The object is not kept here. Any reflection failure ends the
				// remaining recovery steps through the outer catch.
				Class clazz = Class.forName("emo.ss.model.importdata.ImportWeb");
				Class[] classtype = new Class[] { Worksheet.class, int.class };
				Constructor cons = clazz.getConstructor(classtype);
				Object[] objarr = new Object[] { this, ids[i] };
				Object importweb = cons.newInstance(objarr);
			}
		} else if(t != null) {
			this.setDoorsObject(210, 18, null);
		}

		// edit range
		Object[] rows = this.getDoorsRowObject(214);
		if(rows != null) {
			new EditRangeGuard(this, rows);
		}
		// group edit
		t = this.getDoorsObject(217, 2);
		// Falls back to the 218 row when the 217 entry is absent.
		if(t == null) {
			t = this.getDoorsObject(218, 2);
		}
		if(t != null) {
			new GroupEditFactory(this);
		}

		int fcFlag = parent.getFCFlag();
		if(fcFlag == 24
				|| fcFlag == 5
		        || fcFlag == 27) {
			// For these getFCFlag values, row heights from row 0 to the last data row are
			// recomputed without recording undo.
			configRowHeightNoUndo(0, getMaxDataRow());
		}
	
		if(!isFTSheet()) {
			// Shapes are loaded for every sheet except FT sheets.
			SSShapeObjectManager drawManager = (SSShapeObjectManager) shapeModel;
			drawManager.loadFromAuxSheet();
		}

		// Runs last, so the handler sees the fully recovered sheet.
		if(cellHandler != null) {
			cellHandler.adjustDataToSS(this);
		}
		} catch(Exception e) {
			// Any exception skips every later recovery step.
			e.printStackTrace();
		}
		recoverFlag = true;
	}

	@Override
	public void recoverFunData() {
		Object t = this.getDoorsObject(210, 6);
		if (t instanceof int[]) {
			// Pivot data is restored only in the spreadsheet application. Failures are ignored.
			if (isSpreadSheetApp()){
				try {
					new PivotFunction(this);
				} catch (Exception e) {
				}
			}
		}
	}

	public void refreshCommentData(int redoId) {
		// Only this redo id triggers the application action.
		if (redoId == 32716) {
			YozoApplication.getInstance().performActionFromApplication(845, null);
		}

	}

	@Override
	public void registerFunListener(FunctionHandler referObj) {
		if(this.funVec != null) {
			int referObjID = referObj.getFunID();
			// Keeps funVec ordered by ascending fun ID. A new handler goes after existing ones
			// with the same ID, so IDs [1,3,5] plus a new 3 give [1,3,new 3,5]. An ID below all
			// others goes to index 0.
			for(int i = this.funVec.size() - 1; i >= 0; i -= 1) {
				FunctionHandler currObj = (FunctionHandler) this.funVec.get(i);
				if(referObjID >= currObj.getFunID()) {
					this.funVec.insertElementAt(referObj, i + 1);
					return;
				}
			}
			this.funVec.insertElementAt(referObj, 0);
			return;
		}
		// The first registration creates the vector.
		this.funVec = new Vector<FunctionHandler>();
		this.funVec.add(referObj);
	}

	@Override
	public UndoEdit2 removeAttribute(int r, int c) {
		// Removes attributes of the single cell (r, c) with the same act value 4 that mergeCells
		// uses by default.
		return CellAttrUtil.removeAttribute(this, r, c, r, c, 4);
	}

	public synchronized void removeSheetListener(MSheetEventListener listener) {
		// Does nothing when no listener was ever added.
		if(this.sheetListenerList != null) {
			this.sheetListenerList.remove(MSheetEventListener.class, listener);
		}
	}

}
