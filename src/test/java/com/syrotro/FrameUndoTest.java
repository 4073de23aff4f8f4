package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.layout.BorderUtil;

import doc.model.api.Document2;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.wp.control.EWord;

/**
 * Undo and redo from the text frame's title bar: after the user enters edit mode and types (the
 * line is laid out again with the typed text), undo takes the typing back and redo puts it in again.
 * The same in the slide frame, for the text typed into a text box the edit quick bar put on the slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameUndoTest {

    @Test
    public void undoTakesTheTypingBackAndRedoPutsItAgain() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        title.getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        EWord word = MainApp.getInstance().getEWord();
        FrameRun.settle(2000, word::isEditable);
        Document2 document = word.getDocument();
        word.onCreateInputConnection(new EditorInfo()).commitText("My ", 1); // the keyboard types
        FrameRun.settle(300, () -> false);
        assertEquals("My Plan for the week", text(document));
        assertEquals(21L, BorderUtil.getLineView(word, 0L, false).getEndOffset(document)); // the page shows it
        assertTrue(title.getItemView(R.id.yozo_ui_toolbar_button_undo).isEnabled());

        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals("Plan for the week", text(document));
        FrameRun.settle(600, () -> false); // the toolbar drops a tap that follows another too fast (BlockUtil.isBlocked)
        title.getItemView(R.id.yozo_ui_toolbar_button_redo).performClick();
        assertEquals("My Plan for the week", text(document));
    }

    @Test
    public void typingIntoANewTextBoxOfASlideIsUndoneAndRedone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        TitleToolbar title = FrameRun.edit(frame);
        GraphicsMediator slide = MainApp.getInstance().getActiveMediator();
        frame.performAction(42, null); // the edit quick bar's text box: a new box, its text being edited
        ShapeObject[] objects = slide.getModel().getAllObjects(false);
        ShapeObject box = objects[objects.length - 1];
        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("Note", 1); // the keyboard types
        FrameRun.settle(300, () -> false);
        assertEquals("Note", text(box));
        assertTrue(title.getItemView(R.id.yozo_ui_toolbar_button_undo).isEnabled());

        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals("", text(box));
        FrameRun.settle(600, () -> false);
        title.getItemView(R.id.yozo_ui_toolbar_button_redo).performClick();
        assertEquals("Note", text(box));
    }

    private static String text(ShapeObject box) {
        TextObjectEditor text = (TextObjectEditor) box.getDataByPointer();
        return text.getTextString(text.getStartOffset(), text.getEndOffset()).trim();
    }

    private static String text(Document2 document) {
        return document.getTextString(0, document.getAreaEndOffset(0)).trim();
    }
}
