package com.syrotro.xspace;

import android.content.Context;

/**
 * Stand-in for telling the phone's private-space service that one of its files was opened or
 * changed; that service is part of the device and not of this program, so the notice starts and
 * then fails with error 1 (failed).
 */
public class XSpaceNotifyHelper {
    private final Context context;
    private final int type;
    private final boolean fromClip;
    private final XSpaceUpdateListener listener;

    public XSpaceNotifyHelper(Context context, int type, boolean fromClip, XSpaceUpdateListener listener) {
        this.context = context;
        this.type = type;
        this.fromClip = fromClip;
        this.listener = listener;
    }

    public void startNotify() {
        if (listener != null) {
            listener.onUpdateStart();
            listener.onUpdateError(XSpaceUpdateHelper.ERROR_FAILED);
        }
    }
}
