package com.vivo.aiengine.find.device.sdk.config;

/**
 * Stand-in for the phone maker's device-finding SDK Wi-Fi scan setting.
 */
public class WifiConfig {
    public String SSID_regex;
    public String custom_data;
    public boolean is5G;
    public boolean game_mode;
    public int priority;
}
