/*
 * Receives session-created, audio-chunk, completion and error notifications from offline
 * synthesis.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

public interface SynthesisCallback {

    void onSessionCreated(long sid);

    void onAudioData(byte[] audio, AudioInfo info);

    void onComplete();

    void onError(int errorCode, String message);
}
