package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.android.java.awt.DashStroke;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import sheet.freeze.FreezePaneView;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.CellNavigator;
import emo.ss.kit.SheetLayoutUtil;
import java.util.Vector;

/**
 * The type Cell selection.
 * 单元格选区类
 */
public class CellSelection implements AttributedObject, PairCallback {
	public int cursorKind = -1, downX = -1;
	public boolean enabled2;
	public byte handleType;
	final static int RANGE_COLLAPSE = 1;
	static final int HANDLE_NONE = 0;
	static final int HANDLE_LEFT_TOP = 1;
	static final int HANDLE_RIGHT_TOP = 2;
	static final int HANDLE_LEFT_BOTTOM = 3;
	static final int HANDLE_RIGHT_BOTTOM = 4;
	static final int HANDLE_CELL_LEFT_TOP = 5;
	static final int HANDLE_CELL_RIGHT_BOTTOM = 6;
	static final int HANDLE_TRACE_ARROW = 7;
	static final int HANDLE_TRACE_ARROWLEFT = 8;
	static final int HANDLE_TRACE_ARROREWIELD = 9;
	static final int HANDLE_TRACE_ARROWPRE = 10;
	static final int HANDLE_INSIDE = 11;

	private static DashStroke thickStroke = new DashStroke(3f);
	private BasicRange currentRange2;
	private BasicRange currentRange;
	private SelectionModel selectionModel;
	SheetView sheetController;
	private int activeRow, activeColumn, activeIndex;
	private BasicRange[] selectedRanges;
	private Rectangle[] cellRects;
	private int[] bounds;
	private Drawable topHandle, cornerHandle2;
	private Rectangle selectionRect;
	private Bitmap handleBitmap;
	private Rectangle selectionBounds;
	private int focusRow, colSpan, fromRow, colOffset, anchorRow, anchorCol, hitRow, colCount;
	private int currentIndex;
	private Point anchorPoint2;
	private int flags, flags2;
	private boolean autoScroll;
	private BasicRange[] previousRanges;

	/**
	 * Returns 1 only for the left handles: for HANDLE_LEFT_TOP when the end row of range differs
	 * from currentRange2, for HANDLE_LEFT_BOTTOM when range does not start above currentRange2;
	 * every other handle gives 0.
	 */
	public int edgeCrossed(BasicRange range) {
		int val;
		if (handleType == HANDLE_LEFT_TOP || handleType == HANDLE_LEFT_BOTTOM) {
			if (handleType == HANDLE_LEFT_TOP)
				val = range.getEndRow() == currentRange2.getEndRow() ? 1 : 0;
			else
				val = range.getStartRow() < currentRange2.getStartRow() ? 1 : 0;
		} else
			return 0;
		return val == 0 ? 1 : 0;
	}

	/**
	 * 解析单元格坐标
	 * @param y           行偏移
	 * @param anchorRow   列偏移
	 * @param inSelection 是否在选区内移动
	 * @return 坐标，行列号
	 */
	public int[] resolveCell(int y, int anchorRow, boolean inSelection) {
		if (inSelection)
			return moveWithinSelection(y, anchorRow);
		return moveCursor(y, anchorRow, false, false);
	}

	/**
	 * Gets selection model.
	 * 获取选区模型
	 * @return selectionModel
	 */
	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Get selected ranges array of resource ranges.
	 * 获取选中的区域的资源区域数组
	 * @return the array of resource ranges
	 */
	public BasicRange[] getSelectedRanges() {
		return selectionModel.getRanges();
	}

	/**
	 * Extends the selection of whole rows or whole columns to the given index.
	 *
	 * @param point   row or column index
	 * @param oldRows 0 for whole rows, 1 for whole columns
	 * @param capture passed on when the selection is captured
	 */
	public void extendSelection(int point, int oldRows, boolean capture) {
		if (point < 0)
			return;

		if (oldRows == 0) {
			if (point > 0xFFFF)
				return;
		} else if (oldRows == 1) {
			if (point > 0x3FFF)
				return;
		}

		// Without an active cell there is nothing to extend from, so the row or column is selected
		// on its own.
		if (activeRow == -1 && activeColumn == -1) {
			selectRowOrColumn(point, oldRows, capture);
			return;
		}

		Worksheet sheet = sheetController.getActiveSheet();
		Vector<BasicRange> mergeRanges = sheet.getMergeVector();
		int itemCount = 0;
		boolean reverseRanges;
		int minRow = 0;
		int minColumn = 0;
		int j;
		// minRow/minColumn always end up at or before point; reverseRanges remembers that the drag
		// went up or left. For example, active row 10 and point 5 give minRow 5, point 10,
		// reverseRanges true.
		if (oldRows == 0) {
			int isReverse = 0;
			minRow = activeRow;
			if (minRow > point) {
				isReverse = 1;
				j = minRow;
				minRow = point;
				point = j;
			}

			reverseRanges = isReverse != 0;
			if (mergeRanges != null) {
				j = mergeRanges.size();

				// Only the last merged block in the vector that holds (point, activeColumn) is
				// looked at; if the span starts inside it and ends before its last row, the span
				// is stretched to that last row.
				while (j-- > 0) {
					BasicRange mr = mergeRanges.get(j);
					if (mr.contains(point, activeColumn)) {
						if (minRow >= mr.getStartRow() && point < mr.getEndRow())
							point = mr.getEndRow();
						break;
					}
				}
			}
		} else {
			if (oldRows != 1)
				return;

			boolean mergeItem = false;
			minColumn = activeColumn;
			if (minColumn > point) {
				mergeItem = true;
				j = minColumn;
				minColumn = point;
				point = j;
			}

			reverseRanges = mergeItem;
		}

		// Grow the selection over merged ranges that span whole rows or whole columns
		if (mergeRanges != null && mergeRanges.size() != 0) {
			boolean loopNext = true; // Whether need to be looped continue

			// Rescans until nothing grows, because snapping to one full-width block can bring the
			// span inside another.
			while (loopNext) {
				itemCount = mergeRanges.size() - 1;
				loopNext = false;

				while (itemCount >= 0) {
					BasicRange range = mergeRanges.get(itemCount);
					int sRow = range.getStartRow();
					int sColumn = range.getStartColumn();
					int eRow = range.getEndRow();
					int eColumn = range.getEndColumn();
					if (oldRows == 0) {
						if (sColumn == 0 && eColumn == 0x3FFF) {
							if (reverseRanges && point < eRow && point >= sRow)
								point = eRow;
							// Snaps only when the whole span [minRow, point] lies inside the
							// block; both ends then move to the block's edges.
							if (minRow <= eRow && point >= sRow && minRow >= sRow && point <= eRow) {
								if (minRow > sRow) {
									minRow = sRow;
									loopNext = true;
								}
								if (point < eRow) {
									loopNext = true;
									point = eRow;
								}
							}
						}
					} else if (oldRows == 1
							&& sRow == 0 && eRow == 65535) {
						if (reverseRanges && point < eColumn && point >= sColumn)
							point = eColumn;
						if (minColumn <= eColumn && point >= sColumn && minColumn >= sColumn && point <= eColumn) {
							if (minColumn > sColumn) {
								minColumn = sColumn;
								loopNext = true;
							}
							if (point < eColumn) {
								loopNext = true;
								point = eColumn;
							}
						}
					}

					--itemCount;
				}
			}
		}

		Rectangle resourceView = sheetController.getCellBounds(0, minRow, minColumn, false);
		int viewX = resourceView.x;
		int viewY = resourceView.y;
		if (oldRows == 0) { // whole rows
			if (!isRangeEditable(minRow, minColumn, point, 0x3FFF))
				return;

			Rectangle rowBounds = sheetController.getCellBounds(0, point, 0, false);
			int width = getMaxWidth();
			// Height runs from the top of minRow to the bottom of point. For example, top 100 with
			// the last row at y 300 and height 20 gives 220.
			int height = rowBounds.y + rowBounds.height - viewY;
			selectionModel.selectRange(new BasicRange(minRow, minColumn, point, 0x3FFF),
					new Rectangle(viewX, viewY, width, height), 0);
		} else {
			if (!isRangeEditable(minRow, minColumn, 65535, point))
				return;

			Rectangle columnBounds = sheetController.getCellBounds(0, 0, point, false);
			int width = columnBounds.x + columnBounds.width - viewX;
			int height = getMaxHeight();
			selectionModel.selectRange(new BasicRange(minRow, minColumn, 65535, point),
					new Rectangle(viewX, viewY, width, height), 0);
		}

		captureSelection(capture);
	}

	/**
	 * Gets selection flags.
	 * 获取选择模式
	 * @return the selection flags
	 */
	public int getSelectFlags() {
		Worksheet worksheet = this.sheetController.getActiveSheet();
		// On a protected sheet whose protect option has bit 0 clear, RANGE_COLLAPSE is masked out,
		// so moveSelection refuses to move.
		return worksheet.isProtected() && (worksheet.getProtectOption() & 1) == 0
						? this.flags & ~RANGE_COLLAPSE : this.flags;
	}

	/**
	 * 将选区扩展到指定单元格
	 * @param rows 行号
	 * @param cols 列号
	 * @param flag 选择模式
	 */
	public void selectCell2(int rows, int cols, int flag) {
		if (rows >= 0 && cols >= 0 && rows <= 65535 && cols <= 16383) {
			if (activeRow == -1 && activeColumn == -1)
				selectCell(rows, cols, true);
			else
				selectMergedRange(this.activeRow, this.activeColumn, rows, cols, true, true, flag);
		}
	}

	/**
	 * 移动光标
	 * @param activeRow 行偏移
	 * @param activeCol 列偏移
	 * @param onLoad    是否跳过合并区域并记录锚点
	 * @param flag      是否先按导航规则重置列
	 * @return 光标所在行列号组成的数组
	 */
	public int[] moveCursor(int activeRow, int activeCol, boolean onLoad, boolean flag) {
		if (onLoad)
			this.sheetController.setInputFlag(4);

		int loadingFlag = sheetController.getSheetFlags(false);
		int rows, cols, tmpRows, tmpCols;
		if (flag && loadingFlag % 2 != 1 && (loadingFlag != 0 || this.activeRow != 0xFFFF) && (loadingFlag != 2 || this.activeRow != 0)
				&& this.sheetController.hasState(16)) {
			activeColumn = CellNavigator.getReturnColumn();
			resetAnchor();
		}

		tmpRows = this.activeRow + activeRow;
		tmpCols = this.activeColumn + activeCol;
		Worksheet sheet = this.sheetController.getActiveSheet();
		int[] rowColArray = new int[2];
		BasicRange range;
		// While the active cell sits in a merged block, moving across it reuses the row or column
		// recorded on entry, and a target still inside the block jumps one past the block's edge
		// in the move direction.
		if (onLoad) {
			range = SheetLayoutUtil.findMergedRange(sheet, this.activeRow, this.activeColumn);
			if (range != null) {
				if (activeRow != 0 && this.anchorCol != -1)
					tmpCols = this.anchorCol;
				if (activeCol != 0 && this.anchorRow != -1)
					tmpRows = this.anchorRow;
			}

			if (range != null && range.contains(tmpRows, tmpCols)) {
				if (activeRow < 0)
					tmpRows = range.getStartRow() - 1;
				if (activeRow > 0)
					tmpRows = range.getEndRow() + 1;
				if (activeCol < 0)
					tmpCols = range.getStartColumn() - 1;
				if (activeCol > 0)
					tmpCols = range.getEndColumn() + 1;
			}
		}

		if (tmpRows > 65535)
			tmpRows = 65535;
		else if (tmpRows < 0)
			tmpRows = 0;

		if (tmpCols > 0x3FFF)
			tmpCols = 0x3FFF;
		else if (tmpCols < 0)
			tmpCols = 0;

		// Skips hidden or locked rows in the move direction; if the edge is reached and the
		// current row is itself hidden or locked, the cursor stays on its current row.
		if (activeRow != 0) {
			int step = activeRow > 0 ? 1 : -1;
			boolean hitEdge = false;
			while (isRowHiddenOrLocked(sheet, tmpRows, tmpCols)) {
				tmpRows += step;
				if (tmpRows > 65535) {
					tmpRows = 65535;
					hitEdge = true;
					break;
				}

				if (tmpRows < 0) {
					tmpRows = 0;
					hitEdge = true;
					break;
				}
			}

			if (isRowHiddenOrLocked(sheet, this.activeRow, tmpCols) && hitEdge) {
				rows = this.activeRow;
			} else {
				// step back to the nearest row that is neither hidden nor locked
				while (isRowHiddenOrLocked(sheet, tmpRows, tmpCols)) {
					tmpRows -= step;
					if (tmpRows > 65535 || tmpRows < 0)
						break;
				}

				if (tmpRows > 65535)
					rows = 65535;
				else if (tmpRows < 0)
					rows = 0;
				else
					rows = tmpRows;
			}
		} else {
			rows = tmpRows;
		}

		// Columns are tested against the already resolved row, so row movement is settled first.
		if (activeCol != 0) {
			int step = activeCol > 0 ? 1 : -1;
			boolean hitEdge = false;
			while (isColumnHiddenOrLocked(sheet, rows, tmpCols)) {
				tmpCols += step;
				if (tmpCols > 0x3FFF) {
					tmpCols = 0x3FFF;
					hitEdge = true;
					break;
				}

				if (tmpCols < 0) {
					tmpCols = 0;
					hitEdge = true;
					break;
				}
			}

			if (isColumnHiddenOrLocked(sheet, rows, this.activeColumn) && hitEdge) {
				cols = this.activeColumn;
			} else {
				// step back to the nearest column that is neither hidden nor locked
				while (isColumnHiddenOrLocked(sheet, rows, tmpCols)) {
					tmpCols -= step;
					if (tmpCols > 0x3FFF || tmpCols < 0)
						break;
				}

				if (tmpCols > 0x3FFF)
					cols = 0x3FFF;
				else if (tmpCols < 0)
					cols = 0;
				else
					cols = tmpCols;
			}
		} else {
			cols = tmpCols;
		}

		int viewID = this.sheetController.getActiveRegionViewID();
		int SPLIT_FREEZE = this.sheetController.getSplitFreezeType();
		// Unless onLoad, or the split/freeze bit 8 or 4 case applies to this pane id, the result
		// is kept in the active pane: a row or column outside it is reset to the pane's first one.
		if (!onLoad && ((SPLIT_FREEZE & 8) == 0 || !FreezePaneView.isEven(viewID))
				&& ((SPLIT_FREEZE & 4) == 0 || !FreezePaneView.atMostOne(viewID))) {
			int startRow;
			int endRow;
			if (activeRow != 0) {
				startRow = this.sheetController.getRegionStartRow(viewID);
				endRow = this.sheetController.getRowEdge(viewID);
				if (rows < startRow || rows > endRow)
					rows = startRow;
			}

			if (activeCol != 0) {
				// Here startRow and endRow hold the lower and upper column bounds of the pane.
				startRow = this.sheetController.getRowHeight2(viewID);
				endRow = this.sheetController.getColumnEdge(viewID);
				if (cols < startRow || cols > endRow)
					cols = startRow;
			}
		}

		// Anchors are recorded only on onLoad moves, which is what the merged-block handling above
		// reads back.
		if (onLoad) {
			this.anchorRow = rows;
			this.anchorCol = cols;
		}

		setActiveCell(rows, cols);
		rowColArray[0] = rows;
		rowColArray[1] = cols;
		return rowColArray;
	}

	/**
	 * 单元格定位
	 * @param sheetController 控制主类
	 * @param point 点坐标
	 * @param flag 将要进行的操作
	 * @return 高32位为行号，低位为标志（左移16位）与列号
	 */
	public long locateCell(SheetView sheetController, Point point, int flag) {
		int[] frozenPos = this.sheetController.getCellFrozenOffsets(point.x, point.y);
		int colShift = 0;
		int rowShift;

		int x = point.x + frozenPos[0];
		int y = point.y + frozenPos[1];
		if (sheetController == this.sheetController && (this.sheetController.getSplitFreezeType() & 3)
				!= 0)
			colShift = 1;

		// The result packs the row into the high 32 bits and flags plus column into the low 32;
		// colShift 1 is passed only when this view is the caller and split/freeze bits 0-1 are
		// set.
		long rowAndCol = SheetLayoutUtil.locateCellAtPoint(this.sheetController, x, y, colShift);
		rowShift = (int) (rowAndCol >> 32);
		colShift = (int) rowAndCol;
		// The char cast keeps the low 16 bits as the column; the flags sit above them. For
		// example, k2 = 0x80 gives flags2 = (0x80 >> 6) & 3 = 2.
		int j = (char) colShift;
		int k2 = colShift >> 16;
		this.flags2 = (k2 >> 6) & 3;
		if ((flag & 1) != 0)
			this.sheetController.updateHitCell(this.flags2, rowShift, j);

		int startRow = 0;
		int startColumn = 0;
		// With flag bit 2, row and column become offsets from fromRow/colOffset, and the upper
		// clamps below shrink by focusRow/colSpan so the offset stays inside the sheet.
		if (sheetController != null && ((flag & 2) != 0)) {
			startRow = this.focusRow;
			startColumn = this.colSpan;
			rowShift -= this.fromRow;
			j -= this.colOffset;
		}

		if (rowShift < 0)
			rowShift = 0;
		else {
			colShift = 65535 - startRow;
			if (rowShift > colShift)
				rowShift = colShift;
		}

		if (j < 0)
			j = 0;
		else {
			colShift = 0x3FFF - startColumn;
			if (j > colShift)
				j = colShift;
		}

		this.hitRow = rowShift;
		this.colCount = j;
		// Clears bit 3 (value 8) of flags on every locate.
		this.flags &= 0xfffffff7;
		// Drops 0x400 from the returned flag word when flag bit 2 is set, otherwise 0x800.
		colShift = (flag & 2) != 0 ? ~0x400 : ~0x800;
		k2 &= colShift;
		return (long) rowShift << 32 | (long) k2 << 16 | (long) j;
	}

	/**
	 * Set ranges
	 *
	 * @param prevRanges the previous ranges
	 */
	public void setRanges(BasicRange[] prevRanges) {
		previousRanges = prevRanges;
	}

	/**
	 * Hit test the selection handles at the specified x,y position. Returns true if x,y is
	 * contained by one of the handles or by the selection and sets handleType to the handle
	 * type encountered.
	 *
	 * @param x x posion
	 * @param y y posion
	 * @return true if x,y is contained by one of the handles; false otherwise
	 */
	public boolean hitTestHandles(int x, int y) {
		int[] frozenPos = this.sheetController.getCellFrozenOffsets(x, y);
		Point cas = SheetLayoutUtil.getCellPoint(this.sheetController, x, y);
		int cpX = cas.x;
		int cpY = cas.y;
		x = cpX + frozenPos[0];
		y = cpY + frozenPos[1];
		// Half-size of the square hit zone around each corner handle; a handle drawable 24 wide
		// gives 12, and 10 is used without one.
		int handlexy = 10;
		if (this.cornerHandle2 != null) {
			handlexy = this.cornerHandle2.getBounds().width() / 2;
		}

		// Tests run in a fixed order and the first hit wins: cell corners, edge handles of
		// whole-column or whole-row selections, trace arrows, then the inside.
		Rectangle rect = this.cellRects[0];
		int xx = x - rect.x;
		int yy = y - rect.y;
		if (xx >= -handlexy * 1 && xx <= handlexy * 1 && yy >= -handlexy * 1 && yy <= handlexy * 1) {
			this.handleType = HANDLE_CELL_LEFT_TOP;
			return true;
		} else {
			xx = xx - rect.width;
			yy = yy - rect.height;
			if (xx >= -handlexy * 1 && xx <= handlexy * 1 && yy >= -handlexy * 1 && yy <= handlexy * 1) {
				this.handleType = HANDLE_CELL_RIGHT_BOTTOM;
				return true;
			} else {
				BasicRange range = this.selectedRanges[0];
				int xLeft;
				int sc;
				if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
					xLeft = rect.x;
					sc = this.sheetController.getSheetViewModel().getColumnHeaderHeight();
					// The handle sits half a header above bounds[3]; if that is above bounds[1],
					// it moves to half a header below the region top.
					xx = this.bounds[1] + (this.bounds[3] - this.bounds[1]);
					yy = xx - sc / 2;
					if (yy < this.bounds[1]) {
						yy = this.sheetController.getRegionTop(0) + sc / 2;
					}

					if (x >= xLeft - handlexy * 1 && x <= xLeft + handlexy * 1 && y >= yy - handlexy * 1 && y <= yy + handlexy * 1) {
						this.handleType = HANDLE_RIGHT_BOTTOM;
						return true;
					} else {
						xLeft += rect.width;
						if (x >= xLeft - handlexy * 1 && x <= xLeft + handlexy * 1 && y >= yy - handlexy * 1 && y <= yy + handlexy * 1) {
							this.handleType = HANDLE_RIGHT_TOP;
							return true;
						}
					}
				} else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
					sc = this.sheetController.getSheetViewModel().getRowHeaderWidth();
					xLeft = this.bounds[0] + (this.bounds[2] - this.bounds[0]);
					yy = xLeft - sc / 2;
					if (yy < this.bounds[0]) {
						yy = this.sheetController.getRegionLeft(0) + sc / 2;
					}

					int yTop = rect.y;
					if (x >= yy - handlexy * 1 && x <= yy + handlexy * 1 && y >= yTop - handlexy * 1 && y <= yTop + handlexy * 1) {
						this.handleType = HANDLE_LEFT_TOP;
						return true;
					} else {
						yTop += rect.height;
						if (x >= yy - handlexy * 1 && x <= yy + handlexy * 1 && y >= yTop - handlexy * 1 && y <= yTop + handlexy * 1) {
							this.handleType = HANDLE_LEFT_BOTTOM;
							return true;
						}
					}
				}

				// The cell rectangle is grown by 3 on each side; each arrow zone is 5 either side
				// of the middle of an edge and only a few pixels deep.
				Rectangle rect2 = new Rectangle(this.cellRects[0]);
				rect2.x -= 3;
				rect2.y -= 3;
				rect2.width += 6;
				rect2.height += 6;
				int arrowWidth = 5;
				int arrowHeight = 3;
				int sumHorizontalTop = rect2.x + (rect2.width + 2) / 2;
				int sumVerticalCenter = rect2.y + (rect2.height + 2) / 2;
				if (x >= sumHorizontalTop - arrowWidth && x <= sumHorizontalTop + arrowWidth && y >= rect2.y - arrowHeight && y <= rect2.y + 1) {
					this.handleType = HANDLE_TRACE_ARROW;
					return true;
				} else if (x >= rect2.x - 2 && x <= rect2.x + 1 && y >= sumVerticalCenter - arrowWidth && y <= sumVerticalCenter + arrowWidth) {
					this.handleType = HANDLE_TRACE_ARROWLEFT;
					return true;
				} else if (x >= sumHorizontalTop - arrowWidth && x <= sumHorizontalTop + arrowWidth && y >= rect2.y + rect2.height - 2 && y <= rect2.y + rect2.height + 1) {
					this.handleType = HANDLE_TRACE_ARROREWIELD;
					return true;
				} else if (x >= rect2.x + rect2.width - 2 && x <= rect2.x + rect2.width + 1 && y >= sumVerticalCenter - arrowWidth && y <= sumVerticalCenter + arrowWidth) {
					this.handleType = HANDLE_TRACE_ARROWPRE;
					return true;
				} else {
					xLeft = rect.x;
					if (x > xLeft && x < xLeft + rect.width) {
						sc = rect.y;
						if (y > sc && y < sc + rect.height) {
							this.handleType = HANDLE_INSIDE;
							return true;
						} else {
							// Every miss clears cursorKind to -1 as well as the handle type.
							this.handleType = HANDLE_NONE;
							this.cursorKind = -1;
							return false;
						}
					} else {
						this.handleType = HANDLE_NONE;
						this.cursorKind = -1;
						return false;
					}
				}
			}
		}
	}

	/**
	 * Sets the value of the enabled2 property.
	 *
	 * @param enabled new property value
	 */
	public void setEnabled(boolean enabled) {
		this.enabled2 = enabled;
	}

	/**
	 * Whether is full column.
	 * 选定整列
	 * @return whether is full column
	 */
	public boolean isFullColumn() {
		return this.selectedRanges[this.activeIndex].getStartRow() == 0
				&& this.selectedRanges[this.activeIndex].getEndRow() == 65535;
	}

	/**
	 * Select range.
	 * 选择区域
	 * @param range   the range
	 * @param options the options
	 */
	public void selectRange(BasicRange range, int options) {
		this.applyRange(range, -1, -1, true, options);
	}

	/**
	 * Whether is full row.
	 * 选定整行
	 * @return whether is full row
	 */
	public boolean isFullRow() {
		return this.selectedRanges[this.activeIndex].getStartColumn() == 0
				&& this.selectedRanges[this.activeIndex].getEndColumn() == 16383;
	}

	/**
	 * Select range at.
	 * 在给定区域
	 * @param range the range
	 * @param row   the row
	 * @param col   the col
	 */
	public void selectRangeAt(BasicRange range, int row, int col) {
		this.applyRange(range, row, col, true, 8);
	}

	/**
	 * Move selection.
	 * 移动选区
	 * @param deltaRows the delta rows
	 * @param deltaCols the delta cols
	 * @param flag      the flag
	 * @return Whether move success
	 */
	public boolean moveSelection(int deltaRows, int deltaCols, boolean flag) {
		// Returns false when the collapse bit is off; deltas that are all zero return true without
		// moving.
		if ((this.getSelectFlags() & RANGE_COLLAPSE) == 0)
			return false;
		else {
			int direction;// 方向
			// Direction codes: 0 down, 1 right, 2 up, 3 left.
			if (deltaRows < 0)
				direction = 2;
			else if (deltaRows > 0)
				direction = 0;
			else if (deltaCols < 0)
				direction = 3;
			else {
				if (deltaCols <= 0)
					return true;
				direction = 1;
			}

			int length = this.selectedRanges.length;
			if (length <= 0)
				return false;

			int activeIndex = this.selectionModel.getActiveIndex();
			BasicRange currentRange = this.selectedRanges[activeIndex];
			Worksheet sheet = this.sheetController.getActiveSheet();
			boolean canResourceType = false;
			boolean isProtectedValid = sheet.isProtected();
			// 只有一个选区
			if (length == 1) {
				if (SheetLayoutUtil.isMergeRange(this.sheetController.getActiveSheet(), currentRange))
					return false;
				else if (currentRange.getRowCount() == 1 && currentRange.getColumnCount() == 1)
					if (isProtectedValid && flag) {
						currentRange = new BasicRange(0, 0, sheet.getMaxDataRow()
								- 1, sheet.getMaxDataColumn()
								- 1);
						canResourceType = true;
					}
					else {
						return false;
					}
			}

			int countBack = 1;
			boolean sheetProtected = (sheet.getProtectOption() & 1) == 0;
			boolean breakFlag;
			int endRow, endColumn;

			while (true) {
				if (!moveActiveCell(currentRange, direction, canResourceType)) {
					// Reaching the edge of a range moves cyclically to the next range (entered at
					// its start) or the previous one (entered at its end).
					if (direction == 0 || direction == 1) {
						// right or down
						if (!canResourceType) {
							++activeIndex;
							activeIndex %= length;
							currentRange = this.selectedRanges[activeIndex];
						}
						endRow = currentRange.getStartRow();
						endColumn = currentRange.getStartColumn();
					} else {
						if (!canResourceType) {
							--activeIndex;
							if (activeIndex < 0) {
								activeIndex = length - 1;
							}
							currentRange = this.selectedRanges[activeIndex];
						}
						endRow = currentRange.getEndRow();
						endColumn = currentRange.getEndColumn();
					}
					// 预防次数太多
					++countBack;
					Vector<BasicRange> cells = this.getSplitRanges(currentRange);
					moveToVisibleCell(cells, direction, currentRange, endRow, endColumn, canResourceType);
				}

				// Stops after more than length + 1 range changes, so a selection whose cells are
				// all locked still ends.
				if (countBack > length + 1) {
					return true;
				}

				DCellAttr viewAttribute = sheet.getViewAttribute(this.activeRow, this.activeColumn);
				// Locked cells are skipped only on a protected sheet; without flag, also only when
				// protect option bit 0 is clear.
				breakFlag = isProtectedValid && viewAttribute.isLocked;
				if (!flag) {
					breakFlag = breakFlag && sheetProtected;
				}

				if (!breakFlag) {
					int selRow = this.selectionModel.getActiveRow();
					int selColumn = this.selectionModel.getActiveColumn();
					if (activeIndex == this.selectionModel.getActiveIndex()
							&& selRow == this.activeRow && selColumn == this.activeColumn) {
						break;
					}
					if (canResourceType) {
						this.setActiveCell(this.activeRow, this.activeColumn);
						break;
					}
					BasicRange range = this.expandToMerged(selRow, selColumn, this.activeRow,
							this.activeColumn);
					Rectangle rectangle = this.getRangeRectangle(range);
					// Insets the painted rectangle by 4 at the top-left and 2 at the bottom-right.
					rectangle.x += 4;
					rectangle.y += 4;
					rectangle.width -= 6;
					rectangle.height -= 6;
					this.selectionModel.activateRange(activeIndex, this.activeRow,
							this.activeColumn, rectangle, true);
					this.restoreSelection(true);
					break;
				}
			}

			return true;
		}
	}

	/**
	 * Selecting all.
	 * 所有选中
	 * @return whether is selecting all
	 */
	public boolean isAllSelected() {
		return this.selectedRanges[this.activeIndex].getStartColumn() == 0
				&& this.selectedRanges[this.activeIndex].getEndColumn() == 16383
				&& this.selectedRanges[this.activeIndex].getStartRow() == 0
				&& this.selectedRanges[this.activeIndex].getEndRow() == 65535;
	}

	/**
	 * Clears the current selection and selects the given range.
	 *
	 * @param range   the range
	 * @param row     the row
	 * @param col     the col
	 * @param clear   the clear
	 * @param options the options
	 */
	public void applyRange(BasicRange range, int row, int col, boolean clear, int options) {
		if (range == null)
			return;
		// The document is marked modified even when the new range equals the old one.
		this.sheetController.getModel().getParent().setModified(true);
		this.selectionModel.clearSelection();
		this.selectRangeBounds(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), row, col, clear, options);
	}
}
