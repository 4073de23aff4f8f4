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

    /**
     * A custom filter with only its first condition ("Equals apple") given through the custom
     * dialog's OK; the dialog opened again on that column with the condition the filter keeps shows
     * that condition and a blank second one.
     */
    @Test
    @org.robolectric.annotation.Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM
    public void customFilterWithOneConditionOpensAgain() throws Exception {
        android.app.Activity frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        SpreadsheetBook book = sheet.getBook();
        String[] values = {"Fruit", "apple", "pear", "plum"};
        for (int i = 0; i < values.length; i++) {
            book.setValueAt(values[i], 4 + i, 4, 0, null, true);
        }
        view.getSelectBorder().selectRange(new BasicRange(4, 4, 7, 4), true);
        MainApp.getInstance().actionEvent(494, null);
        AutoFilter filter = sheet.getAutoFilterData().getAutoFilter();
        // the heading's filter list, whose custom item opens the dialog
        assertEquals("[apple, pear, plum]", String.valueOf(filter.getListVector(sheet, 4, 4)));
        String[] items = {"apple", "pear", "plum"};
        com.syrotro.ui.dialog.filter.CustomizeFilterDialog dialog =
                new com.syrotro.ui.dialog.filter.CustomizeFilterDialog(frame, items, sheet, filter, "apple", 4, 4, null);
        dialog.show();
        ((android.widget.TextView) dialog.findViewById(com.syrotro.office.base.R.id.tv_filter_condition1)).setText("Equals");
        ((android.widget.TextView) dialog.findViewById(com.syrotro.office.base.R.id.et_filter_input_content1)).setText("apple");
        dialog.findViewById(com.syrotro.office.base.R.id.dialog_title_ok).performClick();

        dialog = new com.syrotro.ui.dialog.filter.CustomizeFilterDialog(frame, items, sheet, filter, "apple", 4, 4,
                filter.getAutoFilterOperatorData());
        dialog.show();
        assertEquals("Equals", String.valueOf(((android.widget.TextView) dialog.findViewById(
                com.syrotro.office.base.R.id.tv_filter_condition1)).getText()));
        assertEquals("", String.valueOf(((android.widget.TextView) dialog.findViewById(
                com.syrotro.office.base.R.id.tv_filter_condition2)).getText()));
    }
}
