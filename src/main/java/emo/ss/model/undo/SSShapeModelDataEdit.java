/*
 * Saves the int array kept in the auxiliary sheet unit (201, 43) of the worksheet that
 * model.call(0, null) returns, so that undo and redo can swap it. undoOrRedo deep-copies the
 * current array, installs the saved one, and asks the shape manager to update and the model to
 * refresh before keeping the copy for the next call.
 */
package emo.ss.model.undo;

import app.editor.ObjectManager;

import emo.commonkit.SheetUtils;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.ss.plugins.shape.SSShapeObjectManager;

public class SSShapeModelDataEdit extends EAbstractUndoableEdit {
	
	private ObjectManager model;
	private int [] allObjects;
	
	
	public SSShapeModelDataEdit(ObjectManager model) {
		this.model = model;		
		Object doorsUnit = ((Worksheet) model.call(0, null)).getAuxSheet().getDoorsUnit(201, 43);
		if (doorsUnit != null) {
			// If the unit is absent, allObjects stays null, and a later undo writes null into the
			// unit.
			allObjects = (int[]) SheetUtils.deepCopy(doorsUnit);
		}
	}
	
	private void undoOrRedo() {
		// Returns without changes after clear() or when the model no longer reaches a worksheet.
		if (model == null || model.call(0, null) == null) {
			return;
		}
		DoorsSheet sheet = ((Worksheet) model.call(0, null)).getAuxSheet();
		
		Object doorsUnit = sheet.getDoorsUnit(201, 43);
		int [] temp = null;
		if (doorsUnit != null) {
			temp = (int[]) SheetUtils.deepCopy(doorsUnit);
		}
		sheet.setDoorsUnit(201, 43, allObjects);
		((SSShapeObjectManager) model).updateDeferred(true, true);
		model.call(12, null);
		
		// The array that was just replaced becomes the state for the next undo or redo.
		allObjects = temp;
	}
	
	public void clear() {
		allObjects = null;
		model = null;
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
