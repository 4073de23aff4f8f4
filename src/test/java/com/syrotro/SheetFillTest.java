package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.java.awt.Rectangle;
import com.syrotro.ui.dialog.YozoCardViewDialog;
import com.syrotro.vivo.office.R;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fill down in the sheet frame (Budget.xlsx: A1 12): in edit mode the user taps A1, takes Fill
 * from the cell's popup and drags the selection's corner down to A3; A2 and A3 get A1's value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFillTest {

    @Test
    public void draggingTheFillCornerDownCopiesTheCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Rectangle a1 = view.getBoundsInRegion(view.getActiveRegionViewID(), 0, 0, false);
        Rectangle a3 = view.getBoundsInRegion(view.getActiveRegionViewID(), 2, 0, false);
        // cells are placed past the row and column headers
        int x = view.getSheetViewModel().getOriginX();
        int y = view.getSheetViewModel().getOriginY();
        drag(view, x + a1.x + a1.width / 2f, y + a1.y + a1.height / 2f, x + a1.x + a1.width / 2f, y + a1.y + a1.height / 2f);
        view.getEventProcessor().onItemclick2(frame.getString(R.string.a0000_fill), 0, view);
        drag(view, x + a1.x + a1.width, y + a1.y + a1.height, x + a3.x + a3.width / 2f, y + a3.y + a3.height / 2f);
        assertEquals(12.0, ((Number) view.getActiveSheet().getCellValue(1, 0)).doubleValue(), 0);
        assertEquals(12.0, ((Number) view.getActiveSheet().getCellValue(2, 0)).doubleValue(), 0);
    }

    /** The card view, shown while the frame went to the background and came back, stops following the sheet's height once closed. */
    @Test
    @org.robolectric.annotation.Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM
    public void theCardViewClosedAfterTheFrameCameBackLeavesTheSheet() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        ((ViewControllerSS) frame.getViewController()).showCardViewTask.run();
        FrameRun.settle(500, () -> false);
        YozoCardViewDialog cards = null;
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (f instanceof YozoCardViewDialog) {
                cards = (YozoCardViewDialog) f;
            }
        }
        View page = cards.requireView();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(frame);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(frame);
        cards.dismiss();
        FrameRun.settle(500, () -> false);
        page.getLayoutParams().height = 1;
        ((ViewGroup) frame.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, page.getLayoutParams().height);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) in five steps and lifted. */
    private static void drag(SheetView view, float x0, float y0, float x1, float y1) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
            FrameRun.settle(50, () -> false);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        FrameRun.settle(600, () -> false);
    }
}
