/*
 * Shared bundle keys, numeric type codes and intent actions for talking to the scan service. The
 * keys name payload fields, the TYPE_* values pick what to scan or which service event is
 * reported, and the ACTION_* strings name register and unregister requests.
 */
package com.vivo.aiengine.find.device.sdk.impl;

public class FindDeviceConstants {

    /**
     * These are the service package candidates: TriggerImpl binds to the first when it is a system
     * or platform-signed install, and to the second otherwise.
     */
    public static final String CONNBASE_PACKAGE = "com.vivo.connbase";
    public static final String AIE_PACKAGE = "com.vivo.aiengine";

    // kv cmd
    public static final String K_TYPE  = "type";

    public static final String K_CLIENT_STUB = "k_client_request";

    /**
     * TriggerImpl reads this boolean from the completion bundle to report a config change result,
     * defaulting to false when it is absent.
     */
    public static final String K_RESULT_BOOL = "K_RESULT_BOOL";
    public static final String K_MAC  = "k_mac";

    /**
     * TriggerImpl binds with this intent action, restricted to the chosen service package.
     */
    public static final String SERVICE_ACTION_TRIGGER_SCAN = "com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE";
    public static final String SERVICE_ACTION_SCAN_RESULT = "com.vivo.find.device.sdk.SCAN_RESULT_SERVICE";

    /**
     * TYPE_BLE, TYPE_WIFI and TYPE_SERVICE are sent as the scan type of a trigger request;
     * TYPE_SERVICE is used for a combined BLE and Wi-Fi scan.
     */
    public static final int TYPE_BLE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_SERVICE = 3;
    public static final int TYPE_SERVICE_CONN_INITIATED = 4;
    public static final int TYPE_SERVICE_CONN_RESULT = 5;
    public static final int TYPE_SERVICE_CONN_SWITCH_TRANSFER_LAYER = 6;
    public static final int TYPE_SERVICE_CONN_DISCONNECT = 7;
    public static final int TYPE_NFC_SERVICE = 8;

    public static final String K_BLE_SCAN_RESULT = "scan_result";
    public static final String K_BLE_TIMESTAMP = "timestamp";
    public static final String K_BLE_CONFIG_JSON = "config_json";
    public static final String K_BLE_CONFIG_CHANGE = "k_ble_config_change";
    public static final String K_BLE_DEVICE = "device";

    /**
     * The Wi-Fi keys carry the same strings as their BLE counterparts, so the two payloads share
     * bundle key names.
     */
    public static final String K_WIFI_SCAN_RESULT = "scan_result";
    public static final String K_WIFI_TIMESTAMP = "timestamp";
    public static final String K_WIFI_CONFIG_JSON = "config_json";
    public static final String K_WIFI_CONFIG_CHANGE = "k_wifi_config_change";

    public static final String K_SERVICE_CONFIG_JSON = "config_json";
    public static final String K_SERVICE_ERROR_CODE = "error_code";
    public static final String K_SERVICE_DEVICE_ID = "device_id";
    public static final String K_SERVICE_SWITCH_RESULT = "switch_result";
    public static final String K_SERVICE_DATA_AMOUNT = "data_amount";
    public static final String K_SERIVCE_TIMESTAMP = "timestamp";

    // BLE 监控ACTION
    // 注册 ACTION
    public static final String ACTION_REGISTER_BLE_TRIGGER = "ACTION_REGISTER_BLE_TRIGGER";
    /**
     * Together with the register action above, these strings are passed by TriggerImpl as the
     * action argument of IScanTrigger.request for adding and removing configs.
     */
    public static final String ACTION_UNREGISTER_BLE_TRIGGER = "ACTION_UNREGISTER_BLE_TRIGGER";
    // WIFI 监控ACTION
    public static final String ACTION_REGISTER_WIFI_TRIGGER ="ACTION_REGISTER_WIFI_TRIGGER";
    public static final String ACTION_UNREGISTER_WIFI_TRIGGER ="ACTION_UNREGISTER_WIFI_TRIGGER";

    // BLE / WIFI -- end

    // 蓝牙连接状态
    public static final String K_SERIVCE_BLUETOOTH_CONNECT_STATE = "bluetooth_connect_state";

    public static final String K_SERIVCE_BLUETOOTH_CONNECT_SECOND_CALLBACK = "bluetooth_connect_state_second_callback";

    public static final String ACTION_CLIENT_REQUEST_STUB ="server_request_stub";
}
