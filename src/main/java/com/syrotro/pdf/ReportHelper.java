package com.syrotro.pdf;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Usage reports of one PDF viewer session (open, send, play, thumbnails, orientation, time in
 * use). The maker's data service that received them is not here: start() opens the session and
 * each report is written to the log under the tag "ReportHelper"; release() ends the session.
 */
public class ReportHelper {
    private static final String TAG = "ReportHelper";

    private final Context context;
    private String reportType;
    private long startTime = -1;

    public ReportHelper(Context context) {
        this.context = context;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        send("start");
    }

    public void release() {
        send("release", startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime);
        startTime = -1;
    }

    private void send(String event, Object... values) {
        if (startTime < 0 && !"release".equals(event)) {
            // reports only count inside a started session
            return;
        }
        StringBuilder sb = new StringBuilder(event).append(" type=").append(reportType);
        for (Object v : values) {
            sb.append(' ').append(v);
        }
        Log.d(TAG, context.getPackageName() + " " + sb);
    }

    public void reportActiveTime(String millis) {
        send("active_time", millis);
    }

    public void reportExit() {
        send("exit");
    }

    public void reportFastScroll(String type) {
        send("fast_scroll", type);
    }

    public void reportFeedBack(String type) {
        send("feedback", type);
    }

    public void reportOpen(String type) {
        send("open", type);
    }

    public void reportOpenWithMessage(String type, String message) {
        send("open_with_message", type, message);
    }

    public void reportOrientation(String type, String orientation, String source) {
        send("orientation", type, orientation, source);
    }

    public void reportPlay(String type) {
        send("play", type);
    }

    public void reportSend(String type) {
        send("send", type);
    }

    public void reportSendWithMessage(String type, String message) {
        send("send_with_message", type, message);
    }

    public void reportThumbnail(String type) {
        send("thumbnail", type);
    }

    public void reportUpgrade() {
        send("upgrade");
    }
}
