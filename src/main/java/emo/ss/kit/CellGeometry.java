/*
 * Computes screen geometry for worksheet cells. It gives the pixel bounds of a cell, or of the
 * merge holding it, measured from a view's top-left cell. It also gives scaled sums of row heights
 * and column widths, the start and end cells of a merge with hidden edge rows and columns stepped
 * over, the row-header width and the widest cell borders. Most measurements add the grid stroke
 * width, read as a Float from doors unit 203 of the aux sheet, to each row or column, and count a
 * hidden row or column as zero size. It also tests whether a shape overlaps a cell range and picks
 * a cell renderer from the type of the cell's value. Every member is static, and the class holds
 * no state.
 */
package emo.ss.kit;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;

import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.view.render.ETableCellRenderer;
import emo.ss.view.render.ETableRangeRenderer;

import java.util.Vector;

public class CellGeometry {

	public static boolean hasShapeInRange(Worksheet worksheet, int startRow, int endRow,
                                          int startCol, int endCol, boolean isContainHide) {
		// Returns true at the first shape whose row and column span overlaps the inclusive range,
		// and false when there is no shape model or no printable object. A shape is skipped if its
		// hide value is above 0, or if both its y values or both its x values are at or below 0.
		// When isContainHide is false, type-10 objects are also skipped unless they are visible
		// and the report's comment print mode is 2.
		SSShapeObjectManager shapeModel = (SSShapeObjectManager) worksheet.getShapeModel();
		if (shapeModel != null && shapeModel.hasPrintableObject()) {
			ShapeObject[] shapes = shapeModel.getCurrentObjects();
			for (int i = 0; i < shapes.length; i++) {
				if (isContainHide) {
					if (shapes[i].getHide() > 0 ||
							(shapes[i].getY() <= 0 && shapes[i].getY2() <= 0) ||
							(shapes[i].getX() <= 0 && shapes[i].getX2() <= 0)) {
						continue;
					}
				} else {
					if ((shapes[i].getObjectType() == 10 && (!shapes[i].isVisible()
							|| worksheet.getReportInfo().getCommentPrintMode() != 2)) || shapes[i].getHide() > 0 ||
							(shapes[i].getY() <= 0 && shapes[i].getY2() <= 0) ||
							(shapes[i].getX() <= 0 && shapes[i].getX2() <= 0)) {
						continue;
					}
				}
				// A shape's start and end cells may be stored in either order, so min and max put
				// the span in order before the overlap test.
				int objectStartRow = Math.min(shapes[i].getStartRow(), shapes[i].getEndRow());
				int objectStartColumn = Math.min(shapes[i].getStartColumn(), shapes[i].getEndColumn());
				int objectEndRow = Math.max(shapes[i].getEndRow(), shapes[i].getStartRow());
				int objectEndColumn = Math.max(shapes[i].getEndColumn(), shapes[i].getStartColumn());
				// Two inclusive spans overlap unless one ends before the other starts. For
				// example, range rows 3..5 and shape rows 5..8 share row 5, so the method returns
				// true.
				if (!(startRow > objectEndRow || startCol > objectEndColumn || objectStartRow > endRow ||
						objectStartColumn > endCol)) {
					return true;
				}
			}
		}
		return false;
	}

	public static int getRowMergeState(Worksheet worksheet, int rowIndex, int colIndex, int xOffset) {
		return CellGeometry.getRowMergeStateEx(worksheet, rowIndex, colIndex, xOffset, false);
	}
	
	public static int getRowMergeStateEx(Worksheet worksheet, int rowIndex, int colIndex, int xOffset, boolean sub) {
		return 0;
	}

	/**
	 * Calculate a given cell bounds
	 * @return (x,y,width,height)
	 */
	public static Rectangle getCellBounds(Worksheet worksheet, int viewRow, int viewCol,
								   int row, int col,float xScale,  float yScale) {
		
		// A null sheet, or a cell outside rows 0..65535 or columns 0..16383, yields an all-zero
		// rectangle.
		if (worksheet == null || row < 0 || col < 0 || row > 65535
				|| col > 16383) {
			return new Rectangle(0, 0, 0, 0);
		}

		// The stroke width stays 0 when there is no aux sheet or unit 203 holds nothing.
		DoorsSheet aux = worksheet.getAuxSheet();
		float gridStrokeWidth = 0;
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203,
					0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}
		Rectangle rect = new Rectangle(0, 0, 0, 0);

		// Both origins start at one stroke width, so even the view's own cell begins just inside
		// the first grid line.
		rect.x = rect.y = (int) gridStrokeWidth;
		// A cell inside a merge is measured as the first intersecting merge's whole span, so every
		// cell of one merge gets the same rectangle.
		BasicRange[] bs = SheetUtils.getIntersectingMerges(worksheet, row, col,
				row, col);
		int startColumn, endColumn, startRow, endRow;
		if (bs == null || bs.length <= 0) {
			startRow = row;
			endRow = row;
			startColumn = col;
			endColumn = col;
		} else {
			startColumn = bs[0].getStartColumn();
			endColumn = bs[0].getEndColumn();
			startRow = bs[0].getStartRow();
			endRow = bs[0].getEndRow();
		}
		int i;

		// rect.y runs from viewRow to startRow. Rows below the view add only their height, while
		// rows above subtract height plus stroke, and each term is rounded on its own. For
		// example, with height 20, stroke 1 and yScale 1.5, a row below adds (int)30.5 = 30 and a
		// row above subtracts (int)32 = 32.
		if (startRow > viewRow) {
			for (i = viewRow; i < startRow; i++) {
					rect.y += (int) (getVisibleRowHeight(worksheet, i) * yScale + 0.5);
				
			}
		} else if (startRow < viewRow) {
			for (i = viewRow - 1; i >= startRow; i--) {
					rect.y -= (int) ((getVisibleRowHeight(worksheet, i) + gridStrokeWidth)
							* yScale + 0.5);
			
			}
		}
		// Columns right of viewCol add width plus stroke up to startColumn. When the span ends
		// left of viewCol, columns endColumn..viewCol-1 are subtracted. A span containing viewCol
		// leaves x at the stroke width.
		if (startColumn > viewCol) {
			for (i = viewCol; i < startColumn; i++) {
				rect.x += (int) ((getVisibleColumnWidth(worksheet, i) + gridStrokeWidth)
						* xScale + 0.5);
			}
		} else if (endColumn < viewCol) {
			for (i = viewCol - 1; i >= endColumn; i--) {
					rect.x -= (int) ((getVisibleColumnWidth(worksheet, i) + gridStrokeWidth)
							* xScale + 0.5);
			}
		}
		// Each column and row of the span adds its size plus one stroke. For example, two visible
		// 64-wide columns with stroke 1 at scale 1 give 65 + 65 = 130.
		for (i = startColumn; i <= endColumn; i++) {
			rect.width += (int) ((getVisibleColumnWidth(worksheet, i) + gridStrokeWidth)
					* xScale + 0.5);
		}
		for (i = startRow; i <= endRow; i++) {
			rect.height += (int) ((getVisibleRowHeight(worksheet, i) + gridStrokeWidth)
					* yScale + 0.5);
		}
		return rect;
	}

	/**
	 * Calculate a given cell bounds
	 */
	public static Rectangle2D.Float getCellBoundsF(Worksheet sheet, int viewRow,
			int viewCol, int row, int col, float xScale, float yScale) {

		// Same layout as getCellBounds, but the sums stay in float with no rounding per term, so
		// rounding error does not build up over long spans.
		Rectangle2D.Float rect = new Rectangle2D.Float(0, 0, 0, 0);
		if (sheet == null || row < 0 || col < 0 || row > 65535
				|| col > 16383) {
			return rect;
		}

		DoorsSheet aux = sheet.getAuxSheet();
		float gridStrokeWidth = 0;
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203, 0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}
		
		BasicRange[] bs = SheetUtils.getIntersectingMerges(sheet, row, col, row, col);
		
		int startColumn, endColumn, startRow, endRow;
		if (bs != null && bs.length > 0) {
			startColumn = bs[0].getStartColumn();
			endColumn = bs[0].getEndColumn();
			startRow = bs[0].getStartRow();
			endRow = bs[0].getEndRow();
		} else {
			startRow = row;
			endRow = row;
			startColumn = col;
			endColumn = col;
		}
		
		float x = 0, y = 0, width = 0, height = 0;
		
		int i;
		// Each branch sets the offset to one stroke width before it adds or subtracts, which
		// matches the integer version's starting origin.
		if (startRow > viewRow) {
			y = gridStrokeWidth;
			for (i = viewRow; i < startRow; i++) {
				y += getVisibleRowHeight(sheet, i) * yScale;
			}
		} else if (startRow < viewRow) {
			y = gridStrokeWidth;
			for (i = viewRow - 1; i >= startRow; i--) {
				y -= (getVisibleRowHeight(sheet, i) + gridStrokeWidth) * yScale;
			}
		} else {
			y = gridStrokeWidth;
		}
		
		if (startColumn > viewCol) {
			x = gridStrokeWidth;
			for (i = viewCol; i < startColumn; i++) {
				x += (getVisibleColumnWidth(sheet, i) + gridStrokeWidth) * xScale;
			}
		} else if (endColumn < viewCol) {
			x = gridStrokeWidth;
			for (i = viewCol - 1; i >= endColumn; i--) {
				x -= (getVisibleColumnWidth(sheet, i) + gridStrokeWidth) * xScale;
			}
		} else {
			x = gridStrokeWidth;
		}
		
		for (i = startColumn; i <= endColumn; i++) {
			width += (getVisibleColumnWidth(sheet, i) + gridStrokeWidth)
					* xScale;
		}
		for (i = startRow; i <= endRow; i++) {
			height += (getVisibleRowHeight(sheet, i) + gridStrokeWidth)
					* yScale;
		}
		rect.x = x;
		rect.y = y;
		rect.width = width;
		rect.height = height;
		return rect;
	}

	private static int getVisibleColumnWidth(Worksheet sheet, int col) {
		// Zero for a null sheet, a hidden column or a sheet whose total column width is 0, so such
		// columns add only stroke in the bounds methods, which are its only callers.
		if (sheet == null || sheet.getTotalColumnWidth() == 0
				|| sheet.isColumnHide(col)) {
			return 0;
		} else {
			return sheet.getColumnWidth(col);
		}
	}

	private static int getVisibleRowHeight(Worksheet sheet, int row) {
		// Row counterpart of getVisibleColumnWidth, with the same three zero cases.
		if (sheet == null || sheet.getTotalRowHeight() == 0
				|| sheet.isRowHide(row)) {
			return 0;
		} else {
			return sheet.getRowHeight(row);
		}
	}
	
	/**
	 * Get cell render
	 */
	public static TableRenderer getCellRenderer(Object obj) {
		// obj must be null or a CellModel. The value is unwrapped from a caption wrapper and then
		// from a formula, so the final value type decides. A linked range gets a new range
		// renderer, a chart gets null, and anything else, a null cell included, gets the renderer
		// looked up for ETableCellRenderer.
		Object cellObj = obj;
		if(cellObj != null) {
			cellObj = ((CellModel)cellObj).getCellValue();
		}
		if (cellObj instanceof emo.commonkit.caption.CaptionValue) {
			cellObj = ((emo.commonkit.caption.CaptionValue) cellObj).getValue();
		}
		if (cellObj instanceof SheetFormula) {
			cellObj = ((SheetFormula) cellObj).getValue();
		}

		if (cellObj instanceof LinkRangeModel) {
			return new ETableRangeRenderer(MainTool.getContext());
		}
		
		if (cellObj instanceof ApplicationChart) {
			return null;
		}
		return createRenderer(ETableCellRenderer.class);
	}

	public static void noOp(){
		
	}

	/**
	 * Get rows height
	 */
	public static float getRowsHeight(Worksheet worksheet, int firstRow, int firstCol, int lastRow, int lastCol, float xScale) {
		float result = 0;
		int endRow = lastRow;
		// A lastRow of -1 with a valid firstRow makes endRow equal firstRow, but only for the
		// single-cell test below. The summing loop still runs from firstRow to lastRow.
		if (firstRow >= 0 && lastRow == -1) {
			endRow = firstRow;
		}
		if (firstCol >= 0 && lastCol == -1) {
			lastCol = firstCol;
		}
		float gridStrokeWidth = 0;
		DoorsSheet aux = worksheet.getAuxSheet();
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203, 0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}
		// not select merged cell
		if (firstRow == endRow && firstCol == lastCol) {
			// For a single cell, every merge containing it can pull the start row up and push
			// lastRow down. With overlapping merges, the span becomes their union. For example,
			// cell (4,2) in a merge of rows 3..6 sums rows 3 through 6.
			BasicRange[] merges = SheetUtils.getIntersectingMerges(worksheet, firstRow,
					firstCol, endRow, lastCol);
			if (merges != null && merges.length > 0) {
				int row = firstRow;
				for (int i = merges.length - 1; i >= 0; i--) {
					for (int r = firstRow; r <= endRow; r++) {
						for (int c = firstCol; c <= lastCol; c++) {
							if (merges[i].contains(r, c)) {
								int r1 = merges[i].getStartRow();
								if (r1 < row) {
									row = r1;
								}
								int r2 = merges[i].getEndRow();
								if (r2 > lastRow) {
									lastRow = r2;
								}
							}
						}
					}
				}
				firstRow = row;
			}
		}
		// A hidden row still adds the stroke width, times xScale like the rest.
		for (int i = firstRow; i <= lastRow; i++) {
			int rowHeight = worksheet.isRowHide(i) ? 0 : worksheet
					.getRowHeight(i);
			result += (rowHeight + gridStrokeWidth) * xScale;
		}
		return result;
	}

	/**
	 * Get columns width
	 */
	public static float getColumnsWidth(Worksheet worksheet, int firstRow,
			int firstCol, int lastRow, int lastCol, float xScale) {
		float result = 0;
		// Mirror of getRowsHeight for columns: lastCol is widened and firstCol lowered to the
		// merges that hold the single cell. For example, three 50-wide columns with stroke 1 at
		// scale 2 sum to 3 × 51 × 2 = 306.
		if (firstRow >= 0 && lastRow == -1) {
			lastRow = firstRow;
		}
		int endCol = lastCol;
		if (firstCol >= 0 && lastCol == -1) {
			endCol = firstCol;
		}
		float gridStrokeWidth = 0;
		DoorsSheet aux = worksheet.getAuxSheet();
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203, 0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}
		if (firstRow == lastRow && firstCol == endCol) { // not select merged
															// cell
			BasicRange[] merges = SheetUtils.getIntersectingMerges(worksheet, firstRow,
					firstCol, lastRow, endCol);
			if (merges != null && merges.length > 0) {
				int column = firstCol;
				for (int i = merges.length - 1; i >= 0; i--) {
					for (int r = firstRow; r <= lastRow; r++) {
						for (int c = firstCol; c <= endCol; c++) {
							if (merges[i].contains(firstRow, firstCol)) {
								int c1 = merges[i].getStartColumn();
								if (c1 < column) {
									column = c1;
								}
								int c2 = merges[i].getEndColumn();
								if (c2 > lastCol) {
									lastCol = c2;
								}
							}
						}
					}
				}
				firstCol = column;
			}
		}
		for (int i = firstCol; i <= lastCol; i++) {
			int columnWidth = worksheet.isColumnHide(i) ? 0 : worksheet
					.getColumnWidth(i);

			result += (columnWidth + gridStrokeWidth) * xScale;
		}
		return result;
	}

	/**
	 * Get scaled row height
	 */
	public static int getScaledRowHeight(SpreadsheetBook book, float scale) {
		// Rounds half up. For example, a default height of 17 at scale 1.5 gives (int)(25.5 + 0.5)
		// = 26.
		return (int) (book.getDefaultRowHeight() * scale + 0.5);
	}

	/**
	 * Get scaled default row height
	 */
	public static float getScaledDefaultRowHeight(Worksheet sheet, float scale) {
		// Unrounded float counterpart of getScaledRowHeight, reached through the sheet's book.
		return sheet.getBook().getDefaultRowHeight() * scale;
	}
	
	public static int getColumnMergeState(Worksheet worksheet, int yOffset, int rowIndex, int columnIndex) {
		return CellGeometry.getColumnMergeStateEx(worksheet, yOffset, rowIndex, columnIndex, false);
	}
	
	public static int getColumnMergeStateEx(Worksheet worksheet, int yOffset, int rowIndex, int columnIndex, boolean sub) {
		return 1;
	}

	/**
	 * Sum row heights between the start_row and end_row
	 */
	public static float sumRowHeights(Worksheet worksheet, int start_row,
			int start_col, int end_row, int end_col, float xscale) {
		// No merge widening here: rows start_row..end_row are summed exactly as given, the column
		// arguments are not read, and the result is 0 when end_row is below start_row.
		DoorsSheet aux = worksheet.getAuxSheet();
		float gridStrokeWidth = 0;
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203, 0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}

		float result = 0;
		for (int i = start_row; i <= end_row; i++) {
			float rowHeight = worksheet.isRowHide(i) ? 0 : worksheet
					.getRowHeight(i);
			result += (rowHeight + gridStrokeWidth) * xscale;
		}
		return result;
	}

	/**
	 * Sum column widths between start_col to end_col
	 */
	public static float sumColumnWidths(Worksheet worksheet, int start_row,
			int start_col, int end_row, int end_col, float xscale) {
		// Column counterpart of sumRowHeights: the row arguments are not read, and hidden columns
		// still add the stroke.
		DoorsSheet aux = worksheet.getAuxSheet();
		float gridStrokeWidth = 0;
		if (aux != null) {
			Object obj = aux.getDoorsUnit(203, 0);
			if (obj != null) {
				gridStrokeWidth = (Float) obj;
			}
		}

		float result = 0;
		for (int i = start_col; i <= end_col; i++) {
			int columnWidth = worksheet.isColumnHide(i) ? 0 : worksheet
					.getColumnWidth(i);
			result += (columnWidth + gridStrokeWidth) * xscale;
		}
		return result;
	}

	/**
	 * Get merge end cell which include the merge area [row, column].
	 * Hidden rows and columns at the end of the merge area are skipped.
	 * 
	 * @return the array of merged end area
	 */
	public static int[] getMergeEndCell(Worksheet worksheet, int row, int col) {
		// Starts as the cell itself, so a cell in no merge is its own end.
		int[] merge_end_cell = new int[] { row, col };
		Vector<BasicRange> merges = worksheet.getMergeVector();
		if (merges != null) {
			int mergesSize = merges.size();
			if (mergesSize > 0) {
				for (int i = 0; i < mergesSize; i++) {
					BasicRange range = merges.get(i);
					// Every containing merge overwrites the result, so when merges overlap, the
					// last one in the vector decides.
					if (range.contains(row, col)) {
						merge_end_cell[0] = range.getEndRow();
						merge_end_cell[1] = range.getEndColumn();
						// Steps up past hidden trailing rows but stops at the merge's start row,
						// even if that row is hidden too. For example, a merge of rows 2..5 with
						// rows 4 and 5 hidden yields row 3.
						while (worksheet.isRowHide(merge_end_cell[0])) {
							if (range.getStartRow() >= merge_end_cell[0]) {
								break;
							}
							merge_end_cell[0] -= 1;
						}
						while (worksheet.isColumnHide(merge_end_cell[1])) {
							if (range.getStartColumn() >= merge_end_cell[1]) {
								break;
							}
							merge_end_cell[1] -= 1;
						}
					}
				}
			}
		}
		return merge_end_cell;
	}

	/**
	 * The start cell {row, column} of the merge area holding [row, column], as getMergeEndCell
	 * gives its end: hidden leading rows and columns of the area are stepped over, and a cell in
	 * no merge is returned unchanged.
	 */
	public static int[] getMergeStartCell(Worksheet worksheet, int row, int col) {
		int[] start = new int[] { row, col };
		Vector<BasicRange> merges = worksheet.getMergeVector();
		if (merges != null) {
			for (int i = 0, n = merges.size(); i < n; i++) {
				BasicRange range = merges.get(i);
				if (range.contains(row, col)) {
					start[0] = range.getStartRow();
					start[1] = range.getStartColumn();
					// Stops at the merge's end row, so a merge whose rows are all hidden yields
					// its end row. As with the end cell, the last containing merge in the vector
					// decides.
					while (worksheet.isRowHide(start[0]) && start[0] < range.getEndRow()) {
						start[0] += 1;
					}
					while (worksheet.isColumnHide(start[1]) && start[1] < range.getEndColumn()) {
						start[1] += 1;
					}
				}
			}
		}
		return start;
	}

	public static int getRowEdgeState(Worksheet worksheet, int rowIndex, int colIndex, int yOffset) {
		return CellGeometry.getRowEdgeStateEx(worksheet, rowIndex, colIndex, yOffset, false);
	}
	
	public static int getRowEdgeStateEx(Worksheet worksheet, int rowIndex, int colIndex, int yOffset, boolean sub) {
		return 0;
	}

	public static int getColumnEdgeState(Worksheet worksheet, int rowIndex, int colIndex, int xOffset) {
		return CellGeometry.getColumnEdgeStateEx(worksheet, rowIndex, colIndex, xOffset, false);
	}
	
	public static int getColumnEdgeStateEx(Worksheet worksheet, int rowIndex, int colIndex, int xOffset, boolean sub) {
		return 1;
	}

	/**
	 * Get the renderer service for the class
	 */
	private static TableRenderer createRenderer(Class cls) {
		return SheetLayoutUtil.getRenderer(cls);
	}
	
	/**
	 * Get the row header width
	 */
	public static int getRowHeaderWidth(SpreadsheetBook book, int lastRow,
			float xScale) {
		// The base width is four 'X' widths of the default font. One more width is added per digit
		// of (lastRow + 1) / 100. For example, lastRow 999 gives 10, so the loop runs twice and
		// six widths are scaled and rounded.
		int charWidth = SheetUtils.getFontMetrics(SheetUtils.getFont(FontDefaults.defaultFontName,
				1, FontDefaults.fontSize)).charWidth('X');
		int len = charWidth * 4;
		lastRow = (lastRow + 1) / 100;
		while (lastRow > 0) {
			len += charWidth;
			lastRow /= 10;
		}
		return (int) (len * xScale + 0.5);
	}

	/**
	 * Get the row header width
	 */
	public static float getRowHeaderWidthF(Worksheet sheet, int lastRow,
			float xScale) {
		// Float form of getRowHeaderWidth without the final rounding; the sheet argument is not
		// read.
		int charWidth = SheetUtils.getFontMetrics(SheetUtils.getFont(FontDefaults.defaultFontName,
				1, FontDefaults.fontSize)).charWidth('X');
		int len = charWidth * 4;
		lastRow = (lastRow + 1) / 100;
		while (lastRow > 0) {
			len += charWidth;
			lastRow /= 10;
		}
		return len * xScale;
	}

	/**
	 * Widest top border (rounded up) of the cells of row over columns startColumn..endColumn; 0
	 * when none has one. The embedded table adds the outer borders to its size.
	 */
	public static int getTopBorderWidth(Worksheet sheet, int startColumn, int endColumn, int row) {
		float widest = 0;
		for (int c = startColumn; c <= endColumn; c++) {
			DCellAttr a = sheet.getCellAttr(row, c);
			// A cell counts only if its attribute exists, its top-border flag is set and its type
			// is not -1. Ceil turns a widest width of 0.5 into 1.
			if (a != null && a.hasTopB && a.tbType != -1) {
				widest = Math.max(widest, a.tbWidth);
			}
		}
		return (int) Math.ceil(widest);
	}

	/** Widest bottom border of the cells of row over columns startColumn..endColumn. */
	public static int getBottomBorderWidth(Worksheet sheet, int startColumn, int endColumn, int row) {
		float widest = 0;
		for (int c = startColumn; c <= endColumn; c++) {
			DCellAttr a = sheet.getCellAttr(row, c);
			// Same rule as the top border, applied to the bottom-border flag, type and width.
			if (a != null && a.hasBottomB && a.bbType != -1) {
				widest = Math.max(widest, a.bbWidth);
			}
		}
		return (int) Math.ceil(widest);
	}

	/** Widest left border of the cells of column over rows startRow..endRow. */
	public static int getLeftBorderWidth(Worksheet sheet, int startRow, int endRow, int column) {
		float widest = 0;
		for (int r = startRow; r <= endRow; r++) {
			DCellAttr a = sheet.getCellAttr(r, column);
			// Same rule as the top border, applied down the rows of one column for its left
			// border.
			if (a != null && a.hasLeftB && a.lbType != -1) {
				widest = Math.max(widest, a.lbWidth);
			}
		}
		return (int) Math.ceil(widest);
	}

	/** Widest right border of the cells of column over rows startRow..endRow. */
	public static int getRightBorderWidth(Worksheet sheet, int startRow, int endRow, int column) {
		float widest = 0;
		for (int r = startRow; r <= endRow; r++) {
			DCellAttr a = sheet.getCellAttr(r, column);
			// Same rule as the top border, applied to the right border of each row's cell in the
			// column.
			if (a != null && a.hasRightB && a.rbType != -1) {
				widest = Math.max(widest, a.rbWidth);
			}
		}
		return (int) Math.ceil(widest);
	}
}
