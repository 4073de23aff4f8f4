/*
 * Adapts the singleton OfflineSynthesiser to the TtsServiceEngineImpl interface. init requires the
 * core SDK to be initialised, obtains the singleton and relays its asynchronous init result,
 * setting hasInit on success. The playback operations delegate to the synthesiser and return 40001
 * while no synthesiser has been obtained.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.TtsServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;

/**
 * Vivo离线合成引擎实现类
 */
public class VivoOfflineSynthesiseEngine extends TtsServiceEngineImpl {
    private static final String TAG = "VivoOfflineSynthesiseEngine";
    private SpeechSynthesizer mSpeechSynthesiser;
    private volatile boolean hasInit;
    private VivoSynthesiseClient mVivoTtsClient;
    private volatile boolean hasDestoryed;

    public VivoOfflineSynthesiseEngine() {
        this.hasInit = false;
        this.hasDestoryed = false;
    }

    @Override
    public void destroyEngine() {
        if (this.mSpeechSynthesiser != null) {
            this.mSpeechSynthesiser.destory();
        }
        this.hasDestoryed = true;
        this.hasInit = false;
    }

    @Override
    public String getVersion() {
        return (!this.hasInit)
                ? "1.1.1.0"
                : ("1.1.1.0_" + VivoTtsOfflineNative.getVersion(0L))
                ;
    }

    @Override
    public synchronized ServiceEngine init(Bundle bundle, IInitializeListener initListener) {
        // Fails with 20002 before anything is created, leaving mSpeechSynthesiser null, so the
        // other methods keep returning 40001.
        if (!VivoTtsSpeechCore.isInit()) {
            if (initListener != null)
                initListener.onInitFailed(20002, "sdk没有初始化或者没有初始化成功");
            return this;
        }
        // When the singleton already exists, getInstance ignores this listener, so a repeated init
        // call is never notified of a result.
        this.mSpeechSynthesiser = OfflineSynthesiser.getInstance(VivoTtsSpeechCore.getContext(), bundle, new IInitializeListener() {
            @Override
            public final void onInitFailed(int i, String str) {
                if (initListener != null) {
                    initListener.onInitFailed(i, str);
                }
            }

            @Override
            public final void onInitSuccess() {
                // Runs on the init pool thread; hasInit is volatile so callers on other threads
                // see it.
                VivoOfflineSynthesiseEngine.this.hasInit = true;
                if (initListener != null) {
                    initListener.onInitSuccess();
                }
                LogUtil.d(VivoOfflineSynthesiseEngine.TAG, "engine version | " + getVersion());
            }
        });
        return this;
    }

    @Override
    public boolean isDestroy() {
        return this.hasDestoryed;
    }

    @Override
    public boolean isInit() {
        return this.hasInit;
    }

    @Override
    public boolean isSpeaking() {
        return this.mSpeechSynthesiser != null && this.mSpeechSynthesiser.isSpeaking();
    }

    @Deprecated
    public VivoSynthesiseClient newTtsClient(SpeechRequest speechRequest, ISynthesizeListener iSynthesizeListener) {
        if (this.mSpeechSynthesiser == null) {
            throw new VivoTtsException(40001, "engine not init or init failed");
        } else if (speechRequest == null) {
            throw new VivoTtsException(40100, "request can not be null");
        } else {
            this.mVivoTtsClient = new VivoSynthesiseClient(this.mSpeechSynthesiser, speechRequest, iSynthesizeListener);
            return this.mVivoTtsClient;
        }
    }

    @Override
    public int pause() {
        return this.mSpeechSynthesiser == null ? 40001 : this.mSpeechSynthesiser.pause();
    }

    @Override
    public int resume() {
        return this.mSpeechSynthesiser == null ? 40001 : this.mSpeechSynthesiser.resume();
    }

    @Override
    public int speak(SpeechRequest speechRequest, ISynthesizeListener iSynthesizeListener) {
        // The null request is checked first, so it yields 40100 even before init. Any speech in
        // progress is stopped first, so the new request replaces it.
        if (speechRequest == null) return 40100;
        else if (this.mSpeechSynthesiser == null) return 40001;
        else {
            if (this.mSpeechSynthesiser.isSpeaking()) {
                this.mSpeechSynthesiser.stop();
            }
            Bundle bundle = speechRequest.getBundle();
            return this.mSpeechSynthesiser.speak(bundle, iSynthesizeListener);
        }

    }

    @Override
    public int stop() {
        return this.mSpeechSynthesiser == null ? 40001 : this.mSpeechSynthesiser.stop();
    }
}
