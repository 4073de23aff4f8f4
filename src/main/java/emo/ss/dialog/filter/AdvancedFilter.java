/*
 * Runs a spreadsheet advanced filter. A list range with a header row is matched against a criteria
 * range, and the matching data rows are either left visible in place (with the others hidden) or
 * copied below a target header row, optionally dropping duplicate records. Callers either set the
 * sheet fields and call setAdvancedFilterData and then the no-argument advancedFilter, or pass
 * range names to the public overloads, which resolve the sheets and ranges themselves. The private
 * advancedFilter checks the ranges, turns criteria rows into FilterItem objects and hands off to
 * advancedFilterWithCri, which hides rows or goes through the pasteTo methods down to pasteToCell.
 * The fields dataSheet, criSheet, copySheet, hasCopyHeard and data are shared between these steps,
 * so they must be set before the step that reads them.
 */
package emo.ss.dialog.filter;

import com.android.java.awt.Color;

import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonobj.CellRange;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.edit.ActiveRangeHelper;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.data.FilterRangeSet;
import emo.ss.model.funcs.NameFunction;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.CellTable;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.FilterUtils;
import emo.ss.filter.RangeOps;
import emo.ss1.rowview.PositionIterator;

import java.util.Vector;

/**
 * Extends AutoFilter; the no-argument advancedFilter copies its isCopy flag into the inherited
 * field after a run.
 */
public class AdvancedFilter extends AutoFilter {
	/**
	 * Sheet holding the list range. noData, getDataRangeIndex, removeDup's callers and pasteToCell
	 * read source cells from here rather than from the sheet argument passed down the call chain.
	 */
	private Worksheet dataSheet;
	/**
	 * Sheet receiving copied records; it falls back to dataSheet when no copy target is given.
	 */
	private Worksheet copySheet;
	// 筛选进来的条件区域,若没有条件区域用数据区域表示
	private Worksheet criSheet;
	/**
	 * Current set of ranges. check and setRangeAdvancedFileter replace it, and the no-argument
	 * advancedFilter runs with it.
	 */
	private AdvancedFilterSource adfd;

	private boolean isCopy;
	/**
	 * When true, repeated records are dropped through removeDup before showing or copying.
	 */
	private boolean isDup;
	/**
	 * 是否拷贝了表头
	 **/
	private boolean hasCopyHeard;
	/**
	 * 存放转换后的数据 String类型
	 **/
	private String data;

	public AdvancedFilter() {
	}

	/**
	 * 添加名称 Criteria Extract
	 */
	private void addName(Worksheet sheet, AdvancedFilterSource adfd) {
		// Names already returned by FilterUtils.getFilterRanges are reused by rewriting their
		// reference (slot 1 for Criteria, slot 2 for Extract); otherwise new sheet-level names are
		// created. Criteria refers to getOutputRange and Extract to getCriteriaRange, which are
		// the same ranges advancedFilter uses as criteria and as copy target.
		SpreadsheetBook book = sheet.getBook();
		DefinedName[] fn = FilterUtils.getFilterRanges(sheet);
		if (fn == null || fn[1] == null) {
			addName("Criteria", adfd.getOutputRange().format(sheet), sheet);
		} else {
			fn[1].setReferenceContants(book, "=" + adfd.getOutputRange().format(sheet));
		}

		if (fn == null || fn[2] == null) {
			addName("Extract", adfd.getCriteriaRange().format(sheet), sheet);
		} else {
			fn[2].setReferenceContants(book, "=" + adfd.getCriteriaRange().format(sheet));
		}
	}

	private void addName(String name, String rangeRefer, Worksheet sheet) {
		// An empty reference creates no name; the name is scoped to the sheet, for example
		// 'Sheet1'!Criteria.
		if (rangeRefer == null || rangeRefer.length() == 0)
			return;
		String sheetName = "'" + sheet.getName() + "'!";
		NameFunction.addName(sheet.getBook(), sheetName.concat(name), "=" + rangeRefer);
	}

	/**
	 * 按条件选择及复制
	 */
	private void advancedFilter(Worksheet dataSheet, AdvancedFilterSource adfd, boolean isCopy, boolean isDup,
								boolean fireFilterUpdate) {

		CellRange listRange = adfd.getListRange();
		// A list whose every cell is null is refused before any state changes.
		if(noData(this.dataSheet, listRange)){
			AwManager.showErrorKey("w10377");
			return;
		}
		// A one-row list has a header and no records, so it is refused.
		if(listRange.firstRow == listRange.lastRow){
			AwManager.showErrorKey("w10314");
			return;
		}

		CellRange copyRange = adfd.getCriteriaRange();
		// isTureCopyRange may widen a single-cell copy target and sets hasCopyHeard, which the
		// later paste reads; when the check fails, both stored filters on the sheet are cleared.
		if (isCopy && !isTureCopyRange(listRange, copyRange)) {
			dataSheet.setAdvancedFilter(null);
			dataSheet.setAutoFilterData(null);
			AwManager.showErrorKey("w10313");
			return;
		}

		CellRange criteriaRange = adfd.getOutputRange();
		// Criteria count as absent when unparsed (first row -1), entirely blank, or identical to
		// the list range on the same sheet. In that case every row is shown and either the whole
		// list is copied or advancedFilterWithCri runs with null items, so only the duplicate
		// option can drop rows.
		if (criteriaRange.getFirstRow() == -1
				|| allNull(criSheet, criteriaRange.firstRow, criteriaRange.lastRow, criteriaRange.firstCol, criteriaRange.lastCol)
				|| (criSheet == this.dataSheet && criteriaRange.firstRow == listRange.firstRow
				&& criteriaRange.lastRow == listRange.lastRow && criteriaRange.firstCol == listRange.firstCol
				&& criteriaRange.lastCol == listRange.lastCol)) {
			showAllRow(dataSheet);
			if (isCopy) {
				pasteTo(copySheet, listRange, copyRange, isDup);
				dataSheet.setAdvancedFilter(adfd);
			} else {
				advancedFilterWithCri(null, dataSheet, listRange, copyRange, isCopy, isDup);
			}
		} else {
			FilterItem[] items = createCriteriaArray(criSheet,listRange, criteriaRange);
			advancedFilterWithCri(items, dataSheet, listRange, copyRange, isCopy, isDup);
		}
		// After a run, the named ranges are refreshed, the sheet stores adfd as its advanced
		// filter, its autofilter data is cleared and adfd is pointed back at this instance.
		addName(dataSheet, adfd);

		adfd.setAdvancedFilter(this);
		dataSheet.setAdvancedFilter(adfd);
		dataSheet.setAutoFilterData(null);
		dataSheet.fireEvents(16777216L);

		dataSheet.getBook().getParent().mustSave();
	}

	/**
	 * 筛选出来后处理
	 */

	private void advancedFilter(Worksheet dataSheet, int[] index, CellRange listRange) {
		// index holds the header row at position 0, followed by matching data rows in ascending
		// order; if it covers every list row, nothing needs hiding. Example: list rows 4..9 with
		// index {4,5,7} keeps rows 5 and 7 visible with blue headers and hides rows 6, 8 and 9.
		int len = index.length;
		if (len == listRange.lastRow - listRange.firstRow + 1)
			return;

		SpreadsheetBook bok = dataSheet.getBook();
		IntList hideRow = new IntList();
		IntList visibleRow = new IntList();

		int first = listRange.firstRow;
		int last = listRange.lastRow;
		int sheetId = dataSheet.getID();


		bok.setDoorsUnit(sheetId, 0, 251, new int[] { first+1, last});
		// The book's reset flag is switched off for the per-row loop and restored afterwards to
		// whatever it was before.
		boolean flag = bok.getResetFlag();
		bok.resetFlag(false);
		// k walks index in step with j, so index must be sorted; starting k at 1 skips the header
		// entry.
		for (int j = first + 1, k = 1; j <= last; j ++) {
			if (k < len && index[k] == j) {
				k ++;
				dataSheet.setRowHeaderForeGround(j, Color.blue);
				visibleRow.add(j);
			} else {
				hideRow.add(j);
				dataSheet.setRowHide(j, true);
			}
		}
		first = listRange.firstRow;
		last = listRange.lastRow;
		bok.resetFlag(flag);

		// Links are refreshed across the list rows and 256 columns so linked cells follow the new
		// visibility.
		PasteLinkHelper.updateLinksInRange(first, 0, last - first + 1, 256, dataSheet);

		fireChanged(dataSheet, listRange.firstRow, listRange.lastRow, hideRow, visibleRow);
	}

	/**
	 * Null items means no criteria, so only the duplicate option can drop rows. A single item of
	 * kind 8 is handled without matching. Otherwise FilterUtils.getMatchingRows picks the rows,
	 * removeDup optionally thins them, and the result is pasted or shown in place.
	 */
	private void advancedFilterWithCri(FilterItem[] items, Worksheet sheet, CellRange listRange, CellRange copyRange,
									   boolean isCopy, boolean isDup) {
		if (items == null) {
			if (isCopy) {
					if (isDup) {
						int kBeginRow = listRange.firstRow;
						int kCount = listRange.lastRow - kBeginRow + 1;
						// rows[0] stays 0 while removeDup runs, because removeDup keeps the first
						// two entries without comparing them; it is set to the header row
						// afterwards, and rows[1..] are the data rows.
						int rows[] = new int[kCount];
						for (int i = 1; i < kCount; i++) {
							rows[i] = kBeginRow + i;
						}
						int[] rs = removeDup(dataSheet, listRange, rows);
						rs[0] = listRange.firstRow;
						pasteTo(copySheet, rs, listRange, copyRange);
						sheet.fireEvents(16777216L);
						return;
					} else
						pasteTo(copySheet, listRange, copyRange,isDup);
			} else {
				((SSShapeObjectManager) (dataSheet.getShapeModel())).getAutoShapeUtil().saveRange(null);
				if (isDup) {
					int row = listRange.firstRow;
					int kCount = listRange.lastRow - listRange.firstRow + 1;
					int rows[] = new int[kCount];
					// Here rows includes the header at index 0, so rs[0] is the header and j
					// starts at 1 to step through the kept data rows.
					for (int i = 0; i < kCount; i++) {
						rows[i] = row + i;
					}
					int[] rs = removeDup(dataSheet, listRange, rows);
					IntList hideRow = new IntList();
					IntList visibleRow = new IntList();
					for (int i = listRange.firstRow + 1, j = 1; i <= listRange.lastRow; i++) {
						// rs is ascending, so a row is a kept record only when it equals rs[j];
						// every row after the end of rs is a duplicate and is hidden.
						if (j >= rs.length || i != rs[j]) {
							hideRow.add(i);
							dataSheet.setRowHide(i, true);
						} else {
							visibleRow.add(i);
							dataSheet.setRowHeaderForeGround(i, Color.blue);
							dataSheet.setRowHide(i, false);
							j++;
						}
					}
					fireChanged(dataSheet, listRange.firstRow, listRange.lastRow, hideRow, visibleRow);
					PasteLinkHelper.updateLinksInRange(listRange.firstRow, 0, listRange.lastRow - listRange.firstRow + 1,
							256, dataSheet);
					dataSheet.getBook().setDoorsUnit(dataSheet.getID(), 216, 1,
							new int[] { listRange.firstRow, listRange.lastRow });
					return;
				} else {
					showAllRow(dataSheet);
					PasteLinkHelper.updateLinksInRange(listRange.firstRow, 0, listRange.lastRow - listRange.firstRow + 1,
							256, dataSheet);
				}
				FilterUtils.refreshShapes(dataSheet);
			}
			return;
		}
		// For a lone item of kind 8, every data row is hidden in place; when copying, an empty row
		// list makes pasteTo write only the header row.
		if (items.length == 1 && items[0].getKind() == 8) {
			if (!isCopy) {
				((SSShapeObjectManager) (dataSheet.getShapeModel())).getAutoShapeUtil().saveRange(null);
				IntList hideRow = new IntList();
				for (int i = listRange.firstRow + 1; i <= listRange.lastRow; i++) {
					hideRow.add(i);
					dataSheet.setRowHide(i, true);
				}
				PasteLinkHelper.updateLinksInRange(listRange.firstRow, 0, listRange.lastRow - listRange.firstRow + 1,
						256, dataSheet);
				FilterUtils.refreshShapes(dataSheet);
				fireChanged(dataSheet, listRange.firstRow, listRange.lastRow, hideRow, new IntList());
			} else {
				pasteTo(copySheet, new int[] {}, listRange, copyRange);
			}
			(isCopy ? sheet : dataSheet).fireEvents(16777216L);
			return;
		}
		// advancedFilter(sheet, index, listRange) below expects the header first and the remaining
		// rows ascending, and removeDup preserves that order.
		int[] index = FilterUtils.getMatchingRows(items, sheet, listRange);
		if (isDup) {
			index = removeDup(sheet, listRange, index);
		}
		if (isCopy) {
			pasteTo(copySheet, index, listRange, copyRange);
		} else {
			((SSShapeObjectManager) (sheet.getShapeModel())).getAutoShapeUtil().saveRange(null);
			advancedFilter(sheet, index, listRange);
		}
	}

	/**
	 * 判断是否为空
	 */
	private boolean allNull(Worksheet sheet, int r1, int r2, int c1, int c2) {
		// True when every cell in rows r1..r2 and columns c1..c2 is null; an inverted range (r1 >
		// r2) also gives true.
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				if (sheet.getCellValue(i, j) != null)
					return false;
			}
		}
		return true;
	}

	/**
	 * 若单元格为空去掉
	 */
	private BasicRange changeNull(BasicRange source, Worksheet sheet) {
		// Shrinks source in place to the bounding box of its non-null cells and returns it, or
		// returns null when none is found. Example: rows 0..9 and columns 0..4 with values at
		// (2,1) and (5,3) become rows 2..5 and columns 1..3.
		int srow = source.getStartRow();
		int erow = source.getEndRow();
		int scol = source.getStartColumn();
		int ecol = source.getEndColumn();

		PositionIterator<CellModel> it = sheet.iterator(srow, scol, erow, ecol);
		int lastRow = -1, lastCol = -1, row, col;
		while (it.hasNext()) {
			CellModel cell = it.next();
			row = it.getRow();
			col = it.getCol();
			if (!(cell.getCellValue() == null)) {
				// erow and ecol are reused as the running minimum row and column; they start at
				// the end row and end column and can only decrease.
				if (erow > row) {
					erow = row;
				}
				if (lastRow < row) {
					lastRow = row;
				}
				if (ecol > col) {
					ecol = col;
				}
				if (lastCol < col) {
					lastCol = col;
				}
			}
		}

		if (ecol != -1 && lastCol != -1) {
			source.set(erow, ecol, lastRow, lastCol);
		} else {
			source = null;
		}
		return source;
	}

	/**
	 * 检测条件
	 */
	private boolean check(SpreadsheetBook book) {
		// Picks the ranges in priority order: an existing autofilter's start range, then the
		// sheet's stored advanced filter, then the selection. When FilterUtils.isSelectionMerged
		// accepts the selection, it is trimmed around the active range; otherwise the first
		// selected range is used. Returns false after an error message or a cancel.
		Worksheet sheet = book.getSheet();
		boolean flag = false;
		/* get auto filter data for update */
		FilterState data = sheet.getAutoFilterData();
		if (data != null) {
			adfd = new FilterRangeSet(data.getStartRange(), null, null);
			return true;
		}
		AdvancedFilterSource filter = sheet.getAdvancedFilter();
		if (filter != null) {
			adfd = filter;
			return true;
		}
		Vector v = sheet.getSelectVector();
		if (FilterUtils.isSelectionMerged(sheet, v)) {// 单元格
			flag = setSingleCellAdvanceFilter(sheet, v);
		} else {
			BasicRange selRange = (BasicRange) v.get(0);
			flag = setRangeAdvancedFileter(sheet, selRange, false);
		}
		return flag;

	}

	/**
	 * 检测区域是否合适
	 */

	private boolean checkTargetRange(Worksheet targetSheet, int x, int y, int x1, int y1) {
		// Asks RangeOps.canOperateAll whether the destination block, wrapped as a one-range
		// selection on the target sheet, may be written; pasteToRowColumnCell stops without
		// pasting when it may not.
		BasicRange range = new BasicRange(x, y, x1, y1);
		Vector v = new Vector();
		v.add(range);
		Worksheet[] sheets = new Worksheet[] { targetSheet };
		if (RangeOps.canOperateAll(targetSheet.getBook(), sheets, v))
			return true;
		return false;
	}

	/**
	 * 创建自动筛选条件数组
	 */

	private FilterItem[] createCriteriaArray(Worksheet sheet, CellRange listRange, CellRange criteriaRange) {
		// The first criteria row holds column headers. Each later row yields one FilterItem per
		// non-blank simple cell whose header matches a list header. Compare codes from
		// getCompareType are 1 '=', 2 '<>', 3 '>', 4 '>=', 5 '<', 6 '<=' and 7 for plain text, and
		// numbers always use 1.
		int sx = criteriaRange.firstRow;
		int ex = criteriaRange.lastRow;
		// An unset last row (-1) makes the criteria a single header row.
		ex = (ex == -1) ? sx : ex;
		int y1 = criteriaRange.firstCol;
		int yn = criteriaRange.lastCol;
		Object[] n = createDataArr(sheet, sx, ex, y1, yn);
		if (n == null)
			return null;

		FilterItem f = null;
		Vector<FilterItem> fv = new Vector<>();
		SpreadsheetBook bok = sheet.getBook();

		for (int i = criteriaRange.firstRow + 1; i <= criteriaRange.lastRow; i++) {
			int xStart = 1;
			int iSxFlag = 1;
			// xStart 只在每行的第一栏为1
			for (int j = criteriaRange.firstCol, k = 0; j <= criteriaRange.lastCol; j++, k++, xStart = 0) {
				// 筛选的栏下标,没有找到索引为-1.
				int start = getDataRangeIndex(listRange, criteriaRange, n[k], j);
				if (start == -1)
					continue;
				Object v = sheet.getCellValue(i, j);
				if (v instanceof SheetFormula) {
					SheetFormula sf = (SheetFormula) v;
					v = sf.getValue();
				}
				// 不是简单值

				if (SheetUtils.isSimpleValue(v) == false)
					continue;

				String showdata = SheetUtils.toDisplayString(bok, v, sheet.getCellAttr(i, j));
				showdata = showdata.trim();
				int s = -1;
				// Numbers point data at showdata itself. The operand step below compares
				// references, and getCompareType also stores the same String when no operator was
				// stripped, so only a stripped operand such as "<=10" becoming "10" goes through
				// parseNumber; otherwise the cell's own value is kept.
				if (v instanceof Number) {
					this.data = showdata;
					s = 1;
				} else
					s = getCompareType(showdata);
				if (s == 0) {
					continue;
				}

				// key is 0 for the first item created in a criteria row and 1 for later items in
				// that row, marking where each row's group starts; iSxFlag is still 1 at the first
				// column, so xStart never decides it alone.
				int key = (xStart != 0 || iSxFlag != 0) ? 0 : 1;

				iSxFlag = 0;

				// 比较符被去掉时按数字解析,否则使用原值
				Object value = showdata != this.data ? FilterUtils.parseNumber(this.data) : v;
				// 创建一个筛选栏对象,添加进vector
				f = new FilterItem(start, s, this.data, value, key);

				fv.add(f);
			}
		}
		if (fv.size() == 0)
			return null;
		return vecToArray(fv);
	}

	/**
	 * Returns the header values of the criteria columns from row sx, or null when the block has no
	 * content. A non-blank header, or a non-blank String below it read from criSheet, is enough to
	 * keep the block. A yn of -1 means a single column.
	 */
	private Object[] createDataArr(Worksheet sheet, int sx, int ex, int y, int yn) {
		yn = (yn == -1) ? y : yn;
		Object[] r = new Object[yn - y + 1];
		int k = 0;
		boolean isEmpty = true;

		for (int i = y; i <= yn; i++, k++) {
			r[k] = sheet.getCellValue(sx, i);
			if (r[k] != null && !FilterUtils.isBlank(r[k].toString()))
				isEmpty = false;
			for (int j = sx + 1; j <= ex; j++) {
				Object o = criSheet.getCellValue(j, i);
				// 有一个不能是空
				if ((o instanceof String) && !FilterUtils.isBlank(o.toString())) {
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty ? null : r;
	}

	/**
	 * Splits a leading operator off source, leaves the operand in the field data and returns its
	 * code; empty text returns 0, which the caller skips. One-character text is always plain (7),
	 * so a lone "<" is matched as text. Examples: "<>x" gives 2 with "x", ">=5" gives 4 with "5",
	 * "=a" gives 1 with "a".
	 */
	private int getCompareType(String source) {
		if (source.length() <= 0) {
			data = "";
			return 0;
		}

		int l = source.length();
		if (l < 2) {
			data = source;
			return 7;
		}
		if (source.charAt(0) == '<') {
			if (source.charAt(1) == '=') {
				data = source.substring(2);
				return 6;
			} else if (source.charAt(1) == '>') {
				data = source.substring(2);
				return 2;
			} else {
				data = source.substring(1);
				return 5;
			}
		} else if (source.charAt(0) == '>') {
			data = source.substring(source.charAt(1) == '=' ? 2 : 1);
			return (source.charAt(1) == '=') ? 4 : 3;
		} else if (source.charAt(0) == '=') {
			data = source.substring(1);
			return 1;
		} else {
			data = source;
			return 7;
		}
	}

	/**
	 * 返回筛选中包含该数据的列.
	 */
	private int getDataRangeIndex(CellRange listRange, CellRange criteria, Object value, int i) {
		// Finds the list column whose header (row listRange.firstRow of dataSheet) equals value
		// under isEquals. When both ranges are equally wide, the aligned column is tried first:
		// list columns 2..5, criteria columns 10..13 and i = 11 give column 3. If that fails or
		// the widths differ, the leftmost matching header wins, and -1 means no match.
		int sx = listRange.firstRow;
		int y1 = listRange.firstCol;
		int y2 = listRange.lastCol;
		int cy1 = criteria.firstCol;
		int cy2 = criteria.lastCol;
		int o = i + y1 - cy1;
		if (cy2 - cy1 == y2 - y1) {
			if (isEquals(dataSheet.getCellValue(sx, o), value))
				return o;
		}
		for (; y1 <= y2; y1++) {
			if (isEquals(dataSheet.getCellValue(sx, y1), value))
				return y1;
		}
		return -1;
	}

	/**
	 * Unwraps formulas to their results recursively and turns rich text into plain text without
	 * one trailing '\r', so header cells of different kinds can still compare equal.
	 */
	private Object getObject(Object object) {
		if (object instanceof SheetFormula) {
			SheetFormula sf = (SheetFormula) object;
			return getObject(sf.getValue());
		} else if (object instanceof ComposeElement) {
			String t = SheetUtils.getPlainText((ComposeElement) object);
			object = t;
			if (object != null && t.length() > 0 && t.charAt(t.length() - 1) == '\r')
				object = t.substring(0, t.length() - 1);
		}
		return object;
	}

	/**
	 * True when row y has a null cell in columns y1+1..y2; the first column is not checked.
	 */
	private boolean hasNull(Worksheet source, int y, int y1, int y2) {
		for (int i = y1 + 1; i <= y2; i++) {
			Object o = source.getCellValue(y, i);
			if (o == null)
				return true;
		}
		return false;
	}

	/**
	 * Decides whether row y looks like a header by comparing value types with row y+1. A type
	 * change in the first column returns true at once. Otherwise every cell of both rows in the
	 * remaining columns must share the type of row y's second column, and any difference returns
	 * true. False means the rows look alike, which makes setRangeAdvancedFileter ask the user.
	 */
	private boolean isDiference(Worksheet source, int y, int y1, int y2) {
		Object o1 = null;
		Object o2 = null;
		int x2 = y + 1;
		int x1 = y;
		CellTable dmo = source.getSheetData();
		o1 = dmo.getCellValue(y, y1);
		DCellAttr dr1 = source.getAttribute(y, y1);
		o2 = source.getCellValue(x2, y1);
		DCellAttr dr2 = source.getAttribute(x2, y1);
		if (isHeaderDif(o1, dr1, o2, dr2))
			return true;

		int y3 = y1 + 1;
		int str = FilterUtils.getValueType(dmo.getCellValue(x1, y3), source.getAttribute(x1, y3));
		for (; x1 <= x2; x1++) {
			for (int j = y3; j <= y2; j++) {
				o1 = dmo.getCellValue(x1, j);
				if (str != FilterUtils.getValueType(o1, source.getAttribute(x1, j)))
					return true;
			}
		}
		return false;

	}

	/**
	 * Strings match case-insensitively and numbers by double value. Mixed or wrapped values are
	 * unwrapped by getObject and compared again, falling back to equals. Two nulls are equal; one
	 * null is not.
	 */
	private boolean isEquals(Object a, Object b) {
		if (a == b)
			return true;
		else if (a == null || b == null)
			return false;
		else if (a instanceof String && b instanceof String)
			return ((String) a).equalsIgnoreCase((String) b);
		else if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		else {
			a = getObject(a);
			b = getObject(b);
			if (a instanceof String) {
				if (b instanceof String)
					return ((String) a).equalsIgnoreCase((String) b);
				else
					return false;
			} else if (a instanceof Number) {
				if (b instanceof Number)
					return ((Number) a).doubleValue() == ((Number) b).doubleValue();
				else
					return false;
			} else if (a.equals(b))
				return true;
		}
		return false;
	}

	private boolean isHeaderDif(Object h1, DCellAttr attr1, Object h2, DCellAttr attr2) {
		return FilterUtils.getValueType(h1, attr1) != FilterUtils.getValueType(h2, attr2);
	}

	/**
	 * 检查复制区域,拷贝区域为空时. 宽度==目标区域宽度
	 */
	private boolean isTureCopyRange(CellRange mainRange, CellRange copyRange) {

		// Checks the copy target's header row and sets hasCopyHeard, which both pasteTo methods
		// read.
		hasCopyHeard = false;
		if (copyRange.firstCol == copyRange.lastCol && copyRange.lastRow == copyRange.firstRow && copySheet
				.getCellValue(copyRange.firstRow, copyRange.firstCol) == null) {
			// A single empty target cell is widened to the list width; for example, list columns
			// 0..3 and target column 5 become 5..8. The check fails beyond column index 16383.
			copyRange.lastCol = copyRange.firstCol + mainRange.lastCol - mainRange.firstCol;

			if(copyRange.lastCol > 16383) {
				return false;
			}
		}
		Object o = null;
		int sx = copyRange.firstRow;
		int y = copyRange.firstCol;
		int y2 = copyRange.lastCol;

		boolean isEmpty = true;
		// Once a non-null header cell has been seen, that cell and every later cell in the row
		// must map to a list column.
		for (; y <= y2; y++) {
			o = copySheet.getCellValue(sx, y);
			if (o != null) {
				isEmpty = false;
			}

			if (!isEmpty && getDataRangeIndex(mainRange, copyRange, o, y) == -1)
				return false;
		}
		// An all-empty header row passes only when it is one column wide or exactly as wide as the
		// list, and hasCopyHeard then stays false.
		if (isEmpty) {
			y = copyRange.firstCol;
			return (y == y2 || (y2 - y == mainRange.lastCol - mainRange.firstCol));
		}
		hasCopyHeard = true;
		return true;
	}

	/**
	 * True when every cell of listRange reads null from the sheet's CellTable.
	 */
	private boolean noData(Worksheet sheet, CellRange listRange){
		int sx = listRange.firstRow;
		int y1 = listRange.firstCol;
		int xn = listRange.lastRow;
		int yn = listRange.lastCol;
		CellTable table = sheet.getSheetData();
		for (int i = sx; i <= xn; i++) {
			for (int j = y1; j <= yn; j++) {
				Object o = table.getCellValue(i, j);
				if (o != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 仅在目标单元格为空时粘贴.
	 */
	private void pasteDataToCell(int x1, int y1, int x2, int y2, CellTable copySource) {
		// Used for the header row: a header already typed at the target is kept, and only empty
		// target cells receive the source header.
		CellModel cel = copySource.getCellAt(x2, y2);
		if (cel == null || cel.getCellValue() == null)
			pasteToCell(x1, y1, x2, y2, copySource);
		return;
	}

	/**
	 * Uses the same column mapping as pasteToColumn but goes through pasteDataToCell; afterwards,
	 * target row x2 - 1 is auto-fitted unless its height was set by hand.
	 */
	private void pasteDataToColumn(int x1, int y1, int x2, int y, int yn, int[] source, CellTable copySource) {
		if (source != null) {
			int n = source.length;
			y = y + source.length;
			// 逆序
			while (n-- > 0) {
				pasteDataToCell(x1, source[n] + 1, x2, --y, copySource);
			}
		} else {
			y1 = y1 + yn - y;
			for (; yn >= y; yn--, y1--)
				pasteDataToCell(x1, y1, x2, yn, copySource);
		}
		y = x2 - 1;
		if (!copySheet.isRowManualModify(y)) {
			int rowAutoHeight = AutoFitter.getRowAutoHeight(copySheet, y);
			if (rowAutoHeight != copySheet.getRowHeight(y))
				copySheet.setRowHeight(y, rowAutoHeight, false);
		}
	}

	/**
	 * Copies the whole list. With isDup, the row list starts at the header and removeDup drops
	 * repeated records. Otherwise a contiguous block is pasted, with header-mapped columns when
	 * hasCopyHeard is set. The end row passed here may exceed the list height, and
	 * pasteToRowColumn clamps it.
	 */
	private void pasteTo(Worksheet targetSheet, CellRange listRange, CellRange copyRange, boolean isDup) {
		int x1 = listRange.getFirstRow();

		int[] source;
		if (isDup) {// 不重复的记录
			int kCount = listRange.getLastRow() - x1 + 1;
			source = new int[kCount];
			for (int i = 0; i < kCount; i++) {
				source[i] = x1 + i;
			}
			int[] rs = removeDup(dataSheet, listRange, source);

			pasteTo(copySheet, rs, listRange, copyRange);
		} else {
			int y = listRange.getFirstCol();
			int kCount = listRange.lastRow - listRange.firstRow + 1;
			int i = 0;
			if (hasCopyHeard) {
				int n = copyRange.lastCol - copyRange.firstCol + 1;
				int[] data = new int[n];
				int x2_1 = copyRange.firstRow;
				for (int j = copyRange.firstCol; j <= copyRange.lastCol; j++) {
					Object value = targetSheet.getCellValue(x2_1, j);
					n = getDataRangeIndex(listRange, copyRange, value, j);
					if (n != -1) {
						data[i++] = n;
					}
				}

				pasteToRowColumn(x1, y, listRange.lastRow, listRange.lastCol, copyRange.firstRow,
						copyRange.lastRow + kCount - 1,
						copyRange.firstCol, copyRange.lastCol, null, data);
			} else {
				int end = copyRange.lastRow + kCount;
				pasteToRowColumn(x1, y, listRange.lastRow, listRange.lastCol, copyRange.firstRow,
						end, copyRange.firstCol, copyRange.lastCol, null, null);
			}
		}
	}

	/**
	 * Copies the given source rows, header first, under the target. It stops with an error when
	 * the list width plus the target's first column exceeds 16384 columns (for example 10 columns
	 * starting at 16380), and it warns after pasting when the target passes row 65536.
	 */
	private void pasteTo(Worksheet targetSheet, int[] sourceRows, CellRange listRange, CellRange copyRange) {
		int startColumn = listRange.firstCol;
		int endColumn = listRange.lastCol;

		int cf = copyRange.firstRow;
		int cy = copyRange.firstCol;

		if (endColumn - startColumn + 1 + cy > 16384) {
			AwManager.showErrorKey("w10636");
			return;
		}

		int rows = sourceRows.length;
		int x2 = copyRange.firstRow + rows;
		boolean beyond = x2 > 65536;
		int data2[] = null;

		int ii = 0;
		if (hasCopyHeard) {
			int n = copyRange.lastCol - copyRange.firstCol + 1;
			data2 = new int[n];
			for (int j = copyRange.firstCol; j <= copyRange.lastCol; j++) {
				Object value = targetSheet.getCellValue(cf, j);
				n = getDataRangeIndex(listRange, copyRange, value, j);
				if (n != -1) {
					data2[ii++] = n;
				}
			}
		} else {
			int n = copyRange.lastCol - copyRange.firstCol + 1;
			int n2 = endColumn - startColumn + 1;
			// Without target headers, a target wider than the list repeats the list columns
			// cyclically: list columns 2..3 into five target columns give {2,3,2,3,2}. A narrower
			// or equal target keeps data2 null and is clamped later.
			if (n2 < n) {
				data2 = new int[n];
				for (ii = startColumn, n2 = 0; n2 < n; n2++) {
					data2[n2] = ii++;
					if (ii > endColumn)
						ii = listRange.firstCol;
				}
			}
		}
		pasteToRowColumn(listRange.firstRow, startColumn, listRange.lastRow, listRange.lastCol, copyRange.firstRow,
				copyRange.firstRow + sourceRows.length - 1, copyRange.firstCol, copyRange.lastCol, sourceRows, data2);
		copySheet.fireEvents(4L);
		if (beyond) {
			AwManager.showErrorKey("w10637");
		}
	}

	/**
	 * 单元格复制 及 格式.
	 */
	private void pasteToCell(int x1, int y1, int x2, int y2, CellTable copySource) {
		// x1 and y1 are the source cell plus one and are decremented before dataSheet is read,
		// while x2 and y2 go to the CellTable unchanged. Formulas are copied as their current
		// result. Pictures and charts are cloned into copySheet's aux sheet from their own sheet
		// (or dataSheet's aux sheet), and rich text is cloned only when the sheets differ. Link
		// ranges become 0, and the source attribute index is reused.
		Worksheet source = dataSheet;
		--x1;
		--y1;
		CellModel cel = source.getEntireCell(x1, y1);
		Object value = null;
		if (cel == null)
			return;

		value = cel.getCellValue();
		DoorsSheet target = null;
		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
			if(value instanceof Picture){
				target = ((Picture)value).getISheet();
			}else if(value instanceof ApplicationChart){
				target =((ApplicationChart)value).getSheet();
			}

		}
		if (value instanceof Picture || value instanceof ApplicationChart || (dataSheet != copySheet && value instanceof ComposeElement))
			value = ((DoorsAttribute) value).clone(//默认原表
					target == null ? dataSheet.getAuxSheet() : target,
					-1,
					copySheet.getAuxSheet(),
					-1, 0);
		else if(value instanceof LinkRangeModel){
			value = 0L;
		}
		copySource.setCell(x2, y2, CellFactory.createCell(value, dataSheet.getEntireAttrIndex(x1, y1)), 0);
	}

	/**
	 * 列复制 及 格式.
	 */
	private void pasteToColumn(int x1, int y1, int x2, int y, int yn, int[] source, CellTable copySource) {
		// Copies one row's cells from right to left. With a column map, target column y + n takes
		// source column source[n]; without one, source and target move together. For example, y1 =
		// 3, y = 6 and yn = 8 copy 5 to 8, 4 to 7 and 3 to 6.
		if (source != null) {
			int n = source.length;
			y = y + source.length;
			// 逆序
			while (n-- > 0) {
				pasteToCell(x1, source[n] + 1, x2, --y, copySource);
			}
		} else {
			y1 = y1 + yn - y;
			for (; yn >= y; yn--, y1--)
				pasteToCell(x1, y1, x2, yn, copySource);
		}
	}

	/**
	 * 行列复制.
	 */
	private void pasteToRowColumn(int orgStartRow, int orgStartColumn, int x, int y, int x1, int y1, int dy,
			int endDestColumnRow, int[] rows, int[] source) {
		// The arguments are the list's first row and column, the list's last row and column, then
		// the target's first row, last row, first column and last column. The target end row and
		// column are clamped so the target never exceeds the list's height or width.
		if (y1 - x1 > x - orgStartRow)
			y1 = x1 + x - orgStartRow;

		if (endDestColumnRow - dy > y - orgStartColumn)
			endDestColumnRow = dy + y - orgStartColumn;

		pasteToRowColumnCell(orgStartRow, orgStartColumn, x1, y1, dy, endDestColumnRow, rows, source);

		int len = rows != null ? rows.length : 0;
		int[] sss = new int[len + 8 + (source != null ? source.length : 0) + 2];
		int si = 0;
		sss[si++] = dataSheet.getID();
		sss[si++] = copySheet.getID();
		sss[si++] = orgStartRow;
		sss[si++] = orgStartColumn;
		sss[si++] = x1;
		sss[si++] = y1;
		sss[si++] = dy;
		sss[si++] = endDestColumnRow;

		if (rows != null) {
			sss[si++] = len;
			System.arraycopy(rows, 0, sss, si, rows.length);
			si += rows.length;
		} else
			sss[si++] = -1;
		if (source != null) {
			sss[si++] = source.length;
			System.arraycopy(source, 0, sss, si, source.length);
		} else
			sss[si++] = -1;
	}

	/**
	 * 行列复制.
	 */
	public void pasteToRowColumnCell(int orgStartRow, int orgStartColumn, int x1, int y1, int dy,
			int endDestColumnRow, int[] rows, int[] source) {
		// Checks that the target may be written, records undo and passes the target block to
		// RangeOps.copyCellValues before overwriting it. Coordinates are shifted by one into the
		// form pasteToCell and the CellTable expect. The first target row takes the header through
		// pasteDataToColumn, and each later row takes either rows[n] or the next list row.
		if (!checkTargetRange(copySheet, x1, dy, y1, endDestColumnRow))
			return;
		MultiCalculationSupport.createUndo(copySheet.getBook());
		RangeOps.copyCellValues(copySheet.getBook(), copySheet, x1, dy, y1, endDestColumnRow);
		int kx = orgStartRow + 1;
		int ky = orgStartColumn + 1;
		int destRow = x1 + 1;
		int endDestRow = y1 + 1;
		int destColumn = dy + 1;
		int endDestColumn = endDestColumnRow + 1;
		// md and nd are the last target row and column in shifted form; if the CellTable is
		// smaller, writing a null cell there grows it before the real writes.
		int md = rows == null ? endDestRow : destRow + rows.length;
		int nd = source == null ? endDestColumn : destColumn + source.length;
		CellTable copySource = copySheet.getSheetData();

		// 扩展CellTable
		if(copySource.getMaxRow()<md||copySource.getMaxColumnIndex()<nd)
			copySource.setCell(md, nd, null, 0);

		if (rows != null && rows.length > 0) {
			int destRow2 = destRow + 1;
			pasteDataToColumn(rows[0] + 1, ky, destRow, destColumn, endDestColumn, source, copySource);
			for (int n = 1; n < rows.length; n++) {
				pasteToColumn(rows[n] + 1, ky, destRow2, destColumn, endDestColumn, source, copySource);
				int x2 = destRow2 - 1;
				// Target rows with a hand-set height are left alone; otherwise the row is
				// auto-fitted when its source row's height differs or was set by hand.
				if (!copySheet.isRowManualModify(x2)) {
					int y2 = this.dataSheet.getRowHeight(rows[n]);
					int oldHeight = copySheet.getRowHeight(x2);
					if (y2 != oldHeight || dataSheet.isRowManualModify(rows[n])) {
						int rowAutoHeight = AutoFitter.getRowAutoHeight(this.copySheet, x2);
						if (rowAutoHeight != oldHeight)
							copySheet.setRowHeight(x2, rowAutoHeight, false, 0);
					}
				}
				destRow2++;
			}
		} else {
			pasteDataToColumn(kx, ky, destRow, destColumn, endDestColumn, source, copySource);
			kx++;
			for (int destRow2 = destRow + 1; destRow2 <= endDestRow; destRow2++, kx++) {
				pasteToColumn(kx, ky, destRow2, destColumn, endDestColumn, source, copySource);
				int x2 = destRow2 - 1;
				if (!copySheet.isRowManualModify(x2)) {
					int y2 = this.dataSheet.getRowHeight(kx - 1);
					int oldHeight = copySheet.getRowHeight(x2);
					if (y2 != oldHeight || this.dataSheet.isRowManualModify(kx - 1)) {
						int rowAutoHeight = AutoFitter.getRowAutoHeight(copySheet, x2);
						if (rowAutoHeight != copySheet.getRowHeight(x2))
							copySheet.setRowHeight(x2, rowAutoHeight, false, 0);
					}
				}
			}
		}
		// Formulas depending on the pasted block are recalculated only after all cells are
		// written.
		Recalculator.onRangeChanged(copySheet.getBook(),copySheet,destRow,destColumn,endDestRow,endDestColumn);
		copySheet.fireEvents(16777216L);
	}

	/**
	 * Keeps index[0] and index[1] unconditionally (index[0] is the header in every caller). Each
	 * later row is kept only if no kept row at position 1 or beyond has equal values in every list
	 * column. The original order is preserved.
	 */
	private int[] removeDup(Worksheet sheet, CellRange listRange, int[] index) {
		int startColumn = listRange.firstCol;
		int endColumn = listRange.lastCol;

		int length = index.length;

		if (length < 2)
			return index;
		IntList data = new IntList(length);
		data.add(index[0]);
		data.add(index[1]);
		for (int i = 2; i < length; i++) {
			int c1 = sheet.getMaxDataCol(index[i]);
			boolean isRe = false;
			int i2 = data.size();
			// i2 runs from the last kept entry down to 1, so the header at position 0 is never
			// compared.
			while (i2-- > 1) {
				int r2 = data.get(i2);

				int c2 = sheet.getMaxDataCol(r2);
				isRe = true;

				for (int j = startColumn; j <= endColumn; j++) {
					// Cells at or beyond a row's getMaxDataCol are read as null, so trailing empty
					// columns compare equal.
					CellModel cell1 = (j < c1 ? sheet.getCell(index[i], j) : null);
					CellModel cell2 = (j < c2 ? sheet.getCell(r2, j) : null);
					Object o1 = cell1 != null ? cell1.getCellValue() : null;
					Object o2 = cell2 != null ? cell2.getCellValue() : null;

					if (!isEquals(o1, o2)) {
						isRe = false;
						break;
					}
				}
				if (isRe)
					break;

			}
			if (!isRe) {
				data.add(index[i]);
			}
		}
		return data.toArray();
	}

	/**
	 * Builds adfd from a copy of selRange trimmed to its non-empty cells, so the caller's
	 * selection is not changed. isEmpty lets an all-empty selection continue untrimmed.
	 */
	private boolean setRangeAdvancedFileter(Worksheet target, BasicRange selRange, boolean isEmpty) {
		AdvancedFilterSource source = null;
		selRange = (BasicRange) selRange.clone();
		if (changeNull(selRange, target) == null) {
			if (!isEmpty) {
				AwManager.showErrorKey("w10377");
				return false;
			}
		}
		int x2 = selRange.getStartRow();
		int y = selRange.getEndRow();
		int n = selRange.getStartColumn();
		int y2 = selRange.getEndColumn();
		// 条件区域为一行;
		if (x2 == y) {
			// A single empty cell gives a range set with no list; any other single row is refused,
			// with a different message depending on whether it is empty.
			if (n == y2 && target.getCellValue(x2, n) == null) {
				source = new FilterRangeSet(null, null, null);
			} else {
				isEmpty = true;
				for (int i = n; i <= y2; i++) {
					if (target.getCellValue(x2, i) != null) {
						isEmpty = false;
						break;
					}
				}
				if (isEmpty)
					AwManager.showErrorKey("w10377");
				else
					AwManager.showErrorKey("w10314");
				return false;
			}

		} else if ((hasNull(target, x2, n, y2)) || !isDiference(target, x2, n, y2)) {
			int help1 = AwManager.showErrorKey("w20311");
			// Shown when the header has blanks or does not differ in type from the next row:
			// answer 2 cancels, and any other answer keeps the range.
			switch (help1) {
				case 0:
					source = new FilterRangeSet(new CellRange(x2, y, n, y2), null, null);
					adfd = source;
					return true;
				case 2:
					return false;
				default:
					source = new FilterRangeSet(new CellRange(x2, y, n, y2), null, null);
					break;
			}
		} else {
			source = new FilterRangeSet(new CellRange(x2, y, n, y2), null, null);
		}
		adfd = source;
		return true;
	}

	/**
	 * 设置截取的单元格高级筛选区域;
	 */
	private boolean setSingleCellAdvanceFilter(Worksheet target, Vector v) {
		// Expands from the merged selection's start cell with FilterUtils.trimRange, bounded by
		// the active range, and lets an empty result through.
		BasicRange activeRange = ActiveRangeHelper.getActiveRange(target);
		BasicRange mergeRange = (BasicRange) (v.get(0));
		BasicRange source = FilterUtils.trimRange(target, activeRange, mergeRange.getStartRow(),
				mergeRange.getStartColumn());
		return setRangeAdvancedFileter(target, source, true);
	}

	/**
	 * Returns null for a null or empty vector, otherwise the items in insertion order.
	 */
	private FilterItem[] vecToArray(Vector<FilterItem> v) {
		int size = v == null ? 0 : v.size();
		if (size <= 0)
			return null;
		FilterItem[] items = new FilterItem[size];
		for (int i = 0; i < size; i++) {
			items[i] = v.get(i);
		}
		return items;
	}

	/**
	 * execute advanced filter no confirm
	 */
	public void advancedFilter() {

		// Needs dataSheet from setDataSheet or setSheet, and adfd from setAdvancedFilterData; with
		// no copy sheet set, copies go to the data sheet.
		if (dataSheet == null)
			return;

		if (copySheet == null)
			copySheet = dataSheet;

		((SSShapeObjectManager) (dataSheet.getShapeModel())).getAutoShapeUtil().saveRange(null);
		dataSheet.setAutoFilterData(null);

		// Rows hidden by an earlier run are shown again before the new run.
		setVisibleAll(dataSheet);
		advancedFilter(dataSheet, adfd, isCopy, isDup,false);
		super.isCopy = isCopy;
	}

	public void advancedFilter(Worksheet current, String listName, String criteriaName, String copyName,
							   boolean isCopy, boolean isDup ) {
		advancedFilter(current,listName,criteriaName,copyName,isCopy,isDup,false);
	}
	/**
	 * execute advanced filter
	 *
	 * @param listName 列表名称, 如 $A$6:$B$7
	 * @param criteriaName 条件名称
	 * @param copyName 复制名称
	 */
	public void advancedFilter(Worksheet current, String listName, String criteriaName, String copyName,
							   boolean isCopy, boolean isDup , boolean fireUpdateEvent) {
		// Names are parsed with NameFunction.parseRange, and an unparsable list name ends the
		// call. Each sheet is looked up by book name and sheet id, and its range is clamped with
		// FilterUtils.clampToData. An unparsable criteria name keeps the previous criSheet and
		// gives an empty CellRange. An unparsable copy name sends copies to the list's sheet.
		// current is passed on as the sheet argument of the run.
		if (current == null)
			return;

		SpreadsheetBook bok = current.getBook();

		CellAddress list = NameFunction.parseRange(bok, listName);
		if (list == null) {// 无数据区域.
			return;
		}
		dataSheet = DoorsRegistry.getDocument(list.getBookName()).getWorkbook().getSheet(list.getSheetID());
		FilterUtils.clampToData(list,dataSheet);
		CellRange listRange = list == null ? new CellRange() : new CellRange(list.getStartRow(), list.getEndRow(),
				list.getStartColumn(), list.getEndColumn());

		CellAddress source = NameFunction.parseRange(bok, criteriaName);
		if (source != null)
			criSheet = DoorsRegistry.getDocument(source.getBookName()).getWorkbook().getSheet(source.getSheetID());
		FilterUtils.clampToData(source,criSheet);
		CellRange criteriaRange = source == null ? new CellRange()
				: new CellRange(source.getStartRow(), source.getEndRow(), source.getStartColumn(), source.getEndColumn());

		CellAddress target = NameFunction.parseRange(bok, copyName);
		copySheet = target == null ? dataSheet : DoorsRegistry.getDocument(target.getBookName()).getWorkbook().getSheet(target.getSheetID());
		FilterUtils.clampToData(target,copySheet);
		CellRange copyRange = target == null ? new CellRange()
				: new CellRange(target.getStartRow(), target.getEndRow(), target.getStartColumn(), target.getEndColumn());

		FilterRangeSet range = new FilterRangeSet(listRange, criteriaRange, copyRange);

		advancedFilter(current, range, isCopy, isDup,fireUpdateEvent);
	}

	/*
	 * 取出高级筛选信息,高级筛选选框
	 */
	public AdvancedFilterSource getAdvancedFilterData() {
		return adfd;
	}


	/**
	 * 设置高级筛选信息
	 *
	 * @param adfd
	 *            高级筛选选框;
	 * @param isCopy
	 *            是否拷贝
	 * @param isDup
	 *            是否忽略重复记录
	 */
	public void setAdvancedFilterData(AdvancedFilterSource adfd, boolean isCopy, boolean isDup) {
		// Stores the state read by the no-argument advancedFilter.
		this.adfd = adfd;
		this.isCopy = isCopy;
		this.isDup = isDup;
	}

	public void setCopySheet(Worksheet copySheet) {
		this.copySheet = copySheet;
	}

	public void setCriSheet(Worksheet sheet) {
		this.criSheet = sheet;
	}

	public void setDataSheet(Worksheet dataSheet) {
		this.dataSheet = dataSheet;
	}

	public void setSheet(Worksheet dataSheet, Worksheet copySheet) {
		this.dataSheet = dataSheet;
		this.copySheet = copySheet;
	}


	/**
	 * Makes every row visible and removes the sheet's stored advanced filter.
	 */
	public void showAllRow(Worksheet sheet) {
		setVisibleAll(sheet);
		sheet.setAdvancedFilter(null);
	}


}
