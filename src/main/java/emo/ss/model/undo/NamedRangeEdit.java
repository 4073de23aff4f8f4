/*
 * Snapshots a workbook's defined names so that one swap routine serves as both undo and redo. The
 * constructor deep-copies the names. Each undo or redo deep-copies the current names and
 * recalculates dependents of the names that differ. It then installs the stored snapshot and keeps
 * the copy as the next snapshot to restore.
 */
package emo.ss.model.undo;

import emo.commonkit.SheetUtils;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.model.data.Name;
import emo.ss.model.funcs.NameFunction;
import emo.ss1.data.Formula;

import java.util.Vector;

/**
 * 定义名称 类似定义名称的edit类都可以用此类
 */
public class NamedRangeEdit extends EAbstractUndoableEdit {

	private Vector name;
	/**
	 * The book is kept as an id and looked up through DoorsRegistry on each undo or redo.
	 */
	private int bookID;

	public NamedRangeEdit(SpreadsheetBook book) {
		bookID = book.getBookID();
		name = (Vector) SheetUtils.deepCopy(book.getNamedVector());
	}

	/**
	 * 获得发生变化的定义名称
	 * @param oldNames
	 * @param newNames
	 * @param oldChanged
	 * @param newChanged
	 */
	private void getChangedNameVector(Vector oldNames, Vector newNames,
			Vector<DefinedName> oldChanged, Vector<DefinedName> newChanged) {
		// Pairs names with the same sheet and name whose formulas differ; names present on only
		// one side are reported in the list of that side.
		int oldSize = oldNames.size();
		int newSize = newNames.size();
		// Names match on sheet ID plus isSameName; once a pair with differing formulas is found,
		// the inner loop stops.
		for (int i = 0; i < oldSize; i++) {
			DefinedName oldName = (Name) oldNames.get(i);
			boolean found = false;
			for (int j = 0; j < newSize; j++) {
				DefinedName newName = (Name) newNames.get(j);
				if (oldName.getSheetID() != newName.getSheetID() || !oldName.isSameName(newName.getName())) {
					continue;
				}
				found = true;
				if (!((Formula) oldName.getFormula()).equals((Formula) newName.getFormula())) {
					oldChanged.add(oldName);
					newChanged.add(newName);
					break;
				}
			}
			if (!found) {
				oldChanged.add(oldName);
			}
		}
		for (int j = 0; j < newSize; j++) {
			DefinedName newName = (Name) newNames.get(j);
			boolean found = false;
			for (int i = 0; i < oldSize; i++) {
				DefinedName oldName = (Name) oldNames.get(i);
				if (oldName.getSheetID() == newName.getSheetID() && oldName.isSameName(newName.getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				newChanged.add(newName);
			}
		}
	}

	private void undoOrRedo() {
		SpreadsheetBook book = DoorsRegistry.getBook(bookID).getSpreadsheetBook();
		// Copied before replaceAllNames so it survives as the snapshot for the reverse step.
		Vector oldName = (Vector) SheetUtils.deepCopy(book.getNamedVector());
		Vector oldChanged = new Vector();
		Vector newChanged = new Vector();
		getChangedNameVector(oldName, name, oldChanged, newChanged);
		int len = oldChanged.size();
		int newLen = newChanged.size();
		if (len > 0) {
			// Dependents of the outgoing names are recalculated with false before the swap, and
			// those of the incoming names with true after it.
			DepUtil.recalcObject(book, (DefinedName[]) oldChanged.toArray(new DefinedName[len]), false, false);
		}
		NameFunction.getOrCreateFunction(book, true).replaceAllNames(name);
		if (newLen > 0) {
			DepUtil.recalcObject(book, (DefinedName[]) newChanged.toArray(new DefinedName[newLen]), true, true);
		}
		// Swapping the snapshot makes the next call restore the state just replaced, which is why
		// undo and redo share this method.
		name = oldName;
		if (MainApp.getInstance().getMainControl().formulaBar != null) {
			MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
		}
	}

	@Override
	public void clear() {
		super.clear();
		if (name != null) {
			// Empties and drops the held snapshot.
			name.removeAllElements();
			name = null;
		}
	}

	@Override
	public boolean redo() {
		// When super.redo returns false, no swap happens and false is returned.
		if (!super.redo()) {
			return false;
		} else {
			undoOrRedo();
			return true;
		}
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		} else {
			undoOrRedo();
			return true;
		}
	}
}
