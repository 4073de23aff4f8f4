/*
 * Undo record for a group fill that repeats in steps of s cells. Within each zone, one cell per
 * step is saved, at positions b, b+s, b+2s and so on. The source step is left out: at the start of
 * zone first for a forward fill, or at the end of zone last for a reverse one. save trims empty
 * steps from the end, and undo restores the saved cells in order and nulls the other stepped
 * positions. Redo calls fillGroup again on the sheet found by book name and index.
 */
package emo.ss.model.edit;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

public class SameShapeEdit extends EAbstractUndoableEdit {

	private FillOperation fill;
	private CellModel[] data;
	private int[][] zones;
	private int   id, count, step;
	private int   first, last;
	
	SameShapeEdit(FillOperation fill, int[][] zones, int first, int last, int step) {
		this.fill = fill;
		this.zones = zones;
		this.id = fill.sheetIndex;
		Worksheet sheet = fill.sheet;
		this.first = first;
		this.last = last;
		this.step = step;
		save(sheet, first, last, step);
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
		
		fill.fillGroup(zones, first, last);
		
		return true;
	}

	void save(Worksheet sheet, int f, int l, int s) {
		int[][] zones = this.zones;
		int[] items = zones[f];
		int start = items[0];

		// One entry per step, minus the source step; e.g. a count of 12 with step 3 gives 3
		// entries before trimming.
		int count = FillOperation.countCells(zones, f, l) / s - 1;
		boolean vertical = fill.vertical;
		
		int zone = l;
		check: while (zone >= f) {
			items = zones[zone];
			int b = items[1];
			int e = items[2];

			// The source step is excluded the same way in the trim, the copy loop and undo, which
			// keeps the three aligned; a zone that ends up empty is skipped.
			if (fill.reverse) {
				if (zone == l) {
					e = e - s;
				}
				if (e < b) {
					zone--;
					continue check;
				}
			}else {
				if (zone == f) {
					b = b + s;
				}
				if (b > e) {
					zone--;
					continue check;
				}
			}
			// Moves e back to the first cell of the last step, e.g. b 0, e 8 and s 3 check
			// positions 6, then 3, then 0.
			e = e - (s - 1);
			
			while (e >= b) {
				// Any non-empty step ends the trim, and each empty step found before it lowers
				// count by one.
				if (sheet.getCell(vertical ? e : start, vertical ? start : e) != null) {
					break check;
				}
				count--;
				e -= s;
			}
			zone--;
		}
		next: {
			this.count = count;
			if (count <= 0) {
				break next;
			}

			data = new CellModel[count];

			for (int l2 = f, p = 0; p < count;) {
				items = zones[l2];
				int b = items[1];
				int e = items[2];

				if (fill.reverse) {
					if (l2 == l) {
						e = e - s;
					}
					if (e < b) {
						l2++;
						continue;
					}
				}else {
					if (l2 == f) {
						b = b + s;
					}
					if (b > e) {
						l2++;
						continue;
					}
				}
				
				// Takes one cell every s positions and ends the copy once count entries are
				// filled.
				while (b <= e) {

					data[p++] = sheet.getCell(vertical ? b : start, vertical ? start : b);
					if (p >= count) {
						break next;
					}
					b += s;
				}
				l2++;
			}
		}
	}
	
	void undo(Worksheet sheet) {
		int[][] zones = this.zones;
		int f = this.first;
		int l = this.last;
		int s = this.step;
		int count = this.count;
		boolean vertical = fill.vertical;
		
		int[] items = zones[f];
		int start = items[0];
		int dataPos = 0;
		
		for (int zone = f; zone <= l; zone++) {
			items = zones[zone];
			int b = items[1];
			int e = items[2];

			if (fill.reverse) {
				if (zone == l) {
					e -= s;
				}
				if (e < b) {
					continue;
				}
			}else {
				if (zone == f) {
					b += s;
				}
				if (b > e) {
					continue;
				}
			}
			
			for (; b <= e; b += s) {
				CellModel local;
				// Stepped positions past the saved count are set to null.
				if (dataPos < count) {
					local = data[dataPos++];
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
