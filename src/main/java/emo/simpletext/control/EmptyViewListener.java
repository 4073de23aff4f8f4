package emo.simpletext.control;

import app.editor2.Disposable2;
import doc.model.api.Document2;

/**
 * 用于空视图监听.
 */
public class EmptyViewListener implements Disposable2 {
	
	/**
	 * Every callback here is empty, and dispose releases nothing.
	 */
	public void onAttached(Workbook workbook) {}
	
	public void onTextChanged(Workbook workbook, String text, boolean addMode) {}
	
	public void onRulerChanged(AttributeHolder holder, boolean byPage) {}
	
	public void onStateChanged(Workbook workbook, int state, boolean b) {
	    
	}
	
	public void onCaretMoved(Workbook editor, long offset){
	}

	/**
	 * Returns -1 for any model without reading it.
	 */
	public long getDefaultOffset(Document2 model) {
		return -1;
	}
	
	@Override
	public void dispose() {
		
	}
}
