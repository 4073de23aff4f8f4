/*
 * Adds the caller identity to API-request event parameters and hands them to DataTracker under a
 * fixed event id.
 */
package com.vivo.aisdk.datatrack;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.aisdk.SdkGlobalHolder;

import java.util.Map;

public class DataTrackerHelper {

    private static final String TAG = "com.vivo.aisdk.datatrack.DataTrackerHelper";

    /**
     * Puts the app id under "appId", falling back to the user id under the same key. When both are
     * empty the map is left unchanged. It writes into the caller's own map.
     */
    private static void addCommParam(@NonNull Map<String, String> params) {
        if (!TextUtils.isEmpty(SdkGlobalHolder.getInstance().getAppId())) {
            params.put("appId", SdkGlobalHolder.getInstance().getAppId());
        } else if (!TextUtils.isEmpty(SdkGlobalHolder.getInstance().getUserId())) {
            params.put("appId", SdkGlobalHolder.getInstance().getUserId());
        }
    }

    public static void trackApiRequestEvent(@NonNull Map<String, String> params) {
        addCommParam(params);
        DataTracker.getInstance().upload("S352|10001", params);
    }


}
