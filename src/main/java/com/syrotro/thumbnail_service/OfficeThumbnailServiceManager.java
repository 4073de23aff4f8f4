/*
 * Bound Android service that takes a queue of document paths from clients, hands each path to one
 * of three worker services, and relays every result bundle to all registered manager callbacks.
 * putFilePaths appends paths and posts a start message, and startProcessThumbnails then runs on
 * the handler thread. For each path at the head of the queue it either answers from the thumbnail
 * cache or binds a free worker slot (codes 1 to 3), passing the path in the bind intent. When a
 * worker connects, its slot registers a conversion callback and starts conversion. The worker's
 * reply is broadcast, and the slot is closed 50 ms later. A slot's record is removed, and the
 * queue restarted, only when that worker's binder dies; power disconnect, high temperature or an
 * explicit stop clear the queue and close all three slots.
 */
package com.syrotro.thumbnail_service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.syrotro.aidl.thumbnail.IThumbnailConversion;
import com.syrotro.aidl.thumbnail.IThumbnailConversionCallback;
import com.syrotro.aidl.thumbnail.IThumbnailServiceManager;
import com.syrotro.aidl.thumbnail.IThumbnailServiceManagerCallback;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OfficeThumbnailServiceManager extends Service {
    private static final String TAG = "Thumbnail";

    /**
     * Checked before each queued path: a reading strictly above this value, e.g. 39, calls
     * stopConversion and leaves the loop, while 38 lets work continue.
     */
    private final int MAX_TEMPERATURE = 38; // 温度超过38度停止任务

    /**
     * Number of worker slots handed out by getUnusedServiceCode. Every switch, connection,
     * callback and flag set in this class covers only codes 1 to 3, so changing this value needs
     * matching members.
     */
    private final int SERVICE_STACK_SIZE = 3;

    /**
     * Message codes for mHandler. Because all of them are handled on one looper, queue processing,
     * client removal and slot closing never run at the same time as each other.
     */
    private static final int MESSAGE_START_PROCESS_THUMBNAIL = 10000;
    private static final int MESSAGE_REMOVE_CLIENT           = 10001;
    private static final int MESSAGE_PERMISSION_DENIAL       = 10002;
    private static final int MESSAGE_CLOSE_SERVICE1          = 10003;
    private static final int MESSAGE_CLOSE_SERVICE2          = 10004;
    private static final int MESSAGE_CLOSE_SERVICE3          = 10005;

    /**
     * Pending paths in FIFO order; index 0 is the next path. A path is removed only after it was
     * answered from the cache or a worker bind succeeded, so a path whose bind fails stays at the
     * head for the next run. It is guarded by its own lock, taken inside the mServiceClients lock.
     */
    private final ArrayList<String> mFilePaths = new ArrayList<>();

    /**
     * Remote conversion interface of each slot. It is set in onServiceConnected and nulled in
     * binderDied, and the close methods copy it to a local before use.
     */
    private IThumbnailConversion mConversion1;
    private IThumbnailConversion mConversion2;
    private IThumbnailConversion mConversion3;

    /**
     * One ServiceClient per occupied slot; its size, at most SERVICE_STACK_SIZE, decides whether
     * another worker can be bound. It also serves as the lock that keeps putFilePaths and
     * startProcessThumbnails from interleaving.
     */
    private final LinkedList<ServiceClient>                    mServiceClients = new LinkedList<>();
    /**
     * Manager-level client callbacks; processReply sends each reply bundle to all of them.
     */
    private final RemoteCallbackList<IThumbnailServiceManagerCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * Set by stopConversion and cleared by the next successful putFilePaths; while it is true,
     * startProcessThumbnails does not enter its loop.
     */
    private boolean mStopConversion = false;
    /**
     * Set when putFilePaths finds the storage permission missing, which also blocks the processing
     * loop until a later call passes the check.
     */
    private boolean mNoPermission = false;

    /**
     * Directory in which cached thumbnails are looked up by file signature code.
     */
    private final String mThumbnailCachePath = BaseFileConfig.getThumbnailCachePath();
    /**
     * Intent extra through which the path reaches the bound worker.
     */
    public final String KEY_THUMBNAIL_FILE_PATH = "thumbnail_file_path";

    /**
     * Registered in onBind and unregistered in onUnbind.
     */
    private final PowerDisconnectedReceiver mPowerDisconnectedReceiver = new PowerDisconnectedReceiver();

    /**
     * Unplugging the device from power stops all conversion and empties the queue.
     */
    private class PowerDisconnectedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "========== PowerDisconnected stopConversion !!!");
            stopConversion();
        }
    }

    /**
     * Record of one occupied worker slot: its code (1 to 3), the path sent to it, and the worker
     * binder once that is known. When the worker binder dies, the slot is freed.
     */
    private class ServiceClient implements IBinder.DeathRecipient {

        private IBinder binder;
        private final int    code;
        private final String path;

        /**
         * Used by startProcessThumbnails before the worker has connected, so binder starts as
         * null; the matching onServiceConnected links it later.
         */
        public ServiceClient(int code, String path) {
            this.code = code;
            this.path = path;
        }

        public ServiceClient(IBinder binder, int code, String path) {
            this.binder = binder;
            this.code = code;
            this.path = path;
            linkToDeath(this.binder);
        }

        @Override
        public void binderDied() {
            Log.i(TAG, "==========>>> client " + code + ", " + path + ", binderDied !!!");
            switch (code) {
                case 1:
                    mConversion1 = null;
                    mIsRegisterCallback1 = false;
                    mIsBindConversion1 = false;
                    break;
                case 2:
                    mConversion2 = null;
                    mIsRegisterCallback2 = false;
                    mIsBindConversion2 = false;
                    break;
                case 3:
                    mConversion3 = null;
                    mIsRegisterCallback3 = false;
                    mIsBindConversion3 = false;
                    break;
            }
            Message msg = mHandler.obtainMessage(MESSAGE_REMOVE_CLIENT, code);
            mHandler.sendMessageDelayed(msg, 100);
        }

        public int getCode() {
            return code;
        }

        public String getPath() {
            return path;
        }

        /**
         * A null binder is ignored. If linkToDeath throws, which happens when the binder's process
         * is already gone, the exception is only printed.
         */
        public void linkToDeath(IBinder binder) {
            if (binder != null) {
                this.binder = binder;
                try {
                    binder.linkToDeath(this, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set on connect and cleared only in binderDied. While a slot's flag is true,
     * startProcessThumbnails does not call bindService for that slot.
     */
    private boolean mIsBindConversion1;
    private boolean mIsBindConversion2;
    private boolean mIsBindConversion3;

    /**
     * Result of registerCallback on connect; a close method unregisters the slot's callback only
     * when this flag is true.
     */
    private boolean mIsRegisterCallback1;
    private boolean mIsRegisterCallback2;
    private boolean mIsRegisterCallback3;

    private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_START_PROCESS_THUMBNAIL:
                    startProcessThumbnails();
                    break;
                case MESSAGE_REMOVE_CLIENT:
                    // Frees the dead worker's slot, then replaces any pending start message with
                    // one 100 ms later so the queue continues on the freed slot.
                    int code = (int) msg.obj;
                    removeClient(code);
                    mHandler.removeMessages(MESSAGE_START_PROCESS_THUMBNAIL);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_START_PROCESS_THUMBNAIL, 100);
                    break;
                case MESSAGE_PERMISSION_DENIAL:
                    // Tells every manager callback about the missing permission with status -20,
                    // an empty path and no uri.
                    try {
                        Bundle bundle = OfficeThumbnailUtils.generateReplyBundle(OfficeThumbnailServiceManager.this,
                                -20, "", null);
                        processReply(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_CLOSE_SERVICE1:
                    closeServiceConnection1();
                    break;
                case MESSAGE_CLOSE_SERVICE2:
                    closeServiceConnection2();
                    break;
                case MESSAGE_CLOSE_SERVICE3:
                    closeServiceConnection3();
                    break;
            }
        }
    }

    private final MsgHandler mHandler = new MsgHandler();

    /**
     * Acts only when slot 1 is marked bound and has an interface: it unregisters the callback if
     * one was registered, then unbinds. Exceptions from unbindService are swallowed. The flags and
     * client record stay in place until binderDied.
     */
    private void closeServiceConnection1() {
        Log.i(TAG, "========== closeServiceConnection1");
        IThumbnailConversion conversion = mConversion1;
        if (mIsBindConversion1 && conversion != null) {
            if (mIsRegisterCallback1) {
                try {
                    conversion.unregisterCallback(mConversionCallback1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(mConnection1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as closeServiceConnection1, applied to slot 2.
     */
    private void closeServiceConnection2() {
        Log.i(TAG, "========== closeServiceConnection2");
        IThumbnailConversion conversion = mConversion2;
        if (mIsBindConversion2 && conversion != null) {
            if (mIsRegisterCallback2) {
                try {
                    conversion.unregisterCallback(mConversionCallback2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(mConnection2);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as closeServiceConnection1, applied to slot 3.
     */
    private void closeServiceConnection3() {
        Log.i(TAG, "========== closeServiceConnection3");
        IThumbnailConversion conversion = mConversion3;
        if (mIsBindConversion3 && conversion != null) {
            if (mIsRegisterCallback3) {
                try {
                    conversion.unregisterCallback(mConversionCallback3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(mConnection3);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the lowest code from 1 to 3 not held by any client, or -1 when all three are taken.
     * Example: with clients holding codes 1 and 3, it skips 1, finds 2 unused and returns 2; with
     * {2} it returns 1.
     */
    private int getUnusedServiceCode() {
        synchronized (mServiceClients) {
            if (mServiceClients.size() >= SERVICE_STACK_SIZE) {
                return -1;
            }
            for (int i = 1; i <= SERVICE_STACK_SIZE; i++) {
                boolean unused = true;
                for (int j = 0; j < mServiceClients.size(); j++) {
                    ServiceClient client = mServiceClients.get(j);
                    if (client != null && client.code == i) {
                        unused = false;
                        break;
                    }
                }
                if (unused) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Worker 1 calls this on a binder thread. It forwards the reply and then schedules slot 1 to
     * close 50 ms later, replacing any pending close, so several quick replies close the slot
     * once.
     */
    private final IThumbnailConversionCallback mConversionCallback1 = new IThumbnailConversionCallback.Stub() {

        @Override
        public void onConversionReply(Bundle bundle) throws RemoteException {
            Log.i(TAG, "========== mConversionCallback1.processReply");
            processReply(bundle);
            mHandler.removeMessages(MESSAGE_CLOSE_SERVICE1);
            mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_SERVICE1, 50);
        }
    };

    /**
     * Same as mConversionCallback1, for slot 2.
     */
    private final IThumbnailConversionCallback mConversionCallback2 = new IThumbnailConversionCallback.Stub() {

        @Override
        public void onConversionReply(Bundle bundle) throws RemoteException {
            Log.i(TAG, "========== mConversionCallback2.processReply");
            processReply(bundle);
            mHandler.removeMessages(MESSAGE_CLOSE_SERVICE2);
            mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_SERVICE2, 50);
        }
    };

    /**
     * Same as mConversionCallback1, for slot 3.
     */
    private final IThumbnailConversionCallback mConversionCallback3 = new IThumbnailConversionCallback.Stub() {

        @Override
        public void onConversionReply(Bundle bundle) throws RemoteException {
            Log.i(TAG, "========== mConversionCallback3.processReply");
            processReply(bundle);
            mHandler.removeMessages(MESSAGE_CLOSE_SERVICE3);
            mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_SERVICE3, 50);
        }
    };

    /**
     * Sends one bundle to every registered callback. beginBroadcast and finishBroadcast must pair,
     * hence the finally block. The lock is needed because RemoteCallbackList allows only one
     * broadcast at a time, and this method is reached from the handler thread and from binder
     * threads.
     */
    private void processReply(Bundle bundle) throws RemoteException {
        synchronized (mCallbacks) {
            final int size = mCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < size; i++) {
                    IThumbnailServiceManagerCallback callback = mCallbacks.getBroadcastItem(i);
                    if (callback != null) {
                        // A RemoteException from one callback is logged and the remaining
                        // callbacks still get the reply.
                        try {
                            callback.onThumbnailReply(bundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * On connect it stores the interface and marks slot 1 bound, then registers the reply callback
     * before calling startConversion, so a reply has somewhere to go. It then links the first
     * slot-1 record still lacking a binder to the worker binder, so that the worker's death frees
     * the slot.
     */
    private final ServiceConnection mConnection1 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IThumbnailConversion conversion = IThumbnailConversion.Stub.asInterface(binder);
            mConversion1 = conversion;
            if (conversion != null) {
                mIsBindConversion1 = true;
                try {
                    mIsRegisterCallback1 = conversion.registerCallback(mConversionCallback1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                synchronized (mServiceClients) {
                    for (int i = 0; i < mServiceClients.size(); i++) {
                        ServiceClient client = mServiceClients.get(i);
                        if (client != null && client.getCode() == 1 && client.binder == null) {
                            client.linkToDeath(binder);
                            break;
                        }
                    }
                }
                try {
                    conversion.startConversion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Same sequence as mConnection1, for slot 2.
     */
    private final ServiceConnection mConnection2 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IThumbnailConversion conversion = IThumbnailConversion.Stub.asInterface(binder);
            mConversion2 = conversion;
            if (conversion != null) {
                mIsBindConversion2 = true;
                try {
                    mIsRegisterCallback2 = conversion.registerCallback(mConversionCallback2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                synchronized (mServiceClients) {
                    for (int i = 0; i < mServiceClients.size(); i++) {
                        ServiceClient client = mServiceClients.get(i);
                        if (client != null && client.getCode() == 2 && client.binder == null) {
                            client.linkToDeath(binder);
                            break;
                        }
                    }
                }
                try {
                    conversion.startConversion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Same sequence as mConnection1, for slot 3.
     */
    private final ServiceConnection mConnection3 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IThumbnailConversion conversion = IThumbnailConversion.Stub.asInterface(binder);
            mConversion3 = conversion;
            if (conversion != null) {
                mIsBindConversion3 = true;
                try {
                    mIsRegisterCallback3 = conversion.registerCallback(mConversionCallback3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                synchronized (mServiceClients) {
                    for (int i = 0; i < mServiceClients.size(); i++) {
                        ServiceClient client = mServiceClients.get(i);
                        if (client != null && client.getCode() == 3 && client.binder == null) {
                            client.linkToDeath(binder);
                            break;
                        }
                    }
                }
                try {
                    conversion.startConversion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * checkSelfPermission tests this service's own process, not the calling client.
     */
    public boolean hasPermission() {
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Removes only the first record with the given code.
     */
    private void removeClient(int code) {
        synchronized (mServiceClients) {
            Iterator<ServiceClient> iterator = mServiceClients.listIterator();
            while (iterator.hasNext()) {
                ServiceClient client = iterator.next();
                if (client != null && client.getCode() == code) {
                    iterator.remove();
                    Log.i(TAG, "==========xxx client removed, code = " + code);
                    break;
                }
            }
        }
    }

    /**
     * Works through the queue head by head. Each pass checks the temperature, then answers a
     * cached thumbnail directly, or else binds a free worker slot. The loop ends when the queue is
     * empty, no slot is free, or a bind fails. Example: five uncached paths and no clients bind
     * slots 1, 2 and 3 to the first three paths. The fourth pass gets -1 and stops, and the other
     * two wait for a MESSAGE_REMOVE_CLIENT to restart the loop.
     */
    private void startProcessThumbnails() {
        synchronized (mServiceClients) {
            Log.i(TAG, "========== startProcessThumbnails");
            while (!mNoPermission && !mStopConversion && mFilePaths.size() != 0) {
                int temperature = TemperatureUtil.getTemperature();
                Log.i(TAG, "temperature = " + temperature);
                if (temperature > MAX_TEMPERATURE) {
                    stopConversion();
                    break;
                }
                String path;
                synchronized (mFilePaths) {
                    try {
                        // The path is read, not removed; it leaves the queue only after being
                        // handled.
                        path = mFilePaths.get(0);
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }
                }
                // A file named after the signature code in the cache directory means a thumbnail
                // already exists for this document.
                String code = FileUtil.getFileSignatureCode(path);
                String cacheFilePath = mThumbnailCachePath + File.separator + code;
                File cacheFile = new File(cacheFilePath);
                if (cacheFile.exists()) {
                    // A share uri is tried through getFileUri first and getFileUriFromOpenData
                    // second; if both return null, the path falls through to worker conversion.
                    Uri shareUri = FileShareUriUtil.getFileUri(OfficeThumbnailServiceManager.this, cacheFile, "", true);
                    if (shareUri == null) {
                        shareUri = FileShareUriUtil.getFileUriFromOpenData(OfficeThumbnailServiceManager.this, cacheFile);
                    }
                    if (shareUri != null) {
                        try {
                            // A cache hit is reported with status 1 and the share uri, then the
                            // path is dropped and the loop moves to the next one.
                            Bundle bundle = OfficeThumbnailUtils.generateReplyBundle(OfficeThumbnailServiceManager.this, 1, path, shareUri);
                            processReply(bundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        synchronized (mFilePaths) {
                            try {
                                mFilePaths.remove(0);
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                        continue;
                    }
                }
                int serviceCode = getUnusedServiceCode();
                // All three slots are held, so the path stays at the head.
                if (serviceCode == -1) {
                    break;
                }
                Log.i(TAG, "========== getUnusedServiceCode = " + serviceCode);
                Intent intent = new Intent();
                String serviceClassName = null;
                switch (serviceCode) {
                    case 1:
                        serviceClassName = "com.syrotro.thumbnail_service.OfficeThumbnailService1";
                        break;
                    case 2:
                        serviceClassName = "com.syrotro.thumbnail_service.OfficeThumbnailService2";
                        break;
                    case 3:
                        serviceClassName = "com.syrotro.thumbnail_service.OfficeThumbnailService3";
                        break;
                }
                if (serviceClassName != null) {
                    // Binds explicitly to the worker class for this slot in a fixed package, with
                    // the path carried in the KEY_THUMBNAIL_FILE_PATH extra.
                    intent.setComponent(new ComponentName("com.syrotro.vivo.office", serviceClassName));
                    intent.putExtra(KEY_THUMBNAIL_FILE_PATH, path);
                    boolean bindResult = false;
                    try {
                        switch (serviceCode) {
                            case 1:
                                // A slot still flagged as bound is skipped, leaving bindResult
                                // false, which ends the loop. An exception from bindService also
                                // leaves it false.
                                if (!mIsBindConversion1) {
                                    bindResult = bindService(intent, mConnection1, Context.BIND_AUTO_CREATE);
                                }
                                break;
                            case 2:
                                if (!mIsBindConversion2) {
                                    bindResult = bindService(intent, mConnection2, Context.BIND_AUTO_CREATE);
                                }
                                break;
                            case 3:
                                if (!mIsBindConversion3) {
                                    bindResult = bindService(intent, mConnection3, Context.BIND_AUTO_CREATE);
                                }
                                break;
                        }
                    } catch (Exception e) {
                    }
                    if (bindResult) {
                        // The record is added before the worker connects, so getUnusedServiceCode
                        // already counts this slot as taken. The head path is removed only after
                        // the add succeeds.
                        ServiceClient client = new ServiceClient(serviceCode, path);
                        if (mServiceClients.add(client)) {
                            synchronized (mFilePaths) {
                                try {
                                    mFilePaths.remove(0);
                                } catch (IndexOutOfBoundsException e) {
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "========== OfficeThumbnailServiceManager onBind !!!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mPowerDisconnectedReceiver, filter);
        return new ManagerBinder();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "========== OfficeThumbnailServiceManager.onDestroy");
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_START_PROCESS_THUMBNAIL);
        mCallbacks.kill();
    }

    /**
     * Callable from the power receiver, from a binder thread and from inside
     * startProcessThumbnails. It cancels pending start and close messages, posts an immediate
     * close for all three slots, and empties the queue; the flag keeps the loop from restarting
     * until putFilePaths clears it.
     */
    private void stopConversion() {
        mStopConversion = true;
        mHandler.removeMessages(MESSAGE_START_PROCESS_THUMBNAIL);
        mHandler.removeMessages(MESSAGE_CLOSE_SERVICE1);
        mHandler.removeMessages(MESSAGE_CLOSE_SERVICE2);
        mHandler.removeMessages(MESSAGE_CLOSE_SERVICE3);
        mHandler.sendEmptyMessage(MESSAGE_CLOSE_SERVICE1);
        mHandler.sendEmptyMessage(MESSAGE_CLOSE_SERVICE2);
        mHandler.sendEmptyMessage(MESSAGE_CLOSE_SERVICE3);
        synchronized (mFilePaths) {
            mFilePaths.clear();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "========== OfficeThumbnailServiceManager onUnbind !!!");
        unregisterReceiver(mPowerDisconnectedReceiver);
        return super.onUnbind(intent);
    }

    /**
     * Interface handed to manager clients; its methods run on binder threads.
     */
    private class ManagerBinder extends IThumbnailServiceManager.Stub {

        @Override
        public void putFilePaths(List<String> filePaths) throws RemoteException {
            if (!hasPermission()) {
                Log.i(TAG, "========== OfficeThumbnailServiceManager Permission Denial !!!");
                mNoPermission = true;
                mHandler.sendEmptyMessage(MESSAGE_PERMISSION_DENIAL);
                return;
            }
            mNoPermission = false;
            synchronized (mServiceClients) {
                synchronized (mFilePaths) {
                    mFilePaths.addAll(filePaths);
                }
                mStopConversion = false;
                mHandler.removeMessages(MESSAGE_START_PROCESS_THUMBNAIL);
                mHandler.sendEmptyMessage(MESSAGE_START_PROCESS_THUMBNAIL);
            }
        }

        @Override
        public boolean registerCallback(IThumbnailServiceManagerCallback callback) throws RemoteException {
            return mCallbacks.register(callback);
        }

        @Override
        public boolean unregisterCallback(IThumbnailServiceManagerCallback callback) throws RemoteException {
            return mCallbacks.unregister(callback);
        }

        @Override
        public void addClient(IBinder binder, int code, String path) throws RemoteException {
        }

        @Override
        public void clientReply(Bundle bundle) throws RemoteException {
        }

        @Override
        public void stopConversion() throws RemoteException {
            Log.i(TAG, "==========*** stopConversion !!!");
            OfficeThumbnailServiceManager.this.stopConversion();
        }
    }
}
