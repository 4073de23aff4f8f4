/*
 * Undo record for filling a single line from position endData+1 to zone[2] along the fill. The
 * constructor saves the cells of that span, dropping trailing empty ones. Undo writes them back
 * from the start of the span and nulls the rest. Redo restores the single flag, endData and the
 * static merge flag, reloads the sheet and calls fillSingle.
 */
package emo.ss.model.edit;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

/**
 * 单区域填充时保存单元格的撤销、重做操作
 */
public class SingleAutoEdit extends EAbstractUndoableEdit {
	
	private FillOperation fill;
	private CellModel[] data;
	private int[] zone;
	private int id, count;
	private int endData;
	private boolean single, hasMerge;

	SingleAutoEdit(FillOperation fill, int[] zone, int endData) {
		this.fill = fill;
		this.single = fill.single;
		this.hasMerge = FillOperation.intersectsMerge;
		this.id = fill.sheetIndex;
		Worksheet sheet = fill.sheet;
		this.zone = zone;
		this.endData = endData;
		saveOrLoad(null, sheet, zone, endData);
	}

	@Override
	public void clear() {
		fill.reset();
		fill = null;
		data = null;
		zone = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		FillOperation fill = this.fill;
		fill.single = single;
		fill.endData = endData;
		FillOperation.intersectsMerge = hasMerge;
		fill.sheet = DoorsRegistry.findBook(fill.bookName).getBook().getSheet(id);
		
		fill.fillSingle(zone, false, id);
		
		return true;
	}
		
	protected void saveOrLoad(String name, Worksheet sheet, int[] zone, int endData) {
		int row = zone[0];
		// length counts the positions endData+1 through zone[2], e.g. endData 3 and end 9 give 6.
		int y = endData + 1;
		int col = zone[2];
		int length = col - endData;
		boolean fixed = fill.vertical;
		int p = 0;
		int x;
		// When vertical, (row, col) becomes the last cell of the span and (x, y) its first cell,
		// with x as the row; otherwise x stays the fixed row and y walks the columns.
		if (fixed) {
			x = y;
			y = row;
			row = col;
			col = y;
		}else {
			x = row;
		}
		
		int rowStep, colStep;
		// Exactly one of the two steps is 1: rows advance when vertical, and columns otherwise.
		rowStep = fixed ? 1 : 0;
		colStep = rowStep ^ 1;
		if (name == null) {
			// Walks back from the last cell to drop trailing empty cells; count keeps how many
			// cells remain.
			while (length > 0 && sheet.getCell(row, col) == null) {
				length--;
				row -= rowStep;
				col -= colStep;
			}
			count = length;
			if (length <= 0) return;
			data = new CellModel[length];
			// Fills data from the end backward, so data[0] holds the first cell of the span.
			while (length-- > 0) {
				data[length] = sheet.getCell(row, col);
				row -= rowStep;
				col -= colStep;
			}
			return;
		}
		int count = this.count;
		while (p < length) {
			// Restore walks forward from (x, y) over the whole span, and positions past count get
			// null.
			sheet.setCell(x, y, p < count ? data[p] : null);
			y += colStep;
			x += rowStep;
			p++;
		}
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		
		String book = fill.bookName;
		saveOrLoad(book, DoorsRegistry.findBook(book).getBook().getSheet(id), zone, endData);
		
		return true;
	}
}
