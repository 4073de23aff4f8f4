package com.vivo.vcode.fastjson;

/**
 * Stand-in for the copy of the fastjson library inside the phone maker's usage-report SDK: it
 * hands on to the served fastjson library (com.alibaba.fastjson), giving arrays as this
 * package's JSONArray.
 */
public final class JSON {

    private JSON() {
    }

    public static Object toJSON(Object javaObject) {
        return com.alibaba.fastjson.JSON.toJSON(javaObject);
    }

    public static <T> T toJavaObject(com.alibaba.fastjson.JSON json, Class<T> type) {
        return com.alibaba.fastjson.JSON.toJavaObject(json, type);
    }

    public static JSONArray parseArray(String text) {
        com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(text);
        return array == null ? null : new JSONArray(array);
    }
}
