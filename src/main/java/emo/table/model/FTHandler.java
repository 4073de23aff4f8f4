/*
 * Implements the clipboard listener with empty behaviour: copy and cut return null, filter returns
 * 0, and paste and remove do nothing. The only state is the document given at construction, which
 * getDocument returns until dispose clears it to null.
 */
package emo.table.model;

import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;

public class FTHandler implements ClipboardListener {
	
	private Document2 doc;
	
	public FTHandler(Document2 doc) {
		this.doc = doc;
	}

	@Override
	public int[][] copy(Document2 document,
			long fStart, long fEnd, DocumentMetadata dest) {
		return null;
	}

	@Override
	public int[][] cut(Document2 document, long fStart, long fEnd,
			DocumentMetadata dest) {
		return null;
	}

	@Override
	public void dispose() {
		this.doc = null;
	}

	@Override
	public long filter(long offset, long len) {
		return 0;
	}

	@Override
	public Document2 getDocument() {
		return this.doc;
	}

	/**
	 * Returns the same fixed code as getHandlerType.
	 */
	public int getFlag() {
		return 17;
	}

	public int getHandlerType() {
		return 17;
	}

	@Override
	public void paste(Document2 document, long fStart, long fEnd,
			DocumentMetadata src) {
	}

	@Override
	public void remove(long fStart, long fEnd) {
	}

}
