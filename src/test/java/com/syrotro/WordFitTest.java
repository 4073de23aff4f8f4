package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * A text document opened in the frame shows its page at the width of the view (action 834, the
 * fit zoom floored to a whole percent): the page is not cut at either side; a one-finger drag up
 * the view scrolls the pages; a double tap zooms to 2.5 times the fit, the next back to the fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordFitTest {

    @Test
    public void openedPageFitsTheViewWidth() throws Exception {
        FrameRun.open("Plan.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);

        // A4, 21 cm, in a view 320 pixels wide: 0.403, floored to 40 %
        assertEquals((float) Math.floor(MainApp.getInstance().getWpFitZoomF() * 100F) / 100F, view.getZoom(), 0.001F);
        assertEquals(0, view.getScrollX());
    }

    @Test
    public void aOneFingerDragScrollsThePages() throws Exception {
        FrameRun.open("Pages.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        int before = view.getScrollY();

        // the finger moves up the page view (its move case scrolls; onScroll is the read view's)
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160F, 400F, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 160F, 400F - 30 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 160F, 100F, 0));
        assertTrue(view.getScrollY() > before);
    }

    @Test
    public void aDoubleTapZoomsInAndTheNextBackToTheFit() throws Exception {
        FrameRun.open("Lines.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);
        float fit = view.getZoom();

        doubleTap(view, 100F, 75F); // on the text, away from the caret
        assertEquals(fit * 2.5F, view.getZoom(), 0.01F);
        doubleTap(view, 100F, 75F);
        assertEquals(fit, view.getZoom(), 0.001F);
    }

    private static void doubleTap(SimpleTextView view, float x, float y) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            FrameRun.settle(100, () -> false);
        }
        FrameRun.settle(700, () -> false);
    }
}
