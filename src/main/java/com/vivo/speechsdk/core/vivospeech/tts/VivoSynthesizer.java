/*
 * Runs one online text-to-speech session from request to teardown. speak() validates and fills in
 * the request bundle, starts a private handler thread, builds a processing chain of decoder,
 * player, log and event handlers, and starts a network client that feeds that chain. Results,
 * progress, pause, resume, completion, timeout and errors arrive as messages on the handler
 * thread. dispatchMessage turns them into listener callbacks posted to the engine's UI handler,
 * and into analytics uploads. State moves from IDLE to PLAYING or PAUSED, then to COMPLETED or
 * CLOSED; closeSession releases everything and then posts onEnd.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.handler.ChannelEventHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.LogHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.OpusDecoderHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.PcmPlayerHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.SpeexDecoderHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.TtsChannelChain;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;
import com.vivo.speechsdk.core.vivospeech.tts.log.LogCollector;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.util.HashMap;
import java.util.Map;

public final class VivoSynthesizer implements SynthesizeService {

    private static final String TAG = "VivoSynthesizer";
    /**
     * A gap between two consecutive results of at least this many milliseconds counts as a stall.
     * stuckTime keeps the time the latest stall was seen, and the completion statistics report it
     * as "stuck".
     */
    private static final int STUCK_THRESHOLD_MS = 1000;

    /**
     * Bound to handlerThread's looper in speak(); it is null before a successful start and after
     * clearReferences.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private VivoTtsEngine engine;
    private SpeechRequest request;
    private ISynthesizeListener listener;
    private TtsWsClient ttsTask;
    private TtsChannelChain processorChain;
    private String sid;
    /**
     * The last code passed to handleError; it stays 0 when no error occurred and is sent as
     * error_code in the completion statistics.
     */
    private int errorCode;
    private String businessName;
    private String appKey;
    private long requestId;
    /**
     * Set by stop() and forceStop(), reset after a successful speak(), and reported as user_stop.
     */
    private boolean userStopped = false;
    /**
     * Holds the time of the most recent result, not only the first one; it is 0 until the first
     * result arrives.
     */
    private long firstProgressTime = 0;
    private long stuckTime = 0;
    /**
     * Read from key_tts_time_out in speak() and accepted only within 500..60000 ms; it is also the
     * window in which each next result must arrive.
     */
    private int timeoutMs;
    private final Object stateLock = new Object();
    /**
     * Volatile so that unlocked reads such as getState() see the latest value; writes go through
     * setState().
     */
    private volatile int state = STATE_IDLE; // must acquire stateLock lock before updating state

    /**
     * isSpeaking() treats only PLAYING and PAUSED as speaking; closeSession() does nothing in IDLE
     * or CLOSED.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_CLOSED = 4;

    /**
     * Message codes handled by dispatchMessage on the session's handler thread.
     */
    public static final int MSG_PLAY_BEGIN = 1;
    public static final int MSG_PAUSE = 2;
    public static final int MSG_RESUME = 3;
    public static final int MSG_COMPLETE = 4;
    public static final int MSG_RESULT = 5;
    public static final int MSG_PROGRESS = 6;
    public static final int MSG_TIMEOUT = 7;
    public static final int MSG_ERROR = 8;
    private static final String DEFAULT_VOICE = "nannan";

    public VivoSynthesizer(VivoTtsEngine engine, SpeechRequest request, ISynthesizeListener listener) {
        this.engine = engine;
        this.request = request;
        this.listener = listener;
        // The thread is created but not started here; speak() starts it only after every check
        // passes, so a rejected request leaves no running thread.
        handlerThread = new HandlerThread("VivoSynthesizer_handlerThread");
    }

    /**
     * Converts an offset into progress as a percentage of the total.
     *
     * @param offset current offset
     * @param total  total count
     * @return the progress value in percent, clamped to 0..100
     */
    private static int computeProgress(int offset, int total) {
        // offset is treated as zero-based, so offset 4 of total 10 gives (5*100)/10.0 = 50. When
        // total is 0 the division yields Infinity, which becomes Integer.MAX_VALUE and is clamped
        // to 100; a NaN result becomes 0.
        int percent = (int) ((offset + 1) * 100 / (total * 1.0));
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        return percent;
    }

    /**
     * Routes every message of the session handler into dispatchMessage; returning false lets
     * Handler also run its own handleMessage.
     */
    final class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            return dispatchMessage(msg);
        }
    }

    private boolean dispatchMessage(Message message) {
        LogUtil.i(TAG, "handle message " + message.what);

        // Runs on the handler thread. Each case either notifies the listener through the UI
        // handler or ends the session.
        switch (message.what) {
            case MSG_ERROR:
                LogUtil.i(TAG, "msg synthesize exception");

                // The exception type chooses the errorType sent with the report: 1 for
                // ServerRemoteException, 0 for the two other types. An error object of any other
                // type is ignored, so the session keeps running.
                if (message.obj instanceof VivoNetException) {
                    handleError(((VivoNetException) message.obj).getCode(), ((VivoNetException) message.obj).getMsg());

                    reportError(((VivoNetException) message.obj).getCode(), 0);
                } else if (message.obj instanceof ServerRemoteException) {
                    handleError(((ServerRemoteException) message.obj).getCode(), ((ServerRemoteException) message.obj).getMsg());

                    reportError(((ServerRemoteException) message.obj).getCode(), 1);
                } else if (message.obj instanceof VivoTtsException) {
                    handleError(((VivoTtsException) message.obj).getCode(), ((VivoTtsException) message.obj).getMsg());
                    reportError(((VivoTtsException) message.obj).getCode(), 0);
                }
                break;
            case MSG_PLAY_BEGIN:
                // Closes timing slot 1 and opens slot 4; slot 4 is later reported as play_duration
                // when playback completes.
                LogCollector.duration(1, true);
                LogCollector.begin(4);
                notifyPlayBegin();
                break;
            case MSG_PROGRESS:
                if (message.obj instanceof Bundle) {
                    handleProgress((Bundle) message.obj);
                }
                break;
            case MSG_RESULT:
                if (message.obj instanceof TtsResult) {
                    // Slot 2 is closed again on every result, and is later reported as
                    // text_duration.
                    LogCollector.duration(2, true);
                    handleResult((TtsResult) message.obj);
                }
                break;
            case MSG_PAUSE:
                notifyPaused();
                break;
            case MSG_TIMEOUT:
                LogUtil.i(TAG, "get tts result time out");

                // Sent only when no result arrived within timeoutMs of the previous one or of the
                // start. The code and message are fixed.
                handleError(40110, "get tts result time out");
                reportError(40110, 0);
                break;
            case MSG_COMPLETE:
                LogUtil.i(TAG, "TTS Completed");
                LogCollector.duration(4, true);
                notifyCompleted();
                break;
            case MSG_RESUME:
                notifyResumed();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Forwards playback progress to the listener.
     *
     * @param progress contains the percent and the begin and end positions.
     */
    private synchronized void handleProgress(final Bundle progress) {
        // Missing keys read as 0, because Bundle.getInt defaults to 0. After clearReferences
        // engine is null, so late progress messages are dropped.
        if (progress != null) {
            final int percent = progress.getInt("percent");
            final int beginPos = progress.getInt("beginPos");
            final int endPos = progress.getInt("endPos");
            if (engine != null) {
                engine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        listener.onPlayProgress(percent, beginPos, endPos);
                    }
                });
            }
        }
    }

    private int getState() {
        return state;
    }

    /**
     * Handles response from the network.
     *
     * @param result network response
     */
    private synchronized void handleResult(final TtsResult result) {
        if (result != null) {
            // The session id is kept for every later report and forwarded once per result that
            // carries it, as event 6001 under key_tts_sid.
            if (!TextUtils.isEmpty(result.sid)) {
                sid = result.sid;
                LogUtil.d(TAG, "sid: " + sid);
                final Bundle bundle = new Bundle();
                bundle.putString("key_tts_sid", sid);
                if (engine != null) {
                    engine.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            listener.onEvent(6001, bundle);
                        }
                    });
                }
            }
            if (result.data != null) {
                // Both callbacks run in one posted runnable, so the listener always gets the
                // buffer progress just before the matching audio frame.
                final TtsInfo info = new TtsInfo(result.data.audio, result.data.audioLength,
                        result.data.status, result.data.slice, result.data.offset, result.data.total);
                final int percent = computeProgress(result.data.offset, result.data.total);
                if (engine != null) {
                    engine.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBufferProgress(percent, 0, 0, "");
                            listener.onTtsData(info);
                        }
                    });
                }

                // Status 2 marks the final frame, which cancels the timeout. Without playback, the
                // final frame completes the session at once; with playback on, this method sends
                // no completion message.
                if (result.data.status == 2) {
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    if (!playSound) {
                        if (handler != null) {
                            final Message msg = handler
                                    .obtainMessage(MSG_COMPLETE);
                            msg.sendToTarget();
                        }
                    }
                } else {
                    // The pending timeout is removed before re-arming, so only one timer exists at
                    // a time. With timeoutMs 3000, frames at 0, 2 s and 4 s keep the session
                    // alive, but a 3 s gap after that triggers MSG_TIMEOUT.
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                        handler.sendEmptyMessageDelayed(
                                MSG_TIMEOUT, timeoutMs);
                    }
                }
            }

            // Example: results at 0, 400 and 1700 ms. The 400 ms gap is below the threshold, and
            // the 1300 ms gap sets stuckTime to the third result's time.
            if (firstProgressTime == 0) {
                firstProgressTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                if (now - firstProgressTime >= STUCK_THRESHOLD_MS) {
                    stuckTime = now;
                }
                firstProgressTime = now;
            }
        }
    }

    /**
     * Runs at most once per session, because closeSession moves the state to CLOSED and later
     * errors are then skipped. The code is stored before the check, so errorCode still updates
     * after closing.
     */
    private synchronized void handleError(final int errorCode, final String errorMsg) {
        LogUtil.d(TAG, "handleOnError errorCode = " + errorCode + " errorMsg = " + errorMsg);
        this.errorCode = errorCode;
        if (STATE_CLOSED != state) {
            if (processorChain != null) {
                processorChain.fireProcess("event_tts_close", null);
            }
            // onError is posted before closeSession posts onEnd to the same UI handler, so the
            // listener sees onError first.
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
            });

            closeSession();
        }
    }

    /**
     * Adds the session id, business name, error type and code to the common report fields, then
     * uploads them.
     */
    private void reportError(int errorCode, int errorType) {
        Map<String, String> map = buildReportParams();
        map.put("sid", sid);
        map.put("business_name", businessName);
        map.put("errorType", errorType + "");
        map.put("error_code", errorCode + "");
        DataTracker.getInstance().upload("S33|10012", map);
    }

    private void setState(int state) {
        synchronized (stateLock) {
            this.state = state;
            LogUtil.i(TAG, "set state =" + state);
        }
    }

    private void closeSession() {
        // An IDLE session never started anything to release, and a CLOSED one is already torn
        // down. So only PLAYING, PAUSED and COMPLETED sessions are closed here.
        if (!(state == STATE_IDLE || STATE_CLOSED == state)) {
            LogUtil.d(TAG, "close state = " + state);
            // The state becomes CLOSED before teardown, so handleError, forceStop and stop called
            // later see a closed session and do nothing.
            setState(STATE_CLOSED);
            if (processorChain != null) {
                processorChain.release();
                processorChain = null;
            }

            if (ttsTask != null) {
                ttsTask.stop();
                ttsTask = null;
            }

            // Pending messages, including the timeout, are dropped before the looper quits and the
            // handler thread ends.
            handler.removeCallbacksAndMessages(null);
            handlerThread.getLooper().quit();

            // clearReferences runs after onEnd inside the same runnable, so the listener still
            // exists for onEnd. Afterwards request is null, so any later speak() returns 40100.
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEnd();
                    }
                    clearReferences();
                }
            });
        }
    }

    /**
     * Drops every collaborator so the finished session holds no engine, request, listener or
     * thread.
     */
    private synchronized void clearReferences() {
        handler = null;
        handlerThread = null;
        request = null;
        listener = null;
        ttsTask = null;
        engine = null;
    }


    private synchronized void notifyPlayBegin() {
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPlayBegin();
                    }
                }
            });
        }
    }

    /**
     * pause() and resume() only forward events to the chain; the state changes here when MSG_PAUSE
     * or MSG_RESUME is handled.
     */
    private synchronized void notifyPaused() {
        setState(STATE_PAUSED);
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakPaused();
                    }
                }
            });
        }
    }

    private synchronized void notifyResumed() {
        setState(STATE_PLAYING);
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakResumed();
                    }
                }
            });
        }
    }

    /**
     * Completion closes the chain, posts onPlayCompleted, uploads the final statistics, and then
     * closes the session.
     */
    private synchronized void notifyCompleted() {
        setState(STATE_COMPLETED);
        if (engine != null) {
            if (processorChain != null) {
                processorChain.fireProcess("event_tts_close", null);
            }
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPlayCompleted();
                    }
                }
            });
        }

        // Closes slot 3, which speak() opened, so "duration" spans from the speak call to
        // completion.
        LogCollector.duration(3, true);
        Map<String, String> map = buildReportParams();
        map.put("text_duration", LogCollector.get(2) + "");
        map.put("duration", LogCollector.get(3) + "");
        map.put("sid", sid);
        map.put("stuck", stuckTime + "");
        map.put("play_duration", LogCollector.get(4) + "");
        map.put("use_pkg", VivoTtsSpeechCore.getPkg());
        map.put("error_code", errorCode + "");
        map.put("business_name", businessName);
        map.put("user_stop", userStopped + "");
        DataTracker.getInstance().upload("S33|10011", map);
        closeSession();
    }


    private void reportStart() {
        Map<String, String> map = buildReportParams();
        DataTracker.getInstance().upload("S33|10025", map);
    }

    private void reportPlayStats() {
        Map<String, String> map = buildReportParams();
        map.put("text_duration", LogCollector.get(2) + "");
        map.put("duration", LogCollector.get(3) + "");
        map.put("sid", sid);
        map.put("stuck", stuckTime + "");
        map.put("play_duration", LogCollector.get(4) + "");
        map.put("use_pkg", VivoTtsSpeechCore.getPkg());
        map.put("error_code", errorCode + "");
        map.put("business_name", businessName);
        map.put("user_stop", userStopped + "");
        DataTracker.getInstance().upload("S33|10011", map);
    }

    /**
     * These fields are shared by every upload. requestId is 0 until speak() passes validation.
     */
    private Map<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        params.put("requestId", String.valueOf(requestId));
        params.put("sub_module", "online_tts");
        params.put("sub_version", String.valueOf(VivoTtsSpeechCore.getVersionCode()));
        params.put("local", "1");
        return params;
    }

    /**
     * Force stop the current session unless it is already closed.
     */
    public synchronized void forceStop() {
        // Unlike stop(), this acts in any state except CLOSED, including IDLE and COMPLETED. It
        // does not call closeSession itself.
        if (STATE_CLOSED != state) {
            LogUtil.i(TAG, "user forceStop");
            userStopped = true;
            if (handler != null) {
                handler.removeMessages(MSG_TIMEOUT);
            }
            if (processorChain != null) {
                processorChain.fireProcess("event_tts_close", null);
            }
            if (ttsTask != null) {
                ttsTask.stop();
            }
        }
    }

    @Override
    public synchronized boolean isSpeaking() {
        return state > STATE_IDLE && state <= STATE_PAUSED;
    }

    @Override
    public synchronized int pause() {
        LogUtil.i(TAG, "user pause");
        if (processorChain != null) {
            processorChain.fireProcess("event_tts_user_pause", null);
        }
        return 0;
    }

    @Override
    public synchronized int resume() {
        LogUtil.i(TAG, "user resume");
        if (processorChain != null) {
            processorChain.fireProcess("event_tts_user_resume", null);
        }
        return 0;
    }

    /**
     * Set from key_is_play_sound in speak(). It decides whether a PCM player joins the chain,
     * whether a final frame completes the session at once, and how stop() ends the session.
     */
    private boolean playSound = true;

    @Override
    public synchronized int speak() {
        // Returns 0 when the session started, -1 when the client failed to start, and otherwise
        // the code of the first check that failed.
        int resultCode = 0;
        if (request != null) {
            LogCollector.begin(3);
            // The checks run in a fixed order: engine initialised, network available, then session
            // idle. Only the first failure is reported.
            if (!engine.isInit()) {
                resultCode =
                        40001;
            } else if (!NetworkUtil.getInstance().isNetWorkAvailable()) {
                resultCode = 15001;
            } else if (getState() != STATE_IDLE) {
                resultCode = 40111;
            } else {
                LogUtil.i(TAG, "request bundle =" + request.getBundle().toString());
                requestId = request.getReqId();
                String serverType = engine.getConfigParams().getString("key_server_type");
                String reqText = request.getBundle().getString("key_text");
                // -1 marks an unset speed, volume, pitch or encoding; the code below fills in
                // defaults or checks ranges.
                int speed = request.getBundle().getInt("key_speed", -1);
                String speaker = request.getBundle().getString("key_speaker", "xiaoyan");
                int volume = request.getBundle().getInt("key_volume", -1);
                int pitch = request.getBundle().getInt("key_pitch", -1);
                int audioEncode = request.getBundle().getInt("key_audio_encode", -1);
                playSound = request.getBundle().getBoolean("key_is_play_sound", true);
                int streamType = request.getBundle().getInt("key_audio_stream_type",
                        AudioManager.STREAM_MUSIC);
                boolean enableAudioFocus = request.getBundle().getBoolean("key_audio_focus", true);
                //check text
                if (TextUtils.isEmpty(reqText)) {
                    resultCode = 40101;
                } else {
                    try {
                        // The limit counts bytes in the default charset, not characters. For
                        // example, 4000 three-byte characters make 12000 bytes and are rejected.
                        if (reqText.getBytes().length > 10240) {
                            resultCode = 40104;
                            return resultCode;
                        }
                    } catch (Exception e) {

                    }
                    if (TextUtils.isEmpty(speaker)) {
                        request.getBundle()
                                .putString("key_speaker", "xiaoyan");
                    }
                    // With no encoding given, the server type picks one: 108 or 0 for the two
                    // named types, and 1 for any other type.
                    if (audioEncode == -1) {
                        if ("iflytek".equals(serverType)) {
                            audioEncode = 108;
                        } else if ("baidu".equals(serverType)) {
                            audioEncode = 0;
                        } else {
                            audioEncode = 1;
                        }

                        request.getBundle().putInt("key_audio_encode",
                                audioEncode);
                    }
                    // Defaults are written back into the bundle as 50. Accepted ranges are speed
                    // 20..100, volume 0..100 and pitch 1..100, so a pitch of 0 is rejected.
                    if (-1 == speed) {
                        request.getBundle()
                                .putInt("key_speed",
                                        50);
                    } else {
                        if (speed < 20
                                || speed > 100) {
                            return 40038;
                        }
                    }
                    if (-1 == volume) {
                        request.getBundle()
                                .putInt("key_volume",
                                        50);
                    } else {
                        if (volume < 0
                                || volume > 100) {
                            return 40037;
                        }
                    }
                    if (-1 == pitch) {
                        request.getBundle()
                                .putInt("key_pitch",
                                        50);
                    } else {
                        if (pitch <= 0
                                || pitch > 100) {
                            return 40046;
                        }
                    }

                    int sampleRate = engine.getConfigParams().getInt("key_sample_rate",
                            16000);
                    request.getBundle().putInt("key_sample_rate", sampleRate);
                    // A missing key reads as 0 and is rejected with 40110, so callers must always
                    // supply a timeout.
                    timeoutMs = request.getBundle().getInt("key_tts_time_out");
                    if (timeoutMs < 500
                            || timeoutMs > 60000) {
                        return 40110;
                    }
                    // Reached only after every check above has passed; a HandlerThread can be
                    // started only once.
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper(), new MessageCallback());
                    processorChain = new TtsChannelChain(handler);
                    // Handlers are added in this call order: event, log, then optionally the
                    // player, the speex decoder and the opus decoder.
                    processorChain.addFirst("event", new ChannelEventHandler(processorChain));
                    processorChain.addFirst("log", new LogHandler());
                    if (playSound) {
                        processorChain.addFirst("pcmPlayer", new PcmPlayerHandler(processorChain, streamType, sampleRate, enableAudioFocus));
                    }
                    // This server type always forces encoding 108 and fills in a default engine
                    // type if none is given, overriding any encoding the caller passed.
                    if ("iflytek".equals(serverType)) {
                        request.getBundle().putInt("key_audio_encode", 108);
                        if (!request.getBundle().containsKey("key_engine_type")) {
                            request.getBundle().putString("key_engine_type", "x");
                        }
                        processorChain.addFirst("speexDecoder", new SpeexDecoderHandler());
                    }
                    // Encoding 1 is also the default for server types other than the two named
                    // ones, so those sessions get an opus decoder.
                    if (audioEncode == 1) {
                        processorChain.addFirst("opusDecoder", new OpusDecoderHandler());
                    }

                    businessName = engine.getConfigParams().getString("key_appid");
                    appKey = engine.getConfigParams().getString("key_appkey");
                    request.getBundle().putString("key_appid", businessName);
                    request.getBundle().putString("key_appkey", appKey);
                    LogUtil.d(TAG, "appid : " + businessName);
                    ttsTask = new TtsWsClient(request, processorChain);
                    // On a start failure everything built above is undone. handlerThread is
                    // replaced by a fresh, unstarted thread so a later speak() can start again.
                    // The state stays IDLE.
                    try {
                        ttsTask.start();
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "vivoSynthesizer start error=" + e.toString());
                        if (ttsTask != null) {
                            ttsTask.stop();
                            ttsTask = null;
                        }
                        if (processorChain != null) {
                            processorChain.release();
                            processorChain = null;
                        }
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        if (handlerThread != null) {
                            handlerThread.getLooper().quit();
                            handlerThread = new HandlerThread("VivoSynthesizer_handlerThread");
                        }
                        return -1;
                    }

                    // The state turns PLAYING only after the client has started. The first timeout
                    // is armed from here, so the first result must arrive within timeoutMs.
                    processorChain.fireProcess("event_tts_start", null);
                    setState(STATE_PLAYING);
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);
                    userStopped = false;
                    reportStart();
                }

            }
        } else {
            resultCode = 40100;
            return resultCode;
        }
        return resultCode;
    }

    @Override
    public synchronized int stop() {
        // Acts only while PLAYING or PAUSED, and always returns 0. With playback, the stop goes to
        // the chain and the client and this method does not close the session; without playback,
        // the session closes at once.
        if (STATE_PLAYING == getState() || STATE_PAUSED == getState()) {
            LogUtil.i(TAG, "user stop");
            userStopped = true;
            if (playSound) {
                if (processorChain != null) {
                    processorChain.fireProcess("event_tts_user_stop", null);
                }
                if (ttsTask != null) {
                    ttsTask.stop();
                }
            } else {
                closeSession();
            }
        }
        return 0;
    }

}
