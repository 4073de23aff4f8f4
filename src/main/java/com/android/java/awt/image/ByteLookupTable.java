package com.android.java.awt.image;

/**
 * A table that maps a sample value v to data[v - offset].
 */
public class ByteLookupTable {
    private final int offset;
    private final byte[] data;

    public ByteLookupTable(int offset, byte[] data) {
        if (offset < 0) {
            throw new IllegalArgumentException("Offset must be >= 0");
        }
        this.offset = offset;
        this.data = data;
    }

    /** The value for one 8-bit sample. */
    int lookup(int sample) {
        return data[sample - offset] & 0xff;
    }
}
