package com.vivo.aisdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述: 抽象连接
 */
public abstract class AbsConnection<T> implements ServiceConnection, Handler.Callback, PackageManager.IPackageListener {
    private static final String TAG = "AbsConnection";
    private static final int MSG_CONNECT = 2;
    private static final int MSG_DISCONNECT = 3;
    /**
     * Static lock shared by every connection. It guards creation of the shared thread and every
     * instance's callback map.
     */
    private static final Object mSync = new Object();
    protected final PendingList<T> mPendingList;
    protected final AtomicBoolean isServiceReady = new AtomicBoolean(false);
    private final Map<Integer, T> mCallbacks = new HashMap<>();
    private final AtomicBoolean isDestroy = new AtomicBoolean(false);
    /** whether bound to the remote service */
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    private int mSerial = 0;
    /** remote service's action to intent to monitor with */
    private String mAction;
    /** remote service's package to intent to monitor with */
    private String mPackage;
    /** service is exists or not */
    private AtomicBoolean isServerExists = new AtomicBoolean(false);
    private Context mContext;
    private Handler mHandler;
    /**
     * Only continue to connect to remote service if is {@code true}
     *
     * @see #needConnect()
     * @see #bindService()
     * @see #unbindService()
     */
    private AtomicBoolean isShouldConnect = new AtomicBoolean(false);
    private String mTag;
    /**
     * connection thread
     */
    private static HandlerThread sConnectionThread;

    /**
     * constructor
     */
    public AbsConnection() {
        // One HandlerThread serves all connections. The first constructor starts it, and every
        // handler and pending list runs on its looper.
        synchronized (mSync) {
            if (sConnectionThread == null) {
                sConnectionThread = new HandlerThread("AISdk-Connection-Thread");
                sConnectionThread.start();
            }
            // getName() runs during the base constructor, before subclass fields are assigned, so
            // it must not depend on them.
            mTag = getName() == null ? TAG : getName();
            // new Connection thread handler
            mHandler = new Handler(sConnectionThread.getLooper(), this);
            // new pending list
            mPendingList = new PendingList<>(sConnectionThread.getLooper());
        }
    }

    /**
     * should connect
     *
     * @return true, should connect, otherwise, return {@code false}
     */
    private synchronized boolean shouldConnect() {
        return isShouldConnect.get();
    }

    /**
     * Try connect to remote service
     */
    public synchronized void bindService() {
        LogUtils.i(TAG, "bindService, action = " + mAction);
        // Set before the connected check, so a later needConnect() still re-queues MSG_CONNECT.
        // The bind itself runs on the connection thread.
        isShouldConnect.set(true);
        if (isConnected()) {
            LogUtils.i(TAG, "is connected, return");
            return;
        }
        mHandler.sendEmptyMessage(MSG_CONNECT);
    }

    /**
     * Connect to remote service
     *
     * @param action  service action
     * @param pkgName service's package name
     * @return Connect result. { 0 : Success; -1: Parameter error; -3: Bind failed; -7: security error}
     */
    int connect(String action, String pkgName) {
        // parameter error
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pkgName)) {
            LogUtils.w(mTag, "Connection error, parameter empty :" + action + "," + pkgName);
            return -1;
        }
        // 0 only means the bind was requested. isConnected() turns true only in
        // onServiceConnected.
        Intent intent = new Intent(action);
        intent.setPackage(pkgName);
        try {
            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                LogUtils.e("bindService failed");
                return -3;
            }
        } catch (SecurityException e) {
            LogUtils.e("bindService error " + e);
            return -7;
        } catch (Exception e) {
            LogUtils.e("bindService error " + e);
            return -3;
        }
        LogUtils.i(mTag, "connect to " + action + ", " + pkgName);
        return 0;
    }

    /**
     * Get callback by serial
     *
     * @param serial serialnumber
     * @return callback object
     */
    @SuppressWarnings("UnusedReturnValue")
    protected final T decreaseSerial(int serial) {
        synchronized (mSync) {
            // Removed on lookup, so each serial yields its callback once. An unknown serial gives
            // null.
            T callback = mCallbacks.get(serial);
            // remove callback
            mCallbacks.remove(serial);
            return callback;
        }
    }

    /**
     * destroy connection
     */
    public void destroy() {
        // A second call returns early. If the body throws, isDestroy stays false and destroy can
        // be attempted again.
        if (isDestroy.get()) {
            LogUtils.e(mTag, "had destroy !");
            return;
        }
        synchronized (mSync) {
            try {
                // Pending messages of this instance are cleared. The shared thread keeps running
                // for other instances and for a later re-init.
                mHandler.removeCallbacksAndMessages(null);
                PackageManager.getInstance().removePackageListener(this);
                mPendingList.destroy();
                disconnect();
                onDestroy();
                isDestroy.set(true);
            } catch (Exception e) {
                LogUtils.e(mTag, "on destroy error: " + e);
            }
        }
    }

    /**
     * Disconnect from remote service
     */
    void disconnect() {
        try {
            // If unbindService throws, the connected and ready flags keep their previous values.
            mContext.unbindService(this);
            // disconnected, set to false
            mConnected.set(false);
            isServiceReady.set(false);
            onDestroy();
        } catch (SecurityException e) {
            LogUtils.e("unbindService error " + e);
        } catch (Exception e) {
            LogUtils.e("unbindService error " + e);
        }
    }

    /**
     * get name of connection
     *
     * @return connection name, may be null
     */
    protected abstract String getName();

    protected int getReqServiceVersion() {
        return 1;
    }

    /**
     * get default action of service
     *
     * @return default action
     */
    public abstract String getDefaultAction();

    /**
     * get default package name of service
     *
     * @return default package name
     */
    public abstract String getDefaultPackage();

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_CONNECT: {
                // remote server app not exists
                if (!isServeExist()) {
                    LogUtils.i(TAG, "server app not exist : " + mPackage + " - " + mAction);
                    if (TextUtils.equals(mPackage, getDefaultPackage())
                            && TextUtils.equals(mAction, getDefaultAction())) {
                        return false;
                    }
                    mPackage = getDefaultPackage();
                    mAction = getDefaultAction();
                    // set server exists value
                    boolean serverExist = PackageUtils.isComponentExists(mContext, mAction, mPackage);
                    isServerExists.set(serverExist);
                }
                // check whether should connect
                if (!shouldConnect()) {
                    return false;
                }
                LogUtils.i(TAG, "connect to " + mPackage + ", " + mAction);
                // already connected to server
                if (isConnected()) {
                    LogUtils.i(TAG, "is connected, return");
                    return false;
                }
                int result = connect(mAction, mPackage);
                LogUtils.i(TAG, "try connection, res = " + result);
                if (-1 == result) {
                    // Defaults are substituted for the next MSG_CONNECT. No retry is queued here.
                    if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mPackage)) {
                        mPackage = getDefaultPackage();
                        mAction = getDefaultAction();
                    }
                } else if (-7 == result) {
                    // not allowed to bind, stop trying
                    isShouldConnect.set(false);
                }
                return false;
            }
            case MSG_DISCONNECT: {
                // remote server app not exists
                if (!isServeExist()) {
                    LogUtils.i(TAG, "server app not exist : " + mPackage + mAction);
                    return false;
                }
                // check whether should disconnect
                if (shouldConnect()) {
                    return false;
                }
                if (!isConnected()) {
                    return false;
                }
                LogUtils.i(TAG, "try unbind service " + mPackage + " - " + mAction);
                disconnect();
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * increase serial number
     *
     * @param callback callback object
     * @return serial number bound to the callback
     */
    protected final int increaseSerial(T callback) {
        synchronized (mSync) {
            // The first serial is 0. After Integer.MAX_VALUE the counter wraps to negative values,
            // which still work as map keys.
            int serial = mSerial++;
            mCallbacks.put(serial, callback);
            return serial;
        }
    }

    /**
     * register callback with a given serial number
     *
     * @param callback callback object
     * @param serial serial number
     */
    protected final void increaseSerial(T callback, int serial) {
        synchronized (mSync) {
            // Overwrites any callback already stored under this serial. mSerial is not advanced,
            // so a caller-chosen serial can collide with one from increaseSerial(T).
            mCallbacks.put(serial, callback);
        }
    }

    /**
     * init connection
     *
     * @param context context
     * @param pkgName service's package name
     * @param action service action
     */
    public void init(Context context, String pkgName, String action) {
        // Fails immediately on a null context. Resetting isDestroy lets destroy() run again after
        // re-init.
        mContext = Objects.requireNonNull(context, "can not init with null context");
        mAction = action;
        mPackage = pkgName;
        boolean serverExist = PackageUtils.isComponentExists(context, action, pkgName);
        if (!serverExist) {
            isServerExists.set(false);
        } else {
            isServerExists.set(true);
        }
        PackageManager.getInstance().addPackageListener(this);
        isDestroy.set(false);
    }

    /**
     * whether is connected or not
     * <p>
     * You could use it to judge connect result rather than { {@link #serviceReady()} to support some function
     * which don't need service on the other side.
     *
     * @return true , has connected
     */
    public boolean isConnected() {
        return mConnected.get();
    }

    /**
     * whether remote service is ready <br/>
     * You could use it to judge connect result after { {@link #serviceReady()} to support some function which
     * need service on the other side. for example, support awareness.
     *
     * @return true ,remote service has prepared
     */
    boolean isRemoteServiceReady() {
        return isServiceReady.get();
    }

    /**
     * whether the remote server app exists or not
     *
     * @return true , server exists
     */
    public boolean isServeExist() {
        return isServerExists.get();
    }

    /**
     * Queues a connect only while bindService() is in effect and not undone. Returns whether one
     * was queued.
     */
    public boolean needConnect() {
        if (shouldConnect()) {
            mHandler.sendEmptyMessage(MSG_CONNECT);
            return true;
        }
        return false;
    }

    /**
     * on connection destroyed
     *
     * @throws Exception
     */
    protected void onDestroy() throws Exception {
    }

    @Override
    public void onPackageAdded(String pkgName) {
        // server app add
        if (TextUtils.equals(mPackage, pkgName)) {
            // Existence is only switched on here. If the component is still missing, the flag
            // keeps its value.
            boolean exist = PackageUtils.isComponentExists(mContext, mAction, mPackage);
            if (exist) {
                isServerExists.set(true);
            }
            LogUtils.i(TAG, mPackage + " add");
        }
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        // server app remove
        if (TextUtils.equals(mPackage, pkgName)) {
            isServerExists.set(false);
            LogUtils.i(TAG, mPackage + " remove");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // connection is ready
        mConnected.set(true);
        // remove pending messages
        mHandler.removeCallbacksAndMessages(null);
        if (!shouldConnect()) {
            mHandler.sendEmptyMessage(MSG_DISCONNECT);
        }
        LogUtils.i(mTag, "onServiceConnected " + name);
    }

    /**
     * isShouldConnect is left as is. This class queues no reconnect here; needConnect() or
     * bindService() must be called.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // service not ready
        isServiceReady.set(false);
        // connection not ready
        mConnected.set(false);
        LogUtils.e(mTag, "onServiceDisconnected " + name);
    }

    /**
     * called after remote service has been ready. if a connection need no service on the other side,
     * you could override {#isConnected()} to judge service is ready or not.
     */
    protected void serviceReady() {
        LogUtils.i(mTag, "on service Ready");
        // Marked ready before posting pending requests, so retried requests see the service as
        // ready.
        isServiceReady.set(true);
        // post pending
        mPendingList.postRetryPending();
    }

    /**
     * Try disconnect from remote service
     */
    public synchronized void unbindService() {
        LogUtils.i(TAG, "unbindService, action = " + mAction);
        isShouldConnect.set(false);
        if (!isConnected()) {
            LogUtils.i(TAG, "is not connected, return");
            return;
        }
        // Drops any queued MSG_CONNECT, so a connect already waiting cannot bind after this
        // unbind.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_DISCONNECT);
    }
}
