/*
 * Adapts a SimpleTextView to the SelectionEditor interface by answering range and selection
 * queries against the view's document. countRange delegates to canEdit, which returns 0 in this
 * class. containsRange answers false when countRange yields 1, and otherwise asks isInRange
 * whether the start offset lies before its area's end.
 */
package emo.simpletext.control;

import doc.model.api.Document2;
import app.editor2.SelectionEditor;

public class WordInputAdapter implements SelectionEditor {
	protected SimpleTextView word;
	public WordInputAdapter(SimpleTextView word) {
		super();
		this.word = word;
	}

	public int canEdit(SimpleTextView word, long start, long end, int code) {
		return 0;
	}

	@Override
	public int countRange(long start, long end, int code) {
		return canEdit(word, start, end, code);
	}

	@Override
	public void dispose() {
		word = null;
	}

	@Override
	public int countSelected(long[] selection) {
		return getSelectionLength(word.getDocument(), selection);
	}

	@Override
	public int selectIndexed(int index, long[] selection) {
		return 0;
	}

	@Override
	public boolean containsRange(long start, long end, int code) {
		if(countRange(start, end, code) == 1){
			return false;
		}
		return isInRange(word.getDocument(), start, end, code);
	}

	public boolean isInRange(Document2 doc, long start, long end, int code) {
		// The end offset of the area that holds start; start counts as inside only when it is
		// strictly smaller.
		long endOdd   = doc.getAreaEndOffset(start);
		return start < endOdd;
	}

	public int getSelectionLength(Document2 doc, long[] selection) {
		return 0;
	}
}
