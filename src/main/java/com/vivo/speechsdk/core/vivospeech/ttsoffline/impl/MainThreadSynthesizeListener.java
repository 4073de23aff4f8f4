/*
 * Wraps another synthesis listener so that every callback, whatever thread calls it, is posted as
 * a Message to a Handler on the main looper. The main thread then replays it on the wrapped
 * listener in handleMessage. Each callback has its own what code, and its arguments travel in
 * arg1, arg2 and obj. Because every callback goes through one Handler, the wrapped listener sees
 * them in the order they were posted. Buffer-progress positions and info are not carried across.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;

/**
 * Forwards synthesis callbacks to the wrapped listener on the main looper thread.
 */
public class MainThreadSynthesizeListener implements Handler.Callback, ISynthesizeListener {

    private static final int MSG_ERROR = 100;
    private static final int MSG_BUFFER_PROGRESS = 101;
    private static final int MSG_SPEAK_PAUSED = 102;
    private static final int MSG_SPEAK_RESUMED = 103;
    private static final int MSG_PLAY_BEGIN = 104;
    private static final int MSG_END = 105;
    private static final int MSG_PLAY_COMPLETED = 106;
    private static final int MSG_TTS_DATA = 107;
    private static final int MSG_PLAY_PROGRESS = 108;
    private static final int MSG_EVENT = 109;

    private Handler mainHandler;

    private ISynthesizeListener listener;

    public MainThreadSynthesizeListener(ISynthesizeListener listener) {
        // Passing this as the Handler.Callback sends every posted message to handleMessage below
        // on the main thread, not to a Handler subclass.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no wrapped listener, returning false lets Handler fall back to its own
        // handleMessage, so the message is dropped.
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_BUFFER_PROGRESS:
                // Only the progress value was posted, so the wrapped listener always receives 0, 0
                // and "" for beginPos, endPos and info.
                listener.onBufferProgress(msg.arg1, 0, 0, "");
                break;
            case MSG_ERROR:
                listener.onError(msg.arg1, (String) msg.obj);
                break;
            case MSG_TTS_DATA:
                listener.onTtsData((TtsInfo) msg.obj);
                break;
            case MSG_END:
                listener.onEnd();
                break;
            case MSG_PLAY_BEGIN:
                listener.onPlayBegin();
                break;
            case MSG_PLAY_COMPLETED:
                listener.onPlayCompleted();
                break;
            case MSG_PLAY_PROGRESS:
                // The percent was boxed into obj and is unboxed here, while the positions come
                // from arg1 and arg2. For example, onPlayProgress(40, 10, 20) is delivered as 40,
                // 10, 20.
                listener.onPlayProgress((int) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_SPEAK_PAUSED:
                listener.onSpeakPaused();
                break;
            case MSG_SPEAK_RESUMED:
                listener.onSpeakResumed();
                break;
            case MSG_EVENT:
                listener.onEvent(msg.arg1, (Bundle) msg.obj);
                break;
        }
        // A what code with no case is still reported as handled, so it is consumed with no effect.
        return true;
    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        // Only progress goes into arg1, and arg2 is unused.
        mainHandler.obtainMessage(MSG_BUFFER_PROGRESS, progress,0).sendToTarget();

    }

    @Override
    public void onEnd() {
        mainHandler.obtainMessage(MSG_END).sendToTarget();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        mainHandler.obtainMessage(MSG_ERROR, errorCode, 0,errorMessage).sendToTarget();

    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        mainHandler.obtainMessage(MSG_EVENT, eventType,0,params).sendToTarget();

    }

    @Override
    public void onPlayBegin() {
        mainHandler.obtainMessage(MSG_PLAY_BEGIN).sendToTarget();

    }

    @Override
    public void onPlayCompleted() {
        mainHandler.obtainMessage(MSG_PLAY_COMPLETED).sendToTarget();
    }

    @Override
    public void onPlayProgress(int percent, int beginPos, int endPos) {
        // The positions go into arg1 and arg2 because they are ints, and percent is boxed into obj
        // to fit the message.
        mainHandler.obtainMessage(MSG_PLAY_PROGRESS, beginPos, endPos, percent).sendToTarget();
    }

    @Override
    public void onSpeakPaused() {
        mainHandler.obtainMessage(MSG_SPEAK_PAUSED).sendToTarget();
    }

    @Override
    public void onSpeakResumed() {
        mainHandler.obtainMessage(MSG_SPEAK_RESUMED).sendToTarget();

    }

    @Override
    public void onTtsData(TtsInfo ttsInfo) {
        mainHandler.obtainMessage(MSG_TTS_DATA, 0,0,ttsInfo).sendToTarget();
    }
}
