/*
 * Caller and service meet through asInterface, which gives the caller either the service's own
 * Stub, when both share a process, or a Proxy that packs each call's arguments into a Parcel and
 * sends it through the binder. On the service side onTransact reads the same arguments back in the
 * same order and calls the matching method, which a concrete Stub subclass supplies. Every method
 * returns void, so the FileConversionCallback passed with each call, whose binder travels in the
 * Parcel, is the channel for its outcome.
 */
package com.syrotro.file_conversion;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Conversion service: the open file's text, PDF or Word files to text, and text to a PDF or Word file.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface FileConversion extends IInterface {
    /**
     * The interface token: each Proxy call writes it first, each Stub transaction checks it, and
     * queryLocalInterface looks the local Stub up by it.
     */
    String DESCRIPTOR = "com.syrotro.file_conversion.FileConversion";

    void grapFileContent(long limitLen, FileConversionCallback callback) throws RemoteException;

    void pdf2String(Uri uri, long limitLen, FileConversionCallback callback) throws RemoteException;

    void string2pdf(String s, FileConversionCallback callback) throws RemoteException;

    void string2word(String s, FileConversionCallback callback) throws RemoteException;

    void word2String(Uri uri, long limitLen, FileConversionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements FileConversion {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the Proxy and the Stub
         * must use the same number for a method, or the service runs another method on misread
         * arguments.
         */
        static final int TRANSACTION_grapFileContent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pdf2String = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_string2pdf = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_string2word = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_word2String = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Registering this object under the descriptor lets queryLocalInterface on it return the
         * object itself, so in-process callers skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FileConversion asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only a binder created in this process returns a local interface; calls on it are
            // plain method calls without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof FileConversion) {
                return (FileConversion) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves; the answer is the
            // descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_grapFileContent: {
                    // enforceInterface reads the token the Proxy wrote first and throws if it
                    // names another interface, leaving the data positioned at the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    long limitLen = data.readLong();
                    // A null binder gives a null callback here, since asInterface returns null for
                    // it.
                    FileConversionCallback callback = FileConversionCallback.Stub.asInterface(data.readStrongBinder());
                    grapFileContent(limitLen, callback);
                    // Marks a normal return, which the Proxy's readException reads before
                    // finishing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pdf2String: {
                    data.enforceInterface(DESCRIPTOR);
                    // A nullable Uri travels as a flag int, 1 when present and followed by the Uri
                    // itself; 0 stands for null and nothing follows.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    long limitLen = data.readLong();
                    FileConversionCallback callback = FileConversionCallback.Stub.asInterface(data.readStrongBinder());
                    pdf2String(uri, limitLen, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_string2pdf: {
                    data.enforceInterface(DESCRIPTOR);
                    String s = data.readString();
                    FileConversionCallback callback = FileConversionCallback.Stub.asInterface(data.readStrongBinder());
                    string2pdf(s, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_string2word: {
                    data.enforceInterface(DESCRIPTOR);
                    String s = data.readString();
                    FileConversionCallback callback = FileConversionCallback.Stub.asInterface(data.readStrongBinder());
                    string2word(s, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_word2String: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    long limitLen = data.readLong();
                    FileConversionCallback callback = FileConversionCallback.Stub.asInterface(data.readStrongBinder());
                    word2String(uri, limitLen, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder's own onTransact, which handles the
                    // framework's standard codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller side of a service in another process: every method packs its arguments in the
         * order onTransact reads them and sends them through mRemote.
         */
        private static class Proxy implements FileConversion {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so the caller can pass it on or link
                // to its death.
                return mRemote;
            }

            @Override
            public void grapFileContent(long limitLen, FileConversionCallback callback) throws RemoteException {
                // Both parcels come from Android's pool and go back to it in the finally block,
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(limitLen);
                    // The callback's binder is written, so the service gets a handle to call back
                    // into this process.
                    _data.writeStrongInterface(callback);
                    // Flags 0 makes the call two-way: this thread waits until the service's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_grapFileContent, _data, _reply, 0);
                    // Rethrows, in this process, an exception the service side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pdf2String(Uri uri, long limitLen, FileConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Marker int first, so the service can tell a missing uri from a present one.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(limitLen);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_pdf2String, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void string2pdf(String s, FileConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole text goes into the Parcel, so a text larger than the binder's
                    // transaction buffer makes transact fail.
                    _data.writeString(s);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_string2pdf, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void string2word(String s, FileConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    _data.writeStrongInterface(callback);
                    // Same layout as string2pdf; only the transaction code tells the service which
                    // conversion to run.
                    mRemote.transact(TRANSACTION_string2word, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void word2String(Uri uri, long limitLen, FileConversionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // As in pdf2String, the uri marker, the uri, the limit and the callback are
                    // written in that order.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(limitLen);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_word2String, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
