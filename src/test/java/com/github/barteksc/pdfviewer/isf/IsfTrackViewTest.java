/*
 * Drives an IsfTrackView with synthetic touch events to check ink kept per page. A stroke drawn
 * while page 0 is shown is kept by InkPageManager under page 0. It is neither drawn nor erasable
 * while page 1 is shown, and page 0's revoke removes it. The InkPageManager singleton is cleared
 * first because the counts below assume no earlier strokes.
 */
package com.github.barteksc.pdfviewer.isf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.syrotro.pdf.InkPageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Play mode ink: a stroke belongs to the page it was drawn on, and the page's undo takes it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class IsfTrackViewTest {

    @Test
    public void aPagesInkStaysOnThatPageAndItsUndoTakesItBack() {
        InkPageManager.getInstance().clear();
        IsfTrackView view = new IsfTrackView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // showPage takes the page index, a bitmap and its size. The same bitmap serves both pages,
        // so only the index tells them apart.
        view.showPage(0, bitmap, 200, 300);
        view.setStateType(IsfTrackView.STATE_DRAWING);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        touch(view, MotionEvent.ACTION_UP, 70, 70);
        // Down, move and up make a single stroke.
        assertEquals(1, view.getList().size());

        view.showPage(1, bitmap, 200, 300);
        // pathsDrawn counts drawPath calls, so zero means no stroke path is drawn while page 1 is
        // shown.
        assertEquals("page 0's stroke is not drawn over page 1", 0, pathsDrawn(view));
        view.setStateType(IsfTrackView.STATE_ERASER);
        // (60,60) lies on page 0's stroke, so only the separation by page keeps the eraser from
        // removing it.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        assertEquals("erasing on page 1 leaves page 0's stroke", 1, view.getList().size());

        view.showPage(0, bitmap, 200, 300);
        assertEquals(1, pathsDrawn(view));
        assertTrue(InkPageManager.getPage(0).canRevoke());
        InkPageManager.getPage(0).revoke();
        // After revoke the page's only stroke is gone, and with nothing left the view reports no
        // unsaved strokes.
        assertEquals(0, view.getList().size());
        assertEquals(false, view.hasUnsavedStrokes());
    }

    private static void touch(IsfTrackView view, int action, float x, float y) {
        // Both the down time and the event time are 0; only the action and the position vary
        // between calls. recycle returns the event to the pool after the view has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static int pathsDrawn(IsfTrackView view) {
        final int[] count = {0};
        // A Canvas whose drawPath only counts instead of painting; the one-element array lets the
        // anonymous class change the count.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                count[0]++;
            }
        };
        view.draw(canvas);
        return count[0];
    }
}
