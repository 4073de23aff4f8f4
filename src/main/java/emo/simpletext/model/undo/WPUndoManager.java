/*
 * Undo manager for a text document. It passes 1 and the undo level to its parent and hands
 * book-wide and sheet-wide clearing to UndoManagerRegistry.instance.
 */
package emo.simpletext.model.undo;

import doc.model.api.Document2;

import emo.simpletext.model.TextUndoManager;

/**
 * 简单文档的撤销管理器
 */
public class WPUndoManager extends TextUndoManager {

	private static final long serialVersionUID = 3258128055255249202L;

	/**
	 * 构造函数
	 * 
	 * @param undoLevel 撤销级别
	 */
	public WPUndoManager(int undoLevel) {
		super(1, undoLevel);
	}
	
	public void clearActiveCompoundEdit() {
		// The pending compound edit's list is emptied before the edit is dropped.
		if (activeEdit != null){
			if (activeEdit.getEdits() != null) {
				activeEdit.getEdits().clear();
			}
			activeEdit = null;
		}
	}
	
	@Override
	public void clearUndo(Document2 doc, String b, int s) {
		discardAllEditsInCertainSheet(doc);
	}

	@Override
	public void discardAllEdits() {
		super.discardAllEdits();
	}

	@Override
	public void discardAllEditsInCertainBook(String b) {
		UndoManagerRegistry.instance.clearBookSheet(b);
	}

	public void discardAllEditsInCertainSheet(Document2 doc) {
		// With no edits recorded, only the pending compound edit is cleared; otherwise the
		// registry clears undo for this document.
		if (getEdits().size() == 0) {
			clearActiveCompoundEdit();
		} else {
			UndoManagerRegistry.instance.clearUndo(doc);
		}
	}
	
	public void dispose(){
		// Removes this manager from the registry.
		UndoManagerRegistry.instance.removeManager(this);
	}
	
}
