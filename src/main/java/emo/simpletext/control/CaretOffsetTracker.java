package emo.simpletext.control;

import app.editor2.CaretListener;

public abstract class CaretOffsetTracker implements CaretListener {
	protected long[] cachedOffsets;
	protected SimpleTextView editor;
	protected boolean invalid;
	protected long anchor = -1;
	/** Pictures are laid out as images while a shape's text is drawn to a picture (saved and restored by ShapeHelper). */
	private boolean imageMode;
	/** Text wraps around linked objects while a paste link is refreshed (saved and restored by PasteLinkUtils). */
	private boolean wrapState;

	public boolean isImageMode() {
		return imageMode;
	}

	public void setImageMode(boolean imageMode) {
		this.imageMode = imageMode;
	}

	public boolean getWrapState() {
		return wrapState;
	}

	public void setWrapState(boolean wrapState) {
		this.wrapState = wrapState;
	}

	public void clearCache() {
		cachedOffsets = null;
	}

	/**
	 * While invalid is set this returns null even if offsets are still cached.
	 */
	public long[] getOffsets() {
		return invalid ? null : cachedOffsets;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean val) {
		invalid = val;
	}

	/**
	 * A second call finds editor null and skips removing the listener.
	 */
	public void dispose() {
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
