/*
 * Holds a text run's attributes, names, start index and sort key; runs sort by ascending sortKey.
 */
package emo.fc.html;

import com.cydetia.swing.text.AttributeSet;

import java.util.Vector;

public class TextRunInfo implements Comparable<TextRunInfo> {
	
	protected AttributeSet attributes;
	protected Vector<String> names;
	protected int startIndex;
	protected int sortKey;

	public TextRunInfo() {
		names = new Vector<String>();
	}

	@Override
	public int compareTo(TextRunInfo another) {
		return sortKey - another.sortKey;
	}
	
	/**
	 * clear() drops the names list, while reset() empties it for reuse and needs it still present.
	 */
	protected void clear() {
		attributes = null;
		if (names != null) {
			names.clear();
			names = null;
		}
	}
	
	protected void reset() {
		names.clear();
		startIndex = 0;
		sortKey = 0;
	}
}
