package com.vivo.aiengine.find.device.sdk;

import com.vivo.aiengine.find.device.sdk.config.BleConfig;
import com.vivo.aiengine.find.device.sdk.config.IResult;
import com.vivo.aiengine.find.device.sdk.config.WifiConfig;

import java.util.List;

/**
 * Stand-in for the phone maker's device-finding SDK scan trigger: starts and stops Bluetooth
 * and Wi-Fi scans and sets what they look for (the SDK's TriggerImpl does the work).
 */
public abstract class ScanTrigger {

    public abstract void triggerBleScan(long millis);

    public abstract void triggerWifiScan(long millis);

    public abstract void triggerBleAndWifiScan(long millis);

    public abstract void quitScan();

    public abstract void addBleScanConfig(List<BleConfig> configs, IResult listener);

    public abstract void addWifiScanConfig(List<WifiConfig> configs, IResult listener);

    public abstract void removeBleScanConfig(IResult listener);

    public abstract void removeWifiScanConfig(IResult listener);
}
