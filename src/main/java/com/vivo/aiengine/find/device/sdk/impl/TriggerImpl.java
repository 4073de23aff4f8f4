/*
 * Sends scan triggers and scan config changes from the app to a bound IScanTrigger service, doing
 * all service work on a private HandlerThread. Public methods only build payloads and call
 * sendMsg, which refuses work when no scan service version is found, starts the thread on demand,
 * posts the message and pushes back a MSG_RELEASE timer. ScanHandler dispatches to the handle
 * methods. While no binder is held, trigger and config messages are copied into mPendingMessage
 * and a bind starts, and the connection message replays them in order. Config listeners wait in
 * mResultMap until their request is issued, and release unbinds and ends the thread.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.ScanTrigger;
import com.vivo.aiengine.find.device.sdk.SdkInfo;
import com.vivo.aiengine.find.device.sdk.config.BleConfig;
import com.vivo.aiengine.find.device.sdk.config.IResult;
import com.vivo.aiengine.find.device.sdk.config.WifiConfig;
import com.vivo.aiengine.find.device.sdk.impl.util.HexUtils;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerImpl extends ScanTrigger implements ServiceConnection {

    public static final String TAG = "TriggerImpl";

    /**
     * These message codes are handled by ScanHandler; arg1 carries the scan type for triggers and
     * the listener key for config changes.
     */
    public static final int MSG_TRIGGER_SCAN = 1;
    public static final int MSG_QUIT_SCAN = 2;
    public static final int MSG_RELEASE = 3;
    public static final int MSG_SERVICE_CONNECTED = 4;
    public static final int MSG_SERVICE_DISCONNECTED = 5;

    public static final int MSG_ADD_BLE_CONFIG = 8;
    public static final int MSG_REMOVE_BLE_CONFIG = 9;
    public static final int MSG_ADD_WIFI_CONFIG = 10;
    public static final int MSG_REMOVE_WIFI_CONFIG = 11;

    public Context mContext;
    public Handler mHandler;
    /**
     * Guards creation and teardown of mHandler, which happen on different threads: sendMsg runs on
     * callers and handleRelease runs on the handler thread.
     */
    public final Object mSync = new Object();
    /**
     * Null until MSG_SERVICE_CONNECTED is handled, and null again after a disconnect or release;
     * the handle methods use it to choose between calling now and queueing.
     */
    public IScanTrigger mTriggerService;
    /**
     * Holds listeners for config requests, keyed by their hashCode, from the public call until the
     * handler issues the request or sendMsg rejects it.
     */
    public ConcurrentHashMap<Integer, IResult> mResultMap = new ConcurrentHashMap<>();
    public int mTriggerType = 0;
    public long mTimeout = 0;

    /**
     * Copies of trigger and config messages that arrived before a binder existed; only
     * handler-thread code touches this list.
     */
    public LinkedList<Message> mPendingMessage = new LinkedList<>();

    /**
     * 自动释放的延时
     */
    public static final long AUTO_RELEASE_TIMEOUT_LONG = 1000 * 20;
    /**
     * Idle period before MSG_RELEASE tears down the binding and thread: 20,000 ms after ordinary
     * messages and 2,000 ms after a quit.
     */
    public static final long AUTO_RELEASE_TIMEOUT_SHORT = 1000 * 2;

    public TriggerImpl(Context context) {
        mContext = context;
    }

    @Override
    public void triggerBleScan(long millis) {
        triggerScan(FindDeviceConstants.TYPE_BLE, millis);
    }

    @Override
    public void triggerWifiScan(long millis) {
        triggerScan(FindDeviceConstants.TYPE_WIFI, millis);
    }

    /**
     * A combined scan uses TYPE_SERVICE as its scan type.
     */
    @Override
    public void triggerBleAndWifiScan(long millis) {
        triggerScan(FindDeviceConstants.TYPE_SERVICE, millis);
    }

    @Override
    public void quitScan() {
        // The return value is ignored; posting a quit also shortens the release timer to the short
        // delay.
        sendMsg(MSG_QUIT_SCAN);
    }

    /**
     * Builds {"ble_scan_config": [...]} with one object per config. A config with neither uuid nor
     * manufacturerID fails the whole batch with onFinished(false) before anything is sent, and an
     * empty list sends an empty array.
     */
    @Override
    public void addBleScanConfig(List<BleConfig> configs, IResult listener) {
        JSONArray jsonArray = new JSONArray();

        JSONObject total = new JSONObject();
        for (BleConfig config : configs) {
            if (TextUtils.isEmpty(config.uuid) && TextUtils.isEmpty(config.manufacturerID)) {
                LogUtil.e(TAG, "params Lost");
                listener.onFinished(false);
                return;
            }
            JSONObject json = new JSONObject();
            // uuid takes precedence: when it is set, manufacturerID and manufacturerData are left
            // out even if present.
            if (!TextUtils.isEmpty(config.uuid)) {
                checkAndPut("uuid", config.uuid, json);
            } else {
                checkAndPut("manufacturerID", config.manufacturerID, json);
                putOpt("manufacturerData", config.manufacturerData,json);
            }
            // HexUtils.encode2Hex output is added only when non-empty. checkAndPut omits null or
            // empty strings and putOpt omits null values, so unset fields are absent from the
            // object.
            checkAndPut("manufacturerDataArg", HexUtils.encode2Hex(config.manufacturerDataArg), json);
            checkAndPut("manufacturerMaskArg", HexUtils.encode2Hex(config.manufacturerMaskArg), json);

            checkAndPut("name_regex", config.name_regex, json);
            checkAndPut("mac", config.mac, json);
            checkAndPut("custom_data", config.custom_data, json);
            // Every entry is tagged with the calling app's package name.
            checkAndPut("package", mContext.getPackageName(), json);
            putOpt("screen_off_enable", config.screen_off_enable, json);
            putOpt("ignore_time", config.ignore_time, json);
            putOpt("min_rssi", config.min_rssi, json);
            putOpt("game_mode", config.game_mode, json);
            putOpt("include_connected", config.include_connected, json);
            putOpt("keyguardScan", config.keyguardScan, json);
            putOpt("priority", config.priority, json);
            jsonArray.put(json);
        }
        try {
            total.put("ble_scan_config", jsonArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, "ble parse err");
        }
        addBleScanConfig(total.toString(), listener);
    }

    /**
     * Unlike BLE, no field is required, so every config becomes an entry in {"wifi_scan_config":
     * [...]}.
     */
    @Override
    public void addWifiScanConfig(List<WifiConfig> configs, IResult listener) {
        JSONArray jsonArray = new JSONArray();
        JSONObject total = new JSONObject();
        for (WifiConfig config : configs) {
            JSONObject json = new JSONObject();
            checkAndPut("SSID_regex", config.SSID_regex, json);
            checkAndPut("custom_data", config.custom_data, json);
            checkAndPut("package", mContext.getPackageName(), json);
            putOpt("5g", config.is5G, json);
            putOpt("game_mode", config.game_mode, json);
            putOpt("priority", config.priority, json);
            jsonArray.put(json);
        }
        try {
            total.put("wifi_scan_config", jsonArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wifi parse err", e);
        }
        addWifiScanConfig(total.toString(), listener);
    }

    @Override
    public void removeBleScanConfig(IResult listener) {
        // The empty Bundle is still needed: handleConfigChange ignores messages whose obj is not a
        // Bundle, so without it the listener would never be answered.
        Bundle bundle = new Bundle();

        // The hashCode is the correlation key. The listener is stored before the message is sent
        // and dropped again if it is rejected, so a rejected request reports false at once and
        // leaves no map entry.
        int key = listener.hashCode();
        mResultMap.put(key, listener);
        if (!sendMsg(MSG_REMOVE_BLE_CONFIG, key, 0, bundle)) {
            LogUtil.d(TAG, "server disable return");
            mResultMap.remove(key, listener);
            listener.onFinished(false);
            return;
        }
    }

    /**
     * Follows the same flow as removeBleScanConfig, sent as MSG_REMOVE_WIFI_CONFIG.
     */
    @Override
    public void removeWifiScanConfig(IResult listener) {
        Bundle bundle = new Bundle();

        int key = listener.hashCode();
        mResultMap.put(key, listener);
        if (!sendMsg(MSG_REMOVE_WIFI_CONFIG, key, 0, bundle)) {
            LogUtil.d(TAG, "server disable return");
            mResultMap.remove(key, listener);
            listener.onFinished(false);
            return;
        }
    }

    /**
     * Android delivers this callback on the main thread; forwarding the binder means
     * mTriggerService is set, and pending messages are replayed, on the handler thread.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        sendMsg(MSG_SERVICE_CONNECTED, 0, 0, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Posting keeps the binder drop in order with other handler work, and sendMsg does not
        // start a new thread for this code; the resets below cover the case where no handler
        // exists.
        sendMsg(MSG_SERVICE_DISCONNECTED);

        mTriggerService = null;
        mTriggerType = 0;
        mTimeout = 0;
    }

    /**
     * Wraps the JSON under K_BLE_CONFIG_CHANGE and registers the listener; a rejected send answers
     * false at once.
     */
    private void addBleScanConfig(String json, IResult listener) {

        Bundle bundle = new Bundle();
        bundle.putString(FindDeviceConstants.K_BLE_CONFIG_CHANGE, json);

        int key = listener.hashCode();
        mResultMap.put(key, listener);
        if (!sendMsg(MSG_ADD_BLE_CONFIG, key, 0, bundle)) {
            LogUtil.d(TAG, "server disable return");
            mResultMap.remove(key, listener);
            listener.onFinished(false);
            return;
        }
    }

    /**
     * The Wi-Fi counterpart, keyed by K_WIFI_CONFIG_CHANGE and posted as MSG_ADD_WIFI_CONFIG.
     */
    private void addWifiScanConfig(String json, IResult listener) {

        Bundle bundle = new Bundle();
        bundle.putString(FindDeviceConstants.K_WIFI_CONFIG_CHANGE, json);

        int key = listener.hashCode();
        mResultMap.put(key, listener);
        if (!sendMsg(MSG_ADD_WIFI_CONFIG, key, 0, bundle)) {
            LogUtil.d(TAG, "server disable return");
            mResultMap.remove(key, listener);
            listener.onFinished(false);
            return;
        }
    }

    /**
     * JSONObject.putOpt does nothing when the value is null; JSON errors are logged and the field
     * is dropped.
     */
    private void putOpt(String key, Object value, JSONObject json) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "put err");
        }
    }

    private void checkAndPut(String key, String value, JSONObject json) {
        if (!TextUtils.isEmpty(value)) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                LogUtil.e(TAG, "check err");
            }
        }
    }

    /**
     * Needs obj to be the boxed Long timeout and arg1 the scan type; anything else is dropped.
     * With a binder it calls triggerScan with no callback, and without one it queues a copy and
     * starts a bind.
     */
    private void handleTriggerScan(Message msg) {
        if (msg == null || !(msg.obj instanceof Long)) {
            return;
        }
        int type = msg.arg1;
        long time = (long) msg.obj;

        if (mTriggerService != null) {
            mTriggerType = 0;
            mTimeout = 0;
            try {
                LogUtil.d(TAG, "trigger, type = " + type + ", timeout = " + time);
                mTriggerService.triggerScan(mContext.getPackageName(), type, time, null);
            } catch (Exception e) {
                LogUtil.e(TAG, "TriggerScan err", e);
            }
        } else {
            Message message = copyMessage(msg);
            mPendingMessage.add(message);
            bindService();
        }
    }

    /**
     * Without a binder the quit is not queued, so it is not replayed after a later connection.
     */
    private void handleQuitScan() {
        mTriggerType = 0;
        mTimeout = 0;
        if (mTriggerService != null) {
            try {
                mTriggerService.quitScan(mContext.getPackageName(), null);
            } catch (Exception e) {
                LogUtil.e(TAG, "quit scan err", e);
            }
        }
    }

    /**
     * Unbinds any binding, pending or connected, then drops the binder and quits the looper. The
     * next sendMsg starts a fresh thread.
     */
    private void handleRelease() {
        // unbindService throws IllegalArgumentException when no bind was made, for example when
        // release follows a lone quitScan, so the exception is swallowed.
        try {
            mContext.unbindService(this);
        } catch (Exception ignore) {
        }

        handleServiceDisconnected();

        synchronized (mSync) {
            if (mHandler != null) {
                // quitSafely still runs messages that are already due, then stops the thread.
                mHandler.getLooper().quitSafely();
                mHandler = null;
            }
        }
    }

    /**
     * asInterface wraps the binder. Pending messages are re-posted in arrival order behind
     * whatever is already queued, so they run after this method returns and then find
     * mTriggerService set.
     */
    private void handleServiceConnected(IBinder iBinder) {
        try {
            mTriggerService = IScanTrigger.Stub.asInterface(iBinder);
        } catch (Exception e) {
        }
        LogUtil.d(TAG, "pending msg size = " + mPendingMessage.size());
        Iterator<Message> iterator = mPendingMessage.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            mHandler.sendMessage(message);
            iterator.remove();
        }
    }

    private void handleServiceDisconnected() {
        mTriggerService = null;
    }

    /**
     * arg1 is the listener key from the public call. The listener is answered from K_RESULT_BOOL
     * in the completion bundle (false when absent), or with false if the call throws.
     */
    private void handleConfigChange(Message msg, String action) {
        if (msg == null) {
            return;
        }

        if (msg.obj instanceof Bundle) {
            Bundle bundle = (Bundle) msg.obj;
            int key = msg.arg1;

            final IResult resultListener = mResultMap.get(key);

            if (mTriggerService != null) {
                // The map entry is removed before the remote request so it does not outlive the
                // request.
                mResultMap.remove(key);
                try {
                    mTriggerService.request(mContext.getPackageName(), action, bundle, new MessageCallback.CompleteCallback() {
                        @Override
                        public void onComplete(Bundle result) throws RemoteException {
                            if (resultListener != null) {
                                resultListener.onFinished(result.getBoolean(FindDeviceConstants.K_RESULT_BOOL, false));
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "config change err", e);
                    if (resultListener != null) {
                        resultListener.onFinished(false);
                    }
                }
            } else {
                // The map entry stays until the replayed copy reaches this method again.
                Message message = copyMessage(msg);
                mPendingMessage.add(message);
                bindService();
            }
        }


    }

    /**
     * The Looper recycles a Message after handleMessage returns, so a queued message must be a
     * fresh one holding the same what, args and obj.
     */
    private Message copyMessage(Message msg) {
        Message message = mHandler.obtainMessage();
        message.what = msg.what;
        message.arg1 = msg.arg1;
        message.arg2 = msg.arg2;
        message.obj = msg.obj;
        return message;
    }

    /**
     * millis is boxed to a Long in obj, which handleTriggerScan checks for.
     */
    private void triggerScan(int type, long millis) {
        sendMsg(MSG_TRIGGER_SCAN, type, 0, millis);
    }

    private void sendMsg(int what) {
        sendMsg(what, 0, 0, null);
    }

    /**
     * Returns false only when a context exists and getScanServiceVersion finds no qualifying
     * service (-1); otherwise it returns true, even if no handler could be made. Example: a
     * trigger at 0 s schedules release at 20 s, and a quit at 5 s replaces it with release at 7 s.
     */
    private boolean sendMsg(int what, int arg1, int arg2, Object object) {

        if (mContext != null) {
            int scanServiceVersion = SdkInfo.getScanServiceVersion(mContext);

            if (scanServiceVersion < 0) {
                return false;
            }
        }

        synchronized (mSync) {
            // MSG_SERVICE_DISCONNECTED alone never starts a thread, so a disconnect arriving after
            // release does not revive it.
            if (mHandler == null && what != MSG_SERVICE_DISCONNECTED) {
                HandlerThread handlerThread = new HandlerThread(TAG + System.currentTimeMillis());

                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    mHandler = new ScanHandler(looper);
                }
            }

            if (mHandler != null) {
                mHandler.obtainMessage(what, arg1, arg2, object).sendToTarget();
                long timeout = AUTO_RELEASE_TIMEOUT_LONG;
                if (what == MSG_QUIT_SCAN) {
                    timeout = AUTO_RELEASE_TIMEOUT_SHORT;
                }
                // Each accepted message replaces any scheduled MSG_RELEASE, so release comes only
                // after the delay passes with no further messages.
                mHandler.removeMessages(MSG_RELEASE);
                mHandler.sendEmptyMessageDelayed(MSG_RELEASE, timeout);
            }
        }
        return true;
    }

    /**
     * Picks CONNBASE_PACKAGE when existConnbase passes, and AIE_PACKAGE otherwise. The intent
     * names a package because Android refuses implicit service intents for bindService; bind
     * failures are swallowed and the queued messages simply wait.
     */
    private void bindService() {
        String serverPackage;

        if (existConnbase()) {
            serverPackage = "com.vivo.connbase";
        } else {
            serverPackage = "com.vivo.aiengine";
        }

        LogUtil.d(TAG, "try bind " + serverPackage);

        Intent serviceIntent = new Intent(FindDeviceConstants.SERVICE_ACTION_TRIGGER_SCAN);
        serviceIntent.setPackage(serverPackage);

        try {
            mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception ignore) {
        }
    }

    /**
     * True only if CONNBASE_PACKAGE is installed and is a system or updated system app, or shares
     * the platform signature; unlike SdkInfo, it does not read the version metadata.
     */
    private boolean existConnbase() {
        boolean result = false;

        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(FindDeviceConstants.CONNBASE_PACKAGE, 0);
            if (info != null && info.applicationInfo != null) {

                int flags = info.applicationInfo.flags;
                result = ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || mContext.getPackageManager().checkSignatures(
                        "android", FindDeviceConstants.CONNBASE_PACKAGE) == PackageManager.SIGNATURE_MATCH;

            }
        } catch (PackageManager.NameNotFoundException e) {
            // no opt
        }

        return result;
    }

    /**
     * Runs each handle method on the one looper thread, in posting order.
     */
    public class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            LogUtil.d(TAG, "handle what = " + msg.what);

            switch (msg.what) {
                case MSG_TRIGGER_SCAN:
                    handleTriggerScan(msg);
                    break;
                case MSG_QUIT_SCAN:
                    handleQuitScan();
                    break;
                case MSG_RELEASE:
                    handleRelease();
                    break;
                case MSG_SERVICE_CONNECTED:
                    if (msg.obj instanceof IBinder) {
                        handleServiceConnected((IBinder) msg.obj);
                    }
                    break;
                case MSG_SERVICE_DISCONNECTED:
                    handleServiceDisconnected();
                    break;
                case MSG_ADD_BLE_CONFIG:
                    handleConfigChange(msg, FindDeviceConstants.ACTION_REGISTER_BLE_TRIGGER);
                    break;
                case MSG_REMOVE_BLE_CONFIG:
                    handleConfigChange(msg,FindDeviceConstants.ACTION_UNREGISTER_BLE_TRIGGER);
                    break;
                case MSG_ADD_WIFI_CONFIG:
                    handleConfigChange(msg,FindDeviceConstants.ACTION_REGISTER_WIFI_TRIGGER);
                    break;
                case MSG_REMOVE_WIFI_CONFIG:
                    handleConfigChange(msg,FindDeviceConstants.ACTION_UNREGISTER_WIFI_TRIGGER);
                    break;
                default:break;

            }
        }
    }
}
