package push;

import android.content.Context;

import app.callback.ConnectCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.ipc.CastDevice;
import push.sdk.PushSdkHelper;

/**
 * Stand-in for the phone maker's cast push SDK entry point. It hands each call on to the
 * project's own PushSdkHelper, which binds the maker's cast service: where that service is not
 * installed the bind never connects, no device is connected, nothing is cast, and the checks of
 * system support answer from the system properties (absent: not supported).
 */
public final class PushSdk {

    private static final PushSdk INSTANCE = new PushSdk();

    private PushSdk() {
    }

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    public void setBindCallback(ResultCallback callback) {
        PushSdkHelper.getInstance().setConnectCallback(callback);
    }

    public void bindSdk(Context context, int deviceType, int pushType) {
        PushSdkHelper.getInstance().bindSdk(context, deviceType, pushType);
    }

    public void pushDocument(String path) {
        PushSdkHelper.getInstance().pushDocument(path);
    }

    public void setConnectCallback(ConnectCallback callback) {
        PushSdkHelper.getInstance().setDeviceConnectListener(callback);
    }

    public void setCastCallback(StatusCallback callback) {
        PushSdkHelper.getInstance().setConnectStatusListener(callback);
    }

    public void changeDevice() {
        PushSdkHelper.getInstance().changeDevice();
    }

    public CastDevice getConnectedDevice() {
        return PushSdkHelper.getInstance().queryConnectedDevice();
    }

    public boolean isCasting(Context context) {
        return PushSdkHelper.getInstance().isUpnpCastConnected(context);
    }

    /** Whether the system can cast to another screen. */
    public boolean isMultiScreenAvailable() {
        return PushSdkHelper.getInstance().isVersionSupported();
    }

    public boolean isSysSupportCast() {
        return PushSdkHelper.getInstance().isVersionSupported();
    }

    /** Whether a mirror cast is running beside this app's cast. */
    public boolean isBackgroundCasting() {
        return PushSdkHelper.getInstance().hasMirracastPackage();
    }
}
