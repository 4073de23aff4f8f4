/*
 * Runs one offline synthesis session. The engine pushes audio through the SynthesisCallback
 * methods, which write it into a PCM buffer (optionally backed by a WAV or PCM file store) and
 * post progress, data, error and end messages to a Handler on the builder's looper; handleMessage
 * relays those to the listener. With playback on, a PcmPlayer reads the same buffer, and its
 * listener reports play events and, when the player stops, releases the task and calls onEnd.
 * Without playback, completion of the file store does the release and posts the end. Callers build
 * through Builder, call start(), and end the session with stop() or release(); state moves through
 * the STATE_ constants and never leaves STATE_RELEASED.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.impl;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.IFileStoreListener;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.internal.store.WavFileStore;
import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayerListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmPlayer;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.AudioInfo;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.SynthesisCallback;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.SynthesisEngine;

import java.io.IOException;

public final class SynthesisTask implements Handler.Callback, SynthesisCallback {
    private static final String TAG = "SynthesisTask";
    /**
     * This 16 kHz, 16-bit mono format is shared by the player, the PCM buffer and the WAV header,
     * so all three must change together.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_DEPTH = 16;
    private static final int CHANNEL_COUNT = 1;
    private static final int FRAME_SIZE = 160;
    /**
     * These what codes belong only to this task's handler and do not match the codes in
     * MainThreadSynthesizeListener.
     */
    private static final int MSG_ERROR = 100;
    private static final int MSG_BUFFER_PROGRESS = 101;
    private static final int MSG_END = 107;
    private static final int MSG_TTS_DATA = 105;
    String sessionId;
    ISynthesizeListener listener;
    Bundle params;

    IAudioPlayer audioPlayer;

    private FinishListener finishListener;
    private IFileStore fileStore;
    private SynthesisEngine engine;
    private IBuffer audioBuffer;
    private Handler handler;
    private final Object stateLock = new Object();
    /**
     * Decides which path ends the session: the player's onStoped when true, and the file store's
     * onCompleted when false.
     */
    private boolean playAudio;
    /**
     * Set by onComplete on the engine's side and read in onAudioData. It is passed to the buffer
     * as the end-of-input flag.
     */
    private volatile boolean inputEnded = false;
    private boolean splitFiles;
    /**
     * Holds one of the STATE_ constants below, starting at STATE_IDLE. It changes only through
     * setState.
     */
    int state = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNTHESIZING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_RELEASED = 4;
    public static final int STATE_STOPPED = 5;

    private long offset = 0;

    /**
     * Declared to throw IOException, which reaches callers through Builder.build().
     */
    public SynthesisTask(Builder builder) throws IOException {
        this.params = builder.getParams();
        this.sessionId = builder.getSessionId();
        this.finishListener = builder.getFinishListener();
        this.listener = builder.getListener();
        this.engine = builder.getEngine();
        this.handler = new Handler(builder.getLooper(), this);
        this.playAudio = builder.isPlayAudio();
        this.splitFiles = builder.isSplitFiles();
        // The builder must supply params, because getInt is called on it before any null check.
        int streamType = this.params.getInt("key_stream", 3);
        // The player exists only when a context is given and playAudio is set. Otherwise
        // audioPlayer stays null, and every player call below checks for that.
        if (builder.getContext() != null && playAudio) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType).build();
            this.audioPlayer = new PcmPlayer(builder.getContext(), SAMPLE_RATE, CHANNEL_COUNT, BIT_DEPTH, builder.isPlayerFlag(), FRAME_SIZE, attr, builder.getLooper());
        }
        // The file store is made first because the buffer takes it. It is null when no save path
        // is set.
        this.fileStore = createFileStore();
        this.audioBuffer = new PcmBuffer(SAMPLE_RATE, BIT_DEPTH, CHANNEL_COUNT, fileStore);
    }

    /**
     * Returns null when the save path is empty or the format matches neither branch.
     */
    private IFileStore createFileStore() {
        IFileStore fileStore = null;
        Bundle params = this.params;
        String filePath = params.getString("key_save_audio_path");
        if (!TextUtils.isEmpty(filePath)) {
            boolean append = params.getBoolean("key_save_audio_append");
            String formatString = params.getString("key_save_audio_format");
            // In split mode without append, the extension is replaced, so "/sdcard/a.wav" with
            // format ".wav" becomes "/sdcard/a_next.wav". The path must contain a '.' for the
            // substring call to succeed.
            if (splitFiles && !append) {
                filePath = filePath.substring(0, filePath.lastIndexOf(".")) + "_next" + formatString;
            }
            LogUtil.d(TAG, "fix filePath | " + filePath);
            // The test checks whether ".wav" contains the format, so ".wav" and also "wav" select
            // the WAV store. WAV is tested before PCM.
            if (".wav".contains(formatString)) {
                WavFileStore.AudioFormat audioFormat = new WavFileStore.AudioFormat.Builder()
                        .setAudioEncoding(BIT_DEPTH)
                        .setChannelCount(CHANNEL_COUNT)
                        .setSampleRate(SAMPLE_RATE).build();
                fileStore = new WavFileStore(filePath, append,
                        fileStoreListener, audioFormat);
            } else if (".pcm".contains(formatString)) {
                fileStore = new PcmFileStore(filePath, append,
                        fileStoreListener);
            }
        }
        return fileStore;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_BUFFER_PROGRESS:
                // The raw progress is divided by 10 here, so a posted 550 reaches the listener as
                // 55.
                listener.onBufferProgress(msg.arg1 / 10, 0, 0, "");
                break;
            case MSG_ERROR:
                int errorCode = msg.arg1;
                String message = (String) msg.obj;
                listener.onError(errorCode, message);
                break;
            case MSG_TTS_DATA:
                // The posted byte array and its length are wrapped into a TtsInfo on the handler's
                // thread.
                TtsInfo ttsInfo = new TtsInfo((byte[]) msg.obj, msg.arg1);
                listener.onTtsData(ttsInfo);
                break;
            case MSG_END:
                // Clearing the queue first drops any progress or data messages still pending, so
                // onEnd is the last thing the listener gets from this handler.
                handler.removeCallbacksAndMessages(null);
                listener.onEnd();
                break;
        }
        return true;
    }

    @Override
    public void onAudioData(byte[] audioData, AudioInfo audioInfo) {
        try {
            // After stop(), late chunks from the engine are neither buffered nor reported.
            if (state == STATE_STOPPED) {
                LogUtil.d(TAG, "user stoped drop audio data");
                return;
            }
            // The buffer receives progress already divided by 10, while the message below carries
            // the raw value.
            audioBuffer.write(audioData, audioData.length, audioInfo.progress / 10, inputEnded);
            // Position info for the player is recorded only when playback is on.
            if (playAudio) {
                audioBuffer.writeAudioInfo(audioData.length, audioInfo.offset,
                        audioInfo.totalCount, audioInfo.progress / 10);
            }
            handler.obtainMessage(MSG_BUFFER_PROGRESS, audioInfo.progress, 0).sendToTarget();
            // The engine's array itself is posted, not a copy made here.
            handler.obtainMessage(MSG_TTS_DATA, audioData.length, 0, audioData).sendToTarget();
        } catch (IOException e) {
            LogUtil.w(TAG, "write buffer failed !!!", e);
        }
    }

    @Override
    public void onSessionCreated(long session) {
        setState(STATE_SYNTHESIZING);
        this.offset = session;
    }

    @Override
    public void onSessionError(int errorCode, String errorMessage) {
        setState(STATE_ERROR);
        LogUtil.d(TAG, "onSessionError code : " + errorCode + " message : " + errorMessage);
        // The engine's own code is only logged; the listener always gets 40040.
        handler.obtainMessage(MSG_ERROR, 40040, 0, errorMessage).sendToTarget();

        // stop() halts both the engine and the player.
        if (playAudio){
            stop();
        }
    }

    @Override
    public void onComplete() {
        // Marks the buffer's input as ended, then writes an empty chunk at progress 100 with the
        // end flag set, so readers of the buffer see the final chunk.
        setState(STATE_READY);
        inputEnded = true;
        try {
            audioBuffer.write(new byte[0], 0, 100, inputEnded);
        } catch (IOException e) {
            LogUtil.w(TAG, "write buffer failed !!!");
        }
        // finishListener also fires from start() when the task is already READY.
        if (this.finishListener != null) {
            this.finishListener.onFinished();
        }
    }

    // Without playback, the end of saving marks the end of the session.
    private IFileStoreListener fileStoreListener = new IFileStoreListener() {

        @Override
        public void onCompleted(boolean complete) {
            if (!playAudio ){
                release(false);
                handler.obtainMessage(MSG_END).sendToTarget();
            } else {
                LogUtil.d(TAG, "save file complete");
            }
        }

        @Override
        public void onError(int code, String message) {
            if (!playAudio) {
                // Reported as error 40047 only when no player path exists. With playback, a save
                // failure is only logged.
                handler.obtainMessage(MSG_ERROR, 40047, 0, "save audio failed ").sendToTarget();
            } else {
                LogUtil.d(TAG, "save file failed");
            }
        }

        @Override
        public void onProgress(int percent) {

        }
    };

    /**
     * Synchronized with start(). The player is nulled so it is released once, but the buffer and
     * file store are released again on every call. isUser affects only the log text.
     */
    public synchronized void release(boolean isUser) {
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
        if (this.audioBuffer != null) {
            this.audioBuffer.release();
        }
        // The state must be checked before setState(STATE_RELEASED) below, because only a session
        // still synthesizing needs the engine stopped.
        if (state == STATE_SYNTHESIZING && engine != null) {
            this.engine.stopSynthesis();
        }
        if (this.fileStore != null) {
            this.fileStore.stop(true);
        }
        this.engine = null;
        this.finishListener = null;
        this.params = null;
        // After this, setState ignores every later transition.
        setState(STATE_RELEASED);
        if (isUser) {
            LogUtil.d(TAG, "user release status is " + state + " | " + sessionId);
        }else {
            LogUtil.d(TAG, "session end release status is " + state + " | " + sessionId);
        }
    }

    // The released state is final; the check is repeated under the lock.
    private void setState(int status) {
        // A quick unlocked check avoids taking the lock; the check is repeated under the lock
        // before writing.
        if (state == STATE_RELEASED || state == status) {
            return;
        }
        synchronized (this.stateLock) {
            if (state == STATE_RELEASED || state == status) {
                return;
            }
            this.state = status;
        }
    }

    private void setParams(Bundle params) {
        this.params = params;
    }

    private void setListener(ISynthesizeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts playback first so the player reads the buffer as data arrives. From READY it only
     * re-signals finishListener, and from IDLE it starts the engine with this task as the
     * callback. Any other state starts nothing beyond the player. A nonzero engine code moves the
     * state to STATE_ERROR and is returned.
     */
    public synchronized int start() {
        int startCode = 0;
        if (this.audioPlayer != null) {
            this.audioPlayer.play(audioBuffer, playerListener);
        }
        if (state == STATE_READY) {
            if (this.finishListener != null) {
                this.finishListener.onFinished();
            }
        } else if (state == STATE_IDLE) {
            // The engine must be set in the IDLE state. After release the state is RELEASED, so
            // this branch is not reached with a null engine.
            startCode = this.engine.initEngine(this.sessionId, params, this);
        }
        if (startCode != 0) {
            this.setState(STATE_ERROR);
        }
        LogUtil.d(TAG, "mStatu " + this.state + " start " + startCode + " | " + this.sessionId);
        return startCode;
    }

    /**
     * Not synchronized. The state is set to STOPPED first so onAudioData drops chunks that arrive
     * while the engine is stopping.
     */
    public void stop() {
        setState(STATE_STOPPED);
        if (this.engine != null) {
            this.engine.stopSynthesis();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
            LogUtil.d(TAG, "stop");
        }
    }

    private void pausePlayer() {
        if (this.audioPlayer != null) {
            this.audioPlayer.pause();
            LogUtil.d(TAG, "pause");
        }
    }

    private void resumePlayer() {
        if (this.audioPlayer != null) {
            this.audioPlayer.resume();
            LogUtil.d(TAG, "resume");
        }
    }

    private boolean isPlaying() {
        if (this.audioPlayer != null) {
            return this.audioPlayer.isPlaying();
        }
        return false;
    }

    private int getState() {
        return this.state;
    }

    private String getSessionId() {
        return this.sessionId;
    }

    private Bundle getParams() {
        return this.params;
    }


    /**
     * These callbacks call the listener directly on the player's thread rather than posting
     * through the handler.
     */
    private IAudioPlayerListener playerListener = new IAudioPlayerListener() {

        @Override
        public void onPause() {
            if (listener == null) {
                return;
            }
            listener.onSpeakPaused();
        }

        @Override
        public void onError(int errorCode, String message) {
            LogUtil.d(TAG, "onPcmPlayerError code : " + errorCode + " message : " + message);
            if (listener == null) {
                return;
            }
            // The player's code is only logged; the listener always gets 40041.
            listener.onError(40041, message);
        }

        @Override
        public void onResume() {
            if (listener == null) {
                return;
            }
            listener.onSpeakResumed();
        }

        @Override
        public void onStoped() {
            if (listener == null) {
                return;
            }
            listener.onPlayCompleted();
            release(false);
            listener.onEnd();
        }

        @Override
        public void onStart() {
            if (listener == null) {
                return;
            }
            listener.onPlayBegin();
        }

        @Override
        public void playProgress(int pos, int beginPos, int endPos) {
            if (listener == null) {
                return;
            }
            listener.onPlayProgress(pos, beginPos, endPos);
        }

    };


    /**
     * Called when the engine completes, and again from start() if synthesis had already finished.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Callers fill it in through the setters and call build(). The getters are read only by the
     * SynthesisTask constructor.
     */
    public static final class Builder {
        Context context;
        Bundle params;
        Looper looper;
        ISynthesizeListener listener;
        FinishListener finishListener;
        SynthesisEngine engine;
        String sessionId;
        boolean playerFlag;
        boolean splitFiles;
        boolean playAudio;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public Builder setListener(ISynthesizeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFinishListener(FinishListener finishListener) {
            this.finishListener = finishListener;
            return this;
        }

        public Builder setEngine(SynthesisEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setPlayerFlag(boolean playerFlag) {
            this.playerFlag = playerFlag;
            return this;
        }

        public Builder setPlayAudio(boolean playAudio) {
            this.playAudio = playAudio;
            return this;
        }

        private Context getContext() {
            return this.context;
        }

        private Bundle getParams() {
            return this.params;
        }

        private boolean isSplitFiles(){
            return this.splitFiles;
        }

        /**
         * The only way to set splitFiles. It affects the save file name only when append is off.
         */
        public Builder enableSplitFiles() {
            this.splitFiles = true;
            return this;
        }

        private Looper getLooper() {
            return this.looper;
        }

        private ISynthesizeListener getListener() {
            return this.listener;
        }

        private FinishListener getFinishListener() {
            return this.finishListener;
        }

        private boolean isPlayerFlag() {
            return this.playerFlag;
        }

        private SynthesisEngine getEngine() {
            return this.engine;
        }

        private String getSessionId() {
            return this.sessionId;
        }

        private boolean isPlayAudio() {
            return this.playAudio;
        }

        /**
         * Any IOException from the SynthesisTask constructor propagates to the caller.
         */
        public SynthesisTask build() throws IOException {
            return new SynthesisTask(this);
        }
    }


}
