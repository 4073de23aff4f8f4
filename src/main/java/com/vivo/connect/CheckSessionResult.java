/*
 * Carries the answer to a session check: the local device id, the queried device id, the service
 * id and the state of the P2P channel. Gson maps each field to the snake_case key named in its
 * annotation. The setters are private, so code outside the class fills an instance either through
 * Gson or through the nested Builder, which holds one instance from its constructor and hands that
 * same object back from build().
 */
package com.vivo.connect;

import androidx.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

public class CheckSessionResult {
    @SerializedName("self_device_id")
    public String selfDeviceId;

    @SerializedName("query_device_id")
    public String queryDeviceId;

    @SerializedName("service_id")
    public String serviceId;

    /**
     * An int field left unset reads as 0, which is CONNECT_WITH_SELF rather than NONE (-1).
     */
    @SerializedName("p2p_channel_state")
    @P2pChannelState
    public int p2pChannelState;

    public CheckSessionResult(){
    }

    private void setSelfDeviceId(String selfDeviceId) {
        this.selfDeviceId = selfDeviceId;
    }

    private void setP2pChannelState(@P2pChannelState int p2pChannelState) {
        this.p2pChannelState = p2pChannelState;
    }

    private void setQueryDeviceId(String queryDeviceId) {
        this.queryDeviceId = queryDeviceId;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * P2P通道的建链状态
     */
    @IntDef({CheckSessionResult.P2pChannelState.CONNECT_WITH_OTHERS,
            CheckSessionResult.P2pChannelState.CONNECT_WITH_SELF,
            CheckSessionResult.P2pChannelState.NONE})
    public @interface P2pChannelState {
        /**
         * 本端设备与其他的设备正在建链
         */
        int CONNECT_WITH_OTHERS = 1;
        /**
         * 本端设备与对端设备正在建链
         */
        int CONNECT_WITH_SELF = 0;
        /**
         * 未与任何设备建链
         */
        int NONE = -1;
    }

    public String getSelfDeviceId() {
        return selfDeviceId;
    }

    public int getP2pChannelState() {
        return p2pChannelState;
    }

    public String getQueryDeviceId() {
        return queryDeviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public static class Builder {
        public CheckSessionResult result;

        /**
         * The single result is made here; build() returns it without copying, so a setter called
         * after build() still changes the object already returned, and two build() calls give the
         * same instance.
         */
        public Builder() {
            result = new CheckSessionResult();
        }

        public CheckSessionResult build() {
            return result;
        }

        public Builder setSelfDeviceId(String selfDeviceId) {
            result.setSelfDeviceId(selfDeviceId);
            return this;
        }

        /**
         * The IntDef only guides lint; at runtime any int is stored unchanged.
         */
        public Builder setP2pChannelState(@P2pChannelState int p2pChannelState) {
            result.setP2pChannelState(p2pChannelState);
            return this;
        }

        public Builder setQueryDeviceId(String queryDeviceId) {
            result.setQueryDeviceId(queryDeviceId);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            result.setServiceId(serviceId);
            return this;
        }
    }

    @Override
    public String toString() {
        // Prints all four fields, with strings in single quotes and the channel state as its raw
        // number.
        return "CheckSessionResult{" +
                "selfDeviceId='" + selfDeviceId + '\'' +
                ", queryDeviceId='" + queryDeviceId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", p2pChannelState=" + p2pChannelState +
                '}';
    }
}
