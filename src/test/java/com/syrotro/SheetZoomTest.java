package com.syrotro;

import static org.junit.Assert.assertEquals;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Zoom in the sheet frame: Half.xlsx keeps its sheet at 50%; the frame's "100%" (action 278, the
 * View tab's and the quick option's item) zooms it to 100% on the view's worker, so column A is
 * drawn twice as wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetZoomTest {

    @Test
    public void hundredPercentZoomsAHalfSizeSheetIn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Half.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        assertEquals(50, MainApp.getInstance().getActionValue(13));
        int width = view.getColumnWidth(0);
        frame.performAction(278, null);
        FrameRun.settle(3000, () -> view.getColumnWidth(0) != width);
        assertEquals(100, MainApp.getInstance().getActionValue(13));
        assertEquals(2 * width, view.getColumnWidth(0), 1);
    }
}
