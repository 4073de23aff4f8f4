/*
 * Switches one flag on a table's paragraph between two saved values. Undo and redo both go through
 * undoOrRedo. It writes the chosen flag into a fresh attribute set and sets that set on the
 * table's element. It then fires an insert update covering one unit at the table's start offset
 * and calls applyDeleteRevision on the table.
 */
package emo.table.model.undo;

import app.table.model.Table;
import doc.model.api.Document2;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.undo.BaseUndo;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;

/**
 * 段落属性
 */

public class ParagraphAttrUndo extends BaseUndo{

	private Document2 sheetDoc;
	private Table range;
	private boolean newFlag;
	private boolean oldFlag;
	

	public ParagraphAttrUndo(Document2 sheetDoc, Table range, ParagraphElement paragraph, boolean newAttr, boolean oldAttr) {
		this.sheetDoc = sheetDoc;
		this.range = range;

		this.newFlag = newAttr;
		this.oldFlag = oldAttr;

	}

	private void undoOrRedo(boolean isUndo){
		boolean oldValue = isUndo ? newFlag : oldFlag;
		// The attribute set starts empty, so the element receives only the flag written by
		// setNeedRaoPai.
		ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();

		sheetDoc.getAttributeStyleManager().setNeedRaoPai(attributeSet, oldValue);

		//设置 (on the table's paragraph now: an insert's redo gives the table a new one)
		((ParagraphElement) range.getElement()).setAttributes(attributeSet, sheetDoc.getAuxSheet());

		// The event starts at the table's start offset with a length of 1; sheetDoc must be a
		// WPDocument for the cast below.
		ChangeEvent event = new ChangeEvent(
					sheetDoc,
					range.getStartOffset(),
					1L,
					1,
					0
				);
		((WPDocument) sheetDoc).fireInsertUpdate(event);
		//刷新
		TableRangeEditor.applyDeleteRevision(range);
	}
	/**
	 * Only range is cleared; sheetDoc stays referenced.
	 */
	@Override
	public void die() {
		this.range = null;
	}

	@Override
	public boolean redo() {

		if (canRedo()){
			undoOrRedo(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {

		if (canUndo()){
			undoOrRedo(true);
			return true;
		}
		return false;
	}
}
