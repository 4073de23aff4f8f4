package com.syrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import doc.model.api.Document2;
import emo.commonkit.media.PGMedia;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.shape.SheetShapeView;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;

/**
 * Inserting from the frame: in the text frame's edit mode, the insert picture quick option's
 * "picture" item asks the gallery for an image, and the picture the gallery gives back is put into
 * the document; shapes and a text box in the slide, sheet and text frames, each new object selected
 * alone; a sound file on a slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameInsertTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromTheGalleryGoesIntoTheDocument() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        WPShapeModel shapes = (WPShapeModel) ((WPShapeMediator) MainApp.getInstance().getEWord().getMediator()).getModel();
        assertNull(shapes.getAllObjects(false)); // no drawing objects yet

        controller.showQuickOption(R.id.yozo_ui_quick_option_wp_insert_picture);
        Intent pick = FrameRun.tapUntilStarted(frame, controller.optionView.findViewById(R.id.yozo_ui_quick_option_id_insert_picture), Intent.ACTION_PICK);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(frame.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(1, shapes.getAllObjects(false).length);
        ShapeObject inserted = shapes.getAllObjects(false)[0];
        assertEquals(0, inserted.getObjectType()); // a picture
        assertEquals(6, inserted.getLayoutType()); // in the line of text
        Rect r = inWindow(inserted); // drawn where its line holds it
        assertEquals("at " + r, 0xff3366cc, screen(frame.getWindow().getDecorView()).getPixel(r.centerX(), r.centerY()));
        long at = MainApp.getInstance().getEWord().getDocument().getPosition(inserted.getPositionID());
        assertTrue(app.layout.BorderUtil.getLineView(MainApp.getInstance().getWordProcessor().getWordView(), at, false).getHeight()
                >= inserted.getShowBounds().height); // its line as high as it
    }

    /**
     * In the slide frame's edit mode, the text box button puts a text box on the slide, being
     * edited; the insert shape quick option's ellipse and arrow put the shape of their panel item
     * ({2, 9}: basic shapes' ellipse; {1, 2}: the straight connector with an arrow at its end) on
     * the slide, selected; the ellipse drawn filled in the default colour of a new shape.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapeAndTextBoxFromTheQuickOptionsGoOnTheSlide() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        GraphicsMediator slide = MainApp.getInstance().getActiveMediator();

        // what the edit quick bar's text box button sends (ViewControllerPG.PgEditModeQuickOption); the bar's
        // resource array does not hold that button
        frame.performAction(42, null);
        ShapeObject textBox = last(slide);
        assertEquals(7, textBox.getObjectType());
        assertTrue(slide.getView().isEditing()); // its text being edited

        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_shape);
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_pg_insert_shape_4).performClick();
        ShapeObject ellipse = last(slide);
        assertEquals(3, ellipse.getShapeType());
        assertTrue(ellipse.isSelected());
        assertFalse(textBox.isSelected()); // a new object is selected alone
        SlideEditView view = ((PresentationView) MainApp.getInstance().getActivePane()).getSlideView();
        float[] beside = FrameRun.onScreen(view, 100, 650);
        FrameRun.drag(view, beside, beside); // nothing selected: no handles over the ellipse
        Bitmap drawn = screen(view);
        float[] centre = FrameRun.onScreen(view, ellipse.getX() + ellipse.getWidth() / 2, ellipse.getY() + ellipse.getHeight() / 2);
        assertEquals(0xff4f81bd, drawn.getPixel((int) centre[0], (int) centre[1])); // filled in the theme's accent 1

        FrameRun.settle(500, () -> false); // a tap blocks the next for 250 ms (BlockUtil)
        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_shape); // the selection changed the quick bar
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_pg_insert_shape_6).performClick();
        ShapeObject arrow = last(slide);
        assertEquals(32, arrow.getShapeType());
        assertEquals(0, arrow.getShapeByPointer().getBeginArrowStyle());
        assertEquals(1, arrow.getShapeByPointer().getEndArrowStyle());
        assertTrue(arrow.isSelected());
        assertFalse(ellipse.isSelected());

        frame.performAction(42, null); // a text box inserted while a shape is selected
        assertFalse(arrow.isSelected());
        assertTrue(slide.getView().isEditing());
    }

    /**
     * In a sheet (Budget.xlsx), the rectangle that the shape options' third insert item sends ({2,
     * 1}, ViewControllerSS; the option page's layout holds no such item) goes into the active sheet's
     * shapes with finite bounds (the sheet's shape view scales by the row heights: real fonts),
     * selected, anchored to the cells under its corners, and is drawn filled where it stands; dragged
     * by touch it moves and its anchors follow; a tap on a cell deselects it and selects the cell.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapeGoesIntoTheSheet() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView sheet = (SheetView) MainApp.getInstance().getActiveTable();
        Bitmap before = drawn(sheet);

        frame.performAction(41, new int[]{2, 1});
        ShapeObject[] shapes = sheet.getActiveSheet().getShapeModel().getAllObjects(false);
        assertEquals(1, shapes.length);
        ShapeObject rectangle = shapes[0];
        assertEquals(1, rectangle.getShapeType());
        assertTrue(Float.isFinite(rectangle.getX()) && Float.isFinite(rectangle.getY())
                && rectangle.getWidth() > 0 && rectangle.getHeight() > 0);
        assertTrue(rectangle.isSelected());
        assertEquals(9, frame.getActionValue(577)); // a shape selected

        Bitmap after = drawn(sheet);
        SheetShapeView view = (SheetShapeView) MainApp.getInstance().getActiveMediator().getView();
        double scale = view.getViewScale();
        Point2D from = ShapeHandleUtil.toScreenPoint(new Point2D.Double(rectangle.getX(), rectangle.getY()), scale,
                scale / view.getWHScale(), view.getViewLocation());
        Point2D to = ShapeHandleUtil.toScreenPoint(new Point2D.Double(rectangle.getX() + rectangle.getWidth(),
                rectangle.getY() + rectangle.getHeight()), scale, scale / view.getWHScale(), view.getViewLocation());
        int changed = 0;
        // where it stands
        for (int x = (int) from.getX() - 4; x < to.getX() + 4; x++) {
            for (int y = (int) from.getY() - 4; y < to.getY() + 4; y++) {
                changed += before.getPixel(x, y) != after.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue("the shape is not drawn", changed > 100);

        // filled (the theme's accent 1) at its centre: the sheet's shape view paints it, its cell anchors being the
        // cells under its corners, with the corners' offsets in them (the selection's handles lie on its frame)
        assertEquals(0xff4472c4, after.getPixel((int) (from.getX() + to.getX()) / 2, (int) (from.getY() + to.getY()) / 2));
        assertAnchoredAt(sheet.getActiveSheet(), rectangle);

        // dragged by its body, it moves with the finger (from the finger's first step past the touch slop: 48, 40 of
        // 60, 50 px) and its anchors follow, still the cells under its corners
        int row = rectangle.getStartRow();
        float x = (float) (from.getX() + to.getX()) / 2, y = (float) (from.getY() + to.getY()) / 2;
        FrameRun.drag(sheet, new float[]{x, y}, new float[]{x + 60, y + 50});
        Point2D moved = ShapeHandleUtil.toScreenPoint(new Point2D.Double(rectangle.getX(), rectangle.getY()), scale,
                scale / view.getWHScale(), view.getViewLocation());
        assertEquals(from.getX() + 48, moved.getX(), 1);
        assertEquals(from.getY() + 40, moved.getY(), 1);
        assertTrue(rectangle.getStartRow() > row);
        assertAnchoredAt(sheet.getActiveSheet(), rectangle);

        // a tap on cell A3 deselects it and makes A3 the active cell
        Rectangle a3 = sheet.getCellBounds(2, 0);
        float[] a3Centre = {(float) a3.getCenterX(), (float) a3.getCenterY()};
        FrameRun.drag(sheet, a3Centre, a3Centre);
        assertFalse(rectangle.isSelected());
        assertEquals(2, sheet.getActiveRow());
        assertEquals(0, sheet.getActiveColumn());
    }

    /**
     * In a text document (Plan.docx), the rectangle that the shape options' third insert item sends
     * ({2, 1}, ViewControllerWP) goes into the document at a position of its own, selected, as the
     * frame reads the selection (577: a shape), and is drawn on the page where it stands (outline, fill);
     * the text box of the first item (42) then replaces it in the selection and is edited.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // its outline is drawn
    public void shapeAndTextBoxGoIntoTheDocument() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        GraphicsMediator document = MainApp.getInstance().getActiveMediator();

        frame.performAction(41, new int[]{2, 1});
        ShapeObject rectangle = last(document);
        assertEquals(1, rectangle.getShapeType());
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        long at = doc.getPosition(rectangle.getPositionID());
        assertEquals(8, doc.getChar(at)); // the shape's mark in the text
        assertTrue(rectangle.isSelected());
        assertEquals(9, frame.getActionValue(577));
        Rect r = inWindow(rectangle); // on the page: its outline drawn where it stands
        View window = frame.getWindow().getDecorView();
        int longest = FrameRun.dark(window, new Rect(r.left - 2, r.top - 2, r.right + 3, r.top + 3))[1]; // along its top edge
        assertTrue("outline " + longest + " of " + r.width(), longest >= r.width() * 4 / 5);
        assertEquals(0xff4472c4, screen(window).getPixel(r.centerX(), r.centerY())); // filled in the theme's accent 1

        frame.performAction(42, null);
        ShapeObject textBox = last(document);
        assertEquals(7, textBox.getObjectType());
        assertFalse(rectangle.isSelected());
        assertTrue(document.getView().isEditing());
        assertEquals(5, frame.getActionValue(577)); // its text being edited
    }

    // ---- the Insert tab's hyperlink item in a text ----
    /**
     * In the text frame's edit mode, the Insert tab's hyperlink item opens the link dialog with the selected text as
     * its show text, editable; a selection over two paragraphs gives the locked "selected text" placeholder instead
     * (HyperlinkHandler.getShowText: a link's text stays within one paragraph).
     */
    @Test
    public void hyperlinkDialogShowsTheSelectedText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Lines.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        ArrayList<View> expand = new ArrayList<>();
        controller.optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(600, () -> false); // the panel drops a tap that follows another too fast
        frame.findViewById(R.id.yozo_ui_main_option_id_wp_insert).performClick();
        FrameRun.settle(600, () -> false);

        view.select(0L, 4L); // "Plan", in the first paragraph
        android.widget.EditText show = linkDialogShowText(frame);
        assertEquals("Plan", show.getText().toString());
        assertTrue(show.isEnabled());

        long end = doc.getParagraph(0L).getEndOffset(doc);
        view.select(end - 5, end + 5); // over the first paragraph's end into the second
        show = linkDialogShowText(frame);
        assertEquals(app.error.strings.SelectionStrings.selectedText, show.getText().toString());
        assertFalse(show.isEnabled());

        // wplink: OK sets the link, with its address as typed, on "Plan" and no further
        view.select(0L, 4L);
        android.app.Dialog dialog = linkDialog(frame);
        ((android.widget.EditText) dialog.findViewById(R.id.et_hyperlink_address)).setText("https://example.com/0");
        dialog.findViewById(R.id.dialog_title_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ((emo.wp.funcs.hyperlink.HyperlinkHandler) doc.getHandler(18)).getHyperlinkCount());
        assertEquals("Plan", doc.getTextString(0L, 4L));
        for (long at = 0; at < 4; at++) {
            assertEquals("https://example.com/0",
                    doc.getAttributeStyleManager().getHyperLink(doc.getLeaf(at).getAttributes()).getHyperlinkAddress());
        }
        assertNull(doc.getAttributeStyleManager().getHyperLink(doc.getLeaf(4L).getAttributes()));
    }

    /**
     * The show text field of the link dialog that the hyperlink item opens (the item drops a tap within 1.2 s of the
     * one before it, Utils.isFastClick: tapped again 100 ms apart, at most 30 times); the dialog is then closed.
     */
    private static android.widget.EditText linkDialogShowText(Activity frame) throws InterruptedException {
        android.app.Dialog dialog = linkDialog(frame);
        android.widget.EditText show = dialog.findViewById(R.id.et_hyperlink_show_text);
        dialog.dismiss();
        return show;
    }

    /** The link dialog the hyperlink item opens, left open. */
    private static android.app.Dialog linkDialog(Activity frame) throws InterruptedException {
        android.app.Dialog dialog = null;
        for (int tap = 0; dialog == null && tap < 30; tap++) {
            frame.findViewById(R.id.yozo_ui_wp_option_id_hyper_link).performClick();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (latest instanceof com.syrotro.ui.dialog.InsertHyperlinkDialog && latest.isShowing()) {
                dialog = latest;
            } else {
                Thread.sleep(100);
            }
        }
        org.junit.Assert.assertNotNull("the link dialog is not opened", dialog);
        return dialog;
    }

    /** Where the text page shows o in the frame's window, once the page has settled. */
    private static Rect inWindow(ShapeObject o) throws InterruptedException {
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(600, () -> false);
        Rectangle2D.Float r = o.getShowBounds();
        int[] in = new int[2];
        view.getLocationInWindow(in);
        int x = in[0] - view.getScrollX(), y = in[1] - view.getScrollY();
        return new Rect(x + Math.round(r.x * view.getZoom()), y + Math.round(r.y * view.getZoom()),
                x + Math.round((r.x + r.width) * view.getZoom()), y + Math.round((r.y + r.height) * view.getZoom()));
    }

    /** The view as the display draws it. */
    private static Bitmap screen(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** The object's anchors point back to its corners, each offset lying within its cell. */
    private static void assertAnchoredAt(Worksheet sheet, ShapeObject o) {
        Point2D start = SheetLayoutUtil.getCellPoint(sheet, o.getStartRow(), o.getStartColumn(), o.getStartCellHorScale(), o.getStartCellVerScale());
        Point2D end = SheetLayoutUtil.getCellPoint(sheet, o.getEndRow(), o.getEndColumn(), o.getEndCellHorScale(), o.getEndCellVerScale());
        assertEquals(o.getX(), start.getX(), 0.5);
        assertEquals(o.getY(), start.getY(), 0.5);
        assertEquals(o.getX() + o.getWidth(), end.getX(), 0.5);
        assertEquals(o.getY() + o.getHeight(), end.getY(), 0.5);
        assertTrue(o.getStartCellHorScale() >= 0 && o.getStartCellHorScale() < sheet.getColumnWidth(o.getStartColumn(), true));
        assertTrue(o.getStartCellVerScale() >= 0 && o.getStartCellVerScale() < sheet.getRowHeight(o.getStartRow(), false));
        assertTrue(o.getEndCellHorScale() >= 0 && o.getEndCellHorScale() <= sheet.getColumnWidth(o.getEndColumn(), true));
        assertTrue(o.getEndCellVerScale() >= 0 && o.getEndCellVerScale() <= sheet.getRowHeight(o.getEndRow(), false));
    }

    /** The sheet view as the display draws it (its cells are rendered on the view's worker, then drawn again). */
    private static Bitmap drawn(SheetView sheet) throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
        sheet.draw(new Canvas(screen));
        FrameRun.settle(2000, () -> false);
        sheet.draw(new Canvas(screen));
        return screen;
    }

    /** The object put on the slide (or into the document) last. */
    private static ShapeObject last(GraphicsMediator slide) {
        ShapeObject[] objects = slide.getModel().getAllObjects(false);
        return objects[objects.length - 1];
    }

    /**
     * In the slide frame's edit mode, the Insert tab's audio item asks for a sound file, and the
     * file given back is put on the slide as a media object (action 319).
     */
    @Test
    public void audioFromThePickerGoesOnTheSlide() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        Presentation presentation = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation();
        int objects = presentation.getSlide(0).getObjects().length;
        ArrayList<View> expand = new ArrayList<>();
        controller.optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(600, () -> false); // the panel drops a tap that follows another too fast
        frame.findViewById(R.id.yozo_ui_main_option_id_pg_insert).performClick();
        FrameRun.settle(600, () -> false);
        Intent pick = FrameRun.tapUntilStarted(frame, frame.findViewById(R.id.yozo_ui_pg_option_id_insert_audio), Intent.ACTION_GET_CONTENT);
        assertEquals("audio/*", pick.getType());
        File sound = new File(frame.getCacheDir(), "tone.wav"); // a WAV header and 100 silent samples
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(144).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(136).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(100);
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(wav.array());
        }
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));

        ShapeObject[] now = presentation.getSlide(0).getObjects();
        assertEquals(objects + 1, now.length);
        assertTrue(now[now.length - 1].getDataByPointer() instanceof PGMedia);
    }

    /**
     * Before a table, the hyperlink item on the first paragraph's "Plan" opens the link dialog: the shape search
     * walks the selection's leaves and stops at its end, short of the table.
     */
    @Test
    public void hyperlinkDialogBeforeATable() throws Exception {
        AppFrameActivityAbstract frame = tableInsertTab();
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();

        view.select(0L, 4L);
        assertEquals("Plan", linkDialogShowText(frame).getText().toString());
    }

    /** Table.docx in edit mode, its Insert tab shown. */
    private static AppFrameActivityAbstract tableInsertTab() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new java.io.File("src/test/resources/com/syrotro/Table.docx"));
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        ArrayList<View> expand = new ArrayList<>();
        controller.optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(600, () -> false);
        frame.findViewById(R.id.yozo_ui_main_option_id_wp_insert).performClick();
        FrameRun.settle(600, () -> false);
        return frame;
    }

    // ---- the link dialog's one-paragraph rule in a table ----
    /**
     * In a table, each cell's text is a paragraph of its own: the link dialog shows the text selected within a
     * cell, and the locked placeholder for a selection over two cells.
     */
    @Test
    public void hyperlinkDialogInATable() throws Exception {
        AppFrameActivityAbstract frame = tableInsertTab();
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();

        view.select(18L, 20L); // "A1"
        assertEquals("A1", linkDialogShowText(frame).getText().toString());
        view.select(19L, 22L); // "1", A1's mark, "B" of B1
        android.widget.EditText show = linkDialogShowText(frame);
        assertEquals(app.error.strings.SelectionStrings.selectedText, show.getText().toString());
        assertFalse(show.isEnabled());
    }

    /**
     * A new slide text box typed into, left for an inserted ellipse and typed into again: the second typing goes on
     * in the box (the ellipse's undo entry, which ends the typing run, is not merged with it).
     */
    @Test
    public void typingIntoASlideTextBoxAgainGoesOn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        GraphicsMediator slide = MainApp.getInstance().getActiveMediator();
        frame.performAction(42, null);
        ShapeObject textBox = last(slide);
        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("A", 1);

        controller.showQuickOption(R.id.yozo_ui_quick_option_pg_insert_shape);
        controller.optionView.findViewById(R.id.yozo_ui_quick_option_pg_insert_shape_4).performClick();
        slide.select(textBox, true);
        slide.getView().beginEdit(textBox);
        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("B", 1);
        TextObjectEditor text = (TextObjectEditor) textBox.getDataByPointer();
        assertEquals("AB", text.getTextString(text.getStartOffset(), text.getEndOffset()).trim());
    }

    /**
     * Ctrl+V in a slide text box being typed into pastes the clipboard's text at the caret, through the slides' own
     * paste (the box's editor is a presentation one), and undo takes the paste back alone.
     */
    @Test
    public void ctrlVInASlideTextBoxPastesAtTheCaret() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        com.syrotro.ui.widget.TitleToolbar title = FrameRun.edit(frame);
        frame.performAction(42, null);
        ShapeObject box = last(MainApp.getInstance().getActiveMediator());
        SimpleTextView editor = PUtilities.getActiveEditor();
        editor.onCreateInputConnection(new EditorInfo()).commitText("Note", 1);
        ((android.content.ClipboardManager) frame.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", "XY"));
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_V, new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_V, 0, android.view.KeyEvent.META_CTRL_ON | android.view.KeyEvent.META_CTRL_LEFT_ON));
        FrameRun.settle(1000, () -> false);
        TextObjectEditor text = (TextObjectEditor) box.getDataByPointer();
        assertEquals("NoteXY", text.getTextString(text.getStartOffset(), text.getEndOffset()).trim());

        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals("Note", text.getTextString(text.getStartOffset(), text.getEndOffset()).trim());
    }

    /**
     * In a slide text box of lines "a", "b", "c" and an empty one, Up twice goes to "b" and Down from there back to "c" (Up
     * stayed on the empty line: the search for the line above was bounded by the editor's height, one line's).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upAndDownMoveBetweenTheLinesOfASlideTextBox() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        frame.performAction(42, null);
        SimpleTextView editor = PUtilities.getActiveEditor();
        for (String line : new String[] {"a", "b", "c"}) {
            editor.onCreateInputConnection(new EditorInfo()).commitText(line, 1);
            WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_ENTER, 0);
        }
        long end = editor.getCaret().getDotOffset(); // the empty line after "c"
        WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_DPAD_UP, 0);
        long b = WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_DPAD_UP, 0);
        long c = WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertArrayEquals(new long[] {end - 4, end - 2}, new long[] {b, c});
    }

    // Insert > Chart in a document, and its data source
    /**
     * In the text frame's edit mode, the chart type page's first column chart (44 {0, 0}) puts a chart of the default data
     * into the document, drawn on the page; selected, the chart options' data source (588) edits that data (its first
     * series 35, 78, 71, 75) in a table linked to the chart, on the page. Both did nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartGoesIntoTheDocumentAndItsDataSourceIsEdited() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        GraphicsMediator document = MainApp.getInstance().getActiveMediator();
        frame.performAction(44, new int[]{0, 0});
        ShapeObject chart = last(document);
        emo.chart.control.VChart vchart = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart();
        Rect r = inWindow(chart);
        int[] blue = {0}; // the first series' columns, once the drawing worker has drawn them
        FrameRun.settle(5000, () -> {
            Bitmap drawn = screen(frame.getWindow().getDecorView());
            blue[0] = 0;
            for (int y = r.top; y < r.bottom; y++) {
                for (int x = r.left; x < r.right; x++) {
                    blue[0] += drawn.getPixel(x, y) == 0xff4f81bd ? 1 : 0;
                }
            }
            return blue[0] > r.width() * r.height() / 50;
        });
        assertTrue("blue " + blue[0] + " in " + r, blue[0] > r.width() * r.height() / 50);

        document.select(chart, true);
        frame.performAction(588, null);
        emo.ss.ctrl.EmbedTable table = (emo.ss.ctrl.EmbedTable) document.getView().getEditObject().getDataByPointer();
        assertTrue(table.isEditing());
        assertEquals(chart.getObjectID(), table.getTableChart());
        assertEquals(vchart.isheet.getMainSheet(), table.getSheet());
        assertArrayEquals(new double[]{35, 78, 71, 75},
                emo.chart.model.ChartSeriesData.getSeriesValues(vchart.isheet, vchart.chartIndex, 0, 4), 0);
        assertEquals(MainApp.getInstance().getWordProcessor().getWordView(), ((View) table.getEditor()).getParent().getParent());
    }

    /**
     * The data source of a chart inserted into a document (Plan.docx): B2 of its table tapped, a
     * number typed (on a phone the cell editor keeps the keys: there is no formula bar outside the
     * sheet frame), then the table closed. The chart's first value follows.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the table's rows get their heights
    public void aNumberTypedIntoTheChartsDataTableChangesTheChart() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        GraphicsMediator document = MainApp.getInstance().getActiveMediator();
        frame.performAction(44, new int[]{0, 0});
        ShapeObject chart = last(document);
        emo.chart.control.VChart vchart = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart();
        document.select(chart, true);
        frame.performAction(588, null);
        SheetView table = (SheetView) document.getView().getEditObject().getDataByPointer().getEditor();
        Rectangle b2 = table.getCellBounds(1, 1);
        float[] centre = {(float) b2.getCenterX(), (float) b2.getCenterY()};
        FrameRun.drag(table, centre, centre);
        table.onCreateInputConnection(new EditorInfo()).commitText("99", 1);
        ((emo.graphics.GraphicsEditView) document.getView()).stopEdit(); // the table is closed
        assertArrayEquals(new double[]{99, 78, 71, 75},
                emo.chart.model.ChartSeriesData.getSeriesValues(vchart.isheet, vchart.chartIndex, 0, 4), 0);
    }

    // a slide's inserted chart through .pptx and .ppt
    /**
     * A chart inserted on a slide (44 {0, 0}) takes its values from the cells of its table; saved as .pptx or .ppt and
     * reopened, it keeps them, its series' names and categories (the chart part wrote only the values cached in the
     * chart; the .ppt's workbook of the chart holds no sheet of those cells).
     */
    @Test
    public void aSlidesInsertedChartKeepsItsValuesThroughPptxAndPpt() throws Exception {
        for (String name : new String[]{"Chart.pptx", "Chart.ppt"}) {
            AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
            FrameRun.edit(frame);
            frame.performAction(44, new int[]{0, 0});
            File file = new File(java.nio.file.Files.createTempDirectory("chart").toFile(), name);
            app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(2, file.getPath());
            writer.open();
            assertTrue(writer.writeTo(((PresentationView) MainApp.getInstance().getActivePane()).getPresentation(), file, file.getPath()));
            writer.dispose();
            FrameRun.open(file);
            ShapeObject[] objects = ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation().getSlide(0).getObjects();
            emo.chart.control.VChart chart = ((emo.chart.model.ApplicationChart) objects[objects.length - 1].getDataByPointer()).getVChart();
            assertEquals(name, "[35.0, 78.0, 71.0, 75.0] West [Q1, Q2, Q3, Q4]", java.util.Arrays.toString(emo.chart.model.ChartSeriesData.getSeriesValues(
                    chart.isheet, chart.chartIndex, 0, 4)) + " " + emo.chart.model.ChartSeriesData.getSeriesName(chart.isheet, chart.chartIndex, 1)
                    + " " + java.util.Arrays.toString(emo.chart.model.ChartSeriesData.getCategoryStrings(chart.isheet, chart.chartIndex, 0, 4, null)));
        }
    }

    // keys in a chart's data table and the table being edited in a document
    /**
     * In the data table of a chart inserted into Plan.docx, "99" typed into B2, then a hardware Enter and Tab on the cell
     * editor: Enter breaks the line in the cell, as the cell editor does in a sheet, and Tab stores 99 (the chart follows)
     * and moves on to C2 (both keys threw); then the frame's undo (37): B2 holds 35 again. Then C2, where Tab went, cleared (the cell menu's clear) and undone: it comes back. Both edits went
     * to the table's book instead of the document's undo, as the active table was the sheet frame's only.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoTakesBackWhatWasTypedOrClearedInTheChartsDataTable() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        com.syrotro.ui.widget.TitleToolbar title = FrameRun.edit(frame);
        GraphicsMediator document = MainApp.getInstance().getActiveMediator();
        frame.performAction(44, new int[]{0, 0});
        emo.chart.control.VChart vchart = ((emo.chart.model.ApplicationChart) last(document).getDataByPointer()).getVChart();
        document.select(last(document), true);
        frame.performAction(588, null);
        SheetView table = (SheetView) document.getView().getEditObject().getDataByPointer().getEditor();
        Rectangle b2 = table.getCellBounds(1, 1);
        float[] centre = {(float) b2.getCenterX(), (float) b2.getCenterY()};
        FrameRun.drag(table, centre, centre);
        table.onCreateInputConnection(new EditorInfo()).commitText("99", 1);
        SimpleTextView editor = table.getCellEditor().getCellEditor();
        WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_ENTER, 0);
        assertTrue(editor.getText().startsWith("99\r"));
        WordTableTest.press(editor, android.view.KeyEvent.KEYCODE_TAB, 0);
        assertArrayEquals(new int[]{1, 2}, new int[]{table.getActiveRow(), table.getActiveColumn()});
        assertArrayEquals(new double[]{99, 78, 71, 75},
                emo.chart.model.ChartSeriesData.getSeriesValues(vchart.isheet, vchart.chartIndex, 0, 4), 0);
        assertTrue(title.isItemEnabled(R.id.yozo_ui_toolbar_button_undo)); // the title bar's undo shows it
        frame.performAction(37, null);
        assertEquals("35", String.valueOf(table.getActiveSheet().getCellValue(1, 1)));
        Object c2 = table.getActiveSheet().getCellValue(1, 2);
        table.getModel().clearRangeValue();
        assertNull(table.getActiveSheet().getCellValue(1, 2));
        frame.performAction(37, null);
        assertEquals(c2, table.getActiveSheet().getCellValue(1, 2));
    }

    // a chart read from a .pptx has its data table
    /**
     * Chart.pptx's column chart (cached values 12, 30, 42, no workbook) selected, data source (587): its table opens
     * with the values laid out as an inserted chart's, "Profit" typed into A2 (the series' name), Tab, and "99"
     * into B2 change the chart, and the chart keeps them through .pptx (the name was written from its stale cache),
     * its category "01" as text (the categories were all made numbers).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNumberTypedIntoAReadSlideChartsTableChangesTheChart() throws Exception {
        // its second category "B" made "01": a category that reads as a number stays text
        File source = new File(java.nio.file.Files.createTempDirectory("source").toFile(), "Chart.pptx");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/start/Chart.pptx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(source))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(new String(in.getInputStream(e).readAllBytes(), "ISO-8859-1").replace("<c:v>B</c:v>", "<c:v>01</c:v>").getBytes("ISO-8859-1"));
            }
        }
        AppFrameActivityAbstract frame = FrameRun.open(source);
        FrameRun.edit(frame);
        GraphicsMediator slide = MainApp.getInstance().getActiveMediator();
        ShapeObject chart = last(slide);
        emo.chart.control.VChart vchart = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart();
        slide.select(chart, true);
        frame.performAction(587, null);
        SheetView table = (SheetView) slide.getView().getEditObject().getDataByPointer().getEditor();
        assertEquals("Sales", String.valueOf(table.getActiveSheet().getCellValue(1, 0)));
        Rectangle a2 = table.getCellBounds(1, 0);
        float[] centre = {(float) a2.getCenterX(), (float) a2.getCenterY()};
        FrameRun.drag(table, centre, centre);
        table.onCreateInputConnection(new EditorInfo()).commitText("Profit", 1);
        WordTableTest.press(table.getCellEditor().getCellEditor(), android.view.KeyEvent.KEYCODE_TAB, 0);
        table.onCreateInputConnection(new EditorInfo()).commitText("99", 1);
        ((emo.graphics.GraphicsEditView) slide.getView()).stopEdit();
        assertArrayEquals(new double[]{99, 30, 42},
                emo.chart.model.ChartSeriesData.getSeriesValues(vchart.isheet, vchart.chartIndex, 0, 3), 0);
        assertEquals("Profit", emo.chart.model.ChartSeriesData.getSeriesName(vchart.isheet, vchart.chartIndex, 0));
        File pptx = new File(java.nio.file.Files.createTempDirectory("chart").toFile(), "Chart.pptx");
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(((PresentationView) MainApp.getInstance().getActivePane()).getPresentation(), pptx, pptx.getPath()));
        writer.dispose();
        FrameRun.open(pptx);
        vchart = ((emo.chart.model.ApplicationChart) last(MainApp.getInstance().getActiveMediator()).getDataByPointer()).getVChart();
        assertArrayEquals(new double[]{99, 30, 42},
                emo.chart.model.ChartSeriesData.getSeriesValues(vchart.isheet, vchart.chartIndex, 0, 3), 0);
        assertEquals("[A, 01, C]", java.util.Arrays.toString(emo.chart.model.ChartSeriesData.getCategoryStrings(vchart.isheet, vchart.chartIndex, 0, 3, null)));
        assertEquals("Profit", emo.chart.model.ChartSeriesData.getSeriesName(vchart.isheet, vchart.chartIndex, 0));
    }

    // an inserted bubble chart through .pptx
    /**
     * A chart inserted on a slide (44 {0, 0}) turned into a bubble chart (163 {8, 0}) takes its bubble sizes and series
     * names from its table's cells; saved as .pptx and reopened, it keeps them (the chart part wrote only cached ones).
     */
    @Test
    public void aSlidesInsertedBubbleChartKeepsItsSizesThroughPptx() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        frame.performAction(44, new int[]{0, 0});
        frame.performAction(163, new int[]{8, 0});
        File pptx = new File(java.nio.file.Files.createTempDirectory("chart").toFile(), "Bubble.pptx");
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(((PresentationView) MainApp.getInstance().getActivePane()).getPresentation(), pptx, pptx.getPath()));
        writer.dispose();
        FrameRun.open(pptx);
        emo.chart.control.VChart chart = ((emo.chart.model.ApplicationChart) last(MainApp.getInstance().getActiveMediator()).getDataByPointer()).getVChart();
        assertEquals("[35.0, 78.0, 71.0, 75.0] West", java.util.Arrays.toString(emo.chart.model.ChartSeriesData.getBubbleValues(
                chart.isheet, chart.chartIndex, 0, 4)) + " " + emo.chart.model.ChartSeriesData.getSeriesName(chart.isheet, chart.chartIndex, 1));
    }
}
