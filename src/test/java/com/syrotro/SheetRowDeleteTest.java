package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.android.file.aidl.AidlFileSystem;

import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Delete a row in the sheet frame (Budget.xlsx: A1 12, B1 30, C1 =A1+B1): a value typed into A2,
 * then the frame's delete-row action (234) on the active row 1 moves row 2 up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetRowDeleteTest {

    /** A new process of the app: its file system module is set up once a process. */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void deletingRowOneMovesTheNextRowUp() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        sheet.getBook().setValueAt("7", 1, 0, 0, null, true); // typed into A2 as the cell editor commits it
        MainApp.getInstance().actionEvent(234, null);
        assertEquals(7.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(null, sheet.getCellValue(0, 2));
    }
}
