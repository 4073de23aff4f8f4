/*
 * Finds and replaces text in spreadsheet cells, either across every selected range of the chosen
 * sheets or in the active cell alone, and gathers each change into an undoable compound edit.
 * replaceInRanges scans cells on a worker thread while the calling thread runs a Looper, which
 * ends when the worker posts its final message; it then reports skipped or blocked cells and
 * records the edit. For each matched cell, the text is rewritten by TextFinder.replaceAll or
 * replaceInCompose, and applyCellReplace then sets apostrophe and number attributes before the
 * value is stored. ReplaceEdit keeps the old cell values and swaps them in and out on undo and
 * redo.
 */
package emo.ss.dialog.edit;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.formula.parser.FormulaParser2;
import app.util.AwManager;

import com.syrotro.office.base.R;

import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.ComposeElementKit;
import emo.ss.model.TrackOperate;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.EditDispatcher;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;

import java.util.ArrayList;
import java.util.Vector;

public class SSReplaceObject extends CellFindController {
	/**
	 * Static, so every instance shares it. replaceInRanges creates it again on the calling thread
	 * for each run, and the worker sends it one message in its finally block.
	 */
	private static Handler loopHandler;

	/**
	 * One cell's position plus the value that the next undo or redo writes back. The value is
	 * overwritten with whatever it replaced, so the same record toggles back and forth.
	 */
	private static class CellChange {
		int row, column;
		Object value;
		CellChange(int row, int column, Object value) {
			this.row = row;
			this.column = column;
			this.value = value;
		}
	}

	/**
	 * Undo record for one sheet's replacements: vec holds the cell values to swap, and selectV
	 * holds the ranges to recalculate afterwards.
	 */
	private static class ReplaceEdit extends EAbstractUndoableEdit {
		Vector<CellChange> vec;
		private static final long serialVersionUID = 1L;
		Worksheet sheet;
		ArrayList<BasicRange> selectV;

		ReplaceEdit(Worksheet sheet, Vector<CellChange> vec, ArrayList<BasicRange> selectV) {
			this.sheet = sheet;
			this.selectV = selectV;
			this.vec = vec;
		}

		/**
		 * The cells are swapped only when the base class accepts the redo; otherwise false is
		 * returned and nothing changes.
		 */
		public boolean redo() {
			if (super.redo()) {
				uodoRedo();
				return true;
			}
			return false;
		}

		public boolean undo() {
			if (super.undo()) {
				uodoRedo();
				return true;
			}
			return false;
		}

		/**
		 * Swaps each recorded value with the cell's current value, so calling it twice restores
		 * the first state. For example, a cell holding "b" with a record of "a" ends up holding
		 * "a", and the record then holds "b". The loop runs from the end, so later records are
		 * applied first.
		 */
		public void uodoRedo() {
			int count = vec.size();
			while (--count >= 0) {
				CellChange change = vec.get(count);
				int r = change.row;
				int c = change.column;
				Object o = sheet.getCellValue(r, c);
				sheet.setCellValue(r, c, change.value);
				change.value = o;
			}
			// With no ranges, the values are still swapped but nothing is recalculated or fired.
			if (selectV == null)
				return;
			for (int i = 0; i < selectV.size(); i++) {
				BasicRange range = selectV.get(i);

				Recalculator.onRangeChanged(sheet.getBook(), sheet,
						range.getStartRow(), range.getStartColumn(),
						range.getEndRow(),
						range.getEndColumn());

				sheet.fireEvents(4194304L);
			}
		}
	}

	/**
	 * Set when a matched cell holds a value that isEditableValue rejects; it leads to the w10711
	 * message.
	 */
	private boolean skippedNonText = false;
	public SSReplaceObject(SpreadsheetBook book) {
		super(book);
		book.getBookName();
		book.getActiveSheetID();
	}
	/**
	 * replaced is set once any matched cell passes the table and protection checks, and blocked is
	 * set when a matched cell fails them. trackingChanges caches RangeOps.isSharingActive for the
	 * current run.
	 */
	private boolean replaced, blocked, trackingChanges;
	/**
	 * Every sheet the worker actually scanned during the last replaceInRanges run.
	 */
	private ArrayList<Worksheet> sheets;
	private ArrayList<BasicRange> replacedRanges;
	/**
	 * Library index of the replace attribute, looked up once per run. blankAttr is a scratch
	 * attribute that applyCellReplace fills and clears for each cell.
	 */
	private int attrIndex;
	private DCellAttr blankAttr;
	/**
	 * Shows the protected-sheet error. Choosing the positive button opens the unprotect dialog for
	 * activeSheet. Callers stop their replacement right after calling this.
	 */
	private void confirmCancelProtect() {
		String msg = MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_sheet_protect);
		AwManager.showTitledError(MainTool.getContext(),"w21392", msg, new AwManager.OnChooseListener() {
			@Override
			public void onChoose(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE){
					Utils.showSheetProtectCancelDialog(activeSheet);
				}
			}
		});
	}

	/**
	 * Returns true only for a non-null value that is neither a SheetFormula nor a simple value by
	 * SheetUtils.isSimpleValue. Callers skip such cells. Null values and formulas give false, so
	 * they go on to replacement.
	 */
	private boolean isEditableValue(Object value) {
		if (value != null) {
			if (value instanceof SheetFormula)
				return false;
			else
				return !SheetUtils.isSimpleValue(value);
		}
		return false;
	}

	/**
	 * A null filter means there is no attribute condition, so every cell matches. A cell with no
	 * attributes fails any non-null filter.
	 */
	private boolean matchesAttr(DCellAttr src, DCellAttr test, Worksheet sheet) {
		if (src == null) {
			return true;
		}

		if (test == null) {
			return false;
		}
		return TextFinder.matchAttr(src, test, sheet);
	}

	/**
	 * Works out the value to store for the rewritten text and adjusts the cell's attributes. There
	 * are three paths: a cell already marked apostrophe keeps the text as a string; text with a
	 * leading quote becomes an apostrophe attribute; any other text is parsed, and a number gets a
	 * number format. When compoundEditString is non-null, each attribute change is added to it.
	 * tempAttribute is scratch space and is cleared after each use.
	 */
	private static Object applyCellReplace(Worksheet sheet, int row, int col, String newText,
	                                                         DCellAttr currentAttr, DCellAttr addAttr, int attrsIndex,
	                                                         ECompoundEdit compoundEditString,
	                                                         DCellAttr tempAttribute, boolean isNumber) {
		boolean isSingleQuote = newText != null && newText.length() > 0 && newText.charAt(0) == '\'';
		Object newValue;

		// Text is stored unparsed here, even if it looks numeric. isNumber only chooses which
		// apostrophe-clearing call rewrites the attribute index.
		if (currentAttr != null && currentAttr.isApostrophe) {
			// The attribute edit is created before setAttrIndex rewrites the cell's attributes.
			if (compoundEditString != null) compoundEditString.addEdit(new UndoEdit.RangeAttrEdit(sheet, row, col, row, col));
			int currentAttrIndex = sheet.getEntireAttrIndex(row, col);
			EditDispatcher cellAttrMgr = (EditDispatcher)sheet.getBook().getLibSet();
			sheet.setAttrIndex(row, col, isNumber? cellAttrMgr.clearApostropheFormat(currentAttrIndex, 4) : cellAttrMgr.clearApostrophe(currentAttrIndex), 0);
			sheet.addCellFormat(row, col, addAttr, 1024);
			newValue = newText;
		} else {
			// The apostrophe flags are reset because the same scratch attribute is reused for
			// every cell of a run.
			tempAttribute.setApostrophe = false;
			tempAttribute.isApostrophe = false;
			// A leading quote keeps the text as text and is stored as the apostrophe attribute.
			if (isSingleQuote) {
				tempAttribute.setApostrophe = true;
				tempAttribute.isApostrophe = true;
				// For example, "'123" is returned as "123" with the apostrophe attribute set, so
				// it stays text instead of becoming a number.
				String unquoted = newText.substring(1);
				tempAttribute.add(addAttr);
				if (compoundEditString != null) compoundEditString.addEdit(sheet.addCellFormat(row, col, tempAttribute, 1028));
				else sheet.addCellFormat(row, col, tempAttribute, 1024);
				tempAttribute.clear();
				return unquoted;
			}
			newValue = FormulaParser2.parseValue(newText, sheet, row, col, 1);
			boolean isNewNumber = newValue instanceof Number;
			if (isNewNumber) {
				DCellAttr attr;
				// A cell with no attributes takes the number attribute from getNumberAttr, merged
				// with addAttr, and uses its library index. If there is no number attribute and
				// addAttr is null, the number is returned without any attribute change. Otherwise
				// the caller's attrsIndex is used.
				if (currentAttr == null) {
					attr = FormulaParser2.getNumberAttr(sheet);
					if (attr != null) {
						if (compoundEditString != null) compoundEditString.addEdit(new UndoEdit.RangeAttrEdit(sheet, row, col, row, col));
						attr.add(addAttr);
						attrsIndex = sheet.getBook().getLibSet().getAttrIndex(attr);
					} else {
						if (addAttr == null) return newValue;
						if (compoundEditString != null) compoundEditString.addEdit(new UndoEdit.RangeAttrEdit(sheet, row, col, row, col));
					}
					sheet.setAttrIndex(row, col, attrsIndex, 0);
				}else {
					// An existing number format (numberIndex above zero) is kept. Only cells
					// without one borrow the format from getNumberAttr.
					if (currentAttr.numberIndex <= 0) {
						attr = FormulaParser2.getNumberAttr(sheet);
						if (attr != null) {
							tempAttribute.hasNumber = true;
							tempAttribute.numberIndex = attr.numberIndex;
							tempAttribute.numberFormat = attr.numberFormat;
						}
					}
					tempAttribute.add(addAttr);
					if (compoundEditString != null) compoundEditString.addEdit(sheet.addCellFormat(row, col, tempAttribute, 1028));
					else sheet.addCellFormat(row, col, tempAttribute, 1024);
					tempAttribute.clear();
				}
			} else if (addAttr != null) {
				if (compoundEditString != null) compoundEditString.addEdit(sheet.addCellFormat(row, col, addAttr, 1028));
				else sheet.addCellFormat(row, col, addAttr, 1024);
			}
		}
		return newValue;
	}

	/**
	 * With an empty find text, the whole cell text becomes replaceText, or stays unchanged if that
	 * is empty too. For example, find "" and replace "x" turn "abc" into "x". Otherwise
	 * TextFinder.replaceAll does the work, with tempBuffer as scratch.
	 */
	private String buildReplacement(boolean matchCase, String cellText, String findText, String replaceText, boolean matchCell,  StringBuffer tempBuffer) {
		if (findText.length() == 0) {
			if (replaceText.length() == 0) {
				return cellText;
			}
			return replaceText;
		}
		 return TextFinder.replaceAll(findText, replaceText, cellText, matchCase, matchCell, true, false, tempBuffer);
	}

	/**
	 * Packs the flags into the 11-slot options array that replaceInRanges reads; slots not set
	 * stay zero. A non-zero selections value makes replaceInSelection search all visible sheets. A
	 * fresh compound edit makes the result undoable.
	 */
	public static void replaceInSheet(SheetView activeSheetView, String findText, String replaceText, int sheetScope, boolean wrapAround, boolean searchCase, boolean matchCell, int selections) {
		int[] opts = new int[11];
		opts[0] = searchCase ? 1 : 0;
		opts[1] = wrapAround ? 1 : 0;
		opts[7] = sheetScope;
		opts[8] = 0;
		opts[9] = matchCell ? 1 : 0;
		opts[10] = selections;
		new SSReplaceObject(activeSheetView.getModel()).replaceInSelection(opts, findText, null, replaceText, null, new ECompoundEdit());
	}

	/**
	 * Replaces text in a clone placed on the aux sheet, so the stored element is unchanged until
	 * the caller writes the result. It resets and then counts replacements in the static
	 * TextFinder.matchCount. Any exception returns the untouched source.
	 */
	private ComposeElement replaceInCompose(Worksheet sheet, boolean matchCase, ComposeElement source, String findText, String replaceText, boolean regex, boolean matchCell) {
		TextFinder.matchCount = 0;
		try {
		int length = replaceText.length();
		DoorsSheet auxSheet = sheet.getAuxSheet();
		ComposeElement ele = (ComposeElement) source.clone(auxSheet, source.getRangeRow(), auxSheet, source.getRangeRow(), 0);
		int pos = 0;
		if (findText.length() == 0) {
			if (length == 0) {
				return ele;
			}
			// An empty find text replaces the whole plain text once, counted as one match.
			int textLen = SheetUtils.getPlainText(source).length();
			ComposeElementKit.replaceText(sheet, ele, 0, textLen, replaceText);
			TextFinder.matchCount++;
			return ele;
		}
		while (true) {
			int[] ps = TextFinder.findMatch(findText, SheetUtils.getPlainText(ele), matchCase, matchCell, true, regex, pos);
			if (ps == null) {
				return ele;
			}
			// The search resumes just after the inserted text, so the replacement is never matched
			// again. For example, replacing "a" with "aa" in "ab" gives "aab", and the next search
			// starts at 2 and finds nothing.
			pos = ps[0] + length;
			ComposeElementKit.replaceText(sheet, ele, ps[0], ps[1], replaceText);
			TextFinder.matchCount++;
		}
		} catch (Exception ex) {
			return source;
		}
	}

	/**
	 * Same option packing as replaceInSheet, but only the active cell is replaced.
	 */
	public static void replaceActiveInSheet(SheetView activeSheetView, String findText, String replaceText, int sheetScope, boolean wrapAround, boolean searchCase, boolean matchCell, int selections) {
		int[] opts = new int[11];
		opts[0] = searchCase ? 1 : 0;
		opts[1] = wrapAround ? 1 : 0;
		opts[7] = sheetScope;
		opts[8] = 0;
		opts[9] = matchCell ? 1 : 0;
		opts[10] = selections;
		new SSReplaceObject(activeSheetView.getModel()).replaceActiveCell(opts, findText, null, replaceText, null, new ECompoundEdit());
	}

	@Override
	protected void setBook(SpreadsheetBook book) {
		super.setBook(book);
		book.getBookName();
		book.getActiveSheetID();
	}

	/**
	 * Total replacements reported at the end of a run. It is reset together with the other per-run
	 * flags.
	 */
	private int replaceCount = 0;
	private boolean pivotSkipped = false;

	/**
	 * A non-zero opts[10] selects every visible sheet; otherwise the selected sheet IDs are used.
	 * The active sheet's selection ranges are applied to each of those sheets.
	 */
	public boolean replaceInSelection (int[] opts, String findText, DCellAttr sFind, String replaceText, DCellAttr sReplace, ECompoundEdit edit) {

		int[] sheets = (opts[10] != 0)?CellFindController.getVisibleSheetIds(book2):book2.getSelectID();
		return replaceInRanges(opts, findText, sFind, replaceText, sReplace, activeSheet.getSelectVector(), sheets, edit);
	}

	/**
	 * Blocks until the worker thread has scanned every sheet, then shows messages and records the
	 * edit. It returns replaced, except that a run that only hit blocked cells, or only skipped
	 * non-text cells, returns true early.
	 */
	public boolean replaceInRanges(int[] opts, String findText, DCellAttr sFind, String replaceText, DCellAttr sReplace, Vector<BasicRange> selectV, int[] sheets, ECompoundEdit edit) {

		int count = selectV.size();
		replaced = false;
		blocked = false;
		skippedNonText = false;
		pivotSkipped = false;
		boolean searchCase = opts[0] == 1;
		boolean muti = opts[1] == 1;
		boolean matchCell = opts[9] == 1;
		this.sheets = new ArrayList<Worksheet> ();
		replacedRanges = new ArrayList<BasicRange> ();
		replaceCount = 0;
		TextFinder.matchCount = 0;
		trackingChanges = RangeOps.isSharingActive(book2);

		int findLen = findText.length();
		// Any '~', '*' or '?' in the find text turns on wildcard matching in findMatch.
		boolean isWildcard = findText.indexOf('~') >= 0 || findText.indexOf('*') >= 0 || findText.indexOf('?') >= 0;

		attrIndex = book2.getLibSet().getAttrIndex(sReplace);
		blankAttr = new DCellAttr();

		// The book's reset flag is saved and cleared for the run, and the finally block restores
		// it.
		boolean isBookExecuted = book2.getResetFlag();
		book2.resetFlag(false);
		MainApp.getInstance().setReplacingText(true);

		// Looper.prepare throws if the thread already has a Looper, so it is called only when
		// there is none.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}

		// Throwing here ends Looper.loop() below once the worker thread has finished.
		SSReplaceObject.loopHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}
		};

		try {
			Runnable loopRunnable = new Runnable() {
							public void run() {
								try {
								StringBuffer tempBuffer;
							try {
								Thread.currentThread();
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							tempBuffer = new StringBuffer();
							// activeSheet is reassigned to each scanned sheet, so after the run it
							// refers to the last sheet reached. The later messages use that sheet.
							// Entries of zero or less are skipped.
							loop:  for (int s = 0; s < sheets.length; s++) {
								if (sheets[s] <= 0) {
									continue;
								}
								Vector<CellChange> vec = null;
								// Old values are collected only when there is an edit to put them
								// in.
								if (edit != null) {
									vec = new Vector<CellChange> ();
								}
								activeSheet = book2.getSheet(sheets[s]);
								if (activeSheet.getSheetChartFlag())
									continue;

								// A protected sheet stops the whole run after asking to unprotect
								// it. Sheets scanned earlier keep their changes.
								if (activeSheet.isProtected()) {
									confirmCancelProtect();
									break loop;
								}
								// The replace text, without a leading quote, is parsed as a number
								// on this sheet, and a non-NaN result marks it numeric. For
								// example, "'42" is parsed as "42", which counts as numeric.
								boolean isReplaceNumber = !Double.isNaN(Double.valueOf(FormulaParser2.parseNumber(replaceText != null && replaceText.length() > 0 && replaceText.charAt(0) == '\'' ? replaceText.substring(1) : replaceText, activeSheet, 1)).doubleValue());
								SSReplaceObject.this.sheets.add(activeSheet);
								// An attribute filter can match empty formatted cells, so it scans
								// up to the sheet's full limits rather than only the data extent.
								int maxRows = (sFind == null) ? activeSheet.getMaxDataRow() : activeSheet.getMaxRow();
								int maxCols = (sFind == null) ? activeSheet.getMaxDataColumn() : activeSheet.getMaxColumn();
								ArrayList<BasicRange> ranges = new ArrayList<BasicRange>();
								// When the sheet has an autofilter, hidden rows and columns are
								// skipped.
								boolean shared = SheetUtils.hasAutoFilter(book2, activeSheet);
								for (int j = 0; j < count; j++) {
									BasicRange basicRange = selectV.elementAt(j);
									int topRow = basicRange.getStartRow();
									int topCol = basicRange.getStartColumn();
									int bottomRow = basicRange.getEndRow();
									int bottomCol = basicRange.getEndColumn();
									// A lone single or merged cell selection searches the whole used area.
									if (count == 1 && (topRow == bottomRow && topCol == bottomCol || isMergeRange(activeSheet, new BasicRange(topRow,
											topCol, bottomRow, bottomCol)))
											|| opts[10] != 0) {
										// For example, a lone selection of B2 widens to run from
										// row 0, column 0 to (maxRows-1, maxCols-1).
										bottomRow = maxRows - 1;
										bottomCol = maxCols - 1;
										topRow = topCol = 0;
									}
									if (bottomRow > maxRows - 1) {
										bottomRow = maxRows - 1;
									}
									bottomCol = bottomCol > maxCols - 1 ? maxCols - 1 : bottomCol;
									boolean changed = false;
									for (int r = topRow; r <= bottomRow; r++) {
										// Each row stops at its own last data column. A negative
										// result means the row is empty, so it is skipped.
										int dcol = Math.min((sFind == null) ? activeSheet.getMaxCellDataColumn(r) : activeSheet.getMaxDataCol(r), bottomCol);
										if ((shared && activeSheet.isRowHide(r)) || dcol < 0) {
											continue;
										}
										boolean flag = false;
										for (int c = topCol; c <= dcol; c++) {
											if (shared && activeSheet.isColumnHide(c)) {
												continue;
											}
											Object value = activeSheet.getCellValue(r, c);
											// Empty cells are visited only when an attribute
											// filter is set or the find text is empty, because an
											// empty find text matches every cell.
											if (value != null || sFind != null || findLen <= 0) {
												Object attr = "";
												if (sFind != null) {
													attr = activeSheet.getViewAttribute(r, c);
													if (!matchesAttr(sFind, (DCellAttr) attr, activeSheet)) {
														continue;
													}
												}
												String text = replaceText;
												// The text to search is the string itself, the plain
												// text of rich content, or for other values what the
												// cell displays, without a leading quote.
												if (findLen > 0) {
													if (value instanceof String) {
														text = value.toString();
													} else if (value instanceof ComposeElement) {
														text = SheetUtils.getPlainText((ComposeElement) value);
													} else {
														text = SheetView.getCellText(book2, activeSheet, r, c, value, attr == "" ? activeSheet.getViewAttribute(r, c) : (DCellAttr) attr, true);
														if (text.length() > 0 && text.charAt(0) == '\'') {
															text = text.substring(1);
														}
													}
													if (TextFinder.findMatch(findText , text, searchCase , matchCell , isWildcard , muti , 0) == null) {
														continue;
													}
												}
												if (!activeSheet.isInTable(r, c) && !book2.isProtected(activeSheet, r, c, 1, 1)) {
													// replaced is set before the checks for non-text,
													// paste-link and pivot cells, so cells skipped by
													// those checks still count toward the "replaced"
													// messages.
													replaced = true;
													// The value is rewritten unless there is only a
													// replace attribute with empty replace text. In that
													// case only the formatting is applied.
													if (sReplace == null || replaceText.length() > 0) {
														Object newValue = null;
														if (isEditableValue(value)) {
															skippedNonText = true;
															continue;
														} else if (RangeOps.checkPasteLinkState(activeSheet, r, c, 1, 1) == 2) {
															continue;
														} else if (PivotTableUtils.findPivot(activeSheet, r, c) != null) {
															pivotSkipped = true;
															continue;
														}
														String textAfterReplace = null;
														// Rich text is replaced inside a clone. If
														// applyCellReplace returns a string of a different
														// length, such as one with its leading quote
														// removed, the element's text is overwritten with
														// it. A number result replaces the element entirely.
														if (value instanceof ComposeElement) {
															ComposeElement element = replaceInCompose(activeSheet, searchCase , (ComposeElement) value, findText , replaceText , muti , matchCell );
															newValue = element;
															textAfterReplace = SheetUtils.getPlainText(element);
															Object replacedValue = applyCellReplace(activeSheet, r, c, textAfterReplace, activeSheet.getCellAttr(r, c), sReplace, attrIndex, edit, blankAttr, isReplaceNumber);
															if (replacedValue instanceof String) {
																if (textAfterReplace.length() != ((String) replacedValue).length()) {
																	ComposeElementKit.replaceText(activeSheet, element, 0, textAfterReplace.length(), (String) replacedValue);
																}
															} else {
																newValue = replacedValue;
															}

														} else {
															textAfterReplace = TextFinder.replaceAll(findText , replaceText , text, searchCase , matchCell , true, muti , tempBuffer);
															newValue = applyCellReplace(activeSheet, r, c, textAfterReplace, activeSheet.getCellAttr(r, c), sReplace, attrIndex, edit, blankAttr, isReplaceNumber);
														}
														if (textAfterReplace != null) {
															textAfterReplace.length();
														}
														// trackCount is cleared before and after recording,
														// so the MultiTrackEdit covers only this cell's
														// tracked change.
														if (trackingChanges && !TrackOperate.adjusting) {
															TrackOperate.trackCount = 0;
															TrackOperate.recordCellRange(activeSheet, r, c, 1, 1, newValue);
															if (edit != null) {
																edit.addEdit(new TrackOperate.MultiTrackEdit(book2, TrackOperate.trackCount));
															}
															TrackOperate.trackCount = 0;
														}
														activeSheet.setCellValue(r, c, newValue, 1);
													} else if (sReplace != null) {
														if (edit != null) {
															edit.addEdit(activeSheet.addCellFormat(r, c, sReplace, 3077));
														} else {
															activeSheet.addCellFormat(r, c, sReplace, 3073);
														}
													}
													// Adds TextFinder.matchCount, or 1 when that count
													// is zero.
													replaceCount += (TextFinder.matchCount == 0) ? 1 : TextFinder.matchCount;

													if (vec != null) {
														// The value from before the change goes into the
														// sheet's ReplaceEdit.
														vec.add(new CellChange(r, c, value));
													}
													flag = true;
												} else {
													blocked = true;
												}
											}
										}
										// Rows that had a change get their height refit unless the
										// height was set manually.
										if (flag) {
											if (!activeSheet.isRowManualModify(r)) {
												if (edit != null) {
													edit.addEdit(activeSheet.configRowHeight(r, r, true, 4));
												} else {
													activeSheet.configRowHeight(r, r, true, 0);
												}
											}
											changed = true;
										}
									}
									// Each changed range is recalculated, its links are updated
									// using a row and column count of end minus start plus one,
									// and an event is fired. The range is also kept so that undo
									// can recalculate it.
									if (changed) {
										ranges.add(new BasicRange(topRow, topCol, bottomRow, bottomCol));
										Recalculator.onRangeChanged(activeSheet.getBook(), activeSheet, topRow, topCol, bottomRow, bottomCol);
										PasteLinkHelper.updateLinksInRange(topRow, topCol, bottomRow - topRow + 1, bottomCol - topCol + 1, activeSheet);
										activeSheet.fireEvents(topRow, topCol, bottomRow, bottomCol, 16777216L);
									}
								}
								replacedRanges.addAll(ranges);
								if (edit != null) {
									// One ReplaceEdit per sheet, added after that sheet's
									// attribute and row-height edits.
									edit.addEdit(new ReplaceEdit(activeSheet, vec, ranges));
								}
							}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
								// Sending the message in finally lets the calling thread's Looper
								// exit even when the scan throws.
								Message msg = loopHandler.obtainMessage();
								loopHandler.sendMessage(msg);
								}
							}
				};
				new Thread(loopRunnable).start();
				try {
					// Processes messages on the calling thread until loopHandler throws. The empty
					// catch absorbs that exception.
					Looper.loop();
				} catch(Exception e) {
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				book2.resetFlag(isBookExecuted);
			}

		// With some cells replaced, each skip reason gets its own message, and phones also show
		// the replacement count.
		if (replaced) {
			if (blocked) {
				AwManager.showErrorKey("w10472");
			}
			if (skippedNonText) {
				AwManager.showErrorKey("w10711");
			}
			if (pivotSkipped) {
				AwManager.showErrorKey("w10941");
			}
			activeSheet.getActiveRow();
			activeSheet.getActiveColumn();
			if (SystemConfig.PHONE) {
				AwManager.showTitledDialog("ce0841", String.valueOf(this.replaceCount), "");
			}
		}
		else if (blocked) {
			AwManager.showErrorKey("w10473");
			if (edit != null) {
				edit.end();
				UndoHelper.recordEdit(edit, book2, "替换");
			}
			return true;
		}
		else if (skippedNonText) {
			AwManager.showErrorKey("w10711");
			return true;
		} else if (pivotSkipped) {
			AwManager.showErrorKey("w10941");
		}
		// The edit is closed and recorded under the replace-all label, and a non-zero count is
		// passed to the application.
		if (edit != null) {
			edit.end();
			UndoHelper.recordEdit(edit, book2, "全部替换");
		if (replaceCount > 0) YozoApplication.getInstance().performActionFromApplication(742, replaceCount);
		}
		if (!replaced) {
			AwManager.showErrorKey("we0066");
			ProgressDialogUtil.Instance().dismissLoadingDlg();
		}

		return replaced;
	}

	/**
	 * Replaces in the active cell only. The checks run in order and each one aborts on failure:
	 * chart sheet, attribute filter, protection, pivot, table, non-text value, paste-link state.
	 * If the cell's text does not match, the search moves on to the next match instead.
	 */
	public void replaceActiveCell(int[] opts, String findText, DCellAttr sFind, String replaceText, DCellAttr sReplace, ECompoundEdit edit) {
		if (activeSheet.getSheetChartFlag()) {
			AwManager.showErrorKey("we0065");
			return;
		}
		int row = activeSheet.getActiveRow();
		int col = activeSheet.getActiveColumn();
		DCellAttr sCell = activeSheet.getViewAttribute(row, col);
		if (sFind != null) {
			// When the cell has no view attribute, an empty one is used, so the filter is tested
			// against an attribute with nothing set.
			initSheet(activeSheet);
			if (sCell == null) {
				sCell = new DCellAttr();
			}
			if (sCell == null || !TextFinder.matchAttr(sFind, sCell, activeSheet)) {
				AwManager.showErrorKey("we0065");
				return;
			}
		}

		if (activeSheet.isProtected()) {
			confirmCancelProtect();
			return;
		}

		// Pivot cells are refused only when their value would be rewritten, not when only
		// formatting changes.
		if ((sReplace == null || replaceText.length() > 0) && PivotTableUtils.findPivot(activeSheet, row, col) != null) {
			AwManager.showErrorKey("w10941");
			return;
		}
		if (activeSheet.isInTable(row, col)) {
			AwManager.showErrorKey("w10013");
			return;
		}
		Object sValue = activeSheet.getCellValue(row, col);
		if (isEditableValue(sValue)) {
			AwManager.showErrorKey("w10711");
			return;
		} else if (RangeOps.checkPasteLinkState(activeSheet, row, col, 1, 1) == 2) {
			return;
		}

		// The original value is recorded before any change is made.
		if (edit != null) {
			Vector<CellChange> vec = new Vector<CellChange> ();
			vec.add(new CellChange(row, col, sValue));
			ArrayList<BasicRange> ranges = new ArrayList<BasicRange> ();
			ranges.add(new BasicRange(row, col, row, col));
			edit.addEdit(new ReplaceEdit(activeSheet, vec, ranges));
		}
		boolean searchCase = opts[0] == 1;
		boolean formula1 = opts[9] == 1;

		String value = "";

		if (findText != null && findText.length() != 0) {
			// With opts[8] zero, the displayed text is matched, without its leading quote.
			// Otherwise only simple values are formatted, and anything else is matched as "".
			if (opts[8] == 0) {
				value = SheetView.getCellText(activeSheet.getBook(), activeSheet, row, col, sValue, sCell, true);
				if (value.length() > 0 && value.charAt(0) == '\'') {
					value = value.substring(1);
				}
			} else if (SheetUtils.isSimpleValue(sValue)) {
				value = SheetUtils.toDisplayString(activeSheet.getBook(), sValue, activeSheet.getAttribute(row, col, 1048576));
			}
			// This match test, using the search options, decides whether to replace here. If it
			// fails, the search moves to the next match and the current cell is left untouched.
			if (TextFinder.findMatch(findText, value, opts[0] == 1, formula1, true, opts[1] == 1, 0) == null) {
				if (!findNext(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0}, findText, new DCellAttr())) {
					AwManager.showErrorKey("we0065");
				}
				return;
			}
			if (TextFinder.findMatch(findText, value, opts[0] == 1, formula1, true, opts[1] == 1, 0) == null) {
				AwManager.showErrorKey("we0065");
				return;
			}
		} else {
			value = "";
		}

		// Formatting is applied before the value, so the value logic below sees the new
		// attributes.
		if (sReplace != null) {
			if (edit != null) {
				edit.addEdit(activeSheet.addCellFormat(row, col, sReplace, 3077));
			} else {
				activeSheet.addCellFormat(row, col, sReplace, 3073);
			}
		}
		if (replaceText.length() > 0 || sReplace == null) {
			Object newValue = null;
			String newText = null;
			if (sValue instanceof ComposeElement) {
				sValue = replaceInCompose(activeSheet, searchCase, (ComposeElement) sValue, findText, replaceText, false, formula1);
				newText = SheetUtils.getPlainText((ComposeElement) sValue);
			} else {
				newText = buildReplacement(searchCase, value, findText, replaceText, formula1, new StringBuffer());
			}

			if (RangeOps.isSharingActive(book2) && !TrackOperate.adjusting) {
				TrackOperate.trackCount = 0;
				TrackOperate.recordCellRange(activeSheet, row, col, 1, 1, newText);
				if (edit != null) {
					edit.addEdit(new TrackOperate.MultiTrackEdit(book2, TrackOperate.trackCount));
				}
				TrackOperate.trackCount = 0;
			}
			boolean numberStr = newText != null && newText.length() > 0 && newText.charAt(0) == '\'';

			boolean isReplaceNumber = !Double.isNaN(Double.valueOf(FormulaParser2.parseNumber(numberStr ? newText.substring(1) : newText, activeSheet, 1)).doubleValue());
			// A cell marked apostrophe loses that mark. Numeric text without a quote also has its
			// number format cleared. The text is then stored as a string.
			if (sCell != null && sCell.isApostrophe) {
				if (isReplaceNumber && !numberStr) {
					if (edit != null) edit.addEdit(new UndoEdit.RangeAttrEdit(activeSheet, row, col, row, col));
					int currentAttrIndex = activeSheet.getEntireAttrIndex(row, col);
					EditDispatcher cellAttrMgr = (EditDispatcher)activeSheet.getBook().getLibSet();
					activeSheet.setAttrIndex(row, col, cellAttrMgr.clearApostropheFormat(currentAttrIndex, 4), 0);
				}else {
					if (edit != null) edit.addEdit(new UndoEdit.RangeAttrEdit(activeSheet, row, col, row, col));
					int currentAttrIndex = activeSheet.getEntireAttrIndex(row, col);
					EditDispatcher cellAttrMgr = (EditDispatcher)activeSheet.getBook().getLibSet();
					activeSheet.setAttrIndex(row, col, cellAttrMgr.clearApostrophe(currentAttrIndex), 0);
				}
				newValue = newText;
			} else {
				// A fresh scratch attribute is used with no replace attribute and an index of -1,
				// so a number only picks up the default number attribute.
				DCellAttr tempAttribute = new DCellAttr();
				newValue = applyCellReplace(activeSheet, row, col, newText, sCell, null, -1, edit, tempAttribute, isReplaceNumber);
			}

			// Same length correction as in the bulk path: a string that lost its leading quote
			// overwrites the element's text.
			if (newValue instanceof String && sValue instanceof ComposeElement && ((String) newValue).length() != newText.length()) {
				ComposeElement cmpElement = (ComposeElement) sValue;
				ComposeElementKit.replaceText(activeSheet, cmpElement, 0, newText.length(), (String) newValue);
			}

			if (sValue instanceof ComposeElement) {
				newValue = sValue;
			}

			activeSheet.setCellValue(row, col, newValue, 1);
			// opts[8] goes back to 0 after a replacement, so the next match again uses the
			// displayed text.
			opts[8] = 0;
		}

		// The row height is refit whether or not the value changed.
		if (edit != null) {
			edit.addEdit(activeSheet.configRowHeight(row, row, 4));
		}else {
			activeSheet.configRowHeight(row, row, 0);
		}
		if (edit != null) {
			edit.end();
			UndoHelper.recordEdit(edit, book2, "替换");
		}
		// Links, dependent formulas and views are refreshed after the edit has been recorded.
		PasteLinkHelper.updateLinksInRange(row, col, 1, 1, activeSheet);
		Recalculator.onRefRecalc(book2.getBookName(), activeSheet.getID(), row, col);
		activeSheet.fireEvents(16777216L);
	}

}
