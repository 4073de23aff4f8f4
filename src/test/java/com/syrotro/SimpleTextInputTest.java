/*
 * Opens Plan.docx, switches the frame to write mode with the toolbar's edit button, puts the caret
 * after "Plan", has the keyboard's input connection delete before it, then checks the text, the
 * caret and the toolbar's undo.
 */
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
 * The keyboard's requests in the text frame, in write mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SimpleTextInputTest {

    // the keyboard asks to delete the three characters before the caret; undo puts them back
    @Test
    public void keyboardDeletesSeveralCharactersBeforeTheCaret() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(4L, 4L); // after "Plan"

        // Three characters before the caret and none after: from offset 4, "lan" goes, leaving "P"
        // and the caret at 4 - 3 = 1.
        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(3, 0);
        assertEquals("P for the week\n", text(doc));
        assertEquals(1L, view.getSelectionStart());

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Plan for the week\n", text(doc));
    }

    /**
     * Reads from offset 0 to the end of the first area, so the closing paragraph mark "\n" is part
     * of every expected string.
     */
    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }
}
