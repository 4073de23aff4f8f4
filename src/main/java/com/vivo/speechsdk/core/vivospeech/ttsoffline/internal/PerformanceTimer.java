/*
 * Keeps named wall-clock timers in one static map keyed by name plus session id, and the overloads
 * without an id use 0. startTimer records the current time. stopTimer removes the entry, logs the
 * elapsed milliseconds and returns them, or returns 0 if the timer was never started or was
 * already stopped.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import android.util.ArrayMap;

import com.vivo.speechsdk.base.utils.LogUtil;

public final class PerformanceTimer {

    private static final String TAG = "PerformanceLog";

    /**
     * Shared across threads; all access goes through the synchronized two-argument methods.
     */
    private static ArrayMap<String, Long> startTimes = new ArrayMap<>();

    public static void startTimer(String name) {
        startTimer(name, 0);
    }

    public static synchronized void startTimer(String name, int sid) {
        startTimes.put(name + "_" + sid, System.currentTimeMillis());
    }

    @SuppressWarnings("UnusedReturnValue")
    public static synchronized long stopTimer(String name, int sid) {
        String key = name + "_" + sid;
        long duration = 0;
        if (startTimes.containsKey(key)) {
            // Removing the entry makes a repeated stop return 0 without logging; for example, a
            // start at 1000 ms and a stop at 1250 ms logs 250ms.
            long time = startTimes.remove(key);
            duration = System.currentTimeMillis() - time;
            LogUtil.d(TAG, name + "=" + duration + "ms");
        }
        return duration;
    }

    public static void stopTimer(String name) {
        stopTimer(name, 0);
    }

    private static void stopTimerQuietly(String name) {
        stopTimer(name, 0);
    }

    public static long getDuration(String name) {
        return stopTimer(name, 0);
    }

    public static final String initEngineDuration = "init_engine_duration";
    public static final String initEngineAssetsDuration = "init_engine_assets_duration";
    public static final String initEnginePathDuration = "init_engine_path_duration";
    public static final String stopDuration = "stop_duration";
    public static final String totalByteDuration = "total_byte_duration";
    public static final String firstByteDuration = "first_byte_duration";
    public static final String playDuration = "play_duration";
    public static final String pcmPlayerDuration = "pcm_player_duration";
}
