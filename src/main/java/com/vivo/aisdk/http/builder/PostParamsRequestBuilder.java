/*
 * Builds a form-urlencoded POST from mParams after attaching the tag and headers, which are signed
 * first when cloud verification is on.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.http.https.HttpsUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostParamsRequestBuilder extends BaseRequestBuilder<PostParamsRequestBuilder> {
    @Override
    protected Request doBuildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        if (null != mTag) {
            requestBuilder.tag(mTag);
        }
        // 如果有cloud类型，这里需要填入一些参数
        if (isCloudVerity) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            HttpsUtils.signCloudRequest("POST", mUrl, null, mHeaders);
        }
        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }
        FormBody.Builder builder = new FormBody.Builder();
        // Entries with a null key or value are skipped. addEncoded sends keys and values as given,
        // so callers must percent-encode them beforehand. A null or empty map yields an empty form
        // body.
        if (mParams != null && !mParams.isEmpty()) {
            for (String key : mParams.keySet()) {
                if (key == null || mParams.get(key) == null) {
                    continue;
                }
                builder.addEncoded(key, mParams.get(key));
            }
        }
        FormBody formBody = builder.build();
        return requestBuilder.url(mUrl).post(formBody).build();
    }
}
