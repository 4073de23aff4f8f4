package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * Deleting in the text frame: in write mode, the keyboard's delete key takes the character before
 * the caret, and the toolbar's undo puts it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordDeleteTest {

    @Test
    public void deletedCharacterIsUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(4L, 4L); // after "Plan"

        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0); // the delete key
        assertEquals("Pla for the week\n", text(doc));
        assertEquals(3L, view.getSelectionStart());

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Plan for the week\n", text(doc));
    }

    @Test
    public void lastWordSelectedIsTypedOver() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(13L, 17L); // "week", up to the closing paragraph mark

        view.onCreateInputConnection(new EditorInfo()).commitText("day", 1); // the keyboard types over it
        assertEquals("Plan for the day\n", text(doc));
    }

    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }
}
