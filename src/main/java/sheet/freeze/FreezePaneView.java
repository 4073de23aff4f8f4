/*
 * Freezes and unfreezes panes of a sheet view and paints the divider strip for one side, given as
 * 0 or 1. freezeRows creates pane 2, and pane 3 too when pane 1 exists. freezeColumns creates pane
 * 1, and pane 3 too when pane 2 exists. Each then moves the selection into the pane that now holds
 * it, stores the split pixel position, ORs bit 1 or bit 2 into the split/freeze type, and fires a
 * sheet-view event. clearPanes reverses this. onActiveCellChanged clears a freeze when bits 0-1
 * are set, shifts bits 2-3 down into them, or else freezes at the given cell.
 */
package sheet.freeze;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.model.state.SelectionState;
import sheet.layout.SheetLayout;

import java.util.Vector;

public class FreezePaneView implements AttributedObject {

    private SheetView controller;
    private Worksheet sheet;
    private emo.ss.model.state.SheetView viewModel;
    /**
     * 0 or 1. In paint, side 0 draws lines along the strip's top and bottom edges and side 1 along
     * its left and right edges. getType uses it to choose the axis.
     */
    private int side;
    /**
     * Set only through setBounds. paint and containsPoint both use it.
     */
    private Rectangle bounds;

    public FreezePaneView(SheetView controller, int side) {
        super();
        this.controller = controller;
        this.sheet = controller.getActiveSheet();
        this.viewModel = controller.getSheetViewModel();
        this.side = side;
        bounds = new Rectangle();

        // Bits 0-1 hold the freeze flags, 1 from freezeRows and 2 from freezeColumns. Any such
        // freeze is cleared without an event.
        int type = viewModel.getSplitFreezeType() & 0x03;
        if (type != 0) clearFreeze(false);
    }

    /**
     * Moves bits 2-3 down to bits 0-1; for example, 0x08 becomes 2.
     */
    private int toFreezeFlags(int type) {
        return type >> 2;
    }

    public static boolean exceedsOne(int value) {
        return value > 1;
    }

    public static boolean isEven(int value) {
        return value % 2 == 0;
    }

    /**
     * Java's % keeps the sign, so a negative odd value such as -3 gives -1 and this returns false.
     */
    public static boolean isOdd(int value) {
        return value % 2 == 1;
    }

    public static boolean atMostOne(int value) {
        return value <= 1;
    }

    /**
     * freezeRows uses this to pick the pane below the active one: 0 becomes 2 and 1 becomes 3.
     */
    public static int offsetByTwo(int value) {
        return value + 2;
    }

    /**
     * freezeColumns uses this to pick the pane right of the active one: 0 becomes 1 and 2 becomes
     * 3.
     */
    public static int offsetByOne(int value) {
        return value + 1;
    }

    /**
     * A negative row means "freeze at mid-view". The row under the middle of the active pane's
     * visible height is used; for example, origin 100 and extent 400 give y 300. y is then
     * recomputed as that row's offset.
     */
    private void freezeRows(int row, int y) {
        int activePane = viewModel.getActivePane();
        if (row < 0) {
            int height = viewModel.getExtentY();
            int y0 = viewModel.getOriginY();
            y = y0 + height / 2;
            row = controller.getRowAt(activePane, y, true);
            // Row 0 is moved to 1, so at least one row stays above the freeze.
            if (row == 0) row = 1;
            y = controller.computeRowOffset(activePane, row, true);
        }

        // Pane 2 starts at row. When a column freeze has already made pane 1, pane 3 is created
        // for the corner as well.
        int col = viewModel.getPaneColumnStart(0);
        configurePane(controller, viewModel, 2, row, viewModel.getPaneColumnCount(0), col, -1);
        if (viewModel.getPane(1) != null) {
            configurePane(controller, viewModel, 3, row, viewModel.getPaneColumnCount(1), viewModel.getPaneColumnStart(1), -1);
        }

        // When the active cell is at or below the freeze row, its selection moves to the pane
        // below, which becomes active. The old pane is then reset to its start cell.
        if (row <= viewModel.getActiveRow(activePane)) {
            copySelection(viewModel, activePane, offsetByTwo(activePane));
            selectCell(viewModel, activePane);
        }

        // OR keeps bit 2, so an earlier column freeze stays recorded.
        viewModel.setSplitY(y);
        viewModel.setSplitFreezeTypeValue(freezeRowsValue(viewModel.getSplitFreezeType()));
        sheet.getBook().fireEvents(sheet, controller.getActiveSheetViewID(), 1099511627776L);
    }

    private int freezeRowsValue(int splitFreezeType1) {
        return splitFreezeType1 | 1;
    }

    private void clearFreeze(boolean fireEvent) {
        clearPanes(viewModel);
        if (fireEvent) sheet.getBook().fireEvents(sheet, controller.getActiveSheetViewID(), 1099511627776L);
    }

    /** clearFreeze without the event (FreezeDivider's unfreeze shares it). */
    public static void clearPanes(emo.ss.model.state.SheetView viewModel) {
        // The selection is copied to pane 0 first, because panes 1-3 are removed next and pane 0
        // must stay active.
        int activePane = viewModel.getActivePane();
        if (activePane != 0) copySelection(viewModel, activePane, 0);
        viewModel.removePane(1);
        viewModel.removePane(2);
        viewModel.removePane(3);
        viewModel.setSplit(0, 0);
        viewModel.setSplitFreezeTypeValue(0);
    }

    /**
     * Asks the view model to create pane paneIndex and sets its start row and column. A negative
     * focusRow is replaced by the summed width of columns 0..col-1, and a negative focusCol by the
     * scaled height of rows 0..startRow-1. The pane's start cell is then selected.
     */
    public static void configurePane(SheetView controller, emo.ss.model.state.SheetView viewModel, int paneIndex, int startRow, int col, int focusRow, int focusCol) {
        viewModel.createPane(paneIndex);
        SelectionState pane = (SelectionState) viewModel.getPane(paneIndex);
        pane.setStartRow(startRow);
        pane.setStartColumn(col);
        pane.setFocusRow(focusRow < 0 ? controller.getColumnsWidthSum(0, col - 1): focusRow);
        pane.setFocusColumn(focusCol < 0 ? controller.getScaledRowHeight(0, startRow - 1): focusCol);
        selectCell(viewModel, paneIndex);
    }

    /**
     * Returns 2 when there is no split or freeze, or when the only freeze is on the other axis
     * (type 1 with side 1, type 2 with side 0). Returns 1 when the split position on this side's
     * axis lies past the end of the visible view. Returns 0 otherwise.
     */
    private int getType() {
        int type = viewModel.getSplitFreezeType();
        if (type == 0 || (type == 1 && side == 1)  || (type == 2 && side == 0)) return 2;
        if (((side == 0) && (viewModel.getSplitY() > (controller.getViewY() + controller.getViewHeight())))
                || ((side == 1) && (viewModel.getSplitX() > (controller.getViewX() + controller.getViewWidth())))) return 1;
        return 0;
    }

    /**
     * Mirrors freezeRows for columns. A negative col picks the column under the horizontal middle
     * of the view and never column 0.
     */
    private void freezeColumns(int col, int x) {
        int activePane = viewModel.getActivePane();
        if (col < 0) {
            int width = viewModel.getExtentX();
            int x0 = viewModel.getOriginX();
            x = x0 + width / 2;
            col = controller.getColumnAt(activePane, x, true);
            if (col == 0) col = 1;
            x = controller.computeColumnOffset(activePane, col, true);
        }

        int row = viewModel.getPaneColumnEnd(0);
        // Pane 1 starts at col, with pane 0's start row. Pane 3 is created too when a row freeze
        // has already made pane 2.
        configurePane(controller, viewModel, 1, viewModel.getPaneStartRow(0), col, -1, row);

        if (viewModel.getPane(2) != null) {
            configurePane(controller, viewModel, 3, viewModel.getPaneStartRow(2), col, -1, viewModel.getPaneColumnEnd(2));
        }


        // When the active cell is at or right of the freeze column, its selection moves to the
        // pane on the right.
        if (col <= viewModel.getActiveColumn(activePane)) {
            copySelection(viewModel, activePane, offsetByOne(activePane));
            selectCell(viewModel, activePane);
        }

        viewModel.setSplitX(x);
        // OR keeps bit 1, so an earlier row freeze stays recorded.
        viewModel.setSplitFreezeTypeValue(freezeColumnsValue(viewModel.getSplitFreezeType()));
        sheet.getBook().fireEvents(sheet, controller.getActiveSheetViewID(), 1099511627776L);
    }

    /**
     * Selects a single cell: the row is the pane's start row and the column is read from
     * getPaneColumnCount. That cell also becomes the active cell.
     */
    private static void selectCell(emo.ss.model.state.SheetView viewModel, int paneIdx) {
        int row = viewModel.getPaneStartRow(paneIdx);
        int col = viewModel.getPaneColumnCount(paneIdx);
        Vector<BasicRange> selectVector = new Vector<>();
        selectVector.add(new BasicRange(row, col, row, col));
        viewModel.setSelectVector(paneIdx, selectVector);
        viewModel.setActiveCell(paneIdx, row, col);
    }

    private int freezeColumnsValue(int splitFreezeType) {
        return splitFreezeType | 2;
    }

    /**
     * Vector.clone is shallow, so dst gets its own Vector holding the same BasicRange objects. The
     * active cell is copied, and dst becomes the active pane.
     */
    public static void copySelection(emo.ss.model.state.SheetView viewModel, int src, int dst) {
        Vector vect = (Vector) viewModel.getSelectVector(src).clone();
        viewModel.setSelectVector(dst, vect);
        viewModel.setActiveCell(dst, viewModel.getActiveRow(src), viewModel.getActiveColumn(src));
        viewModel.setActivePane(dst);
    }

    /**
     * Returns the column at the right edge of pane 0's visible extent.
     */
    private int lastVisibleColumn() {
        int width = viewModel.getExtentX();
        int x0 = viewModel.getOriginX();
        return controller.getColumnAt(0, x0 + width, true);
    }

    private int lastVisibleRow() {
        int height = viewModel.getExtentY();
        int y0 = viewModel.getOriginY();
        return controller.getRowAt(0, y0 + height, true);
    }

    /**
     * Starts at pane 0's start column and skips hidden columns, stopping at 16383 even when that
     * column is hidden.
     */
    private int firstVisibleColumn() {
        for (int startColumn = ((SelectionState) viewModel.getPane(0)).getStartColumn(); ; ++startColumn)
            if (!sheet.isColumnHide(startColumn) || startColumn >= 16383)
                return startColumn;
    }

    /**
     * Same as firstVisibleColumn for rows, capped at 65535.
     */
    private int firstVisibleRow() {
        int startRow = ((SelectionState ) viewModel.getPane(0)).getStartRow();
        while (sheet.isRowHide(startRow) && (startRow < 65535)) {
            startRow++;
        }
        return startRow;
    }

    /**
     * Fills the strip with Theme.lightColor, then draws a line pair: first in back (Color.WHITE),
     * then in white (Color.BLACK). The active sheet is re-read from the controller on every paint.
     */
    public void paint(Graphics g) {
        Color back = Color.WHITE;
        Color white = Color.BLACK;

        int x = bounds.x;
        g.setColor(Theme.lightColor);
        g.fillRect(x, bounds.y, bounds.width, bounds.height);
        sheet = controller.getActiveSheet();
        int type0 = viewModel.getSplitFreezeType();
        int type = getType();
        // The else branch runs only when getType is 0 and both freeze bits are set (type0 == 3).
        // There the lines are broken at the split, leaving a gap of SheetLayout.tabBarMargin
        // pixels. For example, split 200 and margin 8 give lines up to 200 and then from 208.
        if ((type != 0) || (type0 != 3)) {
            if (side == 0) {
                g.setColor(back);
                g.drawLine(x + 1, bounds.y + 1, x + bounds.width, bounds.y + 1);

                g.setColor(white);
                g.drawLine(x + 1, bounds.y + bounds.height - 1, x + bounds.width, bounds.y + bounds.height - 1);
            } else if (side == 1) {
                g.setColor(back);
                g.drawLine(x + 1, bounds.y + 1, x + 1, bounds.y + bounds.height);

                g.setColor(white);
                g.drawLine(x + bounds.width - 1, bounds.y + 1, x + bounds.width - 1, bounds.y + bounds.height);
            }
            // Only type 2 adds a second pair of lines along the perpendicular edges.
            switch (type) {
                case 0 :
                    break;
                case 1 :
                    break;
                case 2:
                    if (side == 0) {
                        g.setColor(back);
                        g.drawLine(x + 1, bounds.y + 1, x + 1, bounds.y + bounds.height);

                        g.setColor(white);
                        g.drawLine(x + bounds.width - 1, bounds.y + 1, x + bounds.width - 1, bounds.y + bounds.height);
                    } else if (side == 1) {
                        g.setColor(back);
                        g.drawLine(x + 1, bounds.y + 1, x + bounds.width, bounds.y + 1);

                        g.setColor(white);
                        g.drawLine(x + 1, bounds.y + bounds.height - 1, x + bounds.width, bounds.y + bounds.height - 1);
                    }
                    break;
            }
        } else {
            if (side == 0) {
                int y = viewModel.getSplitX();
                g.setColor(back);
                g.drawLine(x, bounds.y + 1, y, bounds.y + 1);
                int w = SheetLayout.tabBarMargin;
                g.drawLine(y + w, bounds.y + 1, x + bounds.width, bounds.y + 1);

                g.setColor(white);
                g.drawLine(x, bounds.y + bounds.height - 1, y, bounds.y + bounds.height - 1);
                g.drawLine(y + w, bounds.y + bounds.height - 1, x + bounds.width, bounds.y + bounds.height - 1);
            } else if (side == 1) {
                int y = viewModel.getSplitY();
                g.setColor(back);
                g.drawLine(x + 1, bounds.y, x + 1, y);
                int h = SheetLayout.tabBarMargin;
                g.drawLine(x + 1, y + h, x + 1, bounds.y + bounds.height);

                g.setColor(white);
                g.drawLine(x + bounds.width - 1, bounds.y, x + bounds.width - 1, y);
                g.drawLine(x + bounds.width - 1, y + h, x + bounds.width - 1, bounds.y + bounds.height);
            }
        }
    }

    /**
     * Re-reads the view model from the controller and clears any freeze on it without firing an
     * event.
     */
    public void setSheet(Worksheet sheet) {
        this.sheet = sheet;
        viewModel = controller.getSheetViewModel();
        int type = viewModel.getSplitFreezeType() & 0x03;
        if (type != 0) clearFreeze(false);
    }

    @Override
    public void dispose() {
        controller = null;
        sheet = null;
        viewModel = null;
        bounds = null;
    }

    /** Removes any freeze or split: all panes but the first go, and an event reports it. */
    public void unfreeze() {
        clearFreeze(true);
        controller.invalidate();
    }

    /** Freezes the rows above row and the columns left of column (row or column 0: none that way). */
    public void freeze(int row, int column) {
        if (row > 0) {
            freezeRows(row, controller.computeRowOffset(0, row, true));
        }
        if (column > 0) {
            freezeColumns(column, controller.computeColumnOffset(0, column, true));
        }
        controller.invalidate();
    }

    public void refresh() {
        controller.invalidate();
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    /**
     * Reads this view's active cell from the sheet and passes it to onActiveCellChanged.
     */
    public void updateFromActiveCell() {
        int id = controller.getActiveSheetViewID();
        int row = sheet.getActiveRow(id);
        int col = sheet.getActiveColumn(id);
        onActiveCellChanged(row, col);
    }

    /**
     * Acts as a toggle. When bits 0-1 are set, the freeze is cleared and an event fires.
     * Otherwise, when bits 2-3 are set, they are shifted into bits 0-1, and the stored split Y and
     * X are passed as the row and column arguments of computeRowOffset and computeColumnOffset.
     * Otherwise a new freeze is made.
     */
    public void onActiveCellChanged(int row, int col) {
        int type = viewModel.getSplitFreezeType();
        if ((type & 0x03) != 0) {
            clearFreeze(true);
            controller.invalidate();
            return;
        } else if ((type & 0x0c) != 0) {
            type = toFreezeFlags(type);
            int y = viewModel.getSplitY();
            int x = viewModel.getSplitX();
            viewModel.setSplitFreezeTypeValue(type);
            if ((type & 1) != 0) viewModel.setSplitY(controller.computeRowOffset(0, y, true));
            if ((type & 2) != 0) viewModel.setSplitX(controller.computeColumnOffset(0, x, true));
            sheet.getBook().fireEvents(sheet, controller.getActiveSheetViewID(), 1099511627776L);
        } else {
            int startRow = firstVisibleRow();
            int startColumn = firstVisibleColumn();
            int endRow = lastVisibleRow();
            int endColumn = lastVisibleColumn();
            // When the mediator's view reports a selection, when the cell is the first visible
            // cell, or when the cell lies outside the visible block, both axes freeze at mid-view.
            if ((controller.getMediator().getView().isSelected() || (row == startRow && col == startColumn))
            || (row < startRow || col < startColumn || row > endRow || col > endColumn)) {
                freezeRows(-1, -1);
                freezeColumns(-1, -1);
            } else {
                // A cell on the first visible row has no rows above it, so only columns freeze. A
                // cell in the first visible column freezes only rows.
                if (row != startRow) {
                    if (col == startColumn) {
                        freezeRows(row, controller.computeRowOffset(0, row, true));
                    } else {
                        freezeRows(row, controller.computeRowOffset(0, row, true));
                        freezeColumns(col, controller.computeColumnOffset(0, col, true));
                    }
                } else {
                    freezeColumns(col, controller.computeColumnOffset(0, col, true));
                }
            }

        }
        controller.invalidate();
    }

    /**
     * Both edges count as inside. For example, with x 10 and width 5, points from x 10 to 15 hit.
     */
    public boolean containsPoint(int x, int y) {
        int w = bounds.width;
        int h = bounds.height;
        return (x >= bounds.x) && (y >= bounds.y) && (x <= w + bounds.x) && (y <= h + bounds.y);
    }
}
