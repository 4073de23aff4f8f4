package emo.ss.view.render;
import android.view.View;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.ImageObserver;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.TableRenderer;
import emo.ss.kit.CellGeometry;

import java.io.Serializable;

/**
 * Rendering table-region help class, used for rendering headers, table content
 */
public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageObserver {
	private Worksheet sheet;
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	private float repeatRowsHeight = 0;
	private float repeatColumnsWidth = 0;
	private int repeatStartRow;
	private int repeatEndRow;
	private int repeatStartColumn;
	private int repeatEndColumn;
	private float columnHeight = 0;
	private float rowWidth = 0;
	private static int CAPACITY = 256;
	private static String [] rowName = new String[CAPACITY];
	private float horiScale = 1;
	private float vertScale = 1;
	private CellAttrSource libSet;
	private SpreadsheetBook book;
	private boolean isPrint;
	private int[] visual = {-1, -1, -1, -1};
	private int tbh;
	private int rbw;
	private int rtbh;
	private int rlbw;
	private boolean isRToL = false;

	/**
	 * Calculate the left border width of the range
	 */
	private void getRangeLeftBorderWidth() {
		int startCol = this.startCol;
		int endCol = this.endCol;
		// Leading hidden columns are skipped so the border is measured on the first visible
		// column; if all are hidden, the merge state is not queried and rlbw keeps its previous
		// value.
		while (sheet.isColumnHide(startCol) && startCol <= endCol) {
			startCol++;
		}
		if (startCol <= endCol) {
			rlbw = CellGeometry.getColumnMergeStateEx(sheet, startRow, endRow, startCol, isPrint);
		}
		boolean flag = false;
		for (int j = startRow; j <= endRow; j++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, j, startCol, true);
			if (temAttr != null && temAttr.hasLeftB && temAttr.lbType != -1) {
				flag = true;
				break;
			}
		}
		// The width counts only when some cell in that column has a left border whose type is not
		// -1; otherwise it is zero, and a negative width is clamped to zero.
		if (flag) {
			rlbw = rlbw > 0 ? rlbw : 0;
		} else {
			rlbw = 0;
			rlbw = 0;
		}
	}
	
	/**
	 * Calculate the top border height of the range
	 */
	private void getRangeTopBorderWidth() {
		int startRow = this.startRow;
		int endRow = this.endRow;
		// Leading hidden rows are skipped so the top edge comes from the first visible row.
		while (sheet.isRowHide(startRow) && startRow <= endRow) {
			startRow++;
		}
		if (startRow <= endRow) {
			rtbh = (int)Math.round(CellGeometry.getColumnEdgeStateEx(sheet, startCol, endCol, startRow, isPrint));
		}
		boolean flag = false;
		for (int j = startCol; j <= endCol; j++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, startRow, j, true);
			if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
				flag = true;
				break;
			}
		}
		if (flag) {
			rtbh = rtbh > 0 ? rtbh : 0;
		} else {
			rtbh = 0;
			rtbh = 0;
		}
	}

	/**
	 * Calculate the bottom border height of the repeated rows, plus one
	 */
	private int getRepeatBottomBorderWidth() {
		int height = 0;
		// A value of -1 means there are no repeated rows; they only add a border when they end
		// before endRow.
		if (repeatEndRow != -1 && repeatEndRow < endRow) {
			int index = repeatEndRow;
			while (sheet.isRowHide(index) && index >= repeatStartRow) {
				index--;
			}
			// The result is the last visible repeated row's border plus one, e.g. a border of 2
			// gives 3; it is 0 when every repeated row is hidden.
			if (index >= repeatStartRow) {
				height = CellGeometry.getRowMergeStateEx(sheet, startCol,
						endCol, index, isPrint) + 1;
			}
		}
		return height;
	}
	
	/**
	 * Calculate the right border width of the repeated columns, plus one
	 */
	private int getRepeatRightBorderWidth(){
		int width = 0;
		// A value of -1 means there are no repeated columns; the result is the border plus one, or
		// 0 as for rows.
		if (repeatEndColumn != -1 && repeatEndColumn < endCol) {
			int index = repeatEndColumn;
			while (sheet.isColumnHide(index) && index >= repeatStartColumn) {
				index--;
			}
			if (index >= repeatStartColumn) {
				width = CellGeometry.getRowEdgeStateEx(sheet, startRow,
						endRow, index, isPrint) + 1;
			}
		}
		return width;
	}

	/**
	 * Calculate the right border width, taking the repeated rows into account
	 */
	private void getRightBorderWidth() {
		int width = 0;
		int index = endCol;
		// When repeated rows sit above the range, the right edge of the last visible column is
		// also measured across them, and rbw keeps the larger of the two.
		if (repeatStartRow != -1 && repeatStartRow < startRow) {
			while (sheet.isColumnHide(index) && index >= startCol) {
				index--;
			}
			if (index >= startCol) {
				width = CellGeometry.getRowEdgeStateEx(sheet, repeatStartRow,
						repeatEndRow, index, isPrint);
			}
			// The scan below must start again from endCol, since the loop above moved index.
			index = endCol;
		}

		while (sheet.isColumnHide(index) && index >= startCol) {
			index--;
		}
		if (index >= startCol) {
			rbw = CellGeometry.getRowEdgeStateEx(sheet, startRow, endRow,
					index, isPrint);
		}
		rbw = rbw > width ? rbw : width;
	}

	/**
	 * Get the row header label
	 * @param i Row index
	 * @return String Label of the row, counted from one
	 */
	private String getRowName(int i){
		// The cache is static and shared by all instances; it doubles until i fits, e.g. i = 300
		// with 256 grows it to 512, and existing labels are copied over.
		if (i >= CAPACITY) {
			do {
				CAPACITY = 2 * CAPACITY;
			} while (i >= CAPACITY);
			String[] names = new String[CAPACITY];
	        System.arraycopy(rowName, 0, names, 0, rowName.length);
	        rowName = names;
		}
		if (rowName[i] == null){
			rowName[i] = String.valueOf(i + 1);
		}
		return rowName[i];
	}
	
	/**
	 * Get Worksheet
	 * @param bookName Workbook name
	 * @param index Worksheet number
	 * @return Worksheet
	 */
	private Worksheet getSheet(String bookName, int index) {
		// This also sets the book and libSet fields as a side effect; null is returned when the
		// workbook is not registered or has no document info.
		DoorsWorkbook book = DoorsRegistry.getWorkbook(bookName);
		if (book == null) {
			return null;
		}
		this.book = book.getDocumentInfo();
		if (this.book == null) {
			return null;
		}
		libSet = this.book.getLibSet();
		return this.book.getSheet(index);
	}

	/**
	 * Calculate the top border height, taking the repeated rows and columns into account
	 */
	private void getTopBorderWidth() {
		int height = 0;
		boolean applyTopB = false;
		int index = startRow;
		int endrow = endRow;
		// The repeated region's top edge is measured on its first visible row, over the repeated
		// columns when they lie left of the range, otherwise over startCol..endCol.
		if (repeatStartRow != -1 && repeatStartRow < startRow
				&& repeatStartColumn != -1 && repeatStartColumn < startCol) {
			int repeatStart = repeatStartRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= repeatEndRow) {
				repeatStart++;
			}
			if (repeatStart <= repeatEndRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, repeatStartColumn,
						repeatEndColumn, repeatStart, isPrint);
			}
			for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			// When repeated rows exist, the main scan below runs over them instead of the range's
			// own rows.
			index = repeatStartRow;
			endrow = repeatEndRow;
		} else if (repeatStartRow != -1 && repeatStartRow < startRow) {
			int repeatStart = repeatStartRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= repeatEndRow) {
				repeatStart++;
			}
			if (repeatStart <= repeatEndRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, startCol, endCol,
						repeatStart, isPrint);
			}
			for (int i = startCol; i <= endCol; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			index = repeatStartRow;
			endrow = repeatEndRow;
		} else if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
			int repeatStart = startRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= endRow) {
				repeatStart++;
			}
			if (repeatStart <= endRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, repeatStartColumn,
						repeatEndColumn, repeatStart, isPrint);
			}
			for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			index = startRow;
			endrow = endRow;
		}
		while (sheet.isRowHide(index) && index <= endrow) {
			index++;
		}
		if (index <= endrow) {
			tbh = (int)Math.round(CellGeometry.getColumnEdgeStateEx(sheet, startCol,
					endCol, index, isPrint));
		}
		// applyTopB is shared with the repeated scan, so a top border found there still counts
		// here.
		for (int i = startCol; i <= endCol; i++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, index, i, true);
			if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
				applyTopB = true;
				break;
			}
		}
		
		// Without any top border the result is 0; with one, tbh is the larger of the range edge
		// and the repeated edge.
		if (applyTopB == false) {
			height = 0;
		}
		if (applyTopB) {
			tbh = tbh > height ? tbh : height;
		} else {
			tbh = 0;
			tbh = height >= 0 ? height : 0;
		}
	}
	
	/**
	 * Calculate the visible rows and columns of the area into visual
	 */
	private void getVisual0(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {
		
		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}
		
		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);
		
		// In right-to-left layout the overlap's x is passed through transRToL before scanning;
		// bounds holds x, y, width and height of the overlap, as read below.
		if (isRToL) {
			bounds[0] = (int)transRToL(bounds[0], bounds[2]);
		}
		
		int row, rowEnd, col, colEnd;
		// The scan starts past the header height and the repeated rows, and the column scan past
		// the row header width and the repeated columns.
		float height = y + columnHeight + repeatRowsHeight;
		float width = x + rowWidth + repeatColumnsWidth;

		//first row reaching the redraw area
		for (row = startr; row <= endr; row++) {
			// Hidden rows add nothing; every other row adds its height times vertScale, until the
			// running edge reaches the top of the overlap.
			height += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		//row leaving the redraw area
		for (rowEnd = row + 1; rowEnd <= endr; rowEnd++) {
			height += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//first column reaching the redraw area
		for (col = startc; col <= endc; col++) {
			width += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		//column leaving the redraw area
		for (colEnd = col + 1; colEnd <= endc; colEnd++) {
			width += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}
		
		//The region needs to be displayed
		visual[0] = (row >= 0) ? Math.max(row - 1, startr) : 0;
		visual[2] = (col >= 0) ? Math.max(col - 1, startc) : 0;
		visual[1] = (rowEnd != endr) ? Math.min(rowEnd + 1, endr) : endr;
		visual[3] = (colEnd != endc) ? Math.min(colEnd + 1, endc) : endc;
	}

	private void getVisual1(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);

		if (isRToL) {
			bounds[1] = (int)transRToL(bounds[1], bounds[3]);
		}

		int row, rowEnd, col, colEnd;
		float height = y + rowWidth + repeatColumnsWidth;
		float width = x;

		//rows run along x here, scanned from the last one
		for (row = endr; row >= startr; row--) {
			width += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (rowEnd = row - 1; rowEnd >= startr; rowEnd--) {
			width += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//columns run along y here
		for (col = startc; col <= endc; col++) {
			height += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (colEnd = col + 1; colEnd <= endc; colEnd++) {
			height += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (rowEnd >= 0) ? Math.max(rowEnd - 1, startr) : 0;
		visual[2] = (col >= 0) ? Math.max(col - 1, startc) : 0;
		visual[1] = (row != endr) ? Math.min(row + 1, endr) : endr;
		visual[3] = (colEnd == endc) ? endc : Math.min(colEnd + 1, endc);
	}

	private void getVisual2(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		int rx = r.x, ry = r.y, rw = r.width, rh = r.height;
		// This variant starts at x and y with no header offset, and scans both rows and columns
		// from their last index.
		float width = x, height = y;

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, rx, ry, rw, rh);

		if (isRToL) {
			bounds[0] = (int)transRToL(bounds[0], bounds[2]);
		}

		int row, rowEnd, col, colEnd;

		//rows scanned from the last one
		for (row = endr; row >= startr; row--) {
			height += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (rowEnd = row - 1; rowEnd >= startr; rowEnd--) {
			height += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//columns scanned from the last one
		for (col = endc; col >= startc; col--) {
			width += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (colEnd = col - 1; colEnd >= startc; colEnd--) {
			width += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (rowEnd >= 0) ? Math.max(rowEnd - 1, startr) : 0;
		visual[2] = (colEnd >= 0) ? Math.max(colEnd - 1, startc) : 0;
		visual[1] = (row != endr) ? Math.min(row + 1, endr) : endr;
		visual[3] = (col == endc) ? endc : Math.min(col + 1, endc);
	}

	private void getVisual3(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);

		if (isRToL) {
			bounds[1] = (int)transRToL(bounds[1], bounds[3]);
		}

		int row, rowEnd, col, colEnd;
		float height = y;
		// Rows advance along x forward from startr past the header and repeated rows; columns
		// advance along y from the last column backwards.
		float width = x + columnHeight + repeatRowsHeight;

		//rows run along x here
		for (row = startr; row <= endr; row++) {
			width += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (rowEnd = row + 1; rowEnd <= endr; rowEnd++) {
			width += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//columns run along y here, scanned from the last one
		for (col = endc; col >= startc; col--) {
			height += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (colEnd = col - 1; colEnd >= startc; colEnd--) {
			height += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (row >= 0) ? Math.max(row - 1, startr) : 0;
		visual[2] = (colEnd >= 0) ? Math.max(colEnd - 1, startc) : 0;
		visual[1] = (rowEnd != endr) ? Math.min(rowEnd + 1, endr) : endr;
		visual[3] = (col == endc) ? endc : Math.min(col + 1, endc);
	}

}
