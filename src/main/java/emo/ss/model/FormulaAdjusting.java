/*
 * Shifts formula positions and rewrites cell, range and name references after rows, columns or
 * cells are inserted into or deleted from a set of selected blocks on one or more selected sheets.
 * An instance holds the book, the selected sheet IDs and the blocks. adjustLineRangeFormula or
 * adjustCellRangeFormula set the operation kind and call adjustFormula, which moves formula
 * coordinates first and then rewrites references in every affected book. The public
 * isChangeAddress and isChangeName read the shared cellAddress helper and report a vanished
 * reference through isEmptyAddress, so insertType, isInsertOption and isRowOption must be set
 * before they run. Records of altered formulas feed FormulaAdjustingEdit, whose undo and redo
 * replay adjustFormula on this same instance.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;
import app.calc.function.RangeRef;
import app.formula.parser.CellRef;

import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.convert.AllocateAdjustingEdit;
import emo.ss.model.data.CellItem;
import emo.ss.model.undo.NamedRangeEdit;
import emo.ss.model.undo.ProtectedRangeEdit;
import emo.spreadsheet.Sheet;
import emo.ss1.data.Formula;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * One instance serves one insert or delete operation, and its inner undo edits go on reading and
 * changing this instance's fields afterwards. The instance must therefore live as long as those
 * edits.
 */
public final class FormulaAdjusting {

	public FormulaAdjusting(SpreadsheetBook actBook, Worksheet[] sheet,
			Vector<BasicRange> selectArea) {
		// The selected sheets are assumed to belong to actBook. isSelectedSheet(Worksheet)
		// compares a sheet's book against this reference by identity.
		this.activeBook = actBook;

		this.isInsertUndo = isDeleteUndo = false;
		this.isEmptyAddress = false;
		// Table-sheet mode is decided by the first sheet alone. An empty sheet array throws here.
		this.isTableSheet = sheet[0].isEmbedSheet();
		this.selectVector = new Vector<BasicRange>();
		// The vector is a new container, so later changes to the caller's vector do not reach it.
		// The BasicRange elements are the same objects the caller holds.
		this.selectVector.addAll(selectArea);

		// Only sheet IDs are kept. Every later "is this sheet selected" test is a linear search
		// over this array.
		this.selectSheetID = new int[sheet.length];
		for (int i = 0; i < sheet.length; i++) {
			selectSheetID[i] = sheet[i].getID();
		}
		// A single helper is shared for the whole operation. getCellAddress2 hands it out, and
		// both isChangeAddress overloads and isChangeName read the reference being adjusted from
		// it.
		cellAddress = FormulaUtil.getCellHelper();
	}

	/**
	 * Rewrites the references of one formula found at (row, col) and records a pre-change copy
	 * when the result reports bit 1 or bit 2. The recorded copy is what FormulaAdjustingEdit puts
	 * back on undo.
	 */
	private void adaptFormula(SpreadsheetBook ref, Worksheet sheet, int row, int col, SheetFormula f,
			SpreadsheetBook bk) {
		Formula cf = (Formula) f;
		// The clone must be taken before adjustFormulaRefs changes f. Otherwise the undo record
		// would hold the already-adjusted tokens.
		SheetFormula clone = (SheetFormula) cf.clone();
		int sheetID = sheet.getID();

		boolean isCalcManual = f.getFormulaType() == 0;
		
		if (isCalcManual) {
			DepUtil.recalcFormulaAt((Sheet) sheet, row, col, f, false);
		}
		
		int v = FormulaUtil.adjustFormulaRefs(ref, bk, sheetID, f, this);
		// Link ranges are refreshed only for row or column insertion. Cell-level operations (type
		// 2) and deletions skip this.
		if(isInsertOption && insertType != 2)
            FormulaUtil.updateLinkRange(f, activeBook); 
		
		int row1 = cf.row;
		// The position is read back from the formula itself, because adjustFormulaPosition may
		// already have moved it away from the scanned (row, col). The mask reads the stored short
		// column as unsigned, so a stored -1 becomes 65535.
		int column1 = cf.col & 0xffff;
		
		if (isCalcManual) {
			DepUtil.recalcFormulaAt((Sheet) sheet, row1, column1, f, true);
		}

		// While replaying an undo, no records are kept. Bit 2 takes precedence: for v = 3 only an
		// error record is made. Either bit notifies the recalculator at the formula's new
		// position.
		if (!isInsertUndo && !isDeleteUndo && (v & 3) != 0) {
			if ((v & 2) != 0) {
				addErrorFormula(ref.getBookName(), sheetID, row, col, clone);
			} else if ((v & 1) != 0) {
				addRangeFormula(ref.getBookName(), sheetID, row, col, clone);
			}
			Recalculator.onCellChanged(sheet, row1, column1, f);
		}
	}

	/**
	 * A deleted-cell record carries no formula. On undo it only triggers recalculation of whatever
	 * the cell then holds.
	 */
	private void addDeletedFormulaAddress(String bookName, int sheetID, int row, int column) {
		deletedFormulaSet.add(new AdjustRecord(bookName, sheetID, row, column, null));
	}

	/**
	 * AdjustRecord does not override equals or hashCode, so these sets keep every record, even two
	 * for the same cell.
	 */
	private void addErrorFormula(String bookName, int sheetid, int row, int column, SheetFormula clone) {
		errorFormulaSet.add(new AdjustRecord(bookName, sheetid, row, column, clone));
	}

	private void addRangeFormula(String bookName, int sheetid, int row, int column, SheetFormula clone) {
		rangeFormulaSet.add(new AdjustRecord(bookName, sheetid, row, column, clone));
	}

	/**
	 * Scans every formula cell of one sheet. Formulas that lie inside the selection on a delete
	 * are recorded as deleted. Any other formula with a reference at or past the selection start
	 * in the operation's direction goes to adaptFormula. The vector is a scratch list reused for
	 * each formula.
	 */
	private void adjust(SpreadsheetBook book, Worksheet sheet,
			Vector<Object> vector, String currentBook, boolean isShallow) {
		boolean isSheetSelected = isSelectedSheet(sheet);
		// In table-sheet mode only the selected sheets themselves are scanned. Otherwise every
		// sheet is scanned, because formulas anywhere can point into the selected sheets.
		if (isTableSheet && !isSheetSelected)
			return;

		int rowCount = sheet.getMaxRow();
		// Rows run up to getMaxRow and columns up to each row's getRowEnd, both exclusive. Cells
		// past a row's end are never visited.
		for (int row = 0; row < rowCount; row++) {
			int columnCount = sheet.getRowEnd(row);
			for (int col = 0; col < columnCount; col++) {
				Object object = sheet.getCellValue(row, col);
				if (object instanceof SheetFormula) {
					SheetFormula formula = (SheetFormula) object;
					int type = formula.getFormulaType();
					// Only formula types 0 and 2 are adjusted. All other types are skipped whole.
					if (type != 0 && type != 2) {
						continue;
					}

					// A formula inside the deleted block is recorded and recalculated only on the
					// original delete, not on undo. On a delete (or delete undo) isShallow is true
					// and its references are left alone, since the cell itself is being removed.
					if (isSheetSelected && inSelectedRange(row, col)) {
						if (!isInsertOption) {
							if (!isInsertUndo && !isDeleteUndo) {
								addDeletedFormulaAddress(book.getBookName(), sheet.getID(), row, col);
								DepUtil.recalcCell((Sheet) sheet, row, col, formula);
							}
						}

						if (isShallow) {
							continue;
						}
					}

					SheetFormulaUtil.collectFormulaTokens(book, sheet, row,
							col, formula, vector);

					boolean isSonInSelect = false;

					// The loop stops at the first reference that passes isSonInSelected, so one
					// hit is enough for the whole formula to be adapted.
					for (int tokenIndex = vector.size() - 1; tokenIndex >= 0; tokenIndex--) {
						Object destObject = vector.get(tokenIndex);
						if (destObject instanceof CellRef) {
							CellRef cellGroup = (CellRef) destObject;
							if (isSonInSelected(cellGroup, currentBook)) {
								isSonInSelect = true;
								break;
							}
						} else if (destObject instanceof RangeAddress) {
							RangeAddress rangeGroup = (RangeAddress) destObject;
							if (isSonInSelected(rangeGroup, currentBook)) {
								isSonInSelect = true;
								break;
							}
						}
					}

					if (isSonInSelect) {
						adaptFormula(book, sheet, row, col, formula, activeBook);
					}
					// The vector is cleared only after a formula's tokens were collected. A
					// formula that took a "continue" earlier never added to it.
					vector.clear();
				}
			}
		}
	}

	/**
	 * Rewrites formulas held in conditional-format rules. Each rule item may have both a value and
	 * a formula, and each is adjusted against the active book with the sheet's own ID as context.
	 * The item is then written back to the sheet's auxiliary storage.
	 */
	private void adjustConditionFormat() {
	    int sheetID;
        Vector<Worksheet> worksheetVector;
		if (isTableSheet) {
			worksheetVector = activeBook.getTableSheetVector();
		} else {
			worksheetVector = activeBook.getSheetVector();
		}

		int worksheetIndex = 0;
		for (int size = worksheetVector.size(); worksheetIndex < size; worksheetIndex++) {
			Worksheet sheet = worksheetVector
					.get(worksheetIndex);
			sheetID = sheet.getID();
			// In table-sheet mode, unselected sheets are skipped. In normal mode every sheet's
			// rules are adjusted, because they may reference the selected sheets.
			if (isTableSheet && !isSelectedSheet(sheetID))
				continue;
			
			Vector<ConditionalFormat> vector = sheet.getConditionalFormatVector();
			if (vector != null && vector.size() > 0) {
			    int conditionalFormatIndex = 0;
				for (int conditionalFormatSize = vector.size(); conditionalFormatIndex < conditionalFormatSize; conditionalFormatIndex++) {
					ConditionalFormat format = vector.get(conditionalFormatIndex);
					
					CellItem[] items = format.getRuleData().getItems();
					if (items != null) {
						int itemIndex = 0;
						for (int itemSize = items.length; itemIndex < itemSize; itemIndex++) {
							Object object = items[itemIndex].getValue();
							if (object instanceof SheetFormula) {
								FormulaUtil.adjustFormulaRefs(activeBook, activeBook, sheetID,
										(SheetFormula) object, this);
								// The same object is set back after adjustFormulaRefs changed it
								// in place, so the item stores the rewritten tokens.
								items[itemIndex].setValue(object);
							}

							object = items[itemIndex].getFormula();
							if (object instanceof SheetFormula) {
								FormulaUtil.adjustFormulaRefs(activeBook, activeBook, sheetID,
										(SheetFormula) object, this);
								items[itemIndex].setFormula(object);
							}
							// writeRow runs for every item, changed or not, keeping the auxiliary
							// copy in step with the items array.
							items[itemIndex].writeRow(sheet.getAuxSheet());
						}
					}
				}
			}
		}
	}

	/**
	 * Adjusts formulas for one rectangle on one sheet. isFT limits adjustFormula's scan to that
	 * sheet alone. With singleColumn the cell variant is used and rowOption selects vertical
	 * shifting. Otherwise the line variant treats rowOption true as rows and false as columns. A
	 * recalculation follows before the compound edit is closed.
	 */
	public static UndoEdit2 adjustFTFormula(SpreadsheetBook bk, Worksheet sheet,
			int srow, int scol, int erow, int ecol, boolean singleColumn,
			boolean isInsert, boolean rowOption) {
		Vector<BasicRange> select = new Vector<BasicRange>();
		select.add(new BasicRange(srow, scol, erow, ecol));
		ECompoundEdit ce = new ECompoundEdit();

		FormulaAdjusting adjust = new FormulaAdjusting(bk,
				new Worksheet[] { sheet }, select);
		adjust.isFT = true;
		ce.addEdit(singleColumn ? adjust.adjustCellRangeFormula(isInsert,
				rowOption) : adjust.adjustLineRangeFormula(isInsert,
				rowOption));
		adjust.recalculate(bk);
		ce.end();
		return ce;
	}

	/**
	 * Rewrites defined names in two passes. Pass one computes new tokens on cloned arrays and
	 * keeps only names whose tokens really changed. Pass two drops their dependencies while the
	 * old tokens are still in place, installs the new tokens, then re-registers them. Only
	 * simple-address names whose range sheet is selected are considered.
	 */
	private void adjustName(Vector<DefinedName> names, SpreadsheetBook book) {
		Vector<DefinedName> nameVec  = new Vector<DefinedName>();
		Vector<CToken[]> tokenVec  = new Vector<CToken[]>();
		CToken[] token = null;
		DefinedName name = null;
		Formula formula = null;

		int i = 0, size = names.size();
		for (; i < size; i++) {
			name = names.get(i);
			if(!name.isSimpleAddress(book.getSheet())) continue;
			int sheetIndex = name.getRangeSheetID(book);
			if (isSelectedSheet(sheetIndex)) {
				SheetFormula formula1 = name.getFormula();
				if (formula1 instanceof Formula) {
					formula = (Formula) formula1;
					token = formula.cloneTokenArray();

					// adjustNamesOnDelete works on the clone, so a name whose tokens come out
					// equal is left untouched and never recalculated.
					FormulaUtil.adjustNamesOnDelete(book, token, this);
					if (!formula.equalsTokenArray(token)) {
						nameVec.add(name);
						tokenVec.add(token);
					}
				}
			}
		}

		int len = nameVec.size();
		DefinedName[] names1 = nameVec.toArray(new DefinedName[len]);
		if(len > 0) {
			// This call must come before setTokenArray below, so the recalculator sees each
			// changed name with its old references.
			DepUtil.recalcObject(book, names1, false, false);
		}
        for (i = 0; i < len; i++) {
			name = nameVec.get(i);
			SheetFormula formula1 = name.getFormula();
			if(formula1 instanceof Formula){
			    formula = (Formula) formula1;
			    token = tokenVec.get(i);
				formula.setTokenArray(token);
				name.resetFlag();
			}
		}
		
        if(len > 0) {
        	DepUtil.recalcObject(book, names1, true, true);
        }
	}

	/**
	 * Applies the same token rewrite to each sheet's protected edit-range names, in one pass with
	 * no recalculation. setEditRange is called with the array for every sheet that has one,
	 * changed or not.
	 */
	private void adjustProtectName(SpreadsheetBook book) {
		Vector<Worksheet> sheetVector = book.getSheetVector();

		int i = 0, size = sheetVector.size();
		for (; i < size; i++) {
			Worksheet sheet = sheetVector.get(i);
			DefinedName[] names = sheet.getEditRange();
			CToken[] token = null;

			if (names != null) {
				int j = 0, nameCount = names.length;
				Formula formula = null;
				for (; j < nameCount; j++) {
					if(!names[j].isSimpleAddress(book.getSheet())) continue;
					int sheetIndex = names[j].getRangeSheetID(book);
					if (isSelectedSheet(sheetIndex)) {
						SheetFormula formula1 = names[j].getFormula();
						if (formula1 instanceof Formula) {
							formula = (Formula) formula1;
							token = formula.cloneTokenArray();

							FormulaUtil.adjustNamesOnDelete(book, token, this);
							if (!formula.equalsTokenArray(token)) {
								// The flag is reset before the new tokens are installed, matching
								// the order used for defined names.
								names[j].resetFlag();
								formula.setTokenArray(token);
							}
						}
					}
				}
				sheet.setEditRange(names);
			}
		}
	}

	/**
	 * Returns null in table-sheet mode. For each selected sheet it reads the doors object keyed
	 * (210, 5) and, when that is an int array, the row object at its first element. The compound
	 * edit returned gets no edits added in this loop.
	 */
	private UndoEdit2 adjustSolverFormula() {
		if(isTableSheet) return null;

		ECompoundEdit ce = new ECompoundEdit();
		Vector<Worksheet> sheetVector = activeBook.getSheetVector();
		Worksheet sheet = null;

		int i = 0, size = sheetVector.size();
		for (; i < size; i++) {
			sheet = sheetVector.get(i);

			if(isSelectedSheet(sheet.getID())) {
				Object objective = sheet.getDoorsObject(210, 5);
				if(objective instanceof int[]) {
					sheet.getDoorsRowObject(((int[])objective)[0]);
				}
			}
		}

		ce.end();
		return ce;
	}

	/**
	 * Rewrites the minimum and maximum formulas of every data-validation range, using the same
	 * sheet selection as adjustConditionFormat. Each validation is then saved back to the sheet's
	 * auxiliary storage, whether or not it changed.
	 */
	private void adjustValidationFormat() {
	    int sheetID;
        Vector<Worksheet> worksheetVector;
		if (isTableSheet)
			worksheetVector = activeBook.getTableSheetVector();
		else
			worksheetVector = activeBook.getSheetVector();

		int worksheets = 0;
		for (int wsSize = worksheetVector.size(); worksheets < wsSize; worksheets++) {
			Worksheet sheet = worksheetVector.get(worksheets);
			sheetID = sheet.getID();
			if (isTableSheet && !isSelectedSheet(sheetID))
				continue;
			Vector v = sheet.getValidationVector();
			if (v != null && v.size() > 0) {
				int i = 0, e = v.size();
				for (; i < e; i++) {
					DataValidation data = ((ValidationRange) v.get(i)).getValidation();
					Object object = data.getMinimum();
					if (object instanceof SheetFormula) {
						FormulaUtil.adjustFormulaRefs(activeBook, activeBook, sheetID,
								(SheetFormula) object, this);
					}
					object = data.getMaximum();
					if (object instanceof SheetFormula) {
						FormulaUtil.adjustFormulaRefs(activeBook, activeBook, sheetID,
								(SheetFormula) object, this);
					}

					data.save(sheet.getAuxSheet());
				}
			}
		}
	}

	// Shifts a name reference by the lines inserted or deleted; r1..r4 tell
	// whether start row, start column, end row and end column are relative.
	private void changeNameExpression(CToken token, int startRow, int startCol,
			int endRow, int endCol, boolean r1, boolean r2, boolean r3,
			boolean r4) {
		// A name reference with endRow == -1 is a single point. Only its start is shifted, and the
		// end is never written.
		boolean range = endRow != -1;
		int width = selectVector.size();
		int startNewRow = 0, endNewRow = 0, startNewCol = 0, endNewCol = 0;
		switch (insertType) {
		case 0:
			// A range spanning all rows (0 to 65535) with relative start and end rows is left as
			// is by row inserts and deletes.
			if (r1 && startRow == 0 && r3 && endRow == 65535) {
				return;
			}

			if (isInsertOption) {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector.elementAt(i);
					int sr = rangeGroup.getStartRow();
					int er = rangeGroup.getEndRow();
					// Only a relative start row moves, while the end moves whenever it lies at or
					// below a block's start. Example: start 4, end 9 and inserted rows 2 to 3 give
					// 6 to 11.
					if (r1 && startRow >= sr) {
						startNewRow += er - sr + 1;
					}
					if (range && endRow >= sr) {
						endNewRow += er - sr + 1;
					}
				}

				// A start pushed past row 65535 makes the name empty. An end that would pass it is
				// clamped to 65535 instead.
				if (r1 && startRow + startNewRow > 65535) {
					isEmptyAddress = true;
					return;
				}

				if (range && endRow + endNewRow > 65535) {
					endNewRow = 65535 - endRow;
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector.elementAt(i);
					int sr = rangeGroup.getStartRow();
					int er = rangeGroup.getEndRow();
					if (r1 && startRow >= sr) {
						// A start inside a deleted block collapses the name when it is a single
						// point or its end is deleted too. Otherwise the start moves up to the
						// block's first row. Example: 4 to 9 with rows 3 to 5 deleted gives start
						// 3 and end 9 - 3 = 6.
						if (startRow <= er) {
							if (!range || endRow <= er) {
								isEmptyAddress = true;
								return;
							}
							startNewRow -= startRow - sr;
						} else {
							startNewRow -= er - sr + 1;
						}
					}
					if (range && endRow >= sr) {
						// The end drops by the number of deleted rows at or above it: the whole
						// block height, or endRow - sr + 1 when the end lies inside the block.
						endNewRow -= (endRow > er ? er - sr : endRow - sr) + 1;
					}
				}
				// If the adjusted start passes the adjusted end, nothing of the range is left and
				// the name is marked empty.
				if (range && startRow + startNewRow > endRow + endNewRow) {
					isEmptyAddress = true;
					return;
				}
			}
			RangeRef.setStartRow(startRow + startNewRow, token);
			RangeRef.setStartColumn(startCol, token);
			if (range) {
				RangeRef.setEndRow(endRow + endNewRow, token);
			}
			break;
		case 1:
			// Column counterpart of the row case, with 16383 as the last column and a whole-row
			// range (columns 0 to 16383) left alone.
			if (r2 && startCol == 0 && r4 && endCol == 16383) {
				return;
			}

			if (isInsertOption) {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector.elementAt(i);
					int sc = rangeGroup.getStartColumn();
					int ec = rangeGroup.getEndColumn();
					if (r2 && startCol >= sc) {
						startNewCol += ec - sc + 1;
					}
					if (range && endCol >= sc) {
						endNewCol += ec - sc + 1;
					}
				}

				if (r2 && startCol + startNewCol > 16383) {
					isEmptyAddress = true;
					return;
				}

				if (range && endCol + endNewCol > 16383) {
					endNewCol = 16383 - endCol;
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector.elementAt(i);
					int sc = rangeGroup.getStartColumn();
					int ec = rangeGroup.getEndColumn();
					if (r2 && startCol >= sc) {
						if (startCol <= ec) {
							if (!range || endCol <= ec) {
								isEmptyAddress = true;
								return;
							}
							startNewCol -= startCol - sc;
						} else {
							startNewCol -= ec - sc + 1;
						}
					}
					if (range && endCol >= sc) {
						endNewCol -= (endCol > ec ? ec - sc : endCol - sc) + 1;
					}
				}
				if (range && startCol + startNewCol > endCol + endNewCol) {
					isEmptyAddress = true;
					return;
				}
			}
			RangeRef.setStartRow(startRow, token);
			RangeRef.setStartColumn(startCol + startNewCol, token);
			if (range) {
				RangeRef.setEndColumn(endCol + endNewCol, token);
			}
			break;
		case 2:
			// Cell operations shifting vertically. Only blocks whose columns contain the reference
			// are counted: for a range its whole column span, for a single point its start column.
			if (isRowOption) {
				if (r1 && startRow == 0 && r3 && endRow == 65535) {
					return;
				}

				if (isInsertOption) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (range && startCol >= sc && endCol <= ec) {
							if (startRow >= sr) {
								startNewRow += er - sr + 1;
							}
							if (endRow >= sr) {
								endNewRow += er - sr + 1;
							}
						} else if (!range && r2 && startCol >= sc
								&& startCol <= ec && r1 && startRow >= sr) {
							startNewRow += er - sr + 1;
						}
					}
					if (r1 && startRow + startNewRow > 65535) {
						isEmptyAddress = true;
						return;
					}
					if (range && endRow + endNewRow > 65535) {
						endNewRow = 65535 - endRow;
					}
				} else if (range) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						// On delete, a range whose columns lie within a block shifts or shrinks by
						// rows as in the row case. If only its start column falls in the block,
						// with rows inside it, the start column moves past the block's end. If
						// only its end column does, the end column moves back before the block's
						// start.
						if (startCol >= sc && endCol <= ec) {
							if (startRow >= sr) {
								if (endRow <= er) {
									isEmptyAddress = true;
									return;
								}
								startNewRow -= startRow > er ? er - sr + 1
										: startRow - sr;
							}

							if (endRow >= sr) {
								if (endRow > er) {
									endNewRow -= er - sr + 1;
								} else {
									endNewRow -= endRow - sr + 1;
								}
							}
						} else if (startCol >= sc && startCol <= ec) {
							if (startRow >= sr && endRow <= er) {
								startNewCol += ec - startCol + 1;
							}
						} else if (endCol >= sc && endCol <= ec
								&& startRow >= sr && endRow <= er) {
							endNewCol -= endCol - sc + 1;
						}
					}
					if (range
							&& (startRow + startNewRow > endRow + endNewRow || startCol
									+ startNewCol > endCol + endNewCol)) {
						isEmptyAddress = true;
						return;
					}
				} else {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						// A single point below a deleted block in its columns moves up by the
						// block height. A point inside the block empties the name.
						if (r1 && startRow >= sr && r2 && startCol >= sc
								&& startCol <= ec) {
							if (startRow <= er) {
								isEmptyAddress = true;
								return;
							}
							startNewRow -= er - sr + 1;
						}
					}
				}
			} else {
				// Cell operations shifting horizontally: the mirror of the vertical branch, with
				// rows and columns swapped.
				if (r2 && startCol == 0 && r4 && endCol == 16383) {
					return;
				}

				if (isInsertOption) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (range && startRow >= sr && endRow <= er) {
							if (startCol >= sc) {
								startNewCol += ec - sc + 1;
							}
							if (endCol >= sc) {
								endNewCol += ec - sc + 1;
							}
						} else if (!range && r1 && startRow >= sr
								&& startRow <= er && r2 && startCol >= sc) {
							startNewCol += ec - sc + 1;
						}
					}
					if (startCol + startNewCol > 16383) {
						isEmptyAddress = true;
						return;
					}
					if (range && endCol + endNewCol > 16383) {
						endNewCol = 16383 - endCol;
					}
				} else if (range) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (startRow >= sr && endRow <= er) {
							if (startCol >= sc) {
								if (endCol <= ec) {
									isEmptyAddress = true;
									return;
								}
								startNewCol -= startCol > ec ? ec - sc + 1
										: startCol - sc;
							}

							if (endCol >= sc) {
								endNewCol -= (endCol > ec ? ec - sc : endCol
										- sc) + 1;
							}
						} else if (startRow >= sr && startRow <= er) {
							if (startCol >= sc && endCol <= ec) {
								startNewRow += er - startRow + 1;
							}
						} else if (endRow >= sr && endRow <= er
								&& startCol >= sc && endCol <= ec) {
							endNewRow -= endRow - sr + 1;
						}
					}
					if (range
							&& (startRow + startNewRow > endRow + endNewRow || startCol
									+ startNewCol > endCol + endNewCol)) {
						isEmptyAddress = true;
						return;
					}
				} else {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (r2 && startCol >= sc && r1 && startRow >= sr
								&& startRow <= er) {
							if (startCol <= ec) {
								isEmptyAddress = true;
								return;
							}
							startNewCol -= ec - sc + 1;
						}
					}
				}
			}
			RangeRef.setStartRow(startRow + startNewRow, token);
			RangeRef.setStartColumn(startCol + startNewCol, token);
			if (range) {
				RangeRef.setEndRow(endRow + endNewRow, token);
				RangeRef.setEndColumn(endCol + endNewCol, token);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used while replaying an undo, for single-cell references only. It moves the reference back
	 * across each block at or before it. Undoing a delete adds the block size, and undoing an
	 * insert subtracts it. Example: row 10 with an undone insert of rows 2 to 4 gives 10 - 3 = 7.
	 * It always returns true.
	 */
	private boolean changeUndoAddress(CToken tmpToken) {

		if (insertType == 0 || insertType == 2 && isRowOption) {
			int rowLine = cellAddress.getStartRow();
			int curColumn = cellAddress.getStartCol();
			for (int i = selectVector.size() - 1; i >= 0; i--) {
				BasicRange range = selectVector.elementAt(i);
				int sr = range.getStartRow();
				int er = range.getEndRow();
				int sc = range.getStartColumn();
				int ec = range.getEndColumn();
				if (rowLine >= sr) {
					// For cell operations, a block counts only when its span in the other
					// direction contains the reference's column (or row, in the branch below).
					if (insertType == 0 || (insertType == 2 && curColumn >= sc && curColumn <= ec)) {
						if (isDeleteUndo) {
							rowLine = rowLine + er - sr + 1;
						} else {
							rowLine = rowLine - (er - sr + 1);
						}
					}
				}
			}
			RangeRef.setStartRow(rowLine, tmpToken);
		} else if (insertType == 1 || insertType == 2 && !isRowOption) {
			int columnLine = cellAddress.getStartCol();
			int curRow = cellAddress.getStartRow();
			for (int i = selectVector.size() - 1; i >= 0; i--) {
				BasicRange range = selectVector.elementAt(i);
				int sc = range.getStartColumn();
				int ec = range.getEndColumn();
				int sr = range.getStartRow();
				int er = range.getEndRow();
				if (columnLine >= sc) {
					if (insertType == 1 || (insertType == 2 && curRow >= sr && curRow <= er)) {
						if (isDeleteUndo) {
							columnLine = columnLine + ec - sc + 1;
						} else {
							columnLine = columnLine - (ec - sc + 1);
						}
					}
				}
			}
			RangeRef.setStartColumn(columnLine, tmpToken);
		}
		return true;
	}

	/**
	 * For cell inserts and deletes, marks the reference empty when a selected block at or before
	 * its start covers one end of its span in the cross direction but not the other. Shifting
	 * would then split it. A single-cell reference (end -1) never meets either condition. On
	 * delete, the block must also end before the reference's end.
	 */
	private void checkEmptyAddress(int startRow, int startCol, int endRow,
			int endCol) {

		int width = selectVector.size();
		if (isRowOption) {
			if (isInsertOption) {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (rangeGroup.getStartRow() <= startRow
							&& ((rangeGroup.getStartColumn() <= startCol
									&& rangeGroup.getEndColumn() >= startCol && rangeGroup
									.getEndColumn() < endCol)
									|| (rangeGroup.getEndColumn() >= endCol && rangeGroup
											.getStartColumn() <= endCol && rangeGroup
											.getStartColumn() > startCol))) {
						isEmptyAddress = true;
						return;
					}
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (rangeGroup.getStartRow() <= startRow
							&& rangeGroup.getEndRow() < endRow
							&& ((rangeGroup.getStartColumn() <= startCol
									&& rangeGroup.getEndColumn() >= startCol && rangeGroup
									.getEndColumn() < endCol)
									|| (rangeGroup.getEndColumn() >= endCol && rangeGroup
											.getStartColumn() <= endCol && rangeGroup
											.getStartColumn() > startCol))) {
						isEmptyAddress = true;
						return;
					}
				}
			}
		} else {
			if (isInsertOption) {
				for (int i = 0; i < width; i++) {
					BasicRange range = selectVector
							.elementAt(i);
					if (range.getStartColumn() <= startCol
							&& ((range.getStartRow() <= startRow
									&& range.getEndRow() >= startRow && range
									.getEndRow() < endRow) || (range.getEndRow() >= endRow
									&& range.getStartRow() <= endRow && range
									.getStartRow() > startRow))) {
						isEmptyAddress = true;
						return;
					}
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange range = selectVector
							.elementAt(i);
					if (range.getStartColumn() <= startCol
							&& range.getEndColumn() < endCol
							&& ((range.getStartRow() <= startRow
									&& range.getEndRow() >= startRow && range
									.getEndRow() < endRow) || (range.getEndRow() >= endRow
									&& range.getStartRow() <= endRow && range
									.getStartRow() > startRow))) {
						isEmptyAddress = true;
						return;
					}
				}
			}
		}
	}

	/**
	 * For cell deletions, counts how many lines at the front (start side) or back (end side) of
	 * the reference's cross span are covered by blocks that fully contain it in the shift
	 * direction. The front count is returned as positive and the back count as negative. Example:
	 * columns 2 to 6 with a block over columns 0 to 3 give +2 from the front and 0 from the back.
	 */
	private int getDeleteLines(int startRow, int startCol, int endRow,
			int endCol, boolean fromFront) {
		int result = 0;
		HashMap map = new HashMap();

		int width = selectVector.size();
		if (isRowOption) {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				if (rangeGroup.getStartRow() <= startRow
						&& rangeGroup.getEndRow() >= endRow
						&& rangeGroup.getStartColumn() <= endCol
						&& rangeGroup.getEndColumn() >= startCol) {
					for (int c = rangeGroup.getStartColumn(); c <= rangeGroup
							.getEndColumn(); c++) {
						// The map serves as a set of covered line indices. Overlapping blocks
						// simply overwrite the same key.
						map.put(ColorUtil.valueOf(c), ColorUtil
								.valueOf(c));
					}
				}
			}
			if (!map.isEmpty()) {
				if (fromFront) {
					for (int c = startCol; c <= endCol
							&& map.containsKey(ColorUtil.valueOf(c)); c++) {
						result++;
					}
				} else {
					for (int c = endCol; c >= startCol
							&& map.containsKey(ColorUtil.valueOf(c)); c--) {
						result++;
					}
				}
				// When the consecutive run covers the whole span, every line of the reference was
				// removed and it becomes empty.
				if (result > endCol - startCol) {
					isEmptyAddress = true;
				}
			}
		} else {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				if (rangeGroup.getStartColumn() <= startCol
						&& rangeGroup.getEndColumn() >= endCol
						&& rangeGroup.getStartRow() <= endRow
						&& rangeGroup.getEndRow() >= startRow) {
					for (int r = rangeGroup.getStartRow(); r <= rangeGroup
							.getEndRow(); r++) {
						map.put(ColorUtil.valueOf(r), ColorUtil
								.valueOf(r));
					}
				}
			}
			if (!map.isEmpty()) {
				if (fromFront) {
					for (int r = startRow; r <= endRow
							&& map.containsKey(ColorUtil.valueOf(r)); r++) {
						result++;
					}
				} else {
					for (int r = endRow; r >= startRow
							&& map.containsKey(ColorUtil.valueOf(r)); r--) {
						result++;
					}
				}
				if (result > endRow - startRow) {
					isEmptyAddress = true;
				}
			}
		}
		return fromFront ? result : -result;
	}

	/**
	 * Counts the columns by which one end of a reference moves in a horizontal cell operation.
	 * line is the start column when fromFront is set, else the end column. Only blocks whose rows
	 * contain the reference count. The result is always non-negative, and getInsertLines negates
	 * it for deletes.
	 */
	private int getInsertCellColumnLines(int startRow, int startCol, int endRow,
			int endCol, boolean fromFront) {
		int result = 0;
		int line = fromFront ? startCol : endCol;
		boolean range = endCol != -1;

		int width = selectVector.size();
		if (isInsertOption) {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				int sr = rangeGroup.getStartRow();
				int er = rangeGroup.getEndRow();
				int sc = rangeGroup.getStartColumn();
				int ec = rangeGroup.getEndColumn();
				if (line >= sc
						&& (range && startRow >= sr && endRow <= er || !range
								&& startRow >= sr && startRow <= er)) {
					result += ec - sc + 1;
				}
			}
			// On insert, an end pushed past column 16383 is clamped, while a start pushed past it
			// empties the reference.
			if (line + result > 16383) {
				if (!fromFront) {
					result = 16383 - line;
				} else {
					isEmptyAddress = true;
				}
			}
		} else {
			if (range) {
				if (fromFront) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						// Deleting in front of a range: a block covering through the end empties
						// the reference. A block wholly before the start counts in full. A block
						// around the start moves the start back to the block's first column.
						if (line >= sc && startRow >= sr && endRow <= er) {
							if (endCol <= ec) {
								isEmptyAddress = true;
							} else if (line > ec) {
								result += (ec - sc + 1);
							} else {
								result += line - sc;
							}
						}
					}
				} else {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						// Deleting behind a range: a block containing the end counts only up to
						// and including the end column.
						if (line >= sc && startRow >= sr && endRow <= er) {
							if (line > ec) {
								result += (ec - sc + 1);
							} else {
								result += line - sc + 1;
							}
						}
					}
				}
			} else {
				// A single cell inside a deleted block becomes empty. Blocks wholly before it
				// count in full.
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (line >= rangeGroup.getStartColumn()
							&& startRow >= rangeGroup.getStartRow()
							&& startRow <= rangeGroup.getEndRow()) {
						if (line <= rangeGroup.getEndColumn()) {
							isEmptyAddress = true;
						} else {
							result += rangeGroup.getEndColumn()
									- rangeGroup.getStartColumn() + 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Row counterpart of getInsertCellColumnLines for vertical cell operations, with 65535 as the
	 * last row and the reference's columns tested against each block.
	 */
	private int getInsertCellRowLines(int startRow, int startCol, int endRow,
			int endCol, boolean fromFront) {
		int result = 0;
		int line = fromFront ? startRow : endRow;
		boolean ranage = endRow != -1;

		int width = selectVector.size();
		if (isInsertOption) {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				int sr = rangeGroup.getStartRow();
				int er = rangeGroup.getEndRow();
				int sc = rangeGroup.getStartColumn();
				int ec = rangeGroup.getEndColumn();
				if (line >= sr
						&& (ranage && startCol >= sc && endCol <= ec || !ranage
								&& startCol >= sc && startCol <= ec)) {
					result += er - sr + 1;
				}
			}
			if (line + result > 65535) {
				if (!fromFront) {
					result = 65535 - line;
				} else {
					isEmptyAddress = true;
				}
			}
		} else {
			if (ranage) {
				if (fromFront) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (line >= sr && startCol >= sc && endCol <= ec) {
							if (endRow <= er) {
								isEmptyAddress = true;
							} else if (line > er) {
								result += (er - sr + 1);
							} else {
								result += line - sr;
							}
						}
					}
				} else {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						int sr = rangeGroup.getStartRow();
						int er = rangeGroup.getEndRow();
						int sc = rangeGroup.getStartColumn();
						int ec = rangeGroup.getEndColumn();
						if (line >= sr && startCol >= sc && endCol <= ec) {
							if (line > er) {
								result += (er - sr + 1);
							} else {
								result += line - sr + 1;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (line >= rangeGroup.getStartRow()
							&& startCol >= rangeGroup.getStartColumn()
							&& startCol <= rangeGroup.getEndColumn()) {
						if (line <= rangeGroup.getEndRow()) {
							isEmptyAddress = true;
						} else {
							result += rangeGroup.getEndRow()
									- rangeGroup.getStartRow() + 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Whole-column version: every block at or before the chosen end counts, whatever its rows. A
	 * range whose start and end columns are equal is handled as a single cell.
	 */
	private int getInsertColumnLines(int startCol, int endCol,
			boolean fromFront) {
		int result = 0;
		int line = fromFront ? startCol : endCol;

		int width = selectVector.size();
		if (isInsertOption) {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				if (line >= rangeGroup.getStartColumn()) {
					result += rangeGroup.getEndColumn()
							- rangeGroup.getStartColumn() + 1;
				}
			}
			if (line + result > 16383) {
				if (!fromFront) {
					result = 16383 - line;
				} else {
					
					isEmptyAddress = true;
				}
			}
		} else {
			if (endCol != -1 && endCol != startCol) {
				if (fromFront) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						if (line >= rangeGroup.getStartColumn()) {
							if (endCol <= rangeGroup.getEndColumn()) {
								isEmptyAddress = true;
							} else if (line > rangeGroup.getEndColumn()) {
								result += rangeGroup.getEndColumn()
										- rangeGroup.getStartColumn() + 1;
							} else {
								result += line - rangeGroup.getStartColumn();
							}
						}
					}
				} else {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						if (line >= rangeGroup.getStartColumn()) {
							if (line > rangeGroup.getEndColumn()) {
								result += rangeGroup.getEndColumn()
										- rangeGroup.getStartColumn() + 1;
							} else {
								result += line - rangeGroup.getStartColumn() + 1;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (line >= rangeGroup.getStartColumn()) {
						if (line <= rangeGroup.getEndColumn()) {
							isEmptyAddress = true;
						} else {
							result += rangeGroup.getEndColumn()
									- rangeGroup.getStartColumn() + 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the signed shift for one end of the reference held in cellAddress. It is positive
	 * for an insert and negated for a delete or an insert being undone. Example: deleting rows 2
	 * to 4 before a single cell at row 9 gives -3, so the cell moves to row 6.
	 */
	private int getInsertLines(int startRow, int startCol, int endRow,
			int endCol, boolean fromFront) {
		int result = 0;
		switch (insertType) {
		case 0:
			result = getInsertRowLines(startRow, endRow, fromFront);
			break;
		case 1:
			result = getInsertColumnLines(startCol, endCol, fromFront);
			break;
		case 2:
			if (isRowOption) {
				result = getInsertCellRowLines(startRow, startCol, endRow,
						endCol, fromFront);
			} else {
				result = getInsertCellColumnLines(startRow, startCol, endRow,
						endCol, fromFront);
			}
			break;
		default:
			break;
		}

		return isInsertUndo || !isInsertOption ? -result : result;
	}

	private int getInsertRowLines(int startRow, int endRow, boolean fromFront) {
		int result = 0;
		int line = fromFront ? startRow : endRow;

		int width = selectVector.size();
		if (isInsertOption) {
			for (int i = 0; i < width; i++) {
				BasicRange rangeGroup = selectVector
						.elementAt(i);
				if (line >= rangeGroup.getStartRow()) {
					result += rangeGroup.getEndRow()
							- rangeGroup.getStartRow() + 1;
				}
			}
			if (line + result > 65535) {
				if (!fromFront) {
					result = 65535 - line;
				} else {
					isEmptyAddress = true;
				}
			}
		} else {
			// Example: a range over rows 3 to 8 with rows 2 to 4 deleted gives a front count of 1
			// and a back count of 3, so rows 2 to 5 remain.
			if (endRow != -1 && endRow != startRow) {
				if (fromFront) {
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						if (line >= rangeGroup.getStartRow()) {
							if (endRow <= rangeGroup.getEndRow()) {
								isEmptyAddress = true;
							} else if (line > rangeGroup.getEndRow()) {
								result += rangeGroup.getEndRow()
										- rangeGroup.getStartRow() + 1;
							} else {
								result += line - rangeGroup.getStartRow();
							}
						}
					}
				} else { // Delete from behind
					for (int i = 0; i < width; i++) {
						BasicRange rangeGroup = selectVector
								.elementAt(i);
						if (line >= rangeGroup.getStartRow()) {
							if (line > rangeGroup.getEndRow()) {
								result += rangeGroup.getEndRow()
										- rangeGroup.getStartRow() + 1;
							} else {
								result += line - rangeGroup.getStartRow() + 1;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < width; i++) {
					BasicRange rangeGroup = selectVector
							.elementAt(i);
					if (line >= rangeGroup.getStartRow()) {
						if (line <= rangeGroup.getEndRow()) {
							isEmptyAddress = true;
						} else {
							result += rangeGroup.getEndRow()
									- rangeGroup.getStartRow() + 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns 16383 when the selection is empty, so only references in the last column would pass
	 * the test in isSonInSelected.
	 */
	private int getSelectMinColumn() {
		int minColumn = 16383;

		for (int i = selectVector.size() - 1; i >= 0; i--) {
			BasicRange rangeGroup = selectVector.elementAt(i);
			int sc = rangeGroup.getStartColumn();
			if (sc < minColumn) {
				minColumn = sc;
			}
		}
		return minColumn;
	}

	/**
	 * Returns 65535 when the selection is empty.
	 */
	private int getSelectMinRow() {
		int minRow = 65535;
		for (int i = selectVector.size() - 1; i >= 0; i--) {
			BasicRange rangeGroup = selectVector.elementAt(i);
			int rs = rangeGroup.getStartRow();
			if (rs < minRow) {
				minRow = rs;
			}
		}
		return minRow;
	}

	/**
	 * Bounds are inclusive on all four sides, and the cell may fall in any of the blocks.
	 */
	private boolean inSelectedRange(int row, int col) {
		for (int i = selectVector.size() - 1; i >= 0; i--) {
			BasicRange rangeGroup = selectVector.get(i);
			if (row >= rangeGroup.getStartRow()
					&& row <= rangeGroup.getEndRow()
					&& col >= rangeGroup.getStartColumn()
					&& col <= rangeGroup.getEndColumn()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Treats the IDs from start to end as a numeric run, with -1 meaning a single sheet and
	 * reversed bounds swapped. Every ID in the run must be selected. Example: 3 to 5 needs IDs 3,
	 * 4 and 5 all in selectSheetID.
	 */
	private boolean isSelectedSheet(int startWsID, int endWsID) {
		if (endWsID == -1)
			endWsID = startWsID;

		if (endWsID < startWsID) {
			int exchange = startWsID;
			startWsID = endWsID;
			endWsID = exchange;
		}
		for (; startWsID <= endWsID; startWsID++) {
			if (!isSelectedSheet(startWsID)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The sheet must also belong to the active book by identity, since an equal sheet ID in
	 * another book does not count.
	 */
	private boolean isSelectedSheet(Worksheet sheet) {
		return this.activeBook == sheet.getBook()
				&& isSelectedSheet(sheet.getID());
	}

	/**
	 * A reference needs adjusting when it is on a selected sheet and begins at or after the first
	 * selected line in the operation's direction. References lying wholly before every block
	 * cannot be shifted.
	 */
	private boolean isSonInSelected(CellRef ref, String book) {
		if (ref.bookName != book)
			return false;
		
		if(!isSelectedSheet(ref.sheetId))
			return false;
		switch (insertType ) {
    		case 0:
    			return ref.row >= getSelectMinRow();
    		case 1:
    			return ref.col >= getSelectMinColumn();
    		case 2:
    			if (isRowOption) {
    				return ref.row >= getSelectMinRow();
    			}
    			return ref.col >= getSelectMinColumn();
		}
		return false;
	}

	private boolean isSonInSelected(RangeAddress ra, String book) {
		if (ra.bookName != book)
			return false;
		
		if(!isSelectedSheet(ra.startSheetId, ra.endSheetId))
			return false;

		switch (insertType ) {
		case 0:
			return ra.startRow >= getSelectMinRow();
		case 1:
			return ra.startColumn >= getSelectMinColumn();
		case 2:
			if (isRowOption) {
				return ra.startRow >= getSelectMinRow();
			}
			return ra.startColumn >= getSelectMinColumn();
	}
		return false;
	}

	/**
	 * Freezes the record sets into arrays. FormulaAdjustingEdit is built from these arrays, so
	 * this must run before the edit is created.
	 */
	private void saveBackupFormula() {
		errorFormulaArray = (AdjustRecord[]) errorFormulaSet
				.toArray(new AdjustRecord[0]);
		rangeFormulaArray = (AdjustRecord[]) rangeFormulaSet
				.toArray(new AdjustRecord[0]);
		deletedFormulaArray = (AdjustRecord[]) deletedFormulaSet
				.toArray(new AdjustRecord[0]);
	}

	/**
	 * Adjusts everything other than cell formulas: defined names, protected ranges and solver data
	 * (normal sheets only), then conditional formats and validations. Each undo edit is added
	 * before its matching adjustment runs, so it is in place before the data is rewritten.
	 * isRowOption equals worksheetInsert, which also picks rows (0) over columns (1).
	 */
	public UndoEdit2 adjustAnotherRange(boolean isCell, boolean isInsert,
			boolean worksheetInsert) {
		insertType = isCell ? 2 : (worksheetInsert ? 0 : 1);
		isInsertOption = isInsert;
		isRowOption = worksheetInsert;

		ECompoundEdit compoundEdit = new ECompoundEdit();

		if (!isTableSheet) {
			Vector<DefinedName> vector = activeBook.getNamedVector();
			if (vector != null && vector.size() != 0) {
				compoundEdit.addEdit(new NamedRangeEdit(activeBook));
				adjustName(vector, activeBook);
			}

			if (activeBook.getSheetCount() > 0) {
				compoundEdit.addEdit(new ProtectedRangeEdit(activeBook));
				adjustProtectName(activeBook);
			}
			compoundEdit.addEdit(adjustSolverFormula());
		}

		adjustConditionFormat();
		adjustValidationFormat();
		compoundEdit.end();
		return compoundEdit;
	}

	/**
	 * isRowOption is set before adjustFormula because every address helper reads it during the
	 * scan. The allocation edit is added before the adjustment here, while adjustLineRangeFormula
	 * adds it afterwards.
	 */
	public UndoEdit2 adjustCellRangeFormula(boolean isInsert,
			boolean isRowOption) {
		ECompoundEdit edit = new ECompoundEdit();
		edit.addEdit(new AllocateAdjustingEdit(activeBook, selectSheetID,
				2, this));
		this.isRowOption = isRowOption;
		adjustFormula(isInsert, 2);
		
		edit.addEdit(new FormulaAdjustingEdit(this.isInsertOption, errorFormulaArray,
				rangeFormulaArray, deletedFormulaArray));

		edit.end();
		return edit;
	}

	/**
	 * Runs one adjustment pass. It moves formula coordinates first (only on the original action or
	 * a redo), then rewrites references in every book that refers to the selected sheets, always
	 * including the active book. Sheets and books are scanned in reverse order. The record sets
	 * are rebuilt on each call, so only the latest pass is kept.
	 */
	public void adjustFormula(boolean isInsert, int type) {
	    emo.ss.calc.recalc.Recalculator.requestFullRecalc();
		insertType = type;
		isInsertOption = isInsert;
		
		// During an undo replay the positions are not moved here, and only references are
		// rewritten.
		if(!isInsertUndo && !isDeleteUndo)
			adjustFormulaPosition(false);

		errorFormulaSet = new HashSet<FormulaAdjusting.AdjustRecord>();
		rangeFormulaSet = new HashSet<FormulaAdjusting.AdjustRecord>();
		deletedFormulaSet = new HashSet<FormulaAdjusting.AdjustRecord>();

		Vector vector = SheetFormulaUtil.getReferencingBooks(activeBook,
				selectSheetID);
		if (!vector.contains(activeBook)) {
			vector.add(activeBook);
		}

		String bookName = activeBook.getBookName();
		Vector<Object> tokenVector  = new Vector<Object>();

		SpreadsheetBook book;
		Vector wsVector;
		int i = vector.size() - 1;
		// On a delete, or while undoing one, formulas inside the selection are skipped instead of
		// rewritten, since their cells are removed.
		boolean isShallow = !isInsertOption || isDeleteUndo;
		if (isFT) {
			adjust(activeBook, activeBook.getSheet(selectSheetID[0]), tokenVector, bookName, isShallow);
		} else {
			for (; i >= 0; i--) {
				book = (SpreadsheetBook) vector.get(i);
				wsVector = isTableSheet ? book.getTableSheetVector()
						: book.getSheetVector();
				for (int wsIndex = wsVector.size() - 1; wsIndex >= 0; wsIndex--) {
					adjust(book, (Worksheet) wsVector.get(wsIndex), tokenVector, bookName, isShallow);
				}
			}
		}

		saveBackupFormula();

	}

	/**
	 * Updates the row or column field of every formula on the selected sheets by the total size of
	 * the selected blocks before it. It moves forward when exactly one of isRedo and isInsert is
	 * true, else backward. A formula inside a deleted block is not moved, and when isRedo is true
	 * no formula is treated as inside. Type 3 formulas are skipped.
	 */
	public void adjustFormulaPosition(boolean isRedo) {
		boolean isInsert = isInsertOption;
		int insertType = this.insertType;
		
		for (int i = selectSheetID.length - 1; i >= 0; i--) {
			int sheetID = selectSheetID[i];
			Sheet sheet = (Sheet) activeBook.getSheet(sheetID);
			
			Formula formula = null;
			int type = -1, newRow = -1, newCol = -1;
			int row = 0, maxRow = sheet.getMaxDataRow();
			boolean overFlow = false;
			// Only the formula's own coordinate fields change here. The loops still walk the sheet
			// by its stored rows and columns.
			for (; row < maxRow; row++) {
				boolean border = false;
				int rowEnd = sheet.getRowEnd(row);
				for (int j = 0; j < rowEnd; j++) {
					Object o = sheet.getCellValue(row, j);
					if (!(o instanceof Formula)) {
						continue;
					}

					formula = (Formula) o;
					type = formula.getFormulaType();
					boolean isCalcManual = type == 0;
					if (type == 3) {
						continue;
					}
					int selectSize = selectVector.size();
					switch (insertType) {
					case 1: {
						int colLine = 0;
						boolean isInside = false;
						int k = 0;
						for (; k < selectSize; k++) {
							BasicRange rangeGroup = selectVector
									.get(k);
							if (j >= rangeGroup.getStartColumn()) {
								if (isRedo
										|| isInsert
										|| j > rangeGroup.getEndColumn()) {
									colLine += rangeGroup.getEndColumn()
											- rangeGroup.getStartColumn() + 1;
								} else {
									isInside = true;
									break;
								}
							}
						}

						// Example for columns: a formula at column 10 with an inserted block over
						// columns 2 to 4 moves to 13. A column past 16383 ends the scan of this
						// row, since the remaining columns lie further right.
						if (isRedo && !isInsert || !isRedo && isInsert) {
							newCol = j + colLine;
							if (newCol > 16383) {
								border = true;
								break;
							}
						} else if (!isInside) {
							newCol = j - colLine;
						} else {
							break;
						}
						formula.col = (short) newCol;
						// When the formula moved, flag 16384 leads to flag 1024 being set.
						// Otherwise a formula with token type 603 is reported changed at its new
						// column.
						if (colLine != 0) {
							if (formula.getFlag(16384)) {
								formula.setFlag(true, 1024);
							} else {
								if(FormulaUtil.containsTokenType(sheet, formula, 603)) {
									Recalculator.onCellChanged(sheet, row, newCol, formula);
								}
							}
							// Formulas with relative name references have their dependency moved
							// from the old cell to the new one when of type 0, and are always
							// reported changed.
							if (FormulaUtil.hasRelativeNameRef(sheet, formula, false)) { // 重算
							    if(isCalcManual) {
							        DepUtil.recalcFormulaAt(sheet, row, j, formula, false);
							        DepUtil.recalcFormulaAt(sheet, row, newCol, formula, true);
							    }
							    Recalculator.onCellChanged(sheet, row, newCol, formula);
							}
						}
						break;
					}
					case 0: {
						int rowLine = 0;
						boolean isInside = false;
						int k = 0;
						for (; k < selectSize; k++) {
							BasicRange rangeGroup = selectVector
									.get(k);
							if (row >= rangeGroup.getStartRow()) {
								if (isRedo
										|| isInsert
										|| row > rangeGroup.getEndRow()) {
									rowLine += rangeGroup.getEndRow()
											- rangeGroup.getStartRow() + 1;
								} else {
									isInside = true;
									break;
								}
							}
						}

						// A row pushed past 65535 ends the whole sheet's scan through overFlow,
						// because every later row would overflow too.
						if (isRedo ^ isInsert) {
							newRow = row + rowLine;
							if(newRow > 65535) {
								overFlow = true;
								break;
							}
						} else if (!isInside) {
							newRow = row - rowLine;
						} else {
							// a formula inside the deleted rows ends the scan of this row
							border = true;
							break;
						}
						formula.row = newRow;
						if (rowLine != 0) {
							if (formula.getFlag(16384)) {
								formula.setFlag(true, 1024);
							} else {
							    if(FormulaUtil.containsTokenType(sheet, formula, 611)) {
							        Recalculator.onCellChanged(sheet, newRow, j, formula);
							    }
							}
							if (FormulaUtil.hasRelativeNameRef(sheet, formula, true)) {
							    if(isCalcManual) {
							    	DepUtil.recalcFormulaAt(sheet, row, j, formula, false);
							        DepUtil.recalcFormulaAt(sheet, newRow, j, formula, true); 
							    }
							    Recalculator.onCellChanged(sheet, newRow, j, formula);
							}
						}
						// Row-case counterpart of the flag handling above, testing token type 611
						// instead of 603.
						break;
					}
					case 2: {
						if (isRowOption) {
							int rowLine = 0;
							boolean isInside = false;
							for (int k = 0; k < selectSize; k++) {
								BasicRange rangeGroup = selectVector
										.get(k);
								// For vertical cell operations, a block counts only if its columns
								// contain the formula's column and it starts at or above the
								// formula's row.
								if (j < rangeGroup.getStartColumn()
										|| j > rangeGroup.getEndColumn()
										|| row < rangeGroup.getStartRow()) {
									continue;
								}
								if (isRedo || isInsert || row > rangeGroup.getEndRow()) {
									rowLine += rangeGroup.getEndRow()
											- rangeGroup.getStartRow() + 1;
								} else {
									isInside = true;
									break;
								}
							}
							if (isRedo ^ isInsert) {
								newRow = row + rowLine;
								// An overflowing formula is left unmoved and the scan continues,
								// unlike the whole-row case.
								if(newRow > 65535) {
									break;
								}
							} else {
								if (!isInside) {
									newRow = row - rowLine;
								} else {
									break;
								}
							}
							formula.row = newRow;
							if (rowLine != 0) {
								if (formula.getFlag(16384)) {
									formula.setFlag(true, 1024);
								} else {
								    if(FormulaUtil.containsTokenType(sheet, formula, 611)) {
								        Recalculator.onCellChanged(sheet, newRow, j, formula);
								    }
								}
								if (FormulaUtil.hasRelativeNameRef(sheet, formula,
										true)) {
								    if(isCalcManual) {
								    	DepUtil.recalcFormulaAt(sheet, row, j, formula, false);
								        DepUtil.recalcFormulaAt(sheet, newRow, j, formula, true); 
								    }
								    Recalculator.onCellChanged(sheet, newRow, j, formula);
								}
							}
						} else {
							int colLine = 0;
							boolean isInside = false;

							for (int k = 0; k < selectSize; k++) {
								BasicRange rangeGroup = selectVector
										.get(k);
								// For horizontal cell operations, a block counts only if its rows
								// contain the formula's row and it starts at or left of its
								// column.
								if (row < rangeGroup.getStartRow()) {
									continue;
								}
								if (row > rangeGroup.getEndRow()) {
									continue;
								}
								if (j < rangeGroup.getStartColumn()) {
									continue;
								}
								if (isRedo || isInsert || j > rangeGroup.getEndColumn()) {
									colLine += rangeGroup.getEndColumn()
											- rangeGroup.getStartColumn() + 1;
								} else {
									isInside = true;
									break;
								}
							}
							if (isRedo && !isInsert || !isRedo && isInsert) {
								newCol = j + colLine;
								if (newCol > 16383) {
									border = true;
									break;
								}
							} else {
								if (!isInside) {
									newCol = j - colLine;
								} else {
									break;
								}
							}
							formula.col = (short) newCol;
							if (colLine != 0) {
								if (formula.getFlag(16384)) {
									formula.setFlag(true, 1024);
								} else {
									if(FormulaUtil.containsTokenType(sheet, formula, 603)) {
										Recalculator.onCellChanged(sheet, row, newCol, formula);
									}
								}
								if (FormulaUtil.hasRelativeNameRef(sheet, formula, false)) {
								    if(isCalcManual) {
								        DepUtil.recalcFormulaAt(sheet, row, j, formula, false);
								        DepUtil.recalcFormulaAt(sheet, row, newCol, formula, true);
								    }
								    Recalculator.onCellChanged(sheet, row, newCol, formula);
								}
							}
						}
						break;
					}
					default: {
						break;
					}
					}

					if (overFlow)
						break;
					if (border)
						break;
				}

				if (overFlow) {
					break;
				}
			}
		}
	}

	/**
	 * isCommonRange true shifts rows (type 0), false shifts columns (type 1). isRowOption is not
	 * touched, since only type 2 reads it.
	 */
	public UndoEdit2 adjustLineRangeFormula(boolean isInsert,
			boolean isCommonRange) {
		ECompoundEdit edit = new ECompoundEdit();

		int type = isCommonRange ? 0 : 1;

		adjustFormula(isInsert, type);
		edit.addEdit(new AllocateAdjustingEdit(activeBook, selectSheetID, type, this));
		edit.addEdit(new FormulaAdjustingEdit(isInsertOption, errorFormulaArray,
				rangeFormulaArray, deletedFormulaArray));

		edit.end();

		return edit;
	}

	/**
	 * Builds a new formula of the same type. Type 1 shares the source's index, while all other
	 * types get a cloned token array. The current value is copied as well.
	 */
	public SheetFormula copyFormula(SheetFormula target) {
		int type = target.getFormulaType();
		SheetFormula result = (SheetFormula) ClassFactory.newInstance(
				"emo.ss1.data.Formula", type);
		if (type == 1) {
			result.setIndex(target.getIndex());
		} else {
			((Formula) result).setTokenArray(((Formula) target)
					.cloneTokenArray());
		}
		result.setValue(target.getValue());
		return result;
	}

	/**
	 * Exposes the shared reference helper. The isChangeAddress overload for tokens and
	 * isChangeName both take their input from it.
	 */
	public RangeRef getCellAddress2() {
		return cellAddress;
	}
	/**
	 * Shifts a plain BasicRange in place for the given operation kind and returns false when it
	 * vanishes. It also overwrites insertType and resets isEmptyAddress. Example: columns 2 to 6
	 * with columns 3 to 4 deleted give front 0 and back -2, so the range becomes 2 to 4.
	 */
	public boolean isChangeAddress(int insertType, BasicRange rangeGroup) {
		isEmptyAddress = false;
		this.insertType = insertType;
		int startRow = rangeGroup.getStartRow();
		int startCol = rangeGroup.getStartColumn();
		int endRow = rangeGroup.getEndRow();
		int endCol = rangeGroup.getEndColumn();
		int addLine = 0, dellLine = 0;

		switch (this.insertType) {
		case 1:
			// A range spanning all columns is unaffected by column operations.
			if (startCol == 0 && endCol == 16383) {
				return true;
			}
			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);
			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);
			if (!isEmptyAddress) {
				// On delete, a net shrink larger than the span means every line was removed. The
				// end is rewritten only when it differs from the start.
				isEmptyAddress = !isInsertOption && (addLine - dellLine > endCol - startCol);
				if (!isEmptyAddress) {
					rangeGroup.setStartColumn(startCol + addLine);
					if (endCol != startCol) {
						rangeGroup.setEndColumn(endCol + dellLine);
					}
				}
			}
			break;
		case 0:

			if (startRow == 0 && endRow == 65535) {
				return true;
			}

			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);
			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);
			if (!isEmptyAddress) {
				isEmptyAddress = !isInsertOption && (addLine - dellLine > endRow - startRow);
				if (!isEmptyAddress) {
					rangeGroup.setStartRow(startRow + addLine);
					if (endRow != startRow) {
						rangeGroup.setEndRow(endRow + dellLine);
					}
				}
			}
			break;
		case 2:
			// checkEmptyAddress runs first and may already mark the range as split. The line
			// counts below are then computed but not applied.
			checkEmptyAddress(startRow, startCol, endRow, endCol);
			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);
			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);

			if (!isEmptyAddress) {
				if (isRowOption) {
					if (startRow == 0 && endRow == 65535) {
						return true;
					}
					isEmptyAddress = !isInsertOption && (addLine - dellLine > endRow - startRow);
					rangeGroup.setStartRow(startRow + addLine);
					if (endRow != startRow) {
						rangeGroup.setEndRow(dellLine + endRow);
					}
					// After a vertical cell delete, the horizontal edges are also trimmed by the
					// covered lines counted by getDeleteLines.
					if (!isInsertOption) {
						addLine = getDeleteLines(startRow, startCol, endRow, endCol, true);
						rangeGroup.setStartColumn(startCol + addLine);
						if (endCol != startCol) {
							dellLine = getDeleteLines(startRow, startCol, endRow, endCol, false);
							rangeGroup.setEndColumn(endCol + dellLine);
						}
					}
				} else {
					if (startCol == 0 && endCol == 16383) {
						return true;
					}
					isEmptyAddress = !isInsertOption && (addLine - dellLine > endCol - startCol);
					rangeGroup.setStartColumn(startCol + addLine);
					if (endCol != startCol) {
						rangeGroup.setEndColumn(dellLine + endCol);
					}
					if (!isInsertOption) {
						dellLine = getDeleteLines(startRow, startCol, endRow, endCol, true);
						rangeGroup.setStartRow(startRow + dellLine);
						if (endRow != startRow) {
							addLine = getDeleteLines(startRow, startCol, endRow, endCol, false);
							rangeGroup.setEndRow(endRow + addLine);
						}
					}
				}
			}
			break;
		default:
			break;
		}

		return !isEmptyAddress;
	}

	/**
	 * Rewrites the reference held in cellAddress into token and returns false when it vanishes.
	 * References resolving to another book, or to a sheet range not fully selected, return true
	 * unchanged. During an undo replay, single cells move back through changeUndoAddress and
	 * ranges are kept as they are.
	 */
	public boolean isChangeAddress(CToken token, SpreadsheetBook book, SpreadsheetBook actBook) {
		boolean isAppend = !isInsertUndo && !isDeleteUndo;
		int lwsID = cellAddress.endSheetId;
		int startRow = cellAddress.getStartRow();
		int startCol = cellAddress.getStartCol();
		int endRow = cellAddress.getEndRow();
		int endCol = cellAddress.getEndCol();
		// The reference's book text is resolved through the registry. When it finds no book, the
		// reference is taken to be in the book being scanned.
		DoorsWorkbook dwb = DoorsRegistry.findBook(cellAddress.getRefText(book));
		SpreadsheetBook bk = dwb == null ? book : dwb.getDocumentInfo();
		if (bk != actBook) {
			return true;
		}

		if(lwsID != -1) {
			if (!isSelectedSheet(cellAddress.getStartSheetId(book), cellAddress.getEndSheetId(book)))
				return true;
		}

		int addLine = 0, dellLine = 0;

		if (isDeleteUndo || isInsertUndo) {
			return endRow == -1 && endCol == -1 ? changeUndoAddress(token)
					: true;
		}

		isEmptyAddress = false;
		switch (insertType ) {
		case 1:
			if (startCol == 0 && endCol == 16383) {
				return true;
			}

			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);

			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);

			if (!isEmptyAddress) {
				// A single cell (end -1) has no span to test here. The line counters set
				// isEmptyAddress directly when it is deleted.
				if (endCol != -1) {
					isEmptyAddress = !isInsertOption && (addLine - dellLine > endCol - startCol);
				}
				if (!isEmptyAddress) {
					RangeRef.setStartColumn(startCol + addLine, token);
					if (endCol != -1 && isAppend) {
						RangeRef.setEndColumn(endCol + dellLine, token);
					}
				}
			}
			break;
		case 0:
			if (startRow == 0 && endRow == 65535) {
				return true;
			}

			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);

			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);

			if (!isEmptyAddress) {
				if (endRow != -1) {
					isEmptyAddress = !isInsertOption && (addLine - dellLine > endRow - startRow);
				}
				if (!isEmptyAddress) {
					RangeRef.setStartRow(startRow + addLine, token);
					if (endRow != -1 && isAppend) {
						RangeRef.setEndRow(endRow + dellLine, token);
					}
				}
			}
			break;
		case 2:
			checkEmptyAddress(startRow, startCol, endRow, endCol);
			addLine = getInsertLines(startRow, startCol, endRow, endCol, true);
			dellLine = getInsertLines(startRow, startCol, endRow, endCol, false);

			if (!isEmptyAddress) {
				if (isRowOption) {
					if (startRow == 0 && endRow == 65535) {
						return true;
					}
					if (endRow != -1) {
						isEmptyAddress = !isInsertOption && (addLine - dellLine > endRow - startRow);
					}
					RangeRef.setStartRow(startRow + addLine, token);
					if (endRow != -1 && isAppend) {
						RangeRef.setEndRow(dellLine + endRow, token);
					}
					if (!isInsertOption) {
						addLine = getDeleteLines(startRow, startCol,
								endRow, endCol, true);
						RangeRef.setStartColumn(startCol + addLine, token);
						if (endCol != -1 && isAppend) {
							dellLine = getDeleteLines(startRow, startCol,
									endRow, endCol, false);
							RangeRef.setEndColumn(endCol + dellLine, token);
						}
					}
				} else {
					if (startCol == 0 && endCol == 16383) {
						return true;
					}
					if (endCol != -1) {
						isEmptyAddress = !isInsertOption && (addLine - dellLine > endCol - startCol);
					}
					RangeRef.setStartColumn(startCol + addLine, token);
					if (endCol != -1 && isAppend) {
						RangeRef.setEndColumn(dellLine + endCol, token);
					}
					if (!isInsertOption) {
						dellLine = getDeleteLines(startRow, startCol,
								endRow, endCol, true);
						RangeRef.setStartRow(startRow + dellLine, token);
						if (endRow != -1 && isAppend) {
							addLine = getDeleteLines(startRow, startCol,
									endRow, endCol, false);
							RangeRef.setEndRow(endRow + addLine, token);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return !isEmptyAddress;
	}

	/**
	 * Rewrites a name's reference held in cellAddress, honoring which coordinates are relative.
	 * Empty reference text means the current book. A fully relative reference shifts as one range.
	 * Otherwise the end corner is shifted as a single point and written as the end, and then the
	 * start is shifted as a single point.
	 */
	public boolean isChangeName(CToken token, SpreadsheetBook book, SpreadsheetBook actBook) {
	     
	    String bkName = cellAddress.getRefText(book);
		SpreadsheetBook bk;
	    if(bkName.length() ==0) {
	        bk = book;
	    }
	    else {
	        DoorsWorkbook dwb = DoorsRegistry.findBook(bkName);
	        bk = dwb.getDocumentInfo();
	    }
	        
		if(bk != actBook) return true;
    	
		if(cellAddress.endSheetId != -1 && !isSelectedSheet(cellAddress.getStartSheetId(book), cellAddress.getEndSheetId(book)))
			return true;
		
		int startRow = cellAddress.getStartRow();
		int startCol = cellAddress.getStartCol();
		int endRow = cellAddress.getEndRow();
		int endCol = cellAddress.getEndCol();

		boolean startRowRelative = cellAddress.startRowRel;
		boolean startColRelative = cellAddress.startColRel;
		
		boolean range = endRow != -1;
		
		boolean endRowRelative = range ? cellAddress.endRowRel : true;	
		boolean endColRelative = range ? cellAddress.endColRel : true;

		isEmptyAddress = false;
		if(startRowRelative && startColRelative && endRowRelative
				&& endColRelative) {
			startRowRelative = startColRelative = endRowRelative
			        = endColRelative = true;
		}
		else {
			if(range) {
				// changeNameExpression writes the moved corner into the token's start fields. It
				// is read back from there and copied to the end before the start is shifted, and
				// the start shift then overwrites it.
				changeNameExpression(token, endRow, endCol, -1, -1, endRowRelative, endColRelative,
						false, false);
				if (isEmptyAddress) return true;
				int newRow, newCol;
				if(token instanceof CellToken) {
					CellToken cellToken = (CellToken) token;
					newRow = cellToken.row;
					newCol = cellToken.col;
				}
				else {
					RangeToken rangeToken = (RangeToken) token;
					newRow = rangeToken.startRow;
					newCol = rangeToken.startCol;
				}
				RangeRef.setEndRow(newRow, token);
				RangeRef.setEndColumn(newCol, token); 
			}
			// From here on, the end is handled as absent so the second shift touches only the
			// start.
			endRowRelative = endColRelative = false;
			endRow = endCol = -1;
		}
		changeNameExpression(token, startRow, startCol, endRow, endCol,
				startRowRelative, startColRelative, endRowRelative,
				endColRelative);
		return !isEmptyAddress;
	}

	/**
	 * Linear search over the IDs fixed at construction, and duplicates are harmless.
	 */
	public boolean isSelectedSheet(int sheetID) {
		for (int i = selectSheetID.length - 1; i >= 0; i--) {
			if (selectSheetID[i] == sheetID) {
				return true;
			}
		}
		return false;
	}

	public void recalculate(SpreadsheetBook book) {
		emo.ss.calc.recalc.Recalculator.onFormulaAdjust(book);
	}
	
	/**
	 * The edit recalculates the book on each second undo or redo, starting with the first redo
	 * after an undo.
	 */
	public UndoEdit2 recalculateRange(SpreadsheetBook book) {
		return new RecalculateEdit(book);
	}


	/**
	 * Cells whose adjustment result had bit 2 set, each holding the formula as it was before the
	 * change.
	 */
	private HashSet<AdjustRecord> errorFormulaSet;
	

	/**
	 * Cells whose adjustment result had bit 1 set but not bit 2.
	 */
	private HashSet<AdjustRecord> rangeFormulaSet;

	/**
	 * Cells lying inside a deleted block, recorded without a formula.
	 */
	private HashSet<AdjustRecord> deletedFormulaSet;

	/**
	 * The arrays below are snapshots of the three sets, made by saveBackupFormula at the end of
	 * adjustFormula.
	 */
	private AdjustRecord[] rangeFormulaArray;

	private AdjustRecord[] errorFormulaArray;

	private AdjustRecord[] deletedFormulaArray;
	
	/**
	 * Set when an adjusted address falls into the deleted area or out of the sheet.
	 */
	private boolean isEmptyAddress;
	/**
	 * Used only for cell operations: true shifts cells vertically (rows), false horizontally
	 * (columns).
	 */
	private boolean isRowOption;
	
	private boolean isInsertOption;
	/**
	 * Package-visible so FormulaAdjustingEdit can set them during undo and clear them during redo.
	 * While either is set, records and position moves are skipped.
	 */
	boolean isInsertUndo;
	boolean isDeleteUndo;
	
	private RangeRef cellAddress;

	private Vector<BasicRange> selectVector;

	private boolean isTableSheet;
	private boolean isFT;
	
	private int[] selectSheetID;
	int insertType; // 0: row; 1: column; 2: cell

	private SpreadsheetBook activeBook;

	/**
	 * Identifies a cell by book name, sheet ID and position, so restoreFormula can find it again
	 * through the registry. formula is the pre-adjustment clone, or null for a deleted cell.
	 */
	class AdjustRecord {

		String bookName;
		int sheetId;
		int row;
		int col;
		SheetFormula formula;

		AdjustRecord(String bookName, int sheetId, int row, int col,
				SheetFormula formula) {
			this.formula = formula;
			this.bookName = bookName;
			this.sheetId = sheetId;
			this.row = row;
			this.col = col;
		}
	}

	/**
	 * Undo edit for the formula part of an operation. Undo replays adjustFormula as an insert with
	 * the matching undo flag set, then restores the saved copies. Redo clears the flag and replays
	 * the original operation on the outer instance.
	 */
	class FormulaAdjustingEdit extends EAbstractUndoableEdit {

		private AdjustRecord[] errorSet;
		private AdjustRecord[] deletedSet;
		private AdjustRecord[] rangeSet;
		private boolean isInsert;

		FormulaAdjustingEdit(boolean isInsert, AdjustRecord[] errorArray, AdjustRecord[] rangeSet,
				AdjustRecord[] deletedArray) {
			this.isInsert = isInsert;
			// The arrays are copied, but the records they point to are shared.
			if(errorArray != null)
				this.errorSet = (AdjustRecord[]) errorArray.clone();
			if(deletedArray != null)
				this.deletedSet = (AdjustRecord[]) deletedArray.clone();
			this.rangeSet = (AdjustRecord[]) rangeSet.clone();
			
		}

		/**
		 * Skips records whose book or sheet can no longer be found. With isAdjust, a fresh clone
		 * of the saved formula, with flags 1024 and 16384 cleared, replaces the cell's content.
		 * The saved copy thus stays intact for later undos. Without isAdjust, only the current
		 * cell value is reported changed.
		 */
		private void restoreFormula(AdjustRecord[] set, boolean isAdjust) {
			for (int i = set.length - 1; i >= 0; i--) {
				AdjustRecord ar = set[i];
				DoorsWorkbook dbk = DoorsRegistry.findBook(ar.bookName);
				if (dbk == null)
					continue;
				SpreadsheetBook book = dbk.getDocumentInfo();
				if (book == null)
					continue;
				Worksheet sheet = book.getSheet(ar.sheetId);
				if (sheet == null)
					continue;
				int row = ar.row;
				int col = ar.col;
				SheetFormula formula;
				if(isAdjust) {
					formula = (Formula) ((Formula) ar.formula).clone();
					formula.setFlag(false, 1024);
					formula.setFlag(false, 16384);
					((SheetFormula) sheet.getCellValue(row, col)).setFlag(false, 1024);
					sheet.setCellValue(row, col, formula, 32);
				}
				else {
					formula = (SheetFormula) sheet.getCellValue(row, col);
				}
				Recalculator.onCellChanged(sheet, row, col, formula);
			}
		}

		@Override
		public boolean redo() {
			super.redo();
			
			if(isInsert) {
				isInsertUndo = false;
			} else {
				isDeleteUndo = false;
			}
			
			// insertType is read from the outer instance, so it must still hold the value of the
			// operation that created this edit.
			adjustFormula(isInsert, insertType);
			return true;
		}

		@Override
		public boolean undo() {
			super.undo();
			
			if(isInsert) {
				isInsertUndo = true;
			} else {
				isDeleteUndo = true;
			}
			
			// Passing true makes the replay use insert handling. With isInsertUndo set,
			// getInsertLines negates the shifts. With isDeleteUndo set, single-cell references go
			// through changeUndoAddress.
			adjustFormula(true, insertType);
			// Restores run after the reference replay, so the saved formulas overwrite whatever
			// the replay produced in those cells.
			restoreFormula(rangeSet, true);
			restoreFormula(errorSet, true);
			restoreFormula(deletedSet, false);
			return true;
		}

	}

	class RecalculateEdit extends EAbstractUndoableEdit {
		private SpreadsheetBook actBook;
		private boolean ignoreRecalc;
		
		RecalculateEdit(SpreadsheetBook book) {
			this.actBook = book;
		}
		
		/**
		 * ignoreRecalc starts false and flips on each call. The first undo sets it to true and
		 * skips recalculation, and the following redo sets it back to false and recalculates.
		 */
		private void undoRedo() {
			ignoreRecalc = !ignoreRecalc;
			if(ignoreRecalc) return;
			
			recalculate(actBook);
		}
		
		@Override
		public boolean redo() {
			super.redo();
			undoRedo();
			return true;
		}
		
		@Override
		public boolean undo() {
			super.undo();
			undoRedo();
			return true;
		}
	}

}
