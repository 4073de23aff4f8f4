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

/** Add a sheet in the sheet frame: the tab bar's new-sheet button adds Sheet2 and shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetNewSheetTest {

    /** A new process of the app: its file system module is set up once a process. */
    @BeforeClass
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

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
