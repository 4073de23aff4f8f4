package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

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
 * and font colour (action 61) go into the active cell's attributes and leave B1 as it was; the
 * frame's options read them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFormatTest {

    @Test
    public void boldAndFontColourGoIntoTheActiveCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        MainApp.getInstance().actionEvent(56, Boolean.TRUE);
        MainApp.getInstance().actionEvent(61, 0xFFFF0000);
        DCellAttr a1 = sheet.getAttribute(0, 0);
        assertTrue(a1.isBold);
        assertEquals(new Color(255, 0, 0), a1.fontColor);
        assertNull(sheet.getAttribute(0, 1));

        // the frame reads them back: out of an edit from the cell (301 bold), while A1 is edited from
        // its cell editor (55: [2] colour, [3] bold); no text editor is editing before, so 55 has none
        assertNull(MainApp.getInstance().getActionValue(55));
        assertEquals(Boolean.TRUE, MainApp.getInstance().getActionValue(301));
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        Object[] format = (Object[]) MainApp.getInstance().getActionValue(55);
        assertEquals(0xFFFF0000, format[2]);
        assertEquals(Boolean.TRUE, format[3]);
    }
}
