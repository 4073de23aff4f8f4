package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import com.syrotro.android.file.aidl.AidlFileSystem;

import com.torviria.widget.dialog.VDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

/**
 * Export to PDF from the text, sheet and slide frames: the more menu's export item and the confirm
 * dialog's export button; the frame's export task writes NAME.pdf next to the file, the pages
 * drawn and their text as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPdfDocument.class) // the phone's PDF writer
public class ExportPdfTest {

    /** The next test's app starts as a new process (Robolectric keeps static state between tests). */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "init", false);
        ReflectionHelpers.setStaticField(AidlFileSystem.class, "instance", null);
    }

    @Test
    public void aDocumentsPagesHoldItsText() throws Exception {
        try (PDDocument document = export("Pages.docx")) {
            assertEquals(3, document.getNumberOfPages());
            // the page's A4 (w:pgSz 11906 x 16838 twips) in PDF points, as the sheet's pages are
            assertEquals(595f, document.getPage(0).getMediaBox().getWidth(), 1f);
            assertEquals(842f, document.getPage(0).getMediaBox().getHeight(), 1f);
            assertTrue("the page's text is drawn", drawnBounds(picture(document.getPage(0)))[2] > 0);
            String text = new PDFTextStripper().getText(document);
            assertTrue("the page holds the text: " + text, text.contains("Second page"));
            // formatting marks are off: the page breaks draw no mark
            assertTrue("no break mark: " + text, !text.contains("\u00b6"));
        }
    }

    @Test
    public void aSheetsUsedRangeIsDrawnOnAnA4Page() throws Exception {
        try (PDDocument document = export("Budget.xlsx")) {
            assertEquals(1, document.getNumberOfPages());
            PDPage page = document.getPage(0);
            assertEquals(595f, page.getMediaBox().getWidth(), 1f);
            assertEquals(842f, page.getMediaBox().getHeight(), 1f);
            BufferedImage image = picture(page);
            int[] drawn = drawnBounds(image);
            assertTrue("the cells are drawn", drawn[2] > 0);
            // the grid ends with the used range (A1:C1 of Budget.xlsx), not at the page's edges
            assertTrue("drawn to x " + drawn[2], drawn[2] < image.getWidth() / 2);
            assertTrue("drawn to y " + drawn[3], drawn[3] < image.getHeight() / 4);
            // the cells' values (C1 = A1+B1) as text
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.matches("(?s)\\s*12\\s+30\\s+42\\s*"));
        }
    }

    /**
     * Rows.xlsx: A1:A100 hold 1..100 in rows of the default height. The sheet is laid out in 96 dpi
     * pixels, 4/3 of a PDF point, so an A4 page (842 pt) takes as many whole rows as 1123 px hold,
     * and the next page begins at the row that would have been cut.
     */
    @Test
    public void aLongColumnIsCutIntoPagesBetweenRowsAtItsSize() throws Exception {
        try (PDDocument document = export("Rows.xlsx")) {
            int row = ((SheetView) MainApp.getInstance().getActiveTable()).getRowHeight(0);
            int rows = Math.round(842 * 4 / 3f) / row;
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            String[] first = stripper.getText(document).trim().split("\\s+");
            assertEquals("rows on the first page", rows, first.length);
            assertEquals(String.valueOf(rows), first[rows - 1]);
        }
    }

    /**
     * Parts.xlsx: cells A1:A3, a red picture anchored C2:E6 and a chart F2:K13. The printed range
     * reaches to the sheet's objects, so the picture is on the first page and the chart's columns
     * make a second.
     */
    @Test
    public void aSheetsPictureAndChartBesideItsCellsArePrinted() throws Exception {
        try (PDDocument document = export(new File("src/test/resources/emo/fc/oox/xlsx/Parts.xlsx"))) {
            BufferedImage image = picture(document.getPage(0));
            int red = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    red += (image.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
                }
            }
            assertTrue("the picture is drawn", red > 0);
            // the chart's columns reach past the first page's width onto a second
            assertEquals(2, document.getNumberOfPages());
        }
    }

    /**
     * Sheets.xlsx: sheet First (A1 111, B1 222), the active sheet Second (A1 333) and a hidden sheet
     * (A1 999). The more menu's export is of every sheet that is shown (type 0), each on its own
     * pages in the book's order, and the active sheet stays shown.
     */
    @Test
    public void everySheetOfTheBookIsExported() throws Exception {
        try (PDDocument document = export(new File("src/test/resources/emo/fc/oox/xlsx/Sheets.xlsx"))) {
            assertEquals(2, document.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            String first = stripper.getText(document);
            assertTrue(first, first.matches("(?s)\\s*111\\s+222\\s*"));
            stripper.setStartPage(2);
            stripper.setEndPage(2);
            String second = stripper.getText(document);
            assertTrue(second, second.matches("(?s)\\s*333\\s*"));
            assertEquals("Second", ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getName());
        }
    }

    /**
     * Far.xlsx: A1 and a red picture anchored B300:D305, rows below the first pages. The picture is
     * drawn only on the page of its rows, at its cells' place on that page.
     */
    @Test
    public void anObjectOnALaterPageIsDrawnAtItsPlaceThere() throws Exception {
        try (PDDocument document = export(new File("src/test/resources/emo/fc/oox/xlsx/Far.xlsx"))) {
            SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
            int rows = Math.round(842 * 4 / 3f) / view.getRowHeight(0); // the rows a page holds
            int page = 299 / rows;
            assertEquals(305 / rows + 1, document.getNumberOfPages());
            assertEquals("the picture is not on the first page", 0, redBounds(picture(document.getPage(0)))[2]);
            int[] drawn = redBounds(picture(document.getPage(page)));
            // in points: the view's pixels are 4/3 of a point
            assertEquals(view.getColumnsWidthSum(0, 0) * 3 / 4f, drawn[0], 2);
            assertEquals((view.getRowsHeight(0, 298) - view.getRowsHeight(0, page * rows - 1)) * 3 / 4f, drawn[1], 2);
        }
    }

    /** A selected sheet object is drawn into the PDF as it is printed: without its handles. */
    @Test
    public void aSelectedObjectsHandlesAreNotDrawn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        frame.performAction(44, new int[]{0, 0}); // a chart, inserted and selected
        FrameRun.settle(1000, () -> false);
        try (PDDocument document = export(frame, "Budget.xlsx")) {
            BufferedImage image = picture(document.getPage(0));
            int handle = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    handle += (image.getRGB(x, y) & 0xffffff) == 0x70ad47 ? 1 : 0; // the rotate handle's green
                }
            }
            assertEquals("the chart is drawn without its selection handles", 0, handle);
        }
    }

    @Test
    public void eachSlideIsAPageOfTheSlidesSize() throws Exception {
        try (PDDocument document = export("Slides.pptx")) {
            assertEquals(1, document.getNumberOfPages());
            // p:sldSz 9144000 x 6858000 EMU: 10 x 7.5 in, in points
            assertEquals(720f, document.getPage(0).getMediaBox().getWidth(), 1f);
            assertEquals(540f, document.getPage(0).getMediaBox().getHeight(), 1f);
            String text = new PDFTextStripper().getText(document);
            assertTrue("the page holds the slide's text: " + text, text.contains("Hello slides"));
        }
    }

    /** The PDF that the frame of NAME exports: the task ends by telling the media scanner of the new file. */
    private static PDDocument export(String name) throws Exception {
        return export(FrameRun.open(name), name);
    }

    private static PDDocument export(File file) throws Exception {
        return export(FrameRun.open(file), file.getName());
    }

    private static PDDocument export(AppFrameActivityAbstract frame, String name) throws Exception {
        File file = new File(MainApp.getInstance().getFilePath());
        File pdf = new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".pdf");

        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(26, null); // the more menu's export item
        FrameRun.settle(1000, () -> ShadowDialog.getLatestDialog() != null);
        VDialog confirm = (VDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameRun.settle(15000, () -> shadowOf(frame.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Uri.fromFile(pdf).equals(intent.getData())));
        assertTrue("exported " + pdf, pdf.length() > 0);
        return Loader.loadPDF(pdf);
    }

    /** The picture of the page drawn (the writer puts each page's drawing on it as one image). */
    private static BufferedImage picture(PDPage page) throws Exception {
        PDImageXObject picture = null;
        for (COSName name : page.getResources().getXObjectNames()) {
            picture = (PDImageXObject) page.getResources().getXObject(name);
        }
        return picture.getImage();
    }

    /** {left, top, right, bottom} of the red pixels (the test pictures' colour). */
    private static int[] redBounds(BufferedImage image) {
        int[] bounds = {image.getWidth(), image.getHeight(), 0, 0};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    bounds = new int[]{Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x + 1), Math.max(bounds[3], y + 1)};
                }
            }
        }
        return bounds;
    }

    /** {left, top, right, bottom} of the pixels that are not white. */
    private static int[] drawnBounds(BufferedImage image) {
        int[] bounds = {image.getWidth(), image.getHeight(), 0, 0};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.min(bounds[1], y);
                    bounds[2] = Math.max(bounds[2], x + 1);
                    bounds[3] = Math.max(bounds[3], y + 1);
                }
            }
        }
        return bounds;
    }

    /** Half.xlsx keeps its sheet at 50%: its PDF is drawn at the page's size, as at 100%, not at the view's. */
    @Test
    public void aSheetsPdfDoesNotFollowTheViewsZoom() throws Exception {
        try (PDDocument document = export("Half.xlsx")) {
            SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
            // A1:C1 as wide in points as the view's columns at its zoom (1.333 px a point at 100%)
            assertEquals(view.getColumnsWidthSum(0, 2) / view.getZoom(), drawnBounds(picture(document.getPage(0)))[2], 3);
        }
    }

    /** Shapes.docx: its page is exported without the page's grey edge and the text box's blue editor frame. */
    @Test
    public void aDocumentsPdfHoldsNoEditorMarks() throws Exception {
        try (PDDocument document = export("Shapes.docx")) {
            BufferedImage image = picture(document.getPage(0));
            assertEquals("no page edge", 0xffffff, image.getRGB(0, 0) & 0xffffff);
            int blue = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    blue += (image.getRGB(x, y) & 0xffffff) == 0x0000ff ? 1 : 0;
                }
            }
            assertEquals("no editor frame", 0, blue);
        }
    }

    /**
     * Pages.docx with a header "p. PAGE of NUMPAGES": the page count is known when the last page is laid out, and every
     * page's header shows it, not the count of the pages laid out before it.
     */
    @Test
    public void aHeadersNumPagesIsThePageCountOnEveryPage() throws Exception {
        String field = "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText> %s </w:instrText></w:r><w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>1</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r>";
        File source = pagesWith("header", "<w:hdr " + W + "><w:p><w:r><w:t xml:space=\"preserve\">p. </w:t></w:r>" + String.format(field, "PAGE")
                + "<w:r><w:t xml:space=\"preserve\"> of </w:t></w:r>" + String.format(field, "NUMPAGES") + "</w:p></w:hdr>", s -> s);
        try (PDDocument document = export(source)) {
            assertEquals(3, document.getNumberOfPages());
            java.util.List<String> texts = pageTexts(document);
            for (int page = 1; page <= 3; page++) {
                assertTrue(texts.get(page - 1), texts.get(page - 1).contains("p. " + page + " of 3"));
            }
        }
    }

    @Test
    public void aFootersSectionPagesCountsItsSection() throws Exception {
        // section 1: the first page's paragraph and an empty one ending it (2 paragraphs, 1 page); both show footer1
        File source = pagesWith("footer", "<w:ftr " + W + "><w:p><w:r><w:t xml:space=\"preserve\">Sec </w:t></w:r><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r>"
                + "<w:r><w:instrText> SECTIONPAGES </w:instrText></w:r><w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>9</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p></w:ftr>",
                s -> s.replace("First page</w:t></w:r></w:p>", "First page</w:t></w:r></w:p><w:p><w:pPr>" + s.replaceAll("(?s).*(<w:sectPr>.*</w:sectPr>).*", "$1") + "</w:pPr></w:p>"));
        try (PDDocument document = export(source)) {
            String pages = "";
            for (String text : pageTexts(document)) {
                pages += text.replaceAll(".*(Sec \\d+).*", "$1|");
            }
            assertEquals("Sec 1|Sec 3|Sec 3|Sec 3|", pages);
        }
    }

    @Test
    public void aBodysNumPagesIsThePageCount() throws Exception {
        File source = pagesWith("header", "<w:hdr " + W + "><w:p/></w:hdr>", s -> s.replace("First page</w:t></w:r>", "First page of </w:t></w:r><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r>"
                + "<w:r><w:instrText> NUMPAGES </w:instrText></w:r><w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>9</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r>"));
        try (PDDocument document = export(source)) {
            String text = pageTexts(document).get(0);
            assertTrue(text, text.contains("First page of 3"));
        }
    }

    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";

    /** Pages.docx with body as its default header or footer (kind "header" or "footer"), each part first edited by edit. */
    private static File pagesWith(String kind, String body, java.util.function.UnaryOperator<String> edit) throws Exception {
        File source = new File(java.nio.file.Files.createTempDirectory("source").toFile(), "Pages.docx");
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/start/Pages.docx");
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(source))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(edit.apply(new String(in.getInputStream(e).readAllBytes(), "UTF-8").replace("</Types>", "<Override PartName=\"/word/" + kind
                        + "1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml." + kind + "+xml\"/></Types>"))
                        .replace("<w:sectPr>", "<w:sectPr><w:" + kind + "Reference xmlns:r=\"" + r + "\" w:type=\"default\" r:id=\"rId1\"/>").getBytes("UTF-8"));
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("word/_rels/document.xml.rels"));
            zip.write(("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"" + r + "/" + kind
                    + "\" Target=\"" + kind + "1.xml\"/></Relationships>").getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("word/" + kind + "1.xml"));
            zip.write(body.getBytes("UTF-8"));
        }
        return source;
    }

    /** Each page's text, its white space folded to single spaces. */
    private static java.util.List<String> pageTexts(PDDocument document) throws Exception {
        java.util.List<String> texts = new java.util.ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper();
        for (int page = 1; page <= document.getNumberOfPages(); page++) {
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            texts.add(stripper.getText(document).replaceAll("\\s+", " "));
        }
        return texts;
    }

    /** Slide 2 hidden (show="0") is left out of the PDF, unless the file prints hidden slides (presProps prnPr hiddenSlides="1"). */
    @Test
    public void aHiddenSlideIsExportedOnlyIfTheFilePrintsHiddenSlides() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("source").toFile();
        for (String name : new String[]{"Hidden.pptx", "Printed.pptx"}) {
            try (java.util.zip.ZipFile in = new java.util.zip.ZipFile("src/test/resources/emo/fc/f/animation/Shapes.pptx");
                    java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, name)))) {
                for (java.util.zip.ZipEntry e : java.util.Collections.list(in.entries())) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                    String part = new String(in.getInputStream(e).readAllBytes(), "UTF-8");
                    zip.write((e.getName().endsWith("slide2.xml") ? part.replace("<p:sld ", "<p:sld show=\"0\" ") : part).getBytes("UTF-8"));
                }
                zip.putNextEntry(new java.util.zip.ZipEntry("ppt/presProps.xml"));
                zip.write(("<p:presentationPr xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:prnPr hiddenSlides=\""
                        + (name.startsWith("H") ? 0 : 1) + "\"/></p:presentationPr>").getBytes("UTF-8"));
            }
        }
        try (PDDocument hidden = export(new File(dir, "Hidden.pptx")); PDDocument printed = export(new File(dir, "Printed.pptx"))) {
            assertEquals(1, hidden.getNumberOfPages());
            assertEquals(2, printed.getNumberOfPages());
        }
    }

    /** Pages.docx with a footnote after "First page": its mark (U+0002) is drawn as the page on the screen draws it: as no character. */
    @Test
    public void aFootnoteMarkIsNotDrawnAsACharacter() throws Exception {
        File source = pagesWith("footnotes", "<w:footnotes " + W + "><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r><w:r><w:t xml:space=\"preserve\"> The note.</w:t></w:r></w:p></w:footnote></w:footnotes>",
                s -> s.replace("First page</w:t></w:r>", "First page</w:t></w:r><w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t>more</w:t></w:r>"));
        try (PDDocument document = export(source)) {
            String text = pageTexts(document).get(0);
            // no character, nor '?', in the mark's place
            assertTrue(text, text.matches(".*First page ?more.*"));
        }
    }

    /**
     * Budget.xlsx with every column 20 characters wide, saved as .xls by the frame's writer: one COLINFO of the default
     * format over columns 0 to 255. Opened again, the columns keep their width and only A1:C1 are in use: one page.
     */
    @Test
    public void anXlsColumnWithOnlyAWidthIsNoColumnInUse() throws Exception {
        File source = FrameRun.budget("Wide.xlsx", "<cols><col min=\"1\" max=\"256\" width=\"20\" customWidth=\"1\"/></cols>");
        File xls = new File(source.getParentFile(), "Wide.xls");
        FrameRun.open(source);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int width = view.getColumnsWidthSum(0, 0);
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(view.getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        try (PDDocument document = export(xls)) {
            assertEquals(1, document.getNumberOfPages());
            assertEquals(width, ((SheetView) MainApp.getInstance().getActiveTable()).getColumnsWidthSum(0, 0));
        }
    }
}
