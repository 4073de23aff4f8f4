/*
 * Undo record for a pasted bookmark. Undo removes it from the handler by name, and redo adds it
 * again at its start offset in the handler's document.
 */
package emo.wp.funcs.bookmark;

import doc.model.api.Document2;

import emo.doors.undo.EAbstractUndoableEdit;

public class PasteBookmarkEdit extends EAbstractUndoableEdit{
	private Document2 doc;
	private BookmarkHandler handler;
	private Bookmark bookmark;
	
	public PasteBookmarkEdit(Document2 doc, BookmarkHandler handler, Bookmark bookmark) {
		this.doc = doc;
		this.handler = handler;
		this.bookmark = bookmark;
	}
	
	@Override
	public void die() {
		bookmark = null;
		handler = null;
	}
	
	@Override
	public boolean redo() {
		Document2 doc = handler.getDocument();
		// The position is read from the bookmark at redo time, not saved when the edit was
		// recorded.
		long pos = bookmark.getStart(doc);
		handler.addBookmarkToDoors(doc, pos, bookmark);
		return true;
	}
	
	@Override
	public boolean undo() {
		String name = bookmark.getName();
		handler.removeBookmark(name);
		
		return true;
	}
}
