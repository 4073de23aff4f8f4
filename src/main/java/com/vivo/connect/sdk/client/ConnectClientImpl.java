/*
 * Implements the client API by forwarding each call to a bound remote service through the IClient
 * binder proxy and turning the service's replies into Task results. A public call first makes sure
 * a bind has been started (tryBindService). It then builds a Messenger on the main looper tied to
 * its TaskImpl, wraps any app callback in a binder stub, and posts a Runnable to a worker
 * HandlerThread. The Runnable uses mConnectApi if it is already set; otherwise it waits on
 * mConnectLatch, which onServiceConnected or a failed bind counts down. Non-byte payload sends run
 * on a second payload thread, and mStreamPayload marks the stream being flushed so that cancel and
 * disconnect handling can stop it.
 */
package com.vivo.connect.sdk.client;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.IAdvertiseCallback;
import com.vivo.connbase.ICheckAuthorizationCallback;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.connbase.IClient;
import com.vivo.connbase.IConnectionCallback;
import com.vivo.connbase.IPayloadCallback;
import com.vivo.connbase.IScanCallback;
import com.vivo.connect.AccountLoginCallback;
import com.vivo.connect.AccountsUpdateCallback;
import com.vivo.connect.CheckAuthorizationCallback;
import com.vivo.connect.CheckConnectStateCallback;
import com.vivo.connect.CheckSessionResult;
import com.vivo.connect.ConnectClient;
import com.vivo.connect.ConnectOptions;
import com.vivo.connect.ConnectServiceListener;
import com.vivo.connect.ConnectionCallback;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.sdk.e.AdvertiseConfig;
import com.vivo.connect.sdk.f.TaskImpl;
import com.vivo.connect.sdk.util.JsonConverter;
import com.vivo.connect.sdk.util.VersionUtils;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.utils.Preconditions;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * VIVO Connect接口的默认实现
 */
public class ConnectClientImpl extends ConnectClient {
    public static final String TAG = "ConnectClientImpl";
    //客服端持有的binder句柄
    public IClient mConnectApi;
    //启动服务标志位
    public boolean mBinding;
    //与服务是否绑定
    public boolean mBound;
    //绑定服务的同步量
    public volatile CountDownLatch mConnectLatch;
    //进度和状态监听
    public ConnectServiceListener mServiceListener;
    //底层的服务包名，服务类和action
    public static final String SERVICE_ACTION = "com.vivo.connbase.action.VIVO_CONNECT_SERVICE";
    public static final String CONNBASE_PACKAGE = "com.vivo.connbase";
    public static final String SERVICE_CLASS = "com.vivo.connbase.VivoConnectService";
    /**
     * Written only by the sendPayload runnable on the payload thread, and non-null only while a
     * stream payload's flush() is running. It is read by the work thread in cancelTransmit and by
     * binder threads in onDisconnect; volatile so those threads see the latest value without
     * taking a lock.
     */
    public volatile Payload mStreamPayload;
    /**
     * Key inside the reply Bundle's "extra" bundle under which generateStringMessenger and
     * generateFlagMessenger look up the call's result value.
     */
    public static final String EXTRA_FLAG_KEY = "extra_1";
    /**
     * Runs every posted call except non-byte payload sends. As a single looper thread it runs them
     * one at a time in posting order, so a runnable blocked in mConnectLatch.await() also holds
     * back every runnable queued behind it.
     */
    public HandlerThread mWorkThread;
    public Handler mWorkHandler;
    /**
     * Separate looper for payload sends whose type is not 1, so that a stream's flush() does not
     * hold up the other calls queued on mWorkHandler.
     */
    public HandlerThread mPayloadThread;
    public Handler mPayloadHandler;
    public ExecutorService mExecutor;
    /**
     * Name suffix raised each time ensureWorkThreads makes a new pair of threads. The first pair
     * is ConnSDKWorkThread0 and payloadThread0; a pair made after those have quit is
     * ConnSDKWorkThread1 and payloadThread1.
     */
    public int mThreadIndex = 0;

    //服务连接回调
    public ServiceConnection serviceConnection = new ServiceConnection() {

        // Android delivers ServiceConnection callbacks on the main thread. This is the only place
        // mConnectApi is given a non-null value.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            EasyLog.i(TAG, "onServiceConnected, service=" + iBinder);
            // The proxy must be stored before finishBinding runs, so that runnables released from
            // the latch find it set when they call through it.
            mConnectApi = IClient.Stub.asInterface(iBinder);
            // Counts the latch down so that runnables blocked in await() continue, and clears
            // mBinding so that a later bind attempt is allowed.
            finishBinding();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            EasyLog.i(TAG, "onServiceDisconnected");
            // quit() drops runnables still queued on both worker threads. Clearing mConnectApi
            // makes the next tryBindService start a new bind.
            mWorkThread.quit();
            mPayloadThread.quit();
            mBound = false;
            mConnectApi = null;
            // The listener is optional and is set through setServiceListener; when none is set,
            // the disconnect is simply not reported.
            if (mServiceListener != null) {
                mServiceListener.onServiceDisconnect();
            }
        }
    };

    /**
     * Held weakly so this client does not keep the Context alive; getContext, bindConnectService
     * and release all dereference it.
     */
    public WeakReference<Context> mContextRef;

    /**
     * The work and payload threads are created here, so mWorkHandler and mPayloadHandler exist
     * before the first bind is ever started.
     */
    public ConnectClientImpl(Context context) {
        mContextRef = new WeakReference<>(context);
        ensureWorkThreads();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Registers the app's PayloadCallback with the service for the connection described by
     * commonOptions. The returned task settles when the service answers on replyMessenger, not
     * when payloads arrive; incoming data reaches the app only through the stub below.
     */
    @Override
    public Task<Void> acceptConnection(@NonNull final CommonOptions commonOptions,
                                       @NonNull final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        EasyLog.i(TAG, "acceptConnection:" + commonOptions.getDeviceId() + ", " +
                "payloadCallback:"
                + payloadCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        // When ensureBound fails, the task already carries a RuntimeException with code 403, so it
        // is returned without posting anything.
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        // The service calls this stub on a binder thread for each incoming file, payload or
        // progress update. The JSON strings are converted with JsonConverter before the app's
        // PayloadCallback sees them.
        final IPayloadCallback callback =
                new IPayloadCallback.Stub() {
                    @Override
                    public void onFileReceived(String td, String payload, ParcelFileDescriptor pfd) throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onFileReceived  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            // AutoCloseInputStream closes the received descriptor when the app
                            // closes the stream, so closing the stream is left to the app's
                            // onFileReceived.
                            InputStream inputStream = new ParcelFileDescriptor
                                    .AutoCloseInputStream
                                    (pfd);
                            payloadCallback.onFileReceived(td, JsonConverter.toPayload(payload),
                                    inputStream);

                        }
                    }

                    @Override
                    public void onPayloadReceived(String td, String payload) throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            payloadCallback.onPayloadReceived(td, JsonConverter.toPayload(payload));
                        }
                    }

                    @Override
                    public void onPayloadTransferUpdate(String td, String update) throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            payloadCallback.onPayloadTransferUpdate(td, JsonConverter.toUpdate(update));
                        }
                    }
                };

        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", " +
                "IPayloadCallback:" + callback);

        // All remote work runs on the work thread, so the caller returns at once even while the
        // bind is still pending.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // With the proxy already set, the call goes out at once; otherwise the
                    // runnable waits for the current bind attempt to end.
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnectionParames(replyMessenger,
                                JsonConverter.toJson(commonOptions), callback);
                    } else {
                        EasyLog.i(TAG, "accept connection await():" + mConnectLatch.getCount());
                        // The latch starts at 1 and drops to 0 once the bind attempt ends, so a
                        // count of 0 means there is nothing left to wait for.
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.acceptConnectionParames(replyMessenger,
                                JsonConverter.toJson(commonOptions), callback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same flow as the CommonOptions overload, but the connection is named by td and sd, and the
     * call goes to acceptConnection instead of acceptConnectionParames.
     */
    @Override
    public Task<Void> acceptConnection(@NonNull final String td,
                                       @NonNull final String sd,
                                       @NonNull final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "acceptConnection:" + sd + ", payloadCallback:"
                + payloadCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        final IPayloadCallback iPayloadCallback =
                new IPayloadCallback.Stub() {
                    @Override
                    public void onFileReceived(String td, String payload, ParcelFileDescriptor pfd) throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onFileReceived  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            InputStream inputStream = new ParcelFileDescriptor
                                    .AutoCloseInputStream
                                    (pfd);
                            payloadCallback.onFileReceived(td, JsonConverter.toPayload(payload),
                                    inputStream);

                        }
                    }

                    @Override
                    public void onPayloadReceived(String td, String payload) throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            payloadCallback.onPayloadReceived(td, JsonConverter.toPayload
                                    (payload));
                        }
                    }

                    @Override
                    public void onPayloadTransferUpdate(String td, String update)
                            throws RemoteException {
                        if (payloadCallback != null) {
                            EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" +
                                    payloadCallback + ", IPayloadCallback:" + this);
                            payloadCallback.onPayloadTransferUpdate(td, JsonConverter.toUpdate(update));
                        }
                    }
                };

        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", " +
                "IPayloadCallback:" + iPayloadCallback);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnection(replyMessenger, td, sd, iPayloadCallback);
                    } else {
                        EasyLog.i(TAG, "accept connection await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.acceptConnection(replyMessenger, td, sd, iPayloadCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Returns nothing to the caller. A failed bind is only logged, and the service's reply goes to
     * a Messenger that discards it, so the caller never learns the outcome.
     */
    @Override
    public void addAdvertiseConfig(@NonNull final AdvertiseConfig advertiseConfig) {
        EasyLog.i(TAG, "addAdvertiseConfig:" + advertiseConfig.getServiceType());

        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The config is turned into JSON with Gson directly, while the other calls in
                    // this class serialize their arguments through JsonConverter.
                    Gson gson = new Gson();
                    String advertiseConfigStr = gson.toJson(advertiseConfig);

                    if (mConnectApi != null) {
                        mConnectApi.addAdvertisingConfig(replyMessenger, advertiseConfigStr);
                    } else {
                        EasyLog.i(TAG, "addAdvertiseConfig await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.addAdvertisingConfig(replyMessenger, advertiseConfigStr);
                    }

                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "addAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Asks the service to cancel payloadId on the connection named by td and sd. If that payload
     * is the stream being flushed on the payload thread, the local flush is also stopped after the
     * remote cancel has been sent.
     */
    @Override
    public Task<Void> cancelTransmit(@NonNull final String td, @NonNull final String sd,
                                     @NonNull final long payloadId) {
        EasyLog.i(TAG, "cancel transmit:" + payloadId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        EasyLog.i(TAG, "cancelTransmit " + payloadId + "--" + sd);
        final Messenger replyMessenger = generateVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run ");
                    if (mConnectApi != null) {
                        mConnectApi.cancelTransmit(replyMessenger, td, payloadId, sd);
                    } else {
                        EasyLog.i(TAG, "run else");
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.cancelTransmit(replyMessenger, td, payloadId, sd);
                    }
                    //被取消的是正在发送的流，停止输出
                    Payload streamPayload = mStreamPayload;
                    // mStreamPayload is read once into a local, because the payload thread can
                    // clear it at any moment. Only a stream whose id equals payloadId is stopped:
                    // cancelling id 7 while id 9 is flushing leaves id 9 running.
                    if (streamPayload != null && streamPayload.getId() == payloadId) {
                        // Argument order is (sd, td): stopPayloadFlushFor compares the first
                        // argument with the payload's service id and the second with its target
                        // id.
                        stopPayloadFlushFor(sd, td);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "cancel transmit error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "cancelTransmit  finished:" + payloadId);
        return task;
    }

    /**
     * The task resolves with the firstStartApp flag that generateAuthorizationMessenger reads from
     * the service's reply, or fails with the reply's status code.
     */
    @Override
    public Task<Boolean> checkAppAuthorization() {
        EasyLog.i(TAG, "checkAppAuthorization");
        TaskImpl<Boolean> task = new TaskImpl<>();

        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateAuthorizationMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkAppAuthorization ");
                    if (mConnectApi != null) {
                        mConnectApi.checkAppAuthorization(replyMessenger);
                    } else {
                        EasyLog.i(TAG, "run else checkAppAuthorization");
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.checkAppAuthorization(replyMessenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkAppAuthorization  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "checkAppAuthorization  is result");
        return task;
    }

    /**
     * The returned task only reports whether the service accepted the check. The session result
     * arrives later through callback.onConnectStateChecked, parsed with
     * JsonConverter.toCheckSessionResult.
     */
    @Override
    public Task<Void> checkConnectState(final @NonNull String sd, final @NonNull String td,
                                      final @NonNull CheckConnectStateCallback callback) {
        EasyLog.i(TAG, "checkConnectState sd=" + sd + ", td=" + td);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }

        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The stub is built inside the runnable, so each call creates its own instance
                    // on the work thread just before the remote call.
                    ICheckSessionCallback.Stub callback1 = new ICheckSessionCallback.Stub() {
                        @Override
                        public void onSessionChecked(String td, String sessionCheckResult)
                                throws RemoteException {
                            EasyLog.i(TAG, "onSessionChecked deviceId=" + td + "callback=" + callback +
                                    ", checkResult:" + sessionCheckResult);
                            if (callback != null) {
                                CheckSessionResult result =
                                        JsonConverter.toCheckSessionResult(sessionCheckResult);
                                // Exceptions from the app's callback are caught and logged, so
                                // they do not escape the stub method running on the binder thread.
                                try {
                                    EasyLog.i(TAG, "call onConnectStateChecked start");
                                    callback.onConnectStateChecked(td, result);
                                    EasyLog.i(TAG, "call onConnectStateChecked end");
                                }catch (Exception e) {
                                    EasyLog.i(TAG,
                                            "call onConnectStateChecked error:" + e.toString());
                                }
                            }
                        }
                    };
                    if (mConnectApi != null) {
                        EasyLog.d(TAG, "mConnectApi is not null, call checkSession directly.");
                        mConnectApi.checkSession(replyMessenger, td, sd,
                                callback1);
                    } else {
                        EasyLog.i(TAG, "checkConnectState await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }

                        mConnectApi.checkSession(replyMessenger, td, sd, callback1);
                    }
                }catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "checkConnectState error:"+e.toString());
                }
            }
        };
        mWorkHandler.post(runnable);

        return  task;
    }

    /**
     * Starts a connection to td for service sd. The task reflects only the service's answer to the
     * request; progress and results come through connectionCallback.
     */
    @Override
    public Task<Void> connect(@NonNull final String td, @NonNull final String sd,
                              @NonNull final ConnectOptions connectOptions,
                              @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "connect :" + sd + ", connectionCallback" +
                ":" + connectionCallback);

        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        // Besides forwarding connection events, this stub's onDisconnect stops any stream still
        // being flushed for the same sd and td before it tells the app.
        final IConnectionCallback iConnectionCallback =
                new IConnectionCallback.Stub() {
                    @Override
                    public void onConnectionRequest(String td, String connectionInfo)
                            throws RemoteException {
                        EasyLog.i(TAG, "onConnectionRequest:" + td +
                                ", info=" + connectionInfo);
                        if (connectionCallback != null) {
                            try {
                                EasyLog.i(TAG, "connectionCallback is not null and call " +
                                        "onConnectionInitiated");
                                connectionCallback.onConnectionInitiated(td,
                                        JsonConverter.toConnectionInfo(connectionInfo));
                                EasyLog.i(TAG, "call onConnectionInitiated end");
                            } catch (Exception e) {
                                EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                            }

                        }
                    }

                    @Override
                    public void onConnectionResult(String td, String result)
                            throws RemoteException {
                        EasyLog.i(TAG, "onConnectionResult:" + result);
                        if (connectionCallback != null) {
                            try {
                                EasyLog.i(TAG, "connectionCallback is not null and " +
                                        "call onConnectionResult" + ":" + connectionCallback);
                                connectionCallback.onConnectionResult(td, JsonConverter
                                        .toConnectionResult(result));
                                EasyLog.i(TAG, "call onConnectionResult end");
                            } catch (Exception e) {
                                EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDisconnect(String td, String sd, int dataAmount) throws RemoteException {
                        EasyLog.i(TAG, "onDisconnect: dd" + td + ", sd:" + sd + ", " +
                                "dataAmount=" + dataAmount);
                        if (connectionCallback != null) {
                            // This runs before onDisconnected, so the flush on the payload thread
                            // is asked to stop before the app reacts to the lost connection. It is
                            // skipped when connectionCallback is null.
                            stopPayloadFlushFor(sd, td);
                            try {
                                EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                                connectionCallback.onDisconnected(td, dataAmount);
                                EasyLog.i(TAG, "call onDisconnected end");
                            }catch (Exception e) {
                                EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onTransferLayerSwitched(String td, String layerSwitchResultJson)
                            throws RemoteException {
                        EasyLog.i(TAG, "onTransferLayerSwitched dd=" + td + ", " +
                                "result=" + layerSwitchResultJson);
                        if (connectionCallback != null) {
                            // Parsing happens outside the try block, so only the app's callback is
                            // guarded by the catch.
                            SwitchLayerResult result = JsonConverter.toSwitchLayerResult(layerSwitchResultJson);
                            try {
                                EasyLog.i(TAG, "call onTransferLayerSwitched start");
                                connectionCallback.onTransferLayerSwitched(td, result);
                                EasyLog.i(TAG, "call onTransferLayerSwitched end");
                            } catch (Exception e) {
                                EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                            }
                        }
                    }
                };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.connect(replyMessenger, td, sd,
                                JsonConverter.toJson(connectOptions), iConnectionCallback);
                    } else {
                        EasyLog.i(TAG, "connect await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.connect(replyMessenger, td, sd,
                                JsonConverter.toJson(connectOptions), iConnectionCallback);
                    }
                    EasyLog.i(TAG, "connect, is connCallback null:" + (iConnectionCallback
                            == null));
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "connect error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Returns nothing to the caller. A failed bind is only logged, and the reply is discarded by
     * the no-op Messenger.
     */
    @Override
    public void disableAdvertiseConfigByServiceID(final String sd) {
        EasyLog.i(TAG, "disableAdvertiseConfigBySD:" + sd);

        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disableAdvertisingConfigByServiceID(replyMessenger, sd);
                    } else {
                        EasyLog.i(TAG, "disableAdvertiseConfig await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.disableAdvertisingConfigByServiceID(replyMessenger, sd);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "disableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Returns nothing to the caller. After the runnable ends, mBound is cleared whether or not the
     * remote disconnect succeeded.
     */
    @Override
    public void disconnect(final CommonOptions commonOptions) {
        EasyLog.i(TAG, "disconnect, commonOptions:" + commonOptions.toString());
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()");
                        mConnectApi.disconnectParames(replyMessenger, JsonConverter.toJson
                                (commonOptions));
                    } else {
                        EasyLog.i(TAG, "disconnect await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");
                        }
                        mConnectApi.disconnectParames(replyMessenger, JsonConverter.toJson
                                (commonOptions));
                    }
                    EasyLog.i(TAG, "disconnect");
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    if (mBound) {
                        mBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Same flow as the CommonOptions overload, but the connection is named by td and sd and goes
     * to IClient.disconnect.
     */
    @Override
    public void disconnect(final String td, final String sd) {
        EasyLog.i(TAG, "disconnect, dd:" + sd + ", sd:" + td);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()");
                        mConnectApi.disconnect(replyMessenger, td, sd);
                    } else {
                        EasyLog.i(TAG, "disconnect await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");
                        }
                        mConnectApi.disconnect(replyMessenger, td, sd);
                    }
                    EasyLog.i(TAG, "disconnect");
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    if (mBound) {
                        mBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Unlike disconnect, this returns a task that the reply settles. It also clears mBound in its
     * finally block, whatever the outcome.
     */
    @Override
    public Task<Void> disconnectP2p(final CommonOptions converingOption) {
        EasyLog.i(TAG, "commonOptions:" + converingOption.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disconnectP2pParames(replyMessenger,
                                JsonConverter.toJson(converingOption));
                    } else {
                        EasyLog.i(TAG, "disconnectP2p await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.disconnectP2pParames(replyMessenger,
                                JsonConverter.toJson(converingOption));
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    if (mBound) {
                        mBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Note that the remote call takes sd before td, the reverse of most other calls here.
     */
    @Override
    public Task<Void> disconnectP2p(final String sd, final String td) {
        EasyLog.i(TAG, "disconnectP2p:" + td + "--" + sd);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disconnectP2P(replyMessenger, sd, td);
                    } else {
                        EasyLog.i(TAG, "disconnectP2p await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.disconnectP2P(replyMessenger, sd, td);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    if (mBound) {
                        mBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Returns nothing to the caller. A failed bind is only logged, and the reply is discarded by
     * the no-op Messenger.
     */
    @Override
    public void enableAdvertiseConfigByServiceID(final String sd) {
        EasyLog.i(TAG, "enableAdvertiseConfigBySD:" + sd);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.enableAdvertisingConfigByServiceID(replyMessenger, sd);
                    } else {
                        EasyLog.i(TAG, "enableAdvertiseConfig await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.enableAdvertisingConfigByServiceID(replyMessenger, sd);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "enableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Resolves with the String the service puts under EXTRA_FLAG_KEY in the reply's extra bundle.
     * If that bundle is absent, the task still completes, with no result set.
     */
    @Override
    public Task<String> getAdvertiseConfigByServiceID(@NonNull final String sd) {
        EasyLog.i(TAG, "getAdvertiseConfigBysd:" + sd);
        TaskImpl<String> task = new TaskImpl<>();
        // Creating the Messenger before ensureBound has no effect on the outcome, since it reaches
        // the service only inside the runnable.
        final Messenger replyMessenger = generateStringMessenger(task);
        if (!ensureBound(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.getAdvertisingConfigByServiceID(replyMessenger, sd);
                    } else {
                        EasyLog.i(TAG, "getAdvertiseConfig await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.getAdvertisingConfigByServiceID(replyMessenger, sd);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "getAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Read through VersionUtils using the stored Context, so no bind is needed and the value is
     * returned synchronously.
     */
    @Override
    public int getConnectBaseVersion() {
        EasyLog.i(TAG, "getConnectBaseVersion");
        return VersionUtils.getConnectBaseVersion(getContext());
    }

    /**
     * Resolves with the device id String that the service returns under EXTRA_FLAG_KEY.
     */
    @Override
    public Task<String> getDeviceId() {
        EasyLog.i(TAG, "getDeviceId");
        TaskImpl<String> task = new TaskImpl<>();
        final Messenger replyMessenger = generateStringMessenger(task);
        if (!ensureBound(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {

                        mConnectApi.getDeviceId(replyMessenger);
                    } else {
                        EasyLog.i(TAG, "getDeviceId await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "countdownLatch await end and call getDeviceId");
                        }
                        mConnectApi.getDeviceId(replyMessenger);
                        EasyLog.i(TAG, "getDeviceId called");
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Resolves with the boolean under EXTRA_FLAG_KEY. Bundle.getBoolean yields false when the key
     * is missing from an extra bundle that is present.
     */
    @Override
    public Task<Boolean> isAccountLogin() {
        EasyLog.i(TAG, "isAccountLogin");
        TaskImpl<Boolean> task = new TaskImpl<>();
        final Messenger replyMessenger = generateFlagMessenger(task);
        if (!ensureBound(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {

                        mConnectApi.isAccountLogin(replyMessenger);
                    } else {
                        EasyLog.i(TAG, "getDeviceId await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "countdownLatch await end and call getDeviceId");
                        }
                        mConnectApi.isAccountLogin(replyMessenger);
                        EasyLog.i(TAG, "isAccountLogin called");
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "isAccountLogin error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The task gets the firstStartApp flag from the service's reply. The authorization outcome
     * itself reaches the app separately, through callback.onResult on a binder thread.
     */
    @SuppressWarnings("all")
    @Override
    public Task<Boolean> openAuthorization(final CheckAuthorizationCallback callback) {

        EasyLog.i(TAG, "openAuthorization");

        final TaskImpl<Boolean> task = new TaskImpl<>();

        if (!ensureBound(task)) {
            return task;
        }

        final Messenger replyMessenger = generateAuthorizationMessenger(task);

        // Exceptions thrown by the app's onResult are caught and logged, so they stay inside the
        // stub.
        final ICheckAuthorizationCallback iAuthCallback = new ICheckAuthorizationCallback.Stub() {
            @Override
            public void onResult(boolean result) throws RemoteException {
                if (callback != null) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        callback.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run openAuthorization ");
                    if (mConnectApi != null) {
                        mConnectApi.openAuthorization(replyMessenger, iAuthCallback);
                    } else {
                        EasyLog.i(TAG, "run else openAuthorization");
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.openAuthorization(replyMessenger, iAuthCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "openAuthorization  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "openAuthorization  is result");
        return task;
    }

    /**
     * Rejects the connection described by commonOptions; the task settles on the service's reply.
     */
    @Override
    public Task<Void> rejectConnection(final CommonOptions commonOptions) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }

        final Messenger replyMessenger = generateVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.rejectConnectionParamError(replyMessenger,
                                JsonConverter.toJson(commonOptions));
                    } else {
                        EasyLog.i(TAG, "reject connection await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.rejectConnectionParamError(replyMessenger,
                                JsonConverter.toJson(commonOptions));
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Same as the CommonOptions overload, but the connection is named by td and sd.
     */
    @Override
    public Task<Void> rejectConnection(final String td, final String sd) {
        EasyLog.i(TAG, "rejectConnection:" + sd);

        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.rejectConnection(replyMessenger, td, sd);
                    } else {
                        EasyLog.i(TAG, "reject connection await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.rejectConnection(replyMessenger, td, sd);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Quits both threads, which drops any runnables still queued, and then unbinds. Any exception
     * is caught and logged, for example unbindService on a connection that is not bound, or a
     * Context that has been collected. mConnectApi is cleared after the try, so such an exception
     * does not skip it.
     */
    @Override
    public void release() {
        EasyLog.i(TAG, "release:" + mBound);
        try {
            if (mWorkThread != null) {
                mWorkThread.quit();
            }

            if (mPayloadThread != null) {
                mPayloadThread.quit();
            }
            mContextRef.get().unbindService(serviceConnection);
            mBound = false;
        } catch (Exception e) {
            EasyLog.e(TAG, "release error:" + e.getMessage());
        }
        mConnectApi = null;
    }


    /**
     * Returns nothing to the caller. A failed bind is only logged, and the reply is discarded by
     * the no-op Messenger.
     */
    @Override
    public void removeAdvertiseConfig(@NonNull final String sd) {
        EasyLog.i(TAG, "removeAdvertiseConfig:" + sd);

        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.removeAdvertisingConfig(replyMessenger, sd);
                    } else {
                        EasyLog.i(TAG, "removeAdvertiseConfig await():" + mConnectLatch.getCount
                                ());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.removeAdvertisingConfig(replyMessenger, sd);
                    }

                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "removeAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Sends payload over the connection named by td and sd. Byte payloads are size-checked before
     * posting, and stream payloads hand their descriptors to the service and are then flushed on
     * the payload thread. The task settles on the service's reply to the send request.
     */
    @Override
    public Task<Void> sendPayload(@NonNull final String td, @NonNull final String sd,
                                  @NonNull final Payload payload,
                                  @DataAmount final int dataAmount) {
        EasyLog.i(TAG, "sendPayload: " + td + ", sd:" + sd);
        // Missing ids are filled from this call's sd and td, so that stopPayloadFlushFor can later
        // match the payload against the ids that cancel and disconnect events carry.
        if (TextUtils.isEmpty(payload.getServiceId())) {
            payload.setServiceId(sd);
        }
        if (TextUtils.isEmpty(payload.getTargetId())) {
            payload.setTargetId(td);
        }
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }

        // The size check comes after ensureBound, so a payload that fails the check has still
        // started a bind when none was active.
        final Messenger replyMessenger = generateVoidMessenger(task);
        // 类型1为字节Payload，长度上限5120
        if (payload.getType() == 1) {
            try {
                // Worked case: a 6000-byte byte payload falls outside 0 to 5120, so the task gets
                // the thrown exception with code 307 and nothing is posted.
                Preconditions.checkArgumentInRange(payload.asBytes().length, 0,
                        5120, "Bytes length");
            } catch (Exception e) {
                task.setException(e, 307);
                return task;
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String payloadJson = JsonConverter.toJson(payload);
                    EasyLog.i(TAG, "payload json:" + payloadJson);
                    // 类型3为流Payload
                    if (mConnectApi != null) {
                        // Stream payloads send their ParcelFileDescriptors along with the JSON;
                        // every other type passes null.
                        ParcelFileDescriptor[] descriptors = null;
                        if (payload.getType() == 3) {
                            descriptors = payload.asStream().getParcelFileDescriptors();
                        }
                        mConnectApi.sendPayload(replyMessenger, td, sd, payloadJson, dataAmount,
                                descriptors);
                    } else {
                        EasyLog.i(TAG, "send payload await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        ParcelFileDescriptor[] descriptors = null;
                        if (payload.getType() == 3) {
                            descriptors = payload.asStream().getParcelFileDescriptors();
                        }
                        mConnectApi.sendPayload(replyMessenger, td, sd, payloadJson, dataAmount,
                                descriptors);
                    }
                    // mStreamPayload is set only for the span of flush(), which runs on this
                    // thread after the service has the descriptors. During that span,
                    // cancelTransmit and onDisconnect can find the payload and call stopFlush on
                    // it.
                    if (payload.getType() == 3) {
                        mStreamPayload = payload;
                        payload.asStream().flush();
                        mStreamPayload = null;
                    }

                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "send payload error:" + e);
                }
            }
        };
        // Byte payloads share the work thread; every other type goes to the payload thread, so a
        // flush never delays the calls on mWorkHandler.
        Handler handler = payload.getType() == 1 ?
                mWorkHandler : mPayloadHandler;

        handler.post(runnable);
        return task;
    }

    /**
     * Registers the app for account updates. No Task is returned; the reply Messenger is tied to a
     * TaskImpl that nothing else keeps, so the service's reply is absorbed.
     */
    @Override
    public void setAccountsUpdateCallback(@NonNull final AccountsUpdateCallback accountsUpdateCallback) {
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }

        // Called on a binder thread for each account change. Exceptions from the app's callback
        // are logged and kept inside the stub.
        final IAccountsUpdateCallback callback = new IAccountsUpdateCallback.Stub() {
            @Override
            public void onAccountsUpdated(List<String> accounts, boolean isLogin) throws RemoteException {
                EasyLog.i(TAG, "onAccountsUpdated: isLogin:" + isLogin);
                if (accountsUpdateCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onAccountsUpdated start, account:" + accounts + ", " +
                                "isLogin:" + isLogin);
                        accountsUpdateCallback.onAccountsUpdated(accounts, isLogin);
                        EasyLog.i(TAG, "call onAccountsUpdated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onAccountsUpdated error:" + e.toString());
                    }
                } else {
                    EasyLog.i(TAG, "accountsUpdateCallback is null");
                }
            }
        };

        // This TaskImpl exists only so that generateVoidMessenger has something to settle; no
        // caller ever sees it.
        final Messenger replyMessenger = generateVoidMessenger(new TaskImpl<Void>());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "setAccountsUpdateCallback await():" + mConnectLatch.getCount
                                ());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.setAccountsUpdateCallback(replyMessenger, callback);
                    } else {
                        mConnectApi.setAccountsUpdateCallback(replyMessenger, callback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "setAccountsUpdateCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Registers connectionCallback for the options given. Unlike the stubs in connect and
     * startAdvertising, this stub's onDisconnect does not stop a stream flush before notifying the
     * app.
     */
    @Override
    public void setConnectionCallback(@NonNull final ConnectOptions connectOptions,
                                      @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback connectOptions:" + connectOptions +
                ", connectionCallback:" + connectionCallback);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final IConnectionCallback iCallback = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String td, String connectionInfo) throws RemoteException {
                EasyLog.i(TAG, "onConnectionRequest:" + td + ", info");
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call " +
                                "onConnectionInitiated:" + connectionCallback);
                        connectionCallback.onConnectionInitiated(td,
                                JsonConverter.toConnectionInfo(connectionInfo));
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }

                }
            }

            @Override
            public void onConnectionResult(String td, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:" + result);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onConnectionResult:" + connectionCallback);
                        connectionCallback.onConnectionResult(td, JsonConverter
                                .toConnectionResult(result));
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String td, String sd, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: device" + td + ", sd:" + sd + ", " +
                        "dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(td, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String td, String layerSwitchResultJson)
                    throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + td + ", " +
                        "result=" + layerSwitchResultJson);
                if (connectionCallback != null) {
                    SwitchLayerResult result = JsonConverter.toSwitchLayerResult(layerSwitchResultJson);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(td, result);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        // As in setAccountsUpdateCallback, the reply settles a TaskImpl that no caller holds.
        final Messenger replyMessenger = generateVoidMessenger(new TaskImpl<Void>());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "setConnectionCallback await():" + mConnectLatch.getCount
                                ());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.setConnectionCallbackParames(replyMessenger,
                                JsonConverter.toJson(connectOptions), iCallback);
                    } else {
                        mConnectApi.setConnectionCallbackParames(replyMessenger,
                                JsonConverter.toJson(connectOptions), iCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);

    }

    /**
     * Same as the ConnectOptions overload, but keyed by sd and sent through
     * IClient.setConnectionCallback.
     */
    @Override
    public void setConnectionCallback(@NonNull final String sd,
                                      @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback sd:" + sd + ", connectionCallback:"
                + connectionCallback);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final IConnectionCallback iCallback = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String td, String connectionInfo) throws RemoteException {
                EasyLog.i(TAG, "onConnectionRequest:" + td + ", info");
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call " +
                                "onConnectionInitiated:" + connectionCallback);
                        connectionCallback.onConnectionInitiated(td,
                                JsonConverter.toConnectionInfo(connectionInfo));
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String td, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:" + result);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onConnectionResult:" + connectionCallback);
                        connectionCallback.onConnectionResult(td, JsonConverter
                                .toConnectionResult(result));
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String td, String sd, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: dd" + td + ", sd:" + sd + ", " +
                        "dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(td, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String td, String layerSwitchResultJson)
                    throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + td + ", " +
                        "result=" + layerSwitchResultJson);
                if (connectionCallback != null) {
                    SwitchLayerResult result = JsonConverter.toSwitchLayerResult(layerSwitchResultJson);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(td, result);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }

            }
        };
        // The reply settles a TaskImpl that no caller holds, so only the log shows a failure.
        final Messenger replyMessenger = generateVoidMessenger(new TaskImpl<Void>());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "setConnectionCallback await():" + mConnectLatch.getCount
                                ());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.setConnectionCallback(replyMessenger, sd, iCallback);
                    } else {
                        mConnectApi.setConnectionCallback(replyMessenger, sd, iCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * In this class the listener is only notified from onServiceDisconnected, on the main thread.
     */
    @Override
    public void setServiceListener(ConnectServiceListener serviceListener) {
        this.mServiceListener = serviceListener;
    }

    /**
     * Asks the service to show a login prompt for sd. The task settles on the reply, while the
     * login result comes later through callback.onAccountLogin.
     */
    @Override
    public Task<Void> showAccountLoginPrompt(@NonNull final String sd,
                                             @NonNull final AccountLoginCallback callback) {
        EasyLog.i(TAG, "showAccountLoginPrompt, sd:" + sd + ", callback:" + callback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        // Exceptions from the app's onAccountLogin are caught and logged, so they stay inside this
        // stub.
        final IAccountLoginCallback iCallback = new IAccountLoginCallback.Stub() {
            @Override
            public void onAccountLogin(int loginResult) {
                EasyLog.i(TAG, "onAccountLogin, loginResult;" + loginResult);
                EasyLog.i(TAG, "callback:" + callback);
                if (callback != null) {
                    try {
                        EasyLog.i(TAG, "onAccountLogin call start");
                        callback.onAccountLogin(loginResult);
                        EasyLog.i(TAG, "onAccountLogin call end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onAccountLogin error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null");
                        mConnectApi.showAccountLoginPrompt(replyMessenger, sd, iCallback);
                    } else {
                        EasyLog.i(TAG, "showAccountLoginPrompt await():" + mConnectLatch.getCount
                                ());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "showAccountLoginPrompt await end");
                        }
                        mConnectApi.showAccountLoginPrompt(replyMessenger, sd, iCallback);
                    }
                    EasyLog.i(TAG, "showAccountLoginPrompt call end.");
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "showAccountLoginPromptr:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Starts advertising deviceName with the options serialized by JsonConverter. Incoming
     * connection events use the same forwarding as in connect, including stopping a matching
     * stream flush in onDisconnect.
     */
    @Override
    public Task<Void> startAdvertising(@NonNull final String deviceName,
                                       @NonNull final String td,
                                       @NonNull final AdvertiseOptions advertiseOptions,
                                       @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "startAdvertising, deviceName:" + deviceName + ", " +
                "connectionCallback:"
                + connectionCallback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);

        final IConnectionCallback iConnectionCallback =
                new IConnectionCallback.Stub() {
                    @Override
                    public void onConnectionRequest(String td, String connectionInfo)
                            throws RemoteException {
                        EasyLog.i(TAG, "onConnectionRequest:" + td +
                                ", info=" + connectionInfo);
                        if (connectionCallback != null) {
                            try {
                                EasyLog.i(TAG, "connectionCallback is not null and call " +
                                        "onConnectionInitiated");
                                connectionCallback.onConnectionInitiated(td,
                                        JsonConverter.toConnectionInfo(connectionInfo));
                                EasyLog.i(TAG, "call onConnectionInitiated end");
                            } catch (Exception e) {
                                EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onConnectionResult(String td, String result)
                            throws RemoteException {
                        EasyLog.i(TAG, "onConnectionResult:" + result);
                        if (connectionCallback != null) {
                            try {
                                EasyLog.i(TAG, "call onConnectionResult:" + connectionCallback);
                                connectionCallback.onConnectionResult(td, JsonConverter
                                        .toConnectionResult(result));
                                EasyLog.i(TAG, "call onConnectionResult end");
                            } catch (Exception e) {
                                EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDisconnect(String td, String sd, int dataAmount)
                            throws RemoteException {
                        EasyLog.i(TAG, "onDisconnect: device" + td + ", serviceId:" + sd + ", " +
                                "dataAmount=" + dataAmount);
                        if (connectionCallback != null) {
                            stopPayloadFlushFor(sd, td);
                            try {
                                EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                                connectionCallback.onDisconnected(td, dataAmount);
                                EasyLog.i(TAG, "call onDisconnected end");
                            }catch (Exception e) {
                                EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onTransferLayerSwitched(String td,
                                                        String layerSwitchResultJson)
                            throws RemoteException {
                        EasyLog.i(TAG, "onTransferLayerSwitched deviceId=" + td + ", " +
                                "result=" + layerSwitchResultJson);
                        if (connectionCallback != null) {
                            SwitchLayerResult result =
                                    JsonConverter.toSwitchLayerResult(layerSwitchResultJson);
                            try {
                                EasyLog.i(TAG, "call onTransferLayerSwitched start");
                                connectionCallback.onTransferLayerSwitched(td, result);
                                EasyLog.i(TAG, "call onTransferLayerSwitched end");
                            }catch (Exception e) {
                                EasyLog.e(TAG, "call onTransferLayerSwitched error:"
                                        +e.toString());
                            }
                        }
                    }
                };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "startAdvertising await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.startAdvertising(replyMessenger, deviceName, td,
                                JsonConverter.toJson(advertiseOptions), iConnectionCallback);
                    } else {
                        mConnectApi.startAdvertising(replyMessenger, deviceName, td,
                                JsonConverter.toJson(advertiseOptions), iConnectionCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "start advertise err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Passes the platform's AdvertiseSettings and AdvertiseData objects to the service as they
     * are, not as JSON. Start success or failure is relayed to the platform AdvertiseCallback, and
     * exceptions from that callback are logged.
     */
    @Override
    public Task<Void> startOriginalAdvertising(@NonNull final String deviceName,
                                       final AdvertiseSettings advertiseSettings,
                                       final AdvertiseData advertiseData,
                                       final AdvertiseData advertiseScanResponse,
                                       final AdvertiseCallback callback) {
        EasyLog.i(TAG, "startOriginalAdvertising, sd:" + deviceName + ", " +
                "settings:"
                + advertiseSettings + ", advertiseData:" + advertiseData + ", scanResponse:" +
                advertiseScanResponse + ", callback:"+callback);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);

        final IAdvertiseCallback iAdvertiseCallback =
                new IAdvertiseCallback.Stub() {

                    @Override
                    public void onStartFailure(int errorCode) {
                        EasyLog.i(TAG, "onStartFailure callback:" + callback);
                        if (callback != null) {
                            try {
                                callback.onStartFailure(errorCode);
                            }catch (Exception e) {
                                EasyLog.e(TAG, "onStartFailure call error:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        EasyLog.i(TAG, "onStartSuccess callback:" + callback);
                        if (callback != null) {
                            try {
                                callback.onStartSuccess(settingsInEffect);
                            }catch (Exception e) {
                                EasyLog.e(TAG, "onStartSuccess call error:" + e.toString());
                            }
                        }
                    }
                };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "startOriginalAdvertising await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.startOriginalAdvertising(replyMessenger,
                                deviceName, advertiseSettings, advertiseData, advertiseScanResponse,
                                iAdvertiseCallback);
                    } else {
                        mConnectApi.startOriginalAdvertising(replyMessenger,
                                deviceName, advertiseSettings, advertiseData, advertiseScanResponse, iAdvertiseCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "start original advertise err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Starts a scan for deviceName. Each peer found or lost arrives on a binder thread; the found
     * info is parsed with JsonConverter.toScanInfo inside the try block, so a parse failure is
     * logged as well.
     */
    @Override
    public Task<Void> startScan(@NonNull final String deviceName, @NonNull final ScanOptions
            scanOptions, @NonNull final ScanCallback scanCallback) {
        EasyLog.i(TAG, "startScan:" + deviceName);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);

        final IScanCallback iScanCallback = new IScanCallback.Stub() {
            @Override
            public void onFound(String td, String info) throws RemoteException {
                EasyLog.i(TAG, "onFound dd = " + td + ",info = " + info + ", " +
                        "scanCallback:" + scanCallback);
                if (scanCallback != null) {
                    try {
                        scanCallback.onFound(td, JsonConverter.toScanInfo(info));
                        EasyLog.i(TAG, "invoke onFound end, dd:" + td + ", info:" + info);
                    }catch (Exception e) {
                        EasyLog.e(TAG, "onFound call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onLost(String td) throws RemoteException {
                EasyLog.i(TAG, "onLost dd:" + td + ", scanCallback:" + scanCallback);
                if (scanCallback != null) {
                    try {
                        scanCallback.onLost(td);
                        EasyLog.i(TAG, "invoke onLost end, dd:" + td);
                    }catch (Exception e) {
                        EasyLog.e(TAG, "invoke onLost error:" + e.toString());
                    }

                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.startScan(replyMessenger, deviceName,
                                JsonConverter.toJson(scanOptions), iScanCallback);
                    } else {
                        EasyLog.i(TAG, "startScan await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.startScan(replyMessenger, deviceName,
                                JsonConverter.toJson(scanOptions), iScanCallback);
                    }
                } catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "start scan err:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Returns nothing to the caller. A failed bind is only logged, and the reply is discarded by
     * the no-op Messenger.
     */
    @Override
    public void stopAdvertising(@NonNull final String deviceName) {
        EasyLog.i(TAG, "stopAdvertising:" + deviceName);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "stopAdvertising await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.stopAdvertising(replyMessenger, deviceName);
                    } else {
                        mConnectApi.stopAdvertising(replyMessenger, deviceName);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "stop advertise error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * Unlike stopAdvertising, this returns a task that the service's reply settles.
     */
    @Override
    public Task<Void> stopOriginalAdvertising(@NonNull final String deviceName) {
        EasyLog.i(TAG, "stopOriginalAdvertising, sd:" + deviceName);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "stopOriginalAdvertising await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.stopOriginalAdvertising(replyMessenger, deviceName);
                    } else {
                        mConnectApi.stopOriginalAdvertising(replyMessenger, deviceName);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "stopOriginalAdvertising err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Returns nothing to the caller. A failed bind is only logged, and the reply is discarded by
     * the no-op Messenger.
     */
    @Override
    public void stopScan(@NonNull final String deviceName) {
        EasyLog.i(TAG, "stopScan" + deviceName);
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createNoopMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi == null) {
                        EasyLog.i(TAG, "stopScan await():" + mConnectLatch.getCount());

                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                        }
                        mConnectApi.stopScan(replyMessenger, deviceName);
                    } else {
                        mConnectApi.stopScan(replyMessenger, deviceName);
                    }
                } catch (InterruptedException | RemoteException e) {
                    EasyLog.e(TAG, "stop advertise error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * The task reflects only whether the service accepted the request. The outcome of the switch
     * reaches the app through onTransferLayerSwitched on a registered ConnectionCallback.
     */
    @Override
    public Task<Void> switchTransferLayer(@NonNull final String td, @NonNull final String sd,
                                          @DataAmount final int dataAmount) {
        EasyLog.i(TAG, "switchTransferLayer sd=" + td + ", dd=" + sd + ", " +
                "dataAmount=" + dataAmount);
        TaskImpl<Void> task = new TaskImpl<>();

        if (!ensureBound(task)) {
            return task;
        }
        final Messenger replyMessenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.switchTransferLayer(replyMessenger, td, sd, dataAmount);
                    }else {
                        EasyLog.i(TAG, "switchTransferLayer await():" + mConnectLatch.getCount());
                        if (mConnectLatch.getCount() != 0) {
                            mConnectLatch.await();
                            EasyLog.i(TAG, "switchTransferLayer await end.");
                        }
                        mConnectApi.switchTransferLayer(replyMessenger, td, sd, dataAmount);
                    }
                }catch (RemoteException | InterruptedException e) {
                    EasyLog.e(TAG, "switchTransferLayer error:"+e.toString());
                }
            }
        };
        mWorkHandler.post(runnable);
        return  task;
    }


    /**
     * Only mWorkThread is checked, and both threads are replaced together, each with a fresh
     * Handler. This is called from the constructor and from every tryBindService, so a thread pair
     * that quit in onServiceDisconnected or release is rebuilt before the next post.
     */
    private void ensureWorkThreads() {
        if (mWorkThread == null || !mWorkThread.isAlive()) {
            String threadName = "ConnSDKWorkThread" + mThreadIndex;
            EasyLog.i(TAG, "make work thread:" + threadName);
            mWorkThread = new HandlerThread(threadName);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
            String payloadThreadName = "payloadThread" + mThreadIndex;
            mPayloadThread = new HandlerThread(payloadThreadName);
            mPayloadThread.start();
            mPayloadHandler = new Handler(mPayloadThread.getLooper());
            mThreadIndex ++;
        }
    }

    /**
     * Synchronized, so calls from the work thread and from binder threads do not overlap.
     * mStreamPayload is read once, and the flush stops only when both ids match. Example: sd "a"
     * and dd "b" against a payload with service id "a" and target id "c" does nothing.
     * TextUtils.equals also treats two nulls as equal.
     */
    private synchronized void stopPayloadFlushFor(String sd, String dd) {
        EasyLog.i(TAG, "stopPayloadFlush, serviceId=" + sd + ", devicId=" + dd);
        Payload payload = mStreamPayload;
        EasyLog.i(TAG, "payload:" + payload);

        if (payload != null) {
            EasyLog.i(TAG, "payload sd=" + payload.getServiceId() + ", dd=" + payload.getTargetId());
            if (TextUtils.equals(sd, payload.getServiceId())
                    && TextUtils.equals(dd, payload.getTargetId())) {
                payload.asStream().stopFlush();
            }
        }
    }

    /**
     * 生成 Messenger ，处理授权信息
     * @param task 授权的异步任务
     * @return Messenger
     */
    private Messenger generateAuthorizationMessenger(final TaskImpl<Boolean> task) {
        // Handler on the main looper, so the task is settled on the main thread. Status 0 reads
        // firstStartApp from the extra bundle; any other status is passed to the task as the error
        // code, together with the exception.
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Bundle.getInt returns 0 when "res" is missing, so a reply without a status
                // counts as success.
                int status = msg.getData().getInt("res");
                Bundle data = msg.getData();
                if (status == 0) {
                    Bundle extra = data.getBundle("extra");
                    boolean firstStartApp = extra.getBoolean("firstStartApp");
                    EasyLog.i(TAG, "generateAuthorizationMessenger firstStartApp = " + firstStartApp);
                    task.setResult(firstStartApp);
                } else {
                    // The service may send its own Serializable exception under "exc"; when it is
                    // absent, a generic RuntimeException carries the status code instead.
                    Exception exception = (Exception) data.getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setException(exception, status);
                }
            }
        });
        return messenger;
    }

    /**
     * 生成Messenger，处理无返回的异步调用
     *
     * @param task 需要关联的TaskImpl
     * @return 用于回调的Messenger
     */
    private Messenger generateVoidMessenger(final TaskImpl<Void> task) {
        // Status 0 marks the task completed; otherwise the exception from "exc", or a generic
        // RuntimeException, is set along with the status code.
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    task.setCompleted(true);
                } else {
                    Exception exception = (Exception) msg.getData()
                            .getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setException(exception, status);
                }
            }
        });
        return messenger;
    }

    /**
     * 生成Messenger
     * 用于处理无结果的的异步调用
     *
     * @return Messenger
     */
    private Messenger createNoopMessenger() {
        // Used by calls that return no Task: the status is read but nothing acts on it, so success
        // and failure look the same to the caller.
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
            }
        });
    }
    /**
     * 生成Messenger，回调异步结果为String的调用
     *
     * @param task 需要关联的TaskImpl
     * @return 用于回调的Messenger
     */
    private Messenger generateStringMessenger(final TaskImpl<String> task) {
        // Status 0 sets the String under EXTRA_FLAG_KEY as the result when the extra bundle
        // exists.
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);
                if (status == 0) {
                    Bundle extra = msg.getData().getBundle("extra");
                    if (extra != null) {
                        String result = extra.getString(EXTRA_FLAG_KEY);
                        task.setResult(result);
                    }
                    // Completion is set even when extra is missing, so the task ends with no
                    // result instead of staying pending.
                    task.setCompleted(true);
                } else {
                    Exception exception = (Exception) msg.getData()
                            .getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setException(exception, status);
                }
            }
        });
        return messenger;
    }

    /**
     * 生成Messenger，返回异步调用结果为boolean的调用
     *
     * @param task 需要关联的TaskImpl
     * @return 处理回调的Messenger
     */
    private Messenger generateFlagMessenger(final TaskImpl<Boolean> task) {
        // Same handling as generateStringMessenger, but the result is the boolean under
        // EXTRA_FLAG_KEY.
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);
                if (status == 0) {
                    Bundle extra = msg.getData().getBundle("extra");
                    if (extra != null) {
                        boolean result = extra.getBoolean(EXTRA_FLAG_KEY);
                        task.setResult(result);
                    }
                    task.setCompleted(true);
                } else {
                    Exception exception = (Exception) msg.getData()
                            .getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setException(exception, status);
                }
            }
        });
        return messenger;
    }

    /**
     * Called when the service connects and on each failed bind. Counting down in both cases
     * releases waiting runnables rather than leaving them blocked, and clearing mBinding lets the
     * next tryBindService start a new attempt.
     */
    private void finishBinding() {
        // The latch can be null only before the first tryBindService has created it; the count
        // check also skips the log line once the latch is already open.
        if (mConnectLatch != null && mConnectLatch.getCount() != 0L) {
            EasyLog.i(TAG, "countDown:" + mConnectLatch.getCount());
            releaseLatch();
        }
        mBinding = false;
    }

    /**
     * Returns null once the Context has been garbage collected.
     */
    public Context getContext() {
        return this.mContextRef.get();
    }

    /**
     * Binds by explicit component with BIND_AUTO_CREATE, so the system creates the service if it
     * is not running. mBound takes bindService's return value. A false return or an exception ends
     * the attempt through finishBinding, and the caller gets false.
     */
    private boolean bindConnectService() {
        EasyLog.i(TAG, "bindConnectService3333");
        try {
            EasyLog.i(TAG, "bindService called:" + SERVICE_ACTION + "---" + CONNBASE_PACKAGE + "--" + SERVICE_CLASS + "---" + 1);
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setComponent(new ComponentName(CONNBASE_PACKAGE, SERVICE_CLASS));
            mBound = mContextRef.get().bindService(intent,
                    this.serviceConnection, Context.BIND_AUTO_CREATE);
            EasyLog.i(TAG, "bindService called:" + mBound);
            if (!mBound) {
                finishBinding();
            }
            return mBound;
        } catch (Exception e) {
            EasyLog.e(TAG, "bindConnectService err:" + e);
            e.printStackTrace();
            finishBinding();
        }
        return false;
    }

    /**
     * Synchronized with the other locked members of this object, so the countdown cannot
     * interleave with tryBindService installing a new latch.
     */
    private synchronized void releaseLatch() {
        mConnectLatch.countDown();
    }

    /**
     * Wraps tryBindService for calls that return a Task. On failure it sets a RuntimeException
     * with code 403 on the task and returns false, so the caller returns the already-failed task
     * without posting a runnable.
     */
    private synchronized boolean ensureBound(final TaskImpl<?> task) {
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            task.setException(new RuntimeException("bindService error"), 403);
            return false;
        }
        return true;
    }

    /**
     * Starts at most one bind at a time. While a bind is pending (mBinding) or the proxy is
     * already set, it returns true without binding again, so callers go on to post their
     * runnables, which then wait on the latch. Each new bind attempt installs a fresh latch with a
     * count of 1. Runnables read mConnectLatch when they run, not when they are posted, so they
     * wait on the latch of the latest attempt. It also recreates the worker threads if they have
     * quit.
     */
    private synchronized boolean tryBindService() {
        EasyLog.i(TAG, "tryBindService");
        EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
        // Example: three calls arrive before the service connects. The first installs a latch with
        // count 1 and starts binding; the next two see mBinding set and return true. All three
        // runnables then wait on that latch.
        if (mConnectApi == null && !mBinding) {
            ensureWorkThreads();
            mConnectLatch = new CountDownLatch(1);
            mBinding = true;
            return bindConnectService();
        }else {
            // The threads are checked on this path too, so a caller that goes on to post always
            // finds a running handler, whichever branch runs.
            ensureWorkThreads();
            return true;
        }
    }
}
