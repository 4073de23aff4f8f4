package push.sdk;

import android.util.Log;

/**
 * Logs with a '_V_' prefix on the tag.
 */
public class TaggedLog {

    /**
     * Writes a log line with the tag prefixed by '_V_'.
     *
     * @param priority Log level. One of {@link android.util.Log#VERBOSE},
     *            {@link android.util.Log#DEBUG}, {@link android.util.Log#INFO},
     *            {@link android.util.Log#WARN}, {@link android.util.Log#ERROR}, or {@link android.util.Log#ASSERT}.
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message to be logged.
     * @return The number of bytes written.
     */
    public static int println(int priority, String tag, String msg) {
        // The level is passed explicitly, so this one method serves every priority.
        return Log.println(priority, prefixTag(tag), msg);
    }

    /**
     * Prefixes a tag with '_V_'.
     *
     * @param tag The tag provided by the user.
     * @return The prefixed tag.
     */
    private static String prefixTag(final String tag){
        return "_V_" + tag;
    }
}
