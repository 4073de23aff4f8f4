package com.vivo.ic.crashcollector;

import android.app.Application;
import android.util.Log;

import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;

/**
 * Stand-in for the phone maker's crash-report SDK. Crash reports go to the maker's collection
 * service, which this system does not have: no crash is collected or sent, whatever the
 * settings.
 */
public final class CrashCollector {

    private static final String TAG = "CrashCollector";
    private static final CrashCollector INSTANCE = new CrashCollector();

    private CrashCollector() {
    }

    public static CrashCollector getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean debug, boolean enable, Identifer identifier, IUserConfig userConfig) {
        Log.i(TAG, "crash report service not available, crashes are not collected");
    }

    /** Reporting outside the maker's home region; there is no reporting to direct. */
    public void setEnableReportOversea(boolean enable) {
    }

    /** Sending of the collected logs; there are none. */
    public void setSendLog(boolean send) {
    }
}
