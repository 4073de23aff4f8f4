/*
 * Pushes a document through PushSdkHelper once a bind succeeds, and frees the presentation
 * afterwards. setSource stores the presentation host and the file path. When the SDK reports
 * success, bindCallback reads that path, pushes the document and registers the connect and status
 * listeners. On failure it registers itself again and calls bindSdk anew. releaseResources quits
 * the stored presentation and clears the image cache held by PgThumbUtlis. setSource has to run
 * before the bind succeeds, or the success arrives with no path and nothing is pushed.
 */
package app.cast;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import app.callback.ConnectCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.ipc.CastDevice;

import app.util.ErrorLogger;

import com.syrotro.utils.PgThumbUtlis;

import emo.main.OfficeBaseApplication;
import emo.pg.animatic.PlaybackHost;

import push.sdk.PushSdkHelper;
import push.sdk.UpnpLog;

public class CastViewModel extends ViewModel {

    /**
     * Prefix for every message this class writes to the log and to ErrorLogger.
     */
    private static final String logTag = "c.i.b.a";

    /**
     * True after the latest bind success, false after a bind failure.
     */
    private boolean bound;
    /**
     * Read when binding succeeds, not when it is set; null or empty means nothing is pushed and no
     * listeners are registered.
     */
    private String filePath;
    private PlaybackHost presentation;


    /**
     * Registered with the SDK only after a successful bind with a non-empty path.
     */
    private final ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onConnect(CastDevice device) {
        }

        @Override
        public void onDisconnect(CastDevice device) {
        }

        @Override
        public void onConnectCancel() {
        }
    };
    private final StatusCallback castCallback = new StatusCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onFail() {
        }
    };

    private final ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            ErrorLogger.writeLog(logTag + " mBindCallback.onSuccess()");
            bound = true;

            // Copies the outer field into a local of the same name; the rest of onSuccess uses
            // this copy.
            String filePath = CastViewModel.this.filePath;
            Log.i(logTag, "filePath:" + filePath);


            if (!TextUtils.isEmpty(filePath)) {
                PushSdkHelper.getInstance().pushDocument(filePath);
                UpnpLog.debug(logTag, "mBindCallback.onSuccess().pushDocument()");
                ErrorLogger.writeLog(logTag + " mBindCallback.onSuccess().pushDocument()");

                PushSdkHelper.getInstance().setDeviceConnectListener(connectCallback);
                UpnpLog.debug(logTag, "mBindCallback.onSuccess().setConnectCallback()");
                ErrorLogger.writeLog(logTag + " mBindCallback.onSuccess().setConnectCallback()");

                PushSdkHelper.getInstance().setConnectStatusListener(castCallback);
                UpnpLog.debug(logTag, "mBindCallback.onSuccess().setCastCallback()");
                ErrorLogger.writeLog(logTag + " mBindCallback.onSuccess().setCastCallback()");
            }
        }

        @Override
        public void onFail() {
            UpnpLog.debug(logTag, "mBindCallback.onFail()");
            ErrorLogger.writeLog(logTag + " mBindCallback.onFail()");

            bound = false;
            // Register this callback again and retry binding
            PushSdkHelper.getInstance().setConnectCallback(bindCallback);
            UpnpLog.debug(logTag, "mBindCallback.onFail().setBindCallback(mBindCallback)");
            ErrorLogger.writeLog(logTag + " mBindCallback.onFail().setBindCallback(mBindCallback)");

            // Runs after the callback is set again, so this attempt's result comes back to this
            // same object and each failure starts one more attempt.
            PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
            UpnpLog.debug(logTag, "mBindCallback.onFail().bindSdk()");
            ErrorLogger.writeLog(logTag + " mBindCallback.onFail().bindSdk()");
        }

    };

    public void setSource(PlaybackHost presentation, String filePath) {
        this.presentation = presentation;
        this.filePath = filePath;
    }

    /**
     * Quits the presentation at most once, since the field is nulled afterwards; the cache is
     * cleared on every call, even with no presentation.
     */
    public void releaseResources() {
        if (presentation != null) {
            presentation.quit();
            presentation = null;
        }
        PgThumbUtlis.getInstance().getImageCache().clearCache();
    }
}
