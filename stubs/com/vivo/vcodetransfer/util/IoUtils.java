package com.vivo.vcodetransfer.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the phone maker's data-transfer SDK stream helper: closes, logging a failure.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(String tag, Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn(tag, "close failed: " + e);
        }
    }
}
