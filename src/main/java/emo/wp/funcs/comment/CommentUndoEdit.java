/*
 * Records the insertion or deletion of one comment shape as a compound undo step. The constructor
 * captures the offsets of the comment's start and end marks. undo and redo both go through
 * undoOrRedo, which either removes the shape or re-inserts it into the auxiliary sheet under
 * column 65 and restores its marks. The isGarbageDoors flag is true while the comment is out of
 * the document, and die only clears the comment's stored sheet data in that state.
 */
package emo.wp.funcs.comment;

import emo.graphics.objects.SolidObject;
import doc.model.api.Document2;

import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import emo.doors.undo.ECompoundEdit;

public class CommentUndoEdit extends ECompoundEdit {

	private CommentHandler handler;

	private ShapeObject comment;

	/**
	 * Captured once at construction, so a restore puts the marks back where they were when this
	 * edit was made.
	 */
	private long offset;

	private long end;

	/**
	 * True for an insertion edit: undo then removes the comment and redo re-adds it; a deletion
	 * edit does the reverse.
	 */
	private boolean isInsertComment;

	private boolean isGarbageDoors;

	private int type;

	public CommentUndoEdit(CommentHandler handler, ShapeObject comment, boolean isInsertComment, int type) {
		this.handler = handler;
		this.comment = comment;
		offset = handler.getOffset(comment.getWpCommentStart(), 0);
		end = handler.getOffset(comment.getWpCommentEnd(), 0);
		this.isInsertComment = isInsertComment;
		if (!isInsertComment) { //删除批注才设为true补，否则垃圾文件删不掉
			isGarbageDoors = true;
		}
		this.type = type;
	}

	private void undoOrRedo(boolean isRemoveComment, boolean isWordDoc) {

		Document2 doc = handler.getDocument();
		DoorsSheet sheet = doc.getAuxSheet();
		// Column count before this step's change, so in the restore branch 0 means the sheet held
		// no comment beforehand.
		int id = ElementUtil.getColumnCount(sheet, 65);

		if (isRemoveComment) {
			if (isWordDoc) {
				handler.setStartForURPCC(0);
			}
			isGarbageDoors = true;
			// Position tracking is paused only around the removal call and is set back to true
			// afterwards, whatever it was before.
			doc.getPM().setTracking(false);
			handler.removeCommentShape((SolidObject) comment, 1);
			doc.getPM().setTracking(true);
			if (isWordDoc) {
				handler.setEndForURPCC(0);
			}
		} else {
			isGarbageDoors = false;
			id = ElementUtil.getColumnCount(sheet, 65);
			ElementUtil2.insertObject(doc, sheet, 65, id, comment);
			// its marks, which its removal set to -1, go back to the offsets taken at construction
			doc.getPM().setPosition(comment.getWpCommentStart(), offset);
			doc.getPM().setPosition(comment.getWpCommentEnd(), end);
		}

		// For non-Word documents, when there was no earlier comment or the balloon width is 0, the
		// width is reset to -1 and area 0 is restyled from offset 0 to its end.
		if (!isWordDoc && (id == 0 || (handler.getAddWidthForBalloon() == 0))) {
			handler.setAddWidthForBalloon(-1);
			doc.styleChanged(0, doc.getAreaEndOffset(0));
		}
		handler.commentSort(true);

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
		Document2 doc = handler.getDocument();
		boolean isWordDoc = TextControl.isWordType(doc.getContentType());
		DoorsSheet sheet = doc.getAuxSheet();
		// Taken before the step, so justSave uses the same index that insertObject used: with 3
		// comments present, a re-insert goes to index 3.
		int id = ElementUtil.getColumnCount(sheet, 65);
		undoOrRedo(!isInsertComment, isWordDoc);
		// Child edits are redone after the comment step, and undo reverses them before it, so the
		// two sequences mirror each other.
		super.redo();
		if (isWordDoc) {
			ShapeEditor content = comment.getDataByPointer();
			if (content instanceof TextObject) {
				((TextObject) content).dolayout();
			}
		}
		comment.justSave(sheet.getParent().getMainSave(), sheet, 65, id, false, -1);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		Document2 doc = handler.getDocument();
		boolean isWordDoc = TextControl.isWordType(doc.getContentType());
		undoOrRedo(isInsertComment, isWordDoc);
		return true;
	}

}
