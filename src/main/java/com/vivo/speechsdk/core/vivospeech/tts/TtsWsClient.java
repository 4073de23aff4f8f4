/*
 * Runs one text-to-speech session over a websocket: connect builds the URL, picks a message parser
 * by server type and routes the socket callbacks into the onXxx2 methods. A volatile phase string
 * moves from handshake to start, to receiving audio, to finished receiving, to end. close and the
 * callbacks read the phase to decide whether the server ended normally and how to destroy the
 * socket. Audio results and errors go to the TtsChannelChain as named events, and timings plus the
 * last error type and code are uploaded to DataTracker when the session starts, when the socket
 * opens and when it closes.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.handler.TtsChannelChain;
import com.vivo.speechsdk.core.vivospeech.tts.net.DefaultTtsRequester;
import com.vivo.speechsdk.core.vivospeech.tts.net.IflytekTtsRequester;
import com.vivo.speechsdk.core.vivospeech.tts.net.TtsMessageParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketProtocolParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWsUrlBuilder;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.util.HashMap;

public final class TtsWsClient {
    /**
     * Phase names in the order a normal session passes through them; the field changes only
     * through setPhase, and only close sets phaseEnd.
     */
    public static final String phaseHandShake = "phase_hand_shake";
    public static final String phaseStart = "phase_start";
    public static final String phaseReceiveAudio = "phase_receive_audio_data";
    public static final String phaseFinishReceive = "phase_finish_receive_audio_data";
    public static final String phaseEnd = "phase_end";

    private static final String logTag = "VivoTtsWsClient";
    private TtsWebSocketProtocolParser wsClient;
    private SpeechRequest request;
    private TtsChannelChain listener;
    /**
     * Null until connect sets the handshake phase; volatile so the unsynchronized read in close's
     * log line sees the latest value.
     */
    private volatile String phase;
    private String sessionId;
    /**
     * errorType is 0 for a local network exception and 1 for a server exception or a close without
     * an end marker; errorType and errorCode keep the last error and stay 0 when none occurred,
     * and close reports them.
     */
    private int errorCode;
    private int errorType;
    /**
     * All three are elapsedRealtime stamps: startTime after the socket connect call, finishTime
     * when the socket opens, firstResultTime at the first TtsResult; 0 means not reached yet.
     */
    private long startTime;
    private long finishTime;
    private long firstResultTime;

    public TtsWsClient(SpeechRequest request, TtsChannelChain listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Empty or null values are ignored and only logged, so the previous phase stays in effect.
     */
    private synchronized void setPhase(String phase) {
        LogUtil.i(logTag, "set phase = " + phase);
        if (!TextUtils.isEmpty(phase)) {
            this.phase = phase;
        }
    }

    private synchronized String getPhase() {
        return this.phase;
    }

    /**
     * Called only from onOpen2 while the lock is held; the text in the request bundle is sent
     * between the start and receive-audio phases, so by the time results arrive the phase is
     * already phaseReceiveAudio.
     */
    private synchronized void startSynthesis() {
        setPhase(phaseStart);
        if (wsClient != null) {
            wsClient.sendTtsText(request.getBundle());
        }
        setPhase(phaseReceiveAudio);
    }

    /**
     * A close that comes before any status 2 message (phase not finish or end) means the server
     * dropped the session early, so it is reported as server-side error 15103. After a normal end
     * this does nothing.
     */
    final synchronized void onClosing2(int code, String reason) {
        if (!phaseFinishReceive.equals(phase) && !phaseEnd.equals(phase)) {
            // 这种情况表示云端没有返回结束标记就关闭连接了，需要回调给用户，标识此次合成失败
            if (listener != null) {
                listener.fireProcess("event_tts_ws_exception", new VivoNetException(15103, "webSocket OnClosing，" + "webSocket code=" + code + " reason =" + reason));
            }
            errorType = 1;
            errorCode = 15103;
        }
    }

    /**
     * The audio event fires before the status check, so the final chunk reaches the chain before
     * the socket is closed.
     */
    final synchronized void onMessage2(AbsWsMsgResult result) {
        if (result instanceof TtsResult) {
            if (firstResultTime == 0) {
                firstResultTime = SystemClock.elapsedRealtime();
            }
            if (listener != null) {
                listener.fireProcess("event_tts_ws_audio_data", result);
            }
            TtsResult ttsResult = (TtsResult) result;
            // Status 2 marks the last chunk: setting phaseFinishReceive first makes close pick the
            // local-close destroy and keeps onClosing2 from reporting an error.
            if (ttsResult.data != null && ttsResult.data.status == 2) {
                setPhase(phaseFinishReceive);
                close();
            }
        }
    }

    /**
     * Errors that arrive after close are dropped. If both arguments are given, the network
     * exception wins; if both are null, nothing is fired or recorded.
     */
    final synchronized void onError2(VivoNetException exception, ServerRemoteException serverException) {
        if (getPhase().equals(phaseEnd)) {
            LogUtil.i(logTag, "client close but receive error callback");
            return;
        }
        if (exception != null) {
            if (listener != null) {
                listener.fireProcess("event_tts_ws_exception", exception);
            }
            errorType = 0;
            errorCode = exception.getCode();
        } else if (serverException != null) {
            if (listener != null) {
                listener.fireProcess("event_tts_ws_exception", serverException);
            }
            errorType = 1;
            errorCode = serverException.getCode();
        }
    }

    final synchronized void onOpen2() {
        // The handshake duration reported at close is finishTime minus startTime, e.g. startTime
        // 1000 ms and open at 1250 ms gives 250.
        finishTime = SystemClock.elapsedRealtime();
        startSynthesis();
        if (listener != null) {
            listener.fireProcess("event_tts_ws_handshake_success", null);
        }
        reportSessionEvent();
    }

    /**
     * Any failure while building the URL or the parser becomes VivoNetException 40510; the socket
     * connect call itself is outside the try, so its exceptions pass through unwrapped.
     */
    public final synchronized void connect() {
        String appId;
        String appkey;
        try {
            StringBuilder serverUrl = new StringBuilder();
            appId = request.getBundle().getString("key_appid");
            appkey = request.getBundle().getString("key_appkey");
            String wsUrl = TtsWsUrlBuilder.build(appId, appkey);
            String host = request.getBundle().getString("key_websocket_host");
            String serverType = request.getBundle().getString("key_server_type");
            // A missing or empty key_websocket_host falls back to the built-in host; the path from
            // TtsWsUrlBuilder is appended in both cases.
            if (TextUtils.isEmpty(host)) {
                serverUrl.append("wss://speech-tts.example/tts");
            } else {
                serverUrl.append(host);
            }
            serverUrl.append(wsUrl);

            TtsMessageParser<TtsResult> parser;
            // Only the exact value "iflytek" selects the requester that needs the text up front;
            // any other value, including null, uses DefaultTtsRequester.
            if ("iflytek".equals(serverType)) {
                String text = request.getBundle().getString("key_text");
                parser = new IflytekTtsRequester(text);
            } else {
                parser = new DefaultTtsRequester();//默认我们服务端
            }

            wsClient = new TtsWebSocketProtocolParser(request.getReqId(), serverUrl.toString(), parser, new IWsListener() {
                @Override
                public void onClosed() {
                    LogUtil.i(logTag, "onClosed");
                }

                @Override
                public void onClosing(int code, String reason) {
                    onClosing2(code, reason);
                }

                @Override
                public void onError(VivoNetException exception, ServerRemoteException serverException) {
                    onError2(exception, serverException);
                }

                @Override
                public void onMessage(AbsWsMsgResult result) {
                    onMessage2(result);
                }

                @Override
                public void onOpen() {
                    LogUtil.i(logTag, "onOpen");
                    onOpen2();
                }
            });

        } catch (Exception e) {
            LogUtil.e(logTag, "synthesise webSocket handShake error ", e);
            throw new VivoNetException(40510, "webSocket handShake error msg {" + e.getMessage() + "}");
        }

        // The handshake phase is set before connecting, so a close during the handshake takes the
        // handshake branch in close.
        setPhase(phaseHandShake);
        wsClient.connect();
        startTime = SystemClock.elapsedRealtime();
        reportStart();
    }

    /**
     * 结束本次合成，关闭连接并上报连接统计
     */
    public final void close() {
        String phaseOld;
        // The check and the switch to phaseEnd happen under the lock so only one caller goes on to
        // destroy the socket and report stats; the previous phase is saved to choose how to
        // destroy.
        synchronized (this) {
            if (phaseEnd.equals(getPhase()))
                return;
            phaseOld = getPhase();
            setPhase(phaseEnd);
        }
        LogUtil.i(logTag, "close phase = " + phase);
        if (wsClient != null) {
            // Only a session that received its end marker uses destroy(true, false); every other
            // phase, including unexpected ones, uses destroy(false, true).
            if (phaseStart.equals(phaseOld) || phaseReceiveAudio.equals(phaseOld)) {
                wsClient.destroy(false, true);
            } else if (phaseFinishReceive.equals(phaseOld)) {
                //数据已完整，本地主动关闭链接
                wsClient.destroy(true, false);
            } else if (phaseHandShake.equals(phaseOld)) { //握手阶段close直接结束
                wsClient.destroy(false, true);
            } else {
                LogUtil.i(logTag, "error phase");
                wsClient.destroy(false, true);
            }
        }

        // If the socket never opened or no result came, the stamp is 0 and the difference is
        // negative, e.g. 0 - 5000 = -5000, which reportStats turns into 0.
        reportStats(finishTime - startTime, firstResultTime - startTime, errorType, errorCode);
    }

    /**
     * Uploaded once per session, when the socket opens.
     */
    private void reportSessionEvent() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "3");
        hashMap.put("sid", sessionId);
        DataTracker.getInstance().upload("S33|10015", hashMap);
    }

    /**
     * Uploaded right after the connect call, before any callback result is known.
     */
    private static void reportStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "3");
        DataTracker.getInstance().upload("S33|10030", hashMap);
    }

    private void reportStats(long handShakeDuration, long firstResultTimeDuration, int errorType, int errorCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "3");
        hashMap.put("sid", sessionId);
        // Negative durations are clamped to 0 so unreached stages report 0 rather than a negative
        // time.
        hashMap.put("handShakeDuration", String.valueOf(handShakeDuration < 0 ? 0 : handShakeDuration));
        hashMap.put("fitstResultDuration", String.valueOf(firstResultTimeDuration < 0 ? 0 : firstResultTimeDuration));
        hashMap.put("errorType", String.valueOf(errorType));
        hashMap.put("errorCode", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10031", hashMap);
    }
}
