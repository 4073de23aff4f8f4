/*
 * Logs at several levels, filling in a missing tag and caller position from the stack trace. When
 * a tag is empty, the tag becomes the calling class name and the message gets a "[method][line]"
 * prefix. An installed Proxy takes over all output. Without one, messages go to android.util.Log
 * and also to the optional SimpleProxy. The a methods also always print at ASSERT priority.
 */
package com.syrotro.architecture.tools;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * 日志输出，设置{@link Proxy}后日志交由其输出
 */
public class Loger {
    private static final boolean IS_DEBUG = true;
    private static final boolean DO_PRINT_STREAM = false;
    /**
     * When set, replaces Log output entirely; simpleProxy is only an extra sink and is ignored
     * while proxy is set.
     */
    private static Proxy proxy;
    private static SimpleProxy simpleProxy;

    public static void a(String msg) {
        a(msg, "");
    }

    /**
     * Logs at error level through the usual route, then again at ASSERT priority, even when a
     * proxy is set.
     */
    public static void a(String msg, String tag) {
        // An explicit tag leaves the message without the method and line prefix.
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.e(tag, msg);
        } else {
            Log.e(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.e(tag, msg);
            }
        }
        Log.println(Log.ASSERT, tag, msg);
    }

    public static void d(String msg) {
        d(msg, "");
    }

    public static void d(String msg, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.d(tag, msg);
        } else {
            Log.d(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.d(tag, msg);
            }
        }
    }

    public static void e(String msg) {
        e(msg, "");
    }

    public static void e(String msg, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.e(tag, msg);
        } else {
            Log.e(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.e(tag, msg);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static String generateMsg(String msg) {
        int idx = 0;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        int length = sts.length;
        for (int i = 0; i < length; ++i) {
            idx = i;
            if (!sts[i].getClassName().equals(Loger.class.getName()))
                break;
        }
        StackTraceElement element = sts[idx];
        //构建日志信息
        String logHead = String.format("[%s][%d]", element.getMethodName(), element.getLineNumber());
        return logHead + msg;
    }

    /**
     * Uses the same stack walk as generateMsg, but returns the caller's fully qualified class
     * name.
     */
    private static String generateTag() {
        int idx = 0;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        int length = sts.length;
        for (int i = 0; i < length; ++i) {
            idx = i;
            if (!sts[i].getClassName().equals(Loger.class.getName()))
                break;
        }
        StackTraceElement element = sts[idx];
        return element.getClassName();
    }

    public static void i(String msg) {
        i(msg, "");
    }

    public static void i(String msg, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.i(tag, msg);
        } else {
            Log.i(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.i(tag, msg);
            }
        }
    }

    public static void setProxy(Proxy proxy) {
        Loger.proxy = proxy;
    }

    public static void setSimpleProxy(SimpleProxy proxy) {
        simpleProxy = proxy;
    }

    public static void v(String msg) {
        v(msg, "");
    }

    public static void v(String msg, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.v(tag, msg);
        } else {
            Log.v(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.v(tag, msg);
            }
        }
    }

    public static void w(String msg) {
        w(msg, "");
    }

    public static void w(String msg, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
            msg = generateMsg(msg);
        }
        if (proxy != null) {
            proxy.w(tag, msg);
        } else {
            Log.w(tag, msg);
            if (simpleProxy != null) {
                simpleProxy.w(tag, msg);
            }
        }
    }

    public interface Proxy {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    /**
     * Routes every level to a single log callback, so level information is lost. Because it
     * implements Proxy, it can be installed with either setProxy or setSimpleProxy.
     */
    public static class SimpleProxy implements Proxy {
        private final SimpleLog simpleLog;

        public SimpleProxy(@NonNull SimpleLog simpleLog) {
            this.simpleLog = simpleLog;
        }

        @Override
        public void v(String tag, final String msg) {
            simpleLog.log(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            simpleLog.log(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            simpleLog.log(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            simpleLog.log(tag, msg);
        }

        @Override
        public void e(String tag, final String msg) {
            simpleLog.log(tag, msg);
        }

        public interface SimpleLog {
            void log(String tag, String msg);
        }
    }
}
