package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Nfc touched info.
 */
public class NfcTouchedInfo implements Parcelable{
    /**
     * The device id of the nfc touched device.
     */
    @SerializedName("device_id")
    public String deviceId;

    /**
     * The device name of the nfc touched device.
     */
    @SerializedName("device_name")
    public String deviceName;

    /**
     * The service id of the nfc touched device.
     */
    @SerializedName("service_id")
    public String serviceId;

    /**
     * The open id.
     */
    @SerializedName("open_id")
    public String openId;

    /**
     * The self avatar url when nfc touched.
     */
    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;

    /**
     * The self vivo account(nick name) when nfc touched.
     */
    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;

    /**
     * The extra.
     */
    @SerializedName("extra")
    public String extra;

    /**
     * The package name.
     */
    @SerializedName("package_name")
    public String packageName;

    /**
     * Is transfer scene, true means yes.
     */
    @SerializedName("is_transfer_scene")
    public boolean isTransferScene;
    /**
     * The device type.
     */
    @SerializedName("device_type")
    public int deviceType;

    /**
     * Instantiates a new Nfc touched info.
     */
    public NfcTouchedInfo() {
    }

    /**
     * Instantiates a new Nfc touched info.
     *
     * @param parcel the parcel
     */
    public NfcTouchedInfo(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: deviceId, deviceName, serviceId,
        // selfAvatarUrl, selfVivoNickName, packageName, the transfer byte, openId, extra,
        // deviceType. This is not the declaration order (openId is declared fourth but travels
        // eighth). Adding a field means changing writeToParcel, this constructor and
        // readFromParcel together.
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        serviceId = parcel.readString();
        selfAvatarUrl = parcel.readString();
        selfVivoNickName = parcel.readString();
        packageName = parcel.readString();
        // Any non-zero byte reads as true, although writeToParcel only ever writes 1 or 0.
        isTransferScene = parcel.readByte() != 0;
        openId = parcel.readString();
        extra = parcel.readString();
        deviceType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors, since every field is a string, a
        // byte or an int.
        return 0;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets device name.
     *
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Gets extra.
     *
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Gets open id.
     *
     * @return the open id
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * Gets package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets self avatar url.
     *
     * @return the self avatar url
     */
    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    /**
     * Gets self vivo nick name.
     *
     * @return the self vivo nick name
     */
    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Is transfer scene boolean.
     *
     * @return the boolean
     */
    public boolean isTransferScene() {
        return isTransferScene;
    }

    /**
     * Read from parcel.
     *
     * @param parcel the parcel
     */
    public void readFromParcel(Parcel parcel) {
        // Uses the same sequence as the Parcel constructor and overwrites every field of this
        // existing instance. Keep both readers in step with writeToParcel.
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        serviceId = parcel.readString();
        selfAvatarUrl = parcel.readString();
        selfVivoNickName = parcel.readString();
        packageName = parcel.readString();
        isTransferScene = parcel.readByte() != 0;
        openId = parcel.readString();
        extra = parcel.readString();
        deviceType = parcel.readInt();
    }

    /**
     * Sets device id.
     *
     * @param deviceId the device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets device name.
     *
     * @param deviceName the device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Sets extra.
     *
     * @param extra the extra
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Sets open id.
     *
     * @param openId the open id
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets self avatar url.
     *
     * @param selfAvatarUrl the self avatar url
     */
    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    /**
     * Sets self vivo nick name.
     *
     * @param selfVivoNickName the self vivo nick name
     */
    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    /**
     * Sets service id.
     *
     * @param serviceId the service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Sets transfer scene.
     *
     * @param transferScene the transfer scene
     */
    public void setTransferScene(boolean transferScene) {
        isTransferScene = transferScene;
    }

    @Override
    public String toString() {
        return "NfcTouchedInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", selfAvatarUrl='" + selfAvatarUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra='" + extra + '\'' +
                ", deviceType=" + deviceType +
                ", isTransferScene=" + isTransferScene +
                '}';
    }

    /**
     * The flags argument is ignored. The order written here is the wire format that both readers
     * depend on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceId);
        parcel.writeString(deviceName);
        parcel.writeString(serviceId);
        parcel.writeString(selfAvatarUrl);
        parcel.writeString(selfVivoNickName);
        parcel.writeString(packageName);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (isTransferScene ? 1 : 0));
        parcel.writeString(openId);
        parcel.writeString(extra);
        parcel.writeInt(deviceType);
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when unmarshalling, so
     * renaming it or making it non-static breaks reading.
     */
    public static final Creator<NfcTouchedInfo> CREATOR = new Creator<NfcTouchedInfo>() {
        @Override
        public NfcTouchedInfo createFromParcel(Parcel parcel) {
            return new NfcTouchedInfo(parcel);
        }

        @Override
        public NfcTouchedInfo[] newArray(int i) {
            // Returns an array of length i filled with nulls.
            return new NfcTouchedInfo[i];
        }
    };

    /**
     * The builder of the NfcTouchedInfo.
     */
    public static final class Builder {
        /**
         * Fields are public, so they can be assigned directly as well as through the with...
         * methods. Any that are never set reach build() as null, false or 0.
         */
        public String deviceId;
        public String deviceName;
        public String serviceId;
        public String openId;
        public String selfAvatarUrl;
        public String selfVivoNickName;
        public String extra;
        public String packageName;
        public boolean isTransferScene;
        public int deviceType;

        /**
         * The constructor of the builder.
         */
        public Builder(){}

        /**
         * 设置 Device id.
         *
         * @param deviceId the device id
         * @return the builder
         */
        public Builder withDeviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }

        /**
         * 设置 Device name.
         *
         * @param deviceName the device name
         * @return the builder
         */
        public Builder withDeviceName(String deviceName){
            this.deviceName = deviceName;
            return this;
        }

        /**
         * 设置 Device type.
         *
         * @param deviceType the device type
         * @return the builder
         */
        public Builder withDeviceType(int deviceType){
            this.deviceType = deviceType;
            return this;
        }

        /**
         * 设置 Extra.
         *
         * @param extra the extra
         * @return the builder
         */
        public Builder withExtra(String extra){
            this.extra = extra;
            return this;
        }

        /**
         * 设置 Is transfer scene.
         *
         * @param isTransferScene the is transfer scene
         * @return the builder
         */
        public Builder withIsTransferScene(boolean isTransferScene){
            this.isTransferScene = isTransferScene;
            return this;
        }

        /**
         * 设置 Open id.
         *
         * @param openId the open id
         * @return the builder
         */
        public Builder withOpenId(String openId){
            this.openId = openId;
            return this;
        }

        /**
         * 设置 Package name.
         *
         * @param packageName the package name
         * @return the builder
         */
        public Builder withPackageName(String packageName){
            this.packageName = packageName;
            return this;
        }

        /**
         * 设置 Self avatar url.
         *
         * @param selfAvatarUrl the self avatar url
         * @return the builder
         */
        public Builder withSelfAvatarUrl(String selfAvatarUrl){
            this.selfAvatarUrl = selfAvatarUrl;
            return this;
        }

        /**
         * 设置 Self vivo nick name.
         *
         * @param selfVivoNickName the self vivo nick name
         * @return the builder
         */
        public Builder withSelfVivoNickName(String selfVivoNickName){
            this.selfVivoNickName = selfVivoNickName;
            return this;
        }

        /**
         * 设置 Service id.
         *
         * @param serviceId the service id
         * @return the builder
         */
        public Builder withServiceId(String serviceId){
            this.serviceId = serviceId;
            return this;
        }

        /**
         * 构建Nfc触碰信息
         *
         * @return the nfc touched info
         */
        public NfcTouchedInfo build(){
            // Each call creates a fresh NfcTouchedInfo from the builder's current values. Later
            // builder changes do not affect objects that were already built.
            NfcTouchedInfo nfcTouchedInfo = new NfcTouchedInfo();
            nfcTouchedInfo.setDeviceId(deviceId);
            nfcTouchedInfo.setDeviceName(deviceName);
            nfcTouchedInfo.setServiceId(serviceId);
            nfcTouchedInfo.setSelfAvatarUrl(selfAvatarUrl);
            nfcTouchedInfo.setSelfVivoNickName(selfVivoNickName);
            nfcTouchedInfo.setPackageName(packageName);
            nfcTouchedInfo.setOpenId(openId);
            nfcTouchedInfo.setExtra(extra);
            nfcTouchedInfo.setTransferScene(isTransferScene);
            nfcTouchedInfo.setDeviceType(deviceType);
            return nfcTouchedInfo;
        }
    }
}
