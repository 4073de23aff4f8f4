/*
 * Draws the small square plus/minus indicator beside one cell, identified by its column and row.
 * Painting goes through an inner painter: each draw first recomputes the box geometry from the
 * view or the sheet, then hands the result to SheetUtil.drawIndicatorIcon. The painter keeps its
 * last bounds, offsets and size in fields between calls. The value returned by a draw is the left
 * overhang, when the box would start left of zero.
 */
package emo.ss.model.render;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics2D;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;

public class CellIndicator {
    private int column;
    private boolean highlight;
    private boolean readOnly;
    IndicatorPainter painter;
    private int row;

    /**
     * Non-static inner class, so it reads the enclosing indicator's column, row and flags
     * directly.
     */
    class IndicatorPainter extends CellDrawer {
        Rectangle bounds;
        int offsetX;
        int offsetY;
        int size;

        public IndicatorPainter() {
        }

        /**
         * Synchronized because it rewrites the shared bounds and offset fields that drawIndicator
         * reads right after.
         */
        public synchronized void updateBounds(SheetView view, Worksheet sheet, int x, int y, float scale) {
            int indicatorY;
            int indicatorHeight;
            if (view != null) {
                Rectangle rect = view.getBoundsInRegion(y, CellIndicator.this.column, CellIndicator.this.row, false);
                BasicRange mergeRange = sheet.getMergeCell(CellIndicator.this.column, CellIndicator.this.row);
                if (mergeRange != null) {
                    // A merged cell uses the height of its whole row span, so the box is centred
                    // on the merged area.
                    rect.height = sheet.getViewRowHeigth(mergeRange.getStartRow(), mergeRange.getEndRow(), scale);
                }
                // The side is 12 pixels times scale, capped at half the cell height. For example,
                // scale 1.5 and height 30 give min(18, 15) = 15, with a top offset of (30 - 15) /
                // 2 = 7.
                indicatorHeight = Math.min((int) (12.0f * scale), rect.height / 2);
                indicatorY = (rect.height - indicatorHeight) / 2;
                // The Rectangle is created once and then reused in place on later calls.
                if (this.bounds == null) {
                    this.bounds = new Rectangle(rect.x + x, rect.y + indicatorY, indicatorHeight, indicatorHeight);
                } else {
                    this.bounds.setBounds(rect.x + x, rect.y + indicatorY, indicatorHeight, indicatorHeight);
                }
            } else {
                int rowHeight = sheet.getViewRowHeight(CellIndicator.this.column, scale);
                BasicRange mergeRange2 = sheet.getMergeCell(CellIndicator.this.column, CellIndicator.this.row);
                if (mergeRange2 != null) {
                    rowHeight = sheet.getViewRowHeigth(mergeRange2.getStartRow(), mergeRange2.getEndRow(), scale);
                }
                indicatorHeight = Math.min((int) (12.0f * scale), rowHeight / 2);
                indicatorY = (rowHeight - indicatorHeight) / 2;
            }
            // offsetX is stored as the right edge (x + size); drawIndicator then moves it left
            // before drawing.
            this.offsetX = x + indicatorHeight;
            this.offsetY = indicatorY;
            this.size = indicatorHeight;
        }

        public int drawIndicator(Graphics2D g, SheetView aView, Worksheet aSheet, int tpx, int tpy, float scale, boolean isFocusOwner) {
            updateBounds(aView, aSheet, tpx, tpy, scale);
            if (this.bounds == null || this.bounds.width <= 0) {
                return 0;
            }
            int minLeft = 0;
            // Moves left by the size divided by scale, plus 2 pixels. With x = 0, size 12 and
            // scale 1, offsetX becomes 12 - 14 = -2.
            this.offsetX -= (int) (((float) this.size) / scale + 2.0f);
            // The icon is painted only when the view owns focus and the cell is editable, but the
            // overhang below is computed either way.
            if (isFocusOwner && !CellIndicator.this.readOnly) {
                int drawX = this.offsetX;
                // A negative position is clamped to 2 so the icon stays visible.
                if (this.offsetX < 0) {
                    drawX = 2;
                }
                SheetUtil.drawIndicatorIcon(g, drawX, this.offsetY, this.size, CellIndicator.this.highlight);
            }
            if (this.offsetX < 0) {
                // Reports the overhang plus 2; in the example above, -(-2) + 2 = 4.
                minLeft = (-this.offsetX) + 2;
            }
            return minLeft;
        }
    }

    /**
     * Stores the cell position and flags; highlight later selects the plus shape instead of the
     * minus.
     */
    public CellIndicator(SheetView aView, int column, int row, boolean highlight, boolean readOnly) {
        this.column = column;
        this.row = row;
        this.highlight = highlight;
        this.readOnly = readOnly;
        this.painter = new IndicatorPainter();
    }

    /**
     * True only when both coordinates match exactly.
     */
    public boolean containsCell(int column, int row) {
        return column == this.column && row == this.row;
    }

    public int paintIndicator(Graphics2D g, SheetView aView, Worksheet aSheet, int tpx, int tpy, float scale, boolean isFocusOwner) {
        return this.painter.drawIndicator(g, aView, aSheet, tpx, tpy, scale, isFocusOwner);
    }
}
