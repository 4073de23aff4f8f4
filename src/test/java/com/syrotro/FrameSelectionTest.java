package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The frame's options follow the selection (action 462, then the selection answers 577, 578, 579):
 * typing into a cell of the sheet frame opens the cell editor, and the frame shows the cell
 * editing options; in the slide frame a tapped title shows the options of a shape that takes text
 * (a tapped picture: FrameShapeTouchTest).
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
        FrameRun.drag(view, centre, centre);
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
}
