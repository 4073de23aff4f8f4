/*
 * Reshapes a translation reply. The "translation" text in "data" is split into a trimmed
 * "translate" array, and "freq" is clamped to between 1000 and 3000 ms. The data version given at
 * construction picks the output: the whole response with the updated "data" for the newer parse
 * version, otherwise only the "data" object, or "{}" when it is absent.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateConverter extends BaseConverter {

    /**
     * Checked with Utils.isNewDataParseVersion to choose the output shape.
     */
    private int dataVersion = 1;

    public TranslateConverter(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    @Override
    protected Object parse(JSONObject result) throws JSONException {
        return parseTranslation(result);
    }

    protected String parseTranslation(JSONObject result) throws JSONException {
        JSONObject data = result.optJSONObject("data");
        if (data != null) {
            // optString returns "" for a missing key, so a reply without "translation" still gets
            // "translate": [""].
            String translation = data.optString("translation");
            String freq = data.optString("freq");
            if (translation != null) {
                String[] strings = null;
                // For example, "Hello \nWorld" becomes ["Hello","World"] after trimming.
                if (translation.contains("\n")) {
                    strings = translation.split("\n");
                } else {
                    strings = new String[1];
                    strings[0] = translation;
                }
                JSONArray array = new JSONArray();
                for (String str : strings) {
                    array.put(str.trim());
                }
                data.put("translate", array);

                // freq 限制在1s - 3s之间
                long freqInt = 1000L;
                // A missing or non-numeric freq keeps 1000. For example, "500" becomes 1000,
                // "2500" stays 2500 and "5000" becomes 3000.
                if(freq != null){
                    try {
                        freqInt = Long.valueOf(freq).longValue();
                    } catch (NumberFormatException e){
                        LogUtils.i("freq number parse error!");
                    }
                }
                freqInt = freqInt < 1000L ? 1000L : freqInt;
                freqInt = freqInt > 3000L ? 3000L : freqInt;
                data.put("freq", freqInt);
            }

        }

        if (Utils.isNewDataParseVersion(dataVersion)) {
            result.put("data", data);
            return result.toString();
        }

        return data == null? "{}" : data.toString();
    }
}
