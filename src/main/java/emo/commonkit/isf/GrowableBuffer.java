/*
 * Stores bytes in an array that grows in 4096-byte steps, tracking the valid byte count (length)
 * separately from capacity and a cursor (pos) used by writes and readUnsignedByte. Writes at the
 * cursor overwrite or extend the valid bytes, append always extends, and prependBytes shifts bytes
 * right. decodeBase64 decodes Base64 text held in one buffer into a new one.
 */
package emo.commonkit.isf;

public final class GrowableBuffer {

    private byte[] data;
    private int pos;
    private int length;

    public GrowableBuffer() {
        data = new byte[4096];
        pos = 0;
        length = 0;
    }

    public GrowableBuffer(int i) {
        data = new byte[i];
        pos = 0;
        length = 0;
    }

    public GrowableBuffer(byte[] bytes) {
        // The caller's array is shared, not copied, until a grow replaces it.
        data = bytes;
        pos = 0;
        length = data.length;
    }

    private void grow(int by) {
        byte[] newData = new byte[data.length + by];
        System.arraycopy(data, 0, newData, 0, length);
        data = newData;
    }

    public static GrowableBuffer decodeBase64(GrowableBuffer growableBuffer) {
        // Each input symbol adds six bits, so size*3/4 bytes always hold the output.
        GrowableBuffer growableBuffer2 = new GrowableBuffer(growableBuffer.size() * 3 / 4);
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        for (int i4 = 0; i4 < growableBuffer.size(); i4++) {
            int c = growableBuffer.getByte(i4);
            if (c >= 65 && c <= 90) {
                c -= 65;
            } else if (c >= 97 && c <= 122) {
                c = (c - 97) + 26;
            } else if (c < 48 || c > 57) {
                // '+' and '/' become 62 and 63; '=' and any other byte become -1 and are skipped.
                c = c == 43 ? '>' : c == 47 ? '?' : -1;
            } else {
                c = (c - 48) + 52;
            }

            if (c != -1) {
                // Bits gather in i, and each full byte is written out while the leftover bits are
                // kept; "TWFu" gives 19, 22, 5, 46, then bytes 77, 97, 110.
                i = (i << 6) | c;
                i2 += 6;
                if (i2 >= 8) {
                    i2 -= 8;
                    growableBuffer2.setByteAt((byte) (i >> i2), i3++);
                    i &= (1 << i2) - 1;
                }
            }
        }
        growableBuffer2.length = i3;
        return growableBuffer2;
    }

    public boolean isFull() {
        // Compares the cursor with capacity, not with length.
        return pos == data.length;
    }

    public void reset() {
        // Drops the array, so the buffer must not be used after this.
        data = null;
        pos = 0;
        length = 0;
    }

    public byte[] toByteArray() {
        byte[] byArray = new byte[length];
        System.arraycopy(data, 0, byArray, 0, byArray.length);
        return byArray;
    }

    public byte getByte(int n) {
        if (n > -1 && n < length) {
            return data[n];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public short readUnsignedByte() {
        if (pos < length) {
            return (short) (0xFF & data[pos++]);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int getPosition() {
        return pos;
    }

    /**
     * Simply pushes bytes onto the front of the array.
     */
    public void prependBytes(byte[] bytes) {
        // Shifts the valid bytes right (arraycopy handles the overlap), puts the new bytes in
        // front, and moves the cursor by the same amount so it keeps its byte.
        if (length + bytes.length > data.length) {
            grow(((bytes.length / 4096) + 1) * 4096);
        }
        System.arraycopy(data, 0, data, bytes.length, length);
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        length += bytes.length;
        pos += bytes.length;
    }

    public void rewind() {
        // Empties the buffer but keeps its capacity.
        pos = 0;
        length = 0;
    }

    public void seek(int pos) {
        if (pos < 0 || pos > length) {
            throw new IndexOutOfBoundsException();
        } else {
            this.pos = pos;
        }
    }

    public int size() {
        return length;
    }

    public GrowableBuffer copyStream() {
        return null;
    }

    public int writeBytes(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        if (pos + bytes.length <= data.length) {
            System.arraycopy(bytes, 0, data, pos, bytes.length);
            if (pos + bytes.length > length) {
                length = pos + bytes.length;
            }
            pos += bytes.length;
        } else {
            // Adds a multiple of 4096 that covers pos plus the write; pos 4000 and 200 bytes add
            // 8192.
            int paddedSize = ((pos + bytes.length) / 4096 + 1) * 4096;
            grow(paddedSize);
            System.arraycopy(bytes, 0, data, pos, bytes.length);
            pos += bytes.length;
            length = pos;
        }
        return bytes.length;
    }

    /** Writes bytes after the last valid byte, whatever the cursor. */
    public int append(byte[] bytes) {
        pos = length;
        return writeBytes(bytes);
    }

    public int writeByte(byte b) {
        if (pos >= length && length >= data.length) {
            grow(4096);
        }
        data[pos++] = b;
        if (pos > length) {
            length = pos;
        }
        return 1;
    }

    /**
     * Writes at an absolute index without moving the cursor. An index past length extends length
     * to i+1, an index up to 4096 beyond capacity grows the array once, and anything larger
     * throws.
     */
    public int setByteAt(byte b, int i) {
        if (i < 0) {
            throw new IndexOutOfBoundsException();
        } else if (i < data.length) {
            data[i] = b;
            if(i >= length){
                length = i+1;
            }
            return 1;
        } else if (i < data.length + 4096) {
            this.grow(4096);
            data[i] = b;
            length = i + 1;
            return 1;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int writeChar(char c) {
        if (pos >= length && length >= data.length) {
            this.grow(4096);
        }
        // Stores only the low 8 bits of the char.
        this.data[pos++] = (byte) (c & 0xFF);

        if (pos > length) {
            length = pos;
        }
        return 1;
    }
}
