package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.editor.ShapeObject;
import app.layout.BorderUtil;
import app.layout.PageView2;
import com.android.java.awt.geom.Rectangle2D;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * The selection answer the text frame asks when an object is selected (action 578, whether it is a
 * text box): in write mode, the text box of Shapes.docx answers yes, so the frame shows the text
 * box's options; its rectangle, which holds no text, answers no (the shape's options).
 * Both float on the page: laid out where the file puts them, drawn, and a tap selects one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the shapes' lines are drawn
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordTextBoxTest {

    @Test
    public void textBoxIsToldFromShape() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Shapes.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        GraphicsMediator shapes = MainApp.getInstance().getWordProcessor().getWordView().getMediator();
        ShapeObject[] all = shapes.getModel().getAllObjects(false);
        assertEquals(202, all[0].getShapeType()); // the text box
        assertEquals(1, all[1].getShapeType()); // the rectangle

        shapes.select(all[0], true);
        assertEquals(Boolean.TRUE, frame.getActionValue(578));
        shapes.select(all[0], false);
        shapes.select(all[1], true);
        assertEquals(Boolean.FALSE, frame.getActionValue(578));
    }

    /**
     * The rectangle of Shapes.docx floats 180 pt (240 px) right of the page's left margin, on its
     * paragraph's line: it is placed there, its black outline drawn there on the screen, and a tap
     * inside it selects it (not the text box beside it). The text box's text is drawn inside the box.
     */
    @Test
    public void floatingShapesAreDrawnOnThePageAndTapped() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Shapes.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        int[] last = {Integer.MIN_VALUE};
        int[] still = {0}; // polls (50 ms apart) the view has not scrolled (the edit bar shown, the page placed again)
        FrameRun.settle(3000, () -> (still[0] = last[0] == (last[0] = view.getScrollY()) ? still[0] + 1 : 0) >= 10);
        ShapeObject[] all = view.getMediator().getModel().getAllObjects(false);
        PageView2 page = BorderUtil.getPageAt(view, 0L);
        Rectangle2D.Float r = all[1].getShowBounds();
        assertEquals(page.getX() + page.getLeftMargin() + 240F, r.x, 0.5F);
        assertEquals(page.getY() + page.getTopMargin(), r.y, 0.5F);

        View window = frame.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        float zoom = view.getZoom();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int left = at[0] + Math.round(r.x * zoom) - view.getScrollX();
        int right = at[0] + Math.round((r.x + r.width) * zoom) - view.getScrollX();
        int top = at[1] + Math.round(r.y * zoom) - view.getScrollY();
        int longest = 0; // the longest dark run along its top edge
        for (int y = top - 2; y <= top + 2; y++) {
            for (int x = left - 2, run = 0; x <= right + 2; x++) {
                int c = screen.getPixel(x, y);
                run = Color.red(c) + Color.green(c) + Color.blue(c) < 240 ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        assertTrue("outline " + longest + " of " + (right - left), longest >= (right - left) * 4 / 5);
        Rectangle2D.Float box = all[0].getShowBounds(); // the text box, on the same line
        int boxLeft = at[0] + Math.round(box.x * zoom) - view.getScrollX();
        int boxRight = at[0] + Math.round((box.x + box.width) * zoom) - view.getScrollX();
        int boxBottom = at[1] + Math.round((box.y + box.height) * zoom) - view.getScrollY();
        int ink = 0; // grey pixels of the text box's "Note" inside its outline (its editing frame is blue)
        for (int y = top + 2; y < boxBottom - 2; y++) {
            for (int x = boxLeft + 2; x < boxRight - 2; x++) {
                int c = screen.getPixel(x, y);
                ink += Color.red(c) == Color.blue(c) && Color.green(c) == Color.blue(c) && Color.red(c) < 0xe0 ? 1 : 0;
            }
        }
        assertTrue("text pixels " + ink, ink >= 10);

        float x = (left + right) / 2F - at[0];
        float y = (r.y + 8F) * zoom - view.getScrollY(); // near its top: the touch point goes to the shapes without the view's scroll
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        FrameRun.settle(600, () -> false);
        assertTrue(all[1].isSelected());
        assertFalse(all[0].isSelected());
    }
}
