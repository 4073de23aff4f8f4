package emo.simpletext.model;

/**
 * A growable byte array for writing elements: write appends, reserve appends room that the
 * caller then fills through data and size.
 */
public class ByteBuffer {

    public byte[] data;
    public int size;

    public ByteBuffer() {
        this(64);
    }

    public ByteBuffer(int capacity) {
        data = new byte[Math.max(capacity, 16)];
    }

    private void ensure(int extra) {
        if (size + extra > data.length) {
            byte[] n = new byte[Math.max(data.length * 2, size + extra)];
            System.arraycopy(data, 0, n, 0, size);
            data = n;
        }
    }

    public void write(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    /** Appends count zero bytes. */
    public void reserve(int count) {
        ensure(count);
        size += count;
    }

    public byte[] toByteArray() {
        byte[] r = new byte[size];
        System.arraycopy(data, 0, r, 0, size);
        return r;
    }
}
