/*
 * A process-wide singleton that passes PCM `short` arrays to `Opus.encode` and byte arrays to
 * `Opus.decode`, with one encoder and one decoder session. `init` (or `initEncoder`/`initDecoder`)
 * must come first, because `encode` and `decode` return null while their flag is unset, including
 * after `destroy`. `encode` and `decode` lock only their holder object. `init` and `destroy` lock
 * the manager. The destroy methods also take the holder lock, so they wait for an encode or decode
 * already in progress.
 */
package com.vivo.speechsdk.core.internal.audio.opus;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OpusManager {

    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_24K = 24000;
    public static final int SAMPLE_RATE_32K = 32000;
    public static final int SAMPLE_RATE_48K = 48000;
    private static final String TAG = "OpusManager";

    /**
     * Set when a session is initialized and passed as the second argument of every
     * `encode`/`decode` call. Both stay at 16000 until an init call changes them.
     */
    private static int mDefDecodeSampleRate = SAMPLE_RATE_16K;
    private static int mDefEncodeSampleRate = SAMPLE_RATE_16K;

    private final OpusEncoderHolder mOpusEncoder = new OpusEncoderHolder();
    private final OpusDecoderHolder mOpusDecoder = new OpusDecoderHolder();

    /**
     * Set by `initEncoder` and cleared by `destroyEncoder`. While it is set, another `initEncoder`
     * does nothing, so choosing a new rate needs `destroyEncoder` first.
     */
    private final AtomicBoolean encoderHasInit = new AtomicBoolean(false);
    private final AtomicBoolean decoderHasInit = new AtomicBoolean(false);

    static class OpusEncoderHolder {

        private OpusEncoderHolder() {}

        public byte[] encode(short[] src, int len) {
            return Opus.encode(src, len);
        }
    }


    static class OpusDecoderHolder {

        private OpusDecoderHolder() {}

        public byte[] decode(byte[] src, int length) {
            return Opus.decode(src, length);
        }
    }

    static class OpusHolder {

        /**
         * The instance is created when `OpusHolder` is first initialized by `getInstance()`; JVM
         * class initialization makes this happen once and thread-safely.
         */
        private static final OpusManager mOpusManager = new OpusManager();

        private OpusHolder() {}
    }

    private OpusManager() {}

    public static OpusManager getInstance() {
        return OpusHolder.mOpusManager;
    }

    public final byte[] decode(byte[] src) {
        synchronized (mOpusDecoder) {
            // Null input or an uninitialized decoder returns null without calling into `Opus`.
            if ((src == null) || (decoderHasInit.get() == false)) {
                return null;
            }

            return mOpusDecoder.decode(src, mDefDecodeSampleRate);
        }

    }

    public final synchronized void destroy() {
        destroyEncoder();
        destroyDecoder();
    }

    public final synchronized void destroyDecoder() {
        // Holding the decoder lock makes any later `decode` see the cleared flag rather than use a
        // destroyed session.
        synchronized (mOpusDecoder) {
            if (decoderHasInit.get() == true) {
                Opus.destroyDecoder();
                decoderHasInit.set(false);
            }
        }

    }

    public final synchronized void destroyEncoder() {
        synchronized (mOpusEncoder) {
            if (encoderHasInit.get() == true) {
                Opus.destroyEncoder();
                encoderHasInit.set(false);
            }
        }

    }

    public final byte[] encode(short[] src) {
        synchronized (mOpusEncoder) {
            if ((src == null) || (encoderHasInit.get() == false)) {
                return null;
            }
            return mOpusEncoder.encode(src, mDefEncodeSampleRate);
        }
    }

    public final void init() {
        init(SAMPLE_RATE_16K, SAMPLE_RATE_16K);
    }

    /**
     * For example, `init(16000, 48000)` encodes with rate 16000 and decodes with 48000, but only
     * for sessions not already initialized.
     */
    public final synchronized void init(int encodeSampleRate, int decodeSampleRate) {
        initEncoder(encodeSampleRate);
        initDecoder(decodeSampleRate);
    }

    public final synchronized void initDecoder(int sampleRateHz) {
        // A repeated call is ignored. `initDecoder(48000)` after `init()` keeps decoding at 16000.
        if (!decoderHasInit.get()) {
            mDefDecodeSampleRate = sampleRateHz;
            Opus.initOpusDecoder(sampleRateHz);
            decoderHasInit.set(true);
        }

    }

    public final synchronized void initEncoder(int sampleRateHz) {
        if (!encoderHasInit.get()) {
            mDefEncodeSampleRate = sampleRateHz;
            Opus.initOpusEncoder(sampleRateHz);
            encoderHasInit.set(true);
        }
    }
}
