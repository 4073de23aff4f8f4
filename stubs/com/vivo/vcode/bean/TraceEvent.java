package com.vivo.vcode.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone maker's usage-report SDK trace (linked) event: module, event id and
 * parameters.
 */
public class TraceEvent {

    private final String mModuleId;
    private final String mEventId;
    private final Map<String, String> mParams;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        mParams = params == null ? Collections.emptyMap() : new HashMap<>(params);
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
