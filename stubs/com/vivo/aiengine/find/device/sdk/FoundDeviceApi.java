package com.vivo.aiengine.find.device.sdk;

/**
 * Stand-in for the phone maker's device-finding SDK result entry point: one listener receives
 * what the scans find.
 */
public abstract class FoundDeviceApi {

    /** Receives what a scan found, as the service's JSON. */
    public interface ScanResultListener {
        void onScanResult(String resultJson);
    }

    public abstract void setResultListener(ScanResultListener listener);
}
