/*
 * Declares one callback that receives a list of DeviceInfo2, mirroring DeviceListListener without
 * RemoteException.
 */
package app.callback;

import app.ipc.DeviceInfo2;

import java.util.List;

public interface DeviceListCallback {
    void onDeviceList(List<DeviceInfo2> list);
}
