/*
 * Restores a shape selection on undo or redo: undoObjects is the selection to return to on undo
 * and redoObjects the one on redo. Both methods run the same steps on their array: clear the
 * current selection unless it already matches, lay out and restart text editors, select the
 * topmost ancestor of each shape, then sync cursor, state and listeners. When the first shape's
 * application type is 0 or 3, the held view is also restarted and its input attributes refreshed.
 */
package emo.simpletext.control.undo;

import android.view.View;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import emo.doors.undo.ECompoundEdit;
import emo.simpletext.control.SimpleTextView;

/**
 * 选取对象编辑
 */
public class SolidObjectSelectEdit extends ECompoundEdit {
	
	private static final long serialVersionUID = 3655251288808338030L;

	private ShapeObject[] undoObjects;
	
	private ShapeObject[] redoObjects;
	
	private EditorController mediator;
	
	/**
	 * Refreshed only when it is a SimpleTextView.
	 */
	private View comp;
	
	/**
	 * 构造编辑
	 */
	public SolidObjectSelectEdit(EditorController mediator,ShapeObject[] undoObjects,ShapeObject[] redoObjects,View comp){
		this.undoObjects = undoObjects;
		this.redoObjects = redoObjects;
		this.mediator = mediator;
		this.comp = comp;
	}
	
	/**
	 * Clears references only; the selection is left as it is.
	 */
	@Override
	public void die() {
		redoObjects = null;
		undoObjects = null;
		comp = null;
		mediator = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()){
			return false;
	    }
		
		// 非编辑状态或选择对象与重做选择对象不等时才取消原有选择
		boolean edited = mediator.getView().isEditing(); // 是否为编辑状态
		boolean sameObject = false;
		
		ShapeObject[] selectedObjects = mediator.getSelectedObjects();
		if(selectedObjects != null && redoObjects != null){
			sameObject = selectedObjects.length != redoObjects.length;
			if(!sameObject){
				for(int temp=0;temp<selectedObjects.length;temp++){
					if(selectedObjects[temp] != redoObjects[temp] || selectedObjects[temp].isComposite()){
						sameObject = true;
						break;
					}
				}
			}
		}

		// A differing selection is cleared, except while editing with one redo shape that is
		// already first in the selection, as with a single composite shape.
		if ((!edited || redoObjects == null || redoObjects.length != 1 ||
				selectedObjects == null || selectedObjects[0] != redoObjects[0]) && sameObject) {
		    mediator.deSelectAll(false);
		}
	    
	    if(redoObjects != null){
			for(int temp=0;temp<redoObjects.length;temp++){
				ShapeEditor ed = redoObjects[temp].getDataByPointer();
				if(ed instanceof TextObjectEditor){
					TextObjectEditor textShapeEditor = (TextObjectEditor) ed;
					textShapeEditor.dolayout();
					textShapeEditor.getEWord().startViewEvent();
				}
				ShapeObject parentObject = redoObjects[temp];
				// Climbs to the ancestor whose own parent is null; a shape with no parent ends the
				// loop at null and is selected itself.
				do{
					parentObject = (ShapeObject) parentObject.getParentObject();
					if(parentObject != null && parentObject.getParentObject() == null){
						break;
					}
				}while(parentObject != null);
				
				if(parentObject == null){
					parentObject = redoObjects[temp];
				}
				parentObject.setSelected(mediator.getView() , true);
			}
	
			mediator.resetCursor();
			mediator.synchronizeState(redoObjects);
			mediator.fireChangeEvent(redoObjects, -1);
	    }

		// Only the first shape's type is checked, so a non-null array must not be empty.
		if(redoObjects != null && (redoObjects[0].getApplicationType() == 0
				|| redoObjects[0].getApplicationType() == 3)){
			if(comp instanceof SimpleTextView){
				((SimpleTextView)comp).startViewEvent();
				if(((SimpleTextView)comp).getInputAttrManager() != null){
					((SimpleTextView)comp).getInputAttrManager().refresh();
				}
			}
		}
		
		if(redoObjects != null){
			for(int i=0;i<redoObjects.length;i++){
				// Every restored shape has its text box recalculated, whatever its type.
				mediator.getView().recalcTextBox(redoObjects[i],1);
			}
		}
		
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()){
			return false;
	    }
		
		boolean edited = mediator.getView().isEditing(); // 是否为编辑状态
		boolean sameObject = false;
		
		ShapeObject[] selectedObjects = mediator.getSelectedObjects();
		if(selectedObjects != null && undoObjects != null){
			sameObject = selectedObjects.length != undoObjects.length;
			if(!sameObject){
				for(int temp=0;temp<selectedObjects.length;temp++){
					if(selectedObjects[temp] != undoObjects[temp] || selectedObjects[temp].isComposite()){
						sameObject = true;
						break;
					}
				}
			}
		}

		if ((!edited || undoObjects == null || undoObjects.length != 1 ||
			selectedObjects == null || selectedObjects[0] != undoObjects[0]) && sameObject) {
		    mediator.deSelectAll(false);
		}

	    // A null array leaves the selection cleared or unchanged.
	    if(undoObjects != null){
			for(int temp=0;temp<undoObjects.length;temp++){
				ShapeEditor ed = undoObjects[temp].getDataByPointer();
				if(ed instanceof TextObjectEditor){
					TextObjectEditor textShapeEditor = (TextObjectEditor) ed;
					textShapeEditor.dolayout();
					textShapeEditor.getEWord().startViewEvent();
				}
				
				ShapeObject parentObject = undoObjects[temp];
				do{
					parentObject = (ShapeObject) parentObject.getParentObject();
					if(parentObject != null && parentObject.getParentObject() == null){
						break;
					}
				}while(parentObject != null);
				
				if(parentObject == null){
					parentObject = undoObjects[temp];
				}
				parentObject.setSelected(mediator.getView() , true);
			}
			
			mediator.resetCursor();
			mediator.synchronizeState(undoObjects);
			mediator.fireChangeEvent(undoObjects, -1);
	    }

		
		if(undoObjects != null && (undoObjects[0].getApplicationType() == 0
				|| undoObjects[0].getApplicationType() == 3)){
			if(comp instanceof SimpleTextView){
				((SimpleTextView)comp).startViewEvent();
				if(((SimpleTextView)comp).getInputAttrManager() != null){
					((SimpleTextView)comp).getInputAttrManager().refresh();
				}
			}
		}
		
		if(undoObjects != null){
			for(int i=0;i<undoObjects.length;i++){
				mediator.getView().recalcTextBox(undoObjects[i],1);
			}
		}

		return true;
	}

}
