/*
 * Writes one value, either a constant or a formula, plus an optional cell attribute into
 * rectangular ranges of every selected worksheet, and builds the undo edits and change-tracking
 * records for it. pasteToSelection is the entry point: it first checks every range on every
 * selected sheet, then calls pasteRange once per sheet and range. pasteRange resets the static
 * TrackOperate counters, calls fillRange and wraps the tracking count in an edit. fillRange does
 * the cell writes, skipping merged cells, offsetting or sharing formulas, then triggers
 * recalculation and auto-fit. The book's reset flag is switched off for the whole paste and
 * restored afterwards.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;
import doc.model.api.Element2;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.commonkit.CellFactory;
import emo.commonkit.SSUndoManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.SharedData;
import emo.ss.model.data.TrackObject;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.ss1.data.Formula;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;

import java.util.Vector;

public class RangePasteOperations {
	/**
	 * 判断操作区域内的单元格数量与系数的乘积是否小于上限
	 * 
	 * @param enableLimit
	 *            为 true 时使用较小的上限
	 * @return 是否小于上限
	 */
	public static boolean isWithinSizeLimit(int flag, Vector<BasicRange> selection, boolean enableLimit) {
		final int size = selection.size();
		long cells = 0;
		for (int i = size - 1; i >= 0; i--) {
			BasicRange range = selection.get(i);
			cells += (long) range.getRowCount() * range.getColumnCount();
		}
		// Cells are summed as a long across all ranges, then scaled by flag. For example, ranges
		// of 10x10 and 5x4 give 120 cells; with flag 50 that is 6000, which is under the 10000
		// limit. Without enableLimit the bound is 2560*512 = 1310720.
		return cells * flag < (enableLimit ? 10000 : 2560 * 512);
	}

	/**
	 * Adds one RangeContentEdit per range to out and returns out itself. A null out returns null,
	 * and a null selection adds nothing.
	 */
	private static UndoEdit2 addRangeContentEdits(Worksheet sheet, Vector<BasicRange> selection, ECompoundEdit out) {
		if (out == null) {
			return null;
		}
		final int size = (selection != null) ? selection.size() : 0;
		for (int i = 0; i < size; i++) {
			BasicRange range = selection.get(i);
			final int sRow = range.getStartRow();
			final int sCol = range.getStartColumn();
			final int eRow = range.getEndRow();
			final int eCol = range.getEndColumn();
			out.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(sheet, sRow, sCol, eRow, eCol));
		}
		return out;
	}

	public static UndoEdit2 pasteRange(SpreadsheetBook book, Worksheet sheet, Object value, DCellAttr attr, int startRow,
			int startCol, int endRow, int endCol, int srcRow, int srcCol) {
		return pasteRangeWithUndo(book, sheet, value, attr, startRow, startCol, endRow, endCol, srcRow, srcCol, false);
	}

	public static UndoEdit2 pasteRangeWithUndo(SpreadsheetBook book, Worksheet sheet, Object value, DCellAttr attr,
			int startRow, int startCol, int endRow, int endCol, int srcRow, int srcCol, boolean undoFlag) {
		ECompoundEdit edit = new ECompoundEdit();

		// trackCount is read after fillRange to build the MultiTrackEdit, so it is zeroed first;
		// fillRange stops recording tracked changes once warnedTooMany is set. Zeroing it again
		// afterwards lets the next range start from zero.
		TrackOperate.trackCount = 0;
		TrackOperate.warnedTooMany = false;
		// autoFit is true here, so fillRange returns its own compound edit rather than null.
		edit.addEdit(fillRange(book, sheet, value, attr, startRow, startCol, endRow, endCol, srcRow, srcCol, true, undoFlag));
		edit.addEdit(new TrackOperate.MultiTrackEdit(book, TrackOperate.trackCount));
		// The counts are inclusive: rows 2 to 5 give 4 rows.
		PasteLinkHelper.updateLinksInRange(startRow, startCol, // 起始行索引、起始列索引
				(endRow - startRow + 1),
				(endCol - startCol + 1),
				sheet);
		edit.end();
		TrackOperate.trackCount = 0;

		return edit;
	}

	/**
	 * 判断选择区域中是否存在不可覆盖内容，并将内容写入所有选中工作表的选择区域
	 * 
	 * @return boolean 校验值
	 */
	public static boolean pasteToSelection(SpreadsheetBook mode, int formulaOnly, int attributeOnly,

			Object value, DCellAttr attr, String depict, ECompoundEdit edit) {
		// val may later be replaced by the evaluated result when value is a Formula.
		Object val = value;
		// The flag is restored in the finally block, so every early return also puts it back.
		boolean saveFlag = mode.getResetFlag();
		mode.resetFlag(false);
		try {
			if (attr != null) {
				attr.setCtrlFlag((byte) 4);

			}

			ECompoundEdit compound;

			if (edit == null) {
				compound = new ECompoundEdit();
			} else {
				compound = edit;
			}

			Worksheet currentSheet = mode.getSheet();

			Vector<Integer> idArray = mode.getSelectSheetID();

			Vector<BasicRange> selection = mode.getSelectVector();
			int size = selection.size();
			// The key is the attribute's key string followed by formulaOnly and attributeOnly,
			// each appended as a single char.
			String formula = new StringBuffer().append(AttrUtil.toKeyString(mode.getLibSet().getAttrIndex(attr)))
					.append((char) formulaOnly).append((char) attributeOnly).toString();

			int sheetCount = idArray.size();
			Worksheet selectedSheet;
			// First pass, which only validates and so runs before any cell changes. Chart sheets
			// are skipped here and in the write pass.
			for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
				selectedSheet = mode.getSheet(idArray.get(sheetIndex));

				if (selectedSheet.getSheetChartFlag()) {
					continue;
				}
				if (value instanceof SheetFormula) {
					((SheetFormula) value).getTokenArray();

				} else if (value instanceof SheetFormula[]) {
					((SheetFormula[]) value)[sheetIndex].getTokenArray();
				}

				for (int x = selection.size() - 1; x >= 0; --x) {
					BasicRange xx = selection.get(x);
					CopyRange cr = new CopyRange(mode, selectedSheet,
							xx.getStartRow(), xx.getStartColumn(),
							xx.getEndRow(), xx.getEndColumn());
					// Any result other than "CORRECT" ends and undoes the compound, including
					// edits a caller passed in. It then shows the error key and returns true.
					String r = cr.pastable((byte) -1);
					if (r != "CORRECT") {
						compound.end();
						compound.undo();
						AwManager.showErrorKey(r);
						return true;
					}
				}
				// formulaOnly and attributeOnly are used as a row and column here, and are also
				// passed to pasteRange as the source cell. A formula of type 2 there stops the
				// paste with w10203 and false.
				if (RangeOps.isSharingActive(mode)) {
					Object cv = selectedSheet.getCellValue(formulaOnly,
							attributeOnly);
					if (cv instanceof SheetFormula)
						if (((SheetFormula) cv).getFormulaType() == 2) {
							AwManager.showErrorKey("w10203");
							return false;
						}
				}
			}

			BasicRange[] sItm = new BasicRange[selection.size()];
			selection.toArray(sItm);
			// Both this memory check and canOperate (a non-null result means refused) return false
			// before anything is written.
			if (!SheetUtils.hasEnoughMemoryForArray(idArray.size(), sItm, true)) {
				return false;
			}

			Worksheet[] sheet = mode.getSelectSheets();
			if (mode.canOperate(sheet, sItm, 20, 0) != null) {
				return false;
			}

			// The calculation undo edit goes in first. fireFunChanged is then called with true
			// before the writes and with false after them, both times on the same compound.
			compound.addEdit(MultiCalculationSupport.createUndoOfType(mode, 0));
			mode.fireFunChanged(sheet, sItm, value, 20, true, compound);
			Worksheet sheets;
			int rowStart, colStart, rowEnd, colEnd; // 起始行索引、起始列索引、结束行索引、结束列索引
			UndoEdit2 copyHelperEdit;
			// sheetCount is reused as a descending index. A SheetFormula[] value is indexed by it
			// in the same way as in the validation pass, so the array order must follow
			// getSelectSheetID.
			for (sheetCount = idArray.size() - 1; sheetCount >= 0; sheetCount--) {
				sheets = mode.getSheet(idArray.get(sheetCount));
				if (!sheets.getSheetChartFlag()) {

					// Content snapshots of each range are added before pasteRange changes the
					// cells, so undo can restore them.
					addRangeContentEdits(sheets, selection, compound);

					for (int r = 0; r < size; r++) { // 遍历所有选择区域
						BasicRange xx = selection.get(r); // 获取区域
						rowStart = xx.getStartRow(); // 获取起始行索引、起始列索引、结束行索引、结束列索引

						colStart = xx.getStartColumn();
						rowEnd = xx.getEndRow();
						colEnd = xx.getEndColumn();
						Object ar = val;
						if (val instanceof SheetFormula[]) { // 值为按工作表区分的公式数组
							ar = ((SheetFormula[]) val)[sheetCount];
						}
						copyHelperEdit = pasteRange(mode, sheets, ar, attr, rowStart, colStart, // 更新单元格值、格式属性
								rowEnd, colEnd, formulaOnly, attributeOnly);
						compound.addEdit(copyHelperEdit);
					}
				}
			}
			mode.fireFunChanged(mode.getSelectSheets(), sItm, null,
					20, false, compound);
			// The compound is closed before it is handed to the undo manager.
			compound.end();

			if (value instanceof Formula) {
				val = FormulaCalculator.evaluateCellValue((Formula) value, currentSheet, formulaOnly, attributeOnly);
			}
			if (val instanceof Element2) {
				SheetUtils.getPlainText((Element2) val);
			}

			UndoHelper.recordEdit(compound, mode, SSUndoManager.getUndoRedoText(depict, selection, 0));
			CopyHelper2.clearCopyState();

			// A non-zero quick function type triggers recalculation over the selection on the
			// active sheet.
			if (mode.getSsMainControl().getQuickFunctionType() != 0) {
				mode.getSsMainControl().calculateRange(selection, currentSheet);
			}
		} finally {
			mode.resetFlag(saveFlag);
		}

		return true;
	}

	/**
	 * 粘贴内容到一个作用域
	 * 
	 * @param value
	 *            写入的值
	 * @return 已编辑过的单元格的撤销信息，autoFit 为 false 时为 null
	 */
	public static UndoEdit2 fillRange(SpreadsheetBook book, Worksheet sheet, Object value, DCellAttr attr, int startRow,
			int startCol, int endRow, int endCol, int srcRow, int srcCol, boolean autoFit, boolean undoFlag) {
		boolean isFormula = (value instanceof SheetFormula);
		boolean isSharingActive = RangeOps.isSharingActive(book);

		Object[][] oldValues = null;

		// With sharing active, old formula values are saved in oldValues to be paired with the new
		// values after the write. Constants are tracked right away with value as the new content.
		// A returned id of 0 or more is stored on the cell.
		if (isSharingActive) {
			if (isFormula) {
				oldValues = new Object[endRow - startRow + 1][endCol - startCol + 1];
			}
			for (int r = endRow; r >= startRow; --r) {
				for (int c = endCol; c >= startCol; --c) {
					if (isFormula) {
						oldValues[r - startRow][c - startCol] = sheet.getCellValue(r, c);
					} else if (!TrackOperate.warnedTooMany) {
						int id = TrackOperate.recordValueChange(book, new TrackObject(
								HistoryLabels.cellChange, sheet.getID(),
								sheet.getCellValue(r, c), value, r, c, book));
						if (id >= 0) {
							sheet.setExtAttrIndex(r, c, 16249, id);
						}
					}
				}
			}
		}

		final int rangeType = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);

		// For a 3x2 range this gives 6 cells. That is more than 5, so a formula is turned into one
		// SharedData instead of being offset cell by cell.
		final int rowCnt = (startRow == endRow) ? 1 : (endRow - startRow + 1);
		final int colCnt = (startCol == endCol) ? 1 : (endCol - startCol + 1);
		SharedData shared = null;
		if (rowCnt * colCnt > 5 && isFormula) {
			// The clone takes the sheet's calculated state and gets an index from the sheet, and
			// the shared formula is recalculated at the top-left cell.
			SheetFormula formula = (SheetFormula) (((DoorsAttribute) value).clone());
			formula.setRecalculated(sheet.isCalculated());
			shared = new SharedData(sheet, srcRow, srcCol,
					startRow, startCol, endRow, endCol, formula);
			shared.setIndex(sheet.getSharedFormulaIndex(shared));
			DepUtil.recalcFormulaAt((Sheet) sheet, startRow, startCol, shared, true);
		}

		// Constants are written cell by cell only up to the sheet's max row and column for the
		// range. For example, rows 0 to 65535 with max row 99 give 99. Formulas always cover the
		// full range.
		int cellLastRow = isFormula ? endRow
				: Math.min(sheet.getMaxRow(startCol, endCol), endRow);
		int cellLastCol = isFormula ? endCol : Math.min(sheet.getMaxColumn(startRow, endRow), endCol);

		// When endRow is 65535 and any column in the range has a merge attribute, the row bound
		// goes back to endRow.
		if (endRow == 65536 - 1) {
			for (int index = endCol; index >= startCol; index--) {
				DCellAttr x = sheet.getColAttribute(index);
				if (x != null && x.isMerge) {
					cellLastRow = endRow;
					break;
				}
			}
		}
		if (endCol == 16384 - 1) {
			cellLastCol = 16384 - 1;
		}

		// Rows above this hint, up to endRow, get the one shared cell in the block below. For
		// example, with startRow 0, endRow 1000 and cellLastRow 99, rows 100 to 1000 share one
		// cell and rows 99 down to 0 are written one by one.
		int recalcStartHint = Math.max(startRow, cellLastRow);
		int recalcEndHint = Math.max(startCol, cellLastCol);

		if (attr != null) {
			CellAttrUtil.applyRangeAttrWithFit(book, sheet, startRow, startCol, endRow, endCol, attr,
					3072);
		}

		if (!isFormula) {
			// 超出已用行的单元格共用同一个单元格对象
			CellModel value1 = null;
			// A single CellModel is built lazily, from the cell at endRow/endCol or from the
			// factory, and set into each visible cell. Hidden rows are skipped.
			for (int r = endRow; r > recalcStartHint; --r) {
				if (RangeOps.isRowHidden(sheet, r)) {
					continue;
				}
				for (int c = endCol; c >= startCol; --c) {
					if (value1 == null) {
						CellModel cell = sheet.getCell(endRow, endCol);
						if (cell != null)
							value1 = cell.setCellValue(value);
						else {
							value1 = CellFactory.createCell(value);
						}
					}
					sheet.setCell(r, c, value1,
							1026);
				}
			}
		}

		Vector<BasicRange> tempRangeVector = null;
		// check if contains merged cell area
		Vector<BasicRange> mergeRanges = sheet.getMergeVector();
		int index, sub;
		// Only merged ranges that overlap rows startRow to the hint and columns startCol to endCol
		// are kept. The capacity is size*4/3+1.
		if (mergeRanges != null) {
			index = mergeRanges.size();
			tempRangeVector = new Vector<BasicRange>(index * 4
					/ 3 + 1);

			for (sub = 0; sub < index; sub++) {
				BasicRange range = mergeRanges.get(sub);
				if (range.getStartRow() > recalcStartHint
						|| range.getEndRow() < startRow
						|| range.getStartColumn() > endCol
						|| range.getEndColumn() < startCol) // không giao nhau
					continue;
				tempRangeVector.add(range);
			}
			mergeRanges = tempRangeVector;
		}

		SheetFormula srcFormula = shared != null ? shared
				.getSharedFormula() : null;

		// Rows run downward, so a merge whose start row is below r can never match again and is
		// dropped. Cells inside a merge are skipped unless they are its top-left cell.
		for (int r = recalcStartHint; r >= startRow; --r) {
			if (RangeOps.isRowHidden(sheet, r)) {
				continue;
			}
			for (int c = endCol; c >= startCol; --c) {
				Object v = value;

				if (mergeRanges != null) {
					boolean isReject = false;
					for (sub = mergeRanges.size() - 1; sub >= 0; sub--) {
						BasicRange range = mergeRanges
								.get(sub);
						if (range.getStartRow() > r) {
							mergeRanges.remove(sub);
							continue;
						}
						if (range.contains(r, c)
								&& !(r == range.getStartRow() && c == range
										.getStartColumn())) {
							isReject = true;
							break;
						}
					}
					if (isReject) {
						continue;
					}
				}

				// Without sharing, each cell gets the formula offset from the source. For example,
				// source (2,1) and cell (5,3) shift it by 3 rows and 2 columns.
				if (isFormula) {
					v = shared != null ? srcFormula.clone() : ((SheetFormula) FormulaUtil
							.offsetFormula(book, book, (SheetFormula) value, sheet,
									null, srcRow, srcCol, r - srcRow,
									c - srcCol, false));
				}

				replaceCellValue(sheet, r, c, v,
						1026);
			}
		}

		// Formula changes are tracked only after the write, pairing the saved old value with the
		// cell's new value.
		if (RangeOps.isSharingActive(book) && isFormula) {
			for (int r = endRow; r >= startRow; --r) {
				for (int c = endCol; c >= startCol; --c) {
					if (!TrackOperate.warnedTooMany) {
						int id = TrackOperate.recordValueChange(book, new TrackObject(
								HistoryLabels.cellChange, sheet.getID(),
								oldValues[r - startRow][c - startCol],
								sheet.getCellValue(r, c), r, c, book));
						if (id >= 0) {
							sheet.setExtAttrIndex(r, c, 16249, id);
						}
					}
				}
			}

		}

		Recalculator.onRangeChangedFlag(
				book, sheet, startRow, startCol, endRow, endCol, isFormula);

		// Undo edit records
		ECompoundEdit compound = new ECompoundEdit();

		// Rows are always auto-fitted. Columns are auto-fitted only for Number values, and shapes
		// are hidden unless the book is recovering.
		UndoEdit2 edit = AutoFitter.autoFitRowsEdit(sheet, startRow, startCol,
				endRow, endCol, rangeType, srcRow, srcCol);

		compound.addEdit(edit);

		if (value instanceof Number) {
			edit = AutoFitter.autoFitColumns(sheet, startRow, startCol,
					endRow, endCol, rangeType, srcRow, srcCol);
			compound.addEdit(edit);

		}

		if (!book.isRecovering()) {
			edit = ((SSShapeObjectManager) sheet.getShapeModel())
					.getAutoShapeUtil().hideAll();
			compound.addEdit(edit);
		}

		UndoEdit2 flagEdit = null;
		// Without autoFit the method returns null and the gathered edits are not returned.
		if (autoFit) {
			compound.end();
			flagEdit = compound;
		}
		if (RangeOps.isSharingActive(book)) {
			sheet.fireEvents(549755813888L);
		}
		sheet.fireEvents(2L);
		return flagEdit;
	}

	private static void replaceCellValue(Worksheet sheet, int row, int col,
			Object newValue, int eventMask) {
		// A Picture held in the cell is cleared from the aux sheet before the new value overwrites
		// it.
		Object oldValue = sheet.getCellValue(row, col);
		if (oldValue instanceof Picture) {
			((Picture) oldValue).clear(sheet.getAuxSheet(),
					24, sheet.getAuxSheet().getID());
		}
		sheet.setCellValue(row, col, newValue, eventMask);
	}

}
