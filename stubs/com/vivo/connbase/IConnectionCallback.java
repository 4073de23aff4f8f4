package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's connection service interface: connection callback.
 */
public interface IConnectionCallback extends IInterface {

    void onConnectionRequest(String endPoint, String connectionInfo) throws RemoteException;

    void onConnectionResult(String endPoint, String result) throws RemoteException;

    void onDisconnect(String endPoint, String serviceId, int dataAmount) throws RemoteException;

    void onTransferLayerSwitched(String endPoint, String layerSwitchResultJson) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements IConnectionCallback {

        private static final String DESCRIPTOR = "com.vivo.connbase.IConnectionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IConnectionCallback ? (IConnectionCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
