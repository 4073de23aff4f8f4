/*
 * Makes pasting a comment undoable. redo appends the comment to the auxiliary sheet under column
 * 65, saves it at that index, refreshes balloon layout for non-Word documents and re-sorts the
 * comments. undo removes the shape while position tracking is paused, bracketed by the URPCC start
 * and end calls for Word documents. isGarbageDoors starts false, becomes true on undo and false
 * again on redo, so die clears the comment's sheet data only while the paste is undone.
 */
package emo.wp.funcs.comment;

import emo.graphics.objects.SolidObject;
import doc.model.api.Document2;

import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.undo.UndoEdit2;

import app.editor.ShapeObject;

public class PasteCommentEdit extends UndoEdit2 {

	private Document2 doc;
	private CommentHandler handler;
	private ShapeObject comment;

	private boolean isGarbageDoors;

	private int type;

	public PasteCommentEdit(Document2 doc, CommentHandler handler, ShapeObject comment, int type) {
		this.doc = doc;
		this.handler = handler;
		this.comment = comment;
		this.type = type;
	}

	@Override
	public void die() {
		if (isGarbageDoors && handler.getDocument() != null
				&& handler.getDocument().getAuxSheet() != null) {
			DoorsSheet sheet = handler.getDocument().getAuxSheet();
			comment.clear(sheet, 65, sheet.getIndex());
		}
		comment = null;
		handler = null;
	}

	@Override
	public boolean redo() {
		DoorsSheet sheet = doc.getAuxSheet();
		// The current column count, so the comment goes after the existing ones and justSave
		// writes it under the same index.
		int id = ElementUtil.getColumnCount(sheet, 65);
		ElementUtil2.insertObject(doc, sheet, 65, id, comment);
		comment.justSave(sheet.getParent().getMainSave(), sheet, 65, id, false, -1);
		if (!TextControl.isWordType(doc.getContentType())) {
			// An id of 0 means this is the sheet's first comment, and that case also triggers the
			// balloon width reset and the full restyle.
			if(id == 0 || (handler.getAddWidthForBalloon() == 0)){
				handler.setAddWidthForBalloon(-1);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
		}
		isGarbageDoors = false;
		handler.commentSort(true);
		return true;
	}

	@Override
	public boolean undo() {
		boolean isWordDoc=TextControl.isWordType(doc.getContentType());
		if(isWordDoc)
		handler.setStartForURPCC(0);
		isGarbageDoors = true;
		doc.getPM().setTracking(false);
		handler.removeCommentShape((SolidObject) comment, 1);
		doc.getPM().setTracking(true);
		if(isWordDoc)
		handler.setEndForURPCC(0);
		return true;
	}

}
