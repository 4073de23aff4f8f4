/*
 * Holds the settings for one advertising session and lets callers assemble them through the nested
 * Builder. The Builder's set methods write into a single AdvertiseOptions instance through the
 * outer class's private setters, and build() hands back that same instance. Only the builder's
 * interval, time-out and customized-data methods check their input; every other value is stored as
 * given. The @SerializedName keys let Gson convert the object to and from JSON under those names.
 * Because the fields are public, code can also change them directly, which bypasses the builder's
 * checks.
 */
package com.vivo.connect.discovery;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.Preconditions;

import java.util.Arrays;

public final class AdvertiseOptions {
    /**
     * Evaluates 15 * 60 * 1000 = 900000 in int arithmetic before widening to long, well inside int
     * range. It seeds advertiseTimeOut, so options built without setAdvertiseTimeOut carry this
     * value.
     */
    public static final long DEFAULT_TIME_OUT = 15 * 60 * 1000;
    /**
     * Inclusive upper bound on customizedData length, enforced by Builder.setCustomizedData only
     * when the advertise type is 1: a 16-byte array passes and a 17-byte array throws.
     */
    public static final int MAX_CUSTOM_DATA_LENGTH = 16;
    public static final String TAG = "AdvertiseOptionsTAG";

    @SerializedName("advertise_interval")
    public int advertiseInterval = 1600;
    @SerializedName("screen_off_enable")
    public boolean screenOffEnable;

    @SerializedName("need_wake_up")
    public boolean needWakeUp = false;

    @AdvertisingType
    @SerializedName("advertise_type")
    public int advertiseType = 0;

    @SerializedName("customized_data")
    public byte[] customizedData;

    @Strategy
    @SerializedName("strategy")
    public int strategy;

    @SerializedName("device_type")
    public int deviceType;

    @SerializedName("time_out")
    public long advertiseTimeOut = DEFAULT_TIME_OUT;

    @SerializedName("advertise_channel")
    public int advertiseChannel = 0;

    /**
     * Uses a camelCase JSON key here and for changeData, unlike the snake_case keys of the other
     * fields, so JSON must spell these exactly as written.
     */
    @SerializedName("pcCustomizedData")
    public String pcCustomizedData;

    @SerializedName("changeData")
    public boolean changeData = false;

    public AdvertiseOptions() {

    }

    /**
     * Get advertise channel value
     */
    public int getAdvertiseChannel() {
        return advertiseChannel;
    }

    /**
     * @return advertisingInterval
     */
    public int getAdvertiseInterval() {
        return advertiseInterval;
    }

    /**
     * Get advertise time out
     */
    public long getAdvertiseTimeOut() {
        return advertiseTimeOut;
    }

    /**
     * @return advertisingType
     */
    @AdvertisingType
    public int getAdvertiseType() {
        return advertiseType;
    }

    /**
     * 广播过程中是否更新数据
     */
    public boolean getChangeData() {
        return changeData;
    }

    /**
     * @return customizedData
     */
    public byte[] getCustomizedData() {
        return customizedData;
    }

    /**
     * @return advertisingDeviceType
     */
    public int getDeviceType() {
        return deviceType;
    }

    public String getPcCustomizedData() {
        return pcCustomizedData;
    }

    /**
     * @return strategy
     */
    @Strategy
    public int getStrategy() {
        return strategy;
    }

    /**
     * @return needWakeUp
     */
    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    /**
     * @return screenOffEnable
     */
    public boolean isScreenOffEnable() {
        return screenOffEnable;
    }

    private void setAdvertiseChannel(int advertiseChannel) {
        this.advertiseChannel = advertiseChannel;
    }

    private void setAdvertiseInterval(int value) {
        this.advertiseInterval = value;
    }

    private void setAdvertiseType(int value) {
        this.advertiseType = value;
    }

    private void setCustomizedData(byte[] value) {
        this.customizedData = value;
    }

    private void setDeviceType(int value) {
        this.deviceType = value;
    }

    private void setNeedWakeUp(boolean value) {
        this.needWakeUp = value;
    }

    private void setScreenOffEnable(boolean screenOffEnable) {
        this.screenOffEnable = screenOffEnable;
    }

    private void setStrategy(int value) {
        this.strategy = value;
    }

    /**
     * 设置广播过程中是否更新数据
     */
    public void setChangeData(boolean flag) {
        this.changeData = flag;
    }

    /**
     * Settable only on the options object itself, because the Builder has no method for this field
     * or for changeData; these two are set after build() or by direct field access.
     */
    public void setPcCustomizedData(String pcCustomizedData) {
        this.pcCustomizedData = pcCustomizedData;
    }

    @Override
    public String toString() {
        // Prints the array contents through Arrays.toString, which gives "null" for a null
        // customizedData rather than an array identity.
        return "AdvertiseOptions{" +
                "strategy=" + strategy +
                ", deviceType=" + deviceType +
                ", advertiseInterval=" + advertiseInterval +
                ", needWakeUp=" + needWakeUp +
                ", advertiseType=" + advertiseType +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", advertiseTimeOut=" + advertiseTimeOut +
                ", screenOffEnable=" + screenOffEnable +
                ", advertiseChannel=" + advertiseChannel +
                ", pcCustomizedData=" + pcCustomizedData +
                ", changeData=" + changeData +
                '}';
    }

    /**
     * Wraps one AdvertiseOptions from construction on; each set method mutates it and returns this
     * for chaining.
     */
    public static final class Builder {
        public AdvertiseOptions advertiseOptions;

        public Builder() {
            advertiseOptions = new AdvertiseOptions();
        }

        /**
         * Copies only deviceType and strategy from the given options. Every other field starts
         * from a fresh object's defaults: for example, a source with interval 3200 yields a
         * builder whose interval is 1600.
         */
        public Builder(@NonNull AdvertiseOptions advertiseOptions) {
            this.advertiseOptions = new AdvertiseOptions();
            this.advertiseOptions.setDeviceType(advertiseOptions.getDeviceType());
            this.advertiseOptions.setStrategy(advertiseOptions.getStrategy());
        }

        /**
         * Returns the wrapped instance itself, not a copy. A setter called on the builder
         * afterwards changes the object already returned, and repeated build() calls return the
         * same object.
         */
        public AdvertiseOptions build() {
            return advertiseOptions;
        }

        /**
         * Set advertise channel value
         */
        public Builder setAdvertiseChannel(int channel) {
            advertiseOptions.setAdvertiseChannel(channel);
            return this;
        }

        /**
         * 设置广播间隔
         */
        public Builder setAdvertiseInterval(int interval) {
            // Hands the value and the bounds 160 and 16777215 to
            // Preconditions.checkArgumentInRange before storing, so the field changes only if that
            // call returns normally.
            Preconditions.checkArgumentInRange(interval, 160,
                    16777215, "Advertise interval");
            advertiseOptions.setAdvertiseInterval(interval);
            return this;
        }

        /**
         * 设置广播时间
         */
        public Builder setAdvertiseTimeOut(long timeOut) {
            // Zero satisfies the condition and is stored; only a negative value fails it. The
            // field is assigned directly rather than through a private setter.
            Preconditions.checkArgument(timeOut >= 0,
                    "Time out value should not be negative.");
            advertiseOptions.advertiseTimeOut = timeOut;
            return this;
        }

        /**
         * 设置广播自定义数据开关，以广播是否携带数据
         *
         * @param advertiseType  广播类型
         * @param customizedData 自定义数据
         */
        public Builder setCustomizedData(@AdvertisingType int advertiseType, byte[] customizedData) {
            // type 1 is the customized advertising type
            if (advertiseType == 1) {
                // Type 1 needs at least one byte, so both a null array and a zero-length array end
                // up here.
                if (customizedData == null || customizedData.length == 0) {
                    throw new IllegalArgumentException(
                            "customized data cannot be empty when advertising type is customized");
                } else if (customizedData.length > MAX_CUSTOM_DATA_LENGTH) {
                    // For type 1, a 16-byte array passes this check and a 17-byte array throws
                    // here.
                    throw new IllegalArgumentException(
                            "Custom data cannot exceed " + MAX_CUSTOM_DATA_LENGTH + " bytes");
                }
            }
            // Any type other than 1 skips both checks, so its data is stored unchanged, even if it
            // is null or longer than 16 bytes. This method always writes the type and the data
            // together as a pair.
            advertiseOptions.setAdvertiseType(advertiseType);
            advertiseOptions.setCustomizedData(customizedData);
            return this;
        }

        /**
         * 设置设备类型
         */
        public Builder setDeviceType(int type) {
            advertiseOptions.setDeviceType(type);
            return this;
        }

        /**
         * 设置是否需要唤醒包广播
         */
        public Builder setNeedWakeUp(boolean needWakeUp) {
            advertiseOptions.setNeedWakeUp(needWakeUp);
            return this;
        }

        /**
         * 设置手机熄灭屏的时候是否广播设备信息
         */
        public Builder setScreenOffEnable(boolean screenOffEnable) {
            advertiseOptions.setScreenOffEnable(screenOffEnable);
            return this;
        }

        /**
         * 设置广播策略
         *
         * @param strategy 广播策略
         */
        public Builder setStrategy(@Strategy int strategy) {
            advertiseOptions.setStrategy(strategy);
            return this;
        }
    }
}
