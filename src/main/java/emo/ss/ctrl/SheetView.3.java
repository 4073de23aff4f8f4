package emo.ss.ctrl;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsoluteLayout;
import app.render.RenderScale;
import app.sheet.autofilter.AutoFilterRange;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import emo.chart.model.ApplicationChart;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.IndexedValueListener;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.SelectListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.CellEditorHost;
import emo.doors.AttributedObject;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeView;
import sheet.freeze.FreezePaneView;

public class SheetView extends AbsoluteLayout implements SheetTableListener,
		SheetActionListener, SelectListener, SheetEventListener,
		IndexedValueListener, w, AttributedObject, TextChangeListener,
		View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable,
		PivotCellProvider, View.OnHoverListener {
	private int pane2Right;
	private int pane2Bottom;
	private int pane3Right;
	private int pane3Bottom;
	private BasicRange[] chartDataRanges;
	private int pane0ExtentRight;
	private int pane0ExtentBottom;
	private int pane1ExtentRight;
	private int pane1ExtentBottom;
	private int pane2ExtentRight;
	private int pane2ExtentBottom;
	private int pane3ExtentRight;
	private int pane3ExtentBottom;
	private boolean pane0Visible;
	private boolean pane1Visible;
	private boolean pane2Visible;
	private boolean pane3Visible;
	private int dragStartX;
	private int dragStartY;
	private int dragDistance;
	private SheetShapeView shapeView;
	private boolean needsRedraw;
	private boolean lastFullUpdate;
	private int pane0EdgeX;
	private int pane0EdgeY;
	private int pane1EdgeX;
	private int pane1EdgeY;
	private int pane2EdgeX;
	private int pane2EdgeY;
	private int pane3EdgeX;
	private int pane3EdgeY;
	private Worksheet cachedSheet;
	int cursorIndex;
	protected AutoFilterRange filterPanel;
	private int pane0Right;
	private int pane0Bottom;
	private long lastUpdateTime;
	private int pane1Right;
	private int pane1Bottom;
	private int savedActiveRow;
	private Rect pane0Bounds;
	private Rect pane1Bounds;
	private Rect pane2Bounds;
	private Rect pane3Bounds;
	private Rect pane0Clip;
	private Rect pane1Clip;
	private Rect pane2Clip;
	private Rect pane3Clip;
	private Dimension viewSize;
	private Runnable clearScrollRunnable;
	private final boolean drawHandles;
	private int hitTestCache;
	public Drawable overlayDrawable;
	private SheetViewModel sheetViewModel;
	private SheetController editHelper;
	private FreezePaneView cellEditorHelper;
	private FreezePaneView frozenRowsArea;

	/**
	 * Scrolls the pane by whole rows and columns so the given cell comes into view, and returns 0
	 * on every path. Nothing moves while the pane's row or column edge is negative.
	 */
	private int scrollCellIntoView(int pane, int row, int column) {
		SelectionState sel = (SelectionState) sheetViewModel.getPane(pane);
		int colEdge = getColumnEdge(pane);
		int rowEdge = getRowEdge(pane);
		if (rowEdge < 0 || colEdge < 0) {
			return 0;
		}
		int[] offsets = getFrozenOffsets(pane);
		int startCol = sel.getStartColumn();
		int startRow = sel.getStartRow();
		int originX = sel.getFocusRow() + offsets[0];
		int originY = sel.getFocusColumn() + offsets[1];
		int baseX = sel.getFocusRow();
		int baseY = sel.getFocusColumn();
		int extentX = sheetViewModel.getExtentX();
		int extentY = sheetViewModel.getExtentY();
		// A target at or above the first shown row is aligned by its top with the pane's top.
		if (row <= startRow && startRow >= 0) {
			int delta = getCellOffsetY(pane, row, false) - originY;
			if (delta != 0) {
				scrollContentBy(0, delta);
			}
		} else if (row >= rowEdge) {
			getSsMainControl().canSelection();
			Rectangle rectangle = getCellRectangle(pane, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > extentY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - extentY;
			}
			// Walks forward from the first shown row so the scroll always ends on a row boundary,
			// stopping at row 65535. Example: with delta 30 and 20-pixel rows, two rows are passed
			// and baseY grows by 40.
			while (delta > 0 && startRow < 65535) {
				int rowHeight = getRowHeight(startRow);
				delta -= rowHeight;
				baseY += rowHeight;
				startRow++;
			}
			int shift = baseY - originY;
			if (shift != 0) {
				scrollContentBy(0, shift);
			}
		}
		if (column <= startCol && startCol >= 0) {
			int delta = getCellOffsetX(pane, column, false) - originX;
			if (delta != 0) {
				scrollContentBy(delta, 0);
			}
		} else if (column >= colEdge) {
			// When canSelection holds, the next column is measured instead, so one extra column
			// shows past the target, but never past column 16383.
			boolean edgeCheck = getSsMainControl().canSelection();
			Rectangle rectangle = getCellRectangle(pane, 1,
					edgeCheck && column < 16383 ? column + 1 : column, false);
			int width = rectangle.width;
			int rectX = rectangle.x;
			int delta;
			if (width > extentX) {
				delta = rectX - originX;
			} else {
				delta = rectX + width - originX - extentX;
			}
			// This is the same whole-column walk as for rows, and it stops at column 16383.
			while (delta > 0 && startCol < 16383) {
				int columnWidth = getColumnWidth(startCol);
				delta -= columnWidth;
				baseX += columnWidth;
				startCol++;
			}
			int shift = baseX - originX;
			if (shift != 0) {
				scrollContentBy(shift, 0);
			}
		}
		return 0;
	}

	private int scrollCellIntoViewEdge(int pane, int row, int column, int mode) {
		// pane 点击区域
		// row 之前、当前cell左边点击的行
		// column 之前、当前cell左边点击的列
		// mode 1:检测编辑单元格是否处于左边缘需要左滑动
		// 2: 检测编辑单元格是否处于又边缘需要右滑动
		// 3: 检测编辑单元格是否处于上边缘需要上滑动
		// 4: 检测编辑单元格是否处于下边缘需要下滑动
		SelectionState sel = (SelectionState) sheetViewModel.getPane(pane);
		int colEdge = getColumnEdge(pane);
		int rowEdge = getRowEdge(pane);
		if (rowEdge < 0 || colEdge < 0) {
			return 0;
		}
		int[] offsets = getFrozenOffsets(pane);
		int startCol = sel.getStartColumn();
		int startRow = sel.getStartRow();
		int originX = sel.getFocusRow() + offsets[0];
		int originY = sel.getFocusColumn() + offsets[1];
		int baseX = sel.getFocusRow();
		int baseY = sel.getFocusColumn();
		int extentX = sheetViewModel.getExtentX();
		int extentY = sheetViewModel.getExtentY();
		// Only the column edge is narrowed to the region rectangle; the row edge keeps its
		// computed value.
		Rect rect = getRegionRect(pane);
		if (rect != null) {
			colEdge = rect.right;
		}
		// The target is both the first shown row and the edge row, so the mode alone decides the
		// direction.
		if (startRow >= 0 && row == startRow && row == rowEdge) {
			int delta = 0;
			Rectangle rectangle = getCellRectangle(pane, row, 1, false);
			if (mode == 3) {
				// Undoes the partial vertical offset so the start row shows from its top.
				delta = -offsets[1];
			} else if (mode == 4) {
				delta = (rectangle.y + rectangle.height)
						- (originY + extentY);
				// When the bottom is already flush with the view, nudge by the next row, at most
				// 20 pixels, so repeated calls keep moving.
				if (delta == 0 && row < 65535) {
					delta = getCellRectangle(pane, row + 1, 1, false).height;
					delta = Math.min(delta, 20);
				}
			}
			scrollByDelta(0, delta);
		} else if (row > startRow || startRow < 0) {
			if (row >= rowEdge) {
				getSsMainControl().canSelection();
				Rectangle rectangle = getCellRectangle(pane, row, 1, false);
				int height = rectangle.height;
				int rectY = rectangle.y;
				int delta;
				if (height > extentY) {
					delta = rectY - baseY;
				} else {
					delta = rectY + height - baseY - extentY;
				}
				while (delta > 0 && startRow < 65535) {
					int rowHeight = getRowHeight(startRow);
					delta -= rowHeight;
					baseY += rowHeight;
					startRow++;
				}
				int shift = baseY - originY;
				if (shift != 0) {
					scrollByDelta(0, shift);
				}
			}
		} else {
			int delta = getCellOffsetY(pane, row, false) - originY;
			if (delta != 0) {
				scrollByDelta(0, delta);
			}
		}

		if (startCol >= 0 && column == startCol && column == colEdge) {
			int delta = 0;
			Rectangle rectangle = getCellRectangle(pane, 1, column, false);
			if (mode == 1) {
				delta = -offsets[0];
			} else if (mode == 2) {
				delta = (rectangle.x + rectangle.width)
						- (originX + extentX);
				if (delta == 0 && column < 16383) {
					// The horizontal nudge uses the next column and is capped at 40 pixels rather
					// than 20.
					delta = getCellRectangle(pane, 1, column + 1, false).width;
					delta = Math.min(delta, 40);
				}
			}
			scrollByDelta(delta, 0);
		} else if (column > startCol || startCol < 0) {
			if (column >= colEdge) {
				boolean edgeCheck = getSsMainControl().canSelection();
				Rectangle rectangle = getCellRectangle(pane, 1, edgeCheck && column < 16383 ? column + 1
						: column, false);
				int width = rectangle.width;
				int rectX = rectangle.x;
				int delta;
				if (width > extentX) {
					delta = rectX - originX;
				} else {
					delta = rectX + width - originX - extentX;
				}
				while (delta > 0 && startCol < 16383) {
					int columnWidth = getColumnWidth(startCol);
					delta -= columnWidth;
					baseX += columnWidth;
					startCol++;
				}
				int shift = baseX - originX;
				if (shift != 0) {
					scrollByDelta(shift, 0);
				}
			}
		} else {
			int delta = getCellOffsetX(pane, column, false) - originX;
			if (delta != 0) {
				scrollByDelta(delta, 0);
			}
		}
		return 0;
	}

	private int scrollCellIntoViewSimple(int pane, int row, int column) {
		return scrollCellIntoView(pane, row, column);
	}

	/**
	 * Converts a rendered size back to unscaled units; with a factor of 2, 100 becomes 50.
	 */
	public static float scaleDown(float value) {
		return value / RenderScale.factor;
	}

	private int scrollCornerPane(
			SheetViewModel model, int row, int column) {
		int rowEdge = getRowEdge(2);
		int splitY = getActiveSheet().getSplitY();
		int colEdge = getColumnEdge(0);
		// Here an edge of 0 also means there is nothing to scroll.
		if (rowEdge <= 0 || colEdge <= 0) {
			return 0;
		}
		SelectionState sel0 = (SelectionState) model.getPane(0);
		SelectionState sel2 = (SelectionState) model.getPane(2);
		int startRow = sel2.getStartRow();
		Rect rect = getRegionRect(0);
		if (rect != null) {
			colEdge = rect.right;
		}
		if (row < startRow && startRow > 0 && startRow < model.getSplitY()) {
			int baseY = sel2.getFocusColumn();
			int delta = getCellOffsetY(2, row, false) - baseY;
			scrollContentBy(0, delta);
		} else if (row >= rowEdge) {
			int baseY = sel2.getFocusColumn();
			// This is the height visible below the frozen rows, whose height is getSplitY minus
			// the model origin.
			int maxY = model.getExtentY() - (getSplitY() - model.getOriginY());
			Rectangle rectangle = getCellRectangle(2, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > maxY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - maxY;
			}
			int spanY = baseY;
			// the row argument is reused as the cursor and keeps its final value
			row = startRow;
			while (delta > 0 && row < 65535) {
				int rowHeight = getRowHeight(row);
				delta -= rowHeight;
				spanY += rowHeight;
				row++;
			}
			scrollContentBy(0, spanY - baseY);
		}
		// A row between the split and the first shown row of pane 2 is scrolled back so its top
		// aligns.
		if (row >= splitY && row <= startRow) {
			int baseY = sel2.getFocusColumn() + getOffsetY();
			scrollContentBy(0, getCellOffsetY(2, row, false) - baseY);
		}
		int startCol2 = sel0.getStartColumn();
		if (column <= startCol2 && startCol2 >= 0) {
			int baseX = sel0.getFocusRow() + getOffsetX();
			scrollContentBy(getCellOffsetX(0, column, false) - baseX, 0);
		} else if (column >= colEdge) {
			int baseX = sel0.getFocusRow();
			int maxX = model.getExtentX();
			Rectangle rectangle = getCellRectangle(0, 1, column, false);
			int width = rectangle.width;
			int delta;
			if (width > maxX) {
				delta = rectangle.x - baseX;
			} else {
				delta = rectangle.x + width - baseX - maxX;
			}
			int spanX = baseX;
			int cursor = startCol2;
			while (delta > 0 && cursor < 16383) {
				int columnWidth = getColumnWidth(cursor);
				delta -= columnWidth;
				spanX += columnWidth;
				cursor++;
			}
			scrollContentBy(spanX - baseX, 0);
		}
		return 0;
	}

	// Recomputes the bounds of every visible pane and remembers when this happened.
	private void updatePaneRegions(boolean fullUpdate) {
		// Pane 1 starts at splitX, pane 2 at splitY and pane 3 at both; pane 0 starts at the
		// origin.
		int originX = sheetViewModel.getOriginX();
		int originY = sheetViewModel.getOriginY();
		int splitX = getSplitX();
		int splitY = getSplitY();
		int limitX = sheetViewModel.getPaneLimitX();
		int limitY = sheetViewModel.getPaneLimitY();
		SelectionState[] panes = sheetViewModel.getPanes();
		if (pane0Visible) {
			// A pane gets the outer limit only on a side with no visible neighbour beyond it;
			// otherwise 0 is passed.
			int paneLimitX = pane1Visible ? 0 : limitX;
			int paneLimitY = pane2Visible ? 0 : limitY;
			// Stored right, bottom and edge values are relative to the origin, so they are made
			// absolute for computePaneBounds and shifted back afterwards. Extents are kept as
			// returned, and a null result leaves the previous values in place.
			int[] bounds = computePaneBounds(pane0Bounds, pane0Clip, panes[0], pane0Right + originX,
					pane0Bottom + originY, pane0ExtentRight, pane0ExtentBottom, paneLimitX, paneLimitY,
					originX, originY, fullUpdate);
			if (bounds != null) {
				pane0Right = bounds[0] - originX;
				pane0Bottom = bounds[1] - originY;
				pane0ExtentRight = bounds[2];
				pane0ExtentBottom = bounds[3];
				pane0EdgeX = bounds[4] - originX;
				pane0EdgeY = bounds[5] - originY;
			}
		}
		if (pane1Visible) {
			int paneLimitY = pane2Visible ? 0 : limitY;
			int[] bounds = computePaneBounds(pane1Bounds, pane1Clip, panes[1], pane1Right + originX,
					pane1Bottom + originY, pane1ExtentRight, pane1ExtentBottom, limitX, paneLimitY,
					splitX, originY, fullUpdate);
			if (bounds != null) {
				pane1Right = bounds[0] - originX;
				pane1Bottom = bounds[1] - originY;
				pane1ExtentRight = bounds[2];
				pane1ExtentBottom = bounds[3];
				pane1EdgeX = bounds[4] - originX;
				pane1EdgeY = bounds[5] - originY;
			}
		}
		if (pane2Visible) {
			int paneLimitX = pane1Visible ? 0 : limitX;
			int[] bounds = computePaneBounds(pane2Bounds, pane2Clip, panes[2], pane2Right + originX,
					pane2Bottom + originY, pane2ExtentRight, pane2ExtentBottom, paneLimitX, limitY,
					originX, splitY, fullUpdate);
			if (bounds != null) {
				pane2Right = bounds[0] - originX;
				pane2Bottom = bounds[1] - originY;
				pane2ExtentRight = bounds[2];
				pane2ExtentBottom = bounds[3];
				pane2EdgeX = bounds[4] - originX;
				pane2EdgeY = bounds[5] - originY;
			}
		}
		if (pane3Visible) {
			int[] bounds = computePaneBounds(pane3Bounds, pane3Clip, panes[3], pane3Right + originX,
					pane3Bottom + originY, pane3ExtentRight, pane3ExtentBottom, limitX, limitY,
					splitX, splitY, fullUpdate);
			if (bounds != null) {
				pane3Right = bounds[0] - originX;
				pane3Bottom = bounds[1] - originY;
				pane3ExtentRight = bounds[2];
				pane3ExtentBottom = bounds[3];
				pane3EdgeX = bounds[4] - originX;
				pane3EdgeY = bounds[5] - originY;
			}
		}
		// uptimeMillis is monotonic, so this stamp is not affected by wall-clock changes.
		lastUpdateTime = SystemClock.uptimeMillis();
		lastFullUpdate = fullUpdate;
	}

	/**
	 * Scrolls pane 3; rows are measured with pane 2's geometry and columns with pane 1's. Zero or
	 * negative edges, or a missing pane 3, mean no scroll.
	 */
	private int scrollBottomPane(SheetViewModel model, int row,
			int column, int rowLimit, int colLimit) {
		int rowEdge = getRowEdge(3);
		int colEdge = getColumnEdge(3);
		if (rowEdge <= 0 || colEdge <= 0) {
			return 0;
		}
		SelectionState sel1 = (SelectionState) model.getPane(1);
		SelectionState sel2 = (SelectionState) model.getPane(2);
		SelectionState sel3 = (SelectionState) model.getPane(3);
		if (sel3 == null) {
			return 0;
		}
		int startRow = sel3.getStartRow();
		int startCol = sel3.getStartColumn();
		Rect rect = getRegionRect(3);
		if (rect != null) {
			colEdge = rect.right;
		}
		// rowLimit is the split row, so a target between it and the first shown row lies above the
		// view and is aligned by its top.
		if (row >= rowLimit && row <= startRow) {
			int baseY = sel2.getFocusColumn() + getOffsetY();
			scrollContentBy(0, getCellOffsetY(2, row, false) - baseY);
		} else if (row >= rowEdge) {
			int baseY = sel2.getFocusColumn();
			int maxY = model.getExtentY() - (getSplitY() - model.getOriginY());
			Rectangle rectangle = getCellRectangle(2, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > maxY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - maxY;
			}
			int spanY = baseY;
			while (delta > 0 && startRow < 65535) {
				int rowHeight = getRowHeight(startRow);
				delta -= rowHeight;
				spanY += rowHeight;
				startRow++;
			}
			scrollContentBy(0, spanY - baseY);
		}
		// colLimit is the split column, so a target between it and the first shown column is
		// aligned by its left edge.
		if (column >= colLimit && column <= startCol) {
			int baseX = sel1.getFocusRow() + getOffsetX();
			scrollContentBy(getCellOffsetX(1, column, false) - baseX, 0);
		} else if (column >= colEdge) {
			int baseX = sel1.getFocusRow();
			int maxX = model.getExtentX()
					- (getSplitX() - model.getOriginX());
			Rectangle rectangle = getCellRectangle(1, 1, column, false);
			int width = rectangle.width;
			int rectX = rectangle.x;
			int delta;
			if (width > maxX) {
				delta = rectX - baseX;
			} else {
				delta = rectX + width - baseX - maxX;
			}
			int spanX = baseX;
			while (delta > 0 && startCol < 16383) {
				int columnWidth = getColumnWidth(startCol);
				delta -= columnWidth;
				spanX += columnWidth;
				startCol++;
			}
			scrollContentBy(spanX - baseX, 0);
		}
		return 0;
	}

    private View createCellEditorView(CellEditorHost cellEditorHost, Object obj, int row, int column, Rectangle bounds, boolean editable) {
        if (obj != null) {
            // A Media object gets no editor view.
            if ((obj instanceof Media))
                return null;
        } else
            obj = null;
        return cellEditorHost.getRendererComponent(this, ((obj instanceof Picture )) || ((obj instanceof ApplicationChart)) ? obj : obj, editable, getActiveRegionViewID(), row, column, bounds);
    }

	private void refreshFilterPanel() {
		if(this.filterPanel != null) {
			filterPanel.refreshDisplay(this);
		}
	}

	/**
	 * Decides whether and how to scroll for a target cell. Mode 4 and mode 8 have their own
	 * routines, and any other mode scrolls the bottom-right pane.
	 */
	private int resolveScrollTarget(int paneIndex, int mode, int row, int col) {
		int splitY = sheetViewModel.getSplitY();
		int splitX = sheetViewModel.getSplitX();
		// In a lower pane, a row above the split belongs to the pane above. If the cell is already
		// shown there, nothing scrolls. The partly scrolled start column still counts as hidden
		// unless the horizontal offset is 0.
		if ((paneIndex == 2 || paneIndex == 3) && row < splitY) {
			int refPane = paneIndex - 2;
			SelectionState sel = (SelectionState) sheetViewModel.getPane(refPane);
			if (sel != null) {
				int startRow = sel.getStartRow();
				int startCol = sel.getStartColumn();
				if (row >= startRow && col >= startCol) {
					int splitCol = findColumnAt(refPane);
					if (col <= splitCol && ((startCol != col) || getOffsetX() == 0)) {
						return 0;
					}
				}
			} else {
				// Without a pane above, the row is moved down to the split.
				row = splitY;
			}
		}

		// This repeats the check for columns left of the split, against the pane to the left, with
		// the vertical offset deciding the partly shown start row.
		if ((paneIndex == 1 || paneIndex == 3) && col < splitX) {
			int refPane = paneIndex - 1;
			SelectionState sel = (SelectionState) sheetViewModel.getPane(refPane);
			if (sel != null) {
				int startRow = sel.getStartRow();
				if (col >= sel.getStartColumn() && row >= startRow) {
					int splitRow = findRowAt(refPane);
					if (row <= splitRow && ((startRow != row) || getOffsetY() == 0)) {
						return 0;
					}
				}
			} else {
				// Without a pane to the left, the column is moved right to the split.
				col = splitX;
			}
		}
		// Clamps the target to the sheet grid: columns 0 to 16383 and rows 0 to 65535.
		int clampedCol = Math.max(col, 0);
		int clampedRow = Math.max(row, 0);
		clampedCol = Math.min(clampedCol, 16383);
		clampedRow = Math.min(clampedRow, 65535);
		if (mode == 4) {
			return scrollCornerPane(sheetViewModel, clampedRow, clampedCol);
		}
		if (mode == 8) {
			return scrollToCell(sheetViewModel, clampedRow, clampedCol);
		}
		return scrollBottomPane(sheetViewModel, clampedRow, clampedCol, splitY, splitX);
	}

}
