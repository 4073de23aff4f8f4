package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK callback: a touch of the phone on an NFC tag.
 */
public interface TagTouchedCallback {
    void onTouched();
}
