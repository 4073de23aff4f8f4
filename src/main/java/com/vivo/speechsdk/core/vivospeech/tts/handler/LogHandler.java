/*
 * Saves synthesized audio to a PCM file. The first audio result creates a randomly named file in
 * the PCM cache directory, and each TtsResult's audioLength bytes are appended. The store is
 * stopped when a chunk has status 2, and on event_tts_close it is stopped and released. Every
 * event is forwarded unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.internal.store.FileStoreManager;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.io.File;

/**
 * 用于保存合成后的pcm音频
 */
public final class LogHandler implements ChainHandler {
    private static final String TAG = "LogHandler";
    private IFileStore fileStore;

    @Override
    public void handle(HandlerCtx ctx, String eventName, Object obj) {
        LogUtil.v(TAG, "LogHandler event =" + eventName);
        if ("event_tts_ws_audio_data".equals(eventName)) {
            if (obj instanceof TtsResult) {
                // The store is created lazily, so a session that produces no audio creates no
                // file.
                if (fileStore == null) {
                    File file = new File(VivoTtsSpeechCore.getPcmFileCacheDir(), FileStoreManager.getRandomPcmFileName());
                    fileStore = new PcmFileStore(file.getAbsolutePath(), false);
                }
                TtsResult.TtsData ttsData = ((TtsResult) obj).data;
                // Writes audioLength bytes from offset 0, so audioLength must not exceed the audio
                // array length.
                fileStore.write(ttsData.audio, 0, ttsData.audioLength);
                if (ttsData.status == 2) {
                    fileStore.stop(false);
                }
            }
        } else if ("event_tts_close".equals(eventName)) {
            if (fileStore != null) {
                fileStore.stop(false);
                // Clearing the store makes the next audio after a close start a new file.
                fileStore = null;
            }
        }
        ctx.process(eventName, obj);
    }
}
