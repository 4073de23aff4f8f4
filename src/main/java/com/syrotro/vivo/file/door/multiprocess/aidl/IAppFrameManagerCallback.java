/*
 * Declares a binder interface whose four methods take no arguments and return one int or boolean
 * each, together with the Stub that answers incoming calls and the Proxy that carries calls to
 * another process. A caller obtains an instance from Stub.asInterface. In the same process it gets
 * the object itself; otherwise it gets a Proxy around the remote binder. Each Proxy method writes
 * the interface token, sends its transaction code and waits, then reads an exception marker and
 * one int. Stub.onTransact checks the token, runs the matching method and writes the marker and
 * the int in that same order.
 */
package com.syrotro.vivo.file.door.multiprocess.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the frame service asks an open document (MDIAppFrameHelper): its slot code, whether it is in
 * the background, whether it has unsaved changes, and to finish.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IAppFrameManagerCallback extends IInterface {
    /**
     * The token that every request writes first and that enforceInterface checks on the receiving
     * side, so both ends must hold the same string. It is also the key that queryLocalInterface
     * looks up.
     */
    String DESCRIPTOR = "com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManagerCallback";

    int getActivityCode() throws RemoteException;

    boolean isBackground() throws RemoteException;

    boolean needSave() throws RemoteException;

    boolean schedulingFinish() throws RemoteException;

    abstract class Stub extends Binder implements IAppFrameManagerCallback {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and Proxy and Stub
         * share these constants. Renumbering or reordering them changes what a peer built with the
         * old numbers will run.
         */
        static final int TRANSACTION_getActivityCode = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isBackground = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_needSave = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_schedulingFinish = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface needs no Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppFrameManagerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Gives a non-null result only when the binder lives in this process. A binder from
            // another process yields null here, so a Proxy is built instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppFrameManagerCallback) {
                return (IAppFrameManagerCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the interface name. It is
            // answered before the switch and without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getActivityCode: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR, so
                    // a mismatched client never reaches getActivityCode.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActivityCode();
                    // The marker must precede the result because Proxy calls readException before
                    // readInt. Swapping the two writes would make the caller misread the reply.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isBackground: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isBackground();
                    reply.writeNoException();
                    // A boolean travels as an int: 1 for true, 0 for false. Proxy turns any
                    // nonzero value back into true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_needSave: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = needSave();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_schedulingFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = schedulingFinish();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppFrameManagerCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getActivityCode() throws RemoteException {
                // Parcels come from a pool. The finally block recycles both even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call: the thread waits until the other side's
                    // Stub has run getActivityCode and replied. A dead remote process surfaces
                    // here as a RemoteException.
                    mRemote.transact(TRANSACTION_getActivityCode, _data, _reply, 0);
                    // Rethrows in this process any exception the service wrote in place of the
                    // no-exception marker, before the int is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBackground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isBackground, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean needSave() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_needSave, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean schedulingFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_schedulingFinish, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
