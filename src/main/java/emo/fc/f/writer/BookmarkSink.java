package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Data stream of a Word binary document as DocWriter writes it: the PICF of inline pictures
 * and objects (their offset is the character's picture location), huge paragraph properties,
 * form-field data and picture bullets, all little-endian. A record's length is written as 0
 * first and patched once its end is known (patchLength, then setEnd back to the end). It also
 * numbers the picture bullets and the names a field code refers to.
 */
public class BookmarkSink {

    private RandomAccessStream stream;

    /** The names registered by field codes, in order; a name's id is its index plus one. */
    private final ArrayList<String> names = new ArrayList<>();

    /** Picture bullets numbered so far. */
    private int bulletCount;

    public BookmarkSink(RandomAccessStream stream) {
        this.stream = stream;
    }

    /** The stream the records go to (shape containers of inline objects are written to it too). */
    public RandomAccessStream getDrawing() {
        return stream;
    }

    /** The current write position: where the next record starts. */
    public int currentOffset() throws IOException {
        return stream.getPosition();
    }

    public int getPosition() throws IOException {
        return stream.getPosition();
    }

    /** The offset of the object record about to be written (the run's picture location). */
    public int getShapeId() throws IOException {
        return stream.getPosition();
    }

    /** A 16-bit value. */
    public void writeShortValue(int value) throws IOException {
        stream.writeShortLE(value);
    }

    public void writeShort(int value) throws IOException {
        stream.writeShortLE(value);
    }

    /** A 32-bit value. */
    public void writeWord(int value) throws IOException {
        stream.writeIntLE(value);
    }

    public void writeBlock(byte[] bytes) throws IOException {
        stream.write(bytes);
    }

    /** The first length bytes of bytes. */
    public void write(byte[] bytes, int length) throws IOException {
        stream.write(bytes, 0, length);
    }

    /** Writes length as the 32-bit value at offset (a record's size field); the write position stays. */
    public void patchLength(int offset, int length) throws IOException {
        int end = stream.getPosition();
        stream.seek(offset);
        stream.writeIntLE(length);
        stream.seek(end);
    }

    /** Makes offset the place the next record is written at (the end of the record just closed). */
    public void setEnd(int offset) throws IOException {
        stream.seek(offset);
    }

    /** Gives the next name a field code refers to its id (ids start at 1; 0 is none). */
    public int allocateId() {
        return names.size() + 1;
    }

    /** Keeps the name under the id allocateId gave last. */
    public void register(String name) {
        names.add(name);
    }

    /** The index of the next picture bullet. */
    public int nextIndex() {
        return bulletCount++;
    }

    /** The number of picture bullets numbered so far. */
    public int currentCount() {
        return bulletCount;
    }

    /** Ends writing: the stream stays open for the compound file writer, which reads it from 0. */
    public void close() throws IOException {
        stream.flushStream();
    }

    /** Drops the references; the stream itself belongs to DocWriter. */
    public void release() {
        names.clear();
        stream = null;
    }
}
