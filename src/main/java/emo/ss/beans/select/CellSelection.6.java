package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import emo.commonkit.SheetUtils;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.state.SelectionState;
import java.util.Vector;

/**
 * Holds the selection of the sheet view: its ranges, their pixel rectangles, the active cell and
 * the handle type, and repaints the area they cover. Rows run 0 to 65535 and columns 0 to 16383
 * throughout.
 */
public class CellSelection implements AttributedObject, PairCallback {
    private int[] cellCoords;
    private Rectangle[] rangeRects;
    private int state;
    public byte handleType;
    private int flags;
    private int extraFlags;
    private Drawable handleDrawable;
    private Point anchorPoint;
    public boolean active;
    private Bitmap cacheBitmap;
    public int currentIndex = -1;
    private BasicRange[] previousRanges;
    SheetView sheetController;
    private Paint paint;
    private SelectHandler handler;
    private BasicRange[] selectedRanges;
    private Rectangle selectionBounds;
    private Rectangle[] previousRects;
    private Rectangle previousBounds;
    private int activeRow;
    private int activeColumn;
    private int activeIndex;
    private BasicRange currentRange;
    private BasicRange currentRange2;
    private SelectionModel selectionModel;

    /**
     * Only handle types 5 and 6 give a nonzero result, and currentRange2 must then be non-null.
     * Type 6 compares start cells: 3 when row and column both match, 1 when the column matches and
     * the row is above, 2 when the row matches and the column is to the left. Type 5 compares end
     * cells: 3 when the end is below and to the right, 1 when only the column is to the right with
     * the row equal, 2 when only the row is below with the column equal. Everything else gives 0.
     */
    public int classifyRange(BasicRange range) {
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
        Rectangle[] rectangles = this.rangeRects;
        // An empty or missing rectangle list skips the repaint even when selectionBounds is set.
        if (rectangles == null || rectangles.length == 0) {
            return;
        }
        int index = rectangles.length;
        int xe = -1;
        int ye = -1;
        int xs = Integer.MAX_VALUE;
        int ys = Integer.MAX_VALUE;
        // Runs once per rectangle from last to first, then once more for selectionBounds; null
        // entries are skipped.
        while (true) {
            int next = index - 1;
            if (index < 0) {
                break;
            }
            // the pass after the last rectangle covers the active selection bounds
            Rectangle r1 = next < 0 ? this.selectionBounds : this.rangeRects[next];
            if (r1 != null) {
                int x = r1.x;
                if (xs > x) {
                    xs = x;
                }
                int y = r1.y;
                if (ys > y) {
                    ys = y;
                }
                int right = x + r1.width;
                if (xe < right) {
                    xe = right;
                }
                int bottom = y + r1.height;
                if (ye < bottom) {
                    ye = bottom;
                }
            }
            index = next;
        }
        if (xs != Integer.MAX_VALUE) {
            SheetView view = this.sheetController;
            // The union is grown by 9 pixels left and top and 7 right and bottom: a union from x
            // 100 to 200 repaints from x 91 with width 116. Nothing is repainted when every entry
            // was null.
            view.repaintRegion(view.getActiveRegionViewID(), xs - 9, ys - 9, xe - xs + 16, ye - ys + 16, (byte) 3);
        }
    }

    /**
     * Only handle types 2 and 4 can give 1; the result is 1 when the column test fails and 0 when
     * it passes. Type 4 tests for an equal end column against currentRange2, type 2 for a start
     * column left of it.
     */
    public int getEdgeFlag(BasicRange range) {
        byte type = this.handleType;
        if (type != 2 && type != 4) {
            return 0;
        }
        boolean bl2 = type == 4 ? range.getEndColumn() == this.currentRange2.getEndColumn()
                : range.getStartColumn() < this.currentRange2.getStartColumn();
        return (bl2 ? 1 : 0) ^ 1;
    }

    public void updateBoundsFromRects() {
        Rectangle[] rectangles = this.selectionModel.getRects();
        int[] rect = new int[]{0, 0, 0, 0};
        for (Rectangle rectangle : rectangles) {
            rect = SheetUtils.unionRectBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height, rect[0], rect[1], rect[2], rect[3]);
        }
        // The union grows by 5 pixels in width and height; with no rectangles the area is 0, 0, 5,
        // 5.
        this.sheetController.setSelectionArea(rect[0], rect[1], rect[2] + 5, rect[3] + 5);
    }

    /**
     * selectedRanges must not be null here or in the two getters below; an empty array gives 0.
     */
    public int getLastStartColumn() {
        BasicRange[] ranges = this.selectedRanges;
        int n2 = ranges.length;
        return n2 == 0 ? 0 : ranges[n2 - 1].getStartColumn();
    }

    /**
     * Selects the whole sheet and does nothing when that range is not editable. Existing ranges
     * are cleared unless keepCurrent is set without extend. Unless extending or keepActiveCell is
     * set, the active cell comes from view state 0, moved to the top-left of any merge covering
     * it.
     */
    public void resetSelection(boolean extend, boolean keepCurrent, boolean keepActiveCell) {
        if (!this.isRangeEditable(0, 0, 65535, 16383)) {
            return;
        }
        BasicRange initialRange = new BasicRange(0, 0, 65535, 16383);
        if (extend || !keepCurrent) {
            this.clearSelection();
        }
        if (!extend && !keepActiveCell) {
            SelectionState selectionState = (SelectionState) this.sheetController.getSheetViewModel().getViewState(0);
            this.activeRow = selectionState.getStartRow();
            this.activeColumn = selectionState.getColumn();
            BasicRange rng = SheetLayoutUtil.findMergedRange(this.sheetController.getActiveSheet(), this.activeRow, this.activeColumn);
            if (rng != null) {
                this.activeRow = rng.getStartRow();
                this.activeColumn = rng.getStartColumn();
            }
        }
        // Flag 8 is passed only when extending.
        this.selectionModel.appendRange(initialRange, new Rectangle(0, 0, this.getMaxWidth(), this.getMaxHeight()), this.activeRow, this.activeColumn, extend ? 8 : 0);
        this.captureSelection(true);
    }

    public int getLastEndColumn() {
        BasicRange[] ranges = this.selectedRanges;
        int n2 = ranges.length;
        return n2 == 0 ? 0 : ranges[n2 - 1].getEndColumn();
    }

    /**
     * Any pending message with the same what is removed first, so only the latest request is
     * delivered. uptimeMillis is an absolute time on the clock Handler uses; false means the
     * message was not queued.
     */
    public boolean sendDelayedMessage(int what, Object obj, int arg1, int arg2, long uptimeMillis) {
        this.handler.removeMessages(what);
        Message m2 = Message.obtain();
        m2.what = what;
        m2.obj = obj;
        m2.arg1 = arg1;
        m2.arg2 = arg2;
        return this.handler.sendMessageAtTime(m2, uptimeMillis);
    }

    public int getLastEndRow() {
        BasicRange[] ranges = this.selectedRanges;
        int n2 = ranges.length;
        return n2 == 0 ? 0 : ranges[n2 - 1].getEndRow();
    }

    /**
     * Repeating the model's current active cell does nothing.
     */
    public void moveActiveCellIfChanged(int row, int col, boolean bubble) {
        if (this.selectionModel.getActiveRow() != row || this.selectionModel.getActiveColumn() != col) {
            this.selectionModel.pickRange(row, col, bubble);
            this.restoreSelection(bubble);
        }
    }

    /**
     * With no ranges a new zero range is returned and not stored, so changing it leaves the
     * selection as it is.
     */
    public BasicRange getLastRange() {
        BasicRange[] ranges = this.selectedRanges;
        if (ranges != null && ranges.length > 0) {
            return ranges[ranges.length - 1];
        }
        return new BasicRange(0, 0, 0, 0);
    }

    /**
     * Moves the active cell one step, or extends the selection to the target, and returns the
     * target as {row, column}.
     */
    public int[] moveActiveCellBy(boolean extend, int deltaRow, int deltaCol) {
        int rowOn = this.activeRow;
        int colOn = this.activeColumn;
        BasicRange range = SheetLayoutUtil.findMergedRange(this.sheetController.getActiveSheet(), this.activeRow, this.activeColumn);
        // Inside a merged cell the step starts from the merge edge facing the move, so it leaves
        // the merge instead of landing inside it.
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
            Worksheet sh = this.sheetController.getActiveSheet();
            while (true) {
                // Only unit steps skip hidden lines, and the walk stops at the sheet edge. With
                // row 4 active and rows 5 and 6 hidden, a step down ends on row 7.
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
        int targetRow = rowOn + deltaRow;
        int targetCol = colOn + deltaCol;
        // Targets past the sheet are clamped: below 0 becomes 0, and past 65535 or 16383 stays at
        // that limit, since nextRow and nextCol start there.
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
        // A plain move snaps the target to the top-left of any merge covering it and makes that
        // the active cell; an extend leaves the active cell alone and returns the unsnapped
        // target.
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
            this.selectCell(nextRow, nextCol, true);
        }
        return new int[]{nextRow, nextCol};
    }

    public int getMode() {
        return this.handleType;
    }

    /**
     * End mode takes precedence and is cleared after a single jump to the data edge.
     */
    public int[] extendSelectionTo(int deltaRow, int deltaCol, boolean extend) {
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEndMode()) {
            int[] cell = extend ? this.extendToDataEdge(deltaRow, deltaCol) : this.moveToDataEdge(deltaRow, deltaCol);
            MainApp.getInstance().getMainControl().getSsMainControl().clearEndMode();
            return cell;
        }
        // With extend flag 2 the move extends only while the first-action flag is clear; the flag
        // is set after every call, so later calls move the active cell until something clears it.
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
        return this.previousRanges;
    }

    /**
     * Works on the range at activeIndex, keeping the active row or column as one edge of the new
     * selection. Returns the new far corner as {row, column}; with no ranges it calls onChanged(0,
     * 0) and returns {0, 0}.
     */
    public int[] extendToDataEdge(int rowAdj, int colAdj) {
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
                    rowAdj = SheetLayoutUtil.findUpDataRow(sh, endRow, this.activeColumn) - endRow;
                    int row = endRow + rowAdj;
                    if (row >= this.activeRow) {
                        // Zero-height rows count as hidden and are stepped over so the selection
                        // does not end on one.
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
                    rowAdj = SheetLayoutUtil.findUpDataRow(sh, startRow, this.activeColumn) - startRow;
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
                    rowAdj = SheetLayoutUtil.findDataEndRow(sh, startRow, this.activeColumn) - startRow;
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
                    rowAdj = SheetLayoutUtil.findDataEndRow(sh, endRow, this.activeColumn) - endRow;
                    // The downward target is capped at row 65535, and the rightward one below at
                    // column 16383.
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
                if (this.activeColumn < endCol
                        && (column = this.skipRanges(SheetLayoutUtil.findLeftDataColumn(sh, this.activeRow, endCol) - endCol + endCol, ranges, 1)) >= this.activeColumn) {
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
                    int colOffset = SheetLayoutUtil.findLeftDataColumn(sh, this.activeRow, startCol) - startCol;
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
                        && (column = this.skipRanges(startCol + (SheetLayoutUtil.findDataEndColumn(sh, this.activeRow, startCol) - startCol), ranges, 3)) <= this.activeColumn) {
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
                    int colOffset = SheetLayoutUtil.findDataEndColumn(sh, this.activeRow, endCol) - endCol;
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
            this.setActiveCell(this.activeRow, this.activeColumn);
        } else {
            this.onChanged(0, 0);
        }
        return result;
    }

    /**
     * Computes the pixel bounds of a cell range into selectionBounds and repaints only when they
     * change. The low two bits of mode pick the view; 0x10 forces the repaint even for unchanged
     * bounds, and 0x20 also sets bit 2 of flags.
     */
    public void applyBounds(int mode, int startRow, int startCol, int endRow, int endCol) {
        int x2;
        int y2;
        int w2;
        int h2;
        // With bit 8 of flags set, only the start cell is measured and the end cell is ignored;
        // bits 0x100 and 0x200 of flags are then left as they were.
        if ((this.flags & 8) != 0) {
            Rectangle rect = this.sheetController.getCellRect(mode & 3, startRow, startCol, false);
            x2 = rect.x;
            y2 = rect.y;
            w2 = rect.width;
            h2 = rect.height;
        } else {
            SheetView view = this.sheetController;
            int viewId = mode & 3;
            Rectangle rect = view.getCellRect(viewId, startRow, startCol, false);
            x2 = rect.x;
            y2 = rect.y;
            int cleared = this.flags &= ~0x300;
            // -1 marks a size that has to be measured up to the end cell
            if (endRow >= 0 && (mode & 0x200) == 0) {
                if (startRow == endRow) {
                    h2 = rect.height;
                } else if (startRow == 0 && endRow == 65535) {
                    h2 = this.getMaxHeight();
                } else {
                    h2 = -1;
                }
            } else {
                // A negative end row, or 0x200 in mode, collapses the height to a 6-pixel strip
                // and records it in bit 0x200 of flags; 0x100 does the same for the width below.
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
            if (h2 < 0 || w2 < 0) {
                // One lookup serves both sizes: the end row or column is used only where the size
                // is still -1. A start cell at y 40 and an end cell at y 100 with height 20 give a
                // height of 80.
                Rectangle endRect = this.sheetController.getCellRect(viewId, h2 < 0 ? endRow : startRow, w2 < 0 ? endCol : startCol, false);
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
            // Unchanged bounds skip the repaint unless mode carries 0x10.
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
        this.selectRangeKeepAnchor(row, col, row, col, extend, 8);
    }

    /**
     * Only a real change acts: activating recomputes the current range and its bounds and
     * repaints, deactivating resets. The application is notified once per change.
     */
    public void setActive(boolean active) {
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

    /**
     * Selects a whole row band (flag 0) or column band (flag 1) from seed. A seed outside the
     * sheet is ignored, and any other flag returns before anything is selected.
     */
    public void selectRowOrColumn(int seed, int flag, boolean extend) {
        if (seed < 0) {
            return;
        }
        if (flag == 0 && seed > 65535 || flag == 1 && seed > 16383) {
            return;
        }
        Worksheet sh = this.sheetController.getActiveSheet();
        int constRow = this.sheetController.getRegionStartRow(0);
        int constColumn = this.sheetController.getRegionStartColumn(0);
        // The active cell's other coordinate is the first visible row or column from the start of
        // region 0.
        for (; sh.isRowHide(constRow) && constRow < 65535; constRow++) {
        }
        for (; sh.isColumnHide(constColumn) && constColumn < 16383; constColumn++) {
        }
        BasicRange actualRange = null;
        Vector<BasicRange> vct = sh.getMergeVector();
        int startSelect;
        // set when the anchor must not be moved past merged cells
        boolean calculate;
        search: {
            if (vct != null && vct.size() != 0) {
                // Merges are scanned from last to first. actualRange keeps the last merge found
                // covering the seed at the fixed row or column; a merge spanning the full width or
                // height that contains the seed widens the band to that whole merge and ends the
                // scan.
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
                // Without such a merge the band is the seed alone; calculate is false here but
                // true when the sheet has no merges at all.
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
            // The band rectangle takes the full width and, for several rows, a height measured to
            // the bottom of the last row.
            rect = this.sheetController.getCellRect(0, startSelect, 0, false);
            rect.width = this.getMaxWidth();
            if (startSelect != seed) {
                Rectangle tmp = this.sheetController.getCellRect(0, seed, 0, false);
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
            rect = this.sheetController.getCellRect(0, 0, startSelect, false);
            rect.height = this.getMaxHeight();
            if (startSelect != seed) {
                Rectangle tmp = this.sheetController.getCellRect(0, 0, seed, false);
                rect.width = tmp.x + tmp.width - rect.x;
            }
        }
        // Marks the model's parent dirty before the band is appended.
        this.sheetController.getModel().getParent().setDirty(true);
        if (flag == 0) {
            this.selectionModel.appendRange(new BasicRange(startSelect, 0, seed, 16383),
                    new Rectangle(rect.x, rect.y, rect.width, rect.height), this.activeRow, this.activeColumn, 0);
        } else {
            this.selectionModel.appendRange(new BasicRange(0, startSelect, 65535, seed),
                    new Rectangle(rect.x, rect.y, rect.width, rect.height), this.activeRow, this.activeColumn, 0);
        }
        this.captureSelection(extend);
    }
}
