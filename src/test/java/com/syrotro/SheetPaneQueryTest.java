package com.syrotro;

import static org.junit.Assert.assertEquals;

import emo.doors.BasicRange;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The number panel's currency option reads the active cell's format when it opens (actions 315 to
 * 317); on an empty cell of Budget.xlsx it shows no separator, the plain negative style and no
 * currency.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class SheetPaneQueryTest {

    @Test
    public void currencyOptionReadsAnEmptyCell() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.getSelectBorder().selectRange(new BasicRange(4, 3, 4, 3), true); // D5
        assertEquals(Boolean.FALSE, MainApp.getInstance().getActionValue(315));
        assertEquals(1, MainApp.getInstance().getActionValue(316));
        assertEquals(0, MainApp.getInstance().getActionValue(317));
    }
}
