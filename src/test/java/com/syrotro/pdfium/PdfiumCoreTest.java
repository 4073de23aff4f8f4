/*
 * Builds small PDFs with PDFBox in a temporary folder and opens them through PdfiumCore over
 * read-write file descriptors. The tests then check what the viewer relies on: page counts, sizes
 * in points and pixels, and rendering at a scale and offset. They also cover text extraction and
 * case-sensitive search, PdfSearchControl stepping with wrap-around, links and bookmarks, locked
 * and damaged files, free-text annotations and form fields. Changes made through the wrapper are
 * written back with savePdfFile into the same file and reread with PDFBox, so the saved file is
 * checked and not only the in-memory document. makeBook supplies the shared two-page fixture, and
 * setUp gives every test a new PdfiumCore.
 */
package com.syrotro.pdfium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.pdf.PdfSearchControl;
import com.syrotro.pdf.SearchTaskResult;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.textannot.appearance.decode.AppearanceStreamDecoder;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.textannot.helper.PdfiumTextAnnotHelper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The PDF wrapper as the viewer drives it, over PDFs the tests make: open, count, measure and
 * render pages, read and search text, links and bookmarks, locked and damaged files, text
 * annotations and form fields saved back to the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PdfiumCoreTest {

    /**
     * The rule creates a new folder for every test and deletes it afterwards, so files made by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private PdfiumCore core;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        core = new PdfiumCore(context);
    }

    /**
     * A standard-14 font, so no font file has to be embedded in the generated PDFs.
     */
    private static PDType1Font helvetica() {
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    /**
     * Writes one line of 24-point text whose baseline starts at (x, y) in PDF space, where the
     * origin is bottom-left. The 24-point size is what the search test's left bound 72 + 24 * 3
     * relies on.
     */
    private static void text(PDPageContentStream cs, float x, float y, String s) throws IOException {
        cs.beginText();
        cs.setFont(helvetica(), 24);
        cs.newLineAtOffset(x, y);
        cs.showText(s);
        cs.endText();
    }

    /** Two pages: a Letter page with a heading, a black box and two links, and an A4 page. */
    private File makeBook(String password) throws IOException {
        File file = folder.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.LETTER);
            PDPage second = new PDPage(PDRectangle.A4);
            pd.addPage(first);
            pd.addPage(second);
            try (PDPageContentStream cs = new PDPageContentStream(pd, first)) {
                text(cs, 72, 700, "Quarterly report");
                text(cs, 72, 650, "The report is final");
                // Filled with the default black, this box covers x 100..300 and y 100..200
                // measured from the bottom. The render test samples it.
                cs.addRect(100, 100, 200, 100);
                cs.fill();
            }
            try (PDPageContentStream cs = new PDPageContentStream(pd, second)) {
                text(cs, 72, 700, "Appendix to the report");
            }
            PDAnnotationLink toSecond = new PDAnnotationLink();
            // The link covers x 72..272 and y 640..670 in PDF space. readsLinksAndBookmarks
            // expects this box flipped against the Letter height of 792.
            toSecond.setRectangle(new PDRectangle(72, 640, 200, 30));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(second);
            toSecond.setDestination(dest);
            // The second link carries a URI action and no destination, so it reports a uri instead
            // of a page index.
            PDAnnotationLink web = new PDAnnotationLink();
            web.setRectangle(new PDRectangle(72, 500, 100, 20));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.org/");
            web.setAction(uri);
            // The order of these two adds fixes the annotation indexes: toSecond is 0 and web is
            // 1. That is why links.get(0) is the page link and a note added later lands at index
            // 2.
            first.getAnnotations().add(toSecond);
            first.getAnnotations().add(web);

            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem report = new PDOutlineItem();
            report.setTitle("Report");
            report.setDestination(first);
            PDOutlineItem appendix = new PDOutlineItem();
            appendix.setTitle("Appendix");
            appendix.setDestination(second);
            outline.addLast(report);
            // The appendix is added under the report item, not under the outline, so the contents
            // has one top-level entry with one child.
            report.addLast(appendix);
            pd.getDocumentCatalog().setDocumentOutline(outline);
            if (password != null) {
                // The user and owner passwords are the same, so the file cannot be opened without
                // "secret". The key length is set explicitly to 128 bits.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                pd.protect(policy);
            }
            pd.save(file);
        }
        return file;
    }

    /**
     * Writes the document's current state into the given file through a read-write descriptor,
     * which the try block closes afterwards. It returns the wrapper's success flag.
     */
    private boolean save(PdfDocument doc, File file) throws IOException {
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)) {
            return core.savePdfFile(doc, out);
        }
    }

    /**
     * The descriptor is handed to newDocument and is not closed by this helper.
     */
    private PdfDocument open(File file) throws IOException {
        return core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Test
    public void opensCountsMeasuresAndRendersPages() throws IOException {
        PdfDocument doc = open(makeBook(null));
        assertEquals(2, core.getPageCount(doc));
        SizeF letter = core.getPagePointSize(doc, 0);
        assertEquals(612f, letter.getWidth(), 0.01f);
        assertEquals(792f, letter.getHeight(), 0.01f);
        // An A4 page is 841.89 points tall, hence the tolerance of one point.
        assertEquals(842f, core.getPagePointSize(doc, 1).getHeight(), 1f);
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // getPageWidth converts points to pixels at the display density, and the cast truncates.
        // At 160 dpi, 612 * 160 / 72 = 1360 pixels.
        assertEquals((int) (612f * dpi / 72f), core.getPageWidth(doc, 0));

        // one pixel a point: the black box (100..300 x 100..200 from the bottom) shows, the rest is white
        Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The arguments after the page index are the start x, start y, width and height of the
        // drawn page inside the bitmap. Here the page fills the bitmap at one pixel per point.
        core.renderPageBitmap(doc, bitmap, 0, 0, 0, 612, 792);
        // PDF y 150, the middle of the box, is bitmap row 792 - 150 = 642. Setting the alpha byte
        // means only the colour channels are compared.
        assertEquals(Color.BLACK, bitmap.getPixel(200, 792 - 150) | 0xff000000);
        assertEquals(Color.WHITE, bitmap.getPixel(400, 400));

        // drawn at half size from an offset, the box moves with it
        Bitmap half = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.WHITE);
        // The page is drawn at 306 x 396, half of 612 x 792, starting at (50, 20). PDF point (200,
        // 150) maps to x 50 + 100 = 150 and y 20 + 396 - 75 = 341, inside the box. Row 296
        // corresponds to PDF y 240, which lies above the box top at 200, so it stays white.
        core.renderPageBitmap(doc, half, 0, 50, 20, 306, 396);
        assertEquals(Color.BLACK, half.getPixel(50 + 100, 20 + 396 - 75) | 0xff000000);
        assertEquals(Color.WHITE, half.getPixel(50 + 100, 20 + 396 - 120));
        core.closeDocument(doc);
    }

    @Test
    public void readsAndSearchesText() throws IOException {
        File file = makeBook(null);
        PdfDocument doc = open(file);
        String text = core.getPageText(doc, 0);
        // Text lines on a page come back joined by a carriage return and line feed.
        assertTrue(text, text.contains("Quarterly report\r\nThe report is final"));

        // Each inner list holds the rectangles of one hit. "report" occurs once on each of page
        // 0's two lines.
        List<List<RectF>> hits = core.searchPage(doc, 0, "report");
        assertEquals(2, hits.size());
        // top-left origin: the heading's baseline is 92 points from the top
        RectF first = hits.get(0).get(0);
        // The heading's baseline at PDF y 700 lies 92 points below the top of the 792-point page.
        // The hit must also start well to the right of the line start at 72, because "Quarterly "
        // comes before it.
        assertTrue(first.toString(), first.top < 92 && first.bottom > 86 && first.left > 72 + 24 * 3);
        // The second hit is on the next line, which is lower on the page, so its top is below the
        // first hit's bottom.
        assertTrue(hits.get(1).get(0).top > first.bottom);
        assertEquals(0, core.searchPage(doc, 0, "Report").size()); // the viewer searches case-sensitively

        // the viewer's search steps through the hits of all pages and wraps around
        PdfSearchControl search = new PdfSearchControl(core, doc);
        // The first forward step gives the same rectangles as searchPage's first hit on page 0.
        assertEquals(first, search.doSearch("report", true).get(0));
        // There are three hits in total: two on page 0 and one in "Appendix to the report" on page
        // 1.
        assertEquals(3, search.getSearchCounts());
        search.doSearch("report", true);
        search.doSearch("report", true);
        // After three forward steps the search stands on the third hit, which is on page 1.
        // currentResultPageIndex is a static field of SearchTaskResult, so this value is shared
        // with every search control.
        assertEquals(Integer.valueOf(1), SearchTaskResult.currentResultPageIndex.get(search.getSearchIndex()));
        search.doSearch("report", true);
        // A fourth forward step goes past the last hit and wraps to the first.
        assertTrue(search.is2First());
        search.doSearch("report", false);
        // Stepping backwards from the first hit wraps to the last.
        assertTrue(search.is2Last());
        // A word with no hits gives null, not an empty list.
        assertEquals(null, search.doSearch("missing", true));

        // lines read from the page objects for selection
        List<PdfTextLine> lines = doc.getPageTextLineList(0);
        assertEquals(2, lines.size());
        assertEquals("Quarterly report", lines.get(0).getText());
        core.closeDocument(doc);

        // The text of all pages is joined without separators, and -1 puts no limit on the length.
        // With 9 the result is cut after nine characters, which is exactly "Quarterly".
        assertEquals("Quarterly reportThe report is finalAppendix to the report",
                PdfiumUtil.getPdfFileContentString(context, file.getPath(), -1));
        assertEquals("Quarterly", PdfiumUtil.getPdfFileContentString(context, file.getPath(), 9));
    }

    @Test
    public void readsLinksAndBookmarks() throws IOException {
        PdfDocument doc = open(makeBook(null));
        core.openPage(doc, 0);
        List<PdfDocument.Link> links = doc.getPageLinks(0);
        assertEquals(2, links.size());
        assertEquals(Integer.valueOf(1), links.get(0).getDestPageIdx());
        // Bounds use a top-left origin: the link's PDF y range 640..670 becomes top 792 - 670 =
        // 122 and bottom 792 - 640 = 152.
        assertEquals(new RectF(72, 792 - 670, 272, 792 - 640), links.get(0).getBounds());
        assertEquals("https://example.org/", links.get(1).getUri());

        List<PdfDocument.Bookmark> toc = core.getTableOfContents(doc);
        assertEquals(1, toc.size());
        assertEquals("Report", toc.get(0).getTitle());
        // Bookmark page indexes are zero-based: the report is page 0 and the appendix is page 1.
        assertEquals(0, toc.get(0).getPageIdx());
        assertEquals("Appendix", toc.get(0).getChildren().get(0).getTitle());
        assertEquals(1, toc.get(0).getChildren().get(0).getPageIdx());
        core.closeDocument(doc);
    }

    @Test
    public void reportsLockedAndDamagedFiles() throws IOException {
        File locked = makeBook("secret");
        try {
            // Opening without the password has to fail with PdfPasswordException specifically.
            open(locked);
            fail("opened without the password");
        } catch (PdfPasswordException expected) {
        }
        // The two-argument newDocument takes the password, and a read-only descriptor is enough
        // for reading.
        PdfDocument doc = core.newDocument(ParcelFileDescriptor.open(locked, ParcelFileDescriptor.MODE_READ_ONLY), "secret");
        assertEquals(2, core.getPageCount(doc));
        assertTrue(core.getPageText(doc, 1).contains("Appendix"));

        File damaged = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            // The header is valid but the body is not a PDF, so the error must be a plain
            // IOException.
            out.write("%PDF-1.7\nthis is no PDF".getBytes());
        }
        try {
            // A password error here fails the test; only an IOException counts as the expected
            // outcome.
            new PdfiumCore(context).newDocument(ParcelFileDescriptor.open(damaged, ParcelFileDescriptor.MODE_READ_ONLY));
            fail("opened a damaged file");
        } catch (PdfPasswordException e) {
            fail("a damaged file is no locked file");
        } catch (IOException expected) {
        }
    }

    /**
     * Builds a note with a single same-style run: 12-point black text, leading 1 and a content box
     * equal to the annotation box. The ArrayList copy makes the run list mutable, since
     * singletonList cannot be changed.
     */
    private static TextAnnotBean note(String text, RectF rect) {
        TextAnnotBean.SameStyleContentInAppearanceBean run = new TextAnnotBean.SameStyleContentInAppearanceBean();
        run.setTextAnnotContentType(TextAnnotContentType.NORMAL);
        run.setApContent(text);
        run.setApTextSize(12);
        run.setApTextColor(Color.BLACK);
        run.setApTextLeading(1f);
        run.setApContentRect(rect);
        TextAnnotBean bean = new TextAnnotBean();
        bean.setAnnotRect(rect);
        bean.setApContents(new ArrayList<>(Collections.singletonList(run)));
        return bean;
    }

    /** What the document view reads back to edit a note (PdfDocumentView.decodeAnnotApStream). */
    private String readBack(PdfDocument doc, PdfiumTextAnnotHelper helper, int index) {
        // The decoder turns the annotation's appearance stream and content into runs, and the text
        // of the first run is returned.
        String blank = helper.createBlankTextAnnotParam(0);
        return new AppearanceStreamDecoder().decode(core.getFreeTextAnnotApstream(doc, index, blank),
                core.getFreeTextAnnotContent(doc, index, blank)).get(0).getApContent();
    }

    @Test
    public void addsEditsRemovesAndSavesTextAnnotations() throws IOException {
        File file = makeBook(null);
        PdfDocument doc = open(file);
        PdfiumTextAnnotHelper helper = new PdfiumTextAnnotHelper(core, doc);
        // Measured from the top of the Letter page, the box spans y 300..360 and x 100..300.
        RectF rect = new RectF(100, 300, 300, 360); // top-left origin, points
        int index = helper.addFreeTextAnnotToPdf(0, note("Check this\nand that", rect), 1f);
        // The two links hold indexes 0 and 1, so the new note gets index 2.
        assertEquals(2, index); // after the two links
        // The page's annotation list is refreshed before it is read. It then holds only the note;
        // the two links are not in it.
        core.refreshPageAnnotList(doc, 0, 3);
        List<? extends PdfAnnot> annots = doc.getPageAnnotList(0);
        assertEquals(1, annots.size());
        assertEquals(index, annots.get(0).getAnnotIndex());
        assertEquals(rect, annots.get(0).getRectF());
        // The newline in the note's text survives the write and the decode.
        assertEquals("Check this\nand that", readBack(doc, helper, index));

        // the note is drawn with the page, its first line below the top of its box
        Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        core.renderPageBitmap(doc, bitmap, 0, 0, 0, 612, 792);
        // At one pixel per point the box coordinates are bitmap pixels. The first line of text
        // falls within the top 16 rows of the box's left half.
        assertTrue(darkPixels(bitmap, new RectF(100, 300, 200, 316)) > 0);

        // The update rewrites the note at the same annotation index.
        assertTrue(helper.updateFreeTextAnnotToPdf(index, 0, note("Checked", rect), 1f));
        assertEquals("Checked", readBack(doc, helper, index));
        assertTrue(save(doc, file));
        try (PDDocument saved = Loader.loadPDF(file)) {
            // After saving, PDFBox reads the new text from the Contents entry of annotation 2.
            assertEquals("Checked", saved.getPage(0).getAnnotations().get(2).getContents());
        }

        // The annotation to remove is named by its index in brackets, "[2]" here.
        assertTrue(core.removePageAnnot(doc, 0, "[" + index + "]"));
        core.refreshPageAnnotList(doc, 0, 3);
        assertEquals(0, doc.getPageAnnotList(0).size());
        assertTrue(save(doc, file));
        core.closeDocument(doc);
        try (PDDocument saved = Loader.loadPDF(file)) {
            // Once the note is removed and the file saved again, only the two links remain on the
            // page.
            assertEquals(2, saved.getPage(0).getAnnotations().size());
        }
    }

    /**
     * Counts the pixels in the area whose red channel is below 128; the right and bottom edges are
     * excluded. Checking red alone is enough for black text on white.
     */
    private static int darkPixels(Bitmap bitmap, RectF area) {
        int dark = 0;
        for (int x = (int) area.left; x < area.right; x++) {
            for (int y = (int) area.top; y < area.bottom; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    public void fillsAndSavesAFormField() throws IOException {
        File file = folder.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            pd.addPage(page);
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            // The resource name Helv matches the default appearance string. That string sets
            // 14-point text and the colour 0 0 1 rg, which is pure blue in RGB.
            resources.put(COSName.getPDFName("Helv"), helvetica());
            form.setDefaultResources(resources);
            PDTextField name = new PDTextField(form);
            name.setPartialName("name");
            name.setDefaultAppearance("/Helv 14 Tf 0 0 1 rg");
            // The maximum length of 20 is what getLength reads back.
            name.setMaxLen(20);
            form.getFields().add(name);
            PDAnnotationWidget widget = name.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(100, 600, 200, 30));
            widget.setPage(page);
            page.getAnnotations().add(widget);
            // The value is set after the widget is placed on the page.
            name.setValue("Ann");
            pd.save(file);
        }

        PdfDocument doc = open(file);
        core.openPage(doc, 0);
        // The widget is the page's only annotation, so the first list entry is the form field.
        PdfForm field = (PdfForm) doc.getPageAnnotList(0).get(0);
        assertEquals(PdfContants.FormFieldType.TEXT_FIELD.getValue(), field.getFormFieldType());
        // A field is addressed by its annotation index together with its page pointer.
        TextFormFieldBean value = core.queryInputFormField(field.getAnnotIndex(), field.getPagePtr());
        assertEquals("Ann", value.getValue());
        assertEquals(20, value.getLength());
        assertEquals(14f, value.getFontSize(), 0f);
        // The colour 0 0 1 rg comes back as opaque ARGB blue, 0xFF0000FF.
        assertEquals(0xFF0000FF, value.getFontColor());

        assertTrue(core.updateInputFormField(field.getAnnotIndex(), field.getPagePtr(), "Bob"));
        assertEquals("Bob", core.queryInputFormField(field.getAnnotIndex(), field.getPagePtr()).getValue());
        assertTrue(save(doc, file));
        core.closeDocument(doc);
        try (PDDocument saved = Loader.loadPDF(file)) {
            // The value written through the wrapper is read back from the saved file's form, not
            // from the open document.
            assertEquals("Bob", saved.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
        }
        assertFalse(file.length() == 0);
        assertNotNull(field.getRectF());
    }

    @Test
    public void refreshingOneAnnotationTypeKeepsTheOthers() throws IOException {
        File file = makeBook(null);
        PdfDocument doc = open(file);
        PdfiumTextAnnotHelper helper = new PdfiumTextAnnotHelper(core, doc);
        int index = helper.addFreeTextAnnotToPdf(0, note("Keep me", new RectF(100, 300, 300, 360)), 1f);
        core.refreshPageAnnotList(doc, 0, 3);
        assertEquals(1, doc.getPageAnnotList(0).size());

        // a highlight change refreshes only the highlights; the note stays in the page's list
        core.refreshPageAnnotList(doc, 0, 9);
        List<? extends PdfAnnot> annots = doc.getPageAnnotList(0);
        assertEquals(1, annots.size());
        assertEquals(index, annots.get(0).getAnnotIndex());
        core.closeDocument(doc);
    }

    @Test
    public void decodesTextShownAsAnArrayOrWithSpacedOperands() {
        // a note's appearance as another PDF writer makes it: kerned runs in a TJ array, spaced Td
        String ap = "/KSPF\nBT\n/Helv 12 Tf\n0 0 0 rg\n 2  -12 Td\n[(Check) -250 ( this)] TJ\n"
                + "(, see (page 2)) Tj\nET";
        // In the TJ array the strings are joined and the -250 kerning number adds nothing; " this"
        // carries its own space. The nested parentheses of the Tj string are kept as text. The
        // line before BT and the doubled spaces in the Td operands do not disturb the parsing.
        assertEquals("Check this, see (page 2)",
                new AppearanceStreamDecoder().decode(ap, "").get(0).getApContent());
    }
}
