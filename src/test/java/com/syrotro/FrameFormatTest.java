package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import doc.model.api.Document2;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.wp.control.TextObject;

/**
 * Formatting from the text frame's option panel: with a word selected in edit mode, the user
 * opens the panel, goes to the Edit tab and picks 14 in the font size row; the word gets 14 pt
 * and the rest of the paragraph keeps its size. In the sheet frame the same row sizes the active
 * cell, in the slide frame the text of the text box that a tap selected. Then the bold item of the
 * font style row makes the same text bold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameFormatTest {

    @Test
    public void fontSizeFromTheEditTabGoesToTheSelection() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(0L, 4L); // "Plan"

        picked(frame, R.id.yozo_ui_main_option_id_wp_edit, R.id.yozo_ui_wp_option_id_font_size, "14").performClick();

        assertEquals(14f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(1L).getAttributes()), 0f);
        assertEquals(10.5f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(6L).getAttributes()), 0f);

        tapped(frame, R.id.yozo_ui_wp_option_id_font_style, R.id.yozo_ui_wp_option_id_font_bold);
        assertTrue(doc.getAttributeStyleManager().isBold(doc.getLeaf(1L).getAttributes()));
        assertFalse(doc.getAttributeStyleManager().isBold(doc.getLeaf(6L).getAttributes()));
    }

    @Test
    public void fontSizeFromTheEditTabGoesToTheSelectedTextBoxOfASlide() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        PresentationView pane = (PresentationView) MainApp.getInstance().getActivePane();
        ShapeObject title = pane.getPresentation().getSlide(0).getObjects()[0];
        SlideEditView view = pane.getSlideView();
        float[] centre = FrameRun.onScreen(view, title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        FrameRun.drag(view, centre, centre); // a tap selects the title
        TextObject text = (TextObject) title.getDataByPointer();
        Document2 doc = text.getEWord().getDocument();
        assertEquals(24f, size(doc, text.getStartOffset()), 0f);

        picked(frame, R.id.yozo_ui_main_option_id_pg_edit, R.id.yozo_ui_pg_option_id_edit_font_size, "20").performClick();

        assertEquals(20f, size(doc, text.getStartOffset()), 0f);
        assertEquals(20f, size(doc, text.getEndOffset() - 2), 0f);

        tapped(frame, R.id.yozo_ui_pg_option_id_edit_font_style, R.id.yozo_ui_pg_option_id_edit_font_bold);
        long last = text.getEndOffset() - 2;
        assertTrue(doc.getAttributeStyleManager().isBold(doc.getLeaf(last).getAttributes(), doc.getParagraph(last).getAttributes()));
    }

    @Test
    public void fontSizeFromTheEditTabGoesToTheActiveCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        assertNull(sheet.getAttribute(0, 0)); // A1, the active cell, has the default format

        picked(frame, R.id.yozo_ui_main_option_id_ss_edit, R.id.yozo_ui_ss_option_id_font_size, "14").performClick();

        assertEquals(14f, sheet.getAttribute(0, 0).size, 0f);
        assertNull(sheet.getAttribute(0, 1));

        tapped(frame, R.id.yozo_ui_ss_option_id_font_style, R.id.yozo_ui_ss_option_id_font_bold);
        assertTrue(sheet.getAttribute(0, 0).isBold);
        assertNull(sheet.getAttribute(0, 1));
    }

    /** The item of a size row on a tab of the expanded option panel. */
    private static TextView picked(AppFrameActivityAbstract frame, int tab, int row, String item) throws Exception {
        ArrayList<View> expand = new ArrayList<>();
        ((ViewControllerBase) frame.getViewController()).optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(1000, () -> false);
        frame.findViewById(tab).performClick();
        ViewGroup sizes = (ViewGroup) ((ViewGroup) frame.findViewById(row)).getChildAt(0);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if (item.contentEquals(((TextView) sizes.getChildAt(i)).getText())) {
                return (TextView) sizes.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps an item of a row of the panel's tab now shown (the font style row's bold: its check box). */
    private static void tapped(AppFrameActivityAbstract frame, int row, int item) throws Exception {
        RecyclerView items = frame.findViewById(row);
        items.findViewHolderForItemId(item).itemView.findViewById(R.id.yozo_ui_option_item_view).performClick();
        FrameRun.settle(500, () -> false);
    }

    private static float size(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset).getAttributes(), doc.getParagraph(offset).getAttributes());
    }
}
