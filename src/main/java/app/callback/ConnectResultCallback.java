/*
 * Declares a connect-result callback plus a cancel callback. These mirror ConnectResultListener,
 * without RemoteException.
 */
package app.callback;

import app.ipc.ConnectResult;

public interface ConnectResultCallback {
    void onConnectResult(ConnectResult connectResult);
    void onConnectCancel();
}
