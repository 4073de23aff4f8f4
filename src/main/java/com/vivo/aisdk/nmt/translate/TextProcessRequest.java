/*
 * Sends text to the online translation service, through processTextOrdered for API type 2106 or
 * processTextDisordered for 2107, and passes the service's string result to the caller. doWork
 * builds a Request carrying the text and params. Its callback routes success to handleResponse and
 * errors to notifyErrorCallback. Blank text is rejected with 71001 before anything is sent, and
 * cancellation is forwarded to the Request.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.c.OnlineNmt;
import com.vivo.aisdk.nmt.executor.TranslateService;
import com.vivo.aisdk.support.LogUtils;

public class TextProcessRequest extends TranslateRequest {

    private String text;
    private TranslateService translator;
    private Request request;


    protected TextProcessRequest(TextProcessRequestBuilder builder) {
        super(builder);
        this.translator = OnlineNmt.getInstance();
        this.text = builder.text;
    }

    private void createRequest() {
        request = new Request(new AISdkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                handleResponse(result);
            }

            @Override
            public void onError(int resultCode, String msg) {
                notifyErrorCallback(resultCode, msg);
            }
        }, mTimeout, new Object[]{text,mParams});
        request.setRequestId(mRequestId);
        if (mApiStat != null) {
            request.setApiStat(mApiStat);
        }
    }

    /**
     * A null result becomes "{}", so the caller always gets a JSON string; any other result must
     * be a String or the cast throws. Other API types produce no callback.
     */
    private void handleResponse(Object result) {
        LogUtils.d("onResponse " + result);
        switch (mApiType) {
            case 2106:
            case 2107:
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
                case 2106:
                    // Null text or text that is only whitespace, such as "  \n", is rejected here;
                    // the Request built above is then left unused.
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyErrorCallback(71001, "params error,mText is null");
                        return;
                    }
                    translator.processTextOrdered(request);
                    break;
                case 2107:
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyErrorCallback(71001, "params error, mText is null");
                        return;
                    }
                    translator.processTextDisordered(request);
                    break;
                default:
                    break;

            }
        } catch (PendingException e) {
            LogUtils.w(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.w(mLogTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            LogUtils.w(mLogTag, "server error = " + e);
        } catch (Exception e) {
            LogUtils.w(mLogTag, "unexpected error = " + e);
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
        LogUtils.i(mLogTag, "onFinish, apiType == " + mApiType  + " requestId = "+mRequestId);
    }

    @Override
    protected void onTimeout() {
        // A timeout is reported as 71005 only while checkContinue still returns true.
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(71005, "request timeout, time = " + mTimeout);
    }
}
