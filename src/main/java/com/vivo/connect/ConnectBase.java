/*
 * Static entry point that hands out one shared connection client and one shared scene-sync object,
 * each built lazily on first request; both getters are synchronized on the class, so concurrent
 * first calls create a single instance. A static block sets the log prefix and level once when the
 * class loads.
 */
package com.vivo.connect;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.sdk.client.ConnectClientImpl;
import com.vivo.connect.sdk.client.SceneSyncClient;
import com.vivo.connect.utils.Preconditions;

/**
 * The API entry class for the application to use
 */
public final class ConnectBase {

    public static final String TAG = "ConnectBase";

    public static ConnectClientImpl connectClient;
    public static ScenceSync scenceSync;

    public static final int BUFFER_SIZE = 20480;

    static {
        EasyLog.setPrefix("ConnSDK_");
        EasyLog.setLevel(4);
        EasyLog.d(TAG, "SDK BUILD_TIME: " + "BUILD_TIME:2021-12-14 21:33" +
                "\nversionCode:" + 1021 +
                "\nversionName:" + "1.0.2.1");

    }

    /**
     * Get {@link ConnectClient}.
     *
     * @param context application context
     * @return ConnectClient object
     */
    public synchronized static ConnectClient getConnectionClient(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        EasyLog.i(TAG, "getConnectionClient:" + context);
        // A client is replaced only when it holds a non-null context unequal to the one passed;
        // the old client is released first, so any reference obtained earlier then points to the
        // released client.
        if (connectClient == null) {
            connectClient = new ConnectClientImpl(context);
        }
        if (connectClient.getContext() != null && !connectClient.getContext().equals(context)) {
            connectClient.release();
            connectClient = new ConnectClientImpl(context);
        }
        return connectClient;
    }

    /**
     * Get {@link ScenceSync}.
     *
     * @param context application context
     * @return SceneSync object
     */
    public synchronized static ScenceSync getScenceSync(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        EasyLog.i(TAG, "getScenceSync:" + context);
        // Later calls return this first instance even when a different context is passed.
        if (scenceSync == null) {
            scenceSync = new SceneSyncClient(context);
        }
        return scenceSync;
    }
}
