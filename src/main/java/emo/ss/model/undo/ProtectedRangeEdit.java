/*
 * Saves the edit ranges of every sheet in a book so that undo and redo can swap them. The
 * constructor deep-copies each sheet's DefinedName array into a map keyed by sheet ID. undoOrRedo
 * looks up the book by ID, stores a copy of each sheet's current ranges, installs the saved array,
 * and keeps the copies for the next call.
 */
package emo.ss.model.undo;

import emo.commonkit.SheetUtils;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;

import java.util.HashMap;
import java.util.Vector;

public class ProtectedRangeEdit extends EAbstractUndoableEdit {
	
	private int bookID;
	private HashMap<Integer, DefinedName[]> rangeNameMap;
	
	public ProtectedRangeEdit(SpreadsheetBook book) {
		
		bookID = book.getBookID();
		rangeNameMap = new HashMap<Integer, DefinedName[]>();
		
		Vector<Worksheet> sheets = book.getSheetVector();
		for (int i = 0, size = sheets.size(); i < size; i++) {
			Worksheet worksheet = sheets.get(i);
			// A deep copy, so later changes to the live range names do not alter this snapshot.
			rangeNameMap.put(worksheet.getID(), (DefinedName[]) SheetUtils.deepCopy(((Sheet) worksheet).getEditRange()));
		}
	}
	
	private void undoOrRedo() {

		SpreadsheetBook book = DoorsRegistry.getBook(bookID).getSpreadsheetBook();
		
		HashMap<Integer, DefinedName[]> temp = new HashMap<Integer, DefinedName[]>();
		Vector<Worksheet> sheets = book.getSheetVector();
		for (int i = 0, size = sheets.size(); i < size; i++) {
			Worksheet worksheet = sheets.get(i);
			Integer key = worksheet.getID();
			Sheet sheet = (Sheet) worksheet;
			temp.put(key, (DefinedName[]) SheetUtils.deepCopy(sheet.getEditRange()));
			// A sheet whose ID was not recorded gets null from the map and so ends up with no edit
			// ranges.
			sheet.setEditRange(rangeNameMap.get(key));
		}
		// The ranges just replaced become the state for the next undo or redo.
		rangeNameMap = temp;
	}
	
	public void clear() {
		
		super.clear();
		
		if (rangeNameMap != null) {
			rangeNameMap.clear();
			rangeNameMap = null;
		}
	}
	
	public boolean redo() {
		
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}

	public boolean undo() {
		
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}
}
