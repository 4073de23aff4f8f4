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
 * Number formats in the sheet frame (Budget.xlsx: A1 12): the number format menu's "number" item
 * (action 198) gives the active cell two decimals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetNumberFormatTest {

    @Test
    public void numberItemGivesTheActiveCellTwoDecimals() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        MainApp.getInstance().actionEvent(198, null);
        assertEquals("0.00", sheet.getBook().getLibSet().getCellAttr(sheet.getCell(0, 0).getAttrIndex()).numberFormat);
    }
}
