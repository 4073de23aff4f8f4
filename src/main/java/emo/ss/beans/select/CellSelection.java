package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.android.java.awt.ColorUtil;
import com.android.java.awt.CompositeFactory;
import com.android.java.awt.DashStroke;
import com.android.java.awt.FontConstants;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.ShapeKindCheck;
import com.syrotro.office.base.R;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.Sheet2;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.edit.RangeEditUtils;
import java.util.Vector;

public class CellSelection implements AttributedObject, PairCallback {

    /**
     * 长按消息的处理器.
     */
    private class SelectHandler extends Handler {
        SelectHandler() {
        }

        @Override
        public void handleMessage(Message arg0) {
            // arg1 and arg2 go to onLongPress as given. Any other message code throws.
            switch (arg0.what) {
                case 1:
                    onLongPress((MotionEvent) arg0.obj, arg0.arg1, arg0.arg2);
                    break;

                default:
                    throw new RuntimeException("Unknown message " + arg0);
            }
        }
    }

    private static DashStroke thickStroke = new DashStroke(3F);
    private static DashStroke thinStroke = new DashStroke(1F);

    private static final int longPressTimeout = ViewConfiguration
            .getLongPressTimeout();

    private boolean dragging;

    private int[] hitCell;

    private boolean moved;

    private int anchorRow;
    private int anchorCol;

    private Rectangle[] rangeRects;

    private Rectangle dirtyRect;

    private int anchorIndex;

    private int fixedRow;
    private int fixedColumn;

    public byte handleType;

    /**
     * 主要的标志位，通过位操作过的
     */
    private int flags;

    private boolean dirty;

    private int fromRow;
    private int colOffset;

    private Drawable cornerHandle;

    private int flags2;

    private Drawable topHandle;

    private boolean numericCell;

    private Drawable columnHandle;

    private Point downPoint;

    private Drawable bottomHandle;

    private Drawable pointHandle;

    public boolean active;

    private int anchorColumn;
    private int anchorRow2;
    private int currentIndex;
    private int startX;
    private int startY;
    private int lastX;
    private int lastY;
    private int offsetX;
    private int offsetY;

    private Bitmap handleBitmap;

    private Point lastPoint;

    public int downX = -1;
    public int downY = -1;
    public int moveX = -1;
    public int moveY = -1;

    public boolean enabled2 = false;

    private boolean showHandles = true;

    private boolean autoScroll = false;

    private boolean extended = false;

    private boolean enabled = true;

    private int edgeMargin = 20;

    private BasicRange[] previousRanges = null;

    SheetView sheetController;

    private Paint bitmapPaint;

    private SelectHandler handler;

    private BasicRange[] selectedRanges;

    private Rectangle selectionBounds;

    private Rectangle[] cellRects;

    private Rectangle selectionRect;

    /**
     * The current active cell row and column.
     */
    private int activeRow;
    private int activeColumn;
    private int activeIndex;

    private BasicRange currentRange;

    private BasicRange currentRange2;

    /**
     * 选择模型的类.
     */
    private SelectionModel selectionModel;

    private int touchSlop;

    public Drawable dragAssistDrawable;

    public CellSelection(SheetView host) {
        new Matrix();
        sheetController = host;
        bitmapPaint = new Paint();
        // 178 of 255 is about 70% opacity.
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

        // Replaces the default of 20 with 30 dp converted to pixels.
        edgeMargin = Utils.dip2px(host.getContext(), 30.0F);
        
        ViewConfiguration cfg = ViewConfiguration.get(host.getContext());
        touchSlop = cfg.getScaledTouchSlop();

        dragAssistDrawable = host.getResources().getDrawable(R.drawable.yozo_ui_drag_assist);
        dragAssistDrawable.setBounds(0, 0, dragAssistDrawable.getIntrinsicWidth(), dragAssistDrawable.getIntrinsicHeight());

    }

    private void refreshSelection(int type) {
        // Type 11 skips the edit check. When checkEdit returns 0 the selection is deactivated
        // instead of reselected.
        if (type != 11) {

            type = RangeEditUtils.checkEdit(sheetController.getModel(), currentRange,
                    type);

            if (type != 0)
                selectRange(currentRange, activeRow, activeColumn);
            else
                setActive(false);
        }
    }

    private void onTouchUp(MotionEvent event, int x, int y, boolean click) {
        downPoint = null;
        dragging = false;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()
                && !sheetController.isEditing()) {
            sheetController.setStatusFlags(-65);
            sheetController.setStatusFlags(-129);
            anchorRow = -1;
            anchorCol = -1;
            dragging = false;
            if (active) {
                // Work is done only when the range differs from the first stored selection.
                if (!currentRange.equals(selectedRanges[0])) {
                    // 整行、整列或超过50个单元格的区域
                    boolean large = currentRange.isWholeRow() || currentRange.isWholeColumn();
                    if (!large) {
                        int startRow = currentRange.getStartRow();
                        int startColumn = currentRange.getStartColumn();
                        // The product uses end minus start, so rows 0-7 by columns 0-7 gives 7*7 =
                        // 49 and is not large. Whole rows and whole columns are always large.
                        // Large ranges go through RangeEditTask only on MINI_PAD.
                        large = (currentRange.getEndRow() - startRow)
                                * (currentRange.getEndColumn() - startColumn) > 50;
                    }
                    if (large && SystemConfig.MINI_PAD) {
                        new RangeEditTask(sheetController.getModel(), 0).execute(new Void[0]);
                    } else {
                        refreshSelection(0);
                        selectionBounds = getRangeRectangle(currentRange);
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, 10, active});
                    }
                }
            } else {
                byte type = handleType;
                // Handle types 1 to 6 are cleared back to 0 and a repaint is posted.
                if (type >= 1 && type <= 6) {
                    handleType = 0;
                    sheetController.postInvalidate();
                }
                if ((SystemConfig.PHONE || SystemConfig.MINI_PAD) && !MainApp.getInstance().getMainControl()
                        .getFormulaBar().getFormulaBarViewInteractive().isShowFormulaBar()) {
                    MainApp.getInstance().getMainControl().getSsMainControl()
                            .calculateRange(sheetController.getSelectVector(), sheetController.getActiveSheet());
                }
                BasicRange range = getSelectedRanges()[0];
                // Whole-column and whole-row selections hand the touch to the headers and return,
                // so onCellTouchUp is never reached for them.
                if (isFullColumn()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange()
                            && !sheetController.isHeaderSelectDisabled()) {
                        sheetController.getColumnHeader().selectOnTouchUp(x, range, sheetController);
                    }
                    return;
                }
                if (isFullRow()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange()
                            && !sheetController.isHeaderSelectDisabled()) {
                        sheetController.getRowHeader().selectOnTouchUp(x, y, range, sheetController);
                    }
                    return;
                }
                // A tap is not passed on as a click when the first range differs from
                // previousRanges[0] and is now a single cell or a merged cell.
                BasicRange[] previous = previousRanges;
                if (previous != null && previous[0] != null) {
                    BasicRange[] current = selectedRanges;
                    if (current != null && current[0] != null && !previous[0].equals(current[0])
                            && (current[0].getStartRow() == current[0].getEndRow()
                            && current[0].getStartColumn() == current[0].getEndColumn()
                            || SheetLayoutUtil.isMergedCell(sheetController.getActiveSheet(), current[0]))) {
                        click = false;
                    }
                }
                if (click) {
                    int r0 = range.r0();
                    int c0 = range.c0();
                    sheetController.getEventProcessor().onCellTouchUp(x, r0, c0, range);
                }
            }
        }
    }

    private void drawSelectionBackground(Rectangle rect, ColorUtil g) {
        FontConstants g2d = (FontConstants) g;
        g.setColor(Theme.shadowSoft);
        // The color is set before this check, so it changes even for a null or empty rect.
        if (rect == null || (rect.width <= 0 || rect.height <= 0)) {
            return;
        }
        ShapeKindCheck old = g2d.getComposite();
        int alpha = Theme.shadowSoft.getAlpha();
        if (alpha != 255) {
            // Alpha below 255 is applied as a composite, e.g. 128 gives about 0.5. The previous
            // composite is put back after the fill.
            g2d.setComposite(CompositeFactory.create(
                    3, alpha / 255f));
        }
        // The fill is inset by 1 and shrunk by 3: rect (10,10,20,20) fills (11,11,17,17).
        g2d.fillRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
        if (alpha != 255) {
            g2d.setComposite(old);
        }
    }

    private void captureSelection(boolean notify) {
        selectedRanges = selectionModel.getRanges();
        cellRects = selectionModel.getRects();
        rangeRects = new Rectangle[cellRects.length];
        // rangeRects keeps the rects from before computeHandleRects replaces cellRects.
        // restoreSelection rebuilds from it, so the copy must come first. The array copy shares
        // the same Rectangle objects.
        System.arraycopy(cellRects, 0, rangeRects, 0, cellRects.length);
        activeIndex = selectionModel.getActiveIndex();
        cellRects = computeHandleRects(cellRects, activeRow, activeColumn);
        if (notify) {
            selectionModel.fireSelectEvent();
        }
    }

    private Rectangle computeCellBounds() {
        SheetView c = sheetController;
        int r = activeRow;
        int cl = activeColumn;
        Rectangle a = c.getCellRectangle(0, r, cl, false);

        // selectionRect is reused and returned, so each call overwrites the rectangle an earlier
        // caller received.
        final Rectangle c1 = selectionRect;
        c1.x = a.x;
        c1.y = a.y;
        boolean lockWidth = false;
        Vector<BasicRange> mergeList = sheetController.getActiveSheet()
                .getMergeVector();
        if (mergeList != null && mergeList.size() != 0) {
            // Scan from the last merge area. The first one holding the active cell wins.
            for (int i = mergeList.size() - 1; i >= 0; i--) {
                BasicRange mergeRange = mergeList.get(i);
                if (mergeRange.contains(activeRow, activeColumn)) {
                    int mR2 = mergeRange.getEndRow();
                    int mC2 = mergeRange.getEndColumn();
                    a = sheetController.getCellRectangle(0, mR2, mC2,
                            false);
                    lockWidth = true;
                    break;
                }
            }
        }

        if (lockWidth) {
            // Span from the active cell's left and top edges to the far edges of the merge's end
            // cell. Example: start x 100 and end cell x 180, width 40 give width 120.
            c1.width = a.width + a.x - c1.x;
            c1.height = a.height + a.y - c1.y;
        } else {
            c1.width = a.width;
            c1.height = a.height;
        }
        return selectionRect;
    }

    private Rectangle getRangeRectangle(BasicRange range) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        int id = sheetController.getActiveRegionViewID();
        int x = 0;
        int width = 0;
        int y = 0;
        int height = 0;

        // When the start column or row matches the first selected range and cellRects[0] exists,
        // the position and size reuse it; otherwise they are measured from the view. This assumes
        // cellRects has an element whenever selectedRanges does.
        if (selectedRanges != null && selectedRanges.length > 0) {
            if (startColumn == selectedRanges[0].c0()) {
                // the same
                if (cellRects[0] == null) {
                    x = sheetController.getColumnPixelX(id, startColumn, false);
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
                x = sheetController.getColumnPixelX(id, startColumn, false);
                width = sheetController
                        .getColumnsWidthSum(startColumn, endColumn);
            }

            if (startRow == selectedRanges[0].r0()) {
                // the same
                if (cellRects[0] == null) {
                    y = sheetController.getRowPixelY(id, startRow, false);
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
                y = sheetController.getRowPixelY(id, startRow, false);
                height = sheetController.getScaledRowHeight(startRow, endRow);
            }

        } else {
            x = sheetController.getColumnPixelX(id, startColumn, false);
            width = sheetController.getColumnsWidthSum(startColumn, endColumn);
            y = sheetController.getRowPixelY(id, startRow, false);
            height = sheetController.getScaledRowHeight(startRow, endRow);
        }
        return new Rectangle(x, y, width, height);
    }

    private void loadHandleDrawables() {
        cornerHandle = sheetController.arrowLeft;
        topHandle = sheetController.arrowUp;
        columnHandle = sheetController.arrowRight;
        bottomHandle = sheetController.arrowDown;
    }

    private void invalidateSelection(int viewid) {
        int x = selectionBounds.x;
        int y = selectionBounds.y;
        int width = selectionBounds.width;
        int height = selectionBounds.height;
        int gap = 0;
        // Flag bit 512 widens the area 6 px upward, and bit 256 widens it 6 px leftward. Bit 512
        // wins when both are set.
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
            // An empty new selection repaints the last recorded area once and forgets it. With no
            // recorded area, an empty selection returns before anything is invalidated.
            if (width == 0) {
                dirtyRect = null;
                width = rw;
                height = rh;
                x = rx;
                y = ry;
            } else {
                // 重绘区域取新旧矩形的并集
                dirtyRect.setBounds(x, y, width, height);
                // rx, ry, rw and rh were read before setBounds, so this union uses the old
                // rectangle while dirtyRect already holds only the new one for the next call.
                // Example: old (10,10,20,20) and new (25,5,10,10) repaint x 10, y 5, width 25,
                // height 25.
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
        // An active selection grows 12 px on every side, so width and height each gain 24.
        // Otherwise the area runs from 2 px before the rectangle to 1 px past its far edge.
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
        sheetController.invalidateRegion(viewid, x, y, width, height, (byte) 0);
    }

    private void selectRange(int startRow, int startColumn, int endRow,
            int endColumn, final int focusRow, final int focusColumn,
            boolean notify, int type) {
        // Rows outside 0..65535 or columns outside 0..16383 are ignored with no change to the
        // selection.
        if ((startRow < 0) || (startColumn < 0) || (startRow > 65535)
                || (startColumn > 16383) || (endRow < 0) || (endColumn < 0)
                || (endRow > 65535) || (endColumn > 16383)) {
            return;
        }
        BasicRange rg = expandToMerged(startRow, startColumn, endRow,
                endColumn);
        Rectangle newRect = getRangeRectangle(rg);
        int row, column;
        // The focus cell is kept only if it lies inside the requested bounds before merge
        // expansion. Otherwise the active cell is the top-left of the expanded range.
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
        selectionModel.appendRange(rg, newRect, row, column, type);
        captureSelection(notify);

    }

    private void selectRange(int startRow, int startColumn, int endRow,
            int endColumn, boolean notify, int type) {
        // A focus of -1 never lies inside, since start is at least 0, so the active cell becomes
        // the range's top-left.
        selectRange(startRow, startColumn, endRow, endColumn, -1, -1, notify, type);
    }

    private Drawable getPointHandle() {
        if (pointHandle == null) {
            pointHandle = MainApp.getInstance().getResources()
                    .getDrawable(R.drawable.yozo_office_ss_select_point_color_circle);
        }
        SheetView view = sheetController;
        // A hidden point keeps the drawable but gets empty bounds, so it draws nothing and callers
        // still get a non-null value.
        if (view != null && view.isSelectPointHidden()) {
            pointHandle.setBounds(0, 0, 0, 0);
        } else {
            pointHandle.setBounds(0, 0, pointHandle.getIntrinsicWidth(), pointHandle.getIntrinsicHeight());
        }
        return pointHandle;
    }

    private int getMaxHeight() {
        // When the row edge reaches row 65535, the height ends at the bottom of that row.
        // Otherwise the scaled size is used only above zoom 1.0.
        if (sheetController.getRowEdge(0) >= 65535) {
            return sheetController.getRowPixelY(0, 65535, false)
                    + sheetController.getScaledRowHeight(65535, 65535);
        }
        return sheetController.getZoom() > 1.0 ? sheetController
                .getScaledSheetSize(1) : sheetController.getSheetSize(1);
    }

    private int getMaxWidth() {
        if (sheetController.getColumnEdge(0) >= 16383) {
            return sheetController.getColumnPixelX(0, 16383, false)
                    + sheetController.getColumnsWidthSum(16383, 16383);
        }
        return sheetController.getZoom() > 1.0 ? sheetController
                .getScaledSheetSize(0) : sheetController.getSheetSize(0);
    }

    private int[] getAdjustedCells(int dx, int dy) {
        int row = activeRow;
        int column = activeColumn;

        Sheet2 sheet = sheetController.getActiveSheet();
        // dx picks the row and dy picks the column. Negative moves to the data edge above or to
        // the left, positive to the data end, and zero keeps the active cell's value.
        if (dx < 0) {
            row = SheetLayoutUtil.findUpDataRow(sheet, activeRow, activeColumn);
        } else if (dx > 0) {
            row = SheetLayoutUtil.findDataEndRow(sheet, activeRow, activeColumn);
        }

        if (dy < 0) {
            column = SheetLayoutUtil.findLeftDataColumn(sheet, activeRow, activeColumn);
        } else if (dy > 0) {
            column = SheetLayoutUtil.findDataEndColumn(sheet, activeRow, activeColumn);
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
        // Swap so that start is never after end on either axis, in whatever order the corners come
        // in. A true gesture forces merge expansion even for whole rows (0 to 65535) or whole
        // columns (0 to 16383).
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
            Vector<BasicRange> mergeList = sheetController.getActiveSheet()
                    .getMergeVector();
            if (mergeList != null && mergeList.size() != 0) {
                boolean modified = true;
                // Repeat the scan until a full pass changes nothing, because growing over one
                // merged area can make the bounds touch another area that was already passed over.
                // Example: selection (2,2)-(2,2), merges (3,2)-(4,5) scanned first and (1,1)-(3,2)
                // second. The first pass gives (1,1)-(3,2). The next pass picks up the other area
                // and yields (1,1)-(4,5).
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

        // The rectangle is measured from the expanded bounds, so it covers every merged area
        // pulled in above.
        int id = sheetController.getActiveRegionViewID();
        int x = sheetController.getColumnPixelX(id, start_column, false);
        int y = sheetController.getRowPixelY(id, start_row, false);
        int width = sheetController.getColumnsWidthSum(start_column, end_column);
        int height = sheetController.getScaledRowHeight(start_row, end_row);
        Rectangle newRect = new Rectangle(x, y, width, height);
        selectionModel.selectRange(new BasicRange(start_row, start_column, end_row, end_column), newRect, type);

        captureSelection(notify);
    }

    private Vector<BasicRange> getSplitRanges(BasicRange range) {
        BasicRange[] intersectingMergeRanges = SheetLayoutUtil.getIntersectingMergeRanges(sheetController.getActiveSheet(), range.getStartRow(),
                range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        // Returns null, not an empty vector, when no merge area intersects. The result is in
        // reverse order of the lookup.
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
        Sheet2 sheet = sheetController.getActiveSheet();
        // An unprotected sheet is always editable. Bit 1 of the protect option governs ranges
        // holding a locked cell, and bit 2 governs the rest.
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
        int sr = rg.getStartRow();
        int sc = rg.getStartColumn();
        int er = rg.getEndRow();
        int ec = rg.getEndColumn();
        Vector<BasicRange> splitRanges = getSplitRanges(rg);
        int row;
        int col;
        // Steps wrap inside rg. Down past the last row goes to the first row of the next column,
        // and up goes back the same way. Example, rows 2-4 and cols 1-3: from (4,1) down gives
        // (2,2). From (4,3) it gives (2,4), which is outside, so false is returned.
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
            row = -1;
            col = -1;
        }

        // An unknown dir leaves -1, -1, which fails here for any range starting at 0 or more.
        if ((row < sr) || (row > er) || (col < sc) || (col > ec)) {
            return false;
        }
        return moveToVisibleCell(splitRanges, dir, rg, row, col, reg);
    }

    private boolean updateNumericFlag(BasicRange range) {
        Sheet2 sheet = sheetController.getActiveSheet();
        int row = range.getStartRow();
        int column = range.getStartColumn();
        Object value = sheet.getCellValue(row, column);
        // Only the top-left cell is checked, and a number with a date or time format does not
        // count as numeric.
        boolean b = value instanceof Number
                && !sheet.getBook().isDateTimeFormate(
                        sheet.getAttribute(row, column));
        numericCell = b;
        return b;
    }
}
