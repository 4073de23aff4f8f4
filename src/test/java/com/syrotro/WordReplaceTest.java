package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * Replacing in the text frame: in write mode, the find bar's "replace" (AppFrameActivity.replaceNext:
 * action 76 with match case, whole word, the found and the new text) replaces the found match, and
 * the toolbar's undo takes the replacement back; "replace all" (AppFrameActivity.replaceAll: action 77)
 * replaces every match, in one undo step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordReplaceTest {

    @Test
    public void replacedMatchIsUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();

        view.select(13L, 17L); // "week", as the find bar leaves its match selected
        frame.performAction(76, new Object[] {false, false, "week", "day"}); // the find bar's "replace"
        assertEquals("Plan for the day\n", text(doc));

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Plan for the week\n", text(doc));
    }

    @Test
    public void replaceAllReplacesEveryMatchOnce() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        Document2 doc = MainApp.getInstance().getWordProcessor().getWordView().getDocument();

        // the find bar's "replace all" (action 77, match case off); the find handler waits for its
        // search thread in a nested loop. "E" matches "e" again, yet each match is replaced once
        FrameRun.runNested(() -> frame.performAction(77, new Object[] {false, false, "e", "E"}), 10000);
        assertEquals("Plan for thE wEEk\n", text(doc));
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Plan for the week\n", text(doc)); // one undo step
    }

    private static String text(Document2 doc) {
        return doc.getTextString(0L, doc.getAreaEndOffset(0L));
    }

    @Test
    public void aReplaceAtAParagraphStartAndItsUndoKeepTheParagraphWhole() throws Exception {
        String read = "Report\nPlan for the week\n";
        // the first word of the first, then of the second paragraph (each in a frame of its own: the
        // find bar's replace goes on inside the range it replaced last), replaced by a shorter and by
        // a longer word (replaceText moves the offsets before it changes the text), undone, and a
        // letter of it deleted with the delete key
        String[][] words = {{"Report", "R", "Reports", "Rport"}, {"Plan", "P", "Planning", "Pan"}};
        for (String[] word : words) {
            AppFrameActivityAbstract frame = FrameRun.open("Report.docx");
            ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
            controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
            SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
            Document2 doc = view.getDocument();
            long at = read.indexOf(word[0]);
            for (int by = 1; by <= 2; by++) {
                view.select(at, at + word[0].length());
                frame.performAction(76, new Object[] {false, false, word[0], word[by]});
                assertEquals(read.replace(word[0], word[by]), text(doc));
                controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
                assertEquals(read, text(doc));

                view.select(at + 2, at + 2);
                view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
                assertEquals(read.replace(word[0], word[3]), text(doc));
                controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
                assertEquals(read, text(doc));
            }
        }
    }

    // the find bar's replace after its "next" and after an undo
    @Test
    public void theFindBarsNextMatchIsReplacedAndAgainAfterAnUndo() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Report.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        Document2 doc = MainApp.getInstance().getWordProcessor().getWordView().getDocument();
        ((AppFrameActivity) frame).showFindLayout(0);
        ((EditText) frame.findViewById(R.id.yozo_ui_et_find_content)).setText("e");
        frame.findViewById(R.id.yozo_ui_iv_icon_search).performClick();
        TextView counts = frame.findViewById(R.id.yozo_ui_vivo_search_counts);
        FrameRun.settle(5000, () -> counts.getText().length() > 0);
        frame.findViewById(R.id.yozo_ui_iv_find_replace_switch).performClick();
        ((EditText) frame.findViewById(R.id.yozo_ui_et_replace_content)).setText("a");

        // "next" selects the second match, the "e" of "the", which "replace" replaces; the undo
        // gives that selection back and "replace" replaces it again
        frame.findViewById(R.id.yozo_ui_vivo_search_next).performClick();
        assertEquals("2/4", counts.getText().toString());
        for (int i = 0; i < 2; i++) {
            frame.findViewById(R.id.yozo_ui_tv_replace_one).performClick();
            assertEquals("Report\nPlan for tha week\n", text(doc));
            controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
            assertEquals("Report\nPlan for the week\n", text(doc));
        }
    }
}
