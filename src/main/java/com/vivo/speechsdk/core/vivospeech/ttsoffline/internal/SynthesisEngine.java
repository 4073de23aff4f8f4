package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import android.os.Bundle;

/**
 * <p>
 * Synthesize Engine
 */
public interface SynthesisEngine {

    /**
     * Initialize the engine from a path.
     *
     * @param voiceName path passed to the native engine
     */
    int initEngine(String voiceName);

    /**
     * Initialize the engine from in-memory resources.
     *
     * @param conf first resource buffer
     * @param data second resource buffer
     */
    int initEngineFromAssets(byte[] conf, byte[] data);

    /**
     * Start synthesize.
     *
     * @param text     content
     * @param params   params
     * @param callback callback
     */
    int synthesize(String text, Bundle params, SynthesisCallback callback);

    /** Stop the current synthesis. */
    int stopSynthesis();

    /**
     * Get engine version
     */
    int getVersion();

    /**
     * Judge if the engine is busy.
     */
    boolean isBusy();

    /**
     * Destroy the engine.
     */
    int destroy();

    /**
     * Judge if the engine is initialized already.
     */
    boolean isEngineReady();
}
