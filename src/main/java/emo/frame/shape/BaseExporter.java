package emo.frame.shape;

import app.convert.RandomAccessStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the drawing group of a .ppt file (the DggContainer, 0xF000, that SlideRecordReader meets):
 * the pictures of its picture store (BStoreContainer 0xF001). Each store entry (FBSE 0xF007) holds
 * its picture record or points into the Pictures stream (foDelay); ShapeParser writes the picture
 * to a temporary file. The table gets one entry per store entry in store order - the file's path,
 * a built-in pattern's index, or null for an empty or unreadable entry - so that a shape's picture index (pib, counted from 1)
 * finds its picture in ShapeRecordReader.readPictureData. The other records of the group are
 * skipped.
 */
public class BaseExporter {

    private static final int STORE = 0xF001;
    private static final int STORE_ENTRY = 0xF007;
    /** The fixed part of a store entry: types, id, tag, size, reference count, offset, usage, name length. */
    private static final int ENTRY_HEADER = 36;

    /**
     * Reads length bytes of the group's body from the stream's position; the stream is left at
     * the end of the group.
     */
    public void read(RandomAccessStream stream, RandomAccessStream pictures, int length, ArrayList<Object> table,
            ShapeFactory factory) throws IOException {
        int end = stream.getMark() + length;
        while (stream.getMark() + 8 <= end) {
            stream.readUShort();
            int type = stream.readUShort();
            int size = stream.readInt();
            int body = stream.getMark();
            if (type == STORE) {
                readStore(stream, pictures, Math.min(body + size, end), table);
            }
            stream.skip(body + size);
        }
        stream.skip(end);
    }

    private void readStore(RandomAccessStream stream, RandomAccessStream pictures, int end, ArrayList<Object> table)
            throws IOException {
        while (stream.getMark() + 8 <= end) {
            stream.readUShort();
            int type = stream.readUShort();
            int size = stream.readInt();
            int body = stream.getMark();
            if (type == STORE_ENTRY) {
                table.add(size >= ENTRY_HEADER ? readEntry(stream, pictures, body + size) : null);
            }
            stream.skip(body + size);
        }
    }

    /** The picture of one store entry, written to a file: its path, or null; a built-in pattern (ErrorSink's id): its index. */
    private Object readEntry(RandomAccessStream stream, RandomAccessStream pictures, int end) throws IOException {
        // btWin32, btMacOS, rgbUid (16), tag (2)
        stream.seekRelative(2);
        byte[] id = new byte[17];
        stream.readBytes(id, 0, 17);
        stream.seekRelative(1);
        for (int i = 0; i < ErrorSink.IMAGE_IDS.length; i++) {
            if (java.util.Arrays.equals(id, ErrorSink.IMAGE_IDS[i])) {
                return Integer.valueOf(i);
            }
        }
        int pictureSize = stream.readInt();
        stream.seekRelative(4); // cRef
        int offset = stream.readInt(); // foDelay
        stream.seekRelative(1); // usage
        int nameLength = stream.readUByte();
        stream.seekRelative(2 + nameLength);
        ShapeParser parser = new ShapeParser();
        int inline = end - stream.getMark();
        if (inline >= 8) {
            // the picture record follows the entry
            parser.parse(stream, stream.getMark(), inline, null);
        } else if (pictures != null && pictureSize >= 8 && offset >= 0
                && offset + 8 <= pictures.getLength()) {
            parser.parse(pictures, offset, Math.min(pictureSize, pictures.getLength() - offset), null);
        }
        return parser.getShape();
    }
}
