package com.vivo.speechsdk.core.vivospeech.tts;

/**
 * Parameter keys shared by the TTS engines. The string values are what the engine looks up, so
 * changing one breaks callers that pass the literal. Examples marked as String, int or boolean
 * give the value type expected under each key. VivoTtsConstants redeclares several of these fields
 * with identical strings, hiding them in that class.
 */
public class BaseConstants {

    /**
     * 设置插件apk包名，指定访问该包名对应的插件离线资源。
     *        格式：String
     *        示例：pluginTTS.setParams("key_package", "com.example.test");
     */
    public static final String KEY_PACKAGE = "key_package";

    /**
     * 设置合成文本，支持合成过程中切换
     *          格式：String
     *          示例：pluginTTS.setParams("key_text", "测试");
     */
    public static final String KEY_TEXT = "key_text";

    /**
     * 设置下一段合成文本，合成该段文本会抢占当前合成将要播报的文本
     *          格式：String
     *          示例：pluginTTS.setParams("key_next_text", "你好");
     */
    public static final String KEY_NEXT_TEXT = "key_next_text";

    /**
     * 设置合成文本的编码格式
     *          格式：String
     *          示例：pluginTTS.setParams("key_text_encode", "GBK");
     */
    public static final String KEY_TEXT_ENCODE = "key_text_encode";

    /**
     * 设置合成文本语言类型
     *          格式：int
     *          示例：pluginTTS.setParams("key_language", 0);
     */
    public static final String KEY_LANGUAGE = "key_language";

    /**
     * 发音人参数
     *          格式：String
     *          示例：pluginTTS.setParams("key_speaker", "voice_xiaoyun");
     */
    @Deprecated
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
     * 设置是否网络流式合成
     *          格式：boolean
     *          示例：pluginTTS.setParams("key_stream", true);
     */
    public static final String KEY_STREAM = "key_stream";

    /**
     * 设置合成音频保存路径，格式：String。
     *          格式：String
     *          示例：pluginTTS.setParams("key_save_audio_path", "/sdcard/tts.pcm");
     *          注意：需要写SD卡权限
     */
    public static final String KEY_SAVE_AUDIO_PATH = "key_save_audio_path";

    /**
     * 设置合成音频保存格式，保存路径为KEY_SAVE_AUDIO_PATH设置的路径。
     *          格式：String
     *          示例：pluginTTS.setParams("key_save_audio_format", "pcm");
     */
    public static final String KEY_SAVE_AUDIO_FORMAT = "key_save_audio_format";

    /**
     * 追加朗读、录音功能开关
     *      格式：boolean
     *      示例：pluginTTS.setParams("key_save_audio_append", true);
     */
    public static final String KEY_SAVE_AUDIO_APPEND = "key_save_audio_append";

    /**
     * 是否请求系统AudioFocus，设置false不请求
     *      格式：boolean
     *      示例：pluginTTS.setParams("key_audio_focus", true);
     */
    public static final String KEY_REQUEST_AUDIO_FOCUS = "key_audio_focus";

    /**
     * 设置引擎资源类型。
     *      格式：int
     *      示例：pluginTTS.setParams("key_res_path_type", 1);
     */
    public static final String KEY_RES_PATH_TYPE = "key_res_path_type";

    /**
     * 设置TTS合成资源路径。
     *      格式：String
     *      示例：pluginTTS.setParams("key_tts_res_path", "/sdcard/tts/resinfo.json");
     */
    public static final String KEY_TTS_RES_PATH = "key_tts_res_path";


}
