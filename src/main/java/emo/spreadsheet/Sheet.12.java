package emo.spreadsheet;


import app.selection2.RegionSelection;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.RangeOps;
import java.util.Vector;

/**
 * Worksheet model whose sheet-level settings (global sizes, hide flags, page breaks) are written
 * through to auxSheet, and whose setters return undo edits only when the action carries the 4 bit.
 */
public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject,
		Worksheet {

	/**
	 * Upper bound for any single column width; larger requests are clamped, not rejected.
	 */
	private static int MAX_COL_WIDTH = Units.convert(1530.0F);

	public CellTable sheetData;
	private DoorsSheet auxSheet;

	private byte computeFlag;
	private int globalRowHeight = -1, globalColumnWidth = -1;
	public int totalRowHeight = -1, totalColumnWidth = -1;
	private float columnZoom = 1;

	public SpreadsheetBook parent;

	private Vector hPageBreak, hInsertBreak; // 水平分页线
	private RegionSelection[] formulaTrace;

	private byte manModify, hide; // 是否人为调节过行列高

	@Override
	public UndoEdit2 setColumnWidth(int column, int width, boolean managed, int action) {
		// Clamping happens before the no-op check, so an oversized request on a column already at
		// the cap returns null.
		if (width > MAX_COL_WIDTH)
			width = MAX_COL_WIDTH;

		int oldValue = getColumnWidth(column, true);
		// An unchanged width fires no event and returns no undo edit.
		if(oldValue == width){
			return null;
		}
		boolean preManModify = isColumnManualModify(column);
		sheetData.setColumnWidth(column, width, managed, action);
		// -1 marks the cached total width stale so it is recomputed on next use.
		totalColumnWidth = -1;
		fireEvents(8L);
		// bit 4 of action requests an undo record
		if ((action & 4) != 0) {
			// The column index is stored as -column - 1, so column 0 becomes -1 and the value is
			// never zero or positive.
			return new ExtendEdit.HeaderChangeEdit(this, -column - 1, false, oldValue,
					preManModify, false);
		}
		return null;
	}

	@Override
	public UndoEdit2 setColumnWidth(Vector vector, int width, boolean managed, int action) {
		ECompoundEdit ece = null;
		if ((action & 4) != 0)
			ece = new ECompoundEdit();
		for (int index = vector.size() - 1; index >= 0; index--) {
			BasicRange range = (BasicRange) vector.get(index);
			// A full-width range (columns 0 to 16383) changes the default width and then every
			// column below getMaxColumn(); the break then skips any ranges not yet visited.
			if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
				UndoEdit2 defaultEdit = setDefaultColumnWidth(width);
				if (ece != null)
					ece.addEdit(defaultEdit);
				for (int column = getMaxColumn() - 1; column >= 0; column--) {
					UndoEdit2 ee = setColumnWidth(column, width, managed, action);
					if (ece != null)
						ece.addEdit(ee);
				}
				break;
			}
			for (int column = range.getEndColumn(); column >= range.getStartColumn(); column--) {
				UndoEdit2 ee = setColumnWidth(column, width, managed, action);
				if (ece != null)
					ece.addEdit(ee);
			}
		}
		// Links are dropped only after all widths are applied, once for the whole selection.
		PasteLinkHelper.unlinkRanges(vector, this);
		if (ece != null)
			ece.end();
		fireEvents(8L);
		return ece;
	}


	@Override
	public void setColumnZoom(float zoom) {
		columnZoom = zoom;
		// Attribute ids 201 to 250 go to auxSheet as units, so the zoom is persisted as well as
		// cached.
		setDoorsObject(202, 17, zoom);
	}

	@Override
	public UndoEdit2 setDefaultColumnWidth() {
		ECompoundEdit ece = new ECompoundEdit();
		Vector<BasicRange> ranges = getSelectVector();
		for (int k = ranges.size() - 1; k >= 0; k--) {
			BasicRange range = ranges.elementAt(k);
			// Selecting every column also clears the sheet-level column hide flag, with its undo
			// recorded first.
			if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
				if (isColumnHide()) {
					ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
					setColumnHide(false);
				}
			}
			for (int j = range.getEndColumn(); j >= range.getStartColumn(); j--) {
				int columnWidth = getColumnWidth(j, true);
				// Only columns that differ from the global width get an edit, so an already
				// default sheet yields an empty compound edit.
				if (columnWidth != getGlobalColumnWidth()) {
					ece.addEdit(setColumnWidth(j, getGlobalColumnWidth(), true));
				}
			}
		}
		PasteLinkHelper.unlinkRanges(ranges, this);
		ece.end();
		return ece;
	}

	@Override
	public UndoEdit2 setDefaultColumnWidth(int width) {
		if (width != getGlobalColumnWidth()) {
			ECompoundEdit ece = new ECompoundEdit();
			// The raw field is captured, which may be -1, while the comparison above uses the
			// getter.
			int preValue = globalColumnWidth;
			setGlobalColumnWidth(width);
			UndoEdit.GlobalEdit undoGE = new UndoEdit.GlobalEdit(this, preValue,
					manModify, false);
			ece.addEdit(undoGE);
			ece.end();
			return ece;
		}
		return null;
	}

	@Override
	public UndoEdit2 setDefaultRowHeight() {
		ECompoundEdit ece = new ECompoundEdit();
		Vector<BasicRange> vector = getSelectVector();
		for (int k = vector.size() - 1; k >= 0; k--) {
			BasicRange range = vector.elementAt(k);
			// Rows 0 to 65535 is the whole-row selection, which also clears the sheet-level row
			// hide flag.
			if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
				if (isRowHide()) {
					ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, true));
					setRowHide(false);
				}
			}
			for (int i = range.getEndRow(); i >= range.getStartRow(); i--) {
				// Rows without a header already use the global height and are left alone.
				if (sheetData.getRowHeader(i) != null) {
					ece.addEdit(setRowHeight(i, getGlobalRowHeight(), true));
				}
			}
		}
		PasteLinkHelper.unlinkIntersecting(vector, this);
		ece.end();
		return ece;
	}

	public void setDisplayFormulas(boolean flag) {
		setDisplayFormulas(flag, -1);
	}

	@Override
	public void setDisplayFormulas(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setPrintMode(flag);
		}
	}

	@Override
	public void setDisplayZero(boolean displayZero, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setAutoFitEnabled(displayZero);
		}
	}

	@Override
	public void setDoorsObject(int attrId, int key, float value) {
		setDoorsObject(attrId, key, Float.valueOf(value));
	}

	@Override
	public void setDoorsObject(int attrId, int key, int value) {
		setDoorsObject(attrId, key, ColorUtil.valueOf(value));
	}

	@Override
	public void setDoorsObject(int attrId, int key, Object value) {
		setDoorsObject(attrId, key, value, 1);
	}

	@Override
	public void setDoorsObject(int attrId, int key, Object value, int action) {
		// Ids 201 to 250 are sheet units, ids above 250 are row objects, and ids of 200 or less
		// are ignored.
		if (attrId >= 201 && attrId <= 250) {
			auxSheet.setDoorsUnit(attrId, key, value, action);
		} else if (attrId > 250) {
			auxSheet.modifyRowObjectOneValue(attrId, key, value);
		}
	}

	@Override
	public void setDoorsObject(int attrId, int key, boolean value) {
		setDoorsObject(attrId, key, Boolean.valueOf(value));
	}

	@Override
	public int setDoorsRowObject(Object[] value) {
		return auxSheet.setSingleRowObject(value);
	}

	@Override
	public void setDoorsUnit(int row, int column, Object value) {
		setDoorsUnit(row, column, value, 0);
	}

	@Override
	public void setDoorsUnit(int row, int column, Object value, int flag) {
		CellModel cell = (CellModel) value;
		// 0x400 is always added to the caller's flag for writes arriving through this interface.
		setCell(row, column, cell, flag | 0x400);
	}

	@Override
	public void setEditRange(DefinedName[] names) {
		// An existing function 0 is reused and must be an EditRangeGuard or the cast fails.
		FunctionHandler active = getFunction(0);
		EditRangeGuard guard =
				active == null ? new EditRangeGuard(this) : (EditRangeGuard) active;
		guard.setEditRanges(names);
	}

	public void setExpandChars(boolean b) {
		parent.setExpandChars(b);
	}

	@Override
	public void setExtAttrIndex(int row, int column, int type, int attrIndex) {
		setExtAttrIndex(row, column, type, attrIndex, 0);
	}

	@Override
	public void setExtAttrIndex(int row, int column, int type, int attrIndex, int action) {
		CellModel cell = getCell(row, column);
		// An empty cell gets a fresh ExtendedCell so the attribute has somewhere to live; the
		// result of setExtAttrValue replaces the cell.
		if (cell == null)
			cell = new ExtendedCell(null, -1);
		cell = cell.setExtAttrValue(type, attrIndex);
		setCell(row, column, cell, action | 0x400);
		refreshCommentData(type);
	}

	@Override
	public UndoEdit2 setFormatColumnWidth(int width) {
		// 261 includes the 4 bit, so this overload always records undo.
		return setFormatColumnWidth(width, 261);
	}

	public UndoEdit2 setFormatColumnWidth(int width, int action) {
		ECompoundEdit ece = null;
		if ((action & 4) != 0)
			ece = new ECompoundEdit();
		Vector<BasicRange> vector = getSelectVector();
		for (int m = 0, size = vector.size(); m < size; m++) {
			BasicRange range = vector.elementAt(m);
			int startC = range.getStartColumn();
			int rowCount = range.getRowCount(), columnCount = range.getColumnCount();
			// The same classification codes are used in setFormatRowHeight, where 10 and 30 swap
			// roles.
			int index = CellAttrUtils.getBorderIndex(rowCount, columnCount);
			switch (index) {
			case 10:
				for (int i = startC; i < startC + columnCount; i++) {
					UndoEdit2 undoForHide = null, undoForColumnWidth = null;
					// A width of 0 hides the column instead of storing a zero width.
					if (width == 0) {
						undoForHide = setColumnHide(i, true);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						// Unhiding is recorded before the width edit so undo restores width first,
						// then hides again.
						if (isColumnHide(i)) {
							undoForHide = setColumnHide(i, false);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForColumnWidth = setColumnWidth(i, width, false, action);
						if (ece != null) {
							ece.addEdit(undoForColumnWidth);
						}
					}
				}
				break;
			case 20:
				for (int i = startC; i < startC + columnCount; i++) {
					UndoEdit2 undoForHide = null, undoForColumnWidth = null;
					if (width == 0) {
						undoForHide = setColumnHide(i, true, action);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						if (isColumnHide(i)) {
							undoForHide = setColumnHide(i, false);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForColumnWidth = setColumnWidth(i, width, true, action);
						if (ece != null) {
							ece.addEdit(undoForColumnWidth);
						}
					}
				}
				break;
			case 40: {
				UndoEdit2 undoForHide = null, undoForColumnWidth = null;
				if (width == 0) {
					undoForHide = setColumnHide(startC, true, action);
					if (ece != null)
						ece.addEdit(undoForHide);
				} else {
					if (isColumnHide(startC)) {
						undoForHide = setColumnHide(startC, false, action);
						if (ece != null) {
							ece.addEdit(undoForHide);
						}
					}
					undoForColumnWidth = setColumnWidth(startC, width, true, action);
					if (ece != null) {
						ece.addEdit(undoForColumnWidth);
					}
				}
				break;
			}
			case 30:
			case 50:
				// A positive width becomes the new global width and is pushed to every column that
				// has a header; a width of 0 only sets the sheet-level hide flag.
				if (width > 0) {
					if (isColumnHide()) {
						if (ece != null)
							ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
						setColumnHide(false);
					}
					if (ece != null)
						ece.addEdit(new UndoEdit.GlobalEdit(this, globalColumnWidth,
								manModify, false));
					// The GlobalEdit above has already captured manModify, so it must be set after
					// the edit is created.
					setColumnManModify(true);
					setGlobalColumnWidth(width);
					for (int column = 0; column < sheetData.getColumnCount(); column++) {
						if (sheetData.getColumnHeader(column) != null) {
							if (isColumnHide(column)) {
								UndoEdit2 undoForHide = setColumnHide(column, false);
								if (ece != null)
									ece.addEdit(undoForHide);
							}
							UndoEdit2 undoEdit = setColumnWidth(column, width, true,
									action);
							if (ece != null)
								ece.addEdit(undoEdit);
						}
					}
				} else {
					if (ece != null) {
						ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
					}
					setColumnHide(true);
				}
				break;
			default:
				break;
			}
		}
		PasteLinkHelper.unlinkRanges(vector, this);
		if (ece != null)
			ece.end();
		fireEvents(8L);
		return ece;
	}

	@Override
	public UndoEdit2 setFormatRowHeight(int height, int action) {
		ECompoundEdit ece = null;
		// The book's reset flag is off for the whole operation and restored in finally even if a
		// step throws.
		boolean b = parent.getResetFlag();
		parent.resetFlag(false);
		try {
			if ((action & 4) != 0)
				ece = new ECompoundEdit();
			Vector<BasicRange> vector = getSelectVector();
			for (int m = 0, size = vector.size(); m < size; m++) {
				BasicRange range = vector.elementAt(m);
				int startR = range.getStartRow();
				int rowCount = range.getRowCount(), columnCount = range.getColumnCount();
				int index = CellAttrUtils.getBorderIndex(rowCount, columnCount);
				switch (index) {
				case 20:
					for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
						UndoEdit2 undoForHide = null, undoForRowHeight = null;
						if (height == 0) {
							undoForHide = setRowHide(i, true, action);
							if (ece != null)
								ece.addEdit(undoForHide);
						} else {
							if (isRowHide(i)) {
								undoForHide = setRowHide(i, false, action);
								if (ece != null) {
									ece.addEdit(undoForHide);
								}
							}
							undoForRowHeight = setRowHeight(i, height, true, action);
							if (ece != null) {
								ece.addEdit(undoForRowHeight);
							}
						}
					}
					break;
				case 30:
					// Rows already hidden are skipped so no duplicate hide edits are recorded.
					if (height == 0) {
						for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
							if (isRowHide(i)) {
								continue;
							}
							UndoEdit2 undoForHide = setRowHide(i, true, action);
							if (ece != null)
								ece.addEdit(undoForHide);
						}
					} else {
						for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
							// Rows reported hidden by RangeOps keep their height and visibility.
							if(RangeOps.isRowHidden(this,i)){
								continue;
							}
							UndoEdit2 undoForHide = null, undoForRowHeight = null;
							if (isRowHide(i)) {
								undoForHide = setRowHide(i, false, action);
								if (ece != null) {
									ece.addEdit(undoForHide);
								}
							}
							undoForRowHeight = setRowHeight(i, height, true);
							if (ece != null) {
								ece.addEdit(undoForRowHeight);
							}
						}
					}
					break;
				case 40: {
					UndoEdit2 undoForHide = null, undoForRowHeight = null;
					if (height == 0) {
						undoForHide = setRowHide(startR, true, action);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						if (isRowHide(startR)) {
							undoForHide = setRowHide(startR, false, action);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForRowHeight = setRowHeight(startR, height, true, action);
						if (ece != null) {
							ece.addEdit(undoForRowHeight);
						}
					}
					break;
				}
				case 10:
				case 50:
					if (height > 0) {
						if (isRowHide()) {
							if (ece != null)
								ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide,
										true));
							setRowHide(false);
						}
						if (ece != null)
							ece.addEdit(new UndoEdit.GlobalEdit(this, globalRowHeight,
									manModify, true));
						setRowManModify(true);
						setGlobalRowHeight(height);
						// The row count is read once, before any rows are touched.
						int maxRow = sheetData.getMaxRow();
						for (int row = 0; row < maxRow; row++) {
							if (sheetData.getRowHeader(row) != null) {
								if (isRowHide(row)) {
									UndoEdit2 undoForHide = setRowHide(row, false);
									if (ece != null) {
										ece.addEdit(undoForHide);
									}
								}
								UndoEdit2 undoEdit = setRowHeight(row, height, true,
										action);
								if (ece != null)
									ece.addEdit(undoEdit);
							}
						}
					} else {
						if (ece != null) {
							ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, true));
						}
						setRowHide(true);
					}
					break;
				default:
					break;
				}
			}
			PasteLinkHelper.unlinkIntersecting(vector, this);
			// Row changes fire event 4; column changes fire event 8.
			fireEvents(4L);
			if (ece != null)
				ece.end();
		} finally {
			parent.resetFlag(b);
		}
		return ece;
	}

	@Override
	public void setFormulaChanged(boolean changed) {
		// Bit 8 of computeFlag holds the formula-changed state; other bits are preserved.
		computeFlag = (byte) (changed ? computeFlag | 8 : computeFlag & ~8);
	}

	public void setFormulaTrace(RegionSelection[] trace) {
		formulaTrace = trace;
		parent.fireChangeAuditing();
	}

	public UndoEdit2 setGlobalColumnWidth(int width, int action) {

		if (globalColumnWidth == width) {
			return null;
		}
		UndoEdit.GlobalEdit ge = null;
		if ((action & 4) != 0) {
			ge = new UndoEdit.GlobalEdit(this, globalColumnWidth, manModify, false);
		}
		globalColumnWidth = width;
		// -1 means no global width and is persisted as null; any other value is stored divided by
		// Units.PIXCOEF.
		if (width == -1)
			setDoorsObject(201, 7, null);
		else
			setDoorsObject(201, 7, width
					/ Units.PIXCOEF);
		// globalColumnWidth 的改变会导致 totalColumnWidth 改变
		totalColumnWidth = -1;
		fireEvents(8L);
		return ge;
	}

	@Override
	public void setGlobalColumnWidth(int width) {
		setGlobalColumnWidth(width, 0);
	}

	@Override
	public UndoEdit2 setGlobalRowHeight(int height, int action) {
		if (globalRowHeight == height) {
			return null;
		}
		UndoEdit.GlobalEdit ge = null;
		if ((action & 4) != 0) {
			ge = new UndoEdit.GlobalEdit(this, globalRowHeight, manModify, true);
		}
		globalRowHeight = height;
		if (height == -1)
			setDoorsObject(201, 6, null);
		else
			setDoorsObject(201, 6, height
					/ Units.PIXCOEF);
		// globalRowHeight 的改变会导致 totalRowHeight 改变
		totalRowHeight = -1;
		// Row heights have a cache in sheetData that must be cleared when the global height
		// changes.
		sheetData.clearCache();
		fireEvents(4L);
		return ge;
	}

	@Override
	public void setGlobalRowHeight(int height) {
		setGlobalRowHeight(height, 0);
	}

	@Override
	public void setGlobalRowHeightForFC(int height) {
		// Only the field is set: nothing is persisted, the total height is not invalidated and no
		// event fires.
		globalRowHeight = height;
	}

	@Override
	public void setGridlineColor(Color color) {
		setGridlineColor(color, -1);
	}

	@Override
	public void setGridlineColor(Color color, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setGridlineColor(color);
		}
	}

	@Override
	public void setGridlineFlag(boolean flag) {
		setGridlineFlag(flag, -1);
	}

	@Override
	public void setGridlineFlag(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setGridlineVisible(flag);
			// The book is marked dirty only when a view model was found.
			parent.mustSave();
		}
	}

	@Override
	public void setHInsertBreak(Vector vector) {
		hInsertBreak = vector;
		// The vector is kept as given and also persisted as an int array under key 32; page breaks
		// use key 30.
		setDoorsObject(201, 32,
				RangeOps.toIntArray(vector));
	}

	@Override
	public void setHPageBreak(Vector vector) {
		hPageBreak = vector;
		setDoorsObject(201, 30,
				RangeOps.toIntArray(vector));
	}

	@Override
	public void setHeaderFlag(boolean flag) {
		setHeaderFlag(flag, -1);
	}

	public void setHeaderFlag(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setHeaderVisible(flag);
			parent.mustSave();
		}
	}

}
