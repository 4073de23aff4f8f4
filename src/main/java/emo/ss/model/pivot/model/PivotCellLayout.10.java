package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntVector;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.spreadsheet.ExtendedCell;
import java.util.Vector;

public class PivotCellLayout implements AttributedObject, SheetObjects
{
	public static Vector<Object> buffer = new Vector<Object>();
	private int[][] cellValues2;
	private PivotAxis pivotTable;
	private BasicRange headerRange;
	private BasicRange bodyRange;
	private BasicRange dataRange;
	private int[][] indexMap;
	private int currentIndex;

	public int flags;

	private int activeLevel = -1;// -1代表不锁定
	private PivotDataModel dataModel;
	private BasicRange anchorRange;

	// 按类型设置标题单元格及其右侧区域的格式
	private void drawHeaderCell(Worksheet sheet, int type, int row, int col, int row_count, boolean merged, Vector<BasicRange> merge_vector) {
		DCellAttr attr = new DCellAttr();
		attr.hasBottomB = true;
		attr.hasLeftB = true;
		attr.hasTopB = true;
		attr.tbType = 0;
		attr.bbType = 0;
		attr.lbType = 0;
		attr.tbWidth = 0.25f;
		attr.bbWidth = 0.25f;
		attr.lbWidth = 0.25f;
		attr.setBold(type != -1);

		switch (type) {
		case 10:
			attr.setBackground(sheet.getBook(), Color.WHITE);
			break;
		case 11:
			attr.hasFGround = true;
			attr.fontColor = emo.commonkit.ColorUtil.TEXT_COLOR;
			attr.hasTopB = false;
			attr.tbType = -1;
			attr.tbWidth = 0;
			attr.bbWidth = 2f;
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 12:
			attr.tbWidth = 1.5f;
			attr.bbWidth = 1.5f;
			break;
		case 13:
			attr.bbWidth = 2f;
			attr.setBackground(sheet.getBook(), emo.commonkit.ColorUtil.rgb(255, 255, 204));
			break;
		case 14:
			attr.tbWidth = 2f;
			break;
		case 15:
			attr.hasSize = true;
			attr.size = 14f;
			attr.tbColor = emo.commonkit.ColorUtil.BORDER_COLOR;
			attr.bbColor = emo.commonkit.ColorUtil.BORDER_COLOR;
			attr.tbWidth = 2f;
			break;
		case 16:
			attr.tbWidth = 1.5f;
			attr.bbWidth = 1.5f;
			attr.lbWidth = 1.5f;
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 17:
			attr.hasSize = true;
			attr.size = 14f;
			attr.tbWidth = 2f;
			break;
		case 18:
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 19:
			attr.hasFGround = true;
			attr.fontColor = Color.YELLOW;
			attr.setBackground(sheet.getBook(), Color.BLACK);
			break;
		case 21:
			attr.clear();
			break;
		default: {
			break;
		}
		} //end switch(type)
		// The unmodified style is cloned first, so the area right of the header does not pick up
		// the merge, alignment or right-border changes made below.
		DCellAttr lbAttr = (DCellAttr) attr.clone();
		int startCol = col + headerRange.c0();
		int startRow = row + headerRange.r1();
		int colCount = headerRange.getColumnCount();
		// Merging applies only when the header spans more than one column.
		if (merged && colCount - 1 > 0) {
			attr.setMerge(true);
			attr.hasHorAlign = true;
			attr.horAlign = 2;
			setCellAttr(sheet, startRow, startCol, startRow + row_count - 1,
					startCol + colCount - 1, attr);
			for (int i = 0; i < row_count; i++) {
				merge_vector.addElement(new BasicRange(startRow + i, startCol, startRow + i,
						startCol + colCount - 1));
			}
			startCol += colCount - 1;
		} else {
			// The first column keeps its left border. Middle columns get a white left border or
			// none, depending on type. For example, col 0, c0 1 and three columns give first
			// column 1, middle 2 and last 3.
			if (colCount > 1) {
				int rows = startRow + row_count - 1;
				setCellAttr(sheet, startRow, startCol, rows, startCol, attr);
				if (type == -1 || type == 10 || type == 12
						|| type == 14 || type == 15) {
					attr.lbColor = Color.WHITE;
				} else {
					attr.hasLeftB = false;
					attr.lbType = -1;
					attr.lbWidth = 0;
					attr.setBold(false);
				}
				startCol++;
				setCellAttr(sheet, startRow, startCol, rows, startCol + (colCount - 2), attr);
				startCol += (colCount - 2);
			}

			if (type != 11) {
				attr.hasRightB = true;
				attr.rbType = 0;
				attr.rbWidth = 1f;
				if (type == 14 || type == 12) {
					attr.rbWidth = 2f;
				} else if (type == 16 || type == 18) {
					attr.rbWidth = 1.5f;
				} else if (type == -1) {
					attr.rbWidth = 0.25f;
				}
			}

			startCol++;
			// The last column alone gets the right border, whose width depends on type.
			setCellAttr(sheet, startRow, startCol - 1, startRow + row_count - 1, startCol - 1, attr);
		}
		int columnCount = bodyRange.getColumnCount();
		lbAttr.hasLeftB = false;
		lbAttr.lbType = -1;
		lbAttr.lbWidth = 0;
		// With no data items, the area to the right also loses its top border.
		if (dataModel.getDataLayout().getCount() < 1) {
			lbAttr.hasTopB = false;
			lbAttr.tbType = -1;
			lbAttr.tbWidth = 0;
		}
		if (columnCount > 0)
			setCellAttr(sheet, startRow, startCol, startRow + row_count - 1, col
					+ headerRange.c1() + columnCount, lbAttr);
	}


	private void layoutItem(Worksheet sheet, int type) {
		int col = anchorRange.getStartColumn();
		int row = anchorRange.getStartRow();

		Vector<BasicRange> merge_vector = sheet.getMergeVector();
		boolean merged = dataModel.isMergeLabels();

		// A new list is started when merging is on but the sheet has none yet.
		if (merged && merge_vector == null)
			merge_vector = new Vector<BasicRange>();

		// 画四边
		drawBorders(sheet, type, row, col);

		int[] sts = drawPivotLayout(sheet, type, row, col, merged, merge_vector);

		this.applyPivotStyle(sheet, type, row, col, merged, merge_vector);

		// The header height is one row per data item, or 0 when there is no column header.
		int bottom_width = pivotTable.hasDataField() ? dataModel.getDataItems().size() : 1;

		if (!dataModel.hasColumnHeader()) {
			bottom_width = 0;
		}

		applyStyleIndexes(sheet, type, row, col, sts);

		boolean normalTotal = this.drawPivotCells(sheet, type, row, col, bottom_width, merged,
				merge_vector);

		// The header is drawn bottom_width - 1 rows above the anchor. For example, three data
		// items start it two rows up.
		int newRow = row - (bottom_width - 1);

		if (dataModel.hasColumnHeader() && pivotTable.getPivotCell() != null) {
			drawHeaderCell(sheet, type, newRow, col, bottom_width, normalTotal, merge_vector);
		} else {
			DCellAttr attr = new DCellAttr();
			attr.hasBottomB = true;
			attr.bbType = 0;
			attr.bbWidth = 0.25f;
			setCellAttr(sheet, anchorRange.getStartRow() + dataRange.r1(), col, anchorRange.getStartRow()
					+ dataRange.r1(), col + dataRange.c1(), attr);
		}
		// 设置标题合并单元格

		if (merge_vector != null && merge_vector.size() > 0) {
			// The loop runs backwards so removals do not shift entries not yet visited.
			// Single-cell merges are dropped.
			for (int k = merge_vector.size() - 1; k >= 0; k--) {
				BasicRange br = merge_vector.get(k);
				if (br.getRowCount() == 1 && br.getColumnCount() == 1) {
					merge_vector.remove(k);
				}
			}
			sheet.setMergeVector(merge_vector);
		}

	}

	private void adjustSelectionForMerge(Worksheet sheet) {
		Vector<BasicRange> mergeVector = sheet.getMergeVector();
		if (mergeVector == null || mergeVector.size() == 0)
			return;
		Vector<BasicRange> selectVector = sheet.getSelectVector();
		emo.ss.kit.SheetLayoutUtil.mergeOverlappingRanges(mergeVector, selectVector);
		sheet.setSelectVector(selectVector);
	}

	/**
	 * 对每个数据项收集一次结果。
	 * 
	 * @param type 布局类型
	 */
	private Vector<Object> collectRowResults(PivotAxis pivotTab, int type, int column) {
		Vector<Object> values = new Vector<Object>();
		int rows = dataModel.getDataLayout().getCount();
		// currentIndex is overwritten for each data item and restored afterwards, so the caller's
		// value survives the loop.
		int currentIndex = this.currentIndex;
		for (int i = 0; i < rows; i++) {
			this.currentIndex = i;
			// buffer is static and shared, so it is emptied before each item is collected.
			buffer.removeAllElements();
			LineItem lt = (LineItem) dataModel.getDataItems().get(this.currentIndex);
			int index = lt.getIndex();

			int sum = 0;
			// An activeLevel of -1 means no level is locked, so each item uses its own depth from
			// the data layout.
			if (this.activeLevel == -1) {
				sum = dataModel.getDataLayout().getDepth(this.currentIndex);
			} else {
				sum = activeLevel;
			}

			values.add(collectValues(indexMap, type, column, index, sum, false, buffer));
		}
		this.currentIndex = currentIndex;
		return values;
	}

	/**
	 * 根据类型绘制边框
	 * 
	 * @param type
	 * @param row
	 * @param column
	 */
	private void drawBorders(Worksheet worksheet, int type, int row, int column) {
		// Only types -1 through 20 get borders.
		if (type < -1 || type > 20)
			return;
		if (headerRange.r0() < 1 || bodyRange.c0() < 1)
			return;
		DCellAttr barr = new DCellAttr();
		// This is true only when headerRange.r0() is greater than 1, meaning there are rows
		// between the anchor row and the header.
		if (row + 1 < headerRange.r0() + row) {
			if (type == 15 || type == 12 || type == -1) {
				barr.hasLeftB = true;
				barr.lbType = 0;
				barr.lbWidth = 0.25f;
				if (type == 15)
					barr.lbColor = Color.GRAY;
			}
			setCellAttr(worksheet, row + 1, column, headerRange.r0() + row - 1, column, barr);
			barr.clear();
		}
		if (type == 15 || type == -1) {
			barr.hasTopB = true;
			barr.tbType = 0;
			barr.tbWidth = 0.25f;
		}
		if (type == 15) {
			barr.tbColor = Color.GRAY;
		}

		setCellAttr(worksheet, row, column + 1, row, column + bodyRange.c0() - 1, barr);

		if (row + 1 < headerRange.r0() + row) {
			barr.clear();
			setCellAttr(worksheet, row + 1, column + 1, headerRange.r0() + row - 1, column
					+ headerRange.getColumnCount(), barr);
		}

		// Types 19 and 17 leave the corner cell unstyled.
		if (type == 19 || type == 17) {
			return;
		}

		barr.clear();
		if (type == 15 || type == -1) {
			barr.hasRightB = true;
			barr.hasTopB = true;
			barr.hasLeftB = true;
			barr.rbType = 0;
			barr.tbType = 0;
			barr.lbType = 0;
			barr.rbWidth = 0.25f;
			barr.tbWidth = 0.25f;
			barr.lbWidth = 0.25f;
			if (type == 15)
				barr.lbColor = Color.GRAY;
		} else {
			barr.setBold(true);
			if (type == 12) {
				barr.hasLeftB = true;
				barr.lbType = 0;
				barr.lbWidth = 0.25f;
			}
		}
		setSingleCellAttr(worksheet, row, column, barr);
	}

	// 计算得到的分组属性的值
	private void resolveIndexes(IntVector indexes, IntVector indexes2) {
		int count = indexes.size();
		Vector<FieldDescriptor> rowLabels = dataModel.getRowFields();
		Vector<FieldDescriptor> columnLabels = dataModel.getColumnFields();
		Vector<LineItem> pageItems = dataModel.getPageItems();

		// Entries are walked from last to first. Positions past all three lists are left
		// unchanged.
		while (count-- > 0) {
			int i = indexes.get(count);

			if (i < rowLabels.size()) {
				LineItem LT = (LineItem) rowLabels.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				indexes2.set(count, lCells[indexes2.get(count)].getValueIndex());
				continue;
			}

			i -= rowLabels.size();
			if (i < columnLabels.size()) {
				LineItem LT = (LineItem) columnLabels.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				indexes2.set(count, lCells[indexes2.get(count)].getValueIndex());
				continue;
			}

			i -= columnLabels.size();

			if (i < pageItems.size()) {
				LineItem LT = pageItems.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				// Page items ignore indexes2 and take the value from their sort column.
				int sortCol = LT.getSortColumn();
				LineCell lineCell = lCells[sortCol];
				indexes2.set(count, lineCell.getValueIndex());
			}

		}

	}

	// 当没有数据的时候，创建默认的范围。
	private void initDefaultRange(BasicRange bodyRange) {
		if (dataModel.getPageItems().size() == 0) {
			int[][] cellValues = cellValues2;
			int rowlen;
			if (cellValues != null && cellValues.length > 0) {
				rowlen = cellValues.length;
			}

			bodyRange.setStartColumn(0);
			bodyRange.setStartRow(-2);
			bodyRange.setEndRow(-2);
			int endcolumn = 6;
			BasicRange dataRange2 = this.bodyRange;
			if (dataRange2 != null) {
				endcolumn = dataRange2.getEndColumn();
			}
			bodyRange.setEndColumn(endcolumn);
		}
	}

	/** * 计算两个range相减的结果。每个点都要判断一下 */
	public static Vector<BasicRange> subtractRange(BasicRange br, BasicRange intersect) {
		if (intersect.contains(br)) {
			return null;
		}
		int br0 = br.getStartRow();
		int bc0 = br.getStartColumn();
		int br1 = br.getEndRow();
		int bc1 = br.getEndColumn();
		Vector<BasicRange> results = new Vector<BasicRange>();
		if (!intersect.overlap(br0, bc0, br1, bc1)) {
			results.add(br);
			return results;
		}

		// 两个中间交叉范围。
		int in0 = Math.max(br0, intersect.getStartRow());
		int ic0 = Math.max(bc0, intersect.getStartColumn());
		int in1 = Math.min(br1, intersect.getEndRow());
		int ic1 = Math.min(bc1, intersect.getEndColumn());

		// in0..in1 and ic0..ic1 are the overlap clipped to br. For example, br rows 0..9 by
		// columns 0..9 and intersect rows 3..5 by columns 2..4 give rows 3..5 and columns 2..4.
		if (bc0 != ic0) {
			results.add(new BasicRange(br0, bc0, br1, ic0 - 1));
			if (br0 != in0) {
				results.add(new BasicRange(br0, ic0, in0 - 1, bc1));
			}

			if (br1 != in1) {
				results.add(new BasicRange(in1 + 1, ic0, br1, bc1));
			}
			bc0 = ic1;
		}

		if (bc1 != ic1) {
			results.add(new BasicRange(br0, ic1 + 1, br1, bc1));
			if (br0 != in0) {
				BasicRange temp = new BasicRange(br0, bc0, in0 - 1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}

			if (br1 != in1) {
				BasicRange temp = new BasicRange(in1 + 1, bc0, br1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}
		}
		// This is reached empty only when the overlap spans every column of br, so only the strips
		// above and below it remain.
		if (results.size() == 0) {
			if (br0 != in0) {
				BasicRange temp = new BasicRange(br0, bc0, in0 - 1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}

			if (br1 != in1) {
				BasicRange temp = new BasicRange(in1 + 1, bc0, br1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}
		}
		return results;
	}

	// 递归累加嵌套向量中的数值，遇到非数值对象时直接返回该对象
	private Object sumValues(Vector table, int depth2, int pivotType) {
		if (table == null || table.size() == 0)
			return null;
		int size = table.size();
		double v = 0d;
		boolean f = false;
		if (table.get(0) instanceof Vector) {
			if (depth2 == 1) {
				return sumValues((Vector) table.get(pivotType), depth2 - 1, pivotType);
			} else
				for (int i = 0; i < size; i++) {
					Vector vector = (Vector) table.get(i);
					if (vector == null) {
						continue;
					}
					Object obj = sumValues(vector, depth2 - 1, pivotType);
					if (obj != null) {
						if ((obj instanceof Number)) {
							v += ((Number) obj).doubleValue();
							f = true;
						} else {
							return obj;
						}
					}
				}
		} else {
			for (int i = 0; i < table.size(); i++) {
				Object obj = table.get(i);
				if (obj == null) {
					continue;
				}
				if ((obj instanceof Number)) {
					v += ((Number) obj).doubleValue();
					f = true;
				} else {
					return obj;
				}
			}
		}
		// Any numeric result is returned as a boxed Double, even when the inputs were integers.
		return f ? v : null;
	}

	private void resetCell(Worksheet worksheet, int row, int column) {
		// A preset found under either key is kept under 32716 in a fresh cell. Without one, the
		// cell is removed.
		int preset = worksheet.getExtAttrIndex(row, column, 32709);
		if (!emo.commonkit.SheetUtils.checkFlag(preset)) {
			preset = worksheet.getExtAttrIndex(row, column, 32716);
		}
		Object obj = worksheet.getCellValue(row, column);
		// Pictures are cleared before the cell is replaced.
		if (obj instanceof Picture) {
			((Picture) obj).clear(worksheet.getAuxSheet(), 24,
					worksheet.getAuxSheet().getID());
		}
		if (emo.commonkit.SheetUtils.checkFlag(preset)) {
			ExtendedCell newCell = new ExtendedCell();
			newCell.setExtAttrValue(32716, preset);
			worksheet.setCell(row, column, newCell);
		} else {
			worksheet.setCell(row, column, null);
		}
	}

}
