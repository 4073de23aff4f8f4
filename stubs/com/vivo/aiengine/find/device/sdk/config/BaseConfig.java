package com.vivo.aiengine.find.device.sdk.config;

/**
 * Stand-in for the phone maker's device-finding SDK base of its advertise and scan settings.
 */
public class BaseConfig {

    public boolean enable;
    public boolean screenOffEnable;
    public String pkg;
    public boolean keyguardEnable;
    public int minRssi;
    public int formatVersion;

    public BaseConfig(boolean enable, boolean screenOffEnable, String pkg, boolean keyguardEnable, int minRssi, int formatVersion) {
        this.enable = enable;
        this.screenOffEnable = screenOffEnable;
        this.pkg = pkg;
        this.keyguardEnable = keyguardEnable;
        this.minRssi = minRssi;
        this.formatVersion = formatVersion;
    }
}
