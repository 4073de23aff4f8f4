/*
 * Binder callback interface with three events that take no arguments, plus an abstract stub that
 * receives them in the listening process. The stub attaches itself under the descriptor string, so
 * queryLocalInterface in the same process returns it directly. Its onTransact turns each incoming
 * code into one method call and an empty reply. Codes 1, 2 and 3 map to onSuccess, onFail and
 * onDisconnect, which is not the declaration order, so the sender must use this numbering.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CastListener extends IInterface {

    void onFail() throws RemoteException;
    void onSuccess() throws RemoteException;
    void onDisconnect() throws RemoteException;

    abstract class CastListenerStub extends Binder implements CastListener{
        public CastListenerStub() {
            this.attachInterface(this, "com.vivo.upnpserver.sdk.ICastListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Throws SecurityException before the callback runs if the caller's interface
                    // token differs from this descriptor.
                    data.enforceInterface("com.vivo.upnpserver.sdk.ICastListener");
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.upnpserver.sdk.ICastListener");
                    this.onFail();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.upnpserver.sdk.ICastListener");
                    this.onDisconnect();
                    reply.writeNoException();
                    return true;
                // Framework interface-query code (IBinder.INTERFACE_TRANSACTION): it is answered
                // with the descriptor alone, and no token is read.
                case 1598968902:
                    reply.writeString("com.vivo.upnpserver.sdk.ICastListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
