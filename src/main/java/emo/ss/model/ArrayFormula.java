/*
 * Keeps the rectangles of a sheet's array formulas as BasicRange objects in row 213 of the sheet's
 * auxiliary DoorsSheet. A range's column position in that row is the index stored in every
 * SheetFormula cell belonging to it. Static helpers add, detach, attach, move, transfer and tile
 * these ranges, and the changing ones return undoable edits whose undo and redo call the same
 * helpers. Most changes re-run DepUtil.recalcFormulaAt at the range's top-left cell with a
 * RangeHolder cloned from a shared template. State is shared through the one instance from
 * CalcServices.getArrayFormula(): addRange and tileRanges leave their indexes and ranges there for
 * reindexRanges, recalcRanges and applyArrayFormula, which must run after the call that set them.
 */
package emo.ss.model;

import app.autosave.RealTimeSaver;
import app.formula.parser.CopyRange2;
import emo.commonkit.SSUndoManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;
import emo.ss1.data.Formula;
import emo.ss1.undo.UndoEdit;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The instance fields serve as a shared scratch area reached through
 * CalcServices.getArrayFormula(), not as per-object state; the static methods read and overwrite
 * them, so calls that rely on them depend on what ran before.
 */
public class ArrayFormula {

	/**
	 * Slot indexes from the last addRange, tileRanges or removeRanges call. applyArrayFormula
	 * reads element 0 right after addRange, and reindexRanges pairs this array with ranges by
	 * position.
	 */
	private int[] indexes;
	/**
	 * Ranges from the last addRange or tileRanges call, parallel to indexes; recalcRanges and
	 * reindexRanges return early while it is null.
	 */
	private BasicRange[] ranges;
	/**
	 * Reused buffer that getRanges and tileRanges clear on entry, so its content only holds until
	 * the next such call.
	 */
	private ArrayList<BasicRange> rangeList = new ArrayList<BasicRange>();
	/**
	 * The callers set this template's range and then mostly clone it before handing it to
	 * DepUtil.recalcFormulaAt, so the recalculation does not hold on to the shared object.
	 */
	private RangeHolder depTemplate = new RangeHolder();

    public ArrayFormula()
    {
    }

    /**
     * Copies the first getColumnCount(213) slots into the shared list and then into a new array.
     * Empty slots are copied as null, so the result keeps slot positions and can contain nulls; a
     * row with no columns gives an empty array.
     */
    public static BasicRange[] getRanges(Worksheet sheet) {
		ArrayList<BasicRange> list = CalcServices.getArrayFormula().rangeList;
		list.clear();
		DoorsSheet auxSheet = sheet.getAuxSheet();
		Object[] ranges = (Object[]) auxSheet.getRowObject(213);
		int rangeCount = auxSheet.getColumnCount(213);
		for (int i = 0; i < rangeCount; i++) {
			list.add((BasicRange) ranges[i]);
		}
		BasicRange[] rangeArray = new BasicRange[list.size()];
		list.toArray(rangeArray);
		return rangeArray;
	}

	/**
	 * Returns null when no registered book has the name; index is the sheet position passed to
	 * getSheet.
	 */
	public static BasicRange[] getRangesByName(String bookName, int index) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null) return null;
		return getRanges(sb.getSheet(index));
	}

	/**
	 * Unlike getRanges, this returns the row array as getRowObject gives it, without trimming to
	 * getColumnCount or casting its entries.
	 */
	public static Object[] getRowObjectsByName(String bookName, int index) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null) {
			return null;
		}
		return sb.getSheet(index).getAuxSheet().getRowObject(213);
	}

	/**
	 * Resolves a book name through DoorsRegistry to the SpreadsheetBook behind it, or to null when
	 * the name is not registered.
	 */
	private static SpreadsheetBook findBook(String bookName) {
		DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
		return workbook == null ? null : workbook.getDocumentInfo();
	}

	/**
	 * A cell's slot index is read from its SheetFormula. Any other value, including an empty cell,
	 * gives -1, which callers such as moveRangesByCells and removeCellFormula pass on unchanged.
	 */
	public static int getCellIndex(Worksheet sheet, int row, int column) {
        Object cellValue = sheet.getCellValue(row, column);
        if (cellValue instanceof SheetFormula) {
            return ((SheetFormula) cellValue).getIndex();
        } else {
            return -1;
        }
    }

    /**
     * Returns null both for an empty slot and for a slot that holds something other than a
     * BasicRange.
     */
    public static BasicRange getRange(Worksheet sheet, int index) {
        DoorsSheet auxSheet = sheet.getAuxSheet();
        Object ref = auxSheet.getDoorsUnit(213, index);
        if (ref instanceof BasicRange)
            return (BasicRange)ref;
        else
            return null;
    }

    /**
     * Reads slot contents in the order of indexes, so units[i] belongs to indexes[i].
     */
    private static Object[] getUnits(Worksheet sheet, int[] indexes)
    {
        DoorsSheet dsheet = sheet.getAuxSheet();
        int len = indexes.length;
        Object[] units = new Object[len];
        for(int i = 0; i < len; i++)
            units[i] = dsheet.getDoorsUnit(213, indexes[i]);

        return units;
    }

    /**
     * Builds one CopyRange2, with first argument 2, per BasicRange slot from its start and end
     * rows and columns. A null slot adds a null entry, so positions in the result match slot
     * indexes while every slot is either null or a BasicRange.
     */
    public static CopyRange2[] getRectangles(Worksheet sheet) {
		DoorsSheet auxSheet = sheet.getAuxSheet();
		Object[] anObject = auxSheet.getRowObject(213);
		int length = auxSheet.getColumnCount(213);
		ArrayList<CopyRange2> arraylist = new ArrayList<CopyRange2>(length);
		for (int i = 0; i < length; i++) {
			Object obj = anObject[i];
			if (obj == null) {
				arraylist.add(null);
			}
			if (obj instanceof BasicRange) {
				BasicRange range = (BasicRange) obj;
				CopyRange2 rect = new CopyRange2(2,
						range.getStartRow(), range.getStartColumn(),
						range.getEndRow(), range.getEndColumn());
				arraylist.add(rect);
			}
		}
		return arraylist.toArray(new CopyRange2[arraylist.size()]);
	}

	/**
	 * Returns null when either the book or the sheet at index is missing.
	 */
	public static CopyRange2[] getRectanglesByName(String bookName, int index) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null)return null;
		Worksheet sheet = sb.getSheet(index);
		if (sheet == null)return null;
		return getRectangles(sheet);
	}

	public static void noOpInit() {
	}

	/**
	 * True only when the row is absent or has zero length; a row whose slots are all null still
	 * counts as having ranges.
	 */
	public static boolean hasNoRanges(Worksheet originSheet) {
		Object[] rowObject = originSheet.getAuxSheet().getRowObject(213);
		return rowObject == null || rowObject.length == 0;
	}

	/**
	 * Same-sheet moves go straight to moveRanges. Across sheets, the ranges are detached from the
	 * source without recalculation, put into free slots of the target (which yields new indexes)
	 * and then shifted, with no recalculation on either sheet. The cross-sheet branch always
	 * returns a RangesShMoveEdit holding both index sets, so undo can carry the ranges back.
	 */
	private static UndoEdit2 moveRangesAcrossSheets(Worksheet fromSheet, int[] indexes,
			Worksheet toSheet, int dr, int dc, boolean record) {
		if (fromSheet == toSheet)
			return moveRanges(fromSheet, indexes, dr, dc, record);
		else {
			BasicRange[] ranges = detachRanges(fromSheet, indexes, record, false);
			int[] toIndexes = insertRanges(toSheet, ranges, false);// don't recalc
			moveRanges(toSheet, toIndexes, dr, dc, false);
			return new RangesShMoveEdit(fromSheet, indexes,
					toSheet, toIndexes, dr, dc);
		}
	}

	/**
	 * Shifts each BasicRange slot in place by dr rows and dc columns and skips empty or non-range
	 * slots. Example: dr=2, dc=-1 turns rows 3..5, columns 4..6 into rows 5..7, columns 3..5. No
	 * bounds check or recalculation happens here. An edit is returned only when record is set and
	 * indexs is non-empty.
	 */
	private static UndoEdit2 moveRanges(Worksheet sheet, int[] indexs,
			int dr, int dc, boolean record) {
		DoorsSheet dsheet = sheet.getAuxSheet();
		int len = indexs.length;
		for (int i = 0; i < len; i++) {
			Object ref = dsheet.getDoorsUnit(213, indexs[i]);
			if (ref instanceof BasicRange) {
				BasicRange range = (BasicRange) ref;
				range.set(range.getStartRow() + dr,
						range.getStartColumn() + dc, range.getEndRow() + dr,
						range.getEndColumn() + dc);
			}
		}
		if (record && len > 0)
			return new RangesMoveEdit(sheet, indexs, dr, dc);
		else
			return null;
	}

	/**
	 * Each cells entry is an int[] of {row, column}, and the slot index is read from that cell's
	 * formula. Returns null for an empty cells array or a missing source or target book. Otherwise
	 * the recorded move may carry the ranges to sheet atindex of atbook.
	 */
	public static UndoEdit2 moveRangesByCells(String bookName, int index,
			int dr, int dc, Object[] cells, String atbook, int atindex) {
		int len = cells.length;
		if (len == 0)return null;
		SpreadsheetBook workbook = findBook(bookName);
		if (workbook == null) return null;
		Worksheet sheet = workbook.getSheet(index);
		IntList list = new IntList(len);
		for (int i = 0; i < len; i++) {
			int[] cell = (int[]) cells[i];
			list.add(getCellIndex(sheet, cell[0], cell[1]));
		}
		int[] indexes = list.toArray();
		SpreadsheetBook toBook = findBook(atbook);
		if (toBook == null) return null;
		return moveRangesAcrossSheets(sheet, indexes,
				toBook.getSheet(atindex), dr, dc, true);
	}

	/**
	 * Shifts without recording or recalculating; does nothing when the book is missing.
	 */
	public static void shiftRangesByName(String bookName, int index,
			int[] indexs, int dr, int dc) {
		SpreadsheetBook workbook = findBook(bookName);
		if (workbook == null) return;
		Worksheet sheet = workbook.getSheet(index);
		moveRanges(sheet, indexs, dr, dc, false);
	}

	public static UndoEdit2 transferRanges(Worksheet fromSheet, Worksheet toSheet) {
		DoorsSheet auxSheet = fromSheet.getAuxSheet();
		Object[] ranges = (Object[]) auxSheet.getRowObject(213);
		// The source ranges are released before the row is disposed. The same array object then
		// ends up held by both edits and installed on the target sheet.
		ECompoundEdit edit = new ECompoundEdit();
		// Building SheetRangesEdit applies its action at once. With false, it recalculates each
		// source range and disposes the row; with true on the next line, it installs the array on
		// toSheet and recalculates there.
		edit.addEdit(new SheetRangesEdit(fromSheet, ranges, false));
		auxSheet.disposeRowObject(213);
		edit.addEdit(new SheetRangesEdit(toSheet, ranges, true));
		edit.end();
		return edit;
	}

	/**
	 * Takes the array index from the formula at (row, col) and removes that one range with
	 * recalculation, returning the recorded removal.
	 */
	public static UndoEdit2 removeCellFormula(String bookname, int index,
			int row, int col) {
		SpreadsheetBook sb = findBook(bookname);
		if (sb == null) return null;
		Worksheet sheet = sb.getSheet(index);
		int oldindex = getCellIndex(sheet, row, col);
		return removeRanges(sheet, new int[] { oldindex });
	}

	/**
	 * Writes null into each listed slot, whatever it held. When record is set, the result is
	 * parallel to indexes, with null where a slot held no BasicRange; otherwise the result is
	 * null. With recalc, each range is recalculated at its top-left cell with flag false, using a
	 * fresh clone of the shared template, before its slot is cleared.
	 */
	private static BasicRange[] detachRanges(Worksheet sheet, int[] indexes, boolean record, boolean recalc)
	{
		DoorsSheet dsheet = sheet.getAuxSheet();
		int len = indexes.length;
		BasicRange[] ranges = record ? new BasicRange[len] : null;
		ArrayFormula af = CalcServices.getArrayFormula();
		RangeHolder depTemplate = af.depTemplate;
		for(int i = 0; i < len; i++)
		{
			int index = indexes[i];
			Object units = dsheet.getDoorsUnit(213, index);
			if(units instanceof BasicRange)
			{
			    BasicRange range = (BasicRange)units;
			    if(record)
			        ranges[i] = range;
			    if(recalc)
			    {   
			        depTemplate.setRange(range);			       
			        DepUtil.recalcFormulaAt(sheet, range.getStartRow(),
			             range.getStartColumn(), (RangeHolder) depTemplate.clone(), false);
			    }
			}
			dsheet.setDoorsUnit(213, index, null, 0);
		}

		return ranges;
	}

	/**
	 * Always keeps the detached objects and returns them; returns null only when the book is
	 * missing.
	 */
	public static BasicRange[] detachRangesByName(String bookName, int index,
			int[] indexes, boolean recalc) {
		SpreadsheetBook workbook = findBook(bookName);
		if (workbook == null) return null;
		Worksheet sheet = workbook.getSheet(index);
		return detachRanges(sheet, indexes, true, recalc);
	}

	/**
	 * Stores indexs in the shared indexes field but leaves ranges as it was, detaches with
	 * recalculation, and returns an edit. Its redo detaches again and its undo re-attaches the
	 * same objects at the same slots.
	 */
	public static UndoEdit2 removeRanges(Worksheet sheet, int[] indexs) {
		ArrayFormula af = CalcServices.getArrayFormula();
		af.indexes = indexs;
		BasicRange[] ranges = detachRanges(sheet, indexs, true, true);
		return new RangesAddRemoveEdit(sheet, indexs, ranges, false);
	}

	/**
	 * Recalculates each range with flag false while the row still exists, then disposes the whole
	 * row and returns the old array, which restoreRowObjects can reinstall. A missing row returns
	 * null and nothing is disposed.
	 */
	public static Object[] releaseRanges(Worksheet sheet, boolean recalc) {
		DoorsSheet dsheet = sheet.getAuxSheet();
		Object[] ranges = (Object[]) dsheet.getRowObject(213);
		if (ranges == null)return null;
		RangeHolder depTemplate = CalcServices.getArrayFormula().depTemplate;
		if (recalc) {
			for (Object obj : ranges) {
				if (obj instanceof BasicRange) {
					BasicRange range = (BasicRange) obj;
					depTemplate.setRange(range);
					DepUtil.recalcFormulaAt(sheet, range.getStartRow(),
							range.getStartColumn(), (RangeHolder) depTemplate.clone(), false);
				}
			}
		}
		dsheet.disposeRowObject(213);
		return ranges;
	}

	/**
	 * Writes index into every SheetFormula inside the rectangle, over rows r0..r1 and columns
	 * c0..c1 inclusive, and leaves other cell values alone; a 2x3 range touches six cells.
	 */
	private static void setRangeIndex(Worksheet sheet, int index, BasicRange range) {
		int r0 = range.getStartRow();
		int c0 = range.getStartColumn();
		int r1 = range.getEndRow();
		int c1 = range.getEndColumn();
		for (int i = r0; i <= r1; i++) {
			for (int j = c0; j <= c1; j++) {
				Object cellValue = sheet.getCellValue(i, j);
				if (cellValue instanceof SheetFormula) {
					SheetFormula formula = (SheetFormula) cellValue;
					formula.setIndex(index);
				}
			}
		}
	}

	/**
	 * Puts ranges[i] into slot indexs[i], overwriting what was there, so the two arrays must have
	 * the same length. With recalc, each range is recalculated at its top-left with flag true
	 * right after its slot is set. Cell formula indexes are not rewritten here.
	 */
	private static void attachRanges(Worksheet sheet, int[] indexs, BasicRange[] ranges, boolean recalc) {
		RangeHolder depTemplate = CalcServices.getArrayFormula().depTemplate;
		DoorsSheet auxSheet = sheet.getAuxSheet();
		int len = indexs.length;
		for (int i = 0; i < len; i++) {
			auxSheet.setDoorsUnit(213, indexs[i], ranges[i], 0);
			if (recalc) {
				BasicRange range = ranges[i];
				depTemplate.setRange(range);
				DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range
						.getStartColumn(), (RangeHolder) depTemplate.clone(), true);
			}
		}
	}

	/**
	 * Does nothing when the book is missing.
	 */
	public static void attachRangesByName(String bookName, int index,
			int[] indexs, BasicRange[] ranges, boolean recalc) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null) return;
		Worksheet sheet = sb.getSheet(index);
		attachRanges(sheet, indexs, ranges, recalc);
	}

	/**
	 * Replays the last indexes/ranges pair onto the cells and does nothing until both fields are
	 * set. removeRanges replaces only indexes, so the pair reflects whichever calls last set each
	 * field.
	 */
	public static void reindexRanges(Worksheet sheet) {
		ArrayFormula af = CalcServices.getArrayFormula();
		int[] indexes = af.indexes;
		if (indexes == null) return;
        BasicRange[] ranges = af.ranges;
        if (ranges == null) return;
        setRangeIndexes(sheet, indexes, ranges);
	}

	/**
	 * Pairs indexes[i] with ranges[i]; ranges must be at least as long as indexes.
	 */
	private static void setRangeIndexes(Worksheet sheet, int[] indexes, BasicRange[] ranges) {
		int len = indexes.length;
		for (int i = 0; i < len; i++) {
			setRangeIndex(sheet, indexes[i], ranges[i]);
		}
	}

	/**
	 * A null or empty array disposes the row. Otherwise slot 0 is written first and the whole row
	 * is then replaced by rowObject. After that the ranges are recalculated with flag true if
	 * recalc is set.
	 */
	private static void restoreRowObjects(Worksheet sheet, Object[] rowObject,
			boolean recalc) {
		DoorsSheet auxSheet = sheet.getAuxSheet();
		if (rowObject == null || rowObject.length == 0) {
			auxSheet.disposeRowObject(213);
		} else {
			auxSheet.setDoorsUnit(213, 0, null);
			auxSheet.modifyRowObject(213, rowObject);
			if (recalc) {
				recalcObjects(sheet, rowObject, true);
			}
		}
	}

	/**
	 * Clones the template and gives the clone the array index. It then writes one new Formula(2)
	 * per cell, from bottom-right to top-left, each with its own copy of the token array, the
	 * template's need-calculate setting, and flag 2 when the template has it. Dependencies are
	 * registered once, at the top-left cell, through the clone, and the rectangle is then flagged
	 * as changed.
	 */
	private static void fillFormulaCells(Worksheet sheet, int startRow, int startColumn,
			int endRow, int endColumn, int index, SheetFormula formula) {
		formula = (SheetFormula) ((DoorsAttribute) formula).clone();
		formula.setIndex(index);
		boolean roffset = formula.needCalculate();
		boolean isex = formula.getFlag(2);
		for (int i = endRow; i >= startRow; i--) {
			for (int j = endColumn; j >= startColumn; j--) {
				SheetFormula copy = new Formula(2);
				copy.setIndex(index);
				copy.setTokenArray(((Formula) formula).cloneTokenArray());
				copy.setNeedCalculate(roffset);
				if (isex) {
					copy.setFlag(true, 2);
				}
				sheet.setCellValue(i, j, copy);
			}
		}
		DepUtil.recalcFormulaAt(sheet, startRow, startColumn, formula, true);
		Recalculator.onRangeChangedFlag(sheet.getBook(), sheet, startRow,
				startColumn, endRow, endColumn, true);
	}

	/**
	 * Writes value into the edited range of every sheet in sheets, inside one compound edit. The
	 * range comes from MultiCalculationSupport.getEditRange. A SheetFormula, or a SheetFormula[]
	 * with one template per sheet, becomes a new array range plus formula cells; any other value
	 * is filled in as a plain value. Returns false when sheets or value is null or the target
	 * range is refused.
	 */
	public static boolean applyArrayFormula(SpreadsheetBook sb, Worksheet[] sheets, Vector sel,
			Object value, int row, int col, String undoKey, ECompoundEdit edit) {
		if (sheets == null || value == null)return false;
		if (edit == null) {
			edit = new ECompoundEdit();
		}
		int len = sheets.length;
		int wKey[] = new int[len];
		for (int i = 0; i < len; i++) {
			wKey[i] = sheets[i].getID();
		}
		String bookName = sb.getBookName();
		// The edit range overwrites the last element of sel; temp keeps the old element for the
		// rollback below.
		int tail = sel.size() - 1;
		BasicRange lastRange = MultiCalculationSupport.getEditRange(bookName, sb.getActiveSheetID(), sel, row, col);
		BasicRange temp = (BasicRange) sel.set(tail, lastRange);
		// setSelectVector may change the book's reset flag, so the flag is saved before the call
		// and restored after it.
		boolean backup = sb.getResetFlag();// backup
		sb.setSelectVector(sel, true);
		sb.resetFlag(backup);// recovery
		// On refusal, the old selection entry is put back and reapplied before returning false,
		// leaving no edit and no cell change.
		if (!MultiCalculationSupport.canMoveTo(bookName, wKey, lastRange)) {
			sel.setElementAt(temp, tail);
			sb.setSelectVector(sel, true);
			return false;
		}
		String formulaString = AttrUtil.intToChars(row)
				+ AttrUtil.intToChars(col);
		int startRow = lastRange.getStartRow();
		int startColumn = lastRange.getStartColumn();
		int endRow = lastRange.getEndRow();
		int endColumn = lastRange.getEndColumn();
		// The typed undo and one content snapshot per sheet are added before any cell is written,
		// so undo can restore the whole rectangle on every sheet.
		edit.addEdit(MultiCalculationSupport.createUndoOfType(sb, 0));
		for (int i = 0; i < len; i++) {
			edit.addEdit(new UndoEdit.RangeContentEdit(sheets[i], startRow,
					startColumn, endRow, endColumn));
		}
		// needsRepair is read once before writing. When it was true, quiet mode is turned off
		// after each sheet and turned back on once all sheets are done.
		RealTimeSaver autoSave = sb.getMainSave();
		boolean backup2 = autoSave.needsRepair();
		boolean isScalar = value instanceof SheetFormula;
		boolean isArrayFormula = isScalar
				|| (value instanceof SheetFormula[]);
		ArrayFormula arrayFormula = CalcServices.getArrayFormula();
		if (isArrayFormula) {
			for (int i = 0; i < len; i++) {
				edit.addEdit(addRange(sheets[i], startRow, startColumn,
						endRow, endColumn));
				// addRange has just stored the new slot in the shared indexes field, so element 0
				// is read here before any other call can replace it.
				int[] indexes = arrayFormula.indexes;
				// For an array value, element i is the template for sheets[i], so the array must
				// be at least as long as sheets.
				SheetFormula template = isScalar ? (SheetFormula) value
						: ((SheetFormula[]) value)[i];
				fillFormulaCells(sheets[i], startRow, startColumn, endRow,
						endColumn, indexes[0], template);
				if (backup2) {
					autoSave.setQuietMode(false);
				}
			}
		} else {
			for (int i = 0; i < len; i++) {
				edit.addEdit(fillRangeValue(sheets[i], startRow, startColumn,
						endRow, endColumn, value));
				if (backup2) {
					autoSave.setQuietMode(false);
				}
			}
		}
		if (backup2) {
			autoSave.setQuietMode(true);
		}
		int autoFitType = SheetUtils.getRangeType(startRow, startColumn,
				endRow, endColumn);
		boolean importMode = sb.isRecovering();
		// Auto-fit runs only for numbers and array formulas, last sheet first; auto shapes are
		// hidden only outside recovery mode.
		if ((value instanceof Number) || isArrayFormula) {
			for (int i = sheets.length - 1; i >= 0; i--) {
				edit.addEdit(AutoFitter.autoFitColumns(sheets[i], startRow,
						startColumn, endRow, endColumn, autoFitType, row, col));
				if (!importMode) {
					edit
							.addEdit(((SSShapeObjectManager) sheets[i]
									.getShapeModel()).getAutoShapeUtil().hideAll());
				}
			}
		}
		// The edit is closed and the active sheet receives its event before the recovery check, so
		// recovery still fires the event but records no undo entry.
		edit.end();
		Worksheet sheet = sb.getSheet();
		if (sheet != null) {
			sheet.fireEvents(0x1000000L);
		}
		if (importMode) {
			return true;
		}
		UndoHelper.recordEdit(edit, sb, SSUndoManager.getUndoRedoText(undoKey,
				startRow, startColumn, endRow, endColumn, 0));
		if (isScalar) {
			((SheetFormula) value).getTokenArray();
		}
		return true;
	}

	/**
	 * Runs the same null checks, edit-range selection and canMoveTo test as applyArrayFormula and
	 * returns false on the same conditions. It then reads the token array of a SheetFormula value
	 * and delegates, and applyArrayFormula performs its own checks again.
	 */
	public static boolean applyArrayFormulaChecked(SpreadsheetBook sb,
			Worksheet[] sheets, Vector sel, Object value, int row, int col,
			String undoKey, ECompoundEdit edit) {
		if (sheets == null || value == null)
			return false;
		if (edit == null) {
			edit = new ECompoundEdit();
		}
		int len = sheets.length;
		int wKey[] = new int[len];
		for (int i = 0; i < len; i++) {
			wKey[i] = sheets[i].getID();
		}
		String bookName = sb.getBookName();
		int tail = sel.size() - 1;
		BasicRange lastRange = MultiCalculationSupport.getEditRange(bookName,
				sb.getActiveSheetID(), sel, row, col);
		BasicRange temp = (BasicRange) sel.set(tail, lastRange);
		boolean backup = sb.getResetFlag();
		sb.setSelectVector(sel, true);
		sb.resetFlag(backup);
		if (!MultiCalculationSupport.canMoveTo(bookName, wKey,
				lastRange)) {
			sel.setElementAt(temp, tail);
			sb.setSelectVector(sel, true);
			return false;
		}
		String formulaString = AttrUtil.intToChars(row)
				+ AttrUtil.intToChars(col);
		if (value instanceof SheetFormula) {
			((SheetFormula) value).getTokenArray();
		}
		return applyArrayFormula(sb, sheets, sel, value, row, col,
				undoKey, edit);
	}

	/**
	 * Up to 3000 cells are set one by one from the bottom-right corner; larger areas use
	 * sheet.fillRange. A 100x40 range (4000 cells) takes the bulk path, and a 50x60 range (3000)
	 * takes the per-cell path. After the range is marked changed, a value whose text contains a
	 * line feed (char 10) gets wrapping applied across the range; otherwise the returned compound
	 * edit holds no edit.
	 */
	private static UndoEdit2 fillRangeValue(Worksheet sheet, int r0, int c0, int r1,
			int c1, Object value) {
		int rowcount = r1 - r0 + 1;
		int colcount = c1 - c0 + 1;
		SpreadsheetBook book = sheet.getBook();
		if (rowcount * colcount > 3000) {
			sheet.fillRange(r0, c0, rowcount, colcount, value);
		} else {
			for (int i = r1; i >= r0; i--) {
				for (int j = c1; j >= c0; j--) {
					sheet.setCellValue(i, j, value);
				}
			}
		}
		Recalculator.onRangeChanged(book, sheet, r0, c0, r1, c1);
		DCellAttr fontAttr;
		if (value != null && value.toString().indexOf(10) >= 0) {
			fontAttr = new DCellAttr();
			fontAttr.isWrap = true;
			fontAttr.setWrap = true;
		} else {
			fontAttr = null;
		}
		ECompoundEdit edit = new ECompoundEdit();
		if (fontAttr != null) {
			edit.addEdit(CellAttrUtil.applyRangeAttrWithFit(book, sheet, r0, c0,
					r1, c1, fontAttr, 5));
			edit.end();
		}
		return edit;
	}

	/**
	 * Returns the first slot holding null. When no slot is null, i ends at getColumnCount and the
	 * range is appended after the last slot. Example: slots [A, null, B] give 1, and [A, B] give
	 * 2.
	 */
	private static int storeRangeInFreeSlot(Worksheet sheet, BasicRange range) {
		DoorsSheet dsheet = sheet.getAuxSheet();
		Object[] anObject = (Object[]) dsheet.getRowObject(213);
		int len = dsheet.getColumnCount(213);

		int i = 0;
		for(; i < len; i++)
		{
		    if(anObject[i] == null)
		        break;
		}
		dsheet.setDoorsUnit(213, i, range, 0);
		return i;
	}

	/**
	 * Stores a new range in the first free slot, leaves its one-element indexes and ranges in the
	 * shared fields for the caller, and returns an add edit. Nothing is recalculated and no cell
	 * index is written here.
	 */
	public static UndoEdit2 addRange(Worksheet sheet, int r0, int c0, int r1, int c1) {
		ArrayFormula af = CalcServices.getArrayFormula();
		BasicRange range = new BasicRange(r0, c0, r1, c1);
		int[] indexes = af.indexes = new int[] { storeRangeInFreeSlot(sheet,
				range) };
		BasicRange[] ranges = af.ranges = new BasicRange[] { range };
		return new RangesAddRemoveEdit(sheet, indexes, ranges, true);
	}

	/**
	 * Returns null when the book is missing.
	 */
	public static UndoEdit2 addRangeByName(String bookName, int index, int r0,
			int c0, int r1, int c1) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null) return null;
		Worksheet sheet = sb.getSheet(index);
		return addRange(sheet, r0, c0, r1, c1);
	}

	/**
	 * Fills empty slots in order first, then appends the remaining ranges past the current column
	 * count. Example: slots [A, null, B, null] and three ranges give indexes 1, 3, 4. The result
	 * is parallel to ranges. With recalc, the cells inside each range get their new index, and
	 * dependencies are registered with flag true.
	 */
	private static int[] insertRanges(Worksheet sheet, BasicRange[] ranges, boolean recalc)
	{
		DoorsSheet dsheet = sheet.getAuxSheet();
		int len = ranges.length;
		int[] indexes = new int[len];
		Object[] anObject = (Object[])dsheet.getRowObject(213);
		int columnCount = dsheet.getColumnCount(213);
		int free = 0;
		for(int i = 0; i < columnCount; i++)
		{
		    if(anObject[i] == null)
		    {
		        dsheet.setDoorsUnit(213, i, ranges[free], 0);
		        indexes[free++] = i;
		        if(free == len)
		            break;
		    }
		}

		int index = 0;
		while(free < len)
		{
		    dsheet.setDoorsUnit(213, columnCount + index, ranges[free], 0);
		    indexes[free++] = columnCount + index;
	        index++;
		}

		if(recalc)
		{
		    setRangeIndexes(sheet, indexes, ranges);
		    recalcObjects(sheet, ranges, true);
		}
		return indexes;
	}

	/**
	 * Recalculates each range from the shared ranges field at its top-left, passing a fresh clone
	 * each time, and returns an edit over a copy of that array. Returns null until addRange or
	 * tileRanges has stored ranges.
	 */
	public static UndoEdit2 recalcRanges(Worksheet sheet, boolean setIndex)
	{
		Sheet tsheet = (Sheet) sheet;
		ArrayFormula af = CalcServices.getArrayFormula();
		RangeHolder depTemplate = af.depTemplate;
		BasicRange[] depTemplates = af.ranges;
		if(depTemplates == null)
	        return null;

		// The array copy keeps the edit's list fixed if the shared field is later reassigned; the
		// BasicRange objects inside are still the same ones.
		BasicRange[] ranges = (BasicRange[])depTemplates.clone();
		for(BasicRange range : ranges)
		{
			depTemplate.setRange(range);
			RangeHolder depTemplate2 = (RangeHolder)depTemplate.clone();
		    DepUtil.recalcFormulaAt(tsheet, depTemplate2.getStartRow(),
                    depTemplate2.getStartColumn(), depTemplate2, setIndex);
		}
		
		return new ArrayDepEdit(tsheet, ranges, setIndex);
	}

	/**
	 * A null or empty list returns null without work. The template is cloned only when setIndex is
	 * true; with false, the shared template itself is passed. An edit is built only when record is
	 * set, and it replays the pass with the flag flipped on undo and kept on redo.
	 */
	public static UndoEdit2 recalcRangeList(Worksheet sheet, BasicRange[] ranges, boolean setIndex, boolean record)
	{
		int len = ranges == null ? 0 : ranges.length;
		if(len == 0)
		    return null;
		
		ArrayFormula af = CalcServices.getArrayFormula();
		RangeHolder depTemplate = af.depTemplate;
		for(int i = 0; i < len; i++)
		{
		    BasicRange range = ranges[i];
		    depTemplate.setRange(range);
		    RangeHolder tdep = setIndex ? (RangeHolder)depTemplate.clone() : depTemplate;
		    DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range.getStartColumn(), tdep, setIndex);
		}
		return record ? new ArrayDepEdit(sheet, ranges, setIndex) : null;
	}

	/**
	 * Skips null and non-range entries, so a raw row array can be passed. As in recalcRangeList,
	 * the template is cloned only when setIndex is true.
	 */
	public static void recalcObjects(Worksheet sheet, Object[] objs, boolean setIndex) {
		ArrayFormula af = CalcServices.getArrayFormula();
		RangeHolder depTemplate = af.depTemplate;
		for(Object obj : objs)
		{
		    if(obj instanceof BasicRange)
		    {
		        BasicRange range = (BasicRange)obj;
		        depTemplate.setRange(range);
	            RangeHolder tdep = setIndex ? (RangeHolder)depTemplate.clone() : depTemplate;
	            DepUtil.recalcFormulaAt(sheet, range.getStartRow(),
	                    range.getStartColumn(), tdep, setIndex);		        
		    }
		}
	}

	/**
	 * Does not record; does nothing when the book is missing.
	 */
	public static void recalcRangesByName(String bookName, int index, BasicRange[] ranges, boolean setIndex) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null) return;
		recalcRangeList(sb.getSheet(index), ranges, setIndex, false);
	}

	/**
	 * Recorded variant; returns null when the book is missing or the list is empty.
	 */
	public static UndoEdit2 recalcRangesByNameWithEdit(String bookName, int index, BasicRange[] ranges, boolean setIndex) {
		SpreadsheetBook sb = findBook(bookName);
		return sb == null ? null
				: recalcRangeList(sb.getSheet(index), ranges, setIndex, true);
	}

	/**
	 * Walks every slot position, so i is exactly the slot number that setRangeIndex writes into
	 * the cells. setIndex both rewrites cell indexes and sets the recalc flag, while recalc
	 * decides whether DepUtil is called at all.
	 */
	public static void recalcRangesWithIndex(Worksheet sheet, boolean setIndex, boolean recalc) {		
	    ArrayFormula af = CalcServices.getArrayFormula();
	    RangeHolder depTemplate = af.depTemplate;
	    DoorsSheet dsheet = sheet.getAuxSheet();
		Object[] anObject = (Object[])dsheet.getRowObject(213);
        int columnCount = dsheet.getColumnCount(213);
        for(int i = 0; i < columnCount; i++)
        {
            Object obj = anObject[i];
            if(obj instanceof BasicRange)
            {
                BasicRange range = (BasicRange)obj;
                if(setIndex)
                	setRangeIndex(sheet, i, range);
                if(recalc)
                {                	
                	depTemplate.setRange(range);
        	        RangeHolder tdep = setIndex ? (RangeHolder)depTemplate.clone() : depTemplate;
        	        DepUtil.recalcFormulaAt(sheet, range.getStartRow(),
        	                range.getStartColumn(), tdep, setIndex);
                }
            }
        }
	}

	/**
	 * Always appends past the current column count, even when earlier slots are empty. It builds
	 * no edit, runs no recalculation and writes no cell index.
	 */
	public static int addRangeToEnd(Worksheet sheet, int r0, int c0, int r1, int c1) {
		DoorsSheet dsheet = sheet.getAuxSheet();
		BasicRange range = new BasicRange(r0, c0, r1, c1);
		int col = dsheet.getColumnCount(213);
		dsheet.setDoorsUnit(213, col, range, 0);
		return col;
	}

	/**
	 * -1 signals a missing book.
	 */
	public static int addRangeToEndByName(String bookName, int index, int r0,
			int c0, int r1, int c1) {
		SpreadsheetBook sb = findBook(bookName);
		if (sb == null)return -1;
		Worksheet sheet = sb.getSheet(index);
		return addRangeToEnd(sheet, r0, c0, r1, c1);
	}

	/**
	 * Reads model as five-character records and tiles the rectangle of each record across the
	 * destination. The new ranges are stored in the shared fields and inserted into free slots
	 * with recalculation, and an add edit is returned. A null or empty model returns null.
	 */
	public static UndoEdit2 tileRanges(int r0, int c0, int r1, int c1,
			int dr, int dc, int rowcount, int colcount, String model, Worksheet sheet, boolean recalc) {
		if (model == null)return null;
		int len = model.length();
		if (len == 0)return null;
		ArrayFormula af = CalcServices.getArrayFormula();
		// Characters past the last full multiple of five are ignored; only records whose first
		// char value is 2 produce ranges, and the next four chars are read as numbers p1..p4.
		int rectanglesNumber = len / 5;
		ArrayList<BasicRange> list = af.rangeList;
		list.clear();
		for (int i = 0; i < rectanglesNumber; i++) {
			int head = i * 5;
			if (model.charAt(head) == 2) {
				char c0x = model.charAt(head + 1);
				char r0x = model.charAt(head + 2);
				char c1x = model.charAt(head + 3);
				char r1x = model.charAt(head + 4);
				int rx;
				int cx;
				// The tile counts come from integer division. Example without recalc: dr=6,
				// rowcount=3, dc=4, colcount=4 give rx=2, cx=1. With recalc, colcount divides dr
				// and rowcount divides dc instead. A zero count on either axis produces no copies
				// for that record.
				if (recalc) {
					rx = dr / colcount;
					cx = dc / rowcount;
				} else {
					rx = dr / rowcount;
					cx = dc / colcount;
				}
				if (rx != 0 && cx != 0) {
					for (int a = 0; a < rx; a++) {
						for (int b = 0; b < cx; b++) {
							int tr0;
							int tc0;
							int tr1;
							int tc1;
							// With recalc the axes are swapped: p2 and p4 set the row span and p1
							// and p3 the column span, offset by r0, r1, c0 and c1, and tiles step
							// by colcount down and rowcount across.
							if (recalc) {
								tr0 = r0 + r1 + r0x - c0 + a * colcount;
								tc0 = c0 + c1 + c0x - r0 + b * rowcount;
								tr1 = tr0 + r1x - r0x;
								tc1 = tc0 + c1x - c0x;
							} else {
								tr0 = c0x + r1 + a * rowcount;
								tc0 = r0x + c1 + b * colcount;
								tr1 = tr0 + c1x - c0x;
								tc1 = tc0 + r1x - r0x;
							}
							BasicRange range = new BasicRange(tr0, tc0, tr1, tc1);
						    af.rangeList.add(range);
						}
					}
				}
			}
		}
		BasicRange[] ranges = af.ranges = (BasicRange[]) list.toArray(new BasicRange[list.size()]);
		int[] indexes = af.indexes = insertRanges(sheet, ranges, true);
		return new RangesAddRemoveEdit(sheet, indexes, ranges, true);
	}

	/**
	 * Clones every BasicRange of sheet into a new array of the same length, leaving other
	 * positions null. Building the SheetRangesEdit installs that array on sheet2 at once, with
	 * recalculation; undoing the edit releases sheet2's row.
	 */
	public static UndoEdit2 copyRangesEdit(Worksheet sheet,
			Worksheet sheet2) {
		DoorsSheet dsheet = sheet.getAuxSheet();
		Object[] anObject = (Object[]) dsheet.getRowObject(213);
		int len = dsheet.getColumnCount(213);
		Object[] copy = new Object[len];
		for (int i = 0; i < len; i++) {
			Object obj = anObject[i];
			if (obj instanceof BasicRange) {
				copy[i] = ((BasicRange) obj).clone();
			}
		}
		return new SheetRangesEdit(sheet2, copy, true);
	}

	public static void noOp() {
	}

	/**
	 * Returns a clone of the shared template set to the range in slot index; the shared template
	 * keeps that range afterwards.
	 */
	public static RangeHolder cloneRangeDep(Worksheet sheet, int index) {
		BasicRange range = getRange(sheet, index);
        ArrayFormula af = CalcServices.getArrayFormula();
		RangeHolder depTemplate = af.depTemplate;
		depTemplate.setRange(range);		
		return (RangeHolder) depTemplate.clone();
	}

	/**
	 * The constructor applies the change at once. addRemoveFlag true installs ranges as the
	 * sheet's row with recalculation, and false releases the row with recalculation. The shared
	 * ranges array is the one reinstalled on later restores.
	 */
	static class SheetRangesEdit extends EAbstractUndoableEdit {
		private Worksheet sheet;
		private Object[] ranges;
		private boolean addRemoveFlag;

		SheetRangesEdit(Worksheet fromSheet, Object[] ranges, boolean addRemoveFlag) {
			sheet = fromSheet;
			this.ranges = ranges;
			this.addRemoveFlag = addRemoveFlag;
			if (addRemoveFlag)
				restoreRowObjects(fromSheet, ranges, true);
			else {
				releaseRanges(fromSheet, true);
			}
		}

		public boolean redo() {
			super.redo();
			undoRedo(false);
			return true;
		}

		public boolean undo() {
			super.undo();
			undoRedo(true);
			return true;
		}

		public void undoRedo(boolean flag) {
			// Undo gives the opposite of the flag and redo repeats it. Example: an add edit (true)
			// on undo gives true^true = false and releases the row; a remove edit (false) on undo
			// gives true and restores the saved array.
			if (flag ^ addRemoveFlag) {
				restoreRowObjects(sheet, ranges, true);
			} else {
				releaseRanges(sheet, true);
			}
		}
	}

	/**
	 * The constructor runs the dependency pass at once with addFlag. Undo repeats the pass with
	 * the flag inverted, and redo with addFlag.
	 */
	public static class RangeArrayDepEdit extends EAbstractUndoableEdit {
		Worksheet sheet;
		int sr;
		int sc;
		int er;
		int ec;
		boolean addFlag;

		public RangeArrayDepEdit(Worksheet sheet,
				int sr, int sc, int er, int ec, boolean addFlag) {
			this.sheet = sheet;
			this.sr = sr;
			this.sc = sc;
			this.er = er;
			this.ec = ec;
			this.addFlag = addFlag;
			addRemoveDep(addFlag);
		}

		/**
		 * The recalc is done at each array's anchor cell in this edit's rectangle, with flag
		 * choosing between adding and removing.
		 */
		private void addRemoveDep(boolean flag) {
			for (int i = sr; i <= er; i++)
				for (int j = sc; j <= ec; j++) {
					Object cellValue = sheet.getCellValue(i, j);
					if (cellValue instanceof SheetFormula) {
						SheetFormula formula = (SheetFormula) cellValue;
						// Only type-2 formulas whose cell is the top-left of their stored range
						// are passed on, so each array is handled once however many of its cells
						// lie in the rectangle.
						if (formula.getFormulaType() == 2) {
							int index = formula.getIndex();
							BasicRange range = getRange(sheet, index);
							if (range.getStartRow() == i
									&& range.getStartColumn() == j) {
								DepUtil.recalcFormulaAt(sheet, i,
										j, formula, flag);
							}
						}
					}
				}
		}

		public boolean redo() {
			super.redo();
			undoRedo(false);
			return true;
		}

		public boolean undo() {
			super.undo();
			undoRedo(true);
			return true;
		}

		public void undoRedo(boolean isUndo) {
			boolean add = isUndo ? !addFlag : addFlag;
			addRemoveDep(add);
		}
	}

	/**
	 * Unlike the other edits, the constructor does nothing, because recalcRanges and
	 * recalcRangeList have already run the pass. Each undo or redo recalculates every range with
	 * addFlag XOR undo and clones the shared template only when that value is true.
	 */
	public static class ArrayDepEdit extends EAbstractUndoableEdit {
		Worksheet sheet;
		BasicRange[] ranges;
		boolean addFlag;

		public ArrayDepEdit(Worksheet sheet, BasicRange[] ranges, boolean addFlag) {
			this.sheet = sheet;
			this.ranges = ranges;
			this.addFlag = addFlag;
		}

		private boolean undoRedo(boolean unDo) {
			if (unDo) super.undo(); else super.redo();
			int len = ranges.length;
			ArrayFormula af = CalcServices.getArrayFormula();
			RangeHolder depTemplate = af.depTemplate;
			for (int i = 0; i < len; i++) {
				BasicRange range = ranges[i];
				depTemplate.setRange(range);
				boolean addremove = addFlag ^ unDo;
				RangeHolder tdep = addremove ? (RangeHolder) depTemplate.clone()
						: depTemplate;
				DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range
						.getStartColumn(), tdep, addremove);
			}
			return true;
		}

		public boolean redo() {
			return undoRedo(false);
		}

		public boolean undo() {
			return undoRedo(true);
		}
	}

	/**
	 * Redo detaches from the source slots with recalculation, attaches at the recorded target
	 * slots without it, shifts by dr/dc, and then recalculates at the new place with flag true.
	 * Undo runs the same steps in the other direction with negated offsets. The recorded slot
	 * indexes must still be the ones in use when the edit replays.
	 */
	static class RangesShMoveEdit extends EAbstractUndoableEdit {
		private Worksheet fromSheet;
		private int[] fromIndexs;
		private Worksheet toSheet;
		private int[] toIndexs;
		private int dr;
		private int dc;

		RangesShMoveEdit(Worksheet fromSheet, int[] fromIndexs, Worksheet toSheet,
				int[] toIndexs, int dr, int dc) {
			this.fromSheet = fromSheet;
			this.fromIndexs = fromIndexs;
			this.toSheet = toSheet;
			this.toIndexs = toIndexs;
			this.dr = dr;
			this.dc = dc;
		}

		public boolean redo() {
			super.redo();
			BasicRange[] ranges = detachRanges(fromSheet, fromIndexs, true, true);
			attachRanges(toSheet, toIndexs, ranges, false);// don't recalc
			moveRanges(toSheet, toIndexs, dr, dc, false);
			recalcObjects(toSheet, ranges, true);
			return true;
		}

		public boolean undo() {
			super.undo();
			BasicRange[] ranges = detachRanges(toSheet, toIndexs, true, true);
			attachRanges(fromSheet, fromIndexs, ranges, false);// don't recalc
			moveRanges(fromSheet, fromIndexs, -dr, -dc, false);
			recalcObjects(fromSheet, ranges, true);
			return true;
		}
	}

	static class RangesMoveEdit extends EAbstractUndoableEdit {
		private Worksheet sheet;
		private int[] indexs;
		private int dr;
		private int dc;

		RangesMoveEdit(Worksheet sheet, int[] indexs, int dr, int dc) {
			this.sheet = sheet;
			this.indexs = indexs;
			this.dr = dr;
			this.dc = dc;
		}

		/**
		 * The units are read before the shift. recalcObjects with false runs on them before
		 * moveRanges, and with true after it, so dependencies are dropped for the old rectangle
		 * and registered for the new one; undo does the same with -dr and -dc.
		 */
		public boolean redo() {
			super.redo();
			Object[] units = getUnits(sheet, indexs);// store old values
            recalcObjects(sheet, units, false);
            moveRanges(sheet, indexs, dr, dc, false);// change
            recalcObjects(sheet, units, true);// recalc
			return true;
		}

		public boolean undo() {
			super.undo();
		    Object[] units = getUnits(sheet, indexs);// store old values
            recalcObjects(sheet, units, false);
            moveRanges(sheet, indexs, -dr, -dc, false);// change
            recalcObjects(sheet, units, true);// recalc
			return true;
		}
	}

	/**
	 * The constructor does nothing, because addRange, tileRanges or removeRanges has already
	 * applied the change. Adding attaches with recalculation at the same slot indexes. Removing
	 * detaches with recalculation and discards the returned objects, which the edit still holds
	 * for the next add.
	 */
	public static class RangesAddRemoveEdit extends EAbstractUndoableEdit {
		private Worksheet sheet;
		private int[] indexs;
		private BasicRange[] ranges;
		private boolean addFlag;

		RangesAddRemoveEdit(Worksheet sheet, int[] indexs, BasicRange[] ranges,
				boolean addFlag) {
			this.sheet = sheet;
			this.indexs = indexs;
			this.ranges = ranges;
			this.addFlag = addFlag;
		}

		private void addRemoveRanges(boolean flag) {
			if (flag) {
				attachRanges(sheet, indexs, ranges, true);
			} else {
				detachRanges(sheet, indexs, false, true);
			}
		}

		public boolean redo() {
			super.redo();
			addRemoveRanges(addFlag);
			return true;
		}

		public boolean undo() {
			super.undo();
			addRemoveRanges(!addFlag);
			return true;
		}
	}

}
