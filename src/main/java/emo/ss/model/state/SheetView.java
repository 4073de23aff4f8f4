package emo.ss.model.state;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SheetView implements AttributedObject, PivotCellProvider {

	/**
	 * doorsRow is the sheet's doors row holding this view; values of 250 or less count as not yet
	 * allocated, so setters skip persistence and saveDoorsRow allocates a row.
	 */
	private int doorsRow, freezeRow, freezeColumn, lastRow, rowCount;
	private int originX, originY;
	private int extentX, extentY;

	private int splitX;
	private int splitY;
	private int activePane;
	private Color gridlineColor;
	private boolean gridlineVisible, headerVisible, printMode;
	/**
	 * Bit flags: when either bit of 0b1100 is set, splitX and splitY are stored and returned as
	 * raw values; otherwise they are kept zoom-independent and scaled by the zoom on read.
	 */
	private int splitFreezeType;
	private boolean pageBreakPreview;
	private transient BasicRange[] selectionRanges;
	private transient BasicRange[] secondaryRanges;
	private int viewScale;
	/**
	 * Reentrant, so a thread holding the read lock may take it again; every lockForRead or
	 * lockForWrite must be matched by its unlock call.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private boolean autoFitEnabled;
    private float normalZoom;
    private float pageBreakZoom;

	/** 缩放系数 */
	private float scaledZoom;

	/**
	 * Four pane slots, indexed 0 to 3; restoreFromDoors drops slots 1 and 3 when splitX is 0 and
	 * slots 2 and 3 when splitY is 0, so slot 0 is the only one every layout keeps.
	 */
	private SelectionState[] panes;
	private Worksheet context;

	/**
	 * Pane 0 is always created, so getPane(0) is non-null until dispose; the other slots stay null
	 * until createPane or restoreFromDoors fills them.
	 */
	public SheetView() {
        normalZoom = 0.6f;
        pageBreakZoom = 1f;
        scaledZoom = 1f;

		headerVisible = gridlineVisible = autoFitEnabled = true;

		panes = new SelectionState[4];
		panes[0] = new SelectionState(0);
	}

	public SheetView(Worksheet sheet) {
		this.context = sheet;
        normalZoom = 0.6f;
        pageBreakZoom = 1f;
        scaledZoom = 1f;
		headerVisible = gridlineVisible = autoFitEnabled = true;

		panes = new SelectionState[4];
		panes[0] = new SelectionState(sheet, 0);
	}

	public int getExtentX() {
		return extentX;
	}

	public int getExtentY() {
		return extentY;
	}

	/** Writes each pane's state to its doors row and records the row numbers in this view's row. */
	private void syncPanesToDoors() {
		// Pane rows go into slots 13 to 16 of this view's row; a null pane records -1, and a pane
		// whose row is not yet allocated (0 to 250) gets a new row first.
		if (context != null && doorsRow > 250) {
			for (int i = 0; i < panes.length; i++) {
				int prow = panes[i] == null ? -1 : panes[i].getDoorsRow();

				if (prow > 250) {
					context.modifyDoorsRowObject(prow,
							panes[i].toValues());
				} else if (prow != -1) {
					prow = context.setDoorsRowObject(panes[i].toValues());
					panes[i].setDoorsRow(prow);
				}

				context.setDoorsObject(doorsRow, 13 + i, prow);
			}
		}
	}

	public void setActiveCell(int index, int row, int column) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setActiveCell(row, column);
		}
	}

	public void setActivePane(int index) {
		activePane = index;
		// This guard recurs in every persisting setter: without a sheet or an allocated row only
		// the field changes, and the value reaches the doors row later through saveDoorsRow.
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 2, index);
		}
	}

	public void setAutoFitEnabled(boolean fitted) {
		autoFitEnabled = fitted;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 9, fitted);
		}
	}

	public void setBounds(int x, int y, int w, int h) {

		this.originX = x;
		this.originY = y;
		this.extentX = w;
		this.extentY = h;
	}

	public void setDoorsRow(int value) {
		doorsRow = value;
	}

	/**
	 * Requires a bound sheet. The first call allocates a row and stores its number; later calls
	 * overwrite that same row, so repeated saves never allocate twice.
	 */
	public int saveDoorsRow() {
		if (doorsRow > 250) {
			context.modifyDoorsRowObject(doorsRow, toDoorsArray());
		} else {
			doorsRow = context.setDoorsRowObject(toDoorsArray());
		}

		return doorsRow;
	}

	/**
	 * Frees pane rows from the last slot down, then the view's own row; the fields keep the old
	 * numbers, so calling this twice would dispose the same rows again.
	 */
	public void releaseDoorsObjects(Worksheet sheet) {
		if (sheet == null) {
			return;
		}

		if (panes != null) {
			for (int i = panes.length - 1; i >= 0; i--) {
				if (panes[i] != null) {
					int row = panes[i].getDoorsRow();
					if (row > 250) {
						sheet.disposeDoorsRowObject(row);
					}
				}
			}
		}
		if (doorsRow > 250) {
			sheet.disposeDoorsRowObject(doorsRow);
		}
	}

	public void setFreezeRow(int row) {
		freezeRow = row;
	}

	public void setFreezeColumn(int column) {
		freezeColumn = column;
	}

	public int getFreezeRow() {
		return freezeRow;
	}

	public int getFreezeColumn() {
		return freezeColumn;
	}

	public void setGridlineColor(Color color) {
		gridlineColor = color;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 4,
					color != null ? Integer.valueOf(color.getRGB()) : null);
		}
	}

	public void setGridlineVisible(boolean visible) {
		gridlineVisible = visible;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 3, visible);
		}
	}

	public void setHeaderVisible(boolean visible) {
		headerVisible = visible;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 5, visible);
		}
	}

	public void setNormalZoom(float zoom) {
		normalZoom = zoom;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 10, zoom);
		}
	}

	public void setPageBreakZoom(float zoom) {
		pageBreakZoom = zoom;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 11, zoom);
		}
	}

	public void setZoomPercent(float value) {
		if (pageBreakPreview) {
			setNormalZoom(value);
		} else {
			setPageBreakZoom(value);
		}
	}

	/**
	 * Replaces any pane already in the slot without freeing its doors row; indices outside 0 to 3
	 * are ignored.
	 */
	public void createPane(int index) {
		if (index >= 0 && index <= 3)
			panes[index] = new SelectionState(context, index);
	}

	/**
	 * The pane's doors row is freed before the pane is disposed and its slot cleared, so a later
	 * save records -1 for it.
	 */
	public void removePane(int index) {
		if (index >= 0 && index <= 3 && panes[index] != null) {
			int row = panes[index].getDoorsRow();
			if (row > 250) {
				context.disposeDoorsRowObject(row);
			}
			panes[index].dispose();
			panes[index] = null;
		}
	}

	public void setPageBreakPreview(boolean value) {
		// Returning early when the value is unchanged avoids a redundant doors write.
		if (pageBreakPreview == value) {
			return;
		}

		pageBreakPreview = value;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 8, value);
		}
	}

	public void setPrintMode(boolean value) {
		printMode = value;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 6, value);
		}
	}

	public void setSelectionRanges(BasicRange[] ranges) {
		selectionRanges = ranges;
	}

	public void setSelectVector(int index, Vector<BasicRange> v) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setSelectVector(v);
		}
	}

	public void setSplitFreezeTypeValue(int type) {
		splitFreezeType = type;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 7, type);
		}
	}

	public void setSplit(int x, int y) {
		// Setting a split clears any freeze row and column before the new offsets are applied.
		freezeColumn = freezeRow = 0;
		setSplitX(x);
		setSplitY(y);
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(doorsRow, 0, (splitFreezeType & 0b1100) != 0 ? Float.valueOf(splitX) : splitX
					/ Units.scale);
			context.setDoorsObject(doorsRow, 1, (splitFreezeType & 0b1100) != 0 ? Float.valueOf(splitY) : splitY
					/ Units.scale);
		}
	}

	public void setSplitX(int x) {
		splitX = x;
		if (context != null && doorsRow > 250) {
			// With bits 0b1100 clear, the pixel value is divided by the current zoom and rounded:
			// x 120 at zoom percent 1.5 stores splitX 80, and getSplitX later gives
			// (int)(1.5*80+.5) = 120. The pane rows are rewritten afterwards.
			context.setDoorsObject(
					doorsRow,
					0,
					(splitFreezeType & 0b1100) != 0 ? Float.valueOf(x) : (splitX = (int) (x / getZoomPercent() + .5)) / Units.scale);
			syncPanesToDoors();
		}
	}

	public void setSplitY(int y) {
		splitY = y;
		if (context != null && doorsRow > 250) {
			context.setDoorsObject(
					doorsRow,
					1,
					(splitFreezeType & 0b1100) != 0 ? Float.valueOf(y) : (splitY = (int) (y / getZoomPercent() + .5)) / Units.scale);
			syncPanesToDoors();
		}
	}

	public void setViewScale(int viewScale) {
		this.viewScale = viewScale;
	}

	public void setPaneRowsAndStart(int index, int rows, int start) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setStartRow(rows);
			pane.setStartColumn(start);
		}
	}

	public void setPaneRowCount(int index, int rows) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setStartColumn(rows);
		}
	}

	public void setPaneStartRow(int index, int rows) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setStartRow(rows);
		}
	}

	public void setPaneColumnCount(int index, int columns) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setFocusRow(columns);
		}
	}

	public void setPaneColumnStart(int index, int start) {
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setFocusColumn(start);
		}
	}

	public void setPaneColumnInfo(int index, int columns, int start){
		SelectionState pane = (SelectionState) getPane(index);
		if (pane != null) {
			pane.setFocusRow(columns);
			pane.setFocusColumn(start);
		}
	}

	public float getNormalZoomPercent() {
        return normalZoom * Units.PIXELS_PER_POINT;
    }

    public float getPageBreakZoomPercent() {
        return pageBreakZoom * Units.PIXELS_PER_POINT;
    }

	public float getScaledZoom() {
		return scaledZoom;
	}

	public float getZoomPercent() {
		return (pageBreakPreview ? normalZoom : pageBreakZoom) * Units.PIXELS_PER_POINT;
	}

	/**
	 * Builds a view for another sheet with copies of the panes and a fresh Color; doorsRow, freeze
	 * cells, bounds and selection ranges are not copied, so the copy's doorsRow is 0 and nothing
	 * is persisted until saveDoorsRow allocates a row.
	 */
	public SheetView copyFor(Worksheet newSheet) {
		SheetView copy = new SheetView(newSheet);
		copy.activePane = this.activePane;
		copy.gridlineColor = this.gridlineColor == null ? null : new Color(
				this.gridlineColor.getRGB());
		copy.gridlineVisible = this.gridlineVisible;
		copy.headerVisible = this.headerVisible;
		copy.splitFreezeType = this.splitFreezeType;
		copy.pageBreakPreview = this.pageBreakPreview;
		copy.normalZoom = this.normalZoom;

		copy.panes = new SelectionState[4];
		for (int i = 0; i < 4; i++) {
			if (panes[i] != null)
				copy.panes[i] = panes[i].copyFor(newSheet);
		}

		copy.printMode = this.printMode;
		copy.autoFitEnabled = this.autoFitEnabled;

		copy.splitX = this.splitX;
		copy.splitY = this.splitY;

		copy.viewScale = this.viewScale;
		copy.pageBreakZoom = pageBreakZoom;

		copy.scaledZoom = scaledZoom;

		return copy;
	}

	/**
	 * Layout of the 17 slots: 0-1 split x/y, 2 active pane, 3 gridlines shown, 4 gridline RGB or
	 * null, 5 header, 6 print mode, 7 split/freeze type, 8 page break preview, 9 auto-fit, 10
	 * normal zoom, 11 page break zoom, 12 view scale, 13-16 pane rows.
	 */
	public Object[] toDoorsArray() {
		Object[] values = new Object[17];
		values[0] = (splitFreezeType & 0b1100) != 0 ? Float.valueOf(splitX) : splitX
				/ Units.scale;

		values[1] = (splitFreezeType & 0b1100) != 0 ? Float.valueOf(splitY) : splitY
				/ Units.scale;
		values[2] = activePane;
		values[3] = gridlineVisible;
		values[4] = gridlineColor != null ? Integer.valueOf(gridlineColor.getRGB()) : null;
		values[5] = headerVisible;
		values[6] = printMode;
		values[7] = Integer.valueOf(splitFreezeType);
		values[8] = pageBreakPreview;
		values[9] = autoFitEnabled;
		values[10] = normalZoom;
		values[11] = pageBreakZoom;
		values[12] = viewScale;

		// Building the array also writes each pane's own row, allocating rows for panes that have
		// none, so this is not a read-only call and needs a bound sheet.
		for (int i = 0; i < panes.length; i++) {
			int prow = panes[i] == null ? -1 : panes[i].getDoorsRow();

			if (prow > 250) {
				context.modifyDoorsRowObject(prow, panes[i]
						.toValues());
			} else if (prow != -1) {
				prow = context.setDoorsRowObject(panes[i].toValues());
				panes[i].setDoorsRow(prow);
			}

			values[13 + i] = prow;
		}

		return values;
	}

	/**
	 * Rebinding propagates to every existing pane so they read and write doors rows of the same
	 * sheet.
	 */
	public void bindSheet(Worksheet sheet) {
		this.context = sheet;
		for (int i = 0; i < panes.length; i++) {
			if (panes[i] != null)
				panes[i].bindSheet(sheet);
		}
	}

	@Override
	public void dispose() {
		gridlineColor = null;

		if (selectionRanges != null) {
			for (int i = 0; i < selectionRanges.length; i++) {
				selectionRanges[i] = null;
			}
			selectionRanges = null;
		}

		if (secondaryRanges != null) {
			for (int i = 0; i < secondaryRanges.length; i++) {
				secondaryRanges[i] = null;
			}
			secondaryRanges = null;
		}

		if (panes != null) {
			for (int i = 0; i < 4; i++) {
				if (panes[i] != null) {
					panes[i].dispose();
					panes[i] = null;
				}
			}
			panes = null;
		}
	}

	@Override
	public Object clone() {
		return copyFor(context);
	}

	public int getActiveColumn(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getActiveColumn();
	}

	public int getActiveRow(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getActiveRow();
	}

	public int getActivePane() {
		return activePane;
	}

	public Color getGridlineColor() {
		return gridlineColor;
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getOriginX() {
		// The read lock lets originX be read while another thread holding the write lock updates
		// the bounds; the finally block releases it even if the read throws.
		lockForRead();
		try {
			return originX;
		} finally {
			unlockRead();
		}
	}

	/**
	 * The scroll offset left of a split: the first pane's own scroll position when the view is
	 * split (bits 0-1), nothing when it is frozen (the frozen part does not scroll).
	 */
	public int getSplitOffsetX() {
		return (splitFreezeType & 3) != 0 && panes[0] != null ? panes[0].getFocusRow() : 0;
	}

	public int getSplitOffsetY() {
		return (splitFreezeType & 3) != 0 && panes[0] != null ? panes[0].getFocusColumn() : 0;
	}

	/** Neither page break preview nor print layout. */
	public boolean isPlainView() {
		return !pageBreakPreview && !printMode;
	}

	public int getOriginY() {
		return originY;
	}

	/**
	 * Indices above 3 and a disposed view give null; index 0 always has a pane until dispose.
	 */
	public PivotCellProvider getPane(int index) {
		if (index <= 3 && panes != null)
			return panes[index];

		return null;
	}

	public SelectionState[] getPanes() {
		return panes;
	}

	public int getPaneColumnCount(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getStartColumn();
	}

	public int getPaneColumnEnd(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getFocusColumn();
	}

	public int getPaneColumnStart(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getFocusRow();
	}

	public int getPaneStartRow(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? -1 : pane.getStartRow();
	}

	public BasicRange[] getSecondaryRanges() {
		return secondaryRanges;
	}

	public Vector<BasicRange> getSelectVector(int index) {
		SelectionState pane = (SelectionState) getPane(index);
		return pane == null ? null : pane.getSelectVector();
	}

	public BasicRange[] getSelectionRanges() {
		return selectionRanges;
	}

	public int getSplitFreezeType() {
		return splitFreezeType;
	}

	public int getSplitX() {
		// Reverses the division done in setSplitX, so the returned pixel value follows the current
		// zoom; with bits 0b1100 set it returns the stored value unchanged.
		return (splitFreezeType & 0b1100) != 0 ? splitX : (int) (getZoomPercent()
				* splitX + .5);
	}

	public int getSplitY() {
		return (splitFreezeType & 0b1100) != 0 ? splitY : (int) (getZoomPercent()
				* splitY + .5);
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getViewScale() {
		return viewScale;
	}

	public int getDoorsRow() {
		return doorsRow;
	}

	public boolean hasGridline() {
		return gridlineVisible;
	}

	public boolean hasHeader() {
		return headerVisible;
	}

	public boolean isAutoFitEnabled() {
		return autoFitEnabled;
	}

	public boolean isPageBreakPreview() {
		return pageBreakPreview;
	}

	public boolean isPrintMode() {
		return printMode;
	}

	public void lockForRead() {
		rwLock.readLock().lock();
	}

	public void lockForWrite() {
		rwLock.writeLock().lock();
	}

	/**
	 * An intentional no-op; no layout notification changes this view.
	 */
	public void notifyLayout(int type, int flag) {

	}

	public void recoverData() {
		// Re-reads this view's row and rebuilds every pane that has a stored row number.
		restoreFromDoors(context.getDoorsRowObject(doorsRow), false);
	}

	/** Restores the view state, and its panes, from the values stored in a doors row. */
	public void restoreFromDoors(Object[] v, boolean isUseFreezeRows) {
		if (v == null) {
			return;
		}

		// The type is read before the split values are converted, because bits 0b1100 decide
		// whether slots 0 and 1 are scaled.
		if (v[7] instanceof Integer) {
			splitFreezeType = (Integer) v[7];
		}

		// Non-Float or missing split values count as 0, which later removes the panes on that
		// side.
		float dx = (v[0] instanceof Float) ? (Float) v[0] : 0, dy = (v[1] instanceof Float) ? (Float) v[1]
				: 0;
		int x, y;

		if ((v[2] instanceof Integer)) {
			activePane = (Integer) v[2];
		}
		if (v[3] instanceof Boolean) {
			gridlineVisible = (Boolean) v[3];
		}
		if (v[4] == null) {
			gridlineColor = null;
		} else if (v[4] instanceof Integer) {
			gridlineColor = ColorUtil.toColor((Integer)v[4]);
		}
		if (v[5] instanceof Boolean) {
			headerVisible = (Boolean) v[5];
		}
		if (v[6] instanceof Boolean) {
			printMode = (Boolean) v[6];
		}
		if (v[7] instanceof Integer) {
			splitFreezeType = (Integer) v[7];
		}
		if (v[8] instanceof Boolean) {
			pageBreakPreview = (Boolean) v[8];
		}
		if (v[9] instanceof Boolean) {
			autoFitEnabled = (Boolean) v[9];
		}
		if (v[10] instanceof Float) {
			normalZoom = (Float) v[10];
		}
		if (v[11] instanceof Float) {
			// The page break zoom also resets scaledZoom.
			scaledZoom = pageBreakZoom = (Float) v[11];
		}
		if (v[12] instanceof Integer) {
			viewScale = (Integer) v[12];
		}
		// With bits 0b1100 clear the stored value is multiplied back by Units.scale and rounded to
		// the nearest integer.
		x = (splitFreezeType & 0b1100) != 0 ? (int) dx : (int) (dx * Units.scale + .5);
		y = (splitFreezeType & 0b1100) != 0 ? (int) dy : (int) (dy * Units.scale + .5);

		splitX = x;
		splitY = y;

		for (int i = 0; i < 4; i++) {
			// Slots holding anything but an Integer, or -1, leave that pane slot unchanged.
			if (!(v[13 + i] instanceof Integer))
				continue;

			int dRow = (Integer) v[13 + i];
			if (dRow == -1) {
				continue;
			}

			// With isUseFreezeRows an existing pane is kept and its doors row is left as it was;
			// otherwise a fresh pane is made and bound to the stored row.
			if (isUseFreezeRows) {
				if (panes[i] == null) {
					panes[i] = new SelectionState(context, i);
				}
			} else {
				panes[i] = new SelectionState(context, i);
				panes[i].setDoorsRow(dRow);
			}
			// The pane's values are read through the book using the sheet's ID and the pane's row
			// number.
			Object[] selectStates = context.getBook().getDoorsRowObject(
					context.getID(), dRow);
			panes[i].loadState(selectStates);
			int rowCount = (panes[i]).getStartRow();
			int columnCount = (panes[i]).getStartColumn();
			int activeX = 0, activeY = 0;

			// The focus cell is the pixel position of the pane's start: widths of visible columns
			// before the start column are summed at viewScale, hidden ones count 0. With widths
			// 64, hidden, 64 and start column 3, activeX is 128.
			for (int j = 0; j < columnCount; j++) {
				int value = (context.isColumnHide(j)) ? 0 : context.getViewColumnWidth(j, viewScale);

				activeX += value;

			}

			for (int j = 0; j < rowCount; j++) {
				int value = (context.isRowHide(j)) ? 0 : context.getViewRowHeight(j, viewScale);
				activeY += value;
			}

			panes[i].setFocusCell(activeX, activeY);
		}

		// With no horizontal split, the right-hand panes 1 and 3 are dropped and an active pane
		// there moves to its left neighbour (1 to 0, 3 to 2).
		if (splitX == 0) {
			if (panes[1] != null) {
				panes[1] = null;
				if (activePane == 1)
					activePane = 0;
			}
			if (panes[3] != null) {
				panes[3] = null;
				if (activePane == 3)
					activePane = 2;
			}

			// Only the flag for the other axis survives: a type of 0b0011 becomes 0b0001; if pane
			// 2 is also missing, the view falls back to a single pane with type 0.
			splitFreezeType &= (splitFreezeType > 3) ? 0b0100 : 0b01;

			if (panes[2] == null) {
				activePane = 0;
				splitFreezeType = 0;
			}
		}
		// The same pruning vertically: panes 2 and 3 go, 2 moves to 0 and 3 to 1, and only one
		// flag of 0b1000 or 0b0010 is kept.
		if (splitY == 0) {
			if (panes[2] != null) {
				panes[2] = null;
				if (activePane == 2)
					activePane = 0;
			}
			if (panes[3] != null) {
				panes[3] = null;
				if (activePane == 3)
					activePane = 1;
			}

			splitFreezeType &= (splitFreezeType > 3) ? 0b1000 : 0b0010;

			if (panes[1] == null) {
				activePane = 0;
				splitFreezeType = 0;
			}
		}
	}

	public void unlockRead() {
		rwLock.readLock().unlock();
	}

	public void unlockWrite() {
		rwLock.writeLock().unlock();
	}

	public void setSecondaryRanges(BasicRange[] value) {
		secondaryRanges = value;
	}

	@Override
	public Object getPivotValue(int z, Object id) {
		switch (z) {
			case 0 :
				setSecondaryRanges((BasicRange[]) id);
				break;
			case 1 :
				return ColorUtil.valueOf(getPaneStartRow((Integer) id));
			case 2 :
				return ColorUtil.valueOf(getPaneColumnCount((Integer) id));
			case 3 :
				return getPane((Integer) id);
			default :
				break;
		}
		return null;
	}

	@Override
	public TreeNode[][] getPivotCell() {
		return null;
	}
}
