/*
 * Shows a 1×1 pixel window in the top-left corner and runs a version check each time it gains
 * window focus, chosen by the intent's "type" extra. If the helper isn't initialized, or type is
 * 0, it initializes the helper and closes. Otherwise the callback handles the reply: it finishes
 * with result 11 or 12, or it starts the upgrade on a background thread. When the upgrade status
 * arrives, it saves a timestamp and closes.
 */
package com.syrotro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.syrotro.upgrade.VivoUpgrade;
import com.syrotro.upgrade.VivoUpgradeCallback;
import com.syrotro.utils.SharePrefsHelper;

public class UpgradeActivity extends Activity {
    private int type;
    /**
     * Cleared before the thread starts, so a second 210 reply ends with result 12 instead of
     * starting another upgrade.
     */
    private volatile boolean needUpgrade = true;
    VivoUpgradeCallback callback = new VivoUpgradeCallback() {
        @Override
        public void versionInfo(int code, int packageType) {
            // Only code 210 counts as a newer version. Any other code finishes with result 12.
            if ((code == 210) && needUpgrade) {
                // Types 1 and 4 only report result 11 to the caller and never start an upgrade.
                if (type == 1 || type == 4) {
                    setResult(11);
                    finish();
                }else {
                    Log.e("upgrade", "have higher version");
                    needUpgrade = false;
                    Thread upgradeThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Locking on the activity keeps two upgrade threads from running
                            // startUpgrade together.
                            synchronized (UpgradeActivity.this) {
                                try {
                                    if (type == 2) {
                                        sleep(2000);
                                    }
                                    VivoUpgrade.getInstance().startUpgrade(UpgradeActivity.this, callback, null);
                                    needUpgrade = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    upgradeThread.start();
                }
            } else {
                Log.e("upgrade", "haven't higher version");
                setResult(12);
                finish();
            }
        }

        @Override
        public void upgradeStatus(boolean status) {
            // Saves the current time in milliseconds whatever status arrives.
            new SharePrefsHelper(UpgradeActivity.this, "Yozo_InsertShape"
            ).saveObject("update remind time",
                    System.currentTimeMillis());

            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MDI", "### onCreate() UpgradeActivity: " + this.hashCode() + ", task = " + this.getTaskId() );
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.START | Gravity.TOP);

        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        mWindow.setAttributes(params);

        mWindow.setNavigationBarColor(Color.TRANSPARENT);
        // The default is 1, so a newer version gives result 11 rather than an upgrade.
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (VivoUpgrade.getInstance().isInitUpgrade() && type != 0) {
                // Type 4 passes 1 as the second argument, and every other type passes 0.
                VivoUpgrade.getInstance().checkVersionByUser(callback, type == 4 ? 1 : 0);
            } else {
                VivoUpgrade.getInstance().initVivoUpgrade(getApplication());
                finish();
            }
        }
    }
}
