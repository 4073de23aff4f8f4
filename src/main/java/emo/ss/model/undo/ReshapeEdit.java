/*
 * Undoes and redoes a change to the layout of a text box held in one cell. The constructor saves
 * eleven layout properties, so it has to be created while the layout still has its earlier values.
 * undoOrRedo finds the layout again from the book ID, sheet ID, row and column, writes the saved
 * properties into it, and keeps the layout's current properties for the next call. After the swap
 * it fires an event on the sheet.
 */
package emo.ss.model.undo;

import emo.commonkit.caption.CaptionValue;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.TextBoxLayout;
import emo.interfaces.ss.Worksheet;

public class ReshapeEdit extends EAbstractUndoableEdit {
	
	private int bookID;
	private int sheetID;
	private int row;
	private int col;
	private int horizontalAlign;
	private float bothScale;
	private float horiScale;
	private int leftMargin;
	private int rotation;
	private int topMargin;
	private int verticalAlign;
	private float vertScale;
	private boolean isBoth;
	private boolean isDisplay;
	private boolean isFitToCell;
	
	/**
	 * Only IDs and coordinates are stored, so the cell is read fresh on each undo or redo.
	 */
	public ReshapeEdit(int bookID, int sheetID, int row, int col, TextBoxLayout layout) {
		
		this.bookID = bookID;
		this.sheetID = sheetID;
		this.row = row;
		this.col = col;
		set(layout);
	}
	
	/**
	 * Copies every property that undoOrRedo later swaps; a property added there must be added here
	 * too.
	 */
	private void set(TextBoxLayout layout) {

		horizontalAlign = layout.getHorizontalAlign();
		bothScale = layout.getBothScale();
		horiScale = layout.getHoriScale();
		leftMargin = layout.getLeftMargin();
		rotation = layout.getRotation();
		topMargin = layout.getTopMargin();
		verticalAlign = layout.getVerticalAlign();
		vertScale = layout.getVertScale();
		isBoth = layout.isBoth();
		isDisplay = layout.isDisplay();
		isFitToCell = layout.isFitToCell();
	}

	private void undoOrRedo() {
		
		Worksheet sheet = DoorsRegistry.getBook(bookID).getSpreadsheetBook().getSheet(sheetID);
				
		// The layout may sit inside a CaptionValue and then inside a formula's value. It is
		// unwrapped in that order.
		Object cellValue = sheet.getCellValue(row, col);
		if (cellValue instanceof CaptionValue) {
			cellValue = ((CaptionValue) cellValue).getValue();	
		}
		boolean isForm = (cellValue instanceof SheetFormula);
		Object value;
		if (isForm) {
			value = ((SheetFormula) cellValue).getValue();
		} else {
			value = cellValue;
		}

		// For a picture that is not a media object, the layout is taken from the whole cell object
		// from getEntireCell.
		if (value instanceof Picture && !(value instanceof Media)) {
			value = sheet.getEntireCell(row, col);
		}
		
		// If no layout is found, no property changes, but the formula write-back and the event
		// below still run.
		if (value instanceof TextBoxLayout) {
			TextBoxLayout layout = (TextBoxLayout) value;
			
			// Read the current values before writing the saved ones, so that both directions keep
			// working.
			int horizontalAlign = layout.getHorizontalAlign();
			float bothScale = layout.getBothScale();
			float horiScale = layout.getHoriScale();
			int leftMargin = layout.getLeftMargin();
			int rotation = layout.getRotation();
			int topMargin = layout.getTopMargin();
			int verticalAlign = layout.getVerticalAlign();
			float vertScale = layout.getVertScale();
			boolean isBoth = layout.isBoth();
			boolean isDisplay = layout.isDisplay();
			boolean isFitToCell = layout.isFitToCell();
			
			layout.setHorizontalAlign(this.horizontalAlign);
			layout.setBothScale(this.bothScale);
			layout.setHoriScale(this.horiScale);
			layout.setLeftMargin(this.leftMargin);
			layout.setRotation(this.rotation);
			layout.setTopMargin(this.topMargin);
			layout.setVerticalAlign(this.verticalAlign);
			layout.setVertScale(this.vertScale);
			layout.setBoth(this.isBoth);
			layout.setDisplay(this.isDisplay);
			layout.setFitToCell(this.isFitToCell);

			this.horizontalAlign = horizontalAlign;
			this.bothScale = bothScale;
			this.horiScale = horiScale;
			this.leftMargin = leftMargin;
			this.rotation = rotation;
			this.topMargin = topMargin;
			this.verticalAlign = verticalAlign;
			this.vertScale = vertScale;
			this.isBoth = isBoth;
			this.isDisplay = isDisplay;
			this.isFitToCell = isFitToCell;
		}
		
		// When the value came from a formula, it is set back into that formula.
		if (isForm) {
			((SheetFormula) cellValue).setValue(value);
		}
		sheet.fireEvents(16777216L);
	}
	
	/**
	 * Does not release anything; the fields are primitives and IDs.
	 */
	public void clear() {
		
	}
	
	public boolean redo() {
		
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}

	public boolean undo() {
		
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}
}
