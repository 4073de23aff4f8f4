package emo.ss.beans.select;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.android.java.awt.Color;
import com.android.java.awt.ColorUtil;
import com.android.java.awt.DashStroke;
import com.android.java.awt.FontConstants;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PairCallback;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import java.util.Vector;

public class CellSelection implements AttributedObject, PairCallback {
	private int limitX;
	private int currentIndex;
	private int fixedRow;
	private int fixedColumn;
	private BasicRange currentRange;
	private BasicRange currentRange2;
	private BasicRange[] selectedRanges;
	private int activeIndex;
	private int activeRow;
	private int activeColumn;
	private Point anchorPoint;
	public boolean active;
	private boolean dragging;
	private boolean autoScroll;
	public byte handleType;
	public int downX = -1;
	public int downY = -1;
	private int edgeMargin;
	private Rectangle[] cellRects;
	private Rectangle selectionBounds;
	private Rectangle selectionRect;
	private int scrollX;
	private Drawable columnHandle;
	private Drawable topHandle;
	private Drawable bottomHandle;
	private Drawable cornerHandle;
	public int dragOffset = -1;
	private int touchSlop;
	private int flags;
	private static DashStroke thickStroke = new DashStroke(3.0f);
	private static DashStroke thinStroke = new DashStroke(1.0f);
	SheetView sheetController;
	private SelectHandler handler;

	// True when the ranges intersect but the first is not wholly inside the second.
	private boolean overlapsPartially(BasicRange r1, BasicRange r2) {
		// A range wholly inside the other one is ruled out first, so containment never counts as
		// partial overlap.
		if ((r1.getStartRow() >= r2.getStartRow())
				&& (r1.getStartColumn() >= r2.getStartColumn())
				&& (r1.getEndRow() <= r2.getEndRow())
				&& (r1.getEndColumn() <= r2.getEndColumn())) {
			return false;
		}
		return (r1.getStartRow() <= r2.getEndRow())
				&& (r1.getEndRow() >= r2.getStartRow())
				&& (r1.getStartColumn() <= r2.getEndColumn())
				&& (r1.getEndColumn() >= r2.getStartColumn());
	}

	private Rectangle[] computeHandleRects(Rectangle[] rectangles,
			int row, int column) {
		// With no rectangles or no selected ranges, an empty array is returned rather than null.
		// The input array is copied before use.
		if ((rectangles != null)
				&& (this.selectedRanges.length != 0)) {
			int size = rectangles.length;
			Rectangle[] copy = new Rectangle[size];
			System.arraycopy(rectangles, 0, copy, 0, size);
			return this.selectedRanges.length == 1 ? computeSingleRangeHandles(
					copy, row, column) : subtractOverlaps(
					copy, row, column);
		}
		return new Rectangle[0];
	}

	// Returns the outer bounds followed by the top, left, right and bottom strips around the active cell.
	private Rectangle[] computeSingleRangeHandles(
			Rectangle[] rectangles, int row,
			int column) {
		int size = rectangles.length;
		Rectangle[] copy = new Rectangle[size];
		System.arraycopy(rectangles, 0, copy, 0, size);
		int viewId = this.sheetController.getActiveRegionViewID();
		Rectangle cellRect = this.sheetController.getCellRect(viewId, row, column, false);
		size = this.selectedRanges.length;
		BasicRange range;
		int startRow;
		int endRow;
		if ((this.activeIndex >= 0) && (this.activeIndex < size)
				&& (range = this.selectedRanges[this.activeIndex])
						.contains(row, column)) {
			startRow = range.getStartRow();
			endRow = range.getEndRow();
		} else {
			startRow = endRow = -1;
		}
		if ((startRow == -1) && (endRow == -1)) {
			for (int k = 0; k < size; k++) {
				if (this.selectedRanges[k].contains(row, column)) {
					range = this.selectedRanges[k];
				}
			}
		}
		Vector<BasicRange> mergeVector = this.sheetController.getActiveSheet()
				.getMergeVector();
		// When the active cell lies in a merged region, the cell rectangle is widened to reach
		// that region's far corner.
		if ((mergeVector != null) && (mergeVector.size() != 0)) {
			for (int k = mergeVector.size() - 1; k >= 0; k--) {
				range = mergeVector.get(k);
				if (range.contains(this.activeRow,
						this.activeColumn)) {
					int mergeEndRow = range.getEndRow();
					int mergeEndColumn = range.getEndColumn();
					Rectangle startRect = this.sheetController.getCellRect(0,
							range.getStartRow(),
							range.getStartColumn(), false);
					Rectangle endRect = this.sheetController.getCellRect(0, mergeEndRow, mergeEndColumn,
							false);
					// The union makes endRect cover both corners of the merged region whichever
					// one lies further out.
					endRect = endRect.union(startRect);
					cellRect = new Rectangle(cellRect.x,
							cellRect.y, endRect.x
									- cellRect.x
									+ endRect.width, endRect.y
									- cellRect.y
									+ endRect.height);
					break;
				}
			}
		}
		// The strips overlap the active cell by 3 pixels on each side, hence the +3 and +6.
		// Example: bounds x=0 w=100 and cell x=40 w=20 give a left strip of width 43 and a right
		// strip from 57 with width 43, ending at 100.
		Rectangle[] handles = new Rectangle[5];
		System.arraycopy(copy, 0, handles, 0, 1);
		handles[1] = new Rectangle(handles[0].x, handles[0].y,
				handles[0].width, cellRect.y
						- handles[0].y + 3);
		handles[2] = new Rectangle(handles[0].x, cellRect.y,
				cellRect.x - handles[0].x + 3, cellRect.height);
		handles[3] = new Rectangle(cellRect.x
				+ cellRect.width - 3, cellRect.y,
				handles[0].width - handles[2].width
						- cellRect.width + 6, cellRect.height);
		handles[4] = new Rectangle(handles[0].x,
				cellRect.y + cellRect.height - 3,
				handles[0].width,
				handles[0].height - handles[1].height
						- cellRect.height + 6);

		Rectangle[] result = new Rectangle[5];
		System.arraycopy(handles, 0, result, 0, 5);
		return result;
	}

	/**
	 * The focus rectangle is inset by 1 pixel and shrunk by 4 pixels in each dimension.
	 */
	private void drawFocusRect(Rectangle rectangle, ColorUtil graphics) {
		graphics.setColor(Color.black);
		graphics.drawRect(rectangle.x + 1, rectangle.y + 1,
				rectangle.width - 4, rectangle.height - 4);
	}

	private void drawSelectionBorder(ColorUtil graphics,
			Rectangle rectangle, int mirrorWidth, boolean mirrored) {
		// A zero-width rectangle is drawn only while a fixed row or column is -50.
		if ((rectangle.width == 0)
				&& (this.fixedRow != -50) && (this.fixedColumn != -50)) {
			return;
		}
		FontConstants g2 = (FontConstants) graphics;
		g2.setStroke(thickStroke);
		int left = rectangle.x;
		// In mirrored layout the left edge is flipped. Example: mirrorWidth 500, x 100 and width
		// 50 give 351.
		if (mirrored) {
			left = mirrorWidth - left - rectangle.width + 1;
		}
		// Flag 0x200 draws a gray bracket above the rectangle, and 0x100 draws one beside it, on
		// the right when mirrored.
		if ((this.flags & 0x200) != 0) {
			g2.setColor(Color.gray);
			left--;
			g2.drawLine(left, rectangle.y - 1, left + rectangle.width,
					rectangle.y - 1);
			g2.drawLine(left, rectangle.y - 6, left,
					rectangle.y + 5);
			g2.drawLine(left + rectangle.width,
					rectangle.y - 6, left + rectangle.width,
					rectangle.y + 4);
		} else if ((this.flags & 0x100) != 0) {
			g2.setColor(Color.gray);
			if (mirrored) {
				g2.drawLine(left, rectangle.y - 1, left + 11,
						rectangle.y - 1);
				g2.drawLine(left + 5, rectangle.y - 1, left + 5,
						rectangle.y - 1 + rectangle.height);
				g2.drawLine(left, rectangle.y - 1 + rectangle.height,
						left + 11, rectangle.y - 1 + rectangle.height);
			} else {
				g2.drawLine(left - 6, rectangle.y - 1, left + 5,
						rectangle.y - 1);
				g2.drawLine(left - 1, rectangle.y - 1, left - 1,
						rectangle.y - 1 + rectangle.height);
				g2.drawLine(left - 6, rectangle.y - 1 + rectangle.height,
						left + 5, rectangle.y - 1 + rectangle.height);
			}
		} else {
			g2.setColor(ColumnHeaderController.BORDER_HIGHLIGHT_COLOR);

			g2.drawRect(left - 1, rectangle.y - 1,
					rectangle.width, rectangle.height);
			Rectangle[] rects;
			// Handle type 5 during auto-scroll XOR-fills the first cell rectangle and the
			// selection.
			if ((this.handleType == 5) && (this.autoScroll)) {
				g2.setXORMode(Color.WHITE);
				rects = this.cellRects;
				int rectX = rects[0].x;
				if (mirrored) {
					rectX = mirrorWidth - rectX - rects[0].width + 1;
				}
				g2.fillRect(rectX, rects[0].y,
						rects[0].width, rects[0].height);

				g2.fillRect(left, rectangle.y, rectangle.width,
						rectangle.height);
			}
		}
		// The thin stroke is restored for later drawing.
		g2.setStroke(thinStroke);
	}

	private boolean updateSelectionAt(int viewId, int row,
			int column, int x,
			int y) {
		// The fixed row and column are reset on every call. They are set only for an axis where
		// the pointer is outside the bounds.
		this.fixedRow = (this.fixedColumn = -1);
		BasicRange range = this.currentRange;
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		Rectangle bounds = this.active ? this.selectionBounds
				: this.cellRects[0];
		if (bounds == null) {
			return false;
		}
		Point sheetPoint = SheetLayoutUtil.toSheetPoint(this.sheetController, x,
				y);
		int[] offset = this.sheetController.getViewOffset(x, y);
		sheetPoint.x += offset[0];
		sheetPoint.y += offset[1];
		Point offscreen = computeOffscreenFlags(startRow, endRow, startColumn, endColumn,
				bounds, sheetPoint.x, sheetPoint.y);
		// anchorPoint is updated even when nothing lies outside the bounds and the method returns
		// early.
		this.anchorPoint = sheetPoint;
		if ((offscreen.x == 0) && (offscreen.y == 0)) {
			return false;
		}
		if (offscreen.x == 1) {
			// -2 is treated like a column past the last one and clamped to 16383. Rows use 65535
			// the same way.
			if ((column > 16383) || (column == -2)) {
				column = 16383;
			}
			if (this.active) {
				int firstColumn = this.selectedRanges[0].getStartColumn();
				// While active, handle 2 cannot go left of the first range's start column and
				// handle 4 cannot go right of it.
				if (((this.handleType == 2) && (column < firstColumn))
						|| ((this.handleType == 4) && (column > firstColumn)))
					return false;
			}
			this.fixedColumn = column;
		}
		if (offscreen.y == 1) {
			if ((row > 65535) || (row == -2)) {
				row = 65535;
			}
			if (this.active) {
				int firstRow = this.selectedRanges[0].getStartRow();
				if (((this.handleType == 1) && (row > firstRow))
						|| ((this.handleType == 3) && (row < firstRow)))
					return false;
			}
			this.fixedRow = row;
		}
		updateSelectionRange(viewId, false);
		if (this.active) {
			startRow = this.currentRange.getStartRow();
			endRow = this.currentRange.getEndRow();
			startColumn = this.currentRange.getStartColumn();
			endColumn = this.currentRange.getEndColumn();
			// If the resulting range leaves the 65535-row by 16383-column grid, the update is
			// dropped and nothing is repainted.
			if ((startRow < 0) || (startColumn < 0) || (startRow > 65535) || (startColumn > 16383) || (endRow < 0)
					|| (endColumn < 0) || (endRow > 65535) || (endColumn > 16383))
				return false;
			this.currentRange = expandToMerged(startRow, startColumn, endRow, endColumn);
			Rectangle newBounds = getRangeRectangle(this.currentRange);
			// The view is repainted only when the bounds actually change.
			if (!newBounds.equals(this.selectionBounds)) {
				this.selectionBounds = newBounds;
				invalidateSelection(viewId);
			}
		} else if (!this.currentRange.equals(this.selectedRanges[0])) {
			selectRange(this.currentRange, true);
		}
		return true;
	}

	private void updateHandleOnMove(MotionEvent event, int x, int y) {
		if (SystemConfig.PHONE)
			this.sheetController.hideSoftInputIfShown();
		// A move is ignored while canSelection() reports true, while editing, or while it stays
		// within touchSlop of the down point on both axes.
		if (((MainApp.getInstance().getMainControl().getSsMainControl()
				.canSelection())
				|| (this.sheetController.isEditing()))
				|| ((Math.abs(x - this.downX) < this.touchSlop) && (Math
				.abs(y - this.downY) < this.touchSlop)))
			return;
		Point sheetPoint = SheetLayoutUtil.toSheetPoint(
				this.sheetController, x, y);
		int[] offset = this.sheetController.getViewOffset(x, y);
		sheetPoint.x += offset[0];
		sheetPoint.y += offset[1];
		// limitX and currentIndex are taken at drag start. Points at or beyond them are ignored.
		if ((this.limitX <= sheetPoint.x)
				|| (this.currentIndex <= sheetPoint.y))
			return;
		int viewId = SheetLayoutUtil.getRegionViewID(this.sheetController, false, x, y);
		if ((this.handleType >= 1) && (this.handleType <= 10)) {
			// -50 marks an axis this handle does not read. The scroll step below and
			// drawSelectionBorder test for it.
			int row = -50;
			int column = -50;
			int dragX = x;
			if ((this.handleType == 1)
					|| (this.handleType == 3)
					|| (this.handleType == 7)
					|| (this.handleType == 9)) {
				if (this.active)
					if (((this.handleType == 1)
							|| (this.handleType == 7))
							&& (this.topHandle != null)) {
						// The sample point moves down by 10 plus half the top handle's height.
						// Example: a 40-pixel handle shifts y by 30.
						y += 10 + this.topHandle.getBounds().height() / 2;
					} else if (((this.handleType == 3) || (this.handleType == 9))
							&& (this.bottomHandle != null)) {
						y -= 10 + this.bottomHandle.getBounds().height() / 2;
					}
				row = this.sheetController.getRowAt(viewId, y, true);
			} else if ((this.handleType == 2)
					|| (this.handleType == 4)
					|| (this.handleType == 8)
					|| (this.handleType == 10)) {
				if (this.active) {
					if (((this.handleType == 2) || (this.handleType == 10))
							&& (this.columnHandle != null)) {
						// The column is sampled 10 plus dragOffset pixels beside the touch, in the
						// same directions as the 2-pixel nudge in beginDrag.
						dragX -= 10 + this.dragOffset;
					} else if ((this.handleType == 4)
							|| ((this.handleType == 8)
							&& (this.cornerHandle != null))) {
						dragX += 10 + this.dragOffset;
					}
				}
				column = this.sheetController.getColumnAt(viewId, dragX, true);
			} else {
				row = this.sheetController.getRowAt(viewId, y, true);
				column = this.sheetController.getColumnAt(viewId, dragX, true);
			}
			int splitFreezeType = this.sheetController.getSplitFreezeType();
			int targetViewId;
			// With a column split or freeze (flag 8), a drag back across the split while the right
			// pane is scrolled reads the column from the neighbouring pane and clamps it to
			// splitX. Status flag 64 records that the pointer has reached the right of the split.
			if ((column >= 0) && ((splitFreezeType & 8) != 0)) {
				int splitX = this.sheetController.getSheetViewModel().getSplitX();
				int paneSplitX = this.sheetController.getSplitX();
				if (FreezePaneView.isEven(this.scrollX)) {
					if (dragX >= paneSplitX) {
						this.sheetController.setStatusFlags(64);
						targetViewId = viewId;
					} else if ((this.sheetController.hasStatusFlag(64))
							&& (this.sheetController.getLeftColumn(1) != splitX)) {
						targetViewId = FreezePaneView.offsetByOne(this.scrollX);
						column = this.sheetController.getColumnAt(targetViewId, dragX, true);
						if (column < splitX)
							column = splitX;
					} else {
						targetViewId = viewId;
					}
				} else if ((dragX < paneSplitX)
						&& (this.sheetController.getLeftColumn(this.scrollX) != splitX)) {
					targetViewId = this.scrollX;
					column = this.sheetController.getColumnAt(targetViewId, dragX, true);
					if (column < splitX)
						column = splitX;
				} else {
					targetViewId = viewId;
				}
			} else {
				targetViewId = viewId;
			}
			// This is the row counterpart using flag 4, status flag 128 and splitY.
			if ((row >= 0) && ((splitFreezeType & 0x4) != 0)) {
				int splitY = this.sheetController.getSheetViewModel().getSplitY();
				int paneSplitY = this.sheetController.getSplitY();
				if (FreezePaneView.atMostOne(this.scrollX)) {
					if (y >= paneSplitY) {
						this.sheetController.setStatusFlags(128);
					} else if ((this.sheetController.hasStatusFlag(128))
							&& (this.sheetController.getTopRow(2) != splitY)) {
						targetViewId = FreezePaneView.offsetByTwo(this.scrollX);
						row = this.sheetController.getRowAt(targetViewId, y, true);
						if (row < splitY)
							row = splitY;
					}
				} else if ((y < paneSplitY)
						&& (this.sheetController.getTopRow(this.scrollX) != splitY)) {
					targetViewId = this.scrollX;
					row = this.sheetController.getRowAt(targetViewId, y, true);
					if (row < splitY)
						row = splitY;
				}
			}
			Rectangle paneBounds = this.sheetController.getPaneSizeBounds(targetViewId);
			// Edge the touch is near: 1 left, 2 right, 3 top, 4 bottom, 0 none.
			int direction;
			// A handle already dragged past the first range's edge does not scroll toward that
			// edge.
			if (x < paneBounds.x + this.edgeMargin)
				if ((this.handleType == 2) && (column < this.selectedRanges[0].getStartColumn()))
					direction = 0;
				else
					direction = 1;
			else if (x > paneBounds.x + paneBounds.width
					- this.edgeMargin)
				if ((this.handleType == 4) && (column > this.selectedRanges[0].getEndColumn()))
					direction = 0;
				else
					direction = 2;
			else if (y < paneBounds.y + this.edgeMargin)
				if ((this.handleType == 3) && (row < this.selectedRanges[0].getStartRow()))
					direction = 0;
				else
					direction = 3;
			else if (y > paneBounds.y + paneBounds.height
					- this.edgeMargin) {
				if ((this.handleType == 1) && (row > this.selectedRanges[0].getEndRow()))
					direction = 0;
				else
					direction = 4;
			} else
				direction = 0;
			boolean nearRowEdge = (direction == 3) || (direction == 4);
			boolean nearColumnEdge = (direction == 1) || (direction == 2);
			if (nearRowEdge || nearColumnEdge) {
				int scrollColumn;
				// When only the column is known, the row comes from the pane's top row and the
				// scroll target steps one column toward the edge, never below column 0.
				if (row == -50) {
					row = this.sheetController.getTopRow(viewId);
					if (direction == 1) {
						if (column > 0)
							scrollColumn = column - 1;
						else
							scrollColumn = column;
					} else if (direction == 2)
						scrollColumn = column + 1;
					else
						scrollColumn = column;
				} else
					scrollColumn = column;
				int scrollRow;
				// This is the symmetric case: the left column stands in for the missing column and
				// the row steps one toward the edge.
				if (column == -50) {
					column = this.sheetController.getLeftColumn(viewId);
					if (direction == 3) {
						if (row > 0)
							scrollRow = row - 1;
						else
							scrollRow = row;
					} else if (direction == 4)
						scrollRow = row + 1;
					else
						scrollRow = row;
					scrollColumn = column;
				} else
					scrollRow = row;
				this.sheetController.scrollForDrag(targetViewId, scrollRow, scrollColumn, direction);
			}
			// The update uses the pane chosen above and the shifted dragX, not the raw touch.
			updateSelectionAt(targetViewId, row, column, dragX, y);
		}
	}

	private void beginDrag(MotionEvent event, int x, int y) {
		// A drag starts only if canSelection() is false, no drag is in progress, and stopEditing()
		// succeeds.
		if ((!MainApp.getInstance().getMainControl()
				.getSsMainControl().canSelection())
				&& (!this.dragging)
				&& (this.sheetController.stopEditing())) {
			// Both working ranges start as copies of the first selected range.
			this.currentRange.set(this.selectedRanges[0].getStartRow(),
					this.selectedRanges[0].getStartColumn(),
					this.selectedRanges[0].getEndRow(),
					this.selectedRanges[0].getEndColumn());
			this.currentRange2.set(this.selectedRanges[0].getStartRow(),
					this.selectedRanges[0].getStartColumn(),
					this.selectedRanges[0].getEndRow(),
					this.selectedRanges[0].getEndColumn());
			this.sheetController.setMouseInt(4);
			// The touch point is nudged 2 pixels in the same direction as the offsets applied on
			// move, so the region view ID matches the one used while dragging.
			switch (this.handleType) {
			case 1:
			case 7:
				y += 2;
				break;
			case 2:
			case 10:
				x -= 2;
				break;
			case 3:
			case 9:
				y -= 2;
				break;
			case 4:
			case 8:
				x += 2;
				break;
			default:
				break;
			}
			// scrollX keeps the pane where the drag began. The split logic on move compares
			// against it.
			this.scrollX = SheetLayoutUtil.getRegionViewID(this.sheetController, false, x, y);

			this.fixedRow = (this.fixedColumn = -1);

			this.limitX = getMaxWidth();
			this.currentIndex = getMaxHeight();
			this.dragging = true;
			if ((this.selectedRanges.length == 1)
					&& (this.selectedRanges[0] != null)
					&& (this.selectedRanges[0].getRowCount() == 1)
					&& (this.selectedRanges[0].getColumnCount() == 1)) {
				updateNumericFlag(this.selectedRanges[0]);
			}
			this.dragging = true;
			this.autoScroll = false;
			// A repaint is posted only if none is pending and the handle is of types 1 to 6.
			if ((!this.sheetController.isRepaintPending())
					&& (this.handleType >= 1) && (this.handleType <= 6))
				this.sheetController.postInvalidate();
		}
	}

	final void handleTouchDown(MotionEvent event, int x, int y) {
		handleSelectionTap(event, x, y, true);
	}

	// Normalizes the corners and grows the range until it covers every merged region it touches;
	// a whole-row or whole-column range is only matched against a merged region that contains it.
	public BasicRange expandToMerged(int startRow, int startColumn, int endRow, int endColumn) 
	{
		// Corners may arrive in either order, as from a drag going up or left; they are swapped so
		// start is never greater than end.
		if (startRow > endRow) {
			int swap = startRow;
			startRow = endRow;
			endRow = swap;
		}
		if (startColumn > endColumn) {
			int swap = startColumn;
			startColumn = endColumn;
			endColumn = swap;
		}
		Vector<BasicRange> vector = this.sheetController.getActiveSheet().getMergeVector();
		// A range spanning all rows 0-65535 or all columns 0-16383 is never grown; it is replaced
		// by the first merged region that wholly contains it, or returned as is.
		if (((startRow != 0) || (endRow != 65535))
				&& ((startColumn != 0) || (endColumn != 16383))) {

			if ((vector == null) || (vector.size() == 0))
				return new BasicRange(startRow, startColumn, endRow, endColumn);
			// Taking in one merged region can make the range touch another, so the scan repeats
			// until a full pass changes nothing. Example: rows 2-2 with merged regions on rows 1-3
			// and 3-5 grows to 1-3, then to 1-5.
			int changed = 1;
			while (changed != 0) {
				changed = 0;
				for (int k = vector.size() - 1; k >= 0; k--) {
					BasicRange merged = vector.get(k);
					int mergeStartRow = merged.getStartRow();
					int mergeStartColumn = merged.getStartColumn();
					int mergeEndRow = merged.getEndRow();
					int mergeEndColumn = merged.getEndColumn();
					if ((startRow > mergeEndRow) || (endRow < mergeStartRow)
							|| (startColumn > mergeEndColumn) || (endColumn < mergeStartColumn))
						continue;
					if (mergeStartRow < startRow) {
						changed = 1;
						startRow = mergeStartRow;
					}
					if (mergeStartColumn < startColumn) {
						changed = 1;
						startColumn = mergeStartColumn;
					}
					if (mergeEndRow > endRow) {
						changed = 1;
						endRow = mergeEndRow;
					}
					if (mergeEndColumn <= endColumn)
						continue;
					changed = 1;
					endColumn = mergeEndColumn;
				}
			}
		} else if (vector != null)
			for (BasicRange merged : vector) {
				if ((startRow < merged.getStartRow())
						|| (endRow > merged.getEndRow())
						|| (startColumn < merged.getStartColumn())
						|| (endColumn > merged.getEndColumn()))
					continue;
				return merged;
			}
		return new BasicRange(startRow, startColumn, endRow, endColumn);
	}

	public void selectCell(int row, int column, int mode) {
		// A single cell is selected as a one-by-one range, keeping the anchor.
		selectRangeKeepAnchor(row, column, row, column, true, mode);

	}

	public BasicRange getActiveRange() {
		// If there are no ranges or activeIndex is past the end, a new 0,0,0,0 range is returned
		// instead of null.
		if ((this.selectedRanges == null)
				|| (this.selectedRanges.length <= this.activeIndex))
			return new BasicRange(0, 0, 0, 0);
		return this.selectedRanges[this.activeIndex];
	}

	public void cancelMessages(int what) {
		this.handler.removeMessages(what);
	}
}
