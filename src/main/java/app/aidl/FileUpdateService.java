/*
 * Marshals calls to a Binder service that takes update tasks: startUpdate sends a task id, an
 * optional file descriptor, a callback and an optional Bundle; registerCallback sends a task id, a
 * callback and a Bundle; and reportProgress sends a task id with a Bundle. FileUpdateServiceStub
 * provides asInterface and the default-implementation lookup. Its proxy writes the literal token,
 * picks transaction code 1, 2 or 3, and either forwards to the default implementation or reads the
 * reply status. Each callback travels as its asBinder() result, so a null callback is sent as a
 * null binder.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * 升级文件的传输服务
 */
public interface FileUpdateService extends IInterface {
    void startUpdate(int taskId, ParcelFileDescriptor pfd, FileUpdateCallback callback, Bundle args) throws RemoteException;

    void registerCallback(int taskId, FileUpdateCallback callback, Bundle args) throws RemoteException;

    void reportProgress(int taskId, Bundle args) throws RemoteException;

    abstract class FileUpdateServiceStub extends Binder implements FileUpdateService {
        public static FileUpdateService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                // The same literal token is used here and in every proxy call; a binder registered
                // locally under it is returned as is, and anything else is wrapped in a new proxy.
                IInterface iInterface = iBinder.queryLocalInterface("com.aidl.IXSpaceFileUpdateService");
                return (iInterface != null && iInterface instanceof FileUpdateService) ? (FileUpdateService) iInterface : new FileUpdateServiceProxy(iBinder);
            }
        }

        public static FileUpdateService getDefaultImpl() {
            return FileUpdateServiceProxy.defaultImpl;
        }

        private static class FileUpdateServiceProxy implements FileUpdateService {
            private IBinder remote;

            FileUpdateServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Read through getDefaultImpl; a proxy forwards to it only when transact returns false
             * and it is non-null.
             */
            public static FileUpdateService defaultImpl;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void reportProgress(int taskId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.aidl.IXSpaceFileUpdateService");
                    data.writeInt(taskId);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is reportProgress, while startUpdate uses 1 and registerCallback 2;
                    // whatever dispatches these calls on the service side must use the same
                    // mapping.
                    if (!remote.transact(3, data, reply, 0) && FileUpdateServiceStub.getDefaultImpl() != null) {
                        FileUpdateServiceStub.getDefaultImpl().reportProgress(taskId, args);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startUpdate(int taskId, ParcelFileDescriptor pfd, FileUpdateCallback callback, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.aidl.IXSpaceFileUpdateService");
                    data.writeInt(taskId);
                    // The descriptor is flagged and then flattened with writeToParcel; with flags
                    // 0 the caller's descriptor stays open and closing it is still the caller's
                    // job.
                    if (pfd != null) {
                        data.writeInt(1);
                        pfd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback is sent as a binder, not flattened. The reader must take the
                    // fields in the order task id, descriptor flag, descriptor, binder, Bundle
                    // flag, Bundle.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(1, data, reply, 0) && FileUpdateServiceStub.getDefaultImpl() != null) {
                        FileUpdateServiceStub.getDefaultImpl().startUpdate(taskId, pfd, callback, args);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(int taskId, FileUpdateCallback callback, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.aidl.IXSpaceFileUpdateService");
                    data.writeInt(taskId);
                    // With no descriptor in this call, the callback binder comes right after the
                    // task id.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(2, data, reply, 0) && FileUpdateServiceStub.getDefaultImpl() != null) {
                        FileUpdateServiceStub.getDefaultImpl().registerCallback(taskId, callback, args);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
