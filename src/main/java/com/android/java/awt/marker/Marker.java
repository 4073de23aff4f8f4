/*
 * Declares an empty interface that types implement without gaining any methods.
 */
package com.android.java.awt.marker;

public interface Marker {
}
