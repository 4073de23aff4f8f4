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

/** Add a sheet in the sheet frame: the tab bar's new-sheet button adds Sheet2 and shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetNewSheetTest {

    @Test
    public void newSheetButtonAddsAndShowsASheet() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        view.getSheetTabBar().insertSheetBefore(null); // what a tap on the new-sheet button runs
        assertEquals(2, book.getSheetVector().size());
        assertEquals("Sheet2", view.getActiveSheet().getName());
    }
}
