package com.vivo.aiengine.find.device.sdk.config;

/**
 * Stand-in for the phone maker's device-finding SDK answer to a scan setting: whether it was
 * applied.
 */
public interface IResult {
    void onFinished(boolean success);
}
