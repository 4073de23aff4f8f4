/*
 * Paints spreadsheet cell borders one cell at a time, plus small triangle markers and range
 * outlines for tracked change records. A caller sets the visible window with setContext (with
 * updateCache and the zoom setters as needed), then calls drawCellBorders for each cell. Each call
 * loads the 3×3 neighbourhood of attributes and settles every shared edge to the stronger of the
 * two cells' lines. It then drops edges that lie inside merged ranges, builds composite joints at
 * the corners, and hands the result to one reused BorderShape for painting. Strokes, corner
 * composites, neighbour attributes and row/column hidden state are memoized in fields or static
 * caches that persist between calls.
 */
package emo.ss.view.render;

import android.util.SparseBooleanArray;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.Shape;

import emo.commonkit.Units;
import emo.commonkit.BorderFactory;
import emo.commonkit.border.BorderShape;
import emo.commonkit.border.BorderStroke;
import emo.commonkit.border.CompositeBorder;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.SystemConfig;
import emo.ss.filter.RangeOps;
import emo.ss.kit.CellGeometry;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.TrackOperate;
import emo.ss.model.format.ConditionalFormatUtil;
import app.ui.labels.HistoryLabels;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 负责单元格边框及修订标记的绘制。
 */
public class CellBorderRenderer {

	// ── 边框绘制所需的字段 ──────────────────────────────────────────────────
	private BorderShape painter;
	/**
	 * Strokes for the edge between a cell and the cell below it, keyed by the int that
	 * getVerticalBorder builds from line type, width and colour; nothing in this class removes
	 * entries.
	 */
	private Hashtable<Integer, BorderStroke> leftBorderCache;
	/**
	 * Strokes for the edge between two side-by-side cells, filled by getHorizontalBorder with the
	 * same kind of key.
	 */
	private Hashtable<Integer, BorderStroke> rightBorderCache;
	/**
	 * Key of the stroke returned by the latest getVerticalBorder or getHorizontalBorder call, or 0
	 * when there was no line; callers read it right after each call because the next call
	 * overwrites it.
	 */
	private int lastCacheKey;
	/**
	 * Four stroke keys per composite-cache entry, for up to 64 entries; row i of this array pairs
	 * with cacheValues[i].
	 */
	private int[][] cacheKeys;
	private CompositeBorder[] cacheValues;
	private int cacheCount;
	/**
	 * Bit 1 is set when hasRowColumnHide(false, -1) is false and lets the column-hiding searches
	 * be skipped; bit 2 does the same for hasRowColumnHide(true, -1) and the row searches.
	 */
	private int visibilityFlags;
	/**
	 * Direction of the previous drawCellBorders call; when it differs from the current one, corner
	 * composites are rebuilt even if they were already set.
	 */
	private boolean lastRightToLeft;
	/**
	 * When true, the last-row and last-column edges use only this cell's own line, and
	 * drawRangeHighlight keeps the zoom given to the setters.
	 */
	private boolean simplified;
	/**
	 * Gates the hasLTopB/hasRTopB strokes in drawCellBorders.
	 */
	private boolean enabled;
	/**
	 * Filled by fillNeighborAttrs with index 3 * rowOffset + columnOffset, so 4 is the cell
	 * itself, 1 is above, 3 is left, 5 is right and 7 is below.
	 */
	private DCellAttr[] neighborAttrs;
	/**
	 * Three rows of 16384 attribute slots (previous, current and next row); the "" marker means
	 * the slot is not loaded yet.
	 */
	private Object[] attrCache;
	/**
	 * Per column, the low 16 bits hold the nearest visible column to the left and the high 16 bits
	 * the nearest to the right; a negative value means not computed.
	 */
	private int[] spanCache;
	private float zoomX;
	private float zoomY;
	/**
	 * Bounds of the painted window; drawCellBorders moves firstRow and firstColumn past hidden
	 * rows and columns and keeps the new values.
	 */
	private int firstRow;
	private int firstColumn;
	private int lastRow;
	private int lastColumn;
	/**
	 * Column range and row that attrCache currently covers, set by updateCache.
	 */
	private int cacheStartColumn;
	private int cacheEndColumn;
	private int cacheRow;
	/**
	 * Colour used whenever an attribute's border colour is null.
	 */
	private Color defaultColor;
	/**
	 * Shared by every instance and keyed only by index, so an answer stored for one sheet is
	 * returned for any sheet until resetStatics or initStatics replaces the map.
	 */
	private static SparseBooleanArray rowHiddenCache;
	private static SparseBooleanArray columnHiddenCache;

	/**
	 * Starts with room for 64 corner composites and a nine-slot neighbourhood; attrCache is
	 * allocated later, by the first updateCache call.
	 */
	public CellBorderRenderer(boolean simplified) {
		leftBorderCache = new Hashtable<>();
		rightBorderCache = new Hashtable<>();
		cacheKeys = new int[64][4];
		cacheValues = new CompositeBorder[64];
		enabled = true;
		neighborAttrs = new DCellAttr[9];
		this.simplified = simplified;
	}

	/**
	 * 计算当前单元格需要绘制的边：2 表示上边，1 表示左边，
	 * 4 表示单元格位于合并区域的首个可见行。
	 */
	private byte getEdgeFlags(Worksheet sheet, int row, int column,
	                          BasicRange[] ranges, Vector vector, boolean hasExclusion, boolean min) {
		// Bit 2 means this cell owns its top edge, bit 1 its left edge, and bit 4 that the cell is
		// on the first visible row of the merged range holding it.
		byte toggle = 0;
		if (row == firstRow || min) toggle |= 2;
		// Away from the first column, the left edge is owned only through the exclusion checks
		// below; without exclusion the method always returns before bit 1 is set.
		if (column != firstColumn) {
			if (!hasExclusion) {
				if (ranges != null && ranges.length > 0) {
					for (int i = 0, length = ranges.length; i < length; i++) {
						if (ranges[i].contains(row, column)) {
							int r;
							// Skips hidden rows from the range's start, capped at 65535; if this
							// cell sits on the first visible row, bit 4 is set.
							for (r = ranges[i].getStartRow(); isRowHidden(sheet, r) && r < 65535; r++) {
							}
							if (row == r) toggle |= 4;
							return toggle;
						}
					}
				}
				return toggle;
			}
			// Finds the vector range holding the cell and trims hidden columns from both ends; a
			// cell strictly right of the first visible column clears hasExclusion. Example: range
			// columns 2..6 with column 2 hidden gives start 3, so column 5 lies in (3, 6] and
			// hasExclusion becomes false.
			if (vector != null && vector.size() > 0) {
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) vector.get(i);
					if (range.contains(row, column)) {
						int start;
						for (start = range.getStartColumn(); isColumnHidden(sheet, start) && start < 16383; start++) {
						}
						int end;
						for (end = range.getEndColumn(); isColumnHidden(sheet, end) && end > 0; end--) {
						}
						if (hasExclusion && column > start && column <= end)
							hasExclusion = false;
						break;
					}
				}
			}
			// Same interior test against ranges; an interior column returns without the left bit.
			if (hasExclusion && ranges != null && ranges.length > 0) {
				for (int i = 0, length = ranges.length; i < length; i++) {
					if (ranges[i].contains(row, column)) {
						int start;
						for (start = ranges[i].getStartColumn(); isColumnHidden(sheet, start) && start < 16383; start++) {
						}
						int end;
						for (end = ranges[i].getEndColumn(); isColumnHidden(sheet, end) && end > 0; end--) {
						}
						if (hasExclusion && column > start && column <= end)
							return toggle;
						break;
					}
				}
			}
			if (!hasExclusion) return toggle;
		}
		// Reached at the first column, or when a cell still under exclusion is not interior to any
		// range.
		toggle |= 1;
		return toggle;
	}


	/**
	 * 根据合并区域标记其内部不需要绘制的边框段。
	 */
	private int refineRangeFlags(Worksheet sheet, int flags, BasicRange range,
	                             int row, int column, int topRow, int leftCol, int bottomRow, int rightCol) {
		// Bits 8, 32, 64 and 256 mark the cell's own top, left, right and bottom edges as inside a
		// merged range. The other eight bits mark the neighbouring edges that meet at its four
		// corners.
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		// Trims hidden rows and columns from each end; if everything is hidden, start passes end
		// and no flag is set.
		for (; isRowHidden(sheet, endRow) && endRow >= startRow; endRow--) {
		}
		for (; isRowHidden(sheet, startRow) && startRow <= endRow; startRow++) {
		}
		for (; isColumnHidden(sheet, endColumn) && endColumn >= startColumn; endColumn--) {
		}
		for (; isColumnHidden(sheet, startColumn) && startColumn <= endColumn; startColumn++) {
		}
		if (startRow <= endRow && startColumn <= endColumn) {
			// A neighbour cell inside the range has its shared edge marked interior unless it sits
			// on the range's border on that side. Example: range rows 3..5, columns 2..4, with
			// topRow 3 and leftCol 2. Since 2 < 4, bit 1 is set, and since 3 < 5, bit 4 is set.
			if (range.contains(topRow, leftCol)) {
				if ((flags & 1) == 0 && leftCol >= startColumn && leftCol < endColumn) flags |= 1;
				if ((flags & 4) == 0 && topRow >= startRow && topRow < endRow) flags |= 4;
			}
			if (range.contains(topRow, rightCol)) {
				if ((flags & 2) == 0 && rightCol > startColumn && rightCol <= endColumn) flags |= 2;
				if ((flags & 16) == 0 && topRow >= startRow && topRow < endRow) flags |= 16;
			}
			if (range.contains(bottomRow, leftCol)) {
				if ((flags & 128) == 0 && bottomRow > startRow && bottomRow <= endRow) flags |= 128;
				if ((flags & 1024) == 0 && leftCol >= startColumn && leftCol < endColumn) flags |= 1024;
			}
			if (range.contains(bottomRow, rightCol)) {
				if ((flags & 512) == 0 && bottomRow > startRow && bottomRow <= endRow) flags |= 512;
				if ((flags & 2048) == 0 && rightCol > startColumn && rightCol <= endColumn) flags |= 2048;
			}
			if (range.contains(row, column)) {
				if ((flags & 8) == 0 && row > startRow && row <= endRow) flags |= 8;
				if ((flags & 32) == 0 && column > startColumn && column <= endColumn) flags |= 32;
				if ((flags & 64) == 0 && column >= startColumn && column < endColumn) flags |= 64;
				if ((flags & 256) == 0 && row >= startRow && row < endRow) flags |= 256;
			}
		}
		return flags;
	}


	/**
	 * 计算当前单元格周围因位于合并区域内部而不需要绘制的边框段标志位。
	 */
	private int getNeighborFlags(Worksheet sheet, int row, int column,
	                             BasicRange[] ranges, Vector vector) {
		// Finds the nearest visible row and column on each side, then lets every merged range mark
		// the edges that fall inside it.
		int topRow, leftCol, bottomRow, rightCol;
		int count = ranges != null ? ranges.length : 0;
		if (count > 0 || vector != null && vector.size() > 0) {
			topRow = row;
			while (topRow >= 0) {
				topRow--;
				if (!isRowHidden(sheet, topRow)) break;
			}
			leftCol = column;
			while (leftCol >= 0) {
				leftCol--;
				if (!isColumnHidden(sheet, leftCol)) break;
			}
			bottomRow = row + 1;
			int idx = sheet.getViewNextRow(bottomRow);
			// No visible row below gives 65536, one past the last row, so no range can contain it.
			if (idx < 0) bottomRow = 65536;
			else if (idx >= 0 && idx <= 65535) bottomRow = idx;
			rightCol = column;
			while (rightCol <= 16383) {
				rightCol++;
				if (!isColumnHidden(sheet, rightCol)) break;
			}
		} else {
			// Without any range nothing will be scanned, so the neighbours are simply collapsed
			// onto the cell.
			topRow = bottomRow = row;
			leftCol = rightCol = column;
		}
		int result = 0;
		if (ranges != null && ranges.length > 0) {
			for (int i = 0; i < count; i++) {
				result = refineRangeFlags(sheet, result, ranges[i], row, column, topRow, leftCol, bottomRow, rightCol);
				// 4095 means all twelve bits are set, so further ranges cannot add anything.
				if (result == 4095) break;
			}
		}
		if (vector != null) {
			int size = vector.size();
			for (int i = 0; i < size; i++) {
				result = refineRangeFlags(sheet, result, (BasicRange) vector.get(i), row, column, topRow, leftCol, bottomRow, rightCol);
				if (result == 4095) break;
			}
		}
		return result;
	}


	/**
	 * Drops the composite references so they can be collected; the stale keys are overwritten as
	 * slots are reused.
	 */
	private void clearCache() {
		for (int count = cacheCount; --count >= 0; ) {
			cacheValues[count] = null;
		}
		cacheCount = 0;
	}

	public void setZoomY(float zoomY) {
		this.zoomY = zoomY;
	}


	/**
	 * 读取当前单元格周围 3×3 个单元格的属性到 neighborAttrs，
	 * 索引 0-2 为上一可见行，3-5 为当前行，6-8 为下一可见行。
	 */
	private void fillNeighborAttrs(Worksheet sheet, int row, int column, int minRow, int minColumn,
	                               int hideFlags, int cachedRow, int cacheStart, int cacheEnd, Object[] cacheData) {
		// Rows come from the nearest visible row above and below, unless hideFlags bit 2 says no
		// rows are hidden. Columns come from spanCache or a hidden-column search, unless bit 1
		// says no columns are hidden.
		int startRow = row - 1;
		int startColumn = column - 1;
		int block = -1;
		int index = 0;
		for (int dr = 0; dr < 3; dr++) {
			int currentRow = startRow + dr;
			// With no visible row below, the row becomes 65536, which fails the range check
			// further on and yields null attributes.
			if (dr != 1 && (hideFlags & 2) == 0) {
				if (dr == 0) {
					int r = sheet.getViewPreRow(currentRow);
					if (r >= 0) currentRow = r;
				} else {
					int r = sheet.getViewNextRow(currentRow);
					if (r < 0) currentRow = 65536;
					else if (r >= 0 && r <= 65535) currentRow = r;
				}
			}
			// Block offset into cacheData: 0, 16384 or 32768 for cachedRow - 1, cachedRow and
			// cachedRow + 1, and -1 for any other row.
			if (cacheData != null) {
				block = currentRow < cachedRow - 1 || currentRow > cachedRow + 1 ? -1
						: (currentRow - cachedRow + 1) * 16384;
			}
			for (int dc = 0; dc < 3; dc++) {
				int currentColumn = startColumn + dc;
				// 跳过隐藏列，并把相邻的可见列记录到 spanCache
				if ((hideFlags & 1) == 0 && currentColumn >= 0 && currentColumn <= 16383) {
					int span;
					// The right neighbour (dc 2) takes the high half, and the other two take the
					// low half sign-extended through short, so a stored 65535 reads back as -1.
					if (spanCache != null && (span = spanCache[currentColumn]) >= 0) {
						currentColumn = dc == 2 ? span >> 16 : (int) (short) span;
					} else if (isColumnHidden(sheet, currentColumn)) {
						int prevVisible = currentColumn - 1;
						int nextVisible = currentColumn + 1;
						// Without spanCache only the needed direction is searched: left for dc 0
						// and 1, right for dc 2.
						if (spanCache != null || dc != 2) {
							for (; prevVisible >= 0 && isColumnHidden(sheet, prevVisible); prevVisible--) {
							}
						}
						if (spanCache != null || dc == 2) {
							for (; isColumnHidden(sheet, nextVisible) && nextVisible <= 16383; nextVisible++) {
							}
						}
						// Example: column 5 is hidden and columns 4 and 6 are visible, so the
						// stored value is 4 | 6 << 16 = 393220.
						if (spanCache != null)
							spanCache[currentColumn] = (char) prevVisible | nextVisible << 16;
						currentColumn = dc == 2 ? nextVisible : prevVisible;
					} else if (spanCache != null) {
						spanCache[currentColumn] = currentColumn << 16 | currentColumn;
					}
				}
				DCellAttr attr;
				// Cells before the window's first row or column, or past row 65535 or column
				// 16383, get null, so edges against them resolve from one side only.
				if (currentRow >= minRow && currentColumn >= minColumn
						&& currentRow <= 65535 && currentColumn <= 16383) {
					Object cached = null;
					// The "" marker is compared by identity. A slot holding it is loaded and the
					// result stored back, while reads outside the cached block leave cached null
					// and store nothing.
					if (block >= 0 && currentColumn >= cacheStart && currentColumn <= cacheEnd
							&& (cached = cacheData[block + currentColumn]) != "") {
						attr = (DCellAttr) cached;
					} else {
						attr = sheet.getBook().getViewPaintAttribtue(sheet, currentRow, currentColumn, false);
						if (cached != null) {
							cacheData[currentColumn + block] = attr;
						}
					}
				} else {
					attr = null;
				}
				neighborAttrs[index++] = attr;
			}
		}
	}


	/**
	 * 判断当前单元格周围是否有可见边框需要绘制。
	 */
	private boolean hasVisibleBorder(DCellAttr[] ca, int row, int column) {
		// Each cell draws its top and left edges and the joint at its top-left corner. Its right
		// and bottom edges are tested only on the last column and last row, because elsewhere the
		// next cell draws them as its own left and top.
		return ca[1] != null && ca[1].hasBottomB ||
				ca[4] != null && ca[4].hasTopB ||
				ca[3] != null && ca[3].hasRightB ||
				ca[4] != null && ca[4].hasLeftB ||
				column == lastColumn &&
						(ca[4] != null && ca[4].hasRightB || ca[5] != null && ca[5].hasLeftB) ||
				row == lastRow &&
						(ca[4] != null && ca[4].hasBottomB || ca[7] != null && ca[7].hasTopB) ||
				(ca[0] != null && ca[0].hasBottomB || ca[3] != null && ca[3].hasTopB) &&
						(ca[0] != null && ca[0].hasRightB || ca[1] != null && ca[1].hasLeftB);
	}


	/**
	 * 按四个边框键值缓存并获取交点处的合成样式。
	 */
	private CompositeBorder getCompositeBorder(int mask1, int mask2, int mask3, int mask4,
	                                           BorderStroke stroke1, BorderStroke stroke2,
	                                           BorderStroke stroke3, BorderStroke stroke4) {
		// The four keys are stroke keys for the pieces meeting at a corner, in the order up,
		// right, down, left; the newest entries are searched first.
		for (int len = cacheCount; --len >= 0; ) {
			if (mask1 == cacheKeys[len][0] &&
					mask2 == cacheKeys[len][1] &&
					mask3 == cacheKeys[len][2] &&
					mask4 == cacheKeys[len][3]) {
				return cacheValues[len];
			}
		}
		int count = cacheCount;
		// When all 64 slots are used, the whole cache is cleared instead of evicting a single
		// entry.
		if (count == 64) {
			clearCache();
			count = 0;
		}
		cacheCount = count + 1;
		cacheKeys[count][0] = mask1;
		cacheKeys[count][1] = mask2;
		cacheKeys[count][2] = mask3;
		cacheKeys[count][3] = mask4;
		CompositeBorder composite = BorderFactory.createComposite(stroke1, stroke2, stroke3, stroke4);
		cacheValues[count] = composite;
		return composite;
	}

	/**
	 * 取上方单元格的下框线与下方单元格的上框线中较强的一条。
	 */
	private BorderStroke getVerticalBorder(DCellAttr attrLeft, DCellAttr attrRight, int theme) {
		// Settles the edge between attrLeft's bottom line and attrRight's top line (callers pass
		// the upper cell first). With both lines, the one RangeOps.isStrongerBorder picks wins;
		// with one, that line wins; with none, the result is null and lastCacheKey stays 0.
		int lineType;
		float width;
		BorderStroke borderStroke = null;
		Color color;
		lastCacheKey = 0;
		if (attrLeft != null && attrRight != null) {
			if (attrLeft.hasBottomB && attrRight.hasTopB) {
				// A positive theme forces black, and a null colour falls back to defaultColor.
				Color c3 = theme > 0 ? Color.black : attrLeft.bbColor;
				if (c3 == null) c3 = defaultColor;
				Color c4 = theme > 0 ? Color.black : attrRight.tbColor;
				if (c4 == null) c4 = defaultColor;
				if (RangeOps.isStrongerBorder(attrLeft.bbType, attrLeft.bbWidth,
						c3, attrRight.tbType, attrRight.tbWidth, c4)) {
					lineType = attrLeft.bbType;
					width = attrLeft.bbWidth;
					color = c3;
				} else {
					lineType = attrRight.tbType;
					width = attrRight.tbWidth;
					color = c4;
				}
			} else if (attrLeft.hasBottomB) {
				lineType = attrLeft.bbType;
				color = theme > 0 ? Color.black : attrLeft.bbColor;
				if (color == null) color = defaultColor;
				width = attrLeft.bbWidth;
			} else if (attrRight.hasTopB) {
				lineType = attrRight.tbType;
				color = theme > 0 ? Color.black : attrRight.tbColor;
				if (color == null) color = defaultColor;
				width = attrRight.tbWidth;
			} else {
				lineType = -1;
				color = null;
				width = 0.0F;
			}
		} else if (attrLeft != null && attrLeft.hasBottomB) {
			lineType = attrLeft.bbType;
			color = theme > 0 ? Color.black : attrLeft.bbColor;
			if (color == null) color = defaultColor;
			width = attrLeft.bbWidth;
		} else if (attrRight != null && attrRight.hasTopB) {
			lineType = attrRight.tbType;
			color = theme > 0 ? Color.black : attrRight.tbColor;
			if (color == null) color = defaultColor;
			width = attrRight.tbWidth;
		} else {
			lineType = -1;
			color = null;
			width = 0.0F;
		}
		if (lineType >= 0) {
			// + binds before ^, so the key is ((type << 12) + (width*100 << 18)) ^ colour hash.
			// Example: type 1 and width 1.0 give 4096 + 26214400 = 26218496 before the XOR;
			// Units.scale is applied only to the stroke itself.
			lastCacheKey = (lineType << 12) + ((int) (width * 100.0F) << 18) ^ color.hashCode();
			Integer key = Integer.valueOf(lastCacheKey);
			borderStroke = leftBorderCache.get(key);
			if (borderStroke == null) {
				borderStroke = BorderFactory.createStroke(lineType, color, width * Units.scale);
				leftBorderCache.put(key, borderStroke);
			}
		}
		return borderStroke;
	}

	/**
	 * 取左侧单元格的右框线与右侧单元格的左框线中较强的一条。
	 */
	private BorderStroke getHorizontalBorder(DCellAttr attrLeft, DCellAttr attrRight, int theme) {
		// Side-by-side version of getVerticalBorder: attrLeft's right line against attrRight's
		// left line, cached in rightBorderCache.
		int lineType;
		float width;
		BorderStroke borderStroke = null;
		Color color = null;
		lastCacheKey = 0;
		if (attrLeft != null && attrRight != null) {
			if (attrLeft.hasRightB && attrRight.hasLeftB) {
				Color c1 = theme > 0 ? Color.black : attrLeft.rbColor;
				if (c1 == null) c1 = defaultColor;
				Color c2 = theme > 0 ? Color.black : attrRight.lbColor;
				if (c2 == null) c2 = defaultColor;
				if (RangeOps.isStrongerBorder(attrLeft.rbType, attrLeft.rbWidth,
						c1, attrRight.lbType, attrRight.lbWidth, c2)) {
					lineType = attrLeft.rbType;
					width = attrLeft.rbWidth;
					color = theme > 0 ? Color.black : c1;
				} else {
					lineType = attrRight.lbType;
					width = attrRight.lbWidth;
					color = theme > 0 ? Color.black : c2;
				}
			} else if (attrLeft.hasRightB) {
				lineType = attrLeft.rbType;
				width = attrLeft.rbWidth;
				color = theme > 0 ? Color.black : attrLeft.rbColor;
				if (color == null) color = defaultColor;
			} else if (attrRight.hasLeftB) {
				lineType = attrRight.lbType;
				width = attrRight.lbWidth;
				color = theme > 0 ? Color.black : attrRight.lbColor;
				if (color == null) color = defaultColor;
			} else {
				lineType = -1;
				width = 0.0F;
			}
		} else if (attrLeft != null && attrLeft.hasRightB) {
			lineType = attrLeft.rbType;
			width = attrLeft.rbWidth;
			color = theme > 0 ? Color.black : attrLeft.rbColor;
			if (color == null) color = defaultColor;
		} else if (attrRight != null && attrRight.hasLeftB) {
			lineType = attrRight.lbType;
			width = attrRight.lbWidth;
			color = theme > 0 ? Color.black : attrRight.lbColor;
			if (color == null) color = defaultColor;
		} else {
			lineType = -1;
			width = 0.0F;
		}
		if (lineType >= 0) {
			lastCacheKey = (lineType << 12) + ((int) (width * 100.0F) << 18) ^ color.hashCode();
			Integer mi = Integer.valueOf(lastCacheKey);
			borderStroke = rightBorderCache.get(mi);
			if (borderStroke == null) {
				borderStroke = BorderFactory.createStroke(lineType, color, width * Units.scale);
				rightBorderCache.put(mi, borderStroke);
			}
		}
		return borderStroke;
	}

	/**
	 * 在给定区域的右上角绘制绿色三角标记。
	 */
	private void drawFilterArrow(Graphics2D g, int x, int y, int level, float yOffset,
	                             float yStartOffset, int startRow) {
		// Fills a green triangle whose right angle sits at x + level - 1 on the top edge. The
		// horizontal leg is 6 * yOffset and the vertical leg 6 * yStartOffset, each rounded half
		// up. Example: yOffset 1.5 gives (int) 9.5 = 9 pixels.
		GeneralPath gp = new GeneralPath();
		int x1 = x + level - 1;
		gp.moveTo((float) x1, (float) y);
		gp.lineTo((float) (x + level - (int) (yOffset * 6.0F + 0.5D)), (float) y);
		gp.lineTo((float) x1, (float) (y + (int) (yStartOffset * 6.0F + 0.5D)));
		gp.closePath();
		g.setColor(new Color(31, 115, 67, 255));
		g.fill(gp);
	}

	/**
	 * Paints the hasLTopB stroke with direction 2 and the hasRTopB stroke with direction 3 over
	 * the cell rectangle grown by one pixel at the left and top. These strokes are created on each
	 * call without Units.scale and are not cached.
	 */
	private void drawTopCorners(Graphics g, DCellAttr attrs, float x, float y, float width, float height, Shape concatenationEffect, int alpha) {
		if ((attrs.hasLTopB)) {
			float cacheKey = attrs.ltbWidth;
			Color color = alpha > 0 ? Color.black : attrs.ltbColor;
			if (color == null) color = defaultColor;
			BorderStroke bd = BorderFactory.createStroke(attrs.ltbType, color, cacheKey);
			if (bd != null) {
				bd.setDirection(2);
				bd.paint(g, x - 1, y - 1, width + 1, height + 1, 1, concatenationEffect);
			}
		}
		if ((attrs.hasRTopB)) {
			float cacheKey = attrs.rtbWidth;
			Color color = alpha > 0 ? Color.black : attrs.rtbColor;
			if (color == null) color = defaultColor;
			BorderStroke bd = BorderFactory.createStroke(attrs.rtbType, color, cacheKey);
			if (bd != null) {
				bd.setDirection(3);
				bd.paint(g, x - 1, y - 1, width + 1, height + 1, 1, concatenationEffect);
			}
		}
	}

	/**
	 * 创建或重置边框绘制器。
	 */
	private void setupPainter(boolean mirrored, boolean visible) {
		// One BorderShape is reused across cells and reset in place rather than reallocated. Its
		// insets pull every side in by half a pixel.
		if (painter == null) {
			painter = new BorderShape();
		} else {
			painter.reset();
		}
		painter.setInsets(-0.5F, -0.5F, -0.5F, -0.5F);
		// ignoreRowHide arrives as visible and goes into the first side slot when mirrored, the
		// third otherwise.
		if (mirrored) {
			painter.setSideFlags(visible, true, true, false);
		} else {
			painter.setSideFlags(true, true, visible, false);
		}
	}

	/**
	 * Uses only the current-row block of attrCache (offset 16384) and loads slots still holding
	 * ""; other cells go straight to the book.
	 */
	public DCellAttr getCellAttr(Worksheet sheet,
								 int row, int column) {
		DCellAttr attr;
		Object cached;
		if (attrCache != null && row == cacheRow && column >= cacheStartColumn && column <= cacheEndColumn) {
			int slot = column + 16384;
			cached = attrCache[slot];
			if (cached == (Object) "") {
				attrCache[slot] = attr = sheet.getBook().getViewPaintAttribtue(sheet, row, column, false);
			} else {
				attr = (DCellAttr) cached;
			}
		} else {
			attr = sheet.getBook().getViewPaintAttribtue(sheet, row, column, false);
		}
		return attr;
	}

	/**
	 * With visible true, or on first allocation, all three rows are reset to "". Otherwise the
	 * blocks shift up one row, as if row were the row after the previous cacheRow.
	 */
	void updateCache(int row, int startColumn, int endColumn, boolean visible) {
		// 缓存分为三段，依次对应上一行、当前行和下一行
		if (attrCache == null) {
			attrCache = new Object[49152];
			visible = true;
		}
		// Widens the range by one column on each side so fillNeighborAttrs finds the left and
		// right neighbours cached. Example: row 10, columns 3..7 caches columns 2..8.
		if (startColumn > 0) --startColumn;
		if (endColumn < 16383) ++endColumn;
		if (visible) {
			for (int col = startColumn; col <= endColumn; ++col) {
				attrCache[col + 16384] = "";
				attrCache[col] = "";
				attrCache[col + 16384 * 2] = "";
			}
		} else {
			int l1 = endColumn - startColumn + 1;
			int slot = startColumn + 16384;
			System.arraycopy(attrCache, slot, attrCache, startColumn, l1);
			System.arraycopy(attrCache, startColumn + 16384 * 2, attrCache, slot, l1);
			for (int col = startColumn; col <= endColumn; ++col)
				attrCache[col + 16384 * 2] = "";
		}
		cacheStartColumn = startColumn;
		cacheEndColumn = endColumn;
		cacheRow = row;
	}

	public void drawCellBorders(Graphics canvas, Worksheet sheet, int row,
								int column, float startX, float startY, float cellWidth,
								float cellHeight, BasicRange[] ranges, Vector vector,
								boolean hasExclusion, boolean hasCheckedLeftBorder,
								boolean ignoreRowHide, Shape clip, int theme) {
		// A cell whose extended attribute 16264 is 1 gets nothing painted, including the
		// top-corner strokes.
		CellModel cell = sheet.getCell(row, column);
		if (cell != null && cell.getExtAttrValue(16264) == 1)
			return;
		int hideFlags = visibilityFlags;
		// Every later step reads the neighbourhood array, so it is loaded first.
		fillNeighborAttrs(sheet, row, column, firstRow, firstColumn, hideFlags, cacheRow, cacheStartColumn, cacheEndColumn, attrCache);
		DCellAttr[] ca = neighborAttrs;
		boolean mirrored = sheet.getRightToLeftForTable();
		boolean handled;
		// These strokes are painted straight onto the canvas before the visibility test, so they
		// appear even when no edge is drawn.
		if (enabled && ca[4] != null && (ca[4].hasLTopB || ca[4].hasRTopB)) {
			setupPainter(mirrored, ignoreRowHide);
			drawTopCorners(canvas, ca[4], startX, startY, cellWidth, cellHeight, clip, theme);
			handled = true;
		} else {
			handled = false;
		}
		if (!hasVisibleBorder(ca, row, column)) return;
		if (!handled) {
			setupPainter(mirrored, ignoreRowHide);
		}
		// Moves the window's first row and column past hidden ones; getEdgeFlags compares against
		// these updated fields.
		if ((hideFlags & 2) == 0) {
			while (isRowHidden(sheet, firstRow)) firstRow++;
		}
		if ((hideFlags & 1) == 0) {
			while (isColumnHidden(sheet, firstColumn)) firstColumn++;
		}
		byte edgeFlags = getEdgeFlags(sheet, row, column, ranges, vector, hasExclusion, hasCheckedLeftBorder);
		int neighborFlags = getNeighborFlags(sheet, row, column, ranges, vector);
		BorderStroke top = null;
		BorderStroke aboveLeft = null;
		BorderStroke aboveRight = null;
		BorderStroke leftOfTop = null;
		BorderStroke left = null;
		BorderStroke right = null;
		int topKey = 0;
		int aboveLeftKey = 0;
		int aboveRightKey = 0;
		int leftOfTopKey = 0;
		int leftKey = 0;
		int rightKey = 0;
		CompositeBorder topLeft = null;
		CompositeBorder topRight = null;
		// 上边框以及上方的两个交点
		if ((edgeFlags & 2) != 0) {
			if ((neighborFlags & 8) == 0) {
				top = getVerticalBorder(ca[1], ca[4], theme);
				topKey = lastCacheKey;
			}
			// ignoreRowHide forces the corner work even when the top edge has no line.
			if (top != null || ignoreRowHide) {
				painter.setTopBorder(top);
				if ((neighborFlags & 1) == 0) {
					aboveLeft = getHorizontalBorder(ca[0], ca[1], theme);
					aboveLeftKey = lastCacheKey;
				}
				if ((neighborFlags & 2) == 0) {
					aboveRight = getHorizontalBorder(ca[1], ca[2], theme);
					aboveRightKey = lastCacheKey;
				}
				if ((neighborFlags & 4) == 0) {
					leftOfTop = getVerticalBorder(ca[0], ca[3], theme);
					leftOfTopKey = lastCacheKey;
				}
				BorderStroke rightOfTop = null;
				int rightOfTopKey = 0;
				if (column != lastColumn && (neighborFlags & 16) == 0) {
					rightOfTop = getVerticalBorder(ca[2], ca[5], theme);
					rightOfTopKey = lastCacheKey;
				}
				if ((neighborFlags & 32) == 0) {
					left = getHorizontalBorder(ca[3], ca[4], theme);
					leftKey = lastCacheKey;
				}
				if ((neighborFlags & 64) == 0) {
					right = getHorizontalBorder(ca[4], ca[5], theme);
					rightKey = lastCacheKey;
				}
				// Arguments run up, right, down, left around the corner. Non-mirrored, that is
				// aboveLeft, top, left, leftOfTop; when mirrored, the two horizontal pieces swap
				// so the joint lands on the top-right corner.
				topLeft = getCompositeBorder(aboveLeftKey, mirrored ? leftOfTopKey : topKey,
						leftKey, mirrored ? topKey : leftOfTopKey,
						aboveLeft, mirrored ? leftOfTop : top,
						left, mirrored ? top : leftOfTop);
				if (topLeft != null) {
					if (mirrored) painter.setTopRightCorner(topLeft);
					else painter.setTopLeftCorner(topLeft);
				}
				topRight = getCompositeBorder(aboveRightKey, mirrored ? topKey : rightOfTopKey,
						rightKey, mirrored ? rightOfTopKey : topKey,
						aboveRight, mirrored ? top : rightOfTop,
						right, mirrored ? rightOfTop : top);
				if (topRight != null) {
					if (mirrored) painter.setTopLeftCorner(topRight);
					else painter.setTopRightCorner(topRight);
				}
			} else if ((edgeFlags & 4) != 0) {
				if ((neighborFlags & 1) == 0) {
					aboveLeft = getHorizontalBorder(ca[0], ca[1], theme);
					aboveLeftKey = lastCacheKey;
				}
				if ((neighborFlags & 4) == 0) {
					leftOfTop = getVerticalBorder(ca[0], ca[3], theme);
					leftOfTopKey = lastCacheKey;
				}
				if ((neighborFlags & 32) == 0) {
					left = getHorizontalBorder(ca[3], ca[4], theme);
					leftKey = lastCacheKey;
				}
				topLeft = getCompositeBorder(aboveLeftKey, mirrored ? leftOfTopKey : topKey,
						leftKey, mirrored ? topKey : leftOfTopKey,
						aboveLeft, mirrored ? leftOfTop : top,
						left, mirrored ? top : leftOfTop);
				if (topLeft != null) {
					if (mirrored) painter.setTopRightCorner(topLeft);
					else painter.setTopLeftCorner(topLeft);
				}
			}
		}
		BorderStroke leftOfBottom = null;
		BorderStroke bottom = null;
		BorderStroke belowLeft = null;
		int leftOfBottomKey = 0;
		int bottomKey = 0;
		int belowLeftKey = 0;
		CompositeBorder bottomLeft = null;
		// 左边框以及左下交点
		if ((edgeFlags & 1) != 0) {
			// If the left edge was not resolved by the top step, its corner pieces are gathered
			// here.
			if (left == null) {
				if (aboveLeft == null && (neighborFlags & 1) == 0) {
					aboveLeft = getHorizontalBorder(ca[0], ca[1], theme);
					aboveLeftKey = lastCacheKey;
				} else {
					aboveLeft = null;
					aboveLeftKey = 0;
				}
				if (leftOfTop == null && (neighborFlags & 4) == 0) {
					leftOfTop = getVerticalBorder(ca[0], ca[3], theme);
					leftOfTopKey = lastCacheKey;
				} else {
					leftOfTop = null;
					leftOfTopKey = 0;
				}
				if (top == null && (neighborFlags & 8) == 0) {
					top = getVerticalBorder(ca[1], ca[4], theme);
					topKey = lastCacheKey;
				}
				if ((neighborFlags & 32) == 0) {
					left = getHorizontalBorder(ca[3], ca[4], theme);
					leftKey = lastCacheKey;
				}
			}
			if (left != null) {
				if (mirrored) painter.setRightBorder(left);
				else painter.setLeftBorder(left);
				// The corner is rebuilt when the top step left it unset or when direction changed
				// since the previous cell.
				if (topLeft == null || lastRightToLeft != mirrored) {
					CompositeBorder corner = getCompositeBorder(aboveLeftKey, mirrored ? leftOfTopKey : topKey,
							leftKey, mirrored ? topKey : leftOfTopKey,
							aboveLeft, mirrored ? leftOfTop : top,
							left, mirrored ? top : leftOfTop);
					if (corner != null) {
						if (mirrored) painter.setTopRightCorner(corner);
						else painter.setTopLeftCorner(corner);
					}
				}
				// Pieces for the bottom-left joint; belowLeft is skipped on the last row, where no
				// row lies below.
				if ((neighborFlags & 128) == 0) {
					leftOfBottom = getVerticalBorder(ca[3], ca[6], theme);
					leftOfBottomKey = lastCacheKey;
				}
				if ((neighborFlags & 256) == 0) {
					bottom = getVerticalBorder(ca[4], ca[7], theme);
					bottomKey = lastCacheKey;
				}
				if (row != lastRow && (neighborFlags & 1024) == 0) {
					belowLeft = getHorizontalBorder(ca[6], ca[7], theme);
					belowLeftKey = lastCacheKey;
				}
				if (mirrored) {
					bottomLeft = getCompositeBorder(leftKey, leftOfBottomKey, belowLeftKey, bottomKey,
							left, leftOfBottom, belowLeft, bottom);
					if (bottomLeft != null) painter.setBottomRightCorner(bottomLeft);
				} else {
					bottomLeft = getCompositeBorder(leftKey, bottomKey, belowLeftKey, leftOfBottomKey,
							left, bottom, belowLeft, leftOfBottom);
					if (bottomLeft != null) painter.setBottomLeftCorner(bottomLeft);
				}
			} else if (aboveLeft != null && leftOfTop != null && (topLeft == null || lastRightToLeft != mirrored)) {
				CompositeBorder corner = getCompositeBorder(aboveLeftKey, mirrored ? leftOfTopKey : topKey,
						leftKey, mirrored ? topKey : leftOfTopKey,
						aboveLeft, mirrored ? leftOfTop : top,
						left, mirrored ? top : leftOfTop);
				if (corner != null) {
					if (mirrored) painter.setTopRightCorner(corner);
					else painter.setTopLeftCorner(corner);
				}
			}
		}
		CompositeBorder bottomRight = null;
		// 可见区域最后一行：下边框
		if (row == lastRow) {
			painter.setEdgeVisible(3, true);
			if (left == null && (neighborFlags & 32) == 0) {
				left = getHorizontalBorder(ca[3], ca[4], theme);
				leftKey = lastCacheKey;
			}
			if (leftOfBottom == null && (neighborFlags & 128) == 0) {
				leftOfBottom = getVerticalBorder(ca[3], ca[6], theme);
				leftOfBottomKey = lastCacheKey;
			}
			if ((neighborFlags & 256) == 0) {
				// In simplified mode only the cell's own bottom line counts, ignoring the row
				// below.
				if (simplified) {
					bottom = getVerticalBorder(ca[4], null, theme);
					bottomKey = lastCacheKey;
				} else if (bottom == null) {
					bottom = getVerticalBorder(ca[4], ca[7], theme);
					bottomKey = lastCacheKey;
				}
			}
			if (bottom != null) {
				painter.setBottomBorder(bottom);
				if (mirrored) {
					if (bottomLeft == null || lastRightToLeft != mirrored)
						bottomLeft = getCompositeBorder(leftKey, leftOfBottomKey, belowLeftKey, bottomKey,
								left, leftOfBottom, belowLeft, bottom);
					if (bottomLeft != null) painter.setBottomRightCorner(bottomLeft);
				} else {
					if (bottomLeft == null || lastRightToLeft != mirrored)
						bottomLeft = getCompositeBorder(leftKey, bottomKey, belowLeftKey, leftOfBottomKey,
								left, bottom, belowLeft, leftOfBottom);
					if (bottomLeft != null) painter.setBottomLeftCorner(bottomLeft);
				}
				if ((neighborFlags & 64) == 0) {
					if (simplified) {
						right = getHorizontalBorder(ca[4], null, theme);
						rightKey = lastCacheKey;
					} else if (right == null) {
						right = getHorizontalBorder(ca[4], ca[5], theme);
						rightKey = lastCacheKey;
					}
				}
				BorderStroke rightOfBottom = null;
				int rightOfBottomKey = 0;
				if (column != lastColumn && (neighborFlags & 512) == 0) {
					rightOfBottom = getVerticalBorder(ca[5], ca[8], theme);
					rightOfBottomKey = lastCacheKey;
				}
				// The bottom-right joint has no downward piece, so key 0 and null fill that slot.
				if (mirrored) {
					bottomRight = getCompositeBorder(rightKey, bottomKey, 0, rightOfBottomKey,
							right, bottom, null, rightOfBottom);
					if (bottomRight != null) painter.setBottomLeftCorner(bottomRight);
				} else {
					bottomRight = getCompositeBorder(rightKey, rightOfBottomKey, 0, bottomKey,
							right, rightOfBottom, null, bottom);
					if (bottomRight != null) painter.setBottomRightCorner(bottomRight);
				}
			} else {
				// With no bottom line, the bottom corner on the far side is cleared so no joint is
				// painted.
				if (mirrored) painter.setBottomLeftCorner(null);
				else painter.setBottomRightCorner(null);
			}
		}
		// 可见区域最后一列：右边框
		if (column == lastColumn) {
			if (mirrored) painter.setEdgeVisible(0, true);
			else painter.setEdgeVisible(1, true);
			if (aboveRight == null && (neighborFlags & 2) == 0) {
				aboveRight = getHorizontalBorder(ca[1], ca[2], theme);
				aboveRightKey = lastCacheKey;
			}
			if (top == null && (neighborFlags & 8) == 0) {
				top = getVerticalBorder(ca[1], ca[4], theme);
				topKey = lastCacheKey;
			}
			if ((neighborFlags & 64) == 0) {
				if (simplified) {
					right = getHorizontalBorder(ca[4], null, theme);
					rightKey = lastCacheKey;
				} else if (right == null) {
					right = getHorizontalBorder(ca[4], ca[5], theme);
					rightKey = lastCacheKey;
				}
			}
			if (right != null) {
				if (mirrored) {
					painter.setLeftBorder(right);
					if (topRight == null || lastRightToLeft != mirrored)
						topRight = getCompositeBorder(aboveRightKey, topKey, rightKey, 0,
								aboveRight, top, right, null);
					if (topRight != null) painter.setTopLeftCorner(topRight);
					if (bottomRight == null) {
						if ((neighborFlags & 256) == 0) {
							if (simplified && row == lastRow) {
								bottom = getVerticalBorder(ca[4], null, theme);
								bottomKey = lastCacheKey;
							} else if (bottom == null) {
								bottom = getVerticalBorder(ca[4], ca[7], theme);
								bottomKey = lastCacheKey;
							}
						}
						BorderStroke belowRight = null;
						int belowRightKey = 0;
						if (row != lastRow && (neighborFlags & 2048) == 0) {
							belowRight = getHorizontalBorder(ca[7], ca[8], theme);
							belowRightKey = lastCacheKey;
						}
						// Mirrored bottom joint: right goes up, bottom goes right, belowRight goes
						// down, nothing goes left.
						CompositeBorder corner = getCompositeBorder(rightKey, bottomKey, belowRightKey, 0,
								right, bottom, belowRight, null);
						if (corner != null) painter.setBottomLeftCorner(corner);
					}
				} else {
					painter.setRightBorder(right);
					if (topRight == null || lastRightToLeft != mirrored)
						topRight = getCompositeBorder(aboveRightKey, 0, rightKey, topKey,
								aboveRight, null, right, top);
					if (topRight != null) painter.setTopRightCorner(topRight);
					if (bottomRight == null) {
						if (bottom == null && (neighborFlags & 256) == 0) {
							bottom = getVerticalBorder(ca[4], ca[7], theme);
							bottomKey = lastCacheKey;
						}
						BorderStroke belowRight = null;
						int belowRightKey = 0;
						if (row != lastRow && (neighborFlags & 2048) == 0) {
							belowRight = getHorizontalBorder(ca[7], ca[8], theme);
							belowRightKey = lastCacheKey;
						}
						CompositeBorder corner = getCompositeBorder(rightKey, 0, belowRightKey, bottomKey,
								right, null, belowRight, bottom);
						if (corner != null) painter.setBottomRightCorner(corner);
					}
				}
			} else {
				if (mirrored) {
					painter.setTopLeftCorner(null);
					painter.setBottomLeftCorner(null);
				} else {
					painter.setTopRightCorner(null);
					painter.setBottomRightCorner(null);
				}
			}
		}
		// Integer bounds are computed from rounded ends so adjacent cells tile without gaps.
		// Example: x 10.6 and width 20.7 give (int) 31.3 - (int) 10.6 = 21.
		painter.paint(canvas, (int) startX, (int) startY,
				(int) (startX + cellWidth) - (int) startX,
				(int) (startY + cellHeight) - (int) startY, 1, clip);
		lastRightToLeft = mirrored;
	}

	/**
	 * The canvas must be a Graphics2D for the cast; unit is passed on as startRow.
	 */
	public void drawFilter(Graphics canvas, int x, int y, int width, float scaleX,
						   float scaleY, int unit) {
		if (SystemConfig.PHONE) {
			drawFilterArrow((Graphics2D) canvas, x, y, width, scaleX, scaleY, unit);
		} else {
			drawFilterArrow((Graphics2D) canvas, x, y, width, scaleX, scaleY, unit);
		}
	}

	/**
	 * Red triangle at the top-left corner with legs of 5 * yOffset and 5 * yStartOffset, rounded
	 * half up.
	 */
	public void drawRedMarker(Graphics g, int x, int y, int level, float yOffset,
							  float yStartOffset, int startRow) {
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) x, (float) y);
		gp.lineTo((float) (x + (int) (yOffset * 5.0F + 0.5D)), (float) y);
		gp.lineTo((float) x, (float) (y + (int) (yStartOffset * 5.0F + 0.5D)));
		gp.closePath();
		g.setColor(Color.red);
		((Graphics2D) g).fill(gp);
	}

	/**
	 * Reads attributes through ConditionalFormatUtil rather than the row cache and does not check
	 * enabled. The strokes paint inside the cell rectangle with its height reduced by one pixel.
	 */
	public void drawTopCornerBorderAt(Graphics canvas, Worksheet sheet, int u, int v,
									  float startX, float startY, float cellWidth,
									  float cellHeight, Shape clip, int theme) {
		DCellAttr attrs = ConditionalFormatUtil.getCellAttr(sheet, u, v);
		if (attrs != null && (attrs.hasLTopB || attrs.hasRTopB)) {
			Color color;
			float cacheKey;
			BorderStroke bd;
			if (attrs.hasLTopB) {
				cacheKey = attrs.ltbWidth;
				color = theme > 0 ? Color.black : attrs.ltbColor;
				if (color == null) color = defaultColor;
				bd = BorderFactory.createStroke(attrs.ltbType, color, cacheKey);
				if (bd != null) {
					bd.setDirection(2);
					bd.paint(canvas, startX, startY, cellWidth, cellHeight - 1, 1, clip);
				}
			}
			if (attrs.hasRTopB) {
				cacheKey = attrs.rtbWidth;
				color = theme > 0 ? Color.black : attrs.rtbColor;
				if (color == null) color = defaultColor;
				bd = BorderFactory.createStroke(attrs.rtbType, color, cacheKey);
				if (bd != null) {
					bd.setDirection(3);
					bd.paint(canvas, startX, startY, cellWidth, cellHeight - 1, 1, clip);
				}
			}
		}
	}

	/**
	 * 遍历修订记录，绘制与当前工作表可见区域相关的标记。
	 */
	public void drawConditionalFormats(Worksheet sheet, Graphics g, int zoomFactor,
									   int minRow, int minColumn, int maxRow, int maxColumn,
									   int offsetX, int offsetY, boolean clipFirst,
									   int brightness) {
		// Walks every change record returned by getDoorsUnit(0, 20, index) from index 1 until the
		// first null. It draws only records visible in the window that touch this sheet, then
		// restores the caller's colour.
		SpreadsheetBook book = sheet.getBook();
		Color oldColor = g.getColor();
		Graphics2D g2d = (Graphics2D) g;
		int sheetIndex = sheet.getID();
		Object obj = book.getDoorsUnit(0, 20, 1);
		int index = 1;
		for (; obj != null; obj = book.getDoorsUnit(0, 20, index)) {
			ChangeRecord record = (ChangeRecord) obj;
			if (TrackOperate.isVisibleInArea(record, book, minRow, minColumn, maxRow, maxColumn)
					&& (record.getSheetId() == sheetIndex || record.getSecondSheetId() == sheetIndex)) {
				drawRangeHighlight(g2d, record, sheet, sheetIndex, zoomFactor, minRow, minColumn, maxRow, maxColumn, offsetX - 1, offsetY - 1, clipFirst, brightness);
			}
			index++;
		}
		g.setColor(oldColor);
	}

	/**
	 * 绘制单条修订记录所涉及区域的标记。
	 */
	private void drawRangeHighlight(Graphics2D g2d, ChangeRecord record, Worksheet sheet,
									int sheetId, int zoomFactor, int minRow, int minColumn,
									int maxRow, int maxColumn, int offsetX, int offsetY,
									boolean clipFirst, int brightness) {
		// A positive brightness forces black; otherwise the record's author colour is used.
		Color color = brightness > 0 ? Color.black : TrackOperate.authorColor(sheet.getBook(), record);
		BasicRange range = record.getFirstRange();
		// A sheet move has no cell range, so a fixed triangle of 8 zoom units is drawn at the
		// offset origin.
		if (record.getChangeDescription().equals(HistoryLabels.sheetMove)) {
			int oldSheetId = record.getSheetId();
			int newSheetId = record.getSecondSheetId();
			if (oldSheetId == sheetId || newSheetId == sheetId) {
				GeneralPath gp = new GeneralPath();
				gp.moveTo((float) offsetX, (float) offsetY);
				gp.lineTo((float) offsetX + zoomX * 8.0F, (float) offsetY);
				gp.lineTo((float) offsetX, (float) offsetY + zoomY * 8.0F);
				gp.closePath();
				g2d.setColor(color);
				g2d.fill(gp);
			}
			return;
		}
		Vector<BasicRange> mergeVector = sheet.getMergeVector();
		int test = 0;
		Enumeration enu = null;
		if (mergeVector != null) {
			test = mergeVector.size();
			enu = mergeVector.elements();
		}
		// Outside simplified mode, both zoom fields are overwritten from the sheet, and the new
		// values stay for later calls.
		if (!simplified) {
			zoomY = zoomX = sheet.getZoomPercent(zoomFactor);
		}
		GeneralPath gp = new GeneralPath();
		BasicRange range2;
		// A second sheet id of -1 means both ranges belong to this sheet and use the caller's
		// clipFirst. Otherwise each range is drawn only on its own sheet, without clipping.
		if (record.getSecondSheetId() == -1) {
			if (range != null) {
				drawRangeFrame(g2d, gp, range, enu, test, minRow, minColumn, maxRow, maxColumn, color, sheet, clipFirst, offsetX, offsetY);
			}
			if ((range2 = record.getSecondRange()) == null) {
				return;
			}
		} else {
			if (record.getSheetId() == sheetId && range != null) {
				drawRangeFrame(g2d, gp, range, enu, test, minRow, minColumn, maxRow, maxColumn, color, sheet, false, offsetX, offsetY);
			}
			range2 = record.getSecondRange();
			if (record.getSecondSheetId() != sheetId || range2 == null) {
				return;
			} else {
				clipFirst = false;
			}
		}
		drawRangeFrame(g2d, gp, range2, enu, test, minRow, minColumn, maxRow, maxColumn, color, sheet, clipFirst, offsetX, offsetY);
	}

	private void drawRangeFrame(Graphics2D g2d, GeneralPath gp, BasicRange range,
								Enumeration enumeration, int count, int minRow, int minColumn,
								int maxRow, int maxColumn, Color color, Worksheet sheet,
								boolean clipFirst, int offsetX, int offsetY) {
		BasicRange range0;
		int startRow = range.getStartRow();
		int startColumn = range.getStartColumn();
		int endRow = range.getEndRow();
		int endColumn = range.getEndColumn();
		// Ranges that miss the window are skipped entirely.
		if (startColumn <= maxColumn && startRow <= maxRow && endRow >= minRow && endColumn >= minColumn) {
			// Grows the outlined area to whole merged blocks: the end cell takes its merge's end,
			// and the start cell its merge's start. Example: end (5,3) inside merge rows 4..6,
			// columns 2..4 becomes (6,4).
			if (count != 0) {
				enumeration = sheet.getMergeVector().elements();
				while (enumeration.hasMoreElements()) {
					range0 = (BasicRange) enumeration.nextElement();
					if (range0.contains(endRow, endColumn)) {
						endRow = range0.getEndRow();
						endColumn = range0.getEndColumn();
						break;
					}
				}
				enumeration = sheet.getMergeVector().elements();
				while (enumeration.hasMoreElements()) {
					range0 = (BasicRange) enumeration.nextElement();
					if (range0.contains(startRow, startColumn)) {
						startRow = range0.getStartRow();
						startColumn = range0.getStartColumn();
						break;
					}
				}
			}
			int startX;
			int startY;
			int width;
			int height;
			// Float bounds are measured from the window origin, with width and height taken from
			// the rounded ends. The other branch uses integer bounds measured from minRow and
			// column 0.
			if (clipFirst) {
				Rectangle2D.Float bounds1 = CellGeometry.getCellBoundsF(sheet, minRow, minColumn, startRow, startColumn, zoomX, zoomY);
				Rectangle2D.Float bounds2 = CellGeometry.getCellBoundsF(sheet, minRow, minColumn, endRow, endColumn, zoomX, zoomY);
				startX = (int) (bounds1.x + (float) offsetX);
				startY = (int) (bounds1.y + (float) offsetY);
				width = (int) (bounds1.x + (float) offsetX + bounds2.x - bounds1.x + bounds2.width) - (int) (bounds1.x + (float) offsetX);
				height = (int) (bounds1.y + (float) offsetY + bounds2.y - bounds1.y + bounds2.height) - (int) (bounds1.y + (float) offsetY);
			} else {
				Rectangle bounds1 = CellGeometry.getCellBounds(sheet, minRow, 0, startRow, startColumn, zoomX, zoomY);
				Rectangle bounds2 = CellGeometry.getCellBounds(sheet, minRow, 0, endRow, endColumn, zoomX, zoomY);
				startX = bounds1.x + offsetX;
				startY = bounds1.y + offsetY;
				width = bounds2.x - bounds1.x + bounds2.width;
				height = bounds2.y - bounds1.y + bounds2.height;
			}
			g2d.setColor(color);
			// The corner triangle needs a non-empty frame, while the outline is always drawn.
			if (width != 0 && height != 0) {
				gp.moveTo((float) startX, (float) startY);
				gp.lineTo((float) startX + 8.0F * zoomX, (float) startY);
				gp.lineTo((float) startX, (float) startY + 8.0F * zoomY);
				gp.closePath();
				g2d.fill(gp);
			}
			g2d.drawRect(startX, startY, width, height);
		}
	}

	public void setZoomX(float zoomX) {
		this.zoomX = zoomX;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	/**
	 * spanCache is kept by reference, so the caller's array is read and written during painting.
	 */
	public void setContext(int firstRow, int firstColumn, int lastRow, int lastColumn,
						   Color backColor, Worksheet sheet, int[] spanCache) {
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.lastRow = lastRow;
		this.lastColumn = lastColumn;
		this.spanCache = spanCache;
		sheet.getBook().getLibSet();
		Vector<ConditionalFormat> formats = sheet.getConditionalFormatVector();
		if (formats != null) {
			formats.size();
		}
		// Bit 1 is set when hasRowColumnHide(false, -1) is false, and bit 2 when
		// hasRowColumnHide(true, -1) is false.
		visibilityFlags = (sheet.hasRowColumnHide(false, -1) ? 0 : 1) + (sheet.hasRowColumnHide(true, -1) ? 0 : 2);
		defaultColor = backColor;
	}

	/**
	 * Turns on per-index memoizing of hidden rows and columns, starting from empty maps.
	 */
	public static void initStatics() {
		rowHiddenCache = new SparseBooleanArray();
		columnHiddenCache = new SparseBooleanArray();
	}

	/**
	 * Once initStatics has run, the first answer for each index is stored and reused; without it,
	 * every call asks the sheet.
	 */
	private static boolean isColumnHidden(Worksheet sheet, int index) {
		if (columnHiddenCache != null) {
			int i = columnHiddenCache.indexOfKey(index);
			boolean result;
			if (i >= 0) {
				result = columnHiddenCache.valueAt(i);
			} else {
				result = sheet.isColumnHide(index);
				columnHiddenCache.put(index, result);
			}
			return result;
		}
		return sheet.isColumnHide(index);
	}

	private static boolean isRowHidden(Worksheet sheet, int index) {
		if (rowHiddenCache != null) {
			int i = rowHiddenCache.indexOfKey(index);
			boolean result;
			if (i >= 0) {
				result = rowHiddenCache.valueAt(i);
			} else {
				result = sheet.isRowHide(index);
				rowHiddenCache.put(index, result);
			}
			return result;
		}
		return sheet.isRowHide(index);
	}

	/**
	 * Turns memoizing off; later lookups go straight to the sheet.
	 */
	public static void resetStatics() {
		rowHiddenCache = null;
		columnHiddenCache = null;
	}
}
