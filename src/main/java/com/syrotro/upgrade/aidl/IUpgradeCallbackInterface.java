/*
 * Defines a Binder interface with one call, onResult(type, status), plus the plumbing that carries
 * it between processes. A receiver extends Stub and implements onResult. A sender wraps a binder
 * with Stub.asInterface and calls onResult. For a remote binder, Proxy writes the interface token
 * and both ints into a Parcel and transacts with TRANSACTION_onResult. The receiving Stub's
 * onTransact checks the token, reads the ints back in the same order and invokes onResult. Default
 * is a do-nothing implementation that has no binder.
 */
package com.syrotro.upgrade.aidl;

/**
 * 升级结果的回调接口。
 */
public interface IUpgradeCallbackInterface extends android.os.IInterface {
    /**
     * Proxy writes this string as the interface token, and onTransact checks it with
     * enforceInterface; it also keys attachInterface and queryLocalInterface, so both ends must
     * use the same value.
     */
    String DESCRIPTOR = "com.syrotro.upgrade.aidl.IUpgradeCallbackInterface";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IUpgradeCallbackInterface {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return the stub itself within the same process, so local calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syrotro.upgrade.aidl.IUpgradeCallbackInterface interface,
         * generating a proxy if needed.
         */
        public static IUpgradeCallbackInterface asInterface(android.os.IBinder obj) {
            // A null binder gives null, not a proxy.
            if (obj == null) {
                return null;
            }
            // In the stub's own process the binder returns the attached local object, which is
            // used directly; any other binder is wrapped in a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpgradeCallbackInterface) {
                return (IUpgradeCallbackInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            final String descriptor = DESCRIPTOR;
            // Only user transaction codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are answered without the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // The ints are read in the order Proxy.onResult writes them, type then status;
                    // swapping the order on one side would silently swap the values.
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onResult(_arg0, _arg1);
                    // Marks success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUpgradeCallbackInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int type, int status) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(status);
                    // Flags 0 make the call synchronous: the caller blocks until the remote
                    // onResult returns, and readException then rethrows any exception the remote
                    // side reported.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The code of the only method, which both Proxy and onTransact use; it must match on the
         * two ends.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * 返回扫描或者升级结果。
     *
     * @param type   类型。
     * @param status 结果。
     * @throws android.os.RemoteException 远程方法调用异常
     */
    void onResult(int type, int status) throws android.os.RemoteException;

    /**
     * Its calls do nothing and asBinder returns null, so it cannot be sent across processes.
     */
    class Default implements IUpgradeCallbackInterface {
        @Override
        public void onResult(int type, int status) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
