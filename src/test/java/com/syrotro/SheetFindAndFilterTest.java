package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Find, replace and filter in the sheet frame. Find (Budget.xlsx with B3 active): the find bar's
 * "previous" (AppFrameActivity.findPrevious: action 75 with the found text) walks back from the
 * active cell, wrapping from A1 to the last data cell; a text that no cell holds ends the walk
 * back at the active cell, which stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFindAndFilterTest {

    @Test
    public void findPreviousOfATextNoCellHoldsEndsAtTheActiveCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(FrameRun.budget("Find.xlsx", "<sheetViews><sheetView workbookViewId=\"0\">"
                + "<selection activeCell=\"B3\" sqref=\"B3\"/></sheetView></sheetViews>"));
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();

        // the find bar's call, on a thread of its own so that a walk that never ends fails the test
        Thread find = new Thread(() -> frame.performAction(75, new Object[] {false, false, "pear"}));
        find.setDaemon(true);
        find.start();
        find.join(60000);
        assertFalse("the walk back did not end", find.isAlive());
        assertEquals(2, view.getActiveRow());
        assertEquals(1, view.getActiveColumn());
    }

    /**
     * The find bar's "replace" (AppFrameActivity: action 76 with match case off, the found and the
     * new text) on an active cell that holds the text in another case replaces it there.
     */
    @Test
    public void replaceChangesTheActiveCellThatHoldsTheTextInAnotherCase() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(FrameRun.budget("Replace.xlsx", "<sheetViews><sheetView workbookViewId=\"0\">"
                + "<selection activeCell=\"A2\" sqref=\"A2\"/></sheetView></sheetViews>"));
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        sheet.getBook().setValueAt("Apple pie", 1, 0, 0, null, true); // A2, as the cell editor commits it

        frame.performAction(76, new Object[] {false, false, "apple", "pear"});
        assertEquals("pear pie", String.valueOf(sheet.getCellValue(1, 0)));
    }

    /**
     * A font colour filter (AutoFilter.filterByColor, operator 12, the list's red after the
     * automatic colour) on a filtered column E5:E8 whose data grew below the filter's end row: the
     * filter takes in the row typed in E9 and runs its passes over it.
     */
    @Test
    public void colourFilterTakesInTheRowTypedBelowTheFilter() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        String[] values = {"Fruit", "apple", "pear", "plum", "fig"};
        for (int i = 0; i < 4; i++) {
            sheet.getBook().setValueAt(values[i], 4 + i, 4, 0, null, true); // E5:E8, as the cell editor commits them
        }
        view.getSelectBorder().selectRange(new BasicRange(4, 4, 7, 4), true);
        MainApp.getInstance().actionEvent(494, null); // the frame's filter item
        sheet.getBook().setValueAt(values[4], 8, 4, 0, null, true); // E9
        view.getSelectBorder().selectRange(new BasicRange(5, 4, 5, 4), true);
        MainApp.getInstance().actionEvent(61, 0xFFFF0000); // E6's font colour

        sheet.getAutoFilterData().getAutoFilter().filterByColor(sheet, 0, 12, 1);
        assertEquals(8, sheet.getAutoFilterData().getEndRow());
        assertEquals(12, sheet.getAutoFilterData().getOperator(0));
    }
}
