package com.syrotro.android.file.object;

import com.google.gson.Gson;

/**
 * desc   : 业务对象或数据对象的json工具
 */
public final class PojoJson {

    /**
     * 数据对象、业务对象转成json
     * @param pojo 数据对象、业务对象
     * @param <tableType> 数据对象类型、业务对象类型
     * @return json字符串
     */
    public static <tableType extends Pojo> String toJson2(tableType pojo){
        // Builds a new Gson on every call, so no configuration is shared.
        return new Gson().toJson(pojo);
    }

}
