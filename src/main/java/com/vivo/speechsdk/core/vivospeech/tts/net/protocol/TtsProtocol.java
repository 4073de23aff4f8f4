/*
 * Defines the field names and value constants of the TTS synthesis request and turns a
 * ProtocolRequest into the JSON text sent to the server. buildRequestJson copies the request's
 * fields, adds the caller's nonce and signature, Base64-encodes the text, and appends device and
 * app details read from VivoTtsSpeechCore. getMimeType maps a sample rate to the audio/L16 MIME
 * string used for the auf field. generateSign builds its signature input from the same Base64 text
 * that the request carries.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.protocol;

import android.util.Base64;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.security.Sign;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tts 请求协议
 *
 */
public final class TtsProtocol {
    private static final String TAG = "Protocol";

    public static final String KEY_APP = "app";
    public static final String KEY_APP_VER = "appVer";
    public static final String KEY_MODEL = "model";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_SYS_VER = "sysVer";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_ENCODING = "encoding";
    public static final String KEY_TEXT = "text";
    public static final String KEY_LANG_TYPE = "langType";
    public static final String KEY_PITCH = "pitch";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_VCN = "vcn";
    public static final String KEY_AUF = "auf";
    public static final String KEY_AUE = "aue";

    public static final String KEY_NONCE_STR = "nonce_str";
    public static final String KEY_TASK_ID = "taskid";
    public static final String KEY_DEVICE_ID = "deviceid";
    /**
     * Same key string as KEY_APP; buildRequestJson writes the package name under it.
     */
    public static final String KEY_APP_PKG = "app";

    // app id
    public static final String KEY_APP_ID = "appId";

    // 合成得到音频的采样率为 16Kh 的采样音频
    public static final int SAMPLE_RATE_16K = 16000;

    // 合成得到音频的采样率为 24Kh 的采样音频
    public static final int SAMPLE_RATE_24K = 24000;

    // 合成得到音频的采样率为 32Kh 的采样音频
    public static final int SAMPLE_RATE_32K = 32000;

    // 合成得到音频的采样率为 48Khz 的采样音频
    public static final int SAMPLE_RATE_48K = 48000;

    /**
     * Linear 16-bit PCM MIME types; ProtocolRequest defaults auf to the 16 kHz one.
     */
    public static final String MIME_RATE_8K = "audio/L16;rate=8000";
    public static final String MIME_RATE_16K = "audio/L16;rate=16000";
    public static final String MIME_RATE_24K = "audio/L16;rate=24000";
    public static final String MIME_RATE_32K = "audio/L16;rate=32000";
    public static final String MIME_RATE_48K = "audio/L16;rate=48000";


    public static final int ENCODING_TYPE_0 = 0;
    public static final int ENCODING_TYPE_1 = 1;
    public static final int ENCODING_TYPE_2 = 2;
    public static final int ENCODING_TYPE_3 = 3;

    // 简体中文
    public static final String LANG_ZH_CHS = "zh-CHS";
    // 美式英语
    public static final String LANG_EN_US = "en-USA";

    // 法语
    public static final String LANG_FR = "fr";

    /**
     * Defaults for the speed, volume and pitch request fields.
     */
    public static final int DEFAULT_SPEED = 50;
    public static final int DEFAULT_VOLUME = 50;
    public static final int DEFAULT_PITCH = 50;
    public static final String VOICE_MAN = "man";
    public static final String VOICE_WOMEN = "women";


    /**
     * Any rate not listed, such as 8000 or 44100, falls back to the 16 kHz type, so MIME_RATE_8K
     * is never returned here.
     */
    public static String getMimeType(int sampleRate) {
        String mime;
        switch (sampleRate) {
            case SAMPLE_RATE_32K:
                mime = MIME_RATE_32K;
                break;
            case SAMPLE_RATE_48K:
                mime = MIME_RATE_48K;
                break;
            case SAMPLE_RATE_24K:
                mime = MIME_RATE_24K;
                break;
            case SAMPLE_RATE_16K:
            default:
                mime = MIME_RATE_16K;
                break;
        }

        return mime;
    }

    /**
     * 构造请求参数
     *
     * @param reqData      请求参数
     * @param randomNumber 随机数
     * @param sign         签名
     * @return 请求json, 出错时为null
     */
    public static String buildRequestJson(final ProtocolRequest reqData, String randomNumber, String sign) {
        // If a put throws JSONException, the message is logged and null is returned, so callers
        // must check for null.
        try {
            JSONObject data = new JSONObject();
            data.put(KEY_APP_ID, reqData.getAppId());
            data.put(KEY_DEVICE_ID, reqData.getDeviceId());
            data.put(KEY_TASK_ID, reqData.getTaskId());
            data.put(KEY_NONCE_STR, randomNumber);
            data.put(KEY_AUE, reqData.getAue());
            data.put(KEY_AUF, reqData.getAuf());
            data.put(KEY_VCN, reqData.getVcn());
            data.put(KEY_SPEED, reqData.getSpeed());
            data.put(KEY_VOLUME, reqData.getVolume());
            data.put(KEY_PITCH, reqData.getPitch());
            data.put(KEY_LANG_TYPE, reqData.getLangType());
            // Text must not be null: base64Encode would throw NullPointerException, which the
            // JSONException catch does not handle.
            data.put(KEY_TEXT, base64Encode(reqData.getText()));
            data.put(KEY_ENCODING, reqData.getEncoding());
            // The signature is used as given; it must be computed over the same appId, deviceId,
            // taskId, nonce and Base64 text written here, as generateSign does.
            data.put(KEY_SIGN, sign);
            // These device and app values come from static getters, not from reqData.
            data.put(KEY_SYS_VER, VivoTtsSpeechCore.getSysVer());
            data.put(KEY_PRODUCT, VivoTtsSpeechCore.getProduct());
            data.put(KEY_MODEL, VivoTtsSpeechCore.getModel());
            data.put(KEY_APP_VER, VivoTtsSpeechCore.getAppVer());
            data.put(KEY_APP_PKG, VivoTtsSpeechCore.getPkg());
            return data.toString();
        } catch (JSONException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return null;
    }


    /**
     * Request fields with defaults. The fields are public, while the chained setters and the
     * getters are private and reachable only inside TtsProtocol, so outside code sets the fields
     * directly.
     */
    public static final class ProtocolRequest {
        public String appId;
        public String deviceId;
        public String text;
        /**
         * Defaults: taskId "app", aue ENCODING_TYPE_3, 16 kHz auf, man voice, 50 for speed, volume
         * and pitch, simplified Chinese, utf-8.
         */
        public String taskId = "app";
        public int aue = TtsProtocol.ENCODING_TYPE_3;
        public String auf = TtsProtocol.MIME_RATE_16K;
        public String vcn = TtsProtocol.VOICE_MAN;
        public int speed = TtsProtocol.DEFAULT_SPEED;
        public int volume = TtsProtocol.DEFAULT_VOLUME;
        public int pitch = TtsProtocol.DEFAULT_PITCH;
        public String langType = TtsProtocol.LANG_ZH_CHS;
        public String encoding = "utf-8";

        /**
         * 创建请求参数
         */
        private static ProtocolRequest create() {
            // Returns a request that holds the field defaults above.
            return new ProtocolRequest();
        }

        private ProtocolRequest setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        private ProtocolRequest setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        private ProtocolRequest setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        private ProtocolRequest setAue(int aue) {
            this.aue = aue;
            return this;
        }

        private ProtocolRequest setAuf(String auf) {
            this.auf = auf;
            return this;
        }

        private ProtocolRequest setVcn(String vcn) {
            this.vcn = vcn;
            return this;
        }

        private ProtocolRequest setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        private ProtocolRequest setLangType(String langType) {
            this.langType = langType;
            return this;
        }

        private ProtocolRequest setPitch(int pitch) {
            this.pitch = pitch;
            return this;
        }

        private ProtocolRequest setVolume(int volume) {
            this.volume = volume;
            return this;
        }

        private ProtocolRequest setText(String text) {
            this.text = text;
            return this;
        }

        private ProtocolRequest setEncoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        private String getAppId() {
            return appId;
        }

        private String getDeviceId() {
            return deviceId;
        }

        private String getTaskId() {
            return taskId;
        }

        private int getAue() {
            return aue;
        }

        private String getAuf() {
            return auf;
        }

        private String getVcn() {
            return vcn;
        }

        private int getSpeed() {
            return speed;
        }

        private int getVolume() {
            return volume;
        }

        private int getPitch() {
            return pitch;
        }

        private String getLangType() {
            return langType;
        }

        private String getText() {
            return text;
        }

        private String getEncoding() {
            return encoding;
        }
    }

    /**
     * Encodes the UTF-8 bytes of msg; NO_WRAP keeps the output on one line, e.g. "hi" becomes
     * "aGk=".
     */
    public static String base64Encode(String msg) {
        return Base64.encodeToString(msg.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);
    }

    private static String generateSign(final String appId, final String deviceId, final String taskId,
                                       final String text, final String randomNumber, final String certificate) {

        // The text is Base64-encoded here as well, so the signed value equals the text field that
        // buildRequestJson sends; the certificate goes to Sign.sign along with these fields.
        Sign.SignInfo signInfo = new Sign.SignInfo();
        signInfo.mText = TtsProtocol.base64Encode(text);
        signInfo.mTaskId = taskId;
        signInfo.mNonceStr = randomNumber;
        signInfo.mDeviceId = deviceId;
        signInfo.mAppId = appId;

        return Sign.sign(signInfo, certificate);
    }

}
