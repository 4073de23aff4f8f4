/*
 * Turns one JSON text-to-speech response into a TtsResult with decoded audio and a text position
 * read from a progress field written as offset-total. It holds no state, so one instance can parse
 * any number of messages. A non-zero error_code yields a result that has no data, and an empty
 * data field or any failure while parsing yields null.
 */
package com.vivo.speechsdk.core.vivospeech.tts.parser;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class VivoResultParser implements ResultParser {

    private final static String TAG = "VivoParser";

    private static TtsResult parseResponse(String response) {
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
                    // getString throws when audio is absent, so such a message yields null.
                    String audioB64 = jsonObj.getString("audio");

                    byte[] audio = android.util.Base64.decode(audioB64.replace("\\", ""), android.util.Base64.DEFAULT);

                    // A progress value of "12-40" gives offset 12 and total 40.
                    String progress = jsonObj.optString("progress", "");
                    int frame = jsonObj.optInt("slice");
                    TtsResult.TtsData ttsData = new TtsResult.TtsData();
                    String[] progressSplit = new String[2];
                    // Without progress both parts stay null, so the number parsing below throws
                    // and the generic catch returns null. A value with no dash ends the same way.
                    if (!TextUtils.isEmpty(progress)) {
                        progressSplit = progress.split("-");
                    }
                    ttsData.offset = Integer.valueOf(progressSplit[0]);
                    ttsData.total = Integer.valueOf(progressSplit[1]);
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
            LogUtil.e(TAG, TAG, e);
        } catch (Exception e) {
            TtsResult parseResult = null;
            LogUtil.e(TAG, TAG, e);
            return parseResult;
        }
        return null;
    }

    @Override
    public final Object parse(String data) {
        return parseResponse(data);
    }
}
