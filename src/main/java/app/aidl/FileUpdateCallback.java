/*
 * Defines a Binder callback with three notifications: start, error with a task id and an optional
 * Bundle, and success with an optional Bundle. A receiver subclasses Stub, whose onTransact reads
 * each incoming Parcel and dispatches to the matching method. A sender gets a FileUpdateCallback
 * from asInterface, which returns the local object when the binder is in the same process and
 * otherwise wraps it in Proxy2. Proxy2 writes the interface token and then the arguments in a
 * fixed order that onTransact reads back in the same order, so both sides must change together. A
 * process-wide default implementation can be registered once and is used when the remote side does
 * not handle a transaction.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 接收升级状态的回调
 */
public interface FileUpdateCallback extends IInterface {
    void onUpdateStart() throws RemoteException;

    void onUpdateError(int taskId, Bundle args) throws RemoteException;

    void onUpdateSuccess(Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements FileUpdateCallback {
        /**
         * Interface token written by every proxy call and checked by enforceInterface in
         * onTransact; both ends must use the same string or the incoming call is rejected.
         */
        private static final String DESCRIPTOR = "com.aidl.IXSpaceFileUpdateCallback";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so callers in the same process get the object itself instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static FileUpdateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null and a same-process binder gives the local Stub; any
                // other binder is wrapped in a new Proxy2 on each call.
                return (iInterface != null && iInterface instanceof FileUpdateCallback) ? (FileUpdateCallback) iInterface : new Proxy2(iBinder);
            }
        }

        public static FileUpdateCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        /**
         * Only the first non-null implementation is accepted; a null argument or any later call
         * leaves the current default unchanged and returns false.
         */
        public static boolean setDefaultImpl(FileUpdateCallback fileUpdateCallback) {
            if (Proxy2.defaultImpl == null && fileUpdateCallback != null) {
                Proxy2.defaultImpl = fileUpdateCallback;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Transaction codes shared by Proxy2 and onTransact: start is FIRST_CALL_TRANSACTION and
         * the other two follow it by one each, so reordering them breaks callers built against the
         * old numbering.
         */
        static final int TRANSACTION_onUpdateStart = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onUpdateError = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onUpdateSuccess = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements FileUpdateCallback {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Shared by every Proxy2 instance, set only through Stub.setDefaultImpl, and consulted
             * only when transact returns false.
             */
            public static FileUpdateCallback defaultImpl;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onUpdateStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote does not handle the code; a
                    // registered default implementation then receives the call, otherwise
                    // readException rethrows any exception the remote recorded in the reply.
                    if (!remote.transact(TRANSACTION_onUpdateStart, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUpdateStart();
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels come from the pool through obtain and are returned in finally,
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateError(int taskId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    // A 1 or 0 flag precedes the Bundle so the receiver can tell null from
                    // present; onTransact reads this flag before deciding whether to unparcel a
                    // Bundle.
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_onUpdateError, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUpdateError(taskId, args);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateSuccess(Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_onUpdateSuccess, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUpdateSuccess(args);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onUpdateStart:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdateStart();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onUpdateError:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is the task id
                    // and the second is the Bundle flag, matching the write order in
                    // Proxy2.onUpdateError; a payload of task id 7 followed by flag 0 becomes
                    // onUpdateError(7, null).
                    onUpdateError(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_onUpdateSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdateSuccess(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                // Descriptor queries are answered without checking the token and return true at
                // once.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not recognise; that false is what makes a proxy fall back to the
                    // default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
            // Each method case has written a no-exception status before reaching here, so the
            // proxy's readException finds a clean reply.
            return true;
        }
    }
}
