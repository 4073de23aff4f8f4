package emo.commonkit.isf;

/**
 * Read cursor over the bytes of an ink stream. Reading past the end gives 0 and leaves the cursor
 * at the end.
 */
public class ByteStream {

    private final byte[] data;
    private int pos;

    public ByteStream(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public ByteStream(GrowableBuffer buffer) {
        this(buffer == null ? null : buffer.toByteArray());
    }

    public long position() {
        return pos;
    }

    public boolean isAtEnd() {
        return pos >= data.length;
    }

    /** Moves the cursor by n bytes, backwards when n is negative, kept within the data. */
    public void skip(int n) {
        pos = Math.max(0, Math.min(data.length, pos + n));
    }

    /** The next byte, 0 to 255. */
    public int readByte() {
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    /** The next length bytes (fewer at the end of the data) as a buffer positioned at 0. */
    public GrowableBuffer readBuffer(short length) {
        int n = Math.max(0, Math.min(length & 0xFFFF, data.length - pos));
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        pos += n;
        return new GrowableBuffer(out);
    }
}
