/*
 * TTS service engine that prepares audio decoding and runs one synthesis client at a time. init
 * copies parameters and starts the Speex decoder for the iflytek server type, otherwise the Opus
 * decoder unless it is turned off; destroyEngine releases both decoders and pending main-thread
 * callbacks. speak replaces the current VivoTtsClient with a new one per request, and pause,
 * resume, stop and isSpeaking delegate to that client. startTtsWsConnection opens a WebSocket
 * ahead of time when the pool has no reusable one. The hasInit and hasDestroyed flags gate init,
 * teardown and the early connection.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.TtsServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;
import com.vivo.speechsdk.core.vivospeech.tts.impl.VivoTtsClient;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWsUrlBuilder;
import com.vivo.speechsdk.speex.SpeexManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VivoTtsEngine extends TtsServiceEngineImpl {

    private static final String TAG = "VivoTtsEngine";
    private VivoTtsClient mVivoTtsClient;

    /**
     * Handler bound to the main looper and exposed through getUIHandler; destroyEngine removes
     * everything still queued on it.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private AtomicBoolean hasInit = new AtomicBoolean(false);
    private AtomicBoolean hasDestroyed = new AtomicBoolean(false);

    private static final int MAX_PRE_CONN_NUM = 1;

    private boolean mIsIflyEngine = false;
    private boolean mIsOpusMoudleEnable = true;

    @Override
    public synchronized void destroyEngine() {
        // Teardown runs once per successful init; the flags are then reset so a later init call
        // sets the engine up again.
        if (hasInit.get() && !hasDestroyed.get()) {

            SpeexManager.getInstance().destory();
            OpusManager.getInstance().destroyDecoder();
            mUIHandler.removeCallbacksAndMessages(null);

            hasDestroyed.set(true);
            hasInit.set(false);
        }
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    @Override
    public synchronized ServiceEngine init(Bundle params, IInitializeListener listener) {
        // A repeated init returns at once without calling the listener again.
        if (hasInit.get()) {
            return this;
        }

        // If the speech core is not ready, the listener gets code 20002 and hasInit stays false,
        // so init can be retried.
        if (!VivoTtsSpeechCore.isInit()) {
            if (listener != null) {
                listener.onInitFailed(20002, "sdk没有初始化或者没有初始化成功");
            }
            return this;
        }

        if (params != null) {
            mParams.putAll(params);
            // Only the exact value "iflytek" selects Speex; when params is null both flags keep
            // their previous values.
            mIsIflyEngine = VivoTtsConstants.VALUE_IFLYTEK.equals(params.getString(VivoTtsConstants.KEY_SERVER_TYPE));
            mIsOpusMoudleEnable = params.getBoolean(VivoTtsConstants.KEY_OPUS_MODULE_ENABLE, true);
        }

        if (mIsIflyEngine) {
            SpeexManager.getInstance().init();
        } else if (mIsOpusMoudleEnable){
            // The sample rate is read from the merged mParams and defaults to 16000 when it was
            // never set.
            int sampleRate = mParams.getInt(VivoTtsConstants.KEY_SAMPLE_RATE, 16000);
            OpusManager.getInstance().initDecoder(sampleRate);
        }

        this.hasInit.set(true);
        this.hasDestroyed.set(false);
        if (listener != null) {
            listener.onInitSuccess();
        }

        return this;
    }

    @Override
    public boolean isDestroy() {
        return hasDestroyed.get();
    }

    @Override
    public boolean isInit() {
        return hasInit.get();
    }

    @Override
    public boolean isSpeaking() {
        if (mVivoTtsClient != null) {
            return mVivoTtsClient.isSpeaking();
        }
        return false;
    }

    @Deprecated
    public VivoTtsClient newTtsClient(SpeechRequest request, ISynthesizeListener listener) {
        // Applies the same replacement rule as speak but returns the new client without starting
        // it.
        if (mVivoTtsClient != null && mVivoTtsClient.isSpeaking()) {
            mVivoTtsClient.destroy();
        }
        mVivoTtsClient = new VivoTtsClient(this, request, listener);
        return mVivoTtsClient;
    }

    @Override
    public int pause() {
        if (mVivoTtsClient != null) {
            return mVivoTtsClient.pause();
        }
        // Returns -1 when no client has been created yet; resume and stop follow the same rule.
        return -1;
    }

    @Override
    public int resume() {
        if (mVivoTtsClient != null) {
            return mVivoTtsClient.resume();
        }
        return -1;
    }

    @Override
    public int speak(SpeechRequest request, ISynthesizeListener listener) {
        //如果上一个客户端不为空还在播的话，就终止掉
        if (mVivoTtsClient != null && mVivoTtsClient.isSpeaking()) {
            mVivoTtsClient.destroy();
        }
        //每次播放之前重新创建
        mVivoTtsClient = new VivoTtsClient(this, request, listener);
        return mVivoTtsClient.speak();

    }

    public synchronized void startTtsWsConnection() {
        // Passes an empty URL, which selects the default endpoint below.
        startTtsWsConnection("");
    }

    public synchronized void startTtsWsConnection(String url) {
        // Does nothing before init, since the app id and key are read from mParams.
        if (hasInit.get()) {
            LogUtil.i(TAG, "startTtsWsConnection ");
            StringBuilder sb = new StringBuilder();
            String params = TtsWsUrlBuilder.buildUrlParams(mParams.getString(VivoTtsConstants.KEY_APPID), mParams.getString(VivoTtsConstants.KEY_APPKEY));

            if (TextUtils.isEmpty(url)){
                sb.append("wss://tts.speech.example/tts");
            } else {
                sb.append(url);
            }

            // The query built from the app id and key is appended to the base URL to form the
            // handshake URL.
            sb.append(params);

            // The pool is queried with the url argument as given, without the appended query.
            int availableConnNum =OkHttpWsUtils.getInstance().getPoolAvailableConnNum(url);

            // 池中没有可用连接时预先建立一个
            if (availableConnNum <= 0) {
                LogUtil.i(TAG, "tts 预加载链接");
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Imei", VivoTtsSpeechCore.getImei());
                // Opens a single connection per call, carrying the device Imei header; this method
                // keeps no reference to it after connect().
                TtsWebSocketConnection ttsWebSocketConnection = new TtsWebSocketConnection(sb.toString(), headerMap);
                ttsWebSocketConnection.connect();
            }
        }
    }

    @Override
    public int stop() {
        if (mVivoTtsClient != null) {
            return mVivoTtsClient.stop();
        }
        return -1;
    }
}
