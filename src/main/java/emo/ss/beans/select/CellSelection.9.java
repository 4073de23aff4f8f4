package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.android.java.awt.DashStroke;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import sheet.freeze.FreezePaneView;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.edit.RangeEditUtils;
import emo.ss.model.state.SheetViewModel;

/**
 * Tracks the selected ranges, the active cell, the resize handles and the bitmap dragged after a
 * long press, and routes touch and hover events to them.
 */
public class CellSelection implements AttributedObject, PairCallback {
    private static DashStroke thickStroke = new DashStroke(3.0F);
    private static DashStroke thinStroke = new DashStroke(1.0F);
    /**
     * Read once, when the class is loaded.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    SheetView sheetController;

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
     * column count of the moved range minus one
     */
    private int colSpan;

    /**
     * row offset of the pressed cell inside the range
     */
    private int rowOffset;

    /**
     * column offset of the pressed cell inside the range
     */
    private int colOffset;

    /**
     * anchor of the previous selected range
     */
    private int prevAnchorRow;
    private int prevAnchorColumn;

    private int flags2;
    /**
     * selected ranges
     */
    private BasicRange[] selectedRanges;

    /**
     * current range
     */
    private BasicRange currentRange;
    /**
     * current range's bounds
     */
    private Rectangle selectionBounds;
    private Rectangle selectionRect;

    public boolean active;

    /**
     * current active cell
     */
    private int activeRow;

    /**
     * current active cell
     */
    private int activeColumn;

    /**
     * the current active index
     */
    private int activeIndex;

    /**
     * active cell rect
     */
    private Rectangle[] cellRects;

    public int downX = -1;
    public int downY = -1;
    /**
     * cursor kinds: -1, 0, 1
     */
    public int cursorKind = -1;

    public int dragOffset = -1;

    /**
     * set by a long press, the selection is then dragged as a bitmap
     */
    private boolean dashed;
    private boolean numericCell;
    private boolean enabled;
    private boolean showHandles;
    private int[] bounds;
    private Paint bitmapPaint;

    private boolean dragging;

    public byte handleType;

    private Point anchorPoint;
    /**
     * Current touch point while dragging the selection bitmap
     */
    private Point anchorPoint2;

    /**
     * bitmap drawn under the finger while dragging
     */
    private Bitmap handleBitmap;

    private Drawable topHandle;
    private Drawable cornerHandle;

    public void drawHandles(Graphics g) {
        // No handles are drawn while a chart-embedded table has a chart range.
        if (sheetController.isInChartEmbedTable()) {
            BasicRange basicRange = sheetController.getChartRange();
            if (basicRange != null) {
                return;
            }
        }

        // 正在签名处于主视图时，不渲染选区。
        if (MainApp.getInstance() != null && !MainApp.getInstance().isSignView()) {
            // An active selection draws no handles.
            if (active) {
                return;
            }

            int flags = getSelectFlags();
            // Handles are drawn only with bit 4 clear, bit 1 or bit 2 set, exactly one range, and
            // showHandles on.
            if ((flags & 4) == 0 && (flags & 3) != 0 && selectedRanges.length == 1 && showHandles) {
                if ((flags & 1) == 0) { // 没有处于有效的选择状态
                    return;
                }
                // In formula-select mode, handles are hidden when the sheet being edited is not
                // the active sheet.
                if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                        && sheetController.getEditingSheet() != null
                        && sheetController.getActiveSheet().getID() != sheetController.getEditingSheet().getID()) {
                    return;
                }
                final BasicRange range = selectedRanges[0];
                Rectangle rect = new Rectangle(cellRects[0]);

                Canvas canvas = ((GraphicsContext) g).getCanvas();
                Rectangle last = sheetController.getCellRect(sheetController.getActiveRegionViewID(),
                        range.getStartRow(), range.getStartColumn(), false);
                final int dx = bounds[0];
                final int dy = bounds[1];
                final int x = last.x;
                final int y = last.y;
                int offset = -1;

                // 整列
                if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
                    // The handle is placed only when the visible height is at least half the view
                    // extent. Otherwise offset stays -1 and the offset > 0 checks suppress it. For
                    // example, extentY 800 gives middle 400; with bounds rows 50 to 600, offset is
                    // 450 or 50 + 550 - 400 = 200.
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
                    final int scrollLeftX = bounds[0] - 5;
                    final int scrollTopY = bounds[1] - 5;
                    final int right = rect.x + rect.width;
                    final int bottom = rect.y + rect.height;
                    final int scrollRightX = bounds[2] + 8;
                    final int scrollBottomY = bounds[3] + 8;

                    // This is the overlap width of the rect with the bounds widened by 5 px on the
                    // left and top and by 8 px on the right and bottom. With bounds x 100 to 500
                    // and rect x 480, width 50, the overlap is 508 - 480 = 28. The fill handle is
                    // drawn only when both overlaps are positive.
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
        // A recycled bitmap is never drawn.
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            if (anchorPoint2 == null) return;

            int x0 = anchorPoint2.x;
            int y0 = anchorPoint2.y;

            float x, y;
            // The bitmap is centred on the touch point. A 100x40 bitmap at (300, 200) is drawn
            // from (250, 180).
            x = x0 - (handleBitmap.getWidth() / 2f);
            y = y0 - (handleBitmap.getHeight() / 2f);
            Canvas canvas = ((GraphicsContext) g).getCanvas();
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
        // Handles exist only for a single range. handleType is reset to 0 so later events see no
        // handle.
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

        // The drawables must be loaded before their bounds are read. All four hit boxes use the
        // corner handle's size.
        loadHandleDrawables();
        int w = cornerHandle.getBounds().width();
        int h = cornerHandle.getBounds().height();

        SheetViewModel viewModel = sheetController.getSheetViewModel();
        if (viewModel == null) return false;

        // 拆分窗格与冻结窗格模式下转换为图形上面的坐标
        int index = SheetLayoutUtil.getViewRegionIndex(sheetController, false, x, y);
        Point point = SheetLayoutUtil.getCellPoint(sheetController, x, y);
        int x0 = point.x;
        int y0 = point.y;
        int type = viewModel.getSplitFreezeType();
        // The touch point is shifted into the same coordinates as the selection rects, depending
        // on the split/freeze type bits and on which region was hit.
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
        // Whole rows are tested before whole columns. The offset is computed the same way as in
        // drawHandles.
        if (currentRange.getStartColumn() == 0 && currentRange.getEndColumn() == 16383) {
            int middle = viewModel.getExtentX() / 2;
            if ((bounds[2] - bounds[0]) >= middle) {
                offset = FreezePaneView.isEven(bounds[4])
                        ? bounds[0] + middle
                        : bounds[0] + (bounds[2] - bounds[0]) - middle;
            }
            int left = offset - w / 2;
            // Handle boxes sit 10 px outside the selection: type 1 above, 3 below, 4 to the left,
            // 2 to the right.
            Rectangle rect = new Rectangle(left, selectionBounds.y - 10 - h, w, h);
            if (rect.contains(x0, y0)) {
                setActive(true);
                handleType = 1;
                // dragOffset is the distance from the touch point to the handle's edge nearest the
                // selection.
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
        int r1 = moveRow;
        int c1 = moveColumn;
        // If the range has not moved and flag bit 2 is clear, nothing is updated.
        if (r1 == originRow && c1 == originColumn && (getSelectFlags() & 2) == 0) {
            return;
        }
        int flags = flags2;
        int r2;
        int c2;
        if (sc != null) {
            // This keeps the moved range the same size as the original. With rowSpan 4 and moveRow
            // 20, the rows become 20 to 24. Without a view the range collapses to the single cell.
            r2 = rowSpan + r1;
            c2 = colSpan + c1;
        } else {
            r2 = r1;
            c2 = c1;
        }
        applyBounds(flags | 0x20, r1, c1, r2, c2);
    }

    public void onPointerDown(Point pressedPt) {
        dragging = false;
        numericCell = false;

        int type = sheetController.getSplitFreezeType();
        // Only a split or freeze type (bit 4 or bit 8) needs the region view id updated.
        if ((type & 0xc) != 0
                || (type & 4) != 0
                || (type & 8) != 0) {
            long l = SheetLayoutUtil.locateCellAtPoint(sheetController, pressedPt.x, pressedPt.y, 0);
            // The cast binds before the shift, so only the low 32 bits of the located value are
            // used, and bits 22 and 23 of those give the region view id (0 to 3).
            sheetController.setActiveRegionViewID((int) l >> 22 & 3);
        }
        sheetController.getSsMainControl().setStatus(sheetController.getActiveSheet(), "\u5c31\u7eea");
    }

    public void onLongPress(MotionEvent e, int x, int y) {
        if (MainApp.getInstance().isEditView() && isResizing()) {
            int sr = selectedRanges[0].getStartRow();
            int sc = selectedRanges[0].getStartColumn();
            int er = selectedRanges[0].getEndRow();
            int ec = selectedRanges[0].getEndColumn();
            long l = SheetLayoutUtil.locateCellAtPoint(sheetController, x, y, 0);
            // The located value carries the row in its high 32 bits and the column in its low 16
            // bits, e.g. (5L << 32) | 7 gives row 5, column 7.
            int endRow = (int) (l >> 32);
            int endCol = (char) l;

            // refreshState reads rowSpan, colSpan, moveRow and originRow, so these must be set
            // before locateCell and refreshState run below.
            rowSpan = er - sr;
            colSpan = ec - sc;
            originRow = sr;
            moveRow = sr;
            originColumn = sc;
            moveColumn = sc;
            // The offsets of the pressed cell inside the range are clamped to 0..rowSpan and
            // 0..colSpan. For rows 10 to 14, a press on row 12 gives 2, on row 20 gives 4, and on
            // row 8 gives 0.
            rowOffset = (endRow <= sr ? 0 : Math.min(endRow, er) - sr);
            colOffset = (endCol > sc ? Math.min(endCol, ec) - sc : 0);

            Point point = new Point(x, y);
            locateCell(sheetController, point, 3);
            refreshState(sheetController);
            // This is set before the bitmap is built. From here on, ACTION_MOVE drags the bitmap
            // and ACTION_UP hands off to SelectDelayTask.
            dashed = true;
            updateBoundsFromRects();
            createSelectionBitmap();
            anchorPoint2 = new Point(x, y);
        }
    }

    public boolean onTouchEvent(MotionEvent event, int x, int y) {
        if ((getSelectFlags() & 1) == 0) {
            return false;
        }

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                if (event.getPointerCount() == 1) {
                    // The long-press message is due 200 ms after the platform long-press timeout,
                    // counted from the event's down time. A second pointer cancels it instead.
                    sendDelayedMessage(1, event, x, y, event.getDownTime() + 200L + longPressTimeout);
                } else {
                    cancelMessages(1);
                }

                beginDrag(event, x, y);

                // This stays false for the whole gesture and is set back to true on ACTION_UP.
                enabled = false;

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
                        int flag = sheetController.getTouchHitType(event);
                        if (flag == 10) {
                            PointerIconUtil.setMouseIcon(sheetController, 6);
                        } else if (flag < 100) {
                            PointerIconUtil.setMouseIcon(sheetController, 0);
                        } else {
                            PointerIconUtil.setMouseIcon(sheetController, 11);
                        }
                        break;
                }
                // The down event is consumed only when not resizing.
                return !isResizing();

            case MotionEvent.ACTION_POINTER_DOWN:
                cancelMessages(1);
                return true;

            case MotionEvent.ACTION_UP:
                cancelMessages(1);
                enabled = true;

                // After a long-press drag, the drop is finished on a separate thread behind a
                // progress dialog, and the normal tap handling below is skipped.
                if (dashed) {
                    ProgressDialogUtil.Instance().showDialog(sheetController.getContext(), "");

                    Thread thread = new Thread(new SelectDelayTask(this, x, y, event));
                    thread.start();
                    return true;
                }

                if (isResizing()) {
                    handleSelectionTap(event, x, y, false);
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
                // A move of more than 5 px on either axis from the down point cancels the pending
                // long press.
                if (Math.abs(x - downX) > 5 || Math.abs(y - downY) > 5) {
                    cancelMessages(1);
                }
                if (isResizing()) {
                    // While resizing without a long press first, moves are not consumed.
                    if (!dashed) {
                        dragging = false;
                        return false;
                    }
                    // The touch point is stored so that drawDragBitmap can centre the bitmap under
                    // the finger.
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
            // The column delta is minus the start column of the active range, e.g. start column 7
            // gives -7. With no ranges this does nothing.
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

        /**
         * Runs off the UI thread and reads currentRange as it is at that time.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            return RangeEditUtils.editRange(editor, CellSelection.this.currentRange, mode) != 0;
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

    private class SelectHandler extends Handler {

        SelectHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 (long press) is expected; any other message throws. arg1 and arg2
            // carry x and y.
            if (msg.what != 1) {
                throw new RuntimeException("Unknown message " + msg);
            }

            // handle long press
            CellSelection.this.onLongPress((MotionEvent) msg.obj, msg.arg1, msg.arg2);
        }
    }
}
