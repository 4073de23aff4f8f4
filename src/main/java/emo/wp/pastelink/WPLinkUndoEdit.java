/*
 * Undo edit that moves a text box between editing its document and ending that edit. With
 * interEdit false, redo begins editing and undo ends it with the stored document; with interEdit
 * true the two roles are swapped. Nothing happens when the base step refuses.
 */
package emo.wp.pastelink;

import doc.model.api.Document2;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.control.TextObject;

public class WPLinkUndoEdit extends EAbstractUndoableEdit{
	 
	private TextObject textBox;
	private boolean interEdit;
	private Document2 doc;
	 
	public WPLinkUndoEdit(Document2 doc, TextObject textBox, boolean interEdit) {
		this.doc = doc;
		this.textBox = textBox;
		this.interEdit = interEdit;
	}

	@Override
	public void clear() {
		super.clear();
		textBox = null;
		doc = null;
	}

	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		if (!interEdit) {
			textBox.beginEditDoc();
		} else {
			textBox.endEditDoc(doc);
		}		
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo())
			return false;
		
		if (interEdit) {
			textBox.beginEditDoc();
		} else {
			textBox.endEditDoc(doc);
		}		
		return true;
	}	
}
