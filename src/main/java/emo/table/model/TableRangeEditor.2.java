package emo.table.model;

import app.table.model.Table;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.WPDocument;

/**
 * 表格范围编辑工具类 - 用于清除表格范围内容、删除行列范围等操作
 */
public class TableRangeEditor {

	/**
	 * 删除范围中的內容
	 */
	public static void clearRangeContent(Table table) {
		Document2 doc = table.getDocument();
		markSheetsModified(doc);
		long startOffset = table.getStartOffset();
		long endOffset = table.getEndOffset();
		
		if(doc.getUndoFlag()) {
			// 添加对该操作的撤销
			doc.fireUndoableEditUpdate(new TableOpUndo(table, 11));
		}
		
		DocumentEvent docEvent = ((WPDocument)doc).createSpecialEvent(doc, startOffset, endOffset - startOffset, 2097152, 0);
		// An event with length below 1 gets offset 1.
		if(docEvent.getLength() < 1) {
			docEvent.setOffset(1);
		}
		docEvent.setTableRange(new TableChangeEvent(table, table, -1, null, null, 4194304));
		
		((WPDocument)doc).fireChangedUpdate(docEvent);
	}
	
	/**
	 * 每段选区对应一项：[行索引，起始单元格索引，结束单元格索引]
	 */
	private static int[][] buildIndexTable(Document2 doc, Table table, long[] cellAry){
		// cellAry holds start/end offset pairs; an odd trailing element is ignored.
		int[][] indexAry = new int[cellAry.length / 2][3];
		for (int i = 0; i < cellAry.length / 2; i++) {
			int rowIndex = table.getElemIndex(doc, cellAry[i * 2]);
			TableElement tlo = table.getRow(rowIndex);
			int cellCount = tlo.getChildrenCount();
			int star = tlo.getElemIndex(doc, cellAry[i * 2]);
			// A pair is treated as half-open: when its end is past its start, the last cell is
			// taken at end - 1, so an end that lands on the next cell's start is not counted. An
			// empty or reversed pair falls back to the single cell at the start offset.
			int end = tlo.getElemIndex(doc, cellAry[i * 2 + 1] > cellAry[i * 2] ? cellAry[i * 2 + 1] - 1 : cellAry[i * 2]);
			indexAry[i][0] = rowIndex;
			indexAry[i][1] = star;
			// The end index is clamped to the row's last cell. If the start is already the last
			// cell, the end is forced to it: with 4 cells and start 3, end becomes 3.
			indexAry[i][2] = star == cellCount - 1 ? cellCount - 1 : Math.min(end, cellCount - 1);
		}
		return indexAry;
	}

	/**
	 * 判断删除单元格操作对选区是否成立
	 *
	 * @param doc 文档对象
	 * @param table 表格对象
	 * @param selectResult 选区范围
	 * @return true表示成立，false表示不成立
	 */
	private static boolean checkRangeConflict(Document2 doc, Table table, long[] selectResult) {
		int[][][] indexMat = collectCellRanges(doc, table, selectResult);
		int tlRow = 0;
		// A first block that covers the whole table settles the check at once.
		if(isWholeTableRange(table, indexMat[tlRow])) {return true;} 
		int[] markCol = computeSpanColumns(table, indexMat[tlRow]);
		if(!isBlockSelectable(table, indexMat[tlRow], markCol)){
			int[] colAry = getColumnRange(doc, table, selectResult);
			// When the block cannot be selected as is, the check falls back to the column span of
			// the selection.
			if(isWholeTableSelected(doc, table, TableCellUtil.toColumnSelection(colAry[0], colAry[1], table))){
				return true;
			}
			
		} else {
			if(indexMat.length > 1) {
				// 多块区域
				if(isWholeTableRange(table, computeColumnSpans(doc, table, markCol[0], markCol[1]))) {
					return true;
				}
			} 
		}
		return false;
	}

	/**
	 * 移除指定偏移范围内的书签、偏移及双向文本信息
	 *
	 * @param doc   文档对象
	 * @param table 表格对象
	 * @param start 起始偏移
	 * @param end   结束偏移
	 */
	private static void removeRangeOffsets(Document2 doc, Table table, long start, long end) {
		// Bookmarks are removed only when handler 0 exists. Offsets and bidi ranges are always
		// removed.
		if(doc.existHandler(0)){
			((BookmarkHandler)doc.getHandler(0)).remove(start, end);
		}
		doc.removeOffset(start, end, true);
		doc.getBidiStrategy().removeRange(doc, start, end, true);
	}

	/**
	 * 拆分在点击处有合并的单元格
	 *
	 * @param doc   文档对象
	 * @param table 表格对象
	 * @param hitCell 被点击的单元格
	 * @param hitX 点击的X坐标
	 * @return 被拆分的单元格
	 */
	private static app.table.model.TableCell splitMergedCellAt(Document2 doc, Table table, app.table.model.TableCell hitCell, float hitX, DocumentEvent docEvent, DocumentEvent docEvent2) {
		// 如果点击的单元格为空，则返回
		if (hitCell == null){return null; }
		float padding = hitCell.getPadding();
		// 拆分点不小于该值时不拆分
		if(hitX >= padding) {return null; }
		// 拆分点在最左面时不拆分
		if(hitX <= 0) {return null; }

		int sheetID = table.getSheetID();
		BasicRange cellRange = hitCell.getRange();
		int leftProd = cellRange.getStartColumn();
		int leftRow = cellRange.getStartRow();
		int rightRow = cellRange.getEndRow();
		int splitCol = findColumnAtOffset(table, cellRange, hitX);

		// 拆分点所在列左侧各列的宽度之和
		float w = 0;
		for(int i = leftProd; i < splitCol; i++ ) {w += table.getColumnWidthForGrid(i);}
		// w sums the grid widths from the cell's first column up to splitCol. If the click differs
		// from that edge, it falls inside a column, so a new column is inserted.
		if(isFloatDifferent(w, hitX) ) {
			// 拆分点不在网格线上，需要插入新列
			DCellAttr atr = TableUtils.copyCellAttrAt(doc, sheetID, leftRow, leftProd);
			ChartStyle cs = hitCell.getFormat().getBackColor();
			atr.setMerge = true; 
			atr.isMerge = false;
			if(hitCell.getRange().getColumnCount() > 1) {
				atr.hasRightB = true;
				// 设置原本右侧边框的样式
				atr.rbType = cs.shadowType;
				atr.rbColor = cs.textColor;
				atr.rbWidth = cs.textWidth;
			}
			AttributeSet2[] atts = getCellElements(doc, table, (ComposeElement) TableUtils.getCellElement(TableUtils.getSheetByID(doc, sheetID), leftRow, leftProd));
			AttributeSet2 atts_para = atts[0];
			AttributeSet2 atts_cell = atts[1];
			int rowEnd = table.getRowCount();
			float sw1 = getSheetColumnWidth(doc, sheetID, splitCol);
			// Worked example: w 30, hitX 45 and a split column width of 40 give a left part of 15
			// and a right part of 25. Both parts always sum to the old width.
			float sw_left = hitX - w;
			float sw_rigt = sw1 - sw_left;
			// 将拆分列右侧列的数据后移
			shiftColumnCells(doc, table, splitCol, 1, docEvent, docEvent2);
			// 新插入列的列号
			int cellPos = splitCol + 1;
			// 插入表列
			UndoEdit2 ue = insertColumn(doc, sheetID, cellPos);
			if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(ue);}
			// 被拆分的单元格，作为返回值
			app.table.model.TableCell keepTc = null;
			for (int i = leftRow; i <= rightRow; i++) {
				app.table.model.TableCell tc = table.getCellForGrid(i, splitCol);
				// Absent or already selected cells are left untouched.
				if(tc == null || tc.isSelected()) {continue;}
				BasicRange ca = tc.getRange();
				app.table.model.TableCell[] tcs = new app.table.model.TableCell[1];
				BasicRange isra = null;
				// 拆分点处的首行需要处理一些属性
				if(i == leftRow) {
					isra = new BasicRange(ca.getStartRow(), cellPos, ca.getEndRow(), ca.getEndColumn() + 1);
					GridCell outCell = new GridCell(table.getRow(i), isra);
					// 在拆分格右侧的网格中添加对应的属性
					setCellAttr(doc, sheetID, isra.getStartRow(), isra.getStartColumn(), atr);
					tcs[0] = outCell;
					long eni = tc.getEndOffset();
					// 插入新单元格的偏移
					if(doc.getUndoFlag()){ doc.fireUndoableEditUpdate(new CellInsertUndo(doc, eni, 1L, 0));}
					doc.insertOffset(eni, 1L, true);
					
					outCell.setCellValue(createCellElementWithAttrs(TableUtils.getAuxSheetByID(sheetID, doc), doc, eni, atts_para, atts_cell));
					outCell.getFormat().setSpacing(outCell.getWidth());
					recordRangeUndo(doc, sheetID, isra);
					
					outCell.getFormat().setLineColor(cs);
					// 缩短原单元格的范围
					BasicRange sra = new BasicRange(ca.getStartRow(), ca.getStartColumn(), ca.getEndRow(), splitCol);
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));}
					tc.setRange(sra);
					docEvent.setTableRange(deleteCellUndoable(table, tc, docEvent2));
					recordRangeUndo(doc, sheetID, sra);
					// 处理边框线
					setCellAttr(doc, sheetID, sra.getStartRow(), sra.getStartColumn(), atr);
					tc.getFormat().setLineColor(cs);
					// 记录被拆分的单元格
					keepTc = hitCell;
				} else {
					int isCol = 0;
					// 其他行在拆分点处只需要向右移动一个格子即可
					isra = new BasicRange(i, isCol = cellPos, i, ca.getEndColumn() + 1);
					app.table.model.TableCell outCell = new GridCell(table.getRow(i), isra);
					outCell.getFormat().setLeftColor(cs);
					tcs[0] = outCell;
					BasicRange sra = new BasicRange(i, ca.getStartColumn(), i, splitCol); 
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));}
					tc.setRange(sra);
					docEvent.setTableRange(deleteCellUndoable(table, tc, docEvent2));
					tc.getFormat().setLeftColor(cs);
					cellPos = isCol;
				}
				TableElement row = table.getRow(i);
				row.replace(doc, tc.getIndex() + 1, 0, tcs, docEvent, docEvent2);
			}
			
			// 拆分点上方的行
			for (int i = 0; i < leftRow; i++) {
				app.table.model.TableCell ts = table.getCellForGrid(i, splitCol);
				if(ts == null || ts.isSelected()) {continue;}
				BasicRange sra = ts.getRange();
				BasicRange sra1 = new BasicRange(sra.getStartRow(), sra.getStartColumn(), sra.getEndRow(), sra.getEndColumn() + 1);
				// A cell whose widened right edge reaches the new column takes a left colour from
				// its own back colour.
				if(sra1.getEndColumn() == cellPos ) {
					// 单元格右边界正好到新列
					cs = ts.getFormat().getBackColor();
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(sra1);
					ts.getFormat().setLeftColor(cs);

				} else {
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(sra1);
				}
				recordRangeUndo(doc, sheetID, sra1);
			}
			// 拆分点下方的行
			for (int i = rightRow + 1; i < rowEnd; i++) {
				app.table.model.TableCell ts = table.getCellForGrid(i, splitCol);
				if(ts == null || ts.isSelected()) {continue;}
				BasicRange sra = ts.getRange();
				BasicRange sra1 = new BasicRange(sra.getStartRow(), sra.getStartColumn(), sra.getEndRow(), sra.getEndColumn() + 1);
				if(sra1.getEndColumn() == cellPos ) {
					// 单元格右边界正好到新列
					cs = ts.getFormat().getBackColor();
					if(doc.getUndoFlag()){ doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(sra1);
					ts.getFormat().setLeftColor(cs);
				} else {
					if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new ElementEdit(table, ts.getParent().getIndex(), ts.getIndex(), ts.getRange().clone(), 1));}
					ts.setRange(sra1);
				}
				recordRangeUndo(doc, sheetID, sra1);
			}
			
			// The undo entry for the old and new end column is fired before endCol grows by one
			// for the inserted column.
			if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));}
			table.setEndCol(table.getEndCol() + 1);
			
			// 设置拆分后左右两列的宽度
			table.setColumnWidthForGrid(splitCol, sw_left);
			table.setColumnWidthForGrid(splitCol + 1, sw_rigt);
			return keepTc;
		}
		// 拆分点落在已有网格线上，只拆分合并的单元格
		BasicRange ra = hitCell.getRange();
		int sco = ra.getColumnCount();
		int scs = ra.getStartColumn();
		int sce = ra.getEndColumn();
		// splitCol equal to the start column is the cell's left edge, so only a strictly inner
		// boundary of a multi-column cell is split.
		if (sco > 1 && splitCol > scs && splitCol <= sce) { return splitMergedRange(doc, table, hitCell, splitCol, docEvent, docEvent2); }

		return null;
	}

	private static boolean containsCell(int[][][] ranges, int row, int col) {
		if (ranges == null) {return false;}
		int len = ranges.length;
		for (int i = 0; i < len; i++) {
			int len2 = ranges[i].length;
			if (row >= ranges[i][0][0] && row <= ranges[i][len2 - 1][0]) {
				// Each block holds one entry per consecutive row from its first row, so row minus
				// that first row picks the entry. For example, rows 3..5 with row 4 gives entry 1.
				if (col >= ranges[i][row - ranges[i][0][0]][1] && col <= ranges[i][row - ranges[i][0][0]][2]) { return true; }
			}
		}
		return false;
	}

	/**
	 * 对给出的单元格范围内的公式进行调整
	 *
	 * @param doc    文档对象
	 * @param table  表格对象
	 * @param startRow 起始行
	 * @param endRow   结束行
	 * @param startCol 起始列
	 * @param endCol   结束列
	 */
	private static void adjustFormulasForRange(Document2 doc, Table table, int startRow, int endRow, int startCol, int endCol) {
		if (!canMerge()) { return; }
		// An empty or inverted range is skipped without firing undo.
		if (endRow < startRow || endCol < startCol) { return; }
		UndoEdit2 ue = TableUtils.getWorkBook(doc).adjustFTFormula(TableUtils.getSheetByID(doc, table.getSheetID()), startRow, startCol, endRow, endCol, true, true, false);
		if(doc.getUndoFlag()){doc.fireUndoableEditUpdate(ue);}
	}

	// --------------------------------------------------------- 通用工具方法

	private static int[] incrementCounts(int[] counts, int depth, int parts) {
		// Adds depth increments round-robin across the first parts counters, in place. Each full
		// round raises all of them by one and the remainder goes to the leading ones. For example,
		// depth 7 and parts 3 on zeros gives [3,2,2]. parts must be positive and no larger than
		// counts.length.
		if (depth / parts > 0) {
			for (int i = 0; i < parts; i++) {counts[i]++;}
			return incrementCounts(counts, depth - parts, parts);
		} else {
			for (int i = 0; i < depth; i++) {counts[i]++;}
			return counts;
		}
	}

	/**
	 * 检查选区对指定操作类型是否可执行
	 *
	 * @param doc  文档对象
	 * @param table  表格对象
	 * @param selectResult 选区范围
	 * @param state  操作类型：0 / 1 / 2
	 * @return true表示可执行，false表示不可执行
	 */
	public static boolean checkOperation(Document2 doc, Table table, long[] selectResult, int state) {
		// Any state other than 0, 1 or 2 yields false.
		switch (state) {
			case 0:
				if (isWholeTableSelected(doc, table, selectResult)) {return true;}
				break;
			case 1:
				if (checkRangeConflict(doc, table, selectResult)) {return true;}
				break;
			case 2:
				if (isWholeRowSelected(doc, table, selectResult)) {return true;}
				break;

			default:
		}
		return false;
	}

	/**
	 * 将两行之间（含两端）所有单元格组成范围后交给 deleteRowRanges 处理
	 */
	public static void markRowsInRange(Document2 doc, Table table, TableRow startRow, TableRow endRow) {
		int startRowIndex = startRow.getIndex();
		int endRowIndex = endRow.getIndex();
		// One entry per row, both ends included, each spanning cell 0 to the last cell. endRow
		// must not precede startRow, or the array size is negative.
		int[][] indexs = new int[(endRowIndex - startRowIndex + 1)][3];
		for (int i = startRowIndex; i <= endRowIndex; i++) {
			indexs[i - startRowIndex][0] = i;
			indexs[i - startRowIndex][1] = 0;
			indexs[i - startRowIndex][2] = table.getRow(i).getChildrenCount() - 1;
		}
		deleteRowRanges(doc, table, indexs);
	}

}
