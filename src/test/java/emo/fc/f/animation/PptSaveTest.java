package emo.fc.f.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A presentation saved as .ppt the way the frame saves it, and opened again (type 6). */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class PptSaveTest {

    private static Presentation open(int type, File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(type, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        DoorsWorkbook binder = reader.getBinder();
        assertNotNull(binder);
        DoorsSheet sheet = binder.getSheetByNumber(2 | 0x40);
        Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(sheet);
        // the slide view opens the read model before it is shown or saved (PresentationView.openDocument)
        presentation.open(sheet);
        // the frame builds the rest in the background (FileReaderService 263: buildFilePart(3)) and updates
        // the model after each part (MainApp.onModelUpdate / onFileEnd: updateModel) until all is read
        while (!reader.isBuildAll()) {
            reader.buildFilePart(3);
            presentation.updateModel();
        }
        return presentation;
    }

    /** Copies a test presentation to a file, as a file opened from the home screen. */
    private static File copy(String resource) throws Exception {
        File source = File.createTempFile("slides", ".pptx");
        try (InputStream in = PptSaveTest.class.getResourceAsStream(resource)) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return source;
    }

    /** Copies a test presentation with its XML parts (and their .rels) edited, as a file opened from the home screen. */
    private static File edited(String resource, java.util.function.UnaryOperator<String> edit) throws Exception {
        File source = File.createTempFile("slides", ".pptx");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(new File(PptSaveTest.class.getResource(resource).toURI()));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(source))) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(in.entries())) {
                byte[] part = in.getInputStream(entry).readAllBytes();
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                out.write(entry.getName().matches(".*\\.(xml|rels)") ? edit.apply(new String(part, java.nio.charset.StandardCharsets.UTF_8))
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8) : part);
                out.closeEntry();
            }
        }
        return source;
    }

    /** Saves the presentation as .ppt through the writer the frame takes for it. */
    private static File saveAsPpt(Presentation presentation) throws Exception {
        File ppt = File.createTempFile("saved", ".ppt");
        FileDataWriter writer = ConverterFactory.createHandler(2, ppt.getPath());
        assertTrue(writer instanceof AnimationEffectWriter);
        writer.open();
        assertTrue(writer.writeTo(presentation, ppt, ppt.getAbsolutePath()));
        writer.dispose();
        return ppt;
    }

    @Test
    public void savedPresentationKeepsSlidesAndText() throws Exception {
        // the frame starts the engine (YozoApplication.init: its context and MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, copy("/start/Slides.pptx"));

        Presentation saved = open(6, saveAsPpt(presentation));
        assertEquals(presentation.getSlideCount(), saved.getSlideCount());
        ShapeObject title = saved.getSlide(0).getObjects()[0];
        app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) title.getDataByPointer();
        assertTrue(text.getTextString(text.getStartOffset(), text.getEndOffset()).startsWith("Hello slides"));
    }

    /**
     * Runs without a size of their own keep the size their styles give after a save as .ppt: a text box's two levels
     * from the presentation's default text style (20 and 14 pt), a title's and a body's second level from the master's.
     */
    @Test
    public void runsWithoutTheirOwnSizeKeepTheInheritedSize() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = edited("/emo/fc/h/animation/Placeholders.pptx", part -> part
                .replace("</p:presentation>", "<p:defaultTextStyle><a:lvl1pPr><a:defRPr sz=\"2000\"/></a:lvl1pPr>"
                        + "<a:lvl2pPr><a:defRPr sz=\"1400\"/></a:lvl2pPr></p:defaultTextStyle></p:presentation>")
                .replace("<a:t>Boxed note</a:t></a:r></a:p>", "<a:t>Boxed note</a:t></a:r></a:p><a:p><a:pPr lvl=\"1\"/><a:r><a:t>Sub note</a:t></a:r></a:p>"));
        Presentation saved = open(6, saveAsPpt(open(29, source)));
        // slide 2: the title "Results" (44 pt), the body's "Detail" at its second level (28 pt), the text box
        ShapeObject[] objects = saved.getSlide(1).getObjects();
        assertEquals(44f, sizeAt(objects[0], 0), 0.01f);
        assertEquals(28f, sizeAt(objects[1], "First point\r".length()), 0.01f);
        assertEquals(20f, sizeAt(objects[2], 0), 0.01f);
        assertEquals(14f, sizeAt(objects[2], "Boxed note\r".length()), 0.01f);
    }

    /** The size the text of a shape shows at offset from its start (the run's own, or its paragraph's styles'). */
    private static float sizeAt(ShapeObject shape, int offset) {
        emo.wp.control.TextObject text = (emo.wp.control.TextObject) shape.getDataByPointer();
        doc.model.api.Document2 doc = text.getDocument();
        long at = text.getStartOffset() + offset;
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(at), doc.getParagraph(at));
    }

    /**
     * What the .ppt keeps besides the slides' text: the title master, the notes (their body without a line), a table, a slide's own
     * background, a filled shape and its link, a group's children.
     */
    @Test
    public void savedPresentationKeepsTablesFillsLinksAndGroups() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, copy("Shapes.pptx"));

        Presentation saved = open(6, saveAsPpt(presentation));
        assertEquals(2, saved.getSlideCount());
        ShapeObject notes = saved.getSlide(0).getNotePage().getHolder(12);
        app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) notes.getDataByPointer();
        assertTrue(text.getTextString(text.getStartOffset(), text.getEndOffset()).startsWith("Speaker note one"));
        // the notes body has no line, as in the source
        assertFalse(FillPaintKit.isFillOn(notes.getShareAttLib(), notes.getFillAttRow(), notes.getLineOtherLib()));
        // the notes page's slide image: the writer's fixed anchor, 2880 master units (5 in) wide
        assertEquals(480f, saved.getSlide(0).getNotePage().getHolder(11).getWidth(), 0.5f);
        ShapeObject frame = saved.getSlide(0).getObjects()[2];
        assertTrue(frame.isPGFreeTable());
        // its grid: two columns of 2000000 EMU (210 units), rows of 370000 EMU
        emo.wp.control.TextObject cells = (emo.wp.control.TextObject) frame.getDataByPointer();
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getOrCreateTable((doc.model.api.Element2) cells.getRange().getSheet()
                .getCellObjectForFC(cells.getRange().getStartParaRow(null), 0), cells.getDocument());
        assertEquals(210f, table.getColumnWidthForGrid(0), 0.5f);
        assertEquals(370000 / 9525f, table.getRowHeightForGrid(0), 0.5f);
        assertEquals(420f, frame.getWidth(), 0.5f);

        assertEquals(Color.YELLOW, saved.getSlide(1).getBackground(new Rectangle(0, 0, 10, 10)));
        ShapeObject oval = saved.getSlide(1).getObjects()[0];
        assertEquals(0, FillPaintKit.getTransparency(oval.getShareAttLib(), oval.getFillAttRow(), oval.getFillAttLib()));
        assertEquals("http://example.com/", ((HyperLink) oval.getHyperLinkByPointer()).getHyperlinkAddress());

        ShapeObject line = saved.getSlide(1).getObjects()[1].getObjects()[1];
        ShapeObject before = presentation.getSlide(1).getObjects()[1].getObjects()[1];
        assertEquals(before.getX(), line.getX(), 1f);
        assertEquals(before.getY(), line.getY(), 1f);
    }

    /** A picture saved as .ppt comes back as a picture at its place and size whose image is a PNG of the same 3 x 2 pixels. */
    @Test
    public void aPictureComesBackWithItsPlaceAndImage() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, copy("/emo/fc/h/animation/Picture.pptx"))));
        ShapeObject picture = saved.getSlide(0).getObjects()[1];
        assertEquals(75, picture.getShapeType());
        assertEquals(96f, picture.getX(), 0.5f);
        assertEquals(288f, picture.getY(), 0.5f);
        assertEquals(192f, picture.getWidth(), 0.5f);
        assertEquals(96f, picture.getHeight(), 0.5f);
        byte[] image = java.nio.file.Files.readAllBytes(new File(((emo.commonobj.Picture) picture.getDataByPointer()).getImagePath()).toPath());
        // the PNG signature and header's size (the writer stores the picture's pixels again, as RGBA)
        assertEquals("89504e470d0a1a0a0000000d494844520000000300000002",
                java.util.HexFormat.of().formatHex(java.util.Arrays.copyOf(image, 24)));
    }

    /**
     * A slide's entrance effects saved as .ppt come back on their shapes (each shape's own animation atom):
     * the effect and its click or after-the-previous start. The exit, "with the previous" and triggers would
     * need the slide's time node tree, which the .ppt writer does not write (its writers' fixed bytes are
     * missing).
     */
    @Test
    public void aSlidesEntranceEffectsComeBackOnTheirShapes() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // slide 1: a click fades the title (shape 6) in, the content (7) with it and the note (8) after them
        Presentation saved = open(6, saveAsPpt(open(29, copy("/emo/pg/animatic/Steps.pptx"))));
        AnimationItem effects = saved.getSlide(0).getAnimationList().getAnimationItem();
        assertEquals(3, effects.getLength());
        for (int i = 0; i < 3; i++) {
            AnimationInfo effect = effects.getAnimation(i);
            assertEquals(6 + i, effect.getShapeID());
            assertEquals(0, effect.getEffectType()); // entrance
            assertEquals(2, effect.getEffectIndex()); // appear (the .ppt build record has no fade)
        }
        assertEquals(0, effects.getAnimation(0).getStartCondition()); // on a click
        assertEquals(2, effects.getAnimation(2).getStartCondition()); // after the previous
    }

    /**
     * A slide's chart saved as .ppt (an embedded object: its workbook in an object storage, named by the
     * object list and the shape's client data) comes back as a chart of the same type and series values
     * (Chart.pptx: a column chart of 12, 30 and 42).
     */
    @Test
    public void aSlidesChartComesBackAsAChart() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File ppt = saveAsPpt(open(29, copy("/start/Chart.pptx")));
        Presentation saved = open(6, ppt);
        ShapeObject chart = saved.getSlide(0).getObjects()[1];
        assertTrue(chart.isChartType());
        emo.chart.control.VChart view = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart();
        assertEquals(0, view.getChartType()); // column
        assertTrue(java.util.Arrays.equals(new double[]{12, 30, 42},
                emo.chart.model.ChartSeriesData.getSeriesValues(view.isheet, view.chartIndex, 0, 3)));

        // the object storage (ExOleObjStg, a record of its own in the document stream) is the compressed
        // form its header names (instance 1): after the size field, the workbook's compound file deflated
        byte[] data = documentStream(ppt);
        java.nio.ByteBuffer records = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int at = 0;
        while (records.getShort(at + 2) != 0x1011) {
            at += 8 + Math.max(0, records.getInt(at + 4));
        }
        assertEquals(1, records.getShort(at) >> 4);
        byte[] workbook = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(
                data, at + 12, records.getInt(at + 4) - 4)).readAllBytes();
        assertEquals("d0cf11e0a1b11ae1", java.util.HexFormat.of().formatHex(workbook, 0, 8));
        // the size field (decompressedSize) gives the inflated workbook's size
        assertEquals(workbook.length, records.getInt(at + 8));
    }

    /** The bytes of a saved presentation's document stream ("PowerPoint Document"). */
    private static byte[] documentStream(File ppt) throws Exception {
        emo.fc.document.CompoundDocumentReader file = new emo.fc.document.CompoundDocumentReader();
        file.load(ppt, false);
        app.convert.RandomAccessStream stream = file.getStream("PowerPoint Document");
        byte[] data = new byte[stream.getLength()];
        stream.seek(0);
        stream.readBytes(data, 0, data.length);
        return data;
    }

    /**
     * A slide's shapes stand in the file in master units, 576 an inch: start/Shapes.pptx's first rectangle, 1 in from
     * the left and 3 in down, 2 by 1 in, has the client anchor top 1728, left 576, right 1728, bottom 2304.
     */
    @Test
    public void aSlidesShapesStandInMasterUnits() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        byte[] data = documentStream(saveAsPpt(open(29, copy("/start/Shapes.pptx"))));
        java.nio.ByteBuffer records = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.util.List<String> anchors = new java.util.ArrayList<>();
        // every record, containers (version 15) entered: the client anchors (0xF010) of 8 bytes
        for (int at = 0; at + 8 <= data.length; ) {
            int length = records.getInt(at + 4);
            if ((records.getShort(at + 2) & 0xFFFF) == 0xF010 && length == 8) {
                anchors.add(records.getShort(at + 8) + "," + records.getShort(at + 10) + "," + records.getShort(at + 12) + "," + records.getShort(at + 14));
            }
            at += (records.getShort(at) & 0xF) == 0xF ? 8 : 8 + Math.max(0, length);
        }
        assertTrue(anchors.toString(), anchors.contains("1728,576,1728,2304"));
    }

    /**
     * A text box whose file states no size or level for its text (Placeholders.pptx has no default text style) shows
     * slide text's 18 pt at the first level, and keeps both after a save as .ppt (whose writer states them); it keeps
     * its text frame too: its insets (lIns 182880, tIns 91440 EMU), bottom anchoring, and (the box edited) no wrapping,
     * vertical text (vert, direction 3) and its size fitted to the text.
     */
    @Test
    public void aTextBoxKeepsItsTextFrameAndTextWithoutAStatedSizeOrLevel() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx", slide -> slide.replace(
                "<a:bodyPr wrap=\"square\" lIns=\"182880\" tIns=\"91440\" rIns=\"182880\" bIns=\"91440\" anchor=\"b\"/>",
                "<a:bodyPr wrap=\"none\" lIns=\"182880\" tIns=\"91440\" rIns=\"182880\" bIns=\"91440\" anchor=\"b\" vert=\"vert\"><a:spAutoFit/></a:bodyPr>")));
        Presentation saved = open(6, saveAsPpt(presentation));
        for (Presentation p : new Presentation[] { presentation, saved }) {
            // slide 2's third shape: the text box "Boxed note"
            ShapeObject box = p.getSlide(1).getObjects()[2];
            emo.wp.control.TextObject text = (emo.wp.control.TextObject) box.getDataByPointer();
            doc.model.api.Document2 doc = text.getDocument();
            long at = text.getStartOffset();
            assertEquals(18f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(at), doc.getParagraph(at)), 0.01f);
            assertEquals(1, doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(at)));
            assertEquals(14.4f, emo.commonkit.TextAttrUtil.getLeftInset(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()), 0.01f);
            assertEquals(7.2f, emo.commonkit.TextAttrUtil.getTopInset(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()), 0.01f);
            assertEquals(2, emo.commonkit.TextAttrUtil.getVerticalAnchor(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()));
            assertFalse(emo.commonkit.TextAttrUtil.isAutoWrap(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()));
            assertEquals(3, emo.commonkit.TextAttrUtil.getTextDirection(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()));
            assertTrue(emo.commonkit.TextAttrUtil.isAutoFit(box.getShareAttLib(), box.getTextAttRow(), box.getTextAttLib()));
        }
    }

    /**
     * Only a shape that has a shadow comes back with one after a save as .ppt: Placeholders.pptx's second slide with a
     * rotated oval after its text box, the oval casting a shadow; the title, body and text box cast none.
     */
    @Test
    public void onlyAShapeWithAShadowComesBackWithOne() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Placeholders.pptx", slide -> slide.replace(
                "</p:spTree>", "<p:sp><p:nvSpPr><p:cNvPr id=\"9\" name=\"Oval\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr>"
                + "<a:xfrm rot=\"1800000\"><a:off x=\"5029200\" y=\"4572000\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
                + "<a:prstGeom prst=\"ellipse\"><a:avLst/></a:prstGeom><a:solidFill><a:srgbClr val=\"00FF00\"/></a:solidFill>"
                + "<a:effectLst><a:outerShdw dist=\"38100\" dir=\"2700000\"><a:srgbClr val=\"808080\"/></a:outerShdw></a:effectLst>"
                + "</p:spPr></p:sp></p:spTree>")))));
        ShapeObject[] objects = saved.getSlide(1).getObjects();
        for (int i = 0; i < 3; i++) {
            assertFalse(emo.graphics.attr.CharAttrHelper.isShadowEnabled(objects[i].getShareAttLib(), objects[i].getShadowAttRow(), objects[i].getShadowAttLib()));
        }
        ShapeObject oval = objects[objects.length - 1];
        assertTrue(emo.graphics.attr.CharAttrHelper.isShadowEnabled(oval.getShareAttLib(), oval.getShadowAttRow(), oval.getShadowAttLib()));
    }

    // a later slide's body keeps its bullets through .ppt
    /**
     * Placeholders.pptx saved as .ppt and opened again: the second slide's body, read after the title slide's subtitle,
     * keeps its master's bulleted body style at both levels ("First point", "Detail"), as it was read from the .pptx.
     */
    @Test
    public void aLaterSlidesBodyKeepsItsBullets() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, copy("/emo/fc/h/animation/Placeholders.pptx"))));
        emo.wp.control.TextObject body = (emo.wp.control.TextObject) saved.getSlide(1).getObjects()[1].getDataByPointer();
        doc.model.api.Document2 doc = body.getDocument();
        for (long at : new long[] {body.getStartOffset(), body.getStartOffset() + "First point\r".length()}) {
            assertFalse(doc.getAttributeStyleManager().isHideBulletNumber(doc.getParagraph(at)));
        }
    }

    // a split transition keeps its direction through .ppt
    /**
     * Slides.pptx with a horizontal split transition inwards (p:split orient="horz" dir="in", the model's 32), saved as
     * .ppt and opened again: it comes back a split inwards, not outwards (33).
     */
    @Test
    public void aSplitTransitionInwardsComesBackInwards() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/start/Slides.pptx", part -> part.replace("</p:cSld>",
                "</p:cSld><p:transition><p:split orient=\"horz\" dir=\"in\"/></p:transition>")));
        assertEquals(32, presentation.getSlide(0).getTransitionType());
        assertEquals(32, open(6, saveAsPpt(presentation)).getSlide(0).getTransitionType());
    }

    /**
     * A shape turned a quarter (rot 90 deg, flipped) keeps its place and size after a save as .ppt: the file keeps the
     * anchor of a shape turned 45 to 135 or 225 to 315 deg with its sides swapped about its centre, as the reader turns
     * it back.
     */
    @Test
    public void aShapeTurnedAQuarterKeepsItsPlaceAndSize() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx", slide -> slide.replace(
                "</p:spTree>", "<p:sp><p:nvSpPr><p:cNvPr id=\"9\" name=\"Arrow\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr>"
                + "<a:xfrm rot=\"5400000\" flipH=\"1\"><a:off x=\"5000000\" y=\"3000000\"/><a:ext cx=\"2000000\" cy=\"800000\"/></a:xfrm>"
                + "<a:prstGeom prst=\"rightArrow\"><a:avLst/></a:prstGeom></p:spPr></p:sp></p:spTree>")));
        ShapeObject[] objects = presentation.getSlide(1).getObjects();
        ShapeObject arrow = objects[objects.length - 1];
        objects = open(6, saveAsPpt(presentation)).getSlide(1).getObjects();
        ShapeObject saved = objects[objects.length - 1];
        assertEquals(arrow.getRotateAngle(), saved.getRotateAngle(), 0.01f);
        assertEquals(bounds(arrow), bounds(saved));
    }

    /**
     * A slide with a group turned a quarter (two plain rectangles in it) keeps its other shapes in place after a save
     * as .ppt: the title, the body and the rectangles are not turned with the group, which keeps its angle and its own
     * frame, also inside a plain group.
     */
    @Test
    public void aGroupTurnedAQuarterLeavesTheSlidesOtherShapesInPlace() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rect = "<p:sp><p:nvSpPr><p:cNvPr id=\"%1$d\" name=\"R%1$d\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"%2$d\" y=\"1000000\"/><a:ext cx=\"1000000\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:sp>";
        String group = "<p:grpSp><p:nvGrpSpPr><p:cNvPr id=\"%1$d\" name=\"G%1$d\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr>"
                + "<a:xfrm rot=\"%2$d\"><a:off x=\"1000000\" y=\"1000000\"/><a:ext cx=\"3000000\" cy=\"1000000\"/>"
                + "<a:chOff x=\"1000000\" y=\"1000000\"/><a:chExt cx=\"3000000\" cy=\"1000000\"/></a:xfrm></p:grpSpPr>%3$s</p:grpSp>";
        String turned = String.format(group, 20, 5400000, String.format(rect, 21, 1000000) + String.format(rect, 22, 3000000));
        String nested = String.format(group, 30, 0, String.format(group, 31, 5400000, String.format(rect, 32, 1000000) + String.format(rect, 33, 3000000))
                + String.format(rect, 34, 1000000));
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx",
                part -> part.contains("<p:sld ") ? part.replace("</p:spTree>", turned + nested + "</p:spTree>") : part));
        String before = shapes(presentation.getSlide(1).getObjects());
        String children = "[105,105 105 x 105 rot0, 315,105 105 x 105 rot0, ]";
        assertTrue(before, before.contains(", 105,105 315 x 105 rot90 " + children) && before.contains("[105,105 315 x 105 rot90 " + children));
        assertEquals(before, shapes(open(6, saveAsPpt(presentation)).getSlide(1).getObjects()));
    }

    /** Each shape's bounds and angle; a group's children. */
    private static String shapes(ShapeObject[] objects) {
        StringBuilder text = new StringBuilder();
        for (ShapeObject shape : objects) {
            text.append(bounds(shape)).append(" rot").append(Math.round(shape.getRotateAngle()))
                    .append(shape.getObjects() != null ? " " + shapes(shape.getDirectChild()) : "").append(", ");
        }
        return "[" + text + "]";
    }

    private static String bounds(ShapeObject shape) {
        return Math.round(shape.getX()) + "," + Math.round(shape.getY()) + " " + Math.round(shape.getWidth()) + " x " + Math.round(shape.getHeight());
    }

    /**
     * A text box's second paragraph with indents of its own (marL 36 pt, hanging 18 pt) under a first paragraph without
     * any keeps them after a save as .ppt: the text ruler keeps one pair a level (the first paragraph's), the paragraph's
     * own format run keeps its own.
     */
    @Test
    public void aTextBoxParagraphKeepsItsOwnIndents() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx", slide -> slide.replace("<a:t>Boxed note</a:t></a:r></a:p>",
                "<a:t>Boxed note</a:t></a:r></a:p><a:p><a:pPr marL=\"457200\" indent=\"-228600\"/><a:r><a:t>Indented</a:t></a:r></a:p>")));
        String indents = indents(presentation.getSlide(1).getObjects()[2], "Boxed note\r".length());
        assertEquals("18.0/2/18.0", indents);
        assertEquals(indents, indents(open(6, saveAsPpt(presentation)).getSlide(1).getObjects()[2], "Boxed note\r".length()));
    }

    /** The left indent, special indent type and value of the paragraph at offset from a shape's text start. */
    private static String indents(ShapeObject shape, int offset) {
        emo.wp.control.TextObject text = (emo.wp.control.TextObject) shape.getDataByPointer();
        doc.model.api.Document2 doc = text.getDocument();
        doc.model.api.Element2 paragraph = doc.getParagraph(text.getStartOffset() + offset);
        emo.simpletext.model.STAttrStyleManager manager = doc.getAttributeStyleManager();
        return manager.getParaLeftIndent(paragraph) + "/" + manager.getParaSpecialIndentType(paragraph) + "/" + manager.getParaSpecialIndentValue(paragraph);
    }

    /**
     * A .pptx slide's transition sound and a click effect's sound of their own (the slide's media part) saved as .ppt
     * (the transition's in the document's sound collection, the effect's in its shape's animation) come back with
     * their bytes, the effect's as an own sound (index -1).
     */
    @Test
    public void aTransitionsOwnSoundComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Picture.pptx's slide (its picture taken out) plays its media part (any bytes serve as a sound) as it comes in,
        // and again with its title's click entrance
        String effect = "<p:par><p:cTn id=\"3\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst>"
                + "<p:par><p:cTn id=\"4\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:par>"
                + "<p:cTn id=\"5\" presetID=\"1\" presetClass=\"entr\" fill=\"hold\" nodeType=\"clickEffect\"><p:childTnLst><p:set>"
                + "<p:cBhvr><p:cTn id=\"6\" dur=\"1\" fill=\"hold\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst>"
                + "<p:attrName>style.visibility</p:attrName></p:attrNameLst></p:cBhvr><p:to><p:strVal val=\"visible\"/></p:to></p:set>"
                + "</p:childTnLst><p:subTnLst><p:audio><p:cMediaNode><p:cTn id=\"7\" display=\"0\"/><p:tgtEl>"
                + "<p:sndTgt r:embed=\"rId9\" name=\"image1.png\"/></p:tgtEl></p:cMediaNode></p:audio></p:subTnLst></p:cTn>"
                + "</p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
        Presentation saved = open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part.replaceAll("<p:pic>.*</p:pic>", "")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:transition><p:sndAc><p:stSnd><p:snd r:embed=\"rId9\" name=\"image1.png\"/></p:stSnd>"
                        + "</p:sndAc></p:transition><p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\">"
                        + "<p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>" + effect
                        + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing></p:sld>")))));
        String[] sounds = saved.getOtherSoundPath();
        assertNotNull(sounds);
        String name = sounds[saved.getSlide(0).getTransitionSoundEffect() - emo.commonkit.media.sound.SoundPlayer.soundNames.length];
        AnimationInfo info = saved.getSlide(0).getAnimationList().getAnimationItem().getAnimation(0);
        assertEquals(-1, info.getSoundIndex());
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(PptSaveTest.class.getResource("/emo/fc/h/animation/Picture.pptx").toURI()))) {
            byte[] media = zip.getInputStream(zip.getEntry("ppt/media/image1.png")).readAllBytes();
            org.junit.Assert.assertArrayEquals(media, Files.readAllBytes(new File(saved.getRealSoundPath(name)).toPath()));
            org.junit.Assert.assertArrayEquals(media, Files.readAllBytes(new File(saved.getRealSoundPath(sounds[info.getSoundPath()])).toPath()));
        }
    }

    /** A group flipped down inside a group flipped across keeps its members where they were after a save as .ppt. */
    @Test
    public void aFlippedGroupInAFlippedGroupKeepsItsMembersInPlace() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String rect = "<p:sp><p:nvSpPr><p:cNvPr id=\"%1$d\" name=\"R%1$d\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"%2$d000000\" y=\"%3$d000000\"/><a:ext cx=\"1000000\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:sp>";
        String group = "<p:grpSp><p:nvGrpSpPr><p:cNvPr id=\"%1$d\" name=\"G%1$d\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr><a:xfrm %2$s=\"1\">"
                + "<a:off x=\"1000000\" y=\"1000000\"/><a:ext cx=\"%3$d000000\" cy=\"%4$d000000\"/><a:chOff x=\"1000000\" y=\"1000000\"/>"
                + "<a:chExt cx=\"%3$d000000\" cy=\"%4$d000000\"/></a:xfrm></p:grpSpPr>%5$s</p:grpSp>";
        String inner = String.format(group, 41, "flipV", 3, 3, String.format(rect, 42, 1, 1) + String.format(rect, 43, 3, 3));
        String outer = String.format(group, 40, "flipH", 5, 4, inner + String.format(rect, 44, 5, 4));
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx",
                part -> part.contains("<p:sld ") ? part.replace("</p:spTree>", outer + "</p:spTree>") : part));
        String before = shapes(presentation.getSlide(1).getObjects());
        assertEquals(before, shapes(open(6, saveAsPpt(presentation)).getSlide(1).getObjects()));
    }

    /** A .ppt's text box (the file's text box shape, 202) saved as .pptx comes back a text box, not a rectangle. */
    @Test
    public void aPptsTextBoxComesBackATextBoxFromPptx() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(6, copy("/start/Slides.ppt"));
        assertEquals(202, presentation.getSlide(0).getObjects()[0].getShapeType());
        emo.main.MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();
        assertEquals(7, open(29, pptx).getSlide(0).getObjects()[0].getObjectType());
    }

    /** A slide's comment saved as .ppt (a Comment10 container in the slide's PowerPoint 2002 tags) comes back with its author, text and place. */
    @Test
    public void aSlidesCommentComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Shapes.pptx with a comment by Ann Lee on its first slide, 2 in from the left and 1 in down (576 master units an inch)
        File source = copy("Shapes.pptx");
        String p = "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(source.toPath())) {
            Files.writeString(zip.getPath("ppt/commentAuthors.xml"), "<p:cmAuthorLst " + p + "><p:cmAuthor id=\"1\" name=\"Ann Lee\" initials=\"AL\"/></p:cmAuthorLst>");
            Files.writeString(zip.getPath("ppt/comment1.xml"), "<p:cmLst " + p + "><p:cm authorId=\"1\" idx=\"1\"><p:pos x=\"1152\" y=\"576\"/><p:text>Check this</p:text></p:cm></p:cmLst>");
            java.nio.file.Path rels = zip.getPath("ppt/slides/_rels/slide1.xml.rels");
            Files.writeString(rels, Files.readString(rels).replace("</Relationships>", "<Relationship Id=\"rId77\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\" Target=\"../comment1.xml\"/></Relationships>"));
        }
        Presentation saved = open(6, saveAsPpt(open(29, source)));
        emo.graphics.objects.PComment comment = saved.getCommentHandler(true).getCommentsOfSlide(saved.getSlide(0).getID())[0];
        assertEquals("Ann Lee AL Check this 192.0,96.0", comment.getAuthor() + " " + comment.getInitials() + " " + comment.getNote() + " " + comment.getX() + "," + comment.getY());
    }

    /** A shape's mouse-over action after its click link comes back from .ppt (the click's action atom written to its full length). */
    @Test
    public void aShapesMouseOverActionComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Shapes.pptx's oval links to http://example.com/ on a click and jumps to the last slide on mouse-over
        ShapeObject oval = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("<a:hlinkClick r:id=\"rId20\"/>",
                "<a:hlinkClick r:id=\"rId20\"/><a:hlinkHover r:id=\"\" action=\"ppaction://hlinkshowjump?jump=lastslide\"/>"))))).getSlide(1).getObjects()[0];
        assertEquals("http://example.com/", ((HyperLink) oval.getHyperLinkByPointer()).getHyperlinkAddress());
        assertEquals(3, oval.getActionMoveByPointer().getActionOption());
    }
    /** A table cell's translucent solid fill (70 % opaque) comes back from .ppt with its colour and 30 % transparency. */
    @Test
    public void aTableCellsTranslucentFillComesBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replaceFirst("<a:tcPr/>",
                "<a:tcPr><a:solidFill><a:srgbClr val=\"00FF00\"><a:alpha val=\"70000\"/></a:srgbClr></a:solidFill></a:tcPr>")))));
        ShapeObject frame = saved.getSlide(0).getObjects()[2];
        emo.wp.control.TextObject cells = (emo.wp.control.TextObject) frame.getDataByPointer();
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getOrCreateTable((doc.model.api.Element2) cells.getRange().getSheet()
                .getCellObjectForFC(cells.getRange().getStartParaRow(null), 0), cells.getDocument());
        emo.interfaces.ss.SpreadsheetBook book = frame.getCellObjectSheet().getParent().getBook();
        int fill = book.getLibSet().getCellAttr(book.getSheet(table.getSheetID()).getCell(0, 0).getAttrIndex()).fillIndex;
        assertEquals(new Color(0, 255, 0), FillPaintKit.getFillColor(frame.getShareAttLib(), 268435479, fill));
        assertEquals(30, FillPaintKit.getTransparency(frame.getShareAttLib(), 268435479, fill));
    }

    /** A line's arrowheads (a triangle at its start, an oval at its end) come back from .ppt. */
    @Test
    public void aLinesArrowsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("</a:ln>",
                "<a:headEnd type=\"triangle\"/><a:tailEnd type=\"oval\"/></a:ln>")))));
        emo.graphics.shapes.BaseShape line = saved.getSlide(1).getObjects()[1].getObjects()[1].getShapeByPointer();
        assertEquals("1 5", line.getBeginArrowStyle() + " " + line.getEndArrowStyle());
    }

    /** A shape's custom-show action comes back from .ppt with its show (the name after the action atom). */
    @Test
    public void aCustomShowActionKeepsItsShow() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject oval = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("<a:hlinkClick r:id=\"rId20\"/>",
                "<a:hlinkClick r:id=\"\" action=\"ppaction://customshow?id=0&amp;return=true\"/>"))))).getSlide(1).getObjects()[0];
        emo.commonobj.pg.ActionInfo action = oval.getActionClickByPointer();
        assertEquals("6 0", action.getActionOption() + " " + action.getActionString());
    }

    /**
     * A shape's pattern fill (dkHorz, read as pattern 43) and preset shadow (shdw14, 8 pt at 90 deg) and an arc's
     * arrowheads (triangle, oval) come back from .ppt.
     */
    @Test
    public void aPatternAPresetShadowsOffsetAndAnArcsArrowsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject[] objects = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace(
                "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill>", "<a:pattFill prst=\"dkHorz\"><a:fgClr><a:srgbClr val=\"FF0000\"/>"
                + "</a:fgClr><a:bgClr><a:srgbClr val=\"0000FF\"/></a:bgClr></a:pattFill><a:effectLst><a:prstShdw prst=\"shdw14\" dist=\"101600\""
                + " dir=\"5400000\"><a:srgbClr val=\"808080\"/></a:prstShdw></a:effectLst>").replace("prst=\"line\"", "prst=\"arc\"")
                .replace("</a:ln>", "<a:headEnd type=\"triangle\"/><a:tailEnd type=\"oval\"/></a:ln>"))))).getSlide(1).getObjects();
        ShapeObject oval = objects[0];
        emo.doors.SharedAttrLib lib = oval.getShareAttLib();
        emo.graphics.shapes.BaseShape arc = objects[1].getObjects()[1].getShapeByPointer();
        assertEquals("43 8.0 90.0 1 5", FillPaintKit.getPatternType(lib, oval.getFillAttRow(), oval.getFillAttLib()) + " "
                + emo.graphics.attr.CharAttrHelper.getMargin(lib, oval.getShadowAttRow(), oval.getShadowAttLib()) + " "
                + emo.graphics.attr.CharAttrHelper.getPadding(lib, oval.getShadowAttRow(), oval.getShadowAttLib()) + " "
                + arc.getBeginArrowStyle() + " " + arc.getEndArrowStyle());
    }

    /** A callout's arrowheads (a triangle at its start, an oval at its end) come back from .ppt. */
    @Test
    public void aCalloutsArrowheadsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("\"rect\"><a:avLst/></a:prstGeom>",
                "\"borderCallout1\"><a:avLst/></a:prstGeom><a:ln><a:solidFill><a:srgbClr val=\"000000\"/></a:solidFill>"
                + "<a:headEnd type=\"triangle\"/><a:tailEnd type=\"oval\"/></a:ln>")))));
        emo.graphics.shapes.BaseShape callout = saved.getSlide(1).getObjects()[1].getObjects()[0].getShapeByPointer();
        assertEquals("47 1 5", callout.getType() + " " + callout.getBeginArrowStyle() + " " + callout.getEndArrowStyle());
    }

    /** Two table cells of different patterns (dkHorz 43, smGrid 7, red on blue), each a picture store entry in .ppt, come back with their own. */
    @Test
    public void twoTableCellsKeepTheirOwnPatterns() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replaceFirst("<a:tcPr/>", "<a:tcPr><a:pattFill prst=\"dkHorz\">"
                + "<a:fgClr><a:srgbClr val=\"FF0000\"/></a:fgClr><a:bgClr><a:srgbClr val=\"0000FF\"/></a:bgClr></a:pattFill></a:tcPr>").replaceFirst("<a:tcPr/>",
                "<a:tcPr><a:pattFill prst=\"smGrid\"><a:fgClr><a:srgbClr val=\"FF0000\"/></a:fgClr><a:bgClr><a:srgbClr val=\"0000FF\"/></a:bgClr></a:pattFill></a:tcPr>")))));
        ShapeObject frame = saved.getSlide(0).getObjects()[2];
        emo.wp.control.TextObject cells = (emo.wp.control.TextObject) frame.getDataByPointer();
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getOrCreateTable((doc.model.api.Element2) cells.getRange().getSheet()
                .getCellObjectForFC(cells.getRange().getStartParaRow(null), 0), cells.getDocument());
        emo.interfaces.ss.SpreadsheetBook book = frame.getCellObjectSheet().getParent().getBook();
        String types = "";
        for (int col = 0; col < 2; col++) {
            int fill = book.getLibSet().getCellAttr(book.getSheet(table.getSheetID()).getCell(0, col).getAttrIndex()).fillIndex;
            types += FillPaintKit.getPatternType(frame.getShareAttLib(), 268435479, fill) + " " + FillPaintKit.getPatternBackColor(frame.getShareAttLib(), 268435479, fill) + " ";
        }
        assertEquals("43 " + Color.BLUE + " 7 " + Color.BLUE + " ", types);
    }

    /** A shape's two-stop linear gradient from .pptx (red to blue, kept as a stop list) comes back from .ppt red to blue. */
    @Test
    public void aGradientsColoursComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject oval = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("<a:solidFill><a:srgbClr val=\"FF0000\"/>"
                + "</a:solidFill>", "<a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"FF0000\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr "
                + "val=\"0000FF\"/></a:gs></a:gsLst><a:lin ang=\"2700000\"/></a:gradFill>"))))).getSlide(1).getObjects()[0];
        emo.doors.SharedAttrLib lib = oval.getShareAttLib();
        assertEquals(Color.RED + " " + Color.BLUE, FillPaintKit.getGradientFirstColor(lib, oval.getFillAttRow(), oval.getFillAttLib()) + " "
                + FillPaintKit.getGradientSecondColor(lib, oval.getFillAttRow(), oval.getFillAttLib()));
    }

    /** A straight connector between two rectangles comes back from .ppt tied to them at its sites 3 and 1 (the .ppt connector rule names them by shape id). */
    @Test
    public void aConnectorsEndsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject[] objects = open(6, saveAsPpt(open(29, copy("/start/Shapes.pptx")))).getSlide(0).getObjects();
        emo.graphics.shapes.AbsConnector connector = (emo.graphics.shapes.AbsConnector) objects[3].getShapeByPointer();
        assertTrue(connector.getStartAim() == objects[1] && connector.getEndAim() == objects[2]);
        assertEquals("3 1", connector.getStartIndex() + " " + connector.getEndIndex());
    }

    /** Picture.pptx's slide with Chart.pptx's chart beside its picture, saved as .ppt, comes back with both: the picture's image file is still there. */
    @Test
    public void aPictureBesideAChartComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = copy("/emo/fc/h/animation/Picture.pptx");
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(source.toPath());
             java.nio.file.FileSystem chart = java.nio.file.FileSystems.newFileSystem(new File(PptSaveTest.class.getResource("/start/Chart.pptx").toURI()).toPath())) {
            Files.copy(chart.getPath("ppt/charts"), zip.getPath("ppt/charts"));
            Files.copy(chart.getPath("ppt/charts/chart1.xml"), zip.getPath("ppt/charts/chart1.xml"));
            for (String part : new String[]{"ppt/slides/slide1.xml", "ppt/slides/_rels/slide1.xml.rels"}) {
                String added = Files.readString(chart.getPath(part)).replaceAll("(?s).*(<p:graphicFrame>.*</p:graphicFrame>|<Relationship Id=\"rId2\".*?/>).*", "$1");
                Files.writeString(zip.getPath(part), Files.readString(zip.getPath(part)).replaceFirst("</p:spTree>|</Relationships>", added + "$0"));
            }
        }
        ShapeObject[] objects = open(6, saveAsPpt(open(29, source))).getSlide(0).getObjects();
        assertTrue(objects[2].isChartType());
        assertTrue(new File(((emo.commonobj.Picture) objects[1].getDataByPointer()).getImagePath()).isFile());
    }

    /**
     * A slide's chart saved as .ppt comes back with its axes: Chart.pptx's category axis shows A, B and C (its axes were
     * copied out of the embedded workbook under that book's attribute indices: a value axis, 0.0 to 2.5).
     */
    @Test
    public void aSlideChartsAxesComeBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject chart = open(6, saveAsPpt(open(29, copy("/start/Chart.pptx")))).getSlide(0).getObjects()[1];
        emo.chart.control.VChart view = ((emo.chart.model.ApplicationChart) chart.getDataByPointer()).getVChart();
        assertEquals(0, view.getChartArea().getXAxes().get(0).getAnnotationMethod()); // category labels (1: values)
    }

    /**
     * Placeholders.pptx's body and text box, each with a numbered paragraph (arabicParenR from 5, romanLcPeriod from 3),
     * come back from .ppt numbered so (the shape's StyleTextProp9 record), not with a plain bullet.
     */
    @Test
    public void aNumberedListComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Placeholders.pptx", slide -> slide
                .replace("<a:t>Second point</a:t></a:r></a:p>", "<a:t>Second point</a:t></a:r></a:p><a:p><a:pPr><a:buAutoNum type=\"arabicParenR\" startAt=\"5\"/></a:pPr><a:r><a:t>Numbered</a:t></a:r></a:p>")
                .replace("<a:t>Boxed note</a:t></a:r></a:p>", "<a:t>Boxed note</a:t></a:r></a:p><a:p><a:pPr><a:buAutoNum type=\"romanLcPeriod\" startAt=\"3\"/></a:pPr><a:r><a:t>Box num</a:t></a:r></a:p>")))));
        String numbers = "";
        for (int shape = 1; shape < 3; shape++) {
            emo.wp.control.TextObject text = (emo.wp.control.TextObject) saved.getSlide(1).getObjects()[shape].getDataByPointer();
            doc.model.api.Document2 doc = text.getDocument();
            app.solid.ListLevel level = (app.solid.ListLevel) saved.getAuxSheet().getCellObjectForFC(53, doc.getAttributeStyleManager()
                    .getParaBNIndex(doc.getParagraph(text.getEndOffset() - 2)));
            numbers += level.getNumberType() + " " + level.getStartNumber() + " ";
        }
        assertEquals("0 5 2 3 ", numbers);
    }

    /** A table cell's inner lines read onto its own bottom and right (a:lnB 1 pt blue, a:lnR 2 pt green) come back from .ppt. */
    @Test
    public void aTableCellsInnerLinesComeBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replaceFirst("<a:tcPr/>", "<a:tcPr><a:lnB w=\"12700\">"
                + "<a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:lnB><a:lnR w=\"25400\"><a:solidFill><a:srgbClr val=\"00FF00\"/>"
                + "</a:solidFill></a:lnR></a:tcPr>")))));
        ShapeObject frame = saved.getSlide(0).getObjects()[2];
        emo.wp.control.TextObject cells = (emo.wp.control.TextObject) frame.getDataByPointer();
        app.table.model.Table table = emo.interfacekit.table.TableUtils.getOrCreateTable((doc.model.api.Element2) cells.getRange().getSheet()
                .getCellObjectForFC(cells.getRange().getStartParaRow(null), 0), cells.getDocument());
        emo.interfaces.ss.SpreadsheetBook book = frame.getCellObjectSheet().getParent().getBook();
        emo.commonobj.DCellAttr a1 = book.getLibSet().getCellAttr(book.getSheet(table.getSheetID()).getCell(0, 0).getAttrIndex());
        assertEquals("0 1.0 " + Color.BLUE + " 0 2.0 " + new Color(0, 255, 0), a1.bbType + " " + a1.bbWidth + " " + a1.bbColor + " "
                + a1.rbType + " " + a1.rbWidth + " " + a1.rbColor);
    }

    /** A slide's slide-number placeholder keeps its field (-272 3, the number of the slide) through .ppt, not a fixed "1". */
    @Test
    public void aSlideNumberFieldComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("/start/Slides.pptx", part -> part.replace("</p:spTree></p:cSld></p:sld>",
                "<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Slide Number\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"sldNum\" idx=\"12\"/></p:nvPr></p:nvSpPr>"
                + "<p:spPr><a:xfrm><a:off x=\"6553200\" y=\"6356350\"/><a:ext cx=\"2133600\" cy=\"365125\"/></a:xfrm></p:spPr><p:txBody><a:bodyPr/>"
                + "<a:p><a:fld id=\"{B6F15528-21DE-4FAA-801E-634DDDAF4B2B}\" type=\"slidenum\"><a:t>1</a:t></a:fld></a:p></p:txBody></p:sp></p:spTree></p:cSld></p:sld>")))));
        emo.wp.control.TextObject number = (emo.wp.control.TextObject) saved.getSlide(0).getObjects()[1].getDataByPointer();
        doc.model.api.Document2 doc = number.getDocument();
        assertEquals(3, ((emo.simpletext.model.STAttrStyleManager) doc.getAttributeStyleManager()).getPGFieldType(doc.getLeaf(number.getStartOffset()).getAttributes()));
    }

    /**
     * A .pptx WordArt title (Picture.pptx, prstTxWarp, Arial) keeps its text and font through .ppt (gtextUNICODE, gtextFont), and again
     * when that .ppt is saved as .ppt.
     */
    @Test
    public void aWordArtKeepsItsTextThroughPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation saved = open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("<a:bodyPr/><a:p><a:r>",
                "<a:bodyPr><a:prstTxWarp prst=\"textArchUp\"/></a:bodyPr><a:p><a:r><a:rPr><a:latin typeface=\"Arial\"/></a:rPr>")))));
        emo.graphics.wordart.WordArt art = (emo.graphics.wordart.WordArt) saved.getSlide(0).getObjects()[0].getShapeByPointer();
        emo.graphics.wordart.WordArt again = (emo.graphics.wordart.WordArt) open(6, saveAsPpt(saved)).getSlide(0).getObjects()[0].getShapeByPointer();
        assertEquals("Hello slides Arial Hello slides Arial", art.getText() + " " + art.getLatinFontName() + " " + again.getText() + " "
                + again.getLatinFontName());
    }

    /** Shapes.pptx's body shape and its run "First point" jump to slide 2: after .ppt both still jump to slide 2 (id 1), not to slide 1. */
    @Test
    public void aJumpToALaterSlideComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String jump = "<a:hlinkClick r:id=\"rId31\" action=\"ppaction://hlinksldjump\"/>";
        ShapeObject body = open(6, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("name=\"Content 2\"/>", "name=\"Content 2\">" + jump
                + "</p:cNvPr>").replace("<a:rPr lang=\"en-US\"/><a:t>First", "<a:rPr lang=\"en-US\">" + jump + "</a:rPr><a:t>First").replace("notesSlide1.xml\"/>",
                "notesSlide1.xml\"/><Relationship Id=\"rId31\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide\" Target=\"slide2.xml\"/>")))))
                .getSlide(0).getObjects()[1];
        emo.wp.control.TextObject text = (emo.wp.control.TextObject) body.getDataByPointer();
        doc.model.api.Document2 doc = text.getDocument();
        assertEquals("1 1", body.getActionClickByPointer().getSlideID() + " " + ((emo.simpletext.model.STAttrStyleManager) doc.getAttributeStyleManager())
                .getClickActionInfo(doc.getLeaf(text.getStartOffset()).getAttributes()).getSlideID());
    }

    /** A slide's linked video saved as .ppt comes back as a media object linking the same file. */
    @Test
    public void aLinkedVideoComesBackFromPptAsMedia() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File clip = File.createTempFile("clip", ".mp4");
        Object media = open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part
                .replace("<p:cNvPicPr/><p:nvPr/>", "<p:cNvPicPr/><p:nvPr><a:videoFile r:link=\"rId10\"/></p:nvPr>")
                .replace("image1.png\"/>", "image1.png\"/><Relationship Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/"
                        + "2006/relationships/video\" Target=\"" + clip + "\" TargetMode=\"External\"/>"))))).getSlide(0).getObjects()[1].getDataByPointer();
        assertEquals(clip.getPath(), media instanceof emo.commonkit.media.PGMedia ? ((emo.commonkit.media.PGMedia) media).getFileName() : media);
    }

    /** A slide video's rewind after play and loop (set by its .pptx timing) come back from .ppt. */
    @Test
    public void aVideosRewindAndLoopComeBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File clip = File.createTempFile("clip", ".mp4");
        emo.commonkit.media.Media media = (emo.commonkit.media.Media) open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part
                .replace("<p:cNvPicPr/><p:nvPr/>", "<p:cNvPicPr/><p:nvPr><a:videoFile r:link=\"rId10\"/></p:nvPr>")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\"><p:childTnLst><p:video><p:cMediaNode><p:cTn id=\"2\" "
                        + "repeatCount=\"indefinite\" fill=\"remove\"/><p:tgtEl><p:spTgt spid=\"3\"/></p:tgtEl></p:cMediaNode></p:video></p:childTnLst></p:cTn></p:par>"
                        + "</p:tnLst></p:timing></p:sld>")
                .replace("image1.png\"/>", "image1.png\"/><Relationship Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/"
                        + "2006/relationships/video\" Target=\"" + clip + "\" TargetMode=\"External\"/>"))))).getSlide(0).getObjects()[1].getDataByPointer();
        assertEquals("true true", media.isRewind() + " " + media.isLoop());
    }

    /** A .pptx date box (datetime1) saved as .ppt and opened again shows its date: the field comes back, in the same format (not "Date 1"). */
    @Test
    public void aDateFieldComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.replace(
                "<a:r><a:rPr lang=\"en-US\"/><a:t>Boxed note</a:t></a:r>", "<a:fld id=\"{4}\" type=\"datetime1\"><a:rPr lang=\"en-US\"/><a:t>x</a:t></a:fld>")))))
                .getSlide(1).getObjects()[2].getDataByPointer();
        doc.model.api.Document2 doc = box.getDocument();
        String text = box.getTextString(box.getStartOffset(), box.getEndOffset());
        assertEquals("true {DATE \\@ M/d/yyyy|", doc.getAttributeStyleManager().isFieldHidden(doc.getLeaf(box.getStartOffset()).getAttributes())
                + " " + text.substring(0, text.indexOf('|') + 1));
    }

    /** A slide sound's rewind after play and loop (set by its .pptx timing) come back from .ppt (the wave's flags). */
    @Test
    public void aSoundsRewindAndLoopComeBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File clip = File.createTempFile("clip", ".wav");
        emo.commonkit.media.Media media = (emo.commonkit.media.Media) open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part
                .replace("<p:cNvPicPr/><p:nvPr/>", "<p:cNvPicPr/><p:nvPr><a:audioFile r:link=\"rId10\"/></p:nvPr>")
                .replace("</p:cSld></p:sld>", "</p:cSld><p:timing><p:tnLst><p:par><p:cTn id=\"1\"><p:childTnLst><p:audio><p:cMediaNode><p:cTn id=\"2\" "
                        + "repeatCount=\"indefinite\" fill=\"remove\"/><p:tgtEl><p:spTgt spid=\"3\"/></p:tgtEl></p:cMediaNode></p:audio></p:childTnLst></p:cTn></p:par>"
                        + "</p:tnLst></p:timing></p:sld>")
                .replace("image1.png\"/>", "image1.png\"/><Relationship Id=\"rId10\" Type=\"http://schemas.openxmlformats.org/officeDocument/"
                        + "2006/relationships/audio\" Target=\"" + clip + "\" TargetMode=\"External\"/>"))))).getSlide(0).getObjects()[1].getDataByPointer();
        assertEquals("true true " + clip, media.isRewind() + " " + media.isLoop() + " " + media.getFileName());
    }

    /** A date box in a format .ppt has no index for (datetime4, "MMMM d, yyyy") comes back from .ppt as the date it showed, not as a TIME field. */
    @Test
    public void aDateInAFormatPptLacksComesBackAsItsText() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.replace(
                "<a:r><a:rPr lang=\"en-US\"/><a:t>Boxed note</a:t></a:r>", "<a:fld id=\"{4}\" type=\"datetime4\"><a:rPr lang=\"en-US\"/><a:t>x</a:t></a:fld>")));
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) presentation.getSlide(1).getObjects()[2].getDataByPointer();
        String shown = box.getTextString(box.getStartOffset(), box.getEndOffset()).replaceAll("\\{.*\\||\\}", "");
        box = (emo.wp.control.TextObject) open(6, saveAsPpt(presentation)).getSlide(1).getObjects()[2].getDataByPointer();
        assertEquals(shown, box.getTextString(box.getStartOffset(), box.getEndOffset()));
    }

    // a date field ending a paragraph leaves the paragraph mark and the text after it visible
    @Test
    public void theTextAfterADateFieldEndingAParagraphComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String date = "<a:fld id=\"{4}\" type=\"datetime1\"><a:rPr lang=\"en-US\"/><a:t>x</a:t></a:fld>";
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.replace(
                "<a:r><a:rPr lang=\"en-US\"/><a:t>Boxed note</a:t></a:r></a:p>", date + "</a:p><a:p><a:r><a:rPr lang=\"en-US\"/><a:t>Next </a:t></a:r>" + date
                + "<a:r><a:rPr lang=\"en-US\"/><a:t> tail</a:t></a:r></a:p>")));
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(6, saveAsPpt(presentation)).getSlide(1).getObjects()[2].getDataByPointer();
        String text = box.getTextString(box.getStartOffset(), box.getEndOffset()).replaceAll("\\{.*?\\||\\}", "");
        assertTrue(text, text.matches("(?s).*\nNext .+ tail\\s*"));
    }

    /** A date field after a box's 255th character comes back from .ppt in its place (its whole 4-byte position, not the low byte). */
    @Test
    public void aFieldPastCharacter255ComesBackInItsPlaceFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        String text = "a".repeat(270);
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.replace(
                "<a:t>Boxed note</a:t></a:r>", "<a:t>" + text + "</a:t></a:r><a:fld id=\"{4}\" type=\"datetime1\"><a:rPr lang=\"en-US\"/><a:t>x</a:t></a:fld>")))))
                .getSlide(1).getObjects()[2].getDataByPointer();
        assertTrue(box.getTextString(box.getStartOffset(), box.getEndOffset()).startsWith(text + "{DATE \\@ M/d/yyyy|"));
    }

    // a CD track's rewind comes back from .ppt (its writer wrote the loop flag alone)
    @Test
    public void aCdTracksRewindComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, copy("/emo/fc/h/animation/Picture.pptx"));
        emo.commonkit.media.PGCDTrack track = new emo.commonkit.media.PGCDTrack();
        track.setRewind(true);
        track.setStart(2);
        track.setEnd(3);
        presentation.getSlide(0).getObjects()[1].setDataByPointer(track);
        Object media = open(6, saveAsPpt(presentation)).getSlide(0).getObjects()[1].getDataByPointer();
        assertTrue(String.valueOf(media), media instanceof emo.commonkit.media.PGCDTrack);
        emo.commonkit.media.Media cd = (emo.commonkit.media.Media) media;
        assertEquals("true 2 3", cd.isRewind() + " " + cd.getStart() + " " + cd.getEnd());
    }

    // a tiled picture fill is stored as a texture (msofillTexture 2) and comes back tiling, not stretched
    @Test
    public void aTiledPictureFillComesBackTilingFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Presentation presentation = open(29, edited("/emo/fc/h/animation/Picture.pptx", part -> part.replace("</a:xfrm></p:spPr><p:txBody>",
                "</a:xfrm><a:blipFill><a:blip r:embed=\"rId9\"/><a:stretch><a:fillRect/></a:stretch></a:blipFill></p:spPr><p:txBody>")));
        ShapeObject title = presentation.getSlide(0).getObjects()[0];
        // the picture set to tile, as the fill's tiling does (PaintCache.computeMeasure)
        title.setFillAttLib(FillPaintKit.setTextureLayout(title.getShareAttLib(), title.getFillAttRow(), title.getFillAttLib(), 1));
        title = open(6, saveAsPpt(presentation)).getSlide(0).getObjects()[0];
        // back as a texture fill (type 1), which tiles its picture
        assertEquals(1, FillPaintKit.getFillType(title.getShareAttLib(), title.getFillAttRow(), title.getFillAttLib()));
        assertNotNull(FillPaintKit.getPictureFilePath(title.getShareAttLib(), title.getFillAttRow(), title.getFillAttLib()));
    }

    // a run's shadow read from .pptx (outerShdw) was written to .ppt only when the shadow button's key was set
    /** A run with a text shadow (a:effectLst/a:outerShdw) opened from .pptx comes back from .ppt with its shadow. */
    @Test
    public void aRunsShadowFromPptxComesBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        emo.wp.control.TextObject box = (emo.wp.control.TextObject) open(6, saveAsPpt(open(29, edited("/emo/fc/h/animation/Placeholders.pptx", part -> part.replace(
                "<a:rPr lang=\"en-US\"/><a:t>Boxed note</a:t>", "<a:rPr lang=\"en-US\"><a:effectLst><a:outerShdw blurRad=\"38100\" dist=\"38100\" dir=\"2700000\">"
                + "<a:srgbClr val=\"000000\"/></a:outerShdw></a:effectLst></a:rPr><a:t>Boxed note</a:t>")))))
                .getSlide(1).getObjects()[2].getDataByPointer();
        doc.model.api.Document2 doc = box.getDocument();
        assertTrue(doc.getAttributeStyleManager().isShadow(doc.getLeaf(box.getStartOffset())));
    }

    // each shape keeps its own line (a shape with none no longer points at the first line read) and its arrowheads' sizes
    @Test
    public void eachShapesOwnLineAndArrowheadSizesComeBackFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject[] objects = open(6, saveAsPpt(open(29, edited("/start/Shapes.pptx", part -> part.replaceFirst("<a:ln w=\"12700\">(.*?)</a:ln>",
                "<a:ln w=\"38100\">$1<a:prstDash val=\"dashDot\"/></a:ln>").replace("</a:ln></p:spPr></p:cxnSp>", "<a:prstDash val=\"sysDot\"/>"
                + "<a:headEnd type=\"diamond\" w=\"sm\" len=\"sm\"/><a:tailEnd type=\"stealth\" w=\"lg\" len=\"lg\"/></a:ln></p:spPr></p:cxnSp>"))))).getSlide(0).getObjects();
        String lines = "";
        for (ShapeObject shape : objects) {
            lines += emo.graphics.attr.BorderAttrHelper.getRadius(shape.getShareAttLib(), shape.getLineAttRow(), shape.getLineAttLib()) + " "
                    + emo.graphics.attr.BorderAttrHelper.getStyle(shape.getShareAttLib(), shape.getLineAttRow(), shape.getLineAttLib()) + ", ";
        }
        emo.graphics.shapes.BaseShape connector = objects[3].getShapeByPointer();
        // no line on the title, 3 pt dash-dot (4) on the rectangle, solid 1 pt on the empty one, a 1 pt round-dot (1) connector: diamond small, stealth large
        assertEquals("-1.0 -1, 3.0 4, 1.0 0, 1.0 1, 4/0 3/8", lines + connector.getBeginArrowStyle() + "/" + connector.getBeginArrowSize() + " "
                + connector.getEndArrowStyle() + "/" + connector.getEndArrowSize());
    }

    // a shape with no text frame of its own no longer points at the first text frame read
    @Test
    public void aShapeWithoutTextKeepsDefaultTextFrameFromPpt() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ShapeObject empty = open(6, saveAsPpt(open(29, edited("/start/Shapes.pptx", part -> part.replace("<a:bodyPr/>",
                "<a:bodyPr anchor=\"b\" wrap=\"none\" lIns=\"0\"/>"))))).getSlide(0).getObjects()[2];
        emo.doors.SharedAttrLib lib = empty.getShareAttLib();
        // the title's bottom anchor, no wrapping and no left inset are not the empty rectangle's: top, wrapping, 7.2 pt
        assertEquals("0 true 7.2", emo.commonkit.TextAttrUtil.getVerticalAnchor(lib, empty.getTextAttRow(), empty.getTextAttLib()) + " "
                + emo.commonkit.TextAttrUtil.isAutoWrap(lib, empty.getTextAttRow(), empty.getTextAttLib()) + " "
                + emo.commonkit.TextAttrUtil.getLeftInset(lib, empty.getTextAttRow(), empty.getTextAttLib()));
    }

    /** Two custom shows ("Short" of slide 2, "Both" of slides 1 and 2) come back from .ppt with their names and slides. */
    @Test
    public void customShowsComeBack() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // the frame opens a saved .ppt as an MS file (FCMethods.processMSFile: type 1), which reads its slides before its shows
        Presentation saved = open(1, saveAsPpt(open(29, edited("Shapes.pptx", part -> part.replace("</p:presentation>", "<p:custShowLst>"
                + "<p:custShow name=\"Short\" id=\"0\"><p:sldLst><p:sld r:id=\"rId99\"/></p:sldLst></p:custShow><p:custShow name=\"Both\" id=\"1\">"
                + "<p:sldLst><p:sld r:id=\"rId1\"/><p:sld r:id=\"rId99\"/></p:sldLst></p:custShow></p:custShowLst></p:presentation>")))));
        emo.commonobj.pg.CustomShow[] all = saved.getCustomList().getAll();
        assertNotNull("no custom shows", all);
        StringBuilder shows = new StringBuilder();
        for (emo.commonobj.pg.CustomShow show : all) {
            shows.append(show.getName()).append(java.util.Arrays.toString(show.getSlideID())).append(' ');
        }
        assertEquals("Short[" + saved.getSlide(1).getID() + "] Both[" + saved.getSlide(0).getID() + ", " + saved.getSlide(1).getID() + "] ", shows.toString());
    }
}
