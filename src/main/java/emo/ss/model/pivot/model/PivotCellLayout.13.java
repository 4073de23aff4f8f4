package emo.ss.model.pivot.model;

import app.calc.function.FormulaCalculator;
import emo.commonkit.UndoHelper;
import emo.commonobj.IntList;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.list.ListFunction;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.render.SheetUtil;
import emo.ss.model.render.ViewSessionManager;
import emo.ss.filter.AutoFitter;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

/**
 * Layout data model for a pivot table. Manages the pivot cache, the generated
 * pivot cell grid and coordinates builds, refreshes and undo/redo of the layout.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects
{
	public static Vector<Object>	buffer	= new Vector<Object>();			// 计算缓冲区，用来保存参与汇总的值

	private IntList rowCacheB;
	private IntList changeFlags;
	private int[][]	cellValues2;											// [1] 为相对的行，[2] 为相对的列
	private PivotCellGrid pivotTable;										// 数据透视表生成结果
	private BasicRange headerRange;							// 数据透视表生成结果中标题区域的范围
	private BasicRange totalRange;
	private BasicRange dataRange;
	private int[][]	indexMap;
	private int currentIndex;												// 当前数据项在 getItems() 中的下标
	private int rowOffset;
	private int colOffset;
	public int flags;
	private int[]	span			= new int[2];
	private int selectedIndex		= -1;
	private int activeLevel			= -1;									// 指定的汇总方式，-1 表示未指定
	boolean dirty2 = false;
	
	PivotFunction pivotFunction;
	
	private PivotTableModel eventListener;
	private GroupedDataCache dataModel2;								// 数据透视表缓存的数据
	private PivotDataModel dataModel;									// 数据透视表定义的数据模型
	private Worksheet sheet;										// 用来保存数据透视表的工作表
	private BasicRange anchorRange;												// 锚点范围
	private PivotAutoRefresher updateThread;									// 自动更新线程

	
	private Object getValue(int[][] cellValues, int column, int group) {
		return getValue2(cellValues, column, group, -1);
	}
	
	
	/**
	 * 从数据模型中获取指定位置的值
	 * 
	 * @param funcId
	 *            指定的汇总方式，-1 表示使用默认的汇总方式
	 * @return
	 */
	private Object getValue2(int[][] cellValues, int column, int group, int funcId)
	{
		// The buffer is static and shared by every instance, so it is cleared here and its
		// contents only hold until the next call.
		buffer.removeAllElements();

		int index = ((LineItem) dataModel.getItems().get(currentIndex)).getIndex();

		// Resolution order: an explicit funcId, else activeLevel, else the item's default. An
		// explicit funcId survives only when no level is active or it equals the active one; any
		// other case becomes -2.
		if (funcId == -1) {
			funcId = activeLevel;
			if (funcId == -1)
				funcId = dataModel.getItemList().getDefaultFunction(currentIndex);
		} else{
			if(activeLevel != -1){
				if (activeLevel == funcId)
					funcId = activeLevel;
				else
					funcId = -2;				//避免加错类型
			}
		}
		// 如果选中的是某一字段，那么判断筛选关系，重新设置值。
		if (selectedIndex >= 0) {
			SheetFormula filter = dataModel2.getFilter(selectedIndex, false);
			if(filter == null){
				return null;
			}
			Object value = FormulaCalculator.evaluateValue(filter, sheet, rowOffset, colOffset, this);
			buffer.add(value);
			return SheetUtil.aggregate(funcId, buffer, 0, buffer.size());
		}
		return collectValues(cellValues, column, group, index, funcId, false,
				buffer);
	}

	public static void handleBook(SpreadsheetBook book) {
	}

	private Object collectValues(int[][] cellValues, int column, int group,
			int index, int func, boolean nullv, Vector v) {

		LineItem item = dataModel.getLineItem(index);

		if (item == null)
			return null;

		// Grouped rows are mapped to their base row before cellValues is indexed.
		if (dataModel2.isGrouped(index)) {
			index = dataModel2.toBaseRow(index);
		}
		// Hidden items take their value from the group filter; a null result becomes the long 0.
		if (item.isHidden()) {
			SheetFormula filter = dataModel2.getFilter(item.getGroupId(), true);
			if(filter == null){return null;}
			Object value = FormulaCalculator.evaluateValue(filter, sheet, rowOffset, colOffset, this);
			return value == null ? 0l : value;
		}

		// When nullv is false, a selected value takes the place of the whole aggregate.
		if (!nullv) {
			Object value = getSelectedValue();
			if (value != null)
				return value;
		}

		// column and group are both inclusive. Entries of -1 have no value, and null or empty
		// values are left out of the aggregate.
		for (int i = column; i <= group; i++) {
			int tempIndex = cellValues[index][i];
			if (tempIndex != -1) {
				Object value = dataModel2.getValue2(index, tempIndex);
				if (value != null && value != "")
					v.add(value);
			}
		}
		return SheetUtil.aggregate(func, v, 0, v.size());
	}

	/**
	 * 把指定区域的各列设为同一列宽，取各列自动列宽中的最大值
	 */
	private void setColumnWidths(Worksheet sheet, int row, int startColumn, int endRow, int endColumn, ECompoundEdit edit, int gapWidth) {
		int rowss = row;
		int gap = gapWidth; // 额外宽度

		int width = 0; // 列宽
		int column = 0; // 索引值
		// First pass finds one width for all columns: the header cell with the gap added, the body
		// rows below without it. The second pass applies that width to every column.
		while (column <= endColumn - startColumn) {
			if (sheet.getCellValue(rowss, startColumn + column) != null) {
				width = Math.max((AutoFitter.getColumnAutoWidth(sheet, rowss, rowss, startColumn + column) + gap), width);
			}
			if (rowss + 1 <= endRow) {
				width = Math.max(AutoFitter.getColumnAutoWidth(sheet, rowss + 1, endRow, startColumn + column), width);
			}
			column++;
		}

		column = 0;
		while (column <= endColumn - startColumn) {

			// With an edit each width change is added to it so undo can restore it.
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(startColumn + column, width, false));
			} else {
				sheet.setColumnWidth(startColumn + column, width, false, 1);
			}
			column++;
		}
	}

	/**
	 * 调整数据透视表区域的列宽
	 */
	private void adjustColumnWidths(Worksheet sheet, ECompoundEdit edit) {
		int firstRow = anchorRange.getStartRow();
		int firstColumn = anchorRange.getStartColumn();
		// The extra width is 16 times the zoom value, truncated to int.
		int gapWidth = (int) (sheet.getZoomPercent() * 16.0F);
		if (dataModel.getFieldDescriptors().size() > 0) {
			setColumnWidths(sheet, firstRow + headerRange.getStartRow(), firstColumn, firstRow + headerRange.getStartRow(), firstColumn
					+ headerRange.getEndColumn(), edit, gapWidth);

			if (dataModel.getFieldDescriptors().size() > 1) {
				int startRow = headerRange.getStartRow() + firstRow + 1;
				int tempRow = 0; // 列宽
				int column = 0;
				TreeNode[][] nodeList = pivotTable.getPivotCell();
				if (nodeList != null) {
					int nodeRow = nodeList.length - 1;
					// Walks levels from the deepest down to 1. Level nodeRow-1 lies in column
					// firstColumn+nodeRow-1, and only disabled nodes are measured. The column is
					// only widened, never narrowed.
					while (nodeRow > 0) {
						int startColumn = firstColumn + nodeRow - 1;
						int nodeColumn = nodeList[nodeRow - 1].length - 1;
						tempRow = 0;
						while (nodeColumn >= 0) {
							if (nodeList[nodeRow - 1][nodeColumn] != null && !nodeList[nodeRow - 1][nodeColumn].isEnabled()) {
								int column2 = startRow + nodeColumn;
								column = AutoFitter.getColumnAutoWidth(sheet, column2, column2, startColumn);
								tempRow = Math.max(tempRow, column);
							}
							nodeColumn--;
						}
						if (sheet.getColumnWidth(startColumn) < tempRow) {
							sheet.setColumnWidth(startColumn, tempRow, false);
						}
						nodeRow--;
					}
				}
			}
		}

		if (dataModel.getColumnFields().size() > 0 || dataModel.getItemList().getSize() > 0) {
			setColumnWidths(sheet, firstRow, firstColumn + dataRange.getStartColumn(), firstRow
					+ dataRange.getEndRow(), firstColumn + dataRange.getEndColumn(), edit, gapWidth);
		}

		// Each field cell is fitted on its own row: its own column without the gap, the next
		// column with the gap. Both are only widened.
		if (cellValues2 != null && cellValues2.length > 0) {
			int k = cellValues2.length;
			while (k-- > 0) {
				int row = cellValues2[k][1] + firstRow;
				int column = cellValues2[k][2] + firstColumn;
				int width2 = AutoFitter.getColumnAutoWidth(sheet, row, row, column);
				if (width2 > sheet.getColumnWidth(column)) {
					if (edit != null)
						edit.addEdit(sheet.setColumnWidth(column, width2, false));
					else
						sheet.setColumnWidth(column, width2, false, 1);
				}

				++column;
				width2 = AutoFitter.getColumnAutoWidth(sheet, row, row, column) + gapWidth;
				if (width2 > sheet.getColumnWidth(column)) {
					if (edit != null)
						edit.addEdit(sheet.setColumnWidth(column, width2, false));
					else
						sheet.setColumnWidth(column, width2, false, 1);
				}
			}
		}

		// 刷新标题区域
		int width = AutoFitter.getColumnAutoWidth(sheet, firstRow,
				dataRange.getEndRow() + firstRow, headerRange.getEndColumn()
						+ firstColumn);
		if (width > sheet.getColumnWidth(headerRange.getEndColumn()
				+ firstColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(headerRange.getEndColumn()
						+ firstColumn, width, false));
			} else {
				sheet.setColumnWidth(headerRange.getEndColumn() + firstColumn,
						width, false, 1);
			}
		}
		width = AutoFitter.getColumnAutoWidth(sheet, firstRow, firstRow,
				firstColumn);
		if (width > sheet.getColumnWidth(firstColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(firstColumn, width, false));
			} else {
				sheet
						.setColumnWidth(firstColumn, width, false,
								1);
			}
		}

		if (edit != null) {
			edit.addEdit(sheet
					.configRowHeight(firstRow, firstRow + dataRange.getEndRow()));
		} else {
			sheet.configRowHeight(firstRow, firstRow + dataRange.getEndRow(),
					1);
		}
	}

	/** 按字段顺序收集各项的显示字符串 */
	private String[][] getDataStrings() {
		Vector<FieldDescriptor> v1 = dataModel.getFieldDescriptors();
		Vector<FieldDescriptor> v2 = dataModel.getColumnFields();
		Vector<LineItem> v3 = dataModel.getLineItems();
		// Rows come in the order field descriptors, column fields, line items. Rows for
		// non-LineItem entries or unsorted items stay null.
		String[][] saArray = new String[v1.size() + v2.size() + v3.size()][];

		LineItem item;
		int index;
		LineCell[] cells;
		String strs[];
		int k = 0;
		for (int j = 0; j < v1.size(); j++, k++) {
			Object obj = v1.get(j);
			if (obj instanceof LineItem) {
				item = (LineItem) obj;
				cells = item.getData();
				index = item.getIndex();
				strs = new String[cells.length];
				for (int l = 0; l < strs.length; l++) {
					if (!cells[l].isEmpty()) {
						strs[l] = (String) dataModel.getCellString(index,
								cells[l].getValueIndex());
					}
				}
				saArray[k] = strs;
			}
		}
		for (int j = 0; j < v2.size(); j++, k++) {
			Object obj = v2.get(j);
			if (obj instanceof LineItem) {
				item = (LineItem) obj;
				cells = item.getData();
				index = item.getIndex();
				strs = new String[cells.length];
				for (int l = 0; l < strs.length; l++)
					if (!cells[l].isEmpty()) {
						strs[l] = (String) dataModel.getCellString(index,
								cells[l].getValueIndex());
					}
				saArray[k] = strs;
			}
		}
		for (int j = 0; j < v3.size(); j++, k++) {
			item = v3.get(j);
			// Only the string of the item's sort column is kept.
			int sort = item.getSortColumn();
			if (sort >= 0) {
				strs = new String[1];
				index = item.getIndex();
				strs[0] = (String) dataModel.getCellString(index, item
						.getData()[sort].getValueIndex());

				saArray[k] = strs;
			}
		}
		return saArray;
	}

	/**
	 * Checks whether any cell from row/column up to rowCount/columnCount
	 * (inclusive) holds a value. When the pivot table has listed cells, the
	 * cells found in {@code cells} are skipped.
	 * @param sheet  the sheet to check
	 * @param row  the first row
	 * @param column  the first column
	 * @param rowCount  the last row
	 * @param columnCount  the last column
	 * @param cells  the listed cells to skip
	 * @return
	 */
	private boolean hasCellValue(Worksheet sheet, int row, int column, int rowCount, int columnCount, int[][] cells) {
		for (int r = row; r <= rowCount; r++) {
			for (int c = column; c <= columnCount; c++) {
				// Without cellValues2 no cell is skipped.
				if (cellValues2 == null || !containsCell(r, c, cells)) {
					if (sheet.getCellValue(r, c) != null)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the cells the pivot table would cover at {@code range},
	 * other than the cells of this pivot table itself, already hold values.
	 */
	private boolean hasContent(Worksheet sheet, BasicRange range, BasicRange range2, int[][] cells) {
		if ( range != null && range2 != null ) {
			int rowStart = range.getStartRow();
			int colStart = range.getStartColumn();
			BasicRange range3 = new BasicRange(rowStart, colStart, range2.getEndRow() + rowStart, range2.getEndColumn() + colStart);
			Vector<BasicRange> list = null;
			BasicRange ll = null;
			// On the pivot's own sheet the current pivot area is taken out of the target, so the
			// table's own cells never count as content.
			if ( sheet == this.sheet && anchorRange != null && dataRange != null ) {
				int rowS = anchorRange.getStartRow(); // get anchor row index
				int colS = anchorRange.getStartColumn();// get anchor column index
				ll = new BasicRange( rowS, colS, dataRange.getEndRow() + rowS, dataRange.getEndColumn() + colS );
				list = subtractRange(range3, ll);
			} else {
				list = new Vector<BasicRange>();
				list.add(range3);
			}
			if ( list != null ) {
				int listLength = list.size();
				while ( listLength-- > 0  ) {
					BasicRange ran = list.get(listLength);
					if ( hasCellValue(sheet, ran.getStartRow() , ran.getStartColumn(), 
							ran.getEndRow(), ran.getEndColumn(), cellValues2) ) {
						return true;
					}
				}
			}

			// The field cells lie outside the body range, so each is checked on its own.
			if ( cells == null )
				return false;

			for (int i = 0; i < cells.length; i++) {
				int column = cells[i][2] + colStart;
				int row = cells[i][1] + rowStart;
				// excluded range of this pivot table self
				if ( range3.contains(row, column) || ll != null && ll.contains(row, column) ) {
					continue;
				}
				if ( sheet.getCellValue(row, column) == null ) { // no cell value 
					continue;
				}
				if ( cellValues2 == null ) {
					return true;
				}

				// 检查是否拆分时显示的内容
				if ( !containsCell(row, column, cellValues2) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 为每个字段计算其序号及相对的位置：[0] 字段序号，[1] 行，[2] 列。
	 */
	private int[][] buildPositionMap(Vector<LineItem> items, PivotDataModel model, BasicRange range)
	{
		if(items == null)
			return null;
		int length = items.size();
		if(length == 0)
			return null;
		int blocksize = model.getBlockSize();
		boolean byrow = model.isRowMajor();
		int levelRow = -2;
		if(byrow)
		{
			// Fields sit above the range. By row they stack one per row, up to blocksize rows
			// (blocksize 0 means no limit), so levelRow = -1 - min(length, blocksize). For
			// example, 5 fields with blocksize 2 give -3. Otherwise there are ceil(length /
			// blocksize) rows, so 5 fields with blocksize 2 give -4. With blocksize 0 and not by
			// row, levelRow stays -2, one row of fields.
			levelRow = blocksize == 0 || length < blocksize ? -1 - length : -1 - blocksize;
		}
		else if(blocksize != 0)
		{
			int d = length / blocksize;
			if(length % blocksize > 0)
				d++;
			levelRow = -1 - d;
		}
		int startRow = range.getStartRow() + levelRow;
		// The range passed in is changed in place: if the field rows would start above row 0, the
		// range moves down by the shortfall. For example, start row 1 with levelRow -3 gives -2,
		// so the start row becomes 3.
		if(startRow < 0)
			range.setStartRow(range.getStartRow() - startRow);
		int[][] cells = new int[length][3];
		if(blocksize == 0)
		{
			// With no block size every field steps one row (by row) or three columns (otherwise),
			// starting at column 0.
			int columnp = 0;
			for(int i = 0; i < length;)
			{
				LineItem item = (LineItem)items.get(i);
				cells[i][0] = item.getIndex();
				cells[i][1] = levelRow;
				cells[i][2] = columnp;
				if(++i >= length)
					break;
				if(byrow)
					levelRow++;
				else
					columnp += 3;
			}
			return cells;
		}
		int t = 0;
		// j counts fields inside the current block. After blocksize fields, by-row layout returns
		// to levelRow three columns further right; otherwise it returns to column 0 one row lower.
		// For example, 5 fields with blocksize 2, by row, give (-3,0) (-2,0) (-3,3) (-2,3) (-3,6).
		for(int i = levelRow, j = 0, k = 0; t < length;)
		{
			LineItem item = (LineItem)items.get(t);
			cells[t][0] = item.getIndex();
			cells[t][1] = i;
			cells[t][2] = k;
			if(++j >= blocksize)
			{
				j = 0;
				if(byrow)
				{
					k += 3;
					i = levelRow;
				}
				else
				{
					k = 0;
					i++;
				}
			}
			else
			{
				if(byrow)
				{
					i++;
				}
				else{
					k += 3;
				}
				
			}
			if(++t >= length)
				break;
		}
		return cells;
	}

	/**
	 * 用 matchPrefix 匹配各数据项的名称，记录匹配到的序号，返回最后一次匹配的结果。
	 */
	private int matchSheetNames(String sourceStr, int newMax, IntList matchList)
	{
		PivotItemList items = dataModel.getItemList();
		int i, j;
		for(i = 0; i < items.getSize(); i++)
		{
			int len = matchPrefix(sourceStr, items.getItemName(i), newMax);
			if(len > 0)
			{
				if(matchList.get(i) != 0)
					matchList.add(i);
				newMax = len;
			}
		}

		for(j = 0; j < items.getSize(); j++)
		{
			int len = matchPrefix(sourceStr, items.getItem(j).getName(), newMax);
			if(len > 0)
			{
				if(matchList.get(j) != 0)
					matchList.add(j);
				newMax = len;
			}
		}
		return newMax;
	}

	/**
	 * 用 matchPrefix 匹配各字段的名称，记录匹配到的序号，返回最后一次匹配的结果。
	 */
	private int matchFields(String sourceStr, int newMax, IntList matchList)
	{
		LineItem[] items = dataModel.getLineItemArray();
		int i = 0;
		for(int length = items.length; i < length; i++)
		{
			int len = matchPrefix(sourceStr, items[i].getName(), newMax);
			if(len > 0)
			{
				matchList.add(i);
				newMax = len;
			}
		}
		return newMax;
	}

	/**
	 * 在 items 中查找唯一匹配的字符串并记录其两级下标；匹配多于一个时返回 -1。
	 */
	private int matchUniqueCell(String sourceStr, String[][] items, int newMax, IntList matchList1, IntList matchList2)
	{
		int result = newMax;
		boolean found = false;
		for(int i = 0; i < items.length; i++)
		{
			if(items[i] == null)
				continue;
			for(int j = 0; j < items[i].length; j++)
			{
				if(items[i][j] == null) // 字符串为 null 不考虑
					continue;
				int len = matchPrefix(sourceStr, items[i][j], newMax);
				if(len > 0)
				{
					// A second match returns -1, but the first match stays appended to both lists.
					if(found)
						return -1;
					matchList1.add(i);
					matchList2.add(j);
					result = len;
					found = true;
				}
			}

		}
		return result;
	}

	/**
	 * 检查数据透视表将占用的区域是否与工作表中的列表相交。
	 */
	private boolean hasFunctionValue(Worksheet sheet, BasicRange range, BasicRange range2, BasicRange range3)
	{
		if(sheet == null || range == null || range2 == null || range3 == null)
			return false;

		ListFunction function = (ListFunction)sheet.getBook().getFunction(10);
		boolean result = false;

		if(function != null)
		{
			// range2 and range3 hold offsets from range's top-left corner; the rows run from
			// range3's start row to range2's end row.
			result = function.findIntersecting(sheet, range.r0() + range3.r0(), range.c0(), range.r0() + range2.r1(), range.c0()
					+ range2.c1()) != null;
		}
		return result;
	}

	// ========================================================

	@Override
	public Vector<FieldDescriptor> getDrawObjects() {
		return dataModel.getFieldDescriptors();
	}

	/**
	 * 数据透视表更新工具 newModel 新的数据透视
	 */
	public boolean applyChanges(PivotDataModel newModel, Worksheet refSheet, BasicRange refRange, boolean isUndoPivot, boolean refreshOnlyFlag) {
		int oldRow;
		int oldCol;
		ECompoundEdit compoundEdit;
		BasicRange oldDataRange;
		BasicRange oldTotalRange;
		PivotDataModel oldModel;
		int[][] oldBlockMap;
		Worksheet ranging = null;
		Worksheet sheet;
		if(refSheet == null)
			ranging = this.sheet;
		else
			ranging = refSheet;

		if ( anchorRange == null ) {
			oldRow = 0;
		} else{
			oldRow = anchorRange.getStartRow();
		}
		if ( anchorRange == null ) {
			oldCol = 0;
		} else{
			oldCol = anchorRange.getStartColumn();
		}

		SpreadsheetBook xwb = ranging.getBook();

		// The book's reset flag is turned off for the whole update and restored in finally,
		// including on the early false return.
		boolean recovering = xwb.getResetFlag();
		xwb.resetFlag(false);
		try {
			oldDataRange = dataRange;
			oldTotalRange = totalRange;
			oldBlockMap = cellValues2;
			oldModel = dataModel;
			sheet = this.sheet;

			// During an undo replay no compound edit is made, so compoundEdit stays null and every
			// later edit-taking call gets null.
			if(isUndoPivot == false){
				compoundEdit = new ECompoundEdit();
				compoundEdit.addEdit(new PivotUndo(this, oldModel, sheet,
						oldRow, oldCol));
			}else{
				compoundEdit = null;
			}

			// 创建显示和底层数据
			if(buildLayout(newModel == null ? oldModel : newModel, ranging,
					refRange, newModel == null) == false){
				return false;
			}

			if(newModel != null)
			{
				if(newModel.isCompact() == false && oldModel.isCompact())
				{
					NameFunction.setPrintTitles(ranging.getBook(), ranging, new String[] { "", "" });
				}
			}
			// cellValues2[0][1] is the negative row offset of the first field, so recalculation
			// starts above the anchor. For example, an offset of -3 with anchor row 10 starts it
			// at row 7. buildPositionMap never returns an empty array, only null.
			int row1 = cellValues2 == null ? 0 : cellValues2[0][1];
			int col1 = cellValues2 == null ? 0 : cellValues2[0][2];
			
			// anchorRange must be set by buildLayout by now; it is used unguarded from here on.
			int row2 = anchorRange.getStartRow();
			int col2 = anchorRange.getStartColumn();

			if(refRange == null){
				refRange = anchorRange;
			}
			
			if(isUndoPivot == false){
				// 记录新建的数据透视表
				compoundEdit.addEdit(fillRange(ranging, refRange.getStartRow(),refRange.getStartColumn(), 
						dataRange, totalRange, cellValues2));
				// 记录合并的单元格
				compoundEdit.addEdit(new UndoEdit.MergeEdit(ranging));
				// 记录旧的数据透视表
				compoundEdit.addEdit(fillRange(sheet,oldRow,oldCol, 
						oldDataRange,oldTotalRange,oldBlockMap ));
			}else{
				// 创建显示
				fillRangeInternal(ranging, refRange.getStartRow(),refRange.getStartColumn(), 
						dataRange, totalRange,cellValues2, refreshOnlyFlag);
				// 记录旧的数据透视
				fillRangeInternal(sheet,oldRow,oldCol, 
						oldDataRange,oldTotalRange,oldBlockMap, refreshOnlyFlag);
			}

			// Moving to another book duplicates the grouped cache into that book; moving to
			// another sheet of the same book releases the old sheet. Both reset flags.
			if(ranging.getBook() != sheet.getBook()){ // 新建的位置与之前的位置不同
				newModel.setGroupedData(dataModel2 = dataModel2.duplicate(sheet.getBook()));
				flags = 0;
			}else if(ranging != sheet){ // 同一个workbook，不同的sheet
				disposeDoors(sheet);
				flags = 0;
			}

			// The pivot function is fetched from the book only once, then kept.
			if ( pivotFunction == null )
				pivotFunction = (PivotFunction)ranging.getBook().getFunction(14);
			pivotFunction.attachTo(this);

			if(ViewSessionManager.createView() != null)
				ViewSessionManager.attachWithFlag(this, MainApp.getInstance().getActiveTable(), true);

			refreshPivot(ranging, indexMap);

			applyNumberFormat(ranging);

			// recalculate data pivot table range;
			if ( !refreshOnlyFlag ) {
				Recalculator.onRangeChanged(xwb, ranging, row1 + row2, col1
						+ col2, dataRange.getEndRow() + row2, dataRange
						.getEndColumn()
						+ col2);
			}

			if(dataModel.isAutoFit()){
				adjustColumnWidths(ranging, compoundEdit);
			}

			// 活动单元格位置
			if ( ranging == xwb.getSheet()
					&& !PivotTableUtils.isActiveInPivot(this, ranging.getActiveRow(), ranging.getActiveColumn()) ) {
				Vector<BasicRange> selVector = new Vector<BasicRange>();
				selVector.add(new BasicRange(row2, col2, row2, col2));
				ranging.setSelectVector(selVector, row2, col2, true);
			}

			if ( sheet == ranging && oldModel != newModel ) {
				if ( dataModel.getItemList() != null )
					oldModel.bindSheet(sheet);
				else
					oldModel.unbindSheet(sheet);
			}

			// 自动更新线程
			boolean autoRefresh = dataModel2.getImportData() == null ? false : dataModel2.getImportData().isAutoRefresh();
			if(autoRefresh){
				int second = dataModel2.getImportData().getRefreshInterval();
				if(updateThread == null){
					(updateThread = new PivotAutoRefresher(this)).setIntervalMinutes(second);
					updateThread.start();
				}else{
					updateThread.setIntervalMinutes(second);
				}
			}else{
				if(updateThread != null){
					updateThread.cancel();
					updateThread.interrupt();
					updateThread = null;
				}
			}

			// The edit is recorded only for a user change, not while the book recovers or an undo
			// replays.
			if(!xwb.isRecovering() && isUndoPivot == false){
				StringBuffer buffer = new StringBuffer();
				buffer.append((char)refRange.getStartRow()).append((char)refRange.getStartColumn())
					.append((char)(flags >>> 16)).append((char)flags);
				Vector<Integer> v = new Vector<Integer>();
				v.add(ranging.getID());
				compoundEdit.end();
				UndoHelper.recordEdit(compoundEdit, xwb, "数据透视表");
			}
			
			SheetView sheetView = MainApp.getInstance().getActiveTable();
			if(sheetView != null)
				eventListener.refreshTable(sheetView);
		}finally {
			xwb.resetFlag(recovering);
		}
		return true;
	}

	@Override
	public int getCount() {
		return flags;
	}
}
