package com.android.java.awt;

/**
 * The screens of the device this program runs on.
 */
public class GraphicsEnvironment {
    private static final GraphicsEnvironment LOCAL = new GraphicsEnvironment();
    private final GraphicsDevice[] devices = {new GraphicsDevice()};

    protected GraphicsEnvironment() {
    }

    public static GraphicsEnvironment getLocalGraphicsEnvironment() {
        return LOCAL;
    }

    /** The one built-in display. */
    public GraphicsDevice[] getScreenDevices() {
        return devices.clone();
    }
}
