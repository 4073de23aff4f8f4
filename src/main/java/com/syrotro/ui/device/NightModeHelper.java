/*
 * Detects whether the UI is in night mode and, only in that case, calls a hidden setNightMode(int)
 * method by reflection on views and canvases. applyNightModeToChildren applies the call to a
 * parent and to each listed descendant found by id. The two setters catch exceptions from the
 * reflective calls, print them and otherwise ignore them.
 */
package com.syrotro.ui.device;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class NightModeHelper {
    public NightModeHelper() {
    }

    /**
     * Masks uiMode with 48 (the night-mode bits) and compares the result with 32 (night on). Any
     * exception counts as not night.
     */
    public static boolean isNightMode(Context context) {
        try {
            return (context.getResources().getConfiguration().uiMode & 48) == 32;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always passes option 0. Ids not found under the parent are skipped. ids must not be null,
     * because its length is read directly.
     */
    public static void applyNightModeToChildren(View parent, int[] ids) {
        Context context = parent.getContext();
        setViewNightMode(context, parent, 0);
        int[] idArray = ids;
        int count = ids.length;

        for (int index = 0; index < count; ++index) {
            int id = idArray[index];
            View child = parent.findViewById(id);
            if (child != null) {
                setViewNightMode(context, child, 0);
            }
        }

    }

    public static void setCanvasNightMode(Context context, Canvas canvas, int option) {
        try {
            if (isNightMode(context)) {
                Class baseCanvasCls = Class.forName("android.graphics.BaseCanvas");
                Method setNightModeMethod = baseCanvasCls.getMethod("setNightMode", Integer.TYPE);
                setNightModeMethod.invoke(canvas, option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On SDK 28 the method is looked up on a different hidden class than on 29 and newer, where
     * View itself is used.
     */
    public static void setViewNightMode(Context context, View v, int option) {
        try {
            if (isNightMode(context)) {
                Class cls = null;
                if (Build.VERSION.SDK_INT == 28) {
                    cls = Class.forName("android.view.VivoBaseView");
                } else if (Build.VERSION.SDK_INT >= 29) {
                    cls = Class.forName("android.view.View");
                }

                Method setNightModeMethod = cls.getMethod("setNightMode", Integer.TYPE);
                setNightModeMethod.invoke(v, option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
