/*
 * Binder callback interface that delivers a list of DeviceInfo2, with an abstract stub whose
 * onTransact handles code 1 by rebuilding the list from the parcel and passing it on.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface DeviceListListener extends IInterface {
  
  void onDeviceList(List<DeviceInfo2> list) throws RemoteException;

  abstract class DeviceListListenerStub extends Binder implements DeviceListListener{
    public DeviceListListenerStub() {
      this.attachInterface(this, "com.vivo.upnpserver.sdk.IDeviceListListener");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1:
                data.enforceInterface("com.vivo.upnpserver.sdk.IDeviceListListener");
                // createTypedArrayList reads a count and then each element through CREATOR. A
                // negative count, which is written for a null list, yields null rather than an
                // empty list.
                List<DeviceInfo2> _arg0 = data.createTypedArrayList(DeviceInfo2.CREATOR);
                this.onDeviceList(_arg0);
                reply.writeNoException();
                return true;
            case 1598968902:
                reply.writeString("com.vivo.upnpserver.sdk.IDeviceListListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
  }
}
