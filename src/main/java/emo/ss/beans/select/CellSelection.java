/*
 * Keeps the sheet view's cell selection in step with touch, keys and painting. Ranges and
 * rectangles live in a SelectionModel, and after each change captureSelection copies them into
 * selectedRanges, rangeRects and cellRects, so activeRow and activeColumn must be set before it
 * runs. A touch goes through onTouchEvent to beginDrag, which copies the first range into
 * currentRange and currentRange2. Each move then runs updateHandleOnMove and updateSelectionAt,
 * and onTouchUp commits the result. A long press inside the selection starts a block move that
 * locateCell tracks. drawSelection and drawHandles paint from this state and from the bounds
 * array, which storeBounds must fill first.
 */
package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.android.java.awt.Graphics;
import com.android.java.awt.AlphaComposite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Composite;
import com.syrotro.office.base.R;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.PairCallback;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.edit.FillOperation;
import java.util.Vector;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.android.java.awt.Color;
import com.syrotro.bean.SSCommentData;
import emo.commonkit.UndoHelper;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.ExtendCellUtil;
import android.graphics.Region;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Stroke;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import emo.commonkit.SheetUtils;
import emo.ss.model.state.SelectionState;
import emo.commonobj.DCellAttr;
import emo.ss.ctrl.navigation.CellNavigator;
import app.selection2.RegionSelection;
import emo.doors.DoorsRegistry;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.model.copy.RangeCopier;
import emo.ss.model.copy.CellCopyHelper;
import emo.ss.model.copy.RangeCopier3;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.copy.ECut;
import emo.ss.model.copy.PasteSupport;
import java.util.Iterator;
import android.os.AsyncTask;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.ProgressDialogUtil;

/**
 * dispose and onChanged are its overridden members. dispose drops the model and view references,
 * and onChanged selects one cell grown to its merged area. Many public methods index
 * selectedRanges[0] or selectedRanges[activeIndex] without a length check, so they expect at least
 * one selected range.
 */
public class CellSelection implements AttributedObject, PairCallback {

    /**
     * 长按消息的处理器.
     */
    private class SelectHandler extends Handler {

        SelectHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // onTouchEvent posts code 1, with obj carrying the down MotionEvent and arg1/arg2 the
            // view x and y, which onLongPress receives unchanged. Any other code throws, so a new
            // message kind must be handled here before anything sends it.
            if (msg.what != 1) {
                throw new RuntimeException("Unknown message " + msg);
            }

            // handle long press
            CellSelection.this.onLongPress((MotionEvent) msg.obj, msg.arg1, msg.arg2);
        }
    }

    /**
     * Shared by every instance. drawSelectionBorder switches to thickStroke for its lines and sets
     * thinStroke back when it ends, so later painting on the same Graphics uses a 1-pixel line.
     */
    private static BasicStroke thickStroke = new BasicStroke(3F);
    private static BasicStroke thinStroke = new BasicStroke(1F);

    /**
     * Read once from the platform. ACTION_DOWN posts the long-press message at the event's down
     * time plus 200 ms plus this timeout, so a press must be held longer than the system default
     * before onLongPress runs.
     */
    private static final int longPressTimeout = ViewConfiguration
            .getLongPressTimeout();

    /**
     * beginDrag sets it; onTouchUp, onPointerDown and every ACTION_MOVE clear it. beginDrag does
     * nothing while it is true, so a second begin without a clear in between is ignored.
     */
    private boolean dragging;

    private int[] hitCell;

    private boolean moved;

    /**
     * The cell the cursor reached on the last moveCursor call made with onLoad. Moving vertically
     * out of a merged cell reuses anchorCol, moving sideways reuses anchorRow, and -1 (set by
     * onTouchUp) means there is no anchor.
     */
    private int anchorRow;
    private int anchorCol;

    /**
     * Copy of the model's rectangle array taken by captureSelection, holding the same Rectangle
     * objects. updateRects rewrites those objects in place, and restoreSelection rebuilds
     * cellRects from them.
     */
    private Rectangle[] rangeRects;

    /**
     * The selection area remembered by the last invalidateSelection call, so the next call can
     * repaint the union of the old and new areas; null when nothing is outstanding.
     */
    private Rectangle dirtyRect;

    /**
     * Region view id given to the last invalidateSelection call that had a non-empty
     * selectionBounds. reset() repaints that same region when it empties the bounds.
     */
    private int anchorIndex;

    /**
     * Row and column the finger points at during a handle drag, or -1 for an axis that is not
     * being dragged. updateSelectionAt resets both before each move, and updateSelectionRange
     * reads them to size currentRange. They can also carry -50, the value updateHandleOnMove uses
     * for an axis the handle does not move.
     */
    private int fixedRow;
    private int fixedColumn;

    /**
     * One of the HANDLE_ constants 0 to 11, written by hitTestHandles and testHit. Drawing,
     * dragging and touch-up choose their behaviour by it, and 11 (HANDLE_INSIDE) is the value
     * isResizing tests.
     */
    public byte handleType;

    /**
     * 主要的标志位，通过位操作过的
     */
    private int flags;

    /**
     * Chooses the drag-drop operation when applyCopyMode picks the mode itself: true gives 2, 6 or
     * 7, false gives 1, 8 or 9, depending on extended and flag 0x400.
     */
    private boolean dirty;

    private int fromRow;
    /**
     * Column of the pressed cell inside the block being moved, counted from the block's first
     * column and clamped into the block by onLongPress. locateCell subtracts it, so the block
     * follows the finger at the same offset.
     */
    private int colOffset;

    /**
     * The four arrow drawables come from the view's arrowLeft, arrowUp, arrowRight and arrowDown
     * through loadHandleDrawables and stay null until that runs. The drawing code and testHit call
     * it before using the arrows.
     */
    private Drawable cornerHandle;

    /**
     * Two bits taken from the packed cell position in locateCell. refreshState passes them to
     * applyBounds, whose low two bits pick the region view.
     */
    private int flags2;

    private Drawable topHandle;

    /**
     * Whether the single dragged cell holds a number that is not formatted as a date or time.
     * updateNumericFlag sets it at drag start, and onPointerDown clears it.
     */
    private boolean numericCell;

    private Drawable columnHandle;

    private Point downPoint;

    private Drawable bottomHandle;

    /**
     * Circle drawn at the selection corners, loaded once by getPointHandle. Its current bounds set
     * the size of every point handle and the hit radius in hitTestHandles.
     */
    private Drawable pointHandle;

    /**
     * True while the arrow handles are shown and the drag edits currentRange and selectionBounds
     * instead of the model. setActive changes it together with the range copy, the repaint and the
     * state report.
     */
    public boolean active;

    private int anchorColumn;
    private int anchorRow2;
    /**
     * Reused as a limit. beginDrag stores getMaxHeight() here, and updateHandleOnMove ignores any
     * point whose sheet y is at or beyond it.
     */
    public int currentIndex = -1;
    private int startX;
    private int startY;
    private int lastX;
    private int lastY;
    private int offsetX;
    private int offsetY;

    private Bitmap handleBitmap;

    private Point lastPoint;

    /**
     * Position of the last ACTION_DOWN in view coordinates. updateHandleOnMove treats movement
     * within touchSlop of this point as no drag, and ACTION_MOVE cancels the long press after more
     * than 5 pixels.
     */
    public int downX = -1;
    public int downY = -1;
    public int moveX = -1;
    public int moveY = -1;

    /**
     * Set through setEnabled. While it is true, drawSelection leaves out the round point handles
     * of an idle selection.
     */
    public boolean enabled2 = false;

    /**
     * When false, drawSelection and drawHandles paint nothing.
     */
    private boolean showHandles = true;

    /**
     * With handleType 5, drawSelectionBorder XOR-fills the start rectangle and the border area
     * while this is true. beginDrag clears it.
     */
    private boolean autoScroll = false;

    /**
     * Makes applyCopyMode choose the insert modes 6 to 9 rather than 1 or 2 when it picks the mode
     * itself.
     */
    private boolean extended = false;

    /**
     * False from ACTION_DOWN until ACTION_UP; isExpanded reports it.
     */
    private boolean enabled = true;

    /**
     * Width of the band along each pane edge in which a drag auto-scrolls. The constructor
     * replaces the 20 with 30 dp converted to pixels.
     */
    private int edgeMargin = 20;

    /**
     * The ranges given to setRanges and returned by getMergedRanges. onTouchUp compares its first
     * entry with the current first range to decide whether a tap opens the cell editor.
     */
    private BasicRange[] previousRanges = null;

    SheetView sheetController;

    /**
     * Alpha 178 of 255, about 70 % opacity, for the bitmap that drawDragBitmap paints under the
     * finger.
     */
    private Paint bitmapPaint;

    private SelectHandler handler;

    /**
     * Snapshot of the model's ranges taken by captureSelection. It is empty at start and after
     * resetSelection(boolean), while many methods index [0] or [activeIndex] without checking.
     */
    private BasicRange[] selectedRanges;

    /**
     * Pixel bounds of currentRange while active, and of the moving block during a long-press move
     * (set by applyBounds). reset() makes it zero-sized.
     */
    private Rectangle selectionBounds;

    /**
     * Rectangles used for shading and hit tests, built by computeHandleRects. For one range they
     * are the outer bounds followed by four strips around the active cell; for several ranges they
     * are the non-overlapping pieces from subtractOverlaps.
     */
    private Rectangle[] cellRects;

    /**
     * Reused by every computeCellBounds call, so the rectangle it returns changes on the next
     * call.
     */
    private Rectangle selectionRect;

    /**
     * The current active cell row and column.
     */
    private int activeRow;
    /**
     * -1 for both activeRow and activeColumn means there is no active cell yet. selectCell2 and
     * extendSelection(int, int, boolean) then start a new selection instead of extending.
     */
    private int activeColumn;
    /**
     * Index in selectedRanges of the range that holds the active cell, copied from the model.
     * resetSelection(boolean) sets it to 0.
     */
    private int activeIndex;

    /**
     * Working copy of the first selected range that a handle drag resizes. On release,
     * refreshSelection or RangeEditTask hands it to FillOperation.editRange.
     */
    private BasicRange currentRange;

    /**
     * The first range as it stood when the drag began. updateSelectionRange anchors the moving
     * edge to its sides, and classifyRange, getEdgeFlag and edgeCrossed compare the dragged range
     * with it.
     */
    private BasicRange currentRange2;

    /**
     * 选择模型的类.
     */
    private SelectionModel selectionModel;

    /**
     * Platform touch slop, in pixels, for the host's display.
     */
    private int touchSlop;

    /**
     * One drawable reused for every drag-assist mark. Each draw method moves its bounds before
     * drawing and reads the width and height back from those bounds, which keep the intrinsic
     * size.
     */
    public Drawable dragAssistDrawable;

    /**
     * Creates everything the drawing and touch code reads later, so the arrays start empty rather
     * than null. The host view is registered as a listener, so fireSelectEvent reaches it.
     */
    public CellSelection(SheetView host) {
        new Matrix();
        sheetController = host;
        bitmapPaint = new Paint();
        bitmapPaint.setAlpha(178);
        handler = new SelectHandler();
        selectedRanges = new BasicRange[0];
        selectionBounds = new Rectangle(0, 0, 0, 0);
        cellRects = new Rectangle[0];
        selectionRect = new Rectangle();

        activeRow = -1;
        activeColumn = -1;
        activeIndex = -1;

        currentRange = new BasicRange(0, 0, 0, 0);
        currentRange2 = new BasicRange(0, 0, 0, 0);

        selectionModel = new SelectionModel();
        selectionModel.addSelectListener(host);

        // The auto-scroll band is 30 dp converted to pixels by dip2px, which replaces the 20
        // pixels from the field initialiser.
        edgeMargin = Utils.dip2px(host.getContext(), 30.0F);
        
        ViewConfiguration cfg = ViewConfiguration.get(host.getContext());
        touchSlop = cfg.getScaledTouchSlop();

        dragAssistDrawable = host.getResources().getDrawable(R.drawable.yozo_ui_drag_assist);
        // The bounds are set to the intrinsic size because the handle-drawing methods take the
        // mark's width and height from getBounds() before they move it.
        dragAssistDrawable.setBounds(0, 0, dragAssistDrawable.getIntrinsicWidth(), dragAssistDrawable.getIntrinsicHeight());

    }

    private void refreshSelection(int type) {
        // Type 11 is HANDLE_INSIDE, a press inside the selection, which edits nothing here. For
        // other types FillOperation.editRange applies the dragged currentRange. A non-zero result
        // reselects it with the current active cell; zero leaves the active state through
        // setActive(false).
        if (type != 11) {

            type = FillOperation.editRange(sheetController.getModel(), currentRange,
                    type);

            if (type != 0)
                selectRangeAt(currentRange, activeRow, activeColumn);
            else
                setActive(false);
        }
    }

    private void onTouchUp(MotionEvent event, int x, int y, boolean click) {
        // A touch-up commits only when the main control reports !canSelection and no cell is being
        // edited. Otherwise only downPoint and dragging are cleared.
        downPoint = null;
        dragging = false;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()
                && !sheetController.isEditing()) {
            // -65 and -129 are the bitwise complements of 64 and 128, the status flags
            // updateHandleOnMove sets when a drag crosses a split line.
            sheetController.setStatusFlags(-65);
            sheetController.setStatusFlags(-129);
            anchorRow = -1;
            anchorCol = -1;
            dragging = false;
            // Active means an arrow-handle drag. It commits only when the dragged range differs
            // from the first selected range.
            if (active) {
                if (!currentRange.equals(selectedRanges[0])) {
                    // 整行、整列或超过50个单元格的区域
                    boolean large = currentRange.isWholeRow() || currentRange.isWholeColumn();
                    // The test multiplies differences, not counts. Rows 0 to 10 and columns 0 to 5
                    // give 10 * 5 = 50, which is not above 50, so that 66-cell block is still
                    // edited on the UI thread.
                    if (!large) {
                        int startRow = currentRange.getStartRow();
                        int startColumn = currentRange.getStartColumn();
                        large = (currentRange.getEndRow() - startRow)
                                * (currentRange.getEndColumn() - startColumn) > 50;
                    }
                    // On a mini pad a large edit runs in RangeEditTask behind a progress dialog.
                    // Everywhere else it runs here, followed by the same action 462 report of the
                    // active state.
                    if (large && SystemConfig.MINI_PAD) {
                        new RangeEditTask(sheetController.getModel(), 0).execute(new Void[0]);
                    } else {
                        refreshSelection(0);
                        // selectionBounds is measured again after the commit, because
                        // refreshSelection may have reselected the range or left the active state.
                        selectionBounds = getRangeRectangle(currentRange);
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, 10, active});
                    }
                }
            } else {
                // Point and edge handles (types 1 to 6) go back to 0 with a repaint, so the idle
                // look returns after a handle drag.
                byte type = handleType;
                if (type >= 1 && type <= 6) {
                    handleType = 0;
                    sheetController.postInvalidate();
                }
                // On phones and mini pads without a visible formula bar, the range status is
                // recalculated here from the selection vector.
                if ((SystemConfig.PHONE || SystemConfig.MINI_PAD) && !MainApp.getInstance().getMainControl()
                        .getFormulaBar().getFormulaBarViewInteractive().isShowFormulaBar()) {
                    MainApp.getInstance().getMainControl().getSsMainControl()
                            .calculateRange(sheetController.getSelectVector(), sheetController.getActiveSheet());
                }
                BasicRange range = getSelectedRanges()[0];
                // A whole-column or whole-row selection shows the header's copy/paste menu instead
                // of the cell editor and returns. The menu is skipped when a select-range mode is
                // on or header selection is disabled.
                if (isFullColumn()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange()
                            && !sheetController.isHeaderSelectDisabled()) {
                        sheetController.getColumnHeader().showCopyPasteMenu(x, range, sheetController);
                    }
                    return;
                }
                if (isFullRow()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange()
                            && !sheetController.isHeaderSelectDisabled()) {
                        sheetController.getRowHeader().showCopyPasteDialog(x, y, range, sheetController);
                    }
                    return;
                }
                // When previous ranges are known and the tap moved the selection to a different
                // single cell or merged area, click is cleared. The editor therefore opens only
                // when the tapped cell was already the selection.
                BasicRange[] previous = previousRanges;
                if (previous != null && previous[0] != null) {
                    BasicRange[] current = selectedRanges;
                    if (current != null && current[0] != null && !previous[0].equals(current[0])
                            && (current[0].getStartRow() == current[0].getEndRow()
                            && current[0].getStartColumn() == current[0].getEndColumn()
                            || SheetLayoutUtil.isMergeRange(sheetController.getActiveSheet(), current[0]))) {
                        click = false;
                    }
                }
                if (click) {
                    // The editor dialog gets the tap's x position and the range's r0() and c0()
                    // cell.
                    int r0 = range.r0();
                    int c0 = range.c0();
                    sheetController.getEventProcessor().showCellEditDialog(x, r0, c0, range);
                }
            }
        }
    }

    private void drawSelectionBackground(Rectangle rect, Graphics g) {
        // The color is set before the empty check, so even an empty rectangle leaves the shadow
        // color on g.
        Graphics2D g2d = (Graphics2D) g;
        g.setColor(Theme.shadowSoft);
        if (rect == null || (rect.width <= 0 || rect.height <= 0)) {
            return;
        }
        Composite old = g2d.getComposite();
        int alpha = Theme.shadowSoft.getAlpha();
        // A translucent theme color draws through an alpha composite with factor alpha / 255
        // (alpha 128 gives about 0.5). The old composite is put back afterwards, so later fills
        // are not faded.
        if (alpha != 255) {
            g2d.setComposite(AlphaComposite.getInstance(
                    3, alpha / 255f));
        }
        // Inset by one pixel at the top-left and by three in size: a 100 by 20 rectangle fills 97
        // by 17, starting at x + 1, y + 1.
        g2d.fillRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
        if (alpha != 255) {
            g2d.setComposite(old);
        }
    }

    private void captureSelection(boolean notify) {
        // Order matters. selectedRanges and activeIndex must be current before computeHandleRects
        // reads them. The rangeRects copy keeps the plain range rectangles, because cellRects is
        // then replaced by the handle pieces.
        selectedRanges = selectionModel.getRanges();
        cellRects = selectionModel.getRects();
        rangeRects = new Rectangle[cellRects.length];
        System.arraycopy(cellRects, 0, rangeRects, 0, cellRects.length);
        activeIndex = selectionModel.getActiveIndex();
        cellRects = computeHandleRects(cellRects, activeRow, activeColumn);
        // Without notify the snapshot changes silently, and listeners keep the old selection until
        // a later fireSelectEvent.
        if (notify) {
            selectionModel.fireSelectEvent();
        }
    }

    private Rectangle computeCellBounds() {
        // Returns the bounds of the active cell, or of the whole merged area when the active cell
        // lies in one.
        SheetView c = sheetController;
        int r = activeRow;
        int cl = activeColumn;
        Rectangle a = c.getBoundsInRegion(0, r, cl, false);

        final Rectangle result = selectionRect;
        result.x = a.x;
        result.y = a.y;
        boolean lockWidth = false;
        Vector<BasicRange> mergeList = sheetController.getActiveSheet()
                .getMergeVector();
        // Merges are scanned from the end, and the first one that contains the active cell wins.
        // Its end cell gives the far corner.
        if (mergeList != null && mergeList.size() != 0) {
            for (int i = mergeList.size() - 1; i >= 0; i--) {
                BasicRange mergeRange = mergeList.get(i);
                if (mergeRange.contains(activeRow, activeColumn)) {
                    int mR2 = mergeRange.getEndRow();
                    int mC2 = mergeRange.getEndColumn();
                    a = sheetController.getBoundsInRegion(0, mR2, mC2,
                            false);
                    lockWidth = true;
                    break;
                }
            }
        }

        if (lockWidth) {
            // The width reaches the far edge of the merge's end cell. With the active cell at x
            // 100 and the end cell at x 200, width 60, the width is 200 + 60 - 100 = 160.
            result.width = a.width + a.x - result.x;
            result.height = a.height + a.y - result.y;
        } else {
            result.width = a.width;
            result.height = a.height;
        }
        return selectionRect;
    }

    private Rectangle getRangeRectangle(BasicRange range) {
        // Pixel rectangle of a range in the active region. Where an edge matches the first
        // selected range (its c0(), c1(), r0() or r1()), the cached cellRects[0] position or size
        // is reused; otherwise offsets and sizes are measured from the view.
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        int id = sheetController.getActiveRegionViewID();
        int x = 0;
        int width = 0;
        int y = 0;
        int height = 0;

        // With no selection yet, every value is measured from the view.
        if (selectedRanges != null && selectedRanges.length > 0) {
            if (startColumn == selectedRanges[0].c0()) {
                // the same
                if (cellRects[0] == null) {
                    x = sheetController.computeColumnOffset(id, startColumn, false);
                } else {
                    x = cellRects[0].x;
                }
                if (endColumn == selectedRanges[0].c1()) {
                    // the same
                    if (cellRects[0] != null) {
                        width = cellRects[0].width;
                    } else {
                        width = sheetController.getColumnsWidthSum(startColumn,
                                endColumn);
                    }
                } else {
                    width = sheetController.getColumnsWidthSum(startColumn,
                            endColumn);
                }
            } else {
                x = sheetController.computeColumnOffset(id, startColumn, false);
                width = sheetController
                        .getColumnsWidthSum(startColumn, endColumn);
            }

            if (startRow == selectedRanges[0].r0()) {
                // the same
                if (cellRects[0] == null) {
                    y = sheetController.computeRowOffset(id, startRow, false);
                } else {
                    y = cellRects[0].y;
                }
                if (endRow == selectedRanges[0].r1()) {
                    // the same
                    if (cellRects[0] != null) {
                        height = cellRects[0].height;
                    } else {
                        height = sheetController.getScaledRowHeight(startRow,
                                endRow);
                    }
                } else {
                    height = sheetController
                            .getScaledRowHeight(startRow, endRow);
                }
            } else {
                y = sheetController.computeRowOffset(id, startRow, false);
                height = sheetController.getScaledRowHeight(startRow, endRow);
            }

        } else {
            x = sheetController.computeColumnOffset(id, startColumn, false);
            width = sheetController.getColumnsWidthSum(startColumn, endColumn);
            y = sheetController.computeRowOffset(id, startRow, false);
            height = sheetController.getScaledRowHeight(startRow, endRow);
        }
        return new Rectangle(x, y, width, height);
    }

    private void loadHandleDrawables() {
        // Must run before the arrow fields are read, since they stay null until the first call.
        cornerHandle = sheetController.arrowLeft;
        topHandle = sheetController.arrowUp;
        columnHandle = sheetController.arrowRight;
        bottomHandle = sheetController.arrowDown;
    }

    private void invalidateSelection(int viewid) {
        // Computes the repaint area for a change of selectionBounds. The row-band and column-band
        // flags (0x200 and 0x100) grow the area 6 pixels up or left, so the ticks
        // drawSelectionBorder draws beyond the edge are included.
        int x = selectionBounds.x;
        int y = selectionBounds.y;
        int width = selectionBounds.width;
        int height = selectionBounds.height;
        int gap = 0;
        if (width > 0) {
            anchorIndex = viewid;
            if ((flags & 512) != 0) {
                gap = 6;
                y -= gap;
                height += gap;
            } else if ((flags & 256) != 0) {
                gap = 6;
                x -= gap;
                width += gap;
            }
        }
        // Nothing was pending and nothing is shown, so there is nothing to repaint.
        if (dirtyRect == null) {
            if (width == 0) {
                return;
            }
            dirtyRect = new Rectangle(x, y, width, height);
        } else {
            int rx = dirtyRect.x;
            int ry = dirtyRect.y;
            int rw = dirtyRect.width;
            int rh = dirtyRect.height;
            // The selection is gone: the previous area is repainted once and then forgotten.
            if (width == 0) {
                dirtyRect = null;
                width = rw;
                height = rh;
                x = rx;
                y = ry;
            } else {
                // 重绘区域取新旧矩形的并集
                dirtyRect.setBounds(x, y, width, height);
                // dirtyRect now holds only the new area, but this repaint covers both. A new area
                // of 10,10,100,20 and an old one of 50,50,100,20 give 10,10,140,60.
                int nx = Math.min(x, rx);
                int nw = Math.max(x + width, rx + rw) - nx;
                int ny = Math.min(y, ry);
                int nh = Math.max(y + height, ry + rh) - ny;
                x = nx;
                y = ny;
                width = nw;
                height = nh;
            }
        }
        // Padding is 12 pixels on every side while active, because the arrows sit 10 pixels
        // outside the edges. Otherwise it is 2 up and left and 1 down and right. The 10,10,140,60
        // area above becomes -2,-2,164,84 when active.
        if (active) {
            gap = 12;
            x -= gap;
            y -= gap;
            width += gap * 2;
            height += gap * 2;
        } else {
            x -= 2;
            y -= 2;
            width += 3;
            height += 3;
        }
        sheetController.invalidateRegion(x, y, width, height);
    }

    private void selectRange(int startRow, int startColumn, int endRow,
            int endColumn, final int focusRow, final int focusColumn,
            boolean notify, int type) {
        // These are the sheet limits used throughout: rows 0 to 65535 and columns 0 to 16383. Any
        // corner outside them drops the call without a change.
        if ((startRow < 0) || (startColumn < 0) || (startRow > 65535)
                || (startColumn > 16383) || (endRow < 0) || (endColumn < 0)
                || (endRow > 65535) || (endColumn > 16383)) {
            return;
        }
        // The focus test below uses the requested corners, not the merged ones. A focus inside the
        // widened part but outside the request therefore falls back to the range's top-left.
        BasicRange rg = expandToMerged(startRow, startColumn, endRow,
                endColumn);
        Rectangle newRect = getRangeRectangle(rg);
        int row, column;
        if ((focusRow >= startRow) && (focusRow <= endRow)
                && (focusColumn >= startColumn) && (focusColumn <= endColumn)) {
            row = focusRow;
            column = focusColumn;
        } else {
            row = rg.getStartRow();
            column = rg.getStartColumn();
        }
        activeRow = row;
        activeColumn = column;
        // activeRow and activeColumn are set before captureSelection, because it builds the handle
        // strips around them.
        selectionModel.appendRange(rg, newRect, row, column, type);
        captureSelection(notify);

    }

    private void selectRange(int startRow, int startColumn, int endRow,
            int endColumn, boolean notify, int type) {
        // A focus of -1 never lies in a range, so the active cell becomes the range's top-left.
        selectRange(startRow, startColumn, endRow, endColumn, -1, -1, notify, type);
    }

    private Drawable getPointHandle() {
        // Loaded lazily from the application resources on first use.
        if (pointHandle == null) {
            pointHandle = MainApp.getInstance().getResources()
                    .getDrawable(R.drawable.yozo_office_ss_select_point_color_circle);
        }
        SheetView view = sheetController;
        // Hiding shrinks the bounds to nothing. The size taken from them in drawSelection and
        // hitTestHandles then becomes 0, so the point handle is neither drawn nor hit except at
        // its exact point.
        if (view != null && view.isSelectPointHidden()) {
            pointHandle.setBounds(0, 0, 0, 0);
        } else {
            pointHandle.setBounds(0, 0, pointHandle.getIntrinsicWidth(), pointHandle.getIntrinsicHeight());
        }
        return pointHandle;
    }

    private int getMaxHeight() {
        // When the view's last row reaches sheet row 65535, the height is measured to the bottom
        // of that row. Otherwise it is the view's total size when zoomed in, or the sheet size, in
        // dimension 1.
        if (sheetController.getRowEdge(0) >= 65535) {
            return sheetController.computeRowOffset(0, 65535, false)
                    + sheetController.getScaledRowHeight(65535, 65535);
        }
        return sheetController.getZoom() > 1.0 ? sheetController
                .getViewTotalSize(1) : sheetController.getSheetSize(1);
    }

    private int getMaxWidth() {
        // Same rule for the width, using column 16383 and dimension 0.
        if (sheetController.getColumnEdge(0) >= 16383) {
            return sheetController.computeColumnOffset(0, 16383, false)
                    + sheetController.getColumnsWidthSum(16383, 16383);
        }
        return sheetController.getZoom() > 1.0 ? sheetController
                .getViewTotalSize(0) : sheetController.getSheetSize(0);
    }

    private int[] getAdjustedCells(int dx, int dy) {
        // End-mode jump. dx picks the row direction and dy the column direction, each moving to
        // the next or previous data cell that SheetLayoutUtil finds. onChanged then selects that
        // single cell, grown to any merge.
        int row = activeRow;
        int column = activeColumn;

        Worksheet sheet = sheetController.getActiveSheet();
        if (dx < 0) {
            row = SheetLayoutUtil.findPrevDataRow(sheet, activeRow, activeColumn);
        } else if (dx > 0) {
            row = SheetLayoutUtil.findNextDataRow(sheet, activeRow, activeColumn);
        }

        if (dy < 0) {
            column = SheetLayoutUtil.findPrevDataColumn(sheet, activeRow, activeColumn);
        } else if (dy > 0) {
            column = SheetLayoutUtil.findNextDataColumn(sheet, activeRow, activeColumn);
        }

        onChanged(row, column);
        int[] result = new int[2];
        result[0] = row;
        result[1] = column;

        return result;
    }

    private void selectMergedRange(int start_row, int start_column,
            int end_row, int end_column, boolean notify, boolean gesture,
            int type) {
        // Corners are put in order first, so the merge test can assume start <= end.
        if (start_row > end_row) {
            int i = end_row;
            end_row = start_row;
            start_row = i;
        }
        if (start_column > end_column) {
            int i = end_column;
            end_column = start_column;
            start_column = i;
        }
        // 整行或整列选择时不按合并单元格扩展
        if (gesture || (start_row != 0 || end_row != 65535)
                && (start_column != 0 || end_column != 16383)) {
            // Whole passes repeat until no merge widens the range, because growing over one merge
            // can make it touch another. Selecting 5,5 with merges 4,4-6,6 and 6,6-8,8 ends at
            // 4,4-8,8. Whole rows and columns skip this unless gesture is true.
            Vector<BasicRange> mergeList = sheetController.getActiveSheet()
                    .getMergeVector();
            if (mergeList != null && mergeList.size() != 0) {
                boolean modified = true;
                while (modified) {
                    modified = false;
                    for (int i = mergeList.size() - 1; i >= 0; i--) {
                        BasicRange mergeRange = mergeList.get(i);
                        int mR1 = mergeRange.getStartRow();
                        int mC1 = mergeRange.getStartColumn();
                        int mR2 = mergeRange.getEndRow();
                        int mC2 = mergeRange.getEndColumn();
                        if (((start_row <= mR2 && end_row >= mR1) && (start_column <= mC2 && end_column >= mC1))) { // 重合

                            if (mR1 < start_row) {
                                start_row = mR1;
                                modified = true;
                            }
                            if (mC1 < start_column) {
                                start_column = mC1;
                                modified = true;
                            }
                            if (mR2 > end_row) {
                                end_row = mR2;
                                modified = true;
                            }
                            if (mC2 > end_column) {
                                end_column = mC2;
                                modified = true;
                            }
                        }
                    }
                }
            }
        }

        // The rectangle is measured from the active region's offsets and passed to the model's
        // selectRange, where the other selection paths use appendRange.
        int id = sheetController.getActiveRegionViewID();
        int x = sheetController.computeColumnOffset(id, start_column, false);
        int y = sheetController.computeRowOffset(id, start_row, false);
        int width = sheetController.getColumnsWidthSum(start_column, end_column);
        int height = sheetController.getScaledRowHeight(start_row, end_row);
        Rectangle newRect = new Rectangle(x, y, width, height);
        selectionModel.selectRange(new BasicRange(start_row, start_column, end_row, end_column), newRect, type);

        captureSelection(notify);
    }

    private Vector<BasicRange> getSplitRanges(BasicRange range) {
        // Returns the merged areas that intersect the range, in reverse of the order
        // SheetLayoutUtil gives them. With none it returns null rather than an empty vector, which
        // moveToVisibleCell and skipRanges both accept.
        BasicRange[] intersectingMergeRanges = SheetLayoutUtil.getIntersectingMergeRanges(sheetController.getActiveSheet(), range.getStartRow(),
                range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        if(intersectingMergeRanges == null || intersectingMergeRanges.length < 1){
            return null;
        }
        Vector<BasicRange> result = new Vector<>();
        for (int i = intersectingMergeRanges.length-1; i >= 0; i--) {
            result.add(intersectingMergeRanges[i]);
        }
        return result;
    }

    private void restoreSelection(boolean notify) {
        // Reads the active cell back from the model and rebuilds cellRects from rangeRects. It
        // relies on an earlier captureSelection having set rangeRects for the same ranges.
        activeRow = selectionModel.getActiveRow();
        activeColumn = selectionModel.getActiveColumn();
        activeIndex = selectionModel.getActiveIndex();
        cellRects = computeHandleRects(rangeRects, activeRow, activeColumn);
        if (notify) {
            selectionModel.fireSelectEvent();
        }
    }

    private boolean isRangeEditable(int row1, int col1, int row2,
            int col2) {
        // An unprotected sheet allows everything. On a protected sheet, a range with locked cells
        // needs option bit 1, and a range without locked cells needs bit 2.
        Worksheet sheet = sheetController.getActiveSheet();
        if (!sheet.isProtected()) {
            return true;
        }
        int permission = sheet.getProtectOption();
        if (EditRangeGuard.hasLockedCell(sheet, row1, col1, row2, col2)) {
            return (permission & 1) != 0;
        }
        return (permission & 2) != 0;
    }

    /**
     * dir: 0 向下, 1 向右, 2 向上, 3 向左.
     */
    private boolean moveActiveCell(BasicRange rg, int dir, boolean reg) {
        // Steps the active cell one place inside rg, wrapping to the next column or row at an
        // edge. With rows 2 to 4 and columns 1 to 3, moving down from 4,1 goes to 2,2. A step past
        // the last column, or before the first row, leaves rg and returns false so moveSelection
        // can go on to another range; otherwise moveToVisibleCell skips merged and hidden cells.
        int sr = rg.getStartRow();
        int sc = rg.getStartColumn();
        int er = rg.getEndRow();
        int ec = rg.getEndColumn();
        Vector<BasicRange> splitRanges = getSplitRanges(rg);
        int row;
        int col;
        if (dir == 0) {
            row = activeRow + 1;
            col = activeColumn;

            if (row > er) {
                col = activeColumn + 1;
                row = sr;
            }
        } else if (dir == 1) {
            row = activeRow;
            col = activeColumn + 1;

            if (col > ec) {
                row = activeRow + 1;
                col = sc;
            }
        } else if (dir == 2) {
            row = activeRow - 1;
            col = activeColumn;

            if (row < sr) {
                col = activeColumn - 1;
                row = er;
            }
        } else if (dir == 3) {
            row = activeRow;
            col = activeColumn - 1;

            if (col < sc) {
                row = activeRow - 1;
                col = ec;
            }
        } else {
            // An unknown direction gives -1, which fails the bounds test below for any range on
            // the sheet.
            row = -1;
            col = -1;
        }

        if ((row < sr) || (row > er) || (col < sc) || (col > ec)) {
            return false;
        }
        return moveToVisibleCell(splitRanges, dir, rg, row, col, reg);
    }

    private boolean updateNumericFlag(BasicRange range) {
        // Only the range's top-left cell is examined.
        Worksheet sheet = sheetController.getActiveSheet();
        int row = range.getStartRow();
        int column = range.getStartColumn();
        Object value = sheet.getCellValue(row, column);
        boolean b = value instanceof Number
                && !sheet.getBook().isDateTimeFormate(
                        sheet.getAttribute(row, column));
        numericCell = b;
        return b;
    }

    /** 拖动时的参照区域 */
    private BasicRange activeRange;


    private int state;

    /** 上次的触摸点 */
    private Point anchorPoint;

    /**
     * 保存的上一次触摸的位置
     */
    private Point anchorPoint2;

    /**
     * 边界检查,
     * @param startRow 起始行
     * @param endRow 终止行
     * @param startColumn 起始列
     * @param endColumn 终止列
     * @param area 矩形
     * @param x x
     * @param y y
     * @return 点在边界附近之外时, 对应分量为1
     */
    private Point computeOffscreenFlags(int startRow, int endRow, int startColumn, int endColumn,
                                        Rectangle area, int x, int y) {
        // Answers, per axis, whether the sheet point lies outside the bands that straddle the
        // selection's edges, which is when a drag should move that edge. A band reaches one sixth
        // of the neighbouring column width, capped at 20 pixels, so a 90-pixel column gives 15 and
        // a 150-pixel one gives 20. For rows it is one sixth of the height, capped at 15.
        Point point = new Point();
        byte type = handleType;
        // The x test applies to handles that move a column edge and to whole-column selections.
        if (type == 2 || type == 4 || type == 8
                || type == 10 || type == 5 || type == 6
                || (startRow == 0 && endRow == 65535)) {
            int left = area.x;
            int right = area.width + left;
            int prevWidth = sheetController.getColumnWidth(startColumn - 1) / 6;
            int prevBand = prevWidth > 20 ? 20 : prevWidth;
            int startWidth = sheetController.getColumnWidth(startColumn) / 6;
            int startBand = startWidth > 20 ? 20 : startWidth;
            int endWidth = sheetController.getColumnWidth(endColumn) / 6;
            int endBand = endWidth > 20 ? 20 : endWidth;
            int nextWidth = sheetController.getColumnWidth(endColumn + 1) / 6;

            // l and r are the outer limits of the bands beside the left and right edges. At column
            // 0 or 16383 there is no neighbour, so that side adds nothing.
            int l = left - (startColumn > 0 ? prevBand : 0);
            int r = (endColumn >= 16383 ? 0 : nextWidth <= 20 ? nextWidth : 20) + right;

            // True when x lies in neither edge band and, for a one-column range, also outside that
            // column.
            if ((startColumn != endColumn || x < left || x > right)
                    && (x < right - (endColumn <= 0 ? 0 : endBand) || x > r)
                    && (x < l || x > (startColumn >= 16383 ? 0 : startBand) + left)) {
                Point anchor = anchorPoint;
                if (anchor != null && (x <= r || x >= anchor.x) && x < l) {
                    int anchorX = anchor.x;
                }
                point.x = 1;

                // While active only one axis is reported, so a point past a column band never also
                // moves a row edge.
                if (active) {
                    return point;
                }
            }
        }
        type = handleType;
        // The y test covers handles that move a row edge and whole-row selections, with bands
        // capped at 15 pixels.
        if (type == 1 || type == 3 || type == 5
                || type == 6 || type == 7 || type == 9
                || (startColumn == 0 && endColumn == 16383)) {
            int top = area.y;
            int bottom = area.height + top;
            int prevHeight = sheetController.getRowHeight(startRow - 1) / 6;
            int prevBand = prevHeight > 15 ? 15 : prevHeight;
            int startHeight = sheetController.getRowHeight(startRow) / 6;
            int startBand = startHeight > 15 ? 15 : startHeight;
            int endHeight = sheetController.getRowHeight(endRow) / 6;
            int endBand = endHeight > 15 ? 15 : endHeight;
            int next = sheetController.getRowHeight(endRow + 1) / 6;

            int t = top - (startRow <= 0 ? 0 : prevBand);
            int b = (endRow < 65535 ? next <= 15 ? next : 15 : 0) + bottom;

            if ((startRow != endRow || y < top || y > bottom)
                    && (y < bottom - (endRow <= 0 ? 0 : endBand) || y > b)
                    && (y < t || y > (startRow >= 65535 ? 0 : startBand) + top)) {
                Point anchor = anchorPoint;
                if (anchor != null && (y <= b || y >= anchor.y) && y < t) {
                    int anchorY = anchor.y;
                }
                point.y = 1;

                if (active) {
                }
            }
        }
        return point;
    }

    /**
     * 移动到可见的单元格
     * @param mergeRanges 合并单元格的范围
     * @param positon 移动方向, 0/1向后(按列/按行), 2/3向前(按列/按行)
     * @param newRange 新的选择区域
     * @param row 行
     * @param column 列
     * @param magicKeySelectionMode 为true时也跳过没有数据的行
     * @return true:找到的单元格在区域内，false: 不在区域内
     */
    private boolean moveToVisibleCell(Vector mergeRanges, int positon,
                                      BasicRange newRange, int row, int column, boolean magicKeySelectionMode) {

        // Corrects a candidate cell so the active cell never lands inside a merge except on its
        // top-left cell, and never on a hidden row or column. Steps wrap inside newRange the way
        // moveActiveCell's do.
        int startRow = newRange.getStartRow();
        int startCol = newRange.getStartColumn();
        int endRow = newRange.getEndRow();
        int endCol = newRange.getEndColumn();

        boolean result = mergeRanges != null;

        //跳过合并单元格, 直到位置不在合并区域内或在其首格
        while (result) {
            // Each pass scans the merges from the end. A move keeps the scan going and forces
            // another pass; the loop ends after a pass that moves nothing or stops on a merge's
            // top-left cell.
            int l = mergeRanges.size() - 1;
            result = false;

            for (; l >= 0; l--) {
                BasicRange currentRange = (BasicRange) mergeRanges.get(l);
                int startRow2 = currentRange.getStartRow();
                int startCol2 = currentRange.getStartColumn();
                int endRow2 = currentRange.getEndRow();
                int endCol2 = currentRange.getEndColumn();

                if (currentRange.contains(row, column)) {
                    // A merge that sticks out of newRange cannot be entered, not even at its
                    // top-left cell.
                    boolean merge = overlapsPartially(currentRange, newRange);

                    if (row != startRow2 || column != startCol2 || merge) {
                        // Forward by rows: jump below the merge, and past the range's last row
                        // wrap to the first row of the next column.
                        if (positon == 0) {
                            row = endRow2 + 1;
                            if (row > endRow) {
                                column++;
                                row = startRow;
                            }
                            result = true;
                            continue;
                        }
                        if (positon == 1) {
                            column = endCol2 + 1;

                            if (column > endCol) {
                                row++;
                                column = startCol;
                            }
                            result = true;
                            continue;
                        }
                        // Backward by rows: off the merge's first column, or in a protruding
                        // merge, step above the merge (or one row up inside it). On its first
                        // column, snap to the top-left cell instead.
                        if (positon == 2) {
                            if (column != startCol2 || merge) {
                                if (!merge) {
                                    row = startRow2 - 1;
                                } else {
                                    row = row - 1;
                                }

                                if (row < startRow) {
                                    column--;
                                    row = endRow;
                                }

                                result = true;
                                continue;
                            }
                            row = startRow2;
                        } else {
                            if (positon != 3) {
                                continue;
                            }
                            if (row != startRow2 || merge) {
                                if (!merge) {
                                    column = startCol2 - 1;
                                } else {
                                    column = column - 1;
                                }

                                if (column < startCol) {
                                    row--;
                                    column = endCol;
                                }

                                result = true;
                                continue;
                            }
                            column = startCol2;
                        }
                    }

                    // Reached on a merge's top-left cell, or after snapping to it; either is an
                    // acceptable stop.
                    result = false;
                    break;
                }
            }
        }

        //跳过隐藏的行列, 确保可视
        Worksheet sheet = sheetController.getActiveSheet();
        // Hidden rows (height 0) are skipped in the move direction, and so are rows without data
        // in magicKeySelectionMode. Rows 0 and 65535 end the walk even when hidden.
        while ((row > 0 && row < 65535) && (sheet.getRowHeight(row) == 0
                || magicKeySelectionMode && sheet.getMaxDataCol(row) < 0)) {

            if (positon == 0 || positon == 1) {
                row++;
            } else if (positon == 2 || positon == 3) {
                row--;
            }
        }

        while ((column > 0 && column < 16383) && sheet.getColumnWidth(column) == 0) {
            if (positon == 1 || positon == 0) {
                column++;
            } else if (positon == 3 || positon == 2) {
                column--;
            }
        }

        // Only a cell inside newRange is committed to activeRow and activeColumn. Otherwise the
        // caller gets false and the fields keep their values.
        if (row >= startRow && row <= endRow
                && column >= startCol && column <= endCol) {
            activeRow = row;
            activeColumn = column;
            return true;
        }

        return false;
    }

    /**
     * 判断列是否隐藏或锁定
     * @param sheet 工作表
     * @param row 行
     * @param column 列
     * @return true：列隐藏或单元格锁定
     */
    private boolean isColumnHiddenOrLocked(Worksheet sheet, int row, int column) {
        //列隐藏
        if (sheet.getColumnWidth(column) == 0) {
            // A column of width 0 counts as hidden. A locked cell counts only on a protected sheet
            // whose option bit 1 is clear.
            return true;
        }

        //单元格锁定
        return sheet.isProtected() && (sheet.getProtectOption() & 1) == 0
                && sheet.getViewAttribute(row, column).isLocked;
    }

    /**
     * 跳过合并单元格的位置, 避免被选中
     * @param position 行或列的位置
     * @param mergeRanges 合并单元矩阵集合
     * @param action 动作
     * @return 返回新的位置
     */
    private int skipRanges(int position, Vector<BasicRange> mergeRanges, int action) {
        // Moves a row or column position out of merged areas in the direction given by action,
        // repeating until no merge holds it. Action 0 moves above a merge whose rows hold the
        // position, excluding its last row: with merge rows 5 to 8, position 6 becomes 4 and
        // position 8 stays. Action 2 moves below, excluding the first row, and actions 1 and 3 do
        // the same with columns.
        if (mergeRanges == null) {
            return position;
        }
        boolean repeat = true;

        while (repeat) {
            repeat = false;
            int l = mergeRanges.size() - 1;

            while (l >= 0) {
                BasicRange currentRange = mergeRanges.get(l--);
                int startRow = currentRange.getStartRow();
                int startCol = currentRange.getStartColumn();
                int endRow = currentRange.getEndRow();
                int endCol = currentRange.getEndColumn();

                if (action == 0) {// 移到区域上方
                    if (position >= endRow || position < startRow) {
                        continue;
                    }

                    position = startRow - 1;
                } else if (action == 1) {// 移到区域左方
                    if (position >= endCol || position < startCol) {
                        continue;
                    }
                    position = startCol - 1;
                } else if (action == 2) {// 移到区域下方
                    if (position <= startRow || position > endRow) {
                        continue;
                    }
                    position = endRow + 1;
                } else {// 移到区域右方
                    // Any action other than 0 to 3 changes nothing.
                    if (action != 3 || position <= startCol || position > endCol) {
                        continue;
                    }

                    position = endCol + 1;
                }

                repeat = true;
            }
        }

        return position;
    }

    /**
     * 判断行是否隐藏或锁定
     * @param sheet 工作区
     * @param row 行
     * @param column 列
     * @return true：行隐藏或单元格锁定
     */
    private boolean isRowHiddenOrLocked(Worksheet sheet, int row, int column) {
        //行隐藏
        if (sheet.getRowHeight(row) == 0) {
            // A zero height counts as hidden; locked cells count as they do in
            // isColumnHiddenOrLocked.
            return true;
        }

        //单元格锁定
        return sheet.isProtected() && (sheet.getProtectOption() & 1) == 0
                && sheet.getViewAttribute(row, column).isLocked;
    }

    /**
     * 设置选择区域的确切矩阵
     * @param startRow 起始行
     * @param startColumn 起始列
     * @param endRow 终止行
     * @param endColumn 终止列
     */
    private void setClampedSelection(int startRow, int startColumn, int endRow, int endColumn) {
        // The corners are clamped to the sheet and passed with gesture true, so merged areas are
        // absorbed even for whole rows or columns, and listeners are notified.
        startRow = Math.max(0, startRow);
        startColumn = Math.max(0, startColumn);
        endRow = Math.min(endRow, 65535);
        endColumn = Math.min(endColumn, 16383);
        selectMergedRange(startRow, startColumn, endRow, endColumn, true, true, 8);
    }

    /**
     * 更新选择区矩阵
     * @param limit 未使用
     * @param forDrawHandle 为true时只复制首个选区
     */
    private void updateSelectionRange(int limit, boolean forDrawHandle) {
        // Starts from the first selected range each time, so the moving edge is measured from
        // currentRange2 and not from the previous move.
        currentRange.set(selectedRanges[0].getStartRow(),
                selectedRanges[0].getStartColumn(),
                selectedRanges[0].getEndRow(),
                selectedRanges[0].getEndColumn());

        // setActive uses only this copy, to seed currentRange before a drag.
        if (forDrawHandle) {
            return;
        }

        // A negative fixedRow means no row drag. Types 1, 5 and 7 anchor on the end row of currentRange2
        // (the drag-start copy), and start is kept at or below end. With end row 10, fixedRow 4 gives
        // rows 4 to 10, and fixedRow 14 gives 10 to 14.
        if (fixedRow >= 0) {
            if (handleType == 1 || handleType == 5 || handleType == 7) {
                if (fixedRow != currentRange2.getEndRow()) {
                    if (fixedRow < currentRange2.getEndRow()) {
                        currentRange.setStartRow(fixedRow);
                        currentRange.setEndRow(currentRange2.getEndRow());
                    } else {
                        currentRange.setStartRow(currentRange2.getEndRow());
                        currentRange.setEndRow(fixedRow);
                    }
                } else {
                    currentRange.setStartRow(fixedRow);
                    currentRange.setEndRow(fixedRow);
                }
            } else if (handleType == 3 || handleType == 9 || handleType == 6) {
                if (fixedRow != currentRange2.getStartRow()) {
                    if (fixedRow < currentRange2.getStartRow()) {
                        currentRange.setEndRow(currentRange2.getStartRow());
                        currentRange.setStartRow(fixedRow);
                    } else {
                        currentRange.setStartRow(currentRange2.getStartRow());
                        currentRange.setEndRow(fixedRow);
                    }
                } else {
                    currentRange.setStartRow(fixedRow);
                    currentRange.setEndRow(fixedRow);
                }
            }
        }

        if (fixedColumn >= 0) {
            // Column handles 4, 5 and 8 anchor on currentRange2's end column, and 2, 6 and 10 on
            // its start column, keeping start at or below end. With start column 3, fixedColumn 7
            // gives columns 3 to 7 and fixedColumn 1 gives 1 to 3.
            if (handleType == 4 || handleType == 5 || handleType == 8) {
                if (fixedColumn != currentRange2.getEndColumn()) {
                    if (fixedColumn < currentRange2.getEndColumn()) {
                        currentRange.setStartColumn(fixedColumn);
                        currentRange.setEndColumn(currentRange2.getEndColumn());
                    } else {
                        currentRange.setStartColumn(currentRange2.getEndColumn());
                        currentRange.setEndColumn(fixedColumn);
                    }
                } else {
                    currentRange.setStartColumn(fixedColumn);
                    currentRange.setEndColumn(fixedColumn);
                }
            } else if (handleType == 2 || handleType == 6 || handleType == 10) {
                if (fixedColumn != currentRange2.getStartColumn()) {
                    if (fixedColumn < currentRange2.getStartColumn()) {
                        currentRange.setEndColumn(currentRange2.getStartColumn());
                        currentRange.setStartColumn(fixedColumn);
                    } else {
                        currentRange.setStartColumn(currentRange2.getStartColumn());
                        currentRange.setEndColumn(fixedColumn);
                    }
                } else {
                    currentRange.setStartColumn(fixedColumn);
                    currentRange.setEndColumn(fixedColumn);
                }
            }
        }
    }

    /**
     * 越过包含该位置的合并区域, 直到位置不再被合并区域包含
     * @return forVertical为true时返回行, 否则返回列
     */
    private int adjustPastRanges(Vector<BasicRange> mergeRanges, int pos1, int pos2, boolean forVertical) {
        // Moves a row (forVertical) or column past merged areas that contain it. Vertically,
        // merges that miss column pos2 or end above pos1 are dropped, and one that holds the cell
        // and spans several columns pushes pos1 below it; the rest are rescanned while the
        // position keeps changing. With merge A rows 0-2, columns 0-3 and merge B rows 3-4,
        // columns 0-1, starting at 0,0 gives 3 after A, then 5 after B. A result past 65535 or
        // 16383 means there is no free cell.
        if (mergeRanges != null) {
            int size = mergeRanges.size();

            if (size > 0) {
                BasicRange[] merges = new BasicRange[size];
                BasicRange[] all = new BasicRange[size];

                mergeRanges.toArray(merges);

                int r = size - 1;
                boolean keep = true;
                boolean noChange = true;

                while (true) {
                    int count = 0;

                    while (true) {
                        if (r >= 0) {
                            if (forVertical) {
                                if (pos1 > 65535) {
                                    return forVertical ? pos1 : pos2;
                                }

                                if (merges[r].getStartColumn() > pos2 || pos2 > merges[r].getEndColumn()
                                        || merges[r].getEndRow() < pos1) {
                                    keep = false;
                                } else if (merges[r].contains(pos1, pos2) && merges[r].c0() != merges[r].c1()) {
                                    pos1 = Math.max(pos1, merges[r].getEndRow()) + 1;
                                    keep = false;
                                    noChange = false;
                                }
                            } else {
                                if (pos2 > 16383) {
                                    return forVertical ? pos1 : pos2;
                                }

                                if (merges[r].getStartRow() > pos1 || pos1 > merges[r].getEndRow()
                                        || merges[r].getEndColumn() < pos2) {
                                    keep = false;
                                } else if (merges[r].contains(pos1, pos2) && merges[r].r0() != merges[r].r1()) {
                                    pos2 = Math.max(pos2, merges[r].getEndColumn()) + 1;
                                    keep = false;
                                    noChange = false;
                                }
                            }

                            if (keep) {
                                all[count] = merges[r];
                                count++;
                            } else {
                                keep = true;
                            }

                            if (--r >= 0) {
                                continue;
                            }

                            // 位置有变化时, 用剩下的区域再检查一遍
                            if (!noChange && count > 0) {
                                // Only the kept merges are rescanned, since a dropped merge ends
                                // before the new position or misses the fixed index.
                                r = count - 1;
                                noChange = true;
                                merges = all.clone();
                                break;
                            }
                        }

                        return forVertical ? pos1 : pos2;
                    }
                }
            }
        }

        return forVertical ? pos1 : pos2;
    }

    /**
     * 判断是否包含锁定的单元
     * @param startRow 起始行
     * @param startColumn 起始列
     * @param endRow 终止行
     * @param endColumn 终止列
     * @return 工作表受保护且区域内有锁定单元时返回true
     */
    private boolean hasLockedCellInRange(int startRow, int startColumn, int endRow, int endColumn) {
        // Only a protected sheet whose option bit 1 is clear can report a locked cell. The check
        // runs cell by cell, so its cost grows with the area; extendSelection passes a single row
        // or column.
        Worksheet sheet = sheetController.getActiveSheet();

        if (sheet.isProtected() && (sheet.getProtectOption() & 1) == 0) {
            for (int r = startRow; r <= endRow; r++) {
                for (int c = startColumn; c <= endColumn; c++) {
                    if (sheet.getViewAttribute(r, c).isLocked) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     *
     * 绘制填充柄
     *
     * @param gc 上下文
     * @param b 绘制的范围
     * @param selectionRectCopy 选择范围
     */
    private void drawFillHandle(Canvas gc, BasicRange b, Rectangle selectionRectCopy) {
        // Draws the fill mark only while a point handle (type 5 or 6) is dragged, centred on the
        // corner classifyRange picks: 1 top-right, 2 bottom-left, 3 bottom-right, and anything
        // else top-left.
        if (handleType == 5 || handleType == 6) {
            int location = classifyRange(b);
            int handleX;
            int handleY;

            if (location == 1) {
                handleX = selectionRectCopy.x + selectionRectCopy.width - dragAssistDrawable.getBounds().width()/2;
                handleY = selectionRectCopy.y - dragAssistDrawable.getBounds().height()/2;
            } else if (location == 2) {
                handleX = selectionRectCopy.x - dragAssistDrawable.getBounds().width()/2;
                handleY = selectionRectCopy.y + selectionRectCopy.height - dragAssistDrawable.getBounds().height()/2;
            } else if (location == 3) {
                handleX = selectionRectCopy.x + selectionRectCopy.width - dragAssistDrawable.getBounds().width()/2;
                handleY = selectionRectCopy.y + selectionRectCopy.height - dragAssistDrawable.getBounds().height()/2;
            } else {
                handleX = selectionRectCopy.x - dragAssistDrawable.getBounds().width()/2;
                handleY = selectionRectCopy.y - dragAssistDrawable.getBounds().height()/2;
            }

            int right = handleX + dragAssistDrawable.getBounds().width();
            int bottom = handleY + dragAssistDrawable.getBounds().height();
            int centerX = handleX + dragAssistDrawable.getBounds().width() / 2;
            int centerY = handleY + dragAssistDrawable.getBounds().height() / 2;
            int contentLeft = sheetController.getViewX();
            int contentTop = sheetController.getViewY();
            // The visible origin is the view position plus region 0's scroll offsets. A mark whose
            // centre lies left of or above it is not drawn.
            int[] frozenOffsets = sheetController.getRegionScrollOffsets(0);
            int sx = contentLeft + frozenOffsets[0];
            int sy = contentTop + frozenOffsets[1];

            //在可视区域上才显示控制柄
            if (centerX >= sx && centerY >= sy) {
                dragAssistDrawable.setBounds(handleX, handleY, right, bottom);
                dragAssistDrawable.draw(gc);
            }
        }
    }

    /**
     *
     * 绘制竖边边
     *
     * @param gc 上下文
     * @param selectionRectCopy 信息矩形范围
     * @param centerY  中心Y
     * @param leftEdge 是否左边
     */
    private void drawEdgeHandle(Canvas gc, Rectangle selectionRectCopy, int centerY, boolean leftEdge) {
        // Draws only while a column edge (type 2 or 4) is dragged, with the mark centred on the
        // left or right edge at centerY.
        if (handleType == 2 || handleType == 4) {
            int left;

            if (leftEdge) {
                left = selectionRectCopy.x - dragAssistDrawable.getBounds().width()/2;
            } else {
                left = selectionRectCopy.x + selectionRectCopy.width - dragAssistDrawable.getBounds().width()/2;
            }

            int top = centerY - dragAssistDrawable.getBounds().height()/2;
            int right = left + dragAssistDrawable.getBounds().width();
            int bottom = top + dragAssistDrawable.getBounds().height();

            dragAssistDrawable.setBounds(left, top, right, bottom);
            dragAssistDrawable.draw(gc);
        }
    }

    /**
     * 显示单元格上的批注
     * @param gc 上下文
     * @param row 行
     * @param col 列
     */
    private void showCommentAt(Graphics gc, int row, int col) {
        // Records the extended attribute to show for a cell. If its index differs from the one
        // MainApp holds, the open popup is closed. A new SSCommentData with an empty rectangle and
        // the current ranges is stored in mSSCommentRect.
        Worksheet ws = sheetController.getActiveSheet();
        MainApp mainApp = MainApp.getInstance();
        int id = ExtendCellUtil.getCellExtAttrIndexAt(ws, row, col);

        if (id != mainApp.mCommentId) {
             sheetController.getEventProcessor().dismissCommentPopup();
        }

        SSCommentData data;
        data = new SSCommentData(new Rect(), row, col, id);
        data.selectCell = selectedRanges;
        mainApp.mSSCommentRect = data;
    }

    /**
     * 重置选择单元格的区域
     */
    private void resetSelection(boolean flag) {
        // Clears only this object's snapshot and leaves the model alone, which is why
        // clearSelection clears the model first. activeIndex becomes 0, so it points into an empty
        // array until the next capture.
        cellRects = new Rectangle[0];
        selectedRanges = new BasicRange[0];
        activeIndex = 0;

        if (flag) {
            selectionModel.fireSelectEvent();
        }
    }

    /**
     * 绘制第二种选择样式
     * @param gc 2D上下文
     */
    private void drawSelection2(Graphics gc)
    {
        // Several ranges: each piece from subtractOverlaps is shaded once, then the active cell
        // gets a black focus frame.
        for (int i = cellRects.length - 1; i >= 0; i--) {
            if (cellRects[i] != null) {
                drawSelectionBackground(cellRects[i], gc);
            }
        }

        Rectangle rectangle = computeCellBounds();

        drawFocusRect(rectangle, gc);
    }

    /**
     *
     * 绘制侧边
     *
     * @param gc 上下文
     * @param selectionRectCopy 信息矩形范围
     * @param centerX 中心X
     * @param topEdge 顶边
     */
    private void drawSideHandle(Canvas gc, Rectangle selectionRectCopy, int centerX, boolean topEdge) {
        // Draws only while a row edge (type 1 or 3) is dragged, with the mark centred at centerX
        // on the top or bottom edge.
        if (handleType == 1 || handleType == 3) {
            int left = centerX - dragAssistDrawable.getBounds().width()/2;
            int top;

            if (topEdge) {
                top = selectionRectCopy.y - dragAssistDrawable.getBounds().height()/2;
            } else {
                top = selectionRectCopy.y + selectionRectCopy.height - dragAssistDrawable.getBounds().height()/2;
            }

            int right = left + dragAssistDrawable.getBounds().width();
            int bottom = top + dragAssistDrawable.getBounds().height();

            dragAssistDrawable.setBounds(left, top, right, bottom);
            dragAssistDrawable.draw(gc);
        }
    }

    /**
     * 创建选择的位图
     */
    private void createSelectionBitmap() {
        // Renders the first range as a bitmap on a light grey background for drawDragBitmap.
        // UndoHelper.formatPainting is raised only for the duration of that call.
        final BasicRange b = selectedRanges[0];
        UndoHelper.formatPainting = true;
        handleBitmap = sheetController.createRangeBitmap(b, new Color(0xC6C6C6));
        UndoHelper.formatPainting = false;
    }

    /**
     * True during a long-press block move. Borders turn dashed, point handles are left out, and
     * ACTION_UP hands the drop to SelectDelayTask; reset() clears it.
     */
    private boolean dashed;

    /**
     * Set by hover moves: 1 over the edge zones (types 7 to 10), 0 over the point handles and -1
     * elsewhere. At 1 a press activates the arrows and the release deactivates them, and
     * drawSelection leaves the arrows out.
     */
    public int cursorKind = -1;

    /**
     * Visible area from storeBounds, as left, top, right, bottom and a region code. Drawing and
     * hit tests index it without a null check, so storeBounds must have run first.
     */
    private int[] bounds;

    private Drawable cornerHandle2;

    private void drawSelection(Graphics g, BasicRange range, Rectangle viewRect){
        // Paints one range's border and handles. It widens viewRect by 3 pixels on each side, so
        // callers pass a copy. There are three layouts: whole columns, whole rows, and an ordinary
        // block clipped to the visible area.
        if (MainApp.getInstance() == null)
        {
            return;
        }
        
        // While a formula is picking cells on another sheet, the sheet being shown gets no
        // selection.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                && sheetController.getEditingSheet() != null
                && sheetController.getActiveSheet().getID() != sheetController.getEditingSheet().getID())
        {
            return;
        }
        
        // The Graphics must be a GraphicsContext; its Canvas is used to draw the drawables.
        Canvas canvas = ((emo.commonkit.font.GraphicsContext)g).getCanvas();
        Drawable d = getPointHandle();

        // Every handle is sized from the point handle that getPointHandle() has just bounded (empty
        // bounds while the point is hidden).
        int fw = pointHandle.getBounds().width() * 1;
        int fh = pointHandle.getBounds().height() * 1;
        
        viewRect.x -= 3; // 左右各增加3的高亮
        viewRect.y -= 3; // 上下各增加3的高亮
        viewRect.width += 6;
        viewRect.height += 6;
        
       
        // Idle: the ranges after the first are shaded. Active: the arrows must be loaded before
        // they are positioned below.
        if (!active) {
            // 多重选区：绘制除第一个外的各选区
            for (int i = cellRects.length - 1; i > 0; i--) {
                Rectangle curRect = cellRects[i];
                if (curRect != null) {
                    drawSelectionBackground(curRect, g);
                }
            }
        }
        else {
            loadHandleDrawables();
        }

        g.setColor(ColumnHeaderController.BORDER_HIGHLIGHT_COLOR);
        Graphics2D g2d = (Graphics2D) g;
        Stroke stroke = g2d.getStroke();
        // A move drag draws dashed lines, 3 pixels wide, 7 on and 2 off.
        if (dashed) {
            g2d.setStroke(new BasicStroke(3.0f, 0, 0, 2.0f, new float[]{7.0f, 2.0f}, 4.0f));
        }

        // Position of the range's first cell in the active region. The top-left point handle is
        // drawn only when this position is not left of or above the visible area.
        Rectangle startRegionRect = sheetController.getBoundsInRegion(sheetController.getActiveRegionViewID(),
                range.getStartRow(), range.getStartColumn(), false);
        int left = bounds[0];
        int top = bounds[1];
        int startX = startRegionRect.x;
        int startY = startRegionRect.y;

        int ry, ry1, ry2, ry3;
        int rx, rx1, rx2, rx3;
        int rw, rh;
        emo.ss.model.state.SheetView sv = sheetController.getSheetViewModel();
        if (range.getStartRow() == 0 && range.getEndRow() == 65535) {

            rx = viewRect.x;
            // 默认中间在整屏幕的1/2
            ry = sheetController.getSheetViewModel().getExtentY() / 2;
            // The handles sit half the view height below the top of the visible area, or that far
            // above its bottom, depending on the region code. A visible area shorter than that
            // gives -1 and hides them. Extent 800 with bounds 100 to 700 gives 500 from the top or
            // 300 from the bottom.
            if (bounds[3] - bounds[1] >= ry) {
                if (FreezePaneView.atMostOne(bounds[4]))
                {
                    ry =  bounds[1] + ry;
                } else {
                    ry = bounds[1] + (bounds[3] - bounds[1]) - ry;
                }
            } else {
                ry = -1;
            }

            // 左边
            rx1 = viewRect.x;
            // The left edge is drawn only while it lies between 5 pixels left of the visible area
            // and 8 pixels right of its right side.
            if (rx1 >= bounds[0] - 5 && rx1 <= bounds[2] + 8) {
                ry1 = bounds[1] - 1;
                if (dashed) {
                    g.drawLine(rx1 + 4, ry1, rx1 + 4, bounds[3] - 4);
                } else {
                    g.fillRect(rx1, ry1, 4, bounds[3] - bounds[1] - 4);
                }

                if (!active) {
                    if (!dashed) {
                        if (!enabled2 && !(range.getStartColumn() == 0 && range.getEndColumn() == 16383)) {
                            if (startX >= left) {
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                // The clip is widened by half a handle plus one pixel on every
                                // side, so a handle that overhangs the cells is not cut. Where
                                // REPLACE clipping is unsupported, the outer save is restored, a
                                // fresh one is clipped under the same matrix, and the old bounds
                                // are clipped again afterwards.
                                Rect oldClip = canvas.getClipBounds();
                                int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                                Matrix matrix = null;
                                if (GraphicsUtil.clipReplaceUnsupported()) {
                                    oldClip = canvas.getClipBounds();
                                    matrix = canvas.getMatrix();
                                    canvas.restore();
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                } else {
                                    canvas.save();
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                    oldClip = null;
                                }
                                if (ry > 0) {
                                    rw = fw / 2;
                                    rx2 = rx - rw + 1;
                                    ry2 = ry - rw;
                                    d.setBounds(rx2, ry2, rx2 + fw, ry2 + fh);
                                    d.draw(canvas);
                                }
                                canvas.restore();
                                // Brings back the save and clip that the unsupported-REPLACE path
                                // removed.
                                if (oldClip != null) {
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(oldClip);
                                }
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                } else {
                    int rx4, ry4;
                    // Active: the left arrow sits 10 pixels outside the left edge, centred
                    // vertically on ry.
                    if (rx > 0) {
                        int rw3, rh3;
                        rw3 = topHandle.getBounds().width();
                        rh3 = topHandle.getBounds().height();

                        rx4 = rx - 10 - rw3;
                        ry4 = ry - rh3 / 2;
                        cornerHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                        cornerHandle.draw(canvas);
                    }
                }
            }

            // 右边
            rx1 = viewRect.x + viewRect.width;
            if (rx1 >= bounds[0] - 5 && rx1 <= bounds[2] + 8) {
                if (dashed) {
                    g.drawLine(rx1 - 4, bounds[1] - 1, rx1 - 4, bounds[3] - 4);
                } else {
                    g.fillRect(rx1 - 6, bounds[1] - 1, 4, bounds[3] - bounds[1] - 4);
                }
                // There is no right point handle for a selection that is also whole rows, which is
                // the whole sheet.
                if (!dashed && !(range.getStartColumn() == 0 && range.getEndColumn() == 16383)) {
                    if (!active) {
                        if (!enabled2) {
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            rx3 = rx + viewRect.width;
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            Rect oldClip = canvas.getClipBounds();
                            int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                            int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                            int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                            int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                            Matrix matrix = null;
                            if (GraphicsUtil.clipReplaceUnsupported()) {
                                oldClip = canvas.getClipBounds();
                                matrix = canvas.getMatrix();
                                canvas.restore();
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                            } else {
                                canvas.save();
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                oldClip = null;
                            }
                            if (ry > 0) {
                                rw = fw / 2;
                                rx2 = rx3 - rw - 4;
                                ry2 = ry - rw;
                                d.setBounds(rx2, ry2, fw + rx2, fh + ry2);
                                d.draw(canvas);
                            }
                            canvas.restore();
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    } else {
                        rx3 = rx + viewRect.width;
                        if (rx3 > 0) {
                            int rw3, rh3;
                            rw3 = columnHandle.getBounds().width();
                            rh3 = columnHandle.getBounds().height();

                            rx3 += 10;
                            ry3 = ry - rh3 / 2;
                            columnHandle.setBounds(rx3, ry3, rw3 + rx3, rh3 + ry3);
                            columnHandle.draw(canvas);
                        }
                    }
                }
            }

            // 底部
            ry1 = viewRect.y + viewRect.height;
            if (ry1 >= bounds[3] + 8) {
                g.fillRect(viewRect.x + 1, ry1 - 2, viewRect.width - 3, 4);
            }
        } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
            // 默认中间在整屏幕的1/2
            rx = sheetController.getSheetViewModel().getExtentX() / 2;
            // Whole row: the handles sit half the view width from the left or right of the visible
            // area, chosen by the region code, or are hidden with -1.
            if (bounds[2] - bounds[0] >= rx) {
                if (FreezePaneView.isEven(bounds[4])) {
                    rx = bounds[0] + rx;
                } else {
                    rx = bounds[0] + (bounds[2] - bounds[0]) - rx;
                }
            } else {
                rx = -1;
            }
            ry = viewRect.y;
            // 上边
            if (ry >= bounds[1] - 5 && ry <= bounds[3] + 8) {
                if (dashed) {
                    g.drawLine(bounds[0], ry + 4, bounds[2] - 6, ry + 4);
                } else {
                    g.fillRect(bounds[0], ry, bounds[2] - bounds[0] - 6, 4);
                }
                if (!dashed && !(range.getStartRow() == 0 && range.getEndRow() == 65535)) {

                    if (!active) {
                        if (!enabled2) {
                            if (!dashed) {
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                if (startY >= top) {
                                    Rect oldClip = null;
                                    Matrix matrix = null;
                                    // The clip is widened only when headers are shown; without
                                    // them the clip state is not touched.
                                    if (sv.hasHeader()) {
                                        oldClip = canvas.getClipBounds();
                                        int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                        int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                        int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                        int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);

                                        if (GraphicsUtil.clipReplaceUnsupported()) {
                                            oldClip = canvas.getClipBounds();
                                            matrix = canvas.getMatrix();
                                            canvas.restore();
                                            canvas.save();
                                            canvas.setMatrix(matrix);
                                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                        } else {
                                            canvas.save();
                                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                            oldClip = null;
                                        }
                                    }

                                    if (rx > 0) {

                                        rw = fw / 2;
                                        rx2 = rx - rw - 1;
                                        ry3 = ry - rw + 1;
                                        d.setBounds(rx2, ry3, rx2 + fw, ry3 + fh);
                                        d.draw(canvas);
                                    }
                                    if (sv.hasHeader()) {
                                        canvas.restore();
                                    }
                                    if (oldClip != null) {
                                        canvas.save();
                                        canvas.setMatrix(matrix);
                                        canvas.clipRect(oldClip);
                                    }
                                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }
                            }
                        }
                    } else {
                        int ry4, rx4;

                        if (rx > 0) {

                            int rw3, rh3;
                            rw3 = topHandle.getBounds().width();
                            rh3 = topHandle.getBounds().height();

                            rx4 = rx - rw3 / 2;
                            // Active: the up arrow sits 10 pixels above the top edge, centred on
                            // rx.
                            ry4 = ry - 10 - rh3;
                            topHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                            topHandle.draw(canvas);
                        }
                    }
                }
            }

            // 右边
            rx1 = viewRect.x + viewRect.width;
            if (rx1 >= bounds[2] + 8) {
                g.fillRect(rx1 - 2, viewRect.y + 1, 4, viewRect.height - 3);
            }

            // 画底部
            ry1 = viewRect.y + viewRect.height;
            if (ry1 >= bounds[1] - 5 && ry1 <= bounds[3] + 8) {
                if (dashed) {
                    g.drawLine(bounds[0], ry1 - 4, bounds[2] - 6, ry1 - 4);
                } else {
                    g.fillRect(bounds[0], ry1 - 6, bounds[2] - bounds[0] - 6, 4);
                }
                if (!dashed && !(range.getStartRow() == 0 && range.getEndRow() == 65535)) {

                    if (!active) {
                        if (!enabled2) {
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            rx3 = viewRect.y + viewRect.height;
                            Rect oldClip = canvas.getClipBounds();
                            int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                            int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                            int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                            int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                            Matrix matrix = null;
                            if (GraphicsUtil.clipReplaceUnsupported()) {
                                oldClip = canvas.getClipBounds();
                                matrix = canvas.getMatrix();
                                canvas.restore();
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                            } else {
                                canvas.save();
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                oldClip = null;
                            }

                            if (rx > 0) {
                                rw = fw / 2;
                                rx2 = rx - rw - 1;
                                ry3 = rx3 - rw - 4;
                                d.setBounds(rx2, ry3, rx2 + fw, ry3 + fh);
                                d.draw(canvas);
                            }
                            canvas.restore();
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    } else {
                        int ry4, rx4;

                        if (rx > 0) {
                            int rw3, rh3;
                            rx3 = viewRect.y + viewRect.height;
                            rw3 = bottomHandle.getBounds().width();
                            rh3 = bottomHandle.getBounds().height();

                            rx4 = rx - rw3 / 2;
                            ry4 = rx3 + 10;
                            bottomHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                            bottomHandle.draw(canvas);
                        }
                    }
                }
            }

        } else {
            // Ordinary block: rx, ry, rw and rh become the part of viewRect inside the visible
            // area, widened by 5 pixels left and top and 8 right and bottom. viewRect x 50, width
            // 300, with a visible left of 100 and right of 300, gives rx 95 and width 308 - 95 =
            // 213.
            rx = viewRect.x;
            ry = viewRect.y;

            rw = viewRect.x + viewRect.width;
            rh = viewRect.y + viewRect.height;
            // 剪切图形
            rx1 = left - 5;
            ry1 = top - 5;
            rx2 = bounds[2] + 8;
            ry2 = bounds[3] + 8;
            rx = rx  < rx1 ? rx1 : rx;
            ry = ry  >= ry1 ? ry : ry1;
            rw = (rw > rx2 ? rx2 : rw) - rx;
            rh = (rh > ry2 ? ry2 : rh) - ry;

            // 上边
            if (viewRect.y >= top && viewRect.y <= bounds[3]) {
                // Each edge is drawn only when that edge itself lies in the visible area, with its
                // length clipped as above.
                if (rw > 0) {
                    if (dashed) {
                        g.drawLine(rx + 2, viewRect.y + 2, rx + rw - 2, viewRect.y + 2);
                    } else {
                        g.fillRect(rx + 2, viewRect.y + 2, rw - 8, 4);
                    }
                }
            }

            // 左边
            if (viewRect.x >= left && viewRect.x <= bounds[2]) {
                if (rh > 0) {
                    if (dashed) {
                        g.drawLine(viewRect.x + 2, ry, viewRect.x + 2, ry + rh);
                    } else {
                        g.fillRect(viewRect.x + 2, ry + 4, 4, rh - 8);
                    }
                }
            }

            // 右边
            rx3 = viewRect.x + viewRect.width;
            ry3 = viewRect.y + viewRect.height;
            if (rx3 >= left && rx3 <= bounds[2]) {
                if (rh > 0) {
                    if (dashed) {
                        g.drawLine(rx3 - 2, ry, rx3 - 2, ry + rh - 1);
                    } else {
                        g.fillRect(rx3 - 8, ry + 2, 4, rh - 6);
                    }
                }
            }

            // 底部
            if (ry3 >= top && ry3 <= bounds[3]) {
                if (rw > 0) {
                    if (dashed) {
                        g.drawLine(rx, ry3 - 2, rx + rw - 1, ry3 - 2);
                    } else {
                        g.fillRect(rx + 2, ry3 - 8, rw - 8, 4);
                    }
                }
            }
            if (!active) {
                if (!dashed) {
                    if (!enabled2) {
                        // Both point handles need a clipped area of positive size.
                        if (rw > 0 && rh > 0) {
                            Rect oldClip = null;

                            Matrix matrix = null;
                            if (sv.hasHeader()) {
                                oldClip = canvas.getClipBounds();
                                int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);

                                if (GraphicsUtil.clipReplaceUnsupported()) {
                                    oldClip = canvas.getClipBounds();
                                    matrix = canvas.getMatrix();
                                    canvas.restore();
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                } else {
                                    canvas.save();
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                    oldClip = null;
                                }

                            }
                            // 左上角选择柄
                            if (startY >= top && startX >= left) {
                                // At column 0 or row 0 the handle sits 2 pixels further out, 1
                                // instead of 3 inside the edge.
                                rw = fw / 2;
                                rx = viewRect.x - rw + 1;
                                if (range.getStartColumn() != 0) {
                                    rx = viewRect.x - rw + 3;
                                }

                                rh = fh / 2;
                                ry1 = viewRect.y - rh + 1;
                                if (range.getStartRow() != 0) {
                                    ry1 = viewRect.y - rh + 3;
                                }
                                d.setBounds(rx, ry1, rx + fw, ry1 + fh);
                                d.draw(canvas);
                            }
                            // 右下角选择柄
                            rw = fw / 2;
                            // The bottom-right handle is drawn whenever the clipped area is
                            // visible, 6 pixels inside the corner.
                            rx = rx3 - rw - 6;
                            ry1 = ry3 - rw - 6;
                            d.setBounds(rx, ry1, fw + rx, fh + ry1);
                            d.draw(canvas);
                            if (sv.hasHeader()) {
                                canvas.restore();
                            }
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                        }
                    }
                }
            } else if (this.cursorKind != 1) {
                // Active, and not in edge-zone mode: four arrows, each 10 pixels outside the
                // middle of one side.
                rw = cornerHandle.getBounds().width();
                rh = cornerHandle.getBounds().height();

                rx = viewRect.x - 10 - rw;
                ry = viewRect.y + (viewRect.height - rh) / 2;
                cornerHandle.setBounds(rx, ry, rx + rw, ry + rh);
                cornerHandle.draw(canvas);


                rw = topHandle.getBounds().width();
                rh = topHandle.getBounds().height();

                rx = viewRect.x + (viewRect.width - rw) / 2;
                ry = viewRect.y - 10 - rh;
                topHandle.setBounds(rx, ry, rx + rw, ry + rh);
                topHandle.draw(canvas);


                rw = columnHandle.getBounds().width();
                rh = columnHandle.getBounds().height();

                rx = viewRect.x + viewRect.width + 10;
                ry = viewRect.y + (viewRect.height - rh) / 2;
                columnHandle.setBounds(rx, ry, rx + rw, ry + rh);
                columnHandle.draw(canvas);

                rw = bottomHandle.getBounds().width();
                rh = bottomHandle.getBounds().height();

                rx = viewRect.x + (viewRect.width - rw) / 2;
                ry = viewRect.y + viewRect.height + 10;
                bottomHandle.setBounds(rx, ry, rx + rw, ry + rh);
                bottomHandle.draw(canvas);
            }
        }
        // The stroke and paint mode are restored for the next painter.
        g2d.setStroke(stroke);
        g.setPaintMode();
    }

    /**
     * Splits the rectangles of several ranges so no area is listed twice, then cuts the active
     * cell out of its piece. width and height carry the active row and column passed by
     * computeHandleRects. Empty rectangles are dropped and the rest are cloned, so the caller's
     * Rectangle objects are not changed.
     */
    private Rectangle[] subtractOverlaps(Rectangle[] cellRects, int width, int height) {
        Rectangle[] rects = cellRects;
        int count = rects.length;
        int kept = count;
        for (int i = 0; i < count; i++) {
            // A rectangle with zero width or height covers nothing, so it is dropped. kept ends
            // up as the number that remain.
            if (rects[i].width == 0 || rects[i].height == 0) {
                rects[i] = null;
                kept--;
            }
        }
        Rectangle[] newRects = new Rectangle[kept];
        int index = 0;
        for (int i = 0; i < count; i++) {
            if (rects[i] != null) {
                newRects[index++] = (Rectangle) rects[i].clone();
            }
        }
        Rectangle[] temp = new Rectangle[index];
        System.arraycopy(newRects, 0, temp, 0, index);
        newRects = temp;
        // Cut every later rectangle into the pieces an earlier one does not cover (edges shrunk by 3).
        for (int i = 0; i < newRects.length - 1; i++) {
            // Edges are compared 3 pixels inside each rectangle, matching the 3-pixel overlap the
            // strips keep, so rectangles that only touch are not split.
            if (newRects[i] == null)
                continue;
            int x1 = newRects[i].x + 3;
            int y1 = newRects[i].y + 3;
            int x2 = newRects[i].x + newRects[i].width - 3;
            int y2 = newRects[i].y + newRects[i].height - 3;
            for (int j = i + 1; j < newRects.length; j++) {
                if (newRects[j] == null) {
                    continue;
                }
                int m1 = newRects[j].x + 3;
                int n1 = newRects[j].y + 3;
                int m2 = newRects[j].x + newRects[j].width - 3;
                int n2 = newRects[j].y + newRects[j].height - 3;
                // Rectangle i lies strictly inside j, so j becomes four pieces (above, left of,
                // right of and below i). They are inserted after j's slot, which is nulled.
                if (x1 > m1 && x2 < m2 && y1 > n1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 4];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].height);
                    parts[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[i].height);
                    parts[j + 4] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 5, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 >= m2 && y1 <= n1 && y2 >= n2) {
                    // j lies inside i and adds nothing.
                    newRects[j] = null;
                } else if (x1 <= m1 && y1 > n1 && x2 >= m2 && y2 < n2) {
                    // The remaining branches handle i crossing one, two or three sides of j. Each
                    // replaces j with the one to three pieces of j outside i, built the same way.
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 > m1 && y1 <= n1 && x2 < m2 && y2 >= n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width - newRects[j].x - newRects[j].width + newRects[i].x + 3, newRects[j].height);
                    parts[j + 2] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);
                } else if (x1 > m1 && y1 > n1 && x1 < m2 && y1 < n2 && x2 >= m2 && y2 >= n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].y + newRects[j].height - newRects[i].y);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 > m1 && y1 < n2 && y2 >= n2 && x2 < m2 && y1 > n1) {
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[i].x - 3 + newRects[i].width, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[j].y + newRects[j].height - newRects[i].y);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);
                } else if (x1 < m2 && x1 > m1 && x2 >= m2 && y1 <= n1 && y2 > n1 && x2 > m1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].y + newRects[i].height - newRects[j].y);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 > m1 && y1 <= n1 && y2 > n1 && x2 < m2 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[i].y + newRects[i].height - newRects[j].y);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 >= m2 && y1 < n2 && y2 >= n2 && y1 > n1) {
                    Rectangle[] parts = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 > m1 && x2 < m2 && y1 <= n1 && y2 >= n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);
                } else if (x1 > m1 && x1 < m2 && x2 >= m2 && y1 <= n1 && y2 >= n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);
                } else if (x1 <= m1 && x2 >= m2 && y1 <= n1 && y2 > n1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 > m1 && x2 < m2 && y1 > n1 && y1 < n2 && y2 >= n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    parts[j + 2] = new Rectangle(newRects[i].x, newRects[j].y,
                            newRects[i].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 > m1 && x1 < m2 && x2 >= m2 && y1 > n1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].height);
                    parts[j + 3] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 <= m1 && x2 > m1 && x2 < m2 && y1 > n1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    parts[j + 2] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[i].height);
                    parts[j + 3] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);

                } else if (x1 > m1 && x2 < m2 && y1 <= n1 && y2 > n1 && y2 < n2) {
                    Rectangle[] parts = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, parts, 0, j);
                    parts[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    parts[j + 2] = new Rectangle(newRects[i].x, newRects[i].y + newRects[i].height - 3,
                            newRects[i].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    parts[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[j].height);
                    parts[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, parts, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[parts.length];
                    System.arraycopy(parts, 0, newRects, 0, parts.length);
                }
            }
        }

        // Replace the rectangle that holds this cell's bounds with the pieces computed for it alone.
        Rectangle rect = sheetController.getBoundsInRegion(0, width, height, false);
        // Finds the first piece that holds the active cell's bounds, allowing 3 pixels of slack.
        index = -1;
        for (int i = 0, n = newRects.length; i < n; i++) {
            if (newRects[i] != null) {
                if (rect.x >= newRects[i].x - 3 && rect.y >= newRects[i].y - 3 &&
                        rect.x + rect.width <= newRects[i].x + newRects[i].width + 3 && rect.y + rect.height <= newRects[i].y + newRects[i].height + 3) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            Rectangle[] rects1 = new Rectangle[1];
            if (kept == 0) {
                rects1[0] = rect;
            } else {
                rects1[0] = newRects[index];
            }
            // That piece is replaced by the four strips computeSingleRangeHandles puts around the
            // active cell. Their outer-bounds slot is nulled, so the interior of the cell stays
            // unshaded.
            if (rects1[0] != null && kept != 0) {
                Rectangle[] currentSel = rects1;
                currentSel = computeSingleRangeHandles(currentSel, width, height);
                currentSel[0] = null;
                int n = currentSel.length;
                temp = new Rectangle[newRects.length];
                System.arraycopy(newRects, 0, temp, 0, newRects.length);
                newRects = new Rectangle[temp.length + n - 1];
                System.arraycopy(temp, 0, newRects, 0, index);
                System.arraycopy(currentSel, 0, newRects, index, n);
                System.arraycopy(temp, index + 1, newRects, n + index, temp.length - index - 1);
            }
        }

        return newRects;
    }

	/**
	 * Sheet width at drag start, from getMaxWidth. updateHandleOnMove ignores points at or beyond
	 * it.
	 */
	private int limitX;

	/**
	 * Region the drag began in, found by beginDrag. updateHandleOnMove compares the split panes
	 * with it.
	 */
	private int scrollX;

	/**
	 * Distance from the finger to the side of the grabbed arrow nearest the selection, set by
	 * testHit. updateHandleOnMove adds it to the 10-pixel gap to map the finger back onto the
	 * edge.
	 */
	public int dragOffset = -1;

	// True when the ranges intersect but the first is not wholly inside the second.
	private boolean overlapsPartially(BasicRange r1, BasicRange r2) {
		// A at rows 2-3, columns 2-3 inside B at rows 0-5, columns 0-5 gives false. A at rows 4-7,
		// columns 2-3 against the same B gives true.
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
		// Copies the array so the caller's array is left as it was. One range gets the active-cell
		// strips and several get subtractOverlaps; no ranges, or a null array, give an empty
		// array.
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
		// An outer rectangle 0,0,100,60 with the active cell at 40,20,20,20 gives top 0,0,100,23,
		// left 0,20,43,20, right 57,20,43,20 and bottom 0,37,100,23. Each strip reaches 3 pixels
		// into the cell.
		int size = rectangles.length;
		Rectangle[] copy = new Rectangle[size];
		System.arraycopy(rectangles, 0, copy, 0, size);
		int viewId = this.sheetController.getActiveRegionViewID();
		Rectangle cellRect = this.sheetController.getBoundsInRegion(viewId, row, column, false);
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
		// An active cell inside a merge uses the whole merged area as the cell to cut out.
		if ((mergeVector != null) && (mergeVector.size() != 0)) {
			for (int k = mergeVector.size() - 1; k >= 0; k--) {
				range = mergeVector.get(k);
				if (range.contains(this.activeRow,
						this.activeColumn)) {
					int mergeEndRow = range.getEndRow();
					int mergeEndColumn = range.getEndColumn();
					Rectangle startRect = this.sheetController.getBoundsInRegion(0,
							range.getStartRow(),
							range.getStartColumn(), false);
					Rectangle endRect = this.sheetController.getBoundsInRegion(0, mergeEndRow, mergeEndColumn,
							false);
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
	 * Black frame starting one pixel in, drawn 4 pixels smaller than the rectangle.
	 */
	private void drawFocusRect(Rectangle rectangle, Graphics graphics) {
		graphics.setColor(Color.black);
		graphics.drawRect(rectangle.x + 1, rectangle.y + 1,
				rectangle.width - 4, rectangle.height - 4);
	}

	private void drawSelectionBorder(Graphics graphics,
			Rectangle rectangle, int mirrorWidth, boolean mirrored) {
		// An empty rectangle draws nothing unless fixedRow or fixedColumn holds the -50 drag
		// marker.
		if ((rectangle.width == 0)
				&& (this.fixedRow != -50) && (this.fixedColumn != -50)) {
			return;
		}
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setStroke(thickStroke);
		int left = rectangle.x;
		// Mirrored layouts measure x from mirrorWidth: left 10 and width 30 in a 200-pixel mirror
		// become 200 - 10 - 30 + 1 = 161.
		if (mirrored) {
			left = mirrorWidth - left - rectangle.width + 1;
		}
		// Flag 0x200 draws a grey horizontal line with ticks at both ends, and flag 0x100 a grey
		// vertical line with ticks. Otherwise the highlight rectangle is drawn.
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
			// A point-handle drag with autoScroll XOR-fills both the start rectangle and the
			// current one in white.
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
		g2.setStroke(thinStroke);
	}

	private boolean updateSelectionAt(int viewId, int row,
			int column, int x,
			int y) {
		// Both fixed axes start at -1, so an axis that is not flagged below keeps the range's
		// current edge.
		this.fixedRow = (this.fixedColumn = -1);
		BasicRange range = this.currentRange;
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startColumn = range.getStartColumn();
		int endColumn = range.getEndColumn();
		// Active drags test against the dragged bounds and idle ones against the cell rectangle.
		// Without one the move is ignored.
		Rectangle bounds = this.active ? this.selectionBounds
				: this.cellRects[0];
		if (bounds == null) {
			return false;
		}
		// Converts the view point into sheet coordinates plus the region's scroll offsets, the
		// same conversion hitTestHandles uses.
		Point sheetPoint = SheetLayoutUtil.toSheetPoint(this.sheetController, x,
				y);
		int[] offset = this.sheetController.getScrollOffsetsAt(x, y);
		sheetPoint.x += offset[0];
		sheetPoint.y += offset[1];
		Point offscreen = computeOffscreenFlags(startRow, endRow, startColumn, endColumn,
				bounds, sheetPoint.x, sheetPoint.y);
		// Remembered so computeOffscreenFlags can compare later points with it.
		this.anchorPoint = sheetPoint;
		if ((offscreen.x == 0) && (offscreen.y == 0)) {
			return false;
		}
		if (offscreen.x == 1) {
			// A column beyond the sheet, or the -2 past-the-end value, clamps to the last column.
			if ((column > 16383) || (column == -2)) {
				column = 16383;
			}
			// While active, a type 2 handle may not go left of the first range's start column, and
			// a type 4 handle may not go right of it.
			if (this.active) {
				int firstColumn = this.selectedRanges[0].getStartColumn();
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
			// The resized range must stay on the sheet; otherwise the move is dropped.
			if ((startRow < 0) || (startColumn < 0) || (startRow > 65535) || (startColumn > 16383) || (endRow < 0)
					|| (endColumn < 0) || (endRow > 65535) || (endColumn > 16383))
				return false;
			// The range is grown to merged areas and measured, and it is repainted only when the
			// pixel bounds actually change.
			this.currentRange = expandToMerged(startRow, startColumn, endRow, endColumn);
			Rectangle newBounds = getRangeRectangle(this.currentRange);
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
		// On phones the soft keyboard is hidden as soon as a drag move arrives.
		if (SystemConfig.PHONE)
			this.sheetController.hideSoftInputIfShown();
		// Ignored while the main control allows selection, while a cell is being edited, and while
		// the finger stays within touchSlop of the down point.
		if (((MainApp.getInstance().getMainControl().getSsMainControl()
				.canSelection())
				|| (this.sheetController.isEditing()))
				|| ((Math.abs(x - this.downX) < this.touchSlop) && (Math
				.abs(y - this.downY) < this.touchSlop)))
			return;
		Point sheetPoint = SheetLayoutUtil.toSheetPoint(
				this.sheetController, x, y);
		int[] offset = this.sheetController.getScrollOffsetsAt(x, y);
		sheetPoint.x += offset[0];
		sheetPoint.y += offset[1];
		// Points beyond the sheet's total width or height (limitX and currentIndex, both set by
		// beginDrag) are ignored.
		if ((this.limitX <= sheetPoint.x)
				|| (this.currentIndex <= sheetPoint.y))
			return;
		int viewId = SheetLayoutUtil.getRegionAt(this.sheetController, false, x, y);
		if ((this.handleType >= 1) && (this.handleType <= 10)) {
			// -50 marks an axis this handle does not move.
			int row = -50;
			int column = -50;
			int dragX = x;
			if ((this.handleType == 1)
					|| (this.handleType == 3)
					|| (this.handleType == 7)
					|| (this.handleType == 9)) {
				// Active row arrows: y is shifted back by 10 plus half the arrow height, the
				// distance from the arrow's centre to the edge it drags.
				if (this.active)
					if (((this.handleType == 1)
							|| (this.handleType == 7))
							&& (this.topHandle != null)) {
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
						// Active column arrows: dragX is shifted by 10 plus dragOffset, the
						// finger's distance from the arrow's inner side that testHit recorded.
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
			// With split type bit 8, a drag that crosses the split x position is mapped through
			// the pane it started from (scrollX). The column is kept at or after the split column,
			// and status flag 64 records that the line was crossed.
			if ((column >= 0) && ((splitFreezeType & 8) != 0)) {
				int splitX = this.sheetController.getSheetViewModel().getSplitX();
				int paneSplitX = this.sheetController.getSplitX();
				if (FreezePaneView.isEven(this.scrollX)) {
					if (dragX >= paneSplitX) {
						this.sheetController.setStatusFlags(64);
						targetViewId = viewId;
					} else if ((this.sheetController.hasStatusFlag(64))
							&& (this.sheetController.getRegionStartColumn(1) != splitX)) {
						targetViewId = FreezePaneView.offsetByOne(this.scrollX);
						column = this.sheetController.getColumnAt(targetViewId, dragX, true);
						if (column < splitX)
							column = splitX;
					} else {
						targetViewId = viewId;
					}
				} else if ((dragX < paneSplitX)
						&& (this.sheetController.getRegionStartColumn(this.scrollX) != splitX)) {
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
			// Same handling with split type bit 4 for rows, using status flag 128 and the split
			// row.
			if ((row >= 0) && ((splitFreezeType & 0x4) != 0)) {
				int splitY = this.sheetController.getSheetViewModel().getSplitY();
				int paneSplitY = this.sheetController.getSplitY();
				if (FreezePaneView.atMostOne(this.scrollX)) {
					if (y >= paneSplitY) {
						this.sheetController.setStatusFlags(128);
					} else if ((this.sheetController.hasStatusFlag(128))
							&& (this.sheetController.getRegionStartRow(2) != splitY)) {
						targetViewId = FreezePaneView.offsetByTwo(this.scrollX);
						row = this.sheetController.getRowAt(targetViewId, y, true);
						if (row < splitY)
							row = splitY;
					}
				} else if ((y < paneSplitY)
						&& (this.sheetController.getRegionStartRow(this.scrollX) != splitY)) {
					targetViewId = this.scrollX;
					row = this.sheetController.getRowAt(targetViewId, y, true);
					if (row < splitY)
						row = splitY;
				}
			}
			Rectangle paneBounds = this.sheetController.getPaneSizeBounds(targetViewId);
			// Edge the touch is near: 1 left, 2 right, 3 top, 4 bottom, 0 none.
			int direction;
			// Near an edge the view auto-scrolls, except when handle 2 is left of the first
			// range's start column at the left edge, handle 4 right of its end column at the right
			// edge, handle 3 above its start row at the top, or handle 1 below its end row at the
			// bottom.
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
			// The scroll target is one row or column beyond the current one in the scroll
			// direction. For the axis the handle does not move, it is the region's first row or
			// column.
			if (nearRowEdge || nearColumnEdge) {
				int scrollColumn;
				if (row == -50) {
					row = this.sheetController.getRegionStartRow(viewId);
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
				if (column == -50) {
					column = this.sheetController.getRegionStartColumn(viewId);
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
				this.sheetController.scheduleScrollToCell(targetViewId, scrollRow, scrollColumn, direction);
			}
			updateSelectionAt(targetViewId, row, column, dragX, y);
		}
	}

	private void beginDrag(MotionEvent event, int x, int y) {
		// A drag starts only when the main control is not handling selection, no drag is running,
		// and any cell edit could be stopped.
		if ((!MainApp.getInstance().getMainControl()
				.getSsMainControl().canSelection())
				&& (!this.dragging)
				&& (this.sheetController.stopEditing())) {
			// Both working ranges start as the first selected range. currentRange changes with the
			// drag, while currentRange2 keeps the starting state.
			this.currentRange.set(this.selectedRanges[0].getStartRow(),
					this.selectedRanges[0].getStartColumn(),
					this.selectedRanges[0].getEndRow(),
					this.selectedRanges[0].getEndColumn());
			this.currentRange2.set(this.selectedRanges[0].getStartRow(),
					this.selectedRanges[0].getStartColumn(),
					this.selectedRanges[0].getEndRow(),
					this.selectedRanges[0].getEndColumn());
			this.sheetController.setMouseInt(4);
			// The point moves 2 pixels toward the inside of the dragged edge before the region
			// lookup below.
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
			this.scrollX = SheetLayoutUtil.getRegionAt(this.sheetController, false, x, y);

			this.fixedRow = (this.fixedColumn = -1);

			// Sheet extents at drag start; later moves beyond them are ignored.
			this.limitX = getMaxWidth();
			this.currentIndex = getMaxHeight();
			this.dragging = true;
			// A single-cell selection records whether it holds a plain number.
			if ((this.selectedRanges.length == 1)
					&& (this.selectedRanges[0] != null)
					&& (this.selectedRanges[0].getRowCount() == 1)
					&& (this.selectedRanges[0].getColumnCount() == 1)) {
				updateNumericFlag(this.selectedRanges[0]);
			}
			this.dragging = true;
			this.autoScroll = false;
			// Handles of types 1 to 6 change their look when a drag starts, so a repaint is posted
			// unless one is already pending.
			if ((!this.sheetController.isRepaintPending())
					&& (this.handleType >= 1) && (this.handleType <= 6))
				this.sheetController.postInvalidate();
		}
	}

	final void handleTouchDown(MotionEvent event, int x, int y) {
		// Called from ACTION_UP when the press was not inside the selection. click true lets a tap
		// open the cell editor.
		onTouchUp(event, x, y, true);
	}

	// Normalizes the corners and grows the range until it covers every merged region it touches;
	// a whole-row or whole-column range is only matched against a merged region that contains it.
	public BasicRange expandToMerged(int startRow, int startColumn, int endRow, int endColumn) 
	{
		// Selecting 5,5 with a merge at 4,4 to 6,6 returns 4,4 to 6,6, after one widening pass and
		// one pass with no change.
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
		if (((startRow != 0) || (endRow != 65535))
				&& ((startColumn != 0) || (endColumn != 16383))) {

			if ((vector == null) || (vector.size() == 0))
				return new BasicRange(startRow, startColumn, endRow, endColumn);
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
		// Notifies listeners; mode is the type the model receives.
		selectRange(row, column, row, column, true, mode);

	}

	public BasicRange getActiveRange() {
		// A new 0,0,0,0 range stands for no selection. Otherwise the active range object itself is
		// returned.
		if ((this.selectedRanges == null) || (this.activeIndex < 0)
				|| (this.selectedRanges.length <= this.activeIndex))
			return new BasicRange(0, 0, 0, 0);
		return this.selectedRanges[this.activeIndex];
	}

	public void cancelMessages(int what) {
		// Removes queued messages with this code, such as the pending long press (code 1).
		this.handler.removeMessages(what);
	}

    private int[] cellCoords;

    private int extraFlags;

    private Drawable handleDrawable;

    private Bitmap cacheBitmap;

    private Paint paint;

    private Rectangle[] previousRects;

    private Rectangle previousBounds;

    public int classifyRange(BasicRange range) {
        // Returns which corner of the dragged range lies beyond its start copy, for
        // drawFillHandle. For type 5, columnEdge and rowEdge mean the end column or end row moved
        // past the start: both give 3, the column alone (row unchanged) gives 1, the row alone
        // (column unchanged) gives 2. With a start ending at 4,4 and a range ending at 6,4, the
        // row moved and the column did not, so the result is 2. Type 6 tests the start corner with
        // its own comparisons.
        byte type = this.handleType;
        if (type == 5 || type == 6) {
            boolean columnCheck;
            boolean rowCheck;
            boolean columnEdge;
            boolean rowEdge;
            if (type == 6) {
                columnCheck = range.getStartColumn() < this.currentRange2.getStartColumn();
                rowCheck = range.getStartRow() < this.currentRange2.getStartRow();
                columnEdge = range.getStartColumn() == this.currentRange2.getStartColumn();
                rowEdge = range.getStartRow() == this.currentRange2.getStartRow();
            } else {
                columnCheck = range.getEndColumn() == this.currentRange2.getEndColumn();
                rowCheck = range.getEndRow() == this.currentRange2.getEndRow();
                columnEdge = range.getEndColumn() > this.currentRange2.getEndColumn();
                rowEdge = range.getEndRow() > this.currentRange2.getEndRow();
            }
            if (columnEdge) {
                if (rowEdge) {
                    return 3;
                }
                if (rowCheck) {
                    return 1;
                }
            }
            if (columnCheck && rowEdge) {
                return 2;
            }
        }
        return 0;
    }

    public void refreshSelectionBounds() {
        // Repaints the union of every range rectangle and selectionBounds, padded 9 pixels left
        // and top and 7 right and bottom. A union from 10,10 to 110,60 repaints 1,1 with size 116
        // by 66.
        Rectangle[] rectangles = this.rangeRects;
        if (rectangles == null || rectangles.length == 0) {
            return;
        }
        int index = rectangles.length;
        int xe = -1;
        int ye = -1;
        int xs = Integer.MAX_VALUE;
        int ys = Integer.MAX_VALUE;
        // index runs from the length down to 0, one pass more than there are rectangles.
        while (true) {
            int next = index - 1;
            if (index < 0) {
                break;
            }
            // the pass after the last rectangle covers the active selection bounds
            Rectangle rect = next < 0 ? this.selectionBounds : this.rangeRects[next];
            if (rect != null) {
                int x = rect.x;
                if (xs > x) {
                    xs = x;
                }
                int y = rect.y;
                if (ys > y) {
                    ys = y;
                }
                int right = x + rect.width;
                if (xe < right) {
                    xe = right;
                }
                int bottom = y + rect.height;
                if (ye < bottom) {
                    ye = bottom;
                }
            }
            index = next;
        }
        // If no non-null rectangle was found, there is nothing to repaint.
        if (xs != Integer.MAX_VALUE) {
            SheetView view = this.sheetController;
            view.requestRedraw(view.getActiveRegionViewID(), xs - 9, ys - 9, xe - xs + 16, ye - ys + 16, (byte) 3);
        }
    }

    public int getEdgeFlag(BasicRange range) {
        // For column-edge drags: 0 puts the edge mark on the left and 1 on the right. Type 4 gives
        // 1 once the end column has moved; type 2 gives 0 once the start column has moved left.
        byte type = this.handleType;
        if (type != 2 && type != 4) {
            return 0;
        }
        boolean bl2 = type == 4 ? range.getEndColumn() == this.currentRange2.getEndColumn()
                : range.getStartColumn() < this.currentRange2.getStartColumn();
        return (bl2 ? 1 : 0) ^ 1;
    }

    public void updateBoundsFromRects() {
        // Repaints the union of the model's rectangles, with 5 extra pixels at the right and
        // bottom.
        Rectangle[] rectangles = this.selectionModel.getRects();
        int[] rect = new int[]{0, 0, 0, 0};
        for (Rectangle rectangle : rectangles) {
            rect = SheetUtils.unionRectBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height, rect[0], rect[1], rect[2], rect[3]);
        }
        this.sheetController.postInvalidate(rect[0], rect[1], rect[2] + 5, rect[3] + 5);
    }

    public int getLastStartColumn() {
        BasicRange[] ranges = this.selectedRanges;
        int count = ranges.length;
        // Uses the last range in the array and returns 0 with none; getLastEndColumn and
        // getLastEndRow follow the same rule.
        return count == 0 ? 0 : ranges[count - 1].getStartColumn();
    }

    public void resetSelection(boolean extend, boolean keepCurrent, boolean keepActiveCell) {
        // Selects the whole sheet, or does nothing when protection forbids it. The list is cleared
        // first when extending or not keeping the current ranges. Without extend or
        // keepActiveCell, the active cell moves to the top-left visible cell of pane 0, or to the
        // start of the merge there.
        if (!this.isRangeEditable(0, 0, 65535, 16383)) {
            return;
        }
        BasicRange initialRange = new BasicRange(0, 0, 65535, 16383);
        if (extend || !keepCurrent) {
            this.clearSelection();
        }
        if (!extend && !keepActiveCell) {
            SelectionState selectionState = (SelectionState) this.sheetController.getSheetViewModel().getPane(0);
            this.activeRow = selectionState.getStartRow();
            this.activeColumn = selectionState.getStartColumn();
            BasicRange rng = SheetLayoutUtil.findMergedRange(this.sheetController.getActiveSheet(), this.activeRow, this.activeColumn);
            if (rng != null) {
                this.activeRow = rng.getStartRow();
                this.activeColumn = rng.getStartColumn();
            }
        }
        // Appended as type 8 when extending and 0 otherwise, then listeners are notified.
        this.selectionModel.appendRange(initialRange, new Rectangle(0, 0, this.getMaxWidth(), this.getMaxHeight()), this.activeRow, this.activeColumn, extend ? 8 : 0);
        this.captureSelection(true);
    }

    public int getLastEndColumn() {
        BasicRange[] ranges = this.selectedRanges;
        int count = ranges.length;
        return count == 0 ? 0 : ranges[count - 1].getEndColumn();
    }

    public boolean sendDelayedMessage(int what, Object obj, int arg1, int arg2, long uptimeMillis) {
        // At most one message per code is pending, because an older one is removed first.
        // uptimeMillis is an absolute time on the uptime clock, as Handler.sendMessageAtTime
        // expects, and that call's result is returned.
        this.handler.removeMessages(what);
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return this.handler.sendMessageAtTime(message, uptimeMillis);
    }

    public int getLastEndRow() {
        BasicRange[] ranges = this.selectedRanges;
        int count = ranges.length;
        return count == 0 ? 0 : ranges[count - 1].getEndRow();
    }

    public void moveActiveCellIfChanged(int row, int col, boolean bubble) {
        // Only a real change reaches the model, and the snapshot is restored with the same notify
        // flag.
        if (this.selectionModel.getActiveRow() != row || this.selectionModel.getActiveColumn() != col) {
            this.selectionModel.pickRange(row, col, bubble);
            this.restoreSelection(bubble);
        }
    }

    public BasicRange getLastRange() {
        BasicRange[] ranges = this.selectedRanges;
        if (ranges != null && ranges.length > 0) {
            return ranges[ranges.length - 1];
        }
        return new BasicRange(0, 0, 0, 0);
    }

    public int[] moveActiveCellBy(boolean extend, int deltaRow, int deltaCol) {
        // Moves the active cell one step. From a merged cell it starts at the merge's far side in
        // the move direction, so the step leaves the merge.
        int rowOn = this.activeRow;
        int colOn = this.activeColumn;
        BasicRange range = SheetLayoutUtil.findMergedRange(this.sheetController.getActiveSheet(), this.activeRow, this.activeColumn);
        if (range != null) {
            if (deltaRow < 0) {
                rowOn = range.getStartRow();
            }
            if (deltaRow > 0) {
                rowOn = range.getEndRow();
            }
            if (deltaCol < 0) {
                colOn = range.getStartColumn();
            }
            if (deltaCol > 0) {
                colOn = range.getEndColumn();
            }
        }
        int nextCol = 16383;
        int nextRow = 65535;
        // step over hidden rows or columns in the moving direction
        if (deltaRow == 1 || deltaRow == -1) {
            // For unit steps, hidden rows are walked over so the target is the first shown row:
            // moving down from row 4 with rows 5 and 6 hidden targets row 7. Columns are walked
            // only when the row step is not a unit step.
            Worksheet sh = this.sheetController.getActiveSheet();
            while (true) {
                int candidate = rowOn + deltaRow;
                if (candidate < 0 || candidate > 65535 || !sh.isRowHide(candidate)) {
                    break;
                }
                rowOn = candidate;
            }
        } else if (deltaCol == 1 || deltaCol == -1) {
            Worksheet sh = this.sheetController.getActiveSheet();
            while (true) {
                int candidate = colOn + deltaCol;
                if (candidate < 0 || candidate > 16383 || !sh.isColumnHide(candidate)) {
                    break;
                }
                colOn = candidate;
            }
        }
        // Below zero clamps to 0. Past the last row or column the defaults 65535 and 16383 stay,
        // so the cursor stops at the edge.
        int targetRow = rowOn + deltaRow;
        int targetCol = colOn + deltaCol;
        if (targetRow < 0) {
            nextRow = 0;
        } else if (targetRow <= 65535) {
            nextRow = targetRow;
        }
        if (targetCol < 0) {
            nextCol = 0;
        } else if (targetCol <= 16383) {
            nextCol = targetCol;
        }
        // Without extend, the target snaps to a merge's top-left and becomes a single selection.
        // With extend, the block runs from the active cell to the target.
        if (!extend) {
            BasicRange merged = SheetLayoutUtil.findMergedRange(this.sheetController.getActiveSheet(), nextRow, nextCol);
            if (merged != null) {
                nextRow = merged.getStartRow();
                nextCol = merged.getStartColumn();
            }
            this.activeRow = nextRow;
            this.activeColumn = nextCol;
            this.selectMergedRange(nextRow, nextCol, nextRow, nextCol, true, false, 8);
            this.setActiveCell(nextRow, nextCol);
        } else {
            this.selectCell2(nextRow, nextCol, 8);
        }
        return new int[]{nextRow, nextCol};
    }

    public int getMode() {
        return this.handleType;
    }

    public int[] extendSelectionTo(int deltaRow, int deltaCol, boolean extend) {
        // End mode makes one jump, to the data edge when extending or to the next data cell
        // otherwise, and then End mode ends.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEndMode()) {
            int[] cell = extend ? this.extendToDataEdge(deltaRow, deltaCol) : this.getAdjustedCells(deltaRow, deltaCol);
            MainApp.getInstance().getMainControl().getSsMainControl().clearEndMode();
            return cell;
        }
        // Extend flag 2: moveActiveCellBy extends unless isFirstAction is set, and the flag is set
        // afterwards.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
            int[] cell = this.moveActiveCellBy(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), deltaRow, deltaCol);
            MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
            return cell;
        }
        if (extend) {
            return this.extendSelection(deltaRow, deltaCol);
        }
        return this.moveCursor(deltaRow, deltaCol, true, false);
    }

    public BasicRange[] getMergedRanges() {
        // Returns the array last given to setRanges, or null before any call.
        return this.previousRanges;
    }

    public int[] extendToDataEdge(int rowAdj, int colAdj) {
        // Jumps an edge of the active range to the next data boundary. It shrinks toward the
        // active cell first and grows on the far side when shrinking would pass the active cell.
        // Rows 2 to 10, with the active cell in row 2 and previous data row 6 going up, become
        // rows 2 to 6; if that data row were 1, the range would instead grow upward from row 2.
        // With no ranges, cell 0,0 is selected through onChanged.
        int count = this.selectedRanges.length;
        int[] result = new int[2];
        if (count > 0) {
            Worksheet sh = this.sheetController.getActiveSheet();
            int startRow = this.selectedRanges[this.activeIndex].getStartRow();
            int startCol = this.selectedRanges[this.activeIndex].getStartColumn();
            int endRow = this.selectedRanges[this.activeIndex].getEndRow();
            int endCol = this.selectedRanges[this.activeIndex].getEndColumn();
            Vector<BasicRange> ranges = this.getSplitRanges(this.selectedRanges[this.activeIndex]);
            // shrink toward the active cell first; if that would pass it, grow on the far side
            if (rowAdj < 0) {
                boolean notCross;
                if (this.activeRow < endRow) {
                    rowAdj = SheetLayoutUtil.findPrevDataRow(sh, endRow, this.activeColumn) - endRow;
                    int row = endRow + rowAdj;
                    if (row >= this.activeRow) {
                        // Hidden rows (height 0) at the new edge are passed over toward the active
                        // row.
                        for (; sh.getRowHeight(row, false) == 0 && row > 0; row--) {
                        }
                        this.setClampedSelection(this.activeRow, startCol, row, endCol);
                        result[0] = row;
                        if (colAdj == 0) {
                            result[1] = this.activeColumn;
                        } else {
                            result[1] = endCol;
                        }
                        notCross = false;
                    } else {
                        notCross = true;
                    }
                } else {
                    notCross = true;
                }
                if (notCross) {
                    rowAdj = SheetLayoutUtil.findPrevDataRow(sh, startRow, this.activeColumn) - startRow;
                    this.skipRanges(endRow + rowAdj, ranges, 0);
                    int row;
                    while (true) {
                        row = startRow + rowAdj;
                        if (row <= 0 || sh.getRowHeight(row, false) != 0) {
                            break;
                        }
                        startRow--;
                    }
                    this.setClampedSelection(row, startCol, this.activeRow, endCol);
                    result[0] = row;
                    result[1] = startCol;
                }
            } else if (rowAdj > 0) {
                boolean notCross;
                if (this.activeRow > startRow) {
                    rowAdj = SheetLayoutUtil.findNextDataRow(sh, startRow, this.activeColumn) - startRow;
                    int row = this.skipRanges(startRow + rowAdj, ranges, 2);
                    if (row <= this.activeRow) {
                        for (; sh.getRowHeight(row, false) == 0 && row < 65535; row++) {
                        }
                        this.setClampedSelection(row, startCol, this.activeRow, endCol);
                        result[0] = row;
                        result[1] = startCol;
                        notCross = false;
                    } else {
                        notCross = true;
                    }
                } else {
                    notCross = true;
                }
                if (notCross) {
                    rowAdj = SheetLayoutUtil.findNextDataRow(sh, endRow, this.activeColumn) - endRow;
                    // Clamped so the edge stays on the sheet.
                    if (endRow + rowAdj > 65535) {
                        rowAdj = 65535 - endRow;
                    }
                    int row;
                    while (true) {
                        row = endRow + rowAdj;
                        if (row >= 65535 || sh.getRowHeight(row, false) != 0) {
                            break;
                        }
                        endRow++;
                    }
                    this.setClampedSelection(this.activeRow, startCol, row, endCol);
                    result[0] = row;
                    if (colAdj == 0) {
                        result[1] = startCol;
                    } else {
                        result[1] = endCol;
                    }
                }
            }
            if (colAdj < 0) {
                int column;
                boolean notCross;
                // Columns follow the same shrink-first rule, with merged areas skipped by
                // skipRanges.
                if (this.activeColumn < endCol
                        && (column = this.skipRanges(SheetLayoutUtil.findPrevDataColumn(sh, this.activeRow, endCol) - endCol + endCol, ranges, 1)) >= this.activeColumn) {
                    for (; sh.getColumnWidth(column, false) == 0 && column > 0; column--) {
                    }
                    this.setClampedSelection(startRow, this.activeColumn, endRow, column);
                    result[1] = column;
                    if (rowAdj == 0) {
                        result[0] = this.activeRow;
                    } else {
                        result[0] = endRow;
                    }
                    notCross = false;
                } else {
                    notCross = true;
                }
                if (notCross) {
                    int colOffset = SheetLayoutUtil.findPrevDataColumn(sh, this.activeRow, startCol) - startCol;
                    this.skipRanges(endCol + colOffset, ranges, 1);
                    int newColumn;
                    while (true) {
                        newColumn = startCol + colOffset;
                        if (newColumn <= 0 || sh.getColumnWidth(newColumn, false) != 0) {
                            break;
                        }
                        startCol--;
                    }
                    this.setClampedSelection(startRow, newColumn, endRow, this.activeColumn);
                    result[1] = newColumn;
                    result[0] = startRow;
                }
            } else if (colAdj > 0) {
                int column;
                boolean notCross;
                if (this.activeColumn > startCol
                        && (column = this.skipRanges(startCol + (SheetLayoutUtil.findNextDataColumn(sh, this.activeRow, startCol) - startCol), ranges, 3)) <= this.activeColumn) {
                    for (; sh.getColumnWidth(column, false) == 0 && column < 16383; column++) {
                    }
                    this.setClampedSelection(startRow, column, endRow, this.activeColumn);
                    result[1] = column;
                    result[0] = startRow;
                    notCross = false;
                } else {
                    notCross = true;
                }
                if (notCross) {
                    int colOffset = SheetLayoutUtil.findNextDataColumn(sh, this.activeRow, endCol) - endCol;
                    if (endCol + colOffset > 16383) {
                        colOffset = 16383 - endCol;
                    }
                    int newColumn;
                    while (true) {
                        newColumn = endCol + colOffset;
                        if (newColumn >= 16383 || sh.getColumnWidth(newColumn, false) != 0) {
                            break;
                        }
                        endCol++;
                    }
                    this.setClampedSelection(startRow, this.activeColumn, endRow, newColumn);
                    result[1] = newColumn;
                    if (rowAdj == 0) {
                        result[0] = this.activeRow;
                    } else {
                        result[0] = endRow;
                    }
                }
            }
            // Re-applies the active cell and notifies listeners.
            this.setActiveCell(this.activeRow, this.activeColumn);
        } else {
            this.onChanged(0, 0);
        }
        return result;
    }

    public void applyBounds(int mode, int startRow, int startCol, int endRow, int endCol) {
        // Sets selectionBounds for the block being moved and repaints it. The low two bits of mode
        // pick the region. 0x200 or 0x100 ask for a 6-pixel row or column band, 0x10 forces the
        // update even when nothing changed, and 0x20 also sets flag bit 2.
        int x2;
        int y2;
        int w2;
        int h2;
        // With flag bit 8, the start cell's bounds are used alone.
        if ((this.flags & 8) != 0) {
            Rectangle rect = this.sheetController.getBoundsInRegion(mode & 3, startRow, startCol, false);
            x2 = rect.x;
            y2 = rect.y;
            w2 = rect.width;
            h2 = rect.height;
        } else {
            SheetView view = this.sheetController;
            int viewId = mode & 3;
            Rectangle rect = view.getBoundsInRegion(viewId, startRow, startCol, false);
            x2 = rect.x;
            y2 = rect.y;
            // The band flags are cleared first and set again below only for a band.
            int cleared = this.flags &= ~0x300;
            // -1 marks a size that has to be measured up to the end cell
            if (endRow >= 0 && (mode & 0x200) == 0) {
                // -1 marks a size measured to the end cell below. A start at 2,3 with y 40, and an
                // end cell at y 100 with height 20, gives 100 + 20 - 40 = 80.
                if (startRow == endRow) {
                    h2 = rect.height;
                } else if (startRow == 0 && endRow == 65535) {
                    h2 = this.getMaxHeight();
                } else {
                    h2 = -1;
                }
            } else {
                // A negative end row, or mode 0x200, gives a 6-pixel band and sets flag 0x200;
                // columns do the same with 0x100.
                this.flags = cleared | 0x200;
                h2 = 6;
            }
            if (endCol >= 0 && (mode & 0x100) == 0) {
                if (startCol == endCol) {
                    w2 = rect.width;
                } else if (startCol == 0 && endCol == 16383) {
                    w2 = this.getMaxWidth();
                } else {
                    w2 = -1;
                }
            } else {
                this.flags |= 0x100;
                w2 = 6;
            }
            // One lookup serves both sizes, using the start index for an axis whose size is
            // already known.
            if (h2 < 0 || w2 < 0) {
                Rectangle endRect = this.sheetController.getBoundsInRegion(viewId, h2 < 0 ? endRow : startRow, w2 < 0 ? endCol : startCol, false);
                if (h2 < 0) {
                    h2 = endRect.y + endRect.height - y2;
                }
                if (w2 < 0) {
                    w2 = endRect.x + endRect.width - x2;
                }
            }
        }
        if ((mode & 0x10) == 0) {
            Rectangle bounds = this.selectionBounds;
            if (x2 == bounds.x && y2 == bounds.y && w2 == bounds.width && h2 == bounds.height) {
                return;
            }
        }
        this.selectionBounds.setBounds(x2, y2, w2, h2);
        if ((mode & 0x20) != 0) {
            this.flags |= 2;
        }
        this.invalidateSelection(mode & 3);
    }

    public void selectCell(int row, int col, boolean extend) {
        // The boolean is passed on as the notify flag, with mode 8.
        this.selectRange(row, col, row, col, extend, 8);
    }

    public void setActive(boolean active) {
        // Entering copies the first range into currentRange, measures it and repaints; leaving
        // runs reset(). Either way action 462 reports the new state. Nothing happens when the
        // state does not change.
        if (this.active != active) {
            this.active = active;
            if (active) {
                this.updateSelectionRange(this.sheetController.getActiveRegionViewID(), true);
                this.selectionBounds = this.getRangeRectangle(this.currentRange);
                this.invalidateSelection(this.sheetController.getActiveRegionViewID());
            } else {
                this.reset();
            }
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, 10, this.active});
        }
    }

    public void selectRowOrColumn(int seed, int flag, boolean extend) {
        // Selects whole rows (flag 0) or whole columns (flag 1) starting at seed. A seed outside
        // the sheet is ignored.
        if (seed < 0) {
            return;
        }
        if (flag == 0 && seed > 65535 || flag == 1 && seed > 16383) {
            return;
        }
        Worksheet sh = this.sheetController.getActiveSheet();
        // The active cell goes to the first shown column (or row) of region 0, after skipping
        // hidden ones.
        int constRow = this.sheetController.getRegionStartRow(0);
        int constColumn = this.sheetController.getRegionStartColumn(0);
        for (; sh.isRowHide(constRow) && constRow < 65535; constRow++) {
        }
        for (; sh.isColumnHide(constColumn) && constColumn < 16383; constColumn++) {
        }
        BasicRange actualRange = null;
        Vector<BasicRange> vct = sh.getMergeVector();
        int startSelect;
        // set when the anchor must not be moved past merged cells
        boolean calculate;
        // A merge that spans every column (or every row) and holds seed widens the selection to
        // its whole span, and calculate is set when the span differs from seed alone. actualRange
        // records a merge that holds the cell where the active cell would go.
        search: {
            if (vct != null && vct.size() != 0) {
                for (int k2 = vct.size() - 1; k2 >= 0; k2--) {
                    BasicRange range = vct.get(k2);
                    startSelect = range.getStartRow();
                    int range1 = range.getStartColumn();
                    int range2 = range.getEndRow();
                    int range3 = range.getEndColumn();
                    if (flag == 0) {
                        if (range.contains(seed, constColumn)) {
                            actualRange = new BasicRange(range);
                        }
                        if (range1 == 0 && range3 == 16383 && seed <= range2 && seed >= startSelect) {
                            if (seed > startSelect) {
                                calculate = true;
                            } else {
                                startSelect = seed;
                                calculate = false;
                            }
                            if (seed < range2) {
                                calculate = true;
                                seed = range2;
                            }
                            break search;
                        }
                    } else if (flag == 1) {
                        if (range.contains(constRow, seed)) {
                            actualRange = new BasicRange(range);
                        }
                        if (startSelect == 0 && range2 == 65535 && seed <= range3 && seed >= range1) {
                            if (seed > range1) {
                                calculate = true;
                            } else {
                                range1 = seed;
                                calculate = false;
                            }
                            if (seed < range3) {
                                seed = range3;
                                calculate = true;
                            }
                            startSelect = range1;
                            break search;
                        }
                    }
                }
                startSelect = seed;
                calculate = false;
            } else {
                startSelect = seed;
                calculate = true;
            }
        }
        Rectangle rect;
        if (flag == 0) {
            this.activeRow = startSelect;
            this.activeColumn = constColumn;
            // When the active cell lands in a merge of several rows, adjustPastRanges looks for a
            // free column to its right. A result past 16383 means there is none, so the active
            // column goes back and the selection grows to the merge's rows.
            if (actualRange != null && actualRange.getStartRow() != actualRange.getEndRow() && !calculate
                    && (this.activeColumn = this.adjustPastRanges(vct, this.activeRow, this.activeColumn, false)) > 16383) {
                this.activeColumn = constColumn;
                if (actualRange != null) {
                    int mergeStart = actualRange.getStartRow();
                    seed = actualRange.getEndRow();
                    if (startSelect > mergeStart) {
                        this.activeRow = mergeStart;
                        startSelect = mergeStart;
                    }
                }
            }
            // Rectangle from the top of the start row to the bottom of the seed row, at full sheet
            // width.
            rect = this.sheetController.getBoundsInRegion(0, startSelect, 0, false);
            rect.width = this.getMaxWidth();
            if (startSelect != seed) {
                Rectangle tmp = this.sheetController.getBoundsInRegion(0, seed, 0, false);
                rect.height = tmp.y + tmp.height - rect.y;
            }
        } else {
            if (flag != 1) {
                return;
            }
            this.activeRow = constRow;
            this.activeColumn = startSelect;
            if (actualRange != null && actualRange.getStartColumn() != actualRange.getEndColumn() && !calculate
                    && (this.activeRow = this.adjustPastRanges(vct, this.activeRow, this.activeColumn, true)) > 65535) {
                this.activeRow = constRow;
                if (actualRange != null) {
                    int mergeStart = actualRange.getStartColumn();
                    seed = actualRange.getEndColumn();
                    if (startSelect > mergeStart) {
                        this.activeColumn = mergeStart;
                        startSelect = mergeStart;
                    }
                }
            }
            rect = this.sheetController.getBoundsInRegion(0, 0, startSelect, false);
            rect.height = this.getMaxHeight();
            if (startSelect != seed) {
                Rectangle tmp = this.sheetController.getBoundsInRegion(0, 0, seed, false);
                rect.width = tmp.x + tmp.width - rect.x;
            }
        }
        // Marks the document as modified.
        this.sheetController.getModel().getParent().setModified(true);
        if (flag == 0) {
            // Appended with type 0; listeners hear of it only when extend is true.
            this.selectionModel.appendRange(new BasicRange(startSelect, 0, seed, 16383),
                    new Rectangle(rect.x, rect.y, rect.width, rect.height), this.activeRow, this.activeColumn, 0);
        } else {
            this.selectionModel.appendRange(new BasicRange(0, startSelect, 65535, seed),
                    new Rectangle(rect.x, rect.y, rect.width, rect.height), this.activeRow, this.activeColumn, 0);
        }
        this.captureSelection(extend);
    }

	/**
	 * Bit 1 of the flags. getSelectFlags hides it on a protected sheet whose option bit 1 is
	 * clear, and moveSelection needs it.
	 */
	final static int RANGE_COLLAPSE = 1;

	/**
	 * Handle codes stored in handleType. testHit uses 1 to 4 for the arrows. hitTestHandles uses 5
	 * and 6 for the round point handles, 1 to 4 for the ends of whole rows or columns, 7 to 10 for
	 * the zones at the middle of each edge, and 11 for a press inside the selection.
	 */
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

    /**
     * colSpan is the moved block's column count minus one, set by onLongPress.
     */
    private int focusRow, colSpan, hitRow, colCount;

	public int edgeCrossed(BasicRange range) {
		// For row-edge drags: 0 puts the side mark on top and 1 at the bottom. Type 1 gives 1 once
		// the end row has moved; type 3 gives 0 once the start row has moved up.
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
		// Inside a selection the active cell cycles through it; otherwise the cursor moves without
		// changing the anchors.
		if (inSelection)
			return moveWithinSelection(y, anchorRow);
		return moveCursor(y, anchorRow, false, false);
	}

	/** Moves the active cell inside the selection; where it cannot (one plain cell) the cursor moves. */
	private int[] moveWithinSelection(int deltaRow, int deltaCol) {
		if (!moveSelection(deltaRow, deltaCol, false))
			return moveCursor(deltaRow, deltaCol, false, false);
		return new int[] { activeRow, activeColumn };
	}

	/**
	 * Gets selection model.
	 * 获取选区模型
	 * @return selectionModel
	 */
	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	/** The sum of the numbers in the selection (the status bar's sum, action 236). */
	public double getSelectionSum() {
		return computeSelectionFigures()[0];
	}

	/** The mean of the numbers in the selection; NaN when it holds none (action 237). */
	public double getSelectionAverage() {
		double[] figures = computeSelectionFigures();
		return figures[1] > 0 ? figures[0] / figures[1] : Double.NaN;
	}

	/** The number of non-empty cells in the selection (action 238). */
	public int getSelectionCount() {
		return (int) computeSelectionFigures()[2];
	}

	/**
	 * {sum of the numbers, count of the numbers, count of non-empty cells} over the selected
	 * ranges of the active sheet, each range cut to the sheet's used area. A formula counts with
	 * its calculated value.
	 */
	private double[] computeSelectionFigures() {
		// A whole-column range on a sheet with data down to row 20 scans rows 0 to 20 only. Empty
		// strings are skipped, every other non-null value counts as non-empty, and Numbers also
		// add to the sum and the number count.
		double[] figures = new double[3];
		Worksheet sheet = sheetController != null ? sheetController.getActiveSheet() : null;
		BasicRange[] ranges = sheet != null ? getSelectedRanges() : null;
		if (ranges == null) {
			return figures;
		}
		int maxRow = sheet.getMaxDataRow();
		int maxColumn = sheet.getMaxDataColumn();
		for (BasicRange range : ranges) {
			if (range == null) {
				continue;
			}
			int endRow = Math.min(range.getEndRow(), maxRow);
			int endColumn = Math.min(range.getEndColumn(), maxColumn);
			for (int row = Math.max(range.getStartRow(), 0); row <= endRow; row++) {
				for (int column = Math.max(range.getStartColumn(), 0); column <= endColumn; column++) {
					Object value = sheet.getCellValue(row, column);
					if (value instanceof emo.interfaces.ss.SheetFormula) {
						value = ((emo.interfaces.ss.SheetFormula) value).getValue();
					}
					if (value == null || (value instanceof String && ((String) value).isEmpty())) {
						continue;
					}
					figures[2]++;
					if (value instanceof Number) {
						figures[0] += ((Number) value).doubleValue();
						figures[1]++;
					}
				}
			}
		}
		return figures;
	}

	/**
	 * Get selected ranges array of resource ranges.
	 * 获取选中的区域的资源区域数组
	 * @return the array of resource ranges
	 */
	public BasicRange[] getSelectedRanges() {
		// Read from the model, so it can run ahead of selectedRanges until captureSelection copies
		// it.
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
		// With no active cell yet, a new row or column selection starts instead. Otherwise the
		// block runs from the active row (or column) to point, in either order: active row 8 and
		// point 3 give rows 3 to 8.
		if (point < 0)
			return;

		if (oldRows == 0) {
			if (point > 0xFFFF)
				return;
		} else if (oldRows == 1) {
			if (point > 0x3FFF)
				return;
		}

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
			// If point lands in a merge in the active column that also holds minRow, the end moves
			// to the merge's last row.
			if (mergeRanges != null) {
				j = mergeRanges.size();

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
			// A full-width merge (for rows) or full-height merge (for columns) that holds the
			// whole block widens it to the merge. When going backward, a point inside such a merge
			// moves to its last index. Passes repeat until nothing changes.
			boolean loopNext = true; // Whether need to be looped continue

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

		Rectangle resourceView = sheetController.getBoundsInRegion(0, minRow, minColumn, false);
		int viewX = resourceView.x;
		int viewY = resourceView.y;
		if (oldRows == 0) { // whole rows
			// A block the protected sheet does not allow leaves the selection as it was.
			if (!isRangeEditable(minRow, minColumn, point, 0x3FFF))
				return;

			Rectangle rowBounds = sheetController.getBoundsInRegion(0, point, 0, false);
			int width = getMaxWidth();
			int height = rowBounds.y + rowBounds.height - viewY;
			// Rectangle from the block's first cell at full width, down to the bottom of row
			// point.
			selectionModel.selectRange(new BasicRange(minRow, minColumn, point, 0x3FFF),
					new Rectangle(viewX, viewY, width, height), 0);
		} else {
			if (!isRangeEditable(minRow, minColumn, 65535, point))
				return;

			Rectangle columnBounds = sheetController.getBoundsInRegion(0, 0, point, false);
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
		// Hides RANGE_COLLAPSE on a protected sheet whose option bit 1 is clear; other bits pass
		// through unchanged.
		Worksheet worksheet = this.sheetController.getActiveSheet();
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
		// Targets outside the sheet are ignored. With an active cell, the block runs from it to
		// the target and is widened over merges.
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
		// The parameters activeRow and activeCol are the steps and shadow the fields, which are
		// reached through this. Hidden and locked cells are stepped over in the move direction.
		if (onLoad)
			this.sheetController.setInputFlag(4);

		int loadingFlag = sheetController.getSheetFlags(false);
		int rows, cols, tmpRows, tmpCols;
		// Under these view and input flags, the column first returns to the one CellNavigator
		// saved, and the previous anchor is dropped.
		if (flag && loadingFlag % 2 != 1 && (loadingFlag != 0 || this.activeRow != 0xFFFF) && (loadingFlag != 2 || this.activeRow != 0)
				&& this.sheetController.hasInputFlag(16)) {
			activeColumn = CellNavigator.getSavedColumn();
			resetAnchor();
		}

		tmpRows = this.activeRow + activeRow;
		tmpCols = this.activeColumn + activeCol;
		Worksheet sheet = this.sheetController.getActiveSheet();
		int[] rowColArray = new int[2];
		BasicRange range;
		// Leaving a merged cell: the anchor keeps the column (or row) the cursor entered with, and
		// a target still inside the merge jumps past its far side.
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

		// Moving down from row 3 with row 4 hidden targets row 5. If the walk runs off the sheet
		// and the current row is itself unusable, the cursor stays; otherwise it steps back to the
		// nearest usable row. With row 65535 hidden, moving down from 65534 gives 65534.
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

		// Columns follow the same rule, tested on the row chosen above.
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
		// When onLoad is false and the split/freeze tests pass, a target outside the active
		// region's rows or columns moves to the region's first row or column.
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
				startRow = this.sheetController.getRegionStartColumn(viewID);
				endRow = this.sheetController.getColumnEdge(viewID);
				if (cols < startRow || cols > endRow)
					cols = startRow;
			}
		}

		// Only onLoad moves record the cell reached as the anchor.
		if (onLoad) {
			this.anchorRow = rows;
			this.anchorCol = cols;
		}

		// Selected as a single cell widened to any merge it touches, then made active with
		// notification.
		selectMergedRange(rows, cols, rows, cols, true, false, 8);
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
		// Packs the cell under point: the row in the high 32 bits, and in the low word 16 flag
		// bits above the column. Flag bit 1 reports the hit to the view; bit 2 turns the result
		// into the moved block's start, keeping the pressed offset and the whole block on the
		// sheet.
		int[] frozenPos = this.sheetController.getScrollOffsetsAt(point.x, point.y);
		int colShift = 0;
		int rowShift;

		int x = point.x + frozenPos[0];
		int y = point.y + frozenPos[1];
		if (sheetController == this.sheetController && (this.sheetController.getSplitFreezeType() & 3)
				!= 0)
			colShift = 1;

		long rowAndCol = SheetLayoutUtil.getCellPositionAt(this.sheetController, x, y, colShift);
		rowShift = (int) (rowAndCol >> 32);
		colShift = (int) rowAndCol;
		int j = (char) colShift;
		int k2 = colShift >> 16;
		// Bits 6 and 7 of the flag word go into flags2, which later picks the region for
		// applyBounds.
		this.flags2 = (k2 >> 6) & 3;
		if ((flag & 1) != 0)
			this.sheetController.updateHitCell(this.flags2, rowShift, j);

		int startRow = 0;
		int startColumn = 0;
		// With flag bit 2, row and column become offsets from rowOffset/colOffset, and the upper
		// clamps below shrink by rowSpan/colSpan so the offset stays inside the sheet.
		if (sheetController != null && ((flag & 2) != 0)) {
			// Pressed at row 10, column 3 with offsets 2 and 1 and a 5-row block (rowSpan 4), the
			// start becomes 8,2. Rows clamp at 65531, so the block ends by row 65535.
			startRow = this.rowSpan;
			startColumn = this.colSpan;
			rowShift -= this.rowOffset;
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

		// The block start is stored for applyBounds and applyCopyMode. Flag bit 8 is cleared so
		// applyBounds measures the whole block.
		this.moveRow = rowShift;
		this.moveColumn = j;
		this.flags &= 0xfffffff7;
		// With bit 2, 0x400 is cleared from the returned flags; otherwise 0x800 is.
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
		// Kept for onTouchUp's click test and for getMergedRanges.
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
		// Tests in order: the two round point handles, then for a whole row or column the handles
		// at its ends, then the four edge zones, then the inside. The hit radius is half the point
		// handle's width, or 10 before it loads; a 40-pixel handle gives 20 pixels each way.
		int[] frozenPos = this.sheetController.getScrollOffsetsAt(x, y);
		Point cas = SheetLayoutUtil.toSheetPoint(this.sheetController, x, y);
		int cpX = cas.x;
		int cpY = cas.y;
		x = cpX + frozenPos[0];
		y = cpY + frozenPos[1];
		int handlexy = 10;
		if (this.pointHandle != null) {
			handlexy = this.pointHandle.getBounds().width() / 2;
		}

		// Needs cellRects[0], so there must be a selection.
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
				// Whole column: the handles sit on the left and right edges, half the
				// column-header height above the visible bottom, or half of it below row 0's start
				// when that lies above the top.
				if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
					xLeft = rect.x;
					sc = this.sheetController.getColumnHeaderHeight();
					xx = this.bounds[1] + (this.bounds[3] - this.bounds[1]);
					yy = xx - sc / 2;
					if (yy < this.bounds[1]) {
						yy = this.sheetController.getRowStartPosition(0) + sc / 2;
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
					// Whole row: the handles sit on the top and bottom edges, half the row-header
					// width left of the visible right side.
					sc = this.sheetController.getRowHeaderWidth();
					xLeft = this.bounds[0] + (this.bounds[2] - this.bounds[0]);
					yy = xLeft - sc / 2;
					if (yy < this.bounds[0]) {
						yy = this.sheetController.getColumnStartPosition(0) + sc / 2;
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

				// Edge zones lie around the cell rectangle widened by 3. They are 10 pixels wide
				// at the middle of the top and bottom edges and 10 pixels tall at the middle of
				// the left and right edges, each only a few pixels deep across the edge.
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
					// A point inside the rectangle is HANDLE_INSIDE; anything else clears the
					// handle and the cursor kind.
					if (x > xLeft && x < xLeft + rect.width) {
						sc = rect.y;
						if (y > sc && y < sc + rect.height) {
							this.handleType = HANDLE_INSIDE;
							return true;
						} else {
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
		// Whole-column test on the active range; needs a selection.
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
		// Replaces the selection; options is the model type, and the top-left becomes active.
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
		// Replaces the selection, keeping row and col active when they lie inside the range.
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
		// Moves the active cell one step through the selection, passing from one range to the next
		// at the ends. Zero deltas return true without moving. Without RANGE_COLLAPSE it returns
		// false, which moveWithinSelection answers by moving the cursor.
		if ((this.getSelectFlags() & RANGE_COLLAPSE) == 0)
			return false;
		else {
			int direction;// 方向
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
				// A single merged range or a single plain cell cannot cycle. The exception is a
				// protected sheet with flag set, which cycles through rows 0 to getMaxDataRow() -
				// 1 and columns 0 to getMaxDataColumn() - 1.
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

			// When moveActiveCell leaves the range, the next range (forward) or the previous one
			// (backward) is entered at its start or end corner. countBack ends the search after
			// length + 1 such changes.
			while (true) {
				if (!moveActiveCell(currentRange, direction, canResourceType)) {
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

				if (countBack > length + 1) {
					return true;
				}

				// A locked cell on a protected sheet is passed over; when flag is false, only if
				// option bit 1 is also clear.
				DCellAttr viewAttribute = sheet.getViewAttribute(this.activeRow, this.activeColumn);
				breakFlag = isProtectedValid && viewAttribute.isLocked;
				if (!flag) {
					breakFlag = breakFlag && sheetProtected;
				}

				if (!breakFlag) {
					int selRow = this.selectionModel.getActiveRow();
					int selColumn = this.selectionModel.getActiveColumn();
					// Being back at the model's active cell in the same range means there is
					// nothing to change.
					if (activeIndex == this.selectionModel.getActiveIndex()
							&& selRow == this.activeRow && selColumn == this.activeColumn) {
						break;
					}
					if (canResourceType) {
						this.setActiveCell(this.activeRow, this.activeColumn);
						break;
					}
					// The rectangle spans the model's previous active cell to the new one, grown
					// over merges, moved in by 4 and shrunk by 6.
					BasicRange range = this.expandToMerged(selRow, selColumn, this.activeRow,
							this.activeColumn);
					Rectangle rectangle = this.getRangeRectangle(range);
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
		// Needs a selection.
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
		// Replaces the selection: the document is marked modified, the model is cleared, and the
		// range is selected with clear passed on as the notify flag.
		if (range == null)
			return;
		this.sheetController.getModel().getParent().setModified(true);
		this.selectionModel.clearSelection();
		this.selectRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), row, col, clear, options);
	}

	private int hitColumn;

	private int repaintIndex;

	public boolean isResizing() {
		// True for HANDLE_INSIDE, a press inside the selection, which a long press turns into a
		// block move.
		return handleType == 11;
	}

	public void selectRange(BasicRange range, boolean updatePure) {
		applyRange(range, -1, -1, updatePure, 8);
	}

	@Override
	public void onChanged(int row, int col) {
		// Selects one cell grown to the merge it belongs to, notifying listeners.
		selectRange(expandToMerged(row, col, row, col), true);
	}

	public boolean isSelectionBusy() {
		return selectionModel.isSelectAll();
	}

	public void selectRanges(Vector<BasicRange> ranges, int selectIndex, boolean updatePure) {
		// Replaces the selection with several ranges, each grown to merges. A selectIndex outside
		// the list picks the last range, whose top-left becomes active.
		if (ranges == null || ranges.size() == 0) {
			return;
		}
		clearSelection();
		int size = ranges.size();
		BasicRange[] newRanges = new BasicRange[size];
		Rectangle[] newRects = new Rectangle[size];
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
		// Grows or shrinks the active range by one step, first shrinking the edge away from the
		// active cell. Rows 2 to 6 with the active cell in row 2 and dr -1 become 2 to 5; with the
		// active cell in row 6 they grow to 1 to 6. null means the new row or column holds a
		// locked cell.
		int count = selectedRanges.length,  x0, y0, x1, y1, row, col;
		int[] result = new int[2];
		Worksheet ss = sheetController.getActiveSheet();
		if (count > 0)
		{
			x0 = selectedRanges[activeIndex].getStartRow();
			y0 = selectedRanges[activeIndex].getStartColumn();
			x1 = selectedRanges[activeIndex].getEndRow();
			y1 = selectedRanges[activeIndex].getEndColumn();
			Vector<BasicRange> ranges = getSplitRanges(selectedRanges[activeIndex]);

			if (dr != 0)
			{
				// 整列选中且活动单元格不在首尾行时，直接返回起始位置
				if (x0 == 0 && x1 == 65535 && activeRow != x0 && activeRow != x1) {
					// A whole column with the active cell in the middle returns the region's first
					// cell and leaves the selection unchanged.
					result[0] = sheetController.getRegionStartRow(0);
					result[1] = sheetController.getRegionStartColumn(0);
					return result;
				}
				if (dr < 0)
				{
					row = skipRanges(x1 + dr, ranges, 0);
					if (row < activeRow)
					{
						row = x0 + dr;
						// Hidden rows beyond the new edge are skipped; if the row reached is still
						// hidden, the edge stays.
						while (row > 0 && ss.isRowHide(row))
							row--;
						if (ss.isRowHide(row))
							result[0] = x0;
						else
						{
							if (hasLockedCellInRange(row, y0, row, y1))
								return null;
							setClampedSelection(row, y0, x1, y1);
							result[0] = selectedRanges[activeIndex].getStartRow();
						}
						result[1] = y0;
					}
					else
					{
						while (ss.getRowHeight(row) == 0 && row > 0)
							row--;
						setClampedSelection(x0, y0, row, y1);
						result[0] = selectedRanges[activeIndex].getEndRow();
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
							result[0] = selectedRanges[activeIndex].getEndRow();
						}
						result[1] = y1;
					}
					else
					{
						while (ss.getRowHeight(row) == 0 && row < 65535)
							row++;
						setClampedSelection(row, y0, x1, y1);
						result[0] = selectedRanges[activeIndex].getStartRow();
						result[1] = y0;
					}
				}
			}
			if (dc != 0)
			{
				// 整行选中且活动单元格不在首尾列时，直接返回起始位置
				if (y0 == 0 && y1 == 16383 && activeColumn != y0 && activeColumn != y1) {
					result[0] = sheetController.getRegionStartRow(0);
					result[1] = sheetController.getRegionStartColumn(0);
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
							result[1] = selectedRanges[activeIndex].getStartColumn();
						}
						result[0] = x0;
					}
					else
					{
						while (ss.getColumnWidth(col) == 0 && col > 0)
							col--;
						setClampedSelection(x0, y0, x1, col);
						result[1] = selectedRanges[activeIndex].getEndColumn();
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
							result[1] = selectedRanges[activeIndex].getEndColumn();
						}
						result[0] = x1;
					}
					else
					{
						while (ss.getColumnWidth(col) == 0 && col < 16383)
							col++;
						setClampedSelection(x0, col, x1, y1);
						result[1] = selectedRanges[activeIndex].getStartColumn();
						result[0] = x0;
					}
				}
			}
			// For a whole column or row, the returned row or column is the region's first.
			if (x0 == 0 && x1 == 65535)
				result[0] = sheetController.getRegionStartRow(0);
			if (y0 == 0 && y1 == 16383)
				result[1] = sheetController.getRegionStartColumn(0);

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
		// Stores right and bottom rather than width and height. The array is created on first use
		// and reused.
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
		// After this, methods that reach the view or the model throw NullPointerException.
		selectionModel.dispose();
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

	public void setFlag(int flag) {
		// Positive values are OR-ed in; zero or negative values are AND-ed. So setFlag(~8), which
		// is -9, clears bit 8, and setFlag(0) clears every flag.
		flags = (flag > 0) ? flags|flag : flags&flag;
	}

	public int getActiveColumn() {
		// Reads the model, not the activeColumn field.
		return selectionModel.getActiveColumn();
	}

	public int getActiveRow() {
		return selectionModel.getActiveRow();
	}

	/** The smallest range holding every selected range (0,0,0,0 with none). */
	public BasicRange getBoundingRange() {
		BasicRange[] ranges = selectedRanges;
		if (ranges == null || ranges.length == 0)
			return new BasicRange(0, 0, 0, 0);
		int r0 = 65535, c0 = 16383, r1 = 0, c1 = 0;
		for (BasicRange r : ranges) {
			r0 = Math.min(r0, r.getStartRow());
			c0 = Math.min(c0, r.getStartColumn());
			r1 = Math.max(r1, r.getEndRow());
			c1 = Math.max(c1, r.getEndColumn());
		}
		return new BasicRange(r0, c0, r1, c1);
	}

	public int getFirstRow()
	{
		// Start row of the last range, or 0 with none.
		BasicRange[] range = selectedRanges;
		int n = range.length;
		if (n == 0)
			return 0;
		BasicRange currentRange = range[n - 1];
		return currentRange.getStartRow();
	}

	public void refreshSelection() {
		updateRects();
	}

	public void updateRects()
	{
		// Re-measures each range rectangle in place after the sheet geometry has changed, then
		// rebuilds cellRects. rangeRects must match selectedRanges in length, as captureSelection
		// leaves them. Whole rows and columns use the sheet's full width or height.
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
			if (row == 65535 && selectedRanges[i].getStartRow() == 0 && col == 16383 && selectedRanges[i].getStartColumn() == 0)
			{
				height = getMaxHeight();
				width = getMaxWidth();
			} 
			else if (row == 65535 && selectedRanges[i].getStartRow() == 0)
			{
				height = getMaxHeight();
				rect = sheetController.getBoundsInRegion(0, 0, col, false);
				width = rect.x + rect.width - x;
			} 
			else if (col == 16383 && selectedRanges[i].getStartColumn() == 0)
			{
				width = getMaxWidth();
				rect = sheetController.getBoundsInRegion(0, row, 0, false);
				height = rect.y + rect.height - y;
			} 
			else
			{
				rect = sheetController.getBoundsInRegion(0, row, col, false);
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
		// Modes 1 to 9 pick the paste, copy, drop or insert routine below. In auto mode, flag 8
		// only resets; otherwise dirty and extended choose the mode.
		if (sheetController.getSsMainControl().isFormulaSelect())
			return;

		if (mode < 0) {
			if ((getSelectFlags() & 8) != 0) {
				this.reset();
				return;
			}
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
		int srcr = originRow;
		int srcc = originColumn;
		// rn and cn are the block's row and column counts. A block of all 65536 rows or all 16384
		// columns keeps its source row or column.
		int rn = rowSpan + 1;
		int cn = colSpan + 1;
		int dstr, dstc;
		if (rn == 65536)
			dstr = srcr;
		else
			dstr = moveRow;
		if (cn == 16384)
			dstc = srcc;
		else
			dstc = moveColumn;
		// Pulled back so the block fits: 10 rows dropped at row 65530 start at 65526.
		if (dstr + rn > 65535)
			dstr = 65535 - rn + 1;
		if (dstc + cn > 16383)
			dstc = 16383 - cn + 1;
		SpreadsheetBook b = DoorsRegistry.getInstance().getActive().getDocumentInfo();
		SpreadsheetBook t = DoorsRegistry.getInstance().getActive().getDocumentInfo();
		new BasicRange(dstr, dstc, dstr + rn - 1, dstc + cn - 1);

		if (b == null || t == null)
			return;

		boolean isSelf = b == t && b.getActiveSheetID() == t.getActiveSheetID();
		// The book's reset flag is off during the operation and is put back on the UI thread after
		// the change events fire.
		boolean lockFlag = b.getResetFlag();
		b.resetFlag(false);
		// A drop onto its own place does nothing, except in mode 5.
		if (!isSelf || srcr != dstr || srcc != dstc || mode == 5) {

			switch (mode) {
			case 1:
				ECut.pasteRange(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 2:
				RangeCopier.copyRange(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 3:
				PasteSupport.pasteDrag(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 4:
				RangeCopier3.dropSelection(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 5:
				CellCopyHelper.dragDropPaste(srcr, srcc, rn, cn, dstr, dstc, t, b);
				break;
			case 6:
				CellCopyHelper.insertAndPaste(srcr, srcc, rn, cn, dstr, dstc, true, t, b);
				break;
			case 7:
				CellCopyHelper.insertAndPaste(srcr, srcc, rn, cn, dstr, dstc, false, t, b);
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
		MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bt.resetFlag(flag);
			}
		});
		// A drop onto the same place clears the copy state; otherwise any formula trace ranges
		// shown are refreshed.
		if (srcr == dstr && srcc == dstc) {
			CopyHelper2.clearCopyState();
		} else {	
			RegionSelection[] area = sheetController.getFormulaTraceCell();
			if (area != null && area.length > 0)
				sheetController.refreshFormulaRanges();
		}
	}

	/**
	 * draws the current selection
	 */
	/** Hides the selection and its handles until show is called (e.g. while a sheet tab is edited). */
	public void hideBorder() {
		if (!hidden) {
			hidden = true;
			sheetController.postInvalidate();
		}
	}

	/**
	 * Undoes hideBorder with a repaint.
	 */
	public void show() {
		if (hidden) {
			hidden = false;
			sheetController.postInvalidate();
		}
	}

	private boolean hidden;

	public void drawSelection(Graphics g) {
		// Draws nothing while hidden, while a chart table range is shown, in signing view, when
		// flag bit 4 is set, or when neither bit 1 nor bit 2 is set.
		if (hidden)
			return;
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
		// With bit 1, a single range draws from a copy, since the helper widens its rectangle. An
		// active drag draws currentRange at selectionBounds.
		if ((select & 1) != 0) // selected range
		{
			BasicRange range;
			Rectangle rect;
			if (selected.length > 1) {
				drawSelection2(g);
			} else {
				if (active) {
					range = currentRange;
					rect = new Rectangle(selectionBounds);
				} else {
					range = selected[0];
					rect = new Rectangle(cellRects[0]);
				}
				drawSelection(g, range, rect);
				// 绘制选区时，决定是否需要显示批注内容
				if (!SystemConfig.PHONE) {
					// With a non-zero sheet scale and an extended attribute on the first cell, it
					// is recorded for display; otherwise any shown popup is closed.
					Worksheet ss = sheetController.getActiveSheet();
					if (SheetOptions.getSheetScale() != 0 && emo.ss.model.ExtendCellUtil.hasExtAttrAt(ss, selectedRanges[0].getStartRow(), selectedRanges[0].getStartColumn())) {
						showCommentAt(g, selectedRanges[0].getStartRow(), selectedRanges[0].getStartColumn());
					} else {
						MainApp.getInstance().mSSCommentRect = null;
						sheetController.getEventProcessor().dismissCommentPopup();
					}
				}
			}
		}
		// A move drag also draws the border of the moving block.
		if (dashed && (getSelectFlags() & 8) == 0) {
				drawSelectionBorder(g, selectionBounds, 0, false);
		}
	}

	public void moveSelection(BasicRange range, int row, int col, boolean updatePure) {
		if(range == null)
			return;
        // Selects the range silently, then moves the active cell to row, col (or to the start of a
        // merge holding it) and captures with updatePure.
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
			// The loop does not break, so after a match the new start position is tested against
			// the remaining merges too.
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
		// The first range holding row, col becomes active. If none holds it, the last range
		// becomes active at its top-left.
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
		// gridType is 3 for the whole sheet, 1 for a whole column and 2 for a whole row.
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
					// A merge spanning every row of a whole-column selection, or every column of a
					// whole-row one, does not count as holding the cell.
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
		// For a whole-row selection with a merge of several rows, adjustPastRanges looks for a
		// free column. Success keeps the range as it is; failure widens it to the merge.
		if (gridType == 2 && mergeRange != null && mergeRange.getStartRow() != mergeRange.getEndRow() && !notInMerge) {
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
		if (activeRow != newRanges[index].getStartRow() || activeColumn != newRanges[index].getStartColumn()) {
			moveActiveCellIfChanged(activeRow, activeColumn, false);
		}
		captureSelection(updatePure);
	}

	public void clearSelection() {
		// Clears the model first, then the local snapshot, without notifying.
		selectionModel.clearSelection();
		resetSelection(false);
	}

	public void reset() {
		// 0x30a clears bits 2, 8, 0x100 and 0x200. The old bounds are repainted and emptied, and
		// the drag bitmap is recycled.
		int select = this.flags & ~0x30a;
		this.flags = select;
		if (this.selectionBounds != null && selectionBounds.width > 0) {
			invalidateSelection(anchorIndex);
			selectionBounds.setBounds(0, 0, 0, 0);
		}
		if (handleBitmap != null) {
			// The field keeps the recycled bitmap; drawDragBitmap checks isRecycled before using
			// it.
			handleBitmap.recycle();
		}

		anchorPoint2 = null;
		dashed = false;
	}

    /**
     * move row
     */
    private int moveRow;

    /**
     * move column
     */
    private int moveColumn;

    /**
     * start row of the range before moving
     */
    private int originRow;

    /**
     * start column of the range before moving
     */
    private int originColumn;

    /**
     * row count of the moved range minus one
     */
    private int rowSpan;

    /**
     * row offset of the pressed cell inside the range
     */
    private int rowOffset;

    /**
     * anchor of the previous selected range
     */
    private int prevAnchorRow;

    /**
     * resetAnchor sets this and prevAnchorRow to -1.
     */
    private int prevAnchorColumn;

    public void drawHandles(Graphics g) {
        // Draws the drag-assist marks of an idle single range. The helpers draw only for the
        // handle types that match them.
        if (hidden) {
            return;
        }
        if (sheetController.isInChartEmbedTable()) {
            BasicRange[] basicRange = sheetController.getChartRange();
            if (basicRange != null) {
                return;
            }
        }

        // 正在签名处于主视图时，不渲染选区。
        if (MainApp.getInstance() != null && !MainApp.getInstance().isSignView()) {
            if (active) {
                return;
            }

            int flags = getSelectFlags();
            if ((flags & 4) == 0 && (flags & 3) != 0 && selectedRanges.length == 1 && showHandles) {
                if ((flags & 1) == 0) { // 没有处于有效的选择状态
                    return;
                }
                if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                        && sheetController.getEditingSheet() != null
                        && sheetController.getActiveSheet().getID() != sheetController.getEditingSheet().getID()) {
                    return;
                }
                final BasicRange range = selectedRanges[0];
                Rectangle rect = new Rectangle(cellRects[0]);

                Canvas canvas = ((emo.commonkit.font.GraphicsContext) g).getCanvas();
                Rectangle last = sheetController.getBoundsInRegion(sheetController.getActiveRegionViewID(),
                        range.getStartRow(), range.getStartColumn(), false);
                final int dx = bounds[0];
                final int dy = bounds[1];
                final int x = last.x;
                final int y = last.y;
                int offset = -1;

                // 整列
                if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
                    // Whole column: the mark's height follows the same half-extent rule as
                    // drawSelection, and getEdgeFlag picks the left or right edge.
                    int middle = sheetController.getSheetViewModel().getExtentY() / 2;
                    if ((bounds[3] - bounds[1]) >= middle) {
                        if (FreezePaneView.atMostOne(bounds[4])) {
                            offset = bounds[1] + middle;
                        } else {
                            offset = bounds[1] + (bounds[3] - bounds[1]) - middle;
                        }
                    }
                    if (getEdgeFlag(range) == 0) {
                        if (rect.x >= bounds[0] - 5 && rect.x <= bounds[2] + 8
                                && (range.getStartColumn() != 0 || range.getEndColumn() != 16383)
                                && x >= dx && offset > 0) {
                            drawEdgeHandle(canvas, rect, offset, true);
                        }
                    } else {
                        if (rect.x + rect.width >= bounds[0] - 5 && rect.x + rect.width <= bounds[2] + 8
                                && (range.getStartColumn() != 0 || range.getEndColumn() != 16383)
                                && offset > 0) {
                            drawEdgeHandle(canvas, rect, offset, false);
                        }
                    }
                // 整行
                } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                    // Whole row: edgeCrossed picks the top or bottom edge.
                    int middle = sheetController.getSheetViewModel().getExtentX() / 2;
                    if ((bounds[2] - bounds[0]) >= middle) {
                        if (FreezePaneView.isEven(bounds[4])) {
                            offset = bounds[0] + middle;
                        } else {
                            offset = bounds[0] + (bounds[2] - bounds[0]) - middle;
                        }
                    }

                    if (edgeCrossed(range) == 0) {
                        if (rect.y >= bounds[1] - 5 && rect.y <= bounds[3] + 8
                                && (range.getStartRow() != 0 || range.getEndRow() != 65535)
                                && y >= dy && offset > 0) {
                            drawSideHandle(canvas, rect, offset, true);
                        }
                    } else {
                        if (rect.y + rect.height >= bounds[1] - 5 && rect.y + rect.height <= bounds[3] + 8
                                && (range.getStartRow() != 0 || range.getEndRow() != 65535)
                                && offset > 0) {
                            drawSideHandle(canvas, rect, offset, false);
                        }
                    }
                } else {
                    // Other blocks: the fill mark is drawn when some part of the cell rectangle
                    // lies in the visible area widened by 5 and 8 pixels.
                    final int scrollLeftX = bounds[0] - 5;
                    final int scrollTopY = bounds[1] - 5;
                    final int right = rect.x + rect.width;
                    final int bottom = rect.y + rect.height;
                    final int scrollRightX = bounds[2] + 8;
                    final int scrollBottomY = bounds[3] + 8;

                    int visibleWidth = (right > scrollRightX ? scrollRightX : right) - (rect.x < scrollLeftX ? scrollLeftX : rect.x);
                    int visibleHeight = (bottom > scrollBottomY ? scrollBottomY : bottom) - (rect.y < scrollTopY ? scrollTopY : rect.y);
                    if (visibleWidth > 0 && visibleHeight > 0) {
                        drawFillHandle(canvas, range, rect);
                    }
                }
            }
        }
    }

    /**
     * 绘制拖动图片
     *
     * @param g
     */
    public void drawDragBitmap(Graphics g) {
        // Centred on the last touch point. Nothing is drawn before onLongPress sets anchorPoint2,
        // or after reset clears it.
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            if (anchorPoint2 == null) return;

            int x0 = anchorPoint2.x;
            int y0 = anchorPoint2.y;

            float x, y;
            x = x0 - (handleBitmap.getWidth() / 2f);
            y = y0 - (handleBitmap.getHeight() / 2f);
            Canvas canvas = ((emo.commonkit.font.GraphicsContext) g).getCanvas();
            canvas.drawBitmap(handleBitmap, x, y, bitmapPaint);
        }
    }

    /**
     * Reset the anchor of previous selected range
     */
    public void resetAnchor() {
        prevAnchorRow = -1;
        prevAnchorColumn = -1;
    }

    public boolean testHit(int x, int y) {
        // Only a single range has handles. Idle selections use hitTestHandles; active ones test
        // the four arrows and record dragOffset.
        if (this.selectedRanges.length != 1) {
            handleType = 0;
            return false;
        }
        if (!active) {
            if (hitTestHandles(x, y)) {
                return true;
            }
            handleType = 0;
            return false;
        }

        loadHandleDrawables();
        int w = cornerHandle.getBounds().width();
        int h = cornerHandle.getBounds().height();

        emo.ss.model.state.SheetView viewModel = sheetController.getSheetViewModel();
        if (viewModel == null) return false;

        // 拆分窗格与冻结窗格模式下转换为图形上面的坐标
        int index = SheetLayoutUtil.getRegionAt(sheetController, false, x, y);
        // The point becomes sheet coordinates, with the freeze offsets that the split type and
        // region call for.
        Point point = SheetLayoutUtil.toSheetPoint(sheetController, x, y);
        int x0 = point.x;
        int y0 = point.y;
        int type = viewModel.getSplitFreezeType();
        if ((type & 0xc) == 12) {
            switch (index) {
                case 1:
                    x0 += viewModel.getFreezeRow();
                    break;
                case 2:
                    y0 += viewModel.getFreezeColumn();
                    break;
                case 3:
                    x0 += viewModel.getFreezeRow();
                    y0 += viewModel.getFreezeColumn();
                    break;
                default:
                    break;
            }
        } else if ((type & 4) != 4) {
            if ((type & 8) != 8 || index != 0) {
                x0 += viewModel.getFreezeRow();
            }
            y0 += viewModel.getFreezeColumn();
        } else if (index != 0) {
            x0 += viewModel.getFreezeRow();
            y0 += viewModel.getFreezeColumn();
        } else {
            x0 += viewModel.getFreezeRow();
        }

        int offset = -1;
        // Whole row: only the top (1) and bottom (3) arrows.
        if (currentRange.getStartColumn() == 0 && currentRange.getEndColumn() == 16383) {
            int middle = viewModel.getExtentX() / 2;
            if ((bounds[2] - bounds[0]) >= middle) {
                offset = FreezePaneView.isEven(bounds[4])
                        ? bounds[0] + middle
                        : bounds[0] + (bounds[2] - bounds[0]) - middle;
            }
            int left = offset - w / 2;
            Rectangle rect = new Rectangle(left, selectionBounds.y - 10 - h, w, h);
            if (rect.contains(x0, y0)) {
                setActive(true);
                handleType = 1;
                dragOffset = rect.y + rect.height - y0;
                return true;
            }

            rect = new Rectangle(left, selectionBounds.y + selectionBounds.height + 10, w, h);
            if (rect.contains(x0, y0)) {
                setActive(true);
                handleType = 3;
                dragOffset = y0 - rect.y;
                return true;
            }
            handleType = 0;
            return false;
        }

        // Whole column: only the left (4) and right (2) arrows.
        if (currentRange.getStartRow() == 0 && currentRange.getEndRow() == 65535) {
            int middle = viewModel.getExtentY() / 2;
            if ((bounds[3] - bounds[1]) >= middle) {
                offset = FreezePaneView.atMostOne(bounds[4])
                        ? bounds[1] + middle
                        : bounds[1] + (bounds[3] - bounds[1]) - middle;
            }
            Rectangle rect = new Rectangle(selectionBounds.x - 10 - w, offset, w, h);
            if (rect.contains(x0, y0)) {
                setActive(true);
                handleType = 4;
                dragOffset = rect.x + rect.width - x0;
                return true;
            }

            rect = new Rectangle(selectionBounds.x + selectionBounds.width + 10, offset, w, h);
            if (rect.contains(x0, y0)) {
                setActive(true);
                handleType = 2;
                dragOffset = x0 - rect.x;
                return true;
            }
            handleType = 0;
            return false;
        }

        // Ordinary block: arrows 10 pixels outside each side of cellRects[0].
        Rectangle rect = new Rectangle(cellRects[0]);
        Rectangle xx = new Rectangle(rect.x - 10 - w,
                rect.y + (rect.height - h) / 2,
                w, h);
        if (xx.contains(x0, y0)) {
            setActive(true);
            handleType = 4;
            dragOffset = xx.x + xx.width - x0;
            return true;
        }

        xx = new Rectangle(rect.x + (rect.width - w) / 2, rect.y - 10 - h, w, h);
        if (xx.contains(x0, y0)) {
            setActive(true);
            handleType = 1;
            dragOffset = xx.y + xx.height - y0;
            return true;
        }

        xx = new Rectangle(rect.x + rect.width + 10, rect.y + (rect.height - h) / 2, w, h);
        if (xx.contains(x0, y0)) {
            setActive(true);
            handleType = 2;
            dragOffset = x0 - xx.x;
            return true;
        }

        xx = new Rectangle(rect.x + (rect.width - w) / 2, rect.y + rect.height + 10, w, h);
        if (xx.contains(x0, y0)) {
            setActive(true);
            handleType = 3;
            dragOffset = y0 - xx.y;
            return true;
        }
        handleType = 0;
        return false;
    }

    /**
     * Set active cell
     *
     * @param r row
     * @param c column
     */
    public void setActiveCell(int r, int c) {
        moveActiveCellIfChanged(r, c, true);
    }

    public void refreshState(SheetView sc) {
        // Nothing to do when the block has not moved and flag bit 2 is clear. The end corner comes
        // from the spans only when a view is passed.
        int r1 = moveRow;
        int c1 = moveColumn;
        if (r1 == originRow && c1 == originColumn && (getSelectFlags() & 2) == 0) {
            return;
        }
        int flags = flags2;
        int r2;
        int c2;
        if (sc != null) {
            r2 = rowSpan + r1;
            c2 = colSpan + c1;
        } else {
            r2 = r1;
            c2 = c1;
        }
        // 0x20 makes applyBounds set flag bit 2, so later calls repaint even at the start
        // position.
        applyBounds(flags | 0x20, r1, c1, r2, c2);
    }

    public void onPointerDown(Point pressedPt) {
        // When split type bit 4 or 8 is set, the pressed region becomes the active region. It is
        // read from bits 22 and 23 of the packed position's low word, the same bits that
        // locateCell puts into flags2.
        dragging = false;
        numericCell = false;

        int type = sheetController.getSplitFreezeType();
        if ((type & 0xc) != 0
                || (type & 4) != 0
                || (type & 8) != 0) {
            long l = SheetLayoutUtil.getCellPositionAt(sheetController, pressedPt.x, pressedPt.y, 0);
            sheetController.setActiveRegionViewID((int) l >> 22 & 3);
        }
        sheetController.getSsMainControl().setStatus(sheetController.getActiveSheet(), "\u5c31\u7eea");
    }

    public void onLongPress(MotionEvent e, int x, int y) {
        // Only a long press inside the selection, in edit view, starts a block move. The pressed
        // offset is clamped into the block: for rows 3 to 7, a press at row 5 gives 2, at row 9
        // gives 4, and at row 1 gives 0.
        if (MainApp.getInstance().isEditView() && isResizing()) {
            int sr = selectedRanges[0].getStartRow();
            int sc = selectedRanges[0].getStartColumn();
            int er = selectedRanges[0].getEndRow();
            int ec = selectedRanges[0].getEndColumn();
            long l = SheetLayoutUtil.getCellPositionAt(sheetController, x, y, 0);
            int endRow = (int) (l >> 32);
            int endCol = (char) l;

            rowSpan = er - sr;
            colSpan = ec - sc;
            originRow = sr;
            moveRow = sr;
            originColumn = sc;
            moveColumn = sc;
            rowOffset = (endRow <= sr ? 0 : Math.min(endRow, er) - sr);
            colOffset = (endCol > sc ? Math.min(endCol, ec) - sc : 0);

            Point point = new Point(x, y);
            // Flag 3 reports the hit and returns the block start; refreshState then shows the
            // block there.
            locateCell(sheetController, point, 3);
            refreshState(sheetController);
            dashed = true;
            updateBoundsFromRects();
            createSelectionBitmap();
            anchorPoint2 = new Point(x, y);
        }
    }

    public boolean onTouchEvent(MotionEvent event, int x, int y) {
        // Without flag bit 1, touches are left to the caller.
        if ((getSelectFlags() & 1) == 0) {
            return false;
        }

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                // Only a one-finger press schedules the long press.
                if (event.getPointerCount() == 1) {
                    sendDelayedMessage(1, event, x, y, event.getDownTime() + 200L + longPressTimeout);
                } else {
                    cancelMessages(1);
                }

                beginDrag(event, x, y);

                enabled = false;

                // In edge-zone mode the arrows activate on press.
                if (!active && cursorKind == 1)
                    setActive(true);

                switch (handleType) {
                    case 1:
                    case 3:
                        PointerIconUtil.setMouseIcon(sheetController, 2);
                        break;
                    case 2:
                    case 4:
                        PointerIconUtil.setMouseIcon(sheetController, 3);
                        break;
                    case 5:
                    case 6:
                        PointerIconUtil.setMouseIcon(sheetController, 1);
                        break;
                    case 7:
                    case 9:
                        PointerIconUtil.setMouseIcon(sheetController, 2);
                        break;
                    case 8:
                    case 10:
                        PointerIconUtil.setMouseIcon(sheetController, 3);
                        break;
                    default:
                        int flag = sheetController.getMouseContainState(event);
                        if (flag == 10) {
                            PointerIconUtil.setMouseIcon(sheetController, 6);
                        } else if (flag < 100) {
                            PointerIconUtil.setMouseIcon(sheetController, 0);
                        } else {
                            PointerIconUtil.setMouseIcon(sheetController, 11);
                        }
                        break;
                }
                // Returns false for a press inside the selection and true for every other press.
                return !isResizing();

            case MotionEvent.ACTION_POINTER_DOWN:
                cancelMessages(1);
                return true;

            case MotionEvent.ACTION_UP:
                cancelMessages(1);
                enabled = true;

                // A block move ends on a new thread running SelectDelayTask, behind a progress
                // dialog.
                if (dashed) {
                    ProgressDialogUtil.Instance().showDialog(sheetController.getContext(), "");

                    Thread thread = new Thread(new SelectDelayTask(this, x, y, event));
                    thread.start();
                    return true;
                }

                // A press inside the selection ends with a touch-up without click. Any other press
                // passes click true, and in edge-zone mode the arrows are deactivated.
                if (isResizing()) {
                    onTouchUp(event, x, y, false);
                    return false;
                } else {
                    handleTouchDown(event, x, y);
                    if (cursorKind == 1) {
                        setActive(false);
                    }
                    return true;
                }

            case MotionEvent.ACTION_CANCEL:
                cancelMessages(1);
                reset();
                return true;

            // Hover sets the pointer icon and cursorKind from the handle under the pointer.
            case MotionEvent.ACTION_HOVER_MOVE:
                switch (handleType) {
                    case 1:
                    case 3:
                        PointerIconUtil.setMouseIcon(sheetController, 2);
                        cursorKind = -1;
                        return true;
                    case 2:
                    case 4:
                        PointerIconUtil.setMouseIcon(sheetController, 3);
                        cursorKind = -1;
                        return true;
                    case 5:
                    case 6:
                        PointerIconUtil.setMouseIcon(sheetController, 1);
                        cursorKind = 0;
                        return true;
                    case 7:
                    case 9:
                        PointerIconUtil.setMouseIcon(sheetController, 2);
                        cursorKind = 1;
                        return true;
                    case 8:
                    case 10:
                        PointerIconUtil.setMouseIcon(sheetController, 3);
                        cursorKind = 1;
                        return true;
                    default:
                        PointerIconUtil.setMouseIcon(sheetController, 0);
                        cursorKind = -1;
                        return true;
                }

            case MotionEvent.ACTION_MOVE:
                // Moving more than 5 pixels from the down point cancels the long press.
                if (Math.abs(x - downX) > 5 || Math.abs(y - downY) > 5) {
                    cancelMessages(1);
                }
                // Block move: until the long press has started dashed mode, the move is left to
                // the caller; after that, the block follows the finger.
                if (isResizing()) {
                    if (!dashed) {
                        dragging = false;
                        return false;
                    }
                    Point point = anchorPoint2 = new Point(x, y);
                    locateCell(sheetController, point, 3);
                    refreshState(sheetController);
                    sheetController.postInvalidate();
                } else {
                    updateHandleOnMove(event, x, y);
                }
                dragging = false;
                return true;

            default:
                return true;
        }
    }

    public void scrollToStartColumn(boolean EOF) {
        BasicRange[] ranges = this.selectedRanges;
        if (ranges.length > 0) {
            resolveCell(0, 0 - ranges[activeIndex].getStartColumn(), EOF);
        }
    }

    public void scrollToStartRow(boolean EOF) {
        BasicRange[] ranges = this.selectedRanges;
        if (ranges.length > 0) {
            resolveCell(0 - ranges[activeIndex].getStartRow(), 0, EOF);
        }
    }

    /**
     * Runs a range edit in the background and then updates the selection.
     */
    private class RangeEditTask extends AsyncTask<Void, Void, Boolean> {

        private final SpreadsheetBook editor;
        private final int mode;

        public RangeEditTask(SpreadsheetBook editor, int mode) {
            this.editor = editor;
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return FillOperation.editRange(editor, CellSelection.this.currentRange, mode) != 0;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ProgressDialogUtil.Instance().dismissDlg();
            if (aBoolean) {
                CellSelection.this.selectRangeAt(CellSelection.this.currentRange,
                        CellSelection.this.activeRow, CellSelection.this.activeColumn);
            } else {
                CellSelection.this.setActive(false);
            }
            CellSelection.this.selectionBounds = CellSelection.this.getRangeRectangle(CellSelection.this.currentRange);
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, 10, CellSelection.this.active});
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.Instance().showDialog(MainTool.getContext(), "");
        }
    }
}
