package com.vivo.connect.transfer;

import java.io.InputStream;

/**
 * Stand-in for the phone maker's connection SDK receiver of a peer's data.
 */
public interface PayloadCallback {

    void onPayloadReceived(String endPoint, Payload payload);

    void onFileReceived(String endPoint, Payload payload, InputStream input);

    void onPayloadTransferUpdate(String endPoint, PayloadTransferUpdate update);
}
