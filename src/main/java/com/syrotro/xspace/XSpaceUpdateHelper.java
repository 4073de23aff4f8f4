package com.syrotro.xspace;

import android.content.Context;

/**
 * Stand-in for the phone's private-space service, which is part of the device and not of this
 * program. A saved file is handed back to that service; here no such service exists, so the
 * update starts and then fails with error 1 (failed), and nothing stays connected.
 */
public class XSpaceUpdateHelper {
    public static final int ERROR_FAILED = 1;

    private final Context context;
    private final String path;
    private final int fileId;
    private final XSpaceUpdateListener listener;
    private boolean connected;

    public XSpaceUpdateHelper(Context context, String path, int fileId, XSpaceUpdateListener listener) {
        this.context = context;
        this.path = path;
        this.fileId = fileId;
        this.listener = listener;
    }

    public void startUpdateFile() {
        if (listener != null) {
            listener.onUpdateStart();
            listener.onUpdateError(ERROR_FAILED);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
