/*
 * Holds process-wide paste-link state as static flags plus one shared source table. Every caller
 * reads and writes the same values through static getters and setters, with no instance needed. No
 * method here ties one flag to another, so callers set and clear them in whatever order their
 * operations need. FlagUndoEdit lets the undoing flag take part in an undo history, switching it
 * between two recorded values.
 */
package emo.system.link.pastelink;

import emo.interfaces.ss.LinkRangeModel;
import emo.simpletext.model.undo.UndoEdit2;

public class PasteLinkFlags {

	/**
	 * Starting values: enabled and visible are true, suspended, selectionLocked and printing are
	 * false, and the other fields take Java's defaults of false or null.
	 */
	private static boolean suspended = false;
	private static boolean dirty;
	/**
	 * Shared by every caller until replaced through setSourceTable; null until first set.
	 */
	private static LinkRangeModel sourceTable;
	private static boolean selectionLocked = false;
	private static boolean enabled = true;
	private static boolean printing = false;
	private static boolean initialized;
	private static boolean undoing;
	private static boolean building;
	private static boolean ready;
	private static boolean editorActive;
	private static boolean visible = true;
	private static boolean deleting;

	public static boolean getSuspended() {
		return suspended;
	}
	public static boolean getDirty() {
		return dirty;
	}
	public static LinkRangeModel getSourceTable() {
		return sourceTable;
	}
	public static boolean getSelectionLocked() {
		return selectionLocked;
	}
	public static boolean getEnabled() {
		return enabled;
	}
	public static boolean getPrinting() {
		return printing;
	}
	public static boolean getInitialized() {
		return initialized;
	}
	public static boolean getUndoing() {
		return undoing;
	}
	public static boolean getBuilding() {
		return building;
	}
	public static boolean getReady() {
		return ready;
	}
	public static boolean getEditorActive() {
		return editorActive;
	}
	public static boolean getVisible() {
		return visible;
	}
	public static void setSelectionLocked(boolean bool) {
		selectionLocked = bool;
	}
	public static void setPrinting(boolean printing) {
		PasteLinkFlags.printing = printing;
	}
	public static void clearLegacyFlag(boolean value) {
		// intentionally does nothing
	}
	public static void setSuspended(boolean value) { suspended = value; }
	public static void setInitialized(boolean value) { initialized = value; }
	public static void clearLegacyFlag2(boolean value) {
		// intentionally does nothing
	}
	public static void setUndoing(boolean value) { undoing = value; }
	public static void setBuilding(boolean value) { building = value; }
	public static void setDirty(boolean value) { dirty = value; }
	public static void setSourceTable(LinkRangeModel table) { sourceTable = table; }
	public static void setEditorActive(boolean value) { editorActive = value; }
	public static void setVisible(boolean value) { visible = value; }
	/** Set while cells that hold links are deleted; links are not updated meanwhile. */
	public static void setDeleting(boolean value) { deleting = value; }
	public static boolean getDeleting() {
		return deleting;
	}

	/**
	 * Captures the undoing flag as it stands when the edit is built, together with the value
	 * passed in. Undo writes the captured value back and redo writes the passed value, so building
	 * the edit does not by itself change the flag. Both always report success.
	 */
	public static class FlagUndoEdit extends UndoEdit2 {
		private boolean initialValue;
		private boolean newValue;
		public FlagUndoEdit(boolean newValue) {
			initialValue = undoing;
			this.newValue = newValue;
		}
		@Override
		public boolean undo() {
			undoing = initialValue;
			return true;
		}
		@Override
		public boolean redo() {
			undoing = newValue;
			return true;
		}
		@Override
		public void die() {

		}

	}
}
