package com.syrotro.architecture.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the file records (AidlRequestProcessor): an action and its body, a JSON text.
 * toString gives the request as it travels: {"action": ..., "body": "..."}.
 */
public class Request {
    private final String action;
    private final String body;

    public Request(String action, String body) {
        this.action = action;
        this.body = body;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            object.put("body", body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
