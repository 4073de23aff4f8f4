/*
 * Content holder that holds nothing: getContent returns null, isType rejects every type,
 * operateContent ignores its input, getType reports 4 and index stays -1.
 */
package emo.graphics;

import app.content.ContentHolder;

public class EmptyShapeContent implements ContentHolder {
	private int index = -1;

	public int getIndex() {
		return index;
	}

	@Override
	public Object getContent(int t, Object... o) {
		return null;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public boolean isType(int type) {
		return false;
	}

	@Override
	public void operateContent(int type, Object... o) {

	}
}
