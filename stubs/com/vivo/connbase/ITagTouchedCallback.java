package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's connection service interface: NFC tag touch callback.
 */
public interface ITagTouchedCallback extends IInterface {

    void onTouched() throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements ITagTouchedCallback {

        private static final String DESCRIPTOR = "com.vivo.connbase.ITagTouchedCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITagTouchedCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITagTouchedCallback ? (ITagTouchedCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
