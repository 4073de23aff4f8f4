package com.vivo.upgradelibrary;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the phone maker's upgrade SDK. Its versions come from the maker's upgrade
 * server, which this system cannot reach: a version query answers, on the main thread, that no
 * newer version is offered (the installed version code), and a download has nothing to fetch.
 * Nothing is queried before initialize.
 */
public final class UpgrageModleHelper {

    private static final String TAG = "UpgrageModleHelper";
    private static final UpgrageModleHelper INSTANCE = new UpgrageModleHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;

    /** Receives the answer to a version query. */
    public interface OnUpgradeQueryListener {
        void onUpgradeQueryResult(AppUpdateInfo info);
    }

    /** Told when an upgrade asks the application to close. */
    public interface OnExitApplicationCallback {
        void onExitApplication();
    }

    private UpgrageModleHelper() {
    }

    public static UpgrageModleHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, Identifier identifier) {
        mApplication = application;
    }

    public boolean isInited() {
        return mApplication != null;
    }

    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener, OnExitApplicationCallback exitCallback) {
        if (!isInited() || listener == null) {
            return;
        }
        final AppUpdateInfo info = new AppUpdateInfo(AppUpdateInfo.STAT_NO_NEW_VERSION, installedVersionCode());
        mMainHandler.post(() -> listener.onUpgradeQueryResult(info));
    }

    public void doDownloadProgress(AppUpdateInfo info, OnExitApplicationCallback exitCallback, OnUpgradeButtonOnClickListener buttonListener) {
        if (info == null || info.stat != AppUpdateInfo.STAT_NEW_VERSION) {
            Log.i(TAG, "no newer version to download");
            return;
        }
        Log.w(TAG, "upgrade server not available, version " + info.vercode + " not downloaded");
    }

    private int installedVersionCode() {
        try {
            return (int) mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
