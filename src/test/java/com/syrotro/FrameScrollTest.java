package com.syrotro;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import emo.main.MainApp;

/**
 * Scrolling in the text frame: a finger dragged up the page of Pages.docx (three pages) moves the
 * document up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameScrollTest {

    @Test
    public void aDragUpScrollsThePages() throws Exception {
        FrameRun.open("Pages.docx");
        View page = MainApp.getInstance().getEWord();
        int top = page.getScrollY();
        float x = page.getWidth() / 2f;
        float y0 = page.getHeight() * 0.7f;
        float y1 = page.getHeight() * 0.2f;
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
            FrameRun.settle(50, () -> false);
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y1, 0));
        FrameRun.settle(600, () -> false);
        assertTrue(top + " -> " + page.getScrollY(), page.getScrollY() >= top + (y0 - y1) * 0.9f);
    }
}
