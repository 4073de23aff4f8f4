/*
 * Holds one filter rule of a pivot field: a kind, a format code, bounds, text and formula strings,
 * and a SortCondition that carries the compared values, compare codes and flags. Rules are stored
 * as worksheet row objects. The row constructor reads columns 1–8, save writes the same columns
 * into the existing handle or into a new row whose column 0 holds its own handle, and release or
 * releaseRow dispose of that row.
 */
package emo.ss.model.validation;

import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.SortCondition;

public class ListItemData {
	/**
	 * Stays null after loading a row without an Integer in column 8, a case that copy and
	 * getItemCount check for.
	 */
	private SortCondition cellData;

	private int rowHandle;
	private int kind;
	private byte format;
	private int position;
	private int lowerBound = -1;
	private int upperBound = -1;
	private String text;
	private String formula;

	public ListItemData() {
		cellData = new SortCondition();
	}

	/**
	 * When assignRow is false, rowHandle stays 0, so a later save writes a new row instead of
	 * overwriting the one that was read.
	 */
	public ListItemData(int rowHandle, Worksheet sheet, boolean assignRow) {
		if (assignRow) {
			this.rowHandle = rowHandle;
		}
		Object[] row = sheet.getDoorsRowObject(rowHandle);
		kind = (Integer) row[1];
		format = ((Integer) row[2]).byteValue();
		position = (Integer) row[3];
		lowerBound = (Integer) row[4];
		upperBound = (Integer) row[5];
		text = (String) row[6];
		formula = (String) row[7];
		if (row.length > 8 && (row[8] instanceof Integer)) {
			cellData = new SortCondition(sheet.getAuxSheet(), ((Integer) row[8]).intValue());
		}
	}

	/**
	 * rowHandle is not copied, so the copy saves into a new row. It also gets its own clone of the
	 * condition.
	 */
	public ListItemData copy() {
		ListItemData copy = new ListItemData();
		copy.kind = kind;
		copy.format = format;
		copy.position = position;
		copy.text = text;
		copy.formula = formula;
		copy.lowerBound = lowerBound;
		copy.upperBound = upperBound;
		copy.cellData = cellData == null ? null : (SortCondition) cellData.clone();
		return copy;
	}

	public void release(Worksheet sheet) {
		if (cellData != null) {
			cellData = null;
		}
		text = null;
		formula = null;
		sheet.disposeDoorsRowObject(rowHandle);
		rowHandle = 0;
	}

	/**
	 * Disposes only when a handle is set. release, by contrast, disposes whatever handle is held
	 * and also drops the strings and the condition.
	 */
	public void releaseRow(Worksheet sheet) {
		if (rowHandle > 0) {
			sheet.disposeDoorsRowObject(rowHandle);
			rowHandle = 0;
		}
	}

	public String getLabel() {
		return cellData.getFirstValue();
	}

	public String getDisplayText() {
		return cellData.getSecondValue();
	}

	public int getColumnCount() {
		return cellData.getCompare1();
	}

	public int getRowCount() {
		return cellData.getCompare2();
	}

	/**
	 * How many values the rule compares with: its first and second value (the label and display
	 * text SheetUtil matches items against). A rule without any filters nothing
	 * (LineItem.addRule ignores it).
	 */
	public int getItemCount() {
		if (cellData == null) {
			return 0;
		}
		int count = 0;
		if (cellData.getFirstValue() != null) {
			count++;
		}
		if (cellData.getSecondValue() != null) {
			count++;
		}
		return count;
	}

	public int getKind() {
		return kind;
	}

	public int getType() {
		return getTypeCode(false);
	}

	/**
	 * Fuzzy mode groups format codes into rule categories: 1–3 give 4, 0 and below and 4–17 give
	 * 5, 18–25 give 6, 26–33 give 7, 34–65 give 8, and anything higher gives 0. Example: the date
	 * format 40 gives category 8.
	 */
	public int getTypeCode(boolean fuzzy) {
		if (fuzzy) {
			byte code = format;
			int type = 0;
			if (code <= 3 && code >= 1) {
				type = 4;
			} else if (code <= 17) {
				type = 5;
			} else if (code <= 25) {
				type = 6;
			} else if (code <= 33) {
				type = 7;
			} else if (code <= 65) {
				type = 8;
			}
			return type;
		}
		return format;
	}

	public int getAlignment() {
		return cellData.getHowMuch();
	}

	public byte getFormat() {
		return format;
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public boolean isHidden() {
		return cellData.isOrCombine();
	}

	public boolean isLocked() {
		return cellData.isMinOrMax();
	}

	public void setHidden(boolean hidden) {
		cellData.setOrCombine(hidden);
	}

	public void setText(Object text) {
		cellData.setFirstValue(text);
	}

	public void setFormula(Object formula) {
		cellData.setSecondValue(formula);
	}

	public void setColumnCount(int columns) {
		cellData.setCompare1(columns);
	}

	public void setRowCount(int rows) {
		cellData.setCompare2(rows);
	}

	/**
	 * forceNew drops the handle, so a fresh row is written. A new row holds 0 in column 0 until
	 * the returned handle is written there. Callers keep the returned handle.
	 */
	public int save(Worksheet sheet, boolean forceNew) {
		if (forceNew) {
			rowHandle = 0;
		}
		if (rowHandle != 0) {
			sheet.setDoorsObject(rowHandle, 1, kind);
			sheet.setDoorsObject(rowHandle, 2, (int) format);
			sheet.setDoorsObject(rowHandle, 3, position);
			sheet.setDoorsObject(rowHandle, 4, lowerBound);
			sheet.setDoorsObject(rowHandle, 5, upperBound);
			sheet.setDoorsObject(rowHandle, 6, text);
			sheet.setDoorsObject(rowHandle, 7, formula);
			// The condition is written to the aux sheet, and the row constructor rebuilds it from
			// column 8.
			sheet.setDoorsObject(rowHandle, 8, cellData == null ? null : cellData.saveToRow(sheet.getAuxSheet()));
		} else {
			Object[] row = new Object[] { 0, kind, (int) format, position, lowerBound, upperBound, text, formula,
					cellData == null ? null : cellData.saveToRow(sheet.getAuxSheet()) };
			rowHandle = sheet.setDoorsRowObject(row);
			sheet.setDoorsObject(rowHandle, 0, rowHandle);
		}
		return rowHandle;
	}

	/**
	 * Stores the code as kind, which is saved in column 1 and read back by getKind.
	 */
	public void setPosition(int positionCode) {
		this.kind = positionCode;
	}

	public void setFormat(byte formatType) {
		this.format = formatType;
	}

}
