/*
 * Undo record for erased ink on one page. Undo puts the drawing back through the IsfKit and redo
 * removes it again, and the constructor retains the drawing's ink data.
 */
package emo.commonkit.isf.undo;

import emo.commonkit.isf.EncodeInput;
import emo.main.MainApp;

/**
 * 橡皮档案的撤销、重做
 */
public class IsfEraserUndoEdit extends IsfUndoableEdit{

	public IsfEraserUndoEdit(int index, EncodeInput drawing){
		this.pageIndex = index;
		this.drawing = drawing;
		drawing.getInkData().retain();
	}
	
	 @Override
	 public boolean redo() {
		 super.redo();
		 MainApp.getInstance().getIsfKit().removeObject(pageIndex, drawing);
		 return true;
	 }

	 @Override
	 public boolean undo() {
		 super.undo();
		 MainApp.getInstance().getIsfKit().addObject2(pageIndex, drawing);
		 return true;
	 }	
}
