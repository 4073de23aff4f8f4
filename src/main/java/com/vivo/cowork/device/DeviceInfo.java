/*
 * Carries one device's description across process boundaries as a Parcelable: capability, type,
 * connection kind, ids, name, screen size, status bits and Wi-Fi address. The main constructor and
 * the Parcel constructor fill the same eleven fields. writeToParcel writes them in exactly the
 * order the Parcel constructor reads them, so CREATOR can rebuild an equal copy. Only the screen
 * width and height can change after construction, and getConnectStatus derives a code from the
 * status bits.
 */
package com.vivo.cowork.device;

import android.os.Parcel;
import android.os.Parcelable;

import emo.ss.ctrl.SheetView;

public class DeviceInfo implements Parcelable {

    private int mCapability;

    private int mDeviceType;

    private int mConnectType;

    private String mDeviceId;

    private String mBleDeviceId;

    private String mDeviceName;

    private String mOpenId;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Bit field whose 0x20 and 0x40 bits are tested by getConnectStatus.
     */
    private int mDeviceStatus;

    private String mWifiIp;


    public DeviceInfo(int capability, int deviceType, int connectType, String deviceId,
                      String bleDeviceId, String deviceName, String openId,
                      int screenWidth, int screenHeight,int deviceStatus,String wifiIp) {
        this.mCapability = capability;
        this.mDeviceType = deviceType;
        this.mConnectType = connectType;
        this.mDeviceId = deviceId;
        this.mBleDeviceId = bleDeviceId;
        this.mDeviceName = deviceName;
        this.mOpenId=openId;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        this.mDeviceStatus=deviceStatus;
        this.mWifiIp=wifiIp;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering or adding a field must
     * change both methods together, or later values land in the wrong fields.
     */
    protected DeviceInfo(Parcel in) {
        mCapability = in.readInt();
        mDeviceType = in.readInt();
        mConnectType = in.readInt();
        mDeviceId = in.readString();
        mBleDeviceId = in.readString();
        mDeviceName = in.readString();
        mOpenId = in.readString();
        mScreenWidth = in.readInt();
        mScreenHeight = in.readInt();
        mDeviceStatus=in.readInt();
        mWifiIp=in.readString();
    }

    /**
     * Sets nothing, so every int field stays 0 and every String field stays null.
     */
    public DeviceInfo(SheetView sheetView) {
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getBleDeviceId() {
        return mBleDeviceId;
    }

    public int getCapability() {
        return mCapability;
    }

    /**
     * Bit 0x20 is checked first and wins over bit 0x40: a status of 0x60 returns 101, 0x40 alone
     * returns 103, and a status with neither bit, such as 0x10, returns -1.
     */
    public int getConnectStatus() {
        if ((getDeviceStatus() & 0x20) == 0x20) {
            return 101;
        }else if (((getDeviceStatus()&0x40) == 0x40)) {
            return 103;
        }
        return -1;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public String getWifiIp() {
        return mWifiIp;
    }

    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        dest.writeInt(mCapability);
        dest.writeInt(mDeviceType);
        dest.writeInt(mConnectType);
        dest.writeString(mDeviceId);
        dest.writeString(mBleDeviceId);
        dest.writeString(mDeviceName);
        dest.writeString(mOpenId);
        dest.writeInt(mScreenWidth);
        dest.writeInt(mScreenHeight);
        dest.writeInt(mDeviceStatus);
        dest.writeString(mWifiIp);
    }

}
