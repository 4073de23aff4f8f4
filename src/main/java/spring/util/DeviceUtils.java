/*
 * Device helpers: a system-property read through reflection on android.os.SystemProperties, and
 * the display refresh rate rounded to a common bucket and logged through SpringLog.
 */
package spring.util;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * Any failure, such as a missing hidden class or method, is swallowed and defaultValue is
     * returned. The get method is static, so the Class passed as receiver is ignored.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

    public static int getRefreshRateBucket(Context context) {
        float mRefreshRate = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRefreshRate();
        SpringLog.verbose("getRefreshRate", "rate=" + mRefreshRate);

        int rate;
        // Round the display refresh rate to a common bucket
        if (mRefreshRate >= 20 && mRefreshRate < 59) {
            rate = 30;
        } else if (mRefreshRate >= 59 && mRefreshRate < 65) {
            rate = 60;
        } else if (mRefreshRate >= 65 && mRefreshRate < 90) {
            rate = 72;
        } else if (mRefreshRate >= 90 && mRefreshRate < 120) {
            rate = 90;
        } else if (mRefreshRate >= 120 && mRefreshRate < 140) {
            rate = 120;
        } else if (mRefreshRate >= 140 && mRefreshRate < 150) {
            rate = 144;
        } else {
            // Rates below 20 or at 150 and above pass through truncated, so 165.4 gives 165, while
            // 61.2 falls into the 60 bucket and 100 into the 90 bucket.
            rate = (int) mRefreshRate;
        }
        return rate;
    }
}
