package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.doors.BasicRange;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Auto filter in the sheet frame: a column E5:E8 (a heading and three names) selected, the frame's
 * filter item (action 494) switches the auto filter on; the filter list of the heading's column,
 * with one name left unchecked, hides that name's row; the item again switches it off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFilterTest {

    @Test
    public void filterHidesTheRowOfAnUncheckedValue() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        SpreadsheetBook book = sheet.getBook();
        String[] values = {"Fruit", "apple", "pear", "plum"};
        for (int i = 0; i < values.length; i++) {
            book.setValueAt(values[i], 4 + i, 4, 0, null, true); // E5:E8, typed as the cell editor commits them
        }
        view.getSelectBorder().selectRange(new BasicRange(4, 4, 7, 4), true);
        assertFalse((Boolean) MainApp.getInstance().getActionValue(494));
        MainApp.getInstance().actionEvent(494, null);
        assertTrue((Boolean) MainApp.getInstance().getActionValue(494));
        // the heading's filter list lists the column's values; Done with "pear" unchecked hands the
        // checked ones on to the sheet's filter (AutoFilterPanel: mode 10, some items checked)
        AutoFilter filter = sheet.getAutoFilterData().getAutoFilter();
        assertEquals("[apple, pear, plum]", String.valueOf(filter.getListVector(sheet, 4, 4)));
        filter.selectionChanged(view, 4, 4, 10, -1, new Object[]{"apple", "plum"}, false);
        assertFalse(sheet.isRowHide(5));
        assertTrue(sheet.isRowHide(6));
        assertFalse(sheet.isRowHide(7));

        // the filter item again switches the filter off and shows every row
        MainApp.getInstance().actionEvent(494, null);
        assertFalse((Boolean) MainApp.getInstance().getActionValue(494));
        assertFalse(sheet.isRowHide(6));
    }
}
