package com.vivo.connect.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the phone maker's connection SDK progress of a payload transfer.
 */
public class PayloadTransferUpdate {

    @SerializedName("payload_id")
    public long payloadId;

    @SerializedName("status")
    public int status;

    @SerializedName("total_bytes")
    public long totalBytes;

    @SerializedName("bytes_transferred")
    public long bytesTransferred;
}
