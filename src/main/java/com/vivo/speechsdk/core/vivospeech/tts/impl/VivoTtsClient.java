/*
 * Picks a synthesis service from the request's audio encoding and passes every playback call
 * straight to it. An encoding value of 3 selects HttpTtsSynthesizer, and any other value selects
 * VivoSynthesizer.
 */
package com.vivo.speechsdk.core.vivospeech.tts.impl;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsEngine;
import com.vivo.speechsdk.core.vivospeech.tts.HttpTtsSynthesizer;
import com.vivo.speechsdk.core.vivospeech.tts.VivoSynthesizer;

public class VivoTtsClient {

    private static final String TAG = "VivoTtsClient";

    private SynthesizeService mSynthesizeService;

    public VivoTtsClient(VivoTtsEngine engine, final SpeechRequest request, ISynthesizeListener listener) {
        // With no request or no bundle, no service is created, so the other methods need both.
        // Bundle.getInt yields 0 for a missing key, which selects VivoSynthesizer.
        if (request != null && request.getBundle() != null) {
            int audioCode = request.getBundle().getInt("key_audio_encode");
            if (audioCode == 3) {
                mSynthesizeService = new HttpTtsSynthesizer(engine, request, listener);
            } else {
                mSynthesizeService = new VivoSynthesizer(engine, request, listener);
            }
        }
    }

    public void destroy() {
        // On destroy a VivoSynthesizer is force-stopped, while the other service gets an ordinary
        // stop.
        if (mSynthesizeService instanceof VivoSynthesizer) {
            ((VivoSynthesizer) mSynthesizeService).forceStop();
        } else {
            mSynthesizeService.stop();
        }
    }

    public boolean isSpeaking() {
        return mSynthesizeService.isSpeaking();
    }

    public int pause() {
        return mSynthesizeService.pause();
    }

    public int resume() {
        return mSynthesizeService.resume();
    }

    public int speak() {
        return mSynthesizeService.speak();
    }

    public int stop() {
        return mSynthesizeService.stop();
    }

}
