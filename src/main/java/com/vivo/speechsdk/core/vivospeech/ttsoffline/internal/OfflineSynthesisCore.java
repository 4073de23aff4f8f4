/*
 * Drives an offline text-to-speech native engine with two worker threads, which start once an init
 * call succeeds. synthesize takes a recycled native session or creates one, adds it to the session
 * pool, and queues a request together with a start token. The synthesis thread takes the tokens in
 * order, sets the session's parameters and runs the native synthesis call. It then blocks until
 * the session's status reaches 3, which the audio thread sets when a session in status 2 returns
 * no audio. The audio thread polls the pool's head session and reports audio, progress and errors
 * to the callback. destroy asks every session to stop, and the engine is torn down once the pool
 * empties; this ends both threads.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.VivoTtsOfflineNative;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionInfo;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionManager;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionManagerImpl;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Offline speech synthesis core.
 */
public final class OfflineSynthesisCore implements SynthesisEngine {

    private static final String logTag = "SpeechSynthesisCore";

    /**
     * Static and volatile, so every instance and thread sees the same handle; any value above zero
     * counts as ready, and destroyEngine resets it to 0.
     */
    private static volatile long engineHandle = 0L;

    private static final int sleepIntervalMs = 50;

    private Thread synthesisThread;
    private SynthesisTask synthesisTask;
    private Thread audioThread;
    /**
     * Callback from the most recent synthesize call; the audio thread reports through this field,
     * while the synthesis thread uses the callback queued with each request.
     */
    private SynthesisCallback callback;
    /**
     * Set by destroy so the synthesis thread destroys each finishing session instead of recycling
     * it; startThreads clears it.
     */
    private volatile boolean releasing = false;

    /**
     * The audio thread waits on this monitor while the pool is empty; wakeWaiters notifies it
     * after a request starts and after the engine handle is cleared.
     */
    private final Object sessionLock = new Object();
    /**
     * stopSynthesis waits on this monitor for up to stopTimeoutMs; the synthesis thread notifies
     * it after each request completes.
     */
    private final Object stopLock = new Object();

    /**
     * Tokens on taskQueue: taskExit ends the synthesis loop, and any other value means one pending
     * request should run.
     */
    private static final int taskExit = 0;
    private static final int taskStart = 1;
    private static final int taskContinue = 1;

    private static final int stopTimeoutMs = 2000;

    /**
     * Holds one token per accepted synthesize call, or the single taskExit queued by
     * destroyEngine; the synthesis thread blocks on take.
     */
    private LinkedBlockingQueue<Integer> taskQueue = new LinkedBlockingQueue<>();

    /** Params, session and callback for each queued taskStart, in the same order. */
    private final LinkedBlockingQueue<SynthesisTask> pendingTasks = new LinkedBlockingQueue<>();

    /**
     * 会话池
     **/
    SessionManager sessionPool = new SessionManagerImpl();

    /** Whether the stream volume is below 80% of its maximum. */

    private static boolean isVolumeLow(Bundle param) {
        // A negative stream type falls back to STREAM_MUSIC; for example, a current volume of 10
        // with a maximum of 15 gives 0.667, which is below 0.8, so the result is true.
        int streamType = param.getInt("key_stream", AudioManager.STREAM_MUSIC);
        AudioManager am = (AudioManager) VivoTtsSpeechCore.getContext()
                .getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = am.getStreamMaxVolume(streamType >= 0 ? streamType : AudioManager.STREAM_MUSIC);
        int curVolume = am.getStreamVolume(streamType >= 0 ? streamType : AudioManager.STREAM_MUSIC);
        return (curVolume / ((double) maxVolume * 1.0)) < 0.8;
    }

    /**
     * Sleeps 50 ms and logs an interrupt instead of propagating it, so the polling loops keep
     * running.
     */
    private static void sleepBriefly() {
        try {
            Thread.sleep(sleepIntervalMs);
        } catch (InterruptedException e) {
            LogUtil.e(logTag, e.getMessage());
        }
    }

    private static void pauseBriefly() {
        try {
            Thread.sleep(sleepIntervalMs);
        } catch (InterruptedException e) {
            LogUtil.e(logTag, e.getMessage());
        }
    }

    /**
     * Called only from the synchronized init methods after the handle is accepted, because the
     * audio loop exits at once if the engine is not ready; the new SynthesisTask is the runnable
     * whose fields get overwritten from each queued request.
     */
    private void startThreads() {
        audioThread = new Thread(audioRunnable, "Thread_GetAudio");
        audioThread.start();
        synthesisTask = new SynthesisTask();
        synthesisThread = new Thread(synthesisTask, "SynthesisThread");
        synthesisThread.start();
        releasing = false;
    }

    /**
     * 合成任务
     */
    final class SynthesisTask implements Runnable {

        /**
         * On a queued request these hold one call's input; on the running instance they are copied
         * from each request, so a missing request reuses the previous values.
         */
        Bundle params;
        SynthesisCallback callback;
        SessionInfo session;

        private void setParams(Bundle params) {
            this.params = params;
        }

        private void setCallback(SynthesisCallback callback) {
            this.callback = callback;
        }

        private void setSession(SessionInfo session) {
            this.session = session;
        }

        @Override
        public void run() {
            LogUtil.d(logTag, "begin synthesis Thread | " +
                    Thread.currentThread().getName() + " TID : " + Process.myTid());
            // 合成线程增加优先级 [-20, 19] 默认0
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

            /** 串行处理合成逻辑 **/
            while (true) {
                // an interrupted take still runs the pending task
                int task = taskStart;
                try {
                    task = taskQueue.take();
                } catch (InterruptedException e) {
                    LogUtil.d(logTag, e.getMessage());
                }

                // Only destroyEngine queues taskExit, and it clears both queues before doing so.
                if (task == taskExit) {
                    break;
                }

                // Requests and start tokens are offered in the same order, so each token pairs
                // with the oldest pending request.
                SynthesisTask request = pendingTasks.poll();
                if (request != null) {
                    params = request.params;
                    session = request.session;
                    callback = request.callback;
                }

                // 串行逻辑开始合成
                {
                    // Reads the params, session and callback that synthesize queued with this
                    // task.
                    int speed = params.getInt("key_speed");
                    int volume = params.getInt("key_volume");
                    int pitch = params.getInt("key_pitch");
                    int language = params.getInt("key_language");
                    String textEncode = params.getString("key_text_encode");

                    // For example, a volume of 50 with the stream at 60% of its maximum becomes
                    // 60; a volume of 0 or above 90 is left alone, so the result never exceeds
                    // 100.
                    if (volume != 0 && volume <= 90) {
                        if (isVolumeLow(params)) {
                            LogUtil.d(logTag, "fix volume from " + volume + " to " + (volume + 10));
                            volume = volume + 10;
                        }
                    }

                    // Parameters are applied to the session before synthesis starts; the numeric
                    // keys go to the native setParam as they are.
                    VivoTtsOfflineNative.setParam(session.mSid, 28672, speed);
                    VivoTtsOfflineNative.setParam(session.mSid, 28673, volume);
                    VivoTtsOfflineNative.setParam(session.mSid, 28674, pitch);
                    VivoTtsOfflineNative.setParam(session.mSid, 28676, language);

                    try {
                        if (callback != null) {
                            callback.onSessionCreated(session.mSid);
                        }

                        // Wake the audio thread
                        wakeWaiters();

                        // 开启合成
                        PerformanceTimer.startTimer(PerformanceTimer.firstByteDuration);

                        // Reads the version from the pool's head session, or gets -1001/-1003 when
                        // none exists; the value is only logged.
                        int result = getVersion();
                        LogUtil.d(logTag, "engine version1 | " + result);

                        // 调用JNI进行合成
                        result = VivoTtsOfflineNative.synthesis(session.mSid, session.mText.getBytes(textEncode));
                        // A non-zero return is reported as -1005, and the finally block below
                        // still runs its wait and cleanup.
                        if (result != 0) {
                            LogUtil.w(logTag, "start synthesis error | " + result);
                            if (callback != null) {
                                callback.onError(-1005,
                                        "start synthesis error | " + result);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // String.getBytes failed for the requested charset; -1007 is reported, and
                        // the session still goes through the finally cleanup.
                        LogUtil.d(logTag, "Unsupported Encoding | " + textEncode);
                        if (callback != null) {
                            callback.onError(-1007, "encode unsupported | " + textEncode);
                        }
                    } finally {
                        // Polls every 50 ms until the audio thread has set the session's status to
                        // 3.
                        while (session.mStatus != 3) {
                            sleepBriefly();
                        }

                        // Uses the same monitor as destroy and the init methods, so the releasing
                        // check and the teardown cannot interleave with destroy.
                        synchronized (OfflineSynthesisCore.this) {
                            // During destroy the finished session is destroyed and removed from
                            // the pool, and the last one out tears down the engine; otherwise it
                            // returns to the pool for synthesize to reuse.
                            if (releasing) {
                                VivoTtsOfflineNative.destroySession(session.mSid);
                                sessionPool.pollSession();
                                if (!sessionPool.hasSessions()) {
                                    destroyEngine();
                                }
                                LogUtil.d(logTag, "destory session | " + session.mSid);
                            } else {
                                sessionPool.recycleSession();
                                LogUtil.d(logTag, "recycle session | " + session.mSid);
                            }
                        }

                        // onComplete follows both the success and error paths; the stopLock
                        // waiters are then woken so stopSynthesis can return before its timeout.
                        if (callback != null) {
                            callback.onComplete();
                        }
                        synchronized (stopLock) {
                            stopLock.notifyAll();
                        }
                    }
                }
            }
            LogUtil.d(logTag, "end synthesis Thread | " + Thread.currentThread().getName());
        }
    }

    /**
     * 音频线程
     */
    private Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(logTag, "Thread " + Thread.currentThread().getName() + " begin");
            // Loops while the handle is positive; destroyEngine clears the handle and then calls
            // wakeWaiters, so a waiting loop rechecks and exits.
            while (isEngineReady()) {
                if (!sessionPool.hasSessions()) {
                    synchronized (sessionLock) {
                        // The readiness check is repeated under the lock, so a shutdown that
                        // happens before the wait is not missed.
                        if (isEngineReady()) {
                            try {
                                LogUtil.d(logTag, "no session active thread wait ");
                                sessionLock.wait();
                            } catch (InterruptedException e) {
                                LogUtil.e(logTag, e.getMessage());
                            }
                        }
                    }
                } else {
                    sleepBriefly();
                }

                /* 取出session进行获取音频和异常处理 */
                {
                    // Reads the head session without removing it; after a wake-up the pool may
                    // still be empty, giving null.
                    SessionInfo session = sessionPool.peekSession();
                    if (session != null) {
                        // 循环读取音频
                        byte[] audio = VivoTtsOfflineNative.getAudioData(session.mSid, session);
                        // Any non-empty chunk stops the first-byte timer; only the first stop
                        // logs, because stopTimer removes the start entry.
                        if (audio.length > 0) {
                            // 取首字节耗时
                            PerformanceTimer.stopTimer(PerformanceTimer.firstByteDuration);
                        } else {
                            if (session.mStatus == 2) {
                                session.mStatus = 3;
                            }
                        }
                        // A session error is reported as -1006, and that chunk is not delivered.
                        if (session.mErrorCode != 0) {
                            if (callback != null) {
                                LogUtil.w(logTag, "get audio error | " + session.mErrorCode);
                                callback.onError(-1006, "get audio error");
                            }
                            continue;
                        }

                        // Each non-empty chunk gets a fresh AudioInfo snapshot of the session's
                        // progress fields.
                        if (callback != null && audio.length > 0) {
                            AudioInfo audioInfo = new AudioInfo();
                            audioInfo.duration = session.mAudioDuration;
                            audioInfo.offset = session.mWordOffset;
                            audioInfo.totalCount = session.mWordCount;
                            audioInfo.progress = session.mAudioProgress;
                            callback.onAudioData(audio, audioInfo);
                        }
                    }
                }
            }
            LogUtil.d(logTag, "Thread " + Thread.currentThread().getName() + " exit !!!");
        }
    };

    @Override
    public synchronized int initEngineFromAssets(byte[] conf, byte[] data) {
        if (isEngineReady()) {
            return 0;
        }
        if (!VivoTtsOfflineNative.isLibraryLoaded()) {
            return -999;
        }
        PerformanceTimer.startTimer(PerformanceTimer.initEngineAssetsDuration);
        engineHandle = VivoTtsOfflineNative.initEngineQuickly(conf, data);
        PerformanceTimer.stopTimer(PerformanceTimer.initEngineAssetsDuration);
        // Succeeds only when isUnknownCode accepts the handle and the handle is non-zero.
        if (!VivoTtsOfflineNative.ResultCodes.isUnknownCode(engineHandle) || engineHandle == 0) {
            LogUtil.w(logTag, "native engine init error | " + engineHandle);
            return -1000;
        }
        startThreads();
        LogUtil.d(logTag, "initEngine success | " + engineHandle);
        return 0;
    }

    @Override
    public synchronized int initEngine(String voiceName) {
        if (isEngineReady()) {
            return 0;
        }
        if (!VivoTtsOfflineNative.isLibraryLoaded()) {
            return -999;
        }
        PerformanceTimer.startTimer(PerformanceTimer.initEnginePathDuration);
        engineHandle = VivoTtsOfflineNative.initEngine(voiceName);
        PerformanceTimer.stopTimer(PerformanceTimer.initEnginePathDuration);
        if (!VivoTtsOfflineNative.ResultCodes.isUnknownCode(engineHandle) || engineHandle == 0) {
            LogUtil.w(logTag, "native engine init error | " + engineHandle);
            return -1000;
        }
        startThreads();
        LogUtil.d(logTag, "initEngine success | " + engineHandle);
        return 0;
    }

    @Override
    public int synthesize(final String text, final Bundle params, SynthesisCallback callback) {
        if (!isEngineReady()) {
            return -1001;
        }

        // save callback for later
        this.callback = callback;

        // NULL if no one available, or fetched a recycled one
        SessionInfo sessionInfo = sessionPool.takeFromPool();
        long sid;
        if (sessionInfo == null) {
            if (sessionPool.isFull()) {
                return -1002;
            } else {
                sid = VivoTtsOfflineNative.createSession(engineHandle);
                LogUtil.d(logTag, "create new session | " + sid + " content:" + text);
            }
        } else {
            sid = sessionInfo.mSid;
            LogUtil.d(logTag, "use recycled session | " + sid + " content:" + text);
        }

        // The same isUnknownCode check used for engine handles decides whether the session id is
        // usable; a recycled session only has its text replaced.
        if (VivoTtsOfflineNative.ResultCodes.isUnknownCode(sid)) {
            // 添加一个会话到session池，已经有了就更新影响合成的参数
            if (sessionInfo == null) {
                sessionInfo = new SessionInfo(sid, text);
            } else {
                sessionInfo.mText = text;
            }

            // The session is added before the token is queued, so it is already in the pool when
            // the synthesis thread picks up the request.
            sessionPool.addSession(sessionInfo);

            SynthesisTask request = new SynthesisTask();
            request.setParams(params);
            request.setSession(sessionInfo);
            request.setCallback(callback);
            // The request is offered before its token, which keeps pendingTasks and taskQueue in
            // step.
            pendingTasks.offer(request);
            taskQueue.offer(taskStart);
        } else {
            LogUtil.w(logTag, "createSession error | " + sid);
            return -1004;
        }
        return 0;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public int stopSynthesis() {
        if (!isEngineReady()) {
            return -1001;
        }

        final SessionInfo currentSession = sessionPool.peekSession();

        if (currentSession == null) {
            return -1003;
        }

        VivoTtsOfflineNative.setParam(currentSession.mSid, 28683, 1);

        LogUtil.d(logTag, "stopSynthesis | sid " + currentSession.mSid);

        synchronized (stopLock) {
            try {
                PerformanceTimer.startTimer(PerformanceTimer.stopDuration);
                stopLock.wait(stopTimeoutMs);
            } catch (InterruptedException e) {
                LogUtil.w(logTag, "stop wait timeout !!! ");
            }
            // Stops the stop timer and logs how long the wait took.
            PerformanceTimer.getDuration(PerformanceTimer.stopDuration);
        }
        return 0;
    }

    @Override
    public int getVersion() {
        if (!isEngineReady()) {
            return -1001;
        }
        final SessionInfo currentSession = sessionPool.peekSession();
        if (currentSession == null) {
            return -1003;
        }
        return VivoTtsOfflineNative.getVersion(currentSession.mSid);
    }

    @Override
    public boolean isBusy() {
        // Busy is the same pool-full condition that makes synthesize return -1002 when no recycled
        // session is available.
        return sessionPool.isFull();
    }

    @Override
    public synchronized int destroy() {
        if (isEngineReady()) {
            // 通知所有会话刹车
            releasing = true;
            if (sessionPool.hasSessions()) {
                for (SessionInfo session : sessionPool.getSessions()) {
                    VivoTtsOfflineNative.setParam(session.mSid, 28683, 1);
                    LogUtil.d(logTag, "destoryEngine notify to stop | sid " + session.mSid);
                }
            } else {
                destroyEngine();
            }
        }
        return 0;
    }

    @Override
    public boolean isEngineReady() {
        return engineHandle > 0;
    }

    private void wakeWaiters() {
        synchronized (sessionLock) {
            sessionLock.notifyAll();
        }
    }

    private void joinAudioThread() {
        Thread thread = audioThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LogUtil.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Runs under the core's monitor, called from destroy or the synthesis thread's finally block;
     * it destroys every session takeFromPool yields, then frees the native engine.
     */
    private void destroyEngine() {
        if (isEngineReady()) {
            SessionInfo session;
            while (true) {
                session = sessionPool.takeFromPool();
                if (session != null) {
                    VivoTtsOfflineNative.destroySession(session.mSid);
                    LogUtil.d(logTag, "destroySession | sid " + session.mSid);
                } else {
                    break;
                }
            }

            VivoTtsOfflineNative.destoryEngine(engineHandle);
            // The handle is cleared before waking, so the audio loop exits instead of waiting
            // again, and the join can then return.
            engineHandle = 0;
            wakeWaiters();
            if (audioThread != null) {
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    LogUtil.e(logTag, e.getMessage());
                }
            }
            // The queues are cleared so taskExit is the only token left, and the synthesis thread
            // exits on its next take.
            taskQueue.clear();
            pendingTasks.clear();
            taskQueue.offer(taskExit);
        }
    }

}
