package emo.fc.f.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.solid.ListLevel;
import app.editor.ShapeObject;
import app.table.model.Table;
import emo.commonobj.Picture;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A text document saved as .doc the way the frame saves it, and opened again (type 4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class DocSaveTest {

    private static WPDocument open(int type, File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(type, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        DoorsWorkbook binder = reader.getBinder();
        assertNotNull(binder);
        return (WPDocument) TextControl.getInstance().getDocument(binder.getSheetByNumber(1 | 0x40));
    }

    @Test
    public void savedDocumentKeepsItsText() throws Exception {
        // the frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File txt = File.createTempFile("text", ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("Plan\tweek\n\u4e2d\u6587 second line\n".getBytes(StandardCharsets.UTF_8));
        }
        WPDocument document = open(40, txt);

        File doc = File.createTempFile("saved", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        assertTrue(writer instanceof DocWriter);
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        String text = saved.getTextString(0L, saved.getAreaEndOffset(0L));
        assertTrue(text, text.startsWith("Plan\tweek\n\u4e2d\u6587 second line\n"));
        // the page the text was shown on (the engine's default), not the format's default
        assertEquals(page(document), page(saved));
    }

    private static String page(WPDocument d) {
        STAttrStyleManager styles = d.getAttributeStyleManager();
        short[] paper = styles.getSectionPaper(d.getSectionElement(0));
        return styles.getPaperWidth(paper) + " x " + styles.getPaperHeight(paper);
    }

    @Test
    public void formattedParagraphsKeepTheirRunsAndFonts() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File rtf = File.createTempFile("formatted", ".rtf");
        try (FileOutputStream out = new FileOutputStream(rtf)) {
            out.write(("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}{\\f1 Courier New;}}\\pard\\qc{\\b Title}\\par"
                    + "\\pard Plain {\\i italic} {\\f1 mono} {\\strike gone}\\par\\pard\\qr right\\par}").getBytes(StandardCharsets.ISO_8859_1));
        }
        WPDocument document = open(7, rtf);

        File doc = File.createTempFile("formatted", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Title\nPlain italic mono gone\nright\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        // "Title": bold, centred; "italic" alone italic; the fonts by name; "gone" struck through; "right" right-aligned
        assertTrue(styles.isBold(saved.getLeaf(0L), saved.getParagraph(0L)));
        assertEquals(1, styles.getParaAlignType(saved.getParagraph(0L)));
        assertTrue(styles.isItalic(saved.getLeaf(12L), saved.getParagraph(12L)));
        assertFalse(styles.isItalic(saved.getLeaf(19L), saved.getParagraph(19L)));
        assertEquals("Arial", styles.getLatinName(saved.getLeaf(6L)));
        assertEquals("Courier New", styles.getLatinName(saved.getLeaf(20L)));
        assertEquals(1, styles.getStrikeType(saved.getLeaf(25L)));
        assertEquals(0, styles.getStrikeType(saved.getLeaf(20L)));
        assertEquals(2, styles.getParaAlignType(saved.getParagraph(30L)));
    }

    @Test
    public void aLongDocumentOpensPartByPart() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // paragraphs of two alignments, so that the .doc holds one property entry per paragraph
        StringBuilder text = new StringBuilder();
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi");
        for (int i = 0; i < 300; i++) {
            text.append("Line ").append(i).append('\n');
            rtf.append(i % 2 == 0 ? "\\pard\\qc " : "\\pard ").append("Line ").append(i).append("\\par\n");
        }
        File source = File.createTempFile("long", ".rtf");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(rtf.append('}').toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        WPDocument document = open(7, source);
        File doc = File.createTempFile("long", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        // as FileReaderService opens a .doc: the first part, then part 30 until all is built, then the log applied
        DocBuilder reader = ConverterFactory.createReader(4, doc, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        for (int round = 0; !reader.isBuildAll(); round++) {
            assertTrue("never built whole", round < 100);
            reader.buildFilePart(30);
        }
        DocumentLoader.buildWord(reader, null);
        WPDocument saved = (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        assertEquals(text.toString(), saved.getTextString(0L, saved.getAreaEndOffset(0L)));
    }

    @Test
    public void hyperlinksListItemsAndSectionsComeBackAsTheyWere() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String item = "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>%s</w:t></w:r></w:p>";
        File docx = File.createTempFile("linked", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId5\" Type=\"" + r + "/hyperlink\" Target=\"http://example.com/\" TargetMode=\"External\"/>"
                    + "<Relationship Id=\"rId6\" Type=\"" + r + "/numbering\" Target=\"numbering.xml\"/></Relationships>");
            put(zip, "word/numbering.xml", "<w:numbering xmlns:w=\"" + w + "\"><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\">"
                    + "<w:start w:val=\"1\"/><w:numFmt w:val=\"decimal\"/><w:lvlText w:val=\"%1.\"/></w:lvl></w:abstractNum>"
                    + "<w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\"><w:body>"
                    + "<w:p><w:r><w:t xml:space=\"preserve\">See </w:t></w:r><w:hyperlink r:id=\"rId5\"><w:r><w:t>the site</w:t></w:r></w:hyperlink>"
                    + "<w:r><w:t xml:space=\"preserve\"> now</w:t></w:r></w:p>"
                    + String.format(item, "First item").replace("</w:numPr>", "</w:numPr><w:sectPr/>")
                    + String.format(item, "Second item") + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("linked", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        // no field mark left in the text; each list item its own paragraph, both in the list; the first item
        // ends its section (mark '\f')
        assertEquals("See the site now\nFirst item\fSecond item\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertNotNull(styles.getHyperLink(saved.getLeaf(5L)));
        assertEquals(17L, saved.getParagraph(17L).getStartOffset(saved));
        assertEquals(28L, saved.getParagraph(28L).getStartOffset(saved));
        assertTrue(styles.getBNIndex(saved.getParagraph(28L)) >= 0);
        assertEquals(2, saved.getSectionCount());
        assertEquals(28L, saved.getSectionElement(1).getStartOffset(saved));
    }


    @Test
    public void aFootnoteComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("noted", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/footnotes\" Target=\"footnotes.xml\"/></Relationships>");
            put(zip, "word/footnotes.xml", "<w:footnotes xmlns:w=\"" + w + "\"><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\"> The note text.</w:t></w:r></w:p></w:footnote></w:footnotes>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Text with a note</w:t></w:r>"
                    + "<w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t xml:space=\"preserve\"> and more.</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        assertEquals(1, document.getFootNoteCount());

        File doc = File.createTempFile("noted", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        // the reference mark (2) stays in the text and the note comes back as a footnote
        assertEquals("Text with a note\u0002 and more.\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals(1, saved.getFootNoteCount());
    }

    @Test
    public void aTableComesBackWithItsRowsAndCells() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String cell = "<w:tc><w:p><w:r><w:t>%s</w:t></w:r></w:p></w:tc>";
        File docx = File.createTempFile("table", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Before</w:t></w:r></w:p>"
                    + "<w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid>"
                    + "<w:tr>" + String.format(cell, "A1") + String.format(cell, "B1") + "</w:tr>"
                    + "<w:tr>" + String.format(cell, "A2") + String.format(cell, "B2") + "</w:tr></w:tbl>"
                    + "<w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("table", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        // each cell keeps its paragraph, each row its end mark; the table has two rows of two cells
        assertEquals("Before\nA1\nB1\n\nA2\nB2\n\nAfter\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Table table = TableUtils.getTableOfElement(saved.getParagraph(7L), saved);
        assertNotNull(table);
        assertEquals(2, table.getRowCount());
        assertEquals(10L, table.getCell(10L, saved).getStartOffset());
        assertEquals(17L, table.getCell(17L, saved).getStartOffset());
        assertEquals(21L, saved.getParagraph(21L).getStartOffset(saved));
    }

    @Test
    public void aBookmarkComesBackAroundItsText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("marked", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">Go to </w:t></w:r>"
                    + "<w:bookmarkStart w:id=\"0\" w:name=\"target\"/><w:r><w:t>marked</w:t></w:r><w:bookmarkEnd w:id=\"0\"/>"
                    + "<w:r><w:t xml:space=\"preserve\"> words</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        // opened as FileReaderService opens a .docx: the first part, the rest, then the reader's log applied
        DocBuilder reader = ConverterFactory.createReader(28, docx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        for (int round = 0; !reader.isBuildAll(); round++) {
            assertTrue("never built whole", round < 100);
            reader.buildFilePart(30);
        }
        DocumentLoader.buildWord(reader, null);
        WPDocument document = (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));

        File doc = File.createTempFile("marked", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Go to marked words\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Bookmark bookmark = (Bookmark) saved.getAuxSheet().getCellObjectForFC(63, 0);
        assertNotNull(bookmark);
        assertEquals("target", bookmark.getName());
        assertEquals(6L, bookmark.getStart(saved));
        assertEquals(12L, bookmark.getEnd(saved));
    }

    /** A header and a footer: saved as .doc, they come back in the section's slots (rows 102 and 103, slot 1, all pages). */
    @Test
    public void aHeaderAndFooterComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("headed", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/header\" Target=\"header1.xml\"/>"
                    + "<Relationship Id=\"rId8\" Type=\"" + r + "/footer\" Target=\"footer1.xml\"/></Relationships>");
            put(zip, "word/header1.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Head text</w:t></w:r></w:p></w:hdr>");
            put(zip, "word/footer1.xml", "<w:ftr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Foot text</w:t></w:r></w:p></w:ftr>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\"><w:body><w:p><w:r><w:t>Body</w:t></w:r></w:p>"
                    + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId7\"/><w:footerReference w:type=\"default\" r:id=\"rId8\"/>"
                    + "</w:sectPr></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("headed", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Body\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        DoorsSheet sheet = saved.getIterator(0).getRangeSheet(0);
        Element2 header = (Element2) sheet.getCellObjectForFC(102, 1);
        Element2 footer = (Element2) sheet.getCellObjectForFC(103, 1);
        assertNotNull(header);
        assertNotNull(footer);
        long start = header.getStartOffset(saved);
        assertEquals("Head text\n", saved.getTextString(start, header.getEndOffset(saved) - start));
        start = footer.getStartOffset(saved);
        assertEquals("Foot text\n", saved.getTextString(start, footer.getEndOffset(saved) - start));
    }

    /** A document with a comment (read from a .docx) is written as .doc, and that .doc opens with its text and the comment. */
    @Test
    public void aCommentedDocumentIsWrittenAndOpensWithItsText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("commented", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId9\" Type=\"" + r + "/comments\" Target=\"comments.xml\"/></Relationships>");
            put(zip, "word/comments.xml", "<w:comments xmlns:w=\"" + w + "\"><w:comment w:id=\"0\" w:author=\"Ann Lee\" w:initials=\"AL\">"
                    + "<w:p><w:r><w:t>Check this</w:t></w:r></w:p></w:comment></w:comments>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">Say </w:t></w:r>"
                    + "<w:commentRangeStart w:id=\"0\"/><w:r><w:t>hello</w:t></w:r><w:commentRangeEnd w:id=\"0\"/>"
                    + "<w:r><w:commentReference w:id=\"0\"/></w:r><w:r><w:t xml:space=\"preserve\"> now</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("commented", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        // the body with the comment's anchor; one comment over "hello" and its anchor, by Ann Lee, with its text
        WPDocument saved = open(4, doc);
        assertEquals("Say hello\u0007 now\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Object[] comments = saved.getAuxSheet().getSingleRowObjectForFC(65);
        assertNotNull(comments);
        assertEquals(1, Arrays.stream(comments).filter(c -> c != null).count());
        SolidObject comment = (SolidObject) comments[0];
        assertEquals("Ann Lee", saved.getTracker().getAuthorName(comment.getWpCommentAuthor()));
        long from = saved.getPosition(comment.getWpCommentStart());
        long to = saved.getPosition(comment.getWpCommentEnd());
        assertEquals("hello\u0007", saved.getTextString(from, to - from));
        ComposeElement range = ((TextObject) comment.getDataByPointer()).getRange();
        long textStart = range.getStartOffset(saved);
        String text = saved.getTextString(textStart, range.getEndOffset(saved) - textStart);
        assertTrue(text, text.contains("Check this"));
    }

    @Test
    public void aTableInACellComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String cell = "<w:tc><w:p><w:r><w:t>%s</w:t></w:r></w:p></w:tc>";
        File docx = File.createTempFile("nested", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Before</w:t></w:r></w:p>"
                    + "<w:tbl><w:tblGrid><w:gridCol w:w=\"4000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc>"
                    + "<w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid>"
                    + "<w:tr>" + String.format(cell, "X") + String.format(cell, "Y") + "</w:tr></w:tbl>"
                    + "<w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc>" + String.format(cell, "B1") + "</w:tr></w:tbl>"
                    + "<w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        String text = document.getTextString(0L, document.getAreaEndOffset(0L));
        assertEquals("Before\nX\nY\n\nA1\nB1\n\nAfter\n", text);

        File doc = File.createTempFile("nested", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        // one outer table; its first cell holds the inner table (X, Y and the inner row's end) before A1
        assertEquals(text, saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Table outer = TableUtils.getTableOfElement(saved.getParagraph(7L), saved);
        assertNotNull(outer);
        assertEquals(1, outer.getRowCount());
        java.util.List<Table> tables = saved.getTableList();
        assertEquals(2, tables.size());
        Table inner = tables.get(0) == outer ? tables.get(1) : tables.get(0);
        assertEquals(1, inner.getRowCount());
        assertEquals(7L, inner.getStartOffset());
        assertEquals(12L, inner.getEndOffset());
        assertEquals(19L, outer.getEndOffset());
        assertEquals(9L, inner.getCell(9L, saved).getStartOffset());
        assertEquals(15L, outer.getCell(15L, saved).getStartOffset());
    }

    /**
     * A floating picture (DocxSaveTest's .docx with a PNG): saved as .doc, its anchor comes back naming the picture,
     * which holds its image; an inline one comes back with its image too.
     */
    @Test
    public void aPictureComesBackAtItsAnchor() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, emo.fc.h.docx.DocxSaveTest.pictureDocx(true));

        File doc = File.createTempFile("picture", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        // the anchor (\b) between the runs names the one shape read back, a picture frame (75)
        WPDocument saved = open(4, doc);
        assertEquals("Before\bAfter\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        ShapeObject[] shapes = WPShapeUtil.getAllObjectsInDoc(saved);
        assertEquals(1, shapes.length);
        assertEquals(75, shapes[0].getShapeType());
        assertEquals(96f, shapes[0].getWidth(), 0.5f); // 1 x 0.5 in, as the .docx gave it
        assertEquals(48f, shapes[0].getHeight(), 0.5f);
        assertEquals(shapes[0].getColumnNumber(), saved.getAttributeStyleManager().getAutoshape(saved.getLeaf(6L).getAttributes()));
        // with its image: the pixels of the picture the .docx gave
        String before = ((Picture) emo.wp.funcs.wpshape.WPShapeUtil.getAllObjectsInDoc(document)[0].getDataByPointer()).getImagePath();
        String after = ((Picture) shapes[0].getDataByPointer()).getImagePath();
        assertTrue(BitmapFactory.decodeFile(before).sameAs(BitmapFactory.decodeFile(after)));

        // an inline picture too (its store entry follows its shape in the Data stream)
        File inline = File.createTempFile("inline", ".doc");
        writer = ConverterFactory.createHandler(1, inline.getPath());
        writer.open();
        assertTrue(writer.writeTo(open(28, emo.fc.h.docx.DocxSaveTest.pictureDocx(false)), inline, inline.getAbsolutePath()));
        writer.dispose();
        shapes = emo.wp.funcs.wpshape.WPShapeUtil.getAllObjectsInDoc(open(4, inline));
        assertEquals(96f, shapes[0].getWidth(), 0.5f);
        assertEquals(48f, shapes[0].getHeight(), 0.5f);
        after = ((Picture) shapes[0].getDataByPointer()).getImagePath();
        assertTrue(BitmapFactory.decodeFile(before).sameAs(BitmapFactory.decodeFile(after)));
    }

    /** A text box (Shapes.docx) saved as .doc comes back as a text box with its text. */
    @Test
    public void aTextBoxKeepsItsText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, new File(DocSaveTest.class.getResource("/start/Shapes.docx").toURI()));

        File doc = File.createTempFile("shapes", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        // the text box (202) and the rectangle come back, the box with its text
        WPDocument saved = open(4, doc);
        ShapeObject[] shapes = WPShapeUtil.getAllObjectsInDoc(saved);
        assertEquals(2, shapes.length);
        assertEquals(202, shapes[0].getShapeType());
        ComposeElement range = ((TextObject) shapes[0].getDataByPointer()).getRange();
        long start = range.getStartOffset(saved);
        assertEquals("Note\n", saved.getTextString(start, range.getEndOffset(saved) - start));
    }

    // a run's properties are written against its paragraph's style
    /**
     * A run that takes its size from its paragraph's style (Report.docx: Normal is 11 pt) keeps it: written
     * without a size of its own (a stated size would hide the style's), read with its style's.
     */
    @Test
    public void runsKeepTheSizeOfTheirParagraphsStyle() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, new File(DocSaveTest.class.getResource("/start/Report.docx").toURI()));

        File doc = File.createTempFile("report", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(11f, saved.getAttributeStyleManager().getFontSize(saved.getLeaf(0L), saved.getParagraph(0L)), 0f);
        assertEquals(11f, saved.getAttributeStyleManager().getFontSize(saved.getLeaf(7L), saved.getParagraph(7L)), 0f);
    }

    /** A highlighted run (w:highlight yellow) and a scaled one (w:w 150%) saved as .doc come back so, the runs beside them not. */
    @Test
    public void aHighlightAndACharacterScaleComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("lit", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">a </w:t></w:r>"
                    + "<w:r><w:rPr><w:highlight w:val=\"yellow\"/></w:rPr><w:t>lit</w:t></w:r><w:r><w:t xml:space=\"preserve\"> b</w:t></w:r>"
                    + "<w:r><w:rPr><w:w w:val=\"150\"/></w:rPr><w:t>wide</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("lit", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("a lit bwide\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals(0xFFFF00, styles.getHighlightColor(saved.getLeaf(2L)).getRGB() & 0xFFFFFF);
        assertEquals(null, styles.getHighlightColor(saved.getLeaf(0L)));
        assertEquals(null, styles.getHighlightColor(saved.getLeaf(5L)));
        assertEquals(1.5f, styles.getCharZoom(saved.getLeaf(7L), saved.getParagraph(7L)), 0f);
        assertEquals(1f, styles.getCharZoom(saved.getLeaf(5L), saved.getParagraph(5L)), 0f);
    }

    /**
     * Condensed (1.5 pt) and expanded (2 pt) letter spacing saved as .doc come back so (sprmCDxaSpace, signed), the plain
     * run without; a run condensed by as much as its paragraph's style expands comes back condensed.
     */
    @Test
    public void condensedAndExpandedSpacingComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("spacing", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"" + w + "\">"
                    + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/></w:style>"
                    + "<w:style w:type=\"paragraph\" w:customStyle=\"1\" w:styleId=\"Wide\"><w:name w:val=\"Wide\"/>"
                    + "<w:rPr><w:spacing w:val=\"30\"/></w:rPr></w:style></w:styles>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p>"
                    + "<w:r><w:rPr><w:spacing w:val=\"-30\"/></w:rPr><w:t>tight</w:t></w:r>"
                    + "<w:r><w:rPr><w:spacing w:val=\"40\"/></w:rPr><w:t>wide</w:t></w:r><w:r><w:t>plain</w:t></w:r></w:p>"
                    + "<w:p><w:pPr><w:pStyle w:val=\"Wide\"/></w:pPr><w:r><w:rPr><w:spacing w:val=\"-30\"/></w:rPr><w:t>in</w:t></w:r>"
                    + "</w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("spacing", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("tightwideplain\nin\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        Element2 p = saved.getParagraph(0L);
        assertEquals(2, styles.getCharSpaceType(saved.getLeaf(0L), p)); // condensed
        assertEquals(1.5f, styles.getCharSpace(saved.getLeaf(0L), p), 0f);
        assertEquals(1, styles.getCharSpaceType(saved.getLeaf(5L), p)); // expanded
        assertEquals(2f, styles.getCharSpace(saved.getLeaf(5L), p), 0f);
        assertEquals(0, styles.getCharSpaceType(saved.getLeaf(9L), p));
        assertEquals(2, styles.getCharSpaceType(saved.getLeaf(15L), saved.getParagraph(15L)));
    }

    // docstyles: the .doc reader registers the style sheet's styles
    /**
     * A .docx with named styles (heading 1, a paragraph style of its own, a character style, the header style) saved
     * as .doc comes back with its paragraphs on the styles of those names and with their look; the program's
     * lookups of a style by Word's number find them (the header slots without text take the header style, sti 31);
     * the style list holds the styles but not the character styles the writer links to them.
     */
    @Test
    public void namedStylesComeBackWithTheirNamesNumbersAndLook() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("styled", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/>"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/header\" Target=\"header1.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"" + w + "\">"
                    + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/><w:rPr><w:sz w:val=\"22\"/></w:rPr></w:style>"
                    + "<w:style w:type=\"paragraph\" w:styleId=\"Heading1\"><w:name w:val=\"heading 1\"/><w:basedOn w:val=\"Normal\"/>"
                    + "<w:rPr><w:b/><w:color w:val=\"2F5496\"/><w:sz w:val=\"32\"/></w:rPr></w:style>"
                    + "<w:style w:type=\"paragraph\" w:customStyle=\"1\" w:styleId=\"Memo\"><w:name w:val=\"Memo\"/><w:basedOn w:val=\"Normal\"/>"
                    + "<w:pPr><w:jc w:val=\"center\"/></w:pPr><w:rPr><w:i/><w:color w:val=\"FF0000\"/><w:sz w:val=\"28\"/></w:rPr></w:style>"
                    + "<w:style w:type=\"character\" w:customStyle=\"1\" w:styleId=\"Loud\"><w:name w:val=\"Loud\"/>"
                    + "<w:rPr><w:b/><w:color w:val=\"00B050\"/></w:rPr></w:style>"
                    + "<w:style w:type=\"paragraph\" w:styleId=\"Header\"><w:name w:val=\"header\"/><w:basedOn w:val=\"Normal\"/></w:style>"
                    + "</w:styles>");
            put(zip, "word/header1.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:pPr><w:pStyle w:val=\"Header\"/></w:pPr>"
                    + "<w:r><w:t>Head text</w:t></w:r></w:p></w:hdr>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\"><w:body>"
                    + "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Title</w:t></w:r></w:p>"
                    + "<w:p><w:pPr><w:pStyle w:val=\"Memo\"/></w:pPr><w:r><w:t>Memo text</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t xml:space=\"preserve\">plain </w:t></w:r><w:r><w:rPr><w:rStyle w:val=\"Loud\"/></w:rPr><w:t>loud</w:t></w:r></w:p>"
                    + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId7\"/></w:sectPr></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("styled", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Title\nMemo text\nplain loud\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals("heading 1", styles.getStyleName(styles.getBasedStyle(saved.getParagraph(0L))));
        assertEquals(16f, styles.getFontSize(saved.getLeaf(0L), saved.getParagraph(0L)), 0f);
        assertTrue(styles.isBold(saved.getLeaf(0L), saved.getParagraph(0L)));
        assertEquals(0x2F5496, styles.getFontColor(saved.getLeaf(0L), saved.getParagraph(0L)).getRGB() & 0xFFFFFF);
        assertEquals("Memo", styles.getStyleName(styles.getBasedStyle(saved.getParagraph(6L))));
        assertEquals(14f, styles.getFontSize(saved.getLeaf(6L), saved.getParagraph(6L)), 0f);
        assertTrue(styles.isItalic(saved.getLeaf(6L), saved.getParagraph(6L)));
        assertEquals(0xFF0000, styles.getFontColor(saved.getLeaf(6L), saved.getParagraph(6L)).getRGB() & 0xFFFFFF);
        assertEquals(1, styles.getParaAlignType(saved.getParagraph(6L)));
        assertEquals("Normal", styles.getStyleName(styles.getBasedStyle(saved.getParagraph(16L))));
        assertEquals(11f, styles.getFontSize(saved.getLeaf(16L), saved.getParagraph(16L)), 0f);
        assertFalse(styles.isBold(saved.getLeaf(16L), saved.getParagraph(16L)));
        assertTrue(styles.isBold(saved.getLeaf(22L), saved.getParagraph(22L)));
        assertEquals(0x00B050, styles.getFontColor(saved.getLeaf(22L), saved.getParagraph(22L)).getRGB() & 0xFFFFFF);

        assertEquals(styles.getBasedStyle(saved.getParagraph(0L)), styles.getStyleIndexByID(1));
        Element2 firstPageHeader = (Element2) saved.getIterator(0).getRangeSheet(0).getCellObjectForFC(102, 0);
        assertEquals("header", styles.getStyleName(styles.getBasedStyle(saved.getParagraph(firstPageHeader.getStartOffset(saved)))));
        assertTrue(Arrays.asList(styles.getValidStyleNames()).contains("Memo"));
        assertFalse(Arrays.asList(styles.getValidStyleNames()).contains("heading 1 Char"));
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // the style without a base states the engine's default size
    /** A document whose styles state no size (Plan.docx) saved as .doc: its runs keep the engine's 10.5 pt, not Word's 10. */
    @Test
    public void runsWithoutAStatedSizeKeepTheDefaultSize() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, new File(DocSaveTest.class.getResource("/start/Plan.docx").toURI()));
        assertEquals(10.5f, document.getAttributeStyleManager().getFontSize(document.getLeaf(0L), document.getParagraph(0L)), 0f);

        File doc = File.createTempFile("plan", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(10.5f, saved.getAttributeStyleManager().getFontSize(saved.getLeaf(0L), saved.getParagraph(0L)), 0f);
    }

    // tabstops: a paragraph's tab stops as sprmPChgTabsPapx
    /** A paragraph's left stop and dotted right stop (DocxSaveTest.tabsDocx) come back from .doc; the next paragraph has none. */
    @Test
    public void tabStopsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, emo.fc.h.docx.DocxSaveTest.tabsDocx());

        File doc = File.createTempFile("tabs", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("a\tb\tc\nplain\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        org.junit.Assert.assertArrayEquals(emo.fc.h.docx.DocxSaveTest.TABS, styles.getTabset(saved.getParagraph(0L).getAttributes(saved)));
        assertEquals(0, emo.simpletext.model.AttributeUtil.getTabCount(styles.getTabset(saved.getParagraph(6L).getAttributes(saved))));
    }

    // a run's character style keeps its kind (.docx reader) and its name (.doc writer, sprmCIstd)
    /** A .docx run on a character style: the style is listed among the character styles, and after .doc the run is on it with its look. */
    @Test
    public void aRunsCharacterStyleComesBackByName() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("charstyle", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"" + w + "\">"
                    + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/></w:style>"
                    + "<w:style w:type=\"character\" w:customStyle=\"1\" w:styleId=\"Loud\"><w:name w:val=\"Loud\"/>"
                    + "<w:rPr><w:b/><w:color w:val=\"00B050\"/></w:rPr></w:style></w:styles>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body>"
                    + "<w:p><w:r><w:t xml:space=\"preserve\">plain </w:t></w:r><w:r><w:rPr><w:rStyle w:val=\"Loud\"/></w:rPr><w:t>loud</w:t></w:r></w:p>"
                    + "</w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        assertTrue(Arrays.asList(document.getAttributeStyleManager().getLeafStyleNames()).contains("Loud"));

        File doc = File.createTempFile("charstyle", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals("plain loud\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals(-1, styles.getBasedStyle(saved.getLeaf(0L)));
        assertEquals("Loud", styles.getStyleName(styles.getBasedStyle(saved.getLeaf(6L))));
        assertTrue(styles.isBold(saved.getLeaf(6L), saved.getParagraph(6L)));
        assertEquals(0x00B050, styles.getFontColor(saved.getLeaf(6L), saved.getParagraph(6L)).getRGB() & 0xFFFFFF);
    }

    // docpos: a run's position keeps its direction (sprmCHpsPos), a self-redefining style its kind through .doc and .docx
    /** A lowered (-4) and a raised (+6) run on a paragraph style that redefines itself: all three come back from .doc, the style's kind again from .docx. */
    @Test
    public void loweredRunAndSelfRedefiningStyleComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("position", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"" + w + "\">"
                    + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/></w:style>"
                    + "<w:style w:type=\"paragraph\" w:customStyle=\"1\" w:styleId=\"Auto\"><w:name w:val=\"Auto\"/><w:autoRedefine/>"
                    + "<w:rPr><w:i/></w:rPr></w:style></w:styles>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:pPr><w:pStyle w:val=\"Auto\"/></w:pPr>"
                    + "<w:r><w:rPr><w:position w:val=\"-4\"/></w:rPr><w:t>down</w:t></w:r>"
                    + "<w:r><w:rPr><w:position w:val=\"6\"/></w:rPr><w:t>up</w:t></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("position", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals("downup\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Element2 p = saved.getParagraph(0L);
        assertEquals(2, styles.getCharPositionType(saved.getLeaf(0L), p)); // lowered
        assertEquals(2f, styles.getCharPosition(saved.getLeaf(0L), p), 0f);
        assertEquals(1, styles.getCharPositionType(saved.getLeaf(4L), p)); // raised
        assertEquals(3f, styles.getCharPosition(saved.getLeaf(4L), p), 0f);
        int style = styles.getBasedStyle(p);
        assertEquals("Auto", styles.getStyleName(style));
        assertEquals(3, styles.getStyleType(style)); // a paragraph style that redefines itself

        emo.main.MainApp.getInstance().setFName("current.docx");
        File again = File.createTempFile("position", ".docx");
        writer = ConverterFactory.createHandler(1, again.getPath());
        writer.open();
        assertTrue(writer.writeTo(saved, again, again.getAbsolutePath()));
        writer.dispose();
        WPDocument reopened = open(28, again);
        styles = reopened.getAttributeStyleManager();
        style = styles.getBasedStyle(reopened.getParagraph(0L));
        assertEquals("Auto", styles.getStyleName(style));
        assertEquals(3, styles.getStyleType(style));
    }

    // docliststyle: a document's lists through .doc (the list reader, its numbering after the read)
    /**
     * A .docx with a two-level numbered list starting at 3 (with a third level of its own alignment and follow), a
     * bulleted list in Symbol and an instance of the first list restarting at 7, saved as .doc: the paragraphs come back
     * in their lists and levels and numbered as before (the item after a nested one goes on counting), each list once,
     * the levels with their format, text, start, number and text positions, alignment, follow and bullet font.
     */
    @Test
    public void listsComeBackNumberedWithTheirLevels() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String item = "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"%d\"/><w:numId w:val=\"%d\"/></w:numPr></w:pPr><w:r><w:t>%s</w:t></w:r></w:p>";
        String level = "<w:lvl w:ilvl=\"%d\"><w:start w:val=\"%d\"/><w:numFmt w:val=\"%s\"/>%s<w:lvlText w:val=\"%s\"/><w:lvlJc w:val=\"%s\"/>"
                + "<w:pPr><w:ind w:left=\"%d\" w:hanging=\"%d\"/></w:pPr>%s</w:lvl>";
        File docx = File.createTempFile("lists", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId6\" Type=\"" + r + "/numbering\" Target=\"numbering.xml\"/></Relationships>");
            put(zip, "word/numbering.xml", "<w:numbering xmlns:w=\"" + w + "\"><w:abstractNum w:abstractNumId=\"0\">"
                    + String.format(level, 0, 3, "decimal", "", "%1.", "left", 720, 360, "")
                    + String.format(level, 1, 1, "lowerLetter", "", "%1.%2)", "left", 1440, 360, "")
                    + String.format(level, 2, 2, "upperRoman", "<w:suff w:val=\"space\"/>", "(%3)", "right", 2160, 180, "")
                    + "</w:abstractNum><w:abstractNum w:abstractNumId=\"1\">"
                    + String.format(level, 0, 1, "bullet", "", "\uF0B7", "left", 900, 400, "<w:rPr><w:rFonts w:ascii=\"Symbol\" w:hAnsi=\"Symbol\"/></w:rPr>")
                    + "</w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num>"
                    + "<w:num w:numId=\"2\"><w:abstractNumId w:val=\"1\"/></w:num>"
                    + "<w:num w:numId=\"3\"><w:abstractNumId w:val=\"0\"/><w:lvlOverride w:ilvl=\"0\"><w:startOverride w:val=\"7\"/></w:lvlOverride></w:num>"
                    + "</w:numbering>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Intro</w:t></w:r></w:p>"
                    + String.format(item, 0, 1, "First") + String.format(item, 1, 1, "Inner") + String.format(item, 2, 1, "Deep")
                    + String.format(item, 0, 1, "Second") + String.format(item, 0, 2, "Dot") + String.format(item, 0, 3, "Seven")
                    + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("lists", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        String text = saved.getTextString(0L, saved.getAreaEndOffset(0L));
        assertEquals("Intro\nFirst\nInner\nDeep\nSecond\nDot\nSeven\n", text);
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertTrue(styles.getBNIndex(saved.getParagraph(0L)) < 0);
        // the numbers and the bullet as the layout shows them (ParagraphLayout.addBullet)
        String[] items = {"First", "Inner", "Deep", "Second", "Dot", "Seven"};
        String[] labels = {"3.", "3.a)", "(II)", "4.", "\uF0B7", "7."};
        int[] levels = {0, 1, 2, 0, 0, 0};
        for (int i = 0; i < items.length; i++) {
            Element2 p = saved.getParagraph(text.indexOf(items[i]));
            byte l = styles.getBNLevel(p);
            assertEquals(items[i], levels[i], l);
            Object label = emo.wp.funcs.list.BNUtility.getListText(saved, styles.getShowBNIndex(p), l, styles.getParaListSequences(p, l));
            assertEquals(items[i], labels[i], label instanceof char[] ? new String((char[]) label) : label);
        }
        int list = styles.getBNIndex(saved.getParagraph(text.indexOf("First")));
        assertEquals(list, styles.getBNIndex(saved.getParagraph(text.indexOf("Second"))));
        // each list once in the aux sheet
        DoorsSheet aux = saved.getAuxSheet();
        assertEquals(3, aux.getColumnCount(52));
        ListLevel first = (ListLevel) aux.getCellObjectForFC(53, list);
        assertEquals(3, first.getStartAt());
        assertEquals(360, first.getNumberPosition());
        assertEquals(720, first.getTextPosition());
        ListLevel third = (ListLevel) aux.getCellObjectForFC(55, list);
        assertEquals(2, third.getAlignment()); // right
        assertEquals(1, third.getFollowChar()); // a space
        assertEquals(1980, third.getNumberPosition());
        ListLevel bullet = (ListLevel) aux.getCellObjectForFC(53, styles.getBNIndex(saved.getParagraph(text.indexOf("Dot"))));
        assertEquals(23, bullet.getNumberFormat());
        assertEquals("Symbol", styles.getLatinName(bullet.getCharAttributes()));
        assertEquals(500, bullet.getNumberPosition());
        assertEquals(900, bullet.getTextPosition());
    }

    /** A long .doc with a numbered list, opened part by part as FileReaderService opens it: the items of the later parts go on counting. */
    @Test
    public void aLongDocumentsListIsNumberedToItsEnd() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            body.append(i % 2 == 0 ? "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>Item " + i + "</w:t></w:r></w:p>"
                    : "<w:p><w:pPr><w:jc w:val=\"center\"/></w:pPr><w:r><w:t>Line " + i + "</w:t></w:r></w:p>");
        }
        File docx = File.createTempFile("longlist", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId6\" Type=\"" + r + "/numbering\" Target=\"numbering.xml\"/></Relationships>");
            put(zip, "word/numbering.xml", "<w:numbering xmlns:w=\"" + w + "\"><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\">"
                    + "<w:start w:val=\"1\"/><w:numFmt w:val=\"decimal\"/><w:lvlText w:val=\"%1.\"/></w:lvl></w:abstractNum>"
                    + "<w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body>" + body + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("longlist", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        DocBuilder reader = ConverterFactory.createReader(4, doc, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        for (int round = 0; !reader.isBuildAll(); round++) {
            assertTrue("never built whole", round < 100);
            reader.buildFilePart(30);
        }
        DocumentLoader.buildWord(reader, null);
        WPDocument saved = (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        String text = saved.getTextString(0L, saved.getAreaEndOffset(0L));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        for (int i = 0; i < 400; i += 66) {
            Element2 p = saved.getParagraph(text.indexOf("Item " + i + "\n"));
            Object label = emo.wp.funcs.list.BNUtility.getListText(saved, styles.getShowBNIndex(p), (byte) 0, styles.getParaListSequences(p, (byte) 0));
            assertEquals("Item " + i, (i / 2 + 1) + ".", label instanceof char[] ? new String((char[]) label) : label);
        }
    }

    // docliststyle: a table style's look (the cells' fill) and a cell's borders through .doc (sprmTDefTable's TCs, sprmTDefTableShd)
    /**
     * A .docx table on a table style whose cells are shaded, one cell with borders of its own (single red, double,
     * dashed), saved as .doc: every cell keeps its fill colour and the cell its borders' types, widths and colour.
     */
    @Test
    public void aStyledTablesCellsKeepTheirFillAndBorders() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String cell = "<w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/>%s</w:tcPr><w:p><w:r><w:t>%s</w:t></w:r></w:p></w:tc>";
        File docx = File.createTempFile("styledtable", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"" + w + "\">"
                    + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/></w:style>"
                    + "<w:style w:type=\"table\" w:customStyle=\"1\" w:styleId=\"GridBlue\"><w:name w:val=\"Grid Blue\"/>"
                    + "<w:tcPr><w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"DEEAF6\"/></w:tcPr></w:style></w:styles>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body>"
                    + "<w:tbl><w:tblPr><w:tblStyle w:val=\"GridBlue\"/></w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid>"
                    + "<w:tr>" + String.format(cell, "", "A1") + String.format(cell, "", "B1") + "</w:tr>"
                    + "<w:tr>" + String.format(cell, "<w:tcBorders><w:top w:val=\"single\" w:sz=\"12\" w:color=\"FF0000\"/>"
                    + "<w:bottom w:val=\"double\" w:sz=\"4\"/><w:right w:val=\"dashed\" w:sz=\"8\"/></w:tcBorders>", "A2")
                    + String.format(cell, "", "B2") + "</w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("styledtable", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("A1\nB1\n\nA2\nB2\n\n\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Table table = TableUtils.getTableOfElement(saved.getParagraph(0L), saved);
        emo.interfaces.ss.Worksheet cells = saved.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        emo.doors.SharedAttrLib lib = saved.getSysSheet().getParent().getSharedAttrLib();
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                emo.commonobj.DCellAttr attr = cells.getCellAttr(row, col);
                assertTrue(attr.hasFillEffect);
                assertEquals(0xDEEAF6, emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, attr.fillIndex).getRGB() & 0xFFFFFF);
            }
        }
        emo.commonobj.DCellAttr a2 = cells.getCellAttr(1, 0);
        assertEquals(0, a2.tbType); // single
        assertEquals(1.5f, a2.tbWidth, 0f);
        assertEquals(0xFF0000, a2.tbColor.getRGB() & 0xFFFFFF);
        assertEquals(6, a2.bbType); // double
        assertEquals(0.5f, a2.bbWidth, 0f);
        assertEquals(3, a2.rbType); // dashed
        assertEquals(-1, a2.lbType);
        assertEquals(-1, cells.getCellAttr(0, 0).tbType);
    }

    // a field keeps its marks and code through .doc
    /**
     * A DATE field in the body: saved as .doc, it comes back as a field (its marks, code and result in the text, a
     * Field in the aux sheet's row 64 at their places), not as its result alone.
     */
    @Test
    public void aFieldComesBackWithItsCode() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("fields", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p>"
                    + "<w:r><w:t xml:space=\"preserve\">Date: </w:t></w:r><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r>"
                    + "<w:r><w:instrText xml:space=\"preserve\"> DATE \\@ \"yyyy-MM-dd\" </w:instrText></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>2026-12-16</w:t></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("fields", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Date: { DATE \\@ \"yyyy-MM-dd\" |2026-12-16}\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        // the DATE field (76): its begin mark, the first char after its separator, the first after its end mark
        emo.simpletext.func.field.Field date = (emo.simpletext.func.field.Field) saved.getAuxSheet().getCellObjectForFC(64, 0);
        assertNotNull(date);
        assertEquals(76, date.getFieldID());
        assertEquals(6L, saved.getPosition(date.getStartID()));
        assertEquals(30L, saved.getPosition(date.getMiddleID()));
        assertEquals(41L, saved.getPosition(date.getEndID()));
    }

    /**
     * An endnote beside a footnote, and a run underlined double in red: saved as .doc, the endnote comes back as an
     * endnote (not only its reference mark) and the underline keeps its colour.
     */
    @Test
    public void anEndnoteAndAnUnderlinesColourComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("endnoted", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId6\" Type=\"" + r + "/footnotes\" Target=\"footnotes.xml\"/>"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/endnotes\" Target=\"endnotes.xml\"/></Relationships>");
            put(zip, "word/footnotes.xml", "<w:footnotes xmlns:w=\"" + w + "\"><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\"> Foot.</w:t></w:r></w:p></w:footnote></w:footnotes>");
            put(zip, "word/endnotes.xml", "<w:endnotes xmlns:w=\"" + w + "\"><w:endnote w:id=\"1\"><w:p><w:r><w:endnoteRef/></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\"> End.</w:t></w:r></w:p></w:endnote></w:endnotes>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Note</w:t></w:r>"
                    + "<w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t>Last</w:t></w:r><w:r><w:endnoteReference w:id=\"1\"/></w:r>"
                    + "<w:r><w:rPr><w:u w:val=\"double\" w:color=\"FF0000\"/></w:rPr><w:t>red</w:t></w:r><w:r><w:rPr><w:u w:val=\"double\"/></w:rPr>"
                    + "<w:t>auto</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        assertEquals(1, document.getEndNoteCount());

        File doc = File.createTempFile("endnoted", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Note\u0002Last\u0002redauto\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals(1, saved.getFootNoteCount());
        assertEquals(1, saved.getEndNoteCount());
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals(3, styles.getUnderlineType(saved.getLeaf(11L).getAttributes(), saved.getParagraph(11L).getAttributes()));
        assertEquals(0xFF0000, styles.getUnderlineColor(saved.getLeaf(11L).getAttributes(), saved.getParagraph(11L).getAttributes()).getRGB() & 0xFFFFFF);
        assertEquals(null, styles.getUnderlineColor(saved.getLeaf(14L).getAttributes(), saved.getParagraph(14L).getAttributes()));
    }

    /**
     * A section whose text stands at the bottom of its page (w:vAlign): saved as .doc, it keeps that page alignment; a
     * section's own first page (w:titlePg, sprmSFTitlePage) and the document's odd and even pages (w:evenAndOddHeaders,
     * the DOP's fFacingPages) stay set, and a section without a title page has none.
     */
    @Test
    public void aSectionsPageAlignmentAndTitlePageComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("aligned", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId8\" Type=\"" + r + "/settings\" Target=\"settings.xml\"/></Relationships>");
            put(zip, "word/settings.xml", "<w:settings xmlns:w=\"" + w + "\"><w:evenAndOddHeaders/></w:settings>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:pPr><w:sectPr><w:vAlign w:val=\"center\"/>"
                    + "</w:sectPr></w:pPr><w:r><w:t>Middle</w:t></w:r></w:p><w:p><w:r><w:t>Low</w:t></w:r></w:p>"
                    + "<w:sectPr><w:vAlign w:val=\"bottom\"/><w:titlePg/></w:sectPr></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("aligned", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(2, saved.getSectionCount());
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals(1, styles.getSectionAlignType(saved.getSectionElement(0).getAttributes()));
        assertEquals(2, styles.getSectionAlignType(saved.getSectionElement(1).getAttributes()));
        assertFalse(styles.getSectionFirstPage(saved.getSectionElement(0)));
        assertTrue(styles.getSectionFirstPage(saved.getSectionElement(1)));
        assertTrue(styles.getSectionOddEvenPage(saved));
    }

    /**
     * A table whose first row is a header row of exactly 30 pt that can't split and whose second is at least 25 pt:
     * saved as .doc, the rows keep their heights, rules, header row and splitting (the table sheet's row values, as
     * the .docx reader keeps them: 16260 the height x 50, 16269 1 exactly, 16262 1 header, 16261 0 can't split).
     */
    @Test
    public void tableRowsKeepTheirHeightsAndHeaderRow() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String cell = "<w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/></w:tcPr><w:p><w:r><w:t>%s</w:t></w:r></w:p></w:tc>";
        File docx = File.createTempFile("rows", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblPr><w:jc w:val=\"center\"/>"
                    + "<w:tblInd w:w=\"360\" w:type=\"dxa\"/><w:tblBorders><w:top w:val=\"single\" w:sz=\"12\" w:color=\"FF0000\"/>"
                    + "<w:bottom w:val=\"double\" w:sz=\"4\"/><w:insideH w:val=\"single\" w:sz=\"4\"/><w:insideV w:val=\"dashed\" w:sz=\"8\"/>"
                    + "</w:tblBorders><w:tblCellMar><w:left w:w=\"200\" w:type=\"dxa\"/><w:right w:w=\"200\" w:type=\"dxa\"/></w:tblCellMar>"
                    + "</w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/>"
                    + "<w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:trPr><w:cantSplit/><w:trHeight w:val=\"600\" w:hRule=\"exact\"/>"
                    + "<w:tblHeader/></w:trPr>" + String.format(cell, "A1") + String.format(cell, "B1") + "</w:tr>"
                    + "<w:tr><w:trPr><w:trHeight w:val=\"500\"/></w:trPr>" + String.format(cell, "A2") + String.format(cell, "B2") + "</w:tr>"
                    + "</w:tbl><w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("rows", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("A1\nB1\n\nA2\nB2\n\nAfter\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Table table = TableUtils.getTableOfElement(saved.getParagraph(0L), saved);
        emo.interfaces.ss.Worksheet rows = saved.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        assertEquals(600 * 50, rows.getRowExtAttrIndex(0, 16260));
        assertEquals(1, rows.getRowExtAttrIndex(0, 16269));
        assertEquals(1, rows.getRowExtAttrIndex(0, 16262));
        assertEquals(0, rows.getRowExtAttrIndex(0, 16261));
        assertEquals(500 * 50, rows.getRowExtAttrIndex(1, 16260));
        assertTrue(rows.getRowExtAttrIndex(1, 16269) != 1);
        assertTrue(rows.getRowExtAttrIndex(1, 16262) != 1);
        assertTrue(rows.getRowExtAttrIndex(1, 16261) != 0);
        // the table stays centred (its paragraph's alignment places it) and keeps its indent
        assertEquals(1, saved.getAttributeStyleManager().getParaAlignType(table.getElement().getAttributes()));
        assertEquals(Integer.valueOf(1), rows.getAuxSheet().getCellObjectForFC(203, 9));
        assertEquals(Integer.valueOf(360 * 50), rows.getAuxSheet().getCellObjectForFC(203, 10));
        // and keeps its outer borders (the table sheet's attributes) and inside lines (slots 18-23)
        emo.commonobj.DCellAttr outer = rows.getLibSet().getCellAttr(rows.getAttrIndex());
        assertEquals(0, outer.tbType); // single
        assertEquals(1.5f, outer.tbWidth, 0f);
        assertEquals(0xFF0000, outer.tbColor.getRGB() & 0xFFFFFF);
        assertEquals(6, outer.bbType); // double
        assertEquals(-1, outer.lbType);
        assertEquals(Integer.valueOf(0), rows.getAuxSheet().getCellObjectForFC(203, 18));
        assertEquals(Float.valueOf(0.5f), rows.getAuxSheet().getCellObjectForFC(203, 20));
        assertEquals(Integer.valueOf(3), rows.getAuxSheet().getCellObjectForFC(203, 21)); // dashed
        assertEquals(Float.valueOf(1f), rows.getAuxSheet().getCellObjectForFC(203, 23));
        // and its default left and right cell padding (slots 3, 4), which the writer gives as sprmTDxaGapHalf
        assertEquals(Integer.valueOf(200 * 50), rows.getAuxSheet().getCellObjectForFC(203, 3));
        assertEquals(Integer.valueOf(200 * 50), rows.getAuxSheet().getCellObjectForFC(203, 4));
        // Word writes the alignment as sprmTJc (0x548A) where this writer writes sprmTJc90 (0x5400, before sprmTDxaLeft)
        byte[] bytes = java.nio.file.Files.readAllBytes(doc.toPath());
        int patched = 0;
        for (int i = 0; i + 5 < bytes.length; i++) {
            if (bytes[i] == 0 && bytes[i + 1] == 0x54 && bytes[i + 2] == 1 && bytes[i + 3] == 0 && bytes[i + 4] == 1 && bytes[i + 5] == (byte) 0x96) {
                bytes[i] = (byte) 0x8A;
                patched++;
            }
        }
        assertTrue(patched > 0);
        java.nio.file.Files.write(doc.toPath(), bytes);
        WPDocument word = open(4, doc);
        Table wordTable = TableUtils.getTableOfElement(word.getParagraph(0L), word);
        assertEquals(1, word.getAttributeStyleManager().getParaAlignType(wordTable.getElement().getAttributes()));
    }

    /**
     * Two sections, each with its own header and footer, the first footer with a PAGE field: saved as .doc, the
     * second section's header and footer come back in its slots too, and the field keeps its code and result.
     */
    @Test
    public void laterSectionsHeadersAndAFootersFieldComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("sections", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/header\" Target=\"header1.xml\"/>"
                    + "<Relationship Id=\"rId8\" Type=\"" + r + "/footer\" Target=\"footer1.xml\"/>"
                    + "<Relationship Id=\"rId9\" Type=\"" + r + "/header\" Target=\"header2.xml\"/>"
                    + "<Relationship Id=\"rId10\" Type=\"" + r + "/footer\" Target=\"footer2.xml\"/></Relationships>");
            put(zip, "word/header1.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Head one</w:t></w:r></w:p></w:hdr>");
            put(zip, "word/footer1.xml", "<w:ftr xmlns:w=\"" + w + "\"><w:p><w:r><w:t xml:space=\"preserve\">Page </w:t></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> PAGE </w:instrText></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>1</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r>"
                    + "</w:p></w:ftr>");
            put(zip, "word/header2.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Head two</w:t></w:r></w:p></w:hdr>");
            put(zip, "word/footer2.xml", "<w:ftr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Foot two</w:t></w:r></w:p></w:ftr>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\"><w:body><w:p><w:pPr><w:sectPr>"
                    + "<w:headerReference w:type=\"default\" r:id=\"rId7\"/><w:footerReference w:type=\"default\" r:id=\"rId8\"/>"
                    + "</w:sectPr></w:pPr><w:r><w:t>One</w:t></w:r></w:p><w:p><w:r><w:t>Two</w:t></w:r></w:p><w:sectPr>"
                    + "<w:headerReference w:type=\"default\" r:id=\"rId9\"/><w:footerReference w:type=\"default\" r:id=\"rId10\"/>"
                    + "</w:sectPr></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("sections", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(2, saved.getSectionCount());
        DoorsSheet sheet = saved.getIterator(0).getRangeSheet(0);
        String[] texts = {"Head one\n", "Page { PAGE |1}\n", "Head two\n", "Foot two\n"};
        int[][] slots = {{102, 1}, {103, 1}, {102, 4}, {103, 4}};
        for (int i = 0; i < slots.length; i++) {
            Element2 story = (Element2) sheet.getCellObjectForFC(slots[i][0], slots[i][1]);
            assertNotNull(texts[i], story);
            long start = story.getStartOffset(saved);
            assertEquals(texts[i], saved.getTextString(start, story.getEndOffset(saved) - start));
        }
        assertEquals(null, sheet.getCellObjectForFC(102, 3)); // the header story's closing mark is no even header
        // the PAGE field (55) of the first footer: its begin mark, the first char after its separator and after its end
        long foot = ((Element2) sheet.getCellObjectForFC(103, 1)).getStartOffset(saved);
        emo.simpletext.func.field.Field page = (emo.simpletext.func.field.Field) saved.getAuxSheet().getCellObjectForFC(64, 0);
        assertEquals(55, page.getFieldID());
        assertEquals(foot + 5, saved.getPosition(page.getStartID()));
        assertEquals(foot + 13, saved.getPosition(page.getMiddleID()));
        assertEquals(foot + 15, saved.getPosition(page.getEndID()));
    }

    /** Two ranges anyone may edit (w:permStart, the writer's type-7 bookmarks): the document is saved as .doc with its text. */
    @Test
    public void aDocumentWithEditableRangesIsSaved() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("editable", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">Fixed </w:t></w:r>"
                    + "<w:permStart w:id=\"1\" w:edGrp=\"everyone\"/><w:r><w:t>open</w:t></w:r><w:permEnd w:id=\"1\"/>"
                    + "<w:r><w:t xml:space=\"preserve\"> fixed </w:t></w:r><w:permStart w:id=\"2\" w:edGrp=\"everyone\"/>"
                    + "<w:r><w:t>free</w:t></w:r><w:permEnd w:id=\"2\"/></w:p><w:sectPr/></w:body></w:document>");
        }
        // the ranges come with the reader's log, as the frame opens a .docx
        DocBuilder reader = ConverterFactory.createReader(28, docx, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        for (int round = 0; !reader.isBuildAll(); round++) {
            assertTrue("never built whole", round < 100);
            reader.buildFilePart(30);
        }
        DocumentLoader.buildWord(reader, null);
        WPDocument document = (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        assertEquals(7, ((Bookmark) document.getAuxSheet().getCellObjectForFC(63, 1)).getType());

        File doc = File.createTempFile("editable", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Fixed open fixed free\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
    }

    // trackchg: the DOP's revision tracking read back
    /**
     * A document whose changes are tracked (w:trackRevisions) saved as .doc (the DOP's fRevMarking) opens with its changes
     * tracked; a .doc without the flag (Plan.doc) opens without.
     */
    @Test
    public void trackedChangesComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("tracked", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId8\" Type=\"" + r + "/settings\" Target=\"settings.xml\"/></Relationships>");
            put(zip, "word/settings.xml", "<w:settings xmlns:w=\"" + w + "\"><w:trackRevisions/></w:settings>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Tracked</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        assertTrue(document.isTrackRevisions());

        File doc = File.createTempFile("tracked", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        assertTrue(open(4, doc).isTrackRevisions());
        assertFalse(open(4, new File("src/test/resources/start/Plan.doc")).isTrackRevisions());
    }


    // a right-to-left table's alignment through .doc (sprmTFBiDi with sprmTJc90)
    /**
     * A right-to-left table (w:bidiVisual) with no alignment and one aligned right keeps the alignment its paragraph places it
     * by through a .doc save, which writes its left and right from the other side.
     */
    @Test
    public void aRightToLeftTableKeepsItsAlignment() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        for (String jc : new String[] {"", "<w:jc w:val=\"right\"/>"}) {
            File docx = File.createTempFile("rtlalign", ".docx");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
                put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                        + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                        + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
                put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
                put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblPr><w:bidiVisual/>" + jc
                        + "</w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc>"
                        + "</w:tr></w:tbl><w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
            }
            WPDocument document = open(28, docx);
            File doc = File.createTempFile("rtlalign", ".doc");
            FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
            writer.open();
            assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
            writer.dispose();

            WPDocument saved = open(4, doc);
            Table source = TableUtils.getTableOfElement(document.getParagraph(0L), document);
            Table table = TableUtils.getTableOfElement(saved.getParagraph(0L), saved);
            assertEquals(jc, document.getAttributeStyleManager().getParaAlignType(source.getElement().getAttributes()),
                    saved.getAttributeStyleManager().getParaAlignType(table.getElement().getAttributes()));
        }
    }

    // a note's text and the header stories each on their own rows
    /** A document with a header and a footnote saved as .doc: the footnote comes back with its text, not the header's rows. */
    @Test
    public void aFootnoteKeepsItsTextBesideAHeader() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("headnote", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/footnotes\" Target=\"footnotes.xml\"/>"
                    + "<Relationship Id=\"rId8\" Type=\"" + r + "/header\" Target=\"header1.xml\"/></Relationships>");
            put(zip, "word/footnotes.xml", "<w:footnotes xmlns:w=\"" + w + "\"><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\"> The note text.</w:t></w:r></w:p></w:footnote></w:footnotes>");
            put(zip, "word/header1.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Head text</w:t></w:r></w:p></w:hdr>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\"><w:body><w:p><w:r><w:t>Noted</w:t></w:r>"
                    + "<w:r><w:footnoteReference w:id=\"1\"/></w:r></w:p>"
                    + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId8\"/></w:sectPr></w:body></w:document>");
        }
        WPDocument document = open(28, docx);

        File doc = File.createTempFile("headnote", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(1, saved.getFootNoteCount());
        Element2 note = saved.getFootNoteElement(0);
        long start = note.getStartOffset(saved);
        assertEquals("\u0002 The note text.\n", saved.getTextString(start, note.getEndOffset(saved) - start));
        Element2 header = (Element2) saved.getIterator(0).getRangeSheet(0).getCellObjectForFC(102, 1);
        start = header.getStartOffset(saved);
        assertEquals("Head text\n", saved.getTextString(start, header.getEndOffset(saved) - start));
    }

    // a cell merged down into keeps no text of its own
    /** A .docx table with a cell merged down saved as .doc reopens with its text and the merge. */
    @Test
    public void aCellMergedDownComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String cell = "<w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/>%s</w:tcPr><w:p>%s</w:p></w:tc>";
        File docx = File.createTempFile("mergedown", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\""
                    + " Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/>"
                    + "<w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr>" + String.format(cell, "", "<w:r><w:t>A1</w:t></w:r>")
                    + String.format(cell, "<w:vMerge w:val=\"restart\"/>", "<w:r><w:t>down</w:t></w:r>") + "</w:tr><w:tr>"
                    + String.format(cell, "", "<w:r><w:t>A2</w:t></w:r>") + String.format(cell, "<w:vMerge/>", "") + "</w:tr></w:tbl>"
                    + "<w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("mergedown", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals(document.getTextString(0L, document.getAreaEndOffset(0L)), saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        Table table = TableUtils.getTableOfElement(saved.getParagraph(0L), saved);
        emo.doors.BasicRange merge = table.getCellForGrid(0, 1).getRange();
        assertEquals("0 1 1 1", merge.getStartRow() + " " + merge.getStartColumn() + " " + merge.getEndRow() + " " + merge.getEndColumn());
    }

    // the positions read after a cell merged down into move back by the characters it drops
    /** A field beside a cell merged down into, saved as .doc: its marks come back around its code and result. */
    @Test
    public void aFieldBesideACellMergedDownKeepsItsPlace() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String cell = "<w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/>%s</w:tcPr><w:p>%s</w:p></w:tc>";
        File docx = File.createTempFile("mergefield", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\""
                    + " Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/>"
                    + "<w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr>" + String.format(cell, "<w:vMerge w:val=\"restart\"/>", "<w:r><w:t>down</w:t></w:r>")
                    + String.format(cell, "", "<w:r><w:t>B1</w:t></w:r>") + "</w:tr><w:tr>" + String.format(cell, "<w:vMerge/>", "")
                    + String.format(cell, "", "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText> DATE </w:instrText></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>d</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r>")
                    + "</w:tr></w:tbl><w:p><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("mergefield", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        String[] marks = new String[2];
        for (WPDocument d : new WPDocument[] {document, saved}) {
            emo.simpletext.func.field.Field date = (emo.simpletext.func.field.Field) d.getAuxSheet().getCellObjectForFC(64, 0);
            marks[d == saved ? 1 : 0] = d.getPosition(date.getStartID()) + " " + d.getPosition(date.getMiddleID()) + " " + d.getPosition(date.getEndID());
        }
        assertEquals(marks[0], marks[1]);
    }

    // the FSPA's fBelowText is read back, and a picture's crops are written
    /** A cropped picture behind the text (a .docx's) saved as .doc comes back behind the text (4, not 5) with its crops. */
    @Test
    public void aPictureBehindTheTextStaysBehindThroughDoc() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("behind", ".docx");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(emo.fc.h.docx.DocxSaveTest.pictureDocx(true));
                ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                byte[] b = in.getInputStream(e).readAllBytes();
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(e.getName().endsWith("document.xml") ? new String(b, StandardCharsets.UTF_8).replace("behindDoc=\"0\"", "behindDoc=\"1\"")
                        .replace("<wp:wrapSquare wrapText=\"bothSides\"/>", "<wp:wrapNone/>")
                        .replace("<a:stretch>", "<a:srcRect l=\"25000\" b=\"10000\"/><a:stretch>").getBytes(StandardCharsets.UTF_8) : b);
            }
        }
        File doc = File.createTempFile("behind", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(open(28, docx), doc, doc.getAbsolutePath()));
        writer.dispose();

        ShapeObject shape = WPShapeUtil.getAllObjectsInDoc(open(4, doc))[0];
        assertEquals(4, shape.getLayoutType());
        Picture picture = (Picture) shape.getDataByPointer();
        assertEquals(25f, picture.getCropLeft(), 0.01f);
        assertEquals(10f, picture.getCropBottom(), 0.01f);
    }

    // the .doc reader reads AtrdExtra's dates; the writer takes the initials from a comment's label
    /** A comment by Ann Lee (AL) dated 2024-01-02 03:04 saved as .doc: it comes back with its initials and date. */
    @Test
    public void aCommentKeepsItsInitialsAndDate() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
        File docx = File.createTempFile("dated", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId9\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\" Target=\"comments.xml\"/></Relationships>");
            put(zip, "word/comments.xml", "<w:comments " + w + "><w:comment w:id=\"0\" w:author=\"Ann Lee\" w:initials=\"AL\" w:date=\"2024-01-02T03:04:00Z\">"
                    + "<w:p><w:r><w:t>Check this</w:t></w:r></w:p></w:comment></w:comments>");
            put(zip, "word/document.xml", "<w:document " + w + "><w:body><w:p><w:commentRangeStart w:id=\"0\"/><w:r><w:t>hello</w:t></w:r>"
                    + "<w:commentRangeEnd w:id=\"0\"/><w:r><w:commentReference w:id=\"0\"/></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("dated", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        // its initials, date and text with its label ("\u6279\u6ce8[AL1]\uff1a", then a hidden mark)
        WPDocument saved = open(4, doc);
        String[] got = new String[2];
        for (WPDocument d : new WPDocument[] {document, saved}) {
            SolidObject c = (SolidObject) d.getAuxSheet().getCellObjectForFC(65, 0);
            ComposeElement range = ((TextObject) c.getDataByPointer()).getRange();
            long start = range.getStartOffset(d);
            got[d == saved ? 1 : 0] = c.getWpCommentAuthorAbb() + " " + c.getWpCommentTimeByPointer() + " " + d.getTextString(start, range.getEndOffset(d) - start);
        }
        assertEquals(got[0], got[1]);
    }

    // the .doc run writer writes the complex-script size, bold and italic beside the Latin ones
    /** A run with complex-script bold, italic and 16 pt (w:bCs, w:iCs, w:szCs) saved as .doc: it comes back with them. */
    @Test
    public void aRunKeepsItsComplexScriptSizeBoldAndItalic() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("script", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r>"
                    + "<w:rPr><w:bCs/><w:iCs/><w:szCs w:val=\"32\"/></w:rPr><w:t>x</w:t></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("script", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        Element2 run = saved.getLeaf(0L);
        Element2 p = saved.getParagraph(0L);
        assertEquals("true true 16.0", styles.isBoldComplexText(run, p) + " " + styles.isItalicComplexText(run, p) + " " + styles.getFontSizeComplexText(run, p));
    }

    // a REF field's code is written once (its bookmark char after it); the binder's title is written from where the reader puts it
    /** A .docx with a REF to a bookmark, given a title as the .doc reader gives one, saved as .doc: the code once, the title kept. */
    @Test
    public void aRefFieldsCodeAndTheTitleComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("ref", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p>"
                    + "<w:bookmarkStart w:id=\"0\" w:name=\"Mark\"/><w:r><w:t>Target</w:t></w:r><w:bookmarkEnd w:id=\"0\"/></w:p><w:p><w:r><w:fldChar "
                    + "w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> REF Mark \\h </w:instrText></w:r><w:r><w:fldChar "
                    + "w:fldCharType=\"separate\"/></w:r><w:r><w:t>Target</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        document.getAuxSheet().getParent().setProperty("Title", "T"); // as SummaryInfoReader.apply
        File doc = File.createTempFile("ref", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Target\n{ REF Mark \\h |Target}\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals("T", saved.getAuxSheet().getParent().getOption("Title"));
    }

    // each comment of a .doc keeps its own text
    /** A .docx with two comments (the first of two paragraphs) saved as .doc: each reopens with its own initials and text. */
    @Test
    public void twoCommentsKeepTheirOwnTexts() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
        File docx = File.createTempFile("two", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId9\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\" Target=\"comments.xml\"/></Relationships>");
            put(zip, "word/comments.xml", "<w:comments " + w + "><w:comment w:id=\"0\" w:author=\"Ann Lee\" w:initials=\"AL\">"
                    + "<w:p><w:r><w:t>Check this</w:t></w:r></w:p><w:p><w:r><w:t>Second para</w:t></w:r></w:p></w:comment>"
                    + "<w:comment w:id=\"1\" w:author=\"Bo Kim\" w:initials=\"BK\"><w:p><w:r><w:t>Bold plain</w:t></w:r></w:p>"
                    + "</w:comment></w:comments>");
            put(zip, "word/document.xml", "<w:document " + w + "><w:body><w:p><w:commentRangeStart w:id=\"0\"/><w:r><w:t>hello</w:t></w:r>"
                    + "<w:commentRangeEnd w:id=\"0\"/><w:r><w:commentReference w:id=\"0\"/></w:r><w:commentRangeStart w:id=\"1\"/><w:r><w:t>world</w:t></w:r>"
                    + "<w:commentRangeEnd w:id=\"1\"/><w:r><w:commentReference w:id=\"1\"/></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("two", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        String[] got = {"", ""};
        for (WPDocument d : new WPDocument[] {document, saved}) {
            for (int i = 0; i < 2; i++) {
                SolidObject c = (SolidObject) d.getAuxSheet().getCellObjectForFC(65, i);
                ComposeElement range = ((TextObject) c.getDataByPointer()).getRange();
                long start = range.getStartOffset(d);
                got[d == saved ? 1 : 0] += c.getWpCommentAuthorAbb() + " " + d.getTextString(start, range.getEndOffset(d) - start) + "|";
            }
        }
        assertEquals(got[0], got[1]);
    }

    // the kind of protection is written and read as the DOP's fLockRev, fLockAtn and fProtEnabled
    /** A .docx given each kind of protection (1 tracked changes, 2 comments, 3 forms; the .docx reader gives forms only) saved as .doc: each reopens as itself. */
    @Test
    public void eachKindOfProtectionComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("prot", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r>"
                    + "<w:t>Locked</w:t></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        String got = "";
        for (int mode = 1; mode <= 3; mode++) {
            app.solid.SolidLinkUtils.setDocProtectMode(document, mode);
            File doc = File.createTempFile("prot", ".doc");
            FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
            writer.open();
            assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
            writer.dispose();
            WPDocument saved = open(4, doc);
            got += saved.getAttributeStyleManager().getDocProtectMode(saved) + " ";
        }
        assertEquals("1 2 3 ", got);
    }

    // a HYPERLINK code keeps the space after its name
    /** A TOC's { HYPERLINK \l "_Toc1" } (.docx) saved as .doc, and that .doc saved again: the code keeps its spaces both times. */
    @Test
    public void aHyperlinkCodeKeepsItsSpaces() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("link", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p>"
                    + "<w:bookmarkStart w:id=\"0\" w:name=\"_Toc1\"/><w:r><w:t>Target</w:t></w:r><w:bookmarkEnd w:id=\"0\"/></w:p><w:p><w:r><w:fldChar "
                    + "w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> TOC \\o \"1-3\" \\h </w:instrText></w:r><w:r><w:fldChar "
                    + "w:fldCharType=\"separate\"/></w:r><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> HYPERLINK "
                    + "\\l \"_Toc1\" </w:instrText></w:r><w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>Go</w:t></w:r><w:r><w:fldChar "
                    + "w:fldCharType=\"end\"/></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        String[] got = new String[2];
        for (int i = 0; i < 2; i++) {
            File doc = File.createTempFile("link", ".doc");
            FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
            writer.open();
            assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
            writer.dispose();
            document = open(4, doc);
            got[i] = document.getTextString(0L, document.getAreaEndOffset(0L));
        }
        assertTrue(got[0], got[0].contains("{HYPERLINK \\l \"_Toc1\"|Go}"));
        assertEquals(got[0], got[1]);
    }

    // the EMBED field's picture run names the chart's shape in the Data stream, and its storage is read as a chart
    /** A chart inserted in a document (the frame's 44 {0, 0}) saved as .doc comes back as the chart, in line, with its values. */
    @Test
    public void anInsertedChartComesBack() throws Exception {
        chartComesBack((byte) 6);
    }

    /** Inserts a chart as the app does, in the given layout, saves .doc and reopens it. */
    private static void chartComesBack(byte layout) throws Exception {
        File plan = File.createTempFile("plan", ".docx");
        java.nio.file.Files.copy(new File("src/test/resources/start/Plan.docx").toPath(), plan.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        com.syrotro.architecture.ArchCore.init(RuntimeEnvironment.getApplication());
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        YozoApplication.getInstance().openFile(null, plan.getName(), plan.getPath(), null, -1L, false, -1, -1, null, -1, -1, false, false);
        for (int i = 0; i < 100 && emo.main.MainApp.getInstance().getWordProcessor() == null; i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        emo.main.MainApp app = emo.main.MainApp.getInstance();
        app.actionEvent(456, null); // edit
        app.actionEvent(44, new int[]{0, 0});
        WPDocument document = (WPDocument) app.getWordProcessor().getWordView().getDocument();
        ShapeObject[] before = WPShapeUtil.getAllObjectsInDoc(document);
        WPShapeUtil.changePageCoordinateByLayout(before[0], layout);

        File doc = File.createTempFile("chart", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        ShapeObject[] shapes = WPShapeUtil.getAllObjectsInDoc(open(4, doc));
        assertEquals(1, shapes.length);
        assertEquals(3, shapes[0].getObjectType());
        assertEquals(layout, shapes[0].getLayoutType());
        emo.chart.control.VChart[] charts = {((emo.chart.model.ApplicationChart) before[0].getDataByPointer()).getVChart(),
                ((emo.chart.model.ApplicationChart) shapes[0].getDataByPointer()).getVChart()};
        assertEquals(Arrays.toString(emo.chart.model.ChartSeriesData.getSeriesValues(charts[0].isheet, charts[0].chartIndex, 2, 4)),
                Arrays.toString(emo.chart.model.ChartSeriesData.getSeriesValues(charts[1].isheet, charts[1].chartIndex, 2, 4)));
    }

    @Test
    public void aFloatingChartComesBack() throws Exception {
        chartComesBack((byte) 0); // square wrap: an anchor and a shape of the drawing
    }

    // a heading style read from .doc has its outline level
    /** A "heading 1" paragraph of a .docx saved as .doc comes back a heading (outline level 1), its plain sibling body text (0). */
    @Test
    public void aHeadingParagraphKeepsItsLevelAfterDoc() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File docx = File.createTempFile("heading", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "word/styles.xml", "<w:styles xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:style "
                    + "w:type=\"paragraph\" w:styleId=\"Heading1\"><w:name w:val=\"heading 1\"/></w:style></w:styles>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p>"
                    + "<w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Title</w:t></w:r></w:p><w:p><w:r><w:t>body</w:t></w:r></w:p></w:body></w:document>");
        }
        File doc = File.createTempFile("heading", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(open(28, docx), doc, doc.getAbsolutePath()));
        writer.dispose();
        WPDocument saved = open(4, doc);
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals(1, styles.getParaLevel(saved.getParagraph(0L)));
        assertEquals(0, styles.getParaLevel(saved.getParagraph(6L)));
    }

    // an outline (hollow) run is written and read as sprmCFOutline
    /** A hollow run (w:outline) of a .docx saved as .doc comes back hollow. */
    @Test
    public void aHollowRunStaysHollowThroughDoc() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("hollow", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r>"
                    + "<w:rPr><w:outline/></w:rPr><w:t>x</w:t></w:r></w:p></w:body></w:document>");
        }
        File doc = File.createTempFile("hollow", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(open(28, docx), doc, doc.getAbsolutePath()));
        writer.dispose();
        WPDocument saved = open(4, doc);
        assertTrue(saved.getAttributeStyleManager().isHollow(saved.getLeaf(0L), saved.getParagraph(0L)));
    }

    // a quarter-turned picture's FSPA holds its turned box, and a picture's flip comes back
    /** A floating picture turned 90 degrees, and one flipped across, saved as .doc come back as the .docx gave them. */
    @Test
    public void aTurnedAndAFlippedPictureComeBackThroughDoc() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        for (String xfrm : new String[] {"<a:xfrm rot=\"5400000\">", "<a:xfrm flipH=\"1\">"}) {
            File docx = File.createTempFile("turned", ".docx");
            try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(emo.fc.h.docx.DocxSaveTest.pictureDocx(true));
                    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
                for (ZipEntry e : java.util.Collections.list(in.entries())) {
                    byte[] b = in.getInputStream(e).readAllBytes();
                    zip.putNextEntry(new ZipEntry(e.getName()));
                    zip.write(e.getName().endsWith("document.xml")
                            ? new String(b, StandardCharsets.UTF_8).replace("<a:xfrm>", xfrm).getBytes(StandardCharsets.UTF_8) : b);
                }
            }
            ShapeObject before = WPShapeUtil.getAllObjectsInDoc(open(28, docx))[0];
            File doc = File.createTempFile("turned", ".doc");
            FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
            writer.open();
            assertTrue(writer.writeTo(open(28, docx), doc, doc.getAbsolutePath()));
            writer.dispose();

            ShapeObject shape = WPShapeUtil.getAllObjectsInDoc(open(4, doc))[0];
            assertEquals(xfrm, "96x48 @0,0 rot " + before.getRotateAngle() % 360 + " flip " + before.getFlip(),
                    Math.round(shape.getWidth()) + "x" + Math.round(shape.getHeight()) + " @" + Math.round(shape.getX()) + ","
                    + Math.round(shape.getY()) + " rot " + shape.getRotateAngle() % 360 + " flip " + shape.getFlip());
        }
    }

    // docheaderdist: a section without margins of its own writes the engine's header and footer distances
    /** A .docx without w:pgMar saved as .doc comes back with the header and footer distances it was shown with. */
    @Test
    public void headerAndFooterDistancesWithoutSectionMarginsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File docx = File.createTempFile("nomargins", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r>"
                    + "<w:t>x</w:t></w:r></w:p><w:sectPr/></w:body></w:document>");
        }
        WPDocument document = open(28, docx);
        File doc = File.createTempFile("nomargins", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();
        WPDocument saved = open(4, doc);
        STAttrStyleManager styles = document.getAttributeStyleManager();
        short[] before = styles.getSectionMargin(document.getSectionElement(0));
        short[] after = saved.getAttributeStyleManager().getSectionMargin(saved.getSectionElement(0));
        assertEquals(styles.getHeaderSpace(before), styles.getHeaderSpace(after), 0.01f);
        assertEquals(styles.getFooterSpace(before), styles.getFooterSpace(after), 0.01f);
    }
}
