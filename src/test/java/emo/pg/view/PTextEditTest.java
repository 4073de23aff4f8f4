/*
 * Two tests open the sample presentation through SlideEditTest.open and drive the slide editor the
 * way the frame's actions do. One demotes the first paragraph of the second slide's body and
 * expects its level to grow by one; the other inserts a table and checks its row and column
 * counts.
 */
package emo.pg.view;

import static org.junit.Assert.assertEquals;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.table.model.Table;

import doc.model.api.Document2;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Slide text edited through the slide text actions (emo.pg.ptext), after the frame has opened a .pptx. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class PTextEditTest {

    @Test
    public void aDemotedBodyParagraphGoesOneLevelDown() throws Exception {
        Presentation presentation = SlideEditTest.open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        ShapeObject body = presentation.getSlide(1).getObjects()[1];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        SimpleTextView editor = PUtilities.getActiveEditor();
        // The body's start offset serves both to find its first paragraph and, below, as the caret
        // position.
        long start = ((TextObjectEditor) body.getDataByPointer()).getStartOffset();
        Document2 doc = editor.getDocument();
        // The level is read before the demote, so the check is relative: a paragraph at level 0 is
        // expected at 1 afterwards.
        int level = doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(start).getAttributes());
        // the caret in "First point", then Alt+Shift+Right (PAction: barDeomote)
        editor.select(start, start);
        editor.getActionManager().barDeomote(editor);
        assertEquals(level + 1, doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(start).getAttributes()));
    }

    @Test
    public void anInsertedTableHasTheRowsAndColumnsAskedFor() throws Exception {
        Presentation presentation = SlideEditTest.open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // 3 rows and 2 columns (PresentationView.call(260))
        PUtilities.insertFT(view, 3, 2);
        ShapeObject[] shapes = presentation.getSlide(0).getObjects();
        // No slide is changed first, so the table is looked for as the last shape of the first
        // slide, where insertFT is expected to append it.
        TextObjectEditor text = (TextObjectEditor) shapes[shapes.length - 1].getDataByPointer();
        Document2 doc = ((emo.wp.control.TextObject) text).getEWord().getDocument();
        // The table is searched for at the text's start offset, so it has to begin the frame's
        // text.
        Table table = TableUtils.findTableAt(text.getStartOffset(), doc);
        assertEquals(3, table.getRowCount());
        assertEquals(3, table.getColCount()); // two columns and the rows' end marks
    }
}
