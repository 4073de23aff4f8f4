/*
 * Produces the language-list reply as a JSON string of the form {"mode":"online","language":[...]}
 * and keeps ConfigManager's online language cache current. The list defaults to the cached value.
 * A non-empty "data.langs" array replaces it and also refreshes the cache, the sync time and, when
 * "expire" is numeric, the sync interval.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageConverter extends BaseConverter {

    @Override
    protected Object parse(JSONObject result) throws JSONException {
        return parseLanguage(result);
    }

    protected String parseLanguage(JSONObject result) throws JSONException {
        JSONObject resultObj = new JSONObject();
        resultObj.put("mode", "online");
        resultObj.put("language", ConfigManager.getInstance().getOLAvailableLanguage());
        JSONObject data = result.optJSONObject("data");
        if (data != null) {
            // Locked on the class so that concurrent responses update the language list, the sync
            // time and the interval together.
            synchronized (LanguageConverter.class) {
                JSONArray langs = data.optJSONArray("langs");
                if (langs != null && langs.length() != 0) {
                    resultObj.put("language", langs);
                    // save to config cache
                    ConfigManager.getInstance().updateOLAvailableLanguage(langs.toString());
                    ConfigManager.getInstance().updateIRConfigSyncTime();
                    // optString gives "" when the key is missing, which fails Long parsing and
                    // keeps the old interval; "86400" would store 86400.
                    String expire = data.optString("expire");
                    try {
                        long expireCache = Long.valueOf(expire);
                        ConfigManager.getInstance().updateNmtConfigSyncInterval(expireCache);
                    } catch (NumberFormatException e) {
                        LogUtils.i("number parse error!");
                    }
                }
            }
        }

        return resultObj.toString();
    }

}
