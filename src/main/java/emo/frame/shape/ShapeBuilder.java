package emo.frame.shape;

import java.io.File;
import java.io.IOException;

import app.convert.RandomAccessStream;
import emo.commonkit.BitFlags;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.WriterContext;
import emo.main.MainControl;

/**
 * The embedded-object helper a reader keeps once per file (made on first use by
 * BiffWorkbookReader.getShapeBuilder, WorkbookReader.getShapeHelper and the .doc reader's
 * BookmarkSync.getShapeBuilder) and hands to the shape readers it creates (ShapeReader keeps it
 * beside its stream). exportObjectFile extracts an embedded OLE object from the file's compound
 * document (getImagePath and getDisplayType read the presentation of the object last exported,
 * getProperties its picture descriptor).
 */
public class ShapeBuilder {

    /** The object being read is an ActiveX control (a CONTROL field); set by the .doc reader per object. */
    public boolean oleCom;

    /** The storage of the object last exported; the reader drops it when it is done with the object. */
    public WriterContext cachedData;

    /** The compound file cachedData was found in. */
    private CompoundDocumentReader cachedSource;

    public ShapeBuilder() {
    }

    /**
     * Extracts an embedded OLE object from the compound file: its storage - a Word document's
     * ObjectPool\_id for kind 4, a workbook's MBD%08X for kind 5 - saved as a compound file of its
     * own, the object's file (OleObject's metafile path). A negative kind gives the object's
     * presentation picture instead (the picture of its "\2OlePres000" stream, as an equation is
     * shown). Null when the file holds no such object or picture.
     */
    public String exportObjectFile(CompoundDocumentReader reader, int id, int kind) throws IOException {
        cachedData = null;
        if (reader == null || reader.directoryTree == null) {
            return null;
        }
        WriterContext storage;
        if (Math.abs(kind) == 4) {
            WriterContext pool = findChild(reader.directoryTree, "ObjectPool");
            storage = pool != null ? findChild(pool, "_" + id) : null;
        } else {
            storage = findChild(reader.directoryTree, String.format("MBD%08X", id));
        }
        if (storage == null || storage.getData().type != 1) {
            return null;
        }
        cachedData = storage;
        cachedSource = reader;
        if (kind < 0) {
            return exportPresentation(reader, storage);
        }
        CompoundDocumentWriter builder = new CompoundDocumentWriter();
        WriterContext copy = builder.copyEntry(storage, reader, false);
        copy.getData().setName("Root Entry");
        String path = BitFlags.getTempPath(".ole");
        return builder.save(copy, new File(path), MainControl.isWeb, false) ? path : null;
    }

    /**
     * The picture descriptor (PICF) of the object last exported (see exportObjectFile), from its
     * storage's "\3PIC" stream: the .doc reader sizes an embedded object whose PICF is not in the
     * data stream by it. Null when the storage has none.
     */
    public PictureDescriptor getProperties() throws IOException {
        WriterContext node = cachedData != null ? findChild(cachedData, "\u0003PIC") : null;
        if (node == null || cachedSource == null) {
            return null;
        }
        RandomAccessStream in;
        try {
            in = cachedSource.getEntryStream(node.getData(), false);
        } catch (emo.commonobj.ConvertException e) {
            return null;
        }
        return in != null && in.getLength() >= 0x24 ? new PictureDescriptor(0, in) : null;
    }

    /** The presentation picture of the object last exported (see exportObjectFile), or null. */
    public String getImagePath() throws IOException {
        return cachedData != null ? exportPresentation(cachedSource, cachedData) : null;
    }

    /**
     * How the object last exported is shown: 1 as an icon (its presentation's aspect is
     * DVASPECT_ICON, 4), 0 as its content (also when the presentation can't be read).
     */
    public int getDisplayType() {
        try {
            RandomAccessStream in = cachedData != null ? openPresentation(cachedSource, cachedData) : null;
            if (in == null) {
                return 0;
            }
            in.seekRelative(4);
            int deviceSize = in.readInt();
            in.seekRelative(Math.max(deviceSize - 4, 0));
            return in.readInt() == 4 ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The storage's "\2OlePres000" stream just after its clipboard format marker (0xFFFFFFFF, a
     * standard format follows), or null when the storage has none.
     */
    private static RandomAccessStream openPresentation(CompoundDocumentReader reader, WriterContext storage) throws IOException {
        WriterContext node = findChild(storage, "\u0002OlePres000");
        if (node == null || reader == null) {
            return null;
        }
        RandomAccessStream in;
        try {
            in = reader.getEntryStream(node.getData(), false);
        } catch (emo.commonobj.ConvertException e) {
            return null;
        }
        if (in == null || in.getLength() < 40) {
            return null;
        }
        in.seek(0);
        return in.readInt() == -1 ? in : null;
    }

    private static WriterContext findChild(WriterContext node, String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            WriterContext child = node.getChild(i);
            if (name.equalsIgnoreCase(child.getData().name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The picture of an OLEPresentationStream: the clipboard format (0xFFFFFFFF then a standard
     * format), the target device, aspect, lindex, advf, a reserved value, the size in HIMETRIC and
     * the data. A metafile (3) gets its placeable header, an enhanced metafile (14) is written as
     * it is, a DIB (8) gets a bitmap file header.
     */
    private static String exportPresentation(CompoundDocumentReader reader, WriterContext storage) throws IOException {
        RandomAccessStream in = openPresentation(reader, storage);
        if (in == null) {
            return null;
        }
        int format = in.readInt();
        int deviceSize = in.readInt();
        in.seekRelative(Math.max(deviceSize - 4, 0));
        in.seekRelative(16);
        int width = in.readInt();
        int height = in.readInt();
        int size = in.readInt();
        if (size <= 0 || in.getPosition() + size > in.getLength()) {
            return null;
        }
        byte[] data = new byte[size];
        in.readBytes(data, 0, size);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        String extension;
        if (format == 3) {
            extension = ".wmf";
            // placeable header: key, handle, bounds in twips (1440 an inch), reserved, checksum
            int[] words = {0xCDD7, 0x9AC6, 0, 0, 0, Math.round(width * 1440f / 2540f),
                    Math.round(height * 1440f / 2540f), 1440, 0, 0};
            int checksum = 0;
            for (int w : words) {
                checksum ^= w & 0xFFFF;
                out.write(w & 0xFF);
                out.write((w >> 8) & 0xFF);
            }
            out.write(checksum & 0xFF);
            out.write((checksum >> 8) & 0xFF);
        } else if (format == 14) {
            extension = ".emf";
        } else if (format == 8 && size >= 40) {
            extension = ".bmp";
            int headerSize = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
            int bits = (data[14] & 0xFF) | (data[15] & 0xFF) << 8;
            int compression = data[16] & 0xFF;
            int colors = (data[32] & 0xFF) | (data[33] & 0xFF) << 8 | (data[34] & 0xFF) << 16 | (data[35] & 0xFF) << 24;
            if (colors == 0 && bits <= 8) {
                colors = 1 << bits;
            }
            // the three colour masks of a BI_BITFIELDS bitmap follow a 40-byte header
            int masks = compression == 3 && headerSize == 40 ? 12 : 0;
            int offset = 14 + headerSize + masks + colors * 4;
            int fileSize = 14 + size;
            byte[] header = {'B', 'M', (byte) fileSize, (byte) (fileSize >> 8), (byte) (fileSize >> 16),
                    (byte) (fileSize >> 24), 0, 0, 0, 0, (byte) offset, (byte) (offset >> 8), (byte) (offset >> 16),
                    (byte) (offset >> 24)};
            out.write(header, 0, header.length);
        } else {
            return null;
        }
        out.write(data, 0, data.length);
        File file = new File(BitFlags.getTempPath(extension));
        java.nio.file.Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }
}
