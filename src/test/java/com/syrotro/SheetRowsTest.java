package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rows and columns inserted and deleted in the sheet frame (Budget.xlsx: A1 12, B1 30, C1 =A1+B1),
 * on the active cell A1 as the frame's insert and delete pages send them: the cells move, and the
 * formulas' references follow their cells (or give #REF! for a deleted one). An insert waits for its
 * recalculation in a nested loop of the program's (FrameRun.runNested).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetRowsTest {

    @Test
    public void insertingRowOneMovesTheRowsDownAndIsUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        sheet.getBook().setValueAt("=A1*2", 3, 1, 0, null, true); // B4 reads A1
        // the insert page's "row" (230); the book waits for its recalculation in a nested loop
        FrameRun.runNested(() -> MainApp.getInstance().actionEvent(230, null), 10000);
        assertEquals(null, sheet.getCellValue(0, 0));
        assertEquals(12.0, ((Number) sheet.getCellValue(1, 0)).doubleValue(), 0);
        assertEquals(42.0, value(sheet, 1, 2), 0); // C2 =A2+B2
        assertEquals(24.0, value(sheet, 4, 1), 0); // B5 =A2*2
        // the undo step is finished after the nested loop is left
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(12.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(42.0, value(sheet, 0, 2), 0);
        assertEquals(24.0, value(sheet, 3, 1), 0);
    }

    @Test
    public void insertingColumnAMovesTheColumnsRight() throws Exception {
        Worksheet sheet = open();
        sheet.getBook().setValueAt("=A1*2", 3, 1, 0, null, true); // B4 reads A1
        FrameRun.runNested(() -> MainApp.getInstance().actionEvent(231, null), 10000); // "column"
        assertEquals(null, sheet.getCellValue(0, 0));
        assertEquals(12.0, ((Number) sheet.getCellValue(0, 1)).doubleValue(), 0);
        assertEquals(30.0, ((Number) sheet.getCellValue(0, 2)).doubleValue(), 0);
        assertEquals(42.0, value(sheet, 0, 3), 0); // D1 =B1+C1
        assertEquals(24.0, value(sheet, 3, 2), 0); // C4 =B1*2
        sheet.getBook().setValueAt("8", 0, 1, 0, null, true);
        assertEquals(38.0, value(sheet, 0, 3), 0);
        assertEquals(16.0, value(sheet, 3, 2), 0);
    }

    @Test
    public void deletingRowOneMovesTheNextRowUp() throws Exception {
        Worksheet sheet = open();
        sheet.getBook().setValueAt("7", 1, 0, 0, null, true); // typed into A2 as the cell editor commits it
        sheet.getBook().setValueAt("=A2*2", 2, 1, 0, null, true); // B3 reads A2
        sheet.getBook().setValueAt("=C1+1", 3, 1, 0, null, true); // B4 reads C1, in the row deleted
        MainApp.getInstance().actionEvent(234, null); // the delete page's "row"
        assertEquals(7.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(null, sheet.getCellValue(0, 2));
        // B3 moved up to B2 and reads A1 now; the reference into the deleted row became #REF!
        assertEquals(14.0, value(sheet, 1, 1), 0);
        assertEquals("#REF!", String.valueOf(((SheetFormula) sheet.getCellValue(2, 1)).getValue()));
        sheet.getBook().setValueAt("8", 0, 0, 0, null, true);
        assertEquals(16.0, value(sheet, 1, 1), 0);
    }

    private static Worksheet open() throws Exception {
        FrameRun.open("Budget.xlsx");
        return ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
    }

    private static double value(Worksheet sheet, int row, int column) {
        return ((Number) ((SheetFormula) sheet.getCellValue(row, column)).getValue()).doubleValue();
    }
}
