package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Freeze panes in the sheet frame (Budget.xlsx): the freeze choices' "top row" (action 364) freezes
 * the first row, reported by the frame's freeze state (action 363 value 1) with the scrolling pane
 * starting at row 2 under row 1's bottom edge, where the view draws row 2 (B2's value in B2's place
 * under the headers), and "first column" (365) the first column (value 2); the unfreeze (action
 * 363, false) takes each away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFreezeTest {

    @Test
    public void topRowAndFirstColumnFreezeAndUnfreeze() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.getActiveSheet().getBook().setValueAt("101", 1, 1, 0, null, true);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
        MainApp.getInstance().actionEvent(364, Boolean.TRUE);
        assertEquals(1, MainApp.getInstance().getActionValue(363));
        assertEquals(1, view.getRegionStartRow(2)); // the scrolling rows begin under the frozen one
        // the frozen part ends under row 1
        assertEquals(view.getSheetViewModel().getOriginY() + view.getRowHeight(0), view.getSplitY());
        int x = view.getSheetViewModel().getOriginX() + view.getColumnWidth(0);
        // inside B2's grid lines
        Rect b2 = new Rect(x + 2, view.getSplitY() + 2, x + view.getColumnWidth(1) - 2, view.getSplitY() + view.getRowHeight(1) - 2);
        // the display draws the view; the cells are rendered on the view's worker, then drawn again
        FrameRun.settle(2000, () -> FrameRun.dark(view, b2)[0] > 0);
        assertTrue("B2 under the frozen row shows no text", FrameRun.dark(view, b2)[0] > 0);
        MainApp.getInstance().actionEvent(363, Boolean.FALSE);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
        MainApp.getInstance().actionEvent(365, Boolean.TRUE);
        assertEquals(2, MainApp.getInstance().getActionValue(363));
        assertEquals(1, view.getRegionStartColumn(1));
        assertEquals(view.getSheetViewModel().getOriginX() + view.getColumnWidth(0), view.getSplitX());
        MainApp.getInstance().actionEvent(363, Boolean.FALSE);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
    }
}
