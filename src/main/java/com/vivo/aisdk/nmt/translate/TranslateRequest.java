/*
 * Adds usage tracking to ApiRequest for the translation requests. The constructor records request
 * id, API type and start time. Each error notification records its code, and notifyFinish records
 * the end time and sends the collected parameters to DataTrackerHelper.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.datatrack.DataTrackParams;
import com.vivo.aisdk.datatrack.DataTrackerHelper;

public abstract class TranslateRequest extends ApiRequest {

    protected DataTrackParams.ApiRequestTrackEventParams trackParams;

    protected TranslateRequest(ApiRequestBuilder builder) {
        super(builder);
        // Created in the constructor so the error and finish hooks can record into it at any later
        // point.
        trackParams = new DataTrackParams.ApiRequestTrackEventParams();
        trackParams.setReqId(mRequestId);
        trackParams.setApiType(mApiType);
        trackParams.setStartTime(System.currentTimeMillis());
    }

    @Override
    protected void notifyErrorCallback(int code, String errorMsg) {
        super.notifyErrorCallback(code, errorMsg);
        trackParams.setErrorCode(code);
    }

    @Override
    protected void notifyFinish() {
        super.notifyFinish();
        trackParams.setEndTime(System.currentTimeMillis());
        DataTrackerHelper.trackApiRequestEvent(trackParams.getMapParams());
    }
}
