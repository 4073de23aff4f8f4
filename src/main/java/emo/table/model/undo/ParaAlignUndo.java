/*
 * Undo step that sets a table's paragraph alignment back to its old value on undo and forward to
 * its new value on redo. Both directions share one helper: it writes the chosen value into a fresh
 * attribute set and hands that set to the document's style manager with the table element. The id
 * the manager returns is then stored on the element.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import app.table.model.Table;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.undo.BaseUndo;
import emo.wp.model.WPStyleManager;

public class ParaAlignUndo extends BaseUndo {

	private Document2 document;
	private Table target;
	private int oldAlign, newAlign;
	
	public ParaAlignUndo(Document2 document, Table target, int oldAlign, int newAlign) {
		this.document = document;
		this.target = target;
		this.oldAlign = oldAlign;
		this.newAlign = newAlign;
	}
	
	private void undoOrRedo(boolean undo) {
		// true selects the value from before the edit, false the value after it.
		int align = undo ? oldAlign : newAlign;
		
		WPStyleManager styleMgr = (WPStyleManager)document.getAttributeStyleManager();
		
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		styleMgr.setParaAlignType(attrs, align);
		
		// null is passed as the second argument, so only the new attribute set is given to the
		// style manager.
		int setID = styleMgr.addAttrToElement(target.getElement(), null, attrs);
		target.getElement().setAttrsID(setID, document);
		styleMgr.resetAttrMemory();
		
		target.getStartOffset();
	}
	
	@Override
	public void die() {
		document = null;
		target = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			undoOrRedo(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			undoOrRedo(true);
			return true;
		}
		return false;
	}

}
