/*
 * Undo record for a group fill. Each zone row holds a fixed line index followed by a begin and an
 * end position along the fill. save stores the cells of zones first+1 through last in order, after
 * trimming trailing empty cells backward from the last zone. Undo writes them back in the same
 * order and nulls every position past the saved count. Redo looks the sheet up again by book name
 * and index and calls fillGroup.
 */
package emo.ss.model.edit;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

public class SameAutoEdit extends EAbstractUndoableEdit {
	
	private FillOperation fill;
	private CellModel[] data;
	private int[][] zones;
	private int   id, count;
	private int   first, last;

	SameAutoEdit(FillOperation fill, int[][] zones, int first, int last) {
		this.fill = fill;
		this.zones = zones;
		this.id = fill.sheetIndex;
		Worksheet sheet = fill.sheet;
		this.first = first;
		this.last = last;
		save(sheet, first, last);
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
		// The sheet is looked up again by book name and sheet index before the group is refilled.
		fill.sheet = DoorsRegistry.findBook(fill.bookName).getBook().getSheet(id);
		
		fill.fillGroup(zones, first, last);
		
		return true;
	}

	void save(Worksheet sheet, int first, int last) {
		// Zone first is skipped, and the fixed index of zone first+1 is used for every saved zone.
		int index = first + 1;
		int[][] zones = this.zones;
		int[] items = zones[index];
		int start = items[0];

		// count starts from FillOperation.countCells over the zones; the loop below subtracts one
		// for each empty cell from the end until it meets a non-empty cell.
		int count = FillOperation.countCells(zones, index, last);
		boolean vertical = fill.vertical;
		check: while (last >= index) {
			items = zones[last];
			int b = items[1];
			int e = items[2];
			while (e >= b) {
				// When vertical, e is the row and start is the column; otherwise start is the row
				// and e is the column.
				if (sheet.getCell(vertical ? e : start, vertical ? start : e) != null) {
					break check;
				}
				count--;
				e--;
			}
			last--;
		}
		next: {
			this.count = count;
			if (count <= 0) {
				break next;
			}

			data = new CellModel[count];

			// Copies zone by zone from the first saved zone and stops once count cells are taken,
			// so the trimmed empty tail is never read.
			for (int p = 0; p < count;) {
				items = zones[index];
				int b = items[1];
				int e = items[2];

				while (b <= e) {
					data[p++] = sheet.getCell(vertical ? b : start, vertical ? start : b);
					if (p >= count) {
						break next;
					}
					b++;
				}
				index++;
			}
		}
	}
	
	void undo(Worksheet sheet) {
		int[][] zones = this.zones;
		int first = this.first + 1;
		int last = this.last;
		int count = this.count;
		boolean vertical = fill.vertical;
		
		int[] items = zones[first];
		int start = items[0];
		int index = 0;
		
		for (int zone = first; zone <= last; zone++) {
			items = zones[zone];
			
			int b = items[1];
			int e = items[2];

			for (; b <= e; b++) {
				CellModel local;
				// Positions past the saved count were empty at save time, and they are cleared
				// again here.
				if (index < count) {
					local = data[index++];
				}else {
					local = null;
				}
				
				if (vertical) {
					sheet.setCell(b, start, local);
				}else {
					sheet.setCell(start, b, local);
				}
			}
		}
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		
		Worksheet sheet = DoorsRegistry.findBook(fill.bookName).getBook().getSheet(id);
		
		undo(sheet);
		
		return true;
	}
}
