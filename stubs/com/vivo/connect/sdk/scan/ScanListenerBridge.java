package com.vivo.connect.sdk.scan;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone maker's connection SDK hand-over of scan results: it keeps the
 * listener that the maker's scan service hands found devices to (this system has none, so
 * nothing is found).
 */
public final class ScanListenerBridge {

    private static final CopyOnWriteArrayList<FoundDeviceApi.ScanResultListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ScanListenerBridge() {
    }

    public static void replaceListener(FoundDeviceApi.ScanResultListener oldListener, FoundDeviceApi.ScanResultListener newListener) {
        if (oldListener != null) {
            LISTENERS.remove(oldListener);
        }
        if (newListener != null && !LISTENERS.contains(newListener)) {
            LISTENERS.add(newListener);
        }
    }
}
