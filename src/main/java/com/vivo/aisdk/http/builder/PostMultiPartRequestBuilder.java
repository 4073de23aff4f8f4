/*
 * Builds a multipart/form-data POST from mMultiParams, adding parts for each entry according to
 * the value's runtime type, then attaches the tag and headers, signing them first when cloud
 * verification is on. Parts appear in the map's iteration order.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.http.https.HttpsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostMultiPartRequestBuilder extends BaseRequestBuilder<PostMultiPartRequestBuilder> {
    /**
     * Values may be String, File, byte[] or String[]. Entries of any other type, including null
     * values, are skipped without error.
     */
    protected Map<String, Object> mMultiParams;
    /**
     * params's type can be String File byte[](image) String[]
     */
    public PostMultiPartRequestBuilder multiParams(Map<String, Object> params) {
        this.mMultiParams = params;
        return this;
    }

    @Override
    protected Request doBuildRequest() {
        //请求体
        RequestBody requestBody = null;
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        if (mMultiParams != null) {
            for (Map.Entry<String, Object> entry : mMultiParams.entrySet()) {
                Object object = entry.getValue();
                // A string is sent as a part carrying the JSON media type rather than as a plain
                // text field.
                if (object instanceof String) {
                    String content = (String) object;
                    multipartBodyBuilder.addFormDataPart(entry.getKey(), null,
                            RequestBody.create(MEDIA_TYPE_JSON, content));
                } else if (object instanceof File) {
                    File file = (File) object;
                    multipartBodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), file));
                } else if (object instanceof byte[]) {
                    multipartBodyBuilder.addFormDataPart(entry.getKey(), "image.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), (byte[]) object));
                } else if (object instanceof String[]) {
                    String[] values = (String[]) object;
                    for (int i = 0; i < values.length; i++) {
                        multipartBodyBuilder.addFormDataPart(entry.getKey(), values[i]);
                    }
                }
            }
        }
        // OkHttp's MultipartBody.Builder refuses to build with no parts, so a null or empty map,
        // or one whose values are all skipped, fails here.
        requestBody = multipartBodyBuilder.build();
        Request.Builder requestBuilder  = new Request.Builder();
        if (null != mTag) {
            requestBuilder.tag(mTag);
        }
        // 如果是CloudVerity类型，这里需要补充请求头
        if (isCloudVerity) {
            // A new map is created so signCloudRequest has a place for the headers it supplies,
            // with the method, the URL and a null third argument.
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            HttpsUtils.signCloudRequest("POST", mUrl, null, mHeaders);
        }
        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }
        return requestBuilder.url(mUrl).post(requestBody).build();
    }
}
