package com.android.java.awt;

/**
 * A way a screen can be drawn on; the built-in display has one, in 32-bit ARGB.
 */
public class GraphicsConfiguration {

    GraphicsConfiguration() {
    }
}
