package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import app.selection2.RegionSelection;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.ss.model.copy.CellCopy;
import emo.ss.model.copy.CellPaste;
import emo.ss.model.copy.CellTransfer;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.copy.ECut;
import emo.ss.model.copy.PasteSupport;

import java.util.Iterator;
import java.util.Vector;

public class CellSelection implements AttributedObject,PairCallback {
	public boolean active;
	public boolean enabled2;

	private Rectangle[] cellRects;

	private int colCount;

	private int colOffset;

	private int colSpan;

	private int flags;
	private int flags2;
	private int activeRow;
	private int activeColumn;
	private int hitRow;
	private int hitColumn;
	private boolean dirty;

	private int anchorRow2;
	private int anchorColumn;
	private int focusRow;

	private Point anchorPoint;
	private Point anchorPoint2;

	private boolean dashed;

	private int edgeMargin;
	private int repaintIndex;

	emo.ss.ctrl.SheetView sheetController;
	private boolean extended;
	private BasicRange currentRange;
	private BasicRange currentRange2;
	private BasicRange[] selectedRanges;
	private BasicRange[] previousRanges;
	private int[] bounds;
	private int anchorIndex;
	public byte handleType;

	private Rectangle[] rangeRects;
	private boolean showHandles;
	private Bitmap handleBitmap;
	private Drawable topHandle;

	public Drawable dragAssistDrawable;
	private Rectangle selectionRect;

	private SelectionModel selectionModel;
	public int downX = -1;

	private SelectHandler handler;

	private boolean enabled;
	private Paint bitmapPaint;

	private Rectangle selectionBounds;

	public boolean isResizing() {
		return handleType == 11;
	}

	public void selectRange(BasicRange range, boolean updatePure) {
		applyRange(range, -1, -1, updatePure, 8);
	}

	@Override
	public void onChanged(int row, int col) {
		// A single changed cell is widened to any merged area it belongs to.
		selectRange(expandToMerged(row, col, row, col), true);
	}

	public boolean isSelectionBusy() {
		return selectionModel.isSelectAll();
	}

	public void selectRanges(Vector<BasicRange> ranges, int selectIndex, boolean updatePure) {
		// An empty or null list returns early and keeps the current selection.
		if (ranges == null || ranges.size() == 0) {
			return;
		}
		clearSelection();
		int size = ranges.size();
		BasicRange[] newRanges = new BasicRange[size];
		Rectangle[] newRects = new Rectangle[size];
		// An out-of-range index falls back to the last range.
		if (selectIndex < 0 || selectIndex >= size)
			selectIndex = size - 1;
		for (int i = 0; i < size; i++) {
			BasicRange tmpRange = ranges.get(i);
			newRanges[i] = expandToMerged(tmpRange.getStartRow(), tmpRange.getStartColumn(), tmpRange.getEndRow(), tmpRange.getEndColumn());
			newRects[i] = getRangeRectangle(newRanges[i]);
			if (i == selectIndex) {
				activeRow = newRanges[i].getStartRow();
				activeColumn = newRanges[i].getStartColumn();
			}
		}
		selectionModel.appendRanges(newRanges, newRects, selectIndex, 8);
		captureSelection(updatePure);
	}

	/**
	 * 扩大选区，并返回用于定位的行列坐标
	 * 
	 * @param dr
	 *            行变化量
	 * @param dc
	 *            列变化量
	 * @return 新的行坐标和列坐标; null 指选区中的单元格已经锁定不能被修改
	 */
	public int[] extendSelection(int dr, int dc)
	{
		// With no selected ranges nothing changes and {0, 0} is returned.
		int count = selectedRanges.length,  x0, y0, x1, y1, row, col;
		int[] result = new int[2];
		Worksheet ss = sheetController.getActiveSheet();
		if (count > 0)
		{
			x0 = selectedRanges[anchorIndex].getStartRow();
			y0 = selectedRanges[anchorIndex].getStartColumn();
			x1 = selectedRanges[anchorIndex].getEndRow();
			y1 = selectedRanges[anchorIndex].getEndColumn();
			Vector<BasicRange> ranges = getSplitRanges(selectedRanges[anchorIndex]);

			if (dr != 0)
			{
				// 整列选中且活动单元格不在首尾行时，直接返回起始位置
				if (x0 == 0 && x1 == 65535 && activeRow != x0 && activeRow != x1) {
					result[0] = sheetController.getRegionStartRow(0);
					result[1] = sheetController.getRowHeight2(0);
					return result;
				}
				if (dr < 0)
				{
					// Shrink from the far edge while the new edge stays on or past the active row;
					// once it would cross the active cell, grow the opposite edge instead.
					row = skipRanges(x1 + dr, ranges, 0);
					if (row < activeRow)
					{
						row = x0 + dr;
						// Step over hidden rows; if even row 0 is hidden, the start row is kept.
						while (row > 0 && ss.isRowHide(row))
							row--;
						if (ss.isRowHide(row))
							result[0] = x0;
						else
						{
							// A locked cell in the newly added row aborts with null and leaves the
							// selection unchanged.
							if (hasLockedCellInRange(row, y0, row, y1))
								return null;
							setClampedSelection(row, y0, x1, y1);
							result[0] = selectedRanges[anchorIndex].getStartRow();
						}
						result[1] = y0;
					}
					else
					{
						// Zero-height rows are skipped when shrinking, stopping at row 0.
						while (ss.getRowHeight(row) == 0 && row > 0)
							row--;
						setClampedSelection(x0, y0, row, y1);
						result[0] = selectedRanges[anchorIndex].getEndRow();
						result[1] = y1;
					}
				}
				else
				{
					row = skipRanges(x0 + dr, ranges, 2);
					if (row > activeRow)
					{
						row = x1 + dr;
						while (row < 65535 && ss.isRowHide(row))
							row++;
						if (ss.isRowHide(row))
							result[0] = x1;
						else
						{
							if (hasLockedCellInRange(row, y0, row, y1))
								return null;
							setClampedSelection(x0, y0, row, y1);
							result[0] = selectedRanges[anchorIndex].getEndRow();
						}
						result[1] = y1;
					}
					else
					{
						while (ss.getRowHeight(row) == 0 && row < 65535)
							row++;
						setClampedSelection(row, y0, x1, y1);
						result[0] = selectedRanges[anchorIndex].getStartRow();
						result[1] = y0;
					}
				}
			}
			if (dc != 0)
			{
				// 整行选中且活动单元格不在首尾列时，直接返回起始位置
				if (y0 == 0 && y1 == 16383 && activeColumn != y0 && activeColumn != y1) {
					result[0] = sheetController.getRegionStartRow(0);
					result[1] = sheetController.getRowHeight2(0);
					return result;
				}
				if (dc < 0)
				{
					col = skipRanges(y1 + dc, ranges, 1);
					if (col < activeColumn)
					{
						col = y0 + dc;
						while (col > 0 && ss.isColumnHide(col))
							col--;
						if (ss.isColumnHide(col))
							result[1] = y0;
						else
						{
							if (hasLockedCellInRange(x0, col, x1, col))
								return null;
							setClampedSelection(x0, col, x1, y1);
							result[1] = selectedRanges[anchorIndex].getStartColumn();
						}
						result[0] = x0;
					}
					else
					{
						while (ss.getColumnWidth(col) == 0 && col > 0)
							col--;
						setClampedSelection(x0, y0, x1, col);
						result[1] = selectedRanges[anchorIndex].getEndColumn();
						result[0] = x1;
					}
				}
				else
				{
					col = skipRanges(y0 + dc, ranges, 3);
					if (col > activeColumn)
					{
						col = y1 + dc;
						while (col < 16383 && ss.isColumnHide(col))
							col++;
						if (ss.isColumnHide(col))
							result[1] = y1;
						else
						{
							if (hasLockedCellInRange(x0, col, x1, col))
								return null;
							setClampedSelection(x0, y0, x1, col);
							result[1] = selectedRanges[anchorIndex].getEndColumn();
						}
						result[0] = x1;
					}
					else
					{
						while (ss.getColumnWidth(col) == 0 && col < 16383)
							col++;
						setClampedSelection(x0, col, x1, y1);
						result[1] = selectedRanges[anchorIndex].getStartColumn();
						result[0] = x0;
					}
				}
			}
			// Rows 0..65535 mean whole columns are selected, so the returned row is replaced by
			// the region's start row; the same applies to columns 0..16383 below.
			if (x0 == 0 && x1 == 65535)
				result[0] = sheetController.getRegionStartRow(0);
			if (y0 == 0 && y1 == 16383)
				result[1] = sheetController.getRowHeight2(0);

			// The active cell stays fixed; only the range edges move.
			setActiveCell(activeRow, activeColumn);
		}
		return result;
	}

	public boolean isExpanded() {
		return this.enabled;
	}

	/**
	 * 存储暂时的区域信息
	 */
	public void storeBounds(int x, int y, int width, int height, int hitType) {
		// The array is allocated on first use; slots 2 and 3 hold the right and bottom edges, not
		// the sizes, e.g. x = 10 and width = 30 store 40.
		if (bounds == null)
			bounds = new int[5];
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + width;
		bounds[3] = y + height;
		bounds[4] = hitType;
	}

	@Override
	public void dispose() {
		selectionModel.dispose();
		// After dispose, any method that uses the selection model or the sheet controller fails
		// with a NullPointerException.
		selectionModel = null;
		sheetController = null;
		selectedRanges = null;
		cellRects = null;
		selectionBounds = null;
		currentRange = null;
		bounds = null;
		handler = null;
		selectionRect = null;
	}

	private class SelectHandler extends Handler {
		SelectHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 1 (long press, position in arg1/arg2) is handled; any other code
			// throws.
			if (msg.what != 1) {
				throw new RuntimeException("Unknown message " + msg);
			}
			onLongPress((MotionEvent) msg.obj, msg.arg1, msg.arg2);
		}
	}

	public void setFlag(int flag) {
		// A positive value is ORed into the flags; zero or a negative value is ANDed, so
		// setFlag(~4) clears bit 4 and setFlag(0) clears every flag.
		flags = (flag > 0) ? flags|flag : flags&flag;
	}

	public int getActiveColumn() {
		return selectionModel.getActiveColumn();
	}

	public int getActiveRow() {
		return selectionModel.getActiveRow();
	}
	public int getFirstRow()
	{
		BasicRange[] range = selectedRanges;
		int n = range.length;
		// With no selection the first row is 0; otherwise it comes from the last range.
		if (n == 0)
			return 0;
		BasicRange currentRange = range[n - 1];
		int currentFirstRow = currentRange.getStartRow();
		return currentFirstRow;
	}

	public void refreshSelection() {
		selectionModel.refreshRects();
	}

	public void updateRects()
	{
		int n = selectedRanges.length;
		int x = 0, y = 0, width, height, row, col;
		int i;
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		for (i = n - 1; i >= 0; i--)
		{
			row = selectedRanges[i].getStartRow();
			col = selectedRanges[i].getStartColumn();
			rect.x = rect.y = rect.height = rect.width = 0;
			sheetController.fillCellBounds(rect, 0, row, col, false);
			x = rect.x;
			y = rect.y;
			row = selectedRanges[i].getEndRow();
			col = selectedRanges[i].getEndColumn();
			// A full-sheet range takes the maximum extent in both directions; a whole-column range
			// takes the maximum height and measures the width up to its end column, and a
			// whole-row range does the reverse.
			if (row == 65535 && selectedRanges[i].getStartRow() == 0 && col == 16383 && selectedRanges[i].getStartColumn() == 0)
			{
				height = getMaxHeight();
				width = getMaxWidth();
			} 
			else if (row == 65535 && selectedRanges[i].getStartRow() == 0)
			{
				height = getMaxHeight();
				rect = sheetController.getCellRect(0, 0, col, false);
				width = rect.x + rect.width - x;
			} 
			else if (col == 16383 && selectedRanges[i].getStartColumn() == 0)
			{
				width = getMaxWidth();
				rect = sheetController.getCellRect(0, row, 0, false);
				height = rect.y + rect.height - y;
			} 
			else
			{
				rect = sheetController.getCellRect(0, row, col, false);
				width = rect.x + rect.width - x;
				height = rect.y + rect.height - y;
			}
			rangeRects[i].x = x;
			rangeRects[i].y = y;
			rangeRects[i].width = width;
			rangeRects[i].height = height;
		}
		// refresh handle region
		cellRects = computeHandleRects(rangeRects, activeRow, activeColumn);
	}

	/**
	 * 在选择区域中执行指定的复制、粘贴、插入操作
	 * 
	 * @param mode
	 *            操作模式，小于0时根据当前选择状态决定
	 */
	public void applyCopyMode(int mode) {
		// While a formula is selecting a reference, copy and move actions are ignored.
		if (sheetController.getSsMainControl().isFormulaSelect())
			return;

		if (mode < 0) {
			// With flag bit 8 set, an automatic mode resolves to a plain reset and no cells are
			// touched.
			if ((getSelectFlags() & 8) != 0) {
				this.reset();
				return;
			}
			// Without an extended drag, mode is 1 (cut) when not dirty and 2 (copy) when dirty; an
			// extended drag picks the insert variants, 7 or 9 when flag 0x400 is set, otherwise 6
			// or 8.
			if (!extended)
				mode = dirty ? 2 : 1;
			else {
				if ((getSelectFlags() & 0x400) != 0) {
					mode = dirty ? 7 : 9;
				} else {
					mode = dirty ? 6 : 8;
				}
			}
		}
		int srcr = anchorRow2;
		int srcc = anchorColumn;
		int rn = focusRow + 1;
		int cn = colSpan + 1;
		int dstr, dstc;
		// A row count of 65536 means whole columns (rows 0..65535), which cannot move vertically,
		// so the destination row stays at the source row; the same holds for 16384 columns.
		if (rn == 65536)
			dstr = srcr;
		else
			dstr = colCount;
		if (cn == 16384)
			dstc = srcc;
		else
			dstc = colOffset;
		// Clamp so the block ends on the last row; e.g. rn = 10 and dstr = 65530 gives dstr =
		// 65526, covering rows 65526..65535.
		if (dstr + rn > 65535)
			dstr = 65535 - rn + 1;
		// Same clamp for columns; e.g. cn = 5 and dstc = 16381 gives dstc = 16379, covering
		// columns 16379..16383.
		if (dstc + cn > 16383)
			dstc = 16383 - cn + 1;
		SpreadsheetBook b = DoorsRegistry.getInstance().getActiveBook();
		SpreadsheetBook t = DoorsRegistry.getInstance().getActiveBook();
		new BasicRange(dstr, dstc, dstr + rn - 1, dstc + cn - 1);

		if (b == null || t == null)
			return;

		boolean isSelf = b == t && b.getActiveSheetID() == t.getActiveSheetID();
		// The book's reset flag is saved and cleared for the duration of the operation; it is
		// restored only after the change events below have been fired.
		boolean lockFlag = b.getResetFlag();
		b.resetFlag(false);
		// Dropping onto the same sheet at the same top-left cell is a no-op, except for mode 5,
		// which always runs.
		if (!isSelf || srcr != dstr || srcc != dstc || mode == 5) {

			switch (mode) {
			case 1:
				ECut.cutCells(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 2:
				CellCopy.copyCells(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 3:
				PasteSupport.pasteCells(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 4:
				CellTransfer.transfer(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 5:
				CellPaste.paste(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 6:
				CellCopy.insertCopyCells(srcr, srcc, rn, cn, dstr, dstc, true, t, b);
				break;
			case 7:
				CellCopy.insertCopyCells(srcr, srcc, rn, cn, dstr, dstc, false, t, b);
				break;
			case 8:
				ECut.insertCutCells(srcr, srcc, rn, cn, dstr, dstc, true, t, b);
				break;
			case 9:
				ECut.insertCutCells(srcr, srcc, rn, cn, dstr, dstc, false, t, b);
				break;
			default:
				break;
			}
		}
		b.fireEvents(b.getActiveViewID(), 16777216L);
		final SpreadsheetBook bt = b;
		final boolean flag = lockFlag;
		// runOnUiThread runs the restore at once when already on the UI thread and posts it
		// otherwise, so the flag may still be cleared when this method returns.
		MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bt.resetFlag(flag);
			}
		});
		// When the block did not move, CopyHelper2 handles the unmoved case; otherwise formula
		// trace arrows are refreshed if any are shown.
		if (srcr == dstr && srcc == dstc) {
			CopyHelper2.handleUnmoved();
		} else {	
			RegionSelection[] area = sheetController.getFormulaTraceCell();
			if (area != null && area.length > 0)
				sheetController.updateFormulaTrace();
		}
	}

	/**
	 * draws the current selection
	 */
	public void drawSelection(Graphics g) {
		if (sheetController.isInChartEmbedTable() && sheetController.getChartRange() != null)
			return;
		if (MainApp.getInstance().isSignView())
			return;
		int select = getSelectFlags();
		// 如果不在选择状态，则返回
		if ((select & 4) != 0 || (select & 3) == 0) {
			return;
		}
		BasicRange[] selected = selectedRanges;
		if (selected.length == 0 || !showHandles) // not visible, nothing to do
		{
			return;
		}
		if ((select & 1) != 0) // selected range
		{
			BasicRange range;
			Rectangle rect;
			if (selected.length > 1) {
				drawSelection2(g);
			} else {
				if (active) {
					range = currentRange;
					// Drawing works on a copy of the bounds, so the stored rectangle is not
					// changed.
					rect = new Rectangle(selectionBounds);
				} else {
					range = selected[0];
					rect = new Rectangle(cellRects[0]);
				}
				drawRangeSelection(g, range, rect);
				// 绘制选区时，决定是否需要显示批注内容
				if (!SystemConfig.PHONE) {
					Worksheet ss = sheetController.getActiveSheet();
					if (SheetOptions.getSheetScale() != 0 && emo.ss.model.ExtendCellUtil.hasExtAttrAt(ss, selectedRanges[0].getStartRow(), selectedRanges[0].getStartColumn())) {
						showCommentAt(g, selectedRanges[0].getStartRow(), selectedRanges[0].getStartColumn());
					} else {
						MainApp.getInstance().mSSCommentRect = null;
						sheetController.getEventProcessor().dismissComment();
					}
				}
			}
		}
		if (dashed && (getSelectFlags() & 8) == 0) {
				drawSelectionBorder(g, selectionBounds, 0, false);
		}
	}

	public void moveSelection(BasicRange range, int row, int col, boolean updatePure) {
		if(range == null)
			return;
        range = expandToMerged(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
		selectRange(range, false);

		activeRow = row;
		activeColumn = col;
		Worksheet ss = sheetController.getActiveSheet();
		Vector<BasicRange> vector = ss.getMergeVector();
		if (vector == null || vector.size() == 0)
			moveActiveCellIfChanged(activeRow, activeColumn, false);
		else
		{
			// The scan runs from the last merged range back and tests the already updated cell, so
			// the match with the lowest index decides the final active cell.
			for (int i = vector.size() - 1; i >= 0; i--)
			{
				BasicRange r = vector.get(i);
				// move the active cell to the start of a merged range containing it
				if (r.contains(activeRow, activeColumn))
				{
					activeRow = r.getStartRow();
					activeColumn = r.getStartColumn();
				}
			}
			moveActiveCellIfChanged(activeRow, activeColumn, false);
		}
		captureSelection(updatePure);
	}

	/**
	 * 选择多个不连续范围
	 * 
	 * @param ranges
	 * @param row
	 * @param col
	 */
	public void selectRangesAt(Vector<BasicRange> ranges, int row, int col, boolean updatePure) {
		if (ranges == null)
			return;
		int size = ranges.size();
		if (size == 0)
			return;
		clearSelection();
		BasicRange[] newRanges = new BasicRange[size];
		Rectangle[] newRects = new Rectangle[size];
		int index = -1;
		for (int i = 0; i < size; i++) {
			BasicRange tmpRange = ranges.get(i);
			newRanges[i] = expandToMerged(tmpRange.getStartRow(), tmpRange.getStartColumn(), tmpRange.getEndRow(), tmpRange.getEndColumn());
			newRects[i] = getRangeRectangle(newRanges[i]);
			// The first range containing (row, col) becomes the active one; if none does, the last
			// range is active at its top-left cell.
			if (index == -1 && newRanges[i].contains(row, col)) {
				index = i;
			}
		}
		if (index < 0) {
			selectionModel.appendRanges(newRanges, newRects, size-1, 8);
			activeRow = newRanges[size-1].getStartRow();
			activeColumn = newRanges[size-1].getStartColumn();
			captureSelection(updatePure);
			return;
		}
		BasicRange range = newRanges[index];
		int x1 = range.getStartRow(), y1 = range.getStartColumn();
		int x2 = range.getEndRow(), y2 = range.getEndColumn();
		int gridType = 0;
		// gridType 3 is the whole sheet, 1 is whole columns (all rows), 2 is whole rows (all
		// columns).
		if (x1 == 0 && x2 == 65535 && y1 == 0 && y2 == 16383)
			gridType = 3;
		else if (x1 == 0 && x2 == 65535) {
			gridType = 1;
		} else if (y1 == 0 && y2 == 16383) {
			gridType = 2;
		}
		Worksheet ss = sheetController.getActiveSheet();
		Vector<BasicRange> vector = ss.getMergeVector();
		BasicRange mergeRange = null;
		boolean notInMerge = true;
		if (vector != null && vector.size() != 0) {
			Iterator<BasicRange> iterator = vector.iterator();
			while (iterator.hasNext()) {
				BasicRange r = iterator.next();
				if (r.contains(row, col)) {
					mergeRange = new BasicRange(r);
					// A merge spanning every row inside a column selection leaves notInMerge true,
					// so the cell still snaps to the merge start but is not moved past merges.
					if (gridType == 1 && r.getRowCount() == 65536)
						break;
					else if (gridType == 2 && r.getColumnCount() == 16384)
						break;
					notInMerge = false;
					break;
				}
			}
		}
		activeRow = row;
		activeColumn = col;
		if (mergeRange != null) {
			activeRow = mergeRange.getStartRow();
			activeColumn = mergeRange.getStartColumn();
		}
		int flag = 0;
		if (gridType == 2 && mergeRange != null && mergeRange.getStartRow() != mergeRange.getEndRow() && !notInMerge) {
			// A result above 16383 means no column was found past the merges, so the active cell
			// falls back to the merge's top-left; flag 1 keeps the range from being grown to the
			// merge.
			if ((activeColumn = adjustPastRanges(vector, activeRow, activeColumn, false)) <= 16383)
				flag = 1;
			else {
				activeRow = mergeRange.getStartRow();
				activeColumn = mergeRange.getStartColumn();
			}
		} else if (gridType == 1 && mergeRange != null && mergeRange.getStartColumn() != mergeRange.getEndColumn() && !notInMerge) {
			if ((activeRow = adjustPastRanges(vector, activeRow, activeColumn, true)) <= 65535)
				flag = 1;
			else {
				activeRow = mergeRange.getStartRow();
				activeColumn = mergeRange.getStartColumn();
			}
		}
		// range is the same object as newRanges[index], so widening it to cover the merge changes
		// the array passed to appendRanges.
		if (mergeRange != null) {
			if (flag == 0) {
				range.setStartColumn(Math.min(mergeRange.getStartColumn(), y1));
				range.setStartRow(Math.min(mergeRange.getStartRow(), x1));
				range.setEndColumn(Math.max(mergeRange.getEndColumn(), y2));
				range.setEndRow(Math.max(mergeRange.getEndRow(), x2));
				newRects[index] = getRangeRectangle(range);
			}
		}
		selectionModel.appendRanges(newRanges, newRects, index, 8);
		// The active cell is moved only when it is not the top-left of its range.
		if (activeRow != newRanges[index].getStartRow() || activeColumn != newRanges[index].getStartColumn()) {
			moveActiveCellIfChanged(activeRow, activeColumn, false);
		}
		captureSelection(updatePure);
	}

	public void clearSelection() {
		selectionModel.clearSelection();
		resetSelection(false);
	}

	public void reset() {
		// Clears bits 0x200, 0x100, 0x8 and 0x2 and keeps all other flags.
		int select = this.flags & ~0x30a;
		this.flags = select;
		// Repaint only when something is drawn, then zero the bounds so the next reset skips it.
		if (this.selectionBounds != null && selectionBounds.width > 0) {
			invalidateSelection(repaintIndex);
			selectionBounds.setBounds(0, 0, 0, 0);
		}
		if (handleBitmap != null) {
			handleBitmap.recycle();
		}

		anchorPoint2 = null;
		dashed = false;
	}
}
