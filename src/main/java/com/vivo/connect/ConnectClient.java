package com.vivo.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;

import androidx.annotation.NonNull;

import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.sdk.e.AdvertiseConfig;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;

/**
 * The ConnectClient class
 */
public abstract class ConnectClient {

    /**
     * Max bytes limit during transmitting to permit connecting through BLE.
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_BLE = 5120; // 5KB

    /**
     * Max bytes limit during transmitting to permit connecting through P2P.
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_P2P = 5120; // 5KB

    /**
     * Get connectbase version code
     *
     * @return versionCode
     */
    public abstract int getConnectBaseVersion();

    /**
     * Set listener for account change.
     * <pre>{@code
     * public static class MyAccountsUpdateCallback extends AccountsUpdateCallback {
     * @Override
     *      public void onUpdate(VivoAccount vivoAccount) {
     *        // if vivoAccount is not null indicating that there is some param changed due to account change
     *      }
     * }
     * }</pre>
     *
     * @param accountsUpdateCallback The AccountsUpdateCallback instance
     */
    public abstract void setAccountsUpdateCallback(
            @NonNull AccountsUpdateCallback accountsUpdateCallback);

    /**
     * Switch to transferring through the corresponding layer.
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @param dataAmount   data amount. {@link DataAmount#MAX_DATA} or {@link DataAmount#LESSER_DATA}
     * @return void task }.
     * @see DataAmount
     * <pre>{@code
     * Task<Void> task = connectionClient.switchTransferLayer(serviceId, endPointName, MAX_DATA);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Switch transfer layer successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> switchTransferLayer(@NonNull String serviceId,
                                                   @NonNull String endPointName, @DataAmount int dataAmount);

    /**
     * Check the connection status before setting the callback
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @param callback     the callback
     * @return void task }.
     * @see CheckConnectStateCallback
     * <pre>{@code
     * Task<Void> task = connectionClient.checkConnectState(serviceId, endPointName, callback);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Check connect state successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> checkConnectState(@NonNull String serviceId,
                                                 @NonNull String endPointName, @NonNull CheckConnectStateCallback callback);

    /**
     * Disconnect p2p connection.
     *
     * @param commonOptions the common options
     * @return void task }.
     * <pre>{@code
     * Task<Void> task = connectionClient.disconnectP2p(commonOptions);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "DisconnectP2p successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> disconnectP2p(@NonNull CommonOptions commonOptions);

    /**
     * Disconnect p2p connection.
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @return void task }.
     * <pre>{@code
     * Task<Void> task = connectionClient.disconnectP2p(serviceId, endPointName);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "DisconnectP2p successfully!" );
     * }
     * }</pre>
     * @deprecated {@link #disconnectP2p(CommonOptions)} replace
     */
    @Deprecated
    public abstract Task<Void> disconnectP2p(@NonNull String serviceId,
                                             @NonNull String endPointName);

    /**
     * Add an AdvertiseConfig which includes AdvertiseSettings
     * , AdvertiseCallback and AdvertiseData.
     * <pre>{@code
     * mConnectionClient.addAdvertiseConfig(mAdvertiseConfig);
     * }</pre>
     */
    public abstract void addAdvertiseConfig(@NonNull AdvertiseConfig advertiseConfig);

    /**
     * Remove an AdvertiseConfig which includes AdvertiseSettings
     *
     * @param serviceId the service id
     *                  <pre>{@code
     *                  connectionClient.removeAdvertiseConfig(serviceId);
     *                  }</pre>
     */
    public abstract void removeAdvertiseConfig(@NonNull String serviceId);

    /**
     * Enable AdvertiseConfig which includes AdvertiseSettings
     * , AdvertiseCallback and AdvertiseData.
     *
     * @param serviceId the service id
     *                  <pre>{@code
     *                  connectionClient.enableAdvertiseConfigByServiceID(serviceId);
     *                  }</pre>
     */
    public abstract void enableAdvertiseConfigByServiceID(@NonNull String serviceId);

    /**
     * Disable AdvertiseConfig which includes AdvertiseSettings
     * , AdvertiseCallback and AdvertiseData.
     *
     * @param serviceId the service id
     *                  <pre>{@code
     *                  connectionClient.disableAdvertiseConfigByServiceID(serviceId);
     *                  }</pre>
     */
    public abstract void disableAdvertiseConfigByServiceID(@NonNull String serviceId);

    /**
     * Get AdvertiseConfig which includes AdvertiseSettings
     * , AdvertiseCallback and AdvertiseData.
     *
     * @param serviceId the service id
     *                  <pre>{@code
     *                  connectionClient.getAdvertiseConfigByServiceID(serviceId);
     *                  }</pre>
     */
    public abstract Task<String> getAdvertiseConfigByServiceID(@NonNull String serviceId);

    /**
     * Register callback for monitoring the state of the service.
     *
     * @param connectServiceListener the service listener
     */
    public abstract void setServiceListener(ConnectServiceListener connectServiceListener);

    /**
     * Launch the account login prompt.
     *
     * @param serviceId             the service id
     * @param accountLoginCallback the account login callback
     * @return void task }.
     * <pre>{@code
     * Task<Void> task = connectionClient.showAccountLoginPrompt(serviceId, accountLoginCallback);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "ShowAccountLoginPrompt successfully!" );
     * }
     * }</pre>
     * @see AccountLoginCallback
     */
    public abstract Task<Void> showAccountLoginPrompt(@NonNull String serviceId,
                                                      @NonNull AccountLoginCallback accountLoginCallback);

    /**
     * Query whether the current VIVO account is logged in.
     * <pre>{@code
     * // Returns a task which runs after the API reports whether user account is logged in.
     * // If the task was successful, determine whether an account is logged in.
     * Task<Boolean> task = connectionClient.isAccountLogin();
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "VIVO Account is login!" );
     * }
     * }</pre>
     */
    public abstract Task<Boolean> isAccountLogin();

    /**
     * Start advertising.
     *
     * @param serviceId          the service id
     * @param endPointName       the end point name
     * @param connectionOption   the advertise options
     * @param connectionCallback the connection callback
     * @see AdvertiseOptions
     */
    public abstract Task<Void> startAdvertising(@NonNull String serviceId, @NonNull String endPointName,
                                                @NonNull AdvertiseOptions connectionOption, @NonNull ConnectionCallback connectionCallback);

    /**
     * This method is primarily for third parties to access
     * under the original Android ADV protocol.
     * However, it does not need to call ${@link #addAdvertiseConfig(AdvertiseConfig)}
     *
     * @param serviceId
     * @param settings
     * @param data
     * @param scanResponse
     * @param callback
     */
    public abstract Task<Void> startOriginalAdvertising(@NonNull String serviceId,
                                                        AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse,
                                                        AdvertiseCallback callback);

    /**
     * This method is primarily for third parties to access
     * under the original Android ADV protocol.
     * However, it does not need to call ${@link #removeAdvertiseConfig(String)}
     *
     * @param serviceId
     */
    public abstract Task<Void> stopOriginalAdvertising(@NonNull String serviceId);


    /**
     * Check whether the app is authorized.
     * <pre>{@code
     * Task<Boolean> task = connectionClient.checkAppAuthorization();
     * }</pre>
     */
    public abstract Task<Boolean> checkAppAuthorization();

    /**
     * Companion to checkAppAuthorization, reporting through a Task<Boolean>. It also takes a
     * CheckAuthorizationCallback, which is marked as non-null.
     */
    public abstract Task<Boolean> openAuthorization(@NonNull CheckAuthorizationCallback checkAuthorizationCallback);

    /**
     * The id is delivered asynchronously through a Task<String>, not as a plain return value.
     */
    public abstract Task<String> getDeviceId();

    /**
     * Stop advertising
     * <p> This method should be used mutually with ${@link #addAdvertiseConfig(AdvertiseConfig)}.
     *
     * @param serviceId the service id
     * @see #addAdvertiseConfig(AdvertiseConfig)
     * @see #removeAdvertiseConfig(String)
     * <pre>{@code
     * connectionClient.stopAdvertising(serviceId);
     * }</pre>
     */
    public abstract void stopAdvertising(@NonNull String serviceId);

    /**
     * Start scanning to discover other devices.
     *
     * @param serviceId   the service id
     * @param scanOptions the scan options
     * @return void task }.
     * @see ScanOptions
     * @see ScanCallback
     * <pre>{@code
     * Task<Void> task = connectionClient.startScan(serviceId, scanOptions, scanCallback);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Start scan successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> startScan(@NonNull String serviceId, @NonNull ScanOptions scanOptions, @NonNull ScanCallback scanCallback);

    /**
     * Stop scanning/discovery.
     * <pre>{@code
     * connectionClient.stopScan(serviceId);
     * }</pre>
     */
    public abstract void stopScan(@NonNull String serviceId);

    /**
     * Send payload.
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @param payload      the payload
     * @param dataAmount   data amount. {@link DataAmount#MAX_DATA} or {@link DataAmount#LESSER_DATA}
     * @return void task }.
     * @see Payload
     * @see DataAmount
     * <pre>{@code
     * Task<Void> task = connectionClient.sendPayload(serviceId, endPointName, bytesPayload, DataAmount.LESSER_DATA);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Send payload successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> sendPayload(@NonNull String serviceId, @NonNull String endPointName,
                                           @NonNull Payload payload, @DataAmount int dataAmount);


    /**
     * Initiate a connection.
     *
     * @param serviceId          the service id
     * @param endPointName       the end point name
     * @param connectOptions     the connect options
     * @param connectionCallback the connection callback
     * @return void task
     * @see ConnectionCallback
     */
    public abstract Task<Void> connect(@NonNull String serviceId, @NonNull String endPointName, @NonNull ConnectOptions connectOptions, @NonNull ConnectionCallback connectionCallback);

    /**
     * Set up a connection callback.
     * Set callback before call {@link #acceptConnection(CommonOptions, PayloadCallback)} method.
     *
     * @param connectOptions          the connect options
     * @param connectionCallback the connection callback
     * @see ConnectionCallback
     */
    public abstract void setConnectionCallback(@NonNull ConnectOptions connectOptions, @NonNull ConnectionCallback connectionCallback);

    /**
     * Set up a connection callback.
     * Set callback before call {@link #acceptConnection(String, String, PayloadCallback)} method.
     *
     * @param serviceId          the service id
     * @param connectionCallback the connection callback
     * @see ConnectionCallback
     * @deprecated {@link #setConnectionCallback(ConnectOptions, ConnectionCallback)} replace
     */
    @Deprecated
    public abstract void setConnectionCallback(@NonNull String serviceId, @NonNull ConnectionCallback connectionCallback);

    /**
     * Accept connection.
     * Note: make sure you have called setConnectionCallback method before calling this method.
     *
     * @param commonOptions   the common options
     * @param payloadCallback the payload callback
     * @return void task }.
     * @see PayloadCallback
     * @see ConnectionCallback
     * <pre>{@code
     * Task<Void> task = connectionClient.acceptConnection(commonOptions, payloadCallback);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Accept connection successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> acceptConnection(@NonNull CommonOptions commonOptions, @NonNull PayloadCallback payloadCallback);

    /**
     * Accept connection.
     * Note: make sure you have called setConnectionCallback method before calling this method.
     *
     * @param serviceId       the service id
     * @param endPointName    the end point name
     * @param payloadCallback the payload callback
     * @return void task }.
     * @see PayloadCallback
     * @see ConnectionCallback
     * @deprecated {@link #acceptConnection(CommonOptions, PayloadCallback)} replace
     */
    @Deprecated
    public abstract Task<Void> acceptConnection(@NonNull String serviceId, @NonNull String endPointName, @NonNull PayloadCallback payloadCallback);

    /**
     * Reject connection.
     * <p>(you can use {@link #acceptConnection(CommonOptions, PayloadCallback)} to accept the connection instead)
     *
     * @param commonOptions the common options
     * @return void task }.
     * <pre>{@code
     * Task<Void> task = connectionClient.rejectConnection(commonOptions);
     * if (task != null && task.isSuccess()) {
     *       EasyLog.i(TAG, "Reject connection successfully!" );
     * }
     * }</pre>
     */
    public abstract Task<Void> rejectConnection(@NonNull CommonOptions commonOptions);

    /**
     * Reject connection.
     * <p>(you can use {@link #acceptConnection(String, String, PayloadCallback)} to accept the connection instead)
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @return void task }.
     * @see ConnectionCallback
     * @see ConnectionInfo
     */
    public abstract Task<Void> rejectConnection(@NonNull String serviceId, @NonNull String endPointName);

    /**
     * Disconnect.
     *
     * @param commonOptions the common options
     * <pre>{@code
     * connectionClient.disconnect(commonOptions);
     * }</pre>
     */
    public abstract void disconnect(@NonNull CommonOptions commonOptions);

    /**
     * Disconnect.
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @deprecated {@link #disconnect(CommonOptions)} replace
     * <pre>{@code
     * connectionClient.disconnect(serviceId, endPointName);
     * }</pre>
     */
    @Deprecated
    public abstract void disconnect(@NonNull String serviceId, @NonNull String endPointName);

    /**
     * Cancel transmit.
     *
     * @param serviceId    the service id
     * @param endPointName the end point name
     * @param transmitId   the transmit id
     * @return the task
     * <pre>{@code
     * connectionClient.cancelTransmit(serviceId, endPointName, transmitId);
     * }</pre>
     */
    public abstract Task<Void> cancelTransmit(@NonNull String serviceId, @NonNull String endPointName,
                                              @NonNull long transmitId);

    /**
     * ConnectBase.getConnectionClient calls this on the cached client before building a new one
     * for a different Context. After that, the released object is no longer the one the factory
     * returns.
     */
    public abstract void release();
}
