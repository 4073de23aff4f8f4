package com.vivo.speechsdk.core.vivospeech.tts;

/**
 * Key and value constants for this engine. The private constructor blocks instances, and extending
 * BaseConstants makes both sets reachable from this class. KEY_TEXT_ENCODING ("key_text_encoding")
 * and the inherited KEY_TEXT_ENCODE ("key_text_encode") are different keys, so a value set under
 * one is not seen under the other. VivoTtsEngine.init compares KEY_SERVER_TYPE with VALUE_IFLYTEK
 * to choose the Speex decoder. Otherwise it reads KEY_OPUS_MODULE_ENABLE (default true) and
 * KEY_SAMPLE_RATE (default 16000) to set up the Opus decoder.
 */
public final class VivoTtsConstants extends BaseConstants {

    /**
     * 私有化构造函数
     */
    private VivoTtsConstants() {
    }

    /*基础参数*/

    /**
     * 设置商户appid，格式：String。
     *          设置示例：pluginTTS.setParams("key_appid", "test");
     */
    public static final String KEY_APPID = "key_appid";

    /**
     * 设置商户appkey，格式：String。
     *          设置示例：pluginTTS.setParams("key_appkey", "test");
     */
    public static final String KEY_APPKEY = "key_appkey";

    /**
     * 设置合成文本，支持合成过程中切换
     *          格式：String
     *          示例：pluginTTS.setParams("key_text", "测试");
     */
    public static final String KEY_TEXT = "key_text";

    /**
     * 设置合成文本的编码格式
     *          格式：String
     *          示例：pluginTTS.setParams("key_text_encoding", "GBK");
     */
    public static final String KEY_TEXT_ENCODING = "key_text_encoding";

    /**
     * 设置合成音频流类型：
     *      格式：int
     *      可选：
     *      AudioManager,STREAM_VOICE_CALL = 0
     *      AudioManager,STREAM_SYSTEM = 1
     *      AudioManager,STREAM_RING = 2
     *      AudioManager,STREAM_MUSIC = 3
     *      AudioManager,STREAM_ALARM = 4
     *      AudioManager,STREAM_NOTIFICATION = 5
     * 示例：pluginTTS.setParams("key_audio_stream_type", AudioManager.STREAM_MUSIC);
     */
    public static final String KEY_AUDIO_STREAM_TYPE = "key_audio_stream_type";

    /**
     * 设置合成音频的编码：
     *      格式：int
     *      可选：
     *      VALUE_ENCODE_PCM = 0;
     *      VALUE_ENCODE_OPUS = 1;
     *      VALUE_ENCODE_WAV = 2;
     *      VALUE_ENCODE_MP3 = 3;
     *      示例：pluginTTS.setParams("key_audio_encode", VALUE_ENCODE_PCM);
     */
    public static final String KEY_AUDIO_ENCODE = "key_audio_encode";

    /**
     * 设置合成音频的采样率：
     *      格式：int
     *      默认：16000
     */
    public static final String KEY_SAMPLE_RATE = "key_sample_rate";

    /*引擎参数*/

    /**
     * 发音人参数
     *          格式：String
     *          示例：pluginTTS.setParams("key_speaker", "yige");
     */
    public static final String KEY_SPEAKER = "key_speaker";

    /**
     * 设置合成速度
     *          格式：int
     *          示例：pluginTTS.setParams("key_speed", 25);
     */
    public static final String KEY_SPEED = "key_speed";

    /**
     * 设置合成音量
     *          格式：int
     *          示例：pluginTTS.setParams("key_volume", 5);
     */
    public static final String KEY_VOLUME = "key_volume";

    /**
     * 设置合成音调
     *          格式：int
     *          示例：pluginTTS.setParams("key_pitch", 80);
     */
    public static final String KEY_PITCH  = "key_pitch";

    /**
     * 设置合成文本语言类型
     *          格式：int
     *          示例：pluginTTS.setParams("key_language", 0);
     */
    public static final String KEY_LANGUAGE = "key_language";

    /**
     * 设置合成服务请求ServiceUrl
     *          格式：String
     *          示例：pluginTTS.setParams("key_server_url", "ws://192.168.88.88:8093/tts");
     */
    public static final String KEY_SERVER_URL = "key_server_url";

    /**
     * 设置WebSocket合成使用的传输协议类型
     *          格式：String
     *          可选：vivo, baidu, iflytek
     *          示例：pluginTTS.setParams("key_server_type", "baidu");
     */
    public static final String KEY_SERVER_TYPE = "key_server_type";

    /**
     * 是否请求系统AudioFocus，设置false不请求
     *      格式：boolean
     *      示例：pluginTTS.setParams("key_audio_focus", true);
     */
    public static final String KEY_REQUEST_AUDIO_FOCUS = "key_audio_focus";

    /**
     * 设置sdk在线合成超时时间。
     * 格式：int
     * 示例：pluginTTS.setParams("key_tts_time_out", 10000);
     */
    public static final String KEY_TTS_TIME_OUT = "key_tts_time_out";

    /**
     * WebSocket加密方式
     *        格式：String
     *        设置示例：pluginTTS.setParams("key_reg", "md5");
     */
    public static final String KEY_REG = "key_reg";

    /**
     * WebSocket加密随机数
     *        格式：String
     *        设置示例：pluginTTS.setParams("key_rdn", "abcdefg");
     */
    public static final String KEY_RDN = "key_rdn";

    /**
     * websocket host,设置示例：pluginTTS.setParams("key_websocket_host", "http://127.0.0.1:8066/");
     */
    public static final String KEY_WS_HOST = "key_websocket_host";

    /**
     * 是否起播就播放提示音
     * 格式：bool
     * 设置示例：pluginTTS.setParams("key_is_play_sound", true);
     */
    public static final String KEY_IS_PLAY_SOUND = "key_is_play_sound";

    /**
     * 设置合成音频使用的播放模块
     *         格式 String
     *         可选：
     *         VALUE_ENGINE_AI_SOUND
     *         VALUE_ENGINE_INTP65
     *         VALUE_ENGINE_INTP65_EN
     *         VALUE_ENGINE_XTTS
     *
     *         示例：pluginTTS.setParams("key_engine_type", VALUE_ENGINE_AI_SOUND);
     */
    public static final String KEY_ENGINE_TYPE = "key_engine_type";

    /**
     * 是否使用opus 插件模块，默认为true,设置false,自己处理音频数据
     *      格式：boolean
     *      默认：true
     *      示例：ttsOnlineParams.setApiParam("key_opus_module_enable", true);
     */
    public static final String KEY_OPUS_MODULE_ENABLE = "key_opus_module_enable";

    /**
     * TTS服务器类型可选值
     *       VALUE_VIVO：使用vivo TTS的websocket协议
     */
    public static final String VALUE_VIVO = "vivo";


    /**
     * 使用百度TTS的websocket协议.
     */
    public static final String VALUE_BAIDU = "baidu";

    /**
     * 使用讯飞TTS的websocket协议.
     */
    public static final String VALUE_IFLYTEK = "iflytek";

    /**
     * 音频编码格式-PCM
     */
    public static final int VALUE_ENCODE_PCM = 0;

    /**
     * 音频编码格式-OPUS
     */
    public static final int VALUE_ENCODE_OPUS = 1;

    /**
     * 音频编码格式-WAV
     */
    public static final int VALUE_ENCODE_WAV = 2;

    /**
     * 音频编码格式-MP3
     */
    public static final int VALUE_ENCODE_MP3 = 3;

    /**
     * 使用AI sound模块播报
     */
    public static final String VALUE_ENGINE_AI_SOUND = "value_ai_sound";

    /**
     * 使用INTP65模块播报
     */
    public static final String VALUE_ENGINE_INTP65 = "value_engine_intp65";

    /**
     * 使用INTP65模块播报英文
     */
    public static final String VALUE_ENGINE_INTP65_EN = "value_engine_intp65_en";

    /**
     * 使用XTTS TTS模块播报
     */
    public static final String VALUE_ENGINE_XTTS = "value_engine_xtts";

}
