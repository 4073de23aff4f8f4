package com.vivo.connect;

import com.google.gson.annotations.SerializedName;

/**
 * Information of connection, including auth token, end point id, and other meta data
 * related to the identifying a connecting endpoint.
 */
public class ConnectionInfo {

    @SerializedName("auth_token")
    public String authToken;

    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;

    @SerializedName("self_open_id")
    public String selfOpenId;

    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;

    @SerializedName("remote_avatar_url")
    public String remoteAvatarUrl;

    /**
     * Stored as given and not computed. Nothing in this class compares selfOpenId with the remote
     * id.
     */
    @SerializedName("is_same_open_id")
    public boolean isSameOpenId;

    @SerializedName("extra_info")
    public String extraInfo;

    @SerializedName("is_incoming_connection")
    public boolean isIncomingConnection;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("device_name")
    public String deviceName;

    /**
     * authToken, isIncomingConnection, deviceId and deviceName have only private setters. From
     * outside they are filled through the public fields or by Gson using the SerializedName keys.
     */
    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private void setIncomingConnection(boolean isIncomingConnection) {
        this.isIncomingConnection = isIncomingConnection;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * <p>Auth token for the connection.
     *
     * @return auth token.
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * <p>Endpoint id for the connected device.
     *
     * @return endpoint id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * <p>Endpoint name of the connected device.
     *
     * @return endpoint name.
     */
    public String getEndPointName() {
        // The endpoint name is the same value as the device_name field, so there is no separate
        // field for it. toString prints it under the label endPointName.
        return deviceName;
    }

    /**
     * Extra information for your identification. You may pass necessary data to
     * set up a connection by using {@link ConnectOptions.Builder#setExtraInfo(String)}.
     *
     * @return extraInfo
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Get remote avatar url.
     *
     * @return avatar url
     */
    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    /**
     * Get current device avatar url.
     *
     * @return avatar url
     */
    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    /**
     * Get current device open id.
     *
     * @return open id
     */
    public String getSelfOpenId() {
        return selfOpenId;
    }

    /**
     * Get current device vivo nick name.
     *
     * @return nick name
     */
    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    /**
     * Whether it is the incoming connection.
     *
     * @return isIncomingConnection
     */
    public boolean isIncomingConnection() {
        return isIncomingConnection;
    }

    /**
     * Whether the openId of the local and remote devices is the same.
     *
     * @return the remote device and current device openId is same
     */
    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    /**
     * Unlike the private setters above, extraInfo can be set publicly.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Set remote avatar url.
     *
     * @param remoteAvatarUrl the remote avatar url
     */
    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    /**
     * Set same open id.
     *
     * @param sameOpenId the same open id
     */
    public void setSameOpenId(boolean sameOpenId) {
        isSameOpenId = sameOpenId;
    }

    /**
     * Set self avatar url.
     *
     * @param selfAvatarUrl the self avatar url
     */
    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    /**
     * Set self open id.
     *
     * @param selfOpenId the self open id
     */
    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    /**
     * Set self vivo nick name.
     *
     * @param selfVivoNickName the self vivo nick name
     */
    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    /**
     * Prints every field, authToken included. Null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "authToken='" + authToken + '\'' +
                ", endPointName='" + deviceName + '\'' +
                ", isIncomingConnection=" + isIncomingConnection +
                ", deviceId='" + deviceId + '\'' +
                ", selfVivoNickName='" + selfVivoNickName + '\'' +
                ", selfOpenId='" + selfOpenId + '\'' +
                ", selfAvatarUrl='" + selfAvatarUrl + '\'' +
                ", remoteAvatarUrl='" + remoteAvatarUrl + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", isSameOpenId=" + isSameOpenId +
                '}';
    }

}
