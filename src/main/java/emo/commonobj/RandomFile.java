package emo.commonobj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.convert.RandomAccessStream;

/**
 * A random access stream over a byte buffer. It reads low byte first, as the Office binary formats are;
 * writeShort and writeInt write high byte first, the other writers low byte first. It is
 * made from a file (mode "r" reads it in; a mode with "w", or an empty mode, writes the buffer
 * back to the file on flushStream and close) or from bytes in memory.
 */
public class RandomFile implements RandomAccessStream {

    private byte[] data;

    private int length;

    private int pos;

    private final File file;

    private final boolean writeBack;

    public RandomFile() {
        this(new byte[256], 0, null, false);
    }

    public RandomFile(String path, String mode) throws IOException {
        this(path == null ? null : new File(path), mode);
    }

    public RandomFile(File file, String mode) throws IOException {
        this.file = file;
        String m = mode == null ? "" : mode;
        this.writeBack = file != null && (m.indexOf('w') >= 0 || m.length() == 0);
        if (file != null && file.exists() && (m.indexOf('r') >= 0 || m.length() == 0)) {
            byte[] bytes = readAll(file);
            this.data = bytes.length == 0 ? new byte[256] : bytes;
            this.length = bytes.length;
        } else if (file != null && m.indexOf('w') < 0 && m.length() > 0) {
            throw new java.io.FileNotFoundException(file.getPath());
        } else {
            this.data = new byte[256];
        }
    }

    /** A stream over data; capacity is the room made for writing. */
    public RandomFile(byte[] bytes, String mode, int capacity) {
        this(bytes == null ? new byte[Math.max(capacity, 16)] : bytes, bytes == null ? 0 : bytes.length, null, false);
    }

    private RandomFile(byte[] data, int length, File file, boolean writeBack) {
        this.data = data;
        this.length = length;
        this.file = file;
        this.writeBack = writeBack;
    }

    private static byte[] readAll(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[(int) f.length()];
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return off == buf.length ? buf : Arrays.copyOf(buf, off);
        } finally {
            in.close();
        }
    }

    private void ensure(int size) {
        if (size > data.length) {
            data = Arrays.copyOf(data, Math.max(size, data.length * 2));
        }
    }

    private int next() throws IOException {
        if (pos >= length) {
            throw new java.io.EOFException();
        }
        return data[pos++] & 255;
    }

    private void put(int b) {
        ensure(pos + 1);
        data[pos++] = (byte) b;
        if (pos > length) {
            length = pos;
        }
    }

    // ---------------------------------------------------------------- position

    @Override
    public long getPointer() {
        return pos;
    }

    @Override
    public int getPosition() {
        return pos;
    }

    /**
     * Reads two bytes, the first as the high byte: the type of an OBJ sub-record as its only caller,
     * ShapeRecordReader.parseObjectRecords, switches on it (0x1500 for ftCmo).
     */
    @Override
    public int getOffset() throws IOException {
        int first = next() & 0xFF;
        return first << 8 | next() & 0xFF;
    }

    /** The position, as the record readers and writers ask for it. */
    @Override
    public int getMark() {
        return pos;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getAvailable() {
        return Math.max(0, length - pos);
    }

    @Override
    public void seek(long offset) {
        pos = (int) Math.max(0, offset);
    }

    public void seek(int offset) {
        seek((long) offset);
    }

    /** Writes value as eight bytes (the record writers' 64-bit fields). */
    @Override
    public void setPosition(long value) {
        writeLong(value);
    }

    /** Writes value as two bytes (the record writers' 16-bit fields). */
    @Override
    public void skipTo(int value) {
        writeShortLE(value);
    }

    @Override
    public void seekRelative(int offset) {
        pos = Math.max(0, pos + offset);
    }

    /** Moves to offset counted from the start: the callers' absolute seek. */
    @Override
    public void skip(int offset) {
        seek(offset);
    }

    /** Writes value as four bytes (the record writers' 32-bit fields). */
    @Override
    public void skipBytes(int value) {
        writeIntLE(value);
    }

    /** Writes flag as a two-byte field (the BIFF writers' boolean words). */
    @Override
    public void setAppend(boolean flag) {
        writeShortLE(flag ? 1 : 0);
    }

    @Override
    public void setSize(int size) {
        ensure(size);
        length = size;
        if (pos > length) {
            pos = length;
        }
    }

    /** Writes n zero bytes (the record writers' reserved fields). */
    @Override
    public void truncate(int n) {
        fillByte(n, (byte) 0);
    }

    @Override
    public byte[] getData() {
        return Arrays.copyOf(data, length);
    }

    @Override
    public File getFile() {
        return file;
    }

    // ---------------------------------------------------------------- reading

    @Override
    public byte readByte() throws IOException {
        return (byte) next();
    }

    @Override
    public short readShort() throws IOException {
        int lo = next();
        return (short) (lo | next() << 8);
    }

    @Override
    public short readUnsignedShort() throws IOException {
        return readShort();
    }

    public int readUShort() throws IOException {
        return readShort() & 0xffff;
    }

    @Override
    public char readChar() throws IOException {
        return (char) readShort();
    }

    @Override
    public int readInt() throws IOException {
        int b0 = next(), b1 = next(), b2 = next(), b3 = next();
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    /** Reads an unsigned 16-bit field (record types, versions and lengths of the record readers). */
    @Override
    public int readVarInt() throws IOException {
        return readUShort();
    }

    @Override
    public long readLong() throws IOException {
        long lo = readInt() & 0xffffffffL;
        return lo | (long) readInt() << 32;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public int readBytes(byte[] b, int offset, int len) {
        int n = Math.min(len, length - pos);
        if (n <= 0) {
            return -1;
        }
        System.arraycopy(data, pos, b, offset, n);
        pos += n;
        return n;
    }

    /**
     * count characters read on from the position, as the record readers call it: two bytes each
     * (UTF-16LE) when bit 0 of flags is set, else one Latin-1 byte each.
     */
    @Override
    public String readString(int count, int flags) throws IOException {
        if (count <= 0) {
            return "";
        }
        if ((flags & 1) == 0) {
            byte[] bytes = new byte[count];
            readBytes(bytes, 0, count);
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) readUShort();
        }
        return new String(chars);
    }

    // ---------------------------------------------------------------- writing

    @Override
    public void writeByte(int value) {
        put(value);
    }

    @Override
    public void writeBoolean(boolean flag) {
        put(flag ? 1 : 0);
    }

    @Override
    public void setBoolAt(int offset, boolean flag) {
        int p = pos;
        pos = offset;
        put(flag ? 1 : 0);
        pos = p;
    }

    @Override
    public void writeShort(int value) {
        put(value >> 8);
        put(value);
    }

    @Override
    public void writeShortLE(int value) {
        put(value);
        put(value >> 8);
    }

    @Override
    public void writeInt(int value) {
        put(value >> 24);
        put(value >> 16);
        put(value >> 8);
        put(value);
    }

    @Override
    public void writeIntLE(int value) {
        put(value);
        put(value >> 8);
        put(value >> 16);
        put(value >> 24);
    }

    /** Writes a 32-bit length, low byte first. */
    @Override
    public void writeLength(int value) {
        writeIntLE(value);
    }

    public void writeLong(long value) {
        writeIntLE((int) value);
        writeIntLE((int) (value >> 32));
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    @Override
    public void write(byte[] v) {
        write(v, 0, v.length);
    }

    @Override
    public void write(byte[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            put(v[off + i]);
        }
    }

    /** The chars of str as Latin-1 bytes. */
    @Override
    public void writeBytes(String str) {
        for (int i = 0; i < str.length(); i++) {
            put(str.charAt(i));
        }
    }

    @Override
    public void writeChars(char[] chars) {
        for (char c : chars) {
            writeShortLE(c);
        }
    }

    /** The chars of str, two bytes each. */
    @Override
    public void writeString(String str) {
        writeChars(str.toCharArray());
    }

    @Override
    public void fillByte(int len, byte value) {
        for (int i = 0; i < len; i++) {
            put(value);
        }
    }

    /** Writes the 32-bit value at offset and comes back: a record length filled in afterwards. */
    @Override
    public void writeRange(int offset, int value) {
        int p = pos;
        pos = offset;
        writeIntLE(value);
        pos = p;
    }

    /** Writes the 16-bit value at offset and comes back: a record header word filled in afterwards. */
    @Override
    public void writeWords(int offset, int value) {
        int p = pos;
        pos = offset;
        writeShortLE(value);
        pos = p;
    }

    /** Copies len bytes from here into out. */
    @Override
    public void copyTo(RandomAccessStream out, int len) throws IOException {
        int n = Math.min(len, length - pos);
        if (n > 0) {
            out.write(data, pos, n);
            pos += n;
        }
    }

    // ---------------------------------------------------------------- ending

    @Override
    public void flushStream() throws IOException {
        if (writeBack && file != null) {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data, 0, length);
            } finally {
                out.close();
            }
        }
    }

    @Override
    public void close() {
        try {
            flushStream();
        } catch (IOException e) {
            // the buffer stays readable; the caller is told the file was not written
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dispose() {
        data = new byte[0];
        length = 0;
        pos = 0;
    }
}
