/*
 * Tracks a one-minute countdown whose start time is kept in shared preferences, so it persists
 * between runs; callers record the start and stop and read the seconds left.
 */
package com.syrotro.io.tools;

import com.syrotro.io.IOModule;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时实现
 */
public class CountDownUtil {

    private static final int COUNT_MINUTES_DURATION = 1;



    private static long getLastCountTimeStrap() {

        long lastCountTimeStrap = SharedPreferencesUtil.getInstance(IOModule.getContext()).getLongSP("TimeCountUtil_LastCountTimeStrap");

        // A start older than one hour is clamped to one hour ago, so a stopped or stale countdown
        // reads as long finished.
        long moreThanOneHour = (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));

        if (lastCountTimeStrap < moreThanOneHour) {
            lastCountTimeStrap = moreThanOneHour;
        }

        return lastCountTimeStrap;
    }

    public static boolean needShow() {
        return peekUnFinishedSecondsInternal() > 0;
    }

    public static void onStartCountTime() {
        SharedPreferencesUtil.getInstance(IOModule.getContext()).putLongSP("TimeCountUtil_LastCountTimeStrap", System.currentTimeMillis());
    }

    public static void onStopCountTime() {
        SharedPreferencesUtil.getInstance(IOModule.getContext()).putLongSP("TimeCountUtil_LastCountTimeStrap", 0L);
    }

    public static long peekUnFinishedSeconds() {
        return peekUnFinishedSecondsInternal();
    }

    private static long peekUnFinishedSecondsInternal() {
        long duration = (System.currentTimeMillis() - getLastCountTimeStrap());
        long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        long v = TimeUnit.MINUTES.toSeconds(COUNT_MINUTES_DURATION);

        // With a 60-second length, a start 20 s ago gives 40, and one 59 s ago gives 1, which is
        // reported as 0.
        if ((v - durationSeconds) <= 1) {
            return 0;
        }
        return (v - durationSeconds);
    }
}
