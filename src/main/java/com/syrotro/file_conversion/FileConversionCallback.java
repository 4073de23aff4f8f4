/*
 * A one-method binder interface: the service side holds a Proxy of the caller's Stub and calls
 * onResult, which Stub.onTransact unpacks into a Bundle and hands to the caller's override.
 */
package com.syrotro.file_conversion;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the outcome of a file conversion as a Bundle (result code, and the file's uri when it worked).
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface FileConversionCallback extends IInterface {
    String DESCRIPTOR = "com.syrotro.file_conversion.FileConversionCallback";

    void onResult(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements FileConversionCallback {
        /**
         * Only one method, so its code is FIRST_CALL_TRANSACTION itself; the sending Proxy uses
         * the same constant.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder of this process the Stub comes back as is; a binder from another process is
         * wrapped in a Proxy, and null stays null.
         */
        public static FileConversionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof FileConversionCallback) {
                return (FileConversionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query with this interface's token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int flag says whether a Bundle follows; 0 gives onResult a null Bundle.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Runs on whatever thread delivered the transaction, a binder thread for calls
                    // from another process, not the main thread.
                    onResult(bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used on the sending side to deliver a result across processes.
         */
        private static class Proxy implements FileConversionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as flag 0 alone; otherwise flag 1 and the Bundle's
                    // contents.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Two-way call: the sender waits until the receiver's onResult has returned,
                    // and readException rethrows an error from there.
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
