/*
 * Test-mode handler that feeds a local PCM file into the chain as if it came from the server. The
 * first event_tts_start creates and starts a file recorder; later start events only forward. Each
 * recorded chunk is Opus-encoded and decoded again through OpusManager and sent on as
 * event_tts_ws_audio_data, and when the recorder stops, an empty result with status 2 marks the
 * end of audio.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.audio.FileAudioRecoder;
import com.vivo.speechsdk.core.vivospeech.tts.audio.IRecoderListener;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class DebugHandler implements ChainHandler {
    private static final String TAG = "DebugHandler";
    FileAudioRecoder recoder;

    /**
     * Reads little-endian 16-bit samples; an odd trailing byte is dropped, e.g. 6 bytes give 3
     * shorts and 5 bytes give 2.
     */
    private static short[] toShortArray(byte src[]) {
        if (src == null) {
            return null;
        }
        int count = src.length >> 1;
        short[] dst = new short[count];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dst);
        return dst;
    }

    @Override
    public void handle(final HandlerCtx ctx, final String eventName, final Object obj) {
        if ("event_tts_start".equals(eventName)) {
            if (null == recoder) {
                recoder = new FileAudioRecoder();
                recoder.prepare("/sdcard/speechsdk/testMode/tts/input/test22.pcm", 1, 24000, 1, 16);
                recoder.startAsync(new IRecoderListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRecoder(byte[] buffer, int size) {
                        long start = System.currentTimeMillis();
                        TtsResult.TtsData data = new TtsResult.TtsData();
                        // Only the first size bytes belong to this callback, so the rest of the
                        // buffer is cut off before encoding.
                        byte[] pcmBytes = Arrays.copyOf(buffer, size);
                        byte[] encodePcm = OpusManager.getInstance().encode(
                                toShortArray(pcmBytes));
                        byte[] decodePcm = OpusManager.getInstance().decode(encodePcm);
                        // A failed decode drops only this chunk; nothing is forwarded for it and
                        // recording continues.
                        if (decodePcm == null) {
                            LogUtil.d(TAG, "decode failed, chunk skipped");
                            return;
                        }
                        data.audio = decodePcm;
                        data.audioLength = decodePcm.length;
                        TtsResult result = new TtsResult("",0,"",data);
                        ctx.process("event_tts_ws_audio_data", result);
                        LogUtil.d(TAG, "encode and decode duration | " + (System.currentTimeMillis() - start));
                    }

                    @Override
                    public void onStop() {
                        // Status 2 with zero-length audio is the same end marker TtsWsClient uses
                        // to finish receiving, and LogHandler stops its file on it.
                        TtsResult.TtsData data = new TtsResult.TtsData();
                        data.audio = new byte[0];
                        data.audioLength = 0;
                        data.status = 2;
                        TtsResult result = new TtsResult("",0,"",data);
                        ctx.process("event_tts_ws_audio_data", result);
                    }
                });
            }
        }
        ctx.process(eventName, obj);
    }
}
