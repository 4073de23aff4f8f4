/*
 * Keeps one scan result listener and, whenever a different one is set, hands the old and new
 * listeners to ScanListenerBridge.replaceListener before storing the new one.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.connect.sdk.scan.ScanListenerBridge;

/**
 * 设备发现
 */
public class FoundDeviceImpl extends FoundDeviceApi{

    public ScanResultListener mListener;

    /**
     * The context is not kept.
     */
    public FoundDeviceImpl(Context context) {
    }



    @Override
    public void setResultListener(ScanResultListener listener) {
        LogUtil.d("FoundDeviceImpl", "setResultListener = " + listener);
        if (mListener != listener) {
            ScanListenerBridge.replaceListener(mListener, listener);

            mListener = listener;
        }
    }
}
