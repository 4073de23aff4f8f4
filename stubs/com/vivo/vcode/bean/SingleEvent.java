package com.vivo.vcode.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone maker's usage-report SDK single event: module, event id, value,
 * count and parameters.
 */
public class SingleEvent {

    private final String mModuleId;
    private final String mEventId;
    private final long mEventValue;
    private final long mEventNum;
    private final Map<String, String> mParams;

    public SingleEvent(String moduleId, String eventId, long eventValue, long eventNum, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        mEventValue = eventValue;
        mEventNum = eventNum;
        mParams = params == null ? Collections.emptyMap() : new HashMap<>(params);
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public long getEventValue() {
        return mEventValue;
    }

    public long getEventNum() {
        return mEventNum;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
