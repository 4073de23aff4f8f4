/*
 * Carries one result, a Bundle, from a conversion process to the callback registered with it,
 * using the same Stub and Proxy scheme as the other thumbnail interfaces. Proxy turns
 * onConversionReply into a single transaction, and Stub reads it back and calls the local
 * implementation.
 */
package com.syrotro.aidl.thumbnail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives one thumbnail result from a conversion process as a Bundle.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IThumbnailConversionCallback extends IInterface {
    String DESCRIPTOR = "com.syrotro.aidl.thumbnail.IThumbnailConversionCallback";

    void onConversionReply(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IThumbnailConversionCallback {
        /**
         * With a single method, its code is FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onConversionReply = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThumbnailConversionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds the object itself when caller and callback share a process, so no parcel is
            // built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IThumbnailConversionCallback) {
                return (IThumbnailConversionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onConversionReply: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a Bundle follows. A 0 means the sender passed
                    // null and nothing more is read; any other value means the Bundle's parcelled
                    // form comes next.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onConversionReply(bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IThumbnailConversionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConversionReply(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the marker Stub checks: 1 followed by the Bundle, or 0 alone for
                    // null, so a null argument reaches the receiver as null.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns once the receiver's
                    // onConversionReply has run.
                    mRemote.transact(TRANSACTION_onConversionReply, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
