/*
 * Toggles a worksheet's doors array for undo and redo. Undo clears it by passing null, and redo
 * passes the saved array back. Both go through setDoorsObject while the document's write lock is
 * held.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.undo.BaseUndo;

public class DoorsUndo extends BaseUndo{

	private Document2 sheetDoc;

	private Worksheet table;

	private int[] doors;


	public DoorsUndo(Worksheet sheet, int[] doors, Document2 sheetDoc) {
		this.table = sheet;
		this.doors = doors;
		this.sheetDoc = sheetDoc;
	}

	/**
	 * isUndo chooses between null and the saved array. The unlock sits in finally, so a failing
	 * setter still releases the lock.
	 */
	private void undoOrRedo(boolean isUndo){
		int[] cols = isUndo ? null : doors;
		try {
			sheetDoc.writeLock();
			table.setDoorsObject(210, 8, cols, 0);
		} finally {
			sheetDoc.writeUnlock();
		}
	}
	@Override
	public void die() {
		table = null;
		doors = null;
		sheetDoc = null;
	}

	@Override
	public boolean redo() {

		if (canRedo()){
			undoOrRedo(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {

		if (canUndo()){
			undoOrRedo(true);
			return true;
		}
		return false;
	}

}
