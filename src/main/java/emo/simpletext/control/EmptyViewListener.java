/*
 * A do-nothing base for view listeners. Every callback and dispose are empty, and getDefaultOffset
 * answers -1.
 */
package emo.simpletext.control;

import app.editor2.Disposable2;
import doc.model.api.Document2;

/**
 * 用于空视图监听.
 */
public class EmptyViewListener implements Disposable2 {
	
	public void onAttached(SimpleTextView workbook) {}
	
	public void onTextChanged(SimpleTextView workbook, String text, boolean addMode) {}
	
	public void onRulerChanged(AttributeHolder holder, boolean byPage) {}
	
	public void onStateChanged(SimpleTextView workbook, int state, boolean b) {
	    
	}
	
	public void onCaretMoved(SimpleTextView editor, long offset){
	}

	public long getDefaultOffset(Document2 model) {
		// The model is never read, so any model gives -1, null included.
		return -1;
	}
	
	@Override
	public void dispose() {
		
	}
}
