/*
 * Bundles the parameters for a scan (device type, channel, mode, strategy, account-check flag and
 * time-out) and builds them through the nested Builder; Gson serializes them under the
 * @SerializedName keys. The Builder writes into one instance through the class's private setters
 * and returns it from build(). Its copy constructor duplicates all six settings into a fresh
 * object. Only the time-out is checked; the other values are stored as given.
 */
package com.vivo.connect.discovery;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.Preconditions;

public final class ScanOptions {
    /**
     * Evaluates to 900000 after int multiplication. scanTimeOut starts at this value, so a Builder
     * that never calls setScanTimeOut keeps it.
     */
    public static final long DEFAULT_TIME_OUT = 15 * 60 * 1000;

    @SerializedName("device_type")
    public int deviceType;

    @SerializedName("scan_channel")
    public int scanChannel = 0;

    @ScanMode
    @SerializedName("scan_mode")
    public int scanMode;

    @Strategy
    @SerializedName("strategy")
    public int strategy;

    /**
     * 是否校验账号
     */
    @SerializedName("check_account")
    public boolean checkVivoAccount = false;

    @SerializedName("time_out")
    public long scanTimeOut = DEFAULT_TIME_OUT;

    public ScanOptions() {

    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScanChannel() {
        return scanChannel;
    }

    /**
     * @return scanningMode
     */
    public int getScanMode() {
        return scanMode;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * @return strategy
     */
    @Strategy
    public int getStrategy() {
        return strategy;
    }

    public boolean isCheckVivoAccount() {
        return checkVivoAccount;
    }

    private void setCheckVivoAccount(boolean checkVivoAccount) {
        this.checkVivoAccount = checkVivoAccount;
    }

    private void setDeviceType(int value) {
        this.deviceType = value;
    }

    private void setScanChannel(int channel) {
        this.scanChannel = channel;
    }

    private void setScanMode(int value) {
        this.scanMode = value;
    }

    private void setScanTimeOut(long timeOut) {
        this.scanTimeOut = timeOut;
    }

    private void setStrategy(@Strategy int value) {
        this.strategy = value;
    }

    public static final class Builder {

        public ScanOptions scanOptions;

        public Builder() {
            scanOptions = new ScanOptions();
        }

        /**
         * Copies every field of the source into a new object, so changes made through this builder
         * never touch the source options.
         */
        public Builder(@NonNull ScanOptions scanOptions) {
            this.scanOptions = new ScanOptions();
            this.scanOptions.setStrategy(scanOptions.getStrategy());
            this.scanOptions.setDeviceType(scanOptions.getDeviceType());
            this.scanOptions.setScanMode(scanOptions.getScanMode());
            this.scanOptions.setCheckVivoAccount(scanOptions.isCheckVivoAccount());
            this.scanOptions.setScanTimeOut(scanOptions.getScanTimeOut());
            this.scanOptions.setScanChannel(scanOptions.getScanChannel());
        }

        /**
         * Returns the held instance itself, so setters called after build() alter the object
         * already returned.
         */
        public ScanOptions build() {
            return scanOptions;
        }

        public Builder setCheckVivoAccount(boolean checkVivoAccount) {
            scanOptions.setCheckVivoAccount(checkVivoAccount);
            return this;
        }

        /**
         * 设置扫描需要的设备类型
         */
        public Builder setDeviceType(int type) {
            scanOptions.setDeviceType(type);
            return this;
        }

        /**
         * Set scan channel value
         */
        public Builder setScanChannel(int channel) {
            scanOptions.setScanChannel(channel);
            return this;
        }

        /**
         * 设置扫描方式
         */
        public Builder setScanMode(@ScanMode int scanningMode) {
            scanOptions.setScanMode(scanningMode);
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            // A value of 0 passes the non-negative condition and is stored; only negative values
            // fail the condition passed to Preconditions.checkArgument.
            Preconditions.checkArgument(scanTimeOut >= 0,
                    "Time out value should not be negative.");
            scanOptions.setScanTimeOut(scanTimeOut);
            return this;
        }

        /**
         * 设置扫描手机方式
         */
        public Builder setStrategy(@Strategy int strategy) {
            scanOptions.setStrategy(strategy);
            return this;
        }
    }
}
