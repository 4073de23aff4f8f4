package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK callback: the state of a connection.
 */
public interface CheckConnectStateCallback {
    void onConnectStateChecked(String endPoint, CheckSessionResult result);
}
