package emo.spreadsheet;

import app.formula.parser.CopyRange2;
import app.editor.ObjectManager;
import app.util.ErrorDialog;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.ValidationUtils;
import emo.ss.model.edit.FillOperation;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.plugins.shape.SSAutoShapeUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.undo.UndoEdit;
import emo.ss1.undo.UndoRange;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import java.util.HashMap;
import java.util.Vector;

/**
 * Sheet类，管理文档工作表，继承自BaseSheet，实现接口CellAttributeSet、AttributedObject、Worksheet.
 */
public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet {

	/**
	 * 工作表ID
	 */
	public int id;

	/**
	 * 工作簿句柄 
	 */
	public SpreadsheetBook parent;

	/**
	 * 工作表中数据内容 
	 */
	public CellTable sheetData;

	/**
	 * 行、列缩放比例
	 */
	private float rowZoom = 1, columnZoom = 1;

	/**
	 * Values used: 0 to 4 spreadsheet, 1 chart, 10 embedded, 20 FT, 30 form.
	 */
	private byte sheetType;

	/**
	 * 工作表中隐藏行数
	 */
	public int hiddenRows;

	/**
	 * 工作表中隐藏列数
	 */
	public int hiddenColumns;

	/**
	 * 是否有行隐藏
	 */
	public byte hasRowHidden;

	/**
	 * 是否有列隐藏
	 */
	public byte hasColumnHidden;

	/**
	 * 行、列手动修改标记
	 */
	private byte manModify;

	/**
	 * 隐藏标记：1-全部行隐藏，2-全部列隐藏，4-工作表隐藏
	 */
	private byte hide;
	
	/**
	 * -1 means not yet computed. Inserting columns resets totalColumnWidth to -1, and inserting
	 * rows resets totalRowHeight.
	 */
	public int totalRowHeight = -1;

	public int totalColumnWidth = -1;

	/**
	 * A value of 1 or more makes the view limits report the full grid.
	 */
	public int sheetAttrIndex = -1;

	/**
	 * 工作表形状数据管理
	 */
	private ObjectManager shapeModel;

	/**
	 *  计算标记，是否计算，是否有即时函数，是否有循环引用
	 */
	private byte computeFlag;

	public Vector validationVector;

	private HashMap<DefinedName, Integer> editName;

	private Vector mergeVectorCloneFC;

	private boolean useMergeClone;

	public void initSheet() {
		shapeModel = new SSShapeObjectManager(this);
	}

	@Override
	public int getViewColumnWidth(int c, int id) {
		// The smaller of rowZoom and columnZoom is scaled by the view zoom and rounded. Example:
		// width 64, zooms 1 and 0.5, view 1.5 gives 48.
		return (int) (getColumnWidth(c) * Math.min(rowZoom, columnZoom)
				* getZoomPercent(id) + 0.5);
	}
	
	@Override
	public int getViewColumnWidth(int i, int j, float zoom) {
		if (zoom == 0) {
			zoom = columnZoom;
		}
		// When zoom is 1 and the span covers 16384 columns (for example 0..16383), this returns
		// the cached total width instead of summing every column.
		if (zoom == 1 && j - i == (1 << 14) - 1) {
			return getTotalColumnWidth(); 
		}
		// Columns past the last data column all take one width, so they are multiplied, not
		// summed. Example: lastc 10, i 5, j 20 gives 10 times the width of column 20, plus the sum
		// of columns 5..10.
		int lastc = getMaxDataCol(-1);
		if (lastc < i) {
			return (j - i + 1) * (int) (getColumnWidth(i) * zoom + 0.5);
		}
		int w = 0;
		if (lastc < j) {
			w = (j - lastc) * (int) (getColumnWidth(j) * zoom + 0.5);
			j = lastc;
		}
		for (int k = i; k <= j; k++) {
			// Each column is rounded on its own before adding, so the total matches the widths
			// drawn per column rather than a rounded grand total.
			w += (int) (getColumnWidth(k) * zoom + 0.5);
		}
		return w; 
	}

	public int getViewHeight(int id) {
		return getSheetViewModel(id).getExtentY();
	}

	@Override
	public int getViewMaxColumn() {
		// When sheetAttrIndex is at least 1, the full grid limits are reported (16383 columns,
		// 65535 rows) instead of the data extent.
		return sheetAttrIndex >= 1 ? 0x3FFF : sheetData.getViewMaxColumn();
	}

	@Override
	public int getViewMaxRow() {
		return sheetAttrIndex >= 1 ? 0xffff : sheetData.getViewMaxRow();
	}

	@Override
	public int getViewNextRow(int row) {
		// sheetData counts rows from 1, so the row is shifted up going in and back down coming
		// out.
		return sheetData.getViewNextRow(row + 1) - 1;
	}

	@Override
	public int getViewPreRow(int row) {
		return sheetData.getViewPreRow(row + 1) - 1;
	}

	@Override
	public int getViewRowHeight(int j, float zoom) {
		// A header height of 0 means the row is hidden. A row with no header is hidden only if all
		// rows are. A negative height falls back to the global row height. A zoom of 0 means
		// rowZoom is used.
		int height = -1;
		if (sheetData != null) {
			RowColumnFormat rhea = sheetData.getRowHeader(j);
			if (rhea != null) {
				height = rhea.getRowHeight();
				if (height == 0) {
					return 0;
				}
			} else if ((hide & 1) != 0) {
				return 0;
			}
		} 
		if (height < 0) {
			height = getGlobalRowHeight();
		}
		return (int) (height * (zoom == 0 ? rowZoom : zoom) + 0.5);
	}

	@Override
	public int getViewRowHeight(int j, int id) {
		return (int) (getRowHeight(j) * Math.min(rowZoom, columnZoom)
				* getZoomPercent(id) + 0.5);
	}
	
	@Override
	public int getViewRowHeigth(int i, int j, float zoom) {
		if (zoom == 0) {
			zoom = rowZoom;
		}
		int grh = (int) (getGlobalRowHeight() * zoom + 0.5);
		// Rows after lastr use the global row height. Rows up to lastr are measured as the
		// difference of cumulative heights, which covers rows i..j.
		int lastr = getMaxDataRow(-1) - 1;
		if (lastr < i) {
			if (isRowHide() ) {
				return 0;
			}
			return (j - i + 1) * grh;
		}
		int h = 0;
		// When every row is hidden, j is not clamped, and the cumulative heights measure the whole
		// range.
		if (lastr < j && !isRowHide()) {
			h = (j - lastr) * grh;
			j = lastr;
		}
		h += getTotalViewRowHeigth(j, zoom) - getTotalViewRowHeigth(i - 1, zoom);
		return h;
	}

	@Override
	public int getViewStartColumn(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startColumn = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startColumn = state.getStartColumn();
			}
		}
		return startColumn;
	}

	/**
	 * 表格的顶部行号
	 */
	@Override
	public int getViewStartRow(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startRow = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startRow = state.getStartRow();
			}
		}
		return startRow;
	}
	
	public int getViewStartX(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startX = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startX = state.getFocusRow();
			}
		}
		return startX;
	}
	
	public int getViewStartY(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startY = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startY = state.getFocusColumn();
			}
		}
		return startY;
	}

	@Override
	public int getViewTotalColumnWidth() {
		return getViewTotalColumnWidth(parent.getActiveViewID());
	}

	@Override
	public int getViewTotalRowHeight() {
		return getViewTotalRowHeight(parent.getActiveViewID());
	}

	@Override
	public int getViewWidth(int id) {
		SheetView sv = getSheetViewModel(id);
		return sv != null ? sv.getExtentX() : 0;
	}

	@Override
	public int getViewX(int id) {
		return getSheetViewModel(id).getOriginX();
	}

	@Override
	public int getViewY(int id) {
		return getSheetViewModel(id).getOriginY();
	}

	/**
	 * 获取工作表缩放比例
	 * @return 工作表缩放比例
	 */
	@Override
	public float getZoomPercent() {
		return getZoomPercent(-1);
	}

	/**
	 * 获取工作表指定视图缩放比例
	 * @param id 视图ID
	 * @return 指定视图缩放比例
	 */
	@Override
	public float getZoomPercent(int id) {
		SheetView sv = getSheetViewModel(id);
		return sv == null ? 1 : sv.getZoomPercent();
	}

	/**
	 * 判断 (row, col) 单元格是否存在阵列公式
	 */
	@Override
	public boolean hasArrayTable(int row, int col) {
		return MultiCalculationSupport.hasArrayTable(this, row, col);
	}

	/**
	 * 判断工作表有AutoFilter
	 */
	public boolean hasAutoFilter() {
		// Function slot 5 holds the AutoFilter. With none, the result is false.
		AutoFilterFunction autoFilter = (AutoFilterFunction) getFunction(5);
		return autoFilter != null ? autoFilter.hasAfd() : false;
	}

	/**
	 * 判断当前工作表是否有循环引用
	 */
	@Override
	public boolean hasCircularFlag() {
		// computeFlag bits: 1 calculated, 2 instant function, 4 circular reference, 8 formula
		// changed.
		return (computeFlag & 4) != 0;
	}

	@Override
	public boolean hasGridline() {
		return hasGridline(-1);
	}

	@Override
	public boolean hasGridline(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? true : sv.hasGridline();
	}

	@Override
	public boolean hasGroup() {
		return GroupEditFactory.hasGroup(this.getAuxSheet());
	}

	/**
	 * 判断工作表是否有行头列头
	 */
	@Override
	public boolean hasHeader() {
		return hasHeader(-1);
	}

	/**
	 * 判断指定视图类型是否有行头列头
	 * @return true-有，false-没有
	 */
	@Override
	public boolean hasHeader(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? true : sv.hasHeader();
	}

	/**
	 * 当前工作表中是否有即时函数
	 */
	public boolean hasInstantFuntion() {
		return (computeFlag & 2) != 0;
	}

	/**
	 * 检查工作表是否有密码，0为不设置
	 */
	public boolean hasPassword() {
		Object level = getDoorsObject(201, 10);
		return level instanceof Long ? ((Long) level).intValue() != 0 : false;
	}

	/**
	 * 判断工作表中是否有报表对象
	 * @return 返回true-有报表对象，否则为false
	 */
	public boolean hasReportInfo() {
		return getDoorsObject(201, 42) != null;
	}

	/**
	 * 判断行或列是否被隐藏
	 * @param isRow 判断类型，行或者列
	 * @param row 要判断的行或者列序号，序号<0则用来判断表中是否有隐藏的行或列
	 * @return true表示指定行或列隐藏，否则没有隐藏
	 */
	@Override
	public boolean hasRowColumnHide(boolean isRow, int row) {
		// Results are cached in hasRowHidden and hasColumnHidden: 0 means not yet checked, 1 means
		// some are hidden, -1 means none. insertRows and insertColumns reset them to 0. A negative
		// row asks for the whole sheet and scans downward from the last data row or column to
		// index 0.
		if (row >= 0) {
			return isRow ? isRowHide(row) : isColumnHide(row);
		} else {
			boolean result = false;
			if (isRow) {
				if (hasRowHidden == 0) {
					int j = getMaxDataRow();
					if (isRowHide() && j <= 0xffff) {
						hasRowHidden = 1;
						return true;
					}
					hasRowHidden = -1;
					while (j-- > 0) {
						if (isRowHide(j)) {
							hasRowHidden = 1;
							break;
						}
					}
				}
				result = hasRowHidden > 0;
			} else {
				if (hasColumnHidden == 0) {
					int i = getMaxDataColumn();
					if (isColumnHide() && i <= 0x3FFF) {
						hasColumnHidden = 1;
						return true;
					}
					hasColumnHidden = -1;
					i = getMaxDataColumn();
					while (i-- > 0) {
						if (isColumnHide(i)) {
							hasColumnHidden = 1;
							break;
						}
					}
				}
				result = hasColumnHidden > 0;
			}
			return result;
		}
	}

	@Override
	public void insertColumns(int i, int count) {
		sheetData.insertColumns(i, count);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.insertColumns(this, i, count));
		}
		// Inserting changes positions, so the hidden cache, the hidden count and the cached total
		// width are all reset. A value of -1 means it will be recomputed.
		hasColumnHidden = 0;
		hiddenColumns = 0;
		totalColumnWidth = -1;
		fireEvents(128L);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow) {
		// Default flags 4 records an undo edit.
		return insertRange(row, col, count, block, isRow, 4);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow, int flags) {
		return insertRange(row, col, count, block, isRow, true, flags);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow, boolean selectRange, int flags) {

		UndoRange edit = UndoEdit.createRange(this, row, col, count, block, false);
		return insertRange(edit, isRow, selectRange, flags);
	}

	public UndoEdit2 insertRange(Vector temp, int row, boolean isRow, int flags) {
		return insertRange(temp, row, isRow, true, flags);
	}

	@Override
	public UndoEdit2 insertRange(Vector temp, int type, boolean isRow,
			boolean selectRange, int flags) {
		ECompoundEdit compundEdit = null;
		UndoEdit2 undo;
		// The undo edit is built only when flags has bit 4. Without it, the method returns null
		// and no undo is recorded.
		if ((flags & 4) != 0) {
			compundEdit = new ECompoundEdit();
		}
		int rn, i, j, k, block;
		SSAutoShapeUtil shapeModel = ((SSShapeObjectManager) this.shapeModel)
				.getAutoShapeUtil();
		shapeModel.setMode(type);
		if (compundEdit != null) {
			// SheetEdit markers with 1 and -1 bracket the inner edits inside the compound edit.
			compundEdit.addEdit(new ExtendEdit.SheetEdit(this, 1));
		}
		rn = temp.size();
		BasicRange range = null;
		for (int index = 0; index < rn; index++) {
			range = (BasicRange) temp.get(index);
			i = range.getStartRow();
			j = range.getStartColumn();
			k = range.getEndRow();
			block = range.getEndColumn();
			undo = null;
			// The range's startRow, startColumn, endRow and endColumn are passed as i, j, k and
			// block. A type outside 0..3 inserts nothing, but the shape steps below still run.
			switch (type) {
			case 0:
				undo = insertColumns(i, j, k, block, flags);
				break;
			case 1:
				undo = insertRows(i, j, k, block, isRow, flags);
				break;
			case 2:
				undo = insertToRight(i, j, k, block, flags);
				break;
			case 3:
				undo = insertToDown(i, j, k, block, selectRange, flags);
				break;
			}

			if (compundEdit != null) {
				compundEdit.addEdit(undo);
			}
			shapeModel.saveRange(range);
			undo = shapeModel.showShapesInRange(range);
			if (compundEdit != null) {
				compundEdit.addEdit(undo);
			}
		}
		if (compundEdit != null) {
			compundEdit.addEdit(new ExtendEdit.SheetEdit(this, -1));
			compundEdit.end();
		}
		return compundEdit;
	}
	
	@Override
	public void insertRangeShiftToDown(int row, int col, int rows, int cols) {
		insertRangeShiftToDown(row, col, rows, cols, true);
	}

	@Override
	public void insertRangeShiftToDown(int row, int col, int rows, int cols,
			boolean selectRange) {
		sheetData.insertRangeShiftToDown(row, col, rows, cols, selectRange);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.insertRangeShiftToDown(this, row, col, rows, cols));
		}
		fireEvents(256L);
	}

	@Override
	public void insertRangeShiftToRight(int row, int col, int block, int blocks) {
		// Converts the 0-based start and the block counts to 1-based inclusive corners. Example:
		// row 2, col 3, block 4, blocks 2 becomes (3,4) to (6,5).
		sheetData.insertRangeShiftToRight(row + 1, col + 1, row + block - 1 + 1,
				col + blocks - 1 + 1);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.insertRangeShiftToRight(this, row, col, block, blocks));
		}
		fireEvents(256L);
	}

	@Override
	public void insertRows(int row, int count) {
		sheetData.insertRows(row, count);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.insertRows(this, row, count));
		}
		hasRowHidden = 0;
		hiddenRows = 0;
		totalRowHeight = -1;
		fireEvents(64L);
	}

	@Override
	public boolean intersectMerge(int i, int j, int k, int block) {
		BasicRange range = getIntersectMerge(i, j, k, block);
		return range != null;
	}

	/**
	 * 判断工作表是否已经重算
	 */
	@Override
	public boolean isCalculated() {
		return (computeFlag & 1) != 0;
	}

	@Override
	public boolean isChartSheet() {
		return sheetType == 1;
	}

	/**
	 * 判断是否可以清除指定区域密码设置
	 * 
	 * @param name
	 *            DefinedName对象
	 * @return true可以，false不可以
	 */
	public boolean isClearPasswordEditRange(DefinedName name) {
		int i = name.getSheetID();
		// A name whose sheet ID is -1 can always be cleared. Otherwise it can be cleared only if
		// it is a key in editName.
		if (i == -1) {
			return true;
		}
		return editName == null ? false : editName.get(name) != null;
	}

	/**
	 * manModify bits: 1 rows, 2 columns.
	 */
	public boolean isColManModify() {
		return (manModify & 2) != 0;
	}

	/**
	 * 判断当前工作表中所有列是否都被隐藏
	 * @return true--全部列隐藏，false--有显示的列
	 */
	@Override
	public boolean isColumnHide() {
		return (hide & 2) != 0;
	}

	/**
	 * 判断指定列是否隐藏
	 * @param row 列号
	 * @return true--隐藏，false--没有隐藏
	 */
	@Override
	public boolean isColumnHide(int row) {
		// Valid columns are 0..16383. A column with no header follows the sheet-wide hidden flag.
		if (sheetData == null || row < 0 || row > 0x3FFF) {
			return false;
		}
		RowColumnFormat rcfc = sheetData.getColumnHeader(row);
		return rcfc != null ? rcfc.isHide() : isColumnHide();
	}

	@Override
	public boolean isColumnManualModify(int column) {
		return sheetData.isColumnManualModify(column);
	}

	@Override
	public int isContains(int row, int column) {
		// While useMergeClone is set, merge lookups use the cloned vector. With no merge manager,
		// the result is 3.
		if (useMergeClone) {
			return MergeOps.locateRange(mergeVectorCloneFC, row, column, true);
		}
		MergeRangeFunction mergeFunction = getMergeCellsManager(false);
		return mergeFunction != null ? mergeFunction.locateRange(row, column)
				: 3;
	}

	@Override
	public boolean isEmbedSheet() {
		return sheetType == 10;
	}

	public boolean isExpandChars() {
		return parent.isExpandChars();
	}

	@Override
	public boolean isFTSheet() {
		return sheetType == 20;
	}

	@Override
	public boolean isFormSheet() {
		return sheetType == 30;
	}

	@Override
	public boolean isFormulaChanged() {
		return (computeFlag & 8) != 0;
	}

	@Override
	public boolean isHide() {
		return (hide & 4) != 0;
	}

	@Override
	public boolean isInTable(int r, int c) {
		CopyRange2[] ranges = MultiCalculationSupport.getTableRanges(parent.getBookName(),
				id);
		if (ranges == null) {
			return false;
		}
		for (CopyRange2 range : ranges) {
			if (range != null) {
				int sRow = range.getStartRow();
				int eRow = range.getEndRow();
				int sCol = range.getStartColumn();
				int eCol = range.getEndColumn();
				// Type 2 tables include their first row and column. Type 1 tables exclude them
				// through the strict comparisons.
				if (range.getType() == 2
						     && r >= sRow && r <= eRow && c >= sCol
						     && c <= eCol) {
					return true;
				} else if (range.getType() == 1
						  && r > sRow && r <= eRow && c > sCol
						  && c <= eCol) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isMergeCell(int i, int j) {
		// A cell with no attribute source or no cell model is not merged.
		CellModel cd = getCell(i, j);
		DCellAttr aend = null;
		CellAttrSource cas = getLibSet();
		if (cas != null && cd != null) {
			aend = cas.getCellAttr(cd.getAttrIndex());
		}
		return aend != null ? aend.isMerge : false;
	}

	@Override
	public boolean isPageBorderDrag() {
		Object b = getDoorsObject(201, 35);
		if (b instanceof Boolean) {
			return ((Boolean) b).booleanValue();
		}
		if (b != null) {
			// A value there that is not a Boolean is removed, and false is returned.
			setDoorsObject(201, 35, null);
		}
		return false;
	}

	private boolean isPageBreak;

	@Override
	public boolean isPageBreak() {
		return isPageBreak;
	}

	@Override
	public boolean isPageBreakPreview() {
		return isPageBreakPreview(-1);
	}

	@Override
	public boolean isPageBreakPreview(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? false : sv.isPageBreakPreview();
	}

	@Override
	public boolean isProtected() {
		// The book owner is never treated as protected.
		if (parent.isOwer()) {
			return false;
		}
		Object level = getDoorsObject(201, 10);
		// Any Long at (201, 10), even 0, makes the sheet protected. hasPassword instead needs a
		// nonzero value.
		boolean b = level instanceof Long;
		if (b) {
			return true;
		}
		return isProtectedXlsx();
	}

	/**
	 * 判断工作表受保护时是否禁止指定的动作.
	 * @param i 标识该动作的种类
	 * @return true表示不能进行该动作，false反之
	 */
	public boolean isProtected(int i) {
		if (!isProtected()) {
			return false;
		}
		// If the action's bit is set in the protect options, it is allowed. Otherwise the edit
		// lock on the book decides.
		i = i & getProtectOption();
		if (i == 0) {
			return EditRangeGuard.isEditLocked(parent);
		}
		return false;
	}

	@Override
	public boolean isProtected(int i, int j, int k, int block,
			boolean selectRange) {
		if (parent.isOwer()) {
			return false;
		}
		if (RangeOps.isProtectedRange(this, i, j, k, block, 0, false, false)) {
			if (selectRange) {
				ErrorDialog.showMessage("w11392");
			}
			return true;
		}
		return false;
	}

	@Override
	public int[] isProtectedCell(int i, int j, int type) {
		return FillOperation.getProtectedCell(this, i, j, type);
	}

	public boolean isRangeEditable(int r, int c, int nr, int nc) {
		// Converts row and column counts to inclusive end indexes, so nr 1 means a single row. No
		// message is shown.
		return !isProtected(r, c, r + nr - 1, c + nc - 1, false);
	}

	/**
	 * 选中区域是否受保护
	 */
	public boolean isRangeProtect(int r, int c, int eRow, int eCol, boolean i) {
		return RangeOps.isRangeProtect(this, r, c, eRow, eCol, i);
	}

	/**
	 * 判断当前工作表中所有行是否都被隐藏
	 * @return true--全部行隐藏，false--有显示的行
	 */
	@Override
	public boolean isRowHide() {
		return (hide & 1) != 0;
	}

	/**
	 * 检查指定行是否隐藏
	 * @param row 行号
	 * @return true--隐藏，false--没有隐藏
	 */
	@Override
	public boolean isRowHide(int row) {
		// Valid rows are 0..65535. A row with no header follows the sheet-wide hidden flag.
		if (sheetData == null || row < 0 || row > 0x0000ffff) {
			return false;
		}
		RowColumnFormat rcfc = sheetData.getRowHeader(row);
		return rcfc != null ? rcfc.isHide() : isRowHide();
	}

	@Override
	public boolean isRowManModify() {
		return (manModify & 1) != 0;
	}

	@Override
	public boolean isRowManualModify(int row) {
		return sheetData.isRowManualModify(row);
	}

	@Override
	public boolean isSpreadSheet() {
		// Types 0 to 4 count as spreadsheets, including type 1, the chart sheet.
		boolean flag = sheetType == 0
				|| sheetType == 1
				|| sheetType == 2
				|| sheetType == 3
				|| sheetType == 4;
		return flag;
	}

	@Override
	public boolean isSpreadSheetApp() {
		// Valid only for IDs 1 to 65536.
		return id > 0 && id <= 65536; 
	}
}
