/*
 * Defines the binder calls between the thumbnail manager and one conversion process:
 * startConversion, and the registering and removing of a result callback. Stub.asInterface gives a
 * caller either the local object, when the binder lives in the same process, or a Proxy wrapping
 * it. Proxy writes the interface token and the arguments into a Parcel and sends them under a
 * transaction code. It then reads back an exception marker and any result. Stub.onTransact reads
 * the same values in the same order and calls the implementation, so both sides must agree on the
 * codes and on the field order of every parcel.
 */
package com.syrotro.aidl.thumbnail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A thumbnail conversion process: started by the manager, which listens through a callback.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IThumbnailConversion extends IInterface {
    /**
     * Interface token written first into every request and checked by enforceInterface on the
     * receiving side. Stub also registers itself under this name, so queryLocalInterface can find
     * it within the same process.
     */
    String DESCRIPTOR = "com.syrotro.aidl.thumbnail.IThumbnailConversion";

    void startConversion() throws RemoteException;

    boolean registerCallback(IThumbnailConversionCallback callback) throws RemoteException;

    boolean unregisterCallback(IThumbnailConversionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IThumbnailConversion {
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. Proxy and Stub must use the
         * same table, so reordering the methods changes what each number means.
         */
        static final int TRANSACTION_startConversion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface on this binder return this object
            // directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IThumbnailConversion asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder belongs to this process, so calls go straight to
            // the object with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IThumbnailConversion) {
                return (IThumbnailConversion) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering with DESCRIPTOR
            // lets a caller check which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_startConversion: {
                    data.enforceInterface(DESCRIPTOR);
                    startConversion();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder; asInterface turns it into a local object
                    // or a Proxy, and into null when a null binder was sent.
                    IThumbnailConversionCallback callback = IThumbnailConversionCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerCallback(callback);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IThumbnailConversionCallback callback = IThumbnailConversionCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IThumbnailConversion {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startConversion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call: transact returns only after the service has
                    // run onTransact and filled _reply.
                    mRemote.transact(TRANSACTION_startConversion, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply; after
                    // writeNoException it reads the marker and returns normally.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both go back in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IThumbnailConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the service can call back into this process;
                    // a null callback is sent as a null binder.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, matching the order in which Stub wrote the
                    // reply.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IThumbnailConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
