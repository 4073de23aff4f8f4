package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.BitFlags;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The drawing of a text document (.doc) while DocWriter writes it: one shape context for the main
 * text and one for headers/footers, whose kind-3 data stores collect the text-box shapes
 * (objects/ids) and the paragraphs of their text (paragraphs/offsets) that DocWriter writes after
 * the body text. shapeId is the first shape id of the drawing; ShapeRecordWriter numbers the shapes
 * it writes for this table above it.
 */
public class TableInfo {
    /** First shape id of the document's drawing (shape ids of mode 3 start 1024 above it). */
    public int shapeId;

    private WPDocument document;
    private ShapeContext bodyContext;
    private ShapeContext headerContext;
    /** The column number (ShapeObject.getColumnNumber) of each text box at its shape id, -1 between. */
    private IntList columnTable = new IntList();
    private boolean autoLayout;
    /** The floating shapes of the main text and of the headers and footers (see setShapes). */
    private ShapeObject[] deletedShapes;
    private ShapeObject[] shapes;
    /** The main text's and the headers' drawings (DgContainers) that setShapes wrote. */
    private RandomAccessStream mainDrawing;
    private RandomAccessStream headerDrawing;
    /** The ids and text boxes of the inline objects' shapes, apart from the two drawings. */
    private ShapeContext inlineContext;

    public TableInfo(WPDocument document) throws IOException {
        this.document = document;
        this.bodyContext = new ShapeContext();
        this.headerContext = new ShapeContext();
        // Both stores are opened now: DocWriter reads their lists without creating them.
        this.bodyContext.getDataStore();
        this.headerContext.getDataStore();
    }

    /** The shape context of the main text, or of the headers and footers. */
    private ShapeContext getContext(boolean isHeader) {
        return isHeader ? headerContext : bodyContext;
    }

    private ShapeDataStore getStore(boolean isHeader) {
        try {
            return getContext(isHeader).getDataStore();
        } catch (IOException e) {
            return null;
        }
    }

    /** Paragraphs of the text boxes' text, in the order of the text boxes. */
    public ArrayList<ParagraphElement> getParagraphs(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.paragraphs : null;
    }

    /** Start offset of each of getParagraphs' paragraphs. */
    public ArrayList<Long> getParagraphStarts(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.offsets : null;
    }

    /** Shape id of each text box, in the same order. */
    public ArrayList<Integer> getParagraphEnds(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.ids : null;
    }

    /** The text-box shapes of the main text or of the headers and footers. */
    public Vector<ShapeObject> getShapes(boolean isHeader) {
        ShapeDataStore store = getStore(isHeader);
        return store != null ? store.objects : null;
    }

    /**
     * The shape anchors (FSPA, 26 bytes each) of the main text, the data of DocWriter's PlcfSpaMom
     * (FIB entry 474); null while the store holds none.
     */
    public RandomAccessStream getMainStream() throws IOException {
        ShapeDataStore store = getStore(false);
        return store != null ? store.getSpaStream() : null;
    }

    /** The same for the headers and footers (PlcfSpaHdr, FIB entry 482). */
    public RandomAccessStream getHeaderStream() throws IOException {
        ShapeDataStore store = getStore(true);
        return store != null ? store.getSpaStream() : null;
    }

    public IntList getColumnTable() {
        return columnTable;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * The floating shapes anchored in the main text (deleted: DocWriter's list of them) and in the
     * headers and footers (kept), each in the order of their anchors; either may be null. Both
     * drawings are written now (into temporary streams that writeAt copies): this gives every
     * shape its id and its anchor record (getMainStream/getHeaderStream) and collects the text
     * boxes, whose text DocWriter writes before the drawing group goes out.
     */
    public void setShapes(ShapeObject[] deleted, ShapeObject[] kept) {
        this.deletedShapes = deleted;
        this.shapes = kept;
        try {
            mainDrawing = writeDrawing(bodyContext, deleted, false);
            // The header drawing is the document's second: its ids follow the main drawing's,
            // and the drawing group counts both from the header context, whose picture store
            // holds the main drawing's pictures first.
            headerContext.getDrawings().addAll(bodyContext.getDrawings());
            headerContext.getPictureHeaders().addAll(bodyContext.getPictureHeaders());
            headerContext.setObjectOffset(bodyContext.getBaseShapeId());
            headerDrawing = writeDrawing(headerContext, kept, true);
        } catch (IOException e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * One drawing (DgContainer, 0xF002) of a text document into a temporary stream, and the anchor
     * (FSPA) of each of its top-level shapes into the context's store.
     */
    private RandomAccessStream writeDrawing(ShapeContext context, ShapeObject[] objects, boolean isHeader)
            throws IOException {
        RandomAccessStream out = BitFlags.openFile(
                new File(BitFlags.getTempPath(isHeader ? "hdrdrawing.bin" : "maindrawing.bin")), "rw", false);
        try {
        int start = out.getMark();
        FcShapeLayout.writeRecordHeader(0xF002, 0x0F, 0, out);
        new ShapeRecordWriter((byte) 3, context, this).writeAll(objects, true, out);
        out.writeRange(start + 4, out.getMark() - start - 8);
        // Closes the drawing: its shape count and id block go to the context's list.
        context.beginSlide();
        // The column table by shape id: DocWriter takes a text box's id (its FTXBXS lid) as the
        // index of its column number.
        for (ShapeObject box : context.getDataStore().objects) {
            int spid = context.getColumnShapeId(box.getColumnNumber());
            while (columnTable.size() <= spid) {
                columnTable.add(-1);
            }
            columnTable.set(spid, box.getColumnNumber());
        }
        if (objects != null) {
            ShapeDataStore store = context.getDataStore();
            for (ShapeObject shape : objects) {
                if (shape != null) {
                    store.writeSpa(buildAnchor(context, shape, isHeader));
                }
            }
        }
        return out;
        } catch (IOException e) {
            out.dispose();
            throw e;
        }
    }

    /**
     * A shape's FSPA (26 bytes): its id, its rectangle in twips from the position it is aligned to
     * (page margin, page, or column/paragraph for character/line), the flags (fHdr; bx, by; the
     * wrapping wr and side wrk; fBelowText for a shape behind the text; fAnchorLock) and cTxbx 0.
     */
    private static byte[] buildAnchor(ShapeContext context, ShapeObject shape, boolean isHeader) {
        int left = twips(shape.getX(true));
        int top = twips(shape.getY(true));
        int right = left + twips(shape.getWidth());
        int bottom = top + twips(shape.getHeight());
        float angle = shape.getRotateAngle();
        if (angle >= 45 && angle < 135 || angle >= 225 && angle < 315) {
            // Word keeps a shape turned nearer 90 or 270 deg by its turned box, as ShapeRecordReader turns it back
            int d = (right - left - (bottom - top)) / 2;
            left += d;
            right -= d;
            top -= d;
            bottom += d;
        }
        int bx = Math.min(Math.max(shape.getHorAlignTo(), 0), 2);
        int by = Math.min(Math.max(shape.getVerAlignTo(), 0), 2);
        int wr;
        boolean below = false;
        switch (shape.getLayoutType()) {
            case 1:
                wr = 4; // tight
                break;
            case 2:
                wr = 5; // through
                break;
            case 3:
                wr = 1; // top and bottom
                break;
            case 4:
                wr = 3; // behind the text
                below = true;
                break;
            case 5:
                wr = 3; // in front of the text
                break;
            default:
                wr = 2; // square
                break;
        }
        int wrk = Math.min(Math.max(shape.getWrapTextType(), 0), 3);
        int flags = (isHeader ? 1 : 0) | bx << 1 | by << 3 | wr << 5 | wrk << 9 | (below ? 1 << 14 : 0)
                | (shape.isAnchorLock() ? 1 << 15 : 0);
        byte[] b = new byte[26];
        putInt(b, 0, context.getColumnShapeId(shape.getColumnNumber()));
        putInt(b, 4, left);
        putInt(b, 8, top);
        putInt(b, 12, right);
        putInt(b, 16, bottom);
        b[20] = (byte) flags;
        b[21] = (byte) (flags >> 8);
        return b;
    }

    /**
     * An inline object's picture record in the Data stream at offset (where the run's picture
     * location points): the PICF (68 bytes: lcb, cbHeader 0x44, mm 0x64 - the picture is an office
     * drawing shape -, the shape's size in twips as dxaGoal/dyaGoal at 100 % scale) followed by the
     * shape's own container (the OfficeArtInlineSpContainer), written by the drawing's shape writer
     * outside the two drawings. The flag DocWriter passes (false at every call) selects nothing
     * here.
     */
    public void writeInlineShape(ShapeObject shape, int offset, RandomAccessStream data, boolean flag)
            throws IOException {
        if (shape == null || data == null) {
            return;
        }
        byte[] container = writeInlineContainer(shape);
        byte[] picf = new byte[68];
        putInt(picf, 0, picf.length + container.length);
        putShort(picf, 4, 0x44);
        putShort(picf, 6, 0x64);
        putShort(picf, 28, twips(shape.getWidth()));
        putShort(picf, 30, twips(shape.getHeight()));
        putShort(picf, 32, 1000);
        putShort(picf, 34, 1000);
        data.seek(offset);
        data.write(picf);
        data.write(container);
    }

    /**
     * The shape's container alone: the shape writer writes it as the only shape of a drawing of its
     * own (the drawing record, then the group container with the root shape first), and the record
     * after the root shape is taken, followed by the store entry of its picture.
     */
    private byte[] writeInlineContainer(ShapeObject shape) throws IOException {
        if (inlineContext == null) {
            inlineContext = new ShapeContext();
        }
        RandomAccessStream out = BitFlags.openFile(new File(BitFlags.getTempPath("inlineshape.bin")), "rw", false);
        try {
            new ShapeRecordWriter((byte) 3, inlineContext, this).writeAll(new ShapeObject[]{shape}, false, out);
            inlineContext.beginSlide();
            // The drawing record (8 + 8 bytes), the group container's header (8), the root shape.
            out.seek(16 + 8 + 4);
            int child = 16 + 8 + 8 + out.readInt();
            out.seek(child + 4);
            int length = 8 + out.readInt();
            // then the store entry of its picture, which its pib (1) names
            ArrayList<byte[]> pictures = inlineContext.getPictureHeaders();
            int size = length;
            for (byte[] entry : pictures) {
                size += entry.length;
            }
            byte[] bytes = new byte[size];
            out.seek(child);
            out.readBytes(bytes, 0, length);
            for (byte[] entry : pictures) {
                System.arraycopy(entry, 0, bytes, length, entry.length);
                length += entry.length;
            }
            pictures.clear();
            return bytes;
        } finally {
            out.dispose();
        }
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    /** Engine units (Units.UNITS_PER_POINT per point) as twips. */
    private static int twips(float value) {
        return Math.round(value / Units.UNITS_PER_POINT * 20f);
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    /**
     * The document's office drawing content at the table stream's end (FIB DggInfo): the drawing
     * group (DggContainer: the id clusters of both drawings and the picture store), then the main
     * text's drawing (dgglbl 0) and the headers' (dgglbl 1), as setShapes wrote them. cp (the text's
     * end) is not needed by this layout.
     */
    public void writeAt(int cp, RandomAccessStream table) throws IOException {
        if (mainDrawing == null) {
            setShapes(deletedShapes, shapes);
        }
        int start = table.getMark();
        FcShapeLayout.writeRecordHeader(0xF000, 0x0F, 0, table);
        new TimingWriter(table, headerContext).write((byte) 3);
        table.writeRange(start + 4, table.getMark() - start - 8);
        table.writeByte(0);
        copyAll(mainDrawing, table);
        table.writeByte(1);
        copyAll(headerDrawing, table);
    }

    private static void copyAll(RandomAccessStream from, RandomAccessStream to) throws IOException {
        if (from != null) {
            from.seek(0);
            from.copyTo(to, from.getLength());
        }
    }

    /**
     * The picture data the drawings' writers queued to go after the text (their pictures' BLIPs,
     * each entry its bytes, then by its kind the file (0), the picture (1) or the attached picture
     * (2) it names), in queueing order; null when nothing is queued.
     */
    public RandomAccessStream getTailStream() throws IOException {
        ArrayList<Object> pending = new ArrayList<Object>(bodyContext.getPendingData());
        pending.addAll(headerContext.getPendingData());
        if (pending.isEmpty()) {
            return null;
        }
        RandomAccessStream out = BitFlags.openFile(new File(BitFlags.getTempPath("drawingtail.bin")), "rw", false);
        for (Object entry : pending) {
            Object[] objs = (Object[]) entry;
            if (objs[0] instanceof byte[]) {
                out.write((byte[]) objs[0]);
            }
            int kind = objs[2] instanceof Integer ? (Integer) objs[2] : -1;
            if (kind == 0 && objs[1] instanceof String) {
                RandomAccessStream file = BitFlags.openFile(new File((String) objs[1]), "r", false);
                try {
                    copyAll(file, out);
                } finally {
                    file.dispose();
                }
            } else if (kind == 1) {
                PictureStreamUtil.writePicture(objs[1], out, 0);
            } else if (kind == 2) {
                PictureStreamUtil.writePicture(objs[1], out, 3);
            }
        }
        return out;
    }

    /**
     * A list level's picture bullet (DocWriter.writePictureBullets: its picture file, its number
     * among the document's picture bullets and how many are numbered): true when the picture can be
     * placed - a readable, non-empty file -, and DocWriter then writes the bullet's character in the
     * _PictureBullets range. Placing the picture's bytes (in the Data stream, where that
     * character's run would point with sprmCPicLocation) is the run writer's part, not done here.
     */
    public boolean addPictureBullet(DoorsSheet auxSheet, String path, int pictureIndex, int count) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    /** Drops the shapes and the column table; the stores stay until dispose. */
    public void release() {
        deletedShapes = null;
        shapes = null;
        columnTable = new IntList();
        document = null;
    }

    /** Closes both contexts and their stores' temporary streams. */
    public void dispose() {
        release();
        if (bodyContext != null) {
            bodyContext.dispose();
            bodyContext = null;
        }
        if (headerContext != null) {
            headerContext.dispose();
            headerContext = null;
        }
        if (inlineContext != null) {
            inlineContext.dispose();
            inlineContext = null;
        }
        if (mainDrawing != null) {
            mainDrawing.dispose();
            mainDrawing = null;
        }
        if (headerDrawing != null) {
            headerDrawing.dispose();
            headerDrawing = null;
        }
    }
}
