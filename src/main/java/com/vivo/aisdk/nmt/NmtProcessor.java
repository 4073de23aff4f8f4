/*
 * Tracks the requests a frame starts so they can be cancelled one at a time or all together.
 * process starts nothing while the SDK is not certified; in that case it reports the certify code
 * through the request's callback. Otherwise it registers itself as the finish listener, adds the
 * request to the list and starts it. A request stays in the list until its onFinish removes it or
 * cancelAll clears the list.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.nmt.language.LanguageCodes;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

class NmtProcessor implements ApiRequest.IRequestFinish {

    /**
     * Guarded by synchronizing on the list itself in every method that touches it.
     */
    private List<ApiRequest> requests = new ArrayList<>();

    private void addRequest(ApiRequest request) {
        // The listener is set before the request is added and started, so even a request that
        // finishes at once is removed from the list.
        request.setFinishListener(this);
        synchronized (requests) {
            requests.add(request);
        }
    }

    public void cancelAll() {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                ApiRequest request = requests.get(i);
                if (request != null) {
                    request.setCancel();
                }
            }
            requests.clear();
        }
    }

    void process(ApiRequest request) {
        LogUtils.d("NmtProcessor process " + LanguageCodes.getServiceName(request.getApiType()));
        // Uncertified: nothing is added or started, and the callback gets the certify code as its
        // result code along with the matching init message and null stats.
        if (!SdkGlobalHolder.getInstance().isCertified()) {
            LogUtils.e("sdk not certified! certifyCode = " + SdkGlobalHolder.getInstance().getCertifyCode());
            AISdkApiCallback callback = request.getCallback();
            if (callback != null) {
                callback.onAiResult(SdkGlobalHolder.getInstance().getCertifyCode(),
                        Utils.getInitResultMsg(SdkGlobalHolder.getInstance().getCertifyCode()), request.getApiType(),
                        null);
            }
            return;
        }
        addRequest(request);
        request.start();
    }

    public void cancelRequest(String requestId) {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                ApiRequest request = requests.get(i);
                // Only the first request with this id is cancelled; it stays in the list until its
                // own onFinish.
                if (requestId.equals(request.getRequestId())) {
                    request.setCancel();
                    break;
                }
            }
        }
    }

    @Override
    public void onFinish(ApiRequest request) {
        synchronized (requests) {
            // Removes the finished request and also marks it cancelled.
            requests.remove(request);
            if (request != null) {
                request.setCancel();
            }
        }
    }
}
