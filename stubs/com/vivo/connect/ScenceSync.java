package com.vivo.connect;

import com.vivo.connbase.nfc.Scene;

/**
 * Stand-in for the phone maker's connection SDK NFC scene sharing: a callback for a touch on a
 * tag, and the scene (what to hand on) written on a touch.
 */
public interface ScenceSync {

    void localBtOn(Boolean isOn);

    void setTagTouchedCallBack(String tagKey, TagTouchedCallback callback);

    void sync(Scene scene);
}
