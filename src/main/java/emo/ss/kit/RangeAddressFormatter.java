/*
 * Builds text references for a rectangular cell range from zero-based row and column indices. Each
 * public method writes into the shared SheetUtils.cellRefBuffer, clearing it first, and returns
 * its contents as a new String. Four forms are offered: absolute A1, plain R1C1, R1C1 with
 * bracketed offsets from an active cell, and A1 with per-corner $ flags taken from a RangeAddress.
 * Each method picks its layout by testing, in a fixed order, for a single cell, a span of columns
 * 0 to 16383 (written as rows only) or a span of rows 0 to 65535 (written as columns only).
 * Otherwise it writes both corners. Rows print as index plus one.
 */
package emo.ss.kit;

import emo.commonkit.SheetUtils;
import emo.commonobj.RangeAddress;

/**
 * Utility methods for formatting range addresses
 */
public final class RangeAddressFormatter {


    /**
     * Format address of area
     *
     * @param startRow     起始行索引
     * @param startColumn     起始列索引
     * @param endRow     结束行索引
     * @param endColumn     结束列索引
     * @return the formatted string
     */
	public static String formatAbsoluteAddress(int startRow, int startColumn, int endRow, int endColumn) {
		// Clearing first discards text left by any earlier call; since every method here shares
		// this buffer, callers must keep the returned String rather than read the buffer later.
		SheetUtils.cellRefBuffer.setLength(0);
		// Tested before the whole-row and whole-column cases, so a one-cell range prints as one
		// cell; for example row index 2 prints as $, the column letters, then $3.
		if (startRow == endRow && startColumn == endColumn) {// 区域为单个单元格时
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, startColumn);
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.cellRefBuffer.append(startRow + 1);
		} else if (startColumn == 0 && endColumn == 16383) {
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.cellRefBuffer.append(startRow + 1);
			SheetUtils.cellRefBuffer.append(':');
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.cellRefBuffer.append(endRow + 1);
		} else if (startRow == 0 && endRow == 65535) {
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, startColumn);
			SheetUtils.cellRefBuffer.append(':').append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, endColumn);
		} else if (endColumn == -1 && endRow == -1) {
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, startColumn);
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.cellRefBuffer.append(startRow + 1);
		} else {
			// General case: both corners, each with $ before its column and its row, so rows 0 to
			// 4 end in ...$1:...$5.
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, startColumn);
			SheetUtils.cellRefBuffer.append('$').append(startRow + 1).append(':').append('$');
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, endColumn);
			SheetUtils.cellRefBuffer.append('$');
			SheetUtils.cellRefBuffer.append(endRow + 1);
		}
		return SheetUtils.cellRefBuffer.toString();
	}
	
	/**
	 * 单元格引用为R1C1模式
	 *
	 * @param startRow
	 *            起始行索引
	 * @param startColumn
	 *            起始列索引
	 * @param endRow
	 *            结束行索引
	 * @param endColumn
	 *            结束列索引
	 * @return the formatted string
	 */
	public static String formatR1C1Address(int startRow, int startColumn, int endRow, int endColumn) {
		char CHAR_R = 'R';
		String STR_R = String.valueOf(CHAR_R);
		SheetUtils.cellRefBuffer.setLength(0);
		// Numbers are one-based: start (0,0) to end (4,2) reaches the last branch and gives
		// R1C1:R5C3, while the single cell (4,2) gives R5C3.
		if (startRow == endRow && startColumn == endColumn) {
			SheetUtils.cellRefBuffer.append(STR_R).append(endRow + 1).append('C').append(endColumn + 1);
		} else if (startRow == 0 && endRow == 65535) {
			SheetUtils.cellRefBuffer.append('C');
			// A single full column collapses to one number, e.g. column index 2 gives C3.
			if (startColumn == endColumn) {
				SheetUtils.cellRefBuffer.append(startColumn + 1);
			} else {
				SheetUtils.cellRefBuffer.append(startColumn + 1).append(':').append('C').append(endColumn + 1);
			}
		} else if (startColumn == 0 && endColumn == 16383) {
			SheetUtils.cellRefBuffer.append(STR_R);
			// A single full row such as index 3 gives R4; rows 3 to 5 give R4:R6.
			if (startRow != endRow) {
				SheetUtils.cellRefBuffer.append(startRow + 1).append(':').append(STR_R).append(endRow + 1);
			} else {
				SheetUtils.cellRefBuffer.append(startRow + 1);
			}
		} else {
			SheetUtils.cellRefBuffer.append(STR_R).append(startRow + 1).append('C').append(startColumn + 1).append(':')
					.append(STR_R).append(endRow + 1).append('C').append(endColumn + 1);
		}
		return SheetUtils.cellRefBuffer.toString();
	}
	/**
	 * 单元格引用地址采用相对格式
	 *
	 * @param startRow
	 *            起始行索引
	 * @param startColumn
	 *            起始列索引
	 * @param endRow
	 *            结束行索引
	 * @param endColumn
	 *            结束列索引
	 * @param activeColumn
	 *            活动单元格的列索引
	 * @param activeRow
	 *            活动单元格的行索引
	 * @return the formatted string
	 */
	public static String formatR1C1AddressWithOffset(int startRow, int startColumn, int endRow, int endColumn, int activeColumn, int activeRow) {
		char CHAR_R = 'R';
		String STR_R = String.valueOf(CHAR_R);
		SheetUtils.cellRefBuffer.setLength(0);
		// Each index is written relative to the active cell through appendBracketOffset;
		// activeColumn comes before activeRow in the parameters. For example start=end=(5,2) with
		// activeRow 3 and activeColumn 2 gives R[2]C, where the zero column offset leaves a bare
		// C.
		if (startRow == endRow && startColumn == endColumn) {
			SheetUtils.cellRefBuffer.append(STR_R);
			appendBracketOffset(SheetUtils.cellRefBuffer, startRow, activeRow);
			SheetUtils.cellRefBuffer.append('C');
			appendBracketOffset(SheetUtils.cellRefBuffer, startColumn, activeColumn);
		} else if (startRow == 0 && endRow == 65535) {
			SheetUtils.cellRefBuffer.append('C');
			appendBracketOffset(SheetUtils.cellRefBuffer, startColumn, activeColumn);
			// The end column is written only when it differs, so one full column at the active
			// column gives just C.
			if (startColumn != endColumn) {
				SheetUtils.cellRefBuffer.append(':');
				SheetUtils.cellRefBuffer.append('C');
				appendBracketOffset(SheetUtils.cellRefBuffer, endColumn, activeColumn);
			}
		} else if (startColumn == 0 && endColumn == 16383) {
			SheetUtils.cellRefBuffer.append(STR_R);
			appendBracketOffset(SheetUtils.cellRefBuffer, startRow, activeRow);

			if (startRow != endRow) {
				SheetUtils.cellRefBuffer.append(':').append(STR_R);
				appendBracketOffset(SheetUtils.cellRefBuffer, endRow, activeRow);
			}
		} else {
			// Both corners are relative: rows 1 to 2 in column 4, with the active cell at row 0,
			// column 4, give R[1]C:R[2]C.
			SheetUtils.cellRefBuffer.append(STR_R);
			appendBracketOffset(SheetUtils.cellRefBuffer, startRow, activeRow);
			SheetUtils.cellRefBuffer.append('C');
			appendBracketOffset(SheetUtils.cellRefBuffer, startColumn, activeColumn);
			SheetUtils.cellRefBuffer.append(':').append(STR_R);
			appendBracketOffset(SheetUtils.cellRefBuffer, endRow, activeRow);
			SheetUtils.cellRefBuffer.append('C');
			appendBracketOffset(SheetUtils.cellRefBuffer, endColumn, activeColumn);
		}
		return SheetUtils.cellRefBuffer.toString();
	}

    /**
     * 返回区域
     * 
     * @param address 单元格区域
     * 
     * @return 区域字符串
     */
	public static String formatRangeReference(RangeAddress address) {
		SheetUtils.cellRefBuffer.setLength(0);
		
		// Each corner reads its own flags from the address: $ goes before a column only when that
		// column flag is set, and before a row only when that row flag is set.
		int	firstRow = address.startRow;
		int	lastRow =  address.endRow;
		int	firstCol =  address.startColumn;
		int	lastCol =  address.endColumn;
		
		// A single cell consults only the start flags; the end flags are ignored.
		if (firstRow == lastRow && firstCol == lastCol) {
			if (address.startColumnAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	    	SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, firstCol);
	        if (address.startRowAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        SheetUtils.cellRefBuffer.append(firstRow+1);
		} else if (firstCol == 0 && lastCol == 16383) {
			if (address.startRowAbsolute) {
				SheetUtils.cellRefBuffer.append('$');
	    	}
			SheetUtils.cellRefBuffer.append(firstRow+1).append(':');
			if (address.endRowAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
			SheetUtils.cellRefBuffer.append(lastRow+1);
		} else if (firstRow == 0 && lastRow == 65535) {
			// Whole-column spans consult only the column flags.
			if (address.startColumnAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
			SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, firstCol);
			SheetUtils.cellRefBuffer.append(':');
	        if (address.endColumnAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, lastCol);
		} else {
	        if (address.startColumnAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, firstCol);
	        if (address.startRowAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        
	        SheetUtils.cellRefBuffer.append(firstRow+1).append(':');
	        
	        if (address.endColumnAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        SheetUtils.appendColumnLetters(SheetUtils.cellRefBuffer, lastCol);
	        if (address.endRowAbsolute) {
	    		SheetUtils.cellRefBuffer.append('$');
	    	}
	        SheetUtils.cellRefBuffer.append(lastRow+1);
		}
	    return SheetUtils.cellRefBuffer.toString();
	}

	/**
	 * Appends [delta], where delta is sourceCell minus activeCell, so 7 and 10 give [-3]. A zero
	 * delta appends nothing, leaving the R or C alone to mean the active row or column. Callers
	 * ignore the returned string and rely only on the append.
	 */
	private static String appendBracketOffset(StringBuffer sbResult, int sourceCell, int activeCell) {
		if (sourceCell - activeCell != 0) {
			sbResult.append('[');
			sbResult.append(sourceCell - activeCell);
			sbResult.append(']');
			return sbResult.toString();
		}
		return "";
	}
}
