package com.android.java.awt.image;

/**
 * Pixel samples held in int arrays (banks).
 */
public class DataBufferInt {
    private final int[][] bankData;
    private final int offset;

    public DataBufferInt(int size) {
        bankData = new int[][]{new int[size]};
        offset = 0;
    }

    public int[][] getBankData() {
        return bankData;
    }

    public int getOffset() {
        return offset;
    }

    /** Same as {@link #getOffset()}. */
    public int i() {
        return offset;
    }
}
