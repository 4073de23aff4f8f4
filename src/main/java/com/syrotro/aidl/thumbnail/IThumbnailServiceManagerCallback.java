/*
 * Delivers each finished thumbnail, as a Bundle, from the manager to a registered client, using
 * the same Stub and Proxy scheme as the other thumbnail interfaces. A client subclasses Stub and
 * passes it to the manager's registerCallback. When the two are in different processes, the
 * manager's Stub wraps it in this Proxy and calls onThumbnailReply on it.
 */
package com.syrotro.aidl.thumbnail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives each thumbnail the manager has made, as a Bundle.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IThumbnailServiceManagerCallback extends IInterface {
    String DESCRIPTOR = "com.syrotro.aidl.thumbnail.IThumbnailServiceManagerCallback";

    void onThumbnailReply(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IThumbnailServiceManagerCallback {
        /**
         * With a single method, its code is FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onThumbnailReply = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThumbnailServiceManagerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit means manager and client share a process, so the call skips parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IThumbnailServiceManagerCallback) {
                return (IThumbnailServiceManagerCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies to the framework's descriptor query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onThumbnailReply: {
                    data.enforceInterface(DESCRIPTOR);
                    // A non-zero leading int means a Bundle follows; 0 means the sender passed
                    // null, and nothing more is read.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onThumbnailReply(bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IThumbnailServiceManagerCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onThumbnailReply(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the Bundle, or 0 alone for null, matching the read in
                    // onTransact.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the manager's call wait until the client's onThumbnailReply
                    // has run.
                    mRemote.transact(TRANSACTION_onThumbnailReply, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so a throwing transact still returns both pooled
                    // parcels.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
