package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.doors.DoorsSheet;
import emo.fc.f.writer.Fib;
import emo.simpletext.model.ElementUtil;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The drawing reader of a .doc document (the .doc reader BookmarkSync and its RunReader).
 * read() takes the floating shapes: their anchors (PlcfSpaMom for the main text, PlcfSpaHdr for
 * the headers: a CP each and a 26-byte FSPA, StyleRef) and the drawings of DggInfo (the
 * DggContainer, whose picture store BaseExporter reads - delayed pictures lie in the WordDocument
 * stream -, then per drawing a dgglbl byte and a DgContainer, which ShapeRecordReader reads as
 * application 3, placing each shape by the anchor of its id). convert() reads an inline picture or
 * object of the Data stream: its PICF, the shape container after it and the picture store
 * entries after that (ShapeRecordReader application 103); a horizontal rule among them gives its
 * width in percent of the text width and its alignment.
 */
public class ShapeConverter {

    private static final int DGG_CONTAINER = 0xF000;
    private static final int DG_CONTAINER = 0xF002;
    private static final int SP_CONTAINER = 0xF004;
    private static final int STORE_ENTRY = 0xF007;
    private static final int OPT = 0xF00B;
    private static final int TERTIARY_OPT = 0xF122;
    /** The fixed part of a store entry (FBSE) before its name and picture. */
    private static final int ENTRY_HEADER = 36;
    /** The PICF mapping mode of a picture stored as a shape file: a name follows the header. */
    private static final int MM_SHAPEFILE = 0x66;

    private Fib config;
    /** The WordDocument stream: the pictures a store entry points to (foDelay). */
    private RandomAccessStream stream;
    /** The table stream: DggInfo and the anchor tables. */
    private RandomAccessStream tableStream;
    /** The Data stream: the inline pictures. */
    private RandomAccessStream dataStream;
    private DoorsSheet auxRange;
    private WPDocument document;
    private ShapeFactory factory;

    /** Anchor CP -> shape id, main text and headers (each CP counted from the start of its story). */
    private Hashtable<Integer, Integer> mainAnchors;
    private Hashtable<Integer, Integer> headerAnchors;
    /** Shape id -> its anchor record. */
    private HashMap<Integer, StyleRef> anchorsById;

    private ShapeRecordReader drawingReader;
    private ShapeRecordReader inlineReader;

    private boolean relativeWidth;
    private float widthPercent;
    private int alignment;

    public ShapeConverter(Fib config, RandomAccessStream stream, RandomAccessStream tableStream,
            RandomAccessStream dataStream, DoorsSheet auxRange, WPDocument document, ShapeFactory factory) {
        this.config = config;
        this.stream = stream;
        this.tableStream = tableStream;
        this.dataStream = dataStream;
        this.auxRange = auxRange;
        this.document = document;
        this.factory = factory;
    }

    /** Reads the anchors and the drawings of the document's floating shapes. */
    public void read() throws IOException {
        if (config == null || tableStream == null) {
            return;
        }
        anchorsById = new HashMap<Integer, StyleRef>();
        factory.header = config;
        // CPs of their own story, as the reader's runs count them (a header's from the header story's start)
        mainAnchors = readAnchors(config.mainShapeAnchorsOffset, config.mainShapeAnchorsLength);
        headerAnchors = readAnchors(config.headerShapeAnchorsOffset, config.headerShapeAnchorsLength);
        int pos = config.drawingOffset;
        int end = Math.min(pos + config.drawingSize, tableStream.getLength());
        if (pos + 8 > end) {
            return;
        }
        tableStream.seek(pos);
        tableStream.readUShort();
        int type = tableStream.readUShort();
        int length = tableStream.readInt();
        if (type == DGG_CONTAINER) {
            new BaseExporter().read(tableStream, stream, Math.min(length, end - pos - 8), factory.getDataList(), factory);
            pos += 8 + length;
        }
        // OfficeArtWordDrawing: dgglbl (0 main text, 1 headers), then the drawing
        while (pos + 9 <= end) {
            tableStream.seek(pos + 1);
            tableStream.readUShort();
            type = tableStream.readUShort();
            length = tableStream.readInt();
            if (type != DG_CONTAINER || length < 0) {
                break;
            }
            if (drawingReader == null) {
                drawingReader = new ShapeRecordReader(tableStream, (byte) 3, auxRange, document, factory);
                drawingReader.setIdMap(anchorsById);
            }
            tableStream.seek(pos + 1);
            drawingReader.readRecords();
            pos += 9 + length;
        }
    }

    /** A PlcfSpa: count + 1 CPs, then count FSPAs of 26 bytes; CP -> shape id. */
    private Hashtable<Integer, Integer> readAnchors(int offset, int length) throws IOException {
        Hashtable<Integer, Integer> anchors = new Hashtable<Integer, Integer>();
        int count = (length - 4) / 30;
        if (count <= 0 || offset < 0 || offset + length > tableStream.getLength()) {
            return anchors;
        }
        int[] cps = new int[count];
        tableStream.seek(offset);
        for (int i = 0; i < count; i++) {
            cps[i] = tableStream.readInt();
        }
        byte[] records = new byte[count * 26];
        tableStream.seek(offset + (count + 1) * 4);
        int done = 0;
        while (done < records.length) {
            int n = tableStream.readBytes(records, done, records.length - done);
            if (n <= 0) {
                return anchors;
            }
            done += n;
        }
        for (int i = 0; i < count; i++) {
            int at = i * 26;
            int spid = (records[at] & 0xFF) | (records[at + 1] & 0xFF) << 8 | (records[at + 2] & 0xFF) << 16
                    | (records[at + 3] & 0xFF) << 24;
            anchors.put(cps[i], spid);
            anchorsById.put(spid, new StyleRef(records, at));
        }
        return anchors;
    }

    /** Anchor CP -> shape id of the main text's floating shapes (empty before read). */
    public Hashtable<Integer, Integer> getMainAnchors() {
        return mainAnchors;
    }

    /** Anchor CP -> shape id of the headers' floating shapes. */
    public Hashtable<Integer, Integer> getHeaderAnchors() {
        return headerAnchors;
    }

    /**
     * Reads the inline picture (or the picture of an inline object: inlineObject, its object pool
     * index) whose PICF the descriptor was read from, and places it in the document's shape sheet
     * as an inline shape. Null when the Data stream holds no shape there.
     */
    public ShapeObject convert(PictureDescriptor picture, boolean inlineObject, int index) {
        relativeWidth = false;
        widthPercent = 0;
        alignment = 0;
        if (picture == null || dataStream == null) {
            return null;
        }
        try {
            int offset = picture.getOffset();
            dataStream.seek(offset);
            int end = Math.min(offset + dataStream.readInt(), dataStream.getLength());
            int pos = offset + dataStream.readUShort();
            int mode = dataStream.readShort();
            if (mode == MM_SHAPEFILE) {
                dataStream.seek(pos);
                pos += 1 + dataStream.readUByte();
            }
            if (pos + 8 > end) {
                return null;
            }
            dataStream.seek(pos);
            dataStream.readUShort();
            int type = dataStream.readUShort();
            int length = dataStream.readInt();
            if (type != SP_CONTAINER) {
                return null;
            }
            int body = pos + 8;
            ArrayList<Object> pictures = readStoreEntries(body + length, end);
            readHorizontalRule(body, Math.min(body + length, end));
            if (inlineReader == null) {
                inlineReader = new ShapeRecordReader(dataStream, (byte) 103, auxRange, document, factory);
            } else {
                inlineReader.initWithDocument(dataStream, (byte) 103, auxRange, document, factory);
            }
            inlineReader.setContext(pictures, -1, null);
            dataStream.seek(body);
            inlineReader.readShapeRecord(length, null, false);
            ShapeObject shape = inlineReader.getCurrentObject();
            if (shape != null) {
                // the PICF's size (points, scaled in percent), as RunReader sizes an embedded
                // object's picture
                float width = picture.getScaleX() == 0 ? picture.getWidth() : picture.getScaleX() * picture.getWidth() / 100f;
                float height = picture.getScaleY() == 0 ? picture.getHeight() : picture.getScaleY() * picture.getHeight() / 100f;
                shape.setStartEnd(0f, 0f, width * Units.scale, height * Units.scale);
                shape.setLayoutType((byte) 6);
                shape.setCoordinateState((byte) 1);
                int column = ElementUtil.getColumnCount(auxRange, 49);
                auxRange.setCellObjectForFC(49, column, shape);
                shape.setColumnNumber(column);
            }
            return shape;
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    /** The pictures of the store entries that follow an inline shape, in order (path or null). */
    private ArrayList<Object> readStoreEntries(int pos, int end) throws IOException {
        ArrayList<Object> pictures = new ArrayList<Object>();
        while (pos + 8 <= end) {
            dataStream.seek(pos);
            dataStream.readUShort();
            int type = dataStream.readUShort();
            int length = dataStream.readInt();
            if (type != STORE_ENTRY || length < 0) {
                break;
            }
            String path = null;
            if (length >= ENTRY_HEADER) {
                dataStream.seek(pos + 8 + ENTRY_HEADER - 3);
                int blip = pos + 8 + ENTRY_HEADER + dataStream.readUByte();
                int blipEnd = Math.min(pos + 8 + length, end);
                if (blip + 8 <= blipEnd) {
                    ShapeParser parser = new ShapeParser();
                    parser.parse(dataStream, blip, blipEnd - blip, null);
                    path = parser.getShape();
                }
            }
            pictures.add(path);
            pos += 8 + length;
        }
        return pictures;
    }

    /**
     * The horizontal rule properties of the shape's property tables: fHorizRule (group shape
     * booleans 0x03BF, bit 11, its use flag bit 27), pctHR (0x0393, tenths of a percent of the
     * text width, 1000 when absent) and alignHR (0x0394: 0 left, 1 centre, 2 right).
     */
    private void readHorizontalRule(int pos, int end) throws IOException {
        boolean rule = false;
        int percent = 1000;
        int align = 0;
        while (pos + 8 <= end) {
            dataStream.seek(pos);
            int count = dataStream.readUShort() >> 4;
            int type = dataStream.readUShort();
            int length = dataStream.readInt();
            if (type == OPT || type == TERTIARY_OPT) {
                for (int i = 0; i < count && dataStream.getMark() + 6 <= pos + 8 + length; i++) {
                    int id = dataStream.readUShort() & 0x3FFF;
                    int value = dataStream.readInt();
                    if (id == 0x03BF && (value & (1 << 27)) != 0) {
                        rule = (value & (1 << 11)) != 0;
                    } else if (id == 0x0393) {
                        percent = value;
                    } else if (id == 0x0394) {
                        align = value;
                    }
                }
            }
            pos += 8 + Math.max(length, 0);
        }
        relativeWidth = rule;
        if (rule) {
            widthPercent = percent / 10f;
            alignment = align;
        }
    }

    /** The last converted shape is a horizontal rule sized in percent of the text width. */
    public boolean hasRelativeWidth() {
        return relativeWidth;
    }

    /** Its width in percent of the text width. */
    public float getRelativeWidth() {
        return widthPercent;
    }

    /** Its alignment, as the paragraph's: 0 left, 1 centre, 2 right. */
    public int getAlignment() {
        return alignment;
    }

    public void dispose() {
        if (drawingReader != null) {
            drawingReader.release();
            drawingReader = null;
        }
        if (inlineReader != null) {
            inlineReader.release();
            inlineReader = null;
        }
        if (anchorsById != null) {
            anchorsById.clear();
            anchorsById = null;
        }
        mainAnchors = null;
        headerAnchors = null;
        config = null;
        stream = null;
        tableStream = null;
        dataStream = null;
        auxRange = null;
        document = null;
        factory = null;
    }
}
