package emo.fc.h.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import emo.commonkit.TextAttrUtil;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.image.OoxmlZipExporter;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A presentation saved as .pptx the way the frame saves it (save as), and opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class PptxSaveTest {

    /** Opens f with the pptx reader (type 29) and gives its presentation (the book's slide sheet). */
    private static Presentation open(File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(29, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        DoorsWorkbook binder = reader.getBinder();
        assertNotNull(binder);
        DoorsSheet sheet = binder.getSheetByNumber(2 | 0x40);
        Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(sheet);
        // the presentation view opens the model it shows (PresentationView.openDocument)
        presentation.open(sheet);
        return presentation;
    }

    @Test
    public void savedPresentationKeepsSlideSizeShapesAndText() throws Exception {
        // the frame creates the engine (YozoApplication.init: context and MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("slides", ".pptx");
        try (InputStream in = PptxSaveTest.class.getResourceAsStream("/start/Slides.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Presentation presentation = open(source);
        assertNotNull(presentation);

        // the frame's current document is another file: save as writes the package to the path
        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        assertTrue(writer instanceof OoxmlZipExporter);
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();

        try (ZipFile zip = new ZipFile(pptx)) {
            assertNotNull(zip.getEntry("ppt/presentation.xml"));
            assertNotNull(zip.getEntry("ppt/slides/slide1.xml"));
            assertNotNull(zip.getEntry("ppt/slideMasters/slideMaster1.xml"));
            assertNotNull(zip.getEntry("ppt/slideLayouts/slideLayout1.xml"));
            assertNotNull(zip.getEntry("ppt/theme/theme1.xml"));
        }

        Presentation saved = open(pptx);
        assertEquals(1, saved.getSlideCount());
        assertEquals(presentation.getSlideWidth(), saved.getSlideWidth());
        assertEquals(presentation.getSlideHeight(), saved.getSlideHeight());
        ShapeObject[] shapes = saved.getSlide(0).getObjects();
        assertNotNull(shapes);
        assertEquals(presentation.getSlide(0).getObjectCount(), shapes.length);
        ShapeObject title = shapes[0];
        ShapeObject original = presentation.getSlide(0).getObjects()[0];
        assertEquals(original.getX(), title.getX(), 1f);
        assertEquals(original.getY(), title.getY(), 1f);
        assertEquals(original.getWidth(), title.getWidth(), 1f);
        app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) title.getDataByPointer();
        assertTrue(text.getTextString(text.getStartOffset(), text.getEndOffset()).startsWith("Hello slides"));
    }

    /**
     * A presentation without a default text style whose master has date, footer and number
     * placeholders opens with all its slides; saved again, a text box keeps its insets and bottom
     * anchoring and the master's body levels their indents.
     */
    @Test
    public void savedPresentationKeepsTextBoxInsetsAndBodyIndents() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("placeholders", ".pptx");
        try (InputStream in = PptxSaveTest.class.getResourceAsStream("Placeholders.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Presentation presentation = open(source);
        assertEquals(2, presentation.getSlideCount());

        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();

        String master;
        try (ZipFile zip = new ZipFile(pptx); InputStream in = zip.getInputStream(zip.getEntry("ppt/slideMasters/slideMaster2.xml"))) {
            master = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the content slide's master (its layout): body level 1 hangs 27 pt, level 2 starts at 58.5 pt
        assertTrue(master, master.contains("<a:lvl1pPr marL=\"342900\" indent=\"-342900\""));
        assertTrue(master, master.contains("<a:lvl2pPr marL=\"742950\" indent=\"-285750\""));
        // the master's title stays its title placeholder
        assertTrue(master, master.contains("<p:ph type=\"title\"/>"));

        Presentation saved = open(pptx);
        ShapeObject box = saved.getSlide(1).getObjects()[2];
        app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) box.getDataByPointer();
        assertTrue(text.getTextString(text.getStartOffset(), text.getEndOffset()).startsWith("Boxed note"));
        // lIns 182880 and tIns 91440 EMU, anchor b
        assertEquals(14.4f, TextAttrUtil.getLeftInset(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()), 0.01f);
        assertEquals(7.2f, TextAttrUtil.getTopInset(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()), 0.01f);
        assertEquals(2, TextAttrUtil.getVerticalAnchor(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()));
    }

    /** A title's runs keep their formatting (size, bold, colour; italic, underline, Latin font) and its paragraph its alignment after a save. */
    @Test
    public void aTitlesRunsKeepTheirFormatting() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Slides.pptx with the title's run made two: "Hello " 24 pt bold red, "slides" italic underlined Courier New, centred
        File source = File.createTempFile("runs", ".pptx");
        try (ZipFile in = new ZipFile(new File(PptxSaveTest.class.getResource("/start/Slides.pptx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                String part = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(part.replace("<a:p><a:r><a:t>Hello slides</a:t></a:r></a:p>", "<a:p><a:pPr algn=\"ctr\"/><a:r><a:rPr sz=\"2400\" b=\"1\">"
                        + "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:rPr><a:t xml:space=\"preserve\">Hello </a:t></a:r><a:r>"
                        + "<a:rPr i=\"1\" u=\"sng\"><a:latin typeface=\"Courier New\"/></a:rPr><a:t>slides</a:t></a:r></a:p>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        Presentation presentation = open(source);

        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();

        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(pptx).getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = title.getDocument();
        emo.simpletext.model.STAttrStyleManager styles = doc.getAttributeStyleManager();
        long hello = title.getStartOffset();
        long slides = hello + 6;
        assertEquals("Hello slides", doc.getTextString(hello, 12));
        assertEquals(1, styles.getParaAlignType(doc.getParagraph(hello)));
        assertEquals(24f, styles.getFontSize(doc.getLeaf(hello), doc.getParagraph(hello)), 0.01f);
        assertTrue(styles.isBold(doc.getLeaf(hello), doc.getParagraph(hello)));
        assertEquals(0xFF0000, styles.getFontColor(doc.getLeaf(hello), doc.getParagraph(hello)).getRGB() & 0xFFFFFF);
        assertTrue(styles.isItalic(doc.getLeaf(slides), doc.getParagraph(slides)));
        assertTrue(styles.getUnderlineType(doc.getLeaf(slides), doc.getParagraph(slides)) > 0);
        assertEquals("Courier New", styles.getLatinName(doc.getLeaf(slides)));
        assertEquals(0x000000, styles.getFontColor(doc.getLeaf(slides), doc.getParagraph(slides)).getRGB() & 0xFFFFFF);
    }

    /** A PNG picture on a slide is read as a picture shape at its place and size holding the part's bytes, and so again after a save as .pptx. */
    @Test
    public void aPictureKeepsItsPlaceAndImage() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("picture", ".pptx");
        try (InputStream in = PptxSaveTest.class.getResourceAsStream("Picture.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Presentation presentation = open(source);
        assertPicture(presentation);

        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();
        assertPicture(open(pptx));
    }

    /** The slide's second shape: a picture at 1 x 3 in, 2 x 1 in large (96 px an inch), whose image is ppt/media/image1.png (a 3x2 PNG). */
    private static void assertPicture(Presentation presentation) throws Exception {
        ShapeObject picture = presentation.getSlide(0).getObjects()[1];
        assertEquals(75, picture.getShapeType());
        assertEquals(96f, picture.getX(), 0.5f);
        assertEquals(288f, picture.getY(), 0.5f);
        assertEquals(192f, picture.getWidth(), 0.5f);
        assertEquals(96f, picture.getHeight(), 0.5f);
        byte[] image = Files.readAllBytes(new File(((emo.commonobj.Picture) picture.getDataByPointer()).getImagePath()).toPath());
        try (ZipFile zip = new ZipFile(new File(PptxSaveTest.class.getResource("Picture.pptx").toURI()))) {
            assertTrue(java.util.Arrays.equals(zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes(), image));
        }
    }
}
