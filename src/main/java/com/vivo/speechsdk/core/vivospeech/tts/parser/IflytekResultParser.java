/*
 * Turns one JSON text-to-speech response into a TtsResult. It decodes the Base64 audio and turns
 * the reported position into a character index within the text given at construction. A non-zero
 * error_code yields a result that has no data, and a missing data field or any parse failure
 * yields null.
 */
package com.vivo.speechsdk.core.vivospeech.tts.parser;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class IflytekResultParser implements ResultParser {

    private static final String TAG = "IflytekParser";
    private String text;
    private int textLength;
    private int textByteLength;

    public IflytekResultParser(final String textParam) {
        text = textParam;
        textLength = text.length();
        // Positions are scaled by the UTF-8 byte length of the text; if encoding fails, three
        // bytes per character are assumed.
        try {
            textByteLength = text.getBytes("UTF-8").length;
        } catch (Exception e) {
            textByteLength = textLength * 3;
        }
    }

    private TtsResult parseResponse(String response) {
        try {
            TtsResult parseResult = null;
            JSONObject json = new JSONObject(response);
            int errorCode = json.optInt("error_code");
            String errorMessage = json.optString("error_msg");
            String sid = json.optString("sid");
            String data = json.optString("data");
            if (errorCode != 0) {
                return new TtsResult(errorMessage, errorCode, sid, null);
            } else {
                JSONObject jsonObj = null;
                if (TextUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "onMessage json data null");
                } else {
                    jsonObj = new JSONObject(data);
                }

                if (jsonObj != null) {
                    int isLast = jsonObj.optInt("status");
                    int ced = jsonObj.optInt("ced");
                    // getString throws when audio is absent, so such a message ends in the
                    // JSONException catch and yields null.
                    String audioB64 = jsonObj.getString("audio");
                    // Backslashes are stripped before Base64 decoding.
                    byte[] audio = Base64.decode(audioB64.replace("\\", ""), Base64.DEFAULT);
                    int frame = jsonObj.optInt("slice");
                    TtsResult.TtsData ttsData = new TtsResult.TtsData();
                    // ced is treated as a position in the UTF-8 bytes and scaled to characters: a
                    // 10-character text of 30 bytes with ced 15 gives index 10 * 15 / 30 = 5.
                    int index = (int) (textLength * (ced * 1.0) / textByteLength);
                    ttsData.offset = index;
                    ttsData.total = textLength;
                    LogUtil.d(TAG, "text index " + index + " length " + textLength);
                    ttsData.slice = frame;
                    ttsData.status = isLast;
                    if (audio != null) {
                        ttsData.audio = audio;
                        ttsData.audioLength = audio.length;
                    }
                    parseResult = new TtsResult(errorMessage, errorCode, sid, ttsData);
                }
                return parseResult;
            }
        } catch (JSONException e) {
            // Both catches log the error, and each path ends in a null result.
            LogUtil.e(TAG, TAG, e);
        } catch (Exception e) {
            TtsResult parseResult = null;
            LogUtil.e(TAG, TAG, e);
            return parseResult;
        }
        return null;
    }

    public final Object parse(String paramString) {
        return parseResponse(paramString);
    }
}
