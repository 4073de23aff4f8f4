/*
 * Runs the offline synthesis engine as a process-wide singleton whose engine setup happens on a
 * background thread. getInstance builds the instance, and the constructor queues an InitTask. That
 * task validates the input and wraps a SpeechSynthesiserImpl in a proxy whose readyCallback
 * rejects calls until engineReady is set. It then initialises the engine and reports the result to
 * the listener. speak and synthesize verify the request bundle and, in the default mode, wrap the
 * caller's listener in a TrackingListener. That listener times first byte, full buffer and
 * playback in fields shared with this class and uploads them through DataTracker. Every public
 * operation returns an int code; 40001 means there is no synthesiser yet or the engine is not
 * ready.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import android.content.Context;
import android.os.Bundle;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.IllegalMethodCallException;
import com.vivo.speechsdk.core.internal.exception.IllegalParamException;
import com.vivo.speechsdk.core.internal.exception.InitException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.proxy.InterfaceProxy;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.proxy.ProxyCallback;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.BundleVerifier;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.MainThreadSynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.SpeechSynthesiserImpl;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.ErrorMessages;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.PerformanceTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线引擎入口
 */
public class OfflineSynthesiser implements com.vivo.speechsdk.core.vivospeech.ttsoffline.SpeechSynthesizer {
    /**
     * Value of TEST_MODE_KEY that enables statistics tracking; a verified bundle without the key
     * falls back to this mode, so tracking is on by default.
     */
    public static final int MODE_SPEAK = 0;
    /**
     * Any mode other than MODE_SPEAK, this one included, passes the caller's listener through
     * unwrapped, so no timings or reports are produced.
     */
    public static final int MODE_SYNTHESIZE = 1;
    public static final String TEST_MODE_KEY = "test_mode";
    private static final String TAG = "SpeechSynthesiser";
    /**
     * Timer ids paired with timer names in PerformanceTimer; resetStats and TrackingListener pass
     * the literals 1001 and 1002, so those literals must stay equal to these constants.
     */
    private static final int INIT_TIMER = 1000;
    private static final int FIRST_BYTE_TIMER = 1001;
    private static final int TOTAL_BYTE_TIMER = 1002;
    /**
     * Written only under the class lock, in getInstance and destory; volatile so other threads see
     * the cleared or new instance.
     */
    private static volatile com.vivo.speechsdk.core.vivospeech.ttsoffline.SpeechSynthesizer sInstance;
    /**
     * Proxy around SpeechSynthesiserImpl, assigned by InitTask on the pool thread; while it is
     * still null, the public methods return 40001 instead of delegating.
     */
    private SpeechSynthesizer synthesiser;
    /**
     * Used only for the instance method verifyInitBundle; request bundles go through the static
     * BundleVerifier methods.
     */
    private BundleVerifier configProvider;
    private boolean firstRequest = true;
    /**
     * Last error the TrackingListener saw for the current request; zeroed by resetStats and sent
     * as error_code in uploadSpeakStats.
     */
    private int errorCode = 0;
    /**
     * Time until buffering reached 100 percent, filled by TrackingListener; stays 0 if that
     * progress value never arrives.
     */
    private long duration;
    /**
     * Set by stop and destory and cleared at the start of speak; reported as user_stop when a
     * tracked request ends.
     */
    private boolean userStop = false;
    /**
     * First-byte time; the value 0 marks that no progress callback has arrived since resetStats.
     */
    private long textDuration;
    /**
     * Filled on onPlayCompleted and not cleared by resetStats, so it keeps the last recorded value
     * until playback completes again.
     */
    private long playDuration = 0L;
    /**
     * Written on the init pool thread and read by readyCallback on caller threads, hence volatile.
     */
    private volatile boolean engineReady = false;
    // Rejects calls on the proxied synthesiser until initialisation has succeeded
    private ProxyCallback readyCallback = new ProxyCallback() {
        @Override
        public final void onBeforeInvoke() {
            // The thrown IllegalMethodCallException carries code 40001, which each public wrapper
            // catches and returns as its result code.
            if (!OfflineSynthesiser.this.engineReady) {
                throw new IllegalMethodCallException(40001, "engine not ready");
            }
        }

        @Override
        public final void onRelease() {
        }
    };

    /**
     * Returns at once; the listener hears the outcome later, from the pool thread running
     * InitTask.
     */
    private OfflineSynthesiser(Context context, Bundle bundle, IInitializeListener initListener) {
        configProvider = new BundleVerifier();
        InitTask initTask = new InitTask(context, bundle, initListener);
        DefaultThreadCachePool.getInstance().execute(initTask);
    }

    /**
     * Only the first call builds an instance and starts initialisation; later calls return the
     * existing instance and ignore their context, bundle and listener.
     */
    public static com.vivo.speechsdk.core.vivospeech.ttsoffline.SpeechSynthesizer getInstance(Context context, Bundle bundle, IInitializeListener initListener) {
        synchronized (OfflineSynthesiser.class) {
            if (sInstance == null) {
                sInstance = new OfflineSynthesiser(context, bundle, initListener);
            }
            return sInstance;
        }
    }

    /**
     * Called before each inner speak made by speak or synthesize. It restarts the first-byte and
     * total timers and clears textDuration so the next progress callback records the first byte.
     */
    private void resetStats() {
        this.errorCode = 0;
        this.textDuration = 0L;
        this.duration = 0L;
        this.firstRequest = true;
        PerformanceTimer.startTimer("first_byte_duration", 1001);
        PerformanceTimer.startTimer("total_byte_duration", 1002);
        // Uploads the base parameters as an event at the start of each request.
        DataTracker.getInstance().upload("S33|10025", buildReportParams());
    }

    /**
     * Called from TrackingListener.onEnd; sends the timings collected since the last resetStats,
     * with sid fixed to "0".
     */
    private void uploadSpeakStats() {
        Map<String, String> param = buildReportParams();
        param.put("text_duration", String.valueOf(this.textDuration));
        param.put("duration", String.valueOf(this.duration));
        param.put("use_pkg", BundleVerifier.getCallerPackage());
        param.put("sid", "0");
        param.put("business_name", BundleVerifier.lastSessionKey);
        param.put("user_stop", String.valueOf(this.userStop));
        param.put("play_duration", String.valueOf(this.playDuration));
        param.put("stuck", "0");
        param.put("error_code", String.valueOf(this.errorCode));
        DataTracker.getInstance().upload("S33|10011", param);
    }
    /**
     * Package-visible so TrackingListener can report each synthesis error as it arrives,
     * separately from the per-request summary.
     */
    static void reportSynthError(int errorCode) {
        Map<String, String> param = buildReportParams();
        param.put("use_pkg", BundleVerifier.getCallerPackage());
        param.put("sid", "0");
        param.put("business_name", BundleVerifier.lastSessionKey);
        param.put("errorType", "0");
        param.put("error_code", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10012", param);
    }
    /**
     * Sent only after a successful engine init, with the time measured around the engine's
     * initEngine call.
     */
    private static void reportDuration(long duration) {
        Map<String, String> param = buildReportParams();
        param.put("duration", String.valueOf(duration));
        DataTracker.getInstance().upload("S33|10009", param);
    }


    /**
     * Base fields shared by every report; each caller adds its own keys to the fresh map it gets.
     */
    private static Map<String, String> buildReportParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("engineType", "1");
        param.put("requestId", "0");
        param.put("local", "0");
        param.put("sub_module", "offline_tts");
        param.put("sub_version", String.valueOf(VivoTtsSpeechCore.getVersionCode()));
        param.put("local", "0");
        return param;
    }
    private static void reportSpeakError(int errorCode) {
        Map<String, String> param = buildReportParams();
        param.put("use_pkg", BundleVerifier.getCallerPackage());
        param.put("sid", "0");
        param.put("business_name", BundleVerifier.lastSessionKey);
        param.put("errorType", "0");
        param.put("error_code", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10012", param);
    }



    /**
     * Sent on engine init failure with the raw native result, not the 40002/40042 code the
     * listener receives.
     */
    private static void reportErrorCode(int errorCode) {
        Map<String, String> param = buildReportParams();
        param.put("error_code", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10010", param);
    }




    @Override
    public boolean destory() {
        synchronized (OfflineSynthesiser.class) {
            try {
                if (this.synthesiser != null) {
                    this.userStop = true;
                    this.synthesiser.destory();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
            sInstance = null;
            this.engineReady = false;
        }
        return true;
    }

    @Override
    public int initEngine(Context context, Bundle bundle) {
        return -1;
    }

    @Override
    public boolean isSpeaking() {
        boolean z = false;
        try {
            if (this.synthesiser != null) {
                z = this.synthesiser.isSpeaking();
            }
        } catch (IllegalMethodCallException e) {
        }
        return z;
    }

    @Override
    public int pause() {
        int code;
        try {
            if (this.synthesiser != null) {
                code = this.synthesiser.pause();
            } else {
                code = 40001;
            }
        } catch (IllegalMethodCallException e) {
            LogUtil.e(TAG, e.toString());
            code = e.getCode();
        }
        return code;
    }

    @Override
    public int resume() {
        int code;
        try {
            if (this.synthesiser != null) {
                code = this.synthesiser.resume();
            } else {
                code = 40001;
            }
        } catch (IllegalMethodCallException e) {
            LogUtil.e(TAG, e.toString());
            code = e.getCode();
        }
        return code;
    }

    @Override
    public int speak(Bundle bundle, ISynthesizeListener listener) {
        int code;
        try {
            Bundle verifyBundle = BundleVerifier.verifySynthesisBundle(bundle, false);
            int mode = verifyBundle.getInt(TEST_MODE_KEY, MODE_SPEAK);
            ISynthesizeListener proxy = listener;
            if (mode == MODE_SPEAK) {
                proxy = new TrackingListener(listener);
            }
            if (this.synthesiser != null) {
                // userStop and the stats are reset before the inner speak is called.
                this.userStop = false;
                // Restarts the timers before the inner speak, so the first-byte time includes the
                // inner call itself.
                resetStats();
                code = this.synthesiser.speak(verifyBundle, proxy);
            } else {
                code = 40001;
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            SpeechException speechException = (SpeechException) e;
            LogUtil.d(TAG, speechException.toString());
            code = speechException.getCode();
        }
        return code;
    }

    @Override
    public int stop() {
        int code;
        try {
            if (this.synthesiser != null) {
                this.userStop = true;
                code = this.synthesiser.stop();
            } else {
                code = 40001;
            }
        } catch (IllegalMethodCallException e) {
            LogUtil.e(TAG, e.toString());
            code = e.getCode();
        }
        return code;
    }

    @Override
    public int synthesize(Bundle bundle, ISynthesizeListener listener) {
        int code;
        try {
            Bundle verifyResult = BundleVerifier.verifySynthesisBundle(bundle, true);
            int mode = verifyResult.getInt(TEST_MODE_KEY, MODE_SPEAK);
            ISynthesizeListener proxy = listener;
            if (mode == MODE_SPEAK) {
                proxy = new TrackingListener(listener);
            }
            if (this.synthesiser != null) {
                resetStats();
                code = this.synthesiser.speak(verifyResult, proxy);
            } else {
                code = 40001;
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            SpeechException ex = (SpeechException) e;
            LogUtil.d(TAG, ex.toString());
            code = ex.getCode();
        }
        return code;
    }

    /**
     * Runs once per instance on the DefaultThreadCachePool thread; on each failure path the
     * synthesiser stays null and engineReady stays false.
     */
    final class InitTask implements Runnable {
        private Context context;
        private IInitializeListener listener;
        private Bundle bundle;

        public InitTask(Context context, Bundle bundle, IInitializeListener initListener) {
            this.context = context;
            this.bundle = bundle;
            this.listener = InterfaceProxy.create(OfflineSynthesiser.TAG, initListener);
        }

        @Override
        public final void run() {
            // Checks run in order: null context gives 40032, then a null or empty bundle gives
            // 40033, then the InitException code from the verifier.
            if (this.context == null) {
                this.listener.onInitFailed(40032, "context can not be null");
            } else if (this.bundle == null || this.bundle.isEmpty()) {
                this.listener.onInitFailed(40033, "bundle can not be null");
            } else {
                try {
                    // The verified bundle replaces the caller's bundle and is the one handed to
                    // the engine.
                    this.bundle = configProvider.verifyInitBundle(this.context, this.bundle);

                } catch (InitException e) {
                    this.listener.onInitFailed(e.getCode(), e.getMsg());
                    return;
                }
                SpeechSynthesiserImpl impl = new SpeechSynthesiserImpl();
                // Assigned before the engine init, so calls made during initialisation reach the
                // proxy and are rejected with 40001 rather than returning the missing-synthesiser
                // code.
                OfflineSynthesiser.this.synthesiser = (SpeechSynthesizer) InterfaceProxy.createWithCallback(OfflineSynthesiser.TAG, impl, readyCallback);
                PerformanceTimer.startTimer("init_engine_duration", 1000);
                // Calls the impl directly, not through the proxy, because readyCallback would
                // reject the call while engineReady is still false.
                int initResult = impl.initEngine(this.context, this.bundle);
                long initDuration = PerformanceTimer.stopTimer("init_engine_duration", 1000);
                if (initResult != 0) {
                    // -999 maps to 40002; any other non-zero value maps to 40042 with its
                    // ErrorMessages text. For example, a result of 5 gives the listener 40042 and
                    // uploads error_code "5".
                    if (initResult == -999) {
                        this.listener.onInitFailed(40002, "init engine internal error");
                    } else {
                        this.listener.onInitFailed(40042, ErrorMessages.getMessage(initResult));
                    }

                    reportErrorCode(initResult);
                } else {
                    // Set before onInitSuccess, so a listener that calls speak from inside that
                    // callback already passes the readiness check.
                    OfflineSynthesiser.this.engineReady = true;
                    this.listener.onInitSuccess();
                    reportDuration(initDuration);
                }
            }
        }
    }

    /**
     * Forwards each callback to the wrapped listener through the superclass first, then updates
     * the outer instance's statistics fields.
     */
    final class TrackingListener extends MainThreadSynthesizeListener {
        public TrackingListener(ISynthesizeListener listener) {
            super(listener);
        }

        @Override
        public final void onBufferProgress(int progress, int beginPos, int endPos, String info) {
            super.onBufferProgress(progress, beginPos, endPos, info);
            // The first progress callback after resetStats stops the first-byte timer; later
            // callbacks see a non-zero value and skip this step.
            if (OfflineSynthesiser.this.textDuration == 0) {
                OfflineSynthesiser.this.textDuration = PerformanceTimer.stopTimer("first_byte_duration", 1001);
            }
            // Progress 100 marks the fully buffered text, so the total-time timer stops here.
            if (progress == 100) {
                OfflineSynthesiser.this.duration = PerformanceTimer.stopTimer("total_byte_duration", 1002);
            }
        }

        @Override
        public final void onEnd() {
            super.onEnd();
            OfflineSynthesiser.this.uploadSpeakStats();
        }

        @Override
        public final void onError(int errorCode, String errorMsg) {
            super.onError(errorCode, errorMsg);
            // Stores the code so the summary sent on onEnd carries it, besides reporting the error
            // right away.
            OfflineSynthesiser.this.firstRequest = false;
            OfflineSynthesiser.this.errorCode = errorCode;
            OfflineSynthesiser.reportSynthError(errorCode);
        }

        @Override
        public final void onPlayBegin() {
            super.onPlayBegin();
            // Play timing uses a name-only timer, separate from the id-based first-byte and total
            // timers.
            PerformanceTimer.startTimer("play_duration");
        }

        @Override
        public final void onPlayCompleted() {
            super.onPlayCompleted();
            OfflineSynthesiser.this.playDuration = PerformanceTimer.getDuration("play_duration");
        }
    }
}
