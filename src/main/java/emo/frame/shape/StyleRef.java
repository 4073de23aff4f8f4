package emo.frame.shape;

/**
 * A floating shape's anchor in a .doc file (FSPA, 26 bytes of PlcfSpaMom/PlcfSpaHdr), the record
 * that TableInfo writes: the shape id (the key of ShapeRecordReader's map), the rectangle in twips,
 * and the flags - fHdr, bx/by (what the position is relative to: 0 margin, 1 page, 2 column or
 * paragraph), wr (the wrapping: 0 around, 1 top and bottom, 2 square, 3 none - in front of or
 * behind the text, 4 tight, 5 through), wrk (the wrapped side), fRcaSimple, fBelowText and
 * fAnchorLock. ShapeRecordReader applies it to the shape read from the drawing with the same id.
 */
public class StyleRef {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int flags;

    /** Reads the record at offset (little-endian, as the file stores it). */
    public StyleRef(byte[] data, int offset) {
        left = readInt(data, offset + 4);
        top = readInt(data, offset + 8);
        right = readInt(data, offset + 12);
        bottom = readInt(data, offset + 16);
        flags = (data[offset + 20] & 0xFF) | (data[offset + 21] & 0xFF) << 8;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    /** bx: what the horizontal position is relative to. */
    public byte getFillIndex() {
        return (byte) (flags >> 1 & 3);
    }

    /** by: what the vertical position is relative to. */
    public byte getLineIndex() {
        return (byte) (flags >> 3 & 3);
    }

    /** wr: the wrapping of the text around the shape. */
    public byte getOutlineType() {
        return (byte) (flags >> 5 & 0xF);
    }

    /** wrk: the side the text wraps on. */
    public byte getDashStyle() {
        return (byte) (flags >> 9 & 0xF);
    }

    /** fRcaSimple. */
    public boolean hasFillFlag() {
        return (flags & 1 << 13) != 0;
    }

    /** fBelowText: the shape is behind the text. */
    public boolean isBelowText() {
        return (flags & 1 << 14) != 0;
    }

    /** fAnchorLock: the anchor stays where it is. */
    public boolean hasLineFlag() {
        return (flags & 1 << 15) != 0;
    }
}
