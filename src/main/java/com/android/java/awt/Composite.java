package com.android.java.awt;

/**
 * How drawn colours are combined with the colours already there.
 */
public interface Composite {
}
