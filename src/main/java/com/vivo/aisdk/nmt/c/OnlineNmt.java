/*
 * Sends translation, suggestion, language detection, language list and image translation requests
 * to an HTTP backend whose base address comes from LanguageCodes.getDebugUrl(). Each operation
 * first checks network connectivity and reports 12000 when offline. It then reads positional
 * values from the request data into a string parameter map, runs AttrFilter.apply on it and
 * enqueues the call with a ConvertCallback whose converter parses the response and reports to the
 * request. Language ids become from and to codes by splitting a pair name on the character 2. No
 * state is held between calls, so release has no work.
 */
package com.vivo.aisdk.nmt.c;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.builder.PostMultiPartRequestBuilder;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.nmt.converter.ImgResultConverter;
import com.vivo.aisdk.nmt.converter.LanguageConverter;
import com.vivo.aisdk.nmt.converter.TranslateConverter;
import com.vivo.aisdk.nmt.executor.TranslateService;
import com.vivo.aisdk.nmt.language.AttrFilter;
import com.vivo.aisdk.nmt.language.LanguageCodes;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OnlineNmt implements TranslateService {
    // 输入参数结构解析
    private String[] parseLangParams(Request request) {
        String[] result = new String[3];
        Object[] data = request.getData();
        if (data != null && data.length > 1) {
            if (data[0] != null && data[0] instanceof String) {
                result[0] = (String) data[0];
            }

            if (data[1] != null && data[1] instanceof Integer) {
                String[] langPair = getLangPair((int) data[1]);
                if (langPair != null && langPair.length == 2) {
                    result[1] = langPair[0];
                    result[2] = langPair[1];
                }
            }
        }
        return result;
    }

    /**
     * Turns a language id into {from, to} by splitting its pair name on '2': "ab2cd" gives {"ab",
     * "cd"}, while "unknown" or a name that does not split into exactly two parts gives null.
     */
    private String[] getLangPair(int language) {
        String langPair = LanguageCodes.getLanguagePairName(language);
        if (!"unknown".equals(langPair)
            && langPair.split("2").length == 2) {

            return langPair.split("2");
        }
        return null;
    }

    /**
     * Uses the same split as getLangPair, but on the name from getLanguagePairNameChs; translate
     * and translateImg use this form.
     */
    private String[] getLangPairAlt(int language) {
        String langPair = LanguageCodes.getLanguagePairNameChs(language);
        if (!"unknown".equals(langPair)
            && langPair.split("2").length == 2) {

            return langPair.split("2");
        }
        return null;
    }

    /**
     * No connection or cache is held, so there is nothing to free.
     */
    @Override
    public void release() {

    }

    /**
     * Created lazily in getInstance, with a second check under the class lock.
     */
    private static OnlineNmt instance;

    private OnlineNmt() {

    }

    /**
     * 获取在线nmt单例
     *
     * @return onlineNmt
     */
    public static OnlineNmt getInstance() {
        if (instance == null) {
            synchronized (OnlineNmt.class) {
                if (instance == null) {
                    instance = new OnlineNmt();
                }
            }
        }
        return instance;
    }

    /**
     * Expects data {text, language id, optional extra params}. An extra map from the caller is
     * used as it is and receives from, to and text, so the caller's map is changed.
     */
    @Override
    public void translate(Request request) throws Exception {
        LogUtils.d("onlineNmt translate");
        if (!Utils.isNetworkConnected()) {
            LogUtils.e("network unavailable!, plz check your network!");
            request.onError(12000,
                            "network unavailable");
            return;
        }

        String text = null;
        String from = null;
        String to = null;
        Map<String, String> params = null;

        Object[] data = request.getData();
        if (data != null) {
            if (data.length > 0 && data[0] != null
                && data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 && data[1] != null
                && data[1] instanceof Integer) {
                String[] strs = getLangPairAlt((int) data[1]);
                if (strs != null && strs.length == 2) {
                    from = strs[0];
                    to = strs[1];
                }
            }

            if (data.length > 2 && data[2] != null
                && data[2] instanceof Map) {
                params = (Map<String, String>) data[2];
            }
        }

        if (params == null) {
            params = new ArrayMap<>();
        }

        // 设置from/to已传入为准
        if (!params.containsKey("from") && !params.containsKey("to")) {
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
                params.put("from", from);
                params.put("to", to);
            } else {
                request.onError(
                    71001,
                    "params error, from/to is null");
                return;
            }
        }

        // Checked after from/to, so a request missing both a language pair and text reports the
        // from/to error.
        if (TextUtils.isEmpty(text)) {
            request.onError(
                71001,
                "params error, text is null");
            return;
        }
        // The encoded text is already in the map when AttrFilter runs on it.
        params.put("text", HttpParamsUtils.encodeContent(text));

        AttrFilter.apply(params);
        // The converter's parse version is read from the map after filtering.
        AIHttpClient.post().url(
            LanguageCodes.getDebugUrl() + "/translation/query")
            .params(params)
            .addLogTAG("translate")
            .tag(request.getApiStat())
            .connectTimeout(request.getTimeout())
            .readTimeout(request.getTimeout())
            .enqueue(new ConvertCallback<>(
                         new TranslateConverter(Utils.getDataParseVer(params)),
                         request));
    }

    /**
     * Expects data {text, optional extra params}; no language pair is added, and the text is
     * encoded without an empty check.
     */
    @Override
    public void suggest(Request request) throws Exception {
        LogUtils.d("onlineNmt suggest");
        if (!Utils.isNetworkConnected()) {
            LogUtils.e("network unavailable!, plz check your network!");
            request.onError(12000,
                            "network unavailable");
            return;
        }

        String text = null;
        Map<String, String> params = null;

        Object[] data = request.getData();
        if (data != null) {
            if (data.length > 0 && data[0] != null
                && data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 && data[1] != null
                && data[1] instanceof Map) {
                params = (Map<String, String>) data[1];
            }
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("text", HttpParamsUtils.encodeContent(text));

        AttrFilter.apply(params);
        AIHttpClient.post().url(
            LanguageCodes.getDebugUrl() + "/fy/suggest")
            .params(params)
            .addLogTAG("suggest")
            .tag(request.getApiStat())
            .connectTimeout(request.getTimeout())
            .readTimeout(request.getTimeout())
            .enqueue(new ConvertCallback<>(
                         new TranslateConverter(Utils.getDataParseVer(params)),
                         request));
    }

    /**
     * Uses the same payload and flow as suggest, posted to the detector path with the langDetect
     * log tag.
     */
    @Override
    public void detectLanguage(Request request) throws Exception {
        LogUtils.d("onlineNmt suggest");
        if (!Utils.isNetworkConnected()) {
            LogUtils.e("network unavailable!, plz check your network!");
            request.onError(12000,
                            "network unavailable");
            return;
        }

        String text = null;
        Map<String, String> params = null;

        Object[] data = request.getData();
        if (data != null) {
            if (data.length > 0 && data[0] != null
                && data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 && data[1] != null
                && data[1] instanceof Map) {
                params = (Map<String, String>) data[1];
            }
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("text", HttpParamsUtils.encodeContent(text));

        AttrFilter.apply(params);
        AIHttpClient.post().url(
            LanguageCodes.getDebugUrl() + "/fy/detector")
            .params(params)
            .addLogTAG("langDetect")
            .tag(request.getApiStat())
            .connectTimeout(request.getTimeout())
            .readTimeout(request.getTimeout())
            .enqueue(new ConvertCallback<>(
                         new TranslateConverter(Utils.getDataParseVer(params)),
                         request));
    }

    @Override
    public void queryAvailableLanguage(Request request) throws Exception {
        LogUtils.d("onlineNmt queryAvailableLanguage");
        if (!Utils.isNetworkConnected()) {
            LogUtils.e("network unavailable!, plz check your network!");
            request.onError(12000,
                            "network unavailable");
            return;
        }
        // online defaults to 1; only data holding exactly one Integer equal to 2 switches it to 0.
        // {2} sends online=0, while {1} or {2, x} send online=1.
        int type = 1;
        Object[] data = request.getData();
        if (data != null && data.length == 1 && data[0] instanceof Integer) {
            int dataType = (int) data[0];
            if (dataType == 2) {
                type = 0;
            }
        }
        Map<String, String> params = new HashMap<>();
        // AttrFilter runs before online is put, so that key is added after filtering.
        AttrFilter.apply(params);
        params.put("online", String.valueOf(type));
        // Unlike the other operations this is a GET, and LanguageConverter parses its result.
        AIHttpClient.get().url(
            LanguageCodes.getDebugUrl() + "/translation/lang/list")
            .params(params).tag(request.getApiStat())
            .addLogTAG("queryAvailableLanguage")
            .connectTimeout(request.getTimeout())
            .readTimeout(request.getTimeout())
            .enqueue(new ConvertCallback<>(new LanguageConverter(), request));
    }

    /**
     * Expects data {file path, language id, optional extra params}; the file must exist before any
     * upload is built.
     */
    @Override
    public void translateImg(Request request) throws Exception {
        LogUtils.d("online nmt translateImg start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.e("network unavailable!, plz check your network!");
            request.onError(12000,
                            "network unavailable");
            return;
        }

        String filePath = null;
        String from = null;
        String to = null;
        Map<String, String> params = null;

        // 参数解析
        Object[] data = request.getData();
        if (data != null) {
            if (data.length > 0 && data[0] != null
                && data[0] instanceof String) {
                filePath = (String) data[0];
            }

            if (data.length > 1 && data[1] != null
                && data[1] instanceof Integer) {
                String[] strs = getLangPairAlt((int) data[1]);
                if (strs != null && strs.length == 2) {
                    from = strs[0];
                    to = strs[1];
                }
            }

            if (data.length > 2 && data[2] != null
                && data[2] instanceof Map) {
                params = (Map<String, String>) data[2];
            }
        }

        if (filePath == null) {
            request.onError(71001,
                "params error, online filePath is null");
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            request.onError(71001,
                "params error, online file not exists");
            return;
        }

        if (params == null) {
            params = new ArrayMap<String, String>();
        }

        // A requestId supplied by the caller is kept; otherwise the request's own id is used.
        if (!params.containsKey("requestId")) {
            params.put("requestId", request.getRequestId());
        }
        // The token is derived from the file and always replaces any value the caller supplied.
        params.put("token", AuthUtils.getFileToken(file));
        AttrFilter.apply(params);

        // 设置from/to已传入为准
        if (!params.containsKey("from") && !params.containsKey("to")) {
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
                params.put("from", from);
                params.put("to", to);
            } else {
                request.onError(
                    71001,
                    "params error, from/to is null");
                return;
            }
        }

        // The two-argument AttrFilter.apply builds the multipart parameters from the map and the
        // file; that result, not params, is what gets sent.
        Map<String, String> multiParams = AttrFilter.apply(params, file);
        String url = LanguageCodes.getDebugUrl() + "/fy/v2/img";

        PostMultiPartRequestBuilder builder = AIHttpClient.postMultiPart()
            .multiParams(multiParams)
            .url(url).addLogTAG("translateImg").tag(request.getApiStat())
            .connectTimeout(request.getTimeout())
            .readTimeout(request.getTimeout());

        // ImgResultConverter parses the image translation response and reports it to the request.
        ConvertCallback callback = new ConvertCallback(new ImgResultConverter(), request);
        builder.enqueue(callback);
    }
}
