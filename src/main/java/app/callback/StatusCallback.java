/*
 * Declares success, fail and disconnect callbacks, the same three as CastListener, without
 * RemoteException.
 */
package app.callback;

public interface StatusCallback {
    void onSuccess();
    void onFail();
    void onDisconnect();
}
