/*
 * Handles touch input and painting for list objects (tables) on the active worksheet. hitTest runs
 * first for each touch: it finds the list under the touched cell, stores it along with the anchor
 * row and column, and picks an integer mode from the area that was hit. onTouch then dispatches
 * down, move and up events by that stored mode. Depending on the mode, it changes the sheet
 * selection, drags a SelectionOverlay and commits its range as the new list range on release, or
 * passes the event to a filter button or the drop-down handle. draw paints each visible list's
 * border, corner marker, filter buttons and handle, creating the filter view and handle lazily.
 * refreshRegions asks the controller to repaint lists that overlap two given rectangles.
 */
package emo.ss.list;

import android.view.MotionEvent;

import office.ui.labels.FormulaStrings;
import app.sheet.autofilter.AutoFilterPanel;
import app.sheet.autofilter.AutoFilterRange;
import app.sheet.autofilter.FilterDropdown;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.FilterState;
import emo.ss.ctrl.SheetController;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.event.SelectionChangeListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * One instance serves one SheetView; the touch state in the fields below is shared across hitTest,
 * onTouch and draw, so calls for one gesture must arrive in that order.
 */
public class TouchSelectionHandler {
    /**
     * Lookup service for list objects, fetched from the model as function 10; the cast throws
     * ClassCastException if the model returns another type there.
     */
    private ListFunction itemFunction;
    private ListObject currentItem;
    /**
     * Set by hitTest and read by onTouch, onTouchDown and extendSelection: -1 means nothing was
     * hit, and 6 means the total-row handle, beyond the values in the hitTest comment.
     */
    private int mode;
    /**
     * Created on the first resize-corner hit and then reused with setRange; once created, draw
     * paints it on every call.
     */
    private SelectionOverlay rangeFrame;
    /**
     * Total-row drop-down, created either by draw for a list with a total row or by showHandle,
     * and enabled or disabled as the active cell moves.
     */
    private FilterDropdown dragHandle;

    /**
     * Cell under the finger at the last hitTest; column and row drags in extendSelection stretch
     * from this cell.
     */
    private int anchorRow;
    private int anchorColumn;

    /**
     * Cached item vector for the handle's drop-down, built on first use by getItems.
     */
    private Vector<Object> items;

    private SheetView controller;

    public TouchSelectionHandler(SheetView viewController) {
        controller = viewController;
        // Fetched once here, so every findItem and itemsOf call uses the same function object.
        itemFunction = (ListFunction) viewController.getModel().getFunction(10);
    }

    /**
     * Pads each label with two null slots, giving three elements per entry; nine labels become 27
     * elements in label, null, null order.
     */
    private Vector<Object> toItemVector(Vector<String> strs) {
        int len = strs.size();
        Vector<Object> v = new Vector<>();
        for (int i=0; i<len; i++) {
            v.addElement(strs.elementAt(i));
            v.addElement(null);
            v.addElement(null);
        }
        return v;
    }

    /**
     * Built on first call and kept, so later calls return the same Vector; it mixes literal labels
     * with FormulaStrings constants in a fixed order.
     */
    private Vector<Object> getItems() {
        if (items == null) {
            Vector<String> strs = new Vector<>();
            strs.addElement("无");
            strs.addElement("平均数");
            strs.addElement(FormulaStrings.countItem);
            strs.addElement("数值计数");
            strs.addElement(FormulaStrings.maximumItem);
            strs.addElement(FormulaStrings.minimumItem);
            strs.addElement(FormulaStrings.sumItem);
            strs.addElement(FormulaStrings.formulaStyle7);
            strs.addElement(FormulaStrings.formulaStyle9);

            items = toItemVector(strs);
        }
        return items;
    }

    /**
     * Rectangle intersection test with sizes, not end points; any non-positive width or height
     * means no overlap. For example, source (0,0,10,10) and target (5,5,10,10) give xte=15>0,
     * yte=15>0, xse=10>5 and yse=10>5, so they overlap; a target at x=10 only touches, because
     * xse=10 is not greater than 10.
     */
    private boolean overlaps(int xs, int ys, int ws, int hs, int xt, int yt, int wt, int ht) {
        boolean overlap = false;
        if (ws > 0 && hs > 0 && wt > 0 && ht > 0) {
            int xse = xs + ws;
            int yse = ys + hs;
            int xte = xt + wt;
            int yte = yt + ht;

            // Each pair checks that one rectangle's far edge passes the other's start; an end that
            // wrapped below its own start through int overflow also counts as passing.
            if ((xte < xt || xte > xs) && (yte < yt || yte > ys) && (xse < xs || xse > xt) && (yse < ys || yse > yt))
                overlap = true;
        }
        return overlap;
    }

    public boolean onButtonClick(emo.interfaces.ss.Worksheet sheet, int r, int c) {
        // Looks up a single-cell range at the click, so only a list containing that cell is found.
        ListObject li = findItem(sheet, r, c, r, c);
        if (li == null)
            return false;

        AutoFilterRange v = li.getListView();
        // The click counts only when the list has a filter view and that view contains the cell.
        if (v != null && v.contains(r, c)) {
            SelectionChangeListener listener = v.getFirstEvent();
            if (listener != null) {
                boolean isProtect = sheet.isProtected();
                int options = sheet.getProtectOption();
                // Allowed when the sheet is unprotected, or protected with bit 0x800 set in its
                // protection options.
                if (!isProtect || (options&0x800) != 0) {
                    listener.buttonProcessed(v, r, c);
                    // The index is relative to the list's first column; a list starting at column
                    // 3 clicked at column 5 shows drop-down 2.
                    v.setDropdownShown(true, c-li.getRange().getStartColumn());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the handle in step with the active cell: enabled only on a total-row cell of the
     * current list, otherwise disabled.
     */
    public void refreshHandle() {
        if (currentItem == null) {
            if (dragHandle != null)
                dragHandle.setEnabled3(false);
            return;
        }
        int ar = controller.getActiveRow();
        int ac = controller.getActiveColumn();
        if (currentItem.isTotalRowCell(ar, ac))
            showHandle(ar, ac);
        else if (dragHandle != null)
            dragHandle.setEnabled3(false);
    }

    /**
     * mode = 0	选择列
     * mode = 1	选择行
     * mode = 2	选择主体范围
     * mode = 3	选择列表
     * mode = 4	固定frame
     * mode = 5  autofilter
     */
    public boolean hitTest(emo.interfaces.ss.Worksheet sheet, int x, int y) {
        // A touch on an enabled handle wins over every list test and leaves currentItem and the
        // anchor from the previous hit untouched.
        if (dragHandle != null && dragHandle.isEnabled() && dragHandle.handleTouch(x, y)) {
            mode = 6;
            return true;
        }

        // Cleared first so a miss leaves no stale mode; onTouchDown matches no case for -1 and
        // extendSelection does nothing with it.
        mode = -1;
        int viewID = SheetLayoutUtil.getRegionAt(controller, false, x, y);
        anchorRow = controller.getRowAtY(y);
        anchorColumn = controller.getColumnAtX(x);

        /* 1. 检查是否包含在某个列表
         * 2. 检查是否位于列表右下角
         * 3. 检查是否位于可调整区域(左边、顶边)
         * 4. 检查是否位于边框
         * 5. 检查是否位于选择列、行
         *
         * */
        currentItem = findItem(sheet, anchorRow, anchorColumn, anchorRow, anchorColumn);
        if (currentItem == null)
            return false;
        // Touching a filter button of the list takes priority over the edge and corner zones.
        if (currentItem.getListView() != null && (currentItem.getListView().findCellAt(x, y) != null)) {
            mode = 5;
            return true;
        }

        BasicRange range = currentItem.getRange();

        int er, ec, x1, y1;
        ec = range.getEndColumn();
        er = range.getEndRow();

        x1 = controller.computeColumnOffset(viewID, ec, true) + controller.getColumnWidth(ec) - 1;
        // x1 and y1 are the last pixel inside the bottom-right cell; a column at offset 100 with
        // width 64 gives x1 = 163.
        y1 = controller.computeRowOffset(viewID, er, true) + controller.getRowHeight(er) - 1;

        /**
         * 右下角
         *     4x2
         *     2x4    */

        if (!currentItem.getSheet().isProtected() && ((x1-4 <= x && x <= x1-1 && y1-2 <= y && y <= y1-1)
                                           || (x1-2 <= x && x <= x1-1 && y1-4 <= y && y <= y1-2))) {
            // Reached only when the sheet is unprotected and the touch is in one of two small
            // zones at the bottom-right corner; with x1 = 163 these are x 159..162 over the last
            // two pixel rows, or x 161..162 over y1-4..y1-2.
            if (rangeFrame == null) {
                rangeFrame = new SelectionOverlay(controller, range);
            } else
                rangeFrame.setRange(range);
            mode = 4;
            return true;
        }

        // Border-grab mode 3 is offered only while the active cell is already inside the list.
        boolean inner = range.contains(controller.getActiveRow(), controller.getActiveColumn());

        int r, c, x0, y0;
        r = range.getStartRow();
        c = range.getStartColumn();
        // x0 and y0 lie one pixel left of and above the first cell, so the edge zones below are
        // measured from the list's outer line.
        x0 = controller.computeColumnOffset(viewID, c, true) - 1;
        y0 = controller.computeRowOffset(viewID, r, true) - 1;

        /**
         * 左上角
         *      19x6   */

        if (anchorRow == r && anchorColumn == c && x <= x0 + 19 && y <= y0 + 6) {
            // Top-left cell, within 19 pixels across and 6 down; onTouchDown chooses between
            // selection kinds 3 and 4 for this mode.
            mode = 2;
            return true;
        }

        // Pixels x0..x0+2 grab the border when the list holds the active cell; otherwise
        // x0+2..x0+19 selects a row. The shared pixel x0+2 goes to the border in the inner case.
        if (anchorColumn == c) {
            /**
             * 左边
             *      2x19   */
            if (inner && x0 <= x && x <= x0+2) {
                mode = 3;
                return true;
            }
            else if (x0+2 <= x && x <= x0+19) {
                mode = 1; // 选择一行
                return true;
            }
        }

        // Same split on the top edge; y0+1 and y0+2 belong to both zones and go to the border when
        // inner, so column selection there needs an outer active cell.
        if (anchorRow == r) {
            /**
             * 顶边
             *     19x2     */
            if (inner && y0 <= y && y <= y0+2) {
                mode = 3;
                return true;
            }
            else if (y0+1 <= y && y <= y0+5) {
                mode = 0;  // 选择列
                return true;
            }
        }

        /**
         * 底边 右边
         *     20x2
         *     2x20         */
        if (inner && (er == anchorRow && y >= y1-1 || ec == anchorColumn && x >= x1-1) ) {
            // Bottom or right edge: the last row within one pixel of y1, or the last column within
            // one pixel of x1.
            mode = 3;
            return true;
        }

        // currentItem stays set even though no zone matched, so getCurrentItem still reports the
        // touched list.
        return false;
    }

    public ListObject getCurrentItem() {
        return currentItem;
    }

    public ListObject findItem(Worksheet sheet, int sr, int sc, int er, int ec) {
        // Passing the same row and column twice asks for the list that covers a single cell.
        return itemFunction.findExact(sheet, sr, sc, er, ec);
    }

    public void draw(Graphics g, int viewID) {
        // Only lists of the active sheet are painted; the graphics colour is saved here and
        // restored at the end.
        Collection<ListObject> items = itemFunction.itemsOf(controller.getActiveSheet());
        if (items == null || items.isEmpty())
            return;

        Rectangle2D clip = g.getClipBounds();

        int ar, ac;

        float zoom = controller.getZoom();

        ar = controller.getActiveRow();
        ac = controller.getActiveColumn();

        Iterator it = items.iterator();
        Color color = g.getColor();
        while (it.hasNext()) {
            ListObject li = (ListObject) it.next();
            BasicRange range = li.getRange();

            int r0 = range.getStartRow();
            int c0 = range.getStartColumn();
            int r1 = range.getEndRow();
            int c1 = range.getEndColumn();

            // The flag passed here is false, unlike hitTest; x1 and y1 lie one pixel past the last
            // cell, and x0 and y0 one pixel before the first.
            int x0 = controller.computeColumnOffset(viewID, c0, false) - 1;
            int y0 = controller.computeRowOffset(viewID, r0, false) - 1;
            int x1 = controller.computeColumnOffset(viewID, c1, false) + controller.getColumnWidth(c1);
            int y1 = controller.computeRowOffset(viewID, r1, false) + controller.getRowHeight(r1);
            int wid = x1 - x0;
            int hei = y1 - y0;

            // Lists entirely outside the clip are skipped, including their filter view and handle.
            if (clip.intersects(x0, y0, wid, hei)) {
                boolean isProtect = li.getSheet().isProtected();
                g.setColor(Color.blue);

                int lw = 1;
                // When the relation value for the active cell is below 3, the border doubles to 2
                // pixels and the corner marker is drawn on unprotected sheets.
                if (li.getRangeRelation(controller.getActiveSheet(), ar, ac, ar, ac) < 3) {
                    lw = 2;

                    int x = controller.computeColumnOffset(viewID, c1, false) + controller.getColumnWidth(c1) - 4;
                    int y = controller.computeRowOffset(viewID, r1, false) + controller.getRowHeight(r1) - 4;

                    // The marker scales with zoom only above 1: at zoom 2, dw=8 and dh=4, giving
                    // an 8x4 bar and a 4x8 bar that meet 4 pixels inside the corner.
                    int dw = Math.round(4.0f*(zoom>1.0f?zoom:1.0f));
                    int dh = Math.round(2.0f*(zoom>1.0f?zoom:1.0f));

                    if (!isProtect) {
                        g.fillRect(x-dw, y-dh, dw, dh);
                        g.fillRect(x-dh, y-dw, dh, dw);
                    }
                }

                // Four bars of width lw along the inside of the outer rectangle: top, left, bottom
                // and right.
                g.fillRect(x0, y0, wid, lw);
                g.fillRect(x0, y0, lw, hei);
                g.fillRect(x0, y1-lw, wid, lw);
                g.fillRect(x1-lw, y0, lw, hei);

                AutoFilterRange autoFilter = li.getListView();
                FilterState filterData = li.getFilterData();
                // The filter view is built from the filter data and stored on the list, so later
                // draws take the else branch and only refresh its controller.
                if (autoFilter == null) {
                    if (filterData != null) {
                        autoFilter = new AutoFilterRange(controller, filterData);
                        li.setListView(autoFilter);
                        autoFilter.applyEvent(new AutoFilter());
                        autoFilter.paintAt(g, controller, viewID);
                    }
                } else {
                    if (filterData != null) {
                        autoFilter.setController(controller);
                        autoFilter.paintAt(g, controller, viewID);
                    }
                }
                // The handle is created at the active cell by the first list with a total row and
                // is enabled only if that cell is in the list's last row. It is not painted on the
                // pass that creates it; later passes paint it through show2.
                if (li.hasTotalRow()) {
                    if (dragHandle == null) {
                        int nr = controller.getActiveRow();
                        int nc = controller.getActiveColumn();
                        dragHandle = new FilterDropdown(controller, nr, nc);
                        if (nr == r1 && nc >= c0 && nc <= c1) {
                            dragHandle.setEnabled3(true);
                        } else
                            dragHandle.setEnabled3(false);
                    } else
                        dragHandle.show2(g, controller, viewID);
                }
            }
        }
        // Painted after all lists so the drag frame lies on top of their borders.
        if (rangeFrame != null)
            rangeFrame.paint(g, controller.getWidth(), controller.isRightToLeft());
        g.setColor(color);
    }

    /**
     * Down events dispatch on the mode left by the last hitTest; up events commit a resize; move
     * events extend the selection or drag. Down returns what onTouchDown returns, and move and up
     * return true.
     */
    public boolean onTouch(MotionEvent event, int x, int y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                return onTouchDown(event, x, y);
            }
            case MotionEvent.ACTION_UP:
                // The overlay's current range becomes the list's new range, and the handle is
                // disabled because its cell may no longer be a total-row cell.
                if (mode == 4 && rangeFrame != null) {
                    BasicRange range = rangeFrame.getRange();
                    currentItem.resizeRange(range.getStartRow(), range.getStartColumn(),
                            range.getEndRow(), range.getEndColumn());
                    if (dragHandle != null)
                        dragHandle.setEnabled3(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                extendSelection(x, y);
                return true;

            default:
                return false;
        }

        return true;
    }

    /**
     * Starts the action that hitTest chose, each mode needing currentItem set, except mode 6 which
     * resolves it from the active cell. The last argument of selectRange picks the kind of
     * selection: in mode 0 it is 1 when the sheet selection already spans the body rows, in mode 2
     * it is 4 when the selection is the data body.
     */
    private boolean onTouchDown(MotionEvent event, int x, int y) {
        BasicRange range;
        switch (mode) {
            case 0: {
                BasicRange li = currentItem.getBodyRange();
                // The sheet's selection vector must hold at least one range; get(0) throws on an
                // empty one.
                BasicRange sr = currentItem.getSheet().getSelectVector().get(0);

                currentItem.selectRange(anchorRow, anchorColumn, null,
                        sr.getStartRow() == li.getStartRow() && sr.getEndRow() == li.getEndRow() ? 1 : 0);
                break;
            }

            case 1:
                currentItem.selectRange(anchorRow, anchorColumn, null, 2);
                break;

            case 2: {
                range = currentItem.getSheet().getSelectVector().get(0);
                currentItem.selectRange(anchorRow, anchorColumn, null,
                        currentItem.isDataBodyRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) ?  4 : 3);
                break;
            }

            case 3:
                currentItem.selectRange(anchorRow, anchorColumn, null, 4);
                // A border-grab touch is also passed to the sheet's selection border when that
                // border reports a hit.
                if (controller.getSelectBorder().testHit(x, y))
                    controller.getSelectBorder().onTouchEvent(event, x, y);
                break;

            case 4:
                if (rangeFrame != null)
                    rangeFrame.startDrag(x, y);
                break;

            case 5: {
                AutoFilterRange view = currentItem.getListView();
                if (view != null) {
                    AutoFilterPanel button = view.findCellAt(x, y);
                    if (button != null) {
                        // The button is told the current list before it handles the touch.
                        button.onListChanged(currentItem);
                        return button.handleTouch(event, x, y);
                    }
                }
                break;
            }

            case 6: {
                if (dragHandle != null && dragHandle.isEnabled() && dragHandle.handleTouch(x, y)) {
                    int nr = controller.getActiveRow();
                    int nc = controller.getActiveColumn();
                    // A handle hit does not set currentItem in hitTest, so it is looked up here
                    // from the active cell when missing.
                    if (currentItem == null) {
                        currentItem = findItem(controller.getActiveSheet(), nr, nc, nr, nc);
                    }
                    dragHandle.setListObject(currentItem);
                    return dragHandle.handleEvent(event, nr, nc, currentItem, getItems());
                }
                break;
            }
        }
        return true;
    }

    /**
     * Stretches the first selection range from the anchor to the finger, in column mode 0 or row
     * mode 1, always storing the smaller index as the start. Dragging from anchor column 5 to
     * column 2 gives columns 2..5. When the range is unchanged it returns before setSelectVector,
     * so no update is sent.
     */
    private void extendSelection(int screenX, int screenY) {
        int row;
        switch (mode) {
            case 0: {
                int col = controller.getColumnAtX(screenX);
                Vector<BasicRange> r = currentItem.getSheet().getSelectVector();
                BasicRange range = r.get(0);

                if (anchorColumn < col) {
                    if (range.getStartColumn() != anchorColumn || range.getEndColumn() != col) {
                        range.setStartColumn(anchorColumn);
                        range.setEndColumn(col);
                    } else
                        return;
                }
                else {
                    if (range.getStartColumn() != col || range.getEndColumn() != anchorColumn) {
                        range.setStartColumn(col);
                        range.setEndColumn(anchorColumn);
                    } else
                        return;
                }
                currentItem.getSheet().setSelectVector(r, true);
                break;
            }

            case 1: {
                row = controller.getRowAtY(screenY);
                Vector<BasicRange> r = currentItem.getSheet().getSelectVector();
                BasicRange range = r.get(0);
                if (anchorRow < row) {
                    if (range.getStartRow() != anchorRow || range.getEndRow() != row) {
                        range.setStartRow(anchorRow);
                        range.setEndRow(row);
                    } else
                        return;
                }
                else {
                    if (range.getStartRow() != row || range.getEndRow() != anchorRow) {
                        range.setStartRow(row);
                        range.setEndRow(anchorRow);
                    } else
                        return;
                }
                currentItem.getSheet().setSelectVector(r, true);
                break;
            }

            default:
                // In drag mode 4 the overlay follows the finger; the third argument is 2 when the
                // list allows free resize and 1 otherwise.
                if (rangeFrame != null && mode == 4) {
                    rangeFrame.moveTo(screenX, screenY, currentItem.allowsFreeResize() ? 2 : 1, 1);                }
                break;
        }
    }
    /**
     * Reuses the handle by moving it to the new cell instead of creating another, then enables it.
     */
    private void showHandle(int row, int col) {
        if (dragHandle == null) {
            dragHandle = new FilterDropdown(controller, row, col);
        } else
            dragHandle.setCell(row, col);
        dragHandle.setEnabled3(true);
    }


    /**
     * rects must hold at least eight values: x, y, width and height of one area at 0..3 and of
     * another at 4..7. The handle is refreshed first, even when rects is null or the sheet has no
     * lists.
     */
    public void refreshRegions(int[] rects) {
        refreshHandle();

        Collection<ListObject> items = itemFunction.itemsOf(controller.getActiveSheet());
        if (items == null || items.isEmpty())
            return;

        if (rects == null) return;

        int cx, cy, cw, ch;

        cx = rects[4];
        cy = rects[5];
        cw = rects[6];
        ch = rects[7];

        int ox, oy, ow, oh;
        ox = rects[0];
        oy = rects[1];
        ow = rects[2];
        oh = rects[3];

        Iterator<ListObject> it = items.iterator();
        int viewID = controller.getActiveRegionViewID();

        // Each list's repaint area is widened right by the handle's width, so a strip of that
        // width past the right edge is redrawn too; it is zero while no handle exists.
        int valid = dragHandle != null ? dragHandle.getBounds().width : 0;

        while (it.hasNext()) {
            ListObject l = it.next();
            if (l == null) {
                continue;
            }
            BasicRange range = l.getRange();
            int r0 = range.getStartRow();
            int c0 = range.getStartColumn();
            int r1 = range.getEndRow();
            int c1 = range.getEndColumn();

            int x0 = controller.computeColumnOffset(viewID, c0, false) - 1;
            int y0 = controller.computeRowOffset(viewID, r0, false)  - 1;
            int x1 = controller.computeColumnOffset(viewID, c1, false) + controller.getColumnWidth(c1) + valid;
            // The area reaches one pixel below the last row, so the bottom border line is
            // included.
            int y1 = controller.computeRowOffset(viewID, r1, false) + controller.getRowHeight(r1) + 1;
            int wid = x1 - x0;
            int hei = y1 - y0;

            boolean intersects;
            intersects = overlaps(ox, oy, ow, oh, x0, y0, wid, hei);
            // A list is repainted when it overlaps either area; with both rectangles empty,
            // nothing is repainted.
            intersects |= overlaps(cx, cy, cw, ch, x0, y0, wid, hei);
            if (intersects) {
                controller.requestRedraw(viewID, x0, y0, wid, hei, (byte) 0);
            }
        }
    }
}
