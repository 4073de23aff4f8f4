package com.vivo.connect.sdk.f;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for the phone maker's connection SDK executors: task listeners run on the main
 * thread.
 */
public final class TaskExecutors {

    public static final Executor DEFAULT_EXECUTOR = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private TaskExecutors() {
    }
}
