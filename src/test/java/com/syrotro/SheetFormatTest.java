package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cell formats from the sheet frame (Budget.xlsx, A1 active): the font options' bold (action 56)
 * and font colour (action 61) go into the active cell's attributes and leave B1 as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFormatTest {

    @Test
    public void boldAndFontColourGoIntoTheActiveCell() throws Exception {
        FrameRun.open("Budget.xlsx");
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        MainApp.getInstance().actionEvent(56, Boolean.TRUE);
        MainApp.getInstance().actionEvent(61, 0xFFFF0000);
        DCellAttr a1 = sheet.getAttribute(0, 0);
        assertTrue(a1.isBold);
        assertEquals(new Color(255, 0, 0), a1.fontColor);
        assertNull(sheet.getAttribute(0, 1));
    }
}
