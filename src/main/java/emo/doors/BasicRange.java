/*
 * Rectangular cell range with inclusive start and end rows and columns, all -1 until set. It
 * offers containment, overlap, intersection and bounding-box union tests, plus equality and
 * hashing on the four bounds. It takes part in the DoorsAttribute flow: getBytes serialises the
 * objects the sheet returns for the range, and prepareMove hands the range to AttrUtil.moveRange.
 * Its shared-attribute and file hooks do nothing or return fixed values. Nothing checks that start
 * is at most end.
 */
package emo.doors;

import java.io.IOException;
import java.io.Serializable;

import app.autosave.BinderFile;
import emo.doors.file.GrowableBytes;

public class BasicRange implements DoorsAttribute, Serializable, CellAttributeSet {
	public BasicRange() {
		super();
	}

	/**
	 * The arguments are, in order, start row, start column, end row and end column.
	 */
	public BasicRange(int r1, int c1, int r2, int c2) {
		startRow = r1;
		startColumn = c1;
		endRow = r2;
		endColumn = c2;
	}

	/**
	 * A null source leaves all four bounds at -1.
	 */
	public BasicRange(BasicRange range) {
		if (range != null) {
			startRow = range.startRow;
			startColumn = range.startColumn;
			endRow = range.endRow;
			endColumn = range.endColumn;			
		}
	}

	/**
	 * Bounds are inclusive, and -1 marks an unset range.
	 */
	private int startRow = -1, startColumn = -1, endRow = -1, endColumn = -1;

	@Override
	public void adjustAfterOpen(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }

	@Override
	public void adjustAfterSave(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }
	
	@Override
	public void adjustBeforeSave(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }

	public long adjustDOORSAddress(int row, int a1Addr, int insertOrDelete,
			int isR1C1, long beginRow) {
		return -1;
	}

	/**
	 * c0/c1 and r0/r1 are short aliases for the start and end getters.
	 */
	public int c0() {
		return startColumn;
	}

	public int c1() {
		return endColumn;
	}

	@Override
	public void clear(DoorsSheet doorsSheet, int insertOrDelete, int beginRow) {
        
    }
	
	/**
	 * The sheets and indices are ignored, and the result is a plain copy of the four bounds.
	 */
	@Override
	public DoorsAttribute clone(DoorsSheet doorsSheet, int toStart, DoorsSheet fromStart,
			int toEnd, int fromEnd) {
		return (DoorsAttribute) clone();
	}

	@Override
	public Object clone() {
		Object range = null;

		try {
			range = super.clone();
		} catch (CloneNotSupportedException e) {
			// A failed clone still yields a range, but with all bounds at -1 rather than this
			// range's bounds.
			range = new BasicRange();
		}

		return range;
	}

	/**
	 * Edges count as inside: with rows 2..5, row 5 is inside and row 6 is not.
	 */
	public boolean contains(int row, int col) {

		return (row >= startRow) && (row <= endRow) && (col >= startColumn)
				&& (col <= endColumn);
	}

	/**
	 * The parameters shadow the fields, so the getters supply this range's bounds; the result is
	 * true when the given rectangle lies wholly inside.
	 */
	public boolean contains(int startRow, int startCol, int endRow, int endCol) {
		return (startRow >= getStartRow()) && (endRow <= getEndRow())
				&& (startCol >= getStartColumn()) && (endCol <= getEndColumn());
	}

	/**
	 * range must not be null; two equal ranges contain each other.
	 */
	public boolean contains(BasicRange range) {
		int startRow = range.getStartRow();
		int startCol = range.getStartColumn();
		int endRow = range.getEndRow();
		int endCol = range.getEndColumn();

		return (startRow >= getStartRow()) && (endRow <= getEndRow())
				&& (startCol >= getStartColumn()) && (endCol <= getEndColumn());
	}

	public boolean equals(int r1, int c1, int r2, int c2) {
		return (startRow == r1) && (startColumn == c1) && (endRow == r2)
				&& (endColumn == c2);
	}

	public boolean equals(BasicRange b) {
		if (b == null) {
			return false;
		}

		return equals(b.startRow, b.startColumn, b.endRow, b.endColumn);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BasicRange) {
			return equals((BasicRange) obj);
		} else {
			return false;
		}
	}

	/**
	 * Combines the same four bounds that equals compares, with multiplier 31, so equal ranges hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		int h = startRow;
		h = 31 * h + startColumn;
		h = 31 * h + endRow;
		return 31 * h + endColumn;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsSheet doorsSheet, int version) {
		Object[] objs = null;
		// The sheet returns the objects for this range as rows of cells; a null result makes this
		// method return null rather than an empty array.
		Object[][] obj = doorsSheet._getRangeObjectS(this, 0, getRowCount());
		
		if (obj == null) {
			return null;
		}

		GrowableBytes gbf = new GrowableBytes();
		int len = obj.length;

		// Null rows and null cells are skipped; the rest are appended in the row-then-column order
		// of the returned arrays.
		for (int i = 0; i < len; i++) {
			objs = obj[i];
			if (objs != null) {
				int l2 = objs.length;
				for (int j = 0; j < l2; j++) {
					Object o = objs[j];
					if (o != null) {
						AttrUtil.appendObjectBytes(o, doorsSheet, gbf, version);
					}
				}
			}
		}

		return gbf.toByteArray();
	}

	public int getColumnCount() {
		// The count is inclusive: columns 3..7 give 5, and an unset range (-1..-1) gives 1.
		return endColumn - startColumn + 1;
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	public long getDoorsObjectSize(int version) {
		return 16;
	}

	@Override
	public int getDoorsObjectType() {
		// Same constant as getInternalType.
		return 983040;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public int getEndRow() {
		return endRow;
	}

	@Override
	public int getInternalType() {
		return 983040;
	}

	public int getRowCount() {
		return endRow - startRow + 1;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	public BasicRange intersection(BasicRange range) {

		if (range == null) {
			return null;
		}

		// The ranges are disjoint when either starts past the other's end on either axis; touching
		// edges still intersect.
		if ((range.startColumn > endColumn) || (range.startRow > endRow)
				|| (range.endColumn < startColumn) || (range.endRow < startRow)) {
			return null;
		}

		int topR = range.startRow;
		int leftC = range.startColumn;
		int bottomR = range.endRow;
		int rightC = range.endColumn;

		// Each bound is clamped inward: rows 0..9 with rows 5..15 give 5..9, and columns 0..9 with
		// 3..4 give 3..4.
		if (topR <= startRow) {
			topR = startRow;
		}

		if (leftC <= startColumn) {
			leftC = startColumn;
		}

		if (bottomR >= endRow) {
			bottomR = endRow;
		}

		if (rightC >= endColumn) {
			rightC = endColumn;
		}

		return new BasicRange(topR, leftC, bottomR, rightC);
	}

	public boolean intersects(BasicRange r) {
		// r must not be null; the test is inclusive, like overlap.
		return overlap(r.startRow, r.startColumn, r.endRow, r.endColumn);
	}

	public boolean isSingleRange() {
		// True only for a single cell, where start equals end on both axes.
		return (startColumn == endColumn) && (startRow == endRow);
	}

	public boolean isWholeColumn() {
		// True only for exactly rows 0 through 65535; any other span, even a larger one, returns
		// false.
		return (startRow == 0) && (endRow == 65535);
	}

	public boolean isWholeRow() {

		// True only for exactly columns 0 through 16383.
		return (startColumn == 0) && (endColumn == 16383);
	}

	public boolean overlap(int topRow, int leftColumn, int bottomRow,
			int rightColumn) {
		// Inclusive test: rows 0..4 and rows 4..8 overlap on row 4.
		return ((topRow <= endRow) && (leftColumn <= endColumn)
				&& (bottomRow >= startRow) && (rightColumn >= startColumn));
	}

	@Override
	public void prepareMove(DoorsSheet doorsSheet, int curr, DoorsSheet sheet,
			int dst, int prop, int opt) {
		// The cell indices curr and dst are not used; the move is delegated with the range itself.
		AttrUtil.moveRange(doorsSheet, this, sheet, prop, opt);
	}

	public int r0() {
		return startRow;
	}

	public int r1() {
		return endRow;
	}

	public long readContent(BinderFile bf, long pos, DoorsSheet doorsSheet,
			int beginRow, int beginCol) throws IOException {
		return -1;
	}

	/**
	 * Sets all four bounds without ordering them, so a start above the end makes the counts zero
	 * or negative.
	 */
	public void set(int startRow, int startColumn, int endRow, int endColumn) {
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endRow = endRow;
		this.endColumn = endColumn;
	}

	public void setCompatibleIndex(long index) {
        
    }

	public void setEndColumn(int column) {
		endColumn = column;
	}

	public void setEndRow(int row) {
		endRow = row;
	}

	public void setStartColumn(int column) {
		startColumn = column;
	}

	public void setStartRow(int row) {
		startRow = row;
	}

	@Override
	public String toString() {
		return new StringBuffer().append("emo.doors.BasicRange: minRow: ")
				.append(startRow).append(" minColumn: ").append(startColumn)
				.append(" maxRow: ").append(endRow).append(" maxColumn: ")
				.append(endColumn).toString();
	}

	public BasicRange union(int r1, int c1, int r2, int c2) {
		// Bounding box of both ranges: with this (2,2)-(5,5) and (0,3)-(3,8), top 0 stays, left
		// becomes 2, bottom becomes 5 and right 8 stays, giving (0,2)-(5,8).
		int topR = r1;
		int leftC = c1;
		int bottomR = r2;
		int rightC = c2;

		if (r1 > startRow) {
			topR = startRow;
		}

		if (c1 > startColumn) {
			leftC = startColumn;
		}

		if (r2 < endRow) {
			bottomR = endRow;
		}

		if (c2 < endColumn) {
			rightC = endColumn;
		}

		return new BasicRange(topR, leftC, bottomR, rightC);
	}

	public BasicRange union(BasicRange range) {
		// range must not be null.
		int r1 = range.startRow;
		int c1 = range.startColumn;
		int r2 = range.endRow;
		int c2 = range.endColumn;

		return union(r1, c1, r2, c2);
	}
		
	public long writeContent(BinderFile bf, DoorsSheet doorsSheet, int beginRow,
			int beginCol) throws IOException {
		return -1;
	}
}
