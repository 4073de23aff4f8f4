/*
 * Declares connect, cancel and disconnect callbacks. These are the same three methods as
 * ConnectListener, without RemoteException.
 */
package app.callback;

import app.ipc.CastDevice;

public interface ConnectCallback {
    void onConnect(CastDevice device);
    void onConnectCancel();
    void onDisconnect(CastDevice device);
}
