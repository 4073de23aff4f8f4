/*
 * processUpgrade stores a type and request code in fields and then binds to a service matched by
 * action and package. When the connection comes up, those stored values go to the remote
 * processUpgrade along with a local binder callback. A result from that callback is forwarded to
 * the optional listener, and the binding is then released. type and requestCode are shared
 * instance state, so a second call made before the first connection fires overwrites what the
 * first one will send.
 */
package com.syrotro.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.syrotro.upgrade.aidl.IUpgradeCallbackInterface;
import com.syrotro.upgrade.aidl.IUpgradeInterface;

/**
 * Binds to the upgrade service in com.syrotro.vivo.office and relays its result.
 */
public class UpgradeHelper {
    private final Context context;

    private int type;
    /**
     * Starts at -1 and is reused by the one-argument processUpgrade, so that overload sends
     * whatever code the last two-argument call stored.
     */
    private int requestCode = -1;
    private final IUpgradeResultCallback resultCallback;

    public interface  IUpgradeResultCallback {
        void onResult(int requestCode, int result);
    }

    public UpgradeHelper(Context context) {
        this(context, null);
    }

    public UpgradeHelper(Context context, IUpgradeResultCallback resultCallback) {
        this.context = context;
        this.resultCallback = resultCallback;
    }

    public void processUpgrade(int type) {
        // For example, after processUpgrade(3, 7), a later processUpgrade(1) sends request code 7.
        processUpgrade(type, requestCode);
    }

    public void processUpgrade(int type, int requestCode) {
        Log.i("__UPGRADE", "UpgradeHelper.processUpgrade type = " + type + ", requestCode = " + requestCode);
        this.type = type;
        this.requestCode = requestCode;

        final Intent intent = new Intent();
        intent.setAction("com.syrotro.upgrade.aidl.IUpgradeInterface");
        intent.setPackage("com.syrotro.vivo.office");
        // BIND_AUTO_CREATE lets the binding start the service if it is not running; the work
        // continues asynchronously in onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("__UPGRADE", "ServiceConnection.onServiceConnected type = " + type + ", requestCode = " + requestCode);
            // Standard AIDL wrapping of the raw binder into the generated interface type.
            final IUpgradeInterface upgradeInterface = IUpgradeInterface.Stub.asInterface(service);

            try {
                // On failure no result arrives, so the binding is released here; otherwise
                // unbinding happens in onResult.
                upgradeInterface.processUpgrade(type, requestCode, updateServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
                context.unbindService(connection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the listener is not notified here.
            Log.i("__UPGRADE", "ServiceConnection.onServiceDisconnected type = " + type + ", requestCode = " + requestCode);
        }
    };

    /**
     * The remote side reports through this binder, and the request code it passes, not the stored
     * field, is what reaches the listener.
     */
    private final IUpgradeCallbackInterface updateServiceCallback = new IUpgradeCallbackInterface.Stub() {
        @Override
        public void onResult(int requestCode, int result) throws RemoteException {
            Log.i("__UPGRADE", "onResult requestCode = " + requestCode + ", resultCode = " + result);
            if (resultCallback != null)
                resultCallback.onResult(requestCode, result);
            // Ends the binding opened by processUpgrade once the result has been forwarded.
            context.unbindService(connection);
        }
    };
}
