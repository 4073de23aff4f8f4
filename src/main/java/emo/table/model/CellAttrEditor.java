/*
 * Reads and writes the formatting of one table cell, backed by a worksheet that stores per-cell
 * DCellAttr records and integer extended attributes keyed by numeric ids. Getters look first at
 * the cell's own record, then at a sheet-level record, then return a fixed default, and several
 * switch to values from the enclosing Table instead. Border edits pass through one ChartStyle
 * whose fields are reused per edge: left in fillType/shadowColor/shadowWidth, top in
 * mode/lineColor/lineWidth, right in shadowType/textColor/textWidth, bottom in
 * lineType/fillColor/fillWidth, LTop in gridType/titleColor/titleWidth and RTop in
 * textType/gridColor/gridWidth, with type -1 meaning no border. When the table's padding is zero,
 * border setters also write the matching edge of adjacent cells so that shared edges agree. Flag
 * setters write through setCellExtAttr and first record a TableAttrUndo when the document's undo
 * flag is set.
 */
package emo.table.model;

import com.android.java.awt.Color;

import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.table.model.undo.TableAttrUndo;

public class CellAttrEditor implements CellFormat {
	private Document2 document;
	/**
	 * Worksheet looked up by the cell's sheet id in the constructor; it holds the attribute
	 * records and extended keys this class reads and writes.
	 */
	private Worksheet extAttrStore;
	private int sheetId;
	private TableCell cell;
	/**
	 * One ChartStyle reused by readBorders, getBackColor and mergeInheritedBorders and created
	 * lazily, so callers get the same object each time and a later call overwrites what an earlier
	 * caller holds.
	 */
	private ChartStyle borderAttr;

	/**
	 * Caches the sheet id, document and worksheet once; they are not looked up again for the life
	 * of this object, and dispose nulls them.
	 */
	public CellAttrEditor(TableCell cell) {
		this.cell = cell;
		sheetId = cell.getSheetID();
		document = cell.getDocument();
		extAttrStore = TableUtils.getSheetByID(document, sheetId);
	}

	/**
	 * Copies each edge of cattr into borderAttr, using type -1 where the edge flag is off; the
	 * color and width then keep whatever the shared object last held. A stored width of 0 is
	 * reported as 0.5F.
	 */
	private ChartStyle readBorders(DCellAttr cattr) {
		if (borderAttr == null) {
			borderAttr = new ChartStyle();
		}
		if (cattr.hasLeftB) {
			borderAttr.fillType = cattr.lbType;
			borderAttr.shadowColor = cattr.lbColor;
			borderAttr.shadowWidth = (cattr.lbWidth == 0 ? 0.5F : cattr.lbWidth);
		} else {
			borderAttr.fillType = -1;
		}
		if (cattr.hasTopB) {
			borderAttr.mode = cattr.tbType;
			borderAttr.lineColor = cattr.tbColor;
			borderAttr.lineWidth = (cattr.tbWidth == 0 ? 0.5F : cattr.tbWidth);
		} else {
			borderAttr.mode = -1;
		}
		if (cattr.hasLTopB) {
			borderAttr.gridType = cattr.ltbType;
			borderAttr.titleColor = cattr.ltbColor;
			borderAttr.titleWidth = (cattr.ltbWidth == 0 ? 0.5F : cattr.ltbWidth);
		} else {
			borderAttr.gridType = -1;
		}
		if (cattr.hasRTopB) {
			borderAttr.textType = cattr.rtbType;
			borderAttr.gridColor = cattr.rtbColor;
			borderAttr.gridWidth = (cattr.rtbWidth == 0 ? 0.5F : cattr.rtbWidth);
		} else {
			borderAttr.textType = -1;
		}
		BasicRange range = getRange();
		// For a range spanning columns 2 to 4 starting at row 5, the right border is read from the
		// record at (5, 4); a missing record there counts as no border.
		if (range.getColumnCount() > 1) {
			int row = range.getStartRow();
			int column = range.getEndColumn();
			DCellAttr edgeAttr = TableUtils.getCellAttr(extAttrStore, row, column);
			if (edgeAttr == null || !edgeAttr.hasRightB) {
				borderAttr.shadowType = -1;
			} else {
				borderAttr.shadowType = edgeAttr.rbType;
				borderAttr.textColor = edgeAttr.rbColor;
				borderAttr.textWidth = edgeAttr.rbWidth == 0 ? 0.5F : edgeAttr.rbWidth;
			}
		} else {
			if (cattr.hasRightB) {
				borderAttr.shadowType = cattr.rbType;
				borderAttr.textColor = cattr.rbColor;
				borderAttr.textWidth = cattr.rbWidth == 0 ? 0.5F : cattr.rbWidth;
			} else {
				borderAttr.shadowType = -1;
			}
		}
		// Likewise the bottom border of a multi-row range is read at (endRow, startColumn), the
		// position setBottomColor and setLeftColor write it to.
		if (range.getRowCount() > 1) {
			int row = range.getEndRow();
			int column = range.getStartColumn();
			DCellAttr edgeAttr = TableUtils.getCellAttr(extAttrStore, row, column);
			if (edgeAttr == null || !edgeAttr.hasBottomB) {
				borderAttr.lineType = -1;
			} else {
				borderAttr.lineType = edgeAttr.bbType;
				borderAttr.fillColor = edgeAttr.bbColor;
				borderAttr.fillWidth = (edgeAttr.bbWidth == 0 ? 0.5F : edgeAttr.bbWidth);
			}
		} else {
			if (cattr.hasBottomB) {
				borderAttr.lineType = cattr.bbType;
				borderAttr.fillColor = cattr.bbColor;
				borderAttr.fillWidth = (cattr.bbWidth == 0 ? 0.5F : cattr.bbWidth);
			} else {
				borderAttr.lineType = -1;
			}
		}
		return borderAttr;
	}

	@Override
	public void clearBorders() {
		// Resets the fill effect pair that setRotation writes and getAlign reads, and turns off
		// key 16609 through setUnderline; the border flags in the record are left as they are.
		DCellAttr attr = getWritableAttr();
		// A null record ends the call before setUnderline runs, so nothing changes.
		if (attr == null)
			return;
		attr.hasFillEffect = false;
		attr.fillIndex = 0;
		setUnderline(false);
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), attr);
	}

	@Override
	public void setBold(boolean bold) {
		// The old value comes from the format's isUnderline; CellAttrEditor.isUnderline reads key
		// 16318, the key written below. Equal values return early without an undo entry.
		boolean old = cell.getFormat().isUnderline();
		if (old == bold) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16318);
			document.fireUndoableEditUpdate(undo);
		}
		if (bold) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16318, 1);
		} else {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16318, 0);
			// Turning the flag off also sets the cell value to null through setCellValueWithUndo.
			TableRangeEditor.setCellValueWithUndo(document, extAttrStore,
					getRow(), getColumn(), null);
		}
	}

	@Override
	public boolean isBold() {
		// Any non-zero value at key 16267, which setVisible writes as 1 or 0, counts as set.
		// getIndent, getSpacing, getPadding and getWidth switch to table-level values when it is.
		return extAttrStore.getExtAttrIndex(getRow(), getColumn(),
				16267) != 0;
	}

	@Override
	public int getBorderStyle() {
		// Key 16270 is written by setAlign; an index AttrUtil rejects reads as 0, and isItalic
		// builds on this result.
		int index = extAttrStore.getExtAttrIndex(getRow(), getColumn(),
				16270);
		if (!AttrUtil.isValidIndex(index)) {
			return 0;
		}
		return index;
	}

	@Override
	public void setBorderWidth(float indent) {
		// Writes the left indent that getPadding reads, stored as 1000 times the truncated value;
		// 1.5 becomes 1500 if truncateToPrecision leaves it unchanged.
		DCellAttr ra = getWritableAttr();
		ra.hasLeftIndent = true;
		ra.leftIndent = (int) (1000 * TableUtils.truncateToPrecision(indent));
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public float getBorderWidth() {
		// A selected cell always reports 12 without reading storage.
		if (cell.isSelected()) {
			return 12f;
		}
		int index = extAttrStore.getExtAttrIndex(getRow(), getColumn(),
				16265);
		if (!AttrUtil.isValidIndex(index)) {
			return 0;
		}
		// The table wrap flag chooses the scale. With it set, the stored thousandths are returned
		// directly, so 2500 reads as 2.5, matching the unconverted write in setSpacing; otherwise
		// the value passes through Units.toDisplayValue first.
		if (isWrap()) {
			return index / 1000f;
		}
		float w = Units.toDisplayValue(index);
		return w / 1000f;
	}

	@Override
	public void setBorderColor(ChartStyle chartStyle) {
		// Sets the right border from shadowType, textColor and textWidth.
		final int type = chartStyle.shadowType;
		final Color color = chartStyle.textColor;
		final float w = chartStyle.textWidth;
		final Table table = (Table) cell.getParent().getParent();
		final BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int endRow = range.getEndRow();
		int column = range.getStartColumn();
		int endColumn = range.getEndColumn();
		final DCellAttr attr;
		// A merged range keeps its right border on the top row of its last column, where
		// readBorders reads it; a single-column cell keeps it on itself.
		if (range.getColumnCount() > 1) {
			attr = TableUtils.copyCellAttr(extAttrStore, row, endColumn);
			attr.hasRightB = true;
			attr.rbType = type;
			attr.rbColor = color;
			attr.rbWidth = w;
			TableRangeEditor.applyCellAttr(document, extAttrStore, row,
					endColumn, attr);
		} else {
			attr = getWritableAttr();
			attr.hasRightB = true;
			attr.rbType = type;
			attr.rbColor = color;
			attr.rbWidth = w;
			TableRangeEditor.applyCellAttr(document, extAttrStore, row, column,
					attr);
		}
		// With zero padding and an unselected cell, each row of the span gives the cell just past
		// endColumn the same style as its left border, written at that neighbor's start column.
		// row doubles as the loop counter from here on.
		if (table.getTableAttr().getPadding() == 0 && !cell.isSelected()) {
			int beside = endColumn + 1;
			while (row <= endRow) {
				TableElement rightCell = table.getCellForGrid(row, beside);
				if (rightCell != null) {
					int startColumn = rightCell.getRange().getStartColumn();
					final DCellAttr attr2 = TableUtils.copyCellAttr(
							extAttrStore, row, startColumn);
					attr2.hasLeftB = true;
					attr2.lbType = type;
					attr2.lbColor = color;
					attr2.lbWidth = w;
					TableRangeEditor.applyCellAttr(document, extAttrStore, row,
							startColumn, attr2);
				}
				++row;
			}
		}
	}

	@Override
	public void setAlign(int align) {
		// Compares against the format's getBorderStyle, which here reads the same key 16270, and
		// returns before recording undo when the value is unchanged.
		int old = cell.getFormat().getBorderStyle();
		if (old == align) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16270);
			document.fireUndoableEditUpdate(undo);
		}
		TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
				16270, align);
	}

	@Override
	public float getIndent() {
		// Source order is the table right pad when isBold holds, then the cell's right indent,
		// then the sheet-level record from TableRangeEditor.getCellAttr, else 8. Stored
		// thousandths go through Units.toDisplayValue before the division by 1000.
		if (isBold()) {
			return ((Table) cell.getParent().getParent()).getTableAttr()
					.getRightPad();
		}
		DCellAttr ra = getReadableAttr();
		if (ra != null && ra.hasRightIndent) {
			float w = Units.toDisplayValue(ra.rightIndent);
			return w / 1000f;
		}
		ra = TableRangeEditor.getCellAttr(extAttrStore);
		if (ra != null && ra.hasRightIndent) {
			float w = Units.toDisplayValue(ra.rightIndent);
			return w / 1000f;
		}
		return 8;
	}

	@Override
	public float getSpacing() {
		// Same lookup order as getIndent, for the bottom indent written by setWidth, with the
		// table bottom indent first and 0 as the default.
		if (isBold()) {
			return ((Table) cell.getParent().getParent()).getTableAttr()
					.getBottomIndent();
		}
		DCellAttr ra = getReadableAttr();
		// The condition reduces to a non-null record with hasBottomIndent set.
		if (ra != null && (ra == null || ra.hasBottomIndent)) {
			float w = Units.toDisplayValue(ra.bottomIndent);
			return w / 1000f;
		}
		ra = TableRangeEditor.getCellAttr(extAttrStore);
		if (ra != null && (ra == null || ra.hasBottomIndent)) {
			float w = Units.toDisplayValue(ra.bottomIndent);
			return w / 1000f;
		}
		return 0;
	}

	@Override
	public void setSpacing(float width) {
		// The old value comes from the format's getBorderWidth; CellAttrEditor's version reads key
		// 16265 and returns 12 for a selected cell.
		float old = cell.getFormat().getBorderWidth();
		if (width == old) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16265);
			document.fireUndoableEditUpdate(undo);
		}
		// With table wrap on, the width is stored as raw thousandths, so 2.5 becomes 2500;
		// otherwise it is truncated first. The int cast drops any fraction finer than a
		// thousandth.
		if (isWrap()) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16265, (int) (width * 1000f));
		} else {
			width = TableUtils.truncateToPrecision(width);
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16265, (int) (width * 1000f));
		}
	}

	@Override
	public void setItalic(boolean italic) {
		// The old value comes from the format's isItalic; CellAttrEditor.isItalic reads key 16270
		// through getBorderStyle.
		boolean old = cell.getFormat().isItalic();
		if (old == italic) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16268);
			document.fireUndoableEditUpdate(undo);
		}
		if (italic) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16268, 1);
		} else {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16268, 0);
			// Clearing the flag also sets key 16270 to 0 through setAlign, which can record its
			// own undo entry.
			setAlign(0);
		}
	}

	@Override
	public boolean isItalic() {
		// Formula cells always report false; other cells report whether key 16270 holds a valid
		// non-zero index.
		if (!cell.isFormula()) {
			return getBorderStyle() != 0;
		}
		return false;
	}

	@Override
	public void setIndent(float indent) {
		// Writes the top indent that getWidth reads, as 1000 times the truncated value.
		DCellAttr ra = getWritableAttr();
		ra.hasTopIndent = true;
		ra.topIndent = (int) (1000 * TableUtils.truncateToPrecision(indent));
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public void setBackColor(ChartStyle chartStyle) {
		// Sets the top border from mode, lineColor and lineWidth on the range's top-left cell,
		// even when the range spans several columns.
		int type = chartStyle.mode;
		Color color = chartStyle.lineColor;
		float float1 = chartStyle.lineWidth;
		Table table = (Table) cell.getParent().getParent();
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		DCellAttr attr = TableUtils
				.copyCellAttr(extAttrStore, row, startColumn);
		attr.hasTopB = true;
		attr.tbType = type;
		attr.tbColor = color;
		attr.tbWidth = float1;
		TableRangeEditor.applyCellAttr(document, extAttrStore, row,
				startColumn, attr);
		// With zero padding and a cell below the first grid row, each column of the span looks one
		// row up. Only cells lying wholly inside this range's columns get the style as their
		// bottom border, written at their top-left position, and a cell spanning several columns
		// is met and rewritten once per column.
		if (table.getTableAttr().getPadding() == 0 && row != 0) {
			int upRow = row - 1;
			int column = startColumn;
			while (column <= endColumn) {
				TableElement topCell = table.getCellForGrid(upRow, column);
				if (topCell != null) {
					BasicRange topRange = topCell.getRange();
					if (topRange.getStartColumn() >= range.getStartColumn()
							&& topRange.getEndColumn() <= range.getEndColumn()) {
						DCellAttr attr2 = TableUtils.copyCellAttr(extAttrStore,
								topRange.getStartRow(),
								topRange.getStartColumn());
						attr2.hasBottomB = true;
						attr2.bbType = type;
						attr2.bbColor = color;
						attr2.bbWidth = float1;
						TableRangeEditor.applyCellAttr(document, extAttrStore,
								topRange.getStartRow(),
								topRange.getStartColumn(), attr2);
					}
				}
				++column;
			}
		}
	}

	@Override
	public void setForeColor(ChartStyle chartStyle) {
		// Sets the left border from fillType, shadowColor and shadowWidth on the range's top-left
		// cell.
		final int type = chartStyle.fillType;
		final Color color = chartStyle.shadowColor;
		final float width = chartStyle.shadowWidth;
		final Table table = (Table) cell.getParent().getParent();
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int endRow = range.getEndRow();
		int column = range.getStartColumn();
		DCellAttr attr = TableUtils.copyCellAttr(extAttrStore, row, column);
		attr.hasLeftB = true;
		attr.lbType = type;
		attr.lbColor = color;
		attr.lbWidth = width;
		TableRangeEditor.applyCellAttr(document, extAttrStore, row, column,
				attr);
		// Mirroring runs only when padding is zero and the cell is not first among its parent's
		// children. Each row of the span then gives the cell at column - 1 a right border at that
		// neighbor's end column.
		if (table.getTableAttr().getPadding() == 0 && cell.getIndex() != 0) {
			int beside = column - 1;
			for (int i = row; i <= endRow; i++) {
				TableElement leftCell = table.getCellForGrid(i, beside);
				if (leftCell != null) {
					BasicRange leftRange = leftCell.getRange();
					int endColumn = leftRange.getEndColumn();
					DCellAttr attr2 = TableUtils.copyCellAttr(extAttrStore, i,
							endColumn);
					attr2.hasRightB = true;
					attr2.rbType = type;
					attr2.rbColor = color;
					attr2.rbWidth = width;
					TableRangeEditor.applyCellAttr(document, extAttrStore, i,
							endColumn, attr2);
				}
			}
		}
	}

	@Override
	public void setUnderline(boolean underline) {
		// The old value comes from the format's isVisible, which here reads key 16609, the key
		// written below; clearBorders calls this with false.
		boolean old = cell.getFormat().isVisible();
		if (old == underline) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16609);
			document.fireUndoableEditUpdate(undo);
		}
		if (underline) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16609, 1);
		} else {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16609, 0);
		}
	}

	/**
	 * Callers here treat a null result as meaning there is no record at this position.
	 */
	public DCellAttr getReadableAttr() {
		return TableUtils.getCellAttr(extAttrStore, getRow(), getColumn());
	}

	/**
	 * Gives the record that setters change and then pass to TableRangeEditor.applyCellAttr; only
	 * setRotation guards against a null result.
	 */
	public DCellAttr getWritableAttr() {
		return TableUtils.copyCellAttr(extAttrStore, getRow(), getColumn());
	}

	public BasicRange getRange() {
		return cell.getRange();
	}

	/**
	 * Merged cells are addressed by the top-left corner of their range, so single-position reads
	 * and writes use this column and getRow.
	 */
	public int getColumn() {
		return cell.getRange().getStartColumn();
	}

	public int getRow() {
		return cell.getRange().getStartRow();
	}

	/**
	 * Sets the cell-level wrap flag that isWrapped reads, which is separate from the table-level
	 * flag behind setWrap and isWrap.
	 */
	public void setWrapText(boolean isWrap) {
		DCellAttr ra = getWritableAttr();
		ra.setWrap = true;
		ra.isWrap = isWrap;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	/**
	 * Changes the whole table's wrap flag, which also changes how getBorderWidth and setSpacing
	 * scale key 16265.
	 */
	@Override
	public void setWrap(boolean wrap) {
		((Table) cell.getParent().getParent()).getTableAttr().setWrap(
				wrap);
	}

	@Override
	public ChartStyle getBackColor() {
		// An unselected cell with a record gets its edges from readBorders. Otherwise the shared
		// object has all six types set to -1 while its colors and widths keep earlier values.
		DCellAttr attr = getReadableAttr();
		if (!cell.isSelected() && attr != null) {
			return readBorders(attr);
		}
		if (borderAttr == null) {
			borderAttr = new ChartStyle();
		}
		borderAttr.fillType = -1;
		borderAttr.shadowType = -1;
		borderAttr.mode = -1;
		borderAttr.lineType = -1;
		borderAttr.textType = -1;
		borderAttr.gridType = -1;
		return borderAttr;
	}

	@Override
	public int getAlign() {
		// Returns the fillIndex written by setRotation: 0 for a selected cell, then the cell's
		// record, then the sheet record from getSheetCellAttr, each used only when hasFillEffect
		// is set.
		if (cell.isSelected()) {
			return 0;
		}
		DCellAttr ra = getReadableAttr();
		if (ra != null && ra.hasFillEffect) {
			return ra.fillIndex;
		}
		ra = TableRangeEditor.getSheetCellAttr(document, sheetId);
		if (ra != null && ra.hasFillEffect) {
			return ra.fillIndex;
		}
		return 0;
	}

	@Override
	public void dispose() {
		// After this, any method that touches cell, document or the store throws
		// NullPointerException.
		cell = null;
		if (borderAttr != null) {
			borderAttr.reset();
			borderAttr = null;
		}
		document = null;
		extAttrStore = null;
	}

	/**
	 * Fills every edge that getBackColor reports as -1 from the table's border ChartStyle,
	 * choosing the outer or inner table values by the cell's position.
	 */
	protected ChartStyle mergeInheritedBorders() {
		Table table = (Table) cell.getParent().getParent();
		ChartStyle chartStyle = table.getTableAttr().getBorderColor();
		// borderAttr is reassigned to the object getBackColor returns, which is this same shared
		// field.
		borderAttr = getBackColor();
		if (borderAttr.fillType == -1) {
			// The first cell of its parent takes the table's left values; any other cell takes
			// axisType, legendColor and legendWidth.
			if (cell.getIndex() == 0) {
				borderAttr.fillType = chartStyle.fillType;
				borderAttr.shadowColor = chartStyle.shadowColor;
				borderAttr.shadowWidth = chartStyle.shadowWidth;
			} else {
				borderAttr.fillType = chartStyle.axisType;
				borderAttr.shadowColor = chartStyle.legendColor;
				borderAttr.shadowWidth = chartStyle.legendWidth;
			}
		}
		if (borderAttr.mode == -1) {
			// The top border depends on the parent's own index: index 0 takes the table's top
			// values and later ones take titleType, axisColor and axisWidth.
			if (cell.getParent().getIndex() == 0) {
				borderAttr.mode = chartStyle.mode;
				borderAttr.lineColor = chartStyle.lineColor;
				borderAttr.lineWidth = chartStyle.lineWidth;
			} else {
				borderAttr.mode = chartStyle.titleType;
				borderAttr.lineColor = chartStyle.axisColor;
				borderAttr.lineWidth = chartStyle.axisWidth;
			}
		}
		// LTop and RTop take the table's values whatever the position.
		if (borderAttr.gridType == -1) {
			borderAttr.gridType = chartStyle.gridType;
			borderAttr.titleColor = chartStyle.titleColor;
			borderAttr.titleWidth = chartStyle.titleWidth;
		}
		if (borderAttr.textType == -1) {
			borderAttr.textType = chartStyle.textType;
			borderAttr.gridColor = chartStyle.gridColor;
			borderAttr.gridWidth = chartStyle.gridWidth;
		}
		if (borderAttr.shadowType == -1) {
			// A cell counts as rightmost when its index is childrenCount - 2. With 5 children,
			// index 3 takes the table's right values and index 4 takes the inner ones.
			if (cell.getIndex() == cell.getParent().getChildrenCount() - 2) {
				borderAttr.shadowType = chartStyle.shadowType;
				borderAttr.textColor = chartStyle.textColor;
				borderAttr.textWidth = chartStyle.textWidth;
			} else {
				borderAttr.shadowType = chartStyle.axisType;
				borderAttr.textColor = chartStyle.legendColor;
				borderAttr.textWidth = chartStyle.legendWidth;
			}
		}
		if (borderAttr.lineType == -1) {
			// The bottom uses the table's bottom values only when the range ends on the table's
			// last row.
			if (cell.getRange().getEndRow() == table.getEndRow()) {
				borderAttr.lineType = chartStyle.lineType;
				borderAttr.fillColor = chartStyle.fillColor;
				borderAttr.fillWidth = chartStyle.fillWidth;
			} else {
				borderAttr.lineType = chartStyle.titleType;
				borderAttr.fillColor = chartStyle.axisColor;
				borderAttr.fillWidth = chartStyle.axisWidth;
			}
		}
		return borderAttr;
	}

	@Override
	public boolean isWrap() {
		return ((Table) cell.getParent().getParent()).getTableAttr().isWrap();
	}

	@Override
	public void setRotation(int rotation) {
		// Stores the rotation as fillIndex with hasFillEffect set; a null record is replaced by a
		// fresh DCellAttr so that the value is still applied.
		DCellAttr ra = getWritableAttr();
		if (ra == null) {
			ra = new DCellAttr();
		}
		ra.hasFillEffect = true;
		ra.fillIndex = rotation;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public byte getTextDirection() {
		// Formula cells, selected cells and cells where isItalic holds report 0. Otherwise the
		// cell's record, then the sheet record, supplies the value, with 0 when neither has
		// hasTextDirection set, and the int is narrowed to byte.
		if (!cell.isFormula() && !cell.isSelected() && !isItalic()) {
			DCellAttr ra = getReadableAttr();
			if (ra == null || !ra.hasTextDirection) {
				ra = TableRangeEditor.getCellAttr(extAttrStore);
				if (ra == null || !ra.hasTextDirection) {
					return 0;
				}
			}
			return (byte) ra.textDirection;
		}
		return 0;
	}

	/**
	 * The tri-state of the border and shading dialog (BorderModel.setDirection: all cells turned,
	 * none, mixed) is made of this per-cell test: the cell's text direction is not horizontal.
	 */
	@Override
	public boolean isAllLeft() {
		return getTextDirection() != 0;
	}

	@Override
	public void setTopColor(ChartStyle chartStyle) {
		// Writes all six edges of this cell through setLeftColor first, then mirrors them onto
		// neighbors only when the table's padding is zero.
		this.setLeftColor(chartStyle);
		Table table = (Table) cell.getParent().getParent();
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int endRow = range.getEndRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		if (table.getTableAttr().getPadding() == 0) {
			// 左列
			if (cell.getIndex() != 0) {
				int index = startColumn - 1;
				while (row <= endRow) {
					TableElement leftCell = table.getCellForGrid(row, index);
					if (leftCell != null) {
						// The neighbor's right border is written at its end column on the current
						// row.
						int startColumn2 = leftCell.getRange().getEndColumn();
						final DCellAttr attr = TableUtils.copyCellAttr(
								extAttrStore, row, startColumn2);
						attr.hasRightB = true;
						attr.rbType = chartStyle.fillType;
						attr.rbColor = chartStyle.shadowColor;
						attr.rbWidth = chartStyle.shadowWidth;
						TableRangeEditor.applyCellAttr(document, extAttrStore,
								row, startColumn2, attr);
					}
					++row;
				}
			}
			// 右列
			if (!cell.isSelected()) {
				int beside = endColumn + 1;
				// row was advanced by the left-column loop, so it is reset to the range's start.
				row = range.getStartRow();
				while (row <= endRow) {
					TableElement rightCell = table.getCellForGrid(row, beside);
					if (rightCell != null) {
						int startColumn2 = rightCell.getRange()
								.getStartColumn();
						final DCellAttr attr2 = TableUtils.copyCellAttr(
								extAttrStore, row, startColumn2);
						attr2.hasLeftB = true;
						attr2.lbType = chartStyle.shadowType;
						attr2.lbColor = chartStyle.textColor;
						attr2.lbWidth = chartStyle.textWidth;
						TableRangeEditor.applyCellAttr(document, extAttrStore,
								row, startColumn2, attr2);
					}
					++row;
				}
			}
			// 上部
			if (range.getStartRow() != 0) {
				int upRow = range.getStartRow() - 1;
				int column = startColumn;
				while (column <= endColumn) {
					TableElement topCell = table.getCellForGrid(upRow, column);
					if (topCell != null) {
						BasicRange topRange = topCell.getRange();
						// Only upper cells lying wholly inside this range's columns change. Their
						// bottom edge is written at (end row, start column), where readBorders
						// looks for a merged range's bottom.
						if (topRange.getStartColumn() >= range
								.getStartColumn()
								&& topRange.getEndColumn() <= range
										.getEndColumn()) {
							final DCellAttr attr3 = TableUtils
									.copyCellAttr(extAttrStore,
											topRange.getEndRow(),
											topRange.getStartColumn());
							attr3.hasBottomB = true;
							attr3.bbType = chartStyle.mode;
							attr3.bbColor = chartStyle.lineColor;
							attr3.bbWidth = chartStyle.lineWidth;
							TableRangeEditor.applyCellAttr(document,
									extAttrStore, topRange.getEndRow(),
									topRange.getStartColumn(), attr3);
						}
					}
					++column;
				}
			}
			// 下部
			if (endRow != table.getEndRow()) {
				int downRow = endRow + 1;
				int column2 = startColumn;
				while (column2 <= endColumn) {
					TableElement bottomCell = table.getCellForGrid(downRow,
							column2);
					if (bottomCell != null) {
						BasicRange bottomRange = bottomCell.getRange();
						// Lower cells inside the column span get a top border written at the
						// scanned grid position (downRow, column2) rather than at the neighbor's
						// start column.
						if (bottomRange.getStartColumn() >= range
								.getStartColumn()
								&& bottomRange.getEndColumn() <= range
										.getEndColumn()) {
							final DCellAttr attr4 = TableUtils
									.copyCellAttr(extAttrStore, downRow,
											column2);
							attr4.hasTopB = true;
							attr4.tbType = chartStyle.lineType;
							attr4.tbColor = chartStyle.fillColor;
							attr4.tbWidth = chartStyle.fillWidth;
							TableRangeEditor.applyCellAttr(document,
									extAttrStore, downRow, column2, attr4);
						}
					}
					++column2;
				}
			}
		}
	}

	@Override
	public ChartStyle getForeColor() {
		DCellAttr attr = getReadableAttr();
		if (!cell.isSelected() && attr != null) {
			return readBorders(attr);
		}
		// Without a record, or for a selected cell, the grandparent is cast to FTModel and its
		// border style is returned instead of the -1 defaults that getBackColor gives.
		return ((FTModel) cell.getParent().getParent()).getBorderAttr();
	}

	@Override
	public boolean isHide() {
		// Only the exact value 1 at key 16264 counts as hidden.
		return extAttrStore.getExtAttrIndex(getRow(), getColumn(),
				16264) == 1;
	}

	@Override
	public void setRightColor(ChartStyle chartStyle) {
		// Only the RTop edge is set, from textType, gridColor and gridWidth; neighbors are not
		// touched.
		int type = chartStyle.textType;
		Color color = chartStyle.gridColor;
		float width = chartStyle.gridWidth;
		final DCellAttr attr = getWritableAttr();
		attr.hasRTopB = true;
		attr.rtbType = type;
		attr.rtbColor = color;
		attr.rtbWidth = width;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), attr);
	}

	@Override
	public boolean isUnderline() {
		// Requires key 16318 to equal 1 and a non-null embedded cell value at the position; if
		// either is missing the result is false.
		boolean styleUnderline = extAttrStore.getExtAttrIndex(getRow(),
				getColumn(), 16318) == 1;
		if (styleUnderline) {
			return TableRangeEditor.getEmbeddedCellValue(extAttrStore, getRow(),
					getColumn()) != null;
		} else {
			return false;
		}

	}

	@Override
	public boolean isVisible() {
		return extAttrStore.getExtAttrIndex(getRow(), getColumn(),
				16609) == 1;
	}

	@Override
	public boolean isShrink() {
		// Reads isFit from the cell record only, with no sheet fallback; no record gives false.
		final DCellAttr attr = getReadableAttr();
		if (attr == null) {
			return false;
		}
		return attr.isFit;
	}

	@Override
	public void setPadding(float indent) {
		// Writes the right indent that getIndent reads, as 1000 times the truncated value.
		DCellAttr ra = getWritableAttr();
		ra.hasRightIndent = true;
		ra.rightIndent = (int) (1000 * TableUtils.truncateToPrecision(indent));
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public void setVerticalAlign(int align) {
		// Always marks hasVerAlign, so getVerticalAlign stops falling back to the sheet record for
		// this cell.
		DCellAttr ra = getWritableAttr();
		ra.hasVerAlign = true;
		ra.verAlign = align;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public void setBottomColor(ChartStyle chartStyle) {
		// Sets the bottom border from lineType, fillColor and fillWidth.
		final int type = chartStyle.lineType;
		final Color color = chartStyle.fillColor;
		final float width = chartStyle.fillWidth;
		final Table table = (Table) cell.getParent().getParent();
		final BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int endRow = range.getEndRow();
		int column = range.getStartColumn();
		int endColumn = range.getEndColumn();
		final DCellAttr attr;
		// A merged range keeps its bottom border on the first column of its last row, where
		// readBorders reads it.
		if (range.getRowCount() > 1) {
			attr = TableUtils.copyCellAttr(extAttrStore, endRow, column);
			attr.hasBottomB = true;
			attr.bbType = type;
			attr.bbColor = color;
			attr.bbWidth = width;
			TableRangeEditor.applyCellAttr(document, extAttrStore, endRow,
					column, attr);
		} else {
			attr = getWritableAttr();
			attr.hasBottomB = true;
			attr.bbType = type;
			attr.bbColor = color;
			attr.bbWidth = width;
			TableRangeEditor.applyCellAttr(document, extAttrStore, row, column,
					attr);
		}
		// With zero padding and rows below, cells in row endRow + 1 that lie within the span get a
		// matching top border at the grid column. The local named cell shadows the field.
		if (table.getTableAttr().getPadding() == 0 && endRow != table.getEndRow()) {
			int beside = endRow + 1;
			while (column <= endColumn) {
				TableElement cell = table.getCellForGrid(beside, column);
				if (cell != null) {
					BasicRange range2 = cell.getRange();
					if (range2.getStartColumn() >= range.getStartColumn()
							&& range2.getEndColumn() <= range.getEndColumn()) {
						final DCellAttr attr2 = TableUtils.copyCellAttr(
								extAttrStore, beside, column);
						attr2.hasTopB = true;
						attr2.tbType = type;
						attr2.tbColor = color;
						attr2.tbWidth = width;
						TableRangeEditor.applyCellAttr(document, extAttrStore,
								beside, column, attr2);
					}
				}
				++column;
			}
		}
	}

	@Override
	public float getPadding() {
		// Lookup for the left indent written by setBorderWidth: the table left indent when isBold
		// holds, then the cell record, then the sheet record, else 7.2.
		if (isBold()) {
			return ((Table) cell.getParent().getParent()).getTableAttr()
					.getLeftIndent();
		}
		DCellAttr ra = getReadableAttr();
		if (ra != null && (ra == null || ra.hasLeftIndent)) {
			float w = Units.toDisplayValue(ra.leftIndent);
			return w / 1000f;
		}
		ra = TableRangeEditor.getCellAttr(extAttrStore);
		if (ra != null && ra.hasLeftIndent) {
			float w = Units.toDisplayValue(ra.leftIndent);
			return w / 1000f;
		}
		return 7.2F;
	}

	@Override
	public void setLeftColor(ChartStyle chartStyle) {
		// Writes every edge of the range from one ChartStyle. Left, top, LTop and RTop go on the
		// top-left record, while bottom and right go on the far-edge record when the range spans
		// several rows or columns, or onto the same record otherwise.
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int column = range.getStartColumn();
		final DCellAttr ra = getWritableAttr();
		ra.hasLeftB = true;
		ra.lbType = chartStyle.fillType;
		ra.lbColor = chartStyle.shadowColor;
		ra.lbWidth = chartStyle.shadowWidth;
		ra.hasTopB = true;
		ra.tbType = chartStyle.mode;
		ra.tbColor = chartStyle.lineColor;
		ra.tbWidth = chartStyle.lineWidth;
		ra.hasLTopB = true;
		ra.ltbType = chartStyle.gridType;
		ra.ltbColor = chartStyle.titleColor;
		ra.ltbWidth = chartStyle.titleWidth;
		ra.hasRTopB = true;
		ra.rtbType = chartStyle.textType;
		ra.rtbColor = chartStyle.gridColor;
		ra.rtbWidth = chartStyle.gridWidth;
		if (range.getRowCount() > 1) {
			int row2 = range.getEndRow();
			final DCellAttr ra2 = TableUtils.copyCellAttr(extAttrStore, row2,
					column);
			ra2.hasBottomB = true;
			ra2.bbType = chartStyle.lineType;
			ra2.bbColor = chartStyle.fillColor;
			ra2.bbWidth = chartStyle.fillWidth;
			TableRangeEditor.applyCellAttr(document, extAttrStore, row2,
					column, ra2);
		} else {
			ra.hasBottomB = true;
			ra.bbType = chartStyle.lineType;
			ra.bbColor = chartStyle.fillColor;
			ra.bbWidth = chartStyle.fillWidth;
		}
		if (range.getColumnCount() > 1) {
			int column2 = range.getEndColumn();
			final DCellAttr ra3 = TableUtils.copyCellAttr(extAttrStore, row,
					column2);
			ra3.hasRightB = true;
			ra3.rbType = chartStyle.shadowType;
			ra3.rbColor = chartStyle.textColor;
			ra3.rbWidth = chartStyle.textWidth;
			TableRangeEditor.applyCellAttr(document, extAttrStore, row, column2,
					ra3);
		} else {
			ra.hasRightB = true;
			ra.rbType = chartStyle.shadowType;
			ra.rbColor = chartStyle.textColor;
			ra.rbWidth = chartStyle.textWidth;
		}
		// The top-left record is applied last; a 2 by 3 merged range makes three applyCellAttr
		// calls and a single cell makes one.
		TableRangeEditor.applyCellAttr(document, extAttrStore, row, column, ra);
	}

	@Override
	public void setTextDirection(byte direction) {
		// Always marks hasTextDirection, so getTextDirection stops using the sheet record for this
		// cell.
		DCellAttr ra = getWritableAttr();
		ra.hasTextDirection = true;
		ra.textDirection = direction;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public void setHide(boolean hide) {
		// Compares with the format's isHide, which here reads key 16264 as 1 for hidden.
		boolean old = cell.getFormat().isHide();
		if (old == hide) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16264);
			document.fireUndoableEditUpdate(undo);
		}
		if (hide) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16264, 1);
		} else {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16264, 0);
		}

	}

	@Override
	public void setLineColor(ChartStyle chartStyle) {
		// Only the LTop edge is set, from gridType, titleColor and titleWidth; neighbors are not
		// touched.
		final int type = chartStyle.gridType;
		final Color color = chartStyle.titleColor;
		final float w = chartStyle.titleWidth;
		final DCellAttr attr = getWritableAttr();
		attr.hasLTopB = true;
		attr.ltbType = type;
		attr.ltbColor = color;
		attr.ltbWidth = w;
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), attr);
	}

	@Override
	public void setWidth(float indent) {
		// Writes the bottom indent that getSpacing reads, as 1000 times the truncated value.
		DCellAttr ra = getWritableAttr();
		ra.hasBottomIndent = true;
		ra.bottomIndent = (int) (1000 * TableUtils.truncateToPrecision(indent));
		TableRangeEditor.applyCellAttr(document, extAttrStore, getRow(),
				getColumn(), ra);
	}

	@Override
	public void setVisible(boolean visible) {
		// The old value comes from the format's isBold, which here treats any non-zero key 16267
		// as true; this method writes 1 or 0.
		boolean old = cell.getFormat().isBold();
		if (old == visible) {
			return;
		}
		if (document.getUndoFlag()) {
			// 如果在UNDO/REDO时，不记录操作
			TableAttrUndo undo = new TableAttrUndo(cell, old, 16267);
			document.fireUndoableEditUpdate(undo);
		}
		if (visible) {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16267, 1);
		} else {
			TableUtils.setCellExtAttr(extAttrStore, getRow(), getColumn(),
					16267, 0);
		}
	}

	@Override
	public void setMergedBorders(ChartStyle chartStyle) {
		final BasicRange range = cell.getRange();
		// A cell covering one grid position is left unchanged. Merged ranges get all their edges
		// through setLeftColor, without the neighbor mirroring that setTopColor adds.
		if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
			this.setLeftColor(chartStyle);
		}
	}

	@Override
	public float getWidth() {
		// Lookup for the top indent written by setIndent: the table top indent when isBold holds,
		// then the cell record, then the sheet record, else 0.
		if (isBold()) {
			return ((Table) cell.getParent().getParent()).getTableAttr()
					.getTopIndent();
		}
		DCellAttr ra = getReadableAttr();
		if (ra != null && ra.hasTopIndent) {
			float w = Units.toDisplayValue(ra.topIndent);
			return w / 1000f;
		}
		ra = TableRangeEditor.getCellAttr(extAttrStore);
		if (ra != null && ra.hasTopIndent) {
			float w = Units.toDisplayValue(ra.topIndent);
			return w / 1000f;
		}
		return 0F;
	}

	@Override
	public int getVerticalAlign() {
		// The cell record wins when hasVerAlign is set, then the sheet record, else 0.
		DCellAttr ra = getReadableAttr();
		if (ra != null && ra.hasVerAlign) {
			return ra.verAlign;
		}
		ra = TableRangeEditor.getCellAttr(extAttrStore);
		if (ra != null && ra.hasVerAlign) {
			return ra.verAlign;
		}
		return 0;
	}

	@Override
	public boolean isWrapped() {
		// With no record, this getter writes one through setWrapText(true) and reports true, so
		// the first query on a bare cell changes storage.
		DCellAttr attr = getReadableAttr();
		if (attr == null) {
			this.setWrapText(true);
			return true;
		}
		return attr.isWrap;
	}

	@Override
	public boolean isLocked() {
		// The cell record decides when hasLocked is set. Otherwise the sheet record from
		// getSheetCellAttr must have both hasLocked and isLocked, and no record at all means
		// unlocked.
		DCellAttr ra = getReadableAttr();
		if (ra != null && ra.hasLocked) {
			return ra.isLocked;
		}
		ra = TableRangeEditor.getSheetCellAttr(document, sheetId);
		return ra != null && ra.hasLocked && ra.isLocked;
	}
}
