package com.vivo.connect.discovery;

/**
 * Stand-in for the phone maker's connection SDK scan callback: a device found or lost.
 */
public interface ScanCallback {

    void onFound(String endPoint, ScanInfo info);

    void onLost(String endPoint);
}
