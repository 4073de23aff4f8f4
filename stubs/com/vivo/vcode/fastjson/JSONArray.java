package com.vivo.vcode.fastjson;

import java.util.List;

/**
 * Stand-in for the fastjson array of the phone maker's usage-report SDK: the served fastjson
 * array, whose nested arrays are given as this package's JSONArray too.
 */
public class JSONArray extends com.alibaba.fastjson.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(List<Object> list) {
        super(list);
    }

    @Override
    public JSONArray getJSONArray(int index) {
        com.alibaba.fastjson.JSONArray array = super.getJSONArray(index);
        if (array == null || array instanceof JSONArray) {
            return (JSONArray) array;
        }
        return new JSONArray(array);
    }
}
