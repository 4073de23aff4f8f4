/*
 * Keeps the Application passed to init in a static field and offers path and string helpers built
 * on it, so init must run before any helper is used. The two directory helpers create a named
 * subdirectory under the app's external cache or internal files directory and return its path.
 * They return an empty string when the application is missing, the external cache is unavailable,
 * or mkdir fails. init also tells DeviceInfo to accept every pad device and installs a global
 * RxJava error handler.
 */
package com.syrotro.architecture;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;

public class ArchCore {

    private static Application application;
    /**
     * Cached external cache root. It stays null while the system reports no external cache dir,
     * and each later call tries again.
     */
    private static String mCachePath;

    public static synchronized String getAppExternalCacheDir(@NonNull String dirName) {

        if (application == null) {
            new Throwable("application is null").printStackTrace();
            return "";
        }
        if (mCachePath == null) {
            File externalCacheDir = application.getExternalCacheDir();
            if (externalCacheDir != null) {
                mCachePath = externalCacheDir.getAbsolutePath();
            }
        }

        if (mCachePath == null) {
            return "";
        }
        // mkdir creates only one level, so a dirName such as "a/b" whose parent "a" does not exist
        // yet yields an empty string.
        File fileTemp = new File(mCachePath + File.separator + dirName);
        boolean isSuccess = true;

        if (!fileTemp.exists()) {
            isSuccess = fileTemp.mkdir();
        }


        return isSuccess ? fileTemp.getPath() : "";
    }

    /**
     * Unlike the cache variant, this reads getFilesDir on every call and caches nothing.
     */
    public static synchronized String getAppFilesDir(@NonNull String dirName) {
        if (application == null) {
            new Throwable("application is null").printStackTrace();
            return "";
        }
        String path = application.getFilesDir().getAbsolutePath();
        File fileTemp = new File(path + File.separator + dirName);
        boolean isSuccess = true;

        if (!fileTemp.exists()) {
            isSuccess = fileTemp.mkdir();
        }


        return isSuccess ? fileTemp.getPath() : "";
    }

    /**
     * Returns null until init has been called.
     */
    public static Context getContext() {
        return application;
    }

    public static String getString(@StringRes int resId) {
        if (application == null) {
            new Throwable("application is null").printStackTrace();
            return "";
        }
        return application.getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        if (application == null) {
            new Throwable("application is null").printStackTrace();
            return "";
        }
        return application.getString(resId, formatArgs);
    }

    /**
     * Must run before DeviceInfo.force or any helper here, since those read the stored
     * application.
     */
    public static void init(@NonNull Application application) {
        ArchCore.application = application;
        DeviceInfo.supportAllPadDevice();
        //拦截rxjava未能投递的异常，只打印而不抛出
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if (e != null) {
                e.printStackTrace();
            }
        });
    }

}
