/*
 * Hosts an embedded spreadsheet table inside a bordered frame and turns touches on that frame into
 * a move of the whole frame or a resize that adds or removes whole rows and columns. onTouchEvent
 * asks hitTest which zone the touch falls in and stores it in dragHandle. It then routes
 * ACTION_DOWN, ACTION_MOVE and ACTION_UP to startDrag, dragResize and endDrag, which share the row
 * and column counters, the tracked frame size and the down and last points. The table editor is
 * laid out inset by borderSize on the top, left and right and by twice that at the bottom, leaving
 * room for the drag icon. hitTest reports hits only after dispatchDraw has captured the frame
 * bounds once, and endDrag writes the final offset or size back to the table and its shape object.
 */
package emo.ss.ctrl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.RenderingHints;
import com.syrotro.office.base.R;

import emo.commonkit.font.GraphicsContext;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;

public class EmbedTableFrame extends FrameLayout {
    /**
     * Snapshot of the frame's position and size, taken on each draw; while it is null, hitTest
     * reports no hit.
     */
    private Rectangle frameBounds;

    private EmbedTable embedTable;
    /**
     * Zone picked by hitTest: 1, 3, 5 and 7 are corners, 2, 4, 6 and 8 edge middles, 9 moves the
     * frame and 0 is the interior. Rows change only for 5, 6 and 7, and columns only for 3, 4 and
     * 5.
     */
    private int dragHandle;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; while it is set, hitTest accepts every point,
     * so the gesture keeps the handle picked on the down event.
     */
    private boolean active;
    /**
     * Working rectangle for the current drag: the moving frame bounds for handle 9, and for
     * handles 3 to 7 a non-null value that endDrag requires before it applies the new counts.
     */
    private Rectangle dragBounds;
    /**
     * Frame bounds at ACTION_DOWN for a move; endDrag measures how far the frame travelled from
     * them.
     */
    private Rectangle downBounds;
    private boolean moving;
    private Point lastPoint;
    /**
     * startRow and startColumn hold the table's last row and column index at ACTION_DOWN. endRow
     * and endColumn move as the pointer crosses rows and columns, and their difference is the
     * count change applied on release.
     */
    private int startRow;
    private Point downPoint;
    private int endRow;
    private int startColumn;
    private Point currentPoint;
    private int endColumn;
    private Worksheet sheet;
    private int sheetIndex;
    private View parentView;
    /**
     * Frame size tracked during a resize, in view pixels; it starts as the editor size plus the
     * border insets and changes by whole column widths and row heights.
     */
    private int trackWidth;
    private int trackHeight;

    private Drawable dragDrawable;
    private boolean tracking = false;

    /**
     * Width of the band around the editor, shared by the hit zones, the rounded border inset and
     * the editor insets.
     */
    protected static int borderSize = 50;

    /**
     * The worksheet is resolved once from the editor's model at sheetIndex; the resize loops read
     * hidden flags and sizes from it.
     */
    public EmbedTableFrame(View parent, EmbedTable embedTable, int sheetIndex) {
        super(parent.getContext());
        MainApp.getInstance().getResources().getDrawable(R.drawable.yozo_ui_pg_chartdata_rect_pin);
        dragDrawable = MainApp.getInstance().getResources().getDrawable(R.drawable.yozo_ui_pg_chartdata_rect_drag);
        this.parentView = parent;
        this.embedTable = embedTable;
        sheet = ((SheetView) embedTable.getEditor()).getModel().getSheet(sheetIndex);
        this.sheetIndex = sheetIndex;
    }

    /**
     * Fills and outlines a rounded rectangle inset by half the border on each side. For example,
     * with borderSize 50 and a 400 x 300 frame it starts at (25, 25) and is 350 by 250. Colour and
     * rendering hints are restored afterwards, so later drawing is unaffected.
     */
    private void drawRoundBorder(Graphics g, int w, int h) {
        Graphics2D g2 = (Graphics2D) g;
        RenderingHints oldHint = g2.getRenderingHints();
        g2.setRenderingHint(RenderingHints.b, RenderingHints.c);
        Color c = g2.getColor();
        g2.setColor(Color.white);
        g2.fillRoundRect(borderSize / 2, borderSize / 2, w - borderSize, h - borderSize, 10, 10);
        g2.setColor(Color.gray);
        g2.drawRoundRect(borderSize / 2, borderSize / 2, w - borderSize, h - borderSize, 10, 10);
        g2.setColor(c);
        g2.setRenderingHints(oldHint);
    }

    /**
     * Centres the drag icon horizontally, with its vertical centre three quarters of borderSize
     * below the editor's bottom edge (height - 2 * borderSize). For example, height 400 and
     * borderSize 50 put the centre at 300 + 37 = 337. hitTest repeats this arithmetic, so both
     * must change together.
     */
    private void drawDragHandle(Graphics g) {
        GraphicsContext gc = (GraphicsContext) g;
        // Turns on anti-aliasing and bitmap filtering for what is drawn on this canvas from here
        // on.
        gc.getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int topLeft_x = getWidth() / 2 - dragDrawable.getIntrinsicWidth() / 2;
        int topLeft_y = (getHeight() - borderSize * 2) + borderSize * 3 / 4 - dragDrawable.getIntrinsicHeight() / 2;
        dragDrawable.setBounds(topLeft_x, topLeft_y,
                topLeft_x + dragDrawable.getIntrinsicWidth(),
                topLeft_y + dragDrawable.getIntrinsicHeight());
        dragDrawable.draw(gc.getCanvas());
    }

    /**
     * Handles ACTION_MOVE. Handle 9 moves the frame by the pointer's offset from the down point.
     * Handles 3 to 7 compare the previous pointer position with the tracked frame size, add or
     * drop whole rows or columns, and lay the frame out again only if something changed.
     */
    private void dragResize(MotionEvent e) {
        if (dragHandle == 0)
            return;

        currentPoint = new Point((int) e.getX(), (int) e.getY());
        boolean increase_y = currentPoint.y - lastPoint.y > 0;
        boolean increase_x = currentPoint.x - lastPoint.x > 0;
        boolean change = false;
        if (dragHandle == 9) {
            if (dragBounds != null) {

                Rectangle oldBounds = (Rectangle) dragBounds.clone();
                dragBounds.x += currentPoint.x - lastPoint.x;
                dragBounds.y += currentPoint.y - lastPoint.y;
                // The pointer offset from the down point, in this view's local coordinates, is
                // added to the frame's current position.
                int transX = (int) (e.getX() - downPoint.x);
                int transY = (int) (e.getY() - downPoint.y);
                layout((int) (getX() + transX), (int) (getY() + transY), (int) (getX() + transX) + getWidth(), (int) (getY() + transY) + getHeight());
                // Keeps the editor at the standard inset inside the moved frame and asks it to lay
                // out and redraw.
                embedTable.getEditor().layout(borderSize, borderSize, getWidth() - borderSize, getHeight() - borderSize * 2);

                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();

                moving = true;
            }
        } else {
            if (dragHandle == 5 || dragHandle == 6 || dragHandle == 7) {
                // Growth begins only when the previous pointer position lies below the tracked
                // bottom edge; that overshoot is then used up one row at a time.
                if (increase_y && lastPoint.y > trackHeight) {
                    int delta = lastPoint.y - trackHeight;
                    int oldRow = endRow;
                    // A row is added only when the remaining overshoot covers at least half its
                    // height (delta * 2 >= rowHeight). An overshoot of 30 against a 50-pixel row
                    // adds it and leaves delta at -20, ending the loop; 20 against 50 stops
                    // without adding it. Hidden rows are stepped over without using delta, and
                    // 65535 is the highest row index reached.
                    while (delta > 0 && endRow < 65535) {
                        endRow++;
                        if (sheet.isRowHide(endRow)) {
                            continue;
                        }
                        int rowHeight = sheet.getViewRowHeight(endRow, sheetIndex);
                        // Heights below 1 count as 1, so every visible row uses up some delta and
                        // the loop always ends.
                        if (rowHeight < 1) {
                            rowHeight = 1;
                        }
                        if (delta * 2 < rowHeight) {
                            endRow--;
                            break;
                        }
                        delta -= rowHeight;
                        trackHeight += rowHeight;
                        change = true;
                    }
                    // 到达最后一行时跳过末尾的隐藏行
                    if (endRow == 65535) {
                        while (oldRow < endRow && sheet.isRowHide(endRow)) {
                            endRow--;
                        }
                    }
                } else if (!increase_y && lastPoint.y < trackHeight) {
                    // Rows are removed from the end by the same half-row rule. Hidden rows are
                    // dropped without changing trackHeight, and the table's first row is the floor.
                    int delta = trackHeight - lastPoint.y;
                    while (delta > 0 && endRow > sheet.getViewStartRow(sheetIndex, 0)) {
                        if (sheet.isRowHide(endRow)) {
                            endRow--;
                            continue;
                        }
                        int rowHeight = sheet.getViewRowHeight(endRow, sheetIndex);
                        if (rowHeight < 1) {
                            rowHeight = 1;
                        }
                        if (delta * 2 < rowHeight) {
                            break;
                        }
                        delta -= rowHeight;
                        trackHeight -= rowHeight;
                        endRow--;
                        change = true;
                    }
                }
            }
            if (dragHandle == 4 || dragHandle == 5 || dragHandle == 3) {
                // Columns follow the same half-width rule against the right edge, capped at index
                // 16383.
                if (increase_x && lastPoint.x > trackWidth) {
                    int delta = lastPoint.x - trackWidth;
                    int oldCol = endColumn;
                    while (delta > 0 && endColumn < 16383) {
                        endColumn++;
                        if (sheet.isColumnHide(endColumn)) {
                            continue;
                        }
                        int colWidth = sheet.getViewColumnWidth(endColumn, sheetIndex);
                        if (colWidth < 1) {
                            colWidth = 1;
                        }
                        if (delta * 2 < colWidth) {
                            endColumn--;
                            break;
                        }
                        delta -= colWidth;
                        trackWidth += colWidth;
                        change = true;
                    }
                    // 到达最后一列时跳过末尾的隐藏列
                    if (endColumn == 16383) {
                        while (oldCol < endColumn && sheet.isColumnHide(endColumn)) {
                            endColumn--;
                        }
                    }
                } else if (!increase_x && lastPoint.x < trackWidth) {
                    // Shrinking mirrors the row case: hidden columns are dropped without changing
                    // trackWidth, and the view's start column is the floor.
                    int delta = trackWidth - lastPoint.x;
                    while (delta > 0 && endColumn > sheet.getViewStartColumn(sheetIndex, 0)) {
                        if (sheet.isColumnHide(endColumn)) {
                            endColumn--;
                            continue;
                        }
                        int colWidth = sheet.getViewColumnWidth(endColumn, sheetIndex);
                        if (colWidth < 1) {
                            colWidth = 1;
                        }
                        if (delta * 2 < colWidth) {
                            break;
                        }
                        delta -= colWidth;
                        trackWidth -= colWidth;
                        endColumn--;
                        change = true;
                    }
                }
            }
            // Any row or column change resizes the frame to the tracked size, keeps its top-left
            // corner fixed and insets the editor inside it again.
            if (change) {
                if (dragBounds != null) {
                    Rectangle oldBounds = (Rectangle) dragBounds.clone();
                    dragBounds.width = trackWidth;
                    dragBounds.height = trackHeight;
                }
                layout((int) getX(), (int) getY(), (int) getX() + trackWidth, (int) getY() + trackHeight);
                embedTable.getEditor().layout(borderSize, borderSize, trackWidth - borderSize, trackHeight - borderSize * 2);
                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();
            }
        }

        // lastPoint is updated only after the comparisons above, so each step measures against the
        // previous event's position.
        lastPoint.x = currentPoint.x;
        lastPoint.y = currentPoint.y;
    }

    /**
     * Frame rectangle in parent coordinates, built from the view's position (which includes any
     * translation) and its current size.
     */
    private Rectangle getBounds() {
        return new Rectangle((int) getX(), (int) getY(), getWidth(), getHeight());
    }

    /**
     * Handles ACTION_DOWN: it commits any pending cell edit, discarding it if the commit fails,
     * records the down point and prepares state for the picked handle. Handles 1, 2 and 8 only
     * mark the frame active, and dragResize changes nothing for them.
     */
    private void startDrag(MotionEvent e) {
        if (!((SheetView) embedTable.getEditor()).stopEditing()) {
            ((SheetView) embedTable.getEditor()).discardEdits();
        }
        downPoint = new Point((int) e.getX(), (int) e.getY());
        lastPoint = new Point(downPoint);
        if (dragHandle == 0) {
            active = true;
            return;
        }

        if (dragHandle == 9) {
            dragBounds = this.getBounds();
            downBounds = this.getBounds();
            moving = true;
            active = true;
        } else {
            if (dragHandle >= 3 && dragHandle <= 7) {
                // The table's last row index is its view start row plus its row count minus one;
                // for example, a 3-row table starting at row 0 gives 2. Starting both ends there
                // lets endDrag add endRow - startRow to the count.
                startRow = endRow = sheet.getViewStartRow(sheetIndex, 0) + embedTable.getRowCount() - 1;
                startColumn = endColumn = sheet.getViewStartColumn(sheetIndex, 0) + embedTable.getColumnCount() - 1;
                // Rebuilds the frame size from the editor size: the left and right insets add 2 *
                // borderSize to the width, and the top inset plus the double bottom inset add 3 *
                // borderSize to the height.
                trackWidth = embedTable.getEditor().getWidth() + borderSize * 2;
                trackHeight = embedTable.getEditor().getHeight() + borderSize * 3;
                active = true;
                // A non-null dragBounds is what lets endDrag apply the new row and column counts.
                dragBounds = new Rectangle(0, 0, 0, 0);
            }
            active = true;
        }
    }

    /**
     * Handles ACTION_UP. A move lays the frame out once more and shifts the shape object in model
     * units. A resize applies the row and column deltas to the table and sizes the shape to the
     * table. active and moving are cleared in every case.
     */
    private void endDrag(MotionEvent e) {
        int transX = (int) (e.getX() - downPoint.x);
        int transY = (int) (e.getY() - downPoint.y);
        SolidObject obj = (SolidObject) embedTable.getSolidObject();
        if (dragHandle == 9) {
            if (moving) {
                layout((int) (getX() + transX), (int) (getY() + transY), (int) (getX() + transX) + getWidth(), (int) (getY() + transY) + getHeight());
                embedTable.getEditor().layout(borderSize, borderSize, getWidth() - borderSize, getHeight() - borderSize * 2);

                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();

                if (obj != null) {
                    // The model position moves by the frame's pixel offset since the drag began,
                    // divided by the zoom percent.
                    obj.setXY(obj.getX() + (getX() - downBounds.x) / sheet.getZoomPercent(sheetIndex),
                            obj.getY() + (getY() - downBounds.y) / sheet.getZoomPercent(sheetIndex));
                    // Repaints the parent over the shape's new position, rounding width and height
                    // to the nearest pixel.
                    parentView.invalidate((int) obj.getX(), (int) obj.getY(),
                            (int) (0.5 + obj.getWidth()), (int) (0.5 + obj.getHeight()));
                }
                moving = false;
                if (dragBounds != null) {
                    Rectangle oldBounds = (Rectangle) dragBounds.clone();
                    dragBounds = null;
                }
                currentPoint = null;
            }

        } else if (dragHandle != 0) {
            if (dragBounds != null) {
                // For example, a 3-column table starting at column 0 has startColumn 2; dragging
                // two columns wider leaves endColumn at 4, so the count becomes 3 + 4 - 2 = 5.
                if (endColumn >= 0)
                    embedTable.setColumnCount(embedTable.getColumnCount() + endColumn - startColumn);
                if (endRow >= 0)
                    embedTable.setRowCount(embedTable.getRowCount() + endRow - startRow);
                startColumn = endColumn = startRow = endRow = 0;
                layout((int) getX(), (int) getY(), (int) getX() + trackWidth, (int) getY() + trackHeight);
                embedTable.getEditor().layout(borderSize, borderSize, trackWidth - borderSize, trackHeight - borderSize * 2);

                embedTable.getEditor().requestLayout();
                embedTable.getEditor().postInvalidate();
                
                if(obj!=null && obj.getShapeByPointer()!=null){
                    Rectangle2D.Float bounds = obj.getShowBounds();
                    // The shape keeps its shown x and y and takes its width and height from the
                    // table; setBounds runs with the change-content flag cleared, and the flag is
                    // set back to true straight after.
                    obj.setChangeContent(false);
			        obj.setBounds(bounds.x,bounds.y,embedTable.getWPWidth(),embedTable.getWPHeight());
			        obj.setChangeContent(true);
                }
                if (parentView != null) {
                    parentView.invalidate();
                }
                if (dragBounds != null) {
                    Rectangle oldBounds = (Rectangle) dragBounds.clone();
                    dragBounds = null;
                }
                active = false;
                currentPoint = null;
            }
        }
        moving = false;
        active = false;
    }

    /**
     * Sorts a point in this view's coordinates into dragHandle and returns whether the frame takes
     * the touch. Tests run in order and the first match wins: eight borderSize squares for corners
     * and edge middles (middle squares start at the halfway line rather than centring on it), then
     * move strips on and just outside the left and top edges, then resizing strips on the right
     * and bottom, then a widened band around the drag icon.
     */
    public boolean hitTest(int x, int y) {
        if (active)
            return true;

        if (frameBounds == null)
            return false;

        if (x >= 0 && y >= 0 && x <= borderSize && y <= borderSize) {
            dragHandle = 1;
            return true;
        } else if (x >= getWidth() / 2 && y >= 0 && x <= (getWidth() / 2 + borderSize) && y <= borderSize) {
            dragHandle = 2;
            return true;
        } else if (x >= getWidth() - borderSize && y >= 0 && x <= getWidth() && y <= borderSize) {
            dragHandle = 3;
            return true;
        } else if (x >= 0 && y >= getHeight() / 2 && x <= borderSize && y <= getHeight() / 2 + borderSize) {
            dragHandle = 8;
            return true;
        } else if (x >= 0 && y >= getHeight() - borderSize && x <= borderSize && y <= getHeight()) {
            dragHandle = 7;
            return true;
        } else if (x >= getWidth() / 2 && y >= getHeight() - borderSize && x <= (getWidth() / 2 + borderSize) && y <= getHeight()) {
            dragHandle = 6;
            return true;
        } else if (x >= getWidth() - borderSize && y >= getHeight() - borderSize && x <= getWidth() && y <= getHeight()) {
            dragHandle = 5;
            return true;
        } else if (x >= getWidth() - borderSize && y >= getHeight() / 2 && x <= getWidth() && y <= getHeight() / 2 + borderSize) {
            dragHandle = 4;
            return true;
        } else if (x >= -borderSize && x < 0 && y > borderSize && y < getHeight() - borderSize) {
            dragHandle = 9;
            return true;
        } else if (y >= -borderSize && y < 0 && x > borderSize && x < getWidth() - borderSize) {
            dragHandle = 9;
            return true;
        } else if (x >= 0 && x < borderSize && y > borderSize && y < getHeight() - borderSize) {
            dragHandle = 9;
            return true;
        } else if (y >= 0 && y < borderSize && x > borderSize && x < getWidth() - borderSize) {
            dragHandle = 9;
            return true;
        } else if (x >= getWidth() - borderSize && x < getWidth() && y > borderSize && y < getHeight() - borderSize) {
            dragHandle = 4;
            return true;
        } else if (y >= getHeight() - borderSize && y < getHeight() && x > borderSize && x < getWidth() - borderSize) {
            dragHandle = 6;
            return true;
        } else {
            // Same placement arithmetic as drawDragHandle; the accepted band reaches 2 *
            // borderSize past the icon on each side but only spans the icon's own height.
            int topLeft_x = getWidth() / 2 - dragDrawable.getIntrinsicWidth() / 2;
            int topLeft_y = (getHeight() - borderSize * 2) + borderSize * 3 / 4 - dragDrawable.getIntrinsicHeight() / 2;
            if (y >= topLeft_y && y < topLeft_y + dragDrawable.getIntrinsicHeight() && x > (topLeft_x - borderSize * 2) && x < (topLeft_x + dragDrawable.getIntrinsicWidth() + borderSize * 2)) {
                dragHandle = 9;
                return true;
            } else {
                dragHandle = 0;
            }

            // Interior touches are still claimed, with dragHandle 0, which startDrag treats as a
            // plain activation.
            if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight())
                return true;
            else
                return false;
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bounds are captured first, so hitTest starts working after the first draw; the border is
        // painted under the children and the drag icon over them.
        GraphicsContext gc = GraphicsContext.createGraphics(getContext(), canvas);
        captureBounds(gc);
        drawRoundBorder(gc, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        drawDragHandle(gc);
    }

    public void captureBounds(Graphics g) {
        frameBounds = getBounds();
    }

    public EmbedTable getEmbedTable() {
        return embedTable;
    }

    public void notifyRowColumnChanged() {
        // rowColumnChanged is queued on the editor's message queue and runs later on the UI
        // thread, not inside the caller.
        embedTable.getEditor().post(new Runnable() {
            @Override
            public void run() {
                embedTable.rowColumnChanged();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hitTest runs on every event; while a drag is active it returns true without touching
        // dragHandle, so the handle from ACTION_DOWN is kept. Other actions, and touches that miss
        // the frame, go to FrameLayout.
        if (hitTest((int) event.getX(), (int) event.getY())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDrag(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    endDrag(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    dragResize(event);
                    return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
