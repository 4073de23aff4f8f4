package com.vivo.connect.parames;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the phone maker's connection SDK options that name a connection: the service
 * and the peer device.
 */
public class CommonOptions {

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("device_id")
    private String deviceId;

    public CommonOptions(String serviceId, String deviceId) {
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "CommonOptions{serviceId=" + serviceId + ", deviceId=" + deviceId + "}";
    }
}
