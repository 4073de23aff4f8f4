package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Replace all in the sheet frame (Budget.xlsx): the find bar's "replace all" (AppFrameActivity.replaceAll:
 * action 77 with match case, whole word, the found and the new text) replaces the text in every cell,
 * while the sheet waits for its worker in a nested loop of the program's (FrameRun.runNested), and the
 * toolbar's undo takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetReplaceTest {

    @Test
    public void replaceAllChangesEveryCellAndIsUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        sheet.getBook().setValueAt("apple pie", 1, 0, 0, null, true); // A2, as the cell editor commits it
        sheet.getBook().setValueAt("apple", 2, 0, 0, null, true); // A3

        FrameRun.runNested(() -> frame.performAction(77, new Object[] {false, false, "apple", "pear"}), 10000);
        assertEquals("pear pie", String.valueOf(sheet.getCellValue(1, 0)));
        assertEquals("pear", String.valueOf(sheet.getCellValue(2, 0)));
        assertEquals(12.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);

        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("apple pie", String.valueOf(sheet.getCellValue(1, 0)));
        assertEquals("apple", String.valueOf(sheet.getCellValue(2, 0)));
    }
}
