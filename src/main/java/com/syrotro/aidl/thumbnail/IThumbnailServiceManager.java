/*
 * Defines the binder calls of the thumbnail manager. A client hands it file paths, registers for
 * results and can stop the work, while addClient and clientReply take an incoming binder and
 * result bundles. As in the other thumbnail interfaces, asInterface picks the local object or a
 * Proxy. Proxy packs each call into a Parcel under its transaction code, and Stub.onTransact
 * unpacks it in the same order and calls the implementation. Each of the six methods has its own
 * code, numbered from FIRST_CALL_TRANSACTION in declaration order.
 */
package com.syrotro.aidl.thumbnail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The thumbnail manager: takes file paths, hands them to conversion processes and reports each thumbnail to its callbacks.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IThumbnailServiceManager extends IInterface {
    /**
     * Checked by enforceInterface on every call, so a request written with another interface's
     * token is rejected before any argument is read.
     */
    String DESCRIPTOR = "com.syrotro.aidl.thumbnail.IThumbnailServiceManager";

    void putFilePaths(List<String> filePaths) throws RemoteException;

    boolean registerCallback(IThumbnailServiceManagerCallback callback) throws RemoteException;

    boolean unregisterCallback(IThumbnailServiceManagerCallback callback) throws RemoteException;

    /**
     * Takes a plain IBinder rather than a typed interface, so the receiver decides how to wrap it;
     * clientCode and path travel as an int and a string.
     */
    void addClient(IBinder binder, int clientCode, String path) throws RemoteException;

    void clientReply(Bundle bundle) throws RemoteException;

    void stopConversion() throws RemoteException;

    abstract class Stub extends Binder implements IThumbnailServiceManager {
        /**
         * Codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 5 in declaration
         * order. Both ends must use this same table, or a call is dispatched to the wrong method.
         */
        static final int TRANSACTION_putFilePaths = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addClient = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clientReply = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopConversion = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the implementation itself when the binder is local, and
         * otherwise a new Proxy on each call.
         */
        public static IThumbnailServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IThumbnailServiceManager) {
                return (IThumbnailServiceManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the switch so the interface can be
            // identified without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_putFilePaths: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the count and the strings that writeStringList wrote; a null list sent
                    // by Proxy comes back as null.
                    List<String> filePaths = data.createStringArrayList();
                    putFilePaths(filePaths);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is wrapped as a typed callback here, unlike addClient,
                    // whose binder is handed on unwrapped.
                    IThumbnailServiceManagerCallback callback = IThumbnailServiceManagerCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerCallback(callback);
                    reply.writeNoException();
                    // Result sent as 1 or 0 after the no-exception marker; Proxy reads it in that
                    // order.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IThumbnailServiceManagerCallback callback = IThumbnailServiceManagerCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in exactly the order Proxy.addClient writes, binder then int then
                    // string; changing one side alone misreads the parcel.
                    IBinder binder = data.readStrongBinder();
                    int clientCode = data.readInt();
                    // readString yields null when a null path was written.
                    String path = data.readString();
                    addClient(binder, clientCode, path);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clientReply: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence marker as the callback interfaces: a non-zero int means a
                    // Bundle follows, 0 means null.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    clientReply(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopConversion: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result; the reply holds only the exception marker.
                    stopConversion();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside the table go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IThumbnailServiceManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void putFilePaths(List<String> filePaths) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList stores the count and then each string; a null list is
                    // written as a count of -1.
                    _data.writeStringList(filePaths);
                    mRemote.transact(TRANSACTION_putFilePaths, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IThumbnailServiceManagerCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface writes the callback's binder, or a null binder for a
                    // null callback, which Stub turns back into null.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, matching Stub's 1 or 0.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IThumbnailServiceManagerCallback callback) throws RemoteException {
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

            @Override
            public void addClient(IBinder binder, int clientCode, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order binder, clientCode, path must match the reads in onTransact.
                    _data.writeStrongBinder(binder);
                    _data.writeInt(clientCode);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_addClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clientReply(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 1 and the Bundle for a value, 0 alone for null, as Stub expects.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_clientReply, _data, _reply, 0);
                    // Flags 0 above makes this wait for the manager; readException then rethrows
                    // anything it reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopConversion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopConversion, _data, _reply, 0);
                    // The reply carries only the exception marker, rethrown here if the manager
                    // reported one.
                    _reply.readException();
                } finally {
                    // Pooled parcels go back even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
