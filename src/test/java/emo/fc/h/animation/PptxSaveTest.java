package emo.fc.h.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import app.table.model.Table;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonpg.PGRenderUtils;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.image.OoxmlZipExporter;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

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

    /** A copy of the package resource with each of its XML parts changed by edit. */
    private static File edited(String resource, java.util.function.UnaryOperator<String> edit) throws Exception {
        File copy = File.createTempFile("edited", ".pptx");
        try (ZipFile in = new ZipFile(new File(PptxSaveTest.class.getResource(resource).toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                byte[] part = in.getInputStream(entry).readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                // the media as they are, the XML parts edited
                out.write(entry.getName().startsWith("ppt/media/") ? part
                        : edit.apply(new String(part, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return copy;
    }

    /** Saves presentation as .pptx the way the frame's save as does and gives the file. */
    private static File save(Presentation presentation) throws Exception {
        // the frame's current document is another file: save as writes the package to the path
        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        assertTrue(writer instanceof OoxmlZipExporter);
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();
        return pptx;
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

        File pptx = save(presentation);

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
     * anchoring, the master's body levels their indents, and the title slide its title layout
     * (its subtitle without the body's bullet).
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

        File pptx = save(presentation);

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
        assertTrue(saved.getSlide(0).getMaster() instanceof emo.pg.model.slide.TitleMaster);
        emo.wp.control.TextObject subtitle = (emo.wp.control.TextObject) saved.getSlide(0).getObjects()[1].getDataByPointer();
        assertTrue(subtitle.getDocument().getAttributeStyleManager().isHideBulletNumber(subtitle.getDocument().getParagraph(subtitle.getStartOffset())));
    }

    /**
     * A title's runs keep their formatting (size, bold, colour; italic, underline, Latin font; a scheme colour in the model's slot, accent3
     * 8) and its paragraph its alignment after a save.
     */
    @Test
    public void aTitlesRunsKeepTheirFormatting() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Slides.pptx with the title's run made two: "Hello " 24 pt bold red, "slides" italic double-underlined Courier New in
        // the scheme's accent2, "!" in accent3, centred
        Presentation presentation = open(edited("/start/Slides.pptx", part -> part.replace("<a:p><a:r><a:t>Hello slides</a:t></a:r></a:p>",
                "<a:p><a:pPr algn=\"ctr\"/><a:r><a:rPr sz=\"2400\" b=\"1\">"
                + "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:rPr><a:t xml:space=\"preserve\">Hello </a:t></a:r><a:r>"
                + "<a:rPr i=\"1\" u=\"dbl\"><a:solidFill><a:schemeClr val=\"accent2\"/></a:solidFill><a:latin typeface=\"Courier New\"/></a:rPr>"
                + "<a:t>slides</a:t></a:r><a:r><a:rPr><a:solidFill><a:schemeClr val=\"accent3\"/></a:solidFill></a:rPr><a:t>!</a:t></a:r></a:p>")));
        emo.wp.control.TextObject read = (emo.wp.control.TextObject) presentation.getSlide(0).getObjects()[0].getDataByPointer();
        assertEquals(8, read.getDocument().getAttributeStyleManager().getFontColorScheme(read.getDocument().getLeaf(read.getStartOffset() + 12)));

        File pptx = save(presentation);

        Presentation saved = open(pptx);
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) saved.getSlide(0).getObjects()[0].getDataByPointer();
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
        assertEquals(3, styles.getUnderlineType(doc.getLeaf(slides), doc.getParagraph(slides))); // dbl
        assertEquals("Courier New", styles.getLatinName(doc.getLeaf(slides)));
        assertEquals(5, styles.getFontColorScheme(doc.getLeaf(slides))); // accent2
        assertEquals(8, styles.getFontColorScheme(doc.getLeaf(hello + 12)));
        assertEquals(0x9BBB59, saved.getSlide(0).getColorScheme().getSchemeValue(8).getRGB() & 0xFFFFFF); // the theme's accent3
    }

    /** A content placeholder with a style's fontRef takes each level's size from its layout's placeholder: 24 pt, and 16 pt at level 2. */
    @Test
    public void aStyledPlaceholderKeepsItsLayoutsLevelSizes() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String holder = "<p:ph idx=\"1\"/></p:nvPr></p:nvSpPr><p:spPr><a:xfrm><a:off x=\"457200\" y=\"1600200\"/><a:ext cx=\"8229600\" cy=\"4525963\"/></a:xfrm>"
                + "</p:spPr><p:txBody><a:bodyPr/><a:lstStyle/>";
        TextObject body = (TextObject) open(edited("Placeholders.pptx", part -> part.replace(holder + "<a:p><a:endParaRPr", holder.replace("<a:lstStyle/>",
                "<a:lstStyle><a:lvl1pPr><a:defRPr sz=\"2400\"/></a:lvl1pPr><a:lvl2pPr><a:defRPr sz=\"1600\"/></a:lvl2pPr></a:lstStyle>") + "<a:p><a:endParaRPr")
                .replace(holder + "<a:p><a:r>", holder.replace("</p:spPr>", "</p:spPr><p:style><a:lnRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:lnRef>"
                        + "<a:fillRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:fillRef><a:effectRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:effectRef>"
                        + "<a:fontRef idx=\"minor\"/></p:style>") + "<a:p><a:r>")))
                .getSlide(1).getObjects()[1].getDataByPointer();
        doc.model.api.Document2 doc = body.getDocument();
        long first = body.getStartOffset();
        long detail = first + "First point\r".length();
        assertEquals("Detail", doc.getTextString(detail, 6));
        assertEquals("24.0 16.0", doc.getAttributeStyleManager().getFontSize(doc.getLeaf(first), doc.getParagraph(first)) + " "
                + doc.getAttributeStyleManager().getFontSize(doc.getLeaf(detail), doc.getParagraph(detail)));
    }

    /** A text box's runs without a size of their own keep the sizes the presentation's default text style gives their levels. */
    @Test
    public void runsWithoutTheirOwnSizeKeepTheDefaultTextStyles() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Slides.pptx with a default text style of 20 pt at level 1 and 14 pt at level 2, and a second paragraph at level 2
        File pptx = save(open(edited("/start/Slides.pptx", part -> part.replace("</p:presentation>",
                "<p:defaultTextStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:lvl1pPr><a:defRPr sz=\"2000\"/></a:lvl1pPr>"
                + "<a:lvl2pPr><a:defRPr sz=\"1400\"/></a:lvl2pPr></p:defaultTextStyle></p:presentation>")
                .replace("<a:t>Hello slides</a:t></a:r></a:p>", "<a:t>Hello slides</a:t></a:r></a:p><a:p><a:pPr lvl=\"1\"/><a:r><a:t>Second</a:t></a:r></a:p>"))));

        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(pptx).getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = box.getDocument();
        long first = box.getStartOffset();
        long second = first + "Hello slides\r".length();
        assertEquals("Second", doc.getTextString(second, 6));
        assertEquals(20f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(first), doc.getParagraph(first)), 0.01f);
        assertEquals(14f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(second), doc.getParagraph(second)), 0.01f);
    }

    /** A slide's notes page comes back with its slide image and its text (the notes master's and the notes slide's parts). */
    @Test
    public void aSlidesNotesComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.pg.model.slide.NotePage notes = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part)))).getSlide(0).getNotePage();
        assertEquals(480f, notes.getHolder(11).getWidth(), 0.5f); // the slide image, 4572000 EMU wide
        app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) notes.getHolder(12).getDataByPointer();
        assertEquals("Speaker note one", text.getTextString(text.getStartOffset(), text.getEndOffset()).trim());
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

        File pptx = save(presentation);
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

    /**
     * A slide's table comes back as a table: its grid, a merge across the first row, the text of its cells and
     * a cell's run formatting, anchor, bottom border and fill.
     */
    @Test
    public void aSlidesTableComesBackAsATable() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Shapes.pptx's 2 x 2 table with A1 over both columns, B2 bold, centred, a 2 pt blue bottom border, filled red
        String tc = "<a:tc><a:txBody><a:bodyPr/><a:lstStyle/><a:p><a:r><a:rPr lang=\"en-US\"/><a:t>";
        File source = edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace(tc + "A1", tc.replace("<a:tc>", "<a:tc gridSpan=\"2\">") + "A1")
                .replace(tc + "B1", tc.replace("<a:tc>", "<a:tc hMerge=\"1\">") + "B1")
                .replace("<a:rPr lang=\"en-US\"/><a:t>B2</a:t></a:r></a:p></a:txBody><a:tcPr/>",
                        "<a:rPr lang=\"en-US\" b=\"1\"/><a:t>B2</a:t></a:r></a:p></a:txBody><a:tcPr anchor=\"ctr\">"
                        + "<a:lnB w=\"25400\"><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:lnB>"
                        + "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:tcPr>"));
        ShapeObject frame = open(save(open(source))).getSlide(0).getObjects()[2];
        assertTrue(frame.isPGFreeTable());
        assertEquals(96f, frame.getX(), 0.5f);
        TextObject text = (TextObject) frame.getDataByPointer();
        ComposeElement range = text.getRange();
        doc.model.api.Document2 doc = text.getDocument();
        Table table = TableUtils.getOrCreateTable((doc.model.api.Element2) range.getSheet().getCellObjectForFC(range.getStartParaRow(null), 0), doc);
        assertEquals(2, table.getRowCount());
        assertEquals(3, table.getColCount()); // two columns and the rows' end marks
        assertEquals(2000000 * Units.SCALE / 12700, table.getColumnWidthForGrid(1), 0.1f);
        Worksheet sheet = frame.getCellObjectSheet().getParent().getBook().getSheet(table.getSheetID());
        BasicRange merge = sheet.getMergeVector().get(0);
        assertEquals("0,0 0,1", merge.getStartRow() + "," + merge.getStartColumn() + " " + merge.getEndRow() + "," + merge.getEndColumn());
        String[] texts = new String[3];
        int[][] cells = {{0, 0}, {1, 0}, {1, 1}};
        for (int i = 0; i < 3; i++) {
            ComposeElement cell = (ComposeElement) TableUtils.getCellElement(sheet, cells[i][0], cells[i][1]);
            texts[i] = doc.getTextString(cell.getStartOffset(doc), 2);
        }
        assertArrayEquals(new String[] {"A1", "A2", "B2"}, texts);
        long b2 = ((ComposeElement) TableUtils.getCellElement(sheet, 1, 1)).getStartOffset(doc);
        assertTrue(doc.getAttributeStyleManager().isBold(doc.getLeaf(b2), doc.getParagraph(b2)));
        DCellAttr attr = frame.getCellObjectSheet().getParent().getBook().getLibSet().getCellAttr(sheet.getCell(1, 1).getAttrIndex());
        assertEquals(1, attr.verAlign);
        assertEquals(2f, attr.bbWidth, 0.01f);
        assertEquals(0x0000FF, attr.bbColor.getRGB() & 0xFFFFFF);
        assertEquals(0xFF0000, FillPaintKit.getFillColor(frame.getShareAttLib(), 268435479, attr.fillIndex).getRGB() & 0xFFFFFF);
    }

    /** A slide's column chart comes back as a chart of the same type with its series' values. */
    @Test
    public void aSlidesChartComesBackAsAChart() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("chart", ".pptx");
        try (InputStream in = PptxSaveTest.class.getResourceAsStream("/start/Chart.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File pptx = save(open(source));
        try (ZipFile zip = new ZipFile(pptx)) {
            assertNotNull(zip.getEntry("ppt/charts/chart1.xml"));
        }
        ShapeObject chart = open(pptx).getSlide(0).getObjects()[1];
        assertTrue(chart.getDataByPointer() instanceof ApplicationChart);
        assertEquals(240f, chart.getY(), 0.5f); // 2.5 in down
        VChart view = ((ApplicationChart) chart.getDataByPointer()).getVChart();
        assertEquals(0, view.getChartType()); // column
        assertArrayEquals(new double[] {12, 30, 42}, ChartSeriesData.getSeriesValues(view.isheet, view.chartIndex, 0, 3), 0);
    }

    /** A text box (a p:sp without geometry) comes back a text box, not a rectangle. */
    @Test
    public void aTextBoxComesBackATextBox() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        assertEquals(7, open(save(open(edited("/start/Slides.pptx", part -> part)))).getSlide(0).getObjects()[0].getObjectType());
    }

    /** A slide's own background (p:bg) comes back; a slide without one still has none. */
    @Test
    public void aSlidesOwnBackgroundComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part))));
        assertEquals(com.android.java.awt.Color.YELLOW, saved.getSlide(1).getBackground(new com.android.java.awt.Rectangle(0, 0, 10, 10)));
        assertEquals(Integer.MAX_VALUE, saved.getSlide(0).getFill());
    }

    /** A shape's click hyperlink to an address comes back. */
    @Test
    public void aShapesClickLinkComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject oval = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part)))).getSlide(1).getObjects()[0];
        assertEquals("http://example.com/", ((emo.commonkit.caption.HyperLink) oval.getHyperLinkByPointer()).getHyperlinkAddress());
    }

    /** A master's background and its layout's own come back on the master and layout parts the slides use. */
    @Test
    public void mastersAndLayoutsBackgroundsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String bg = "<p:cSld><p:bg><p:bgPr><a:solidFill><a:srgbClr val=\"%s\"/></a:solidFill><a:effectLst/></p:bgPr></p:bg>";
        emo.pg.model.slide.MainMaster layout = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.contains("<p:sldMaster")
                ? part.replace("<p:cSld>", String.format(bg, "0000FF"))
                : part.replace("<p:cSld name=\"Title Slide\">", String.format(bg, "00FF00")))))).getSlide(0).getMaster();
        com.android.java.awt.Rectangle r = new com.android.java.awt.Rectangle(0, 0, 10, 10);
        assertEquals(com.android.java.awt.Color.green, layout.getBackground(r));
        // the file's title layout is a title master (as in the source)
        assertEquals(com.android.java.awt.Color.BLUE, ((emo.pg.model.slide.TitleMaster) layout).getParentMaster().getBackground(r));
    }

    /** A shape's slide jump, custom show, slide and file actions, on click and on mouse-over, come back. */
    @Test
    public void aShapesActionsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rel = "<Relationship Id=\"%s\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/%s\" Target=\"%s\"%s/>";
        // slide 1's title shows the custom show "Short" (slide 2), its body jumps to the last slide; slide 2's oval jumps to
        // slide 1 and, on mouse-over, opens a file
        Presentation saved = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part
                .replace("<p:notesSz cx=\"6858000\" cy=\"9144000\"/>", "<p:notesSz cx=\"6858000\" cy=\"9144000\"/><p:custShowLst>"
                        + "<p:custShow name=\"Short\" id=\"5\"><p:sldLst><p:sld r:id=\"rId99\"/></p:sldLst></p:custShow></p:custShowLst>")
                .replace("name=\"Content 2\"/>", "name=\"Content 2\"><a:hlinkClick r:id=\"\" action=\"ppaction://hlinkshowjump?jump=lastslide\"/></p:cNvPr>")
                .replace("<a:hlinkClick r:id=\"rId20\"/>", "<a:hlinkClick r:id=\"rId21\" action=\"ppaction://hlinksldjump\"/>"
                        + "<a:hlinkHover r:id=\"rId22\" action=\"ppaction://hlinkfile\"/>")
                .replace("</Relationships>", part.contains("http://example.com/") ? String.format(rel, "rId21", "slide", "slide1.xml", "")
                        + String.format(rel, "rId22", "hyperlink", "file:///tmp/other%20one.pptx", " TargetMode=\"External\"") + "</Relationships>" : "</Relationships>")
                .replace("name=\"Title 1\"/>", part.contains("<p:sld ") ? "name=\"Title 1\"><a:hlinkClick r:id=\"\" action=\"ppaction://customshow?id=5\"/></p:cNvPr>"
                        : "name=\"Title 1\"/>")))));
        ShapeObject[] first = saved.getSlide(0).getObjects();
        assertEquals("6 Short", first[0].getActionClickByPointer().getActionOption() + " " + first[0].getActionClickByPointer().getActionString());
        assertEquals(3, first[1].getActionClickByPointer().getActionOption());
        ShapeObject oval = saved.getSlide(1).getObjects()[0];
        assertEquals("7 0", oval.getActionClickByPointer().getActionOption() + " " + oval.getActionClickByPointer().getSlideID());
        assertEquals("9 /tmp/other one.pptx", oval.getActionMoveByPointer().getActionOption() + " " + oval.getActionMoveByPointer().getActionString());
    }

    /** A slide's stretched picture background and its master's tiled one come back with the picture. */
    @Test
    public void pictureBackgroundsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String bg = "<p:cSld><p:bg><p:bgPr><a:blipFill><a:blip r:embed=\"rId9\"/>%s</a:blipFill><a:effectLst/></p:bgPr></p:bg>";
        Presentation saved = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.contains("<p:sldMaster")
                ? part.replace("<p:cSld>", String.format(bg, "<a:tile/>"))
                : part.replace("<p:cSld>", String.format(bg, "<a:stretch><a:fillRect/></a:stretch>")).replace("</Relationships>", part.contains("../theme/")
                        ? "<Relationship Id=\"rId9\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"../media/image1.png\"/></Relationships>"
                        : "</Relationships>")))));
        byte[] image;
        try (ZipFile zip = new ZipFile(new File(PptxSaveTest.class.getResource("Picture.pptx").toURI()))) {
            image = zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes();
        }
        emo.pg.model.slide.BasicSlide slide = saved.getSlide(0);
        assertEquals(3, FillPaintKit.getFillType(slide.getSharedAttrLib(), 268435479, slide.getFill()));
        assertArrayEquals(image, Files.readAllBytes(new File(FillPaintKit.getTextureFilePath(slide.getSharedAttrLib(), 268435479, slide.getFill())).toPath()));
        emo.pg.model.slide.BasicSlide master = ((emo.pg.model.slide.SlideMaster) saved.getSlide(0).getMaster()).getParentMaster();
        assertEquals(1, FillPaintKit.getFillType(master.getSharedAttrLib(), 268435479, master.getFill()));
        assertArrayEquals(image, Files.readAllBytes(new File(FillPaintKit.getPictureFilePath(master.getSharedAttrLib(), 268435479, master.getFill())).toPath()));
    }

    /** Slides' transitions come back: a type with its direction and speed, and one that advances after a time, not on click. */
    @Test
    public void slidesTransitionsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part));
        // slide 1 covers upwards (12), slowly; slide 2 splits vertically inwards (34) at medium speed, 3 s after it shows
        emo.pg.model.slide.Slide first = presentation.getSlide(0);
        first.setTransitionType(12);
        first.setTransitionSpeed(0);
        emo.pg.model.slide.Slide second = presentation.getSlide(1);
        second.setTransitionType(34);
        second.setTransitionSpeed(1);
        second.setTransitionClick(false);
        second.setTransitionAuto(true);
        second.setTransitionTime(3000);

        Presentation saved = open(save(presentation));
        String[] transitions = new String[2];
        for (int i = 0; i < 2; i++) {
            emo.pg.model.slide.Slide slide = saved.getSlide(i);
            transitions[i] = slide.getTransitionType() + " " + slide.getTransitionSpeed() + " " + slide.isTransitionClick()
                    + " " + slide.isTransitionAuto() + " " + slide.getTransitionTime();
        }
        assertArrayEquals(new String[] {"12 0 true false 0", "34 1 false true 3000"}, transitions);
    }

    /** A slide's transition sound of its own comes back with its file, looping. */
    @Test
    public void aTransitionsSoundComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Picture.pptx's slide plays its media part (any file serves as the sound's bytes) on a loop as it comes in
        Presentation saved = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("</p:cSld></p:sld>",
                "</p:cSld><p:transition><p:sndAc><p:stSnd loop=\"1\"><p:snd r:embed=\"rId9\" name=\"image1.png\"/></p:stSnd></p:sndAc>"
                + "</p:transition></p:sld>")))));
        emo.pg.model.slide.Slide slide = saved.getSlide(0);
        assertTrue(slide.isTransitionSoundLoop());
        String name = saved.getOtherSoundPath()[slide.getTransitionSoundEffect() - emo.commonkit.media.sound.SoundPlayer.soundNames.length];
        try (ZipFile zip = new ZipFile(new File(PptxSaveTest.class.getResource("Picture.pptx").toURI()))) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes(),
                    Files.readAllBytes(new File(saved.getRealSoundPath(name)).toPath()));
        }
    }

    /** A title's entrance effect plays a sound of the presentation's own (a media part no picture shows); it comes back with its bytes. */
    @Test
    public void anEffectsSoundComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effect = "<p:par><p:cTn id=\"3\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst>"
                + "<p:par><p:cTn id=\"4\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn id=\"5\" presetID=\"1\" presetClass=\"entr\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:set>"
                + "<p:cBhvr><p:cTn id=\"6\" dur=\"1\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst>"
                + "<p:attrName>style.visibility</p:attrName></p:attrNameLst></p:cBhvr><p:to><p:strVal val=\"visible\"/></p:to></p:set>"
                + "</p:childTnLst><p:subTnLst><p:audio><p:cMediaNode><p:cTn id=\"7\" display=\"0\"/><p:tgtEl>"
                + "<p:sndTgt r:embed=\"rId9\" name=\"image1.png\"/></p:tgtEl></p:cMediaNode></p:audio></p:subTnLst></p:cTn>"
                + "</p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
        Presentation saved = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + effect
                        + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>")))));
        emo.pg.model.shape.AnimationInfo info = saved.getSlide(0).getAnimationList().getAnimationItem().getAnimation(0);
        assertEquals(-1, info.getSoundIndex());
        try (ZipFile zip = new ZipFile(new File(PptxSaveTest.class.getResource("Picture.pptx").toURI()))) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes(),
                    Files.readAllBytes(new File(saved.getRealSoundPath(saved.getOtherSoundPath()[info.getSoundPath()])).toPath()));
        }
    }

    /** A group flipped across and turned a quarter keeps its members where they were (each save mirrored them). */
    @Test
    public void aFlippedGroupsMembersStayInPlace() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rect = "<p:sp><p:nvSpPr><p:cNvPr id=\"%1$d\" name=\"R\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"%1$d000000\" y=\"1000000\"/><a:ext cx=\"1000000\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:sp>";
        Presentation read = open(edited("/start/Slides.pptx", part -> part.replace("</p:spTree>", "<p:grpSp><p:nvGrpSpPr><p:cNvPr id=\"5\" name=\"G\"/>"
                + "<p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr><a:xfrm rot=\"5400000\" flipH=\"1\"><a:off x=\"1000000\" y=\"1000000\"/>"
                + "<a:ext cx=\"3000000\" cy=\"1000000\"/><a:chOff x=\"1000000\" y=\"1000000\"/><a:chExt cx=\"3000000\" cy=\"1000000\"/></a:xfrm>"
                + "</p:grpSpPr>" + String.format(rect, 1) + String.format(rect, 3) + "</p:grpSp></p:spTree>")));
        ShapeObject[] members = read.getSlide(0).getObjects()[1].getObjects();
        ShapeObject[] saved = open(save(read)).getSlide(0).getObjects()[1].getObjects();
        assertEquals(members[0].getX() + " " + members[1].getX(), saved[0].getX() + " " + saved[1].getX());
    }

    /** Paragraphs keep their line spacing (1.5 lines, exactly 24 pt, 0.9 lines) and their spacing before (points) and after (lines). */
    @Test
    public void paragraphsKeepTheirSpacing() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String p = "<a:p><a:pPr>%s</a:pPr><a:r><a:t>%s</a:t></a:r></a:p>";
        File pptx = save(open(edited("/start/Slides.pptx", part -> part.replace("<a:p><a:r><a:t>Hello slides</a:t></a:r></a:p>",
                String.format(p, "<a:lnSpc><a:spcPct val=\"150000\"/></a:lnSpc><a:spcBef><a:spcPts val=\"1200\"/></a:spcBef>"
                        + "<a:spcAft><a:spcPct val=\"50000\"/></a:spcAft>", "One") + String.format(p, "<a:lnSpc><a:spcPts val=\"2400\"/></a:lnSpc>", "Two")
                + String.format(p, "<a:lnSpc><a:spcPct val=\"90000\"/></a:lnSpc>", "Six")))));

        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(pptx).getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = box.getDocument();
        emo.simpletext.model.STAttrStyleManager styles = doc.getAttributeStyleManager();
        String[] spacing = new String[3];
        for (int i = 0; i < 3; i++) {
            doc.model.api.Element2 para = doc.getParagraph(box.getStartOffset() + 4 * i);
            spacing[i] = doc.getTextString(para.getStartOffset(doc), 3) + " " + styles.getParaLineSpaceType(para) + " " + styles.getParaLineSpaceValue(para)
                    + " " + styles.getParaBeforeSpace(para) + " " + styles.getParaAfterSpace(para) + " " + styles.isParaAfterSpaceByChar(para);
        }
        assertArrayEquals(new String[] {"One 1 1.0 12.0 0.5 true", "Two 4 24.0 0.0 0.0 false", "Six 5 0.9 0.0 0.0 false"}, spacing);
    }

    /** A title's runs keep their strike, capitals, condensed spacing and lowered position after a save. */
    @Test
    public void runsKeepStrikeCapitalsSpacingAndPosition() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // "Hello " struck through twice, in small capitals, condensed 1.5 pt; "slides" subscript
        File pptx = save(open(edited("/start/Slides.pptx", part -> part.replace("<a:p><a:r><a:t>Hello slides</a:t></a:r></a:p>",
                "<a:p><a:r><a:rPr strike=\"dblStrike\" cap=\"small\" spc=\"-150\"/><a:t xml:space=\"preserve\">Hello </a:t></a:r>"
                + "<a:r><a:rPr baseline=\"-25000\"/><a:t>slides</a:t></a:r></a:p>"))));

        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(pptx).getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = title.getDocument();
        emo.simpletext.model.STAttrStyleManager styles = doc.getAttributeStyleManager();
        doc.model.api.Element2 hello = doc.getLeaf(title.getStartOffset());
        doc.model.api.Element2 slides = doc.getLeaf(title.getStartOffset() + 6);
        assertEquals("2 1 1.5 2 0 2", styles.getStrikeType(hello) + " " + styles.getCapsType(hello) + " " + styles.getCharSpace(hello) + " "
                + styles.getCharSpaceType(hello) + " " + styles.getScriptType(hello) + " " + styles.getScriptType(slides));
    }

    /** A numbered paragraph keeps its numbering (upper-case Roman with a period) and where it starts. */
    @Test
    public void aNumberedParagraphKeepsItsNumbering() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("/start/Slides.pptx", part -> part.replace("<a:p><a:r><a:t>Hello slides",
                "<a:p><a:pPr marL=\"342900\" indent=\"-342900\"><a:buAutoNum type=\"romanUcPeriod\" startAt=\"3\"/></a:pPr><a:r><a:t>Hello slides")));
        app.solid.ListLevel read = numbering(presentation);

        app.solid.ListLevel saved = numbering(open(save(presentation)));
        assertEquals(read.getNumberType() + " " + new String(read.getNumberText()) + " 3",
                saved.getNumberType() + " " + new String(saved.getNumberText()) + " " + saved.getStartNumber());
    }

    /** The list level of the first slide's first paragraph. */
    private static app.solid.ListLevel numbering(Presentation presentation) {
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) presentation.getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = title.getDocument();
        int index = doc.getAttributeStyleManager().getParaBNIndex(doc.getParagraph(title.getStartOffset()));
        return (app.solid.ListLevel) presentation.getAuxSheet().getCellObjectForFC(53, index);
    }

    /**
     * A plain group holding a group turned a quarter (two rectangles in it) and a rectangle is read with the frames
     * its file gives and comes back so after a save as .pptx: the inner group is written as a group of its own.
     */
    @Test
    public void aGroupInAGroupKeepsItsTurnAndChildren() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rect = "<p:sp><p:nvSpPr><p:cNvPr id=\"%1$d\" name=\"R%1$d\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"%2$d\" y=\"1000000\"/><a:ext cx=\"1000000\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:sp>";
        String group = "<p:grpSp><p:nvGrpSpPr><p:cNvPr id=\"%1$d\" name=\"G%1$d\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr>"
                + "<a:xfrm rot=\"%2$d\"><a:off x=\"1000000\" y=\"%3$d\"/><a:ext cx=\"%4$d\" cy=\"%5$d\"/><a:chOff x=\"1000000\" y=\"%3$d\"/>"
                + "<a:chExt cx=\"%4$d\" cy=\"%5$d\"/></a:xfrm></p:grpSpPr>%6$s</p:grpSp>";
        String turned = String.format(group, 31, 5400000, 1000000, 3000000, 1000000, String.format(rect, 32, 1000000) + String.format(rect, 33, 3000000));
        String outer = String.format(group, 30, 0, 0, 2000000, 3000000, turned + String.format(rect, 34, 1000000));
        Presentation presentation = open(edited("/emo/fc/h/animation/Placeholders.pptx",
                part -> part.contains("<p:sld ") ? part.replace("</p:spTree>", outer + "</p:spTree>") : part));
        String before = groups(presentation.getSlide(0).getObjects(), false);
        assertEquals("[105,0 210 x 315 rot0 [105,105 315 x 105 rot90 [105,105 105 x 105 rot0, 315,105 105 x 105 rot0, ], "
                + "105,105 105 x 105 rot0, ], ]", before);
        assertEquals(before, groups(open(save(presentation)).getSlide(0).getObjects(), false));
    }

    /** A shape without text in mc:AlternateContent's choice does not stop the slide's later shapes from being read. */
    @Test
    public void aShapeAfterAnAlternateShapeWithoutTextIsRead() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rect = "<p:sp><p:nvSpPr><p:cNvPr id=\"%1$d\" name=\"R%1$d\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"1000000\" y=\"1000000\"/><a:ext cx=\"1000000\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:sp>";
        String alternate = "<mc:AlternateContent xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\">"
                + "<mc:Choice Requires=\"a14\">" + String.format(rect, 40) + "</mc:Choice>"
                + "<mc:Fallback>" + String.format(rect, 40) + "</mc:Fallback></mc:AlternateContent>";
        ShapeObject[] objects = open(edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.contains("<p:sld ")
                ? part.replace("</p:spTree>", alternate + String.format(rect, 41) + "</p:spTree>") : part)).getSlide(0).getObjects();
        // the slide's two placeholders, then the rectangle after the alternate content
        assertEquals(3, objects.length);
    }

    /** Each group's bounds and angle with its own children's; other shapes only when all. */
    private static String groups(ShapeObject[] objects, boolean all) {
        StringBuilder text = new StringBuilder();
        for (ShapeObject shape : objects) {
            if (all || shape.getObjects() != null) {
                text.append(Math.round(shape.getX())).append(',').append(Math.round(shape.getY())).append(' ').append(Math.round(shape.getWidth()))
                        .append(" x ").append(Math.round(shape.getHeight())).append(" rot").append(Math.round(shape.getRotateAngle()))
                        .append(shape.getObjects() != null ? " " + groups(shape.getDirectChild(), true) : "").append(", ");
            }
        }
        return "[" + text + "]";
    }

    /** A picture's crop and grayscale come back after a save as .pptx (the picture's blipFill as the shape writer writes it). */
    @Test
    public void aPicturesCropAndGrayscaleComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject picture = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("<a:blip r:embed=\"rId9\"/><a:stretch>",
                "<a:blip r:embed=\"rId9\"><a:grayscl/></a:blip><a:srcRect l=\"10000\" t=\"20000\" r=\"5000\"/><a:stretch>"))))).getSlide(0).getObjects()[1];
        emo.commonobj.Picture image = (emo.commonobj.Picture) picture.getDataByPointer();
        assertEquals("10.0 20.0 5.0 0.0 1", image.getCropLeft() + " " + image.getCropTop() + " " + image.getCropRight() + " " + image.getCropBottom() + " " + image.getMode());
    }

    /** A table in a table style keeps its style's fills opaque: the header cell's accent 1 after a save as .pptx has no transparency. */
    @Test
    public void aTableStylesFillsStayOpaque() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Shapes.pptx's table in the built-in style (an empty style list: the reader's default, its first row filled with accent 1)
        File source = edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("<a:tblPr firstRow=\"1\" bandRow=\"1\"/>",
                "<a:tblPr firstRow=\"1\" bandRow=\"1\"><a:tableStyleId>{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}</a:tableStyleId></a:tblPr>"));
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(source.toPath())) {
            Files.writeString(zip.getPath("ppt/tableStyles.xml"), "<a:tblStyleLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"/>");
        }
        Presentation saved = open(save(open(source)));
        ShapeObject frame = saved.getSlide(0).getObjects()[2];
        ComposeElement range = ((TextObject) frame.getDataByPointer()).getRange();
        Table table = TableUtils.getOrCreateTable((doc.model.api.Element2) range.getSheet().getCellObjectForFC(range.getStartParaRow(null), 0),
                ((TextObject) frame.getDataByPointer()).getDocument());
        emo.interfaces.ss.SpreadsheetBook book = frame.getCellObjectSheet().getParent().getBook();
        int fill = book.getLibSet().getCellAttr(book.getSheet(table.getSheetID()).getCell(0, 0).getAttrIndex()).fillIndex;
        assertEquals(saved.getSlide(0).getColorScheme().getSchemeValue(4), FillPaintKit.getFillColor(frame.getShareAttLib(), 268435479, fill));
        assertEquals(0, FillPaintKit.getTransparency(frame.getShareAttLib(), 268435479, fill));
    }

    /** Entrance effects keep their kind and direction through a save as .pptx: a Fade (written as Fade), a Stretch from the left, an uncatalogued preset as Appear. */
    @Test
    public void entranceEffectsKeepTheirKindAndDirection() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effect = "<p:par><p:cTn id=\"%1$d\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"%2$d\" "
                + "presetClass=\"entr\" presetSubtype=\"%3$d\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:set><p:cBhvr>"
                + "<p:cTn dur=\"1\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst><p:attrName>style.visibility"
                + "</p:attrName></p:attrNameLst></p:cBhvr><p:to><p:strVal val=\"visible\"/></p:to></p:set></p:childTnLst></p:cTn></p:par>"
                + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
        File pptx = save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + String.format(effect, 3, 10, 0)
                        + String.format(effect, 4, 17, 8) + String.format(effect, 5, 57, 0)
                        + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>"))));
        emo.pg.model.slide.AnimationItem effects = open(pptx).getSlide(0).getAnimationList().getAnimationItem();
        String[] kinds = new String[3];
        for (int i = 0; i < 3; i++) {
            emo.pg.model.shape.AnimationInfo info = effects.getAnimation(i);
            kinds[i] = info.getEffectType() + " " + info.getEffectIndex() + " " + info.getEffectStyle();
        }
        // 19 Fade, 27 Stretch (style 2 from the left), 2 Appear
        assertArrayEquals(new String[] {"0 19 0", "0 27 2", "0 2 0"}, kinds);
        try (ZipFile zip = new ZipFile(pptx)) {
            String slide = new String(zip.getInputStream(zip.getEntry("ppt/slides/slide1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(slide.matches("(?s).*presetID=\"10\" presetClass=\"entr\".*filter=\"fade\".*presetID=\"17\".*"));
        }
    }

    /** A shape's outer shadow keeps its opacity after a save as .pptx (60 % opaque is read back 60 %, not 40 %). */
    @Test
    public void aShadowKeepsItsOpacity() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject oval = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("FF0000\"/></a:solidFill></p:spPr>",
                "FF0000\"/></a:solidFill><a:effectLst><a:outerShdw dist=\"38100\"><a:srgbClr val=\"000000\"><a:alpha val=\"60000\"/></a:srgbClr>"
                + "</a:outerShdw></a:effectLst></p:spPr>"))))).getSlide(1).getObjects()[0];
        assertEquals(102, emo.graphics.attr.CharAttrHelper.getKerning(oval.getShareAttLib(), oval.getShadowAttRow(), oval.getShadowAttLib()));
    }

    /**
     * A shadow keeps its offset after a save as .pptx: a preset shadow's 8 pt down (its x/y offsets), and the 3 pt at 45 degrees
     * of a .ppt shape's shadow (the pptx's outer shadow saved as .ppt and opened as the frame opens a .ppt).
     */
    @Test
    public void aShadowKeepsItsOffset() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String[] shadows = {"<a:prstShdw prst=\"shdw14\" dist=\"101600\" dir=\"5400000\">", "<a:outerShdw dist=\"38100\" dir=\"2700000\">"};
        ShapeObject[] ovals = new ShapeObject[2];
        for (int i = 0; i < 2; i++) {
            String shadow = shadows[i];
            Presentation presentation = open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("FF0000\"/></a:solidFill></p:spPr>",
                    "FF0000\"/></a:solidFill><a:effectLst>" + shadow + "<a:srgbClr val=\"000000\"/>" + shadow.replaceAll("<(\\S+) .*", "</$1>")
                    + "</a:effectLst></p:spPr>")));
            if (i == 1) {
                File ppt = File.createTempFile("saved", ".ppt");
                FileDataWriter writer = ConverterFactory.createHandler(2, ppt.getPath());
                writer.open();
                assertTrue(writer.writeTo(presentation, ppt, ppt.getAbsolutePath()));
                writer.dispose();
                DocBuilder reader = ConverterFactory.createReader(6, ppt, null);
                reader.finishBuild();
                reader.buildPart(1);
                reader.prepareBuild();
                DoorsSheet sheet = reader.getBinder().getSheetByNumber(2 | 0x40);
                presentation = (Presentation) PGRenderUtils.getPresentationOf(sheet);
                presentation.open(sheet);
                while (!reader.isBuildAll()) {
                    reader.buildFilePart(3);
                    presentation.updateModel();
                }
            }
            ovals[i] = open(save(presentation)).getSlide(1).getObjects()[0];
        }
        emo.doors.SharedAttrLib lib = ovals[0].getShareAttLib();
        assertEquals("-2 6", emo.graphics.attr.CharAttrHelper.getLead(lib, ovals[0].getShadowAttRow(), ovals[0].getShadowAttLib()) + " "
                + emo.graphics.attr.CharAttrHelper.getGap(lib, ovals[0].getShadowAttRow(), ovals[0].getShadowAttLib()));
        lib = ovals[1].getShareAttLib();
        assertEquals("3.0 45.0", emo.graphics.attr.CharAttrHelper.getMargin(lib, ovals[1].getShadowAttRow(), ovals[1].getShadowAttLib()) + " "
                + emo.graphics.attr.CharAttrHelper.getPadding(lib, ovals[1].getShadowAttRow(), ovals[1].getShadowAttLib()));
    }

    /** A table cell's centred paragraph comes back centred after a save as .pptx (the writer takes the cell's own paragraph). */
    @Test
    public void aTableCellsParagraphKeepsItsAlignment() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject frame = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("<a:p><a:r><a:rPr lang=\"en-US\"/><a:t>B2",
                "<a:p><a:pPr algn=\"ctr\"/><a:r><a:rPr lang=\"en-US\"/><a:t>B2"))))).getSlide(0).getObjects()[2];
        doc.model.api.Document2 doc = ((TextObject) frame.getDataByPointer()).getDocument();
        ComposeElement range = ((TextObject) frame.getDataByPointer()).getRange();
        Table table = TableUtils.getOrCreateTable((doc.model.api.Element2) range.getSheet().getCellObjectForFC(range.getStartParaRow(null), 0), doc);
        ComposeElement b2 = (ComposeElement) TableUtils.getCellElement(frame.getCellObjectSheet().getParent().getBook().getSheet(table.getSheetID()), 1, 1);
        assertEquals(1, doc.getAttributeStyleManager().getParaAlignType(
                (doc.model.api.Element2) b2.getSheet().getCellObjectForFC(b2.getStartParaRow(doc), 0)));
    }

    /** A Zoom keeps its style through a save as .pptx: entrance styles 3..5 (subtypes 32, 36, 288) and exit style 1 (544), as the writer writes them. */
    @Test
    public void aZoomKeepsItsStyle() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effect = "<p:par><p:cTn id=\"%1$d\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"23\" "
                + "presetClass=\"%3$s\" presetSubtype=\"%2$d\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:set><p:cBhvr>"
                + "<p:cTn dur=\"1\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst><p:attrName>style.visibility"
                + "</p:attrName></p:attrNameLst></p:cBhvr><p:to><p:strVal val=\"visible\"/></p:to></p:set></p:childTnLst></p:cTn></p:par>"
                + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
        File pptx = save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + String.format(effect, 3, 32, "entr")
                        + String.format(effect, 4, 36, "entr") + String.format(effect, 5, 288, "entr") + String.format(effect, 6, 544, "exit")
                        + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>"))));
        emo.pg.model.slide.AnimationItem effects = open(pptx).getSlide(0).getAnimationList().getAnimationItem();
        String kinds = "";
        for (int i = 0; i < 4; i++) {
            kinds += effects.getAnimation(i).getEffectType() + " " + effects.getAnimation(i).getEffectStyle() + ",";
        }
        assertEquals("0 3,0 4,0 5,2 1,", kinds);
    }

    /** A Grow/Shrink (emphasis preset 6) keeps its style (subtype 32) and its height-only shrink to 50 % through a save as .pptx. */
    @Test
    public void aGrowShrinkKeepsItsStyleAndSize() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File pptx = save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst><p:par><p:cTn id=\"3\" fill=\"hold\">"
                        + "<p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst><p:par><p:cTn fill=\"hold\"><p:stCondLst>"
                        + "<p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"6\" presetClass=\"emph\" presetSubtype=\"32\" "
                        + "fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:animScale><p:cBhvr><p:cTn dur=\"500\" fill=\"hold\"/><p:tgtEl>"
                        + "<p:spTgt spid=\"2\"/></p:tgtEl></p:cBhvr><p:by x=\"100000\" y=\"50000\"/></p:animScale></p:childTnLst></p:cTn></p:par>"
                        + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn>"
                        + "</p:par></p:tnLst></p:timing></p:sld>"))));
        emo.pg.model.shape.AnimationInfo info = open(pptx).getSlide(0).getAnimationList().getAnimationItem().getAnimation(0);
        // Grow/Shrink, style 1, vertical (1), smaller (1)
        assertEquals("1 0 1 1 1", info.getEffectType() + " " + info.getEffectIndex() + " " + info.getEffectStyle() + " "
                + info.getEmphScaleDirect() + " " + info.getEmphScaleSize());
    }

    /** A Change Fill Color, Change Line Color and Change Font Color (emphasis presets 1, 7, 3) keep their colours through a save as .pptx. */
    @Test
    public void colourChangeEffectsKeepTheirColours() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effect = "<p:par><p:cTn id=\"%1$d\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"%1$d\" "
                + "presetClass=\"emph\" presetSubtype=\"0\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:animClr clrSpc=\"rgb\" dir=\"cw\">"
                + "<p:cBhvr><p:cTn dur=\"500\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst><p:attrName>%2$s</p:attrName>"
                + "</p:attrNameLst></p:cBhvr><p:to><a:srgbClr val=\"%3$s\"/></p:to></p:animClr></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn>"
                + "</p:par></p:childTnLst></p:cTn></p:par>";
        File pptx = save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + String.format(effect, 1, "fillcolor", "00B050")
                        + String.format(effect, 7, "stroke.color", "0070C0") + String.format(effect, 3, "style.color", "7030A0")
                        + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>"))));
        emo.pg.model.slide.AnimationItem effects = open(pptx).getSlide(0).getAnimationList().getAnimationItem();
        String colours = "";
        for (int i = 0; i < 3; i++) {
            colours += effects.getAnimation(i).getEffectIndex() + " " + Integer.toHexString(effects.getAnimation(i).getEmphColor() & 0xFFFFFF) + ",";
        }
        assertEquals("1 b050,2 70c0,5 7030a0,", colours);
    }

    /** A Font Style (emphasis preset 5: its bold/italic/underline bits the subtype) and a Font Size (preset 4: to 4) keep their amounts through a save as .pptx. */
    @Test
    public void aFontStyleAndAFontSizeKeepTheirAmounts() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effect = "<p:par><p:cTn id=\"%1$d\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"%1$d\" "
                + "presetClass=\"emph\" presetSubtype=\"%2$d\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:anim to=\"4\" "
                + "calcmode=\"lin\" valueType=\"num\"><p:cBhvr override=\"childStyle\"><p:cTn dur=\"500\" fill=\"hold\"/><p:tgtEl>"
                + "<p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst><p:attrName>style.fontSize</p:attrName></p:attrNameLst></p:cBhvr></p:anim>"
                + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
        File pptx = save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + String.format(effect, 5, 5)
                        + String.format(effect, 4, 2) + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>"))));
        emo.pg.model.slide.AnimationItem effects = open(pptx).getSlide(0).getAnimationList().getAnimationItem();
        // Font Style bold + underline (1 | 4); Font Size 400 % (size 3)
        assertEquals("6 5,3 3", effects.getAnimation(0).getEffectIndex() + " " + effects.getAnimation(0).getEmphFontStyle() + ","
                + effects.getAnimation(1).getEffectIndex() + " " + effects.getAnimation(1).getEmphScaleSize());
    }

    /** A line's square ends (a:ln cap="sq") are square when opened and after a save as .pptx; the oval's plain line stays flat (BasicStroke caps). */
    @Test
    public void aLinesSquareEndsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("<a:ln w=\"25400\">", "<a:ln w=\"25400\" cap=\"sq\">")));
        ShapeObject[] read = presentation.getSlide(1).getObjects();
        ShapeObject[] saved = open(save(presentation)).getSlide(1).getObjects();
        String caps = "";
        for (ShapeObject shape : new ShapeObject[] {read[1].getObjects()[1], saved[1].getObjects()[1], saved[0]}) {
            caps += emo.graphics.attr.BorderAttrHelper.getSide(shape.getShareAttLib(), shape.getLineAttRow(), shape.getLineAttLib()) + " ";
        }
        assertEquals("2 2 0 ", caps);
    }

    /** A run's highlight (a:highlight/a:srgbClr) comes back after a save as .pptx; its plain neighbour has none. */
    @Test
    public void aRunsHighlightComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(save(open(edited("/start/Slides.pptx", part -> part.replace(
                "<a:r><a:t>Hello slides</a:t></a:r>", "<a:r><a:rPr><a:highlight><a:srgbClr val=\"FFFF00\"/></a:highlight></a:rPr>"
                + "<a:t xml:space=\"preserve\">Hello </a:t></a:r><a:r><a:t>slides</a:t></a:r>"))))).getSlide(0).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = title.getDocument();
        long hello = title.getStartOffset();
        assertEquals(0xFFFF00, doc.getAttributeStyleManager().getHighlightColor(doc.getLeaf(hello)).getRGB() & 0xFFFFFF);
        org.junit.Assert.assertNull(doc.getAttributeStyleManager().getHighlightColor(doc.getLeaf(hello + 6)));
    }

    /** A connector's ends (p:cxnSp stCxn/endCxn: the joined shapes' cNvPr ids and sites) come back after a save as .pptx. */
    @Test
    public void aConnectorsEndsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject[] objects = open(save(open(new File(PptxSaveTest.class.getResource("/start/Shapes.pptx").toURI())))).getSlide(0).getObjects();
        emo.graphics.shapes.AbsConnector connector = (emo.graphics.shapes.AbsConnector) objects[3].getShapeByPointer();
        assertTrue(connector.getStartAim() == objects[1] && connector.getEndAim() == objects[2]);
        assertEquals("3 1", connector.getStartIndex() + " " + connector.getEndIndex());
    }

    /** A shape's glow keeps its opacity after a save as .pptx: one without an alpha stays opaque (100), one at 40 % stays 40. */
    @Test
    public void aShapesGlowKeepsItsOpacity() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String glow = "\"/></a:solidFill><a:effectLst><a:glow rad=\"101600\"><a:srgbClr val=\"FFFF00\">%s</a:srgbClr></a:glow></a:effectLst></p:spPr>";
        ShapeObject[] saved = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("FF0000\"/></a:solidFill></p:spPr>",
                "FF0000" + String.format(glow, "")).replace("00FF00\"/></a:solidFill></p:spPr>", "00FF00" + String.format(glow, "<a:alpha val=\"40000\"/>"))))))
                .getSlide(1).getObjects();
        String opacities = "";
        for (ShapeObject shape : new ShapeObject[] {saved[0], saved[1].getObjects()[0]}) {
            opacities += emo.graphics.attr.ParagraphAttrHelper.getOpacity(shape.getShareAttLib(), shape.getShineAttRow(), shape.getShineAttLib()) + " ";
        }
        assertEquals("100 40 ", opacities);
    }

    /** A custom motion path (presetClass path) on the title and a trigger sequence (a click on the title fades the picture in) come back after a save as .pptx. */
    @Test
    public void aMotionPathAndATriggerComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String par = "<p:par><p:cTn fill=\"hold\"><p:stCondLst><p:cond delay=\"%s\"/></p:stCondLst><p:childTnLst><p:par><p:cTn fill=\"hold\">"
                + "<p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par><p:cTn presetID=\"%s\" presetClass=\"%s\" presetSubtype=\"0\" "
                + "fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst>%s</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>"
                + "</p:childTnLst></p:cTn></p:par>";
        String path = String.format(par, "indefinite", 0, "path", "<p:animMotion origin=\"layout\" path=\"M 0 0 L 0.25 0.1 E\" "
                + "pathEditMode=\"relative\"><p:cBhvr><p:cTn dur=\"2000\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst>"
                + "<p:attrName>ppt_x</p:attrName><p:attrName>ppt_y</p:attrName></p:attrNameLst></p:cBhvr></p:animMotion>");
        String fade = String.format(par, "0", 10, "entr", "<p:animEffect transition=\"in\" filter=\"fade\"><p:cBhvr><p:cTn dur=\"500\"/>"
                + "<p:tgtEl><p:spTgt spid=\"3\"/></p:tgtEl></p:cBhvr></p:animEffect>");
        String click = "<p:cond evt=\"onClick\" delay=\"0\"><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl></p:cond>";
        Presentation saved = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("</p:cSld></p:sld>",
                "</p:cSld><p:timing><p:tnLst><p:par><p:cTn dur=\"indefinite\" nodeType=\"tmRoot\"><p:childTnLst><p:seq><p:cTn nodeType=\"mainSeq\">"
                + "<p:childTnLst>" + path + "</p:childTnLst></p:cTn></p:seq><p:seq concurrent=\"1\" nextAc=\"seek\"><p:cTn restart=\"whenNotActive\" "
                + "fill=\"hold\" evtFilter=\"cancelBubble\" nodeType=\"interactiveSeq\"><p:stCondLst>" + click + "</p:stCondLst><p:childTnLst>" + fade
                + "</p:childTnLst></p:cTn><p:nextCondLst>" + click + "</p:nextCondLst></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>")))));
        emo.pg.model.slide.SlideAnimationHelper effects = saved.getSlide(0).getAnimationList();
        emo.pg.model.shape.AnimationInfo motion = effects.getAnimationItem().getAnimation(0);
        assertTrue(motion.getEffectType() == 3 && motion.getPathID() >= 0);
        // one trigger group: the title's click fades the picture in
        assertEquals("1 " + saved.getSlide(0).getObjects()[1].getObjectID(), effects.getSpringGroupCount() + " "
                + (effects.getSpringGroupCount() > 0 ? effects.getSpringAnimation(0, 0).getShapeID() : -1));
    }

    /** A p:sp WordArt (a:prstTxWarp) comes back as WordArt drawn into a picture of its frame (96 px an inch), not as an empty text box. */
    @Test
    public void aWordArtComesBackAsAPictureOfItsFrame() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject art = open(save(open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("<a:bodyPr/><a:p><a:r>",
                "<a:bodyPr><a:prstTxWarp prst=\"textArchUp\"/></a:bodyPr><a:p><a:r>"))))).getSlide(0).getObjects()[0];
        assertEquals(0, art.getObjectType());
        byte[] png = Files.readAllBytes(new File(((emo.commonobj.Picture) art.getDataByPointer()).getImagePath()).toPath());
        assertEquals("769x121", java.nio.ByteBuffer.wrap(png).getInt(16) + "x" + java.nio.ByteBuffer.wrap(png).getInt(20));
    }

    /** A title run's glow at 40 % and its outline colour (no alpha: opaque) keep their opacity after a save as .pptx: 40 and 100. */
    @Test
    public void aRunsGlowAndOutlineKeepTheirOpacity() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(save(open(edited("/start/Slides.pptx", part -> part.replace(
                "<a:r><a:t>Hello slides</a:t></a:r>", "<a:r><a:rPr><a:ln w=\"12700\"><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:ln>"
                + "<a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"FF0000\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr val=\"FFFF00\"/></a:gs></a:gsLst>"
                + "</a:gradFill><a:effectLst><a:glow rad=\"63500\"><a:srgbClr val=\"00FF00\">"
                + "<a:alpha val=\"40000\"/></a:srgbClr></a:glow></a:effectLst></a:rPr><a:t>Hello slides</a:t></a:r>"))))).getSlide(0).getObjects()[0].getDataByPointer();
        emo.simpletext.model.STAttrStyleManager styles = title.getDocument().getAttributeStyleManager();
        doc.model.api.Element2 run = title.getDocument().getLeaf(title.getStartOffset());
        assertEquals("40 100.0", emo.graphics.attr.ParagraphAttrHelper.readProgress(styles, run) + " " + FillPaintKit.getLineAlpha(styles, run));
    }

    /** A .pptx WordArt title is drawn in its frame (96,96-864,216 px) on the slide's picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWordArtIsDrawnInItsFrame() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        android.graphics.Bitmap slide = emo.pg.model.PgModelUtil.getSlideBitmap(open(edited("/emo/fc/h/animation/Picture.pptx",
                part -> part.replace("</a:xfrm></p:spPr><p:txBody><a:bodyPr/>", "</a:xfrm><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></p:spPr>"
                        + "<p:txBody><a:bodyPr><a:prstTxWarp prst=\"textArchUp\"/></a:bodyPr>"))), 0);
        int ink = 0;
        for (int x = 96; x < 864; x++) {
            for (int y = 96; y < 216; y++) {
                ink += slide.getPixel(x, y) != -1 ? 1 : 0;
            }
        }
        assertTrue("ink " + ink, ink > 0);
    }

    /** A title run with a plain colour keeps its outline and glow after a save as .pptx. */
    @Test
    public void aPlainColouredRunKeepsItsOutlineAndGlow() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(save(open(edited("/start/Slides.pptx", part -> part.replace(
                "<a:r><a:t>Hello slides</a:t></a:r>", "<a:r><a:rPr><a:ln w=\"12700\"><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:ln>"
                + "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill><a:effectLst><a:glow rad=\"63500\"><a:srgbClr val=\"00FF00\"/>"
                + "</a:glow></a:effectLst></a:rPr><a:t>Hello slides</a:t></a:r>"))))).getSlide(0).getObjects()[0].getDataByPointer();
        emo.simpletext.model.STAttrStyleManager styles = title.getDocument().getAttributeStyleManager();
        doc.model.api.Element2 run = title.getDocument().getLeaf(title.getStartOffset());
        assertEquals("1 1.0 5.0 ff0000", FillPaintKit.getTextOutlineStyle(styles, run) + " " + FillPaintKit.getTextOutlineWidth(styles, run, run) + " "
                + emo.graphics.attr.ParagraphAttrHelper.readTracking(styles, run) + " " + Integer.toHexString(styles.getFontColor(run).getRGB() & 0xFFFFFF));
    }

    /** A title run's shadow (40 % opaque) and reflection are saved as .pptx as they were read. */
    @Test
    public void aRunsShadowAndReflectionComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String effects = "<a:effectLst><a:outerShdw dist=\"38100\"><a:srgbClr val=\"000000\"><a:alpha val=\"40000\"/></a:srgbClr></a:outerShdw>"
                + "<a:reflection stA=\"52000\" endPos=\"35000\"/></a:effectLst>";
        File pptx = save(open(edited("/start/Slides.pptx", part -> part.replace("<a:r><a:t>Hello slides</a:t></a:r>",
                "<a:r><a:rPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill>" + effects + "</a:rPr><a:t>Hello slides</a:t></a:r>"))));
        try (ZipFile zip = new ZipFile(pptx)) {
            String slide = new String(zip.getInputStream(zip.getEntry("ppt/slides/slide1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertEquals("<a:effectLst><a:outerShdw sx=\"100000\" sy=\"100000\" dir=\"0\" dist=\"38100\" algn=\"b\"><a:srgbClr val=\"000000\">"
                    + "<a:alpha val=\"40000\"/></a:srgbClr></a:outerShdw><a:reflection stA=\"52000\" endPos=\"35000\" dir=\"5400000\" sy=\"-100000\"/>"
                    + "</a:effectLst>", slide.replaceAll("(?s).*(<a:effectLst>.*</a:effectLst>).*", "$1"));
        }
    }

    /**
     * A .pptx WordArt title without a shape fill is drawn in its run's colour (red) in its frame on the slide, and
     * in the upper half of the picture written of it to .pptx (the picture starts at the frame's corner).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWordArtWithoutAShapeFillIsDrawnInItsRunColour() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation shown = open(edited("/emo/fc/h/animation/Picture.pptx",
                part -> part.replace("<a:bodyPr/><a:p><a:r>", "<a:bodyPr><a:prstTxWarp prst=\"textArchUp\"/></a:bodyPr><a:p><a:r>"
                        + "<a:rPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:rPr>")));
        android.graphics.Bitmap slide = emo.pg.model.PgModelUtil.getSlideBitmap(shown, 0);
        android.graphics.Bitmap art = android.graphics.BitmapFactory.decodeFile(
                ((emo.commonobj.Picture) open(save(shown)).getSlide(0).getObjects()[0].getDataByPointer()).getImagePath());
        int red = 0;
        int written = 0;
        for (int x = 96; x < 864; x++) {
            for (int y = 96; y < 216; y++) {
                red += slide.getPixel(x, y) == 0xFFFF0000 ? 1 : 0;
                written += y < 156 && art.getPixel(x - 96, y - 96) == 0xFFFF0000 ? 1 : 0;
            }
        }
        assertTrue("red " + red + ", written " + written, red > 0 && written > 0);
    }

    /** A title run's click link to an address and the first slide number (5) come back. */
    @Test
    public void aRunsClickLinkAndTheFirstSlideNumberComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part
                .replace("<p:presentation ", "<p:presentation firstSlideNum=\"5\" ")
                .replace("<a:rPr lang=\"en-US\"/><a:t>Quarter report", "<a:rPr lang=\"en-US\"><a:hlinkClick r:id=\"rId30\"/></a:rPr><a:t>Quarter report")
                .replace("</Relationships>", part.contains("notesSlide1.xml") ? "<Relationship Id=\"rId30\" Type=\"http://schemas.openxmlformats.org/"
                        + "officeDocument/2006/relationships/hyperlink\" Target=\"http://example.org/run\" TargetMode=\"External\"/></Relationships>"
                        : "</Relationships>")))));
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) saved.getSlide(0).getObjects()[0].getDataByPointer();
        emo.simpletext.model.STAttrStyleManager styles = title.getDocument().getAttributeStyleManager();
        emo.commonobj.pg.ActionInfo click = styles.getClickActionInfo(title.getDocument().getLeaf(title.getStartOffset()).getAttributes());
        assertEquals("http://example.org/run 5", (click == null ? null : click.getHyperLink().getHyperlinkAddress()) + " " + saved.getNumberFrom());
    }

    /** The master's title style colour (C00000) comes back: the slide title without a colour of its own is dark red, not black. */
    @Test
    public void aMastersTitleStyleKeepsItsColour() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject title = (emo.wp.control.TextObject) open(save(open(edited("Placeholders.pptx", part -> part.replace(
                "<a:defRPr sz=\"4400\"/>", "<a:defRPr sz=\"4400\"><a:solidFill><a:srgbClr val=\"C00000\"/></a:solidFill></a:defRPr>")))))
                .getSlide(1).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = title.getDocument();
        long at = title.getStartOffset();
        assertEquals(0xC00000, doc.getAttributeStyleManager().getFontColor(doc.getLeaf(at), doc.getParagraph(at)).getRGB() & 0xFFFFFF);
    }

    /** A slide's slide-number placeholder keeps its field (-272 3) through .pptx, not a fixed "2". */
    @Test
    public void aSlideNumberFieldComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject number = (emo.wp.control.TextObject) open(save(open(edited("Placeholders.pptx", part -> part))))
                .getSlide(1).getObjects()[3].getDataByPointer();
        doc.model.api.Document2 doc = number.getDocument();
        assertEquals(3, doc.getAttributeStyleManager().getPGFieldType(doc.getLeaf(number.getStartOffset()).getAttributes()));
    }

    /** Picture.pptx with its picture a video linked (by its path after scheme) to a file of 4 bytes ("clip") beside it, a text box after it, and the slide's timing. */
    private static File linkedVideo(String timing, String scheme) throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        return edited("/emo/fc/h/animation/Picture.pptx", part -> part
                .replace("<p:cNvPicPr/><p:nvPr/>", "<p:cNvPicPr/><p:nvPr><a:videoFile r:link=\"rId10\"/></p:nvPr>")
                .replace("</p:pic>", "</p:pic><p:sp><p:nvSpPr><p:cNvPr id=\"4\" name=\"Box\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr><p:spPr/>"
                        + "<p:txBody><a:bodyPr/><a:p><a:r><a:t>After</a:t></a:r></a:p></p:txBody></p:sp>")
                .replace("image1.png\"/>", "image1.png\"/><Relationship Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/"
                        + "2006/relationships/video\" Target=\"" + scheme + clip + "\" TargetMode=\"External\"/>")
                .replace("</p:cSld></p:sld>", "</p:cSld>" + timing + "</p:sld>"));
    }

    /** A slide's linked video that gives no frame opens as a media object, and the text box after it stays. */
    @Test
    public void aLinkedVideoOpensAsMediaAndTheShapeAfterItStays() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject[] objects = open(linkedVideo("", "")).getSlide(0).getObjects();
        assertEquals("3 PGMedia", objects.length + " " + objects[1].getDataByPointer().getClass().getSimpleName());
    }

    /** That video saved as .pptx comes back as a media object whose file (now a part of the package) is the clip. */
    @Test
    public void aLinkedVideoComesBackFromPptxAsMedia() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Object media = open(save(open(linkedVideo("", "")))).getSlide(0).getObjects()[1].getDataByPointer();
        assertTrue(String.valueOf(media), media instanceof emo.commonkit.media.PGMedia);
        assertEquals("clip", Files.readString(new File(((emo.commonkit.media.PGMedia) media).getFileName()).toPath()));
    }

    /** A text box's date field (datetime4) comes back a field with its format, its hidden code not written as text. */
    @Test
    public void aDateFieldComesBackAField() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(save(open(edited("Placeholders.pptx", part -> part.replace(
                "<a:r><a:rPr lang=\"en-US\"/><a:t>Boxed note</a:t></a:r>", "<a:fld id=\"{4}\" type=\"datetime4\"><a:rPr lang=\"en-US\"/><a:t>x</a:t></a:fld>")))))
                .getSlide(1).getObjects()[2].getDataByPointer();
        doc.model.api.Document2 doc = box.getDocument();
        String text = box.getTextString(box.getStartOffset(), box.getEndOffset());
        assertEquals("true {DATE \\@ \"MMMM d, yyyy\"|", doc.getAttributeStyleManager().isFieldHidden(doc.getLeaf(box.getStartOffset()).getAttributes())
                + " " + text.substring(0, text.indexOf('|') + 1));
    }

    /** A video's play settings (volume 50%, rewind after play, loop) in the slide's timing come back from .pptx as they were. */
    @Test
    public void aVideosPlaySettingsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.commonkit.media.Media media = (emo.commonkit.media.Media) open(save(open(linkedVideo("<p:timing><p:tnLst><p:par><p:cTn id=\"1\" nodeType=\"tmRoot\">"
                + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst><p:par><p:cTn id=\"3\"><p:childTnLst><p:par><p:cTn id=\"4\"><p:childTnLst>"
                + "<p:par><p:cTn id=\"5\" presetID=\"1\" presetClass=\"mediacall\" nodeType=\"clickEffect\"><p:childTnLst><p:cmd type=\"call\" cmd=\"playFrom(0.0)\">"
                + "<p:cBhvr><p:cTn id=\"6\" dur=\"1\"/><p:tgtEl><p:spTgt spid=\"3\"/></p:tgtEl></p:cBhvr></p:cmd></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn>"
                + "</p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:seq><p:video><p:cMediaNode vol=\"50000\"><p:cTn id=\"7\" repeatCount=\"indefinite\" "
                + "fill=\"remove\"/><p:tgtEl><p:spTgt spid=\"3\"/></p:tgtEl></p:cMediaNode></p:video></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing>", ""))))
                .getSlide(0).getObjects()[1].getDataByPointer();
        assertEquals("50000.0 true true", media.getVolume() + " " + media.isRewind() + " " + media.isLoop());
    }

    /** A master's date and footer placeholders (the reader's fields "Date 1", "Footer 1") come back fields from .pptx, not plain text. */
    @Test
    public void aMastersDateAndFooterComeBackFields() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        StringBuilder fields = new StringBuilder();
        for (ShapeObject holder : open(save(open(edited("Placeholders.pptx", part -> part)))).getSlide(1).getMaster().getObjects()) {
            doc.model.api.Document2 doc = ((TextObject) holder.getDataByPointer()).getDocument();
            fields.append(holder.getPlaceHolderType() + ":" + doc.getAttributeStyleManager().getPGFieldType(
                    doc.getLeaf(((TextObject) holder.getDataByPointer()).getStartOffset()).getAttributes()) + " ");
        }
        assertEquals("1:0 2:0 6:2 8:1 7:0 ", fields.toString());
    }

    /** A slide's empty picture placeholder (p:ph type="pic", no image) comes back from .pptx an empty picture placeholder. */
    @Test
    public void anEmptyPicturePlaceholderComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject holder = open(save(open(edited("Placeholders.pptx", part -> part.replace("</p:spTree></p:cSld><p:clrMapOvr>",
                "<p:sp><p:nvSpPr><p:cNvPr id=\"6\" name=\"Picture Placeholder 5\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"pic\" idx=\"13\"/></p:nvPr></p:nvSpPr>"
                + "<p:spPr><a:xfrm><a:off x=\"457200\" y=\"1600200\"/><a:ext cx=\"4000000\" cy=\"3000000\"/></a:xfrm></p:spPr></p:sp></p:spTree></p:cSld><p:clrMapOvr>")))))
                .getSlide(1).getObjects()[4];
        assertEquals("0 22 Picture", holder.getObjectType() + " " + holder.getPlaceHolderType() + " " + holder.getDataByPointer().getClass().getSimpleName());
    }

    /** Text typed into a master's footer field is kept by .pptx; the field's own "Footer 1" alone comes back the field. */
    @Test
    public void aMastersTypedFooterTextComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("Placeholders.pptx", part -> part));
        TextObject footer = (TextObject) presentation.getSlide(1).getMaster().getObjects()[3].getDataByPointer();
        footer.getDocument().insertString(footer.getStartOffset(), "Acme ", footer.getDocument().getLeaf(footer.getStartOffset()).getAttributes());
        footer = (TextObject) open(save(presentation)).getSlide(1).getMaster().getObjects()[3].getDataByPointer();
        assertEquals("Acme Footer 1", footer.getTextString(footer.getStartOffset(), footer.getEndOffset()).trim());
    }

    /** A layout's empty picture placeholder (holder 29) comes back from .pptx an empty picture placeholder. */
    @Test
    public void aLayoutsEmptyPicturePlaceholderComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        StringBuilder holders = new StringBuilder();
        for (ShapeObject holder : open(save(open(edited("Placeholders.pptx", part -> !part.contains("<p:sldLayout") ? part : part.replace("</p:spTree>",
                "<p:sp><p:nvSpPr><p:cNvPr id=\"9\" name=\"Picture Placeholder 8\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"pic\" idx=\"13\"/></p:nvPr></p:nvSpPr>"
                + "<p:spPr><a:xfrm><a:off x=\"457200\" y=\"1600200\"/><a:ext cx=\"4000000\" cy=\"3000000\"/></a:xfrm></p:spPr></p:sp></p:spTree>")))))
                .getSlide(1).getMaster().getObjects()) {
            holders.append(holder.getPlaceHolderType() + " " + holder.getDataByPointer().getClass().getSimpleName() + " ");
        }
        assertTrue(holders.toString(), holders.toString().contains("29 Picture "));
    }

    /** A filled picture placeholder (a p:pic with p:ph type="pic") opens as the slide's picture placeholder with its image. */
    @Test
    public void aFilledPicturePlaceholderOpensAsOne() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("<p:cNvPicPr/><p:nvPr/>",
                "<p:cNvPicPr/><p:nvPr><p:ph type=\"pic\" idx=\"1\"/></p:nvPr>")));
        assertEquals(22, presentation.getSlide(0).getObjects()[1].getPlaceHolderType());
        assertPicture(presentation);
    }

    /** A slide's picture placeholder at its layout's picture placeholder (idx 2) keeps that place in the layout through .pptx. */
    @Test
    public void aPicturePlaceholderKeepsItsLayoutPlace() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String holder = "<p:sp><p:nvSpPr><p:cNvPr id=\"9\" name=\"Picture Placeholder 8\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"pic\" idx=\"2\"/></p:nvPr></p:nvSpPr>";
        Presentation presentation = open(edited("Placeholders.pptx", part -> part.contains("Title and Content") ? part.replace("</p:spTree>", holder
                + "<p:spPr><a:xfrm><a:off x=\"457200\" y=\"1600200\"/><a:ext cx=\"4000000\" cy=\"3000000\"/></a:xfrm></p:spPr></p:sp></p:spTree>")
                : part.contains("Results") ? part.replace("</p:spTree>", holder + "<p:spPr/></p:sp></p:spTree>") : part));
        ShapeObject[] reopened = open(save(presentation)).getSlide(1).getObjects();
        ShapeObject picture = reopened[reopened.length - 1];
        assertEquals("22 2", picture.getPlaceHolderType() + " " + picture.getLayoutPosition());
    }

    /** A video linked by a file URL (file:///tmp/clip.mp4) opens with the clip's own path, its leading "/" kept. */
    @Test
    public void aVideoLinkedByAFileUrlOpensWithItsPath() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String name = ((emo.commonkit.media.Media) open(linkedVideo("", "file://")).getSlide(0).getObjects()[1].getDataByPointer()).getFileName();
        assertTrue(name, new File(name).isAbsolute() && new File(name).isFile());
    }

    /** A video's poster (Picture.pptx's 3x2 PNG) comes back from .pptx as that picture, not as a drawing of the shape. */
    @Test
    public void aVideosPosterComesBackFromPptx() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Object media = open(save(open(linkedVideo("", "")))).getSlide(0).getObjects()[1].getDataByPointer();
        try (ZipFile zip = new ZipFile(new File(PptxSaveTest.class.getResource("Picture.pptx").toURI()))) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes(),
                    Files.readAllBytes(new File(((emo.commonkit.media.Media) media).getImagePath()).toPath()));
        }
    }

    /**
     * A plain shape's fontRef without a colour (idx minor) leaves its text in the default text style's colour (C00000), as
     * with no style; a fontRef with accent2 gives it scheme 5.
     */
    @Test
    public void aFontRefWithoutAColourKeepsTheDefaultTextColour() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        assertEquals("c00000 c00000 c00000 5", ovalText("") + " " + ovalText("<a:fontRef idx=\"minor\"/>") + " "
                + ovalText("<a:fontRef idx=\"minor\"><a:schemeClr val=\"accent2\"/></a:fontRef>"));
    }

    /** The colour (and scheme, if any) of the text given to Shapes.pptx's oval with a style of fontRef (none if empty); the default text is C00000. */
    private static String ovalText(String fontRef) throws Exception {
        TextObject text = (TextObject) open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part
                .replace("</p:presentation>", "<p:defaultTextStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:lvl1pPr><a:defRPr>"
                        + "<a:solidFill><a:srgbClr val=\"C00000\"/></a:solidFill></a:defRPr></a:lvl1pPr></p:defaultTextStyle></p:presentation>")
                .replace("<a:srgbClr val=\"FF0000\"/></a:solidFill></p:spPr></p:sp>", "<a:srgbClr val=\"FF0000\"/></a:solidFill></p:spPr>"
                        + (fontRef.isEmpty() ? "" : "<p:style><a:lnRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:lnRef><a:fillRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:fillRef>"
                        + "<a:effectRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:effectRef>" + fontRef + "</p:style>")
                        + "<p:txBody><a:bodyPr/><a:p><a:r><a:rPr lang=\"en-US\"/><a:t>Oval</a:t></a:r></a:p></p:txBody></p:sp>")))
                .getSlide(1).getObjects()[0].getDataByPointer();
        doc.model.api.Document2 doc = text.getDocument();
        long at = text.getStartOffset();
        emo.simpletext.model.STAttrStyleManager styles = doc.getAttributeStyleManager();
        com.android.java.awt.Color colour = styles.getFontColor(doc.getLeaf(at), doc.getParagraph(at));
        int scheme = styles.getFontColorScheme(doc.getLeaf(at));
        return (colour == null ? "null" : Integer.toHexString(colour.getRGB() & 0xFFFFFF)) + (scheme < 0 ? "" : " " + scheme);
    }

    /** A red Wingdings bullet at 150% of its text keeps its colour, size and font through .pptx. */
    @Test
    public void aBulletKeepsItsColourSizeAndFont() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(save(open(edited("/start/Slides.pptx", part -> part.replace("<a:p><a:r><a:t>Hello slides",
                "<a:p><a:pPr marL=\"342900\" indent=\"-342900\"><a:buClr><a:srgbClr val=\"FF0000\"/></a:buClr><a:buSzPct val=\"150000\"/>"
                        + "<a:buFont typeface=\"Wingdings\"/><a:buChar char=\"&#167;\"/></a:pPr><a:r><a:t>Hello slides")))));
        app.solid.ListLevel bullet = numbering(saved);
        emo.simpletext.model.STAttrStyleManager styles = ((TextObject) saved.getSlide(0).getObjects()[0].getDataByPointer()).getDocument().getAttributeStyleManager();
        emo.simpletext.model.ESimpleAttributeSet font = new emo.simpletext.model.ESimpleAttributeSet(bullet.getFontAttrs());
        assertEquals("150 ff0000 Wingdings", bullet.getSizePercent() + " " + Integer.toHexString(styles.getFontColor(font).getRGB() & 0xFFFFFF)
                + " " + styles.getLatinName(font));
    }

    /** A block arc (prstGeom blockArc) keeps its red fill after a save as .pptx. */
    @Test
    public void aBlockArcAndASwooshArrowKeepTheirFill() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        for (String prst : new String[] {"blockArc 744", "swooshArrow 729"}) {
            ShapeObject arc = open(save(open(edited("/emo/fc/f/animation/Shapes.pptx", part -> part.replace("prst=\"ellipse\"", "prst=\"" + prst.split(" ")[0] + "\""))))).getSlide(1).getObjects()[0];
            assertEquals(prst.split(" ")[1] + " " + new com.android.java.awt.Color(0xFF0000), arc.getShapeType() + " " + FillPaintKit.getFillColor(arc.getShareAttLib(), arc.getFillAttRow(), arc.getFillAttLib()));
        }
    }

    /** The title slide's title master comes back as its main master's title layout: paired with that master, its title at the master's place. */
    @Test
    public void aTitleMasterComesBackAsItsMainMastersTitleLayout() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(edited("Placeholders.pptx", part -> part));
        ShapeObject title = presentation.getSlide(0).getMaster().getPairMaster().getObjects()[0];
        assertEquals(title.getY(), open(save(presentation)).getSlide(0).getMaster().getPairMaster().getObjects()[0].getY(), 1f);
    }

    // a "top, centred" anchor (anchorCtr="1", code 3) was written back as anchorCtr="0"
    /** A text box anchored top and centred (anchor t, anchorCtr 1: code 3) keeps that anchor through .pptx. */
    @Test
    public void aTopCentredAnchorComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject title = open(save(open(edited("/start/Slides.pptx", part -> part.replace("<a:bodyPr/><a:p><a:r><a:t>Hello slides",
                "<a:bodyPr anchor=\"t\" anchorCtr=\"1\"/><a:p><a:r><a:t>Hello slides"))))).getSlide(0).getObjects()[0];
        assertEquals(3, TextAttrUtil.getVerticalAnchor(title.getShareAttLib(), title.getTextAttRow(), title.getTextAttLib()));
    }

    /** A slide's two comments by two authors come back from .pptx with their authors, initials, text, place and date. */
    @Test
    public void aSlidesCommentsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = edited("/start/Slides.pptx", part -> part);
        String p = "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(source.toPath())) {
            Files.writeString(zip.getPath("ppt/commentAuthors.xml"), "<p:cmAuthorLst " + p + "><p:cmAuthor id=\"1\" name=\"Ann Lee\" initials=\"AL\"/>"
                    + "<p:cmAuthor id=\"2\" name=\"Bo Kim\" initials=\"BK\"/></p:cmAuthorLst>");
            Files.writeString(zip.getPath("ppt/comment1.xml"), "<p:cmLst " + p + "><p:cm authorId=\"2\" idx=\"1\"><p:pos x=\"1152\" y=\"576\"/><p:text>Check this</p:text></p:cm>"
                    + "<p:cm authorId=\"1\" dt=\"2024-03-05T10:20:30.000\" idx=\"1\"><p:pos x=\"0\" y=\"288\"/><p:text>And this</p:text></p:cm></p:cmLst>");
            java.nio.file.Path rels = zip.getPath("ppt/slides/_rels/slide1.xml.rels");
            Files.writeString(rels, Files.readString(rels).replace("</Relationships>", "<Relationship Id=\"rId77\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\" Target=\"../comment1.xml\"/></Relationships>"));
        }
        Presentation saved = open(save(open(source)));
        emo.graphics.objects.PComment[] comments = saved.getCommentHandler(true).getCommentsOfSlide(saved.getSlide(0).getID());
        assertNotNull("no comments", comments);
        StringBuilder found = new StringBuilder();
        for (emo.graphics.objects.PComment c : comments) {
            found.append(c.getAuthor() + " " + c.getInitials() + " " + c.getNote() + " " + c.getX() + "," + c.getY() + " " + c.getCreateDate() + "; ");
        }
        assertEquals("Bo Kim BK Check this 192.0,96.0 0; Ann Lee AL And this 0.0,48.0 "
                + new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse("2024-03-05T10:20:30.000").getTime() + "; ", found.toString());
    }
}
