package emo.fc.h.docx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.image.OoxmlZipExporter;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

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
}
