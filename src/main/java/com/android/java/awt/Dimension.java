/*
 * Holds a mutable integer width and height that can also be read as doubles. Copies come from the
 * copy constructor, getSize and clone, and equality and hashing use both fields.
 */
package com.android.java.awt;

/**
 * An integer width and height.
 */
public class Dimension implements Cloneable {
    /**
     * Public and mutable, so any holder can change the size in place; getSize, clone and the copy
     * constructor each return a separate object.
     */
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimension(Dimension d) {
        this(d.width, d.height);
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Rounds each side up to a whole number. */
    public void setSize(double width, double height) {
        // Math.ceil rounds toward positive infinity, so 2.1 becomes 3 and -2.5 becomes -2; values
        // beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE in the cast.
        this.width = (int) Math.ceil(width);
        this.height = (int) Math.ceil(height);
    }

    public Dimension getSize() {
        return new Dimension(width, height);
    }

    /** Same as {@link #getWidth()}. */
    public double b() {
        return width;
    }

    /** Same as {@link #getHeight()}. */
    public double a() {
        return height;
    }

    @Override
    public Object clone() {
        return new Dimension(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Any Dimension, subclasses included, is equal when both fields match, which agrees with
        // hashCode below.
        if (obj instanceof Dimension) {
            Dimension d = (Dimension) obj;
            return width == d.width && height == d.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Cantor pairing of the two sides: width 3, height 2 gives sum 5, then 5*6/2 = 15, plus 3
        // = 18; very large sides overflow silently.
        int sum = width + height;
        return sum * (sum + 1) / 2 + width;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[width=" + width + ",height=" + height + "]";
    }
}
