/*
 * Holds the view origin and size of an embedded sheet table, along with the bounds of its shape,
 * so that undo and redo can swap them with the current values. Each direction reads the present
 * start row, start column, row count and column count, applies the stored ones, then keeps the
 * read values for the next call. Repeated undo and redo therefore alternate between two states.
 * The shape bounds are swapped the same way when a shape was captured.
 */
package emo.ss.model.undo;

import android.view.View;

import app.editor.ShapeObject;

import com.android.java.awt.geom.Rectangle2D;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetTableView;

public class EmbedTableEdit extends EAbstractUndoableEdit {
	private SheetTableView table;
	private View view;
	private Worksheet sheet;
	private ShapeObject solid;
	private Rectangle2D.Float solidRect;

	private int sheetID;
	private int oldStartRow;
	private int oldStartColumn;
	private int oldRowCount;
	private int oldColumnCount;

	public EmbedTableEdit(SheetTableView table, View view, int oldStartRow, int oldStartColumn, int oldRowCount,
			int oldColumnCount) {
		this.table = table;
		this.view = view;
		this.sheet = table.getSheet();
		if (sheet == null) {
			return;
		}
		// solidRect is a clone, so later changes to the shape's bounds do not alter the saved
		// rectangle. It stays null when the shape has no pointer, and that turns off the bounds
		// swap.
		solid = (ShapeObject) table.getSolidObject();
		if (solid != null && solid.getShapeByPointer() != null) {
			solidRect = (Rectangle2D.Float) solid.getShowBounds().clone();
		}

		sheetID = sheet.getID();
		this.oldStartRow = oldStartRow;
		this.oldStartColumn = oldStartColumn;
		this.oldRowCount = oldRowCount;
		this.oldColumnCount = oldColumnCount;
	}

	public void clear() {
		table = null;
		view = null;
		sheet = null;
		solid = null;
		solidRect = null;
	}

	public int getOldColumnCount() {
		return oldColumnCount;
	}

	public int getOldRowCount() {
		return oldRowCount;
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		// View 0 of sheetID is the one read and written. All current values are read before any
		// setter runs, so the swap loses nothing.
		int startRow = sheet.getViewStartRow(sheetID, 0);
		int startColumn = sheet.getViewStartColumn(sheetID, 0);
		int rowCount = table.getRowCount();
		int columnCount = table.getColumnCount();
		sheet.setViewStartRow(sheetID, 0, oldStartRow);
		sheet.setViewStartColumn(sheetID, 0, oldStartColumn);
		table.setRowCount(oldRowCount);
		table.setColumnCount(oldColumnCount);
		oldStartRow = startRow;
		oldStartColumn = startColumn;
		oldRowCount = rowCount;
		oldColumnCount = columnCount;
		if (solid != null && solid.getShapeByPointer() != null && solidRect != null) {
			Rectangle2D.Float rect = (Rectangle2D.Float) solid.getShowBounds().clone();
			// Content change is switched off around setBounds and switched back on after it, so
			// the bounds move happens with that flag false.
			solid.setChangeContent(false);
			solid.setBounds(solidRect.x, solidRect.y, solidRect.width, solidRect.height);
			solid.setChangeContent(true);
			solidRect = rect;
			view.invalidate();
		}
		return true;
	}

	/**
	 * Identical to redo, because both perform the same swap of stored and current values.
	 */
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		int startRow = sheet.getViewStartRow(sheetID, 0);
		int startColumn = sheet.getViewStartColumn(sheetID, 0);
		int rowCount = table.getRowCount();
		int columnCount = table.getColumnCount();
		sheet.setViewStartRow(sheetID, 0, oldStartRow);
		sheet.setViewStartColumn(sheetID, 0, oldStartColumn);
		table.setRowCount(oldRowCount);
		table.setColumnCount(oldColumnCount);
		oldStartRow = startRow;
		oldStartColumn = startColumn;
		oldRowCount = rowCount;
		oldColumnCount = columnCount;
		if (solid != null && solid.getShapeByPointer() != null && solidRect != null) {
			Rectangle2D.Float rect = (Rectangle2D.Float) solid.getShowBounds().clone();
			solid.setChangeContent(false);
			solid.setBounds(solidRect.x, solidRect.y, solidRect.width, solidRect.height);
			solid.setChangeContent(true);
			solidRect = rect;
			view.invalidate();
		}
		return true;
	}
}
