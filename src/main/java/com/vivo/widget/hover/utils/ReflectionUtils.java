/*
 * Calls non-public methods on platform and title-view classes through reflection, looking up each
 * class and method by name at run time. invokeMethod makes one-argument calls whose result is
 * dropped, and getField makes no-argument calls that return a value. Both swallow every exception
 * and log it only when LogUtils is enabled, so a missing class or method yields nothing or null.
 */
package com.vivo.widget.hover.utils;

import android.hardware.input.InputManager;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.HoverEffect;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * getDeclaredMethod finds only methods declared directly on the named class, not inherited
     * ones, and needs the exact parameter type. Primitive arguments arrive boxed and invoke
     * unboxes them, for example false for boolean.class.
     */
    private static void invokeMethod(String className, String methodName,
                                     Class objectClass, Object target, Object arg) {
        try {
            Class targetClass = Class.forName(className);
            Method method = targetClass.getDeclaredMethod(methodName, objectClass);
            method.setAccessible(true);
            method.invoke(target, arg);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private static Object getField(String className, String methodName, Object target) {
        try {
            Class targetClass = Class.forName(className);
            // Invokes a no-argument method and returns its result. A null target works only for
            // static methods.
            Method method = targetClass.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * obj must be an instance of that title class; otherwise invoke throws, and the exception is
     * only logged.
     */
    public static void disableBbkTitleViewHover(Object obj) {
        invokeMethod("com.vivo.common.BbkTitleView", "enableHover", boolean.class, obj, false);
    }

    public static void setHoverEffect(View view, HoverEffect hoverEffect) {
        invokeMethod("com.vivo.widget.title.VivoTitleView",
                "setHoverEffect", HoverEffect.class, view, hoverEffect);
    }

    public static String getDeviceType() {
        // The target is null because this is a static call. A null result means the class or
        // method is absent or the call failed.
        Object result = getField("android.util.FtDeviceInfo", "getDeviceType", null);

        String deviceType = null;
        if (result != null) {
            deviceType = (String) result;
        }

        return deviceType;
    }

    public static void setPointerIcon(InputManager inputManager, int style) {
        invokeMethod("android.hardware.input.InputManager", "setPointerIconType", int.class, inputManager, style);
    }

    public static void interceptPointerIcon(ViewGroup viewGroup, boolean value) {
        invokeMethod("android.view.ViewGroup", "interceptPointerIcon", boolean.class, viewGroup, value);
    }

    public static void setNightMode(View view, int nightMode) {
        invokeMethod("android.view.View", "setNightMode", int.class, view, nightMode);
    }

    public static View getFirstHoverChild(ViewGroup viewGroup) {
        Object child = getField("android.view.ViewGroup", "getFirstHoverChild", viewGroup);
        // Null covers both a group with no such child and a failed reflective call.
        return child == null ? null : (View) child;
    }
}
