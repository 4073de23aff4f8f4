/*
 * Bound service that runs version checks through the VivoUpgrade singleton on behalf of callers.
 * Each remote processUpgrade call builds a fresh UpgradeProcessor holding the type, request code
 * and caller callback. doProcess either starts a version check or initialises the library and
 * answers (-1, -1). Check results arrive in the processor's VivoUpgradeCallback, which reports 11
 * or 12 to the caller or starts the library's upgrade on a new thread. When upgradeStatus arrives,
 * the current time is recorded in shared preferences.
 */
package com.syrotro.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.syrotro.upgrade.aidl.IUpgradeCallbackInterface;
import com.syrotro.upgrade.aidl.IUpgradeInterface;
import com.syrotro.utils.SharePrefsHelper;

public class UpgradeService extends Service {
    public UpgradeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder object is returned for each bind.
        return new UpgradeBinder();
    }

    class UpgradeBinder extends IUpgradeInterface.Stub {

        @Override
        public void processUpgrade(int type, int requestCode, IUpgradeCallbackInterface upgradeCallback) throws RemoteException {
            UpgradeProcessor processor = new UpgradeProcessor(type, requestCode, upgradeCallback);
            processor.doProcess();
        }
    }

    class UpgradeProcessor {
        private final int type;
        private final int requestCode;
        private final IUpgradeCallbackInterface upgradeCallback;
        /**
         * Cleared after startUpgrade runs, so a later versionInfo with state 210 on the same
         * processor reports 12 instead of upgrading again.
         */
        private boolean needUpgrade = true;

        public UpgradeProcessor(int type, int requestCode, IUpgradeCallbackInterface upgradeCallback) {
            this.type = type;
            this.requestCode = requestCode;
            this.upgradeCallback = upgradeCallback;
        }

        private void init() {
            // Initialisation is skipped when already done, so a type 0 request on an initialised
            // library only produces the (-1, -1) reply.
            if (!VivoUpgrade.getInstance().isInitUpgrade()) {
                Log.i("__UPGRADE", "start initVivoUpgrade !!!!!!!!!!!!!");
                VivoUpgrade.getInstance().initVivoUpgrade(getApplication());
            }
            if (upgradeCallback != null) {
                try {
                    // Replies with -1 rather than the caller's request code, so the caller sees
                    // (-1, -1) whatever code it sent.
                    upgradeCallback.onResult(-1, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void doProcess() {
            final boolean isInitUpgrade = VivoUpgrade.getInstance().isInitUpgrade();

            Log.i("__UPGRADE", "UpgradeService.doProcessUpgrade type = " + type + ", requestCode = "
                + requestCode + ", isInitUpgrade = " + isInitUpgrade);
            // Type 4 checks with the auto flag and any other non-zero type with the user flag;
            // type 0, or a library not yet initialised, takes the init path and no check is made.
            if (isInitUpgrade && type != 0) {
                VivoUpgrade.getInstance().checkVersionByUser(callback,
                    type == 4 ? VivoUpgrade.FLAG_CHECK_BY_AUTO : VivoUpgrade.FLAG_CHECK_BY_USER);
            } else {
                init();
            }
        }


        VivoUpgradeCallback callback = new VivoUpgradeCallback() {
            @Override
            public void versionInfo(int state, int vercode) {
                Log.i("__UPGRADE", "callback versionInfo, state = " + state + ", versioncode = " + vercode
                        + ", needUpgrade = " + needUpgrade);
                // With state 210 and needUpgrade still true, types 1 and 4 only report 11, while
                // types such as 2 or 3 start the upgrade instead.
                if (state == 210 && needUpgrade) {
                    if (type == 1 || type == 4) {
                        if (upgradeCallback != null) {
                            try {
                                upgradeCallback.onResult(requestCode, 11);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i("__UPGRADE", "have higher version");
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Locking on the service instance makes upgrade threads from
                                // different processors run one at a time, and for type 2 the 2000
                                // ms wait happens while holding the lock.
                                synchronized (UpgradeService.this ) {
                                    try {
                                        if (type == 2)
                                            Thread.sleep(2000);
                                        VivoUpgrade.getInstance().startUpgrade(getUpgradeService(), callback, null);
                                        // If the sleep is interrupted, startUpgrade is skipped and
                                        // needUpgrade stays true.
                                        needUpgrade = false;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                } else {
                    // Reached for any state other than 210, or for 210 once needUpgrade is false,
                    // and reports 12.
                    Log.i("__UPGRADE", "haven't higher version");
                    if (upgradeCallback != null) {
                        try {
                            upgradeCallback.onResult(requestCode, 12);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void upgradeStatus(boolean forceUpgrade) {
                Log.i("__UPGRADE", "callback upgradeStatus isUpdate = " + forceUpgrade);
                // Saves the current time in milliseconds under the reminder key in the
                // "Yozo_InsertShape" preferences.
                new SharePrefsHelper(UpgradeService.this, "Yozo_InsertShape")
                    .saveObject(UpgradeContants.UPDATEREMINDTIME, System.currentTimeMillis());
                if (upgradeCallback != null) {
                    try {
                        // Like init, this reply uses -1 for both request code and result.
                        upgradeCallback.onResult(-1, -1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /**
         * Gives the anonymous thread the enclosing service, because inside run this refers to the
         * Thread.
         */
        final UpgradeService getUpgradeService() {
            return UpgradeService.this;
        }
    }
}
