package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import com.syrotro.office.IYozoApplication;
import sheet.layout.SheetLayout;
import app.editor.ShapeObject;
import emo.wp.control.Caret;
import emo.ss.ctrl.ChartState;
import app.layout.ViewHelper;
import emo.ss.ctrl.HeaderView;
import emo.ss.ctrl.SheetOverlay;
import emo.ss.ctrl.SheetPane;
import emo.ss.ctrl.ZoomPane;
import app.ui.labels2.MenuLabels;
import emo.chart.control.VChart;
import emo.doors.AttributedObject;
import emo.graphics.function.FunctionState;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEvent;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.group.GroupHelper;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.interfaces.ss.SheetsModel;
import emo.ss.list.ListController;
import emo.ss.model.pivot.model.PivotHelper;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.WorkBook;

/**
 * Grid view of one sheet. It keeps the current sheet, its panes, headers, selection and editor in
 * step with book, selection and input events.
 */
public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener, SheetEventListener,
        IndexedValueListener, w, AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider,
        View.OnHoverListener {
    private int pendingDx;
    private int pendingDy;
    private IYozoApplication.AppScrollCallback appScrollCallback;
    private SheetShapeController shapeMediator;
    private int computedDx;
    private SheetShapeView shapeView;
    private int gridW;
    private int computedDy;
    private int gridH;
    private int caretRow;
    private int startX;
    private int pendingColOffset;
    private int startY;
    private int editSheetId;
    private int endX;
    int cachedZoomFlag;
    private int endY;
    protected Window hostWindow;
    private int anchorCol;
    private VChart chartView;
    private int topHeight;
    private int startColumn;
    private boolean editing;
    private int bottomTopY;
    private Rectangle activeRegionBounds;
    protected Rect visibleRect;
    private Point lastTouchPoint;
    private int dragStartX2;
    private int dragStartY2;
    private int dragStartX3;
    private int dragStartY3;
    private boolean enterKeyEvent;
    private IYozoApplication.AppScrollInterface scrollInterface;
    private Runnable clearScrollRunnable;
    private final boolean readOnly;
    private int dragDistance;
    public Drawable arrowUp;
    public Drawable arrowDown;
    private int[] cellSpanBuffer;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet currentSheet;
    private int activeSheetId;
    private SheetViewModel sheetViewModel;
    private SheetPane sheetPane;
    private ZoomPane zoomPane;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private SheetOverlay sheetOverlay;
    private AwManager cellEditorHost;
    private SheetTabBar tabBar;
    private HeaderView rowHeader;
    private HeaderView columnHeader;
    private ListController listController;

    /**
     * Fills p1 (copy source), p2 (copy target), size (copied area) and bounds (strip to repaint)
     * for a scroll along one axis of a w by h area. Returns false for a diagonal move, or when
     * |startX| reaches half the width, |startY| reaches the full height, or startY is positive.
     */
    protected boolean clampDragRegion(int region, int startX, int startY, Point p1, Point p2, Dimension size, Rectangle bounds, int w, int h) {
        if (Math.abs(startX) >= w / 2 || Math.abs(startY) >= h || startY > 0) return false;

        int sp = sheetViewModel.getSplitFreezeType();

        // Vertical drag
        if (startX == 0 && startY != 0 && Math.abs(startY) < h) {
            int x1 = getViewX() - activeRegionBounds.x;
            int y1;
            // In the lower panes the copy starts at the split line, plus the bar margin when bits
            // 0-1 of the split type are set. Without a split the view Y is used.
            if (region == 2 || region == 3) {
                // Get the offset of top row
                int tempSplit = (sp & 3) == 0 ? 0 : SheetLayout.tabBarMargin;
                int row = getSplitY() + tempSplit;
                if (row <= 0) {
                    row = getViewY();
                }
                y1 = row;
            } else {
                y1 = getViewY();
            }
            y1 = y1 - activeRegionBounds.y;
            if (x1 < 0) x1 = 0;
            if (y1 < 0) y1 = 0;

            // With y1 0, h 400 and startY -30, pixels at 30 move to 0, 370 rows are copied, and
            // the strip 370..400 is repainted.
            if (startY < 0) {
                p1.y = y1 - startY; p2.y = y1;
                bounds.y = y1 + startY + h;
                size.height = h - Math.abs(startY);
                bounds.height = h + y1 - bounds.y;
            } else {
                p1.y = y1 + 0 + 5; p2.y = y1 + startY + 0 + 5;
                bounds.y = y1;
                size.height = h - Math.abs(startY) - 0 - 5;
                bounds.height = Math.abs(startY) + 0 + 5;
            }
            p1.x = p2.x = bounds.x = activeRegionBounds.x;
            bounds.width = size.width = w + x1;

            return true;
        }

        // Horizontal drag
        if (startY == 0 && startX != 0 && Math.abs(startX) < w) {
            int x1;
            if (region == 1 || region == 3) {
                int tempSplit = (sp & 3) == 0 ? 0 : SheetLayout.tabBarMargin;
                x1 = getSplitX() + tempSplit;
                if (x1 <= 0) {
                    x1 = getViewX();
                }
            } else {
                x1 = getViewX();
            }
            int viewY = getViewY();
            // x1 is kept at or to the right of the active region's left edge.
            if (x1 <= activeRegionBounds.x) x1 = activeRegionBounds.x;
            int top = activeRegionBounds.y;
            int extraHeight = 0;
            // When the view starts below the region top, the strip grows by that view Y.
            if (viewY > top) extraHeight = viewY;
            int absX = Math.abs(startX);

            // With x1 100, w 500 and startX -20, pixels at 120 move to 100, 480 are copied, and
            // 580..600 is repainted. With startX 20 the copy goes from 107 to 127 and is 473 wide,
            // and 100..127 is repainted.
            if (startX < 0) {
                p1.x = x1 - startX; p2.x = x1;
                bounds.x = startX + w + x1;
                bounds.width = x1 + w - bounds.x;
            } else {
                p1.x = x1 + 7; p2.x = p1.x + startX;
                bounds.x = x1;
                absX += 7;
                bounds.width = absX;
            }
            size.width = w - absX;
            p1.y = p2.y = bounds.y = top;
            bounds.height = size.height = h + extraHeight;

            return true;
        }
        return false;
    }

    /**
     * Maps a view X to a column index. The low two bits of region pick the pane. Bit 0x10 asks for
     * the 0x40000000 flag on the result when the point lies past the last column, or past the last
     * unhidden one when trailing columns are hidden. Bit 0x20 asks for the found column's right
     * edge to be stored in cellSpanBuffer[hIndex + 4].
     */
    public int getColumnAt(int region, int viewX, boolean excludeFlag) {
        // Left of the split the split offset applies and elsewhere the scroll offset, so posX
        // becomes a sheet coordinate.
        int posX = viewX + (viewX < getSplitX() ? getSplitOffsetX() : getOffsetX());
        int pane = region & 3;
        SelectionState selState = (SelectionState) sheetViewModel.getPane(pane);
        if (excludeFlag) {
            if (pane != 1 && pane != 3) {
                int originX = sheetViewModel.getOriginX();
                posX -= originX;
            } else {
                posX -= getSplitX();
                if ((sheetViewModel.getSplitFreezeType() & 3) != 0) {
                    posX -= SheetLayout.tabBarMargin;
                }
            }
        } else if (selState != null) {
            posX -= selState.getFocusRow();
        }

        int startCol = 0;
        if (selState != null) {
            startCol = selState.getStartColumn();
        }

        // cellSpanBuffer keeps, per pane half, the last found column, its offset and its width
        int hIndex;
        // Even panes cache from slot 18 and odd panes from slot 27: [h] is the column, [h+1] its
        // left edge, [h+2] its width and [h+4] the requested right edge.
        if ((pane & 1) == 0) {
            hIndex = 18;
        } else {
            hIndex = 27;
        }
        int cachedCol = cellSpanBuffer[hIndex];
        int foundCol = 16383;
        int accColumned;
        int prevCol;
        int col;
        // The cache serves only columns past the pane's start column. Take cached column 10 at
        // edge 640 with width 64. At posX 670 the point ends 34 short of 704, so 10 returns at
        // once. At posX 400, which is above 320, the walk goes backward from 10. At posX 200 it
        // restarts from startCol at 0.
        if (cachedCol > startCol) {
            accColumned = cellSpanBuffer[hIndex + 1];
            if (posX >= accColumned) {
                accColumned += cellSpanBuffer[hIndex + 2];
                posX -= accColumned;
                // The last column is returned even when the point lies beyond it, since there is
                // nothing further to walk.
                if (posX < 0 || cachedCol == 16383) {
                    if ((region & 0x20) != 0) {
                        int fr = selState != null ? selState.getFocusRow() : 0;
                        cellSpanBuffer[hIndex + 4] = accColumned + fr;
                    }
                    return posX >= 0 && (region & 0x10) != 0 ? cachedCol + 0x40000000 : cachedCol;
                }
                prevCol = cachedCol;
                col = cachedCol + 1;
            } else if (posX > accColumned / 2) {
                posX -= accColumned;
                prevCol = cachedCol;
                col = cachedCol;
            } else {
                accColumned = 0;
                prevCol = startCol;
                col = startCol;
            }
        } else {
            accColumned = 0;
            prevCol = startCol;
            col = startCol;
        }

        int columnWidth = -1;
        if (posX >= 0) {
            boolean isColumnHide = currentSheet.isColumnHide();
            int max = currentSheet.getMaxColumn();
            int maxTemp = max - 1;
            // With all 16384 columns in use and the last one hidden, max drops to the last
            // unhidden column, and any point beyond it resolves to that column.
            if (maxTemp == 16383 && currentSheet.isColumnHide(maxTemp)) {
                while (--maxTemp >= 0) {
                    if (!currentSheet.isColumnHide(maxTemp)) {
                        max = maxTemp;
                        break;
                    }
                }
                isColumnHide = true;
            }
            while (true) {
                columnWidth = this.getColumnWidth(col);
                posX -= columnWidth;
                if (posX >= 0) {
                    // Running past column 16383 leaves foundCol at 16383 and sets the overflow bit
                    // when bit 0x10 asks for it.
                    if (++col > 16383) {
                        if ((region & 0x10) > 0) {
                            region |= 0x40000000;
                        }
                    } else {
                        if (!isColumnHide || col <= max) {
                            accColumned += columnWidth;
                            continue;
                        }
                        if ((region & 0x10) > 0) {
                            region |= 0x40000000;
                        }
                        foundCol = max;
                    }
                } else {
                    foundCol = col;
                }
                col = foundCol;
                break;
            }
        } else {
            // The walk left stops at column 0, so a point left of the first column yields column
            // 0.
            while (posX < 0 && col > 0) {
                --col;
                columnWidth = this.getColumnWidth(col);
                accColumned -= columnWidth;
                posX += columnWidth;
            }
        }

        // The cache is written only when the walk moved and ended past startCol, which matches the
        // check that reads it.
        if (prevCol != col && col > startCol) {
            cellSpanBuffer[hIndex] = col;
            cellSpanBuffer[hIndex + 1] = accColumned;
            cellSpanBuffer[hIndex + 2] = columnWidth >= 0 ? columnWidth : this.getColumnWidth(col);
        }
        if ((region & 0x20) != 0) {
            int fr = selState != null ? selState.getFocusRow() : 0;
            cellSpanBuffer[hIndex + 4] = accColumned + columnWidth + fr;
        }
        // & binds tighter than |, so only the overflow bit of region joins the column.
        return region & 0x40000000 | col;
    }

    /**
     * Acts only in read-only mode, and only while a handle is shown (-1 marks none). The repaint
     * spans both the old and the new Y, from the up arrow's height above the higher one to the
     * down arrow's height below the lower one, each padded by dragDistance. This clears the old
     * image and draws the new one in a single pass.
     */
    public void moveHandleTo(int y) {
        if (!readOnly) {
            return;
        }
        if (dragStartX2 != -1 && dragStartY2 != -1) {
            Drawable up = arrowUp;
            if (up != null && arrowDown != null) {
                int width = up.getBounds().width();
                int height = arrowUp.getBounds().height();
                int width1 = arrowDown.getBounds().width();
                int height1 = arrowDown.getBounds().height();
                int x = dragStartX2;
                int left = x - width / 2;
                int right = x + width1 / 2;
                int oldY = dragStartY2;
                int top;
                int bottom;
                if (y <= oldY) {
                    top = y - height - dragDistance;
                    bottom = oldY + height1 + dragDistance;
                } else {
                    bottom = dragDistance + (height1 + y);
                    top = oldY - height - dragDistance;
                }
                dragStartY2 = y;
                postInvalidate(left, top, right, bottom);
            }
        }
    }

    public void notifyScrollOffsetChanged() {
        IYozoApplication.AppScrollCallback callback = appScrollCallback;
        if (callback != null) {
            callback.onAppScrollOffsetChanged(scrollInterface, true, true);
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void clearHandle() {
        if (!readOnly) {
            return;
        }
        int x = dragStartX2;
        int y = dragStartY2;
        // The position is cleared before the repaint is posted, so the redraw no longer paints the
        // handle.
        dragStartX2 = -1;
        dragStartY2 = -1;
        if ((x != -1 || y != -1) && arrowUp != null && arrowDown != null) {
            int width = arrowUp.getBounds().width();
            int height = arrowUp.getBounds().height();
            int width1 = arrowDown.getBounds().width();
            int height1 = arrowDown.getBounds().height();
            int left = x - width / 2;
            postInvalidate(left, y - dragDistance - height, x + width1 / 2, y + dragDistance + height1);
        }
    }

    /**
     * Type 2 only ends editing when selection is unavailable. Type 9 applies the book's selected
     * sheets. Type 0 refreshes the current sheet, or switches to the one the active view now
     * shows. All other types return before the editor visibility step.
     */
    @Override
    public void onSheetEvent(SheetEvent event) {
        FunctionState.update(false, null, null, false);
        boolean canSelection = getSsMainControl().canSelection();
        int type = event.getType();
        if (type != 0) {
            if (type == 2) {
                if (!canSelection) {
                    stopEditing();
                }
                return;
            }
            if (type != 9) {
                return;
            }
            if (!canSelection) {
                stopEditing();
            }
            int[] selectSheetsIndex = workBook.getSelectSheetsIndex();
            int sheetViewID = event.getSheetViewID();
            int viewId = sheetViewID == -1 ? workBook.getActiveViewID() : sheetViewID;
            int activeSheetViewID = getActiveSheetViewID();
            setSelectSheets(selectSheetsIndex);
            SheetsModel sheetsModel;
            int index;
            if (viewId == activeSheetViewID) {
                sheetsModel = tabBar.getSheetsModel();
                // The first selected sheet becomes the tab bar's sheet index, so the
                // selected-sheet array must not be empty.
                index = selectSheetsIndex[0];
            } else {
                sheetsModel = tabBar.getSheetsModel();
                index = selectSheetsIndex[0];
            }
            sheetsModel.setSheetIndex(index);
            updateScrollRange();
        } else {
            // The zoom is read before currentSheet changes, so a switch can tell whether the new
            // sheet's zoom differs.
            float zoomPercent = currentSheet.getZoomPercent(activeViewId);
            SpreadsheetBook book = workBook;
            Worksheet sheet = book.getSheet(((WorkBook) book).getBookViewModel(activeViewId).getSheetIndex());
            if (!canSelection) {
                rangeSelector.clear();
            }
            ChartState.chartSheet = currentSheet.isChartSheet();
            if (currentSheet == sheet) {
                syncActiveCell();
                if (canSelection) {
                    rangeSelector.update();
                }
                updateScrollRange();
                updateScrollbars();
                GroupHelper.update(this);
                refreshViews();
            } else {
                if (!canSelection) {
                    stopEditing();
                } else {
                    // Chart and shape edits are ended while currentSheet still refers to the old
                    // sheet.
                    VChart chart = this.chartView;
                    if (chart != null && chart.getApplicatinChart() != null) {
                        this.chartView.getApplicatinChart().stopEdit(shapeView);
                    }
                    SheetShapeView view = shapeView;
                    if (view != null && view.isChartEditing()) {
                        shapeView.stopChartEdit();
                    }
                }
                currentSheet = sheet;
                ChartState.chartSheet = sheet.isChartSheet();
                refreshSheet(true, 1, 1);
                if (!canSelection) {
                    editSheetId = currentSheet.getID();
                }
                SheetPane pane = this.sheetPane;
                if (pane != null) {
                    pane.reset();
                }
                if (zoomPercent != currentSheet.getZoomPercent(activeViewId)) {
                    ZoomPane zoom = zoomPane;
                    if (zoom != null) {
                        zoom.updateZoom();
                    }
                    setShapeZoom(currentSheet.getZoomPercent(activeViewId));
                }
                SheetShapeController mediator = this.shapeMediator;
                if (mediator != null) {
                    mediator.registerModel(currentSheet.getShapeModel());
                }
                syncActiveCell();
                if (canSelection) {
                    rangeSelector.update();
                }
                HeaderView rows = rowHeader;
                if (rows != null) {
                    rows.setSheet(currentSheet);
                }
                HeaderView columns = this.columnHeader;
                if (columns != null) {
                    columns.setSheet(currentSheet);
                }
                SheetOverlay overlay = this.sheetOverlay;
                if (overlay != null) {
                    overlay.setSheet(currentSheet);
                }
                relayoutHeaders();
                // Key scrolling is turned off while the scroll range and layout are rebuilt, then
                // restored to its earlier value.
                boolean keyScrolling = getSsMainControl().isKeyScrolling();
                getSsMainControl().setKeyScrolling(false);
                updateScrollRange();
                requestLayout();
                cellEditorHost.refresh();
                updateScrollbars();
                updateLayout(true);
                refreshViews();
                getSsMainControl().setKeyScrolling(keyScrolling);
                ViewHelper.update(this);
                PivotHelper.updateActiveCell(this, sheet.getActiveRow(activeViewId), sheet.getActiveColumn(activeViewId));
                GroupHelper.update(this);
                // Runs under the view's monitor, the same one scrollToCell2 holds, so the two
                // never interleave.
                synchronized (this) {
                    resetLayoutCache();
                    markDirty(true);
                    resetOffsets();
                    gridW = 0;
                    gridH = 0;
                    startX = 0;
                    startY = 0;
                }
                notifySheetSwitched();
            }
        }
        if (isEditing()) {
            View cellEditorComponent = getSsMainControl().getCellEditorComponent();
            if (cellEditorComponent != null) {
                boolean editInThisView = getSsMainControl().getEditViewID() == activeViewId;
                // An editor for another sheet in this view is hidden together with its caret.
                // Otherwise it is shown when it is already visible or belongs to this view.
                if (editSheetId != currentSheet.getID() && editInThisView) {
                    cellEditorComponent.setVisibility(View.INVISIBLE);
                    if (cellEditorComponent instanceof SimpleTextView) {
                        Caret caret = ((SimpleTextView) cellEditorComponent).getCaret();
                        if (caret.isVisible()) {
                            caret.setVisible(false);
                        }
                    }
                } else if (cellEditorComponent.getVisibility() == View.VISIBLE || editInThisView) {
                    cellEditorComponent.setVisibility(View.VISIBLE);
                    if (cellEditorComponent instanceof SimpleTextView) {
                        Caret caret = ((SimpleTextView) cellEditorComponent).getCaret();
                        if (!caret.isVisible()) {
                            caret.setVisible(true);
                        }
                    }
                }
            }
        } else {
            clearEditState();
        }
    }

    public void notifyScrollParamChanged() {
        IYozoApplication.AppScrollCallback callback = appScrollCallback;
        if (callback != null) {
            callback.onAppScrollParamChanged(scrollInterface, true, true);
        }
    }

    /**
     * A zero move returns false only when both offsets are already zero; otherwise the active cell
     * is applied again.
     */
    public synchronized boolean scrollToCell2(final int regionIndex, final int deltaRow, final int deltaColumn) {
        if (deltaRow == 0 && deltaColumn == 0) {
            if (getOffsetX() == 0 && getOffsetY() == 0) {
                return false;
            }
        }
        final int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        int startX = getRegionStartRow(region);
        int startY = getRowHeight2(region);
        int endX = getRowEdge(region);
        int endY = getColumnEdge(region);

        // A negative delta moves back from the region's first row. A positive one lands delta past
        // the edge, so edge 40 with delta 3 gives row 42.
        if (deltaRow < 0) {
            startX += deltaRow;
        } else if (deltaRow != 0) {
            startX = endX + deltaRow - 1;
        }
        if (deltaColumn < 0) {
            startY += deltaColumn;
        } else if (deltaColumn != 0) {
            startY = endY + deltaColumn - 1;
        }
        // Only the upper limits are clamped here; a negative result makes setActiveCell return
        // false.
        startX = Math.min(startX, 65535);
        startY = Math.min(startY, 16383);
        return setActiveCell(region, startX, startY);
    }

    /**
     * Counts a cell edit, or a single selected shape that is in edit. With several shapes selected
     * it returns false.
     */
    public boolean isSelectedObjectEditing() {
        if (isEditing()) {
            return true;
        }
        ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
        if (selectedObjects != null) {
            if (selectedObjects.length == 1 && selectedObjects[0].isEditing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows run 0..65535 and columns 0..16383; anything else returns false without scrolling.
     * Returns true only when the first scroll moved.
     */
    public boolean setActiveCell(int regionIndex, int row, int col) {
        boolean ret = false;
        if (row < 0 || col < 0 || row > 65535 || col > 16383) {
            return ret;
        }
        int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        int x1 = getRegionStartRow(region);
        int y1 = getRowHeight2(region);
        int x2 = getRowEdge(region);
        int y2 = getColumnEdge(region);
        // nothing to do when the cell is already inside the visible region
        if (row <= x1 || row >= x2 || col <= y1 || col >= y2) {
            int splitFreezeType = sheetViewModel.getSplitFreezeType();
            int regionIdx = findNextVisibleRow(splitFreezeType);
            int moved;
            if (splitFreezeType == 0) {
                moved = scrollPlainTo(0, row, col);
            } else if ((splitFreezeType & 12) != 0) {
                moved = scrollFrozenTo(region, splitFreezeType, row, col);
            } else if ((splitFreezeType & 3) != 0) {
                moved = scrollSplitTo(region, row, col);
            } else {
                moved = 0;
            }
            int nextVisibleRow = findNextVisibleRow(splitFreezeType);
            // When hasDigitMismatch reports a change between the indices before and after the
            // scroll, the editor host is refreshed. If the index grew, the scroll is repeated
            // against the refreshed layout.
            if (hasDigitMismatch(regionIdx + 1, nextVisibleRow + 1)) {
                cellEditorHost.refresh();
                if (nextVisibleRow > regionIdx) {
                    if (splitFreezeType == 0) {
                        scrollPlainTo(0, row, col);
                    } else if ((splitFreezeType & 12) != 0) {
                        scrollFrozenTo(region, splitFreezeType, row, col);
                    } else if ((splitFreezeType & 3) != 0) {
                        scrollSplitTo(region, row, col);
                    }
                }
                invalidate();
            }
            ret = moved != 0;
        }
        return ret;
    }

    /**
     * When selection is unavailable, editing must stop first; if stopping fails, nothing changes.
     */
    public void undo(boolean one, boolean other) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!stopEditing()) {
                return;
            }
            selectionModel.resetSelection(false, one, other);
            repaintSelection();
        } else {
            View editor = getCellEditor() != null ? getCellEditor().getEditorView() : null;

            if (editor != null && editor instanceof SimpleTextView) {

                SimpleTextView textView = (SimpleTextView) editor;
                // The whole-sheet selection sits between starting a compound edit and firing the
                // update, so it enters the text editor's undo history under the typing2 label.
                textView.initActiveCompoundEdit();
                rangeSelector.selectWholeSheet(one);
                textView.fireUndoableEditUpdate(MenuLabels.typing2);
            } else {
                rangeSelector.selectWholeSheet(one);
            }
        }
    }

    /**
     * 返回Sheet标签栏的高度
     */
    public int getTabBarHeight(int index) {
        // The height is the same whichever of the two bars is shown, and is 0 only when neither
        // is.
        boolean horBar = workBook.getHorizontalBarFlag(index);
        boolean sheetBar = workBook.getSheetTabFlag(index);
        if (!horBar && !sheetBar) {
            return 0;
        } else {
            return SheetLayout.sheetBarHeight;
        }
    }

    public boolean isEnterKeyEvent() {
        return enterKeyEvent;
    }

    /**
     * Uses the same bounds and region test as setActiveCell, but the scroll runs 30 ms later on
     * the view's message queue.
     */
    public void scheduleScrollToCell(int regionIndex, int row, int col, int startPos) {
        if (row < 0 || col < 0 || row > 65535 || col > 16383) {
            return;
        }
        final int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        Rect rect = getRegionRect(region);
        if (rect == null) return;
        final int top = rect.top;
        final int left = rect.left;
        final int bottom = rect.bottom;
        final int right = rect.right;

        if (row > top && row < bottom && col > left && col < right) {
            return;
        }

        // only one pending scroll at a time
        if (editing) return;
        editing = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int splitFreezeType = sheetViewModel.getSplitFreezeType();
                int value = findNextVisibleRow(splitFreezeType);

                if (splitFreezeType == 0) {
                    scrollPlainToOffset(0, row, col, startPos);
                } else if ((splitFreezeType & 12) != 0) {
                    scrollFrozenTo(region, splitFreezeType, row, col);
                } else if ((splitFreezeType & 3) != 0) {
                    scrollSplitTo(region, row, col);
                }
                int index = findNextVisibleRow(splitFreezeType);
                // In plain mode the repeated scroll uses scrollPlainTo, without startPos.
                if (hasDigitMismatch(value + 1, index + 1)) {
                    cellEditorHost.refresh();
                    if (index > value) {
                        if (splitFreezeType == 0) {
                            scrollPlainTo(0, row, col);
                        } else if ((splitFreezeType & 12) != 0) {
                            scrollFrozenTo(region, splitFreezeType, row, col);
                        } else if ((splitFreezeType & 3) != 0) {
                            scrollSplitTo(region, row, col);
                        }
                    }
                    invalidate();
                }
                // The flag is cleared only at the end of the posted run, so requests made in the
                // meantime are dropped, not queued.
                editing = false;
            }
        }, 30L);
    }
}
