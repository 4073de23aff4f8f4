/*
 * Runs a single HTTP text-to-speech request. speak() validates the caller's request bundle, builds
 * an internal bundle and starts a TtsChannelChain whose messages arrive on a private
 * HandlerThread. dispatchMessage turns those messages into listener callbacks, which are posted to
 * the engine's UI handler. The state goes from idle to started to closed. close() releases the
 * pipeline and quits the looper; then, on the UI thread, it calls onEnd and release(), which nulls
 * every reference. speak() accepts only the idle state, so an instance serves one request.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.handler.HandlerChannel;
import com.vivo.speechsdk.core.vivospeech.tts.handler.TtsChannelChain;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;
import com.vivo.speechsdk.core.vivospeech.tts.net.params.AudioParams;

import java.io.File;

public final class HttpTtsSynthesizer implements SynthesizeService {

    private static final String LOG_TAG = "VivoHttpSynthesizer";

    /**
     *  state
     */
    public static final int STATE_IDLE   = 0x00;
    /**
     * The numeric order matters: isSpeaking() counts every value above idle up to
     * STATE_SYNTHESIZING as speaking, and close() does nothing in idle or closed.
     */
    public static final int STATE_STARTED = 0x01;
    public static final int STATE_SYNTHESIZING = 0x02;
    public static final int STATE_DONE = 0x03;
    public static final int STATE_CLOSED = 0x04;

    /**
     * Message codes that arrive on the handler's looper and are routed by dispatchMessage.
     */
    public static final int MSG_TIMEOUT = 0x07;
    public static final int MSG_EXCEPTION = 0x08;
    public static final int MSG_BUFFER_PROGRESS = 0x09;
    public static final int MSG_EVENT = 0x0A;

    /**
     * Bound to handlerThread's looper in speak(); it is nulled by release().
     */
    private Handler handler;

    private VivoTtsEngine engine;

    private SpeechRequest request;
    private ISynthesizeListener listener;
    private TtsChannelChain pipeline;
    private HandlerThread handlerThread;


    private long reqId;
    /**
     * Only setState takes this lock; reads use the volatile field directly.
     */
    private final Object stateLock = new Object();
    /**
     * Taken from key_tts_time_out and accepted only between 500 and 60000.
     */
    private int ttsTimeout;

    private volatile int state = STATE_IDLE;

    private int getState() {
        return state;
    }

    private void setState(int state) {
        synchronized (stateLock) {
            this.state = state;
            LogUtil.i(LOG_TAG, "set state =" + state);
        }
    }

    /**
     * Does nothing once closed. Otherwise it asks the pipeline to close, posts onError and then
     * calls close(), which posts onEnd. Both runnables go to the same UI handler queue, so the
     * listener sees onError before onEnd.
     */
    private synchronized void handleError(final int errorCode, final String errorMsg) {
        LogUtil.d(LOG_TAG, "handleOnError errorCode = " + errorCode + " errorMsg = " + errorMsg);
        if (STATE_CLOSED != state) {
            if (pipeline != null) {
                pipeline.fireProcess("event_tts_close", null);
            }

            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
            });

            close();
        }
    }

    /**
     * Posts event 6005 with the bundle, then closes. The close happens even when the bundle or
     * engine is null and no event is posted.
     */
    private synchronized void handleEvent(final Bundle bundle) {
        if (engine != null && bundle != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(6005, bundle);
                }
            });
        }
        close();
    }

    /**
     * Returns false on every path, so the Handler's own handleMessage also runs after this
     * callback.
     */
    private boolean dispatchMessage(Message msg) {
        LogUtil.i(LOG_TAG, "handle message " + msg.what);
        switch (msg.what) {
            case MSG_TIMEOUT:
                LogUtil.i(LOG_TAG, "get tts result time out");
                handleError(40110, "get tts result time out");
                break;
            case MSG_EXCEPTION:
                LogUtil.i(LOG_TAG, "msg synthesize exception");
                // Each known exception type is reported through handleError with its own code and
                // message; any other object is dropped without closing.
                if (msg.obj instanceof VivoNetException) {
                    handleError(((VivoNetException) msg.obj).getCode(), ((VivoNetException) msg.obj).getMsg());
                } else if (msg.obj instanceof ServerRemoteException) {
                    handleError(((ServerRemoteException) msg.obj).getCode(), ((ServerRemoteException) msg.obj).getMsg());
                } else if (msg.obj instanceof VivoTtsException) {
                    handleError(((VivoTtsException) msg.obj).getCode(), ((VivoTtsException) msg.obj).getMsg());
                } else {
                    return false;
                }
                break;
            case MSG_BUFFER_PROGRESS:
                handleBufferProgress(msg.arg1);
                break;
            case MSG_EVENT:
                handleEvent((Bundle) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Routes looper messages into the enclosing instance's dispatch.
     */
    private class SynthesizeMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return dispatchMessage(msg);
        }
    }

    /**
     * The state is set to closed first, so a handleError that runs later returns early instead of
     * closing twice.
     */
    private void close() {
        if (state != STATE_IDLE && STATE_CLOSED != state) {
            LogUtil.d(LOG_TAG, "close state = " + state);
            setState(STATE_CLOSED);

            if (pipeline != null) {
                pipeline.release();
                pipeline = null;
            }

            // Drops pending messages, such as a queued timeout, before the looper stops.
            handler.removeCallbacksAndMessages(null);
            handlerThread.getLooper().quit();

            // release() runs after onEnd on the UI thread, so the listener is still set when onEnd
            // is delivered.
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEnd();
                    }

                    release();
                }
            });
        }
    }

    /**
     * The progress value comes from msg.arg1; the other listener arguments are fixed at 0, 0 and
     * null.
     */
    private synchronized void handleBufferProgress(final int progress) {
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onBufferProgress(progress, 0, 0, null);
                }
            });
        }
    }

    /**
     * Maps the aue encoding code to a file extension; for example, the default aue 3 gives ".mp3"
     * and any unlisted code gives ".audio".
     */
    private static String getAudioSuffix(int aue) {
        switch (aue) {
            case 0:
                return ".pcm";
            case 1:
                return ".opus";
            case 2:
                return ".wav";
            case 3:
                return ".mp3";
            default:
                return ".audio";
        }
    }


    /**
     * The thread is created here but started only in speak(), because a thread can be started
     * once.
     */
    public HttpTtsSynthesizer(VivoTtsEngine engine, SpeechRequest request, ISynthesizeListener listener) {
        this.engine = engine;
        this.request = request;
        this.listener = listener;
        this.handlerThread = new HandlerThread("VivoHttpSynthesizer_handlerThread");
    }

    /**
     * 释放内存--> 引用对象置空
     */
    private synchronized void release() {
        handler = null;
        handlerThread = null;
        request = null;
        listener = null;
        engine = null;
    }


    @Override
    public synchronized boolean isSpeaking() {
        return state > STATE_IDLE && state <= STATE_SYNTHESIZING;
    }

    @Override
    public synchronized int pause() {
        return 0;
    }

    @Override
    public synchronized int resume() {
        return 0;
    }

    /**
     * Checks run in this order and return a code without changing state: missing request 40100,
     * engine not initialised 40001, no network 15001, not idle 40111. It returns 0 once the
     * pipeline has been started.
     */
    @Override
    public synchronized int speak() {
        if (request == null) {
            return 40100;
        }
        if (!engine.isInit()) {
            return 40001;
        }
        if (!NetworkUtil.getInstance().isNetWorkAvailable()) {
            return 15001;
        }

        if (state != STATE_IDLE) {
            return 40111;
        }

        LogUtil.i(LOG_TAG, "request bundle =" + request.getBundle().toString());
        reqId = request.getReqId();
        String text = request.getBundle().getString("key_text");
        int speed = request.getBundle().getInt("key_speed", 50);
        int volume = request.getBundle().getInt("key_volume", 50);
        int pitch = request.getBundle().getInt("key_pitch", 50);
        int aue = request.getBundle().getInt("key_audio_encode", 3);
        String vcn = request.getBundle().getString("key_speaker", "women");
        String saveAudioPath = request.getBundle().getString("key_save_audio_path");
        String languageType = request.getBundle().getString("key_language", "zh-CHS");
        String ttsHttpHost = request.getBundle().getString("key_server_url");

        if (TextUtils.isEmpty(text)) {
            return 40101;
        } else {
            try {
                // The length check counts UTF-16 chars, so 5001 chars gives 40104.
                if (text.length() > 5000) {
                    return 40104;
                }
            } catch (Exception e) {
            }
        }

        if (speed < 20 || speed > 100) {
            return 40105;
        }

        if (volume < 0 || volume > 100) {
            return 40106;
        }

        if (pitch < 0 || pitch > 100) {
            return 40107;
        }

        // The 16000 default is written back into the request bundle, because the audio format is
        // read from there further down.
        int sampleRate = request.getBundle().getInt("key_sample_rate", 0);
        if (sampleRate == 0) {
            request.getBundle().putInt("key_sample_rate", 16000);
        }

        // A missing key reads as 0, which fails the range check and returns 40110.
        ttsTimeout = request.getBundle().getInt("key_tts_time_out");
        if (ttsTimeout < 500 || ttsTimeout > 60000) {
            return 40110;
        }

        // Any speaker other than "man" or "women" falls back to "women".
        if (!"man".equals(vcn) && !"women".equals(vcn)) {
            vcn = "women";
        }

        if (!TextUtils.isEmpty(saveAudioPath)) {
            try {
                String suffix = getAudioSuffix(aue);
                // A path without the suffix gets it appended: for example, "/sdcard/a" with aue 3
                // becomes "/sdcard/a.mp3". A path that ends in the separator is left as it is.
                if ((saveAudioPath.charAt(saveAudioPath.length() - 1) != File.separatorChar) && !saveAudioPath.endsWith(suffix)) {
                    saveAudioPath = saveAudioPath + getAudioSuffix(aue);
                }
                File f = new File(saveAudioPath);
                if (f.isDirectory()) {
                    return 40108;
                }
                // A bare file name has no parent, so getParentFile() returns null; the resulting
                // exception is caught below and also returns 40108.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                if (!f.exists()) {
                    f.createNewFile();
                }
            } catch (Exception e) {
                return 40108;
            }
        } else {
            // With no path given, the file goes under the audio cache directory and is named with
            // the current millis plus the suffix.
            saveAudioPath = VivoTtsSpeechCore.getAudioFileCacheDir() + File.separator + System.currentTimeMillis() + getAudioSuffix(aue);
            LogUtil.d(LOG_TAG, "save audio path | " + saveAudioPath);
        }


        Bundle internalTtsBundle = new Bundle();
        internalTtsBundle.putString("text", text);
        internalTtsBundle.putString("langType", languageType);
        internalTtsBundle.putString("taskid", String.valueOf(reqId));
        internalTtsBundle.putInt("pitch", pitch);
        internalTtsBundle.putInt("volume", volume);
        internalTtsBundle.putInt("speed", speed);
        int sampleRateValue = request.getBundle().getInt("key_sample_rate");
        internalTtsBundle.putString("auf", AudioParams.getAudioFormat(sampleRateValue));
        internalTtsBundle.putInt("aue", aue);
        internalTtsBundle.putString("vcn", vcn);
        internalTtsBundle.putString("key_save_audio_path", saveAudioPath);

        internalTtsBundle.putString("http_host", ttsHttpHost);

        LogUtil.d(LOG_TAG, "InternalBundle | " + internalTtsBundle.toString());

        // The app credentials and device id come from the engine configuration and init data, not
        // from the request.
        String appId = engine.getConfigParams().getString("key_appid");
        String appKey = engine.getConfigParams().getString("key_appkey");
        internalTtsBundle.putString("app_id", appId);
        internalTtsBundle.putString("app_key", appKey);
        internalTtsBundle.putString("deviceid", VivoTtsSpeechCore.getImei());

        // The order is required: the thread must run before getLooper() yields a looper, and the
        // handler must exist before the chain and its channel are built around it.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new SynthesizeMessageCallback());
        pipeline = new TtsChannelChain(handler);
        pipeline.addFirst("httpHandler", new HandlerChannel(handler));
        pipeline.fireProcess("event_tts_start", internalTtsBundle);
        setState(STATE_STARTED);

        return 0;
    }

    /**
     * Acts only while started or synthesizing, by sending a user-stop event into the pipeline. It
     * always returns 0.
     */
    @Override
    public synchronized int stop() {
        if (STATE_STARTED == state || STATE_SYNTHESIZING == state) {
            LogUtil.i(LOG_TAG, "user stop");
            if (pipeline != null) {
                pipeline.fireProcess("event_tts_user_stop", null);
            }
        }
        return 0;
    }
}
