/*
 * Undo record for adding or removing one bookmark. Undo reverses the recorded action and redo
 * repeats it, both through the handler. Afterwards the document's editor, if any, is repainted.
 */
package emo.wp.funcs.bookmark;
import emo.simpletext.control.SimpleTextView;

import doc.model.api.Document2;

import emo.simpletext.control.TextControl;
import emo.doors.undo.EAbstractUndoableEdit;

public class BookmarkUndoEdit extends EAbstractUndoableEdit{
	private BookmarkHandler handler;
	private Bookmark bookmark;
	private long offset;
    /** 是否为插入还是删除书签.true表示插入.false表示删除书签操作. */
	private boolean isInsertBK;
	
	public BookmarkUndoEdit(BookmarkHandler handler, Bookmark bookmark, boolean isInsertBK){
		this.handler =handler;
		this.bookmark = bookmark;
		Document2 doc = handler.getDocument();
		// The start offset is captured now, so re-adding puts the bookmark back where it began
		// when the edit was recorded.
		offset = bookmark.getStart(doc);
		this.isInsertBK = isInsertBK;
	}
	
	private void undoOrRedo(boolean isDelete) {
		Document2 doc = handler.getDocument();
		if(isDelete){
			handler.removeBookmark(bookmark.getName());
		}else{
			handler.addBookmarkToDoors(doc, offset, bookmark);
			handler.bookmarkQuikSort();
		}
		SimpleTextView textControl = TextControl.getInstance().getEWord(doc);
		if (textControl != null) {
			textControl.repaint2();
		}
	}
	
	@Override
	public void die() {
		handler = null;
		bookmark = null;
	}
	
	@Override
	public boolean redo() {
		undoOrRedo(!isInsertBK);
		return true;
	}
	@Override
	public boolean undo() {
		undoOrRedo(isInsertBK);
		return true;
	}
}
