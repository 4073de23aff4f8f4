package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's connection service interface: received data callback.
 */
public interface IPayloadCallback extends IInterface {

    void onFileReceived(String endPoint, String payload, ParcelFileDescriptor file) throws RemoteException;

    void onPayloadReceived(String endPoint, String payload) throws RemoteException;

    void onPayloadTransferUpdate(String endPoint, String update) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements IPayloadCallback {

        private static final String DESCRIPTOR = "com.vivo.connbase.IPayloadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPayloadCallback ? (IPayloadCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
