/*
 * Gives out one configuration, made with the device and returned on each call.
 */
package com.android.java.awt;

/**
 * A screen.
 */
public class GraphicsDevice {
    private final GraphicsConfiguration config = new GraphicsConfiguration();

    GraphicsDevice() {
    }

    public GraphicsConfiguration getDefaultConfiguration() {
        return config;
    }
}
