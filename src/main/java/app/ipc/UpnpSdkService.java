/*
 * Client side of a Binder service that manages device connection, casting and listener
 * registration. asInterface wraps a service IBinder in UpnpSdkServiceProxy unless the same process
 * already holds a local implementation. Every proxy method marshals its arguments into a Parcel
 * behind the interface token and makes a blocking transact with its fixed code. It then reads back
 * an exception and any result, or, if transact returns false, hands the call to a static
 * defaultImpl when one is set. Listeners travel as their binders, so the service receives objects
 * it can call back through.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder interface to the SDK service. Each proxy method below sends a fixed
 * transaction code that must equal the service's. The codes are sparse: 1, 3, 5 to 7, 14 to 19, 21 and
 * 33 to 36.
 */
public interface UpnpSdkService extends IInterface {

    /**
     * 设置接收连接监听器
     */
    void addConnectListener(ConnectListener listener) throws RemoteException;

    /**
     * 获取设备连接信息
     */
    CastDevice getConnectionInfo(int type) throws RemoteException;

    /**
     * Code 34. This is the add code, while the device-list remove uses 33, the reverse of every
     * other add and remove pair.
     */
    void addDeviceListListener(DeviceListListener listener) throws RemoteException;
    void removeDeviceListListener(DeviceListListener listener) throws RemoteException;

    /**
     * 移除接收连接监听器
     */
    void removeConnectListener(ConnectListener listener) throws RemoteException;

    /**
     * 断开连接
     */
    void disconnect(int type) throws RemoteException;

    /**
     * Codes 35 for add and 36 for remove, each sending only the listener binder.
     */
    void addConnectResultListener(ConnectResultListener listener) throws RemoteException;
    void removeConnectResultListener(ConnectResultListener listener) throws RemoteException;

    /**
     * Codes 18 for add and 19 for remove.
     */
    void addCastListener(CastListener listener) throws RemoteException;

    void removeCastListener(CastListener listener) throws RemoteException;
    /**
     * 设置推送监听器
     */
    void addPushListener(PushListener listener) throws RemoteException;

    /**
     * Removes a listener set by addPushListener or addPushListenerWithMode.
     */
    void removePushListener(PushListener listener) throws RemoteException;

    /**
     *  设置设备连接
     */
    void connect(int type)throws RemoteException;

    /**
     * 注册Binder
     */
    void registerBinder(IBinder binder, int type) throws RemoteException;

    /**
     * 设置投屏url
     */
    void setCastUrl(String url) throws RemoteException;

    /**
     * 设置推送监听器及模式
     */
    void addPushListenerWithMode(PushListener listener, int mode) throws RemoteException;

    /**
     * Holds asInterface, getDefaultImpl and the proxy class. Apart from these static members, this
     * abstract class adds nothing to Binder.
     */
    abstract class UpnpSdkServiceStub extends Binder implements UpnpSdkService{
        /**
         * Returns null for a null binder. Otherwise queryLocalInterface returns the implementation
         * itself when the binder was created in this process under the same descriptor, which
         * avoids Parcel round trips. Any other binder, including one from another process, gets a
         * new proxy on each call.
         */
        public static UpnpSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.upnpserver.sdk.IUpnpSdkService");
                // The instanceof test also covers a local object registered under this descriptor
                // that does not implement UpnpSdkService; such an object is wrapped in a proxy
                // instead of being cast.
                return (UpnpSdkService)( iin != null && iin instanceof UpnpSdkService ? (UpnpSdkService)iin : new UpnpSdkService.UpnpSdkServiceStub.UpnpSdkServiceProxy(obj));
            }
        }

        /**
         * Returns the static fallback that every proxy method consults when transact reports
         * failure. It stays null until something assigns UpnpSdkServiceProxy.defaultImpl.
         */
        public static UpnpSdkService getDefaultImpl() {
            return UpnpSdkService.UpnpSdkServiceStub.UpnpSdkServiceProxy.defaultImpl;
        }

        /**
         * Implements every service method purely by marshalling, and keeps no state besides the
         * remote binder.
         */
        private static class UpnpSdkServiceProxy implements UpnpSdkService {
            /**
             * The service binder that every transact goes to; asBinder also returns it, so passing
             * the proxy on hands over the original binder.
             */
            private IBinder remote;
            /**
             * Shared by all proxies in the process. When it is null, a false transact result is
             * ignored and the method continues on to readException.
             */
            public static UpnpSdkService defaultImpl;
            UpnpSdkServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Template for all proxy calls. It obtains request and reply parcels and writes the
             * interface token first, so the service's enforceInterface passes. It then writes the
             * arguments in the order the service reads them and makes a synchronous transact
             * (flags 0) that waits for the reply. A null listener is sent as a null binder.
             */
            public void addConnectListener(ConnectListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // The reply parcel is needed even for void methods, because readException reads
                // the exception header from it.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    // For the listener stubs of this package, asBinder returns the stub itself, so
                    // the service receives a binder into this very object.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 6. A false return means the remote did not handle the code, and only
                    // then, and only if a defaultImpl exists, is the call redirected to it.
                    boolean _status = this.remote.transact(6, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().addConnectListener(listener);
                        return;
                    }

                    // Rethrows any exception the service wrote into the reply; when there is none,
                    // it just consumes the header.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // to the fallback and any thrown exception, and neither may be used after
                    // this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addDeviceListListener(DeviceListListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(34, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().addDeviceListListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addConnectResultListener(ConnectResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(35, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().addConnectResultListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeDeviceListListener(DeviceListListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(33, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().removeDeviceListListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 18, with the listener binder only; removeCastListener uses 19.
             */
            public void addCastListener(CastListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(18, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().addCastListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5, sending type as an int. After readException, the reply holds a presence int
             * and then, if that int is nonzero, the CastDevice fields. For example, a reply whose
             * marker is 0 returns null without reading anything further.
             */
            public CastDevice getConnectionInfo(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CastDevice _result;
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeInt(type);
                    boolean _status = this.remote.transact(5, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        // The fallback's result is returned as it is, without reading the reply
                        // parcel.
                        _result = UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().getConnectionInfo(type);
                        return _result;
                    }

                    _reply.readException();
                    // Assigned here so that _result is definitely set whether or not the marker is
                    // nonzero.
                    _result = null;
                    if (_reply.readInt() != 0) {
                        _result = (CastDevice) CastDevice.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void removeConnectResultListener(ConnectResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(36, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().removeConnectResultListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 3 with type as its single int. Nothing beyond the exception header is read from
             * the reply.
             */
            public void disconnect(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeInt(type);
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().disconnect(type);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void connect(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeInt(type);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().connect(type);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 19, the counterpart of addCastListener's 18.
             */
            public void removeCastListener(CastListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(19, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().removeCastListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 21. The binder is written before type, and unlike in the listener methods it is
             * sent as given, without an asBinder call. A null binder is written as null.
             */
            public void registerBinder(IBinder binder, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(binder);
                    _data.writeInt(type);
                    boolean _status = this.remote.transact(21, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().registerBinder(binder, type);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCastUrl(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeString(url);
                    boolean _status = this.remote.transact(17, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().setCastUrl(url);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeConnectListener(ConnectListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(7, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().removeConnectListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 15 with the listener binder only; addPushListenerWithMode is the variant that
             * also sends a mode.
             */
            public void addPushListener(PushListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(15, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().addPushListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 16, between addPushListener's 15 and 17; it sends only the listener's binder.
             */
            public void removePushListener(PushListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(16, _data, _reply, 0);
                    if (!_status && UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkService.UpnpSdkServiceStub.getDefaultImpl().removePushListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPushListenerWithMode(PushListener listener, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(mode);
                    boolean _status = this.remote.transact(14, _data, _reply, 0);
                    // The same fallback as in the other methods, reached through the shorter
                    // UpnpSdkServiceStub name.
                    if (!_status && UpnpSdkServiceStub.getDefaultImpl() != null) {
                        UpnpSdkServiceStub.getDefaultImpl().addPushListenerWithMode(listener, mode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
