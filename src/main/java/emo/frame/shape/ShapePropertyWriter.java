package emo.frame.shape;

import app.chart.ChartObject;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;

import emo.commonkit.BitFlags;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.commonobj.RandomFile;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.fc.biff.ConverterImpl;
import emo.fc.document.WriterContext;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.f.animation.SlideWriter;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import text.chars.ScaleFactors;

/**
 * Writes one shape of a drawing into the record stream: its FSP record (shape type, id and
 * flags), its property table (OPT: the writer counterpart of {@link emo.frame.shape.AttrHelper},
 * with the same property ids) and its anchor. The caller ({@link ShapeRecordWriter#writeObject})
 * writes the shape container around it. Kinds: 0 the root (patriarch) group, 1 the closing
 * background shape, 3 a group's own shape, else an ordinary shape. Modes: 1 a sheet (client
 * anchor by cells, client data), 2 a slide (client anchor in master units), 3 a text document
 * (the anchor is kept in the document's shape table).
 */
class ShapePropertyWriter {

    /** The text anchor to write (0 top, 1 middle, 2 bottom); -1: the shape's own. */
    byte alignMode = -1;
    /** Extra scale of the anchors (0: none). */
    float scaleX;
    float scaleY;

    private final ShapeObject object;
    private final int shapeId;
    private final RandomAccessStream out;
    private final boolean excel;
    private final ShapeContext context;

    private BasicSlide slide;
    private AnimationEffectWriter slideWriter;
    private Worksheet sheet;
    private WriterContext writerContext;
    private Hashtable<ShapeObject, AttrHelper> objectMap;
    private boolean chartMode;
    private int objectIndex;
    private ConverterImpl attrSource;
    private TableInfo tableInfo;

    /** The property table being built: ids and values in writing order. */
    private final int[] ids = new int[64];
    private final int[] values = new int[64];
    private int count;
    /** The complex data of the table: a pattern fill's blip, or null. */
    private byte[] pattern;
    /** The complex data after it: a sheet shape's name, hyperlink and tip. */
    private final RandomFile extra = new RandomFile();
    /** The class id of the standard hyperlink (with 0xE0 first, the URL moniker's). */
    private static final byte[] HYPERLINK = {(byte) 0xD0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9, (byte) 0xBA,
            (byte) 0xCE, 0x11, (byte) 0x8C, (byte) 0x82, 0, (byte) 0xAA, 0, 0x4B, (byte) 0xA9, 0x0B};

    /** The closing shape of a drawing, which has no object. */
    ShapePropertyWriter(int shapeId, RandomAccessStream out, ShapeContext context) {
        this(null, shapeId, out, false, context);
    }

    ShapePropertyWriter(ShapeObject object, int shapeId, RandomAccessStream out, boolean excel,
            ShapeContext context) {
        this.object = object;
        this.shapeId = shapeId;
        this.out = out;
        this.excel = excel;
        this.context = context;
    }

    void prepareSlide(BasicSlide slide, AnimationEffectWriter slideWriter) {
        this.slide = slide;
        this.slideWriter = slideWriter;
    }

    void prepareSheet(Worksheet sheet, WriterContext writerContext, Hashtable<ShapeObject, AttrHelper> objectMap,
            boolean chartMode, int objectIndex, ConverterImpl attrSource) {
        this.sheet = sheet;
        this.writerContext = writerContext;
        this.objectMap = objectMap;
        this.chartMode = chartMode;
        this.objectIndex = objectIndex;
        this.attrSource = attrSource;
    }

    void prepareShape(TableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    /** Writes the FSP record, the property table and the anchor of the shape. */
    void write(byte mode, byte kind, ShapeDataStore dataStore) throws IOException {
        switch (kind) {
            case 0:
                writeGroupBounds(0, 0, 0, 0);
                writeShapeRecord(0, 0x005); // fGroup | fPatriarch
                return;
            case 1:
                writeShapeRecord(1, 0xC00); // fBackground | fHaveSpt
                count = 0;
                if (mode == 2 && slide != null && !slide.isBackgroundFollowMaster()) {
                    // a page with its own background: the fill ShapeRecordReader gives the page back
                    addFill(slide.getSharedAttrLib(), 268435479, slide.getFill());
                } else {
                    add(0x01BF, 1 << 20); // not filled
                }
                add(0x01FF, 1 << 19); // no line
                add(0x033F, (1 << 16) | 1); // fBackground
                writeTable();
                return;
            default:
                break;
        }
        if (object == null) {
            return;
        }
        boolean child = object.getParentObject() != null;
        if (kind == 3) {
            writeGroupBounds(object.getX(), object.getY(), object.getX() + object.getWidth(),
                    object.getY() + object.getHeight());
        }
        int flags = 0x200; // fHaveAnchor
        if (kind == 3) {
            flags |= 0x001;
        } else {
            flags |= 0x800; // fHaveSpt
        }
        if (child) {
            flags |= 0x002;
        }
        if (object.isHorizontalFlip()) {
            flags |= 0x040;
        }
        if (object.isVerticalFlip()) {
            flags |= 0x080;
        }
        if (mode == 2 && slideWriter != null && object.getDataByPointer() instanceof ChartObject) {
            flags |= 0x010; // fOleShape: its client data names the embedded chart
        }
        int shapeType = kind == 3 ? 0 : object.getShapeType();
        if (object.getObjectType() == 7 && shapeType == 1) {
            // a text box of rectangle outline is the file's text box shape, which the readers take
            // back as a text box (FcShapeLayout.shapeCategory: 202 -> object type 7)
            shapeType = 202;
        }
        writeShapeRecord(shapeType, flags);
        buildTable(mode, kind, dataStore);
        writeTable();
        writeAnchor(mode, child);
        if (mode == 1 && excel) {
            FcShapeLayout.writeRecordHeader(61457, 0, 0, out); // client data: the OBJ record follows
        }
        if (mode == 2 && slideWriter != null) {
            writeSlideClientData();
            writeSlideText();
        }
    }

    /**
     * A slide shape's client data (61457), as ShapeAnimationLoader.readAnimationBlock reads it: the
     * placeholder atom (3011: position, the file's placeholder type - the inverse of its
     * applyPlaceholderType table - and size 0) of a placeholder, the shape's animation, and its
     * click and mouse-over actions (interactive info 4082, written by the text writer as for text
     * links; a hyperlink without an action gets the action PGRenderUtils builds for it).
     * Nothing is written when the shape has none of them.
     */
    private void writeSlideClientData() throws IOException {
        int phType = object.isGroup() ? 0 : object.getPlaceHolderType();
        AnimationInfo info = slideWriter.animationInfos != null
                ? slideWriter.animationInfos.get(object.getObjectID()) : null;
        ActionInfo click = object.getActionClickByPointer();
        HyperLink link = object.getHyperLinkByPointer() instanceof HyperLink ? (HyperLink) object.getHyperLinkByPointer() : null;
        if (click == null && link != null) {
            click = PGRenderUtils.buildActionInfo(object.getCellObjectSheet(), link);
        }
        ActionInfo over = object.getActionMoveByPointer();
        if (!hasAction(click)) {
            click = null;
        }
        if (!hasAction(over)) {
            over = null;
        }
        int embedded = object.getDataByPointer() instanceof ChartObject ? writeSlideChart() : 0;
        java.util.Vector<Object> bullets = new java.util.Vector<Object>();
        if (object.getDataByPointer() instanceof TextObject && ((TextObject) object.getDataByPointer()).getRange() != null) {
            slideWriter.documentWriter.collectBullets(bullets, ((TextObject) object.getDataByPointer()).getRange());
        }
        if ((phType <= 0 || phType == Integer.MAX_VALUE) && info == null && click == null && over == null && embedded == 0 && bullets.isEmpty()
                && !(object.getDataByPointer() instanceof Media)) {
            return;
        }
        int start = out.getMark();
        FcShapeLayout.writeRecordHeader(61457, 15, 0, out);
        if (phType > 0 && phType != Integer.MAX_VALUE) {
            FcShapeLayout.writeRecordHeader(3011, 0, 8, out);
            out.writeIntLE(object.getLayoutPosition());
            out.writeByte(toFilePlaceholder(phType));
            out.writeByte(0);
            out.writeShortLE(0);
        }
        if (embedded != 0) {
            // ExObjRefAtom: the embedded object by its id (ShapeAnimationLoader reads it back)
            FcShapeLayout.writeRecordHeader(3009, 0, 4, out);
            out.writeIntLE(embedded);
        }
        if (object.getDataByPointer() instanceof Media) {
            // the media's ExObjList entry (ExVideo/ExWAVAudioLink) and its ExObjRefAtom
            slideWriter.getLayout().writeObject(object, out, context);
        }
        if (info != null) {
            writeAnimation(out, slideWriter, object, info, shapeId);
        }
        SlideWriter records = new SlideWriter(out);
        if (click != null) {
            slideWriter.documentWriter.writeHyperlinkAction(click, 0, records, click.getHyperLink() != null ? click.getHyperLink() : link);
        }
        if (over != null) {
            slideWriter.documentWriter.writeHyperlinkAction(over, 1, records, over.getHyperLink());
        }
        if (!bullets.isEmpty()) {
            ShapeKindCheck.writeAnimationRecord(out, bullets);
        }
        out.writeRange(start + 4, out.getMark() - start - 8);
    }

    /**
     * A slide's chart as an embedded object: its workbook (ShapeList.addChart, the form the .xls
     * reader takes a chart from) joins the presentation's embedded files, which it writes as object
     * storages after its other persist objects, and the object list names it as an Excel chart (14)
     * by a new id. Gives the id; 0 when no workbook was written.
     */
    private int writeSlideChart() throws IOException {
        ShapeList shapes = slideWriter.getShapes();
        shapes.addChart((ChartObject) object.getDataByPointer(), object, null, 2);
        if (shapes.getFileName() == null) {
            return 0;
        }
        int id = slideWriter.nextSerial();
        context.addEmbedded(id, 14);
        // the storage holds the workbook deflated: writeEmbeddedFiles writes it as a compressed
        // ExOleObjStg (instance 1, the size field, then the data), as the reader's .ezf copies hold it
        String packed = BitFlags.getTempPath(".ezf");
        try (DeflaterOutputStream zip = new DeflaterOutputStream(new FileOutputStream(packed))) {
            Files.copy(new File(shapes.getFileName()).toPath(), zip);
        }
        slideWriter.commandStrings.add(packed);
        return id;
    }

    /** Whether the action does anything: every shape holds its click and mouse-over actions, most of type 0 (none). */
    private static boolean hasAction(ActionInfo action) {
        return action != null && (action.getActionType() != 0 || action.isPlaySound() || action.isHighLight());
    }

    /** The file's placeholder type of a model placeholder type (ShapeAnimationLoader maps it back). */
    private static int toFilePlaceholder(int phType) {
        switch (phType) {
            case 10:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            default:
                return phType;
        }
    }

    /**
     * A slide shape's text in its client text box (61453): the text header and the text with its
     * styles, written by the presentation's text writer as for a table cell's text
     * (ShapeRecordWriter); ShapeRecordReader reads it back with readPlaceholderRecord. A slide's
     * title or body placeholder whose text the slide list holds (AnimationEffectWriter writes it
     * there) gets only the reference to that text (3998: its place in the slide's list).
     */
    private void writeSlideText() throws IOException {
        if (!(object.getDataByPointer() instanceof TextObject)) {
            return;
        }
        ComposeElement range = ((TextObject) object.getDataByPointer()).getRange();
        if (range == null) {
            return;
        }
        int start = out.getMark();
        FcShapeLayout.writeRecordHeader(61453, 15, 0, out);
        int listed = slideListIndex();
        if (listed >= 0) {
            FcShapeLayout.writeRecordHeader(3998, 0, 4, out);
            out.writeIntLE(listed);
        } else {
            slideWriter.documentWriter.writeSlideText(out, range, object, slide);
        }
        out.writeRange(start + 4, out.getMark() - start - 8);
    }

    /**
     * The place of the shape's text in the slide's list of placeholder texts, counted as
     * AnimationEffectWriter writes the list (title, body, second body: each found and shown, or a
     * layout's empty one), or -1 when the list does not hold it.
     */
    private int slideListIndex() {
        if (!(slide instanceof Slide)) {
            return -1;
        }
        SlideLayout layout = slide.getSlideLayout();
        int index = 0;
        for (int level = 0; level < 3; level++) {
            ShapeObject holder = ShapeKindCheck.findBodyPlaceholderInLayout(slide, level, true);
            boolean listed = holder != null && ShapeKindCheck.isPlaceholderVisibleAt(holder, slide, level == 2);
            if (listed && holder == object) {
                return index;
            }
            if (listed || holder == null && layout != null
                    && (level == 0 ? layout.hasTitle() : level == 1 ? layout.hasText() : layout.isTwoTextLayout())) {
                index++;
            }
        }
        return -1;
    }

    private void writeShapeRecord(int shapeType, int flags) throws IOException {
        FcShapeLayout.writeRecordHeader(61450, (shapeType << 4) | 2, 8, out);
        out.writeIntLE(shapeId);
        out.writeIntLE(flags);
    }

    private void writeGroupBounds(float left, float top, float right, float bottom) throws IOException {
        FcShapeLayout.writeRecordHeader(61449, 1, 16, out);
        out.writeIntLE(toUnits(left, scaleX));
        out.writeIntLE(toUnits(top, scaleY));
        out.writeIntLE(toUnits(right, scaleX));
        out.writeIntLE(toUnits(bottom, scaleY));
    }

    /**
     * Master units (ScaleFactors.scale per point; a slide's, ScaleFactors.presentationScale per layout pixel), times the
     * extra scale when one is set.
     */
    private int toUnits(float v, float scale) {
        return Math.round(v * (slideWriter != null ? ScaleFactors.presentationScale : ScaleFactors.scale) * (scale > 0 ? scale : 1f));
    }

    private void add(int id, int value) {
        ids[count] = id;
        values[count] = value;
        count++;
    }

    private void writeTable() throws IOException {
        FcShapeLayout.writeRecordHeader(61451, (count << 4) | 3, count * 6 + (pattern != null ? pattern.length : 0) + extra.getLength(), out);
        for (int i = 0; i < count; i++) {
            out.writeShortLE(ids[i]);
            out.writeIntLE(values[i]);
        }
        if (pattern != null) {
            out.write(pattern);
            pattern = null;
        }
        out.write(extra.getData());
    }

    /** A string property: its length in the table, its characters and closing NUL in the complex data. */
    private void addString(int id, String text) {
        add(id, text.length() * 2 + 2);
        extra.writeString(text);
        extra.writeShortLE(0);
    }

    /** The shape's properties, as AttrHelper reads them back. */
    private void buildTable(byte mode, byte kind, ShapeDataStore dataStore) throws IOException {
        count = 0;
        float angle = object.getRotateAngle();
        if (angle != 0) {
            add(0x0004, Math.round(angle * 65536f));
        }
        if (kind == 3) {
            return;
        }
        if (mode == 3 && dataStore != null && object.getDataByPointer() instanceof TextObjectEditor) {
            dataStore.objects.add(object);
            dataStore.ids.add(Integer.valueOf(shapeId));
            add(0x0080, dataStore.objects.size() + dataStore.paragraphs.size());
        }
        if (object.getDataByPointer() instanceof TextObjectEditor) {
            // the text frame's insets and anchor (ShapeProperties.applyText sets them back)
            SharedAttrLib text = object.getShareAttLib();
            int row = object.getTextAttRow();
            int attrs = object.getTextAttLib();
            add(0x0081, Math.round(TextAttrUtil.getLeftInset(text, row, attrs) * 12700f));
            add(0x0082, Math.round(TextAttrUtil.getTopInset(text, row, attrs) * 12700f));
            add(0x0083, Math.round(TextAttrUtil.getRightInset(text, row, attrs) * 12700f));
            add(0x0084, Math.round(TextAttrUtil.getBottomInset(text, row, attrs) * 12700f));
            add(0x0087, alignMode >= 0 ? alignMode : TextAttrUtil.getVerticalAnchor(text, row, attrs));
            // wrapping (2 none), text flow and fit to text (bits 1 and 17), as ShapeProperties.applyText reads them
            add(0x0085, TextAttrUtil.isAutoWrap(text, row, attrs) ? 0 : 2);
            add(0x0088, TextAttrUtil.getTextDirection(text, row, attrs));
            add(0x00BF, (1 << 17) | (TextAttrUtil.isAutoFit(text, row, attrs) ? 1 << 1 : 0));
        }
        if (object.getDataByPointer() instanceof Picture) {
            // the crops as 16.16 fractions (the picture keeps percents), as ShapeProperties.setPicture reads them
            Picture picture = (Picture) object.getDataByPointer();
            add(0x0100, Math.round(picture.getCropTop() * 655.36f));
            add(0x0101, Math.round(picture.getCropBottom() * 655.36f));
            add(0x0102, Math.round(picture.getCropLeft() * 655.36f));
            add(0x0103, Math.round(picture.getCropRight() * 655.36f));
        }
        if (mode == 2 && slideWriter != null && object.getDataByPointer() instanceof Picture) {
            add(0x4104, addSlidePicture(object, -1));
        } else if ((mode == 3 || mode == 1 && !chartMode) && object.getDataByPointer() instanceof Picture) {
            add(0x4104, addDocumentPicture(object));
        }
        SharedAttrLib lib = object.getShareAttLib();
        if (lib != null) {
            addFill(lib, object.getFillAttRow(), object.getFillAttLib());
            addLine(lib);
            addShadow(lib);
        }
        // a WordArt's text and font (gtextUNICODE, gtextFont), which ShapeRecordReader gives back to it
        if (object.getShapeByPointer() instanceof WordArt && object.getShapeByPointer().getText() != null) {
            addString(0x80C0, object.getShapeByPointer().getText());
            if (((WordArt) object.getShapeByPointer()).getLatinFontName() != null) {
                addString(0x80C5, ((WordArt) object.getShapeByPointer()).getLatinFontName());
            }
        }
        // a sheet shape's own name, its hyperlink (a place in the book as the location, else a URL moniker) and tip, as
        // ShapeRecordReader and HyperlinkReader read them back
        if (mode != 1) {
            return;
        }
        HyperLink link = object.getHyperLinkByPointer() instanceof HyperLink ? (HyperLink) object.getHyperLinkByPointer() : null;
        if (!object.getIsDefaultName() && object.getName() != null) {
            addString(0xC380, object.getName());
        }
        if (link != null && link.getHyperlinkAddress() != null) {
            boolean place = link.getHyperlinkIndex() == 1;
            int start = extra.getLength();
            extra.write(HYPERLINK);
            extra.writeIntLE(2);
            extra.writeIntLE(place ? 8 : 3);
            if (!place) {
                extra.writeByte(0xE0);
                extra.write(HYPERLINK, 1, 15);
            }
            extra.writeIntLE((link.getHyperlinkAddress().length() + 1) * (place ? 1 : 2));
            extra.writeString(link.getHyperlinkAddress());
            extra.writeShortLE(0);
            add(0xC382, extra.getLength() - start);
            if (link.getTipText() != null && link.getTipText().length() > 0) {
                addString(0xC38D, link.getTipText());
            }
        }
    }

    /**
     * Stores a slide picture in the blip store and the presentation's Pictures stream (ShapeImageWriter
     * with the presentation writer, which writes the queued data after the document) and gives its
     * 1-based number, the pib / fillBlip that AttrHelper reads back; a picture stored before gives its
     * number. The source is the picture shape (kind -1) or a picture file (kind 1).
     */
    private int addSlidePicture(Object source, int kind) {
        ShapeImageWriter image = new ShapeImageWriter(context);
        image.setContext(slideWriter);
        context.setCurrentIndex(-1);
        image.setImageSource(source, (byte) 2, kind, true);
        if (context.getCurrentIndex() != -1) {
            return context.getCurrentIndex();
        }
        context.getPictureHeaders().add(image.getHeader());
        return context.getPictureHeaders().size();
    }

    /**
     * Stores a text document's picture in the blip store as a store entry that holds its picture
     * record (ShapeImageWriter's type 1, as a sheet's; the .doc reader takes an entry's picture from
     * after it) and gives its 1-based number.
     */
    private int addDocumentPicture(ShapeObject source) throws IOException {
        ShapeImageWriter image = new ShapeImageWriter(context);
        image.setImageSource(source, (byte) 1, -1, false);
        RandomFile entry = new RandomFile();
        image.writeOutput(entry, true);
        context.getPictureHeaders().add(entry.getData());
        return context.getPictureHeaders().size();
    }

    private void addFill(SharedAttrLib lib, int row, int col) {
        if (!FillPaintKit.isFillOn(lib, row, col)) {
            add(0x01BF, 1 << 20);
            return;
        }
        if (FillPaintKit.isBackgroundFill(lib, row, col)) {
            add(0x0180, 9);
        } else {
            Color fore;
            Color back = null;
            String blip = null;
            switch (FillPaintKit.getFillType(lib, row, col)) {
                case 0: // gradient
                    add(0x0180, 7);
                    // a stop-list gradient (colour mode 2: .pptx, presets) as its first and last stops
                    Color[] stops = FillPaintKit.getColorMode(lib, row, col) == 2
                            ? FillPaintKit.getGradientColors(lib, row, col) : null;
                    fore = stops != null ? stops[0] : FillPaintKit.getGradientFirstColor(lib, row, col);
                    back = stops != null ? stops[stops.length - 1]
                            : FillPaintKit.getGradientSecondColor(lib, row, col);
                    break;
                case 1: // texture
                    add(0x0180, 2);
                    fore = null;
                    blip = FillPaintKit.getPictureFilePath(lib, row, col);
                    break;
                case 2: // pattern: its blip in the table's complex data, as ShapeRecordWriter2 writes it
                    add(0x0180, 1);
                    fore = FillPaintKit.getPatternForeColor(lib, row, col);
                    back = FillPaintKit.getPatternBackColor(lib, row, col);
                    int type = FillPaintKit.getPatternType(lib, row, col);
                    if (type >= 0 && type < 48) {
                        pattern = TextureBytes.encodeTexture(type % 8 * 6 + type / 8);
                        add(0xC186, pattern.length);
                    }
                    break;
                case 3: // picture, a tiled one as a texture
                    add(0x0180, FillPaintKit.getTextureLayout(lib, row, col) == 1 ? 2 : 3);
                    fore = null;
                    blip = FillPaintKit.getTextureFilePath(lib, row, col);
                    break;
                default: // solid
                    add(0x0180, 0);
                    fore = FillPaintKit.getFillColor(lib, row, col);
                    break;
            }
            if (fore != null) {
                add(0x0181, toRgb(fore));
            }
            int transparency = FillPaintKit.getTransparency(lib, row, col);
            if (transparency > 0 && transparency <= 100) {
                // the property is the opacity (16.16), as ShapeRecordWriter writes it
                add(0x0182, (int) ((100 - transparency) * 65536L / 100L));
            }
            if (back != null) {
                add(0x0183, toRgb(back));
            }
            if (blip != null && slideWriter != null) {
                // fillBlip: the picture of a picture or texture fill, stored as a slide picture is
                add(0x4186, addSlidePicture(blip, 1));
            }
        }
        add(0x01BF, (1 << 20) | (1 << 4));
    }

    /** Engine dash codes (0-7) as office-drawing dashing, the inverse of ShapeProperties' table. */
    private static final int[] DASHING = {0, 5, 2, 1, 3, 7, 9, 4};

    /** Engine arrowheads (0 none, 1 triangle, 2 arrow, 3 stealth, 4 diamond, 5 oval) as office-drawing ones. */
    private static final int[] ARROWS = {0, 1, 5, 2, 3, 4};

    private void addLine(SharedAttrLib lib) {
        int fillRow = object.getFillAttRow();
        int other = object.getLineOtherLib();
        if (!FillPaintKit.isFillOn(lib, fillRow, other)) {
            add(0x01FF, 1 << 19);
            return;
        }
        Color color = FillPaintKit.getFillColor(lib, fillRow, other);
        if (color != null) {
            add(0x01C0, toRgb(color));
        }
        int row = object.getLineAttRow();
        int col = object.getLineAttLib();
        float width = BorderAttrHelper.getRadius(lib, row, col);
        if (width > 0) {
            add(0x01CB, Math.round(width * 12700f));
        }
        int dash = BorderAttrHelper.getStyle(lib, row, col);
        if (dash >= 0 && dash < DASHING.length) {
            add(0x01CE, DASHING[dash]);
        }
        BaseShape shape = object.getShapeByPointer();
        if (shape != null) {
            int begin = shape.getBeginArrowStyle();
            int end = shape.getEndArrowStyle();
            if (begin > 0 && begin < ARROWS.length) {
                add(0x01D0, ARROWS[begin]);
            }
            if (end > 0 && end < ARROWS.length) {
                add(0x01D1, ARROWS[end]);
            }
            // each head's size (3 * width + length, 0 small .. 2 large each) as its width and length
            int size = shape.getBeginArrowSize();
            if (begin > 0 && begin < ARROWS.length && size >= 0) {
                add(0x01D2, size / 3);
                add(0x01D3, size % 3);
            }
            size = shape.getEndArrowSize();
            if (end > 0 && end < ARROWS.length && size >= 0) {
                add(0x01D4, size / 3);
                add(0x01D5, size % 3);
            }
        }
        add(0x01FF, (1 << 19) | (1 << 3));
    }

    private void addShadow(SharedAttrLib lib) {
        int row = object.getShadowAttRow();
        int col = object.getShadowAttLib();
        if (!CharAttrHelper.isShadowEnabled(lib, row, col)) {
            return;
        }
        Color color = CharAttrHelper.getCharColor(lib, row, col);
        if (color != null) {
            add(0x0201, toRgb(color));
        }
        double distance = CharAttrHelper.getMargin(lib, row, col);
        double direction = Math.toRadians(CharAttrHelper.getPadding(lib, row, col));
        double x = distance * Math.cos(direction);
        double y = distance * Math.sin(direction);
        if (CharAttrHelper.getVariant(lib, row, col) <= 0) {
            // a legacy style keeps its offsets as lead/gap, less the style's own shift (as the DrawingML writer takes them)
            int[] p = FcShapeLayout.getShadowParams(CharAttrHelper.getShadowType(lib, row, col),
                    CharAttrHelper.getShadowDistanceX(lib, row, col), CharAttrHelper.getShadowDistanceY(lib, row, col));
            x = p[1];
            y = p[2];
        }
        add(0x0205, (int) Math.round(x * 12700));
        add(0x0206, (int) Math.round(y * 12700));
        add(0x023F, (1 << 17) | (1 << 1));
    }

    /** An office-drawing colour: red, green, blue in the low three bytes. */
    private static int toRgb(Color c) {
        return c.getRed() | (c.getGreen() << 8) | (c.getBlue() << 16);
    }

    /**
     * The anchor: a child's own bounds in its group (61455); on a slide the client anchor in
     * master units (top, left, right, bottom as shorts); on a chart its edges in 1/4000 of the
     * chart; on a sheet the cells it spans with the
     * offsets into them (the model's lengths, SheetLayoutUtil.getCellPoint's, as 1/1024 of the column width and
     * 1/256 of the row height). A text document
     * keeps a top-level shape's position in its shape table, not in the drawing.
     */
    private void writeAnchor(byte mode, boolean child) throws IOException {
        float left = object.getX();
        float top = object.getY();
        float right = left + object.getWidth();
        float bottom = top + object.getHeight();
        float angle = object.getRotateAngle();
        if (mode == 2 && (angle >= 45 && angle < 135 || angle >= 225 && angle < 315)) {
            // a slide keeps a shape turned nearer 90 or 270 deg with its sides swapped about its
            // centre, as ShapeRecordReader turns them back
            float[] turned = FcShapeLayout.rotateBounds(left, top, right, bottom);
            left = turned[0];
            top = turned[1];
            right = turned[2];
            bottom = turned[3];
        }
        if (child) {
            FcShapeLayout.writeRecordHeader(61455, 0, 16, out);
            out.writeIntLE(toUnits(left, scaleX));
            out.writeIntLE(toUnits(top, scaleY));
            out.writeIntLE(toUnits(right, scaleX));
            out.writeIntLE(toUnits(bottom, scaleY));
        } else if (mode == 2) {
            FcShapeLayout.writeRecordHeader(61456, 0, 8, out);
            out.writeShortLE(toUnits(top, scaleY));
            out.writeShortLE(toUnits(left, scaleX));
            out.writeShortLE(toUnits(right, scaleX));
            out.writeShortLE(toUnits(bottom, scaleY));
        } else if (mode == 1 && chartMode) {
            // a shape on a chart: flags, then its edges in 1/4000 of the chart (scaleX, scaleY
            // are 4000 / the chart's width and height, set by ChartWriter)
            FcShapeLayout.writeRecordHeader(61456, 0, 18, out);
            out.writeShortLE(0);
            out.writeIntLE(Math.round(left * scaleX));
            out.writeIntLE(Math.round(top * scaleY));
            out.writeIntLE(Math.round(right * scaleX));
            out.writeIntLE(Math.round(bottom * scaleY));
        } else if (mode == 1 && sheet != null) {
            int col1 = object.getStartColumn();
            int row1 = object.getStartRow();
            int col2 = object.getEndColumn();
            int row2 = object.getEndRow();
            FcShapeLayout.writeRecordHeader(61456, 0, 18, out);
            out.writeShortLE(0);
            out.writeShortLE(col1);
            out.writeShortLE(cellOffset(object.getStartCellHorScale(), sheet.getColumnWidth(col1), 1024));
            out.writeShortLE(row1);
            out.writeShortLE(cellOffset(object.getStartCellVerScale(), sheet.getRowHeight(row1), 256));
            out.writeShortLE(col2);
            out.writeShortLE(cellOffset(object.getEndCellHorScale(), sheet.getColumnWidth(col2), 1024));
            out.writeShortLE(row2);
            out.writeShortLE(cellOffset(object.getEndCellVerScale(), sheet.getRowHeight(row2), 256));
        }
    }

    /**
     * The legacy effect of a .ppt AnimationInfoAtom for each model entrance effect (effect index,
     * style): the inverse of ShapeAnimationLoader.setAnimationEffects. {effect index, style,
     * animEffect, animEffectDirection}; a style of -1 takes any style.
     */
    private static final int[][] LEGACY_EFFECTS = {
            {2, -1, 0, 0}, {16, -1, 1, 0}, {0, 1, 2, 0}, {0, -1, 2, 1},
            {9, -1, 13, 0}, {12, -1, 14, 0}, {17, -1, 5, 0},
            {6, 1, 9, 4}, {6, 3, 9, 5}, {6, 0, 9, 6}, {6, -1, 9, 7},
            {1, 2, 10, 0}, {1, 0, 10, 1}, {1, 1, 10, 2}, {1, -1, 10, 3},
            {4, 1, 11, 0}, {4, -1, 11, 1},
            {3, 1, 12, 0}, {3, 3, 12, 1}, {3, 2, 12, 2}, {3, 0, 12, 3},
            {3, 6, 12, 4}, {3, 7, 12, 5}, {3, 4, 12, 6}, {3, 5, 12, 7},
            {11, 1, 12, 8}, {11, 0, 12, 9}, {11, 2, 12, 10}, {11, 3, 12, 11},
            {5, 1, 12, 12}, {5, 3, 12, 13}, {5, 2, 12, 14}, {5, 0, 12, 15},
            {29, 0, 12, 16}, {29, 2, 12, 17}, {29, 3, 12, 18}, {29, 5, 12, 19}, {29, 1, 12, 20}, {29, 4, 12, 21},
            {27, 0, 12, 22}, {27, 2, 12, 23}, {27, 4, 12, 24}, {27, 3, 12, 25}, {27, 1, 12, 26},
            {49, -1, 12, 27}, {44, -1, 12, 28},
    };

    /**
     * Writes the animation of a shape as ShapeAnimationLoader reads it back from the shape's client
     * data: an AnimationInfoContainer (4116) holding its AnimationInfoAtom (4081, 28 bytes: the dim
     * colour, flags, sound, delay, order, slide count, build type, effect, direction, after effect
     * and text build). The model effects 10 and 15 are the atom's effects 3 and 8 with the style as
     * direction; effects the atom cannot hold are written as effect 0 (read back as appear).
     */
    static void writeAnimation(RandomAccessStream out, AnimationEffectWriter slideWriter, ShapeObject object,
            AnimationInfo info, int shapeId) throws IOException {
        FcShapeLayout.writeRecordHeader(4116, 15, 36, out);
        FcShapeLayout.writeRecordHeader(4081, 1, 28, out);
        // dim colour: a scheme index 0..7, else an explicit colour (index 0xFE)
        int afterPlay = info.getEffectAfterPlay();
        if (afterPlay == 0) {
            out.writeIntLE((info.getAfterPlayColorIndex() & 0xFF) << 24);
        } else if (afterPlay == 1) {
            Color c = new Color(info.getAfterPlayColor());
            out.writeByte(c.getRed());
            out.writeByte(c.getGreen());
            out.writeByte(c.getBlue());
            out.writeByte(0xFE);
        } else {
            out.writeIntLE(0);
        }
        int soundId = 0;
        int soundIndex = info.getSoundIndex();
        if (soundIndex == -1) {
            soundIndex = emo.commonkit.media.sound.SoundPlayer.soundNames.length + info.getSoundPath();
        }
        if (soundIndex > 1 && slideWriter != null) {
            soundId = Math.max(0, slideWriter.getSoundId(soundIndex));
        }
        boolean media = info.getEffectType() == 4;
        int flags = 0;
        if (info.isReverse()) {
            flags |= 0x0001;
        }
        boolean automatic = info.getStartCondition() == 2;
        if (automatic) {
            flags |= 0x0004;
        }
        if (soundId > 0) {
            flags |= 0x0010;
        }
        if (media) {
            flags |= 0x0100;
        }
        if (media && info.getMovieStop() == 0) {
            flags |= 0x0400;
        }
        if (info.isHideMovieWhenNoPlay()) {
            flags |= 0x1000;
        }
        out.writeIntLE(flags);
        out.writeIntLE(soundId);
        out.writeIntLE(automatic ? Math.round(info.getPlayDelay() * 1000) : 0);
        out.writeShortLE(info.getOrderID());
        out.writeShortLE(media && info.getMovieStop() == 2 ? info.getMovieStopAfterSlide() : 0);
        int objectType = object != null ? object.getObjectType() : -1;
        if (media && (objectType == 5 || objectType == 6)) {
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        } else {
            out.writeByte(info.getComplexTextStyle() == -1 ? 1 : 2);
            int effect = 0;
            int direction = 0;
            int index = info.getEffectIndex();
            int style = info.getEffectStyle();
            if (index == 10 || index == 15) {
                effect = index == 10 ? 3 : 8;
                direction = style;
            } else {
                for (int[] e : LEGACY_EFFECTS) {
                    if (e[0] == index && (e[1] == -1 || e[1] == style)) {
                        effect = e[2];
                        direction = e[3];
                        break;
                    }
                }
            }
            out.writeByte(effect);
            out.writeByte(direction);
        }
        out.writeByte(afterPlay == 0 || afterPlay == 1 ? 1 : afterPlay == 4 ? 2 : afterPlay == 3 ? 3 : 0);
        out.writeByte(info.getTextStyle());
        out.writeByte(0); // oleVerb
        out.writeShortLE(0);
    }

    private static int cellOffset(float offset, int size, int whole) {
        if (size <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(whole, Math.round(offset * whole / size)));
    }
}
