package com.vivo.connect;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the phone maker's connection SDK result of a transfer-layer switch: the status
 * and the transfer mode now in use.
 */
public class SwitchLayerResult {

    @SerializedName("status")
    public int status;

    @SerializedName("transfer_mode")
    public int transferMode;
}
