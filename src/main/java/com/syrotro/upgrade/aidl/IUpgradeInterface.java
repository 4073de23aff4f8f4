/*
 * Defines a Binder interface with one call, processUpgrade(type, value, callback), through which a
 * client asks a service to run an upgrade and passes an IUpgradeCallbackInterface for the results.
 * Proxy writes the interface token, two ints and the callback's binder into a Parcel. The
 * service-side Stub reads them back in that order, turns the binder into a callback with
 * IUpgradeCallbackInterface.Stub.asInterface, and calls processUpgrade. The implementation can
 * then report through onResult on that callback. Default is a do-nothing implementation with no
 * binder.
 */
package com.syrotro.upgrade.aidl;

/**
 * aidl definition for the upgrade interface.
 */
public interface IUpgradeInterface extends android.os.IInterface {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface in onTransact; it
     * also keys attachInterface and queryLocalInterface, so both ends must agree on it.
     */
    String DESCRIPTOR = "com.syrotro.upgrade.aidl.IUpgradeInterface";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IUpgradeInterface {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this stub directly to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syrotro.upgrade.aidl.IUpgradeInterface interface,
         * generating a proxy if needed.
         */
        public static IUpgradeInterface asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // A local stub is returned as is; any other binder gets a Proxy that parcels each
            // call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpgradeInterface) {
                return (IUpgradeInterface) iin;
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
            // INTERFACE_TRANSACTION skip the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_processUpgrade: {
                    int _arg0;
                    // Arguments are read in the order Proxy writes them: type, the second int,
                    // then the callback binder.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    IUpgradeCallbackInterface _arg2;
                    // The callback arrives as a raw binder and becomes a Proxy back into the
                    // caller's process, or the local object when both sides share a process. It is
                    // null when the caller passed null, so processUpgrade can receive a null
                    // callback.
                    _arg2 = IUpgradeCallbackInterface.Stub.asInterface(data.readStrongBinder());
                    this.processUpgrade(_arg0, _arg1, _arg2);
                    // Marks success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUpgradeInterface {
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
            public void processUpgrade(int type, int str, IUpgradeCallbackInterface callback) throws
                    android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(str);
                    // Writes the callback's binder, which gives the service a handle to call back
                    // into this process.
                    _data.writeStrongInterface(callback);
                    // Flags 0 make the call synchronous: it blocks until processUpgrade returns on
                    // the service side, and results can arrive later through the callback.
                    mRemote.transact(Stub.TRANSACTION_processUpgrade, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the parcels return to the pool even if transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Code of the only method, used by both Proxy and onTransact.
         */
        static final int TRANSACTION_processUpgrade = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * 执行升级，结果通过回调对象返回。
     *
     * @param type     类型。
     * @param obtained 参数值。
     * @param callback 回调对象。
     * @throws android.os.RemoteException 远程方法调用异常
     */
    void processUpgrade(int type, int obtained, IUpgradeCallbackInterface callback)
            throws android.os.RemoteException;

    /**
     * Its calls do nothing and asBinder returns null, so it has no binder to pass to another
     * process.
     */
    class Default implements IUpgradeInterface {
        @Override
        public void processUpgrade(int type, int obtained, IUpgradeCallbackInterface callback) throws
                android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
