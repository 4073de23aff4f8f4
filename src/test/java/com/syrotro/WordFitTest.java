package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.syrotro.android.file.object.dao.FitScreenScale;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.vivo.office.R;

import org.litepal.LitePal;

import java.io.File;

import app.layout.FitScreenView;
import app.layout.PageLayoutView;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.EWord;
import layout.view.LayoutView;

/**
 * A text document opened in the frame shows its page at the width of the view (action 834, the
 * fit zoom floored to a whole percent): the page is not cut at either side; a one-finger drag up
 * the view scrolls the pages; a double tap zooms to 2.5 times the fit, the next back to the fit;
 * two fingers moving apart zoom the page view in; the keyboard shown while writing zooms small
 * text in, hidden zooms it back; in the read view (the bottom bar's fit to
 * phone) two fingers zoom the text, which is laid out again at the new zoom and drawn, the
 * paragraph at the top of the screen kept there; a tap in the read view lands on the tapped letter,
 * and a letter's rectangle there (the caret, a found word) is on its own line.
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
        AppFrameActivityAbstract frame = FrameRun.open("Lines.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);
        float fit = view.getZoom();

        doubleTap(view, 100F, 75F); // on the text, away from the caret
        assertEquals(fit * 2.5F, view.getZoom(), 0.01F);
        assertEquals("250%", ((TextView) frame.findViewById(R.id.yozo_ui_zoom_value)).getText().toString());
        doubleTap(view, 100F, 75F);
        assertEquals(fit, view.getZoom(), 0.001F);
    }

    @Test
    public void aPinchZoomsThePageView() throws Exception {
        FrameRun.open("Lines.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);
        float fit = view.getZoom();

        // two fingers 100 px apart move to 300 px apart on the frame's view that holds the page view
        FrameRun.pinch(MainApp.getInstance(), 160F, 200F, 100F, 300F, () -> {
            // while they move, the zoomed picture of the page stands in for the page view
            assertEquals(View.INVISIBLE, view.getVisibility());
            assertEquals(2, MainApp.getInstance().getChildCount());
        });
        FrameRun.settle(1000, () -> view.getZoom() > fit);
        assertTrue(view.getZoom() > fit * 1.5F);
        assertEquals(View.VISIBLE, view.getVisibility()); // the zoomed picture shown while the fingers moved is gone
        assertEquals(1, MainApp.getInstance().getChildCount());
    }

    @Test
    public void theKeyboardZoomsSmallTextInAndBackOut() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Lines.docx"); // text of 10.5 points
        FrameRun.edit(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);
        float fit = view.getZoom();
        // the page view has the focus in the frame's window, as the phone gives it (Robolectric
        // keeps the window focus and the activity's current focus apart)
        view.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(frame.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(frame).setCurrentFocus(view);

        // the window's layout reports the keyboard shown (AndroidBug5497Workaround's listener)
        frame.onGlobalLayoutChanged(true, true, 240, 230);
        FrameRun.settle(2000, () -> view.getZoom() > fit && view.getVisibility() == View.VISIBLE);
        assertEquals(0.97F, view.getZoom(), 0.001F); // 239.5 % of the page width's zoom (0.403)
        assertEquals(1, MainApp.getInstance().getChildCount()); // the zoom's picture is gone

        frame.onGlobalLayoutChanged(true, false, 0, 470);
        FrameRun.settle(2000, () -> view.getZoom() == fit);
        assertEquals(fit, view.getZoom(), 0.001F);
    }

    @Test
    public void aPinchZoomsTheReadView() throws Exception {
        // Long.docx: 60 paragraphs "Line N of the long plan", more than the read view's first pass lays out
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/Long.docx"));
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        View fitToPhone = ((BottomToolbar) frame.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar))
                .getItemView(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen);
        fitToPhone.performClick();
        FrameRun.settle(2000, () -> view.getUI().getView().getRoot() instanceof FitScreenView);
        FitScreenView read = (FitScreenView) view.getUI().getView().getRoot();
        FrameRun.settle(2000, () -> read.state.isLayoutComplete());
        float half = Math.max(1F, FitScreenView.zoomScale / 2); // the read view zooms 1 to 5
        // a finger scrolls the text up some paragraphs (until the scroll rests): the pinch keeps the one at the top
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160F, 400F, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 160F, 400F - 30 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 160F, 100F, 0));
        int[] scrolled = {-1};
        // the fling moves on as the view is drawn (computeScroll), so each wait draws it on
        FrameRun.settle(3000, () -> {
            view.computeScroll();
            return scrolled[0] == (scrolled[0] = view.getScrollY());
        });
        int top = atTop(view, read);
        assertTrue(top > 0);
        Bitmap before = drawn(view);

        // two fingers 200 px apart come to 100 px apart: half the zoom, shown while they move
        FrameRun.pinch(view, 160F, 200F, 200F, 100F, () -> assertEquals((int) (half * 100) + "%",
                ((TextView) frame.findViewById(R.id.fit_screen_text)).getText().toString()));
        FrameRun.settle(500, () -> FitScreenView.zoomScale == half);

        assertEquals(half, FitScreenView.zoomScale, 0.01F);
        assertNull(frame.findViewById(R.id.fit_screen_text));
        assertEquals(half * 100, LitePal.find(FitScreenScale.class, 1L).getZoom(), 0.5F); // the next read view opens so
        // laid out again at the new zoom: the text as wide as the view at that zoom, each paragraph now one
        // line, one under the other to the last, and drawn so
        FrameRun.settle(2000, () -> ((EWord) view).getNormalTextWidth() == (int) (view.getWidth() / half));
        assertEquals((int) (view.getWidth() / half), ((EWord) view).getNormalTextWidth());
        LayoutView first = read.children.getViewAt(0);
        LayoutView last = read.children.getViewAt(59);
        assertEquals(60 * first.getHeight(), last.getY() + last.getHeight() - first.getY(), 1F);
        assertFalse(before.sameAs(drawn(view)));
        // that paragraph starts now where the text starts before any scroll, the lines above it in the margin
        assertEquals(view.getScrollY(), read.children.getViewAt(top).getY() * half, 1F);
        fitToPhone.performClick(); // back to the pages
        FrameRun.settle(2000, () -> view.getUI().getView().getRoot() instanceof PageLayoutView);
        assertTrue(view.getUI().getView().getRoot() instanceof PageLayoutView);
    }

    /** Index of the read view's paragraph at the top of the screen (its pixels: the view's top + y x zoom - scroll). */
    private static int atTop(View view, FitScreenView read) {
        int i = 0;
        while (read.getY() + (read.children.getViewAt(i).getY() + read.children.getViewAt(i).getHeight())
                * FitScreenView.zoomScale <= view.getScrollY()) {
            i++;
        }
        return i;
    }

    /** The window as the display draws it. */
    private static Bitmap drawn(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        view.getRootView().draw(new Canvas(screen));
        return screen;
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

    @Test
    public void aTapInTheReadViewLandsOnTheTappedLetter() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Lines.docx"); // its first paragraph on lines in the read view
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        ((BottomToolbar) frame.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar))
                .getItemView(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen).performClick();
        FrameRun.settle(2000, () -> view.getUI().getView().getRoot() instanceof FitScreenView
                && ((FitScreenView) view.getUI().getView().getRoot()).state.isLayoutComplete());
        // the letters where they are drawn (modelToView's x, as paint), one line under the other
        com.android.java.awt.Rectangle first = view.modelToView(0, false);
        long second = 1;
        while (view.modelToView(second, false).x != first.x) {
            second++; // the second line starts at the left again
        }
        for (long[] letter : new long[][] {{1, 0}, {second, 1}}) {
            float from = view.modelToView(letter[0], false).x;
            float to = view.modelToView(letter[0] + 1, false).x;
            float y = first.y + first.height * (letter[1] + 0.5F);
            // a finger one third into the letter, as the touch manager hands a tap to the view
            assertEquals(letter[0], view.getUI().getOffsetAtXY(from + (to - from) / 3, y, new boolean[1], false));
        }
    }

    @Test
    public void aLetterInTheReadViewIsPlacedOnItsLine() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Lines.docx"); // its first paragraph on lines in the read view
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        ((BottomToolbar) frame.findViewById(R.id.yozo_ui_app_frame_bottom_toolbar))
                .getItemView(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen).performClick();
        FrameRun.settle(2000, () -> view.getUI().getView().getRoot() instanceof FitScreenView
                && ((FitScreenView) view.getUI().getView().getRoot()).state.isLayoutComplete());
        FitScreenView read = (FitScreenView) view.getUI().getView().getRoot();
        // the caret's (and a found word's) rectangle, as the program asks for it: line 2 under line 1
        com.android.java.awt.Rectangle first = view.modelToView(0, false);
        long second = 1;
        while (view.modelToView(second, false).x != first.x) {
            second++;
        }
        assertEquals(first.y + first.height, view.modelToView(second, false).y, 1);
        // the next paragraph's first letter where that paragraph is drawn (the view's top + y x zoom)
        LayoutView next = read.children.getViewAt(1);
        assertEquals(read.getY() + next.getY() * FitScreenView.zoomScale,
                view.modelToView(next.getStartOffset(read.getDocument()), false).y, 1);
    }
}
