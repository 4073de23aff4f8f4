/*
 * Undo record for inserted ink on one page, mirroring the eraser edit. Undo removes the drawing
 * through the IsfKit and redo adds it back, and each logs the page index.
 */
package emo.commonkit.isf.undo;

import android.util.Log;

import emo.commonkit.isf.EncodeInput;
import emo.main.MainApp;

/**
 * 插入档案的撤销、重做
 */
public class IsfInsertUndoEdit extends IsfUndoableEdit{
	
	 public IsfInsertUndoEdit(int index, EncodeInput drawing){
		 this.pageIndex = index;
		 this.drawing = drawing;
		 // Retained here so the data outlives removal from the page until doActionForRemoveEdit
		 // releases it.
		 drawing.getInkData().retain();
	 }
	
	 @Override
	 public boolean redo() {
		 super.redo();
		 Log.d(IsfInsertUndoEdit.class.getName(), "=======redo = "+ pageIndex);
		 MainApp.getInstance().getIsfKit().addObject2(pageIndex, drawing);
		 return true;
	 }

	 @Override
	 public boolean undo() {
		 super.undo();
		 Log.d(IsfInsertUndoEdit.class.getName(), "=======undo = "+ pageIndex);
		 MainApp.getInstance().getIsfKit().removeObject(pageIndex, drawing);
		 return true;
	 }
}
