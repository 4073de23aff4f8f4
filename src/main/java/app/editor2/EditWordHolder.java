/*
 * Exposes a group of SimpleTextView editing views as first, last, next and current editor, with
 * open and availability state, release, reset and a per-view preferred size.
 */
package app.editor2;

import com.android.java.awt.Dimension;

import emo.simpletext.control.SimpleTextView;

/**
 * 编辑视图控制.
 */
public interface EditWordHolder {

	boolean isAvailable();
	
	void release();

	Dimension getPreferredSize(SimpleTextView ewd);

	int getState();

	void reset();
	
	SimpleTextView getFirstWord();
	
	SimpleTextView getLastWord();
	
	void setCheckEnabled(boolean set);

	SimpleTextView getEditor();

	boolean isOpen();

	SimpleTextView getNextWord();
	
}
