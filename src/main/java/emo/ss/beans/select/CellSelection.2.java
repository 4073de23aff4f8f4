package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsContext;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.bean.SSCommentData;

import emo.commonkit.UndoHelper;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.ss.ctrl.SheetView;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.ExtendCellUtil;
import java.util.Vector;

/**
 * 选择单元格
 */
public class CellSelection implements AttributedObject, PairCallback {

    /** 选择模型 */
    private SelectionModel selectionModel;

    /** 拖动时的参照区域 */
    private BasicRange activeRange;

    /** 拖到的行, 小于0时不使用 */
    private int fixedRow;

    /** 拖到的列, 小于0时不使用 */
    private int fixedColumn;

    /** 长按超时 */
    private static final int longPressTimeout;

    static {
        // The long-press timeout is read once when the class loads.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    private int state;

    /** 选择矩形范围 */
    private Rectangle selectionRect;

    /** 上次的触摸点 */
    private Point anchorPoint;

    /** 当前是否有效 */
    public boolean active;

    /** 按句柄类型更新的区域 */
    private BasicRange currentRange;
    /** 控制柄 */
    private Drawable topHandle;

    /** 消息处理 */
    private SelectHandler handler;
    /**
     * 选区的矩形
     */
    private Rectangle[] cellRects;
    /**
     数据选区
     */
    private BasicRange[] selectedRanges;
    /**
     * 句柄的类型, 决定按行或按列调整选区
     */
    public byte handleType;
    /**
     * 选区位图
     */
    private Bitmap handleBitmap;
    /**
     * 激活的选择索引
     */
    private int activeIndex;
    /**
     * 保存的上一次触摸的位置
     */
    private Point anchorPoint2;

    SheetView sheetController;

    /** 单元格的选区矩阵 */
    private Rectangle selectionBounds;

    /** 找到的可见单元格的行 */
    private int activeRow;

    /** 找到的可见单元格的列 */
    private int activeColumn;

    /** 拖拽辅助图标 */
    public Drawable dragAssistDrawable;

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
        Point point = new Point();
        byte type = handleType;
        // This horizontal test runs for the listed handle types, or when whole columns are
        // selected (rows 0 through 65535).
        if (type == 2 || type == 4 || type == 8
                || type == 10 || type == 5 || type == 6
                || (startRow == 0 && endRow == 65535)) {
            int left = area.x;
            int right = area.width + left;
            // Each band is one sixth of a column width, capped at 20 px. A 90 px column gives 15
            // and a 180 px column gives 20.
            int prevWidth = sheetController.getColumnWidth(startColumn - 1) / 6;
            int prevBand = prevWidth > 20 ? 20 : prevWidth;
            int startWidth = sheetController.getColumnWidth(startColumn) / 6;
            int startBand = startWidth > 20 ? 20 : startWidth;
            int endWidth = sheetController.getColumnWidth(endColumn) / 6;
            int endBand = endWidth > 20 ? 20 : endWidth;
            int nextWidth = sheetController.getColumnWidth(endColumn + 1) / 6;

            // The left edge is widened by the previous column's band, except at column 0. The
            // right edge is widened by the next column's band, except at column 16383.
            int l = left - (startColumn > 0 ? prevBand : 0);
            int r = (endColumn >= 16383 ? 0 : nextWidth <= 20 ? nextWidth : 20) + right;

            // X is flagged only when it lies outside three zones: inside a one-column selection,
            // the band just inside the right edge out to r, and the band from l to just inside the
            // left edge.
            if ((startColumn != endColumn || x < left || x > right)
                    && (x < right - (endColumn <= 0 ? 0 : endBand) || x > r)
                    && (x < l || x > (startColumn >= 16383 ? 0 : startBand) + left)) {
                Point anchor = anchorPoint;
                if (anchor != null && (x <= r || x >= anchor.x) && x < l) {
                    int anchorX = anchor.x;
                }
                point.x = 1;

                // When active, a horizontal hit returns at once, so y stays 0 and only one axis is
                // reported.
                if (active) {
                    return point;
                }
            }
        }
        type = handleType;
        if (type == 1 || type == 3 || type == 5
                || type == 6 || type == 7 || type == 9
                || (startColumn == 0 && endColumn == 16383)) {
            int top = area.y;
            int bottom = area.height + top;
            // Rows use the same banding, capped at 15 px. A 60 px row gives 10 and a 120 px row
            // gives 15.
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

        int startRow = newRange.getStartRow();
        int startCol = newRange.getStartColumn();
        int endRow = newRange.getEndRow();
        int endCol = newRange.getEndColumn();

        boolean result = mergeRanges != null;

        //跳过合并单元格, 直到位置不在合并区域内或在其首格
        while (result) {
            int l = mergeRanges.size() - 1;
            result = false;

            for (; l >= 0; l--) {
                BasicRange currentRange = (BasicRange) mergeRanges.get(l);
                int startRow2 = currentRange.getStartRow();
                int startCol2 = currentRange.getStartColumn();
                int endRow2 = currentRange.getEndRow();
                int endCol2 = currentRange.getEndColumn();

                // A position on the top-left cell of a merged area is accepted, unless
                // overlapsPartially reports that the area only partly overlaps newRange.
                if (currentRange.contains(row, column)) {
                    boolean merge = overlapsPartially(currentRange, newRange);

                    if (row != startRow2 || column != startCol2 || merge) {
                        // Direction 0 steps below the merged area and wraps to the top of the next
                        // column past endRow. Direction 1 steps right of it and wraps to the start
                        // of the next row.
                        if (positon == 0) {
                            row = endRow2 + 1;
                            if (row > endRow) {
                                column++;
                                row = startRow;
                            }
                            result = true;
                            // Setting result forces another full pass, because the new position
                            // may fall inside a different merged area.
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
                        // Directions 2 and 3 step backward. A partial overlap moves one cell at a
                        // time rather than jumping past the whole merge.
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
                            // Moving up into the merge's first column snaps to its top row, so the
                            // focus lands on the merge's first cell.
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

                    // The position is on a merge's first cell, so scanning stops. A false result
                    // also ends the outer loop.
                    result = false;
                    break;
                }
            }
        }

        //跳过隐藏的行列, 确保可视
        Worksheet sheet = sheetController.getActiveSheet();
        // Hidden rows have height 0. The loop stops at rows 0 and 65535, so it never leaves the
        // sheet. In magicKeySelectionMode, rows with no data are skipped too. Both forward
        // directions advance the row.
        while ((row > 0 && row < 65535) && (sheet.getRowHeight(row) == 0
                || magicKeySelectionMode && sheet.getMaxDataCol(row) < 0)) {

            if (positon == 0 || positon == 1) {
                row++;
            } else if (positon == 2 || positon == 3) {
                row--;
            }
        }

        // Hidden columns have width 0 and are skipped the same way, bounded by columns 0 and
        // 16383.
        while ((column > 0 && column < 16383) && sheet.getColumnWidth(column) == 0) {
            if (positon == 1 || positon == 0) {
                column++;
            } else if (positon == 3 || positon == 2) {
                column--;
            }
        }

        // The final cell must still lie inside newRange. Only then are activeRow and activeColumn
        // overwritten; otherwise they keep their previous values.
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
            // A hidden column counts on its own. The lock test below applies only when the sheet
            // is protected and bit 0 of the protect option is clear.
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
        // With no merged ranges, the position is returned as given.
        if (mergeRanges == null) {
            return position;
        }
        boolean repeat = true;

        // Passes repeat until no range moves the position, since leaving one merge can land in
        // another.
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
                    // Action 0 moves only positions in startRow up to but not including endRow.
                    // With rows 4 to 7 merged, 5 becomes 3 and 7 stays. The result is not clamped:
                    // a merge starting at row 0 gives -1.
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
                    // Action 2 mirrors action 0. It moves positions after startRow through endRow
                    // to endRow + 1.
                    if (position <= startRow || position > endRow) {
                        continue;
                    }
                    position = endRow + 1;
                } else {// 移到区域右方
                    // Any action other than 0 to 3 leaves the position unchanged.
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
            // A hidden row counts on its own. The lock test has the same protection condition as
            // for columns.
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
        // The corners are clamped to rows 0 through 65535 and columns 0 through 16383 before
        // selecting.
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
        // currentRange starts as a copy of the first selected range. selectedRanges must not be
        // empty, or the index throws.
        currentRange.set(selectedRanges[0].getStartRow(),
                selectedRanges[0].getStartColumn(),
                selectedRanges[0].getEndRow(),
                selectedRanges[0].getEndColumn());

        if (forDrawHandle) {
            return;
        }

        // A negative fixedRow means no row drag. Types 1, 5 and 7 anchor on activeRange's end row,
        // and start is kept at or below end. With end row 10, fixedRow 4 gives rows 4 to 10, and
        // fixedRow 14 gives 10 to 14.
        if (fixedRow >= 0) {
            if (handleType == 1 || handleType == 5 || handleType == 7) {
                if (fixedRow != activeRange.getEndRow()) {
                    if (fixedRow < activeRange.getEndRow()) {
                        currentRange.setStartRow(fixedRow);
                        currentRange.setEndRow(activeRange.getEndRow());
                    } else {
                        currentRange.setStartRow(activeRange.getEndRow());
                        currentRange.setEndRow(fixedRow);
                    }
                } else {
                    currentRange.setStartRow(fixedRow);
                    currentRange.setEndRow(fixedRow);
                }
            } else if (handleType == 3 || handleType == 9 || handleType == 6) {
                if (fixedRow != activeRange.getStartRow()) {
                    if (fixedRow < activeRange.getStartRow()) {
                        currentRange.setEndRow(activeRange.getStartRow());
                        currentRange.setStartRow(fixedRow);
                    } else {
                        currentRange.setStartRow(activeRange.getStartRow());
                        currentRange.setEndRow(fixedRow);
                    }
                } else {
                    currentRange.setStartRow(fixedRow);
                    currentRange.setEndRow(fixedRow);
                }
            }
        }

        // Columns follow the same rule. Types 4, 5 and 8 anchor on the end column; types 2, 6 and
        // 10 anchor on the start column.
        if (fixedColumn >= 0) {
            if (handleType == 4 || handleType == 5 || handleType == 8) {
                if (fixedColumn != activeRange.getEndColumn()) {
                    if (fixedColumn < activeRange.getEndColumn()) {
                        currentRange.setStartColumn(fixedColumn);
                        currentRange.setEndColumn(activeRange.getEndColumn());
                    } else {
                        currentRange.setStartColumn(activeRange.getEndColumn());
                        currentRange.setEndColumn(fixedColumn);
                    }
                } else {
                    currentRange.setStartColumn(fixedColumn);
                    currentRange.setEndColumn(fixedColumn);
                }
            } else if (handleType == 2 || handleType == 6 || handleType == 10) {
                if (fixedColumn != activeRange.getStartColumn()) {
                    if (fixedColumn < activeRange.getStartColumn()) {
                        currentRange.setEndColumn(activeRange.getStartColumn());
                        currentRange.setStartColumn(fixedColumn);
                    } else {
                        currentRange.setStartColumn(activeRange.getStartColumn());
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
        // With forVertical, pos1 is a row and pos2 a column. Otherwise the roles swap.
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
                                // Once the position passes the last row (or the last column
                                // below), it is returned immediately.
                                if (pos1 > 65535) {
                                    return forVertical ? pos1 : pos2;
                                }

                                // Ranges that miss pos2's column or end above pos1 are dropped
                                // from the next pass. A containing range whose c0() and c1()
                                // differ pushes pos1 to the row after its end.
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

                            // Ranges still relevant are collected in all. Only those are rechecked
                            // if the position moved.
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
                                r = count - 1;
                                noChange = true;
                                merges = all;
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
        Worksheet sheet = sheetController.getActiveSheet();

        // Locks count only when the sheet is protected and bit 0 of the protect option is clear.
        // The scan visits every cell, so cost grows with the area.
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
        if (handleType == 5 || handleType == 6) {
            // The handle is centred on one corner: location 1 top-right, 2 bottom-left, 3
            // bottom-right, anything else top-left.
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

            // The size comes from the drawable's current bounds, and setBounds keeps it, so the
            // size carries over between calls.
            int right = handleX + dragAssistDrawable.getBounds().width();
            int bottom = handleY + dragAssistDrawable.getBounds().height();
            int centerX = handleX + dragAssistDrawable.getBounds().width() / 2;
            int centerY = handleY + dragAssistDrawable.getBounds().height() / 2;
            int contentLeft = sheetController.getSheetViewModel().getContentLeft(0);
            int contentTop = sheetController.getSheetViewModel().getContentTop(0);
            int[] frozenOffsets = sheetController.getFrozenOffsets(0);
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
        if (handleType == 2 || handleType == 4) {
            int left;

            if (leftEdge) {
                // The handle is centred horizontally on the left or right edge, at the given
                // centerY.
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
    private void showCommentAt(GraphicsContext gc, int row, int col) {
        Worksheet ws = sheetController.getActiveSheet();
        MainApp mainApp = MainApp.getInstance();
        int id = ExtendCellUtil.getCellExtAttrIndexAt(ws, row, col);

        // The comment currently shown is hidden when this cell's attribute index differs from the
        // stored comment id.
        if (id != mainApp.mCommentId) {
             sheetController.getEventProcessor().hideComment();
        }

        SSCommentData data;
        data = new SSCommentData(new Rect(), row, col, id);
        // The data shares the selectedRanges array rather than a copy.
        data.selectCell = selectedRanges;
        mainApp.mSSCommentRect = data;
    }

    /**
     * 重置选择单元格的区域
     */
    private void resetSelection(boolean flag) {
        // Empty arrays rather than null let loops see zero length. Code that reads
        // selectedRanges[0] must not run before a new selection is made.
        cellRects = new Rectangle[0];
        selectedRanges = new BasicRange[0];
        activeIndex = 0;

        // Listeners are notified only when flag is true.
        if (flag) {
            selectionModel.fireSelectEvent();
        }
    }

    /**
     * 绘制第二种选择样式
     * @param gc 2D上下文
     */
    private void drawSelection2(GraphicsContext gc)
    {
        // Backgrounds are filled from last to first, skipping null entries. The focus rectangle is
        // drawn afterwards so it sits on top.
        for (int i = cellRects.length - 1; i >= 0; i--) {
            if (cellRects[i] != null) {
                fillSelectionBackground(cellRects[i], gc);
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
        if (handleType == 1 || handleType == 3) {
            // The handle is centred vertically on the top or bottom edge, at the given centerX.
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
        final BasicRange b = selectedRanges[0];
        // formatPainting is raised only while the range bitmap is created, then lowered again.
        UndoHelper.formatPainting = true;
        handleBitmap = sheetController.createRangeBitmap(b, new Color(0xC6C6C6));
        UndoHelper.formatPainting = false;
    }

}
