/*
 * Checks whether the app runs in the system dark theme and, only then, passes a night mode value
 * by reflection to a canvas or a view. setIgnoreNightMode applies mode 0 to a host view and to
 * chosen child views. Every reflective call catches its own exceptions, so a missing method is
 * logged and otherwise ignored.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class NightModeUtil {

    public static boolean isNightMode(Context context) {
        try {
            Resources res = context.getResources();
            Configuration configuration = res.getConfiguration();
            // Only the night bits of uiMode are compared; an undefined or "no" value, or any
            // exception, gives false.
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
    public static void setNightModeCanvas(Context context, Canvas canvas, int mode) {
        try {
            if (NightModeUtil.isNightMode(context)) {
                Class<?> baseCanvasClazz = Class.forName("android.graphics.BaseCanvas");
                Method setNightModeMethod = baseCanvasClazz.getMethod(
                        "setNightMode", int.class);
                // The mode value is passed through unchanged, and nothing happens outside night
                // mode.
                setNightModeMethod.invoke(canvas, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setNightModeView(Context context, View view, int mode) {
        try {
            if (NightModeUtil.isNightMode(context)) {
                // Android 9.0
                if (Build.VERSION.SDK_INT ==
                        Build.VERSION_CODES.P) {
                    Class<?> vivoBaseViewClazz = Class.forName("android.view.VivoBaseView");
                    Method setNightModeMethod = vivoBaseViewClazz.getMethod(
                            "setNightMode", int.class);
                    setNightModeMethod.invoke(view, mode);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Class<?> viewClazz = Class.forName("android.view.View");
                    Method setNightModeMethod = viewClazz.getMethod(
                            "setNightMode", int.class);
                    setNightModeMethod.invoke(view, mode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setIgnoreNightMode(View view, int[] excludedViewIdArray) {
        Context context = view.getContext();
        //宿主view设置为 0
        setNightModeView(context, view, 0);
        //宿主页面上的有些view不能随着夜间模式设置
        for (int viewId : excludedViewIdArray) {
            // Ids not found under the host view are skipped.
            View excludeView = view.findViewById(viewId);
            if (null != excludeView) {
                setNightModeView(context, excludeView, 0);
            }
        }
    }

}
