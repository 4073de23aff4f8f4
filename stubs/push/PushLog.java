package push;

import android.util.Log;

/** Stand-in for the cast push SDK's log: writes to the Android log under the caller's tag. */
public final class PushLog {

    private PushLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
