/*
 * Integer keys for the TTS timing spans passed to LogCollector, and the names those keys print as
 * in its log lines.
 */
package com.vivo.speechsdk.core.vivospeech.tts.log;

/**
 * tts耗时记录
 *
 */
public class LogConstant {
    // 首包耗时
    public final static int PER_FIRST_BYTE_DURATION = 2;
    // tts合成耗时
    public final static int PER_TTS_DURATION = 3;

    // 开始播放耗时
    public final static int PER_START_PLAY_DURATION = 1;


    // 播放耗时
    public final static int PER_PLAY_DURATION = 4;

    /**
     * 获取耗时类型对应的耗时字符串
     */
    public static String getLogTypeName(int logType) {
        String name;
        switch (logType) {
            case PER_FIRST_BYTE_DURATION:
                name = "first_byte_duration";
                break;
            case PER_START_PLAY_DURATION:
                name = "start_paly_duration";
                break;
            case PER_TTS_DURATION:
                name = "tts_duration";
                break;
            // Any other key, including PER_PLAY_DURATION, gets the default name.
            default:
                name = "unknow_duration";
        }

        return name;
    }
}
