/*
 * Translates between language-pair strings such as "en2zh" and the integer indices 0–13 used for
 * text translation, in both directions. It also checks whether an index is allowed for a request
 * type, maps service codes to service names, and reads a debug endpoint from a system property.
 * Every switch shares the same index order: each even index translates a foreign language into
 * Chinese, and the next odd index is the reverse. As a result, getLanguagePairIndex and
 * getLanguagePairName are inverses over 0–13.
 */
package com.vivo.aisdk.nmt.language;

import com.vivo.aisdk.support.SystemPropertiesUtils;

/**
 * 描述: 语言对处理工具类
 *
 * lang2lang: 文本翻译
 *
 * 语言对枚举
 *  0: en->zh
 *  1: zh->en
 *  2: ja->zh
 *  3: zh->ja
 *  4: ko->zh
 *  5: zh->ko
 *  6: fr->zh
 *  7: zh->fr
 *  8: ru->zh
 *  9: zh->ru
 *  10: es->zh
 *  11: zh->es
 *  12: de->zh
 *  13: zh->de
 *
 */
public class LanguageCodes {

    private LanguageCodes() {
    }

    /**
     * 语言对转语言对索引
     *
     * @param pair 语言对
     * @return 索引值，-1 不支持此语言对
     */
    public static int getLanguagePairIndex(String pair) {
        // Matching is exact and case-sensitive, so "EN2ZH" or "en-zh" falls through to -1. A null
        // pair throws NullPointerException because a string switch dereferences its argument. For
        // example, "ko2zh" gives 4, and getLanguagePairName(4) turns that back into "ko2zh".
        switch (pair) {
            case "en2zh":
                return 0;
            case "zh2en":
                return 1;
            case "ja2zh":
                return 2;
            case "zh2ja":
                return 3;
            case "ko2zh":
                return 4;
            case "zh2ko":
                return 5;
            case "fr2zh":
                return 6;
            case "zh2fr":
                return 7;
            case "ru2zh":
                return 8;
            case "zh2ru":
                return 9;
            case "es2zh":
                return 10;
            case "zh2es":
                return 11;
            case "de2zh":
                return 12;
            case "zh2de":
                return 13;
            default:
                return -1;
        }
    }

    /**
     * 判断语言对索引是否有效
     *
     * @param index 语言对索引
     * @param requestType 请求类型
     * @return true 有效索引
     */
    public static boolean isValidLanguageIndex(int index, int requestType) {
        // Request type 1 accepts every pair index from 0 to 13, while type 2 accepts only 0–5,
        // which are the en, ja and ko pairs in both directions. So index 6 ("fr2zh") is valid for
        // type 1 but not for type 2. Any other request type rejects every index, and -1 from an
        // unsupported pair is rejected under both types.
        switch (requestType) {
            case 1:
                return index >= 0 && index <= 13;
            case 2:
                return index >= 0 && index <= 5;
            default:
                return false;
        }
    }

    /**
     * 根据索引获取语言对名称
     *
     * @param i 语言对索引
     * @return 语言对名称
     */
    public static String getLanguagePairName(int i) {
        // Any index outside 0–13, including -1, yields the literal "unknown", so the result is
        // never null.
        switch (i) {
            case 0:
                return "en2zh";
            case 1:
                return "zh2en";
            case 2:
                return "ja2zh";
            case 3:
                return "zh2ja";
            case 4:
                return "ko2zh";
            case 5:
                return "zh2ko";
            case 6:
                return "fr2zh";
            case 7:
                return "zh2fr";
            case 8:
                return "ru2zh";
            case 9:
                return "zh2ru";
            case 10:
                return "es2zh";
            case 11:
                return "zh2es";
            case 12:
                return "de2zh";
            case 13:
                return "zh2de";
            default:
                return "unknown";
        }
    }

    /**
     * 根据索引获取语言对名称(zh-CHS 格式)
     *
     * @param i 语言对索引
     * @return 语言对名称
     */
    public static String getLanguagePairNameChs(int i) {
        // Uses the same order as getLanguagePairName for 0–13, but writes Chinese as "zh-CHS".
        // Indices 14–20 add automatic source detection and have no counterpart in
        // getLanguagePairIndex or isValidLanguageIndex, so a caller must pass them in directly.
        switch (i) {
            case 0:
                return "en2zh-CHS";
            case 1:
                return "zh-CHS2en";
            case 2:
                return "ja2zh-CHS";
            case 3:
                return "zh-CHS2ja";
            case 4:
                return "ko2zh-CHS";
            case 5:
                return "zh-CHS2ko";
            case 6:
                return "fr2zh-CHS";
            case 7:
                return "zh-CHS2fr";
            case 8:
                return "ru2zh-CHS";
            case 9:
                return "zh-CHS2ru";
            case 10:
                return "es2zh-CHS";
            case 11:
                return "zh-CHS2es";
            case 12:
                return "de2zh-CHS";
            case 13:
                return "zh-CHS2de";
            case 14:
                return "auto2zh-CHS";
            case 15:
                return "auto2en";
            case 16:
                return "auto2ja";
            case 17:
                return "auto2ko";
            case 18:
                return "auto2fr";
            case 19:
                return "auto2es";
            case 20:
                return "auto2ru";
            default:
                return "unknown";
        }
    }

    /**
     * 获取服务名称
     *
     * @param request 服务码
     * @return 服务码对应的服务名称
     */
    public static String getServiceName(int request) {
        // Only the four listed codes have names; any other code, such as 2102, returns "unknown".
        switch (request) {
            case 2101:
                return "translate";
            case 2105:
                return "translateImg";
            case 2106:
                return "suggest";
            case 2107:
                return "langDetect";
            default:
                return "unknown";
        }
    }

    /**
     * Reads the debug endpoint from a persistent system property, passing a built-in endpoint as
     * the default value.
     */
    public static String getDebugUrl() {
        return SystemPropertiesUtils.getSystemProperty("persist.aisdk.nmt.debugUrl",
                "https://nmt-debug.example");
    }
}
