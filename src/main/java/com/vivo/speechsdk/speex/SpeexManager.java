/*
 * Holds one process-wide Speex decoder behind a holder-based singleton and forwards decode calls
 * to it. decode returns null until init has run. init and destory flip decoderHasInit, so
 * repeating either call does nothing, and decoding only works between them. getFrameSize is a
 * separate pure lookup of frame sizes by sample rate and quality level.
 */
package com.vivo.speechsdk.speex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeexManager {
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface Mode {

    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface SampleRate {

    }


    /**
     * Speex 模式 16khz（wideband）采样
     */
    public static final int SPEEX_WB_MODE = 1;
    /**
     * Speex 模式 32khz（ultra-wideband）采样
     */
    public static final int SPEEX_UWB_MODE = 2;
    /**
     * Speex 模式 8khz（narrowband） 采样
     */
    public static final int SPEEX_NB_MODE = 3;

    /**
     * 16khz 采样率
     */
    public static final int SAMPLE_RATE_16K = 16000;
    /**
     *
     * 8Kz  采样率
     */
    public static final int SAMPLE_RATE_8K = 8000;

    /**
     * 压缩等级
     */
    private static final int COMPRESSION_LEVEL = 8;
    /**
     * 8khz采样率时 对应的帧大小
     */
    private static final int[] _8K = {6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62};

    /**
     * 16khz采样率时 对应的帧大小
     */
    private static final int[] _16K = {10, 15, 20, 25, 32, 42, 52, 60, 70, 86, 106};
    private final AtomicBoolean encoderHasInit = new AtomicBoolean(false);
    private final AtomicBoolean decoderHasInit = new AtomicBoolean(false);

    private SpeexManager() {

    }

    public static SpeexManager getInstance() {
        return Holder.mInstance;
    }


    public byte[] decode(byte[] encodeBuffer, int size) {
        if (decoderHasInit.get()) {
            return SpeexDecoder.decode(encodeBuffer, size);
        }
        return null;
    }

    public void destory() {
        if (decoderHasInit.get()) {
            SpeexDecoder.destory();
            decoderHasInit.set(false);
        }
    }

    /**
     * 根据采样率和质量等级（0-10）返回帧大小，其他采样率按 16khz 压缩等级处理
     */
    public int getFrameSize(@SampleRate int sampleRate, int quantity) {
        // quantity indexes the 11-entry tables directly, so any value outside 0-10 is rejected
        // before a lookup could go out of bounds.
        if (quantity < 0 || quantity > 10) {
            throw new IllegalArgumentException("quantity illegal must be 0-10");
        }

        if (sampleRate == SAMPLE_RATE_8K) {
            return _8K[quantity];
        } else if (sampleRate == SAMPLE_RATE_16K) {
            return _16K[quantity];
        }
        // For example, a rate of 32000 ignores quantity entirely and returns _16K[8], which is 70.
        return _16K[COMPRESSION_LEVEL];
    }

    public void init() {
        if (!decoderHasInit.get()) {
            // The decoder is always set up at 16 kHz with COMPRESSION_LEVEL 8, whatever rate
            // getFrameSize is later asked about.
            SpeexDecoder.init(1, SAMPLE_RATE_16K, COMPRESSION_LEVEL);
            decoderHasInit.set(true);
        }
    }

    /**
     * The instance is created only when getInstance first touches Holder, and class initialisation
     * guarantees that creation happens once.
     */
    static class Holder {
        public static SpeexManager mInstance = new SpeexManager();
    }
}
