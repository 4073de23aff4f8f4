package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.cmcc.CopyPasteDialogVivo;
import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;
import emo.wp.control.TextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The frame's options follow the selection (action 462, then the selection answers 577, 578, 579):
 * typing into a cell of the sheet frame opens the cell editor, and the frame shows the cell
 * editing options; in the slide frame a tapped title shows the options of a shape that takes text
 * (a tapped picture: FrameShapeTouchTest), and its text is entered by a double tap or by the "Edit
 * text" item of the object menu that a second tap shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSelectionTest {

    @Test
    public void typingInACellShowsTheCellEditingOptions() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_ss_cell_edit);
        assertEquals(R.array.yozo_ui_main_option_ss_cell_edit, controller.optionView.currentMainOptionRes());
    }

    @Test
    public void aTappedTitleShowsTheOptionsOfAShapeWithText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        ShapeObject title = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation().getSlide(0).getObjects()[0];
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        float[] centre = FrameRun.onScreen(view, title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        int[] at = new int[2], app = new int[2]; // the tap takes the window's path, through MainApp's touch hand-off
        view.getLocationInWindow(at);
        MainApp.getInstance().getLocationInWindow(app);
        centre[0] += at[0] - app[0];
        centre[1] += at[1] - app[1];
        FrameRun.drag(MainApp.getInstance(), centre, centre);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_pg_shape_can_edit);
        assertEquals(9, MainApp.getInstance().getActionValue(577)); // a shape
        assertEquals(R.array.yozo_ui_main_option_pg_shape_can_edit, controller.optionView.currentMainOptionRes());
        assertEquals(ViewControllerPG.PgQuickOptionTextBox.class, ReflectionHelpers.getField(controller.optionView, "quickOption").getClass());
    }

    @Test
    public void aDoubleTappedTitleTakesTheTyping() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        ShapeObject title = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation().getSlide(0).getObjects()[0];
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        float[] centre = FrameRun.onScreen(view, title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        long at = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) { // a double tap: down, up, down, up
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    centre[0], centre[1], 0));
        }
        FrameRun.settle(600, () -> false);
        assertTrue(title.isEditing());

        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("New ", 1); // the keyboard types
        TextObjectEditor text = (TextObjectEditor) title.getDataByPointer();
        assertEquals("Hello slidesNew \n", text.getTextString(text.getStartOffset(), text.getEndOffset()));
    }

    /**
     * A second tap on the selected title shows the object menu (ShapeTouchHandler.aboutCopyPasteWindow), whose "Edit
     * text" item enters the title's text, and the keyboard then types into it.
     */
    @Test
    public void editTextOfTheMenuOfASelectedTextBoxEntersItsText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        PresentationView pane = (PresentationView) MainApp.getInstance().getActivePane();
        ShapeObject title = pane.getPresentation().getSlide(0).getObjects()[0];
        SlideEditView view = pane.getSlideView();
        float[] centre = FrameRun.onScreen(view, title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        FrameRun.drag(view, centre, centre); // selects
        FrameRun.settle(500, () -> false);
        FrameRun.drag(view, centre, centre); // the menu
        FrameRun.settle(1000, () -> ObjectClipboardMenu.getInstance().isDialogShowing());
        assertTrue(ObjectClipboardMenu.getInstance().isDialogShowing());
        assertFalse(title.isEditing());

        ArrayList<View> found = new ArrayList<>();
        CopyPasteDialogVivo.getCreateInstance(MainTool.getContext()).getContentView()
                .findViewsWithText(found, frame.getString(R.string.yozo_ui_object_popwindow_edit_text), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        FrameRun.settle(500, () -> false);
        assertTrue(title.isEditing());

        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("New ", 1); // the keyboard types
        TextObject text = (TextObject) title.getDataByPointer();
        assertTrue(text.getEWord().getDocument().getTextString(text.getStartOffset(), text.getEndOffset()).contains("New "));
    }

    // a held drag selects text
    /**
     * In a Word document a press held past the press delay (message 1 replays it) and then dragged selects from the
     * press to the finger: "Plan for", kept after the lift. The moves wrote their point only as the touch state's down
     * point, and the text selection reads the last point, so the selection stayed 0-0; the release moved the caret to
     * the finger (8-8).
     */
    @Test
    public void aHeldDragInWordTextSelectsTheTextBetween() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        com.android.java.awt.Rectangle from = view.modelToView(0L, false), to = view.modelToView(8L, false);
        float x = from.x + 1 - view.getScrollX(), y = from.y + from.height / 2F - view.getScrollY();
        float dx = to.x - from.x;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        FrameRun.settle(400, () -> false); // held
        long at = SystemClock.uptimeMillis();
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, at + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, at + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
        assertEquals("0-8", view.getSelectionStart() + "-" + view.getSelectionEnd());
    }

    // a double tap in Word text
    /**
     * In a Word document a double tap whose first tap is held a while (down, lift 200 ms later, down again 150 ms
     * after the lift) selects the word "Plan". The double-tap window was measured from the first down, not from its
     * lift, so the taps counted as two single taps and left a caret.
     */
    @Test
    public void aDoubleTapWithAHeldFirstTapSelectsTheWord() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        com.android.java.awt.Rectangle at = view.modelToView(1L, false);
        float x = at.x + 1 - view.getScrollX(), y = at.y + at.height / 2F - view.getScrollY();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 350, down + 350, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 350, down + 400, MotionEvent.ACTION_UP, x, y, 0));
        FrameRun.settle(600, () -> false);
        assertEquals("0-4", view.getSelectionStart() + "-" + view.getSelectionEnd());
    }

    // the magnifier over a handle's drag
    /**
     * In a Word document a tap puts the caret before "Plan", and a drag from the caret's handle moves the caret with
     * the finger, the magnifier showing at every move. A drag from a selection's handle shows it the same way
     * (WpTouchMouseManager's move). The magnifier's image gave a new canvas at each call, so its save, translate and
     * restore landed on different canvases and the restore threw "Underflow in restore".
     */
    @Test
    public void aDragFromTheWordCaretsHandleMovesItUnderTheMagnifier() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        com.android.java.awt.Rectangle from = view.modelToView(0L, false), to = view.modelToView(10L, false);
        float x = from.x + 1 - view.getScrollX(), y = from.y + from.height / 2F - view.getScrollY();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        FrameRun.settle(600, () -> false);
        com.android.java.awt.Rectangle handle = ((emo.simpletext.control.SimpleTextCaret) view.getCaret()).getHandleBounds();
        x = handle.x + handle.width / 4F - view.getScrollX(); // on the handle's drawing, under the caret
        y = handle.y + handle.height / 3F - view.getScrollY();
        float dx = to.x - from.x;
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
        assertEquals("10-10", view.getSelectionStart() + "-" + view.getSelectionEnd());
    }

    // the selection's highlight and handles in Word text
    /**
     * In a Word document a held drag selects "for the "; the paint shows it with the line's height and hangs its
     * handles under its ends, and a drag from the start's handle (the magnifier showing) takes the selection back to
     * the paragraph's start. The paragraph view gave direction 0, which the highlight takes for vertical text: a
     * highlight of no height and no handles to press.
     */
    @Test
    public void aDragFromAWordSelectionsHandleExtendsIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        com.android.java.awt.Rectangle start = view.modelToView(0L, false), from = view.modelToView(5L, false),
                to = view.modelToView(13L, false);
        float x = from.x + 1 - view.getScrollX(), y = from.y + from.height / 2F - view.getScrollY();
        float dx = to.x - from.x;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        FrameRun.settle(400, () -> false); // held
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400 + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, x + dx, y, 0));
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        emo.wp.control.WPHighlightControl highlight = (emo.wp.control.WPHighlightControl) view.getHighlighter();
        com.android.java.awt.Rectangle painted = highlight.getPaintedRects().get(0);
        assertTrue(painted.height > 0);

        x = painted.x - view.getScrollX(); // on the start's handle, under the highlight
        y = painted.y + painted.height + highlight.getRightHandleRect().height / 2F - view.getScrollY();
        dx = start.x - from.x - 20; // past the paragraph's start, beyond the touch slop
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
        assertEquals("0-13", view.getSelectionStart() + "-" + view.getSelectionEnd());
    }

    // a new selection or a caret move drops the old highlight
    /**
     * In a Word document "Line" of the first line is selected, then "Line" of the second (SimpleTextView.select,
     * as a bookmark's Go To does), then the caret moves on: the paint draws the second alone, then nothing. The
     * Word caret's moveCaret passed its scroll flag as the mark flag, so the new range joined the old as a
     * multi-selection, and the unmarked collapse reset the caret's place where the base caret clears the highlight.
     */
    @Test
    public void aNewWordSelectionOrACaretMoveDropsTheOldHighlight() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Long.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        emo.wp.control.WPHighlightControl highlight = (emo.wp.control.WPHighlightControl) view.getHighlighter();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        view.select(0L, 4L);
        view.draw(canvas);
        int n = highlight.getPaintedRects().size(), y = highlight.getPaintedRects().get(0).y;
        view.select(24L, 28L);
        view.draw(canvas);
        assertEquals(n, highlight.getPaintedRects().size());
        for (com.android.java.awt.Rectangle r : highlight.getPaintedRects()) {
            assertTrue(r.y > y);
        }
        view.getCaret().moveCaret(30L);
        view.draw(canvas);
        assertTrue(highlight.getPaintedRects().isEmpty());
    }

    // the selection's handles on a later page
    /**
     * In a Word document, "of the" of a line on the second page is selected and a drag from its start's handle, which hangs
     * under the line, takes the selection back to the line's start. The handles and their hit areas were made from the
     * highlight's place with the page's place added again, so they hung a page lower (and, on the first page, off the ends).
     */
    @Test
    public void aDragFromASelectionsHandleOnTheSecondPageExtendsIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Long.docx"));
        FrameRun.edit(frame);
        emo.simpletext.control.SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        long at = view.getDocument().getTextString(0L, 1416L).indexOf("Line 57 ");
        view.select(at + 8, at + 14);
        com.android.java.awt.Rectangle start = view.modelToView(at, false), from = view.modelToView(at + 8, false);
        view.scrollTo(0, from.y - 100);
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // on the handle's foot: a handle's drag takes the point a handle's height above the finger
        float x = from.x - view.getScrollX(), y = from.y + from.height
                + ((emo.wp.control.WPHighlightControl) view.getHighlighter()).getHandleSize().height() - 2 - view.getScrollY();
        float dx = start.x - from.x;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
        assertEquals(at + "-" + (at + 14), view.getSelectionStart() + "-" + view.getSelectionEnd());
    }
}
