/*
 * Picks and holds the process-wide Context used for storage, preferring device-protected storage
 * so data can be read before the user unlocks the device. It also moves selected shared
 * preferences from credential-protected into device-protected storage once. appInit must run
 * first, because migrateData reads the Context it stores and does nothing while it is null.
 * FbeStorageUtils supplies the version checks and the storage-specific contexts.
 */
package com.vivo.aisdk.fbe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.SPUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

@Keep
public class FbeCompat {
    private static final String IS_MIGRATED = "aisdk_fbe_migrated";

    private static final String TAG = "FbeCompat";

    /**
     * Written by setupContext and volatile, so other threads see the chosen Context without
     * locking.
     */
    private static volatile Context sGlobalContext;

    private static void appContextInit(Context baseContext) {
        Objects.requireNonNull(baseContext, "Context should not be null!");
        // Only the first initialization picks the Context; later calls keep it even if they pass
        // another Context.
        if (sGlobalContext != null) {
            return;
        }
        LogUtils.i(TAG, "FbeCompat app context init");
        if (!FbeStorageUtils.isAtLeastN()) {
            LogUtils.i(TAG, "before Android N, will not compat fbe");
            setupContext(baseContext);
            return;
        }
        // A Context already on device-protected storage is kept as is. Otherwise a
        // device-protected one is made only when the app is direct-boot aware, and the base
        // Context is the fallback when it is not or when creation returns null.
        if (FbeStorageUtils.isDeviceProtected(baseContext)) {
            LogUtils.i(TAG, "already compat");
        } else {
            boolean isUseDirectBoot = FbeStorageUtils.isDirectBootAware(baseContext);
            LogUtils.i(TAG, "isUseDirectBoot = " + isUseDirectBoot);
            if (isUseDirectBoot) {
                Context deContext = FbeStorageUtils.createDeContext(baseContext);
                LogUtils.i(TAG, "create deContext " + deContext);
                if (deContext != null) {
                    setupContext(deContext);
                    return;
                }
            }
        }
        setupContext(baseContext);
    }

    public static void appInit(Context context) {
        appContextInit(context);
    }

    public static Context getGlobalContext() {
        return sGlobalContext;
    }

    /**
     * migrate all user data.
     */
    public static void migrateData() {
        // Migration runs only when the global Context is device-protected, so the
        // credential-protected Context is the source and the device-protected one is the target.
        if (getGlobalContext() != null) {
            if (FbeStorageUtils.isDeviceProtected(getGlobalContext())) {
                migrateData(getGlobalContext(), FbeStorageUtils.createCeContext(getGlobalContext()));
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private static void migrateData(@NonNull Context de, Context ce) {
        LogUtils.d(TAG, "FbeCompat migrateData");
        if (de == null || ce == null) {
            return;
        }
        // The flag, kept through SPUtils, makes the move happen once. It is set after
        // migrateSharedPreferences returns, including when no file matched.
        boolean migrated = SPUtils.readSp(IS_MIGRATED, false);
        if (!migrated) {
            migrateSharedPreferences(de, ce);
            SPUtils.writeSp(IS_MIGRATED, true);
        } else {
            LogUtils.d(TAG, "has already migrated");
        }
    }

    private static void migrateSharedPreferences(Context de, Context ce) {
        if (FbeStorageUtils.isAtLeastN()) {
            LogUtils.d(TAG, "migrateSharedPreferences");
            // getDataDir needs API 24, which the isAtLeastN guard covers.
            File prefsDir = new File(ce.getDataDir(), "shared_prefs");
            String[] sharedPreferencesList = prefsDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !TextUtils.isEmpty(name) && (name.equals("AppConfigs.xml")
                            || name.equals("vcode_impl_common.xml") || name.startsWith(

                            "FNKConfigs-"));
                }
            });
            if (sharedPreferencesList != null && sharedPreferencesList.length > 0) {
                for (String pref : sharedPreferencesList) {
                    // The extension is stripped because moveSharedPreferencesFrom takes a
                    // preference name, so "AppConfigs.xml" becomes "AppConfigs". Names with no dot
                    // after the first character are skipped.
                    if (pref.lastIndexOf(".") > 0) {
                        pref = pref.substring(0, pref.lastIndexOf("."));
                        de.moveSharedPreferencesFrom(ce, pref);
                    }
                }
            } else {
                LogUtils.e(TAG, "migrateSharedPreferences sp list is null or empty");
            }
        }
    }

    private static void setupContext(Context context) {
        if (FbeStorageUtils.isAtLeastN()) {
            LogUtils.i(TAG, "setupContext " + context.isDeviceProtectedStorage());
        }
        sGlobalContext = context;
    }
}
