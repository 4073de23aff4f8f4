package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import com.torviria.widget.drawable.VLogUtils;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's UI library helper that turns the maker's system night-mode recolouring
 * off for a view or canvas. It calls the system's setNightMode where the system has one; a system
 * without it has no such recolouring, and the call does nothing.
 */
public class VReflectionUtils {

    public static void setNightMode(View view, int mode) {
        invoke(view, "setNightMode", mode);
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invoke(canvas, "setNightMode", mode);
    }

    private static void invoke(Object target, String name, int mode) {
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod(name, int.class);
            method.invoke(target, mode);
        } catch (NoSuchMethodException e) {
            // the system has no night-mode recolouring
        } catch (Exception e) {
            VLogUtils.e("VReflectionUtils", name + ": " + e);
        }
    }
}
