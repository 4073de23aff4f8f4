/*
 * Handles keyboard input for the word-processing view. newAction wraps a modifier and key code in
 * a KeyActionHandler. Auto-correct is passed on to FUtilities. Typed text goes to ErrorSink first
 * and reaches SelectionOps only if ErrorSink does not take it. A per-instance shortcut array is
 * kept through a getter and setter, alongside two shared static tables.
 */
package emo.wp.control;

import emo.wp.funcs.FUtilities;

public class WpShortcutControl extends emo.simpletext.control.WordKeyManager {
	/**
	 * Static and mutable, so a change made through any reference is seen by every instance and
	 * every caller.
	 */
	public static int[] defaultShortcutKey = { 0, 67 };

	public static int[] defaultShortcutKey1 = { 0, 27, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 120, 0, 122,
			0, 38, 0, 40, 0, 33, 0, 34, 0, 9, 0, 8, 0, 36, 0, 35, 0, 10, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 0, 38, 0,
			38, 0, 40, 0, 40, 0, 155, 0, 525, 2, 65, 2, 67, 2, 68, 2, 73, 2, 75, 2, 81, 2, 84, 2, 85, 2, 86, 2, 88, 2,
			90, 2, 89, 2, 48, 2, 51, 2, 52, 2, 54, 2, 70, 2, 71, 2, 72, 2, 91, 2, 93, 2, 113, 2, 114, 2, 122, 2, 9, 2,
			45, 2, 91, 2, 93, 2, 32, 2, 8, 2, 127, 2, 37, 2, 37, 2, 39, 2, 39, 2, 38, 2, 33, 2, 40, 2, 34, 2, 36, 2, 35,
			2, 10, 3, 10, 3, 75, 3, 84, 3, 67, 3, 86, 3, 78, 3, 81, 3, 116, 3, 118, 3, 120, 3, 122, 3, 37, 3, 37, 3, 39,
			3, 39, 3, 38, 3, 38, 3, 40, 3, 40, 3, 36, 3, 35, 3, 45, 3, 44, 3, 46, 8, 88, 8, 112, 8, 114, 8, 118, 8, 120,
			8, 37, 8, 37, 8, 39, 8, 39, 8, 38, 8, 33, 8, 40, 8, 34, 10, 49, 10, 50, 10, 51, 10, 67, 10, 68, 10, 69, 10,
			70, 10, 75, 10, 77, 10, 82, 10, 83, 10, 84, 10, 116, 8, 36, 8, 35, 8, 33, 8, 34, 9, 49, 9, 50, 9, 51, 9, 52,
			9, 53, 9, 54, 9, 55, 9, 56, 9, 57, 9, 67, 9, 68, 9, 80, 9, 84, 9, 112, 9, 37, 9, 37, 9, 39, 9, 39, 9, 38, 9,
			38, 9, 40, 9, 61, 9, 45, 9, 88, 1, 114, 1, 115, 1, 117, 1, 118, 1, 119, 1, 120, 1, 121, 1, 122, 1, 36, 1,
			35, 1, 33, 1, 34, 1, 38, 1, 38, 1, 40, 1, 40, 1, 9, 1, 8, 1, 10, 1, 37, 1, 37, 1, 39, 1, 39, 11, 47, 11,
			65 };

	/**
	 * Null until setDefaultShortcutKey runs, so getDefaultShortcutKey returns null before then;
	 * the caller's array is stored as given, not copied.
	 */
	private int[] defaultKey;

	public WpShortcutControl() {

	}

	@Override
	public emo.simpletext.control.KeyActionHandler newAction(int keyModifiers, int keyCode,
			app.editor2.EditorContext context) {
		// Only the modifiers and key code reach the handler; the context is not passed on.
		return new emo.simpletext.control.KeyActionHandler(keyModifiers, keyCode);
	}


	@Override
	public void dealAutoCorrect(app.editor2.EditorContext ctrl, String text, char c) {
		// The cast requires the context to be a SimpleTextView; any other EditorContext throws
		// ClassCastException here.
		FUtilities.autoCorrect((emo.simpletext.control.SimpleTextView) ctrl, text, c);
	}

	@Override
	public void insertString(String string, app.editor2.EditorContext context) {
		if (context instanceof EWord) {
		}
		emo.simpletext.control.SimpleTextView ctrl = (emo.simpletext.control.SimpleTextView) context;
		// When tryHandleInput returns true the input counts as consumed and no text is inserted;
		// only a false result lets the string go into the document at the selection.
		if (!ErrorSink.tryHandleInput(ctrl, string)) {
			SelectionOps.insertText(string, ctrl, true, true);
		}
	}

	public void select(int pos) {

	}

	@Override
	public int[] getDefaultShortcutKey() {
		return defaultKey;
	}

	@Override
	public void setDefaultShortcutKey(int[] defaultKey) {
		this.defaultKey = defaultKey;
	}

	@Override
	public void dispose() {

	}

}
