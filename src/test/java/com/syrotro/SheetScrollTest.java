package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.android.java.awt.Rectangle;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Scrolling in the sheet frame (Budget.xlsx): turning the mouse wheel down over the cells, or
 * dragging a finger up over them, scrolls the sheet, so the first row shown is a later one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class SheetScrollTest {

    @Test
    public void wheelDownScrollsTheRowsDown() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int region = view.getActiveRegionViewID();
        int first = view.getRegionStartRow(region);
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 0;
        p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = view.getSheetViewModel().getOriginX() + 40;
        c.y = view.getHeight() / 2f;
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                    new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_MOUSE, 0));
            FrameRun.settle(100, () -> false);
        }
        FrameRun.settle(2000, () -> view.getRegionStartRow(region) > first);
        assertTrue("first row shown " + view.getRegionStartRow(region) + " after " + first,
                view.getRegionStartRow(region) > first);
    }

    @Test
    public void fingerDragUpScrollsTheRowsDown() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int region = view.getActiveRegionViewID();
        int first = view.getRegionStartRow(region);
        float x = view.getSheetViewModel().getOriginX() + 40;
        FrameRun.drag(view, new float[] {x, view.getHeight() * 0.7f}, new float[] {x, view.getHeight() * 0.3f});
        FrameRun.settle(2000, () -> view.getRegionStartRow(region) > first);
        assertTrue("first row shown " + view.getRegionStartRow(region) + " after " + first,
                view.getRegionStartRow(region) > first);
    }

    /**
     * Active.xlsx (Budget.xlsx whose sheet view gives B3 as its active cell, no top-left cell)
     * opens with B3 active and the sheet unscrolled: A1 is its first row and column shown.
     */
    @Test
    public void aBookWithAnotherActiveCellOpensAtA1() throws Exception {
        FrameRun.open(FrameRun.budget("Active.xlsx", "<sheetViews><sheetView workbookViewId=\"0\">"
                + "<selection activeCell=\"B3\" sqref=\"B3\"/></sheetView></sheetViews>"));
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int region = view.getActiveRegionViewID();
        assertEquals(2, view.getActiveRow());
        assertEquals(1, view.getActiveColumn());
        assertEquals(0, view.getRegionStartRow(region));
        assertEquals(0, view.getRegionStartColumn(region));
        assertEquals(0, view.getCurrStartX()); // with a scroll still to be applied on the view's worker
        assertEquals(0, view.getCurrStartY());
    }

    /**
     * A wheel step down while the view's cells are being rendered (the view's render lock held, as
     * its zoom cache holds it to draw): the view's worker takes the scroll and waits to render it,
     * and the view drawn meanwhile already shows it scrolled, A1's 12 gone from A1's place.
     */
    @Test
    public void theViewDrawnBeforeAScrollIsRenderedShowsItScrolled() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int region = view.getActiveRegionViewID();
        int first = view.getRegionStartRow(region);
        Rectangle a1 = view.getBoundsInRegion(region, 0, 0, false);
        a1.translate(view.getSheetViewModel().getOriginX(), view.getSheetViewModel().getOriginY());
        Rect inside = new Rect(a1.x + 2, a1.y + 2, a1.x + a1.width - 2, a1.y + a1.height - 2);
        FrameRun.settle(2000, () -> FrameRun.dark(view, inside)[0] > 0);
        int[] dark = {-1};
        view.runLocked(() -> {
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = a1.x + 40;
            c.y = view.getHeight() / 2f;
            c.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
            long now = SystemClock.uptimeMillis();
            view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                    new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_MOUSE, 0));
            try {
                FrameRun.settle(2000, () -> view.getRegionStartRow(region) > first);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            dark[0] = FrameRun.dark(view, inside)[0];
        });
        assertTrue("first row shown " + view.getRegionStartRow(region) + " after " + first,
                view.getRegionStartRow(region) > first);
        assertEquals("dark pixels left at A1's place", 0, dark[0]);
    }
}
