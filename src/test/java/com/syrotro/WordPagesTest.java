package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.layout.BorderUtil;
import app.layout.PageNumberView;
import app.layout.SectionView2;
import doc.model.api.Document2;
import emo.commonkit.font.GraphicsContext;
import emo.fc.ConverterFactory;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.field.FieldHandler;
import layout.view.LayoutView;

/**
 * The layout rules of the text frame. Page breaks: Pages.docx has a page break before "Second page"
 * in its paragraph and one in a paragraph of its own before "Third page"; the document is laid out
 * into three pages, each text at the top of its own page. Line breaks: Lines.docx has a paragraph of
 * words, broken at spaces where the next word would pass the width, and a word longer than a line,
 * broken at the width. Enter in the middle of a paragraph puts the rest on a line of its own below;
 * deleting that mark joins the two again on one line. Headers and footers: Headed.docx's section has a
 * default header and footer, laid out on its page at the distances its page margins give; Facing.docx's
 * first page takes its first-page header, its even page the even one and its odd page the default one. Page
 * numbers: a PAGE field in the footer shows the number of each page it is drawn on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordPagesTest {

    @Test
    public void pageBreaksStartPages() throws Exception {
        FrameRun.open("Pages.docx");
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));

        assertEquals(3, MainApp.getInstance().getPageCount());
        LayoutView first = ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        LayoutView second = first.getNextView();
        assertEquals(text.indexOf("Second page"), second.getStartOffset(doc));
        assertEquals(text.indexOf("Third page"), second.getNextView().getStartOffset(doc));
    }

    @Test
    public void linesBreakAtSpacesAndALongWordAtTheWidth() throws Exception {
        FrameRun.open("Lines.docx");
        SimpleTextView view = MainApp.getInstance().getEWord();
        Document2 doc = view.getDocument();
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));

        // words: each line but the last ends after a space, filled up to less than a word's width
        LayoutView para = BorderUtil.getLineView(view, 0L, false).getParent();
        assertTrue(para.getChildView().getNextView() != null);
        for (LayoutView line = para.getChildView(); line.getNextView() != null; line = line.getNextView()) {
            assertEquals(' ', text.charAt((int) line.getEndOffset(doc) - 1));
            assertTrue(para.getWidth() - right(line) >= 0F && para.getWidth() - right(line) < 60F);
        }
        // a word longer than the line: broken at the width, each line filled up to less than a letter
        para = BorderUtil.getLineView(view, text.indexOf('\n') + 1, false).getParent();
        assertTrue(para.getChildView().getNextView() != null);
        for (LayoutView line = para.getChildView(); line.getNextView() != null; line = line.getNextView()) {
            assertTrue(para.getWidth() - right(line) >= 0F && para.getWidth() - right(line) < 10F);
        }
    }

    @Test
    public void enterPutsTheRestOnANewLine() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(8L, 8L); // "Plan for| the week"
        view.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);

        LayoutView first = BorderUtil.getLineView(view, 0L, false);
        LayoutView second = BorderUtil.getLineView(view, 9L, false);
        assertEquals(9L, first.getEndOffset(doc));
        assertEquals(19L, second.getEndOffset(doc)); // " the week" and its mark
        assertTrue(second.getParent().getY() >= first.getParent().getY() + first.getHeight());

        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0); // the mark before the caret
        assertEquals("Plan for the week\n", doc.getTextString(0L, doc.getAreaEndOffset(0L)));
        assertEquals(18L, BorderUtil.getLineView(view, 0L, false).getEndOffset(doc));
    }

    @Test
    public void aLatinWordAfterIdeographsGoesWholeToTheNextLine() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(0L, 0L);
        view.onCreateInputConnection(new EditorInfo()).commitText(new String(new char[200]).replace('\0', '\u4e2d') + "\n", 1);
        int fit = (int) BorderUtil.getLineView(view, 0L, false).getEndOffset(doc); // ideographs a line holds

        // the line is broken before the word, after the last ideograph that fits, not inside the word
        view.select(0L, 0L);
        view.onCreateInputConnection(new EditorInfo()).commitText(new String(new char[fit - 2]).replace('\0', '\u4e2d') + "abcdefghij\n", 1);
        assertEquals(fit - 2, BorderUtil.getLineView(view, 0L, false).getEndOffset(doc));
    }

    @Test
    public void theSectionsHeaderAndFooterAreLaidOutOnItsPage() throws Exception {
        FrameRun.open(new File("src/test/resources/com/syrotro/Headed.docx"));
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        SectionView2 page = (SectionView2) ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();

        // w:pgMar header 851 / footer 992 twips from the paper's edges, the text between the margins
        LayoutView header = page.getHeaderView();
        LayoutView footer = page.getFooterView();
        assertEquals("Header words\n", text(doc, header.getChildView().getChildView()));
        assertEquals("Footer words\n", text(doc, footer.getChildView().getChildView()));
        assertEquals(851 / 15F, header.getY(), 0.1F);
        assertEquals(page.getHeight() - 992 / 15F, footer.getY() + footer.getHeight(), 0.1F);
        assertEquals(page.getBodyView().getX(), header.getX(), 0.1F);
        assertTrue(header.getY() + header.getHeight() <= page.getBodyView().getY());
    }

    @Test
    public void theTitlePageAndEvenPagesTakeTheirOwnHeaders() throws Exception {
        // Facing.docx: three pages; its section has w:titlePg, its settings w:evenAndOddHeaders, and first, even and default headers
        FrameRun.open(new File("src/test/resources/com/syrotro/Facing.docx"));
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        SectionView2 page = (SectionView2) ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        assertEquals("First header\n", text(doc, page.getHeaderView().getChildView().getChildView()));
        page = (SectionView2) page.getNextView();
        assertEquals("Even header\n", text(doc, page.getHeaderView().getChildView().getChildView()));
        page = (SectionView2) page.getNextView();
        assertEquals("Odd header\n", text(doc, page.getHeaderView().getChildView().getChildView()));
    }

    private static String text(Document2 doc, LayoutView line) {
        long start = line.getStartOffset(doc);
        return doc.getTextString(start, line.getEndOffset(doc) - start);
    }

    /** Where the line's last run ends. */
    private static float right(LayoutView line) {
        LayoutView last = line.getChildView();
        while (last.getNextView() != null) {
            last = last.getNextView();
        }
        return last.getX() + last.getWidth();
    }

    @Test
    public void aFieldShowsItsResultWithoutItsCodeOrMarks() throws Exception {
        // Fields.docx: "Body page " and a PAGE field (result 1), "Date " and a DATE field (a stored date)
        FrameRun.open("Fields.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        String today = new SimpleDateFormat("M/d/yyyy").format(new Date()); // DATE is updated on open
        assertTrue(text.startsWith("Body page { PAGE |1}\nDate { DATE |" + today + "}\n"));
        assertEquals("Body page 1\n", shown(doc, BorderUtil.getLineView(view, 0L, false)));
        assertEquals("Date " + today + "\n", shown(doc, BorderUtil.getLineView(view, text.indexOf("Date"), false)));
    }

    /** The text of the line's runs that are shown; a hidden run takes no room on the line. */
    private static String shown(Document2 doc, LayoutView line) {
        StringBuilder text = new StringBuilder();
        for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
            long start = run.getStartOffset(doc);
            if (run.isHidden()) {
                assertEquals(0F, run.getWidth(), 0F);
            } else {
                text.append(doc.getTextString(start, run.getEndOffset(doc) - start));
            }
        }
        return text.toString();
    }

    @Test
    public void aPageFieldInTheFooterShowsEachPagesNumber() throws Exception {
        // PageFooter.docx: two pages, the footer "Page " and a PAGE field whose stored result is 1
        FrameRun.open(new File("src/test/resources/com/syrotro/PageFooter.docx"));
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        SectionView2 first = (SectionView2) ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        SectionView2 second = (SectionView2) first.getNextView();
        assertEquals("Page1", drawn(first.getFooterView())); // a blank draws nothing
        assertEquals("Page2", drawn(second.getFooterView()));
    }

    /** The text the view draws. */
    private static String drawn(LayoutView view) {
        StringBuilder text = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String chars, float x, float y, Paint paint) { // the engine's text drawing
                text.append(chars);
            }
        };
        view.paint(canvas, GraphicsContext.createGraphics(ApplicationProvider.getApplicationContext(), canvas),
                null, 0F, 0F, 1F);
        return text.toString();
    }

    @Test
    public void everyFieldOfADocumentIsFoundAndKeepsItsPlace() throws Exception {
        // FieldChain.docx: "Body page " PAGE (result 1), "Date " DATE (result 1/1/2000), a page break, "Second " PAGE (result 1)
        FrameRun.open(new File("src/test/resources/com/syrotro/FieldChain.docx"));
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        String today = new SimpleDateFormat("M/d/yyyy").format(new Date());
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        assertTrue(text, text.startsWith("Body page { PAGE |1}\nDate { DATE |" + today + "}\n")); // DATE updated on open
        assertTrue(text, text.endsWith("\nSecond { PAGE |1}\n"));
        Field last = ((FieldHandler) doc.getHandler(4)).getFirstField(64).getNextField(doc).getNextField(doc);
        assertEquals(text.lastIndexOf('{'), last.getStartOffset(doc)); // its place moved with the date's length
        SectionView2 first = (SectionView2) ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        assertEquals("Second2", drawn(first.getNextView())); // the last PAGE field shows page 2

        Document2 saved = saved(doc);
        FieldHandler fields = (FieldHandler) saved.getHandler(4);
        assertEquals(text, saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        int n = 0;
        for (Field f = fields.getFirstField(64); f != null; f = f.getNextField(saved)) {
            n++;
        }
        assertEquals(3, n);
    }

    /** doc saved as .docx and read again. */
    private static Document2 saved(Document2 doc) throws Exception {
        File docx = File.createTempFile("fields", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(doc, docx, docx.getAbsolutePath()));
        writer.dispose();
        DocBuilder reader = ConverterFactory.createReader(28, docx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        return TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
    }

    @Test
    public void aFieldMovedToTheNextPageShowsItsNumberAndItsMarksFollowEdits() throws Exception {
        // FieldMove.docx: one paragraph "Before", a page break, "After " and a PAGE field (result 1); the lines after
        // the break are moved to page 2 as they were laid out on page 1. Its footer: "Page " and a PAGE field
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/FieldMove.docx"));
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        SectionView2 first = (SectionView2) ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        assertEquals("After2", drawn(((SectionView2) first.getNextView()).getBodyView())); // the part after the break

        // a letter of "Before" deleted and the delete undone: the field's marks move back and on again; the footer's
        // field (another text) stays
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        Field field = ((FieldHandler) doc.getHandler(4)).getFirstField(64);
        Field footer = field.getNextField(doc);
        if (ElementFactory.getAreaIndex(field.getStartOffset(doc)) != 0) {
            Field body = footer;
            footer = field;
            field = body;
        }
        long footerStart = footer.getStartOffset(doc);
        view.select(6L, 6L);
        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals(12L, field.getStartOffset(doc));
        assertEquals(footerStart, footer.getStartOffset(doc));
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        assertEquals(13L, field.getStartOffset(doc));

        // the find bar's "replace" of "Before" by "B" (the text replaced in place) and its undo: the marks follow
        view.select(0L, 6L);
        frame.performAction(76, new Object[] {false, false, "Before", "B"});
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        assertTrue(text, text.startsWith("B\u000fAfter { PAGE |1}"));
        assertEquals(text.indexOf('{'), field.getStartOffset(doc));
        assertEquals(text.indexOf('}'), field.getEndOffset(doc) - 1);
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_undo);
        text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        assertTrue(text, text.startsWith("Before\u000fAfter { PAGE |1}"));
        assertEquals(text.indexOf('{'), field.getStartOffset(doc));
        assertEquals(text.indexOf('}'), field.getEndOffset(doc) - 1);
    }

    // a page number that gains a digit
    @Test
    public void aPageFieldMovedToPageTenIsAsWideAsItsNumber() throws Exception {
        // FieldTen.docx: a paragraph, "1" to "9" each followed by a page break, then "After " and a PAGE field (result 1): its
        // lines after a break move to the next page as they were laid out on page 1; then a paragraph "Own " and a PAGE field,
        // laid out on page 10
        FrameRun.open(new File("src/test/resources/com/syrotro/FieldTen.docx"));
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        LayoutView page = ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        for (int i = 1; i < 10; i++) {
            page = page.getNextView();
        }
        assertEquals("After10Own10", drawn(((SectionView2) page).getBodyView()));
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        LayoutView moved = numberIn(BorderUtil.getLineView(view, text.indexOf("After"), false));
        LayoutView own = numberIn(BorderUtil.getLineView(view, text.indexOf("Own"), false));
        assertEquals(own.getWidth(), moved.getWidth(), 0.01F);
        assertEquals(moved.getX() + moved.getWidth(), moved.getNextView().getX(), 0.01F); // the runs after it move
    }

    private static LayoutView numberIn(LayoutView line) {
        LayoutView run = line.getChildView();
        while (!(run instanceof PageNumberView)) {
            run = run.getNextView();
        }
        return run;
    }
}
