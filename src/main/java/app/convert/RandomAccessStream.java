/*
 * Describes a seekable byte stream with positioned reads and writes, truncation, filling, copying
 * between streams and access to the file and raw data. Default methods build unsigned reads, float
 * reads, a character position and write-at-offset helpers on top of the abstract primitives. They
 * rely only on readShort, readByte, readInt, getPosition, seek, writeIntLE and writeShortLE, so
 * those must agree with each other for the helpers to give right results.
 */
package app.convert;

import java.io.File;
import java.io.IOException;

public interface RandomAccessStream {
    long getPointer() throws IOException;

    void dispose();

    void skipBytes(int fixedCellSize) throws IOException;

    void setBoolAt(int offset, boolean flag) throws IOException;

    void writeBoolean(boolean flag) throws IOException;

    void seek(long offset) throws IOException;

    void setSize(int size);
    int getOffset() throws IOException;

    void truncate(int size) throws IOException;

    void fillByte(int len, byte value) throws IOException;

    String readString(int offset, int length) throws IOException;

    byte[] getData();

    byte readByte() throws IOException;

    char readChar() throws IOException;

    double readDouble() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    void copyTo(RandomAccessStream data, int len) throws IOException;

    void setAppend(boolean flag) throws IOException;

    void skip(int offset)throws IOException;

    long readLong() throws IOException;

    void setPosition(long newPosition) throws IOException;

    int getAvailable() throws IOException;

    int readBytes(byte[] b, int offset, int len) throws IOException;

    void writeBytes(String str) throws IOException;

    void writeByte(int value) throws IOException;

    void writeChars(char[] chars) throws IOException;

    void writeShort(int value) throws IOException;

    void writeRange(int offset, int len) throws IOException;

    void seekRelative(int offset) throws IOException;

    void write(byte[] v) throws IOException;

    void write(byte[] data, int i1, int i2) throws IOException;

    File getFile();

    int getMark();

    void flushStream() throws IOException;

    short readUnsignedShort() throws IOException;

    void close();

    void writeInt(int value) throws IOException;

    void writeIntLE(int value) throws IOException;

    void writeShortLE(int value) throws IOException;

    void writeLength(int value) throws IOException;

    void writeWords(int offset, int len) throws IOException;

    int getLength() throws IOException;

    int getPosition() throws IOException;

    void skipTo(int position) throws IOException;

    void writeString(String str) throws IOException;

    int readVarInt() throws IOException;

    // ---------------------------------------------------------------- little-endian helpers

    default int readUShort() throws IOException {
        // Masking with 0xffff drops the sign extension. A short of -1 (bits 0xFFFF) comes back as
        // 65535, and 0x7FFF stays 32767.
        return readShort() & 0xffff;
    }

    default int readUByte() throws IOException {
        // Masking with 0xff keeps the result in 0 to 255. A byte of -128 becomes 128, and -1
        // becomes 255.
        return readByte() & 0xff;
    }

    default long readUnsignedInt() throws IOException {
        // The long mask keeps all 32 bits without sign, so an int of -1 becomes 4294967295. An int
        // literal mask would leave the value negative after widening.
        return readInt() & 0xffffffffL;
    }

    default float readFloat() throws IOException {
        // Reinterprets the four bytes from readInt as an IEEE 754 bit pattern rather than
        // converting the number. The int 0x3F800000 reads as 1.0f.
        return Float.intBitsToFloat(readInt());
    }

    /** The position in characters of a UTF-16 text stream. */
    default int charPosition() throws IOException {
        // Integer division rounds down. A byte position of 7, halfway through a two-byte unit,
        // reports character 3.
        return getPosition() / 2;
    }

    /** Writes value at offset and comes back to the current position. */
    default void writeIntAt(int offset, int value) throws IOException {
        // The position is saved first so it can be restored after the write. It is held as an int
        // from getPosition, so only offsets up to Integer.MAX_VALUE round-trip. If writeIntLE
        // throws, the second seek never runs and the position stays at or past offset.
        int here = getPosition();
        seek(offset);
        writeIntLE(value);
        seek(here);
    }

    default void writeShortAt(int offset, int value) throws IOException {
        // Uses the same save, seek, write and restore order as writeIntAt, but writes through
        // writeShortLE. On a normal return the position is back where the caller left it.
        int here = getPosition();
        seek(offset);
        writeShortLE(value);
        seek(here);
    }
}
