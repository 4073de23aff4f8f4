package app.sheet.view.divider;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;

import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import sheet.freeze.FreezePaneView;

/**
 * Freeze panes of a sheet view: rows above a row and columns left of a column stay in place while
 * the rest scrolls. The view model's split/freeze type marks frozen rows with 4 and frozen columns
 * with 8, and the split row and column are cell indexes, as .xlsx frozen panes are read; the
 * split dividers (bits 1 and 2) are FreezePaneView's. Pane 0 is the frozen corner, pane 1 the
 * columns right of the split, pane 2 the rows below it, pane 3 the rest.
 */
public class FreezeDivider {

    private SheetView controller;

    public FreezeDivider(SheetView controller) {
        this.controller = controller;
    }

    /**
     * Freezes the rows from pane 0's first row up to row and the columns from its first column up
     * to column; a row or column that is pane 0's first freezes nothing that way.
     */
    public void freeze(int row, int column) {
        emo.ss.model.state.SheetView viewModel = controller.getSheetViewModel();
        int startRow = viewModel.getPaneStartRow(0);
        int startColumn = viewModel.getPaneColumnCount(0);
        boolean rows = row > startRow;
        boolean columns = column > startColumn;
        if (!rows && !columns) {
            return;
        }
        // the type is set first: the split positions of a freeze are kept as indexes
        viewModel.setSplitFreezeTypeValue((rows ? 4 : 0) | (columns ? 8 : 0));
        viewModel.setSplitX(columns ? column : 0);
        viewModel.setSplitY(rows ? row : 0);
        if (columns) {
            FreezePaneView.configurePane(controller, viewModel, 1, startRow, column, -1, -1);
        }
        if (rows) {
            FreezePaneView.configurePane(controller, viewModel, 2, row, startColumn, -1, -1);
        }
        if (rows && columns) {
            FreezePaneView.configurePane(controller, viewModel, 3, row, column, -1, -1);
        }
        // the selection goes to the pane that holds the active cell
        int activeRow = viewModel.getActiveRow(0);
        int activeColumn = viewModel.getActiveColumn(0);
        int pane = (rows && activeRow >= row ? 2 : 0) + (columns && activeColumn >= column ? 1 : 0);
        if (pane != 0) {
            FreezePaneView.copySelection(viewModel, 0, pane);
        }
        fireChanged();
    }

    /** Removes the freeze: the selection goes back to pane 0 and panes 1 to 3 go. A split stays. */
    public void unfreeze() {
        emo.ss.model.state.SheetView viewModel = controller.getSheetViewModel();
        if ((viewModel.getSplitFreezeType() & 0xc) == 0) {
            return;
        }
        FreezePaneView.clearPanes(viewModel);
        fireChanged();
    }

    public void refresh() {
        controller.invalidate();
    }

    /** The lines under the frozen rows and right of the frozen columns. */
    public void paint(Graphics g) {
        int type = controller.getSheetViewModel().getSplitFreezeType();
        g.setColor(Color.BLACK);
        if ((type & 4) != 0) {
            int y = controller.getSplitY();
            g.drawLine(0, y, controller.getWidth(), y);
        }
        if ((type & 8) != 0) {
            int x = controller.getSplitX();
            g.drawLine(x, 0, x, controller.getHeight());
        }
    }

    private void fireChanged() {
        Worksheet sheet = controller.getActiveSheet();
        sheet.getBook().fireEvents(sheet, controller.getActiveSheetViewID(), 1099511627776L);
        controller.invalidate();
    }
}
