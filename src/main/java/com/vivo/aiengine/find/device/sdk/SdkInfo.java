/*
 * Reads the scan service version that a system or platform-signed service package publishes in its
 * manifest metadata. getScanServiceVersion asks getSdkVersionCodeByName for CONNBASE_PACKAGE
 * first, and tries AIE_PACKAGE only when the first package is not installed.
 */
package com.vivo.aiengine.find.device.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.aiengine.find.device.sdk.impl.FindDeviceConstants;

/**
 * sdk 版本信息
 */
public class SdkInfo {

    /**
     * sdk 版本
     */
    public static final int SDK_VERSION_CODE = 14;

    /**
     * 获取扫描服务版本，优先 connbase，找不到时使用 aiengine
     *
     * @param context 上下文，为空时返回 -1
     * @return version，不可用时为 -1
     */
    public static int getScanServiceVersion(Context context) {

        if (context == null) {
            return -1;
        }


        int version = -1;
        try {
            version = getSdkVersionCodeByName(context, FindDeviceConstants.CONNBASE_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback runs only on NameNotFoundException, so an installed CONNBASE_PACKAGE
            // that fails both checks yields -1 without AIE_PACKAGE being tried.
            try {
                version = getSdkVersionCodeByName(context, FindDeviceConstants.AIE_PACKAGE);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }

        return version;

    }

    /**
     * Throws when the package is absent. Returns -1 when the package has no metadata, fails both
     * system checks, or lacks the version key.
     */
    public static int getSdkVersionCodeByName(Context context, String PkgName) throws PackageManager.NameNotFoundException {

        int result = -1;


        ApplicationInfo info = context.getPackageManager().getApplicationInfo(PkgName, PackageManager.GET_META_DATA);



        if (info != null && info.metaData != null) {
            // 系统应用或系统签名
            if (isSystemApp(info.flags) || isSystemSignature(PkgName, context)) {
                result = info.metaData.getInt("com.vivo.aiengine.scan.service.version", -1);
            }
        }

        return result;
    }




    public static boolean isSystemApp(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * SIGNATURE_MATCH against the "android" package means the app shares the platform signing
     * certificate.
     */
    public static boolean isSystemSignature(String packageName, Context context) {
        return context.getPackageManager().checkSignatures(
                "android", packageName) == PackageManager.SIGNATURE_MATCH;
    }

}
