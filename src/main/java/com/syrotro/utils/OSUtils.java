package com.syrotro.utils;

import android.text.TextUtils;

import com.syrotro.vivo.office.vivo_sdk.util.ReflectionUnit;

/**
 * Which phone system the app runs on.
 */
public class OSUtils {

    /**
     * Huawei's EMUI: its version property is set.
     */
    public static boolean isEmui() {
        return !TextUtils.isEmpty(ReflectionUnit.getSystemProperties("ro.build.version.emui", ""));
    }
}
