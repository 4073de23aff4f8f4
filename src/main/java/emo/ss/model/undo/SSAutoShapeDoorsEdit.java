/*
 * Undoes and redoes adding or removing a shape object kept in the auxiliary sheet slot (49,
 * doorsNumber), while keeping the shape model's index list in step. With type 0, undo takes the
 * object out of the slot and redo puts it back. With type 1, the constructor takes the object out,
 * undo puts it back and redo takes it out again, unless deleteType is 2. With type 2, only the
 * index list changes, because its object branches require type 0. While the object is out of the
 * slot this edit holds it, and clear disposes of it; each call then updates comment visibility and
 * the active editor.
 */
package emo.ss.model.undo;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.util.TextStyle;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.GraphicsEditView;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.ExtendCellUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;

public class SSAutoShapeDoorsEdit extends EAbstractUndoableEdit {
	int index;
	int doorsNumber;
	Worksheet sheet;
	ShapeObject object;
	int type;
	int deleteType;

	public SSAutoShapeDoorsEdit(int type, int deleteType, Worksheet sheet,

			int index, int doorsNumber) {

		this.index = index;
		this.doorsNumber = doorsNumber;
		this.sheet = sheet;
		this.type = type;
		this.deleteType = deleteType;

		// For type 1, unless deleteType is 2, the constructor takes the object out of its slot and
		// stores it, so this edit owns it until undo returns it.
		if (type != 1 || deleteType == 2) {
			return;
		}
		object = (ShapeObject) sheet.getAuxSheet().getCellObject(49,

				doorsNumber);
		sheet.getAuxSheet().modifyCellObject(49, doorsNumber, null);
	}

	/**
	 * undo is true when called from undo() and false when called from redo().
	 */
	private void undoOrRedo(boolean undo) {
		boolean isComment = false;

		SSShapeObjectManager model = (SSShapeObjectManager) sheet
				.getShapeModel();

		// With no shape model nothing changes, and the editor is not refreshed.
		if (model == null) {
			return;
		}
		DoorsSheet auxSheet = sheet.getAuxSheet();

		switch (type) {
		case 0:

			if (!undo) {

				if (object != null
						&& auxSheet != null
						&& type == 0) {

					// The object goes back into its slot before justSave runs, and the field is
					// then cleared so that clear() does not dispose of an object the sheet holds
					// again.
					auxSheet.modifyCellObject(49, doorsNumber,
							object);

					if (object.getObjectType() == 10) {
						isComment = true;
					}

					if (object != null) {

						object.justSave(sheet.getBook().getMainSave(),
								auxSheet, 49, object
										.getColumnNumber(), false,
								0);
					}
					object = null;
				}

				// The index is added only when the slot really holds an object.
				if (auxSheet.getCellObject(49, doorsNumber) != null) {
					model.insertIndex(index, doorsNumber);
				}

			} else {
				// The index is removed first; the object is then kept in the field, and its slot
				// set to null.
				model.removeIndex(doorsNumber);
				if (type == 0 && auxSheet != null) {
					object = (ShapeObject) auxSheet.getCellObject(

					49, doorsNumber);
					if (object != null) {
						
						isComment = (object.getObjectType() == 10);

						auxSheet.modifyCellObject(49, doorsNumber,null);
						if (object != null) {

							object.justSave(sheet.getBook()
									.getMainSave(),
									auxSheet, 49, object
											.getColumnNumber(),
									true, 0);
						}

					}

				}

			}
			break;
		case 1:

			if (undo && auxSheet != null) {
				if (deleteType != 2) {

					// Same restore steps as the type 0 redo branch above, now on undo.
					auxSheet.modifyCellObject(49,
							doorsNumber, object);

					if (object != null) {
						if (object.getObjectType() == 10) {
							isComment = true;
						}

						object
								.justSave(
										sheet.getBook()
												.getMainSave(),
										auxSheet,
										49,
										object
												.getColumnNumber(),
										false, 0);
					}
					object = null;
				}
				if (auxSheet.getCellObject(49, doorsNumber) != null) {

					model.insertIndex(index,

					doorsNumber);
				}

			} else {
				model.removeIndex(doorsNumber);

				// With deleteType 2 the slot is left alone and only the index is removed.
				if (deleteType != 2 && auxSheet != null) {
					object = (ShapeObject) auxSheet.getCellObject(

					49, doorsNumber);

					auxSheet.modifyCellObject(49, doorsNumber,null);
					if (object != null) {
						if (object.getObjectType() == 10) {
							isComment = true;
						}

						object.justSave(sheet.getBook()
								.getMainSave(),
								auxSheet, 49, object
										.getColumnNumber(),
								true, 0);
					}

				}

			}
			break;
		case 2:

			if (!undo) {
				if (object != null
						&& auxSheet != null
						&& type == 0) {

					auxSheet.modifyCellObject(49, doorsNumber,
							object);

					if (object.getObjectType() == 10) {
						isComment = true;
					}

					if (object != null) {

						object.justSave(sheet.getBook().getMainSave(),
								 auxSheet, 49,

								 object.getColumnNumber(),false,0);
					}
					object = null;
				}

				if (auxSheet.getCellObject(49, doorsNumber) != null) {
					model.insertIndex(index, doorsNumber);
				}
			} else {
				model.removeIndex(doorsNumber);
				// For type 2 this always breaks here, so only the index is removed.
				if (type != 0 || auxSheet == null)
					break;
				object = (ShapeObject) auxSheet.getCellObject(49,doorsNumber);
				if (object == null)
					break;
				
				isComment = (object.getObjectType() == 10);
				auxSheet.modifyCellObject(49, doorsNumber, null);
				if (object != null) {

					object.justSave(sheet.getBook().getMainSave(),
							 auxSheet, 49, object.getColumnNumber(),true,0);
				}

			}

		}

		// Objects of type 10 set TextStyle.instance.hidden: true while the sheet has pending
		// comment changes, false otherwise.
		if (isComment) {
			if (!ExtendCellUtil.hasPendingCommentChanges(sheet)){
				TextStyle.instance.hidden =false;
			}else{
				TextStyle.instance.hidden =true;
			}
		}

		// If the active table's editor is editing with nothing selected, all editing stops; line
		// editing is then turned off and the view is marked as changed.
		MainApp app = MainApp.getInstance();
		EditorController controller;
		controller = app.getActiveTable().getMediator();
		if (controller != null) {
			if (controller.getView().isEditing() && controller.getSelectedObjects() == null)
				controller.stopAll();
			controller.getView().setLineEdit(false);
			((GraphicsEditView) controller.getView()).setChanged(true);
		}

	}

	/**
	 * Clears and disposes of the object only while this edit still holds it; once undo or redo has
	 * put it back, the field is null and the sheet's object is left alone.
	 */
	public void clear() {
		this.sheet = null;
		if (this.object != null) {
			object.clear(object.getCellObjectSheet(), 49, object
					.getCellObjectSheet().getID());
			this.object.dispose();
			this.object = null;
		}
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		undoOrRedo(false);
		return true;
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		undoOrRedo(true);
		return true;
	}
}
