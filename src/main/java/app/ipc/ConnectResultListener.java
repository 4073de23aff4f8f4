/*
 * Binder callback interface that delivers a connection outcome as a ConnectResult, or a cancel,
 * with an abstract stub that decodes incoming transactions. Code 1 reads an optional ConnectResult
 * and calls onConnectResult. Code 2 calls onConnectCancel. Both codes write an empty reply after
 * the method returns.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectResultListener extends IInterface {

    void onConnectResult(ConnectResult connectResult) throws RemoteException;
    void onConnectCancel() throws RemoteException;

    abstract class ConnectResultListenerStub extends Binder implements ConnectResultListener{
        public ConnectResultListenerStub() {
            this.attachInterface(this, "com.vivo.upnpserver.sdk.IConnectResultListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ConnectResult _arg0;
            switch(code) {
                case 1:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IConnectResultListener");
                    _arg0 = null;
                    // A zero marker means null reaches onConnectResult, so implementations must
                    // accept null. Otherwise CREATOR reads the object from the rest of data.
                    if (data.readInt() != 0) {
                        _arg0 = (ConnectResult) ConnectResult.CREATOR.createFromParcel(data);
                    }

                    this.onConnectResult(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IConnectResultListener");
                    this.onConnectCancel();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.vivo.upnpserver.sdk.IConnectResultListener");
                    return true;
                default:
                    // Other codes go to Binder's default handling, which returns false for codes
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
