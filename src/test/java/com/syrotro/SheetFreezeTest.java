package com.syrotro;

import static org.junit.Assert.assertEquals;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Freeze panes in the sheet frame (Budget.xlsx): the freeze choices' "top row" (action 364) freezes
 * the first row, reported by the frame's freeze state (action 363 value 1) with the scrolling pane
 * starting at row 2 under row 1's bottom edge, and "first column" (365) the first column (value
 * 2); the unfreeze (action 363, false) takes each away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFreezeTest {

    @Test
    public void topRowAndFirstColumnFreezeAndUnfreeze() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
        MainApp.getInstance().actionEvent(364, Boolean.TRUE);
        assertEquals(1, MainApp.getInstance().getActionValue(363));
        assertEquals(1, view.getRegionStartRow(2)); // the scrolling rows begin under the frozen one
        // the frozen part ends under row 1
        assertEquals(view.getSheetViewModel().getOriginY() + view.getRowHeight(0), view.getSplitY());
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
