package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import sheet.layout.SheetLayout;
import app.sheet.autofilter.AutoFilterPanel;
import app.sheet.autofilter.AutoFilterRange;
import app.sheet.keys.InCellEditor;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import app.sheet.CornerHeaderController;
import rowheader.RowHeaderController;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import emo.chart.control.ChartCommage;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListObject;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.CellBorderRenderer;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener,
        SelectListener, SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider,
        View.OnHoverListener {
    private static Float borderScale;
    private boolean allowEdit;
    private long lastDrawTime;
    private SheetShapeView shapeView;
    private boolean needsRedraw;
    private int pendingColIndex;
    private int pendingRowIndex;
    private int dragOffsetX;
    private int dragOffsetY;
    private int scrollFromX;
    int touchDownX;
    int touchDownY;
    protected AutoFilterRange filterPanel;
    private int scrollFromY;
    int touchUpX;
    private int selectedRow;
    int touchUpY;
    private int clickCount;
    private int touchToolType;
    boolean isActive;
    private int[] columnWidthCache;
    private int drawFlags;
    private int mouseState;
    private Rect filterPanelBounds;
    private Rect focusedPaneRect;
    private Rect cellMetrics;
    private Rect clipRegion;
    private Point pointerDownPos;
    private Dimension viewSize;
    private int displayWidth;
    private int dashSheetID;
    private Runnable clearScrollRunnable;
    private final boolean readOnly;
    public Drawable overlayDrawable;
    private int[] rowSpanBuffer;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet currentSheet;
    private SheetViewModel sheetViewModel;
    private CornerHeaderController columnHeader2;
    private RowHeaderController rowHeader;
    private ColumnHeaderController columnHeader;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private SheetTouchController eventProcessor;
    private FreezePaneView frozenRowsArea;
    private FreezePaneView leftCellBorderPane;
    private TouchSelectionHandler listView;

    private boolean applyHorizontalSplit(SheetViewModel activeSheetView, int newFirstCol, int origFirstRow, int origFirstCol) {
        int freezeType = activeSheetView.getSplitFreezeType();
        // Besides 4 and 0, any freeze type with either of the two low bits set allows a change to
        // panes 0 and 2. The branch for panes 1 and 3 does not check this.
        boolean splitAllowed = (freezeType == 4) || (freezeType == 0) || ((freezeType & 3) != 0);
        // Both panes of the pair get the same values so they stay aligned. Nothing changes and
        // false is returned when the stored value already matches.
        if (((newFirstCol == 0) || (newFirstCol == 2)) && splitAllowed
                && (activeSheetView.getPaneColumnCount(newFirstCol) != origFirstCol)) {
            this.rowSpanBuffer[21] = -1;
            this.rowSpanBuffer[18] = -1;
            this.rowSpanBuffer[24] = -1;
            activeSheetView.setPaneColumnCount(2, origFirstRow);
            activeSheetView.setPaneRowCount(2, origFirstCol);
            activeSheetView.setPaneColumnCount(0, origFirstRow);
            activeSheetView.setPaneRowCount(0, origFirstCol);
        } else {
            if (((newFirstCol != 1) && (newFirstCol != 3))
                    || (activeSheetView.getPaneColumnCount(newFirstCol) == origFirstCol)) {
                return false;
            }
            this.rowSpanBuffer[30] = -1;
            this.rowSpanBuffer[27] = -1;
            this.rowSpanBuffer[33] = -1;
            activeSheetView.setPaneColumnCount(3, origFirstRow);
            activeSheetView.setPaneRowCount(3, origFirstCol);
            activeSheetView.setPaneColumnCount(1, origFirstRow);
            activeSheetView.setPaneRowCount(1, origFirstCol);
        }
        // The book is marked dirty only when a pane value actually changed.
        this.workBook.getParent().markDirty(true);
        return true;
    }

    private void notifyListenerAttached() {
        if (this.filterPanel != null) this.filterPanel.refresh(this);
    }

    private int scrollCellIntoView(SheetViewModel activeSheetView, int targetRow, int targetCol) {
        int rowEdge = getRowEdge(0);
        int columnEdge = getColumnEdge(1);
        // Works only when both edges are positive; the result is always 0.
        if ((rowEdge > 0) && (columnEdge > 0)) {
            SelectionState selectionStateTL = (SelectionState) activeSheetView.getPane(0);
            SelectionState selectionStateTR = (SelectionState) activeSheetView.getPane(1);
            int startRow = selectionStateTL.getStartRow();
            int splitX = activeSheetView.getSplitX();
            Rect localRect1 = getRegionRect(1);
            if (localRect1 != null) {
                columnEdge = localRect1.right;
            }
            // A target at or above the first row of the top-left pane is scrolled so that its top
            // lines up with the pane top.
            if ((targetRow <= startRow) && (startRow >= 0)) {
                int viewPaneTop = selectionStateTL.getFocusColumn() + getOffsetY();
                scrollByOffset(0, getRowPosition(0, targetRow, false) - viewPaneTop);
            } else if (targetRow >= rowEdge) {
                int scrollTop = selectionStateTL.getFocusColumn();
                int extentY = activeSheetView.getExtentY();
                Rectangle localRectangle1 = getPaneCellRect(0, targetRow, 1, false);
                int cellHeight = localRectangle1.height;
                int cellTop = localRectangle1.y;
                int remaining;
                // A cell taller than the view has its top aligned; otherwise its bottom is aligned
                // with the view bottom. Example: scrollTop 100, extentY 200, cell y 280 and height
                // 40 give remaining 20; one row of height 25 moves newTop to 125.
                if (cellHeight > extentY) {
                    remaining = cellTop - scrollTop;
                } else {
                    remaining = cellTop + cellHeight - scrollTop - extentY;
                }
                int newTop = scrollTop;
                // Advance whole rows until the target row fits into the visible area
                for (; (remaining > 0) && (startRow < 65535); startRow++) {
                    int rowHeight = getRowHeight(startRow);
                    remaining -= rowHeight;
                    newTop += rowHeight;
                }
                scrollByOffset(0, newTop - scrollTop);
            }
            int startColumn = selectionStateTR.getStartColumn();
            if ((targetCol >= splitX) && (targetCol <= startColumn)) {
                int viewPaneLeft = selectionStateTR.getFocusRow() + getOffsetX();
                scrollByOffset(getColumnPosition(1, targetCol, false) - viewPaneLeft, 0);
            } else if (targetCol >= columnEdge) {
                int scrollLeft = selectionStateTR.getFocusRow();
                // The width left of the split is taken off the extent, so only the scrolling part
                // of the view counts.
                int extentX = activeSheetView.getExtentX() - (getSplitX() - activeSheetView.getOriginX());
                Rectangle cellRect = getPaneCellRect(1, 1, targetCol, false);
                int cellWidth = cellRect.width;
                int cellLeft = cellRect.x;
                int remaining;
                if (cellWidth > extentX) {
                    remaining = cellLeft - scrollLeft;
                } else {
                    remaining = cellLeft + cellWidth - scrollLeft - extentX;
                }
                int newLeft = scrollLeft;
                // Advance whole columns until the target column fits into the visible area
                for (; (remaining > 0) && (startColumn < 16383); startColumn++) {
                    int columnWidth = getColumnWidth(startColumn);
                    remaining -= columnWidth;
                    newLeft += columnWidth;
                }
                scrollByOffset(newLeft - scrollLeft, 0);
            }
        }
        return 0;
    }

    private void checkCellError(int row, int col) {
        this.workBook.getErrorCheckManager().checkCell(this, row, col);
    }

    private boolean applyVerticalSplit(SheetViewModel activeSheetView, int newFirstRow, int origFirstRow, int origFirstCol) {
        int freezeType = activeSheetView.getSplitFreezeType();
        // Besides 8 and 0, any freeze type with either of the two low bits set allows a change to
        // panes 0 and 1. The branch for panes 2 and 3 does not check this.
        boolean splitAllowed = (freezeType == 8) || (freezeType == 0) || ((freezeType & 3) != 0);
        // Both panes of the pair are written together; an unchanged value returns false without
        // touching rowSpanBuffer or the dirty flag.
        if (((newFirstRow == 0) || (newFirstRow == 1)) && splitAllowed
                && (activeSheetView.getPaneStartRow(newFirstRow) != origFirstCol)) {
            this.rowSpanBuffer[3] = -1;
            this.rowSpanBuffer[0] = -1;
            this.rowSpanBuffer[6] = -1;
            activeSheetView.setPaneColumnStart(0, origFirstRow);
            activeSheetView.setPaneStartRow(0, origFirstCol);
            activeSheetView.setPaneColumnStart(1, origFirstRow);
            activeSheetView.setPaneStartRow(1, origFirstCol);
        } else {
            if (((newFirstRow != 2) && (newFirstRow != 3))
                    || (activeSheetView.getPaneStartRow(newFirstRow) == origFirstCol)) {
                return false;
            }
            this.rowSpanBuffer[12] = -1;
            this.rowSpanBuffer[9] = -1;
            this.rowSpanBuffer[15] = -1;
            activeSheetView.setPaneColumnStart(2, origFirstRow);
            activeSheetView.setPaneStartRow(2, origFirstCol);
            activeSheetView.setPaneColumnStart(3, origFirstRow);
            activeSheetView.setPaneStartRow(3, origFirstCol);
        }
        this.workBook.getParent().markDirty(true);
        return true;
    }

    private void handleListClick() {
        // State 10 applies the sheet's auto-filter data. State 14 applies the current list item's
        // filter and returns quietly when there is no item or the item has no list view.
        if (this.mouseState == 10) {
            if (this.filterPanel != null) {
                this.filterPanel.applyOperators(this.currentSheet.getAutoFilterData());
            }
        }
        if (this.mouseState == 14) {
            if (this.listView != null) {
                ListObject listObj = this.listView.getCurrentItem();
                if (listObj == null) {
                    return;
                }
                AutoFilterRange listView1 = listObj.getListView();
                if (listView1 == null) {
                    return;
                }
                listView1.applyOperators(listObj.getFilterData());
            }
        }
    }

    private boolean handleTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int action = event.getAction();
        this.touchToolType = event.getToolType(event.getActionIndex());
        AutoFilterPanel cell;
        if (!MainApp.getInstance().isEditView()) {
            if ((this.filterPanel != null) && ((cell = this.filterPanel.findCellAt(touchX, touchY)) != null)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 10;
                    cell.handleTouchWithList(event, touchX, touchY, null, null);
                    return false;
                }
            } else if ((this.listView != null) && (this.listView.hitTest(this.currentSheet, touchX, touchY))) {
                this.mouseState = 14;
                this.listView.onTouch(event, touchX, touchY);
            }
        }
        // The x coordinate is mirrored only after the filter and list checks above, so those two
        // use the raw position and everything below uses the mirrored one.
        if (isRightToLeft()) {
            touchX = getWidth() - touchX;
        }
        // mouseState is set only on ACTION_DOWN, so every later event of the same gesture goes to
        // the target chosen at the press; a negative value means no target has been picked yet.
        int mouseState = this.mouseState;
        boolean handled;
        if (mouseState >= 0) {
            switch (mouseState) {
                case 1:
                    handled = (this.columnHeader2 == null) ? false : this.columnHeader2.onTouch(event, touchX, touchY);
                    break;
                case 2:
                    handled = (this.rowHeader == null) ? false : this.rowHeader.onTouch(event, touchX, touchY);
                    break;
                case 3:
                    handled = (this.columnHeader == null) ? false : this.columnHeader.onTouchEvent(event, touchX, touchY);
                    break;
                case 4:
                    handled = (this.selectionModel != null)
                            ? this.selectionModel.onTouchEvent(event, touchX, touchY) : false;
                    break;
                case 8:
                    if (this.rangeSelector != null) {
                        handled = this.rangeSelector.onTouchEvent(event, touchX, touchY);
                        if ((action == MotionEvent.ACTION_UP) && (ChartCommage.getActiveVChart() != null)
                                && (this.rangeSelector.isChartMode())
                                && (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect())) {
                            this.touchUpX = touchX;
                            this.touchUpY = touchY;
                            // Pointer moved less than a header's size since the press: select the cell under it
                            if ((Math.abs(touchX - this.touchDownX) <= getRowHeaderWidth())
                                    && (Math.abs(this.touchUpY - this.touchDownY) <= getColumnHeaderHeight())) {
                                resetTouchSelection();
                                this.mouseState = -1;
                                int row = rowAt(0, (int) event.getY(), true);
                                int col = getColumnAt(0, (int) event.getX(), true);
                                BasicRange range = this.selectionModel.expandToMerged(row, col, row, col);
                                this.selectionModel.selectRange(range, 0);
                                setGainFocus(true);
                            }
                        }
                    } else {
                        handled = false;
                    }
                    break;
                case 9:
                    handled = (this.rangeSelector == null) ? false : this.rangeSelector.onTouchEvent(event, touchX, touchY);
                    break;
                default:
                    handled = false;
                    break;
            }
        } else if ((this.columnHeader2 != null) && (this.columnHeader2.isInCorner(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 1;
            }
            handled = this.columnHeader2.onTouch(event, touchX, touchY);
        } else if ((this.rowHeader != null)
                && (this.rowHeader.isInRowHeader(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 2;
            }
            handled = this.rowHeader.onTouch(event, touchX, touchY);
        } else if ((this.columnHeader != null)
                && (this.columnHeader.containsPoint(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 3;
            }
            handled = this.columnHeader.onTouchEvent(event, touchX, touchY);
        } else if (CopyHelper2.getCopyMode() == 0) {
            if ((this.rangeSelector != null)
                    && this.allowEdit
                    && (this.rangeSelector.hitTestCorner(touchX, touchY) != -1)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 9;
                }
                handled = this.rangeSelector.onTouchEvent(event, touchX, touchY);
            } else if ((this.rangeSelector != null)
                    && (this.rangeSelector.selectAtPoint(touchX, touchY))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.touchDownX = touchX;
                    this.touchDownY = touchY;
                    this.mouseState = 8;
                }
                handled = this.rangeSelector.onTouchEvent(event, touchX, touchY);
            } else if ((this.filterPanel != null) && ((cell = this.filterPanel.findCellAt(touchX, touchY)) != null)) {
                // On a press the filter button takes the event and returns false at once, so the
                // cell-selection fallback below never sees that press.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 10;
                    cell.handleTouchWithList(event, touchX, touchY, null, null);
                    return false;
                }
                handled = false;
            } else if ((this.selectionModel != null)
                    && (this.selectionModel.hitTestHandle(touchX, touchY))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 4;
                }
                handled = this.selectionModel.onTouchEvent(event, touchX, touchY);
            } else if ((this.listView != null) && (this.listView.hitTest(this.currentSheet, touchX, touchY))) {
                this.mouseState = 14;
                handled = this.listView.onTouch(event, touchX, touchY);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        // Unhandled mouse input falls back to the cell selection
        if ((!handled) && (3 == this.touchToolType) && (!getSsMainControl().isFormulaSelect())) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.isActive = false;
                BasicRange[] ranges = getSelectBorder().getSelectedRanges();
                if (this.selectionModel != null)
                    this.selectionModel.setRanges(ranges);
                this.eventProcessor.handleTouchDown(event);
                if (this.selectionModel != null)
                    this.selectionModel.handleType = 6;
            }
            if (this.selectionModel != null) {
                boolean selectionHandled = this.selectionModel.onTouchEvent(event, touchX, touchY);
                // A move marks the gesture as active. The selection's result is returned only for
                // a move, or for an up after a move; any other action keeps the earlier handled
                // value.
                if (action == MotionEvent.ACTION_MOVE) {
                    this.isActive = true;
                } else if ((action != MotionEvent.ACTION_UP) || (!this.isActive)) {
                    return handled;
                }
                handled = selectionHandled;
            }
        }
        return handled;
    }

    private void renderInBackground(final boolean onUiThread) {
        // The static border state is set up before the cells are drawn and reset afterwards, with
        // the preparing-cache flag on only in between, all inside one locked run.
        runLocked(new Runnable() {
            @Override
            public void run() {
                CellBorderRenderer.initStatics();

                SheetView.setPreparingCache(true);
                SheetView.this.renderCells(onUiThread);

                SheetView.setPreparingCache(false);
                CellBorderRenderer.resetStatics();
            }
        });
    }

    // Appends an ASCII apostrophe after every ASCII or full-width apostrophe.
    private static String escapeQuotes(String formula) {
        // A null argument throws a NullPointerException when length() is called.
        StringBuffer buffer = new StringBuffer();
        int length = formula.length();
        int state = 0;
        while (state < length) {
            // 39 and 65287 are the code points of the two apostrophes; each search starts at the
            // current position, so text already copied is never searched again.
            int tempIndex = formula.indexOf(39, state);
            int newTempIndex = formula.indexOf(65287, state);
            // Keeps whichever apostrophe comes first; when only the full-width one is present it
            // is used. For example, "it's" becomes "it''s".
            if (((tempIndex >= newTempIndex) || (tempIndex == -1)) && (newTempIndex != -1)) {
                tempIndex = newTempIndex;
            }
            if (tempIndex == -1) {
                break;
            }
            buffer.append(formula.substring(state, tempIndex + 1));
            buffer.append('\'');
            state = tempIndex + 1;
        }
        // Copies the text after the last apostrophe; with no apostrophe the whole string is copied
        // unchanged, and an empty string gives an empty result. A null formula throws at length().
        if ((state != -1) && (state < length)) {
            buffer.append(formula.substring(state, length));
        }
        return buffer.toString();
    }

    private int getVisibleWidth(int paneIndex) {
        int w = 0;
        switch (paneIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Only pane indices 0 to 3 give a width; any other index gives 0.
                if (this.workBook.getVerticalBarFlag(this.activeViewId)) {
                    w = getWidth() - SheetLayout.sheetBarHeight;
                } else {
                    w = getWidth();
                }
                break;
        }
        return w;
    }

    private void refreshSelection() {
        // While a formula reference is being picked, only the formula border is redrawn and the
        // current selection is left untouched.
        if (getSsMainControl().isFormulaSelect()) {
            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
            return;
        }
        // The old ranges are cleared first so ranges that are no longer selected do not stay
        // highlighted.
        this.rangeSelector.clearAll();
        checkCellError(this.selectionModel.getActiveRow(), this.selectionModel.getActiveColumn());
        BasicRange[] rngs = this.sheetViewModel.getSelectionRanges();
        if (rngs != null && rngs.length > 0) {
            for (int i = 0; i < rngs.length; ++i) {
                this.rangeSelector.selectRange(rngs[i].getStartRow(), rngs[i].getStartColumn(), rngs[i].getEndRow(), rngs[i].getEndColumn(), false);
            }
        }
        if (!getSsMainControl().isFormulaSelect()) {
            this.rangeSelector.setCellRanges(this.sheetViewModel.getSecondaryRanges());
        }
    }

    private int getVisibleHeight(int paneIndex) {
        int height = 0;
        switch (paneIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The header size is taken off unless both the horizontal bar and the sheet tab
                // are off; indices outside 0 to 3 give 0.
                if ((!this.workBook.getHorizontalBarFlag(this.activeViewId)) && (!this.workBook.getSheetTabFlag(this.activeViewId))) {
                    height = getHeight();
                } else {
                    height = getHeight() - SheetLayout.headerSize;
                }
                break;
        }
        return height;
    }

    public static Float getBorderScale() {
        return borderScale;
    }

    private int[] getCellOffset() {
        int xOffset = getOffsetX();
        int yOffset = getOffsetY();

        int[] result = new int[2];
        SheetViewModel viewModel = getSheetViewModel();
        if (viewModel != null) {
            int power = viewModel.getSplitFreezeType();

            // Type 12 combines the bits of 8 and 4. Pane 0 zeroes both offsets, pane 1 zeroes y,
            // pane 2 zeroes x and pane 3 keeps both.
            if (power == 12) {
                int pane = viewModel.getActivePane();
                if (pane == 0) {
                    xOffset = 0;
                    yOffset = 0;
                } else if (pane == 1) {
                    yOffset = 0;
                } else if (pane == 2) {
                    xOffset = 0;
                }
            } else if (power == 8) {
                if (viewModel.getActivePane() == 0) {
                    xOffset = 0;
                }
            } else if (power == 4) {
                if (viewModel.getActivePane() == 0) {
                    yOffset = 0;
                }
            }
        }

        result[0] = xOffset;
        result[1] = yOffset;
        return result;
    }

    private void updateStatusBar(boolean isScroll) {
        int row = selectionModel.getActiveRow();
        int col = selectionModel.getActiveColumn();
        // Format painter mode 2 skips every branch and always shows the last message.
        if (UndoHelper.getFormatPainterMode() != 2) {
            if (this.dashSheetID == -1) {
                // A comment in the active cell takes precedence over the other messages when
                // dashSheetID is -1.
                if (this.currentSheet.getComment(row, col) != null) {
                    getSsMainControl().setStatusBarComment(row, col);
                    return;
                }
                // While editing, in painter mode 1, or on a sheet with an auto filter outside a
                // scroll, the status text is left as it is.
                if (isEditing() || (UndoHelper.getFormatPainterMode() == 1)
                        || (SheetUtils.hasAutoFilter(this.currentSheet.getBook(), this.currentSheet) && (!isScroll))) {
                    return;
                }
                getSsMainControl().setStatus(this.currentSheet, "\u5c31\u7eea");
                return;
            }
            if (UndoHelper.getFormatPainterMode() == 0) {
                getSsMainControl().setStatus(this.currentSheet, "\u9009\u5b9a\u76ee\u6807\u533a\u57df\uff0c\u7136\u540e\u6309 Enter \u6216\u9009\u62e9\u201c\u7c98\u8d34\u201d\u547d\u4ee4");
                return;
            }
        }
        getSsMainControl().setStatus(this.currentSheet, "\u4f7f\u7528\u9f20\u6807\u5bf9\u5bf9\u8c61\u5e94\u7528\u590d\u5236\u683c\u5f0f");
    }

    private CellEditorHost getObjectHandler(Object obj) {
        Class<?> handlerClass;
        // A null object or any non-Picture object gets the in-cell editor service.
        if ((obj != null) && (obj instanceof Picture)) {
            handlerClass = Picture.class;
        } else {
            handlerClass = InCellEditor.class;
        }
        CellEditorHost service = SheetLayoutUtil.getService2(this, handlerClass, this.currentSheet);
        return service;
    }

    private void releaseEditor() {
        if (this.filterPanel != null) {
            // The bounds are read before the panel is dropped so that the area it covered can
            // still be repainted.
            Rectangle rect = this.filterPanel.getBounds(false);
            this.filterPanel.setEnabled2(false);
            this.filterPanel = null;
            invalidateRect(getActiveRegionViewID(), rect.x, rect.y, rect.width, rect.height, (byte) 1);
        }
    }

    private class ActionHandler extends Handler {
        ActionHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must be an Integer; any other type throws ClassCastException and
                    // null throws when unboxed.
                    SheetView.this.scrollToCell((Integer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case 2:
                    SheetView.this.scrollToCell2((Integer) msg.obj, msg.arg1, msg.arg2);
                    break;
                default:
                    // Only the codes 1 and 2 are accepted; anything else fails loudly rather than
                    // being ignored.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    class LayoutCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 12345) {
                // The pending deltas are turned into scrollable amounts, applied and zeroed under
                // the lock, so a later message cannot apply them again.
                synchronized (SheetView.this) {
                    SheetView.this.isDataLoaded = true;
                    SheetView.this.computedDx = SheetView.this.eventProcessor.getScrollableDeltaX(SheetView.this.pendingDx);
                    SheetView.this.computedDy = SheetView.this.eventProcessor.getScrollableDeltaY(SheetView.this.pendingColOffset);
                    SheetView.this.eventProcessor.scrollBy(SheetView.this.computedDx, SheetView.this.computedDy);
                    SheetView.this.pendingDx = 0;
                    SheetView.this.pendingColOffset = 0;
                }
                // A missing obj counts as false.
                boolean isFast = (msg.obj != null) ? ((Boolean) msg.obj).booleanValue() : false;
                // Rendering runs outside the view's lock.
                SheetView.this.renderInBackground(isFast);
                // The computed deltas are kept only until rendering ends, then cleared before the
                // state is saved.
                synchronized (SheetView.this) {
                    SheetView.this.computedDx = 0;
                    SheetView.this.computedDy = 0;
                    SheetView.this.saveState();
                }
                SheetView.this.isDataLoaded = true;
                SheetView.this.postInvalidate();
                return true;
            }
            // Other message codes are left to the next handler.
            return false;
        }
    }
}
