/*
 * Classifies the device behind a motion event from its input source bits.
 */
package com.syrotro.utils;

import android.view.InputDevice;
import android.view.MotionEvent;

public class InputDeviceUtils {

    /**
     * 判断触摸点设备是否是物理触屏
     */
    public static boolean isFromPhysicsTouchScreen(MotionEvent motionEvent) {
        // True only when the source mask is not exactly SOURCE_TOUCHSCREEN yet has its highest bit
        // set; an event without a device gives false.
        InputDevice device = motionEvent.getDevice();
        if (device != null) {
            return device.getSources() != InputDevice.SOURCE_TOUCHSCREEN
                    && (device.getSources() & 0x80000000) == 0x80000000;
        }
        return false;
    }
    
}
