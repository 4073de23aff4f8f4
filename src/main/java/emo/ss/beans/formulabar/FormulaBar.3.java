package emo.ss.beans.formulabar;

import app.formula.parser.FormulaParser2;
import app.editor2.CaretListener;
import app.util.ErrorDialog;
import com.android.java.awt.event.a;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.CellFiller;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.data.Formula;
import emo.ss1.undo.UndoEdit;
import java.util.HashMap;
import java.util.Vector;

public class FormulaBar implements a, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {
	public static FTextArea formula;
	private String formulaText;
	/**
	 * Set on each call to whether functionName is SUM.
	 */
	private boolean isChooseSum;

	/**
	 * Applies functionName to every range of the current selection on every selected sheet. There
	 * are three kinds of result. The key "w10203" means a target cell failed the multi-calculation
	 * check. Object[]{old selection, new selection} means every range was handled in place. A
	 * HashMap means the loop stopped early: the map carries editRow, editCol, fName, address,
	 * lastRange and possibly dashedRange, so the caller can offer the formula for editing. The
	 * book's reset flag is restored on every exit path, including a thrown Throwable.
	 */
	public Object addFunction(Worksheet sh, String functionName,
								 ECompoundEdit compoundEdit) {
		// op becomes 4 only when edits are recorded. It is OR-ed into the format-change flags.
		int op = compoundEdit != null ? 4 : 0;
		SpreadsheetBook book = sh.getBook();
		// The flag is cleared for the whole operation and the saved value is put back before every
		// return.
		boolean signal = book.getResetFlag();
		book.resetFlag(false);

		int id[] = book.getSelectID();
		AutoFilterFunction autoFilter = (AutoFilterFunction) sh.getFunction(5);
		// When the sheet has active autofilter doors, SUM is written as SUBTOTAL(9, instead.
		// headStr always ends in "(" or ",", so callers append a reference and ")". For example,
		// "=SUM(" + "A1:A3" + ")".
		String headStr = autoFilter == null || !autoFilter.hasFilterDoors() || !SheetUtils.equalsSheetName(functionName, "SUM")
				? "=" + functionName + "("
				: "=SUBTOTAL(9,";

		boolean isSum = SheetUtils.equalsSheetName(functionName, "SUM");
		isChooseSum = isSum;

		Vector<BasicRange> newSelectedVector = SheetUtils.excludeMergedRanges(sh, book.getSelectVector());

		// Both are copies, so editing ranges never disturbs newSelectedVector while it is being
		// iterated. oldvec stays unchanged for the return value.
		Vector<BasicRange> oldvec = (Vector<BasicRange>) SheetUtils.deepCopy(newSelectedVector);
		Vector<BasicRange> ranges = (Vector<BasicRange>) SheetUtils.deepCopy(newSelectedVector);
		Vector<BasicRange> addRanges = new Vector<BasicRange>();
		// Never assigned, so this stays null.
		Object cellContent = null;
		int rangeCount = newSelectedVector.size();
		boolean allEmpty = false;

		BasicRange range = null;
		boolean handled = false;
		try {
			for (int i = 0; i < rangeCount; i++) {
				range = newSelectedVector.get(i);
				int startRow = range.getStartRow();
				int startColumn = range.getStartColumn();
				int endRow = range.getEndRow();
				int endColumn = range.getEndColumn();

				// these cases end the loop and are answered with a proposed range below
				if (SheetUtils.equalsSheetName(functionName, "RANGE")) {
					handled = true;
					break;
				}

				if (rangeCount == 1 && ((startRow == endRow && startColumn == endColumn)
						|| SheetLayoutUtil.hasMergeOverlapSelection(sh))) {
					handled = true;
					break;
				}

				// A range reaching row 65535 or column 16383 leaves no room beyond it, since the
				// searches below stop at these bounds.
				if (endRow == 65535 || endColumn == 16383) {
					handled = true;
					break;
				}

				// The scan stops at the first cell whose value is non-null and non-empty. Null and
				// "" both count as empty.
				allEmpty = true;
				for (int row = startRow; row <= endRow; row++) {
					for (int col = startColumn; col <= endColumn; col++) {
						Object Content = sh.getCellValue(row, col);
						String strContent = Content == null ? "" : Content.toString();
						if (strContent == null || strContent.length() == 0) {
							continue;
						}
						allEmpty = false;
						break;
					}
					if (!allEmpty) {
						break;
					}
				}

				if (allEmpty) {
					// An empty range gets its formula filled across the whole range only if there
					// are several ranges or this single range is one row or one column, but not
					// both. A single empty block with two or more rows and columns becomes a
					// proposal.
					if (rangeCount != 1 || ((endRow == startRow) ^ (endColumn == startColumn))) {
						String paramstring = getParamstring(sh, startRow, startColumn, startRow, startColumn, isSum);
						if (!"".equals(paramstring)) {
							// The sheets are visited from the last selected id down to the first.
							// An empty id array writes nothing.
							for (int j = id.length; j-- > 0;) {
								Worksheet currentSheet = book.getSheet(id[j]);
								if (currentSheet != null) {
									Object val = FormulaParser2.parseCellInput(headStr + paramstring + ")", currentSheet,
											startRow, startColumn);
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(startRow, startColumn, endRow,
												endColumn, cell, op | 0x401);
										if (compoundEdit != null) {
											compoundEdit.addEdit(ue);
										}
									}
									if (compoundEdit != null) {
										compoundEdit.addEdit(new UndoEdit.RangeContentEdit(currentSheet, startRow,
												startColumn, endRow, endColumn));
									}
									UndoEdit2 fillEdit = CellFiller.fillRange(book, currentSheet, val, cell, startRow,
											startColumn, endRow, endColumn, startRow, startColumn);
									// Without a fill edit, this sheet gets no addRanges entry,
									// recalculation or link update.
									if (fillEdit == null) {
										continue;
									}
									if (compoundEdit != null) {
										compoundEdit.addEdit(fillEdit);
									}
								}
								addRanges.add(new BasicRange(startRow, startColumn, endRow, endColumn));
								Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, startColumn,
										endRow, endColumn, true);
								PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, startColumn,
										endRow - startRow + 1, endColumn - startColumn + 1, true);
							}
							// The filled range is finished, so the loop skips the sum placement
							// below and goes to the next range.
							continue;
						}
					}
					handled = true;
					break;
				}

				int oldEndRow;
				boolean check;
				boolean hasRowBelow;
				// A single-row range skips the vertical analysis, so check and hasRowBelow stay
				// false.
				if (startRow < endRow) {
					boolean skip = true;
					for (int row = startRow; row <= endRow; row++) {
						if (!isAutoSumCell(sh, row, startColumn, 0)) {
							skip = false;
							break;
						}
					}
					// A single column whose cells all pass, with its last row also passing mode 1,
					// is only turned into a proposal for SUM.
					if (startColumn == endColumn && skip && isAutoSumCell(sh, endRow, startColumn, 1) && isSum) {
						allEmpty = true;
						handled = true;
						break;
					}
					// check whether the last row can take the sums, else look for a free row below
					int checkRow = endRow;
					check = true;
					hasRowBelow = true;
					for (int col = startColumn; col <= endColumn; col++) {
						if (check) {
							// For functions other than SUM, any non-null value in the last row
							// rules that row out.
							if (!isSum && sh.getCellValue(checkRow, col) != null) {
								check = false;
							} else {
								check = isAutoSumCell(sh, checkRow, col, 0);
							}
						}
						// Once a column fails, checkRow moves down until the next row qualifies.
						// checkRow is shared across the remaining columns and only grows, so it
						// ends at the lowest row any of them needed. For example, with endRow 5,
						// row 6 failing and row 7 passing, checkRow stops at 6 and the sums go to
						// row 7 in the branch below. Reaching 65535 leaves hasRowBelow false.
						if (!check) {
							while (checkRow < 65535 && !isAutoSumCell(sh, checkRow + 1, col, 0)) {
								checkRow++;
							}
							hasRowBelow = checkRow < 65535;
						}
					}
					oldEndRow = endRow;
					endRow = checkRow;
				} else {
					oldEndRow = endRow;
					check = false;
					hasRowBelow = false;
				}

				int oldEndColumn;
				boolean isAutoSum;
				boolean hasColumnRight;
				if (startColumn < endColumn) {
					boolean islineSum = true;
					for (int col = startColumn; col <= endColumn; col++) {
						if (!isAutoSumCell(sh, startRow, col, 0)) {
							islineSum = false;
							break;
						}
					}
					if (startRow == endRow && islineSum
							&& isAutoSumCell(sh, startRow, endColumn, 2)
							&& isSum) {
						allEmpty = true;
						handled = true;
						break;
					}
					// check whether the last column can take the sums, else look for a free column on the right
					oldEndColumn = endColumn;
					isAutoSum = true;
					hasColumnRight = true;
					for (int row = startRow; row <= endRow; row++) {
						if (isAutoSum) {
							if (!isSum && sh.getCellValue(row, endColumn) != null) {
								isAutoSum = false;
							} else {
								isAutoSum = isAutoSumCell(sh, row, endColumn, 0);
							}
						}
						// The search for a free column runs only when neither the last row nor a
						// row below can take sums. It widens endColumn itself, not a copy.
						if (!isAutoSum && !check && !hasRowBelow) {
							while (endColumn < 16383 && !isAutoSumCell(sh, row, endColumn + 1, 0)) {
								endColumn++;
							}
							hasColumnRight = endColumn < 16383;
						}
					}
				} else {
					oldEndColumn = endColumn;
					isAutoSum = false;
					hasColumnRight = false;
				}

				// Placement order: the last row alone, then the last column alone, then both, then
				// a free row below. If none of these applies and no free column was found, the
				// range gets a proposal instead. Otherwise the sums go in the free column on the
				// right.
				if (check && !isAutoSum) {
					// sums in the last row of the selection
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow,
										column, false)) {
									int lastSumRow;
									// By default the sum covers startRow down to the row above the
									// sum. With SUM, rangeHaveSum supplies both bounds instead.
									int endrow1 = endRow - 1;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, startRow,
												column, endrow1, column, true);
										lastSumRow = beforeRange.r0();
										endrow1 = beforeRange.r1();
									} else {
										lastSumRow = startRow;
									}

									String cellRef = SheetUtils.toRangeRef(lastSumRow, column, endrow1, column);
									Object sumValue;

									try {
										sumValue = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										sumValue = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column, endRow,
												column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}

									// This check runs after the format edit for this cell is
									// recorded but before its value is set. Cells and sheets
									// changed earlier in this call keep their changes, and
									// compoundEdit still holds those edits when "w10203" is
									// returned.
									if (MultiCalculationSupport.getSelectionType(book, endRow, column) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(endRow, column, sumValue, compoundEdit);
								}
							}
						}
						addRanges.add(new BasicRange(endRow, startColumn, endRow, endColumn));
						Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
						PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1,
								endColumn - startColumn + 1, true);
					}
				} else if (isAutoSum && !check) {
					// sums in the last column of the selection
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							// Rows stop at oldEndRow, so rows reached only by the downward search
							// get no row sum.
							for (int row = startRow; row <= oldEndRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row,
										endColumn, true)) {
									int lastSumColumn;
									int endcolumn1 = endColumn - 1;

									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, row, startColumn,
												row, endcolumn1, false);
										lastSumColumn = beforeRange.c0();
										endcolumn1 = beforeRange.c1();
									} else {
										lastSumColumn = startColumn;
									}
									String cellRef = SheetUtils.toRangeRef(row, lastSumColumn, row, endcolumn1);
									Object sumValue;

									try {
										sumValue = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {
										sumValue = null;
									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn, row,
												endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getSelectionType(book, row, endColumn) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(row, endColumn, sumValue, compoundEdit);
								}
							}
						}
						addRanges.add(new BasicRange(startRow, endColumn, endRow, endColumn));
						Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn, true);
						PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn,
								endRow - startRow + 1, 1, true);
					}
				} else if (check && isAutoSum) {
					// sums in both the last row and the last column
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow, column,
										false)) {
									// Here the reference is always startRow..endRow-1, with no
									// rangeHaveSum narrowing and no hidden-row trimming.
									String cellRef = SheetUtils.toRangeRef(startRow, column, endRow - 1, column);
									Object sumValue;

									try {
										sumValue = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										sumValue = null;
									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column,
												endRow, column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getSelectionType(book, endRow, column) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(endRow, column, sumValue, compoundEdit);
								}
							}

							addRanges.add(new BasicRange(startRow, startColumn, endRow, endColumn));
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
							PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1, endColumn - startColumn + 1, true);
							// This pass includes endRow, so the corner cell just given a column
							// sum can also get a row sum.
							for (int row = startRow; row <= endRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row, endColumn,
										true)) {
									String cellRef = SheetUtils.toRangeRef(row, startColumn, row, endColumn - 1);
									Object sumValue = null;

									try {
										sumValue = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {

									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn,
												row, endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getSelectionType(book, row, endColumn) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(row, endColumn, sumValue,
											compoundEdit);
								}
							}

							addRanges.add(new BasicRange(startRow, endColumn, endRow, endColumn));
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn, true);
							PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn, endRow - startRow + 1, 1, true);
						}
					}
				} else if (!check && hasRowBelow) {
					// sums in the free row below the selection
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						Worksheet[] sheets = new Worksheet[] { currentSheet };
						if (currentSheet != null) {
							// endRow now names the free row, one below checkRow.
							endRow++;
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow, column,
										false)) {
									// Hidden rows at the bottom are dropped, so the reference ends
									// at the last visible row of the old selection.
									int tempLineEndRow = oldEndRow;
									while (sh.isRowHide(tempLineEndRow)) {
										tempLineEndRow--;
									}
									int lastSumRow;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, startRow, column,
												tempLineEndRow, column, true);
										lastSumRow = beforeRange.r0();
										tempLineEndRow = beforeRange.r1();
									} else {
										lastSumRow = startRow;
									}
									String cellRef = SheetUtils.toRangeRef(lastSumRow, column, tempLineEndRow, column);
									Object val;

									try {
										val = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										val = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column,
												endRow, column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getSelectionType(book, endRow, column) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									BasicRange cellRange = new BasicRange(endRow, column, endRow, column);
									// Each cell is announced with true before its value is set,
									// and the whole sum row is announced with false after.
									book.fireFunChanged(sheets, new BasicRange[] { cellRange }, 23, true, compoundEdit);
									currentSheet.setCellValue(endRow, column, val, compoundEdit);
								}
							}
							BasicRange sumRange = new BasicRange(endRow, startColumn, endRow, endColumn);
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
							book.fireFunChanged(sheets, new BasicRange[] { sumRange }, 23, false, compoundEdit);
							PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1,
									endColumn - startColumn + 1, true);
						}
					}
				} else if (isAutoSum || !hasColumnRight) {
					handled = true;
					break;
				} else {
					// sums in the free column right of the selection
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						Worksheet[] sheets = new Worksheet[] { currentSheet };
						if (currentSheet != null) {
							endColumn++;
							for (int row = startRow; row <= endRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row, endColumn,
										true)) {
									// Hidden columns at the right are dropped, so the reference
									// ends at the last visible column of the old selection.
									int tempLineEndColumn = oldEndColumn;
									while (sh.isColumnHide(tempLineEndColumn)) {
										tempLineEndColumn--;
									}
									int lastSumColumn;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, row, startColumn,
												row, tempLineEndColumn, false);
										lastSumColumn = beforeRange.c0();
										tempLineEndColumn = beforeRange.c1();
									} else {
										lastSumColumn = startColumn;
									}

									String cellRef = SheetUtils.toRangeRef(row, lastSumColumn, row, tempLineEndColumn);
									Object val;

									try {
										val = FormulaParser2.parseCellInput(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {
										val = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn,
												row, endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getSelectionType(book, row, endColumn) == 2) {
										ErrorDialog.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									book.fireFunChanged(sheets, new BasicRange[] { new BasicRange(row, endColumn, row, endColumn) },
											23, true, compoundEdit);
									currentSheet.setCellValue(row, endColumn, val, compoundEdit);
								}
							}
							BasicRange sumRange = new BasicRange(startRow, endColumn, endRow, endColumn);
							addRanges.add(sumRange);
							Recalculator.onRangeChanged(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn);
							book.fireFunChanged(sheets, new BasicRange[] { sumRange }, 23, false, compoundEdit);
							PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn,
									endRow - startRow + 1, 1, true);
						}
					}
				}

				// The new selection is rebuilt only when an edit is recorded. The end grows by one
				// row or column when sums landed past the old end. For example, oldEndRow 5 and
				// endRow 7 give an end row of 6, but only if (endRow, endColumn) now holds a
				// value.
				if (compoundEdit != null) {
					ranges.remove(range);
					BasicRange newRange = new BasicRange(range);
					if (sh.getCellValue(endRow, endColumn) == null) {
						newRange.setEndRow(oldEndRow);
					} else {
						newRange.setEndRow(oldEndRow < endRow ? oldEndRow + 1 : oldEndRow);
					}
					newRange.setEndColumn(oldEndColumn < endColumn ? oldEndColumn + 1 : oldEndColumn);
					ranges.add(newRange);
				}
				sh.fireEvents(16777216L);
			}

			// The selection is replaced even when the loop stopped early. ranges differs from the
			// old selection only when edits are recorded.
			sh.setSelectVector(ranges, true);
		} catch (Throwable e) {
			book.resetFlag(signal);
			throw e;
		}

		// Every range got formulas, so the old and new selections are returned for the caller.
		if (!handled) {
			Object[] result = new Object[] { oldvec, ranges };
			book.resetFlag(signal);
			return result;
		}
		book.resetFlag(signal);

		if (handled) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String paramstring;
			int row_need_change = -1;
			int col_need_change;
			int row_previous;
			int col_previous;

			// handled is set only inside the loop, so range is the last range visited and is
			// non-null here.
			if (rangeCount == 1
					|| (range != null && (range.getStartRow() == range.getEndRow()
					&& range.getStartColumn() == range.getEndColumn()))) {
				row_need_change = range.getStartRow();
				col_need_change = range.getStartColumn();
				row_previous = row_need_change - 1;
				col_previous = col_need_change - 1;
				if ((row_need_change == row_need_change && col_need_change == col_need_change)
						|| (row_need_change == 65535 || col_need_change == 16383)) {
					// In row 0 there is nothing above, so value is null. In column 0,
					// lastLeftValue is cellContent, which is always null.
					Object value = row_need_change > 0 ? sh.getCellValue(row_previous, col_need_change) : null;
					Object lastLeftValue = col_need_change > 0 ? sh.getCellValue(row_need_change, col_previous) : cellContent;
					boolean upIsSum = false;
					int yPos = row_previous;

					// look upwards for a number to sum
					for (int row = yPos; row >= 0; row--) {
						Object cell = sh.getCellValue(row, col_need_change);
						DCellAttr cellAttr = book.getSheet().getCellAttr(row, col_need_change);
						formulaText = SheetView.getCellDisplayText(book, book.getSheet(), row,
								col_need_change, cell, cellAttr, false);
						boolean blnNumber = cell instanceof Long || cell instanceof Double;
						boolean blnFormula = false;
						boolean blnBoolean = false;
						boolean blnDate = false;
						if (cell instanceof SheetFormula) {
							Formula formula = (Formula) cell;
							blnFormula = formula.getValueType() == -1879048210;
							blnDate = formula.getValueType() == -1879048208;
							blnBoolean = formula.getValueType() == -1879048203;
						}
						boolean b = false;
						if (cellAttr != null) {
							switch (cellAttr.numberIndex) {
								case 4:
									b = blnNumber || blnFormula || blnDate;
									break;
								case 5:
									if (row != yPos) {
										b = blnNumber || blnFormula || blnDate;
									}
									break;
								default:
									break;
							}
						}
						if (b || formulaText.equals("TRUE") || formulaText.equals("FALSE") || blnBoolean) {
							upIsSum = false;
							break;
						} else if (blnNumber || blnFormula || blnDate) {
							upIsSum = true;
							break;
						}
					}

					// look to the left for a number to sum
					boolean leftIsSum = false;
					int xPos = col_previous;
					for (int col = xPos; col >= 0; col--) {
						boolean blnFormula = false;
						boolean blnDate = false;
						boolean blnBoolean = false;
						Object cell = sh.getCellValue(row_need_change, col);
						DCellAttr cellAttr = book.getSheet().getCellAttr(row_need_change, col);
						formulaText = SheetView.getCellDisplayText(book, book.getSheet(), row_need_change,
								col, cell, cellAttr, false);
						if (cell instanceof SheetFormula) {
							Formula formula = (Formula) cell;
							blnFormula = formula.getValueType() == -1879048210;
							blnDate = formula.getValueType() == -1879048208;
							blnBoolean = formula.getValueType() == -1879048203;
						}

						boolean b =false;

						if (cellAttr != null) {
							switch (cellAttr.numberIndex) {
								case 4:
									b = cell instanceof Long || cell instanceof Double || blnFormula || blnDate;
									break;
								case 5:
									if (col != xPos) {
										b = cell instanceof Long || cell instanceof Double || blnFormula || blnDate;
									}
									break;
								default:
									break;
							}
						}
						if (b || formulaText.equals("TRUE") || formulaText.equals("FALSE") || blnBoolean) {
							break;
						} else if (cell instanceof Long || cell instanceof Double || blnFormula || blnDate) {
							leftIsSum = true;
							break;
						}
					}

					// When the cell right above is not numeric but the cell on the left is, the
					// row part is proposed even though numbers were found above.
					if (upIsSum) {
						if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof SheetFormula)
								&& (lastLeftValue instanceof Double || lastLeftValue instanceof Long
								|| lastLeftValue instanceof SheetFormula)) {
							// nothing numeric right above but a number on the left: propose the row part
							int xBegin;
							// xBegin ends at the nearest numeric cell to the left, or at -1 if
							// there is none.
							for (xBegin = col_previous; xBegin >= 0; xBegin--) {
								Object cell = sh.getCellValue(row_need_change, xBegin);
								if (cell instanceof Long || cell instanceof Double || cell instanceof SheetFormula) {
									break;
								}
							}
							int endColTemp = xBegin;
							int startColTemp = 0;
							boolean reachedBegin = false;
							int x_temp = xBegin;
							// Numeric cells are taken leftwards while they fail mode 0, or pass
							// mode 2 at the first cell. startColTemp ends one right of the first
							// cell that stops this. If the search stops at its first cell, the
							// proposal is that cell alone. Otherwise the end is widened to the
							// cell just left of the target.
							while (x_temp >= 0) {
								Object cell = sh.getCellValue(row_need_change, x_temp);
								if (cell instanceof Long || cell instanceof Double || cell instanceof SheetFormula) {
									if (!isAutoSumCell(sh, row_need_change, x_temp, 0)
											|| isAutoSumCell(sh, row_need_change, x_temp, 2) && x_temp == endColTemp) {
										x_temp--;
										startColTemp = x_temp + 1;
										continue;
									}
									if (x_temp == endColTemp) {
										startColTemp = x_temp;
										reachedBegin = true;
										break;
									}
								}
								startColTemp = x_temp + 1;
								break;
							}
							if (!reachedBegin) {
								endColTemp = col_previous;
							}
							int startRowTemp = row_need_change;
							int endRowTemp1 = startRowTemp;
							// The proposed rows grow to the bounding box of any merged cells in
							// the proposed span.
							for (int x = startColTemp; x <= endColTemp; x++) {
								if (sh.isMergeCell(row_need_change, x)) {
									BasicRange r = sh.getMergeCell(row_need_change, x);
									startRowTemp = r.getStartRow() < startRowTemp ? r.getStartRow() : startRowTemp;
									endRowTemp1 = r.getEndRow() > endRowTemp1 ? r.getEndRow() : endRowTemp1;
								}
							}
							paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp1, endColTemp);
							map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp1, endColTemp));
						} else {
							// propose the column part above
							int y_row;
							for (y_row = row_previous; y_row >= 0; y_row--) {
								boolean blnFormula = false;
								boolean blnDate = false;
								Object cell = sh.getCellValue(y_row, col_need_change);
								if (cell instanceof SheetFormula) {
									Formula formula = (Formula) cell;
									blnFormula = formula.getValueType() == -1879048210;
									blnDate = formula.getValueType() == -1879048208;
								}
								if (cell instanceof Long || cell instanceof Double || blnFormula
										|| blnDate) {
									break;
								}
							}

							int endRowTemp = y_row;
							int startRowTemp = 0;
							boolean reachedBegin = false;
							int y_Temp = y_row;
							while (y_Temp >= 0) {
								Object cell = sh.getCellValue(y_Temp, col_need_change);
								DCellAttr cellAttr = book.getSheet().getCellAttr(y_Temp, col_need_change);
								boolean blnFormula = false;
								boolean blnDate = false;
								if (cell instanceof SheetFormula) {
									Formula formula = (Formula) cell;
									blnFormula = formula.getValueType() == -1879048210;
									blnDate = formula.getValueType() == -1879048208;
								}
								boolean b = false;
								// A number whose numberIndex is 4 ends the range. So does
								// numberIndex 5, except in the row right above. This only applies
								// when the cell is non-null.
								if (cellAttr != null && cell != null) {
									int numberIndex = cellAttr.numberIndex;
									if (numberIndex == 4 || numberIndex == 5 && y_Temp != row_previous) {
										b = true;
									}
								}
								if (!b && (cell instanceof Long || cell instanceof Double || blnFormula
										|| blnDate)) {
									// For functions other than SUM, every numeric cell continues
									// the range. The range then runs up to the first non-numeric
									// cell or row 0.
									if (!isAutoSumCell(sh, y_Temp, col_need_change, 0)
											|| isAutoSumCell(sh, y_Temp, col_need_change, 1) && y_Temp == endRowTemp
											|| !isSum) {
										y_Temp--;
										startRowTemp = y_Temp + 1;
										continue;
									}
									if (y_Temp == endRowTemp) {
										startRowTemp = y_Temp;
										reachedBegin = true;
										break;
									}
								}
								startRowTemp = y_Temp + 1;
								break;
							}
							if (!reachedBegin) {
								endRowTemp = row_previous;
							}
							int startColTemp = col_need_change;
							int endColTemp = startColTemp;
							// The proposed columns grow to the bounding box of any merged cells in
							// the proposed span.
							for (int y = startRowTemp; y <= endRowTemp; y++) {
								if (sh.isMergeCell(y, col_need_change)) {
									BasicRange r = sh.getMergeCell(y, col_need_change);
									startColTemp = r.getStartColumn() < startColTemp ? r.getStartColumn() : startColTemp;
									endColTemp = r.getEndColumn() > endColTemp ? r.getEndColumn() : endColTemp;
								}
							}
							paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp, endColTemp);
							map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp, endColTemp));
						}
					} else if (leftIsSum) {

						int xBegin;
						for (xBegin = col_previous; xBegin >= 0; xBegin--) {
							Object cell = sh.getCellValue(row_need_change, xBegin);
							boolean blnFormula = false;
							boolean blnDate = false;
							if (cell instanceof SheetFormula) {
								Formula formula = (Formula) cell;
								blnFormula = formula.getValueType() == -1879048210;
								blnDate = formula.getValueType() == -1879048208;
							}
							if (cell instanceof Long || cell instanceof Double || blnFormula
									|| blnDate) {
								break;
							}
						}

						int endColTemp1 = xBegin;
						int startColTemp = 0;
						boolean reachedBegin = false;
						int x_temp = xBegin;
						while (x_temp >= 0) {
							Object cell = sh.getCellValue(row_need_change, x_temp);
							DCellAttr cellAttr = book.getSheet().getCellAttr(row_need_change, x_temp);
							boolean blnFormula = false;
							boolean blnDate = false;
							if (cell instanceof SheetFormula) {
								Formula formula = (Formula) cell;
								blnFormula = formula.getValueType() == -1879048210;
								blnDate = formula.getValueType() == -1879048208;
							}
							if (cellAttr != null && cell != null) {
								int numberIndex = cellAttr.numberIndex;
								// a time or date cell ends the search and keeps the start found so far
								if (numberIndex == 4 || numberIndex == 5 && x_temp != col_previous) {
									break;
								}
							}
							if (cell instanceof Long || cell instanceof Double || blnFormula
									|| blnDate) {
								if (!isAutoSumCell(sh, row_need_change, x_temp, 0)
										|| isAutoSumCell(sh, row_need_change, x_temp, 2) && x_temp == endColTemp1
										|| !isSum) {
									x_temp--;
									startColTemp = x_temp + 1;
									continue;
								}
								if (x_temp == endColTemp1) {
									startColTemp = x_temp;
									reachedBegin = true;
									break;
								}
							}
							startColTemp = x_temp + 1;
							break;
						}
						if (!reachedBegin) {
							endColTemp1 = col_previous;
						}

						int startRowTemp = row_need_change;
						int endRowTemp = startRowTemp;
						for (int x = startColTemp; x <= endColTemp1; x++) {
							if (sh.isMergeCell(row_need_change, x)) {
								BasicRange r = sh.getMergeCell(row_need_change, x);
								startRowTemp = r.getStartRow() < startRowTemp ? r.getStartRow() : startRowTemp;
								endRowTemp = r.getEndRow() > endRowTemp ? r.getEndRow() : endRowTemp;
							}
						}

						paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp, endColTemp1);
						map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp, endColTemp1));
					} else {
						paramstring = "";
					}
				} else {
					paramstring = "";
				}
			} else {
				// In the other proposal cases, an all-empty last range is edited at its first
				// cell. Otherwise editRow and editCol stay -1, and address is "".
				if (allEmpty && range != null) {
					row_need_change = range.getStartRow();
					col_need_change = range.getStartColumn();
				} else {
					col_need_change = -1;
				}
				paramstring = "";
			}
			map.put("editRow", row_need_change);
			map.put("editCol", col_need_change);
			map.put("fName", headStr);
			map.put("address", paramstring);
			map.put("lastRange", range);
			return map;
		}
		return null;
	}
}
