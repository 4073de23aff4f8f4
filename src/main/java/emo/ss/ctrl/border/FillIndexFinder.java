/*
 * Decides whether every cell in a worksheet's selection shares the fill index of the selection's
 * first cell. findFillIndex walks each range row by row, reads view attributes through the
 * worksheet and stops at the first mismatch found by sameFillIndex.
 */
package emo.ss.ctrl.border;

import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;

import java.util.Vector;

public class FillIndexFinder {
	
	/**
	 * The view argument is not kept.
	 */
	public FillIndexFinder(SheetView view) {
		
	}
	
	/**
	 * 检查前景填充色是否相等，任一属性为 null 时视为不相等
	 */
	private boolean sameFillIndex(DCellAttr attr1, DCellAttr attr2) {
		if (attr1 == null || attr2 == null || attr1.fillIndex != attr2.fillIndex) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 返回选区的填充色索引：
	 * 1、如果各个格子的填充色相同，返回第一个格子的前景色索引；<br>
	 * 2、如果返回 Integer.MAX_VALUE，说明没有取得基准格子的属性。<br>
	 * 3、如果返回 -1，说明 celler 为 null 或指定选区中的各个格子前景色不相同。
	 */
	public int findFillIndex(Worksheet celler) {
		if (celler == null)
			return -1;
		Vector<BasicRange> selectedVector = celler.getSelectVector();
		int maxRow = celler.getMaxDataRow();
		DCellAttr attr = null;
		for (int i = 0, size = selectedVector.size(); i < size; i++) {
			BasicRange range = selectedVector.get(i);
			// 当前区域的起始、结束行列值
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int startColumn = range.getStartColumn();
			int endColumn = range.getEndColumn();
			// 各列的列属性索引
			int [] ats = null;
			// 从末列向前读取，遇到第一个有效索引时分配数组
			for (int i1 = endColumn; i1 >= startColumn; i1--) {
				// Example: columns 2 to 5, where column 4 is the last with an index of 1 or more,
				// give ats = new int[5]; columns 4 down to 2 are stored and column 5 is not.
				int index = celler.getAttrIndex(-1, i1);
				if (index >= 1 && ats == null) {
					ats = new int[i1 + 1];
				}
				if (ats != null) {
					ats[i1] = index;
				}
			}
			// 结束行不超过最大数据行
			if (endRow > maxRow) {
				// Clamping to getMaxDataRow keeps the row loop off rows below the data.
				endRow = maxRow;
			}
			// 以第一个格子的属性作为基准
			if (attr == null) {
				attr = celler.getViewAttribute(startRow, startColumn);
			}
			// 选择列的处理
			if (endRow < startRow && ats != null) {
				// A whole-column selection past the data leaves endRow below startRow; with column
				// attributes only startRow is checked, and without them this range adds no rows.
				endRow = startRow;
			}
			// 逐行遍历 [startRow, endRow]
			for (int r = startRow; r <= endRow; r++) {
				// 该行最后一个单元格的列号
				int elementCount = celler.getRowEnd(r) - 1;
				// 1. 进行短行处理
				if (elementCount < startColumn || elementCount < endColumn) {
					// A row that ends before endColumn is first checked at endColumn.
					if (!sameFillIndex(attr, celler.getViewAttribute(r, endColumn))) {
						return -1;
					} 
					if (ats == null && elementCount < startColumn) {
						// 没有列属性且选区内无已有单元格时，短行只需比较末列
						continue;
					} 
					// With column attributes the scan is stretched to the last attributed column,
					// so ats.length 5 runs it to column 4 before the cap at endColumn below.
					if (ats != null && elementCount < ats.length) {
						elementCount = ats.length - 1;
					}
				}
				// 2. 正常遍历行内单元格
				if (elementCount > endColumn) {
					elementCount = endColumn;
				}
				for (int c = startColumn; c <= elementCount; c++) {
					if (!sameFillIndex(attr, celler.getViewAttribute(r, c))) {
						return -1;
					}
				}
			}
		}
		// attr comes only from the first range's first cell; an empty selection, or a null lookup
		// with no cell compared, gives Integer.MAX_VALUE.
		return attr != null ? attr.fillIndex : Integer.MAX_VALUE;
	}

}
