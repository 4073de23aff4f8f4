/*
 * Holds the four border widths as public ints with value semantics: clone builds a new instance
 * from the fields, equals compares all four, and hashCode folds them in top, left, bottom, right
 * order.
 */
package com.android.java.awt;

/**
 * The widths of the four borders of a container.
 */
public class Insets implements Cloneable {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public Object clone() {
        return new Insets(top, left, bottom, right);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Insets) {
            Insets i = (Insets) obj;
            return top == i.top && left == i.left && bottom == i.bottom && right == i.right;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Base-31 fold, so top=1, left=2, bottom=3, right=4 gives ((31+2)*31+3)*31+4 = 31810;
        // large values wrap on int overflow.
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }
}
