package com.syrotro;

import static org.junit.Assert.assertEquals;

import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Merge cells in the sheet frame (Budget.xlsx: A1 12, B1 30, C1 =A1+B1): the cells selected, the
 * frame's merge item (SheetTouchController's menu -> action 294) merges them and keeps the first value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetMergeTest {

    @Test
    public void mergeJoinsTheSelectedCellsAndKeepsTheFirstValue() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        view.getSelectBorder().selectRange(new BasicRange(0, 0, 0, 2), true); // A1:C1 selected
        MainApp.getInstance().actionEvent(294, Boolean.TRUE);
        assertEquals(1, sheet.getMergeVector().size());
        assertEquals(2, sheet.getMergeVector().get(0).getEndColumn());
        assertEquals(12.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
    }
}
