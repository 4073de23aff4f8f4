package emo.ss.ctrl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import emo.commonkit.Units;
import app.autosave.RealTimeSaver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.sheet.keys.InCellEditor;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import rowheader.RowHeaderController;
import app.ui.labels2.MenuLabels;
import emo.chart.model.ApplicationChart;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.graphics.GraphicsEditView;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.ss.beans.select.CellSelection;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.kit.SsMainControl;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.event.SelectionChangeListener;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.system.link.ClipboardHelper;
import emo.wp.control.KeyModifiers;

import com.android.java.awt.Rectangle;
import com.report.ReportHelper;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;
import com.syrotro.ui.popwindow.ss.SSCommentEditDialog;
import com.syrotro.ui.popwindow.ss.SSCommentPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SheetTouchController extends GestureDetector.SimpleOnGestureListener implements View.OnClickListener, AttributedObject, CopyPasteDialogVivo.OnItemClicksListener, CopyPasteDialogVivo.OnItemClicksListener2 {
    /**
     * Message codes handled by MessageHandler. handleTouchAction posts CHECK_TAP and
     * CHECK_LONG_PRESS on a down event; onSingleTapUp posts SHOW_PASTE_DIALOG 200 ms after a tap
     * on a cell that is already selected.
     */
    private static final int CHECK_TAP = 1;
    private static final int CHECK_LONG_PRESS = 2;
    private static final int SHOW_PASTE_DIALOG = 100;
    /**
     * Platform timeouts read once in the static block; handleTouchAction adds tapTimeout and
     * longPressTimeout to the event's down time to get the moment CHECK_LONG_PRESS fires.
     */
    private static final int longPressTimeout;
    private static final int tapTimeout;
    /**
     * The view this controller drives; dispose sets it to null, so no other method may run after
     * dispose.
     */
    private SheetView sheetView;
    /**
     * Selection model of the view, taken once at construction; the tap handlers select through it
     * and read its ranges to decide between selecting and showing the menu.
     */
    private CellSelection selectBorder;
    private MessageHandler messageHandler;
    /**
     * Shared with the view through setTableScroller, so a fling started in onFling is animated by
     * the view; onDown and stopFling force it to finish.
     */
    private Scroller scroller;
    private RowHeaderController rowHeader;
    private ColumnHeaderController columnHeader;
    /**
     * Phone-only comment popup; it is non-null while shown, and showComment with flag true closes
     * it instead of showing another one.
     */
    private SSCommentPopupWindow commentPopup = null;
    private SSCommentEditDialog commentEditDialog = null;
    /**
     * Buttons that onClick compares with the clicked view by identity, one action per button.
     */
    private View cutButton;
    private View copyButton;
    private View pasteButton;
    private View clearButton;
    private View editButton;
    private View fillButton;
    private View openLinkButton;
    private View editLinkButton;
    private View deleteLinkButton;
    private View mergeButton;
    private View commentButton;
    private View formatPainterButton;
    private View copyFormatButton;
    /**
     * While this dialog is showing, finishTouchSelection returns before changing the selection.
     */
    private CopyPasteDialog copyPasteDialog;
    /**
     * Floating menu instance, created by showHyperlinkDialog or showCellEditDialog and positioned
     * by showPasteDialogAtSelection; it must be assigned before that positioning call reads it.
     */
    private CopyPasteDialogVivo vivoDialog;
    /**
     * Number of pointers seen on the latest event; any value above 1 makes onScroll,
     * applyTouchSelection and the down handling return early, treating the gesture as multi-touch.
     */
    private int pointerCount;
    /**
     * Copy of selRow/selColumn taken before they are overwritten, so the previous cell can be
     * restored when the edit in progress cannot be committed.
     */
    private int prevRow;
    private int prevColumn;
    /**
     * The selected range that contains the tapped cell, kept only when that range has fewer than
     * 65536 rows and 16384 columns; it stays null otherwise. handleLongPress later opens the cell
     * menu only if the pressed cell lies inside it.
     */
    private BasicRange hitRange;
    /**
     * Cell under the latest touch, looked up in the active region. A lookup of -1 is clamped to 0,
     * while -2 or an index above 16383 columns or 65535 rows makes the handlers stop.
     */
    private int selRow;
    private int selColumn;
    /**
     * Bounds of the first selected range, refreshed on every event in handleTouchAction and read
     * by the header hit tests and the two full-selection checks.
     */
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    /**
     * Cell under the current pointer in handleTouchAction; on lift it is compared with the editing
     * cell to decide whether the selection is finished.
     */
    private int anchorRow;
    private int anchorColumn;
    /**
     * Set from each key event in handleEditingKey and read by the tap and double-tap handlers, so
     * they reflect the last key event rather than the state at tap time.
     */
    private boolean ctrlDown;
    private boolean shiftDown;
    /**
     * Position of the pointer at ACTION_DOWN; later events use it for the 5-pixel long-press slop
     * and finishTouchSelection uses it to check that down and lift hit the same cell.
     */
    private float downX;
    private float downY;
    /**
     * Header drag state chosen on ACTION_DOWN: 3 to 5 for the row header, 6 to 8 for the column
     * header. A down outside both headers leaves the previous value in place.
     */
    private int dragMode;
    /**
     * Value returned by application query 723 at the last onDown or onScroll; onScroll subtracts
     * its change from distanceY before scrolling.
     */
    private float lastScrollValue;
    /**
     * Set by a shift or ctrl tap in handleTapOnSelection; finishTouchSelection refreshes the
     * selection border once and clears it.
     */
    private boolean needsSelectionRefresh;
    /**
     * Pane of the split or frozen view under the touch, from SheetLayoutUtil.getRegionAt. Row and
     * column lookups use it, and the scroll code passes it through unfreezeIndex before asking for
     * the region's first row or column.
     */
    private int activeRegionId;

    static {
        ViewConfiguration.getDoubleTapTimeout();
        // The timeouts are device constants, so reading them once per class is enough.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * Upper bound in pixels per second passed to computeCurrentVelocity in onScroll.
     */
    protected int maxFlingVelocity;
    /**
     * Filled by addVelocitySample and emptied by clearVelocity; onScroll reads its velocities only
     * to decide whether horizontal scrolling is suppressed.
     */
    protected VelocityTracker velocityTracker;

    /**
     * Takes the selection model and both headers from the view and builds one decelerating
     * Scroller that the view and this controller share for flings.
     */
    public SheetTouchController(SheetView sheetView) {
        this.sheetView = sheetView;
        this.selectBorder = sheetView.getSelectBorder();
        messageHandler = new MessageHandler();
        rowHeader = sheetView.getRowHeader();
        columnHeader = sheetView.getColumnHeader();
        if (scroller == null) {
            scroller = new Scroller(sheetView.getContext(), new DecelerateInterpolator());
            sheetView.setTableScroller(scroller);
        }
        velocityTracker = VelocityTracker.obtain();
        maxFlingVelocity = (ViewConfiguration.get(sheetView.getContext())).getScaledMaximumFlingVelocity();
    }

    /**
     * With a text object in a shape being edited, the painter mode goes to that text's action
     * manager; otherwise the mode is stored in the undo helper and the active mediator and the
     * current selection's format is captured from the worksheet.
     */
    public static void applyFormatPainter(SheetView sheetView, int mode) {
        Worksheet worksheet = sheetView.getActiveSheet();
        GraphicsMediator graphicsMediator = MainApp.getInstance().getActiveMediator();
        if (graphicsMediator.getView().isEditing()) {
            ShapeEditor anyEditor = graphicsMediator.getView().getEditObject().getDataByPointer();
            if (anyEditor instanceof TextObjectEditor) {
                SimpleTextView unitItem = ((TextObjectEditor) anyEditor).getEWord();
                unitItem.getActionManager().barFormatBrush(unitItem, mode);
            }
        } else {
            UndoHelper.setFormatPainterMode2((byte) mode);
            MainApp.getInstance().getActiveMediator().setFormatPainterMode(mode);
            // Mode 0 switches the painter off, so the stored painter format is cleared and the
            // method returns before the worksheet is needed.
            if (mode == 0) {
                CopyHelper2.clearFormatPainter();
                return;
            }
            if (worksheet == null) {
                return;
            }
            Vector<BasicRange> selectVector = worksheet.getSelectVector();
            // Captures the format of every selected range; the last argument is 0 here, while the
            // copy buttons pass 1.
            CopyHelper2.copy(sheetView.getModel(), worksheet, selectVector, 0);
        }
    }

    /**
     * Runs when CHECK_TAP fires, 10 ms after the down event. It re-resolves the touched cell and,
     * when selection is not allowed, either commits the sheet tab bar edit and activates the
     * region or rolls back to the previous cell.
     */
    private void applyTouchSelection(MotionEvent motionEvent, int x, int y) {
        this.pointerCount = motionEvent.getPointerCount();
        // A second finger means a pinch or two-finger gesture, so no cell is picked.
        if (this.pointerCount > 1) {
            return;
        }
        // Outside the edit view only the touched region is activated; no cell lookup happens.
        if (!MainApp.getInstance().isEditView()) {
            sheetView.setActiveRegionViewID(activeRegionId);
            return;
        }

        Worksheet worksheet = sheetView.getActiveSheet();
        // The region computed here at the exact touch point is used only for protected sheets,
        // whereas the first lookup uses the region recorded on the down event.
        int regionId = SheetLayoutUtil.getRegionAt(sheetView, false, x, y);
        prevColumn = selColumn;
        prevRow = selRow;
        selColumn = sheetView.getColumnAt(activeRegionId, x, true);
        selRow = sheetView.getRowAt(activeRegionId, y, true);
        // On a protected sheet whose protect option has bit 1 clear, a tap on a locked cell is
        // ignored and selRow/selColumn keep the values just looked up.
        if (worksheet.isProtected() && (worksheet.getProtectOption() & 1) == 0) {
            selColumn = sheetView.getColumnAt(regionId, x, true);
            selRow = sheetView.getRowAt(regionId, y, true);
            if (worksheet.getViewAttribute(selRow, selColumn).isLocked) {
                return;
            }
        }
        // A touch anywhere inside a merged block is redirected to its top-left cell, e.g. a tap on
        // C4 inside B3:D5 becomes B3.
        BasicRange merged = SheetLayoutUtil.findMergedRange(worksheet, selRow, selColumn);
        if (null != merged) {
            selRow = merged.getStartRow();
            selColumn = merged.getStartColumn();
        }
        // A lookup of -1 is clamped to the first row or column, while -2 or an index past 16383
        // columns or 65535 rows ends the method before any state beyond selRow/selColumn changes.
        if (selColumn == -1) {
            selColumn = 0;
        }
        if (selRow == -1) {
            selRow = 0;
        }
        if (selColumn == -2) {
            return;
        }
        if (selColumn > 16383) {
            return;
        }
        if (selRow == -2) {
            return;
        }
        if (selRow > 65535) {
            return;
        }
        if (sheetView.getMediatorComponent().isPictureClip()) {
            sheetView.getMediatorComponent().setPictureClip(false);
        }

        // When selection is not allowed, the tab bar edit must commit first; if it refuses, the
        // cell chosen above is discarded and hitRange cleared.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (sheetView.getSheetTabBar().commitEdit()) {
                sheetView.setActiveRegionViewID(activeRegionId);
            } else {
                selColumn = prevColumn;
                selRow = prevRow;
                hitRange = null;
            }
        }
    }

    /**
     * Called on ACTION_UP when the lift cell differs from the cell being edited. It cancels the
     * pending tap, then either reselects after a pending layout or, when selection is allowed,
     * applies the selection if down and lift hit the same cell, and finally refreshes the border
     * and redraws unless the sheet is a chart sheet or is being edited.
     */
    private void finishTouchSelection(MotionEvent motionEvent, int x, int y) {
        cancelPendingMessages(CHECK_TAP);
        pointerCount -= motionEvent.getPointerCount();
        // Returns when the app type is nonzero outside the edit view or while the copy-paste
        // dialog is open, leaving selection and view untouched.
        if (MainApp.getInstance().getAppType() != 0 && !MainApp.getInstance().isEditView()) {
            return;
        }
        if (copyPasteDialog != null && copyPasteDialog.isShowing()) {
            return;
        }

        // With layout pending, the active sheet is switched to again by its ID and a single-cell
        // range at selRow/selColumn is selected and passed to application action 695 before focus
        // returns to the view.
        if (sheetView.isLayoutPending()) {
            sheetView.switchToSheet(sheetView.getActiveSheet().getID());
            BasicRange range = new BasicRange(selRow, selColumn, selRow, selColumn);
            sheetView.setSelectedRange(range, false);
            YozoApplication.getInstance().performActionFromApplication(695, range);
            sheetView.requestFocus();
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            int actionIndex = motionEvent.getActionIndex();
            int upX = (int) motionEvent.getX(actionIndex);
            int upY = (int) motionEvent.getY(actionIndex);
            if (sheetView.getColumnAt(activeRegionId, upX, true) == sheetView.getColumnAt(activeRegionId, (int) downX, true)) {
                if (sheetView.getRowAt(activeRegionId, upY, true) == sheetView.getRowAt(activeRegionId, (int) downY, true)) {
                    RealTimeSaver saver = sheetView.getModel().getMainSave();
                    // The saver leaves quiet mode around setSelectRange; afterwards quiet mode is
                    // set to whatever needsRepair reported before the call.
                    boolean realTimeSaver = saver.needsRepair();
                    saver.setQuietMode(false);
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                        MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor().getCellEditor().initActiveCompoundEdit();
                    }
                    ((SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl()).setSelectRange(sheetView, motionEvent, SheetLayoutUtil.getRegionAt(sheetView, false, (int) motionEvent.getX(), (int) motionEvent.getY()), selRow, selColumn);
                    saver.setQuietMode(realTimeSaver);
                    MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(0);
                    sheetView.requestFocus();
                }
            }
            // Runs whether or not the same-cell test passed, so the in-cell editor's undo update
            // fires on every lift while selection is allowed.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor().getCellEditor().fireUndoableEditUpdate(MenuLabels.typing2);
            }
        }

        // Chart sheets and a sheet being edited keep their current drawing; the selection refresh
        // and repaint below are skipped.
        if (sheetView.getActiveSheet().getSheetChartFlag()) {
            return;
        }
        if (sheetView.isEditing()) {
            return;
        }
        // Clears the layout refresh flag that makes handleEditingKey ignore keys, then redraws the
        // pending selection border once.
        SheetLayoutUtil.refreshNeeded = false;
        if (needsSelectionRefresh) {
            selectBorder.refreshSelection();
            needsSelectionRefresh = false;
        }

        // Refreshes the view directly unless a repaint is already pending, in which case only an
        // invalidate is posted.
        if (!sheetView.isRepaintPending()) {
            sheetView.refreshView();
        } else {
            sheetView.postInvalidate();
        }

        sheetView.setGainFocus(true);
        sheetView.setStatusFlags(-65);
        sheetView.setStatusFlags(-129);
    }

    /**
     * Adjusts a region index for the split or freeze type: when bit 8 is set and
     * FreezePaneView.isEven accepts the index it is shifted by offsetByOne, and then, when bit 4
     * is set and atMostOne accepts the result, it is shifted by offsetByTwo. Both steps can apply
     * in turn.
     */
    private int unfreezeIndex(int index) {
        int freezeType = this.sheetView.getSplitFreezeType();
        if ((freezeType & 8) != 0 && FreezePaneView.isEven(index)) {
            index = FreezePaneView.offsetByOne(index);
        }
        if ((freezeType & 4) != 0 && FreezePaneView.atMostOne(index)) {
            index = FreezePaneView.offsetByTwo(index);
        }
        return index;
    }

    /**
     * Runs when CHECK_LONG_PRESS fires, tapTimeout plus longPressTimeout after the down event,
     * unless movement or lift removed it. The return value is not read by MessageHandler.
     */
    private boolean handleLongPress(MotionEvent motionEvent, int x, int y) {
        if (selectBorder != null) {
            // With bit 0 of the select flags clear the press does nothing.
            if ((selectBorder.getSelectFlags() & 1) == 0) {
                return true;
            }
        }
        // The menu opens only when the pressed cell lies inside hitRange, the range found by an
        // earlier tap; a press outside it or with hitRange null is ignored.
        if (hitRange != null && hitRange.contains(selRow, selColumn)) {
            showCellEditDialog(x, selRow, selColumn, hitRange);
        }
        return true;
    }

    /**
     * Handles a mouse click on the desktop. Shift alone extends through selectCell2 and ctrl alone
     * adds through selectCell, both deferring the border refresh to finishTouchSelection; mode is
     * 0 for a click outside the selection and 1 for one inside it.
     */
    private void handleTapOnSelection(BasicRange[] ranges, int x, int mode) {
        if (shiftDown && !ctrlDown) {
            sheetView.setGainFocus(false);
            needsSelectionRefresh = true;
            selectBorder.selectCell2(selRow, selColumn, 0);
        } else if (ctrlDown && !shiftDown) {
            sheetView.setGainFocus(false);
            needsSelectionRefresh = true;
            selectBorder.selectCell(selRow, selColumn, 0);
        } else {
            // Ctrl with shift, or a click outside the selection, makes a plain single-cell
            // selection; a click inside a selection goes on to selectCellOrRange.
            if ((ctrlDown && shiftDown) || mode == 0) {
                activateSelectedCell();
                return;
            }
            selectCellOrRange(ranges, x);
        }
    }

    /**
     * Selects the tapped cell widened to any merged block it belongs to, taking focus away from
     * the view first.
     */
    private void activateSelectedCell() {
        CellSelection cellSelection = selectBorder;
        int row = selRow;
        int column = selColumn;
        BasicRange range = cellSelection.expandToMerged(row, column, row, column);
        sheetView.setGainFocus(false);
        selectBorder.selectRange(range, 0);
        // On phones with the soft keyboard up, restarting input makes the input method reconnect
        // for the newly selected cell.
        if (SystemConfig.PHONE) {
            if (MainApp.getInstance().isShowSoftInput()) {
                InputMethodManager inputMethodManager = (InputMethodManager) sheetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.restartInput(sheetView);
            }
        }
    }

    /**
     * A tap inside the selection opens the cell menu when the first selected range is a single
     * cell or the view's touch mode is 2; otherwise the tapped cell, widened to its merged block,
     * becomes the new selection.
     */
    private void selectCellOrRange(BasicRange[] ranges, int x) {
        CellSelection cellSelection = selectBorder;
        int row = selRow;
        int column = selColumn;
        BasicRange range = cellSelection.expandToMerged(row, column, row, column);
        int touchType = sheetView.getTouchMode();
        if ((ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) || touchType == 2) {
            showCellEditDialog(x, selRow, selColumn, range);
        } else {
            sheetView.setGainFocus(false);
            selectBorder.selectRange(range, 0);
        }
    }

    /**
     * Converts pixel deltas into whole column and row steps, with the remainder stored as the
     * view's pixel offsets, and then scrolls the active region by those steps.
     */
    private void scrollByPixels(int dx, int dy) {
        int columns = scrollColumnsByPixels(dx);
        int rows = scrollRowsByPixels(dy);
        cancelPendingMessages(CHECK_TAP);
        // Both conversions have already run and updated the offsets; the region only moves when at
        // least one delta is nonzero.
        if (!(dy == 0 && dx == 0)) {
            int region = unfreezeIndex(activeRegionId);
            scrollToCell(region, columns, rows);
        }
    }

    /**
     * Walks column widths from the region's first column to turn the current offset plus dx into a
     * column step and a new offset inside the landing column, which is written to the view.
     */
    private int scrollColumnsByPixels(int dx) {
        if (dx == 0) {
            return 0;
        }
        int firstColumn = sheetView.getRegionStartColumn(unfreezeIndex(activeRegionId));
        int offset = sheetView.getOffsetX() + dx;
        int column;
        // Forward walk, e.g. first column 5, offsetX 10, dx 150 and widths of 64: offset 160 drops
        // to 96, 32, then -32 at column 7, so offsetX becomes 64-32 = 32 and the step is 2. The
        // walk stops at column 16383.
        if (dx > 0) {
            column = firstColumn;
            do {
                int columnWidth = sheetView.getColumnWidth(column);
                offset -= columnWidth;
                if (offset < 0) {
                    sheetView.setOffsetX(columnWidth + offset);
                    return column - firstColumn;
                }
            } while (++column < 16383);
            sheetView.setOffsetX(16383);
        } else {
            column = firstColumn;
            while (true) {
                if (offset >= 0) {
                    sheetView.setOffsetX(offset);
                    break;
                }
                if (--column < 0) {
                    sheetView.setOffsetX(0);
                    break;
                }
                offset += sheetView.getColumnWidth(column);
            }
        }
        return column - firstColumn;
    }

    /**
     * Row counterpart of scrollColumnsByPixels, walking row heights from the region's first row
     * and writing the leftover offset with setOffsetY.
     */
    private int scrollRowsByPixels(int dy) {
        int newOffset = 0;
        if (dy == 0) {
            return 0;
        }
        int firstRow = sheetView.getRegionStartRow(unfreezeIndex(activeRegionId));
        int offset = sheetView.getOffsetY() + dy;
        int row;
        // Forward walk as for columns, e.g. first row 10, offsetY 5, dy 50 and heights of 20: 55
        // drops to 35, 15, then -5 at row 12, so offsetY becomes 15 and the step is 2. The walk
        // stops at row 65535.
        if (dy > 0) {
            row = firstRow;
            do {
                int rowHeight = sheetView.getRowHeight(row);
                offset -= rowHeight;
                if (offset < 0) {
                    sheetView.setOffsetY(rowHeight + offset);
                    return row - firstRow;
                }
                row++;
                newOffset = 65535;
            } while (row < 65535);
        } else {
            row = firstRow;
            while (true) {
                if (offset >= 0) {
                    sheetView.setOffsetY(offset);
                    return row - firstRow;
                }
                if (--row < 0) {
                    break;
                }
                offset += sheetView.getRowHeight(row);
            }
        }
        // Reached only when a walk runs out of rows, with 65535 when moving forward and 0 when
        // moving backward.
        sheetView.setOffsetY(newOffset);
        return row - firstRow;
    }

    /**
     * Target cell is the region's first row and column plus the step counts, moved past hidden
     * rows and columns in the direction of travel, e.g. first row 10, step 3 and rows 13 and 14
     * hidden gives row 15.
     */
    private void scrollToCell(int region, int columnDelta, int rowDelta) {
        int firstRow = sheetView.getRegionStartRow(region);
        int firstColumn = sheetView.getRegionStartColumn(region);
        // Skip hidden rows and columns in the scroll direction
        int row = firstRow + rowDelta;
        // Searches stop at 0 and at 65535 rows or 16383 columns, so a hidden cell at the edge can
        // still be the target.
        if (rowDelta < 0) {
            while (sheetView.getActiveSheet().isRowHide(row) && row > 0) {
                row--;
            }
        } else if (rowDelta > 0) {
            while (sheetView.getActiveSheet().isRowHide(row) && row < 65535) {
                row++;
            }
        }
        int column = firstColumn + columnDelta;
        if (columnDelta < 0) {
            while (sheetView.getActiveSheet().isColumnHide(column) && column > 0) {
                column--;
            }
        } else if (columnDelta > 0) {
            while (sheetView.getActiveSheet().isColumnHide(column) && column < 16383) {
                column++;
            }
        }
        // Regions 2 and 3 never scroll above splitY, and regions 1 and 3 never scroll left of
        // splitX; other regions take the target as computed.
        int targetRow = region == 2 || region == 3 ? Math.max(row, sheetView.getSheetViewModel().getSplitY()) : row;
        int targetColumn = region == 1 || region == 3 ? Math.max(column, sheetView.getSheetViewModel().getSplitX()) : column;
        sheetView.scrollToCell(region, targetRow, targetColumn);
    }

    /**
     * True when the cached first range covers every row index from 0 to 65535 and spans more than
     * one column.
     */
    private boolean isFullRowsSelected() {
        return startRow == 0 && endRow == 65535 && startColumn != endColumn;
    }

    /**
     * True when the cached first range covers every column index from 0 to 16383 and spans more
     * than one row.
     */
    private boolean isFullColumnsSelected() {
        return startColumn == 0 && endColumn == 16383 && startRow != endRow;
    }

    /**
     * Passes the link to application action 697; the edit-link buttons call this once the link
     * passes their address check.
     */
    private void openHyperlink(HyperLink link) {
        YozoApplication.getInstance().performActionFromApplication(697, link);
    }

    /**
     * 显示在选区的复制粘贴菜单
     */
    private void showPasteDialogAtSelection() {
        // Uses the first selected range only; screen rectangle is the range's sheet position minus
        // the view's scroll offsets plus the view's global origin, e.g. a column offset of 320,
        // offsetX 20 and global left 0 give left 300, with width and height from the range's
        // summed column widths and scaled row heights.
        BasicRange cellSrcRange = selectBorder.getSelectedRanges()[0];
        // 获取复制粘贴菜单要显示在全局中的位置
        Rect dialogPosition = sheetView.getGlobleRect();
        Rect selectedRange = new Rect();
        selectedRange.left = (sheetView.getColumnOffset(cellSrcRange.getStartColumn()) - sheetView.getOffsetX() + dialogPosition.left);
        selectedRange.top = (sheetView.getRowOffset(cellSrcRange.getStartRow()) - sheetView.getOffsetY() + dialogPosition.top);
        selectedRange.right = (sheetView.getColumnsWidthSum(cellSrcRange.getStartColumn(), cellSrcRange.getEndColumn()) + selectedRange.left);
        selectedRange.bottom = (sheetView.getScaledRowHeight(cellSrcRange.getStartRow(), cellSrcRange.getEndRow()) + selectedRange.top);
        vivoDialog.showbyRect(sheetView, dialogPosition, selectedRange, sheetView.getZoom(), true);
    }

    public void stopFling() {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
    }

    /**
     * Clamps a horizontal pixel delta to the distance the active region can actually move.
     * Forward, it adds the widths of following columns, up to index 16382, until the delta fits,
     * otherwise returning the total found; backward, it adds the widths of earlier columns down to
     * splitX.
     */
    public int getScrollableDeltaX(int delta) {
        int column = sheetView.getRegionStartColumn(unfreezeIndex(activeRegionId));
        int offsetX = sheetView.getOffsetX();
        int splitX = sheetView.getSheetViewModel().getSplitX();
        if (delta > 0) {
            int columnWidth = sheetView.getColumnWidth(column);
            if (offsetX + delta < columnWidth) {
                return delta;
            }
            int width = columnWidth - offsetX;
            while (column < 16382) {
                column++;
                width += sheetView.getColumnWidth(column);
                if (width >= delta) {
                    return delta;
                }
            }
            return width;
        }
        // Example: offsetX 10, delta -150, first column 3, splitX 0 and widths of 64 sum to 74,
        // 138, then 202 at column 1, which covers 150, so -150 is returned; from first column 1
        // only 74 is available and -74 is returned.
        if (delta < 0) {
            int distance = -delta;
            if (distance <= offsetX) {
                return delta;
            }
            for (; column > splitX; column--) {
                offsetX += sheetView.getColumnWidth(column - 1);
                if (offsetX >= distance) {
                    return delta;
                }
            }
            delta = -offsetX;
        }
        return delta;
    }

    /**
     * Row counterpart of getScrollableDeltaX, summing row heights up to index 65534 going forward
     * and down to splitY going backward; e.g. offsetY 5, delta -60 and first row 1 with splitY 0
     * and heights of 20 returns -25.
     */
    public int getScrollableDeltaY(int delta) {
        int row = sheetView.getRegionStartRow(unfreezeIndex(activeRegionId));
        int offsetY = sheetView.getOffsetY();
        int splitY = sheetView.getSheetViewModel().getSplitY();
        if (delta > 0) {
            int rowHeight = sheetView.getRowHeight(row);
            if (offsetY + delta < rowHeight) {
                return delta;
            }
            int height = rowHeight - offsetY;
            while (row < 65534) {
                row++;
                height += sheetView.getRowHeight(row);
                if (height >= delta) {
                    return delta;
                }
            }
            return height;
        }
        if (delta < 0) {
            int distance = -delta;
            if (distance <= offsetY) {
                return delta;
            }
            for (; row > splitY; row--) {
                offsetY += sheetView.getRowHeight(row - 1);
                if (offsetY >= distance) {
                    return delta;
                }
            }
            delta = -offsetY;
        }
        return delta;
    }

    /**
     * The zoom is taken relative to Units.PIXELS_PER_POINT and stepped by 0.08 per call. A step landing outside
     * 0.3 to 5.0 is ignored.
     */
    public void zoomBy(double delta) {
        // Works on the zoom as a ratio to Units.PIXELS_PER_POINT and passes that ratio, not a
        // pixel scale, to setZoom.
        float zoom = sheetView.getZoom();
        zoom /= Units.PIXELS_PER_POINT;
        zoom = delta > 0.0 ? (zoom += (float) 0.08f) : (zoom -= (float) 0.08f);
        if (zoom > 5.0f) {
            return;
        }
        if (zoom < 0.3f) {
            return;
        }
        // Snap to the common zoom levels
        if (zoom > 0.45 && zoom < 0.55) {
            zoom = 0.5f;
        } else if (zoom > 0.95 && zoom < 1.05f) {
            zoom = 1.0f;
        } else if (zoom > 1.95f && zoom < 2.05f) {
            zoom = 2.0f;
        } else if (zoom > 2.95 && zoom < 3.05) {
            zoom = 3.0f;
        } else if (zoom > 3.95f) {
            // Any ratio above 3.95 becomes 4.0, so from 4.0 the next step to 4.08 snaps back and
            // zooming in stops at 4.0. Near other levels a step lands in the window only from
            // certain starts, e.g. 0.94 up to 1.02 snaps to 1.0 while 0.98 up to 1.06 stays.
            zoom = 4.0f;
        }
        sheetView.setZoom(zoom);
    }

    public void onResetGesture() {
    }

    /**
     * Ends any cell edit, then opens the existing comment for editing when the sheet scale option
     * is nonzero and the first selected range's top-left cell carries an extended attribute;
     * otherwise it opens the editor for a new comment.
     */
    public void onCommentButtonClick() {
        sheetView.stopEditing();
        BasicRange range = sheetView.getSelectBorder().getSelectedRanges()[0];

        Worksheet worksheet = sheetView.getActiveSheet();

        // If the cell has an extended attribute but MainApp holds no comment data, nothing is
        // shown.
        if (SheetOptions.getSheetScale() != 0 && ExtendCellUtil.hasExtAttrAt(worksheet, range.getStartRow(), range.getStartColumn())) {
            if (MainApp.getInstance().mSSCommentRect != null) {
                showComment(MainApp.getInstance().mSSCommentRect, true, true);
            }
        } else {
            showCommentEditor();
        }
    }

    /**
     * True while the shared scroller still has fling animation left to run.
     */
    public boolean isFlinging() {
        if (this.scroller != null) {
            return !this.scroller.isFinished();
        }
        return false;
    }

    /**
     * Releases references and removes every queued message first, so no delayed tap, long press or
     * menu message runs against the cleared fields; after this, methods that post or cancel
     * messages cannot be called.
     */
    @Override
    public void dispose() {
        this.sheetView = null;
        this.selectBorder = null;
        this.copyPasteDialog = null;
        this.cutButton = null;
        this.copyButton = null;
        this.pasteButton = null;
        this.clearButton = null;
        this.messageHandler.removeCallbacksAndMessages(null);
        this.messageHandler = null;
        hitRange = null;
        openLinkButton = null;
        editLinkButton = null;
        deleteLinkButton = null;
    }

    /**
     * Every motion event must be fed here for the velocities onScroll reads to reflect the
     * gesture.
     */
    public void addVelocitySample(MotionEvent motionEvent) {
        velocityTracker.addMovement(motionEvent);
    }

    /**
     * Handles the first contact: records the region and cell under the finger, deactivates the
     * selection border and, when copy mode is 0, selection is not allowed and no layout is
     * pending, ends any edit and selects the touched cell. Returns true on every path.
     */
    public boolean handleTouchDown(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        activeRegionId = SheetLayoutUtil.getRegionAt(sheetView, false, x, y);
        sheetView.setActiveRegionViewID(activeRegionId);
        this.selRow = sheetView.getRowAt(activeRegionId, y, true);
        this.selColumn = sheetView.getColumnAt(activeRegionId, x, true);
        this.selectBorder.setActive(false);
        // Outside copy mode 0 the touched cell is recorded but the selection and hitRange are left
        // alone.
        if (CopyHelper2.getCopyMode() == 0) {
            if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
                if (!sheetView.isLayoutPending()) {
                    // If the current edit cannot be stopped, the previous cell is restored and the
                    // touch changes nothing else.
                    if (sheetView.stopEditing()) {
                        CellSelection cellSel = this.selectBorder;
                        BasicRange[] ranges = cellSel.getSelectedRanges();
                        BasicRange firstRange = null;
                        if (ranges != null && ranges.length > 0) {
                            firstRange = ranges[0];
                        }
                        cellSel = this.selectBorder;
                        int row = this.selRow;
                        int column = this.selColumn;
                        BasicRange cellRange = cellSel.expandToMerged(row, column, row, column);
                        if (cellRange != null) {
                            // Touching the single cell already selected, e.g. B2 again with B2
                            // selected, only gives focus back to the view; any other cell, widened
                            // to its merged block, replaces the selection.
                            if (firstRange != null && firstRange.equals(cellRange)) {
                                this.sheetView.setGainFocus(true);
                            } else {
                                this.sheetView.setGainFocus(false);
                                this.selectBorder.selectRange(cellRange, 0);
                            }
                        }
                    } else {
                        this.selColumn = prevColumn;
                        this.selRow = prevRow;
                        this.hitRange = null;
                        return true;
                    }
                }
            }
            this.hitRange = null;
        }
        return true;
    }

    /**
     * Drops collected samples so velocities from the previous gesture do not affect the next
     * onScroll.
     */
    public void clearVelocity() {
        velocityTracker.clear();
    }

    /**
     * Routes key events for the sheet. Keys for a chart sheet go to the chart, key-ups of keys
     * other than Up and Down are consumed, Back cancels a selected shape, and the rest go to
     * ShortcutHandler. Codes follow Android KeyEvent: 19 Up, 20 Down, 4 Back, 61 Tab, 66 Enter.
     */
    protected boolean handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        boolean ctrlPressed = KeyModifiers.isCtrlDown(keyEvent);
        boolean shiftPressed = keyEvent.isShiftPressed();
        int action = keyEvent.getAction();
        // On a chart sheet with a chart present every key but Tab is consumed here: ctrl+shift+Up
        // or Down hides the chart tip, Back with chart objects selected and a non-empty select
        // range runs the chart's escape action, and anything else is dispatched to the chart.
        if (sheetView.getActiveSheet().getSheetChartFlag()) {
            if (sheetView.getSheetChart() != null && keyCode != 61) {
                if (shiftPressed && ctrlPressed && (keyCode == 20 || keyCode == 19)) {
                    sheetView.getSheetChart().hideTip();
                } else {
                    if (sheetView.getSheetChart().getChartMediator().getSelectedObjects() != null && keyCode == 4 && !sheetView.getSelectRange().isEmpty()) {
                        sheetView.getSheetChart().getChartCanvas().processEscAction();
                        return true;
                    }
                    sheetView.getSheetChart().dispatchKeyEvent(keyEvent);
                    return true;
                }
            }
        }
        // For keys other than Up and Down only key-down events continue; key-up, multiple and
        // other actions are consumed with no effect.
        if (keyCode != 20 && keyCode != 19) {
            if (action != 0) {
                return true;
            }
            // With a shape view selected outside formula selection, Back with a non-empty select
            // range runs the shape escape action; other keys fall through to ShortcutHandler.
            if (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                    && sheetView.getMediator().getView() != null && sheetView.getMediator().getView().isSelected()
                    && keyCode != 20 && keyCode != 19
                    && (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect() || (keyCode != 66 && keyCode != 4))) {
                if (keyCode == 4 && !sheetView.getSelectRange().isEmpty()) {
                    sheetView.getMediator().getView().processEscAction();
                    return true;
                }
            } else if (!ShortcutHandler.isNotShapeMode(keyEvent)) {
                // With no shape view selected, keys are consumed here unless
                // ShortcutHandler.isNotShapeMode accepts the event.
                return true;
            }
        } else if (sheetView.getSheetTabBar() != null && sheetView.getSheetTabBar().isEditing()) {
            // Up and Down are consumed while the sheet tab bar is editing a name.
            return true;
        }

        // Everything not consumed above is handled by the shortcut table, whose result is
        // returned.
        return ShortcutHandler.handleKeyEvent(keyEvent, sheetView);
    }

    /**
     * Handles keys that start or affect cell editing: it records ctrl and shift for the tap
     * handlers, skips keys over hyperlinks or charts, opens dropdowns on Alt+Down, starts editing
     * on printable keys and clears content on Delete. Returns true on every path.
     */
    protected boolean handleEditingKey(KeyEvent keyEvent) {
        int metaState = keyEvent.getMetaState();
        boolean ctrlPressed = keyEvent.isCtrlPressed();
        boolean altPressed = keyEvent.isAltPressed();
        ctrlDown = ctrlPressed;
        shiftDown = keyEvent.isShiftPressed();
        int action = keyEvent.getAction();
        GraphicsEditView graphicsEditView = sheetView.getMediatorComponent();
        SSShapeObjectManager sSShapeObjectManager = (SSShapeObjectManager) sheetView.getActiveSheet().getShapeModel();
        boolean shapeSelected = sSShapeObjectManager.hasSelectedObject();
        boolean hLink = graphicsEditView.getMouseEvent().getHyperLinkObject() != null;
        boolean inlineObject = graphicsEditView.getMouseEvent().getChartObject() != null;

        // Ctrl key-down with a hyperlink or chart object under the pointer is consumed without
        // action, as is a key-up over a hyperlink while a shape is selected.
        if (action == 0 && ctrlPressed && (hLink || inlineObject)) {
            return true;
        }

        if (action == 1 && hLink && shapeSelected) {
            return true;
        }

        // While a layout refresh is pending, keys are consumed until finishTouchSelection clears
        // the flag.
        if (SheetLayoutUtil.refreshNeeded) {
            return true;
        }
        // Alt+Down first offers the key to the list view's button for the active cell and stops if
        // that handles it; otherwise it may open the autofilter dropdown.
        if (altPressed && keyEvent.getKeyCode() == 20) {
            if (sheetView.getListView() != null) {
                if (sheetView.getListView().onButtonClick(sheetView.getActiveSheet(), sheetView.getActiveRow(), sheetView.getActiveColumn())) {
                    return true;
                }
            }
            // The dropdown opens only when the active cell is in the filter's header row between
            // its start and end columns; its index is relative to the start, e.g. filter columns 2
            // to 6 and active column 4 give index 2.
            if (sheetView.filterPanel != null) {
                FilterState filterState = ((Sheet) sheetView.getActiveSheet()).getAutoFilterData();
                int activeColumn = sheetView.getActiveColumn();
                int activeRow = sheetView.getActiveRow();
                if (activeRow == filterState.getRow() && activeColumn >= filterState.getStartCol() && activeColumn <= filterState.getEndCol()) {
                    SelectionChangeListener selectionChangeListener = sheetView.filterPanel.getFirstEvent();
                    if (selectionChangeListener != null) {
                        boolean isProtect = sheetView.getActiveSheet().isProtected();
                        int protectOption = sheetView.getActiveSheet().getProtectOption();
                        // A protected sheet blocks the dropdown unless protect option bit 0x800 is
                        // set.
                        if (!isProtect || (protectOption & 0x800) != 0) {
                            selectionChangeListener.buttonProcessed(sheetView.filterPanel, activeRow, activeColumn);
                            sheetView.filterPanel.setDropdownShown(true, activeColumn - filterState.getStartCol());
                        }
                    }
                }
            }
        }

        CellEditorHost cellEditorHost = sheetView.getCellEditor();
        int keyCode = keyEvent.getKeyCode();
        // Editing starts only when no cell editor is open and the event is not a key-up.
        if (cellEditorHost == null && action != 1) {
            // Android codes 7 to 18 are the digits, star and pound and 29 to 54 are the letters;
            // without alt or ctrl such a key opens the editor at the active cell, phones passing
            // true as the third startEditing argument.
            if ((keyCode >= 7 && keyCode < 19 || keyCode >= 29 && keyCode <= 54) && !altPressed && !ctrlPressed) {
                if (SystemConfig.PHONE) {
                    sheetView.startEditing(sheetView.getActiveRow(), sheetView.getActiveColumn(), true, false, false);
                } else {
                    sheetView.startEditing(sheetView.getActiveRow(), sheetView.getActiveColumn(), false, false, false);
                }
                // The editor's whole text is selected and the same key is forwarded to it, so the
                // first keystroke reaches the editor that was just opened.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                    SimpleTextView simpleTextView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                    String text = simpleTextView.getText();
                    long startOffset = ((InCellEditor) sheetView.getCellEditor()).getStartOffset();
                    // End offset is start plus length minus 1, e.g. "abc" at start offset 0
                    // selects 0 to 2.
                    long endOffset = startOffset + (long) text.length() - 1L;
                    simpleTextView.select(startOffset, endOffset);
                    simpleTextView.onKeyDown(keyEvent.getKeyCode(), keyEvent);
                }
                MainApp.getInstance().getMainControl().getSsMainControl().setFirstMouseDoubleClick(false);
                sheetView.invalidate();
            } else if ((keyCode == 67 || keyCode == 112) && metaState == 0) {
                // Delete (67) or forward delete (112) with no meta keys removes the first selected
                // shape when the shape view is selected and not being edited; with no shape
                // selected the key is consumed.
                if (sheetView.getMediator().getView() != null && sheetView.getMediator().getView().isSelected()) {
                    if (sheetView.getMediator().getView().isEditing()) {
                        return true;
                    }
                    ShapeObject[] shapeObjectArray = sheetView.getMediator().getSelectedObjects();
                    if (shapeObjectArray != null && shapeObjectArray.length > 0) {
                        sheetView.getMediator().delete(shapeObjectArray[0]);
                    } else {
                        return true;
                    }
                } else {
                    // Otherwise the cell editor is opened if needed, its text selected as above
                    // and cleared, and the cell information updated from the editor.
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() == null) {
                        int activeRow = sheetView.getActiveRow();
                        int activeColumn = sheetView.getActiveColumn();
                        if (SystemConfig.PHONE) {
                            sheetView.startEditing(activeRow, activeColumn, true, false, false);
                        } else {
                            sheetView.startEditing(activeRow, activeColumn, false, false, false);
                        }
                    }
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                        SimpleTextView simpleTextView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                        String text = simpleTextView.getText();
                        long startOffset = ((InCellEditor) sheetView.getCellEditor()).getStartOffset();
                        long endOffset = startOffset + (long) text.length() - 1L;
                        simpleTextView.select(startOffset, endOffset);
                        simpleTextView.getActionManager().editClearContent(simpleTextView);
                        ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).updateCellInfo();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Processes raw touch events before the gesture detector. On ACTION_DOWN it records the down
     * point and region, schedules the tap and long-press checks and tests the headers; on later
     * events it cancels the long press once the finger moves and, on ACTION_UP, finishes the
     * selection.
     */
    protected void handleTouchAction(MotionEvent motionEvent, int x, int y) {
        int action = motionEvent.getAction();

        this.pointerCount = motionEvent.getPointerCount();

        // Bounds of the first selected range and the cell under the pointer are refreshed on every
        // event; the pointer cell is looked up with the region stored before this event.
        BasicRange range = selectBorder.getSelectedRanges()[0];
        startRow = range.getStartRow();
        startColumn = range.getStartColumn();
        endRow = range.getEndRow();
        endColumn = range.getEndColumn();

        anchorRow = sheetView.getRowAt(activeRegionId, y, true);
        anchorColumn = sheetView.getColumnAt(activeRegionId, x, true);

        // Action 0 is ACTION_DOWN.
        if (action == 0) {
            int cursor = motionEvent.getActionIndex();
            this.downX = motionEvent.getX(cursor);
            this.downY = motionEvent.getY(cursor);
            activeRegionId = SheetLayoutUtil.getRegionAt(sheetView, false, x, y);

            if (pointerCount > 1) {
                Math.sqrt(Math.pow(motionEvent.getX(1) - motionEvent.getX(0), 2.0) + Math.pow(motionEvent.getY(1) - motionEvent.getY(0), 2.0));
                return;
            }

            // Times are absolute uptime values, the same clock as getDownTime; the tap check fires
            // 10 ms after the down event.
            sendDelayedMessage(CHECK_TAP, motionEvent, x, y, motionEvent.getDownTime() + 10);
            // E.g. with a down time of 1000 ms and timeouts of 100 and 400 ms, the long press
            // fires at 1500 ms uptime unless removed sooner.
            sendDelayedMessage(CHECK_LONG_PRESS, motionEvent, x, y, motionEvent.getDownTime() + tapTimeout + longPressTimeout);

            // Row header touch: mode 5 when the header reports touch state 2, in which case the
            // event goes straight to the header; 4 when the cached selection spans every column
            // and the touched row lies inside it; 3 otherwise.
            if (rowHeader.inRowHeader(x, y)) {
                rowHeader.inRowHeader(x, y);
                int mode = rowHeader.getTouchState() == 2 ? 5 : (startColumn == 0 && endColumn == 16383 && anchorRow >= startRow && anchorRow <= endRow) ? 4 : 3;
                dragMode = mode;
                if (dragMode == 5) {
                    rowHeader.onTouch(motionEvent, x, y);
                } else if (isFullColumnsSelected()) {
                    dragMode = mode;
                }
            } else if (columnHeader.isInHeaderArea(x, y)) {
                columnHeader.isInHeaderArea(x, y);
                // Column header counterpart: 8 hands the event to the header, 7 when the selection
                // spans every row and the touched column lies inside it, 6 otherwise.
                int mode = columnHeader.getDragState() == 2 ? 8 : (startRow == 0 && endRow == 65535 && anchorColumn >= startColumn && anchorColumn <= endColumn) ? 7 : 6;
                dragMode = mode;
                if (dragMode == 8) {
                    columnHeader.onTouchEvent(motionEvent, x, y);
                } else if (isFullRowsSelected()) {
                    dragMode = mode;
                }
            }
            // Outside modes 2, 5 and 8, and when no formula selection, formula edit or selection
            // is under way, the enter-key event is disabled and, except on phones, editing stops.
            int mode = dragMode;
            if (mode != 2 && mode != 5 && mode != 8) {
                CellEditorController cellEditorController = MainApp.getInstance().getMainControl().getSsMainControl();
                if (!cellEditorController.isFormulaSelect() && !cellEditorController.isFormulaEdit() && !cellEditorController.canSelection()) {
                    sheetView.setEnterKeyEvent(false);
                    if (!SystemConfig.PHONE) {
                        sheetView.stopEditing();
                    }
                }
            }

        } else {
            // Any action other than ACTION_MOVE, or a move more than 5 pixels from the down point
            // on either axis, cancels the long press; e.g. a move from (100,100) to (103,98) keeps
            // it, (107,100) removes it.
            if (action != 2 || Math.abs(x - downX) > 5 || Math.abs(y - downY) > 5) {
                cancelPendingMessages(CHECK_LONG_PRESS);
            }

            if (selColumn == -2) {
                return;
            }

            if (selColumn > 16383) return;

            if (selRow == -2) {
                return;
            }

            if (selRow > 65535) return;

            // Action 1 is ACTION_UP; a lift on the cell being edited leaves the edit alone.
            if (action == 1) {
                if (sheetView.getEditingColumn() != anchorColumn || sheetView.getEditingRow() != anchorRow) {
                    finishTouchSelection(motionEvent, x, y);
                }
            }
        }
    }

    /**
     * Removes queued messages with this code; messages already handled are unaffected.
     */
    public void cancelPendingMessages(int what) {
        messageHandler.removeMessages(what);
    }

    /**
     * The copy-paste menu is left open while the object clipboard menu is showing.
     */
    public void closeCopyPasteDialogs() {
        if (!ObjectClipboardMenu.getInstance().isDialogShowing()) {
            CopyPasteDialog.closeCopyPasteInstance();
        }
    }

    /**
     * Runs the action for whichever menu button was pressed, matched by identity, and then closes
     * the copy-paste dialogs; the early-return branches close them themselves.
     */
    @Override
    public void onClick(View view) {
        // Editing is refused with a message until the file has finished opening.
        if (view == editButton) {
            if (!MainApp.getInstance().isFileOpenCompleted()) {
                YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_ui_document_not_ready));
                closeCopyPasteDialogs();
                return;
            }
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.EDIT.getName(), ReportHelper.currentDocType());
            // In a read-only view application action 729 is fired first, then editing still starts
            // here.
            if (MainApp.getInstance().isReadOnlyView()) {
                YozoApplication.getInstance().performActionFromApplication(729, null);
            }
            sheetView.startEditing(sheetView.getActiveRow(), sheetView.getActiveColumn(), true, false, false);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                SimpleTextView simpleTextView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                String text = simpleTextView.getText();
                // The caret goes to start offset plus text length minus 1 rather than selecting
                // the text.
                long startOffset = ((InCellEditor) sheetView.getCellEditor()).getStartOffset();
                long endOffset = startOffset + (long) text.length() - 1L;
                simpleTextView.getCaret().moveCaret(endOffset);
            }
        } else if (view == cutButton) {
            CopyHelper2.cut(sheetView);
        } else if (view == copyButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.currentDocType());
            if (CopyHelper2.copy(sheetView.getModel(), sheetView.getActiveSheet(), sheetView.getActiveSheet().getSelectVector(), 1)) {
                YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_txt_text_copied));
            }
        } else if (view == pasteButton) {
            // Paste runs in the clipboard callback: the selection's bounding range is shown and
            // refreshed there and the picture flag set here is reset afterwards.
            ClipboardHelper.markPictureSelected();
            ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
                @Override
                public void onComplete() {
                    CopyHelper2.paste(sheetView);
                    BasicRange range = sheetView.getSelectBorder().getBoundingRange();
                    sheetView.showRange(range);
                    sheetView.refreshAfterPaste(true);
                    ClipboardHelper.pictureSelected = false;
                }
            });
        } else if (view == fillButton) {
            sheetView.getSelectBorder().setActive(true);
            sheetView.refreshSelection();
        } else if (view == clearButton) {
            sheetView.getModel().clearRangeValue();
            sheetView.refreshSelection();
        } else if (view == openLinkButton) {
            HyperLink hyperLink = sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn());
            if (hyperLink != null) {
                LinkPathUtils.openLink(sheetView.getContext(), hyperLink);
            }
        } else if (view == editLinkButton) {
            HyperLink hyperLink = sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn());
            if (hyperLink != null) {
                boolean canEdit = false;
                if (hyperLink.getHyperlinkIndex() <= 1) {
                    if (hyperLink.getHyperlinkIndex() != 0) {
                        canEdit = true;
                    } else {
                        String s = hyperLink.getHyperlinkAddress().toLowerCase();
                        canEdit = s.startsWith("http:") || s.startsWith("https:") || s.startsWith("ftp:")
                                || s.startsWith("www.") || s.startsWith("javascript:");
                    }
                }
                if (canEdit) {
                    openHyperlink(hyperLink);
                    closeCopyPasteDialogs();
                    return;
                }
                YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_ui_text_hyperlink_edit_not_support));
            }
        } else if (view == deleteLinkButton) {
            // Removing a link clears hyperlinks from the selected range and fires action 462 with
            // the arguments 3, -1 and null; nothing happens when the active cell has no link.
            if (sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn()) != null) {
                sheetView.getModel().clearRangeHyperlink();
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
            }
        } else if (view == commentButton) {
            onCommentButtonClick();
        } else if (view == mergeButton) {
            YozoApplication.getInstance().performActionEvent(294, Boolean.valueOf(true));
        } else if (view == formatPainterButton) {
            applyFormatPainter(sheetView, 1);
        } else if (view == copyFormatButton) {
            CopyHelper2.copyFormat(sheetView.getModel());
        }
        // Reached by every branch that does not return early.
        closeCopyPasteDialogs();
    }

    /**
     * Outside the edit view, a double tap on a phone opens the in-cell editor with the caret at
     * the end. In the edit view it resolves the tapped cell like applyTouchSelection, then either
     * applies the selection or, after committing any edit, opens the cell for editing. Returns
     * true on every path.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        if (!MainApp.getInstance().isEditView()) {
            if (!SystemConfig.PHONE) {
                return true;
            }
            // Removing the pending menu message keeps the first tap's delayed menu from appearing
            // over the editor.
            messageHandler.removeMessages(SHOW_PASTE_DIALOG);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sheetView.startEditing(sheetView.getActiveRow(), sheetView.getActiveColumn(), true, false, false);
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                        SimpleTextView simpleTextView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                        String text = simpleTextView.getText();
                        long startOffset = ((InCellEditor) sheetView.getCellEditor()).getStartOffset();
                        long endOffset = startOffset + (long) text.length() - 1L;
                        simpleTextView.getCaret().moveCaret(endOffset);
                    }
                }
            };
            // In a read-only view the editing step is handed to application action 729 instead of
            // running at once.
            if (MainApp.getInstance().isReadOnlyView()) {
                YozoApplication.getInstance().performActionFromApplication(729, runnable);
            } else {
                runnable.run();
            }
            return true;
        }
        // A double tap with ctrl or shift recorded from the last key event is ignored.
        if (shiftDown || ctrlDown) {
            return true;
        }
        YozoApplication.getInstance().performActionFromApplication(844, null);
        cancelPendingMessages(CHECK_TAP);
        this.pointerCount = motionEvent.getPointerCount();
        if (this.pointerCount > 1) {
            Math.sqrt(Math.pow(motionEvent.getX(1) - motionEvent.getX(0), 2.0) + Math.pow(motionEvent.getY(1) - motionEvent.getY(0), 2.0));
            return true;
        }

        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        Worksheet sheet = sheetView.getActiveSheet();
        prevColumn = selColumn;
        prevRow = selRow;
        selColumn = sheetView.getColumnAt(activeRegionId, x, true);
        selRow = sheetView.getRowAt(activeRegionId, y, true);
        int protectOption = sheet.getProtectOption();
        // On a protected sheet with option bit 1 clear, the active cell replaces the tapped one
        // when bit 2 is clear or the tapped cell is locked.
        if (sheet.isProtected() && (protectOption & 1) == 0 && ((protectOption & 2) == 0 || sheet.getViewAttribute(selRow, selColumn).isLocked)) {
            this.selColumn = sheetView.getActiveColumn();
            this.selRow = sheetView.getActiveRow();
        }
        BasicRange merged = SheetLayoutUtil.findMergedRange(sheet, selRow, selColumn);
        if (null != merged) {
            selRow = merged.getStartRow();
            selColumn = merged.getStartColumn();
        }
        if (selColumn == -1) {
            selColumn = 0;
        }
        if (selRow == -1) {
            selRow = 0;
        }
        if (selColumn == -2) {
            return true;
        }
        if (selColumn > 16383) {
            return true;
        }
        if (selRow == -2) {
            return true;
        }
        if (selRow > 65535) {
            return true;
        }

        // A double tap on a hyperlink cell does nothing further.
        if (sheetView.getActiveSheet().getHyperLink(selRow, selColumn) != null) {
            return true;
        }

        if (sheetView.getMediatorComponent().isPictureClip()) {
            sheetView.getMediatorComponent().setPictureClip(false);
        }

        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            RealTimeSaver saver = sheetView.getModel().getMainSave();
            int repairFlag = 0;
            if (saver.needsRepair()) {
                repairFlag = 1;
            }
            saver.setQuietMode(false);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor().getCellEditor().initActiveCompoundEdit();
            }
            ((SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl()).setSelectRange(sheetView, motionEvent, SheetLayoutUtil.getRegionAt(sheetView, false, (int) motionEvent.getX(), (int) motionEvent.getY()), selRow, selColumn);
            // Quiet mode is restored to what needsRepair reported before setSelectRange, as in
            // finishTouchSelection.
            saver.setQuietMode(repairFlag != 0);
            MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(0);
            sheetView.requestFocus();
        } else if (sheetView.stopEditing() && sheetView.getSheetTabBar().commitEdit()) {
            // Compared before the region is switched, so a double tap in another pane always
            // reselects instead of only taking focus.
            boolean regionChanged = sheetView.getActiveRegionViewID() != activeRegionId;
            sheetView.refreshView();
            sheetView.setActiveRegionViewID(activeRegionId);
            // Status flag 1 is set before the range search and -2 after it only while an edit is
            // open.
            boolean editing = MainApp.getInstance().getMainControl().getSsMainControl().isEditing();
            if (editing) {
                sheetView.setStatusFlags(1);
            }
            BasicRange[] ranges = selectBorder.getSelectedRanges();
            hitRange = null;
            for (int i = 0; i < ranges.length; i++) {
                if (ranges[i].contains(selRow, selColumn)) {
                    // Ranges that cover every row or every column are not kept as hitRange, so a
                    // double tap in them does not start editing.
                    if (ranges[i].getRowCount() < 65536 && ranges[i].getColumnCount() < 16384) {
                        hitRange = ranges[i];
                    }
                    break;
                }
            }
            if (editing) {
                sheetView.setStatusFlags(-2);
            }
            selectBorder.setActive(false);
            if (hitRange != null && CopyHelper2.getCopyMode() == 0) {
                CellSelection cellSel = selectBorder;
                int row = selRow;
                int column = selColumn;
                BasicRange cellRange = cellSel.expandToMerged(row, column, row, column);
                // Focus alone is taken only when there is exactly one selected range, equal to the
                // tapped cell's merged block, in the same region; otherwise that block is
                // selected.
                if (ranges != null && ranges.length == 1 && cellRange != null && ranges[0].equals(cellRange) && !regionChanged) {
                    sheetView.setGainFocus(true);
                } else {
                    sheetView.setGainFocus(false);
                    selectBorder.selectRange(cellRange, 0);
                }
                // Outside range-selection mode the tapped cell is opened for editing directly.
                if (!MainApp.getInstance().getMainControl().isInSelectRange()) {
                    messageHandler.removeMessages(SHOW_PASTE_DIALOG);
                    sheetView.editCellAt(selRow, selColumn, true, false);
                    return true;
                }
            }
        } else {
            // Neither selection nor a committed edit was possible, so the previous cell is
            // restored.
            selColumn = prevColumn;
            selRow = prevRow;
            hitRange = null;
        }

        return true;
    }

    /**
     * Halts any running fling so a touch stops the sheet, and records the baseline value onScroll
     * compares against.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        stopFling();
        Float value = (Float) YozoApplication.getInstance().requestValueFromApplication(723);
        this.lastScrollValue = null != value ? value.floatValue() : 0.0f;
        return true;
    }

    /**
     * Starts a fling from (0,0) on the shared scroller with negated velocities, bounded on each
     * axis to twice the larger view dimension; e.g. a 1080 by 1920 view gives a bound of 3840
     * pixels. The view reads the scroller it was given at construction.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        sheetView.setScrollCurrX(0);
        sheetView.setScrollCurrY(0);
        int bound = Math.max(sheetView.getWidth(), sheetView.getHeight()) * 2;
        float distanceX = motionEvent.getX() - motionEvent2.getX();
        float distanceY = motionEvent.getY() - motionEvent2.getY();
        float absX = Math.abs(distanceX);
        float absY = Math.abs(distanceY);
        Scroller scroller = this.scroller;
        // Mostly vertical flings do not scroll horizontally
        int flingX = absX < absY ? 0 : -Math.round(velocityX);
        int flingY = -Math.round(velocityY);
        // The scroll position origin is reset just above, so the fling's coordinates are deltas
        // from the current view position.
        scroller.fling(0, 0, flingX, flingY, -bound, bound, -bound, bound);
        sheetView.setFlingVelocityY(velocityY);
        sheetView.invalidate();
        return true;
    }

    /**
     * Handles the floating menu's buttons by comparing the label with resource strings, then
     * closes the menu. Unlike onClick, in a read-only view the edit action is passed to
     * application action 729 rather than run immediately, and split cells is available through
     * action event 294 with false.
     */
    @Override
    public void onItemclick(String btnid, int vid, View btnview) {
        if (btnid.equals(btnview.getResources().getString(R.string.a0000_edit))) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.EDIT.getName(), ReportHelper.currentDocType());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sheetView.startEditing(sheetView.getActiveRow(), sheetView.getActiveColumn(), true, false, false);

                    if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                        SimpleTextView simpleTextView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                        String text = simpleTextView.getText();
                        long startOffset = ((InCellEditor) sheetView.getCellEditor()).getStartOffset();
                        long endOffset = startOffset + (long) text.length() - 1L;
                        simpleTextView.getCaret().moveCaret(endOffset);
                    }
                }
            };
            if (MainApp.getInstance().isReadOnlyView()) {
                YozoApplication.getInstance().performActionFromApplication(729, runnable);
            } else {
                runnable.run();
            }
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_cut))) {
            CopyHelper2.cut(sheetView);
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_copy))) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.currentDocType());
            if (CopyHelper2.copy(sheetView.getModel(), sheetView.getActiveSheet(), sheetView.getActiveSheet().getSelectVector(), 1)) {
                YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_txt_text_copied));
            }
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_paste))) {
            // Paste here does not mark a picture as selected, unlike the paste button in onClick.
            ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
                @Override
                public void onComplete() {
                    CopyHelper2.paste(sheetView);
                    BasicRange range = sheetView.getSelectBorder().getBoundingRange();
                    sheetView.showRange(range);
                    sheetView.refreshAfterPaste(true);
                }
            });
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_MERGE_CELLS))) {
            YozoApplication.getInstance().performActionEvent(294, Boolean.valueOf(true));
        } else if (btnid.equals(btnview.getResources().getString(R.string.SPLIT_CELLS))) {
            YozoApplication.getInstance().performActionEvent(294, Boolean.valueOf(false));
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_fill))) {
            sheetView.getSelectBorder().setActive(true);
            sheetView.refreshSelection();
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_clear))) {
            sheetView.getModel().clearRangeValue();
            sheetView.refreshSelection();
        } else if (btnid.equals(btnview.getResources().getString(R.string.yozo_ui_text_hyperlink_open))) {
            HyperLink hyperLink = sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn());
            if (hyperLink != null) {
                LinkPathUtils.openLink(sheetView.getContext(), hyperLink);
            }
        } else if (btnid.equals(btnview.getResources().getString(R.string.yozo_ui_text_hyperlink_edit))) {
            HyperLink hyperLink = sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn());
            if (hyperLink != null) {
                boolean caption = false;
                // Same editable-link rule as onClick: index 1, or index 0 with one of the listed
                // address prefixes.
                if (hyperLink.getHyperlinkIndex() <= 1) {
                    if (hyperLink.getHyperlinkIndex() != 0) {
                        caption = true;
                    } else {
                        String address = hyperLink.getHyperlinkAddress().toLowerCase();
                        caption = address.startsWith("http:") || address.startsWith("https:") || address.startsWith("ftp:") || address.startsWith("www.") || address.startsWith("javascript:");
                    }
                }
                if (caption) {
                    openHyperlink(hyperLink);
                    CopyPasteDialogVivo.closeCopyPasteInstance();
                    return;
                }
                YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_ui_text_hyperlink_edit_not_support));
            }
        } else if (btnid.equals(btnview.getResources().getString(R.string.yozo_ui_text_hyperlink_delete))) {
            if (sheetView.getActiveSheet().getHyperLink(sheetView.getActiveRow(), sheetView.getActiveColumn()) != null) {
                sheetView.getModel().clearRangeHyperlink();
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
            }
        }
        // Reached by every branch except the editable-link one, which closes the menu itself.
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }

    /**
     * Second listener of the floating menu, handling only fill, which activates the selection
     * border, and clear, which empties the selected cells' values; the menu closes either way.
     */
    @Override
    public void onItemclick2(String btnid, int vid, View btnview) {
        if (btnid.equals(btnview.getResources().getString(R.string.a0000_fill))) {
            sheetView.getSelectBorder().setActive(true);
            sheetView.refreshSelection();
        } else if (btnid.equals(btnview.getResources().getString(R.string.a0000_clear))) {
            sheetView.getModel().clearRangeValue();
            sheetView.refreshSelection();
        }
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }

    /**
     * Scrolls the sheet by the finger's movement, after correcting distanceY by the change in
     * application value 723 since the last event and letting application action 715 adjust it
     * against the scroll bar's position and range.
     */
    @Override
    public synchronized boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        Float value;
        // E.g. a previous value of 40 and a current one of 25 subtract 15 from distanceY; when the
        // query returns null both values count as 0.
        float currentValue = (value = (Float) YozoApplication.getInstance().requestValueFromApplication(723)) != null ? value.floatValue() : 0;
        distanceY -= (this.lastScrollValue - currentValue);
        this.lastScrollValue = currentValue;

        // Multi-touch gestures do not scroll here.
        if (pointerCount > 1) {
            return true;
        }
        // In a read-only view whose file is fully read, action 464 is fired with true;
        // onSingleTapConfirmed fires it with false.
        if (MainApp.getInstance().isReadOnlyViewMode() && MainApp.getInstance().isReadfileEnd()) {
            YozoApplication.getInstance().performActionFromApplication(464, Boolean.valueOf(true));
        }
        CellEditorController cellEditorController = MainApp.getInstance().getMainControl().getSsMainControl();
        if (!cellEditorController.isFormulaSelect() && !cellEditorController.isFormulaEdit() && !cellEditorController.canSelection() && SystemConfig.PHONE) {
            sheetView.hidePopups();
        }
        // Once a tap has hit a selected range, scrolling removes the pending tap check.
        if (hitRange != null) {
            cancelPendingMessages(CHECK_TAP);
        }

        IYozoApplication.AppScrollInterface appScrollInterface = sheetView.getScrollInterface();

        int scrollOffset = appScrollInterface.getScrollOffset(false);

        int currMinY = sheetView.getCurrMinY();

        // Scroll limit is the scroll range minus the thumb extent, e.g. 5000 minus 800 gives 4200,
        // passed with the current offset and minimum Y to action 715, whose result is cast
        // straight to a Float.
        int scrollMax = appScrollInterface.getScrollRange(false) - appScrollInterface.getThumbExtent(false);

        float dy = (Float) YozoApplication.getInstance().requestValueFromApplication(715, new Object[]{distanceY, scrollOffset, currMinY, scrollMax});

        int dx = Math.round(distanceX);
        int dsy = Math.round(dy);

        // Velocities are in pixels per second, capped at maxFlingVelocity, and are used only to
        // compare the vertical and horizontal speeds.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float xv = velocityTracker.getXVelocity();
        float yv = velocityTracker.getYVelocity();
        // Mostly vertical gestures do not scroll horizontally
        if (Math.abs(yv) > Math.abs(xv)) {
            dx = 0;
        }

        sheetView.scrollByDelta(dx, dsy);
        sheetView.invalidate();
        return true;
    }

    /**
     * Carries the tap position, cell and widened range from onSingleTapUp to the delayed
     * SHOW_PASTE_DIALOG message, which passes all four to showCellEditDialog.
     */
    private class PendingSelection {
        public int screenX;
        public int row;
        public int column;
        public BasicRange range;

        public PendingSelection(int screenX, int row, int column, BasicRange range) {
            this.screenX = screenX;
            this.row = row;
            this.column = column;
            this.range = range;
        }
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Called once the double-tap window has passed without a second tap. Returns false on every
     * path.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (MainApp.getInstance() == null) {
            return false;
        }
        // For app type 2, a view inside an EmbedTableFrame whose first selected presentation
        // object holds a chart fires action 462 with 2, -1 and null instead of the usual actions.
        if (MainApp.getInstance().getAppType() == 2) {
            Object parent = sheetView.getParent();
            if (parent instanceof EmbedTableFrame) {
                if (MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects() != null && MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects()[0] != null) {
                    if (MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects()[0].getDataByPointer() instanceof ApplicationChart) {
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
                        return false;
                    }
                }
            }
        }
        // Otherwise action 463 fires, and in a read-only view with the file fully read action 464
        // fires with false.
        YozoApplication.getInstance().performActionFromApplication(463, null);
        if (MainApp.getInstance().isReadOnlyViewMode() && MainApp.getInstance().isReadfileEnd()) {
            YozoApplication.getInstance().performActionFromApplication(464, Boolean.valueOf(false));
        }

        return false;
    }

    /**
     * Resolves the tapped cell, opens a comment when the marker is hit, then in copy mode 0 ends
     * any edit and decides between selecting the cell, taking focus and scheduling the cell menu;
     * finally a tap on a hyperlink cell opens the hyperlink menu. Returns true on every path.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        this.selRow = sheetView.getRowAt(activeRegionId, y, true);
        this.selColumn = sheetView.getColumnAt(activeRegionId, x, true);
        this.selectBorder.setActive(false);

        // A tap on the comment marker beside the cell opens the comment
        if (!SystemConfig.PHONE) {
            // Marker square sits at the right edge of the comment's cell range, level with the
            // cell's top, and measures 16 scaled by the sheet's column or row zoom times the view
            // zoom; e.g. view zoom 1.5 with column zoom 1 gives 24 pixels.
            if (MainApp.getInstance().mSSCommentRect != null) {
                SSCommentData info = MainApp.getInstance().mSSCommentRect;
                Rectangle rectangle = sheetView.getCellBounds(info.row, info.column);
                int width = sheetView.getColumnsWidthSum(info.selectCell[0].getStartColumn(), info.selectCell[0].getEndColumn());

                int left = rectangle.x + width;

                float zoom = sheetView.getZoom();
                float columnScale = sheetView.getActiveSheet().getColumnZoom() * zoom;
                float rowScale = sheetView.getActiveSheet().getRowZoom() * zoom;
                int top = rectangle.y;
                Rect rect = new Rect(left, top, (int) (left + columnScale * 16.0f), (int) (top + rowScale * 16.0f));

                // Tap point is shifted by the view's scroll offsets before the test against the
                // marker square.
                if (rect.contains(sheetView.getOffsetX() + x, y + sheetView.getOffsetY())) {
                    showCommentPopup(MainApp.getInstance().mSSCommentRect, true);
                    return true;
                }
            }
        }

        // Outside copy mode 0, or when selection is allowed, or with layout pending, only hitRange
        // handling and the hyperlink check at the end run.
        if (CopyHelper2.getCopyMode() == 0) {
            if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection() && !sheetView.isLayoutPending()) {
                if (sheetView.stopEditing()) {
                    BasicRange[] ranges = this.selectBorder.getSelectedRanges();
                    if (ranges == null) {
                        ranges = this.selectBorder.getSelectedRanges();
                    }
                    hitRange = null;
                    // First selected range containing the cell wins; ranges covering every row or
                    // every column leave hitRange null.
                    for (int i = 0; i < ranges.length; i++) {
                        if (ranges[i].contains(selRow, selColumn)) {
                            if (ranges[i].getRowCount() < 65536 && ranges[i].getColumnCount() < 16384) {
                                hitRange = ranges[i];
                            }
                            break;
                        }
                    }
                    // A tap outside the selection selects the cell: source 8194 is a mouse and, on
                    // the desktop but not the mini pad, the modifier-aware path runs; otherwise
                    // the cell, widened to its merged block, is selected and the phone input
                    // method restarted.
                    if (this.hitRange == null) {
                        if (motionEvent.getSource() == 8194 && SystemConfig.DESK && !SystemConfig.MINI_PAD) {
                            handleTapOnSelection(ranges, x, 0);
                        } else {
                            CellSelection cellSel = this.selectBorder;
                            int row = this.selRow;
                            int column = this.selColumn;
                            BasicRange cellRange = cellSel.expandToMerged(row, column, row, column);
                            this.sheetView.setGainFocus(false);
                            this.selectBorder.selectRange(cellRange, 0);
                            if (SystemConfig.PHONE) {
                                if (MainApp.getInstance().isShowSoftInput()) {
                                    Context context = this.sheetView.getContext();
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.restartInput(this.sheetView);
                                }
                            }
                        }
                    } else if (!this.sheetView.isEditing()) {
                        CellSelection cellSelection = this.selectBorder;
                        if (cellSelection != null) {
                            // With select flags bits 0 and 1 both clear, a tap inside the
                            // selection only gives focus to the view.
                            if ((cellSelection.getSelectFlags() & 0x3) == 0) {
                                this.sheetView.setGainFocus(true);
                            } else if (motionEvent.getSource() == 8194 && SystemConfig.DESK && !SystemConfig.MINI_PAD) {
                                this.handleTapOnSelection(ranges, x, 1);
                            } else {
                                CellSelection cellSelection2 = this.selectBorder;
                                int row = this.selRow;
                                int column = this.selColumn;
                                BasicRange cellRange = cellSelection2.expandToMerged(row, column, row, column);
                                int type = this.sheetView.getTouchMode();
                                // Tapping inside a single-cell selection schedules the menu 200 ms
                                // later unless the cell has a hyperlink; onDoubleTap removes that
                                // message, so a quick second tap goes to editing instead of the
                                // menu.
                                if (ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) {
                                    if (this.sheetView.getActiveSheet().getHyperLink(this.selRow, this.selColumn) == null) {
                                        this.messageHandler.sendMessageDelayed(this.messageHandler.obtainMessage(SHOW_PASTE_DIALOG, new PendingSelection(x, selRow, selColumn, cellRange)), 200L);
                                    }
                                } else if (type != 2) {
                                    this.sheetView.setGainFocus(false);
                                    this.selectBorder.selectRange(cellRange, 0);
                                } else if (this.sheetView.getActiveSheet().getHyperLink(this.sheetView.getActiveRow(), this.sheetView.getActiveColumn()) != null && !this.sheetView.isLayoutPending()) {
                                    // In touch mode 2 with a multi-cell selection, a hyperlink on
                                    // the active cell opens the hyperlink menu; otherwise the cell
                                    // menu is scheduled for the active cell.
                                    this.showHyperlinkDialog(x, this.sheetView.getActiveRow(), this.sheetView.getActiveColumn());
                                } else {
                                    this.messageHandler.sendMessageDelayed(this.messageHandler.obtainMessage(SHOW_PASTE_DIALOG, new PendingSelection(x, this.sheetView.getActiveRow(), this.sheetView.getActiveColumn(), cellRange)), 200L);
                                }
                            }
                        }
                    }
                } else {
                    // An edit that cannot be stopped restores the previous cell and skips the
                    // hyperlink check.
                    this.selColumn = this.prevColumn;
                    this.selRow = this.prevRow;
                    this.hitRange = null;
                    return true;
                }
            }
            this.hitRange = null;
        }
        // Runs for any path that reaches it, so a tap on a hyperlink cell opens the hyperlink menu
        // even after the selection handling above; exceptions from the lookup are printed rather
        // than thrown.
        try {
            if (sheetView.getActiveSheet().getHyperLink(selRow, selColumn) != null && !sheetView.isLayoutPending()) {
                showHyperlinkDialog(x, selRow, selColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Also resets the reference so the next showComment creates a new popup rather than closing
     * one.
     */
    public void dismissCommentPopup() {
        if (commentPopup != null) {
            commentPopup.dismiss();
            commentPopup = null;
        }
    }

    /**
     * Only one message per code is ever pending because earlier ones are removed first. The time
     * is absolute uptime, and the result is false when the handler's queue no longer accepts
     * messages.
     */
    public boolean sendDelayedMessage(int what, Object obj, int arg1, int arg2, long uptimeMillis) {
        messageHandler.removeMessages(what);
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return this.messageHandler.sendMessageAtTime(message, uptimeMillis);
    }

    /**
     * Public entry to the pixel scroll path, subject to the same step and hidden-cell rules as
     * scrollByPixels.
     */
    public void scrollBy(int dx, int dy) {
        scrollByPixels(dx, dy);
    }

    /**
     * On phones a comment edit dialog opens with -1 for both positions; elsewhere the first
     * selected range's top-left cell goes to application action 777 as new comment data with index
     * -1, and an empty selection does nothing.
     */
    public void showCommentEditor() {
        if (SystemConfig.PHONE) {
            commentEditDialog = new SSCommentEditDialog(sheetView.getContext(), sheetView, -1, -1, true);
            commentEditDialog.show();
        } else {
            Worksheet worksheet = sheetView.getActiveSheet();

            Vector<BasicRange> selectVector = worksheet.getSelectVector();
            if (selectVector.size() < 1) return;

            BasicRange range = selectVector.get(0);
            int row = range.getStartRow();
            int column = range.getStartColumn();

            SSCommentData data = new SSCommentData(null, row, column, -1, true);

            YozoApplication.getInstance().performActionFromApplication(777, data);
        }
    }

    /**
     * Shows a comment for viewing, not editing.
     */
    public void showCommentPopup(SSCommentData data, boolean flag) {
        showComment(data, flag, false);
    }

    /**
     * On phones, flag true with the popup open closes it, resets the current comment id to -1 and
     * reapplies the selection. Otherwise the popup lists every commented cell and opens at the
     * tapped cell's entry. Other devices mark the data for viewing or editing and pass it to
     * application action 805.
     */
    public void showComment(SSCommentData data, boolean flag, boolean isEdit) {
        if (SystemConfig.PHONE) {
            if (flag) {
                if (commentPopup != null) {
                    commentPopup.dismiss();
                    commentPopup = null;
                    MainApp.getInstance().mCommentId = -1;
                    sheetView.getActiveSheet().setSelectVector(sheetView.getActiveSheet().getSelectVector(), true);
                    return;
                }
            }

            int objIndex = ExtendCellUtil.getCellExtAttrIndexAt(sheetView.getActiveSheet(), data.row, data.column);
            Worksheet worksheet = sheetView.getActiveSheet();
            // Each row of the matrix holds index, row and column, e.g. {3, 10, 2} becomes comment
            // index 3 at row 10, column 2.
            int[][] prects = ExtendCellUtil.getShapeIndexMatrix(worksheet);
            List<SSCommentData> list = new ArrayList<SSCommentData>();
            for (int i = 0; i < prects.length; i++) {
                int index = prects[i][0];
                int row = prects[i][1];
                int column = prects[i][2];
                SSCommentData comment = new SSCommentData(null, row, column, index);
                list.add(comment);
            }
            // An index of -1 means the tapped cell has no comment, so nothing is shown; an open
            // popup is updated in place instead of being recreated.
            if (objIndex != -1) {
                sheetView.hidePopups();

                if (commentPopup == null) {
                    commentPopup = new SSCommentPopupWindow(sheetView.getContext(), sheetView, list);
                    commentPopup.showCommentWindow(sheetView, objIndex);
                } else {
                    commentPopup.updateList(sheetView, list, objIndex);
                }
            }

        } else {
            data.edit = isEdit;
            YozoApplication.getInstance().performActionFromApplication(805, data);
        }
    }

    /**
     * Hides the soft keyboard and closes both menu kinds before creating the floating menu in
     * hyperlink mode, passing the read-only state so its buttons match, and places it over the
     * first selected range.
     */
    public void showHyperlinkDialog(int x, int row, int column) {
        MainApp.getInstance().hideSoftInput();
        CopyPasteDialog.closeCopyPasteInstance();
        CopyPasteDialogVivo.closeCopyPasteInstance();
        vivoDialog = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());

        vivoDialog.setHyperLinkDialog(true);
        vivoDialog.initHyperlink(MainApp.getInstance().isReadOnlyView());
        vivoDialog.setOnItemClicksListener(this);
        showPasteDialogAtSelection();
    }

    /**
     * Opens the floating cell menu sized to the selection: nothing opens while a file is being
     * saved, and outside range-selection mode the menu is positioned over the selection.
     */
    public void showCellEditDialog(int x, int row, int column, BasicRange range) {
        CopyPasteDialogVivo.closeCopyPasteInstance();
        if (MainApp.getInstance() == null) return;
        if (MainApp.getInstance().isSavingFile()) return;

        vivoDialog = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());

        if (!MainApp.getInstance().isSavingFile()) {
            CellSelection cellSelection = sheetView.getSelectBorder();
            if (cellSelection != null) {
                // Row and column counts of the selection's bounding range decide the menu's
                // content, e.g. B2:D5 gives 4 rows and 3 columns.
                BasicRange bounds = cellSelection.getBoundingRange();
                int rowCount = bounds.getRowCount();
                int columnCount = bounds.getColumnCount();
                vivoDialog.initDataCellSelected(rowCount, columnCount, sheetView);
                vivoDialog.setOnItemClicksListener(this);
                vivoDialog.setOnItemClicksListener2(this);
            }
        }

        if (!MainApp.getInstance().getMainControl().isInSelectRange()) {
            showPasteDialogAtSelection();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the controller, and that thread must have one.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CHECK_TAP: {
                    // The MotionEvent and coordinates are the ones stored when the message was
                    // posted, not the pointer's current position.
                    applyTouchSelection((MotionEvent) message.obj, message.arg1, message.arg2);
                    break;
                }
                case CHECK_LONG_PRESS: {
                    handleLongPress((MotionEvent) message.obj, message.arg1, message.arg2);
                    break;
                }
                // Messages whose object is not a PendingSelection are dropped.
                case SHOW_PASTE_DIALOG: {
                    if (!(message.obj instanceof PendingSelection)) break;
                    PendingSelection ps = (PendingSelection) message.obj;
                    showCellEditDialog(ps.screenX, ps.row, ps.column, ps.range);
                    break;
                }
                // Any other message code throws, so every posted code needs a case here.
                default: {
                    throw new RuntimeException("Unknown message " + message);
                }
            }
        }
    }
}
