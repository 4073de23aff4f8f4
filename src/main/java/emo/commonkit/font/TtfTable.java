package emo.commonkit.font;

import java.io.IOException;

/**
 * One table of a TrueType font file, read from its offset in the file. The constants are the
 * sizes of the font header fields that TtfFileReader skips to reach the table directory.
 */
public abstract class TtfTable {

    /** The sfnt version before the table count. */
    public static final int SFNT_PREFIX_SIZE = 4;
    /** Each of searchRange, entrySelector and rangeShift after the table count. */
    public static final int HEADER_FIELD_SIZE = 2;
    /** A table tag, and the checksum after it. */
    public static final int TAG_SIZE = 4;

    protected final int offset;
    protected final int length;

    protected TtfTable(TtfFileReader reader, int offset, int length) throws IOException {
        this.offset = offset;
        this.length = length;
        read(reader);
    }

    /** Reads the fields the table keeps; the reader is positioned by the table itself. */
    protected abstract void read(TtfFileReader reader) throws IOException;

    /** Four bytes, most significant first. */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | (b4 & 0xFF);
    }
}
