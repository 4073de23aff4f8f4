/*
 * Turns an HTTP response into a typed result and maps each failure to a ServerErrorException code
 * before a subclass sees any data. A missing response or body gives 12101. A non-200 status gives
 * 12100, which becomes 12102 with the body text on a 401. A 200 body must be JSON: a "retcode" of
 * 10000, a non-zero "code" or unparsable JSON all give 71100. Only after these checks is the
 * parsed top-level object handed to the subclass's parse.
 */
package com.vivo.aisdk.nmt.converter;

import android.text.TextUtils;

import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.convert.IConverter;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConverter<T> implements IConverter<T> {
    /**
     * Receives the whole top-level response object, already checked to carry code 0.
     */
    protected abstract T parse(JSONObject result) throws JSONException;
    @Override
    public T convert(Response response) throws IOException, ServerErrorException, AISdkInnerException {
        LogUtils.d("BaseConverter  convert!");
        if (response == null || response.body() == null) {
            LogUtils.e("server response is null!");
            throw new ServerErrorException(12101,
                    "http error, server response null");
        }
        int code = response.code();
        if (code != 200) {
            String msg = response.message();
            LogUtils.e("server onResponse code = " + code + ",msg = " + msg);
            ServerErrorException e = new ServerErrorException(12100,
                    "Http error, onResponse code = " + code + ",msg = " + msg);
            if (code == 401) {
                // On a 401 the body text is read into the message, which becomes "Http 401 verity
                // error, " followed by the body.
                String error = response.body().string();
                LogUtils.e("http 401 verity error, msg  = " + error);
                e.setCode(12102);
                e.setMessage("Http 401 verity error, " + error);
            }
            throw e;
        }
        ResponseBody body = response.body();
        if (body == null) {
            LogUtils.e("Http server error! responseBody null, plz check server!");
            throw new ServerErrorException(12101,
                    "http error, server response body null");
        }
        // string() consumes the body, so it is read once here and only the parsed copy is used
        // afterwards.
        String res = body.string();
        LogUtils.d("onResponse : " + res);
        try {
            JSONObject result = new JSONObject(res);
            // optInt yields 0 when the key is absent, so only an explicit retcode of 10000 fails
            // here.
            int respCode = result.optInt("retcode");
            LogUtils.d("retcode = " + respCode);
            if (respCode == 10000) {
                LogUtils.i("Http server error, retcode = " + respCode);
                throw new ServerErrorException(71100,
                        "http error, service retcode = " + respCode);
            }
            // The same default applies to "code": a body such as {"data":{}} counts as success and
            // reaches parse.
            respCode = result.optInt("code");
            String msg = result.optString("msg");
            // The message comes from "msg" and falls back to "message".
            if (TextUtils.isEmpty(msg)) {
                msg = result.optString("message");
            }
            String logId = result.optString("logId");
            if (!TextUtils.isEmpty(logId)) {
                LogUtils.i("logId = " + logId + ", server response code = " + respCode);
            } else {
                LogUtils.i("server response code = " + respCode);
            }
            String requestId = result.optString("requestId");
            if (!TextUtils.isEmpty(requestId)) {
                LogUtils.i("requestId = " + requestId + ", server response code = " + respCode);
            }
            if (respCode != 0) {
                LogUtils.e("Http onResponse code = " + respCode + ",message = " + msg);
                throw new ServerErrorException(71100,
                        "http error, service code = " + respCode + ",message = " + msg);
            }

            return parse(result);
        } catch (JSONException e) {
            LogUtils.e("json parse error! plz check response data and parse rule " + e);
            throw new ServerErrorException(71100,
                    "http error, responseBody json parse error," + e.getMessage());
        }
    }
}
