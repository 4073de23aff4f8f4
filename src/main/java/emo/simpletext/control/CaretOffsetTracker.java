/*
 * An abstract caret listener that keeps cached offsets, an anchor that stays -1 until set, and an
 * invalid flag. While the flag is set, getOffsets returns null whatever is cached.
 */
package emo.simpletext.control;

import app.editor2.CaretListener;

public abstract class CaretOffsetTracker implements CaretListener {
	protected long[] cachedOffsets;
	protected SimpleTextView editor;
	protected boolean invalid;
	protected long anchor = -1;

	public void clearCache() {
		cachedOffsets = null;
	}

	public long[] getOffsets() {
		return invalid ? null : cachedOffsets;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean val) {
		invalid = val;
	}

	public void dispose() {
		// The listener removes itself before the editor reference is dropped, because once the
		// reference is null it can no longer be removed.
		if (editor != null) {
			// 将自己从监听器列表中去掉
			editor.removeCaretListener(this);
		}
		editor = null;
		cachedOffsets = null;
	}

	public void setAnchor(long offset) {
		anchor = offset;
	}
}
