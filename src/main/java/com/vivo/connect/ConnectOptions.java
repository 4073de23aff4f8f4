package com.vivo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.TransferMode;

/**
 * The class Connection options is the parameters that determine the underlying connection between devices.
 */
public final class ConnectOptions {
    /**
     * The default timeout when calling acceptConnection.
     */
    public static final long ACCEPT_TIME_OUT = 30 * 1000L;

    /**
     * @see TransferMode 设置传输层
     */
    @SerializedName("transfer_mode")
    public @TransferMode
    int transferMode;

    /**
     * The service ID, which should be consistent both on the advertising device and the scanning device.
     */
    @SerializedName("service_id")
    public String serviceId;

    /**
     * The need to wake UP, The default value is false.
     */
    @SerializedName("need_wake_up")
    public boolean needWakeUp;

    /**
     * @see DataAmount 设置数据量
     */
    @SerializedName("data_amount")
    public @DataAmount
    int dataAmount = 1;

    /**
     * 接受连接的超时时间
     */
    @SerializedName("accept_timeout")
    public long acceptTimeout;

    /**
     * A free-form string. No format or length is checked here, and it is written only through
     * Builder.setExtraInfo, the public field or Gson.
     */
    @SerializedName("extra_info")
    public String extraInfo;

    /**
     * @see ConnectionChannel
     */
    @SerializedName("connect_channel")
    public int connectChannel;

    /**
     * Gson uses this no-argument constructor because one exists. JSON without accept_timeout or
     * data_amount therefore keeps 30000 ms and 1, not 0.
     */
    public ConnectOptions() {
        acceptTimeout = ACCEPT_TIME_OUT;
        // 0 is the channel used when setConnectChannel is never called.
        connectChannel = 0;
    }


    /**
     * Private, but Builder can reach it because it is a nested class.
     */
    private void setConnectChannel(int connectChannel) {
        this.connectChannel = connectChannel;
    }

    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Obtain TransferMode.
     *
     * @return TransferMode
     */
    public @TransferMode
    int getTransferMode() {
        return transferMode;
    }

    /**
     * Get the timeout time when you initiate from the receiving end.
     * The default timeout for the connection is 30s,
     * and the connection fails after the timeout.
     *
     * @return the timeout for connection.
     */
    public long getAcceptTimeOut() {
        return acceptTimeout;
    }

    /**
     * Get the data amount after connection.
     *
     * @return the data amount.
     */
    public int getDataAmount() {
        return dataAmount;
    }

    /**
     * Get the extra info.
     *
     * @return the extra info.
     */
    public String getExtraInfo() {
        return extraInfo;
    }


    /**
     * Gets the ServiceId.
     *
     * @return the ServiceId.
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Return whether the application needs to be woken up.
     *
     * @return whether to wake up the application.
     */
    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public int getConnectChannel() {
        return connectChannel;
    }

    @Override
    public String toString() {
        return "ConnectOptions{" +
                "transferMode=" + transferMode +
                ", serviceId='" + serviceId + '\'' +
                ", needWakeUp=" + needWakeUp +
                ", dataAmount=" + dataAmount +
                ", acceptTimeOut=" + acceptTimeout +
                ", extraInfo='" + extraInfo + '\'' +
                ", connectChannel=" + connectChannel +
                '}';
    }

    /**
     * The builder of the ConnectOptions.
     */
    public static final class Builder {
        public ConnectOptions connectOptions;

        /**
         * The constructor of the builder.
         */
        public Builder() {
            connectOptions = new ConnectOptions();
        }

        /**
         * The constructor of the builder.
         */
        public Builder(ConnectOptions impl) {
            // Copies seven settings into a fresh instance, and a null impl throws at the first
            // getter. Anything not listed below keeps the no-argument constructor defaults, and
            // later builder changes do not touch impl.
            connectOptions = new ConnectOptions();
            connectOptions.transferMode = impl.getTransferMode();
            connectOptions.serviceId = impl.getServiceId();
            connectOptions.needWakeUp = impl.isNeedWakeUp();
            connectOptions.dataAmount = impl.getDataAmount();
            // Copied through the getter, so this skips setAcceptTimeout's positive check. A
            // non-positive value written to impl's public field carries over unchanged.
            connectOptions.acceptTimeout = impl.getAcceptTimeOut();
            connectOptions.setConnectChannel(impl.getConnectChannel());
            connectOptions.setExtraInfo(impl.getExtraInfo());
        }

        /**
         * Returns the builder's own instance without copying. Setter calls after build() change
         * the options already returned, and two build() calls give the same object.
         */
        public ConnectOptions build() {
            return connectOptions;
        }

        /**
         * Set connection mode {@link TransferMode}
         *
         * @param transferMode the transfer mode
         * @return the Builder.
         */
        public Builder setTransferMode(@TransferMode int transferMode) {
            connectOptions.transferMode = transferMode;
            return this;
        }

        /**
         * Sets ServiceId, which is used for the application layer to identify the service.
         *
         * @param serviceId the ServiceId.
         * @return the Builder.
         */
        public Builder setServiceId(String serviceId) {
            connectOptions.serviceId = serviceId;
            return this;
        }

        /**
         * Set whether to forcibly wake up the application. The default value is false.
         *
         * @param needWakeUp whether to wake up the application.
         * @return the Builder.
         */
        public Builder setNeedWakeUp(boolean needWakeUp) {
            connectOptions.needWakeUp = needWakeUp;
            return this;
        }

        /**
         * Set the data amount after connection.
         *
         * @param dataAmount the dataAmount.
         * @see DataAmount
         * @return the Builder.
         */
        public Builder setDataAmount(@DataAmount int dataAmount) {
            // No range check is made here. @DataAmount is only a lint hint, so any int is stored.
            connectOptions.dataAmount = dataAmount;
            return this;
        }

        /**
         * Sets the extra info, transfer in form of string.
         *
         * @param extraInfo the extra info.
         * @return the Builder.
         */
        public Builder setExtraInfo(String extraInfo) {
            connectOptions.setExtraInfo(extraInfo);
            return this;
        }

        /**
         * Set the timeout time when you initiate from the receiving end.
         *
         * @param timeout the timeout for accept connection.
         * @return the Builder.
         */
        public Builder setAcceptTimeout(long timeout) {
            // Zero and negative values throw, so setAcceptTimeout(0) fails. The unit is
            // milliseconds, matching ACCEPT_TIME_OUT = 30 * 1000 = 30000 for 30 s. Writing the
            // public field directly bypasses this check.
            if (timeout <= 0) {
                throw new IllegalArgumentException("Accept timeout should be positive.");
            }
            connectOptions.acceptTimeout = timeout;
            return this;
        }

        /**
         * 该项设置用于指定明确的连接方式。
         *
         * @param channel the channel for connecting
         * @return the Builder.
         * @see ConnectionChannel
         */
        public Builder setConnectChannel(int channel) {
            connectOptions.setConnectChannel(channel);
            return this;
        }
    }

}
