/*
 * Turns typed reference text into lists of BasicRange and applies them to a workbook's selection,
 * and also selects a given rectangle in a named document. isValidInput and resolveInput both go
 * through resolveReference. That method parses the text as a formula, takes its references through
 * FormulaCalculator, checks that they all point at one workbook and one sheet, then activates that
 * sheet, sets the selection and scrolls it into view with scrollToSelection. parseRanges and
 * convertReference work on address text alone, and normalizeReference uses convertReference to
 * rebuild addresses in the current style. The instance state is the book field and the selectOnly
 * flag, and resolveReference reads both.
 */
package emo.ss.dialog.edit;

import app.calc.function.FormulaCalculator;
import app.formula.parser.FormulaParser2;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.ShapeObject;
import app.util.DoorSheetUtils;
import app.util.AwManager;

import emo.commonkit.ReferenceParser;
import emo.commonkit.ArrayKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.shape.SheetShapeController;

import java.util.Vector;

public class RangeEditHelper {

	static {
		UndoHelper.isDataTableRcMode();
	}

	/**
	 * When true, resolveReference stops after checking the references and marks them in the active
	 * view through selectRanges, without activating or changing the target sheet.
	 */
	protected boolean selectOnly;

	/**
	 * Sheet name tried when the resolved sheet id has no sheet; while it is null no fallback is
	 * tried.
	 */
	private static String defaultSheetName;
	/**
	 * Workbook used by isValidInput and resolveInput; when it is null, isValidInput reports an
	 * error and returns false.
	 */
	protected SpreadsheetBook book;

	public RangeEditHelper(SpreadsheetBook book) {
		setBook(book);
	}

	/**
	 * Builds the address text of a rectangular area.
	 */
	public static String toRangeAddress(int a, int b, int c, int d) {

		return SheetUtils.toRangeAddress(a, b, c, d);

	}

	protected static String toCellAddress(int row, int column) {

		// Row and column are zero-based, so row 2, column 3 becomes R3C4 in R1C1 mode, or the
		// column letters followed by 3 in the other mode.
		return UndoHelper.isDataTableRcMode() ? "R".concat(String.valueOf(row + 1)).concat("C")
				.concat(String.valueOf(column + 1)) : toColumnName(column)
				.concat(String.valueOf(row + 1));

	}

	public static String toColumnName(int column) {

		return SheetUtils.toColumnLetters(column);

	}

	/**
	 * Splits on the list separator one match at a time and drops exactly one character after each
	 * match. The text after the last match is always added, so "A1,B2" with separator ',' gives
	 * ["A1","B2"], and an empty string gives one empty element.
	 */
	private static Vector<String> splitAddressList(String s) {
		Vector<String> v = new Vector<String>();
		int index;
		while ((index = s.indexOf(TextUtil.getListSeparator())) != -1) {
			v.add(s.substring(0, index));
			s = s.substring(index + 1);
		}

		v.add(s);
		return v;
	}

	/**
	 * Parses a list of range addresses.
	 * 
	 * @param book
	 *            the workbook
	 * @param source
	 *            the address text
	 * @param symbol
	 *            passed on to the reference parser
	 * @param show
	 *            whether to show an error dialog when parsing fails
	 * @return the parsed ranges, or null on error
	 */

	public static Vector<BasicRange> parseRanges(SpreadsheetBook book,
			String source, Boolean symbol, boolean show) {
		// Null or empty input fails before the sheet is looked up.
		if ((source == null) || (source.length() == 0)) {
			if (show)
				AwManager.showErrorKey("w10110");
			return null;
		}

		Worksheet sheet = book.getSheet();

		int markID = sheet.getID();

		CellReference[] cr = FormulaParser2.parseReferences(source, sheet, symbol);
		if (cr == null) {
			if (show) {
				AwManager.showErrorKey("w10110");
			}
			return null;
		}

		Vector<BasicRange> result = new Vector<BasicRange>();

		// The first reference sets the sheet index that later ones are compared with. An empty
		// reference array gives an empty vector, not null.
		for (int i = 0; i < cr.length; i++) {
			if (i == 0) {
				markID = cr[i].getSheetIndex();
			} else {
				// all ranges must lie on the same sheet
				int sheetIndex = cr[i].getSheetIndex();
				// A value of -1 in either field skips the test that uses it.
				int sheetIdOfBook = cr[i].getSheetIdOfBook();
				if ((sheetIndex != -1 && sheetIndex != markID)
						|| (sheetIdOfBook != -1 && sheetIndex != sheetIdOfBook)) {
					if (show) {
						AwManager.showErrorKey("w10071");
					}
					return null;
				}
			}

			// A single cell has a negative end, which becomes a one-cell range: start (4,2) with
			// end -1 gives (4,2)-(4,2).
			int endRow = (cr[i].endRow >= 0) ? cr[i].endRow : cr[i].startRow;
			int endColumn = (cr[i].endCol >= 0) ? cr[i].endCol : cr[i].startCol;
			result.add(new BasicRange(cr[i].startRow, cr[i].startCol, endRow, endColumn));
		}
		return result;
	}

	/**
	 * Parses a list of range addresses.
	 * 
	 * @param book
	 *            the workbook
	 * @param source
	 *            the address text
	 * @param show
	 *            whether to show an error dialog when parsing fails
	 * @return the parsed ranges, or null on error
	 */

	public static Vector<BasicRange> parseRangesSimple(SpreadsheetBook book,
			String source, boolean show) {
		// Passes null as the symbol argument to the reference parser.
		return parseRanges(book, source, null, show);
	}

	/*
	 * Resolves the entered reference and selects it.
	 * 
	 * @return the address text, or null on error
	 */

	private String resolveReference(SpreadsheetBook book, String input,
			boolean isSelectInput, boolean showError) {

		// Every failure returns null. It shows w10071 when showError is true and
		// w1_prompt_cell_location when it is false, except for the silent exits noted below.
		Worksheet sheet = book.getSheet();

		if (sheet == null) {
			if (showError) {
				AwManager.showErrorKey("w10071");
			} else {
				AwManager.showErrorKey("w1_prompt_cell_location");
			}
			return null;
		}

		// the input is parsed as a formula
		if (!input.startsWith("=")) {
			// The '=' prefix lets plain address text such as A1:B2 go through the formula parser.
			input = "=" + input;
		}
		Object result = FormulaParser2.parseFormula(input, sheet, sheet
				.getActiveRow(), sheet.getActiveColumn());

		if (!(result instanceof SheetFormula)) {
			if (!showError) {
				AwManager.showErrorKey("w1_prompt_cell_location");
				return null;
			} else {

				// Only with showError set is a second parse tried, with the style argument given
				// as the negation of the book's RC flag; that flag counts as false on FT sheets.
				boolean flag = sheet.isFTSheet() ? false : book.isRCFlag();
				result = FormulaParser2.parseFormulaWithStyle(input, sheet, sheet
						.getActiveRow(), sheet.getActiveColumn(), !flag);

				if (!(result instanceof SheetFormula)) {
					AwManager.showErrorKey("w10071");
					return null;
				}

			}
		}

		// References are resolved relative to the active cell of the current sheet.
		CellReference[] ref = FormulaCalculator.getReferences((SheetFormula) result,
				sheet, sheet.getActiveRow(), sheet.getActiveColumn());

		if (ref == null || ref.length == 0) {
			if (showError) {
				AwManager.showErrorKey("w10071");
			} else {
				AwManager.showErrorKey("w1_prompt_cell_location");
			}
			return null;
		}

		Vector<BasicRange> vec = new Vector<BasicRange>();
		String otherBookName = null;
		int index1 = -1;
		SpreadsheetBook primative_book = book;
		for (int i = 0; i < ref.length; i++) {
			// A reference with no start row or column, or one that names otherSheet, is rejected.
			if (ref[i] == null || ref[i].startRow == -1 || ref[i].startCol == -1
					|| (ref[i].otherSheet != null && ref[i].otherSheet.length() > 0)) {
				if (showError) {
					AwManager.showErrorKey("w10071");
				} else {
					AwManager.showErrorKey("w1_prompt_cell_location");
				}
				return null;
			} else if (ref[i].fileName != null && ref[i].fileName.length() > 0) {
				// all references must point into the same workbook
				if (otherBookName == null) {
					otherBookName = ref[i].fileName;
					// The first external file name must be a workbook registered in DoorsRegistry.
					// Its document info then becomes the book from which sheet names, ids and the
					// selection are read.
					DoorsWorkbook doors = DoorsRegistry
							.findBook(otherBookName);
					if (doors == null) {
						if (showError) {
							AwManager.showErrorKey("w10071");
						} else {
							AwManager.showErrorKey("w1_prompt_cell_location");
						}
						return null;
					}
					primative_book = doors.getDocumentInfo();
				} else {
					// Later file names must match the first one, ignoring case.
					if (!otherBookName.equalsIgnoreCase(ref[i].fileName)) {
						if (showError) {
							AwManager.showErrorKey("w10071");
						} else {
							AwManager.showErrorKey("w1_prompt_cell_location");
						}
						return null;
					}
				}
			}

			if (ref[i].sheetName != null && ref[i].sheetName.length() > 0) {
				// all references must point to the same sheet
				if (index1 != -1) {

					// index1 holds the id of the sheet named by an earlier reference; the name
					// stored for that id must compare equal to this reference's sheet name.
					String tempStratSheetName = primative_book
							.getSheetName(index1);
					if (ArrayKit.compare(tempStratSheetName,
							ref[i].sheetName, false) != 0) {
						if (showError) {
							AwManager.showErrorKey("w10071");
						} else {
							AwManager.showErrorKey("w1_prompt_cell_location");
						}
						return null;
					}
				}
				Worksheet sheetTable = primative_book.getSheet(ref[i].sheetName);
				if (sheetTable != null) {
					if (showError) {
						// With showError set, a hidden sheet ends resolution with null and no
						// message.
						if (sheetTable.isHide()) {
							return null;
						}
					}
					index1 = sheetTable.getID();
				} else {
					if (showError) {
						AwManager.showErrorKey("w10071");
					} else {
						AwManager.showErrorKey("w1_prompt_cell_location");
					}
					return null;
				}
			} else if (ref[i].sheetName == "") {
				if (ref[i].resolveType() != 3
						&& ref[i].resolveType() != 4) {
					if (showError) {
						AwManager.showErrorKey("w10071");
					} else {
						AwManager.showErrorKey("w1_prompt_cell_location");
					}
					return null;
				}
			}

			int startRow = ref[i].startRow;
			int endRow = ref[i].endRow;
			int startColumn = ref[i].startCol;
			int endColumn = ref[i].endCol;
			// a single cell has no end position
			if (endRow == -1) {
				endRow = startRow;
			}
			if (endColumn == -1) {
				endColumn = startColumn;
			}

			vec.addElement(new BasicRange(startRow, startColumn, endRow,
					endColumn));

		}
		String sources = "";
		Vector<BasicRange> v;
		BasicRange basicRange;
		// The returned address text is built only when isSelectInput is false. Otherwise success
		// returns an empty string, which isValidInput still counts as success because only null
		// means failure.
		if (!isSelectInput && primative_book != null) {
			// address of the current selection of the target workbook
			String namePath = primative_book.getNamePath();
			String onlyName = primative_book.getOnlyName();

			Worksheet sheetTable = primative_book.getSheet();
			String sheetTableName = sheetTable.getName();
			v = sheetTable.getSelectVector();
			int sheetSize = v.size();
			// The prefix is the quoted path, the bracketed book name and the sheet name followed
			// by "!". The address of each selected range is then appended, joined by the list
			// separator.
			sources = "'" + namePath + "[" + onlyName + "]" + sheetTableName
					+ "'!";
			for (int i = 0; i < sheetSize; i++) {
				basicRange = v.get(i);
				int startRow = basicRange.getStartRow();
				int endRow = basicRange.getEndRow();
				int startColumn = basicRange.getStartColumn();
				int endColumn = basicRange.getEndColumn();
				// Arguments are start column, start row, column count and row count: columns 1..3
				// with rows 0..4 give (1, 0, 3, 5).
				sources = sources.concat(toRangeAddress(startColumn, startRow,
						endColumn - startColumn + 1, endRow - startRow + 1));
				if (i != sheetSize - 1) {
					sources = sources + TextUtil.getListSeparator();
				}
			}
		}

		// primative_book starts as the non-null book, so it is null here only when a registered
		// workbook returned no document info.
		if (primative_book == null) {
			if (showError) {
				AwManager.showErrorKey("w10071");
			} else {
				AwManager.showErrorKey("w1_prompt_cell_location");
			}
			return null;
		}

		if (selectOnly) {
			selectRanges(vec);
			return sources;
		}

		// When no reference named a sheet, the target is the active sheet of the target workbook.
		if (index1 == -1) {
			index1 = primative_book.getActiveSheetID();
		}
		Worksheet sheet2 = primative_book.getSheet(index1);
		// Ids from 1 to 65535 are activated. For other ids, any value but -1 is rejected, and -1
		// copies the ranges into every selected sheet.
		if (index1 > 0 && index1 < 65536) {
			sheet2 = primative_book.getSheet(index1);
			if (sheet2 == null) {
				// Falls back to the sheet named by defaultSheetName, and fails when that is also
				// missing.
				if (defaultSheetName != null) {
					sheet2 = primative_book.getSheet(defaultSheetName);
				}
				if (sheet2 == null) {
					if (showError) {
						AwManager.showErrorKey("w10071");
					} else {
						AwManager.showErrorKey("w1_prompt_cell_location");
					}
					return null;
				}
			}

			if (sheet2.getSheetChartFlag()) {
				if (showError) {
					AwManager.showErrorKey("w10071");
				} else {
					AwManager.showErrorKey("w1_prompt_cell_location");
				}
				return null;
			}

			// Ranges are grown against the merged areas before the sheet is shown. A failed
			// activation returns null with no message.
			SheetLayoutUtil.expandIntersectingRanges(sheet2.getMergeVector(), vec);
			sheet2.recoverData();
			if (!DoorSheetUtils.activateSheet(primative_book.getParent(), sheet2))
				return null;

			// a protected sheet that allows no cell selection stops here
			SheetView table = MainApp.getInstance()
					.getActiveTable();
			Worksheet model = table.getActiveSheet();
			int protectOption = model.getProtectOption();
			if (model.isProtected()) {
				// Stops with null unless bit 1 or bit 2 of the protect option is set.
				if ((protectOption & 1) == 0
						&& (protectOption & 2) == 0) {
					return null;
				}
			}

		} else if (index1 != -1) {
			if (showError) {
				AwManager.showErrorKey("w10071");
			} else {
				AwManager.showErrorKey("w1_prompt_cell_location");
			}
			return null;

		} else {
			int selectIndex[] = primative_book.getSelectID();
			for (int i = 0; i < selectIndex.length; i++) {
				primative_book.getSheet(selectIndex[i]).setSelectVector(vec,
						false);
			}
		}

		// A hidden target sheet is made visible in the active view before its selection is set.
		if (sheet2.isHide()) {
			primative_book.setSheetHide(sheet2, primative_book.getActiveViewID(),
					false);
		}

		FormulaBar2 mf = MainApp.getInstance().getMainControl().formulaBar;
		if (mf != null && mf.isAddressEditing()) {
			mf.stopAddressEditing();
		}

		SheetView ssTable = MainApp.getInstance().getActiveTable();
		// The last range is the one scrolled to, and the active cell goes to its top-left. The
		// scroll moves by the smallest offset rather than centering, because jumpToPage is false.
		BasicRange range = vec.get(vec.size() - 1);
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		scrollToSelection(ssTable, startRow, startColumn, endRow, endColumn,
				false);
		sheet2.setSelectVector(vec, startRow, startColumn, true);

		ssTable.getModel().getSheet().getHyperLink(
				ssTable.getActiveRow(), ssTable.getActiveColumn());

		return sources;
	}

	/**
	 * Selects a rectangular area in the given document.
	 * 
	 * @param address
	 *            name of the document
	 * @param sheetIndex
	 *            id of the sheet, or -1 for the active sheet
	 * @param beginRow
	 *            first row of the area
	 * @param beginCol
	 *            first column of the area
	 * @param rowCount
	 *            number of rows of the area
	 * @param colCount
	 *            number of columns of the area
	 */
	public static void selectInDocument(String address, int sheetIndex,
			int beginRow, int beginCol, int rowCount, int colCount) {

		// Null or empty names return silently, before any lookup.
		if ((address == null) || (address.length() == 0)) {
			return;
		}

		SpreadsheetBook book;
		// A name unknown to DoorsRegistry, or one without document info, shows the w10685 dialog
		// with that name.
		if (!DoorsRegistry.hasWorkbook(address)) {

			AwManager.showTitledDialog("w10685", address, "");
			return;

		}

		book = DoorsRegistry.findBook(address).getDocumentInfo();

		if (book == null) {
			AwManager.showTitledDialog("w10685", address, "");
			return;
		}

		Worksheet sheet = book.getSheet();

		// -1 means the active sheet. sheetIndex is then replaced by that sheet's id, so the id
		// checks below work on a real id.
		if (sheetIndex != -1) {
			sheet = book.getSheet(sheetIndex);
			if (sheet == null) {
				AwManager.showErrorKey("w10646");
				return;
			}
		} else {
			sheetIndex = sheet.getID();
		}

		if (sheet.isHide()) {
			book.setSheetHide(sheet, book.getActiveViewID(),
					false);
		}

		if (!sheet.getSheetChartFlag()) {

			Vector<BasicRange> vec = new Vector<BasicRange>(5);

			// The end is begin plus count minus one: begin row 4 with 3 rows ends at row 6.
			int endRow = beginRow + rowCount - 1;
			int endColumn = beginCol + colCount - 1;

			vec.addElement(new BasicRange(beginRow, beginCol, endRow, endColumn));

			sheet.setSelectVector(vec, beginRow, beginCol, true);

			SheetView ssTable = MainApp.getInstance()
					.getActiveTable();
			if (ssTable != null) {
				MainApp.getInstance().getMainControl().getSsMainControl()
						.setStatus(sheet);
				scrollToSelection(ssTable, beginRow, beginCol, endRow, endColumn,
						true);
				ssTable
						.requestFocus();
			}
		}

		// Ids below 65536 are activated in the parent. Ids from 465537 to 475536 instead fire
		// event 262144 on the book, and any other id gets neither.
		if (sheetIndex < 65536) {

			// chart sheets: clear the selection of the chart and its shapes
			if (sheet.getSheetChartFlag()) {
				ChartView chartComp = sheet.getIApplicationChart().getIVChart();
				chartComp.getChartMediator().deSelectAll(false);
				chartComp.setSelectedItem(0);
				ShapeObject[] objs = (ShapeObject[]) sheet.getShapeModel().call(8, null);
				if (objs != null) {
					// Walks the shapes from last to first and skips null slots.
					int i = objs.length;
					while (i-- > 0) {

						if (objs[i] != null) {
							objs[i].setSelected(MainApp.getInstance()
									.getActiveTable().getMediatorComponent(),
									false);
							if (objs[i].getObjectType() == 3
									&& objs[i].getDataByPointer() != null) {
								((ChartObject) objs[i].getDataByPointer())
										.getIVChart().setSelectedItem(-1);
							}

						}
					}
				}
			}

			DoorSheetUtils.activateSheet(book.getParent(), sheet);
		} else if (sheetIndex >= 465537 && sheetIndex <= 475536) {
			book.fireEvents(book.getSheet(sheetIndex), sheetIndex, 262144L);
		}

		// reduce a multi-sheet selection to the target sheet
		int[] selectIndexArr = book.getSelectID();
		if (selectIndexArr.length > 1) {
			book.setSelectSheetsIndex(new int[] { book.getSheetIndex(sheet) });
		}

		// Focus and scrolling are repeated after activation, centering the area because jumpToPage
		// is true.
		if (!sheet.getSheetChartFlag()) {
			SheetView sheetView = MainApp
					.getInstance().getActiveTable();
			if (sheetView == null) {
				return;
			}

			sheetView.requestFocus();
			scrollToSelection(sheetView, beginRow, beginCol, beginRow
					+ rowCount - 1, beginCol + colCount - 1, true);
		}
	}

	/**
	 * Parses cell input (a formula when it starts with '=', else a number, date, logical value,
	 * error or the text itself) and calculates a formula's value.
	 * 
	 * @param sheet
	 *            the sheet of the formula
	 * @param row
	 *            row of the formula
	 * @param col
	 *            column of the formula
	 * @param input
	 *            the typed text
	 * @return the parsed object, or null if a formula in it does not parse
	 */
	public static Object evaluateFormula(Worksheet sheet, int row, int col,
			String input) {
		// Any exception is swallowed. The result is then null if parsing threw, or a parsed
		// formula without its value set if evaluation threw.
		Object object = null;
		try {
			object = FormulaParser2.parse(input, sheet, row, col);

			if (object instanceof SheetFormula) {
				((SheetFormula) object).setValue(FormulaCalculator.evaluateCellValue(
						(SheetFormula) object, sheet, row, col));
			}
		} catch (Exception e) {

		}
		return object;
	}

	// Scrolls the active region so that the given area becomes visible
	protected static void scrollToSelection(SheetView ssTable, int beginRow,
			int beginCol, int endRow, int endColumn, boolean jumpToPage) {
		// Before scrolling, any selected floating objects are deselected and focus goes back to
		// the grid.
		if (ssTable == null) {
			return;
		}

		// clear the selection of floating objects
		SheetShapeController mediator = ssTable.getMediator();
		if (mediator != null) {
			if (mediator.getSelectedObjects() != null
					&& mediator.getSelectedObjects().length > 0) {
				mediator.stopEditingView();
				mediator.deSelectAll();
				ssTable.setGainFocus(true);
			}
		}

		// Bounds of the active region; rowCount and cellCols are its visible extent and are used
		// only for centering.
		int regionID = ssTable.getActiveRegionViewID();
		int topRow = ssTable.getRegionStartRow(regionID);
		int leftCol = ssTable.getRegionStartColumn(regionID);
		int bottomRow = ssTable.getRowEdge(regionID);
		int rightCol = ssTable.getColumnEdge(regionID);

		int cellCols = rightCol - leftCol;
		int rowCount = bottomRow - topRow;

		if (endRow == -1) {
			endRow = beginRow;
		}
		if (endColumn == -1) {
			endColumn = beginCol;
		}
		int dRow = 0;
		int dCol = 0;
		// The row offset is zero while the area fits above bottomRow. Past the bottom, the view
		// moves down by endRow - bottomRow + 1, but never so far that beginRow leaves the top.
		// Above the top, the view moves up by the negative beginRow - topRow. Example with top 0
		// and bottom 20: rows 25-27 give 8; rows 25-60 give 41, which is capped to 25.
		if (topRow <= beginRow) {
			if (bottomRow > endRow) {
				dRow = 0;
			} else {
				dRow = endRow - bottomRow + 1;
				if (topRow <= beginRow - dRow) {
				} else {
					dRow = beginRow - topRow;
				}
			}
		} else {
			dRow = beginRow - topRow;
		}

		// Columns follow the same rule, except that an area ending exactly at rightCol counts as
		// visible.
		if (leftCol <= beginCol) {
			if (rightCol >= endColumn) {
				dCol = 0;
			} else {
				dCol = endColumn - rightCol + 1;
				if (leftCol <= beginCol - dCol) {
				} else {
					dCol = beginCol - leftCol;
				}
			}
		} else {
			dCol = beginCol - leftCol;
		}

		if (jumpToPage) {
			// center the area in the view
			int viewRow = beginRow - rowCount / 2;
			int tableCol = beginCol - cellCols / 2;
			if (viewRow < 0) {
				viewRow = 0;
			}
			if (tableCol < 0) {
				tableCol = 0;
			}
			ssTable.scrollToCell(regionID, viewRow, tableCol);
		} else {
			// Receives the relative offsets computed above rather than a cell position.
			ssTable.scrollToCell2(regionID, dRow, dCol);
		}
	}

	/**
	 * Converts an address to the current reference style.
	 * 
	 * @param book
	 *            the workbook
	 * @param address
	 *            the address text
	 */
	public static String normalizeReference(SpreadsheetBook book,String address) {
		if (address != null && address.length() >= 1) {
			// Conversion is skipped only when R1C1 mode is on and the address parses with the
			// style flag set to true. Otherwise convertReference rebuilds it. Null or empty
			// addresses are returned unchanged.
			boolean isR1C1 = UndoHelper.isDataTableRcMode();
			boolean addressAccorded = ((ReferenceParser.parseReference(address, book
					.getSheet(), 0, 0, true) == null) ? false : true);
			boolean accorded = isR1C1 & addressAccorded;

			if (!accorded) {
				address = convertReference(book, address, isR1C1);
			}

		}
		return address;
	}

	public static String convertReference(SpreadsheetBook book, String address,boolean isR1C1) {		 
		// Everything up to and including the last '!' is kept as a prefix, and only the text after
		// it is split and rebuilt; for "Sheet1!A1,B2" the prefix is "Sheet1!".
		int slashIndex = address.lastIndexOf("!");
		int len = address.length();
		String temp = "";
		if (slashIndex != -1) {
			temp = address.substring(0, slashIndex + 1);
			address = address.substring(slashIndex + 1, len);
		}
		Vector<String> v_range = splitAddressList(address); 
		int size = v_range.size();
		Worksheet sheet = book.getSheet(); 
		// If a part before the last does not parse, only the text after "!" is returned.
		for (int i = 0; i < size - 1; i++) {
			CellReference rg = ReferenceParser
					.parseReference( v_range.elementAt(i), sheet, 0, 0, isR1C1);
			if (rg == null)
				return address;
			int a = rg.startCol;
			int b = rg.startRow;
			int c = rg.endCol;
			int d = rg.endRow;
			// Each part is rebuilt from its parsed corners as column, row, width and height,
			// followed by the list separator.
			temp += toRangeAddress(a, b, c - a + 1, d - b + 1) + TextUtil.getListSeparator();
		}
		// The last part must parse and resolve to type 3, 4, 17 or 18. Otherwise the text after
		// '!' is returned without its prefix.
		CellReference cr_1 = ReferenceParser.parseReference(v_range.elementAt(size - 1), sheet, 0, 0, isR1C1);
		if (cr_1 == null)
			return address;
		int currentType = cr_1.resolveType();
		if (currentType != 3
				&& currentType != 4
				&& currentType != 17
				&& currentType != 18) {
			return address;
		}
		int a = cr_1.startCol;
		int b = cr_1.startRow;
		int c = cr_1.endCol;
		int d = cr_1.endRow;
		temp += toRangeAddress(a, b, c - a + 1, d - b + 1);
		return temp;
	}

	protected void setBook(SpreadsheetBook book) {
		this.book = book;
		// A null book is stored without reading any sheet.
		if (book != null) {
			initSheet(book.getSheet());
		}
	}

	public void initSheet(Worksheet sheet) {

		if (sheet == null) {
			return;
		}

		sheet.getMaxDataRow();
		sheet.getMaxDataColumn();
	}

	// Checks whether the entered reference is valid
	public boolean isValidInput(String input) { 
		// A valid reference is also applied, because resolveReference activates the sheet and sets
		// the selection before it returns.
		if (book == null) {
			AwManager.showErrorKey("w10071");
			return false;
		}

		if (input == null || input.length() == 0) {
			AwManager.showErrorKey("w10071");
			return false;
		}

		return (resolveReference(book, input, true, true) != null);
	}

	// Resolves the entered reference and selects it
	public String resolveInput(String input, boolean isSelectInput) {
		// With showError false, failures show w1_prompt_cell_location, and the second parse in the
		// other reference style is not tried.
		return resolveReference(book, input, isSelectInput, false);
	}

	protected void selectRanges(Vector<BasicRange> r) {

		// Needs at least one range. Each range moves the active cell to its top-left and extends
		// the selection to its bottom-right, and the last range is handled after the loop so that
		// it holds the active cell.
		SheetView ssTable = MainApp.getInstance().getActiveTable();
		if (ssTable == null) {
			return;
		}
		SheetRangeSelection sel = ssTable.getSelectRange();

		int i, size = r.size();
		for (i = 0; i < size - 1; i++) {

			BasicRange rg = r.elementAt(i);
			int beginRow = rg.getStartRow();
			int endRow = rg.getEndRow();
			int beginColumn = rg.getStartColumn();
			int endColumn = rg.getEndColumn();
			sel.setActiveCell(beginRow, beginColumn);
			sel.extendSelectionTo(endRow, endColumn);
		}
		BasicRange rg = r.elementAt(size - 1);
		int beginRow = rg.getStartRow();
		int endRow = rg.getEndRow();
		int beginColumn = rg.getStartColumn();
		int endColumn = rg.getEndColumn();
		sel.setActiveCell(beginRow, beginColumn);
		sel.extendSelectionTo(endRow, endColumn);
	}

}
