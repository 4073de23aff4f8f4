package com.vivo.aiengine.find.device.sdk.config;

/**
 * Stand-in for the phone maker's device-finding SDK Bluetooth scan setting: what a found
 * device must match (service uuid or maker id and data, name, address) and how to scan.
 */
public class BleConfig {
    public String uuid;
    public String manufacturerID;
    public String manufacturerData;
    public byte[] manufacturerDataArg;
    public byte[] manufacturerMaskArg;
    public String name_regex;
    public String mac;
    public String custom_data;
    public boolean screen_off_enable;
    public long ignore_time;
    public int min_rssi;
    public boolean game_mode;
    public boolean include_connected;
    public boolean keyguardScan;
    public int priority;
}
