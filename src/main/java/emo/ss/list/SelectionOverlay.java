/*
 * Tracks and paints the outline shown while a list range's border is dragged to resize it.
 * startDrag records the anchor cell, the pane and the merged cells inside the range. Each moveTo
 * maps the pointer to a pane, row and column, adjusting for frozen panes. updateDrag then picks
 * row or column resizing, snaps the new end to merged-cell steps, stores it and repaints the old
 * and new outline. paint draws the outline, and getRange hides it and returns the range with the
 * new end applied.
 */
package emo.ss.list;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import sheet.freeze.FreezePaneView;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;

import java.util.Vector;

/**
 * 拖动列表单元格边框的选择动画
 */
public class SelectionOverlay
{
	private SheetView sheetView; 
	private boolean visible;
	/**
	 * New end chosen by the drag; -1 means unchanged and -50 marks an invalid move; each update
	 * resets both and sets at most one.
	 */
	private int endRow = -1, endColumn = -1;
	/**
	 * bounds is the outline being drawn, with width 0 when there is none; mergedBounds keeps the
	 * last drawn outline so a repaint covers both old and new areas.
	 */
	private Rectangle bounds, mergedBounds;
	/**
	 * On-screen rectangle of the unchanged range, recomputed whenever the range is set.
	 */
	private Rectangle cellBounds;
	private BasicRange range;
	
	private BasicStroke borderStroke = new BasicStroke(3f),
			thinStroke = new BasicStroke(1f);
	/**拖动起始的行、列及视图*/
	private int anchorRow, anchorColumn, anchorViewId;
	/**范围内的合并单元格*/
	private Vector<BasicRange> ranges;

	/**
	 * @param range 动画的范围
	 */
	SelectionOverlay(SheetView sheetView, BasicRange range) {
		this.sheetView = sheetView;
		this.range = range;
		cellBounds = computeBounds(range);
		bounds = new Rectangle();
	}
	
	/**释放的时候恢复位置*/
	private void resetBounds() {
		// Only a non-empty outline is cleared and invalidated, but visible is reset in every case.
		Rectangle r;
		if((r = bounds) != null && r.width > 0) {
			bounds.setBounds(0, 0, 0, 0);
			sheetView.invalidate();
		}
		visible = false;
	}
	
	/**计算BasicRange在当前视图的边框*/
	private Rectangle computeBounds(BasicRange range) {
		int startRow = range.getStartRow(), startColumn = range.getStartColumn();
		int endRow = range.getEndRow(), endColumn = range.getEndColumn();
		int viewId = sheetView.getActiveRegionViewID();
		// Position comes from the active pane's offsets of the start column and row; size is the
		// summed widths and scaled heights across the range.
		return new Rectangle(
				sheetView.computeColumnOffset(viewId, startColumn, false),
				sheetView.computeRowOffset(viewId, startRow, false),
				sheetView.getColumnsWidthSum(startColumn, endColumn),
				sheetView.getScaledRowHeight(startRow, endRow));
	}
	
	/**
	 * Returns false while the pointer stays within maxRows or maxColumns of the range start, or
	 * when the outline would not change; otherwise stores the new end, updates bounds, repaints
	 * and returns true.
	 */
	private boolean updateDrag(int viewId, int row, int column, int x, int y, int maxRows, int maxColumns) {
		int startRow = range.getStartRow(), startColumn = range.getStartColumn();
		int endRow = range.getEndRow(), endColumn = range.getEndColumn();
		
		boolean dragColumns;
		Point p = SheetLayoutUtil.toSheetPoint(sheetView, x, y);
		
		//整列的范围按列拖动，整行的范围按行拖动，其余按鼠标位置判断
		if(startRow == 0 && endRow == 65535)
			dragColumns = true;
		else if(startColumn == 0 && endColumn == 16383)
			dragColumns = false;
		else 
			dragColumns = isNearEdge(startRow, endRow, startColumn, endColumn, cellBounds, p.x, p.y);
		
		// Only growth past the limit counts; e.g. with start column 2 and maxColumns 3, pointer
		// columns up to 4 are ignored.
		if(dragColumns && column - startColumn + 1 <= maxColumns) {
			return false;
		}
		if(!dragColumns && row - startRow + 1 <= maxRows) {
			return false;
		}
		// Both ends are cleared so getRange applies only the direction chosen in this call.
		this.endRow = this.endColumn = -1;
		
		boolean dir;
		int startX, startY, width, height;
		if(dragColumns) {
			// dir is true when the pointer is right of the range's left edge, meaning the drag
			// runs forward.
			if(p.x > cellBounds.x)
				dir = true;
			else dir = false;
			// startX is the left edge of the pointer's column; the half-width tests round to the
			// nearest boundary, so moving forward into the left half of column 7 ends the range at
			// column 6.
			startX = sheetView.computeColumnOffset(viewId, column, true);
			int colWidth = sheetView.getColumnWidth(column);
			//位于单元格左半部时，列减一
			if(dir && x < startX + colWidth/2) {
				column--;
			}
			//位于单元格右半部时，列加一
			if(!dir && x > startX + colWidth/2) {
				column++;
			}
			// Columns past the last index the code allows are clamped to it.
			if (column > 16383 || column == -2) {
				column = 16383;
			}
			//视为无效移动
			if(dir && column < startColumn || (!dir && column == startColumn))
				column = -50;
			// With merged cells present, a valid end moves in whole steps of span; e.g. range
			// columns 0 to 1, span 2 and pointer column 4 give 1 + ((4-1-1)/2+1)*2 = 5.
			if(ranges != null) {
				if(column != -50) {//有效移动时，按合并单元格的宽度移动
					int span = getSpan(sheetView.getActiveSheet(), range, true);
					if(column > endColumn) {
						column = endColumn + ((column - endColumn - 1) / span + 1) * span;
						// A step that overshoots the last column is pulled back one span at a
						// time.
						while(column > 16383)
							column -= span;
					} else if(column < startColumn) {
						column = startColumn - ((startColumn - column - 1) / span + 1) * span;
						while(column < 0)
							column += span;
						if(column == startColumn) {
							//往回移动到起始列时，视为往后选择
							column = endColumn;
						}
					} else {
						//移动到同一横排的合并单元格
						for(int i=ranges.size()-1; i>=0; i--) {
							BasicRange subRange = ranges.get(i);
							if(column >= subRange.getStartColumn() && column < subRange.getEndColumn()) {
								//总是按单元格向后移动
								column = subRange.getEndColumn();
							}
						}
					}
				}
				
			}
			this.endColumn = column;
			
			// A column before the start becomes the new left edge, any other one the new right
			// edge; the outline runs from the start cell's left to the end cell's right and keeps
			// the range's height.
			if(column != -50) {
				if (column < startColumn) {
					startColumn = column;
				} else {
					endColumn = column;
				}
				Rectangle r = sheetView.getBoundsInRegion(viewId, startRow, startColumn, false);
				startX = r.x;
				startY = r.y;
				r = sheetView.getBoundsInRegion(viewId, endRow, endColumn, false);
				width = r.x + r.width - startX;
				height = cellBounds.height;
			} else {
				// An invalid move leaves a zero-width outline at the range's origin.
				startX = cellBounds.x;
				startY = cellBounds.y;
				height = cellBounds.height;
				width = 0;
			}
		}
		else {
			// Row resizing mirrors the column branch, using rows, row heights and the row clamp.
			if (p.y > cellBounds.y)
				dir = true;
			else
				dir = false;
			startX = sheetView.computeRowOffset(viewId, row, true);
			int rowHeight = sheetView.getRowHeight(row);
			if (dir && y < startX + rowHeight / 2)
				row--;
			if (!dir && y > startX + rowHeight / 2)
				row++;
			if (row > 65535 || row == -2) {
				row = 65535;
			}
			if (dir && row < startRow || (!dir && row == startRow))
				row = -50;
			if (ranges != null) {
				if(row != -50) {//有效移动时，按合并单元格的高度移动
					int span = getSpan(sheetView.getActiveSheet(), range, false);
					if(row > endRow) {
						row = endRow + ((row - endRow - 1) / span + 1) * span;
						while(row > 65535)
							row -= span;
					} else if(row < startRow) {
						row = startRow - ((startRow - row - 1) / span + 1) * span;
						while(row < 0)
							row += span;
						if(row == startRow) {
							//往回移动到起始行时，视为往后选择
							row = endRow;
						}
					} else {
						//移动到同一竖向排列的合并单元格
						for(int i=ranges.size()-1; i>=0; i--) {
							BasicRange subRange = ranges.get(i);
							if(row >= subRange.getStartRow() && row < subRange.getEndRow()) {
								//总是按单元格向后移动
								row = subRange.getEndRow();
							}
						}
					}
				}
			}
			this.endRow = row;
			
			if(row != -50) {
				if (row < startRow) {
					startRow = row;
				} else {
					endRow = row;
				}
				Rectangle r = sheetView.getBoundsInRegion(viewId, startRow, startColumn, false);
				startX = r.x;
				startY = r.y;
				r = sheetView.getBoundsInRegion(viewId, endRow, endColumn, false);
				height = r.y + r.height - startY;
				width = cellBounds.width;
			} else {
				startX = cellBounds.x;
				startY = cellBounds.y;
				width = 0;
				height = cellBounds.height;
			}
		}
		
		//如果不发生变化
		if(startX == bounds.x && startY == bounds.y 
				&& width == bounds.width && height == bounds.height)
			return false;
		// Visibility is updated only after the new bounds are stored, then the old and new areas
		// are repainted.
		bounds.setBounds(startX, startY, width, height);
		updateVisible();
		repaintBounds(viewId);
		
		return true;
	}
	
	/**
	 * Step size for snapping: if merged cells all the size of the one at the range start tile the
	 * range exactly, their width or height, otherwise the range's full column or row count; e.g. a
	 * 4-row by 6-column range tiled by 2x3 merged cells gives 3 when dragging columns.
	 */
	private static int getSpan(Worksheet sheet, BasicRange range, boolean dragColumns) {
		int width = range.getColumnCount(), height = range.getRowCount();
		int startColumn = range.getStartColumn(), startRow = range.getStartRow();
		//起始单元格是否为合并单元格
		BasicRange total =  SheetLayoutUtil.findMergedRange(sheet, startRow, startColumn);
		if(total == null)
			return dragColumns? width:height;
		int mergedWidth = total.getColumnCount(), mergedHeight = total.getRowCount();
		
		// Sizes that do not divide the range cannot tile it.
		if(height % mergedHeight != 0 || width % mergedWidth != 0)
			return dragColumns? width:height;
		for(int i=startRow; i<=range.getEndRow(); i+=mergedHeight) {
			for(int j=startColumn; j<=range.getEndColumn(); j+=mergedWidth) {
				BasicRange single = SheetLayoutUtil.findMergedRange(sheet, i, j);
				if(single == null || single.getColumnCount() != mergedWidth 
						|| single.getRowCount() != mergedHeight) {
					return dragColumns? width:height;
				}
			}
		}
		return dragColumns? mergedWidth:mergedHeight;
	}

	/**判断range中是否有合并单元格，返回所有合并单元格*/
	private Vector<BasicRange> getSubRanges(BasicRange range) {
		// Returns the merged ranges that meet range, in reverse order, or null when there are
		// none; null turns snapping off in updateDrag.
		BasicRange ranges[] =  SheetLayoutUtil.getIntersectingMergeRanges(sheetView.getActiveSheet(), 
				range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
		if (ranges == null || ranges.length < 1){
			return null;
		}
		Vector<BasicRange> vec = new Vector<BasicRange>();
		for(int i=ranges.length-1; i>=0; i--) {
			vec.add(ranges[i]);
		}
		return vec;
	}

	/**
	 * 根据鼠标位置判断是否按列拖动
	 */
	private boolean isNearEdge(int startRow, int endRow, int startColumn, int endColumn, 
			Rectangle bounds, int ox, int oy) {
		// A pointer within half of the next column past the right edge, or half of the next row
		// below the bottom, counts as lying on that edge.
		int x = bounds.x + bounds.width;
		int right = x + (endColumn < 16383? sheetView.getColumnWidth(endColumn + 1)/2 : 0);
		if(ox <= right && ox > x) {
			ox = x;
		}
		int y = bounds.y + bounds.height;
		int bottom = y + (endRow < 65535? sheetView.getRowHeight(endRow + 1)/2 : 0);
		if(oy <= bottom && oy > y) {
			oy = y;
		}
		// left and top reach half of the previous column or row beyond the range start, measured
		// from cellBounds.
		int left = cellBounds.x - (startColumn > 0? sheetView.getColumnWidth(startColumn - 1)/2 : 0);
		int top = cellBounds.y - (startRow > 0? sheetView.getRowHeight(startRow - 1)/2 : 0);
		
		// way1 and way2 are 1 when the pointer lies within the range horizontally or vertically;
		// dx and dy are its distances to the nearest vertical or horizontal edge.
		int dx, dy, way1, way2;
		if(ox < left) {
			dx = left - ox;
			way1 = 0;
		} else if(ox <= x) {
			dx = x - ox;
			way1 = 1;
		} else {
			dx = ox - x;
			way1 = 0;
		}
		if(oy < top) {
			dy = top - oy;
			way2 = 0;
		} else if(oy <= y) {
			dy = y - oy;
			way2 = 1;
		} else {
			dy = oy - y;
			way2 = 0;
		}
		// Inside only vertically means column dragging, inside only horizontally means row
		// dragging; inside both, a single-column or single-row range decides; otherwise column
		// dragging wins when dx > dy.
		if(way1 != way2)
			return way2 == 1? true:false;
		else if(way1 == 1) {
			//范围仅在同一列
			if(startColumn == endColumn && startRow != endRow)
				return false;
			//范围仅在同一行
			if(startRow == endRow && startColumn != endColumn)
				return true;
		}
		
		//比较水平、垂直方向的距离
		return dx > dy;
	}

	/**
	 * The highlight shows only when the new end lies before the range's current end; a column
	 * setting overrides a row setting.
	 */
	private void updateVisible() {
		if(this.endRow > 0) {
			if(this.endRow < range.getEndRow())
				visible = true;
			else visible = false;
		}
		
		if(this.endColumn > 0) {
			if(this.endColumn < range.getEndColumn())
				visible = true;
			else visible = false;
		}
	}
	
	/**重绘新旧边框的区域*/
	private void repaintBounds(int viewId) {
		// Redraws the union of the old and new outline with a margin for the thick stroke; e.g.
		// old (10,10,50,20) and new (30,10,80,20) redraw (8,8,103,23).
		int x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height;
		
		Rectangle tmp;
		if((tmp  = mergedBounds) == null) {
			if(w == 0) return;
			mergedBounds = new Rectangle(x, y, w, h);
		} else {
			int tx = tmp.x, ty = tmp.y, tw = tmp.width, th = tmp.height;
			
			// A zero-width outline drops mergedBounds and redraws only the old area to erase it.
			if(w == 0) {
				mergedBounds = null;
				x = tx;
				y = ty;
				w = tw;
				h = th;
			}
			else {
				// mergedBounds takes the new outline so the next call covers it.
				tmp.setBounds(x, y, w, h);
				int minX = Math.min(x, tx);
				w = Math.max(x + w, tx + tw) - minX;
				int minY = Math.min(y, ty);
				h = Math.max(y + h, ty + th) - minY;
				y = minY;
				x = minX;
			}
		}
		sheetView.requestRedraw(viewId, x-2, y-2, w+3, h+3, (byte)0);
	}

	/**
	 * Maps the pointer to the pane, row and column under it, then applies the freeze rules so a
	 * drag that began in one pane keeps tracking across the freeze line.
	 */
	void moveTo(int x, int y, int maxRows, int maxColumns) {
		SheetView sv = sheetView;
		int viewId = SheetLayoutUtil.getRegionAt(sv, false, x, y);
		int column, row;
		row = sv.getRowAt(viewId, y, true);
		column = sv.getColumnAt(viewId, x, true);
		
		// 判断是否冻结窗口
		int splitFreezeType = sv.getSplitFreezeType();
		// Status flag 64 is set once the pointer reaches the split coordinate; after that, a
		// pointer back before it reads its column from the pane next to the anchor pane and is
		// kept at or past the freeze column.
		if((splitFreezeType & 8) != 0) {
			int freezeColumn = sv.getSheetViewModel().getSplitX();
			int leftCoord = sv.getSplitX();
			if (FreezePaneView.isEven(anchorViewId)){
				if(x >= leftCoord) {
					sv.setStatusFlags(64);
				} else if(sv.hasStatusFlag(64) && sv.getRegionStartColumn(1) != freezeColumn) {
					viewId = FreezePaneView.offsetByOne(anchorViewId);
					column = sv.getColumnAt(viewId, x, true);
					if(column < freezeColumn)
						column = freezeColumn;
				}
			} else {
				if(x < leftCoord && sv.getRegionStartColumn(anchorViewId) != freezeColumn) {
					viewId = anchorViewId;
					column = sv.getColumnAt(viewId, x, true);
					if(column < freezeColumn)
						column = freezeColumn;
				}
			}
		}
		// Rows get the same treatment, using status flag 128 and the pane two positions from the
		// anchor.
		if((splitFreezeType & 4) != 0) {
			int freezeRow = sv.getSheetViewModel().getSplitY();
			int topCoord = sv.getSplitY();
			if(FreezePaneView.atMostOne(anchorViewId)) {
				if(y < topCoord) {
					if(sv.hasStatusFlag(128) && sv.getRegionStartRow(2) != freezeRow) {
						viewId = FreezePaneView.offsetByTwo(anchorViewId);
						row = sv.getRowAt(viewId, y, true);
						if(row < freezeRow)
							row = freezeRow;
					}
				} else {
					sv.setStatusFlags(128);
				}
			} else {
				if(y < topCoord && sv.getRegionStartRow(anchorViewId) != freezeRow) {
					viewId = anchorViewId;
					row = sv.getRowAt(viewId, y, true);
					if(row < freezeRow)
						row = freezeRow;
				}
			}
		}

		// When the pointer leaves the pane, the anchor row or column on that side follows it and
		// the active cell moves there.
		Rectangle bounds = sv.getPaneBounds(viewId);
		boolean overTopOrBottom = y < bounds.y || y > bounds.y + bounds.height;
		boolean overLeftOrRight = x < bounds.x || x > bounds.x + bounds.width;
		if(overTopOrBottom)
			anchorRow = row;
		if(overLeftOrRight)
			anchorColumn = column;
		if(overTopOrBottom || overLeftOrRight) {
			sv.setActiveCell(viewId, anchorRow, anchorColumn);
		}

		updateDrag(viewId, row, column, x, y, maxRows, maxColumns);
	}

	void paint(Graphics g, int endX, boolean rtl) {
		// Returns early when there is no outline, unless an invalid move set an end to -50.
		if(bounds.width == 0 && endRow != -50 && endColumn != -50)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(borderStroke);
		int x = bounds.x;
		// For right-to-left layouts the x coordinate is mirrored around endX.
		if (rtl)
			x = endX - x - bounds.width + 1;
		g2.setColor(Color.gray);
		g2.drawRect(x - 1, bounds.y - 1, bounds.width, bounds.height);
		// XOR fills over both the range and the outline mark the shrinking area; paint mode and
		// the thin stroke are restored afterwards.
		if(visible) {
			g2.setXORMode(Color.WHITE);
			int minEndX = cellBounds.x;
			if(rtl)
				minEndX = endX - minEndX - cellBounds.width + 1;
			g2.fillRect(minEndX, cellBounds.y, cellBounds.width, cellBounds.height);
			g2.fillRect(x, bounds.y, bounds.width, bounds.height);
			g2.setPaintMode();
		}
		g2.setStroke(thinStroke);
	}

	/**
	 * Must run before moveTo: it sets the anchor to the range start, the pane under the pointer
	 * and the merged cells used for snapping.
	 */
	void startDrag(int x, int y) {
		anchorRow = range.getStartRow();
		anchorColumn = range.getStartColumn();
		anchorViewId = SheetLayoutUtil.getRegionAt(sheetView, false, x, y);
		ranges = getSubRanges(range);
	}
	
	/**
	 * Hides the outline, then returns the range itself if no end was chosen, or else a clone with
	 * the new end row or column.
	 */
	BasicRange getRange() {
		resetBounds();
		if(endRow == -1 && endColumn == -1)
			return range;
		BasicRange nRange = (BasicRange) range.clone();
		if(endRow != -1)
			nRange.setEndRow(endRow);
		if(endColumn != -1)
			nRange.setEndColumn(endColumn);
		return nRange;
	}

	/**
	 * Screen bounds are recomputed so later drags measure from the new range.
	 */
	void setRange(BasicRange range) {
		this.range = range;
		cellBounds = computeBounds(range);
	}
}
