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
 * Delete a row in the sheet frame (Budget.xlsx: A1 12, B1 30, C1 =A1+B1): a value typed into A2,
 * then the frame's delete-row action (234) on the active row 1 moves row 2 up; a formula below
 * follows its cell up, and one that read the deleted row gives #REF!.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetRowDeleteTest {

    @Test
    public void deletingRowOneMovesTheNextRowUp() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        sheet.getBook().setValueAt("7", 1, 0, 0, null, true); // typed into A2 as the cell editor commits it
        sheet.getBook().setValueAt("=A2*2", 2, 1, 0, null, true); // B3 reads A2
        sheet.getBook().setValueAt("=C1+1", 3, 1, 0, null, true); // B4 reads C1, in the row deleted
        MainApp.getInstance().actionEvent(234, null);
        assertEquals(7.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(null, sheet.getCellValue(0, 2));
        // B3 moved up to B2 and reads A1 now; the reference into the deleted row became #REF!
        assertEquals(14.0, ((Number) ((SheetFormula) sheet.getCellValue(1, 1)).getValue()).doubleValue(), 0);
        assertEquals("#REF!", String.valueOf(((SheetFormula) sheet.getCellValue(2, 1)).getValue()));
        sheet.getBook().setValueAt("8", 0, 0, 0, null, true);
        assertEquals(16.0, ((Number) ((SheetFormula) sheet.getCellValue(1, 1)).getValue()).doubleValue(), 0);
    }
}
