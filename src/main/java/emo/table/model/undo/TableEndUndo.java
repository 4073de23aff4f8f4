/*
 * Undo step that restores a table's end row or end column. Undo writes the value from before the
 * edit and redo the value after it. Which setter is called depends on mode, and each call is made
 * under the document write lock.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import app.table.model.Table;
import emo.simpletext.model.undo.BaseUndo;

public class TableEndUndo extends BaseUndo{
	private Table table;
	private int oldValue, newValue, mode;
	//mode==1 end row, ==2 end column

	public TableEndUndo(Table table, int oldValue, int newValue, int mode) {
		this.table = table;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.mode = mode;
	}
	
	private void undoOrRedo(boolean undo) {
		int value = undo ? oldValue : newValue;
		Document2 document2 = table.getDocument();
		// Any mode other than 1 or 2 matches no case, so undo and redo change nothing but still
		// report success.
		switch(mode) {
			case 1: {
				try{
					document2.writeLock();
					table.setEndRow(value);
				} finally {
					document2.writeUnlock();
				}
			}
				break;
			case 2: {
				try{
					document2.writeLock();
					table.setEndCol(value);
				} finally {
					document2.writeUnlock();
				}
			}
				break;
		}
	}
	
	@Override
	public void die() {
		table = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			undoOrRedo(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			undoOrRedo(true);
			return true;
		}
		return false;
	}

}
