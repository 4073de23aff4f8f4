/*
 * Holds the sheet, column and starting row of a justify fill, with JustifyEdit as its undo record.
 * The edit saves the column's cells from the start row over the given row count, dropping trailing
 * empty cells. Undo writes them back and clears the rest of the span, and redo calls justify
 * again.
 */
package emo.ss.model.edit;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

public class FillJustify {

	Worksheet sheet;
	int column;
	int row;

	boolean justify() {
		throw null;
	}

	static class JustifyEdit extends EAbstractUndoableEdit {
		
		private int cells;
		private CellModel[] data;
		private FillJustify fill;
		private int rows;

		JustifyEdit(FillJustify justify, int rows) {
			this.rows = rows;
			this.fill = justify;
			save(justify, rows);
		}

		@Override
		public void clear() {
			fill.sheet = null;
			data = null;
		}

		@Override
		public boolean redo() {
			if (super.redo()) {
				fill.justify();
				return true;
			}
			return false;
		}

		void save(FillJustify justify, int cells) {
			// c is the last row of the span, e.g. row 5 with 3 cells gives row 7.
			int c = justify.row + cells - 1;
			int column = justify.column;
			Worksheet sheet = justify.sheet;
			// 跳过末尾的空单元格
			while (cells > 0 && sheet.getCell(c, column) == null) {
				cells--;
				c--;
			}
			this.cells = cells;
			if (cells <= 0) {
				return;
			}
			data = new CellModel[cells];
			// Fills data backward from the last non-empty row, so data[0] holds the start row's
			// cell.
			while (cells-- > 0) {
				data[cells] = sheet.getCell(c--, column);
			}
		}

		void undo(FillJustify justify, int rows) {
			Worksheet sheet = justify.sheet;
			int index = 0;
			for (int row = justify.row; rows-- > 0; row++) {
				CellModel local;
				// Rows beyond the saved count are set to null, which clears the rest of the span.
				if (index < cells) {
					local = data[index++];
				} else {
					local = null;
				}
				sheet.setCell(row, justify.column, local, 1);
			}
		}

		@Override
		public boolean undo() {
			if (!super.undo()) {
				return false;
			}
			FillJustify fill = this.fill;
			undo(fill, rows);
			Worksheet sheet = fill.sheet;
			// clear sets the sheet to null, so the event is fired only while the sheet reference
			// still exists.
			if (sheet != null) {
				sheet.fireEvents(16777216L);
			}
			return true;
		}
	}
}
