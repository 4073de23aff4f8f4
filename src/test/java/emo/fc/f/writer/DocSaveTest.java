package emo.fc.f.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A text document saved as .doc the way the frame saves it, and opened again (type 4). */
@RunWith(RobolectricTestRunner.class)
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
    }

    @Test
    public void formattedParagraphsKeepTheirRunsAndFonts() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File rtf = File.createTempFile("formatted", ".rtf");
        try (FileOutputStream out = new FileOutputStream(rtf)) {
            out.write(("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}{\\f1 Courier New;}}\\pard\\qc{\\b Title}\\par"
                    + "\\pard Plain {\\i italic} {\\f1 mono}\\par\\pard\\qr right\\par}").getBytes(StandardCharsets.ISO_8859_1));
        }
        WPDocument document = open(7, rtf);

        File doc = File.createTempFile("formatted", ".doc");
        FileDataWriter writer = ConverterFactory.createHandler(1, doc.getPath());
        writer.open();
        assertTrue(writer.writeTo(document, doc, doc.getAbsolutePath()));
        writer.dispose();

        WPDocument saved = open(4, doc);
        assertEquals("Title\nPlain italic mono\nright\n", saved.getTextString(0L, saved.getAreaEndOffset(0L)));
        STAttrStyleManager styles = saved.getAttributeStyleManager();
        // "Title": bold, centred; "italic" alone italic; the fonts by name; "right" right-aligned
        assertTrue(styles.isBold(saved.getLeaf(0L), saved.getParagraph(0L)));
        assertEquals(1, styles.getParaAlignType(saved.getParagraph(0L)));
        assertTrue(styles.isItalic(saved.getLeaf(12L), saved.getParagraph(12L)));
        assertFalse(styles.isItalic(saved.getLeaf(19L), saved.getParagraph(19L)));
        assertEquals("Arial", styles.getLatinName(saved.getLeaf(6L)));
        assertEquals("Courier New", styles.getLatinName(saved.getLeaf(20L)));
        assertEquals(2, styles.getParaAlignType(saved.getParagraph(25L)));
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
}
