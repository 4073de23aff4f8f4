package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK callback: the loss of the connection service.
 */
public interface ConnectServiceListener {
    void onServiceDisconnect();
}
