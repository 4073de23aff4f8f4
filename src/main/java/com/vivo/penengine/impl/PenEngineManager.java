/*
 * Static entry points for the pen engine: checking that its loader class exists and loads,
 * registering a tracker module, reading the installed engine package's version and toggling night
 * mode. The tracker and night-mode classes are reached only through reflection, so their absence
 * is logged rather than thrown. init does nothing beyond logging when the engine is unavailable.
 */
package com.vivo.penengine.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.penengine.manager.LoadManager;

import java.lang.reflect.Method;

public class PenEngineManager {
    private static final String TAG = "PenEngineManager";

    public static void init(Application application) {
        boolean result = isEngineAvailable(application);
        if (result) {
            // The two reflective steps have separate try blocks, so a failed setIdentifier still
            // lets initByComponent run.
            try {
                Class<?> cls = Class.forName("com.vivo.vcode.TrackerConfig");
                Method method = cls.getMethod("setIdentifier", String.class, Integer.TYPE);
                method.invoke(null, "S664", 3);
                EngineLog.d(TAG, "setIdentifier success");
            } catch (Exception e) {
                EngineLog.e(TAG, "reflect setIdentifier error", e);
            }
            try {
                Class<?> cls2 = Class.forName("com.vivo.vcode.bean.ModuleInfo");
                Object objInstance = cls2.getConstructor(String.class, String.class, String.class, String.class, Integer.TYPE).newInstance("S664", "10000", "1.0.0.0", "com.vivo.penengine", 1);
                Class<?> cls3 = Class.forName("com.vivo.vcode.TrackerConfig");
                Method method2 = cls3.getMethod("initByComponent", Application.class, Boolean.TYPE, cls2);
                method2.invoke(null, application, false, objInstance);
                EngineLog.d(TAG, "engine init success");
            } catch (Exception e2) {
                EngineLog.e(TAG, "reflect error", e2);
            }
        } else {
            EngineLog.e(TAG, "engine is not available");
        }
    }

    public static boolean isEngineAvailable(Context context) {
        boolean result = false;
        try {
            // Loading the class by name first turns a missing LoadManager into a caught
            // ClassNotFoundException and a false result, before the direct initLoad call touches
            // it.
            Class.forName("com.vivo.penengine.manager.LoadManager");
            EngineLog.d(TAG, "class exists");
            result = LoadManager.initLoad(context);
        } catch (Exception e) {
            EngineLog.e(TAG, "reflect error", e);
        }
        return result;
    }

    public static int getEngineVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns the versionCode of the installed com.vivo.penengine package, or 0 when it is
            // not installed or the lookup fails.
            PackageInfo packageInfo = pm.getPackageInfo("com.vivo.penengine", 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            EngineLog.e(TAG, "getEngineVersion error", e);
            return 0;
        }
    }

    public static int getSdkVersion() {
        // A fixed value compiled into this class, unlike getEngineVersion, which reads the
        // installed package.
        return 11014;
    }

    public static void setNightModeEnable(boolean enable) {
        try {
            Class<?> cls = Class.forName("com.vivo.doodle.common.util.VivoNightModeUtils");
            Method method = cls.getMethod("setNightModeEnable", Boolean.TYPE);
            // Calls a static method, hence the null receiver; any failure is only logged.
            method.invoke(null, Boolean.valueOf(enable));
            EngineLog.d(TAG, "setNightModeEnable: enable=" + enable);
        } catch (Exception e) {
            EngineLog.e(TAG, "setNightModeEnable error", e);
        }
    }
}
