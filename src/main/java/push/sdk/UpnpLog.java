/*
 * Logging front end in which debug output is gated by three switches fixed at class load, while
 * info, warn and error always write. Each message passes through logChunked, which prefixes the
 * tag with "Upnp-" and cuts text over 4000 bytes into slices. It then splits every slice into
 * lines and hands each line to TaggedLog, which adds its own prefix. The error path first adds a
 * stack trace through logWithLevel. The switches are read only once, so a changed property takes
 * effect only in a new process.
 */
package push.sdk;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UpnpLog {
    /**
     * True on "eng" builds; Build.TYPE is fixed per system image.
     */
    private static final boolean isDebugBuild = "eng".equals(Build.TYPE);
    private static String TAG_NAME = "Upnp";
    private static String debugPropertyKey = "debug.appdevcommcomp";
    private static boolean loggingEnabled = SystemPropertyUtils.isLogControlEnabled();
    /**
     * The static block below runs after these initializers, so its result replaces this false
     * default. It becomes true only when the property reads exactly "1".
     */
    private static boolean debugPropertyEnabled = false;

    static {
        debugPropertyEnabled = "1".equals(SystemPropertyUtils.getPropertyOrDefault(debugPropertyKey, "0"));
    }

    /**
     * getPrettyMessage runs only inside the check, so a disabled call never runs the message's
     * toString.
     */
    public static void debug(String TAG, Object msg) {
        if (loggingEnabled || isDebugBuild || debugPropertyEnabled) {
            logChunked(Log.DEBUG, TAG, getPrettyMessage(msg));
        }
    }

    /**
     * Routed through logWithLevel so that a null or empty message becomes a placeholder. info and
     * warn pass their text straight to logChunked without that step.
     */
    public static void error(String TAG, String msg) {
        errorWithThrowable(TAG, msg, (Throwable) null);
    }

    public static void errorWithThrowable(String TAG, String msg, Throwable e) {
        logWithLevel(Log.ERROR, TAG, msg, e);
    }

    public static void info(String TAG, String msg) {
        logChunked(Log.INFO, TAG, msg);
    }

    public static void warn(String TAG, String msg) {
        logChunked(Log.WARN, TAG, msg);
    }


    /**
     * Arrays print their contents, so int[]{1, 2} becomes "[1, 2]". Object arrays use
     * deepToString, so nested arrays print too, and null becomes "null".
     */
    private static String getPrettyMessage(Object message) {
        String msg;
        if (message == null) {
            msg = "null";
        } else if (message.getClass().isArray()) {
            if (message instanceof boolean[]) {
                msg = Arrays.toString((boolean[]) message);
            } else if (message instanceof byte[]) {
                msg = Arrays.toString((byte[]) message);
            } else if (message instanceof char[]) {
                msg = Arrays.toString((char[]) message);
            } else if (message instanceof double[]) {
                msg = Arrays.toString((double[]) message);
            } else if (message instanceof float[]) {
                msg = Arrays.toString((float[]) message);
            } else if (message instanceof int[]) {
                msg = Arrays.toString((int[]) message);
            } else if (message instanceof long[]) {
                msg = Arrays.toString((long[]) message);
            } else if (message instanceof short[]) {
                msg = Arrays.toString((short[]) message);
            } else if (message instanceof Object[]) {
                msg = Arrays.deepToString((Object[]) message);
            } else {
                msg = "Couldn't find a correct type for the object";
            }

        } else {
            msg = message.toString();
        }
        return msg;
    }

    /**
     * Returns an empty string when any link in the cause chain is an UnknownHostException. For
     * example, an IOException caused by one logs no trace at all.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * With both parts the text is "msg : trace", and a null msg uses the trace alone. If the
     * result is still null or empty, as with a null msg and no throwable, a placeholder is logged
     * instead.
     */
    public static void logWithLevel(int logLevel, String TAG, String msg, Throwable tr) {
        if (tr != null && msg != null) {
            msg = msg + " : " + getStackTraceString(tr);
        }

        if (tr != null && msg == null) {
            msg = getStackTraceString(tr);
        }

        if (TextUtils.isEmpty(msg)) {
            msg = "Empty/NULL log message";
        }

        logChunked(logLevel, TAG, msg);
    }

    private static void println(int priority, String tag, String msg) {
        TaggedLog.println(priority, tag, msg);
    }

    public static final int PARTITION_SIZE = 4000;

    /**
     * The tag gains "Upnp-" here and "_V_" in TaggedLog, so "PushSdkHelper" is written as
     * "_V_Upnp-PushSdkHelper". Bytes come from the default charset, which is UTF-8 on Android, and
     * are decoded back with it.
     */
    private static void logChunked(int priority, String tag, String msg) {
        tag = TAG_NAME + "-" + tag;
        writeMarker(priority, tag);
        writeHeader(priority, tag, 2);
        byte[] data = msg.getBytes();
        final int length = data.length;
        int offset = 0;
        int sizeRemaining = length;
        openSection(priority, tag);
        // Messages up to 4000 bytes print as they are. Longer ones go out in slices of at most 4000
        // bytes that end between characters, e.g. 9000 ASCII bytes give 4000, 4000 and 1000.
        if (sizeRemaining <= PARTITION_SIZE) {
            String newMsg = msg;
            printLines(priority, tag, newMsg);
        } else {
            while (offset < length) {
                int sizeToCopy = Math.min(sizeRemaining, PARTITION_SIZE);
                // A byte whose top two bits, masked with 0xC0, equal 0x80 is a UTF-8 continuation
                // byte. The cut moves back past such bytes until the next slice starts on the
                // first byte of a character. The sizeToCopy > 1 test keeps every slice non-empty,
                // so the loop always advances.
                while (sizeToCopy < sizeRemaining && sizeToCopy > 1
                        && (data[offset + sizeToCopy] & 0xC0) == 0x80) {
                    sizeToCopy--;
                }
                String newMsg = new String(data, offset, sizeToCopy);
                printLines(priority, tag, newMsg);
                offset += sizeToCopy;
                sizeRemaining = length - offset;
            }
        }
        closeSection(priority, tag);
    }

    private static void writeHeader(int priority, String tag, int level) {

    }
    private static void writeMarker(int priority, String tag){

    }
    private static void openSection(int priority, String tag){

    }
    private static void closeSection(int priority, String tag){

    }

    private static void printLines(int priority, String tag, String msg) {
        // The separator is used as a regular expression, and String.split drops trailing empty
        // strings, so blank lines at the end of a message are not logged. Each remaining line
        // becomes its own log entry.
        String[] lines = msg.split(System.getProperty("line.separator"));
        for (String line : lines) {
            println(priority, tag, line);
        }
    }
}
