/*
 * Replaces each TtsResult's Opus audio in place with decoded PCM before passing it on. Results
 * that fail to decode are not forwarded. The same holds for TtsResults with null data and for
 * audio events whose object is not a TtsResult. Every other event passes through unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

public final class OpusDecoderHandler implements ChainHandler {
    private static final String TAG = "OpusDecoderHandler";

    @Override
    public void handle(HandlerCtx ctx, String eventName, Object obj) {
        if ("event_tts_ws_audio_data".equals(eventName)) {
            if (obj instanceof TtsResult) {
                TtsResult ttsResult = (TtsResult) obj;
                TtsResult.TtsData ttsData = ttsResult.data;
                if (ttsData != null) {
                    byte[] decodePcm = OpusManager.getInstance().decode(ttsData.audio);
                    if (decodePcm != null) {
                        // The same object is changed, so later handlers see PCM bytes, and
                        // audioLength now matches the decoded length.
                        ttsData.audio = decodePcm;
                        ttsData.audioLength = decodePcm.length;
                        ctx.process("event_tts_ws_audio_data", obj);
                    } else {
                        // The chunk is not forwarded, so if it was the status 2 chunk, later
                        // handlers never see the end marker.
                        LogUtil.e(TAG, "opus decoder data null");
                    }
                }
            }
        } else {
            ctx.process(eventName, obj);
        }
    }
}
