package emo.pg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.solid.ListLevel;
import com.syrotro.architecture.ArchCore;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Slides edited the way the phone frame edits them, after the frame has opened a .pptx. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SlideEditTest {

    /** Placeholders.pptx opened as the slide frame opens it (SlideBulletTest opens it this way too). */
    static Presentation open() throws Exception {
        File source = File.createTempFile("placeholders", ".pptx");
        try (InputStream in = SlideEditTest.class.getResourceAsStream("/emo/fc/h/animation/Placeholders.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return open(source);
    }

    /** Opens the file as the phone frame does and gives its presentation once the slide view shows it. */
    private static Presentation open(File source) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start hands the application to ArchCore (OfficeApplication.configArchCore); the
        // phone frame marks the device a phone (AppFrameActivity.onCreate), makes the engine and opens
        ArchCore.init(app);
        SystemConfig.PHONE = true;
        YozoApplication.getInstance().init(app, null);
        YozoApplication.getInstance().openFile(null, source.getName(), source.getPath(), null, -1L, false, -1, -1, null,
                -1, -1, false, false);
        // the reader runs on its own thread and hands the view to the main thread (a first open of a test JVM under load
        // takes longer than 10 s)
        for (int i = 0; i < 600 && !(MainApp.getInstance().getActivePane() instanceof PresentationView); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(MainApp.getInstance().getActivePane() instanceof PresentationView);
        return ((PresentationView) MainApp.getInstance().getActivePane()).getPresentation();
    }

    private static String text(ShapeObject shape) {
        TextObjectEditor text = (TextObjectEditor) shape.getDataByPointer();
        return text.getTextString(text.getStartOffset(), text.getEndOffset());
    }

    @Test
    public void typedTextGoesIntoThePlaceholderAndTheOutline() throws Exception {
        Presentation presentation = open();
        ShapeObject title = presentation.getSlide(0).getObjects()[0];
        assertTrue(text(title).startsWith("Quarter report"));

        // a tap on the title selects it and puts it into editing (SlideEditView's drop path), the
        // keyboard's text goes to the editing text (TextInputConnection.commitText)
        presentation.getMediator().select(title, true);
        presentation.getMediator().getView().beginEdit(title);
        SimpleTextView editor = PUtilities.getActiveEditor();
        assertNotNull(editor);
        SelectionOps.insertText("New", editor, true, true);

        assertTrue(text(title), text(title).startsWith("Quarter reportNew"));
        Document2 outline = presentation.getOutlineDoc();
        assertTrue(outline.getTextString(0, outline.getLength(0)).startsWith("Quarter reportNew"));
    }

    @Test
    public void aParagraphTypedIntoTheBodyAndTextIntoTheTextBoxGoWhereTyped() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // the second slide's body tapped into editing (the caret goes behind its text): Enter and a word
        view.getManager().gotoSlide(1);
        ShapeObject[] shapes = presentation.getSlide(1).getObjects();
        presentation.getMediator().select(shapes[1], true);
        presentation.getMediator().getView().beginEdit(shapes[1]);
        SelectionOps.insertText("\nThird", PUtilities.getActiveEditor(), true, true);
        // then its text box (no placeholder)
        presentation.getMediator().select(shapes[2], true);
        presentation.getMediator().getView().beginEdit(shapes[2]);
        SelectionOps.insertText("New", PUtilities.getActiveEditor(), true, true);

        assertEquals("First point\nDetail\nSecond point\nThird\n", text(shapes[1]));
        assertEquals("Boxed noteNew\n", text(shapes[2]));
        Document2 outline = presentation.getOutlineDoc();
        assertEquals("Quarter report\nNorth and south\nResults\nFirst point\nDetail\nSecond point\nThird\n",
                outline.getTextString(0, outline.getLength(0)));
    }

    @Test
    public void insertedPictureJoinsTheCurrentSlide() throws Exception {
        Presentation presentation = open();
        int count = presentation.getSlide(0).getObjectCount();
        File picture = File.createTempFile("picture", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        // the frame's picture choice (ViewControllerBase: performAction(241, path))
        MainApp.getInstance().actionEvent(241, picture.getPath());

        ShapeObject[] shapes = presentation.getSlide(0).getObjects();
        assertEquals(count + 1, shapes.length);
        assertEquals(0, shapes[count].getObjectType());
    }

    @Test
    public void appliedLayoutAddsItsPlaceholdersAndKeepsTheText() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // a tap on the second slide's thumbnail, then "title and two texts" in the layout list
        // (ViewControllerPG: performAction(67, position) when it differs from getActionValue(67))
        view.getManager().gotoSlide(1);
        int count = presentation.getSlide(1).getObjectCount();
        MainApp.getInstance().actionEvent(67, 8);

        assertEquals(8, MainApp.getInstance().getActionValue(67));
        ShapeObject[] shapes = presentation.getSlide(1).getObjects();
        assertEquals(count + 1, shapes.length);
        assertTrue(text(shapes[0]).startsWith("Results"));
        assertTrue(text(shapes[1]).startsWith("First point"));
    }

    @Test
    public void appliedTemplateGivesEverySlideItsMasterAndKeepsTheText() throws Exception {
        Presentation presentation = open();
        // edit mode, then the design template list's blank template (ViewControllerPG.PGTempleteOption:
        // performAction(243, {"0", path}) with the path of yozo_ui_pg_option_array_templete_path)
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(243, new String[] { "0", "template/空白.eit" });

        assertEquals("空白", MainApp.getInstance().getActionValue(243));
        for (int i = 0; i < presentation.getSlideCount(); i++) {
            assertEquals("空白", presentation.getSlide(i).getMaster().getMasterName());
        }
        assertTrue(text(presentation.getSlide(0).getObjects()[0]).startsWith("Quarter report"));
        assertTrue(text(presentation.getSlide(1).getObjects()[1]).startsWith("First point"));
    }

    @Test
    public void newSlideHasTheMastersPlaceholdersAndTheOthersKeepTheirText() throws Exception {
        Presentation presentation = open();
        // the edit button (ViewControllerPG: performAction(355)), then the quick bar's new-slide
        // button (performAction(575, null)): a slide of the default style after the current one
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(575, null);

        assertEquals(3, presentation.getSlideCount());
        assertEquals(1, presentation.getCurrentSlideIndex());
        ShapeObject[] added = presentation.getSlide(1).getObjects();
        assertEquals(2, added.length);
        assertEquals(13, added[0].getPlaceHolderType());
        assertEquals(14, added[1].getPlaceHolderType());
        assertTrue(text(presentation.getSlide(0).getObjects()[1]).startsWith("North and south"));
        assertTrue(text(presentation.getSlide(2).getObjects()[0]).startsWith("Results"));
        assertTrue(text(presentation.getSlide(2).getObjects()[2]).startsWith("Boxed note"));
    }

    @Test
    public void newSlideIsUndoneAndRedone() throws Exception {
        Presentation presentation = open();
        // edit mode, the new-slide button, then the title bar's undo and redo
        // (ViewControllerBase: performAction(37 / 38, null))
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(575, null);
        MainApp.getInstance().actionEvent(37, null);
        assertEquals(2, presentation.getSlideCount());
        assertTrue(text(presentation.getSlide(1).getObjects()[0]).startsWith("Results"));
        MainApp.getInstance().actionEvent(38, null);
        assertEquals(3, presentation.getSlideCount());
        assertEquals(2, presentation.getSlide(1).getObjectCount());
    }

    @Test
    public void copiedSlideIsPasted() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // in edit mode a touch on the slide list gives it the focus (OutlineSorterView.onTouchEvent);
        // the current slide's menu copies and pastes it (OutlineItemStyle.onReselected)
        MainApp.getInstance().actionEvent(355, null);
        view.setCurrentFocusView2(0);
        view.getManager().dispatchAction(34, null);
        view.getManager().dispatchAction(36, null);

        assertEquals(3, presentation.getSlideCount());
        // the copy goes after the slide and holds its text; the slides keep theirs
        for (int i = 0; i < 2; i++) {
            ShapeObject[] shapes = presentation.getSlide(i).getObjects();
            assertTrue(text(shapes[0]), text(shapes[0]).startsWith("Quarter report"));
            assertTrue(text(shapes[1]), text(shapes[1]).startsWith("North and south"));
        }
        assertTrue(text(presentation.getSlide(2).getObjects()[0]).startsWith("Results"));
        assertTrue(text(presentation.getSlide(2).getObjects()[1]).startsWith("First point"));
        assertTrue(text(presentation.getSlide(2).getObjects()[2]).startsWith("Boxed note"));
    }

    @Test
    public void copiedLastSlideIsPastedBehindIt() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // the last slide (a body of three paragraphs) copied and pasted from its menu
        MainApp.getInstance().actionEvent(355, null);
        view.getManager().gotoSlide(1);
        view.setCurrentFocusView2(0);
        view.getManager().dispatchAction(34, null);
        view.getManager().dispatchAction(36, null);

        assertEquals(3, presentation.getSlideCount());
        for (int i = 1; i < 3; i++) {
            ShapeObject[] shapes = presentation.getSlide(i).getObjects();
            assertEquals("Results\n", text(shapes[0]));
            assertEquals("First point\nDetail\nSecond point\n", text(shapes[1]));
            assertTrue(text(shapes[2]), text(shapes[2]).startsWith("Boxed note"));
        }
    }

    @Test
    public void deletedSlideIsGoneAndTheOthersKeepTheirText() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // in edit mode the slide list has the focus; the current slide's menu deletes it (OutlineItemStyle.onReselected)
        MainApp.getInstance().actionEvent(355, null);
        view.setCurrentFocusView2(0);
        view.getManager().deleteOrCutSlides(0);

        assertEquals(1, presentation.getSlideCount());
        ShapeObject[] shapes = presentation.getSlide(0).getObjects();
        assertTrue(text(shapes[0]), text(shapes[0]).startsWith("Results"));
        assertTrue(text(shapes[1]), text(shapes[1]).startsWith("First point"));
        assertTrue(text(shapes[2]), text(shapes[2]).startsWith("Boxed note"));
        Document2 outline = presentation.getOutlineDoc();
        assertTrue(outline.getTextString(0, outline.getLength(0)).startsWith("Results"));
        // the title bar's undo brings it back
        MainApp.getInstance().actionEvent(37, null);
        assertSlides(presentation, "Quarter report", "Results");
    }

    @Test
    public void slideMovedUpAndBackKeepsItsText() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        OutlineSorterView sorter = view.getNormalView().getOutlineView();
        // in edit mode a long press on a slide's thumbnail picks it up, the finger is lifted at another
        // place (OutlineSorterView: onLongPress, then onTouchEvent's release): the second slide over
        // the first, then the first behind the second
        MainApp.getInstance().actionEvent(355, null);
        drag(sorter, 1, 0);
        assertEquals(0, presentation.getCurrentSlideIndex());
        assertSlides(presentation, "Results", "Quarter report");
        drag(sorter, 0, 2);
        assertEquals(1, presentation.getCurrentSlideIndex());
        assertSlides(presentation, "Quarter report", "Results");
    }

    /** A long press on thumbnail from, released at the gap before thumbnail to. */
    private static void drag(OutlineSorterView sorter, int from, int to) {
        int step = sorter.isVertical ? OutlineSorterView.itemHeight : PgOutlineView.outlineWidth;
        long t = android.os.SystemClock.uptimeMillis();
        float at = from * step + 10;
        sorter.onLongPress(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sorter.isVertical ? 10 : at, sorter.isVertical ? at : 10, 0));
        float gap = Math.max(to * step - 1, 1);
        sorter.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, sorter.isVertical ? 10 : gap, sorter.isVertical ? gap : 10, 0));
    }

    /** The two slides' titles in this order, each slide with its own texts, and the outline in the same order. */
    private static void assertSlides(Presentation presentation, String first, String second) {
        assertEquals(2, presentation.getSlideCount());
        for (int i = 0; i < 2; i++) {
            ShapeObject[] shapes = presentation.getSlide(i).getObjects();
            String title = i == 0 ? first : second;
            assertTrue(text(shapes[0]), text(shapes[0]).startsWith(title));
            if (title.equals("Results")) {
                assertTrue(text(shapes[1]), text(shapes[1]).startsWith("First point"));
                assertTrue(text(shapes[2]), text(shapes[2]).startsWith("Boxed note"));
            } else {
                assertTrue(text(shapes[1]), text(shapes[1]).startsWith("North and south"));
            }
        }
        Document2 outline = presentation.getOutlineDoc();
        assertTrue(outline.getTextString(0, outline.getLength(0)).startsWith(first + "\n"));
    }

    @Test
    public void deletedLastSlideTakesItsTextOutOfTheOutline() throws Exception {
        Presentation presentation = open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        // the second (last) slide's thumbnail, then its menu's delete
        MainApp.getInstance().actionEvent(355, null);
        view.getManager().gotoSlide(1);
        view.setCurrentFocusView2(0);
        view.getManager().deleteOrCutSlides(0);

        assertEquals(1, presentation.getSlideCount());
        Document2 outline = presentation.getOutlineDoc();
        assertEquals("Quarter report\nNorth and south\n", outline.getTextString(0, outline.getLength(0)));
        ShapeObject[] shapes = presentation.getSlide(0).getObjects();
        assertTrue(text(shapes[0]), text(shapes[0]).startsWith("Quarter report"));
        assertTrue(text(shapes[1]), text(shapes[1]).startsWith("North and south"));
    }

    @Test
    public void bodyTextKeepsTheMastersBullet() throws Exception {
        Presentation presentation = open();
        // the master's body style gives its first level a bullet character (buChar): the reader
        // puts the list level at aux row 53 under the paragraph's list index (ShapeComposer.createListAttrs)
        TextObject body = (TextObject) presentation.getSlide(1).getObjects()[1].getDataByPointer();
        Document2 doc = body.getDocument();
        Element2 paragraph = doc.getParagraph(body.getStartOffset());
        int list = doc.getAttributeStyleManager().getBNIndex(paragraph.getAttributes());
        ListLevel level = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), 53, list);
        assertEquals(23, level.getNumberFormat());
    }

    @Test
    public void entranceEffectIsAddedToTheSelectedTitle() throws Exception {
        Presentation presentation = open();
        ShapeObject title = presentation.getSlide(0).getObjects()[0];
        // the title selected (not edited), then the entrance effect Fade (SlideEditor: action 246, effect index + 1)
        presentation.getMediator().select(title, true);
        MainApp.getInstance().actionEvent(246, 20);

        emo.pg.model.slide.AnimationItem item = presentation.getSlide(0).getAnimationList().getAnimationItem();
        assertEquals(1, item.getLength());
        assertEquals(title.getObjectID(), item.getAnimation(0).getShapeID());
        assertEquals(0, item.getAnimation(0).getEffectType());
        assertEquals(19, item.getAnimation(0).getEffectIndex());
    }

    @Test
    public void entranceEffectOnABodyEditedThenReselectedGoesOnEachParagraph() throws Exception {
        Presentation presentation = open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        ShapeObject body = presentation.getSlide(1).getObjects()[1];
        // the body tapped into editing and left (its caret parks at the text's start), selected again, then Fade
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        presentation.getMediator().getView().stopEdit();
        presentation.getMediator().select(body, true);
        MainApp.getInstance().actionEvent(246, 20);

        emo.pg.model.slide.AnimationItem item = presentation.getSlide(1).getAnimationList().getAnimationItem();
        String paragraphs = "";
        for (int i = 0; i < item.getLength(); i++) {
            paragraphs += item.getAnimation(i).getParagraphIndex() + " ";
        }
        assertEquals("0 1 2 ", paragraphs);
    }

    @Test
    public void presentationWithAMasterFooterIsSavedAsPptAndOpensAgain() throws Exception {
        // the master's footer field is written as "*" for the save, then undone
        Presentation saved = savedAsPpt(open());
        assertEquals(2, saved.getSlideCount());
        assertTrue(text(saved.getSlide(1).getObjects()[0]).startsWith("Results"));
    }

    /** Saved as .ppt by the writer the frame takes for it (createHandler(2)) and read again (type 6). */
    private static Presentation savedAsPpt(Presentation presentation) throws Exception {
        File ppt = File.createTempFile("saved", ".ppt");
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(2, ppt.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, ppt, ppt.getAbsolutePath()));
        writer.dispose();
        app.convert.DocBuilder reader = emo.fc.ConverterFactory.createReader(6, ppt, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        emo.doors.DoorsSheet sheet = reader.getBinder().getSheetByNumber(2 | 0x40);
        Presentation saved = (Presentation) emo.commonpg.PGRenderUtils.getPresentationOf(sheet);
        saved.open(sheet);
        while (!reader.isBuildAll()) {
            reader.buildFilePart(3);
            saved.updateModel();
        }
        return saved;
    }

    @Test
    public void transitionAppliedToAllGoesOnEverySlideAndIsUndone() throws Exception {
        Presentation presentation = open();
        // edit mode, then the transition panel's "apply to all" (ViewControllerPG: performAction(69, {0, type}))
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(69, new int[] { 0, 20 });
        assertEquals(20, MainApp.getInstance().getActionValue(69));
        assertEquals(20, presentation.getSlide(0).getTransitionType());
        assertEquals(20, presentation.getSlide(1).getTransitionType());
        MainApp.getInstance().actionEvent(37, null);
        assertEquals(0, presentation.getSlide(1).getTransitionType());
    }

    @Test
    public void emptyBodyALayoutAddsStaysEmptyThroughPpt() throws Exception {
        Presentation presentation = open();
        // the second slide's thumbnail, then "title and two texts" (performAction(67, 8)): an empty second body
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 8);
        ShapeObject[] shapes = savedAsPpt(presentation).getSlide(1).getObjects();
        assertEquals("First point\nDetail\nSecond point\n", text(shapes[1]));
        assertEquals("\n", text(shapes[2]));
    }

    @Test
    public void movedSlideIsUndoneAndRedoneWithItsTexts() throws Exception {
        Presentation presentation = open();
        OutlineSorterView sorter = ((PresentationView) MainApp.getInstance().getActivePane()).getNormalView().getOutlineView();
        // edit mode, the second slide dragged over the first, then the title bar's undo and redo
        MainApp.getInstance().actionEvent(355, null);
        drag(sorter, 1, 0);
        MainApp.getInstance().actionEvent(37, null);
        assertSlides(presentation, "Quarter report", "Results");
        MainApp.getInstance().actionEvent(38, null);
        assertSlides(presentation, "Results", "Quarter report");
    }

    @Test
    public void textTypedIntoTheEmptyBodyALayoutAddsIsKeptAndSaved() throws Exception {
        Presentation presentation = open();
        // "title and two texts" on the second slide, then its new empty body tapped into editing and typed
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 8);
        ShapeObject body = presentation.getSlide(1).getObjects()[2];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        SelectionOps.insertText("Typed", PUtilities.getActiveEditor(), true, true);
        assertEquals("Typed\n", text(body));
        ShapeObject[] shapes = savedAsPpt(presentation).getSlide(1).getObjects();
        assertEquals("First point\nDetail\nSecond point\n", text(shapes[1]));
        assertEquals("Typed\n", text(shapes[2]));
    }

    @Test
    public void emptyObjectALayoutAddsStaysAnEmptyObjectThroughPptx() throws Exception {
        Presentation presentation = open();
        // the second slide's thumbnail, then "title, object and two texts" (performAction(67, 11)): an empty object on the left
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 11);
        File pptx = File.createTempFile("saved", ".pptx");
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();
        app.convert.DocBuilder reader = emo.fc.ConverterFactory.createReader(29, pptx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        emo.doors.DoorsSheet sheet = reader.getBinder().getSheetByNumber(2 | 0x40);
        Presentation saved = (Presentation) emo.commonpg.PGRenderUtils.getPresentationOf(sheet);
        saved.open(sheet);
        ShapeObject object = saved.getSlide(1).getObjects()[1];
        assertEquals(19, object.getPlaceHolderType());
        assertEquals(7, object.getObjectType());
        assertEquals("\n", text(object));
    }

    @Test
    public void newSlideJoinsTheOutlineAndEverySlideKeepsItsTextsWhenOneIsMovedAndUndone() throws Exception {
        Presentation presentation = open();
        OutlineSorterView sorter = ((PresentationView) MainApp.getInstance().getActivePane()).getNormalView().getOutlineView();
        // edit mode, the new-slide button, a title typed into the new slide, the first slide dragged to the end, undo
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(575, null);
        ShapeObject title = presentation.getSlide(1).getObjects()[0];
        presentation.getMediator().select(title, true);
        presentation.getMediator().getView().beginEdit(title);
        SelectionOps.insertText("Added", PUtilities.getActiveEditor(), true, true);
        presentation.getMediator().getView().stopEdit();
        drag(sorter, 0, 3);
        MainApp.getInstance().actionEvent(37, null);

        String texts = "";
        for (int i = 0; i < presentation.getSlideCount(); i++) {
            for (ShapeObject shape : presentation.getSlide(i).getObjects()) {
                texts += text(shape) + "/";
            }
        }
        Document2 outline = presentation.getOutlineDoc();
        assertEquals("Quarter report\n/North and south\n/Added\r/\r/Results\n/First point\nDetail\nSecond point\n/Boxed note\n/2\n/"
                + "Quarter report\nNorth and south\nAdded\rResults\nFirst point\nDetail\nSecond point\n",
                texts + outline.getTextString(0, outline.getLength(0)));
    }

    @Test
    public void textCopiedInABodyIsPastedAtTheCaret() throws Exception {
        Presentation presentation = open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        ShapeObject body = presentation.getSlide(1).getObjects()[1];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        SimpleTextView editor = PUtilities.getActiveEditor();
        long start = ((TextObjectEditor) body.getDataByPointer()).getStartOffset();
        // "First" selected, copy (34), the caret put behind it, paste (36)
        editor.select(start, start + 5);
        MainApp.getInstance().actionEvent(34, null);
        editor.select(start + 5, start + 5);
        MainApp.getInstance().actionEvent(36, null);
        assertEquals("FirstFirst point\nDetail\nSecond point\n", text(body));
    }

    @Test
    public void aSlideMadeFromTheOutlineAddsNoSectionOfItsOwn() throws Exception {
        Presentation presentation = open();
        // the outline's Enter/split add the section themselves, then insert the slide
        MainApp.getInstance().actionEvent(355, null);
        emo.pg.ptext.PModelUtil.insertOneSlide(presentation, 1, false);
        Document2 outline = presentation.getOutlineDoc();
        assertEquals("Quarter report\nNorth and south\nResults\nFirst point\nDetail\nSecond point\n",
                outline.getTextString(0, outline.getLength(0)));
    }

    @Test
    public void layoutChangeUndoneAndRedoneKeepsTheShapesOrder() throws Exception {
        Presentation presentation = open();
        // "title and two texts" on the second slide, then the title bar's undo and redo
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 8);
        String types = "";
        for (ShapeObject shape : presentation.getSlide(1).getObjects()) {
            types += shape.getPlaceHolderType() + " ";
        }
        MainApp.getInstance().actionEvent(37, null);
        MainApp.getInstance().actionEvent(38, null);
        String redone = "";
        for (ShapeObject shape : presentation.getSlide(1).getObjects()) {
            redone += shape.getPlaceHolderType() + " ";
        }
        assertEquals(types, redone);
    }

    @Test
    public void layoutChangeThatMovesAPlaceholderIsUndoneToItsOrder() throws Exception {
        Presentation presentation = open();
        // layout 10 (an object left, two texts right) puts the body third, "title and text" (1) moves it back second
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 10);
        ShapeObject body = presentation.getSlide(1).getObject(2);
        MainApp.getInstance().actionEvent(67, 1);
        assertEquals(body, presentation.getSlide(1).getObject(1));
        MainApp.getInstance().actionEvent(37, null);
        assertEquals(body, presentation.getSlide(1).getObject(2));
    }

    @Test
    public void layoutChangeRedoneGivesTheShapesTheSameBounds() throws Exception {
        Presentation presentation = open();
        // layout 11 adds an object holder (type 19), "title and text" (1) leaves it where it is; redone, it stays there
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 11);
        MainApp.getInstance().actionEvent(67, 1);
        String bounds = "";
        for (ShapeObject shape : presentation.getSlide(1).getObjects()) {
            bounds += shape.getObjectID() + ":" + shape.getX() + "," + shape.getY() + "," + shape.getWidth() + "," + shape.getHeight() + " ";
        }
        MainApp.getInstance().actionEvent(37, null);
        MainApp.getInstance().actionEvent(38, null);
        String redone = "";
        for (ShapeObject shape : presentation.getSlide(1).getObjects()) {
            redone += shape.getObjectID() + ":" + shape.getX() + "," + shape.getY() + "," + shape.getWidth() + "," + shape.getHeight() + " ";
        }
        assertEquals(bounds, redone);
    }

    /** Layout 11, then "title and text" (1): the object holder (19) leaves place 1 to the body and is detached as the second body is. */
    @Test
    public void layoutChangeFromTheObjectLayoutLeavesOneHolderAtEachPlace() throws Exception {
        Presentation presentation = open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 11);
        MainApp.getInstance().actionEvent(67, 1);
        String positions = "";
        for (ShapeObject shape : presentation.getSlide(1).getObjects()) {
            positions += shape.getPlaceHolderType() + ":" + shape.getLayoutPosition() + " ";
        }
        assertEquals("13:0 14:1 19:-1 14:-1 0:-1 7:-1 ", positions);
    }

    @Test
    public void textTypedIntoTheEmptyBodyALayoutAddsAndUndoneLeavesTheOutlineAsBefore() throws Exception {
        Presentation presentation = open();
        // "title and two texts" on the last slide, its new empty body typed into, the title bar's undo, the body left
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        MainApp.getInstance().actionEvent(67, 8);
        Document2 outline = presentation.getOutlineDoc();
        String before = outline.getTextString(0, outline.getLength(0));
        ShapeObject body = presentation.getSlide(1).getObjects()[2];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        SelectionOps.insertText("Typed", PUtilities.getActiveEditor(), true, true);
        MainApp.getInstance().actionEvent(37, null);
        presentation.getMediator().getView().stopEdit();
        assertEquals(before, outline.getTextString(0, outline.getLength(0)));
        assertEquals("First point\nDetail\nSecond point\n", text(presentation.getSlide(1).getObjects()[1]));
    }

    /**
     * Text copied in a slide body (copy, 34) goes on the clipboard as HTML too: the copy's scratch document
     * (PresentationClipboard.pasteAsHtml) is written by HtmlTableWriter and the path of its page (holding the words) handed on.
     */
    @Test
    public void textCopiedInABodyGoesOnTheClipboardAsHtml() throws Exception {
        Presentation presentation = open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        ShapeObject body = presentation.getSlide(1).getObjects()[1];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        long start = ((TextObjectEditor) body.getDataByPointer()).getStartOffset();
        PUtilities.getActiveEditor().select(start, start + 11);
        MainApp.getInstance().actionEvent(34, null);
        android.content.ClipData clip = ((android.content.ClipboardManager) ApplicationProvider.<Application>getApplicationContext()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertTrue(clip.getDescription().hasMimeType("text/html"));
        assertTrue(clip.getItemAt(0).getHtmlText(), clip.getItemAt(0).getHtmlText().contains("First point"));
        assertTrue(new String(Files.readAllBytes(new File(clip.getItemAt(0).getUri().getPath()).toPath()), "UTF-8")
                .contains("First point"));
    }

    /**
     * A run of spaces in copied slide text (a space-run SPAN inside the run's span in the clip's page) keeps its
     * place in the HTML text the clipboard gets (ClipboardUtils reads it from the page).
     */
    @Test
    public void spacesCopiedInABodyKeepTheirPlaceInTheClipsHtmlText() throws Exception {
        Presentation presentation = open();
        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().gotoSlide(1);
        ShapeObject body = presentation.getSlide(1).getObjects()[1];
        presentation.getMediator().select(body, true);
        presentation.getMediator().getView().beginEdit(body);
        long start = ((TextObjectEditor) body.getDataByPointer()).getStartOffset();
        PUtilities.getActiveEditor().select(start + 5, start + 5);
        SelectionOps.insertText(" ", PUtilities.getActiveEditor(), true, true);
        PUtilities.getActiveEditor().select(start, start + 12);
        MainApp.getInstance().actionEvent(34, null);
        String html = ((android.content.ClipboardManager) ApplicationProvider.<Application>getApplicationContext()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getHtmlText();
        assertTrue(html, html.contains("First  point"));
    }

    /**
     * Placeholders.pptx with three comments on its first slide: one, a reply to it and another. The
     * comment panel's delete (SlideEditor.deleteComment) takes the first away with its reply.
     */
    @Test
    public void aDeletedCommentTakesItsReplyAlong() throws Exception {
        File source = File.createTempFile("comments", ".pptx");
        String p = "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(new File(SlideEditTest.class.getResource("/emo/fc/h/animation/Placeholders.pptx").toURI()));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(source))) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(entry).readAllBytes(), "UTF-8");
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                if (entry.getName().equals("ppt/slides/_rels/slide1.xml.rels")) {
                    part = part.replace("</Relationships>", "<Relationship Id=\"rId9\" Target=\"../comments/comment1.xml\" "
                            + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\"/></Relationships>");
                }
                out.write(part.getBytes("UTF-8"));
                out.closeEntry();
            }
            out.putNextEntry(new java.util.zip.ZipEntry("ppt/commentAuthors.xml"));
            out.write(("<p:cmAuthorLst " + p + "><p:cmAuthor id=\"0\" name=\"Ann\" initials=\"A\" lastIdx=\"3\" clrIdx=\"0\"/></p:cmAuthorLst>").getBytes("UTF-8"));
            out.putNextEntry(new java.util.zip.ZipEntry("ppt/comments/comment1.xml"));
            out.write(("<p:cmLst " + p + "><p:cm authorId=\"0\" idx=\"1\"><p:pos x=\"10\" y=\"10\"/><p:text>One</p:text></p:cm>"
                    + "<p:cm authorId=\"0\" idx=\"2\"><p:pos x=\"10\" y=\"10\"/><p:text>Reply</p:text><p:extLst><p:ext><p15:threadingInfo "
                    + "xmlns:p15=\"http://schemas.microsoft.com/office/powerpoint/2012/main\"><p15:parentCm authorId=\"0\" idx=\"1\"/>"
                    + "</p15:threadingInfo></p:ext></p:extLst></p:cm><p:cm authorId=\"0\" idx=\"3\"><p:pos x=\"90\" y=\"90\"/>"
                    + "<p:text>Another</p:text></p:cm></p:cmLst>").getBytes("UTF-8"));
            out.closeEntry();
        }
        Presentation presentation = open(source);
        emo.pg.comment.CommentManager comments = presentation.getCommentHandler(true);
        int slideId = comments.getCommentsBySlide().keys().nextElement();
        assertEquals("Reply", comments.getCommentAt(slideId, 1).getNote());

        ((PresentationView) MainApp.getInstance().getActivePane()).getManager().deleteComment(comments.getCommentAt(slideId, 0));

        assertEquals(0, comments.getLastIndex(slideId));
        assertEquals("Another", comments.getCommentAt(slideId, 0).getNote());
    }

    /** A stored comment holding an emoji opens in the comment panel's editor (PGCommentPopupWindow) and is saved unchanged. */
    @Test
    public void aCommentWithAnEmojiOpensWithItsTextAndIsKeptOnSave() throws Exception {
        open();
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        emo.graphics.objects.PComment comment = view.getManager().insertComment();
        comment.setNote("Nice \uD83D\uDC4D");
        com.syrotro.ui.popwindow.pg.PgCommentEditDialog dialog = new com.syrotro.ui.popwindow.pg.PgCommentEditDialog(
                MainApp.getInstance().getContext(), view, comment.getId());
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("Nice \uD83D\uDC4D", ((android.widget.EditText) dialog.findViewById(com.syrotro.office.base.R.id.tv_content)).getText().toString());

        dialog.findViewById(com.syrotro.office.base.R.id.btn_save).performClick();
        assertEquals("Nice \uD83D\uDC4D", view.getPresentation().getCommentHandler().getComment(comment.getId()).getNote());
    }
}
