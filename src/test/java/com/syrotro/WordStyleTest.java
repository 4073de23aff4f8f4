package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.layout.BorderUtil;

import doc.model.api.Document2;
import emo.commonobj.style.StyleState;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Paragraph formats in the text frame: in write mode, the style panel lists the document's styles
 * (action 45) and a tap on one gives it to the caret's paragraph (action 64): its text takes the
 * style's size and weight, the next paragraph keeps its own; the paragraph panel's centre (action
 * 47) centres only the caret's paragraph, which the page shows at once. The toolbar's undo takes
 * each back, and its redo gives the style again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordStyleTest {

    @Test
    public void headingIsGivenToTheParagraphUndoneAndRedone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Report.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(2L, 2L); // in "Report"

        String[] listed = ((StyleState) frame.getActionValue(45)).getValidStyleNames();
        assertEquals("heading 1", listed[1]);
        frame.performAction(64, listed[1]); // a tap on the panel's "heading 1"
        assertEquals("heading 1", frame.getActionValue(64));
        assertEquals(16F, size(doc, 2L), 0F); // heading 1 of Report.docx: bold, 16 pt
        assertTrue(bold(doc, 2L));
        assertEquals(11F, size(doc, 9L), 0F); // "Plan for the week" stays Normal

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals("Normal", frame.getActionValue(64));
        assertEquals(11F, size(doc, 2L), 0F);
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals("heading 1", frame.getActionValue(64));
        assertEquals(16F, size(doc, 2L), 0F);
    }

    @Test
    public void centringIsGivenToTheParagraphAndUndone() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Report.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(2L, 2L); // in "Report"

        frame.performAction(47, 1); // the paragraph panel's centre
        assertEquals(1, align(doc, 2L));
        assertTrue(BorderUtil.getLineView(view, 2L, false).getChildView().getX() > 0F); // laid out again, centred
        assertEquals(0, align(doc, 9L)); // "Plan for the week" stays left

        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(0, align(doc, 2L));
    }

    private static int align(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getParaAlignType(doc.getParagraph(offset).getAttributes());
    }

    private static float size(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset).getAttributes(), doc.getParagraph(offset).getAttributes());
    }

    private static boolean bold(Document2 doc, long offset) {
        STAttrStyleManager styles = doc.getAttributeStyleManager();
        return styles.isBold(doc.getLeaf(offset).getAttributes(), doc.getParagraph(offset).getAttributes());
    }
}
