/*
 * Small device helpers: reading a system property by reflection on the hidden
 * android.os.SystemProperties class, rounding the display refresh rate to a nominal value, and
 * checking whether the default locale is right to left.
 */
package com.syrotro.popupwindow.springkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class VivoUtils {
    private static final String TAG = "VivoUtils";

    /**
     * 获取系统属性
     *
     * @param propertyName 属性key
     * @param defaultValue 属性默认值
     * @return 属性value
     */
    public static String getPropertyString(String propertyName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", new Class<?>[]{String.class,
                    String.class});
            // get is static, so the receiver passed to invoke is ignored; any failure in the
            // lookup or the call leaves value at defaultValue.
            value = (String) (getMethod.invoke(spClass, new Object[]{propertyName, defaultValue}));
        } catch (Exception e) {

        }
        return value;
    }

    public static int getRefreshRate(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float rate = manager.getDefaultDisplay().getRefreshRate();
        LogKit.d("getRefreshRate", "rate=" + rate);
        // Every branch below overwrites 90. Example: 59.94 maps to 60, 100 maps to 90, and 165
        // falls through and is truncated to 165.
        int result = 90;

        if (rate >= 20 && rate < 59) {

            result = 30;
        } else if (rate >= 59 && rate < 65) {

            result = 60;
        } else if (rate >= 65 && rate < 90) {

            result = 72;
        } else if (rate >= 90 && rate < 120) {

            result = 90;
        } else if (rate >= 120 && rate < 140) {

            result = 120;
        } else if (rate >= 140 && rate < 150) {

            result = 144;
        } else {
            // Rates under 20, or at 150 and above, are only truncated.
            result = (int) rate;
        }

        return result;
    }

    public static boolean isRtl() {
        // Uses the default locale, not any view's resolved direction.
        int  direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return direction == View.LAYOUT_DIRECTION_RTL;
    }
}
