/*
 * Checks for a newer app version through VivoUpgrade from a nearly invisible activity and reports
 * back by result code. onCreate reads the "type" and "doc_type" extras, gaining window focus
 * starts the check, and the shared callback picks one of three endings. It finishes with 12 when
 * there is nothing to do, with 11 for types 1 and 4 when a newer version exists, and otherwise
 * starts the upgrade on a background thread.
 */
package com.syrotro.vivo.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.upgrade.VivoUpgrade;
import com.syrotro.upgrade.VivoUpgradeCallback;

/**
 * 是否需要升级
 */
public class UpgradeActivity extends FragmentActivity {
    /**
     * Cleared once startUpgrade returns, so later versionInfo calls take the result-12 branch and
     * a queued thread returns without upgrading.
     */
    private boolean needUpgrade = true;
    private int type;
    private String doc_type;
    VivoUpgradeCallback callback = new VivoUpgradeCallback() {
        @Override
        public void upgradeStatus(boolean status) {
            //升级完成或者升级失败走这里。
            finish();
        }

        @Override
        public void versionInfo(int versionCode, int versionLevel) {
            // A reported code other than 210, or an upgrade already started, ends with result 12.
            if (versionCode != 210 || !needUpgrade) {
                Log.e("upgrade", "haven't higher version");
                setResult(12);
                finish();
            } else {
                if (type == 1 || type == 4) {
                    setResult(11);
                    finish();
                } else {
                    Log.e("upgrade", "have higher version");
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Locking the activity and rechecking the flag means overlapping
                            // callbacks start at most one upgrade.
                            synchronized (UpgradeActivity.this) {
                                if (!needUpgrade) {
                                    return;
                                }
                                try {
                                    // Type 2 waits two seconds first; an interrupt during the wait
                                    // skips the upgrade and leaves needUpgrade true.
                                    if (type == 2) {
                                        Thread.sleep(2000);
                                    }
                                    VivoUpgrade.getInstance().startUpgrade(UpgradeActivity.this, callback, doc_type);
                                    needUpgrade = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将窗口设为 1×1像素置于左上角
        Window window = getWindow();
        // A 1×1 window keeps the activity out of sight yet able to gain focus, which
        // onWindowFocusChanged needs in order to start the check.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = 1;
        lp.height = 1;
        window.setAttributes(lp);
        window.setNavigationBarColor(Color.TRANSPARENT);
        type = getIntent().getIntExtra("type", 1);
        doc_type = getIntent().getStringExtra("doc_type");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //获得焦点后检测升级
        if (hasFocus) {
            Log.e("upgrade", "init" + type + VivoUpgrade.getInstance().isInitUpgrade());
            // Type 4 checks with argument 1 and other nonzero types with 0. If the SDK is not
            // initialised, or type is 0, it is initialised and the activity closes with no result
            // set.
            if (VivoUpgrade.getInstance().isInitUpgrade() && type != 0) {
                VivoUpgrade.getInstance().checkVersionByUser(callback, type == 4 ? 1 : 0);
            } else {
                VivoUpgrade.getInstance().initVivoUpgrade(getApplication());
                finish();
            }
        }
    }
}
