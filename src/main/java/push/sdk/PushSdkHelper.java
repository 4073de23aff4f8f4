/*
 * Binds to an external SDK service over Android binder IPC and relays its events to app callbacks
 * held in one shared instance. bindSdk stores the context, deviceType and pushType and starts the
 * bind. onServiceConnected then keeps the proxy, reports success, registers five listener stubs,
 * reports or requests a device connection, and sends the service a Binder token with pushType.
 * Each stub forwards remote calls to the matching callback field and drops them while that field
 * is null. Commands do nothing until the proxy exists, and unbindSdk removes the stubs and
 * unbinds. Capability checks read system properties, a global setting or reflection.
 */
package push.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import app.callback.ConnectCallback;
import app.callback.ConnectResultCallback;
import app.callback.DeviceListCallback;
import app.callback.PushCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.ipc.CastDevice;
import app.ipc.CastListener;
import app.ipc.ConnectListener;
import app.ipc.ConnectResult;
import app.ipc.ConnectResultListener;
import app.ipc.DeviceInfo2;
import app.ipc.DeviceListListener;
import app.ipc.PositionInfo;
import app.ipc.PushListener;
import app.ipc.UpnpSdkService;

import java.lang.reflect.Method;
import java.util.List;

public class PushSdkHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile PushSdkHelper sInstance;
    /**
     * The stubs read these app callbacks when each event arrives, so a setter's change applies
     * from the next remote event on.
     */
    private StatusCallback connectStatusListener;
    private ConnectResultCallback pushEventListener;
    private PushCallback playbackListener;
    private DeviceListCallback deviceListListener;
    /**
     * Sent to the service three ways: as the "enter_type" bind extra, as the mode for the playback
     * listener, and with the registerBinder token.
     */
    private int pushType;
    /**
     * Selects which device the service queries, connects or disconnects.
     */
    private int deviceType;
    /**
     * Told onSuccess when a bind completes or is already live. Told onFail and then cleared when
     * the service drops or unbindSdk runs, so later connections report nothing until
     * setConnectCallback is called again.
     */
    private ResultCallback connectCallback;
    private ConnectCallback deviceConnectListener;
    /**
     * Proxy to the remote service. Null means not connected, and every command checks it before
     * calling.
     */
    private UpnpSdkService remoteService;
    /**
     * Stored by bindSdk and read by unbindSdk and setConnectStatusListener, so
     * setConnectStatusListener with a non-null listener must come after bindSdk.
     */
    private Context context;
    /**
     * Becomes true once a bindService call has succeeded. It guards unbindService, which Android
     * rejects for a connection that is not bound.
     */
    private boolean serviceBound;
    /**
     * Android calls these methods on the main thread as the remote service connects or its process
     * goes away.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UpnpLog.debug("PushSdkHelper", "onServiceConnected");
            // asInterface wraps the raw binder in a proxy of the service interface.
            remoteService = UpnpSdkService.UpnpSdkServiceStub.asInterface(binder);
            if (connectCallback != null) {
                // Success is reported before the stubs are registered and before any device query.
                connectCallback.onSuccess();
            }
            CastDevice device;
            try {
                // The stubs go in before connect() is requested, so connection events from the
                // service reach deviceConnectStub.
                registerListeners();
                //获取连接的设备信息
                device = remoteService.getConnectionInfo(deviceType);
                // A device already connected for deviceType goes straight to
                // deviceConnectListener, so the app sees onConnect without any remote event.
                if (device != null) {
                    if (deviceConnectListener != null) {
                        deviceConnectListener.onConnect(device);
                    }
                } else {
                    UpnpLog.info(TAG, "startBrowser");//如果没有连接设备，则主动链接
                    remoteService.connect(deviceType);
                }
                // A new local Binder is created on every connection and sent along with pushType.
                remoteService.registerBinder(new Binder(), pushType);
            } catch (RemoteException e) {
                // One RemoteException skips the remaining steps; for example, a failed
                // getConnectionInfo leaves connect and registerBinder uncalled. Listener
                // registration has its own catch.
                UpnpLog.error(TAG, "startBrowser: " + e.toString());
            }
        }

        // The binding itself stays active after this call, so Android may deliver
        // onServiceConnected again when the service restarts, and the stubs are then registered
        // anew.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            UpnpLog.debug(TAG, "onServiceDisconnected");
            if (remoteService != null) {
                // Remove calls on a dead process throw, and unregisterListeners only logs that.
                // The proxy is cleared either way.
                unregisterListeners();
                remoteService = null;
            }
            if (connectCallback != null) {
                connectCallback.onFail();
                connectCallback = null;
            }
        }
    };

    /**
     * Registered with pushType as its mode. Each method passes its arguments unchanged to
     * playbackListener. Calls from the remote process run on binder threads, not the main thread.
     */
    private PushListener playbackStub = new PushListener.PushListenerStub() {

        @Override
        public void onAppMovedToForeground(String packageName) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onAppMovedToForeground(packageName);
            }
        }

        @Override
        public void onAppMovedToVirtualDisplay(String packageName) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onAppMovedToVirtualDisplay(packageName);
            }
        }

        @Override
        public void onCommand(String action) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onCommand(action);
            }
        }

        @Override
        public void onComplete() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onComplete();
            }
        }

        @Override
        public void onNext() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onNext();
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onPlayStateChange(isPlay);
            }
        }

        @Override
        public void onPptPlay() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onPptPlay();
            }
        }

        @Override
        public void onPptStop() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onPptStop();
            }
        }

        @Override
        public void onPre() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onPre();
            }
        }

        @Override
        public void onPushResult(boolean result) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onPushResult(result);
            }
        }

        @Override
        public void onSeekResult(boolean result) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onSeekResult(result);
            }
        }

        @Override
        public void onStopPush() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onStopPush();
            }
        }

        @Override
        public void onVideoPreviewPlay() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.onVideoPreviewPlay();
            }
        }

        @Override
        public void showPlaylist() throws RemoteException {
            if (playbackListener != null) {
                playbackListener.showPlaylist();
            }
        }

        @Override
        public void updatePositionInfo(PositionInfo positionInfo) throws RemoteException {
            if (playbackListener != null) {
                playbackListener.updatePositionInfo(positionInfo);
            }
        }
    };

    /**
     * Forwards connect, cancel and disconnect events to deviceConnectListener, which also receives
     * the initial onConnect from onServiceConnected.
     */
    private ConnectListener deviceConnectStub = new ConnectListener.ConnectListenerStub() {
        @Override
        public void onConnect(CastDevice device) throws RemoteException {
            if (deviceConnectListener != null) {
                deviceConnectListener.onConnect(device);
            }
        }

        @Override
        public void onConnectCancel() throws RemoteException {
            if (deviceConnectListener != null) {
                deviceConnectListener.onConnectCancel();
            }
        }

        @Override
        public void onDisconnect(CastDevice device) throws RemoteException {
            if (deviceConnectListener != null) {
                deviceConnectListener.onDisconnect(device);
            }
        }
    };

    /**
     * Forwards status events to connectStatusListener. setConnectStatusListener may also call that
     * listener's onSuccess directly, based on the global setting.
     */
    private CastListener connectStatusStub = new CastListener.CastListenerStub() {
        @Override
        public void onDisconnect() throws RemoteException {
            if (connectStatusListener != null) {
                connectStatusListener.onDisconnect();
            }
        }

        @Override
        public void onFail() throws RemoteException {
            if (connectStatusListener != null) {
                connectStatusListener.onFail();
            }
        }

        @Override
        public void onSuccess() throws RemoteException {
            if (connectStatusListener != null) {
                connectStatusListener.onSuccess();
            }
        }
    };

    /**
     * Logs the size of each list the service sends, then passes the same list to
     * deviceListListener.
     */
    private DeviceListListener deviceListStub = new DeviceListListener.DeviceListListenerStub() {
        @Override
        public void onDeviceList(List<DeviceInfo2> deviceList) throws RemoteException {
            UpnpLog.debug(TAG, "onDeviceListUpdate:" + deviceList.size());
            if (deviceListListener != null) {
                deviceListListener.onDeviceList(deviceList);
            }
        }
    };

    /**
     * Forwards connect results and cancels to pushEventListener.
     */
    private ConnectResultListener pushEventStub = new ConnectResultListener.ConnectResultListenerStub() {
        @Override
        public void onConnectResult(ConnectResult connectResult) throws RemoteException {
            if (pushEventListener != null) {
                pushEventListener.onConnectResult(connectResult);
            }
        }

        @Override
        public void onConnectCancel() throws RemoteException {
            if (pushEventListener != null) {
                pushEventListener.onConnectCancel();
            }
        }
    };

    /**
     * Adds all five stubs inside one try, so a RemoteException from one add leaves the later ones
     * unregistered. It needs remoteService to be set, which onServiceConnected does before calling
     * it.
     */
    private void registerListeners() {
        UpnpLog.debug(TAG, "initPushSDKListener");
        try {
            remoteService.addConnectListener(deviceConnectStub);
            remoteService.addCastListener(connectStatusStub);
            remoteService.addPushListenerWithMode(playbackStub, pushType);
            remoteService.addDeviceListListener(deviceListStub);
            remoteService.addConnectResultListener(pushEventStub);
        } catch (RemoteException e) {
            UpnpLog.error(TAG, "initPushSDKListener: " + e.toString());
        }
    }

    private PushSdkHelper() {
    }

    /**
     * The lock is taken only while sInstance is still null. The second check stops two threads
     * that both saw null from creating two instances.
     */
    public static PushSdkHelper getInstance() {
        if (sInstance == null) {
            synchronized (PushSdkHelper.class) {
                if (sInstance == null) {
                    sInstance = new PushSdkHelper();
                }
            }
        }
        return sInstance;
    }

    private static final String TAG = "PushSdkHelper";

    /**
     * Mirrors registerListeners, except that removePushListener takes no mode. A throw stops the
     * removals after it. It needs remoteService to be non-null, and both callers check that.
     */
    private void unregisterListeners() {
        UpnpLog.debug(TAG, "unRegisterListeners");
        try {
            remoteService.removeConnectListener(deviceConnectStub);
            remoteService.removePushListener(playbackStub);
            remoteService.removeCastListener(connectStatusStub);
            remoteService.removeDeviceListListener(deviceListStub);
            remoteService.removeConnectResultListener(pushEventStub);
        } catch (RemoteException e) {
            UpnpLog.error(TAG, "unRegisterListeners: " + e.toString());
        }
    }

    /**
     * Reports failure first, then removes the stubs while the proxy still works, then unbinds.
     * Android does not call onServiceDisconnected on unbindService, so the proxy is cleared here.
     * serviceBound stays false until a bind succeeds, so calling this before bindSdk never reaches
     * the null context.
     */
    private void disconnectAndUnbind() {
        if (connectCallback != null) {
            connectCallback.onFail();
            connectCallback = null;
        }
        if (serviceConnection != null && remoteService != null) {
            unregisterListeners();
            remoteService = null;
        }
        if (serviceConnection != null && serviceBound) {
            serviceBound = false;
            context.unbindService(serviceConnection);
        }
    }

    /**
     * When already connected it only repeats onSuccess. Otherwise it binds with BIND_AUTO_CREATE,
     * which starts the service if needed, and the result arrives later in serviceConnection.
     */
    private void bindSdkService() {
        UpnpLog.info(TAG, "bindSdkService()");
        if (remoteService != null && connectCallback != null) {
            connectCallback.onSuccess();
        }
        if (serviceConnection != null && remoteService == null) {
            Intent intent = new Intent();
            // An explicit component in another package selects the service.
            intent.setClassName("com.vivo.upnpserver", "com.vivo.upnpserver.sdk.UpnpSdkService");
            intent.putExtra("enter_type", pushType);
            // The OR keeps an earlier success. If a first bind returned true and a repeat returns
            // false, serviceBound stays true, so unbindSdk still unbinds.
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || serviceBound;
        }
    }

    /**
     * Each call overwrites the stored context and both types. While already connected, new types
     * apply only to later remote calls, not to the stubs or the token already registered.
     */
    public void bindSdk(Context context, int deviceType, int pushType) {
        UpnpLog.debug(TAG, "bindSdk() deviceType: " + deviceType + " pushType :" + pushType);
        this.context = context;
        this.deviceType = deviceType;
        this.pushType = pushType;
        bindSdkService();
    }

    public void unbindSdk() {
        UpnpLog.debug(TAG, "unbindSdk()");
        disconnectAndUnbind();
    }

    public void setDeviceConnectListener(ConnectCallback deviceConnectListener) {
        this.deviceConnectListener = deviceConnectListener;
    }

    public void setPlaybackListener(PushCallback playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Fires onSuccess at once when the global setting reports connected, so a listener set after
     * connection still learns the state.
     */
    public void setConnectStatusListener(StatusCallback connectStatusListener) {
        this.connectStatusListener = connectStatusListener;
        if (connectStatusListener != null && isUpnpCastConnected(context)) {
            this.connectStatusListener.onSuccess();
        }

    }

    /**
     * Only a stored value of exactly 1 counts as connected. A missing key reads as the default 0,
     * and a value such as 2 also gives false.
     */
    public boolean isUpnpCastConnected(Context context) {
        int state = Settings.Global.getInt(context.getContentResolver(),
                "upnp_cast_connect_status", 0);
        return state == 1;
    }

    /**
     * Asks the service to disconnect the device for deviceType. Nothing happens when not bound,
     * and failures are only logged.
     */
    public void changeDevice() {
        UpnpLog.debug(TAG, "changeDevice()");
        if (remoteService != null) {
            try {
                remoteService.disconnect(deviceType);
            } catch (RemoteException e) {
                UpnpLog.error(TAG, "changeDevice: " + e.toString());
            }
        }
    }

    /**
     * Sends url to the service, and the log line leaves the url out. Does nothing when not bound.
     */
    public void pushDocument(String url) {
        UpnpLog.debug(TAG, "pushDocument: ");
        if (remoteService != null) {
            try {
                remoteService.setCastUrl(url);
            } catch (RemoteException e) {
                UpnpLog.error(TAG, "pushDocument: " + e.toString());
            }
        }
    }

    /**
     * Synchronous remote query. Returns null when not bound, when the call throws, or when the
     * service has no connected device.
     */
    public CastDevice queryConnectedDevice() {
        CastDevice connectedDevice = null;
        UpnpLog.debug(TAG, "queryConnectedDevice()");

        if (remoteService != null) {
            try {
                connectedDevice = remoteService.getConnectionInfo(deviceType);
            } catch (RemoteException e) {
                UpnpLog.error(TAG, "queryDeviceName: " + e.toString());
            }
        }
        return connectedDevice;
    }

    public void setConnectCallback(ResultCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * True only for the exact, case-sensitive value "yes". A missing property comes back as the
     * null default and gives false.
     */
    private boolean isOverseas() {
        String region = SystemPropertyUtils.getPropertyOrDefault("ro.vivo.product.overseas", null);
        if (region != null && region.equals("yes"))
            return true;
        return false;
    }

    /**
     * The property must parse as a float of at least 12, and isOverseas must be false. So "12.1"
     * passes and "11" fails, while the default "unknown" throws NumberFormatException and returns
     * false.
     */
    public boolean isVersionSupported(){
        String os = SystemPropertyUtils.getPropertyOrDefault("ro.vivo.os.version", "unknown");
        try {
            return  Float.parseFloat(os) >= 12.0f  && !isOverseas();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only the exact value "yes" counts. A missing property takes the "no" default.
     */
    public boolean isCastDisplayBackgroundSupported() {
        String sysSupport = SystemPropertyUtils.getPropertyOrDefault("sys.castdisplay.plus.support", "no");
        UpnpLog.info(TAG, " isSysSupportCastDisplayBackground " + sysSupport);
        return "yes".equals(sysSupport);
    }

    /**
     * Uses reflection on hidden framework classes: it gets an object from
     * ActivityManagerNative.getDefault and calls that object's mirracastPackage method. Any
     * exception, such as a missing class or method, is logged and gives false. Otherwise the
     * result is true exactly when a non-null name comes back.
     */
    public boolean hasMirracastPackage() {
        String packageName = null;
        try {
            Class<?> activityManagerNative = Class
                    .forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative
                    .getDeclaredMethod("getDefault");
            getDefaultMethod.setAccessible(true);
            Object iActivityManager = getDefaultMethod
                    .invoke(new Class[]{});
            UpnpLog.info(TAG, " mirracastPackage iActivityManager " + iActivityManager);
            if (iActivityManager != null) {
                Method mirracastPackageMethod = iActivityManager.getClass()
                        .getDeclaredMethod("mirracastPackage");
                mirracastPackageMethod.setAccessible(true);
                packageName = (String) mirracastPackageMethod.invoke(iActivityManager);
                UpnpLog.info(TAG, " mirracastPackage packageName " + packageName);
            }
        } catch (Exception e) {
            UpnpLog.error(TAG, " mirracastPackage " + e.toString());
        }
        return packageName != null;
    }


}
