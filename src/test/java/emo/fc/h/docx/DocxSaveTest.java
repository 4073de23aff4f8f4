package emo.fc.h.docx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.solid.ListLevel;
import doc.model.api.Element2;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.export.ValueParser;
import emo.fc.image.OoxmlZipExporter;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A text document saved as .docx the way the frame saves it (save as), and opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class DocxSaveTest {

    /** Opens f with the reader of type and gives its text document (the book's text sheet, type 1). */
    private static WPDocument open(int type, File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(type, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        // as the frame's file service does when the text is built: what the reader logged (its bookmarks) goes into the document
        if (reader instanceof emo.fc.f.writer.DocumentLoader.Callback) {
            emo.fc.f.writer.DocumentLoader.buildWord((emo.fc.f.writer.DocumentLoader.Callback) reader, null);
        }
        DoorsWorkbook binder = reader.getBinder();
        assertNotNull(binder);
        return (WPDocument) TextControl.getInstance().getDocument(binder.getSheetByNumber(1 | 0x40));
    }

    @Test
    public void savedDocumentKeepsParagraphsTabsAndText() throws Exception {
        // each frame creates the engine (YozoApplication.init: its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File txt = File.createTempFile("text", ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("Hello\tworld\n\u4e2d\u6587 <second> & line\n".getBytes(StandardCharsets.UTF_8));
        }
        WPDocument document = open(40, txt);

        // the frame's current document is another file: save as writes the package to the path
        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("saved", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        assertTrue(writer instanceof OoxmlZipExporter);
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        try (ZipFile zip = new ZipFile(docx)) {
            assertNotNull(zip.getEntry("word/document.xml"));
            assertNotNull(zip.getEntry("word/styles.xml"));
            assertNotNull(zip.getEntry("word/_rels/document.xml.rels"));
            assertNotNull(zip.getEntry("[Content_Types].xml"));
        }

        WPDocument saved = open(28, docx);
        String text = saved.getTextString(0L, saved.getAreaEndOffset(0L));
        assertTrue(text, text.startsWith("Hello\tworld\n\u4e2d\u6587 <second> & line\n"));
        assertEquals(document.getSectionCount(), saved.getSectionCount());
    }

    /**
     * A section break, a table and a header: each section keeps its own paragraphs and the table
     * its cells through a save and a reopen, and the header's text is written to a header part again;
     * a section's title page and the document's odd and even pages stay set, and tracked revisions are on when opened.
     */
    @Test
    public void sectionsTableAndHeaderKeepTheirText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("sections", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/word/document.xml\" "
                    + "ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/><Override "
                    + "PartName=\"/word/header1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml\"/><Override "
                    + "PartName=\"/word/settings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml\"/></Types>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId7\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/header\" Target=\"header1.xml\"/><Relationship Id=\"rId8\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings\" Target=\"settings.xml\"/></Relationships>"},
                {"word/settings.xml", "<w:settings xmlns:w=\"" + w + "\"><w:trackRevisions/><w:evenAndOddHeaders/></w:settings>"},
                {"word/header1.xml", "<w:hdr xmlns:w=\"" + w + "\"><w:p><w:r><w:t>Head text</w:t></w:r></w:p></w:hdr>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>One</w:t></w:r></w:p>"
                    + "<w:p><w:pPr><w:sectPr/></w:pPr><w:r><w:t>Two</w:t></w:r></w:p><w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid>"
                    + "<w:tr><w:tc><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>B1</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                    + "<w:p><w:r><w:t>Three</w:t></w:r></w:p><w:sectPr><w:headerReference w:type=\"default\" "
                    + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:id=\"rId7\"/>"
                    + "<w:vAlign w:val=\"bottom\"/><w:titlePg/><w:textDirection w:val=\"tbRl\"/></w:sectPr></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertEquals(2, document.getSectionCount());
        assertEquals("One\nTwo\fA1\nB1\n\nThree\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        // hdrflags: the settings' w:trackRevisions opens with revisions tracked
        assertTrue(document.isTrackRevisions());

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("saved", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        try (ZipFile zip = new ZipFile(docx)) {
            ZipEntry header = zip.getEntry("word/header1.xml");
            assertNotNull(header);
            String xml = new String(zip.getInputStream(header).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(xml, xml.contains(">Head text<"));
        }

        WPDocument saved = open(28, docx);
        assertEquals(2, saved.getSectionCount());
        assertEquals("One\nTwo\fA1\nB1\n\nThree\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        // A1 and B1 are still the cells of a one-row table
        assertEquals(1, emo.interfacekit.table.TableUtils.getTableOfElement(saved.getParagraph(8L), saved).getRowCount());
        // the last section's page alignment (bottom) and text flow (top to bottom, right to left)
        ComposeElement last = (ComposeElement) saved.getSysSheet().getCellObjectForFC(101, 1);
        assertEquals(2, saved.getAttributeStyleManager().getSectionAlignType(last.getAttributes()));
        assertEquals(1, saved.getAttributeStyleManager().getTextDirection(last.getAttributes()));
        // hdrfirst: the last section's own first page (w:titlePg) and the document's odd and even pages (settings' w:evenAndOddHeaders)
        for (WPDocument d : new WPDocument[] {document, saved}) {
            STAttrStyleManager sm = d.getAttributeStyleManager();
            assertFalse(sm.getSectionFirstPage(((ComposeElement) d.getSysSheet().getCellObjectForFC(101, 0)).getAttributes()));
            assertTrue(sm.getSectionFirstPage(((ComposeElement) d.getSysSheet().getCellObjectForFC(101, 1)).getAttributes()));
            assertTrue(sm.getSectionOddEvenPage(d));
        }
    }

    /** Runs keep their formatting (bold, italic, underline, font, size, colour) and a paragraph its alignment through a save and a reopen. */
    @Test
    public void formattedRunsKeepTheirFormatting() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("formatted", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:pPr><w:jc w:val=\"center\"/></w:pPr>"
                    + "<w:r><w:rPr><w:b/></w:rPr><w:t>Bold</w:t></w:r></w:p><w:p><w:r><w:t xml:space=\"preserve\">Plain </w:t></w:r>"
                    + "<w:r><w:rPr><w:i/><w:u w:val=\"single\"/></w:rPr><w:t>iu</w:t></w:r><w:r><w:rPr><w:rFonts w:ascii=\"Courier New\" "
                    + "w:hAnsi=\"Courier New\"/><w:color w:val=\"FF0000\"/><w:sz w:val=\"32\"/></w:rPr><w:t>big</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("formatted", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("Bold\nPlain iubig\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        // "Bold" bold and centred; "Plain" none of it; "iu" italic, underlined; "big" Courier New 16 pt red
        assertTrue(styles.isBold(saved.getLeaf(0L), saved.getParagraph(0L)));
        assertEquals(1, styles.getParaAlignType(saved.getParagraph(0L)));
        assertFalse(styles.isBold(saved.getLeaf(5L), saved.getParagraph(5L)));
        assertFalse(styles.isItalic(saved.getLeaf(5L), saved.getParagraph(5L)));
        assertEquals(0, styles.getParaAlignType(saved.getParagraph(5L)));
        assertTrue(styles.isItalic(saved.getLeaf(11L), saved.getParagraph(11L)));
        assertTrue(styles.getUnderlineType(saved.getLeaf(11L), saved.getParagraph(11L)) > 0);
        assertEquals(0, styles.getUnderlineType(saved.getLeaf(13L), saved.getParagraph(13L)));
        assertEquals("Courier New", styles.getLatinName(saved.getLeaf(13L)));
        assertEquals(16f, styles.getFontSize(saved.getLeaf(13L), saved.getParagraph(13L)), 0.01f);
        assertEquals(0xFF0000, styles.getFontColor(saved.getLeaf(13L), saved.getParagraph(13L)).getRGB() & 0xFFFFFF);
    }

    /** A two-level numbered list: its items keep their list and levels, and the list its numbering, through a save and a reopen. */
    @Test
    public void aListKeepsItsItemsLevelsAndNumbering() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String item = "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"%d\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>%s</w:t></w:r></w:p>";
        File source = File.createTempFile("list", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId6\" Type=\"" + r + "/numbering\" Target=\"numbering.xml\"/></Relationships>"},
                {"word/numbering.xml", "<w:numbering xmlns:w=\"" + w + "\"><w:abstractNum w:abstractNumId=\"0\">"
                    + "<w:lvl w:ilvl=\"0\"><w:start w:val=\"3\"/><w:numFmt w:val=\"decimal\"/><w:isLgl/><w:suff w:val=\"space\"/><w:lvlText w:val=\"%1.\"/>"
                    + "<w:pPr><w:tabs><w:tab w:val=\"num\" w:pos=\"900\"/></w:tabs><w:ind w:left=\"720\" w:hanging=\"360\"/></w:pPr></w:lvl>"
                    + "<w:lvl w:ilvl=\"1\"><w:start w:val=\"1\"/><w:numFmt w:val=\"lowerLetter\"/><w:lvlText w:val=\"%1.%2)\"/>"
                    + "<w:rPr><w:rFonts w:ascii=\"Symbol\" w:hAnsi=\"Symbol\"/></w:rPr></w:lvl>"
                    + "</w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Intro</w:t></w:r></w:p>"
                    + String.format(item, 0, "First") + String.format(item, 1, "Inner") + String.format(item, 0, "Second")
                    + "<w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("list", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("Intro\nFirst\nInner\nSecond\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        // "Intro" is in no list; the items are in one list, "Inner" one level down
        assertTrue(styles.getBNIndex(saved.getParagraph(0L)) < 0);
        int list = styles.getBNIndex(saved.getParagraph(6L));
        assertTrue(list >= 0);
        assertEquals(list, styles.getBNIndex(saved.getParagraph(12L)));
        assertEquals(list, styles.getBNIndex(saved.getParagraph(18L)));
        assertEquals(0, styles.getParaBNLevel(saved.getParagraph(6L).getAttributes()));
        assertEquals(1, styles.getParaBNLevel(saved.getParagraph(12L).getAttributes()));
        // the list's levels: the first starts at 3 with "%1." at 720/360 twips, the second lower letters "%1.%2)"
        ListLevel first = (ListLevel) saved.getAuxSheet().getCellObjectForFC(53, list);
        ListLevel second = (ListLevel) saved.getAuxSheet().getCellObjectForFC(54, list);
        assertEquals(3, first.getStartAt());
        assertEquals(720, first.getTextPosition());
        assertEquals(360, first.getTextPosition() - first.getNumberPosition());
        assertEquals("\u0000.", new String(first.getNumberText()));
        assertEquals("\u0000.\u0001)", new String(second.getNumberText()));
        assertEquals(ValueParser.parseNumberFormat("lower-letter"), second.getNumberFormat());
        // the first's legal numbering, the space after its number and its tab stop (45 pt), the second's number font
        assertTrue(first.isLegalFormat());
        assertEquals(1, first.getTrailingChar());
        assertEquals(45f, first.getTabPosition(), 0f);
        assertEquals("Symbol", styles.getLatinName(second.getFontAttrs()));
    }

    /** A footnote: its reference stays in the text and its own text comes back as a footnote. */
    @Test
    public void aFootnoteKeepsItsReferenceAndText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File source = File.createTempFile("noted", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId7\" Type=\"" + r + "/footnotes\" Target=\"footnotes.xml\"/></Relationships>"},
                {"word/footnotes.xml", "<w:footnotes xmlns:w=\"" + w + "\"><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\"> The note text.</w:t></w:r></w:p></w:footnote></w:footnotes>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t>Text with a note</w:t></w:r>"
                    + "<w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t xml:space=\"preserve\"> and more.</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertEquals(1, document.getFootNoteCount());

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("noted", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("Text with a note\u0002 and more.\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals(1, saved.getFootNoteCount());
        Element2 note = saved.getFootNoteElement(0);
        long start = note.getStartOffset(saved);
        String text = saved.getTextString(start, note.getEndOffset(saved) - start);
        assertTrue(text, text.endsWith(" The note text.\n"));
    }

    @Test
    public void aCommentKeepsItsRangeAuthorAndText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File source = File.createTempFile("commented", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId9\" Type=\"" + r + "/comments\" Target=\"comments.xml\"/></Relationships>"},
                {"word/comments.xml", "<w:comments xmlns:w=\"" + w + "\"><w:comment w:id=\"0\" w:author=\"Ann Lee\" w:initials=\"AL\">"
                    + "<w:p><w:r><w:t>Check this</w:t></w:r></w:p></w:comment></w:comments>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">Say </w:t></w:r>"
                    + "<w:commentRangeStart w:id=\"0\"/><w:r><w:t>hello</w:t></w:r><w:commentRangeEnd w:id=\"0\"/>"
                    + "<w:r><w:commentReference w:id=\"0\"/></w:r><w:r><w:t xml:space=\"preserve\"> now</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        String text = assertComment(document);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("commented", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        // the anchor (a hidden bell) after the range; the comment's text as it was, its label once
        WPDocument saved = open(28, docx);
        assertEquals("Say hello\u0007 now\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        assertEquals(text, assertComment(saved));
    }

    /** One comment (aux row 65) over "hello" and its anchor, by Ann Lee, whose text ends with "Check this"; its text. */
    private static String assertComment(WPDocument document) {
        Object[] comments = document.getAuxSheet().getSingleRowObjectForFC(65);
        assertNotNull(comments);
        SolidObject comment = (SolidObject) comments[0];
        assertEquals(1, java.util.Arrays.stream(comments).filter(c -> c != null).count());
        assertEquals("Ann Lee", document.getTracker().getAuthorName(comment.getWpCommentAuthor()));
        long start = document.getPosition(comment.getWpCommentStart());
        long end = document.getPosition(comment.getWpCommentEnd());
        assertEquals("hello\u0007", document.getTextString(start, end - start));
        ComposeElement range = ((TextObject) comment.getDataByPointer()).getRange();
        long textStart = range.getStartOffset(document);
        String text = document.getTextString(textStart, range.getEndOffset(document) - textStart);
        assertTrue(text, text.endsWith("Check this\n"));
        return text;
    }

    /** A PNG picture in the text (DrawingML inline): one picture shape of its extent whose image is the part's bytes. */
    @Test
    public void anInlinePictureIsReadWithItsSizeAndImage() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = pictureDocx(false);
        // the text with the picture's anchor (\b) between the runs, one picture of 1 x 0.5 in (96 x 48 px) holding the PNG
        WPDocument document = open(28, source);
        assertEquals("Before\bAfter\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        app.editor.ShapeObject[] shapes = emo.wp.funcs.wpshape.WPShapeUtil.getAllObjectsInDoc(document);
        assertEquals(1, shapes.length);
        assertEquals(75, shapes[0].getShapeType());
        assertEquals(96f, shapes[0].getWidth(), 0.5f);
        assertEquals(48f, shapes[0].getHeight(), 0.5f);
        emo.commonobj.Picture picture = (emo.commonobj.Picture) shapes[0].getDataByPointer();
        assertTrue(java.util.Arrays.equals(PNG, java.nio.file.Files.readAllBytes(new File(picture.getImagePath()).toPath())));
    }

    /**
     * A .docx whose one paragraph holds "Before", a 3x2 PNG of 1 x 0.5 in (DrawingML: inline, or floating at the
     * paragraph's top left, text around it) and "After".
     */
    public static File pictureDocx(boolean floating) throws Exception {
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String a = "http://schemas.openxmlformats.org/drawingml/2006/main";
        String pic = "http://schemas.openxmlformats.org/drawingml/2006/picture";
        File source = File.createTempFile("picture", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"png\" ContentType=\"image/png\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId5\" Type=\"" + r + "/image\" Target=\"media/image1.png\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:r=\"" + r + "\" xmlns:a=\"" + a + "\" xmlns:pic=\"" + pic + "\" "
                    + "xmlns:wp=\"http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing\"><w:body><w:p><w:r><w:t>Before</w:t></w:r>"
                    + "<w:r><w:drawing>" + (floating ? "<wp:anchor simplePos=\"0\" relativeHeight=\"1\" behindDoc=\"0\" locked=\"0\" "
                    + "layoutInCell=\"1\" allowOverlap=\"1\"><wp:simplePos x=\"0\" y=\"0\"/><wp:positionH relativeFrom=\"column\"><wp:posOffset>0"
                    + "</wp:posOffset></wp:positionH><wp:positionV relativeFrom=\"paragraph\"><wp:posOffset>0</wp:posOffset></wp:positionV>" : "<wp:inline>")
                    + "<wp:extent cx=\"914400\" cy=\"457200\"/>" + (floating ? "<wp:wrapSquare wrapText=\"bothSides\"/>" : "")
                    + "<wp:docPr id=\"1\" name=\"Picture 1\"/>"
                    + "<a:graphic><a:graphicData uri=\"" + pic + "\"><pic:pic><pic:nvPicPr><pic:cNvPr id=\"0\" name=\"image1.png\"/><pic:cNvPicPr/></pic:nvPicPr>"
                    + "<pic:blipFill><a:blip r:embed=\"rId5\"/><a:stretch><a:fillRect/></a:stretch></pic:blipFill><pic:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/>"
                    + "<a:ext cx=\"914400\" cy=\"457200\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></pic:spPr></pic:pic></a:graphicData></a:graphic>"
                    + (floating ? "</wp:anchor>" : "</wp:inline>") + "</w:drawing></w:r><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("word/media/image1.png"));
            zip.write(PNG);
            zip.closeEntry();
        }
        return source;
    }

    /** A 3x2 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");

    // the run properties the reader reads and the writer wrote none of
    /**
     * A run's capitals, letter spacing, highlight, scale and raised position (what the reader takes from w:caps, w:spacing,
     * w:highlight, w:w, w:position) come back after a save.
     */
    @Test
    public void capsSpacingHighlightScaleAndPositionComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("marked", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:rPr><w:caps/></w:rPr><w:t>caps</w:t></w:r>"
                    + "<w:r><w:rPr><w:spacing w:val=\"40\"/></w:rPr><w:t>wide</w:t></w:r><w:r><w:rPr><w:highlight w:val=\"yellow\"/></w:rPr>"
                    + "<w:t>lit</w:t></w:r><w:r><w:rPr><w:w w:val=\"150\"/><w:position w:val=\"6\"/></w:rPr><w:t>up</w:t></w:r></w:p>"
                    + "<w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("marked", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("capswidelitup\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertEquals(2, styles.getCapsType(saved.getLeaf(0L), saved.getParagraph(0L))); // all capitals
        assertEquals(1.5f, styles.getCharZoom(saved.getLeaf(11L), saved.getParagraph(11L)), 0f);
        assertEquals(3f, styles.getCharPosition(saved.getLeaf(11L), saved.getParagraph(11L)), 0f); // points
        assertEquals(2f, styles.getCharSpace(saved.getLeaf(4L), saved.getParagraph(4L)), 0f);
        assertEquals(0xFFFF00, styles.getHighlightColor(saved.getLeaf(8L)).getRGB() & 0xFFFFFF);
        assertEquals(0, styles.getCapsType(saved.getLeaf(4L), saved.getParagraph(4L)));
    }

    /** Condensed (w:spacing below 0) and expanded letter spacing are read, and come back after a save: the amount, and type 2 or 1. */
    @Test
    public void condensedAndExpandedSpacingAreRead() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument read = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p>"
            + "<w:r><w:rPr><w:spacing w:val=\"-30\"/></w:rPr><w:t>tight</w:t></w:r><w:r><w:rPr><w:spacing w:val=\"40\"/></w:rPr>"
            + "<w:t>wide</w:t></w:r><w:r><w:t>plain</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}));
        for (WPDocument d : new WPDocument[] {read, saveAndReopen(read, File.createTempFile("spacing", ".docx"))}) {
            assertEquals("tightwideplain\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
            STAttrStyleManager styles = d.getAttributeStyleManager();
            Element2 p = d.getParagraph(0L);
            assertEquals(2, styles.getCharSpaceType(d.getLeaf(0L), p));
            assertEquals(1.5f, styles.getCharSpace(d.getLeaf(0L), p), 0f);
            assertEquals(1, styles.getCharSpaceType(d.getLeaf(5L), p));
            assertEquals(2f, styles.getCharSpace(d.getLeaf(5L), p), 0f);
            assertEquals(0, styles.getCharSpaceType(d.getLeaf(9L), p));
        }
    }

    /** Hidden text stays hidden, and a paragraph keeps its pagination (kept with the next, lines together, page break before). */
    @Test
    public void hiddenTextAndPaginationComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("hidden", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:t xml:space=\"preserve\">shown </w:t></w:r>"
                    + "<w:r><w:rPr><w:vanish/></w:rPr><w:t>hidden</w:t></w:r></w:p><w:p><w:pPr><w:keepNext/><w:keepLines/><w:pageBreakBefore/>"
                    + "<w:textDirection w:val=\"btLr\"/></w:pPr><w:r><w:t>kept</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("hidden", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("shown hidden\nkept\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        assertFalse(styles.isHidden(saved.getLeaf(0L), saved.getParagraph(0L)));
        assertTrue(styles.isHidden(saved.getLeaf(6L), saved.getParagraph(6L)));
        Element2 kept = saved.getParagraph(13L);
        assertTrue(styles.isInSamePageWithNextPara(kept));
        assertTrue(styles.isNoNewPageInPara(kept));
        assertTrue(styles.isNewPageBeforePara(kept));
        assertFalse(styles.isNewPageBeforePara(saved.getParagraph(0L)));
        // its text flow (bottom to top)
        assertEquals(3, styles.getTextDirection(kept.getAttributes()));
        assertEquals(0, styles.getTextDirection(saved.getParagraph(0L).getAttributes()));
    }

    /** A table cell's vertical alignment (w:vAlign) comes back after a save. */
    @Test
    public void aCellsVerticalAlignmentComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("aligned", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/>"
                    + "</w:tblGrid><w:tr><w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/><w:vAlign w:val=\"center\"/></w:tcPr><w:p><w:r><w:t>A1</w:t>"
                    + "</w:r></w:p></w:tc><w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/><w:vAlign w:val=\"bottom\"/></w:tcPr><w:p><w:r><w:t>B1</w:t>"
                    + "</w:r></w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("aligned", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(saved.getParagraph(0L), saved);
        emo.interfaces.ss.Worksheet cells = saved.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        assertEquals(1, cells.getCellAttr(0, 0).verAlign); // center
        assertEquals(2, cells.getCellAttr(0, 1).verAlign); // bottom
    }

    // docxcell: cell borders and shading, run effects, complex-script bold/italic/size and paragraph flags the reader reads
    /**
     * A cell's borders (w:tcBorders) and shading (w:shd), a run's outline, emboss, imprint and complex-script bold, italic
     * and size, and a paragraph's widow control, line numbers, contextual spacing and outline level come back after a save.
     */
    @Test
    public void cellBordersShadingAndTextEffectsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("effects", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:pPr><w:widowControl/><w:suppressLineNumbers/>"
                    + "<w:contextualSpacing/><w:outlineLvl w:val=\"1\"/></w:pPr><w:r><w:rPr><w:outline/></w:rPr><w:t>out</w:t></w:r>"
                    + "<w:r><w:rPr><w:emboss/></w:rPr><w:t>up</w:t></w:r><w:r><w:rPr><w:imprint/></w:rPr><w:t>in</w:t></w:r>"
                    + "<w:r><w:rPr><w:bCs/><w:iCs/><w:szCs w:val=\"28\"/></w:rPr><w:t>cs</w:t></w:r></w:p><w:p><w:r><w:t>plain</w:t></w:r></w:p>"
                    + "<w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:tcPr><w:tcW w:w=\"2000\" "
                    + "w:type=\"dxa\"/><w:tcBorders><w:top w:val=\"single\" w:sz=\"12\" w:color=\"FF0000\"/><w:bottom w:val=\"double\" "
                    + "w:sz=\"4\" w:color=\"0000FF\"/><w:tl2br w:val=\"dashed\" w:sz=\"8\"/></w:tcBorders><w:shd w:val=\"clear\" "
                    + "w:color=\"auto\" w:fill=\"00FF00\"/></w:tcPr><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc><w:tc><w:tcPr><w:tcW w:w=\"2000\" "
                    + "w:type=\"dxa\"/><w:shd w:val=\"pct25\" w:color=\"0000FF\" w:fill=\"FFFF00\"/></w:tcPr><w:p><w:r><w:t>B1</w:t></w:r>"
                    + "</w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertEffectsAndCells(document);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("effects", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        try (ZipFile zip = new ZipFile(docx)) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // the body text paragraphs are given no outline level
            assertEquals(xml, 1, xml.split("outlineLvl").length - 1);
        }
        assertEffectsAndCells(open(28, docx));
    }

    private static void assertEffectsAndCells(WPDocument d) {
        assertEquals("outupincs\nplain\nA1\nB1\n\n\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        Element2 p = d.getParagraph(0L);
        assertTrue(styles.isHollow(d.getLeaf(0L), p));
        assertTrue(styles.isEmboss(d.getLeaf(3L), p));
        assertTrue(styles.isEngrave(d.getLeaf(5L), p));
        assertFalse(styles.isEmboss(d.getLeaf(0L), p));
        assertTrue(styles.isBoldComplexText(d.getLeaf(7L), p));
        assertTrue(styles.isItalicComplexText(d.getLeaf(7L), p));
        assertFalse(styles.isBoldComplexText(d.getLeaf(5L), p));
        assertEquals(14f, styles.getFontSizeComplexText(d.getLeaf(7L), p), 0f);
        assertTrue(styles.isIsolatedParaControl(p));
        assertTrue(styles.isNoLinenumber(p));
        assertTrue(styles.isNoSpaceBetweenSamePara(p));
        assertEquals(2, styles.getParaLevel(p)); // Heading 2's level
        Element2 plain = d.getParagraph(10L);
        assertFalse(styles.isNoLinenumber(plain));

        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(16L), d);
        emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        emo.commonobj.DCellAttr a1 = cells.getCellAttr(0, 0);
        assertEquals(0, a1.tbType); // single
        assertEquals(1.5f, a1.tbWidth, 0f);
        assertEquals(0xFF0000, a1.tbColor.getRGB() & 0xFFFFFF);
        assertEquals(6, a1.bbType); // double
        assertEquals(0.5f, a1.bbWidth, 0f);
        assertEquals(3, a1.ltbType); // dashed, top left to bottom right
        emo.doors.SharedAttrLib lib = d.getSysSheet().getParent().getSharedAttrLib();
        assertTrue(a1.hasFillEffect);
        assertEquals(0x00FF00, emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, a1.fillIndex).getRGB() & 0xFFFFFF);
        assertEquals(0x00FF00, emo.commonkit.FillPaintKit.getPatternForeColor(lib, 268435479, a1.fillIndex).getRGB() & 0xFFFFFF);
        emo.commonobj.DCellAttr b1 = cells.getCellAttr(0, 1);
        assertEquals("pct25", emo.fc.image.BorderTypes.PATTERN_TYPES[emo.commonkit.FillPaintKit.getPatternType(lib, 268435479, b1.fillIndex)]);
        assertEquals(0x0000FF, emo.commonkit.FillPaintKit.getPatternForeColor(lib, 268435479, b1.fillIndex).getRGB() & 0xFFFFFF);
        assertEquals(0xFFFF00, emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, b1.fillIndex).getRGB() & 0xFFFFFF);
    }

    // docxtable: table, row and cell layout the reader reads
    /**
     * A table's width, alignment, indent, borders (outer and inside), fixed layout and default cell margins, its rows' height, rule,
     * cantSplit and header flag, and its cells' margins, text direction and fit text come back after a save.
     */
    @Test
    public void tableRowAndCellLayoutComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("layout", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblPr><w:tblW w:w=\"5000\" w:type=\"dxa\"/>"
                    + "<w:jc w:val=\"center\"/><w:tblInd w:w=\"360\" w:type=\"dxa\"/><w:tblBorders><w:top w:val=\"single\" w:sz=\"12\" "
                    + "w:color=\"FF0000\"/><w:bottom w:val=\"double\" w:sz=\"4\" w:color=\"0000FF\"/><w:insideH w:val=\"dashed\" w:sz=\"8\" "
                    + "w:color=\"00FF00\"/><w:insideV w:val=\"dotted\" w:sz=\"6\"/></w:tblBorders><w:tblLayout w:type=\"fixed\"/>"
                    + "<w:tblCellMar><w:top w:w=\"30\" w:type=\"dxa\"/><w:left w:w=\"150\" w:type=\"dxa\"/><w:right w:w=\"250\" w:type=\"dxa\"/></w:tblCellMar></w:tblPr>"
                    + "<w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:trPr><w:cantSplit/>"
                    + "<w:trHeight w:val=\"600\" w:hRule=\"exact\"/><w:tblHeader/></w:trPr><w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/>"
                    + "<w:tcMar><w:top w:w=\"60\" w:type=\"dxa\"/><w:left w:w=\"200\" w:type=\"dxa\"/></w:tcMar><w:textDirection "
                    + "w:val=\"btLr\"/></w:tcPr><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc><w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/>"
                    + "<w:textDirection w:val=\"tbRlV\"/><w:tcFitText/></w:tcPr><w:p><w:r><w:t>B1</w:t></w:r></w:p></w:tc></w:tr><w:tr>"
                    + "<w:trPr><w:trHeight w:val=\"400\"/></w:trPr><w:tc><w:p><w:r><w:t>A2</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r>"
                    + "<w:t>B2</w:t></w:r></w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertTableLayout(document);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("layout", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        assertTableLayout(open(28, docx));
    }

    private static void assertTableLayout(WPDocument d) {
        assertEquals("A1\nB1\n\nA2\nB2\n\n\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(0L), d);
        emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        emo.doors.DoorsSheet aux = cells.getAuxSheet();
        assertEquals(250000, aux.getCellObjectForFC(203, 5)); // 5000 twips
        assertEquals(1, aux.getCellObjectForFC(203, 9)); // centred
        assertEquals(18000, aux.getCellObjectForFC(203, 10)); // indent 360 twips
        assertEquals(0, aux.getCellObjectForFC(203, 6)); // fixed layout
        assertEquals(1500, aux.getCellObjectForFC(203, 1)); // default cell margins: top 30 twips
        assertEquals(7500, aux.getCellObjectForFC(203, 3)); // left 150
        assertEquals(12500, aux.getCellObjectForFC(203, 4)); // right 250
        assertEquals(null, aux.getCellObjectForFC(203, 2)); // no bottom
        assertEquals("dashed", emo.fc.image.BorderTypes.borderNames[(Integer) aux.getCellObjectForFC(203, 18)]);
        assertEquals(0x00FF00, (Integer) aux.getCellObjectForFC(203, 19) & 0xFFFFFF);
        assertEquals(1f, (Float) aux.getCellObjectForFC(203, 20), 0f);
        assertEquals("dotted", emo.fc.image.BorderTypes.borderNames[(Integer) aux.getCellObjectForFC(203, 21)]);
        assertEquals(0.75f, (Float) aux.getCellObjectForFC(203, 23), 0f);
        emo.commonobj.DCellAttr outer = cells.getBook().getLibSet().getCellAttr(cells.getAttrIndex());
        assertEquals("single", emo.fc.image.BorderTypes.borderNames[outer.tbType]);
        assertEquals(1.5f, outer.tbWidth, 0f);
        assertEquals(0xFF0000, outer.tbColor.getRGB() & 0xFFFFFF);
        assertEquals("double", emo.fc.image.BorderTypes.borderNames[outer.bbType]);
        assertEquals(-2, outer.lbType); // no left border

        assertEquals(0, cells.getRowExtAttrIndex(0, 16261)); // cantSplit
        assertEquals(30000, cells.getRowExtAttrIndex(0, 16260)); // 600 twips
        assertEquals(1, cells.getRowExtAttrIndex(0, 16269)); // exact
        assertEquals(1, cells.getRowExtAttrIndex(0, 16262)); // header row
        assertEquals(1, cells.getRowExtAttrIndex(1, 16261));
        assertEquals(20000, cells.getRowExtAttrIndex(1, 16260));
        assertFalse(cells.getRowExtAttrIndex(1, 16269) == 1); // at least
        assertFalse(cells.getRowExtAttrIndex(1, 16262) == 1);

        emo.commonobj.DCellAttr a1 = cells.getCellAttr(0, 0);
        assertTrue(a1.hasTopIndent && a1.hasLeftIndent && !a1.hasBottomIndent);
        assertEquals(3000, a1.topIndent);
        assertEquals(10000, a1.leftIndent);
        assertEquals(2, a1.textDirection); // btLr
        assertFalse(a1.isFit);
        emo.commonobj.DCellAttr b1 = cells.getCellAttr(0, 1);
        assertEquals(1, b1.textDirection); // tbRlV
        assertTrue(b1.isFit);
        assertFalse(cells.getCellAttr(1, 0).hasTextDirection);
    }

    // docxvml: a styled table's margins
    /**
     * A table of a style that has no cell margins of its own (Table Grid on Normal Table, as Word writes them) holds
     * no margins from its style (the reader follows no basedOn); the save writes no w:tblCellMar for it, so Word
     * keeps its own default margins. A table of that style with a margin of its own keeps it through the save.
     */
    @Test
    public void aStyledTablesMarginsAreWrittenOnlyWhereItHasItsOwn() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        File source = File.createTempFile("styled", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"" + r + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId2\" Type=\"" + r + "/styles\" Target=\"styles.xml\"/></Relationships>"},
                {"word/styles.xml", "<w:styles xmlns:w=\"" + w + "\"><w:style w:type=\"table\" w:default=\"1\" w:styleId=\"TableNormal\">"
                    + "<w:name w:val=\"Normal Table\"/><w:tblPr><w:tblCellMar><w:left w:w=\"108\" w:type=\"dxa\"/><w:right w:w=\"108\" "
                    + "w:type=\"dxa\"/></w:tblCellMar></w:tblPr></w:style><w:style w:type=\"table\" w:styleId=\"TableGrid\"><w:name "
                    + "w:val=\"Table Grid\"/><w:basedOn w:val=\"TableNormal\"/><w:tblPr><w:tblBorders><w:top w:val=\"single\" w:sz=\"4\"/>"
                    + "</w:tblBorders></w:tblPr></w:style></w:styles>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:tbl><w:tblPr><w:tblStyle w:val=\"TableGrid\"/></w:tblPr>"
                    + "<w:tblGrid><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                    + "<w:p/><w:tbl><w:tblPr><w:tblStyle w:val=\"TableGrid\"/><w:tblCellMar><w:left w:w=\"720\" w:type=\"dxa\"/>"
                    + "</w:tblCellMar></w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>B1</w:t></w:r>"
                    + "</w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(document.getParagraph(0L), document);
        emo.doors.DoorsSheet aux = document.getSysSheet().getParent().getBook().getSheet(table.getSheetID()).getAuxSheet();
        assertNull(aux.getCellObjectForFC(203, 3));

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("styled", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        try (ZipFile zip = new ZipFile(docx)) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // only the second table's own margin is written
            assertEquals(xml, 1, xml.split("<w:tblCellMar>", -1).length - 1);
            assertTrue(xml, xml.contains("<w:tblCellMar><w:left w:w=\"720\""));
        }
    }

    // possign: a run's position keeps its direction
    /** A lowered run (w:position -4) is read lowered 2 pt beside a raised one (+6, 3 pt), and both come back so after a save. */
    @Test
    public void aLoweredRunStaysLowered() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("position", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:r><w:rPr><w:position w:val=\"-4\"/></w:rPr>"
                    + "<w:t>down</w:t></w:r><w:r><w:rPr><w:position w:val=\"6\"/></w:rPr><w:t>up</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertPositions(document);

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("position", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        assertPositions(open(28, docx));
    }

    private static void assertPositions(WPDocument d) {
        assertEquals("downup\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        Element2 p = d.getParagraph(0L);
        assertEquals(2, styles.getCharPositionType(d.getLeaf(0L), p)); // lowered
        assertEquals(2f, styles.getCharPosition(d.getLeaf(0L), p), 0f);
        assertEquals(1, styles.getCharPositionType(d.getLeaf(4L), p)); // raised
        assertEquals(3f, styles.getCharPosition(d.getLeaf(4L), p), 0f);
    }

    // tabstops: a paragraph's tab stops (w:tabs), kept by the shared attribute library and written back
    /** A paragraph with a left stop at 100 pt and a dotted right stop at 300 pt (w:tabs), its text "a\tb\tc". */
    public static File tabsDocx() throws Exception {
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("tabs", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\"><w:body><w:p><w:pPr><w:tabs><w:tab w:val=\"left\" w:pos=\"2000\"/>"
                    + "<w:tab w:val=\"right\" w:leader=\"dot\" w:pos=\"6000\"/></w:tabs></w:pPr><w:r><w:t>a</w:t></w:r><w:r><w:tab/><w:t>b</w:t></w:r>"
                    + "<w:r><w:tab/><w:t>c</w:t></w:r></w:p><w:p><w:r><w:t>plain</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return source;
    }

    /** The stops of tabsDocx as the model holds them: 4 shorts a stop (position, type 0 left / 2 right, leader 1 dot). */
    public static final short[] TABS = emo.wp.model.WPAttributeUtil.addTab(emo.wp.model.WPAttributeUtil.createTab(100f, 0, 0), 300f, 2, 1);

    /** A paragraph's two tab stops are read exactly, and come back after a save; the paragraph without stops has none. */
    @Test
    public void tabStopsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, tabsDocx());
        org.junit.Assert.assertArrayEquals(TABS, document.getAttributeStyleManager().getTabset(document.getParagraph(0L).getAttributes(document)));

        MainApp.getInstance().setFName("current.docx");
        File docx = File.createTempFile("tabs", ".docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(28, docx);
        assertEquals("a\tb\tc\nplain\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        org.junit.Assert.assertArrayEquals(TABS, styles.getTabset(saved.getParagraph(0L).getAttributes(saved)));
        assertEquals(0, emo.simpletext.model.AttributeUtil.getTabCount(styles.getTabset(saved.getParagraph(6L).getAttributes(saved))));
    }

    // docxvml: VML groups
    /**
     * A VML group as Word writes it (w:pict > v:group: its box in the style, 200 x 100 pt at 36 pt, 18 pt, turned 90
     * degrees and mirrored; coordorigin 1000,500 and coordsize 4000,2000, its members placed in those units) is read with
     * its box, turn and mirror, and its members scaled into the box: the left half's rectangle and the right half's oval
     * change sides.
     */
    @Test
    public void aVmlGroupKeepsItsBoxAndItsMembersPlaces() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        File source = File.createTempFile("vml", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"" + w + "\" xmlns:v=\"urn:schemas-microsoft-com:vml\" "
                    + "xmlns:o=\"urn:schemas-microsoft-com:office:office\"><w:body><w:p><w:r><w:t>Before</w:t></w:r><w:r><w:pict>"
                    + "<v:group id=\"_x0000_s1026\" style=\"position:absolute;margin-left:36pt;margin-top:18pt;width:200pt;height:100pt;"
                    + "z-index:251659264;rotation:90;flip:x\" coordorigin=\"1000,500\" coordsize=\"4000,2000\">"
                    + "<v:rect id=\"_x0000_s1027\" style=\"position:absolute;left:1000;top:500;width:2000;height:1000\" fillcolor=\"red\"/>"
                    + "<v:oval id=\"_x0000_s1028\" style=\"position:absolute;left:3000;top:1500;width:2000;height:1000\"/>"
                    + "</v:group></w:pict></w:r><w:r><w:t>After</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        WPDocument document = open(28, source);
        assertEquals("Before\bAfter\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        emo.graphics.objects.Group group = null;
        for (app.editor.ShapeObject shape : emo.wp.funcs.wpshape.WPShapeUtil.getAllObjectsInDoc(document)) {
            if (shape instanceof emo.graphics.objects.Group) {
                group = (emo.graphics.objects.Group) shape;
            }
        }
        assertNotNull(group);
        // pixels: 1 pt is 4/3 px, one unit of the group 1/15 px
        assertEquals(48f, group.getX(), 0.01f);
        assertEquals(24f, group.getY(), 0.01f);
        assertEquals(266.67f, group.getWidth(), 0.01f);
        assertEquals(133.33f, group.getHeight(), 0.01f);
        assertEquals(90f, group.getRotateAngle(), 0f);
        assertTrue(group.isHorizontalFlip());
        app.editor.ShapeObject[] members = group.getObjects();
        assertEquals(2, members.length);
        assertEquals(1, members[0].getShapeType()); // the rectangle, mirrored to the right half
        assertEquals(181.33f, members[0].getX(), 0.01f);
        assertEquals(24f, members[0].getY(), 0.01f);
        assertEquals(3, members[1].getShapeType()); // the oval, to the left half
        assertEquals(48f, members[1].getX(), 0.01f);
        assertEquals(90.67f, members[1].getY(), 0.01f);
        for (app.editor.ShapeObject member : members) {
            assertEquals(133.33f, member.getWidth(), 0.01f);
            assertEquals(66.67f, member.getHeight(), 0.01f);
        }
    }

    // the parts the reader reads and the writer had dropped
    /** Writes a .docx of parts (name, xml) to a temporary file, with the package's content types and its main part's relationship. */
    private static File docx(String[]... parts) throws Exception {
        File source = File.createTempFile("parts", ".docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            zip.write(("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" "
                    + "ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" "
                    + "ContentType=\"application/xml\"/></Types>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("_rels/.rels"));
            zip.write(("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" "
                    + "Target=\"word/document.xml\"/></Relationships>").getBytes(StandardCharsets.UTF_8));
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return source;
    }

    /** Saves document as .docx the way the frame's save as does and opens the saved file. */
    private static WPDocument saveAndReopen(WPDocument document, File docx) throws Exception {
        MainApp.getInstance().setFName("current.docx");
        FileDataWriter writer = ConverterFactory.createHandler(1, docx.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, docx, docx.getAbsolutePath()));
        writer.dispose();
        return open(28, docx);
    }

    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

    /**
     * A bookmark, a link to an address and one to the bookmark, a date field in the text and a page number field in the
     * footer come back after a save: the fields as fields (w:fldChar, w:instrText), not as their code's text.
     */
    @Test
    public void bookmarksLinksAndFieldsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId4\" Type=\"" + REL + "footer\" Target=\"footer1.xml\"/><Relationship Id=\"rId9\" Type=\""
                + REL + "hyperlink\" Target=\"http://example.com/a%20b\" TargetMode=\"External\"/></Relationships>"},
            new String[] {"word/footer1.xml", "<w:ftr " + W + "><w:p><w:r><w:t xml:space=\"preserve\">Page </w:t></w:r><w:fldSimple "
                + "w:instr=\" PAGE \"><w:r><w:t>1</w:t></w:r></w:fldSimple></w:p></w:ftr>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:bookmarkStart w:id=\"0\" w:name=\"Mark\"/><w:r><w:t>Target"
                + "</w:t></w:r><w:bookmarkEnd w:id=\"0\"/></w:p><w:p><w:hyperlink r:id=\"rId9\" w:tooltip=\"tip\"><w:r><w:t>site</w:t>"
                + "</w:r></w:hyperlink><w:r><w:t xml:space=\"preserve\"> and </w:t></w:r><w:hyperlink w:anchor=\"Mark\"><w:r><w:t>back"
                + "</w:t></w:r></w:hyperlink></w:p><w:p><w:r><w:t xml:space=\"preserve\">Date: </w:t></w:r><w:r><w:fldChar "
                + "w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> DATE </w:instrText></w:r><w:r><w:fldChar "
                + "w:fldCharType=\"separate\"/></w:r><w:r><w:t>today</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p>"
                + "<w:p><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> TOC \\o \"1-3\" "
                + "</w:instrText></w:r><w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>entries</w:t></w:r><w:r><w:fldChar "
                + "w:fldCharType=\"end\"/></w:r></w:p>"
                + "<w:sectPr><w:footerReference w:type=\"default\" r:id=\"rId4\"/></w:sectPr></w:body></w:document>"});
        WPDocument document = open(28, source);
        assertMarksLinksAndFields(document);
        File saved = File.createTempFile("marks", ".docx");
        assertMarksLinksAndFields(saveAndReopen(document, saved));
        try (ZipFile zip = new ZipFile(saved)) {
            String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(body, body.contains("{"));
        }
    }

    private static void assertMarksLinksAndFields(WPDocument d) {
        // the contents field's \\l "1" is the reader's (its tab's leader), once
        assertEquals("Target\nsite and back\nDate: { DATE |today}\n{ TOC \\o \"1-3\" \\l \"1\"|entries}\n",
                d.getTextString(0L, d.getAreaEndOffset(0L)));
        emo.wp.funcs.bookmark.Bookmark mark = emo.wp.funcs.bookmark.BookmarkHandler.createManager(d).getBookmark("Mark");
        assertNotNull(mark);
        assertEquals(0L, mark.getStart(d));
        assertEquals(6L, mark.getEnd(d));
        emo.doors.DoorsSheet aux = d.getAuxSheet();
        emo.commonkit.caption.HyperLink site = (emo.commonkit.caption.HyperLink) aux.getCellObjectForFC(30,
                app.doc.util.ShortTableSearch.findValue(d.getLeaf(7L).getOtherAttr(), 32728));
        assertNotNull(site);
        assertEquals(0, site.getHyperlinkIndex());
        assertEquals("http://example.com/a b", site.getHyperlinkAddress());
        assertEquals("tip", site.getTipText());
        emo.commonkit.caption.HyperLink back = (emo.commonkit.caption.HyperLink) aux.getCellObjectForFC(30,
                app.doc.util.ShortTableSearch.findValue(d.getLeaf(16L).getOtherAttr(), 32728));
        assertNotNull(back);
        assertEquals(1, back.getHyperlinkIndex());
        assertEquals("Mark", back.getWPBookmartName());
        // the date field in the text and the footer's page number: start, separator and end at the marks
        java.util.List<String> fields = new java.util.ArrayList<>();
        for (int i = 0; i < aux.getColumnCount(64); i++) {
            emo.simpletext.func.field.Field field = (emo.simpletext.func.field.Field) aux.getCellObjectForFC(64, i);
            long start = d.getPosition(field.getStartID());
            long end = d.getPosition(field.getEndID());
            fields.add(d.getTextString(start, end - start));
        }
        assertEquals(java.util.Arrays.asList("{ DATE |today}", "{ TOC \\o \"1-3\" \\l \"1\"|entries}", "{ PAGE |1}"), fields);
    }

    // a table style's parts reach the cells; merged cells keep the table's columns
    /**
     * A table on a style with borders (outer and inside), a cell shading, a first-row part (shading and a bottom border) and a
     * first-column part (shading), whose first row and first column cell Word marks with w:cnfStyle: the table takes the style's
     * borders, the first row's cells the first-row shading and border, the marked cell the first-column shading, the other cells
     * the style's shading; all of it comes back after a save.
     */
    @Test
    public void aStyledTablesBordersAndFirstRowReachItsCells() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String cell = "<w:tc><w:tcPr><w:tcW w:w=\"2000\" w:type=\"dxa\"/></w:tcPr><w:p><w:r><w:t>x</w:t></w:r></w:p></w:tc>";
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"table\" w:styleId=\"GridBlue\"><w:name w:val=\"Grid Blue\"/>"
                + "<w:tblPr><w:tblBorders><w:top w:val=\"single\" w:sz=\"8\" w:color=\"4472C4\"/><w:bottom w:val=\"single\" w:sz=\"8\" "
                + "w:color=\"4472C4\"/><w:insideH w:val=\"dashed\" w:sz=\"4\" w:color=\"8EAADB\"/></w:tblBorders></w:tblPr><w:tcPr><w:shd "
                + "w:val=\"clear\" w:color=\"auto\" w:fill=\"DEEAF6\"/></w:tcPr><w:tblStylePr w:type=\"firstRow\"><w:tcPr><w:tcBorders>"
                + "<w:bottom w:val=\"double\" w:sz=\"12\" w:color=\"FF0000\"/></w:tcBorders><w:shd w:val=\"clear\" w:color=\"auto\" "
                + "w:fill=\"4472C4\"/></w:tcPr></w:tblStylePr><w:tblStylePr w:type=\"firstCol\"><w:tcPr><w:shd w:val=\"clear\" w:color=\"auto\" "
                + "w:fill=\"FFC000\"/></w:tcPr></w:tblStylePr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl><w:tblPr><w:tblStyle w:val=\"GridBlue\"/><w:tblLook "
                + "w:val=\"04A0\"/></w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:trPr><w:cnfStyle "
                + "w:val=\"100000000000\"/></w:trPr>" + cell + cell + "</w:tr><w:tr>" + cell.replace("<w:tcW", "<w:cnfStyle w:val=\"001000000000\"/><w:tcW")
                + cell + "</w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        assertStyledTable(document);
        assertStyledTable(saveAndReopen(document, File.createTempFile("styled", ".docx")));
    }

    private static void assertStyledTable(WPDocument d) {
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(0L), d);
        emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        emo.commonobj.DCellAttr outer = cells.getBook().getLibSet().getCellAttr(cells.getAttrIndex());
        assertEquals("single", emo.fc.image.BorderTypes.borderNames[outer.tbType]);
        assertEquals(0x4472C4, outer.bbColor.getRGB() & 0xFFFFFF);
        assertEquals("dashed", emo.fc.image.BorderTypes.borderNames[(Integer) cells.getAuxSheet().getCellObjectForFC(203, 18)]);
        emo.doors.SharedAttrLib lib = d.getSysSheet().getParent().getSharedAttrLib();
        for (int c = 0; c < 2; c++) {
            emo.commonobj.DCellAttr head = cells.getCellAttr(0, c);
            assertEquals(0x4472C4, emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, head.fillIndex).getRGB() & 0xFFFFFF);
            assertEquals("double", emo.fc.image.BorderTypes.borderNames[head.bbType]);
            assertEquals(0xFF0000, head.bbColor.getRGB() & 0xFFFFFF);
            emo.commonobj.DCellAttr body = cells.getCellAttr(1, c);
            assertEquals(c == 0 ? 0xFFC000 : 0xDEEAF6, emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, body.fillIndex).getRGB() & 0xFFFFFF);
            assertFalse(body.bbType == 6);
        }
    }

    /**
     * A table of three columns whose last column is merged down two rows (w:vMerge restart, continue) and one whose first row is one
     * cell over the three (w:gridSpan 3) keep three columns: the merged cells stand in their columns, the rows end after the third,
     * and a save writes three cells a row. A row that starts after two grid columns (w:gridBefore 2) has its cell in the third.
     */
    @Test
    public void mergedCellsKeepTheTablesColumns() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String grid = "<w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid>";
        String cell = "<w:tc><w:p><w:r><w:t>x</w:t></w:r></w:p></w:tc>";
        File source = docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl>" + grid + "<w:tr>" + cell + cell
            + "<w:tc><w:tcPr><w:vMerge w:val=\"restart\"/></w:tcPr><w:p><w:r><w:t>down</w:t></w:r></w:p></w:tc></w:tr><w:tr>" + cell + cell
            + "<w:tc><w:tcPr><w:vMerge/></w:tcPr><w:p/></w:tc></w:tr></w:tbl><w:p/><w:tbl>" + grid + "<w:tr><w:tc><w:tcPr><w:gridSpan "
            + "w:val=\"3\"/></w:tcPr><w:p><w:r><w:t>over</w:t></w:r></w:p></w:tc></w:tr><w:tr>" + cell + cell + cell + "</w:tr></w:tbl>"
            + "<w:p/><w:tbl>" + grid + "<w:tr><w:trPr><w:gridBefore w:val=\"2\"/></w:trPr>" + cell + "</w:tr><w:tr>" + cell + cell + cell
            + "</w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        assertThreeColumns(document);
        File saved = File.createTempFile("merged", ".docx");
        assertThreeColumns(saveAndReopen(document, saved));
        try (ZipFile zip = new ZipFile(saved)) {
            String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            String first = body.substring(0, body.indexOf("</w:tbl>"));
            assertEquals(body, 6, first.split("<w:tc>").length - 1);
        }
    }

    private static void assertThreeColumns(WPDocument d) {
        assertEquals("x\nx\ndown\n\nx\nx\n\n\nover\n\nx\nx\nx\n\n\nx\n\nx\nx\nx\n\n\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
        for (long offset : new long[] {0L, 16L}) {
            app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(offset), d);
            emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
            assertEquals(4, table.getColCount()); // three cells and the row end
            assertTrue(cells.getCellAttr(0, 2).isMerge);
        }
        // a row after two empty grid columns (w:gridBefore 2) has its cell in the third
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(30L), d);
        emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        assertEquals(4, table.getColCount());
        assertEquals(null, cells.getCellAttr(0, 1));
        assertNotNull(cells.getCellAttr(0, 2));
    }

    // trackchg: tracked changes written back
    /**
     * Changes tracked (w:trackRevisions) with an insertion, a deletion and an insertion deleted by another author (w:ins,
     * w:del around runs): after a save the document still tracks its changes and each run keeps its revisions' kinds,
     * authors and dates, the deleted text written as deleted text.
     */
    @Test
    public void trackedChangesComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String ann = "w:author=\"Ann\" w:date=\"2024-05-06T07:08:09Z\"";
        String bob = "w:author=\"Bob\" w:date=\"2024-05-07T01:02:03Z\"";
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId8\" Type=\"" + REL + "settings\" Target=\"settings.xml\"/></Relationships>"},
            new String[] {"word/settings.xml", "<w:settings " + W + "><w:trackRevisions/></w:settings>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t xml:space=\"preserve\">Kept </w:t></w:r>"
                + "<w:ins w:id=\"1\" " + ann + "><w:r><w:t>new</w:t></w:r></w:ins><w:del w:id=\"2\" " + bob + "><w:r><w:delText>old"
                + "</w:delText></w:r></w:del><w:ins w:id=\"3\" " + ann + "><w:del w:id=\"4\" " + bob + "><w:r><w:delText>both</w:delText>"
                + "</w:r></w:del></w:ins></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        assertRevisions(document);
        File saved = File.createTempFile("tracked", ".docx");
        assertRevisions(saveAndReopen(document, saved));
        try (ZipFile zip = new ZipFile(saved)) {
            String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("<w:delText xml:space=\"preserve\">old</w:delText>"));
        }
    }

    private static void assertRevisions(WPDocument d) {
        assertEquals("Kept newoldboth\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
        assertTrue(d.isTrackRevisions());
        STAttrStyleManager styles = d.getAttributeStyleManager();
        assertEquals(null, styles.getRevision(d.getLeaf(0L).getAttributes()));
        long annTime = java.time.Instant.parse("2024-05-06T07:08:09Z").toEpochMilli();
        long bobTime = java.time.Instant.parse("2024-05-07T01:02:03Z").toEpochMilli();
        // each run's revisions, outer first: {offset, kind, author, time}...
        Object[][] runs = {{5L, 1, "Ann", annTime}, {8L, 2, "Bob", bobTime}, {11L, 1, "Ann", annTime, 2, "Bob", bobTime}};
        for (Object[] run : runs) {
            int[] revisions = styles.getRevision(d.getLeaf((Long) run[0]).getAttributes());
            assertEquals(run[0].toString(), (run.length - 1) / 3, styles.getRevisionCount(revisions));
            for (int i = 0; i < styles.getRevisionCount(revisions); i++) {
                assertEquals(run[1 + 3 * i], styles.getRevisionType(revisions, i));
                assertEquals(run[2 + 3 * i], styles.getRevisionAuthor(revisions, i));
                assertEquals(run[3 + 3 * i], styles.getRevisionTime_exact(revisions, i));
            }
        }
    }

    // noterows: a note's rows stay its own through later edits
    /**
     * A footnote read from a .docx and one the editor inserts before it (WPDocument.insertNote, its text put into it) keep their
     * text when paragraphs are then typed into the body before them (the notes' rows, and the blank headers', come after the
     * body's in the sheet), and after a save both notes come back in their order.
     */
    @Test
    public void notesKeepTheirTextThroughBodyEdits() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/"
                + "relationships\"><Relationship Id=\"rId7\" Type=\"" + REL + "footnotes\" Target=\"footnotes.xml\"/></Relationships>"},
            new String[] {"word/footnotes.xml", "<w:footnotes " + W + "><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                + "<w:r><w:t xml:space=\"preserve\"> The note text.</w:t></w:r></w:p></w:footnote></w:footnotes>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>Text with a note</w:t></w:r>"
                + "<w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t xml:space=\"preserve\"> and more.</w:t></w:r></w:p>"
                + "<w:sectPr/></w:body></w:document>"}));
        document.insertNote(4L, new emo.simpletext.model.ESimpleAttributeSet(), 0, "\u0002", 0);
        Element2 added = document.getFootNoteElement(0);
        // the note's text in plain runs (as the .rtf reader fills a note): typed, it would take the mark's note run
        document.insertString(added.getStartOffset(document) + 1, " Added.", new emo.simpletext.model.ESimpleAttributeSet(), true);
        document.insertString(2L, "xy\nzz\n", null, true);
        assertEquals("Texy\nzz\nxt\u0002 with a note\u0002 and more.\n", document.getTextString(0L, document.getAreaEndOffset(0L)));
        Element2 header = document.getHeaderElement(0);
        assertEquals("\n", document.getTextString(header.getStartOffset(document), header.getLength(document)));
        String[] notes = {"\u0002 Added.\n", "\u0002 The note text.\n"};
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("notes", ".docx"))}) {
            assertEquals(2, d.getFootNoteCount());
            for (int i = 0; i < 2; i++) {
                Element2 note = d.getFootNoteElement(i);
                String text = d.getTextString(note.getStartOffset(d), note.getLength(d));
                assertEquals(notes[i], text);
            }
        }
    }

    // tracked table rows and the revision author
    /**
     * Table rows inserted and deleted with track changes on (w:ins, w:del in w:trPr; FieldImporter keeps them on the
     * row's end mark) are still marked so, with their authors and dates, after a save.
     */
    @Test
    public void trackedTableRowsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String ann = "w:author=\"Ann\" w:date=\"2024-05-06T07:08:09Z\"";
        String bob = "w:author=\"Bob\" w:date=\"2024-05-07T01:02:03Z\"";
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl><w:tblGrid>"
            + "<w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>A</w:t></w:r></w:p></w:tc></w:tr><w:tr><w:trPr><w:ins "
            + "w:id=\"1\" " + ann + "/></w:trPr><w:tc><w:p><w:r><w:t>B</w:t></w:r></w:p></w:tc></w:tr><w:tr><w:trPr><w:del w:id=\"2\" "
            + bob + "/></w:trPr><w:tc><w:p><w:r><w:t>C</w:t></w:r></w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}));
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("rows", ".docx"))}) {
            assertEquals("A\n\nB\n\nC\n\n\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
            STAttrStyleManager styles = d.getAttributeStyleManager();
            assertEquals(null, styles.getRevision(d.getLeaf(2L).getAttributes()));
            // each row's end mark: {offset, kind, author, time}
            Object[][] rows = {{5L, 1, "Ann", java.time.Instant.parse("2024-05-06T07:08:09Z").toEpochMilli()},
                {8L, 2, "Bob", java.time.Instant.parse("2024-05-07T01:02:03Z").toEpochMilli()}};
            for (Object[] row : rows) {
                int[] revisions = styles.getRevision(d.getLeaf((Long) row[0]).getAttributes());
                assertEquals(row[0].toString(), 1, styles.getRevisionCount(revisions));
                assertEquals(row[1], styles.getRevisionType(revisions, 0));
                assertEquals(row[2], styles.getRevisionAuthor(revisions, 0));
                assertEquals(row[3], styles.getRevisionTime_exact(revisions, 0));
            }
        }
    }

    /**
     * Text typed with track changes on while no user name is set is saved as inserted by "Unknown" (the name the readers
     * give a revision without an author), not by an empty w:author.
     */
    @Test
    public void aRevisionWithoutUserNameIsSavedByUnknown() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        MainApp.getInstance().saveUserName("");
        WPDocument document = open(28, docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId8\" Type=\"" + REL + "settings\" Target=\"settings.xml\"/></Relationships>"},
            new String[] {"word/settings.xml", "<w:settings " + W + "><w:trackRevisions/></w:settings>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>Kept</w:t></w:r></w:p><w:sectPr/></w:body>"
                + "</w:document>"}));
        document.insertString(0L, "new ", null, true);
        File saved = File.createTempFile("author", ".docx");
        saveAndReopen(document, saved);
        try (ZipFile zip = new ZipFile(saved)) {
            String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("w:author=\"Unknown\""));
            assertFalse(body, body.contains("w:author=\"\""));
        }
    }

    // footnotes through body edits and undo
    /**
     * A footnote the editor inserts (WPDocument.insertNote) before another goes with its rows when its insert is undone and
     * comes back on redo; a body delete over its reference mark takes the note with it, and the delete's undo puts it back;
     * a save then keeps both notes. The edits are collected as the text view collects them (its undo manager, one compound an action).
     */
    @Test
    public void notesFollowUndoAndDeletesOverTheirMarks() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/"
                + "relationships\"><Relationship Id=\"rId7\" Type=\"" + REL + "footnotes\" Target=\"footnotes.xml\"/></Relationships>"},
            new String[] {"word/footnotes.xml", "<w:footnotes " + W + "><w:footnote w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"
                + "<w:r><w:t xml:space=\"preserve\"> The note text.</w:t></w:r></w:p></w:footnote></w:footnotes>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>Text with a note</w:t></w:r>"
                + "<w:r><w:footnoteReference w:id=\"1\"/></w:r><w:r><w:t xml:space=\"preserve\"> and more.</w:t></w:r></w:p>"
                + "<w:sectPr/></w:body></w:document>"}));
        emo.simpletext.model.undo.WPUndoManager undo = new emo.simpletext.model.undo.WPUndoManager(20);
        document.addUndoListener(undo); // SimpleTextView.installUndoManager
        undo.initActiveEdit(new emo.doors.undo.ECompoundEdit());
        document.insertNote(4L, new emo.simpletext.model.ESimpleAttributeSet(), 0, "\u0002", 0);
        undo.fireUndoActionName("note");
        undo.undo();
        assertNotes(document, "Text with a note\u0002 and more.\n", " The note text.\n");
        undo.redo();
        assertNotes(document, "Text\u0002 with a note\u0002 and more.\n", "\n", " The note text.\n");
        undo.initActiveEdit(new emo.doors.undo.ECompoundEdit());
        document.remove(3L, 3L);
        undo.fireUndoActionName("delete");
        assertNotes(document, "Texwith a note\u0002 and more.\n", " The note text.\n");
        undo.undo();
        assertNotes(document, "Text\u0002 with a note\u0002 and more.\n", "\n", " The note text.\n");
        // the later note's mark moved back with the undone insert: the writer finds both notes at their marks
        assertNotes(saveAndReopen(document, File.createTempFile("notes", ".docx")), "Text\u0002 with a note\u0002 and more.\n", "\n",
                " The note text.\n");
    }

    /** d's body text is body and its footnotes' texts, each after its own mark, are notes. */
    private static void assertNotes(WPDocument d, String body, String... notes) {
        assertEquals(body, d.getTextString(0L, d.getAreaEndOffset(0L)));
        assertEquals(notes.length, d.getFootNoteCount());
        for (int i = 0; i < notes.length; i++) {
            Element2 note = d.getFootNoteElement(i);
            assertEquals("\u0002" + notes[i], d.getTextString(note.getStartOffset(d), note.getLength(d)));
        }
    }

    // a .docx table row with fewer cells than the grid, through a save
    /**
     * A row with fewer cells than the table's grid keeps its cells and its tracked insert through a save: its end mark sits
     * after its own cells, not at the grid's last column.
     */
    @Test
    public void aShortTrackedRowComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl><w:tblGrid>"
            + "<w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>A</w:t></w:r></w:p></w:tc>"
            + "<w:tc><w:p><w:r><w:t>B</w:t></w:r></w:p></w:tc></w:tr><w:tr><w:trPr><w:ins w:id=\"1\" w:author=\"Ann\" "
            + "w:date=\"2024-05-06T07:08:09Z\"/></w:trPr><w:tc><w:p><w:r><w:t>C</w:t></w:r></w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/>"
            + "</w:body></w:document>"}));
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("ragged", ".docx"))}) {
            assertEquals("A\nB\n\nC\n\n\n", d.getTextString(0L, d.getAreaEndOffset(0L)));
            STAttrStyleManager styles = d.getAttributeStyleManager();
            int[] revisions = styles.getRevision(d.getLeaf(7L).getAttributes());
            assertEquals(1, styles.getRevisionCount(revisions));
            assertEquals(1, styles.getRevisionType(revisions, 0));
            assertEquals("Ann", styles.getRevisionAuthor(revisions, 0));
        }
    }

    /**
     * A page's header and footer distances, gutter and two columns with a line between (w:pgMar header/footer/gutter, w:cols) are read, and a
     * save writes them back: the margin element with all of its sides, as Word requires them.
     */
    @Test
    public void headerDistancesGutterAndColumnsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>Two columns</w:t></w:r></w:p>"
            + "<w:sectPr><w:pgMar w:top=\"1000\" w:right=\"1100\" w:bottom=\"1200\" w:left=\"1300\" w:header=\"500\" w:footer=\"600\" "
            + "w:gutter=\"200\"/><w:cols w:num=\"2\" w:space=\"720\" w:sep=\"1\"/></w:sectPr></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("columns", ".docx"))}) {
            STAttrStyleManager styles = d.getAttributeStyleManager();
            short[] margin = styles.getSectionMargin(d.getSectionElement(0));
            assertEquals(50f, styles.getAboveMargin(margin), 0.01f);
            assertEquals(25f, styles.getHeaderSpace(margin), 0.01f);
            assertEquals(30f, styles.getFooterSpace(margin), 0.01f);
            assertEquals(10f, styles.getBindingLine(margin), 0.01f);
            assertEquals(2, styles.getColumnCount(d.getSectionElement(0)));
            assertEquals(36f, styles.getColumnSpace(d.getSectionElement(0))[0], 0.01f);
            assertTrue(styles.getColumnHasLines(d.getSectionElement(0))); // w:sep
        }
    }

    /** A style's capitals, condensed spacing, scale, raised position and highlight (its w:rPr) come back in the style after a save. */
    @Test
    public void aStylesSpacingCapsScaleAndPositionComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Tight\"><w:name w:val=\"Tight\"/>"
                + "<w:rPr><w:caps/><w:spacing w:val=\"-30\"/><w:w w:val=\"150\"/><w:position w:val=\"6\"/><w:highlight w:val=\"yellow\"/>"
                + "</w:rPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"Tight\"/></w:pPr><w:r>"
                + "<w:t>styled</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("styles", ".docx"))}) {
            STAttrStyleManager styles = d.getAttributeStyleManager();
            short[] style = styles.getStyle("Tight");
            short[] none = new short[0];
            assertEquals(2, styles.getCapsType(style, none, true));
            assertEquals(-150, styles.getAttribute(style, -293));
            assertEquals(1.5f, styles.getCharZoom(style, none, true), 0f);
            assertEquals(300, styles.getAttribute(style, -292));
            assertEquals(0xFFFF00, styles.getHighlightColor(style).getRGB() & 0xFFFFFF);
        }
    }

    /** A paragraph's space before and after set in lines (w:beforeLines, w:afterLines: hundredths of a line) stays in lines after a save. */
    @Test
    public void spaceInLinesComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:spacing w:beforeLines=\"50\" "
            + "w:afterLines=\"100\"/></w:pPr><w:r><w:t>lines</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("lines", ".docx"))}) {
            STAttrStyleManager styles = d.getAttributeStyleManager();
            Element2 para = d.getParagraph(0L);
            assertTrue(styles.isParaBeforeSpaceByChar(para.getAttributes()) && styles.isParaAfterSpaceByChar(para.getAttributes()));
            assertEquals(0.5f, styles.getParaBeforeSpace(para.getAttributes()), 0f);
            assertEquals(1f, styles.getParaAfterSpace(para.getAttributes()), 0f);
        }
    }

    /** A paragraph mark that ends its text's run (the same size, one leaf) keeps that size after a save (w:pPr/w:rPr). */
    @Test
    public void aMarkInItsTextsRunKeepsItsSize() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:rPr><w:sz w:val=\"40\"/></w:rPr>"
            + "</w:pPr><w:r><w:rPr><w:sz w:val=\"40\"/></w:rPr><w:t>big</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("mark", ".docx"))}) {
            assertEquals("big\n", d.getTextString(0L, 4));
            assertEquals(20f, d.getAttributeStyleManager().getFontSize(d.getLeaf(3L), d.getParagraph(3L)), 0f);
        }
    }

    /** A heading style's next style (w:next Normal) and outline level (w:outlineLvl 0) stay in the style after a save. */
    @Test
    public void aStylesNextStyleAndOutlineLevelComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name "
                + "w:val=\"Normal\"/></w:style><w:style w:type=\"paragraph\" w:styleId=\"Heading1\"><w:name w:val=\"heading 1\"/><w:basedOn "
                + "w:val=\"Normal\"/><w:next w:val=\"Normal\"/><w:pPr><w:outlineLvl w:val=\"0\"/></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r>"
                + "<w:t>head</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("next", ".docx"))}) {
            STAttrStyleManager styles = d.getAttributeStyleManager();
            short[] heading = styles.getStyle(1);
            assertEquals(0, styles.getAttribute(heading, -12));
            assertEquals(1, styles.getParaLevel(heading));
        }
    }

    /** A style named "heading 1" whose w:pPr has no w:outlineLvl keeps the level its name gives, and its paragraph is a heading. */
    @Test
    public void aHeadingStyleWithoutOutlineLvlKeepsItsLevel() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\"><w:name "
                + "w:val=\"heading 1\"/><w:pPr><w:keepNext/></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r>"
                + "<w:t>head</w:t></w:r></w:p><w:p><w:pPr><w:pStyle w:val=\"Heading1\"/><w:outlineLvl w:val=\"9\"/></w:pPr><w:r><w:t>body</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument d = open(28, source);
        STAttrStyleManager styles = d.getAttributeStyleManager();
        assertEquals(1, styles.getParaLevel(styles.getStyle(1)));
        assertEquals(1, styles.getParaLevel(d.getParagraph(0L)));
        assertEquals(0, styles.getParaLevel(d.getParagraph(5L))); // w:outlineLvl 9: body text
    }

    /** A paragraph of a heading style set to body text (w:outlineLvl 9) keeps level 0 after a .docx save, its heading sibling 1. */
    @Test
    public void aBodyTextParagraphOfAHeadingStyleStaysBodyTextAfterSave() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\"><w:name "
                + "w:val=\"heading 1\"/></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r>"
                + "<w:t>head</w:t></w:r></w:p><w:p><w:pPr><w:pStyle w:val=\"Heading1\"/><w:outlineLvl w:val=\"9\"/></w:pPr><w:r><w:t>body</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument d = saveAndReopen(open(28, source), File.createTempFile("saved", ".docx"));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        assertEquals(1, styles.getParaLevel(d.getParagraph(0L)));
        assertEquals(0, styles.getParaLevel(d.getParagraph(5L)));
    }

    /** What a w:pPr leaves out doesn't hide the style's or the defaults': Normal keeps the default tbRl, a paragraph its RTL heading style's values. */
    @Test
    public void aParagraphKeepsItsStylesDirectionAndLevel() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:docDefaults><w:pPrDefault><w:pPr><w:textDirection w:val=\"tbRl\"/></w:pPr>"
                + "</w:pPrDefault></w:docDefaults><w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:name w:val=\"Normal\"/>"
                + "<w:pPr><w:jc w:val=\"center\"/></w:pPr></w:style><w:style w:type=\"paragraph\" w:styleId=\"A\"><w:name w:val=\"Alpha\"/>"
                + "<w:pPr><w:bidi/><w:textDirection w:val=\"btLr\"/><w:outlineLvl w:val=\"1\"/></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"A\"/><w:jc w:val=\"center\"/></w:pPr>"
                + "<w:r><w:t>rtl</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument d = open(28, source);
        STAttrStyleManager styles = d.getAttributeStyleManager();
        assertEquals(1, styles.getTextDirection(styles.getStyle(0)));
        Element2 p = d.getParagraph(0L);
        assertEquals(3, styles.getTextDirection(p));
        assertEquals(2, styles.getParaLevel(p));
        assertEquals(1, styles.getDirection(p));
    }

    /** A paragraph with its own w:bidi and one of a w:bidi style open right-to-left and stay so after a .docx save, the style too; w:bidi off under that style stays off. */
    @Test
    public void rightToLeftParagraphsStayRightToLeftAfterSave() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"R\"><w:name w:val=\"Rtl\"/>"
                + "<w:pPr><w:bidi/></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:bidi/></w:pPr><w:r><w:t>own</w:t></w:r></w:p>"
                + "<w:p><w:pPr><w:pStyle w:val=\"R\"/></w:pPr><w:r><w:t>style</w:t></w:r></w:p><w:p><w:r><w:t>plain</w:t></w:r></w:p>"
                + "<w:p><w:pPr><w:pStyle w:val=\"R\"/><w:bidi w:val=\"0\"/></w:pPr><w:r><w:t>off</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument d = saveAndReopen(open(28, source), File.createTempFile("saved", ".docx"));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        assertEquals(1, styles.getDirection(d.getParagraph(0L)));
        assertEquals(1, styles.getDirection(styles.getStyle(styles.getBasedStyle(d.getParagraph(4L)))));
        assertEquals(0, styles.getDirection(d.getParagraph(10L)));
        assertEquals(0, styles.getDirection(d.getParagraph(16L)));
    }

    /** A run's shadow, read from w:shadow or set as Format > Font sets it, comes back after a .docx save (w:shadow); a plain run has none. */
    @Test
    public void aRunsShadowComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:rPr><w:shadow/></w:rPr><w:t>sh</w:t>"
            + "</w:r><w:r><w:t>app</w:t></w:r><w:r><w:rPr><w:b/></w:rPr><w:t>plain</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        emo.simpletext.model.ESimpleAttributeSet shadow = new emo.simpletext.model.ESimpleAttributeSet();
        document.getAttributeStyleManager().setShadow(shadow, true);
        document.setLeafAttributes(2L, 3, shadow);
        WPDocument d = saveAndReopen(document, File.createTempFile("shadow", ".docx"));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        Element2 p = d.getParagraph(0L);
        assertEquals("shappplain", d.getTextString(0L, 10));
        assertTrue(styles.isShadow(d.getLeaf(0L), p));
        assertTrue(styles.isShadow(d.getLeaf(2L), p));
        assertFalse(styles.isShadow(d.getLeaf(5L), p));
    }

    /** A table's cell spacing (w:tblCellSpacing) and a list level's number bold, colour and size, come back after a .docx save. */
    @Test
    public void cellSpacingAndALevelsColourComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId6\" Type=\"" + REL + "numbering\" Target=\"numbering.xml\"/></Relationships>"},
            new String[] {"word/numbering.xml", "<w:numbering " + W + "><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\"><w:numFmt "
                + "w:val=\"decimal\"/><w:lvlText w:val=\"%1.\"/><w:rPr><w:b/><w:color w:val=\"FF0000\"/><w:sz w:val=\"28\"/></w:rPr></w:lvl>"
                + "</w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl><w:tblPr><w:tblCellSpacing w:w=\"20\" w:type=\"dxa\"/>"
                + "</w:tblPr><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc>"
                + "<w:p><w:r><w:t>A</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>B</w:t></w:r></w:p></w:tc></w:tr></w:tbl><w:p><w:pPr><w:numPr>"
                + "<w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>item</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument document = open(28, source);
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("spacing", ".docx"))}) {
            app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(d.getParagraph(0L), d);
            emo.interfaces.ss.Worksheet cells = d.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
            assertEquals(2000, cells.getAuxSheet().getCellObjectForFC(203, 0));
            STAttrStyleManager styles = d.getAttributeStyleManager();
            long item = d.getTextString(0L, d.getAreaEndOffset(0L)).indexOf("item");
            short[] number = ((ListLevel) d.getAuxSheet().getCellObjectForFC(53, styles.getBNIndex(d.getParagraph(item)))).getFontAttrs();
            assertTrue(styles.isBold(number, null, false));
            assertEquals(0xFF0000, styles.getFontColor(number, null, false).getRGB() & 0xFFFFFF);
            assertEquals(14f, styles.getFontSize(number, null, false), 0f);
        }
    }

    /** A run's w14 glow (40 % transparent), shadow (40 %), text outline (30 %) and fill (20 %) come back after a .docx save. */
    @Test
    public void aRunsW14GlowAndOutlineComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + " xmlns:w14=\"http://schemas.microsoft.com/office/word/2010/wordml\">"
                + "<w:body><w:p><w:r><w:rPr><w14:glow w14:rad=\"63500\"><w14:srgbClr w14:val=\"00FF00\"><w14:alpha w14:val=\"40000\"/></w14:srgbClr></w14:glow>"
                + "<w14:shadow w14:dist=\"19050\"><w14:srgbClr w14:val=\"000000\"><w14:alpha w14:val=\"40000\"/></w14:srgbClr></w14:shadow>"
                + "<w14:textOutline w14:w=\"12700\"><w14:solidFill><w14:srgbClr w14:val=\"0000FF\"><w14:alpha w14:val=\"30000\"/></w14:srgbClr></w14:solidFill>"
                + "</w14:textOutline><w14:textFill><w14:solidFill><w14:srgbClr w14:val=\"FF0000\"><w14:alpha w14:val=\"20000\"/></w14:srgbClr></w14:solidFill>"
                + "</w14:textFill></w:rPr><w:t>glow</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}));
        for (WPDocument d : new WPDocument[] {document, saveAndReopen(document, File.createTempFile("glow", ".docx"))}) {
            STAttrStyleManager styles = d.getAttributeStyleManager();
            Element2 run = d.getLeaf(0L);
            assertEquals("5.0 60 40.0 1 1.0 70.0 20.0", emo.graphics.attr.ParagraphAttrHelper.readTracking(styles, run) + " "
                    + emo.graphics.attr.ParagraphAttrHelper.readProgress(styles, run) + " " + emo.graphics.attr.CharAttrHelper.readLeading(styles, run)
                    + " " + emo.commonkit.FillPaintKit.getTextOutlineStyle(styles, run)
                    + " " + emo.commonkit.FillPaintKit.getTextOutlineWidth(styles, run, run) + " " + emo.commonkit.FillPaintKit.getLineAlpha(styles, run)
                    + " " + emo.commonkit.FillPaintKit.getTextFillTransparency(styles, run));
        }
    }

    // a style's pagination and tab stops are written to styles.xml
    /**
     * A style's keep-with-next and dotted right tab stop stay in the style after a .docx save; its paragraph has the one stop,
     * and its paragraph with keep-with-next off (w:val 0) keeps it off.
     */
    @Test
    public void aStylesKeepNextAndTabStopComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"T\"><w:name w:val=\"toc 1\"/>"
                + "<w:pPr><w:keepNext/><w:tabs><w:tab w:val=\"right\" w:leader=\"dot\" w:pos=\"6000\"/></w:tabs></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"T\"/></w:pPr><w:r>"
                + "<w:t>toc</w:t></w:r></w:p><w:p><w:pPr><w:pStyle w:val=\"T\"/><w:keepNext w:val=\"0\"/></w:pPr><w:r><w:t>off</w:t></w:r></w:p>"
                + "<w:sectPr/></w:body></w:document>"});
        WPDocument d = saveAndReopen(open(28, source), File.createTempFile("style", ".docx"));
        STAttrStyleManager styles = d.getAttributeStyleManager();
        short[] toc = styles.getStyle(styles.getBasedStyle(d.getParagraph(0L)));
        short[] stop = emo.wp.model.WPAttributeUtil.createTab(300f, 2, 1);
        assertTrue(styles.isInSamePageWithNextPara(toc));
        org.junit.Assert.assertArrayEquals(stop, styles.getTabset(toc));
        org.junit.Assert.assertArrayEquals(stop, styles.getTabset(d.getParagraph(0L).getAttributes(d)));
        assertFalse(styles.isInSamePageWithNextPara(d.getParagraph(4L).getAttributes(d)));
    }

    @Test
    public void aParagraphClearingItsStylesTabStopHasNone() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = docx(
            new String[] {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId2\" Type=\"" + REL + "styles\" Target=\"styles.xml\"/></Relationships>"},
            new String[] {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"T\"><w:name w:val=\"T\"/><w:pPr><w:tabs>"
                + "<w:tab w:val=\"left\" w:pos=\"1440\"/><w:tab w:val=\"left\" w:pos=\"2880\"/></w:tabs></w:pPr></w:style></w:styles>"},
            new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:pPr><w:pStyle w:val=\"T\"/><w:tabs>"
                + "<w:tab w:val=\"clear\" w:pos=\"2880\"/></w:tabs></w:pPr><w:r><w:t>a</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"});
        WPDocument d = open(28, source);
        short[] one = emo.wp.model.WPAttributeUtil.createTab(72f, 0, 0);
        org.junit.Assert.assertArrayEquals(one, d.getAttributeStyleManager().getTabset(d.getParagraph(0L).getAttributes(d)));
        d = saveAndReopen(d, File.createTempFile("clear", ".docx"));
        org.junit.Assert.assertArrayEquals(one, d.getAttributeStyleManager().getTabset(d.getParagraph(0L).getAttributes(d)));
    }

    // a document's page colour comes back from .docx (the writer wrote no w:background; the reader took
    // it only from an element whose content() is null, which dom4j never gives)
    @Test
    public void aPageColourIsSavedAsTheBackground() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>page</w:t>"
                + "</w:r></w:p><w:sectPr/></w:body></w:document>"}));
        emo.simpletext.model.ESimpleAttributeSet page = new emo.simpletext.model.ESimpleAttributeSet();
        document.getAttributeStyleManager().setDocFill(page, emo.commonkit.FillPaintKit.setSolidFill(document.getSysSheet().getParent()
                .getSharedAttrLib(), 268435479, -1, false, -1, new com.android.java.awt.Color(0xFFCC00), 0));
        document.setDocAttributes(page);
        WPDocument read = saveAndReopen(document, File.createTempFile("page", ".docx"));
        emo.doors.SharedAttrLib lib = read.getSysSheet().getParent().getSharedAttrLib();
        int fill = read.getAttributeStyleManager().getDocFill(read);
        assertEquals(0xFFCC00, fill > 0 ? emo.commonkit.FillPaintKit.getFillColor(lib, 268435479, fill).getRGB() & 0xFFFFFF : -1);
    }

    // w:u dashDotHeavy / dashDotDotHeavy are the format's names (were read and written as dotDashHeavy)
    @Test
    public void aDashDotHeavyUnderlineKeepsItsWordName() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:rPr>"
                + "<w:u w:val=\"dashDotHeavy\"/></w:rPr><w:t>dd</w:t></w:r></w:p><w:sectPr/></w:body></w:document>"}));
        assertEquals(12, document.getAttributeStyleManager().getUnderlineType(document.getLeaf(0L), document.getParagraph(0L)));
        File saved = File.createTempFile("underline", ".docx");
        saveAndReopen(document, saved);
        try (ZipFile zip = new ZipFile(saved)) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(xml, xml.contains("w:val=\"dashDotHeavy\""));
        }
    }

    /** A table grid written with line breaks between its columns gives each column its own width (w:gridCol w:w x 50). */
    @Test
    public void anIndentedTableGridKeepsEachColumnsWidth() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + "><w:body><w:tbl><w:tblGrid>\n"
                + "  <w:gridCol w:w=\"1000\"/>\n  <w:gridCol w:w=\"3000\"/>\n</w:tblGrid><w:tr><w:tc><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc>"
                + "<w:tc><w:p><w:r><w:t>B1</w:t></w:r></w:p></w:tc></w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>"}));
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getTableOfElement(document.getParagraph(0L), document);
        emo.interfaces.ss.Worksheet cells = document.getSysSheet().getParent().getBook().getSheet(table.getSheetID());
        assertEquals("50000 150000", cells.getColExtAttrIndex(0, 16263) + " " + cells.getColExtAttrIndex(1, 16263));
    }

    /** A VML gradient with method none and no colors list is read as the two-colour gradient of fillcolor and color2. */
    @Test
    public void aVmlGradientWithoutAColorsListKeepsItsTwoColours() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WPDocument document = open(28, docx(new String[] {"word/document.xml", "<w:document " + W + " xmlns:v=\"urn:schemas-microsoft-com:vml\">"
                + "<w:body><w:p><w:r><w:pict><v:rect id=\"_x0000_s1026\" style=\"position:absolute;width:100pt;height:50pt\" fillcolor=\"red\">"
                + "<v:fill type=\"gradient\" method=\"none\" color2=\"blue\"/></v:rect></w:pict></w:r></w:p><w:sectPr/></w:body></w:document>"}));
        app.editor.ShapeObject[] shapes = emo.wp.funcs.wpshape.WPShapeUtil.getAllObjectsInDoc(document);
        assertEquals(1, shapes.length);
        SolidObject rect = (SolidObject) shapes[0];
        assertEquals(1, emo.commonkit.FillPaintKit.getColorMode(rect.getShareAttLib(), rect.getFillAttRow(), rect.getFillAttLib()));
    }
}
