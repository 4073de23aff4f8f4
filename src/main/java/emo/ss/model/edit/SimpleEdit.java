/*
 * Undo record for a fill over one block of consecutive lines. zones[0][0] is the first fixed line,
 * the zone count gives the number of lines, and zones[0][1] and zones[0][2] give the span along
 * the fill. The constructor saves the smallest rectangle that holds every non-empty target cell,
 * measured by getEnd. Undo writes that rectangle back and nulls the rest of the target, and redo
 * reloads the sheet and calls fillCells.
 */
package emo.ss.model.edit;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

/**
 * 填充时保存单元格的编辑
 */
public class SimpleEdit extends EAbstractUndoableEdit {

	private FillOperation fill;
	private CellModel[] data;
	private int[][] zones;
	private int dataHeight, dataWidth;
	private int id;

	SimpleEdit(FillOperation fill, int[][] zones) {
		this.fill = fill;
		this.zones = zones;
		id = fill.sheetIndex;
		saveOrLoad(null, fill.sheet, zones);
	}
	
	// 返回 (行数 << 12) + 列数，区域内没有非空单元格时返回 0
	static int getEnd(Worksheet sheet, int fixStart, int start, int fixEnd, int end) {
		// Scans rows bottom-up and columns right to left; the first non-empty cell fixes the
		// height, e.g. start 0 with the first hit at row 4 gives height 5.
		for (int row = end; row >= start; row--) {
			for (int col = fixEnd; col >= fixStart; col--) {
				if (sheet.getCell(row, col) != null) {
					// A hit in fixEnd already has the widest possible width, so the search of the
					// rows above is needed only otherwise, and it stops early once it reaches
					// fixEnd.
					if (col != fixEnd) {
						// 上面各行中更宽的单元格会扩大列数
						next_row: for (int row2 = row - 1; row2 >= start; row2--) {
							for (int b2 = fixEnd; b2 > col; b2--) {
								if (sheet.getCell(row2, b2) == null) {
									continue;
								}
								col = b2;
								if (b2 == fixEnd) {
									break next_row;
								}
								break;
							}
						}
					}
					// e.g. start 2, hit row 4, fixStart 1 and col 3 give (3 << 12) + 3; the width
					// has to stay below 4096 to fit in the low 12 bits.
					return (row - start + 1 << 12) + col - fixStart + 1;
				}
			}
		}
		return 0;
	}
	
	@Override
	public void clear() {
		fill.reset();
		fill = null;
		data = null;
		zones = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		FillOperation fill = this.fill;
		fill.sheet = DoorsRegistry.findBook(fill.bookName).getBook().getSheet(id);
		
		fill.fillCells(zones, false, id);
		
		return true;
	}
	
	void saveOrLoad(String sheetName, Worksheet sheet, int[][] zones) {
		int startRow = zones[0][0];
		// fixEnd is the last fixed line, because the zones are taken as consecutive lines starting
		// from zones[0][0].
		int fixEnd = startRow + zones.length - 1;
		int row = zones[0][1];
		int end = zones[0][2];
		// Skips the single source cell: the last one in a reverse fill, the first one otherwise.
		if (fill.reverse) {
			end--;
		} else {
			row++;
		}
		// For a horizontal fill the roles swap, so row/end index rows and startRow/fixEnd index
		// columns.
		if (!fill.vertical) {
			int t;
			t = end;
			end = fixEnd;
			fixEnd = t;
			t = row;
			row = startRow;
			startRow = t;
		}
		int p = 0;
		if (sheetName == null) {
			int end1 = getEnd(sheet, startRow, row, fixEnd, end);
			int dh = dataHeight = end1 >> 12;
			int dw = dataWidth = end1 & 4095;
			int dl = dh * dw;
			if (dl == 0) {
				return;
			}
			data = new CellModel[dl];
			while (dh-- > 0) {
				for (int col = startRow, c = dw; c-- > 0; col++) {
					data[p++] = sheet.getCell(row, col);
				}
				row++;
			}
			return;
		}
		// dh and dw count down the saved height and width, and cells outside them are cleared with
		// null; after an empty save both are 0, so data is never read.
		int dh = dataHeight;
		while (end >= row) {
			int dw = dataWidth;
			int c = fixEnd - startRow + 1;
			for (int col = startRow; c-- > 0; col++) {
				CellModel local;
				if (dh > 0 && dw > 0) {
					local = data[p++];
				} else {
					local = null;
				}
				sheet.setCell(row, col, local, 1026);
				dw--;
			}
			row++;
			dh--;
		}
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		
		String book = fill.bookName;
		
		saveOrLoad(book, DoorsRegistry.findBook(book).getBook().getSheet(id), zones);
		
		return true;
	}
}
