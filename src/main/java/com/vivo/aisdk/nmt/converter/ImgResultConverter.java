/*
 * Builds an ImgTranResult from the key-value map that reaches convertMap. Each known key fills one
 * field: the two image keys only when their value is a byte array, the other keys by a String
 * cast. Any other key is only logged.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

public class ImgResultConverter extends MapConverter {
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_IMG_OVERLAY = "imgOverlay";
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMG = "img";
    private static final String KEY_TOTAL_STAT = "totalStat";
    private static final String KEY_CODE = "code";
    /**
     * A null map gives null, and null keys are skipped. A non-String value under one of the string
     * keys throws ClassCastException out of the method.
     */
    protected ImgTranResult toImgResult(Map<String,Object> kVMap) throws Exception{
        if(kVMap == null){
            return null;
        }
        ImgTranResult result = new ImgTranResult();
        for (String key : kVMap.keySet()) {
            if(key == null){
                continue;
            }
            switch (key) {
                case KEY_IMG_OVERLAY:
                    Object bitmapData = kVMap.get(key);
                    // A value that is not a byte[] leaves the field at its default instead of
                    // failing.
                    if(bitmapData instanceof byte[]){
                        result.imgOverlay = (byte[]) bitmapData;
                    }
                    break;
                case KEY_IMG:
                    Object data = kVMap.get(key);
                    if(data instanceof byte[]){
                        result.img = (byte[]) data;
                    }
                    break;
                case KEY_REQUEST_ID:
                    result.requestId = (String) kVMap.get(key);
                    break;
                case KEY_CODE:
                    result.code = (String) kVMap.get(key);
                    break;
                case KEY_TEXT:
                    result.textJson = (String) kVMap.get(key);
                    break;
                case KEY_TOTAL_STAT:
                    result.totalStat = (String) kVMap.get(key);
                    break;
                default:
                    LogUtils.i("Response key is " + key + " value = " + kVMap.get(key));
            }

        }
        return result;
    }
    @Override
    protected Object convertMap(Map kVMap) throws Exception {
        return toImgResult(kVMap);
    }
}
