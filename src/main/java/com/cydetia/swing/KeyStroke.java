/*
 * Factory methods for key strokes layered on AWTKeyStroke. Most of them lock on
 * AWTKeyStroke.class, register KeyStroke as the subclass, and cast the shared lookup's result to
 * KeyStroke. The string form returns an AWTKeyStroke, or null on bad input. The deprecated
 * char-and-release form builds an instance directly.
 */
package com.cydetia.swing;

import com.android.java.awt.AWTKeyStroke;

/**
 * KeyStroke
 */
public class KeyStroke extends AWTKeyStroke {
	private static final long serialVersionUID=-9060180771037902530L;
	
	/**
	 * Returns null for null or empty text, or when parsing throws, after printing the stack trace;
	 * it registers no subclass, so its result is typed only as AWTKeyStroke.
	 */
	public static AWTKeyStroke getKeyStroke(String representation) {
		if (representation == null || representation.length() == 0) {
			return null;
		}
		AWTKeyStroke ret = null;
		synchronized (AWTKeyStroke.class) {
			try {
			 ret=getAWTKeyStroke(representation);
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return ret;
	}
	private KeyStroke() {
	}
	private KeyStroke(char keyChar,
			int keyCode,
			int modifiers,
			boolean onKeyRelease) {
		super(keyChar, keyCode, modifiers, onKeyRelease);
	}
	public static KeyStroke getKeyStroke(char keyChar) {
		synchronized (AWTKeyStroke.class) {
			registerSubclass(KeyStroke.class);
			// The cast relies on the lookup returning an instance of the subclass registered just
			// above.
			return (KeyStroke)AWTKeyStroke.getAWTKeyStroke(keyChar);
		}
	}
	@Deprecated
	public static KeyStroke getKeyStroke(char keyChar, boolean onKeyRelease) {
		// Builds a fresh instance with key code 0 and no modifiers, bypassing the lock, the
		// registration and the lookup.
		return new KeyStroke(keyChar, 0, 0, onKeyRelease);
	}
	public static KeyStroke getKeyStroke(int keyCode,
			int modifiers) {
		synchronized (AWTKeyStroke.class) {
			registerSubclass(KeyStroke.class);
			return (KeyStroke)AWTKeyStroke.getAWTKeyStroke(keyCode, modifiers);
		}
	}
	public static KeyStroke getKeyStroke(int keyCode,
			int modifiers,
			boolean onKeyRelease) {
		synchronized (AWTKeyStroke.class) {
			registerSubclass(KeyStroke.class);
			return (KeyStroke)AWTKeyStroke.getAWTKeyStroke(keyCode,
					modifiers,
					onKeyRelease);
		}
	}
	
	public static KeyStroke getKeyStroke(Character keyChar,
			int modifiers) {
		synchronized (AWTKeyStroke.class) {
			registerSubclass(KeyStroke.class);
			return (KeyStroke)AWTKeyStroke.getAWTKeyStroke(keyChar, modifiers);
		}
	}

	
}
