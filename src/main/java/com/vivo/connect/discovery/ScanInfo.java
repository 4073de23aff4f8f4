/*
 * Carries details about one remote device (id, name, type, MAC and IP address, open id, account,
 * avatar URL, service id, customized data) together with the local user's avatar URL and nickname.
 * Instances are assembled either through the nested Builder, whose with methods fill one ScanInfo
 * and return that same object from build(), or by Gson through the @SerializedName keys. No code
 * here validates or copies values. Getters return exactly what was stored, which is null, 0 or
 * false for anything never set.
 */
package com.vivo.connect.discovery;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/*
 * 获取到的周边设备信息
 */

public class ScanInfo {

    @SerializedName("account")
    public String account;

    @SerializedName("customized_data")
    public byte[] customizedData;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("device_type")
    public int deviceType;

    /**
     * Defaults to false when never set. The JSON key is is_same_openid, while the getter is
     * isSameOpenId.
     */
    @SerializedName("is_same_openid")
    public boolean sameOpenId;

    @SerializedName("mac_address")
    public String macAddress;

    @SerializedName("open_id")
    public String openId;

    @SerializedName("remote_avatar_url")
    public String remoteAvatarUrl;

    /**
     * Named mRemoteIp in Java but serialized under ip_address. getRemoteIp, setRemoteIp and
     * withRemoteIp all use this field, and toString leaves it out.
     */
    @SerializedName("ip_address")
    public String mRemoteIp;

    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;

    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;

    /**
     * The field name starts with a capital letter, but Gson maps it to service_id; getServiceId
     * and withServiceId read and write it.
     */
    @SerializedName("service_id")
    public String ServiceId;

    public ScanInfo() {

    }

    /**
     * 用户账号
     */
    public String getAccount() {
        return account;
    }

    /**
     * remote 自定义数据
     */
    public byte[] getCustomizedData() {
        return customizedData;
    }

    /**
     * 设备ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * remote device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * remote device type
     */
    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * remote device open id
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * 对端账号头像
     */
    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    /**
     * 自己的头像
     */
    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    /**
     * 自己的昵称
     */
    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    /**
     * 当前手机是否登录同一个vivo账号
     */
    public boolean isSameOpenId() {
        return sameOpenId;
    }

    /**
     * Public setters exist only for account, deviceId, macAddress and the remote IP. Other code
     * can write the remaining fields only through the Builder, direct field access or
     * deserialization.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    private void setCustomizedData(byte[] value) {
        this.customizedData = value;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setDeviceName(String value) {
        this.deviceName = value;
    }

    private void setDeviceType(int value) {
        this.deviceType = value;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    private void setOpenId(String value) {
        this.openId = value;
    }

    private void setRemoteAvatarUrl(String value) {
        this.remoteAvatarUrl = value;
    }

    public void setRemoteIp(String remoteIp) {
        this.mRemoteIp = remoteIp;
    }

    private void setSameOpenId(boolean value) {
        this.sameOpenId = value;
    }

    private void setSelfAvatarUrl(String value) {
        this.selfAvatarUrl = value;
    }

    private void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    private void setServiceId(String value) {
        this.ServiceId = value;
    }

    /**
     * Lists every field except mRemoteIp. deviceName, ServiceId, openId, macAddress, deviceId and
     * account are wrapped in single quotes, so a null prints as 'null', while the avatar URLs and
     * nickname are not quoted. customizedData is shown element by element.
     */
    @Override
    public String toString() {
        return "ScanInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", ServiceId='" + ServiceId + '\'' +
                ", deviceType=" + deviceType +
                ", openId='" + openId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", isSameOpenId:" + sameOpenId +
                ", selfAvatarUrl=" + selfAvatarUrl +
                ", remoteAvatarUrl=" + remoteAvatarUrl +
                ", selfVivoNickName=" + selfVivoNickName +
                ", account='" + account + '\'' +
                '}';
    }

    /**
     * Holds one ScanInfo created in the constructor; each with method writes into it and returns
     * this. There is no constructor that starts from an existing ScanInfo.
     */
    public static final class Builder {

        public ScanInfo scanInfo;

        public Builder() {
            scanInfo = new ScanInfo();
        }

        /**
         * 账号
         */
        public Builder withAccount(String account) {
            scanInfo.setAccount(account);
            return this;
        }

        /**
         * 自定义数据
         */
        public Builder withCustomizedData(byte[] customizedData) {
            // Stores the caller's array itself, so changes to that array after the call show up in
            // the built ScanInfo.
            scanInfo.setCustomizedData(customizedData);
            return this;
        }

        /**
         * Returns the held instance, not a copy, so with calls made after build() keep changing
         * that same object.
         */
        public ScanInfo build() {
            return scanInfo;
        }

        public Builder withDeviceId(String deviceId) {
            // Assigns the field directly, while the other with methods go through setters. Both
            // paths give the same result, since setDeviceId only assigns.
            scanInfo.deviceId = deviceId;
            return this;
        }

        /**
         * device name
         */
        public Builder withDeviceName(String deviceName) {
            scanInfo.setDeviceName(deviceName);
            return this;
        }

        /**
         * device type
         */
        public Builder withDeviceType(int deviceType) {
            scanInfo.setDeviceType(deviceType);
            return this;
        }

        /**
         * mac address
         */
        public Builder withMacAddress(String macAddress) {
            scanInfo.setMacAddress(macAddress);
            return this;
        }

        /**
         * open id
         */
        public Builder withOpenId(String openId) {
            scanInfo.setOpenId(openId);
            return this;
        }

        /**
         * 对端用户头像
         */
        public Builder withRemoteAvatarUrl(String url) {
            scanInfo.setRemoteAvatarUrl(url);
            return this;
        }

        /**
         * ip address
         */
        public Builder withRemoteIp(String remoteIp) {
            scanInfo.setRemoteIp(remoteIp);
            return this;
        }

        /**
         * 自己的头像
         */
        public Builder withSelfAvatarUrl(String url) {
            scanInfo.setSelfAvatarUrl(url);
            return this;
        }

        /**
         * 自己的昵称
         */
        public Builder withSelfVivoNickName(String nickname) {
            scanInfo.setSelfVivoNickName(nickname);
            return this;
        }

        public Builder withSameOpenId(boolean value) {
            // Sets sameOpenId, which otherwise stays false.
            scanInfo.setSameOpenId(value);
            return this;
        }

        public Builder withServiceId(String serviceId) {
            // Writes ServiceId, which getServiceId returns and toString prints.
            scanInfo.setServiceId(serviceId);
            return this;
        }

    }

}
