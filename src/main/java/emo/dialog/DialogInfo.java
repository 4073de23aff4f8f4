/*
 * Stores dialog settings in typed slots addressed by one integer key whose range picks the type: 0
 * to 127 are boolean flags packed into two long bit sets, 256 to 511 ints, 512 to 767 doubles and
 * 768 to 1023 objects, each array indexed by key minus its range start. The constructor sizes the
 * three arrays, and get and put calls for a type need that array sized to cover the key.
 */
package emo.dialog;

import java.io.Serializable;

public class DialogInfo
implements Serializable {
    private long bValue1;
    private long bValue2;
    private int[] iValue;
    private double[] dValue;
    private Object[] oValue;

    /**
     * Each size must be 0 to 255; an out-of-range size prints a stack trace and leaves that array
     * null, as does a size of zero.
     */
    public DialogInfo(int isize, int dsize, int osize) {
        if (isize < 0 || isize > 255) {
            new Exception("The int array's length is wrong!" + isize).printStackTrace();
        } else if (isize != 0) {
            this.iValue = new int[isize];
        }
        if (dsize < 0 || dsize > 255) {
            new Exception("The double array's length is wrong!" + dsize).printStackTrace();
        } else if (dsize != 0) {
            this.dValue = new double[dsize];
        }
        if (osize < 0 || osize > 255) {
            new Exception("The object array's length is wrong!" + osize).printStackTrace();
        } else if (osize != 0) {
            this.oValue = new Object[osize];
        }
    }

    public boolean getBooleanValue(int key) {
        // Key checks only print a stack trace; execution goes on with the given key.
        if (key < 0 || key >= 128) {
            new Exception("The boolean key is wrong!" + key).printStackTrace();
        }
        // Keys 64 and up read bValue2 shifted by key minus 64, so key 70 reads bit 6 of bValue2;
        // lower keys read bValue1.
        return key >= 64 ? (1L & this.bValue2 >> key - 64) != 0L : (1L & this.bValue1 >> key) != 0L;
    }

    public double getDoubleValue(int key) {
        if (key < 512 || key >= 768) {
            new Exception("The double key is wrong!" + key).printStackTrace();
        }
        // Key 520 maps to dValue[8].
        return this.dValue[key - 512];
    }

    public int getIntValue(int key) {
        if (key < 256 || key >= 512) {
            new Exception("The int key is wrong!" + key).printStackTrace();
        }
        return this.iValue[key - 256];
    }

    public Object getObjectValue(int key) {
        if (key < 768 || key > 1023) {
            new Exception("The object key is wrong!" + key).printStackTrace();
        }
        return this.oValue[key - 768];
    }

    public void put(int key, double v) {
        if (key < 512 || key >= 768) {
            new Exception("The int key is wrong!" + key).printStackTrace();
        }
        this.dValue[key - 512] = v;
    }

    public void put(int key, int v) {
        if (key < 256 || key >= 512) {
            new Exception("The int key is wrong!" + key).printStackTrace();
        }
        this.iValue[key - 256] = v;
    }

    public void put(int key, Object v) {
        if (key < 768 || key > 1023) {
            new Exception("The int key is wrong!" + key).printStackTrace();
        }
        this.oValue[key - 768] = v;
    }

    public void put(int key, boolean v) {
        long k;
        if (key < 0 || key >= 128) {
            new Exception("The boolean key is wrong!" + key).printStackTrace();
        }
        if (key >= 64) {
            k = 1L << key - 64;
            // XOR with all ones gives the complement of k, so the AND clears only that bit, while
            // true ORs it in.
            this.bValue2 = v ? (this.bValue2 |= k) : (this.bValue2 &= k ^ 0xFFFFFFFFFFFFFFFFL);
        } else {
            k = 1L << key;
            this.bValue1 = v ? (this.bValue1 |= k) : (this.bValue1 &= k ^ 0xFFFFFFFFFFFFFFFFL);
        }
    }
}
