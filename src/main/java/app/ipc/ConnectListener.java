/*
 * Binder callback interface for connection events that carry an optional CastDevice, plus an
 * abstract stub that unpacks incoming transactions in the listening process. For each call,
 * onTransact checks the interface token, reads the argument, calls one method and writes an empty
 * reply. The codes are 1 for onConnect, 2 for onDisconnect and 3 for onConnectCancel, which
 * differs from the declaration order, and the sending side must use the same numbers.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectListener extends IInterface {

    void onConnect(CastDevice device) throws RemoteException;
    void onConnectCancel() throws RemoteException;
    void onDisconnect(CastDevice device) throws RemoteException;

    abstract class ConnectListenerStub extends Binder implements ConnectListener{
        public ConnectListenerStub() {
            this.attachInterface(this, "com.vivo.upnpserver.sdk.IConnectListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            CastDevice _arg0;
            switch(code) {
                case 1:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IConnectListener");
                    _arg0 = null;
                    // A leading int marks presence. 0 means the sender wrote a null device, so
                    // onConnect receives null; any nonzero value means the CastDevice fields
                    // follow and CREATOR reads them from data.
                    if (data.readInt() != 0) {
                        _arg0 = (CastDevice)CastDevice.CREATOR.createFromParcel(data);
                    }

                    this.onConnect(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IConnectListener");
                    _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = (CastDevice)CastDevice.CREATOR.createFromParcel(data);
                    }

                    this.onDisconnect(_arg0);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IConnectListener");
                    this.onConnectCancel();
                    reply.writeNoException();
                    return true;
                // Interface-query code (IBinder.INTERFACE_TRANSACTION), answered with the
                // descriptor alone and without checking a token.
                case 1598968902:
                    reply.writeString("com.vivo.upnpserver.sdk.IConnectListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
