/*
 * Decodes Speex-encoded audio chunks to PCM in place before they travel further down the chain.
 * For EVENT_WS_AUDIO_DATA the TtsResult's audio bytes and length are replaced with SpeexManager's
 * output and the same object is forwarded; every other event passes through unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;
import com.vivo.speechsdk.speex.SpeexManager;

/**
 * Description: Encapsulation of Speex decoder operation.
 */
public final class SpeexDecoderHandler implements ChainHandler {

    private static final String TAG = "SpeexDecoderHandler";

    @Override
    public final void handle(HandlerCtx ctx, String event, Object obj) {
        // Audio events are forwarded only when decoding succeeds. A non-TtsResult, null data or
        // null decoder output stops the event here.
        if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
            if (obj instanceof TtsResult) {
                TtsResult ttsResult = (TtsResult) obj;
                if (ttsResult.data != null) {
                    byte[] pcmData = SpeexManager.getInstance().decode(ttsResult.data.audio, ttsResult.data.audioLength);
                    if (pcmData != null) {
                        ttsResult.data.audio = pcmData;
                        ttsResult.data.audioLength = pcmData.length;
                        ctx.process(TtsChannelChain.EVENT_WS_AUDIO_DATA, ttsResult);
                    } else {
                        LogUtil.e(TAG, "speex decoder data null");
                    }
                }
            }
        } else {
            ctx.process(event, obj);
        }
    }
}
