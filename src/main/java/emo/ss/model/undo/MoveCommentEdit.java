/*
 * Saves a comment shape's anchor cell, end-point coordinates, start and end cells and cell scales,
 * and swaps them with the shape's current values on undo and redo.
 */
package emo.ss.model.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;

public class MoveCommentEdit extends EAbstractUndoableEdit {
	private ShapeObject com;
	private int row;
	private int col;
	private float x;
	private float x2;
	private float y;
	private float y2;
	private int startRow;
	private int startColumn;
	private int endRow;
	private int endColumn;
	private float startCellHorScale;
	private float startCellVerScale;
	private float endCellHorScale;
	private float endCellVerScale;

	/**
	 * The constructor must run before the shape is moved, because the values read here are what
	 * the first undo restores.
	 */
	public MoveCommentEdit(ShapeObject com) {
		this.com = com;
		row = com.getCommentRow();
		col = com.getCommentColumn();
		x = com.getX();
		x2 = com.getX2();
		y = com.getY();
		y2 = com.getY2();
		startRow = this.com.getStartRow();
		startColumn = this.com.getStartColumn();
		endRow = this.com.getEndRow();
		endColumn = this.com.getEndColumn();
		startCellHorScale = this.com.getStartCellHorScale();
		startCellVerScale = this.com.getStartCellVerScale();
		endCellHorScale = this.com.getEndCellHorScale();
		endCellVerScale = this.com.getEndCellVerScale();
	}

	/**
	 * Reads all fourteen current values first, then applies the stored ones, then stores the read
	 * ones, so calling it twice returns the shape to where it started.
	 */
	private void process() {

		int oldrow = com.getCommentRow();
		int oldcol = com.getCommentColumn();
		float oldx = com.getX();
		float oldx2 = com.getX2();
		float oldy = com.getY();
		float oldy2 = com.getY2();
		int oloStartRow = com.getStartRow();
		int oldstartColumn = com.getStartColumn();
		int oldendRow = com.getEndRow();
		int oldendColumn = com.getEndColumn();
		float oldstartCellHorScale = com.getStartCellHorScale();
		float oldstartCellVerScale = com.getStartCellVerScale();
		float oldendCellHorScale = com.getEndCellHorScale();
		float oldendCellVerScale = com.getEndCellVerScale();
		com.setStartRow(startRow);
		com.setStartColumn(startColumn);
		com.setEndRow(endRow);
		com.setEndColumn(endColumn);

		com.setCommentRow(row);
		com.setCommentColumn(col);
		// setStartEnd takes x, y, x2, y2 in that order, which differs from the order of the
		// fields.
		com.setStartEnd(x, y, x2, y2);
		com.setStartCellHorScale(startCellHorScale);
		com.setStartCellVerScale(startCellVerScale);
		com.setEndCellHorScale(endCellHorScale);
		com.setEndCellVerScale(endCellVerScale);

		// Marks the comment point as changed only after all new values are set.
		com.setCommentPointChange(true);
		startRow = oloStartRow;
		startColumn = oldstartColumn;
		endRow = oldendRow;
		endColumn = oldendColumn;
		row = oldrow;
		col = oldcol;
		x = oldx;
		y = oldy;
		x2 = oldx2;
		y2 = oldy2;
		startCellHorScale = oldstartCellHorScale;
		startCellVerScale = oldstartCellVerScale;
		endCellHorScale = oldendCellHorScale;
		endCellVerScale = oldendCellVerScale;
	}

	/**
	 * Only the shape reference is dropped; the numeric fields stay.
	 */
	public void clear() {
		this.com = null;
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		process();
		return true;
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		process();
		return true;
	}
}
