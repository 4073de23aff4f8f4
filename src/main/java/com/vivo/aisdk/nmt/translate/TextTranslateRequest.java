/*
 * Translates an array of strings for API type 2101. For request mode 2, the constructor joins the
 * builder's texts into a JSON array with one element per line, for the offline handler. Otherwise
 * it builds a newline-separated string for the online handler. doWork wraps that string, the scene
 * type and params in a Request whose callback delivers the string result or the error. Blank text
 * succeeds at once with "{}", and null text fails with 71001.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.c.OfflineNmt;
import com.vivo.aisdk.nmt.c.OnlineNmt;
import com.vivo.aisdk.nmt.executor.BaseRequestHandler;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;

public class TextTranslateRequest extends TranslateRequest {

    private String text;
    private int sceneType;
    /**
     * Either the offline or the online handler, chosen once in the constructor from requestMode
     * and used through the BaseRequestHandler type.
     */
    private BaseRequestHandler translator;

    private int requestMode;
    private Request request;

    protected TextTranslateRequest(TextTranslateRequestBuilder builder) {
        super(builder);
        String[] texts = builder.texts;
        sceneType = builder.sceneType;
        requestMode = builder.requestMode;

        // 2: 离线模式
        if (requestMode == 2) {
            translator = OfflineNmt.getInstance();
            // 离线拼写接收为JSONArray格式
            if (texts != null) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    // Each element is split on "\n", so {"x\ny", "z"} becomes ["x","y","z"].
                    // String.split drops trailing empty pieces, so "x\n" gives only "x". A null
                    // element throws and is caught below, leaving text null, which doWork reports
                    // as 71001.
                    for (String string : texts) {
                        // 离线模式支持换行
                        if (string.contains("\n")) {
                            String[] strings = string.split("\n");
                            for (String s : strings) {
                                jsonArray.put(s);

                            }
                        } else {
                            jsonArray.put(string);
                        }

                    }
                    text = jsonArray.toString();
                } catch (Exception e) {
                    LogUtils.i(mLogTag, "parse text error!");
                }
            }


        } else {
            translator = OnlineNmt.getInstance();
            // 在线模式拼成以"\n"为分隔符的String
            if (texts != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // A newline is added only between elements, and only when the element does not
                // already end with one. So {"a","b\n","c"} becomes "a\nb\nc", with no doubled
                // separator and none added after the last element.
                for (int i = 0; i < texts.length; i++) {
                    stringBuilder.append(texts[i]);
                    if (!texts[i].endsWith("\n") && i != texts.length - 1) {
                        stringBuilder.append("\n");
                    }
                }
                text = stringBuilder.toString();
            }
        }

    }

    /**
     * The Request captures text, scene type and params in that order; for any API type other than
     * 2101, request stays null and nothing is sent.
     */
    private void createRequest() {
        switch (mApiType) {
            // 文本翻译
            case 2101:
                request = new Request(new AISdkCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        notifyErrorCallback(resultCode, msg);
                    }
                }, mTimeout, new Object[]{text, sceneType, mParams});
                request.setRequestId(mRequestId);
                if (mApiStat != null) {
                    request.setApiStat(mApiStat);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null becomes "{}" so the caller gets valid JSON; a result that is not a String fails the
     * cast.
     */
    private void handleResponse(Object result) {
        LogUtils.d("onResponse " + result);
        switch (mApiType) {
            case 2101:
                if (result == null) {
                    result = "{}";
                }
                notifySuccessCallbackNoRequestId((String) result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void doWork() throws Exception {
        createRequest();
        LogUtils.d(mLogTag, "mText = " + text);

        try {
            switch (mApiType) {
                case 2101:
                    // Null text is an error, but text that is empty after trimming, such as " ",
                    // succeeds with an empty JSON object without contacting the service.
                    if (this.text == null) {
                        notifyErrorCallback(71001, "params error, mText is null");
                        return;
                    }
                    if (TextUtils.isEmpty(this.text.trim())) {
                        notifySuccessCallbackNoRequestId("{}");
                        return;
                    }
                    translator.translateText(request);
                    break;
                default:
                    break;
            }
        } catch (PendingException e) {
            LogUtils.i(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.i(mLogTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            LogUtils.i(mLogTag, "server error = " + e);
        } catch (Exception e) {
            LogUtils.i(mLogTag, "unexpected error = " + e);
        }
    }

    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        LogUtils.i(mLogTag, "onFinish, apiType == " + mApiType + " requestId = " + mRequestId);
    }

    @Override
    protected void onTimeout() {
        if (!checkContinue()) return;
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(71005, "request timeout , time = " + mTimeout);
    }
}
