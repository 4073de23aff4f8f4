/*
 * The service exposes a single call; a caller gets a Proxy or, in the same process, the Stub from
 * asInterface, and the pdf2String arguments cross the binder in the order uri flag, uri, limit,
 * callback. The call returns void, so its answer comes through the SearchConversionCallback binder
 * passed with it.
 */
package com.syrotro.file_conversion;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Search conversion service: the text of a PDF file, up to a number of characters.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface SearchConversion extends IInterface {
    String DESCRIPTOR = "com.syrotro.file_conversion.SearchConversion";

    void pdf2String(Uri uri, long textLimitCount, SearchConversionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SearchConversion {
        /**
         * Sole method, so it takes FIRST_CALL_TRANSACTION; this pdf2String shares no code with
         * FileConversion's method of the same name, since each interface checks its own
         * descriptor.
         */
        static final int TRANSACTION_pdf2String = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SearchConversion asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Succeeds only when the binder is a Stub in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SearchConversion) {
                return (SearchConversion) iin;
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
                case TRANSACTION_pdf2String: {
                    // Rejects a call whose token is not this descriptor, so a FileConversion Proxy
                    // sending the same code number cannot reach this method.
                    data.enforceInterface(DESCRIPTOR);
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    long textLimitCount = data.readLong();
                    // It is null when the caller wrote a null binder.
                    SearchConversionCallback callback = SearchConversionCallback.Stub.asInterface(data.readStrongBinder());
                    pdf2String(uri, textLimitCount, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SearchConversion {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void pdf2String(Uri uri, long textLimitCount, SearchConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A long, read back by readLong right after the uri.
                    _data.writeLong(textLimitCount);
                    _data.writeStrongInterface(callback);
                    // Blocks until the service's pdf2String call returns; the converted text is
                    // not part of the reply.
                    mRemote.transact(TRANSACTION_pdf2String, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in reverse order of obtaining, whether or not transact threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
