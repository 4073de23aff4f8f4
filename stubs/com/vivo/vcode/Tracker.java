package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * Stand-in for the phone maker's usage-report SDK. The reports go to the maker's collection
 * service on its phones; no such service is on this system, so no event is sent: each call
 * answers false (not delivered), and says why in the log.
 */
public final class Tracker {

    private static final String TAG = "Tracker";

    private Tracker() {
    }

    public static boolean onSingleEvent(SingleEvent event) {
        return deliver(event == null ? null : event.getEventId());
    }

    public static boolean onTraceEvent(TraceEvent event) {
        return deliver(event == null ? null : event.getEventId());
    }

    private static boolean deliver(String eventId) {
        if (eventId == null) {
            return false;
        }
        if (!TrackerConfig.isTrackerEnable() || !TrackerConfig.isInitialized()) {
            Log.d(TAG, "reporting off, event " + eventId + " dropped");
        } else {
            Log.d(TAG, "report service not available, event " + eventId + " not sent");
        }
        return false;
    }
}
