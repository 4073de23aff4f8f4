/*
 * Undo step that swaps one entry of a table's row list between the row from before an edit and the
 * row from after it. The swap is done under the document write lock.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import app.table.model.Table;
import app.table.model.TableRow;
import emo.simpletext.model.undo.BaseUndo;

public class RowReplaceUndo extends BaseUndo {

	private Table table;
	private int index;
	private TableRow oldRow, newRow;
	
	public RowReplaceUndo(Table table, int index, TableRow oldRow, TableRow newRow) {
		this.table = table;
		this.index = index;
		this.oldRow = oldRow;
		this.newRow = newRow;
	}
	
	private void setRow(TableRow row) {
		// The lock comes from the row's parent document, so the row being restored must still have
		// a parent.
		Document2 doc = row.getParent().getDocument();
		try {
			doc.writeLock();
			// List.set replaces the entry in place; index must lie within the current row list or
			// an IndexOutOfBoundsException is thrown.
			table.getRows().set(index, row);
		} finally {
			doc.writeUnlock();
		}
	}
	
	@Override
	public void die() {
		table = null;
		oldRow = null;
		newRow = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			setRow(newRow);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			setRow(oldRow);
			return true;
		}
		return false;
	}

}
