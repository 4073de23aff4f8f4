/*
 * Undo record for a drag fill. The constructor snapshots the cells the fill is about to overwrite,
 * undo writes them back over the target area, and redo replays the fill through the same
 * FillOperation. saveOrLoad does both jobs: it saves when the sheet name is null and restores
 * otherwise. The saved block is cut down to the last non-empty row and column, and restore clears
 * the target cells outside it. The static merge flag is recorded so that redo sees the value it
 * had at capture time.
 */
package emo.ss.model.edit;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;

public class DragEdit extends EAbstractUndoableEdit {
	
	private FillOperation fill;
	private CellModel[] data;
	private int[] flags;
	private int id, width, height;
	private int fix, fixEnd, start, end, source;
	private boolean hasMerge;
	
	DragEdit(FillOperation fill, int fix, int fixEnd, int start, int end, int source, int[] flags) {
		this.fill = fill;
		this.hasMerge = FillOperation.intersectsMerge;
		this.flags = flags;
		this.id = fill.sheetIndex;
		Worksheet sheet = fill.sheet;
		this.fix = fix;
		this.fixEnd = fixEnd;
		this.start = start;
		this.end = end;
		this.source = source;
		saveOrLoad(null, sheet, fix, fixEnd, start, end, source);
	}

	private void saveOrLoad(String sheetName, Worksheet sheet, int fix, int fixEnd, int start, int end, int source) {
		// The source cells are left out of the target: in a reverse fill they sit at the far end,
		// so end shrinks; otherwise start moves past them, e.g. start 0 with source 2 makes the
		// target begin at 2.
		if (fill.reverse) {
			end -= source;
		}else {
			start += source;
		}
		// For a horizontal fill the fill axis runs along columns, so the pairs are swapped to make
		// start/end rows and fix/fixEnd columns for the sheet calls below.
		if (!fill.vertical) {
			int t;
			t = start; start = fix; fix = t;
			t = end; end = fixEnd; fixEnd = t;
		}
		int p = 0;
		if (sheetName == null) {
			int size = SimpleEdit.getEnd(sheet, fix, start, fixEnd, end);
	        // getEnd packs the height above bit 12 and the width into the low 12 bits; an empty
	        // target saves nothing and leaves data null.
	        int dh = height = size >> 12;
	        int dw = width = size & 4095;
	        int dl = dh * dw;
	        if (dl == 0) return;
	        data = new CellModel[dl];
	        for (; dh-- > 0; start++) {
	        	int c = dw;
				for (int b = fix; c-- > 0; b++) {
					data[p++] = sheet.getCell(start, b);
				}
			}
	        return;
		}
		// Restore walks the whole target rectangle while dh and dw count down the saved height and
		// width, so cells past the saved block get null; after an empty save the height is 0 and
		// data is never read.
		for (int dh = height; end >= start; start++, dh--) {
			for (int dw = width, b = fix, c = fixEnd - fix; c-- >= 0; b++, dw--) {
				CellModel local;
				if (dh > 0 && dw > 0) {
					local = data[p++];
				}else {
					local = null;
				}
				sheet.setCell(start, b, local);
				if (local != null) {
					Object value = local.getCellValue();
					if (value instanceof SheetFormula) {
						((SheetFormula) value).setRecalculated(sheet.isCalculated());
					}
				}
			}
		}
	}

	@Override
	public void clear() {
		fill.reset();
		fill = null;
		data = null;
		flags = null;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		// The static merge flag is put back to its capture-time value before the fill is replayed.
		FillOperation.intersectsMerge = hasMerge;
		fill.redoFill(fill.book, fix, fixEnd, start, end, source, flags);
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		saveOrLoad(fill.bookName, fill.book.getSheet(id), fix, fixEnd, start, end, source);
		return true;
	}
}
