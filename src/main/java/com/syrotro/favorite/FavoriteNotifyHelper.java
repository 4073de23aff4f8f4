/*
 * Sends one favorite request about a file path to a service in another package and reports a
 * boolean result back. connect() binds to that service by an explicit component. When the binding
 * connects, the service's Messenger is wrapped and a Message is sent carrying the request type,
 * the path and this app's package name, with a replyTo Messenger. The reply arrives on
 * ClientHandler, which passes the boolean to IFavoriteNotifyResult and then unbinds. The result is
 * asynchronous, and each connect() builds a fresh handler and connection.
 */
package com.syrotro.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public class FavoriteNotifyHelper {

    public interface IFavoriteNotifyResult {
        void onReply(boolean isCollected);
    }

    /**
     * Request types, sent as the Message what value and matched against the reply's what. A status
     * query reads KEY_IS_COLLECTED from the reply, while add and cancel read KEY_RESULT.
     */
    public static final int COLLECT_STATUS_QUERY = 0;
    public static final int COLLECT_ADD = 1;
    public static final int COLLECT_CANCEL = 2;

    private static final String KEY_FILE_PATH = "key_file_path";
    private static final String KEY_FROM = "key_from";
    private static final String KEY_IS_COLLECTED = "key_is_collected";
    private static final String KEY_RESULT = "key_result";

    /**
     * Created in bindCollectService and sent as replyTo, so the service can answer this helper.
     */
    private Messenger mClientMessenger;
    private Messenger mServiceMessenger;
    private ClientHandler mClientHandler;
    private CollectConnection mCollectConnection;

    private final String mPath;
    private final int mNotifyType;
    private final Context mContext;
    private final IFavoriteNotifyResult mReply;

    /**
     * notifyType is matched by the handler against the COLLECT_* constants. A null callback is
     * allowed: replies are then dropped, but the service is still unbound.
     */
    public FavoriteNotifyHelper(Context context, String filePath, int notifyType, IFavoriteNotifyResult iFavoriteNotifyResult) {
        mContext = context;
        mNotifyType = notifyType;
        mReply = iFavoriteNotifyResult;
        mPath = filePath;
    }

    private void bindCollectService() {

        // The no-argument Handler attaches to the Looper of the thread calling connect(). That
        // thread therefore needs a Looper, and replies are handled on it.
        mClientHandler = new ClientHandler();
        mClientMessenger = new Messenger(mClientHandler);

        mCollectConnection = new CollectConnection();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.filemanager", "com.android.filemanager.collect.CollectService"));
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mContext.bindService(intent, mCollectConnection, Context.BIND_AUTO_CREATE);
    }

    public void connect() {
        bindCollectService();
    }

    private class CollectConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Because the message is sent only after the binder arrives, mServiceMessenger is
            // already set when sendMessage runs.
            mServiceMessenger = new Messenger(service);
            sendMessage();
        }

        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
        }
    }

    private class ClientHandler extends Handler {

        public ClientHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Bundle data = msg.getData();
            boolean result;
            // A missing key reads as false. A reply with any other what value gives no callback
            // but still unbinds.
            switch (msg.what) {
                case COLLECT_STATUS_QUERY:
                    result = data.getBoolean(KEY_IS_COLLECTED);
                    if (mReply != null) {
                        mReply.onReply(result);
                    }
                    break;
                case COLLECT_ADD:
                case COLLECT_CANCEL:
                    result = data.getBoolean(KEY_RESULT);
                    if (mReply != null) {
                        mReply.onReply(result);
                    }
                    break;
                default:
                    break;
            }

            // Unbinding after the reply makes each connection serve a single request.
            mContext.unbindService(mCollectConnection);
        }
    }

    private void sendMessage() {

        try {
            Message msg = Message.obtain();
            msg.replyTo = mClientMessenger;
            msg.what = mNotifyType;
            Bundle data = new Bundle();
            data.putString(KEY_FILE_PATH, mPath);
            data.putString(KEY_FROM, mContext.getPackageName());//发送当前程序包名
            msg.setData(data);

            // If the send throws, the caller gets false and the connection is released.
            if (null != mServiceMessenger) {
                mServiceMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (mReply != null) {
                mReply.onReply(false);
            }
            mContext.unbindService(mCollectConnection);
        }
    }
}
