package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sort in the sheet frame: values typed into A1:A3, the column selected, the quick options'
 * sort-descending item (action 369) orders them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetSortTest {

    @Test
    public void sortDescendingOrdersTheSelectedColumn() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        SpreadsheetBook book = sheet.getBook();
        book.setValueAt("1", 0, 0, 0, null, true); // typed as the cell editor commits them
        book.setValueAt("8", 1, 0, 0, null, true);
        book.setValueAt("5", 2, 0, 0, null, true);
        view.getSelectBorder().selectRange(new BasicRange(0, 0, 2, 0), true); // A1:A3 selected
        MainApp.getInstance().actionEvent(369, null);
        assertEquals(8.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(5.0, ((Number) sheet.getCellValue(1, 0)).doubleValue(), 0);
        assertEquals(1.0, ((Number) sheet.getCellValue(2, 0)).doubleValue(), 0);
    }

    @Test
    public void sortOverAFormattedRowIsUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        SpreadsheetBook book = sheet.getBook();
        book.setValueAt("1", 0, 0, 0, null, true);
        book.setValueAt("8", 1, 0, 0, null, true);
        book.setValueAt("5", 2, 0, 0, null, true);
        view.getSelectBorder().selectRange(new BasicRange(1, 0, 1, 16383), true); // row 2 selected
        MainApp.getInstance().actionEvent(56, Boolean.TRUE); // made bold: a row format, no height
        view.getSelectBorder().selectRange(new BasicRange(0, 0, 2, 0), true);
        MainApp.getInstance().actionEvent(369, null);
        assertEquals(8.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(1.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(8.0, ((Number) sheet.getCellValue(1, 0)).doubleValue(), 0);
        assertEquals(5.0, ((Number) sheet.getCellValue(2, 0)).doubleValue(), 0);
    }
}
