package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.android.java.awt.Rectangle;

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

    // a deleted whole paragraph comes back with its style on undo
    @Test
    public void deletedHeadingLineIsUndoneWithItsStyle() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Report.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(2L, 2L); // in "Report"
        frame.performAction(64, "heading 1");
        frame.performAction(47, 1); // centred
        int next = doc.getParagraph(9L).getAttrsID();
        view.select(0L, 7L); // "Report" with its paragraph mark

        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0); // the delete key
        assertEquals("Plan for the week\n", text(doc));
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Report\nPlan for the week\n", text(doc));
        view.select(2L, 2L);
        assertEquals("heading 1", frame.getActionValue(64));
        assertEquals(1, doc.getAttributeStyleManager().getParaAlignType(doc.getParagraph(2L).getAttributes()));
        assertEquals(next, doc.getParagraph(9L).getAttrsID());
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals("Plan for the week\n", text(doc));
        assertEquals(next, doc.getParagraph(2L).getAttrsID());
    }

    // the pen's delete stroke, as the pen keyboard sends it, takes the word it crosses
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text is measured: the stroke's ends fall on the word's letters
    public void penStrokeOverWordDeletesIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        Rectangle from = view.modelToView(13L, false), to = view.modelToView(17L, false); // "week"
        float y = from.y + from.height / 2F - view.getScrollY();
        Bundle data = new Bundle();
        data.putString("menu_action_name", "stylus_menu_action_delete");
        data.putParcelable("path_rectf", new RectF(from.x + 1 - view.getScrollX(), y, to.x - 1 - view.getScrollX(), y));

        view.onCreateInputConnection(new EditorInfo()).performPrivateCommand("com.vivo.penwrite.private", data);
        assertEquals("Plan for the \n", text(view.getDocument()));
    }

    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }
}
