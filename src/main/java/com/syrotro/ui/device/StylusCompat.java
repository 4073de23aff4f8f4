/*
 * Gates pen engine startup on the installed engine package's version and wraps reflective calls to
 * declared methods. init runs checkPenEngineVersion first, which sets the shared static
 * penEngineAvailable flag. Only then, and only if the flag is true, does it initialize
 * PenEngineManager. The invoke helpers look up a method declared on the object's runtime class,
 * make it accessible and call it, printing the stack trace and returning a fallback when that
 * fails.
 */
package com.syrotro.ui.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.vivo.penengine.impl.PenEngineManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StylusCompat {

    /**
     * Written by checkPenEngineVersion. If the package lookup throws, the flag keeps its previous
     * value, which is false by default.
     */
    public static boolean penEngineAvailable;

    public static void init(Application app) {
        StylusCompat.checkPenEngineVersion(app);
        if (penEngineAvailable) {
            PenEngineManager.init(app);
        }
    }

    public static Object invokeIntBundleMethod(Object obj, String mnName, int arg, Bundle bundle) {
        try {
            Method method = obj.getClass().getDeclaredMethod(mnName, int.class, Bundle.class);
            method.setAccessible(true);
            return method.invoke(obj, arg, bundle);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Null covers both a failed call and a method that returns void.
        return null;
    }


    public static void invokeBooleanMethod(Object obj, String mnName, boolean value) {
        try {
            Method method = obj.getClass().getDeclaredMethod(mnName, boolean.class);
            method.setAccessible(true);
            method.invoke(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object invokeNoArgMethod(Object obj, String mnName) {
        try {
            Method method = obj.getClass().getDeclaredMethod(mnName);
            method.setAccessible(true);
            return method.invoke(obj);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Returns Boolean false on failure, which isStylusInputMode reads as not being in stylus
        // mode.
        return false;
    }

    public static int checkPenEngineVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.vivo.penengine", 0);
            int currentVersionCode = packageInfo.versionCode;
            penEngineAvailable = currentVersionCode >= 20013;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isStylusInputMode(Context context) {
        Object result = invokeNoArgMethod((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE),
                "isInStylusInputMethodMode");

        // Only a Boolean true counts. A failed call, null or any other result type yields false.
        return result != null && result instanceof Boolean && (boolean) result;
    }
}
