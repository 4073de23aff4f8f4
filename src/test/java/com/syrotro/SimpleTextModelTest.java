package com.syrotro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * The text model's edits as a user makes them in the text frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SimpleTextModelTest {

    /** Bold on a part of a table cell's text (Table.docx: "B2" at 28) stays on that part. */
    @Test
    public void boldOnPartOfACellStaysOnThatPart() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(com.syrotro.vivo.office.R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(28L, 29L); // "B"
        frame.performAction(56, true);
        assertTrue(bold(doc, 28L));
        assertFalse(bold(doc, 29L));
    }

    private static boolean bold(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().isBold(doc.getLeaf(offset).getAttributes());
    }
}
