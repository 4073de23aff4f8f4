package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.editor2.TextObjectEditor;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Find in the slide frame: the more menu's search opens the title's search box; the words typed
 * there and the keyboard's search key find each place of them on the slides and show the count.
 * Two fingers moving apart on the slide zoom it in and show the zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SlideFindTest {

    @Test
    public void searchCountsThePlacesOnTheSlides() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(5, ""); // the more menu's search item
        EditText box = frame.findViewById(R.id.yozo_vivo_title_bar_search_content);
        box.setText("slides");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView counts = frame.findViewById(R.id.yozo_ui_vivo_search_counts);
        FrameRun.settle(5000, () -> counts.getText().length() > 0);

        assertEquals("1/1", counts.getText().toString());
    }

    @Test
    public void replaceAllReplacesTheWordThatEndsTheText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        // the find bar's "replace all" (action 77, match case on) waits for its search thread in a
        // nested loop; "slides" ends the slide's text, right before its closing mark
        FrameRun.runNested(() -> frame.performAction(77, new Object[] {true, false, "slides", "pages"}), 10000);
        Presentation presentation = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation();
        TextObjectEditor text = (TextObjectEditor) presentation.getSlide(0).getObjects()[0].getDataByPointer();
        assertEquals("Hello pages\n", text.getTextString(text.getStartOffset(), text.getEndOffset()));
    }

    @Test
    public void twoFingersMovingApartZoomTheSlideIn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        FrameRun.settle(1000, () -> false); // the view takes the room the read-only bars leave
        double fit = view.getViewScale();

        FrameRun.pinch(view, 160F, 200F, 100F, 200F, () -> { }); // below the slide's text

        TextView shown = frame.findViewById(R.id.yozo_ui_zoom_value);
        FrameRun.settle(500, () -> shown.getText().length() > 0);

        assertTrue(view.getViewScale() + " after " + fit, view.getViewScale() > fit + 0.1);
        assertEquals(Math.round(view.getViewScale() * 100) + "%", shown.getText().toString());
    }
}
