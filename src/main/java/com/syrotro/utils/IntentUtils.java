/*
 * Finds the package that started an Activity through hidden framework members reached by
 * reflection. getIntentFrom tries the referrer field first, then asks the activity manager for the
 * launching package of the activity's token, and returns "other" when both give nothing.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IntentUtils {

    public static String getIntentFrom(Activity activity){
        String from = "other";
        try {
            String tmp = getIntentFrom1(activity);
            if (TextUtils.isEmpty(tmp))
                tmp = getIntentFrom2(activity);
            // Both lookups catch their own exceptions, so an empty or null result keeps the
            // default and callers get a non-null string.
            from = TextUtils.isEmpty(tmp)? from : tmp;
        } catch (Exception e) {
        }
        return from;
    }

    public static String getIntentFrom1(Activity activity){
        try {
            // Any reflection failure, such as an absent field, ends in the catch and yields null.
            Field referrer = Activity.class.getDeclaredField("mReferrer");
            referrer.setAccessible(true);
            return (String) referrer.get(activity);
        } catch (Exception e) {
        }
        return null;
    }

    //另一种实现方法
    public static String getIntentFrom2(Activity activity){
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNative.getMethod("getDefault");
            // getDefault is static, so the receiver passed to invoke is ignored.
            Object amn = getDefault.invoke(activityManagerNative);

            Class<?> activity1 = Class.forName("android.app.Activity");
            Method getActivityToken = activity1.getDeclaredMethod("getActivityToken");
            // The token identifies this Activity to the service queried below.
            Object token = getActivityToken.invoke(activity);

            Method getLaunchedFormPackage = amn.getClass().getMethod("getLaunchedFromPackage",IBinder.class);
            Object packageName = getLaunchedFormPackage.invoke(amn, token);
            // A null result stays null, so getIntentFrom falls back to "other".
            return packageName == null ? null : String.valueOf(packageName);

        } catch (Exception e) {
        }
        return null;
    }
}
