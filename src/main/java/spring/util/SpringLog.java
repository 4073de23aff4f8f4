/*
 * Logcat wrapper that prefixes tags with "SpringKit-". error always logs, while verbose and info
 * log only if verboseEnabled is set. That flag is fixed once at class load and is true for "eng"
 * or "branddebug" builds, or when persist.sys.log.ctrl is "yes" and persist.debug.springkit is
 * "true".
 */
package spring.util;

import android.os.Build;
import android.util.Log;

public class SpringLog {
    public static final boolean springKitDebug = DeviceUtils.getProperty("persist.debug.springkit", "false").equals("true");
    public static final boolean isDebugBuild = Build.TYPE.equals("eng") || Build.TYPE.equals("branddebug");

    private static boolean logCtrlEnabled = false;
    private static boolean verboseEnabled = false;

    static {
        // Field initializers above this block run first, in textual order, so both flags read here
        // are already set.
        try {
            logCtrlEnabled = DeviceUtils.getProperty("persist.sys.log.ctrl", "no").equals("yes");

            verboseEnabled = isDebugBuild || (logCtrlEnabled && springKitDebug);

        } catch (Exception e) {
            error("", e.getMessage());
        }
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v("SpringKit-" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e("SpringKit-" + tag, msg);
    }

    public static void info(String tag, String msg) {
        if (verboseEnabled) {
            Log.i("SpringKit-" + tag, msg);
        }
    }
}
