package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK connection callback: a peer asks to connect,
 * the connection's result (the service's status code), its end, and a change of the transfer
 * layer.
 */
public interface ConnectionCallback {

    void onConnectionInitiated(String endPoint, ConnectionInfo info);

    void onConnectionResult(String endPoint, int status);

    void onDisconnected(String endPoint, int dataAmount);

    void onTransferLayerSwitched(String endPoint, SwitchLayerResult result);
}
