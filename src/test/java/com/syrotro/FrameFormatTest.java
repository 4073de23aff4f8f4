package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;
import app.table.model.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import doc.model.api.Document2;
import emo.commonkit.number.NumberUtil;
import emo.interfacekit.table.TableUtils;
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
 *
 * The other panels' rows: the Insert tab's shape and table rows put a shape on the
 * slide and a table into the text; the shape tab of the tapped shape gives it an outline 5 points
 * wide, a red fill and, from its size dialog, a size of 3 x 1 cm; the picture tab of a tapped
 * picture turns it right and gives it an outline.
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

    @Test
    public void aShapeFromTheInsertTabTakesTheShapeTabsOutlineFillAndSize() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        MainApp app = MainApp.getInstance();
        PresentationView pane = (PresentationView) app.getActivePane();
        tab(frame, R.id.yozo_ui_main_option_id_pg_insert);
        tapped(frame, R.id.yozo_ui_pg_option_id_insert_shape, R.id.yozo_ui_pg_option_id_insert_shape_03);
        ShapeObject[] objects = pane.getPresentation().getSlide(0).getObjects();
        assertEquals(2, objects.length); // the title and the new shape
        tappedOn(pane.getSlideView(), objects[1]); // the frame shows the options of what a tap selects
        assertEquals(9, app.getActionValue(577));

        tab(frame, R.id.yozo_ui_main_option_id_pg_shape);
        tapped(frame, R.id.yozo_ui_pg_option_id_shape_border_width, R.id.yozo_ui_pg_option_id_shape_border_width_05);
        assertEquals(5f, app.getActionValue(97)); // its outline is 5 points wide
        tapped(frame, R.id.yozo_ui_pg_option_id_shape_fill_color, R.id.yozo_ui_pg_option_id_shape_fill_color_red);
        assertEquals(frame.getColor(R.color.yozo_ui_color_red), app.getActionValue(90));
        // its size from the quick functions' row: the size dialog, in centimetres (at most 1.2 times
        // the document view, here 1 cm high beside the expanded panel)
        tapped(frame, R.id.yozo_ui_pg_option_id_shape_quick_function, R.id.yozo_ui_pg_option_id_shape_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.shape_width)).setText("3");
        ((ClearableEditText) dialog.findViewById(R.id.shape_height)).setText("1");
        dialog.findViewById(R.id.dialog_title_ok).performClick();
        assertEquals(NumberUtil.pointToPixel(NumberUtil.cmToUnits(3)), objects[1].getWidth(), 0.5);
        assertEquals(NumberUtil.pointToPixel(NumberUtil.cmToUnits(1)), objects[1].getHeight(), 0.5);
    }

    @Test
    public void aTableFromTheInsertTabGoesIntoTheText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(17L, 17L); // at the end of "Plan for the week"
        tab(frame, R.id.yozo_ui_main_option_id_wp_insert);
        tapped(frame, R.id.yozo_ui_wp_option_id_insert_table, R.id.yozo_ui_wp_option_id_table_style_01);
        Table table = TableUtils.getTableOfElement(doc.getParagraph(0L), doc);
        assertEquals(4, table.getRowCount());
    }

    @Test
    public void aCaretInATableCellShowsTheTableTabWhoseCellColourFillsTheCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(17L, 17L);
        tab(frame, R.id.yozo_ui_main_option_id_wp_insert);
        tapped(frame, R.id.yozo_ui_wp_option_id_insert_table, R.id.yozo_ui_wp_option_id_table_style_01);
        long caret = view.getSelectionStart(); // in the new table's first cell
        Table table = TableUtils.getTableOfElement(doc.getParagraph(0L), doc);
        assertEquals(Boolean.TRUE, MainApp.getInstance().getActionValue(453)); // in a table
        // the frame turns to its Table tab
        assertEquals(R.id.yozo_ui_main_option_id_wp_table, ((ViewControllerBase) frame.getViewController()).optionView.currentMainOption());

        int fill = table.getCell(caret, doc).getFormat().getAlign(); // the style's (its fill index)
        int next = table.getRow(1).getChildren().get(0).getFormat().getAlign();
        tapped(frame, R.id.yozo_ui_wp_option_id_cells_fill_color, R.id.yozo_ui_wp_option_id_cell_fill_color_red); // the tab's cell colour
        assertTrue(table.getCell(caret, doc).getFormat().getAlign() != fill); // the caret's cell takes it
        assertEquals(next, table.getRow(1).getChildren().get(0).getFormat().getAlign()); // the next row's keeps its own
    }

    @Test
    public void aPictureTurnsAndTakesAnOutlineFromThePictureTab() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ShapeObject picture = FrameRotateFlipTest.insertPicture(frame, 40, 30);
        tappedOn(((PresentationView) MainApp.getInstance().getActivePane()).getSlideView(), picture);
        assertEquals(8, MainApp.getInstance().getActionValue(577));

        tab(frame, R.id.yozo_ui_main_option_id_pg_picture);
        tapped(frame, R.id.yozo_ui_pg_option_id_picture_quick_function, R.id.yozo_ui_pg_option_id_picture_rotate_right);
        assertEquals(90f, picture.getRotateAngle(), 0f);
        tapped(frame, R.id.yozo_ui_pg_option_id_picture_border_width, R.id.yozo_ui_pg_option_id_picture_border_width_03);
        assertEquals(3f, MainApp.getInstance().getActionValue(97));
    }

    /** A tap below the object (nothing selected), then one on its middle (it alone selected). */
    static void tappedOn(SlideEditView view, ShapeObject object) throws Exception {
        float[] below = FrameRun.onScreen(view, object.getX(), 480);
        FrameRun.drag(view, below, below);
        float[] middle = FrameRun.onScreen(view, object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2);
        FrameRun.drag(view, middle, middle);
        FrameRun.settle(500, () -> false);
    }

    /** Expands the option panel (its button toggles it) and opens its tab. */
    static void tab(AppFrameActivityAbstract frame, int tab) throws Exception {
        ArrayList<View> expand = new ArrayList<>();
        ((ViewControllerBase) frame.getViewController()).optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (!((ViewControllerBase) frame.getViewController()).optionView.isExpanded()) {
            expand.get(0).performClick();
        }
        FrameRun.settle(5000, () -> frame.findViewById(tab) != null);
        frame.findViewById(tab).performClick();
        FrameRun.settle(500, () -> false);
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

    /** Taps an item of a row of the panel's page now shown (the font style row's bold: its check box). */
    static void tapped(AppFrameActivityAbstract frame, int row, int item) throws Exception {
        RecyclerView[] items = new RecyclerView[1];
        // a page just opened is laid out first
        FrameRun.settle(5000, () -> (items[0] = group(frame.getWindow().getDecorView(), row, item)) != null);
        items[0].findViewHolderForItemId(item).itemView.findViewById(R.id.yozo_ui_option_item_view).performClick();
        FrameRun.settle(500, () -> false);
    }

    /** The option group of that id which shows the item (a quick bar item may share the id). */
    private static RecyclerView group(View view, int id, int item) {
        if (view instanceof RecyclerView && view.getId() == id && ((RecyclerView) view).findViewHolderForItemId(item) != null) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = group(((ViewGroup) view).getChildAt(i), id, item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static float size(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset).getAttributes(), doc.getParagraph(offset).getAttributes());
    }
    /** Grow (688) at a caret in "Plan", then typing: the typed text has the grown size. It had 10.5 (the size was lost). */
    @Test
    public void growAtACaretSizesTheTextTypedNext() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(2L, 2L);
        frame.performAction(688, Boolean.TRUE);
        view.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("X", 1);
        assertEquals("X", doc.getTextString(2L, 1L));
        assertEquals(11f, size(doc, 2L), 0f);
    }
}
