/*
 * Offers language detection, suggestion, text translation and image translation as asynchronous
 * calls. Each one builds an ApiRequest with a builder, hands it to one shared NmtProcessor and
 * returns the request id so it can be cancelled later. The V2 variants pass their params through
 * Utils.buildParmasWithDataVer first and otherwise delegate. The blocking translate wraps the
 * asynchronous one: it parks the calling thread on mLock until a reply callback parses the
 * "translate" array into mTranslateResult and notifies, or until the wait ends. mSyncCallLock lets
 * only one blocking call run at a time, because all blocking calls share mTranslateResult and
 * mPendingSyncCallback.
 */
package com.vivo.aisdk.nmt;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.nmt.translate.ImageRequestBuilder;
import com.vivo.aisdk.nmt.translate.TextProcessRequestBuilder;
import com.vivo.aisdk.nmt.translate.TextTranslateRequestBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to translate text
 */
public class NmtFrame implements IFrame {
    private static final String TAG = "NmtFrame";
    /**
     * Single processor that tracks and starts every request this frame makes, and cancels them by
     * id or all together.
     */
    private NmtProcessor mNmtProcessor;
    /**
     * Output slot of the blocking translate. It is seeded with the input texts and replaced only
     * when a successful reply carries a "translate" array.
     */
    private String[] mTranslateResult;
    /**
     * Monitor the blocking translate waits on; the reply handling notifies it, and it also guards
     * mPendingSyncCallback.
     */
    private final Object mLock = new Object();
    /**
     * Serialises blocking translate calls so two threads cannot overwrite each other's result slot
     * or pending callback.
     */
    private final Object mSyncCallLock = new Object();
    /**
     * Callback of the blocking call that is waiting right now; replies that arrive through any
     * other callback instance are dropped.
     */
    private AISdkApiCallback mPendingSyncCallback;
    /**
     * Shared reply parser for blocking calls, invoked only through the per-call wrapper while
     * mLock is held.
     */
    private AISdkApiCallback mSyncTranslateCallback = new AISdkApiCallback() {
        @Override
        public void onAiResult(int resultCode, String msg, int apiType, ApiStat apiStat, Object... args) {
            try {
                LogUtils.d("onAIResult");
                // Only result code 200 with a non-null first argument is parsed; any other outcome
                // leaves mTranslateResult as it was, which for a fresh call is the input texts.
                if (resultCode == 200) {
                    if (args != null && args.length > 0) {
                        if (args[0] != null) {
                            String result = (String) args[0];
                            // Expects args[0] to be a JSON string such as {"translate":["a","b"]},
                            // which gives mTranslateResult = {"a","b"}; if the array is absent the
                            // slot stays untouched.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.optJSONArray("translate");
                            if (jsonArray != null) {
                                mTranslateResult = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mTranslateResult[i] = jsonArray.getString(i);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.i(TAG, "json parse error " + e);
            } catch (Exception e) {
                LogUtils.i(TAG, "something error " + e);
            } finally {
                // Notifies in finally so the waiting thread wakes after a failed or unparsable
                // reply as well, instead of sleeping for the whole wait.
                synchronized (mLock) {
                    try {
                        mLock.notifyAll();
                    } catch (Exception e) {
                        LogUtils.e("notify error ! " + e);
                    }
                }
            }
        }
    };

    NmtFrame() {
        mNmtProcessor = new NmtProcessor();
    }

    /**
     * cancels an in progress request.
     *
     * @param requestId the requestId identifying the request to cancel.
     */
    public void cancelRequest(String requestId) {
        // Cancels by id; an id this frame's processor does not hold is ignored.
        mNmtProcessor.cancelRequest(requestId);
    }

    @Override
    public void clearTasks() {
        // Cancels every request still tracked and drops them from the processor.
        mNmtProcessor.cancelAll();
    }

    @Deprecated
    public String langDetect(String text, AISdkApiCallback callback, long timeout, Handler responseHandler,
            Map<String, String> copyParams) {
        // Builds a text-processing request with api type 2107, starts it and returns its id at
        // once; the result arrives later through callback.
        ApiRequest request = new TextProcessRequestBuilder().setText(text).params(copyParams)
                .callback(callback).timeout(timeout).responseHandler(responseHandler).apiType(2107)
                .build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String langDetectV2(String text, AISdkApiCallback callback, long timeout, Handler responseHandler,
                               Map<String, String> copyParams) {
        return langDetect(text, callback, timeout, responseHandler, Utils.buildParmasWithDataVer(copyParams));
    }
    /**
     * 实时联想
     */
    @Deprecated
    public String suggest(String text, AISdkApiCallback callback, long timeout, Handler responseHandler,
            Map<String, String> copyParams) {
        // Same builder as langDetect but with api type 2106.
        ApiRequest request = new TextProcessRequestBuilder().setText(text)
                .params(copyParams).callback(callback).timeout(timeout).responseHandler(responseHandler)
                .apiType(2106).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String suggestV2(String text, AISdkApiCallback callback, long timeout, Handler responseHandler,
                            Map<String, String> copyParams) {
        return suggest(text, callback, timeout, responseHandler, Utils.buildParmasWithDataVer(copyParams));
    }

    @Deprecated
    public String translate(String[] texts, int sceneType, AISdkApiCallback callback, long timeout,
                            Handler responseHandler, Map<String, String> copyParams) {
        // Translation requests carry the scene type and request mode 1 under api type 2101.
        ApiRequest request = new TextTranslateRequestBuilder().setTexts(texts).params(copyParams)
                .setSceneType(sceneType).callback(callback).timeout(timeout)
                .setRequestMode(1).responseHandler(responseHandler)
                .apiType(2101).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }
    @Deprecated
    public String translate(String[] texts, int sceneType, AISdkApiCallback callback, long timeout,
            Map<String, String> copyParams) {
       // Delegates with a null response Handler.
       return translate(texts,sceneType,callback,timeout,null,copyParams);
    }

    /**
     * 调用此方法sceneType默认为-1(请参考{@link #translate(String[], int, AISdkApiCallback, long, Map)})
     */
    @Deprecated
    public String translate(String[] texts, AISdkApiCallback callback, long timeout, Map<String, String> copyParams) {
        // Checks input before any request is built. Null or empty texts, or params without a
        // non-empty "from" and "to", are reported through the callback with code 71001, and null
        // is returned instead of an id.
        if (texts == null || texts.length == 0 || copyParams == null || TextUtils.isEmpty(copyParams.get("from"))
                || TextUtils.isEmpty(copyParams.get("to"))) {
            callback.onAiResult(71001, "params error, texts or from/to is null",
                    2101, null);
            return null;
        }

        // Uses scene type -1.
        return translate(texts, -1, callback, timeout, copyParams);
    }

    public String[] translate(String[] texts, int sceneType, long timeout, Map<String, String> copyParams)
            throws IllegalUseException {
        // Blocking on the main thread is refused, because the call can wait up to timeout + 1000
        // ms.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.e("call in mainThread");
            throw new IllegalUseException("SHOULD NOT CALL SYNC TRANSLATE IN MAIN THREAD!!!");
        }
        synchronized (mSyncCallLock) {
        // Seeding with the input means a timeout, an interrupt or a failed reply returns the
        // original texts; for example, {"hello"} comes back as {"hello"}.
        mTranslateResult = texts;
        // A fresh callback is made for each call. Its identity check against mPendingSyncCallback
        // discards a late reply to an earlier call that already timed out, so that reply cannot
        // overwrite this call's result.
        AISdkApiCallback callback = new AISdkApiCallback() {
            @Override
            public void onAiResult(int resultCode, String msg, int apiType, ApiStat apiStat, Object... args) {
                synchronized (mLock) {
                    if (mPendingSyncCallback == this) {
                        mSyncTranslateCallback.onAiResult(resultCode, msg, apiType, apiStat, args);
                    }
                }
            }
        };
        // The request is started while mLock is held, so a reply on another thread, which also
        // takes mLock, cannot notify before wait() releases the monitor.
        synchronized (mLock) {
            mPendingSyncCallback = callback;
            try {
                translate(texts, sceneType, callback, timeout, copyParams);
                // Waits one second longer than the request timeout; for example, a timeout of 3000
                // waits up to 4000 ms.
                mLock.wait(timeout + 1000);
            } catch (InterruptedException e) {
                LogUtils.e("translate InterruptedException " + e);
            }
            // Cleared before mLock is released, so any reply arriving after this point matches no
            // pending callback and is ignored.
            mPendingSyncCallback = null;
        }
        return mTranslateResult;
        }
    }

    public String translateImg(Bitmap bitmap, int sceneType, AISdkApiCallback callback, long timeout,
                               Handler responseHandler, Map<String, String> params) {
        // Image request built from a Bitmap under api type 2105, with the given scene type.
        ApiRequest request = new ImageRequestBuilder().setBitmap(bitmap).callback(callback).timeout(timeout)
                .responseHandler(responseHandler).apiType(2105).setSceneType(sceneType).params(params)
                .build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    /**
     * 调用此方法sceneType默认为-1(请参考{@link #translateImg(Bitmap, int, AISdkApiCallback, long, Handler, Map)})
     */
    public String translateImg(Bitmap bitmap, AISdkApiCallback callback, long timeout, Handler responseHandler,
            Map<String, String> params) {
        // Same input check as the text translate: a null bitmap or a missing "from"/"to" gives
        // 71001 through the callback and a null id.
        if (bitmap == null || params == null || TextUtils.isEmpty(params.get("from"))
                || TextUtils.isEmpty(params.get("to"))) {
            callback.onAiResult(71001, "params error, bitmap or from/to is null",
                    2105, null);
            return null;
        }

        return translateImg(bitmap, -1, callback, timeout,
                responseHandler, params);
    }
    public String translateImg(String filePath, int sceneType, AISdkApiCallback callback, long timeout, Handler responseHandler,
                               Map<String, String> params) {
        // Image request built from a file path, with the same api type 2105 as the Bitmap variant.
        ApiRequest request = new ImageRequestBuilder().setImage(filePath).setSceneType(sceneType).callback(callback).timeout(timeout)
                .responseHandler(responseHandler).apiType(2105).params(params)
                .build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String translateV2(String[] texts, AISdkApiCallback callback, long timeout, Map<String, String> params) {

        // Goes through the checking overload, so scene type -1 and the 71001 check apply here too.
        return translate(texts, callback, timeout, Utils.buildParmasWithDataVer(params));
    }
}
